// Particles: a_xyuv holds position and texture coordinates; a_rgba tints when color is on.
#define COLOR_${color}

attribute vec4 a_xyuv;
#ifdef COLOR_true
attribute vec4 a_rgba;
varying vec4 v_rgba;
#endif

uniform mat4 u_projection;

varying vec2 v_uv;

void main() {
    v_uv = a_xyuv.zw;
#ifdef COLOR_true
    v_rgba = a_rgba;
#endif
    gl_Position = u_projection * vec4(a_xyuv.xy, 0.0, 1.0);
}

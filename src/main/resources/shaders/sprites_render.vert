// Sprite batches: a_xyuv holds position and texture coordinates; with several textures a_tin.x
// is the texture index; with color a_rgba tints the texel.
#define MULTIPLE_${multiple}
#define COLOR_${color}

attribute vec4 a_xyuv;
#ifdef MULTIPLE_true
attribute vec4 a_tin;
varying float v_tin;
#endif
#ifdef COLOR_true
attribute vec4 a_rgba;
varying vec4 v_rgba;
#endif

uniform mat4 u_projection;

varying vec2 v_uv;

void main() {
    v_uv = a_xyuv.zw;
#ifdef MULTIPLE_true
    v_tin = a_tin.x;
#endif
#ifdef COLOR_true
    v_rgba = a_rgba;
#endif
    gl_Position = u_projection * vec4(a_xyuv.xy, 0.0, 1.0);
}

// TextRender: a_xyuv holds position and texture coordinates, a_rgba the text colour; with
// several textures a_tin.x is the texture index.
#define MULTIPLE_${multiple}

attribute vec4 a_xyuv;
attribute vec4 a_rgba;
#ifdef MULTIPLE_true
attribute vec4 a_tin;
varying float v_tin;
#endif

uniform mat4 u_projection;

varying vec2 v_uv;
varying vec4 v_rgba;

void main() {
    v_uv = a_xyuv.zw;
    v_rgba = a_rgba;
#ifdef MULTIPLE_true
    v_tin = a_tin.x;
#endif
    gl_Position = u_projection * vec4(a_xyuv.xy, 0.0, 1.0);
}

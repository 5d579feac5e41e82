// Sprite batches with positions rounded to whole units (scene pixels) so baked meshes stay
// sharp: a_xyuv holds position and texture coordinates; with several textures a_tin selects the
// texture (1 in its component, 0 in the others); with color a_rgba tints the texel.
#define MULTIPLE_${multiple}
#define COLOR_${color}

attribute vec4 a_xyuv;
#ifdef MULTIPLE_true
attribute vec4 a_tin;
varying vec4 v_tin;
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
    v_tin = a_tin;
#endif
#ifdef COLOR_true
    v_rgba = a_rgba;
#endif
    gl_Position = u_projection * vec4(floor(a_xyuv.xy + 0.5), 0.0, 1.0);
}

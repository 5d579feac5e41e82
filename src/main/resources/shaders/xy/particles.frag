#ifdef GL_ES
precision mediump float;
#endif
#define COLOR_${color}

uniform sampler2D u_texture;

varying vec2 v_uv;
#ifdef COLOR_true
varying vec4 v_rgba;
#endif

void main() {
    vec4 texel = texture2D(u_texture, v_uv);
#ifdef COLOR_true
    texel *= v_rgba;
#endif
    gl_FragColor = texel;
}

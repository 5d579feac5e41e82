#ifdef GL_ES
precision mediump float;
#endif

// Glyphs are white on transparent: the texel's alpha is the coverage of the text colour.
uniform sampler2D u_texture_0;

varying vec2 v_uv;
varying vec4 v_rgba;

void main() {
    gl_FragColor = vec4(v_rgba.rgb, v_rgba.a * texture2D(u_texture_0, v_uv).a);
}

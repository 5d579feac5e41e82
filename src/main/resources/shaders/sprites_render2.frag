#ifdef GL_ES
#define HIGHP_${highp}
#define LOWP_${lowp}
#if defined(HIGHP_true) && defined(GL_FRAGMENT_PRECISION_HIGH)
precision highp float;
#elif defined(LOWP_true)
precision lowp float;
#else
precision mediump float;
#endif
#endif
#define COLOR_${color}

// 3 textures; v_tin is the texture index of the quad.
uniform sampler2D u_texture_0;
uniform sampler2D u_texture_1;
uniform sampler2D u_texture_2;

varying vec2 v_uv;
varying float v_tin;
#ifdef COLOR_true
varying vec4 v_rgba;
#endif

void main() {
    vec4 texel;
    if (v_tin < 0.5) texel = texture2D(u_texture_0, v_uv);
    else if (v_tin < 1.5) texel = texture2D(u_texture_1, v_uv);
    else texel = texture2D(u_texture_2, v_uv);
#ifdef COLOR_true
    texel *= v_rgba;
#endif
    gl_FragColor = texel;
}

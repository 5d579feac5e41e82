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

// 4 textures; v_tin holds 1 in the component of the quad's texture, 0 in the others.
uniform sampler2D u_texture_0;
uniform sampler2D u_texture_1;
uniform sampler2D u_texture_2;
uniform sampler2D u_texture_3;

varying vec2 v_uv;
varying vec4 v_tin;
#ifdef COLOR_true
varying vec4 v_rgba;
#endif

void main() {
    vec4 texel = texture2D(u_texture_0, v_uv) * v_tin.x
        + texture2D(u_texture_1, v_uv) * v_tin.y
        + texture2D(u_texture_2, v_uv) * v_tin.z
        + texture2D(u_texture_3, v_uv) * v_tin.w;
#ifdef COLOR_true
    texel *= v_rgba;
#endif
    gl_FragColor = texel;
}

// Shaper triangles: a 2D position and a colour per vertex.
attribute vec2 a_pos;
attribute vec4 a_rgba;

uniform mat4 u_projection;

varying vec4 v_rgba;

void main() {
    v_rgba = a_rgba;
    gl_Position = u_projection * vec4(a_pos, 0.0, 1.0);
}

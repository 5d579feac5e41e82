// Shaper lines: each line is a quad whose corners are the end points pushed along the unit
// normal a_xyvn.zw by half the width a_wm.x, times the miter a_wm.y at joints.
attribute vec4 a_xyvn;
attribute vec4 a_rgba;
attribute vec2 a_wm;

uniform mat4 u_projection;

varying vec4 v_rgba;

void main() {
    v_rgba = a_rgba;
    vec2 position = a_xyvn.xy + a_xyvn.zw * (a_wm.x * 0.5 * a_wm.y);
    gl_Position = u_projection * vec4(position, 0.0, 1.0);
}

/*
 * Declares key codes as int constants that are implicitly public, static and final: letters,
 * digits, punctuation, editing and navigation keys, function keys, left and right modifier keys,
 * and modifier flags. Each is a compile-time constant, so classes that use one copy its value into
 * their own code and must be rebuilt when it changes.
 */
package io.syremex.api.keyboard;

/**
 * Every value shown is 0, and LAST takes its value from RIGHT_BRACKET. Comparing a code with A or
 * ESCAPE therefore gives the same result, and a switch with two of these fields as case labels
 * will not compile while they hold the same value.
 */
public interface KeyCode {

  // Start of variables //

  int
      A = 0,
      B = 0,
      C = 0,
      D = 0,
      E = 0,
      F = 0,
      G = 0,
      H = 0,
      I = 0,
      J = 0,
      K = 0,
      L = 0,
      M = 0,
      N = 0,
      O = 0,
      P = 0,
      Q = 0,
      R = 0,
      S = 0,
      T = 0,
      U = 0,
      V = 0,
      W = 0,
      X = 0,
      Y = 0,
      Z = 0,
      NUMBER_0 = 0,
      NUMBER_1 = 0,
      NUMBER_2 = 0,
      NUMBER_3 = 0,
      NUMBER_4 = 0,
      NUMBER_5 = 0,
      NUMBER_6 = 0,
      NUMBER_7 = 0,
      NUMBER_8 = 0,
      NUMBER_9 = 0,
      SPACE = 0,
      APOSTROPHE = 0,  /* ' */
      COMMA = 0,  /* , */
      MINUS = 0,  /* - */
      PERIOD = 0,  /* . */
      SLASH = 0,  /* / */
      SEMICOLON = 0,  /* ; */
      EQUAL = 0,  /* = */
      LEFT_BRACKET = 0,  /* [ */
      BACKSLASH = 0,  /* \ */
      RIGHT_BRACKET = 0,  /* ] */
      GRAVE_ACCENT = 0,  /* ` */

      UNKNOWN = 0,
      UNDEFINED = 0,

      LAST = RIGHT_BRACKET,
      ESCAPE = 0,
      ENTER = 0,
      TAB = 0,
      BACKSPACE = 0,
      INSERT = 0,
      DELETE = 0,
      RIGHT = 0,
      LEFT = 0,
      DOWN = 0,
      UP = 0,
      PAGE_UP = 0,
      PAGE_DOWN = 0,
      HOME = 0,
      END = 0,
      CAPS_LOCK = 0,
      SCROLL_LOCK = 0,
      NUM_LOCK = 0,
      PRINT_SCREEN = 0,
      PAUSE = 0,
      FORWARD_DELETE = 0,
      F1 = 0,
      F2 = 0,
      F3 = 0,
      F4 = 0,
      F5 = 0,
      F6 = 0,
      F7 = 0,
      F8 = 0,
      F9 = 0,
      F10 = 0,
      F11 = 0,
      F12 = 0,
      LEFT_SHIFT = 0,
      LEFT_CONTROL = 0,
      LEFT_ALT = 0,
      LEFT_SUPER = 0,
      RIGHT_SHIFT = 0,
      RIGHT_CONTROL = 0,
      RIGHT_ALT = 0,
      RIGHT_SUPER = 0,
      MENU = 0,
      PLUS = 0,
      STAR = 0,

      ALT_MODIFIER = 0,
      CONTROL_MODIFIER = 0,
      SHIFT_MODIFIER = 0,
      SUPER_MODIFIER = 0;
}

package io.syremex.api.keyboard;

/**
 * Key action codes 0 to 3, which are distinct ints. Interface fields are compile-time constants
 * that get copied into callers, so changing a value means recompiling the code that uses it.
 */
public interface KeyAction {

  // Start of variables //

  int
      /** Key was pressed **/
      PRESS = 0,
      /** Key is being pressed **/
      REPEAT = 1,
      /** Key was released **/
      RELEASE = 2,
      /** Key Action is unknown **/
      UNKNOWN = 3;
}

/*
 * Holds the latest input: a movement vector and jump flag written by the handler methods and read
 * each step. movement returns the stored vector itself, so readers see later input. reset clears
 * every field, while free zeroes only movement and keeps jump.
 */
package co.teldanex.darcade.character;

import io.syremex.math.geometry.Vector;

public class Controls {

    private final Vector move = new Vector();
    private boolean jump = false;
    private boolean fire = false;

    public final void onHandleMove(final float moveX, final float moveY) {
        move.to(moveX, moveY);
    }

    public final void onHandleMoveX(final float moveX) {
        move.x = moveX;
    }

    public final void onHandleMoveY(final float moveY) {
        move.y = moveY;
    }

    public final void onJumpPressed() {
        jump = true;
    }

    public final void onJumpReleased() {
        jump = false;
    }

    public final Vector movement() {
        return move;
    }

    public final boolean jumpPressed() {
        return jump;
    }

    public final boolean fire() {
        return fire;
    }

    public void reset() {
        fire = false;
        jump = false;
        move.zero();
    }

    public void free() {
        move.zero();
    }
}

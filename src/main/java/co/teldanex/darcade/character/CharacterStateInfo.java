/*
 * Shared record between CharacterController and the state controllers: the per-step body snapshot,
 * grounded flags, direction, jump timeout and platform, plus queries on them. setState ignores a
 * repeat of the current state, exits the old controller, initializes the new one on first use and
 * enters it. hardReset forgets the current state so reset re-enters FALLING even when it was
 * current.
 */
package co.teldanex.darcade.character;

import co.teldanex.darcade.components.gameplay.Platform;

import io.syremex.math.geometry.Vector;
import io.syremex.xy.sprites.Sprites;

public final class CharacterStateInfo {

    /**
     * Filled each fixed step; linearVelocity and linearImpulse are written back to the body.
     */
    public static final class BodyState {
        public final Vector position = new Vector();
        public final Vector currentVelocity = new Vector();
        public final Vector linearVelocity = new Vector();
        public final Vector linearImpulse = new Vector();
        public float mass;

        void reset() {
            position.zero();
            currentVelocity.zero();
            linearVelocity.zero();
            linearImpulse.zero();
        }
    }

    public final Character character;
    public final CharacterController controller;

    public CharacterState lastState;
    public CharacterState currentState;

    public final BodyState body;
    public int direction;
    public int jumpTimeout;
    public boolean changedDirection;
    public Platform platform;
    public Platform lastPlatform;
    public boolean isGrounded;
    public boolean wasGrounded;

    public CharacterStateInfo(final Character character, final CharacterController controller) {
        this.character = character;
        this.controller = controller;
        this.body = new BodyState();
        // Entering FALLING here calls its controller's init and enter, so states must already hold
        // controllers.
        setDefaultState();
    }

    public void reset() {
        direction = 1;
        jumpTimeout = character.jumpTimeout;
        changedDirection = false;
        platform = null;
        lastPlatform = null;

        body.reset();

        // Re-enables movement and jumping that SetCharacterStateInfo may turn off.
        character.canJump = true;
        character.canMove = true;

        // No effect if FALLING is already current.
        setDefaultState();
    }

    public void hardReset() {
        lastState = null;
        currentState = null;
        reset();
    }

    public void setDefaultState() {
        setState(CharacterState.FALLING);
    }

    public final void setState(final CharacterState state) {
        setState(state, null);
    }

    public final void setState(final CharacterState state, final Object data) {
        // A repeated state does not re-run enter, and its data is dropped.
        if (state == currentState)
            return;

        if (currentState != null) {
            currentState.controller().exit();
        }

        if (!state.controller().initialized()) {
            state.controller().init(this);
        }

        lastState = currentState;
        currentState = state;
        state.controller().enter(data);
    }

    public final Sprites getCurrentAnimation() {
        return character.node().sprite().animator().animation();
    }

    public final Sprites getAnimation(final String animationName) {
        // Names carry the skin prefix: skin blue and name run look up blue-run.
        return character.assets().sprites(character.selectedSkin() + "-" + animationName);
    }

    public final boolean isMoving() {
        // Speeds up to 0.2 count as slow, so isMoving needs more than that.
        return (body.currentVelocity.x != 0) && !isMovingSlow();
    }

    public final boolean isMovingSlow() {
        return Math.abs(body.currentVelocity.x) <= 0.2f;
    }

    public final boolean isFalling() {
        // Zero vertical velocity counts as falling.
        return (body.currentVelocity.y >= 0);
    }

    public final boolean isLookingDown() {
        return character.controls().movement().y > 0;
    }

    public final boolean isLookingUp() {
        return (character.controls().movement().y < 0);
    }

    public final boolean isOverPlatform() {
        return (platform != null);
    }

    public final boolean isCrouched() {
        return isGrounded && isLookingDown();
    }

    public final boolean canJump() {
        // A platform that forbids jumping overrides every other check.
        if ((platform != null) && !platform.allowsJumping()) {
            return false;
        }
        return character.canJump && (jumpTimeout <= 0);
    }

    public final boolean canMove() {
        return character.canMove;
    }
}

/*
 * Lists the character states; each constant holds one controller set by set and returned by
 * controller, cast to the type the caller expects.
 */
package co.teldanex.darcade.character;

public enum CharacterState {
    JUMPING, FALLING, RUNNING, IDLE, CROUCHED, FLYING, LOOKING_UP, DEAD;

    private CharacterStateController stateController;

    public void set(CharacterStateController stateController) {
        this.stateController = stateController;
    }

    @SuppressWarnings("unchecked")
    public final <T extends CharacterStateController> T controller() {
        return (T)stateController;
    }
}

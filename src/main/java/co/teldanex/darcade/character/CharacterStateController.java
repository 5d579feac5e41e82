/*
 * Lifecycle each state's controller follows, driven by CharacterStateInfo.setState and
 * CharacterController.fixedStep.
 */
package co.teldanex.darcade.character;

public interface CharacterStateController {
    void init(CharacterStateInfo stateInfo);
    boolean initialized();
    void fixedStep();
    void variableStep(float dt);
    void enter(Object data);
    void exit();
}

/*
 * Action component that copies its canMove and canJump flags onto the scene's Character when
 * performed. onReady finds the Character by class, falling back to a node named Character; the
 * lookup's last callback removes this node from the scene. Without a character, performAction
 * changes nothing and still returns true.
 */
package co.teldanex.darcade.character;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.scene.components.ActionableComponent;

public class SetCharacterStateInfo extends ComponentAdapterExtended implements ActionableComponent {
    private Character character;

    public boolean canJump = true;
    public boolean canMove = true;

    @Override
    public void onReady() {
        character = scene().root().findComponentByClass(Character.class, true);
        if (character == null) {
            findByName(scene().root(), "Character", node -> getComponent(node, Character.class, c -> character = c), s -> node().removeFromScene());
        }
    }

    @Override
    public void stopAction() {
    }

    @Override
    public boolean performAction(Object data) {
        if (character == null) return true;

        character.canMove = canMove;
        character.canJump = canJump;

        return true;
    }
}

/*
 * Calls round() on the local position vector of each direct child of the selected node, leaving
 * the selected node itself and deeper descendants untouched.
 */
package scripts;

import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.EditorCommand;
import io.syremex.xy.scene.EditorSceneNode;
import io.syremex.xy.scene.SceneNode;

/**
 * Округляет позиции
 *
 */
public class RoundPositions extends EditorCommand {

    @Override
    public void run() {
        final EditorSceneNode node = getSelectedNode();
        if (node.hasChildren()) {
            for (final SceneNode child : node.children()) {
                final Vector pos = child.localTransform().p;
                pos.round();
            }
        }
    }
}

/*
 * Sets keepAfterInit to false on the selected node and, by depth-first recursion, on every node
 * below it.
 */
package scripts;

import io.syremex.xy.scene.EditorCommand;
import io.syremex.xy.scene.EditorSceneNode;
import io.syremex.xy.scene.SceneNode;

/**
 * Clears keepAfterInit on the selected node and all its descendants.
 *
 */
public class DontKeep extends EditorCommand {
    @Override
    public void run() {
        final EditorSceneNode node = getSelectedNode();
        dontKeep(node);
    }

    private void dontKeep(final SceneNode node) {
        node.setKeepAfterInit(false);

        // Leaf nodes end the recursion here, before children() is iterated.
        if (!node.hasChildren()) {
            return;
        }

        for (final SceneNode child : node.children()) {
            dontKeep(child);
        }
    }
}

/*
 * Renames each direct child of the selected node to its zero-based position as a decimal string,
 * so three children become "0", "1" and "2".
 */
package scripts;

import io.syremex.xy.scene.EditorCommand;
import io.syremex.xy.scene.EditorSceneNode;
import io.syremex.xy.scene.SceneNode;

/**
 * Renames the children of the selected node to their index.
 *
 */
public class ChangeName extends EditorCommand {
    @Override
    public void run() {
        final EditorSceneNode node = getSelectedNode();
        if (node.hasChildren()) {
            int n = 0;
            for (final SceneNode child : node.children()) {
                child.setName(n + "");
                n++;
            }
        }
    }
}

package scripts;

import io.syremex.xy.scene.EditorCommand;
import io.syremex.xy.scene.EditorSceneNode;
import io.syremex.xy.scene.SceneNode;

/**
 * Sets the z-index of the selected node and its children.
 *
 */
public class ChangeZ extends EditorCommand {
    @Override
    public void run() {
        final EditorSceneNode node = getSelectedNode();
        // Selected node and direct children all get z-index 45; grandchildren are left unchanged.
        node.setZIndex(5 * 9);
        if (node.hasChildren()) {
            for (final SceneNode child : node.children()) {
                child.setZIndex(5 * 9);
            }
        }
    }
}

/*
 * Walks depth-first from the selected node, looking for nodes whose component class is Animate.
 * For each match, it sets keepAfterInit to true on a whole subtree chosen from that component's
 * fields. The search does not descend below a matching node. The marking helper recurses through
 * the full subtree and logs each node's name.
 */
package scripts;

import co.teldanex.darcade.components.actions.Animate;

import io.syremex.collections.Map;
import io.syremex.log.Logger;
import io.syremex.xy.scene.EditorCommand;
import io.syremex.xy.scene.EditorComponent;
import io.syremex.xy.scene.EditorSceneNode;
import io.syremex.xy.scene.SceneNode;

public class KeepAnimators extends EditorCommand {
    @Override
    public void run() {
        final EditorSceneNode node = getSelectedNode();
        keep(node);
    }

    private void keep(final EditorSceneNode node) {
        EditorComponent editorComponent = node.getComponent();
        if ((editorComponent != null) && Animate.class.getName().equals(editorComponent.getClassName())) {
            final SceneNode[] nodesToKeep = new SceneNode[]{node};
            final Map<String, Object> mapField = editorComponent.getFields();
            String targetNode = null;
            boolean spritesOnly = true;
            // These defaults apply when the component has no field map, and the second argument of
            // each get supplies the same defaults for missing keys.
            String animatorNode = "stops";
            if (mapField != null) {
                targetNode = (String) mapField.get("targetNode", null);
                animatorNode = (String) mapField.get("listNodeName", "stops");
                spritesOnly = (Boolean) mapField.get("spritesOnly", true);
            }

            if (targetNode != null) {
                nodesToKeep[0] = getRoot().findByHashString(targetNode);
            }

            SceneNode toKeep;
            if (!spritesOnly) {
                toKeep = node.findByName(animatorNode);
            } else {
                toKeep = node;
            }

            setKeepAfterInit(nodesToKeep[0], true);
            // When spritesOnly is true, toKeep is the Animate node itself, so only the subtree of
            // nodesToKeep[0] is marked.
            if (toKeep != node) {
                setKeepAfterInit(toKeep, true);
            }

            return;
        }

        if ((node.children() == null) || node.children().isEmpty()) {
            return;
        }

        for (final SceneNode child : node.children()) {
            // Every child is cast to EditorSceneNode, so any other SceneNode type throws
            // ClassCastException.
            keep((EditorSceneNode) child);
        }
    }

    private void setKeepAfterInit(final SceneNode node, final boolean keep) {
        // Guards both lookups in keep, so a null result from either marks nothing.
        if (node == null) {
            return;
        }

        Logger.log("keepAfterInit to: " + node.name());
        node.setKeepAfterInit(keep);

        if (!node.hasChildren()) {
            return;
        }

        for (final SceneNode child : node.children()) {
            setKeepAfterInit(child, keep);
        }
    }
}

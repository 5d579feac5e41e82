/*
 * Spreads the selected node's children along a Bezier curve held by the component of the node
 * whose UUID is bezierNodeID. Child i gets the curve transform at t = i / n, so four children sit
 * at t 0, 0.25, 0.5 and 0.75, and t never reaches 1.
 */
package scripts;

import co.teldanex.darcade.components.editor.Bezier;

import io.syremex.math.geometry.Transform;
import io.syremex.xy.scene.EditorCommand;
import io.syremex.xy.scene.EditorComponent;
import io.syremex.xy.scene.EditorSceneNode;
import io.syremex.xy.scene.SceneNode;

public class MoveChildrenToBezier extends EditorCommand {
    public String bezierNodeID = "8d6273be-6a5a-4c4e-8328-2b1572836e34";
    public boolean rotate = true;

    @Override
    public void run() {
        final EditorSceneNode scene = getRoot();
        final EditorSceneNode node = getSelectedNode();

        if (!node.hasChildren()) {
            return;
        }

        // Looks up the curve by bezierNodeID; a missing node throws NullPointerException.
        final EditorComponent editorComponent = (EditorComponent) scene.findByUUID(bezierNodeID).component();
        final Bezier bezier = (Bezier) editorComponent.getComponent();

        final float children = node.children().size();
        final float step = 1 / children;
        float t = 0;

        for (final SceneNode child : node.children()) {
            final Transform position = bezier.getTransformAt(t);

            final float a = child.localTransform().a;
            // This overwrites the child's local transform, including its angle a, which is why a
            // is saved first and put back when rotate is false.
            child.parent().toLocalTransform(position, child.localTransform());

            if (!rotate) {
                child.localTransform().a = a;
            }

            t += step;
        }
    }
}

/*
 * Places the selected node's children evenly on a circle of the given radius around the parent's
 * local origin. When rotate is set, each child is also turned a quarter turn past its angle.
 */
package scripts;

import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Transform;
import io.syremex.xy.scene.EditorCommand;
import io.syremex.xy.scene.EditorSceneNode;
import io.syremex.xy.scene.SceneNode;

public class MoveChildrenToCircle extends EditorCommand {
    public boolean rotate = true;
    public float radius = 70.2f;

    @Override
    public void run() {
        final EditorSceneNode scene = getRoot();
        final EditorSceneNode node = getSelectedNode();

        if (!node.hasChildren()) {
            return;
        }

        final float children = node.children().size();
        // full circle (2 * PI) split evenly between the children
        final float step = 6.2831855f / children;
        float angle = 0;

        for (final SceneNode child : node.children()) {
            // The angle grows before it is used, so four children sit at 90, 180, 270 and 360
            // degrees, with the last one on the positive x axis.
            angle += step;
            final float cos = MathUtils.cos(angle);
            final float sin = MathUtils.sin(angle);

            final Transform tr = new Transform();
            child.localTransform().p.to(cos * radius, sin * radius);
            if (rotate) {
                child.localTransform().a = 1.5707964f + angle;
            }
        }
    }
}

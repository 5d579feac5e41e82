/*
 * Draws a rectangle in the parsed colour over the node's rectangle fixture. It recomputes the
 * rectangle on each scene change and draws nothing when the node has no such fixture.
 */
package co.teldanex.darcade.components.editor;

import io.syremex.colors.RGBA;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.math.geometry.Rectangle;
import io.syremex.xy.physics.ShapeRectangle;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;

public class EditorColoredArea extends ComponentAdapter {

    public String color = "190,80,80,0.3";

    private Rectangle rectangle;
    private RGBA rgba;

    @Override
    public void onInit() {}

    @Override
    public void onSceneChange() {
        // shape type 1 is a rectangle fixture
        if (
            node().fixtureDef() != null &&
            node().fixtureDef().shapeType == 1
        ) {
            if (rectangle == null) {
                rectangle = new Rectangle();
                rgba = new RGBA();
            }
            rgba.setFromString(color);
            ShapeRectangle shape = ((ShapeRectangle) node()
                    .fixtureDef()
                    .getShape());

            // The shape is centred on the node position plus shape.center, so subtracting half the
            // size gives the corner; e.g. node (100, 50), center (0, 0) and size (40, 20) give
            // corner (80, 40).
            rectangle.to(node().globalTransform().p);
            rectangle.add(shape.center);
            rectangle.sub(shape.size.x * 0.5f, shape.size.y * 0.5f);
            rectangle.size(shape.size.x, shape.size.y);
        } else {
            rectangle = null;
        }
    }

    @Override
    public void draw(Shaper sh, float[] pm, SceneNode node) {
        if (rectangle == null) return;

        sh.color(rgba);
        sh.rect(rectangle);
    }
}

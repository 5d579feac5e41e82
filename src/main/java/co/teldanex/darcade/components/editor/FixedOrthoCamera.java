/*
 * Editor component that keeps the scene on a fixed orthographic projection. It fixes the height
 * when vertical is true and the width otherwise, and rebuilds the projection from the canvas
 * buffer on init and on each screen size change. In the editor it outlines that fixed view area
 * around the node, in yellow when the node is the root being drawn and red otherwise.
 */
package co.teldanex.darcade.components.editor;

import co.teldanex.darcade.framework.FixedOrthographicProjection;

import io.syremex.graphics.drawing.Shaper;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;

public class FixedOrthoCamera extends ComponentAdapter implements OnScreenSizeChangeListener {

    private FixedOrthographicProjection camera;

    public int width = 640;
    public int height = 360;
    public boolean vertical = true;

    @Override
    public void onInit() {
        // The flag 0 goes with the height and 1 with the width, matching whichever side is fixed.
        camera = new FixedOrthographicProjection( screen().canvas().buffer(),  vertical ? height : width, vertical ? 0 : 1 );
        camera.copy(scene().matrix());
    }

    @Override
    public void onScreenSizeChange(final int newWidth, final int newHeight) {
        camera.reset( screen().canvas().buffer(), vertical ? height : width, vertical ? 0 : 1);
        camera.copy(scene().matrix());
    }

    @Override
    public void draw( final Shaper shaper, final float[] camera, final SceneNode root) {
        final float x = this.node().globalTransform().p.x;
        final float y = this.node().globalTransform().p.y;

        if( root == node() ) {
            shaper.color( 255, 255, 0, 0.3f );
        } else {
            shaper.color( 255, 0, 0, 0.3f );
        }

        shaper.borderedRectMiddle( x - ( width * 0.5f ), y - ( height * 0.5f ), width, height);
        shaper.draw( camera );
    }

    @Override
    public void onDestroyed() {
        camera = null;
    }
}

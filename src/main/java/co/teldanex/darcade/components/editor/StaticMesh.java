/*
 * Bakes static sprite nodes into one mesh when the scene is ready. It walks the subtree found
 * through rootNode, or the scene root, and collects sprites in the minZ to maxZ range that have no
 * body or fixture and are not kept after init. It moves them into a DirectSceneRender, removes
 * them from the scene and uploads them once. The mesh is then drawn each step, or after the scene
 * render when inFront is set.
 */
package co.teldanex.darcade.components.editor;

import co.teldanex.darcade.framework.Player;
import co.teldanex.darcade.framework.SceneUpdate;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.collections.Array;
import io.syremex.graphics.ShaderProgram;
import io.syremex.xy.scene.DirectSceneRender;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneReadyListener;

public class StaticMesh extends ComponentAdapterExtended implements OnSceneReadyListener {

    private DirectSceneRender render;
    private Array<SceneNode> caughtNodes;

    public String rootNode;
    public boolean inFront = false;
    public boolean updateScene = false;
    public boolean enabled = true;
    public int minZ = 0;
    public int maxZ = 1;

    @Override
    public void onSceneReady() {
        if( !enabled ) {
            return;
        }

        final SceneNode[] root = {scene().root()};

        // If no node matches rootNode, the callback never runs and the search starts from the
        // scene root.
        findByHashString( root[0], rootNode, meshRoot -> root[0] = meshRoot);

        caughtNodes = new Array<>(1024);
        findMatch( root[0] );

        render = new DirectSceneRender(caughtNodes.size() + 1, 4, true, true, ShaderProgram.PrecisionFormat.HIGHP);
        render.setShader(scene().render().shader());

        // The update runs before the nodes are added to the render and removed from the scene.
        if( updateScene ) {
            SceneUpdate update = new SceneUpdate();
            update.update(scene().root());
        }

        for (SceneNode node : caughtNodes) {
            render.addNode(node);

            // remove from the scene
            scene().removeNode(node);
        }

        caughtNodes = null;

        render.sort();

        render.set();
        // 35044 = static draw usage
        render.draw(scene().matrix(), true, false, 35044);

        if( inFront ) {
            final StaticMesh mesh = this;
            // Drawn after the scene render so the mesh lies over the remaining nodes; step then
            // skips drawing.
            scene().addAfterRender(() -> mesh.draw());
        }
    }

    private void findMatch( SceneNode node ) {
        // Returning here skips the Player node's whole subtree, not just the node itself.
        if( node.component() instanceof Player ) {
            return;
        }

        final int z = node.sortingValue();

        if( z >= minZ && z <= maxZ) {
            // Only plain sprites are baked; anything with a body, a fixture definition or
            // keepAfterInit stays a normal scene node. The z range includes both ends.
            if (node.hasSprite() && !node.hasBody() && node.fixtureDef() == null && !node.keepAfterInit()) {
                caughtNodes.add(node);
            }
        }

        if( !node.hasChildren() ) {
            return;
        }

        for (SceneNode n : node.children() ) {
            findMatch(n);
        }
    }

    /**
     * Skip drawing when {@code inFront} is set to true, otherwise draw.
     */
    @Override
    final public void step(float dt) {
        if( !inFront && !node().isDisabled() ) {
            draw();
        }
    }

    @Override
    public void onDestroyed() {
        // The shader is the scene's own, so it is handed back before the render is freed.
        if( render != null ) {
            render.setShader(null, false);
            render.free();
        }
    }

    /**
     * Draw the mesh.
     */
    private void draw() {
        if( node().isDisabled() || render == null ) {
            return;
        }

        render.draw( scene().matrix(), false, false, 35044);
    }
}

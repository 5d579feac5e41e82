/*
 * Bakes static sprites under this node into two meshes, each picked by its own z range: a back
 * layer drawn before the scene render and a front layer drawn after it. For each layer, setMesh
 * runs findMatch, adds the caught sprites to a DirectSceneRender and uploads them once. Plain
 * nodes are then removed from the scene. Nodes with components or bodies are re-attached to this
 * node without their sprites, so they keep working while their picture comes from the mesh. With
 * snapToPixel the renders get a shader built from templates; otherwise they share the scene's
 * shader.
 */
package co.teldanex.darcade.components.editor;

import co.teldanex.darcade.framework.Player;
import co.teldanex.darcade.framework.SceneUpdate;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.files.TextReader;
import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.context.OGL;
import io.syremex.graphics.textures.Texture;
import io.syremex.log.Logger;
import io.syremex.xy.scene.DirectSceneRender;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.file.SceneAssets;

public class StaticMeshBF extends ComponentAdapterExtended implements OnSceneReadyListener {

    private DirectSceneRender backRender;
    private DirectSceneRender frontRender;
    private Array<SceneNode> caughtNodes;
    private ShaderProgram shaderProgram;

    public boolean updateScene = false;
    public boolean enabled = true;
    public boolean snapToPixel = true;
    public int minBackZ = 0;
    public int maxBackZ = 1;
    public int minFrontZ = 0;
    public int maxFrontZ = 1;

    @Override
    public void onSceneReady() {
        if( !enabled ) {
            return;
        }

        if( updateScene ) {
            SceneUpdate update = new SceneUpdate();
            update.update(scene().root());
        }

        // With snapToPixel this field is filled later by setShader.
        shaderProgram = snapToPixel ? null : scene().render().shader();

        caughtNodes = new Array<>(1024);

        // Any failure while building either layer logs the trace and removes this node, so no draw
        // hooks are registered.
        try {
            backRender = setMesh(true);
            frontRender = setMesh(false);
        } catch (Exception e) {
            Logger.trace(e);
            node().removeFromScene();
            return;
        }

        caughtNodes = null;

        final StaticMeshBF mesh = this;
        // The back mesh is drawn before the scene and the front mesh after it, so live nodes
        // appear between the two layers.
        scene().addBeforeRender(() -> mesh.backDraw());
        scene().addAfterRender(() -> mesh.frontDraw());
    }

    @Override
    public void onDestroyed() {
        // Each render's shader is detached before the render is freed; this only happens when
        // snapToPixel is set.
        if( backRender != null && snapToPixel ) {
            backRender.setShader(null, false);
            backRender.free();
        }

        if( frontRender != null && snapToPixel ) {
            frontRender.setShader(null, false);
            frontRender.free();
        }
    }

    private DirectSceneRender setMesh(boolean isBack) {
        findMatch( this.node(), isBack );

        final DirectSceneRender r = new DirectSceneRender(caughtNodes.size() + 1, 4, true, false, ShaderProgram.PrecisionFormat.HIGHP);
        if( snapToPixel ) {
            setShader(r);
        } else {
            r.setShader(scene().render().shader());
        }

        final Array<SceneNode> dynamic = new Array<>(32);

        for (SceneNode node : caughtNodes) {
            r.addNode(node);

            if (node.hasComponent() || node.hasBody()) {
                // nodes with components or bodies are detached and later re-attached to this node
                node.parent().unsafeRemove(node, false);
                dynamic.add(node);
            } else {
                // A fixture node whose parent has a body stays in the scene, even though its
                // sprite is baked.
                boolean skipBecauseOfCustomPhysics = node.fixtureDef() != null && node.parent().hasBody();
                if (!skipBecauseOfCustomPhysics) {
                    scene().removeNode(node);
                }
            }
        }

        // The list is shared, so clearing it lets the second setMesh call start empty instead of
        // re-adding the back layer's nodes.
        caughtNodes.clear();

        r.sort();

        r.set();
        // 35044 = static draw usage
        r.draw(scene().matrix(), true, false, 35044);

        r.emptyBuffer();

        // attach dynamic objects to this node & remove their sprites
        for (SceneNode node : dynamic) {
            node.setSprite(null);
            this.node().add(node, false);
        }

        return r;
    }

    /**
     * Set the render shader
     */
    private void setShader( final DirectSceneRender render ) {
        final Map<String, String> replacements = new Map<>(1);
        final int textures = render.maxTextures();
        // A render with more than one texture unit selects a numbered fragment shader. With
        // maxTextures 4 the key is 3, giving sprites_render3.frag; a single unit uses
        // sprites_render.frag.
        final boolean multiple = textures > 1;

        replacements.put("multiple", String.valueOf(multiple));
        replacements.put("color", String.valueOf(render.hasColor()));

        // High precision is always requested; the medium and low flags are set false.
        boolean forceHighP = true;

        replacements.put("highp", String.valueOf(forceHighP));
        replacements.put("mediump", String.valueOf(false));
        replacements.put("lowp", String.valueOf(false));
        // desktop and gles are set as opposites from OGL.desktop, so exactly one of them is true.
        replacements.put("desktop", String.valueOf(OGL.desktop()));
        replacements.put("gles", String.valueOf(!OGL.desktop()));

        final TextReader reader = new TextReader( replacements );
        final String key = multiple ? String.valueOf(textures - 1) : "";

        String vertex = reader.parse("res://shaders/xy/sprites_render_snap.vert");
        String fragment = reader.parse("res://shaders/xy/sprites_render" + key + ".frag");

        // The built program is also kept in shaderProgram.
        render.setShader(shaderProgram = new ShaderProgram(vertex, fragment));

        setTextures(render, scene().textures());
    }

    /**
     * Set textures into the given render class
     */
    private void setTextures( final DirectSceneRender render, final Array<Texture> textures ) {
        // Scene textures are set by slot, which leaves the array's size at 0, so every slot is
        // walked.
        final int n = textures.capacity();

        for (int i = 0; i < n; i++) {
            Texture texture = textures.get(i);

            if( texture == null ) {
                continue;
            }

            // Texture i goes to slot i, so a scene texture stored at slot 2 binds at index 2 even
            // when slots 0 and 1 are empty.
            render.setTexture(texture, SceneAssets.TEXTURE_UNIT_INDEX, i);
        }
    }

    private void findMatch( SceneNode node, boolean isBack ) {
        if( node.component() instanceof Player ) {
            return;
        }

        // skip non-static bodies together with their children
        if( node.hasBody() && !node.body().isStatic() ) {
            return;
        }

        // Animated sprites and nodes kept after init are not caught, but their children are still
        // searched. The z range includes both ends.
        if( node.hasSprite() ) {
            boolean animated = node.sprite().isAnimated();
            if( !animated && !node.keepAfterInit() ) {
                final int z = node.sortingValue();
                final float min = isBack ? minBackZ : minFrontZ;
                final float max = isBack ? maxBackZ : maxFrontZ;

                if (z >= min && z <= max) {
                    caughtNodes.add(node);
                }
            }

        }

        if( !node.hasChildren() ) {
            return;
        }

        for( final SceneNode n : node.children() ) {
            findMatch(n, isBack);
        }
    }

    /**
     * Draw the mesh.
     */
    private void backDraw() {
        // Both draws are skipped while the node is disabled or enabled is false.
        if( this.node().isDisabled() || !this.enabled ) {
            return;
        }

        backRender.draw( scene().matrix(), false, false, 35044);
    }

    private void frontDraw() {
        if( this.node().isDisabled() || !this.enabled ) {
            return;
        }

        frontRender.draw( scene().matrix(), false, false, 35044);
    }

    @Override
    public void onInit() {}
}

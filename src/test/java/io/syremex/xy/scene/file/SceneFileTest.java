/*
 * Builds one sample scene in memory, with settings, texture and sprite assets, a node tree holding
 * all three fixture shape kinds, a body, a sprite and a component, and then checks how it moves
 * through the DataFile format. The bytes and reader helpers turn an entity into a byte array and
 * back, so most checks compare whole serialized forms byte for byte instead of field by field. The
 * tests cover saving to a folder and loading back, an editor node rewriting an external node's
 * layout unchanged, skipping the scene data up to the tree, and the texture slot helpers bounded
 * by the render's texture count.
 */
package io.syremex.xy.scene.file;

import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.colors.RGBA;
import io.syremex.files.DataFile;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.physics.ShapeCircle;
import io.syremex.xy.physics.ShapePolygon;
import io.syremex.xy.physics.ShapeRectangle;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.EditorScene;
import io.syremex.xy.scene.EditorSceneNode;
import io.syremex.xy.scene.file.node.BodyDefinition;
import io.syremex.xy.scene.file.node.ComponentDefinition;
import io.syremex.xy.scene.file.node.FixtureDefinition;
import io.syremex.xy.scene.file.node.SpriteDefinition;
import io.syremex.xy.scene.file.node.file.ExternalComponentDefinition;
import io.syremex.xy.scene.file.node.file.ExternalNodeDefinition;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SceneFileTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so saveTo can write real
     * files without leaving them behind.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A component for EditorSceneNode to create by name, with one field of each stored type. */
    public static class FieldsComponent extends ComponentAdapter {
        /**
         * These four public fields carry the same names as the keys in fourFields, covering a
         * string, a float, an int and a boolean.
         */
        public String label;
        public float speed;
        public int count;
        public boolean on;

        /**
         * Left empty, since the tests check only the stored field values and not any component
         * behaviour.
         */
        @Override
        public void onInit() {
        }
    }

    /**
     * The buffer is read only after the try block has closed the DataFile, so anything written out
     * on close is part of the returned array.
     */
    private static byte[] bytes(DataFile.Entity entity) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DataFile f = new DataFile().setForWriting(out)) {
            f.write(entity);
        }
        return out.toByteArray();
    }

    /**
     * This is the counterpart of bytes: the caller pulls one entity out of the returned DataFile
     * with read(target), which fills and returns that target.
     */
    private static DataFile reader(byte[] bytes) {
        return new DataFile().setForReading(new ByteArrayInputStream(bytes));
    }

    /**
     * The values are autoboxed to String, Float, Integer and Boolean. That is why a loaded map can
     * be checked with assertEquals against literals: for example, 2.5f is boxed and equals the
     * Float stored under "speed".
     */
    private static Map<String, Object> fourFields() {
        Map<String, Object> fields = new Map<>();
        fields.put("label", "go");
        fields.put("speed", 2.5f);
        fields.put("count", 7);
        fields.put("on", true);
        return fields;
    }

    /**
     * The uuid comes from the name and the hash is set by hand. For example, node("leaf", 14)
     * gives the uuid "uuid-leaf" and a uuidHash of 14, with no hash computed from the uuid.
     */
    private static NodeDefinition node(String name, int uuidHash) {
        NodeDefinition n = new NodeDefinition();
        n.name = name;
        n.uuid = "uuid-" + name;
        n.uuidHash = uuidHash;
        return n;
    }

    /**
     * Only shapeType is set here; each caller must then assign a shape object of the matching
     * class, since the tests check getShape's class after loading.
     */
    private static FixtureDefinition fixture(int shapeType) {
        FixtureDefinition f = new FixtureDefinition();
        f.shapeType = shapeType;
        f.density = 1.5f;
        f.isSensor = true;
        f.maskBits = 0x00F0;
        return f;
    }

    /**
     * The root gets three children, and the polygon node gets one more below it, so the tree holds
     * five nodes in all. Only the sprite node has a body and a sprite definition, and only the
     * circle node has a component.
     */
    private static SceneFile sampleScene() {
        SceneFile file = new SceneFile("sample", null);

        SceneSettings settings = file.settings();
        settings.rendering.renderQuads = 512;
        settings.rendering.renderTextures = 2;
        settings.rendering.clearColor = new RGBA(10, 20, 30, 1f);
        settings.rendering.clearColorBuffer = false;
        settings.loop.type = Loop.FIXED_TIME_STEP;
        settings.loop.fps = 30;
        settings.loop.ups = 120;
        // The value 1L << 40 is 1,099,511,627,776, which is beyond int range, so the round trip
        // checks that the full long is kept.
        settings.randomSeed = 1L << 40;
        settings.worldDefinition = new WorldDefinition();
        settings.worldDefinition.gravity = new Vector(0, -20);
        settings.worldDefinition.pixelRatio = 64;

        SceneAssets assets = file.assets();
        TextureDefinition a = new TextureDefinition();
        a.textureName = "a.png";
        TextureDefinition b = new TextureDefinition();
        b.textureName = "b.png";
        b.renderIndex = 1;
        b.settings.minFilter = 0x2600; // GL_NEAREST
        b.settings.mipmaps = true;
        assets.texturesList.add(a);
        assets.texturesList.add(b);
        assets.spritesNames.add("hero");
        assets.spritesNames.add("coin");
        // The fully qualified class name is stored; skipSceneDataLeavesTheStreamAtTheTree reads it
        // back from classesNames index 0.
        assets.classesNames.add(FieldsComponent.class.getName());

        NodeDefinition root = file.sceneTreeDefinition().root;
        root.name = "root";
        // The capacity of four is enough for the three children added at the end.
        root.children = new Array<>(4);

        NodeDefinition sprite = node("sprite", 11);
        sprite.local.p.to(3, 4);
        sprite.local.a = 0.5f;
        sprite.zIndex = 2;
        sprite.spriteDefinition = new SpriteDefinition();
        sprite.spriteDefinition.spriteNameReference = 1;
        sprite.spriteDefinition.textureIndex = 1;
        sprite.spriteDefinition.regionIndex = 5;
        sprite.spriteDefinition.size = new Size(32, 16);
        sprite.spriteDefinition.transform.s.to(2, 2);
        sprite.spriteDefinition.color = new RGBA(255, 0, 0, 1f);
        sprite.spriteDefinition.animate = true;
        sprite.spriteDefinition.overrideDefaults = true;
        sprite.bodyDefinition = new BodyDefinition();
        sprite.bodyDefinition.type = 2;
        sprite.bodyDefinition.gravityScale = 0.5f;
        sprite.fixtureDefinition = fixture(FixtureDefinition.SHAPE_RECTANGLE);
        ShapeRectangle rectangle = new ShapeRectangle();
        rectangle.size.to(3, 1);
        sprite.fixtureDefinition.shape = rectangle;

        NodeDefinition circle = node("circle", 12);
        circle.isDisabled = true;
        circle.fixtureDefinition = fixture(FixtureDefinition.SHAPE_CIRCLE);
        ShapeCircle c = new ShapeCircle();
        c.radius = 4;
        circle.fixtureDefinition.shape = c;
        circle.componentDefinition = new ComponentDefinition();
        circle.componentDefinition.fields = fourFields();

        NodeDefinition polygon = node("polygon", 13);
        polygon.fixtureDefinition = fixture(FixtureDefinition.SHAPE_POLYGON);
        // The three vertices added below form a right triangle with legs of length 1.
        ShapePolygon p = new ShapePolygon(3);
        p.addVertex(0, 0);
        p.addVertex(1, 0);
        p.addVertex(0, 1);
        polygon.fixtureDefinition.shape = p;
        // The leaf gives the tree a third level, so nested children are written and read
        // recursively.
        polygon.children = new Array<>(1);
        polygon.children.add(node("leaf", 14));

        root.children.add(sprite);
        root.children.add(circle);
        root.children.add(polygon);
        return file;
    }

    @Test
    public void sceneSavedToAFolderLoadsBackEqual() throws Exception {
        SceneFile saved = sampleScene();
        String dir = folder.getRoot().getAbsolutePath() + "/";
        assertTrue(saved.saveTo(dir));
        // Saving into a subfolder that was never created reports false and does not throw.
        assertFalse(saved.saveTo(dir + "absent/"));

        SceneFile loaded = new SceneFile("sample", null).loadFrom(dir);

        // Comparing the bytes covers every written field, including settings that none of the
        // asserts below check one by one.
        assertArrayEquals(bytes(saved), bytes(loaded));

        assertEquals("b.png", loaded.assets().texturesNames.get(1));
        assertEquals(1, loaded.assets().textures.get("b.png").renderIndex);
        // The five nodes are the root, sprite, circle, polygon and leaf.
        assertEquals(5, loaded.sceneTreeDefinition().nodesCount);

        Array<NodeDefinition> children = loaded.sceneTreeDefinition().root.children;
        assertEquals(1, children.get(0).spriteDefinition.spriteNameReference);
        assertTrue(children.get(0).fixtureDefinition.getShape() instanceof ShapeRectangle);
        assertTrue(children.get(1).fixtureDefinition.getShape() instanceof ShapeCircle);
        assertTrue(children.get(2).fixtureDefinition.getShape() instanceof ShapePolygon);
        Map<String, Object> fields = children.get(1).componentDefinition.fields;
        assertEquals("go", fields.get("label"));
        assertEquals(2.5f, fields.get("speed"));
        assertEquals(7, fields.get("count"));
        assertEquals(true, fields.get("on"));
        assertEquals("leaf", children.get(2).children.get(0).name);
        // The sprite node was never given a children array, so after loading it is still null and
        // not an empty array.
        assertNull(children.get(0).children);
    }

    @Test
    public void editorNodeLayoutReadsIntoExternalNodeDefinition() throws Exception {
        ExternalNodeDefinition def = new ExternalNodeDefinition();
        def.name = "parent";
        def.uuid = "uuid-parent";
        def.uuidHash = 21;
        def.local.p.to(1, 2);
        def.bodyDefinition = new BodyDefinition();
        def.fixtureDefinition = fixture(FixtureDefinition.SHAPE_CIRCLE);
        def.fixtureDefinition.shape = new ShapeCircle();
        ExternalComponentDefinition component = new ExternalComponentDefinition();
        component.className = FieldsComponent.class.getName();
        component.fields = fourFields();
        def.componentDefinition = component;
        ExternalNodeDefinition child = new ExternalNodeDefinition();
        child.name = "child";
        def.children = new Array<>(1);
        def.children.add(child);
        // These bytes are the reference layout that the editor node must reproduce exactly.
        byte[] written = bytes(def);

        // The editor's own node reads those bytes and writes them again in its layout.
        EditorSceneNode editorNode = new EditorSceneNode(new EditorScene());
        editorNode.read(1, null, reader(written));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DataFile f = new DataFile().setForWriting(out)) {
            editorNode.write(null, f);
        }
        // Equal bytes show that EditorSceneNode writes the same layout as ExternalNodeDefinition,
        // including the component's class name, its fields and the nested child.
        assertArrayEquals(written, out.toByteArray());

        ExternalNodeDefinition read = reader(out.toByteArray()).read(new ExternalNodeDefinition());
        ExternalComponentDefinition readComponent = (ExternalComponentDefinition) read.componentDefinition;
        assertEquals(FieldsComponent.class.getName(), readComponent.className);
        assertEquals(7, readComponent.fields.get("count"));
        assertEquals("child", read.children.get(0).name);
        // The child is read back as an ExternalNodeDefinition, so the external node type carries
        // down to its children.
        assertTrue(read.children.get(0) instanceof ExternalNodeDefinition);
    }

    @Test
    public void skipSceneDataLeavesTheStreamAtTheTree() throws Exception {
        byte[] scene = bytes(sampleScene());
        ByteArrayInputStream in = new ByteArrayInputStream(scene);
        DataFile file = new DataFile().setForReading(in);
        SceneFile imported = new SceneFile("sample", null);

        // Settings and assets are read into imported, and the stream is left at the start of the
        // tree.
        SceneFileUtils.skipSceneData(imported, file);

        assertEquals("coin", imported.assets().spritesNames.get(1));
        assertEquals(FieldsComponent.class.getName(), imported.assets().classesNames.get(0));
        SceneTreeDefinition tree = file.read(imported.sceneTreeDefinition());
        assertEquals("polygon", tree.root.children.get(2).name);
        // Nothing remains after the tree, which shows the tree is the last part of a scene's bytes
        // and that skipping consumed exactly what came before it.
        assertEquals(0, in.available());
    }

    @Test
    public void textureSlotsEndAtTheRendersTextureCount() throws Exception {
        // Reading the whole scene back also fills texturesNames by slot from the texture list,
        // with a.png in slot 0 and b.png in slot 1.
        SceneFile file = reader(bytes(sampleScene())).read(new SceneFile("sample", null));
        SceneAssets assets = file.assets();

        // The render has two slots, both taken; slots 2 and 3 would never be bound
        assertEquals(-1, SceneAssetsUtils.getFreeTextureIndex(assets));
        assertEquals(0, SceneAssetsUtils.getFreeTextureSlots(assets));

        // safeSet clears slot 1 in place, so a.png stays in slot 0 and nothing shifts.
        assets.texturesNames.safeSet(1, null);
        assertEquals(1, SceneAssetsUtils.getFreeTextureIndex(assets));
        assertEquals(1, SceneAssetsUtils.getFreeTextureSlots(assets));

        // An overlay's slot table, filled as SceneScreen fills it (safeSet leaves size at 0)
        Array<String> overlay = new Array<>(SceneAssets.MAX_TEXTURES_PER_SCENE);
        overlay.safeSet(0, "a.png");
        overlay.safeSet(3, "c.png");
        // At this point assets holds a.png in slot 0 and an empty slot 1, while the overlay has
        // a.png in slot 0 and c.png in slot 3; the expected difference count is 1.
        assertEquals(1, SceneAssetsUtils.getTexturesDifferences(assets, overlay));
    }
}

package io.syremex.xy.scene.file;

import io.syremex.collections.Array;
import io.syremex.files.DataFile;
import io.syremex.math.geometry.Transform;
import io.syremex.xy.scene.file.node.BodyDefinition;
import io.syremex.xy.scene.file.node.ComponentDefinition;
import io.syremex.xy.scene.file.node.FixtureDefinition;
import io.syremex.xy.scene.file.node.SpriteDefinition;

import java.io.IOException;

/**
 * One node of a scene tree, as {@code SceneNode.set(SceneAssets, NodeDefinition, float)} builds
 * it. The sprite and the component name their sprites file and class by reference into the
 * scene's {@link SceneAssets}. Layout (EditorSceneNode's order, without its version int):
 * UTF name, UTF uuid, int uuidHash, int groupId, Transform local, int zIndex, bool isDisabled,
 * bool shouldKeepAfterInit; bool hasSprite then the sprite payload and int spriteNameReference;
 * int bodyBits (bit 0 body, bit 1 fixture) then BodyDefinition, FixtureDefinition; bool
 * hasComponent then ComponentDefinition; bool hasChildren then int count and the children.
 */
public class NodeDefinition implements DataFile.Entity {

    public String name = "";
    public String uuid = "";
    /** {@code java.util.UUID.hashCode()} of uuid, stored as written; components find nodes by it. */
    public int uuidHash;
    public int groupId;
    public Transform local = new Transform();
    public int zIndex;
    public boolean isDisabled;
    public boolean shouldKeepAfterInit;
    public SpriteDefinition spriteDefinition;
    public BodyDefinition bodyDefinition;
    public FixtureDefinition fixtureDefinition;
    public ComponentDefinition componentDefinition;
    /** Null when the node has none. */
    public Array<NodeDefinition> children;

    @Override
    public void write(DataFile f) throws IOException {
        f.writeUTF(name);
        f.writeUTF(uuid);
        f.writeInt(uuidHash);
        f.writeInt(groupId);
        f.write(local);
        f.writeInt(zIndex);
        f.writeBoolean(isDisabled);
        f.writeBoolean(shouldKeepAfterInit);

        // writeBoolean returns the value it wrote, so the payload follows only after a true flag.
        if (f.writeBoolean(spriteDefinition != null)) writeSprite(f);

        // Body only gives 1, fixture only 2, both 3; the definitions follow in that order.
        int bodyBits = 0;
        if (bodyDefinition != null) bodyBits |= 1;
        if (fixtureDefinition != null) bodyBits |= 2;
        f.writeInt(bodyBits);
        if (bodyDefinition != null) f.write(bodyDefinition);
        if (fixtureDefinition != null) f.write(fixtureDefinition);

        if (f.writeBoolean(componentDefinition != null)) f.write(componentDefinition);

        // Null children write false; an empty array writes true and a count of 0, and reads back
        // as an empty array, not null.
        if (f.writeBoolean(children != null)) {
            f.writeInt(children.size);
            for (int i = 0; i < children.size; i++) f.write(children.get(i));
        }
    }

    @Override
    public void read(DataFile f) throws IOException {
        name = f.readString();
        uuid = f.readString();
        uuidHash = f.readInt();
        groupId = f.readInt();
        // Transform.read keeps the current value of every part the file leaves out.
        f.read(local = new Transform());
        zIndex = f.readInt();
        isDisabled = f.readBoolean();
        shouldKeepAfterInit = f.readBoolean();

        spriteDefinition = f.readBoolean() ? readSprite(f) : null;

        int bodyBits = f.readInt();
        bodyDefinition = (bodyBits & 1) != 0 ? f.read(new BodyDefinition()) : null;
        fixtureDefinition = (bodyBits & 2) != 0 ? f.read(new FixtureDefinition()) : null;

        componentDefinition = f.readBoolean() ? f.read(newComponentDefinition()) : null;

        if (f.readBoolean()) {
            int count = f.readInt();
            children = new Array<>(count);
            for (int i = 0; i < count; i++) {
                // Built through newChild, so a subclass reads its children as its own type.
                NodeDefinition child = f.read(newChild());
                children.add(child);
            }
        } else {
            children = null;
        }
    }

    /**
     * The name reference comes after the payload; readSprite must read it in the same order.
     */
    protected void writeSprite(DataFile f) throws IOException {
        f.write(spriteDefinition);
        f.writeInt(spriteDefinition.spriteNameReference);
    }

    protected SpriteDefinition readSprite(DataFile f) throws IOException {
        SpriteDefinition sprite = f.read(new SpriteDefinition());
        sprite.spriteNameReference = f.readInt();
        return sprite;
    }

    /**
     * Subclasses override this to read a richer component definition in the same slot.
     */
    protected ComponentDefinition newComponentDefinition() {
        return new ComponentDefinition();
    }

    protected NodeDefinition newChild() {
        return new NodeDefinition();
    }
}

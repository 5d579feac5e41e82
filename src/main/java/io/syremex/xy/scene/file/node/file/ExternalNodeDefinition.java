package io.syremex.xy.scene.file.node.file;

import io.syremex.files.DataFile;
import io.syremex.xy.scene.file.NodeDefinition;
import io.syremex.xy.scene.file.node.ComponentDefinition;
import io.syremex.xy.scene.file.node.SpriteDefinition;

import java.io.IOException;

/**
 * A self-contained node, in the layout {@code EditorSceneNode.write(GameAssets, DataFile)} emits:
 * int version, then NodeDefinition's layout with the sprites file and the component class named
 * inline (see {@link ExternalSpriteDefinition}, {@link ExternalComponentDefinition}). The sprite,
 * the component and the children are External definitions.
 */
public class ExternalNodeDefinition extends NodeDefinition {

    /** The node format version, {@code EditorSceneNode.version()}. */
    public int version = 6;

    @Override
    public void write(DataFile f) throws IOException {
        // The version precedes all of NodeDefinition's layout, and read() must take it first in
        // the same way.
        f.writeInt(version);
        super.write(f);
    }

    @Override
    public void read(DataFile f) throws IOException {
        version = f.readInt();
        super.read(f);
    }

    @Override
    protected void writeSprite(DataFile f) throws IOException {
        // spriteDefinition must be an ExternalSpriteDefinition, as readSprite makes it; a plain
        // SpriteDefinition throws ClassCastException here.
        f.write((ExternalSpriteDefinition) spriteDefinition);
    }

    @Override
    protected SpriteDefinition readSprite(DataFile f) throws IOException {
        return f.read(new ExternalSpriteDefinition());
    }

    @Override
    protected ComponentDefinition newComponentDefinition() {
        return new ExternalComponentDefinition();
    }

    @Override
    protected NodeDefinition newChild() {
        // Children read and write as External nodes too, so each child carries its own version int
        // and inline names.
        return new ExternalNodeDefinition();
    }
}

package io.syremex.xy.scene.file.node.file;

import io.syremex.files.DataFile;
import io.syremex.xy.scene.file.node.SpriteDefinition;

import java.io.IOException;

/**
 * A sprite that names its sprites file inline: the sprite payload, then the name as UTF, as
 * {@code SceneNodeSprite.writeAnimationFileName} writes it ("" for none).
 */
public class ExternalSpriteDefinition extends SpriteDefinition {

    /** Name of the sprites file, null for none. */
    public String spriteName;

    @Override
    public void write(DataFile f) throws IOException {
        super.write(f);
        // No null can be written as UTF, so null goes out as "" and read() turns "" back into
        // null.
        f.writeUTF(spriteName == null ? "" : spriteName);
    }

    @Override
    public void read(DataFile f) throws IOException {
        super.read(f);
        String name = f.readString();
        // An empty name and no name are the same on file, so a name of "" comes back as null.
        spriteName = name.isEmpty() ? null : name;
    }
}

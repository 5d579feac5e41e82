package io.syremex.xy.scene.file.node.file;

import io.syremex.files.DataFile;
import io.syremex.xy.scene.file.node.ComponentDefinition;

import java.io.IOException;

/**
 * A component that names its class inline, as {@code EditorSceneNode.write} emits it: int
 * version, UTF className, then the field block.
 */
public class ExternalComponentDefinition extends ComponentDefinition {

    /** The component format version, 1. */
    public int version = 1;
    public String className;

    @Override
    public void write(DataFile f) throws IOException {
        // The version and class name come before the fields, so a reader knows whose fields follow
        // before reading them.
        f.writeInt(version);
        f.writeUTF(className);
        writeFields(f);
    }

    @Override
    public void read(DataFile f) throws IOException {
        version = f.readInt();
        className = f.readString();
        // The fields can only be read after className, which precedes them in the file.
        readFields(f);
    }
}

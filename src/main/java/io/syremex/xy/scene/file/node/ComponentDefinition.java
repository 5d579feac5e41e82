package io.syremex.xy.scene.file.node;

import io.syremex.collections.Map;
import io.syremex.files.DataFile;
import io.syremex.files.FileUtils;

import java.io.IOException;

/**
 * A node's component: its class, by reference into {@code SceneAssets.classesNames}, and the
 * values of its public fields by name.
 * <p>
 * Field block, the one {@code EditorComponent} writes: int byteLen (4 + the bytes of the fields,
 * or 0 when there are none), int count, then per field int type (0 String, 1 Float, 2 Integer,
 * 3 Boolean; a negative type has nothing after it), UTF key, value.
 */
public class ComponentDefinition implements DataFile.Entity {

    /**
     * These codes are stored in the file and must match what EditorComponent writes.
     */
    private static final int STRING = 0, FLOAT = 1, INTEGER = 2, BOOLEAN = 3;

    public int classNameReference;
    /** String, Float, Integer or Boolean values; null when there are no fields. */
    public Map<String, Object> fields;

    @Override
    public void write(DataFile f) throws IOException {
        f.writeInt(classNameReference);
        writeFields(f);
    }

    @Override
    public void read(DataFile f) throws IOException {
        classNameReference = f.readInt();
        readFields(f);
    }

    protected final void writeFields(DataFile f) throws IOException {
        // A null and an empty map both give count 0 and byteLen 0.
        int count = (fields == null || fields.isEmpty()) ? 0 : fields.size;
        int bytes = 0;
        if (count > 0) {
            // The length counts the count int too, as EditorComponent measures it.
            DataFile counter = new DataFile().setForWriting(FileUtils.nullOutputStream());
            writeFieldEntries(counter);
            bytes = 4 + counter.size();
            counter.close();
        }
        f.writeInt(bytes);
        f.writeInt(count);
        if (count > 0) writeFieldEntries(f);
    }

    private void writeFieldEntries(DataFile f) throws IOException {
        Map.Entries<String, Object> entries = fields.entries();
        while (entries.hasNext) {
            Map.Entry<String, Object> e = entries.next();
            Object value = e.value;
            // Any other value type gets type -1 with no key or value; it still counts in count,
            // and read skips it.
            int type = value instanceof String ? STRING : value instanceof Float ? FLOAT
                    : value instanceof Integer ? INTEGER : value instanceof Boolean ? BOOLEAN : -1;
            f.writeInt(type);
            if (type < 0) continue;
            f.writeUTF(e.key);
            switch (type) {
                case STRING:
                    f.writeUTF((String) value);
                    break;
                case FLOAT:
                    f.writeFloat((Float) value);
                    break;
                case INTEGER:
                    f.writeInt((Integer) value);
                    break;
                case BOOLEAN:
                    f.writeBoolean((Boolean) value);
                    break;
            }
        }
    }

    /**
     * Always parses the count and the fields, whatever byteLen says: with no fields the block is
     * byteLen 0 followed by count 0.
     */
    protected final void readFields(DataFile f) throws IOException {
        // byteLen is not needed, since the count and the types say how much to read.
        f.readInt();
        int count = f.readInt();
        // A count of 0 or below leaves fields null, just as the writer holds it for no fields.
        if (count <= 0) {
            fields = null;
            return;
        }
        fields = new Map<>(count);
        for (int i = 0; i < count; i++) {
            int type = f.readInt();
            // A negative type has nothing after it, so the entry is skipped and the map ends up
            // with fewer entries than count.
            if (type < 0) continue;
            String key = f.readString();
            Object value = null;
            switch (type) {
                case STRING:
                    value = f.readString();
                    break;
                case FLOAT:
                    value = f.readFloat();
                    break;
                case INTEGER:
                    value = f.readInt();
                    break;
                case BOOLEAN:
                    value = f.readBoolean();
                    break;
            }
            fields.put(key, value);
        }
    }
}

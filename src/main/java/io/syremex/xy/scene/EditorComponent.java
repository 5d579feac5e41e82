/*
 * Wraps a SceneNodeComponent and forwards the node, scene, child and draw callbacks to it, doing
 * nothing when the wrapped component is null. Alongside it sits a map from field name to a String,
 * Float, Integer or Boolean value. setField applies each value to the wrapped component. set, read
 * and setComponentFields drop entries that setField rejects, while copyFrom keeps them. write
 * stores a byte count, then a field count, then each field as a type code, a key and a value; read
 * parses the same per-field layout starting at the count.
 */
package io.syremex.xy.scene;

import io.syremex.collections.Map;
import io.syremex.files.DataFile;
import io.syremex.files.FileUtils;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.log.Logger;
import io.syremex.xy.scene.file.node.ComponentDefinition;

import java.io.IOException;
import java.io.UncheckedIOException;

public class EditorComponent extends ComponentAdapter {

	private final SceneNodeComponent component;
	/**
	 * Null until setFields, copyFrom, set or read assigns it.
	 */
	private Map<String, Object> fields;

	public EditorComponent(SceneNodeComponent argComponent) {
		component = argComponent;
	}

	@Override
	public void xySetSceneNode(SceneNode argNode) {
		if (component == null) return;
		component.xySetSceneNode(argNode);
	}

	@Override
	public void xySetClassName(String argClass) {
		super.xySetClassName(argClass);
	}

	@Override
	public void onInit() {
		//nothing here
	}

	@Override
	public void onSceneChange() {
		if (component == null) return;
		component.onSceneChange();
	}

	@Override
	public void onChildAdded(SceneNode argNode) {
		if (component == null) return;
		component.onChildAdded(argNode);
	}

	@Override
	public void onChildRemoved(SceneNode argNode) {
		if (component == null) return;
		component.onChildRemoved(argNode);
	}

	@Override
	public void draw(Shaper argShaper, float[] argColor, SceneNode argNode) {
		if (component == null) return;
		component.draw(argShaper, argColor, argNode);
	}

	public void setFields(final Map<String, Object> argFields) {
		// A null argument clears the fields.
		if (argFields == null) this.fields = null;
		else this.fields = new Map<String, Object>(argFields);
	}

	public void setComponentFields() {
		if (fields == null) return;
		if (component == null) return;
		// Entries whose setField call returns false are removed through argEntries.
		fields.forEach((argKey, T, argEntries) -> {
			if (!setField(component.getClass(), component, argKey, T))
				argEntries.remove();
		});
	}

	public SceneNodeComponent getComponent() {
		return component;
	}

	public Map<String, Object> getFields() {
		return fields;
	}

	public void copyFrom(EditorComponent argComponent) {
		// Does nothing unless the source wraps a component and has fields; those fields then
		// replace this instance's fields.
		if (argComponent == null) return;
		if (argComponent.getComponent() == null) return;
		if (argComponent.fields == null) return;

		setFields(argComponent.fields);
		fields.forEach((Map.Iteration<String, Object>) (argKey, T) -> {
			// Goes onto this instance's wrapped component, as set() and read() do; a field that it
			// lacks is skipped.
			if (component != null) setField(component.getClass(), component, argKey, T);
			return true;
		});
	}

	@Override
	public void set(ComponentDefinition argComponentDef) {
		final Map fields = argComponentDef.fields;
		if (fields == null) return;
		// Replaces any earlier fields. If the definition's fields are null, the existing ones are
		// left untouched.
		this.fields = new Map<String, Object>(fields.size);
		fields.forEach((Map.Iteration<String, Object>) (argKey, T) -> {
			this.fields.put(argKey, T);
			if (component != null) {
				if (!setField(component.getClass(), component, argKey, T))
					this.fields.remove(argKey);
			}
			return true;
		});
	}

	@Override
	public final void write(DataFile argFile) throws IOException {
		// Null or empty fields write two zeros and nothing more.
		int size = (fields == null || fields.isEmpty()) ? 0 : fields.size;
		// The byte count is measured by writing the fields once to a discarding stream.
		int bytes = (size > 0) ? fieldsBytesSize() : 0;
		argFile.writeInt(bytes);
		argFile.writeInt(size);
		if (size <= 0) return;
		try {
			writeFields(argFile);
		} catch (UncheckedIOException argE) {
			// writeFields wraps IOException so it can leave the lambda; here it is unwrapped so
			// callers see the checked exception.
			throw argE.getCause();
		}
	}

	private int fieldsBytesSize() {
		// Measures what writeInt(0) followed by the fields produces, as counted by
		// bytesFile.size().
		DataFile bytesFile = new DataFile();
		bytesFile.setForWriting(FileUtils.nullOutputStream());
		try {
			bytesFile.writeInt(0);
		} catch (IOException argE) {
			Logger.log(argE);
		}
		writeFields(bytesFile);
		int r = bytesFile.size();
		bytesFile.close();
		return r;
	}

	private void writeFields(DataFile argFile) {
		fields.forEach((Map.Iteration<String, Object>) (argKey, T) -> {
			try {
				int type = getType(T.getClass().getSimpleName());
				argFile.writeInt(type);
				// An unsupported type writes only the -1 code, with no key or value.
				if (type < 0) return true;
				argFile.writeUTF(argKey);
				switch (type) {
					case 0:
						argFile.writeUTF((String) T);
						break;
					case 1:
						argFile.writeFloat((Float) T);
						break;
					case 2:
						argFile.writeInt((Integer) T);
						break;
					case 3:
						argFile.writeBoolean((Boolean) T);
						break;
				}
			} catch (IOException argE) {
				throw new UncheckedIOException(argE);
			}
			return true;
		});
	}

	@Override
	public void read(DataFile argFile) throws IOException {
		int size = argFile.readInt();
		// A count of zero or less leaves the fields unchanged.
		if (size <= 0) return;
		fields = new Map<String, Object>(size);
		for (int i = 0; i < size; i++) {
			int type = argFile.readInt();
			// A -1 entry has no key or value, so it is skipped but still uses one of the size
			// iterations.
			if (type < 0) continue;
			final String key = argFile.readString();
			Object T = null;
			switch (type) {
				case 0:
					T = argFile.readString();
					break;
				case 1:
					T = argFile.readFloat();
					break;
				case 2:
					T = argFile.readInt();
					break;
				case 3:
					T = argFile.readBoolean();
					break;
			}
			// A type code above 3 stores the key with a null value.
			fields.put(key, T);
			if (component != null) {
				if (!setField(component.getClass(), component, key, T))
					fields.remove(key);
			}
		}
	}

	private int getType(String argSimpleName) {
		// Lowercased simple names of the boxed types: Float gives 1 and Integer gives 2, while any
		// other class, such as Double, gives -1.
		switch (argSimpleName.toLowerCase()) {
			case "string":
				return 0;
			case "float":
				return 1;
			case "integer":
				return 2;
			case "boolean":
				return 3;
			default:
				return -1;
		}
	}

	@Override
	public String extension() {
		// Uses the runtime class, so a subclass reports its own name.
		return getClass().getName();
	}

}

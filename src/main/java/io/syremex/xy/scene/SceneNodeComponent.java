package io.syremex.xy.scene;

import io.syremex.collections.Map;
import io.syremex.events.Event;
import io.syremex.files.DataFile;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.lang.interfaces.Callback;
import io.syremex.lang.interfaces.Freeable;
import io.syremex.log.Logger;
import io.syremex.xy.GameAssets;
import io.syremex.xy.GameInstance;
import io.syremex.xy.scene.file.SceneAssets;
import io.syremex.xy.scene.file.node.ComponentDefinition;

import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Base of every component. A scene file names the class and fills its public fields; the owning
 * SceneNode drives the callbacks: onInit parent-first, onReady children-first, then step and
 * fixedStep while the node is active, and onDestroyed before free().
 * Subclasses keep a public no-argument constructor (components are made by class name). This base
 * has no public instance fields: every public field is a setting, copied and saved by reflection.
 */
public abstract class SceneNodeComponent implements DataFile.Entity, SceneNodeLifecycle, Freeable {

	private SceneNode node;
	private String className;

	/** True once onReady has run; size events reach only ready components. */
	boolean _ready;

	// onInit, onReady, onEnabled, onDisabled and onDestroyed come from SceneNodeLifecycle.

	/** Draws editor gizmos. */
	public abstract void draw(Shaper shaper, float[] matrix, SceneNode node);

	/** The editor changed the scene around this component. */
	public abstract void onSceneChange();

	/** Runs on each fixed step, before the physics world steps. */
	public abstract void fixedStep();

	/** Runs on each variable step. */
	public abstract void step(float delta);

	/** The node's physics body was created again after the node was reactivated. */
	public void onBodyCreated() {}

	public void onChildAdded(SceneNode child) {}

	public void onChildRemoved(SceneNode child) {}

	/**
	 * A fixture of this node's body began touching another node's fixture. Called inside the
	 * physics step, so the contact may still be disabled here.
	 * @param other The other node.
	 * @param collSpriteA The hash of the node owning the other fixture.
	 * @param collSpriteB The hash of the node owning this node's fixture.
	 */
	public void onCollisionEnter(SceneNode other, int collSpriteA, int collSpriteB, Contact contact,
			Fixture otherFixture, Fixture myFixture) {}

	/** The fixtures stopped touching; arguments as in onCollisionEnter. */
	public void onCollisionExits(SceneNode other, int collSpriteA, int collSpriteB, Contact contact,
			Fixture otherFixture, Fixture myFixture) {}

	public void xySetSceneNode(SceneNode node) {
		this.node = node;
	}

	public void xySetClassName(String className) {
		this.className = className;
	}

	/**
	 * Fills the public fields named in the definition; values of another Number type are
	 * converted to the field's type. Fields that cannot be set are logged and skipped.
	 */
	public void set(ComponentDefinition def) {
		// A definition without fields leaves every setting at its default.
		if (def.fields == null) return;
		def.fields.forEach((Map.Iteration<String, Object>) (key, value) -> {
			// getClass() so the public fields of the concrete subclass, and those it inherits, are
			// found.
			if (!setField(getClass(), this, key, value)) {
				Logger.warn(getClassName() + ": field '" + key + "' could not be set to " + value);
			}
			return true;
		});
	}

	/**
	 * Sets the public field of the given type on target; a Number value is converted to a float or
	 * int field's type.
	 * @return true if the field was set. */
	protected final boolean setField(Class<?> type, Object target, String field, Object value) {
		try {
			Field f = type.getField(field);
			Class<?> fieldType = f.getType();
			// Numbers read from a file may have another type: a Double 2.7 becomes 2.7f for a
			// float field and 2 for an int field. Other field types get the value unchanged.
			if (value instanceof Number) {
				Number number = (Number) value;
				if (fieldType == float.class || fieldType == Float.class) value = number.floatValue();
				else if (fieldType == int.class || fieldType == Integer.class) value = number.intValue();
			}
			f.set(target, value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The component keeps its settings in its public fields, so nothing is written by default. */
	@Override
	public void read(DataFile file) throws IOException {}

	@Override
	public void write(DataFile file) throws IOException {}

	/** Drops the node; node() is null afterwards. */
	@Override
	public void free() {
		// After this, hasChildren(), scene() and every accessor that goes through node throw
		// NullPointerException.
		node = null;
	}

	public final String getClassName() {
		return className;
	}

	public final SceneNode node() {
		return node;
	}

	public final boolean hasNode() {
		return node != null;
	}

	public final boolean hasChildren() {
		// Needs a node; throws after free().
		return node.hasChildren();
	}

	public final Scene scene() {
		return node.scene();
	}

	public final SceneScreen screen() {
		return scene().screen();
	}

	public final GameInstance game() {
		return screen().game();
	}

	/** The game's assets, which load scene files. */
	public final GameAssets files() {
		return game().assets();
	}

	/** The assets of this component's scene. */
	public final SceneAssets assets() {
		return scene().assets();
	}

	/** Emits on the game channel, which every screen and overlay shares. */
	protected final void emit(String event) {
		// Goes through node, scene and screen to reach the game, so it needs an attached node.
		game().channel().emit(event);
	}

	protected final void emit(String event, Object data) {
		game().channel().emit(event, data);
	}

	protected final void listen(String event, Callback<Event> listener) {
		game().channel().listen(event, listener);
	}

	protected final void stopListen(String event, Callback<Event> listener) {
		game().channel().stopListen(event, listener);
	}
}

/*
 * Builds and maintains an editor-side scene node tree whose components are all wrapped in
 * EditorComponent, so the casts used in getComponent and the loaders hold. A node is filled in one
 * of three ways: from a NodeDefinition, whose sprite and component names are looked up in the
 * SceneAssets tables; from an ExternalNodeDefinition, which carries names directly and also
 * registers with the scene; or from a DataFile stream. In each case every child is created with
 * createNode, attached with add, and only then filled recursively, so it already has a parent when
 * its global transform is computed. write(GameAssets, DataFile) emits a version int, the node
 * fields, a sprite flag, a body bitset, a component flag and the children.
 */
package io.syremex.xy.scene;

import io.syremex.collections.ArrayIterator;
import io.syremex.collections.Map;
import io.syremex.files.DataFile;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.log.Logger;
import io.syremex.math.geometry.Rectangle;
import io.syremex.util.Strings;
import io.syremex.xy.GameAssets;
import io.syremex.xy.scene.file.NodeDefinition;
import io.syremex.xy.scene.file.SceneAssets;
import io.syremex.xy.scene.file.node.BodyDefinition;
import io.syremex.xy.scene.file.node.ComponentDefinition;
import io.syremex.xy.scene.file.node.FixtureDefinition;
import io.syremex.xy.scene.file.node.file.ExternalComponentDefinition;
import io.syremex.xy.scene.file.node.file.ExternalNodeDefinition;
import io.syremex.xy.scene.file.node.file.ExternalSpriteDefinition;
import io.syremex.xy.sprites.Sprites;
import io.syremex.xy.sprites.files.SpritesFile;

import java.io.IOException;

public class EditorSceneNode extends SceneNode implements DataFile.Entity {

	public EditorSceneNode(Scene scene) {
		super(scene);
	}

	@Override public SceneNodeComponent createComponent(String className) {
		// Every component is wrapped in an EditorComponent, including when the superclass creates
		// nothing for the class name, so later casts to EditorComponent succeed.
		return new EditorComponent(super.createComponent(className));
	}

	@Override public EditorSceneNode createNode() {
		EditorSceneNode node = new EditorSceneNode(scene());
		return node;
	}

	@Override public void remove(final SceneNode node, boolean dealloc) {
		super.unsafeRemove(node, dealloc);
	}

	@Override public void enable() {
		// Idempotent: the callback fires only when the flag actually changes.
		if (!isDisabled) return;
		isDisabled = false;
		onEnabled();
	}

	@Override public void disable() {
		if (isDisabled) return;
		isDisabled = true;
		onDisabled();
	}

	/** Non-safe version. Use with caution. */
	@Override public final void cleanRemoved() { cleanRemoved(true); }

	/** Non-safe version. Use with caution.
	 * @param dealloc Whether the removed nodes are freed. */
	public final void cleanRemoved(boolean dealloc) {
		// Each pending node is taken out of children and optionally freed, and then the pending
		// list is emptied so that a second call does not repeat the work.
		for (SceneNode node : removed) {
			children.remove(node);
			if (dealloc) node.free();
		}
		removed.clear();
	}

	public void setItsComponent(EditorComponent component) {
		super.setItsComponent(component);
	}

	/** Sets or replaces the SceneNodeComponent with the given className. */
	public void setItsComponent(String className, Map<String, Object> fields) {
		// An empty class name clears the component. A matching class name reuses the existing
		// instance and only reapplies the fields. Any other name builds a new component, and its
		// fields, class name and owner are set before setComponentFields runs.
		if (Strings.isEmpty(className)) {
			super.setItsComponent(null);
		} else {
			if (hasComponent() && Strings.equals(getComponent().getClassName(), className)) {
				getComponent().setFields(fields);
				getComponent().setComponentFields();
				setComponent();
			} else {
				EditorComponent component = (EditorComponent) createComponent(className);
				component.setFields(fields);
				component.xySetClassName(className);
				component.xySetSceneNode(this);
				component.setComponentFields();
				super.setItsComponent(component);
				setComponent();
			}
		}

	}

	/** Recursively calls onSceneChange() of components */
	public void setComponent() {
		// An exception from one node's onSceneChange is logged and does not stop the walk into its
		// children.
		try {
			if (hasComponent()) component().onSceneChange();
		} catch (Exception e) {
			Logger.trace(e);

		}
		if (!hasChildren()) return;
		for (SceneNode node : children())
			((EditorSceneNode) node).setComponent();
	}

	// XXX Refactor drawComponents
	public final void drawComponents(Shaper shaper, float[] matrix, SceneNode controlled, Rectangle screenRect) {
		// Culling is per node: a parent whose position lies off screen is skipped, but its
		// children are still visited and tested on their own positions. A Throwable raised while
		// drawing a subtree ends the loop over the remaining siblings at that level.
		if (hasComponent() && screenRect.inside(global.p)) component().draw(shaper, matrix, controlled);
		if (!hasChildren()) return;
		try {
			for (SceneNode node : children)
				((EditorSceneNode) node).drawComponents(shaper, matrix, controlled, screenRect);
		} catch (Throwable t) {
			Logger.trace(t);
		}
	}

	// XXX @Refactor to support resource counting (AtlasRegion)
	public void copyQuadFromNode(SceneNode sourceNode) {
		// The sprite is copied only when both nodes have one, while both transforms are always
		// copied.
		if (hasSprite() && sourceNode.hasSprite()) {
			sprite().copyFrom(sourceNode.sprite());
		}
		this.globalTransform().set(sourceNode.globalTransform());
		this.localTransform().set(sourceNode.localTransform());
	}

	/** Returns this node component casted into T object. */
	@SuppressWarnings("unchecked") public <T extends EditorComponent> T getComponent() {
		// T is chosen by the caller, so requesting the wrong subtype fails with a
		// ClassCastException at the caller's assignment, not here.
		return (T) component();
	}

	@Override public void set(SceneAssets sceneCache, NodeDefinition nodeDefinition, float timeStep) {
		this.definition = nodeDefinition;
		name = nodeDefinition.name;
		uuid = nodeDefinition.uuid;
		uuidHash = nodeDefinition.uuidHash;
		groupId = nodeDefinition.groupId;
		local.to(nodeDefinition.local);
		// Local must be assigned before this call because the global transform is derived from it.
		// For the root, which has no parent, this step is skipped.
		if (this.hasParent()) this.scene.setGlobalTransform(this);
		zIndex = nodeDefinition.zIndex;
		isDisabled = nodeDefinition.isDisabled;
		shouldKeepAfterInit = nodeDefinition.shouldKeepAfterInit;
		if (nodeDefinition.spriteDefinition != null) {
			sprite = new SceneNodeSprite();
			sprite.set(nodeDefinition.spriteDefinition);
			// The definition stores only a reference key. The sprite name comes from spritesNames
			// and the sprite itself from sprites. If the key is missing, the sprite keeps its
			// definition settings but has no sprite data.
			String spriteName = sceneCache.spritesNames.get(nodeDefinition.spriteDefinition.spriteNameReference);
			if (spriteName != null) {
				sprite.set(sceneCache.sprites.get(spriteName), true);
			} else {
				Logger.warn("Sprite with reference " + nodeDefinition.spriteDefinition.spriteNameReference + " not found. Node: " + this + ". Sprites: " + sceneCache.spritesNames);
			}
		}
		if (nodeDefinition.bodyDefinition != null) this.bodyDef = nodeDefinition.bodyDefinition.clone();
		if (nodeDefinition.fixtureDefinition != null) this.fixtureDef = nodeDefinition.fixtureDefinition.clone();
		if (nodeDefinition.componentDefinition != null) {
			ComponentDefinition componentDef = nodeDefinition.componentDefinition;
			String className = sceneCache.classesNames.get(componentDef.classNameReference);
			EditorComponent component = (EditorComponent) createComponent(className);
			// When the wrapper holds no underlying component, the definition is not applied and a
			// warning is logged, but the empty wrapper is still attached as this node's component.
			if (component.getComponent() != null) {
				component.xySetClassName(className);
				component.xySetSceneNode(this);
				component.set(componentDef);
			} else {
				Logger.warn("Component " + className + " not found in the classpath. Node: " + this);
			}
			this.component = component;
		}
		if (nodeDefinition.children != null) {
			int childrenSize = nodeDefinition.children.size();
			createChildrenArray(childrenSize);
			for (int i = 0; i < childrenSize; ++i) {
				EditorSceneNode child = createNode();
				// The child is added before set runs so that its hasParent check passes and its
				// global transform is computed from this node.
				this.add(child, false);
				child.set(sceneCache, nodeDefinition.children.get(i), timeStep);
			}
		}
	}

	@Override public void free() {
		// Only descendants are released, depth first, and super.free() is not called. A leaf
		// returns immediately, without clearing removed.
		if (this.children() == null || this.children().isEmpty()) return;
		ArrayIterator<SceneNode> iterator = this.children().iterator(0);
		while (iterator.hasNext()) {
			iterator.next().free();
		}
		removed.clear();
		this.children.clear();
	}

	/**
	 * Works like set(SceneAssets, NodeDefinition), but names are read directly from the
	 * definition. Resettable sprites are registered as scene reset listeners, created components
	 * are reported through componentCreated, and the node is added to the scene before its
	 * children, so parents are registered first. Returns this for chaining.
	 */
	public EditorSceneNode set(SceneAssets sceneCache, ExternalNodeDefinition definition) {
		this.definition = definition;
		name = definition.name;
		uuid = definition.uuid;
		uuidHash = definition.uuidHash;
		groupId = definition.groupId;
		local.to(definition.local);
		if (this.parent != null) this.scene.setGlobalTransform(this);
		zIndex = definition.zIndex;
		isDisabled = definition.isDisabled;
		shouldKeepAfterInit = definition.shouldKeepAfterInit;
		if (definition.spriteDefinition != null) {
			ExternalSpriteDefinition spriteDefinition = (ExternalSpriteDefinition) definition.spriteDefinition;
			sprite = new SceneNodeSprite();
			sprite.set(definition.spriteDefinition);
			String spriteName = spriteDefinition.spriteName;
			if (spriteName != null) {
				sprite.set(sceneCache.sprites.get(spriteName), true);
				if (sprite.isResetable()) this.scene.addOnSceneResetListener(sprite);
			}
		}

		if (definition.bodyDefinition != null) this.bodyDef = definition.bodyDefinition.clone();
		if (definition.fixtureDefinition != null) this.fixtureDef = definition.fixtureDefinition.clone();
		if (definition.componentDefinition != null) {
			ExternalComponentDefinition componentDefinition = (ExternalComponentDefinition) definition.componentDefinition;
			String className = componentDefinition.className;
			SceneNodeComponent component = createComponent(className);
			if (component != null) {
				component.xySetClassName(className);
				component.xySetSceneNode(this);
				component.set(componentDefinition);
				this.scene.componentCreated(component, false);
			} else {
				Logger.error("Component " + className + " not found in the classpath.");
			}
			this.component = component;
		}
		scene.addNode(this);
		if (definition.children != null) {
			int childrenSize = definition.children.size;
			createChildrenArray(childrenSize);
			for (int i = 0; i < childrenSize; ++i) {
				EditorSceneNode child = createNode();
				this.add(child, false);
				child.set(sceneCache, (ExternalNodeDefinition)definition.children.get(i));
			}
		}
		return this;
	}

	@Override public void onInit() { }

	@Override public void read(DataFile file) throws IOException {

	}

	public void read(float timeStep, GameAssets assets, DataFile file) throws IOException {
		// The read order must match the order used by write: version, node fields, sprite, body
		// bitset, component, then children.
		int version = file.readInt();
		readNode(version, timeStep, file);
		readSprite(file, assets);
		readBody(file);
		readComponents(version, file);
		readChildren(timeStep, assets, file);
	}

	private void readNode(int version, float timeStep, DataFile file) throws IOException {
		name = file.readString();
		uuid = file.readString();
		uuidHash = file.readInt();
		groupId = file.readInt();
		file.read(local);
		// Reached only after the caller has attached this node, as readChildren does.
		if (this.hasParent()) this.scene.setGlobalTransform(this);
		zIndex = file.readInt();
		isDisabled = file.readBoolean();
		shouldKeepAfterInit = file.readBoolean();
		if (!isDisabled && parent != null) {
			boolean parentDisabled = parent().isDisabled;
		}
	}

	private void readSprite(DataFile file, GameAssets assets) throws IOException {
		// A false leading flag means no sprite data follows in the stream.
		if (!file.readBoolean()) return;
		sprite = file.read(new SceneNodeSprite());
		String name = sprite.readAnimationFileName(file);
		SpritesFile spritesFile = new SpritesFile(name);
		Sprites sprites = new Sprites(spritesFile);
		sprite.setAnimation(sprites);
	}

	private void readBody(DataFile file) throws IOException {
		int bodyDefinitions = file.readInt();
		// Bit 0 marks a body definition and bit 1 a fixture definition. For example, 3 yields
		// both, and 2 gives (2 & 2) == 2, which is a fixture only.
		boolean hasBodyDef = (bodyDefinitions & (1 << 0)) == 1;
		boolean hasFixtureDef = (bodyDefinitions & (1 << 1)) == 2;
		if (hasBodyDef) {
			bodyDef = new BodyDefinition();
			file.read(bodyDef);
		}
		if (hasFixtureDef) {
			fixtureDef = new FixtureDefinition();
			file.read(fixtureDef);
		}
	}

	private void readComponents(int version, DataFile file) throws IOException {
		boolean hasComponent = file.readBoolean();
		if (hasComponent) {
			int compVersion = file.readInt();
			String className = file.readString();
			SceneNodeComponent component = createComponent(className);
			// This byte length is read before the class is resolved, so that an unknown
			// component's payload can be skipped and reading can resume at the children flag.
			int sizeInBytes = file.readInt();
			if (component != null) {
				component.xySetClassName(className);
				component.xySetSceneNode(this);
				file.read(component);
			} else {
				Logger.error("Component " + className + " not found in the classpath.");
				file.skip(sizeInBytes);
			}
			this.component = component;
		}
	}

	private void readChildren(float timeStep, GameAssets assets, DataFile file) throws IOException {
		boolean hasChildren = file.readBoolean();
		if (hasChildren) {
			int childrenSize = file.readInt();
			// The array is sized exactly. Each child is attached before it reads, for the same
			// parent-transform reason as in set.
			createChildrenArray(childrenSize);
			for (int i = 0; i < childrenSize; ++i) {
				EditorSceneNode child = createNode();
				add(child, false);
				child.read(timeStep, assets, file);
			}
		}
	}

	@Override public void write(DataFile file) { }

	public void write(GameAssets assets, DataFile file) throws IOException {
		file.writeInt(version());
		file.writeUTF(name());
		file.writeUTF(uuid());
		file.writeInt(hashCode());
		file.writeInt(groupId());
		file.write(localTransform());
		file.writeInt(sortingValue());
		file.writeBoolean(isDisabled());
		file.writeBoolean(keepAfterInit());

		// Branches on the value returned by writeBoolean, so the sprite payload is written only
		// after a true flag.
		if (file.writeBoolean(hasSprite())) {
			file.write(sprite());
			sprite().writeAnimationFileName(assets, file);
		}

		BodyDefinition bodyDef = bodyDef();
		FixtureDefinition fixtureDef = fixtureDef();
		boolean hasBodyDef = bodyDef == null ? false : true;
		boolean hasFixtureDef = fixtureDef == null ? false : true;
		// Mirrors readBody: a body plus a fixture gives 1 | 2 = 3.
		int bitset = 0;
		if (hasBodyDef) bitset |= (1 << 0);
		if (hasFixtureDef) bitset |= (1 << 1);
		file.writeInt(bitset);
		if (hasBodyDef) file.write(bodyDef());
		if (hasFixtureDef) file.write(fixtureDef());

		if (file.writeBoolean(hasComponent())) {
			// The constant 1 occupies the component-version slot that readComponents reads as
			// compVersion.
			file.writeInt(1);
			file.writeUTF(component().getClassName());
			file.write(component());
		}

		if (file.writeBoolean(children() != null)) {
			file.writeInt(children().size());
			for (SceneNode child : children()) {
				((EditorSceneNode) child).write(assets, file);
			}
		}
	}

	/**
	 * The runtime class name is used, so subclasses report their own extension.
	 */
	@Override public String extension() { return this.getClass().getName(); }

	@Override public void onDestroyed() { }

	/**
	 * This value is written as the first int of every node record by write.
	 */
	@Override public int version() { return 6; }

}

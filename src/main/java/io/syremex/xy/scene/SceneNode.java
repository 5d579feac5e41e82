/*
 * A node in a scene tree that ties a transform to an optional sprite, physics body and one
 * component, and forwards lifecycle, step and collision calls to that component. Nodes are built
 * from a NodeDefinition through set(assets, def, ratio), which recurses into child definitions, or
 * copied from a live node through createCopy. Initialization runs top-down: each node syncs its
 * body, initializes its component, initializes its children, then marks the component ready.
 * Removal is deferred: nodes are queued in the parent's removed list and only detached and freed
 * when cleanRemoved runs. Lookups by name, UUID, hash, point and component class walk the subtree
 * depth-first, parent before children.
 */
package io.syremex.xy.scene;

import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.lang.interfaces.DataHolder;
import io.syremex.lang.interfaces.Freeable;
import io.syremex.log.Logger;
import io.syremex.math.algorithms.sorting.Sortable;
import io.syremex.math.geometry.Point;
import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;
import io.syremex.util.Classes;
import io.syremex.util.Strings;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;
import io.syremex.xy.scene.component.SceneMainClass;
import io.syremex.xy.scene.file.NodeDefinition;
import io.syremex.xy.scene.file.SceneAssets;
import io.syremex.xy.scene.file.node.BodyDefinition;
import io.syremex.xy.scene.file.node.ComponentDefinition;
import io.syremex.xy.scene.file.node.FixtureDefinition;
import io.syremex.xy.utils.UUID;

public class SceneNode implements SceneNodeLifecycle, Sortable, DataHolder, Freeable {

  /**
   * Read and written only on the node returned by scene.root(), so the cache is shared by every
   * node of the scene.
   */
  private Map<Class<?>, SceneNodeComponent> cachedComponents;

  String name;

  String uuid;

  int uuidHash;

  /**
   * Stays -1 until setGroupId, set(def) or a copy assigns a group.
   */
  int groupId = -1;

  int zIndex;

  protected SceneNode parent;

  protected Array<SceneNode> children;

  /**
   * Nodes queued for removal; they stay in children until cleanRemoved detaches and frees them.
   */
  protected Array<SceneNode> removed;

  private boolean isInitialized = false;

  private boolean shouldSetLast = true;

  @Deprecated
  boolean shouldKeepAfterInit = true;

  boolean isActive;

  boolean isDisabled;

  /**
   * True only while a non-static body is attached; every use of prevTransform is gated on it.
   */
  boolean shouldInterpolate = false;

  Transform local;

  Transform global;

  /**
   * Body pose at the start of the current fixed step, used as the start point of interpolate;
   * setBody sets it to null for static bodies.
   */
  Transform prevTransform;

  Scene scene;

  SceneNodeSprite sprite;

  SceneNodeComponent component;

  SceneNodeBody body;

  NodeDefinition definition;

  BodyDefinition bodyDef;

  FixtureDefinition fixtureDef;

  private Object data;

  public SceneNode(Scene scene, float x, float y) {
    this.scene      = scene;
    global          = new Transform();
    local           = new Transform();
    prevTransform   = new Transform();
    local.p.to(x, y);
    // Starting prevTransform at the spawn pose keeps the first interpolation from starting at the
    // origin.
    prevTransform.set(local);
    zIndex = 0;
  }

  public SceneNode(Scene scene) {
    this(scene, 0, 0);
  }

  /**
   * The removed queue is created together with children, so a node that never had children ignores
   * remove().
   */
  protected void createChildrenArray(int capacity) {
    children  = new Array<>(capacity);
    removed   = new Array<>(2);
  }

  public final SceneNode add(SceneNode node) {
    add(node, true);
    return node;
  }

  public final void add(SceneNode node, boolean notify) {
    add(node, -1, notify);
  }

  public final void add(SceneNode node, int index) {
    add(node, index, true);
  }

  /**
   * A negative index appends; any other index inserts at that position. The child array is created
   * lazily with room for one node. Passing notify false skips onChildAdded, which is how the
   * loading and copy paths attach children without triggering component callbacks.
   */
  public final void add(SceneNode node, int index, boolean notify) {
    if (node == null) {
      return;
    }

    if (children == null) {
      createChildrenArray(1);
    }

    if (index < 0) {
      children.add(node);
    } else {
      children.addAt(node, index);
    }

    node.setParent(this);
    if (notify && hasComponent()) {
      component.onChildAdded(node);
    }
  }

  /**
   * Only queues the node; it stays in children and keeps running until cleanRemoved.
   */
  void remove(SceneNode node) {
    if (removed == null) {
      return;
    }
    removed.add(node);
  }

  void remove(SceneNode node, boolean notify) {
    remove(node);

    if (notify && component != null) {
      component.onChildRemoved(node);
    }
  }

  /**
   * Removes the node from children at once, without going through the removed queue and without
   * freeing it.
   */
  public void unsafeRemove(SceneNode node, boolean notify) {
    children.safeRemove(node);

    if (notify && component != null) {
      component.onChildRemoved(node);
    }
  }

  SceneNodeComponent createComponent(String className) {
    return (SceneNodeComponent) Classes.instanceOf(className);
  }

  SceneNode createNode() {
    return new SceneNode(scene);
  }

  void setItsComponent(SceneNodeComponent component) {
    this.component = component;
  }

  private void setParent(SceneNode node) {
    parent = node;
  }

  /**
   * The UUID's hash becomes the node's hashCode, so equals and findByHash depend on this call or
   * on set(def).
   */
  public void setUUID() {
    UUID hash = new UUID();
    this.uuid = hash.toString();
    this.uuidHash = hash.hashCode();
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setGroupId(int id) {
    groupId = id;
  }

  public void setSprite(SceneNodeSprite sprite) {
    this.sprite = sprite;
  }

  /**
   * A static body's pose is copied into the local transform once and interpolation is turned off.
   * A moving body instead snapshots its current transform through last(). prevTransform becomes
   * null for static bodies, and last() returns before reading it because shouldInterpolate is
   * false.
   */
  public void setBody(SceneNodeBody body) {
    this.body = body;

    shouldInterpolate = !body.isStatic();

    if (shouldInterpolate) {
      last();
    } else {
      local.p.to(body.getPosition());
      local.a = body.getAngle();
      prevTransform = null;
    }
  }

  public void setBodyDef(BodyDefinition def) {
    bodyDef = def;
  }

  public void setFixtureDef(FixtureDefinition def) {
    fixtureDef = def;
  }

  public final void setScale(float scaleX, float scaleY) {
    this.local.s.to(scaleX, scaleY);
  }

  public final void setScaleX(float scaleX) {
    this.local.s.x = scaleX;
  }

  public final void setScaleY(float scaleY) {
    this.local.s.y = scaleY;
  }

  public final void setRotation(float angle) {
    this.local.a = angle;
  }

  public final void setZIndex(int index) {
    zIndex = index;
  }

  public final void setKeepAfterInit(boolean value) {
    this.shouldKeepAfterInit = value;
  }

  /**
   * Does nothing if already enabled. last() runs after reactivation so the next interpolation
   * starts from the body's current pose rather than the pose from before the node was disabled.
   */
  public void enable() {
    if (!isDisabled) {
      return;
    }

    if (sprite != null) {
      sprite.reset();
    }

    isDisabled = false;
    scene.activateNode(this);
    last();
    onEnabled();
  }

  /**
   * Does nothing if already disabled; the scene is told before the component's onDisabled runs.
   */
  public void disable() {
    if (isDisabled) {
      return;
    }

    isDisabled = true;
    scene.deactivateNode(this);
    onDisabled();
  }

  public final void setDisabled(boolean value) {
    if (value) {
      disable();
    } else {
      enable();
    }
  }

  @SuppressWarnings("unused")
  private void disabledCause() {
    if (scene.activeList.contains(this)) {
      // The node hasn't been deactivated
      if (scene.culling.deactivatedQueue.contains(this)) {
        // The node is already in the removed-queue
        return;
      }

      // Something is wrong.
      // The node is still on the active list
      // but it has been disabled.
      new RuntimeException("Node disabled, but on the active list: " + this)
          .printStackTrace();
      return;
    }

    if (body != null && body.isActive() && !body.keepAlive) {
      // The body hasn't been deactivated
      if (scene.world().removedQueue.contains(body)) {
        // The body is already in the removed-queue
        return;
      }

      // The body is not in the removed-queue
      if (parent.removed.contains(this)) {
        // if the node has been removed from the screen
        // it's safe to leave the body active
        return;
      }

      // Something is wrong.
      // The body is still active
      // but the node has been disabled.
      new RuntimeException("Node disabled, body active: " + this)
          .printStackTrace();
    }
  }

  /**
   * last() runs first so prevTransform holds the pose from before this step's component logic and
   * body update, and interpolate can blend between the two. Which of the two body calls runs
   * depends on the body's shouldTransform flag.
   */
  public final void fixedStep() {
    if (shouldSetLast) {
      last();
    }

    if (hasComponent()) {
      component.fixedStep();
    }

    if (body != null) {
      if (body.shouldTransform) {
        body().applyTransform();
      } else {
        body.setTransform();
      }
      shouldSetLast = true;
    }
  }

  /**
   * Linear blend between the previous and current body poses, with delta as the fraction of the
   * step. Example: previous x 2, body x 6, delta 0.25 gives 2 + 4 * 0.25 = 3. Angles are blended
   * the same way.
   */
  final void interpolate(double delta) {
    Vector p = local.p;
    p.x = (float) (prevTransform.p.x + (body.transform.p.x - prevTransform.p.x) * delta);
    p.y = (float) (prevTransform.p.y + (body.transform.p.y - prevTransform.p.y) * delta);
    local.a = (float) (prevTransform.a + (body.transform.a - prevTransform.a) * delta);
  }

  /**
   * No-op for static or bodiless nodes, so prevTransform is touched only while interpolation is
   * active.
   */
  public final void last() {
    if (!shouldInterpolate) {
      return;
    }
    prevTransform.to(body.transform);
  }

  /**
   * Forwards the contact unchanged to the component; the caller must ensure a component exists.
   */
  final void onCollisionEnter(
      SceneNode other,
      int collSpriteA,
      int collSpriteB,
      Contact contact,
      Fixture otherFixture,
      Fixture myFixture
  ) {
    component.onCollisionEnter(
        other,
        collSpriteA,
        collSpriteB,
        contact,
        otherFixture,
        myFixture
    );
  }

  final void onCollisionExits(
      SceneNode other,
      int collSpriteA,
      int collSpriteB,
      Contact contact,
      Fixture otherFixture,
      Fixture myFixture
  ) {
    component.onCollisionExits(
        other,
        collSpriteA,
        collSpriteB,
        contact,
        otherFixture,
        myFixture
    );
  }

  /**
   * Guarded by isInitialized so repeated calls from the scene or from a parent are ignored. If the
   * component's onInit queues this node for removal in its parent, the method returns before
   * children initialize, onReady runs and isInitialized is set. Component exceptions are logged
   * and swallowed so one failing component does not stop its siblings.
   */
  @Override
  public void onInit() {
    if (isInitialized) {
      return;
    }

    if (hasBody()) {
      body.setTransform();
      last();
    }

    if (hasComponent()) {
      try {
        component.getClassName();
        component.onInit();

        if (hasParent() && parent.removed.contains(this)) {
          return;
        }
      } catch (Exception e) {
        Logger.trace(e);
      }
    }

    if (hasChildren()) {
      SceneNode child;
      // The child count is read once, so children added during this loop are not initialized here.
      for (int i = 0, len = children.size; i < len; i++) {
        child = children.get(i);
        child.onInit();
      }
    }

    // Ready runs only after every child has initialized, so a component can rely on its children's
    // onInit having run.
    if (hasComponent()) {
      try {
        onReady();
      } catch (Exception e) {
        Logger.trace(e);
      }
    }

    // if the instance is not active in the engine
    // is safe to delete the body immediately
    if (isDisabled && body != null && !body.keepAlive) {
      scene.world().destroyNodeBody(this);
    }

    isInitialized = true;
  }

  /**
   * Same body sync and guard as onInit but with no component calls; the body of a disabled,
   * componentless node is destroyed here because no later component step will do it.
   */
  void set() {
    if (isInitialized) {
      return;
    }

    if (hasBody()) {
      body.setTransform();
      last();
    }

    if (component == null) {
      if (isDisabled && body != null && !body.keepAlive) {
        scene.world().destroyNodeBody(this);
      }
    }

    isInitialized = true;
  }

  void componentInit() {
    try {
      component.onInit();
    } catch (Exception e) {
      Logger.trace(e);
    }
  }

  /**
   * _ready is set only when onReady returns normally; an exception leaves it unchanged but still
   * lets the body cleanup below run.
   */
  void componentReady() {
    try {
      component.onReady();

      if (component != null) {
        component._ready = true;
      }
    } catch (Exception e) {
      Logger.trace(e);
    }

    // if the instance is not active in the engine
    // is safe to delete the body immediately
    if (isDisabled && body != null && !body.keepAlive) {
      scene.world().destroyNodeBody(this);
    }
  }

  /**
   * Depth-first, parent before children; only components that implement the listener are notified.
   */
  private void onSceneReady() {
    if (component instanceof OnSceneReadyListener) {
      ((OnSceneReadyListener) component).onSceneReady();
    }
    if (children != null) {
      for (int i = 0, len = children.size; i < len; i++) {
        children.get(i).onSceneReady();
      }
    }
  }

  @Override
  public void onReady() {
    this.component.onReady();

    if (component != null) {
      component._ready = true;
    }
  }

  @Override
  public void onEnabled() {
    if (component != null) {
      component.onEnabled();
    }
  }

  @Override
  public void onDisabled() {
    if (component != null) {
      component.onDisabled();
    }
  }

  @Override
  public void onDestroyed() {}

  /**
   * The root's cache is dropped because it may still point at the component being destroyed. The
   * reference is cleared even if onDestroyed or free throws.
   */
  public void destroyComponent() {
    try {
      component.onDestroyed();
      component.free();
    } catch (Exception e) {
      Logger.trace(e);
    }
    component = null;
    SceneNode root = scene != null ? scene.root() : null;
    if (root != null) {
      root.cachedComponents = null;
    }
  }

  /**
   * Unlike disableBody, this also drops the body reference and stops interpolation, so hasBody
   * becomes false.
   */
  public void destroyBody() {
    if (body != null && body.alive) {
      scene.world.destroyNodeBody(this);
    }
    body = null;
    shouldInterpolate = false;
  }

  /**
   * Destroys the physics body in the world but keeps the reference, so body() and hasBody() still
   * report it.
   */
  public void disableBody() {
    if (body != null && body.alive) {
      scene.world.destroyNodeBody(this);
    }
  }

  public void removeFromScene() {
    scene.removeNode(this);
  }

  final Scene scene() {
    return scene;
  }

  public final SceneNode parent() {
    return parent;
  }

  public final Array<SceneNode> children() {
    return children;
  }

  /**
   * Returns null only when the node has never had children; an index out of range is left to
   * Array.get.
   */
  public final SceneNode get(int index) {
    return children == null ? null : children.get(index);
  }

  public final String uuid() {
    return uuid;
  }

  public final String name() {
    return name;
  }

  public final int groupId() {
    return groupId;
  }

  @Override
  public final int hashCode() {
    return uuidHash;
  }

  public final SceneNodeSprite sprite() {
    return sprite;
  }

  public final SceneNodeBody body() {
    return body;
  }

  public final FixtureDefinition fixtureDef() {
    return fixtureDef;
  }

  public final BodyDefinition bodyDef() {
    return bodyDef;
  }

  @SuppressWarnings("unchecked")
  public <T extends SceneNodeComponent> T component() {
    return (T) component;
  }

  public final Transform localTransform() {
    return local;
  }

  public final Transform globalTransform() {
    return global;
  }

  public final Vector position() {
    return local.p;
  }

  public final Vector scale() {
    return local.s;
  }

  public final float rotation() {
    return local.a;
  }

  /**
   * Sprite size scaled by the global scale; width 10 at global scale 1.5 gives 15. Nodes without a
   * sprite report 0.
   */
  public final float spriteWidth() {
    return sprite == null ? 0.0f : sprite.size.width * global.s.x;
  }

  public final float spriteHeight() {
    return sprite == null ? 0.0f : sprite.size.height * global.s.y;
  }

  @Override
  public final int sortingValue() {
    return zIndex;
  }

  public final boolean isRoot() {
    return parent == null;
  }

  public final boolean hasSprite() {
    return sprite != null;
  }

  public final boolean hasBody() {
    return body != null;
  }

  public final boolean hasParent() {
    return parent != null;
  }

  public final boolean hasChildren() {
    return children != null && children.size > 0;
  }

  public final boolean hasComponent() {
    return component != null;
  }

  public final boolean isEnabled() {
    return !isDisabled;
  }

  public final boolean isDisabled() {
    return isDisabled;
  }

  @Deprecated
  public final boolean keepAfterInit() {
    return shouldKeepAfterInit;
  }

  public final boolean interpolate() {
    return shouldInterpolate;
  }

  /**
   * Expresses the world pose relative to this node's global pose, using polar form: the distance
   * between the positions and the angle between them minus this node's global angle. The result
   * goes into the passed transform; the node's own local transform is not touched.
   */
  public final void toLocalTransform(Transform world, Transform local) {
    float distance = world.p.distance(global.p);
    float angle = world.p.angle(global.p) - global.a;
    local.p.to(distance * Math.cos(angle), distance * Math.sin(angle));
    local.a = world.a - global.a;
  }

  public final void toLocalPosition(Transform world, Vector local) {
    float distance = world.p.distance(global.p);
    float angle = world.p.angle(global.p) - global.a;
    local.to(distance * Math.cos(angle), distance * Math.sin(angle));
  }

  public final void calculateGlobalTransform() {
    scene.setGlobalTransform(this);
  }

  /**
   * The early return checks the name argument, so an empty name ends the search at once. A node
   * whose own name is null does not match, and its subtree is still searched.
   */
  public final SceneNode findByName(String name) {
    if (Strings.isEmpty(name)) {
      return null;
    }

    // Test itself
    if (name.equals(this.name)) {
      return this;
    }

    // Test children
    if (!hasChildren()) {
      return null;
    }

    for (int i = 0, len = children.size; i < len; i++) {
      SceneNode node = children.get(i).findByName(name);
      if (node != null) {
        return node;
      }
    }

    return null;
  }

  public final SceneNode findByUUID(String uuid) {
    if (Strings.isEmpty(uuid)) {
      return null;
    }

    // Test itself
    if (uuid.equals(this.uuid)) {
      return this;
    }

    // Test children
    if (!hasChildren()) {
      return null;
    }

    for (int i = 0, len = children.size; i < len; i++) {
      SceneNode node = children.get(i).findByUUID(uuid);
      if (node != null) {
        return node;
      }
    }

    return null;
  }

  /**
   * Parses the string as a decimal int; null, empty or non-numeric input returns null instead of
   * throwing.
   */
  public final SceneNode findByHashString(String hashString) {
    if (hashString == null || hashString.length() == 0) {
      return null;
    }

    int hash;
    try {
      hash = Integer.parseInt(hashString);
    } catch (NumberFormatException e) {
      return null;
    }

    return findByHash(hash);
  }

  /**
   * Unlike the name and UUID searches, there is no guard on the argument, so a hash of 0 matches
   * the first node that has no UUID yet.
   */
  public final SceneNode findByHash(int hash) {
    if (uuidHash == hash) {
      return this;
    }

    if (!hasChildren()) {
      return null;
    }

    for (int i = 0, len = children.size; i < len; i++) {
      SceneNode node = children.get(i).findByHash(hash);
      if (node != null) {
        return node;
      }
    }

    return null;
  }

  /**
   * The root is never returned because of the parent check. The node itself is tested before its
   * children, so the first hit in depth-first order wins, even when a child drawn on top also
   * contains the point.
   */
  public final SceneNode findAtPoint(Point p) {
    if (parent != null && sprite != null && sprite.inside(p, global)) {
        return this;
    }

    if (hasChildren()) {
      for (int i = 0, len = children.size; i < len; i++) {
        SceneNode node = children.get(i).findAtPoint(p);
        if (node != null) {
          return node;
        }
      }
    }

    return null;
  }

  /**
   * The cache lives on the scene root and holds a single entry: only the first hit stored while no
   * map exists is cached. Later lookups for other classes are not cached, and the cache is dropped
   * whenever a component is destroyed.
   */
  @SuppressWarnings("unchecked")
  public final <T extends SceneNodeComponent> T findComponentByClass(
    Class<T> classType, boolean recursive
  ) {
    SceneNode root = scene.root();
    if (root.cachedComponents != null) {
      SceneNodeComponent c = root.cachedComponents.get(classType);
      if (c != null) {
        return (T) c;
      }
    }

    // Test itself
    if (hasComponent() && classType.isInstance(component)) {
      // The cache is only filled when it doesn't exist yet
      if (root.cachedComponents == null) {
        root.cachedComponents = new Map<>(1);
        root.cachedComponents.put(classType, component);
      }
      return (T) component;
    }

    // Test children
    if (!recursive || !hasChildren()) {
      return null;
    }

    // Children search with recursive true regardless of how deep the call is, so once recursion
    // starts the whole subtree is searched.
    for (int i = 0, len = children.size; i < len; i++) {
      SceneNodeComponent c = children.get(i).findComponentByClass(classType, true);
      if (c != null) {
        return (T) c;
      }
    }

    return null;
  }

  /**
   * Collects every matching component in the subtree, this node included, in depth-first order; it
   * neither reads nor fills the root cache.
   */
  public <T extends SceneNodeComponent> Array<T> findComponentsByClass(
      Class<T> classType
  ) {
    Array<T> result = new Array<>(1);
    findComponentsByClass(result, this, classType);
    return result;
  }

  @SuppressWarnings("unchecked")
  private <T extends SceneNodeComponent> void findComponentsByClass(
    Array<T> result, SceneNode node, Class<T> classType
  ) {
    // Test itself
    if (node.component != null && classType.isInstance(node.component)) {
      result.add((T) node.component);
    }

    // Test children
    if (node.children == null) {
      return;
    }

    for (int i = 0, len = node.children.size; i < len; i++) {
      findComponentsByClass(result, node.children.get(i), classType);
    }
  }

  /**
   * Pre-order list with this node first; capacity is a starting size only, and the array grows for
   * deeper trees.
   */
  public Array<SceneNode> getFlattened() {
    Array<SceneNode> flattened = new Array<>(
      children != null && children.size > 0 ? children.size : 1
    );
    getFlattened(this, flattened);
    return flattened;
  }

  private void getFlattened(SceneNode node, Array<SceneNode> result) {
    result.add(node);
    if (node.children != null) for (SceneNode j : node.children) {
      getFlattened(j, result);
    }
  }

  /**
   * The copy gets a fresh UUID, so it has a different hash from the original and the two do not
   * compare equal. Only the top-level call should pass isRoot true: it creates bodies, runs onInit
   * and onSceneReady, and cleans removals once for the whole copied subtree, while the recursive
   * child calls pass false.
   */
  public SceneNode createCopy(SceneNode parent, boolean isRoot) {
    SceneNode copy = createNode();

    if (parent != null) {
      // Attached without notification so the parent's component sees no onChildAdded for copies.
      parent.add(copy, false);
    }

    // Copy this node
    copy.setName(name);
    copy.setUUID();
    copy.setGroupId(groupId);
    copy.localTransform().set(local);
    copy.globalTransform().set(global);
    copy.setZIndex(zIndex);
    copy.setKeepAfterInit(shouldKeepAfterInit);
    copy.isDisabled = isDisabled;

    // Copy sprite
    if (hasSprite()) {
      copy.setSprite(sprite.getCopy());

      if (sprite.isResetable()) {
        scene.addOnSceneResetListener(copy.sprite);
      }
    }

    // Copy body definition
    if (bodyDef != null) {
      final BodyDefinition copyBodyDef = bodyDef.clone();
      // This reads the live body when there is one; otherwise the cloned value is kept.
      if (body != null) {
        copyBodyDef.active = body.isActive();
      }
      copy.setBodyDef(copyBodyDef);
    }

    // Copy fixture definition
    if (fixtureDef != null) {
      copy.setFixtureDef(fixtureDef.clone());
    }

    // Create and set new component instance
    if (hasComponent()) {
      // A new component of the same class is created by name, and its public fields are filled
      // from the original's through setField. A field that fails to copy is logged and the rest
      // still copy.
      SceneNodeComponent c = createComponent(component.getClassName());
      c.xySetClassName(component.getClassName());
      c.xySetSceneNode(copy);
      Classes.publicFieldsOf(component).forEach((key, values) -> {
        try {
          c.setField(component.getClass(), c, key, values[1]);
        } catch (Exception e) {
          Logger.trace(e);
        }
        return true;
      });
      copy.component = c;
      scene.componentCreated(c, true);
    }

    // Create children's copy
    if (hasChildren()) {
      for (int i = 0, len = children.size; i < len; i++) {
        children.get(i).createCopy(copy, false);
      }
    }

    if (isRoot) {
      // Bodies are created only when the scene has a physics world; the copy's bodyDef cloned
      // above is what the body is built from.
      if (scene.world != null) {
        scene.createNodeBody(copy, -1.0f);
      }

      copy.onInit();

      try {
        copy.onSceneReady();
      } catch (Throwable e) {
        Logger.error(e);
      }

      if (copy.shouldCleanRemoved()) {
        copy.cleanRemoved();
      }
    }

    return copy;
  }

  /**
   * Listeners are removed before destroyComponent so the scene does not call into a freed
   * component. An enabled node is deactivated so it leaves the active list. Children are freed
   * recursively before the child array is emptied.
   */
  @Override
  public void free() {
    // Deactivate sprite
    if (sprite != null && sprite.isResetable()) {
      scene.removeOnSceneResetListener(sprite);
    }

    // Deactivate component
    if (component != null) {
      if (component instanceof OnSceneResetListener) {
        scene.removeOnSceneResetListener((OnSceneResetListener) component);
      }
      if (component instanceof OnScreenSizeChangeListener) {
        scene.removeOnScreenSizeChangeListener((OnScreenSizeChangeListener) component);
      }
      destroyComponent();
    }

    // Deactivate body
    if (body != null && body.alive) {
      scene.world.destroyNodeBody(this);
    }

    // Should deactivate the actor if it has been already activated
    if (!isDisabled) {
      scene.deactivateNode(this);
    }

    // Free this actor
    body = null;
    shouldInterpolate = false;
    cachedComponents = null;

    // Free the children
    if (children != null && children.size > 0) {
      for (int i = 0, len = children.size; i < len; i++) {
        children.get(i).free();
      }
      children.empty();
    }

    // Empty the remove queue
    if (removed != null) {
      removed.empty();
    }
  }

  /**
   * Only the top-level call drops scene and transform references; children are called with false
   * and keep theirs. A SceneMainClass component is left in place, while the other references are
   * cleared unconditionally.
   */
  void unsafeFree(boolean removeReferences) {
    // Free the children
    if (children != null && children.size > 0) {
      for (int i = 0, len = children.size; i < len; i++) {
        children.get(i).unsafeFree(false);
      }
    }
    children = null;
    removed  = null;

    if (component != null && !(component instanceof SceneMainClass)) {
      destroyComponent();
      component = null;
    }

    if (removeReferences) {
      scene = null;
      local = null;
      global = null;
    }

    prevTransform     = null;
    sprite            = null;
    cachedComponents  = null;
    body              = null;
    definition        = null;
    bodyDef           = null;
    fixtureDef        = null;
  }

  /**
   * Copies the definition's identity and local transform, and with a ratio other than 1 multiplies
   * position and scale but not the angle. Example: ratio 2 turns position (3, 4) and scale (1, 1)
   * into (6, 8) and (2, 2). The parent must already be set, which add() does before this call, so
   * the global transform and activation below can use it.
   */
  public void set(SceneAssets assets, NodeDefinition def, float ratio) {
    definition = def;

    this.name       = def.name;
    this.uuid       = def.uuid;
    this.uuidHash   = def.uuidHash;
    this.groupId    = def.groupId;
    this.local.to(def.local);

    if (ratio != 1.0f) {
      local.p.mul(ratio);
      local.s.mul(ratio);
    }

    if (parent != null) {
      scene.setGlobalTransform(this);
    }

    this.zIndex           = def.zIndex;
    this.isDisabled       = def.isDisabled;
    this.shouldKeepAfterInit = def.shouldKeepAfterInit;

    // Put this instance into the active list after to calculate
    // the global transformations
    if (!isDisabled && parent != null && !parent.isDisabled) {
      scene.activateNode(this);
    }

    if (def.spriteDefinition != null) {
      this.sprite = new SceneNodeSprite();
      this.sprite.set(def.spriteDefinition);

      // Sprite image data is attached only when the name reference resolves to a file; otherwise
      // the sprite keeps only its definition values.
      String fileName = assets.spritesNames.get(def.spriteDefinition.spriteNameReference);
      if (fileName != null) {
        try {
          this.sprite.set(assets.sprites.get(fileName), true);
        } catch (Exception e) {
          Logger.trace(e);
        }

        if (this.sprite.isResetable()) {
          this.scene.addOnSceneResetListener(this.sprite);
        }
      }
    }

    if (def.bodyDefinition != null) {
      this.bodyDef = def.bodyDefinition.clone();
    }

    if (def.fixtureDefinition != null) {
      this.fixtureDef = def.fixtureDefinition.clone();
    }

    if (def.componentDefinition != null) {
      final ComponentDefinition cDef = def.componentDefinition;
      final String className = assets.classesNames.get(cDef.classNameReference);
      // An unknown class name leaves the node without a component, but the error is logged and
      // loading continues.
      final SceneNodeComponent component = createComponent(className);

      if (component != null) {
        component.xySetClassName(className);
        component.xySetSceneNode(this);
        component.set(cDef);
        scene.componentCreated(component, false);
      } else {
        Logger.error("Component " + className + " not found in the classpath.");
      }

      this.component = component;
    }

    // The node is registered with the scene before its children, so parents are always added ahead
    // of their descendants.
    this.scene.addNode(this);

    if (def.children != null) {
      final int count = def.children.size;

      // Sized exactly to the number of child definitions.
      this.createChildrenArray(count);

      for (int i = 0; i < count; i++) {
        final SceneNode nodeChild = this.createNode(); {
          // Each child is attached before set() so it has its parent and scene when it computes
          // its global transform.
          this.add(nodeChild, false);
          nodeChild.set(assets, def.children.get(i), ratio);
        }
      }
    }
  }

  /**
   * Each queued node is detached from children if still there and then freed. Its slot is nulled
   * before the queue is cleared, so the queue keeps no references to freed nodes.
   */
  public void cleanRemoved() {
    for (int i = 0, len = removed.size; i < len; i++) {
      SceneNode node = removed.get(i);

      int index = children.indexOf(node);
      if (index >= 0) {
        children.remove(index);
      }

      node.free();

      removed.list[i] = null;
    }

    removed.clear();
  }

  /**
   * Drops references without freeing anything; queued and current children are simply forgotten.
   */
  public void emptyChildren() {
    if (children != null && !children.isEmpty()) {
      removed.empty();
      children.empty();
    }
  }

  public final boolean shouldCleanRemoved() {
    return removed != null && removed.size > 0;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final <T> T getData() {
    return (T) data;
  }

  @Override
  public void setData(Object data) {
    this.data = data;
  }

  /**
   * Identity is the UUID hash, so two distinct nodes with the same hash are equal.
   */
  @Override
  public final boolean equals(Object object) {
    if (object == null) {
      return false;
    }

    return object instanceof SceneNode ? object.hashCode() == hashCode() : false;
  }

  public void printHierarchy() {
    printHierarchy(0);
  }

  /**
   * Each level of depth adds one tab before the node's path string.
   */
  private void printHierarchy(int depth) {
    StringBuilder sb = new StringBuilder(256);
    for (int i = 0; i < depth; i++) {
      sb.append('\t');
    }
    Logger.log(sb.append(toString()).toString());

    if (children != null && children.size > 0) {
      for (int i = 0; i < children.size; i++) {
        children.get(i).printHierarchy(depth + 1);
      }
    }
  }

  /**
   * Builds a slash-separated path from ancestor names. The topmost ancestor is popped, so the
   * scene root's name never appears. Example: root R, then A, then B, then this node N: the list
   * is [B, A, R], popping leaves [B, A], and reading backwards gives "A/B/N".
   */
  @Override
  public String toString() {
    SceneNode p = parent();

    Array<String> hierarchy = new Array<>(4);
    while (p != null) {
      hierarchy.add(p.name);
      p = p.parent;
    }
    if (hierarchy.size > 0) {
      hierarchy.pop();
    }

    StringBuilder sn = new StringBuilder();
    for (int i = hierarchy.size - 1; i >= 0; i--) {
      sn.append(hierarchy.get(i));
      sn.append('/');
    }

    return sn.append(name).toString();
  }

}

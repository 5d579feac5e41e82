/*
 * Base for scene components that adds three things to ComponentAdapter. The first is a
 * name-to-callback registry that other components can look up and run with a string argument. The
 * second is an init gate: onInit runs requirements() and either removes the node or runs safeInit,
 * so subclasses override those two instead of onInit. The third is a set of search helpers that
 * look up a node by hash string, int hash or name, starting from this node or a given one. Each
 * helper hands a hit to onFound and, when given, an error message to onError.
 */
package co.teldanex.syremex;

import io.syremex.app.Device;
import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.lang.interfaces.Callback;
import io.syremex.lang.interfaces.Return;
import io.syremex.util.Strings;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeComponent;

public abstract class ComponentAdapterExtended extends ComponentAdapter {

	/**
	 * Created on the first registerCallable and null until then, so every reader checks for null
	 * first.
	 */
	private Map<String, Callback<String>> callables;

	public void registerCallable(String name, Callback<String> callable) {
		if (callables == null) {
			callables = new Map<>(2);
		}

		callables.put(name, callable);
	}

	public Callback<String> getCallable(String name) {
		if (callables == null) {
			return null;
		}

		return callables.get(name);
	}

	public boolean hasCallable(String name) {
		// False before any registration, without creating the map.
		return callables != null && callables.has(name);
	}

	/**
	 * Does nothing when the name is unknown; the callback runs synchronously with the given
	 * arguments.
	 */
	public void runCallable(String name, String arguments) {
		if (callables == null) {
			return;
		}

		Callback<String> callback = callables.get(name);
		if (callback != null) {
			callback.run(arguments);
		}
	}

	/**
	 * True for what the Strings helper accepts together with the text null, and otherwise only for
	 * the exact upper-case NULL.
	 */
	public boolean fieldIsEmptyOrNull(String field) {
		if (Strings.isEmptyOrEqualsTo(field, "null")) {
			return true;
		}

		return field.equals("NULL");
	}

	protected final SceneNode root() {
		return scene().root();
	}

	protected final Array<SceneNode> children() {
		return node().children();
	}

	protected final Device device() {
		return game().device();
	}

	// Removes the node when the requirements fail, otherwise runs the init
	private void set(Return<Boolean> callback, Runnable runnable) {
		if (!callback.get()) {
			// The node is queued for removal before its component is destroyed, which drops node();
			// safeInit never runs for a node that fails its requirements.
			node().removeFromScene();
			node().destroyComponent();
		} else {
			runnable.run();
		}
	}

	@Override
	public void onInit() {
		set(this::requirements, this::safeInit);
	}

	/**
	 * Default lets every node through; a subclass returns false to have its node removed at init.
	 */
	public boolean requirements() {
		return true;
	}

	/**
	 * Default does nothing; subclasses put their setup here, and it runs only after requirements
	 * passed.
	 */
	public void safeInit() {

	}

	public boolean receiveStep() {
		return true;
	}

	public boolean receiveFixedStep() {
		return true;
	}

	// Search utils

	protected final void findByHashString(String hash, Callback<SceneNode> onFound) {
		findByHashString(node(), hash, onFound, null);
	}

	protected final void findByHashString(String hash, Callback<SceneNode> onFound, Callback<String> onError) {
		findByHashString(node(), hash, onFound, onError);
	}

	protected final void findByHashString(SceneNode from, String hash, Callback<SceneNode> onFound) {
		findByHashString(from, hash, onFound, null);
	}

	/**
	 * The shorter overloads funnel here with this node as start and a null onError. A hit runs
	 * onFound synchronously; a miss runs onError with a message, or is silent when onError is
	 * null.
	 */
	public final void findByHashString(SceneNode from, String hash, Callback<SceneNode> onFound,
	                                   Callback<String> onError) {
		SceneNode node = from.findByHashString(hash);
		if (node != null) {
			onFound.run(node);
		} else {
			if (onError != null) {
				onError.run("No node 'hash:" + hash + "' found in the scene.");
			}
		}
	}

	protected final void findByHash(int hash, Callback<SceneNode> onFound) {
		findByHash(node(), hash, onFound, null);
	}

	protected final void findByHash(int hash, Callback<SceneNode> onFound, Callback<String> onError) {
		findByHash(node(), hash, onFound, onError);
	}

	protected final void findByHash(SceneNode from, int hash, Callback<SceneNode> onFound) {
		findByHash(from, hash, onFound, null);
	}

	/**
	 * Same flow as the hash-string search, with an int hash.
	 */
	public final void findByHash(SceneNode from, int hash, Callback<SceneNode> onFound, Callback<String> onError) {
		SceneNode node = from.findByHash(hash);
		if (node != null) {
			onFound.run(node);
		} else {
			if (onError != null) {
				onError.run("No node 'hash:" + hash + "' found in the scene.");
			}
		}
	}

	protected final void findByName(String search, Callback<SceneNode> onFound) {
		findByName(node(), search, onFound, null);
	}

	protected final void findByName(SceneNode from, String search, Callback<SceneNode> onFound) {
		findByName(from, search, onFound, null);
	}

	/**
	 * Searches by node name from the given node; a miss is reported as with the hash searches.
	 */
	protected final void findByName(SceneNode from, String search, Callback<SceneNode> onFound,
	                                Callback<String> onError) {
		SceneNode node = from.findByName(search);
		if (node != null) {
			onFound.run(node);
		} else {
			if (onError != null) {
				onError.run("No node '" + search + "' found in the scene.");
			}
		}
	}

	/**
	 * Chains findByName and getComponent, so the same onError hears about both a missing node and
	 * a component of the wrong type.
	 */
	protected final <T extends SceneNodeComponent> void findComponentByName(SceneNode from, String search,
	                                                                        Class<T> classOfT, Callback<T> onFound,
	                                                                        Callback<String> onError) {
		findByName(from, search, node -> {
			getComponent(node, classOfT, onFound, onError);
		}, onError);
	}

	/**
	 * Without an onError, both failures are silent and onFound simply never runs.
	 */
	protected final <T extends SceneNodeComponent> void findComponentByName(SceneNode from, String search,
	                                                                        Class<T> classOfT, Callback<T> onFound) {
		findByName(from, search, node -> {
			getComponent(node, classOfT, onFound, null);
		}, null);
	}

	protected final <T extends SceneNodeComponent> void getComponent(SceneNode from, Class<T> classOfT,
	                                                                 Callback<T> onFound) {
		getComponent(from, classOfT, onFound, null);
	}

	/**
	 * Checks the node's single component() with isInstance, so subclasses match too; a null
	 * component fails the check and goes to onError. The cast follows that check.
	 */
	protected final <T extends SceneNodeComponent> void getComponent(SceneNode from, Class<T> classOfT,
	                                                                 Callback<T> onFound, Callback<String> onError) {
		SceneNodeComponent component = from.component();
		if (classOfT.isInstance(component)) {
			onFound.run((T) component);
		} else {
			if (onError != null) {
				onError.run("Node " + from.name() + " has no component instance of '" + classOfT.getName() + "'.");
			}
		}
	}
}

package io.syremex.xy.scene;

import io.syremex.collections.Array;
import io.syremex.log.Logger;
import io.syremex.xy.scene.component.OnSceneReadyListener;

/**
 * Initialises the nodes a scene built, in the phases SceneNode.onInit() documents, all at once or
 * within a time budget per update():
 * <ol>
 * <li>set() on every node, parents first;</li>
 * <li>componentInit() where a component remains, parents first;</li>
 * <li>componentReady() where a component remains, children first;</li>
 * <li>onSceneReady() on every OnSceneReadyListener component, parents first.</li>
 * </ol>
 * A node is skipped when it or an ancestor is queued in its parent's removed list. Nodes are
 * accepted only until reset() starts the run: nodes added later (Scene.importScene, copies)
 * initialise themselves. The list is cleared when the run ends.
 */
class SceneInitializer {

	private static final int SET = 0, INIT = 1, READY = 2, SCENE_READY = 3;

	/** The nodes in the order added, which is pre-order. */
	private final Array<SceneNode> nodes = new Array<>(64);
	private boolean accepting = true, working;
	private int phase, index;
	/** Budget per update() in nanoseconds. */
	private long timeout;

	SceneInitializer() {}

	void add(SceneNode node) {
		if (accepting) nodes.add(node);
	}

	/** Starts the run over the nodes added so far. */
	void reset() {
		accepting = false;
		phase = SET;
		index = 0;
		working = true;
		// An empty list ends the run at once, so next() never reads index 0 of an empty list.
		if (nodes.size == 0) finish();
	}

	void setUpdateTimeout(int ms) {
		// Multiplied as long so large values cannot overflow int: 16 ms gives 16,000,000 ns.
		timeout = ms * 1_000_000L;
	}

	/** True from reset() until every phase is done. */
	boolean isWorking() {
		return working;
	}

	/** Works until the time budget is spent, at least one node. */
	void update() {
		long start = System.nanoTime();
		// A do-while so each call handles at least one node, even with a zero timeout.
		do {
			next();
		} while (working && System.nanoTime() - start < timeout);
	}

	void initAtOnce() {
		while (working) next();
	}

	void free() {
		nodes.empty();
		accepting = working = false;
	}

	/** Runs the current phase on one node. */
	private void next() {
		// The ready phase walks backwards: reversed pre-order reaches every child before its
		// parent. With 3 nodes, index 0 reads node 2.
		SceneNode node = nodes.get(phase == READY ? nodes.size - 1 - index : index);

		if (!isRemoved(node)) {
			switch (phase) {
				case SET:
					node.set();
					break;
				case INIT:
					if (node.component != null) node.componentInit();
					break;
				case READY:
					if (node.component != null) {
						node.componentReady();
					} else if (node.isDisabled && node.body != null && !node.body.keepAlive && node.body.alive) {
						// The component destroyed itself in onInit; drop the body as componentReady would.
						node.scene().world().destroyNodeBody(node);
					}
					break;
				case SCENE_READY:
					if (node.component instanceof OnSceneReadyListener) {
						try {
							((OnSceneReadyListener) node.component).onSceneReady();
						} catch (Exception e) {
							// One failing listener is logged, so the remaining nodes still get
							// onSceneReady.
							Logger.trace(e);
						}
					}
					break;
			}
		}

		if (++index >= nodes.size) {
			index = 0;
			// Each phase covers the whole list before the next starts; after SCENE_READY the run
			// ends and the list is emptied.
			if (++phase > SCENE_READY) finish();
		}
	}

	private void finish() {
		working = false;
		nodes.empty();
	}

	/** Whether the node or an ancestor waits in its parent's removed list. */
	private static boolean isRemoved(SceneNode node) {
		// Checks every level, so a node whose grandparent is queued for removal is skipped too.
		for (SceneNode n = node; n.parent != null; n = n.parent) {
			if (n.parent.removed != null && n.parent.removed.contains(n)) return true;
		}
		return false;
	}
}

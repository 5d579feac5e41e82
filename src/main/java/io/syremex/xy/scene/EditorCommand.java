/*
 * Base for an editor action: it holds a root node and a selected node, set by callers, which run()
 * in subclasses can read through the getters.
 */
package io.syremex.xy.scene;

public abstract class EditorCommand {

	private EditorSceneNode root;
	private EditorSceneNode selected;

	public final void setRootNode(EditorSceneNode argRoot) {
		root = argRoot;
	}

	public final EditorSceneNode getRoot() {
		return root;
	}

	public final void setSelectedNode(EditorSceneNode argNode) {
		selected = argNode;
	}

	public final EditorSceneNode getSelectedNode() {
		return selected;
	}

	public abstract void run();
}

package io.syremex.xy.scene.file;

import io.syremex.files.DataFile;

import java.io.IOException;

/**
 * The node tree of a scene: int nodesCount, then the root NodeDefinition.
 */
public class SceneTreeDefinition implements DataFile.Entity {

    /** Every node of the tree, the root included. */
    public int nodesCount = 1;
    public NodeDefinition root = new NodeDefinition();

    /**
     * Writes the count of the tree as it is, whatever {@link #nodesCount} holds.
     */
    @Override
    public void write(DataFile f) throws IOException {
        // Computed from the tree, so a stale nodesCount never reaches the file.
        f.writeInt(count(root));
        f.write(root);
    }

    @Override
    public void read(DataFile f) throws IOException {
        // Taken as stored; it is not checked against the tree that follows.
        nodesCount = f.readInt();
        root = f.read(new NodeDefinition());
    }

    /**
     * Counts the node and all below it: a root with two children, one of them with a child, gives
     * 4.
     */
    private static int count(NodeDefinition node) {
        int n = 1;
        if (node.children != null) {
            for (int i = 0; i < node.children.size; i++) n += count(node.children.get(i));
        }
        return n;
    }
}

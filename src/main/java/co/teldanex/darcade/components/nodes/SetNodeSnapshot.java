package co.teldanex.darcade.components.nodes;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.components.ActionableComponent;

/**
 * Applies the snapshot held by another node's TakeNodeSnapshot component to a target node.
 */
public class SetNodeSnapshot extends ComponentAdapterExtended implements ActionableComponent {

    // -----------------------------------------------------------------------------------
    // - Attributes

    public String nodeId;

    private SceneNode node;

    public String snapshotNode;
    private TakeNodeSnapshot snapshot;

    // -----------------------------------------------------------------------------------
    // - Public methods

    @Override
    public boolean requirements() {
        // Check node
        node = scene().root().findByHashString(nodeId);

        if (node == null) {
            // Returning false stops init here when the target node cannot be found.
            return false;
        }

        // Check snapshot node
        SceneNode snapshotSource = scene().root().findByHashString(snapshotNode);

        // The snapshot source must exist and its component must be a TakeNodeSnapshot.
        if (snapshotSource == null || !(snapshotSource.component() instanceof TakeNodeSnapshot)) {
            return false;
        }

        // Cast
        snapshot = (TakeNodeSnapshot) snapshotSource.component();
        return true;
    }

    /**
     * Lookups happen in requirements(), so nothing remains to initialise here.
     */
    @Override
    public void safeInit() {
        // Not required
    }

    // -----------------------------------------------------------------------------------
    // - Actionable component methods

    @Override
    public boolean performAction(Object parameter) {
        // The snapshot is null until the source has taken one; with takeOnInit off and no action
        // yet there is nothing to apply.
        if (snapshot.getSnapshot() == null) {
            return false;
        }
        snapshot.getSnapshot().apply(node); return true;
    }

    @Override
    public void stopAction() {
    }
}

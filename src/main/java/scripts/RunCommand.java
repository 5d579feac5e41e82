package scripts;

import io.syremex.api.Files;
import io.syremex.files.DataFile;
import io.syremex.files.FileUtils;
import io.syremex.math.geometry.Transform;
import io.syremex.xy.scene.EditorCommand;
import io.syremex.xy.scene.EditorScene;
import io.syremex.xy.scene.EditorSceneNode;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.file.SceneFile;

/**
 * Example (README): plays the scene editor's part for a command. Reads a scene file into an
 * EditorScene (no textures, no render), sets up its nodes' components as the editor does, selects
 * the named node, runs the command on it and prints the node's subtree as it now stands. Writes
 * nothing back.
 * <p>
 * Arguments: a scene under src/main/assets/scenes/, a node's name and the command's class, e.g.
 * {@code main row scripts.ChangeZ}.
 */
public class RunCommand {

    public static void main(String[] args) throws Exception {
        // Needs three arguments in this order: scene, node name, command class. Fewer throws
        // ArrayIndexOutOfBoundsException.
        System.out.print(run(FileUtils.DEFAULT_IMPL, "src/main/assets/scenes/", args[0], args[1], args[2]));
    }

    /**
     * Returns the selected node's subtree, a line a node: name, local position and angle, both
     * to two decimals, z-index and keep flag.
     */
    public static String run(Files files, String dir, String sceneName, String nodeName, String commandClass) throws Exception {
        SceneFile file = new SceneFile(sceneName, null);
        // The file is closed as soon as the scene is read, before the editor scene is built from
        // it.
        try (DataFile data = file.readFrom(files, dir)) {
            data.read(file);
        }
        EditorScene scene = new EditorScene(false, false);
        scene.set(file, false);
        scene.root().setComponent();

        // The class must be an EditorCommand with an accessible no-argument constructor, otherwise
        // this throws.
        EditorCommand command = (EditorCommand) Class.forName(commandClass).getDeclaredConstructor().newInstance();
        command.setRootNode(scene.root());
        // The named node must be an EditorSceneNode; any other node fails the cast.
        command.setSelectedNode((EditorSceneNode) scene.root().findByName(nodeName));
        command.run();

        StringBuilder b = new StringBuilder();
        // The selection is read back after run(), so the subtree printed is the one the command
        // leaves selected.
        print(command.getSelectedNode(), "", b);
        return b.toString();
    }

    private static void print(SceneNode node, String indent, StringBuilder b) {
        Transform t = node.localTransform();
        b.append(indent).append(node.name())
            .append("  x ").append(round(t.p.x)).append("  y ").append(round(t.p.y))
            .append("  angle ").append(round(t.a)).append("  z ").append(node.sortingValue())
            .append("  keep ").append(node.keepAfterInit()).append('\n');
        if (node.hasChildren()) {
            for (SceneNode child : node.children()) {
                // Each level of the subtree is indented two spaces more than its parent.
                print(child, indent + "  ", b);
            }
        }
    }

    private static float round(float value) {
        // Rounds to two decimals, e.g. 3.14159 becomes 314.159, then 314, then 3.14. Math.round of
        // a float gives an int, so values beyond about 21,474,836 clamp.
        return Math.round(value * 100) / 100f;
    }
}

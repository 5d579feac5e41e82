/*
 * Shows an integer on three digit sprites, which are the node's first three children from left to
 * right, by setting each sprite's region index to its digit.
 */
package co.teldanex.darcade.components.gui;

import io.syremex.collections.Array;
import io.syremex.xy.scene.SceneNode;

public class Number3DController {

    private static final int DIGITS = 3;

    private static final int[] numbers = new int[DIGITS];
    private final SceneNode[] digits = new SceneNode[DIGITS];

    public Number3DController(SceneNode node) {
        Array<SceneNode> children = node.children();
        digits[0] = children.get(0);
        digits[1] = children.get(1);
        digits[2] = children.get(2);
    }

    public final void set(int value) {

        // Cleared first so unused leading places show 0.
        numbers[0] = 0;
        numbers[1] = 0;
        numbers[2] = 0;

        // Zero or negative values show 000; a value over 999 shows 999.
        if (value > 999) value = 999;
        if (value > 0) {
            // Fills digits from the right: 47 gives 0, 4, 7.
            int i = DIGITS - 1;
            while (value > 0) {
                numbers[i] = value % 10;
                value /= 10;
                i--;
            }
        }

        for (int i = 0; i < DIGITS; i++) {
            digits[i].sprite().setRegion(numbers[i]);
        }
    }
}

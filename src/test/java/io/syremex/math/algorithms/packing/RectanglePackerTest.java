/*
 * Exercises RectanglePacker. Items are added as an Array of Rectangles, and pack() places them
 * inside the given bounds and returns whether every item fit. packed() and unpacked() give the
 * outcome, and width() and height() give the extent actually used. The second test shows that
 * arrays taken before reset() keep their contents through a later pack.
 */
package io.syremex.math.algorithms.packing;

import io.syremex.collections.Array;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RectanglePackerTest {

    /**
     * Reads sizes in width, height pairs, so items(30, 20, 20, 20) gives a 30x20 and a 20x20
     * rectangle, both at the origin.
     */
    private static Array<Rectangle> items(float... sizes) {
        Array<Rectangle> items = new Array<>();
        for (int i = 0; i < sizes.length; i += 2) items.add(new Rectangle(0, 0, sizes[i], sizes[i + 1]));
        return items;
    }

    @Test
    public void packsWithoutOverlapAndReportsTheUsedExtent() {
        RectanglePacker<Rectangle> packer = new RectanglePacker<>(64, 64, 1);
        packer.add(items(30, 20, 20, 20, 10, 40));

        assertTrue(packer.pack());

        Array<Rectangle> packed = packer.packed();
        assertEquals(3, packed.size);
        int right = 0, bottom = 0;
        for (int i = 0; i < packed.size; i++) {
            Rectangle r = packed.get(i);
            right = Math.max(right, (int) (r.x + r.width));
            bottom = Math.max(bottom, (int) (r.y + r.height));
            for (int j = i + 1; j < packed.size; j++) {
                Rectangle o = packed.get(j);
                // Two rectangles overlap only when both their x spans and their y spans intersect;
                // edges that merely touch do not count.
                assertFalse(r.x < o.x + o.width && o.x < r.x + r.width
                        && r.y < o.y + o.height && o.y < r.y + r.height);
            }
        }
        assertTrue(right <= 64 && bottom <= 64);
        // The reported extent is the farthest right and bottom edge of the placed items, not the
        // 64x64 bounds.
        assertEquals(right, packer.width());
        assertEquals(bottom, packer.height());
    }

    @Test
    public void itemsThatDoNotFitAreUnpackedAndEarlierListsStay() {
        RectanglePacker<Rectangle> packer = new RectanglePacker<>(32, 32, 1);
        Array<Rectangle> items = items(10, 10, 40, 10);
        packer.add(items);

        assertFalse(packer.pack());
        Array<Rectangle> packed = packer.packed();
        Array<Rectangle> unpacked = packer.unpacked();
        // The 40-wide item cannot fit in 32, so it alone is unpacked and the 10x10 one is packed.
        assertSame(items.get(1), unpacked.get(0));
        assertEquals(1, packed.size);

        packer.reset(64, 64, 1);
        packer.add(items);
        assertTrue(packer.pack());
        assertEquals(2, packer.packed().size);
        // The arrays taken from the first pack still hold one packed and one unpacked item; the
        // second pack did not refill them.
        assertEquals(1, packed.size);
        assertEquals(1, unpacked.size);
    }
}

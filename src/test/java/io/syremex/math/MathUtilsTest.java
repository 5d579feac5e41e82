/*
 * Checks MathUtils' seeded random helpers: integer draws stay in a range that excludes its top and
 * reach every value in it, and float draws in [-1, 1) include fractions.
 */
package io.syremex.math;

import org.junit.Test;

import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MathUtilsTest {

    @Test
    public void intRandomBoundsAreExclusiveAtTheTop() {
        // A fixed seed makes the 1000 draws repeat from run to run, so the sets compare exactly.
        MathUtils.setRandomSeed(7L);
        TreeSet<Integer> n = new TreeSet<>();
        TreeSet<Integer> ab = new TreeSet<>();
        for (int i = 0; i < 1000; i++) {
            n.add(MathUtils.random(4));
            ab.add(MathUtils.random(-2, 2));
        }

        assertEquals("[0, 1, 2, 3]", n.toString());
        assertEquals("[-2, -1, 0, 1]", ab.toString());
    }

    @Test
    public void floatRandomBetweenMinusOneAndOneIsContinuous() {
        MathUtils.setRandomSeed(7L);
        boolean fraction = false;
        for (int i = 0; i < 100; i++) {
            float f = MathUtils.random(-1f, 1f);
            assertTrue(f >= -1f && f < 1f);
            // Any non-integer value is enough to prove the draw is not rounded.
            fraction |= f != (int) f;
        }
        assertTrue(fraction);
    }
}

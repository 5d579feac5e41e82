/*
 * Checks every easing curve in the package at its two ends, each given as an Interpolator method
 * reference. With start b = 3, change c = -7 and duration d = 2, every curve must return 3 at time
 * 0 and -4 at time d, within 1e-4.
 */
package io.syremex.math.interpolation;

import io.syremex.xy.easing.Interpolator;

import org.junit.Test;

import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;

public class EasingEndsTest {

    @Test
    public void everyCurveStartsAtBAndEndsAtBPlusC() {
        // A LinkedHashMap keeps insertion order, so curves are checked, and named in failure
        // messages, in the order listed.
        LinkedHashMap<String, Interpolator> curves = new LinkedHashMap<>();
        curves.put("Linear.easeIn", Linear::easeIn);
        curves.put("Back.easeIn", Back::easeIn);
        curves.put("Back.easeOut", Back::easeOut);
        curves.put("Back.easeInOut", Back::easeInOut);
        curves.put("Bounce.easeIn", Bounce::easeIn);
        curves.put("Bounce.easeOut", Bounce::easeOut);
        curves.put("Bounce.easeInOut", Bounce::easeInOut);
        curves.put("Circ.easeIn", Circ::easeIn);
        curves.put("Circ.easeOut", Circ::easeOut);
        curves.put("Circ.easeInOut", Circ::easeInOut);
        curves.put("Cubic.easeIn", Cubic::easeIn);
        curves.put("Cubic.easeOut", Cubic::easeOut);
        curves.put("Cubic.easeInOut", Cubic::easeInOut);
        curves.put("Elastic.easeIn", Elastic::easeIn);
        curves.put("Elastic.easeOut", Elastic::easeOut);
        curves.put("Elastic.easeInOut", Elastic::easeInOut);
        curves.put("Expo.easeIn", Expo::easeIn);
        curves.put("Expo.easeOut", Expo::easeOut);
        curves.put("Expo.easeInOut", Expo::easeInOut);
        curves.put("Quad.easeIn", Quad::easeIn);
        curves.put("Quad.easeOut", Quad::easeOut);
        curves.put("Quad.easeInOut", Quad::easeInOut);
        curves.put("Quart.easeIn", Quart::easeIn);
        curves.put("Quart.easeOut", Quart::easeOut);
        curves.put("Quart.easeInOut", Quart::easeInOut);
        curves.put("Quint.easeIn", Quint::easeIn);
        curves.put("Quint.easeOut", Quint::easeOut);
        curves.put("Quint.easeInOut", Quint::easeInOut);
        curves.put("Sine.easeIn", Sine::easeIn);
        curves.put("Sine.easeOut", Sine::easeOut);
        curves.put("Sine.easeInOut", Sine::easeInOut);

        // The change is negative and the duration is not 1, so a curve that ignored either one
        // would miss the expected ends; b + c = -4.
        float b = 3f, c = -7f, d = 2f;
        curves.forEach((name, curve) -> {
            // The time comes first in interpolate. Back and Elastic overshoot between the ends,
            // but only the endpoints are asserted here.
            assertEquals(name + " at 0", b, curve.interpolate(0, b, c, d), 1e-4f);
            assertEquals(name + " at d", b + c, curve.interpolate(d, b, c, d), 1e-4f);
        });
    }
}

/*
 * Maps a curve family and a direction to an Interpolator method reference from the math
 * interpolation classes, and parses lowercase names into those two enums. The parsers default
 * rather than fail on unknown names. ScalarAnimation calls interpolator in its constructor to pick
 * its curve.
 */
package io.syremex.xy.easing;

import io.syremex.math.interpolation.Back;
import io.syremex.math.interpolation.Bounce;
import io.syremex.math.interpolation.Circ;
import io.syremex.math.interpolation.Cubic;
import io.syremex.math.interpolation.Elastic;
import io.syremex.math.interpolation.Expo;
import io.syremex.math.interpolation.Linear;
import io.syremex.math.interpolation.Quad;
import io.syremex.math.interpolation.Quart;
import io.syremex.math.interpolation.Quint;
import io.syremex.math.interpolation.Sine;

public class Easing {
    
    /**
     * Curve families; each one except LINEAR offers in, out and in-out forms below.
     */
    public enum FUNCTION {BACK, BOUNCE, SINE, CIRC, CUBIC, EXPO, LINEAR, QUAD, QUART, QUINT, ELASTIC}
    /**
     * Direction; OUT_IN has no curve of its own and maps to the in-out form.
     */
    public enum MOD {IN, OUT, IN_OUT, OUT_IN}


    public static Interpolator interpolator(FUNCTION type, MOD direction) {
        // A null type throws at the switch before this starting value could matter.
        Interpolator fn = Linear::easeIn;

        switch(type) {
            // LINEAR ignores direction and always uses Linear.easeIn.
            case LINEAR: fn = Linear::easeIn; break;
            case BACK:
                switch (direction) {
                    case IN:    fn = Back::easeIn;           break;
                    case OUT:   fn = Back::easeOut;          break;
                    // default catches both IN_OUT and OUT_IN; for example (CUBIC, OUT_IN) yields
                    // Cubic::easeInOut.
                    default:    fn = Back::easeInOut;        break;
                }
                break;
            case BOUNCE:
                switch (direction) {
                    case IN:    fn = Bounce::easeIn;         break;
                    case OUT:   fn = Bounce::easeOut;        break;
                    default:    fn = Bounce::easeInOut;      break;
                }
                break;
            case CIRC:
                switch (direction) {
                    case IN:    fn = Circ::easeIn;           break;
                    case OUT:   fn = Circ::easeOut;          break;
                    default:    fn = Circ::easeInOut;        break;
                }
                break;
            case CUBIC:
                switch (direction) {
                    case IN:    fn = Cubic::easeIn;           break;
                    case OUT:   fn = Cubic::easeOut;          break;
                    default:    fn = Cubic::easeInOut;        break;
                }
                break;
            case ELASTIC:
                switch (direction) {
                    case IN:    fn = Elastic::easeIn;        break;
                    case OUT:   fn = Elastic::easeOut;       break;
                    default:    fn = Elastic::easeInOut;     break;
                }
                break;
            case EXPO:
                switch (direction) {
                    case IN:    fn = Expo::easeIn;           break;
                    case OUT:   fn = Expo::easeOut;          break;
                    default:    fn = Expo::easeInOut;        break;
                }
                break;
            case QUAD:
                switch (direction) {
                    case IN:    fn = Quad::easeIn;           break;
                    case OUT:   fn = Quad::easeOut;          break;
                    default:    fn = Quad::easeInOut;        break;
                }
                break;
            case QUART:
                switch (direction) {
                    case IN:    fn = Quart::easeIn;          break;
                    case OUT:   fn = Quart::easeOut;         break;
                    default:    fn = Quart::easeInOut;       break;
                }
                break;
            case QUINT:
                switch (direction) {
                    case IN:    fn = Quint::easeIn;          break;
                    case OUT:   fn = Quint::easeOut;         break;
                    default:    fn = Quint::easeInOut;       break;
                }
                break;
            case SINE:
                switch (direction) {
                    case IN:    fn = Sine::easeIn;           break;
                    case OUT:   fn = Sine::easeOut;          break;
                    default:    fn = Sine::easeInOut;        break;
                }
                break;
        }

        return fn;
    }



    /**
     * Matching is exact and case-sensitive: "Cubic" or an unknown name yields LINEAR, and null
     * throws because a switch on a String dereferences it.
     */
    public static FUNCTION getFunctionFromString(String type) {
        FUNCTION fn = FUNCTION.LINEAR;

        switch (type) {
            case "linear":  fn = FUNCTION.LINEAR;   break;
            case "back":    fn = FUNCTION.BACK;     break;
            case "bounce":  fn = FUNCTION.BOUNCE;   break;
            case "circ":    fn = FUNCTION.CIRC;     break;
            case "cubic":   fn = FUNCTION.CUBIC;    break;
            case "elastic": fn = FUNCTION.ELASTIC;  break;
            case "expo":    fn = FUNCTION.EXPO;     break;
            case "quad":    fn = FUNCTION.QUAD;     break;
            case "quart":   fn = FUNCTION.QUART;    break;
            case "quint":   fn = FUNCTION.QUINT;    break;
            case "sine":    fn = FUNCTION.SINE;     break;
        }

        return fn;
    }


    /**
     * "in" and unknown names yield IN, and null throws as above; "in-out" and "out-in" give
     * distinct values even though interpolator treats them alike.
     */
    public static MOD getModFromString(String type) {
        switch (type) {
            case "out":     return MOD.OUT;
            case "out-in":  return MOD.OUT_IN;
            case "in-out":  return MOD.IN_OUT;
            default:        return MOD.IN;
        }
    }
}

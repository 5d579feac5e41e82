package io.syremex.colors;

import io.syremex.math.MathUtils;
import io.syremex.util.Strings;

//##################
//###  About HSB
//###
//###  0: red
//###  30: Orange
//###  60: yellow
//###  120: green
//###  180: cyan
//###  240: blue
//###  300: magenta
//###  360: red


/**
 * A HSB (Hue Saturation Brightness) color.<br>
 *
 * @see RGBA
 */
public class HSB {

	// -HUE [0 ... 1] [0 ... 360 DEGREES]
	// -SATURATION [0 ... 1]
	//-BRIGHTNESS [0 ... 1]
	public float h, s, b;

    /** Constructs an HSB instance, set up as red with saturation of 1 and brightness of 0. */
    public HSB() {
		h = 360f;
		s = 1.0f;
		b = 0f;
    }

    /**
     * It allows a CSS String to be passed in.
     *
     * @param hsb a css string value (hue, saturation, brightness)
     * @see RGB#setFromString(String)
     */
    public HSB(String hsb) {
        // Starts from the default value, so a string with fewer than three values or a failed
        // parse leaves hue 360, saturation 1, brightness 0.
        this();
        String values[] = Strings.splitCSSValues(hsb);
        if (values.length < 3) return;
        int[] i = Strings.parseInt(values);
        if (i != null) {
			// Hue is written in degrees and kept from 0 to 1, so "hsb(120, 50, 80)" gives h=1/3
			// while s=0.5 and b=0.8.
			h = (float) i[0] / 360f;
			s = (float) i[1] / 100f;
			b = (float) i[2] / 100f;
        }
    }

    /**
     * Costructs a new instance of this class as copy of the one passed in.
     *
     * @param other another instance of this class
     */
    public HSB(HSB other) {
		h = other.h;
		s = other.s;
		b = other.b;
    }

    /**
	 * Creates a new HSB with the specified [hue, saturation and brightness] values.
	 *
	 * @param h hue value
	 * @param s saturation value
	 * @param b brightness value
	 */
	public HSB(float h, float s, float b) {
		this.h = h;
		this.s = s;
		this.b = b;
	}

    /**
     * Sets a new RGB value converting it into the actual HSB value.
     *
     * @param rgb the RGB component.
     */
    public final void set(RGB rgb) {
        //Use the Min function to find the lowest value amongst the three colors.
        float minColor = MathUtils.min(rgb.r, rgb.g, rgb.b);

        //Use the Max function to find the highest value amongst the three colors.
        float maxColor = MathUtils.max(rgb.r, rgb.g, rgb.b);

        //Brightness is simply the color at its highest intensity:
        b = maxColor;

        //Saturation is the color intensity "spread":
        float delta = maxColor - minColor;

        //First check its not and Achromatic color [Black, Gray, or White]
        if (maxColor != 0.0f) {
            //Saturation is difference over maximum:
            s = delta / maxColor;
        } else {
            //Zero saturation infers it's an achromatic color:
            s = 0f;
        }

        //Check for achromatic:
        if (s == 0f) {
            // Black, greys and white have no hue; zero is stored so the field stays a plain
            // number.
            h = 0f; //Undefined (or use null)
        } else {
            //Now get the 0 to 1 "distance" of red, green or blue within the maximum to minimum range:
            float bluePortion = ((maxColor - rgb.r) / delta);
            // delta is non-zero here because saturation is non-zero, so these divisions are
            // defined.
            float greenPortion = (maxColor - rgb.g) / delta;
            // Each portion is 0 for the channel equal to the maximum and 1 for the one equal to
            // the minimum.
            float redPortion = (maxColor - rgb.b) / delta;

            //Calculate the hue portion:
            if (rgb.r == maxColor) {
                // Red is the maximum: hue lies in the sextant around 0, negative when blue exceeds
                // green. Pure magenta (1,0,1) gives 0 - 1 = -1, then -1/6, then 5/6.
                h = redPortion - greenPortion;
            } else if (rgb.g == maxColor) {
                // Green is the maximum: the sextants around 2, so hue lands near 1/3 after the
                // division by 6.
                h = 2.0f + bluePortion - redPortion;
            } else {
                // Blue is the maximum: the sextants around 4, so hue lands near 2/3 after the
                // division by 6.
                h = 4.0f + greenPortion - bluePortion;
            }

            //Convert hue to 0 - 1
            h /= 6.0f;

            //Convert Hue to 0 or above.
            if (h < 0f) {
				// A single addition is enough because the value before the division lies in (-1,
				// 5], so h is at least -1/6.
				h += 1f;
			}
        }
    }

    /**
     * Sets a new HSB value from another HSB instance.
     *
     * @param hsb the HSB component
     */
    public final void set(HSB hsb) {
        set(hsb.h, hsb.s, hsb.b);
    }

    /**
     * Sets a new HSB value.
     *
     * @param h hue value
     * @param s saturation value
     * @param b brightness value
     */
    public final void set(float h, float s, float b) {
        this.h = h;
        this.s = s;
        this.b = b;
    }

    /**
     * Splits the HSB values by the given amount and sets them on the current instance.<br>
     * <p>It's also performed depending on the given direction which is{@code <code>0</code>} for Clockwise, or{@code <code>1</code>} for Counterclockwise.
     *
     * @param hsb       the HSB color.
     * @param amount    the amount to split the values by.
     * @param direction the direction [0 = Clockwise, 1 = Counterclockwise].
     */
    public final void split(HSB hsb, float amount, int direction) {
        if (direction == 0) {
			// With direction 0 the hue becomes a per-step difference, not a hue, so it may fall
			// outside [0, 1].
			h = (h - hsb.h) / amount;
		} else if (direction == 1) {
			float distance;
			if (hsb.h < h) {
				// The other hue is smaller, so one turn is added to measure the way across 0. For
				// h=0.9 and hsb.h=0.1 the distance is 0.2.
				distance = hsb.h + 1f - h;
				h = -distance / amount;
			} else {
				// The other hue is larger or equal, so one turn is taken away to measure the way
				// across 1.
				distance = hsb.h - 1f - h;
				h = -distance / amount;
			}
		}
        // Saturation and brightness are not circular, so the plain difference holds for both
        // directions.
        s = (s - hsb.s) / amount; //Same distance either way
		b = (b - hsb.b) / amount; //Same distance either way
    }

    /**
     * Interpolates in the HSB space between the default HSB space and the {@code end} HSB color by the 'amount' time position.
     *
     * @param hsb the end HSB color
     * @param amount  the interpolation position
     */
    public final void interpolate(HSB hsb, float amount) {
        //Do the regular math first:
		h += (hsb.h - h) * amount;
        s += (hsb.s - s) * amount;
        b += (hsb.b - b) * amount;

        //Now add some logic to extend to the maximum or minimum hue value when crossing over as a circular color space:
        if (h < 0f) {
          // A single step back into range is enough only while |amount| is at most 1 and both hues
          // lie in [0, 1].
          h++; //goes up to 1 now.
        } else if (h > 1f) {
          h--; //goes down to 0 now.
        }

        if (s < 0f) {
          // Saturation wraps the same way as hue here, so a result of 1.1 becomes 0.1.
          s++; //goes up to 1 now.
        } else if (s > 1f) {
          s--; ///goes down to 0 now.
        }

        if (b < 0f) {
          b++; //goes up to 1 now.
        } else if (b > 1f) {
          b--; //goes down to 0 now.
        }
    }

    /**
     * Increments the HSB hue.
     *
     * @param by the amount to increment by.
     */
    public final void rotate(float by) {
        //Apply the hue position increase:
        h += by;

        /*
         Because this is a 'real' hue measure, when it
         goes over 1, or under zero, it simply 'wraps around'
         the color hue space.
         */
        if (h < 0f) {
          // One wrap is applied per call, so a rotation larger than one turn can leave h outside
          // [0, 1].
          h++; //goes up to 1 now.
        } else if (h > 1f) {
          h--; //goes down to 0 now.
        }
    }

}

package io.syremex.colors;

import io.syremex.files.DataFile;
import io.syremex.math.MathUtils;
import io.syremex.util.Strings;

import java.io.IOException;

/**
 * RGB color class.
 * 
 * @see RGBA
 */
public class RGB implements DataFile.Entity {

	/** The red component */
	public float r;

	/** The green component */
	public float g;

	/** The blue component */
	public float b;

	/** When true, colors are read as one int per component instead of a single packed int [default=false] */
	public static boolean USE_OLD_FORMAT = false;

	/**
	 * It allows a CSS String to be passed in.<br>
	 * See {@link Strings#splitCSSValues(String)}.<br><br>
	 * 
	 * CSS format: rgb( value, value, value )
	 * 
	 * @param rgb a css string value (r, g, b)
	 */
	public RGB( String rgb ) {
		// The default constructor runs first, so a string that cannot be parsed leaves the colour
		// black.
		this();
		setFromString( rgb );
	}
	
	public RGB() {
		this( 0, 0, 0 );
	}

	/**
	 * Creates an RGB instance with the specifed parameters.
	 * 
	 * @param r The red component
	 * @param g The green component
	 * @param b The blue component
	 */
	public RGB( int r, int g, int b ) {
		// Ints are taken on the 0 to 255 scale and stored as 0 to 1, so 255 becomes 1.0. Values
		// outside that range are stored as they come.
		this.r = (float) r / 255f;
		this.g = (float) g / 255f;
		this.b = (float) b / 255f;
	}

	/** 
	 * Copy Constructor.
	 * 
	 * @param other another RGB instance 
	 */
	public RGB( RGB other ) {
		r = other.r;
		g = other.g;
		b = other.b;
	}

	/**
	 * Splits the RGB values by the given amount and sets it on the current instance.
	 * 
	 * @param rgb RGB color
	 * @param amount amount to split
	 */
	public final void split( RGB rgb, float amount ) {
		// The result is a per-step difference and can be negative.
		r = ( r - rgb.r ) / amount;
		g = ( g - rgb.g ) / amount;
		b = ( b - rgb.b ) / amount;
	}

	/**
	 * Adds the given color to the current one and sets the result on the current instance.
	 * 
	 * @param rgb the RGB color
	 * @param multiplyInt the factor to multiply by
	 */
	public final void add( RGB rgb, float multiplyInt ) {
		// With a factor of 1 this is a plain sum, which may go past 1.
		r += ( rgb.r * multiplyInt );
		g += ( rgb.g * multiplyInt );
		b += ( rgb.b * multiplyInt );
	}

	/**
	 * Randomizes the current color instance.
	 * @return a reference to the current instance
	 */
	public RGB random() {
		r = MathUtils.random();
		g = MathUtils.random();
		b = MathUtils.random();
		return this;
	}

	/**
	 * Creates a new RGB with a random color */
	public static RGB rand() {
		// The default constructor sets black first; the random values then replace it.
		RGB rgb = new RGB();
		rgb.r = MathUtils.random();
		rgb.g = MathUtils.random();
		rgb.b = MathUtils.random();
		return rgb;
	}

	/**
	 * Sets the red, green and blue component
	 * 
	 * @param r the red component
	 * @param g the green component
	 * @param b the blue component
	 * @return a reference to the current instance
	 */
	public RGB to( float r, float g, float b ) {
		this.r = r;
		this.g = g;
		this.b = b;
		return this;
	}

	/**
	 * Sets the three color components specified.
	 * 
	 * @param r the red component
	 * @param g the green component
	 * @param b the blue component
	 */
	public void set( int r, int g, int b ) {
		this.r = (float) r / 255f;
		this.g = (float) g / 255f;
		this.b = (float) b / 255f;
	}

	/**
	 * Sets this RGB component as the other one passed in.
	 * 
	 * @param other the RGB component to copy
	 */
	public void set( RGB other ) {
		r = other.r;
		g = other.g;
		b = other.b;
	}

	/**
	 * Sets the components from a CSS string passed in: "rgb( r, g, b )"
	 * 
	 * @param rgb a css string value (r, g, b)
	 */
	public void setFromString( String rgb ) {
		String[] values = Strings.splitCSSValues( rgb );
		if ( values.length < 3 ) return;
		String[] cvalues = new String[3];
		// Only the first three values are parsed, so a fourth alpha value does not break the
		// integer parse.
		System.arraycopy( values, 0, cvalues, 0, 3 );
		int[] i = Strings.parseInt( cvalues );
		if ( i != null ) {
			// No clamping, so 300 becomes about 1.18.
			r = i[0] / 255f;
			g = i[1] / 255f;
			b = i[2] / 255f;
		}
	}

	/**
	 * Sets the red component of the RGB color from an int.
	 * 
	 * @param i the red component in int
	 */
	public void setR( int i ) {
		r = (float) i / 255f;
	}

	/**
	 * Sets the green component of the RGB color from an int.
	 * 
	 * @param i the green component in int
	 */
	public void setG( int i ) {
		g = (float) i / 255f;
	}

	/**
	 * Sets the blue component of the RGB color from an int.
	 * 
	 * @param i the blue component in int
	 */
	public void setB( int i ) {
		b = (float) i / 255f;
	}

	/**
	 * Creates a plain copy of the RGB color.
	 * 
	 * @return A new RGB instance, copy of the current one
	 */
	public RGB copy() {
		return new RGB( this );
	}

	/**
	 * It converts an HSB color into RGB
	 * 
	 * @param hsb the HSB object to convert
	 */
	public final void hsb( HSB hsb ) {
		hsb( hsb.h, hsb.s, hsb.b );
	}

	/**
	 * It converts an HSB color into RGB
	 * 
	 * @param h Hue [0., 1.]
	 * @param s Saturation [0., 1.]
	 * @param b Brightness [0., 1.]	 
	 */
	public void hsb( float h, float s, float b ) {

		// b1 is used because the parameter b already holds the brightness.
		float r = 0, g = 0, b1 = 0;
		if ( s == 0 ) {
			// With no saturation every channel equals the brightness, a grey level.
			r = g = b1 = b;
		} else {

			float var_r, var_g, var_b;

			// The fractional part of h, scaled to the six sextants, gives a range of [0, 6). For
			// h=1.25 this is 0.25*6 = 1.5.
			float var_h = (float) ( ( h - Math.floor( h ) ) * 6 );
			// The sextant index picks which channels take b, var_1, var_2 or var_3. With var_h =
			// 1.5 this is case 1.
			float var_i = (float) Math.floor( var_h );
			// var_1 is the lowest channel; var_2 and var_3 fall and rise across the sextant.
			float var_1 = b * ( 1 - s );
			float var_2 = b * ( 1 - s * ( var_h - var_i ) );
			float var_3 = b * ( 1 - s * ( 1 - ( var_h - var_i ) ) );

			switch ( (int) var_i ) {
			case 0:
				var_r = b;
				var_g = var_3;
				var_b = var_1;
				break;
			case 1:
				var_r = var_2;
				var_g = b;
				var_b = var_1;
				break;
			case 2:
				var_r = var_1;
				var_g = b;
				var_b = var_3;
				break;
			case 3:
				var_r = var_1;
				var_g = var_2;
				var_b = b;
				break;
			case 4:
				var_r = var_3;
				var_g = var_1;
				var_b = b;
				break;
			case 5:
				var_r = b;
				var_g = var_1;
				var_b = var_2;
				break;
			default:
				// The sextant index always lies from 0 to 5 for finite input. NaN or infinite hue
				// reaches this branch.
				var_r = var_g = var_b = 0; // Shouldn't happen
				break;
			}

			r = var_r;
			g = var_g;
			b1 = var_b;
		}

		this.r = r;
		this.g = g;
		this.b = b1;
	}

	/**
	 * @return  the perceive brightness of an RGB color according to the contrast responsiveness of the human eye */
	public final float brightness() {
		// Channel weights sum to 1000, so white (1,1,1) gives sqrt(1000/1000) = 1.
		return (float) Math.sqrt( ( r * r * 241f + g * g * 691f + b * b * 68f ) / 1000f );
	}

	/**
	 * Unpacks an integer value into the red, green and blue components.
	 * 
	 * @param rgb the packed integer rgb value 
	 */
	public void unpack( int rgb ) {
		set( ( rgb & 0xFF000000 ) >>> 24, ( rgb & 0x00FF0000 ) >>> 16, ( rgb & 0x0000FF00 ) >>> 8 );
	}

	/**
	 * Packs the component and return an int value of the RGB color.
	 * 
	 * @return the packed integer RGB value 
	 */
	public int pack() {
		// The layout is red in bits 24 to 31, green in 16 to 23 and blue in 8 to 15, with the low
		// byte 0. Values are truncated, so 0.999 packs as 254. A component above 1 spills into the
		// neighbouring byte.
		return ( (int) (r * 255) << 24 ) | ( (int) (g * 255) << 16 ) | ( (int) (b * 255) << 8 );
	}

	@Override
	public String toString() {
		return "rgb( " + (int) (r * 255) + ", " + (int) (g * 255) + ", " + (int) (b * 255) + " )";
	}

	@Override
	public boolean equals( Object obj ) {
		if ( obj == this ) return true;
		if ( !( obj instanceof RGB ) ) return false;
		return equals( (RGB) obj );
	}

	public boolean equals( RGB other ) {
		// Comparing bit patterns makes NaN equal to NaN and 0.0 different from -0.0.
		if ( Float.floatToIntBits( other.r ) != Float.floatToIntBits( r ) ) return false;
		if ( Float.floatToIntBits( other.g ) != Float.floatToIntBits( g ) ) return false;
		if ( Float.floatToIntBits( other.b ) != Float.floatToIntBits( b ) ) return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = Float.floatToIntBits( r );
		result = 31 * result + Float.floatToIntBits( g );
		result = 31 * result + Float.floatToIntBits( b );
		return result;
	}

	@Override
	public void write( DataFile data ) throws IOException {
		// One packed int per colour; read must use the same layout unless USE_OLD_FORMAT is set.
		data.writeInt( pack() );
	}

	@Override
	public void read( DataFile data ) throws IOException {
		if ( !USE_OLD_FORMAT ) unpack( data.readInt() );
		else {
			set( data.readInt(), data.readInt(), data.readInt() );
		}
	}

	/**
	 * Interpolates linearly between a start and an end RGB color by the given position.
	 *
	 * @param startR start red
	 * @param startG start green
	 * @param startB start blue
	 * @param endR end red
	 * @param endG end green
	 * @param endB end blue
	 * @param position interpolation position
	 * 
	 *@return an integer value with RGB values (0:r 1:g 2:b)
	 */
	public static int[] blend_255( int startR, int startG, int startB, int endR, int endG, int endB, float position ) {
		// Results are truncated toward zero, so a blend from 0 to 255 at 0.5 gives 127.
		return new int[] {
				(int) ( startR + ( ( endR - startR ) / 1f ) * position ),
				(int) ( startG + ( ( endG - startG ) / 1f ) * position ),
				(int) ( startB + ( ( endB - startB ) / 1f ) * position ), };
	}

	@Override
	public String extension() {
		return "RGB";
	}

}

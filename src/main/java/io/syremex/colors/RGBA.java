package io.syremex.colors;

import io.syremex.files.DataFile;
import io.syremex.log.Logger;
import io.syremex.math.MathUtils;
import io.syremex.util.Strings;

import java.io.IOException;

/**
 * RGBA color with 4 components: Red, Green, Blue, Alpha channel. Each component is stored in a float value. <br><br>
 *
 * It allows also other internal modalities to set the color, for example passing an instance of an RGB value<br>
 * or a CSS color string.<br><br>
 *
 * Some useful features are provided, the color loading from a CSS color String and a packed INT,<br>
 * random color generation and color blending operation.
 *
 * @see HSB
 */
public class RGBA extends RGB implements DataFile.Entity {

	/** the alpha component */
	public float a;

	/**
	 * The constructor that sets automatically the random values for the color components
	 * when the parameter passed in is true, with full alpha.<br><br>
	 *
	 * For example:<br>
	 * <code>RGBA C = new RGBA(true)<code><br>
	 * produces: [ r=0.2, g=0.5, b=0.9, a=1.0 ]
	 *
	 * @param random set a random color
	 */
	public RGBA( boolean random ) {
		// With false, every component keeps the Java default of 0, including alpha.
		if ( random ){
			set( RGBA.rand() );
			// set(RGB) already sets alpha to 1; this line repeats it.
			a = 1f;
        }
	}

	/**
	 * It allows a CSS String to be passed in.<br>
	 * See {@link Strings#splitCSSValues(String)}.<br><br>
	 *
	 * CSS format: rgb( value, value, value, value )
	 *
	 * @param cssColor a css string value (r, g, b, a)
	 */
	public RGBA( String cssColor ) {
		// The default constructor runs first, so a string with only three values keeps alpha 1.
		this();
		setFromString( cssColor );
	}

    /** Configures the components with default value (0,0,0,1) */
    public RGBA() {
        this( 0, 0, 0, 1f );
    }

    /**
     * Creates a new RGBA with the specified int Red, Green and Blue components and Alpha channel.
     *
     * @param r Red component
     * @param g Green component
     * @param b Blue component
     * @param a Alpha channel
     */
    public RGBA( int r, int g, int b, float a ) {
        // RGB components are divided by 255, but alpha is taken as given on a 0 to 1 scale.
        super(r, g, b);
        this.a = a;
    }

    /**
     * Creates a new RGBA with the specified RGB color and Alpha channel values.
     * @param color the RGB color component
     * @param a Alpha channel
     */
    public RGBA(RGB color, float a) {
        r = color.r;
        g = color.g;
        b = color.b;
        this.a = a;
    }

    /**
     * Copy Constructor.
     *
     * @param other Another RGBA instance
     */
	public RGBA( RGBA other ) {
	    // A null argument gives all components 0, including alpha.
	    if (other == null) return;
		r = other.r;
		g = other.g;
		b = other.b;
		a = other.a;
	}

    /**
     * Returns the current red color component converted from [0-1] into an [int] value.
     * @return Red color component
     */
    public final int r() {
		// Truncates, so 0.5 gives 127.
		return (int) ( r * 255 );
	}

    /**
     * Returns the current green color component converted from [0-1] into an [int] value.
     * @return Green color component
     */
    public final int g() {
		return (int) ( g * 255 );
	}

    /**
     * Returns the current blue color component converted from [0-1] into an [int] value.
     * @return Blue color component
     */
    public final int b() {
		return (int) ( b * 255 );
	}

    /**
     * Returns the current alpha color component converted from [0-1] into an [int] value.
     * @return Alpha color component
     */
    public final int a() {
		return (int) ( a * 255 );
	}

    /**
	 * splits the RGBA values by the given amount and sets it on the current instance.
	 */
	public final void split( RGBA rgba, float amount ) {
		r = ( r - rgba.r ) / amount;
		g = ( g - rgba.g ) / amount;
		b = ( b - rgba.b ) / amount;
		// Alpha is split along with the colour channels, unlike in the RGB version.
		a = ( a - rgba.a ) / amount;
	}

    /**
	 * adds the given color to the current one and sets the result on the current instance.
	 *
	 * @param rgba RGBA
	 * @param multiplyInt the factor to multiply by
	 */
	public final void add( RGBA rgba, float multiplyInt ) {
		r += ( rgba.r * multiplyInt );
		g += ( rgba.g * multiplyInt );
		b += ( rgba.b * multiplyInt );
		a += ( rgba.a * multiplyInt );
	}

	@Override
	public RGBA random() {
	    super.random();
		a = MathUtils.random();
		return this;
	}

	/**
	 * Sets the RGBA color with explicit parameters representing the components.
	 *
	 * @param r RGBA Red component
	 * @param g RGBA Green component
	 * @param b RGBA Blue component
	 * @param a RGBA Alpha component
	 */
	public final void set( int r, int g, int b, float a ) {
	    set( r, g, b );
		// The int components are scaled by 255, while alpha is stored unscaled.
		this.a = a;
	}

	/**
	 * Copies an RGBA color in the current instance
	 *
	 * @param other the RGBA color to copy
	 */
	public final void set( RGBA other ) {
		r = other.r;
		g = other.g;
		b = other.b;
		a = other.a;
	}

	/**
	 * Copies an RGB color in the current instance and set Alpha to full alpha (1.0f)
	 *
	 * @param rgb RGB color to copy
	 */
	@Override
	public void set( RGB rgb ) {
		// An RGB argument that is really an RGBA still has its alpha replaced by 1.
		super.set( rgb );
		a = 1f;
	}

	@Override
	public void setFromString( String cssColor ) {

        String[] values = Strings.splitCSSValues( cssColor );
		if ( values.length < 3 ) return;
		String[] cvalues = new String[3];
		// Only the colour values go through the integer parse. Alpha is read as a float from the
		// fourth value.
		System.arraycopy( values, 0, cvalues, 0, 3 );
		int[] i = Strings.parseInt( cvalues );
		if ( i != null ) {
			// These three are kept even if a later alpha value fails to parse.
			r = i[0] / 255f;
			g = i[1] / 255f;
			b = i[2] / 255f;
		}
        // With no fourth value, alpha keeps its earlier value.
        if ( values.length < 4 ) return;
		try{
			// Alpha is on a 0 to 1 scale here, unlike the 0 to 255 colour values, so "0.5" gives
			// half alpha.
			a = Float.parseFloat( values[3] );
		} catch( NumberFormatException err ){
			Logger.trace( "Syntax error: not a valid float number\n", err );
		}
	}

	/**
	 * Sets the alpha component of the color.
	 *
	 * @param i the alpha channel component [0-1]
	 */
	public void setA( float i ) {
		a = i;
	}

	@Override
	public RGBA copy() {
		return new RGBA( this );
	}

	/**
	 * @return  the perceive light of an  RGBA color according to the contrast responsiveness of human eye<br>
	 * */
	public final float light(){
		// sqrt( 0.241R^2 + 0.691G^2 + 0.068B^2 )
		return (float)Math.sqrt(
            ( r * r * 241f
            + g * g * 691f
            + b * b * 68f
		  ) / 1000f );	
	}

	/**
	 * Blending squares gives an sRGB-style mix that does not darken midpoints. With 0 and 1 at
	 * p=0.5 the result is sqrt(0.5), about 0.707, not 0.5.
	 */
	static float blendColorValue( float c1, float c2, float p ) { 
        // Blends the squared values, then takes the square root
        return (float) Math.sqrt( ( 1f - p ) * (c1*c1) + p * (c2*c2) ); 
    } 
	
	/**
     * Creates a new RGBA color between the {@code a} and {@code b} sRGB values with position {@code p} between 0 and 1.
     *
     * @param p percentage between 0 and 1 as floating point
     * @param a the starting color
     * @param b the ending color
     * @return the new RGBA color
     */
	public static RGBA blend( RGBA a, RGBA b, float p ){
        RGBA result = new RGBA(); 
		// Alpha stays at 1 from the default constructor; blendWithAlpha mixes it.
		result.r = blendColorValue( a.r, b.r, p );
		result.g = blendColorValue( a.g, b.g, p );
		result.b = blendColorValue( a.b, b.b, p );
		return result;
    }
    
    static float blendAlphaValue( float c1, float c2, float p ) { 
        // Alpha is mixed linearly, because it is coverage and not light intensity.
        return (1f - p) * c1 + p * c2; 
    } 

	   /**
     * Creates a new RGBA color between the {@code a} and {@code b} sRGBA values with position {@code p} between 0 and 1.
     *
     * @param p percentage between 0 and 1 as floating point
     * @param a the starting color
     * @param b the ending color
     * @return the new RGBA color (4 channel version)
     */
	public static RGBA blendWithAlpha( RGBA a, RGBA b, float p ) { 
        RGBA result = new RGBA(); 
		result.r = blendColorValue( a.r, b.r, p );
		result.g = blendColorValue( a.g, b.g, p );
		result.b = blendColorValue( a.b, b.b, p );
		result.a = blendAlphaValue( a.a, b.a, p );
		return result;
    }

    @Override
	public void unpack( int rgb ) {
		set( ( rgb & 0xFF000000 ) >>> 24, ( rgb & 0x00FF0000 ) >>> 16, ( rgb & 0x0000FF00 ) >>> 8, (float) ( rgb & 0x000000FF ) / 255f );
	}

    @Override
	public int pack() {
		// Bytes are laid out as R, G, B, A. An alpha of 1 gives a low byte of 0xFF.
		return ( (int) (r * 255) << 24 ) | ( (int) (g * 255) << 16 ) | ( (int) (b * 255) << 8 ) | ( (int) (a * 255) << 0 );
	}

    @Override
	public String toString() {
		return "rgba( " + (int) (r * 255) + ", " + (int) (g * 255) + ", " + (int) (b * 255) + ", " + (int) (a * 255) + " )";
	}

    /**
     * Sets the value to the given color value.
     *
     * @param r the red component
     * @param g the green component
     * @param b the blue component
     * @param a the alpha component
     */
    public final void to(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public final void to( RGB rgb, float a ) {
		r = rgb.r;
		g = rgb.g;
		b = rgb.b;
		this.a = a;
	}

	@Override
	public boolean equals( Object obj ) {
		if ( obj == this ) return true;
		if ( !( obj instanceof RGBA ) ) return false;
		return equals( (RGBA) obj );
	}

	public boolean equals( RGBA other ) {
		if ( other == null ) return false;
		// Alpha is compared through floatEquals, while RGB components must match bit for bit.
		return equals( other, other.a );
	}

	public boolean equals( RGB other, float a ) {
		if ( other == null ) return false;
		if ( !super.equals( other ) ) return false;
		return ( MathUtils.floatEquals( a, this.a ) );
	}

	public boolean equals( int r, int g, int b, float a ) {
		// Compared on the truncated 0 to 255 scale, so a component of 0.999 equals 254 and not
		// 255.
		return ( equals( this.r, r ) && equals( this.g, g ) && equals( this.b, b ) && equals( this.a, (int) (a * 255) ) );
	}

	private static boolean equals( float a, int b ) {
		return ( (int) ( a * 255 ) == b );
	}

	@Override
	public void write( DataFile data ) throws IOException {
		data.writeInt( pack() );
    }

    @Override
	public void read( DataFile data ) throws IOException {
		if ( !USE_OLD_FORMAT ) unpack( data.readInt() );
		else set( data.readInt(), data.readInt(), data.readInt(), (float) data.readInt() / 255f );
	}


	@Override
	public String extension() {
		return "RGBA";
	}
    
}

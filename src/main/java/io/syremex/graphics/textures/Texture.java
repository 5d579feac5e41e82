/*
 * Wraps an OpenGL texture object. Most constructors pass defaults down to a few that call
 * TextureLoader.create for the target, filters, wrapping and mipmaps, and then either read a
 * stream, upload a given pixel buffer, or load with a null stream. Each instance keeps its id,
 * size, texture unit and a TextureData holding target, formats and pixels. The sub-rectangle
 * updates convert y from the top edge, and the framebuffer helpers wrap the texture in a
 * FrameBuffer between OGL.save and OGL.restore. Static helpers report compression support and turn
 * format codes into names.
 */
package io.syremex.graphics.textures;

import io.syremex.graphics.FrameBuffer;
import io.syremex.graphics.context.OGL;
import io.syremex.graphics.context.OpenGL;
import io.syremex.graphics.rendering.Quad;
import io.syremex.graphics.rendering.QuadRender;
import io.syremex.lang.interfaces.Freeable;
import io.syremex.log.Logger;
import io.syremex.math.Matrix;
import io.syremex.math.dimension.Size;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class Texture implements Freeable {

  /**
   * Format and internal-format values passed through to the GL calls and named by getFormatString.
   */
  public static final int LUMINANCE = 6409;
  public static final int LUMINANCE_ALPHA = 6410;
  public static final int COLOR_INDEX = 6400;

  public static final int RGB = 6407;
  public static final int RGBA = 6408;

  public static final int BGR = 0x80E0;
  public static final int BGRA = 0x80E1;

  public static final int RGB4 = 0x804F;
  public static final int RGB8 = 0x8051;
  public static final int RGB16 = 0x8054;
  public static final int RGBA4 = 0x8056;
  public static final int RGBA8 = 0x8058;
  public static final int RGBA16 = 0x805B;

  // TC DXT
  public static final int DXT1A = 0x83F0;
  public static final int DXT1C = 0x83F1;
  public static final int DXT3 = 0x83F2;
  public static final int DXT5 = 0x83F3;

  // TC ATI
  public static final int ATC = 0x8C92;
  public static final int ATCI = 0x8C93;
  public static final int ATCA = 0x87EE;

  // TC POWERVR
  public static final int PVRTC_RGB_4BPP = 0x8C00;
  public static final int PVRTC_RGB_2BPP = 0x8C01;
  public static final int PVRTC_RGBA_4BPP = 0x8C02;
  public static final int PVRTC_RGBA_2BPP = 0x8C03;

  // TC ETC
  public static final int ETC1 = 0x8D64;
  public static final int ETC2 = 0x8D65;

  // sRGB
  public static final int sRGB = 0x8C41;
  public static final int sRGBA = 0x8C43;

	/**
	 * Return codes of getSupportedCompressionFormat, not GL values.
	 */
	public static final int NONE = 0;
	public static final int S3TC = 1;
	public static final int PVRTC = 2;
	public static final int ATITC = 3;

  /**
   * Set to -1 by delete, which uses it to ignore a second call.
   */
  public int id;
  public int width, height;

  public TextureData data;
  /**
   * -1 when no unit was given; bind replaces it with the unit it binds to.
   */
  public int unit;

  /**
   * Non-null only between bindFramebuffer and unbindFramebuffer.
   */
  private FrameBuffer fb;

  /**
   * The unit is activated before construction, but the chain through Texture(is, true) passes -1,
   * so the returned texture's unit field is -1.
   */
  public static Texture load(final InputStream is, final int activeTexUnit) throws IOException {
	  OGL.activeTexture(activeTexUnit);
		return new Texture(is, true);
	}
	public Texture(final InputStream is, final TextureSettings settings, final boolean loadNow) throws IOException {
		this(is, settings, loadNow, -1);
	}
	public Texture(final InputStream is, final TextureSettings settings, final boolean loadNow, final int unit) throws IOException {
		this(is, settings.target, settings.minFilter, settings.maxFilter, settings.wrapS, settings.wrapT,
				settings.mipmaps, loadNow, unit);
	}
	public Texture(final InputStream is) throws IOException {
		this(is, -1);
	}
	public Texture(final InputStream is, final int activeTexUnit) throws IOException {
		this(is, true, activeTexUnit);
	}
	public Texture(final InputStream is, final boolean loadNow) throws IOException {
		this(is, loadNow, -1);
	}
	public Texture(final InputStream is, final boolean loadNow, final int activeTexUnit) throws IOException {
		this(is, OpenGL.GL_LINEAR, OpenGL.GL_CLAMP_TO_EDGE, loadNow, activeTexUnit);
	}
	public Texture(final InputStream is, final int filter, final boolean loadNow, final int activeTexUnit) throws IOException {
		this(is, filter, OpenGL.GL_CLAMP_TO_EDGE, loadNow, activeTexUnit);
	}
	public Texture(final InputStream is, final int filter, final boolean loadNow) throws IOException {
		this(is, filter, loadNow, -1);
	}
	public Texture(final InputStream is, final int filter, final int wrap) throws IOException {
		this(is, filter, wrap, true, -1);
	}
	public Texture(final InputStream is, final int filter, final int wrap, final boolean loadNow) throws IOException {
	  this(is, filter, wrap, loadNow, -1);
  }
	public Texture(final InputStream is, final int filter, final int wrap, final boolean loadNow, final int activeTexUnit) throws IOException {
		this(is, OpenGL.GL_TEXTURE_2D, filter, wrap, loadNow, activeTexUnit);
	}
	public Texture(final InputStream is, final int target, final int filter, final int wrap, final boolean loadNow, final int activeTexUnit) throws IOException {
		// One filter value serves both minification and magnification, one wrap value serves both
		// S and T, and mipmaps are off.
		this(is, target, filter, filter, wrap, wrap, false, loadNow, activeTexUnit);
	}
	public Texture(final InputStream is, final int target, final int minFilter, final int maxFilter, final int wrapS, final int wrapT, final boolean mipmaps, final boolean loadNow, final int activeTexUnit) throws IOException {
		// create runs before read so that the texture object and its parameters are set up before
		// data is read from the stream.
		unit = activeTexUnit;
		TextureLoader.create(this, target, minFilter, maxFilter, wrapS, wrapT, mipmaps, loadNow);
		TextureLoader.read(this, is, loadNow);
	}

	public Texture(final TextureSettings settings) {
	  this(settings, true);
	}
	public Texture(final TextureSettings settings, final boolean loadNow) {
		this(settings, loadNow, -1);
	}
	public Texture(final TextureSettings settings, final boolean loadNow, final int activeTexUnit) {
		this(settings.target, settings.minFilter, settings.maxFilter, settings.wrapS, settings.wrapT,
				settings.mipmaps, loadNow, activeTexUnit);
	}
	public Texture(final int target, final int minFilter, final int maxFilter, final int wrapS, final int wrapT, final boolean mipmaps, final boolean loadNow, final int activeTexUnit) {
		unit = activeTexUnit;
		TextureLoader.create(this, target, minFilter, maxFilter, wrapS, wrapT, mipmaps, loadNow);
	}

  /**
   * Makes no GL calls: id keeps its default 0, and only data gets a 2D target.
   */
  public Texture() {
    unit = -1;
    data = new TextureData();
    data.target = OpenGL.GL_TEXTURE_2D;
  }

	public Texture(final ByteBuffer pixels, final int width, final int height, final int format, final int filter, final int wrap) {
		this(pixels, width, height, format, OpenGL.GL_TEXTURE_2D, filter, filter, wrap, wrap, false, true, -1);
	}
  public Texture(final ByteBuffer pixels, final int width, final int height, final int format, final int target, final int filter, final int wrap) {
    this(pixels, width, height, format, target, filter, filter, wrap, wrap, false, true, -1);
  }
  public Texture(final ByteBuffer pixels, final int width, final int height, final int format, final int target, final int filter, final int wrap, final boolean loadNow) {
    this(pixels, width, height, format, target, filter, filter, wrap, wrap, false, loadNow, -1);
  }
	public Texture(final ByteBuffer pixels, final int width, final int height, final int format, final int target, final int filter, final int wrap, final boolean loadNow, final int activeTexUnit) {
		this(pixels, width, height, format, target, filter, filter, wrap, wrap, false, loadNow, activeTexUnit);
	}
	public Texture(final ByteBuffer pixels, final int width, final int height, final int format, final int target, final int filter, final int wrap, final boolean mipmaps, final boolean loadNow, final int activeTexUnit) {
		this(pixels, width, height, format, target, filter, filter, wrap, wrap, mipmaps, loadNow, activeTexUnit);
	}

	public Texture(final ByteBuffer pixels, final int width, final int height, final int format, final int target, final int minFilter, final int maxFilter, final int wrapS, final int wrapT, final boolean loadNow) {
		this(pixels, width, height, format, target, minFilter, maxFilter, wrapS, wrapT, false, loadNow, -1);
	}
	public Texture(final ByteBuffer pixels, final int width, final int height, final int format, final int target, final int minFilter, final int maxFilter, final int wrapS, final int wrapT, final boolean loadNow, final int activeTexUnit) {
		this(pixels, width, height, format, target, minFilter, maxFilter, wrapS, wrapT, false, loadNow, activeTexUnit);
	}
	public Texture(final ByteBuffer pixels, final int width, final int height, final int format, final int target, final int minFilter, final int maxFilter, final int wrapS, final int wrapT, final boolean mipmaps, final boolean loadNow) {
		this(pixels, width, height, format, target, minFilter, maxFilter, wrapS, wrapT, mipmaps, loadNow, -1);
	}
	public Texture(final ByteBuffer pixels, final int width, final int height, final int format, final int target, final int minFilter, final int maxFilter, final int wrapS, final int wrapT, final boolean mipmaps, final boolean loadNow, final int activeTexUnit) {
		this.unit = activeTexUnit;
		// data is null until create runs, so create must come before the data fields are filled.
		// format serves as both format and internal format.
		TextureLoader.create(this, target, minFilter, maxFilter, wrapS, wrapT, mipmaps, loadNow);

		data.buffer = pixels;
		data.format = format;
		data.internalFormat = format;
		data.compressed = false;

		this.width = width;
		this.height = height;

		// read receives true whatever loadNow was; loadNow only reaches create.
		TextureLoader.read(this, true);
	}

  public Texture(final Size size) {
    this(size.width, size.height);
  }
  public Texture(final Size size, final int filter, final int wrap) {
    this(size.width, size.height, filter, wrap);
  }
  public Texture(final int width, final int height) {
    this(width, height, RGBA, OpenGL.GL_LINEAR, OpenGL.GL_CLAMP_TO_EDGE);
  }
  public Texture(final int width, final int height, final int filter, final int wrap) {
    this(width, height, RGBA, filter, wrap);
  }
	public Texture(final int width, final int height, final int format, final int filter, final int wrap) {
		this(width, height, format, filter, filter, wrap, wrap, false);
	}
	public Texture(final int width, final int height, final int format, final int filter, final int wrap, final boolean loadNow) {
		this(width, height, format, filter, filter, wrap, wrap, false, loadNow);
	}
	public Texture(final int width, final int height, final int format, final int minFilter, final int maxFilter, final int wrapS, final int wrapT, final boolean mipmaps) {
		this(width, height, OpenGL.GL_TEXTURE_2D, format, minFilter, maxFilter, wrapS, wrapT, mipmaps);
	}
	public Texture(final int width, final int height, final int format, final int minFilter, final int maxFilter, final int wrapS, final int wrapT, final boolean mipmaps, final boolean loadNow) {
		this(width, height, OpenGL.GL_TEXTURE_2D, format, minFilter, maxFilter, wrapS, wrapT, mipmaps, loadNow);
	}
	public Texture(final int width, final int height, final int target, final int format, final int minFilter, final int maxFilter, final int wrapS, final int wrapT, final boolean mipmaps) {
		this(width, height, target, format, minFilter, maxFilter, wrapS, wrapT, mipmaps, true);
	}
	public Texture(final int width, final int height, final int target, final int format, final int minFilter, final int maxFilter, final int wrapS, final int wrapT, final boolean mipmaps, final boolean loadNow) {
	  unit = -1;
	  // create is always given true; the loadNow argument only decides whether load is called
	  // below.
	  TextureLoader.create(this, target, minFilter, maxFilter, wrapS, wrapT, mipmaps, true);

		this.width = width;
		this.height = height;

		data.format = format;
    data.internalFormat = format;
    data.compressed = false;

    if(loadNow) {
      try {
        // There is no stream, so null is passed. An IOException is logged and swallowed, leaving a
        // constructed texture without loaded data.
        TextureLoader.load(this, (InputStream) null);
      } catch (IOException e) {
        Logger.trace(e);
      }
    }
	}

  public Texture(final int width, final int height, final TextureSettings settings) {
    unit = -1;
    // Like the previous constructor but fixed to RGBA and always loading; settings supplies only
    // the target, filters, wrapping and mipmaps.
    TextureLoader.create(this, settings.target, settings.minFilter, settings.maxFilter, settings.wrapS, settings.wrapT, settings.mipmaps, true);

    this.width = width;
    this.height = height;

    data.format = RGBA;
    data.internalFormat = RGBA;
    data.compressed = false;

    try {
      TextureLoader.load(this, null);
    } catch (IOException e) {
      Logger.trace(e);
    }
  }

  public Texture(final int id, final int width, final int height) {
    // Wraps a texture id created elsewhere without calling TextureLoader. Registering it with OGL
    // lets delete remove it in the same way as the others.
    data = new TextureData();
    data.target = OpenGL.GL_TEXTURE_2D;

    this.width = width;
    this.height = height;

    this.id = id;

    OGL.addTexture(this);
  }

  public void loadFromDataBuffer() {
		// Uploads the pixels held in data.buffer, unlike allocateFromData, which only allocates
		// storage.
		OpenGL.glTexImage2D(data.target, 0, data.internalFormat, width, height, 0, data.format, OpenGL.GL_UNSIGNED_BYTE, data.buffer);
	}

	public void allocateFromData() {
		// Level 0, no border, and 0L as the pixel source, so storage is allocated without pixel
		// data.
		OpenGL.glTexImage2D(data.target, 0, data.internalFormat, width, height, 0, data.format, OpenGL.GL_UNSIGNED_BYTE, 0L);
	}
	public void updateFromDataBuffer(final int x, final int y, final int w, final int h) {
		// y counts from the top edge: with height 256, h 16 and y 0, GL receives y 240. The same
		// conversion is used in updateFromBuffer and both update overloads.
		OpenGL.glTexSubImage2D(data.target, 0, x, height-h-y, w, h, data.format, OpenGL.GL_UNSIGNED_BYTE, data.buffer);
	}
	public void updateFromBuffer(final int x, final int y, final int w, final int h, final ByteBuffer pixels) {
		OpenGL.glTexSubImage2D(data.target, 0, x, height-h-y, w, h, data.format, OpenGL.GL_UNSIGNED_BYTE, pixels);
	}
  public void update(final int x, final int y, final int w, final int h, final int format, final ByteBuffer pixels) {
    // Only the unit is activated; glTexSubImage2D writes to whatever texture is bound there on
    // GL_TEXTURE_2D, so call bind(unit) first.
    OGL.activeTexture(unit);
    OpenGL.glTexSubImage2D(OpenGL.GL_TEXTURE_2D, 0, x, height-h-y, w, h, format, OpenGL.GL_UNSIGNED_BYTE, pixels);
  }
  public void update(final int x, final int y, final int w, final int h, final int format, final FloatBuffer pixels) {
    OGL.activeTexture(unit);
    OpenGL.glTexSubImage2D(OpenGL.GL_TEXTURE_2D, 0, x, height-h-y, w, h, format, OpenGL.GL_FLOAT, pixels);
  }
  public void updateFlipy(final int x, final int y, final int w, final int h, final int format, final FloatBuffer pixels) {
    // Passes y unchanged, measured from GL's origin, unlike update.
    OGL.activeTexture(unit);
    OpenGL.glTexSubImage2D(OpenGL.GL_TEXTURE_2D, 0, x, y, w, h, format, OpenGL.GL_FLOAT, pixels);
  }
  public void updateFlipy(final int x, final int y, final int w, final int h, final int format, final ByteBuffer pixels) {
    OGL.activeTexture(unit);
    OpenGL.glTexSubImage2D(OpenGL.GL_TEXTURE_2D, 0, x, y, w, h, format, OpenGL.GL_UNSIGNED_BYTE, pixels);
  }

  /**
   * Draws the given texture into this one through a temporary FrameBuffer, with GL state saved
   * before and restored after.
   */
  public void draw(final Texture texture) {
    OGL.save();

    OGL.disableAlpha();

    final FrameBuffer fb = new FrameBuffer(this);
    fb.bind();

    Matrix.orthographic(OGL.projection(), 0.0f, 0.0f, width, height, 1.0f, 100.0f);
    final QuadRender re = new QuadRender(1, false, false);
    re.texture(texture, texture.unit);

    OpenGL.glViewport(0, 0, width, height);
    // Keeps the source flush with the top edge: a 128-high source in a 512-high target starts at y
    // 384.
    final int y = height - texture.height;
    // The region starts at texture.height with a negative height, so the source is sampled in
    // reverse along y.
    re.add(new Quad(0.0f, y, texture.width, texture.height, new TextureRegion(0.0f, texture.height, texture.width, -texture.height, texture)));
    re.draw();

    fb.unbind();
    // The framebuffer object is deleted only when OGL.desktop() is true.
    if(OGL.desktop())
      fb.delete();

    re.free();

    OGL.restore();
  }

  /**
   * Leaves this texture bound as the render target with saved state; unbindFramebuffer must
   * follow, since it uses fb and restores the state.
   */
  public void bindFramebuffer() {
    OGL.save();

    fb = new FrameBuffer(this);
    fb.bind();

    OGL.glViewport(0, 0, width, height);
    // Gives the y bounds as height then 0, the reverse of the order draw uses.
    Matrix.orthographic(OGL.projection(), 0.0f, height, width, 0.0f, 0.0f, 1.0f);
  }
  public void unbindFramebuffer() {
    fb.unbind();
    if(OGL.desktop())
      fb.delete();
    OGL.restore();
    // Clearing fb lets the next bindFramebuffer start fresh.
    fb = null;
  }

  public void clear() {
    // Clears the color buffer of this texture through a temporary framebuffer; unlike draw, it
    // always deletes that framebuffer.
    OGL.save();

    final FrameBuffer fb = new FrameBuffer(this);
    fb.bind();
    OGL.glViewport(0, 0, width, height);
    OGL.clearColorBuffer();
    fb.unbind();
    fb.delete();

    OGL.restore();
  }
  public void saveToPNG(final String path) {
    OGL.save();

    final FrameBuffer fb = new FrameBuffer(this);
    fb.bind();

    // Reads the pixels of the bound framebuffer, which is this texture, and writes them to path.
    TextureUtils.fbToPNG(width, height, path);

    fb.unbind();
    fb.delete();

    OGL.restore();
  }

	public void bind(final int texUnit) {
		// The unit is recorded so that later update calls activate the same unit.
		unit = texUnit;
		OGL.activeTexture(unit);
    OGL.bindTexture(data.target, id);
	}

  public void delete() {
		// -1 marks a deleted texture, so repeated delete or free calls do nothing; data is left
		// untouched.
		if(id == -1)
			return;
    OGL.removeTexture(this);
		id = -1;
	}

	@Override
	public void free() {
	  delete();
	}

	public static int getSupportedCompressionFormat() {
		// Checks substrings in the order PVRTC, ATITC, S3TC, and the first match wins, so a driver
		// listing both PVRTC and S3TC reports PVRTC.
		final String str = OpenGL.glGetString(OpenGL.GL_EXTENSIONS);

		if (str.contains("GL_IMG_texture_compression_pvrtc"))
			return PVRTC;
		if (str.contains("GL_AMD_compressed_ATC_texture") || str.contains("GL_ATI_texture_compression_atitc"))
			return ATITC;
		if (str.contains("GL_OES_texture_compression_S3TC") || str.contains("GL_EXT_texture_compression_s3tc"))
			return S3TC;

		return NONE;
	}
	public static String getFormatString(final int format) {
		// Unmatched values, including BGR and BGRA, yield UNDEFINED. The cases carry the same
		// values as the constants above written in hex, so RGBA (6408, 0x1908) yields "RGBA".
		String str = "UNDEFINED";

		switch(format) {
		case 0x1900: // GL_COLOR_INDEX
			str = "INDEXED";
			break;
		case 0x1907: // GL_RGB
			str = "RGB";
			break;
		case 0x1908: // GL_RGBA
			str = "RGBA";
			break;
		case 0x1909: // GL_LUMINANCE
			str = "LUMINANCE";
			break;
		case 0x190A: // GL_LUMINANCE_ALPHA
			str = "LUMINANCE_ALPHA";
			break;

		case 0x804F: // GL_RGB4
			str = "RGB4";
			break;
		case 0x8051: // GL_RGB8
			str = "RGB8";
			break;
		case 0x8054: // GL_RGB16
			str = "RGB16";
			break;
		case 0x8056: // GL_RGBA4
			str = "RGBA4";
			break;
		case 0x8058: // GL_RGBA8
			str = "RGBA8";
			break;
		case 0x805B: // GL_RGBA16
			str = "RGBA16";
			break;

		case 0x83F0: // DXT 1
			str = "DXT1A";
			break;
		case 0x83F1: // DXT 1
			str = "DXT1C";
			break;
		case 0x83F2: // DXT 3
			str = "DXT3";
			break;
		case 0x83F3: // DXT 5
			str = "DXT5";
			break;

		case 0x8C92:
			str = "ATC";
			break;
		case 0x8C93:
			str = "ATCI";
			break;
		case 0x87EE:
			str = "ATCA";
			break;

		case 0x8C00: // PVR 4bpp
			str = "PVRTC_RGB_4BPP";
			break;
		case 0x8C01: // PVR 2bpp
			str = "PVRTC_RGB_2BPP";
			break;
		case 0x8C02: // PVR alpha 4bpp
			str = "PVRTC_RGBA_4BPP";
			break;
		case 0x8C03: // PVR alpha 2bpp
			str = "PVRTC_RGBA_2BPP";
			break;

		case 0x8D64: // ETC1
			str = "ETC1";
			break;
		case 0x8D65: // ETC2
			str = "ETC2";
			break;

		case 0x8C41:
			str = "sRGB";
			break;
		case 0x8C43:
			str = "sRGBA";
			break;
		}

		return str;
	}
}

/*
 * Lays out and draws text through a TextRender, with rasterising done by the glyphRender field,
 * which must be set before any call that uses it. Images from the text(...) calls are collected in
 * buffer and packed into GlyphsAtlas textures by set(), while packGlyph places single glyphs into
 * the last atlas, growing it to MAX_TEXTURE_SIZE or opening a new one. The add overloads turn
 * strings or Text objects into glyph quads placed by bounds, horLayout and verLayout, using
 * per-pair kerning and the current scaling. GL work that starts from async callbacks is queued on
 * the App; it runs with this manager's GL context current and then restores the previous one.
 */
package io.syremex.text;

import io.syremex.api.App;
import io.syremex.collections.Array;
import io.syremex.colors.RGB;
import io.syremex.colors.RGBA;
import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.context.GLViewport;
import io.syremex.graphics.context.OGL;
import io.syremex.graphics.context.OpenGL;
import io.syremex.graphics.textures.Texture;
import io.syremex.graphics.textures.TextureRegion;
import io.syremex.lang.interfaces.Callback;
import io.syremex.lang.interfaces.Freeable;
import io.syremex.log.Logger;
import io.syremex.math.MathUtils;
import io.syremex.math.algorithms.packing.BinPacker;
import io.syremex.math.geometry.Rectangle;
import io.syremex.tasks.Task;
import io.syremex.text.api.BiDi;
import io.syremex.text.api.Font;
import io.syremex.text.api.FontFace;
import io.syremex.text.icu.ArabicShaping;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * face(String) is the only abstract method here, so subclasses decide how font faces are loaded.
 */
abstract class TextManagerApi implements Freeable {

  static final boolean DEBUG = false;

  public static final String ASCII = "!\"#$%'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~ ";

  /**
   * Sets the initial capacity of buffer. It is also the render buffer size for the two shorter
   * constructors. The buffer field always uses this value, even when a constructor is given its
   * own bufferSize.
   */
  protected static int BUFFER_SIZE = 512;
  /**
   * Width and height of every atlas texture made by createAtlas, and the size packGlyph grows a
   * smaller last atlas to. Because it is static, changing it affects every manager.
   */
  protected static int MAX_TEXTURE_SIZE = 2048;

  /**
   * Read only in the constructor, so setShareShader has no effect on managers that already exist.
   */
  private static boolean SHARE_SHADER;

  /**
   * Images delivered by the text(...) callbacks wait here until set() packs them into atlases.
   */
  protected final Array<AtlasNode> buffer = new Array<>(BUFFER_SIZE);
  private final App app;
  protected final TextRender render;
  protected GlyphRenderApi glyphRender;

  protected BiDi bidi;

  protected final Array<FontFace> faces = new Array<>(1);
  protected final Array<GlyphsAtlas> atlases = new Array<>(1);
  /**
   * Every Glyphs created by glyphs(...) is kept here, so scale() can rescale it and free() can
   * release it.
   */
  protected final Array<Glyphs> glyphs = new Array<>(512);
  /**
   * Multiplies every advance, kerning, lsb and font height that the layout methods use.
   */
  protected float scaling;
  protected final ArabicShaping arabicShaping;
  /**
   * GL context recorded at construction; queued atlas tasks switch to it before touching textures.
   */
  final int glContext;

  /**
   * Box that the add overloads and TextLayout position text within; only its width and height
   * decide whether add(Text) rebuilds a layout.
   */
  protected final Rectangle bounds = new Rectangle();

  protected Layout horLayout = Layout.START;
  protected Layout verLayout = Layout.TOP;

  public TextManagerApi(App app) {
    this(app, 1f);
  }

  public TextManagerApi(App app, final float scaling) {
    this(app, scaling, BUFFER_SIZE);
  }

  /**
   * Must be called with the intended GL context current, because that context is captured into
   * glContext.
   */
  public TextManagerApi(App app, final float scaling, int bufferSize) {
    super();
    this.app = app;
    this.render = new TextRender(bufferSize, SHARE_SHADER);
    this.scaling = scaling;
    this.arabicShaping = new ArabicShaping(28);
    this.glContext = OGL.current();
  }

  /**
   * Set max texture size and max number of textures
   *
   * @param maxSize - max texture size
   * @param maxTextures - max number of allowed textures
   */
  public static void set(final int maxSize, final int maxTextures) {
    // Both values are static, so they apply to all managers; TextRender.MAX_TEXTURES also caps how
    // many atlases createAtlas and packLeftovers produce.
    TextRender.MAX_TEXTURES = maxTextures;
    MAX_TEXTURE_SIZE = maxSize;
  }

  /**
   * Set max texture size
   *
   * @param size - max size of the texture (width and height)
   */
  public static void setMaxTextureSize(final int size) {
    TextManagerApi.MAX_TEXTURE_SIZE = size;
  }

  /**
   * Set max number of allowed textures
   *
   * @param numberOfTextures - max number of allowed textures
   */
  public static void setMaxTextures(final int numberOfTextures) {
    TextRender.MAX_TEXTURES = numberOfTextures;
  }

  /**
   * Set true if several TextManagers will be in use
   *
   * This method MUST be called before TextManager creation
   *
   * @param shouldSharedShader - if need's to use shared shader for all TextManagers
   */
  public static void setShareShader(boolean shouldSharedShader) {
    SHARE_SHADER = shouldSharedShader;
  }

  /**
   * Rescales existing glyph sets by the ratio of new to old scaling: going from 1 to 2 gives diff
   * = 2, and going from 2 to 3 gives 1.5. The render projection is also refreshed from the
   * manager's GL context.
   */
  public void scale(final float scaling) {
    render.projection(OGL.projection(glContext));
    final float diff = 1f / this.scaling * scaling;
    for (Glyphs g : glyphs) {
      g.scale(diff);
    }
    this.scaling = scaling;
  }

  public void shader(final ShaderProgram shader) {
    render.shader(shader);
  }

  public abstract FontFace face(final String resource);

  public void addFace(final FontFace face) {
    this.faces.add(face);
  }

    /**
     * Asynchronous: the image is added to buffer before the caller's callback runs, so it gets
     * packed on the next set().
     */
    public void text(final String string, final Font font, final Callback<TextImage> callback) {
        glyphRender.getText(string, font, scaling, image -> {
            buffer.add(image);
            callback.run(image);
        });
    }

    /**
     * Same as the single-line variant, but glyphRender wraps the text into the given width and
     * height.
     */
    public void text(final String string, final int width, final int height, final Font font, final Callback<TextImage> callback) {
        glyphRender.getParagraph(string, width, height, font, scaling, image -> {
            buffer.add(image);
            callback.run(image);
        });
    }

    public void set() {

        if (buffer.isEmpty()) {
            return;
        }
        OGL.current();
        // Counter for atlas indexes handed out, starting at 0; the whole chain of pack callbacks
        // shares it.
        final AtomicInteger c = new AtomicInteger();
        // Packs the buffered images into atlases. Nodes left over from a pack go into a new atlas
        // with the next index until nothing is left or MAX_TEXTURES is reached.
        // Each further pack continues from the callback of the previous one, which is queued on
        // the app, until a pack reports no leftovers.
        setAtlas(buffer, 128, 64, true, true, c.getAndIncrement(), atlas -> packLeftovers(atlas, c));
    }

  public Glyphs glyphs(final Font font) {
    return glyphs(null, font);
  }

  /**
   * Capacity is the string length, or 128 when no string is given. Every result is registered so
   * that later scale() and free() calls reach it.
   */
  public Glyphs glyphs(final String string, final Font font) {
    final Glyphs glyphs = new Glyphs(font, string == null ? 128 : string.length(), this);
    glyphs.setGlyphs(string);
    this.glyphs.add(glyphs);
    return glyphs;
  }

  public void layout(final Layout horizontal, final Layout vertical) {
    if (this.horLayout != horizontal) {
      this.horLayout = horizontal;
    }
    if (this.verLayout != vertical) {
      this.verLayout = vertical;
    }
  }

  /**
   * Integer codes are mapped through Layout.horizontal and Layout.vertical.
   */
  public void layout(final int horizontal, final int vertical) {
    this.horLayout = Layout.horizontal(horizontal);
    this.verLayout = Layout.vertical(vertical);
  }

  public void bounds(final Rectangle rect) {
    this.bounds.set(rect);
  }

  public void bounds(final float x, final float y, final float width, final float height) {
    this.bounds.set(x, y, width, height);
  }

  /**
   * Places a prebuilt image at an absolute position; bounds and layout are not applied.
   */
  public void add(TextImage image, float x, float y) {
    render.add(image, x, y);
  }

  public void add(final String string, final Glyphs glyphs) {
    add(string, glyphs, false);
  }


  /**
   * Lays out one line with no wrapping. For vertical placement, TOP draws at bounds.y, CENTER
   * starts at mid-height and lifts each glyph by half its font height, and BOTTOM starts at the
   * bottom and lifts by the full height. Example: bounds.y=10, height=40, CENTER gives y=30; a
   * 16-high font at scaling 1 draws at 30-8=22.
   */
  public void add(final String string, final Glyphs glyphs, final boolean clip) {
    if (string == null || string.isEmpty()) {
      return;
    }
    float x = bounds.x;
    float y;
    boolean baseline = false;
    boolean height = false;
    if (verLayout == Layout.CENTER) {
      y = bounds.y + MathUtils.round(bounds.height * .5f);
    } else if (verLayout == Layout.BOTTOM) {
      y = MathUtils.round(bounds.y + bounds.height);
      height = true;
    } else {
      y = MathUtils.round(bounds.y);
      baseline = true;
    }
    final float halfScale = scaling * .5f;

    if (horLayout != Layout.END) {
      // LEFT - STANDARD LAYOUT
      int range = 0, currentRange;
      int c0 = string.codePointAt(0);
      if (horLayout == Layout.CENTER) {
        // CENTER records the render index before this string and lays out from x=0, so the whole
        // run can later be shifted by one offset.
        range = render.index();
        x = 0;
      }
      // Each step reads the next code unit ahead to get the kerning pair; the last character pairs
      // with itself and gets no kerning. Stepping by the char count of each code point keeps a
      // surrogate pair as one step.
      for (int i = 0, j = string.length(), c1; i < j; c0 = c1) {
        float kerning = 0f;
        c1 = c0;
        i += Character.charCount(c0);
        if (i < j) {
          c1 = string.codePointAt(i);
          kerning = glyphs.kerning(c0, c1);
        }
        Glyph glyph = glyphs.getGlyph(c0);
        // Glyphs that are not displayable add neither a quad nor an advance. Displayable glyphs
        // that are not drawable still advance x.
        if (!glyph.displayable()) {
          continue;
        }
        float heightOffset = baseline ? 0 : (height ? glyphs.getHeight(glyph.getFontIndex()) * scaling : glyphs.getHeight(glyph.getFontIndex()) * halfScale);
        if (glyph.drawable()) {
          render.add(glyph, x - glyph.lsb * scaling, MathUtils.round(y - heightOffset));
        }
        x += (glyph.advance + kerning) * scaling;
        // The glyph that crosses the right edge has already been added, so it can overhang the
        // bounds.
        if (clip && x > bounds.x + bounds.width) {
          break;
        }
      }

      if (horLayout == Layout.CENTER) {
        // Centres the run of width x inside bounds: with bounds.x=100, width=300 and a run of 120,
        // the shift is 100 + round(90) = 190.
        final float xDiff = bounds.x + MathUtils.round((bounds.width - x) / 2);

        currentRange = render.index();
        // Each step covers four records, 12 floats apart when render.multiple() is true and 8
        // otherwise; only the first value of each record receives xDiff. This relies on range
        // starting on a record boundary.
        if (render.multiple()) {
          for (; range < currentRange; range += 12 * 4) {
            render.buffer[range] += xDiff;
            render.buffer[range + 12] += xDiff;
            render.buffer[range + 12 * 2] += xDiff;
            render.buffer[range + 12 * 3] += xDiff;
          }
        } else {
          for (; range < currentRange; range += 8 * 4) {
            render.buffer[range] += xDiff;
            render.buffer[range + 8] += xDiff;
            render.buffer[range + 8 * 2] += xDiff;
            render.buffer[range + 8 * 3] += xDiff;
          }
        }
      }

    } else {
      // END - STANDARD LAYOUT, INVERTED
      x = bounds.x + bounds.width;
      // Walks the code points backwards from the right edge, so kerning is looked up as (previous,
      // current), matching the forward order.
      for (int i = string.length(), c0 = string.codePointBefore(i), c1; i > 0; c0 = c1) {
        float kerning = 0f;
        c1 = c0;
        i -= Character.charCount(c0);
        if (i > 0) {
          c1 = string.codePointBefore(i);
          kerning = glyphs.kerning(c1, c0);
        }
        Glyph glyph = glyphs.getGlyph(c0);
        if (!glyph.displayable()) {
          continue;
        }
        // Kerning is subtracted here because x moves leftward; the glyph is drawn shifted by its
        // lsb, as in the forward layout.
        float w = (glyph.advance - kerning) * scaling;
        x -= w;
        float heightOffset = baseline ? 0 : (height ? glyphs.getHeight(glyph.getFontIndex()) * scaling : glyphs.getHeight(glyph.getFontIndex()) * halfScale);
        if (glyph.drawable()) {
          render.add(glyph, x - glyph.lsb * scaling, MathUtils.round(y - heightOffset));
        }
      }
    }
  }

  /**
   * Multi-line layout. The TextLayout is built on first use, and rebuilt only when the bounds
   * width or height changes; moving bounds reuses it. If the layout reports set == false, the
   * value falls back to single-line add and text.set stays false, so the next call tries again.
   */
  public void add(final Text text, final Glyphs glyphs) {
    final Glyph space = glyphs.getGlyph(Glyphs.s);
    final TextLayout layout;
    if (!text.set) {
      text.layout = new TextLayout(text.value, glyphs, bounds);
      if (!text.layout.set) {
        add(text.getValue(), glyphs);
        return;
      }
      text.set = true;
      layout = text.layout;
    } else {
      if (text.layout.bounds.width != bounds.width
        || text.layout.bounds.height != bounds.height) {

        layout = text.layout = new TextLayout(text.value, glyphs, bounds);
      } else {
        layout = text.layout;
      }
    }
    // The vertical start uses the whole layout height: CENTER splits the spare height evenly, and
    // BOTTOM puts the last line at the bottom edge.
    float y;
    if (verLayout == Layout.CENTER) {
      y = bounds.y + MathUtils.round((bounds.height - layout.height) * .5f);
    } else if (verLayout == Layout.BOTTOM) {
      y = MathUtils.round(bounds.y + bounds.height - layout.height);
    } else {
      y = MathUtils.round(bounds.y);
    }
    float x;

    float maxWidth = 0f;

    final GLViewport viewport = OGL.getViewport();

    // Each line, empty or not, moves y down by the font height times scaling.
    for (TextLine line : layout.lines) {
      if (!line.empty()) {
        if (horLayout == Layout.CENTER) {
          x = bounds.x + MathUtils.round((bounds.width - line.width) * .5f);
        } else if (horLayout == Layout.END) {
          x = bounds.x + bounds.width - line.width;
        } else {
          x = bounds.x;
        }
        for (TextWord word : line.words) {
          if (!word.set()) {
            continue;
          }
          add(word.codepoints, glyphs, x, y, viewport);
          // Spaced words are followed by the width of the space glyph, taken from Glyphs.s.
          x += word.width + (word.spaced ? space.width : 0);
        }
      }
      if (line.width > maxWidth) {
        maxWidth = line.width;
      }
      y += glyphs.font.getHeight() * scaling;
    }
  }

  /**
   * Builds a new TextLayout against the current bounds on every call; both size queries cost a
   * full layout pass.
   */
  public float getWidth(final String string, final Glyphs glyphs) {
    return new TextLayout(string, glyphs, bounds).width;
  }

  public float getHeight(String string, Glyphs glyphs) {
    return new TextLayout(string, glyphs, bounds).height;
  }

  /**
   * Returns 0 until add(Text) has built the text's layout.
   */
  public float getWidth(Text text) {
    if (text.layout != null) {
      return text.layout.width;
    }
    return 0f;
  }

  public final float getHeight(Text text) {
    if (text.layout != null) {
      return text.layout.height;
    }
    return 0f;
  }

  /**
   * Sums (advance + kerning) * scaling over drawable glyphs only, with no bounds or wrapping. A
   * displayable but non-drawable glyph adds nothing here, although add(String...) advances past
   * it.
   */
  public final float getLineWidth(final String string, final Glyphs glyphs) {
    if (string == null || string.isEmpty()) {
      return 0f;
    }
    float w = 0f;
    int c0 = string.codePointAt(0);
    for (int i = 0, j = string.length(), c1; i < j; c0 = c1) {
      float kerning = 0f;
      c1 = c0;
      i += Character.charCount(c0);
      if (i < j) {
        c1 = string.codePointAt(i);
        kerning = glyphs.kerning(c0, c1);
      }
      Glyph glyph = glyphs.getGlyph(c0);
      if (glyph.drawable()) {
        w += (glyph.advance + kerning) * scaling;
      }
    }
    return w;
  }

  /**
   * Same step that add(Text) moves down by between lines.
   */
  public final float getLineHeight(final Glyphs glyphs) {
    return glyphs.font.getHeight() * scaling;
  }

  /**
   * Prepare text for displaying apply arabic shaping algorithm and BiDi
   */
  public String i18n(final String string) {
    return arabicShaping(bidi(string));
  }

  /**
   * Bi-directional process
   */
  public String bidi(final String string) {
    return bidi.process(string);
  }

  /**
   * Apply arabic shaping algorithm
   */
  public String arabicShaping(final String string) {
    // On a shaping failure the error is traced and the input is returned unchanged.
    try {
      return arabicShaping.shape(string);
    } catch (ArabicShaping.ArabicShapingException ex) {
      Logger.trace("ArabicShapingException! The string cannot be converted", ex);
      return string;
    }
  }

  /**
   * Finds the pen position at a char offset. It adds up the scaled advance and kerning of drawable
   * glyphs, starting from the given advance, until the code-unit offset reaches index. Example:
   * "AB" with index 1 stores index 1 and the start plus A's advance plus kerning(A,B). An index
   * inside a surrogate pair resolves to the next code point, and an index past the end stores the
   * full length and total width.
   */
  public void setGlyphAt(final GlyphData glyphData, final String string, final Glyphs glyphs, float advance, int index) {
    if (string.isEmpty()) {
      return;
    }
    int c0 = string.codePointAt(0);
    for (int i = 0, j = string.length(), c1; i < j; c0 = c1) {
      if (i >= index) {
        glyphData.index = i;
        glyphData.advance = advance;
        return;
      }
      float kerning = 0f;
      c1 = c0;
      i += Character.charCount(c0);
      if (i < j) {
        c1 = string.codePointAt(i);
        kerning = glyphs.kerning(c0, c1);
      }
      Glyph glyph = glyphs.getGlyph(c0);
      if (glyph != null && glyph.drawable()) {
        advance += (glyph.advance + kerning) * scaling;
      }
    }
    glyphData.index = string.length();
    glyphData.advance = advance;
  }

  /**
   * Hit test: walks drawable glyphs, keeping w as the previous left edge and advance as the
   * current one. When advance first reaches pos, it picks whichever edge is closer, with ties
   * going to the previous one. Example with glyphs 10 wide from 0 and pos 14: at i=2 the advance
   * is 20, and 14-10 <= 20-14, so the result is index 1, advance 10. If pos is at or before the
   * start, the result is index 0; if it is past the end, the result is the string length and the
   * total width.
   */
  public void setGlyphAt(final GlyphData glyphData, final String string, final Glyphs glyphs, float advance, float pos) {
    if (string.isEmpty()) {
      glyphData.index = 0;
      glyphData.advance = advance;
      return;
    }
    int c0 = string.codePointAt(0);
    float w = advance;
    for (int i = 0, j = string.length(), c1; i < j; c0 = c1) {
      float kerning = 0f;
      c1 = c0;
      int next = i + Character.charCount(c0);
      if (next < j) {
        c1 = string.codePointAt(next);
        kerning = glyphs.kerning(c0, c1);
      }
      Glyph glyph = glyphs.getGlyph(c0);
      if (glyph != null && glyph.drawable()) {
        if (advance >= pos) {
          // UPCOMING OUT OF BOUNDS - ROUND TO NEAREST GLYPH
          if (pos - w <= advance - pos) {
            // PREVIOUS
            glyphData.index = Math.max(i - 1, 0);
            glyphData.advance = w;
          } else {
            // CURRENT
            glyphData.index = i;
            glyphData.advance = advance;
          }
          return;
        }
        w = advance;
        advance += (glyph.advance + kerning) * scaling;
      }
      i = next;
    }
    glyphData.index = string.length();
    glyphData.advance = advance;
  }

  protected final boolean canDisplay(final int codepoint, final Font font) {
    return glyphRender.canDisplay(codepoint, font);
  }

  protected final void setGlyph(final Glyph glyph, final int codepoint, final Font font, final Callback<Glyph> callback) {
    glyphRender.setGlyph(glyph, codepoint, font, callback);
  }

  protected float getScale() {
    return scaling;
  }

  public final void color(final int red, final int green, final int blue, final float alpha) {
    this.render.rgba(red, green, blue, alpha);
  }

  public final void color(final RGBA rgba) {
    this.render.rgba(rgba);
  }

  public final void color(final RGB rgb) {
    this.render.rgba(rgb, 1f);
  }

  public final void color(final RGB rgb, final float alpha) {
    this.render.rgba(rgb, alpha);
  }

  public final void clear() {
    this.render.clear();
  }

  public final void draw() {
    this.render.draw();
  }

  public final void draw(final float[] transformMatrix) {
    this.render.draw(transformMatrix);
  }

  public final void draw(final boolean transformMatrix, final boolean projectionMatrix) {
    this.render.draw(transformMatrix, projectionMatrix);
  }

  /**
   * Unlike the other draw overloads, this one selects TextRender.MIN_ACTIVE_TEXTURE and binds a
   * texture before delegating.
   */
  public final void draw(final float[] matrix, final boolean transform, final boolean projection) {
    OGL.activeTexture(TextRender.MIN_ACTIVE_TEXTURE);
    // Binds the first atlas texture on the text unit before drawing; there must be at least one
    // atlas.
    OGL.bindTexture(OpenGL.GL_TEXTURE_2D, atlases.first().texture.id);
    render.draw(matrix, transform, projection);
  }

  /**
   * Releases the glyph sets, then each face and atlas, then their arrays, and finally the render
   * and glyphRender when they are present.
   */
  @Override
  public void free() {
    this.glyphs.free();
    for (FontFace f : this.faces) {
      f.free();
    }
    for (GlyphsAtlas ga : this.atlases) {
      ga.free();
    }
    this.faces.free();
    this.atlases.free();
    if (this.render != null) {
      this.render.free();
    }
    if (this.glyphRender != null) {
      this.glyphRender.free();
    }
  }

  /**
   * glyphRender packs the nodes into an atlas with the given index. When the result arrives, a
   * task is queued that uploads atlas.data into a texture under glContext and drops the CPU copy.
   * If render accepts the texture, the atlas is recorded and the callback gets null first; in
   * every case the callback then gets the atlas itself.
   */
  private void setAtlas(final Array<AtlasNode> nodes, final int rangeSize, final int paddingSize, final boolean packDuplicies, final boolean packBounding, final int index, final Callback<GlyphsAtlas> callback) {
    glyphRender.getAtlas(nodes, index, rangeSize, paddingSize, packDuplicies, packBounding, new Callback<GlyphsAtlas>() {
      @Override
      public void run(final GlyphsAtlas atlas) {
        app.queue(new Task(true, true) {
          @Override
          public void run() {
            final int currentContext = OGL.current();
            OGL.setAndRestore(glContext);
            atlas.texture = new Texture(atlas.data, (int) atlas.width, (int) atlas.height, Texture.RGBA, 9728, 10497);
            atlas.data = null;
            if (render.addTexture(atlas.texture)) {
              atlases.add(atlas);
              callback.run(null);
            }
            callback.run(atlas);
            OGL.setAndRestore(currentContext);
          }
        });
      }
    });
  }

  /**
   * Example with MAX_TEXTURES = 2: the first pack uses index 0; leftovers go to index 1, which
   * raises c to 2; any further leftovers stop there, and unpacked is then cleared on every atlas.
   */
  private void packLeftovers(final GlyphsAtlas atlas, final AtomicInteger c) {
    // A null report only announces that the texture was accepted; the atlas follows it.
    if (atlas == null) {
      return;
    }
    if (atlas.unpacked != null && !atlas.unpacked.isEmpty() && c.get() < TextRender.MAX_TEXTURES) {
      setAtlas(atlas.unpacked, 128, 64, true, true, c.getAndIncrement(), next -> packLeftovers(next, c));
      return;
    }
    for (int i = 0, j = atlases.size(); i < j; i++) {
      atlases.get(i).unpacked = null;
    }
  }

  /**
   * At the atlas limit, glyphRender is asked to free resources and the glyph is left without a
   * region. Otherwise a full-size texture and packer are created; the new atlas's index is the
   * count before it is added, and the glyph is uploaded at once.
   */
  private void createAtlas(final Glyph glyph) {
    //ALLOW ONLY MAX NUMBER OF ATLASES
    if (atlases.size() >= TextRender.MAX_TEXTURES) {
      glyphRender.freeUpResources();
      return;
    }
    //CREATE NEW ATLAS
    Texture texture = new Texture(MAX_TEXTURE_SIZE, MAX_TEXTURE_SIZE, Texture.RGBA, 9728, 10497);
    int pW = texture.width;
    int pH = texture.height;
    GlyphsAtlas ga = new GlyphsAtlas(null, 0, 0, pW, pH);
    ga.index = atlases.size();
    ga.texture = texture;
    ga.packer = new BinPacker<>(MAX_TEXTURE_SIZE, MAX_TEXTURE_SIZE, 1);
    ga.packer.add(glyph);
    atlases.add(ga);
    render.addTexture(ga.texture);
    updateAtlas(ga, glyph);
  }

  /**
   * Gives the glyph its atlas index and region, and uploads the bitmap with y flipped: with a
   * height of 2048, a glyph at y=0 and 20 high goes to row 2028. The bitmap is then dropped, so it
   * cannot be uploaded again.
   */
  private void updateAtlas(final GlyphsAtlas atlas, final Glyph glyph) {
    final Texture texture = atlas.texture;
    glyph.textureIndex = atlas.index;
    glyph.region = new TextureRegion(glyph.x, glyph.y, glyph.width, glyph.height, atlas.texture);
    atlas.texture.update((int) glyph.x, texture.height - (int) (glyph.y + glyph.height), (int) glyph.width, (int) glyph.height, Texture.RGBA, glyph.bitmap);
    //SCALE
    glyph.adjust(scaling);
    glyph.bitmap = null;
  }

  /**
   * Runs later on the app queue. When the last atlas is smaller than MAX_TEXTURE_SIZE in either
   * dimension, it is first grown: its old texture is drawn into a full-size one and deleted. The
   * new packer reserves a node of packedWidth by packedHeight, so new glyphs avoid the copied
   * content. Old node regions are reset to the new size and freed. If the glyph does not fit, the
   * packer is set to null, which marks that atlas as full, and a new atlas is opened.
   */
  protected void packGlyph(final Glyph glyph) {
        app.queue(new Task(true, true) {
            @Override
            public void run() {
                final int currentContext = OGL.current();
                OGL.setAndRestore(glContext);

                // This path restores the previous GL context before it returns.
                if (atlases.isEmpty()) {
                    createAtlas(glyph);
                    OGL.setAndRestore(currentContext);
                    return;
                }

                GlyphsAtlas atlas = atlases.last();

                Texture texture = null;
                if (atlas.width < MAX_TEXTURE_SIZE || atlas.height < MAX_TEXTURE_SIZE) {
                    // RESIZE
                    OGL.activeTexture(atlas.texture.unit);
                    texture = new Texture(MAX_TEXTURE_SIZE, MAX_TEXTURE_SIZE, Texture.RGBA,
                            9728, 10497);
                    texture.draw(atlas.texture);
                    atlas.texture.delete();
                    atlas.width = texture.width;
                    atlas.height = texture.height;
                    atlas.texture = texture;
                    atlas.packer = new BinPacker<>(MAX_TEXTURE_SIZE, MAX_TEXTURE_SIZE, 1);
                    atlas.packer.add(new AtlasNode(null, 0, 0, atlas.packedWidth, atlas.packedHeight));
                    // RESET REGIONS
                    if (atlas.glyphs != null) {
                        for (AtlasNode node : atlas.glyphs) {
                            if (node.region != null) {
                                node.region.set(texture.width, texture.height);
                                node.region.free();
                            }
                        }
                        atlas.glyphs = null;
                    }
                }

                //PACK GLYPH
                if (atlas.packer != null) {
                    if (atlas.packer.add(glyph)) {
                        updateAtlas(atlas, glyph);
                    } else {
                        atlas.packer = null;
                        createAtlas(glyph);
                    }
                } else {
                    createAtlas(glyph);
                }
                OGL.setAndRestore(currentContext);
            }
        });
    }

  /**
   * Adds the glyphs of a word's codepoints starting at the given position
   *
   * @param x - left
   * @param y - top
   */
  private void add(int[] codepoints, final Glyphs glyphs, float x, float y, final GLViewport viewport) {
    int c0 = codepoints[0];
    for (int i = 0, j = codepoints.length, c1; i < j; c0 = c1) {
      float kerning = 0f;
      c1 = c0;
      ++i;
      if (i < j) {
        c1 = codepoints[i];
        kerning = glyphs.kerning(c0, c1);
      }

      Glyph glyph = glyphs.getGlyph(c0);
      if (!glyph.drawable()) {
        continue;
      }
      float x0 = x - glyph.lsb * scaling;
      x += (glyph.advance + kerning) * scaling;
      render.add(glyph, x0, y);
    }
  }

  /**
   * Adds the glyphs of the codepoints starting at the given position
   *
   * @param x - left
   * @param y - bottom
   */
  private void add(int[] codepoints, final Glyphs glyphs, float x, float y) {
    int c0 = codepoints[0];
    for (int i = 0, j = codepoints.length, c1; i < j; c0 = c1) {
      float kerning = 0f;
      c1 = c0;
      ++i;
      if (i < j) {
        c1 = codepoints[i];
        kerning = glyphs.kerning(c0, c1);
      }

      Glyph glyph = glyphs.getGlyph(c0);
      if (!glyph.drawable()) {
        continue;
      }
      float x0 = x - glyph.lsb * scaling;
      x += (glyph.advance + kerning) * scaling;
      render.add(glyph, x0, y);
    }
  }

  private void debug(Texture texture) {}
}

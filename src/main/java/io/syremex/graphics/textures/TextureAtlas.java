/*
 * Holds a fixed-size array of TextureRegion entries, filled in order through add. The capacity
 * comes from a constructor or setAmount, and each add takes the next slot. The flag-based add
 * builds regions from two int arrays: components whose flag is set are fixed and come from D, and
 * the rest are read from each stride of S.
 */
package io.syremex.graphics.textures;

import io.syremex.lang.interfaces.Freeable;

public class TextureAtlas implements Freeable {

  /**
   * Bit flags marking which of x, y, width and height are fixed for every region.
   */
  public static final int X = 0x01;
  public static final int Y = 0x02;
  public static final int W = 0x04;
  public static final int H = 0x08;

  private TextureRegion[] list;
  private int pointer;

  public TextureAtlas() {}

  public TextureAtlas(int _amount) {
    list = new TextureRegion[_amount];
  }

  public TextureAtlas(int flags, int D[], int S[], int offset, int source_width, int source_height) {
    // D holds one value per fixed component, so each record in S holds the other 4 - D.length
    // values; with flags W|H and D {32,32}, S holds x,y pairs.
    final int stride = 4 - D.length;
    final int amount = (S.length - offset) / stride;

    list = new TextureRegion[amount];
    add(flags, D, S, offset, amount, stride, source_width, source_height);
  }
  public TextureAtlas(int flags, int D[], int S[], int source_width, int source_height) {
    this(flags, D, S, 0, source_width, source_height);
  }
  public TextureAtlas(int data[], int source_width, int source_height) {
    // Each record is four ints: x, y, width, height.
    list = new TextureRegion[data.length / 4];
    add(data, source_width, source_height);
  }

  public void setAmount(int _amount) {
    list = new TextureRegion[_amount];
  }

  public void add(int data[], int source_width, int source_height) {
    add(data, 0, data.length / 4, 4, source_width, source_height);
  }

  public final void add(int[] data, int offset, int amount, int stride, int source_width, int source_height) {
    for(int i = 0, j = offset; i < amount; ++i, j += stride)
      add(data[j + 0], data[j + 1], data[j + 2], data[j + 3], source_width, source_height);
  }

  public final void add(int flags, int D[], int S[], int offset, int amount, int stride, int source_width, int source_height) {
    final boolean fx = (flags & X) == X;
    final boolean fy = (flags & Y) == Y;
    final boolean fw = (flags & W) == W;
    final boolean fh = (flags & H) == H;

    // position of each component inside D (fixed flags) or inside each stride of S (the others)
    final int _iy = fx ^ fy ? 0 : 1;
    final int _iw = fw ? (fx ? 1 : 0) + (fy ? 1 : 0) : (fx ? 0 : 1) + (fy ? 0 : 1);
    final int _ih = fh ? (fx ? 1 : 0) + (fy ? 1 : 0) + (fw ? 1 : 0) : (fx ? 0 : 1) + (fy ? 0 : 1) + (fw ? 0 : 1);

    // D[0] is read even when X is not set, so D needs at least one element; the value is then
    // overwritten from S.
    int x = D[0];
    int y = fy ? D[_iy] : 0;
    int w = fw ? D[_iw] : 0;
    int h = fh ? D[_ih] : 0;

    for(int i = 0, j = offset; i < amount; ++i, j += stride) {
      if(!fx) x = S[j];
      if(!fy) y = S[j + _iy];
      if(!fw) w = S[j + _iw];
      if(!fh) h = S[j + _ih];
      add(x, y, w, h, source_width, source_height);
    }
  }

  public final void add(int offset_x, int offset_y, int width, int height, int source_width, int source_height) {
    add(new TextureRegion(offset_x, offset_y, width, height, source_width, source_height));
  }
  public final void add(TextureRegion text) {
    // No capacity check: a null list throws NullPointerException and a full one throws
    // ArrayIndexOutOfBoundsException.
    list[pointer++] = text;
  }
  public final TextureRegion get(int i) { return list[i]; }
  public final TextureRegion[] list() { return list; }

  public int size() {
    // Returns the capacity, not the number of regions added.
    return list == null ? 0 : list.length;
  }

  @Override
  public void free() {
    if(list == null)
      return;
    for(TextureRegion t : list)
      t.free();
    // After free, list is null, so setAmount must run before adding again.
    list = null;
    pointer = 0;
  }
}

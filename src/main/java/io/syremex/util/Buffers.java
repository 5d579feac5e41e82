/*
 * Creates direct NIO buffers in native byte order, measures the remaining content of typed buffers
 * in bytes, and copies streams or arrays into byte buffers. Every typed allocator goes through
 * byteBuffer and converts its element count to bytes by shifting by the element width. The views
 * it returns take the byte buffer's native order.
 */
package io.syremex.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.nio.channels.Channels;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.ReadableByteChannel;

public class Buffers {

    public static ByteBuffer byteBuffer(int capacity) {
        return ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
    }

    public static CharBuffer charBuffer(int capacity) {
        // Capacity is counted in chars, and shifting by 1 doubles it to bytes, e.g. 10 chars need
        // 20 bytes. The int, long and double variants shift by 2 and 3 in the same way.
        return byteBuffer(capacity << 1).asCharBuffer();
    }

    public static ShortBuffer shortBuffer(int capacity) {
        return byteBuffer(capacity << 1).asShortBuffer();
    }

    public static IntBuffer intBuffer(int capacity) {
        return byteBuffer(capacity << 2).asIntBuffer();
    }

    public static FloatBuffer floatBuffer(int capacity) {
        return byteBuffer(capacity << 2).asFloatBuffer();
    }

    public static LongBuffer longBuffer(int capacity) {
        return byteBuffer(capacity << 3).asLongBuffer();
    }

    public static DoubleBuffer doubleBuffer(int capacity) {
        return byteBuffer(capacity << 3).asDoubleBuffer();
    }

    /**
     * Returns 0 for a null buffer, so optional buffers can be sized without a separate check.
     */
    public static int remainingSafe(Buffer buffer) {
        return buffer == null ? 0 : buffer.remaining();
    }

    public static int size(ByteBuffer buffer) {
        return buffer.remaining();
    }

    /**
     * Each size is the remaining element count times the element width in bytes, e.g. 5 remaining
     * ints give 20 bytes.
     */
    public static int size(CharBuffer buffer) {
        return buffer.remaining() << 1;
    }

    public static int size(ShortBuffer buffer) {
        return buffer.remaining() << 1;
    }

    public static int size(IntBuffer buffer) {
        return buffer.remaining() << 2;
    }

    public static int size(FloatBuffer buffer) {
        return buffer.remaining() << 2;
    }

    public static int size(LongBuffer buffer) {
        return buffer.remaining() << 3;
    }

    public static int size(DoubleBuffer buffer) {
        return buffer.remaining() << 3;
    }

    public static InputStream resource(String path, Class<?> clazz) {
        return clazz.getResourceAsStream(path);
    }

    /**
     * Reads the whole stream through a channel into a direct buffer that starts at 100000 bytes
     * and doubles whenever it fills. The buffer is returned flipped, so position 0 up to the limit
     * holds exactly the bytes read.
     */
    public static ByteBuffer toByteBuffer(final InputStream input) throws IOException, NonReadableChannelException {

        ByteBuffer buffer;
        try (ReadableByteChannel channel = Channels.newChannel(input)) {

            final int size = 100000; // 100 kb
            buffer = byteBuffer(size);
            // read the stream in chunks of <size>
            while (channel.read(buffer) != -1) {
                // A full buffer is flipped so that put copies from 0 to the old position. This
                // leaves large positioned just after the copied data, and the next channel read
                // keeps appending.
                if (buffer.remaining() == 0) {
                    // resize the buffer (double capacity)
                    ByteBuffer large = byteBuffer(buffer.capacity() * 2);
                    buffer.flip();
                    large.put(buffer);
                    buffer = large;
                }
            }
        }
        input.close();

        // Flipping switches from filling to reading: the limit becomes the byte count read and the
        // position returns to 0.
        buffer.flip();
        return buffer;
    }

    public static ByteBuffer toByteBuffer(byte[] bytes) {
        ByteBuffer buffer = byteBuffer(bytes.length);
        buffer.clear();
        buffer.put(bytes);
        buffer.flip();
        return buffer;

    }

    /**
     * Ints are written through an int view, which has its own position. The byte buffer therefore
     * stays at position 0 with its limit at capacity, e.g. 3 ints give a 12-byte buffer ready to
     * read in native order.
     */
    public static ByteBuffer toByteBuffer(int[] vector) {
        ByteBuffer buffer = byteBuffer(vector.length << 2);
        buffer.asIntBuffer().put(vector);
        return buffer;
    }

}

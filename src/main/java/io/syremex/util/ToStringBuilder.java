package io.syremex.util;

import java.util.Arrays;

/**
 * Builds strings of the form {@code SimpleName[x=1.0, y=2.0]}. Object arrays are printed with
 * their contents, nested arrays too.
 */
public class ToStringBuilder {

    private final StringBuilder builder = new StringBuilder(64);
    private final String name;
    private boolean first = true;

    public ToStringBuilder(Object owner) {
        name = owner.getClass().getSimpleName();
    }

    /** Appends {@code name=value}. */
    public ToStringBuilder append(String name, Object value) {
        separate();
        builder.append(name).append('=');
        // Only Object arrays are expanded. Primitive arrays such as int[] take the else branch and
        // print their identity string.
        if (value instanceof Object[]) {
            builder.append(Arrays.deepToString((Object[]) value));
        } else {
            builder.append(value);
        }
        return this;
    }

    /** Appends an already formatted part as it is, such as a super.toString(). */
    public ToStringBuilder append(String text) {
        separate();
        builder.append(text);
        return this;
    }

    private void separate() {
        // The first entry gets no separator; every later one is preceded by ", ".
        if (!first) builder.append(", ");
        first = false;
    }

    @Override
    public String toString() {
        // Example: appending x=1.0 and y=2.0 on a Point gives "Point[x=1.0, y=2.0]".
        return name + "[" + builder + "]";
    }
}

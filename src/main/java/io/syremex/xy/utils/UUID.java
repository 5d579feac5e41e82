package io.syremex.xy.utils;

/**
 * Wraps java.util.UUID; it overrides hashCode and equals, so two instances of the same value
 * count as the same key in a hash map.
 */
public final class UUID {

    private final java.util.UUID uuid;

    public UUID(String uuid) {
        // Throws IllegalArgumentException if the string is not in standard UUID form.
        this.uuid = java.util.UUID.fromString(uuid);
    }

    public UUID() {
        this.uuid = java.util.UUID.randomUUID();
    }

    @Override
    public final String toString() {
        return this.uuid.toString();
    }

    @Override
    public final int hashCode() {
        return this.uuid.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UUID)) {
            return false;
        }
        return this.uuid.equals(((UUID) other).uuid);
    }
}

/*
 * Holds a node's physics body settings and moves them to and from a DataFile, while clone gives an
 * independent copy. The order in write and read is the file layout: int type, five booleans, three
 * floats, then receiveCollisions.
 */
package io.syremex.xy.scene.file.node;

import io.syremex.files.DataFile;

import java.io.IOException;

/**
 * Physics body of a node. Defaults follow the physics library's body defaults.
 */
public class BodyDefinition implements DataFile.Entity {

    /**
     * These are the ints stored as type, so a stored 2 reads back as DYNAMIC.
     */
    public static final int STATIC = 0;
    public static final int KINEMATIC = 1;
    public static final int DYNAMIC = 2;

    /** {@link #STATIC}, {@link #KINEMATIC} or {@link #DYNAMIC}, the physics library's order. */
    public int type = STATIC;
    public boolean active = true;
    public boolean awake = true;
    public boolean allowSleep = true;
    public boolean fixedRotation;
    public boolean bullet;
    public float gravityScale = 1;
    public float linearDamping;
    public float angularDamping;
    /** Whether the node's component hears its collisions; components set it in onInit. */
    public boolean receiveCollisions;

    /**
     * Every field is a primitive, so the copy shares no state with this definition.
     */
    @Override
    public BodyDefinition clone() {
        BodyDefinition c = new BodyDefinition();
        c.type = type;
        c.active = active;
        c.awake = awake;
        c.allowSleep = allowSleep;
        c.fixedRotation = fixedRotation;
        c.bullet = bullet;
        c.gravityScale = gravityScale;
        c.linearDamping = linearDamping;
        c.angularDamping = angularDamping;
        c.receiveCollisions = receiveCollisions;
        return c;
    }

    @Override
    public void write(DataFile f) throws IOException {
        f.writeInt(type);
        f.writeBoolean(active);
        f.writeBoolean(awake);
        f.writeBoolean(allowSleep);
        f.writeBoolean(fixedRotation);
        f.writeBoolean(bullet);
        f.writeFloat(gravityScale);
        f.writeFloat(linearDamping);
        f.writeFloat(angularDamping);
        f.writeBoolean(receiveCollisions);
    }

    /**
     * Reads in exactly write's order; swapping any two lines would shift values, such as a damping
     * landing in gravityScale. The type is kept as read, with no check that it is 0, 1 or 2.
     */
    @Override
    public void read(DataFile f) throws IOException {
        type = f.readInt();
        active = f.readBoolean();
        awake = f.readBoolean();
        allowSleep = f.readBoolean();
        fixedRotation = f.readBoolean();
        bullet = f.readBoolean();
        gravityScale = f.readFloat();
        linearDamping = f.readFloat();
        angularDamping = f.readFloat();
        receiveCollisions = f.readBoolean();
    }
}

package io.syremex.xy.scene.file.node;

import io.syremex.files.DataFile;
import io.syremex.xy.physics.Shape;
import io.syremex.xy.physics.ShapeCircle;
import io.syremex.xy.physics.ShapePolygon;
import io.syremex.xy.physics.ShapeRectangle;

import java.io.IOException;

/**
 * Physics fixture of a node: its shape and material. Defaults follow the physics library's
 * fixture defaults.
 */
public class FixtureDefinition implements DataFile.Entity {

    /**
     * These numbers are stored in files as shapeType, so changing one breaks reading files already
     * written.
     */
    public static final int SHAPE_RECTANGLE = 1;
    public static final int SHAPE_CIRCLE = 2;
    public static final int SHAPE_POLYGON = 3;

    /** One of the SHAPE_ constants, 0 for no shape; tells the class of {@link #shape}. */
    public int shapeType;
    public Shape shape;
    public float density;
    public float friction = 0.2f;
    public float restitution;
    public boolean isSensor;
    public int categoryBits = 0x0001;
    public int maskBits = 0xFFFF;
    public int groupIndex;

    /**
     * The shape itself, not a copy; callers cast it by {@link #shapeType}.
     */
    public Shape getShape() {
        return shape;
    }

    /**
     * The shape is copied too, since callers scale and move their shapes in place.
     */
    @Override
    public FixtureDefinition clone() {
        FixtureDefinition c = new FixtureDefinition();
        c.shapeType = shapeType;
        c.shape = shape == null ? null : shape.clone();
        c.density = density;
        c.friction = friction;
        c.restitution = restitution;
        c.isSensor = isSensor;
        c.categoryBits = categoryBits;
        c.maskBits = maskBits;
        c.groupIndex = groupIndex;
        return c;
    }

    @Override
    public void write(DataFile f) throws IOException {
        // The field order here must match read() exactly, because the file holds the values in
        // sequence with no tags.
        f.writeInt(shapeType);
        // A shape follows only for a nonzero type, and read() creates none for 0, so both sides
        // agree on where density starts.
        if (shapeType != 0) f.write(shape);
        f.writeFloat(density);
        f.writeFloat(friction);
        f.writeFloat(restitution);
        f.writeBoolean(isSensor);
        f.writeInt(categoryBits);
        f.writeInt(maskBits);
        f.writeInt(groupIndex);
    }

    @Override
    public void read(DataFile f) throws IOException {
        // The type must be read first because it picks the shape class before that shape's payload
        // can be read.
        shapeType = f.readInt();
        shape = createShape(shapeType);
        if (shape != null) f.read(shape);
        density = f.readFloat();
        friction = f.readFloat();
        restitution = f.readFloat();
        isSensor = f.readBoolean();
        categoryBits = f.readInt();
        maskBits = f.readInt();
        groupIndex = f.readInt();
    }

    /**
     * Returns a fresh, empty shape of the class the type names, for read() to fill.
     */
    private static Shape createShape(int shapeType) throws IOException {
        switch (shapeType) {
            case 0:
                return null;
            case SHAPE_RECTANGLE:
                return new ShapeRectangle();
            case SHAPE_CIRCLE:
                return new ShapeCircle();
            case SHAPE_POLYGON:
                // With a list, so a polygon read with no vertices can still be written.
                return new ShapePolygon(0);
            default:
                // The shape's length is unknown, so nothing after it can be read.
                throw new IOException("Unknown fixture shape type " + shapeType);
        }
    }
}

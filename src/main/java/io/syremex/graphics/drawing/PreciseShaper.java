/*
 * Collects 2D shapes into two CPU-side float arrays and uploads them to OpenGL meshes when drawn.
 * Fills are plain triangles of 6 floats per vertex (x, y, r, g, b, a). Strokes are one quad per
 * segment: 4 vertices of 10 floats each (x, y, normal x, normal y, r, g, b, a, width, miter), and
 * the line shader receives the normals, width and miter. The path methods startPath, pathTo and
 * closePath write quads the same way as line(), then rewrite the normals of neighbouring vertices
 * so that both sides of a joint share one miter; pathFirst, pathLast and closed carry the path
 * between calls. Both arrays grow by doubling, and draw() renders the triangles before the lines
 * and by default empties both batches afterwards.
 */
package io.syremex.graphics.drawing;

import io.syremex.collections.Map;
import io.syremex.colors.RGB;
import io.syremex.colors.RGBA;
import io.syremex.files.TextReader;
import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.context.OGL;
import io.syremex.graphics.context.OpenGL;
import io.syremex.graphics.rendering.Mesh;
import io.syremex.lang.interfaces.Freeable;
import io.syremex.math.Bezier;
import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Circle;
import io.syremex.math.geometry.Geometry;
import io.syremex.math.geometry.Line;
import io.syremex.math.geometry.Point;
import io.syremex.math.geometry.Polygon;
import io.syremex.math.geometry.Rectangle;
import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;

/**
 * Implements Freeable so that an owner releases both meshes and both shader programs through
 * free().
 */
public class PreciseShaper implements Freeable {

    //
    // Lines
    //

    private final Line pathFirst = new Line();
    /**
     * pathFirst holds the current path's start point (start) and its second point (end), which
     * closePath needs to miter the starting corner; pathLast holds the most recent segment, which
     * the next pathTo joins to.
     */
    private final Line pathLast = new Line();
    private float lineWidth = 2.0f;
    /**
     * False while a path's last end still carries join normals; startPath and drawLines then call
     * endLastLine to square that end.
     */
    private boolean closed = true;
    /**
     * Scratch vectors shared by rectObj, drawRect, fillRect and circleObj; each of these methods
     * sets them before reading them.
     */
    private Vector p1 = new Vector();
    private Vector p2 = new Vector();
    private Vector p3 = new Vector();
    private Vector p4 = new Vector();
    /**
     * bpoint receives each Bézier sample and point each circle vertex; vec4 keeps drawCircle's
     * first point in x,y and its previous point in z,w.
     */
    private final Point bpoint = new Point();
    private final Point point = new Point();
    private final Vec4 vec4 = new Vec4();
    private boolean drawLines;
    /**
     * One less than the quad capacity, so addLine grows the buffer before the final slot is used:
     * with capacity 100 this is 99, and writing the 100th quad triggers growth.
     */
    private int maxLines;
    private PolyLine polyLine;
    /**
     * Counts every quad in the buffer; drawLines uses it for the number of indices.
     */
    private int linesNum;
    /**
     * Segments added since the last startPath; zero marks the next pathTo as the first segment of
     * a path.
     */
    private int pathSegments;
    /**
     * Next free float in linesVertexBuffer; it advances by 40 for each quad.
     */
    private int linesIndex;
    /**
     * Float offset of the current path's first quad, whose two start vertices closePath rewrites.
     */
    private int pathStartIndex;
    private float[] linesVertexBuffer;
    private Mesh linesMesh;
    /**
     * Attribute and uniform locations are looked up once in shaders() and reused by every draw.
     */
    private int a_xyvn;
    private int a_rgba_ls;
    private int a_wm;
    private int u_projection_ls;
    private RGBA linesColor;
    private ShaderProgram linesShader;

    //
    // Triangles
    //

    private boolean drawTriangles;
    /**
     * trianglesVertices is the vertex count passed to drawArrays; trianglesIndex is the next free
     * float, at six floats per vertex.
     */
    private int trianglesVertices;
    private float[] trianglesVertexBuffer;
    private Mesh trianglesMesh;
    private int a_pos;
    private int a_rgba_ts;
    private RGBA trianglesColor;
    private int trianglesIndex;
    private ShaderProgram trianglesShader;
    private int u_projection_ts;

    public PreciseShaper(int maxLines, int maxPolys) {
        // A count that is not positive leaves that part disabled: its buffers, mesh, color and
        // shader stay null, and the draw, color and free methods skip it.
        if (maxLines > 0) {
            drawLines = true;
            this.maxLines = maxLines - 1;
        }
        if (maxPolys > 0) {
            drawTriangles = true;
        }

        if (drawLines) {
            polyLine = new PolyLine();
            // Each quad has 4 vertices of 10 floats, so 40 floats per line; a capacity of 100
            // gives 4000 floats.
            linesVertexBuffer = new float[maxLines * (2 * 5) * (2 * 2)];
            int count = maxLines * 6;
            short[] indexes = new short[count];
            int j = 0;
            // Quad k uses vertices 4k to 4k+3 and is split into the triangles (4k, 4k+1, 4k+2) and
            // (4k+2, 4k+3, 4k); for k = 1 that is 4,5,6 and 6,7,4. The short cast keeps the values
            // unchanged only up to 32767, which is 8192 quads.
            for (int i = 0; i < count; i += 6, j += 4) {
                indexes[i + 0] = (short) (j);
                indexes[i + 1] = (short) (j + 1);
                indexes[i + 2] = (short) (j + 2);
                indexes[i + 3] = (short) (j + 2);
                indexes[i + 4] = (short) (j + 3);
                indexes[i + 5] = (short) (j);
            }
            // The stride of 40 is both the bytes per vertex (10 floats of 4 bytes) and the floats
            // per quad; size() and resizeLines use stride() as floats per quad, while pathTo and
            // closePath divide it by 4 to get floats per vertex.
            linesMesh = new Mesh(maxLines * 4, count, (5 * 2) * 4);
            linesMesh.setIndexes(indexes);
            linesColor = new RGBA(255, 255, 255, 1.0f);
        }

        if (drawTriangles) {
            // Three vertices of 6 floats per triangle; this mesh gets no index buffer and is drawn
            // with drawArrays.
            trianglesVertexBuffer = new float[maxPolys * 3 * (6)];
            trianglesMesh = new Mesh(maxPolys * 3, 0, (2 + 4) * 4);
            trianglesColor = new RGBA(255, 255, 255, 1.0f);
        }

        shaders();
    }

    public PreciseShaper(int maxLines) {
        this(maxLines, 0);
    }

    private void shaders() {
        // The two flags are passed to TextReader as the strings "true" and "false", with opposite
        // values taken from OGL.desktop(), and the shader sources below are parsed with them.
        Map<String, String> map = new Map<>(1);
        map.put("desktop", String.valueOf(OGL.desktop()));
        map.put("gles", String.valueOf(!OGL.desktop()));

        TextReader glslPreProcessor = new TextReader(map);

        if (drawLines) {
            String vert = glslPreProcessor.parse("res://shaders/line_drawing.vert");
            String frag = glslPreProcessor.parse("res://shaders/line_drawing.frag");

            linesShader = new ShaderProgram(vert, frag);
            linesShader.bind();
            a_xyvn = linesShader.getAttributeLocation("a_xyvn");
            a_rgba_ls = linesShader.getAttributeLocation("a_rgba");
            a_wm = linesShader.getAttributeLocation("a_wm");
            u_projection_ls = linesShader.getUniformLocation("u_projection");
        }

        if (drawTriangles) {
            String vert = glslPreProcessor.parse("res://shaders/solid_color.vert");
            String frag = glslPreProcessor.parse("res://shaders/solid_color.frag");

            trianglesShader = new ShaderProgram(vert, frag);
            trianglesShader.bind();
            a_pos = trianglesShader.getAttributeLocation("a_pos");
            a_rgba_ts = trianglesShader.getAttributeLocation("a_rgba");
            u_projection_ts = trianglesShader.getUniformLocation("u_projection");
        }
    }

    public final int size() {
        // With the stride of 40, this is the number of quads in the batch, including slots
        // reserved by addLine().
        return linesIndex / linesMesh.stride();
    }

    public final float thickness() {
        return lineWidth;
    }

    public final void thickness(float i) {
        lineWidth = i;
    }

    /**
     * Each vertex stores a copy of the color, so geometry written earlier keeps its old color;
     * only the parts that are enabled are updated.
     */
    public final PreciseShaper color(RGBA color) {
        if (drawLines)
            linesColor.set(color);

        if (drawTriangles)
            trianglesColor.set(color);

        return this;
    }

    public final PreciseShaper color(RGB color) {
        return color(color, 1.0f);
    }

    public final PreciseShaper color(RGB color, float alpha) {
        if (drawLines) {
            linesColor.to(color.r, color.g, color.b, alpha);
        }

        if (drawTriangles) {
            trianglesColor.to(color.r, color.g, color.b, alpha);
        }

        return this;
    }

    /**
     * Applies one color to both the strokes and the fills.
     */
    public final PreciseShaper color(int r, int g, int b, float a) {
        lineColor(r, g, b, a);
        fillColor(r, g, b, a);
        return this;
    }

    public final void lineColor(int r, int g, int b, float a) {
        if (drawLines)
            linesColor.set(r, g, b, a);
    }

    public final void fillColor(int r, int g, int b, float a) {
        if (drawTriangles)
            trianglesColor.set(r, g, b, a);
    }

    /**
     * Null when the instance was built without lines.
     */
    public final RGBA lineColor() {
        return linesColor;
    }

    /**
     * Returns the fill color, not the line color; it is null when triangles are disabled.
     */
    public final RGBA color() {
        return trianglesColor;
    }

    public final PreciseShaper line(Point p1, Point p2) {
        return line(p1.x, p1.y, p2.x, p2.y);
    }

    public final PreciseShaper line(Point p1, float x2, float y2) {
        return line(p1.x, p1.y, x2, y2);
    }

    public final PreciseShaper line(float x1, float y1, Point p2) {
        return line(x1, y1, p2.x, p2.y);
    }

    public final PreciseShaper line(float x1, float y1, float x2, float y2) {
        // single() must run first, because addLine reads the normal and miter it leaves in
        // polyLine; every vertex of an isolated line therefore gets the unjoined normal.
        polyLine.single(x1, y1, x2, y2);
        addLine(x1, y1, x2, y2);
        return this;
    }

    public final void borderedRectLines(float x, float y, float w, float h) {
        // Four independent lines, so the corners are not mitered.
        line(x, y, x + w, y);
        line(x + w, y, x + w, y + h);
        line(x + w, y + h, x, y + h);
        line(x, y + h, x, y);
    }

    public final void borderedRectLines(Rectangle r) {
        line(r.x, r.y, r.x + r.width, r.y);
        line(r.x + r.width, r.y, r.x + r.width, r.y + r.height);
        line(r.x + r.width, r.y + r.height, r.x, r.y + r.height);
        line(r.x, r.y + r.height, r.x, r.y);
    }

    public final void borderedRectMiddle(Rectangle r) {
        // The strips are centered on the edges and tile without overlap. For (0,0,10,10) with
        // width 2: the top spans x 1..11, the left spans y -1..11, and the right spans only y
        // 1..9, so no area is filled twice.
        float p = lineWidth * 0.5f;
        rect(r.x + p, r.y - p, r.width, lineWidth);
        rect(r.x + p, r.y + r.height - p, r.width, lineWidth);
        rect(r.x - p, r.y - p, lineWidth, r.height + lineWidth);
        rect(r.x + r.width - p, r.y + p, lineWidth, r.height - lineWidth);
    }

    public final void borderedRectMiddle(float x, float y, float w, float h) {
        float p = lineWidth * 0.5f;
        rect(x + p, y - p, w, lineWidth);
        rect(x + p, y + h - p, w, lineWidth);
        rect(x - p, y - p, lineWidth, h + lineWidth);
        rect(x + w - p, y + p, lineWidth, h - lineWidth);
    }

    public final void borderedRectInside(Rectangle r) {
        // The top and bottom strips span the full width inside the rectangle, and the side strips
        // fill only the height between them (h minus twice the width), so the corners are not
        // filled twice.
        float thicknessTwice = lineWidth * 2;
        rect(r.x, r.y, r.width, lineWidth);
        rect(r.x, r.y + r.height - lineWidth, r.width, lineWidth);
        rect(r.x, r.y + lineWidth, lineWidth, r.height - thicknessTwice);
        rect(r.x + r.width - lineWidth, r.y + lineWidth, lineWidth, r.height - thicknessTwice);
    }

    public final void borderedRectInside(float x, float y, float w, float h) {
        float thicknessTwice = lineWidth * 2;
        rect(x, y, w, lineWidth);
        rect(x, y + h - lineWidth, w, lineWidth);
        rect(x, y + lineWidth, lineWidth, h - thicknessTwice);
        rect(x + w - lineWidth, y + lineWidth, lineWidth, h - thicknessTwice);
    }

    public final void borderedRectOutside(float x, float y, float w, float h) {
        // Grows the rectangle by lineWidth on each side and draws an inside border of it:
        // (0,0,10,10) with width 2 becomes an inside border of (-2,-2,14,14), a ring just outside
        // the original rectangle.
        float ox = x - lineWidth;
        float oy = y - lineWidth;
        borderedRectInside(ox, oy, (x + w + lineWidth) - ox, (y + h + lineWidth) - oy);
    }

    public final PreciseShaper rectObj(Rectangle r) {
        // p2 becomes the rectangle's position minus half its size. It is rotated by r.rotation
        // about (r.x, r.y) into the corners p1 to p4, which are joined by four separate lines.
        p1.to(r.width, r.height);
        p1.mul(0.5f);
        p2.to(r);
        p2.sub(p1);

        Geometry.rotateRectangleVertices(p2.x, p2.y, r.width, r.height, r.x, r.y, r.rotation, p1, p2, p3, p4);

        line(p1, p2).line(p2, p3).line(p3, p4).line(p4, p1);
        return this;
    }

    public final PreciseShaper rectObj(Point center, Rectangle r) {
        p1.to(r.width, r.height);
        p1.mul(0.5f);
        p2.to(center);
        p2.sub(p1);

        Geometry.rotateRectangleVertices(p2.x, p2.y, r.width, r.height, center.x, center.y, r.rotation, p1, p2, p3, p4);

        line(p1, p2).line(p2, p3).line(p3, p4).line(p4, p1);
        return this;
    }

    private void addLine(float x1, float y1, float x2, float y2) {
        if (linesNum >= maxLines) {
            // Doubles capacity. resizeLines allocates a new vertex array and copies the floats
            // written earlier in the current batch into it.
            resizeLines((maxLines + 1) * 2);
        }

        // The vertex order is start +n, start -n, end -n, end +n. It matches the index pattern,
        // and pathTo, closePath and endLastLine depend on it when they rewrite normals by offset.
        addVertex(x1, y1, polyLine.normal.x, polyLine.normal.y, polyLine.miter); //2 * 5
        addVertex(x1, y1, -polyLine.normal.x, -polyLine.normal.y, polyLine.miter); //2 * 5
        addVertex(x2, y2, -polyLine.normal.x, -polyLine.normal.y, polyLine.miter); //2 * 5
        addVertex(x2, y2, polyLine.normal.x, polyLine.normal.y, polyLine.miter); //2 * 5

        linesNum++;
    }

    private void addVertex(float x, float y, float nx, float ny, float m) {
        // Layout of one vertex: position, normal, RGBA, width, miter. The width and color are
        // copied from the current state at write time.
        linesVertexBuffer[linesIndex++] = x;
        linesVertexBuffer[linesIndex++] = y;
        linesVertexBuffer[linesIndex++] = nx;
        linesVertexBuffer[linesIndex++] = ny;
        linesVertexBuffer[linesIndex++] = linesColor.r;
        linesVertexBuffer[linesIndex++] = linesColor.g;
        linesVertexBuffer[linesIndex++] = linesColor.b;
        linesVertexBuffer[linesIndex++] = linesColor.a;
        linesVertexBuffer[linesIndex++] = lineWidth;
        linesVertexBuffer[linesIndex++] = m;
    }

    public final void resizeLines(int numLines) {
        // numLines is the new quad capacity at stride() (40) floats per quad. The copy keeps as
        // much of the old batch as fits, the index pattern is rebuilt for the whole new range, and
        // linesNum and linesIndex are left as they are.
        float[] old = linesVertexBuffer;
        linesVertexBuffer = new float[linesMesh.stride() * numLines];
        System.arraycopy(old, 0, linesVertexBuffer, 0, Math.min(old.length, linesVertexBuffer.length));
        maxLines = numLines - 1;
        int count = numLines * 6;
        short[] indexes = new short[count];
        int index = 0;
        for (int i = 0; i < count; i += 6, index += 4) {
            indexes[i + 0] = (short) (index);
            indexes[i + 1] = (short) (index + 1);
            indexes[i + 2] = (short) (index + 2);
            indexes[i + 3] = (short) (index + 2);
            indexes[i + 4] = (short) (index + 3);
            indexes[i + 5] = (short) (index);
        }
        linesMesh.expand(numLines * 4, count);
        linesMesh.setIndexes(indexes);
    }

    //
    // Bezier curve
    //

    public final void bezier(float x1, float y1, float cx1, float cy1, float cx2, float cy2, float x2, float y2) {
        // Segment count is derived from the distance to the first control point, at about one
        // segment per 2 units, and at least one.
        int segments = Math.max(1, (int) Geometry.getDistanceBetweenPoints(x1, y1, cx1, cy1) / 2);
        // u runs from 0 to 1 inclusive, giving segments + 1 samples; 4 segments sample u = 0,
        // 0.25, 0.5, 0.75, 1. The first sample starts a new path, which ends any open one; the
        // rest extend it with mitered joins, and the curve is left as an open path.
        boolean first = true;
        for (int p = 0; p <= segments; ++p) {
            float u = (float) p / segments;
            Bezier.cubic(bpoint, x1, y1, cx1, cy1, x2, y2, cx2, cy2, u);
            if (first) {
                first = false;
                startPath(bpoint);
            } else {
                pathTo(bpoint);
            }
        }
    }

    public final void arc(float x, float y, float radius, float start, float length) {
        // start and length arrive in degrees.
        start = MathUtils.toRadians(start);
        length = MathUtils.toRadians(length);
        // The starting count is the whole number of degrees between the start and end angles, as
        // angleBetweenAngles reports them.
        int segments = (int) MathUtils.toDegrees(Geometry.angleBetweenAngles(start, start + length));
        if (segments == 0) {
            // a full turn is reported as zero difference between the angles
            if ((start == 0.0f && length == 6.2831855f) || (start == 6.2831855f && length == 0.0f)) {
                segments = 360;
            } else {
                return;
            }
        }
        // This reduces to about the radius: 90 degrees at radius 20 gives 90 / (90 / 20) = 20
        // segments. The segment count therefore follows the radius, not the sweep.
        segments = (int) ((float) segments / ((float) segments / radius));
        startPath((float) (Math.cos(start) * radius + x), (float) (Math.sin(start) * radius + y));
        for (int p = 1; p <= segments; ++p) {
            float u = ((float) p) / segments;
            double angle = u * length + start;
            pathTo((float) (Math.cos(angle) * radius + x), (float) (Math.sin(angle) * radius + y));
        }
        // closePath adds a segment from the last point back to the first arc point, so an arc
        // shorter than a full turn is closed by a chord.
        closePath();
    }

    public final int addLine() {
        // Reserves one quad (40 floats) without writing it and returns its float offset for
        // setLine. It does not call resizeLines, so the caller must keep the count within
        // capacity.
        int index = linesIndex;
        linesIndex += 2 * 5 * 4;
        linesNum++;
        return index;
    }

    public final void setLine(int index, float x1, float y1, float x2, float y2, float width, RGBA color) {
        // Fills a reserved slot with an explicit width and color instead of the current ones.
        // Drawing with bind true and clear false lets such a line be updated in place between
        // frames.
        polyLine.single(x1, y1, x2, y2);
        setLineAt(index, x1, y1, x2, y2, width, color);
    }

    private void setLineAt(int index, float x1, float y1, float x2, float y2, float width, RGBA color) {
        // The four vertices sit 10 floats apart, in the same sign order that addLine uses.
        setVertexAt(index, x1, y1, polyLine.normal.x, polyLine.normal.y, polyLine.miter, width, color);
        setVertexAt(index + 2 * 5, x1, y1, -polyLine.normal.x, -polyLine.normal.y, polyLine.miter, width, color);
        setVertexAt(index + 2 * 5 * 2, x2, y2, -polyLine.normal.x, -polyLine.normal.y, polyLine.miter, width, color);
        setVertexAt(index + 2 * 5 * 3, x2, y2, polyLine.normal.x, polyLine.normal.y, polyLine.miter, width, color);
    }

    private void setVertexAt(int offset, float x, float y, float nx, float ny, float m, float width, RGBA color) {
        linesVertexBuffer[offset++] = x;
        linesVertexBuffer[offset++] = y;
        linesVertexBuffer[offset++] = nx;
        linesVertexBuffer[offset++] = ny;
        linesVertexBuffer[offset++] = color.r;
        linesVertexBuffer[offset++] = color.g;
        linesVertexBuffer[offset++] = color.b;
        linesVertexBuffer[offset++] = color.a;
        linesVertexBuffer[offset++] = width;
        linesVertexBuffer[offset] = m;
    }

    private void setVertexNormals(int offset, float nx, float ny, float m) {
        // Changes only the normal (floats 2 and 3) and the miter (float 9) of one vertex;
        // position, color and width stay as they are.
        linesVertexBuffer[offset + 2] = nx;
        linesVertexBuffer[offset + 3] = ny;
        linesVertexBuffer[offset + 9] = m;
    }

    private void endLastLine() {
        // Gives the last two vertices of the final quad the segment's own normal in place of the
        // join normal written by pathTo, so the open end is cut square; they sit 20 floats before
        // linesIndex.
        polyLine.single(pathLast.start, pathLast.end);
        int offset = linesIndex - 2 * 5 * 2;
        setVertexNormals(offset, -polyLine.normal.x, -polyLine.normal.y, polyLine.miter);
        setVertexNormals(offset + 2 * 5, polyLine.normal.x, polyLine.normal.y, polyLine.miter);
        closed = true;
    }

    public final PreciseShaper startPath(Point p) {
        return startPath(p.x, p.y);
    }

    public final PreciseShaper startPath(float x, float y) {
        // An open path is finished before the new start point is recorded.
        if (!closed) {
            endLastLine();
        }
        pathFirst.start.to(x, y);
        pathFirst.end.to(x, y);
        pathSegments = 0;

        return this;
    }

    public final PreciseShaper pathTo(Point p) {
        return pathTo(p.x, p.y);
    }

    public final PreciseShaper pathTo(float x, float y) {
        if (closed) {
            closed = false;
        }

        // The path's first segment uses an unjoined normal and records pathStartIndex. This branch
        // is also taken when linesNum is 0, for example after a draw that cleared the batch,
        // because then no earlier quad is present to rewrite.
        if (pathSegments == 0 || linesNum == 0) {
            pathStartIndex = linesIndex;
            polyLine.single(pathFirst.start.x, pathFirst.start.y, x, y);
            addLine(pathFirst.start.x, pathFirst.start.y, x, y);
            pathFirst.end.to(x, y);
            pathLast.start.to(pathFirst.start);
        } else {
            // The join normal of the previous segment and the new point is written into all four
            // vertices of the new quad by addLine.
            polyLine.join(pathLast.start, pathLast.end, x, y);
            addLine(pathLast.end.x, pathLast.end.y, x, y);
            pathLast.start.to(pathLast.end);
            // With the 40-byte stride, offset is 10 floats, which is one vertex. index lies 60
            // floats back, at the third vertex of the previous quad, so that quad's end vertices
            // get the same join normal as the new quad's start.
            int offset = linesMesh.stride() / 4;
            int index = linesIndex - 6 * offset;
            setVertexNormals(index, -polyLine.normal.x, -polyLine.normal.y, polyLine.miter);
            setVertexNormals(index + offset, polyLine.normal.x, polyLine.normal.y, polyLine.miter);
        }

        ++pathSegments;
        pathLast.end.to(x, y);
        return this;
    }

    public final PreciseShaper closePath() {
        // Adds the closing segment back to the start point, which also miters the last corner.
        pathTo(pathFirst.start);
        // Joins the closing segment (pathLast) with the first segment, whose far end is
        // pathFirst.end, to miter the starting corner.
        polyLine.join(pathLast.start, pathLast.end, pathFirst.end);
        int offset = linesMesh.stride() / 4;
        // index is the last vertex of the closing quad, and index - 10 is its third vertex.
        int index = linesIndex - offset;
        setVertexNormals(index - 2 * 5, -polyLine.normal.x, -polyLine.normal.y, polyLine.miter);
        setVertexNormals(index, polyLine.normal.x, polyLine.normal.y, polyLine.miter);
        // The first quad's start vertices get the same corner normal, with +n on vertex 0 and -n
        // on vertex 1 as addLine wrote them.
        setVertexNormals(pathStartIndex, polyLine.normal.x, polyLine.normal.y, polyLine.miter);
        setVertexNormals(pathStartIndex + 2 * 5, -polyLine.normal.x, -polyLine.normal.y, polyLine.miter);
        closed = true;

        return this;
    }

    /**
     * Each x,y pair becomes one vertex, and every three vertices form a triangle when drawn. This
     * method does not call checkCapacity.
     */
    public final PreciseShaper poly(float[] points) {
        for (int i = 0, n = points.length; i < n; i += 2) {
            triangleVertex(points[i], points[i + 1]);
        }
        return this;
    }

    public final PreciseShaper triangle(float x1, float y1, float x2, float y2, float x3, float y3) {
        // One check covers the three vertices, since the headroom is exactly one triangle.
        checkCapacity();
        triangleVertex(x1, y1);
        triangleVertex(x2, y2);
        triangleVertex(x3, y3);
        return this;
    }

    public final PreciseShaper drawTriangle(float x1, float y1, float x2, float y2, float x3, float y3) {
        // Three separate lines, so the corners are not mitered.
        line(x1, y1, x2, y2);
        line(x2, y2, x3, y3);
        line(x3, y3, x1, y1);
        return this;
    }

    public final PreciseShaper circle(float x, float y, float radius) {
        return circle(x, y, radius, 16);
    }

    public final PreciseShaper circle(Vector center, float radius) {
        return circle(center.x, center.y, radius, 16);
    }

    public final PreciseShaper circle(Vector center, float radius, int segments) {
        return circle(center.x, center.y, radius, segments);
    }

    public final PreciseShaper circle(float x, float y, float radius, int segments) {
        // The step angle is 360/segments degrees in radians; 16 segments give 22.5 degrees.
        float v = MathUtils.toRadians(360f / segments);
        for (int i = 0; i < segments; ) {
            checkCapacity();
            // Each iteration emits the triangle (point at angle, center, point at angle + v). For
            // i = 0 this covers 0..v, and for i >= 1 it covers -i*v..-(i-1)*v; with 16 segments
            // these together cover the whole turn once.
            float angle = -i * v;
            point.to(Math.cos(angle) * radius + x, Math.sin(angle) * radius + y);
            triangleVertex(point.x, point.y);
            triangleVertex(x, y);
            ++i;
            double next = angle + v;
            point.to(x + Math.cos(next) * radius, y + Math.sin(next) * radius);
            triangleVertex(point.x, point.y);
        }
        return this;
    }

    public final void drawCircle(float x, float y, float radius) {
        drawCircle(x, y, radius, 16);
    }

    public final void drawCircle(Vector center, float radius) {
        drawCircle(center.x, center.y, radius, 16);
    }

    public final void drawCircle(Vector center, float radius, int segments) {
        drawCircle(center.x, center.y, radius, segments);
    }

    public final PreciseShaper drawCircle(float x, float y, float radius, int segments) {
        // The outline is made of segments separate lines with no joins; points are placed at -i
        // times 2π/segments.
        float v = 6.2831855f / segments;
        for (int i = 0; i < segments; ) {
            double angle = -i * v;
            point.to(x + Math.cos(angle) * radius, y + Math.sin(angle) * radius);
            ++i;
            // Counting i from 1 after the increment: point 1 is stored, each later point draws a
            // line from the previous point, and the final point also draws a line back to point 1.
            // With 4 segments the lines are P0P1, P1P2, P2P3 and P0P3; with 2 segments there is
            // one line, and with 1 there are none.
            if (i == 1) {
                vec4.xy(point);
            }
            if (i >= 2) {
                if (i == 2) {
                    line(vec4.x, vec4.y, point);
                    vec4.zw(point);
                } else if (i <= segments - 1) {
                    line(vec4.z, vec4.w, point);
                    vec4.zw(point);
                } else {
                    line(vec4.z, vec4.w, point);
                    line(vec4.x, vec4.y, point);
                }
            }
        }
        return this;
    }

    /**
     * Draws a spoke from the center to the first point, then a mitered path through the points in
     * order. Nothing connects the last point back to the first, and the path is left open.
     */
    public final PreciseShaper drawCircleJoin(float x, float y, float radius, int segments) {
        float v = 6.2831855f / segments;
        for (int i = 0; i < segments; ) {
            double angle = -i * v;
            point.to(x + Math.cos(angle) * radius, y + Math.sin(angle) * radius);
            ++i;
            if (i == 1) {
                line(x, y, point);
                startPath(point);
            } else {
                pathTo(point);
            }
        }
        return this;
    }

    public final PreciseShaper circleObj(Circle circle, int segments) {
        return circleObj(circle.x, circle.y, circle.radius, circle.rotation, segments);
    }

    public final PreciseShaper circleObj(Point center, float radius, float rotation, int segments) {
        return circleObj(center.x, center.y, radius, rotation, segments);
    }

    public final PreciseShaper circleObj(float x, float y, float radius, float rotation, int segments) {
        // The outline is followed by a spoke from the center to the point that
        // Geometry.rotatePoint places from the rotation and radius.
        drawCircle(x, y, radius, segments);
        Geometry.rotatePoint(p1, x, y, rotation, radius);
        line(x, y, p1);
        return this;
    }

    public final PreciseShaper rect(Rectangle rect) {
        return rect(rect.x, rect.y, rect.width, rect.height);
    }

    public final PreciseShaper rect(float x, float y, float width, float height) {
        checkCapacity();
        // A fully transparent fill adds nothing, although the capacity check has already run.
        if (trianglesColor.a == 0.0f) {
            return this;
        }
        // Two triangles, (x,y)(x,y+h)(x+w,y+h) and (x+w,y+h)(x+w,y)(x,y).
        triangleVertex(x, y);
        triangleVertex(x, y + height);
        triangleVertex(x + width, y + height);
        triangleVertex(x + width, y + height);
        triangleVertex(x + width, y);
        triangleVertex(x, y);
        return this;
    }

    public final PreciseShaper drawRect(Vector pos, Vector size, Transform transform) {
        return drawRect(pos.x, pos.y, size.x, size.y, transform);
    }

    public final PreciseShaper drawRect(Vector pos, float w, float h, Transform transform) {
        return drawRect(pos.x, pos.y, w, h, transform);
    }

    /**
     * Outlines a transformed rectangle with lines, skipped when the line color is transparent.
     */
    public final PreciseShaper drawRect(float x, float y, float w, float h, Transform transform) {
        if (linesColor.a == 0.0f) {
            return this;
        }
        // (x,y) is transformed into p1, and p3 starts half the size before it.
        // rotateRectangleVertices then writes the four corners into p1 to p4 using the pivot p1
        // and the transform's fields, and the corners are joined by four separate lines.
        p1.to(x, y);
        p1.transform(transform);
        p3.to(p1);
        p3.sub(w * 0.5f, h * 0.5f);

        Geometry.rotateRectangleVertices(
                p3.x, p3.y,
                w, h,
                p1.x, p1.y,
                transform.a,
                transform.r.x, transform.r.y,
                p1, p2, p3, p4
        );

        line(p1, p2);
        line(p2, p3);
        line(p3, p4);
        line(p4, p1);

        return this;
    }

    public final PreciseShaper fillRect(float x, float y, float w, float h, Transform transform) {
        // Builds the corners the same way as drawRect, but emits two triangles, so it is skipped
        // when the fill color is transparent.
        checkCapacity();
        if (trianglesColor.a == 0.0f) {
            return this;
        }
        p1.to(x, y);
        p1.transform(transform);
        p3.to(p1);
        p3.sub(w * 0.5f, h * 0.5f);

        Geometry.rotateRectangleVertices(
                p3.x, p3.y,
                w, h,
                p1.x, p1.y,
                transform.a,
                transform.r.x, transform.r.y,
                p1, p2, p3, p4
        );

        triangleVertex(p1.x, p1.y);
        triangleVertex(p2.x, p2.y);
        triangleVertex(p3.x, p3.y);
        triangleVertex(p3.x, p3.y);
        triangleVertex(p4.x, p4.y);
        triangleVertex(p1.x, p1.y);

        return this;
    }

    public final PreciseShaper rectLine(float x1, float y1, float x2, float y2) {
        float p = lineWidth * 0.5f;
        // Only axis-aligned input is handled. Equal x values give a vertical strip centered on x1;
        // any other input is treated as horizontal, centered on y1, and y2 is ignored.
        boolean angle = x1 == x2;
        rect(angle ? x1 - p : x1, y1 - p, angle ? lineWidth : x2 - x1, angle ? y2 - y1 : lineWidth);
        return this;
    }

    /**
     * size is the half-extent: size 3 around (10,10) fills 7..13 on both axes.
     */
    public final void centeredRect(float x, float y, float size) {
        checkCapacity();
        float twice = size * 2;
        triangleVertex(x - size, y - size);
        triangleVertex(x - size, y - size + twice);
        triangleVertex(x - size + twice, y - size + twice);
        triangleVertex(x - size + twice, y - size + twice);
        triangleVertex(x - size + twice, y - size);
        triangleVertex(x - size, y - size);
    }

    public final void centeredRect(Rectangle rect) {
        centeredRect(rect.x, rect.y, rect.width, rect.height);
    }

    public final void centeredRect(float x, float y, float width, float height) {
        // width and height are full sizes centered on (x,y).
        checkCapacity();
        float hw = width * 0.5f;
        float hh = height * 0.5f;
        triangleVertex(x - hw, y - hh);
        triangleVertex(x - hw, y - hh + height);
        triangleVertex(x - hw + width, y - hh + height);
        triangleVertex(x - hw + width, y - hh + height);
        triangleVertex(x - hw + width, y - hh);
        triangleVertex(x - hw, y - hh);
    }

    public final void drawPolygon(Polygon polygon) {
        drawPolygon(polygon.x, polygon.y, polygon.vertices);
    }

    public final void drawPolygon(float x, float y, float[] framePairs) {
        // The vertices are offset by (x,y) and joined by separate lines, ending with a line from
        // the last vertex back to the first.
        int points = framePairs.length / 2;
        int index = 0;
        float v2x = 0.0f;
        float v2y = 0.0f;
        float fx = 0.0f;
        float fy = 0.0f;
        for (int i = 0; i < points; ++i) {
            float v1x = x + framePairs[index++];
            float v1y = y + framePairs[index++];
            if (i > 0) {
                line(v2x, v2y, v1x, v1y);
            } else {
                fx = v1x;
                fy = v1y;
            }
            v2x = v1x;
            v2y = v1y;
        }
        // An empty array still emits this one zero-length line at (0,0).
        line(v2x, v2y, fx, fy);
    }

    final void checkCapacity() {
        // Headroom is one triangle (18 floats). Growing copies the vertices already written in
        // this batch into the new array.
        if (trianglesIndex + 3 * 6 >= trianglesVertexBuffer.length) {
            resizeTriangles(trianglesVertexBuffer.length * 2);
        }
    }

    /**
     * Does no bounds check; callers run checkCapacity before writing.
     */
    private void triangleVertex(float x, float y) {
        trianglesVertexBuffer[trianglesIndex++] = x;
        trianglesVertexBuffer[trianglesIndex++] = y;
        trianglesVertexBuffer[trianglesIndex++] = trianglesColor.r;
        trianglesVertexBuffer[trianglesIndex++] = trianglesColor.g;
        trianglesVertexBuffer[trianglesIndex++] = trianglesColor.b;
        trianglesVertexBuffer[trianglesIndex++] = trianglesColor.a;
        ++trianglesVertices;
    }

    /**
     * vertexAmount is a float count, not a vertex count; the mesh grows to a sixth of it in
     * vertices.
     */
    private void resizeTriangles(int vertexAmount) {
        float[] old = trianglesVertexBuffer;
        trianglesVertexBuffer = new float[vertexAmount];
        System.arraycopy(old, 0, trianglesVertexBuffer, 0, Math.min(old.length, vertexAmount));
        trianglesMesh.expand(vertexAmount / 6, 0);
    }

    public final void setCapacity(int polysNum) {
        // Allocates 36 floats per polygon, enough for six vertices such as one rect(); a smaller
        // value truncates the copy.
        resizeTriangles(polysNum * 6 * 6);
    }

    /**
     * Only the counters are reset; the arrays keep their contents and are overwritten by the next
     * shapes.
     */
    public final void clear() {
        if (drawTriangles) {
            trianglesVertices = 0;
            trianglesIndex = 0;
        }
        if (drawLines) {
            linesNum = 0;
            linesIndex = 0;
        }
    }

    /**
     * Uses the current projection, uploads the vertices and empties both batches.
     */
    public final void draw() {
        draw(OGL.projection(), true, true);
    }

    public final void draw(boolean bind, boolean clear) {
        draw(OGL.projection(), bind, clear);
    }

    public final void draw(float[] matrix) {
        draw(matrix, true, true);
    }

    public final void draw(float[] matrix, boolean bind, boolean clear) {
        draw(matrix, bind, clear, 35040); // GL_STREAM_DRAW
    }

    /**
     * Triangles are drawn before lines, so outlines appear on top of fills drawn in the same
     * batch.
     */
    public final void draw(float[] matrix, boolean bind, boolean clear, int usage) {
        if (drawTriangles) {
            drawTriangles(matrix, bind, clear, usage);
        }
        if (drawLines) {
            drawLines(matrix, bind, clear, usage);
        }
    }

    public final void drawTriangles(float[] m, boolean b, boolean c) {
        if (drawTriangles) {
            drawTriangles(m, b, c, 35040); // GL_STREAM_DRAW
        }
    }

    public final void drawLines(float[] m, boolean b, boolean c) {
        if (drawLines) {
            drawLines(m, b, c, 35040); // GL_STREAM_DRAW
        }
    }

    private void drawTriangles(float[] matrix, boolean bind, boolean clear, int usage) {
        // Nothing is drawn with fewer than two vertices.
        if (trianglesVertices < 2) {
            return;
        }
        trianglesShader.bind();
        // The attribute pointers are set after the buffer is bound, because glVertexAttribPointer
        // takes the buffer bound at call time. Each vertex is 24 bytes, with the position at byte
        // 0 and the color at byte 8.
        trianglesMesh.bindVertexBuffer();
        OpenGL.glEnableVertexAttribArray(a_pos);
        OpenGL.glVertexAttribPointer(a_pos, 2, OpenGL.GL_FLOAT, false, 6 * 4, 0L);
        OpenGL.glEnableVertexAttribArray(a_rgba_ts);
        OpenGL.glVertexAttribPointer(a_rgba_ts, 4, OpenGL.GL_FLOAT, false, 6 * 4, 2 * 4L);
        // With bind false the upload is skipped, and the data already in the GPU buffer is drawn
        // again, for example under another matrix.
        if (bind) {
            trianglesMesh.setVertices(trianglesVertexBuffer);
            trianglesMesh.setVertexBufferData(usage);
        }
        // A null matrix keeps the projection last set on this program.
        if (matrix != null) {
            OpenGL.glUniformMatrix4fv(u_projection_ts, false, matrix);
        }
        trianglesMesh.drawArrays(4 /* GL_TRIANGLES */, 0, trianglesVertices);
        if (clear) {
            trianglesVertices = 0;
            trianglesIndex = 0;
        }
    }

    private void drawLines(float[] matrix, boolean bind, boolean clear, int usage) {
        // Must run before the upload so that an open path's end vertices are squared.
        if (!closed) {
            endLastLine();
        }
        if (linesNum < 1) {
            return;
        }
        linesShader.bind();
        linesMesh.bindBuffers();
        // Each vertex is 40 bytes: x, y, nx, ny at byte 0, RGBA at byte 16, and width with miter
        // at byte 32.
        OpenGL.glEnableVertexAttribArray(a_xyvn);
        OpenGL.glVertexAttribPointer(a_xyvn, 4, OpenGL.GL_FLOAT, false, 2 * 5 * 4, 0L);
        OpenGL.glEnableVertexAttribArray(a_rgba_ls);
        OpenGL.glVertexAttribPointer(a_rgba_ls, 4, OpenGL.GL_FLOAT, false, 2 * 5 * 4, 4 * 4L);
        OpenGL.glEnableVertexAttribArray(a_wm);
        OpenGL.glVertexAttribPointer(a_wm, 2, OpenGL.GL_FLOAT, false, 2 * 5 * 4, 8 * 4L);
        // Vertices and indices are uploaded together only when bind is true.
        if (bind) {
            linesMesh.setVertices(linesVertexBuffer);
            linesMesh.setBuffersData(usage);
        }
        if (matrix != null) {
            OpenGL.glUniformMatrix4fv(u_projection_ls, false, matrix);
        }
        // Six indices per quad, for every quad in the buffer.
        linesMesh.drawElements(4 /* GL_TRIANGLES */, 0, linesNum * 6);
        // With clear false the batch stays, so it can be drawn again or edited with setLine.
        if (clear) {
            linesNum = 0;
            linesIndex = 0;
        }
    }

    @Override
    public void free() {
        // Each enabled part releases its mesh and its shader program.
        if (drawLines) {
            linesMesh.free();
            linesShader.delete();
        }
        if (drawTriangles) {
            trianglesMesh.free();
            trianglesShader.delete();
        }
    }
}

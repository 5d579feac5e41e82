/*
 * Collects 2D shapes into two float arrays on the CPU, one for line quads and one for filled
 * triangles, then uploads each to its own Mesh and draws it with its own shader program. Every
 * line segment becomes four vertices of ten floats. Each vertex carries a position, a normal, a
 * colour, a width and a miter value, and an index pattern turns the four into two triangles. The
 * path methods share pathFirst, pathLast, closed and pathSegments so that they can go back and
 * rewrite the vertices of neighbouring segments with join normals. Add shapes first, then call
 * draw(). It finishes any open path, uploads the arrays, issues the draw calls and by default
 * empties both buffers. free() releases the GPU objects.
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

public class Shaper implements Freeable{
	/**
	 * Start is the path's first point, and end is the end of its first segment once pathTo has
	 * run. closePath uses both to join the last segment back to the first.
	 */
	private final Line pathFirst = new Line();

	/**
	 * The most recent path segment. pathTo and endLastLine use its start and end to compute join
	 * normals and end normals.
	 */
	private final Line pathLast = new Line();

	/**
	 * Copied into every line vertex as it is written, so a new thickness only affects lines added
	 * afterwards.
	 */
	private float lineWidth = 2;

	/**
	 * False while a path has segments that have not been ended. startPath and drawLines check it
	 * and call endLastLine to finish the open end.
	 */
	private boolean closed = true;

	/**
	 * Scratch corners shared by the rectangle and circle methods. Each call overwrites them, so
	 * nothing may hold on to their values between calls.
	 */
	private Vector rectCornerA = new Vector(), rectCornerB = new Vector(),
								 rectCornerC = new Vector(), rectCornerD = new Vector();

	/**
	 * Scratch values for bezier, for the circle methods, and for drawCircle to remember the first
	 * and the previous rim points.
	 */
	private final Point bezierPoint = new Point();

	private final Point point = new Point();

	private final Vec4 vec = new Vec4();

	private boolean drawLines;
	private int maxLines;
	private PolyLine polyline;
	/**
	 * Ten floats per vertex and 40 per line: x, y, normal x, normal y, r, g, b, a, width, miter.
	 * The layout must match the attribute pointers set in drawLines.
	 */
	private float[] linesVertexBuffer;
	private Mesh linesMesh;
	private ShaderProgram linesShader;
	/**
	 * Attribute and uniform locations are looked up once in shaders(). The lines and triangles
	 * programs each have their own a_rgba and u_projection locations.
	 */
	private int a_xyvn, a_rgba_ls, a_wm, u_projection_ls;
	private RGBA linesColor;

	private boolean drawTriangles;
	/**
	 * Six floats per vertex: x, y, r, g, b, a. Every three vertices form one triangle.
	 */
	private float[] trianglesVertexBuffer;
	private Mesh trianglesMesh;
	private ShaderProgram trianglesShader;
	private int a_pos, a_rgba_ts, u_projection_ts;
	private RGBA trianglesColor;

	/**
	 * Write offset into linesVertexBuffer, counted in floats. It advances by 40 per line.
	 */
	private int linesIndex;
	/**
	 * Float offset of the current path's first segment. closePath rewrites the two start vertices
	 * found there.
	 */
	private int pathStartIndex;
	/**
	 * Counts every line in the buffer; draw() uses it for the number of indices.
	 */
	private int linesNum;
	/**
	 * Segments added since the last startPath. When it is 0, pathTo writes a plain first segment
	 * instead of a joined one.
	 */
	private int pathSegments;
	/**
	 * trianglesVertices counts whole vertices and is passed to drawArrays. trianglesIndex is the
	 * float write offset, which is six times larger.
	 */
	private int trianglesVertices;
	private int trianglesIndex;

	/**
	 * A count of 0 or less disables that kind of geometry, and the matching fields stay null. For
	 * example, lines = 100 gives 4000 floats, 400 vertices and 600 indices. triangles = 50 gives
	 * 900 floats and 150 vertices.
	 */
	public Shaper(int lines, int triangles){
		if(lines>0){
			drawLines = true;
			// addLine grows the buffer once linesNum reaches this value, one line before the
			// allocated count.
			maxLines = lines-1;
		}
		if(triangles>0){
			drawTriangles = true;
		}
		if(drawLines){
			polyline = new PolyLine();
			linesVertexBuffer = new float[lines*10*4];
			int e=lines*6;
			short[] indexes = new short[e];
			short indx=0;
			int i=0;
			// Each line's four vertices n..n+3 get the indices n, n+1, n+2, n+2, n+3, n, which is
			// two triangles sharing the diagonal from n to n+2.
			for(;i<e;i+=6, indx+=4){
				indexes[i] = indx;
				indexes[i+1] = (short) (indx+1);
				indexes[i+2] = (short) (indx+2);
				indexes[i+3] = (short) (indx+2);
				indexes[i+4] = (short) (indx+3);
				indexes[i+5] = indx;
			}
			linesMesh = new Mesh(lines*4, e, 10*4);
			linesMesh.setIndexes(indexes);
			linesColor = new RGBA(255, 255, 255, 1.0f);
		}
		if(drawTriangles){
			trianglesVertexBuffer = new float[(triangles*3*6)];
			trianglesMesh = new Mesh(triangles*3, 0, 6*4);
			trianglesColor = new RGBA(255, 255, 255, 1.0f);
		}

		// Runs last so that drawLines and drawTriangles are already set, which decides the
		// programs to build.
		shaders();
	}

	public Shaper(int lines){
		this(lines, 0);
	}

	private void shaders(){
		Map<String, String> defines = new Map<String, String>(1);
		// The reader receives these flags as the strings "true" or "false" while it parses the
		// shader sources.
		defines.put("desktop", String.valueOf(OGL.desktop()));
		defines.put("gles", String.valueOf(!OGL.desktop()));
		TextReader reader = new TextReader(defines);
		if(drawLines){
			String vert = reader.parse("res://shaders/line_drawing.vert");
			String frag = reader.parse("res://shaders/line_drawing.frag");
			linesShader = new ShaderProgram(vert, frag);
			// The program is bound before its attribute and uniform locations are queried.
			linesShader.bind();
			a_xyvn = linesShader.getAttributeLocation("a_xyvn");
			a_rgba_ls = linesShader.getAttributeLocation("a_rgba");
			a_wm = linesShader.getAttributeLocation("a_wm");
			u_projection_ls = linesShader.getUniformLocation("u_projection");
		}
		if(drawTriangles){
			String vert = reader.parse("res://shaders/solid_color.vert");
			String frag = reader.parse("res://shaders/solid_color.frag");
			trianglesShader = new ShaderProgram(vert, frag);
			trianglesShader.bind();
			a_pos = trianglesShader.getAttributeLocation("a_pos");
			a_rgba_ts = trianglesShader.getAttributeLocation("a_rgba");
			u_projection_ts = trianglesShader.getUniformLocation("u_projection");
		}
	}

	/**
	 * Divides the float offset by the mesh stride. With the 40 passed to the constructor, this
	 * gives the number of lines written.
	 */
	public final int size(){
		return linesIndex/linesMesh.stride();
	}

	public final float thickness(){
		return lineWidth;
	}

	public final void thickness(float value){
		lineWidth = value;
	}

	public final Shaper color(RGBA color){
		if(drawLines){
			linesColor.set(color);
		}
		if(drawTriangles){
			trianglesColor.set(color);
		}
		return this;
	}
	
	public final Shaper color(RGB color){
		return color(color, 1);
	}
	
	public final Shaper color(RGB color, float alpha){
		if(drawLines){
			linesColor.to(color.r, color.g, color.b, alpha);
		}
		if(drawTriangles){
			trianglesColor.to(color.r, color.g, color.b, alpha);
		}
		return this;
	}

	public final Shaper color(int red, int green, int blue, float alpha){
		lineColor(red, green, blue, alpha);
		fillColor(red, green, blue, alpha);
		return this;
	}
	
	public final void lineColor(int red, int green, int blue, float alpha){
		if(drawLines){
			linesColor.set(red, green, blue, alpha);
		}
	}
	
	public final void fillColor(int red, int green, int blue, float alpha){
		if(drawTriangles){
			trianglesColor.set(red, green, blue, alpha);
		}
	}
	
	/**
	 * Returns the field itself, so changes made through it affect lines added later. It is null
	 * when line drawing was disabled.
	 */
	public final RGBA lineColor(){
		return linesColor;
	}
	
	/**
	 * Returns the fill colour used for triangles, not the line colour.
	 */
	public final RGBA color(){
		return trianglesColor;
	}

	public final Shaper line(Point a, Point b){
		return line(a.x, a.y, b.x, b.y);
	}

	public final Shaper line(Point a, float bx, float by){
		return line(a.x, a.y, bx, by);
	}

	public final Shaper line(float ax, float ay, Point b){
		return line(ax, ay, b.x, b.y);
	}

	/**
	 * polyline.single computes the normal and miter of this segment alone, and addLine then copies
	 * them into its four vertices. No joins are made, so separate lines just overlap at shared
	 * points.
	 */
	public final Shaper line(float ax, float ay, float bx, float by){
		polyline.single(ax, ay, bx, by);
		addLine(ax, ay, bx, by);
		return this;
	}

	/**
	 * Four independent line() calls, so the corners are not mitered.
	 */
	public final void borderedRectLines(float x, float y, float width, float height){
		float w = width + x;
		line(x, y, w, y);
		float h = height + y;
		line(w, y, w, h);
		line(w, h, x, h);
		line(x, h, x, y);
	}

	public final void borderedRectLines(Rectangle r){
		line(r.x, r.y, r.x+r.width, r.y);
		line(r.x+r.width, r.y, r.x+r.width, r.y+r.height);
		line(r.x+r.width, r.y+r.height, r.x, r.y+r.height);
		line(r.x, r.y+r.height, r.x, r.y);
	}

	/**
	 * Draws filled strips in the fill colour, each centred on an edge. With lineWidth 2 and a
	 * rectangle (0,0,10,10), top covers x 1..11, y -1..1; right x 9..11, y 1..9; bottom x 1..11, y
	 * 9..11; left x -1..1, y -1..11. Together they form a frame without overlaps.
	 */
	public final void borderedRectMiddle(Rectangle r){
		float lw = lineWidth*0.5f;
		rect(r.x+lw, r.y-lw, r.width, lineWidth); // top
		rect(r.x+lw, r.y+r.height-lw, r.width, lineWidth); // bottom
		rect(r.x-lw, r.y-lw, lineWidth, r.height+lineWidth); // left
		rect(r.x+r.width-lw, r.y+lw, lineWidth, r.height-lineWidth); // right
	}

	public final void borderedRectMiddle(float x, float y, float width, float height){
		float lw=lineWidth*0.5f;
		rect(x+lw, y-lw, width, lineWidth); // top
		rect(x+lw, y+height-lw, width, lineWidth); // bottom
		rect(x-lw, y-lw, lineWidth, height+lineWidth); // left
		rect(x+width-lw, y+lw, lineWidth, height-lineWidth); // right
	}

	/**
	 * Keeps the frame inside the bounds. With lineWidth 2 and (0,0,10,10), top is y 0..2 and
	 * bottom y 8..10. Left and right cover y 2..8, so the corners are not filled twice.
	 */
	public final void borderedRectInside(Rectangle r){
		float doubleLineWidth = lineWidth*2;
		rect(r.x, r.y, r.width, lineWidth); // top
		rect(r.x, r.y+r.height-lineWidth, r.width, lineWidth); // bottom
		rect(r.x, r.y+lineWidth, lineWidth, r.height-doubleLineWidth); // left
		rect(r.x+r.width-lineWidth, r.y+lineWidth, lineWidth, r.height-doubleLineWidth); // right
	 }

	public final void borderedRectInside(float x, float y, float width, float height){
		rect(x, y, width, lineWidth); // top
		rect(x, y+height-lineWidth, width, lineWidth); // bottom
		rect(x, y+lineWidth, lineWidth, height-2*lineWidth); // left
		rect(x+width-lineWidth, y+lineWidth, lineWidth, height-2*lineWidth); // right
	 }

	/**
	 * Grows the box by lineWidth on every side and draws an inside border. With lineWidth 2 and
	 * (0,0,10,10), this calls borderedRectInside(-2,-2,14,14), so the frame's inner edge lies on
	 * the original bounds.
	 */
	public final void borderedRectOutside(float x, float y, float width, float height){
		float x2 = x+width+lineWidth;
		float y2 = y+height+lineWidth;
		x-=lineWidth;
		y-=lineWidth;
		borderedRectInside(x, y, x2-x, y2-y);
	}

	/**
	 * Treats r.x and r.y as the centre. rectCornerA first holds half the size, and rectCornerB
	 * holds the unrotated lower corner.
	 */
	public final Shaper rectObj(Rectangle r){
		rectCornerA.to(r.width, r.height);
		rectCornerA.mul(0.5f);
		rectCornerB.to(r);
		rectCornerB.sub(rectCornerA);
		// The corner coordinates are passed as float values before rotateRectangleVertices
		// overwrites all four scratch vectors with the rotated corners.
		Geometry.rotateRectangleVertices(rectCornerB.x, rectCornerB.y, r.width, r.height, r.x, r.y, r.rotation, rectCornerA, rectCornerB, rectCornerC, rectCornerD);
		line(rectCornerA, rectCornerB).line(rectCornerB, rectCornerC).line(rectCornerC, rectCornerD).line(rectCornerD, rectCornerA);
		return this;
	}

	public final Shaper rectObj(Point origin, Rectangle r){
		rectCornerA.to(r.width, r.height);
		rectCornerA.mul(0.5f);
		rectCornerB.to(origin);
		rectCornerB.sub(rectCornerA);
		Geometry.rotateRectangleVertices(rectCornerB.x, rectCornerB.y, r.width, r.height, origin.x, origin.y, r.rotation, rectCornerA, rectCornerB, rectCornerC, rectCornerD);
		line(rectCornerA, rectCornerB).line(rectCornerB, rectCornerC).line(rectCornerC, rectCornerD).line(rectCornerD, rectCornerA);
		return this;
	}

	/**
	 * The polyline normal must already be computed for this segment by single() or join() before
	 * the call.
	 */
	private void addLine(float ax, float ay, float bx, float by){
		// The size doubles, for example from 100 to 200 lines. resizeLines() allocates a new
		// array and copies the lines already written into it.
		if(linesNum>=maxLines){
			resizeLines((maxLines+1)*2);
		}
		// The a end gets the normal's two sides as vertices 0 and 1, and the b end as vertices 2
		// and 3. Vertex 0 and vertex 3 sit on the same side, which is the order the path code
		// relies on when it rewrites normals.
		addVertex(ax, ay, polyline.normal.x, polyline.normal.y, polyline.miter);
		addVertex(ax, ay, -polyline.normal.x, -polyline.normal.y, polyline.miter);
		addVertex(bx, by, -polyline.normal.x, -polyline.normal.y, polyline.miter);
		addVertex(bx, by, polyline.normal.x, polyline.normal.y, polyline.miter);
		++linesNum;
	}

	/**
	 * Writes one vertex in the ten-float layout using the current line colour and lineWidth, and
	 * advances linesIndex by 10.
	 */
	private void addVertex(float xx, float yy, float nx, float ny, float m){
		linesVertexBuffer[linesIndex++] = xx;
		linesVertexBuffer[linesIndex++] = yy;
		linesVertexBuffer[linesIndex++] = nx;
		linesVertexBuffer[linesIndex++] = ny;
		linesVertexBuffer[linesIndex++]=linesColor.r;
		linesVertexBuffer[linesIndex++]=linesColor.g;
		linesVertexBuffer[linesIndex++]=linesColor.b;
		linesVertexBuffer[linesIndex++]=linesColor.a;
		linesVertexBuffer[linesIndex++] = lineWidth;
		linesVertexBuffer[linesIndex++] = m;
	}

	/**
	 * Replaces the line buffer with a new one; lines written so far are copied over.
	 */
	public final void resizeLines(int lines){
		float[] old = linesVertexBuffer;
		linesVertexBuffer = new float[linesMesh.stride()*lines];
		// Copies as many floats as fit in the new array, so shrinking below the lines already
		// written drops the rest.
		System.arraycopy(old, 0, linesVertexBuffer, 0, Math.min(old.length, linesVertexBuffer.length));
		maxLines = lines-1;
		int e=lines*6;
		short indx=0;
		short[] indexes = new short[e];
		int i=0;
		for(;i<e;i+=6, indx+=4){
			indexes[i]=indx;
			indexes[i+1]=(short) (indx+1);
			indexes[i+2]=(short) (indx+2);
			indexes[i+3]=(short) (indx+2);
			indexes[i+4]=(short) (indx+3);
			indexes[i+5]=indx;
		}
		// The mesh is resized to lines*4 vertices and its index data is regenerated with the same
		// six-index pattern as in the constructor.
		linesMesh.expand(lines*4, indexes.length);
		linesMesh.setIndexes(indexes);
	}

	/**
	 * Samples the curve into a path with startPath and pathTo calls and leaves it open. The next
	 * startPath or draw ends it.
	 */
	public final void bezier(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy){
		// There is one sample per 2 units of the distance from a to b, not of the curve's length,
		// and at least one.
		int ticks = Math.max(1, (int) Geometry.getDistanceBetweenPoints(ax, ay, bx, by)/2);
		boolean f=true;
		for(int i=0;i<=ticks;i++){
			Bezier.cubic(bezierPoint, ax, ay, bx, by, dx, dy, cx, cy, i/(float)ticks);
			if(f){
				startPath(bezierPoint);
				f=false;
			}else{
				pathTo(bezierPoint);
			}
		}
	}

	/**
	 * Angles are in degrees. endAngleDeg is used as the sweep added to the start angle, as the
	 * loop below shows. The arc is closed with closePath, which adds a chord back to the first
	 * point.
	 */
	public final void arc(float x, float y, float radius, float startAngleDeg, float endAngleDeg){
		float startAngle = MathUtils.toRadians(startAngleDeg);
		float endAngle = MathUtils.toRadians(endAngleDeg);
		// The computed span is truncated to whole degrees, so a span under one degree gives 0 and
		// falls into the check below.
		int intArcAngle = (int)MathUtils.toDegrees(Geometry.angleBetweenAngles(startAngle, startAngle+endAngle));
		if(intArcAngle==0){
			// a full turn (2 * PI) is still drawn as a complete circle
			if((startAngle==0&&endAngle==6.2831855f)||(startAngle==6.2831855f&&endAngle==0)){
				intArcAngle=360;
			}else{
				return;
			}
		}
		float arcAngle = intArcAngle;
		// The angle cancels out, so the count is the radius truncated. For example, a span of 90
		// with radius 20 gives 90 / 4.5 = 20 segments.
		int numSegments = (int)(arcAngle/(arcAngle/radius));
		startPath(x+MathUtils.cos(startAngle)*radius, y+MathUtils.sin(startAngle)*radius);
		for(int i=1;i<=numSegments;i++){
			// Each step is a fraction of the sweep, i/numSegments, offset by the start angle. At i
			// = numSegments the point lands at start plus sweep.
			float ang = (float)i/numSegments*endAngle+startAngle;
			pathTo(x+MathUtils.cos(ang)*radius, y+MathUtils.sin(ang)*radius);
		}
		closePath();
	}

	/**
	 * Reserves 40 floats for one line without writing them, and returns its float offset for
	 * setLine. It does no capacity check.
	 */
	public final int addLine(){
		int lineIndex = linesIndex;
		linesIndex+=40;
		++linesNum;
		return lineIndex;
	}

	/**
	 * Fills a slot returned by addLine() using the width and colour given here, not the current
	 * lineWidth or colour.
	 */
	public final void setLine(int lineIndex, float ax, float ay, float bx, float by, float width, RGBA color){
		polyline.single(ax, ay, bx, by);
		setLineAt(lineIndex, ax, ay, bx, by, width, color);
	}

	private void setLineAt(int lineIndex, float ax, float ay, float bx, float by, float width, RGBA color){
		setVertexAt(lineIndex, ax, ay, polyline.normal.x, polyline.normal.y, polyline.miter, width, color);
		setVertexAt(lineIndex+10, ax, ay, -polyline.normal.x, -polyline.normal.y, polyline.miter, width, color);
		setVertexAt(lineIndex+20, bx, by, -polyline.normal.x, -polyline.normal.y, polyline.miter, width, color);
		setVertexAt(lineIndex+30, bx, by, polyline.normal.x, polyline.normal.y, polyline.miter, width, color);
	}

	private void setVertexAt(int index, float xx, float yy, float nx, float ny, float m, float lineWidth, RGBA lineColor){
		linesVertexBuffer[index++] = xx;
		linesVertexBuffer[index++] = yy;
		linesVertexBuffer[index++] = nx;
		linesVertexBuffer[index++] = ny;
		linesVertexBuffer[index++]=lineColor.r;
		linesVertexBuffer[index++]=lineColor.g;
		linesVertexBuffer[index++]=lineColor.b;
		linesVertexBuffer[index++]=lineColor.a;
		linesVertexBuffer[index++] = lineWidth;
		linesVertexBuffer[index] = m;
	}

	/**
	 * Changes only the normal and the miter of one vertex, at offsets 2, 3 and 9 of its ten
	 * floats. Its position, colour and width stay as they are.
	 */
	private void setVertexNormals(int index, float nx, float ny, float m){
		linesVertexBuffer[index+2] = nx;
		linesVertexBuffer[index+3] = ny;
		linesVertexBuffer[index+9] = m;
	}

	/**
	 * The last segment's far vertices still hold the join normal from its start. This recomputes
	 * its own unjoined normal and writes it to those two vertices.
	 */
	private void endLastLine(){
		polyline.single(pathLast.start, pathLast.end);
		// Points at vertex 2 of the last line in the buffer. This relies on the open path's last
		// segment being the most recently written line.
		int i = linesIndex-20;
		setVertexNormals(i, -polyline.normal.x, -polyline.normal.y, polyline.miter);
		setVertexNormals(i+10, polyline.normal.x, polyline.normal.y, polyline.miter);
		closed=true;
	}

	public final Shaper startPath(Point a){
		return startPath(a.x, a.y);
	}

	/**
	 * An open path is finished before the new start point is stored.
	 */
	public final Shaper startPath(float x, float y){
		if(!closed){
			endLastLine();
		}
		pathFirst.start.to(x, y);
		pathFirst.end.to(x, y);
		pathSegments=0;
		return this;
	}

	public final Shaper pathTo(Point a){
		return pathTo(a.x, a.y);
	}

	/**
	 * The first segment after startPath uses the segment's own normal. Later segments use
	 * polyline.join at the shared point and then patch the previous segment's end vertices to
	 * match.
	 */
	public final Shaper pathTo(float x, float y){
		if(closed){
			closed=false;
		}
		// When linesNum is 0, a path continued after a clear is also treated as a first segment,
		// because no earlier vertices exist to patch.
		if(pathSegments==0||linesNum==0){
			pathStartIndex = linesIndex;
			polyline.single(pathFirst.start.x, pathFirst.start.y, x, y);
			addLine(pathFirst.start.x, pathFirst.start.y, x, y);
			pathFirst.end.to(x, y);
			pathLast.start.to(pathFirst.start);
		}else{
			// Computes the join normal and miter at pathLast.end, between the previous segment and
			// the new point. addLine then writes them into the new segment's start vertices.
			polyline.join(pathLast.start, pathLast.end, x, y);
			addLine(pathLast.end.x, pathLast.end.y, x, y);
			pathLast.start.to(pathLast.end);
			int index = linesMesh.stride()/4;
			// With 10 floats per vertex, i is linesIndex - 60. That is vertex 2 of the previous
			// line, and i+index is its vertex 3, so both sides of the shared corner get the same
			// normal.
			int i = linesIndex-index*6;
			setVertexNormals(i, -polyline.normal.x, -polyline.normal.y, polyline.miter);
			setVertexNormals(i+index, polyline.normal.x, polyline.normal.y, polyline.miter);
		}
		++pathSegments;
		pathLast.end.to(x, y);
		return this;
	}

	/**
	 * Adds a final segment back to the first point and then miters the corner there, which a plain
	 * pathTo leaves unjoined.
	 */
	public final Shaper closePath(){
		pathTo(pathFirst.start);
		// The join at the start point runs from the closing segment toward the end of the first
		// segment.
		polyline.join(pathLast.start, pathLast.end, pathFirst.end);
		int index = linesMesh.stride()/4;
		// i is vertex 3 of the closing segment, and i-10 is its vertex 2.
		int i = linesIndex-index;
		setVertexNormals(i-10, -polyline.normal.x, -polyline.normal.y, polyline.miter);
		setVertexNormals(i, polyline.normal.x, polyline.normal.y, polyline.miter);
		// Rewrites vertices 0 and 1 of the first segment with the same signs addLine used, so both
		// segments meeting at the start share the join.
		setVertexNormals(pathStartIndex, polyline.normal.x, polyline.normal.y, polyline.miter);
		setVertexNormals(pathStartIndex+10, -polyline.normal.x, -polyline.normal.y, polyline.miter);
		closed = true;
		return this;
	}

	/**
	 * Writes each x, y pair as a vertex in the fill colour, with no capacity check. An odd-length
	 * array fails at verts[i+1], and only groups of three vertices form triangles.
	 */
	public final Shaper poly(float[] verts){
		for(int i=0,e=verts.length;i<e;i+=2){
			triangleVertex(verts[i], verts[i+1]);
		}
		return this;
	}

	/**
	 * checkCapacity reserves exactly the 18 floats these three vertices need.
	 */
	public final Shaper triangle(float Ax, float Ay, float Bx, float By, float Cx, float Cy){
		checkCapacity();
		triangleVertex(Ax, Ay);
		triangleVertex(Bx, By);
		triangleVertex(Cx, Cy);
		return this;
	}

	public final Shaper drawTriangle(float Ax, float Ay, float Bx, float By, float Cx, float Cy){
		line(Ax, Ay, Bx, By);
		line(Bx, By, Cx, Cy);
		line(Cx, Cy, Ax, Ay);
		return this;
	}

	/**
	 * Fills a triangle fan using the default of 16 segments.
	 */
	public final Shaper circle(float x, float y, float radius){
		return circle(x, y, radius, 16);
	}

	public final Shaper circle(Vector center, float radius){
		return circle(center.x, center.y, radius, 16);
	}

	public final Shaper circle(Vector center, float radius, int segments){
		return circle(center.x, center.y, radius, segments);
	}

	public final Shaper circle(float x, float y, float radius, int segments){
		float angleStep = MathUtils.toRadians(360/(float)segments);
		for(int i=0;i<segments;i++){
			checkCapacity();
			// Angles step clockwise through negative values. Each triangle is the rim point at -i
			// steps, the centre, then the rim point one step back toward the previous angle.
			float angle = angleStep*-i;
			point.to(x+MathUtils.cos(angle)*radius, y+MathUtils.sin(angle)*radius);
			triangleVertex(point.x, point.y);
			triangleVertex(x, y);
			angle+=angleStep;
			point.to(x+MathUtils.cos(angle)*radius, y+MathUtils.sin(angle)*radius);
			triangleVertex(point.x, point.y);
		}
		return this;
	}

	public final void drawCircle(float x, float y, float radius){
		drawCircle(x, y, radius, 16);
	}

	public final void drawCircle(Vector center, float radius){
		drawCircle(center.x, center.y, radius, 16);
	}

	public final void drawCircle(Vector center, float radius, int segments){
		drawCircle(center.x, center.y, radius, segments);
	}

	/**
	 * Draws the outline with independent line() calls, so the corners are not mitered.
	 */
	public final Shaper drawCircle(float x, float y, float radius, int segments){
		float angleStep = 6.2831855f/(float)segments;
		for(int i=0;i<segments;i++){
			float angle = angleStep*-i;
			point.to(x+MathUtils.cos(angle)*radius, y+MathUtils.sin(angle)*radius);
			// With 4 segments the lines are p0 to p1, p1 to p2, then at the last point p2 to p3
			// and p0 to p3. Two segments draw only one line, and one segment draws none.
			switch(i+1){
				case 1:
					vec.xy(point);
					break;
				case 2:
					line(vec.x, vec.y, point);
					vec.zw(point);
					break;
				default:
					if(i+1<=segments-1){
						line(vec.z, vec.w, point);
						vec.zw(point);
					}else{
						line(vec.z, vec.w, point);
						line(vec.x, vec.y, point);
					}
					break;
			}
		}
		return this;
	}

	/**
	 * Adds a spoke from the centre to the first rim point, then builds the rim as a joined path.
	 * The path is not closed back to its first point.
	 */
	public final Shaper drawCircleJoin(float x, float y, float radius, int segments){
		float angleStep = 6.2831855f/(float)segments;
		for(int i=0;i<segments;i++){
			float angle = angleStep*-i;
			point.to(x+MathUtils.cos(angle)*radius, y+MathUtils.sin(angle)*radius);
			if(i+1==1){
				line(x, y, point);
				// The spoke is a separate line(), so the path starts fresh at the same point.
				startPath(point);
			}else{
				pathTo(point);
			}

		}
		return this;
	}

	public final Shaper circleObj(Circle circle, int segments){
		return circleObj(circle.x, circle.y, circle.radius, circle.rotation, segments);
	}

	public final Shaper circleObj(Point position, float radius, float rotation, int segments){
		return circleObj(position.x, position.y, radius, rotation, segments);
	}

	/**
	 * Draws the outline, then a radius line whose end rotatePoint writes into the scratch
	 * rectCornerA.
	 */
	public final Shaper circleObj(float x, float y, float radius, float rotation, int segments){
		drawCircle(x, y, radius, segments);
		Geometry.rotatePoint(rectCornerA, x, y, rotation, radius);
		line(x, y, rectCornerA);
		return this;
	}


	public final Shaper rect(Rectangle rect){
		return rect(rect.x, rect.y, rect.width, rect.height);
	}

	/**
	 * checkCapacity runs before the alpha test, so the buffer can grow even when nothing is added.
	 * A fully transparent fill colour adds no vertices.
	 */
	public final Shaper rect(float x, float y, float width, float height){
		checkCapacity();
		if(trianglesColor.a==0){
			return this;
		}
		triangleVertex(x, y);
		float h = height+y;
		triangleVertex(x, h);
		float w = width+x;
		triangleVertex(w, h);
		triangleVertex(w, h);
		triangleVertex(w, y);
		triangleVertex(x, y);
		return this;
	}

	public final Shaper drawRect(Vector origin, Vector size, Transform trans){
		return drawRect(origin.x, origin.y, size.x, size.y, trans);
	}

	public final Shaper drawRect(Vector origin, float width, float height, Transform trans){
		return drawRect(origin.x, origin.y, width, height, trans);
	}

	public final Shaper drawRect(float width, float height, Transform trans){
		return drawRect(0, 0, width, height, trans);
	}

	/**
	 * Width and height are scaled here, as in fillRect(). The rectangle is
	 * centred on the transformed (x, y).
	 */
	public final Shaper drawRect(float x, float y, float width, float height, Transform trans){
		if(linesColor.a==0){
			return this;
		}
		width*=trans.s.x;
		height*=trans.s.y;
		rectCornerA.to(x, y);
		// rectCornerA becomes the transformed point, which rotateRectangleVertices uses as the
		// centre. rectCornerC is offset by half the scaled size to give the unrotated corner.
		rectCornerA.transform(trans);
		rectCornerC.to(rectCornerA);
		rectCornerC.sub(width*0.5f, height*0.5f);
		// A and C are read as float values before the call overwrites all four corners.
		Geometry.rotateRectangleVertices(rectCornerC.x, rectCornerC.y, width, height, rectCornerA.x, rectCornerA.y, trans.a, trans.r.x, trans.r.y,
											rectCornerA, rectCornerB, rectCornerC, rectCornerD);
		line(rectCornerA, rectCornerB);
		line(rectCornerB, rectCornerC);
		line(rectCornerC, rectCornerD);
		line(rectCornerD, rectCornerA);
		return this;
	}

	public final Shaper fillRect(Vector origin, Vector size, Transform trans){
		return fillRect(origin.x, origin.y, size.x, size.y, trans);
	}

	public final Shaper fillRect(Vector origin, float width, float height, Transform trans){
		return fillRect(origin.x, origin.y, width, height, trans);
	}

	public final Shaper fillRect(float width, float height, Transform trans){
		return fillRect(0, 0, width, height, trans);
	}

	/**
	 * Same corner computation as drawRect, but it emits two filled triangles A, B, C and C, D, A
	 * instead of four lines. It is skipped when the fill alpha is 0.
	 */
	public final Shaper fillRect(float x, float y, float width, float height, Transform trans){
		checkCapacity();
		if(trianglesColor.a==0){
			return this;
		}
		width*=trans.s.x;
		height*=trans.s.y;
		rectCornerA.to(x, y);
		rectCornerA.transform(trans);
		rectCornerC.to(rectCornerA);
		rectCornerC.sub(width*0.5f, height*0.5f);
		Geometry.rotateRectangleVertices(rectCornerC.x, rectCornerC.y, width, height, rectCornerA.x, rectCornerA.y, trans.a, trans.r.x, trans.r.y,
											rectCornerA, rectCornerB, rectCornerC, rectCornerD);
		triangleVertex(rectCornerA.x, rectCornerA.y);
		triangleVertex(rectCornerB.x, rectCornerB.y);
		triangleVertex(rectCornerC.x, rectCornerC.y);

		triangleVertex(rectCornerC.x, rectCornerC.y);
		triangleVertex(rectCornerD.x, rectCornerD.y);
		triangleVertex(rectCornerA.x, rectCornerA.y);
		return this;
	}

	/**
	 * Horizontal unless x equals x2. y is shifted down by half the width in both cases. For
	 * example, (0,5) to (10,5) with lineWidth 2 becomes rect(0,4,10,2).
	 */
	public final Shaper rectLine(float x, float y, float x2, float y2){
		float lw = lineWidth*0.5f;
		boolean v = x==x2;
		float w = v?lineWidth:(x2-x);
		float h = v?(y2-y):lineWidth;
		x = v?x-lw:x;
		y -= lw;
		rect(x, y, w, h);
		return this;
	}

	/**
	 * The third argument is half the side. r = 3 gives a 6 by 6 square from x-3 to x+3. Unlike
	 * rect(), this does not check the fill alpha.
	 */
	public final void centeredRect(float x, float y, float r){
		checkCapacity();
		r+=r;
		float minX = x-r*0.5f;
		float minY = y-r*0.5f;
		triangleVertex(minX, minY);
		float h = minY+r;
		triangleVertex(minX, h);
		float w = minX+r;
		triangleVertex(w, h);
		triangleVertex(w, h);
		triangleVertex(w, minY);
		triangleVertex(minX, minY);
	}

	public final void centeredRect(Rectangle rect){
		centeredRect(rect.x, rect.y, rect.width, rect.height);
	}

	/**
	 * Treats (x,y) as the centre. The Rectangle overload passes rect.x and rect.y as that centre.
	 */
	public final void centeredRect(float x, float y, float width, float height){
		checkCapacity();
		float wh=width*0.5f;
		float hh=height*0.5f;
		float minX = x-wh;
		float minY = y-hh;
		triangleVertex(minX, minY);
		float h = minY+hh*2;
		triangleVertex(minX, h);
		float w = minX+wh*2;
		triangleVertex(w, h);
		triangleVertex(w, h);
		triangleVertex(w, minY);
		triangleVertex(minX, minY);
	}

	public final void drawPolygon(Polygon poly){
		drawPolygon(poly.x, poly.y, poly.vertices);
	}

	public final void drawPolygon(Polygon poly, float scale){
		drawPolygon(poly.x, poly.y, poly.vertices, scale);
	}

	public final void drawPolygon(float x, float y, float[] vertices){
		drawPolygon(x, y, vertices, 1);
	}

	/**
	 * Vertices are scaled and then offset by (x,y), and each one is joined to the next with
	 * line(). An odd trailing value is ignored.
	 */
	public final void drawPolygon(float x, float y, float[] vertices, float scale){
		int k = vertices.length/2;
		int l=0;
		float startVertX=0;
		float startVertY=0;
		float lastVertX=0;
		float lastVertY=0;
		for(;l<k;l++){
			float vertX = vertices[l*2]*scale+x;
			float vertY = vertices[l*2+1]*scale+y;
			if(l>0){
				line(lastVertX, lastVertY, vertX, vertY);
			}else{
				startVertX = vertX;
				startVertY = vertY;
			}
			lastVertX = vertX;
			lastVertY = vertY;
		}
		// Closes the outline back to the first vertex. With an empty array this still adds one
		// zero-length line at (0,0).
		line(lastVertX, lastVertY, startVertX, startVertY);
	}

	public final Shaper rectGradient(float x, float y, float width, float height, RGBA bl, RGBA tl, RGBA tr, RGBA br){
		checkCapacity();
		// The global fill alpha decides whether anything is drawn, even though the corner colours
		// are used for the vertices.
		if(trianglesColor.a==0){
			return this;
		}
		triangleVertex(x, y, bl);
		float h = height+y;
		triangleVertex(x, h, tl);
		float w = width+x;
		triangleVertex(w, h, tr);
		triangleVertex(w, h, tr);
		triangleVertex(w, y, br);
		triangleVertex(x, y, bl);
		return this;
	}

	private void triangleVertex(float x, float y, RGBA color){
		trianglesVertexBuffer[trianglesIndex++] = x;
		trianglesVertexBuffer[trianglesIndex++] = y;
		trianglesVertexBuffer[trianglesIndex++] = color.r;
		trianglesVertexBuffer[trianglesIndex++] = color.g;
		trianglesVertexBuffer[trianglesIndex++] = color.b;
		trianglesVertexBuffer[trianglesIndex++] = color.a;
		++trianglesVertices;
	}

	final void checkCapacity(){
		// A resize copies the triangle vertices written earlier in this batch into the new
		// array, and trianglesIndex is kept.
		if(trianglesIndex+18>=trianglesVertexBuffer.length){
			resizeTriangles(trianglesVertexBuffer.length*2);
		}
	}

	private void triangleVertex(float x, float y){
		trianglesVertexBuffer[trianglesIndex++] = x;
		trianglesVertexBuffer[trianglesIndex++] = y;
		trianglesVertexBuffer[trianglesIndex++] = trianglesColor.r;
		trianglesVertexBuffer[trianglesIndex++] = trianglesColor.g;
		trianglesVertexBuffer[trianglesIndex++] = trianglesColor.b;
		trianglesVertexBuffer[trianglesIndex++] = trianglesColor.a;
		++trianglesVertices;
	}

	private void resizeTriangles(int size){
		float[] old = trianglesVertexBuffer;
		trianglesVertexBuffer = new float[size];
		System.arraycopy(old, 0, trianglesVertexBuffer, 0, Math.min(old.length, size));
		// Sizes the mesh in vertices, so the number of floats divided by 6.
		trianglesMesh.expand(size/6, 0);
	}
	
	/**
	 * Counts 36 floats per unit, so 10 gives 360 floats and 60 vertices.
	 */
	public final void setCapacity(int triangles){
		resizeTriangles(6*6*triangles);
	}
	
	/**
	 * Resets the write positions only. Path state such as closed and pathSegments is left
	 * unchanged.
	 */
	public final void clear(){
		if(drawTriangles){
			trianglesVertices = 0;
			trianglesIndex = 0;
		}
		if(drawLines){
			linesNum = 0;
			linesIndex = 0;
		}
	}

	public final void draw(){
		draw(OGL.projection(), true, true);
	}

	public final void draw(boolean upload, boolean clear){
		draw(OGL.projection(), upload, clear);
	}

	public final void draw(float[] proj){
		draw(proj, true, true);
	}

	public final void draw(float[] proj, boolean upload, boolean clear){
		draw(proj, upload, clear, 35040); // GL_DYNAMIC_DRAW
	}
	
	/**
	 * Triangles are issued before lines, so lines are drawn after the fills.
	 */
	public final void draw(float[] proj, boolean upload, boolean clear, int usage){
		if(drawTriangles){
			drawTriangles(proj, upload, clear, usage);
		}
		if(drawLines){
			drawLines(proj, upload, clear, usage);
		}
	}
	
	public final void drawTriangles(float[] proj, boolean upload, boolean clear){
		if(drawTriangles){
			drawTriangles(proj, upload, clear, 35040); // GL_DYNAMIC_DRAW
		}
	}
	
	public final void drawLines(float[] proj, boolean upload, boolean clear){
		if(drawLines){
			drawLines(proj, upload, clear, 35040); // GL_DYNAMIC_DRAW
		}
	}

	private void drawTriangles(float[] proj, boolean upload, boolean clear, int usage){
		// With fewer than 2 vertices nothing is drawn, and the buffer is not cleared either.
		if(trianglesVertices<2){
			return;
		}
		trianglesShader.bind();
		trianglesMesh.bindVertexBuffer();
		OpenGL.glEnableVertexAttribArray(a_pos);
		// The stride is 24 bytes. Position is at offset 0 and colour at byte 8, which matches
		// triangleVertex.
		OpenGL.glVertexAttribPointer(a_pos, 2, OpenGL.GL_FLOAT, false, 6*4, 0L);
		OpenGL.glEnableVertexAttribArray(a_rgba_ts);
		OpenGL.glVertexAttribPointer(a_rgba_ts, 4, OpenGL.GL_FLOAT, false, 6*4, 2*4L);
		// With upload false, the mesh draws whatever was uploaded earlier, but the vertex count
		// still comes from the current state.
		if(upload){
			trianglesMesh.setVertices(trianglesVertexBuffer);
			trianglesMesh.setVertexBufferData(usage);
		}
		// A null projection keeps the matrix already set on the program.
		if(proj!=null){
			OpenGL.glUniformMatrix4fv(u_projection_ts, false, proj);
		}
		trianglesMesh.drawArrays(4, 0, trianglesVertices); // GL_TRIANGLES
		if(clear){
			trianglesVertices = 0;
			trianglesIndex=0;
		}
	}

	private void drawLines(float[] proj, boolean upload, boolean clear, int usage){
		// Ends any open path before drawing, so its last vertices hold final normals when they are
		// uploaded.
		if(!closed){
			endLastLine();
		}
		if(linesNum<1){
			return;
		}
		linesShader.bind();
		linesMesh.bindBuffers();
		OpenGL.glEnableVertexAttribArray(a_xyvn);
		// The stride is 40 bytes. xy plus normal are at 0, rgba at byte 16, and width plus miter
		// at byte 32, which matches addVertex.
		OpenGL.glVertexAttribPointer(a_xyvn, 4, OpenGL.GL_FLOAT, false, 10*4, 0L);
		OpenGL.glEnableVertexAttribArray(a_rgba_ls);
		OpenGL.glVertexAttribPointer(a_rgba_ls, 4, OpenGL.GL_FLOAT, false, 10*4, 4*4L);
		OpenGL.glEnableVertexAttribArray(a_wm);
		OpenGL.glVertexAttribPointer(a_wm, 2, OpenGL.GL_FLOAT, false, 10*4, 8*4L);
		if(upload){
			linesMesh.setVertices(linesVertexBuffer);
			linesMesh.setBuffersData(usage);
		}
		if(proj!=null){
			OpenGL.glUniformMatrix4fv(u_projection_ls, false, proj);
		}
		// Six indices per line, following the pattern built in the constructor.
		linesMesh.drawElements(4, 0, linesNum*6); // GL_TRIANGLES
		if(clear){
			linesNum = 0;
			linesIndex=0;
		}
	}

	@Override
	public void free(){
		if(drawLines){
			linesMesh.free();
			linesShader.delete();
		}
		if(drawTriangles){
			trianglesMesh.free();
			trianglesShader.delete();
		}
	}
}

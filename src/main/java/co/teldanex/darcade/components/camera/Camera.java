/*
 * Moves a camera along a path built from this node's children, driven by where a target node sits
 * between the first and last child on the dominant axis. set() turns the child positions into a
 * Bezier point list and keeps each child transform as a stop for scale and angle. Each active
 * step() maps the target to a 0..1 track position, eases toward it, samples point and stop, moves
 * the culling body with the camera and writes projection times camera into the scene matrix.
 * Collisions switch stepping on and off, a scene reset restores the initial flag, and draw() shows
 * the track in the editor.
 */
package co.teldanex.darcade.components.camera;

import co.teldanex.darcade.framework.BezierUtils;
import co.teldanex.darcade.framework.CameraMatrix;
import co.teldanex.darcade.framework.FixedOrthographicProjection;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.collections.Array;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.log.Logger;
import io.syremex.math.MathUtils;
import io.syremex.math.Matrix;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeBody;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;

/**
 * Tracks a character across the screen
 */
public class Camera extends ComponentAdapterExtended implements OnScreenSizeChangeListener, OnSceneResetListener {

	/**
	 * True when the start-to-end span is taller than it is wide; then y drives the track,
	 * otherwise x.
	 */
	private boolean isVertical;
	/**
	 * Track positions are fractions from 0 at the start child to 1 at the end child;
	 * currentPosition eases toward targetPosition.
	 */
	private float currentPosition, targetPosition;
	private float lastPosition, startPosition;
	/**
	 * Bounds of the offset start and end coordinates on the tracked axis, fed to smoothstep.
	 */
	private float min, max;
	private Vector targetNodePosition;
	/**
	 * Body of the culling node; step() sets it to the camera's position and angle each frame.
	 */
	private SceneNodeBody body;
	
	private Array<Vector> curvePoints;
	/**
	 * Copies of the child transforms, interpolated for the camera's scale and angle.
	 */
	private Array<Transform> cameraStops;
	private Vector start, end;
	
	private CameraMatrix camera;
	private FixedOrthographicProjection projection;
	
	private Transform editorCameraTransform;
	
	/**
	 * Hash string of the node whose position drives the track.
	 */
	public String target;
	
	/**
	 * Track curve offset on screen (at zoom 1:1). 
	 */
	public float trackOffset = 0.0f;
	public float trackScale = 1.0f;
	
	/**
	 * Smaller is smoother
	 */
	public float focusCenterSpeed = 0.02f;
	
	/**
	 * Both values are passed straight to BezierUtils.getEqCurvePoints when the curve is rebuilt.
	 */
	public int bezierSubdivision = 6;
	public float distanceBetweenPoints = 0.0f;
	
	public boolean alwaysVisible = false;
	/**
	 * Passed to the projection as 0 when true and 1 when false.
	 */
	public boolean vertical = true;	

	/**
	 * Viewport size, multiplied by the world pixel ratio for the projection.
	 */
	public int size = 12;

	/**
	 * Depends on player collision
	 */
	public boolean isActive = false;
	/**
	 * Value of isActive at init, restored by onSceneReset.
	 */
	private boolean wasActive;
	
	public String cullingNode;
	
	@Override
	public boolean requirements() {
		// The path needs at least two child stops.
		if (hasChildren() == false || children().size() < 2) {
			return false;
		}
		
		findByHashString(scene().root(), target, node -> {
			targetNodePosition = node.globalTransform().p;
		}, null);
		
		// Stays false until a node matching target has been found.
		return targetNodePosition != null;
	}

	@Override
	public void safeInit() {
		wasActive = isActive;
		
		set();
		
		// Fewer than two curve points give no segment to interpolate, so the component removes its
		// node.
		if (curvePoints.size() < 2) {
			 node().removeFromScene();
			 return;
		}
		
		setProjection();
		
		camera = new CameraMatrix();
		
		findByHashString(scene().root(), cullingNode, node -> {
			body = node.body();
		});
		
		// step() calls body.setTransform without a null check, so the node is removed when the
		// culling node has no body.
		if (body == null) {
			 node().removeFromScene();
		}
	}

	public void onScreenSizeChange(int width, int height) {
		setProjection();
	}
	
	public void onSceneReset() {
		isActive = wasActive;
	}
	
	private void setProjection() {
		Size buffer = game().canvas().buffer();
		
		float worldPixelRatio = scene().worldDef() != null ? scene().worldDef().pixelRatio() : 1.0f;
		int vertical = !this.vertical ? 1 : 0;
		
		// Created once; later screen size changes only reset it with the new buffer.
		if (projection == null) {			
			projection = new FixedOrthographicProjection(
					buffer, size * worldPixelRatio, vertical);
		}
		else {		
			projection.reset(
					buffer, size * worldPixelRatio, vertical);
		}
	}
	
	@Override
	public void onCollisionEnter(SceneNode node, int bodyIndex, int fixtureIndex, Contact contact, Fixture my, Fixture other) {
		this.isActive = true;
	}
	
	@Override
	public void onCollisionExits(SceneNode node, int bodyIndex, int fixtureIndex, Contact contact, Fixture my, Fixture other) {
		this.isActive = false;
	}
	
	@Override
	public void step(float elapsedTime) {		
		// The camera only moves while a collision keeps it active; collision exit freezes it in
		// place.
		if (isActive == false) return;
		
		setTargetPosition();		
		setCurrentPosition(elapsedTime, focusCenterSpeed);
		
		try {
			// A failure here is only logged, so the body and scene matrix are still updated this
			// frame.
			setTransform(camera.transform());
		}
		catch (Exception e) {
			Logger.trace(e);
		}
		
		body.setTransform(camera.transform().p.x, camera.transform().p.y, camera.transform().a);
		
		camera.multiplyMatrix();
		
		// Scene matrix becomes projection times the freshly multiplied camera matrix.
		Matrix.multiply(projection.matrix, camera.matrix(), scene().matrix());
	}

	private void setTransform(Transform transform) {
		if (curvePoints.isEmpty()) return;
		
		int lastSegmentIndex = curvePoints.size() - 1;		
		// With 11 curve points and currentPosition 0.35, 0.35 * 10 = 3.5 gives index 3 and delta
		// 0.5, halfway between points 3 and 4.
		int index = MathUtils.floor((currentPosition * lastSegmentIndex));
		
		// At position 1 the index equals the last segment index, so the point keeps its previous
		// value.
		if (index < lastSegmentIndex) {
			Vector vector1 = curvePoints.get(index), 
				   vector2 = curvePoints.get(index + 1);
			
			float delta = (currentPosition * lastSegmentIndex) - index;
			float x = vector1.x + (vector2.x - vector1.x) * delta;
			float y = vector1.y + (vector2.y - vector1.y) * delta;
			
			transform.p.to(x, y);
		}
		
		int lastStopIndex = cameraStops.size() - 1;		
		// With 3 stops and position 0.75, 0.75 * 2 = 1.5 blends stops 1 and 2 equally for scale
		// and angle.
		int cameraStopIndex = MathUtils.floor((currentPosition * lastStopIndex));
		int cameraStopIndex2 = cameraStopIndex + 1;
		
		if (cameraStopIndex2 < cameraStops.size()) {
			Transform transform1 = cameraStops.get(cameraStopIndex), 
					  transform2 = cameraStops.get(cameraStopIndex2);
			
			float delta = (currentPosition * lastStopIndex) - cameraStopIndex;
			transform.s.x = transform1.s.x + (transform2.s.x - transform1.s.x) * delta;
			transform.s.y = transform1.s.y + (transform2.s.y - transform1.s.y) * delta;
			transform.a = transform1.a + (transform2.a - transform1.a) * delta;
		}
	}
	
	private void setCurrentPosition(float elapsedTime, float speed) {
		// Moves a fraction speed * elapsedTime of the remaining gap; from 0 toward 1 with speed
		// 0.02 and elapsedTime 16, it reaches 0.32.
		currentPosition = lastPosition + (targetPosition - lastPosition) * speed * elapsedTime;
		lastPosition = currentPosition;		
	}
	
	private void setTargetPosition() {
		float position = isVertical ? 
				targetNodePosition.y : 
				targetNodePosition.x;
		
		// Maps the target coordinate to 0 at min and 1 at max.
		targetPosition = MathUtils.smoothstep(min, max, position);
		
		// When the start child lies at the max end, the fraction is flipped so 0 still means the
		// start.
		if (max == startPosition) {
			targetPosition = 1 - targetPosition;
		}
	}
	
	private void set() {
		start = new Vector(children().first().globalTransform().p);			
		end = new Vector(children().last().globalTransform().p);
		// Only the end point is scaled by trackScale.
		end.mul(trackScale);	
		
		// Compares the absolute x and y spans between start and end.
		isVertical = 
				(Math.max(end.x, start.x) - Math.min(end.x, start.x) < 
				(Math.max(end.y, start.y) - Math.min(end.y, start.y)));
		
		float worldPixelRatio = scene().worldDef() != null ? scene().worldDef().pixelRatio() : 1.0f;
		// The offset is scaled into a local value, so trackOffset itself keeps its configured
		// value across calls to set().
		float offset = trackOffset * worldPixelRatio;
			
		if (isVertical) {
			start.y -= offset;
			end.y -= offset;
			min = Math.min(start.y, end.y);
			max = Math.max(start.y, end.y);
			
			startPosition = start.y;
		}
		else {
			start.x -= offset;
			end.x -= offset;
			min = Math.min(start.x, end.x);
			max = Math.max(start.x, end.x);
			
			startPosition = start.x;
		}
		
		Array<Vector> points = new Array<Vector>(node().children().size());
		cameraStops = new Array<Transform>(points.capacity());
		
		for (SceneNode child : node().children()) {
			points.add(child.globalTransform().p);
			// Each child transform is copied, so later changes to the stops arrays leave the
			// children untouched.
			cameraStops.add(new Transform(child.globalTransform()));
		}
		
		curvePoints = BezierUtils.getEqCurvePoints(points, bezierSubdivision, distanceBetweenPoints);
		
		// Speed 1 and elapsed time 1 snap currentPosition straight to the target, with no easing
		// on rebuild.
		findByHashString(scene().root(), target, node -> {
			targetNodePosition = node.globalTransform().p;
			setTargetPosition();				
			setCurrentPosition(1, 1);
		}, null);
	}
	
	@Override
	public void onSceneChange() {
		
		// Clearing curvePoints makes draw() skip this component until children exist again.
		if (node().hasChildren() == false) {
			curvePoints = null;
			start = end = null;
			return;
		}
		
		set();
	}
	
	@Override
	public void draw(Shaper shaper, float[] matrix, SceneNode selectedNode) {
		// Draws only for the selected node unless alwaysVisible is set.
		if (curvePoints == null || (node().equals(selectedNode) == false && alwaysVisible == false)) {
			return;
		}
		
		drawStops(shaper);
		drawCurve(shaper);
		drawDistance(shaper);
		drawCameraViewport(shaper);
		
		// Flushes every shape queued above with the given matrix.
		shaper.draw(matrix);
	}

	private void drawCameraViewport(Shaper shaper) {
		if (editorCameraTransform == null) {
			editorCameraTransform = new Transform();
		}
		
		setTransform(editorCameraTransform);
		
		float worldPixelRatio = scene().worldDef() != null ? scene().worldDef().worldToPixel() : 1.0f;
		float size = this.size * worldPixelRatio;
		
		shaper.color(255, 255, 0, 0.4f);
		
		// The viewport rectangle shrinks as the stop scale grows: scale 2 draws it at half size.
		float scaleX = 1.0f / editorCameraTransform.s.x;
		float scaleY = 1.0f / editorCameraTransform.s.y;
		// Scale is reset so drawRect does not apply it a second time after dividing it out.
		editorCameraTransform.s.one();
		shaper.drawRect(0, 0,
				size * scaleX, size * scaleY, editorCameraTransform);
	}
	
	private void drawDistance(Shaper shaper) {
		shaper.color(0, 0, 0, 1.0f);
		
		Vector start = this.start, end = this.end;
		
		if (isVertical == false) {
			// The axis line runs along the far edge, and the circle marks currentPosition between
			// start and end.
			float y = Math.max(start.y, end.y);
			shaper.line(start.x, y, end.x, y);
			shaper.drawCircle(this.start.x + (this.end.x - this.start.x) * currentPosition, this.start.y, shaper.thickness() * 5.0f);
		} 
		else {
			float x = Math.max(start.x, end.x);
			shaper.line(x, start.y, x, end.y);
			shaper.drawCircle(this.start.x, this.start.y + (this.end.y - this.start.y) * currentPosition, shaper.thickness() * 5.0f);
		}
	}
	
	private void drawCurve(Shaper shaper) {
		shaper.color(200, 0, 0, 0.8f);
		
		Vector vector1 = curvePoints.first();
		
		// Joins consecutive curve points into a polyline.
		for (int j = 1, size = curvePoints.size(); j < size; j++) {
			Vector vector2 = curvePoints.get(j);
			shaper.line(vector1.x, vector1.y, vector2.x, vector2.y);
			vector1 = vector2;
		}
	}
	
	private void drawStops(Shaper shaper) {
		shaper.color(0, 255, 0, 0.2f);
		
		Vector vector1 = node().children().first().globalTransform().p;
		
		int i = 0;
		for (SceneNode child : node().children()) {
			// The first child only seeds vector1, so lines start from the second child.
			if (i++ != 0) {
				Vector vector2 = child.globalTransform().p;
				shaper.line(vector1.x, vector1.y, vector2.x, vector2.y);
				vector1 = vector2;
			}
		}
	}
}

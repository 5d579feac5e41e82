/*
 * Marks a rectangular region that, on collision, hands itself to the scene's CharacterCamera
 * through setStop. Its rectangle fixture supplies the limits and bounds rectangles read through
 * the accessors, with limits recomputed on scene change, and draw() renders the configured size,
 * static area and limits for the editor.
 */
package co.teldanex.darcade.components.camera;

import co.teldanex.darcade.character.CharacterCamera;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.graphics.drawing.Shaper;
import io.syremex.math.geometry.Rectangle;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.physics.ShapeRectangle;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;
import io.syremex.xy.scene.SceneNode;

public class CameraStop extends ComponentAdapterExtended {

	private Rectangle bounds, limits;
	private CharacterCamera camera;
	private Vector size;
	
	public float width = 24;
	public float height = 12;
	public float staticAreaWidth = 6;
	public float staticAreaHeight = 3;
	
	public float horizontalSpeed = 0.1f;
	public float verticalSpeed = 0.5f;
	public float transitionTime = 0.5f;
	
	public boolean vertical = true;
	public boolean lockXAxis = false;
	public boolean lockYAxis = false;
	
	public boolean leftLimit = true;
	public boolean topLimit = true;
	public boolean rightLimit = true;
	public boolean bottomLimit = true;
	
	@Override
	public void onInit() {
		// Disabled stops remove their node before any setup.
		if (node().isDisabled()) {
			node().removeFromScene();
			return;
		}
		
		SceneNode node = node();
		
		// shape type 1: rectangle
		if (node.fixtureDef() != null && node.fixtureDef().shapeType == 1) {
			ShapeRectangle shape = (ShapeRectangle) node.fixtureDef().getShape();
			// In onInit, limits sits at the node position plus the shape centre, with half the
			// shape size as width and height.
			limits = new Rectangle();
			limits.to(node.globalTransform().p);
			limits.add(shape.center);
			limits.size(shape.size.x * 0.5f, shape.size.y * 0.5f);
			
			// Bounds is limits shifted back by that half size and given the full shape size.
			bounds = new Rectangle(limits);
			bounds.sub(limits.width, limits.height);
			bounds.size(shape.size.x, shape.size.y);
		}
		
		camera = scene().root().findComponentByClass(CharacterCamera.class, true);
		
		// Without a CharacterCamera or a rectangle fixture the stop has nothing to act on, so it
		// removes its node.
		if (camera == null || limits == null) {
			node().removeFromScene();
		}
	}
	
	public final Rectangle limits() {
		return limits;
	}
	
	public final Rectangle bounds() {
		return bounds;
	}
	
	@Override
	public void onCollisionEnter(SceneNode node, int bodyIndex, int fixtureIndex, Contact contact, Fixture my, Fixture other) {
		// Entering hands this stop to the camera; exit does nothing, so the stop stays until
		// another one is entered.
		camera.setStop(this, false);
	}
	
	@Override
	public void onCollisionExits(SceneNode node, int bodyIndex, int fixtureIndex, Contact contact, Fixture my, Fixture other) {
	}
	
	@Override
	public void onSceneChange() {
		// Configured size is divided by the world pixel ratio when a world is defined.
		size = new Vector(width, height);
		
		if (scene().worldDef() != null) {
			size.mul(1 / scene().worldDef().pixelRatio());
		}

		SceneNode node = node();
		
		if (node != null && node.fixtureDef() != null && node.fixtureDef().shapeType == 1) {
			ShapeRectangle shape = (ShapeRectangle) node.fixtureDef().getShape().clone();
			limits = new Rectangle();
			limits.to(node.globalTransform().p);
			limits.add(shape.center);
			// Here limits starts at the corner and takes the full shape size, the same layout
			// bounds has after onInit.
			limits.sub(shape.size.x * 0.5f, shape.size.y * 0.5f);
			limits.size(shape.size.x, shape.size.y);
		}
	}
	
	@Override
	public void draw(Shaper shaper, float[] matrix, SceneNode selectedNode) {		
		// Nothing is drawn before the first scene change has set size.
		if (size == null) return;
		
		float x = node().globalTransform().p.x;
		float y = node().globalTransform().p.y;
		
		shaper.color(255, 255, 0, 0.3f);
		
		float width2 = this.size.x * 0.5f;
		float height2 = this.size.y * 0.5f;
		
		float renderX = x - width2;
		float renderY = y - height2;
		shaper.borderedRectMiddle(renderX, renderY, this.size.x, this.size.y);
		
		// The static area is drawn only when its width and height sum to more than zero.
		if (staticAreaWidth + staticAreaHeight > 0) {
			shaper.color(0, 255, 0, 0.3f);
			
			float worldPixelRatio = scene().worldDef() == null ? 1.0f : scene().worldDef().worldToPixel();			
			float width = staticAreaWidth * worldPixelRatio;
			float height = staticAreaHeight * worldPixelRatio;
			
			float x2 = x - width * 0.5f;
			float y2 = y - height * 0.5f; 
			
			shaper.borderedRectMiddle(x2, y2, width, height);
		}
		
		if (limits != null) {		
			shaper.color(255, 255, 0, 0.3f);
					
			// Four lines join each corner of the sized rectangle to the matching corner of limits.
			shaper.line(renderX, renderY, limits.x, limits.y);
			shaper.line(renderX, y + height2, limits.x, limits.y + limits.height);
			shaper.line(x + width2, y + height2, limits.x + limits.width, limits.y + limits.height);
			shaper.line(x + width2, renderY, limits.x + limits.width, limits.y);
		
			shaper.color(255, 0, 255, 0.4f);
			
			shaper.borderedRectMiddle(limits);
		}
		
		shaper.draw(matrix);
	}
}

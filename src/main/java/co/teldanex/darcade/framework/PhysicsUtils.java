/*
 * Computes jump kinematics under fixed-timestep integration and draws debug outlines of physics
 * shapes attached to scene nodes. getMaxHeight predicts the peak reached from a launch speed, and
 * getSpeedForHeight inverts that formula to find the speed needed for a given peak. The nested
 * drawing helpers share static colours, a debug flag and scratch vectors, so every call reuses the
 * same objects, and colours set through the setters persist until setDefaults restores them.
 */
package co.teldanex.darcade.framework;

import io.syremex.collections.Array;
import io.syremex.colors.RGBA;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.physics.Shape;
import io.syremex.xy.physics.ShapeCircle;
import io.syremex.xy.physics.ShapePolygon;
import io.syremex.xy.physics.ShapeRectangle;
import io.syremex.xy.scene.SceneNode;

public class PhysicsUtils {

    /**
     * Solves c*x^2 + 0.5*x + height = 0 for the per-step rise x, which is getMaxHeight's formula
     * rearranged, then divides by timeStep to get a speed. Example: height 4.5, timeStep 0.1 and
     * gravity -10 give c = -5 and s = 9.5, so x = 1 and the speed is 10. A non-positive height
     * returns 0.
     */
    static public float getSpeedForHeight(float gravityAcceleration, float timeStep, float height) {
        if (height <= 0)
            return 0;

        float c = 0.5f / (timeStep * timeStep * gravityAcceleration);
        float b = 0.5f;
        float a = height;
        float s = MathUtils.sqrt(b * b - 4 * c * a);
        float t1 = (-b - s) / (2 * c);
        // When the first root comes out negative, the other root is used.
        if (t1 < 0) {
            float t2 = (-b + s) / (2 * c);
            t1 = t2;
        }
        return t1 * (1 / timeStep);
    }

    /**
     * Sums an arithmetic series of per-step rises, speed*timeStep plus one gravity step for each
     * elapsed step, over t steps. Example: y 0, speed 10, timeStep 0.1 and gravity -10 give h1 =
     * 1, h2 = -0.1 and t = 9, so the peak is 9 - 4.5 = 4.5. A negative speed returns the current
     * y.
     */
    static public float getMaxHeight(Vector position, float gravityAcceleration, float timeStep,
                                     float speed) {
        if (speed < 0)
            return position.y;
        float h1 = speed * timeStep;
        float h2 = timeStep * timeStep * gravityAcceleration;
        float t = -h1 / h2 - 1;
        return position.y + t * h1 + 0.5f * (t * t + t) * h2;
    }

    public static class BodyDrawing {
	
		private static final RGBA DEFAULT_PARENT_COLOR = new RGBA(50, 200, 20, 0.9f);
		private static final RGBA DEFAULT_CHILD_COLOR = new RGBA(0, 255, 255, 0.3f);
	
		private static final RGBA parentColor = new RGBA(DEFAULT_PARENT_COLOR);
		private static final RGBA childColor = new RGBA(DEFAULT_CHILD_COLOR);

		/**
		 * Reused by drawCircle and drawSegment instead of allocating per shape, so their contents
		 * only hold within one call.
		 */
		private static final Vector scratchVectorA = new Vector();
		private static final Vector scratchVectorB = new Vector();
		private static final Transform scratchTransform = new Transform();
		
        private static boolean drawTransform = false;

		public static void setDefaults() {
			parentColor.set(DEFAULT_PARENT_COLOR);
			childColor.set(DEFAULT_CHILD_COLOR);
            drawTransform = false;
		}
		
		public static void setDrawTransform(boolean enabled) {
            drawTransform = enabled;
        }
		
		public static void setParentColor(int red, int green, int blue, float alpha) {
			parentColor.set(red, green, blue, alpha);
		}
		
		public static void setChildrenColor(int red, int green, int blue, float alpha) {
			childColor.set(red, green, blue, alpha);
		}
		
		/**
		 * Returns without drawing when the node has no body. Its own fixture uses the parent
		 * colour. Children that carry their own body are skipped, so only fixtures of body-less
		 * children are drawn, in the child colour.
		 */
		public static void draw(Shaper shaper, SceneNode node, boolean children) {
			if (node.bodyDef() == null)
				return;
			if (node.fixtureDef() != null) 
				drawShape(node.fixtureDef().shape, shaper, node.globalTransform(), true);
			if (node.hasChildren() && children) {
				for (final SceneNode n : node.children()) {
					if (n.equals(node))
						continue;
					if (n.bodyDef() != null)
						continue;
					if (n.fixtureDef() != null) {
						drawShape(n.fixtureDef().shape, shaper, n.globalTransform(), false);
					}
				}
			}
		}
		
		/**
		 * Draws the fixtures of the node's body-less siblings in the child colour, excluding the
		 * node itself.
		 */
		public static void drawParentBody(Shaper shaper, SceneNode node) {
			SceneNode parent = node.parent();
			if (!parent.hasChildren())
				return;
			for (final SceneNode n : parent.children()) {
				if (n.equals(node))
					continue;
				if (n.bodyDef() != null)
					continue;
				if (n.fixtureDef() != null) {
					drawShape(n.fixtureDef().shape, shaper, n.globalTransform(), false);
				}
			}
		}
		
		/**
		 * Rather than each child's global transform, uses its local transform composed with the
		 * given one: position mapped through it, scale multiplied and angle added.
		 */
		public static void drawBody(Shaper shaper, SceneNode node, Transform transform) {
			if (!node.hasChildren())
				return;
			for (final SceneNode n : node.children()) {
				if (n.bodyDef() != null)
					continue;
				if (n.fixtureDef() != null) {
                    scratchTransform.set(n.localTransform());
                    scratchTransform.p.transform(transform);
                    scratchTransform.s.mul(transform.s);
                    scratchTransform.a += transform.a;
					drawShape(n.fixtureDef().shape, shaper, scratchTransform, false);
				}
			}
		}
		
		public static void drawShape(Shape shape, Shaper shaper, Transform transform, boolean parent) {
			if (parent)
				shaper.color(parentColor);
			else 
				shaper.color(childColor);
            if (drawTransform)
                drawTransform(shaper, transform);
			if (shape instanceof ShapePolygon) {
				ShapePolygon polygonShape = (ShapePolygon) shape;
				drawPolygon(shaper, transform.p, transform.r,	polygonShape.vertices);

			} else if (shape instanceof ShapeCircle) {
				ShapeCircle circle = (ShapeCircle) shape;
				drawCircle(shaper, transform.p, circle.position, circle.radius);
			} else if (shape instanceof ShapeRectangle) {
				ShapeRectangle rectangle = (ShapeRectangle) shape;
				drawRectangle(shaper, transform, rectangle.center, rectangle.size);
			}
		}

		/**
		 * Draws the rotation vector as a red line and its counterclockwise perpendicular as a
		 * green line, each 4 units from the position, leaving the shaper colour green.
		 */
		public static void drawTransform(Shaper shaper, Transform transform) {
            final float scale = 4f;
            Vector position = transform.p;
            float x1 = position.x + transform.r.x * scale;
            float y1 = position.y + transform.r.y * scale;
            shaper.color(255, 0, 0, 1);
            shaper.line(position.x, position.y, x1, y1);

            x1 = position.x + -transform.r.y * scale;
            y1 = position.y + transform.r.x * scale;
            shaper.color(0, 255, 0, 1);
            shaper.line(position.x, position.y, x1, y1);
        }
		
		/**
		 * The circle's centre offset is added without rotation, and the outline uses 32 segments.
		 */
		public static void drawCircle(Shaper shaper, Vector position, Vector center, float radius) {
			scratchVectorA.to(position);
			scratchVectorA.add(center);
			shaper.drawCircle(scratchVectorA.x, scratchVectorA.y, radius, 32);
		}

		public static void drawRectangle(Shaper shaper, Transform transform, Vector center, Vector size) {
			shaper.drawRect(center, size, transform);
		}
		
		/**
		 * One vertex draws a zero-length segment, two draw one open segment, and three or more
		 * also draw the closing edge from the last vertex back to the first. An empty array draws
		 * nothing.
		 */
		public static void drawPolygon(Shaper shaper, Vector position, Vector rotation, Array<Vector> vertices) {
			int size = vertices.size();
			if (size == 1) {
				drawSegment(shaper, position, rotation, vertices.get(0), vertices.get(0));
				return;
			}
			for (int i = 0; i < size - 1; ++i) {
				drawSegment(shaper, position, rotation, vertices.get(i), vertices.get(i + 1));
			}
			if (size > 2) {
				drawSegment(shaper, position, rotation, vertices.get(size - 1), vertices.get(0));
			}
		}

		public static void drawSegment(Shaper shaper, Vector position, Vector rotation, Vector p1, Vector p2) {
			scratchVectorA.to(p1);
			scratchVectorB.to(p2);
	
			scratchVectorA.rotate(rotation.x, rotation.y);
			scratchVectorB.rotate(rotation.x, rotation.y);
	
			shaper.line(position.x + scratchVectorA.x, position.y + scratchVectorA.y,
					position.x + scratchVectorB.x, position.y + scratchVectorB.y);
		}
	}
}

/*
 * Builds an evenly spaced polyline with BezierUtils from the global positions of its node's
 * children, and samples positions and angles along it. The node leaves the scene on init. The
 * curve is rebuilt on each scene change and drawn as a debug overlay together with the control
 * polygon.
 */
package co.teldanex.darcade.components.editor;

import co.teldanex.darcade.framework.BezierUtils;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.collections.Array;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.SceneNode;

import java.util.Iterator;

public class Bezier extends ComponentAdapterExtended {

    public int bezierSubdivision = 6;
    public float distanceBetweenPoints = 0f;
    public boolean alwaysVisible = false;

    private Array<Vector> curvePoints;

    @Override
    public void onInit() {
        node().removeFromScene();
    }

    public Transform getTransformAt(float t) {
        // Returns null if the curve was never built, since curvePoints is then null.
        if (curvePoints == null || curvePoints.isEmpty()) return null;
        int last = curvePoints.size() - 1;

        // t from 0 to 1 picks a segment and a fraction: with 5 points, t = 0.6 gives position 2.4,
        // which blends points 2 and 3 at 0.4 and takes the angle from p1.angle(p0). A t of 1 lands
        // on the last index and returns null.
        float position = last * t;
        int i = MathUtils.floor(position);
        if (i < last) {
            Vector p0 = curvePoints.get(i);
            Vector p1 = curvePoints.get(i + 1);

            float locPercent = position - i;

            float x = p0.x + (p1.x - p0.x) * locPercent;
            float y = p0.y + (p1.y - p0.y) * locPercent;

            Transform t2 = new Transform();
            t2.p.to(x, y);
            t2.a = p1.angle(p0);
            return t2;
        }
        return null;
    }

    private void set() {
        // With fewer than two children the previous curve is kept; with none, onSceneChange clears
        // it.
        if (node().children().size() < 2) {
            return;
        }

        Array<Vector> points = new Array<>(node().children().size());

        Iterator<SceneNode> it = node().children().iterator();
        while (it.hasNext()) {
            points.add(it.next().globalTransform().p);
        }

        curvePoints = BezierUtils.getEqCurvePoints(
            points,
            bezierSubdivision,
            distanceBetweenPoints
        );
    }

    @Override
    public void onSceneChange() {
        if (!node().hasChildren()) {
            this.curvePoints = null;
            return;
        }
        set();
    }

    @Override
    public void draw(Shaper sh, float[] pm, SceneNode node) {
        if (this.curvePoints == null) return;
        // The overlay is drawn only for this component's own node unless alwaysVisible is set;
        // exceptions thrown while drawing are caught and dropped.
        if (!node().equals(node) && !alwaysVisible) {
            return;
        }

        try {
            drawStops(sh);
            drawCurve(sh);
            sh.draw(pm);
        } catch (Exception e) {}
    }

    private void drawCurve(Shaper sh) {
        sh.color(200, 0, 0, 0.8f);
        Vector v1 = curvePoints.first();
        for (int i = 1; i < curvePoints.size(); i++) {
            Vector v2 = curvePoints.get(i);
            sh.line(v1.x, v1.y, v2.x, v2.y);
            v1 = v2;
        }
    }

    private void drawStops(Shaper sh) {
        // Draws faint green lines between consecutive children; the counter skips the first child,
        // whose position only seeds the start point.
        int i = 0;
        sh.color(0, 255, 0, 0.2f);
        Vector v1 = node().children().first().globalTransform().p;
        Iterator<SceneNode> e = node().children().iterator();
        while (e.hasNext()) {
            SceneNode n = e.next();
            if (i++ != 0) {
                Vector v2 = n.globalTransform().p;
                sh.line(v1.x, v1.y, v2.x, v2.y);
                v1 = v2;
            }
        }
    }
}

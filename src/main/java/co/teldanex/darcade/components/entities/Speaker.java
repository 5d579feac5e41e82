/*
 * Plays music while bodies overlap a circular fixture, with volume set by how near a tracked body
 * is to the circle's center. onInit checks the body and fixture shape, then reads the radius and
 * center. Collision enter and exit keep a count of overlapping bodies and a list of their
 * positions. The first entering body starts playback, and the last exit stops it. fixedStep
 * recalculates the volume every physics step from the tracked position.
 */
package co.teldanex.darcade.components.entities;

import co.teldanex.darcade.components.actions.PlayMusic;
import co.teldanex.darcade.framework.PhysicsUtils;

import io.syremex.graphics.drawing.Shaper;
import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.physics.ShapeCircle;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;
import io.syremex.xy.scene.SceneNode;

import java.util.ArrayList;
import java.util.List;

public class Speaker extends PlayMusic {
    private Vector center;
    private Vector enablerPosition;
    private float length;//Speaker reach
    public boolean alwaysVisible = true;
    public boolean fadeOut = true;
    /**
     * Number of bodies now overlapping; performAction skips playback while this is zero or less.
     */
    private int contacts = 0;
    private final List<Vector> enablers = new ArrayList<>();
    @Override
    public void onInit() {
        //Only works with a circle shaped fixture
        if(!node().hasBody() || node().fixtureDef() == null || node().fixtureDef().shapeType != 2){
            // Without a body, or with a fixture of a different shape type, the component removes
            // itself and skips the rest of setup.
            node().destroyComponent();
            return;
        }
        super.onInit();
        node().bodyDef().receiveCollisions = true;
        length = ((ShapeCircle)(node().fixtureDef().getShape())).radius;
        // The radius read above is used as the full reach in the volume formula.
        center = node().globalTransform().p;
    }

    @Override
    public void onSceneReset() {
        super.onSceneReset();
        enablerPosition = null;
    }

    @Override
    public void fixedStep() {
        if(enablerPosition == null)return;
        // Volume falls linearly with distance: at distance 3 with radius 4 it is 1 - 0.75 = 0.25,
        // it is 0 at or past the edge and 1 at the center.
        setVolume(1 - MathUtils.clamp(center.distance(enablerPosition) / length, 0, 1));
    }

    @Override
    public boolean performAction(Object syncedData) {
        // Returns true without starting music when no body is inside.
        if(contacts <= 0)return true;
        return super.performAction(syncedData);
    }

    @Override
    public void onCollisionEnter(SceneNode context, int other, int contactIndex, Contact contact, Fixture thisFixture, Fixture otherFixture) {
        ++contacts;
        // Position vectors are listed so that an exit can hand tracking to a body that is still
        // inside.
        enablers.add(context.globalTransform().p);
        // Every body is counted; only the first one starts the music.
        if(isPlaying())return;
        performAction();
        if(fadeOut){
            enablerPosition = context.globalTransform().p;
            // Volume starts at 0 and is then set from distance on the next fixedStep.
            setVolume(0);
        }
    }

    @Override
    public void onCollisionExits(SceneNode context, int other, int contactIndex, Contact contact, Fixture thisFixture, Fixture otherFixture) {
        --contacts;
        enablers.remove(context.globalTransform().p);
        if(contacts > 0){
            // Measures against a body that is still inside.
            if(enablerPosition != null && !enablers.isEmpty())enablerPosition = enablers.get(enablers.size() - 1);
            return;
        }
        // The last body has left, so music stops and fixedStep stops adjusting volume.
        stopAction();
        enablerPosition = null;
    }

    @Override
    public void draw(Shaper shaper, float[] container, SceneNode context) {
        // Outlines the body in translucent yellow when this node is being drawn or alwaysVisible
        // is set.
        if(node().hasBody() && (node().equals(context) || alwaysVisible)){
            PhysicsUtils.BodyDrawing.setParentColor(255, 255, 0, 0.05f);
            PhysicsUtils.BodyDrawing.draw(shaper, node(), false);
        }
    }
}

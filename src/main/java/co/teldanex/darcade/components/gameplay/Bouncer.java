package co.teldanex.darcade.components.gameplay;

import co.teldanex.darcade.framework.PhysicsUtils;
import co.teldanex.darcade.framework.Player;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.graphics.drawing.Shaper;
import io.syremex.math.geometry.Vector;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

/**
 * Launches a body touching the area child so it lands on a target point, using the world step and
 * gravity.
 */
public class Bouncer extends ComponentAdapterExtended implements ActionableComponent, OnSceneResetListener {
    public String targetNode;//A node where the body will bounce (Use node hash as path)
    public String areaNodeName = "Area";//The area that, while in contact with another node, allows the bounce
    private final Vector target = new Vector();
    private final Vector velocity = new Vector();
    private SceneNode bounced;
    private float step;
    private float gravity;
    private int areaFixture = -1;
    @Override
    public void onInit() {
        // Without children there is no fallback target and no area node, so setup stops here.
        if(!node().hasChildren())return;//We need children to create a bouncy curve
        step = scene().world().step();//Fixedstep for world physics
        // Negated so the upward height maths runs with positive values.
        gravity = -scene().world().gravity().y;//Real gravity, but invert because we need to use positive values to make maths
        // Uses the node found by the hash string, or the first child's position when none is
        // found.
        findByHashString(scene().root(), targetNode, node -> target.to(node.globalTransform().p), a -> target.to(node().children().first().globalTransform().p));
        target.sub(node().globalTransform().p);
        // Height is kept positive so the launch always heads upward towards the target.
        if(target.y <= 0)target.y *= -1;
        SceneNode area = node().findByName(areaNodeName);
        if(area == null){
            node().destroyComponent();
            return;
        }
        node().bodyDef().receiveCollisions = true;
        // Collisions count only when the contact index equals this hash.
        areaFixture = area.hashCode();
    }

    @Override
    public void onSceneReset() {
        bounced = null;
    }

    private void trigger(){
        velocity.to(target);//Copy target vector
        // Half the body's sprite height is added to the height to clear.
        velocity.y += bounced.spriteHeight() * 0.5f;
        // Gravity is scaled by the body's own gravity scale, so bodies with other scales still
        // reach the target.
        setBounceVelocity(step, gravity * bounced.body().getGravityScale(), velocity);
        // Y is negated because the maths used positive up; Player bodies are set through their own
        // velocity method.
        if(bounced.component() instanceof Player)((Player)bounced.component()).setLinearVelocity(velocity.x, -velocity.y);
        else bounced.body().setLinearVelocity(velocity.x, -velocity.y);
    }

    @Override
    public void onCollisionEnter(SceneNode context, int other, int contactIndex, Contact contact, Fixture thisFixture, Fixture otherFixture) {
        if(contactIndex != areaFixture)return;
        bounced = context;
    }

    @Override
    public void onCollisionExits(SceneNode context, int other, int contactIndex, Contact contact, Fixture thisFixture, Fixture otherFixture) {
        // Only the tracked body leaving the area clears the body to bounce.
        if(contactIndex != areaFixture || context != bounced)return;
        bounced = null;
    }

    private void setBounceVelocity(float step, float forceGravity, Vector velocity){
        velocity.y = PhysicsUtils.getSpeedForHeight(forceGravity, step, velocity.y);
        // Steps needed to reach the top from the per-step vertical speed; one step is then taken
        // off.
        float time = -(velocity.y * step) / (step * step * forceGravity);//Get time for one point velocity
        time--;
        // Turns horizontal distance over that step count into speed per second, for example 4
        // units over 8 steps at step 1/60 gives 30.
        velocity.x = ((velocity.x / time) * (1 / step));//Convert to vector speed per step
    }

    @Override
    public void onSceneChange() {
        // Recomputes the target after a scene change, without the offset from the node used in
        // onInit.
        findByHashString(scene().root(), targetNode, node -> target.to(node.globalTransform().p), a -> target.to(node().children().first().globalTransform().p));
    }

    @Override
    public void draw(Shaper shaper, float[] container, SceneNode context) {
        shaper.color(200, 20, 0, 0.2f);
        shaper.line(node().globalTransform().p, target);
        shaper.draw(container);
    }

    @Override
    public boolean performAction(Object syncedData) {
        // Returns false in both cases, so this action never reports itself finished.
        if(bounced == null)return false;
        trigger();
        return false;
    }

    @Override
    public void stopAction() {

    }
}

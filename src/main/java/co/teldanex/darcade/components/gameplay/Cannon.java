package co.teldanex.darcade.components.gameplay;

import co.teldanex.darcade.components.animation.ParticlesEmitter;
import co.teldanex.darcade.framework.PhysicsUtils;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.collections.Array;
import io.syremex.collections.ArrayIterator;
import io.syremex.collections.Indexable;
import io.syremex.collections.Pool;
import io.syremex.game.util.Interval;
import io.syremex.game.util.LoopTask;
import io.syremex.game.util.Timer;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.lang.interfaces.Return;
import io.syremex.log.Logger;
import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Vector;
import io.syremex.util.Strings;
import io.syremex.xy.physics.Shape;
import io.syremex.xy.physics.ShapeCircle;
import io.syremex.xy.physics.ShapeRectangle;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeBody;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

/**
 * Launch projectiles that shoot at a given direction or at target at certain
 * intervals.
 */
public class Cannon extends ComponentAdapterExtended implements ActionableComponent,
                                                                OnSceneResetListener,
                                                                Return<Boolean> {

    // config
    /** At what intervals projectiles will be fired. */
    public float timeout = 2f;
    /** Whether the cannon starts firing automatically. */
    public boolean autoStart = true;
    /** Whether the cannon draws its debug bounds even when not selected. */
    public boolean alwaysVisible = true;

    /** Hashcode of the node with all the projectiles as children. */
    public String projectiles;
    /** Maximum number of objects being used in the world at the same time. */
    public int poolSize = 4;
    /** Delay between the timeout and firing the projectile. */
    public float fireDelay = 0.3f;
    /** Whether the cannon rotates towards the target. */
    public boolean rotateCannon = false;
    /** Hashcode of the particles emitter callback for projectiles. */
    public String projectileParticlesEmitter;
    /** Hashcode of the node to target the cannon shoots at. */
    public String targetNode;
    /** Calculate the required velocity to hit the target at a certain apex. */
    public boolean calculateTrajectory = false;
    /** Apex to be added to calculation (if calculateTrajectory = true). */
    public float apexOverTarget = 5f;
    /** Maximum life span of a given projectile. */
    public float projectileLifetime = 3f;
    /** Speed multiplier applied to projectiles while chasing the target. */
    public float timeToReach = 4f;
    /** From what point projectiles won't target.
     * E.g. if noAimTime = 1 it won't target during the last 1 second of the
     * lifespan of the projectiles because it will be traveling at almost a
     * fixed speed by then. */
    public float noAimTime = 0f;
    /** Launch speed of the projectiles. */
    public float launchSpeed = 3f;
    /** Random variation applied to the chasing speed of each projectile. */
    public float launchSpeedVariation = 0f;
    /** Whether projectiles stop aiming once close enough to the target. */
    public boolean enableMinAimDistance = false;
    /** How close the projectile can get to the target before stopping being aimed. */
    public float minAimDistance = 1f;
    /** Whether to reset the initial rotation of projectiles that don't rotate. */
    public boolean overrideProjectileRotation = true;
    /** Whether to enable projectiles rotating as they travel.
     * E.g. rotate a projectile that flies over the player. */
    public boolean rotateProjectiles = true;
    /** Whether to enable projectiles inverting their sprites for their direction. */
    public boolean invertProjectiles = false;
    /** Whether to enable projectiles animation (if the sprite has an animator). */
    public boolean animateProjectiles = false;
    /** When target stops being active, projectile will be destroyed */
    public boolean destroyProjectilesOnTargetDisabled = true;
    /** Node that will be activated every time the cannon fires. */
    public String onFire;

    /** How many times the cannon will trigger itself (<= 0 for infinite). */
    public int runs = -1;
    /** Node that holds where the projectiles should be fired from. */
    public String fireOrigin;
    /** Node that will be activated after the timeout. */
    public String onTimeout;

    // state
    private boolean running;
    /**
     * Counts timeout firings in a finite-run cycle; setTimeout zeroes it, and the Timer stops
     * re-arming once it reaches runs.
     */
    private int timeoutRuns = 0;
    private int fireTimerRuns = 0;

    /**
     * Number of bodies currently overlapping the cannon; the cannon keeps running while this is
     * above zero.
     */
    private int contacts = 0;

    private ShapeCircle circleFixture;
    private ShapeRectangle rectFixture;
    private Shape shapeFixture;

    /**
     * Multiplier for the projectile turn rate, scaled by updates per second in setCannon, so 1
     * becomes 60 at 60 ups.
     */
    private float timeToAim = 1f;

    private Pool<ProjectileNode> pool;
    private Array<ProjectileNode> active;
    private ArrayIterator<ProjectileNode> iterator;

    private LoopTask timer;
    private Timer fireTimer;
    private boolean chase = false;
    private float step;
    private float gravity;
    private Vector origin;
    private Vector velocity;
    private Vector target;
    private SceneNode targetNodeNode;
    private ParticlesEmitter particlesEmitter;
    private ActionableComponent onFireActionable;
    private ActionableComponent onTimeoutActionable;
    private int shapeType = 0;



    /**
     * Order matters: setCannon must run before setPool, because setPool reads particlesEmitter and
     * setTimer needs the pool for its free checks.
     */
    @Override
    public void onReady() {
        // destroy if there's no world
        if (scene().world() == null) {
            node().removeFromScene();
            return;
        }

        // check projectiles node
        SceneNode projectilesNode = node().findByHashString(projectiles);

        // Without at least one template child the pool cannot be filled, so the component removes
        // itself instead of firing nothing.
        if (projectilesNode == null || !projectilesNode.hasChildren()) {
            node().destroyComponent();
            return;
        }

        // let the cannon receive collisions
        if (node().hasBody() && node().fixtureDef() != null) {
            // Collisions drive the running flag through onCollisionEnter and onCollisionExits.
            node().bodyDef().receiveCollisions = true;
        }

        // check for particles emitter
        SceneNode projectileParticles = node().findByHashString(projectileParticlesEmitter);

        if (projectileParticles != null && projectileParticles.component() instanceof ParticlesEmitter) {
            particlesEmitter = (ParticlesEmitter)projectileParticles.component();
        }

        setCannon();
        setPool(projectilesNode);
        setTimer();
    }

    @Override
    public void onSceneReset() {
        resetTimer();

        // Disables every projectile still in the air before the active list and the pool are
        // emptied, so none stays visible after a reset.
        iterator.reset();
        while (iterator.hasNext()) {
            ProjectileNode projectileNode = iterator.next();
            projectileNode.disable();
        }

        active.clear();
        pool.reset();
    }

    @Override
    public Boolean get() {
        return pool.hasFree();
    }

    private void setPool(SceneNode projectilesNode) {
        // pool management
        active = new Array<>(poolSize);
        iterator = active.iterator();
        // The pool holds at most poolSize entries, and get() only reports free slots while some
        // remain.
        pool = new Pool<>(new ProjectileNode[poolSize], () -> new ProjectileNode());
        ProjectileNode projectileNode;

        // set pool nodes
        for (SceneNode n : projectilesNode.children()) {
            // Each existing child takes one pool slot; later copies fill the remaining poolSize
            // minus child-count slots.
            projectileNode = pool.get();
            SceneNode projectileNodeFinal = n;

            // particles configuration
            if (particlesEmitter != null) {
                n.sprite().setAnimatorListeners(null, null, () ->
                        emitParticle(projectileNodeFinal));
            }

            projectileNode.set(n);
            active.add(projectileNode);
        }

        // copy random projectile to fill pool
        int copyTimes = poolSize - active.size();

        // Fills the remaining slots by copying random templates, e.g. 1 child with poolSize 4
        // gives 3 copies.
        if (copyTimes > 0) {
            for (int i=0; i<copyTimes; i++) {
                // select random projectile from pool to be copied
                SceneNode nodeToCopy = active.get(active.size() > 1 ?
                        MathUtils.random(active.size()) : 0).node;

                // set projectile node from scene node copied
                projectileNode = pool.get();
                projectileNode.set(nodeToCopy.createCopy(projectilesNode, true));

                // particles configuration
                if (particlesEmitter != null) {
                    ProjectileNode finalProjectileNode = projectileNode;
                    projectileNode.node.sprite().setAnimatorListeners(null, null, () ->
                            emitParticle(finalProjectileNode.node));
                }
            }
        }

        // The active list and the pool were used only to build the entries; clearing them here
        // marks every projectile free before the first shot.
        active.clear();
        pool.reset();
    }

    private void emitParticle(SceneNode projectileNode) {
        particlesEmitter.emit(projectileNode.globalTransform().p);
    }

    private void setCannon() {
        // onFire
        findByHashString(onFire, node -> {
            if (node.component() instanceof ActionableComponent) {
                onFireActionable = (ActionableComponent)node.component();
            }
        });

        // fire origin
        SceneNode originNode = node().findByHashString(fireOrigin);
        // Keeps a reference to the origin node's position rather than a copy, so later shots
        // follow that node if it moves.
        origin = originNode == null ? new Vector() : originNode.globalTransform().p;

        // scale time-based parameters to fit the loop
        projectileLifetime *= game().loop().ups();

        // no-aim time
        if (MathUtils.floatEquals(noAimTime, 0)) {
            // make sure fully target
            noAimTime = projectileLifetime+1;
        } else {
            // Converts seconds to steps, then to remaining lifetime, e.g. lifetime 3s at 60 ups is
            // 180, noAimTime 1s becomes 180-60=120, so projectiles stop aiming for their last 60
            // steps.
            noAimTime *= game().loop().ups();
            // use it to disable target as a time-remaining-based parameter
            noAimTime = projectileLifetime-noAimTime;
        }

        // set velocity and rotation
        if (calculateTrajectory) {
            step = scene().world().step();
            gravity = -scene().world().gravity().y;
        }

        float angle = node().globalTransform().a;

        if (originNode != null) {
            // When a fire origin exists, the launch direction runs along the line from the origin
            // to the cannon instead of using the cannon's own rotation.
            angle = origin.angle(node().globalTransform().p);
        }

        final float cosTheta = MathUtils.cos(angle);
        final float sinTheta = MathUtils.sin(angle);
        velocity = new Vector(cosTheta * launchSpeed, sinTheta * launchSpeed);

        // target
        SceneNode targetNodeNode = scene().root().findByHashString(targetNode);

        if (Strings.isNotEmpty(targetNode) && targetNodeNode == null) {
            // Falls back to a node named "Character" when the given hash matches nothing.
            targetNodeNode = scene().root().findByName("Character");
        }

        if (targetNodeNode == null && calculateTrajectory) {
            calculateTrajectory = false;
            Logger.error(getClassName() + ": 'calculateTrajectory' only works when there's a target.");
        }

        // Chasing and trajectory calculation are exclusive; chasing needs a target node.
        chase = targetNodeNode != null && !calculateTrajectory;

        if (targetNodeNode != null) {
            target = targetNodeNode.globalTransform().p;
            this.targetNodeNode = targetNodeNode;
        } else {
            // Without a target, targetNodeNode points at the cannon itself so the isDisabled check
            // in fixedStep never meets null.
            this.targetNodeNode = node();
        }

        // parameters
        timeToAim *= game().loop().ups();
    }

    /**
     * Sets vel.y to the speed that reaches the apex height, then divides horizontal distance by
     * the fall step count, then scales by steps per second.
     */
    private void calculateVelocity(float timeStep, float gravity, Vector vel) {
        vel.y = PhysicsUtils.getSpeedForHeight(gravity, timeStep, vel.y);
        float upSteps = (timeStep * vel.y) / (gravity * timeStep * timeStep);
        float downSteps = -upSteps - 1;
        vel.x /= downSteps;
        vel.x *= 1/timeStep;
    }

    private void trigger() {
        // skip if the component has no node
        if (node() == null) {
            return;
        }

        ProjectileNode projectileNode = pool.get();

        Vector angle = chase ? target : origin;
        // With chase on and noAimTime left at its default, the projectile starts still and
        // fixedStep steers it from the first step.
        Vector velocity = (chase && noAimTime > projectileLifetime) ? Vector.ZERO : this.velocity;

        if (calculateTrajectory) {
            // Shares one cached vector for angle and velocity, so flipping angle below also
            // changes the velocity passed to fire.
            angle = Vector.CACHED_1;
            velocity = Vector.CACHED_1;

            boolean right = origin.x > target.x;
            float from = right ? target.x : origin.x;
            float to = right ? origin.x : target.x;
            // The apex sits apexOverTarget below target.y in world coordinates, and the sign is
            // then flipped so up is positive.
            float levelChange = target.y - apexOverTarget - origin.y;
            // make up-positive
            levelChange = -levelChange;
            // calculate initial velocity for x and y
            velocity.to((to-from) * 0.5f, levelChange);
            // apply gravity scale and delta time
            float localGravity = gravity * projectileNode.node.body().getGravityScale();
            // trajectory for velocity
            calculateVelocity(step, localGravity, velocity);
            // set angle
            angle = velocity;
            angle.y *= -1f;
            // flip
            if (right) {
                angle.x *= -1f;
            }
        }

        projectileNode.fire(projectileLifetime, origin,
                node().globalTransform().p.angle(angle),
                velocity, chase);

        active.add(projectileNode);

        // fire action
        if (onFireActionable != null) {
            onFireActionable.performAction();
        }
    }

    @Override
    public void onCollisionEnter(SceneNode s, int pointsNum, int stepsNum,
                                 Contact contact, Fixture thisFixture,
                                 Fixture otherFixture) {
        // Any contact starts firing, whatever autoStart is set to.
        running = true;

        contacts++;
    }

    @Override
    public void onCollisionExits(SceneNode s, int pointsNum, int stepsNum,
                                 Contact contact, Fixture thisFixture,
                                 Fixture otherFixture) {
        contacts--;

        if (contacts > 0) {
            return;
        }

        // Clamps the count if an exit arrives without a matching enter.
        contacts = 0;

        running = false;
    }

    private void setTimer() {
        // auto activate component
        running = autoStart;

        // set onTimeout
        findByHashString(onTimeout, node -> {
            if (node.component() instanceof ActionableComponent) {
                onTimeoutActionable = (ActionableComponent)node.component();
            }
        });

        // init fire timer
        if (!MathUtils.floatEquals(fireDelay, 0f)) {
            fireTimer = new Timer(this::trigger, fireDelay, game().loop().ups());
        }

        setTimeout();
    }

    private void setTimeout() {
        timeoutRuns = 0;

        if (timer == null) {
            // A positive runs uses a re-armed one-shot Timer; zero or less uses an endless
            // Interval.
            if (runs > 0) {
                timer = new Timer(() -> {

                    // skip if there's no free projectile
                    if (!pool.hasFree()) {
                        // Skipping a tick when the pool is full drops that shot instead of queuing
                        // it.
                        if (++timeoutRuns < runs) {
                            ((Timer) timer).reset();
                        }
                        return;
                    }

                    // action
                    if (onTimeoutActionable != null) {
                        onTimeoutActionable.performAction();
                    }

                    // reset or trigger fire timer
                    if (fireTimer != null) {
                        fireTimer.reset();
                    } else {
                        trigger();
                    }

                    // Re-arms until runs firings have happened, e.g. runs 3 gives three shots and
                    // then stops.
                    if (++timeoutRuns < runs) {
                        ((Timer) timer).reset();
                    }
                }, timeout, game().loop().ups());
            } else {
                timer = new Interval(() -> {

                    // skip if there's no free projectile
                    if (!pool.hasFree()) {
                        return;
                    }

                    // action
                    if (onTimeoutActionable != null) {
                        onTimeoutActionable.performAction();
                    }

                    // reset or trigger fire timer
                    if (fireTimer != null) {
                        fireTimer.reset();
                    } else {
                        trigger();
                    }
                }, timeout, game().loop().ups());
            }
        } else {
            // On reset the existing timer is reused; its type follows from runs when it was first
            // built.
            if (runs > 0) {
                ((Timer)timer).reset();
            } else {
                ((Interval)timer).restart();
            }
        }
    }

    private void resetTimer() {
        running = autoStart;
        setTimeout();
    }

    private void updateTimer(final float delta) {
        if (!running) {
            return;
        }

        timer.next(delta);

        if (fireTimer != null) {
            fireTimer.next(delta);
        }
    }

    @Override
    public boolean performAction(Object data) {

        // skip if there's no free projectile
        if (!pool.hasFree()) {
            // Returns false when every projectile is in flight, so callers can tell the request
            // was refused.
            return false;
        }

        // action
        if (onTimeoutActionable != null) {
            onTimeoutActionable.performAction();
        }

        // reset or trigger fire timer
        if (fireTimer != null) {
            fireTimer.reset();
        } else {
            trigger();
        }

        return true;
    }

    @Override
    public void stopAction() {
        // stop pushing projectiles
        running = false;

        if (active.isEmpty()) {
            return;
        }

        // clean active projectiles
        iterator.reset();
        while (iterator.hasNext()) {
            ProjectileNode projectileNode = iterator.next();
            pool.free(projectileNode);
            projectileNode.disable();
            iterator.remove();
        }

        active.clear();
        pool.reset();
    }

    @Override
    public void fixedStep() {
        final float delta = scene().fixedStepScale();

        updateTimer(delta);

        // rotate cannon if targeting
        if (chase && rotateCannon) {
            node().localTransform().a = node().globalTransform().p.angle(target);
        }

        // projectiles
        if (active == null || active.isEmpty()) {
            return;
        }

        float courseCompensation;
        ProjectileNode projectileNode;
        iterator.reset();

        while (iterator.hasNext()) {
            projectileNode = iterator.next();

            // life-span
            projectileNode.lifeSpan -= delta;

            if (projectileNode.lifeSpan < 0) {
                // Removes the projectile through the iterator so the active list can be changed
                // while looping.
                iterator.remove();
                pool.free(projectileNode);
                projectileNode.disable();
                continue;
            }

            // lifeSpan counts down, so aiming runs only once the remaining time falls below the
            // noAimTime threshold.
            if (projectileNode.lifeSpan < (noAimTime) && projectileNode.chase) {
                if (destroyProjectilesOnTargetDisabled && targetNodeNode.isDisabled()) {
                    projectileNode.lifeSpan = -1;
                    // Returns from the whole step, so projectiles after this one skip aiming this
                    // step; the marked one is freed next step.
                    return;
                }
                SceneNodeBody pBody = projectileNode.node.body();
                Vector position = pBody.getPosition();
                float currentAngle = target.angle(projectileNode.node.globalTransform().p);
                // The chase speed is launchSpeed times timeToReach times the per-projectile
                // variation times the step scale.
                float linearVelocityX = launchSpeed * MathUtils.cos(currentAngle) *
                        timeToReach * projectileNode.speedVariation * delta;
                float linearVelocityY = launchSpeed * MathUtils.sin(currentAngle) *
                        timeToReach * projectileNode.speedVariation * delta;
                pBody.setLinearVelocity(linearVelocityX, linearVelocityY);

                // angle acceleration
                if (rotateProjectiles) {
                    // inverse angle of what it is
                    courseCompensation = currentAngle - 3.1415927f - pBody.getAngle();
                    // correct angle so it doesn't perform more than half a rotation
                    while (courseCompensation < -1.5707964f) {
                        courseCompensation += 3.1415927f;
                    }
                    // Keeps the correction within plus or minus a quarter turn so the body takes
                    // the shorter direction.
                    while (courseCompensation > 1.5707964f) {
                        courseCompensation -= 3.1415927f;
                    }
                    pBody.setAngularVelocity(courseCompensation * timeToAim);
                }

                // flip
                if (invertProjectiles) {
                    projectileNode.node.sprite().setInverted(linearVelocityX > 0f);
                }

                // min distance to keep aiming
                if (enableMinAimDistance && minAimDistance > 0 && position.distance(target) < minAimDistance) {
                    // smooth break
                    pBody.setAngularVelocity(0);

                    // stop checking aim
                    projectileNode.chase = false;
                }
            }
        }
    }

    @Override
    public void onSceneChange() {
        rectFixture = null;
        shapeFixture = null;
        if (!node().hasBody() || node().fixtureDef() == null) {
            return;
        }
        // Shape type 1 is drawn as a rectangle and 2 as a circle; any other type leaves
        // shapeFixture null.
        if (node().fixtureDef().shapeType == 1) {
            shapeType = 0;
            rectFixture = (ShapeRectangle) node().fixtureDef().getShape();
        } else if (node().fixtureDef().shapeType == 2) {
            shapeType = 1;
            circleFixture = (ShapeCircle) node().fixtureDef().getShape();
        } else {
            return;
        }

        shapeFixture = node().fixtureDef().getShape();
    }

    @Override
    public void draw(Shaper shaper, float[] shapes, SceneNode culled) {
        if (shapeFixture != null && (node().equals(culled) || alwaysVisible)) {
            shaper.color(255, 255, 0, .05f);
            if (shapeType == 0) {
                shaper.fillRect(rectFixture.center, rectFixture.size, node().globalTransform());
            } else {
                Vector.CACHED_1.to(circleFixture.position);
                Vector.CACHED_1.transform(node().globalTransform());
                shaper.circle(Vector.CACHED_1, circleFixture.radius, 24);
            }
            shaper.draw(shapes);
        }
    }



    /**
     * One pooled projectile; index is kept for Pool bookkeeping through Indexable.
     */
    private class ProjectileNode implements Indexable {

        private int index;
        SceneNode node;
        Projectile projectile;

        float lifeSpan;
        boolean chase;
        float speedVariation;

        void set(SceneNode projectileNode) {
            node = projectileNode;

            if (projectileNode.component() instanceof Projectile) {
                projectile = (Projectile)projectileNode.component();
            }

            // Pooled bodies stay inactive until fire(), so they take no part in the simulation.
            projectileNode.body().setActive(false);

            if (projectileNode.isEnabled()) {
                projectileNode.disable();
            }
        }

        void fire(float lifeSpan, Vector p, float angle, Vector velocity,
                  boolean chase) {
            this.lifeSpan = lifeSpan;
            this.chase = chase;
            // Gives a factor in [1-v, 1+v], e.g. variation 0.2 gives 0.8 to 1.2.
            speedVariation = launchSpeedVariation * MathUtils.random(-1f, 1f) + 1;

            // random animation
            if (node.sprite() != null) {
                if (!animateProjectiles && node.sprite().animator() != null) {
                    int frames = node.sprite().animator().animation().frames;
                    // With animation off, each shot shows a random still frame.
                    node.sprite().setRegionFromFrame(MathUtils.random(frames));
                }

                // flip
                if (invertProjectiles) {
                    node.sprite().setInverted(velocity.x > 0f);
                }
            }

            node.enable();

            SceneNodeBody body = node.body();

            body.setTransform(p.x, p.y,
                    overrideProjectileRotation && !rotateProjectiles ?
                            0f :
                            angle);

            body.setLinearVelocity(velocity);
            body.setAngularVelocity(0f);
            body.setActive(true);
        }

        void disable() {
            SceneNodeBody body = node.body();
            SceneNode cannon = Cannon.this.node();
            // Parks the body at the cannon, still and inactive, ready to be reused.
            body.setTransform(cannon.globalTransform().p.x,
                    cannon.globalTransform().p.y, 0f);
            body.setLinearVelocity(Vector.ZERO);
            body.setActive(false);

            if (projectile != null) {
                projectile.explode(false, false);
            } else {
                node.disable();
            }
        }

        @Override
        public final void index(int index) {
            this.index = index;
        }

        @Override
        public final int index() {
            return index;
        }

    }

}

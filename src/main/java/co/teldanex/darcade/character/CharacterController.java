/*
 * Drives one character's physics body each fixed step. It copies the body's position, velocity and
 * mass into the shared CharacterStateInfo and derives the grounded flag from a count of
 * feet-sensor contacts kept by the collision callbacks. It then turns horizontal input into an
 * impulse, lets the current state's controller adjust velocity and impulse, and writes both back
 * to the body. It also eases a camera target point toward a look-ahead offset and plays footstep
 * particles and surface sounds.
 */
package co.teldanex.darcade.character;

import co.teldanex.darcade.character.states.CharacterCrouched;
import co.teldanex.darcade.character.states.CharacterDead;
import co.teldanex.darcade.character.states.CharacterFalling;
import co.teldanex.darcade.character.states.CharacterFlying;
import co.teldanex.darcade.character.states.CharacterIdle;
import co.teldanex.darcade.character.states.CharacterJumping;
import co.teldanex.darcade.character.states.CharacterLookingUp;
import co.teldanex.darcade.character.states.CharacterRunning;
import co.teldanex.darcade.components.animation.ParticlesEmitter;
import co.teldanex.darcade.components.gameplay.Platform;

import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Vector;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeBody;

import java.util.HashSet;
import java.util.Set;

public class CharacterController {

    /**
     * Number of distinct enabled contacts touching the feet sensor; the character is grounded when
     * this is above zero.
     */
    private int numFootContacts = 0;
    /**
     * The set's add and remove results gate the increment and decrement, so repeated enter or exit
     * callbacks for one contact do not skew numFootContacts.
     */
    private final Set<Contact> countedFootContacts = new HashSet<>();
    /**
     * Surface code set through setSurface, negative meaning none; 30 and 31 pick a footstep sound
     * and 32 a one-shot car sound.
     */
    private int surface = -1;

    /**
     * Remaining time of the camera ease, counted down by step; the target moves only while this is
     * positive.
     */
    private float cameraTargetAnimationTime = 0;
    private boolean startsFacingRight = true;
    private boolean isFacingRight = true;
    /**
     * Countdown between footstep particle emissions, reloaded to 5 by footStep each time it emits.
     */
    private int frames = 0;

    private final Character character;
    private final CharacterStateInfo info;

    private SceneNodeBody body;
    private final Fixture[] headFixtures;
    private final Fixture feetFixture;
    int feetSensorHash;
    int feetHash;

    private final SceneNode footStepsEmitterNode;
    private final ParticlesEmitter footStepsEmitter;

    /**
     * cameraTargetStep is the ease velocity, cameraTargetNext its destination, cameraTarget the
     * point being moved and cameraTargetOffset the look-ahead distances with a non-negative y.
     */
    private Vector cameraTargetStep;
    private Vector cameraTargetNext;
    private Vector cameraTarget;
    private Vector cameraTargetOffset;

    CharacterController(final Character character, final SceneNode[] headNodes, final SceneNode feetNode, final SceneNode feetSensorNode) {
        this.character = character;

        // States must hold controllers before CharacterStateInfo is built, because its constructor
        // enters FALLING through that state's controller.
        setStates();

        info = new CharacterStateInfo(character, this);
        body = character.node().body();
        body.setKeepAlive(true);

        // Fixtures are found by the hash code of their node, the same key the collision callbacks
        // compare against.
        headFixtures = new Fixture[2];
        int i = 0;
        for (SceneNode node : headNodes) {
            headFixtures[i++] = body.getFixtureByHash(node.hashCode());
        }

        feetFixture = body.getFixtureByHash(feetNode.hashCode());

        feetSensorHash = feetSensorNode.hashCode();
        feetHash = feetNode.hashCode();

        // The emitter is optional: if the node is missing or holds another component,
        // footStepsEmitter stays null and footStep emits nothing.
        footStepsEmitterNode = character.node().findByHashString(character.footStepsEmitter);

        if (footStepsEmitterNode != null && footStepsEmitterNode.component() instanceof ParticlesEmitter) {
            footStepsEmitterNode.setKeepAfterInit(true);
            footStepsEmitter = (ParticlesEmitter) footStepsEmitterNode.component();
        } else {
            footStepsEmitter = null;
        }

        cameraTargetStep = new Vector();
        cameraTargetNext = new Vector();

        if (character.cameraTarget() != null) {
            // cameraTarget holds the Vector object exposed as p, so step moves that object in
            // place; the offset keeps the initial x sign and gets a positive y.
            cameraTarget = character.cameraTarget().localTransform().p;
            cameraTargetOffset = new Vector(cameraTarget);
            cameraTargetOffset.y = Math.abs(cameraTargetOffset.y);
            startsFacingRight = (cameraTargetOffset.x > 0);
            resetCameraTarget();
        } else {
            cameraTarget = cameraTargetOffset = new Vector();
        }

        // Scaled once by the loop's frame rate; setCameraTargetStep divides by this value and
        // starts its countdown from it.
        character.cameraTargetChangeTime *= character.game().loop().fps();
    }

    private void resetCameraTarget() {
        // With isFacingRight equal to startsFacingRight, this call always yields the unchanged
        // offset x as the destination.
        isFacingRight = startsFacingRight;
        offsetCameraTargetX(isFacingRight ? 1 : -1);
    }

    /* CHARACTER STATES */

    void setStates() {
        // Fresh controller instances go onto the enum constants, which are shared, so they replace
        // earlier ones for every user of CharacterState.
        CharacterState.IDLE.set(new CharacterIdle());
        CharacterState.RUNNING.set(new CharacterRunning());
        CharacterState.FALLING.set(new CharacterFalling());
        CharacterState.JUMPING.set(new CharacterJumping());
        CharacterState.CROUCHED.set(new CharacterCrouched());
        CharacterState.FLYING.set(new CharacterFlying());
        CharacterState.LOOKING_UP.set(new CharacterLookingUp());
        CharacterState.DEAD.set(new CharacterDead());
    }

    public void resetStates() {
        // The new controllers are uninitialized; hardReset clears currentState so FALLING is
        // initialized and entered with no exit on an old controller.
        setStates();
        info.hardReset();
    }

    /* STATE INFO */

    final CharacterStateInfo state() {
        return info;
    }

    /* CHARACTER BODY */

    public final void disableHeadFixture() {
        // Sensor fixtures still report contacts but no longer block the body; enableHeadFixture
        // makes them solid again.
        for (Fixture fixture : headFixtures) {
            fixture.setSensor(true);
        }
    }

    public final void enableHeadFixture() {
        for (Fixture fixture : headFixtures) {
            fixture.setSensor(false);
        }
    }

    public final Fixture getFeetFixture() {
        return feetFixture;
    }

    /* COLLISION DETECTION */

    final void onCollisionEnter(SceneNode other, int hashOther, int hashThis, Contact contact) {
        // A collision with any Platform makes it current, whichever fixture of this body touched
        // it.
        if (other != null) {
            if (other.component() instanceof Platform) {
                info.platform = (Platform)other.component();
            }
        }

        if (hashThis == feetSensorHash) {
            // Disabled contacts are ignored, and a contact already in the set is not counted
            // twice.
            if (contact.isEnabled() && countedFootContacts.add(contact)) {
                ++numFootContacts;
            }
        }
    }

    final void onCollisionExits(SceneNode other, int hashOther, int hashThis, Contact contact) {
        if (other != null && other.component() instanceof Platform) {
            // Clears the platform only if the one being left is current, so leaving an older
            // platform keeps the newer one.
            if (other.component() == info.platform) {
                info.platform = null;
            }
        }

        if (hashThis == feetSensorHash) {
            // Decremented only for contacts that were counted on enter.
            if (countedFootContacts.remove(contact)) {
                --numFootContacts;
            }
        } else if (hashThis == feetHash) {
            // Makes the feet fixture solid again when its contact ends.
            info.controller.getFeetFixture().setSensor(false);
        }
    }

    /* CAMERA TARGET MANAGEMENT */

    public final void step(float dt) {
        // Counted down before the check, so the call that reaches zero no longer moves the target.
        cameraTargetAnimationTime -= dt;

        if (cameraTargetAnimationTime > 0) {
            cameraTarget.x += cameraTargetStep.x * dt;
            cameraTarget.y += cameraTargetStep.y * dt;
        }
    }

    public final void offsetCameraTargetUp() {
        // Up is negative y. Returning when the destination is already set stops a repeated call
        // from restarting the ease.
        if (MathUtils.isEqual(cameraTargetNext.y, -cameraTargetOffset.y))
            return;

        cameraTargetNext.y = -cameraTargetOffset.y;
        setCameraTargetStep();
    }

    public final void offsetCameraTargetDown() {
        if (MathUtils.isEqual(cameraTargetNext.y, cameraTargetOffset.y))
            return;

        cameraTargetNext.y = cameraTargetOffset.y;
        setCameraTargetStep();
    }

    @SuppressWarnings("EmptyMethod")
    public final void offsetCameraTargetY(int direction) {}

    private void offsetCameraTargetX(int direction) {
        // The destination is the offset's size on the side of direction: offset x 2 facing right
        // gives -2 for direction -1; offset x -2 facing left gives 2 for direction 1.
        cameraTargetNext.x = cameraTargetOffset.x;
        if (isFacingRight) {
            cameraTargetNext.x *= (direction >= 0 ? 1 : -1);
        } else {
            cameraTargetNext.x *= (direction <= 0 ? 1 : -1);
        }
        setCameraTargetStep();
    }

    private void setCameraTargetStep() {
        // Linear ease: from x 0 to 2 with change time 30 the step is about 0.0667 per unit of dt.
        cameraTargetStep.x = (cameraTargetNext.x - cameraTarget.x) / character.cameraTargetChangeTime;
        cameraTargetStep.y = (cameraTargetNext.y - cameraTarget.y) / character.cameraTargetChangeTime;
        cameraTargetAnimationTime = character.cameraTargetChangeTime;
    }

    public final Vector getCameraTargetNext() {
        // Returns the internal vector, so a caller's changes alter the ease destination.
        return cameraTargetNext;
    }

    /* STEP */

    public final void fixedStep() {
        // Update the state
        info.body.position.to(body.getTransform().p);
        // The snapshot and grounded flag must be fresh before handleMovement and the state
        // controller read them; both write into linearVelocity and linearImpulse, pushed to the
        // body only at the end.
        info.body.mass = body.getMass();

        info.body.currentVelocity.to(body.getLinearVelocity());
        info.body.linearVelocity.to(info.body.currentVelocity);
        // Zeroed every step so no impulse carries over.
        info.body.linearImpulse.zero();

        info.wasGrounded = info.isGrounded;
        // FLYING overrides feet contacts, so the character is never grounded in that state.
        info.isGrounded = (numFootContacts > 0) && (info.currentState != CharacterState.FLYING);

        // Handle movement
        handleMovement();

        // canJump needs this at zero or below.
        --info.jumpTimeout;

        // Update the State Machine
        if (info.currentState != null) {
            // Runs after movement, so the state can override the velocity or impulse set above.
            info.currentState.controller().fixedStep();
        }

        // Apply forces
        body.setLinearVelocity(info.body.linearVelocity);
        body.applyLinearImpulse(info.body.linearImpulse, true);
    }

    private void handleMovement() {
        // Are we allowed to move?
        if (!info.canMove())
            return;

        // Three calls on landing advance the particle countdown by three; from a spent counter the
        // first emits and leaves 3 after the others.
        if (info.isGrounded && !info.wasGrounded) {
            footStep();
            footStep();
            footStep();
        }

        // Compute the new desired velocity
        float desiredVelocityX = 0.0f;
        float x = info.character.controls().movement().x;

        if (x != 0.0f) {
            // Only a change of direction moves the camera target to the other side.
            info.changedDirection = (info.direction != x);

            if (info.changedDirection)
                offsetCameraTargetX((int)x);

            info.character.node().sprite().setInverted(x < 0);

            if (info.isGrounded) {
                // Grounded: speed 5, acceleration 0.2 and velocity 4 give min(4 + 1, 5) = 5.
                desiredVelocityX = (x > 0) ?
                        Math.min(info.body.currentVelocity.x + (info.character.speed * info.character.acceleration), info.character.speed) :
                        Math.max(info.body.currentVelocity.x - (info.character.speed * info.character.acceleration), -info.character.speed);

            } else {
                // The increment uses airborne values, but the cap is still the ground speed.
                desiredVelocityX = (x > 0) ?
                        Math.min(info.body.currentVelocity.x + (info.character.airborneSpeed * info.character.airborneAcceleration), info.character.speed) :
                        Math.max(info.body.currentVelocity.x - (info.character.airborneSpeed * info.character.airborneAcceleration), -info.character.speed);
            }


            // Running footsteps need two grounded steps in a row and no crouch; footStep throttles
            // them.
            if (info.isGrounded && info.wasGrounded && !info.isCrouched())
                footStep();


            // The cast truncates toward zero, so input 0.5 stores 0.
            info.direction = (int)x;
        } else {
            // Without input, ground velocity is scaled by brakingScale each step (5 with 0.8
            // becomes 4); in the air it is kept.
            desiredVelocityX = info.body.currentVelocity.x * (info.isGrounded ? info.character.brakingScale : 1.0f);
            info.changedDirection = false;
        }

        // Impulse
        info.body.linearImpulse.x += info.body.mass * (desiredVelocityX - info.body.currentVelocity.x);
    }

    /* JUMP AND FALL */

    public final void jump(final float jumpSpeed) {
        // Takes effect when fixedStep writes velocity back; isFalling treats y >= 0 as falling, so
        // upward is negative y.
        info.body.linearVelocity.add(0, jumpSpeed);
        info.jumpTimeout = info.character.jumpTimeout;
        character.playJumpSound();
    }

    public final void setLinearVelocity(float vx, float vy) {
        // Writes the body directly; negative vy selects FLYING, anything else FALLING.
        body.setLinearVelocity(vx, vy);

        if (vy < 0) {
            info.setState(CharacterState.FLYING);
        } else {
            info.setState(CharacterState.FALLING);
        }
    }

    /* MISC */

    public final void reset() {
        info.character.node().sprite().setInverted(false);

        info.reset();

        body = info.character.node().body();
        body.clearContacts();
        body.setLinearVelocity(0, 0);
        body.setAngularVelocity(0);

        // Clearing contacts and foot counters together keeps stale contacts from leaving the
        // character grounded.
        numFootContacts = 0;
        countedFootContacts.clear();
        // At zero the first footStep after reset emits at once.
        frames = 0;

        resetCameraTarget();

        if (footStepsEmitter != null) {
            footStepsEmitter.stop();
        }
    }

    /* AUDIO */

    private void footStep() {
        // Emit footstep particles at most once every 5 calls
        if (--frames > 0) return;
        // From 5, four calls return and the fifth emits again.
        frames = 5;

        if (footStepsEmitter != null) {
            footStepsEmitter.emit(footStepsEmitterNode.globalTransform().p);
        }
    }

    public void playFootstep() {
        // Codes other than 30 and 31 play nothing here.
        if (surface < 0) return;

        if (surface == 30) {
            character.playGrassFootStep();
        } else if (surface == 31) {
            character.playConcreteFootStep();
        }
    }

    public void playGrounded() {
        // Code 32 plays the car sound once and clears the surface until setSurface sets it again.
        info.controller.playFootstep();
        if (surface < 0) return;
        if (surface == 32) {
            character.playCarSound();
            surface = -1;
        }
    }

    public void setSurface(int surface) {
        this.surface = surface;
    }
}

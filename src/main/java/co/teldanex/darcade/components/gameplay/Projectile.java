/*
 * Makes a bodied node a projectile that explodes on collision. onInit resolves an optional target,
 * a target-hit action, a child explode action and a particle emitter, and onCollisionEnter routes
 * hits into explode. explode emits particles, usually deactivates the node, and triggers the
 * actions. A scene reset leaves the projectile disabled with an inactive body.
 */
package co.teldanex.darcade.components.gameplay;

import co.teldanex.darcade.components.animation.ParticlesEmitter;
import co.teldanex.syremex.ComponentAdapterExtended;

import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeComponent;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class Projectile extends ComponentAdapterExtended implements OnSceneResetListener {
    public String targetNode;
    public String onTargetHit;
    public String particlesEmitter;
    public boolean disableOnCollision = true;
    public boolean explosionFromChildren = true;
    public boolean explodeOnTargetOnly = true;

    private ActionableComponent onExplode;
    private ActionableComponent onTargetHitActionable;
    private ParticlesEmitter emitter;
    private SceneNode target;

    @Override
    public void onInit() {
        if (node().hasBody()) {
            // The target is kept only if it has a body.
            findByHashString(scene().root(), targetNode, (targetNode) -> {
                if (targetNode.hasBody()) target = targetNode;
            });

            findByHashString(scene().root(), onTargetHit, (collisionNode) -> {
                if (collisionNode.component() instanceof ActionableComponent) {
                    onTargetHitActionable = (ActionableComponent) collisionNode.component();
                }
            });

            // The first child's component serves as the explosion action when it is actionable.
            if (explosionFromChildren && hasChildren()) {
                SceneNodeComponent c = children().first().component();

                if (c instanceof ActionableComponent) {
                    onExplode = (ActionableComponent) c;
                }
            }

            SceneNode emitterNode = scene().root().findByHashString(particlesEmitter);
            if (emitterNode != null && emitterNode.component() instanceof ParticlesEmitter) {
                emitter = (ParticlesEmitter) emitterNode.component();
            }

            // Without a target, target-only mode could never explode, so it falls back to
            // exploding on any hit.
            explodeOnTargetOnly = explodeOnTargetOnly && target != null;
        } else {
            // Bodiless nodes are removed from the scene.
            node().removeFromScene();
        }
    }

    @Override
    public void onSceneReset() {
        if (node().isEnabled()) {
            node().disable();
        }

        node().body().setActive(false);
    }

    public void explode(boolean fromCollision, boolean fromTarget) {
        // A disabled projectile ignores the call, so a hit that disables it triggers only one
        // explosion.
        if (node().isDisabled()) return;

        if (emitter != null) {
            emitter.emit(node().globalTransform().p);
        }

        // Calls that do not come from a collision always disable the projectile. Collisions
        // disable it only with disableOnCollision; otherwise it stays active and can explode
        // again.
        if (!fromCollision || disableOnCollision) {
            node().disable();
            node().body().setActive(false);
        }

        if (fromTarget && onTargetHitActionable != null) {
            onTargetHitActionable.performAction();
        }

        if (onExplode != null) {
            onExplode.performAction();
        }
    }

    @Override
    public void onCollisionEnter(SceneNode otherNode, int indexA, int indexB, Contact contact, Fixture fixtureA, Fixture fixtureB) {
        // Ignores contacts while disabled, contacts with nodes of the same group, and contacts
        // where fixtureB is a sensor.
        if (node() != null && otherNode != null && !node().isDisabled() && otherNode.groupId() != node().groupId() && !fixtureB.isSensor()) {
            // In target-only mode, other hits are ignored. Otherwise any hit explodes, flagged
            // fromTarget when it is the target.
            if (explodeOnTargetOnly) {
                if (target == otherNode) explode(true, true);
            } else if (target != null && target == otherNode) {
                explode(true, true);
            } else {
                explode(true, false);
            }
        }
    }
}

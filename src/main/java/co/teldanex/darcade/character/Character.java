/*
 * Drives a player character in a scene. onReady looks up its feet, feet sensor, head and ragdoll
 * nodes, builds a CharacterController and Controls, and registers the "setSkin" and "die"
 * callables plus a listener that answers control requests. Frame steps, fixed steps and collision
 * callbacks go to the controller. Collisions also pick the footstep surface and trigger death,
 * checkpoints and view pickups, which are reported to an optional CharacterEventsListener. Sounds
 * come lazily from a SoundsPool found in the scene, and each play method tries loading again when
 * its sound is missing.
 */
package co.teldanex.darcade.character;

import co.teldanex.darcade.GameConstants;
import co.teldanex.darcade.components.editor.SoundsPool;
import co.teldanex.darcade.components.gameplay.RagDoll;
import co.teldanex.darcade.framework.Item;
import co.teldanex.darcade.framework.PhysicsUtils;
import co.teldanex.darcade.framework.Player;

import io.syremex.api.audio.Sound;
import io.syremex.collections.Array;
import io.syremex.events.Event;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;
import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneWorld;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.sprites.Sprites;

import static co.teldanex.darcade.GameConstants.GROUP_ID_SURFACE_CAR;
import static co.teldanex.darcade.GameConstants.GROUP_ID_SURFACE_CONCRETE;
import static co.teldanex.darcade.GameConstants.GROUP_ID_SURFACE_GRASS;
import static co.teldanex.darcade.GameConstants.RECEIVED_CHARACTER_CONTROLS;
import static co.teldanex.darcade.GameConstants.REQUEST_CHARACTER_CONTROLS;

public class Character extends Player implements OnSceneReadyListener {

	/**
	 * Alternates between the two footstep sounds.
	 */
	private int lastFoot = 0;

	/**
	 * Transform used to draw physic shapes.
	 */
	private Transform transform;

	/**
	 * Last death timestamp.
	 */
	private long lastDeath = System.currentTimeMillis();

	/**
	 * Created in onReady. step, fixedStep, the collision callbacks and setLinearVelocity all use
	 * it without a null check, so onReady must have run first.
	 */
	private CharacterController controller;
	/**
	 * selectedSkin holds the requested skin and setSkin the applied one; commit copies the first
	 * into the second.
	 */
	private String selectedSkin, setSkin;

	private Shaper shaper;
	private Controls controls;
	private SoundsPool pool;

	private Sound viewSound;
	private Sound checkpointSound;
	private Sound jumpSound;
	private Sound keySound;
	private Sound deadSound;
	/**
	 * Slots 0 and 1 hold grass steps, 2 and 3 concrete steps, and 4 the car noise.
	 */
	private Sound[] footsteps;
	private CharacterCamera camera;
	private CharacterEventsListener listener;
	/**
	 * Kept so that onDestroyed can unregister the same callback instance that was passed to
	 * listen.
	 */
	private Callback<Event> controlsRequestListener;

	private RagDoll ragDoll;
	private SceneNode cameraTargetNode;

	/**
	 * The node lookups below take hash strings. feetNode and feetSensorNode fall back to the names
	 * "feet" and "feet sensor" when they are null.
	 */
	public String footStepsEmitter = null;
	public String skinName = "main";
	public String feetNode = null;
	public String feetSensorNode = null;
	public String ragDollNode = null;
	public String cameraTarget = null;

	// Character movement parameters
	public float jumpHeight = 2.5f;
	public float jumpMaxDuration = 0.3f;
	public float jumpSpeed = 1;
	public int jumpTimeout = 5;
	public float speed = 6;
	public float acceleration = 0.2f;
	public float brakingScale = 0.8f;
	/**
	 * After onReady this holds airborneSpeed divided by speed, not an absolute speed.
	 */
	public float airborneSpeed = 3;
	public float airborneAcceleration = 0.2f;
	public float lookingUpDistance = 3;
	public float lookingDownDistance = 3;
	public float fastUpSpeed = 5;
	public float fastDownSpeed = 12;
	public float cameraTargetChangeTime = 0.2f;
	public float offLedgeJumpTimeout = 0.02f;
	public boolean canJump = true, canMove = true;

	private boolean devMode = false;

	@Override
	public void onReady() {
		SceneNode feet = (feetNode == null) ? node().findByName("feet") : node().findByHashString(feetNode);
		SceneNode feetSensor = (feetSensorNode == null) ? node().findByName("feet sensor") :
				node().findByHashString(feetSensorNode);
		SceneNode ragDollNode = scene().root().findByHashString(this.ragDollNode);

		// Heads.
		Array<SceneNode> heads = null;
		// Every direct child whose lowercased name contains "head" counts as a head. With no
		// children or no match, heads stays null and the component is destroyed below.
		if (node().hasChildren()) {
			Array<SceneNode> findings = new Array<>(2);
			for (SceneNode child : node().children()) {
				if (child.name().toLowerCase().contains("head")) {
					findings.add(child);
				}
			}
			heads = findings.isEmpty() ? null : findings;
		}

		// If any required node is missing, this component is removed and the rest of setup is
		// skipped, so no controller or controls exist afterwards.
		if (heads == null || feet == null || feetSensor == null || ragDollNode == null) {
			node().destroyComponent();
			return;
		}

		// A ragdoll could be null.
		ragDoll = (RagDoll) ragDollNode.component();

		cameraTargetNode = node().findByHashString(cameraTarget);
		selectedSkin = setSkin = skinName;
		controls = new Controls();
		controller = new CharacterController(this, heads.getList(new SceneNode[heads.size()]), feet, feetSensor);
		// Clamping speed to 0.00001 keeps the next line from dividing by zero. With the defaults,
		// 3 / 6 gives airborneSpeed 0.5.
		speed = Math.max(0.00001f, speed);
		airborneSpeed = Math.max(0.00001f, airborneSpeed) / speed;
		listen(REQUEST_CHARACTER_CONTROLS, controlsRequestListener = this::onControlsRequest);
		registerCallable("setSkin", this::setSkin);
		registerCallable("die", this::die);
		setDevShaper();
		setSoundPool();
	}

	@Override
	public void onSceneReady() {
		// The camera is looked up from the scene root only while it is still null.
		if (camera != null) return;
		camera = scene().root().findComponentByClass(CharacterCamera.class, true);
	}

	private void setSoundPool() {
		pool = scene().root().findComponentByClass(SoundsPool.class, true);
		if (pool == null) {
			Logger.warn(getClassName() + " - No SoundPool found in the scene.");
		} else {
			loadSounds();
		}
	}

	/**
	 * Prepare sounds from assets.
	 */
	private void loadSounds() {
		if (pool == null) return;
		viewSound = pool.get("view.ogg");
		checkpointSound = pool.get("check_point.ogg");
		jumpSound = pool.get("jump.ogg");
		keySound = pool.get("key.ogg");
		deadSound = pool.get("dead.ogg");
		// The array is created on the first load only; later calls refill the same slots.
		if (footsteps == null) footsteps = new Sound[5];
		footsteps[0] = pool.get("steps/step_grass_1.ogg");
		footsteps[1] = pool.get("steps/step_grass_2.ogg");
		footsteps[2] = pool.get("steps/step_concrete_1.ogg");
		footsteps[3] = pool.get("steps/step_concrete_2.ogg");
		footsteps[4] = pool.get("car_noise.ogg");
	}

	void playGrassFootStep() {
		if (pool == null) return;
		// Pre-increment then modulo flips lastFoot between 0 and 1: 0 becomes 1, and 1 becomes 2 %
		// 2 = 0.
		lastFoot = ++lastFoot % 2;
		// When the slot is empty, the sounds are reloaded from the pool and played at default
		// volume; otherwise the sound plays at 0.7.
		if (footsteps == null || footsteps[lastFoot] == null) {
			loadSounds();
			if (footsteps[lastFoot] != null) footsteps[lastFoot].play();
		} else {
			footsteps[lastFoot].play(0.7F);
		}
	}

	void playConcreteFootStep() {
		if (pool == null) return;
		lastFoot = ++lastFoot % 2;
		// Offset by 2 to reach the concrete slots, so it alternates between indexes 2 and 3.
		int index = lastFoot + 2;
		if (footsteps == null || footsteps[index] == null) {
			loadSounds();
			if (footsteps[index] != null) footsteps[index].play();
		} else {
			footsteps[index].play(0.5F);
		}
	}

	void playCarSound() {
		// There is no pool check here. loadSounds returns early without a pool, and the null
		// checks then skip playback.
		if (footsteps == null || footsteps[4] == null) {
			loadSounds();
			if (footsteps != null && footsteps[4] != null) footsteps[4].play();
		} else {
			footsteps[4].play();
		}
	}

	void playViewSound() {
		if (viewSound != null) {
			viewSound.play(0.3F);
		} else {
			loadSounds();
			if (viewSound != null) viewSound.play();
		}
	}

	void playCheckpointSound() {
		if (checkpointSound != null) {
			checkpointSound.play(0.5f);
		} else {
			loadSounds();
			if (checkpointSound != null) checkpointSound.play();
		}
	}

	void playJumpSound() {
		if (jumpSound != null) {
			jumpSound.play();
		} else {
			loadSounds();
			if (jumpSound != null) jumpSound.play();
		}
	}

	void playKeySound() {
		if (keySound != null) {
			keySound.play();
		} else {
			loadSounds();
			if (keySound != null) keySound.play();
		}
	}

	void playDeadSound() {
		if (deadSound != null) {
			deadSound.play(0.6f);
		} else {
			loadSounds();
			if (deadSound != null) deadSound.play();
		}
	}

	@Override
	public void onItemCollected(Item item) {
		playKeySound();
		if (listener != null) listener.onItemCollected(item);
	}

	private void onControlsRequest(Event event) {
		emit(RECEIVED_CHARACTER_CONTROLS, controls);
	}

	public void setSkin(String value) {
		selectedSkin = value;
		// The skin name changes at once, but the controller reset and the commit are queued on the
		// screen rather than run inside the caller.
		screen().queue(() -> {
			controller.resetStates();
			commit();
		});
	}

	@Override
	public void setLinearVelocity(float x, float y) {
		controller.setLinearVelocity(x, y);
	}

	@Override
	public void commit() {
		super.commit();
		if (!setSkin.equals(selectedSkin)) {
			setSkin = selectedSkin;
		}
	}

	@Override
	public void onSceneReset() {
		super.onSceneReset();
		// controls is checked only through controller, since both are created together in onReady.
		if (controller != null) {
			controller.reset();
			controls.reset();
		}
	}

	@Override
	public final void step(float step) {
		controller.step(step);
	}

	@Override
	public final void fixedStep() {
		controller.fixedStep();
	}

	@Override
	public final void onCollisionEnter(SceneNode node, int hash, int otherHash, Contact contact,
									   Fixture nodeFixture, Fixture otherFixture) {
		// The controller sees every contact first, even when the node is disabled or the contact
		// is with a sensor.
		controller.onCollisionEnter(node, hash, otherHash, contact);
		if (node().isDisabled()) return;
		// A contact with the feet sensor sets the surface from the other node's group: grass and
		// car keep their own ids, and any other group counts as concrete.
		if (otherHash == controller.feetSensorHash) {
			switch (node.groupId()) {
				case GROUP_ID_SURFACE_GRASS: {
					controller.setSurface(GROUP_ID_SURFACE_GRASS);
					break;
				}
				case GROUP_ID_SURFACE_CAR: {
					controller.setSurface(GROUP_ID_SURFACE_CAR);
					break;
				}
				default: {
					controller.setSurface(GROUP_ID_SURFACE_CONCRETE);
					break;
				}
			}
		} else if (nodeFixture.isSensor()) {
			// A contact on one of this node's own sensor fixtures, other than the feet sensor
			// case, stops here and never reaches the damage, checkpoint or view handling.
			return;
		}
		super.onCollisionEnter(node, hash, otherHash, contact, nodeFixture, otherFixture);
		switch (node.groupId()) {
			case GameConstants.GROUP_ID_DAMAGE: {
				// With contact points and a body on the other node, the death direction is the
				// other body's velocity minus this body's, taken at the first contact point. For
				// example, other (4, 0) and character (1, 0) give (3, 0).
				if (contact.getManifold().pointCount > 0) {
					if (node.body() == null) {
						die(null);
					} else {
						Vector point = SceneWorld.worldPoints(contact)[0];
						node().body().getLinearVelocityFromWorldPointToOut(point, Vector.CACHED_1);
						node.body().getLinearVelocityFromWorldPointToOut(point, Vector.CACHED_2);
						Vector.CACHED_2.sub(Vector.CACHED_1);
						die(Vector.CACHED_2);
					}
				} else {
					die(null);
				}
				break;
			}
			case GameConstants.GROUP_ID_CHECKPOINT: {
				if (listener != null) {
					listener.onCheckPointReached(node);
				}
				playCheckpointSound();
				break;
			}
			case GameConstants.GROUP_ID_VIEW: {
				// The view node is disabled and removed before anyone is notified, so a second
				// contact with it does nothing and each view counts once.
				if (node.isEnabled()) {
					node.disable();
					node.removeFromScene();
					if (listener != null) {
						listener.onViewCollected();
					}
					playViewSound();
				}
				break;
			}
		}
	}

	public void setListener(CharacterEventsListener eventsListener) {
		listener = eventsListener;
	}

	public void die(Object direction) {
		long time = System.currentTimeMillis();
		// Deaths less than 200 ms apart are ignored. lastDeath starts at construction time, so a
		// death in the first 200 ms is dropped as well.
		if (time - lastDeath < 200) {
			Logger.log("You shouldn't be dying that much!");
			return;
		}
		lastDeath = time;
		// Any direction that is not a Vector, including null, reaches the DEAD state as null.
		controller.state().setState(CharacterState.DEAD, direction instanceof Vector ? direction : null);
		playDeadSound();
		if (listener != null) listener.onDie();
	}

	@Override
	public final void onCollisionExits(SceneNode node, int hash, int otherHash, Contact contact,
									   Fixture nodeFixture, Fixture otherFixture) {
		controller.onCollisionExits(node, hash, otherHash, contact);
		// Leaving contact with the feet sensor clears the surface with -1.
		if (otherHash == controller.feetSensorHash) {
			controller.setSurface(-1);
		}
	}

	@Override
	public void onDestroyed() {
		super.onDestroyed();
		if (controls != null) controls.free();
		stopListen(REQUEST_CHARACTER_CONTROLS, controlsRequestListener);
	}

	public final void reset(Vector position) {
		// The body is moved to the position with angle 0, then the node's global transform and the
		// camera target are set to the same point, and the camera is told to reset.
		node().body().setTransform(position.x, position.y, 0);
		node().body().applyTransform();
		node().body().setTransform();
		node().last();
		node().globalTransform().p.to(position);
		if (cameraTargetNode != null) cameraTargetNode.globalTransform().p.to(position);
		if (camera != null) camera.onReset();
	}

	public final void setAnimation(Sprites sprites, boolean immediately) {
		if (node() == null) return;
		node().sprite().set(sprites, false, immediately);
	}

	public final void setAnimationListener(Runnable startListener, Callback<Integer> frameListener, Runnable endListener) {
		if (node() == null) return;
		node().sprite().setAnimatorListeners(startListener, frameListener, endListener);
	}

	public final void setSpeedScale(float scale) {
		node().sprite().animator().setSpeedScale(scale);
	}

	public final SceneNode cameraTarget() {
		return cameraTargetNode;
	}

	public final Controls controls() {
		return controls;
	}

	public final RagDoll ragDoll() {
		return ragDoll;
	}

	public final String selectedSkin() {
		return selectedSkin;
	}

	public void setDevMode(boolean value) {
	}

	private void setDevShaper() {
	}

	private void drawDevShaper() {
		shaper.color(0, 0, 255, 1);
		shaper.thickness(0.03125F);
		shaper.line(Vector.CACHED_3.x, Vector.CACHED_3.y, Vector.CACHED_3.x + Vector.CACHED_2.x, Vector.CACHED_3.y + Vector.CACHED_2.y);
		shaper.color(255, 255, 255, 1);
		shaper.circle(Vector.CACHED_3.x, Vector.CACHED_3.y, 0.09375F);
		shaper.draw(scene().matrix());
	}

	@Override
	public void onSceneChange() {
		// draw uses this transform, so onSceneChange must run before draw.
		transform = new Transform();
	}

	@Override
	public void draw(Shaper shaper, float[] matrix, SceneNode node) {
		// Only this component's own node is drawn, and only when the scene has a world definition
		// to convert units.
		if (node != node() || scene().worldDef() == null) return;
		transform.identity();
		transform.p.to(node().globalTransform().p);
		// y is shifted by jumpHeight world units converted to pixels; with the default 2.5 and a
		// worldToPixel of 32, that is 80 pixels.
		transform.p.y -= jumpHeight * scene().worldDef().worldToPixel();
		PhysicsUtils.BodyDrawing.setDefaults();
		PhysicsUtils.BodyDrawing.drawBody(shaper, node, transform);
	}

	/**
	 * Set through setListener. Every call site checks for a null listener first.
	 */
	public interface CharacterEventsListener {

		void onDie();
		void onViewCollected();
		void onItemCollected(Item item);
		void onCheckPointReached(SceneNode checkpoint);
	}
}

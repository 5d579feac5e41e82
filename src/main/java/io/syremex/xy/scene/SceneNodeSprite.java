package io.syremex.xy.scene;

import io.syremex.colors.RGBA;
import io.syremex.files.DataFile;
import io.syremex.graphics.textures.TextureRegion;
import io.syremex.lang.interfaces.Callback;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Point;
import io.syremex.math.geometry.Transform;
import io.syremex.xy.GameAssets;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.file.node.SpriteDefinition;
import io.syremex.xy.sprites.FrameListener;
import io.syremex.xy.sprites.Sprites;
import io.syremex.xy.sprites.SpritesAnimator;

import java.io.IOException;

/**
 * The quad of a scene node: its size, offset, tint and the animation that picks its texture
 * region. The updater fills opacity and quadTransform each frame and the render draws from them.
 * Its file layout is the sprite payload of SpriteDefinition.
 */
public class SceneNodeSprite implements OnSceneResetListener, DataFile.Entity {

	/** Tint; its alpha is the sprite's own opacity. */
	public final RGBA color = new RGBA(255, 255, 255, 1f);
	/** color.a times the inherited opacity, computed per frame. */
	public float opacity = 1f;
	/** Whether the opacity passes to the children. */
	public boolean propagate = true;
	/** Horizontal mirror. */
	public boolean inverted;
	/** The node's local transform plus this sprite's offset, made global; the quad is drawn from it. */
	public final Transform quadTransform = new Transform();
	/** The sprite's own offset, scale and rotation relative to the node. */
	public final Transform transform = new Transform();
	/** Base quad size, before scaling. */
	public final Size size = new Size();
	/** The texture region shown now. */
	public TextureRegion region;
	/** The render's texture slot. */
	public int textureIndex;

	private Sprites sprites;
	private SpritesAnimator animator;

	/**
	 * A sprite animates by default; set(SpriteDefinition) and setAnimate override this.
	 */
	private boolean animate = true, loop, random, overrideDefaults;
	/** The frame shown now, and the frame the definition starts at (-1: the animation's first). */
	private int frame, startFrame = -1;

	private Runnable onStart, onEnd;
	private Callback<Integer> onChange;
	/** Set while the animation restarts, so the start callback runs once. */
	private boolean restarting;
	/**
	 * Set when the last frame passes. The end callback runs once the animator's update returns, so
	 * a callback that sets the next animation is not ended by the old one's wrap-up.
	 */
	private boolean ended;

	private final FrameListener frameListener = new FrameListener() {
		@Override
		public void onFirstFrame(int currentFrame) {
			setFrame(currentFrame);
			// Skipped while restart() runs, since restart() calls onStart itself once the animator
			// is set.
			if (!restarting && onStart != null) onStart.run();
		}

		@Override
		public void onFrameChange(int currentFrame) {
			setFrame(currentFrame);
			if (onChange != null) onChange.run(currentFrame);
		}

		@Override
		public void onLastFrame(int currentFrame) {
			// Only flags the end; animate() runs onEnd after the animator's update returns.
			ended = true;
		}
	};

	public SceneNodeSprite() {}

	/** Copies the definition's colour, offset, size, flags, texture slot and start frame. */
	public void set(SpriteDefinition def) {
		color.set(def.color);
		transform.set(def.transform);
		size.width = def.size.width;
		size.height = def.size.height;
		textureIndex = def.textureIndex;
		inverted = def.inverted;
		propagate = def.propagate;
		animate = def.animate;
		loop = def.loop;
		random = def.random;
		overrideDefaults = def.overrideDefaults;
		// Both start at the definition's frame, so set(Sprites) and later reset() begin there.
		startFrame = frame = def.regionIndex;
	}

	/** Sets the animation, starting at the definition's frame; see set(Sprites, boolean, boolean). */
	public void set(Sprites sprites) {
		set(sprites, true, false);
	}

	public void set(Sprites sprites, boolean fromDefinition) {
		set(sprites, fromDefinition, false);
	}

	/**
	 * Sets the animation. Its loop and random come from the Sprites, or from this sprite when
	 * overrideDefaults is on.
	 * @param fromDefinition true to start at the frame the definition shows (the scene files' case);
	 * false to start the new animation at its first frame, or its last when played backwards.
	 * @param inverse Plays the frames backwards, from the last. Character names it "immediately";
	 * its states pass true to play a clip in reverse (un-crouching, tiptoes back to idle). */
	public void set(Sprites sprites, boolean fromDefinition, boolean inverse) {
		this.sprites = sprites;
		// Forgetting the start frame also makes later reset() calls start at the first frame.
		if (!fromDefinition) startFrame = -1;
		if (!hasFrames()) {
			// sprites is still kept, so writeAnimationFileName can save its name. region is left
			// as it was.
			animator = null;
			return;
		}
		// random() reads the new sprites, so it must come after the assignment above.
		restart(inverse, startFrame, random());
	}

	/** Sets the animation; a Sprites without atlas (0 frames) is kept only for its name. */
	public void setAnimation(Sprites sprites) {
		set(sprites, true);
	}

	/** Advances the animation; the region follows the frame. */
	public void animate(float delta) {
		// Still sprites and sprites without an animation do not advance.
		if (!animate || animator == null) return;
		animator.update(delta);
		// Cleared before onEnd runs, so an onEnd that starts a new animation is not ended again.
		if (ended) {
			ended = false;
			if (onEnd != null) onEnd.run();
		}
	}

	/**
	 * Restarts an animating sprite with its loop and random at the start frame; a still one keeps
	 * the frame its components chose.
	 */
	public void reset() {
		if (!animate || animator == null) return;
		// Keeps the current playing direction.
		restart(animator.isInverted(), startFrame, random());
	}

	/** Restarts an animating sprite; a still one keeps the frame its components chose. */
	@Override
	public void onSceneReset() {
		reset();
	}

	/** Restarts the animation at the given frame with the current loop setting. */
	public void setRegion(int index) {
		if (animator == null) return;
		// random is off so the requested frame is honoured.
		restart(animator.isInverted(), index, false);
	}

	/** Shows the region of the given frame without moving the animation. */
	public void setRegionFromFrame(int frame) {
		setFrame(frame);
	}

	public void setRegion(TextureRegion region) {
		this.region = region;
	}

	private void restart(boolean inverse, int frame, boolean random) {
		// Suppresses onStart from onFirstFrame while the animator is being set up.
		restarting = true;
		if (animator == null) {
			animator = new SpritesAnimator(sprites, loop(), random, inverse);
			animator.listener(frameListener);
		} else {
			animator.set(sprites, loop(), random, inverse);
		}
		// A random start ignores the frame. An out-of-range frame such as -1 leaves the animator
		// at its own start.
		if (!random && frame >= 0 && frame < sprites.frames) animator.set(frame);
		restarting = false;
		// Drops an end left by the previous animation, so its onEnd does not fire.
		ended = false;
		if (onStart != null) onStart.run();
	}

	private void setFrame(int frame) {
		// Out-of-range frames are ignored; frame and region stay unchanged.
		if (sprites == null || frame < 0 || frame >= sprites.frames) return;
		this.frame = frame;
		// A copy: components such as Rosa change the region they get in place.
		TextureRegion r = sprites.get(frame);
		region = new TextureRegion(r.origin().x, r.origin().y, r.size().width, r.size().height, r.textureWidth(), r.textureHeight());
	}

	private boolean hasFrames() {
		// Frames without an atlas cannot be drawn, so such an animation counts as empty.
		return sprites != null && sprites.frames > 0 && sprites.atlas() != null;
	}

	private boolean loop() {
		return overrideDefaults ? loop : sprites.loop;
	}

	private boolean random() {
		return overrideDefaults ? random : sprites.random;
	}

	/** Null when the sprite has no animation. */
	public SpritesAnimator animator() {
		return animator;
	}

	/** Has a region and is visible. */
	public boolean drawable() {
		// A fully transparent tint hides the sprite even when a region is set.
		return region != null && color.a > 0;
	}

	public boolean propagate() {
		return propagate;
	}

	public boolean isAnimated() {
		// A single-frame animation is not counted as animated.
		return animate && animator != null && sprites.frames > 1;
	}

	/** A sprite with an animation listens for scene resets; it stays so until freed. */
	public boolean isResetable() {
		return animator != null;
	}

	public boolean isInverted() {
		return inverted;
	}

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	public void setAnimate(boolean animate) {
		this.animate = animate;
	}

	/** Takes effect on the next restart when overrideDefaults is on. */
	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	public void setRandom(boolean random) {
		this.random = random;
	}

	/** With overrideDefaults this sprite's loop and random replace the animation's own. */
	public void setOverrideDefaults(boolean overrideDefaults) {
		this.overrideDefaults = overrideDefaults;
	}

	public TextureRegion region() {
		return region;
	}

	public int textureIndex() {
		return textureIndex;
	}

	public void setTextureIndex(int textureIndex) {
		this.textureIndex = textureIndex;
	}

	/** Sets all three callbacks; null clears one. Each fits a FrameListener event. */
	public void setAnimatorListeners(Runnable onStart, Callback<Integer> onFrameChange, Runnable onEnd) {
		this.onStart = onStart;
		this.onChange = onFrameChange;
		this.onEnd = onEnd;
	}

	public void setOnSpriteStartCallback(Runnable onStart) {
		this.onStart = onStart;
	}

	public void setOnSpriteChangeCallback(Callback<Integer> onChange) {
		this.onChange = onChange;
	}

	public void setOnSpriteEndCallback(Runnable onEnd) {
		this.onEnd = onEnd;
	}

	/**
	 * Whether p lies on the quad: size times the node's and the sprite's scale, turned by their
	 * angles, centred at the node's global position plus the sprite's offset in the node's frame.
	 */
	public boolean inside(Point p, Transform nodeGlobal) {
		double angle = nodeGlobal.a;
		double cos = Math.cos(angle), sin = Math.sin(angle);
		// The offset turns with the node's angle but is not scaled by the node. A node at (10, 0)
		// turned 90 degrees with offset (5, 0) puts the centre at (10, 5).
		double cx = nodeGlobal.p.x + transform.p.x * cos - transform.p.y * sin;
		double cy = nodeGlobal.p.y + transform.p.x * sin + transform.p.y * cos;

		// The quad turns by the node's angle plus the sprite's own.
		angle += transform.a;
		cos = Math.cos(angle);
		sin = Math.sin(angle);
		double dx = p.x - cx, dy = p.y - cy;
		// Into the quad's frame: rotate back by its angle.
		double lx = dx * cos + dy * sin;
		double ly = -dx * sin + dy * cos;

		// abs keeps mirrored (negative) scales from giving a negative extent. Width 100, node
		// scale 2 and sprite scale -0.5 give a half width of 50.
		double halfWidth = Math.abs(size.width * nodeGlobal.s.x * transform.s.x) * 0.5;
		double halfHeight = Math.abs(size.height * nodeGlobal.s.y * transform.s.y) * 0.5;
		return Math.abs(lx) <= halfWidth && Math.abs(ly) <= halfHeight;
	}

	/** A copy with its own colour, transforms, size and animator; callbacks are not copied. */
	public SceneNodeSprite getCopy() {
		SceneNodeSprite copy = new SceneNodeSprite();
		copy.copyFrom(this);
		return copy;
	}

	/** Takes the other sprite's state and animation, at its current frame. */
	public void copyFrom(SceneNodeSprite other) {
		color.set(other.color);
		opacity = other.opacity;
		propagate = other.propagate;
		inverted = other.inverted;
		quadTransform.set(other.quadTransform);
		transform.set(other.transform);
		size.width = other.size.width;
		size.height = other.size.height;
		region = other.region;
		textureIndex = other.textureIndex;
		animate = other.animate;
		loop = other.loop;
		random = other.random;
		overrideDefaults = other.overrideDefaults;
		startFrame = other.startFrame;
		frame = other.frame;
		sprites = other.sprites;
		if (other.animator != null) {
			// Restarts at the other sprite's current frame with random off. The copy's callbacks
			// are null, so no onStart runs.
			restart(other.animator.isInverted(), other.frame, false);
		} else {
			// Drops any animator this sprite had before.
			animator = null;
		}
	}

	/** Reads the sprite payload. */
	@Override
	public void read(DataFile file) throws IOException {
		SpriteDefinition def = new SpriteDefinition();
		def.read(file);
		set(def);
	}

	/** Writes the sprite payload, the shown frame as its region index. */
	@Override
	public void write(DataFile file) throws IOException {
		SpriteDefinition def = new SpriteDefinition();
		def.textureIndex = textureIndex;
		def.regionIndex = frame;
		// size, transform and color are shared with def, not copied; def is written at once.
		def.size = size;
		def.transform = transform;
		def.color = color;
		def.inverted = inverted;
		def.propagate = propagate;
		def.animate = animate;
		def.loop = loop;
		def.random = random;
		def.overrideDefaults = overrideDefaults;
		def.write(file);
	}

	/** Reads the animation name that writeAnimationFileName wrote; null for none. */
	public String readAnimationFileName(DataFile file) throws IOException {
		String name = file.readString();
		// An empty name marks "no animation", as writeAnimationFileName writes it.
		return name.isEmpty() ? null : name;
	}

	/** Writes the animation's name as the assets know it, "" for none. */
	public void writeAnimationFileName(GameAssets assets, DataFile file) throws IOException {
		// An animation the assets do not name is written as "" too, so it reads back as none.
		String name = sprites == null ? null : assets.spritesName(sprites);
		file.writeUTF(name == null ? "" : name);
	}
}

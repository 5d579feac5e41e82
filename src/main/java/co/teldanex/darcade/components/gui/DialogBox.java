/*
 * Reveals a line of text one glyph at a time on a fixed set of sprite nodes while an image sprite
 * animates and a voice sound plays. onSceneReady finds the image, background and glyph nodes and
 * the sounds pool. set applies the animation, colour and voice, then calls show, which maps the
 * text onto glyph frames and starts the reveal. step enables one glyph per interval until all are
 * shown, then stops the image on frame 0 and clears isRunning, which callers poll.
 */
package co.teldanex.darcade.components.gui;

import co.teldanex.darcade.components.editor.SoundsPool;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.api.audio.Sound;
import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.log.Logger;
import io.syremex.util.Strings;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeSprite;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.OnSceneResetListener;

public class DialogBox extends ComponentAdapterExtended implements OnSceneReadyListener, OnSceneResetListener {

	/**
	 * Glyph nodes in reveal order: the nodes under non-space characters, packed from index 0; only
	 * the first glyphsNum entries belong to the current text.
	 */
	private Array<SceneNode>	activeGlyphs;
	private int					lastLetter	= 0;
	/**
	 * glyphsTimeout is the interval between glyphs; glyphTimeout counts down from it by delta in
	 * step.
	 */
	private float				glyphsTimeout;
	private float				glyphTimeout;
	private boolean				isRunning	= false;

	private int					glyphIndex	= 0;

	private int					glyphsNum	= 0;
	private Array<SceneNode>	glyphs;

	private SceneNodeSprite		imageSprite;

	private SceneNodeSprite		imageBackgroundSprite;
	private static final char	WHITE_SPACE	= ' ';

	/**
	 * Maps a lower-case character to a frame index in each glyph sprite; characters not in the map
	 * fall back to frame 0 in setGlyphNodes.
	 */
	private final Map<Character, Integer> glyphsIndexesMap = new Map<Character, Integer>(45);
	{
		// char >> glyph index
		glyphsIndexesMap.put('0', 0);
		glyphsIndexesMap.put('1', 1);
		glyphsIndexesMap.put('2', 2);
		glyphsIndexesMap.put('3', 3);
		glyphsIndexesMap.put('4', 4);
		glyphsIndexesMap.put('5', 5);
		glyphsIndexesMap.put('6', 6);
		glyphsIndexesMap.put('7', 7);
		glyphsIndexesMap.put('8', 8);
		glyphsIndexesMap.put('9', 9);
		glyphsIndexesMap.put('a', 10);
		glyphsIndexesMap.put('b', 11);
		glyphsIndexesMap.put('c', 12);
		glyphsIndexesMap.put('d', 13);
		glyphsIndexesMap.put('e', 14);
		glyphsIndexesMap.put('f', 15);
		glyphsIndexesMap.put('g', 16);
		glyphsIndexesMap.put('h', 17);
		glyphsIndexesMap.put('i', 18);
		glyphsIndexesMap.put('j', 19);
		glyphsIndexesMap.put('k', 20);
		glyphsIndexesMap.put('l', 21);
		glyphsIndexesMap.put('m', 22);
		glyphsIndexesMap.put('n', 23);
		glyphsIndexesMap.put('\u00f1', 24);
		glyphsIndexesMap.put('o', 25);
		glyphsIndexesMap.put('p', 26);
		glyphsIndexesMap.put('q', 27);
		glyphsIndexesMap.put('r', 28);
		glyphsIndexesMap.put('s', 29);
		glyphsIndexesMap.put('t', 30);
		glyphsIndexesMap.put('u', 31);
		glyphsIndexesMap.put('v', 32);
		glyphsIndexesMap.put('w', 33);
		glyphsIndexesMap.put('x', 34);
		glyphsIndexesMap.put('y', 35);
		glyphsIndexesMap.put('z', 36);
		glyphsIndexesMap.put('.', 37);
		glyphsIndexesMap.put(',', 38);
		glyphsIndexesMap.put('\u00a1', 39);
		glyphsIndexesMap.put('!', 40);
		glyphsIndexesMap.put('\u00bf', 41);
		glyphsIndexesMap.put('?', 42);
		glyphsIndexesMap.put('>', 43);
		glyphsIndexesMap.put('>', 44);

		glyphsIndexesMap.put(WHITE_SPACE, 45);
	}

	private Sound voice;
	private String voiceName;
	private SoundsPool soundPool;

	@Override
	public void onSceneReady() {
		findByName(node(), "Image Area", c -> {
			findByName(c, "Background", b -> imageBackgroundSprite = b.sprite(), null);
			findByName(c, "Image", b -> {
				this.imageSprite = b.sprite();
				this.imageSprite.setOverrideDefaults(true);
				this.imageSprite.setLoop(true);
				this.imageSprite.setRandom(false);
				this.imageSprite.reset();
				this.imageSprite.setAnimate(true);

			}, null);
		}, null);
		findByName(node(), "Text Area", c -> findByName(c, "Glyphs", t -> {
			try {
				activeGlyphs = new Array<SceneNode>(t.children().size());
				glyphs = t.children();
			}
			catch (Exception e) {
				Logger.trace(e);
			}
		}, null), null);

		setSoundPool();

		// Without glyph nodes the box cannot show text, so the node removes itself.
		if (glyphs == null) {
			node().removeFromScene();
		}
	}

	@Override
	public void onDestroyed() {
		// a voice taken from the sounds pool is owned by the pool
		if (soundPool == null) {
			if (voice != null) {
				try {
					voice.free();
					voice = null;
				}
				catch (Exception ex) {
				}
			}
		}
	}

	public void setSoundPool() {
		// For an overlay screen the pool is looked up in the scene of the game's current screen
		// rather than in this one.
		if (screen().isOverlay()) {
			soundPool = ((SceneScreen)game().currentScreen()).scene().root().findComponentByClass(SoundsPool.class, true);
		} else {
			soundPool = scene().root().findComponentByClass(SoundsPool.class, true);
		}
	}

	@Override
	public void onSceneReset() {
		isRunning = false;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void set(final SetDialogBox settings) {
		// A missing animation or colour logs an error and returns before anything changes,
		// including the voice.
		if (settings.imageSpritesAnimation == null) {
			Logger.error("DialogBoxSettings.imageSpritesAnimation == null");
			return;
		}
		if (settings.color == null) {
			Logger.error("DialogBoxSettings.color == null");
			return;
		}
		imageSprite.set(settings.imageSpritesAnimation);
		imageBackgroundSprite.color.set(settings.color);

		// A pooled voice is fetched on every call. Without a pool, a loaded voice is reused only
		// for the same sound name and is otherwise freed. If either path leaves voice null, the
		// sound is loaded from the platform's sounds folder.
		if (soundPool != null)
		{
			voice = soundPool.get(settings.voiceSound);
		}
		else if (voice != null && !settings.voiceSound.equals(voiceName)) {
			voice.free();
			voice = null;
		}
		if (voice == null) {
			String dir = game().device().isDesktop() ? game().files().internalDir() + "/assets/sounds/" : "sounds/";
			voice = game().audio().sound(dir + settings.voiceSound);
			voiceName = settings.voiceSound;
		}
		this.show(settings.text, settings.glyphsPerSecond);
	}

	public void show(String text, float glyphsPerSecond) {

		// Every glyph is hidden first, so an empty text leaves the box blank and isRunning
		// unchanged.
		final int len = glyphs.size();
		for (int i = 0; i < len; i++) {
			glyphs.get(i).disable();
		}

		glyphsNum = setGlyphNodes(text);

		if (glyphsNum < 1) {
			return;
		}
		glyphIndex = 0;
		// Example: at 60 fps and 20 glyphs per second, each glyph waits 3, counted down by delta.
		glyphTimeout = game().loop().fps() / glyphsPerSecond;
		glyphsTimeout = glyphTimeout;

		imageSprite.reset();
		imageSprite.setAnimate(true);

		lastLetter = 0;

		isRunning = true;
	}

	@Override
	public void step(final float delta) {
		if (!isRunning) {
			return;
		}

		glyphTimeout -= delta;
		if (glyphIndex < glyphsNum && glyphTimeout <= 0) {
			activeGlyphs.get(glyphIndex++).enable();
			// the voice plays once every three letters
			if (voice != null) {
				// lastLetter climbs 0, 1, 2, 3 and is folded back to 1 after each play, so the
				// sound plays on letters 1, 4, 7 and so on.
				if (lastLetter++ % 3 == 0) {
					lastLetter = lastLetter % 3;
					voice.play();
				}
			}
			glyphTimeout = glyphsTimeout;
		} else if (glyphIndex >= glyphsNum && glyphTimeout <= 0) {
			imageSprite.setRegionFromFrame(0);
			imageSprite.setAnimate(false);

			isRunning = false;
		}
	}

	/**
	 * Text is lower-cased and cut to the glyph count. A space skips its node, which stays disabled
	 * as a gap, and every other character sets the node at its own position. Example: "Hi yo"
	 * fills nodes 0, 1, 3 and 4 with frames 17, 18, 35 and 25 and returns 4.
	 */
	private int setGlyphNodes(final String text) {
		if (Strings.isEmpty(text)) {
			return 0;
		}

		boolean overflow = text.length() >= glyphs.size();

		String validText = overflow ? text.substring(0, glyphs.size()) : text;
		char[] arr = validText.toLowerCase().toCharArray();

		int glyphIndex = 0;
		final int len = arr.length;
		for (int i = 0; i < len; i++) {
			int index = 0;
			if (arr[i] != WHITE_SPACE) {
				final SceneNode glyph = glyphs.get(i);
				activeGlyphs.set(glyphIndex++, glyph);

				Integer value = glyphsIndexesMap.get(arr[i]);
				index = value == null ? 0 : value;
				glyph.sprite().setRegionFromFrame(index);
			}
		}

		return glyphIndex;
	}
}

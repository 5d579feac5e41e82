package io.syremex.app;

import co.teldanex.darcade.GameConstants;

import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.files.DataFile;
import io.syremex.graphics.textures.TextureAtlas;
import io.syremex.math.dimension.Size;
import io.syremex.xy.physics.ShapeCircle;
import io.syremex.xy.physics.ShapeRectangle;
import io.syremex.xy.scene.file.Loop;
import io.syremex.xy.scene.file.NodeDefinition;
import io.syremex.xy.scene.file.SceneFile;
import io.syremex.xy.scene.file.TextureDefinition;
import io.syremex.xy.scene.file.WorldDefinition;
import io.syremex.xy.scene.file.node.BodyDefinition;
import io.syremex.xy.scene.file.node.ComponentDefinition;
import io.syremex.xy.scene.file.node.FixtureDefinition;
import io.syremex.xy.scene.file.node.SpriteDefinition;
import io.syremex.xy.sprites.files.AtlasFile;
import io.syremex.xy.sprites.files.SpritesFile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Writes the content that the tests run, through the project's own file classes, into the assets
 * folder given as the argument; the build packs that folder into the tests' resource apk.
 * <ul>
 * <li>textures/boxes.png with its atlas (two 32x32 regions: green, red) and sprites/box.sprite
 * (both frames);</li>
 * <li>every scene is 680 high through a FixedOrthoCamera on its root, its origin at the middle;</li>
 * <li>scenes/loading: a "spinner"; scenes/main: a "background", a turning "wheel" (Rotator) and a
 * "play" button (XButton) whose child "go" sends "cancelGame" on the game channel, which the
 * GamePause of "pause" answers by loading scenes/second, which shows an "end"; its "disclaimer"
 * (Disclaimer) starts the ads, remote config and analytics;</li>
 * <li>scenes/fall: a dynamic "box" falls onto the static "ground", whose ContactActionTrigger
 * has the ChangeScreen of "next" go to scenes/second;</li>
 * <li>scenes/cutscene: PlayVideo plays videos/intro.mp4 at once and resets the scene when it
 * ends; on that reset the ActionTrigger of "after" has its child's ChangeScreen go to
 * scenes/second.</li>
 * <li>scenes/curve: a Bezier "path", under the node ID that MoveChildrenToBezier takes by default,
 * through its children "s0", "s1" and "s2", and a "row" of
 * three nodes "a", "b" and "c" for the editor's commands (scripts.RunCommand).</li>
 * <li>sounds/beep.wav (silence, 0.2 s) and sounds/music.ogg (never decoded under Robolectric);</li>
 * <li>scenes/sounds: ActionTriggers start the PlaySounds "beep" (3 runs) and "hum" (looping) at
 * once; a second later, the TimeoutTrigger "stop" has its child's StopActionTrigger stop "hum";</li>
 * <li>scenes/music: PlayMusic plays sounds/music.ogg at once.</li>
 * <li>scenes/speaker: two boxes, "first" and "second", fall one after the other through the sensor
 * "circle" of a Speaker of sounds/music.ogg;</li>
 * <li>scenes/branch: a ConditionalBranch on RelationEqual (5, 5) goes to scenes/second;</li>
 * <li>scenes/bmap: a BMapOnValueChange runs a false CheckCondition, then goes to scenes/second;</li>
 * <li>scenes/gamedata: a SetGameData "data";</li>
 * <li>scenes/weblink: an ActionTrigger has its child's OpenWebLink open https://example.org;</li>
 * <li>scenes/loops: ActionTriggers start a looping PlaySound and SoundTrigger of sounds/beep.wav;</li>
 * <li>scenes/rotator: a Rotator on "bare", a node with no sprite, beside an "end".</li>
 * <li>scenes/cannon: the Cannon "gun" would fire its one "shot" every 0.3 s, but the
 * TimeoutTrigger "stop" has its child's StopActionTrigger stop it after 0.05 s; an "end" shows;</li>
 * <li>scenes/gone: the SetNodeSnapshot of "stale" names no node, so "stale" leaves; "kept" stays;</li>
 * <li>scenes/dialog: SetDialogBox "hola", triggered at once, has the DialogBoxController "dialogs"
 * type "1" (the frame 1 of box) on the one glyph "glyph" of its DialogBox;</li>
 * <li>scenes/roses: two still 32x32 sprites of frame 0, "rose" and "rose2", each filled half by
 * its Rosa;</li>
 * <li>scenes/fan: a FanArtBackground that draws boxes.png beside the scene's own slot, and one whose
 * image is missing;</li>
 * <li>scenes/swap: the SetScreen of "set", triggered at once, goes to the Screen "target" that
 * holds scenes/second, both with their defaults.</li>
 * <li>scenes/holes: lists the texture nope.png beside boxes.png, but nope.png is never written; an
 * "end" shows;</li>
 * <li>scenes/blink: as scenes/fall, a dynamic "box" falls onto the "ground", whose contact has
 * "next" go to scenes/second; at the first step, the TimeoutTrigger "flicker" runs the
 * ActionSequence of its child: the DisableNode "off" then the EnableNode "on" of "box".</li>
 * <li>scenes/mesh: a StaticMesh "static mesh" with enabled false, beside an "end".</li>
 * <li>scenes/tutorial (Tutorial) and scenes/level (GamePlay) on their "start": the Character
 * "player" falls from "start" through a "view" and the "flag" of the Checkpoint "checkpoint" onto
 * "spikes", which kill it; "checkpoint" stands over the "ground". In scenes/tutorial the PlayMusic
 * "track" loops sounds/music.ogg from the start. scenes/lone_tutorial and scenes/lone_level have no
 * character; scenes/culled_level is scenes/level with a CharacterCamera "camera" whose "culling"
 * node has nine children "culling 0" to "culling 8", "culling 4" without a body; scenes/conveyor is
 * scenes/tutorial with the static conveyor belt Platform "belt" (speedX 3) under the dynamic "box",
 * which SetTransform "box back" and SetLinearVelocity "box still" put back at rest over it on every
 * scene reset;</li>
 * <li>their overlays: scenes/tutorial_hud (TutorialHUD) and scenes/hud (HUD) with a ViewsCounter
 * "Views" and, in hud, a Rosa "Filling"; the "pause" button of tutorial_hud and the "resume" button
 * of scenes/pause_menu (GamePause) send "pauseGame" and "resumeGame".</li>
 * </ul>
 */
public class TestScenes
{
	public static final String TEXTURE = "boxes.png";

	public static void main (String[] args) throws IOException
	{
		File assets = new File (args[0]);

		writeTexture (new File (assets, "textures"));
		writeSprites (new File (assets, "sprites"));

		File scenes = new File (assets, "scenes");
		scenes.mkdirs();

		SceneFile loading = scene ("loading");
		add (loading, root (loading), sprite (node ("spinner", 0, 0), 64, 64));
		write (loading, scenes);

		SceneFile main = scene ("main");
		add (main, root (main), sprite (node ("background", 0, 0), 1280, 680));
		component (main, add (main, root (main), sprite (node ("wheel", 300, 0), 64, 64)), "co.teldanex.darcade.components.animation.Rotator", "speed", 0.1f);
		NodeDefinition play = add (main, root (main), sprite (node ("play", 0, 0), 200, 100));
		component (main, play, "co.teldanex.syremex.XButton", "fromChildren", true);
		component (main, add (main, play, node ("go", 0, 0)), "co.teldanex.darcade.components.triggers.EventTrigger",
				"eventName", "cancelGame", "gameChannel", true);
		component (main, add (main, root (main), node ("pause", 0, 0)), "co.teldanex.darcade.components.scenes.GamePause", "homeSceneName", "second");
		component (main, add (main, root (main), node ("disclaimer", 0, 0)), "co.teldanex.darcade.components.scenes.Disclaimer");
		write (main, scenes);

		SceneFile second = scene ("second");
		add (second, root (second), sprite (node ("end", 0, 0), 100, 100));
		write (second, scenes);

		SceneFile cutscene = scene ("cutscene");
		component (cutscene, add (cutscene, root (cutscene), node ("video", 0, 0)), "co.teldanex.darcade.components.actions.PlayVideo",
				"videoURI", "res://intro.mp4", "autoStart", true, "cancelable", true);
		NodeDefinition after = add (cutscene, root (cutscene), node ("after", 0, 0));
		component (cutscene, after, "co.teldanex.darcade.components.triggers.ActionTrigger", "fromChildren", true, "triggerOnReset", true);
		component (cutscene, add (cutscene, after, node ("next", 0, 0)), "co.teldanex.darcade.components.actions.ChangeScreen", "sceneName", "second");
		write (cutscene, scenes);

		SceneFile fall = scene ("fall");
		fallingBox (fall, 1);
		write (fall, scenes);

		writeCurve (scenes);

		sounds (assets, scenes);

		componentScenes (assets);

		runtimeScenes (scenes);

		gamePlay (scenes);

		// a cut-scene for the video player: its bytes are never decoded under Robolectric
		File videos = new File (assets, "videos");
		videos.mkdirs();
		java.nio.file.Files.write (new File (videos, "intro.mp4").toPath(), new byte[] { 0, 0, 0, 0 });
	}

	/* Sounds ................................... */
	private static void sounds (File assets, File scenes) throws IOException
	{
		File sounds = new File (assets, "sounds");
		sounds.mkdirs();
		AudioFormat format = new AudioFormat (8000, 8, 1, true, false);
		AudioSystem.write (new AudioInputStream (new ByteArrayInputStream (new byte[1600]), format, 1600), AudioFileFormat.Type.WAVE, new File (sounds, "beep.wav"));
		java.nio.file.Files.write (new File (sounds, "music.ogg").toPath(), new byte[] { 0, 0, 0, 0 });

		SceneFile file = scene ("sounds");
		NodeDefinition beep = component (file, add (file, root (file), node ("beep", 0, 0)), "co.teldanex.darcade.components.actions.PlaySound",
				"soundPath", "beep.wav", "runs", 3);
		NodeDefinition hum = component (file, add (file, root (file), node ("hum", 0, 0)), "co.teldanex.darcade.components.actions.PlaySound",
				"soundPath", "beep.wav", "runs", -1);
		for (NodeDefinition sound : new NodeDefinition[] { beep, hum }) {
			component (file, add (file, root (file), node ("start " + sound.name, 0, 0)), "co.teldanex.darcade.components.triggers.ActionTrigger",
					"actionable", Integer.toString (sound.uuidHash), "autoTrigger", true);
		}
		NodeDefinition stop = add (file, root (file), node ("stop", 0, 0));
		component (file, stop, "co.teldanex.darcade.components.triggers.TimeoutTrigger", "timeout", 1f, "runs", 1, "fromChildren", true);
		component (file, add (file, stop, node ("stop hum", 0, 0)), "co.teldanex.darcade.components.triggers.StopActionTrigger",
				"actionable", Integer.toString (hum.uuidHash));
		write (file, scenes);

		SceneFile music = scene ("music");
		component (music, add (music, root (music), node ("track", 0, 0)), "co.teldanex.darcade.components.actions.PlayMusic", "filePath", "music.ogg");
		write (music, scenes);
	}

	/** Scenes of the game's components, each with the nodes that show its job. */
	private static void componentScenes (File assets) throws IOException
	{
		File scenes = new File (assets, "scenes");
		String c = "co.teldanex.darcade.components.";

		SceneFile speaker = scene ("speaker");
		speaker.settings().worldDefinition = new WorldDefinition();
		speaker.settings().worldDefinition.pixelRatio = 32;
		NodeDefinition circle = body (add (speaker, root (speaker), node ("circle", 0, 0)), BodyDefinition.STATIC, 1, 1);
		circle.fixtureDefinition.shapeType = FixtureDefinition.SHAPE_CIRCLE;
		circle.fixtureDefinition.shape = new ShapeCircle();
		((ShapeCircle) circle.fixtureDefinition.shape).radius = 3;
		circle.fixtureDefinition.isSensor = true;
		component (speaker, circle, c + "entities.Speaker", "filePath", "music.ogg");
		body (add (speaker, root (speaker), node ("first", -1, 3.5f)), BodyDefinition.DYNAMIC, 0.5f, 0.5f);
		body (add (speaker, root (speaker), node ("second", 1, 5)), BodyDefinition.DYNAMIC, 0.5f, 0.5f);
		write (speaker, scenes);

		SceneFile branch = scene ("branch");
		NodeDefinition test = componentNode (branch, root (branch), "test", c + "logic.ConditionalBranch");
		NodeDefinition equal = componentNode (branch, test, "equal", c + "logic.relation.RelationEqual");
		componentNode (branch, equal, "a", c + "logic.Number", "value", "5");
		componentNode (branch, equal, "b", c + "logic.Number", "value", "5");
		componentNode (branch, test, "valid", c + "actions.ChangeScreen", "sceneName", "second");
		write (branch, scenes);

		SceneFile bmap = scene ("bmap");
		NodeDefinition settings = componentNode (bmap, root (bmap), "settings", "co.teldanex.darcade.data.GameSettings", "fileName", "settings");
		NodeDefinition tos = componentNode (bmap, root (bmap), "tos", c + "gamedata.BMapValue", "dataFile", settings.uuidHash, "valuePath", "tosAccepted");
		NodeDefinition change = componentNode (bmap, root (bmap), "change", c + "gamedata.BMapOnValueChange", "bMapValue", tos.uuidHash);
		componentNode (bmap, componentNode (bmap, change, "check", c + "actions.CheckCondition", "fromChild", true),
				"elapsed", c + "logic.ElapsedTimeCondition", "milliseconds", 60_000);
		componentNode (bmap, change, "next", c + "actions.ChangeScreen", "sceneName", "second");
		write (bmap, scenes);

		SceneFile gamedata = scene ("gamedata");
		componentNode (gamedata, root (gamedata), "data", "co.teldanex.darcade.data.SetGameData");
		write (gamedata, scenes);

		SceneFile weblink = scene ("weblink");
		componentNode (weblink, componentNode (weblink, root (weblink), "open", c + "triggers.ActionTrigger", "fromChildren", true, "autoTrigger", true),
				"link", c + "actions.OpenWebLink", "url", "https://example.org");
		write (weblink, scenes);

		SceneFile loops = scene ("loops");
		NodeDefinition loop = componentNode (loops, root (loops), "loop", c + "actions.PlaySound", "soundPath", "beep.wav", "runs", -1);
		NodeDefinition legacy = componentNode (loops, root (loops), "legacy", c + "triggers.SoundTrigger", "soundPath", "beep.wav", "runs", -1);
		componentNode (loops, root (loops), "start", c + "triggers.ActionTrigger", "actionable", Integer.toString (loop.uuidHash), "autoTrigger", true);
		componentNode (loops, root (loops), "start legacy", c + "triggers.ActionTrigger", "actionable", Integer.toString (legacy.uuidHash), "autoTrigger", true);
		write (loops, scenes);

		SceneFile cannon = scene ("cannon");
		cannon.settings().worldDefinition = new WorldDefinition();
		cannon.settings().worldDefinition.pixelRatio = 32;
		NodeDefinition gun = add (cannon, root (cannon), node ("gun", 0, 0));
		NodeDefinition shots = add (cannon, gun, node ("shots", 0, 0));
		body (add (cannon, shots, sprite (node ("shot", 0, 0), 16, 16)), BodyDefinition.DYNAMIC, 0.5f, 0.5f);
		component (cannon, gun, c + "gameplay.Cannon", "projectiles", Integer.toString (shots.uuidHash), "timeout", 0.3f, "fireDelay", 0f, "poolSize", 1);
		componentNode (cannon, componentNode (cannon, root (cannon), "stop", c + "triggers.TimeoutTrigger", "timeout", 0.05f, "runs", 1, "fromChildren", true),
				"stop gun", c + "triggers.StopActionTrigger", "actionable", Integer.toString (gun.uuidHash));
		add (cannon, root (cannon), sprite (node ("end", 0, 0), 100, 100));
		write (cannon, scenes);

		SceneFile rotator = scene ("rotator");
		componentNode (rotator, root (rotator), "bare", c + "animation.Rotator");
		add (rotator, root (rotator), sprite (node ("end", 0, 0), 100, 100));
		write (rotator, scenes);
	}

	/* Content .................................. */
	private static void writeTexture (File dir) throws IOException
	{
		dir.mkdirs();

		BufferedImage image = new BufferedImage (64, 32, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 32; y++) {
				image.setRGB (x, y, (x < 32) ? 0xff00ff00 : 0xffff0000);
			}
		}
		ImageIO.write (image, "png", new File (dir, TEXTURE));

		AtlasFile atlas = new AtlasFile();
		atlas.setFileName (TEXTURE);
		atlas.texture = TEXTURE;
		atlas.size = new Size (64, 32);
		atlas.atlas = new TextureAtlas (new int[] { 0, 0, 32, 32, 32, 0, 32, 32 }, 64, 32);
		save (atlas, new File (dir, TEXTURE + atlas.extension()));
	}

	private static void writeSprites (File dir) throws IOException
	{
		dir.mkdirs();

		SpritesFile sprites = new SpritesFile ("box");
		sprites.textureName = TEXTURE;
		sprites.frameRegionIndex = new int[] { 0, 1 };
		sprites.frameDuration = new float[] { 1, 1 };
		sprites.frameRate = 10;
		save (sprites, new File (dir, "box" + sprites.extension()));
	}

	private static void writeCurve (File scenes) throws IOException
	{
		SceneFile curve = scene ("curve");
		NodeDefinition bezier = component (curve, add (curve, root (curve), node ("path", 0, 0)), "co.teldanex.darcade.components.editor.Bezier");
		bezier.uuid = new scripts.MoveChildrenToBezier().bezierNodeID;
		bezier.uuidHash = java.util.UUID.fromString (bezier.uuid).hashCode();
		add (curve, bezier, node ("s0", 0, 0));
		add (curve, bezier, node ("s1", 100, 100));
		add (curve, bezier, node ("s2", 200, 0));

		NodeDefinition row = add (curve, root (curve), node ("row", 0, 0));
		for (String name : new String[] { "a", "b", "c" }) {
			add (curve, row, node (name, 0, 0));
		}
		write (curve, scenes);
	}

	private static void runtimeScenes (File scenes) throws IOException
	{
		SceneFile gone = scene ("gone");
		component (gone, add (gone, root (gone), sprite (node ("stale", 0, 0), 64, 64)), "co.teldanex.darcade.components.nodes.SetNodeSnapshot");
		add (gone, root (gone), sprite (node ("kept", 0, 0), 64, 64));
		write (gone, scenes);

		SceneFile dialog = scene ("dialog");
		NodeDefinition dialogs = component (dialog, add (dialog, root (dialog), node ("dialogs", 0, 0)), "co.teldanex.darcade.components.gui.DialogBoxController");
		NodeDefinition box = component (dialog, add (dialog, dialogs, node ("Dialog Box", 0, 0)), "co.teldanex.darcade.components.gui.DialogBox");
		NodeDefinition image = add (dialog, box, node ("Image Area", 0, 0));
		add (dialog, image, sprite (node ("Background", 0, 0), 64, 64));
		add (dialog, image, sprite (node ("Image", 0, 0), 64, 64));
		add (dialog, add (dialog, add (dialog, box, node ("Text Area", 0, 0)), node ("Glyphs", 0, 0)), sprite (node ("glyph", 0, 0), 32, 32));
		for (String name : new String[] { "Show Animation", "Hide Animation" }) {
			add (dialog, component (dialog, add (dialog, dialogs, sprite (node (name, 0, 0), 1, 1)), "co.teldanex.darcade.components.actions.Animate", "autoStart", false),
					node (name + " stop", 0, 0));
		}
		NodeDefinition say = component (dialog, add (dialog, root (dialog), node ("say", 0, 0)), "co.teldanex.darcade.components.triggers.ActionTrigger",
				"fromChildren", true, "autoTrigger", true);
		component (dialog, add (dialog, say, node ("hola", 0, 0)), "co.teldanex.darcade.components.gui.SetDialogBox",
				"controller", Integer.toString (dialogs.uuidHash), "text", "1", "imageAnimation", "box");
		write (dialog, scenes);

		SceneFile roses = scene ("roses");
		for (String name : new String[] { "rose", "rose2" }) {
			component (roses, add (roses, root (roses), sprite (node (name, 0, 0), 32, 32)), "co.teldanex.darcade.components.gui.Rosa", "filled", 50);
		}
		write (roses, scenes);

		SceneFile fan = scene ("fan");
		component (fan, add (fan, root (fan), node ("fan art", 0, 0)), "co.teldanex.darcade.components.editor.FanArtBackground", "fallbackImage", "textures/" + TEXTURE);
		component (fan, add (fan, root (fan), node ("missing fan art", 0, 0)), "co.teldanex.darcade.components.editor.FanArtBackground", "fallbackImage", "textures/nope.png");
		write (fan, scenes);

		SceneFile swap = scene ("swap");
		NodeDefinition target = component (swap, add (swap, root (swap), node ("target", 0, 0)), "co.teldanex.darcade.components.scene.Screen", "sceneName", "second");
		NodeDefinition go = component (swap, add (swap, root (swap), node ("go", 0, 0)), "co.teldanex.darcade.components.triggers.ActionTrigger",
				"fromChildren", true, "autoTrigger", true);
		component (swap, add (swap, go, node ("set", 0, 0)), "co.teldanex.darcade.components.scene.SetScreen", "screenId", Integer.toString (target.uuidHash));
		write (swap, scenes);

		SceneFile holes = scene ("holes");
		TextureDefinition nope = new TextureDefinition();
		nope.textureName = "nope.png";
		holes.assets().texturesList.add (nope);
		add (holes, root (holes), sprite (node ("end", 0, 0), 100, 100));
		write (holes, scenes);

		SceneFile blink = scene ("blink");
		NodeDefinition faller = fallingBox (blink, 4);
		NodeDefinition offAndOn = add (blink, componentNode (blink, root (blink), "flicker", "co.teldanex.darcade.components.triggers.TimeoutTrigger",
				"timeout", 0f, "runs", 1, "fromChildren", true), node ("off and on", 0, 0));
		component (blink, offAndOn, "co.teldanex.darcade.components.actions.ActionSequence");
		componentNode (blink, offAndOn, "off", "co.teldanex.darcade.components.actions.DisableNode", "nodeId", Integer.toString (faller.uuidHash));
		componentNode (blink, offAndOn, "on", "co.teldanex.darcade.components.actions.EnableNode", "nodeId", Integer.toString (faller.uuidHash));
		write (blink, scenes);
		SceneFile mesh = scene ("mesh");
		component (mesh, add (mesh, root (mesh), node ("static mesh", 0, 0)), "co.teldanex.darcade.components.editor.StaticMesh", "enabled", false);
		add (mesh, root (mesh), sprite (node ("end", 0, 0), 100, 100));
		write (mesh, scenes);
	}

	/* Game play ................................ */
	private static void gamePlay (File scenes) throws IOException
	{
		String classes = "co.teldanex.darcade.components.";
		Object[] tutorial = { "hudScene", "tutorial_hud", "pauseScene", "pause_menu" };
		Object[] level = { "pauseScene", "pause_menu", "gameOverScene", "second", "skipScene", "second" };
		SceneFile tutorialScene = playfield ("tutorial", true, classes + "scenes.Tutorial", tutorial);
		component (tutorialScene, add (tutorialScene, root (tutorialScene), node ("track", 0, 0)), classes + "actions.PlayMusic", "filePath", "music.ogg", "loop", true);
		write (tutorialScene, scenes);
		write (playfield ("lone_tutorial", false, classes + "scenes.Tutorial", tutorial), scenes);
		write (playfield ("level", true, classes + "scenes.GamePlay", level), scenes);
		write (playfield ("lone_level", false, classes + "scenes.GamePlay", level), scenes);
		write (culling (playfield ("culled_level", true, classes + "scenes.GamePlay", level)), scenes);
		write (conveyor (playfield ("conveyor", true, classes + "scenes.Tutorial", tutorial)), scenes);

		SceneFile hud = views (overlay ("hud", classes + "scenes.HUD"));
		component (hud, add (hud, root (hud), sprite (node ("Filling", 400, 250), 32, 32)), classes + "gui.Rosa");
		write (hud, scenes);
		write (button (views (overlay ("tutorial_hud", classes + "scenes.TutorialHUD")), "pause", "pauseGame"), scenes);
		write (button (overlay ("pause_menu", classes + "scenes.GamePause"), "resume", "resumeGame"), scenes);
	}

	private static SceneFile playfield (String name, boolean player, String className, Object... fields)
	{
		SceneFile file = scene (name);
		file.settings().worldDefinition = new WorldDefinition();
		file.settings().worldDefinition.pixelRatio = 32;
		NodeDefinition root = root (file);
		component (file, add (file, root, node ("start", 0, 3)), className, fields);
		if (!player) {
			return file;
		}

		NodeDefinition ragDoll = add (file, root, node ("ragdoll", 0, 8));
		NodeDefinition torso = add (file, ragDoll, body (sprite (node ("torso", 0, 0), 32, 32), BodyDefinition.DYNAMIC, 1, 1));
		component (file, ragDoll, "co.teldanex.darcade.components.gameplay.RagDoll", "centerOfMass", Integer.toString (torso.uuidHash));

		NodeDefinition character = add (file, root, sprite (node ("player", 0, 3), 32, 32));
		component (file, character, "co.teldanex.darcade.character.Character", "ragDollNode", Integer.toString (ragDoll.uuidHash));
		character.bodyDefinition = new BodyDefinition();
		character.bodyDefinition.type = BodyDefinition.DYNAMIC;
		character.bodyDefinition.fixedRotation = character.bodyDefinition.receiveCollisions = true;
		add (file, character, fixture (node ("head", 0, 0.25f), 1, 0.5f, false));
		add (file, character, fixture (node ("feet", 0, -0.25f), 1, 0.5f, false));
		add (file, character, fixture (node ("feet sensor", 0, -0.5f), 0.8f, 0.25f, true));

		NodeDefinition checkpoint = add (file, add (file, root, node ("Checkpoints", 0, 0)), node ("checkpoint", 4, 0));
		component (file, checkpoint, "co.teldanex.darcade.components.gameplay.Checkpoint");
		add (file, checkpoint, sensor (node ("flag", -4, 0.5f), GameConstants.GROUP_ID_CHECKPOINT));
		add (file, root, sensor (node ("view", 0, 1.5f), GameConstants.GROUP_ID_VIEW));
		body (add (file, root, node ("spikes", 0, -2)), BodyDefinition.STATIC, 2, 1).groupId = GameConstants.GROUP_ID_DAMAGE;
		body (add (file, root, node ("ground", 4, -2)), BodyDefinition.STATIC, 2, 1);
		return file;
	}

	/** Adds a CharacterCamera "camera" whose "culling" node has nine children, "culling 4" without a body. */
	private static SceneFile culling (SceneFile file)
	{
		NodeDefinition culling = add (file, root (file), node ("culling", 0, 0));
		for (int i = 0; i < 9; i++) {
			NodeDefinition corner = add (file, culling, node ("culling " + i, 0, 0));
			if (i != 4) {
				sensor (corner, 0);
			}
		}
		component (file, sensor (add (file, root (file), node ("camera", 0, 0)), 0), "co.teldanex.darcade.character.CharacterCamera",
				"cullingBodies", Integer.toString (culling.uuidHash));
		return file;
	}

	/**
	 * Adds the static conveyor belt Platform "belt" pushing to the right, and the dynamic "box"
	 * over it, which "box back" (SetTransform) and "box still" (SetLinearVelocity) put back at
	 * rest on every scene reset.
	 */
	private static SceneFile conveyor (SceneFile file)
	{
		String classes = "co.teldanex.darcade.components.";
		component (file, body (add (file, root (file), node ("belt", -12, -2)), BodyDefinition.STATIC, 10, 1), classes + "gameplay.Platform",
				"oneWayOnly", false, "speedX", 3f);
		NodeDefinition box = body (add (file, root (file), node ("box", -15, 0)), BodyDefinition.DYNAMIC, 1, 1);
		NodeDefinition back = componentNode (file, root (file), "box back", classes + "physics.SetTransform", "nodeId", Integer.toString (box.uuidHash));
		componentNode (file, back, "box still", classes + "physics.SetLinearVelocity", "nodeId", Integer.toString (box.uuidHash), "autoStart", true);
		return file;
	}

	/** A static sensor of the group. */
	private static NodeDefinition sensor (NodeDefinition node, int groupId)
	{
		body (node, BodyDefinition.STATIC, 1, 1).fixtureDefinition.isSensor = true;
		node.groupId = groupId;
		return node;
	}

	/** A box fixture with no body of its own: it joins its parent's body. */
	private static NodeDefinition fixture (NodeDefinition node, float width, float height, boolean sensor)
	{
		body (node, BodyDefinition.STATIC, width, height).bodyDefinition = null;
		node.fixtureDefinition.isSensor = sensor;
		return node;
	}

	/** A scene whose "main" node has the class. */
	private static SceneFile overlay (String name, String className)
	{
		SceneFile file = scene (name);
		component (file, add (file, root (file), node ("main", 0, 0)), className);
		return file;
	}

	/** Adds a ViewsCounter "Views" with its rows of three digits. */
	private static SceneFile views (SceneFile file)
	{
		NodeDefinition views = component (file, add (file, root (file), node ("Views", -400, 250)), "co.teldanex.darcade.components.gui.ViewsCounter");

		String[] rows = { "Collected", "Total" };
		for (int r = 0; r < rows.length; r++) {
			NodeDefinition digits = add (file, views, node (rows[r], 0, -32 * r));
			for (int i = 0; i < 3; i++) {
				add (file, digits, sprite (node (rows[r] + i, 32 * i, 0), 32, 32)).name = Integer.toString (i);
			}
		}
		return file;
	}

	/** A "name" button in the middle that sends the event on the game channel. */
	private static SceneFile button (SceneFile file, String name, String event)
	{
		NodeDefinition button = add (file, root (file), sprite (node (name, 0, 0), 200, 100));
		component (file, button, "co.teldanex.syremex.XButton", "fromChildren", true);
		component (file, add (file, button, node (name + " event", 0, 0)), "co.teldanex.darcade.components.triggers.EventTrigger",
				"eventName", event, "gameChannel", true);
		return file;
	}

	/* Scenes ................................... */
	/** A scene of 64 quads on one texture slot holding boxes.png, its sprites box, at 60 fps. */
	public static SceneFile scene (String name)
	{
		SceneFile file = new SceneFile (name, null);
		file.settings().rendering.renderQuads = 64;
		file.settings().rendering.renderTextures = 1;
		file.settings().loop.type = Loop.FIXED_TIME_STEP;

		TextureDefinition texture = new TextureDefinition();
		texture.textureName = TEXTURE;
		file.assets().texturesList.add (texture);
		file.assets().spritesNames.add ("box");

		file.sceneTreeDefinition().root = node (name, 0, 0);
		component (file, root (file), "co.teldanex.darcade.components.editor.FixedOrthoCamera", "width", 1280, "height", 680);
		return file;
	}

	public static NodeDefinition root (SceneFile file)
	{
		return file.sceneTreeDefinition().root;
	}

	public static NodeDefinition node (String name, float x, float y)
	{
		NodeDefinition node = new NodeDefinition();
		node.name = name;
		node.uuid = java.util.UUID.nameUUIDFromBytes (name.getBytes()).toString();
		node.uuidHash = java.util.UUID.fromString (node.uuid).hashCode();
		node.local.to (x, y);
		return node;
	}

	/** Shows the first frame of the sprites box at the given size. */
	public static NodeDefinition sprite (NodeDefinition node, int width, int height)
	{
		node.spriteDefinition = new SpriteDefinition();
		node.spriteDefinition.size.set (width, height);
		node.spriteDefinition.propagate = true;
		return node;
	}

	/** Gives the node a body of the type with a box fixture of the size, in world units. */
	public static NodeDefinition body (NodeDefinition node, int type, float width, float height)
	{
		node.bodyDefinition = new BodyDefinition();
		node.bodyDefinition.type = type;
		node.fixtureDefinition = new FixtureDefinition();
		node.fixtureDefinition.shapeType = FixtureDefinition.SHAPE_RECTANGLE;
		node.fixtureDefinition.density = 1;
		ShapeRectangle box = new ShapeRectangle();
		box.size.to (width, height);
		node.fixtureDefinition.shape = box;
		return node;
	}

	/** Gives the node a component of the class, with the given field name and value pairs. */
	public static NodeDefinition component (SceneFile file, NodeDefinition node, String className, Object... fields)
	{
		Array<String> classes = file.assets().classesNames;
		if (!classes.contains (className)) {
			classes.add (className);
		}

		node.componentDefinition = new ComponentDefinition();
		node.componentDefinition.classNameReference = classes.indexOf (className);
		node.componentDefinition.fields = new Map<>(fields.length / 2);

		for (int i = 0; i < fields.length; i += 2) {
			node.componentDefinition.fields.put ((String) fields[i], fields[i + 1]);
		}
		return node;
	}

	/**
	 * Gives the scene a world in which a dynamic "box" falls from (0, boxY) onto the static "ground",
	 * whose contact has the ChangeScreen of "next" go to scenes/second; returns the box.
	 */
	private static NodeDefinition fallingBox (SceneFile file, float boxY)
	{
		file.settings().worldDefinition = new WorldDefinition();
		file.settings().worldDefinition.pixelRatio = 32;
		NodeDefinition next = node ("next", 0, 0);
		component (file, body (add (file, root (file), node ("ground", 0, -2)), BodyDefinition.STATIC, 10, 1),
				"co.teldanex.darcade.components.triggers.ContactActionTrigger", "onEnterActionable", Integer.toString (next.uuidHash));
		component (file, add (file, root (file), next), "co.teldanex.darcade.components.actions.ChangeScreen", "sceneName", "second");
		return body (add (file, root (file), node ("box", 0, boxY)), BodyDefinition.DYNAMIC, 1, 1);
	}

	/** A child of the parent named name, with a component of the class and its field pairs. */
	private static NodeDefinition componentNode (SceneFile file, NodeDefinition parent, String name, String className, Object... fields)
	{
		return component (file, add (file, parent, node (name, 0, 0)), className, fields);
	}

	public static NodeDefinition add (SceneFile file, NodeDefinition parent, NodeDefinition child)
	{
		if (parent.children == null) {
			parent.children = new Array<>();
		}

		parent.children.add (child);
		return child;
	}

	public static void write (SceneFile file, File dir) throws IOException
	{
		save (file, new File (dir, file.fileName() + file.extension()));
	}

	private static void save (DataFile.Entity entity, File file) throws IOException
	{
		DataFile data = new DataFile (file.getPath());
		data.setForWriting();
		data.write (entity);
		data.close();
	}
}

package co.teldanex.darcade;

import co.teldanex.darcade.firebase.AdMob;
import co.teldanex.darcade.firebase.Analytics;
import co.teldanex.darcade.firebase.RemoteConfig;

import io.syremex.files.FileUtils;
import io.syremex.game.core.GameManifest;
import io.syremex.xy.GameInstance;
import io.syremex.xy.scene.SceneScreen;

public class GamePlayer extends GameInstance {

	@Override
	public void create() {
		if (device().isDesktop()) {
			desktopAssets();
			setKeyControls();
		} else {
			assets().setPath("res://");
		}

		setLoadingScreen(new SceneScreen(assets().sceneFile("loading")), true);
		setScreen(new SceneScreen(assets().sceneFile("main")), true);
	}

	@Override
	public void destroy() {
		AdMob.free();
		RemoteConfig.free();
		Analytics.free();
	}

	@Override
	public GameManifest manifest() {
		GameManifest manifest = new GameManifest();
		manifest.title("Demente Arcade v0.0.2");
		manifest.size(1280, 680);
		manifest.setResizable(false);
		manifest.setFullscreen(false);
		manifest.setProperty("floating", false);
		manifest.icon("res://icon.png");
		manifest.setProperty("samples", 0);
		manifest.setProperty("vsync", true);
		return manifest;
	}

	private void desktopAssets() {
		files().setInternalDir("/teldanex/darcade/");
		// The assets path is built from the internal dir set on the line before, so these two
		// calls must stay in this order.
		assets().setPath(FileUtils.systemPath(files().internalDir() + "/assets/"));
	}

	private void setKeyControls() {
		input().addKeyListener(event -> {
			// Events whose action code is not 1 are ignored, so each key is handled once, on that
			// action only.
			if (event.action() != 1) return;
			// Key code 45 stops the canvas from waiting for events.
			if (event.keyCode() == 45) {
				canvas().waitEvents(false);
			}
		});
	}

	private void resetCurrentScene() {
		((SceneScreen) currentScreen()).scene().reset();
	}

}

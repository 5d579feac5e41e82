package co.teldanex.darcade.components.editor;

import static org.junit.Assert.assertEquals;

import io.syremex.app.Host;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.file.SceneFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mesh scene (TestScenes), from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class StaticMeshTest
{
	/** A StaticMesh that is not enabled bakes nothing and draws nothing, and the scene runs on. */
	@Test
	public void aStaticMeshNotEnabledDrawsNothing()
	{
		Host host = new Host();
		SceneFileUtils.loadAndSet (host.game(), "mesh");
		// The frames are counted only from the point the mesh scene is ready, so all 100 run on
		// it.
		host.framesUntil (() -> host.screen().startsWith ("screen: mesh") && host.game().<SceneScreen>currentScreen().scene().isReady());
		host.frames (100);
		// Only "end" shows: the mesh's node draws nothing, and the scene still renders.
		assertEquals ("screen: mesh\n  shows: end", host.screen());
		host.finish();
	}
}

/*
 * Plays a sound at volume when performed and manages it across scene readiness, reset and
 * destruction. The sound comes from a SoundsPool found under the scene root when one exists,
 * otherwise it is loaded from a platform-dependent path, and the node is removed if loading yields
 * nothing. Loading is skipped while audio is unavailable, so onSceneReset retries it until a sound
 * exists.
 */
package co.teldanex.darcade.components.triggers;

import co.teldanex.darcade.components.editor.SoundsPool;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.app.audio.Sound;
import io.syremex.log.Logger;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

@Deprecated
public class SoundTrigger extends ComponentAdapterExtended implements ActionableComponent,
		OnSceneReadyListener, OnSceneResetListener
{
	private Sound		sound;
	private SoundsPool	pool;

	public String		soundPath		= "";
	public float		volume			= 1;
	/**
	 * Any positive value plays once without looping, -1 loops, and any other value plays nothing.
	 */
	public int			runs			= 1;
	public boolean		stopOnReset		= true;
	public boolean		resetOnStart	= true;

	@Override
	public void onSceneReady()
	{
		if (fieldIsEmptyOrNull(soundPath))
		{
			node().removeFromScene();
			return;
		}

		pool = scene().root().findComponentByClass(SoundsPool.class, true);
		
		Logger.log(node() + " is still using deprecated component 'SoundTrigger'. Replace it with 'PlaySound'");
		loadSound();
	}

	@Override
	public void onDestroyed()
	{
		// Pooled sounds are left alone here; only a directly loaded sound is freed.
		if (pool != null)
			return;

		if (sound != null)
			sound.free();
	}

	@Override
	public void onSceneReset()
	{
		Logger.log("SoundTrigger> about to reset sound: " + soundPath + ", instance: " + sound + ", soundPool: " + pool);
		
		if (sound == null)
		{
			loadSound();
		}
		else if (stopOnReset)
		{
			sound.stop();
		}
	}

	@Override
	public boolean performAction(Object args)
	{
		if (sound == null)
			return true;
		
		if (resetOnStart)
			sound.stop();
		 
		if (runs >0)
			sound.play(volume);
		else if (runs == -1)
			sound.play(volume,1f,0f,true);

		return true;
	}

	@Override
	public void stopAction()
	{
		if (sound != null)
			sound.pause();
	}

	private void loadSound()
	{
		if (!checkAudio())
			return;

		if (pool != null)
			sound = pool.get(soundPath);
		else if (game().device().isAndroid())
			sound = game().audio().sound("sounds/" + soundPath);
		else
			sound = game().audio().sound(game().files().internalDir() + "/assets/sounds/" + soundPath);
		
		if (sound == null)
		{
			node().removeFromScene();
			
			Logger.error("SoundTrigger#loadSound(): No file found at: " + soundPath);
		}
	}

	private boolean checkAudio()
	{
		if (!game().audio().isAvailable())
		{
			// Returns false after starting initialization, so this load is skipped and a later
			// reset tries again.
			game().audio().initialize();
			return false;
		}

		return true;
	}
}

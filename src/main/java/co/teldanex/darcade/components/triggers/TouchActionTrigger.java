/*
 * Fires its ActionTrigger target from pointer input on the node's sprite. It fires on press when
 * onPointerDown is set, and on release when onPointerUp is set and both the press and the release
 * land inside the sprite. It registers as a screen pointer listener only when the node has a
 * sprite, and unregisters on destruction.
 */
package co.teldanex.darcade.components.triggers;

import io.syremex.app.pointer.Pointer;
import io.syremex.app.pointer.PointerListener;
import io.syremex.log.Logger;

public class TouchActionTrigger extends ActionTrigger implements PointerListener
{
	public boolean onPointerDown	= false;
	public boolean onPointerUp		= true;

	private boolean caughtOnDown	= false;

	public TouchActionTrigger()
	{
		super();
	}

	@Override
	public void onSceneReady()
	{
		super.onSceneReady();
		
		if (!node().hasComponent() || !node().hasSprite())
		{
			try
			{
				throw new RuntimeException();
			} catch (Exception e)
			{
				Logger.error("ActionableComponent has no sprite: " + node().name());
			}

			return;
		}

		screen().addPointerListener(this);
	}
	
	@Override
	public void onDestroyed()
	{
		screen().removePointerListener(this);
	}

	@Override
	public boolean onPointerDown(Pointer pointer)
	{
		if (node().isDisabled())
			return false;

		// Remembered so onPointerUp fires only for a press that started inside the sprite.
		caughtOnDown = node().sprite().inside(pointer, node().globalTransform());

		if (caughtOnDown && onPointerDown)
			trigger();

		return caughtOnDown;
	}

	@Override
	public boolean onPointerUp(Pointer pointer)
	{
		if (node().isDisabled())
			return false;

		// A release outside the sprite clears the remembered press, so it cannot fire later.
		if (onPointerUp && caughtOnDown)
		{
			if (node().sprite().inside(pointer, node().globalTransform()))
			{
				trigger();
				return true;
			} else
				caughtOnDown = false;
		}

		return false;
	}

	@Override
	public boolean onPointerMove(Pointer pointer)
	{
		return false;
	}
}

/*
 * When performed, emits eventName with eventData on the component's own channel if gameChannel is
 * set, otherwise on the screen's channel; it always reports success and emits nothing once
 * detached from a node.
 */
package co.teldanex.darcade.components.triggers;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.scene.components.ActionableComponent;

public class EventTrigger extends ComponentAdapterExtended implements ActionableComponent
{
	public String	eventName;
	public String	eventData;

	public boolean	gameChannel	= false;

	@Override
	public boolean performAction(Object data)
	{
		if (node() == null)
			return true;

		if (gameChannel)
			emit(eventName, eventData);
		else
			screen().channel().emit(eventName, eventData);

		return true;
	}

	@Override
	public void stopAction()
	{
		;
	}
}

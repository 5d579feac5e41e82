/*
 * Fires its ActionTrigger target on every scene reset, regardless of persistent or triggerOnReset.
 */
package co.teldanex.darcade.components.triggers;

public class OnSceneResetTrigger extends ActionTrigger 
{
	
	@Override
	public void onSceneReset()
	{
		trigger();
	}
}

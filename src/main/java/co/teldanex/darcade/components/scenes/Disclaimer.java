/*
 * Initialises ads (with the game instance), remote configuration and analytics once, when this
 * component starts.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.firebase.AdMob;
import co.teldanex.darcade.firebase.Analytics;
import co.teldanex.darcade.firebase.RemoteConfig;
import co.teldanex.syremex.ComponentAdapterExtended;

public class Disclaimer extends ComponentAdapterExtended
{
    @Override
    public void onInit()
    {
        AdMob.init(game());
        RemoteConfig.init();
        Analytics.init();
    }
}

/*
 * Declares a component with no fields or methods of its own, so all its behavior comes from
 * ComponentAdapterExtended.
 */
package co.teldanex.darcade.components.gameplay;

import co.teldanex.syremex.ComponentAdapterExtended;

public class Checkpoint extends ComponentAdapterExtended {



}

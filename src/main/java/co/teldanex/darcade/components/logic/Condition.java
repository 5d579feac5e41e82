/*
 * Condition component whose isTrue reports forceTrue or the result of the package-private test
 * hook; here test returns false, so isTrue equals forceTrue unless a subclass overrides test.
 */
package co.teldanex.darcade.components.logic;

import co.teldanex.syremex.ComponentAdapterExtended;

public class Condition extends ComponentAdapterExtended implements ConditionalStatement {

    // -----------------------------------------------------------------------------------
    // - Attributes

    public boolean forceTrue = false;

    // -----------------------------------------------------------------------------------
    // - Public methods

    @Override
    public boolean isTrue() {
        return forceTrue || test();
    }

    @Override
    public void onReady() {
    }

    // -----------------------------------------------------------------------------------
    // - Private methods

    boolean test() {
        // Default result of the overridable hook.
        return false;
    }
}

/*
 * Timer component that reports, through get(), whether a set number of milliseconds has passed
 * since it was last armed. Arming stamps the current wall-clock time and marks it triggered. With
 * autoTrigger it arms at init and again after each scene reset; otherwise an action must arm it.
 */
package co.teldanex.darcade.components.logic;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.lang.interfaces.Return;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class ElapsedTimeCondition extends ComponentAdapterExtended implements ActionableComponent, OnSceneResetListener, Return<Boolean> {

    // -----------------------------------------------------------------------------------
    // - Attributes

    public int milliseconds = 1000;

    /**
     * Wall-clock time of the last arming, read only together with triggered.
     */
    private long elapsedTime;

    private boolean triggered = false;
    public boolean autoTrigger = true;

    // -----------------------------------------------------------------------------------
    // - Public methods

    @Override
    public void onInit() {
        if (autoTrigger) {
            performAction();
        }
    }

    @Override
    public void onSceneReset() {
        this.triggered = false;
        if (autoTrigger) {
            performAction();
        }
    }

    // -----------------------------------------------------------------------------------
    // - Actionable component methods

    @Override
    public boolean performAction(Object parameter) {
        this.elapsedTime = System.currentTimeMillis(); this.triggered = true; return true;
    }

    @Override
    public void stopAction() {
    }

    // -----------------------------------------------------------------------------------
    // - Return methods

    @Override
    public Boolean get() {
        // Example: with milliseconds 1000 and arming at 5000, get is false at 5999 and true from
        // 6000; before any arming it stays false.
        return this.triggered && System.currentTimeMillis() - elapsedTime >= milliseconds;
    }
}

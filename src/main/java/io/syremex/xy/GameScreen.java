/*
 * Base screen that takes pointer and key input from the game and routes it to listeners registered
 * on itself and on an optional overlay screen. set stores the GameInstance and then calls init, so
 * game-dependent accessors such as canvas and manifest work only after set. Pointer events arrive
 * through onPointerEvent, which picks one of three routes depending on whether this screen, the
 * overlay, or both have listeners. A down event records the accepting listener in the event's
 * data, and later move and up events go only to that listener. Key events reach the overlay first
 * and then this screen's listeners while propagation allows.
 */
package io.syremex.xy;

import io.syremex.api.Canvas;
import io.syremex.api.pointer.PointerEvent;
import io.syremex.app.keyboard.KeyEvent;
import io.syremex.app.keyboard.KeyListener;
import io.syremex.app.pointer.Pointer;
import io.syremex.app.pointer.PointerEventListener;
import io.syremex.app.pointer.PointerListener;
import io.syremex.collections.Array;
import io.syremex.game.core.GameManifest;
import io.syremex.lang.interfaces.Freeable;

public abstract class GameScreen implements PointerEventListener, KeyListener, Freeable {

    /**
     * Owning game instance; null until set runs, and the accessors below and setOverlay
     * dereference it.
     */
    private GameInstance game;

    /**
     * Created lazily on first add; null means no pointer routing for this screen, which
     * onPointerEvent checks before dispatch.
     */
    private Array<PointerListener> pointerListeners;
    private Array<KeyListener> keyListeners;
    /**
     * One pointer object is reused for every event; it is reloaded from the event and adjusted
     * before listeners see it, so a listener should not hold on to it between calls.
     */
    private Pointer            pointer         = new Pointer();

    /**
     * Package-visible so the game code can reach the active overlay; this screen's handlers read
     * the overlay's pointer listeners, propagateEvents flag and adjustPointer directly.
     */
    GameScreen  overlay         = null;
    /**
     * When false on an overlay, events the overlay did not consume are not passed on to the screen
     * underneath.
     */
    private    boolean      propagateEvents = true;
    boolean    isOverlay       = false;

    public void set(GameInstance game, Runnable interimFN) {
        // Uses a pointer layer of 16; initOverlay passes 0 instead.
        this.set(game, interimFN, 16);
    }

    public void set(GameInstance game, Runnable interimFN, int pointerLayer) {
        this.game = game;
        // init runs after game is stored so overrides can use game(), canvas() and manifest().
        init(interimFN, pointerLayer);
    }


    /**
     * Nulling rather than clearing makes onPointerEvent treat this screen as having no listeners
     * and makes onKeyEvent return early; a later add creates fresh arrays.
     */
    protected void removeListeners() {
        pointerListeners = null;
        keyListeners = null;
    }


    public void setPropagateEvents (boolean bool) {
        propagateEvents = bool;
    }


    public void setOverlay(GameScreen o, boolean dispose, boolean initialiseNew) {
        setOverlay(o, dispose, initialiseNew, null);
    }


    public void setOverlay (GameScreen o, boolean dispose, boolean initialiseNew, Runnable interimFN) {
        // The old overlay is freed only when asked and only when it is not the screen being set
        // again, so passing the current overlay with dispose true keeps it alive.
        if (dispose && (overlay != null) && (overlay != o)) overlay.free();

        overlay = o;

        // With initialiseNew false the given screen is installed as is, so any setup, for example
        // through initOverlay, is left to the caller.
        if (overlay != null && initialiseNew) {
            overlay.isOverlay = true;
            overlay.set(this.game, interimFN);
        }

        // Input is cancelled after every overlay change, removal with null included; game must
        // already be set or this throws.
        game.input().cancel();
    }

    /**
     * Prepares a screen as an overlay with pointer layer 0 without installing it; setOverlay with
     * initialiseNew false can install it afterwards.
     */
    protected void initOverlay(GameScreen o, Runnable interimFN) {
        o.isOverlay = true;

        o.set(this.game, interimFN, 0);

        game.input().cancel();
    }

    public final GameManifest manifest() {
        return game.manifest();
    }

    public final Canvas canvas() {
        return game.canvas();
    }

    public final GameInstance game() {
        return game;
    }

    @Deprecated
    public final GameAssets gameAssets() {
        return game.assets();
    }



    /*
     |  Getters
     |------------------------------------------------------
    */

    public GameScreen overlay() {
        return overlay;
    }

    public final boolean isOverlay() {
        return isOverlay;
    }


    /*
     |  Init & interim ops
     |------------------------------------------------------
    */

    public void init(Runnable interimFN, int pointerLayer) {}

    public abstract void paused();

    public abstract void resumed();

    public void fixedStep() {}

    public void variableStep(float deltaTime, double millis) {}

    /**
     * Subclasses convert the raw pointer into their own coordinate space; the handlers call it on
     * the shared pointer before offering the event to that screen's listeners.
     */
    protected abstract void adjustPointer(Pointer pointer);

    public void resize(int width, int height) {}

    public abstract boolean onBackPressed();

    public void reset() {}


    /*
     |  Input handlers
     |------------------------------------------------------
    */
    public void addPointerListener(PointerListener listener) {
        // Initial capacity 6; addition order is the order listeners are offered a down event, and
        // the first to return true takes the gesture.
        if (pointerListeners == null) pointerListeners = new Array<>(6);

        pointerListeners.add(listener);
    }

    public void removePointerListener(PointerListener listener) {
        // Nothing to remove before the first add.
        if (pointerListeners == null) return;

        pointerListeners.safeRemove(listener);
    }


    public void addKeyListener(KeyListener listener) {
        // Capacity 1; listeners are called in addition order.
        if (keyListeners == null) keyListeners = new Array<>(1);

        keyListeners.add(listener);
    }


    public void removeKeyListener(KeyListener listener) {
        if (keyListeners == null) return;

        keyListeners.safeRemove(listener);
    }

    /*
     |   Process POINTER events
     |   Actions: 0 = down, 1 = move, 2 = up
     |------------------------------------------------------
    */
    private void handlePointerEvent(PointerEvent event) {
        PointerListener pointerListener;

        // Reload from the event, then apply this screen's adjustment.
        pointer.to(event.pointer());
        adjustPointer(pointer);

        // A down event is offered to listeners in order until one returns true; that listener is
        // stored in the event data, and move and up events compare against it by identity so they
        // reach only that listener.
        switch (event.action()) {
            case 0:

                for (int i = 0; i < pointerListeners.size; i++) {
                    pointerListener = pointerListeners.get(i);

                    if (pointerListener.onPointerDown(pointer)) {
                        event.setData(pointerListener);
                        return;
                    }
                }

                break;
            case 1:

                for (int i = 0; i < pointerListeners.size; i++) {
                    pointerListener = pointerListeners.get(i);

                    // Only the listener that took the down event is called; if none took it, move
                    // and up reach nobody.
                    if (event.getData() == pointerListener) {
                        // This break leaves the for loop, not only the if.
                        if (pointerListener.onPointerMove(pointer)) break;
                    }
                }

                break;
            case 2:

                for (int i = 0; i < pointerListeners.size; i++) {
                    pointerListener = pointerListeners.get(i);

                    if (event.getData() == pointerListener) {
                        if (pointerListener.onPointerUp(pointer)) break;
                    }
                }

                break;
        }
    }



    /**
     * Dispatch used when both the overlay and this screen have pointer listeners: the overlay is
     * tried first, then this screen if the overlay lets events through and none of its listeners
     * consumed the event.
     */
    private void handleOverlayPointerEvent(PointerEvent event) {

        PointerListener pointerListener;

        pointer.to(event.pointer());
        overlay.adjustPointer(pointer);

        switch (event.action()) {
            case 0:

                // Declared in the first case and reused by the later ones, since all switch cases
                // share one scope.
                boolean consumedEvent = false;

                for (int i = 0; i < overlay.pointerListeners.size; i++) {
                    pointerListener = overlay.pointerListeners.get(i);

                    if (pointerListener.onPointerDown(pointer)) {
                        event.setData(pointerListener);
                        consumedEvent = true;
                        break;
                    }
                }
                
                if (overlay.propagateEvents && !consumedEvent) {

                    // The pointer is reloaded from the event so this screen's adjustPointer starts
                    // from the raw position, not the one already changed by the overlay's
                    // adjustment.
                    pointer.to(event.pointer());
                    adjustPointer(pointer);

                    for (int i = 0; i < pointerListeners.size; i++) {
                        pointerListener = pointerListeners.get(i);

                        if (pointerListener.onPointerDown(pointer)) {
                            event.setData(pointerListener);
                            return;
                        }
                    }
                }

                break;
            case 1:

                consumedEvent = false;

                for (int i = 0; i < overlay.pointerListeners.size; i++) {
                    pointerListener = overlay.pointerListeners.get(i);

                    // Move and up match the listener stored on down; if that listener belongs to
                    // this screen, no overlay listener matches, consumedEvent stays false, and the
                    // event falls through to this screen when propagation is on.
                    if (event.getData() == pointerListener) {
                        if (pointerListener.onPointerMove(pointer)){
                            consumedEvent = true;
                            break;
                        }
                    }
                }

                // Example: a down taken by a screen listener with the overlay propagating; the
                // move finds no overlay match and goes to that screen listener. With
                // propagateEvents false the same move is dropped.
                if (overlay.propagateEvents && !consumedEvent) {
                    pointer.to(event.pointer());
                    adjustPointer(pointer);

                    for (int i = 0; i < pointerListeners.size; i++) {
                        pointerListener = pointerListeners.get(i);

                        if (event.getData() == pointerListener) {
                            if (pointerListener.onPointerMove(pointer)) return;
                        }
                    }
                }

                break;
            case 2:

                consumedEvent = false;

                for (int i = 0; i < overlay.pointerListeners.size; i++) {
                    pointerListener = overlay.pointerListeners.get(i);

                    if (event.getData() == pointerListener) {
                        if (pointerListener.onPointerUp(pointer)){
                            consumedEvent = true;
                            break;
                        }
                    }
                }


                if (overlay.propagateEvents && !consumedEvent) {

                    pointer.to(event.pointer());
                    adjustPointer(pointer);

                    for (int i = 0; i < pointerListeners.size; i++) {
                        pointerListener = pointerListeners.get(i);

                        if (event.getData() == pointerListener) {
                            if (pointerListener.onPointerUp(pointer)) return;
                        }
                    }
                }

                break;
        }
    }


    /**
     * Dispatch used when only the overlay has pointer listeners; propagation plays no part here.
     */
    private void handleOverlayOnlyPointerEvent(PointerEvent event) {

        PointerListener pointerListener;

        pointer.to(event.pointer());
        overlay.adjustPointer(pointer);

        switch (event.action()) {
            case 0:

                for (int i = 0; i < overlay.pointerListeners.size; i++) {
                    pointerListener = overlay.pointerListeners.get(i);

                    if (pointerListener.onPointerDown(pointer)) {
                        event.setData(pointerListener);
                        break;
                    }
                }

                break;
            case 1:

                for (int i = 0; i < overlay.pointerListeners.size; i++) {
                    pointerListener = overlay.pointerListeners.get(i);

                    if (event.getData() == pointerListener) {
                        if (pointerListener.onPointerMove(pointer)) break;
                    }
                }

                break;
            case 2:

                for (int i = 0; i < overlay.pointerListeners.size; i++) {
                    pointerListener = overlay.pointerListeners.get(i);

                    if (event.getData() == pointerListener) {
                        if (pointerListener.onPointerUp(pointer)) break;
                    }
                }

                break;
        }
    }


    @Override
    public final void onPointerEvent(PointerEvent event) {
        // An overlay without pointer listeners counts as absent, so events then go to this screen
        // alone.
        boolean hasOverlay = (overlay != null) && (overlay.pointerListeners != null);
        boolean hasScreen = (pointerListeners != null);

        // With no listeners on either side the event is ignored and its data is left unchanged.
        if (!hasOverlay && !hasScreen) return;

        if (hasScreen) {
            if (hasOverlay) {
                handleOverlayPointerEvent(event);
            } else {
                handlePointerEvent(event);
            }
        } else {
            handleOverlayOnlyPointerEvent(event);
        }
    }


    /*
     |  -------------------
     |   Process key events
     |  -------------------
     |
     */
    @Override
    public void onKeyEvent(KeyEvent e) {

        // The overlay gets every key event first, and passes it on to its own overlay the same
        // way.
        if (overlay != null) {
            overlay.onKeyEvent(e);
            // This screen's listeners run only if the overlay propagates and no overlay listener
            // stopped the event.
            if (!overlay.propagateEvents || !e.propagate()) return;
        }

        // isEmpty also covers a list whose listeners have all been removed.
        if (keyListeners == null || keyListeners.isEmpty()) return;

        KeyListener listener;

        // Size is read once, so listeners added during dispatch are not called for this event.
        for (int i = 0, n = keyListeners.size; i < n; i++) {
            listener = keyListeners.get(i);

            listener.onKeyEvent(e);

            // A listener stops later listeners by clearing the event's propagate flag.
            if (!e.propagate()) break;
        }

    }



    /*
     |  System ops
     |------------------------------------------------------
    */

    @Override
    public void free() {
        // Frees only the overlay, which in turn frees its own overlay; this screen's listeners and
        // game reference are left in place.
        if (overlay != null) overlay.free();
    }


}

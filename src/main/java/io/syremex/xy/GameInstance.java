package io.syremex.xy;

import io.syremex.api.pointer.PointerEvent;
import io.syremex.app.keyboard.KeyEvent;
import io.syremex.app.keyboard.KeyListener;
import io.syremex.app.pointer.PointerEventListener;
import io.syremex.events.BlockingChannel;
import io.syremex.events.Event;
import io.syremex.game.Game;
import io.syremex.tasks.Task;
import io.syremex.tasks.TaskQueue;

/**
 * Base game that owns the current and loading screens and the assets, forwards input, and runs
 * queued tasks on the loop thread.
 */
public abstract class GameInstance extends Game implements PointerEventListener, KeyListener {

    public static final String GAME_CHANNEL = "sx:g:c";
    public static final String INTERNAL_CHANNEL = "sx:i:c";
    public static final String QUEUE_EVENT = "QUEUE";

    private GameAssets assets;
    private TaskQueue internalQueue;
    private GameScreen currentScreen;
    private GameScreen loadingScreen;
    private boolean clearColorBuffer = true;
    private BlockingChannel gameChannel; //External channel
    private boolean showLoading = false;

    public void setClearColorBuffer(boolean clearColorBuffer) {
        this.clearColorBuffer = clearColorBuffer;
    }

    public void setScreen(GameScreen screen, boolean free) {
        setScreen(screen, free, true, null);
    }

    public void setScreen(GameScreen screen, boolean free, boolean instantly) {
        setScreen(screen, free, instantly, null);
    }

    /**
     * Sets the current GameScreen, the previous screen is freed in case the parameter is set to "true".
     *
     * @param screen         The GameScreen to be set.
     * @param disposeCurrent True to dispose the current screen just before setting a new one. This is
     *                       equivalent to calling currentScreen.free()
     */
    public void setScreen(GameScreen screen, boolean disposeCurrent, boolean instantly, Runnable callback) {
        //TODO When changing screen, "loading mode" should be activated, inputs should not be sent.
        if (currentScreen == screen) return;
        final GameScreen previous = currentScreen;
        if (currentScreen != null) {
            // Pending input is cancelled before the switch so events aimed at the old screen do
            // not reach the new one.
            input().cancel();
        }
        // The screen is stored even when not set instantly; set(...) is then left to the caller,
        // but it already receives steps and input.
        currentScreen = screen;
        // The old screen is freed once the new one is current: a Screen component holding the new
        // one then keeps it.
        if (disposeCurrent && previous != null) previous.free();

        if (currentScreen != null) {
            currentScreen.isOverlay = false;

            if (instantly) {
                // The callback is only passed on when the screen is set instantly; otherwise it is
                // ignored.
                screen.set(this, callback);
            }
        }
    }

    public void setLoadingScreen(GameScreen screen, boolean instantly) {
        if (loadingScreen == screen) return;
        loadingScreen = screen;

        if (screen != null && instantly) screen.set(this, null);
    }

    /**
     * Resets and shows the loading screen, if one has been set. Input is not forwarded while it is shown.
     */
    public void showLoading() {
        if(loadingScreen != null) {
            // Reset before each showing so the loading screen starts from its initial state.
            loadingScreen.reset();
            showLoading = true;
        }
    }

    /**
     * Hides the loading screen.
     */
    public void hideLoading() {
        showLoading = false;
    }

    ////////////////////////////////
    //   GLContext creation
    ////////////////////////////////

    @Override
    public final void init() {
        assets = new GameAssets(this);
        internalQueue = new TaskQueue(8);
        gameChannel = BlockingChannel.open(GAME_CHANNEL);
        BlockingChannel internalChannel = BlockingChannel.open(INTERNAL_CHANNEL);
        // Lets any thread hand a Task to the loop thread by sending it as QUEUE_EVENT data on the
        // internal channel.
        internalChannel.listen(QUEUE_EVENT, event -> {
            internalQueue.add((Task) event.getData());
        });
        // Runs after assets and channels exist so create() can load scenes and use channel();
        // input listeners are added only afterward.
        create();
        input().addPointerListener(this);
        input().addKeyListener(this);
    }

    ////////////////////////////////
    //   Resize
    ////////////////////////////////

    @Override
    public final void resize(int width, int height) {
        empty();
        if (loadingScreen != null) loadingScreen.resize(width, height);
        if (currentScreen == null) return;
        currentScreen.resize(width, height);
        if (currentScreen.overlay() == null) return;
        currentScreen.overlay().resize(width, height);
    }

    ////////////////////////////////
    //   Loop
    ////////////////////////////////

    /**
     * Variable step. Executes assets tasks. Ticks and renders the current GameScreen.
     */
    @Override
    public final void variableStep(float deltaSec, double partialTick) {
        // Internal tasks run before drawing so their effects show in this frame.
        internalQueue.next(); // Runs queued internal tasks on the GL thread.
        if (clearColorBuffer) canvas().clear();

        if (currentScreen != null) {
            currentScreen.variableStep(deltaSec, partialTick);
            if (currentScreen.overlay != null) currentScreen.overlay.variableStep(deltaSec, partialTick);
        }
        // Drawn after the current screen and its overlay so it covers them.
        if (showLoading) loadingScreen.variableStep(deltaSec, partialTick);

        // Asset tasks, including GPU uploads and scene callbacks, run at the end of the frame on
        // the GL thread.
        assets.next(); //Load assets if necessary
    }

    @Override
    public void onBackPressed() {
        boolean consumed = false;
        if (currentScreen != null) {
            consumed = currentScreen.onBackPressed();
            if (!consumed && currentScreen.overlay != null) {
                consumed = currentScreen.overlay.onBackPressed();
            }
        }
        // The back press reaches the base game only if neither the screen nor its overlay consumes
        // it.
        if (!consumed) super.onBackPressed();
    }

    /**
     * Fixed step. Ticks the current GameScreen.
     */
    @Override
    public final void fixedStep() {
        if (currentScreen == null) return;
        currentScreen.fixedStep();
    }

    @Override
    public void setGLContext() {
    }

    /**
     * Frees GameScreens and GameAssets objects.
     */
    @Override
    public final void free() {
        super.free();
        destroy();
        input().removePointerListener(this);
        input().removeKeyListener(this);
        gameChannel.close();
        if (loadingScreen != null) loadingScreen.free();
        if (currentScreen != null) currentScreen.free();
        // Assets are freed last, after the screens that may still reference their textures.
        assets.free();
    }

    @Override
    public void pause() {
        if (currentScreen == null) return;
        currentScreen.paused();
    }

    @Override
    public void resume() {
        if (currentScreen == null) return;
        currentScreen.resumed();
    }

    ////////////////////////////////
    //   Events forwarding
    ////////////////////////////////

    /**
     * The returned {@link BlockingChannel} instance is always the same and can be used from
     * any {@link Thread} to send and receive {@link Event}s at any time.
     *
     * @return An {@link BlockingChannel} instance.
     */
    public final BlockingChannel channel() {
        return gameChannel;
    }

    public final GameAssets assets() {
        return assets;
    }

    @Override
    public final void onPointerEvent(PointerEvent pointerEvent) {
        // Input is dropped while the loading screen is shown.
        if (showLoading) return;
        if (currentScreen != null) currentScreen.onPointerEvent(pointerEvent);
    }

    @Override
    public final void onKeyEvent(KeyEvent key) {
        if (showLoading) return;
        if (currentScreen != null) currentScreen.onKeyEvent(key);
    }

    /////////////////////////////////
    //   Lifecycle Methods
    ////////////////////////////////

    /**
     * Executed when the game is freed, right after the base game has been freed.
     */
    public abstract void destroy();

    /**
     * Executed during init(), once the assets and channels have been set up.
     */
    public abstract void create();

    @SuppressWarnings("unchecked")
    public final <T extends GameScreen> T currentScreen() {
        // Unchecked cast; asking for the wrong screen type fails with ClassCastException at the
        // caller.
        return (T) currentScreen;
    }
}

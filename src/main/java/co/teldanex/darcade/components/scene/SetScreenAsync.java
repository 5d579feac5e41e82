/*
 * Loads a scene file by name when performed, makes it the game's screen and then runs an optional
 * follow-up action on it. The loading indicator is shown first and hidden only after the new
 * screen is set. With a positive timeToDeleteCurrent, loading waits on a Timer advanced in step.
 * screenAction is parsed at scene ready into a small action tree: a numeric id, then
 * comma-separated arguments. Id 0 is a sequence whose steps use colons, 1 shows an overlay and 2
 * emits an event.
 */
package co.teldanex.darcade.components.scene;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.collections.Array;
import io.syremex.game.util.Timer;
import io.syremex.log.Logger;
import io.syremex.util.Strings;
import io.syremex.xy.GameInstance;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class SetScreenAsync
        extends ComponentAdapterExtended
        implements ActionableComponent, OnSceneReadyListener {

    private Timer timer;
    private ScreenAction onScreenReadyAction;
    /**
     * Set when no scene name is configured, which makes every later action do nothing.
     */
    private boolean invalid = false;

    public String screenSceneName;
    /**
     * Delay passed to Timer together with the loop's fps; zero or less loads at once.
     */
    public float timeToDeleteCurrent = 0;
    /**
     * Example: "0,1:menu,2:ping:hello" first shows overlay "menu" and then emits "ping" with
     * argument "hello".
     */
    public String screenAction;

    @Override
    public void onSceneReady() {
        if (Strings.isEmpty(screenSceneName)) {
            node().removeFromScene();
            invalid = true;
        }

        // A parse failure is logged and leaves the action null, so the screen still loads without
        // it.
        if (!invalid && !Strings.isEmpty(screenAction)) {
            try {
                onScreenReadyAction = ScreenAction.parse(screenAction);
            } catch (Exception e) {
                Logger.trace("Error parsing action: " + screenAction, e);
            }
        }
    }

    @Override
    public void step(float dt) {
        // The delayed load only progresses while this component keeps receiving step calls.
        if (timer != null) {
            timer.next(dt);
        }
    }

    public void set(GameInstance game) {
        game.showLoading();

        if (timeToDeleteCurrent > 0) {
            timer = new Timer(() -> {
                deletePreviousSceneAndLoadNext(game);
            }, timeToDeleteCurrent, game.loop().fps());
        } else {
            deletePreviousSceneAndLoadNext(game);
        }
    }

    private void deletePreviousSceneAndLoadNext(GameInstance game) {
        game.assets().sceneFile(screenSceneName, file -> {
            final SceneScreen newScreen = new SceneScreen(file);
            // Arguments follow SetScreen's order, freeing the current screen and initialising the
            // new one; the callback runs once the screen is set.
            game.setScreen(newScreen, true, true, () -> {
                if (onScreenReadyAction != null) {
                    // Exceptions from the follow-up are dropped so that hideLoading is still
                    // reached.
                    try {
                        onScreenReadyAction.performAction(newScreen);
                    } catch (Exception e) {
                    }
                }

                game.hideLoading();
            });
        });
    }

    @Override
    public boolean performAction(Object data) {
        if (!invalid && hasNode()) {
            set(game());
        }
        return true;
    }

    @Override
    public void stopAction() {

    }

    private interface ScreenAction {
        /**
         * Top-level actions separate their fields with commas.
         */
        static ScreenAction parse(String data) {
            return parse(data, false);
        }

        static ScreenAction parse(String data, boolean parseStep) {
            if (data == null) return null;

            // Nested steps use colons, because commas already split the sequence into steps.
            final String[] parts = data.split(!parseStep ? "," : ":");
            final int length = parts.length;
            // Zero parts occur only for input made of separators alone, e.g. ",".
            if (length == 0) return null;

            // A non-numeric id throws NumberFormatException, which is caught in onSceneReady.
            final int actionId = Integer.parseInt(parts[0].trim());

            String[] args = null;
            if (length > 1) {
                args = new String[parts.length - 1];
                System.arraycopy(parts, 1, args, 0, args.length);
            }

            ScreenAction action;

            switch (actionId) {
                case 0:
                    action = new RunSequence();
                    break;
                case 1:
                    action = new ShowOverlay();
                    break;
                case 2:
                    action = new EmitEvent();
                    break;
                default:
                    action = null;
                    break;
            }

            // Unknown ids, and arguments rejected by set, both yield null.
            if (action == null || !action.set(args)) return null;

            return action;
        }

        boolean set(String[] args);
        SceneScreen performAction(SceneScreen screen);
    }

    private static class RunSequence implements ScreenAction {

        private Array<ScreenAction> sequence;

        @Override
        public boolean set(String[] args) {
            if (args == null || args.length == 0) return false;

            for (String arg : args) {
                final ScreenAction action = ScreenAction.parse(arg, true);
                // Steps that fail to parse are skipped rather than failing the whole sequence.
                if (action != null) {
                    if (sequence == null) {
                        sequence = new Array<>(1);
                    }
                    sequence.add(action);
                }
            }

            // Valid only if at least one step parsed.
            return sequence != null;
        }

        @Override
        public SceneScreen performAction(SceneScreen screen) {
            SceneScreen result = screen;
            // Each step receives the previous step's result, so an event after ShowOverlay is
            // emitted on the overlay.
            for (ScreenAction action : sequence) {
                result = action.performAction(result);
            }
            return screen;
        }
    }

    private static class ShowOverlay implements ScreenAction {

        public String name;
        public boolean free;
        public boolean init;
        public boolean changeTextures;

        @Override
        public boolean set(String[] args) {
            // The name is required; the three flags are read only when exactly four arguments are
            // given and otherwise stay false.
            if (args == null || args[0] == null || args[0].isEmpty()) return false;

            // Lowercased so that it compares with the lowercased scene names below.
            name = args[0].trim().toLowerCase();
            if (args.length == 4) {
                this.free = Boolean.parseBoolean(args[1]);
                this.init = Boolean.parseBoolean(args[2]);
                this.changeTextures = Boolean.parseBoolean(args[3]);
            }

            return true;
        }

        @Override
        public SceneScreen performAction(SceneScreen screen) {
            SceneScreen overlay = screen.findOverlayByName(name);

            // try to see if this scene manually sets the overlay with arguments
            if (overlay == null) {
                // The fallback searches the new scene for SetOverlay components whose Screen has a
                // matching scene name, and the first match shows it.
                final Array<SetOverlay> overlays = screen.scene().root().findComponentsByClass(SetOverlay.class);
                for (SetOverlay setOverlay : overlays) {
                    if (name.equals(setOverlay.overlay().sceneName.toLowerCase())) {
                        setOverlay.performAction(null);
                        return setOverlay.overlay().get();
                    }
                }
            }

            screen.setOverlay(overlay, free, init, changeTextures);

            return overlay;
        }
    }

    private static class EmitEvent implements ScreenAction {

        private String name;
        private String args;

        @Override
        public boolean set(String[] args) {
            if (args == null || args.length == 0) return false;
            // The name is taken as given, without trimming.
            this.name = args[0];
            if (args.length > 1) {
                this.args = args[1];
            }
            return name != null;
        }

        @Override
        public SceneScreen performAction(SceneScreen screen) {
            if (screen == null) return null;
            // The event goes out on the screen's channel with the optional argument string and the
            // value 2000.
            screen.channel().emit(name, args, 2000);
            return screen;
        }
    }
}

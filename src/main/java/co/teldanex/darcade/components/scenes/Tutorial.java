/*
 * Overlay setup, character lookup and checkpoint discovery all run from onSceneReady, and set
 * repeats the lookups after a reload. Character events (death, view collected, checkpoint reached)
 * go into the session, and the session's reset and views-changed events come back here. Pausing
 * sets both scene step scales to 0, and resuming sets them back to 1. queuedAction holds a pending
 * delayed reset or restart, and pausing is refused while it is set.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.character.Character;
import co.teldanex.darcade.character.Character.CharacterEventsListener;
import co.teldanex.darcade.components.gameplay.Checkpoint;
import co.teldanex.darcade.data.GameData;
import co.teldanex.darcade.data.GameDataUtils;
import co.teldanex.darcade.framework.Item;
import co.teldanex.darcade.gameplay.TutorialSession;
import co.teldanex.darcade.gameplay.TutorialSession.TutorialSessionEventsListener;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.collections.Array;
import io.syremex.lang.interfaces.Event;
import io.syremex.log.Logger;
import io.syremex.util.Strings;
import io.syremex.xy.GameInstance;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;
import io.syremex.xy.scene.component.SceneMainClass;
import io.syremex.xy.scene.file.SceneFile;

/**
 * Drives the tutorial: it loads the HUD and pause overlays, tracks checkpoints through a
 * TutorialSession and respawns the character at the current checkpoint.
 */
public class Tutorial extends ComponentAdapterExtended
        implements SceneMainClass, OnSceneReadyListener, OnSceneResetListener,
        OnScreenSizeChangeListener, CharacterEventsListener, TutorialSessionEventsListener
{

    public String player;

    public String hudScene = "hud";
    public String pauseScene = "pause";
    /**
     * Passed to the HUD as the total view count once the HUD overlay finishes loading.
     */
    public int views = 0;

    /**
     * Non-null while a delayed reset or restart is waiting on the screen queue; onPausePressed and
     * showPause return early during that time.
     */
    private Runnable queuedAction;

    /**
     * Index 0 is always this component's own node, followed by the Checkpoint nodes in scene
     * order; the session's checkpoint indices index into this array.
     */
    private Array<SceneNode> checkpoints;

    private TutorialSession session;

    private GameData gameData;

    private Character character;

    private TutorialHUD hud;
    private SceneScreen hudScreen;
    private SceneScreen pauseScreen;

    @Override
    public void onSceneReady() {
        // An empty hudScene or pauseScene makes the whole setup a no-op, so later calls would find
        // session and character null.
        if (Strings.isEmpty(hudScene) || Strings.isEmpty(pauseScene)) return;

        gameData = GameDataUtils.get(game().files());

        loadScenes();
        // If no character exists, set has already removed this node from the scene, so the HUD is
        // not shown.
        if (!set()) return;
        showHUD();
        movePlayerToCheckPoint();
    }

    @Override
    public void onSceneReloadInit() {
        // Clearing character forces findCharacter to look up the reloaded scene's character when
        // set runs again.
        queuedAction = null;
        character = null;
    }

    @Override
    public void onSceneReloadReady() {
        if (hud != null) hud.onSceneReloaded();

        if (!set()) return;
        // set has just created a fresh session, so its view count is pushed to the HUD.
        onViewsChange(session.getViewsCollected());
        movePlayerToCheckPoint();
    }

    @Override
    public void onSceneReset() {
        movePlayerToCheckPoint();
    }

    @Override
    public void onScreenSizeChange(int width, int height) {
        if (hudScreen != null)
            hudScreen.resize(width, height);
        if (pauseScreen != null)
            pauseScreen.resize(width, height);
    }

    private void loadScenes() {
        // The completion callback checks hud because setHUD only runs after loadScene returns.
        hudScreen = loadScene(hudScene, () -> {
            if (hud != null) hud.set(views);
        });
        pauseScreen = loadScene(pauseScene, null);
        setHUD((TutorialHUD)hudScreen.scene().getMainClass());
        setPause((GamePause)pauseScreen.scene().getMainClass());
    }

    private SceneScreen loadScene(String scene, Runnable onComplete) {
        final SceneFile sceneFile = files().sceneFile(scene, false, false);
        final SceneScreen sceneScreen = new SceneScreen(sceneFile);
        screen().setOverlay(sceneScreen, false, false, true, true, onComplete);
        // The overlay is attached but its root is disabled, so it stays hidden until showHUD or
        // showPause enables it.
        sceneFile.scene().root().disable();

        return sceneScreen;
    }

    private boolean set() {
        if (!findCharacter()) {
            node().removeFromScene();
            return false;
        }

        findCheckPoints();
        startNewSession();
        return true;
    }

    private boolean findCharacter() {
        // The node whose hash string matches player is tried first; if it yields no Character, any
        // Character found by a recursive search from the root is used instead.
        findByHashString(scene().root(), player, node -> getComponent(node, Character.class, character1 -> setCharacter(character1)));

        if (character == null) {
            final Character character = scene().root().findComponentByClass(Character.class, true);

            if (character == null) {
                Logger.log(getClassName() + ": no character on the scene!");
                return false;
            }

            setCharacter(character);
        }

        return true;
    }

    private void findCheckPoints() {
        // Capacity 1 covers the always-present own node. With a "Checkpoints" node of 3 children
        // where 2 hold a Checkpoint, the capacity grows to 4 and the final size is 3.
        checkpoints = new Array<SceneNode>(1);
        checkpoints.add(node());

        findByName(scene().root(), "Checkpoints", checkpointsNode -> {
            if (!checkpointsNode.hasChildren()) return;

            checkpoints.resize(checkpointsNode.children().size() + 1);

            for (SceneNode node : checkpointsNode.children()) {
                if (!(node.component() instanceof Checkpoint)) continue;
                checkpoints.add(node);
            }
        });
    }

    private void startNewSession() {
        // The session is sized by the checkpoint count, including index 0 for the tutorial node.
        session = new TutorialSession(this, checkpoints.size);
    }

    private void pauseMusic() {
        if (game().audio().isAvailable())
            game().audio().pause();
    }

    private void resumeMusic() {
        if (game().audio().isAvailable())
            game().audio().resume();
    }

    private void resetScene() {
        scene().reset();

        queuedAction = null;

        if (hud != null)
            hud.reset();
    }

    private void movePlayerToCheckPoint() {
        // At index 0 the character respawns at this component's own node position.
        final SceneNode checkPoint = checkpoints.get(session.getCurrentCheckpoint());
        character.reset(checkPoint.globalTransform().p);
    }

    private void setCharacter(Character character) {
        this.character = character;
        this.character.setListener(this);
    }

    private void setHUD(TutorialHUD hud) {
        this.hud = hud;

        if (this.hud != null)
            this.hud.onPausePressed(this::onPausePressed);
    }

    private void setPause(GamePause pause) {
        if (pause == null) return;
        pause.onResumePressed(this::onResumePressed);
    }

    private void showHUD() {
        hudScreen.scene().root().enable();
        screen().setOverlay(hudScreen, false, false, false);
    }

    private void showPause() {
        if (queuedAction != null) return;

        if (pauseScreen != null && pauseScreen.scene() != null) {
            pauseMusic();
            pauseScreen.scene().root().enable();
            screen().setOverlay(pauseScreen, false, false, false, false);
        }
    }

    @Override
    public void onViewsChange(int views) {
        if (hud != null)
            hud.onViewsChange(views);
    }

    @Override
    public void onReset() {
        // The reset runs after an 800 delay on the screen queue; resetScene clears queuedAction
        // again.
        delayedAction(this::resetScene);
    }

    private void delayedAction(Runnable action) {
        queuedAction = action;
        screen().queue(queuedAction, 800);
    }

    @Override
    public void onItemCollected(Item item) {
        // Not used
    }

    @Override
    public void onCheckPointReached(SceneNode checkPointNode) {
        // The array is searched for the parent of the reported node. An unknown parent, or the
        // checkpoint that is already current, is ignored.
        final int index = checkpoints.indexOf(checkPointNode.parent());

        if (index < 0)
            return;

        if (index == session.getCurrentCheckpoint())
            return;

        session.fireCheckPointReached(index);

        // With 3 entries (own node plus 2 checkpoints), a current index of 2 gives 2 + 1 >= 3, so
        // completion is saved. Index 1 gives 2 < 3, so the checkpoint node is removed and the
        // character commits.
        if (wasLastCheckPointReached())
            fireLastCheckPointReached();
        else {
            checkPointNode.removeFromScene();
            if (character != null) character.commit();
        }
    }

    boolean wasLastCheckPointReached() {
        return session.getCurrentCheckpoint() + 1 >= checkpoints.size;
    }

    void fireLastCheckPointReached() {
        gameData.setTutorialCompleted();
        gameData.save();
    }

    @Override
    public void onViewCollected() {
        session.fireViewCollected();
    }

    @Override
    public void onDie() {
        session.firePlayerDead();
    }

    public void onPausePressed(Event event) {
        if (queuedAction != null) return;

        showPause();
        // Zeroing both step scales halts variable and fixed updates; onResumePressed restores both
        // to 1.
        scene().setVariableStepScale(0F);
        scene().setFixedStepScale(0F);
    }

    public void onResumePressed(Event event) {
        // Any exception while hiding the pause root is swallowed, so the step scales, music and
        // HUD are still restored.
        try {
            if (pauseScreen != null)
                pauseScreen.scene().root().disable();
        } catch (Exception e) {
        }

        scene().setVariableStepScale(1F);
        scene().setFixedStepScale(1F);
        resumeMusic();

        game().loop().now();

        showHUD();
    }

    public void onRestartPressed(Event event) {
        final GameInstance game = game();

        // After a 2500 delay, a soft reload is queued on the game. Its completion clears
        // queuedAction and hides the loading screen, which is shown right away.
        queuedAction = () -> game.queue(screen().softReload(() -> {
            queuedAction = null;
            game.hideLoading();
        }));

        screen().queue(queuedAction, 2500);
        game.showLoading();
    }

}

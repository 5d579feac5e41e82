/*
 * Drives one chapter or challenge. When the scene is ready it loads game data and picks the
 * chapter or challenge. It opens the HUD, game-over, pause and, for chapters only, skip-area
 * scenes as hidden overlays and wires their buttons back here. It then finds the character and
 * checkpoints, starts a GamePlaySession and places the character at the current checkpoint.
 * Character events go to the session, which calls back with lives, views, game over, skip and
 * continue results. queuedAction marks a pending delayed UI step: pausing is refused while it is
 * set, and reset, reload and restart clear or replace it.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.character.Character;
import co.teldanex.darcade.components.gameplay.Checkpoint;
import co.teldanex.darcade.data.GameData;
import co.teldanex.darcade.data.GameDataUtils;
import co.teldanex.darcade.framework.Item;
import co.teldanex.darcade.gameplay.GamePlaySession;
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

public class GamePlay extends ComponentAdapterExtended implements SceneMainClass, OnSceneReadyListener, OnSceneResetListener, OnScreenSizeChangeListener, Character.CharacterEventsListener, GamePlaySession.GamePlaySessionEventsListener
{
    /**
     * Hash string of the node holding the Character; if that lookup finds none, the first
     * Character component in the scene is used.
     */
    public String player;
    public int lives = 10;
    public int reqAds = 2;
    public int continues = 50_000;
    public int views = 0;
    public int consumedLives = 17;
    public int startingCheckpoint = 0;
    public int chapterIndex = 0;
    public boolean devMode = false;
    public boolean isChallenge = false;
    public String hudScene = "hud";
    public String skipScene = "skip";
    public String pauseScene = "pause";
    public String gameOverScene = "gameover";
    public String noConnectionScene = "nic";
    public String sceneFileName = "chapter_1";

    private GameData gameData;
    private Character character;
    private HUD hud;
    private GameOver gameOver;
    private SkipArea skipArea;
    private GamePlaySession session;
    private GameData.Chapter chapter;
    private GameData.Challenge challenge;
    private Array<SceneNode> checkpoints;
    private SceneScreen hudScreen;
    private SceneScreen pauseScreen;
    private SceneScreen gameOverScreen;
    private SceneScreen skipAreaScreen;
    private Runnable queuedAction;
    private int numSkipped;
    private long elapsedTime;

    @Override
    public void onSceneReady()
    {
        // An empty name for any overlay scene aborts setup, leaving session, character and
        // checkpoints null.
        if (Strings.isEmpty(hudScene) || Strings.isEmpty(gameOverScene) || Strings.isEmpty(pauseScene) || Strings.isEmpty(skipScene))
            return;

        gameData = GameDataUtils.get(game().files());
        // chapterIndex selects a chapter or a challenge depending on isChallenge, so only one of
        // chapter and challenge is set.
        if (!isChallenge)
            chapter = gameData.chapter(chapterIndex);
        else
            challenge = gameData.challenge(chapterIndex);

        loadScenes();
        // When set() finds no character it removes this node and returns false, so the HUD and
        // positioning are skipped.
        if (!set()) return;
        showHUD();
        movePlayerToCheckPoint();

        // Start time used by fireLastCheckPointReached to measure a challenge's duration.
        elapsedTime = System.currentTimeMillis();
    }

    @Override
    public void onSceneReloadInit()
    {
        // Clearing the character makes set() pick up the reloaded scene's character rather than
        // the old one.
        queuedAction = null;
        character = null;
    }

    @Override
    public void onSceneReloadReady()
    {
        if (hud != null)
            hud.onSceneReloaded();
        if (skipArea != null)
            skipArea.onSceneReloaded();
        // set() starts a fresh session; its views, lives and rose charge are then pushed to the
        // HUD before it is shown.
        if (!set()) return;
        onViewsChange(session.getViewsCollected());
        onLivesChange(session.getCurrentLives());
        onRoseChange(session.getRoseLoading());
        showHUD();
        movePlayerToCheckPoint();
    }

    @Override
    public void onSceneReset()
    {
        movePlayerToCheckPoint();

        // After a reset the HUD is shown again unless the skip-area overlay is currently enabled.
        if (skipAreaScreen == null || skipAreaScreen.scene().root().isDisabled())
            showHUD();
    }

    @Override
    public void onScreenSizeChange(int w, int h)
    {
        if (hudScreen != null)
            hudScreen.resize(w, h);
        if (pauseScreen != null)
            pauseScreen.resize(w, h);
        if (gameOverScreen != null)
            gameOverScreen.resize(w, h);
        if (skipAreaScreen != null)
            skipAreaScreen.resize(w, h);
    }

    private void loadScenes()
    {
        // The HUD's completion callback fills it with lives, views and rose charge only if both
        // session and hud exist by then.
        hudScreen = loadScene(hudScene, () -> {
            if (session != null && hud != null)
                hud.set(lives, views, session.getRoseLoading(), isChallenge, chapterIndex);
        });

        gameOverScreen = loadScene(gameOverScene, null);
        pauseScreen = loadScene(pauseScene, null);
        if (!isChallenge)
            skipAreaScreen = loadScene(skipScene, null);

        // Each overlay's main class is cast to the expected type; a scene whose main class has
        // another type throws ClassCastException here.
        setHUD((HUD) hudScreen.scene().getMainClass());
        setGameOver((GameOver) gameOverScreen.scene().getMainClass());
        setPause((GamePause) pauseScreen.scene().getMainClass());
        if (!isChallenge)
            setSkipArea((SkipArea) skipAreaScreen.scene().getMainClass());
    }

    /**
     * Builds a screen from the named scene file, adds it as an overlay, then disables its root so
     * it stays hidden until one of the show methods enables it.
     */
    private SceneScreen loadScene(String name, Runnable onComplete)
    {
        SceneFile sceneFile = files().sceneFile(name, false, false);
        SceneScreen scene = new SceneScreen(sceneFile);

        screen().setOverlay(scene, false, false, true, true, onComplete);
        sceneFile.scene().root().disable();

        return scene;
    }

    private boolean set()
    {
        boolean hasCharacter = findCharacter();

        if (!hasCharacter)
        {
            node().removeFromScene();
            return false;
        }

        findCheckPoints();
        startNewSession();
        return true;
    }

    private boolean findCharacter()
    {
        // Tries the node named by player first. The fallback search runs only when no character
        // was set, for example after onSceneReloadInit cleared it.
        findByHashString(scene().root(), player, node -> getComponent(node, Character.class, this::setCharacter));

        if (character == null)
        {
            Character character = scene().root().findComponentByClass(Character.class, true);
            this.character = character;

            if (character != null)
            {
                setCharacter(character);
            }
            else
            {
                Logger.log(getClassName() + ": no character on the scene!");
                return false;
            }
        }

        return true;
    }

    private void findCheckPoints()
    {
        // Index 0 is this component's own node, so checkpoint 0 is where GamePlay sits. Checkpoint
        // children of "Checkpoints" follow in child order, and other children are skipped.
        checkpoints = new Array<>(1);
        checkpoints.add(node());

        findByName(scene().root(), "Checkpoints", container ->
        {
            if (!container.hasChildren()) return;

            checkpoints.resize(container.children().size() + 1);

            for (SceneNode node : container.children())
            {
                if (node.component() instanceof Checkpoint)
                {
                    checkpoints.add(node);
                }
            }
        });
    }

    private void startNewSession()
    {
        // The session gets the checkpoint count: 3 Checkpoint children give 4, counting this node.
        session = new GamePlaySession(this, this, checkpoints.size, sceneFileName);
    }

    private void pauseMusic()
    {
        if (game().audio().isAvailable())
            game().audio().pause();
    }

    private void resumeMusic()
    {
        if (game().audio().isAvailable())
            game().audio().resume();
    }

    private void resetScene()
    {
        scene().reset();
        queuedAction = null;

        if (hud != null)
            hud.reset();
    }

    private void movePlayerToCheckPoint()
    {
        // The session's current checkpoint index selects the node, and the character is reset to
        // that node's global position.
        SceneNode checkpoint = checkpoints.get(session.getCurrentCheckpoint());
        character.reset(checkpoint.globalTransform().p);
    }

    private void setCharacter(Character character)
    {
        this.character = character;
        this.character.setDevMode(devMode);
        this.character.setListener(this);
    }

    private void setHUD(HUD hud)
    {
        this.hud = hud;
        if (this.hud != null)
            this.hud.onPausePressed(this::onPausePressed);
    }

    private void setPause(GamePause component)
    {
        if (component == null) return;
        component.onResumePressed(this::onResumePressed);
    }

    private void setGameOver(GameOver gameOver)
    {
        this.gameOver = gameOver;

        if (this.gameOver == null) return;

        this.gameOver.onRestartPressed(this::onRestartPressed);
        this.gameOver.onContinuePressed(this::onContinuePressed);
    }

    private void setSkipArea(SkipArea skipArea)
    {
        this.skipArea = skipArea;

        if (this.skipArea == null) return;

        this.skipArea.onRetryPressed(this::onDoNotSkipAreaPressed);
        this.skipArea.onSkipPressed(this::onSkipAreaPressed);
    }

    private void showHUD()
    {
        // Enables the HUD, hides every other overlay, resumes music, makes the HUD the overlay and
        // cancels current input. An exception stops partway through and is swallowed.
        if (hudScreen == null) return;

        try
        {
            hudScreen.scene().root().enable();
            if (gameOverScreen != null)
                gameOverScreen.scene().root().disable();
            if (skipAreaScreen != null)
                skipAreaScreen.scene().root().disable();
            if (pauseScreen != null)
                pauseScreen.scene().root().disable();
            resumeMusic();
            screen().setOverlay(hudScreen,false, false, false);
            game().input().cancel();
        }
        catch (Exception e)
        {
            // The scene is not initialized, not ready etc.
        }
    }

    private void showPause()
    {
        // Pause is refused while a delayed action is pending, for example in the 800 ms between a
        // game over and its screen.
        if (queuedAction != null) return;

        if (pauseScreen != null && pauseScreen.scene() != null)
        {
            pauseMusic();

            pauseScreen.scene().root().enable();

            if (hudScreen != null && hudScreen.scene() != null)
                hudScreen.scene().root().disable();

            screen().setOverlay(pauseScreen, false, false, false, false);
        }
    }

    private void showGameOver()
    {
        if (gameOverScreen == null) return;

        try
        {
            gameOverScreen.scene().root().enable();
            pauseMusic();

            if (hudScreen != null)
                hudScreen.scene().root().disable();

            screen().setOverlay(gameOverScreen, false, true, false, false);
        }
        catch (Exception e)
        {
            // The scene is not initialized, not ready etc.
        }

        // Cleared even when showing failed, so pausing becomes possible again.
        queuedAction = null;
    }

    private void showSkipArea()
    {
        if (skipAreaScreen == null) return;

        try
        {
            skipAreaScreen.scene().root().enable();
            pauseMusic();

            if (hudScreen != null)
                hudScreen.scene().root().disable();

            screen().setOverlay(skipAreaScreen, false, true, false, false);

            skipArea.show();
        }
        catch (Exception e)
        {
            // The scene is not initialized, not ready etc.
        }

        queuedAction = null;
    }

    @Override
    public void onLivesChange(int extraLives)
    {
        if (hud != null)
            hud.onLivesChange(extraLives);
    }

    @Override
    public void onRoseChange(float amount)
    {
        if (hud != null)
            hud.setRoseCharge(amount);
    }

    @Override
    public void onViewsChange(int views)
    {
        if (hud != null)
            hud.onViewsChange(views);
        if (chapter != null)
            chapter.onViewsChange(views);
    }

    @Override
    public void onInternetConnectionError()
    {
        NetworkError.show(game(), noConnectionScene);
    }

    // Start GamePlaySession callbacks

    @Override
    public void onReset()
    {
        // Resets, skip offers and game-over screens all go through delayedAction and run 800 ms
        // later.
        delayedAction(this::resetScene);
    }

    @Override
    public void onSkipAreaAvailable()
    {
        delayedAction(this::showSkipArea);
    }

    @Override
    public void onSkipAreaResult(boolean skipped)
    {
        if (skipped)
        {
            // Skips are counted for chapter completion. A skip that reaches the last checkpoint
            // records completion at once.
            numSkipped++;

            if (wasLastCheckPointReached())
            {
                fireLastCheckPointReached();
            }
        }

        // Resets the scene directly rather than through resetScene, so the HUD is not reset; the
        // HUD reappears 2000 ms later.
        scene().reset();
        queuedAction = null;

        screen().queue(this::showHUD, 2000);
    }

    @Override
    public void onGameOver(int extraLives)
    {
        // The game-over screen learns the remaining continues immediately but is shown only after
        // 800 ms.
        if (gameOver != null)
            gameOver.onGameOver(extraLives);
        delayedAction(this::showGameOver);
    }

    @Override
    public void onContinueGranted()
    {
        // resetScene is queued with no delay and the HUD follows after 100 ms; pause stays blocked
        // until resetScene clears queuedAction.
        queuedAction = this::resetScene;

        screen().queue(queuedAction);
        screen().queue(this::showHUD, 100);
    }

    @Override
    public void onContinueDenied()
    {
        // Hides the ad-continue button, so the player can only restart.
        gameOver.hideContinue();
    }

    // End GamePlaySession callbacks

    private void delayedAction(Runnable queuedAction)
    {
        // Stores the action so pause sees it pending, then queues it for 800 ms later. resetScene,
        // showGameOver and showSkipArea each clear queuedAction when they run.
        this.queuedAction = queuedAction;
        screen().queue(this.queuedAction, 800);
    }

    // Start Character callbacks

    @Override
    public void onCheckPointReached(SceneNode node)
    {
        // The touched node's parent must be one of the checkpoints, so a trigger child of
        // checkpoint 2 yields index 2. A parent that is not a checkpoint, or repeat touches of the
        // current checkpoint, are ignored.
        int index = checkpoints.indexOf(node.parent());

        // Prevent flooding with continuous fires
        if (index < 0 || index == session.getCurrentCheckpoint()) return;

        session.fireCheckPointReached(index);

        // At the last checkpoint only completion is saved. Otherwise chapter changes are committed
        // and saved, the trigger node is removed so it cannot fire again, and the character
        // commits.
        if (wasLastCheckPointReached())
        {
            fireLastCheckPointReached();
        }
        else
        {
            if (chapter != null && chapter.hasChanges())
            {
                chapter.commit();
                gameData.save();
            }

            node.removeFromScene();

            if (character != null)
                character.commit();
        }
    }

    boolean wasLastCheckPointReached()
    {
        // With 4 checkpoints, reaching index 3 gives 3 + 1 >= 4, which counts as the last one.
        return session.getCurrentCheckpoint() + 1 >= checkpoints.size;
    }

    void fireLastCheckPointReached()
    {
        // A chapter records views, skip count and 0L; a challenge records the milliseconds since
        // onSceneReady.
        if (!isChallenge)
            chapter.setCompleted(session.getViewsCollected(), numSkipped, 0L);
        else
            challenge.setCompleted(System.currentTimeMillis() - elapsedTime);

        gameData.save();
    }

    @Override
    public void onViewCollected()
    {
        session.fireViewCollected();
    }

    @Override
    public void onDie()
    {
        session.firePlayerDead();
    }

    @Override
    public void onItemCollected(Item item)
    {

    }

    // End Character callbacks.


    // Start Listen for events

    public void onPausePressed(Event event)
    {
        // Ignored while a delayed action is pending. Otherwise both step scales are set to 0,
        // which freezes the scene's simulation under the pause overlay.
        if (queuedAction != null) return;

        showPause();

        if (hudScreen != null && hudScreen.scene() != null)
            hudScreen.scene().root().disable();

        scene().setVariableStepScale(0);
        scene().setFixedStepScale(0);
    }

    public void onResumePressed(Event event)
    {
        try
        {
            if (pauseScreen != null)
                pauseScreen.scene().root().disable();
        }
        catch (Exception e)
        {
            // The scene is not initialized, not ready etc.
        }

        // Step scales return to 1, undoing the freeze from onPausePressed, before the HUD is shown
        // again.
        scene().setVariableStepScale(1);
        scene().setFixedStepScale(1);

        game().loop().now();

        showHUD();
    }

    public void onRestartPressed(Event event)
    {
        GameInstance game = game();

        // After 2500 ms a soft reload is queued on the game. Its completion shows the HUD, clears
        // queuedAction and hides the loading indicator shown below. Pausing stays blocked for that
        // whole time.
        queuedAction = () -> game.queue(screen().softReload(() -> {
            showHUD();
            queuedAction = null;
            game.hideLoading();
        }));

        screen().queue(queuedAction, 2500);

        game.showLoading();
    }

    public void onContinuePressed(Event event)
    {
        session.fireContinue();
    }

    public void onSkipAreaPressed(Event event)
    {
        // A skip is refused when the current checkpoint is already the last one.
        if (session.getCurrentCheckpoint() + 1 >= checkpoints.size()) return;

        session.fireSkipArea();
    }

    public void onDoNotSkipAreaPressed(Event event)
    {
        session.fireDoNotSkipArea();
    }
}

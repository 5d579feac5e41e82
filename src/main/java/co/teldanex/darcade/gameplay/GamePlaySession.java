/*
 * Runs the rules of one play session: it holds lives, continues, collected views and the current
 * checkpoint, turns game events into listener callbacks, and records per-area analytics through an
 * AreaStats. Each death fills a skip meter (roseLoading) from consumed lives; once it reaches 1
 * outside challenge mode, the listener is offered a skip and must answer with fireSkipArea or
 * fireDoNotSkipArea. When lives run out the listener gets game over or a connection error, and
 * fireContinue can refill lives after an AdMob ad while continues remain.
 */
package co.teldanex.darcade.gameplay;

import co.teldanex.darcade.components.scenes.GamePlay;
import co.teldanex.darcade.firebase.AdMob;
import co.teldanex.darcade.firebase.RemoteConfig;

import io.syremex.math.MathUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class GamePlaySession {

    private final GamePlay settings;
    private final GamePlaySessionEventsListener listener;

    private AreaStats stats;

    private int viewsCollected;
    private int currentCheckpoint;

    private int attemptsLeft;

    private int currentLives;
    private int consumedLives;

    /**
     * Ads needed to fill the skip meter: 0 in challenge mode, otherwise read from remote config.
     */
    private int reqAds;

    private float roseLoading = 0;

    public GamePlaySession(GamePlay settings, GamePlaySessionEventsListener listener, int checkpointsCount, String zone) {
        this.settings = settings;
        this.listener = listener;

        currentLives = settings.lives;
        attemptsLeft = settings.continues;

        viewsCollected = 0;
        stats = new AreaStats(zone);

        if (!settings.isChallenge) {
            reqAds = RemoteConfig.getRequiredAds();
        } else {
            reqAds = 0;
        }

        currentCheckpoint = 0;
        currentCheckpoint = MathUtils.clamp(0, 0, checkpointsCount - 1);
        stats.set(currentCheckpoint);

        // Lives consumed before this session carry over from settings, so the meter can start
        // partly filled.
        consumedLives = settings.consumedLives;
        setRoseLoading();
    }

    private void setRoseLoading() {
        // Example: reqAds 2 and 3 lives give a divisor of 7, so the meter reaches 1 after 7
        // consumed lives; the +1 keeps the divisor positive when reqAds or lives is 0.
        roseLoading = (float) consumedLives / ((reqAds * settings.lives) + 1);
    }

    public int getCurrentCheckpoint() {
        return currentCheckpoint;
    }

    public int getViewsCollected() {
        return viewsCollected;
    }

    public int getCurrentLives() {
        return currentLives;
    }

    public float getRoseLoading() {
        return roseLoading;
    }

    public void fireViewCollected() {
        viewsCollected += 1;
        listener.onViewsChange(viewsCollected);
    }

    public void fireCheckPointReached(int checkPoint) {
        currentCheckpoint = checkPoint;
        // The finished area is logged as not skipped; in challenge mode stats are not restarted,
        // so later logs reuse the same area id, attempts and start time.
        stats.log(false);
        if (!settings.isChallenge) {
            stats.set(currentCheckpoint);
        }
    }

    public void firePlayerDead() {
        currentLives -= 1;
        consumedLives += 1;

        setRoseLoading();

        listener.onRoseChange(roseLoading);
        listener.onLivesChange(currentLives);

        // With lives left, the meter chooses between offering a skip and an immediate reset; on
        // the skip path attempts are counted later, in fireDoNotSkipArea.
        if (currentLives > 0) {
            if (showSkipOption()) {
                listener.onSkipAreaAvailable();
            } else {
                // continue without any skip action enabled
                listener.onReset();
                stats.increaseAttempts();
            }
        } else {
            if (AdMob.isConnected()) {
                // 0 when no continue can be offered (challenge mode or no ad available), 1
                // otherwise.
                int loserType = (settings.isChallenge || !AdMob.isAvailable()) ? 0 : 1;
                listener.onGameOver(loserType);
            } else {
                listener.onInternetConnectionError();
            }
        }
    }

    public void fireContinue() {
        if (attemptsLeft <= 0) {
            listener.onContinueDenied();
            return;
        }
        // The second callback marks the ad as watched and the first grants the continue only if
        // that flag was set by then; the AtomicBoolean is a mutable holder the lambdas can
        // capture.
        AtomicBoolean watched = new AtomicBoolean(false);
        AdMob.show(
                () -> {
                    if (watched.get()) {
                        onContinueGranted();
                    } else {
                        listener.onContinueDenied();
                    }
                },
                () -> {
                    watched.set(true);
                });
    }

    public void fireSkipArea() {
        // Clears the consumed-life count but not roseLoading, which keeps its value until the next
        // death recomputes it; listeners are sent 0 directly.
        consumedLives = 0;
        stats.log(true);
        // Pre-increment moves to the next checkpoint before stats restart for it.
        stats.set(++currentCheckpoint);
        listener.onSkipAreaResult(true);
        listener.onRoseChange(0);
    }

    public void fireDoNotSkipArea() {
        consumedLives = 0;
        stats.increaseAttempts();
        listener.onSkipAreaResult(false);
        listener.onRoseChange(0);
    }

    private boolean showSkipOption() {
        if (settings.isChallenge) {
            return false;
        }

        // The network check runs as a side effect; the answer depends only on the meter.
        AdMob.checkNetworkState();
        return roseLoading >= 1;
    }

    private void onContinueGranted() {
        attemptsLeft -= 1;
        // A continue refills lives to the full setting rather than adding one.
        currentLives = settings.lives;
        listener.onLivesChange(currentLives);
        stats.increaseAttempts();
        listener.onContinueGranted();
    }

    public interface GamePlaySessionEventsListener {
        void onViewsChange(int viewsAmount);

        void onLivesChange(int currentLives);

        void onRoseChange(float load);

        void onSkipAreaAvailable();

        void onSkipAreaResult(boolean skipped);

        void onGameOver(int loserType);

        void onReset();

        void onContinueDenied();

        void onContinueGranted();

        void onInternetConnectionError();
    }

    /**
     * Single-method listeners for callers that need only one of the session events.
     */
    public interface OnViewsChangeListener {
        void onViewsChange(int viewsAmount);
    }

    public interface OnLivesChangeListener {
        void onLivesChange(int currentLives);
    }

    public interface OnGameOverListener {
        void onGameOver(int loserType);
    }

}

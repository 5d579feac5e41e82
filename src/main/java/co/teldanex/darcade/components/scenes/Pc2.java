/*
 * Chapter and challenge selection screen. onReady builds one flat list, sections: the children of
 * "Challenges" first, then those of "Chapters", all disabled at the start along with Play. An
 * index below numChallenges is a challenge whose id counts backwards from the end; any higher
 * index is a chapter numbered from 0. setCurrentSection enables one section and sets Play, the
 * views panel and the lock state from GameData. prev and next move one step at a time and toggle
 * the arrows, and playPressed starts a scene through onPlay, which step advances every frame.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.components.actions.Animate;
import co.teldanex.darcade.components.gui.Number3DController;
import co.teldanex.darcade.components.scene.SetScreenAsync;
import co.teldanex.darcade.data.GameData;
import co.teldanex.darcade.data.GameDataUtils;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.collections.Array;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class Pc2 extends ComponentAdapterExtended implements OnSceneReadyListener {

  private Array<SceneNode> sections;
  private SceneNode playButton;
  private ViewsController views;

  private ActionableComponent completed;

  private SceneNode prevArrow, nextArrow;

  private GameData gameData;

  private int numChallenges, numChapters;
  private int currentIndex, currentChallenge, currentChapter;

  /**
   * playPressed fills in its scene name and calls set. Only step moves it forward after that.
   */
  private final SetScreenAsync onPlay = new SetScreenAsync();

  @Override
  public void onReady() {
    gameData = GameDataUtils.get(game().files());

    // Challenges are added before chapters; the mapping between index and id in setCurrentSection,
    // playPressed and the completion listener depends on this order.
    sections = new Array<>(4);
    findByName(scene().root(), "Challenges", node -> {
      if (!node.hasChildren()) return;

      for (SceneNode child : node.children()) {
        sections.add(child);
        numChallenges++;
        disable(child);
      }
    });

    findByName(scene().root(), "Chapters", node -> {
      if (!node.hasChildren()) return;

      for (SceneNode child : node.children()) {
        sections.add(child);
        numChapters++;
        disable(child);
      }
    });

    findByName(scene().root(), "Play", node -> {
      playButton = node;
      disable(node);
    });

    findByName(scene().root(), "Views", node -> {
      if (!node.hasChildren()) return;

      views = new ViewsController(node);
    });

    findByName(scene().root(), "Arrows", node -> {
      if (!node.hasChildren()) return;

      // Child 0 is the previous arrow and child 1 the next arrow. They are toggled only inside
      // prevChapter and nextChapter.
      prevArrow = node.children().get(0);
      nextArrow = node.children().get(1);
    });

    // if there are not chapters to display
    if (sections.isEmpty()) {
      node().removeFromScene();
      return;
    }

    registerCallable("playPressed", this::playPressed);
    registerCallable("prevChapter", this::prevChapter);
    registerCallable("nextChapter", this::nextChapter);

    // Example: with 2 challenges, 3 chapters and 1 chapter completed, the start index is 3, which
    // is chapter 1. With 5 completed, 7 is capped at 4, the last section.
    currentIndex = Math.min(numChallenges + gameData.getChaptersCompleted(), sections.size() - 1);
    setCurrentSection(currentIndex);
  }

  @Override
  public void onSceneReady() {
    findComponentByName(scene().root(), "Completed", Animate.class, animate ->
      completed = animate);

    screen().channel().listen("challenge_completed", event -> {
      // The event data must be a numeric string, or parseInt throws.
      final int challengeId = Integer.parseInt((String) event.getData());
      // Example with numChallenges=3: completing challenge 0 gives a target index of 2, so from
      // index 4 prevChapter runs twice. If the current index is at or below the target, nothing
      // moves.
      final int nextChallengeId = numChallenges - challengeId - 1;
      for (int i = currentIndex; i > nextChallengeId; i--) {
        prevChapter(null);
      }

      if (completed != null) {
        completed.performAction();
      }
    });
  }

  @Override
  public void step(float delta) {
    onPlay.step(delta);
  }

  private void setCurrentSection(int index) {
    // Example with numChallenges=2: index 0 is challenge 1, index 1 is challenge 0, and index 2 is
    // chapter 0.
    final boolean isChapter = index >= numChallenges;

    final SceneNode section = sections.get(index);
    enable(section);

    if (isChapter) {
      final int chapterId = index - numChallenges;
      // Play is enabled only for chapter 0, which matches playPressed, where only chapter 0 and
      // challenge 0 start a scene.
      if (chapterId == 0) {
        enable(playButton);
      } else {
        disable(playButton);
      }

      final GameData.Chapter chapter = gameData.chapter(chapterId);
      if (chapter != null && chapter.completed()) {
        // Needs views to have been built in onReady, which happens only when a "Views" node with
        // children exists.
        views.show();
        views.set(chapter.viewsCollected(), chapter.totalViews());
      } else {
        views.hide();
      }
    } else {
      final int challengeId = numChallenges - index - 1;
      views.hide();

      final GameData.Challenge challenge = gameData.challenge(challengeId);

      // In a challenge section, children 2 and 3 are the hard lock and the challenge button, so
      // each challenge section needs at least four children.
      final SceneNode hardLock = section.children().get(2);
      final SceneNode challengeButton = section.children().get(3);
      // Locks with more than two children carry challenge data, with the 3D number at index 3
      // when present; the same flag decides whether Play is enabled when unlocked.
      final boolean hasChallengeData = hardLock.hasChildren() && hardLock.children().size() > 2;

      disable(playButton);
      // Whether a challenge is locked is decided by Challenge.isLocked, using the data of the
      // chapter that challenge belongs to.
      if (challenge.isLocked(gameData.chapter(challenge.chapterId()))) {
        enable(hardLock);
        disable(challengeButton);

        if (hasChallengeData && hardLock.children().size() > 3) {
          final SceneNode number3D = hardLock.children().get(3);
          final Number3DController controller = new Number3DController(number3D);
          // The lock's 3D number shows how many views are needed to unlock the challenge.
          controller.set(challenge.requiredViews());
        }
      } else {
        disable(hardLock);
        enable(challengeButton);

        if (hasChallengeData) {
          enable(playButton);
          if (challenge.completed()) {
            // The challenge button's first child is shown only for completed challenges.
            enable(challengeButton.children().get(0));
          } else {
            disable(challengeButton.children().get(0));
          }
        }
      }
    }
  }

  private void playPressed(String args) {
    // Set on every press. A scene is started only for chapter 0 or challenge 0; other sections
    // leave onPlay untouched.
    onPlay.timeToDeleteCurrent = 3;
    final boolean isChapter = currentIndex >= numChallenges;
    if (isChapter) {
      final int chapterId = currentIndex - numChallenges;
      if (chapterId == 0) {
        onPlay.screenSceneName = "chapter_1_intro";
        onPlay.set(game());
      }
    } else {
      final int challengeId = numChallenges - currentIndex - 1;
      if (challengeId == 0) {
        onPlay.screenSceneName = "challenge_1";
        onPlay.set(game());
      }
    }
  }

  private void prevChapter(String args) {
    if (currentIndex <= 0) return;

    final int size = sections.size();
    // Leaving the last section makes the next arrow visible again.
    if (currentIndex + 1 >= size) {
      nextArrow.enable();
    }

    // Post-decrement: this disables the section at the old index, then shows the one before it.
    final SceneNode currentSection = sections.get(currentIndex--);
    disable(currentSection);
    setCurrentSection(currentIndex);

    if (currentIndex == 0) {
      prevArrow.disable();
    }
  }

  private void nextChapter(String args) {
    final int size = sections.size();
    if (currentIndex + 1 >= size) return;

    // Leaving index 0 makes the previous arrow visible again.
    if (currentIndex == 0) {
      prevArrow.enable();
    }

    final SceneNode currentSection = sections.get(currentIndex++);
    disable(currentSection);
    setCurrentSection(currentIndex);

    if (currentIndex + 1 >= size) {
      nextArrow.disable();
    }
  }

  private void disable(SceneNode node) {
    // Returns early on null, so a missing Play node is skipped when disabling.
    if (node == null) return;

    if (node.hasChildren()) {
      for (SceneNode child : node.children()) {
        child.disable();
      }
    }

    node.disable();
  }

  private void enable(SceneNode node) {
    if (node.hasChildren()) {
      for (SceneNode child : node.children()) {
        child.enable();
      }
    }

    node.enable();
  }

  /**
   * Shows two three-digit numbers, collected and total, each made of sprite nodes taken from the
   * first two children of the views node.
   */
  private static class ViewsController {
    private final int DIGITS = 3;

    private final SceneNode[] collectedNodes = new SceneNode[DIGITS];
    private final SceneNode[] totalNodes = new SceneNode[DIGITS];
    private final int[] numbers = new int[DIGITS];

    private final SceneNode views;

    ViewsController(SceneNode views) {
      this.views = views;

      final SceneNode collectedWrapper = views.children().get(0);
      final SceneNode totalWrapper = views.children().get(1);

      collectedNodes[0] = collectedWrapper.children().get(0);
      collectedNodes[1] = collectedWrapper.children().get(1);
      collectedNodes[2] = collectedWrapper.children().get(2);

      totalNodes[0] = totalWrapper.children().get(0);
      totalNodes[1] = totalWrapper.children().get(1);
      totalNodes[2] = totalWrapper.children().get(2);
    }

    void set(int collected, int total) {
      set(collectedNodes, collected);
      set(totalNodes, total);
    }

    /**
     * Fills digits from the right with leading zeros; 42 gives 0,4,2. Values over 999 show 999.
     */
    public void set(SceneNode[] nodes, int value) {
      // The digit buffer is shared by both numbers, so it is cleared on every call.
      numbers[0] = 0;
      numbers[1] = 0;
      numbers[2] = 0;

      if (value > 999) value = 999;
      // Zero or a negative value leaves all three digits at 0.
      if (value > 0) {
        int index = DIGITS - 1;
        while (value > 0) {
          numbers[index] = value % 10;
          value /= 10;
          index--;
        }
      }

      for (int i = 0; i < DIGITS; i++) {
        nodes[i].sprite().setRegion(numbers[i]);
      }
    }

    /**
     * hide and show toggle only the views node and its direct children.
     */
    void hide() {
      if (views.hasChildren()) {
        for (SceneNode child : views.children()) {
          child.disable();
        }
      }

      views.disable();
    }

    void show() {
      if (views.hasChildren()) {
        for (SceneNode child : views.children()) {
          child.enable();
        }
      }

      views.enable();
    }
  }
}

/*
 * Chapter pager. onReady counts the children of "Chapters" and disables every child except the one
 * at selectedChapter. If there are none, it removes its own node. The prevChapter and nextChapter
 * callables move currentChapter by one, disabling the old child and enabling the new one.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.scene.SceneNode;

public class Pc extends ComponentAdapterExtended {
  public int selectedChapter = 0;

  private SceneNode chapters;
  private int numChapters, currentChapter;

  @Override
  public void onReady() {
    findByName(scene().root(), "Chapters", node -> {
      // An empty Chapters node leaves chapters null, which leads to the removal below.
      if (!node.hasChildren()) return;

      int position = 0;
      for (SceneNode child : node.children()) {
        numChapters++;
        // Example: with 3 chapters and selectedChapter=1, children 0 and 2 are disabled and child
        // 1 keeps its current state.
        if (position != selectedChapter) {
          disable(child);
        }
        position++;
      }

      if (numChapters > 0) {
        chapters = node;
      }
    });

    // if there are not chapters to display
    if (chapters == null) {
      // Also reached when no node is named "Chapters"; in that case the callables are never
      // registered.
      node().removeFromScene();
      return;
    }

    registerCallable("prevChapter", this::prevChapter);
    registerCallable("nextChapter", this::nextChapter);
    currentChapter = selectedChapter;
  }

  private void prevChapter(String arg) {
    if (currentChapter <= 0) return;

    // Post-decrement: this fetches the child at the old index, and the next line uses the new one.
    // From 2, child 2 is disabled and child 1 enabled.
    final SceneNode currentNode = chapters.children().get(currentChapter--);
    final SceneNode nextNode = chapters.children().get(currentChapter);
    disable(currentNode);
    enable(nextNode);
  }

  private void nextChapter(String arg) {
    // Stops at the last child: with 3 children, currentChapter never goes above 2.
    if (currentChapter + 1 >= chapters.children().size()) return;

    final SceneNode currentNode = chapters.children().get(currentChapter++);
    final SceneNode nextNode = chapters.children().get(currentChapter);
    disable(currentNode);
    enable(nextNode);
  }

  /**
   * Only the node and its direct children are toggled; deeper descendants keep their own state.
   */
  private void disable(SceneNode node) {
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
}

/*
 * On init it keeps the PlayVideo children under the "videos" node, removes the other children, and
 * removes its own node if none qualify. "prev" and "next" channel events move currentVideo by one,
 * disabling the old child and enabling the new one. "play" runs performAction on the current
 * child's PlayVideo. All three listeners are removed in onDestroyed.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.components.actions.PlayVideo;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.events.Event;
import io.syremex.lang.interfaces.Callback;
import io.syremex.xy.scene.SceneNode;

public class Tv extends ComponentAdapterExtended {

    private SceneNode videos;
    private int videosNum, currentVideo;

    private Callback<Event> onPrevPressed;
    private Callback<Event> onNextPressed;
    private Callback<Event> onPlayVideo;

    @Override
    public void onInit() {
        findByName(scene().root(), "videos", videos -> {
            if (!videos.hasChildren()) return;

            for (SceneNode node : videos.children()) {
                if (!(node.component() instanceof PlayVideo)) {
                    node.removeFromScene();
                    continue;
                }

                videosNum++;
            }

            if (videosNum > 0)
                this.videos = videos;
        });

        // videos stays null when the node is missing, has no children, or has no PlayVideo child.
        if (videos == null) {
            node().removeFromScene();
            return;
        }

        onPrevPressed = event -> prevVideo(event);
        onNextPressed = event -> nextVideo(event);
        onPlayVideo = event -> playVideo(event);

        screen().channel().listen("prev", onPrevPressed);
        screen().channel().listen("next", onNextPressed);
        screen().channel().listen("play", onPlayVideo);
    }

    @Override
    public void onDestroyed() {
        screen().channel().stopListen("prev", onPrevPressed);
        screen().channel().stopListen("next", onNextPressed);
        screen().channel().stopListen("play", onPlayVideo);
    }

    private void prevVideo(Event event) {
        if (currentVideo <= 0) return;

        // The post-decrement disables the old index before enabling the new one; from index 2,
        // child 2 is disabled and child 1 enabled.
        videos.children().get(currentVideo--).disable();
        videos.children().get(currentVideo).enable();
    }

    private void nextVideo(Event event) {
        // With 3 children, index 2 gives 2 + 1 >= 3, so there is no move past the last video.
        if (currentVideo + 1 >= videos.children().size()) return;

        videos.children().get(currentVideo++).disable();
        videos.children().get(currentVideo).enable();
    }

    /**
     * currentVideo is only moved within the children bounds, so it names the child whose PlayVideo
     * component runs.
     */
    private void playVideo(Event event) {
        ((PlayVideo)videos.children().get(currentVideo).component()).performAction();
    }

}

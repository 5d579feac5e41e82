/*
 * Runs a dialog as an action: performAction pushes this component onto a DialogBoxController,
 * which receives it and its public settings. onReady first looks for the node named by the
 * controller hash string and takes its controller. The fallback callback searches the scene and
 * then any overlay scene for a controller. If none is found, it listens for dialogBoxSend and
 * emits dialogBoxRequest, so another component can supply one as the event data. onReady also
 * loads the image animation and parses imageColor. draw shows a speech-bubble outline at the node
 * for debugging.
 */
package co.teldanex.darcade.components.gui;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.colors.RGBA;
import io.syremex.events.Event;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;
import io.syremex.math.geometry.Polygon;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.components.ActionableComponent;
import io.syremex.xy.sprites.Sprites;

public class SetDialogBox extends ComponentAdapterExtended implements ActionableComponent {

    private DialogBoxController dialogBoxController;
    Polygon bubblePolygon;
    RGBA color;
    Sprites imageSpritesAnimation;

    private Callback<Event> onDialogBoxControllerReceived;

    public String controller;
    public String text;
    public String imageColor = "255, 232, 0, 1";
    public String imageAnimation = "gp-ui-dialog-image-1";
    public String voiceSound = "voz_demente.ogg";
    public float glyphsPerSecond = 15f;
    public float extraTime = 1f;

    @Override
    public void onReady() {
        findByHashString(scene().root(), controller, node -> getComponent(node, DialogBoxController.class,
                found -> dialogBoxController = found, tag -> {
                    dialogBoxController = scene().root().findComponentByClass(DialogBoxController.class, true);
                    if (dialogBoxController == null && screen().overlay() != null) {
                        dialogBoxController = screen().overlay().scene().root().findComponentByClass(DialogBoxController.class, true);
                    }
                }));

        // Only reached by the event route when both direct lookups failed; the handler is kept so
        // onDestroyed can remove it.
        if (dialogBoxController == null) {
            onDialogBoxControllerReceived = event -> {
                dialogBoxController = event.getData();
            };

            listen("dialogBoxSend", onDialogBoxControllerReceived);
            emit("dialogBoxRequest");
        }

        imageSpritesAnimation = assets().sprites(imageAnimation);
        color = new RGBA(imageColor);
    }

    @Override
    public void onDestroyed() {
        // The handler exists only if the event route was used.
        if (onDialogBoxControllerReceived != null) {
            stopListen("dialogBoxSend", onDialogBoxControllerReceived);
        }
    }

    @Override
    public void stopAction() {

    }

    @Override
    public boolean performAction(Object action) {

        // Asks again; the second check succeeds only if the request is answered before emit
        // returns. Otherwise the error is logged and the action still reports true.
        if (dialogBoxController == null) {
            if (node() != null) {
                emit("dialogBoxRequest");
            }

            if (dialogBoxController == null) {
                Logger.error("No dialog box controller.");
                return true;
            }
        }

        dialogBoxController.push(this);

        return true;
    }

    private void setBubblePolygon() {
        bubblePolygon = new Polygon(0f, 0f);
        // Bubble in unit coordinates: a body from -0.4 to 0.4 wide and -0.3 to 0.2 high, with a
        // tip at (0, 0.3) meeting the top edge at ±0.15; the last vertex repeats the first.
        bubblePolygon.vertices(new float[]{0f, 0.3f,
                0.15f, 0.2f,
                0.4f, 0.2f,
                0.4f, -0.3f,
                -0.4f, -0.3f,
                -0.4f, 0.2f,
                -0.15f, 0.2f,
                0f, 0.3f});
    }

    @Override
    public void draw(Shaper shaper, float[] matrix, SceneNode node) {
        // The polygon is built on the first draw call and reused afterwards.
        if (bubblePolygon == null) {
            setBubblePolygon();
        }

        // Follows the node's global position on every draw.
        bubblePolygon.to(node().globalTransform().p);

        shaper.color(255, 255, 255, 0.8f);
        shaper.drawPolygon(bubblePolygon, 40f);
    }
}

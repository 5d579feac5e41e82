/*
 * Shows a sprite as filled to a fraction by cutting down its texture region's height and shifting
 * the region origin and the node. onInit records the original region, origin and centre, so set
 * must only run after it, and each call starts again from those originals.
 */
package co.teldanex.darcade.components.gui;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.graphics.textures.TextureRegion;
import io.syremex.math.MathUtils;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.SceneNodeSprite;

public class Rosa extends ComponentAdapterExtended {

    private SceneNodeSprite sprite;
    private TextureRegion region;
    private Size textureSize;
    private Size regionSize;
    private Vector origin;
    private Vector center;

    public int filled = 100;
    public int padding = 1;

    @Override
    public void onInit() {

        filled = MathUtils.clamp(filled, 0, 100);

        center = new Vector(node().localTransform().p);

        sprite = node().sprite();
        region = sprite.region();
        textureSize = new Size(region.textureWidth(), region.textureHeight());
        origin = new Vector(region.origin());
        regionSize = new Size(region.size());

        set(filled / 100f);
    }

    public void set(float amount) {
        amount = MathUtils.clamp(amount, 0f, 1f);

        // With a region height of 100, padding 1 and amount 0.5, the height becomes 1 + (int) 49.5
        // = 50; padding keeps at least that height at amount 0.
        region.size().height = padding + (int) ((regionSize.height - padding) * amount);

        float diff = regionSize.height - region.size().height;

        // The origin moves by the removed height (50 in the example), so the kept part of the
        // texture is the part beyond the cut.
        region.origin().y = origin.y + diff;
        // The node moves by half the full height times the missing fraction, 25 in the example.
        node().localTransform().p.y = center.y + (regionSize.height * 0.5f) * (1f - amount);

        region.set(textureSize.width, textureSize.height);

        sprite.setRegion(region);
    }
}

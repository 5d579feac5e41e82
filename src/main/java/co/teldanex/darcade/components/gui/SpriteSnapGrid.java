/*
 * Keeps a 3x3 grid of anchor points spanning the node's scaled sprite in global space, draws the
 * grid's outline plus a center cross as guidelines, and pins each child to its nearest anchor as
 * the sprite animates. onSceneChange allocates the anchors, setVertices moves them to match the
 * sprite's size, scale and global position, and calculate runs on each animation frame change to
 * reposition the children. The first calculate call records, per child, an anchor object and the
 * child's offset from it; later calls rebuild child positions from those same anchor objects,
 * which setVertices updates in place.
 */
package co.teldanex.darcade.components.gui;

import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeSprite;

/**
 * Draw the snapping guidelines at the position of this sprite
 */
public class SpriteSnapGrid extends ComponentAdapter
{
    /**
     * Nine grid points indexed row * 3 + column; null until onSceneChange runs.
     */
    private Array<Vector> anchors;
    /**
     * Per child, the captured anchor and the child's offset from it, built once on the first
     * calculate call.
     */
    private Map<SceneNode, LocalVector> positions;

    @Override
    public void onInit()
    {
        // Without children there is nothing to pin, so anchors stay null and draw does nothing.
        if( node().children() == null )
        {
            return;
        }

        onSceneChange();

        SceneNodeSprite sprite = node().sprite();
        if( sprite != null )
        {
            // Only the frame-change listener is set; the frame index is cast to int, though
            // calculate does not use it.
            sprite.setAnimatorListeners(null, frameIndex -> calculate((int) frameIndex), null);
        }
    }

    @Override
    public void onSceneChange()
    {
        anchors = new Array<>(9);
        // Fills each capacity slot with a fresh vector; setVertices and draw index up to 8.
        for( int i = 0, n = anchors.capacity(); i < n; ++i )
        {
            anchors.add(new Vector());
        }
    }

    @Override
    public void onChildAdded(SceneNode component)
    {
        if( anchors == null )
        {
            // A child added before initialization triggers the lazy setup first.
            onInit();
        }
        setVertices();
    }

    @Override
    public void onChildRemoved(SceneNode component)
    {
        setVertices();
    }

    @Override
    public void draw(Shaper shaper, float[] projectionViewMatrix, SceneNode node)
    {
        // The shaper may be called for other nodes; only this component's own node gets
        // guidelines.
        if( anchors == null || node != node() )
        {
            return;
        }

        shaper.thickness(1.0f);
        shaper.color(200, 200, 200, 1.0f);

        // Outline: column 0 (0-6), row 2 (6-8), column 2 (8-2), row 0 (2-0); then the center
        // column (1-7) and the center row (3-5).
        Vector a, b;
        a = anchors.get(0);
        b = anchors.get(6);
        shaper.line(a.x, a.y, b.x, b.y);

        a = anchors.get(6);
        b = anchors.get(8);
        shaper.line(a.x, a.y, b.x, b.y);

        a = anchors.get(8);
        b = anchors.get(2);
        shaper.line(a.x, a.y, b.x, b.y);

        a = anchors.get(2);
        b = anchors.get(0);
        shaper.line(a.x, a.y, b.x, b.y);

        a = anchors.get(1);
        b = anchors.get(7);
        shaper.line(a.x, a.y, b.x, b.y);

        a = anchors.get(3);
        b = anchors.get(5);
        shaper.line(a.x, a.y, b.x, b.y);

        shaper.draw(projectionViewMatrix);
    }

    private void calculate(int frameIndex)
    {
        setVertices();

        // Children positions are local to this node while anchors are global.
        Vector origin = new Vector();
        origin.to(node().globalTransform().p.x, node().globalTransform().p.y);

        if( positions == null )
        {
            // Only children present on this first call are captured; children added later have no
            // entry and are skipped below.
            positions = new Map<>(node().children().size());

            for( SceneNode child : node().children() )
            {
                if( positions.get(child) == null )
                {
                    // Only the node's translation is applied here; its rotation and scale are not
                    // taken into account.
                    Vector globalPosition = new Vector(child.position());
                    globalPosition.add(origin);

                    Vector anchor = findCloserAnchor(globalPosition);

                    Vector localPosition = new Vector(globalPosition);
                    localPosition.sub(anchor);

                    // The anchor is stored by reference, so later setVertices calls move it and
                    // the child follows.
                    LocalVector localVector = new LocalVector(anchor, localPosition);
                    positions.put(child, localVector);

                    // Anchor plus offset minus origin equals the child's current local position on
                    // this first pass.
                    child.position().to(localVector.anchor);
                    child.position().add(localVector.position);
                    child.position().sub(origin);
                }
            }
        }
        else
        {
            for( SceneNode child : node().children() )
            {
                LocalVector localVector = positions.get(child);
                if( localVector == null )
                {
                    continue;
                }

                // Example: an anchor moved from x 50 to x 60, with offset 5 and origin 0, puts the
                // child at x 65.
                child.position().to(localVector.anchor);
                child.position().add(localVector.position);
                child.position().sub(origin);
            }
        }
    }

    /**
     * Linear scan by distance; the strict < keeps the lowest index on ties, and null comes back
     * only if anchors is empty.
     */
    private Vector findCloserAnchor(Vector position)
    {
        Vector current = null;
        float currentDistance = Float.MAX_VALUE;

        float distance;
        for( Vector anchor : anchors )
        {
            distance = anchor.distance(position);
            if( distance < currentDistance )
            {
                current = anchor;
                currentDistance = distance;
            }
        }

        return current;
    }

    /**
     * Pairs an anchor reference with a child's offset from it.
     */
    private static final class LocalVector
    {
        Vector anchor;
        Vector position;

        LocalVector(Vector anchor, Vector position)
        {
            this.anchor = anchor;
            this.position = position;
        }
    }

    private void setVertices()
    {
        // Without a sprite the anchors keep their previous coordinates.
        if( node().sprite() == null )
        {
            return;
        }

        float width = node().sprite().size.width * node().scale().x;
        float height = node().sprite().size.height * node().scale().y;

        // Example: width 100 at global x 0 gives columns at x -50, 0 and 50; rows follow the same
        // pattern using the height.
        float x0 = node().globalTransform().p.x - width * 0.5f;
        float y0 = node().globalTransform().p.y - height * 0.5f;

        float stepX = width * 0.5f;
        float stepY = height * 0.5f;

        float x = x0;
        float y = y0;

        // 3x3 grid of anchors, row by row from the bottom-left corner
        int index = 0;
        for( int i = 0; i < 3; ++i )
        {
            x = x0;
            for( int j = 0; j < 3; ++j )
            {
                anchors.get(index++).to(x, y);
                x += stepX;
            }
            y += stepY;
        }
    }
}

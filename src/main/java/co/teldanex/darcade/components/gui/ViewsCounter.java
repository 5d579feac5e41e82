/*
 * Shows a collected count and a total count of views, each on three digit sprites. onReady looks
 * up the digit nodes under "Collected" and "Total" and draws the total. setTotalViews, set and add
 * update one count and redraw its row, while onSceneReset redraws both rows. Both rows share one
 * numbers scratch array, which is refilled on each draw.
 */
package co.teldanex.darcade.components.gui;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.log.Logger;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneResetListener;

/**
 * Displays the collected and the total views count
 *
 */
public class ViewsCounter extends ComponentAdapterExtended implements OnSceneResetListener
{
    private final int DIGITS = 3;

    /**
     * Drawn on the Total row; also the value onSceneReset redraws.
     */
    public int views = 100;

    private final SceneNode[] collectedNodes = new SceneNode[DIGITS];
    private final SceneNode[] totalNodes = new SceneNode[DIGITS];

    private final int[] numbers = new int[DIGITS];

    /**
     * Not cleared on reset, so onSceneReset redraws the last collected value.
     */
    private int collectedViews = 0;
    
    @Override
    public void onReady()
    {
        findByName(node(), "Collected", collectedNode -> {
            collectedNodes[0] = collectedNode.findByName("0");
            collectedNodes[1] = collectedNode.findByName("1");
            collectedNodes[2] = collectedNode.findByName("2");
        }, Logger::error);

        findByName(node(), "Total", totalNode -> {
            totalNodes[0] = totalNode.findByName("0");
            totalNodes[1] = totalNode.findByName("1");
            totalNodes[2] = totalNode.findByName("2");
        }, Logger::error);

        boolean done = true;

        if( collectedNodes[0] == null || collectedNodes[1] == null || collectedNodes[2] == null )
        {
            done = false;
        }

        // The Total check is skipped once a Collected digit is missing; either case removes the
        // node.
        if( done && (totalNodes[0] == null || totalNodes[1] == null || totalNodes[2] == null) )
        {
            done = false;
        }

        if( !done )
        {
            node().removeFromScene();
        }
        else
        {
            set(totalNodes, views);
        }
    }

    @Override
    public void onSceneReset()
    {
        set(totalNodes, views);
        set(collectedNodes, collectedViews);
    }

    public void setTotalViews(int views)
    {
        this.views = views;

        set(totalNodes, views);
    }

    public void set(int value)
    {
        this.collectedViews = value;

        set(collectedNodes, value);
    }

    /**
     * Increments before drawing; beyond 999 the count keeps growing while the display stays at
     * 999.
     */
    public void add()
    {
        set(collectedNodes, ++collectedViews);
    }

    public void set(SceneNode[] nodes, int value)
    {
        numbers[0] = 0;
        numbers[1] = 0;
        numbers[2] = 0;

        // Example: 7 becomes 0, 0, 7; zero or negative values show 000.
        if( value > 999 ) value = 999;
        if( value > 0 )
        {
            int index = DIGITS - 1;
            while( value > 0 )
            {
                numbers[index] = value % 10;
                --index;
                value /= 10;
            }
        }

        for( int i = 0, len = numbers.length; i < len; ++i )
        {
            // Needs all three nodes in the given row; onReady removes the counter when any is
            // missing.
            nodes[i].sprite().setRegion(numbers[i]);
        }
    }
}

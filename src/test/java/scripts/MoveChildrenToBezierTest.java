package scripts;

import static org.junit.Assert.assertEquals;

import io.syremex.app.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor's part (RunCommand) from the program's start, on the scene curve that the tests wrote
 * (TestScenes), read through the game's files: the Bezier, found by its node ID, builds its curve
 * through its children and the command moves the children of "row" along it, facing the way it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveChildrenToBezierTest {
    @Test
    public void movesTheChildrenAlongTheBezierCurve() throws Exception {
        Host host = new Host();
        String printed = RunCommand.run(host.game().files(), host.game().assets().scenesPath(), "curve", "row", "scripts.MoveChildrenToBezier");

        assertEquals("row  x 0.0  y 0.0  angle 0.0  z 0  keep false\n"
            + "  a  x 0.0  y 0.0  angle 0.79  z 0  keep false\n"
            + "  b  x 59.33  y 56.46  angle 0.22  z 0  keep false\n"
            + "  c  x 136.21  y 51.27  angle -0.61  z 0  keep false\n", printed);
        host.finish();
    }
}

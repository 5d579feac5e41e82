package co.teldanex.darcade.components.logic;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.util.ArrayUtils;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeComponent;
import io.syremex.xy.scene.components.ActionableComponent;

/**
 * Performs conditional statement. It is recommended to order children correctly:
 * <pre>
 * - ConditionalBranch
 *   - ConditionalStatement
 *   - ActionableComponent
 *   - ActionableComponent
 * </pre>
 * <ol>
 *     <li>ConditionalStatement component placed in first child component.</li>
 *     <li>ActionableComponent components placed in second child component and third child components respectively.</li>
 * </ol>
 */
public class ConditionalBranch extends ComponentAdapterExtended implements ActionableComponent {

    // -----------------------------------------------------------------------------------
    // - Attributes

    private ConditionalStatement condition;

    /**
     * Optional; stays null when there is no third child or it is not actionable, and then a false
     * condition does nothing.
     */
    private ActionableComponent onInvalid;
    private ActionableComponent onValid;

    /**
     * When false, the branch only runs when another component calls performAction.
     */
    public boolean runOnReady = true;

    // -----------------------------------------------------------------------------------
    // - Public methods

    @Override
    public void onReady() {
        // No children?
        if (ArrayUtils.isNullOrEmpty(children())) {
            // With no children there is nothing to evaluate, so this node takes itself out of the
            // scene.
            node().removeFromScene(); return;
        }

        // Not enough components
        if (children().size < 2) {
            // A condition and a valid action need at least two children; the third is optional.
            node().removeFromScene(); return;
        }

        // Get front element
        SceneNodeComponent conditionComponent = children().get(0).component();
        SceneNodeComponent onValidComponent = children().get(1).component();

        // Check if first component is of instance ConditionalStatement
        if (conditionComponent instanceof ConditionalStatement) {
            condition = (ConditionalStatement)conditionComponent;
        }

        // Check if second component is of instance ActionableComponent
        if (onValidComponent instanceof ActionableComponent) {
            onValid = (ActionableComponent)onValidComponent;
        }

        // Missing components?
        if (conditionComponent == null || onValidComponent == null) {
            // Clearing condition as well makes later run() calls return early even if
            // performAction still reaches this component.
            node().removeFromScene();
            condition = null;
            return;
        }

        // Extra optional components
        if (children().size > 2) {
             SceneNodeComponent onInvalidComponent = children().get(2).component();

            // Is invalid condition component actionable?
            if (onInvalidComponent instanceof ActionableComponent) {
                onInvalid = (ActionableComponent)onInvalidComponent;
            }
        }

        // Runs once here, after children are resolved, because run() depends on the fields set
        // above.
        if (runOnReady) {
            run();
        }
    }

    // ---------------------------------------------------------------------------------------------------
    // [Private]

    void run() {
        // Not valid ?
        if (condition == null) {
            // No usable condition was found in onReady, so both actions are skipped.
            return;
        }

        // Invoke action
        if (condition.isTrue()) {
            if(onValid != null) {
                onValid.performAction();
            }
        } else  {
            if (onInvalid != null) {
                onInvalid.performAction();
            }
        }
    }

    // -----------------------------------------------------------------------------------
    // - Actionable component methods

    @Override
    public boolean performAction(Object parameter) {
        // The parameter is ignored and the result is always true, whichever branch ran.
        run(); return true;
    }

    @Override
    public void stopAction() {
    }
}

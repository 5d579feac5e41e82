/*
 * Condition component whose isTrue holds when its first child's operand tests EQUAL_TO against its
 * second child's. onReady binds the two children's components as operands A and B. The other
 * relation conditions extend it, reuse that binding and change only the code compared.
 */
package co.teldanex.darcade.components.logic.relation;

import co.teldanex.darcade.components.logic.ConditionalStatement;
import co.teldanex.darcade.components.logic.TestRelation;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.util.ArrayUtils;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeComponent;

public class RelationEqual extends ComponentAdapterExtended implements ConditionalStatement {

    // -----------------------------------------------------------------------------------
    // - Attributes

    TestRelation A;
    TestRelation B;

    // -----------------------------------------------------------------------------------
    // - Public methods

    @Override
    public void onReady() {
        // Not enough children?
        if (ArrayUtils.isNullOrEmpty(children()) || children().size < 2) {
            // With fewer than two children, A and B stay null, so isTrue stays false.
            return;
        }

        // Cast
        SceneNodeComponent component1 = children().get(0).component();
        SceneNodeComponent component2 = children().get(1).component();

        // Both operands must be relations
        if (!(component1 instanceof TestRelation) || !(component2 instanceof TestRelation)) {
            // If either component is not a TestRelation, neither operand is bound.
            return;
        }

        this.A = (TestRelation) component1;
        this.B = (TestRelation) component2;
    }

    // -----------------------------------------------------------------------------------
    // - Conditional statement

    @Override
    public boolean isTrue() {
        if (A == null || B == null) {
            return false;
        }

        // Only A's test is asked, with B passed as the argument, so the result depends on A's
        // implementation.
        return A.test(B) == TestRelation.EQUAL_TO;
    }
}

/*
 * Condition that uses RelationEqual's child binding and holds only when A.test(B) returns
 * LESS_THAN_OR_EQUAL_TO; it is false while an operand is unbound.
 */
package co.teldanex.darcade.components.logic.relation;

import co.teldanex.darcade.components.logic.ConditionalStatement;
import co.teldanex.darcade.components.logic.TestRelation;

public class RelationLessOrEqual extends RelationEqual implements ConditionalStatement {

    @Override
    public boolean isTrue() {
        if (A == null || B == null) {
            return false;
        }

        return A.test(B) == TestRelation.LESS_THAN_OR_EQUAL_TO;
    }
}

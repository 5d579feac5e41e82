/*
 * Condition that uses RelationEqual's child binding and holds only when A.test(B) returns
 * GREATER_THAN; it is false while an operand is unbound.
 */
package co.teldanex.darcade.components.logic.relation;

import co.teldanex.darcade.components.logic.ConditionalStatement;
import co.teldanex.darcade.components.logic.TestRelation;

public class RelationGreater extends RelationEqual implements ConditionalStatement {

    @Override
    public boolean isTrue() {
        if (A == null || B == null) {
            return false;
        }

        return A.test(B) == TestRelation.GREATER_THAN;
    }
}

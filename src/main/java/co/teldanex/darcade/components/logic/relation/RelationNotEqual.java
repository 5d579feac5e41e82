/*
 * Holds only when A.test(B) returns exactly NOT_EQUAL_TO, so a LESS_THAN result does not count;
 * false while an operand is unbound.
 */
package co.teldanex.darcade.components.logic.relation;

import co.teldanex.darcade.components.logic.ConditionalStatement;
import co.teldanex.darcade.components.logic.TestRelation;

public class RelationNotEqual extends RelationEqual implements ConditionalStatement {

    @Override
    public boolean isTrue() {
        if (A == null || B == null) {
            return false;
        }

        return A.test(B) == TestRelation.NOT_EQUAL_TO;
    }
}

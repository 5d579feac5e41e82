/*
 * Comparison contract for relation operands: test(other) returns one of six ordered codes
 * describing how this value relates to the other.
 */
package co.teldanex.darcade.components.logic;

public interface TestRelation {

    // -----------------------------------------------------------------------------------
    // - Constants

    int LESS_THAN = 0;
    /**
     * Each code is the previous one plus one, giving the values 0 to 5.
     */
    int LESS_THAN_OR_EQUAL_TO = LESS_THAN + 1;
    int NOT_EQUAL_TO = LESS_THAN_OR_EQUAL_TO + 1;
    int EQUAL_TO = NOT_EQUAL_TO + 1;
    int GREATER_THAN_OR_EQUAL_TO = EQUAL_TO + 1;
    int GREATER_THAN = GREATER_THAN_OR_EQUAL_TO + 1;

    // -----------------------------------------------------------------------------------
    // - Public methods

    int test(Object object);
}

package co.teldanex.darcade.components.logic;

/**
 * Components implementing Conditional Statement will be evaluated by Conditional Branch.
 *@see ConditionalBranch
 */
public interface ConditionalStatement {

    // -----------------------------------------------------------------------------------
    // - Public methods

    boolean isTrue();
}

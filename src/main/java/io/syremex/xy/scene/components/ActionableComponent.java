package io.syremex.xy.scene.components;

/**
 * A component that other components can trigger with an optional input.
 */
public interface ActionableComponent {

	/**
	 * @param input An Object, a String argument or null.
	 * @return true if the action was performed. */
	boolean performAction(Object input);

	void stopAction();

	/** Performs the action without input; fits a Runnable as {@code this::performAction}. */
	default boolean performAction() {
		// Null stands for no input, so implementations must accept it.
		return performAction(null);
	}
}

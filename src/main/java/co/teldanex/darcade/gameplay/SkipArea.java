/*
 * Skip hook whose canSkip always answers false and whose skip does nothing.
 */
package co.teldanex.darcade.gameplay;

public class SkipArea {

	public boolean canSkip() {
		return false;
	}

	public void skip() {

	}
}

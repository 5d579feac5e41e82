package io.syremex.xy.scene.component;

/**
 * Marks a component whose node stays alive across scene resets.
 */
public interface PersistentNode {
}

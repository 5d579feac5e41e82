/*
 * Supplies a value of whatever type the caller asks for.
 */
package co.teldanex.darcade.components.gamedata;

public interface Getter {
    <T> T get();
}

/*
 * Takes one value of any object type; counterpart to Getter.
 */
package co.teldanex.darcade.components.gamedata;

public interface Setter {
    void set(Object object);
}

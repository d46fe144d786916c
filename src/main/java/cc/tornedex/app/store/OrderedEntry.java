/*
 * The base class for stored entries; index stays -1 until a save method assigns the entry its list
 * position.
 */
package cc.tornedex.app.store;

public class OrderedEntry {
    public int index = -1;

    public OrderedEntry() { }
}

// Stand-in for net.minecraft.server.level.TicketType (not served by any registry): only the members the mod calls.
package net.minecraft.server.level;

import java.util.Comparator;

/** A kind of chunk ticket (keeps chunks loaded), with a key type T. */
public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;

    private TicketType(String name, Comparator<T> comparator) {
        this.name = name;
        this.comparator = comparator;
    }

    public static <T> TicketType<T> m_9462_(String name, Comparator<T> comparator) {
        return new TicketType<>(name, comparator);
    }

    @Override
    public String toString() { return name; }
}

// Stand-in for net.minecraft.core.NonNullList (not served by any registry): only the members the mod calls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> items;
    private final E fill;

    protected NonNullList(List<E> items, E fill) {
        this.items = items;
        this.fill = fill;
    }

    /** withSize: a fixed list of size copies of fill */
    public static <E> NonNullList<E> m_122780_(int size, E fill) {
        // The game rejects a null fill and fixes the size; here null is accepted and add or remove
        // resize the list.
        List<E> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(fill);
        return new NonNullList<>(list, fill);
    }

    @Override public E get(int i) { return items.get(i); }
    @Override public E set(int i, E e) { return items.set(i, java.util.Objects.requireNonNull(e)); }
    @Override public void add(int i, E e) { items.add(i, java.util.Objects.requireNonNull(e)); }
    @Override public E remove(int i) { return items.remove(i); }
    @Override public int size() { return items.size(); }

    @Override
    public void clear() {
        if (fill == null) {
            items.clear();
        } else {
            for (int i = 0; i < items.size(); i++) items.set(i, fill);
        }
    }
}

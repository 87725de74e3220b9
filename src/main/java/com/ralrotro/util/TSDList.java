package com.ralrotro.util;

import java.util.AbstractSequentialList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * A doubly linked list made of {@link TSDListCell}s. It is a complete {@link java.util.List};
 * in addition its cells can be walked directly.
 */
public class TSDList extends AbstractSequentialList {

    private TSDListCell first;
    private TSDListCell last;
    private int size;

    /**
     * Constructs an empty list.
     */
    public TSDList() {
    }

    /**
     * Constructs a list holding the elements of a collection, in its iteration order.
     *
     * @param c the elements.
     */
    @SuppressWarnings("unchecked") // raw, as the library's callers use lists
    public TSDList(Collection c) {
        addAll(c);
    }

    /**
     * Returns the last cell, to walk the list backwards.
     *
     * @return the last cell, or null if the list is empty.
     */
    public TSDListCell lastCell() {
        return last;
    }

    /**
     * Returns the number of elements.
     */
    @Override
    public int size() {
        return size;
    }

    /**
     * Returns an iterator starting before the element at the index; it supports add, remove
     * and set.
     */
    @Override
    public ListIterator listIterator(int index) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return new CellIterator(index);
    }

    // Links a new cell holding o before the given cell, or at the end when before is null.
    private void linkBefore(Object o, TSDListCell before) {
        TSDListCell cell = new TSDListCell(o);
        TSDListCell after = before;
        TSDListCell prev = before == null ? last : before.previous;
        cell.previous = prev;
        cell.next = after;
        if (prev == null) {
            first = cell;
        } else {
            prev.next = cell;
        }
        if (after == null) {
            last = cell;
        } else {
            after.previous = cell;
        }
        size++;
        modCount++;
    }

    private void unlink(TSDListCell cell) {
        if (cell.previous == null) {
            first = cell.next;
        } else {
            cell.previous.next = cell.next;
        }
        if (cell.next == null) {
            last = cell.previous;
        } else {
            cell.next.previous = cell.previous;
        }
        // Cut the links so a caller still holding the cell cannot walk into the list.
        cell.previous = null;
        cell.next = null;
        size--;
        modCount++;
    }

    /** A list iterator over the cells; fails fast on changes made outside it. */
    private final class CellIterator implements ListIterator {

        private TSDListCell next;
        private TSDListCell lastReturned;
        private int nextIndex;
        private int expectedModCount = modCount;

        CellIterator(int index) {
            // Walk from the nearer end, so appending and reading the tail stay cheap.
            if (index <= size / 2) {
                next = first;
                for (int i = 0; i < index; i++) {
                    next = next.next;
                }
            } else {
                next = null;
                for (int i = size; i > index; i--) {
                    next = next == null ? last : next.previous;
                }
            }
            nextIndex = index;
        }

        @Override
        public boolean hasNext() {
            return nextIndex < size;
        }

        @Override
        public Object next() {
            checkForComodification();
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            lastReturned = next;
            next = next.next;
            nextIndex++;
            return lastReturned.object;
        }

        @Override
        public boolean hasPrevious() {
            return nextIndex > 0;
        }

        @Override
        public Object previous() {
            checkForComodification();
            if (!hasPrevious()) {
                throw new NoSuchElementException();
            }
            next = next == null ? last : next.previous;
            lastReturned = next;
            nextIndex--;
            return lastReturned.object;
        }

        @Override
        public int nextIndex() {
            return nextIndex;
        }

        @Override
        public int previousIndex() {
            return nextIndex - 1;
        }

        @Override
        public void remove() {
            checkForComodification();
            if (lastReturned == null) {
                throw new IllegalStateException();
            }
            if (lastReturned == next) {
                // Removed after previous(): the cursor moves past the removed cell.
                next = next.next;
            } else {
                nextIndex--;
            }
            unlink(lastReturned);
            lastReturned = null;
            expectedModCount = modCount;
        }

        @Override
        public void set(Object o) {
            checkForComodification();
            if (lastReturned == null) {
                throw new IllegalStateException();
            }
            lastReturned.object = o;
        }

        @Override
        public void add(Object o) {
            checkForComodification();
            linkBefore(o, next);
            nextIndex++;
            lastReturned = null;
            expectedModCount = modCount;
        }

        private void checkForComodification() {
            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }
        }
    }
}

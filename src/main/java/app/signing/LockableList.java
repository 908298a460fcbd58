/*
 * A java.util.List of CloneableState elements kept in the Vector items. The standard add, add(int,
 * Object) and set calls store a fresh copy of each element, made with newInstance plus copyFrom.
 * appendItem and appendLocked store the caller's object itself. clone and copyFrom copy each
 * element deeply. Empty hook methods are called around changes so subclasses can react to them.
 * The readOnly flag blocks the copying mutators, while appendLocked works only when the flag is
 * set; the bulk methods go straight to the vector.
 */
package app.signing;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public abstract class LockableList extends app.signing.MessageBase implements java.util.List
{
    /**
     * Backing storage that every List method here reads or changes; subclasses such as PgpKeyList
     * index it directly.
     */
    public final Vector items;

    /**
     * When true, add, add(int, Object), set, appendItem and copyFrom throw ComponentException;
     * appendLocked is the only append that still works.
     */
    public boolean readOnly;
    public LockableList()
    {
        this.items = new Vector();
        this.readOnly = false;
    }

    /**
     * Must return an empty list of the same concrete type; clone copies into this result, so a
     * wrong type would change what clone returns.
     */
    public abstract app.signing.LockableList newInstance();

    /**
     * The hooks below do nothing here. beforeAdd runs from add, appendItem and appendLocked, and
     * afterAppend then gets the new index and element. beforeInsert and afterInsertAt wrap
     * add(int, Object). beforeRemoveAt runs from deleteAt and remove(int), and beforeRemove from
     * remove(Object). onClear and afterClear wrap clear, and afterCopy ends copyFrom.
     */
    public void afterInsertAt(int index)
    {
    }

    public void beforeInsert(Object item)
    {
    }

    public void beforeAdd(Object item)
    {
    }

    public void afterAppend(int index, Object item)
    {
    }

    public void beforeRemoveAt(int index)
    {
    }

    public void afterCopy()
    {
    }

    public void onClear()
    {
    }

    public void afterClear()
    {
    }

    public void beforeRemove(Object item)
    {
    }

    public abstract app.signing.CloneableState createElement();

    /**
     * Fires beforeRemoveAt, then drops the slot so later indices shift down by one; an
     * out-of-range index throws from the Vector, and readOnly is not checked.
     */
    public void deleteAt(int index)
    {
        this.beforeRemoveAt(index);
        if (this.items.get(index) != null)
        {
            this.items.set(index, null);
        }

        this.items.remove(index);
    }

    /** Appends the item itself, without cloning it; returns its index or -1. */
    public int appendItem(CloneableState item)
    {
        if (this.readOnly)
        {
            throw new app.signing.ComponentException(0, "The method is not supported for this collection configuration", null);
        }

        this.beforeAdd(item);
        int index = -1;
        // Vector.add returns true, so index becomes the new last position, e.g. 3 after appending
        // to a list of three.
        if (this.items.add(item))
        {
            index = this.items.size() - 1;
            this.afterAppend(index, this.items.get(index));
        }

        return index;
    }

    /**
     * Goes through add, so it stores a copy, honours readOnly and reports the copy's index, or -1.
     */
    public int appendIndex(CloneableState item)
    {
        return this.add(item) ? this.items.size() - 1 : -1;
    }

    /**
     * Mirror of appendItem: it throws unless readOnly is true and stores the given object
     * uncopied.
     */
    public void appendLocked(CloneableState item)
    {
        if (this.readOnly)
        {
            app.signing.CloneableState newObj = null;
            this.beforeAdd(item);
            if (this.items.add(item))
            {
                int index = this.items.size() - 1;
                // afterAppend gets the stored element, or null when a null item was appended.
                newObj = this.items.get(this.items.size() - 1) instanceof app.signing.CloneableState ? (app.signing.CloneableState)this.items.get(this.items.size() - 1) : null;

                this.afterAppend(index, newObj);
            }
        }
        else
        {
            throw new app.signing.ComponentException(0, "The method is not supported for this collection configuration", null);
        }
    }

    /**
     * Once readOnly is true, this returns early, so the flag can never be cleared. While it is
     * false, any call on a non-empty list throws, even setReadOnly(false).
     */
    public void setReadOnly(boolean value)
    {
        if (true == this.readOnly)
        {
            return;
        }

        if (this.items.size() != 0)
        {
            throw new app.signing.ComponentException(0, "Failed to change property value for non-empty collection", null);
        }

        this.readOnly = value;
    }

    /**
     * Empties the list without hooks or a readOnly check; clear and copyFrom both build on it.
     */
    public void clearElements()
    {
        int ubVar0 = 0;

        ubVar0 = this.items.size();
        // Skips the loop when the list is empty (size 0 gives -1).
        if (ubVar0 - 1 >= 0)
        {
            for (int index = 0; index <= ubVar0 - 1; index++)
            {
                if (this.items.get(index) instanceof app.signing.CloneableState)
                {
                    this.items.set(index, null);
                }
            }
        }

        this.items.clear();
    }

    /**
     * Replaces this list's contents with deep copies of v's elements and keeps v untouched.
     */
    public void copyFrom(app.signing.LockableList v)
    {
        int ubVar0 = 0;

        int index = 0;
        app.signing.CloneableState newIten = null;
        // Returning on self-copy matters: otherwise clearElements would empty the source before it
        // is read.
        if (v == this)
        {
            return;
        }

        if (this.readOnly)
        {
            throw new app.signing.ComponentException(0, "The method is not supported for this collection configuration", null);
        }

        // The old elements are dropped first, so if a later element throws, the list is left
        // holding only the copies made so far.
        this.clearElements();
        ubVar0 = v.items.size();
        if (ubVar0 - 1 >= 0)
        {
            for (index = 0; index <= ubVar0 - 1; index++)
            {
                // A null or non-CloneableState entry in v aborts the copy; add can store nulls, so
                // a list holding a null cannot be copied.
                if (v.items.get(index) instanceof app.signing.CloneableState)
                {
                    Object cloneableCandidate = v.items.get(index);
                    app.signing.CloneableState element = cloneableCandidate instanceof app.signing.CloneableState ? (app.signing.CloneableState)cloneableCandidate : null;
                    newIten = element.newInstance();
                    newIten.copyFrom(element);
                    this.items.add(newIten);
                }
                else
                {
                    throw new app.signing.ComponentException(0, "Container object expected", null);
                }
            }
        }

        // Fires once for the whole copy; afterAppend is not called per element here.
        this.afterCopy();
    }

    /**
     * The new list comes from newInstance with readOnly at its default, so copyFrom succeeds even
     * on a read-only source and the clone is not read-only.
     */
    public Object clone()
    {
        app.signing.LockableList newVal = this.newInstance();
        newVal.copyFrom(this);

        return newVal;
    }

    public Object[] toArray()
    {
        return this.items.toArray();
    }

    public Object[] toArray(Object[] arr)
    {
        return this.items.toArray(arr);
    }

    /**
     * No readOnly check; hooks surround the emptying so subclasses see both edges.
     */
    @Override
    public void clear()
    {
        this.onClear();
        this.clearElements();
        this.afterClear();
    }

    @Override
    public boolean add(Object item)
    {
        if (this.readOnly)
        {
            throw new app.signing.ComponentException(0, "The method is not supported for this collection configuration");
        }

        this.beforeAdd(item);
        boolean result;
        // A null item is stored as null; any non-null item must be a CloneableState so it can be
        // copied.
        if (item == null)
        {
            result = this.items.add(item);
        }
        else
        {
            app.signing.CloneableState cloneable = item instanceof app.signing.CloneableState ? (app.signing.CloneableState)item : null;
            app.signing.CloneableState newIten = cloneable.newInstance();
            newIten.copyFrom(cloneable);
            result = this.items.add(newIten);
        }

        if (result)
        {
            int index = this.items.size() - 1;
            this.afterAppend(index, this.items.get(this.items.size() - 1));
        }

        return result;
    }

    /**
     * The index may range from 0 to size; later elements shift up by one.
     */
    @Override
    public void add(int index, Object item)
    {
        if (this.readOnly)
        {
            throw new app.signing.ComponentException(0, "The method is not supported for this collection configuration", null);
        }

        this.beforeInsert(item);
        if (item == null)
        {
            this.items.add(index, item);
        }
        else
        {
            app.signing.CloneableState cloneable = item instanceof app.signing.CloneableState ? (app.signing.CloneableState)item : null;
            app.signing.CloneableState newIten = cloneable.newInstance();
            newIten.copyFrom(cloneable);
            this.items.add(index, newIten);
        }

        this.afterInsertAt(index);
    }

    @Override
    public boolean addAll(int index, java.util.Collection c)
    {
        // Stores the collection's objects as they are: no copies, no hooks, no readOnly check.
        return this.items.addAll(index, c);
    }

    @Override
    public boolean addAll(java.util.Collection c)
    {
        return this.items.addAll(c);
    }

    @Override
    public boolean contains(Object item)
    {
        return this.items.indexOf(item) >= 0;
    }

    @Override
    public boolean containsAll(java.util.Collection c)
    {
        return this.items.containsAll(c);
    }

    @Override
    public Object get(int index)
    {
        return this.items.get(index);
    }

    @Override
    public int indexOf(Object item)
    {
        return this.items.indexOf(item);
    }

    @Override
    public boolean isEmpty()
    {
        return this.items.isEmpty();
    }

    @Override
    public Iterator iterator()
    {
        return this.items.iterator();
    }

    @Override
    public int lastIndexOf(Object item)
    {
        return this.items.lastIndexOf(item);
    }

    @Override
    public ListIterator listIterator()
    {
        return this.items.listIterator();
    }

    @Override
    public ListIterator listIterator(int index)
    {
        return this.items.listIterator(index);
    }

    @Override
    public boolean remove(Object item)
    {
        // No readOnly check; beforeRemove runs even when the item is absent and nothing is
        // removed.
        this.beforeRemove(item);
        return this.items.remove(item);
    }

    @Override
    public Object remove(int index)
    {
        this.beforeRemoveAt(index);
        return this.items.remove(index);
    }

    @Override
    public boolean removeAll(java.util.Collection c)
    {
        return this.items.removeAll(c);
    }

    @Override
    public boolean retainAll(java.util.Collection c)
    {
        return this.items.retainAll(c);
    }

    /**
     * Stores a copy of item, or null, and returns the element that was replaced.
     */
    @Override
    public Object set(int index, Object item)
    {
        Object previous;
        if (this.readOnly)
        {
            throw new app.signing.ComponentException(0, "The method is not supported for this collection configuration");
        }

        if (this.items.get(index) != null)
        {
            app.signing.CloneableState delItem = (this.items.get(index) instanceof app.signing.CloneableState ? (app.signing.CloneableState)this.items.get(index) : null);
        }

        if (item == null)
        {
            previous = this.items.set(index, item);
        }
        else
        {
            app.signing.CloneableState cloneable = item instanceof app.signing.CloneableState ? (app.signing.CloneableState)item : null;
            app.signing.CloneableState newIten = cloneable.newInstance();
            newIten.copyFrom(cloneable);
            previous = this.items.set(index, newIten);
        }

        return previous;
    }

    @Override
    public int size()
    {
        return this.items.size();
    }

    /**
     * Returns a view backed by items, so changes through it bypass the hooks and readOnly.
     */
    @Override
    public List subList(int fromIndex, int toIndex)
    {
        return this.items.subList(fromIndex, toIndex);
    }
}

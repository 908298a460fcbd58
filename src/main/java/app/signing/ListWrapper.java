/*
 * Presents a List through ConvertingCollection's item conversion: elements pass through toInner on
 * the way in and fromInner on the way out, while the wrapped list remains the actual storage.
 * Mutating indexed calls throw UnsupportedOperationException when the inherited readOnly flag is
 * set. List iterators and sublists come back as further wrappers that carry the same readOnly
 * flag, so restrictions and conversion follow them.
 */
package app.signing;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

public abstract class ListWrapper extends ConvertingCollection implements List {
	protected List wrapped;

	public ListWrapper(List wrapped, boolean readOnly) {
		super(wrapped, readOnly);
		this.wrapped = wrapped;
	}

	@Override
	public void add(int index, Object element) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		wrapped.add(index, toInner(element));
	}

	@Override
	public boolean addAll(int index, Collection c) {
		throw new RuntimeException("AddAll is not yet implemented.");
	}

	@Override
	public Object get(int index) {
		return fromInner(wrapped.get(index));
	}

	@Override
	public int indexOf(Object item) {
		return wrapped.indexOf(toInner(item));
	}

	@Override
	public int lastIndexOf(Object item) {
		return wrapped.lastIndexOf(toInner(item));
	}

	@Override
	public ListIterator<Object> listIterator() {
		return listIterator(0);
	}

	@Override
	public ListIterator<Object> listIterator(int index) {
		return new ConvertingListIterator(this, wrapped.listIterator(index), readOnly);
	}

	@Override
	public Object remove(int index) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		return fromInner(wrapped.remove(index));
	}

	@Override
	public Object set(int index, Object element) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		return fromInner(wrapped.set(index, toInner(element)));
	}

	@Override
	public List<Object> subList(int fromIndex, int toIndex) {
		// The view wraps the inner list's own subList, so changes through it reach the wrapped
		// list by the List contract, and it passes this wrapper as source so its conversions match
		// this list's.
		return new SubListView(this, wrapped.subList(fromIndex, toIndex), readOnly);
	}

	@Override
	public Object[] toArray() {
		// Sizes the array to the current element count and delegates to the array-taking overload,
		// so returned items go through the same conversion as get.
		return toArray(new Object[size()]);
	}

}

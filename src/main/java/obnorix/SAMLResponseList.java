package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.SAMLResponseStore;
import app.signing.ListWrapper;
import app.signing.SamlStatus;

/**
 * A list class for internal use, aimed at application-level wrapping.
 */
public final class SAMLResponseList
    extends ListWrapper
    implements Cloneable {

  /**
   * Creates an empty list.
   */
  public SAMLResponseList() {
    // Starts writable, backed by a fresh SAMLResponseStore.
    super(new SAMLResponseStore(), false);
  }

  @Override
  public Object convertOut(Object source) {
    // Each call builds a new SAMLResponse around the stored state. Two reads of one index
    // therefore give different wrappers over the same SamlStatus.
    return wrap((SamlStatus) source);
  }

  @Override
  public boolean addAll(int i, Collection<? extends SAMLResponse> collection) {
    // Checked before anything is added, so a read-only list is left untouched.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator<? extends SAMLResponse> iterator = collection.iterator();
    // Taken before the loop consumes the iterator: true whenever the collection has at least one
    // element.
    boolean ret = iterator.hasNext();
    while (iterator.hasNext()) {
      try {
        // keeps the catch clause below legal
        if (false) {
          throw (CloneNotSupportedException) null;
        }
        // Inserts a clone, not the caller's object. Advancing i keeps the items in their original
        // order from the given index.
        add(i++, (SAMLResponse) iterator.next().clone());
      }
      catch (CloneNotSupportedException e) {
        add(i++, iterator.next());
      }
    }
    return ret;
  }

  @Override
  public Object clone() {
    // The copy holds fresh state objects and keeps the same readOnly flag.
    Vector<Object> list = new Vector<Object>();
    for (int i = 0; i < size(); i++) {
      SamlStatus item = unwrap(item(i));
      CloneableState clone = item.newInstance();
      clone.copyFrom(item);
      list.add(clone);
    }
    return new SAMLResponseList(list, readOnly);
  }

  public SAMLResponseList(List list, boolean readOnly) {
    super(list, readOnly);
  }

  /**
   * Converts a SAMLResponse to a SamlStatus.
   *
   * @param source Specifies a SAMLResponse.
   * @return A SamlStatus object.
   */
  public SamlStatus unwrap(SAMLResponse source) {
    return source.getContent();
  }

  @Override
  public boolean addAll(Collection<? extends SAMLResponse> items) {
    // Appends at the end by inserting at index size().
    return addAll(size(), items);
  }

  /**
   * Converts a SamlStatus to a SAMLResponse.
   *
   * @param source Specifies a SamlStatus.
   * @return A SAMLResponse object.
   */
  public SAMLResponse wrap(SamlStatus source) {
    return new SAMLResponse(source);
  }

  @Override
  public Object convertIn(Object source) {
    // The list stores the unwrapped SamlStatus, not the SAMLResponse wrapper.
    return unwrap((SAMLResponse) source);
  }

  /**
   * Returns an item at the given index.
   *
   * @param index The index of the item to retrieve.
   * @return An Item at the given index.
   */
  public SAMLResponse item(int index) {
    return (SAMLResponse) get(index);
  }

  @Override
  public int size() {
    return super.size();
  }
}

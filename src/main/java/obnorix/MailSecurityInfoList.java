package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.MailSecurityInfoStore;
import app.signing.ListWrapper;
import app.signing.State;
import app.signing.MailSecurityInfoData;

/**
 *
 * <p>Represents a collection of MailSecurityInfo objects.</p>
*/
public final class MailSecurityInfoList extends ListWrapper implements Cloneable {
  /**
   * Returns the length of the collection.
   *
   * @return the length
   */
  public int size() {
    return super.size();
  }

  /**
   * Return the MailSecurityInfo object at the specified index.
   *
   * @param Index
   * @return the item
   */
  public MailSecurityInfo item(int Index) {
    // The backing list holds MailSecurityInfoData states. This cast works because convertOut wraps
    // each state on the way out.
    return (MailSecurityInfo)get(Index);
  }

  /**
   * Create an empty list.
   */
  public MailSecurityInfoList() {
    // A new list starts writable, with readOnly false.
    super(new MailSecurityInfoStore(), false);
  }

  /**
   * Create a MailSecurityInfo wrapper for the specified state.
   *
   * @param state
   */
  public MailSecurityInfo wrap(MailSecurityInfoData state) {
    // Every call builds a new wrapper around the passed state, so distinct wrappers can share one
    // state.
    return new MailSecurityInfo(state);
  }

  /**
   * Get the state associated with a MailSecurityInfo wrapper.
   *
   * @param cert the wrapper
   * @return The state
   */
  public MailSecurityInfoData unwrap(MailSecurityInfo cert) {
    return cert.getState();
  }

  /**
   * Convert a MailSecurityInfo to its state.
   *
   * @param value the MailSecurityInfo.
   */
  @Override
  public Object convertIn(Object value) {
    return unwrap((MailSecurityInfo)value);
  }

  /**
   * Convert a state to a MailSecurityInfo.
   *
   * @param value the state.
   */
  @Override
  public Object convertOut(Object value) {
    return wrap((MailSecurityInfoData)value);
  }

  /**
   * clone uses this to wrap its freshly copied states, passing its own readOnly flag on.
   */
  public MailSecurityInfoList(List state, boolean readOnly) {
    super(state, readOnly);
  }

  /**
   * Appends the list of MailSecurityInfo objects c to the end of the collection.
   *
   * @param c the list
   *
   * @return <code>false</code> if the call didn't modify the collection
   */
   public boolean addAll(Collection<? extends MailSecurityInfo> c) {
    // Appending means inserting at the current size, with the same cloning and read-only rules.
    return addAll(this.size(), c);
  }

  /**
   * Inserts clones of the MailSecurityInfo objects of c into the collection starting at position i.
   *
   * @param i the starting position
   * @param c the list
   *
   * @return <code>false</code> if the call didn't modify the collection
   *
   * @throws UnsupportedOperationException if the list is read-only
   */
  public boolean addAll(int i, Collection<? extends MailSecurityInfo> c) {
    // Checked before touching c, so a read-only list is never partly changed, even when c is null
    // or empty.
    if (readOnly)
      throw new java.lang.UnsupportedOperationException
        ("Operation prohibited: list is read-only.");
    final Iterator<? extends MailSecurityInfo> iterator = c.iterator();
    // Taken before the loop: true exactly when c has at least one element.
    boolean returnValue = iterator.hasNext();
    while (iterator.hasNext())
      add(i++, (MailSecurityInfo)iterator.next().clone());
    return returnValue;
  }

  /**
   * Create a deep copy of the list.
   *
   * @return the clone
   */
  public Object clone() {
    final Vector clone = new Vector();
    State aClone, aSource;

    for (int i = 0; i < size(); i++) {
      aSource = unwrap(item(i));
      aClone = ((State)aSource).newInstance();
      aClone.copyFrom(aSource);
      clone.add(aClone);
    }
    // The copy keeps the source's readOnly flag, so cloning a read-only list yields a read-only
    // list.
    return new MailSecurityInfoList(clone, readOnly);
  }
}

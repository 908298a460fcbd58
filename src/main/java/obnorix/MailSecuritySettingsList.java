package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.EncryptionSettings;
import app.signing.ListWrapper;
import app.signing.MailSecuritySettingsStore;
import app.signing.State;

/**
 *
 * <p>Represents a collection of MailSecuritySettings objects.</p>
*/
public final class MailSecuritySettingsList extends ListWrapper implements Cloneable {
  /**
   * Returns the length of the collection.
   *
   * @return the length
   */
  public int size() {
    return super.size();
  }

  /**
   * Return the MailSecuritySettings object at the specified index.
   *
   * @param Index
   * @return the item
   */
  public MailSecuritySettings item(int Index) {
    // The cast holds because convertOut turns each stored EncryptionSettings into a
    // MailSecuritySettings wrapper.
    return (MailSecuritySettings)get(Index);
  }

  /**
   * Create an empty list.
   */
  public MailSecuritySettingsList() {
    // An empty list starts writable.
    super(new MailSecuritySettingsStore(), false);
  }

  /**
   * Create a MailSecuritySettings wrapper for the specified state.
   *
   * @param state
   */
  public MailSecuritySettings wrap(EncryptionSettings state) {
    // Makes a new wrapper on each call. The state itself is shared, not copied.
    return new MailSecuritySettings(state);
  }

  /**
   * Get the state associated with a MailSecuritySettings wrapper.
   *
   * @param cert the wrapper
   * @return The state
   */
  public EncryptionSettings unwrap(MailSecuritySettings cert) {
    return cert.getState();
  }

  /**
   * Convert a MailSecuritySettings to its state.
   *
   * @param value the MailSecuritySettings.
   */
  @Override
  public Object convertIn(Object value) {
    // Stored elements are states, not wrappers, so incoming wrappers are reduced to their
    // EncryptionSettings.
    return unwrap((MailSecuritySettings)value);
  }

  /**
   * Convert a state to a MailSecuritySettings.
   *
   * @param value the state.
   */
  @Override
  public Object convertOut(Object value) {
    return wrap((EncryptionSettings)value);
  }

  public MailSecuritySettingsList(List state, boolean readOnly) {
    // clone uses this to wrap its Vector of copied states and pass on its readOnly flag.
    super(state, readOnly);
  }

  /**
   * Appends the list of MailSecuritySettings objects c to the end of the collection.
   *
   * @param c the list
   *
   * @return <code>false</code> if the call didn't modify the collection
   */
   public boolean addAll(Collection<? extends MailSecuritySettings> c) {
    // Appends by inserting at size(), with the same cloning and read-only rules.
    return addAll(this.size(), c);
  }

  /**
   * Inserts clones of the MailSecuritySettings objects of c into the collection starting at position i.
   *
   * @param i the starting position
   * @param c the list
   *
   * @return <code>false</code> if the call didn't modify the collection
   *
   * @throws UnsupportedOperationException if the list is read-only
   */
  public boolean addAll(int i, Collection<? extends MailSecuritySettings> c) {
    // The read-only check comes first, so a refused call never inserts anything.
    if (readOnly)
      throw new java.lang.UnsupportedOperationException
        ("Operation prohibited: list is read-only.");
    final Iterator<? extends MailSecuritySettings> iterator = c.iterator();
    // Recorded before iterating: false only when c is empty.
    boolean returnValue = iterator.hasNext();
    while (iterator.hasNext())
      add(i++, (MailSecuritySettings)iterator.next().clone());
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
      // Each item gets a separate State, so the copy and the source never share settings.
      aClone = ((State)aSource).newInstance();
      aClone.copyFrom(aSource);
      clone.add(aClone);
    }
    // The copy inherits readOnly from this list.
    return new MailSecuritySettingsList(clone, readOnly);
  }
}

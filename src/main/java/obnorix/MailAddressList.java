/*
 * Adapts a list of MailAddressEntry objects to MailAddress values on top of ListWrapper: convertIn
 * unwraps a MailAddress to its entry and convertOut wraps an entry in a new MailAddress. Bulk adds
 * insert clones of the given addresses, and clone copies every entry into a new Vector-backed list
 * with the same read-only flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.MailAddressStore;
import app.signing.CloneableState;
import app.signing.MailAddressEntry;
import app.signing.ListWrapper;

public final class MailAddressList extends ListWrapper implements Cloneable {
  public MailAddressList() {
    super(new MailAddressStore(), false);
  }

  public Object getBackingList() {
    return wrapped;
  }

  @Override public boolean addAll(int index, Collection<? extends MailAddress> values) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    Iterator<? extends MailAddress> iter = values.iterator();
    // True exactly when the collection has at least one element, decided before any insert is
    // made.
    boolean result = iter.hasNext();
    for (; iter.hasNext(); index++) {
      try {
        // lets the compiler accept the fallback branch below
        if (false) {
          throw (CloneNotSupportedException) null;
        }
        // Inserts a clone so later edits to the caller's address don't reach the list; inserting
        // [a, b] at index 2 puts copies at 2 and 3.
        add(index, (MailAddress) iter.next().clone());
      } catch (CloneNotSupportedException ex) {
        index++;
        add(index, (MailAddress) iter.next());
      }
    }

    return result;
  }

  @Override public Object clone() {
    Vector clones = new Vector();
    for (int i = 0; i < size(); ++i) {
      MailAddressEntry entry = toInternal((MailAddress) get(i));
      CloneableState copy = entry.newInstance();
      copy.assign(entry);
      clones.add(copy);
    }
    return new MailAddressList(clones, readOnly);
  }

  public MailAddressList(List delegate, boolean readOnly) {
    super(delegate, readOnly);
  }

  @Override public Object convertOut(Object value) {
    // Builds a new wrapper on each call; two results for one entry are different objects sharing
    // that entry.
    return fromInternal((MailAddressEntry) value);
  }

  @Override public boolean addAll(Collection<? extends MailAddress> c) {
    return addAll(size(), c);
  }

  public MailAddressEntry toInternal(MailAddress entry) {
    return entry.getDelegate();
  }

  public MailAddress fromInternal(MailAddressEntry entry) {
    return new MailAddress(entry);
  }

  @Override public Object convertIn(Object value) {
    return toInternal((MailAddress) value);
  }

  public MailAddress item(int i) {
    return (MailAddress) get(i);
  }

  @Override public int size() {
    return super.size();
  }
}

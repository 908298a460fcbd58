/*
 * Presents a list of ConnectionSettings as TLSConnectionInfo elements: convertOut wraps each
 * stored ConnectionSettings in a new TLSConnectionInfo, and convertIn unwraps an element back to
 * its settings. Because a fresh wrapper is built on every read, two reads of one index give
 * distinct objects that share one settings object. Bulk adds and clone copy the settings instead
 * of sharing them.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ConnectionSettings;
import app.signing.ListWrapper;
import app.signing.ConnectionSettingsList;

/**
 *   Collection of TLSConnectionInfo objects.
 */
public final class TLSConnectionInfoList extends ListWrapper implements Cloneable {
  @Override
  public Object convertOut(final Object item) {
      return wrap((ConnectionSettings) item);

            }
  /**
   * Clones each incoming element before inserting it and advances index after each one, so [a, b]
   * inserted at 2 land at positions 2 and 3 in order. Returns true only when c is non-empty, and
   * throws when the list is read-only.
   */
  public boolean addAll(int index, Collection<? extends TLSConnectionInfo> c) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    Iterator i = c.iterator();
    boolean modified = i.hasNext();      while (i.hasNext()) {
      add(index++, (TLSConnectionInfo) ((TLSConnectionInfo) i.next()).clone());
    }
    return modified;
  }
  /**
   * Copies each entry's settings into a Vector and builds the new list with the same read-only
   * flag.
   */
  public Object clone() {
    Vector vector = new Vector();
    for (int i = 0; i < this.size(); i++) {
      CloneableState settings = (CloneableState) unwrap((TLSConnectionInfo) (this.get(i)));
      CloneableState newSettings = settings.newInstance();
      newSettings.copyFrom(settings);
      vector.add(newSettings);
    }
    return new TLSConnectionInfoList(vector, readOnly);

  }
  public ConnectionSettings unwrap(final TLSConnectionInfo item) {
      return ((ConnectionSettings) item.getSettings());

  }
  public boolean addAll(Collection<? extends TLSConnectionInfo> c) {
    return this.addAll(this.size(), c);
  }
  public TLSConnectionInfo wrap(final ConnectionSettings item) {
      return new TLSConnectionInfo((ConnectionSettings) item);

  }
  public TLSConnectionInfoList() {
    // The default list is backed by a new ConnectionSettingsList and is writable.
    super(new ConnectionSettingsList(), false);
  }
  @Override
  public Object convertIn(final Object item) {
      return unwrap((TLSConnectionInfo) item);

  }
  
  public TLSConnectionInfoList(List list, boolean readOnly) {
    super(list, readOnly);

  }
  /**
   *   Retrieves a TLSConnectionInfo item from the list at the specified index.
   */
  public TLSConnectionInfo item(int index) {
    return (TLSConnectionInfo) super.get(index);
  }
  /**
   *   Retrieves the number of items in the list.
   */
  public int size() {
    return super.size();
  }
}

/*
 * Presents a list of CertStatus records as CRLEntryInfo objects. The backing list stores
 * CertStatus values: convertIn unwraps a CRLEntryInfo and convertOut wraps a stored value in a new
 * CRLEntryInfo. A wrapper shares its record with the list, so its setters edit the stored entry.
 * Bulk adds and clone copy records instead of sharing them.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CertStatus;
import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.CertStatusList;

public final class CRLEntryInfoList extends ListWrapper implements Cloneable {

  public CRLEntryInfoList() {
    super(new CertStatusList(), false);
  }

  public CRLEntryInfoList(List backingList, boolean fixed) {
    super(backingList, fixed);
  }

  @Override
  public boolean addAll(Collection<? extends CRLEntryInfo> c) {
     return addAll(size(), c);
  }

  @Override
  public boolean addAll(int index, Collection<? extends CRLEntryInfo> c) {

    if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

    Iterator<? extends CRLEntryInfo> i = c.iterator();
    // True when c has at least one element, so an empty collection returns false.
    boolean result = i.hasNext();

    while (i.hasNext()) {

      CRLEntryInfo rec = i.next();

      // Inserts a clone rather than the caller's object, and advances index so elements keep c's
      // order. For example, index 2 with three items fills positions 2, 3 and 4.
      add(index++, (CRLEntryInfo) rec.clone());
    }

    return result;
  }

  public CRLEntryInfo item(int index) {
    return (CRLEntryInfo) get(index);
  }

  @Override
  public Object clone() {
    List list = new Vector();
    for (int i = 0; i < this.size(); i++) {
      CertStatus e = unwrap((CRLEntryInfo) get(i));
      CloneableState c = e.newInstance();
      c.copyFrom(e);
      list.add(c);
    }
    // The copy keeps this list's read-only flag.
    return new CRLEntryInfoList(list, readOnly);
  }

  @Override
  public int size() {
    return super.size();
  }

  @Override
  public Object convertIn(Object item) {
    return unwrap((CRLEntryInfo)item);
  }

  @Override
  public Object convertOut(Object item) {
    return wrap((CertStatus)item);
  }

  public CertStatus unwrap(CRLEntryInfo item) {
    return item.getEntry();
  }

  public CRLEntryInfo wrap(CertStatus item) {
    // A new wrapper on each call, so two item(i) calls give distinct objects around one entry.
    return new CRLEntryInfo(item);
  }

  public Object getBackingList() {
    return wrapped;
  }
}

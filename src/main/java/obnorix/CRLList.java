/*
 * Presents a store of CrlHolder objects as CRL objects. convertIn takes a CRL's holder through
 * getImpl, and convertOut wraps a stored holder in a new CRL. Bulk adds insert clones, and clone
 * copies each holder with newInstance and copyFrom, so neither shares holders with its source.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.CrlHolder;
import app.signing.CrlStore;
import app.signing.ListWrapper;

public final class CRLList extends ListWrapper implements Cloneable {

  public CRLList() {
    super(new CrlStore(), false);
  }

  public CRLList(List backingList, boolean fixed) {
    super(backingList, fixed);
  }

  @Override
  public boolean addAll(Collection<? extends CRL> c) {
     return addAll(size(), c);
  }

  @Override
  public boolean addAll(int index, Collection<? extends CRL> c) {

    if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

    Iterator<? extends CRL> i = c.iterator();
    // Result is true only when c is non-empty.
    boolean result = i.hasNext();

    while (i.hasNext()) {

      CRL rec = i.next();

      // Each clone goes at the next index, preserving c's order.
      add(index++, (CRL) rec.clone());
    }

    return result;
  }

  public CRL item(int index) {
    return (CRL) get(index);
  }

  @Override
  public Object clone() {
    List list = new Vector();
    for (int i = 0; i < this.size(); i++) {
      CrlHolder e = unwrap((CRL) get(i));
      CloneableState c = e.newInstance();
      c.copyFrom(e);
      list.add(c);
    }
    // Copies carry over the read-only flag unchanged.
    return new CRLList(list, readOnly);
  }

  @Override
  public int size() {
    return super.size();
  }

  @Override
  public Object convertIn(Object item) {
    return unwrap((CRL)item);
  }

  @Override
  public Object convertOut(Object item) {
    return wrap((CrlHolder)item);
  }

  public CrlHolder unwrap(CRL item) {
    return item.getImpl();
  }

  public CRL wrap(CrlHolder item) {
    return new CRL(item);
  }

  public Object getBackingList() {
    return wrapped;
  }
}

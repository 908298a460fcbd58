/*
 * Presents a list of CertificateSpec values as Certificate objects, with wrap and unwrap moving
 * between the two and convertIn and convertOut casting and applying them. Bulk adds insert clones
 * of the given items rather than the items themselves, and clone builds a new list from copies of
 * each stored spec made with newInstance and copyFrom.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CertificateSpecList;
import app.signing.CertificateSpec;
import app.signing.CloneableState;
import app.signing.ListWrapper;

public final class CertificateList extends ListWrapper implements Cloneable {
  public CertificateList(List wrapped, boolean readOnly) {
    super(wrapped, readOnly);

  }

  public CertificateList() {
    super(new CertificateSpecList(), false);

  }

  @Override
  public boolean addAll(Collection<? extends Certificate> items) {
    // Appends at the end through the indexed addAll, so the read-only check and cloning apply here
    // too.
    return addAll(size(), items);
  }

  public CertificateSpec unwrap(Certificate item) {
    return item.getData();
  }

  public Certificate wrap(CertificateSpec value) {
    return new Certificate(value);
  }

  @Override
  public Object convertIn(Object value) {
    // The cast means any value that is not a Certificate throws ClassCastException.
    return unwrap((Certificate) value);
  }

  @Override
  public Object convertOut(Object value) {
    return wrap((CertificateSpec) value);
  }

  public Certificate item(int index) {
    return (Certificate) get(index);
  }

  @Override
  public int size() {
    return super.size();
  }

  public Object getStore() {
    return wrapped;
  }

  @Override
  public boolean addAll(int index, Collection<? extends Certificate> items) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    boolean smthAdded = false;
    // Incrementing index keeps the items in iteration order, so two items added at 3 land at 3 and
    // 4; an empty collection adds nothing and returns false.
    for (Iterator<? extends Certificate> i = items.iterator(); i.hasNext();) {
      smthAdded = true;
      add(index++, (Certificate) i.next().clone());
    }
    return smthAdded;
  }

  @Override
  public Object clone() {

    List copyOfList = new Vector();

    for (int i = 0; i < this.size(); i++) {
      CertificateSpec value1 = this.unwrap(this.item(i));
      CloneableState value2 = value1.newInstance();
      value2.copyFrom(value1);
      copyOfList.add(value2);
    }
    // The copy keeps this list's readOnly flag.
    return new CertificateList(copyOfList, readOnly);
  }

}

package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.SSHTermData;
import app.signing.TermDataList;

/**
 * A list of SSHTerm
 */
public final class SSHTermList extends ListWrapper implements Cloneable {
  public SSHTermList() {
    super(new TermDataList(), false);
  }

  @Override
  public Object convertOut(Object or) {
    // Each call wraps the stored SSHTermData in a new SSHTerm that shares that holder.
    return wrap((SSHTermData) or);
  }

  @Override
  public boolean addAll(int param, Collection<? extends SSHTerm> col) {
    // Read-only lists reject the call before any insertion happens.
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    Iterator<? extends SSHTerm> it = col.iterator();
    // The result is true exactly when the collection is non-empty.
    boolean result = it.hasNext();
    int index = param;
    while (it.hasNext()) {
      try {
        // keeps the catch below legal: clone() declares no checked exception
        if (false) {
          throw new CloneNotSupportedException();
        }
        // Clones are inserted at increasing indexes, which preserves the caller's order and avoids
        // sharing holders with the caller's objects.
        add(index++, (SSHTerm) it.next().clone());
      } catch (CloneNotSupportedException e) {
        add(index++, (it.next()));
      }
    }
    return result;
  }

  /**
   * A deep clone of this object
   * @return A deep clone of this object
   */
  @Override
  public Object clone() {
    Vector xv = new Vector<>();
    for (int i = 0; i < this.size(); i++) {
      // Every element's holder is copied into a new state object, and the copy keeps this list's
      // read-only flag.
      CloneableState source = unwrap((SSHTerm) get(i));
      CloneableState cs = source.newInstance();
      cs.copyFrom(source);
      xv.add(cs);
    }
    return new SSHTermList(xv, readOnly);
  }

  public SSHTermList(List xa, boolean ro) {
    super(xa, ro);
  }

  public SSHTermData unwrap(SSHTerm i) {
    return i.getTermData();
  }

  @Override
  public boolean addAll(Collection<? extends SSHTerm> col) {
    return addAll(size(), col);
  }

  public SSHTerm wrap(SSHTermData or) {
    return new SSHTerm(or);
  }

  @Override
  public Object convertIn(Object i) {
    return unwrap((SSHTerm) i);
  }

  public SSHTerm item(int idx) {
    return (SSHTerm) (get(idx));
  }

  @Override
  public int size() {
    return super.size();
  }
}

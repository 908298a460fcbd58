/*
 * Lists XAdESSignature objects over a delegate list of XAdESSignatureData: convertIn unwraps a
 * signature to its data, and convertOut wraps data in a new XAdESSignature. Both clone and addAll
 * copy element state, so the result shares no data objects with its source.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.XAdESSignatureData;
import app.signing.ListWrapper;
import app.signing.ProxySession;

public final class XAdESSignatureList extends ListWrapper implements Cloneable {
  public XAdESSignatureList() {
    // The default list is writable.
    super(new ProxySession(), false);
  }

  @Override
  public Object clone() {
    Vector result = new Vector();
    // Copies each element's data through newInstance and copyFrom; the new list keeps this list's
    // readOnly flag.
    for (int i = 0, c = size(); i < c; ++i) {
      XAdESSignatureData e = unwrap((XAdESSignature) this.get(i));
      CloneableState s = e.newInstance();
      s.copyFrom(e);
      result.add(s);
    }
    return new XAdESSignatureList(result, readOnly);
  }

  public XAdESSignatureList(List delegate, boolean readOnly) {
    super(delegate, readOnly);
  }

  public XAdESSignatureData unwrap(XAdESSignature o) {
    return o.getDelegate();
  }

  @Override
  public boolean addAll(Collection<? extends XAdESSignature> elements) {
    return addAll(size(), elements);
  }

  public XAdESSignature wrap(XAdESSignatureData e) {
    return new XAdESSignature(e);
  }

  @Override
  public boolean addAll(int pos, Collection<? extends XAdESSignature> collection) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    boolean result = false;
    // result becomes true once an element is inserted, so an empty collection returns false; pos
    // advances so the elements keep their collection order.
    for (Iterator<? extends XAdESSignature> i = collection.iterator(); i.hasNext(); result = true) {
      try {
        // never taken; lets the fallback branch below compile
        if (false) {
          throw new CloneNotSupportedException();
        }
        // Inserts a clone with its own data object instead of the caller's signature.
        add(pos++, (XAdESSignature) i.next().clone());
      } catch (CloneNotSupportedException ex) {
        add(pos++, i.next());
      }
    }
    return result;
  }

  @Override
  public Object convertIn(Object o) {
    return unwrap((XAdESSignature) o);
  }

  public XAdESSignature item(int index) {
    return (XAdESSignature) get(index);
  }

  @Override
  public int size() {
    return super.size();
  }

  @Override
  public Object convertOut(Object o) {
    return wrap((XAdESSignatureData) o);
  }
}

/*
 * Presents a list of SignatureWidget records as PDFWidget objects: convertIn unwraps a wrapper to
 * its record and convertOut wraps a record, and ListWrapper does the list work around those two.
 * The default list is writable and backed by a PDFWidgetStore, while the other constructor takes
 * any list and a read-only flag. addAll inserts clones of the given widgets, and clone copies each
 * record into a new list with the same flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.PDFWidgetStore;
import app.signing.SignatureWidget;

public final class PDFWidgetList extends ListWrapper implements Cloneable {
  // Cloneable features
  public PDFWidgetList(List l, boolean ro) {
    super(l, ro);
  }

  public boolean addAll(int index, Collection<? extends PDFWidget> c) {
    // The read-only check runs before anything is inserted, so a read-only list is left untouched.
    if (this.readOnly)
      throw new UnsupportedOperationException(
        "Operation prohibited: list is read-only.");
    Iterator i = c.iterator();
    // Reports a change whenever the collection is non-empty; an empty collection returns false and
    // leaves the list as it was.
    boolean modified = i.hasNext();
    while (i.hasNext()) {
      // Each incoming widget is cloned, so the list receives a copy rather than the caller's
      // wrapper. The index advances after each insert to keep the input order, so inserting A and
      // B at 2 puts A at 2 and B at 3.
      PDFWidget o = (PDFWidget)((PDFWidget)i.next()).clone();
      this.add(index, o);
      ++index;
    }
    return modified;
  }
  public boolean addAll(Collection<? extends PDFWidget> c) {
    // Appends by inserting at the current size.
    return addAll(this.size(), c);
  }
  public Object clone() {
    Vector l = new Vector();
    for (int i = 0; i < size(); ++i) {
      // Each record is copied with createNew and assign, and the new list collects raw records
      // rather than wrappers.
      SignatureWidget source = this.unwrap((PDFWidget)this.get(i));
      CloneableState copy = source.createNew();
      copy.assign(source);
      l.add(copy);
    }
    return new PDFWidgetList(l, readOnly);
  }

  // Wrapping and unwrapping
  public SignatureWidget unwrap(PDFWidget o) {return o.getRecord();}
  public PDFWidget wrap(SignatureWidget r) {return new PDFWidget(r);}

  // Finalization and construction
  public PDFWidgetList() {
    super((List)(new PDFWidgetStore()), false);
  }

  // Collection interface
  public PDFWidget item(int index) {return (PDFWidget)get(index);}
  public int size() {return super.size();}

  // ListWrapper
  public Object convertIn(Object in) {return unwrap((PDFWidget)in);}
  public Object convertOut(Object out) {return wrap((SignatureWidget)out);}
}

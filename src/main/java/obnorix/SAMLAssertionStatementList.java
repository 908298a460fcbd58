/*
 * Holds SamlStatementRecord objects on top of ListWrapper and presents them as
 * SAMLAssertionStatement items. convertIn unwraps an incoming item to its record. convertOut wraps
 * a stored record in a new SAMLAssertionStatement that shares that record. clone and addAll both
 * copy elements, so the new list or the inserted items do not share records with their source.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.SamlStatementRecord;
import app.signing.SAMLAssertionStatementStore;

public final class SAMLAssertionStatementList extends ListWrapper implements Cloneable {
  
  /**
   * A new list starts empty over a fresh SAMLAssertionStatementStore and is writable.
   */
  public SAMLAssertionStatementList() {
    super(new SAMLAssertionStatementStore(), false);
  }

  /**
   * Each element read through get is unwrapped, and a copy of its record is made with newInstance
   * and copyFrom. The copies go into a plain Vector that backs the clone, which keeps this list's
   * read-only flag.
   */
  public Object clone(){
    java.util.Vector v = new java.util.Vector();
    for (int i = 0; i < this.size(); i++) {
      SamlStatementRecord _el = this.unwrap((SAMLAssertionStatement)this.get(i));
      CloneableState _target = _el.newInstance();
      _target.copyFrom(_el);
      v.add(_target);
    }
    return new SAMLAssertionStatementList(v, this.readOnly);
  }

  public SAMLAssertionStatementList(java.util.List oData, boolean readOnly) {
    super(oData, readOnly);
  }

  /**
   * Appends by inserting at position size().
   */
  public boolean addAll(Collection<? extends SAMLAssertionStatement> parts) {
    return addAll(size(), parts);
  }
  
  @Override
  public boolean addAll(int location, Collection<? extends SAMLAssertionStatement> parts) {
    // The read-only check comes first, so a read-only list throws before any element is inserted.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    // index advances once per item, keeping the input order: location 2 with three parts inserts
    // at 2, 3 and 4.
    int index = location;
    boolean result = false;
    final CloneNotSupportedException cloneNotSupported = null;
    for (Iterator<? extends SAMLAssertionStatement> iter = parts.iterator(); iter.hasNext();) {
      // result becomes true once any part is seen; an empty collection returns false and changes
      // nothing.
      result = true;
      try {
        if (false) {
          throw cloneNotSupported;
        }
        SAMLAssertionStatement _el = iter.next();
        // A clone is inserted rather than the caller's object, so later edits to the caller's item
        // do not reach this list.
        add(index++, (SAMLAssertionStatement)_el.clone());
      } catch (CloneNotSupportedException e) {
        add(index++, iter.next());
      }
    }
    return result;
  }

  public int size() {
    return super.size();
  }

  /**
   * Returns the raw list of records, not the wrapper objects.
   */
  public Object getBackingList() {
    return wrapped;
  }

  public SAMLAssertionStatement wrap(SamlStatementRecord oData){
    SAMLAssertionStatement wrapped = new SAMLAssertionStatement(oData);
    return wrapped;
  }

  @Override
  public Object convertOut(Object element){
    return wrap((SamlStatementRecord)element);
  }

  public SamlStatementRecord unwrap(SAMLAssertionStatement element){
    return element.getAssertionStatementData();
  }

  @Override
  public Object convertIn(Object element){
    return unwrap((SAMLAssertionStatement)element);
  }

  public SAMLAssertionStatement item(int index){
    return (SAMLAssertionStatement)super.get(index);
  }
}

/*
 * Holds SamlAuthnContextSettings objects on top of ListWrapper and presents them as SAMLAuthnQuery
 * items. convertIn stores an item's settings, and convertOut wraps stored settings in a new
 * SAMLAuthnQuery that shares them. clone and addAll copy elements, so neither the new list nor the
 * inserted items share settings with their source.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;

import app.signing.CloneableState;
import app.signing.SAMLAuthnQueryStore;
import app.signing.ListWrapper;
import app.signing.SamlAuthnContextSettings;

public final class SAMLAuthnQueryList extends ListWrapper implements Cloneable {

  /**
   * Starts empty over a new SAMLAuthnQueryStore and is writable.
   */
  public SAMLAuthnQueryList() {
    super(new SAMLAuthnQueryStore(), false);
  }

  /**
   * Each element's settings are copied through newInstance and copyFrom into a plain Vector that
   * backs the clone, which keeps the read-only flag.
   */
  public Object clone(){
    java.util.Vector v = new java.util.Vector();
    for (int i = 0; i < this.size(); i++) {
      SamlAuthnContextSettings _el = this.unwrap((SAMLAuthnQuery)this.get(i));
      CloneableState _target = _el.newInstance();
      _target.copyFrom(_el);
      v.add(_target);
    }
    return new SAMLAuthnQueryList(v, this.readOnly);
  }

  public SAMLAuthnQueryList(java.util.List oData, boolean readOnly) {
    super(oData, readOnly);
  }

  /**
   * Appends by inserting at size().
   */
  public boolean addAll(Collection<? extends SAMLAuthnQuery> parts) {
    return addAll(size(), parts);
  }
  
  @Override
  public boolean addAll(int location, Collection<? extends SAMLAuthnQuery> parts) {
    // A read-only list throws before any insertion.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    // Each inserted clone moves index on by one: location 1 with two parts fills positions 1 and
    // 2.
    int index = location;
    // An empty collection returns false and inserts nothing.
    boolean result = false;
    final CloneNotSupportedException cloneNotSupported = null;
    for (Iterator<? extends SAMLAuthnQuery> iter = parts.iterator(); iter.hasNext();) {
      result = true;
      try {
        if (false) {
          throw cloneNotSupported;
        }
        SAMLAuthnQuery _el = iter.next();
        add(index++, (SAMLAuthnQuery)_el.clone());
      } catch (CloneNotSupportedException e) {
        add(index++, iter.next());
      }
    }
    return result;
  }

  public int size() {
    return super.size();
  }
  public SAMLAuthnQuery wrap(SamlAuthnContextSettings oData){
    SAMLAuthnQuery wrapped = new SAMLAuthnQuery(oData);
    return wrapped;
  }

  @Override
  public Object convertOut(Object element){
    return wrap((SamlAuthnContextSettings)element);
  }

  public SamlAuthnContextSettings unwrap(SAMLAuthnQuery element){
    return element.getAuthnQueryData();
  }

  @Override
  public Object convertIn(Object element){
    return unwrap((SAMLAuthnQuery)element);
  }

  /**
   * Returns the element at index as a SAMLAuthnQuery.
   */
  public SAMLAuthnQuery item(int index){
    return (SAMLAuthnQuery)super.get(index);
  }
}

/*
 * Holds SamlAuthnRequest records on top of ListWrapper and presents them as SAMLAuthnRequest
 * items. convertIn unwraps an item to its record, and convertOut wraps a record in a new
 * SAMLAuthnRequest sharing it. clone copies every record into a Vector-backed list, and addAll
 * inserts clones, so neither shares records with its source.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.SamlAuthnRequest;
import app.signing.SAMLAuthnRequestStore;

public final class SAMLAuthnRequestList extends ListWrapper implements Cloneable {
  
  /**
   * Starts empty over a new SAMLAuthnRequestStore and is writable.
   */
  public SAMLAuthnRequestList() {
    super(new SAMLAuthnRequestStore(), false);
  }

  /**
   * Copies each element's record with newInstance and copyFrom. The clone keeps the read-only flag
   * but is backed by a plain Vector.
   */
  public Object clone(){
    java.util.Vector v = new java.util.Vector();
    for (int i = 0; i < this.size(); i++) {
      SamlAuthnRequest _el = this.unwrap((SAMLAuthnRequest)this.get(i));
      CloneableState _target = _el.newInstance();
      _target.copyFrom(_el);
      v.add(_target);
    }
    return new SAMLAuthnRequestList(v, this.readOnly);
  }

  public SAMLAuthnRequestList(java.util.List oData, boolean readOnly) {
    super(oData, readOnly);
  }

  /**
   * Appends by passing size() as the insertion point.
   */
  public boolean addAll(Collection<? extends SAMLAuthnRequest> parts) {
    return addAll(size(), parts);
  }
  
  @Override
  public boolean addAll(int location, Collection<? extends SAMLAuthnRequest> parts) {
    // Throws before any change when the list is read-only.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    // The insertion point moves on per item: location 3 with two parts fills 3 and 4.
    int index = location;
    // Returns false only when parts is empty, in which case nothing is inserted.
    boolean result = false;
    final CloneNotSupportedException cloneNotSupported = null;
    for (Iterator<? extends SAMLAuthnRequest> iter = parts.iterator(); iter.hasNext();) {
      result = true;
      try {
        if (false) {
          throw cloneNotSupported;
        }
        SAMLAuthnRequest _el = iter.next();
        // A clone is inserted, so the caller's request objects stay outside the list.
        add(index++, (SAMLAuthnRequest)_el.clone());
      } catch (CloneNotSupportedException e) {
        add(index++, iter.next());
      }
    }
    return result;
  }

  public int size() {
    return super.size();
  }
  public SAMLAuthnRequest wrap(SamlAuthnRequest oData){
    SAMLAuthnRequest wrapped = new SAMLAuthnRequest(oData);
    return wrapped;
  }

  @Override
  public Object convertOut(Object element){
    return wrap((SamlAuthnRequest)element);
  }

  public SamlAuthnRequest unwrap(SAMLAuthnRequest element){
    return element.getAuthnRequestData();
  }

  @Override
  public Object convertIn(Object element){
    return unwrap((SAMLAuthnRequest)element);
  }

  public SAMLAuthnRequest item(int index){
    return (SAMLAuthnRequest)super.get(index);
  }
}

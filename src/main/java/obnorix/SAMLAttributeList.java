/*
 * Holds SamlAttributeState objects on top of ListWrapper and presents them as SAMLAttribute items.
 * convertIn stores an item's underlying state, and convertOut wraps a stored state in a new
 * SAMLAttribute sharing it. clone copies every state into a Vector-backed list with the same
 * read-only flag. addAll inserts clones of the given attributes in input order.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;

import app.signing.CloneableState;
import app.signing.SamlAttributeStateList;
import app.signing.ListWrapper;
import app.signing.SamlAttributeState;

public final class SAMLAttributeList extends ListWrapper implements Cloneable {
  
  /**
   * Starts empty over a new SamlAttributeStateList and is writable.
   */
  public SAMLAttributeList() {
    super(new SamlAttributeStateList(), false);
  }

  /**
   * get(i) is cast to SAMLAttribute and unwrapped. Its state is copied, so the clone shares no
   * state with this list.
   */
  public Object clone(){
    java.util.Vector v = new java.util.Vector();
    for (int i = 0; i < this.size(); i++) {
      SamlAttributeState _el = this.unwrap((SAMLAttribute)this.get(i));
      CloneableState _target = _el.newInstance();
      _target.copyFrom(_el);
      v.add(_target);
    }
    return new SAMLAttributeList(v, this.readOnly);
  }

  public SAMLAttributeList(java.util.List oData, boolean readOnly) {
    super(oData, readOnly);
  }

  /**
   * Passing size() as the location appends after the last element.
   */
  public boolean addAll(Collection<? extends SAMLAttribute> parts) {
    return addAll(size(), parts);
  }
  
  @Override
  public boolean addAll(int location, Collection<? extends SAMLAttribute> parts) {
    // Throws before inserting anything when the list is read-only.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    int index = location;
    // Stays false for an empty collection, which leaves the list unchanged; any part sets it to
    // true.
    boolean result = false;
    final CloneNotSupportedException cloneNotSupported = null;
    for (Iterator<? extends SAMLAttribute> iter = parts.iterator(); iter.hasNext();) {
      result = true;
      try {
        if (false) {
          throw cloneNotSupported;
        }
        SAMLAttribute _el = iter.next();
        // Inserts a clone at index, then moves index on: location 0 with two parts fills 0 and 1.
        add(index++, (SAMLAttribute)_el.clone());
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
   * Gives the underlying list of SamlAttributeState objects, not SAMLAttribute wrappers.
   */
  public Object getBackingList() {
    return wrapped;
  }

  public SAMLAttribute wrap(SamlAttributeState oData){
    SAMLAttribute wrapped = new SAMLAttribute(oData);
    return wrapped;
  }

  @Override
  public Object convertOut(Object element){
    return wrap((SamlAttributeState)element);
  }

  public SamlAttributeState unwrap(SAMLAttribute element){
    return element.getAttributeData();
  }

  @Override
  public Object convertIn(Object element){
    return unwrap((SAMLAttribute)element);
  }

  public SAMLAttribute item(int index){
    return (SAMLAttribute)super.get(index);
  }
}

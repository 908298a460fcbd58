/*
 * Keeps OCSP responses in a ListWrapper backed by holder objects, turning each OCSPResponse into
 * its OcspResponseHolder on the way in and into a fresh wrapper on the way out. Bulk adds store
 * clones of the given responses, and clone copies every holder, so a copy and its original do not
 * share response state.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.OcspResponseHolder;
import app.signing.OcspResponseList;

public final class OCSPResponseList extends ListWrapper implements Cloneable {
  public OCSPResponseList()
  {
    super( new OcspResponseList(), false );
  }

  public Object getList()
  {
    return wrapped;
  }

  @Override
  public boolean addAll(int index, Collection<? extends OCSPResponse> c)
  {
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    Iterator<? extends OCSPResponse> itr = c.iterator();
    // True exactly when c has at least one element, worked out before the loop consumes the
    // iterator.
    boolean ret = itr.hasNext();
    while (itr.hasNext()) {
      // The post-increment keeps the source order: adding two responses at index 3 places them at
      // 3 and 4.
      add(index++, (OCSPResponse)itr.next().clone());
    }
    return ret;
  }
  @Override
  public boolean addAll(Collection<? extends OCSPResponse> c)
  {
    return addAll(size(), c);
  }

  @Override
  public Object convertIn(Object arg0){
    // Returns the holder the wrapper already refers to, not a copy.
    return (OcspResponseHolder)unwrap((OCSPResponse)arg0);
  }

  @Override
  public Object convertOut(Object arg0){
    // Builds a new OCSPResponse around the same holder, so changes made through it reach the
    // stored entry.
    return wrap((OcspResponseHolder)arg0);
  }

  public OCSPResponse item(int index){
    return (OCSPResponse)get(index);
  }

  public OcspResponseHolder unwrap(OCSPResponse arg0){
    return arg0.getNative();
  }
  public OCSPResponse wrap(OcspResponseHolder arg0){
    return new OCSPResponse(arg0);
  }

  @Override
  public int size()
  {
    return super.size();
  }

  @Override
  public Object clone() {
    // Deep copy: each holder is duplicated through newInstance and copyFrom, and the new list
    // keeps this list's read-only flag.
    Vector newVector = new Vector();
    for (int i=0; i < size(); i++) {
      OcspResponseHolder source = unwrap((OCSPResponse)get(i));
      CloneableState copy = source.newInstance();
      copy.copyFrom(source);
      newVector.add(copy);
    }
    return new OCSPResponseList(newVector, this.readOnly);
  }

  public OCSPResponseList(List v, boolean readonly) {
    super(v, readonly);
  }
}

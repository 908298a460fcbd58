/*
 * Presents an internal list of TimestampDetails as TimestampInfo objects. convertOut wraps a
 * details object in a new TimestampInfo, and convertIn takes back the details a TimestampInfo
 * holds. The no-argument constructor starts from an empty, writable TimestampDetailsList. Both
 * addAll methods insert clones of the given items, so the list never holds the caller's objects.
 * clone copies every details object into a new list and keeps the read-only flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.TimestampDetailsList;
import app.signing.TimestampDetails;

public final class TimestampInfoList extends ListWrapper implements Cloneable {

  public TimestampInfoList() {
    super(new TimestampDetailsList(), false);
  }
  
  public TimestampInfoList(List list, boolean readOnly) {
    super(list, readOnly);
  }
  
  @Override
  public int size() { return super.size(); }
  public TimestampInfo item(int index) {
    return (TimestampInfo) get(index);
  }
  
  @Override
  public Object convertOut(Object internalObject) {
    // Each call builds a fresh wrapper, so two reads of one element return different TimestampInfo
    // objects over the same details.
    return wrap((TimestampDetails) internalObject);
  }
  
  @Override
  public Object convertIn(Object externalObject) {
    return unwrap((TimestampInfo) externalObject);
  }

  public TimestampInfo wrap(TimestampDetails timestamp) {
    return new TimestampInfo(timestamp);
  }
  
  public TimestampDetails unwrap(TimestampInfo timestamp) {
    return timestamp.getTimestamp();
  }

  @Override
  public boolean addAll(int index, Collection<? extends TimestampInfo> c) {
    // The check runs before the iterator is touched, so a read-only list rejects the call even
    // when c is empty.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator<? extends TimestampInfo> iterator = c.iterator();

    // The result only says whether c had any elements. An empty collection returns false and
    // changes nothing.
    boolean result = iterator.hasNext();

    while (iterator.hasNext()) {

      // Every element is cloned before insertion, and index moves forward after each one to keep
      // the source order. For example, adding [a, b] at index 2 puts a copy of a at 2 and a copy
      // of b at 3.
      add(index, (TimestampInfo) iterator.next().clone());

      ++index;
    }

    return result;
  }

  @Override
  public boolean addAll(Collection<? extends TimestampInfo> c) {
    // Appending is the indexed form called with the current size, so it goes through the same
    // read-only check and cloning.
    return addAll(size(), c);
  }

  @Override
  public Object clone() {
    // The new list is filled with copied details objects rather than wrappers, because the
    // constructor takes the internal list.
    Vector newWrapped = new Vector();

    for (int i = 0; i < this.size(); i++) {
      TimestampInfo obj = (TimestampInfo) this.get(i);
      TimestampDetails internal = unwrap(obj);
      CloneableState copy = internal.createNew();
      copy.assign(internal);
      newWrapped.add(copy);
    }

    return new TimestampInfoList(newWrapped, readOnly);
  }


}

/*
 * Keeps POP3MessageInfoData entries in a backing list held by ListWrapper and presents them as
 * POP3MessageInfo objects: convertOut wraps a stored entry in a new wrapper, and convertIn takes
 * the entry back out of a wrapper. A wrapper made by convertOut shares its entry with the list.
 * addAll instead inserts clones of the given wrappers, and clone copies every entry.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.POP3MessageInfoStore;
import app.signing.POP3MessageInfoData;

/**
 * Stores POP3MessageInfoData entries and hands out POP3MessageInfo wrappers through convertOut and
 * convertIn.
 */
public final class POP3MessageInfoList extends ListWrapper implements Cloneable{
  
  /**
   * The default backing store is a new POP3MessageInfoStore, and the list is writable.
   */
  public POP3MessageInfoList(){
    super(new POP3MessageInfoStore(), false);
  }
  
  public POP3MessageInfoData unwrap(POP3MessageInfo wrapped){
    return wrapped.getEntry();
  }
  
  public POP3MessageInfo wrap(POP3MessageInfoData container){
    return new POP3MessageInfo(container);
  }
  
  @Override
  public Object convertOut(Object entry){
    return wrap((POP3MessageInfoData)entry);
  }
  
  @Override
  public Object convertIn(Object wrapped){
    return unwrap((POP3MessageInfo)wrapped);
  }
  
  public POP3MessageInfo item(int index){
    return (POP3MessageInfo)this.get(index);
  }
  
  public int size(){
    return super.size();
  }
  
  /**
   * Inserts a clone of each element at consecutive positions starting from index, so index 2 with
   * three elements fills positions 2, 3 and 4. It returns true only when c was non-empty, and it
   * throws before touching anything when the list is read-only.
   */
  public boolean addAll(int index, Collection<? extends POP3MessageInfo> c){
    if(readOnly)throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    Iterator<? extends POP3MessageInfo> e = c.iterator();
    boolean b = e.hasNext();
    for (; e.hasNext();) {
      int i = index++;
      try{
        // keeps the handler below legal, clone() declares no checked exception
        if (false) throw (CloneNotSupportedException) null;
        this.add(i, (POP3MessageInfo)(e.next().clone()));
      } catch (CloneNotSupportedException e2){
        this.add(index++, e.next());
      }
    }
    return b;
  }
  
  /**
   * Appends by starting the insert at the current size.
   */
  public boolean addAll(Collection<? extends POP3MessageInfo> c){
    return addAll(size(), c);
  }
  
  /**
   * clone uses this constructor to build a list over a new Vector of copied entries.
   */
  public POP3MessageInfoList(List base, boolean readOnly){
    super(base, readOnly);
  }
  
  /**
   * Each entry is copied through newInstance and copyFrom into a new Vector, and the copy keeps
   * this list's read-only flag, so edits to either list's entries do not reach the other.
   */
  public Object clone(){
    List base = new Vector();
    for (int i = 0; i < this.size(); i++){
      POP3MessageInfoData e_ = unwrap(item(i));
      CloneableState e = e_.newInstance();
      e.copyFrom(e_);
      base.add(e);
    }
    return new POP3MessageInfoList(base, this.readOnly);
  }
  
}

/*
 * Adapts a ListWrapper to hold WebDAVListEntry objects on top of a list of DavEntry handles.
 * convertIn unwraps an entry to its handle, and convertOut wraps a handle in a new
 * WebDAVListEntry, so each conversion out yields a fresh wrapper object. addAll inserts clones
 * rather than the caller's own entries. clone copies each handle's state into a new list that
 * keeps the read-only flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.BackingList;
import app.signing.CloneableState;
import app.signing.DavEntry;
import app.signing.ListWrapper;

public final class WebDAVListEntryList extends ListWrapper implements Cloneable {
  public DavEntry getEntryHandle(WebDAVListEntry controlClass) { return controlClass.getEntry(); }
  public WebDAVListEntry wrapEntryHandle(DavEntry handle) { return new WebDAVListEntry(handle); }
  
  public WebDAVListEntry item(int index) { return (WebDAVListEntry) get(index); }

  public int size() { return super.size(); }

  /**
   * Builds the list over a new BackingList with readOnly false, so it can be changed.
   */
  public WebDAVListEntryList() { super(new BackingList(), false); }

  public boolean addAll(Collection<? extends WebDAVListEntry> c) { return addAll(size(), c); }


  @SuppressWarnings("unchecked")
  public boolean addAll(int index, Collection<? extends WebDAVListEntry> c)
  {
    boolean result = false;
    // The check runs before the iterator is read, so a read-only list throws even for an empty
    // collection.
    if (readOnly)
    throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    Iterator<? extends WebDAVListEntry> iterator = c.iterator();
    // The result is true for any non-empty collection and false for an empty one, which leaves the
    // list unchanged.
    if (iterator.hasNext()) result = true;
    while (iterator.hasNext())
    {
      // Each element is cloned, and index advances after each add so source order is kept:
      // inserting [a, b] at 2 puts a's clone at 2 and b's at 3.
      add(index++, (WebDAVListEntry) iterator.next().clone());
    }
    return result;
  }
  
  public Object clone() {
    Vector _tmpList = new Vector();
    for (int i = 0; i < size(); i++) {
      // The copy is a new object from newInstance filled by copyFrom, not the original handle.
      CloneableState _entryClone = getEntryHandle((WebDAVListEntry)get(i)).newInstance(); 
      _entryClone.copyFrom(getEntryHandle((WebDAVListEntry)get(i)));
      _tmpList.add(_entryClone);
    }
    // The copy keeps this list's readOnly flag.
    return new WebDAVListEntryList(_tmpList, readOnly);
  }
  
  public WebDAVListEntryList(List list, boolean readOnly) {
	super(list, readOnly);
  }

  
  @Override
  public Object convertIn(Object controlClass) {
    return getEntryHandle((WebDAVListEntry)controlClass);
  }

  @Override
  public Object convertOut(Object handle) {
    return wrapEntryHandle((DavEntry) handle);
  }

}

/*
 * Typed list of SSHConnectionInfo built on ListWrapper. convertIn and convertOut map between a
 * wrapper and its SshConnectionInfoData, one direction each. Cloning copies every element's data
 * into a new Vector and keeps the read-only flag. Bulk adds check readOnly first, then insert
 * clones of the given elements at consecutive positions.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.SshConnectionInfoData;
import app.signing.SshConnectionInfoDataList;

public final class SSHConnectionInfoList extends ListWrapper implements Cloneable
{
  public SSHConnectionInfoList()
  {
    // The default list is backed by a fresh SshConnectionInfoDataList and is writable.
    super(new SshConnectionInfoDataList(), false);
  }

  public SSHConnectionInfoList(List underlyingList, boolean isReadOnly)
  {
    super(underlyingList, isReadOnly);
  }
  
  public final int size()
  {
    return super.size();
  }
  
  public final Object clone()
  {
    // Each element's data is copied into a new instance through newInstance and copyFrom; a
    // three-item list yields a Vector of three copies in the same order.
    List<CloneableState> dataList = new Vector<CloneableState>();
    for (int i = 0; i < size(); i ++)
    {
      SshConnectionInfoData src = unwrap(item(i));
      CloneableState dest = src.newInstance();
      dest.copyFrom(src);
      dataList.add(dest);
    }
    // The copy inherits readOnly, so cloning a read-only list gives a read-only list.
    return new SSHConnectionInfoList(dataList, readOnly);
  }
  
  public SshConnectionInfoData unwrap(SSHConnectionInfo element)
  {
    return element.getConnectionData();
  }
  
  /**
   * Builds a new wrapper on every call; the data object itself is stored by reference, not copied.
   */
  public SSHConnectionInfo wrap(SshConnectionInfoData element)
  {
    return new SSHConnectionInfo(element);
  }
  
  @Override
  public final Object convertIn(Object element)
  {
    return unwrap((SSHConnectionInfo)element);
  }
  
  @Override
  public final Object convertOut(Object element)
  {
    return wrap((SshConnectionInfoData)element);
  }
  
  public final SSHConnectionInfo item(int index)
  {
      return (SSHConnectionInfo)get(index);
  }
  
  public final boolean addAll(Collection<? extends SSHConnectionInfo> c)
  {
    // Appends by inserting at the current size.
    return addAll(size(), c);
  }
  
  public final boolean addAll(int index, Collection<? extends SSHConnectionInfo> c)
  {
    // A read-only list rejects a bulk add before any element is touched.
    if (readOnly)
    {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    
    boolean modified = false;
    // index advances once per element, so the items keep the collection's order; adding two items
    // at index 1 places them at 1 and 2.
    for (Iterator<? extends SSHConnectionInfo> it = c.iterator(); it.hasNext(); index ++)
    {
      // Set on each pass through the loop, so a non-empty collection returns true and an empty one
      // returns false.
      modified = true;
      try
      {
        // clone() declares no checked exception; this keeps the handler below valid
        if (false)
        {
          throw new CloneNotSupportedException();
        }
        // Each element is stored as a clone whose data comes from copyFrom, so later changes to
        // the caller's object do not reach the list.
        add(index, (SSHConnectionInfo)it.next().clone());
      }
      catch (CloneNotSupportedException e)
      {
        add(++index, (SSHConnectionInfo)it.next());
      }
    }
    return modified;
  }
}

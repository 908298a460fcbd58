/*
 * A list of KMIPObjectData records that callers see as KMIPObject wrappers. ListWrapper holds the
 * records, and convertIn and convertOut translate at its boundary. The readOnly flag is fixed at
 * construction and blocks bulk inserts. Both clone and addAll copy records rather than share them,
 * so no two lists hold the same record through these paths.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.KMIPObjectData;
import app.signing.KMIPObjectStore;

/**
 * Holds KMIPObjectData records; convertIn and convertOut translate them to and from KMIPObject
 * wrappers.
 */
public final class KMIPObjectList extends ListWrapper implements Cloneable
{
  public KMIPObjectData toRecord(KMIPObject element)
  {
    return element.getRecord();
  }

  /**
   * Unwraps to the held record; any element that is not a KMIPObject fails the cast with
   * ClassCastException.
   */
  @Override
  public Object convertIn(Object element)
  {
    return toRecord((KMIPObject)element);
  }

  public KMIPObject fromRecord(KMIPObjectData record)
  {
    return new KMIPObject(record);
  }

  /**
   * Each call wraps the record in a new KMIPObject, so two calls give distinct wrappers over one
   * shared record.
   */
  @Override
  public Object convertOut(Object element)
  {
    return fromRecord((KMIPObjectData)element);
  }

  public KMIPObjectList()
  {
    super(new KMIPObjectStore(), false);
  }

  public KMIPObjectList(List records, boolean readOnly)
  {
    super(records, readOnly);
  }

  /**
   * Each record is copied with createNew and assign into a new Vector. The copy keeps this list's
   * readOnly setting.
   */
  public Object clone()
  {
    Vector records = new Vector();

    for (int index = 0; index < size(); index++)
    {
      KMIPObjectData record = toRecord((KMIPObject)get(index));
      CloneableState copy = record.createNew();
      copy.assign(record);
      records.add(copy);
    }

    return new KMIPObjectList(records, readOnly);
  }

  public int size()
  {
    return super.size();
  }

  public KMIPObject item(int index)
  {
    return (KMIPObject)get(index);
  }

  public boolean addAll(Collection<? extends KMIPObject> c)
  {
    return addAll(size(), c);
  }

  /**
   * Returns true only when c is non-empty. Each element is cloned, so the list does not share
   * records with c. The index advances per item, keeping order: [a,b] at index 2 puts a at 2 and b
   * at 3.
   */
  public boolean addAll(int index, Collection<? extends KMIPObject> c)
  {
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

    Iterator<? extends KMIPObject> iterator = c.iterator();

    boolean result = iterator.hasNext();

    while (iterator.hasNext())
    {
      add(index++, (KMIPObject)iterator.next().clone());
    }

    return result;
  }
}

/*
 * Keeps a bounded, least-recently-used cache that maps a name to a metadata ID and optional
 * metadata bytes. Entries sit in a sorted TElStringList, and a doubly linked recency chain is
 * threaded through them by list position. FOldest and FNewest mark the ends of that chain, and -1
 * means none. setMetadataID adds entries and evicts the oldest when full, and a lookup that
 * returns true moves its entry to the newest end. Sorted inserts and removals move positions, so
 * shiftIndexes rewrites every stored link after each one.
 */
package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElMetadataCache extends TSBBaseObject
{
  int FMaxEntries;

  int FNewest;

  int FOldest;

  TElStringList FEntries;

  public TElMetadataCache(int maxEntries)
  {
    super();
    FMaxEntries = maxEntries;
    FNewest = -1;
    FOldest = -1;
    FEntries = new TElStringList();
    FEntries.setSorted(true);
  }

  /**
   * Unlinks the entry at Index, updating FOldest if it was the oldest, and then relinks it after
   * the current newest. The early return stops the newest entry from being linked to itself. Obj
   * must be the entry stored at Index.
   */
  public final void makeNewest(int Index, DestructibleObject Obj)
  {
    if (FNewest == Index)
    {
      return;
    }
    else
    {
      TElMetadataEntry Entry = (TElMetadataEntry)(Obj);
      if (Entry.getOlder() < 0)
      {
        FOldest = Entry.getNewer();
      }
      else
      {
        ((TElMetadataEntry)(FEntries.getObject(Entry.getOlder()))).setNewer(Entry.getNewer());
      }
      if (Entry.getNewer() >= 0)
      {
        ((TElMetadataEntry)(FEntries.getObject(Entry.getNewer()))).setOlder(Entry.getOlder());
      }
      if (FNewest >= 0)
      {
        ((TElMetadataEntry)(FEntries.getObject(FNewest))).setNewer(Index);
        Entry.setOlder(FNewest);
      }
      FNewest = Index;
      Entry.setNewer(-1);
    }
  }

  public TElMetadataCache()
  {
  }

  static
  {
      fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
    this.clear();
    Object[] entries = { FEntries };
    SBUtils.freeAndNil(entries);
    FEntries = (TElStringList)(entries[0]);
    super.Destroy();
  }

  public final void clear()
  {
    TElMetadataEntry Entry = null;
    if (FEntries.getCount() != 0)
    {
      for (int Index = 0, stop = FEntries.getCount() - 1; Index <= stop; Index++)
      {
        Entry = (TElMetadataEntry)(FEntries.getObject(Index));
        FEntries.setObject(Index, null);
        Object[] entryRef = { Entry };
        SBUtils.freeAndNil(entryRef);
        Entry = (TElMetadataEntry)(entryRef[0]);
      }
      FEntries.clear();
      FOldest = -1;
      FNewest = -1;
    }
  }

  /**
   * Evicts up to Count entries from the oldest end and stops early once the list is empty; a Count
   * of zero or less removes nothing.
   */
  public final void delete(int Count)
  {
    TElMetadataEntry Entry = null;
    for (int I = 0, stop = Count - 1; I <= stop; I++)
    {
      if (FEntries.getCount() <= 0)
      {
        break;
      }
      Entry = (TElMetadataEntry)(FEntries.getObject(FOldest));
      if (Entry.getNewer() >= 0)
      {
        ((TElMetadataEntry)(FEntries.getObject(Entry.getNewer()))).setOlder(-1);
      }
      // The slot is emptied before remove, and this method never frees the entry object.
      FEntries.setObject(FOldest, null);
      FEntries.remove(FOldest);
      int Removed = FOldest;
      FOldest = Entry.getNewer();
      shiftIndexes(Removed + 1, -1);
    }
    if (FEntries.getCount() == 0)
    {
      FNewest = -1;
    }
  }

  /**
   * Adds Delta to every stored position at or above From. After removing position 2, From is 3 and
   * Delta is -1, so a link to 4 becomes 3 while a link to 1 stays. After inserting at 2, From is 2
   * and Delta is 1, so a link to 2 becomes 3.
   */
  private void shiftIndexes(int From, int Delta)
  {
    for (int Index = 0, stop = FEntries.getCount() - 1; Index <= stop; Index++)
    {
      TElMetadataEntry E = (TElMetadataEntry)(FEntries.getObject(Index));
      if (E == null)
      {
        continue;
      }
      if (E.getNewer() >= From)
      {
        E.setNewer(E.getNewer() + Delta);
      }
      if (E.getOlder() >= From)
      {
        E.setOlder(E.getOlder() + Delta);
      }
    }
    if (FNewest >= From)
    {
      FNewest += Delta;
    }
    if (FOldest >= From)
    {
      FOldest += Delta;
    }
  }

  public int getMaxEntries()
  {
    return FMaxEntries;
  }

  /**
   * Returns true only when the name is cached and its metadata has been set. The caller gets a
   * copy of the bytes, and Metadata[0] stays null otherwise.
   */
  public final boolean getMetadata(String Name, byte[][] Metadata)
  {
    boolean result = false;
    int i = 0;
    boolean Found = false;
    Metadata[0] = null;
    i = FEntries.indexOf(Name);
    Found = i >= 0;
    if (Found)
    {
      TElMetadataEntry info = (TElMetadataEntry)(FEntries.getObject(i));
      Found = info.getIsMetadataSet();
      if (Found)
      {
        Metadata[0] = SBBufferUtils.cloneArray(info.getMetadata());
        makeNewest(i, info);
      }
    }
    result = Found;
    return result;
  }

  public final boolean getMetadataID(String Name, String[] MetadataID)
  {
    boolean result = false;
    int i = 0;
    boolean Found = false;
    MetadataID[0] = null;
    i = FEntries.indexOf(Name);
    Found = i >= 0;
    if (Found)
    {
      TElMetadataEntry info = (TElMetadataEntry)(FEntries.getObject(i));
      MetadataID[0] = info.getMetadataID();
      makeNewest(i, info);
    }
    result = Found;
    return result;
  }

  /**
   * Zero, negative or unchanged values are ignored. Shrinking below the count evicts the surplus
   * oldest entries, e.g. 10 entries with Value 6 removes 4.
   */
  public final void setMaxEntries(int Value)
  {
    if (Value > 0 && Value != FMaxEntries)
    {
      if (FEntries.getCount() > Value)
      {
        delete(FEntries.getCount() - Value);
      }
      FMaxEntries = Value;
    }
  }

  /**
   * Names that are not cached are ignored, so bytes can be stored only after setMetadataID has
   * created the entry.
   */
  public final void setMetadata(String Name, byte[] Metadata)
  {
    int i = 0;
    boolean Found;
    TElMetadataEntry info = null;
    int[] foundIndex = new int[1];
    Found = FEntries.find(Name, foundIndex);
    i = foundIndex[0];
    if (Found)
    {
      info = (TElMetadataEntry)(FEntries.getObject(i));
      info.FMetadata = SBBufferUtils.cloneArray(Metadata);
      info.FMetadataSet = true;
      makeNewest(i, info);
    }
  }

  public final void setMetadataID(String Name, String MetadataID)
  {
    int i = 0;
    boolean Found;
    TElMetadataEntry info = null;
    if (FEntries.getCount() == FMaxEntries)
    {
      delete(1);
    }
    int[] foundIndex = new int[1];
    Found = FEntries.find(Name, foundIndex);
    i = foundIndex[0];
    if (!Found)
    {
      // The older link is recorded before insertion, so the shift below corrects it along with
      // every other position at or after the insert point.
      info = new TElMetadataEntry(MetadataID);
      info.setOlder(FNewest);
      i = FEntries.addObject(Name, info);
      shiftIndexes(i, 1);
      if (FOldest < 0)
      {
        FOldest = i;
      }
      if (FNewest >= 0)
      {
        ((TElMetadataEntry)(FEntries.getObject(FNewest))).setNewer(i);
      }
      FNewest = i;
    }
    else
    {
      info = (TElMetadataEntry)(FEntries.getObject(i));
      info.FMetadataID = (MetadataID);
      if (SBStrUtils.stringIsEmpty(MetadataID))
      {
        info.FMetadata = new byte[0];
      }
      makeNewest(i, info);
    }
  }
}

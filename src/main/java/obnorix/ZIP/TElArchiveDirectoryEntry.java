/*
 * Abstract node of an archive's directory tree, with a list of child entries, an owning archive
 * and a parent. Subclasses supply the size, date and name properties. Children are added with
 * addEntry and read by index. clearEntries frees every child and then empties the list. Destroy
 * runs that step and then frees the list itself, so a node owns its children.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public abstract class TElArchiveDirectoryEntry extends DestructibleObject
{
    protected ArrayList FEntries;
    protected TElBaseArchive FOwner;
    protected TElArchiveDirectoryEntry FParent;
    protected boolean FIsDirectory;

    abstract public long getFileSize();
    abstract public void setFileSize( long value);
    abstract public long getCompressedSize();
    abstract public void setCompressedSize( long value);
    abstract public Date getFileDateModified();
    abstract public void setFileDateModified( java.util.Date value);
    abstract public Date getFileDateCreated();
    abstract public void setFileDateCreated(java.util.Date value);
    abstract public Date getFileDateAccessed();
    abstract public void setFileDateAccessed(java.util.Date value);
    abstract public String getFileName();
    abstract public void setFileName(String value);

    public TElArchiveDirectoryEntry()
    {
        this(null);
    }
    
    public TElArchiveDirectoryEntry( TElBaseArchive aOwner)
    {
        super();
        FEntries = new ArrayList();

        FOwner = aOwner;
        FParent = null;
        FIsDirectory = false;
    }

    public boolean getIsDirectory()
    {
        return FIsDirectory;
    }

    public void setIsDirectory( boolean value)
    {
        FIsDirectory = value;
    }

    /**
     * An index at or past the count returns null without touching the list. A negative index is
     * passed on to getItem.
     */
    public final TElArchiveDirectoryEntry internalGetEntries( int index)
    {
        TElArchiveDirectoryEntry Result = null;
        
        if (FEntries.getCount() <= index)
        {
            Result = null;
            return Result;
        }
        Result = (TElArchiveDirectoryEntry)(FEntries.getItem(index));
        return Result;
    }

    /**
     * Returns true whether or not entry was in the list, and does not free the entry.
     */
    public final boolean internalRemoveEntry( TElArchiveDirectoryEntry entry)
    {
        boolean Result = false;
        
        FEntries.remove(entry);
        Result = true;
        return Result; 
    }

    /**
     * Returns whatever add_2 reports, and duplicates are not checked here.
     */
    public final int addEntry( TElArchiveDirectoryEntry sEntry)
    {
        return FEntries.add_2(sEntry);
    }

    /**
     * Frees the children from first to last, then clears the list so no freed object stays in it.
     * On an empty list only the clear runs.
     */
    public void clearEntries()
    {
        int Index = 0;
        
        Index = FEntries.getCount() - 1;
        if (Index >= 0)
        {
            int i = -1;
            do
            {
                i++;
                // Free local item
                ((DestructibleObject)FEntries.getItem(i)).Free();
            }
            while (Index > i);
        }
        FEntries.clear();
    }

    public final int getCount()
    {
        return FEntries.getCount();
    }

    // aliases
    public final int getEntriesCount()
    {
        return getCount();
    }

    public void Destroy()
    {
        if (FEntries.getCount() > 0 )
            clearEntries();
        // The one-element array lets freeAndNil replace the reference, which is then read back
        // into FEntries.
        Object[] tempArray = new Object[1];
        tempArray[0] = FEntries;
        SBUtils.freeAndNil(tempArray);
        FEntries = (ArrayList)tempArray[0];
        FOwner = null;
        FParent = null;

        super.Destroy();
    }

}

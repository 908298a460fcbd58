/*
 * Keeps the children of one compound-file storage in a red-black tree ordered by
 * SBCompoundFile.compareDirectoryEntryNames, with FChildEntry as the root and the shared
 * SBCompoundFile.SentinelNode filling every empty link. createStream and createSubStorage check a
 * name, take a new SID, register the entry with the owning storage and link it through addChild,
 * which rebalances with rotateLeft and rotateRight. deleteStream and deleteSubStorage blank the
 * entry's directory record, clear its table slot and unlink it through deleteChild and
 * updateTreeAfterDeletion. Lookups and in-order walks read the same tree, and setters refuse
 * read-only storages.
 */
package obnorix.Office;

import java.util.Date;
import java.util.UUID;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;

/**
 * Rotations and rebalancing treat a null FParentEntry as marking the root, and they rely on
 * sentinel links reading as black.
 */
public class TElCompoundFileStorageEntry extends TElCompoundFileCustomEntry
{
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Returns the child whose name sorts first by following left links from the root, or null when
     * FChildEntry is null or the sentinel.
     */
    public final TElCompoundFileCustomEntry getFirstChild()
	{
		TElCompoundFileCustomEntry result;
		
		result = FChildEntry;
		if ((result == null) ||(result == SBCompoundFile.SentinelNode))
		{
			return null;
		}
		
		while (SBCompoundFile.SentinelNode != result.FLeftEntry)
		{
			result = result.FLeftEntry;
		}
		
		return result;
	}
    /**
     * Gives the entry after Node in name order, or null when Node is the last, null or the
     * sentinel; starting from getFirstChild and repeating visits every child in order.
     */
    public final TElCompoundFileCustomEntry getNextEntry(TElCompoundFileCustomEntry Node)
	{
		TElCompoundFileCustomEntry result;
		TElCompoundFileCustomEntry Parent;
		TElCompoundFileCustomEntry visited;
		
		result = null;
		
		visited = null;
		
		if ((Node == null) ||(Node == SBCompoundFile.SentinelNode))
		{
			return null;
		}
		
		// in-order successor: leftmost node of the right subtree, else the first ancestor reached from its left side
		while (result == null)
		{
			if (SBCompoundFile.SentinelNode != Node.FRightEntry)
			{
			// visited holds the right child just climbed out of, so after a climb the loop does
			// not descend into that subtree again.
			if (visited != Node.FRightEntry)
			{
				result = Node.FRightEntry;
				while (SBCompoundFile.SentinelNode != result.FLeftEntry)
				{
					result = result.FLeftEntry;
				}
				
				// result is now set, so the loop ends with the leftmost node of the right subtree.
				continue;
			}
			}
			
			
			Parent = Node.FParentEntry;
			// Reaching the root from its right side means no later node exists, and result is
			// still null here.
			if (Parent == null)
			{
				return result;
			}
			
			// Arriving from a right child means the parent came before Node, so the climb goes on;
			// arriving from a left child makes the parent the answer.
			if (Node == Parent.FRightEntry)
			{
				visited = Node;
				Node = Parent;
			}
			else
			{
				result = Parent;
			}
		}
		
		return result;
	}
    /**
     * Makes x's right child y take x's place, with y's left subtree moved to x's right side; name
     * order is unchanged. Parent links are never written into the sentinel, and FChildEntry is
     * repointed when x is the root.
     */
    public final void rotateLeft(TElCompoundFileCustomEntry x)
	{
		TElCompoundFileCustomEntry y;
		
		y = x.FRightEntry;
		x.FRightEntry = y.FLeftEntry;
		if (SBCompoundFile.SentinelNode != y.FLeftEntry)
		{
			y.FLeftEntry.FParentEntry = x;
		}
		if (SBCompoundFile.SentinelNode != y)
		{
			y.FParentEntry = x.FParentEntry;
		}
		if (x.FParentEntry == null)
		{
			FChildEntry = y;
		}
		else
		{
			if (x == x.FParentEntry.FLeftEntry)
			{
				x.FParentEntry.FLeftEntry = y;
			}
			else
			{
				x.FParentEntry.FRightEntry = y;
			}
		}
		y.FLeftEntry = x;
		if (SBCompoundFile.SentinelNode != x)
		{
			x.FParentEntry = y;
		}
	}
    /**
     * Mirror of rotateLeft: x's left child takes x's place, or becomes FChildEntry when x is the
     * root.
     */
    public final void rotateRight(TElCompoundFileCustomEntry x)
	{
		TElCompoundFileCustomEntry y;
		
		y = x.FLeftEntry;
		x.FLeftEntry = y.FRightEntry;
		if (SBCompoundFile.SentinelNode != y.FRightEntry)
		{
			y.FRightEntry.FParentEntry = x;
		}
		if (SBCompoundFile.SentinelNode != y)
		{
			y.FParentEntry = x.FParentEntry;
		}
		if (x.FParentEntry == null)
		{
			FChildEntry = y;
		}
		else
		{
			if (x == x.FParentEntry.FRightEntry)
			{
				x.FParentEntry.FRightEntry = y;
			}
			else
			{
				x.FParentEntry.FLeftEntry = y;
			}
		}
		y.FRightEntry = x;
		if (SBCompoundFile.SentinelNode != x)
		{
			x.FParentEntry = y;
		}
	}
    /**
     * Inserts entry as a leaf whose links are the sentinel; a name equal to an existing one throws
     * before entry is linked into the tree.
     */
    public final void addChild(TElCompoundFileCustomEntry entry)
	{
		entry.FParentStorageEntry = this;
		
		entry.FLeftEntry = SBCompoundFile.SentinelNode;
		entry.FRightEntry = SBCompoundFile.SentinelNode;
		if ((FChildEntry != null) &&(FChildEntry != SBCompoundFile.SentinelNode))
		{
			TElCompoundFileCustomEntry x;
			TElCompoundFileCustomEntry y;
			int dirRes;
			
			x = FChildEntry;
			y = entry;
			
			// Binary-search descent: nodes whose name compares lower send the new entry right, so
			// adding B under a root A ends at A's right link. y.FParentEntry tracks the last real
			// node passed.
			while (SBCompoundFile.SentinelNode != x)
			{
				y.FParentEntry = x;
				dirRes = SBCompoundFile.compareDirectoryEntryNames(x.getName(), y.getName());
				if (dirRes == 0)
				{
					throw new EElCompoundFileError(734515, "A directory entry with this name already exists");
				}
				else if (dirRes <= 0)
				{
					x = x.FRightEntry;
				}
				else
				{
					x = x.FLeftEntry;
				}
			}
			
			// The comparison is repeated against the final parent to choose which of its sentinel
			// links the new entry replaces.
			if (SBCompoundFile.compareDirectoryEntryNames(y.FParentEntry.getName(), y.getName()) <= 0)
			{
				y.FParentEntry.FRightEntry = y;
			}
			else
			{
				y.FParentEntry.FLeftEntry = y;
			}
			
			// A new entry starts red so black heights stay equal; only a red parent then needs the
			// repair loop below.
			y.FColor = 0;
			
			// red-black rebalancing after insertion (0 = red, 1 = black)
			while ((y != FChildEntry) &&((y.FParentEntry.FColor & 0xFF) == 0))
			{
				// x is the red parent; it has a parent of its own because the root is blackened at
				// the end of each insertion.
				x = y.FParentEntry;
				if (x == x.FParentEntry.FLeftEntry)
				{
					TElCompoundFileCustomEntry uncle;
					
					uncle = x.FParentEntry.FRightEntry;
					// Red uncle: parent and uncle turn black, grandparent red, and the check
					// repeats two levels up. A sentinel uncle reads black and goes to the rotation
					// case.
					if ((uncle.FColor & 0xFF) == 0)
					{
						y.FParentEntry.FColor = 1;
						uncle.FColor = 1;
						x.FParentEntry.FColor = 0;
						y = x.FParentEntry;
					}
					else
					{
						// A right child of a left parent is first rotated to the outer side so one
						// right rotation at the grandparent completes the repair.
						if (y == x.FRightEntry)
						{
							y = x;
							rotateLeft(y);
							x = y.FParentEntry;
						}
						x.FColor = 1;
						x.FParentEntry.FColor = 0;
						rotateRight(x.FParentEntry);
					}
				}
				else
				{
					TElCompoundFileCustomEntry uncle;
					
					// Mirror of the branch above with left and right swapped.
					uncle = x.FParentEntry.FLeftEntry;
					if ((uncle.FColor & 0xFF) == 0)
					{
						y.FParentEntry.FColor = 1;
						uncle.FColor = 1;
						x.FParentEntry.FColor = 0;
						y = x.FParentEntry;
					}
					else
					{
						if (y == x.FLeftEntry)
						{
							y = x;
							rotateRight(y);
							x = y.FParentEntry;
						}
						x.FColor = 1;
						x.FParentEntry.FColor = 0;
						rotateLeft(x.FParentEntry);
					}
				}
			}
			
			// The red-uncle case can leave the root red, so it is blackened again.
			FChildEntry.FColor = 1;
		}
		else
		{
			entry.FColor = 1;
			FChildEntry = entry;
		}
	}
    /**
     * Binary search by name from the root; returns null when FChildEntry is null or the sentinel
     * or no name compares equal. z stays the sentinel unless a match sets it.
     */
    public final TElCompoundFileCustomEntry findEntryByName(String name)
	{
		TElCompoundFileCustomEntry y;
		TElCompoundFileCustomEntry z;
		int dirRes;
		
		y = FChildEntry;
		if (y != null)
		{
			z = SBCompoundFile.SentinelNode;
			
			while (z != y)
			{
				dirRes = SBCompoundFile.compareDirectoryEntryNames(y.getName(), name);
				if (dirRes == 0)
				{
					z = y;
					break;
				}
				else
				{
					if (dirRes <= 0)
					{
						y = y.FRightEntry;
					}
					else
					{
						y = y.FLeftEntry;
					}
				}
			}
			
			if (z != SBCompoundFile.SentinelNode)
			{
				return z;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return y;
		}
	}
    public TElCompoundFileStorageEntry(TElCompoundFileStorage storage)
	{
		super(storage);
	}
    
    // red-black rebalancing after a black node was removed
    public static final void updateTreeAfterDeletion(DeleteChildVars vars, TElCompoundFileCustomEntry y)
    {
        // y carries the extra black left by removing a black node, and w is y's sibling;
        // vars.owner supplies the root and the rotations. The loop moves the extra black upward or
        // removes it.
        TElCompoundFileCustomEntry w = null;
        
        while (  ( y != vars.owner.FChildEntry ) && ((y.FColor & 0xFF) == 1) )
        {
            // y is a right child here; this branch mirrors the left-child branch below.
            if (y != y.FParentEntry.FLeftEntry)
            {
                w = y.FParentEntry.FLeftEntry;
                // Red sibling: recolor and rotate at the parent so y gets a black sibling, then
                // read the new sibling.
                if ((w.FColor & 0xFF) == 0)
                {
                    w.FColor = 1;
                    y.FParentEntry.FColor = 0;
                    vars.owner.rotateRight(y.FParentEntry);
                    w = y.FParentEntry.FLeftEntry;
                }
                
                // Both of the sibling's children black: make the sibling red and move the extra
                // black up to the parent.
                if (((w.FRightEntry.FColor & 0xFF) == 1) &&((w.FLeftEntry.FColor & 0xFF) == 1))
                {
                    w.FColor = 0;
                    y = y.FParentEntry;
                }
                else
                {
                    // Near child red and far child black: rotate at the sibling so the red child
                    // ends up on the far side.
                    if ((w.FLeftEntry.FColor & 0xFF) == 1)
                    {
                        w.FRightEntry.FColor = 1;
                        w.FColor = 0;
                        vars.owner.rotateLeft(w);
                        w = y.FParentEntry.FLeftEntry;
                    }
                    // The sibling takes the parent's color, parent and far child turn black, and a
                    // rotation at the parent absorbs the extra black; setting y to the root ends
                    // the loop.
                    w.FColor = (byte) (y.FParentEntry.FColor & 0xFF);
                    y.FParentEntry.FColor = 1;
                    w.FLeftEntry.FColor = 1;
                    vars.owner.rotateRight(y.FParentEntry);
                    y = vars.owner.FChildEntry;
                }
            }
            else
            {
                w = y.FParentEntry.FRightEntry;
                if ((w.FColor & 0xFF) == 0)
                {
                    w.FColor = 1;
                    y.FParentEntry.FColor = 0;
                    vars.owner.rotateLeft(y.FParentEntry);
                    w = y.FParentEntry.FRightEntry;
                }
                
                if (((w.FLeftEntry.FColor & 0xFF) == 1) &&((w.FRightEntry.FColor & 0xFF) == 1))
                {
                    w.FColor = 0;
                    y = y.FParentEntry;
                }
                else
                {
                    if ((w.FRightEntry.FColor & 0xFF) == 1)
                    {
                        w.FLeftEntry.FColor = 1;
                        w.FColor = 0;
                        vars.owner.rotateRight(w);
                        w = y.FParentEntry.FRightEntry;
                    }
                    w.FColor = (byte) (y.FParentEntry.FColor & 0xFF);
                    y.FParentEntry.FColor = 1;
                    w.FRightEntry.FColor = 1;
                    vars.owner.rotateLeft(y.FParentEntry);
                    y = vars.owner.FChildEntry;
                }
            }
        }
        
        // The loop stops at the root or at a red node, which takes the extra black by turning
        // black.
        y.FColor = 1;
    }

    
    public TElCompoundFileStorageEntry()
    {
    
    }
    
    /**
     * Builds the shared empty-link node: black, with no storage, no parent and SID -1, so color
     * checks on empty links read black.
     */
    public static TElCompoundFileStorageEntry createSentinel()
    {
        TElCompoundFileStorageEntry result;
        result = new TElCompoundFileStorageEntry( (TElCompoundFileStorage) null);
        result.FParentEntry = null;
        result.FLeftEntry = SBCompoundFile.SentinelNode;
        result.FRightEntry = SBCompoundFile.SentinelNode;
        result.FColor = 1;
        result.FSID = -1;
        return result;
    
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    
    }
    
    /**
     * Checks run as name syntax, duplicate name, then read-only, so nothing changes when any of
     * them fails.
     */
    public final TElCompoundFileStreamEntry createStream(String name)
    {
        TElCompoundFileStreamEntry result;
        
        if (!SBCompoundFile.isValidDirectoryEntryName(name))
        {
            throw new EElCompoundFileError(734514, "Invalid directory entry name");
        }
        
        
        if (findEntryByName(name) != null)
        {
            throw new EElCompoundFileError(734515, "A directory entry with this name already exists");
        }
        
        
        if (FStorage.getIsReadOnly())
        {
            throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
        }
        
        result =  new TElCompoundFileStreamEntry(FStorage);
        // The entry is registered under its new SID in the storage's table before addChild links
        // it here; unlike createSubStorage, no times are set.
        result.FSID = FStorage.getNewSID();
        result.setName(name);
        // Object type 2 is used for streams here and 1 for sub-storages in createSubStorage; the
        // starting sector matches what updateDirectoryEntry stores for a stream with no sectors.
        result.FDirEntry.ObjectType = 2;
        result.FDirEntry.StartingSector =  0xFFFFFFFE;
        result.FChildEntry = SBCompoundFile.SentinelNode;
        FStorage.setEntry(result.FSID, result);
        addChild(result);
        return result;
    }
    /**
     * Adds an empty sub-storage child with the same checks and registration steps as createStream.
     */
    public final TElCompoundFileStorageEntry createSubStorage(String name)
    {
        TElCompoundFileStorageEntry result;
        
        if (!SBCompoundFile.isValidDirectoryEntryName(name))
        {
            throw new EElCompoundFileError(734514, "Invalid directory entry name");
        }
        
        
        if (findEntryByName(name) != null)
        {
            throw new EElCompoundFileError(734515, "A directory entry with this name already exists");
        }
        
        
        if (FStorage.getIsReadOnly())
        {
            throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
        }
        
        result =  new TElCompoundFileStorageEntry(FStorage);
        result.FSID = FStorage.getNewSID();
        // FSID is assigned first because setCreationTime refuses an entry whose FSID is 0; the
        // modified time is read back from the stored creation time, so both hold the same file
        // time.
        result.setCreationTime(SBDateUtils.utcNow());
        result.setModifiedTime(result.getCreationTime());
        result.setName(name);
        result.FDirEntry.ObjectType = 1;
        result.FChildEntry = SBCompoundFile.SentinelNode;
        FStorage.setEntry(result.FSID, result);
        addChild(result);
        return result;
    }
    /**
     * Unlinks entry from the tree: y is the node physically spliced out and x the node that moves
     * into y's place.
     */
    public final void deleteChild(TElCompoundFileCustomEntry entry, boolean free)
    {
        TElCompoundFileCustomEntry x;
        TElCompoundFileCustomEntry y;
        DeleteChildVars v = new DeleteChildVars();
        
        v.owner = this;
        
        // With at most one real child, entry itself is spliced out; otherwise its in-order
        // successor, the leftmost node of its right subtree, is spliced out and later moved into
        // entry's position.
        if ((SBCompoundFile.SentinelNode == entry.FLeftEntry)||(SBCompoundFile.SentinelNode == entry.FRightEntry))
        {
            y = entry;
        }
        else
        {
            y = entry.FRightEntry;
            while (true)
            {
                x = y.FLeftEntry;
                if (x != SBCompoundFile.SentinelNode)
                {
                    y = x;
                }
                else
                    break;
            }
        }
        
        
        if (y.FLeftEntry != SBCompoundFile.SentinelNode)
        {
            x = y.FLeftEntry;
        }
        else
        {
            x = y.FRightEntry;
        }
        
        // x may be the sentinel; its parent is still set so updateTreeAfterDeletion can climb from
        // it.
        x.FParentEntry = y.FParentEntry;
        if (y.FParentEntry == null)
        {
            FChildEntry = x;
        }
        else if (y == y.FParentEntry.FLeftEntry)
        {
            y.FParentEntry.FLeftEntry = x;
        }
        else
        {
            y.FParentEntry.FRightEntry = x;
        }
        
        // Only removing a black node changes black heights, so only then is the tree rebalanced.
        if (entry == y)
        {
            if ((y.FColor & 0xFF) == 1)
            {
                updateTreeAfterDeletion(v, x);
            }
        }
        else
        {
            if ((y.FColor & 0xFF) == 1)
            {
                updateTreeAfterDeletion(v, x);
            }
            // The successor takes over entry's links and color, and entry's children and parent,
            // or FChildEntry, are repointed to it.
            y.FLeftEntry = entry.FLeftEntry;
            y.FRightEntry = entry.FRightEntry;
            y.FParentEntry = entry.FParentEntry;
            y.FColor = (byte) (entry.FColor & 0xFF);
            
            if (entry.FLeftEntry != SBCompoundFile.SentinelNode)
            {
                entry.FLeftEntry.FParentEntry = y;
            }
            if (entry.FRightEntry != SBCompoundFile.SentinelNode)
            {
                entry.FRightEntry.FParentEntry = y;
            }
            if (entry.FParentEntry == null)
            {
                FChildEntry = y;
            }
            else if (entry == entry.FParentEntry.FLeftEntry)
            {
                entry.FParentEntry.FLeftEntry = y;
            }
            else
            {
                entry.FParentEntry.FRightEntry = y;
            }
        }
        
        
        // When not freeing, entry is left holding no links into the tree; when freeing, it goes to
        // SBUtils.freeAndNil through a one-element array.
        if (!free)
        {
            entry.FLeftEntry = null;
            entry.FRightEntry = null;
            entry.FParentEntry = null;
        }
        
        else
        {
            Object[] entryRef = {entry};
            SBUtils.freeAndNil(entryRef);
            entry = (TElCompoundFileCustomEntry) entryRef[0];
            
        }
    }
    
    /**
     * Validates the name, truncates the stream's data, blanks its directory record, clears its
     * table slot and unlinks it; a missing name is reported before the read-only check.
     */
    public final void deleteStream(String name)
    {
        TElCompoundFileVirtualStream stream;
        
        if (!SBCompoundFile.isValidDirectoryEntryName(name))
        {
            throw new EElCompoundFileError(734514, "Invalid directory entry name");
        }
        
        
        TElCompoundFileStreamEntry entry;
        
        // getStream also returns null when the name belongs to a sub-storage, so that case reports
        // not found.
        entry = getStream(name);
        if (entry == null)
        {
            throw new EElCompoundFileError(734511, "Cannot delete stream, not found");
        }
        
        
        if (FStorage.getIsReadOnly())
        {
            throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
        }
        
        // getVirtualStream reuses or creates the entry's stream and counts one more instance; the
        // finally block closes it even when truncation or flushing throws.
        stream = entry.getVirtualStream();
        try
        {
            stream.setSize(0);
            stream.flush();
            
        }
        finally
        {
            stream.close();
        }
        
        
        // Both directions of the link between the entry and its cached stream are cut.
        if (entry.FStream != null)
        {
            entry.FStream.FStreamEntry = null;
            entry.FStream = null;
        }
        
        
        // directory entries are 128 bytes each
        if ((((entry.FSID + 1) << 7) & 0xFFFFFFFFL) <= FStorage.FDirectoryStream.getSize())
        {
            // The record is rewritten only if it lies inside the directory stream: SID 5 spans
            // bytes 640 to 767, so the size must be at least 768. A write shorter than 128 bytes
            // throws.
            entry.FDirEntry.initialize();
            entry.FDirEntry.LeftSiblingID = 0xFFFFFFFF;
            entry.FDirEntry.RightSiblingID = 0xFFFFFFFF;
            entry.FDirEntry.ChildID = 0xFFFFFFFF;
            FStorage.FDirectoryStream.setPosition((entry.FSID << 7) & 0xFFFFFFFFL);
            if (FStorage.FDirectoryStream.write(entry.FDirEntry) !=  128)
            {
                throw new EElCompoundFileWriteError(734481, "Failed to write directory entry (%d)", entry.FSID);
            }
        }
        
        
        // The mask reads the SID as unsigned, so a SID of -1 becomes a large index and fails the
        // bounds check.
        if (((entry.FSID & 0xFFFFFFFFL) < (FStorage.FEntries == null ? 0 : FStorage.FEntries.length)))
        {
            FStorage.FEntries[entry.FSID] = null;
        }
        
        
        // The tree is changed last, after the record and table updates have succeeded.
        deleteChild(entry, true);
    }
    /**
     * Deletes an empty sub-storage by the same record, table and tree steps as deleteStream,
     * without data to truncate; the non-empty check runs before the read-only check.
     */
    public final void deleteSubStorage(String name)
    {
        if (!SBCompoundFile.isValidDirectoryEntryName(name))
        {
            throw new EElCompoundFileError(734514, "Invalid directory entry name");
        }
        
        
        TElCompoundFileStorageEntry entry;
        
        entry = getSubStorage(name);
        if (entry == null)
        {
            throw new EElCompoundFileError(734516, "Cannot delete sub-storage, not found");
        }
        
        
        if ((entry.FChildEntry != null)&&(entry.FChildEntry != SBCompoundFile.SentinelNode))
        {
            throw new EElCompoundFileError(734517, "Cannot delete non-empty sub-storage");
        }
        
        
        if (FStorage.getIsReadOnly())
        {
            throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
        }
        
        
        // directory entries are 128 bytes each
        if ((((entry.FSID + 1) << 7) & 0xFFFFFFFFL) <= FStorage.FDirectoryStream.getSize())
        {
            entry.FDirEntry.initialize();
            entry.FDirEntry.LeftSiblingID = 0xFFFFFFFF;
            entry.FDirEntry.RightSiblingID = 0xFFFFFFFF;
            entry.FDirEntry.ChildID = 0xFFFFFFFF;
            FStorage.FDirectoryStream.setPosition((entry.FSID << 7) & 0xFFFFFFFFL);
            if (FStorage.FDirectoryStream.write(entry.FDirEntry) !=  128)
            {
                throw new EElCompoundFileWriteError(734481, "Failed to write directory entry (%d)", entry.FSID);
            }
        }
        
        
        if (((entry.FSID & 0xFFFFFFFFL) < (FStorage.FEntries == null ? 0 : FStorage.FEntries.length)))
        {
            FStorage.FEntries[entry.FSID] = null;
        }
        
        
        deleteChild(entry, true);
    }
    
    public final UUID getCLSID()
    {
        return FDirEntry.CLSID;
    }
    
    /**
     * Stores the class ID in the in-memory record and sets FChanged; this setter writes nothing to
     * the directory stream itself.
     */
    public final void setCLSID(UUID value)
    {
        if (FStorage.getIsReadOnly())
        {
            throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
        }
        
        FDirEntry.CLSID = value;
        FChanged = true;
    }
    
    /**
     * Converts the stored file time back to a Date on each call.
     */
    public final Date getCreationTime()
    {
        return SBDateUtils.fileTimeToDateTime(FDirEntry.CreationTime);
    }
    
    /**
     * Converts value to a file time via SBDateUtils; the root entry, FSID 0, is refused before the
     * read-only check.
     */
    public final void setCreationTime(Date value)
    {
        long ft;
        
        
        if (FSID == 0)
        {
            throw new EElCompoundFileError(734520, "Cannot change creation time for root entry");
            
        }
        
        if (FStorage.getIsReadOnly())
        {
            throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
        }
        
        
        ft = SBDateUtils.dateTimeToFileTime(value);
        FDirEntry.CreationTime = ft;
        FChanged = true;
    }
    
    public final Date getModifiedTime()
    {
        return SBDateUtils.fileTimeToDateTime(FDirEntry.ModifiedTime);
    }
    
    /**
     * Same rules and order of checks as setCreationTime, applied to the modified time.
     */
    public final void setModifiedTime(Date value)
    {
        long ft;
        
        
        if (FSID == 0)
        {
            throw new EElCompoundFileError(734521, "Cannot change modified time for root entry");
        }
        
        
        if (FStorage.getIsReadOnly())
        {
            throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
        }
        
        ft = SBDateUtils.dateTimeToFileTime(value);
        FDirEntry.ModifiedTime = ft;
        FChanged = true;
    }
    
    /**
     * Returns the child only if it is a stream: for a sub-storage named x, getStream(x) is null
     * though createStream(x) would still throw for the duplicate.
     */
    public final TElCompoundFileStreamEntry getStream(String name)
    {
        if (!SBCompoundFile.isValidDirectoryEntryName(name))
        {
            throw new EElCompoundFileError(734514, "Invalid directory entry name");
        }
        
        
        TElCompoundFileCustomEntry entry;
        
        entry = findEntryByName(name);
        if (!(entry instanceof TElCompoundFileStreamEntry))
        {
            return null;
        }

        else
        {
            return (TElCompoundFileStreamEntry) entry;
        }
    }
    
    /**
     * Counterpart of getStream that returns only sub-storage children.
     */
    public final TElCompoundFileStorageEntry getSubStorage(String name)
    {
        if (!SBCompoundFile.isValidDirectoryEntryName(name))
        {
            throw new EElCompoundFileError(734514, "Invalid directory entry name");
        }
        
        
        TElCompoundFileCustomEntry entry;
        
        entry = findEntryByName(name);
        if (!(entry instanceof TElCompoundFileStorageEntry))
        {
            return null;
        }

        else
        {
            return (TElCompoundFileStorageEntry) entry;
        }
    }
    
    /**
     * Like getStream, throws on an invalid name rather than returning false.
     */
    public final boolean streamExists(String name)
    {
        return getStream(name) != null;
    }
    
    public final boolean subStorageExists(String name)
    {
        return getSubStorage(name) != null;
    }
}

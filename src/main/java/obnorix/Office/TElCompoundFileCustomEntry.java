/*
 * Represents one directory entry of a compound file, holding its name, its raw directory record
 * and its links to the owning storage and to parent, left, right and child entries. init fills an
 * entry from a supplied directory record, checks its name length and trims its stream size for
 * version 3 files. setName renames an entry, rewrites the record's name fields, marks the entry
 * changed and re-links it under its parent storage. Destroy releases the record and the name and
 * clears every link before the base class clean-up.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElCompoundFileCustomEntry extends DestructibleObject  {
    /**
     * SID 0 marks the root entry, which setName refuses to rename.
     */
    protected int FSID;
    protected TSBCompoundFileDirectoryEntry FDirEntry;
    protected TElCompoundFileStorage FStorage;
    protected TElCompoundFileStorageEntry FParentStorageEntry;
    protected TElCompoundFileCustomEntry FParentEntry;
    protected TElCompoundFileCustomEntry FLeftEntry;
    protected TElCompoundFileCustomEntry FRightEntry;
    protected TElCompoundFileCustomEntry FChildEntry;
    protected byte FColor;
    protected boolean FChanged;
    String FName;

    public TElCompoundFileCustomEntry() {
        FDirEntry = new TSBCompoundFileDirectoryEntry();
    }

    /**
     * Checks run in this order: name validity first, then an unchanged name does nothing, then the
     * root entry is refused, then a read-only storage is refused. A no-op rename therefore
     * succeeds even on read-only storage. The entry is removed from and re-added to its parent so
     * that the parent's child links are rebuilt for the new name.
     */
    public final void setName(String newName) {
        if (!SBCompoundFile.isValidDirectoryEntryName(newName))
        {
            throw new EElCompoundFileError(734514, "Invalid directory entry name");
        }
        if (!newName.equals(FName))
        {
            if (FSID == 0)
            {
                throw new EElCompoundFileError(734519, "Cannot change name for root entry");
            }
            if (FStorage.getIsReadOnly())
            {
                throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
            }
            FName = newName;
            SBUtils.strCopyTo(newName, 1, FDirEntry.Name, 0, newName.length());
            // The shift binds looser than the subtraction, so the second argument is (32 - length)
            // * 2 and the last argument is length * 2. For the name "Data" these are 56 and 8.
            SBBufferUtils.fillChar( FDirEntry.Name, 32 - ((newName == null) ? 0 : newName.length()) << 1,  (byte) 0, ((newName == null) ? 0 : newName.length()) << 1);
            // Stores the name's size in bytes at two bytes per character, plus two for the
            // terminator. For example, "Data" gives 4 * 2 + 2 = 10.
            FDirEntry.NameLength = (short) (((((newName == null) ? 0 : newName.length()) << 1) + 2 & 0xFFFF));
            FChanged = true;
            if (FParentStorageEntry != null)
            {
                FParentStorageEntry.deleteChild(this, false);
                FParentStorageEntry.addChild(this);
            }
        }
    }

    static 
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Creates new custom entry with specified storage object.
     * @param aOwnerStorage Specifies custom entry owner compound file storage.
     */
    public TElCompoundFileCustomEntry(TElCompoundFileStorage aOwnerStorage) {
        super();
        FDirEntry = new TSBCompoundFileDirectoryEntry();

        FStorage = aOwnerStorage;
        FDirEntry.initialize();
        FParentStorageEntry = null;
        FParentEntry = null;
        FLeftEntry = null;
        FRightEntry = null;
        FChildEntry = null;
        FColor = 1;
        FChanged = false;
        FName = "";
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Destructor
     */
    @Override
    public void Destroy() {
        FDirEntry.release();
        // The name is passed to releaseString through a one-element array and read back from it,
        // so FName takes whatever value the call leaves in that slot.
        String[] tempvar_FName = new String[1];
        ArrayHelper.c(tempvar_FName, 0);
        tempvar_FName[0] = FName;
        SBUtils.releaseString(tempvar_FName);
        FName = tempvar_FName[0];

        FStorage = null;
        FParentStorageEntry = null;
        FParentEntry = null;
        FLeftEntry = null;
        FRightEntry = null;
        FChildEntry = null;

        super.Destroy();
    }

    /**
     * Contains the name of the custom entry.
     */
    public String getName() {
        return FName;
    }

    /**
     * Contains reference to parent storage in which custom entry is stored or null if it not attached to any store object.
     */
    public TElCompoundFileStorageEntry getParent() {
        return FParentStorageEntry;
    }

    /**
     * Contains compound file storage object who controls custom entry state.
     */
    public TElCompoundFileStorage getStorage() {
        return FStorage;
    }

    public final void init(int aSID, TSBCompoundFileDirectoryEntry pInfo)
    {
        FSID = aSID;
        pInfo.fpcDeepCopy(FDirEntry);
        // NameLength is read as an unsigned 16-bit value and must be even and between 2 and 64
        // bytes. For example, 65 is rejected as odd, and 66 is rejected as too large.
        int nameLength = pInfo.NameLength & 0xFFFF;
        if ((nameLength > 64) || (nameLength < 2) || ((pInfo.NameLength & 1) != 0))
        {
            throw new EElCompoundFileStructureError(734514, "Invalid directory entry name");
        }
        // A length of 2 covers only the terminator. This case is accepted only if the first name
        // element is non-zero, and the length is then raised to 4 so that one character is read.
        if (nameLength < 4)
        {
            if (pInfo.Name[0] == 0)
            {
                throw new EElCompoundFileStructureError(734514, "Invalid directory entry name");
            }
            nameLength += 2;
        }
        // (nameLength - 1) >>> 1 turns the byte count, terminator included, into a character
        // count. For example, 10 gives 4 characters, and the raised length of 4 gives 1 character.
        FName = new String(pInfo.Name, 0, (nameLength - 1) >>> 1);

        if (FStorage.getFileVersion() == 3)
        {
            // In version 3 files only the low 32 bits of StreamSize are kept.
            FDirEntry.StreamSize &= 0x00000000FFFFFFFFL;
        }
        FChildEntry = SBCompoundFile.SentinelNode;
    }

}

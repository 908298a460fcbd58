/*
 * Holds one remote file listing entry: name, directory, size, type, handle, three timestamps,
 * permissions, owner and a flag mask. The no-argument constructor fills in empty strings, zeros
 * and ValueUtils.zeroDate times. The second constructor takes plain codes and keeps only known
 * ones, while the third takes the library file type, a byte handle and boolean attributes that it
 * packs into flags. copyFrom copies all eleven fields, sharing the Date and String objects with
 * the source.
 */
package app.signing;

import obnorix.SFTP.TSBSftpFileType;

public final class SftpFileEntry extends CloneableState {
    public String name;
    public String directory;
    public long size;
    public int fileType;
    public String handle;
    public java.util.Date accessedTime;
    public java.util.Date modifiedTime;
    public java.util.Date createdTime;
    public int permissions;
    public String owner;
    public int flags;

    public SftpFileEntry() {
        this.name = "";
        this.directory = "";
        this.size = 0L;
        this.fileType = 0;
        this.handle = "";
        this.createdTime = ValueUtils.zeroDate();
        this.accessedTime = ValueUtils.zeroDate();
        this.modifiedTime = ValueUtils.zeroDate();
        this.permissions = 0;
        this.owner = "";
        this.flags = 0;
    }
    
    /**
     * File types 1 to 6 are kept and any other value becomes 0. Permissions 1 to 3 are kept and
     * any other value becomes 0; for example, aPermissions 7 stores 0. The zero dates set first
     * are replaced by the given dates, while handle stays empty and flags stays 0.
     */
    public SftpFileEntry(java.lang.String aName, java.lang.String aDirectory, long aSize, 
    		int aFileType, java.util.Date aCreatedTime, 
    		java.util.Date aModifiedTime, java.util.Date aAccessedTime, 
    		int aPermissions, java.lang.String aOwner) {
        this.name = aName;
        this.directory = aDirectory;
        this.size = aSize;
        this.handle = "";
        this.createdTime = ValueUtils.zeroDate();
        this.accessedTime = ValueUtils.zeroDate();
        this.modifiedTime = ValueUtils.zeroDate();
        this.owner = "";
        this.flags = 0;
        switch (aFileType) {
            case 1: this.fileType = 1; break;
            case 2: this.fileType = 2; break;
            case 3: this.fileType = 3; break;
            case 4: this.fileType = 4; break;
            case 5: this.fileType = 5; break;
            case 6: this.fileType = 6; break;
            default:
            	if (aFileType == 1) this.fileType = 1;
                else if (aFileType == 2) this.fileType = 2;
                else if (aFileType == 3) this.fileType = 3;
                else if (aFileType == 4) this.fileType = 4;
                else if (aFileType == 5) this.fileType = 5;
                else if (aFileType == 6) this.fileType = 6;
                else this.fileType = 0;
        }
        this.createdTime = aCreatedTime;
        this.modifiedTime = aModifiedTime;
        this.accessedTime = aAccessedTime;
        switch (aPermissions) {
            case 1: this.permissions = 1; break;
            case 2: this.permissions = 2; break;
            case 3: this.permissions = 3; break;
            default: 
            	if (aPermissions == 1) this.permissions = 1;
                else if (aPermissions == 2) this.permissions = 2;
                else if (aPermissions == 3) this.permissions = 3;
                else this.permissions = 0;
        }
        this.owner = aOwner;
    }
    
    /**
     * The type is mapped by SftpFileTypeCodes.fileTypeCode, and the handle bytes become a string
     * through SBUtils.stringOfBytes. permissions is never assigned here, so it keeps the Java
     * default 0.
     */
    public SftpFileEntry(java.lang.String aName, java.lang.String aOwner, java.lang.String aDirectory, 
    		long aSize, TSBSftpFileType aFileType, 
    		byte[] aHandle, java.util.Date aCreatedTime, java.util.Date aAccessedTime, 
    		java.util.Date aModifiedTime, boolean isBlockFile, boolean isCharFile, 
    		boolean isConstantRX, boolean isLockRecords, boolean isExecuteDir, 
    		boolean isFastSymlink, boolean isNoLockRX, boolean isReadOnly, 
    		boolean isSystem, boolean isTempFile) {
        this.name = aName;
        this.owner = aOwner;
        this.directory = aDirectory;
        this.size = aSize;
        this.fileType = SftpFileTypeCodes.fileTypeCode(aFileType);
        this.handle = obnorix.Base.SBUtils.stringOfBytes(aHandle);
        this.accessedTime = aAccessedTime;
        this.modifiedTime = aModifiedTime;
        this.createdTime = aCreatedTime;
        // Each attribute adds one bit: block 256, char 128, constant RX 64, lock records 32,
        // execute dir 16, fast symlink 8, no-lock RX 4, read-only 2, system 1. For example, a
        // read-only char file gives 128 | 2 = 130. The block bit is assigned, not ORed, and comes
        // right after flags is zeroed, so moving it later would wipe earlier bits.
        this.flags = 0;
        if (isBlockFile) this.flags = 256;
        if (isCharFile) this.flags = this.flags | 128;
        if (isConstantRX) this.flags = this.flags | 64;
        if (isLockRecords) this.flags = this.flags | 32;
        if (isExecuteDir) this.flags = this.flags | 16;
        if (isFastSymlink) this.flags = this.flags | 8;
        if (isNoLockRX) this.flags = this.flags | 4;
        if (isReadOnly) this.flags = this.flags | 2;
        if (isSystem) this.flags = this.flags | 1;
        // A temp file overrides whatever type fileTypeCode produced with type 1.
        if (isTempFile) this.fileType = 1;
    }

    @Override
    public final void copyFrom(CloneableState source) {
        if (!(source instanceof SftpFileEntry)) ValueUtils.throwInvalidObjectType();
        this.name = ((SftpFileEntry) source).name;
        this.directory = ((SftpFileEntry) source).directory;
        this.size = ((SftpFileEntry) source).size;
        this.fileType = ((SftpFileEntry) source).fileType;
        this.accessedTime = ((SftpFileEntry) source).accessedTime;
        this.modifiedTime = ((SftpFileEntry) source).modifiedTime;
        this.createdTime = ((SftpFileEntry) source).createdTime;
        this.permissions = ((SftpFileEntry) source).permissions;
        this.owner = ((SftpFileEntry) source).owner;
        this.flags = ((SftpFileEntry) source).flags;
        this.handle = ((SftpFileEntry) source).handle;
    }
}

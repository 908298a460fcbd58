package obnorix.FTPS.Client;

import java.util.Date;

import app.crypto.support.RecordBase;

/**
 Describes a file entry of an FTP server listing.
 */

public final class TSBFTPFileInfo extends RecordBase
{
    /**
     File name.
     */
    public String FileName;

    /**
     File size.
     */
    public long FileSize;

    /**
     Type of the filesystem entity.
     */
    public short FileType;

    /**
     File date.
     */
    public Date FileDate;

    /**
     Format of the file entry.
     */
    public short EntryFormat;

    /**
     Raw text representation of the file entry.
     */
    public String RawData;

    /**
     * Only the strings get values here. Numeric fields stay 0 and FileDate stays null.
     */
    public final void fpcInitializeRec()
    {
        FileName = "";
        RawData = "";
    }

    /**
     * __dst must be a TSBFTPFileInfo or the cast throws. FileDate is shared by reference, not
     * cloned.
     */
    @Override
    public final void fpcDeepCopy(RecordBase __dst)
    {
        TSBFTPFileInfo dst = (TSBFTPFileInfo) __dst;
        dst.FileName = FileName;
        dst.FileSize = FileSize;
        dst.FileType = FileType;
        dst.FileDate = FileDate;
        dst.EntryFormat = EntryFormat;
        dst.RawData = RawData;
    }

    static { fpc_init_typed_consts_helper(); }
    public static void fpc_init_typed_consts_helper() { }
}

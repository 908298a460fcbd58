/*
 * Holds the record for one part of a ZIP-based package: its path, an open stream, the matching ZIP
 * directory entry, and three flags. Each setter stores its value as given, and nothing in this
 * class acts on the flags. Destroy releases the path string and clears the stream and entry
 * references.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;

class TElOfficeZipStreamInfo extends DestructibleObject 
{
    String FPath;
    TElStream FStream;
    TElZipArchiveDirectoryEntry FArchiveEntry;
    /**
     * Stored only; no code in this class reads this flag to close or free the stream.
     */
    boolean FFreeOnClose;
    boolean FIsReadOnly;
    boolean FCustomData;

    static {
        fpc_init_typed_consts_helper(); 
    }

    {

        // A new record starts with an empty path, no stream or entry, and all flags false.
        FPath = SBStrUtils.EmptyString;
        FStream = null;
        FArchiveEntry = null;
        FFreeOnClose = false;
        FIsReadOnly = false;
        FCustomData = false;
    }

    public TElOfficeZipStreamInfo() {}

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        String[] holder = new String[1];
        ArrayHelper.clearElement(holder, 0);
        holder[0] = FPath;
        SBUtils.releaseString(holder);
        FPath = holder[0];
        // The stream and entry references are only set to null; no close or free is called on them
        // here.
        FStream = null;
        FArchiveEntry = null;
        super.Destroy();
    }

    public TElZipArchiveDirectoryEntry getArchiveEntry() {
        return FArchiveEntry;
    }

    public boolean getCustomData() {
        return FCustomData;
    }

    public boolean getFreeOnClose() {
        return FFreeOnClose;
    }

    public boolean getIsReadOnly() {
        return FIsReadOnly;
    }

    public String getPath() {
        return FPath;
    }

    public TElStream getStream() {
        return FStream;
    }

    public void setArchiveEntry(TElZipArchiveDirectoryEntry value) {
        FArchiveEntry = value;
    }

    public void setCustomData(boolean value) {
        FCustomData = value;
    }

    public void setFreeOnClose(boolean value) {
        FFreeOnClose = value;
    }

    public void setIsReadOnly(boolean value) {
        FIsReadOnly = value;
    }

    public void setPath(String value) {
        FPath = value;
    }

    public void setStream(TElStream value) {
        FStream = value;
    }
} // class TElOfficeZipStreamInfo

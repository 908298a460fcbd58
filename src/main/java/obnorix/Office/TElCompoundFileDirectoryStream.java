/*
 * Reads and writes compound file directory entries as fixed-size byte records over the virtual
 * stream it extends. read fills a buffer built from a 128-byte array, decodes it into the given
 * entry only after a full read, and returns the number of bytes read. write encodes the entry into
 * such a buffer and writes it. Both methods release their buffer before returning.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;

public class TElCompoundFileDirectoryStream extends TElCompoundFileVirtualStream  {

    static 
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Creates a directory stream for the given storage.
     * @param aSource Source compound file storage object.
     */
    public TElCompoundFileDirectoryStream(TElCompoundFileStorage aSource) {
        super(aSource);
    }

    public TElCompoundFileDirectoryStream(TElCompoundFileStorage aSource , TElCompoundFileStreamEntry aEntry) {
        super(aSource, aEntry);
    }

    public TElCompoundFileDirectoryStream()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Returns the byte count from the underlying read. When that count is less than the buffer
     * length, dest is left as it was, so the caller must compare the result with the record size
     * instead of assuming success.
     */
    public final int read(TSBCompoundFileDirectoryEntry dest)
    {
        byte[] buffer;
        int size;
        buffer = ((byte[])ArrayHelper.a( (new byte[ 0 ]), (new byte[ 128 ]), false, true));

        size = read((byte[]) buffer, 0, (buffer == null ? 0 : buffer.length));
        if ((buffer == null ? 0 : buffer.length) == size)
        {
            SBCompoundFileBase.getCompoundFileDirectoryEntryFromByteArray((byte[]) buffer, 0, dest);
        }
        byte[][] tempvar_buffer = new byte[1][];
        ArrayHelper.b(tempvar_buffer, 0);
        tempvar_buffer[0] = buffer;
        SBUtils.releaseArray(tempvar_buffer);

        return size;
    }

    public final int write(TSBCompoundFileDirectoryEntry source)
    {
        byte[] buffer;
        int size;
        buffer = ((byte[])ArrayHelper.a( (new byte[ 0 ]), (new byte[ 128 ]), false, true));

        byte[][] tempvar_buffer = new byte[1][];
        ArrayHelper.b(tempvar_buffer, 0);
        tempvar_buffer[0] = buffer;
        // The serializer receives the buffer through a one-element array, and the buffer is taken
        // back from slot 0 afterwards, so whatever array the call leaves there is the one written.
        SBCompoundFileBase.getByteArrayFromCompoundFileDirectoryEntry(source, tempvar_buffer, 0);
        buffer = tempvar_buffer[0];

        // Returns the byte count reported by the underlying write, which the caller can compare
        // with the buffer length.
        size = write((byte[]) buffer, (buffer == null ? 0 : buffer.length));

        byte[][] tempvar_buffer1 = new byte[1][];
        ArrayHelper.b(tempvar_buffer1, 0);
        tempvar_buffer1[0] = buffer;
        SBUtils.releaseArray(tempvar_buffer1);

        return size;
    }


}

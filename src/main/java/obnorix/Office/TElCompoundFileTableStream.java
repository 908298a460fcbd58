/*
 * Reads and writes 32-bit integers in little-endian byte order on top of the compound-file virtual
 * stream, moving each value as four bytes through the inherited byte read and write.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

public class TElCompoundFileTableStream extends TElCompoundFileVirtualStream {
    public TElCompoundFileTableStream(TElCompoundFileStorage storage) {
        super(storage);
    }

    public TElCompoundFileTableStream(TElCompoundFileStorage storage, TElCompoundFileStreamEntry streamEntry) {
        super(storage, streamEntry);
    }

    public TElCompoundFileTableStream() {
    }

    /**
     * Returns the byte count from the underlying read, not the value, so callers must check for 4,
     * as init does; bytes 01 02 03 04 put 0x04030201 into i[0].
     */
    public final int read(int[] i) {
        byte[] b = (byte[]) ArrayHelper.resize(new byte[0], new byte[4], false, true);
        int result = read(b, 0, 4);
        
        i[0] = ((int)b[0] & 0xff) | (((int)b[1] & 0xff) << 8) | (((int)b[2] & 0xff) << 16) | (((int)b[3] & 0xff) << 24);
        return result;
    }

    /**
     * Returns 4 on success, or 0 when the inherited write swallows an exception.
     */
    public final int write(int i) {
        byte[] b = (byte[]) ArrayHelper.resize(new byte[0], new byte[4], false, true);
        
        b[0] = (byte)(i & 0xff);
        b[1] = (byte)((i >>> 8) & 0xff);
        b[2] = (byte)((i >>> 16) & 0xff);
        b[3] = (byte)((i >>> 24) & 0xff);
        return write(b, 4);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }
}

/*
 * Adapts RandomAccessFile to TElStream. Reads, writes, seeks and length changes go straight to
 * FFile after checkClosed and a null check, and checked I/O exceptions are rethrown unchecked.
 * Constructors open the file read-only or read-write. doClose releases FLock if it is held and
 * valid, then closes the file.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class TElFileStream extends TElStream {
    protected RandomAccessFile FFile;

    protected FileLock FLock;

    protected String FFileName;

    /**
     * Releases the lock before closing, because the lock belongs to the file's channel.
     */
    @Override
    public void doClose() {
        try {
            if ((FLock != null) && (FLock.isValid())) {
                FLock.release();
            }
            if (FFile != null) {
                FFile.close();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final String getFileName() {
        return FFileName;
    }

    @Override
    public long getLength() {
        try {
            checkClosed();
            if (FFile == null) {
                throw (new Exception("TElFileStream is not initialized"));
            }
            return FFile.length();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads up to Count bytes into a temporary array and copies them into Buffer starting at
     * Offset. End of file gives 0 instead of -1. With Count 10 and 4 bytes left, it returns 4 and
     * fills Buffer[Offset] through Buffer[Offset+3].
     */
    @Override
    public int read(byte[] Buffer, int Offset, int Count) {
        try {
            int result = 0;
            byte[] localBuffer = new byte[0];
            checkClosed();
            if (FFile == null) {
                throw (new Exception("TElFileStream is not initialized"));
            }
            localBuffer = (byte[]) ArrayHelper.setLength(localBuffer, new byte[Count], false, true);
            result = FFile.read(localBuffer, 0, Count);
            if (result > 0) {
                if ((0 <= result - 1)) {
                    int i = 0;
                    do {
                        Buffer[i + Offset] = ((byte) (localBuffer[i] & 255));
                        if ((result - 1) == (i)) {
                            break;
                        }
                        i++;
                    } while (true);
                }

            } else {
                result = 0;
            }
            return result;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Ordinal 0 seeks from the start, 1 from the current position and 2 from the end; any other
     * ordinal leaves the position unchanged. It returns the new pointer, so on a 100-byte file,
     * Offset -10 with ordinal 2 returns 90.
     */
    @Override
    public long seek(long Offset, TSBSeekOrigin Origin) {
        try {
            checkClosed();
            if (FFile == null) {
                throw (new Exception("TElFileStream is not initialized"));
            }
            switch (Origin.fpcOrdinal()) {
                case 0:
                    FFile.seek(Offset);
                    break;
                case 1:
                    FFile.seek(FFile.getFilePointer() + Offset);
                    break;
                case 2:
                    FFile.seek(FFile.length() + Offset);
                    break;
            }
            return FFile.getFilePointer();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Shrinks or extends the file. If the pointer was past the new length, RandomAccessFile moves
     * it to the new end.
     */
    @Override
    public void setLength(long Value) {
        try {
            checkClosed();
            if (FFile == null) {
                throw (new Exception("TElFileStream is not initialized"));
            }
            FFile.setLength(Value);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Copies Count bytes from Buffer, starting at Offset, into a temporary array and writes them
     * at the current position. A Count of 0 writes nothing.
     */
    @Override
    public void write(byte[] Buffer, int Offset, int Count) {
        try {
            byte[] localBuffer = new byte[0];
            checkClosed();
            if (FFile == null) {
                throw (new Exception("TElFileStream is not initialized"));
            }
            localBuffer = (byte[]) ArrayHelper.setLength(localBuffer, new byte[Count], false, true);
            if ((0 <= Count - 1)) {
                int i = 0;
                do {
                    localBuffer[i] = ((byte) (Buffer[i + Offset] & 255));
                    if ((Count - 1) == (i)) {
                        break;
                    }
                    i++;
                } while (true);
            }

            FFile.write(localBuffer, 0, Count);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /// <summary>
    /// Creates an instance of TElFileStream.
    /// </summary>
    public TElFileStream() {
        super();
        FFile = null;
        FLock = null;
        FFileName = "";
    }

    /**
     * Mode bits 1, 4 or 8 open read-write, which creates a missing file. Any other mode opens
     * read-only, which fails if the file is absent. For example, mode 4 keeps the existing
     * contents, while mode 1 empties them.
     */
    public TElFileStream(String fileName, int mode) {
        try {
            boolean create = ((mode & 1) != 0) || ((mode & 4) != 0) || ((mode & 8) != 0);
            if (create) {
                FFile = new RandomAccessFile(fileName, "rw");
            } else {
                FFile = new RandomAccessFile(fileName, "r");
            }
            FLock = null;
            FFileName = fileName;
            // only this mode bit truncates an existing file
            if ((mode & 1) != 0) {
                FFile.setLength(0);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * fileMode is passed straight to RandomAccessFile, so it must be one of the modes that class
     * accepts.
     */
    public TElFileStream(String fileName, String fileMode, boolean create) {
        super();
        try {
            FFile = new RandomAccessFile(fileName, fileMode);
            FLock = null;
            FFileName = fileName;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Destruction is just close.
     */
    @Override
    public void Destroy() {
        close();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

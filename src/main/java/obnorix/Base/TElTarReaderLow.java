/*
 * Indexes a tar archive held in a TElStream and copies single entries out of it. The stream
 * constructor calls loadLibrary, which calls readNextItem over and over to parse each 512-byte
 * header, record where that entry's data starts and skip past the data. It keeps one
 * TElTarEntryLow per entry in FTarContent and stops at an all-zero header or a short read.
 * getItemInfo and getFiles turn a stored raw header into trimmed strings, numbers and a date, and
 * extractToStream seeks back to a recorded data offset to copy the entry's bytes.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElTarReaderLow extends DestructibleObject{
    /**
     * Archive being read; every read and seek of the class goes through it, so its position moves
     * as entries are scanned and extracted.
     */
    protected TElStream FTarStream;
    /**
     * One parsed entry per archive member, in archive order; each FilePos holds the offset of that
     * entry's data, and the index taken by getItemInfo and extractToStream is a position in this
     * array.
     */
    protected TElTarEntryLow[] FTarContent;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Starts with an empty entry list for loadLibrary to grow, then scans the whole archive from
     * the stream's current position, so a corrupt archive makes the constructor throw.
     */
    public TElTarReaderLow(TElStream s) {
        super();
        FTarStream = s;
        {
            TElTarEntryLow[] entry = new TElTarEntryLow[0];
            ArrayHelper.initObjects(entry, 0, new TElTarEntryLow());
            FTarContent = entry;
        }
        loadLibrary();
    }

    /**
     * Leaves FTarStream and FTarContent unset.
     */
    public TElTarReaderLow() {
        super();
    }

    /**
     * Parses one header at the current stream position into e and returns the offset where its
     * data starts. It returns 0 for an all-zero header (end of archive) and -1 when the stream
     * ends short. With FinalFill the stream is left at the next header, otherwise at this entry's
     * data.
     */
    public final long readNextItem(TElTarEntryLow e, boolean FinalFill) {
        long result;
        boolean raw_result;
        byte[] buffer = new byte[0];
        byte[] buf = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[257], false, true);
        /* read TAR header */
        if (FTarStream.read(buf, 0, 257) != 257) {
            return -1;
        }
        obnorix.Base.SBTar.byteToBaseHeader(buf, e.Base);
        /* check for empty block */
        buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[257], false, true);
        ArrayHelper.fillBytes(buffer, 257, (byte) (0));
        // A header whose first 257 bytes are all zero counts as the end marker; nothing further is
        // read.
        raw_result = obnorix.Base.SBBufferUtils.compareMem(buf, buffer);
        if (raw_result) {
            return 0;
        }
        buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[5], false, true);
        if (FTarStream.read(buffer, 0, 5) != 5) {
            return -1;
        }
        // The five bytes after the base header are only peeked: seeking back keeps the position at
        // 257, so both branches below reach the end of the 512-byte block from the same point.
        FTarStream.seek(-5, TSBSeekOrigin.soFromCurrent);
        // HasUStar is reset because e may carry a value from an earlier read; the magic test
        // uppercases the peeked bytes, so any case of USTAR matches.
        e.HasUStar = false;
        /* check for USTAR */
        if (obnorix.Base.SBUtils.stringOfBytes(obnorix.Base.SBStrUtils.sbUppercase(buffer)).equals(
                "USTAR")) { /* read rest of USTAR header */
            e.HasUStar = true;
            buf = (byte[]) ArrayHelper.resizeArray(buf, new byte[88], false, true);
            if (FTarStream.read(buf, 0, 88) != 88) {
                return -1;
            }
            obnorix.Base.SBTar.byteToUStarHeader(buf, e.UStar);
        }
        // headerRest moves the position to the end of the 512-byte header block: 257 + 88 + 167 =
        // 512 with the USTAR part read, 257 + 255 = 512 without it.
        long headerRest;
        if (e.HasUStar) {
            headerRest = 167;
        } else {
            headerRest = 255;
        }
        // The position this seek reports is the data offset returned to the caller and stored as
        // FilePos.
        final long dataPos = FTarStream.seek(headerRest, TSBSeekOrigin.soFromCurrent);
        result = dataPos;
        /* parse file size */
        buffer = (byte[]) ArrayHelper.resizeArray(buf,
                new byte[(e.Base.Size != null) ? e.Base.Size.length : 0], false, true);
        // The Size field is copied, trimmed and parsed as octal text, so "1750" gives 1000.
        obnorix.Base.SBBufferUtils.sbMove(e.Base.Size, 0, buffer, 0, (e.Base.Size != null) ? e.Base.Size.length
                : 0);
        final long parsedSize = SBTarUtils.oct2Dec(obnorix.Base.SBStrUtils
                .stringTrim(obnorix.Base.SBUtils.stringOfBytes(buffer)));
        e.FileSize = parsedSize;
        if (FinalFill) {
            // Data fills whole 512-byte blocks: a 1000-byte file gives (1000 + 511) / 512 = 2
            // blocks, so the seek skips 2 << 9 = 1024 bytes to the next header.
            final long dataBlocks = (e.FileSize + 511) / 512;
            FTarStream.seek(dataBlocks << 9, TSBSeekOrigin.soFromCurrent);
        } else {
            FTarStream.seek(0, TSBSeekOrigin.soFromCurrent);
        }
        /* return offset in archive */
        return result;
    }

    @Override
    public void Destroy() {
        FTarStream = null;
        int last = (FTarContent != null ? FTarContent.length : 0) - 1;
        for (int i = 0; i <= last; i++) {
            {
                byte[][] tempPtr = new byte[1][];
                ArrayHelper.initByteArrays(tempPtr, 0);
                tempPtr[0] = FTarContent[i].Base.Name;
                obnorix.Base.SBUtils.releaseArray(tempPtr);
                FTarContent[i].Base.Name = tempPtr[0];
            }
            {
                byte[][] tempPtr = new byte[1][];
                ArrayHelper.initByteArrays(tempPtr, 0);
                tempPtr[0] = FTarContent[i].Base.Mode;
                obnorix.Base.SBUtils.releaseArray(tempPtr);
                FTarContent[i].Base.Mode = tempPtr[0];
            }
            {
                byte[][] tempPtr = new byte[1][];
                ArrayHelper.initByteArrays(tempPtr, 0);
                tempPtr[0] = FTarContent[i].Base.UID;
                obnorix.Base.SBUtils.releaseArray(tempPtr);
                FTarContent[i].Base.UID = tempPtr[0];
            }
            {
                byte[][] tempPtr = new byte[1][];
                ArrayHelper.initByteArrays(tempPtr, 0);
                tempPtr[0] = FTarContent[i].Base.GID;
                obnorix.Base.SBUtils.releaseArray(tempPtr);
                FTarContent[i].Base.GID = tempPtr[0];
            }
            {
                byte[][] tempPtr = new byte[1][];
                ArrayHelper.initByteArrays(tempPtr, 0);
                tempPtr[0] = FTarContent[i].Base.Size;
                obnorix.Base.SBUtils.releaseArray(tempPtr);
                FTarContent[i].Base.Size = tempPtr[0];
            }
            {
                byte[][] tempPtr = new byte[1][];
                ArrayHelper.initByteArrays(tempPtr, 0);
                tempPtr[0] = FTarContent[i].Base.MTime;
                obnorix.Base.SBUtils.releaseArray(tempPtr);
                FTarContent[i].Base.MTime = tempPtr[0];
            }
            {
                byte[][] tempPtr = new byte[1][];
                ArrayHelper.initByteArrays(tempPtr, 0);
                tempPtr[0] = FTarContent[i].Base.CheckSum;
                obnorix.Base.SBUtils.releaseArray(tempPtr);
                FTarContent[i].Base.CheckSum = tempPtr[0];
            }
            {
                byte[][] tempPtr = new byte[1][];
                ArrayHelper.initByteArrays(tempPtr, 0);
                tempPtr[0] = FTarContent[i].Base.Link;
                obnorix.Base.SBUtils.releaseArray(tempPtr);
                FTarContent[i].Base.Link = tempPtr[0];
            }
            {
                byte[][] tempPtr = new byte[1][];
                ArrayHelper.initByteArrays(tempPtr, 0);
                tempPtr[0] = FTarContent[i].Base.LinkName;
                obnorix.Base.SBUtils.releaseArray(tempPtr);
                FTarContent[i].Base.LinkName = tempPtr[0];
            }
            {
                byte[][] tempPtr = new byte[1][];
                ArrayHelper.initByteArrays(tempPtr, 0);
                tempPtr[0] = FTarContent[i].UStar.Magic;
                obnorix.Base.SBUtils.releaseArray(tempPtr);
                FTarContent[i].UStar.Magic = tempPtr[0];
            }
            {
                byte[][] tempPtr = new byte[1][];
                ArrayHelper.initByteArrays(tempPtr, 0);
                tempPtr[0] = FTarContent[i].UStar.UName;
                obnorix.Base.SBUtils.releaseArray(tempPtr);
                FTarContent[i].UStar.UName = tempPtr[0];
            }
            {
                byte[][] tempPtr = new byte[1][];
                ArrayHelper.initByteArrays(tempPtr, 0);
                tempPtr[0] = FTarContent[i].UStar.GName;
                obnorix.Base.SBUtils.releaseArray(tempPtr);
                FTarContent[i].UStar.GName = tempPtr[0];
            }
            {
                byte[][] tempPtr = new byte[1][];
                ArrayHelper.initByteArrays(tempPtr, 0);
                tempPtr[0] = FTarContent[i].UStar.DevMajor;
                obnorix.Base.SBUtils.releaseArray(tempPtr);
                FTarContent[i].UStar.DevMajor = tempPtr[0];
            }
            {
                byte[][] tempPtr = new byte[1][];
                ArrayHelper.initByteArrays(tempPtr, 0);
                tempPtr[0] = FTarContent[i].UStar.DevMinor;
                obnorix.Base.SBUtils.releaseArray(tempPtr);
                FTarContent[i].UStar.DevMinor = tempPtr[0];
            }
        }
        {
            TElTarEntryLow[] resetArr = new TElTarEntryLow[0];
            ArrayHelper.initObjects(resetArr, 0, new TElTarEntryLow());
            FTarContent = resetArr;
        }
        super.Destroy();
    }

    /**
     * Copies the data of entry index into fs from fs's current position and returns true; failures
     * throw EElTarErrorLow rather than returning false.
     */
    public final boolean extractToStream(int index, TElStream fs) {
        byte[] buffer = new byte[0];
        long toRead;
        if ((FTarContent != null ? FTarContent.length : 0) <= index) {
            throw new EElTarErrorLow(obnorix.Base.SBStrUtils.format("Out of TAR library index", new Object[] { new Integer(index).toString() }));
        }
        // The seek must land exactly on the recorded data offset, otherwise the archive is treated
        // as shorter than indexed.
        if (FTarContent[index].FilePos != FTarStream.seek(FTarContent[index].FilePos, TSBSeekOrigin.soFromBeginning)) {
            throw new EElTarErrorLow(obnorix.Base.SBStrUtils.format("Out of TAR", new Object[] { new Long(
                    FTarContent[index].FilePos).toString() }));
        }
        buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[10240], false, true);
        // Copies in chunks of at most 10240 bytes: a 25000-byte entry moves as 10240, 10240 and
        // 4520 bytes. Each chunk must be read and written in full or an exception stops the copy,
        // leaving fs partly written.
        toRead = FTarContent[index].FileSize;
        while (toRead != 0) {
            final int chunk;
            if (toRead <= 10240) {
                chunk = (int) toRead;
            } else {
                chunk = 10240;
            }
            final int expectedRead = (int) (toRead <= 10240 ? toRead : 10240);
            if (expectedRead != FTarStream.read(buffer, 0, chunk)) {
                throw new EElTarErrorLow(obnorix.Base.SBStrUtils.format("Error while reading file",
                        new Object[] { "TAR" }));
            }
            final long startPos = fs.getPosition();
            final int writeCount = (int) (toRead <= 10240 ? toRead : 10240);
            fs.write(buffer, 0, writeCount);
            final long expectedWritten = (toRead <= 10240 ? toRead : 10240);
            // A write counts as complete only when fs's position has advanced by the chunk length.
            if (expectedWritten != (fs.getPosition() - startPos)) {
                throw new EElTarErrorLow("Error while writing file");
            }
            toRead -= ((toRead <= 10240) ? toRead : 10240);
        }
        return true;
    }

    /**
     * Returns a deep copy of the decoded header from getItemInfo, with the same index check and
     * exceptions.
     */
    public final TElFileTarHeaderLow getFiles(int index) {
        TElFileTarHeaderLow result = new TElFileTarHeaderLow();
        /* get TAR file info */
        getItemInfo(index).fpcDeepCopy(result);
        return result;
    }

    public final int getFilesCount() {
        return (FTarContent != null ? FTarContent.length : 0);
    }

    /**
     * Decodes the stored raw header of entry index: text fields drop trailing zero bytes and
     * surrounding whitespace, Size and MTime are read as octal, and MTime is taken as Unix seconds
     * and turned into a date.
     */
    public final TElFileTarHeaderLow getItemInfo(int index) {
        TElFileTarHeaderLow result = new TElFileTarHeaderLow();
        TElBaseTarHeaderLow rec = new TElBaseTarHeaderLow();
        if ((FTarContent != null ? FTarContent.length : 0) <= index) {
            throw new EElTarErrorLow(obnorix.Base.SBStrUtils.format("Out of TAR library index", new Object[] { new Integer(index).toString() }));
        }
        /* fill filename parameter */
        FTarContent[index].Base.fpcDeepCopy(rec);
        result.Name = obnorix.Base.SBStrUtils.stringTrim(obnorix.Base.SBUtils
                .stringOfBytes(obnorix.Base.SBBufferUtils.trimTrailingZeros(rec.Name)));
        /* fill filesize parameter */
        result.Size = SBTarUtils.oct2Dec(obnorix.Base.SBStrUtils
                .stringTrim(obnorix.Base.SBUtils.stringOfBytes(obnorix.Base.SBBufferUtils
                        .trimTrailingZeros(rec.Size))));
        /* fill mtime parameter */
        result.MTime = obnorix.Base.SBDateUtils.unixTimeToDateTime(SBTarUtils
                .oct2Dec(obnorix.Base.SBStrUtils.stringTrim(obnorix.Base.SBUtils
                        .stringOfBytes(obnorix.Base.SBBufferUtils.trimTrailingZeros(rec.MTime)))));
        /* fill LTFlag parameter */
        result.Link = (byte) (rec.Link[0] & 0xFF);
        /* fill LinkName parameter */
        result.LinkName = obnorix.Base.SBStrUtils.stringTrim(obnorix.Base.SBUtils
                .stringOfBytes(obnorix.Base.SBBufferUtils.trimTrailingZeros(rec.LinkName)));
        return result;
    }

    /**
     * Appends a fresh entry, fills it with readNextItem and repeats while the stored offset is
     * positive. The last entry, which holds the 0 or -1 that stopped the loop, is then removed. A
     * -1 raises "Corrupted data" after the shrink, so a truncated archive fails even when earlier
     * entries were read.
     */
    public final void loadLibrary() {
        long pos = 0;
        TElTarEntryLow[] grown = new TElTarEntryLow[((FTarContent != null) ? FTarContent.length : 0) + 1];
        ArrayHelper.initObjects(grown, 0, new TElTarEntryLow());
        FTarContent = (TElTarEntryLow[]) ArrayHelper.resizeObjects(FTarContent, grown, false);
        obnorix.Base.SBTar.fillItem(FTarContent[((FTarContent != null) ? FTarContent.length : 0) - 1]);
        pos = readNextItem(FTarContent[((FTarContent != null) ? FTarContent.length : 0) - 1], true);
        FTarContent[((FTarContent != null) ? FTarContent.length : 0) - 1].FilePos = pos;
        // A real entry's data lies after at least one 512-byte header, so its offset is positive;
        // only the end marker or a short read ends the loop.
        while (FTarContent[((FTarContent != null) ? FTarContent.length : 0) - 1].FilePos > 0) {
            grown = new TElTarEntryLow[((FTarContent != null) ? FTarContent.length : 0) + 1];
            ArrayHelper.initObjects(grown, 0, new TElTarEntryLow());
            FTarContent = (TElTarEntryLow[]) ArrayHelper.resizeObjects(FTarContent, grown, false);
            obnorix.Base.SBTar.fillItem(FTarContent[((FTarContent != null) ? FTarContent.length : 0) - 1]);
            pos = readNextItem(FTarContent[((FTarContent != null) ? FTarContent.length : 0) - 1], true);
            FTarContent[((FTarContent != null) ? FTarContent.length : 0) - 1].FilePos = pos;
        }
        TElTarEntryLow[] shrunk = new TElTarEntryLow[((FTarContent != null) ? FTarContent.length : 0) - 1];
        ArrayHelper.initObjects(shrunk, 0, new TElTarEntryLow());
        FTarContent = (TElTarEntryLow[]) ArrayHelper.resizeObjects(FTarContent, shrunk, false);
        if (pos == -1) {
            throw new EElTarErrorLow("Corrupted data");
        }
    }

    /**
     * Has no body; the static initializer calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}

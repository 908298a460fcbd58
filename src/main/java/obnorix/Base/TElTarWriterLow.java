/*
 * Writes a tar archive into a TElStream, one file at a time. The stream constructor empties the
 * target stream. Each addFile call rebuilds the shared FTarItem header for one file, computes its
 * checksum, writes the 512-byte header block, copies the file's bytes and pads them to a 512-byte
 * boundary. flush writes the two zero blocks that end the archive and belongs after the last
 * addFile. UID and GID set through the accessors go into every header written after the change.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

public class TElTarWriterLow extends DestructibleObject{
    /**
     * Owner and group ids written into each header by addFile; they start at 0.
     */
    protected int FTarGID;
    protected int FTarMode;
    protected int FTarUID;
    /**
     * Single header record reused for every file; addFile resets its fields from a fresh 345-byte
     * buffer each time.
     */
    protected TElTarEntryLow FTarItem;
    protected TElStream FTarStream;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Leaves FTarStream unset and FTarItem unfilled.
     */
    public TElTarWriterLow() {
        super();
        FTarItem = new TElTarEntryLow();
    }

    /**
     * Truncates ArchiveStream to length 0 and rewinds it, so any existing content is discarded and
     * the archive starts at offset 0.
     */
    public TElTarWriterLow(TElStream ArchiveStream) {
        super();
        /* constructor for stream */
        FTarItem = new TElTarEntryLow();
        obnorix.Base.SBTar.fillItem(FTarItem);
        FTarStream = ArchiveStream;
        FTarStream.setLength(0);
        FTarStream.setPosition(0);
    }

    @Override
    public void Destroy() {
        FTarStream = null;
        {
            byte[][] tempPtr = new byte[1][];
            ArrayHelper.initByteArrays(tempPtr, 0);
            tempPtr[0] = FTarItem.Base.Name;
            obnorix.Base.SBUtils.releaseArray(tempPtr);
            FTarItem.Base.Name = tempPtr[0];
        }
        {
            byte[][] tempPtr = new byte[1][];
            ArrayHelper.initByteArrays(tempPtr, 0);
            tempPtr[0] = FTarItem.Base.Mode;
            obnorix.Base.SBUtils.releaseArray(tempPtr);
            FTarItem.Base.Mode = tempPtr[0];
        }
        {
            byte[][] tempPtr = new byte[1][];
            ArrayHelper.initByteArrays(tempPtr, 0);
            tempPtr[0] = FTarItem.Base.UID;
            obnorix.Base.SBUtils.releaseArray(tempPtr);
            FTarItem.Base.UID = tempPtr[0];
        }
        {
            byte[][] tempPtr = new byte[1][];
            ArrayHelper.initByteArrays(tempPtr, 0);
            tempPtr[0] = FTarItem.Base.GID;
            obnorix.Base.SBUtils.releaseArray(tempPtr);
            FTarItem.Base.GID = tempPtr[0];
        }
        {
            byte[][] tempPtr = new byte[1][];
            ArrayHelper.initByteArrays(tempPtr, 0);
            tempPtr[0] = FTarItem.Base.Size;
            obnorix.Base.SBUtils.releaseArray(tempPtr);
            FTarItem.Base.Size = tempPtr[0];
        }
        {
            byte[][] tempPtr = new byte[1][];
            ArrayHelper.initByteArrays(tempPtr, 0);
            tempPtr[0] = FTarItem.Base.MTime;
            obnorix.Base.SBUtils.releaseArray(tempPtr);
            FTarItem.Base.MTime = tempPtr[0];
        }
        {
            byte[][] tempPtr = new byte[1][];
            ArrayHelper.initByteArrays(tempPtr, 0);
            tempPtr[0] = FTarItem.Base.CheckSum;
            obnorix.Base.SBUtils.releaseArray(tempPtr);
            FTarItem.Base.CheckSum = tempPtr[0];
        }
        {
            byte[][] tempPtr = new byte[1][];
            ArrayHelper.initByteArrays(tempPtr, 0);
            tempPtr[0] = FTarItem.Base.Link;
            obnorix.Base.SBUtils.releaseArray(tempPtr);
            FTarItem.Base.Link = tempPtr[0];
        }
        {
            byte[][] tempPtr = new byte[1][];
            ArrayHelper.initByteArrays(tempPtr, 0);
            tempPtr[0] = FTarItem.Base.LinkName;
            obnorix.Base.SBUtils.releaseArray(tempPtr);
            FTarItem.Base.LinkName = tempPtr[0];
        }
        {
            byte[][] tempPtr = new byte[1][];
            ArrayHelper.initByteArrays(tempPtr, 0);
            tempPtr[0] = FTarItem.UStar.Magic;
            obnorix.Base.SBUtils.releaseArray(tempPtr);
            FTarItem.UStar.Magic = tempPtr[0];
        }
        {
            byte[][] tempPtr = new byte[1][];
            ArrayHelper.initByteArrays(tempPtr, 0);
            tempPtr[0] = FTarItem.UStar.UName;
            obnorix.Base.SBUtils.releaseArray(tempPtr);
            FTarItem.UStar.UName = tempPtr[0];
        }
        {
            byte[][] tempPtr = new byte[1][];
            ArrayHelper.initByteArrays(tempPtr, 0);
            tempPtr[0] = FTarItem.UStar.GName;
            obnorix.Base.SBUtils.releaseArray(tempPtr);
            FTarItem.UStar.GName = tempPtr[0];
        }
        {
            byte[][] tempPtr = new byte[1][];
            ArrayHelper.initByteArrays(tempPtr, 0);
            tempPtr[0] = FTarItem.UStar.DevMajor;
            obnorix.Base.SBUtils.releaseArray(tempPtr);
            FTarItem.UStar.DevMajor = tempPtr[0];
        }
        {
            byte[][] tempPtr = new byte[1][];
            ArrayHelper.initByteArrays(tempPtr, 0);
            tempPtr[0] = FTarItem.UStar.DevMinor;
            obnorix.Base.SBUtils.releaseArray(tempPtr);
            FTarItem.UStar.DevMinor = tempPtr[0];
        }
        super.Destroy();
    }

    /**
     * Appends AFile as one entry named Item and reads AFile.getLength() bytes from AFile's current
     * position. Names longer than 99 characters are cut. Mode is written as given, while UID and
     * GID come from the fields. A short read or write throws EElTarErrorLow, leaving a partial
     * entry in the archive.
     */
    public final void addFile(TElStream AFile, String Item, java.util.Date LastModified, int Mode) {
        String[] str = new String[] { "" };
        byte[] buf = new byte[0];
        byte[] fileArr = new byte[0];
        // creating Tar header
        buf = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[345], false, true);
        // reset header fields from an empty buffer
        obnorix.Base.SBTar.byteToBaseHeader(buf, FTarItem.Base);
        obnorix.Base.SBTar.byteToUStarHeader(buf, FTarItem.UStar);
        // Save filename
        obnorix.Base.SBBufferUtils.sbMove(obnorix.Base.SBUtils.bytesOfString(Item), 0, FTarItem.Base.Name,
                0, (int) obnorix.Base.SBUtils.min(99, (Item == null) ? 0 : Item.length()));
        // numeric fields are stored as octal strings
        str[0] = SBTarUtils.dec2Oct(Mode, 7);
        ArrayHelper.concat(str[0], "\0", str);
        obnorix.Base.SBBufferUtils.sbMove(obnorix.Base.SBUtils.bytesOfString(str[0]), 0,
                FTarItem.Base.Mode, 0, (int) 8);
        str[0] = SBTarUtils.dec2Oct(FTarUID, 7);
        ArrayHelper.concat(str[0], "\0", str);
        obnorix.Base.SBBufferUtils.sbMove(obnorix.Base.SBUtils.bytesOfString(str[0]), 0,
                FTarItem.Base.UID, 0, (int) 8);
        str[0] = SBTarUtils.dec2Oct(FTarGID, 7);
        ArrayHelper.concat(str[0], "\0", str);
        obnorix.Base.SBBufferUtils.sbMove(obnorix.Base.SBUtils.bytesOfString(str[0]), 0,
                FTarItem.Base.GID, 0, (int) 8);
        // save size of file to add to archive
        long fileSize = AFile.getLength();
        // Size and MTime take 11 octal digits plus a space in their 12-byte fields; a 1000-byte
        // file is octal 1750.
        str[0] = SBTarUtils.dec2Oct(fileSize, 11);
        ArrayHelper.concat(str[0], " ", str);
        obnorix.Base.SBBufferUtils.sbMove(obnorix.Base.SBUtils.bytesOfString(str[0]), 0,
                FTarItem.Base.Size, 0, (int) 12);
        // save last modified file date to archive
        final long unixTime = obnorix.Base.SBDateUtils.dateTimeToUnixTime(LastModified);
        str[0] = SBTarUtils.dec2Oct(unixTime, 11);
        ArrayHelper.concat(str[0], " ", str);
        obnorix.Base.SBBufferUtils.sbMove(obnorix.Base.SBUtils.bytesOfString(str[0]), 0,
                FTarItem.Base.MTime, 0, (int) 12);
        // link flag '0' marks a normal file
        FTarItem.Base.Link[0] = '0';
        // fill CheckSum field with space characters
        obnorix.Base.SBBufferUtils.fillChar(FTarItem.Base.CheckSum, (int) 8, (byte) (' '), 0);
        // save USTAR Magic parameter
        obnorix.Base.SBBufferUtils.sbMove(
                obnorix.Base.SBUtils.bytesOfString("ustar   "), 0,
                FTarItem.UStar.Magic, 0, 8);
        // The same zero string fills both device fields.
        str[0] = SBTarUtils.dec2Oct(0, 7);
        ArrayHelper.concat(str[0], "\0", str);
        // fill the fields DevMajor and DevMinor with 0.
        obnorix.Base.SBBufferUtils.sbMove(obnorix.Base.SBUtils.bytesOfString(str[0]), 0,
                FTarItem.UStar.DevMajor, 0, (int) 8);
        obnorix.Base.SBBufferUtils.sbMove(obnorix.Base.SBUtils.bytesOfString(str[0]), 0,
                FTarItem.UStar.DevMinor, 0, (int) 8);
        /* counting checksum */
        byte[] tempBase = obnorix.Base.SBTar.baseHeaderToByte(FTarItem.Base);
        byte[] tempUstar = obnorix.Base.SBTar.uStarHeaderToByte(FTarItem.UStar);
        final long checksum;
        int baseLen = 0;
        if (tempBase != null) {
            baseLen = tempBase.length;
        } else {
            baseLen = 0;
        }
        int idx = 0;
        // The checksum is the sum of every unsigned byte of both serialized header parts. It is
        // taken while CheckSum still holds eight spaces, so those spaces add 8 × 32 = 256.
        long sum = 0;
        idx = 0;
        sum = 0;
        if (baseLen >= 1) {
            do {
                sum += (tempBase[idx] & 0xFF);
                idx = idx + 1;
            } while (baseLen > idx);
        }
        int ustarLen = 0;
        if (tempUstar != null) {
            ustarLen = tempUstar.length;
        } else {
            ustarLen = 0;
        }
        int j = 0;
        if (ustarLen >= 1) {
            do {
                sum += (tempUstar[j] & 0xFF);
                j = j + 1;
            } while (ustarLen > j);
        }
        checksum = sum;
        // Formats the sum as 6 octal digits and appends a space and a NUL.
        ArrayHelper.concatAll(str, new String[] { SBTarUtils.dec2Oct(checksum, 6), " ", "\0" });
        // save checksum in archive
        obnorix.Base.SBBufferUtils.sbMove(obnorix.Base.SBUtils.bytesOfString(str[0]), 0,
                FTarItem.Base.CheckSum, 0, (int) 8);
        // copy header to buffer
        final int blockSize = (int) 512L;
        buf = (byte[]) ArrayHelper.resizeArray(tempBase, new byte[blockSize], false, true);
        obnorix.Base.SBBufferUtils.sbMove(obnorix.Base.SBTar.baseHeaderToByte(FTarItem.Base), 0, buf, 0,
                257);
        byte[] tempByteArr = obnorix.Base.SBTar.uStarHeaderToByte(FTarItem.UStar);
        obnorix.Base.SBBufferUtils.sbMove(tempByteArr, 0, buf, 257, 88);
        /* write to archive */
        // write header
        final long headerStart = FTarStream.getPosition();
        FTarStream.write(buf, 0, blockSize);
        // A write counts as complete only when the stream position advanced by exactly the
        // requested count.
        if (512L != (FTarStream.getPosition() - headerStart)) {
            throw new EElTarErrorLow("Error while writing file");
        }
        // write data
        buf = (byte[]) ArrayHelper.resizeArray(tempByteArr, new byte[1024 * 10], false, true);
        long count = 0;
        count = fileSize;
        while (count != 0) {
            final long chunk = (count <= 1024 * 10) ? count : 1024 * 10;
            final int readCount = (int) ((count <= 1024 * 10) ? count : 1024 * 10);
            final int expectedRead = (int) ((count <= 1024 * 10) ? count : 1024 * 10);
            if (expectedRead != AFile.read(buf, 0, readCount)) {
                throw new EElTarErrorLow(obnorix.Base.SBStrUtils.format("Error while reading file",
                        new Object[] { "TAR" }));
            }
            final long startPos = FTarStream.getPosition();
            final int writeCount = (int) ((count <= 1024 * 10) ? count : 1024 * 10);
            FTarStream.write(buf, 0, writeCount);
            if (chunk != (FTarStream.getPosition() - startPos)) {
                throw new EElTarErrorLow("Error while writing file");
            }
            count -= ((count <= 1024 * 10) ? count : 1024 * 10);
        }
        // pad data up to a full 512-byte block
        final long rounded = (fileSize + 511) >>> 9 << 9;
        count = rounded - fileSize;
        final int padLen = (int) count;
        fileArr = (byte[]) ArrayHelper.resizeArray(buf, new byte[padLen], false, true);
        ArrayHelper.fillBytes(fileArr, fileArr.length, (byte) (0));
        final long padStart = FTarStream.getPosition();
        FTarStream.write(fileArr, 0, fileArr.length);
        if (count != (FTarStream.getPosition() - padStart)) {
            throw new EElTarErrorLow("Error while writing file");
        }
    }

    /**
     * Writes 1024 zero bytes, two empty 512-byte blocks. TElTarReaderLow stops its scan at the
     * first all-zero header, so entries added after this call are not found by it.
     */
    public final void flush() {
        byte[] Flush = new byte[0];
        // add 2 zero blocks to archive.
        Flush = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[1024], false, true);
        ArrayHelper.fillBytes(Flush, Flush.length, (byte) (0));
        final long startPos = FTarStream.getPosition();
        FTarStream.write(Flush, 0, Flush.length);
        if (1024 != (FTarStream.getPosition() - startPos)) {
            throw new EElTarErrorLow("Error while writing file");
        }
    }

    public int getGID() {
        return FTarGID;
    }

    public int getUID() {
        return FTarUID;
    }

    /**
     * Takes effect from the next addFile; headers already written keep the old value.
     */
    public void setGID(int value) {
        FTarGID = value;
    }

    public void setUID(int value) {
        FTarUID = value;
    }

    /**
     * Has no body; the static initializer calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}

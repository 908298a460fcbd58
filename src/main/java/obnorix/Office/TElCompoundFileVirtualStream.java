/*
 * Presents one compound-file stream as a seekable TElStream. A regular stream maps each logical
 * sector index to a physical sector listed in FSectors and reads and writes FStorage.FStream in
 * place. A mini stream keeps its whole content in FData and writes it to FStorage.FMiniStream only
 * on flush. init builds the sector list by walking the FAT or Mini FAT chain, and setLength moves
 * a stream between the two forms around the mini-sector cutoff. Each instance built with a storage
 * joins its FStreamList until Destroy removes it.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

public class TElCompoundFileVirtualStream extends TElStream {
    protected TElCompoundFileStorage FStorage;
    protected TElCompoundFileStreamEntry FStreamEntry;
    /**
     * Sector numbers in chain order; only the first FSectorsCount slots are in use, and the array
     * grows by doubling.
     */
    protected int[] FSectors;
    protected int FSectorsCount;
    protected boolean FIsMiniStream;
    /**
     * Holds the stream content while FIsMiniStream is set; regular streams keep their bytes in the
     * storage instead.
     */
    protected byte[] FData;
    /**
     * Kept within 0..FSize by seek, which every setPosition goes through.
     */
    protected long FPosition;
    protected long FSize;
    /**
     * Set by write and setLength, cleared by a successful flush.
     */
    protected boolean FChanged;
    /**
     * Counted down by close; the stream is freed once it reaches zero, or at once if it was
     * already zero.
     */
    protected int FInstanceCount;

    public final void addSector(int sector) {
        int count;
        // Compares as unsigned by flipping the sign bit: values from 0xFFFFFFFB to 0xFFFFFFFF,
        // that is -5 to -1, throw, while 0 up to 0xFFFFFFFA pass.
        if ((0x80000000 ^ sector) > 2147483642) {
            throw new EElCompoundFileStructureError(734509, "Sector exceeds maximum limits (%d)", sector);
        }
        // A sector already in the list means the chain loops back on itself; without this scan
        // init would follow such a chain forever.
        count = FSectorsCount - 1;
        if (count >= 0) {
            int i = -1;

            do {
                i++;
                if (FSectors[i] == sector) {
                    throw new EElCompoundFileStructureError(734510, "Cyclic sector (%d)", sector);
                }
            } while (count > i);
        }
        int[] oldBuf = FSectors;

        // Grows capacity to 4, then doubles (4, 8, 16...), while FSectorsCount counts the used
        // slots.
        if ((oldBuf != null ? oldBuf.length : 0) <= FSectorsCount) {
            int oldSize = oldBuf != null ? oldBuf.length : 0;
            int newSize = oldSize <= 0 ? 4 : (oldSize << 1);
            oldBuf = (int[]) ArrayHelper.resize(oldBuf, new int[newSize], false, true);
            FSectors = oldBuf;
        }
        FSectors[FSectorsCount] = sector;
        FSectorsCount = FSectorsCount + 1;
    }

    public final int read(byte[] buffer, int count) {
        return read(buffer, 0, count);
    }

    /**
     * Returns count when all bytes went out; if the write throws and defaultExceptionHandler
     * returns false, the error is swallowed and 0 is returned, which setLength checks for.
     */
    public final int write(byte[] buffer, int count) {
        if (count > 0) {
            try {
                write(buffer, 0, count);
            } catch (Exception ex) {
                if (SBBaseClasses.defaultExceptionHandler(ex, "")) {
                    throw ex;
                }
                count = 0;
            }
        }
        return count;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) {
        int currentOffset;
        int s;
        int ss;
        long sz;
        long move;
        long newPosn;
        int bytesToRead, totalReadBytes;
        // Clamps the request to the bytes left before FSize: at position 90 in a 100-byte stream,
        // a 50-byte read is capped at 10.
        sz = FSize - FPosition;
        if (sz < count) {
            count = (int) sz;
        }
        if (!FIsMiniStream) {
            move = FStorage.FSectorSize;
            totalReadBytes = 0;
            bytesToRead = count;

            while (bytesToRead > 0) {
                // ss is the logical sector index; the loop stops when the sector list ends before
                // the current position.
                ss = (int) (FPosition / FStorage.FSectorSize);
                if (FSectorsCount <= ss) {
                    break;
                }

                s = (int) (FPosition % FStorage.FSectorSize);
                // The physical position is FStreamOffset plus one sector, plus the listed sector
                // (read unsigned) times the sector size, plus the offset inside that sector.
                FStorage.FStream.setPosition(FStorage.FStreamOffset + move + ((long) (FSectors[ss]) & 0xffffffffL) * FStorage.FSectorSize + s);
                currentOffset = FStorage.FSectorSize - s;
                if (bytesToRead < currentOffset) {
                    currentOffset = bytesToRead;
                }
                // Extends the chunk over following sectors only while they are physically
                // consecutive and fully needed. With 512-byte sectors, FSectors [3,4,5,9],
                // position 700 and 1000 bytes wanted: ss is 1, the offset is 188 and the chunk is
                // 324. It grows to 836 through sector 5 and stops at 9, so the next pass reads the
                // last 164 bytes from sector 9 at position 1536.
                while (ss + 1 < FSectorsCount && (currentOffset + FStorage.FSectorSize <= bytesToRead) && ((FSectors[ss] + 1) == FSectors[ss + 1])) {
                    ss++;
                    currentOffset += FStorage.FSectorSize;
                }
                newPosn = FStorage.FStream.read(buffer, totalReadBytes + offset, currentOffset);
                // Goes through seek, so the position stays clamped to FSize.
                setPosition((FPosition + newPosn));
                totalReadBytes += newPosn;
                bytesToRead -= newPosn;
            
                // A short read from the storage stream ends the loop, and the result is the number
                // of bytes actually copied.
                if (currentOffset > newPosn) {
                    break;
                }
            }
            count = totalReadBytes;
        } else {
            // Mini streams copy straight from the in-memory buffer; count was already clamped to
            // FSize.
            SBBufferUtils.sbMove(FData, (int) FPosition, buffer, offset, count);
            FPosition += count;
        }
        return count;
    }

    @Override
    public void write(byte[] buffer, int offset, int count) {
        int size;
        int s;
        int ss;
        long ss1;
        if (FStorage.getIsReadOnly()) {
            throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
        }
        // Growing first lets setLength allocate sectors or enlarge FData, and it may turn a mini
        // stream into a regular one, so the mode test below sees the new form.
        if (FPosition + count > FSize) {
            setLength(FPosition + count);
        }
        FChanged = true;
        if (!FIsMiniStream) {
            ss1 = FStorage.FSectorSize;
            while (count > 0) {
                ss = (int) (FPosition / FStorage.FSectorSize);
                if (FSectorsCount <= ss) {
                    break;
                }
                s = (int) (FPosition % FStorage.FSectorSize);
                // Uses the same sector mapping and run merging as read, so one storage write can
                // cover several consecutive sectors.
                FStorage.FStream.setPosition(FStorage.FStreamOffset + ss1 + ((long) (FSectors[ss]) & 0xffffffffL) * FStorage.FSectorSize + s);
                size = FStorage.FSectorSize - s;
                if (count < size) {
                    size = count;
                }
                while ((ss + 1 < FSectorsCount) && ((size + FStorage.FSectorSize <= count)) && ((FSectors[ss] + 1) == FSectors[ss + 1])) {
                    ss++;
                    size += FStorage.FSectorSize;
                }
                FStorage.FStream.write(buffer, offset, size);
                setPosition((FPosition + size));
                offset += size;
                count -= size;
            }
        } else {
            // Mini data changes only FData here; it reaches the storage on flush.
            SBBufferUtils.sbMove(buffer, offset, FData, (int) FPosition, count);
            FPosition += count;
        }
    }

    @Override
    public void close() {
        close(true);
    }

    /**
     * Flushes even when other instances stay open. With FInstanceCount 2, a close leaves 1 and
     * returns; with 1 or 0, the stream is freed.
     */
    public final void close(boolean flush) {
        if (flush) {
            flush();
        }
        if (FInstanceCount > 0) {
            FInstanceCount--;
            if (FInstanceCount > 0) {
                return;
            }
        }
        Free();
    }

    @Override
    public long seek(long offset, TSBSeekOrigin origin) {
        // Ordinal 0 counts from the start and 1 from the current position; any other origin
        // subtracts offset from FSize, so offset 10 on a 100-byte stream gives 90.
        switch (origin.fpcOrdinal()) {
            case 0:
                FPosition = offset;
                break;
            case 1:
                FPosition = FPosition + offset;
                break;
            default:
                FPosition = FSize - offset;

        }
        // Out-of-range results are clamped, never rejected: -5 becomes 0, and 120 on a 100-byte
        // stream becomes 100.
        if (FPosition < 0) {
            FPosition = 0;
        }
        if (FSize < FPosition) {
            FPosition = FSize;
        }
        return FPosition;
    }

    /**
     * Walks a sector chain from startSector until the value -2 and adds each sector to the list.
     * With isMini it uses the Mini FAT and loads the data into FData; otherwise only the list and
     * FSize are set.
     */
    public final void init(int startSector, long streamSize, boolean isMini) {
        int sectorSize;
        int i;
        int sdct;
        long szrd;
        int szr;
        int oldSectorsCount;
        FIsMiniStream = isMini;
        FChanged = false;

        if (isMini) {
            do {
                if (startSector != -2) {
                    addSector(startSector);
                    // Each Mini FAT entry is 4 bytes, so entry n sits at byte n*4, and its value
                    // is the next sector in the chain.
                    FStorage.FMiniFATStream.setPosition(startSector << 2 & 0xffffffffL);
                    int[] intBuf = new int[1];
                    intBuf[0] = startSector;

                    if (FStorage.FMiniFATStream.read(intBuf) == 4) {
                        startSector = intBuf[0];
                    } else {
                        throw new EElCompoundFileReadError(734476, "Failed to read Mini FAT (%d)", intBuf[0]);
                    }
                } else {
                    sectorSize = FStorage.getMiniSectorSize();
                    // The chain must cover the declared size: 3 sectors of 64 bytes allow at most
                    // 192 bytes.
                    if ((FSectorsCount * sectorSize) < streamSize) {
                        throw new EElCompoundFileStructureError(734513, "Stream size mismatch");
                    }
                    FData = (byte[]) ArrayHelper.resize(FData, new byte[(int) streamSize], false, true);
                    FSize = streamSize;
                    sdct = 0;
                    i = 0;
                    // Copies the stream into FData, merging runs of consecutive mini sectors into
                    // one read; sdct is the destination offset. With 64-byte mini sectors,
                    // FSectors [7,8,12] and size 150, sectors 7 and 8 give one 128-byte read, then
                    // 22 bytes come from sector 12 into offset 128.
                    while (streamSize > 0) {
                        if (FSectorsCount <= i) {
                            throw new EElCompoundFileStructureError(734512, "Invalid stream size");
                        }
                        FStorage.FMiniStream.setPosition(((long) (FSectors[i]) & 0xffffffffL) * FStorage.getMiniSectorSize());
                        szr = FStorage.getMiniSectorSize();
                        if (szr > streamSize) {
                            szr = (int) streamSize;
                        }
                        oldSectorsCount = i;
                        szrd = szr + FStorage.getMiniSectorSize();
                        while (oldSectorsCount + 1 < FSectorsCount && szrd <= streamSize) {
                            if (FSectors[oldSectorsCount] + 1 != FSectors[oldSectorsCount + 1]) {
                                break;
                            } else {
                                szr += FStorage.getMiniSectorSize();
                                szrd = szr + FStorage.getMiniSectorSize();
                                oldSectorsCount++;
                            }
                        }
                        i = oldSectorsCount;
                        oldSectorsCount = sdct;
                        sdct += szr;
                        if (FStorage.FMiniStream.read(FData, oldSectorsCount, szr) != szr) {
                            throw new EElCompoundFileReadError(734486, "Failed to read data from mini stream");
                        }
                        streamSize -= szr;
                        i++;
                    }
                    // The mini loop ends only through this return or an exception.
                    return;
                }
            } while (true);
        } else {
            do {
                if (startSector != -2) {
                    addSector(startSector);
                    // FAT entries are likewise 4 bytes each, indexed by sector number.
                    FStorage.FFATStream.setPosition(((long) startSector << 2) & 0xffffffffL);
                    int[] intBuf = new int[1];
                    intBuf[0] = startSector;

                    if (FStorage.FFATStream.read(intBuf) == 4) {
                        startSector = intBuf[0];
                    } else {
                        throw new EElCompoundFileReadError(734472, "Failed to read FAT (%d)", intBuf[0]);
                    }
                } else {
                    sectorSize = FStorage.getSectorSize();
                    // FSize first takes the whole sector span so it can be checked against the
                    // declared size before being trimmed to the exact length.
                    FSize = FSectorsCount * sectorSize;
                    break;
                }
            } while (true);
            if (FSize < streamSize) {
                throw new EElCompoundFileStructureError(734513, "Stream size mismatch");
            }
            FSize = streamSize;
        }
    }

    /**
     * Walks a regular chain with no declared size, so FSize becomes the full span: 3 sectors of
     * 512 bytes give 1536.
     */
    public final void init(int startSector) {
        FIsMiniStream = false;
        FChanged = false;

        do {
            if (startSector != -2) {
                addSector(startSector);
                FStorage.FFATStream.setPosition(((long) startSector << 2) & 0xffffffffL);
                int[] intBuf = new int[1];
                intBuf[0] = startSector;

                if (FStorage.FFATStream.read(intBuf) == 4) {
                    startSector = intBuf[0];
                } else {
                    throw new EElCompoundFileReadError(734472, "Failed to read FAT (%d)", intBuf[0]);
                }
            } else {
                int sectorSize = FStorage.getSectorSize();
                FSize = FSectorsCount * sectorSize;
                break;
            }
        } while (true);
    }

    @Override
    public void Destroy() {
        // Clears the entry's back reference and leaves the storage's stream list, then releases
        // the buffers and hands over to the base Destroy.
        if (FStreamEntry != null) {
            FStreamEntry.FStream = null;
            FStreamEntry = null;
        }
        if (FStorage != null) {
            FStorage.FStreamList.remove(this);
            FStorage = null;
        }
        byte[][] dataRef = new byte[1][];
        ArrayHelper.initArray(dataRef, 0);
        dataRef[0] = FData;
        SBUtils.releaseArray(dataRef);
        FData = dataRef[0];
        int[][] sectorsRef = new int[1][];
        ArrayHelper.initArray(sectorsRef, 0);
        sectorsRef[0] = FSectors;
        SBUtils.releaseArray(sectorsRef, 0);
        FSectors = sectorsRef[0];
        super.Destroy();

    }

    /**
     * Writes a mini stream back to FMiniStream. Regular streams were already written in place, so
     * for them only the directory entry is updated.
     */
    public final void flush() {
        int stsize;
        int sc;
        int szr;
        int ct;
        long step;
        long stsize1;
        long ss, ss1;

        stsize = 0;
        byte[] buf = new byte[0];
        // Does nothing for an unchanged stream, one with no storage, or a read-only storage.
        if (!FChanged || FStorage == null || FStorage.getIsReadOnly()) {
            return;
        }
        try {
            if (FIsMiniStream) {
                stsize1 = (long) FSize;
                ss1 = FStorage.getMiniSectorSize();
                // Rounds up to whole mini sectors: 150 bytes at 64 per sector need 3, and the
                // storage allocates or frees the difference.
                stsize = (int) ((stsize1 + (ss1 - 1)) / ss1);
                sc = FSectorsCount;
                if (sc < stsize) {
                    FStorage.allocateMiniSectors(this, stsize - FSectorsCount);
                } else if (sc > stsize) {
                    FStorage.freeMiniSectors(this, sc - stsize);
                }
                stsize = 0;
                sc = 0;
                while (FSize - stsize > 0) {
                    if (FSectorsCount <= sc) {
                        throw new EElCompoundFileError(734512, "Invalid stream size");
                    }
                    step = FStorage.FMiniStream.getSize();
                    ss = FStorage.getMiniSectorSize();
                    // Extends FMiniStream when the target sector starts past its current end, so
                    // the position set next is reachable.
                    if ((FSectors[sc] & 0xffffffffL) * ss > step) {
                        FStorage.FMiniStream.setSize(((long) FSectors[sc] & 0xffffffffL) * FStorage.getMiniSectorSize());
                    }
                    FStorage.FMiniStream.setPosition((((long) FSectors[sc]) & 0xffffffffL) * FStorage.getMiniSectorSize());
                    szr = FStorage.getMiniSectorSize();
                    if (szr > (FSize - stsize))
                        szr = (int) (FSize - stsize);
                    ct = sc;
                    // Merges runs of consecutive sectors as init does, so each run is written with
                    // one call.
                    while (ct + 1 < FSectorsCount) {
                        step = szr + FStorage.getMiniSectorSize();
                        if ((FSize - stsize >= step) && (FSectors[ct] + 1 == FSectors[ct + 1])) {
                            szr += FStorage.getMiniSectorSize();
                            ct++;
                        } else
                            break;
                    }
                    sc = ct;
                    sc += 1;
                    try {
                        FStorage.FMiniStream.write(FData, stsize, szr);
                        stsize += szr;
                    } catch (Exception ex) {
                        // Errors the default handler rejects become a write error; others are
                        // rethrown as they are.
                        if (!SBBaseClasses.defaultExceptionHandler(ex, "")) {
                            throw new EElCompoundFileWriteError(734487, "Failed to write data to mini stream");
                        } else {
                            throw ex;
                        }
                    }

                }
                // pad the last mini sector up to its full size
                step = FStorage.getMiniSectorSize();
                step = (long) (FSize % step);
                // The pad continues right after the last run: 150 bytes leave 22 in the last
                // 64-byte sector, so 42 more bytes are written.
                if (step > 0) {
                    szr = (int) (FStorage.getMiniSectorSize() - step);
                    buf = (byte[]) ArrayHelper.resize(buf, new byte[szr], false, true);

                    if (FStorage.FMiniStream.write(buf, szr) != szr) {
                        throw new EElCompoundFileWriteError(734487, "Failed to write data to mini stream");
                    }
                }
            }
            if (FStreamEntry != null) {
                // Called in both forms once the data has been written.
                FStreamEntry.updateDirectoryEntry();
            }
            FChanged = false;
        } finally {
            byte[][] bufRef = new byte[1][];
            ArrayHelper.initArray(bufRef, 0);
            bufRef[0] = buf;
            SBUtils.releaseArray(bufRef);
        }
    }

    /**
     * Registers with the storage so that Destroy can remove it later; the stream starts empty and
     * regular until init or setLength changes it.
     */
    public TElCompoundFileVirtualStream(TElCompoundFileStorage Storage) {
        super();
        FStorage = Storage;
        FStreamEntry = null;
        FPosition = 0;
        FSize = 0;
        Storage.FStreamList.add_2(this);
        FSectorsCount = 0;
        FData = new byte[0];
        FSectors = new int[0];
        FIsMiniStream = false;
        FChanged = false;
    }

    public TElCompoundFileVirtualStream(TElCompoundFileStorage Storage, TElCompoundFileStreamEntry StreamEntry) {
        super();

        FStorage = Storage;
        FStreamEntry = StreamEntry;
        FPosition = 0;
        FSize = 0;
        Storage.FStreamList.add_2(this);
        FSectorsCount = 0;
        FData = new byte[0];
        FSectors = new int[0];
        FIsMiniStream = false;
        FChanged = false;
    }

    /**
     * Leaves FStorage null, in which case flush returns early.
     */
    public TElCompoundFileVirtualStream() {
        super();
    }

    public boolean getIsMiniStream() {
        return FIsMiniStream;
    }

    @Override
    public long getLength() {
        return FSize;
    }

    @Override
    public void setLength(long value) {
        // Equal sizes are a no-op, even on a read-only storage.
        if (FSize != value) {

            if (FStorage.getIsReadOnly()) {
                throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
            }
            FChanged = true;
            // This branch is taken by a stream with no entry, a stream that is already mini, or
            // any size at or above the cutoff. A regular stream with an entry that shrinks below
            // the cutoff is converted to mini in the else branch.
            if (FStreamEntry == null || (FIsMiniStream) || ((FStorage.getMiniSectorCutoffSize() & 0xffffffffL) <= value)) {
                if (!FIsMiniStream) {
                    int swas = (int) FSectorsCount;
                    // Rounds up to whole sectors: 1300 bytes at 512 per sector need 3. FSize is
                    // set before setPosition, so the position is clamped to the new size.
                    int s = (int) ((FStorage.getSectorSize() + value - 1) / FStorage.getSectorSize());
                    FSize = value;
                    setPosition(FPosition);
                    if (swas != s) {
                        if (swas < s) {
                            FStorage.allocateSectors(this, s - swas);
                        } else {
                            FStorage.freeSectors(this, swas - s);
                        }
                    }
                } else {
                    // Converts mini to regular: it allocates sectors, flips the flag so write
                    // targets them, and copies the kept bytes from FData.
                    if ((FStorage.getMiniSectorCutoffSize() & 0xffffffffL) <= (long) value) {
                        if (FSectorsCount > 0) {
                            FStorage.freeMiniSectors(this, FSectorsCount);
                        }
                        FStorage.allocateSectors(this, (int) ((FStorage.getSectorSize() + value - 1) / FStorage.getSectorSize()));
                        FIsMiniStream = false;
                        long p = FPosition;
                        int rc = (int) FSize;
                        if (rc > 0) {
                            if (rc >= value) {
                                rc = (int) value;
                            }
                            setPosition(0);
                            // rc is at most the old FSize and writing starts at 0, so this write
                            // does not re-enter setLength; FSize takes the new value only
                            // afterwards.
                            if (write(FData, rc) != rc) {
                                throw new EElCompoundFileWriteError(734489, "Failed to write data to standard stream");
                            }
                            FData = SBUtils.emptyByteArray();
                        }
                        FSize = value;
                        setPosition(p);
                    } else {
                        // Below the cutoff, FData is sized to the full cutoff once, so later
                        // growth under it needs no reallocation.
                        if ((FData != null ? FData.length : 0) < value) {
                            FData = (byte[]) ArrayHelper.resize(FData, new byte[(int) FStorage.getMiniSectorCutoffSize()], false, true);
                        }
                        FSize = value;
                        setPosition(FPosition);
                    }
                }

            } else {
                // Converts regular to mini: it reads the kept bytes into a cutoff-sized FData
                // while the sectors are still in use, then frees them. The flag is set last so
                // that the read goes to the storage.
                long p = FPosition;
                if (value > 0) {
                    FData = (byte[]) ArrayHelper.resize(FData, new byte[(int) FStorage.getMiniSectorCutoffSize()], false, true);
                    long rc = FSize;
                    if (rc >= value) {
                        rc = value;
                    }
                    setPosition(0);

                    if (read(FData, (int) rc) != rc) {
                        throw new EElCompoundFileReadError(734488, "Failed to read data from standard stream");
                    }
                }
                FStorage.freeSectors(this, FSectorsCount);
                FSize = value;
                setPosition(p);
                FIsMiniStream = true;
            }
        }
    }

    @Override
    public long getPosition() {
        return FPosition;
    }

    @Override
    public void setPosition(long value) {
        // All repositioning goes through seek and its clamping.
        seek(value, TSBSeekOrigin.soFromBeginning);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }
}

/*
 * Downloads one remote file into a stream, splitting the byte range across several connections
 * when the size is known and large enough. execute works out the range, either from the given end
 * position or from a SIZE reply. It then either falls back to a single receive on the owner or
 * builds one chunk per connection over a shared TElMultipartStreamAccess. The first chunk is
 * received on the owner's own connection, while the rest are kept in FChunks and run; execute then
 * polls their states, retrying failed ones on the owner's connection, until all are finished. The
 * list-walking methods guard FChunks with FChunksCS, so getProgress can read combined progress
 * while a transfer runs.
 */
package obnorix.FTPSClient;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;

public class TElFTPSTransferManager extends TSBBaseObject {
    protected String FFilename;
    protected String FDir;
    protected TElStream FStream;
    protected long FStartPos;
    protected long FEndPos;
    protected TElSimpleFTPSClient FOwner;
    protected int FConcurrentConnections;
    protected ArrayList FChunks;
    protected TElSharedResource FChunksCS;
    /**
     * Bytes already counted as finished outside the listed chunks: the first chunk's range plus
     * each chunk retried successfully on the owner's connection.
     */
    protected long FProgressDone;

    public TElFTPSTransferManager() {
        super();
    }

    public TElFTPSTransferManager(TElSimpleFTPSClient owner, String filename, String dir, TElStream stream, long startPos, long endPos) {
        super();
        FFilename = filename;
        FDir = dir;
        FStream = stream;
        FStartPos = startPos;
        FEndPos = endPos;
        FOwner = owner;
        // Copied once at construction, so later changes to the owner's setting don't affect how
        // this transfer is split.
        FConcurrentConnections = owner.FConcurrentConnections;
        FChunks = new ArrayList();
        FChunksCS = new TElSharedResource();
        FProgressDone = 0;
    }

    @Override
    public void Destroy() {
        // Chunks are stopped and freed first because clearChunks still needs FChunks and
        // FChunksCS, which are released right after.
        clearChunks();
        // freeAndNil releases the object and clears the array slot
        Object[] chunks = {FChunks};
        SBUtils.freeAndNil(chunks);
        FChunks = (ArrayList) chunks[0];
        Object[] chunksCS = {FChunksCS};
        SBUtils.freeAndNil(chunksCS);
        FChunksCS = (TElSharedResource) chunksCS[0];
        super.Destroy();
    }

    /**
     * Creates a chunk for the given range and appends it under the write lock, so it can't race
     * with the polling loop or getProgress walking the list.
     */
    public final void addChunk(long startPos, long endPos, TElSimpleFTPSClient owner, boolean internal, TElMultipartStreamAccess streamAccess)
            throws ClassNotFoundException {
        FChunksCS.waitToWrite();
        try {
            TElFTPSTransferChunk chunk = new TElFTPSTransferChunk(FFilename, FDir, startPos, endPos, owner, internal, streamAccess);
            FChunks.add(chunk);
        } finally {
            FChunksCS.done();
        }
    }

    public final void clearChunks() {
        // Active chunks are stopped before the lock is taken here, since terminateActiveChunks
        // takes and releases the same lock itself.
        terminateActiveChunks();
        FChunksCS.waitToWrite();
        try {
            for (int i = 0, last = FChunks.getCount() - 1; i <= last; i++) {
                ((TElFTPSTransferChunk) FChunks.getItem(i)).Free();
            }
            FChunks.clear();
        } finally {
            FChunksCS.done();
        }
    }

    public final void execute() {
        try {
            boolean useOwner = false;
            long startPos;
            long endPos;
            long chunkEnd;
            long fileSize;
            long totalSize;
            TElMultipartStreamAccess streamAccess;
            TElFTPSTransferChunk chunk0 = null;
            TSBBoolean cancel = new TSBBoolean();

            // A zero or negative start is treated as the file's beginning; FStartPos itself stays
            // as given and is what the single-connection fallback uses.
            startPos = FStartPos;
            if (startPos <= 0) {
                startPos = 0;
            }
            endPos = FEndPos;
            fileSize = -1;
            // if end pos is not set, try to determine file's size
            if ((endPos >= 1) && (endPos >= startPos)) {
                fileSize = endPos - startPos;
            } else {
                totalSize = 0;
                if ((FOwner.FExtSIZESupported) && (FOwner.FUseSIZECmd)) {
                    String[] cmd = new String[1];
                    ArrayHelper.reset(cmd, 0);
                    cmd[0] = "";
                    ArrayHelper.concat(cmd, "SIZE ", FOwner.quoteParams(FFilename));
                    // Only a 213 reply is parsed; any other accepted code, or text that doesn't
                    // parse as a number, leaves totalSize at 0 so fileSize stays -1.
                    if (FOwner.sendCmd(cmd[0], SBSimpleFTPS.SizeAccCodes) == 213) {
                        totalSize = SBStrUtils.strToInt64Def(SBStrUtils.stringSubstring(FOwner.FLastGotString, 5, (FOwner.FLastGotString == null ? 0 : FOwner.FLastGotString.length()) - 4 - 2), 0);
                    }
                }
                if (totalSize != 0) {
                    // With a known total the range runs from the start to the end of the file,
                    // e.g. total 5000 from start 1000 gives fileSize 4000 and endPos 5000.
                    fileSize = totalSize - startPos;
                    endPos = totalSize;
                }
            }


            // Falls back to one plain receive when the size is unknown, is below the owner's
            // minimum for concurrent download, fewer than two connections are configured, or
            // FTransferType is 0. FForceSingleConnection is set only for that call and is cleared
            // even if the call throws.
            if (!((fileSize != -1)
                    && (fileSize >= FOwner.FMinSizeForConcurrentDownload)
                    && ((FConcurrentConnections >= 2)
                    && (FOwner.FTransferType != 0)))) {
                FOwner.FForceSingleConnection = true;
                try {
                    FOwner.receive(FFilename, FStream, FStartPos, FEndPos);
                } finally {
                    FOwner.FForceSingleConnection = false;
                }
                return;
            }

            streamAccess = new TElMultipartStreamAccess(FStream, fileSize);
            try {
                try {
                    totalSize = startPos;
                    for (int i = 0, last = FConcurrentConnections - 1; i <= last; i++) {
                        // Each chunk gets fileSize / FConcurrentConnections bytes, clamped to
                        // endPos, and the last one is stretched to endPos to take the remainder:
                        // start 0, end 1003 and 4 connections give 0-250, 250-500, 500-750 and
                        // 750-1003.
                        chunkEnd = totalSize + fileSize / FConcurrentConnections;
                        if (chunkEnd > endPos) {
                            chunkEnd = endPos;
                        }
                        if (((FConcurrentConnections - 1 == i) && (endPos > chunkEnd))) {
                            chunkEnd = endPos;
                        }
                        // first thread transfers via base connection (i.e. uses already open connection)
                        if (i != 0) {
                            addChunk(totalSize, chunkEnd, FOwner, true, streamAccess);
                        } else {
                            // The first chunk is built with internal false and kept out of
                            // FChunks, so the run loop below skips it; its range is received on
                            // the owner's connection instead.
                            chunk0 = new TElFTPSTransferChunk(FFilename, FDir, totalSize, chunkEnd, FOwner, false, streamAccess);
                        }
                        totalSize = chunkEnd;
                    }

                    // run the chunks
                    FChunksCS.waitToRead();
                    try {
                        // Only the listed chunks, i.e. those from index 1 up, are run here, under
                        // the read lock so the list can't change meanwhile.
                        for (int i = 0, last = FChunks.getCount() - 1; i <= last; i++) {
                            ((TElFTPSTransferChunk) FChunks.getItem(i)).run();
                        }
                    } finally {
                        FChunksCS.done();
                    }
                    useOwner = true;
                    try {
                        FOwner.FForceSingleConnection = true;
                        try {
                            FOwner.receive(FFilename, chunk0.FStream, chunk0.FStartPos, chunk0.FEndPos);
                        } catch (Throwable e) {
                            // base transfer failed, i.e. probably the base connection is closed
                            useOwner = false;
                            FChunksCS.waitToWrite();
                            try {
                                // On failure the first chunk moves into FChunks, so the polling
                                // loop and the final clearChunks handle it, and useOwner stays
                                // false so the finally block doesn't free it as well.
                                FChunks.add(chunk0);
                            } finally {
                                FChunksCS.done();
                            }
                        }
                    } finally {
                        FOwner.FForceSingleConnection = false;
                    }
                    // Reached after both the success and the failure path, and sets the count to
                    // the first chunk's length, e.g. 250 for range 0-250.
                    FProgressDone = chunk0.FEndPos - chunk0.FStartPos;
                } finally {
                    if (useOwner) {
                        SBUtils.freeAndNil(new Object[]{chunk0});
                    }
                }
                // wait while threads are working
                int lastProgressTicks = (int) SBUtils.getTickCount();
                while (true) {
                    boolean allDone = true;
                    FChunksCS.waitToWrite();
                    try {
                        for (int i = 0, last = FChunks.getCount() - 1; i <= last; i++) {
                            // state 3: the chunk's own transfer failed, it is retried over the base connection
                            if (((TElFTPSTransferChunk) FChunks.getItem(i)).FState.fpcOrdinal() != 3) {
                                // Any state other than 2 or 3 keeps the loop going, so only state
                                // 2 counts as finished.
                                if (((TElFTPSTransferChunk) FChunks.getItem(i)).FState.fpcOrdinal() != 2) {
                                    allDone = false;
                                }
                                continue;
                            }
                            try {
                                FOwner.FForceSingleConnection = true;
                                try {
                                    ((TElFTPSTransferChunk) FChunks.getItem(i)).FStream.setPosition(0);
                                    FOwner.receive(FFilename, ((TElFTPSTransferChunk) FChunks.getItem(i)).FStream, ((TElFTPSTransferChunk) FChunks.getItem(i)).FStartPos, ((TElFTPSTransferChunk) FChunks.getItem(i)).FEndPos);
                                    ((TElFTPSTransferChunk) FChunks.getItem(i)).FState = TSBFTPSTransferChunkState.tcsSucceeded;
                                    FProgressDone += ((TElFTPSTransferChunk) FChunks.getItem(i)).FEndPos - ((TElFTPSTransferChunk) FChunks.getItem(i)).FStartPos;
                                    lastProgressTicks = (int) SBUtils.getTickCount();
                                } catch (Throwable e) {
                                    // A failed retry stays in state 3 for another pass only when
                                    // the owner's socket is in state 4; in any other state the
                                    // error propagates.
                                    if (FOwner.getSocket().getState() != 4) {
                                        throw e;
                                    }
                                    allDone = false;
                                } finally {
                                    FOwner.FForceSingleConnection = false;
                                }
                            } catch (Exception e) {
                                // The exception is rethrown either way; active chunks are stopped
                                // first only when defaultExceptionHandler returns false.
                                if (!(SBBaseClasses.defaultExceptionHandler(e))) {
                                    terminateActiveChunks();
                                    throw e;
                                }
                                throw e;
                            }
                        }
                    } finally {
                        FChunksCS.done();
                    }
                    if (allDone) {
                        break;
                    }
                    // notify the owner while no chunk has finished for more than 1000 ticks
                    if (Integer.compareUnsigned(SBUtils.tickDiff(lastProgressTicks, (int) SBUtils.getTickCount()), 1000) > 0) {
                        TSBBoolean.assign(false).fpcDeepCopy(cancel);
                        FOwner.doProgress(FProgressDone, 0, cancel);
                    }
                    // Yields the thread between passes without a fixed delay.
                    Thread.sleep(0);
                }
            } finally {
                // Runs on success and on error: stops any chunk still in state 1, frees every
                // listed chunk, including a first chunk that failed over, then frees the shared
                // stream access.
                terminateActiveChunks();
                clearChunks();
                SBUtils.freeAndNil(new Object[]{streamAccess});
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Fills done with FProgressDone plus the current count of each listed chunk not in state 3,
     * and total with the sum of the listed chunks' totals only.
     */
    public final void getProgress(long[] done, long[] total) {
        done[0] = FProgressDone;
        total[0] = 0;
        // The list is locked exclusively, and each chunk's own progress lock is held while its
        // counters are read.
        FChunksCS.waitToWrite();
        try {
            for (int i = 0, last = FChunks.getCount() - 1; i <= last; i++) {
                ((TElFTPSTransferChunk) FChunks.getItem(i)).FProgressCS.waitToRead();
                try {
                    total[0] = total[0] + ((TElFTPSTransferChunk) FChunks.getItem(i)).FTotal;
                    // Chunks in state 3 are left out of done because a successful retry adds their
                    // full length to FProgressDone.
                    if (((TElFTPSTransferChunk) FChunks.getItem(i)).FState.fpcOrdinal() != 3) {
                        done[0] = done[0] + ((TElFTPSTransferChunk) FChunks.getItem(i)).FCurrent;
                    }
                } finally {
                    ((TElFTPSTransferChunk) FChunks.getItem(i)).FProgressCS.done();
                }
            }
        } finally {
            FChunksCS.done();
        }
    }

    /**
     * Sets FTerminate on each chunk in state 1 and sleeps in 20 ms steps until its state changes,
     * holding the list lock the whole time, so it doesn't return while such a chunk stays in state
     * 1.
     */
    public final void terminateActiveChunks() {
        try {
            FChunksCS.waitToWrite();
            try {
                for (int i = 0, last = FChunks.getCount() - 1; i <= last; i++) {
                    // state 1: the chunk is still transferring
                    if (((TElFTPSTransferChunk) FChunks.getItem(i)).FState.fpcOrdinal() == 1) {
                        try {
                            ((TElFTPSTransferChunk) FChunks.getItem(i)).FTerminate = true;
                            while (((TElFTPSTransferChunk) FChunks.getItem(i)).FState.fpcOrdinal() == 1) {
                                Thread.sleep(20);
                            }
                        } catch (Exception e) {
                            // An exception during the wait is rethrown only when
                            // defaultExceptionHandler returns true; otherwise the loop moves on to
                            // the next chunk.
                            if (SBBaseClasses.defaultExceptionHandler(e)) {
                                throw e;
                            }
                        }
                    }
                }
            } finally {
                FChunksCS.done();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // rethrows any exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable propagates unchanged;
        // the RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}

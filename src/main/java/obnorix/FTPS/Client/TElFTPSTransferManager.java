/*
 * Downloads one remote file, either over the owner client's own connection or split into byte
 * ranges fetched in parallel. execute first settles the range length, from the given end position
 * or from a SIZE reply. When concurrency applies, it cuts the range into equal slices: the owner
 * fetches the first slice itself, and the rest become chunks in a list guarded by FChunksCS, each
 * started with run(). It then polls that list, refetching failed chunks on the owner connection
 * and reporting progress, until no chunk is left unfinished. getProgress reads the same list and
 * counters under the same lock.
 */
package obnorix.FTPS.Client;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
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
    /**
     * Holds the chunks for every slice after the first, plus the owner's own slice if its direct
     * fetch failed; every read or change of this list goes through FChunksCS.
     */
    protected ArrayList FChunks;
    protected TElSharedResource FChunksCS;
    /**
     * Counts bytes finished outside running chunks: the owner's slice plus each chunk the owner
     * refetched; getProgress adds running chunks' FCurrent on top of it.
     */
    protected long FProgressDone;

    /**
     * Creates the chunk under the write lock and appends it; the chunk is not started here,
     * because execute calls run() on each listed chunk afterwards.
     */
    public final void addChunk(long startPos, long endPos, TElSimpleFTPSClient client, boolean concurrent, TElMultipartStreamAccess msa) throws ClassNotFoundException
    {
        FChunksCS.waitToWrite();
        try
        {
            TElFTPSTransferChunk chunk = new TElFTPSTransferChunk(FFilename, FDir, startPos, endPos, client, concurrent, msa);
            FChunks.add_2(chunk);
        }
        finally
        {
            FChunksCS.done();
        }
    }

    public TElFTPSTransferManager(TElSimpleFTPSClient client, String filename, String dir, TElStream stream, long startPos, long endPos) 
    {
        
        FFilename = filename;
        FDir = dir;
        FStream = stream;
        FStartPos = startPos;
        FEndPos = endPos;

        FOwner = client;
        // The connection count is copied once here, so later changes on the client do not affect a
        // transfer that is already built.
        FConcurrentConnections = client.FConcurrentConnections;
        FChunks = new ArrayList();
        FChunksCS = new TElSharedResource();

        FProgressDone = 0;

    }

    @Override
    public void Destroy() 
    {
        // Stops and frees the chunks before the list and its lock are released, because
        // clearChunks needs both.
        clearChunks();
        // freeAndNil works through a one-slot array so it can free the object and null the slot,
        // which is then written back to the field.
        Object[] chunksRef = {FChunks};
        SBUtils.freeAndNil(chunksRef);
        FChunks = (ArrayList) chunksRef[0];
        Object[] chunksCSRef = {FChunksCS};
        SBUtils.freeAndNil(chunksCSRef);
        FChunksCS = (TElSharedResource) chunksCSRef[0];

        super.Destroy();

    }

    public final void clearChunks() 
    {
        // Chunks in state 1 are told to stop and are awaited first, so none is freed while its
        // worker still reports that state.
        terminateActiveChunks();
        FChunksCS.waitToWrite();
        try
        {
            for (int i = 0; i <= FChunks.getCount() - 1; i++)
            {
                ((TElFTPSTransferChunk) FChunks.getItem(i)).Free();
            }
            FChunks.clear();
        }
        finally
        {
            FChunksCS.done();
        }

    }

    public final void execute() 
    {
        try
        {
            long total;
            int i;
            TElFTPSTransferChunk chunk;
            long startPos = FStartPos;
            // A negative start counts as 0 for the length and the split, but the single-connection
            // branch still passes the raw FStartPos.
            if (startPos <= 0)
            {
                startPos = 0;
            }
            long endPos = FEndPos;
            // An explicit end wins, e.g. start 100 and end 1100 give total 1000; an end of 0 or
            // below, or one before the start, falls back to asking the server.
            if ((endPos >= 1) && (endPos >= startPos))
            {
                total = endPos - startPos;
            }
            else
            {
                long total64 = 0;
                // The server is asked only when it advertised SIZE and the client allows its use;
                // a reply other than 213, or an unparsable number, leaves total64 at 0.
                if ((FOwner.FExtSIZESupported) && FOwner.FUseSIZECmd)
                {
                    if (FOwner.sendCmd("SIZE " + FOwner.quoteParams(FFilename), SBSimpleFTPS.SizeAccCodes) == 213)
                    {
                        String sTotal = FOwner.FLastGotString;
                        int len = sTotal == null ? 0 : sTotal.length();
                        total64 = SBStrUtils.strToInt64Def(SBStrUtils.stringSubstring(sTotal, 5, len - 6), 0);
                    }
                    else
                    {
                        total64 = 0;
                    }
                }
                // A known file size becomes the end position, so the length runs from startPos to
                // the end of the file; size 0 or unknown sets total to -1, which forces the
                // single-connection branch.
                if (total64 != 0)
                {
                    total = total64 - startPos;
                    endPos = total64;
                }
                else
                {
                    total = -1;
                }
            }
            // Splitting needs a known length of at least the owner's minimum, two or more
            // connections, and a transfer type other than 0.
            if ((total != -1) && (total >= FOwner.FMinSizeForConcurrentDownload) && 
                (FConcurrentConnections >= 2) && (FOwner.FTransferType != 0))
            {
                // One access object over the target stream, sized to total, is shared by every
                // slice, including the owner's own.
                TElMultipartStreamAccess msa = new TElMultipartStreamAccess(FStream, total);
                try
                {
                    // Uses integer division: total 10 over 3 connections gives interval 3, so with
                    // startPos 0 the slices are [0,3], [3,6] and [6,10], because the last slice is
                    // stretched to endPos to take the remainder.
                    long interval = total / FConcurrentConnections;
                    long dirConnStartPos = startPos;
                    long dirConnEndPos;

                    TElFTPSTransferChunk dirChunk = null;
                    for (i = 0; i <= FConcurrentConnections - 1; i++)
                    {
                        dirConnEndPos = dirConnStartPos + interval;

                        if (endPos < dirConnEndPos)
                        {
                            dirConnEndPos = endPos;
                        }


                        if (i == FConcurrentConnections - 1)
                        {
                            if (endPos > dirConnEndPos)
                            {
                                dirConnEndPos = endPos;
                            }
                        }

                        // Slice 0 stays out of the list and is fetched by the owner itself below;
                        // the other slices are queued as concurrent chunks.
                        if (i != 0)
                        {
                            addChunk(dirConnStartPos, dirConnEndPos, FOwner, true, msa);
                        }
                        else
                        {
                            dirChunk = new TElFTPSTransferChunk(FFilename, FDir, dirConnStartPos, dirConnEndPos, FOwner, false, msa);
                        }

                        dirConnStartPos = dirConnEndPos;
                    }

                    // Starts every queued chunk; a read lock is enough because the list is not
                    // changed here.
                    FChunksCS.waitToRead();
                    try
                    {
                        for (i = 0; i <= FChunks.getCount() - 1; i++)
                        {
                            ((TElFTPSTransferChunk) FChunks.getItem(i)).run();
                        }
                    }
                    finally
                    {
                        FChunksCS.done();
                    }

                    boolean freeDirChunk = true;
                    try
                    {
                        // The flag is raised only for the duration of each owner receive and is
                        // lowered in finally, even on failure.
                        FOwner.FForceSingleConnection = true;
                        try
                        {
                            FOwner.receive(FFilename, dirChunk.FStream, dirChunk.FStartPos, dirChunk.FEndPos);
                        }
                        catch (Throwable E)
                        {
                            // the failed part stays in the chunk list and is no longer freed here
                            freeDirChunk = false;
                            // The error is not rethrown, so execution goes on to the progress
                            // update and the polling loop.
                            FChunksCS.waitToWrite();
                            try
                            {
                                FChunks.add_2(dirChunk);
                            }
                            finally
                            {
                                FChunksCS.done();
                            }
                        }
                        finally
                        {
                            FOwner.FForceSingleConnection = false;
                        }
                        // This is set even when the direct fetch failed, since that exception was
                        // caught above; it counts the owner's slice, e.g. [0,3] gives 3.
                        FProgressDone = dirChunk.FEndPos - dirChunk.FStartPos;
                    }
                    finally
                    {
                        if (freeDirChunk)
                        {
                            Object[] dirChunkRef = {dirChunk};
                            SBUtils.freeAndNil(dirChunkRef);
                            dirChunk = (TElFTPSTransferChunk) dirChunkRef[0];
                        }
                    }
                    // ticks marks the last progress: each successful refetch resets it, and
                    // progress is reported only once more than 1000 ticks pass without one.
                    int ticks = (int) (SBDateUtils.getTickCount());
                    while (true)
                    {
                        boolean threadsDone = true;
                        // Takes the write lock because refetching changes chunk state while the
                        // list is held.
                        FChunksCS.waitToWrite();
                        try
                        {
                            for (i = 0; i <= FChunks.getCount() - 1; i++)
                            {
                                chunk = (TElFTPSTransferChunk) FChunks.getItem(i);
                                // A chunk in state ordinal 3 is refetched whole on the owner
                                // connection from stream position 0; ordinal 2 counts as finished,
                                // and any other state keeps the loop running.
                                if (chunk.FState.fpcOrdinal() == 3)
                                {
                                    try
                                    {
                                        FOwner.FForceSingleConnection = true;
                                        try
                                        {
                                            ((TElFTPSTransferChunk) FChunks.getItem(i)).FStream.setPosition(0);
                                            FOwner.receive(FFilename, ((TElFTPSTransferChunk) FChunks.getItem(i)).FStream, ((TElFTPSTransferChunk) FChunks.getItem(i)).FStartPos, ((TElFTPSTransferChunk) FChunks.getItem(i)).FEndPos);
                                            ((TElFTPSTransferChunk) FChunks.getItem(i)).FState = TSBFTPSTransferChunkState.tcsSucceeded;
                                            
                                            long size = ((TElFTPSTransferChunk) FChunks.getItem(i)).FEndPos - ((TElFTPSTransferChunk) FChunks.getItem(i)).FStartPos ;
                                            FProgressDone = FProgressDone + size;
                                            ticks = (int) (SBDateUtils.getTickCount());
                                        }
                                        catch (Throwable E)
                                        {
                                            // A failed refetch is retried on a later pass only
                                            // when the owner socket is in state 4; any other
                                            // socket state ends the download with the error.
                                            if (FOwner.getSocket().getState() != 4)
                                            {
                                                throw E;
                                            }
                                            threadsDone = false;
                                        }
                                        finally
                                        {
                                            FOwner.FForceSingleConnection = false;
                                        }
                                    }
                                    catch (Exception E)
                                    {
                                        // Active chunks are stopped only when the default handler
                                        // declines the exception; it is rethrown either way, and
                                        // the outer finally still clears everything.
                                        if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                                        {
                                            terminateActiveChunks();
                                        }
                                        throw E;
                                    }
                                }
                                else if (chunk.FState.fpcOrdinal() != 2)
                                {  
                                    threadsDone = false;
                                }
                            }
                        }
                        finally
                        {
                            FChunksCS.done();
                        }
                        if (threadsDone)
                        {
                            break;
                        }

                        if (Integer.compareUnsigned(SBDateUtils.tickDiff(ticks, (int) SBDateUtils.getTickCount()), 1000) > 0)
                        {
                            // Reports position FProgressDone with a total of 0, passing a fresh
                            // flag set to false.
                            TSBBoolean fTerminate = new TSBBoolean();
                            TSBBoolean.assign(false).fpcDeepCopy(fTerminate);
                            FOwner.doProgress(FProgressDone, 0, fTerminate);
                        }
                        // sleep(0) only yields, so the loop polls with no fixed delay between
                        // passes.
                        Thread.sleep(0);
                    }
                }
                finally
                {
                    // Runs on success and on any error: it stops the chunks, frees them, and frees
                    // the shared stream access only after no chunk is left to use it.
                    terminateActiveChunks();
                    clearChunks();
                    Object[] msaRef = {msa};
                    SBUtils.freeAndNil(msaRef);
                    msa = (TElMultipartStreamAccess) msaRef[0];
                }
            }
            else
            {
                // The whole requested range goes straight into FStream, using the unadjusted
                // FStartPos and FEndPos.
                FOwner.FForceSingleConnection = true;
                try
                {
                    FOwner.receive(FFilename, FStream, FStartPos, FEndPos);
                }
                finally
                {
                    FOwner.FForceSingleConnection = false;
                }
            }
        }
        catch (Throwable thrown)
        {
            // rethrow lets checked exceptions from sleep or receive pass out without a throws
            // clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns its results through one-slot arrays. currentPos is FProgressDone plus FCurrent of
     * each listed chunk not in state 3, so a failed chunk's partial bytes are left out.
     * currentTotal sums FTotal over the listed chunks only. Each chunk's FProgressCS is
     * read-locked inside the list lock.
     */
    public final void getProgress(long[] currentPos, long[] currentTotal) 
    {
        currentPos[0] = FProgressDone;
        currentTotal[0] = 0;
        FChunksCS.waitToWrite();
        try
        {
            for (int i = 0; i <= FChunks.getCount() - 1; i++)
            {
                TElFTPSTransferChunk chunk = (TElFTPSTransferChunk) FChunks.getItem(i);
                chunk.FProgressCS.waitToRead();
                try
                {
                    currentTotal[0] += chunk.FTotal;
                    if (chunk.FState.fpcOrdinal() != 3)
                    {
                        currentPos[0] += chunk.FCurrent;
                    }

                }
                finally
                {
                    chunk.FProgressCS.done();
                }
            }
        }
        finally
        {
            FChunksCS.done();
        }
    }

    /**
     * Sets FTerminate on each chunk in state 1, then waits in 20 ms steps until that chunk leaves
     * the state. It handles one chunk at a time while holding the list write lock, so it blocks
     * until every such chunk reacts.
     */
    public final void terminateActiveChunks() 
    {
        try
        {
            FChunksCS.waitToWrite();
            try
            {
                for (int i = 0; i <= FChunks.getCount() - 1; i++)
                {
                    if (((TElFTPSTransferChunk) FChunks.getItem(i)).FState.fpcOrdinal() == 1)
                    {
                        try
                        {
                            ((TElFTPSTransferChunk) FChunks.getItem(i)).FTerminate = true;
                            while (((TElFTPSTransferChunk) FChunks.getItem(i)).FState.fpcOrdinal() == 1)
                            {
                                Thread.sleep(20);
                            }
                        }
                        catch (Exception E)
                        {
                            // An error while waiting is rethrown only if the default handler asks
                            // for it; otherwise the loop moves on to the next chunk.
                            if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                            {
                                throw E;
                            }
                        }
                    }
                }
            }
            finally
            {
                FChunksCS.done();
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * This constructor leaves FChunks and FChunksCS null, which clearChunks, Destroy and execute
     * all rely on.
     */
    public TElFTPSTransferManager()
    {
        
    }

    static 
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}

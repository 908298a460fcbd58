/*
 * Reads and edits a ZIP-based office package held in a caller-supplied stream, loading its
 * manifest and mimetype parts when an existing package is opened. Parts are read lazily: getStream
 * extracts an archive entry into a temporary stream and registers it in FStreamList, while
 * createStream, createEntry and deleteStream record new, callback-supplied and removed parts
 * without touching the archive. When something changed, flush rebuilds the whole archive into a
 * temporary stream, pulling each part through the zip writer's callbacks. It then copies the
 * result back over the original stream from its starting offset and reopens the reader. Temporary
 * and data streams are obtained and released through four event handlers, with an in-memory stream
 * as fallback.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;
import obnorix.ZIP.TElZipReader;
import obnorix.ZIP.TElZipWriter;
import obnorix.ZIP.TSBZipCompressionFinishedEvent;
import obnorix.ZIP.TSBZipCompressionStreamNeededEvent;

public class TElOpenOfficePackage  extends DestructibleObject  
{

    /**
     * Set to 6 by createNew, and by extractPackageInfo when the manifest has no archive entry;
     * otherwise it is taken from that entry. flush applies it to the writer and to each deflated
     * entry.
     */
    int FCompressionLevel;
    /**
     * When true, createStream, createEntry, deleteStream and getStream with false all throw, and
     * flush does nothing.
     */
    boolean FIsReadOnly;
    /**
     * Guards close and Destroy, so a package that was never opened is neither flushed nor
     * released.
     */
    boolean FOpened;
    /**
     * When true, close frees FStream; otherwise close only drops the reference.
     */
    boolean FOwnStream;
    TElStream FStream;
    /**
     * Start of the package inside FStream. flush writes the rebuilt archive from here and
     * truncates after it, so bytes before the offset are preserved.
     */
    long FStreamOffset;
    /**
     * Handlers are held by value: the accessors below deep-copy into and out of these objects, so
     * changing a returned handler has no effect until it is passed back to a setter.
     */
    TSBOfficeCloseTemporaryStreamEvent  FOnCloseTemporaryStream = new TSBOfficeCloseTemporaryStreamEvent ();
    TSBOfficeCreateTemporaryStreamEvent FOnCreateTemporaryStream = new TSBOfficeCreateTemporaryStreamEvent ();
    TSBOfficeGetDataStreamEvent         FOnGetDataStream = new TSBOfficeGetDataStreamEvent ();
    TSBOfficeCloseDataStreamEvent       FOnCloseDataStream = new TSBOfficeCloseDataStreamEvent ();
    /**
     * Reader over the original archive. It stays open during flush because unchanged parts are
     * extracted from it on demand while the new archive is being compressed.
     */
    TElZipReader FZipReader = new TElZipReader(null);
    /**
     * One TElOfficeZipStreamInfo per extracted, created or registered part, matched by exact
     * normalized path. A false IsReadOnly flag makes flush rebuild the archive and makes
     * closeStream keep the part.
     */
    ArrayList FStreamList = new ArrayList();
    /**
     * Normalized paths removed from the original archive. streamExists and getStream treat them as
     * absent, and addEntries skips them during flush.
     */
    TElStringList FDeletedPathes = new TElStringList();
    TElOpenOfficeXMLManifest FManifest = new TElOpenOfficeXMLManifest();
    /**
     * Text read from the mimetype part by extractPackageInfo or assigned by setMimeType; close
     * resets it to empty.
     */
    String FMimeType = "";

    public TSBOfficeCloseDataStreamEvent getOnCloseDataStream()
    {
        TSBOfficeCloseDataStreamEvent result = new TSBOfficeCloseDataStreamEvent (); 
        FOnCloseDataStream.fpcDeepCopy(result);
        return result;
    }

    public void setOnCloseDataStream(TSBOfficeCloseDataStreamEvent Value)
    {
        Value.fpcDeepCopy(FOnCloseDataStream);
    }

    public TSBOfficeCloseTemporaryStreamEvent getOnCloseTemporaryStream()
    {
        TSBOfficeCloseTemporaryStreamEvent result = new TSBOfficeCloseTemporaryStreamEvent (); 
        FOnCloseTemporaryStream.fpcDeepCopy(result);
        return result;
    }

    public void setOnCloseTemporaryStream(TSBOfficeCloseTemporaryStreamEvent Value)
    {
        Value.fpcDeepCopy(FOnCloseTemporaryStream);
    }

    public TSBOfficeCreateTemporaryStreamEvent getOnCreateTemporaryStream()
    {
        TSBOfficeCreateTemporaryStreamEvent result = new TSBOfficeCreateTemporaryStreamEvent (); 
        FOnCreateTemporaryStream.fpcDeepCopy(result);
        return result;
    }

    public void setOnCreateTemporaryStream(TSBOfficeCreateTemporaryStreamEvent Value)
    {
        Value.fpcDeepCopy(FOnCreateTemporaryStream);
    }

    public TSBOfficeGetDataStreamEvent getOnGetDataStream()
    {
        TSBOfficeGetDataStreamEvent result = new TSBOfficeGetDataStreamEvent (); 
        FOnGetDataStream.fpcDeepCopy(result);
        return result;
    }

    public void setOnGetDataStream(TSBOfficeGetDataStreamEvent Value)
    {
        Value.fpcDeepCopy(FOnGetDataStream);
    }

    /**
     * Converts separators with pathNormalizeSlashes, then drops the first character if it is a
     * slash or backslash. So "/content.xml" and "content.xml" give the same key for the part list,
     * the deleted list and archive lookups. Null or empty results skip the stripping.
     */
    public final String normalizePath(String APath)
    {
        String result = SBStrUtils.pathNormalizeSlashes(APath);
        if (result != null && result.length() > 0 && (result. charAt(0) == '\\' || result. charAt(0) == '/'))
            result = SBStrUtils.stringRemove(result, 1, 1);
        return result;
    }

    /**
     * A deleted path is reported missing before any other check. A listed part counts even without
     * a stream, such as one from createEntry; otherwise only a non-directory entry in the original
     * archive counts.
     */
    public final boolean streamExists(String AStreamName)
    {
        boolean result;
        result = false;
        String strPath = normalizePath(AStreamName);
        if (FDeletedPathes.indexOf(strPath) < 0)
        {
            { int _for_ = 0;
            // _to_ is the last index, so the guard skips the do-while on an empty list. continue
            // still passes through the while condition, which advances _for_.
            int _to_ = FStreamList.getCount() - 1;
            if (_for_ <= _to_)
            do
            {
                if (!((TElOfficeZipStreamInfo) FStreamList.getItem(_for_)).getPath().equals(strPath))
                    continue;
                result = true;
                return result;
            }
            while (_for_++ < _to_);
            }
            {
                // Reached only when no listed part matches; a directory entry with the same path
                // does not count.
                TElZipArchiveDirectoryEntry _with0 = FZipReader.getDirectory().entryWithPath(strPath);
                if (_with0 != null && !_with0.getIsDirectory())
                    result = true;
            }
        }
        return result;
    }

    /**
     * Passes true, which keeps a listed part's IsReadOnly flag as it is, or sets it true for a
     * newly extracted part. The stream is therefore released by closeStream and does not by itself
     * trigger a rewrite.
     */
    public final TElStream getStream(String AStreamName)
    {
        TElStream result;
        result = getStream(AStreamName, true);
        return result;
    }

    /**
     * Returns a part stream positioned at 0, or null for a deleted, unknown or directory path, or
     * a callback part without data. Passing false is refused on a read-only package and clears the
     * part's IsReadOnly flag. That makes flush rewrite the archive and makes closeStream keep the
     * stream. Repeated calls for the same path return the same stream object.
     */
    public final TElStream getStream(String AStreamName, boolean AOpenForWrite)
    {
        TElStream result;
        TElStream[] stmDataArr = new TElStream[] { null };
        TSBBoolean bFree = new TSBBoolean();
        if (FIsReadOnly && !AOpenForWrite)
            throw new EElOfficePackageError(733706, "Failed to open part stream for writing");
        result = null;
        TSBBoolean.assign(false).fpcDeepCopy(bFree);
        String strPath = normalizePath(AStreamName);
        if (FDeletedPathes.indexOf(strPath) >= 0)
            return result;
        { int _for_ = 0;
        int _to_ = FStreamList.getCount() - 1;
        if (_for_ <= _to_)
        do
        {
            if (!((TElOfficeZipStreamInfo) FStreamList.getItem(_for_)).getPath().equals(strPath))
                continue;
            result = ((TElOfficeZipStreamInfo) FStreamList.getItem(_for_)).getStream();
            // A null stream belongs to a callback part registered by createEntry or released by
            // closeStream. It is fetched from OnGetDataStream and cached on the entry only when
            // the second argument is true.
            if (result == null)
            {
                if (!AOpenForWrite)
                    throw new EElOfficePackageError(733706, "Failed to open part stream for writing");
                if (((TElOfficeZipStreamInfo) FStreamList.getItem(_for_)).getCustomData())
                {
                    if (FOnGetDataStream.method.method != null)
                    {
                        result = FOnGetDataStream.invoke(this, strPath);
                        ((TElOfficeZipStreamInfo) FStreamList.getItem(_for_)).setStream(result);
                    }
                }
                if (result == null)
                    return result;
            }
            // Rewinds on every call, so a caller still holding an earlier handle to this stream
            // finds its position moved.
            result.setPosition(0);
            // Once cleared, nothing in this method sets the flag back to true, so the part stays
            // marked until flush empties the list.
            if (!AOpenForWrite && ((TElOfficeZipStreamInfo) FStreamList.getItem(_for_)).getIsReadOnly())
                ((TElOfficeZipStreamInfo) FStreamList.getItem(_for_)).setIsReadOnly(false);
            return result;
        }
        while (_for_++ < _to_);
        }
        TElZipArchiveDirectoryEntry entEntry = FZipReader.getDirectory().entryWithPath(strPath);
        if (entEntry == null || entEntry.getIsDirectory())
            return result;
        // The entry's file size is passed only as a size hint to the temporary-stream handler.
        doCreateTemporaryStream(entEntry.getFileSize(), stmDataArr, bFree);
        result = stmDataArr[0];
        if (result != null)
        {
            TElOfficeZipStreamInfo theinfo = new TElOfficeZipStreamInfo();
            theinfo.setStream(result);
            theinfo.setFreeOnClose(TSBBoolean.assign(bFree));
            theinfo.setCustomData(false);
            theinfo.setArchiveEntry(entEntry);
            theinfo.setPath(strPath);
            theinfo.setIsReadOnly(AOpenForWrite);
            // Registered before extraction, so the part stays listed even if extract throws.
            FStreamList.add_2(theinfo);
            // The reader writes the entry's data into the stream set here. The finally clears it,
            // so the directory entry does not keep pointing at a stream that closeStream may later
            // free.
            entEntry.setExtractionStream(result);
            try
            {
                FZipReader.extract(entEntry, "");
            } finally {
                entEntry.setExtractionStream(null);
            }
            result.setPosition(0);
        }
        return result;
    }

    /**
     * Registers a part whose data is fetched from OnGetDataStream on a later getStream, including
     * the one flush makes when it adds the path to a rebuilt archive. A deleted name is undeleted
     * first, and a path already in the list throws 733707. The IsReadOnly flag starts true, so
     * registration alone does not force a rewrite.
     */
    public final void createEntry(String AStreamName)
    {
        if (FIsReadOnly)
            throw new EElOfficePackageError(733700, "Failed to create part stream (package is read-only)");
        String strPath = normalizePath(AStreamName);
        int idxPath = FDeletedPathes.indexOf(strPath);
        if (idxPath >= 0)
            FDeletedPathes.removeAt(idxPath);
        { int _for_ = 0;
        int _to_ = FStreamList.getCount() - 1;
        if (_for_ <= _to_)
        do
        {
            if (!((TElOfficeZipStreamInfo) FStreamList.getItem(_for_)).getPath().equals(strPath))
                continue;
            throw new EElOfficePackageError(733707, "The stream already exists (%s)", strPath);
        }
        while (_for_++ < _to_);
        }
        // the data of custom entries is supplied later through OnGetDataStream
        TElOfficeZipStreamInfo theinfo = new TElOfficeZipStreamInfo();
        theinfo.setStream(null);
        theinfo.setFreeOnClose(false);
        theinfo.setCustomData(true);
        theinfo.setArchiveEntry(null);
        theinfo.setPath(strPath);
        theinfo.setIsReadOnly(true);
        FStreamList.add_2(theinfo);
    }

    /**
     * Creates an empty temporary part for writing; ASize is only a hint to
     * OnCreateTemporaryStream. The entry starts with IsReadOnly false, so closeStream keeps it and
     * the next flush rewrites the archive with it. Only listed paths are checked for duplicates;
     * getStream and streamExists search the list before the archive, so they find the new part
     * first.
     */
    public final TElStream createStream(String AStreamName, long ASize)
    {
        TElStream result;
        TElStream[] stmDataArr = new TElStream[] { null };
        TSBBoolean bFree = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(bFree);
        if (FIsReadOnly)
            throw new EElOfficePackageError(733700, "Failed to create part stream (package is read-only)");
        result = null;
        String strPath = normalizePath(AStreamName);
        int idxPath = FDeletedPathes.indexOf(strPath);
        if (idxPath >= 0)
            FDeletedPathes.removeAt(idxPath);
        { int _for_ = 0;
        int _to_ = FStreamList.getCount() - 1;
        if (_for_ <= _to_)
        do
        {
            if (!((TElOfficeZipStreamInfo) FStreamList.getItem(_for_)).getPath().equals(strPath))
                continue;
            throw new EElOfficePackageError(733707, "The stream already exists (%s)", strPath);
        }
        while (_for_++ < _to_);
        }
        // doCreateTemporaryStream falls back to a memory stream, so stmDataArr[0] is never null
        // here.
        doCreateTemporaryStream(ASize, stmDataArr, bFree);
        result = stmDataArr[0];
        if (result != null)
        {
            TElOfficeZipStreamInfo theinfo = new TElOfficeZipStreamInfo();
            theinfo.setStream(result);
            theinfo.setFreeOnClose(TSBBoolean.assign(bFree));
            theinfo.setCustomData(false);
            theinfo.setArchiveEntry(null);
            theinfo.setPath(strPath);
            theinfo.setIsReadOnly(false);
            FStreamList.add_2(theinfo);
        }
        return result;
    }

    /**
     * Acts only when the part's IsReadOnly flag is still true; unknown paths are ignored. An
     * archive or created part has its temporary stream closed and its entry removed. A callback
     * part only hands its stream to OnCloseDataStream and keeps its entry, so a later getStream
     * asks the handler again.
     */
    public final void closeStream(String AStreamName)
    {
        String strPath = normalizePath(AStreamName);
        { int _for_ = 0;
        int _to_ = FStreamList.getCount() - 1;
        if (_for_ <= _to_)
        do
        {
            if (!((TElOfficeZipStreamInfo) FStreamList.getItem(_for_)).getPath().equals(strPath))
                continue;
            TElOfficeZipStreamInfo theinfo = (TElOfficeZipStreamInfo) FStreamList.getItem(_for_);
            // streams opened for writing stay open until the package is flushed
            if (!theinfo.getIsReadOnly())
                return;
            if (!theinfo.getCustomData())
            {
                doCloseTemporaryStream(theinfo.getStream(), theinfo.getFreeOnClose());
                theinfo.setStream(null);
                // Returning right after removeAt avoids continuing the loop over shifted indices.
                FStreamList.removeAt(_for_);
                Object[] popa_0_ = new Object[] { theinfo };
                SBUtils.freeAndNil(popa_0_);
                return;
            }
            if (theinfo.getStream() != null && FOnCloseDataStream.method.method != null)
                FOnCloseDataStream.invoke(this, theinfo.getStream());
            theinfo.setStream(null);
            return;
        }
        while (_for_++ < _to_);
        }
    }

    /**
     * Same rules as the path form, but it matches the exact stream object. A null or unlisted
     * stream is ignored, which lets extractPackageInfo and handleCompressionFinished call it
     * without checks.
     */
    public final void closeStream(TElStream AStream)
    {
        if (AStream != null)
        {
            { int _for_ = 0;
            int _to_ = FStreamList.getCount() - 1;
            if (_for_ <= _to_)
            do
            {
                if (((TElOfficeZipStreamInfo) FStreamList.getItem(_for_)).getStream() == AStream)
                {
                    TElOfficeZipStreamInfo theinfo = (TElOfficeZipStreamInfo) FStreamList.getItem(_for_);
                    if (!theinfo.getIsReadOnly())
                        return;
                    theinfo.setStream(null);
                    if (!theinfo.getCustomData())
                    {
                        doCloseTemporaryStream(AStream, theinfo.getFreeOnClose());
                        FStreamList.removeAt(_for_);
                        Object[] popa_0_ = new Object[] { theinfo };
                        SBUtils.freeAndNil(popa_0_);
                    }
                    else if (AStream != null && FOnCloseDataStream.method.method != null)
                        FOnCloseDataStream.invoke(this, AStream);
                    break;
                }
            }
            while (_for_++ < _to_);
            }
        }
    }

    /**
     * Releases any listed part with that path, including one with unflushed writes, which are
     * discarded. The path is recorded as deleted only when the original archive has an entry for
     * it, so a part created in this session simply disappears.
     */
    public final void deleteStream(String AStreamName)
    {
        if (FIsReadOnly)
            throw new EElOfficePackageError(733699, "Failed to delete part stream (package is read-only)");
        String strPath = normalizePath(AStreamName);
        { int _for_ = 0;
        int _to_ = FStreamList.getCount() - 1;
        if (_for_ <= _to_)
        do
        {
            if (!((TElOfficeZipStreamInfo) FStreamList.getItem(_for_)).getPath().equals(strPath))
                continue;
            TElOfficeZipStreamInfo theinfo = (TElOfficeZipStreamInfo) FStreamList.getItem(_for_);
            if (!theinfo.getCustomData())
                doCloseTemporaryStream(theinfo.getStream(), theinfo.getFreeOnClose());
            else if (theinfo.getStream() != null && FOnCloseDataStream.method.method != null)
                FOnCloseDataStream.invoke(this, theinfo.getStream());
            theinfo.setStream(null);
            FStreamList.removeAt(_for_);
            Object[] popa_0_ = new Object[] { theinfo };
            SBUtils.freeAndNil(popa_0_);
            break;
        }
        while (_for_++ < _to_);
        }
        // The indexOf check keeps each path at most once in the deleted list.
        if (FDeletedPathes.indexOf(strPath) < 0 && FZipReader.getDirectory().entryWithPath(strPath) != null)
            FDeletedPathes.add(strPath);
    }

    /**
     * A stream whose creator set FreeOnClose false is handed to OnCloseTemporaryStream, or left
     * alone if no handler is set; otherwise it is freed here.
     */
    public final void doCloseTemporaryStream(TElStream AStream, boolean AFreeOnClose)
    {
        if (!AFreeOnClose)
        {
            if (FOnCloseTemporaryStream.method.method != null)
                FOnCloseTemporaryStream.invoke(this, AStream);
        }
        else {
            Object[] popa_0_ = new Object[] { AStream };
            SBUtils.freeAndNil(popa_0_);
        }
    }

    /**
     * Fills AStream[0] and AFreeOnClose as out parameters. Without a handler, or if the handler
     * leaves Stream null, a new memory stream is used and FreeOnClose is forced to true. The
     * result is therefore never null, and a fallback stream is always freed by this class. The
     * params object is freed in finally even if the handler throws.
     */
    public final void doCreateTemporaryStream(long ASize, TElStream[] AStream, TSBBoolean AFreeOnClose)
    {
        AStream[0] = null;
        TSBBoolean.assign(true).fpcDeepCopy(AFreeOnClose);
        if (FOnCreateTemporaryStream.method.method != null)
        {
            TElOfficeCreateTemporaryStreamEventParams theparams = (TElOfficeCreateTemporaryStreamEventParams) null;
            try
            {
                theparams = new TElOfficeCreateTemporaryStreamEventParams();
                FOnCreateTemporaryStream.invoke(this, ASize, theparams);
                AStream[0] = theparams.Stream;
                TSBBoolean.assign(theparams.FreeOnClose).fpcDeepCopy(AFreeOnClose);
            } finally {
                Object[] popa_0_ = new Object[] { theparams };
                SBUtils.freeAndNil(popa_0_);
            }
        }
        if (AStream[0] == null)
        {
            AStream[0] = new TElMemoryStream();
            TSBBoolean.assign(true).fpcDeepCopy(AFreeOnClose);
        }
    }

    /**
     * Starts an empty package over AStream at its current position. Any open package is closed,
     * and so flushed, first. Nothing is read from the stream, and the compression level resets to
     * 6.
     */
    public final void createNew(TElStream AStream, boolean AOwnStream)
    {
        close();
        FStream = AStream;
        FStreamOffset = AStream.getPosition();
        FOwnStream = AOwnStream;
        FIsReadOnly = false;
        FOpened = true;
        FCompressionLevel = 6;
    }

    /**
     * Loads the manifest XML and the mime type through getStream, throwing 733704 or 733705 when
     * either part cannot be obtained. The default getStream call keeps IsReadOnly true on both
     * parts, so closeStream releases them at once.
     */
    public final void extractPackageInfo()
    {
        int szTemp = 0;
        byte[] pData = new byte[0];
        TElStream s = (TElStream) null;
        TElXMLDOMDocument doc = (TElXMLDOMDocument) null;
        try
        {
            TElZipArchiveDirectoryEntry e = FZipReader.getDirectory().entryWithPath("META-INF/manifest.xml");
            if (e == null)
                FCompressionLevel = 6;
            else 
                FCompressionLevel = e.getCompressionLevel();
            s = getStream("META-INF/manifest.xml");
            if (s == null)
                throw new EElOfficePackageError(733704, "Manifest stream not found");
            try
            {
                doc = new TElXMLDOMDocument();
                doc.loadFromStream(s);
                FManifest.loadFromXML(doc.getDocumentElement());
            } finally {
                Object[] popa_0_ = new Object[] { doc };
                SBUtils.freeAndNil(popa_0_);
                // Detaches the manifest from the DOM element of the document freed just above, so
                // it holds no reference into it.
                FManifest.setXMLElement(null);
            }
            closeStream(s);
            s = getStream("mimetype");
            if (s == null)
                throw new EElOfficePackageError(733705, "MIME Media Type stream not found");
            // The mimetype part is read whole into a buffer sized from the stream size and
            // converted with stringOfBytes.
            szTemp = (int)SBStreams.streamSize(s);
            pData = (byte[]) ArrayHelper.resizeArray(pData,new byte[szTemp],false, true);
            s.read(pData, 0, pData != null ? pData.length : 0);
            FMimeType = SBUtils.stringOfBytes(pData);
        } finally {
            // s may be null or already closed here; closeStream ignores both cases.
            closeStream(s);
            SBUtils.releaseArray(new byte[][] {pData});
        }
    }

    /**
     * Closes any current package, then reads the ZIP directory from AStream at its current
     * position. If reading or extractPackageInfo throws, the package is closed again before the
     * exception is rethrown. That close frees the stream when AOwnStream is true.
     */
    public final void open(TElStream AStream, boolean AOwnStream, boolean AReadOnly)
    {
        close();
        FStream = AStream;
        FStreamOffset = AStream.getPosition();
        FOwnStream = AOwnStream;
        FIsReadOnly = AReadOnly;
        FOpened = true;
        try
        {
            FZipReader.open(FStream);
            extractPackageInfo();
        } catch (Throwable e) {
            close();
            throw e;
        }
    }

    public final void open(TElStream AStream, boolean AOwnStream)
    {
        open(AStream, AOwnStream, false);
    }

    public final void open(TElStream AStream)
    {
        open(AStream, false, false);
    }

    /**
     * Frees the internal reader and adopts AZipReader, which is not opened here, so
     * extractPackageInfo uses whatever directory it already holds. AOffset is taken as the package
     * start instead of the stream position. From then on close only closes this reader, and
     * Destroy frees it.
     */
    public final void open(TElStream AStream, long AOffset, boolean AOwnStream, boolean AReadOnly, TElZipReader AZipReader)
    {
        close();
        Object[] popa_0_ = new Object[] { FZipReader };
        SBUtils.freeAndNil(popa_0_);
        FZipReader = AZipReader;
        FStream = AStream;
        FStreamOffset = AOffset;
        FOwnStream = AOwnStream;
        FIsReadOnly = AReadOnly;
        FOpened = true;
        try
        {
            extractPackageInfo();
        } catch (Throwable e) {
            close();
            throw e;
        }
    }

    /**
     * Writes the value both as the mimetype part and as the media type of the manifest's root
     * entry "/". Opening the part with false marks it changed, so the next flush rewrites the
     * archive and closeStream keeps the stream. setLength trims any longer old value.
     */
    public final void setMimeType(String Value)
    {
        TElStream s = (TElStream) null;
        byte[] pData = new byte[0];
        try
        {
            FMimeType = Value;
            pData = SBUtils.bytesOfString(Value);
            s = getStream("mimetype", false);
            if (s == null)
                s = createStream("mimetype",(long) (pData != null ? pData.length : 0));
            try
            {
                s.write(pData, 0, pData != null ? pData.length : 0);
                s.setLength(s.getPosition());
            } finally {
                closeStream(s);
            }
            {
            TElOpenOfficeXMLManifestFileEntry mfe = FManifest.getFileEntryByFullPath("/");
            if (mfe != null)
                mfe.setMediaType(FMimeType);
            else 
                FManifest.add("/", FMimeType);
            }
        } finally {
            SBUtils.releaseArray(new byte[][] {pData});
        }
    }

    /**
     * Does nothing for a read-only package. A rewrite happens only when the manifest is modified,
     * a path was deleted, or a listed part has IsReadOnly false.
     */
    public final void flush()
    {
        SBOfficePackageFlushNestedVars state = new SBOfficePackageFlushNestedVars();
        TElStream zSrc = (TElStream) null;
        TSBBoolean blnFree = new TSBBoolean();
        TElZipWriter zw = (TElZipWriter) null;
        boolean blnFullWrite = false;
        boolean blnWriteManifest = false;
        long[] szSrc = new long[] { 0 };
        long[] szDst = new long[] { 0 };
        state.$self = this;
        if (!getIsReadOnly())
        {
            TSBBoolean.assign(false).fpcDeepCopy(blnFree);
            blnFullWrite = FManifest.getIsModified() || FDeletedPathes.getCount() > 0;
            if (!blnFullWrite)
            {
                { int _for_ = 0;
                int _to_ = FStreamList.getCount() - 1;
                if (_for_ <= _to_)
                do
                {
                    if (!((TElOfficeZipStreamInfo) FStreamList.getItem(_for_)).getIsReadOnly())
                    {
                        blnFullWrite = true;
                        break;
                     }
                }
                while (_for_++ < _to_);
                }
                { int _for_ = 0;
                int _to_ = FStreamList.getCount() - 1;
                if (_for_ <= _to_)
                do
                {
                    if (!((TElOfficeZipStreamInfo) FStreamList.getItem(_for_)).getCustomData())
                    {
                        blnWriteManifest = true;
                        break;
                    }
                }
                while (_for_++ < _to_);
                }
            }
            if (blnFullWrite)
            {
                flushManifest();
                szSrc[0] = FStream.getPosition();
                // Size hint for the temporary archive: twice the bytes after FStream's current
                // position, plus 4096. For example, 10000 bytes at position 0 give 24096.
                szDst[0] = (SBStreams.streamSize(FStream) - szSrc[0]) * 2 + 4096;
                TElStream[] zSrcArr = new TElStream[] { null };
                doCreateTemporaryStream(szDst[0], zSrcArr, blnFree);
                zSrc = zSrcArr[0];
                try
                {
                    try
                    {
                        zw = new TElZipWriter(null);
                        zw.createArchive();
                        zw.setCompressionAlgorithm(8);
                        zw.setCompressionLevel(FCompressionLevel);
                        {
                            // The first pass writes only mimetype, stored uncompressed, as the
                            // first entry. The writer is then reopened on the same stream to
                            // append the remaining entries.
                            TElZipArchiveDirectoryEntry entry_ = zw.getDirectory().addEntry("mimetype");
                            entry_.setCompressionMethod(0);
                        }
                        // During compress the writer calls handleCompressionStreamNeeded for each
                        // entry's data and handleCompressionFinished after it. This is how both
                        // listed parts and unchanged archive entries reach the new archive.
                        zw.setOnCompressionStreamNeeded(new TSBZipCompressionStreamNeededEvent(this,
                                "handleCompressionStreamNeeded",
                                new Class[] {DestructibleObject.class, TElZipArchiveDirectoryEntry.class} ));
                        zw.setOnCompressionFinished(new TSBZipCompressionFinishedEvent(this,
                                "handleCompressionFinished",
                                new Class[] {DestructibleObject.class, TElZipArchiveDirectoryEntry.class} ));
                        zSrc.setPosition(0);
                        zw.compress(zSrc);
                        zw.close();
                        zw.open(zSrc);
                        { int _for_ = 0;
                        int _to_ = FStreamList.getCount() - 1;
                        if (_for_ <= _to_)
                        do
                        {
                            // Listed parts are added first; addEntries then copies the old
                            // directory tree without the deleted paths.
                            setupZipEntry(state, zw.getDirectory().addEntry(((TElOfficeZipStreamInfo) FStreamList.getItem(_for_)).getPath()));
                        }
                        while (_for_++ < _to_);
                        }
                        addEntries(state, zw, getZipReader().getDirectory());
                        if (blnWriteManifest)
                            zw.getDirectory().removeEntry("META-INF/manifest.xml");
                        zSrc.setPosition(0);
                        zw.compress(zSrc);
                        zw.close();
                        if (blnWriteManifest)
                        {
                            flushManifest();
                            zw.open(zSrc);
                            {
                                TElZipArchiveDirectoryEntry entry_ = zw.getDirectory().addEntry("META-INF/manifest.xml");
                                setupZipEntry(state, entry_);
                            }
                            zSrc.setPosition(0);
                            zw.compress(zSrc);
                            zw.close();
                        }
                    } finally {
                        Object[] popa_0_ = new Object[] { zw };
                        SBUtils.freeAndNil(popa_0_);
                    }
                    zSrc.setPosition(0);
                    // The old reader is closed only now because unchanged parts were extracted
                    // from it during compress.
                    FZipReader.close();
                    // Overwrites from the recorded offset and truncates after the copied bytes, so
                    // a shorter archive leaves no stale tail.
                    FStream.setPosition(FStreamOffset);
                    SBStreams.copyStream(zSrc, FStream, 0, SBStreams.streamSize(zSrc), true);
                    FStream.setLength(FStream.getPosition());
                } finally {
                    // The temporary archive is released even if writing back fails, using the
                    // FreeOnClose value its creator chose.
                    doCloseTemporaryStream(zSrc, TSBBoolean.assign(blnFree));
                }
                { int _for_ = 0;
                int _to_ = FStreamList.getCount() - 1;
                if (_for_ <= _to_)
                do
                {
                    // Every part is released and freed here, including those kept by closeStream.
                    // Streams returned earlier by getStream or createStream must not be used after
                    // a rewriting flush.
                    TElOfficeZipStreamInfo theinfo = (TElOfficeZipStreamInfo) FStreamList.getItem(_for_);
                    if (!theinfo.getCustomData())
                        doCloseTemporaryStream(theinfo.getStream(), theinfo.getFreeOnClose());
                    else if (theinfo.getStream() != null && FOnCloseDataStream.method.method != null)
                        FOnCloseDataStream.invoke(this, theinfo.getStream());
                    theinfo.setStream(null);
                    Object[] popa_1_ = new Object[] { theinfo };
                    SBUtils.freeAndNil(popa_1_);
                }
                while (_for_++ < _to_);
                }
                FStreamList.clear();
                FDeletedPathes.clear();
                FStream.setPosition(FStreamOffset);
                // Reopens the reader on the rewritten data so later getStream calls read the new
                // archive.
                FZipReader.open(FStream);
            }
        }
    }

    /**
     * Acts only when the manifest is modified, and clears the modified flag afterwards. It opens
     * the part with false so flush treats it as changed, and creates it with a 65536-byte size
     * hint if missing.
     */
    public final void flushManifest()
    {
        if (FManifest.getIsModified())
        {
            TElXMLDOMDocument doc = new TElXMLDOMDocument();
            try
            {
                doc.appendChild(FManifest.saveToXML(doc));
                TElStream s = getStream("META-INF/manifest.xml", false);
                if (s == null)
                    s = createStream("META-INF/manifest.xml",(long) 0x10000);
                try
                {
                    {
                        doc.saveToStream(s);
                        // Truncating at the written end keeps a shorter manifest from leaving old
                        // content behind.
                        s.setLength(s.getPosition());
                    }
                } finally {
                    closeStream(s);
                }
            } finally {
                Object[] popa_0_ = new Object[] { doc };
                SBUtils.freeAndNil(popa_0_);
            }
            FManifest.setIsModified(false);
        }
    }

    /**
     * Flushes pending changes before releasing anything, so closing a writable package persists
     * it. It then frees every part, clears the manifest, mime type and deleted paths, and closes
     * the reader. FStream is freed only when owned.
     */
    public final void close()
    {
        if (FOpened)
        {
            flush();
            FManifest.clear();
            FMimeType = "";
            { int _for_ = 0;
            int _to_ = FStreamList.getCount() - 1;
            if (_for_ <= _to_)
            do
            {
                TElOfficeZipStreamInfo theinfo = (TElOfficeZipStreamInfo) FStreamList.getItem(_for_);
                if (!theinfo.getCustomData())
                    doCloseTemporaryStream(theinfo.getStream(), theinfo.getFreeOnClose());
                else if (theinfo.getStream() != null && FOnCloseDataStream.method.method != null)
                    FOnCloseDataStream.invoke(this, theinfo.getStream());
                theinfo.setStream(null);
                Object[] popa_0_ = new Object[] { theinfo };
                SBUtils.freeAndNil(popa_0_);
            }
            while (_for_++ < _to_);
            }
            FStreamList.clear();
            FDeletedPathes.clear();
            FZipReader.close();
            if (!FOwnStream)
                FStream = null;
            else {
                Object[] popa_1_ = new Object[] { FStream };
                SBUtils.freeAndNil(popa_1_);
                FStream = (TElStream) popa_1_[0];
            }
            FStreamOffset = 0;
            FOwnStream = false;
            FOpened = false;
        }
    }

    /**
     * Static helper that takes the flush state, whose $self points back at the package. mimetype
     * is always stored uncompressed. Other entries are deflated at the package level unless their
     * manifest entry, looked up with the path converted by zipPathReverseSlashes, is encrypted.
     */
    public static final void setupZipEntry(SBOfficePackageFlushNestedVars Self, TElZipArchiveDirectoryEntry AEntry)
    {
        if (AEntry.getPath().equals("mimetype"))
        {
            AEntry.setCompressionMethod(0);
            return;
        }
        {
            // encrypted parts are stored without compression
            TElOpenOfficeXMLManifestFileEntry mfe = Self.$self.FManifest.getFileEntryByFullPath(SBStrUtils.zipPathReverseSlashes(AEntry.getPath()));
            if (mfe == null || !mfe.getIsEncrypted())
            {
                AEntry.setCompressionMethod(8);
                AEntry.setCompressionLevel(Self.$self.FCompressionLevel);
            }
            else 
                AEntry.setCompressionMethod(0);
        }
    }

    /**
     * Walks the old directory tree recursively. Directory entries are recreated and recursed into;
     * each file entry not in FDeletedPathes is added through setupZipEntry.
     */
    public static final void addEntries(SBOfficePackageFlushNestedVars Self, TElZipWriter AWriter, TElZipArchiveDirectoryEntry AEntry)
    {
        { int _for_ = 0;
        int _to_ = AEntry.getEntriesCount() - 1;
        if (_for_ <= _to_)
        do
        {
            TElZipArchiveDirectoryEntry subentry = AEntry.getEntries(_for_);
            if (!subentry.getIsDirectory())
            {
                if (Self.$self.FDeletedPathes.indexOf(subentry.getPath()) < 0)
                    setupZipEntry(Self, AWriter.getDirectory().addEntry(subentry.getPath()));
            }
            else {
                TElZipArchiveDirectoryEntry new_subentry = AWriter.getDirectory().addEntry(subentry.getPath());
                new_subentry.setIsDirectory(true);
                addEntries(Self, AWriter, subentry);
            }
        }
        while (_for_++ < _to_);
        }
    }

    /**
     * Closes, and so flushes, an open package before freeing the manifest, the lists and the
     * reader. freeAndNil writes null back into each array, and that value is copied into the
     * field.
     */
    @Override
    public void Destroy ()
    {
        if (FOpened)
            close();
        Object[] popa_0_ = new Object[] { FManifest };
        SBUtils.freeAndNil(popa_0_);
        FManifest = (TElOpenOfficeXMLManifest) popa_0_[0];
        Object[] popa_1_ = new Object[] { FDeletedPathes };
        SBUtils.freeAndNil(popa_1_);
        FDeletedPathes = (TElStringList) popa_1_[0];
        Object[] popa_2_ = new Object[] { FStreamList };
        SBUtils.freeAndNil(popa_2_);
        FStreamList = (ArrayList) popa_2_[0];
        Object[] popa_3_ = new Object[] { FZipReader };
        SBUtils.freeAndNil(popa_3_);
        FZipReader = (TElZipReader) popa_3_[0];
        super.Destroy();
    }

    public TElZipReader getZipReader()
    {
        return FZipReader;
    }

    public int getCompressionLevel()
    {
        return FCompressionLevel;
    }

    public void setCompressionLevel(int Value)
    {
        FCompressionLevel = Value;
    }

    public boolean getIsReadOnly()
    {
        return FIsReadOnly;
    }

    public String getMimeType()
    {
        return FMimeType;
    }

    public TElOpenOfficeXMLManifest getManifest()
    {
        return FManifest;
    }
    
    /**
     * Runs after the writer has compressed an entry. It closes the input stream that
     * handleCompressionStreamNeeded set and clears it from the entry; parts with IsReadOnly false
     * are kept by closeStream and released later in flush.
     */
    final public void handleCompressionFinished(DestructibleObject ESender, TElZipArchiveDirectoryEntry AEntry)
    {
        if (AEntry.getInputStream() != null)
        {
            closeStream(AEntry.getInputStream());
            AEntry.setInputStream((TElStream) null);
        }
    }
    
    /**
     * Supplies each entry's data through getStream with its default. Unchanged parts are extracted
     * from the old archive, callback parts come from OnGetDataStream, and a deleted or missing
     * path yields null. The stream is stored on the entry so handleCompressionFinished can close
     * it.
     */
    final public TElStream handleCompressionStreamNeeded(DestructibleObject ESender, TElZipArchiveDirectoryEntry AEntry)
    {
        TElStream result = (TElStream) null;
        result = getStream(AEntry.getPath());
        if (result != null)
            result.setPosition(0);
        AEntry.setInputStream(result);
        return result;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
}

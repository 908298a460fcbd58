/*
 * Implements a data storage that reads, writes, copies, lists, releases and deletes objects,
 * sending each call either to raw storage primitives or to a security handler that protects the
 * data. The raw primitives (dsRawReadObject, dsGetSecMetadata and the rest) throw "Unsupported
 * operation" in this class, so a working storage has to override them. Passthrough mode skips all
 * protection. Embedded metadata mode keeps security metadata inside the stored bytes, parsed by
 * protected-object reader and stream classes whose callbacks land in the handle* methods.
 * Otherwise metadata is fetched apart through dsGetSecMetadata. A handler is resolved in a fixed
 * order: the one the caller passed, then the OnSecurityHandlerNeeded listener, then the factory
 * built from the metadata. The public wrappers keep the resolved handler on obj.FHandler and free
 * the one it replaces.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBLong;

public class TElCustomDataStorage extends TSBBaseObject
{
	/**
	 * Chunk size used by createTemporaryStreamCopy: 64 * 1024 = 65536 bytes, so each source read
	 * asks for at most this many bytes.
	 */
	static int COPY_BUFFER_SIZE = 64 * 1024;

	///<summary>
	/// Stores a reference to the instance of the &lt;link TElCustomDataStorageSecurityHandler, TElCustomDataStorageSecurityHandler&gt; class.
	///</summary>
	protected TElCustomDataStorageSecurityHandler FSecurityHandler;
	///<summary>
	/// If TRUE, the data storage operates in the passthrough mode.
	/// Default value is FALSE, which implies normal operation.
	///</summary>
	protected boolean FPassthroughMode;
	///<summary>
	/// Overwrite flag.
	/// Default value is FALSE.
	///</summary>
	protected boolean FOverwrite;
	///<summary>
	/// Object info reading mode.
	///</summary>
	protected TSBProtectedObjectReadStrategy FObjectInfoReadStrategy;
	///<summary>
	/// Indicates whether the data storage operates in embedded metadata mode.
	///</summary>
	protected boolean FEmbeddedMetadataMode;
	
	/**
	 * The constructor creates every event holder, so dispatchers can read method.method without a
	 * null check. A listener counts as assigned only when method.method is non-null. Setters copy
	 * into these holders and getters return copies, so the holders themselves are never replaced.
	 */
	protected TSBDataStorageOperationStartEvent FOnOperationStart;
	protected TSBDataStorageOperationFinishEvent FOnOperationFinish;
	protected TSBDataStorageProgressEvent FOnProgress;
	protected TSBFDSSecurityHandlerCreatedEvent FOnSecurityHandlerCreated;
	protected TSBFDSSecurityHandlerNeededEvent FOnSecurityHandlerNeeded;
	protected TSBDataStorageCreateTemporaryStreamEvent FOnCreateTemporaryStream;
	
	/**
	 * Rebuilds the handler for obj from its security metadata and drops any handler cached on obj
	 * first. External mode reads the metadata through dsGetSecMetadata and reports a missing
	 * object. Embedded mode parses the stored header through dsGetEmbSecMetadata. Empty metadata
	 * returns null and leaves obj with no handler. Unlike createSecurityHandler, this does not
	 * fire OnSecurityHandlerCreated.
	 */
	public final TElCustomDataStorageSecurityHandler getProtectionInfo(TElCustomDataStorageObject obj)
	{
		TElCustomDataStorageSecurityHandler result = null;
        byte[] secinfo = new byte[0];
		
		// The cached handler is freed before the lookup, so obj is left without a handler if the
		// metadata is empty or the lookup throws.
		if (obj.FHandler != null)
		{
			Object[] tempObject = {obj.FHandler};
			SBUtils.freeAndNil(tempObject);
			obj.FHandler = (TElCustomDataStorageSecurityHandler)tempObject[0];
		}
			
		if (!FEmbeddedMetadataMode)
		{
			// The one-element array works as an out parameter for the metadata. The same holder
			// pattern carries out values through the whole class.
			byte[][] tempObject = new byte[1][];
			ArrayHelper.initArray(tempObject, 0);
			tempObject[0] = secinfo;
			boolean exists = dsGetSecMetadata(obj, null, tempObject);
			secinfo = tempObject[0];
			
			if (!exists)
				throw new EElDataStorageError("Object does not exist");
		}
		else
		{
			byte[][] tempObject2 = new byte[1][];
			ArrayHelper.initArray(tempObject2, 0);
			tempObject2[0] = secinfo;
			boolean exists = dsGetEmbSecMetadata(obj, null, tempObject2);
			secinfo = tempObject2[0];

			if (!exists)
				throw new EElDataStorageError("Bad security info");
		}

		// A null or zero-length metadata array means the object is unprotected, so result stays
		// null.
		if ((secinfo != null) && (secinfo.length > 0))
		{
			result = 
				SBDataStorage.dataStorageSecurityHandlersFactory().createInstanceFromMetadata(secinfo);
			// Once the handler has been built from it, the metadata buffer is handed to
			// SBUtils.releaseArray. secinfo must not be used after this point.
			byte[][] tempObject = new byte[1][];
			ArrayHelper.initArray(tempObject, 0);
			tempObject[0] = secinfo;
			SBUtils.releaseArray(tempObject);
			obj.FHandler = result;
		}
		return result;
	}
	
	/**
	 * First step of the resolution chain. It returns the handler that the OnSecurityHandlerNeeded
	 * listener supplies, or null when no listener is assigned or the listener gives none.
	 */
	public final TElCustomDataStorageSecurityHandler requestExistingSecurityHandler(
			TElCustomDataStorageObject obj, DestructibleObject data) 
	{
		TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[1];
		dsSecurityHandlerNeeded(obj,data,handlers);
		return handlers[0];
	}
	
	/**
	 * Last step of the resolution chain. The factory builds a handler from the metadata bytes.
	 * Only a non-null handler is announced through dsSecurityHandlerCreated, so a listener sees it
	 * before it is used.
	 */
	public final TElCustomDataStorageSecurityHandler createSecurityHandler(byte[] secMetadata,
			TElCustomDataStorageObject obj, DestructibleObject data)
	{
		TElCustomDataStorageSecurityHandler result =
				SBDataStorage.dataStorageSecurityHandlersFactory().createInstanceFromMetadata(secMetadata);
		if (result != null)
			dsSecurityHandlerCreated(result, obj, data);
		return result;
	}

	/**
	 * Wraps dest in an upload stream with the metadata location set to omlBeginning. The stream
	 * receives dataKey, its length (0 when null), the current size of dest and trailerSize. The
	 * callbacks below are bound by method name and parameter classes, so renaming a handle* method
	 * or changing its parameters breaks the binding.
	 */
	public final TElProtectedObjectUploadStream prepareProtObjWriteStream(TElStream dest, 
			byte[] dataKey, int trailerSize) 
					throws ClassNotFoundException
	{
		TElProtectedObjectUploadStream result;
		
		result = new TElProtectedObjectUploadStream(dest,TSBProtectedObjectMetadataLocation.omlBeginning,(dataKey!=null)?(dataKey.length):0,
			SBStreams.streamSize(dest), trailerSize,dataKey,"",0,false);
		
		result.setOnObjectWriteBegin(
				new TNotifyEvent(this, "handleProtObjStmWriteBegin",
						new Class[] {DestructibleObject.class}));
		result.setOnObjectWriteEnd(
				new TNotifyEvent(this, "handleProtObjStmWriteEnd",
						new Class[] {DestructibleObject.class}));
		result.setOnObjectWrite( 
				new TSBProtectedObjectWriteEvent(this, "handleProtObjStmWrite",
						new Class[] {DestructibleObject.class, byte[].class, Integer.TYPE, Integer.TYPE}));
		result.setOnTrailerNeeded( 
				new TSBProtectedObjectMetadataNeededEvent(this, "handleProtObjStmTrailerNeeded",
						new Class[] {DestructibleObject.class}));
		
		return result;
	}
	
	/**
	 * Bound by name as the write-begin callback in prepareProtObjWriteStream. It does nothing
	 * here, but it must keep this name and parameter list.
	 */
	public final void handleProtObjStmWriteBegin(DestructibleObject sender) 
	{
	}
	
	public final void handleProtObjStmWriteEnd(DestructibleObject sender) 
	{
	}
	
	public final void handleProtObjStmWrite(DestructibleObject sender, byte[] buffer, 
			int offset, int count)
	{
	}
	
	/**
	 * Supplies the trailer when the upload stream asks for it. dsSafeRawWriteObject sets the
	 * stream's tag to the destination handler, and that handler's saved trailer is returned. A
	 * null or other tag, or a sender of another type, gives an empty array.
	 */
	public final byte[] handleProtObjStmTrailerNeeded(DestructibleObject sender)
	{
		byte[] result;
		result = SBUtils.emptyArray();
		
		if ((sender instanceof TElProtectedObjectUploadStream) && 
			(((TElProtectedObjectUploadStream)(sender)).getTag() instanceof TElCustomDataStorageSecurityHandler))
			result = ((TElCustomDataStorageSecurityHandler)(((TElProtectedObjectUploadStream)(sender)).getTag())).internalSaveTrailer();
		return result;
	}
	
	public final void handleUnprotObjStreamReadBegin(DestructibleObject sender) 
	{
	}
	
	public final void handleUnprotObjStreamReadEnd(DestructibleObject sender) 
	{
	}
	
	public final void handleUnprotObjStreamRead(DestructibleObject sender, byte[] buffer, int offset, int count) 
	{
	}
	
	/**
	 * Runs once the download stream has parsed the object header. It copies the secured flag and
	 * the raw object size onto the object carried in the tag props. It skips this when the props
	 * or their object are missing.
	 */
	public final void handleUnprotObjStreamHeaderProcessed(DestructibleObject sender)
	{
		long sz;
		TElDSReadObjectProps p;
		TElProtectedObjectDownloadStream stm;
		
		stm = ((TElProtectedObjectDownloadStream)(sender));
		p = ((TElDSReadObjectProps)(stm.getTag()));
		
		if ((p != null) && (p.FObj != null))
		{
			// the object counts as secured when the metadata location ordinal is within 2..5
			int location = stm.getReader().getMetadataLocation().fpcOrdinal();
			p.FObj.FSecured = (location >= 2) && (location <= 5);
			sz = stm.getReader().getObjectSize();
			p.FObj.FRawSize = sz;
		}
	}
	
	/**
	 * Runs when the download stream finds metadata. Non-empty metadata needs a handler, looked up
	 * in order: the props handler (the fromHandler given to dsSafeRawReadObject), then the
	 * listener, then the factory. Failing all three throws and aborts the read. Null or empty
	 * metadata leaves the props handler as it is.
	 */
	public final void handleUnprotObjStreamMDReceived(DestructibleObject sender, byte[] metadata)
	{
		TElCustomDataStorageSecurityHandler h;
		TElDSReadObjectProps p;
		
		p = (TElDSReadObjectProps)((TElProtectedObjectDownloadStream)(sender)).getTag();
		
		if (metadata!=null && metadata.length>0)
		{
			h = p.getHandler();
			if (h == null)
				h = requestExistingSecurityHandler(p.getObj(), p.getData());
			if (h == null)
				h = createSecurityHandler(metadata,p.getObj(), p.getData());
			if (h == null)
				throw new EElDataStorageError("Failed to create security handler of the needed type");
			
			// Storing the handler on the props is what lets the trailer and output-stream
			// callbacks use it. It also lets dsSafeRawReadObject release the handler's processing
			// stream in its finally block.
			p.FHandler = h;
		}
	}
	
	/**
	 * Passes the trailer to the resolved handler. When no handler was resolved, the trailer is
	 * ignored.
	 */
	public final void handleUnprotObjStreamTrailerReceived(DestructibleObject sender,byte[] trailer)
	{
		TElDSReadObjectProps p;
		
		p = ((TElDSReadObjectProps)(((TElProtectedObjectDownloadStream)(sender)).getTag()));
		
		if ((p != null) && (p.getHandler() != null))
			p.getHandler().internalLoadTrailer(trailer);
	}
	
	/**
	 * Chooses where the parsed payload is written. With a handler, it goes to the handler's
	 * processing stream wrapped around the caller's destination, and dsSafeRawReadObject releases
	 * that stream later. Without one, it goes straight to the caller's destination.
	 */
	public final void handleUnprotObjStreamOutputStreamNeeded(DestructibleObject sender, TElStream[] dest)
	{
		TElDSReadObjectProps p;
		TElProtectedObjectDownloadStream s;
		
		s = ((TElProtectedObjectDownloadStream)(sender));
		p = ((TElDSReadObjectProps)(s.getTag()));
		
		if (p.getHandler() != null)
			dest[0] = p.getHandler().getProcessingStream(this, p.getDestStream(), p.getObj(), p.getData());
		else
			dest[0] = ((TElDSReadObjectProps)(s.getTag())).getDestStream();
	}

	/**
	 * Bound by name into each TSBDataStorageProgressFunc built in this class. It forwards to
	 * OnProgress only when a listener is assigned, and it drops the data argument. The listener
	 * may set cancel.
	 */
	public final void dsDefaultProgressFunc(TSBDataStorageOperation operation, 
			long offset, long total, DestructibleObject data,
            TSBBoolean cancel)
	{
		if (FOnProgress.method.method != null)
			FOnProgress.invoke(this, operation, offset, total, cancel);
	}
	
	/**
	 * In this class, delete only frees the local object and sets the caller's slot to null; it
	 * does not touch stored data.
	 */
	public void dsDeleteObject(TElCustomDataStorageObject[] obj, DestructibleObject data)
	{
		Object[] tempObject = {obj[0]};
		SBUtils.freeAndNil(tempObject);
		obj[0] = (TElCustomDataStorageObject)tempObject[0];
	}
	
	/**
	 * Only allowed in embedded mode. Reads just the object header through a protected-object
	 * reader, whose block reads go to handleProtObjReaderReadBlock and so to dsRawReadBlock. It
	 * records the secured flag and raw size on obj and returns the metadata through metadata[0].
	 * When defaultExceptionHandler swallows an exception, the method returns false, which
	 * getProtectionInfo reports as "Bad security info".
	 */
	public boolean dsGetEmbSecMetadata(TElCustomDataStorageObject obj, DestructibleObject data, byte[][] metadata)
	{
		boolean result = false;
		TElDSReadObjectProps p = null;
		TElProtectedObjectReader stm = null ;
		
		if (!FEmbeddedMetadataMode)
			throw new EElDataStorageError("Operation is unsupported in external metadata mode");
			
		try
		{
			// The props carry obj and data to the block-read callback through the reader's tag. No
			// destination stream or handler is needed, because only the header is read.
			p = new TElDSReadObjectProps(null,obj,data,null);
			stm = new TElProtectedObjectReader();
			try
			{
				stm.setTag(p);
				stm.setOnReadBlock(new TSBProtectedObjectBlockReadEvent(this, "handleProtObjReaderReadBlock",
						new Class[] {DestructibleObject.class, Long.TYPE, byte[].class, Integer.TYPE, Integer.TYPE, TSBInteger.class, TSBBoolean.class}));

				// FObjectInfoReadStrategy sets how the reader fetches the header. The constructor
				// defaults it to orsMinimizeBlockReads.
				stm.readObjectInfo(FObjectInfoReadStrategy);

				if (obj != null)
				{
					// the object counts as secured when the metadata location ordinal is within 2..5
					int location = stm.getMetadataLocation().fpcOrdinal();
					if ((location >= 2) && (location <= 5))
						obj.FSecured = true;
					else
						obj.FSecured = false;
					obj.FRawSize = stm.getObjectSize();
				}
				// The metadata is cloned because the reader that owns it is freed in the finally
				// block below.
				metadata[0] = SBBufferUtils.cloneArray(stm.getMetadata());
			}
			finally
			{
				Object[] tempObject = {stm};
				SBUtils.freeAndNil(tempObject);
				stm = (TElProtectedObjectReader)tempObject[0];

				Object[] tempObject2 = {p};
				SBUtils.freeAndNil(tempObject2);
				p = (TElDSReadObjectProps)tempObject2[0];
			}
			// Reached only when reading the header threw nothing, so true means the header was
			// parsed.
			result = true;
		}
		catch (Exception ee)
		{
			if (SBBaseClasses.defaultExceptionHandler(ee, this.getInternalObjectID()))
				throw ee;
		}
		return result;
	}
	
	// Basic access methods
	/**
	 * This method acquires an object.
	 * @return Data storage object.
	 */
	public TElCustomDataStorageObject dsAcquireObject(DestructibleObject data) {
		// Raw primitive that throws in this class. Storage implementations have to override it.
		throw new EElDataStorageError("Unsupported operation");
	}
	
	/**
	 * Copies an object, choosing the route by mode and protection. Passthrough or embedded mode
	 * copies the raw bytes and ignores both handlers. Otherwise, a handler that can decrypt
	 * supplies the key directly. If not, the metadata decides: unprotected objects are raw-copied
	 * (no toHandler allowed), and protected ones need a resolved source handler. fromHandler[0] is
	 * in/out so the caller can cache the handler that was resolved.
	 */
	public final TElCustomDataStorageObject dsCopyObject(TElCustomDataStorageObject fromObj, DestructibleObject data,
			TElCustomDataStorageSecurityHandler[] fromHandler, TElCustomDataStorageSecurityHandler toHandler)
	{
		TElCustomDataStorageObject result = null;
		byte[] key = new byte[0],
			secInfo = new byte[0];
		
		boolean isEnc;
		
		if (FPassthroughMode || FEmbeddedMetadataMode)
		{
			return dsRawCopyObject(fromObj, data, 
					SBUtils.emptyArray(), true, new TSBDataStorageProgressFunc(this, "dsDefaultProgressFunc", new Class[] {TSBDataStorageOperation.class, long.class, long.class, DestructibleObject.class, TSBBoolean.class}));
		}

		// A handler that cannot decrypt is kept. The branch below then reuses it instead of asking
		// the listener or factory, and takes its key from it.
		if ((fromHandler[0] != null) && fromHandler[0].canDecrypt())
		{
			key = ((fromHandler[0]).getDataEncryptionKey());
			isEnc = true;
		}
		else
		{
			byte[][] tempObject = new byte[1][];
			ArrayHelper.initArray(tempObject, 0);
			tempObject[0] = secInfo;
			boolean exists = dsGetSecMetadata(fromObj, data, tempObject);
			secInfo = tempObject[0];
			
			if (!exists)
				throw new EElDataStorageError("Object does not exist");

			try
			{
				if ((secInfo != null) && (secInfo.length != 0))
				{
					if (fromHandler[0] == null)
						fromHandler[0] = requestExistingSecurityHandler(fromObj, data);

					if (fromHandler[0] == null)
						fromHandler[0] = createSecurityHandler(secInfo, fromObj, data);

					if (fromHandler[0] == null)
						throw new EElDataStorageError("Failed to create security handler of the needed type");

					key = ((fromHandler[0]).getDataEncryptionKey());
					result = null;
					isEnc = true;
				}
				else
				{
					if (toHandler != null)
						throw new EElDataStorageError("Cannot copy unprotected object to protected");

					result = dsRawCopyObject(fromObj, data, 
						SBUtils.emptyArray(), true, new TSBDataStorageProgressFunc(this, "dsDefaultProgressFunc", new Class[] {TSBDataStorageOperation.class, long.class, long.class, DestructibleObject.class, TSBBoolean.class}));
					isEnc = false;
				}
			}
			finally
			{
				byte[][] tempObject2 = new byte[1][];
				ArrayHelper.initArray(tempObject2, 0);
				tempObject2[0] = secInfo;
				SBUtils.releaseArray(tempObject2);
			}

			// an unprotected object has already been copied as is
			if (!isEnc)
				return result;
		}

		// Past this point the source is protected, and its key is released in the finally block
		// whether or not the copy succeeds.
		try
		{
			if (toHandler == null)
				throw new EElDataStorageError("Cannot copy protected object to unprotected");

			// The source handler decides whether toHandler is compatible before any key is handed
			// over.
			if (!fromHandler[0].canCopyWith(toHandler))
				throw new EElDataStorageError("Incompatible destination security handler or its configuration");

			// Both the key and the auth settings must be on toHandler before copyObject runs,
			// since toHandler performs the copy.
			toHandler.setDataEncryptionKey(key);
			toHandler.assignAuthSettings(fromHandler[0]);
			result = toHandler.copyObject(this, fromObj, data);
		}
		finally
		{
			byte[][] tempObject = new byte[1][];
			ArrayHelper.initArray(tempObject, 0);
			tempObject[0] = key;
			SBUtils.releaseArray(tempObject);
		}
		return result;
	}
	
	/**
	 * The raw primitives below work on stored bytes with no protection. Each throws in this class,
	 * and out values go back through one-element arrays.
	 */
	public TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject fromObj, 
			DestructibleObject data, byte[] key, boolean noProtOrKeepsecinfo, TSBDataStorageProgressFunc progress)
	{
		throw new EElDataStorageError("Unsupported operation");
	}
	
	/**
	 * Callers treat false as a missing object, and a null or empty metadata[0] as an unprotected
	 * object.
	 */
	public boolean dsGetSecMetadata(TElCustomDataStorageObject obj, DestructibleObject data, byte[][] metadata)
	{
		throw new EElDataStorageError("Unsupported operation");
	}
	
	public void dsList(DestructibleObject data, TElDataStorageObjectList objlist)
	{
		throw new EElDataStorageError("Unsupported operation");
	}
	
	public void dsRawReadBlock(long readpos, long readsize, TElStream dest, long[] bytesRead, 
		    TElCustomDataStorageObject fromObj, DestructibleObject data, TSBDataStorageProgressFunc progress)
	{
		throw new EElDataStorageError("Unsupported operation");
	}
	
	public void dsRawReadObject(TElStream dest, TElCustomDataStorageObject fromObj, 
			DestructibleObject data, TSBDataStorageProgressFunc progress)
	{
		throw new EElDataStorageError("Unsupported operation");
	}

	public void dsRawWriteBlock(TElStream src, long writepos, long writesize, byte[] newdata,
			boolean isDataSet, long[] bytesWritten, TElCustomDataStorageObject toObj,
            DestructibleObject data, TSBDataStorageProgressFunc progress)
	{
		throw new EElDataStorageError("Unsupported operation");
	}
	
	public void dsRawWriteObject(TElStream src, long datasize, byte[] newdata, TElCustomDataStorageObject toObj, 
			DestructibleObject data, TSBDataStorageProgressFunc progress)
	{
		throw new EElDataStorageError("Unsupported operation");
	}
	
	/**
	 * Reads a byte range. Embedded mode without passthrough is rejected. Passthrough reads raw
	 * bytes. A handler that can decrypt reads at once with no metadata lookup. Otherwise the
	 * metadata decides: a protected object resolves a handler into handler[0] (returned so the
	 * caller can cache it), and an unprotected one is read raw.
	 */
	public final void dsReadBlock(long readpos, long readsize, TElStream dest, long[] bytesRead, 
			TElCustomDataStorageObject fromObj, DestructibleObject data, TElCustomDataStorageSecurityHandler[] handler)
	{
		byte[] secInfo = new byte[0];

		if (FEmbeddedMetadataMode && !FPassthroughMode)
			throw new EElDataStorageError("Per block access is not supported in this mode");

		if (FPassthroughMode)
		{
			long[] readHolder;
			
			readHolder = new long[1];
			// bytesRead is copied into a fresh holder and back out, so the caller's array gets the
			// count the primitive reports.
			readHolder[0] = bytesRead[0];
			dsRawReadBlock(readpos,readsize, dest, readHolder, fromObj, 
					data, new TSBDataStorageProgressFunc(this, "dsDefaultProgressFunc", new Class[] {TSBDataStorageOperation.class, long.class, long.class, DestructibleObject.class, TSBBoolean.class}));
			bytesRead[0] = readHolder[0];
			return;
		}

		if ((handler[0] != null) && handler[0].canDecrypt())
		{
			long[] readHolder;
			
			readHolder = new long[1];
			readHolder[0] = bytesRead[0];
			handler[0].readBlock(this,readpos,readsize, dest, readHolder, fromObj, data);
			bytesRead[0] = readHolder[0];
		}
		else
		{
			byte[][] tempObject = new byte[1][];
			ArrayHelper.initArray(tempObject, 0);
			tempObject[0] = secInfo;
			boolean exists = dsGetSecMetadata(fromObj, data, tempObject);
			secInfo = tempObject[0];
			
			if (!exists)
				throw new EElDataStorageError("Object does not exist");

			try
			{
				if ((secInfo != null) && (secInfo.length != 0))
				{
					if (handler[0] == null)
						handler[0] = requestExistingSecurityHandler(fromObj, data);

					if (handler[0] == null)
						handler[0] = createSecurityHandler(secInfo, fromObj, data);

					if (handler[0] == null)
						throw new EElDataStorageError("Failed to create security handler of the needed type");

					long[] readHolder;
					
					readHolder = new long[1];
					readHolder[0] = bytesRead[0];
					handler[0].readBlock(this,readpos,readsize, dest, readHolder, fromObj, data);
					bytesRead[0] = readHolder[0];
				}
				else
				{
					long[] readHolder;
					
					readHolder = new long[1];
					readHolder[0] = bytesRead[0];
					dsSafeRawReadBlock(readpos,readsize, dest, readHolder, fromObj,null, data,
							new TSBDataStorageProgressFunc(this, "dsDefaultProgressFunc", new Class[] {TSBDataStorageOperation.class, long.class, long.class, DestructibleObject.class, TSBBoolean.class}));
					bytesRead[0] = readHolder[0];
				}
			}
			finally
			{
				byte[][] tempObject2 = new byte[1][];
				ArrayHelper.initArray(tempObject2, 0);
				tempObject2[0] = secInfo;
				SBUtils.releaseArray(tempObject2);
			}
		}
	}
	
	/**
	 * Reads a whole object. Passthrough reads raw bytes, and a handler that can decrypt reads
	 * directly, in either metadata mode. In external mode the metadata picks handler or raw read.
	 * In embedded mode dsSafeRawReadObject parses the stored header and resolves the handler
	 * through callbacks; that handler is not written back to handler[0].
	 */
	public final void dsReadObject(TElStream dest, TElCustomDataStorageObject fromObj, 
            DestructibleObject data, TElCustomDataStorageSecurityHandler[] handler) 
            		throws ClassNotFoundException
	{
		byte[] secInfo = new byte[0];

		if ((1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL))!=0)
			SBDataStorage.tickCounter();

		if (FPassthroughMode)
		{
			dsRawReadObject(dest,fromObj, data,
					new TSBDataStorageProgressFunc(this, "dsDefaultProgressFunc", new Class[] {TSBDataStorageOperation.class, long.class, long.class, DestructibleObject.class, TSBBoolean.class}));
		}
		else if ((handler[0] != null) && handler[0].canDecrypt())
			handler[0].readObject(this,dest,fromObj,data);
		else
		{
			if (!FEmbeddedMetadataMode)
			{
				byte[][] tempObject = new byte[1][];
				ArrayHelper.initArray(tempObject, 0);
				tempObject[0] = secInfo;
				boolean exists = dsGetSecMetadata(fromObj, data, tempObject);
				secInfo = tempObject[0];
				
				if (!exists)
					throw new EElDataStorageError("Object does not exist");
			
				try
				{
					if ((secInfo != null) && (secInfo.length != 0))
					{
						if (handler[0] == null)
							handler[0] = requestExistingSecurityHandler(fromObj, data);

						if (handler[0] == null)
							handler[0] = createSecurityHandler(secInfo, fromObj, data);

						if (handler[0] == null)
							throw new EElDataStorageError("Failed to create security handler of the needed type");

						handler[0].readObject(this,dest,fromObj,data);
					}
					else
					{
						dsSafeRawReadObject(dest,fromObj, null, data,
								new TSBDataStorageProgressFunc(this, "dsDefaultProgressFunc", new Class[] {TSBDataStorageOperation.class, long.class, long.class, DestructibleObject.class, TSBBoolean.class}));
					}
				}
				finally
				{
					byte[][] tempObject2 = new byte[1][];
					ArrayHelper.initArray(tempObject2, 0);
					tempObject2[0] = secInfo;
					SBUtils.releaseArray(tempObject2);
				}
			}
			else
			{
				dsSafeRawReadObject(dest, fromObj, null, data,
						new TSBDataStorageProgressFunc(this, "dsDefaultProgressFunc", new Class[] {TSBDataStorageOperation.class, long.class, long.class, DestructibleObject.class, TSBBoolean.class}));
			}
		}
	}
	
	/**
	 * Frees the local object and sets the slot to null. releaseObject passes a fresh array, so its
	 * caller's reference is not cleared.
	 */
	public void dsReleaseObject(TElCustomDataStorageObject[] obj, DestructibleObject data)
	{
		Object[] tempObject = {obj[0]};
		SBUtils.freeAndNil(tempObject);
		obj[0] = (TElCustomDataStorageObject)tempObject[0];
	}

	public void dsSecurityHandlerCreated(TElCustomDataStorageSecurityHandler handler, 
			TElCustomDataStorageObject obj, DestructibleObject data)
	{
		if (FOnSecurityHandlerCreated.method.method != null)
			FOnSecurityHandlerCreated.invoke(this, obj, data, handler);
	}

	/**
	 * The slot is reset first, so a null result means no listener was assigned or the listener
	 * supplied none.
	 */
	public void dsSecurityHandlerNeeded(TElCustomDataStorageObject obj, DestructibleObject data,
			TElCustomDataStorageSecurityHandler[] handler) 
	{
		handler[0] = null;
		if (FOnSecurityHandlerNeeded.method.method != null)
			handler[0] = FOnSecurityHandlerNeeded.invoke(this, obj, data);
	}

	public void dsSetSecMetadata(byte[] secinfo, TElCustomDataStorageObject obj, DestructibleObject data)
	{
		throw new EElDataStorageError("Unsupported operation");
	}
	
	/**
	 * Writes a byte range. Embedded mode without passthrough is rejected, and passthrough writes
	 * raw bytes. Otherwise the metadata lookup also tells whether the object exists. A handler
	 * resolved here is used but not returned to the caller, since handler is passed by value.
	 */
	public final void dsWriteBlock(TElStream src, long writepos, long writesize, long[] bytesWritten, 
            TElCustomDataStorageObject toObj, DestructibleObject data, TElCustomDataStorageSecurityHandler handler)
	{
		byte[] secInfo = new byte[0];
		
		if (FEmbeddedMetadataMode && !FPassthroughMode)
			throw new EElDataStorageError("Per block access is not supported in this mode");

		if (FPassthroughMode)
		{
			long[] writtenHolder = {bytesWritten[0]};
			dsRawWriteBlock(src, writepos, writesize, SBUtils.emptyArray(), true, writtenHolder, toObj,
					data, new TSBDataStorageProgressFunc(this, "dsDefaultProgressFunc", new Class[] {TSBDataStorageOperation.class, long.class, long.class, DestructibleObject.class, TSBBoolean.class})
					);
			bytesWritten[0] = writtenHolder[0];
			return;
		}

		boolean existObj;
		byte[][] tempObject = new byte[1][];
		ArrayHelper.initArray(tempObject, 0);
		tempObject[0] = secInfo;
		
		existObj = dsGetSecMetadata(toObj, data, tempObject);
		
		secInfo = tempObject[0];
		try
		{
			if ((secInfo != null) && (secInfo.length != 0))
			{
				// Resolution order is the caller's handler, then the listener, then the factory
				// from the stored metadata.
				TElCustomDataStorageSecurityHandler h = handler != null ? handler : requestExistingSecurityHandler(toObj, data);

				if (h == null)
					h = createSecurityHandler(secInfo, toObj, data);

				if (h == null)
					throw new EElDataStorageError("Failed to create security handler of the needed type");

				// A protected object that already exists needs a handler that can decrypt. A new
				// object does not.
				if (existObj && !h.canDecrypt())
					throw new EElDataStorageError("Encryption key is not available");

				long[] writtenHolder = {bytesWritten[0]};
				h.writeBlock(this,src, writepos, writesize, writtenHolder, toObj, data);
				bytesWritten[0] = writtenHolder[0];
			}
			else
			{
				// With no stored metadata, a handler may write only when the object does not exist
				// yet. Protecting an existing unencrypted object block by block is refused.
				if (handler != null)
				{
					if (existObj)
						throw new EElDataStorageError("Object is stored in unencrypted form");

					long[] writtenHolder = {bytesWritten[0]};
					handler.writeBlock(this,src, writepos, writesize, writtenHolder, toObj, data);
					bytesWritten[0] = writtenHolder[0];
				}
				else
				{
					long[] writtenHolder = {bytesWritten[0]};
					dsSafeRawWriteBlock(src, writepos, writesize, SBUtils.emptyArray(), true, writtenHolder, toObj, data,
						new TSBDataStorageProgressFunc(this, "dsDefaultProgressFunc", new Class[] {TSBDataStorageOperation.class, long.class, long.class, DestructibleObject.class, TSBBoolean.class})
					);
					bytesWritten[0] = writtenHolder[0];
				}
			}
		}
		finally
		{
			byte[][] tempObject2 = new byte[1][];
			ArrayHelper.initArray(tempObject2, 0);
			tempObject2[0] = secInfo;
			SBUtils.releaseArray(tempObject2);
		}
	}
	
	/**
	 * Writes a whole object. With no handler, or in passthrough mode, the bytes go in raw and no
	 * metadata is checked, even if the stored object is protected. Otherwise the handler performs
	 * the write. writeObject passes datasize 0.
	 */
	public final void dsWriteObject(TElStream src, long datasize, TElCustomDataStorageObject toObj, 
			DestructibleObject data, TElCustomDataStorageSecurityHandler handler) 
					throws ClassNotFoundException
	{
		if ((1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL))!=0)
			SBDataStorage.tickCounter();

		if (FPassthroughMode || (handler == null))
			dsRawWriteObject(src, datasize, SBUtils.emptyArray(), toObj, 
					data, new TSBDataStorageProgressFunc(this, "dsDefaultProgressFunc", new Class[] {TSBDataStorageOperation.class, long.class, long.class, DestructibleObject.class, TSBBoolean.class})
					);
		else
			handler.writeObject(this,src, datasize, toObj, data);
	}
	
	public final void handleProtObjReaderReadBlock(DestructibleObject objReader, long pos, 
			byte[] buffer, int offset, int count, TSBInteger read, TSBBoolean eof)
	{
		// reads the requested block directly from the storage into a memory buffer
		TElProtectedObjectReader r = null;
		TElDSReadObjectProps p = null;
		TElStream s;

		// read is cleared first, so it stays 0 if the raw read throws.
		TSBInteger.assign(0).fpcDeepCopy(read);

		r = (TElProtectedObjectReader)objReader;
		p = (TElDSReadObjectProps)(r.getTag());
		if (p == null)
			throw new EElDataStorageError("Internal error");

		long lCount;
		lCount = (long)count;
		
		// The block is read into a temporary memory stream and then copied into the caller's
		// buffer; the stream is freed in the finally block.
		s = new TElMemoryStream();
		try
		{
			long[] readHolder;
			readHolder = new long[1];
			readHolder[0] = 0;
			dsRawReadBlock(pos,lCount,s, readHolder,p.getObj(), p.getData(), new TSBDataStorageProgressFunc());
			lCount = readHolder[0];
			// Example: count 4096 with 1000 bytes returned gives eof true and read 1000. With 4096
			// returned, eof is false and read is 4096. With 0 returned, eof is true, read is 0 and
			// nothing is copied. The min keeps read within count if the storage returns more.
			TSBBoolean.assign((lCount < count) /*End of data block*/ || lCount == 0 /*Completely out of stream boundary or completely empty stream*/).fpcDeepCopy(eof);
			TSBInteger.assign((int)SBUtils.min(lCount, count)).fpcDeepCopy(read);
			if (TSBInteger.not_equal(read, 0))
			{
				s.setPosition(0);
				s.read(buffer,offset, TSBInteger.assign(read));
			}
		}
		finally
		{
			Object[] tempObject = {s};
			SBUtils.freeAndNil(tempObject);
			s = (TElStream)tempObject[0];
		}
	}
	
	/**
	 * Seeds the read with the handler cached on obj. If dsReadBlock resolved a different one, the
	 * old cached handler is freed and the new one cached. readsize is in/out.
	 */
	public final void readBlock(TElCustomDataStorageObject obj, TElStream stm, long startpos,
		    long size, TSBLong readsize)
	{
		TElCustomDataStorageSecurityHandler[] handlers;

		TElCustomDataStorageSecurityHandler currentHandler = null;
		
		handlers = new TElCustomDataStorageSecurityHandler[1];
		
		long[] readHolder;

		currentHandler = obj.FHandler;
		handlers[0] = currentHandler;
		readHolder = new long[1];
		readHolder[0] = readsize.value;
		dsReadBlock(startpos, size, stm, readHolder,obj, null, handlers);
		readsize.value = readHolder[0];
		if ((handlers[0] != null) && (handlers[0] != obj.FHandler))
		{
			/* If the data storage has provided us with a new security handler...*/
			Object[] tempObject = {obj.FHandler};
			SBUtils.freeAndNil(tempObject);
			obj.FHandler = handlers[0];
		}
	}
	
	/**
	 * Same caching as readBlock, applied to a whole-object read. In embedded mode without
	 * passthrough, no new handler comes back through handlers[0].
	 */
	public final void readObject(TElCustomDataStorageObject obj, TElStream stm) 
			throws ClassNotFoundException
	{
		TElCustomDataStorageSecurityHandler[] handlers;
		TElCustomDataStorageSecurityHandler currentHandler = null;
		
		handlers = new TElCustomDataStorageSecurityHandler[1];
		currentHandler = obj.FHandler;
		handlers[0] = currentHandler;
		dsReadObject(stm, obj, null, handlers);
		if ((handlers[0] != null) && (handlers[0] != obj.FHandler))
		{
			Object[] tempObject = {obj.FHandler};
			SBUtils.freeAndNil(tempObject);
			obj.FHandler = handlers[0];
		}
	}
	
	public final void releaseObject(TElCustomDataStorageObject obj)
	{
		TElCustomDataStorageObject[] objects;
		
		objects = new TElCustomDataStorageObject[1];
		objects[0] = obj;
		dsReleaseObject(objects,null);
	}
	
	/**
	 * Only the reference is stored. A previous handler is not freed here.
	 */
	public final void setSecurityHandler(TElCustomDataStorageSecurityHandler value)
	{
		if (FSecurityHandler != value)
			FSecurityHandler = value;
	}
	
	/**
	 * Sets up every event holder so dispatchers can test method.method directly. The defaults are:
	 * normal (not passthrough) mode, no overwrite, external metadata, and the
	 * orsMinimizeBlockReads header strategy.
	 */
	public TElCustomDataStorage()
	{
		super();
		FOnOperationStart = new TSBDataStorageOperationStartEvent();
		FOnOperationFinish = new TSBDataStorageOperationFinishEvent();
		FOnProgress = new TSBDataStorageProgressEvent();
		FOnSecurityHandlerCreated = new TSBFDSSecurityHandlerCreatedEvent();
		FOnSecurityHandlerNeeded = new TSBFDSSecurityHandlerNeededEvent();
		FOnCreateTemporaryStream = new TSBDataStorageCreateTemporaryStreamEvent();
		
		FPassthroughMode = false;
		FOverwrite = false;
		FObjectInfoReadStrategy = TSBProtectedObjectReadStrategy.orsMinimizeBlockReads;
		FEmbeddedMetadataMode = false;
	}
	
	public final TElCustomDataStorageObject acquireObject()
	{
		return dsAcquireObject(null);
	}

	/**
	 * This method creates a temporary stream.
	 * @param owned Flag, indicating whether the stream will be owned by the caller.
	 * @return Temporary stream.
	 */
	public TElStream createTemporaryStream(TSBBoolean owned)
	{
		TElStream result;
		
		if (FOnCreateTemporaryStream.method.method == null)
		{
			result = new TElMemoryStream();
			TSBBoolean.assign(true).fpcDeepCopy(owned);
		}
		else
		{
			TSBBoolean.assign(false).fpcDeepCopy(owned);

			TElStream[] streams;
			
			streams = new TElStream[1];
			FOnCreateTemporaryStream.invoke(this,streams, owned);
			result = streams[0];
		}
		return result;
	}
	
	/**
	 * This method creates and initializes a temporary stream, based on a given stream.
	 * @param source Source stream to be copied into the temporary one.
	 * @param size Size of the source stream. If this size is set to 0, the stream is 
	 * copied up to its EOF. 
	 * @param owned Flag, indicating whether the stream will be owned by the caller.
	 * @return Temporary stream.
	 */
	public TElStream createTemporaryStreamCopy(TElStream source, long size, TSBBoolean owned)
	{
		byte[] buf = new byte[0];
		TElStream result = null;
		int read, toRead;
		boolean unlimited;
		long total = 0;

		result = createTemporaryStream(owned);
		if (result == null)
			throw new EElDataStorageError(129086, "Stream object is bad");
		unlimited = size == 0;

		byte[] newBuf;
		newBuf = new byte[COPY_BUFFER_SIZE];
		// buf grows from empty to a COPY_BUFFER_SIZE-byte buffer, which is reused for every chunk
		// and released in the finally block.
		buf = (byte[])ArrayHelper.resize(buf, newBuf, false, true);
		
		try
		{
			while ((size > total) || unlimited)
			{

				toRead = (int)(unlimited ? COPY_BUFFER_SIZE : SBUtils.min(COPY_BUFFER_SIZE, size - total));
				read = (int)source.read(buf,0,toRead);
				if (read == 0)
					break;
				result.write(buf,0,read);
				total += read;
			}
		}
		finally
		{
			byte[][] bufHolder = new byte[1][];
			ArrayHelper.initArray(bufHolder, 0);
			bufHolder[0] = buf;
			SBUtils.releaseArray(bufHolder);
		}
		result.setPosition(0);
		return result;
	}
	
	/**
	 * The cancel flag starts false and the OnOperationStart listener may set it. When it ends
	 * true, the operation is aborted by throwing.
	 */
	public final void dsStartOperation(TSBDataStorageOperation operation)
	{
		TSBBoolean b = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(b);
		
		if (FOnOperationStart.method.method != null)
			FOnOperationStart.invoke(this, operation, b);
		if (TSBBoolean.assign(b))
			throw new EElDataStorageError("Synchronous operation has been cancelled");
	}
	
	public final void dsFinishOperation(TSBDataStorageOperation operation)
	{
		if (FOnOperationFinish.method.method != null)
			FOnOperationFinish.invoke(this, operation);
	}

	/**
	 * Reports no optional features in this class.
	 */
	public boolean dsIsFeatureSupported(TSBDSDataStorageFeature feature)
	{
		return false;
	}
	
	/**
	 * Copies the progress function before use and rejects per-block access in embedded mode
	 * without passthrough. It then reads the raw block through an in/out holder.
	 */
	public final void dsSafeRawReadBlock(long readpos, long readsize, TElStream dest, 
			long[] bytesRead, TElCustomDataStorageObject fromObj, TElCustomDataStorageSecurityHandler fromHandler,
            DestructibleObject data, TSBDataStorageProgressFunc progress)
	{
		TSBDataStorageProgressFunc p;
		p = ProgressFuncCopier.copyProgressFunc(progress);

		if (FEmbeddedMetadataMode && !FPassthroughMode)
			throw new EElDataStorageError("Per block access is not supported in this mode");

		long[] readHolder;
		
		readHolder = new long[1];
		readHolder[0] = bytesRead[0];
		dsRawReadBlock(readpos, readsize, dest, readHolder, fromObj, data, p);
		bytesRead[0] = readHolder[0];
	}
	
	/**
	 * External or passthrough mode reads raw bytes straight into dest. In embedded mode, the raw
	 * bytes are fed into a download stream that parses header, metadata and trailer, and sends the
	 * payload through the callbacks bound below to dest or to a handler's processing stream. The
	 * finally block releases that processing stream, then frees the props and the stream.
	 */
	public final void dsSafeRawReadObject(TElStream dest, TElCustomDataStorageObject fromObj, 
			TElCustomDataStorageSecurityHandler fromHandler, DestructibleObject data, 
			TSBDataStorageProgressFunc progress) 
					throws ClassNotFoundException
	{
		TSBDataStorageProgressFunc p;
		TElProtectedObjectDownloadStream s = null;
		TElDSReadObjectProps rp = null;

		p = ProgressFuncCopier.copyProgressFunc(progress);
		
		if (!FEmbeddedMetadataMode || FPassthroughMode)
		{
			dsRawReadObject(dest, fromObj, data, p);
			return;
		}

		// Created with a null destination. The output stream is chosen later by
		// handleUnprotObjStreamOutputStreamNeeded.
		s = new TElProtectedObjectDownloadStream(null, false);
		try
		{
			s.setOnHeaderProcessed(new TNotifyEvent(this, "handleUnprotObjStreamHeaderProcessed",
					new Class[] {DestructibleObject.class}));
			s.setOnObjectReadBegin(new TNotifyEvent(this, "handleUnprotObjStreamReadBegin",
					new Class[] {DestructibleObject.class}));
			s.setOnObjectReadEnd(	new TNotifyEvent(this, "handleUnprotObjStreamReadEnd",
					new Class[] {DestructibleObject.class}));
			s.setOnObjectRead(new TSBProtectedObjectReadEvent(this, "handleUnprotObjStreamRead",
					new Class[] {DestructibleObject.class, byte[].class, Integer.TYPE, Integer.TYPE}));
			s.setOnMetadataReceived(new TSBProtectedObjectMetadataReceivedEvent(this, "handleUnprotObjStreamMDReceived",
					new Class[] {DestructibleObject.class,byte[].class}));
			s.setOnTrailerReceived(new TSBProtectedObjectMetadataReceivedEvent(this, "handleUnprotObjStreamTrailerReceived",
					new Class[] {DestructibleObject.class,byte[].class}));
			s.setOnOutputStreamNeeded(new TSBProtectedObjectOutputStreamNeededEvent(this, "handleUnprotObjStreamOutputStreamNeeded",
					new Class[] {DestructibleObject.class, TElStream[].class}));
			// Props hold the caller's destination, the object, data and the optional starting
			// handler. The metadata callback may replace that handler.
			rp = new TElDSReadObjectProps(dest,fromObj, data,fromHandler);
			s.setTag(rp);
			dsRawReadObject(s, fromObj, data, p);
			// Pushes any data the download stream still holds out to the chosen output once the
			// raw read has finished.
			s.flushCachedData();
		}
		finally
		{
			// The processing stream is taken from the download stream's destination, or from its
			// reader's destination when the first is null.
			if (rp.getHandler() != null)
				if (s.getDestStream() == null)
				{
					if ((s.getReader() != null) && (s.getReader().getDestStream() != null))
						rp.getHandler().releaseProcessingStream(s.getReader().getDestStream());
				}
				else
					rp.getHandler().releaseProcessingStream(s.getDestStream());
			Object[] tempObject = {rp};
			SBUtils.freeAndNil(tempObject);
			rp = (TElDSReadObjectProps)tempObject[0];

			Object[] tempObject2 = {s};
			SBUtils.freeAndNil(tempObject2);
			s = (TElProtectedObjectDownloadStream)tempObject2[0];
		}
	}
	
	/**
	 * Copies the progress function before use and rejects per-block access in embedded mode
	 * without passthrough. It then writes the raw block through an in/out holder.
	 */
	public final void dsSafeRawWriteBlock(TElStream src, long writepos, long writesize, byte[] newdata, 
			boolean isDataSet, long[] bytesWritten, TElCustomDataStorageObject toObj, DestructibleObject data,
            TSBDataStorageProgressFunc progress)
	{
		TSBDataStorageProgressFunc p;
		p = ProgressFuncCopier.copyProgressFunc(progress);

		if (FEmbeddedMetadataMode && !FPassthroughMode)
			throw new EElDataStorageError("Per block access is not supported in this mode");
		long[] writtenHolder;
		
		writtenHolder = new long[1];
		writtenHolder[0] = bytesWritten[0];
		dsRawWriteBlock(src, writepos, writesize, newdata, isDataSet,  writtenHolder,  toObj,  data, p);
		bytesWritten[0] = writtenHolder[0];
	}
	
	/**
	 * External or passthrough mode writes src raw. Embedded mode wraps src in an upload stream
	 * from prepareProtObjWriteStream. newdata is passed as its key/metadata argument, and trailer
	 * space comes from toHandler's maximum trailer size (0 with no handler). The wrapped stream is
	 * then written raw with datasize 0 and empty newdata.
	 */
	public final void dsSafeRawWriteObject(TElStream src, long datasize, byte[] newdata, 
			TElCustomDataStorageObject toObj, TElCustomDataStorageSecurityHandler toHandler, 
            DestructibleObject data, TSBDataStorageProgressFunc progress) 
            		throws ClassNotFoundException
	{
		TSBDataStorageProgressFunc p;
		TElProtectedObjectUploadStream s = null;

		p = ProgressFuncCopier.copyProgressFunc(progress);
		
		if (!FEmbeddedMetadataMode || FPassthroughMode)
			dsRawWriteObject(src, datasize, newdata, toObj, data, p);
		else
		{
			s = prepareProtObjWriteStream(src, newdata,(toHandler == null) ? 0 : toHandler.getMaxTrailerSize());
			try
			{
				// The tag lets handleProtObjStmTrailerNeeded find the handler whose trailer is
				// appended. A null toHandler gives an empty trailer.
				s.setTag(toHandler);
				dsRawWriteObject(s, 0, SBUtils.emptyArray(), toObj, data, p);
			}
			finally
			{
				Object[] tempObject = {s};
				SBUtils.freeAndNil(tempObject);
				s = (TElProtectedObjectUploadStream)tempObject[0];
			}
		}
	}
	
	/**
	 * Writes the whole of stm, sized with SBStreams.streamSize, starting at startpos. A handler
	 * resolved inside dsWriteBlock is not cached on obj.
	 */
	public final void writeBlock(TElCustomDataStorageObject obj, TElStream stm,
			TElCustomDataStorageSecurityHandler handler, long startpos, TSBLong writtensize)
	{
		long[] writtenHolder;
		writtenHolder = new long[1];
		writtenHolder[0] = writtensize.value;
		dsWriteBlock(stm, startpos, SBStreams.streamSize(stm), writtenHolder, obj, null, handler);
		writtensize.value = writtenHolder[0];
	}
	
	/**
	 * Writes the whole stream with datasize 0, using handler, or a raw write when handler is null.
	 */
	public final void writeObject(TElCustomDataStorageObject obj, TElStream stm,
			TElCustomDataStorageSecurityHandler handler) 
			throws ClassNotFoundException
	{
		dsWriteObject(stm, 0, obj, null, handler);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	public boolean getEmbeddedMetadataMode() {
		return FEmbeddedMetadataMode;
	}

	public TSBProtectedObjectReadStrategy getObjectInfoReadStrategy() {
		TSBProtectedObjectReadStrategy result = TSBProtectedObjectReadStrategy.orsMinimizeBlockReads;
		result = FObjectInfoReadStrategy;
		return result;
	}

	/**
	 * Returns a copy, so changing the result does not change the storage's listener. Use the
	 * setter for that.
	 */
	public TSBDataStorageOperationFinishEvent getOnOperationFinish() {
		TSBDataStorageOperationFinishEvent result = new TSBDataStorageOperationFinishEvent();
		FOnOperationFinish.fpcDeepCopy(result);
		return result;
	}

	public TSBDataStorageOperationStartEvent getOnOperationStart() {
		TSBDataStorageOperationStartEvent result = new TSBDataStorageOperationStartEvent();
		FOnOperationStart.fpcDeepCopy(result);
		return result;
	}

	public TSBDataStorageProgressEvent getOnProgress() {
		TSBDataStorageProgressEvent result = new TSBDataStorageProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}

	public TSBFDSSecurityHandlerCreatedEvent getOnSecurityHandlerCreated() {
		TSBFDSSecurityHandlerCreatedEvent result = new TSBFDSSecurityHandlerCreatedEvent();
		FOnSecurityHandlerCreated.fpcDeepCopy(result);
		return result;
	}

	public TSBFDSSecurityHandlerNeededEvent getOnSecurityHandlerNeeded() {
		TSBFDSSecurityHandlerNeededEvent result = new TSBFDSSecurityHandlerNeededEvent();
		FOnSecurityHandlerNeeded.fpcDeepCopy(result);
		return result;
	}

	public boolean getOverwrite() {
		return FOverwrite;
	}

	public boolean getPassthroughMode() {
		return FPassthroughMode;
	}

	public TElCustomDataStorageSecurityHandler getSecurityHandler() {
		return FSecurityHandler;
	}

	public void list(TElDataStorageObjectList objlist)
	{
		dsList(null, objlist);
	}

	public void setEmbeddedMetadataMode(boolean value) {
		FEmbeddedMetadataMode = value;
	}

	public void setObjectInfoReadStrategy(TSBProtectedObjectReadStrategy value) {
		FObjectInfoReadStrategy = value;
	}

	/**
	 * Copies the value into the existing holder instead of keeping the caller's object.
	 */
	public void setOnOperationFinish(TSBDataStorageOperationFinishEvent value) {
		value.fpcDeepCopy(FOnOperationFinish);
	}

	public void setOnOperationStart(TSBDataStorageOperationStartEvent value) {
		value.fpcDeepCopy(FOnOperationStart);
	}

	public void setOnProgress(TSBDataStorageProgressEvent value) {
		value.fpcDeepCopy(FOnProgress);
	}

	public void setOnSecurityHandlerCreated(TSBFDSSecurityHandlerCreatedEvent value) {
		value.fpcDeepCopy(FOnSecurityHandlerCreated);
	}

	public void setOnSecurityHandlerNeeded(TSBFDSSecurityHandlerNeededEvent value) {
		value.fpcDeepCopy(FOnSecurityHandlerNeeded);
	}

	public void setOverwrite( boolean value) {
		FOverwrite = value;
	}

	public void setPassthroughMode(boolean value) {
		FPassthroughMode = value;
	}

	/**
	 * Passes the cached handler only when it can decrypt. Otherwise dsCopyObject looks the handler
	 * up again, and any newly resolved source handler replaces and frees the cached one.
	 */
	public final TElCustomDataStorageObject copyObject(TElCustomDataStorageObject fromObj, 
			TElCustomDataStorageSecurityHandler toHandler)
	{
		TElCustomDataStorageSecurityHandler[] handlers;
		
		handlers = new TElCustomDataStorageSecurityHandler[1];
		TElCustomDataStorageSecurityHandler currentHandler = fromObj.FHandler;
		handlers[0] = (currentHandler != null && currentHandler.canDecrypt()) ? fromObj.FHandler : null;
		TElCustomDataStorageObject result = dsCopyObject(fromObj, null, handlers, toHandler);
		TElCustomDataStorageSecurityHandler newHandler = handlers[0];
		if ((newHandler != null) && (newHandler != fromObj.FHandler))
		{
			Object[] tempObject = {fromObj.FHandler};
			SBUtils.freeAndNil(tempObject);
			fromObj.FHandler = newHandler;
		}
		return result;
	}

	/**
	 * Deletes through an in/out holder so the caller's slot receives whatever dsDeleteObject
	 * leaves in it, which is null in this class.
	 */
	public final void deleteObject(TElCustomDataStorageObject[] objects)
	{
		TElCustomDataStorageObject[] objectHolder;
		
		objectHolder = new TElCustomDataStorageObject[1];
		objectHolder[0] = objects[0];
		dsDeleteObject(objectHolder,null);
		objects[0] = objectHolder[0];
	}
}

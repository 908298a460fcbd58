package obnorix.SFTPClient;
import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.FTPSServer.KMIPCertificateValueReader;
import obnorix.SFTPCommon.TElSftpExtendedProperties;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpRemovalManager;
import obnorix.SFTPCommon.TElSftpTransferManager;
import obnorix.SFTPCommon.TSBSftpAbsolutePathEvent;
import obnorix.SFTPCommon.TSBSftpAvailableSpaceEvent;
import obnorix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTPCommon.TSBSftpDataEvent;
import obnorix.SFTPCommon.TSBSftpDirectoryListingEvent;
import obnorix.SFTPCommon.TSBSftpErrorEvent;
import obnorix.SFTPCommon.TSBSftpExtendedAttribute;
import obnorix.SFTPCommon.TSBSftpFileAttributesEvent;
import obnorix.SFTPCommon.TSBSftpFileHashEvent;
import obnorix.SFTPCommon.TSBSftpFileOpenEvent;
import obnorix.SFTPCommon.TSBSftpMessageLoopEvent;
import obnorix.SFTPCommon.TSBSftpNameEvent;
import obnorix.SFTPCommon.TSBSftpReadRequestEvent;
import obnorix.SFTPCommon.TSBSftpStatvfsEvent;
import obnorix.SFTPCommon.TSBSftpSuccessEvent;
import obnorix.SFTPCommon.TSBSftpTextHandleInfo;
import obnorix.SFTPCommon.TSBSftpTransferCompletedEvent;
import obnorix.SFTPCommon.TSBSftpTransferDirection;
import obnorix.SFTPCommon.TSBSftpVersionSelectEvent;
import obnorix.SFTPCommon.TSBSftpWriteRequestEvent;
import obnorix.SSHCommon.TElCustomSSHTunnel;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElSftpClient extends TSBBaseObject
{
	protected byte[] FDataSpool;
	protected int FInBufferIndex;
	protected String FLastSyncComment;
	protected int FLastSyncError;
	protected byte[] FLastSyncHandle;
	protected String FLastSyncText;
	protected long FReceivedSize;
	protected int FSFTPVersion;
	protected TElSftpOperation FSyncRequestComplete;
	protected boolean FSynchronousMode;
	protected TElCustomSSHTunnel FTunnel;
	protected TElSSHTunnelConnection FTunnelConnection;
	protected short FVersion;
	protected TNotifyEvent FOnOpenConnection = new TNotifyEvent();
	protected TSBSftpFileOpenEvent FOnOpenFile = new TSBSftpFileOpenEvent();
	protected TSBSftpErrorEvent FOnError = new TSBSftpErrorEvent();
	protected TSBSftpSuccessEvent FOnSuccess = new TSBSftpSuccessEvent();
	protected TSBSftpDirectoryListingEvent FOnDirectoryListing = new TSBSftpDirectoryListingEvent();
	protected TSBSftpFileAttributesEvent FOnFileAttributes = new TSBSftpFileAttributesEvent();
	protected TSBSftpDataEvent FOnData = new TSBSftpDataEvent();
	protected TSBSftpAbsolutePathEvent FOnAbsolutePath = new TSBSftpAbsolutePathEvent();
	protected TNotifyEvent FOnCloseConnection = new TNotifyEvent();
	protected TSBSftpMessageLoopEvent FMessageLoop = new TSBSftpMessageLoopEvent();
	protected TSBSftpVersionSelectEvent FOnVersionSelect = new TSBSftpVersionSelectEvent();
	protected TSBSftpAvailableSpaceEvent FOnAvailableSpace = new TSBSftpAvailableSpaceEvent();
	protected TSBSftpNameEvent FOnName = new TSBSftpNameEvent();
	protected TSBSftpTransferCompletedEvent FOnTransferCompleted = new TSBSftpTransferCompletedEvent();
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
	protected TSBSftpStatvfsEvent FOnStatVFS = new TSBSftpStatvfsEvent();
	protected TSBSftpDataEvent FOnExtendedReply = new TSBSftpDataEvent();
	protected TSBSftpFileHashEvent FOnFileHash = new TSBSftpFileHashEvent();
	protected int FSftpBufferSize = 131072;
	protected byte[] FOutBuffer;
	protected byte[] FInBuffer;
	protected ArrayList FRequests;
	protected ArrayList FOpenRequests;
	protected ArrayList FTextHandles;
	protected int FCurrentID;
	protected ArrayList FSFTPExt;
	protected short FVersions;
	protected boolean FActive;
	protected boolean FUseUTF8;
	protected boolean FUseUTF8OnV3;
	protected String FRemoteCharset;
	protected TElSftpExtendedProperties FExtendedProperties;
	protected short FSelectedVersion;
	protected ArrayList FTransfers;
	protected int FUploadBlockSize;
	protected int FDownloadBlockSize;
	protected int FPipelineLength;
	protected boolean FAutoAdjustTransferBlock;
	protected boolean FOpenSSHServer;
	protected boolean FFSecureServer;
	protected boolean FWSFTPServer5OrHigher;
	protected boolean FSSHDServer;
	protected boolean FWinSSHDServer;
	protected boolean FSshlibGlobalscapeServer;
	protected boolean FPlainSshlibServer;
	protected boolean FTitanMFTServer;
	protected boolean FModSftpServer;
	protected boolean FChaseHPServer;
	protected boolean FMaverickServer;
	protected boolean FCrushFTPSSHDServer;
	protected boolean FGoAnywhere6Server;
	protected TElSharedResource FTransferCS;
	protected boolean FSBB3Compatible;
	protected TElSftpRemovalManager FRemovalManager;
	protected byte[] FLocalNewLineConvention;
	protected byte[] FNewLineConvention;
	protected TSBOperationErrorHandling FOperationErrorHandling;
	protected int FLastReadCount;
	protected TPlConverter FRemoteEncodingToLocal;
	protected TPlConverter FRemoteEncodingFromLocal;
	protected TElSftpOperation FSyncRequest;

	
	
	/**
	 * Chooses the block size and pipeline depth for one transfer and writes them into the two
	 * output holders. With FAutoAdjustTransferBlock off the configured sizes are used. Otherwise
	 * the values depend on which server flags are set.
	 */
	public final void getEffectiveBlockSize(TSBSftpTransferDirection direction, boolean textHandle, TSBInteger blockSize, TSBInteger pipelineLength)
	{
		// ordinal 1 is the upload direction, ordinal 0 the download direction
		switch (direction.fpcOrdinal())
		{
			case 1:
				if (!FAutoAdjustTransferBlock)
				{
					TSBInteger.assign(FUploadBlockSize).fpcDeepCopy(blockSize);
					TSBInteger.assign(FPipelineLength).fpcDeepCopy(pipelineLength);
				}
				else
				{
					if (FOpenSSHServer || FWinSSHDServer || FSshlibGlobalscapeServer || FPlainSshlibServer)
					{
						// ChaseHP only gets 16384 here when one of the flags above is also set.
						// Otherwise the branch further down handles it.
						if (FChaseHPServer)
							TSBInteger.assign(16384).fpcDeepCopy(blockSize);
						else
						{
							if (FSshlibGlobalscapeServer || FPlainSshlibServer)
								TSBInteger.assign(32768).fpcDeepCopy(blockSize);
							else
								TSBInteger.assign(SBSftp.G_DefOutboundBlockSize).fpcDeepCopy(blockSize);
						}
						
    					// For these servers uploads are never pipelined, whatever block size was
    					// chosen.
    					TSBInteger.assign(1).fpcDeepCopy(pipelineLength);
					}
					else
					{
						if ((FFSecureServer || FSSHDServer || FTitanMFTServer) || FGoAnywhere6Server)
							KMIPCertificateValueReader.adjustBlockSize(32768, blockSize, 1, pipelineLength);
						else
						{
							if (FChaseHPServer)
								KMIPCertificateValueReader.adjustBlockSize(16384, blockSize, 1, pipelineLength);
							else
							{
								if (FModSftpServer)
									KMIPCertificateValueReader.adjustBlockSize(6144, blockSize, 1, pipelineLength);
								else
								{
									if (FMaverickServer)
										KMIPCertificateValueReader.adjustBlockSize(32768, blockSize, 1, pipelineLength);
									else
									{
										if (FCrushFTPSSHDServer)
											KMIPCertificateValueReader.adjustBlockSize(65536, blockSize, 2, pipelineLength);
										else
											KMIPCertificateValueReader.adjustBlockSize(SBSftp.G_DefOutboundBlockSize, blockSize, 4, pipelineLength);
									}
								}
							}
						}
					}
					
					// In auto mode a text handle always uploads in 16384-byte blocks, overriding
					// every server-specific choice. In manual mode the configured size is kept.
					if (textHandle)
						TSBInteger.assign(16384).fpcDeepCopy(blockSize);
				}
				
				// A text handle is never pipelined, and a pipeline below 1 is raised to 1, in both
				// modes.
				if ((textHandle) || (TSBInteger.lower(pipelineLength, 1)))
					TSBInteger.assign(1).fpcDeepCopy(pipelineLength);
				
				// A zero block size, e.g. FUploadBlockSize set to 0, falls back to 32256.
				if (TSBInteger.equal(blockSize, 0))
					TSBInteger.assign(32256).fpcDeepCopy(blockSize);
			break;
			
			case 0:
				if (!FAutoAdjustTransferBlock)
				{
					TSBInteger.assign(FDownloadBlockSize).fpcDeepCopy(blockSize);
					TSBInteger.assign(FPipelineLength).fpcDeepCopy(pipelineLength);
				}
				else
				{
					if (FWinSSHDServer)
						KMIPCertificateValueReader.adjustBlockSize(16384, blockSize, 4, pipelineLength);
					else
					{
						if (FWSFTPServer5OrHigher || FSSHDServer || FTitanMFTServer || FModSftpServer || FChaseHPServer || FGoAnywhere6Server)
                            KMIPCertificateValueReader.adjustBlockSize(16384, blockSize, 1, pipelineLength);
						else
							KMIPCertificateValueReader.adjustBlockSize(8192, blockSize, 32, pipelineLength);
						
					}
				}
				
				if ((textHandle) || (TSBInteger.lower(pipelineLength, 1)))
					TSBInteger.assign(1).fpcDeepCopy(pipelineLength);
					
				// Downloads use the same fallback, with 8192.
				if (TSBInteger.equal(blockSize, 0)) 
					TSBInteger.assign(8192).fpcDeepCopy(blockSize);

			break;
			
			// Any other direction gets 32256 bytes with no pipelining.
			default:
				KMIPCertificateValueReader.adjustBlockSize(32256, blockSize, 1, pipelineLength);
			break;
		}
	}
	
	/**
	 * Builds a transfer manager for an open handle, wires its callbacks to this client and
	 * registers it in FTransfers, which clearTransfers empties on Destroy.
	 */
	public final TElSftpTransferManager prepareTransfer(byte[] handle, long initialTransferredSize, byte[][] stream, int offset, int size, TSBSftpTransferDirection direction)
	{
		TSBInteger blockSize;
		TSBInteger pipelineLength;
		boolean textHandle;
		TElSftpTransferManager Result;
		byte[][] x;
		
		blockSize = new TSBInteger();
		pipelineLength = new TSBInteger();
		
		textHandle = isTextHandle(handle);
		// Spooled data from an earlier transfer is discarded.
		FDataSpool = new byte[0];
		KMIPCertificateValueReader.adjustBlockSize(0, blockSize, 1, pipelineLength);
		getEffectiveBlockSize(direction, textHandle, blockSize, pipelineLength);
		// The handler may change both values. Afterwards only the pipeline length is clamped
		// again, so a block size set by the handler is used as given.
		if (FOnBlockTransferPrepared.method.method != null)
		{
			FOnBlockTransferPrepared.invoke(this, initialTransferredSize, size, direction, textHandle, blockSize, pipelineLength);
			
			if ((textHandle) || (TSBInteger.lower(pipelineLength, 1)))
				TSBInteger.assign(1).fpcDeepCopy(pipelineLength);
		}
		
		// The stream goes through a one-element array so the manager constructor can replace it.
		// The result is written back to the caller's stream[0].
		x = new byte[1][];
		ArrayHelper.clearElement(x, 0);
		x[0] = stream[0];
		Result = new TElSftpTransferManager(handle, initialTransferredSize, x, offset, size, TSBInteger.assign(blockSize), TSBInteger.assign(pipelineLength), direction, textHandle);
		stream[0] = x[0];

		// Handlers are bound by method name and parameter types. Renaming those methods or
		// changing their signatures breaks the binding at run time.
		Result.setOnData(new TSBSftpDataEvent(this, "handleTransferManagerData", new Class[] {EventSender.class, byte[].class}));
		Result.setOnReadRequest(new TSBSftpReadRequestEvent(this, "handleTransferManagerReadRequest", new Class[] {EventSender.class, byte[].class, long.class, int.class}));
		Result.setOnWriteRequest(new TSBSftpWriteRequestEvent(this, "handleTransferManagerWriteRequest", new Class[] {EventSender.class, byte[].class, byte[].class, int.class, long.class, int.class, boolean.class}));
		Result.setOnFinish(new TNotifyEvent(this, "handleTransferManagerFinish", new Class[] {EventSender.class}));
		Result.setOnProgress(new TSBProgressEvent(this, "handleTransferManagerProgress", new Class[] {EventSender.class, long.class, long.class, TSBBoolean.class}));
		
		// ASCII data is only delivered for handles registered as text handles.
		if (textHandle)
			Result.setOnASCIIData(new TSBSftpDataEvent(this, "handleTransferManagerASCIIData", new Class[] {EventSender.class, byte[].class}));
		
		FTransfers.add_2(Result);
		return Result;
	}

	
	/**
	 * Error 100 is reported before the close event fires and the tunnel connection is closed.
	 */
	public static final void parseVersionSshVerError(SshVerErrorVars g)
	{
		g.self.doError(100, "Unsupported Protocol Version");
		g.self.doCloseConnection();
		g.self.FTunnelConnection.close(false);
	}
	
	/**
	 * The manual sizes (32256 up, 65536 down, 32 pending requests) only apply once
	 * FAutoAdjustTransferBlock is turned off.
	 */
	public TElSftpClient()
	{
		FOutBuffer = (byte[]) ArrayHelper.resize(FOutBuffer, new byte[131072], false, true);
		// Field initialisers run first, so FSftpBufferSize is already 131072 here.
		FInBuffer = (byte[]) ArrayHelper.resize(FInBuffer, new byte[FSftpBufferSize], false, true);
		FRequests = new ArrayList();
		FOpenRequests = new ArrayList();
		FTextHandles = new ArrayList();
		FCurrentID = 0;
		// Bound by name to intMessageLoop with no parameters. Renaming that method breaks the
		// default loop.
		new TSBSftpMessageLoopEvent(this, "intMessageLoop", new Class[0]).fpcDeepCopy(FMessageLoop);
		FSFTPExt = new ArrayList();
		FVersions = 124;
		FActive = false;
		FUseUTF8 = false;
		FUseUTF8OnV3 = false;
		FRemoteCharset = "";
		FExtendedProperties = new TElSftpExtendedProperties();
		FSelectedVersion = 1;
		FTransfers = new ArrayList();
		FUploadBlockSize = 32256;
		FDownloadBlockSize = 65536;
		FPipelineLength = 32;
		FAutoAdjustTransferBlock = true;
		FOpenSSHServer = false;
		FFSecureServer = false;
		FWSFTPServer5OrHigher = false;
		FSSHDServer = false;
		FWinSSHDServer = false;
		FSshlibGlobalscapeServer = false;
		FPlainSshlibServer = false;
		FTitanMFTServer = false;
		FModSftpServer = false;
		FChaseHPServer = false;
		FMaverickServer = false;
		FCrushFTPSSHDServer = false;
		FGoAnywhere6Server = false;
		FTransferCS = new TElSharedResource();
		FTransferCS.setEnabled(false);
		FSBB3Compatible = true;
		FRemovalManager = null;
		// Both conventions start as CRLF. adjustServerNewLineConvention switches the remote one to
		// LF for versions up to 3.
		FLocalNewLineConvention = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
		FNewLineConvention = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
		FOperationErrorHandling = TSBOperationErrorHandling.oehTryAllItems;
		FLastReadCount = 0;
		FRemoteEncodingToLocal = null;
		FRemoteEncodingFromLocal = null;
		FSyncRequest = TElSftpOperation.soNone;
	}
	
	@Override
	public void Destroy()
	{
		Object[] ref;
		byte[][] buf;
		int i;
		int count;
		
		// Each list is cleared before it is freed, and the freed reference is written back into
		// the field.
		FRequests.clear();
		ref = new Object[] {FRequests};
		SBUtils.freeAndNil(ref);
		FRequests = (ArrayList) ref[0];
		
		FOpenRequests.clear();
		ref = new Object[] {FOpenRequests};
		SBUtils.freeAndNil(ref);
		FOpenRequests = (ArrayList) ref[0];
		
		ref = new Object[] {FTextHandles};
		SBUtils.freeAndNil(ref);
		FTextHandles = (ArrayList) ref[0];
		
		clearTransfers();
		ref = new Object[] {FTransfers};
		SBUtils.freeAndNil(ref);
		FTransfers = (ArrayList) ref[0];
		
		ref = new Object[] {FTransferCS};
		SBUtils.freeAndNil(ref);
		FTransferCS = (TElSharedResource) ref[0];
		
		TElSftpRemovalManager manager = FRemovalManager;
		if (manager != null)
		{
			ref = new Object[] {manager};
			SBUtils.freeAndNil(ref);
			FRemovalManager = (TElSftpRemovalManager) ref[0];
		}
		
		// Extension attributes are freed one by one before the list itself.
		count = FSFTPExt.getCount();
		for (i = 0; i <= count - 1; i++)
			((TSBSftpExtendedAttribute) FSFTPExt.getItem(i)).Free();
		
		ref = new Object[] {FSFTPExt};
		SBUtils.freeAndNil(ref);
		FSFTPExt = (ArrayList) ref[0];
		
		ref = new Object[] {FExtendedProperties};
		SBUtils.freeAndNil(ref);
		FExtendedProperties = (TElSftpExtendedProperties) ref[0];
		
		// FRemoteEncodingFromLocal is freed only when FRemoteEncodingToLocal is set, so the two
		// converters are expected to exist together.
		TPlConverter converter = FRemoteEncodingToLocal;
		if (converter != null)
		{
			ref = new Object[] {converter};
			SBUtils.freeAndNil(ref);
			FRemoteEncodingToLocal = (TPlConverter) ref[0];
			
			ref = new Object[] {FRemoteEncodingFromLocal};
			SBUtils.freeAndNil(ref);
			FRemoteEncodingFromLocal = (TPlConverter) ref[0];
		}
		
		buf = new byte[1][];
		ArrayHelper.clearElement(buf, 0);
		buf[0] = FOutBuffer;
		SBUtils.releaseArray(buf);
		FOutBuffer = buf[0];
		
		buf = new byte[1][];
		ArrayHelper.clearElement(buf, 0);
		buf[0] = FInBuffer;
		SBUtils.releaseArray(buf);
		FInBuffer = buf[0];
		
		buf = new byte[1][];
		ArrayHelper.clearElement(buf, 0);
		buf[0] = FNewLineConvention;
		SBUtils.releaseArray(buf);
		FNewLineConvention = buf[0];
		
		buf = new byte[1][];
		ArrayHelper.clearElement(buf, 0);
		buf[0] = FLocalNewLineConvention;
		SBUtils.releaseArray(buf);
		FLocalNewLineConvention = buf[0];
		
		// The base destructor runs last, after every owned object and buffer is released.
		super.Destroy();
	}
	
	/**
	 * Each call adds a new entry with an empty cache at offset 0. Adding a handle twice leaves two
	 * entries, and appendToTextHandleCache only fills the first.
	 */
	public final void addTextHandleToList(byte[] handle)
	{
		TSBSftpTextHandleInfo info = new TSBSftpTextHandleInfo();
		info.Handle = SBUtils.cloneArray(handle);
		info.Cache = SBUtils.emptyArray();
		info.RealOffset = 0L;
		FTextHandles.add_2(info);
	}
	
	public final void adjustServerNewLineConvention()
	{
		// unsigned comparison: protocol versions up to 3 use LF line endings
		if (Integer.compareUnsigned(FSFTPVersion, 3) <= 0)
			FNewLineConvention = SBUtils.getByteArrayFromByte((byte) 10);
	}
	
	public final void analizeBuffer()
	{
		byte[] packet = new byte[0];
		try
		{
			// Fewer than 4 bytes cannot hold the length prefix, so processing waits for more data.
			while (FInBufferIndex >= 4)
			{
				byte[] buffer = FInBuffer;
				// each packet is prefixed with its length as a 32-bit big-endian value
				int packetLength = ((buffer[0] & 0xff) << 24) | ((buffer[1] & 0xff) << 16) | ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
				int bufferLength = (buffer != null) ? buffer.length : 0;
				
				if ((bufferLength < packetLength) || (packetLength <= 0))
				{
					// A non-positive length (which a header with its top bit set yields) or a
					// length of 8388352 or more is fatal. The error is reported and the connection
					// closed. The upper bound is only checked when the packet does not fit the
					// current buffer.
					if ((packetLength <= 0) || (packetLength >= 8388352))
					{
						TElDumper dumper = SBDumper.Dumper;
						if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "AnalyzeBuffer", "Invalid SFTP packet received");
						
						doError(101, "Invalid Packet");
						doCloseConnection();
						FTunnelConnection.close(false);
						return;
					}
					
					// The buffer grows to the announced length so the rest of the packet can
					// accumulate.
					if (bufferLength < packetLength)
						FInBuffer = (byte[]) ArrayHelper.resize(buffer, new byte[packetLength], false, true);
				}
				
				// A packet that has not fully arrived stays in the buffer, and a later call
				// resumes it once more data is appended.
				if (FInBufferIndex - 4 < packetLength)
					return;
				
				packet = (byte[]) ArrayHelper.resize(packet, new byte[packetLength], false, true);
				SBUtils.sbMove(FInBuffer, 4, packet, 0, packetLength);
				parseOnTransportLayer(packet, packetLength);
				
				// Bytes after the handled packet move to the front. Example: with FInBufferIndex
				// 30 and a packet length of 10, bytes 14..29 move to 0..15 and the index becomes
				// 16.
				SBUtils.sbMove(FInBuffer, packetLength + 4, FInBuffer, 0, FInBufferIndex - packetLength - 4);
				FInBufferIndex -= packetLength + 4;
			}
		}
		finally
		{
			// Runs on every exit, including the early returns, so the last packet copy is always
			// released.
			byte[][] buf = new byte[1][];
			ArrayHelper.clearElement(buf, 0);
			buf[0] = packet;
			SBUtils.releaseArray(buf);
		}
	}
	
	public final void appendToTextHandleCache(byte[] handle, byte[] data, int offset, int count)
	{
		int i;
		int handleCount = FTextHandles.getCount();
		for (i = 0; i <= handleCount - 1; i++)
		{
			// Handles are matched by content, not by reference. Only the first match is extended,
			// and an unknown handle is ignored without error.
			if (SBUtils.compareContent(handle, ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Handle))
			{
				TSBSftpTextHandleInfo info = (TSBSftpTextHandleInfo) FTextHandles.getItem(i);
				byte[] cache = info.Cache;
				int cacheLength = (cache != null) ? cache.length : 0;
				
				// Grows the cache by count bytes and copies data[offset..offset+count-1] after the
				// existing content.
				info.Cache = (byte[]) ArrayHelper.resize(cache, new byte[cacheLength + count], false, true);
				SBUtils.sbMove(data, offset, info.Cache, cacheLength, count);
				return;
			}
		}
	}
}

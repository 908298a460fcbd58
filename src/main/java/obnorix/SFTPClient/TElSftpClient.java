/*
 * Runs the client side of SFTP over an SSH tunnel connection. Channel data is appended to
 * FInBuffer by handleTunnelConnectionData; analizeBuffer cuts it into length-prefixed packets,
 * parseOnTransportLayer dispatches on the type byte, and the reply parsers pop the pending
 * FRequests entry by id, then raise events, feed a transfer or removal manager, or complete a
 * synchronous wait. Outgoing bodies are built at offset 5 of FOutBuffer, and sendOnTransportLayer
 * writes the length and type in front, records the request and advances the id. Synchronous calls
 * arm FSyncRequest and loop through the message loop handler until a handler copies it into
 * FSyncRequestComplete. Reads and writes run through transfer managers from prepareTransfer, and
 * text handles keep per-handle caches so line endings convert across block boundaries.
 */
package obnorix.SFTPClient;
import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.FTPSServer.KMIPCertificateValueReader;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.SBSftpCommon;
import obnorix.SFTPCommon.TElSftpCopyDataExtension;
import obnorix.SFTPCommon.TElSftpCopyFileExtension;
import obnorix.SFTPCommon.TElSftpCheckFileReply;
import obnorix.SFTPCommon.TElSftpCheckFileExtension;
import obnorix.SFTPCommon.TElSftpExtendedProperties;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TElSftpFilenameCharsetExtension;
import obnorix.SFTPCommon.TElSftpFilenameTranslationExtension;
import obnorix.SFTPCommon.TElSftpNewlineExtension;
import obnorix.SFTPCommon.TElSftpHomeDirectoryExtension;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpRemovalManager;
import obnorix.SFTPCommon.TElSftpSpaceAvailableReply;
import obnorix.SFTPCommon.TElSftpStatVFSReply;
import obnorix.SFTPCommon.TElSftpSupportedExtension;
import obnorix.SFTPCommon.TElSftpSpaceAvailableExtension;
import obnorix.SFTPCommon.TElSftpStatvfsExtension;
import obnorix.SFTPCommon.TElSftpTransferManager;
import obnorix.SFTPCommon.TElSftpVersionSelectExtension;
import obnorix.SFTPCommon.TElSftpVendorIDExtension;
import obnorix.SFTPCommon.TElSftpVersionsExtension;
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
import obnorix.SFTPCommon.TSBSftpFileType;
import obnorix.SFTPCommon.TSBSftpMessageLoopEvent;
import obnorix.SFTPCommon.TSBSftpNameEvent;
import obnorix.SFTPCommon.TSBSftpOpenRequestInfo;
import obnorix.SFTPCommon.TSBSftpReadRequestEvent;
import obnorix.SFTPCommon.TSBSftpRequestInfo;
import obnorix.SFTPCommon.TSBSftpRealpathControl;
import obnorix.SFTPCommon.TSBSftpRemovalRequestEvent;
import obnorix.SFTPCommon.TSBSftpStatvfsEvent;
import obnorix.SFTPCommon.TSBSftpSuccessEvent;
import obnorix.SFTPCommon.TSBSftpTextHandleInfo;
import obnorix.SFTPCommon.TSBSftpTransferCompletedEvent;
import obnorix.SFTPCommon.TSBSftpTransferDirection;
import obnorix.SFTPCommon.TSBSftpVersionSelectEvent;
import obnorix.SFTPCommon.TSBSftpWriteRequestEvent;
import obnorix.SSHCommon.SBSSHCommon;
import obnorix.SSHClient.TElSSHClientTunnelConnection;
import obnorix.SSHCommon.SBSSHUtils;
import obnorix.SSHClient.TElSSHClient;
import obnorix.SSHCommon.TElCustomSSHTunnel;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSSHChannelCloseEvent;
import obnorix.SSHCommon.TSSHCloseType;
import obnorix.SSHCommon.TSSHDataEvent;
import obnorix.SSHCommon.TSSHErrorEvent;
import obnorix.SSHCommon.TElSubsystemSSHTunnel;
import obnorix.SSHCommon.TTunnelErrorEvent;
import obnorix.SSHCommon.TTunnelEvent;

/**
 * SFTP client: handle operations (block, close, create file, links), extension
 * commands, text handle writes, and the event and sync helpers that go with them.
 *
 * SFTP client side of the reply parser. Each server reply is matched by its request id to a
 * pending request, then routed to events, transfer managers or the removal manager.
 *
 * Builds SFTP request packets in FOutBuffer and sends them. Each request body starts with
 * FCurrentID, and sending records that same id before FCurrentID is incremented.
 *
 * SFTP client.
 *
 * SFTP client running over an SSH tunnel. Each Sync method requires synchronous mode and turns a
 * false result into an EElSFTPError.
 */
public class TElSftpClient extends TSBBaseObject
{
 /** <p>This is the buffer for data which are returned after the confirmation 
  * of data transfer completion. Used with the {@link TElSftpClient#getSBB3Compatible() SBB3Compatible}
  * property on.</p>
 * @see TElSftpClient#getSBB3Compatible() SBB3Compatible
  */
	protected byte[] FDataSpool;
	/**
	 * Count of received bytes held at the start of FInBuffer. handleTunnelConnectionData adds each
	 * chunk's length, and analizeBuffer subtracts each parsed packet plus its four length bytes,
	 * so the bytes before this index are the unparsed part of the stream.
	 */
	protected int FInBufferIndex;
	protected String FLastSyncComment;
	/**
	 * Result code of the last synchronous wait. doError stores the error code, doSuccess and
	 * doOpenFile store 0, and parseName stores 1 for an empty listing. The wait methods treat 0 as
	 * success; open, extensionCmd, read and readDirectory also accept 1.
	 */
	protected int FLastSyncError;
	/**
	 * Handle from the last HANDLE reply, stored by doOpenFile in synchronous mode. createFileSync,
	 * openFileSync and openDirectorySync return it after their wait succeeds.
	 */
	protected byte[] FLastSyncHandle;
	/**
	 * Path from the last NAME reply to a request of type 16, stored by parseName. The
	 * requestAbsolutePath Sync methods return it.
	 */
	protected String FLastSyncText;
	/**
	 * Byte count taken from the finished transfer manager in handleTransferManagerFinish. read
	 * clears it before starting and, for text handles, replaces it with the number of bytes taken
	 * from the decoded cache.
	 */
	protected long FReceivedSize;
	/**
	 * Version number from the server's VERSION packet, or from a later version-select extension.
	 * The code compares it as unsigned, either with Integer.compareUnsigned or by flipping the
	 * sign bit, to choose the packet layout for each version.
	 */
	protected int FSFTPVersion;
	/**
	 * A synchronous wait ends when a reply or event handler copies FSyncRequest into this field.
	 * The wait loops run while the two ordinals differ.
	 */
	protected TElSftpOperation FSyncRequestComplete;
	protected boolean FSynchronousMode;
	protected TElCustomSSHTunnel FTunnel;
	protected TElSSHTunnelConnection FTunnelConnection;
	/**
	 * Bit value of the negotiated version set by parseVersion, for example 0x20 when the server
	 * reports version 5, or the version a version-select extension returned. sendOpenFile checks
	 * it for the value 16.
	 */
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
	/**
	 * Called by each synchronous wait on every turn, and the wait goes on only while it returns
	 * true. The built-in intMessageLoop returns true while the request is pending, so by default a
	 * wait spins until a reply handler completes it.
	 */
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
  /* Transfers */
	protected int FSftpBufferSize = 131072;
	protected byte[] FOutBuffer;
	protected byte[] FInBuffer;
	/**
	 * Pending requests. sendOnTransportLayer adds one entry with the id and packet type for every
	 * packet sent. Reply parsers remove the entry with the reply's id through popRequest to learn
	 * which request the reply answers.
	 */
	protected ArrayList FRequests; /* of TSBSftpRequestInfo */
	/**
	 * Access modes of sent open requests, in sending order. Replies are matched by order, not by
	 * id: parseHandle pops one entry for a HANDLE reply, and parseStatus pops one for a STATUS
	 * reply to request type 3.
	 */
	protected ArrayList FOpenRequests;
	/**
	 * Per-handle state for handles opened in text mode: the raw cache awaiting newline conversion,
	 * the decoded cache that read serves from, and the remote offset used for text writes. Entries
	 * are found by comparing handle contents.
	 */
	protected ArrayList FTextHandles; /* of TSBSftpTextHandleInfo */
	/**
	 * Id for the next request. sendOnTransportLayer records it and then increments it. reset sets
	 * it back to 0 while clearing FRequests, so ids in FRequests stay distinct within a session.
	 */
	protected int FCurrentID;
  /* Info about installed extensions */
	protected ArrayList FSFTPExt;
	/**
	 * Mask of accepted protocol versions. parseVersion tests bit 2 for versions 0 and 1, bit 4 for
	 * version 2, and bits 8, 0x10, 0x20 and 0x40 for versions 3 to 6. sendFxpInit offers the
	 * highest version whose bit is set.
	 */
	protected short FVersions;
	protected boolean FActive;
	// charsets support fields
	protected boolean FUseUTF8;
	protected boolean FUseUTF8OnV3;
	protected String FRemoteCharset;
	protected TElSftpExtendedProperties FExtendedProperties;
	/**
	 * Version bit chosen through OnVersionSelect. 1 means no choice; any other value makes
	 * parseOnTransportLayer send a version-select extension right after the VERSION packet.
	 */
	protected short FSelectedVersion;
	/**
	 * Running transfer managers. parseData and parseStatus offer each reply to them in list order
	 * until one claims it. handleTransferManagerFinish removes and frees a manager when it ends.
	 */
	protected ArrayList FTransfers;
	protected int FUploadBlockSize;
	protected int FDownloadBlockSize;
	// capabilities
	protected int FPipelineLength;
	protected boolean FAutoAdjustTransferBlock;
	/**
	 * Flags set by parseVersion from the server software name that the SSH client reports.
	 * getEffectiveBlockSize and prepareRemoval read them to pick block sizes and pipeline lengths.
	 * reset clears only some of them; the others keep their values until parseVersion runs again.
	 */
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
	// multi-threading
	protected TElSharedResource FTransferCS;
  /** <p>Set to true to switch back to SBB3-compatible mode. 
  * In SBB3 compatibility mode the OnData event fires only at operation completion.</p>
  */
	protected boolean FSBB3Compatible;
	/**
	 * Set only while a removeFiles run is active. removeFiles refuses a second run. The manager is
	 * freed by handleRemovalManagerFinish, by a stopping failure in parseStatus, by reset, or by
	 * Destroy.
	 */
	protected TElSftpRemovalManager FRemovalManager;
	/**
	 * Line ending used locally for text handles. Downloads convert the server's ending to this
	 * one, and uploads convert this one to the server's ending.
	 */
	protected byte[] FLocalNewLineConvention;
	/**
	 * Line ending the server uses for text handles. openInternal sets CRLF,
	 * adjustServerNewLineConvention sets LF for versions up to 3, and a newline extension in the
	 * VERSION packet replaces either.
	 */
	protected byte[] FNewLineConvention;
	/**
	 * Used by removals. Ordinal 0 builds a combined error report at the end. Ordinal 1 runs with a
	 * pipeline of one and stops at the first failure. Ordinal 2 keeps removeFilesSync from
	 * throwing.
	 */
	protected TSBOperationErrorHandling FOperationErrorHandling;
	/**
	 * Bytes received by the last synchronous read, taken before any text-cache handling. read
	 * resets it to 0 at the start.
	 */
	protected int FLastReadCount;
	/**
	 * Converters created together by setRemoteCharset for a non-empty charset, one from remote to
	 * Unicode and one back. While they are null, encodeString and decodeString pass a null
	 * converter along with the UTF-8 flag.
	 */
	protected TPlConverter FRemoteEncodingToLocal;
	protected TPlConverter FRemoteEncodingFromLocal;
	/**
	 * Operation a synchronous call is waiting for, or soNone when idle. doError and doSuccess do
	 * not complete a wait whose ordinal is 6 or 15, or 10 while a removal manager exists.
	 */
	protected TElSftpOperation FSyncRequest;

	
	
	/**
	 * Computes the block size and the number of requests in flight for a transfer, and writes them
	 * into the two holders. With FAutoAdjustTransferBlock off it copies the configured upload or
	 * download size and FPipelineLength. With it on, the server flags from parseVersion choose
	 * values through adjustBlockSize. Example: a download with auto-adjust on and no flag set gets
	 * 8192-byte blocks with 32 in flight, and a text handle then drops the pipeline to 1.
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
					// For this first group of flags an upload runs with a pipeline of one and a
					// block size picked by flag. The remaining flags and the fallback set both
					// values through adjustBlockSize.
					if (FOpenSSHServer || FWinSSHDServer || FSshlibGlobalscapeServer || FPlainSshlibServer)
					{
						if (FChaseHPServer)
							TSBInteger.assign(16384).fpcDeepCopy(blockSize);
						else
						{
							if (FSshlibGlobalscapeServer || FPlainSshlibServer)
								TSBInteger.assign(32768).fpcDeepCopy(blockSize);
							else
								TSBInteger.assign(SBSftp.G_DefOutboundBlockSize).fpcDeepCopy(blockSize);
						}
						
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
					
					// The 16384-byte text block applies only when auto-adjusting. With auto-adjust
					// off, a text upload keeps FUploadBlockSize.
					if (textHandle)
						TSBInteger.assign(16384).fpcDeepCopy(blockSize);
				}
				
				// Text handles send one block at a time, because each text write reads the
				// handle's single tracked offset and then advances it. A pipeline below one is
				// also raised to one.
				if ((textHandle) || (TSBInteger.lower(pipelineLength, 1)))
					TSBInteger.assign(1).fpcDeepCopy(pipelineLength);
				
				// A zero size, for example from FUploadBlockSize set to 0 with auto-adjust off,
				// falls back to 32256 bytes.
				if (TSBInteger.equal(blockSize, 0))
					TSBInteger.assign(32256).fpcDeepCopy(blockSize);
			break;
			
			case 0:
				// With auto-adjust off, a download takes FDownloadBlockSize and FPipelineLength;
				// the constructor defaults are 65536 and 32.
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
					
				// A zero download block size falls back to 8192 bytes.
				if (TSBInteger.equal(blockSize, 0)) 
					TSBInteger.assign(8192).fpcDeepCopy(blockSize);

			break;
			
			// Any direction ordinal other than 0 or 1 gets 32256 bytes and a pipeline of one.
			default:
				KMIPCertificateValueReader.adjustBlockSize(32256, blockSize, 1, pipelineLength);
			break;
		}
	}
	
	/**
	 * Creates and registers a transfer manager for a read or write on the handle. It checks
	 * whether the handle is a text handle, works out block size and pipeline, lets
	 * OnBlockTransferPrepared adjust them, and wires the manager's callbacks to the
	 * handleTransferManager methods of this client. read and write then call run on the returned
	 * manager.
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
		// The spool is emptied for each new transfer. handleTransferManagerData fills it in
		// compatible mode, and handleTransferManagerFinish passes it to OnData.
		FDataSpool = new byte[0];
		// The holders are preset through adjustBlockSize with 0 and 1 before getEffectiveBlockSize
		// fills them for the direction.
		KMIPCertificateValueReader.adjustBlockSize(0, blockSize, 1, pipelineLength);
		getEffectiveBlockSize(direction, textHandle, blockSize, pipelineLength);
		// OnBlockTransferPrepared may change both values. The text-handle and below-one rules are
		// applied again afterwards, so a handler cannot give a text transfer a longer pipeline.
		if (FOnBlockTransferPrepared.method.method != null)
		{
			FOnBlockTransferPrepared.invoke(this, initialTransferredSize, size, direction, textHandle, blockSize, pipelineLength);
			
			if ((textHandle) || (TSBInteger.lower(pipelineLength, 1)))
				TSBInteger.assign(1).fpcDeepCopy(pipelineLength);
		}
		
		// The caller's stream goes into a fresh one-element holder. Whatever the manager leaves in
		// that holder is written back to the caller's holder.
		x = new byte[1][];
		ArrayHelper.clearElement(x, 0);
		x[0] = stream[0];
		Result = new TElSftpTransferManager(handle, initialTransferredSize, x, offset, size, TSBInteger.assign(blockSize), TSBInteger.assign(pipelineLength), direction, textHandle);
		stream[0] = x[0];

		// Each callback is bound by a method name and parameter types. These strings and Class
		// arrays must stay in step with the handleTransferManager method signatures.
		Result.setOnData(new TSBSftpDataEvent(this, "handleTransferManagerData", new Class[] {EventSender.class, byte[].class}));
		Result.setOnReadRequest(new TSBSftpReadRequestEvent(this, "handleTransferManagerReadRequest", new Class[] {EventSender.class, byte[].class, long.class, int.class}));
		Result.setOnWriteRequest(new TSBSftpWriteRequestEvent(this, "handleTransferManagerWriteRequest", new Class[] {EventSender.class, byte[].class, byte[].class, int.class, long.class, int.class, boolean.class}));
		Result.setOnFinish(new TNotifyEvent(this, "handleTransferManagerFinish", new Class[] {EventSender.class}));
		Result.setOnProgress(new TSBProgressEvent(this, "handleTransferManagerProgress", new Class[] {EventSender.class, long.class, long.class, TSBBoolean.class}));
		
		// Only text handles get the ASCII callback. It appends raw remote bytes to the handle's
		// cache for conversion when the transfer finishes.
		if (textHandle)
			Result.setOnASCIIData(new TSBSftpDataEvent(this, "handleTransferManagerASCIIData", new Class[] {EventSender.class, byte[].class}));
		
		// Registering the manager lets parseData and parseStatus route replies to it;
		// handleTransferManagerFinish removes it again.
		FTransfers.add_2(Result);
		return Result;
	}

	
	/**
	 * Reports error 100 through doError, runs doCloseConnection for the client held in the state
	 * object, and then closes that client's tunnel connection.
	 */
	public static final void parseVersionSshVerError(SshVerErrorVars g)
	{
		g.self.doError(100, "Unsupported Protocol Version");
		g.self.doCloseConnection();
		g.self.FTunnelConnection.close(false);
	}
	
	/**
	 * Sets up the buffers, empty lists, the built-in message loop and the defaults: version mask
	 * 124, UTF-8 off, 32256-byte upload and 65536-byte download blocks with a pipeline of 32,
	 * auto-adjust on, compatibility mode on, CRLF on both sides, and try-all-items error handling.
	 */
	public TElSftpClient()
	{
		// FOutBuffer starts at 131072 bytes whatever FSftpBufferSize is. reset resizes both
		// buffers to FSftpBufferSize when a session opens.
		FOutBuffer = (byte[]) ArrayHelper.resize(FOutBuffer, new byte[131072], false, true);
		FInBuffer = (byte[]) ArrayHelper.resize(FInBuffer, new byte[FSftpBufferSize], false, true);
		FRequests = new ArrayList();
		FOpenRequests = new ArrayList();
		FTextHandles = new ArrayList();
		FCurrentID = 0;
		new TSBSftpMessageLoopEvent(this, "intMessageLoop", new Class[0]).fpcDeepCopy(FMessageLoop);
		FSFTPExt = new ArrayList();
		// 124 sets bits 0x04 through 0x40. parseVersion therefore accepts versions 2 to 6 and
		// refuses versions 0 and 1, and sendFxpInit offers version 6.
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
		// Compatibility mode is on by default, so a download's OnData fires once at completion
		// with the whole spool rather than once per block.
		FSBB3Compatible = true;
		FRemovalManager = null;
		// Both conventions start equal, so text transfers pass bytes through unchanged until
		// parseVersion or the caller changes one side.
		FLocalNewLineConvention = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
		FNewLineConvention = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
		FOperationErrorHandling = TSBOperationErrorHandling.oehTryAllItems;
		FLastReadCount = 0;
		FRemoteEncodingToLocal = null;
		FRemoteEncodingFromLocal = null;
		FSyncRequest = TElSftpOperation.soNone;
	}
	
	/**
	 * Frees the objects the client owns, then calls the base destructor. The order is: the request
	 * and open-request lists after clearing them, the text handle list, the transfers after
	 * terminating them, the lock, any removal manager, each extension object and its list, the
	 * extended properties, the charset converters, and finally the four byte buffers.
	 */
	@Override
	public void Destroy()
	{
		Object[] ref;
		byte[][] buf;
		int i;
		int count;
		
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
		
		// clearTransfers terminates and frees the running transfers before their list is released.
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
		
		// Each extension object is freed on its own before the list that holds them.
		count = FSFTPExt.getCount();
		for (i = 0; i <= count - 1; i++)
			((TSBSftpExtendedAttribute) FSFTPExt.getItem(i)).Free();
		
		ref = new Object[] {FSFTPExt};
		SBUtils.freeAndNil(ref);
		FSFTPExt = (ArrayList) ref[0];
		
		ref = new Object[] {FExtendedProperties};
		SBUtils.freeAndNil(ref);
		FExtendedProperties = (TElSftpExtendedProperties) ref[0];
		
		// setRemoteCharset creates and frees both converters together, so checking one is enough
		// to free both.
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
		
		super.Destroy();
	}
	
	/**
	 * Registers a handle opened in text mode with an empty raw cache and a real offset of 0.
	 * parseHandle calls it when the queued access mode of the open has bit 0x40 set.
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
	
	/**
	 * Cuts the bytes in FInBuffer into complete packets and dispatches each through
	 * parseOnTransportLayer, keeping an unfinished packet buffered for the next chunk. Example:
	 * with 20 bytes buffered and a length field of 12, the 12-byte packet after the length is
	 * handled, the last 4 bytes move to the front, FInBufferIndex becomes 4, and the loop reads
	 * those 4 bytes as the next length.
	 */
	public final void analizeBuffer()
	{
		byte[] packet = new byte[0];
		try
		{
			while (FInBufferIndex >= 4)
			{
				byte[] buffer = FInBuffer;
				// each packet is prefixed with its length as a 32-bit big-endian value
				int packetLength = ((buffer[0] & 0xff) << 24) | ((buffer[1] & 0xff) << 16) | ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
				int bufferLength = (buffer != null) ? buffer.length : 0;
				
				// A length of zero or less, or one at or above the fixed limit, ends the session
				// with error 101. A valid length larger than the buffer makes the buffer grow so
				// the rest of the packet can be collected.
				if ((bufferLength < packetLength) || (packetLength <= 0))
				{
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
					
					if (bufferLength < packetLength)
						FInBuffer = (byte[]) ArrayHelper.resize(buffer, new byte[packetLength], false, true);
				}
				
				// The packet is not complete yet; return and keep its bytes for the next call.
				if (FInBufferIndex - 4 < packetLength)
					return;
				
				// The packet body, starting with its type byte, is copied out before dispatch, so
				// the shift below can reuse the buffer.
				packet = (byte[]) ArrayHelper.resize(packet, new byte[packetLength], false, true);
				SBUtils.sbMove(FInBuffer, 4, packet, 0, packetLength);
				parseOnTransportLayer(packet, packetLength);
				
				// The consumed packet and its length field are dropped by moving the remaining
				// bytes to the front.
				SBUtils.sbMove(FInBuffer, packetLength + 4, FInBuffer, 0, FInBufferIndex - packetLength - 4);
				FInBufferIndex -= packetLength + 4;
			}
		}
		finally
		{
			// The temporary packet copy is released even when a handler throws.
			byte[][] buf = new byte[1][];
			ArrayHelper.clearElement(buf, 0);
			buf[0] = packet;
			SBUtils.releaseArray(buf);
		}
	}
	
	/**
	 * Appends raw remote bytes to the cache of the first text handle whose bytes match. If no
	 * handle matches, the data is dropped.
	 */
	public final void appendToTextHandleCache(byte[] handle, byte[] data, int offset, int count)
	{
		int i;
		int handleCount = FTextHandles.getCount();
		for (i = 0; i <= handleCount - 1; i++)
		{
			if (SBUtils.compareContent(handle, ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Handle))
			{
				TSBSftpTextHandleInfo info = (TSBSftpTextHandleInfo) FTextHandles.getItem(i);
				byte[] cache = info.Cache;
				int cacheLength = (cache != null) ? cache.length : 0;
				
				info.Cache = (byte[]) ArrayHelper.resize(cache, new byte[cacheLength + count], false, true);
				SBUtils.sbMove(data, offset, info.Cache, cacheLength, count);
				return;
			}
		}
	}


	/**
	 * Works like appendToTextHandleCache but for the decoded cache that read serves text from. A
	 * null decoded cache counts as empty.
	 */
	public final void appendToTextHandleDecodedCache(byte[] handle, byte[] data, int index, int count)
	{
		int I;
		TSBSftpTextHandleInfo thi;
		{
			I = -1;
			for (;(FTextHandles.getCount() - 1) >= ++I;)
			{
				if (!SBUtils.compareContent(handle, ((TSBSftpTextHandleInfo)(FTextHandles.getItem(I))).Handle))
				{
					continue;
				}
				thi = ((TSBSftpTextHandleInfo)(FTextHandles.getItem(I)));
				int[] tmp_1 = new int[1];
				tmp_1[0] = (thi.DecodedCache != null) ? thi.DecodedCache.length : 0;
				SBUtils.sbMove(data, index, ((thi.DecodedCache) = (byte[])ArrayHelper.resize(thi.DecodedCache, new byte[tmp_1[0] + count], false, true)), tmp_1[0], count);
				return;
			}
		}
	}

	/**
	 * Sends a byte-range lock request for the handle and, in synchronous mode, waits for its
	 * status. It returns false with no error event when the negotiated version is below 6, and
	 * false after doError when the client is not connected.
	 */
	public final boolean block(byte[] handle, long offset, long len, int mask)
	{
		boolean __block = false;
		if ((getActive() == false))
		{
			doError(6, "SFTP component not connected");
			return __block;
		}
		// unsigned compare: needs SFTP version 6 or later
		if (((FSFTPVersion ^ 0x80000000)) < ((int)-(2147483642)))
		{
			return __block;
		}
		sendBlock(handle, offset, len, mask);
		__block = true;
		if (getSynchronousMode())
		{
			// The wait is armed after the request is sent. The reply reaches doSuccess or doError
			// through the tunnel data path, which copies FSyncRequest into FSyncRequestComplete.
			FSyncRequest = TElSftpOperation.soBlock;
			// With the built-in message loop this spins, yielding through sleep(0), until the
			// request is completed. A custom handler that returns false ends the wait early, and
			// the result then rests on whatever FLastSyncError holds.
			while (((FSyncRequest.fpcOrdinal()) != (FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
			{
				SBThreading.sleep(0);
			}
			// Both fields go back to soNone so the next synchronous call starts from an idle
			// state.
			FSyncRequest = FSyncRequestComplete = TElSftpOperation.soNone;
			if (FLastSyncError != 0)
			{
				__block = false;
			}
		}
		return __block;
	}

	/**
	 * Sync wrappers clear FLastSyncError before the call, so the exception carries this call's
	 * code and comment and not one left by an earlier operation.
	 */
	public final void blockSync(byte[] handle, long offset, long len, int mask)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (block(handle,
			offset,
			len,
			mask) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Terminates and frees every transfer manager, then empties the list. doCloseConnection, reset
	 * and Destroy call it.
	 */
	public final void clearTransfers()
	{
		int I;
		{
			I = -1;
			for (;(FTransfers.getCount() - 1) >= ++I;)
			{
				((TElSftpTransferManager)(FTransfers.getItem(I))).terminate();
				((TElSftpTransferManager)(FTransfers.getItem(I))).Free();
			}
		}
		FTransfers.clear();
	}

	/**
	 * A text handle's entry, including any cached bytes not yet written, is removed before the
	 * CLOSE is sent. finalizeTextWrite has to run first if those bytes should be written.
	 */
	public final boolean closeHandle(byte[] handle)
	{
		boolean close = false;
		if ((getActive() == false))
		{
			doError(6, "SFTP component not connected");
			return close;
		}
		if (this.isTextHandle(handle))
		{
			this.removeTextHandleFromList(handle);
		}
		sendClose(handle);
		close = true;
		if (getSynchronousMode())
		{
			FSyncRequest = TElSftpOperation.soCloseHandle;
			while (((FSyncRequest.fpcOrdinal()) != (FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
			{
				SBThreading.sleep(0);
			}
			FSyncRequest = FSyncRequestComplete = TElSftpOperation.soNone;
			if (FLastSyncError != 0)
			{
				close = false;
			}
		}
		return close;
	}

	public final void closeHandleSync(byte[] handle)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (closeHandle(handle) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Replaces each oldLine sequence with newLine in partialBuffer followed by the input slice.
	 * The result goes to outputData[0], and an unconverted tail that may start a break goes to
	 * convertedPartialBuffer[0]. Example with oldLine CRLF, newLine LF, no partial buffer and
	 * input a CR LF b CR: the output is a LF b, and CR is kept as the new partial buffer to be
	 * joined with the next block.
	 */
	public final void convertNewLine(byte[] oldLine,
		byte[] newLine,
		byte[] partialBuffer,
		byte[] inputData,
		int inputDataOffset,
		int inputDataLength,
		byte[][] outputData,
		byte[][] convertedPartialBuffer)
	{
		int partialLength;
		int oldLineLength;
		int newLineLength;
		int buflen;
		int outPos;
		int inPos;
		int I;
		int lastI;
		int szreq;
		byte[] inputBuffer = new byte[0];
		try
		{
			if (oldLine != null)
			{
				oldLineLength = oldLine.length;
			}
			else
			{
				oldLineLength = 0;
			}
			if (newLine != null)
			{
				newLineLength = newLine.length;
			}
			else
			{
				newLineLength = 0;
			}
			// An empty convention on either side defaults to CRLF.
			if (oldLineLength == 0)
			{
				oldLine = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
				oldLineLength = 2;
			}
			if (newLineLength == 0)
			{
				newLine = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
				newLineLength = 2;
			}
			// The tail held back by the last call goes in front of the new input, so a break split
			// between two blocks is still found.
			inputBuffer = SBUtils.cloneArray(partialBuffer);
			if (inputBuffer != null)
			{
				partialLength = inputBuffer.length;
			}
			else
			{
				partialLength = 0;
			}
			buflen = partialLength + inputDataLength;
			inputBuffer = (byte[])ArrayHelper.resize(inputBuffer, new byte[buflen], false, true);
			SBUtils.sbMove(inputData, inputDataOffset, inputBuffer, partialLength, inputDataLength);
			// Output size estimate: 10 bytes with a 2-byte old break and a 1-byte new break give
			// 5, which is raised to 10. A 1-byte old break and a 2-byte new break give 20.
			szreq = (buflen * newLineLength / oldLineLength);
			if (szreq < buflen)
			{
				szreq = buflen;
			}
			outputData[0] = (byte[])ArrayHelper.resize(outputData[0], new byte[szreq], false, true);
			inPos = 0;
			outPos = 0;
			// Only positions where a whole old break still fits are scanned here. The last
			// oldLineLength minus 1 bytes are left to the tail handling below.
			while (buflen - oldLineLength + 1 > inPos)
			{
				if (SBUtils.compareMem(inputBuffer, inPos, oldLine, 0, oldLineLength))
				{
					SBUtils.sbMove(newLine, 0, outputData[0], outPos, newLineLength);
					outPos += newLineLength;
					inPos += oldLineLength;
				}
				else
				{
					{
						outputData[0][outPos] = (byte)((byte)((int)inputBuffer[inPos] & 0xff));
						outPos++;
						inPos++;
					}
				}
			}
			// the tail may hold the start of a line break; keep it for the next call
			partialLength = buflen - inPos;
			convertedPartialBuffer[0] = new byte[0];
			if (partialLength > 0)
			{
				// Tail bytes that do not start a prefix of the old break are emitted. From the
				// first byte whose remaining bytes match the start of the old break, the rest is
				// kept as the next partial buffer.
				lastI = partialLength - 1;
				I = -1;
				for (;lastI >= ++I;)
				{
					if (!SBUtils.compareMem(inputBuffer, inPos + I, oldLine, 0, partialLength - I))
					{
						{
							outputData[0][outPos] = (byte)((byte)((int)inputBuffer[inPos + I] & 0xff));
							outPos++;
						}
						continue;
					}
					convertedPartialBuffer[0] = (byte[])ArrayHelper.resize(convertedPartialBuffer[0], new byte[partialLength - I], false, true);
					SBUtils.sbMove(inputBuffer, inPos + I, convertedPartialBuffer[0], 0, (convertedPartialBuffer[0] != null) ? convertedPartialBuffer[0].length : 0);
					break;
				}
			}
			// The output is trimmed to the bytes actually written.
			outputData[0] = (byte[])ArrayHelper.resize(outputData[0], new byte[outPos], false, true);
		}
		finally
		{
			byte[][] tmp_4 = new byte[1][];
			ArrayHelper.clearElement(tmp_4, 0);
			tmp_4[0] = inputBuffer;
			SBUtils.releaseArray(tmp_4);
		}
	}

	/**
	 * Serializes a copy-data extension for the two handles, frees the builder, and sends the bytes
	 * through extensionCmd, which does the connection check and any synchronous wait. The
	 * serialized bytes are released even if extensionCmd throws.
	 */
	public final boolean copyRemoteData(byte[] readHandle, long readOffset, byte[] writeHandle, long writeOffset, long dataLength)
	{
		TElSftpCopyDataExtension cpdata = new TElSftpCopyDataExtension();
		cpdata.setReadHandle(readHandle);
		cpdata.setReadOffset(readOffset);
		cpdata.setWriteHandle(writeHandle);
		cpdata.setWriteOffset(writeOffset);
		cpdata.setDataLength(dataLength);
		cpdata.saveToBuffer();
		byte[] bdata = cpdata.getExtData();

		Object[] tmp_1 = new Object[1];
		tmp_1[0] = cpdata;
		SBUtils.freeAndNil(tmp_1);
		cpdata = ((TElSftpCopyDataExtension)(tmp_1[0]));

		try
		{
			return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_DATA), bdata);
		}
		finally
		{
			byte[][] tmp_2 = new byte[1][];
			ArrayHelper.clearElement(tmp_2, 0);
			tmp_2[0] = bdata;
			SBUtils.releaseArray(tmp_2);
		}
	}

	public final void copyRemoteDataSync(byte[] readHandle, long readOffset, byte[] writeHandle, long writeOffset, long dataLength)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (copyRemoteData(readHandle,
			readOffset,
			writeHandle,
			writeOffset,
			dataLength) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Works like copyRemoteData but for paths. The builder takes FUseUTF8 and FRemoteCharset so
	 * both names are encoded like other paths, and the copy-file extension goes out through
	 * extensionCmd.
	 */
	public final boolean copyRemoteFile(String source, String destination, boolean overwrite)
	{
		TElSftpCopyFileExtension cpfile = new TElSftpCopyFileExtension();
		cpfile.setUseUTF8(FUseUTF8);
		cpfile.setRemoteCharset(FRemoteCharset);
		cpfile.setSource(source);
		cpfile.setDestination(destination);
		cpfile.setOverwrite(overwrite);
		cpfile.saveToBuffer();
		byte[] bdata = cpfile.getExtData();

		Object[] tmp_1 = new Object[1];
		tmp_1[0] = cpfile;
		SBUtils.freeAndNil(tmp_1);
		cpfile = ((TElSftpCopyFileExtension)(tmp_1[0]));

		try
		{
			return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_FILE), bdata);
		}
		finally
		{
			byte[][] tmp_2 = new byte[1][];
			ArrayHelper.clearElement(tmp_2, 0);
			tmp_2[0] = bdata;
			SBUtils.releaseArray(tmp_2);
		}
	}

	public final void copyRemoteFileSync(String source, String destination, boolean overwrite)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (copyRemoteFile(source,
			destination,
			overwrite) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Creates a file by sending an open request with fixed access mode 26 and no attributes. In
	 * synchronous mode the handle from the reply is left in FLastSyncHandle.
	 */
	public final boolean createFile(String fileName)
	{
		boolean result = false;
		if ((getActive() == false))
		{
			doError(6, "SFTP component not connected");
			return result;
		}
		// With null attributes, sendOpenFile builds default ones. It also queues mode 26 so
		// parseHandle can check the text bit when the handle arrives.
		sendOpenFile(encodeString(fileName), 26, null, 0);
		result = true;
		if (getSynchronousMode())
		{
			FSyncRequest = TElSftpOperation.soCreateFile;
			while (((FSyncRequest.fpcOrdinal()) != (FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
			{
				SBThreading.sleep(0);
			}
			FSyncRequest = FSyncRequestComplete = TElSftpOperation.soNone;
			if (FLastSyncError != 0)
			{
				result = false;
			}
		}
		return result;
	}

	/**
	 * Returns the handle doOpenFile stored during the wait.
	 */
	public final byte[] createFileSync(String fileName)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (createFile(fileName) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		return FLastSyncHandle;
	}

	/**
	 * Sends a LINK with the symbolic flag cleared. It returns false with no error event when the
	 * negotiated version is below 5.
	 */
	public final boolean createHardLink(String linkName, String existingFileName)
	{
		boolean create = false;
		if ((getActive() == false))
		{
			doError(6, "SFTP component not connected");
			return create;
		}
		// unsigned compare: needs SFTP version 5 or later
		if (((FSFTPVersion ^ 0x80000000)) < ((int)-(2147483643)))
		{
			return create;
		}
		sendLink(encodeString(linkName), encodeString(existingFileName), false);
		create = true;
		if (getSynchronousMode())
		{
			FSyncRequest = TElSftpOperation.soCreateHardLink;
			while (((FSyncRequest.fpcOrdinal()) != (FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
			{
				SBThreading.sleep(0);
			}
			FSyncRequest = FSyncRequestComplete = TElSftpOperation.soNone;
			if (FLastSyncError != 0)
			{
				create = false;
			}
		}
		return create;
	}

	public final void createHardLinkSync(String linkName, String existingFileName)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (createHardLink(linkName, existingFileName) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	public final boolean createSymLink(String linkName, String existingFileName)
	{
		boolean create = false;
		if ((getActive() == false))
		{
			doError(6, "SFTP component not connected");
			return create;
		}

		int fv;
		byte[] ln;
		byte[] ef;

		fv = (FSFTPVersion ^ 0x80000000);
		// Both names are encoded before the version picks SYMLINK or LINK, and both packet types
		// take the link name first.
		ln = encodeString(linkName);
		ef = encodeString(existingFileName);
		// unsigned compare: versions up to 5 use SYMLINK, later ones LINK
		if (fv <= ((int)-(2147483643)))
		{
			sendSymlink(ln, ef);
		}
		else
		{
			sendLink(ln, ef, true);
		}
		create = true;
		if (getSynchronousMode())
		{
			FSyncRequest = TElSftpOperation.soCreateSymLink;
			while (((FSyncRequest.fpcOrdinal()) != (FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
			{
				SBThreading.sleep(0);
			}
			FSyncRequest = FSyncRequestComplete = TElSftpOperation.soNone;
			if (FLastSyncError != 0)
			{
				create = false;
			}
		}
		return create;
	}

	public final void createSymLinkSync(String linkName, String existingFileName)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (createSymLink(linkName, existingFileName) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Converts a server string to text using the UTF-8 flag and, when a remote charset is set, the
	 * remote-to-local converter.
	 */
	public final String decodeString(byte[] value)
	{
		return SBSSHCommon.sshDecodeString(value, FUseUTF8, FRemoteEncodingToLocal);
	}

	/**
	 * Marks the client inactive, fires OnCloseConnection and tears down the running transfers. A
	 * synchronous wait that is still pending is released with code 0 and an empty comment.
	 */
	public final void doCloseConnection()
	{
		FActive = false;
		if (FOnCloseConnection.method.method != null)
		{
			FOnCloseConnection.invoke(this);
		}
		clearTransfers();
		// A wait already completed by doError keeps its error.
		if (getSynchronousMode() && FSyncRequestComplete.fpcOrdinal() != FSyncRequest.fpcOrdinal())
		{
			FLastSyncError = 0;
			FLastSyncComment = "";
			FSyncRequestComplete = FSyncRequest;
		}
	}

	/**
	 * Fires OnError in either mode. In synchronous mode it also stores the code and message and
	 * completes the wait, except while FSyncRequest has ordinal 6 or 15, or ordinal 10 with a
	 * removal manager present.
	 */
	public final void doError(int errorCode, String errorMessage)
	{
		if (FOnError.method.method != null)
		{
			FOnError.invoke(this, errorCode, errorMessage);
		}
		if ((getSynchronousMode()) && ((FSyncRequest.fpcOrdinal()) != 6) && ((FSyncRequest.fpcOrdinal()) != 15) && ((FSyncRequest.fpcOrdinal()) != 10 || (FRemovalManager == null)))
		{
			FLastSyncError = errorCode;
			FLastSyncComment = errorMessage;
			FSyncRequestComplete = FSyncRequest;
		}
	}

	/**
	 * Marks the client active once parseVersion accepts the version. OnOpenConnection fires here
	 * only in asynchronous mode, because handleTunnelOpen already fires it for synchronous
	 * clients. In synchronous mode the wait in open is released with code 0.
	 */
	public final void doOpenConnection()
	{
		FActive = true;
		if ((FOnOpenConnection.method.method != null) && (FSynchronousMode == false))
		{
			FOnOpenConnection.invoke(this);
		}
		if (getSynchronousMode())
		{
			FLastSyncError = 0;
			FLastSyncComment = "";
			FSyncRequestComplete = FSyncRequest;
		}
	}

	/**
	 * Fires OnOpenFile with the new handle. In synchronous mode it also completes the wait with
	 * code 0 and keeps an sbCopy of the handle in FLastSyncHandle.
	 */
	public final void doOpenFile(byte[] fileHandle)
	{
		if (FOnOpenFile.method.method != null)
		{
			FOnOpenFile.invoke(this, fileHandle);
		}
		if (getSynchronousMode())
		{
			FLastSyncError = 0;
			FLastSyncComment = "";
			FSyncRequestComplete = FSyncRequest;
			FLastSyncHandle = SBStrUtils.sbCopy(fileHandle);
		}
	}

	/**
	 * Hands a whole framed packet to the tunnel connection.
	 */
	public final void doSend(byte[] buffer, int index, int size)
	{
		FTunnelConnection.sendData(buffer, index, size);
	}

	/**
	 * Two-part send used when packet fragmentation is disabled; the header and the payload go out
	 * in one call.
	 */
	public final void doSend(byte[] preBuffer, int preIndex, int preSize, byte[] postBuffer, int postIndex, int postSize)
	{
		FTunnelConnection.sendData(preBuffer, preIndex, preSize, postBuffer, postIndex, postSize);
	}

	/**
	 * Fires OnSuccess. In synchronous mode it also completes the wait with code 0 and the message
	 * as comment, with the same exceptions as doError.
	 */
	public final void doSuccess(String message)
	{
		if (FOnSuccess.method.method != null)
		{
			FOnSuccess.invoke(this, message);
		}
		if ((getSynchronousMode()) && ((FSyncRequest.fpcOrdinal()) != 6) && ((FSyncRequest.fpcOrdinal()) != 15) && ((FSyncRequest.fpcOrdinal()) != 10 || (FRemovalManager == null)))
		{
			FLastSyncError = 0;
			FLastSyncComment = message;
			FSyncRequestComplete = FSyncRequest;
		}
	}

	/**
	 * Converts text to server bytes using the UTF-8 flag and, when a remote charset is set, the
	 * local-to-remote converter.
	 */
	public final byte[] encodeString(String value)
	{
		return SBSSHCommon.sshEncodeString(value, FUseUTF8, FRemoteEncodingFromLocal);
	}

	/**
	 * The String and byte overloads all reach extensionCmd(byte[], byte[]). A String name is
	 * turned into bytes with bytesOfString and back with stringOfBytes before encodeString applies
	 * the filename encoding.
	 */
	public final boolean extensionCmd(String extensionName)
	{
		return extensionCmd(extensionName, SBUtils.emptyArray());
	}

	public final boolean extensionCmd(String extensionName, byte[] data)
	{
		return extensionCmd(SBUtils.bytesOfString(extensionName), data);
	}

	public final boolean extensionCmd(byte[] extensionName)
	{
		return extensionCmd(extensionName, SBUtils.emptyArray());
	}

	/**
	 * Sends an EXTENDED request with the given name and raw payload. sendExtended records the name
	 * on the pending request so parseExtendedReply can route the reply. In synchronous mode it
	 * waits, and status 1 counts as success as well as 0.
	 */
	public final boolean extensionCmd(byte[] extensionName, byte[] data)
	{
		boolean __extension = false;

		if ((getActive() == false))
		{
			doError(6, "SFTP component not connected");
			return __extension;
		}

		// unsigned compare: needs SFTP version 3 or later
		if (((FSFTPVersion ^ 0x80000000)) < ((int)-(2147483645)))
		{
			// Below version 3 this throws instead of reporting through doError.
			throw new EElSFTPError(8, "Unsupported operation", (byte) 0);
		}

		byte[] encodedExtensionName;
		encodedExtensionName = encodeString(SBUtils.stringOfBytes(extensionName));

		sendExtended(encodedExtensionName, data);

		byte[][] tmp_1 = new byte[1][];
		ArrayHelper.clearElement(tmp_1, 0);
		tmp_1[0] = encodedExtensionName;
		SBUtils.releaseArray(tmp_1);

		__extension = true;

		if (getSynchronousMode())
		{
			// FLastSyncError is cleared after sending, so only errors reported during this wait
			// decide the result.
			FSyncRequest = TElSftpOperation.soExtension;
			FLastSyncError = 0;
			while (((FSyncRequest.fpcOrdinal()) != (FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
			{
				SBThreading.sleep(0);
			}
			FSyncRequest = FSyncRequestComplete = TElSftpOperation.soNone;
			if (FLastSyncError != 0 && FLastSyncError != 1)
			{
				__extension = false;
			}
		}

		return __extension;
	}

	public final void extensionCmdSync(String extensionName)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (extensionCmd(extensionName) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	public final void extensionCmdSync(String extensionName, byte[] data)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (extensionCmd(extensionName, data) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Writes the bytes still held in a text handle's raw cache at the handle's tracked offset, and
	 * waits for the status in synchronous mode. It returns true at once when nothing is cached,
	 * and false after doError for a missing connection or a non-text handle.
	 */
	public final boolean finalizeTextWrite(byte[] handle)
	{
		boolean finalizeTextWrite = false;
		byte[] cache = new byte[0];
		try
		{
			if ((getActive() == false))
			{
				doError(6, "SFTP component not connected");
				return finalizeTextWrite;
			}

			if (this.isTextHandle(handle) == false)
			{
				doError(105, "The supplied handle is not a text file handle");
				return finalizeTextWrite;
			}

			cache = this.getCacheForTextHandle(handle);
			if ((cache != null ? cache.length : 0) != 0)
			{
				if (getSynchronousMode())
				{
					// Here the wait is armed before the write is sent.
					FSyncRequest = TElSftpOperation.soWrite;
				}

				// The handle's cache is emptied first; the local copy in cache is what goes out.
				this.setCacheForTextHandle(handle, SBUtils.emptyArray());
				int[] tmp_2 = new int[1];
				tmp_2[0] = 0;
				sendWrite(handle,
					this.getRealOffsetForTextHandle(handle),
					cache,
					0,
					(cache != null) ? cache.length : 0,
					tmp_2);
				if (getSynchronousMode())
				{
					while (((FSyncRequest.fpcOrdinal()) != (FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
					{
						SBThreading.sleep(0);
					}
					FSyncRequest = FSyncRequestComplete = TElSftpOperation.soNone;
					if (FLastSyncError != 0)
					{
						finalizeTextWrite = false;
						return finalizeTextWrite;
					}
				}
			}

			finalizeTextWrite = true;
		}
		finally
		{
			byte[][] tmp_3 = new byte[1][];
			ArrayHelper.clearElement(tmp_3, 0);
			tmp_3[0] = cache;
			SBUtils.releaseArray(tmp_3);
		}
		return finalizeTextWrite;
	}

	public final void finalizeTextWriteSync(byte[] handle)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (finalizeTextWrite(handle) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

  /** <p>True while the client is active and a tunnel connection is assigned.</p>
  */
  public final boolean getActive() {
    return (FActive && (FTunnelConnection != null));
  }
  /** <p>Buffer size used for SFTP transfers; 128 KB by default.</p>
  */

  public int getSftpBufferSize() {
    return FSftpBufferSize;
  }


  public boolean getAutoAdjustTransferBlock() {
    return FAutoAdjustTransferBlock;
  }

  /**
   * Returns cloneArray of the raw cache of the first matching text handle, or an empty array when
   * the handle is not registered.
   */
  public final byte[] getCacheForTextHandle(byte[] handle) {
    byte[] result;
    int n;
    int i;
    result = SBUtils.emptyArray();
    n = FTextHandles.getCount() - 1;
    if (n < 0)
      return result;
    for (i = 0; i <= n; i++)
      if (SBUtils.compareContent(handle, ((TSBSftpTextHandleInfo)(FTextHandles.getItem(i))).Handle)) {
        result = SBUtils.cloneArray(((TSBSftpTextHandleInfo)(FTextHandles.getItem(i))).Cache);
        break;
      }
    return result;
  }

  /**
   * Same lookup as getCacheForTextHandle, but for the decoded cache.
   */
  public final byte[] getDecodedCacheForTextHandle(byte[] handle) {
    byte[] result;
    int n;
    int i;
    result = SBUtils.emptyArray();
    n = FTextHandles.getCount() - 1;
    if (n < 0)
      return result;
    for (i = 0; i <= n; i++)
      if (SBUtils.compareContent(handle, ((TSBSftpTextHandleInfo)(FTextHandles.getItem(i))).Handle)) {
        result = SBUtils.cloneArray(((TSBSftpTextHandleInfo)(FTextHandles.getItem(i))).DecodedCache);
        break;
      }
    return result;
  }

  public int getDownloadBlockSize() {
    return FDownloadBlockSize;
  }


  public TElSftpExtendedProperties getExtendedProperties() {
    return FExtendedProperties;
  }

  /** <p>Stores number of bytes read in the last read operation.</p> */
  public int getLastReadCount() {
    return FLastReadCount;
  }

  /** <p>Comment for the last synchronous operation.</p> */
  public String getLastSyncComment() {
    return FLastSyncComment;
  }


  /** <p>Error code from the last operation.</p> */
  public int getLastSyncError() {
    return FLastSyncError;
  }

  public byte[] getLocalNewLineConvention() {
    return FLocalNewLineConvention;
  }

  /**
   * Returns a copy of the handler, so changing the returned object leaves the client unchanged;
   * setMessageLoop replaces the handler.
   */
  public TSBSftpMessageLoopEvent getMessageLoop() {
    TSBSftpMessageLoopEvent result = new TSBSftpMessageLoopEvent();
    FMessageLoop.fpcDeepCopy(result);
    return result;
  }

  public byte[] getNewLineConvention() {
    return FNewLineConvention;
  }

  public TSBSftpAbsolutePathEvent getOnAbsolutePath() {
    TSBSftpAbsolutePathEvent result = new TSBSftpAbsolutePathEvent();
    FOnAbsolutePath.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpAvailableSpaceEvent getOnAvailableSpace() {
    TSBSftpAvailableSpaceEvent result = new TSBSftpAvailableSpaceEvent();
    FOnAvailableSpace.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpBlockTransferPreparedEvent getOnBlockTransferPrepared() {
    TSBSftpBlockTransferPreparedEvent result = new TSBSftpBlockTransferPreparedEvent();
    FOnBlockTransferPrepared.fpcDeepCopy(result);
    return result;
  }

  public TNotifyEvent getOnCloseConnection() {
    TNotifyEvent result = new TNotifyEvent();
    FOnCloseConnection.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpDataEvent getOnData() {
    TSBSftpDataEvent result = new TSBSftpDataEvent();
    FOnData.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpDirectoryListingEvent getOnDirectoryListing() {
    TSBSftpDirectoryListingEvent result = new TSBSftpDirectoryListingEvent();
    FOnDirectoryListing.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpErrorEvent getOnError() {
    TSBSftpErrorEvent result = new TSBSftpErrorEvent();
    FOnError.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpDataEvent getOnExtendedReply() {
    TSBSftpDataEvent result = new TSBSftpDataEvent();
    FOnExtendedReply.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpFileAttributesEvent getOnFileAttributes() {
    TSBSftpFileAttributesEvent result = new TSBSftpFileAttributesEvent();
    FOnFileAttributes.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpFileHashEvent getOnFileHash() {
    TSBSftpFileHashEvent result = new TSBSftpFileHashEvent();
    FOnFileHash.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpNameEvent getOnName() {
    TSBSftpNameEvent result = new TSBSftpNameEvent();
    FOnName.fpcDeepCopy(result);
    return result;
  }

  public TNotifyEvent getOnOpenConnection() {
    TNotifyEvent result = new TNotifyEvent();
    FOnOpenConnection.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpFileOpenEvent getOnOpenFile() {
    TSBSftpFileOpenEvent result = new TSBSftpFileOpenEvent();
    FOnOpenFile.fpcDeepCopy(result);
    return result;
  }

  public TSBProgressEvent getOnProgress() {
    TSBProgressEvent result = new TSBProgressEvent();
    FOnProgress.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpStatvfsEvent getOnStatVFS() {
    TSBSftpStatvfsEvent result = new TSBSftpStatvfsEvent();
    FOnStatVFS.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpSuccessEvent getOnSuccess() {
    TSBSftpSuccessEvent result = new TSBSftpSuccessEvent();
    FOnSuccess.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpTransferCompletedEvent getOnTransferCompleted() {
    TSBSftpTransferCompletedEvent result = new TSBSftpTransferCompletedEvent();
    FOnTransferCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBSftpVersionSelectEvent getOnVersionSelect() {
    TSBSftpVersionSelectEvent result = new TSBSftpVersionSelectEvent();
    FOnVersionSelect.fpcDeepCopy(result);
    return result;
  }


  /** <p>Error handling scheme for operations.</p> */
  public TSBOperationErrorHandling getOperationErrorHandling() {
    TSBOperationErrorHandling oehTryAllItems = TSBOperationErrorHandling.oehTryAllItems;
    return FOperationErrorHandling;
  }

  public int getPipelineLength() {
    return FPipelineLength;
  }

  /**
   * Returns the tracked remote offset of a text handle, or 0 when the handle is not registered.
   */
  public final long getRealOffsetForTextHandle(byte[] handle) {
    long result;
    int n;
    int i;
    result = 0;
    n = FTextHandles.getCount() - 1;
    if (n < 0)
      return result;
    for (i =  0; i <= n; i++)
      if (SBUtils.compareContent(handle, ((TSBSftpTextHandleInfo)(FTextHandles.getItem(i))).Handle)) {
        result = ((TSBSftpTextHandleInfo)(FTextHandles.getItem(i))).RealOffset;
        break;
      }
    return result;
  }

  /** <p>The character set to be used on the server side.</p> */
  public String getRemoteCharset() {
    return FRemoteCharset;
  }

  /** <p>Set to true to switch back to SBB3-compatible mode.</p>
  * <p>In SBB3 compatibility mode the OnData event fires only at operation completion.</p>
  */
  public boolean getSBB3Compatible() {
    return FSBB3Compatible;
  }

  /**
   * Returns null for any index outside 0 to count minus 1.
   */
  public final TSBSftpExtendedAttribute getSFTPExt(int i) {
    TSBSftpExtendedAttribute result;
    if ((i < 0) || (FSFTPExt.getCount() <= i))
      result = null;
    else 
      result = ((TSBSftpExtendedAttribute)(FSFTPExt.getItem(i)));
    return result;
  }

  public final int getSFTPExtCount() {
    return FSFTPExt.getCount();
  }

  public boolean getSynchronousMode() {
    return FSynchronousMode;
  }


  public final TElCustomSSHTunnel getTunnel() {
    return FTunnel;
  }

  /** <p>Size of transfer blocks used when uploading, in bytes.</p>
  */
  public int getUploadBlockSize() {
    return FUploadBlockSize;
  }

  public boolean getUseUTF8() {
    return FUseUTF8;
  }

  public boolean getUseUTF8OnV3() {
    return FUseUTF8OnV3;
  }

  /** <p>Version of SFTP protocol used for the current connection.</p>
  */
  public short getVersion() {
    return FVersion;
  }

  public short getVersions() {
    return FVersions;
  }

  /**
   * Runs when a removeFiles run ends. It copies the manager's error codes, messages and file
   * names, frees the manager, and then either reports the failures as one combined error or calls
   * doSuccess. Example: failures on a with code 2 and no message and on b with code 3 and message
   * denied give the header line, then a (error 2, no message) and b (error 3, denied) on separate
   * lines, and FLastSyncError 3, the last code in the list.
   */
  public final void handleRemovalManagerFinish(EventSender Sender) {
    String comment;
    TElStringList errors,
    filenames;
    int err = 0;
    int i;
    // Completion is marked first; FLastSyncError and FLastSyncComment are written further down in
    // this same call.
    if (FSynchronousMode)
      FSyncRequestComplete = FSyncRequest;
    errors = new TElStringList();
    try {
      filenames = new TElStringList();
      try {
        // The lists are copied because the manager is freed right after.
        errors.assignDeep(FRemovalManager.getErrorList());
        filenames.assign(FRemovalManager.getErrorFilenames());
        Object[] managerHolder = {FRemovalManager};
        SBUtils.freeAndNil(managerHolder);
        FRemovalManager = (TElSftpRemovalManager) managerHolder[0];
        // A combined report is built only under error handling ordinal 0 and only when errors
        // exist. Otherwise the run ends through doSuccess with the current comment.
        if ((errors.getCount() > 0) && (FOperationErrorHandling.fpcOrdinal() == 0)) {
          comment = "Failed to remove files:\r\n";
          int last0 = errors.getCount() - 1;
          int first0 = 0;
          if (first0 <= last0)
            for (i = first0; i <= last0; i++) {
              // Each entry's object holds the error code as an Integer, and an empty message is
              // shown as no message.
              err = ((Integer)(errors.getObject(i)));
              String __tempvar__0 = errors.getString(i);
              String s = (SBStrUtils.stringIsEmpty(__tempvar__0) ? "no message" : __tempvar__0);
              comment = comment + filenames.getString(i) + " (error " + SBStrUtils.intToStr(err) + ", " + s + ")";
              if (errors.getCount() - 1 != i)
                comment = comment + "\r\n";
            }
          FLastSyncError = err;
          FLastSyncComment = comment;
          FSyncRequestComplete = FSyncRequest;
          // In asynchronous mode OnError receives the combined report. In synchronous mode the
          // Sync wrapper raises it from the stored fields.
          if (!getSynchronousMode()) 
            if (FOnError.method.method != null)
              FOnError.invoke(this, err, comment);
        } else 
          doSuccess(FLastSyncComment);
        return;
      }
      finally {
        SBUtils.freeAndNil(new Object[]{filenames});
      }
    }
    finally {
      SBUtils.freeAndNil(new Object[]{errors});
    }
  }

  /**
   * Forwards removal progress to OnProgress. Without a handler, the cancel flag stays as the
   * manager set it.
   */
  public final void handleRemovalManagerProgress(EventSender Sender, long SourceBytes, long ResultBytes, TSBBoolean Cancel) {
    if (FOnProgress.method.method != null)
      FOnProgress.invoke(this, SourceBytes, ResultBytes, Cancel);
  }

  /**
   * Returns the id that sendRemoveFile used, so the manager can match the STATUS replies that
   * parseStatus passes to processStatus.
   */
  public final int handleRemovalManagerRemovalRequest(EventSender Sender, String filename) {
    int[] result = {0};
    byte[] slice = null;
    slice = encodeString(filename);
    sendRemoveFile(slice, result);
    return result[0];
  }

  /**
   * Stores raw remote text in the cache of the manager's handle. Conversion happens when the
   * transfer finishes.
   */
  public final void handleTransferManagerASCIIData(EventSender Sender, byte[] Data) {
    appendToTextHandleCache(((TElSftpTransferManager)Sender).getHandle(), Data, 0, Data != null ? Data.length : 0);
  }

  /**
   * Outside compatibility mode each block goes straight to OnData. In compatibility mode the
   * blocks collect in FDataSpool until handleTransferManagerFinish.
   */
  public final void handleTransferManagerData(EventSender Sender, byte[] Data) {
    if (!FSBB3Compatible) {
      if (FOnData.method.method != null)
        FOnData.invoke(this, Data);
    }
 else {
      int oldLength = FDataSpool != null ? FDataSpool.length : 0;
      FDataSpool = (byte[])(ArrayHelper.resize(FDataSpool, new byte[(Data != null ? Data.length : 0) + oldLength], false, true));
      SBUtils.sbMove(Data, 0, FDataSpool, oldLength, Data != null ? Data.length : 0);
    }
  }

  /**
   * Collects a finished transfer's results, frees the manager and reports the outcome. What is
   * reported depends on compatibility mode, direction and text mode.
   */
  public final void handleTransferManagerFinish(EventSender Sender) {
    byte[] Data = new byte[0];
    byte[] Spool = new byte[0];
    int Error = 0;
    String Comment = "";
    TSBSftpTransferDirection Direction = TSBSftpTransferDirection.tdDownload;
    boolean TextMode = false;
    byte[] HandleData = SBUtils.emptyArray();
    try {
      // The results are read before the manager is removed from FTransfers and freed, since Sender
      // is freed afterwards.
      FReceivedSize = ((TElSftpTransferManager)Sender).getReceived();
      Direction = ((TElSftpTransferManager)Sender).getDirection();
      TextMode = ((TElSftpTransferManager)Sender).getTextMode();
      HandleData = ((TElSftpTransferManager)Sender).getHandle();
      Error = ((TElSftpTransferManager)Sender).getLastError();
      Comment = ((TElSftpTransferManager)Sender).getLastComment();
      FTransfers.remove(Sender);
      SBUtils.freeAndNil(new Object[]{Sender});
      if (!FSBB3Compatible) {
        // ordinal 0: download
        if (TextMode && Direction.fpcOrdinal() == 0) {
          // Converting with no new input turns the raw text cached by the ASCII callback into
          // local line endings. An incomplete break stays in the cache. The converted text is
          // appended to the decoded cache that read serves from, and OnData receives it.
          byte[][] dataRef = new byte[][]{Data};
          byte[][] spoolRef = new byte[][]{Spool};
          convertNewLine(FNewLineConvention, FLocalNewLineConvention, getCacheForTextHandle(HandleData), null, 0, 0, dataRef, spoolRef);
          Data = dataRef[0];
          Spool = spoolRef[0];
          setCacheForTextHandle(HandleData, Spool);
          appendToTextHandleDecodedCache(HandleData, Data, 0, Data != null ? Data.length : 0);
          if (FOnData.method.method != null)
            FOnData.invoke(this, Data);
        }
        // A manager error is copied into the sync fields without a doError call. Outside
        // compatibility mode, parseStatus already reports read and write statuses.
        if (Error != 0) {
          FLastSyncError = Error;
          FLastSyncComment = Comment;
        }
        // Asynchronous clients learn of completion through OnTransferCompleted, with the received
        // count narrowed to int. Synchronous waits are released instead.
        if (!FSynchronousMode) {
          if (FOnTransferCompleted.method.method != null)
            FOnTransferCompleted.invoke(this, (int)(FReceivedSize));
        }
 else 
          FSyncRequestComplete = FSyncRequest;
      }
 else {
        // ordinal 0: download, ordinal 1: upload
        if (Direction.fpcOrdinal() == 0) {
          // A binary download hands OnData the whole spool. A text download converts the cached
          // raw text as in the branch above but does not fill the decoded cache.
          if (FOnData.method.method != null) {
            if (!TextMode)
              FOnData.invoke(this, FDataSpool);
 else {
              byte[][] dataRef = new byte[][]{Data};
              byte[][] spoolRef = new byte[][]{Spool};
              convertNewLine(FNewLineConvention, FLocalNewLineConvention, getCacheForTextHandle(HandleData), null, 0, 0, dataRef, spoolRef);
              Data = dataRef[0];
              Spool = spoolRef[0];
              setCacheForTextHandle(HandleData, Spool);
              if (FOnData.method.method != null)
                FOnData.invoke(this, Data);
            }
          }
        }
 else if (Direction.fpcOrdinal() == 1) 
          doSuccess(FLastSyncComment);
        // An upload finishing in compatibility mode was reported just above through doSuccess,
        // because parseStatus skips read and write statuses in this mode.
        if (FSynchronousMode)
          FSyncRequestComplete = FSyncRequest;
      }
    }
    finally {
      SBUtils.releaseArray(new byte[][]{Spool});
      SBUtils.releaseArray(new byte[][]{Data});
      SBUtils.releaseString(new String[]{Comment});
    }
  }

	/// 
	///  Processes transfer manager events.
	/// Event sender.
	/// Number of bytes processed.
	/// Total number of bytes to be processed.
	/// Abort the transfer operation.
	/// 
	public final void handleTransferManagerProgress(EventSender sender, long processed, long total, TSBBoolean abort)
	{
		// Without a progress handler the abort flag is cleared, so the transfer goes on.
		if (FOnProgress.method.method == null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(abort);
		}
		else
		{
			FOnProgress.invoke(this, processed, total, abort);
		}
	}

	/// 
	///  Processes transfer manager read requests.
	/// Event sender.
	/// Handle of the file to read data from.
	/// Real offset of data to read.
	/// Number of bytes to read.
	/// ID of the incoming package.
	/// 
	public final int handleTransferManagerReadRequest(EventSender sender, byte[] handle, long offset, int size)
	{
		// FCurrentID is read before sendRead because sending increments it. parseData passes each
		// DATA reply's id to the managers' processData.
		int result;
		result = FCurrentID;
		sendRead(handle, offset, 0, size, 0);
		return result;
	}

	/// 
	///  Processes transfer manager write requests.
	/// Event sender.
	/// Handle of the file to write data to.
	///  The byte array to write to the stream. 
	///  The offset in buffer at which to begin writing from. 
	///  Real offset to write data at.
	///  The maximum number of bytes to write. 
	/// Number of bytes written.
	/// 
	public final int handleTransferManagerWriteRequest(EventSender sender, byte[] handle, byte[] buf, int offset, long realOffset, int size, boolean lastBlock)
	{
		// Returns the request id that sendWrite assigned, not a byte count. parseStatus later
		// passes that id to each manager's processStatus.
		int result;
		result = 0;
		byte[] Tmp = new byte[0];
		byte[] CacheData = new byte[0];
		try
		{
			// Binary writes, and text writes whose two conventions are equal, go out unchanged at
			// the manager's offset.
			if (!((TElSftpTransferManager) sender).getTextMode() || SBUtils.compareContent(FNewLineConvention, FLocalNewLineConvention))
			{
				int[] wr = new int[1];
				wr[0] = 0;
				sendWrite(handle, realOffset, buf, offset, size, wr);
				result = wr[0];
			}
			else
			{
				// Text mode: convert line endings and write at the tracked real offset
				byte[] oldnlc;
				byte[] newnlc;
				oldnlc = FLocalNewLineConvention;
				newnlc = FNewLineConvention;
				byte[] oldCache;
				oldCache = getCacheForTextHandle(handle);
				{
					// Local endings become server endings. A break cut at the block end is kept in
					// the cache and joined with the next block; for example, a block ending in CR
					// with CRLF as the local convention holds back that CR.
					byte[][] tmpOut = new byte[1][]; ArrayHelper.initAt(tmpOut, 0); tmpOut[0] = Tmp; byte[][] cacheOut = new byte[1][]; ArrayHelper.initAt(cacheOut, 0); cacheOut[0] = CacheData; convertNewLine(oldnlc, newnlc, oldCache, buf, offset, size, tmpOut, cacheOut); Tmp = tmpOut[0]; CacheData = cacheOut[0]; 
				}
				setCacheForTextHandle(handle, CacheData);
				long realo;
				realo = getRealOffsetForTextHandle(handle);
				int cl;
				cl = 0;
				{
					int [] written = new int[1]; written[0] = cl; sendWrite(handle, realo, Tmp, 0, Tmp != null ? Tmp.length : 0, written); cl = written[0]; 
				}
				result = cl;
				// The tracked offset moves by the converted length, because converted and local
				// positions differ. Example: 100 local bytes holding 10 CRLF pairs become 90 bytes
				// with LF endings and move the offset by 90.
				setRealOffsetForTextHandle(handle, realo + (Tmp != null ? Tmp.length : 0));
			}
		}
		finally
		{
			byte[][] tmpRef = new byte[1][]; ArrayHelper.initAt(tmpRef, 0); tmpRef[0] = Tmp; SBUtils.releaseArray(tmpRef); Tmp = tmpRef[0]; 
			byte[][] cacheRef = new byte[1][]; ArrayHelper.initAt(cacheRef, 0); cacheRef[0] = CacheData; SBUtils.releaseArray(cacheRef); CacheData = cacheRef[0]; 
		}
		return result;
	}

	////////
	// Tunnels
	////////
	
	/// 
	///  Processes the tunnel close event.
	/// The event source.
	///  The tunnel connection that was closed. 
	/// 
	public final void handleTunnelClose(EventSender sender, TElSSHTunnelConnection connection)
	{
		// The tunnel closing ends the SFTP session through doCloseConnection.
		doCloseConnection();
	}

	/**
	 * A channel close is reported as error 103 before the session is marked closed.
	 */
	public final void handleTunnelConnectionClose(EventSender sender, TSSHCloseType closeType)
	{
		doError(103, "Connection closed by lower level protocol");
		doCloseConnection();
	}

	/// 
	///  Processes the tunnel data event.
	/// The event source.
	/// Data sent by the server.
	/// 
	public final void handleTunnelConnectionData(EventSender sender, byte[] buf)
	{
		// Grows FInBuffer when the free space after FInBufferIndex is smaller than the chunk,
		// appends the chunk, and parses every packet that is now complete.
		int l;
		if (buf != null)
		{
			l = buf.length;
		}
		else
		{
			l = 0;
		}
		if ((FInBuffer != null ? FInBuffer.length : 0) - FInBufferIndex < l)
		{
			FInBuffer = (byte[]) ArrayHelper.resizeArray(FInBuffer, new byte[FInBufferIndex + l], false, true);
		}
		SBUtils.sbMove(buf, 0, FInBuffer, FInBufferIndex, l);
		FInBufferIndex += l;
		analizeBuffer();
	}

	/**
	 * Channel errors become error 102 and end the session; the channel's own code is not passed
	 * on.
	 */
	public final void handleTunnelConnectionError(EventSender sender, int errorCode)
	{
		doError(102, "Tunnel Error");
		doCloseConnection();
	}

	/// 
	///  Processes the tunnel data event.
	/// The event source.
	/// Data sent by the server.
	/// 
	public final void handleTunnelConnectionExtendedData(EventSender sender, byte[] buf)
	{
		// The extended-data bytes are not added to the buffer; this only runs the parser again
		// over what is already buffered.
		analizeBuffer();
	}

	/**
	 * Tunnel-level errors are handled like channel errors: error 102, then the session ends.
	 */
	public final void handleTunnelError(EventSender sender, int errorCode, EventSender errorSource)
	{
		doError(102, "Tunnel Error");
		doCloseConnection();
	}

	/// 
	///  Called when a tunnel is opened.
	/// The event source.
	///  The created tunnel connection object. 
	/// 
	public final void handleTunnelOpen(EventSender sender, TElSSHTunnelConnection tunnel) throws ClassNotFoundException
	{
		// Takes over the new channel and routes its data, error and close events to this client.
		// Asynchronous clients send INIT at once through openInternal. Synchronous clients are
		// only marked active and told through OnOpenConnection; open later sends INIT and waits
		// for the version.
		FTunnelConnection = (TElSSHClientTunnelConnection) tunnel;
		FTunnelConnection.setOnData( new TSSHDataEvent(this, "handleTunnelConnectionData", new Class[]{ EventSender.class, Class.forName("[B")}));
		FTunnelConnection.setOnExtendedData( new TSSHDataEvent(this, "handleTunnelConnectionExtendedData", new Class[]{ EventSender.class, Class.forName("[B")}));
		FTunnelConnection.setOnError( new TSSHErrorEvent(this, "handleTunnelConnectionError", new Class[]{ EventSender.class, Integer.TYPE}));
		FTunnelConnection.setOnClose( new TSSHChannelCloseEvent(this, "handleTunnelConnectionClose", new Class[]{ EventSender.class, TSSHCloseType.class}));
		if (!getSynchronousMode())
		{
			openInternal();
		}
		else
		{
			FActive = true;
			if (FOnOpenConnection.method.method != null)
			{
				FOnOpenConnection.invoke(this);
			}
		}
	}

	/**
	 * Built-in message loop: it keeps a wait going while its request is not completed and adds no
	 * work of its own.
	 */
	public final boolean intMessageLoop()
	{
		boolean result;
		result = FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal();
		return result;
	}

	/**
	 * Removes and returns the oldest queued open request, or null when the queue is empty.
	 */
	public final void intPopOpenRequest(TSBSftpOpenRequestInfo[] req)
	{
		req[0] = null;
		if (FOpenRequests.getCount() <= 0)
		{
			req[0] = null;
		}
		else
		{
			req[0] = (TSBSftpOpenRequestInfo) FOpenRequests.getItem(0);
			FOpenRequests.removeAt(0);
		}
	}

	public final void intPushOpenRequest(TSBSftpOpenRequestInfo req)
	{
		FOpenRequests.add_2(req);
	}

	/**
	 * Reports whether the handle's bytes match a registered text handle.
	 */
	public final boolean isTextHandle(byte[] handle)
	{
		boolean result;
		result = false;
		int i;
		i = 0;
		if (FTextHandles.getCount() - 1 >= i)
		{
			do
			{
				{
					if (SBUtils.compareContent(handle, ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Handle))
					{
						result = true;
						break;
					}
				}
			} while (!(FTextHandles.getCount() - 1 == i++));
		}
		return result;
	}

	/**
	 * Sends MKDIR for the encoded path with the given attributes, or with defaults when they are
	 * null, and waits in synchronous mode.
	 */
	public final boolean makeDirectory(String path, TElSftpFileAttributes attributes)
	{
		boolean result;
		result = false;
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
		}
		else
		{
			sendMkDir(encodeString(path), attributes);
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soMakeDirectory;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke())
				{
					SBThreading.sleep(0);
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				if (FLastSyncError != 0)
				{
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	public final void makeDirectorySync(String path, TElSftpFileAttributes attributes)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!makeDirectory(path, attributes))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Uses the make-temp-folder extension with an empty payload.
	 */
	public final boolean makeTempFolder()
	{
		boolean result;
		result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_MAKE_TEMP_FOLDER), SBUtils.emptyArray());
		return result;
	}

	public final void makeTempFolderSync()
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!makeTempFolder())
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Starts the SFTP session on an already open tunnel in synchronous mode. It resets state,
	 * sends INIT, and waits until parseVersion opens or closes the session. Status 1 is accepted
	 * as success as well as 0.
	 */
	public final boolean open()
	{
		boolean result;
		result = false;
		// The license check comes first; a key that is set but does not include package 15 raises
		// EElLicenseError.
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(15))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		// Asynchronous clients are opened from handleTunnelOpen instead, so here the mode mismatch
		// goes to doError.
		if (!getSynchronousMode())
		{
			doError(-1, "SFTP Client is not in synchronous mode");
		}
		else
		{
			if (getActive())
			{
				openInternal();
				// soVersion is armed after openInternal has sent INIT; doOpenConnection or doError
				// completes it.
				FSyncRequest = TElSftpOperation.soVersion;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke())
				{
					SBThreading.sleep(0);
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				if (FLastSyncError == 0 || FLastSyncError == 1)
				{
					result = true;
				}
			}
			else
			{
				doError(6, "SFTP component not connected");
			}
		}
		return result;
	}

	/**
	 * Sends OPENDIR. In synchronous mode doOpenFile leaves the directory handle in
	 * FLastSyncHandle.
	 */
	public final boolean openDirectory(String path)
	{
		boolean result;
		result = false;
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
		}
		else
		{
			sendOpenDir(encodeString(path));
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soOpenDirectory;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke())
				{
					SBThreading.sleep(0);
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				if (FLastSyncError != 0)
				{
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	public final byte[] openDirectorySync(String path)
	{
		byte[] result;
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!openDirectory(path))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		result = FLastSyncHandle;
		return result;
	}

	/**
	 * openMode is passed to sendOpenFile as its share mode; the shorter overload passes 0.
	 */
	public final boolean openFile(String path, int accessMode, int openMode, TElSftpFileAttributes attributes)
	{
		boolean result;
		result = false;
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
		}
		else
		{
			sendOpenFile(encodeString(path), accessMode, attributes, openMode);
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soOpenFile;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke())
				{
					SBThreading.sleep(0);
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				if (FLastSyncError != 0)
				{
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	public final boolean openFile(String path, int accessMode, TElSftpFileAttributes attributes)
	{
		boolean result;
		result = false;
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
		}
		else
		{
			sendOpenFile(encodeString(path), accessMode, attributes, 0);
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soOpenFile;
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke())
				{
					SBThreading.sleep(0);
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				if (FLastSyncError != 0)
				{
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	public final byte[] openFileSync(String path, int accessMode, int openMode, TElSftpFileAttributes attributes)
	{
		byte[] result;
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!openFile(path, accessMode, openMode, attributes))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		result = FLastSyncHandle;
		return result;
	}

	public final byte[] openFileSync(String path, int accessMode, TElSftpFileAttributes attributes)
	{
		byte[] result;
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!openFile(path, accessMode, attributes))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		result = FLastSyncHandle;
		return result;
	}

	/**
	 * Clears all session state, seeds the random generator, restores CRLF as the server
	 * convention, and sends INIT. reset also releases any pending wait.
	 */
	public final void openInternal()
	{
		reset();
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		// Resetting to CRLF here means a value set before the session through setNewLineConvention
		// does not survive; parseVersion then picks the value for this server.
		FNewLineConvention = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
		sendFxpInit();
	}

	/**
	 * Wraps the path in a TElSftpStream bound to this client.
	 */
	public final TElSftpStream openStream(String path, int access)
	{
		TElSftpStream Result;
		Result = new TElSftpStream(this, path, access);
		return Result;
	}

	public final void openSync()
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!open())
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/// 
	///  Parses attributes received from the server.
	/// Pointer to the buffer.
	/// The size of the buffer.
	/// 
	public final void parseAttrs(byte[] buf, int size)
	{
		// Handles an ATTRS reply. The id comes first, and the rest is parsed into a temporary
		// attributes object that is freed after OnFileAttributes returns, so a handler must copy
		// whatever it keeps. A parse failure ends the session with error 101.
		byte[] Tmp = new byte[0];
		try
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "ParseAttrs", "");
			}
			TElSftpFileAttributes attrs;
			attrs = new TElSftpFileAttributes();
			try
			{
				int l;
				TSBSftpRequestInfo ri;
				try
				{
					l = SBSSHUtils.readLength(buf, 0, size);
					Tmp = (byte[]) ArrayHelper.resizeArray(Tmp, new byte[size], false, true);
					SBUtils.sbMove(buf, 4, Tmp, 0, size - 4);
					parseFileAttributes(Tmp, size - 4, attrs);
				}
				catch (Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e))
						throw e;
					else
					{
						doError(101, "Invalid Packet");
						doCloseConnection();
						FTunnelConnection.close(false);
						return;
					}
				}
				{
					// The pending request is removed and freed; its type is not needed here.
					TSBSftpRequestInfo[] reqs = new TSBSftpRequestInfo[1]; popRequest(l, reqs); ri = reqs[0]; { Object[] riRef = new Object[1]; riRef[0] = ri; SBUtils.freeAndNil(riRef); ri = (TSBSftpRequestInfo) riRef[0]; } 
				}
				if (FOnFileAttributes.method.method != null)
				{
					FOnFileAttributes.invoke(this, attrs);
				}
			}
			finally
			{
				{
					Object[] attrsRef = new Object[1]; attrsRef[0] = attrs; SBUtils.freeAndNil(attrsRef); attrs = (TElSftpFileAttributes) attrsRef[0]; 
				}
			}
			// Completion is set even when no synchronous wait is active, which just leaves both
			// fields equal.
			FSyncRequestComplete = FSyncRequest;
		}
		finally
		{
			byte[][] tmpRef = new byte[1][]; ArrayHelper.initAt(tmpRef, 0); tmpRef[0] = Tmp; SBUtils.releaseArray(tmpRef); Tmp = tmpRef[0]; 
		}
	}

	/// 
	///  Parses data received from the server.
	/// Pointer to the buffer.
	/// The size of the buffer.
	/// 
	public final void parseData(byte[] buf, int size)
	{
		// Handles a DATA reply. It reads the request id and the data length, drops the pending
		// request, and offers the data starting at offset 8 to each transfer manager until one's
		// processData claims it.
		int ReqId;
		int PacketLength;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[1]; ArrayHelper.initStringAt(msg, 0); msg[0] = ""; ArrayHelper.concat(msg, "Length: ", SBStrUtils.intToStr(size));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "ParseData", msg[0]);
		}
		try
		{
			ReqId = SBSSHUtils.readLength(buf, 0, size);
			// The second field is the data string's length prefix, so the data starts right after
			// it at offset 8.
			PacketLength = SBSSHUtils.readLength(buf, 4, size);
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e))
				throw e;
			else
			{
				doError(101, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				return;
			}
		}
		{
			TSBSftpRequestInfo[] reqs = new TSBSftpRequestInfo[1]; popRequest(ReqId, reqs); TSBSftpRequestInfo ri = reqs[0]; { Object[] riRef = new Object[1]; riRef[0] = ri; SBUtils.freeAndNil(riRef); ri = (TSBSftpRequestInfo) riRef[0]; } 
		}
		// The hand-off runs under the transfer lock that read also holds while a manager runs.
		FTransferCS.waitToWrite();
		try
		{
			{
				int i;
				i = 0;
				if (FTransfers.getCount() - 1 >= i)
				{
					do
					{
						{
							if (((TElSftpTransferManager) FTransfers.getItem(i)).processData(ReqId, buf, 8, PacketLength))
							{
								break;
							}
						}
					} while (!(FTransfers.getCount() - 1 == i++));
				}
			}
		}
		finally
		{
			FTransferCS.done();
		}
	}

	/**
	 * Handles an EXTENDED_REPLY by looking up the extension name that sendExtended stored on the
	 * pending request. Check-file, space-available and statvfs replies with a handler set are
	 * parsed and passed on. Anything else, or a check-file reply whose handler leaves Handled
	 * true, goes to OnExtendedReply as raw bytes.
	 */
	public final int parseExtendedReply(byte[] packet, int length) {
		int result;
		int ID;
		String ExtType;
		byte[] Data;
		TSBSftpRequestInfo Info;
		TSBBoolean Handled = new TSBBoolean();
		TElSftpCheckFileReply CheckFileReply;
		TElSftpSpaceAvailableReply SAReply;
		TElSftpStatVFSReply StatVFSReply;
		ExtType = "";
		Data = new byte[0];
		result = 0;

		try {
			if (SBDumper.Dumper != null && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "ParseExtendedReply", "");
			}
			try {
				ID = SBSSHUtils.readLength(packet, 0, length);
			} catch (Exception Exception) {
				if (SBBaseClasses.defaultExceptionHandler(Exception)) throw Exception;
				doError(101, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				return result;
			}

			TSBSftpRequestInfo[] infoHolder = new TSBSftpRequestInfo[1];
			popRequest(ID, infoHolder);
			Info = infoHolder[0];

			if (Info == null) {
				// An unknown id raises EElSFTPError 5 instead of being reported through doError.
				throw new EElSFTPError(5, "Invalid request id", (byte) 0);
			}

			ExtType = Info.ExtType;
			Data = (byte[]) ArrayHelper.resizeArray(Data, new byte[length - 4], false, true);
			SBUtils.sbMove(packet, 4, Data, 0, length - 4);
			// Handled starts true and is cleared only when a typed handler takes the reply.
			TSBBoolean.assign(true).fpcDeepCopy(Handled);
			byte[] extName = SBUtils.bytesOfString(ExtType);
			if ((SBUtils.compareContent(extName, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_CHECK_FILE_NAME)) || SBUtils.compareContent(extName, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE))) && FOnFileHash.method.method != null) {
				CheckFileReply = new TElSftpCheckFileReply();
				try {
					CheckFileReply.setReplyData(Data);
					if (!CheckFileReply.loadFromBuffer()) {
						doError(101, "Invalid Packet");
						doCloseConnection();
						FTunnelConnection.close(false);
					} else {
						// The file hash handler receives the flag and may set it back to true so
						// that OnExtendedReply also fires.
						TSBBoolean.assign(false).fpcDeepCopy(Handled);
						FOnFileHash.invoke(this, CheckFileReply, Handled);
					}
				} finally {
					Object[] stab = new Object[1];
					stab[0] = CheckFileReply;
					SBUtils.freeAndNil(stab);
					CheckFileReply = (TElSftpCheckFileReply) stab[0];
				}
			} else {
				if (SBUtils.compareContent(extName, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE)) && FOnAvailableSpace.method.method != null) {
					SAReply = new TElSftpSpaceAvailableReply();
					try {
						SAReply.setReplyData(Data);
						// A reply that does not parse ends the session with error 101, as in the
						// other two typed cases.
						if (!SAReply.loadFromBuffer()) {
							doError(101, "Invalid Packet");
							doCloseConnection();
							FTunnelConnection.close(false);
						} else {
							TSBBoolean.assign(false).fpcDeepCopy(Handled);
							FOnAvailableSpace.invoke(this, SAReply);
						}
					} finally {
						Object[] stab = new Object[1];
						stab[0] = SAReply;
						SBUtils.freeAndNil(stab);
						SAReply = (TElSftpSpaceAvailableReply) stab[0];
					}
				} else {
					if (SBUtils.compareContent(extName, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_STATVFS)) && FOnStatVFS.method.method != null) {
						StatVFSReply = new TElSftpStatVFSReply();
						try {
							StatVFSReply.setReplyData(Data);
							if (!StatVFSReply.loadFromBuffer()) {
								doError(101, "Invalid Packet");
								doCloseConnection();
								FTunnelConnection.close(false);
							} else {
								TSBBoolean.assign(false).fpcDeepCopy(Handled);
								FOnStatVFS.invoke(this, StatVFSReply);
							}
						} finally {
							Object[] stab = new Object[1];
							stab[0] = StatVFSReply;
							SBUtils.freeAndNil(stab);
							StatVFSReply = (TElSftpStatVFSReply) stab[0];
						}
					}
				}
			}

			if (TSBBoolean.and(Handled, FOnExtendedReply.method.method != null)) {
				FOnExtendedReply.invoke(this, Data);
			}

			// The wait is completed without doSuccess, so FLastSyncError keeps the 0 that
			// extensionCmd set.
			FSyncRequestComplete = FSyncRequest;
		} finally {
			String[] stab0 = new String[1];
			stab0[0] = ExtType;
			SBUtils.releaseString(stab0);

			byte[][] stab1 = new byte[1][];
			stab1[0] = Data;
			SBUtils.releaseArray(stab1);
		}

		return result;
	}

	/**
	 * Delegates to the attributes object with the negotiated version. parseName uses the return
	 * value as the number of bytes consumed.
	 */
	public final int parseFileAttributes(byte[] packet, int length,
			TElSftpFileAttributes attributes) {
		return attributes.loadFromBuffer(packet, length, FSFTPVersion);
	}

	/**
	 * Handles a HANDLE reply. It reads the id and handle, drops the pending request, pops the
	 * oldest queued open mode and registers the handle as a text handle when that mode asks for
	 * it, then reports the handle through doOpenFile.
	 */
	public final void parseHandle(byte[] packet, int length) {
		int r;
		byte[] handle;
		int reqType;
		handle = new byte[0];

		try {
			if (SBDumper.Dumper != null && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "ParseHandle", "");
			}
			try {
				r = SBSSHUtils.readLength(packet, 0, length);
				handle = SBSSHUtils.readBuffer(packet, 4, length);
			} catch (Exception Exception) {
				if (SBBaseClasses.defaultExceptionHandler(Exception)) throw Exception;
				doError(101, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				return;
			}

			TSBSftpRequestInfo[] infoHolder = new TSBSftpRequestInfo[1];
			popRequest(r, infoHolder);
			Object[] stab = new Object[1];
			stab[0] = infoHolder[0];
			SBUtils.freeAndNil(stab);

			int[] stack2 = new int[1];
			stack2[0] = 0;
			// Open modes are matched by order, so each HANDLE reply must consume exactly one
			// queued entry.
			popOpenRequest(stack2);
			reqType = stack2[0];
			// 0x40 marks a handle opened in text mode
			if ((reqType & 0x40) == 0x40) {
				addTextHandleToList(handle);
			}

			doOpenFile(handle);
		} finally {
			byte[][] stab = new byte[1][];
			stab[0] = handle;
			SBUtils.releaseArray(stab);
		}
	}

	public final void parseName(byte[] packet, int length) {
		TElSftpFileInfo[] infos;
		byte[] buf1;
		byte[] lastBuf;
		int cnt;
		infos = new TElSftpFileInfo[0];
		buf1 = new byte[0];
		lastBuf = new byte[0];
		cnt = 0;

		try {
			if (SBDumper.Dumper != null && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "ParseName", "");
			}
			int r;
			int index;
			try {
				r = SBSSHUtils.readLength(packet, 0, length);
				cnt = SBSSHUtils.readLength(packet, 4, length);
				// every entry takes at least a four-byte name length
				if (cnt < 0 || cnt > (length - 8) / 4) {
					doError(101, "Invalid Packet");
					doCloseConnection();
					FTunnelConnection.close(false);
					return;
				}
				infos = (TElSftpFileInfo[]) ArrayHelper.resizeArray(infos, new TElSftpFileInfo[cnt], false, true);
				for (index = 0; index <= (cnt - 1); index++) {
					infos[index] = new TElSftpFileInfo();
				}
				int h = 8;
				for (index = 0; index <= (cnt - 1); index++) {
					buf1 = SBSSHUtils.readBuffer(packet, h, length);
					// Each string moves the position by its length plus its four-byte length
					// prefix.
					h += (null == buf1 ? 0 : buf1.length) + 4;
					infos[index].setName(decodeString(buf1));

					// unsigned comparison: protocol versions below 4 also carry a long name
					if (Integer.compareUnsigned(FSFTPVersion, 4) < 0) {
						buf1 = SBSSHUtils.readBuffer(packet, h, length);
						h += (null == buf1 ? 0 : buf1.length) + 4;
						infos[index].setLongName(decodeString(buf1));
					}

					lastBuf = (byte[]) ArrayHelper.resizeArray(lastBuf, new byte[length - h], false, true);
					SBUtils.sbMove(packet, h, lastBuf, 0, length - h);
					// The attribute parser's return value moves the position on to the next entry.
					h += parseFileAttributes(lastBuf, length, infos[index].getAttributes());
				}
			} catch (Exception Exception) {
				// On a parse failure the session ends with error 101, and the infos built so far
				// are freed.
				if (SBBaseClasses.defaultExceptionHandler(Exception)) throw Exception;
				doError(101, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				for (index = 0; index <= (cnt - 1); index++) {
					infos[index].Free();
				}
				return;
			}

			TSBSftpRequestInfo[] infoHolder = new TSBSftpRequestInfo[1];
			popRequest(r, infoHolder);
			TSBSftpRequestInfo info = infoHolder[0];

			switch (info.Request) {
				// An empty listing sets code 1, which readDirectory treats as the end of the
				// directory.
				case 12: // read directory
					if (cnt == 0) FLastSyncError = 1;

					if (FOnDirectoryListing.method.method != null)
						FOnDirectoryListing.invoke(this, infos);
					break;
				case 16: // resolve path
					if (FOnAbsolutePath.method.method != null)
						FOnAbsolutePath.invoke(this, infos[0].getName());
					// Only the first name is kept; the Sync path methods return it.
					FLastSyncText = infos[0].getName();
					break;
				case 200:
					// Replies to EXTENDED requests with several names go to OnDirectoryListing; a
					// single name goes to OnName.
					if (cnt > 1 && FOnDirectoryListing.method.method != null) {
						FOnDirectoryListing.invoke(this, infos);
					} else {
						if (cnt == 1) {
							if (FOnName.method.method != null)
								FOnName.invoke(this, infos[0]);
						}
					}
					break;
				// Replies to request type 19 also come through OnDirectoryListing.
				case 19:
					if (FOnDirectoryListing.method.method != null)
						FOnDirectoryListing.invoke(this, infos);
					break;
			}

			Object[] stab = new Object[1];
			stab[0] = info;
			SBUtils.freeAndNil(stab);
			info = (TSBSftpRequestInfo) stab[0];

			for (index = 0; index <= (cnt - 1); index++) {
				infos[index].Free();
			}

			// Completion is set after the handlers have run, without doSuccess.
			FSyncRequestComplete = FSyncRequest;
		} finally {
			byte[][] stab0 = new byte[1][];
			stab0[0] = buf1;
			SBUtils.releaseArray(stab0);

			byte[][] stab1 = new byte[1][];
			stab1[0] = lastBuf;
			SBUtils.releaseArray(stab1);
		}
	}

	/**
	 * Dispatches one packet on its first byte and passes the rest, with length minus one, to the
	 * matching parser. Unknown types are dropped silently.
	 */
	public final void parseOnTransportLayer(byte[] packet, int length) {
		byte[] buffer;
		int PacketType;
		buffer = new byte[0];

		try {
			PacketType = (packet[0] & (int) 0xff) & (int) 0xff;
			if (SBDumper.Dumper != null && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "ParseOnTransportLayer", "Received packet: " + SBStrUtils.intToStr(PacketType) + " of " + SBStrUtils.intToStr(length) + " bytes");
			}
			buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[length - 1], false, true);
			SBUtils.sbMove(packet, 1, buffer, 0, length - 1);

			switch (PacketType) {
				case 2: // version
					parseVersion(buffer, length - 1);
					// After the version is parsed, a version chosen through OnVersionSelect is
					// requested with a version-select extension. On success, FVersion and
					// FSFTPVersion take the selected values.
					if (FSelectedVersion != 1) {
						TElSftpVersionSelectExtension ext = new TElSftpVersionSelectExtension();
						try {
							ext.setVersion(FSelectedVersion);
							ext.saveToBuffer();
							if (extensionCmd(SBUtils.stringOfBytes(ext.getExtType()), ext.getExtData())) {
								FVersion = ext.getVersion();
								FSFTPVersion = ext.getVersionInt();
							}
						} finally {
							Object[] stab = new Object[1];
							stab[0] = ext;
							SBUtils.freeAndNil(stab);
							ext = (TElSftpVersionSelectExtension) stab[0];
						}
					}
					break;
				case 101: // status
					parseStatus(buffer, length - 1);
					break;
				case 102: // handle
					parseHandle(buffer, length - 1);
					break;
				case 103: // data
					parseData(buffer, length - 1);
					break;
				case 104: // name
					parseName(buffer, length - 1);
					break;
				case 105: // attributes
					parseAttrs(buffer, length - 1);
					break;
				case 201: // extended reply
					parseExtendedReply(buffer, length - 1);
					break;
			}
		} finally {
			byte[][] stab = new byte[1][];
			stab[0] = buffer;
			SBUtils.releaseArray(stab);
		}
	}

	/**
	 * Handles a STATUS reply. It reads the id, the code, and an optional message when more than 8
	 * bytes follow, then routes by the type of the pending request. A reply with no pending
	 * request is ignored.
	 */
	public final void parseStatus(byte[] packet, int length) {
		int code;
		int r;
		byte[] holder;
		TSBSftpRequestInfo info;
		holder = new byte[0];
		if (SBDumper.Dumper != null
				&& !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP",
					"SBSftp", "TElSFTPClient", "ParseStatus", "");
		}

		try {
			r = SBSSHUtils.readLength(packet, 0, length);
			code = SBSSHUtils.readLength(packet, 4, length);
			if (length > 8)
				holder = SBSSHUtils.readBuffer(packet, 8, length);
		} catch (Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e)) throw e;
			doError(101, "Invalid Packet");
			doCloseConnection();
			FTunnelConnection.close(false);
			return;
		}

		TSBSftpRequestInfo[] infoHolder = new TSBSftpRequestInfo[1];
		popRequest(r, infoHolder);
		info = infoHolder[0];

		if (info != null) {
			int reqType = info.Request;
			Object[] stub2357 = new Object[1];
			stub2357[0] = info;
			SBUtils.freeAndNil(stub2357);
			info = (TSBSftpRequestInfo) stub2357[0];

			String s = decodeString(holder);
			byte[][] stub2356 = new byte[1][];
			stub2356[0] = holder;
			SBUtils.releaseArray(stub2356);

			// Statuses for removals go to the removal manager by id while one runs, rather than to
			// doSuccess or doError.
			if (reqType == 13 && FRemovalManager != null) {
				// error handling mode 1 stops the removal on the first failure
				if ((code == 0) || (FOperationErrorHandling.fpcOrdinal() != 1)) {
					FRemovalManager.processStatus(r, code, s);
				} else {
					FRemovalManager.terminate();
					Object[] stub2360 = new Object[1];
					stub2360[0] = FRemovalManager;
					SBUtils.freeAndNil(stub2360);
					FRemovalManager = (TElSftpRemovalManager) stub2360[0];
				}
			} else { // General request handling
				// Types 5 and 6 are the reads and writes sent by sendRead and sendWrite.
				boolean isUploadDownload = reqType == 5 || reqType == 6;

				if (reqType == 5) {
					// A read status is offered to the managers first, and a manager that claims it
					// can turn the code to 0 as below.
					for (int idx = 0, l = FTransfers.getCount() - 1; idx <= l; idx++) {
						TElSftpTransferManager manager = (TElSftpTransferManager) FTransfers.getItem(idx);
						if (manager.processStatus(r, code, s)) {
							// unsigned comparison: a last sync error of 0 or 1 clears the status code
							if (Integer.compareUnsigned(FLastSyncError, 2) < 0)
								code = 0;
							break;
						}
					}
				}

				// In compatibility mode read and write statuses are not reported here;
				// handleTransferManagerFinish reports the result instead.
				if (!isUploadDownload || (!FSBB3Compatible)) {
					if (code == 0) {
						doSuccess(s);
					} else {
						doError(code, s);
					}
				}

				// Write statuses reach the managers after doSuccess or doError has run.
				if (reqType == 6) {
					for (int idx = 0, l = FTransfers.getCount() - 1; idx <= l; idx++) {
						TElSftpTransferManager manager = (TElSftpTransferManager) FTransfers.getItem(idx);
						if (manager.processStatus(r, code, s)) {
							break;
						}
					}
				}

				// A STATUS reply to an open request consumes its queued open mode, keeping
				// FOpenRequests aligned with the outstanding opens.
				if (reqType == 3) {
					int[] openType = new int[1];

					openType[0] = 0;

					popOpenRequest(openType);
				}
			}
		}
	}

	/**
	 * Processes the VERSION packet. It checks the server's version against FVersions, sets charset
	 * and newline defaults, reads the extension pairs, detects the server software, and finally
	 * opens or closes the session. An unexpected exception that the default handler does not
	 * rethrow ends the session with error 101.
	 */
	public final void parseVersion(byte[] buffer, int maxLength) {
		ParseVersionState __st = new ParseVersionState();
		byte[] extType = new byte[0];
		byte[] extData = new byte[0];
		__st.self = this;
		try {
			if (SBDumper.Dumper != null) {
				if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "ParseVersion", "");
			}

			int index = 0;
			// The version is a 32-bit number at the start of the packet; index then walks the
			// extension pairs.
			FSFTPVersion = SBSSHUtils.readLength(buffer, 0, maxLength);
			index += 4;

			switch (FSFTPVersion) {
			// Versions 0 and 1 are accepted only with bit 2 of FVersions. A refused version goes
			// to sshVerError and stops parsing.
			case 0: case 1 : {
				if ((FVersions & 2) == 2)
					FVersion = 4;
				else {
					sshVerError(__st);
					return;
				}
			}
			break;
			case 2 : {
				if ((FVersions & 4) == 4)
					FVersion = 4;
				else {
					sshVerError(__st);
					return;
				}
			}
			break;
			case 3 : {
				if ((FVersions & 8) == 8)
					FVersion = 8;
				else {
					sshVerError(__st);
					return;
				}
			}
			break;
			case 4 : {
				if ((FVersions & 0x10) == 0x10)
					FVersion = 0x10;
				else {
					sshVerError(__st);
					return;
				}
			}
			break;
			case 5 : {
				if ((FVersions & 0x20) == 0x20)
					FVersion = 0x20;
				else {
					sshVerError(__st);
					return;
				}
			}
			break;
			case 6 : {
				if ((FVersions & 0x40) == 0x40)
					FVersion = 0x40;
				else {
					sshVerError(__st);
					return;
				}
			}
			break;
			// A version above 6 ends the session with error 100.
			default:
			{
				doError(100, "Unsupported Protocol Version");
				doCloseConnection();
				FTunnelConnection.close(false);
				return;
			}
			}

			// XOR with the sign bit turns these signed comparisons into unsigned ones
			if ((FSFTPVersion ^ 0x80000000) <= 0x80000003 && !FUseUTF8OnV3) {
				FUseUTF8 = false;
			}

			// Above version 3 the filename charset defaults to utf8.
			if ((FSFTPVersion ^ 0x80000000) > 0x80000003)
				FExtendedProperties.setFilenameCharset("utf8");

			// The newline default for older versions is set before the extensions are read, so a
			// newline extension in the packet can still override it.
			adjustServerNewLineConvention();

			// Each extension is a name string followed by a data string, each with a four-byte
			// length. Parsing goes on while more than 4 bytes remain.
			while ((maxLength - index) > 4) {
				extType = SBSSHUtils.readBuffer(buffer, index, maxLength);
				index += 4 + (extType != null ? extType.length : 0);
				extData = SBSSHUtils.readBuffer(buffer, index, maxLength);
				index += 4 + (extData != null ? extData.length : 0);

				// A newline extension that loads replaces the server convention and is kept in
				// FSFTPExt; one that fails to load is freed.
				if (SBUtils.compareContent(extType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_NEWLINE)) || SBUtils.compareContent(extType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_NEWLINE_VANDYKE))) {
					TElSftpNewlineExtension ext = new TElSftpNewlineExtension();
					ext.setExtType(extType);
					ext.setExtData(extData);
					try {
						if (!ext.loadFromBuffer())
							SBUtils.freeAndNil(new Object[]{ext});
						else {
							FExtendedProperties.setNewlineExtension(ext);
							FExtendedProperties.setNewlineAvailable(true);
							FNewLineConvention = ext.getNewline();
							FSFTPExt.add_2(ext);
						}

					} catch (Exception e) {
						if (SBBaseClasses.defaultExceptionHandler(e))
							throw e;
						else
							SBUtils.freeAndNil(new Object[]{ext});
					}
				}
				else if (SBUtils.compareContent(extType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_SUPPORTED2)) || SBUtils.compareContent(extType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_SUPPORTED))) {
					// The supported-extensions list is stored both in the extended properties and
					// in FSFTPExt.
					TElSftpSupportedExtension ext = new TElSftpSupportedExtension();
					ext.setExtType(extType);
					ext.setExtData(extData);
					try {
						if (!ext.loadFromBuffer())
							SBUtils.freeAndNil(new Object[]{ext});
						else {
							FExtendedProperties.setSupportedExtension(ext);
							FExtendedProperties.setSupportedAvailable(true);
							FSFTPExt.add_2(ext);
						}

					} catch (Exception e) {
						if (SBBaseClasses.defaultExceptionHandler(e))
							throw e;
						else
							SBUtils.freeAndNil(new Object[]{ext});
					}
				}
				else if (SBUtils.compareContent(extType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_VERSIONS))) {
					TElSftpVersionsExtension ext = new TElSftpVersionsExtension();
					ext.setExtType(extType);
					ext.setExtData(extData);
					try {
						if (!ext.loadFromBuffer()) {
							Object[] ref = {ext};
							SBUtils.freeAndNil(ref);
							ext = (TElSftpVersionsExtension) ref[0];
						}
						else {
							FExtendedProperties.setVersionsExtension(ext);
							FExtendedProperties.setVersionsAvailable(true);
							FSFTPExt.add_2(ext);
						}

					} catch (Exception e) {
						if (SBBaseClasses.defaultExceptionHandler(e))
							throw e;
						else {
							Object[] ref = {ext};
							SBUtils.freeAndNil(ref);
							ext = (TElSftpVersionsExtension) ref[0];
						}
					}

					// OnVersionSelect returns a version bit, and a bit not in FVersions falls back
					// to 1. Example: with FVersions 124, returning 0x20 keeps it, while returning
					// 2 gives 0 when masked with 124, so the selection becomes 1.
					if (FExtendedProperties.getVersionsAvailable() && (FOnVersionSelect.method.method != null)) {
						FSelectedVersion = 1;
						FSelectedVersion = FOnVersionSelect.invoke(this, ext.getVersions(), FSelectedVersion);
						if ((FSelectedVersion & FVersions) == 0)
							FSelectedVersion = 1;
					}
				}
				else if (SBUtils.compareContent(extType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_FILENAME_CHARSET))) {
					// The filename-charset extension is acted on only from version 6. The charset
					// is taken unless UTF-8 is on, and a filename-translation extension tells the
					// server whether to translate, following FUseUTF8. The extension object is
					// freed in every case.
					TElSftpFilenameCharsetExtension ext = new TElSftpFilenameCharsetExtension();
					try {
						ext.setExtType(extType);
						ext.setExtData(extData);
						if (ext.loadFromBuffer()) {
							if ((FSFTPVersion ^ 0x80000000) > 0x80000005) {
								if (!FUseUTF8)
									FExtendedProperties.setFilenameCharset(ext.getCharset());
								TElSftpFilenameTranslationExtension ext2 = new TElSftpFilenameTranslationExtension();
								ext2.setDoTranslate(FUseUTF8);
								ext2.saveToBuffer();
								try {
									extensionCmd(SBUtils.stringOfBytes(ext2.getExtType()), ext2.getExtData());
								}
								finally {
									SBUtils.freeAndNil(new Object[]{ext2});
								}
							}
						}

					}
					finally {
						SBUtils.freeAndNil(new Object[]{ext});
					}
				}
				else if (SBUtils.compareContent(extType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_VENDOR_ID))) {
					// The vendor extension is decoded with the same UTF-8 and charset settings as
					// other strings.
					TElSftpVendorIDExtension ext = new TElSftpVendorIDExtension();
					ext.setUseUTF8(FUseUTF8);
					ext.setRemoteCharset(FRemoteCharset);
					ext.setExtType(extType);
					ext.setExtData(extData);
					try {
						if (!ext.loadFromBuffer())
							SBUtils.freeAndNil(new Object[]{ext});
						else {
							FExtendedProperties.setVendorIDExtension(ext);
							FExtendedProperties.setVendorIDAvailable(true);
							FSFTPExt.add_2(ext);
						}

					} catch (Exception e) {
						if (SBBaseClasses.defaultExceptionHandler(e))
							throw e;
						else
							SBUtils.freeAndNil(new Object[]{ext});
					}
				}

				// Checked after every extension: with UTF-8 on and no charset recorded yet, utf8
				// is recorded.
				String filenameCharset = FExtendedProperties.getFilenameCharset();
				if ((filenameCharset == null ? 0 : filenameCharset.length()) == 0 && FUseUTF8)
					FExtendedProperties.setFilenameCharset("utf8");
			}

			// The server flags are refreshed only when the tunnel runs over a TElSSHClient. An
			// index below 1 from stringIndexOf counts as not found, and two flags need an exact
			// match of the whole name.
			if (FTunnelConnection.getTunnel().getTunnelList().getSSHClass() instanceof TElSSHClient) {
				String serverName = ((TElSSHClient) FTunnelConnection.getTunnel().getTunnelList().getSSHClass()).getServerSoftwareName();
				if (SBStrUtils.stringIndexOf(serverName, "OpenSSH") < 1)
					FOpenSSHServer = false;
				else
					FOpenSSHServer = true;
				if (SBStrUtils.stringIndexOf(serverName, "F-Secure") < 1)
					FFSecureServer = false;
				else
					FFSecureServer = true;
				if ((((SBStrUtils.stringIndexOf(serverName, "WS_FTP-SSH_1.0") < 1) && (SBStrUtils.stringIndexOf(serverName, "WS_FTP-SSH_6") < 1)) && (SBStrUtils.stringIndexOf(serverName, "WS_FTP-SSH_7") < 1)))
					FWSFTPServer5OrHigher = false;
				else
					FWSFTPServer5OrHigher = true;
				if (SBUtils.compareStr("SSHD", serverName) != 0)
					FSSHDServer = false;
				else
					FSSHDServer = true;
				if (SBUtils.compareStr("WinSSHD", serverName) != 0)
					FWinSSHDServer = false;
				else
					FWinSSHDServer = true;
				if ((SBStrUtils.stringIndexOf(serverName, "sshlib Globalscape") < 1) && (SBStrUtils.stringIndexOf(serverName, "sshlib GlobalSCAPE") < 1))
					FSshlibGlobalscapeServer = false;
				else
					FSshlibGlobalscapeServer = true;
				if (SBStrUtils.stringIndexOf(serverName, " sshlib") < 1)
					FPlainSshlibServer = false;
				else
					FPlainSshlibServer = true;
				if (SBStrUtils.stringIndexOf(serverName, "sshlibSrSshServer") < 1)
					FTitanMFTServer = false;
				else
					FTitanMFTServer = true;
				if (SBStrUtils.stringIndexOf(serverName, "mod_sftp/0.9") < 1)
					FModSftpServer = false;
				else
					FModSftpServer = true;
				if (SBStrUtils.stringIndexOf(serverName, "OpenSSH_6.2p2+sftpfilecontrol-v1.3") < 1)
					FChaseHPServer = false;
				else
					FChaseHPServer = true;
				if (SBStrUtils.stringIndexOf(serverName, "Maverick_SSHD") < 1)
					FMaverickServer = false;
				else
					FMaverickServer = true;
				if (SBStrUtils.stringIndexOf(serverName, "CrushFTPSSHD") < 1)
					FCrushFTPSSHDServer = false;
				else
					FCrushFTPSSHDServer = true;
				if (SBStrUtils.stringIndexOf(serverName, "GoAnywhere6.") < 1)
					FGoAnywhere6Server = false;
				else
					FGoAnywhere6Server = true;
			}

			// Version 0, or a version of 7 or more, is refused here with error 100. Any other
			// version opens the session through doOpenConnection, which releases the wait in open.
			if (((FSFTPVersion ^ 0x80000000) <= 0x80000000) || ((FSFTPVersion ^ 0x80000000) >= 0x80000007)) {
				doError(100, "Unsupported Protocol Version");
				doCloseConnection();
			}
			else
				doOpenConnection();
		} catch (Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e))
				throw e;
			else {
				doError(101, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
			}
		} finally {
			byte[][] tempRef0 = new byte[1][];
			ArrayHelper.initialize(tempRef0, 0);
			tempRef0[0] = extType;
			SBUtils.releaseArray(tempRef0);
			byte[][] tempRef1 = new byte[1][];
			ArrayHelper.initialize(tempRef1, 0);
			tempRef1[0] = extData;
			SBUtils.releaseArray(tempRef1);
		}
	}
	
	// Takes the next open request and returns its open modes
	public final void popOpenRequest(int[] openModes)
	{
		// Pops the oldest queued open request, returns its modes and frees it. It returns 0 when
		// the queue is empty, so no text bit is seen.
		TSBSftpOpenRequestInfo[] info = new TSBSftpOpenRequestInfo[1];
		
		intPopOpenRequest(info);
		if (info[0] == null)
		{
			openModes[0] = 0;
		} else
		{
			openModes[0] = info[0].Modes;
			
			Object[] _tempVar_info = {info[0]};
			SBUtils.freeAndNil(_tempVar_info);
		}
	}
	
	// Removes the request with the given id and returns it
	public final void popRequest(int id, TSBSftpRequestInfo[] info)
	{
		// Scans FRequests for the id and removes the matching entry. It yields null when no entry
		// has that id, and the caller then owns the returned entry.
		info[0] = null;
		
		info[0] = null;
		for (int i = 0; FRequests.getCount() > i; i++)
		{
			if (((TSBSftpRequestInfo) FRequests.getItem(i)).Id == id)
			{
				info[0] = (TSBSftpRequestInfo) FRequests.getItem(i);
				FRequests.remove(FRequests.getItem(i));
			}
		}
	}
	
	// Creates new TElSftpRemovalManager
	public final TElSftpRemovalManager prepareRemoval(TElStringList fileNames)
	{
		// Creates a removal manager with a pipeline length chosen from auto-adjust and the server
		// flags, binding its callbacks by method name. Example: auto-adjust on with no flags set
		// gives 8 removals in flight.
		TElSftpRemovalManager removeManager;
		int pipelineLength;
		
		pipelineLength = FPipelineLength;
		if (FAutoAdjustTransferBlock)
		{
			if ((!FOpenSSHServer || FChaseHPServer) && (FFSecureServer || FChaseHPServer || FGoAnywhere6Server))
			{
				pipelineLength = 1;
			}
			else
			{
				pipelineLength = 8;
			}
		}
		// Stop-on-first-failure runs one removal at a time, so parseStatus can stop the run before
		// more removals are sent.
		if ((FOperationErrorHandling.fpcOrdinal() == 1))
		{
			pipelineLength = 1;
		}
		removeManager = new TElSftpRemovalManager(fileNames, pipelineLength);
		removeManager.setOnRemovalRequest(new TSBSftpRemovalRequestEvent(this, "handleRemovalManagerRemovalRequest", new Class[]{EventSender.class, String.class}));
		removeManager.setOnFinish(new TNotifyEvent(this, "handleRemovalManagerFinish", new Class[]{EventSender.class}));
		removeManager.setOnProgress(new TSBProgressEvent(this, "handleRemovalManagerProgress", new Class[]{EventSender.class, long.class, long.class, TSBBoolean.class}));
		return removeManager;
	}
	
	// Add open request
	public final void pushOpenRequest(int openModes)
	{
		// Queues the access mode of an open request being sent, so the reply parser can read the
		// modes back in order.
		TSBSftpOpenRequestInfo info = new TSBSftpOpenRequestInfo();
		info.Modes = openModes;
		intPushOpenRequest(info);
	}
	
	// Adds a request to the pending list
	public final void pushRequest(TSBSftpRequestInfo request)
	{
		// Appends to the pending list. sendExtended also uses it to put an entry back after adding
		// the extension name.
		FRequests.add_2(request);
	}
	
	/**
	 * Queries remote disk space information.
	 * 
	 * @remarks
	 * Sends a 'space-available' extension request for the given path.
	 * 
	 * @param path Path on the remote computer.
	 * @return Returns true if request was successfully initiated.
	 * 
	 */
	public final boolean queryAvailableSpace(String path)
	{
		// Sends the space-available extension through extensionCmd. parseExtendedReply passes the
		// reply to OnAvailableSpace when a handler is set.
		boolean result;
		TElSftpSpaceAvailableExtension extInfo;
		byte[] extData;
		
		extInfo = new TElSftpSpaceAvailableExtension();
		extInfo.setUseUTF8(FUseUTF8);
		extInfo.setRemoteCharset(FRemoteCharset);
		
		extInfo.setPath(path);
		
		extInfo.saveToBuffer();
		extData = extInfo.getExtData();
		
		Object[] _tempVar_extInfo = {extInfo};
		SBUtils.freeAndNil(_tempVar_extInfo);
		extInfo = (TElSftpSpaceAvailableExtension) _tempVar_extInfo[0];
		try
		{
			result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE), extData);
		}
		finally
		{
			byte[][] _tempVar_extData = new byte[1][];
			ArrayHelper.initArray(_tempVar_extData, 0);
			_tempVar_extData[0] = extData;
			SBUtils.releaseArray(_tempVar_extData);
		}
		
		return result;
	}
	
	public final void queryAvailableSpaceSync(String path)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!queryAvailableSpace(path))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}
	
	/**
	 * Queries user home directory.
	 * 
	 * @remarks
	 * Sends a 'home-directory' extension request for the given user.
	 * 
	 * @param username The user whose home directory is being acquired.
	 * @return Returns true if request was successfully initiated.
	 * 
	 */
	public final boolean queryHomeDirectory(String username)
	{
		// The reply reaches OnExtendedReply as raw bytes, because parseExtendedReply has no typed
		// case for home-directory.
		boolean result;
		TElSftpHomeDirectoryExtension extInfo;
		byte[] extData;
		
		extInfo = new TElSftpHomeDirectoryExtension();
		extInfo.setUseUTF8(FUseUTF8);
		extInfo.setRemoteCharset(FRemoteCharset);
		
		extInfo.setUsername(username);
		
		extInfo.saveToBuffer();
		extData = extInfo.getExtData();
		
		Object[] _tempVar_extInfo = {extInfo};
		SBUtils.freeAndNil(_tempVar_extInfo);
		extInfo = (TElSftpHomeDirectoryExtension) _tempVar_extInfo[0];
		try
		{
			result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_HOME_DIRECTORY), extData);
		}
		finally
		{
			byte[][] _tempVar_extData = new byte[1][];
			ArrayHelper.initArray(_tempVar_extData, 0);
			_tempVar_extData[0] = extData;
			SBUtils.releaseArray(_tempVar_extData);
		}
		
		return result;
	}
	
	public final void queryHomeDirectorySync(String username)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!queryHomeDirectory(username))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}
	
	/**
	 * Queries remote filesystem information.
	 * 
	 * @remarks
	 * Sends a 'statvfs' extension request for the given path.
	 * 
	 * @param path Path on the remote computer.
	 * @return Returns true if request was successfully initiated.
	 * 
	 */
	public final boolean queryStatVFS(String path)
	{
		// The builder is freed in a finally block even when serializing fails. The reply goes to
		// OnStatVFS when a handler is set.
		boolean result;
		
		TElSftpStatvfsExtension extInfo;
		byte[] extData = new byte[0];
		
		extInfo = new TElSftpStatvfsExtension();
		try
		{
			extInfo.setUseUTF8(FUseUTF8);
			extInfo.setRemoteCharset(FRemoteCharset);
			
			extInfo.setPath(path);
			
			extInfo.saveToBuffer();
			extData = extInfo.getExtData();
		}
		finally
		{
			Object[] _tempVar_extInfo = {extInfo};
			SBUtils.freeAndNil(_tempVar_extInfo);
			extInfo = (TElSftpStatvfsExtension) _tempVar_extInfo[0];
		}
		try
		{
			result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_STATVFS), extData);
		}
		finally
		{
			byte[][] _tempVar_extData = new byte[1][];
			ArrayHelper.initArray(_tempVar_extData, 0);
			_tempVar_extData[0] = extData;
			SBUtils.releaseArray(_tempVar_extData);
		}
		
		return result;
	}
	
	public final void queryStatVFSSync(String path)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!queryStatVFS(path))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}
	
	/**
	 * Reads file data from the server into the given buffer.
	 * 
	 * @remarks
	 * In synchronous mode the method waits until the request is completed.
	 * For text handles the data is taken from the decoded cache of the handle.
	 * 
	 * @param handle File handle.
	 * @param offset Offset within the file from which data is to be read.
	 * @param buffer Buffer to be filled with data.
	 * @param bufferOffset Position in the buffer where the data is placed.
	 * @param count Maximum number of bytes to read.
	 * @return -1 if an error occurred, otherwise the number of bytes read (0 in asynchronous mode).
	 * 
	 */
	public final int read(byte[] handle, long offset, byte[] buffer, int bufferOffset, int count)
	{
		// Reads through a download transfer manager. In asynchronous mode it returns 0 once the
		// manager is running, and data arrives through events. In synchronous mode it waits and
		// returns the byte count, or -1 when nothing was read and the code is neither 0 nor 1.
		// Text handles are served from the decoded cache that handleTransferManagerFinish fills.
		int result;
		byte[] decodedCache = new byte[0];
		try
		{
			FReceivedSize = 0L;
			FLastReadCount = 0;
			result = -1;
			if (!getActive())
			{
				doError(6, "SFTP component not connected");
			}
			else
			{
				byte[][] _tempVar_buffer = new byte[1][];
				ArrayHelper.initArray(_tempVar_buffer, 0);
				_tempVar_buffer[0] = buffer;
				TElSftpTransferManager transferManager = prepareTransfer(handle, offset, _tempVar_buffer, bufferOffset, count, TSBSftpTransferDirection.tdDownload);
				buffer = _tempVar_buffer[0];
				if (getSynchronousMode())
				{
					// The wait is armed before the manager sends its first read, so an early
					// completion still matches.
					FSyncRequest = TElSftpOperation.soRead;
				}
				// The manager runs under the same lock that parseData takes before handing data to
				// managers.
				FTransferCS.waitToWrite();
				try
				{
					transferManager.run();
				}
				finally
				{
					FTransferCS.done();
				}
				if (getSynchronousMode())
				{
					while (!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal()))
					{
						if (getMessageLoop().invoke())
						{
							SBThreading.sleep(0);
						}
						else
						{
							break;
						}
					}
					FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
					FLastReadCount = (int) FReceivedSize;
					int readCount;
					if (!isTextHandle(handle))
					{
						readCount = (int) FReceivedSize;
					}
					else
					{
						// text handles are served from the decoded cache
						decodedCache = getDecodedCacheForTextHandle(handle);
						// Example: with 10 decoded bytes and a count of 4, 4 bytes are copied, the
						// other 6 move to the front, and the cache shrinks to 6.
						FReceivedSize = SBUtils.min((long) count, (long) (decodedCache != null ? decodedCache.length : 0));
						readCount = (int) FReceivedSize;
						// Without a buffer, the decoded text is discarded rather than kept for a
						// later read.
						if ((buffer != null ? buffer.length : 0) == 0)
						{
							setDecodedCacheForTextHandle(handle, SBUtils.emptyArray());
						}
						else
						{
							SBUtils.sbMove(decodedCache, 0, buffer, bufferOffset, readCount);
							long consumed = FReceivedSize;
							SBUtils.sbMove(decodedCache, (int) consumed, decodedCache, 0, (int) ((decodedCache != null ? decodedCache.length : 0) - consumed));
							decodedCache = (byte[]) ArrayHelper.resizeArray(decodedCache, new byte[(int) ((decodedCache != null ? decodedCache.length : 0) - FReceivedSize)], false, true);
							setDecodedCacheForTextHandle(handle, decodedCache);
						}
					}
					// A read that returned nothing with code 0 or 1 reports 0, meaning end of
					// data.
					if ((readCount == 0) && (FLastSyncError != 0) && (FLastSyncError != 1))
					{
						return result;
					}
					return readCount;
				}
				result = 0;
			}
		}
		finally
		{
			byte[][] _tempVar_decodedCache = new byte[1][];
			ArrayHelper.initArray(_tempVar_decodedCache, 0);
			_tempVar_decodedCache[0] = decodedCache;
			SBUtils.releaseArray(_tempVar_decodedCache);
		}
		return result;
	}
	
	/**
	 * Reads file data from the server without an external buffer.
	 * 
	 * @param handle File handle.
	 * @param offset Offset within the file from which data is to be read.
	 * @param count Maximum number of bytes to read.
	 * @return Returns true if no error occurred.
	 * 
	 */
	public final boolean read(byte[] handle, long offset, int count)
	{
		// Returns true unless read reported -1.
		return read(handle, offset, null, 0, count) >= 0;
	}
	
	/**
	 * Reads directory contents from the server synchronously or submits a read directory request and then exits.
	 * 
	 * @remarks
	 * In synchronous mode, ReadDirectory waits for the transaction to be finished.
	 * The function returns successfully only if the server responds with status 0 or 1 (OK or EOF).
	 * 
	 * @param handle Directory handle.
	 * @return Returns true if successful or EOF is reached, false if error occurs.
	 * 
	 */
	public final boolean readDirectory(byte[] handle)
	{
		// Sends READDIR. In synchronous mode it succeeds on code 0, or on code 1, which parseName
		// sets for an empty listing.
		boolean result;
		if (!getActive())
		{
			result = false;
			doError(6, "SFTP component not connected");
		}
		else
		{
			sendReadDir(handle);
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soReadDirectory;
				while (!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal()))
				{
					if (getMessageLoop().invoke())
					{
						SBThreading.sleep(0);
					}
					else
					{
						break;
					}
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				result = (FLastSyncError == 0) || (FLastSyncError == 1);
			}
			else
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Reads the directory contents from the server synchronously.
	 * 
	 * @remarks
	 * Throws an error if the client is not in synchronous mode or the read fails.
	 * 
	 * @param handle Directory handle.
	 * @return Returns true if the server replied OK, false if EOF was reached.
	 * 
	 */
	public final boolean readDirectorySync(byte[] handle)
	{
		boolean result;
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!readDirectory(handle))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		result = (FLastSyncError == 0);
		return result;
	}
	
	/**
	 * Reads the contents of a symbolic link from the server synchronously or submits a readlink request and then exits.
	 * 
	 * @remarks
	 * In synchronous mode, ReadSymLink waits for the transaction to be finished.
	 * 
	 * @param path Pathname for symbolic link.
	 * @return Returns true if successful, false if error occurs.
	 * 
	 */
	public final boolean readSymLink(String path)
	{
		// Sends READLINK; the target arrives in a NAME reply that is passed to OnDirectoryListing.
		boolean result;
		if (!getActive())
		{
			result = false;
			doError(6, "SFTP component not connected");
		}
		else
		{
			sendReadlink(encodeString(path));
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soReadSymLink;
				while (!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal()))
				{
					if (getMessageLoop().invoke())
					{
						SBThreading.sleep(0);
					}
					else
					{
						break;
					}
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				result = (FLastSyncError == 0);
			}
			else
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Reads the contents of a symbolic link from the server synchronously.
	 * 
	 * @param path Pathname for symbolic link.
	 */
	public final void readSymLinkSync(String path)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!readSymLink(path))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}
	
	/**
	 * Reads a file from the server synchronously without an external buffer.
	 * 
	 * @param handle File handle.
	 * @param offset Offset within the file from which data is to be returned.
	 * @param count Maximum number of bytes to return.
	 * @return The number of bytes being read.
	 * 
	 */
	public final int readSync(byte[] handle, long offset, int count)
	{
		// Passes no buffer, so binary data reaches the caller only through OnData, and decoded
		// text for a text handle is discarded.
		int result;
		
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		result = read(handle, offset, null, 0, count);
		if (result < 0)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		
		return result;
	}
	
	/**
	 * Reads a file from the server synchronously and places the data in the given buffer.
	 * 
	 * @param handle File handle.
	 * @param offset Offset within the file from which data is to be returned.
	 * @param buffer Buffer where to return data.
	 * @param bufferOffset Position in the buffer where the data is placed.
	 * @param count Maximum number of bytes to return.
	 * @return The number of bytes being read.
	 * 
	 */
	public final int readSync(byte[] handle, long offset, byte[] buffer, int bufferOffset, int count)
	{
		int result;
		
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		result = read(handle, offset, buffer, bufferOffset, count);
		if (result < 0)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		
		return result;
	}
	
	/**
	 * Deletes an existing directory.
	 * 
	 * @param path Name/path of the directory to be deleted.
	 * @return Returns true if successful, false if error occurs.
	 * 
	 */
	public final boolean removeDirectory(String path)
	{
		boolean result;
		if (!getActive())
		{
			result = false;
			doError(6, "SFTP component not connected");
		}
		else
		{
			sendRmDir(encodeString(path));
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soRemoveDirectory;
				while (!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal()))
				{
					if (getMessageLoop().invoke())
					{
						SBThreading.sleep(0);
					}
					else
					{
						break;
					}
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				result = (FLastSyncError == 0);
			}
			else
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Deletes an existing directory synchronously.
	 * 
	 * @param path Name/path of the directory to be deleted.
	 */
	public final void removeDirectorySync(String path)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!removeDirectory(path))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}
	
	/**
	 * Deletes an existing file.
	 * 
	 * @param path Name/path of the file to be deleted.
	 * @return Returns true if successful, false if error occurs.
	 * 
	 */
	public final boolean removeFile(String path)
	{
		boolean result;
		if (!getActive())
		{
			result = false;
			doError(6, "SFTP component not connected");
		}
		else
		{
			// The request id that sendRemoveFile hands back is not needed for a single removal.
			sendRemoveFile(encodeString(path), new int[]{0});
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soRemoveFile;
				while (!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal()))
				{
					if (getMessageLoop().invoke())
					{
						SBThreading.sleep(0);
					}
					else
					{
						break;
					}
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				result = (FLastSyncError == 0);
			}
			else
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Deletes an existing file synchronously.
	 * 
	 * @param path Name/path of the file to be deleted.
	 */
	public final void removeFileSync(String path)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!removeFile(path))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}
	
	/**
	 * Deletes a list of files.
	 * 
	 * @remarks
	 * The removal is performed by a TElSftpRemovalManager; only one removal may run at a time.
	 * In synchronous mode the method waits until the operation is finished.
	 * 
	 * @param sourceFiles TElStringList containing full names (paths) of files that
	 * are to be removed.
	 * @return Returns true if successful.
	 * 
	 */
	public final boolean removeFiles(TElStringList sourceFiles)
	{
		// Runs a removal manager over the list. In synchronous mode the wait is armed before the
		// manager runs, and handleRemovalManagerFinish completes it.
		boolean result;
		if (!getActive())
		{
			result = false;
			doError(6, "SFTP component not connected");
		}
		else
		{
			if (FRemovalManager != null)
			{
				// Only one removal run may be active; a second call throws rather than reporting
				// through doError.
				throw new EElSFTPError("Removal is already in progress");
			}
			FRemovalManager = prepareRemoval(sourceFiles);
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soRemoveFile;
			}
			FRemovalManager.run();
			if (getSynchronousMode())
			{
				while (!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal()))
				{
					if (getMessageLoop().invoke())
					{
						SBThreading.sleep(0);
					}
					else
					{
						break;
					}
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				result = (FLastSyncError == 0);
			}
			else
			{
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Deletes the specified list of files synchronously.
	 * 
	 * @param sourceFiles TElStringList containing full names (paths) of files that
	 * are to be removed.
	 */
	public final void removeFilesSync(TElStringList sourceFiles)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!removeFiles(sourceFiles))
		{
			if (FOperationErrorHandling.fpcOrdinal() == 2)
			{
				// errors are ignored in this error handling mode
			}
			else
			{
				throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
			}
		}
	}
	
	// Removes text handle from the list
	public final void removeTextHandleFromList(byte[] fileName)
	{
		// Frees and removes the first entry whose handle matches; an unknown handle changes
		// nothing.
		TSBSftpTextHandleInfo handleInfo;
		int handleIndex;
		
		handleIndex = -1;
		handleInfo = null;
		for (int i = 0; FTextHandles.getCount() - 1 >= i; i++)
		{
			if (SBUtils.compareContent(fileName, ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Handle))
			{
				handleInfo = (TSBSftpTextHandleInfo) FTextHandles.getItem(i);
				handleIndex = i;
				break;
			}
		}
		
		if (handleIndex >= 0)
		{
			Object[] _tempVar_handleInfo = {handleInfo};
			SBUtils.freeAndNil(_tempVar_handleInfo);
			handleInfo = (TSBSftpTextHandleInfo) _tempVar_handleInfo[0];
			FTextHandles.removeAt(handleIndex);
		}
	}
	
	/**
	 * Renames a remote file.
	 * 
	 * @remarks
	 * This method issues a request to rename (move) the specified file from oldPath to newPath.
	 * 
	 * @param oldPath Path/name of the file to be renamed.
	 * @param newPath New path/name for the file.
	 * @return Returns true if successful, false if error occurs.
	 * 
	 */
	public final boolean renameFile(String oldPath, String newPath)
	{
		// Sends RENAME. From version 5, sendRenameFile appends the rename flags from the extended
		// properties.
		boolean result;
		if (!getActive())
		{
			result = false;
			doError(6, "SFTP component not connected");
		}
		else
		{
			sendRenameFile(encodeString(oldPath), encodeString(newPath));
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soRenameFile;
				while (!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal()))
				{
					if (getMessageLoop().invoke())
					{
						SBThreading.sleep(0);
					}
					else
					{
						break;
					}
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				result = (FLastSyncError == 0);
			}
			else
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Renames a remote file synchronously.
	 * 
	 * @param oldPath Path/name of the file to be renamed.
	 * @param newPath New path/name for the file.
	 */
	public final void renameFileSync(String oldPath, String newPath)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!renameFile(oldPath, newPath))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}
	
	/**
	 * Requests canonicalized (absolute) path of the file (no checks).
	 * 
	 * @remarks
	 * This method asks the server for canonicalized path based on the provided path,
	 * without control byte and compose points.
	 * 
	 * @param path Path for which full path information is being requested.
	 * @return Returns true if successful, false if error occurs.
	 * 
	 */
	public final boolean requestAbsolutePath(String path)
	{
		boolean result;
		if (!getActive())
		{
			result = false;
			doError(6, "SFTP component not connected");
		}
		else
		{
			// Sends the plain realpath form with the no-check control and no compose paths.
			sendRealPath(encodeString(path), TSBSftpRealpathControl.rcNoCheck, null);
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soRequestAbsolutePath;
				while (!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal()))
				{
					if (getMessageLoop().invoke())
					{
						SBThreading.sleep(0);
					}
					else
					{
						break;
					}
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				result = (FLastSyncError == 0);
			}
			else
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Requests canonicalized path information for the specified one with control options.
	 * 
	 * @param path Path for which full path information is being requested.
	 * @param realpathControl Control byte for the realpath request.
	 * @param composePoints Compose points for the request.
	 * @return Returns true if successful, false if error occurs.
	 * 
	 */
	public final boolean requestAbsolutePathEx(String path, TSBSftpRealpathControl realpathControl, TElStringList composePoints)
	{
		boolean result;
		if (!getActive())
		{
			result = false;
			doError(6, "SFTP component not connected");
		}
		else
		{
			// The absolute path reaches OnAbsolutePath and FLastSyncText through parseName.
			sendRealPath(encodeString(path), realpathControl, composePoints);
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soRequestAbsolutePath;
				while (!(FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal()))
				{
					if (getMessageLoop().invoke())
					{
						SBThreading.sleep(0);
					}
					else
					{
						break;
					}
				}
				FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
				result = (FLastSyncError == 0);
			}
			else
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Requests canonicalized path information for the specified one with control options synchronously.
	 * 
	 * @param path Path for which full path information is being requested.
	 * @param realpathControl Control byte for the realpath request.
	 * @param composePoints Compose points for the request.
	 */
	public final String requestAbsolutePathExSync(String path, TSBSftpRealpathControl realpathControl, TElStringList composePoints)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!requestAbsolutePathEx(path, realpathControl, composePoints))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		return FLastSyncText;
	}
	
	/**
	 * Requests canonicalized (absolute) path of the file (no checks) synchronously.
	 * 
	 * @param path Path for which full path information is being requested.
	 */
	public final String requestAbsolutePathSync(String path)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!requestAbsolutePath(path))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		return FLastSyncText;
	}

	public final boolean requestAttributes(String fileName, boolean followSymLink)
	{
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
			return result;
		}

		byte[] pathBytes = encodeString(fileName);

		// Without following links LSTAT is sent, otherwise STAT. From version 4, both ask for the
		// attribute set that the extended properties choose for that version.
		if (!followSymLink) {
			sendLStat(pathBytes);
		} else {
			sendStat(pathBytes);
		}

		if (getSynchronousMode()) {
			FSyncRequest = TElSftpOperation.soRequestAttributes;
			while ((FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() ? 1 : 0) != 0) {
				if (!getMessageLoop().invoke()) {
					break;
				}

				SBThreading.sleep(0);
			}

			FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;

			if (FLastSyncError != 0)
				return result;
		}

		result = true;
		return result;
	}

	public final boolean requestAttributes(byte[] handle)
	{
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
			return result;
		}

		// Sends FSTAT for an open handle; the reply goes through parseAttrs to OnFileAttributes.
		sendFStat(handle);

		if (getSynchronousMode()) {
			FSyncRequest = TElSftpOperation.soRequestAttributes;
			while ((FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() ? 1 : 0) != 0) {
				if (!getMessageLoop().invoke()) {
					break;
				}

				SBThreading.sleep(0);
			}

			FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;

			if (FLastSyncError != 0)
				return result;
		}

		result = true;
		return result;
	}

	public final void requestAttributesSync(String fileName, boolean followSymLink)
	{
		if (!getSynchronousMode())
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);

		FLastSyncError = 0;
		if (!requestAttributes(fileName, followSymLink))
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
	}

	public final void requestAttributesSync(byte[] handle)
	{
		if (!getSynchronousMode())
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);

		FLastSyncError = 0;
		if (!requestAttributes(handle))
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
	}

	public final boolean requestFileHash(String fileName, long offset, long size, int blockSize)
	{
		return requestFileHash(fileName, offset, size, blockSize, "");
	}

	/**
	 * Builds a check-file request by name, encoding the name with the UTF-8 and charset settings.
	 * An empty algorithm list leaves the extension's default. The reply goes to OnFileHash when a
	 * handler is set.
	 */
	public final boolean requestFileHash(String fileName, long offset, long size, int blockSize, String algorithms)
	{
		TElSftpCheckFileExtension ext = new TElSftpCheckFileExtension();
		ext.setUseUTF8(FUseUTF8);
		ext.setRemoteCharset(FRemoteCharset);
		ext.setName(fileName);
		ext.setStartOffset(offset);
		ext.setDataLength(size);
		ext.setBlockSize(blockSize);

		if (!SBStrUtils.stringIsEmpty(algorithms)) {
			ext.setHashAlgorithms(algorithms);
		}

		ext.saveToBuffer();
		byte[] extData = ext.getExtData();
		Object[] extRef = {ext};
		SBUtils.freeAndNil(extRef);
		ext = (TElSftpCheckFileExtension) extRef[0];

		try {
			return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_CHECK_FILE_NAME), extData);
		} finally {
			byte[][] extDataRef = new byte[1][];
			ArrayHelper.initByteArrays(extDataRef, 0);
			extDataRef[0] = extData;
			SBUtils.releaseArray(extDataRef);
		}
	}

	public final boolean requestFileHashByHandle(byte[] handle, long offset, long size, int blockSize)
	{
		return requestFileHashByHandle(handle, offset, size, blockSize, "");
	}

	/**
	 * Handle form of the same request. No charset settings are applied, since the handle is sent
	 * as bytes.
	 */
	public final boolean requestFileHashByHandle(byte[] handle, long offset, long size, int blockSize, String algorithms)
	{
		TElSftpCheckFileExtension ext = new TElSftpCheckFileExtension();
		ext.setHandle(handle);
		ext.setStartOffset(offset);
		ext.setDataLength(size);
		ext.setBlockSize(blockSize);

		if (!SBStrUtils.stringIsEmpty(algorithms))
			ext.setHashAlgorithms(algorithms);

		ext.saveToBuffer();
		byte[] extData = ext.getExtData();
		Object[] extRef = {ext};
		SBUtils.freeAndNil(extRef);
		ext = (TElSftpCheckFileExtension) extRef[0];

		try {
			return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE), extData);
		} finally {
			byte[][] extDataRef = new byte[1][];
			ArrayHelper.initByteArrays(extDataRef, 0);
			extDataRef[0] = extData;
			SBUtils.releaseArray(extDataRef);
		}
	}

	public final void requestFileHashByHandleSync(byte[] handle, long offset, long size, int blockSize)
	{
		requestFileHashByHandleSync(handle, offset, size, blockSize, "");
	}

	public final void requestFileHashByHandleSync(byte[] handle, long offset, long size, int blockSize, String algorithms)
	{
		if (!getSynchronousMode())
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);

		FLastSyncError = 0;
		if (!requestFileHashByHandle(handle, offset, size, blockSize, algorithms))
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
	}

	public final void requestFileHashSync(String fileName, long offset, long size, int blockSize)
	{
		requestFileHashSync(fileName, offset, size, blockSize, "");
	}

	public final void requestFileHashSync(String fileName, long offset, long size, int blockSize, String algorithms)
	{
		if (!getSynchronousMode())
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);

		FLastSyncError = 0;

		if (!requestFileHash(fileName, offset, size, blockSize, algorithms))
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
	}

	/**
	 * Sends the get-temp-folder extension with an empty payload; the reply reaches OnExtendedReply
	 * as raw bytes.
	 */
	public final boolean requestTempFolder()
	{
		return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_GET_TEMP_FOLDER), SBUtils.emptyArray());
	}

	public final void requestTempFolderSync()
	{
		if (!getSynchronousMode())
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);

		FLastSyncError = 0;
		if (!requestTempFolder())
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
	}

	/**
	 * Returns the client to a fresh-session state: buffers at FSftpBufferSize, pending requests
	 * and extensions freed, queues emptied, ids from 0, no selected version, some server flags
	 * cleared, transfers torn down and sync fields cleared. The last line releases any pending
	 * wait.
	 */
	public final void reset()
	{
		FOutBuffer = (byte[])ArrayHelper.resize(FOutBuffer, new byte[FSftpBufferSize], false, true);
		FInBuffer = (byte[])ArrayHelper.resize(FInBuffer, new byte[FSftpBufferSize], false, true);
		{
			// Each pending request entry is freed before the list is cleared.
			int stop = FRequests.getCount() - 1;
			if (stop >= 0) {
				int index = -1;
				do {
					++index;
					Object[] requestRef = {(TSBSftpRequestInfo) FRequests.getItem(index)};
					SBUtils.freeAndNil(requestRef);
				} while (stop > index);
			}
		}

		FRequests.clear();
		{
			int stop = FSFTPExt.getCount() - 1;
			if (stop >= 0) {
				int index = -1;
				do {
					++index;
					((TSBSftpExtendedAttribute) FSFTPExt.getItem(index)).Free();
				} while (stop > index);
			}
		}

		FSFTPExt.clear();
		{
			if (FRemovalManager != null) {
				Object[] managerRef = {FRemovalManager};
				SBUtils.freeAndNil(managerRef);
				FRemovalManager = (TElSftpRemovalManager) managerRef[0];
			}
		}

		FOpenRequests.clear();
		// Text handle entries are dropped, so handles from the previous session no longer count as
		// text handles.
		FTextHandles.clear();
		FCurrentID = 0;
		FSelectedVersion = 1;
		FOpenSSHServer = false;
		FFSecureServer = false;
		FWSFTPServer5OrHigher = false;
		FSSHDServer = false;
		FChaseHPServer = false;
		FGoAnywhere6Server = false;
		FLastReadCount = 0;
		FInBufferIndex = 0;
		FDataSpool = new byte[0];
		clearTransfers();
		FLastSyncError = 0;
		FLastSyncComment = "";
		FSyncRequestComplete = FSyncRequest;
	}

	/**
	 * Builds the id, the handle string, a 64-bit offset, a 64-bit length, and the lock mask
	 * converted by fileOpenAccessToUInt32, then sends them as type 22. The body starts at offset 5
	 * of FOutBuffer because sendOnTransportLayer writes the four length bytes and the type byte in
	 * front of it.
	 */
	public final void sendBlock(byte[] handle, long offset, long dataRemaining, int size)
	{
		int real_size;
		byte[] data;

		// The fourth parameter carries the lock mask from block, not a size.
		real_size = SBSftpCommon.fileOpenAccessToUInt32(size);

		int ptr = 0;
		byte[] currentIDArr = SBUtils.getBytes32(FCurrentID);
		byte[] handleStr = SBSSHUtils.writeString(handle, false);
		byte[] offsetArr = SBUtils.getBytes64(offset);
		byte[] remainingArr = SBUtils.getBytes64(dataRemaining);
		byte[] sizeArr = SBUtils.getBytes32(real_size);
		byte[][] parts = new byte[5][];
		ArrayHelper.initByteArrays(parts, 0);
		parts[0] = currentIDArr;
		parts[1] = handleStr;
		parts[2] = offsetArr;
		parts[3] = remainingArr;
		parts[4] = sizeArr;
		data = SBUtils.sbConcatMultipleArrays(parts);

		byte[][] currentIDRef = new byte[1][];
		ArrayHelper.initByteArrays(currentIDRef, 0);
		currentIDRef[0] = currentIDArr;
		SBUtils.releaseArray(currentIDRef);
		byte[][] handleRef = new byte[1][];
		ArrayHelper.initByteArrays(handleRef, 0);
		handleRef[0] = handleStr;
		SBUtils.releaseArray(handleRef);
		byte[][] offsetRef = new byte[1][];
		ArrayHelper.initByteArrays(offsetRef, 0);
		offsetRef[0] = offsetArr;
		SBUtils.releaseArray(offsetRef);
		byte[][] remainingRef = new byte[1][];
		ArrayHelper.initByteArrays(remainingRef, 0);
		remainingRef[0] = remainingArr;
		SBUtils.releaseArray(remainingRef);
		byte[][] sizeRef = new byte[1][];
		ArrayHelper.initByteArrays(sizeRef, 0);
		sizeRef[0] = sizeArr;
		SBUtils.releaseArray(sizeRef);

		SBUtils.sbMove(data, 0, FOutBuffer, 5, (data != null ? data.length : 0));
		ptr = (data != null ? data.length : 0);
		byte[][] dataRef = new byte[1][];
		ArrayHelper.initByteArrays(dataRef, 0);
		dataRef[0] = data;
		SBUtils.releaseArray(dataRef);
		// SSH_FXP_BLOCK
		sendOnTransportLayer(ptr, (byte) 22);
	}

	/**
	 * Sends the id and the handle string as type 4; the handle bytes appear in the debug log.
	 */
	public final void sendClose(byte[] handle)
	{
		int msgSize;
		TElDumper dmp;
		byte[] currentIDArr = SBUtils.getBytes32(FCurrentID);
		byte[] handleStr = SBSSHUtils.writeString(handle, false);
		byte[] data = SBUtils.sbConcatArrays(currentIDArr, handleStr);
		byte[][] currentIDRef = new byte[1][];
		ArrayHelper.initByteArrays(currentIDRef, 0);
		currentIDRef[0] = currentIDArr;
		SBUtils.releaseArray(currentIDRef);
		byte[][] handleRef = new byte[1][];
		ArrayHelper.initByteArrays(handleRef, 0);
		handleRef[0] = handleStr;
		SBUtils.releaseArray(handleRef);
		dmp = SBDumper.Dumper;
		if (dmp != null) {
			if (dmp.getLevel().fpcOrdinal() != 0) {
				String[] strArr = new String[1];
				ArrayHelper.initStrings(strArr, 0);
				strArr[0] = "";
				ArrayHelper.assignConcat(strArr, "Handle: ", SBUtils.binaryToString(handle));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendClose", strArr[0]);
			}
		}

		SBUtils.sbMove(data, 0, FOutBuffer, 5, (data != null ? data.length : 0));
		msgSize = (data != null ? data.length : 0);
		byte[][] dataRef = new byte[1][];
		ArrayHelper.initByteArrays(dataRef, 0);
		dataRef[0] = data;
		SBUtils.releaseArray(dataRef);
		// SSH_FXP_CLOSE
		sendOnTransportLayer(msgSize, (byte) 4);
	}

	/**
	 * The payload follows the name string without its own length prefix, so extension data must
	 * already be in the layout the extension defines.
	 */
	public final void sendExtended(byte[] extendedRequest, byte[] extensionData)
	{
		int msgSize;

		byte[] id = SBUtils.getBytes32(FCurrentID);
		byte[] extName = SBSSHUtils.writeString(extendedRequest, false);

		byte[] data1 = SBUtils.sbConcatArrays(id, extName);
		SBUtils.sbMove(data1, 0, FOutBuffer, 5, (data1 != null ? data1.length : 0));
		msgSize = (data1 != null ? data1.length : 0);
		if ((extensionData != null ? extensionData.length : 0) > 0) {
			SBUtils.sbMove(extensionData, 0, FOutBuffer, 5 + (data1 != null ? data1.length : 0), (extensionData != null ? extensionData.length : 0));
			msgSize += (extensionData != null ? extensionData.length : 0);
		}

		byte[][] dataRef = new byte[1][];
		ArrayHelper.initByteArrays(dataRef, 0);
		dataRef[0] = data1;
		SBUtils.releaseArray(dataRef);
		// The id is taken before sending because sendOnTransportLayer increments FCurrentID. The
		// pending entry created there is then replaced by one that carries the extension name for
		// parseExtendedReply.
		int requestID = FCurrentID;
		// SSH_FXP_EXTENDED (200)
		sendOnTransportLayer(msgSize, (byte) -56);
		//save request info
		TSBSftpRequestInfo[] requestRef = new TSBSftpRequestInfo[1];
		popRequest(requestID, requestRef);
		TSBSftpRequestInfo request = requestRef[0];
		request.ExtType = SBUtils.stringOfBytes(extendedRequest);
		pushRequest(request);
	}

	/**
	 * Sends the id, the handle, and the attributes serialized for the negotiated version as type
	 * 10.
	 */
	public final void sendFSetStat(byte[] fileHandle, TElSftpFileAttributes attrs)
	{
		int size;
		TElDumper dmp;
		byte[] currentIDArr = SBUtils.getBytes32(FCurrentID);
		byte[] handleStr = SBSSHUtils.writeString(fileHandle, false);
		byte[] attrsArr = attrs.saveToBuffer(FSFTPVersion);
		byte[] data = SBUtils.sbConcatArrays(currentIDArr, handleStr, attrsArr);
		byte[][] attrsRef = new byte[1][];
		ArrayHelper.initByteArrays(attrsRef, 0);
		attrsRef[0] = attrsArr;
		SBUtils.releaseArray(attrsRef);
		byte[][] currentIDRef = new byte[1][];
		ArrayHelper.initByteArrays(currentIDRef, 0);
		currentIDRef[0] = currentIDArr;
		SBUtils.releaseArray(currentIDRef);
		byte[][] handleRef = new byte[1][];
		ArrayHelper.initByteArrays(handleRef, 0);
		handleRef[0] = handleStr;
		SBUtils.releaseArray(handleRef);
		dmp = SBDumper.Dumper;
		if (dmp != null) {
			if (dmp.getLevel().fpcOrdinal() != 0) {
				String[] strArr = new String[1];
				ArrayHelper.initStrings(strArr, 0);
				strArr[0] = "";
				ArrayHelper.assignConcat(strArr, "Handle: ", SBUtils.binaryToString(fileHandle));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendFSetStat", strArr[0]);
			}
		}

		SBUtils.sbMove(data, 0, FOutBuffer, 5, (data != null ? data.length : 0));
		size = (data != null ? data.length : 0);
		byte[][] dataRef = new byte[1][];
		ArrayHelper.initByteArrays(dataRef, 0);
		dataRef[0] = data;
		SBUtils.releaseArray(dataRef);
		// SSH_FXP_FSETSTAT
		sendOnTransportLayer(size, (byte) 10);
	}

	/**
	 * Below version 4 the request has no flags field; later versions add the attribute flags
	 * chosen by the extended properties.
	 */
	public final void sendFStat(byte[] fileHandle)
	{
		int size;
		TElDumper dmp;
		byte[] reqAttrArray;

		byte[] currentIDArr = SBUtils.getBytes32(FCurrentID);
		byte[] handleStr = SBSSHUtils.writeString(fileHandle, false);
		int version = FSFTPVersion;
		byte[] data;
		// unsigned comparison: protocol versions up to 3 send no attribute flags
		if ((0x80000000 ^ version) <= 0x80000003) {
			data = SBUtils.sbConcatArrays(currentIDArr, handleStr);
		} else {
			int flags = FExtendedProperties.requestAttributesByVersion(version);
			reqAttrArray = SBUtils.getBytes32(flags);
			data = SBUtils.sbConcatArrays(currentIDArr, handleStr, reqAttrArray);
			byte[][] reqAttrRef = new byte[1][];
			ArrayHelper.initByteArrays(reqAttrRef, 0);
			reqAttrRef[0] = reqAttrArray;
			SBUtils.releaseArray(reqAttrRef);
		}

		byte[][] currentIDRef = new byte[1][];
		ArrayHelper.initByteArrays(currentIDRef, 0);
		currentIDRef[0] = currentIDArr;
		SBUtils.releaseArray(currentIDRef);
		byte[][] handleRef = new byte[1][];
		ArrayHelper.initByteArrays(handleRef, 0);
		handleRef[0] = handleStr;
		SBUtils.releaseArray(handleRef);
		dmp = SBDumper.Dumper;
		if (dmp != null) {
			if (dmp.getLevel().fpcOrdinal() != 0) {
				String[] strArr = new String[1];
				ArrayHelper.initStrings(strArr, 0);
				strArr[0] = "";
				ArrayHelper.assignConcat(strArr, "Handle: ", SBUtils.binaryToString(fileHandle));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendFStat", strArr[0]);
			}
		}

		SBUtils.sbMove(data, 0, FOutBuffer, 5, (data != null ? data.length : 0));
		size = (data != null ? data.length : 0);
		byte[][] dataRef = new byte[1][];
		ArrayHelper.initByteArrays(dataRef, 0);
		dataRef[0] = data;
		SBUtils.releaseArray(dataRef);
		// SSH_FXP_FSTAT
		sendOnTransportLayer(size, (byte) 8);
	}

	/**
	 * INIT carries no request id. Bytes 5 to 8 hold the offered version as a big-endian 32-bit
	 * number whose last byte is the highest version with its bit set in FVersions, so mask 124
	 * offers 6.
	 */
	public final void sendFxpInit()
	{
		TElDumper dmp;

		dmp = SBDumper.Dumper;
		if (dmp != null) {
			if (dmp.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendFxpInit", "");
			}
		}

		FOutBuffer[5] = 0;
		FOutBuffer[6] = 0;
		FOutBuffer[7] = 0;
		if ((short) (FVersions & 0x0040) != 0)
			FOutBuffer[8] = 6;
		else if ((short) (FVersions & 0x0020) != 0)
			FOutBuffer[8] = 5;
		else if ((short) (FVersions & 0x0010) != 0)
			FOutBuffer[8] = 4;
		else
			FOutBuffer[8] = 3;
		// SSH_FXP_INIT
		sendOnTransportLayer(4, (byte) 1);
	}

	/**
	 * Same layout as sendStat: no flags field up to version 3, and requested attribute flags after
	 * that. Sent as type 7.
	 */
	public final void sendLStat(byte[] fileName)
	{
		int size;
		TElDumper dmp;
		byte[] reqAttrArray;
		byte[] currentIDArr = SBUtils.getBytes32(FCurrentID);
		byte[] pathStr = SBSSHUtils.writeString(fileName, false);
		int version = FSFTPVersion;
		byte[] data;
		// unsigned comparison: protocol versions up to 3 send no attribute flags
		if ((0x80000000 ^ version) <= 0x80000003) {
			data = SBUtils.sbConcatArrays(currentIDArr, pathStr);
		} else {
			int flags = FExtendedProperties.requestAttributesByVersion(version);
			reqAttrArray = SBUtils.getBytes32(flags);
			data = SBUtils.sbConcatArrays(currentIDArr, pathStr, reqAttrArray);
			byte[][] reqAttrRef = new byte[1][];
			ArrayHelper.initByteArrays(reqAttrRef, 0);
			reqAttrRef[0] = reqAttrArray;
			SBUtils.releaseArray(reqAttrRef);
		}

		byte[][] currentIDRef = new byte[1][];
		ArrayHelper.initByteArrays(currentIDRef, 0);
		currentIDRef[0] = currentIDArr;
		SBUtils.releaseArray(currentIDRef);
		byte[][] pathRef = new byte[1][];
		ArrayHelper.initByteArrays(pathRef, 0);
		pathRef[0] = pathStr;
		SBUtils.releaseArray(pathRef);
		dmp = SBDumper.Dumper;
		if (dmp != null) {
			if (dmp.getLevel().fpcOrdinal() != 0) {
				String[] strArr = new String[1];
				ArrayHelper.initStrings(strArr, 0);
				strArr[0] = "";
				ArrayHelper.assignConcat(strArr, "Path: ", SBStrUtils.utf8ToStr(fileName));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendLStat", strArr[0]);
			}
		}

		SBUtils.sbMove(data, 0, FOutBuffer, 5, (data != null ? data.length : 0));
		size = (data != null ? data.length : 0);
		byte[][] dataRef = new byte[1][];
		ArrayHelper.initByteArrays(dataRef, 0);
		dataRef[0] = data;
		SBUtils.releaseArray(dataRef);
		// SSH_FXP_LSTAT
		sendOnTransportLayer(size, (byte) 7);
	}
	/**
	 * Sends the id, both path strings and a boolean flag. createHardLink passes false, and
	 * createSymLink passes true from version 6.
	 */
	public final void sendLink(byte[] AOldPath, byte[] ANewPath, boolean ASymbolic) {
		byte[] Buffer;
		byte[] idBytes;
		byte[] oldPathBytes;
		byte[] newPathBytes;
		byte[] symbolicBytes;
		idBytes = SBUtils.getBytes32(FCurrentID);
		oldPathBytes = SBSSHUtils.writeString(AOldPath, false);
		newPathBytes = SBSSHUtils.writeString(ANewPath, false);
		symbolicBytes = SBSSHUtils.writeBoolean(ASymbolic);
		Buffer = SBUtils.sbConcatMultipleArrays(new byte[][] { idBytes, oldPathBytes, newPathBytes, symbolicBytes });
		SBUtils.releaseArray(new byte[][] { idBytes });
		SBUtils.releaseArray(new byte[][] { oldPathBytes });
		SBUtils.releaseArray(new byte[][] { newPathBytes });
		SBUtils.releaseArray(new byte[][] { symbolicBytes });
		SBUtils.sbMove(Buffer, 0, FOutBuffer, 5, ((Buffer) != null ? (Buffer).length : 0));
		int packLen = ((Buffer) != null ? (Buffer).length : 0);
		SBUtils.releaseArray(new byte[][] { Buffer });
		sendOnTransportLayer(packLen, (byte) 21);
	}
	/**
	 * With null attributes a default set is built and freed after serializing. From version 4 the
	 * file type byte is set to 2 before serializing, which also changes attributes the caller
	 * passed in.
	 */
	public final void sendMkDir(byte[] APath, TElSftpFileAttributes AAttributes) {
		boolean attrCreated;
		byte[] Buffer;
		byte[] idBytes;
		byte[] pathBytes;
		byte[] attrBytes;
		{
			TElDumper dumper;
			dumper = SBDumper.Dumper;
			if ((dumper != null && dumper.getLevel().fpcOrdinal() != 0)) {
				String[] message = { "" };
				ArrayHelper.concat(message, "Path: ", SBStrUtils.utf8ToStr(APath));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendMkDir", message[0]);
			}
		}
		attrCreated = false;
		if (AAttributes == null) {
			attrCreated = true;
			TElSftpFileAttributes[] defaultAttributes = { AAttributes };
			SBSftpCommon.writeDefaultAttributes(defaultAttributes);
			AAttributes = defaultAttributes[0];
		}
		// protocol version 4 and later carry the file type
		if (Integer.compareUnsigned(FSFTPVersion, 3) > 0)
			AAttributes.setFileTypeByte((byte) 2);
		idBytes = SBUtils.getBytes32(FCurrentID);
		pathBytes = SBSSHUtils.writeString(APath, false);
		attrBytes = AAttributes.saveToBuffer(FSFTPVersion);
		Buffer = SBUtils.sbConcatArrays(idBytes, pathBytes, attrBytes);
		SBUtils.releaseArray(new byte[][] { idBytes });
		SBUtils.releaseArray(new byte[][] { pathBytes });
		SBUtils.releaseArray(new byte[][] { attrBytes });
		SBUtils.sbMove(Buffer, 0, FOutBuffer, 5, ((Buffer) != null ? (Buffer).length : 0));
		if (attrCreated) {
			SBUtils.freeAndNil(new Object[] { AAttributes });
		}
		int packLen = ((Buffer) != null ? (Buffer).length : 0);
		SBUtils.releaseArray(new byte[][] { Buffer });
		sendOnTransportLayer(packLen, (byte) 14);
	}
	/**
	 * Frames the body already placed at offset 5; the length counts the body plus the type byte.
	 * Example: a 9-byte body gives length 10, a header of 00 00 00 0A, and 14 bytes sent. The
	 * pending entry is pushed before sending, and the id advances afterwards.
	 */
	public final void sendOnTransportLayer(int APackLen, byte ReqType) {
		int requestType;
		int packetLen;
		byte[] outBuffer;
		requestType = ((ReqType) & (0xFF));
		{
			TElDumper dumper;
			dumper = SBDumper.Dumper;
			if ((dumper != null && dumper.getLevel().fpcOrdinal() != 0)) {
				String[] message = { "" };
				ArrayHelper.concat(message, "Sending packet: ", SBStrUtils.intToStr(requestType));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendOnTransportLayer1", message[0]);
			}
		}
		packetLen = (APackLen + 1);
		// big-endian packet length followed by the request type
		outBuffer = FOutBuffer;
		outBuffer[0] = (byte)((packetLen >>> 24) & 0xFF);
		outBuffer[1] = (byte)((packetLen >>> 16) & 0xFF);
		outBuffer[2] = (byte)((packetLen >>> 8) & 0xFF);
		outBuffer[3] = (byte)(packetLen & 0xFF);
		outBuffer[4] = (byte) requestType;
		TSBSftpRequestInfo info;
		info = new TSBSftpRequestInfo();
		{
			info.Id = FCurrentID;
			info.Request = requestType;
		}
		pushRequest(info);
		doSend(FOutBuffer, 0, (packetLen + 4));
		FCurrentID++;
	}
	/**
	 * Overload for writes. The length field covers both the body and the data, and the data is
	 * sent from the caller's array instead of being copied into FOutBuffer. With fragmentation
	 * disabled, the header and the data go out in one call.
	 */
	public final void sendOnTransportLayer(int APackLen, byte[] APayload, int AOffset, int ALength, byte ReqType) {
		int requestType;
		int headerLen;
		int packetLen;
		byte[] outBuffer;
		requestType = ((ReqType) & (0xFF));
		{
			TElDumper dumper;
			dumper = SBDumper.Dumper;
			if ((dumper != null && dumper.getLevel().fpcOrdinal() != 0)) {
				String[] message = { "" };
				ArrayHelper.concat(message, "Sending packet: ", SBStrUtils.intToStr(requestType));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendOnTransportLayer2", message[0]);
			}
		}
		headerLen = (APackLen + 1);
		packetLen = (headerLen + ALength);
		outBuffer = FOutBuffer;
		outBuffer[0] = (byte)((packetLen >>> 24) & 0xFF);
		outBuffer[1] = (byte)((packetLen >>> 16) & 0xFF);
		outBuffer[2] = (byte)((packetLen >>> 8) & 0xFF);
		outBuffer[3] = (byte)(packetLen & 0xFF);
		outBuffer[4] = (byte) requestType;
		TSBSftpRequestInfo info;
		info = new TSBSftpRequestInfo();
		{
			info.Id = FCurrentID;
			info.Request = requestType;
		}
		pushRequest(info);
		if (!(SBSftp.G_DisablePacketFragmentation)) {
			doSend(FOutBuffer, 0, (headerLen + 4));
			doSend(APayload, AOffset, ALength);
		}
		else {
			doSend(FOutBuffer, 0, (headerLen + 4), APayload, AOffset, ALength);
		}
		FCurrentID++;
	}
	/**
	 * Sends the id and the path string as type 11.
	 */
	public final void sendOpenDir(byte[] APath) {
		byte[] Buffer;
		byte[] idBytes;
		byte[] pathBytes;
		{
			TElDumper dumper;
			dumper = SBDumper.Dumper;
			if ((dumper != null && dumper.getLevel().fpcOrdinal() != 0)) {
				String[] message = { "" };
				ArrayHelper.concat(message, "Path: ", SBStrUtils.utf8ToStr(APath));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendOpenDir", message[0]);
			}
		}
		idBytes = SBUtils.getBytes32(FCurrentID);
		pathBytes = SBSSHUtils.writeString(APath, false);
		Buffer = SBUtils.sbConcatArrays(idBytes, pathBytes);
		SBUtils.releaseArray(new byte[][] { idBytes });
		SBUtils.releaseArray(new byte[][] { pathBytes });
		SBUtils.sbMove(Buffer, 0, FOutBuffer, 5, ((Buffer) != null ? (Buffer).length : 0));
		int packLen = ((Buffer) != null ? (Buffer).length : 0);
		SBUtils.releaseArray(new byte[][] { Buffer });
		sendOnTransportLayer(packLen, (byte) 11);
	}
	/**
	 * Turns the client's access mode bits into protocol fields. From version 5 it sends desired
	 * access plus open flags built from the access and share bits; below version 5 the access bits
	 * map into one flags word. The mode is queued for parseHandle, and default attributes are used
	 * when none are given.
	 */
	public final void sendOpenFile(byte[] APath, int AAccessMode, TElSftpFileAttributes AAttributes, int AShareMode) {
		boolean attrCreated;
		int DesiredAccess;
		int OpenFlags;
		int flags;
		byte[] idBytes;
		byte[] pathBytes;
		byte[] accessBytes;
		byte[] openFlagsBytes;
		{
			if ((SBUtils.getTimeLen() & 0xFFFFFFFFL) != 1L)
				SBSftp.tickCounter();
		}
		{
			TElDumper dumper;
			dumper = SBDumper.Dumper;
			if ((dumper != null && dumper.getLevel().fpcOrdinal() != 0)) {
				String[] message = { "" };
				ArrayHelper.concat(message, "File: ", SBStrUtils.utf8ToStr(APath));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendOpenFile", message[0]);
			}
		}
		// protocol version 5 and later use desired access plus open flags
		if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0) {
			// When the extended properties do not auto-adjust, they supply desired access as it
			// is; otherwise access bits 1, 2 and 4 are copied.
			if (!(FExtendedProperties.getAutoAdjustDesiredAccess()))
				DesiredAccess = FExtendedProperties.getDesiredAccess();
			else {
				flags = 0;
				if ((((AAccessMode) & (1)) == 1))
					flags = (flags | 1);
				DesiredAccess = flags;
				if ((((AAccessMode) & (2)) == 2))
					DesiredAccess |= 2;
				if ((((AAccessMode) & (4)) == 4))
					DesiredAccess |= 4;
			}
			flags = 0;
			// Bits 128, 8 and 16 pick the open disposition. For example, 8 and 16 set with 128
			// clear give 1, none of the three gives 2, and 128 alone gives 3.
			if ((((AAccessMode) & (128)) != 128)) {
				if ((((AAccessMode) & (8)) != 8)) {
					if ((((AAccessMode) & (16)) != 16))
						flags = 2;
					else
						flags = 4;
				}
				else {
					if ((((AAccessMode) & (16)) != 16))
						flags = 0;
					else
						flags = 1;
				}
			}
			else {
				if ((((AAccessMode) & (16)) != 16))
					flags = 3;
				else
					flags = 1;
			}
			OpenFlags = flags;
			if ((((AShareMode) & (1)) == 1))
				OpenFlags |= 64;
			if ((((AShareMode) & (2)) == 2))
				OpenFlags |= 128;
			if ((((AShareMode) & (4)) == 4))
				OpenFlags |= 256;
			if ((((AAccessMode) & (4)) == 4))
				OpenFlags |= 8;
			if ((((AAccessMode) & (256)) == 256))
				OpenFlags |= 16;
			// Share bit 8 and access bits 512 and 1024 count only above version 5.
			if (Integer.compareUnsigned(FSFTPVersion, 5) > 0) {
				if ((((AShareMode) & (8)) == 8))
					OpenFlags |= 512;
				if ((((AAccessMode) & (512)) == 512))
					OpenFlags |= 1024;
				if ((((AAccessMode) & (1024)) == 1024))
					OpenFlags |= 2048;
			}
			if ((((AAccessMode) & (64)) == 64))
				OpenFlags |= 32;
		}
		else {
			DesiredAccess = 0;
			if ((((AAccessMode) & (1)) == 1))
				DesiredAccess |= 1;
			if ((((AAccessMode) & (2)) == 2))
				DesiredAccess |= 2;
			if ((((AAccessMode) & (4)) == 4))
				DesiredAccess |= 4;
			// Below version 5, bits 16 and 32 are copied only together with bit 8, and bit 128
			// also sets 8.
			if ((((AAccessMode) & (8)) == 8)) {
				DesiredAccess |= 8;
				if ((((AAccessMode) & (16)) == 16))
					DesiredAccess |= 16;
				if ((((AAccessMode) & (32)) == 32))
					DesiredAccess |= 32;
			}
			if ((((AAccessMode) & (128)) == 128))
				DesiredAccess |= 8;
			// Bit 64 is passed on only when FVersion is 16.
			if (FVersion == 16) {
				if ((((AAccessMode) & (64)) == 64))
					DesiredAccess |= 64;
			}
			OpenFlags = 0;
		}
		attrCreated = false;
		if (AAttributes == null) {
			attrCreated = true;
			TElSftpFileAttributes[] defaultAttributes = { AAttributes };
			SBSftpCommon.writeDefaultAttributes(defaultAttributes);
			AAttributes = defaultAttributes[0];
		}
		// The file type is set on the attributes object, including one the caller passed in.
		AAttributes.setFileType(TSBSftpFileType.ftFile);
		// The mode is queued before the id is taken, in the same FIFO order that parseHandle reads
		// it back.
		pushOpenRequest(AAccessMode);
		idBytes = SBUtils.getBytes32(FCurrentID);
		pathBytes = SBSSHUtils.writeString(APath, false);
		accessBytes = SBUtils.getBytes32(DesiredAccess);
		byte[] Buff;
		Buff = SBUtils.sbConcatArrays(idBytes, pathBytes, accessBytes);
		SBUtils.releaseArray(new byte[][] { idBytes });
		SBUtils.releaseArray(new byte[][] { pathBytes });
		SBUtils.releaseArray(new byte[][] { accessBytes });
		// From version 5 the open flags follow desired access.
		if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0) {
			openFlagsBytes = SBUtils.getBytes32(OpenFlags);
			byte[] withFlags = SBUtils.sbConcatArrays(Buff, openFlagsBytes);
			SBUtils.releaseArray(new byte[][] { Buff });
			SBUtils.releaseArray(new byte[][] { openFlagsBytes });
			Buff = withFlags;
		}
		byte[] attrBytes = AAttributes.saveToBuffer(FSFTPVersion);
		byte[] packet = SBUtils.sbConcatArrays(Buff, attrBytes);
		SBUtils.releaseArray(new byte[][] { Buff });
		SBUtils.releaseArray(new byte[][] { attrBytes });
		if (attrCreated) {
			SBUtils.freeAndNil(new Object[] { AAttributes });
		}
		SBUtils.sbMove(packet, 0, FOutBuffer, 5, ((packet) != null ? (packet).length : 0));
		int packLen = ((packet) != null ? (packet).length : 0);
		SBUtils.releaseArray(new byte[][] { packet });
		sendOnTransportLayer(packLen, (byte) 3);
	}
	/**
	 * Sends the id, the handle, a 64-bit offset and a 32-bit length as type 5; the DATA reply
	 * carries the same id.
	 */
	public final void sendRead(byte[] AHandle, long AOffset, long AOffsetHi, int AReadLength, int AFlags) {
		byte[] Buffer;
		byte[] idBytes;
		byte[] handleBytes;
		byte[] offsetBytes;
		byte[] lengthBytes;
		{
			TElDumper dumper;
			dumper = SBDumper.Dumper;
			if ((dumper != null && dumper.getLevel().fpcOrdinal() != 0)) {
				String[] message = { "" };
				ArrayHelper.concatAll(message, new String[] { "Offset: ", SBStrUtils.intToStr(AOffset), ", length: ", SBStrUtils.intToStr(AReadLength) });
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendRead", message[0]);
			}
		}
		idBytes = SBUtils.getBytes32(FCurrentID);
		handleBytes = SBSSHUtils.writeString(AHandle, false);
		offsetBytes = SBUtils.getBytes64(AOffset);
		lengthBytes = SBUtils.getBytes32(AReadLength);
		Buffer = SBUtils.sbConcatMultipleArrays(new byte[][] { idBytes, handleBytes, offsetBytes, lengthBytes });
		SBUtils.releaseArray(new byte[][] { idBytes });
		SBUtils.releaseArray(new byte[][] { handleBytes });
		SBUtils.releaseArray(new byte[][] { offsetBytes });
		SBUtils.releaseArray(new byte[][] { lengthBytes });
		SBUtils.sbMove(Buffer, 0, FOutBuffer, 5, ((Buffer) != null ? (Buffer).length : 0));
		int packLen = ((Buffer) != null ? (Buffer).length : 0);
		SBUtils.releaseArray(new byte[][] { Buffer });
		sendOnTransportLayer(packLen, (byte) 5);
	}
	/**
	 * Sends the id and the directory handle as type 12; the listing arrives through parseName.
	 */
	public final void sendReadDir(byte[] AHandle) {
		byte[] Buffer;
		byte[] idBytes;
		byte[] handleBytes;
		idBytes = SBUtils.getBytes32(FCurrentID);
		handleBytes = SBSSHUtils.writeString(AHandle, false);
		Buffer = SBUtils.sbConcatArrays(idBytes, handleBytes);
		SBUtils.releaseArray(new byte[][] { idBytes });
		SBUtils.releaseArray(new byte[][] { handleBytes });
		{
			TElDumper dumper;
			dumper = SBDumper.Dumper;
			if ((dumper != null && dumper.getLevel().fpcOrdinal() != 0)) {
				String[] message = { "" };
				ArrayHelper.concat(message, "Handle: ", SBUtils.binaryToString(AHandle));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendReadDir", message[0]);
			}
		}
		SBUtils.sbMove(Buffer, 0, FOutBuffer, 5, ((Buffer) != null ? (Buffer).length : 0));
		int packLen = ((Buffer) != null ? (Buffer).length : 0);
		SBUtils.releaseArray(new byte[][] { Buffer });
		sendOnTransportLayer(packLen, (byte) 12);
	}
	/**
	 * Sends the id and the path string as type 19.
	 */
	public final void sendReadlink(byte[] APath) {
		byte[] Buffer;
		byte[] idBytes;
		byte[] pathBytes;
		idBytes = SBUtils.getBytes32(FCurrentID);
		pathBytes = SBSSHUtils.writeString(APath, false);
		Buffer = SBUtils.sbConcatArrays(idBytes, pathBytes);
		SBUtils.releaseArray(new byte[][] { idBytes });
		SBUtils.releaseArray(new byte[][] { pathBytes });
		SBUtils.sbMove(Buffer, 0, FOutBuffer, 5, ((Buffer) != null ? (Buffer).length : 0));
		int packLen = ((Buffer) != null ? (Buffer).length : 0);
		SBUtils.releaseArray(new byte[][] { Buffer });
		sendOnTransportLayer(packLen, (byte) 19);
	}


    /**
     * From version 6, when compose paths are given, a control byte is appended, followed by each
     * compose path encoded like other paths. Without compose paths, the byte is added only for a
     * control value whose ordinal is not 0.
     */
    public final void sendRealPath(byte[] path, TSBSftpRealpathControl aControl, obnorix.Base.TElStringList composePath) {
        byte[] payload;
        byte[] extended;
        byte[] idBytes;
        byte[] pathString;
        byte[] sPath;
        byte[] sPathString;
        TElDumper dumper;
        int length; int i; int last;
        if (SBDumper.Dumper != null) {
            dumper = SBDumper.Dumper;
            if (dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendRealPath", "Path: " + SBStrUtils.utf8ToStr(path) );
        }
        idBytes = SBUtils.getBytes32(FCurrentID);
        pathString = SBSSHUtils.writeString(path, false);
        payload = SBUtils.sbConcatArrays(idBytes, pathString);
        SBUtils.releaseArray(new byte[][] {idBytes});
        SBUtils.releaseArray(new byte[][] {pathString});
        // the version is compared as an unsigned value
        if (Integer.compareUnsigned(FSFTPVersion, 6) >= 0) {
            if ((composePath != null) && (composePath.getCount() > 0)) {
                extended = SBUtils.sbConcatArrays(payload, (byte) (SBSftpCommon.realPathControlToByte(aControl) & 0xFF));
                SBUtils.releaseArray(new byte[][] {payload});
                payload = extended;
                last = composePath.getCount() - 1;
                i = 0;
                while (i <= last) {
                    sPath = encodeString(composePath.getString(i));
                    sPathString = SBSSHUtils.writeString(sPath, false);
                    extended = SBUtils.sbConcatArrays(payload, sPathString);
                    SBUtils.releaseArray(new byte[][] {payload});
                    SBUtils.releaseArray(new byte[][] {sPath});
                    SBUtils.releaseArray(new byte[][] {sPathString});
                    payload = extended;
                    i = i + 1;
                }
            }
            else
            if (aControl.fpcOrdinal() != 0) {
                extended = SBUtils.sbConcatArrays(payload, (byte) (SBSftpCommon.realPathControlToByte(aControl) & 0xFF));
                SBUtils.releaseArray(new byte[][] {payload});
                payload = extended;
            }
        }
        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        length = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][] {payload});
        sendOnTransportLayer(length, (byte) 16);
    }
    /**
     * The id is handed back before sending, so removal requests can be matched to their STATUS
     * replies.
     */
    public final void sendRemoveFile(byte[] relativePath, int[] requestID) {
        byte[] payload;
        byte[] idBytes;
        byte[] pathString;
        TElDumper dumper;
        int length;
        requestID[0] = FCurrentID;
        idBytes = SBUtils.getBytes32(FCurrentID);
        pathString = SBSSHUtils.writeString(relativePath, false);
        payload = SBUtils.sbConcatArrays(idBytes, pathString);
        SBUtils.releaseArray(new byte[][] {idBytes});
        SBUtils.releaseArray(new byte[][] {pathString});
        if (SBDumper.Dumper != null) {
            dumper = SBDumper.Dumper;
            if (dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendRemoveFile", "File: " + SBStrUtils.utf8ToStr(relativePath) );
        }
        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        length = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][] {payload});
        sendOnTransportLayer(length, (byte) 13);
    }
    /**
     * Sends both path strings as type 18, adding the 32-bit rename flags from version 5.
     */
    public final void sendRenameFile(byte[] oldPath, byte[] newPath) {
        byte[] payload;
        byte[] extended;
        byte[] idBytes;
        byte[] oldPathString;
        byte[] newPathString;
        byte[] flags;
        TElDumper dumper;
        int length;
        if (SBDumper.Dumper != null) {
            dumper = SBDumper.Dumper;
            if (dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendRenameFile", "Old path: " + SBStrUtils.utf8ToStr(oldPath) + ", new path: " + SBStrUtils.utf8ToStr(newPath) );
        }
        idBytes = SBUtils.getBytes32(FCurrentID);
        oldPathString = SBSSHUtils.writeString(oldPath, false);
        newPathString = SBSSHUtils.writeString(newPath, false);
        payload = SBUtils.sbConcatArrays(idBytes, oldPathString, newPathString);
        SBUtils.releaseArray(new byte[][] {idBytes});
        SBUtils.releaseArray(new byte[][] {oldPathString});
        SBUtils.releaseArray(new byte[][] {newPathString});
        // the version is compared as an unsigned value
        if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0) {
            flags = SBUtils.getBytes32(FExtendedProperties.getRenameFlagsUInt32());
            extended = SBUtils.sbConcatArrays(payload, flags);
            SBUtils.releaseArray(new byte[][] {payload});
            SBUtils.releaseArray(new byte[][] {flags});
            payload = extended;
        }
        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        length = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][] {payload});
        sendOnTransportLayer(length, (byte) 18);
    }
    public final void sendRmDir(byte[] path) {
        byte[] payload;
        byte[] idBytes;
        byte[] pathString;
        TElDumper dumper;
        int length;
        idBytes = SBUtils.getBytes32(FCurrentID);
        pathString = SBSSHUtils.writeString(path, false);
        payload = SBUtils.sbConcatArrays(idBytes, pathString);
        SBUtils.releaseArray(new byte[][] {idBytes});
        SBUtils.releaseArray(new byte[][] {pathString});
        if (SBDumper.Dumper != null) {
            dumper = SBDumper.Dumper;
            if (dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendRmDir", "Path: " + SBStrUtils.utf8ToStr(path) );
        }
        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        length = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][] {payload});
        sendOnTransportLayer(length, (byte) 15);
    }
    /**
     * Sends the id, the path and the attributes serialized for the negotiated version as type 9.
     */
    public final void sendSetStat(byte[] relativePath, obnorix.SFTPCommon.TElSftpFileAttributes attributes) {
        byte[] payload;
        byte[] sAttrs;
        byte[] idBytes;
        byte[] pathString;
        TElDumper dumper;
        int length;
        idBytes = SBUtils.getBytes32(FCurrentID);
        pathString = SBSSHUtils.writeString(relativePath, false);
        sAttrs = attributes.saveToBuffer(FSFTPVersion);
        payload = SBUtils.sbConcatArrays(idBytes, pathString, sAttrs);
        SBUtils.releaseArray(new byte[][] {sAttrs});
        SBUtils.releaseArray(new byte[][] {idBytes});
        SBUtils.releaseArray(new byte[][] {pathString});
        if (SBDumper.Dumper != null) {
            dumper = SBDumper.Dumper;
            if (dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendSetStat", "Path: " + SBStrUtils.utf8ToStr(relativePath) );
        }
        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        length = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][] {payload});
        sendOnTransportLayer(length, (byte) 9);
    }
    /**
     * Sends the id and the path, plus requested attribute flags above version 3, as type 17.
     */
    public final void sendStat(byte[] path) {
        byte[] payload;
        byte[] idBytes;
        byte[] pathString;
        byte[] requestAttrs;
        TElDumper dumper;
        int length;
        idBytes = SBUtils.getBytes32(FCurrentID);
        pathString = SBSSHUtils.writeString(path, false);
        // the version is compared as an unsigned value
        if (Integer.compareUnsigned(FSFTPVersion, 3) <= 0) {
            payload = SBUtils.sbConcatArrays(idBytes, pathString);
        }
        else {
            requestAttrs = SBUtils.getBytes32(FExtendedProperties.requestAttributesByVersion(FSFTPVersion));
            payload = SBUtils.sbConcatArrays(idBytes, pathString, requestAttrs);
            SBUtils.releaseArray(new byte[][] {requestAttrs});
        }
        SBUtils.releaseArray(new byte[][] {idBytes});
        SBUtils.releaseArray(new byte[][] {pathString});
        if (SBDumper.Dumper != null) {
            dumper = SBDumper.Dumper;
            if (dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendStat", "Path: " + SBStrUtils.utf8ToStr(path) );
        }
        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        length = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][] {payload});
        sendOnTransportLayer(length, (byte) 17);
    }
    /**
     * Sends the link path and then the target path as type 20.
     */
    public final void sendSymlink(byte[] linkPath, byte[] targetPath) {
        byte[] payload;
        byte[] idBytes;
        byte[] linkPathString;
        byte[] targetPathString;
        int length;
        idBytes = SBUtils.getBytes32(FCurrentID);
        linkPathString = SBSSHUtils.writeString(linkPath, false);
        targetPathString = SBSSHUtils.writeString(targetPath, false);
        payload = SBUtils.sbConcatArrays(idBytes, linkPathString, targetPathString);
        SBUtils.releaseArray(new byte[][] {targetPathString});
        SBUtils.releaseArray(new byte[][] {idBytes});
        SBUtils.releaseArray(new byte[][] {linkPathString});
        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        length = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][] {payload});
        sendOnTransportLayer(length, (byte) 20);
    }
    /**
     * Sends the id, the handle, a 64-bit offset and a 64-bit length as type 23.
     */
    public final void sendUnblock(byte[] handle, long offset, long blockSize) {
        byte[] payload;
        byte[] idBytes;
        byte[] handleString;
        byte[] offsetBytes;
        byte[] blockSizeBytes;
        int length;
        idBytes = SBUtils.getBytes32(FCurrentID);
        handleString = SBSSHUtils.writeString(handle, false);
        offsetBytes = SBUtils.getBytes64(offset);
        blockSizeBytes = SBUtils.getBytes64(blockSize);
        payload = SBUtils.sbConcatMultipleArrays(new byte[][] {idBytes, handleString, offsetBytes, blockSizeBytes});
        SBUtils.releaseArray(new byte[][] {idBytes});
        SBUtils.releaseArray(new byte[][] {handleString});
        SBUtils.releaseArray(new byte[][] {offsetBytes});
        SBUtils.releaseArray(new byte[][] {blockSizeBytes});
        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        length = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][] {payload});
        sendOnTransportLayer(length, (byte) 23);
    }
    /**
     * Serializes the caller's vendor extension and sends it through extensionCmd; the object stays
     * with the caller.
     */
    public final boolean sendVendorID(obnorix.SFTPCommon.TElSftpVendorIDExtension vendorID) {
        boolean result;
        vendorID.saveToBuffer();
        result = extensionCmd(SBUtils.stringOfBytes(vendorID.getExtType()), vendorID.getExtData());
        return result;
    }
    public final void sendVendorIDSync(obnorix.SFTPCommon.TElSftpVendorIDExtension vendorID) {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        FLastSyncError = 0;
        if (!sendVendorID(vendorID)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
    }
    /**
     * The four-byte count after the offset also serves as the length prefix of the data string.
     * The data itself follows from the caller's buffer through the second sendOnTransportLayer
     * overload.
     */
    public final void sendWrite(byte[] handle, long offset, byte[] buffer, int offsetInBuffer, int countToWrite, int[] requestID) {
        byte[] payload;
        byte[] idBytes;
        byte[] handleString;
        byte[] offsetBytes;
        byte[] countBytes;
        TElDumper dumper;
        int length;
        requestID[0] = FCurrentID;
        if (SBDumper.Dumper != null) {
            dumper = SBDumper.Dumper;
            if (dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendWrite", "Offset: " + SBStrUtils.intToStr(offset) + ", length: " + SBStrUtils.intToStr(countToWrite) );
        }
        idBytes = SBUtils.getBytes32(FCurrentID);
        handleString = SBSSHUtils.writeString(handle, false);
        offsetBytes = SBUtils.getBytes64(offset);
        countBytes = SBUtils.getBytes32(countToWrite);
        payload = SBUtils.sbConcatMultipleArrays(new byte[][] {idBytes, handleString, offsetBytes, countBytes});
        SBUtils.releaseArray(new byte[][] {idBytes});
        SBUtils.releaseArray(new byte[][] {handleString});
        SBUtils.releaseArray(new byte[][] {offsetBytes});
        SBUtils.releaseArray(new byte[][] {countBytes});
        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        length = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][] {payload});
        sendOnTransportLayer(length, buffer, offsetInBuffer, countToWrite, (byte) 6);
    }
    /**
     * Sets file attributes.
     *
     * @param path A file path to set attributes on.
     * @param attributes Attributes to set on a file.
     * @return True if the attributes where changed successfully, and False otherwise.
     */
    public final boolean setAttributes(String path, obnorix.SFTPCommon.TElSftpFileAttributes attributes) {
        // Sends SETSTAT for the encoded path and waits in synchronous mode; the attributes are
        // serialized for the negotiated version.
        boolean result;
        result = false;
        if (!getActive()) {
            doError(6, "SFTP component not connected" );
            return result;
        }
        sendSetStat(encodeString(path), attributes);
        if (getSynchronousMode()) {
            FSyncRequest = TElSftpOperation.soSetAttributes;
            while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke()) {
                SBThreading.sleep(0);
            }
            FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
            if (FLastSyncError != 0) {
                return result;
            }
        }
        result = true;
        return result;
    }
    /**
     * Sets file attributes.
     *
     * @param handle Handle of an open file.
     * @param attributes Attributes to set on a file.
     * @return True if the attributes where changed successfully, and False otherwise.
     */
    public final boolean setAttributesByHandle(byte[] handle, obnorix.SFTPCommon.TElSftpFileAttributes attributes) {
        // Handle form of setAttributes, sending FSETSTAT.
        boolean result;
        result = false;
        if (!getActive()) {
            doError(6, "SFTP component not connected" );
            return result;
        }
        sendFSetStat(handle, attributes);
        if (getSynchronousMode()) {
            FSyncRequest = TElSftpOperation.soSetAttributes;
            while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke()) {
                SBThreading.sleep(0);
            }
            FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;
            if (FLastSyncError != 0) {
                return result;
            }
        }
        result = true;
        return result;
    }

	public final void setAttributesByHandleSync(byte[] handle, TElSftpFileAttributes attributes) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte)0);
		}
		FLastSyncError = 0;
		if (!setAttributesByHandle(handle, attributes)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
		}
	}

	public final void setAttributesSync(String remotePath, TElSftpFileAttributes attributes) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte)0);
		}
		FLastSyncError = 0;
		if (!setAttributes(remotePath, attributes)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
		}
	}

	public void setAutoAdjustTransferBlock(boolean value) {
		FAutoAdjustTransferBlock = value;
	}

	/**
	 * Stores cloneArray of the cache on the first matching text handle and ignores unknown
	 * handles. setDecodedCacheForTextHandle and setRealOffsetForTextHandle follow the same
	 * pattern.
	 */
	public final void setCacheForTextHandle(byte[] handle, byte[] cache) {
		int i;
		int lastIndex;
		lastIndex = FTextHandles.getCount() - 1;
		i = -1;
		if (lastIndex < 0) {
			return;
		}
		do {
			i++;
			if (SBUtils.compareContent(handle, ((TSBSftpTextHandleInfo)FTextHandles
										.getItem(i)).Handle)) {
				((TSBSftpTextHandleInfo)FTextHandles
				.getItem(i)).Cache = SBUtils.cloneArray(cache);
				return;}
		}
		while(!(lastIndex == i));
	}

	public final void setDecodedCacheForTextHandle(byte[] handle, byte[] decodedCache) {
		int i;
		int lastIndex;
		lastIndex = FTextHandles.getCount() - 1;
		i = -1;
		if (lastIndex < 0) {
			return;
		}
		do {
			i++;
			if (SBUtils.compareContent(handle, ((TSBSftpTextHandleInfo)FTextHandles
										.getItem(i)).Handle)) {
				((TSBSftpTextHandleInfo)FTextHandles
				.getItem(i)).DecodedCache = SBUtils.cloneArray(decodedCache);
				return;}
		}
		while(!(lastIndex == i));
	}

	public void setDownloadBlockSize(int value) {
		FDownloadBlockSize = value;
	}

	/**
	 * Copies the values into the existing object rather than replacing the reference.
	 */
	public final void setExtendedProperties(TElSftpExtendedProperties value) {
		FExtendedProperties.assign(value);
	}

	public void setLocalNewLineConvention(byte[] value) {
		FLocalNewLineConvention = value;
	}

	/**
	 * A value without a method restores the built-in message loop, so the waits always have a
	 * handler to call.
	 */
	public final void setMessageLoop(TSBSftpMessageLoopEvent value) {
		TSBSftpMessageLoopEvent tmp = new TSBSftpMessageLoopEvent();
		value.fpcDeepCopy(tmp);
		if (tmp.method.method != null) {
			tmp.fpcDeepCopy(FMessageLoop);
		}
		else {
			// no handler assigned: fall back to the built-in message loop
			(new TSBSftpMessageLoopEvent(this,"intMessageLoop", new Class[]{})).fpcDeepCopy(FMessageLoop);
		}
	}

	/**
	 * Accepted only while the version is 3 or lower, which includes the time before any session
	 * when the version is 0. openInternal resets the value to CRLF when a session starts.
	 */
	public final void setNewLineConvention(byte[] value) {
		if (((int)FSFTPVersion ^ 0x80000000) <= ((int)3 ^ 0x80000000)) {
			FNewLineConvention = value;
		}
	}

	public void setOnAbsolutePath(TSBSftpAbsolutePathEvent value) {
		value.fpcDeepCopy(FOnAbsolutePath);
	}

	public void setOnAvailableSpace(TSBSftpAvailableSpaceEvent value) {
		value.fpcDeepCopy(FOnAvailableSpace);
	}

	public void setOnBlockTransferPrepared(TSBSftpBlockTransferPreparedEvent value) {
		value.fpcDeepCopy(FOnBlockTransferPrepared);
	}

	public void setOnCloseConnection(TNotifyEvent value) {
		value.fpcDeepCopy(FOnCloseConnection);
	}

	public void setOnData(TSBSftpDataEvent value) {
		value.fpcDeepCopy(FOnData);
	}

	public void setOnDirectoryListing(TSBSftpDirectoryListingEvent value) {
		value.fpcDeepCopy(FOnDirectoryListing);
	}

	public void setOnError(TSBSftpErrorEvent value) {
		value.fpcDeepCopy(FOnError);
	}

	public void setOnExtendedReply(TSBSftpDataEvent value) {
		value.fpcDeepCopy(FOnExtendedReply);
	}

	public void setOnFileAttributes(TSBSftpFileAttributesEvent value) {
		value.fpcDeepCopy(FOnFileAttributes);
	}

	public void setOnFileHash(TSBSftpFileHashEvent value) {
		value.fpcDeepCopy(FOnFileHash);
	}

	public void setOnName(TSBSftpNameEvent value) {
		value.fpcDeepCopy(FOnName);
	}

	public void setOnOpenConnection(TNotifyEvent value) {
		value.fpcDeepCopy(FOnOpenConnection);
	}

	public void setOnOpenFile(TSBSftpFileOpenEvent value) {
		value.fpcDeepCopy(FOnOpenFile);
	}

	public void setOnProgress(TSBProgressEvent value) {
		value.fpcDeepCopy(FOnProgress);
	}

	public void setOnStatVFS(TSBSftpStatvfsEvent value) {
		value.fpcDeepCopy(FOnStatVFS);
	}

	public void setOnSuccess(TSBSftpSuccessEvent value) {
		value.fpcDeepCopy(FOnSuccess);
	}

	public void setOnTransferCompleted(TSBSftpTransferCompletedEvent value) {
		value.fpcDeepCopy(FOnTransferCompleted);
	}

	public void setOnVersionSelect(TSBSftpVersionSelectEvent value) {
		value.fpcDeepCopy(FOnVersionSelect);
	}

	public void setOperationErrorHandling(TSBOperationErrorHandling value) {
		FOperationErrorHandling = value;
	}

	public void setPipelineLength(int value) {
		FPipelineLength = value;
	}

	public final void setRealOffsetForTextHandle(byte[] handle, long offset) {
		int i;
		int lastIndex;
		lastIndex = FTextHandles.getCount() - 1;
		i = -1;
		if (lastIndex < 0) {
			return;
		}
		do {
			i++;
			if (SBUtils.compareContent(handle, ((TSBSftpTextHandleInfo)FTextHandles
										.getItem(i)).Handle)) {
				((TSBSftpTextHandleInfo)FTextHandles
				.getItem(i)).RealOffset = offset;
				return;}
		}
		while(!(lastIndex == i));
	}

	/**
	 * A non-empty name creates both converters on first use and points them at the charset. An
	 * empty or null name frees them and clears FRemoteCharset.
	 */
	public final void setRemoteCharset(String value) {
		if ((value == null ? 0 : value.length()) != (int)0) {
			if (FRemoteEncodingToLocal == null) {
				FRemoteEncodingToLocal = new TPlConverter();
				FRemoteEncodingFromLocal = new TPlConverter();
				FRemoteEncodingToLocal.setDstCharsetName("unicode");
				FRemoteEncodingFromLocal.setSrcCharsetName("unicode");
			}
			FRemoteCharset = value;
			FRemoteEncodingToLocal.setSrcCharsetName(value);
			FRemoteEncodingFromLocal.setDstCharsetName(value);
		}
		else {
			if (FRemoteEncodingToLocal != null) {
				Object[] toLocalHolder = new Object[1];
				toLocalHolder[0] = FRemoteEncodingToLocal;
				SBUtils.freeAndNil(toLocalHolder);
				FRemoteEncodingToLocal = (TPlConverter)toLocalHolder[0];
				Object[] fromLocalHolder = new Object[1];
				fromLocalHolder[0] = FRemoteEncodingFromLocal;
				SBUtils.freeAndNil(fromLocalHolder);
				FRemoteEncodingFromLocal = (TPlConverter)fromLocalHolder[0];
			}
			FRemoteCharset = "";
		}
	}

	public void setSBB3Compatible(boolean value) {
		FSBB3Compatible = value;
	}

	/**
	 * The size changes only while inactive, only to values above 65535, and only when it differs.
	 * Both buffers are then reallocated to the new size.
	 */
	public final void setSftpBufferSize(int value) {
		if (FSftpBufferSize != value && !getActive() && value > 65535) {
			FSftpBufferSize = value;
			FInBuffer = (byte[])ArrayHelper.resize(FInBuffer, new byte[value], false, true);
			FOutBuffer = (byte[])ArrayHelper.resize(FOutBuffer, new byte[FSftpBufferSize], false, true);
		}
	}

	public final void setSynchronousMode(boolean value) {
		FSynchronousMode = value;
	}

	/**
	 * Detaches this client's handlers from a previous tunnel by assigning empty events. It then
	 * binds the new tunnel's open, close and error events and names the sftp subsystem on
	 * subsystem tunnels.
	 */
	public final void setTunnel(TElCustomSSHTunnel value) {
		if (FTunnel != value) {
			if (FTunnel != null) {
				FTunnel.setOnOpen(new TTunnelEvent());
				FTunnel.setOnClose(new TTunnelEvent());
				FTunnel.setOnError(new TTunnelErrorEvent());
			}
		}
		FTunnel = value;
		if (value != null) {
			FTunnel.setOnOpen(new TTunnelEvent(this,"handleTunnelOpen", new Class[] { EventSender.class, TElSSHTunnelConnection.class }));
			FTunnel.setOnClose(new TTunnelEvent(this,"handleTunnelClose", new Class[] { EventSender.class, TElSSHTunnelConnection.class }));
			FTunnel.setOnError(new TTunnelErrorEvent(this,"handleTunnelError", new Class[] { EventSender.class, Integer.TYPE, EventSender.class }));
			if (FTunnel instanceof TElSubsystemSSHTunnel) {
				((TElSubsystemSSHTunnel)FTunnel).setSubsystem("sftp");
			}
		}
	}

	public void setUploadBlockSize(int value) {
		FUploadBlockSize = value;
	}

	public void setUseUTF8(boolean value) {
		FUseUTF8 = value;
	}

	public void setUseUTF8OnV3(boolean value) {
		FUseUTF8OnV3 = value;
	}

	public void setVersions(short value) {
		FVersions = value;
	}

	/**
	 * From version 4, sends a text-seek extension with the handle string and a 64-bit offset.
	 * Below version 4 it reports error 104. Errors go through doError, and the method returns
	 * false.
	 */
	public final boolean textSeek(byte[] handle, long offset) {
		int errorCode;
		String errorMessage;
		boolean result = false;
		if (!getActive()) {
			errorCode = 6;
			errorMessage = "SFTP component not connected";
		}
		else {
			if (((int)FSFTPVersion ^ 0x80000000) >= ((int)(4) ^ 0x80000000)) {
				byte[] handleBuf = SBSSHUtils.writeString(handle, false);
				byte[] offsetBuf = SBUtils.getBytes64(offset);
				byte[] buf = SBUtils.sbConcatArrays(handleBuf, offsetBuf);
				byte[][] handleHolder = new byte[1][];
				ArrayHelper.initArrays(handleHolder, 0);
				handleHolder[0] = handleBuf;
				SBUtils.releaseArray(handleHolder);
				byte[][] offsetHolder = new byte[1][];
				ArrayHelper.initArrays(offsetHolder, 0);
				offsetHolder[0] = offsetBuf;
				SBUtils.releaseArray(offsetHolder);
				try {
					result = extensionCmd("text-seek", buf);
				}
				finally {
					byte[][] bufHolder = new byte[1][];
					ArrayHelper.initArrays(bufHolder, 0);
					bufHolder[0] = buf;
					SBUtils.releaseArray(bufHolder);
				}
				return result;
			}
			errorCode = 104;
			errorMessage = "Unsupported operation";
		}
		doError(errorCode, errorMessage);
		return result;
	}

	public final void textSeekSync(byte[] handle, long offset) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte)0);
		}
		FLastSyncError = 0;
		if (!textSeek(handle, offset)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
		}
	}

	/**
	 * Sends UNBLOCK from version 6 and waits in synchronous mode. Below version 6 it returns false
	 * with no error event.
	 */
	public final boolean unblock(byte[] handle, long offset, long length) {
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			if (((int)FSFTPVersion ^ 0x80000000) >= ((int)(6) ^ 0x80000000)) {
				sendUnblock(handle, offset, length);
				if (getSynchronousMode()) {
					FSyncRequest = TElSftpOperation.soUnblock;
					while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke()) {
						SBThreading.sleep(0);
					}
					FSyncRequest = TElSftpOperation.soNone;
					FSyncRequestComplete = FSyncRequest;
					if (FLastSyncError != (int)0) {
						return result;
					}
				}
				result = true;
				return result;
			}
		}
		return result;
	}

	public final void unblockSync(byte[] handle, long offset, long length) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte)0);
		}
		FLastSyncError = 0;
		if (!unblock(handle, offset, length)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
		}
	}

	/**
	 * Copies the buffer, runs an upload manager over the copy, and waits in synchronous mode. The
	 * copy is released in the finally block.
	 */
	public final boolean write(byte[] handle, long offset, byte[] buffer) {
		boolean result = false;
		int clen;
		byte[] cbuffer = new byte[0];
		if (!getActive()) {
			doError(6, "SFTP component not connected");
		}
		else {
			try {
			clen = buffer != null ? buffer.length : 0;
			cbuffer = SBUtils.cloneArray(buffer);
			byte[][] cbufferHolder = new byte[1][];
			ArrayHelper.initArrays(cbufferHolder, 0);
			cbufferHolder[0] = cbuffer;
			TElSftpTransferManager manager = prepareTransfer(handle, offset, cbufferHolder, 0, clen, TSBSftpTransferDirection.tdUpload);
			cbuffer = cbufferHolder[0];
			if (getSynchronousMode()) {
				FSyncRequest = TElSftpOperation.soWrite;
			}
			manager.run();
			if (getSynchronousMode()) {
				// This wait has no sleep, so with the built-in message loop it spins without
				// yielding.
				while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() && getMessageLoop().invoke()) {
					// Do nothing
				}
				FSyncRequest = TElSftpOperation.soNone;
				FSyncRequestComplete = FSyncRequest;
				if (FLastSyncError != (int)0) {
					return result;
				}
			}
			result = true;
			return result;
			}
			finally {
				byte[][] releaseHolder = new byte[1][];
				ArrayHelper.initArrays(releaseHolder, 0);
				releaseHolder[0] = cbuffer;
				SBUtils.releaseArray(releaseHolder);
			}
		}
		return result;
	}

	/**
	 * Copies count bytes starting at offset2 and writes them through the array form.
	 */
	public final boolean write(byte[] handle, long offset, byte[] buffer, int offset2, int count) {
		byte[] cbuffer = new byte[0];
		try {
			cbuffer = (byte[])ArrayHelper.resize(cbuffer, new byte[count], false, true);
			SBUtils.sbMove(buffer, offset2, cbuffer, 0, count);
			return write(handle, offset, cbuffer);
		}
		finally {
			byte[][] releaseHolder = new byte[1][];
			ArrayHelper.initArrays(releaseHolder, 0);
			releaseHolder[0] = cbuffer;
			SBUtils.releaseArray(releaseHolder);
		}
	}

	public final void writeSync(byte[] handle, long offset, byte[] buffer) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte)0);
		}
		FLastSyncError = 0;
		if (!write(handle, offset, buffer)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);
		}
	}

	public final void writeSync(byte[] handle, long offset, byte[] buffer, int offset2, int count) {
		byte[] cbuffer = new byte[0];
		try {
			cbuffer = (byte[])ArrayHelper.resize(cbuffer, new byte[count], false, true);
			SBUtils.sbMove(buffer, offset2, cbuffer, 0, count);
			writeSync(handle, offset, cbuffer);
		}
		finally {
			byte[][] releaseHolder = new byte[1][];
			ArrayHelper.initArrays(releaseHolder, 0);
			releaseHolder[0] = cbuffer;
			SBUtils.releaseArray(releaseHolder);
		}
	}

	/**
	 * Throws any Throwable by casting it to the type parameter, which lets a checked exception
	 * leave a method that does not declare it.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable exception) throws T {
		throw (T)exception;
	}
}

package obnorix.FTPSServer;

import runtime.MethodPointer;
import runtime.ProcVarType;
import runtime.SystemUnit;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStringList;
import obnorix.Base.TElThread;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.SSLServer.TElSimpleSSLServerConnectionInfo;

public class TElSimpleFTPSServerSessionThread extends TElThread
{
	protected TSBSimpleFTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();
	protected TSBFTPSServerExceptionEvent FOnException = new TSBFTPSServerExceptionEvent();
	protected TNotifyEvent FOnClose = new TNotifyEvent();
	protected TSBFTPSServerBeforeMakeDirectoryEvent FOnBeforeMakeDirectory = new TSBFTPSServerBeforeMakeDirectoryEvent();
	protected TSBFTPSServerBeforeRemoveDirectoryEvent FOnBeforeRemoveDirectory = new TSBFTPSServerBeforeRemoveDirectoryEvent();
	protected TSBFTPSServerBeforeChangeDirectoryEvent FOnBeforeChangeDirectory = new TSBFTPSServerBeforeChangeDirectoryEvent();
	protected TSBFTPSServerBeforeFileListEvent FOnBeforeFileList = new TSBFTPSServerBeforeFileListEvent();
	protected TSBFTPSServerBeforeFileRetrieveEvent FOnBeforeFileRetrieve = new TSBFTPSServerBeforeFileRetrieveEvent();
	protected TSBFTPSServerBeforeFileStoreEvent FOnBeforeFileStore = new TSBFTPSServerBeforeFileStoreEvent();
	protected TSBFTPSServerBeforeRemoveFileEvent FOnBeforeRemoveFile = new TSBFTPSServerBeforeRemoveFileEvent();
	protected TSBFTPSServerBeforeFileRenameEvent FOnBeforeFileRename = new TSBFTPSServerBeforeFileRenameEvent();
	protected TElSimpleFTPSServer FOwner;
	protected int FSessionTimeout;
	protected int FHandshakeTimeout;
	protected TElSocket FSocket;
	protected int FIncomingSpeedLimit;
	protected int FDataPortRangeFrom;
	protected int FDataPortRangeTo;
	protected boolean FAutoAdjustPortAddress;
	protected boolean FAllowAnonymous;
	protected boolean FAnonymousLogin;
	protected String FListenAddress;
	protected TElSocket FDataSocket;
	protected TElSocket FDataListeningSocket;
	protected int FCurrOpType;
	protected String FCurrOpFilename;
	protected String FCurrentDirectory;
	protected byte []FCmdSpool;
	protected byte []FDataSpool;
	/**
	 * Number of valid bytes at the start of FDataSpool. The array may be longer.
	 */
	protected int FDataSpoolLen;
	protected boolean FCloseDataConnection;
	/**
	 * The tick count is truncated to int. It is set at start and after each successful send, and
	 * the timeouts measure from it.
	 */
	protected int FLastActivityTime;
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	protected boolean FReleaseFileSystemAdapter;
	protected String FRemoteAddress;
	protected int FRemotePort;
	protected String FControlChannelLog;
	protected TElClientSocketBinding FLocalBinding;
	protected TElFTPSServer FFTPSServer;
	protected TElMemoryCertStorage FClientChain;
	/**
	 * Until this is set, the handshake timeout is enforced in execute.
	 */
	protected boolean FCmdReceived;

	public static final class VirtualCreateProcVar extends ProcVarType
	{
		public VirtualCreateProcVar()
		{
		}

		public VirtualCreateProcVar(Object instance, String methodName, Class<?>[] paramTypes)
		{
			super(instance, methodName, paramTypes);
		}

		public VirtualCreateProcVar(MethodPointer methodPointer)
		{
			super(methodPointer);
		}

		public final TElSimpleFTPSServerSessionThread invoke(boolean _no_dump_union)
		{
			return (TElSimpleFTPSServerSessionThread)invokeObjectFunc(new Object[] { _no_dump_union });
		}
	}

	/**
	 * The class passed in must declare a static create__fpcvirtualclassmethod__ taking a Class and
	 * a boolean, because that name and signature are looked up by reflection.
	 */
	public static TElSimpleFTPSServerSessionThread create(Class<? extends TElSimpleFTPSServerSessionThread> vmthclass, boolean _no_dump_union)
	{
		// resolves the create method of the given class at run time
		VirtualCreateProcVar procVar = new VirtualCreateProcVar();
		new VirtualCreateProcVar(vmthclass, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, boolean.class }).fpcDeepCopy(procVar);
		return (TElSimpleFTPSServerSessionThread)procVar.invoke(_no_dump_union);
	}

	public static TElSimpleFTPSServerSessionThread create__fpcvirtualclassmethod__(Class<? extends TElSimpleFTPSServerSessionThread> vmthclass, TElSocket asocket, TElSimpleFTPSServer aServer) throws ClassNotFoundException
	{
		return new TElSimpleFTPSServerSessionThread(asocket, aServer);
	}

	public static TElSimpleFTPSServerSessionThread create__fpcvirtualclassmethod__(Class<? extends TElSimpleFTPSServerSessionThread> vmthclass, boolean _no_dump_union) throws ClassNotFoundException
	{
		return new TElSimpleFTPSServerSessionThread(_no_dump_union);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * Builds an absolute path from Path and the current directory, treating "/" and "\\" both as
	 * separators and resolving "." and "..". An empty or null Path returns FCurrentDirectory
	 * unchanged, and a result with no entries is "/".
	 */
	public final String appendToCurrentDirectory(String Path)
	{
    	String Result;
    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "AppendToCurrentDirectory", "Path: " + (Path == null ? "" : Path));
    	if ((Path == null ? 0 : Path.length()) != 0)
    	{
    		TElStringList directories = new TElStringList();
    		try
    		{
    			int beginPos;
    			int endPos;
    			// a relative path starts from the current directory
    			if (Path.charAt(0) != '/' && Path.charAt(0) != '\\')
    			{
    				beginPos = 1;
    				while ((FCurrentDirectory == null ? 0 : FCurrentDirectory.length()) >= beginPos)
    				{
    					if (FCurrentDirectory.charAt(beginPos - 1) == '/' || FCurrentDirectory.charAt(beginPos - 1) == '\\')
    						beginPos++;
    					endPos = beginPos;
    					while ((FCurrentDirectory == null ? 0 : FCurrentDirectory.length()) >= endPos)
    					{
    						if (FCurrentDirectory.charAt(endPos - 1) == '/' || FCurrentDirectory.charAt(endPos - 1) == '\\')
    							break;
    						endPos++;
    					}
    					if (beginPos < endPos)
    						directories.add(SBStrUtils.stringSubstring(FCurrentDirectory, beginPos, endPos - beginPos));
    					beginPos = endPos;
    				}
    			}
    			beginPos = 1;
    			// Positions are 1-based, as stringSubstring expects. Runs of separators such as
    			// "a//b" give empty segments, which are skipped because beginPos equals endPos.
    			while ((Path == null ? 0 : Path.length()) >= beginPos)
    			{
    				if (Path.charAt(beginPos - 1) == '/' || Path.charAt(beginPos - 1) == '\\')
    					beginPos++;
    				endPos = beginPos;
    				while ((Path == null ? 0 : Path.length()) >= endPos)
    				{
    					if (Path.charAt(endPos - 1) == '/' || Path.charAt(endPos - 1) == '\\')
    						break;
    					endPos++;
    				}
    				if (beginPos < endPos)
    					directories.add(SBStrUtils.stringSubstring(Path, beginPos, endPos - beginPos));
    				beginPos = endPos;
    			}
    			int dirIndex = 0;
    			while (directories.getCount() > dirIndex)
    			{
    				// A leading ".." at index 0 would climb above the root, so the whole result
    				// becomes an empty string rather than "/". For example, "/.." or "../x" from
    				// current directory "/" returns "".
    				if ("..".equals(directories.getString(dirIndex)))
    				{
    					if (dirIndex == 0)
    					{
    						Result = "";
    						return Result;
    					}
    					else
    					{
    						// drop ".." together with the entry before it
    						directories.removeAt(dirIndex);
    						dirIndex--;
    						directories.removeAt(dirIndex);
    					}
    				}
    				else
    					if (".".equals(directories.getString(dirIndex)))
    						directories.removeAt(dirIndex);
    					else
    						dirIndex++;
    			}
    			if (directories.getCount() == 0)
    				Result = "/";
    			else
    			{
	    			StringBuffer sb = new StringBuffer();
    				int stop = directories.getCount() - 1;
    				if (stop >= 0)
    				{
    					int i = -1;
    					do
    					{
    						i++;
    						sb.append("/");
    						sb.append(directories.getString(i));
    					}
    					while (stop > i);
    				}
    				Result = sb.toString();
    			}
    		}
    		finally
    		{
    			Object[] directoriesRef = { directories };
    			SBUtils.freeAndNil(directoriesRef);
    			directories = (TElStringList) directoriesRef[0];
    		}
    		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "AppendToCurrentDirectory", "Result: " + Result);
    	}
    	else
    		Result = FCurrentDirectory;
		return Result;
	}

	/**
	 * ErrCode is written only when the owner is read-only. Otherwise the caller's value is left as
	 * it was.
	 */
	public final boolean checkReadOnly(TSBInteger ErrCode)
	{
		boolean Result;
		Result = FOwner.getReadOnly();
		if (Result)
			TSBInteger.assign(103443).fpcDeepCopy(ErrCode);
		return Result;
	}

	/**
	 * Connections are closed before their objects are freed. The file system adapter is freed only
	 * when this thread owns it, as FReleaseFileSystemAdapter says. Each field is passed through an
	 * array so that it reads null afterwards.
	 */
	public void cleanup()
	{
		if (getDataConnectionOpened())
			closeDataConnection();
		if (FFTPSServer.getActive())
			FFTPSServer.close();
		if (FReleaseFileSystemAdapter)
		{
			Object[] adapterRef = { FFileSystemAdapter };
			SBUtils.freeAndNil(adapterRef);
			FFileSystemAdapter = (TElCustomFileSystemAdapter) adapterRef[0];
		}
		Object[] bindingRef = { FLocalBinding };
		SBUtils.freeAndNil(bindingRef);
		FLocalBinding = (TElClientSocketBinding) bindingRef[0];
		Object[] serverRef = { FFTPSServer };
		SBUtils.freeAndNil(serverRef);
		FFTPSServer = (TElFTPSServer) serverRef[0];
		Object[] socketRef = { FSocket };
		SBUtils.freeAndNil(socketRef);
		FSocket = (TElSocket) socketRef[0];
		Object[] chainRef = { FClientChain };
		SBUtils.freeAndNil(chainRef);
		FClientChain = (TElMemoryCertStorage) chainRef[0];
	}

	public final void closeDataConnection()
	{
		// Any unsent data is discarded. Because of the null checks, a second call only resets the
		// counter.
		FDataSpoolLen = 0;
		if (FDataListeningSocket != null)
		{
			FDataListeningSocket.close(true);
			Object[] listeningRef = { FDataListeningSocket };
			SBUtils.freeAndNil(listeningRef);
			FDataListeningSocket = (TElSocket) listeningRef[0];
		}
		if (FDataSocket != null)
		{
			FDataSocket.close(true);
			Object[] dataRef = { FDataSocket };
			SBUtils.freeAndNil(dataRef);
			FDataSocket = (TElSocket) dataRef[0];
		}
	}

	public final void convertFileAttributes(TElVFSEntryInformation ElSourceInfo, TElFTPSServerFileInfo ElDestInfo)
	{
		// Only attributes that the destination already asks for are copied, and the included set
		// is then narrowed to what was filled. The name flag 2 is always set. For example, a
		// request for 1 and 8 gives 2|1|8 = 11.
		int FInfoFlags = 0;
		ElDestInfo.setName(ElSourceInfo.getName());
		FInfoFlags = FInfoFlags | 2;
		if (ElDestInfo.attributeIncluded(1))
		{
			ElDestInfo.setSize(ElSourceInfo.getSize());
			FInfoFlags = FInfoFlags | 1;
		}
		if (ElDestInfo.attributeIncluded(4))
		{
			// Source file type ordinal 2 maps to a directory, and every other type maps to a plain
			// file.
			if (ElSourceInfo.getFileType().fpcOrdinal() == 2)
				ElDestInfo.setFileType(TSBFTPSServerFileType.fstDirectory);
			else
				ElDestInfo.setFileType(TSBFTPSServerFileType.fstFile);
			FInfoFlags = FInfoFlags | 4;
		}
		if (ElDestInfo.attributeIncluded(8))
		{
			ElDestInfo.setModificationDate(ElSourceInfo.getDateModified());
			FInfoFlags = FInfoFlags | 8;
		}
		if (ElDestInfo.attributeIncluded(16))
		{
			ElDestInfo.setCreationDate(ElSourceInfo.getDateCreated());
			FInfoFlags = FInfoFlags | 16;
		}
		ElDestInfo.setIncludedAttributes(FInfoFlags);
	}

	@Override
	public void execute()
	{
		try
		{
			try
			{
				try
				{
					int buf = 0;
					int sent = 0;
					FLastActivityTime = (int) SBUtils.getTickCount();
					FFTPSServer.open();
					while (!getTerminated() && FFTPSServer.getActive())
					{
						{
							FFTPSServer.dataAvailable();
							if (((FCmdSpool != null ? FCmdSpool.length : 0) > 0))
							{
								// socket state 4 is the connected state
								if (FSocket.getState() == 4)
								{
									if (FSocket.canSend(0))
									{
										buf = (FCmdSpool != null ? FCmdSpool.length : 0);
										int[] buf_ = new int[] { buf };
										// buf_ carries the requested length in and the count
										// actually sent out.
										int result_ = FSocket.send(FCmdSpool, 0, buf, buf_);
										buf = buf_[0];
										sent = buf;
										if (result_ == 0)
										{
											if ((sent > 0))
											{
												FLastActivityTime = (int) SBUtils.getTickCount();
												// After a partial send the unsent tail moves to the
												// front and the array shrinks. For example, with 10
												// spooled bytes and 4 sent, 6 bytes move to index 0
												// and the spool becomes 6 long.
												if (((FCmdSpool != null ? FCmdSpool.length : 0) > sent))
													SBUtils.sbMove(FCmdSpool, sent, FCmdSpool, 0, (FCmdSpool != null ? FCmdSpool.length : 0) - sent);
												FCmdSpool = (byte[])SystemUnit.resizeArray(FCmdSpool, new byte[(FCmdSpool != null ? FCmdSpool.length : 0) - sent], false, true);
											}
										}
										else
										{
											FFTPSServer.close();
											break;
										}
									}
								}
							}
							if ((FDataSpoolLen > 0) && getDataConnectionOpened())
							{
								if (FDataSocket.canSend(0))
								{
									buf = FDataSpoolLen;
									int[] sent_ = new int[] { buf };
									// The data spool is only valid up to FDataSpoolLen, not its
									// array length, so the length counter is what shrinks after a
									// send.
									int result_ = FDataSocket.send(FDataSpool,0,FDataSpoolLen,sent_);
									sent = sent_[0];
									if (result_ == 0)
									{
										if ((sent > 0))
										{
											FLastActivityTime = (int) SBUtils.getTickCount();
											if ((FDataSpoolLen > sent))
												SBUtils.sbMove(FDataSpool, sent, FDataSpool, 0, FDataSpoolLen - sent);
											FDataSpoolLen = FDataSpoolLen - sent;
										}
									}
									else
									{
										// On a failed data send, the protocol side is told the
										// transfer finished before the local sockets are freed, so
										// its state does not wait on a dead connection.
										FFTPSServer.closeDataConnection();
										FFTPSServer.transferDataFinished();
										closeDataConnection();
									}
								}
							}
							// A pending close request waits until the data spool is drained, so
							// queued bytes are still delivered.
							if (getDataConnectionOpened() && FCloseDataConnection && (FDataSpoolLen == 0))
								closeDataConnection();
							// timeouts are compared as unsigned values
							if (((!FCmdReceived && FHandshakeTimeout != 0) && (Integer.compareUnsigned((int)SBUtils.tickDiff(FLastActivityTime, (int) SBUtils.getTickCount()), FHandshakeTimeout) > 0)))
							{
								FFTPSServer.close();
							}
							else
							{
								if ((FSessionTimeout != 0) && (Integer.compareUnsigned((int)SBUtils.tickDiff(FLastActivityTime, (int) SBUtils.getTickCount()), FSessionTimeout) > 0))
								{
									FFTPSServer.close();
								}
								else
								{
									// Every branch that does not continue falls through to closing
									// the control socket and leaving the loop.
									if (FSocket.getState() != 4 && FFTPSServer.getActive())
										FFTPSServer.close();
									if (!getTerminated())
									{
										if (FFTPSServer.getActive())
										{
											SBThreading.sleep(1);
											continue;
										}
									}
									else
										FFTPSServer.close();
								}
							}
							FSocket.close(true);
							break;
						}
					}
				}
				catch (Exception exc)
				{
					// When the default handler asks for it, the exception propagates and
					// OnException is not raised. The finally block below still runs.
					if (SBBaseClasses.defaultExceptionHandler(exc))
						throw exc;
					if (FOnException.method.target != null)
						FOnException.invoke(TElSimpleFTPSServerSessionThread.this, exc);
					FSocket.close(true);
				}
			}
			finally
			{
				try
				{
					// OnClose fires before cleanup, while sockets and the server object still
					// exist. The inner finally runs cleanup even if the handler throws.
					if (FOnClose.method.target != null)
						FOnClose.invoke(TElSimpleFTPSServerSessionThread.this);
				}
				finally
				{
					cleanup();
				}
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}

	public boolean getAllowAnonymous()
	{
		return FAllowAnonymous;
	}

	public boolean getAnonymousLogin()
	{
		return FAnonymousLogin;
	}

	public boolean getAutoAdjustPortAddress()
	{
		return FAutoAdjustPortAddress;
	}

	public TElMemoryCertStorage getClientChain()
	{
		return FClientChain;
	}

	/**
	 * Address and port are set even when no protocol server object exists. The client chain is
	 * exported only when ClientCerts is supplied.
	 */
	public final void getConnectionInfo(boolean ControlChannel, TElSimpleSSLServerConnectionInfo Info, TElMemoryCertStorage ClientCerts)
	{
		Info.setAddress(FRemoteAddress);
		Info.setPort(FRemotePort);
		if (FFTPSServer != null)
		{
			if (!ControlChannel)
				Info.getConnectionInfo().assign(FFTPSServer.getControlChannelSSLConnectionInfo());
			else
				Info.getConnectionInfo().assign(FFTPSServer.getDataChannelSSLConnectionInfo());
		}
		if (ClientCerts != null)
			FClientChain.exportTo(ClientCerts);
	}

	public String getControlChannelLog()
	{
		return FControlChannelLog;
	}

	public String getCurrOpFilename()
	{
		return FCurrOpFilename;
	}

	public int getCurrOpType()
	{
		return FCurrOpType;
	}

	public String getCurrentDirectory()
	{
		return FCurrentDirectory;
	}

	public final boolean getDataConnectionOpened()
	{
		// Uses the same connected state value as the control socket check in execute.
		return ((FDataSocket != null) && (FDataSocket.getState() == 4));
	}

	public int getDataPortRangeFrom()
	{
		return FDataPortRangeFrom;
	}

	public int getDataPortRangeTo()
	{
		return FDataPortRangeTo;
	}

	public TElFTPSServer getFTPSServer()
	{
		return FFTPSServer;
	}

	public TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		return FFileSystemAdapter;
	}

	public int getHandshakeTimeout()
	{
		return FHandshakeTimeout;
	}

	public int getIncomingSpeedLimit()
	{
		return FIncomingSpeedLimit;
	}

	public String getListenAddress()
	{
		return FListenAddress;
	}

	public TSBSimpleFTPSServerAuthAttemptEvent getOnAuthAttempt()
	{
		// The caller gets a copy, so changing it does not alter the stored handler.
		TSBSimpleFTPSServerAuthAttemptEvent _d_Result = new TSBSimpleFTPSServerAuthAttemptEvent();
		FOnAuthAttempt.fpcDeepCopy(_d_Result);
		return _d_Result;
	}

	public TSBFTPSServerBeforeChangeDirectoryEvent getOnBeforeChangeDirectory()
	{
		TSBFTPSServerBeforeChangeDirectoryEvent _d_Result = new TSBFTPSServerBeforeChangeDirectoryEvent();
		FOnBeforeChangeDirectory.fpcDeepCopy(_d_Result);
		return _d_Result;
	}

	public TSBFTPSServerBeforeFileListEvent getOnBeforeFileList()
	{
		TSBFTPSServerBeforeFileListEvent _d_Result = new TSBFTPSServerBeforeFileListEvent();
		FOnBeforeFileList.fpcDeepCopy(_d_Result);
		return _d_Result;
	}

	public TSBFTPSServerBeforeFileRenameEvent getOnBeforeFileRename()
	{
		TSBFTPSServerBeforeFileRenameEvent _d_Result = new TSBFTPSServerBeforeFileRenameEvent();
		FOnBeforeFileRename.fpcDeepCopy(_d_Result);
		return _d_Result;
	}

	public TSBFTPSServerBeforeFileRetrieveEvent getOnBeforeFileRetrieve()
	{
		TSBFTPSServerBeforeFileRetrieveEvent _d_Result = new TSBFTPSServerBeforeFileRetrieveEvent();
		FOnBeforeFileRetrieve.fpcDeepCopy(_d_Result);
		return _d_Result;
	}

	public TSBFTPSServerBeforeFileStoreEvent getOnBeforeFileStore()
	{
		TSBFTPSServerBeforeFileStoreEvent _d_Result = new TSBFTPSServerBeforeFileStoreEvent();
		FOnBeforeFileStore.fpcDeepCopy(_d_Result);
		return _d_Result;
	}

	public TSBFTPSServerBeforeMakeDirectoryEvent getOnBeforeMakeDirectory()
	{
		TSBFTPSServerBeforeMakeDirectoryEvent _d_Result = new TSBFTPSServerBeforeMakeDirectoryEvent();
		FOnBeforeMakeDirectory.fpcDeepCopy(_d_Result);
		return _d_Result;
	}

	public TSBFTPSServerBeforeRemoveDirectoryEvent getOnBeforeRemoveDirectory()
	{
		TSBFTPSServerBeforeRemoveDirectoryEvent _d_Result = new TSBFTPSServerBeforeRemoveDirectoryEvent();
		FOnBeforeRemoveDirectory.fpcDeepCopy(_d_Result);
		return _d_Result;
	}

	public TSBFTPSServerBeforeRemoveFileEvent getOnBeforeRemoveFile()
	{
		TSBFTPSServerBeforeRemoveFileEvent _d_Result = new TSBFTPSServerBeforeRemoveFileEvent();
		FOnBeforeRemoveFile.fpcDeepCopy(_d_Result);
		return _d_Result;
	}

}

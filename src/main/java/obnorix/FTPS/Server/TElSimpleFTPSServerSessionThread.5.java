package obnorix.FTPS.Server;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileSeekOrigin;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * Thread serving one FTPS session. It turns the server's file, directory and passive-mode requests
 * into file system adapter calls or user event handlers.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread {
	protected boolean FAppend;
	protected TSBFTPSServerBeforeMakeDirectoryEvent FOnBeforeMakeDirectory
	    = new TSBFTPSServerBeforeMakeDirectoryEvent();
	protected TSBFTPSServerBeforeFileRetrieveEvent FOnBeforeFileRetrieve
	    = new TSBFTPSServerBeforeFileRetrieveEvent();
	protected TSBFTPSServerBeforeFileStoreEvent FOnBeforeFileStore
	    = new TSBFTPSServerBeforeFileStoreEvent();
	protected TSBFTPSServerMakeDirectoryEvent FOnMakeDirectory = new TSBFTPSServerMakeDirectoryEvent();
	protected TSBFTPSServerFileRetrieveEvent FOnFileRetrieve = new TSBFTPSServerFileRetrieveEvent();
	protected TSBFTPSServerFileStoreEvent FOnFileStore = new TSBFTPSServerFileStoreEvent();
	protected TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult
	    = new TSBFTPSServerMakeDirectoryResultEvent();
	protected TSBFTPSServerFileRetrieveResultEvent FOnFileRetrieveResult
	    = new TSBFTPSServerFileRetrieveResultEvent();
	protected TSBFTPSServerFileStoreResultEvent FOnFileStoreResult
	    = new TSBFTPSServerFileStoreResultEvent();
	protected TSBFTPSServerOpenPassiveLinkEvent FOnOpenPassiveLink
	    = new TSBFTPSServerOpenPassiveLinkEvent();
	protected TElSimpleFTPSServer FOwner;
	protected int FDataPortRangeFrom;
	protected int FDataPortRangeTo;
	protected String FListenAddress;
	protected String FPassiveModeAddress;
	protected TElSocket FDataListeningSocket;
	/**
	 * Holds the answer of the last before-event: 1 by default, 2 when a handler moves the data, 3
	 * refusal.
	 */
	protected int FFileAction;
	/**
	 * Set to 1 by retrieve and to 2 by store.
	 */
	protected int FCurrOpType;
	protected String FCurrOpFilename;
	protected DestructibleObject FOpenedFile;
	/**
	 * Restart offset for the next transfer. Store and retrieve consume it and reset it to 0.
	 */
	protected long FRestartAt;
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	protected TElMemoryCertStorage FClientChain;
	
	/**
	 * Opens FileName for reading, or hands it to OnFileRetrieve when the before-event answers 2.
	 * ErrorCode carries the outcome to the caller and the result event.
	 */
	public final void handleFTPSServerFileRetrieveRequest(DestructibleObject Sender, String FileName, TSBInteger ErrorCode) {
		TSBInteger allowed;
		allowed = new TSBInteger();
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Text = new String[1];
			ArrayHelper.initElement(Text, 0);
			Text[0] = "";
			ArrayHelper.concatInto("Path: ", FileName, Text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRetrieveRequest", Text[0]);
		}
		TSBInteger.assign(1).fpcDeepCopy(allowed);
		if (FOnBeforeFileRetrieve.method.code != null)
		{
			FOnBeforeFileRetrieve.invoke(this, FileName, FRestartAt, allowed);
			// An answer of 3 returns at once, so neither the result event nor the closing log
			// entry runs.
			if (TSBInteger.equal(allowed , 3))
			{
				TSBInteger.assign(0x19801).fpcDeepCopy(ErrorCode);
				return;
			}
		}
		TSBInteger.assign(0x19800).fpcDeepCopy(ErrorCode);
		this.FFileAction = TSBInteger.assign(allowed);
		this.FCurrOpType = 1;
		this.FCurrOpFilename = FileName;
		if (TSBInteger.equal(allowed , 2))
		{
			// the file is supplied by the OnFileRetrieve handler
			if (FOnFileRetrieve.method.code != null)
			{
				FOnFileRetrieve.invoke(this, FileName, FRestartAt, ErrorCode);
				if (TSBInteger.equal(ErrorCode , 0))
				{
					// No adapter handle exists when the handler supplies the data, so FOpenedFile
					// gets a fresh object to be non-null after success.
					this.FOpenedFile = new DestructibleObject();
					this.FRestartAt = 0;
				}
			}
			else
			{
				TSBInteger.assign(0x19432).fpcDeepCopy(ErrorCode);
			}
		}
		else
		{
			String LocalFileName = this.localPathForPath(this.appendToCurrentDirectory(FileName));
			if ((LocalFileName != null) && (LocalFileName.length() > 0))
			{
				try
				{
					{
						TElVFSOutputFileHandle FileHandle = new TElVFSOutputFileHandle();
						TSBInteger.assign(this.FFileSystemAdapter.fileOpen(LocalFileName, 1, TSBFileShareMode.ssmDenyWrite, FileHandle)).fpcDeepCopy(ErrorCode);
						if (TSBInteger.equal(ErrorCode , 0))
						{
							this.FOpenedFile = FileHandle.Handle;
							// The seek happens only when the file is longer than the offset. With
							// a 1000-byte file, a restart of 400 reads from byte 400, but a
							// restart of 1000 or more sends the file from byte 0.
							if (this.FRestartAt > 0)
								if (this.FFileSystemAdapter.fileGetSize(this.FOpenedFile) > this.FRestartAt)
									this.FFileSystemAdapter.fileSeek(this.FOpenedFile, this.FRestartAt, TSBFileSeekOrigin.sfsoBegin);
							// The offset is used by one transfer only. It is cleared after a
							// successful open and stays set when the open fails.
							this.FRestartAt = 0;
						}
					}
				}
				catch(Exception E)
				{
					if (SBBaseClasses.defaultExceptionHandler(E, ""))
					{
						throw E;
					}
				}
			}
		}
		if (FOnFileRetrieveResult.method.code != null)
		{
			FOnFileRetrieveResult.invoke(this, FileName, ErrorCode);
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Text = new String[1];
			ArrayHelper.initElement(Text, 0);
			Text[0] = "";
			ArrayHelper.concatInto("ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value), Text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRetrieveRequest", Text[0]);
		}
	}
	
	/**
	 * Opens or creates FileName for writing, or hands it to OnFileStore when the before-event
	 * answers 2. FAppend and FRestartAt choose where writing starts.
	 */
	public final void handleFTPSServerFileStoreRequest(DestructibleObject Sender, String FileName, TSBInteger ErrorCode) {
		TSBInteger allowed;
		allowed = new TSBInteger();
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Text = new String[1];
			ArrayHelper.initElement(Text, 0);
			Text[0] = "";
			ArrayHelper.concatInto("Path: ", FileName, Text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileStoreRequest", Text[0]);
		}
		TSBInteger.assign(1).fpcDeepCopy(allowed);
		if (FOnBeforeFileStore.method.code != null)
		{
			FOnBeforeFileStore.invoke(this, FileName, FRestartAt, FAppend, allowed);
			// An answer of 3 returns at once, with no read-only check, result event or closing log
			// entry.
			if (TSBInteger.equal(allowed , 3))
			{
				TSBInteger.assign(0x19801).fpcDeepCopy(ErrorCode);
				return;
			}
		}
		// checkReadOnly gets ErrorCode. When it returns true the store is skipped, and the result
		// event still reports ErrorCode as checkReadOnly left it.
		if (!this.checkReadOnly(ErrorCode))
		{
			TSBInteger.assign(0x19800).fpcDeepCopy(ErrorCode);
			this.FFileAction = TSBInteger.assign(allowed);
			this.FCurrOpType = 2;
			this.FCurrOpFilename = FileName;
			if (TSBInteger.equal(allowed , 2))
			{
				// the file is received by the OnFileStore handler
				if (FOnFileStore.method.code != null)
				{
					FOnFileStore.invoke(this, FileName, FRestartAt, FAppend, ErrorCode);
					if (TSBInteger.equal(ErrorCode , 0))
					{
						this.FOpenedFile = new DestructibleObject();
						this.FRestartAt = 0;
					}
				}
				else
				{
					TSBInteger.assign(0x19432).fpcDeepCopy(ErrorCode);
				}
			}
			else
			{
				String LocalFileName = this.localPathForPath(this.appendToCurrentDirectory(FileName));
				if ((LocalFileName != null) && (LocalFileName.length() > 0))
				{
					try
					{
						{
							TElVFSOutputFileHandle FileHandle = new TElVFSOutputFileHandle();
							int FileOpenMode;
							if (!this.FFileSystemAdapter.fileExists(LocalFileName))
							{
								FileOpenMode = this.FFileSystemAdapter.fileOpen(LocalFileName, 4, TSBFileShareMode.ssmExclusive, FileHandle);
							}
							else
							{
								// an existing file is reopened as is only when appending or resuming
								if (this.FAppend || (this.FRestartAt != 0))
									FileOpenMode = 2;
								else
									FileOpenMode = 0x12;
								FileOpenMode = this.FFileSystemAdapter.fileOpen(LocalFileName, FileOpenMode, TSBFileShareMode.ssmExclusive, FileHandle);
							}
							TSBInteger.assign(FileOpenMode).fpcDeepCopy(ErrorCode);
							this.FOpenedFile = FileHandle.Handle;
							if (TSBInteger.equal(ErrorCode , 0))
							{
								// The offset applies only when it lies inside the file; otherwise
								// writing starts at the end. With a 1000-byte file, a restart of
								// 400 writes from byte 400, and a restart of 1500 writes from byte
								// 1000.
								if (this.FFileSystemAdapter.fileGetSize(this.FOpenedFile) <= this.FRestartAt)
									this.FFileSystemAdapter.fileSeek(this.FOpenedFile, 0, TSBFileSeekOrigin.sfsoEnd);
								else
									this.FFileSystemAdapter.fileSeek(this.FOpenedFile, this.FRestartAt, TSBFileSeekOrigin.sfsoBegin);
								this.FRestartAt = 0;
							}
						}
					}
					catch(Exception E)
					{
						if (SBBaseClasses.defaultExceptionHandler(E, ""))
						{
							throw E;
						}
						// A handled exception reports the same code that was set before the open.
						TSBInteger.assign(0x19800).fpcDeepCopy(ErrorCode);
					}
				}
			}
		}
		if (FOnFileStoreResult.method.code != null)
		{
			FOnFileStoreResult.invoke(this, FileName, ErrorCode);
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Text = new String[1];
			ArrayHelper.initElement(Text, 0);
			Text[0] = "";
			ArrayHelper.concatInto("ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value), Text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileStoreRequest", Text[0]);
		}
	}
	
	/**
	 * Creates Directory through the adapter, or through OnMakeDirectory when the before-event
	 * answers 2.
	 */
	public final void handleFTPSServerMakeDirectoryRequest(DestructibleObject Sender, TSBString Directory, TSBInteger ErrorCode) {
		TSBInteger allowed;
		allowed = new TSBInteger();
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Text = new String[1];
			ArrayHelper.initElement(Text, 0);
			Text[0] = "";
			ArrayHelper.concatInto("Directory: ", Directory.value, Text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerMakeDirectoryRequest", Text[0]);
		}
		TSBInteger.assign(1).fpcDeepCopy(allowed);
		if (FOnBeforeMakeDirectory.method.code != null)
		{
			FOnBeforeMakeDirectory.invoke(this, TSBString.assign(Directory), allowed);
			if (TSBInteger.equal(allowed , 3))
			{
				TSBInteger.assign(0x19801).fpcDeepCopy(ErrorCode);
				return;
			}
		}
		// Any pending restart offset is dropped here, so it cannot reach a later transfer.
		FRestartAt = 0;
		if (!checkReadOnly(ErrorCode))
		{
			// If either path resolves empty, nothing is created and ErrorCode stays 0.
			TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
			if (!TSBInteger.equal(allowed , 2))
			{
				String Path = appendToCurrentDirectory(TSBString.assign(Directory));
				if ((Path != null) && (Path.length() > 0))
				{
					// Directory is rewritten to the full path, so the result event and the closing
					// log see the resolved name.
					TSBString.assign(Path).fpcDeepCopy(Directory);
					String LocalPath = localPathForPath(Path);
					if ((LocalPath != null) && (LocalPath.length() > 0))
					{
						TSBInteger.assign(FFileSystemAdapter.directoryMake(LocalPath)).fpcDeepCopy(ErrorCode);
					}
				}
			}
			else
			{
				if (FOnMakeDirectory.method.code != null)
				{
					// This handler gets the Directory holder itself and may change it. The before
					// and result events get only its value.
					FOnMakeDirectory.invoke(this, Directory, ErrorCode);
				}
				else
				{
					TSBInteger.assign(0x19432).fpcDeepCopy(ErrorCode);
				}
			}
		}
		if (FOnMakeDirectoryResult.method.code != null)
		{
			FOnMakeDirectoryResult.invoke(this, TSBString.assign(Directory), ErrorCode);
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Text = new String[1];
			ArrayHelper.initElement(Text, 0);
			Text[0] = "";
			ArrayHelper.concatInto("Directory: ", Directory.value, Text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerMakeDirectoryRequest", Text[0]);
			String[] ErrorText = new String[1];
			ArrayHelper.initElement(ErrorText, 0);
			ErrorText[0] = "";
			ArrayHelper.concatInto("ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value), ErrorText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerMakeDirectoryRequest", ErrorText[0]);
		}
	}
	
	/**
	 * Clears the restart offset and the client chain, so nothing from earlier use of this thread
	 * carries over.
	 */
	public final void handleFTPSServerOpen(DestructibleObject Sender) {
		this.FRestartAt = 0;
		this.FClientChain.clear();
	}
	
	/**
	 * Opens a fresh listening data socket in the configured port range and reports the address and
	 * port to advertise.
	 */
	public final void handleFTPSServerPassiveModeRequest(DestructibleObject Sender, TSBString Address, TSBInteger Port, TSBBoolean Success) {
		// Success starts false, so every exit before the end reports failure.
		TSBBoolean.assign(false).fpcDeepCopy(Success);
		// Each passive request replaces the previous listening socket, so at most one is held per
		// session.
		if (FDataListeningSocket != null)
		{
			Object[] SocketRef = {FDataListeningSocket};
			SBUtils.freeAndNil(SocketRef);
			FDataListeningSocket = (TElSocket) SocketRef[0];
		}
		FDataListeningSocket = new TElSocket();
		FDataListeningSocket.getListenBinding().setLocalIntfAddress(FListenAddress);
		FDataListeningSocket.getListenBinding().setPort(0);
		FDataListeningSocket.getListenBinding().setPortRangeFrom(FDataPortRangeFrom);
		FDataListeningSocket.getListenBinding().setPortRangeTo(FDataPortRangeTo);
		// IPv6 is off here. Dual stack follows the owner's socket settings.
		FDataListeningSocket.setUseIPv6(false);
		FDataListeningSocket.getListenBinding().setDualStack(FOwner.FSocketSettings.getDualStack());
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Text = new String[1];
			ArrayHelper.initElement(Text, 0);
			Text[0] = "";
			ArrayHelper.concatInto("ListenAddress: ", FListenAddress, Text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPassiveModeRequest", Text[0]);
			String[] FromText = new String[1];
			ArrayHelper.initElement(FromText, 0);
			FromText[0] = "";
			ArrayHelper.concatInto("DataPort Range From: ", SBStrUtils.intToStr(FDataPortRangeFrom), FromText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPassiveModeRequest", FromText[0]);
			String[] ToText = new String[1];
			ArrayHelper.initElement(ToText, 0);
			ToText[0] = "";
			ArrayHelper.concatInto("DataPort Range To: ", SBStrUtils.intToStr(FDataPortRangeTo), ToText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPassiveModeRequest", ToText[0]);
		}
		try
		{
			if (FDataListeningSocket.bind() != 0)
			{
				throw new EElSimpleFTPSServerError("Failed to bind server socket");
			}
			if (FDataListeningSocket.listen() != 0)
			{
				throw new EElSimpleFTPSServerError("Failed to bind server socket");
			}
			// The advertised port is the one actually bound, not a range bound.
			TSBInteger.assign(FDataListeningSocket.getBoundPort()).fpcDeepCopy(Port);
			String _Address;
			// A configured passive address takes precedence over the address the socket bound to.
			if ((FPassiveModeAddress != null) && (FPassiveModeAddress.length() > 0))
			{
				_Address = FPassiveModeAddress;
			}
			else
			{
				String BoundAddress = FDataListeningSocket.getBoundAddress();
				int mode = ArrayHelper.mode;
				// a wildcard binding is reported as the loopback address
				if (!BoundAddress.equals("0.0.0.0"))
				{
					_Address = FDataListeningSocket.getBoundAddress();
				}
				else
				{
					_Address = "127.0.0.1";
				}
			}
			TSBString.assign(_Address).fpcDeepCopy(Address);
			if (FOnOpenPassiveLink.method.code != null)
			{
				// The handler gets the real bound address and port plus the advertised holders,
				// which it may overwrite.
				FOnOpenPassiveLink.invoke(this, FDataListeningSocket.getBoundAddress(), FDataListeningSocket.getBoundPort(), Address, Port);
			}
			TSBBoolean.assign(true).fpcDeepCopy(Success);
		}
		catch(Exception E)
		{
			if (SBBaseClasses.defaultExceptionHandler(E, ""))
			{
				throw E;
			}
			// A handled failure ends this session thread. The closing log is skipped, and Success
			// stays false.
			terminate();
			return;
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] Text = new String[1];
			ArrayHelper.initElement(Text, 0);
			Text[0] = "";
			ArrayHelper.concatInto("Address: ", Address.value, Text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPassiveModeRequest", Text[0]);
			String[] PortText = new String[1];
			ArrayHelper.initElement(PortText, 0);
			PortText[0] = "";
			ArrayHelper.concatInto("Port: ", SBStrUtils.intToStr(Port.value), PortText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPassiveModeRequest", PortText[0]);
			String[] SuccessText = new String[1];
			ArrayHelper.initElement(SuccessText, 0);
			SuccessText[0] = "";
			ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), SuccessText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPassiveModeRequest", SuccessText[0]);
		}
	}
	
}

package obnorix.FTPS.Server;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.Server.TElSessionPool;
import obnorix.SSL.TSBSSLRemoteDecryptEvent;
import obnorix.SSL.TSBSSLRemoteSignEvent;

/**
 * FTPS server component that holds the handler for every protocol event and passes version,
 * session pool and remote signing settings through to FTplServer.
 */
public class TElFTPSServer extends TSBBaseObject {

	// -- Properties ------------------------------------------------------------------

	protected TSBReceiveEvent FOnCmdReceive = new TSBReceiveEvent();
	protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
	protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
	
    /**
     * Delegates to FTplServer, so this throws NullPointerException while FTplServer is null; the
     * same holds for the two getters below.
     */
    public final short getVersions() {
    	return FTplServer.getVersions();
    }

	public final TElSessionPool getSessionPool() {
		return FTplServer.getSessionPool();
	}

	public final TElRemoteSigningParams getRemoteSigningParams() {
		return FTplServer.getRemoteSigningParams();
	}

	
	protected String FSystemType;
	
    public String getSystemType() {
		return this.FSystemType;
    }
	
	
	protected TElSSLServer FTplServer;
    
	public final boolean getTransferInProgress() {
		// True while a transfer runs in either direction, download or upload.
		return FDownloadInProgress || FUploadInProgress;
	}

	// Formats one entry of a Unix-style directory listing; a null entry yields the "total" header line
	public final String listLineForFile(TElFTPSServerFileInfo fileinfo) {
		String result;
		if (fileinfo != null) {
			// Attribute flag 32 decides whether the entry's own Unix permissions are used;
			// otherwise a file type whose fpcOrdinal is 1 gets 01777 and every other type gets
			// 0777.
			result = SBFTPSCommon.unixPermissionsToStringRwx(fileinfo.attributeIncluded(32) ? fileinfo.getUnixPermissions() : ((fileinfo.getFileType().fpcOrdinal() != 1) ? 0777 : 01777));
			result = result + "    1";
			result = result + " user    ";
			result = result + " group     ";
			String s = SBStrUtils.intToStr(fileinfo.getSize());
			// Right-aligns the size in a 12-character column, so 4096 becomes eight spaces plus
			// "4096"; longer values are kept whole, and the null check keeps the loop from running
			// forever.
			while (!((s == null) || (s.length() >= 12)))
				s = " " + s;
			result = result + s + " ";
			// monthNames is indexed directly by getMonth(), so it must hold an entry for every
			// value that call can return.
			result = result + monthNames[fileinfo.getModificationDate().getMonth()] + " ";
			// The day of month is right-aligned to width 4, so day 7 becomes three spaces plus
			// "7".
			s = SBStrUtils.intToStr(fileinfo.getModificationDate().getDate());
			while (!((s == null) || (s.length() >= 4)))
				s = " " + s;
			result = result + s;
			// Dates later than 180 days before now, including future ones, show hour and minute;
			// anything older shows the year instead, matching the usual Unix ls layout.
			if (!SBDateUtils.dateTimeBefore(fileinfo.getModificationDate(), SBDateUtils.dateTimeAddDays(SBDateUtils.dateTimeUtcNow(), -180))) {
				// Hour and minute are zero-padded to two digits, so 7:05 is written as " 07:05 ".
				s = SBStrUtils.intToStr(SBDateUtils.dateTimeGetHour(fileinfo.getModificationDate()));
				while (!((s == null) || (s.length() >= 2)))
					s = "0" + s;
				result = result + " " + s;
				s = SBStrUtils.intToStr(SBDateUtils.dateTimeGetMinute(fileinfo.getModificationDate()));
				while (!((s == null) || (s.length() >= 2)))
					s = "0" + s;
				result = result + ":" + s + " ";
			} else {
				// getYear() counts from 1900, so a stored 124 is printed as 2024.
				result = result + " " + SBStrUtils.intToStr(fileinfo.getModificationDate().getYear() + 1900) + " ";
			}
			// Each listing line ends in CRLF, the line ending used on the FTP connection.
			result = result + fileinfo.getName() + "\r\n";
		}
		else
			result = "total 8\r\n";
		return result;
	}

	protected int FSecurityOptions;
	
	protected TSBSendEvent FOnCmdSend = new TSBSendEvent();
	
	protected TSBReceiveEvent FOnDataReceive = new TSBReceiveEvent();
	
	protected TSBSendEvent FOnDataSend = new TSBSendEvent();
	protected TSBReceiveEvent FOnTransferDataNeeded = new TSBReceiveEvent();
	protected TSBSendEvent FOnTransferDataAvailable = new TSBSendEvent();
	protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
	protected TNotifyEvent FOnTransferCompleted = new TNotifyEvent();
	protected TSBFTPSServerUsernameReceivedEvent FOnUsernameReceived = new TSBFTPSServerUsernameReceivedEvent();
	
	protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
	protected TSBFTPSServerPasswordAuthEvent FOnPasswordAuth = new TSBFTPSServerPasswordAuthEvent();
	protected TSBFTPSServerDirectoryRequestEvent FOnMakeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
	protected TSBFTPSServerDirectoryRequestEvent FOnRemoveDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
	protected TSBFTPSServerRestartTransferRequestEvent FOnRestartTransferRequest = new TSBFTPSServerRestartTransferRequestEvent();
	protected TSBFTPSServerDataPortChangeEvent FOnDataPortChange = new TSBFTPSServerDataPortChangeEvent();
	protected TSBFTPSServerPassiveModeRequestEvent FOnPassiveModeRequest = new TSBFTPSServerPassiveModeRequestEvent();
	protected TSBFTPSServerDataConnectionNeededEvent FOnDataConnectionNeeded = new TSBFTPSServerDataConnectionNeededEvent();
	protected TSBFTPSServerDataConnectionCloseEvent FOnDataConnectionClose = new TSBFTPSServerDataConnectionCloseEvent();
	protected TSBFTPSServerDirectoryRequestEvent FOnFileListRequest = new TSBFTPSServerDirectoryRequestEvent();
	protected TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest = new TSBFTPSServerFileListItemRequestEvent();
	protected TNotifyEvent FOnFileListCompleted = new TNotifyEvent();
	protected TSBFTPSServerInformationRequestEvent FOnStatusRequest = new TSBFTPSServerInformationRequestEvent();
	protected TSBFTPSServerFileRequestEvent FOnFileRetrieveRequest = new TSBFTPSServerFileRequestEvent();
	protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
	protected TSBFTPSServerFileRequestEvent FOnFileStoreRequest = new TSBFTPSServerFileRequestEvent();
	protected TSBFTPSServerFileRequestEvent FOnFileAppendRequest = new TSBFTPSServerFileRequestEvent();
	protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();
	protected TSBFTPSServerFileRequestEvent FOnFileRemoveRequest = new TSBFTPSServerFileRequestEvent();
	protected TSBFTPSServerFileRenameRequestEvent FOnFileRenameRequest = new TSBFTPSServerFileRenameRequestEvent();
	protected TSBFTPSServerEstablishSecureConnectionEvent FOnEstablishSecureConnection = new TSBFTPSServerEstablishSecureConnectionEvent();
	protected TSBFTPSServerHostRequestEvent FOnHostRequest = new TSBFTPSServerHostRequestEvent();
	protected TSBFTPSServerExtPassiveModeRequestEvent FOnExtPassiveModeRequest = new TSBFTPSServerExtPassiveModeRequestEvent();
	protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
	protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();
	protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();
	/**
	 * Passive mode is off until set otherwise.
	 */
	protected boolean FPassiveMode = false;
	protected TNotifyEvent FOnOpen = new TNotifyEvent();
	
	/**
	 * Each event getter builds a new event object and fills it with fpcDeepCopy from the stored
	 * field, so callers never get a reference to the field itself.
	 */
	public TSBReceiveEvent getOnCmdReceive()
	{
		TSBReceiveEvent ev = new TSBReceiveEvent();
		FOnCmdReceive.fpcDeepCopy(ev);
		return ev;
	}

	public TSBSendEvent getOnCmdSend()
	{
		TSBSendEvent ev = new TSBSendEvent();
		FOnCmdSend.fpcDeepCopy(ev);
		return ev;
	}

	public TSBFTPSServerCommandProcessedEvent getOnCommandProcessed()
	{
		TSBFTPSServerCommandProcessedEvent ev = new TSBFTPSServerCommandProcessedEvent();
		FOnCommandProcessed.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerCommandReceivedEvent getOnCommandReceived()
	{
		TSBFTPSServerCommandReceivedEvent ev = new TSBFTPSServerCommandReceivedEvent();
		FOnCommandReceived.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerCommandUnhandledEvent getOnCommandUnhandled()
	{
		TSBFTPSServerCommandUnhandledEvent ev = new TSBFTPSServerCommandUnhandledEvent();
		FOnCommandUnhandled.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerDataConnectionCloseEvent getOnDataConnectionClose()
	{
		TSBFTPSServerDataConnectionCloseEvent ev = new TSBFTPSServerDataConnectionCloseEvent();
		FOnDataConnectionClose.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerDataConnectionNeededEvent getOnDataConnectionNeeded()
	{
		TSBFTPSServerDataConnectionNeededEvent ev = new TSBFTPSServerDataConnectionNeededEvent();
		FOnDataConnectionNeeded.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerDataPortChangeEvent getOnDataPortChange()
	{
		TSBFTPSServerDataPortChangeEvent ev = new TSBFTPSServerDataPortChangeEvent();
		FOnDataPortChange.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBReceiveEvent getOnDataReceive()
	{
		TSBReceiveEvent ev = new TSBReceiveEvent();
		FOnDataReceive.fpcDeepCopy(ev);
		return ev;
	}

	public TSBSendEvent getOnDataSend()
	{
		TSBSendEvent ev = new TSBSendEvent();
		FOnDataSend.fpcDeepCopy(ev);
		return ev;
	}

	public TSBFTPSServerEstablishSecureConnectionEvent getOnEstablishSecureConnection()
	{
		TSBFTPSServerEstablishSecureConnectionEvent ev = new TSBFTPSServerEstablishSecureConnectionEvent();
		FOnEstablishSecureConnection.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerExtPassiveModeRequestEvent getOnExtPassiveModeRequest()
	{
		TSBFTPSServerExtPassiveModeRequestEvent ev = new TSBFTPSServerExtPassiveModeRequestEvent();
		FOnExtPassiveModeRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerFileAllocateEvent getOnFileAllocate()
	{
		TSBFTPSServerFileAllocateEvent ev = new TSBFTPSServerFileAllocateEvent();
		FOnFileAllocate.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerFileRequestEvent getOnFileAppendRequest()
	{
		TSBFTPSServerFileRequestEvent ev = new TSBFTPSServerFileRequestEvent();
		FOnFileAppendRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerFileInfoNeededEvent getOnFileInfoNeeded()
	{
		TSBFTPSServerFileInfoNeededEvent ev = new TSBFTPSServerFileInfoNeededEvent();
		FOnFileInfoNeeded.fpcDeepCopy(ev);
		return ev;
	}		

	public TNotifyEvent getOnFileListCompleted()
	{
		TNotifyEvent ev = new TNotifyEvent();
		FOnFileListCompleted.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerFileListItemRequestEvent getOnFileListItemRequest()
	{
		TSBFTPSServerFileListItemRequestEvent ev = new TSBFTPSServerFileListItemRequestEvent();
		FOnFileListItemRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerDirectoryRequestEvent getOnFileListRequest()
	{
		TSBFTPSServerDirectoryRequestEvent ev = new TSBFTPSServerDirectoryRequestEvent();
		FOnFileListRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerFileRequestEvent getOnFileRemoveRequest()
	{
		TSBFTPSServerFileRequestEvent ev = new TSBFTPSServerFileRequestEvent();
		FOnFileRemoveRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerFileRenameRequestEvent getOnFileRenameRequest()
	{
		TSBFTPSServerFileRenameRequestEvent ev = new TSBFTPSServerFileRenameRequestEvent();
		FOnFileRenameRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerFileRequestEvent getOnFileRetrieveRequest()
	{
		TSBFTPSServerFileRequestEvent ev = new TSBFTPSServerFileRequestEvent();
		FOnFileRetrieveRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerFileRequestEvent getOnFileStoreRequest()
	{
		TSBFTPSServerFileRequestEvent ev = new TSBFTPSServerFileRequestEvent();
		FOnFileStoreRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerDirectoryRequestEvent getOnMakeDirectoryRequest()
	{
		TSBFTPSServerDirectoryRequestEvent ev = new TSBFTPSServerDirectoryRequestEvent();
		FOnMakeDirectoryRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TNotifyEvent getOnOpen()
	{
		TNotifyEvent ev = new TNotifyEvent();
		FOnOpen.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerPassiveModeRequestEvent getOnPassiveModeRequest()
	{
		TSBFTPSServerPassiveModeRequestEvent ev = new TSBFTPSServerPassiveModeRequestEvent();
		FOnPassiveModeRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerPasswordAuthEvent getOnPasswordAuth()
	{
		TSBFTPSServerPasswordAuthEvent ev = new TSBFTPSServerPasswordAuthEvent();
		FOnPasswordAuth.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBSSLRemoteDecryptEvent getOnRemoteDecrypt()
	{
		TSBSSLRemoteDecryptEvent ev = new TSBSSLRemoteDecryptEvent();
		FOnRemoteDecrypt.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBSSLRemoteSignEvent getOnRemoteSign()
	{
		TSBSSLRemoteSignEvent ev = new TSBSSLRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerDirectoryRequestEvent getOnRemoveDirectoryRequest()
	{
		TSBFTPSServerDirectoryRequestEvent ev = new TSBFTPSServerDirectoryRequestEvent();
		FOnRemoveDirectoryRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerRestartTransferRequestEvent getOnRestartTransferRequest()
	{
		TSBFTPSServerRestartTransferRequestEvent ev = new TSBFTPSServerRestartTransferRequestEvent();
		FOnRestartTransferRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerSiteCommandEvent getOnSiteCommand()
	{
		TSBFTPSServerSiteCommandEvent ev = new TSBFTPSServerSiteCommandEvent();
		FOnSiteCommand.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerInformationRequestEvent getOnStatusRequest()
	{
		TSBFTPSServerInformationRequestEvent ev = new TSBFTPSServerInformationRequestEvent();
		FOnStatusRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TNotifyEvent getOnTransferCompleted()
	{
		TNotifyEvent ev = new TNotifyEvent();
		FOnTransferCompleted.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBSendEvent getOnTransferDataAvailable()
	{
		TSBSendEvent ev = new TSBSendEvent();
		FOnTransferDataAvailable.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBReceiveEvent getOnTransferDataNeeded()
	{
		TSBReceiveEvent ev = new TSBReceiveEvent();
		FOnTransferDataNeeded.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerTransferProgressEvent getOnTransferProgress()
	{
		TSBFTPSServerTransferProgressEvent ev = new TSBFTPSServerTransferProgressEvent();
		FOnTransferProgress.fpcDeepCopy(ev);
		return ev;
	}		

	
	public TSBFTPSServerUsernameReceivedEvent getOnUsernameReceived()
	{
		TSBFTPSServerUsernameReceivedEvent ev = new TSBFTPSServerUsernameReceivedEvent();
		FOnUsernameReceived.fpcDeepCopy(ev);
		return ev;
	}		
	
	/**
	 * This getter copies FOnHostRequest even though its name speaks of a virtual host request.
	 */
	public TSBFTPSServerHostRequestEvent getOnVirtualHostRequest()
	{
		TSBFTPSServerHostRequestEvent ev = new TSBFTPSServerHostRequestEvent();
		FOnHostRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public TSBFTPSServerDirectoryRequestEvent getOnWorkingDirectoryRequest()
	{
		TSBFTPSServerDirectoryRequestEvent ev = new TSBFTPSServerDirectoryRequestEvent();
		FOnWorkingDirectoryRequest.fpcDeepCopy(ev);
		return ev;
	}		

	public int getSecurityOptions() {
		return FSecurityOptions;
	}

	public boolean getPassiveMode() {
		return FPassiveMode;
	}

	public boolean getUseUTF8() {
		return FUseUTF8;
	}
	
	/**
	 * Returns FTransferBlockSize as stored, with no range check here.
	 */
	public int getTransferBlockSize() {
		return FTransferBlockSize;
	}
  
}

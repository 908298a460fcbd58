/*
 * Runs the server end of an SFTP session over a byte stream. dataAvailable pulls bytes through
 * OnReceive, splits them into length-prefixed packets and hands each one to handlePacket, which
 * parses it with Reader and dispatches it to a handler. Each handler calls the matching event and
 * replies through send, either with a STATUS packet or with a HANDLE, DATA, NAME or ATTRS packet.
 * The version agreed in INIT is kept in FVersion and decides how open flags, attributes and name
 * entries are encoded. Objects returned by open and find-first events are stored in FHandles under
 * counter-based handles until CLOSE or close().
 */
package obnorix.SFTP.Server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.SFTP.SBSftpCommon;
import obnorix.SFTP.TElSFTPServerCloseHandleEvent;
import obnorix.SFTP.TElSFTPServerCopyRemoteFileEvent;
import obnorix.SFTP.TElSFTPServerCreateDirectoryEvent;
import obnorix.SFTP.TElSFTPServerCreateHardLinkEvent;
import obnorix.SFTP.TElSFTPServerCreateSymLinkEvent;
import obnorix.SFTP.TElSFTPServerFindCloseEvent;
import obnorix.SFTP.TElSFTPServerFindFirstEvent;
import obnorix.SFTP.TElSFTPServerFindNextEvent;
import obnorix.SFTP.TElSFTPServerOpenFileEvent;
import obnorix.SFTP.TElSFTPServerReadEvent;
import obnorix.SFTP.TElSFTPServerReadSymLinkEvent;
import obnorix.SFTP.TElSFTPServerReceiveEvent;
import obnorix.SFTP.TElSFTPServerRemoveEvent;
import obnorix.SFTP.TElSFTPServerRenameFileEvent;
import obnorix.SFTP.TElSFTPServerRequestAbsolutePathEvent;
import obnorix.SFTP.TElSFTPServerRequestAttributes2Event;
import obnorix.SFTP.TElSFTPServerRequestAttributesEvent;
import obnorix.SFTP.TElSFTPServerRequestAvailableSpaceEvent;
import obnorix.SFTP.TElSFTPServerRequestFileHashByHandleEvent;
import obnorix.SFTP.TElSFTPServerRequestFileHashEvent;
import obnorix.SFTP.TElSFTPServerRequestHomeDirectoryEvent;
import obnorix.SFTP.TElSFTPServerRequestStatVFSEvent;
import obnorix.SFTP.TElSFTPServerReturnPathEvent;
import obnorix.SFTP.TElSFTPServerSendEvent;
import obnorix.SFTP.TElSFTPServerSendVendorIDEvent;
import obnorix.SFTP.TElSFTPServerSetAttributes2Event;
import obnorix.SFTP.TElSFTPServerSetAttributesEvent;
import obnorix.SFTP.TElSFTPServerWriteEvent;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TElSftpFileInfo;
import obnorix.SFTP.TElSftpVendorIDExtension;
import obnorix.SFTP.TSBSftpErrorEvent;
import obnorix.SFTP.TSBSftpRealpathControl;

/**
 * The server side of the SFTP protocol (versions 3 to 6, draft-ietf-secsh-filexfer). Bytes come
 * in through OnReceive and go out through OnSend; each request is handed to the matching event,
 * whose result code is an SFTP status code (0 OK, 1 EOF, 2 no such file, 4 failure, 8
 * unsupported). File and directory objects that the events return are kept behind 4-byte
 * handles.
 */
public class TElSFTPServer extends TSBBaseObject
{
	/**
	 * Packet type bytes from the SFTP drafts. Request types go to handlePacket's switch, and the
	 * 1xx and 201 values are reply types.
	 */
	static final int SSH_FXP_INIT = 1, SSH_FXP_VERSION = 2, SSH_FXP_OPEN = 3, SSH_FXP_CLOSE = 4,
		SSH_FXP_READ = 5, SSH_FXP_WRITE = 6, SSH_FXP_LSTAT = 7, SSH_FXP_FSTAT = 8, SSH_FXP_SETSTAT = 9,
		SSH_FXP_FSETSTAT = 10, SSH_FXP_OPENDIR = 11, SSH_FXP_READDIR = 12, SSH_FXP_REMOVE = 13,
		SSH_FXP_MKDIR = 14, SSH_FXP_RMDIR = 15, SSH_FXP_REALPATH = 16, SSH_FXP_STAT = 17,
		SSH_FXP_RENAME = 18, SSH_FXP_READLINK = 19, SSH_FXP_SYMLINK = 20, SSH_FXP_LINK = 21,
		SSH_FXP_STATUS = 101, SSH_FXP_HANDLE = 102, SSH_FXP_DATA = 103, SSH_FXP_NAME = 104,
		SSH_FXP_ATTRS = 105, SSH_FXP_EXTENDED = 200, SSH_FXP_EXTENDED_REPLY = 201;
	/**
	 * SFTP status codes used by the server itself. A handler's own code is passed through
	 * unchanged.
	 */
	static final int STATUS_OK = 0, STATUS_EOF = 1, STATUS_FAILURE = 4, STATUS_BAD_MESSAGE = 5,
		STATUS_INVALID_HANDLE = 9, STATUS_OP_UNSUPPORTED = 8;
	/**
	 * Largest READ reply payload. It also sets the receive chunk size in dataAvailable, which adds
	 * 1024 bytes of headroom.
	 */
	static final int MAX_READ = 65536;
	/**
	 * Upper bound on entries packed into one NAME reply to READDIR.
	 */
	static final int MAX_NAMES_PER_READDIR = 100;

	/**
	 * Each event starts as an empty object. Optional events are checked with method.method != null
	 * before they run. FOnReceive and FOnSend are invoked without that check, so they must be set
	 * before data flows.
	 */
	protected TSBSftpErrorEvent FOnError = new TSBSftpErrorEvent();
	protected TNotifyEvent FOnOpen = new TNotifyEvent();
	protected TNotifyEvent FOnClose = new TNotifyEvent();
	protected TElSFTPServerReceiveEvent FOnReceive = new TElSFTPServerReceiveEvent();
	protected TElSFTPServerSendEvent FOnSend = new TElSFTPServerSendEvent();
	protected TElSFTPServerOpenFileEvent FOnOpenFile = new TElSFTPServerOpenFileEvent();
	protected TElSFTPServerCloseHandleEvent FOnCloseHandle = new TElSFTPServerCloseHandleEvent();
	protected TElSFTPServerReadEvent FOnReadFile = new TElSFTPServerReadEvent();
	protected TElSFTPServerWriteEvent FOnWriteFile = new TElSFTPServerWriteEvent();
	protected TElSFTPServerFindFirstEvent FOnFindFirst = new TElSFTPServerFindFirstEvent();
	protected TElSFTPServerFindNextEvent FOnFindNext = new TElSFTPServerFindNextEvent();
	protected TElSFTPServerFindCloseEvent FOnFindClose = new TElSFTPServerFindCloseEvent();
	protected TElSFTPServerRemoveEvent FOnRemove = new TElSFTPServerRemoveEvent();
	protected TElSFTPServerRenameFileEvent FOnRenameFile = new TElSFTPServerRenameFileEvent();
	protected TElSFTPServerCreateDirectoryEvent FOnCreateDirectory = new TElSFTPServerCreateDirectoryEvent();
	protected TElSFTPServerRequestAttributesEvent FOnRequestAttributes = new TElSFTPServerRequestAttributesEvent();
	protected TElSFTPServerRequestAttributes2Event FOnRequestAttributes2 = new TElSFTPServerRequestAttributes2Event();
	protected TElSFTPServerSetAttributesEvent FOnSetAttributes = new TElSFTPServerSetAttributesEvent();
	protected TElSFTPServerSetAttributes2Event FOnSetAttributes2 = new TElSFTPServerSetAttributes2Event();
	protected TElSFTPServerRequestAbsolutePathEvent FOnRequestAbsolutePath = new TElSFTPServerRequestAbsolutePathEvent();
	protected TElSFTPServerReadSymLinkEvent FOnReadSymLink = new TElSFTPServerReadSymLinkEvent();
	protected TElSFTPServerCreateSymLinkEvent FOnCreateSymLink = new TElSFTPServerCreateSymLinkEvent();
	protected TElSFTPServerCreateHardLinkEvent FOnCreateHardLink = new TElSFTPServerCreateHardLinkEvent();
	protected TElSFTPServerCopyRemoteFileEvent FOnCopyRemoteFile = new TElSFTPServerCopyRemoteFileEvent();
	protected TElSFTPServerRequestHomeDirectoryEvent FOnRequestHomeDirectory = new TElSFTPServerRequestHomeDirectoryEvent();
	protected TElSFTPServerReturnPathEvent FOnMakeTempFolder = new TElSFTPServerReturnPathEvent();
	protected TElSFTPServerReturnPathEvent FOnRequestTempFolder = new TElSFTPServerReturnPathEvent();
	protected TElSFTPServerRequestAvailableSpaceEvent FOnRequestAvailableSpace = new TElSFTPServerRequestAvailableSpaceEvent();
	protected TElSFTPServerRequestFileHashEvent FOnRequestFileHash = new TElSFTPServerRequestFileHashEvent();
	protected TElSFTPServerRequestFileHashByHandleEvent FOnRequestFileHashByHandle = new TElSFTPServerRequestFileHashByHandleEvent();
	protected TElSFTPServerRequestStatVFSEvent FOnRequestStatVFS = new TElSFTPServerRequestStatVFSEvent();
	protected TElSFTPServerSendVendorIDEvent FOnSendVendorID = new TElSFTPServerSendVendorIDEvent();

	/** Bit n set: protocol version n is offered. */
	protected short FVersions = (short)120;
	/**
	 * Negotiated protocol version. It is 0 until INIT is handled, and it drives the wire format of
	 * every reply.
	 */
	protected int FVersion;
	protected String FFilenameCharset = "UTF-8";
	/**
	 * True between open() and close(). close() fires OnClose only when it is set.
	 */
	protected boolean FActive;
	/**
	 * Bytes received but not yet forming a whole packet. They carry over between dataAvailable
	 * calls.
	 */
	protected byte[] FInBuffer = new byte[0];
	/**
	 * Next handle number to hand out. It starts at 1 and only counts up, so handle values are not
	 * reused within a session.
	 */
	protected int FNextHandle = 1;
	/**
	 * Open handles, keyed by the int carried in the 4-byte handle string.
	 */
	protected final Map<Integer, HandleEntry> FHandles = new HashMap<Integer, HandleEntry>();

	/**
	 * What a handle stands for: the object an open or find-first event returned.
	 */
	static final class HandleEntry
	{
		/**
		 * The event's own file or search object. It is passed back unchanged to the read, write,
		 * attribute, find-next and close events.
		 */
		DestructibleObject object;
		/**
		 * Selects OnFindClose instead of OnCloseHandle on close, and gates READ/WRITE (files only)
		 * and READDIR (directories only).
		 */
		boolean directory;
		/**
		 * The entry that find-first produced. It is sent at the start of the first READDIR and
		 * then cleared.
		 */
		TElSftpFileInfo pending;
		/**
		 * Set once the search has ended or failed. After that OnFindNext is no longer called for
		 * this handle.
		 */
		boolean eof;
	}

	public TElSFTPServer()
	{
		super();
	}

	/**
	 * Clears the receive buffer and the version so the next INIT negotiates afresh. FHandles is
	 * left as is and only close() empties it.
	 */
	public void open()
	{
		FActive = true;
		FInBuffer = new byte[0];
		FVersion = 0;
	}

	/**
	 * Ends the session: directory searches still open are closed through OnFindClose and files
	 * through OnCloseHandle.
	 */
	public void close()
	{
		// Each remaining handle gets its close event. The result code and message are thrown away
		// because no request is waiting for them.
		for (HandleEntry entry : FHandles.values())
			closeEntry(entry, new TSBInteger(), new TSBString());
		// Cleared after the loop rather than during it, so the iteration over values() is not
		// disturbed.
		FHandles.clear();
		if (FActive)
		{
			FActive = false;
			if (FOnClose.method.method != null)
				FOnClose.invoke(this);
		}
	}

	/**
	 * Reads what OnReceive has and handles every complete request in it.
	 */
	public void dataAvailable()
	{
		// One chunk may hold several packets or only part of one. The rest waits in FInBuffer.
		byte[] buf = new byte[MAX_READ + 1024];
		TSBInteger read = new TSBInteger();
		FOnReceive.invoke(this, buf, buf.length, read);
		// Zero or a negative count means nothing arrived, so the buffered bytes are left
		// untouched.
		if (read.value <= 0)
			return;
		FInBuffer = SBBufferUtils.sbConcatArrays(FInBuffer, Arrays.copyOf(buf, read.value));
		// Five bytes is the minimum to hold the 4-byte length field plus the type byte.
		while (FInBuffer.length >= 5)
		{
			// The length counts the type byte and body but not itself. For example, a length of 9
			// needs 13 buffered bytes before the packet is taken out. A length below 1 stops
			// parsing, and so does a packet that is still incomplete.
			int len = readInt(FInBuffer, 0);
			if ((len < 1) || (FInBuffer.length < 4 + len))
				break;
			// The packet copy starts at the type byte, and the consumed bytes are dropped from the
			// buffer before handling. A reply sent from inside handlePacket therefore sees a
			// consistent buffer.
			byte[] packet = Arrays.copyOfRange(FInBuffer, 4, 4 + len);
			FInBuffer = Arrays.copyOfRange(FInBuffer, 4 + len, FInBuffer.length);
			handlePacket(packet);
		}
	}

	protected void handlePacket(byte[] packet)
	{
		// INIT carries a version where other requests carry an id, so it is handled before the id
		// is read.
		int type = packet[0] & 0xff;
		Reader r = new Reader(packet, 1);
		if (type == SSH_FXP_INIT)
		{
			handleInit(r.uint32());
			return;
		}
		int id = r.uint32();
		// Reader throws IllegalArgumentException on short fields. That exception, or any other
		// RuntimeException from a handler, is reported to OnError and answered with BAD_MESSAGE
		// under the same request id.
		try
		{
			switch (type)
			{
				case SSH_FXP_OPEN: handleOpen(id, r); break;
				case SSH_FXP_CLOSE: handleClose(id, r); break;
				case SSH_FXP_READ: handleRead(id, r); break;
				case SSH_FXP_WRITE: handleWrite(id, r); break;
				case SSH_FXP_STAT:
				// STAT follows symbolic links and LSTAT does not. The difference reaches
				// OnRequestAttributes only as the boolean.
				case SSH_FXP_LSTAT: handleStat(id, r, type == SSH_FXP_STAT); break;
				case SSH_FXP_FSTAT: handleFStat(id, r); break;
				case SSH_FXP_SETSTAT: handleSetStat(id, r); break;
				case SSH_FXP_FSETSTAT: handleFSetStat(id, r); break;
				case SSH_FXP_OPENDIR: handleOpenDir(id, r); break;
				case SSH_FXP_READDIR: handleReadDir(id, r); break;
				case SSH_FXP_REMOVE:
				// REMOVE and RMDIR both reach OnRemove with only a path, so the event cannot tell
				// them apart.
				case SSH_FXP_RMDIR: handleRemove(id, r); break;
				case SSH_FXP_MKDIR: handleMkDir(id, r); break;
				case SSH_FXP_REALPATH: handleRealPath(id, r); break;
				case SSH_FXP_RENAME: handleRename(id, r); break;
				case SSH_FXP_READLINK: handleReadLink(id, r); break;
				case SSH_FXP_SYMLINK: handleLink(id, r, false); break;
				case SSH_FXP_LINK: handleLink(id, r, true); break;
				case SSH_FXP_EXTENDED: handleExtended(id, r); break;
				default: sendStatus(id, STATUS_OP_UNSUPPORTED, "Unsupported request"); break;
			}
		}
		catch (RuntimeException e)
		{
			if (FOnError.method.method != null)
				FOnError.invoke(this, STATUS_BAD_MESSAGE, String.valueOf(e.getMessage()));
			sendStatus(id, STATUS_BAD_MESSAGE, "Invalid packet");
		}
	}

	/**
	 * Answers with the highest offered version not above the client's, and the vendor-id
	 * extension when OnSendVendorID accepts it.
	 */
	protected void handleInit(int clientVersion)
	{
		FVersion = 0;
		// Scans down from the client's version to find the highest bit set in FVersions. The start
		// is capped at 15 because the mask is a 16-bit short. With the default mask 120 (binary
		// 1111000, bits 3 to 6), a client offering 6 gets 6 and one offering 5 gets 5. A client
		// offering 2 finds no bit, and FVersion stays 0.
		for (int v = Math.min(clientVersion, 15); v >= 0; v--)
		{
			if ((FVersions & (1 << v)) != 0)
			{
				FVersion = v;
				break;
			}
		}
		// The VERSION body starts with the chosen version. Any extension pair is appended to it as
		// two length-prefixed strings.
		byte[] body = SBBufferUtils.getByteArrayFromDWordBE(FVersion);
		if (FOnSendVendorID.method.method != null)
		{
			TElSftpVendorIDExtension ext = new TElSftpVendorIDExtension();
			TSBBoolean accept = new TSBBoolean();
			FOnSendVendorID.invoke(this, ext, accept);
			if (accept.value)
			{
				// saveToBuffer is called before getExtType and getExtData are read for the reply.
				ext.saveToBuffer();
				body = concat(body, str(ext.getExtType()), str(ext.getExtData()));
			}
		}
		send(SSH_FXP_VERSION, body);
		// OnOpen fires after the VERSION packet has gone out.
		if (FOnOpen.method.method != null)
			FOnOpen.invoke(this);
	}

	protected void handleOpen(int id, Reader r)
	{
		String path = r.text();
		int modes;
		int access = 0;
		int raw;
		// From version 5 on, OPEN carries desired access and then flags. The low three bits of
		// desired access are merged with the modes mapped from the flags, and raw keeps the
		// desired access value.
		if (FVersion >= 5)
		{
			int desired = r.uint32();
			int flags = r.uint32();
			modes = (desired & 0x07) | SBSftpCommon.uInt32ToFileOpenModes(flags);
			access = SBSftpCommon.uInt32ToFileOpenAccess(flags);
			raw = desired;
		}
		else
		{
			// Version 3 and 4 open flags have the values of the library's open modes.
			raw = r.uint32();
			modes = raw;
		}
		// Attributes end the request and are parsed with the negotiated version's layout.
		TElSftpFileAttributes attrs = r.attributes();
		TSBObject handle = new TSBObject();
		TSBInteger code = new TSBInteger();
		TSBString msg = new TSBString();
		// Preset to unsupported so that, with no handler, the client gets status 8.
		code.value = STATUS_OP_UNSUPPORTED;
		if (FOnOpenFile.method.method != null)
			FOnOpenFile.invoke(this, path, modes, access, raw, attrs, handle, code, msg);
		// Only a successful open creates a handle. A failure returns the event's code and message
		// as a STATUS reply.
		if (code.value == STATUS_OK)
			sendHandle(id, (DestructibleObject)handle.value, false, null, false);
		else
			sendStatus(id, code.value, msg.value);
	}

	protected void handleClose(int id, Reader r)
	{
		// The entry is removed before its close event runs, so the handle is gone even if the
		// event reports an error. A wrong-length handle maps to -1, which finds no entry.
		HandleEntry entry = FHandles.remove(handleId(r.string()));
		if (entry == null)
		{
			sendStatus(id, STATUS_INVALID_HANDLE, "Invalid handle");
			return;
		}
		TSBInteger code = new TSBInteger();
		TSBString msg = new TSBString();
		closeEntry(entry, code, msg);
		sendStatus(id, code.value, msg.value);
	}

	private void closeEntry(HandleEntry entry, TSBInteger code, TSBString msg)
	{
		// Preset to OK, so a missing close handler counts as a successful close.
		code.value = STATUS_OK;
		if (entry.directory)
		{
			if (FOnFindClose.method.method != null)
				FOnFindClose.invoke(this, entry.object, code, msg);
		}
		else if (FOnCloseHandle.method.method != null)
			FOnCloseHandle.invoke(this, entry.object, code, msg);
	}

	protected void handleRead(int id, Reader r)
	{
		// Offset and length are parsed before the handle is checked. A truncated request therefore
		// ends in BAD_MESSAGE rather than INVALID_HANDLE.
		HandleEntry entry = FHandles.get(handleId(r.string()));
		long offset = r.uint64();
		// The length is capped at MAX_READ, so a request for 100000 bytes gets at most 65536.
		// Values of 2^31 and above arrive negative, and Math.max below turns them into an empty
		// buffer.
		int len = Math.min(r.uint32(), MAX_READ);
		if ((entry == null) || entry.directory)
		{
			sendStatus(id, STATUS_INVALID_HANDLE, "Invalid handle");
			return;
		}
		byte[] data = new byte[Math.max(len, 0)];
		TSBInteger code = new TSBInteger();
		TSBInteger read = new TSBInteger();
		TSBString msg = new TSBString();
		code.value = STATUS_OP_UNSUPPORTED;
		// Handlers take the byte count before the result code (the simple server's doSftpReadFile).
		if (FOnReadFile.method.method != null)
			FOnReadFile.invoke(this, entry.object, offset, data, 0, data.length, read, code, msg);
		// OK with zero bytes read is turned into EOF (status 1). Any other code is passed through.
		// A DATA reply holds the id and then the bytes actually read as a length-prefixed string.
		if ((code.value == STATUS_OK) && (read.value > 0))
			send(SSH_FXP_DATA, concat(SBBufferUtils.getByteArrayFromDWordBE(id), str(Arrays.copyOf(data, read.value))));
		else
			sendStatus(id, (code.value == STATUS_OK) ? STATUS_EOF : code.value, msg.value);
	}

	protected void handleWrite(int id, Reader r)
	{
		HandleEntry entry = FHandles.get(handleId(r.string()));
		long offset = r.uint64();
		// The write payload is read whole as one string, and its full length is passed to the
		// event.
		byte[] data = r.string();
		if ((entry == null) || entry.directory)
		{
			sendStatus(id, STATUS_INVALID_HANDLE, "Invalid handle");
			return;
		}
		TSBInteger code = new TSBInteger();
		TSBString msg = new TSBString();
		code.value = STATUS_OP_UNSUPPORTED;
		if (FOnWriteFile.method.method != null)
			FOnWriteFile.invoke(this, entry.object, offset, data, 0, data.length, code, msg);
		sendStatus(id, code.value, msg.value);
	}

	protected void handleStat(int id, Reader r, boolean follow)
	{
		String path = r.text();
		TElSftpFileAttributes attrs = new TElSftpFileAttributes();
		TSBInteger code = new TSBInteger();
		TSBString msg = new TSBString();
		code.value = STATUS_OP_UNSUPPORTED;
		if (FOnRequestAttributes.method.method != null)
			FOnRequestAttributes.invoke(this, path, follow, attrs, code, msg);
		// Attributes are encoded for FVersion only on OK. Otherwise a STATUS reply goes out with
		// the event's code.
		sendAttrs(id, attrs, code.value, msg.value);
	}

	protected void handleFStat(int id, Reader r)
	{
		// Any handle, file or directory, is accepted here. The object is passed to
		// OnRequestAttributes2 without regard to its kind.
		HandleEntry entry = FHandles.get(handleId(r.string()));
		if (entry == null)
		{
			sendStatus(id, STATUS_INVALID_HANDLE, "Invalid handle");
			return;
		}
		TElSftpFileAttributes attrs = new TElSftpFileAttributes();
		TSBInteger code = new TSBInteger();
		TSBString msg = new TSBString();
		code.value = STATUS_OP_UNSUPPORTED;
		if (FOnRequestAttributes2.method.method != null)
			FOnRequestAttributes2.invoke(this, entry.object, attrs, code, msg);
		sendAttrs(id, attrs, code.value, msg.value);
	}

	protected void handleSetStat(int id, Reader r)
	{
		String path = r.text();
		TElSftpFileAttributes attrs = r.attributes();
		TSBInteger code = new TSBInteger();
		TSBString msg = new TSBString();
		code.value = STATUS_OP_UNSUPPORTED;
		if (FOnSetAttributes.method.method != null)
			FOnSetAttributes.invoke(this, path, attrs, code, msg);
		sendStatus(id, code.value, msg.value);
	}

	protected void handleFSetStat(int id, Reader r)
	{
		HandleEntry entry = FHandles.get(handleId(r.string()));
		// Attributes are parsed before the handle check, for the same reason as in handleRead.
		TElSftpFileAttributes attrs = r.attributes();
		if (entry == null)
		{
			sendStatus(id, STATUS_INVALID_HANDLE, "Invalid handle");
			return;
		}
		TSBInteger code = new TSBInteger();
		TSBString msg = new TSBString();
		code.value = STATUS_OP_UNSUPPORTED;
		if (FOnSetAttributes2.method.method != null)
			FOnSetAttributes2.invoke(this, entry.object, attrs, code, msg);
		sendStatus(id, code.value, msg.value);
	}

	/**
	 * The find-first event opens the search and gives its first entry (or EOF for an empty
	 * directory); the entry waits for the first READDIR.
	 */
	protected void handleOpenDir(int id, Reader r)
	{
		String path = r.text();
		TSBObject handle = new TSBObject();
		TElSftpFileInfo info = new TElSftpFileInfo();
		TSBInteger code = new TSBInteger();
		TSBString msg = new TSBString();
		code.value = STATUS_OP_UNSUPPORTED;
		if (FOnFindFirst.method.method != null)
			FOnFindFirst.invoke(this, path, handle, info, code, msg);
		// Three outcomes are possible. OK stores a handle with the first entry pending. EOF with
		// an object stores a handle already at end, so the first READDIR answers EOF. Anything
		// else, including EOF with no object, replies with a status.
		if ((code.value == STATUS_OK) || ((code.value == STATUS_EOF) && (handle.value != null)))
			sendHandle(id, (DestructibleObject)handle.value, true, (code.value == STATUS_OK) ? info : null, code.value == STATUS_EOF);
		else
			sendStatus(id, code.value, msg.value);
	}

	protected void handleReadDir(int id, Reader r)
	{
		HandleEntry entry = FHandles.get(handleId(r.string()));
		if ((entry == null) || !entry.directory)
		{
			sendStatus(id, STATUS_INVALID_HANDLE, "Invalid handle");
			return;
		}
		java.util.List<TElSftpFileInfo> names = new java.util.ArrayList<TElSftpFileInfo>();
		// The pending first entry is placed ahead of any entry OnFindNext gives in this call.
		if (entry.pending != null)
		{
			names.add(entry.pending);
			entry.pending = null;
		}
		TSBInteger code = new TSBInteger();
		TSBString msg = new TSBString();
		// Collects entries until the search ends, 100 names are gathered, or no find-next handler
		// exists.
		while (!entry.eof && (names.size() < MAX_NAMES_PER_READDIR) && (FOnFindNext.method.method != null))
		{
			TElSftpFileInfo info = new TElSftpFileInfo();
			// Preset to OK on each call, so a handler that only fills info counts as success.
			code.value = STATUS_OK;
			FOnFindNext.invoke(this, entry.object, info, code, msg);
			// A non-OK code ends the search. An error with no names collected is returned as is.
			// An error after some names sends those names, and the next READDIR then answers EOF
			// because eof is now set.
			if (code.value != STATUS_OK)
			{
				entry.eof = true;
				if ((code.value != STATUS_EOF) && names.isEmpty())
				{
					sendStatus(id, code.value, msg.value);
					return;
				}
			}
			else
				names.add(info);
		}
		// Without a find-next handler the pending entry is the only one ever sent, so the search
		// is marked ended.
		if (FOnFindNext.method.method == null)
			entry.eof = true;
		if (names.isEmpty())
		{
			sendStatus(id, STATUS_EOF, "End of directory");
			return;
		}
		// The NAME body is the id, the entry count, and then one encoded entry per name.
		byte[] body = concat(SBBufferUtils.getByteArrayFromDWordBE(id), SBBufferUtils.getByteArrayFromDWordBE(names.size()));
		for (TElSftpFileInfo info : names)
			body = concat(body, nameEntry(info.getName(), info.getLongName(), info.getAttributes()));
		send(SSH_FXP_NAME, body);
	}

	protected void handleRemove(int id, Reader r)
	{
		String path = r.text();
		TSBInteger code = new TSBInteger();
		TSBString msg = new TSBString();
		code.value = STATUS_OP_UNSUPPORTED;
		if (FOnRemove.method.method != null)
			FOnRemove.invoke(this, path, code, msg);
		sendStatus(id, code.value, msg.value);
	}

	protected void handleMkDir(int id, Reader r)
	{
		String path = r.text();
		TElSftpFileAttributes attrs = r.attributes();
		TSBInteger code = new TSBInteger();
		TSBString msg = new TSBString();
		code.value = STATUS_OP_UNSUPPORTED;
		if (FOnCreateDirectory.method.method != null)
			FOnCreateDirectory.invoke(this, path, attrs, code, msg);
		sendStatus(id, code.value, msg.value);
	}

	protected void handleRealPath(int id, Reader r)
	{
		String path = r.text();
		TSBSftpRealpathControl control = TSBSftpRealpathControl.rcNoCheck;
		TElStringList compose = new TElStringList();
		// From version 6, REALPATH may carry a control byte and then compose paths. Control bytes
		// 1 to 3 map to fpcValueOf(0..2), and any other value keeps rcNoCheck.
		if ((FVersion >= 6) && r.more())
		{
			int c = r.byte_();
			if ((c >= 1) && (c <= 3))
				control = TSBSftpRealpathControl.fpcValueOf(c - 1);
			while (r.more())
				compose.add(r.text());
		}
		TSBString resolved = new TSBString();
		// Preset to the requested path, so a handler that only sets the code echoes the path back.
		resolved.value = path;
		TSBInteger code = new TSBInteger();
		TSBString msg = new TSBString();
		if (FOnRequestAbsolutePath.method.method != null)
			FOnRequestAbsolutePath.invoke(this, path, resolved, control, compose, code, msg);
		if (code.value != STATUS_OK)
		{
			sendStatus(id, code.value, msg.value);
			return;
		}
		// The reply is a single NAME entry with the resolved path as both name and long name, plus
		// empty attributes.
		send(SSH_FXP_NAME, concat(SBBufferUtils.getByteArrayFromDWordBE(id), SBBufferUtils.getByteArrayFromDWordBE(1),
			nameEntry(resolved.value, resolved.value, new TElSftpFileAttributes())));
	}

	protected void handleRename(int id, Reader r)
	{
		String oldPath = r.text();
		String newPath = r.text();
		// Rename flags are read only from version 5 on and only when bytes remain. Otherwise 0 is
		// passed.
		int flags = ((FVersion >= 5) && r.more()) ? r.uint32() : 0;
		TSBInteger code = new TSBInteger();
		TSBString msg = new TSBString();
		code.value = STATUS_OP_UNSUPPORTED;
		if (FOnRenameFile.method.method != null)
			FOnRenameFile.invoke(this, oldPath, newPath, flags, code, msg);
		sendStatus(id, code.value, msg.value);
	}

	protected void handleReadLink(int id, Reader r)
	{
		String path = r.text();
		TElSftpFileInfo info = new TElSftpFileInfo();
		TSBInteger code = new TSBInteger();
		TSBString msg = new TSBString();
		code.value = STATUS_OP_UNSUPPORTED;
		if (FOnReadSymLink.method.method != null)
			FOnReadSymLink.invoke(this, path, info, code, msg);
		if (code.value != STATUS_OK)
		{
			sendStatus(id, code.value, msg.value);
			return;
		}
		// Only the first entry's name, long name and attributes are sent, in a one-entry NAME
		// reply.
		send(SSH_FXP_NAME, concat(SBBufferUtils.getByteArrayFromDWordBE(id), SBBufferUtils.getByteArrayFromDWordBE(1),
			nameEntry(info.getName(), info.getLongName(), info.getAttributes())));
	}

	/**
	 * SYMLINK carries the link path then its target; LINK (version 6) carries the new link path,
	 * the existing path and a symbolic flag.
	 */
	protected void handleLink(int id, Reader r, boolean v6Link)
	{
		String linkPath = r.text();
		String target = r.text();
		// SYMLINK is always symbolic. LINK is symbolic only when its flag byte is present and
		// non-zero, so a LINK without the byte creates a hard link.
		boolean symbolic = !v6Link || (r.more() && (r.byte_() != 0));
		TSBInteger code = new TSBInteger();
		TSBString msg = new TSBString();
		code.value = STATUS_OP_UNSUPPORTED;
		if (symbolic)
		{
			if (FOnCreateSymLink.method.method != null)
				FOnCreateSymLink.invoke(this, linkPath, target, code, msg);
		}
		else if (FOnCreateHardLink.method.method != null)
			FOnCreateHardLink.invoke(this, linkPath, target, code, msg);
		sendStatus(id, code.value, msg.value);
	}

	/**
	 * Extended requests: home-directory, copy-file, get-temp-folder and make-temp-folder; other
	 * names are answered as unsupported.
	 */
	protected void handleExtended(int id, Reader r)
	{
		String name = r.text();
		TSBInteger code = new TSBInteger();
		TSBString msg = new TSBString();
		TSBString path = new TSBString();
		code.value = STATUS_OP_UNSUPPORTED;
		// Extension names are compared as text with the ASCII form of the library's name
		// constants.
		if (name.equals(constName(SBSftpCommon.SSH_EXT_HOME_DIRECTORY)))
		{
			String user = r.text();
			if (FOnRequestHomeDirectory.method.method != null)
				FOnRequestHomeDirectory.invoke(this, user, path, code, msg);
			sendPathReply(id, path.value, code.value, msg.value);
		}
		else if (name.equals(constName(SBSftpCommon.SSH_EXT_GET_TEMP_FOLDER)) || name.equals(constName(SBSftpCommon.SSH_EXT_MAKE_TEMP_FOLDER)))
		{
			// Both temp-folder extensions share one reply path and differ only in which event
			// runs.
			TElSFTPServerReturnPathEvent event = name.equals(constName(SBSftpCommon.SSH_EXT_GET_TEMP_FOLDER)) ? FOnRequestTempFolder : FOnMakeTempFolder;
			if (event.method.method != null)
				event.invoke(this, path, code, msg);
			sendPathReply(id, path.value, code.value, msg.value);
		}
		else if (name.equals(constName(SBSftpCommon.SSH_EXT_COPY_FILE)))
		{
			String source = r.text();
			String target = r.text();
			// The overwrite byte is optional. When it is absent, overwrite is false.
			boolean overwrite = r.more() && (r.byte_() != 0);
			if (FOnCopyRemoteFile.method.method != null)
				FOnCopyRemoteFile.invoke(this, source, target, overwrite, code, msg);
			sendStatus(id, code.value, msg.value);
		}
		else
			sendStatus(id, STATUS_OP_UNSUPPORTED, "Unsupported extension");
	}

	private void sendPathReply(int id, String path, int code, String msg)
	{
		// A successful path reply uses the same one-entry NAME form as REALPATH.
		if (code != STATUS_OK)
			sendStatus(id, code, msg);
		else
			send(SSH_FXP_NAME, concat(SBBufferUtils.getByteArrayFromDWordBE(id), SBBufferUtils.getByteArrayFromDWordBE(1),
				nameEntry(path, path, new TElSftpFileAttributes())));
	}

	// ---------------------------------------------------------------- replies

	private void sendHandle(int id, DestructibleObject object, boolean directory, TElSftpFileInfo first, boolean eof)
	{
		// The entry is registered before the HANDLE reply is sent, so a request arriving right
		// after the reply already finds it.
		HandleEntry entry = new HandleEntry();
		entry.object = object;
		entry.directory = directory;
		entry.pending = first;
		entry.eof = eof;
		int handle = FNextHandle++;
		FHandles.put(handle, entry);
		// The handle travels as a length-prefixed 4-byte big-endian string. For example, handle 1
		// becomes length 4 followed by 00 00 00 01.
		send(SSH_FXP_HANDLE, concat(SBBufferUtils.getByteArrayFromDWordBE(id), str(SBBufferUtils.getByteArrayFromDWordBE(handle))));
	}

	private void sendAttrs(int id, TElSftpFileAttributes attrs, int code, String msg)
	{
		if (code != STATUS_OK)
			sendStatus(id, code, msg);
		else
			send(SSH_FXP_ATTRS, concat(SBBufferUtils.getByteArrayFromDWordBE(id), attrs.saveToBuffer(FVersion)));
	}

	protected void sendStatus(int id, int code, String message)
	{
		byte[] body = concat(SBBufferUtils.getByteArrayFromDWordBE(id), SBBufferUtils.getByteArrayFromDWordBE(code));
		// Before INIT (version 0) a STATUS holds only the id and code. From version 3 it adds the
		// message, with null sent as empty, and an empty language tag.
		if (FVersion >= 3)
			body = concat(body, str(utf8((message == null) ? "" : message)), str(new byte[0]));
		send(SSH_FXP_STATUS, body);
	}

	/**
	 * A NAME entry: the name, the long name in version 3 only, and the attributes.
	 */
	private byte[] nameEntry(String name, String longName, TElSftpFileAttributes attrs)
	{
		byte[] result = str(utf8(name));
		// The long name is written only for version 3 and below, version 0 included. An empty or
		// null long name falls back to the short name.
		if (FVersion <= 3)
			result = concat(result, str(utf8((longName == null || longName.length() == 0) ? name : longName)));
		return concat(result, ((attrs == null) ? new TElSftpFileAttributes() : attrs).saveToBuffer(FVersion));
	}

	protected void send(int type, byte[] body)
	{
		// The length prefix counts the type byte plus the body. For example, an 8-byte body gives
		// length 9 and a 13-byte packet. The packet always goes out through OnSend with offset 0.
		byte[] packet = concat(SBBufferUtils.getByteArrayFromDWordBE(body.length + 1), new byte[] {(byte)type}, body);
		FOnSend.invoke(this, packet, packet.length, 0);
	}

	// ---------------------------------------------------------------- helpers

	private static String constName(obnorix.Base.TByteArrayConst c)
	{
		// Turns the library's byte-array constant into a string for comparison with the extension
		// name.
		return new String(c.Data, StandardCharsets.US_ASCII);
	}

	private int handleId(byte[] handle)
	{
		// Only 4-byte handles are decoded. Any other length yields -1, which the counter starting
		// at 1 does not hand out.
		return (handle.length == 4) ? readInt(handle, 0) : -1;
	}

	private static int readInt(byte[] b, int pos)
	{
		// Big-endian 32-bit read, so 00 00 01 00 gives 256. The result is a signed int, and bytes
		// from 80 00 00 00 up read as negative.
		return ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
	}

	private static byte[] utf8(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] str(byte[] b)
	{
		// SSH string encoding: a 4-byte big-endian length followed by the bytes.
		return concat(SBBufferUtils.getByteArrayFromDWordBE(b.length), b);
	}

	/**
	 * Sums the part lengths first, then copies each part in order into one exactly sized array.
	 */
	private static byte[] concat(byte[]... parts)
	{
		int len = 0;
		for (byte[] p : parts)
			len += p.length;
		byte[] result = new byte[len];
		int pos = 0;
		for (byte[] p : parts)
		{
			System.arraycopy(p, 0, result, pos, p.length);
			pos += p.length;
		}
		return result;
	}

	/**
	 * Reads the fields of one request.
	 */
	final class Reader
	{
		final byte[] data;
		/**
		 * Read position within the packet. Each read advances it past the field it consumed.
		 */
		int pos;

		Reader(byte[] data, int pos)
		{
			this.data = data;
			this.pos = pos;
		}

		boolean more()
		{
			return pos < data.length;
		}

		/**
		 * No bounds check here. Reading past the end raises ArrayIndexOutOfBoundsException, which
		 * handlePacket catches as a RuntimeException.
		 */
		int byte_()
		{
			return data[pos++] & 0xff;
		}

		int uint32()
		{
			// A field cut off by the packet's end raises IllegalArgumentException, which becomes a
			// BAD_MESSAGE reply.
			if (pos + 4 > data.length)
				throw new IllegalArgumentException("Packet too short");
			int v = readInt(data, pos);
			pos += 4;
			return v;
		}

		long uint64()
		{
			// Two 32-bit reads make one unsigned 64-bit value, high word first. For example,
			// 00000001 00000000 gives 4294967296.
			long hi = uint32() & 0xffffffffL;
			return (hi << 32) | (uint32() & 0xffffffffL);
		}

		byte[] string()
		{
			int len = uint32();
			// A negative length (2^31 and above on the wire) or one past the end of the packet is
			// rejected before copying.
			if ((len < 0) || (len > data.length - pos))
				throw new IllegalArgumentException("Packet too short");
			byte[] v = Arrays.copyOfRange(data, pos, pos + len);
			pos += len;
			return v;
		}

		String text()
		{
			return new String(string(), StandardCharsets.UTF_8);
		}

		TElSftpFileAttributes attributes()
		{
			TElSftpFileAttributes attrs = new TElSftpFileAttributes();
			// With no bytes left, default attributes are returned. Otherwise pos advances by the
			// count loadFromBuffer returns, so later fields are read from after the attributes.
			if (more())
			{
				byte[] rest = Arrays.copyOfRange(data, pos, data.length);
				pos += attrs.loadFromBuffer(rest, rest.length, FVersion);
			}
			return attrs;
		}
	}

	// ---------------------------------------------------------------- properties

	public short getVersions() { return FVersions; }
	/**
	 * Bitmask of offered versions. Bit n offers version n, and only bits 0 to 15 are consulted in
	 * handleInit.
	 */
	public void setVersions(short value) { FVersions = value; }
	public int getVersion() { return FVersion; }
	public boolean getActive() { return FActive; }
	public String getFilenameCharset() { return FFilenameCharset; }
	public void setFilenameCharset(String value) { FFilenameCharset = value; }

	/**
	 * Each setter passes the server's existing event object to fpcDeepCopy, so the event fields
	 * themselves are never replaced.
	 */
	public void setOnError(TSBSftpErrorEvent value) { value.fpcDeepCopy(FOnError); }
	public void setOnOpen(TNotifyEvent value) { value.fpcDeepCopy(FOnOpen); }
	public void setOnClose(TNotifyEvent value) { value.fpcDeepCopy(FOnClose); }
	public void setOnReceive(TElSFTPServerReceiveEvent value) { value.fpcDeepCopy(FOnReceive); }
	public void setOnSend(TElSFTPServerSendEvent value) { value.fpcDeepCopy(FOnSend); }
	public void setOnOpenFile(TElSFTPServerOpenFileEvent value) { value.fpcDeepCopy(FOnOpenFile); }
	public void setOnCloseHandle(TElSFTPServerCloseHandleEvent value) { value.fpcDeepCopy(FOnCloseHandle); }
	public void setOnReadFile(TElSFTPServerReadEvent value) { value.fpcDeepCopy(FOnReadFile); }
	public void setOnWriteFile(TElSFTPServerWriteEvent value) { value.fpcDeepCopy(FOnWriteFile); }
	public void setOnFindFirst(TElSFTPServerFindFirstEvent value) { value.fpcDeepCopy(FOnFindFirst); }
	public void setOnFindNext(TElSFTPServerFindNextEvent value) { value.fpcDeepCopy(FOnFindNext); }
	public void setOnFindClose(TElSFTPServerFindCloseEvent value) { value.fpcDeepCopy(FOnFindClose); }
	public void setOnRemove(TElSFTPServerRemoveEvent value) { value.fpcDeepCopy(FOnRemove); }
	public void setOnRenameFile(TElSFTPServerRenameFileEvent value) { value.fpcDeepCopy(FOnRenameFile); }
	public void setOnCreateDirectory(TElSFTPServerCreateDirectoryEvent value) { value.fpcDeepCopy(FOnCreateDirectory); }
	public void setOnRequestAttributes(TElSFTPServerRequestAttributesEvent value) { value.fpcDeepCopy(FOnRequestAttributes); }
	public void setOnRequestAttributes2(TElSFTPServerRequestAttributes2Event value) { value.fpcDeepCopy(FOnRequestAttributes2); }
	public void setOnSetAttributes(TElSFTPServerSetAttributesEvent value) { value.fpcDeepCopy(FOnSetAttributes); }
	public void setOnSetAttributes2(TElSFTPServerSetAttributes2Event value) { value.fpcDeepCopy(FOnSetAttributes2); }
	public void setOnRequestAbsolutePath(TElSFTPServerRequestAbsolutePathEvent value) { value.fpcDeepCopy(FOnRequestAbsolutePath); }
	public void setOnReadSymLink(TElSFTPServerReadSymLinkEvent value) { value.fpcDeepCopy(FOnReadSymLink); }
	public void setOnCreateSymLink(TElSFTPServerCreateSymLinkEvent value) { value.fpcDeepCopy(FOnCreateSymLink); }
	public void setOnCreateHardLink(TElSFTPServerCreateHardLinkEvent value) { value.fpcDeepCopy(FOnCreateHardLink); }
	public void setOnCopyRemoteFile(TElSFTPServerCopyRemoteFileEvent value) { value.fpcDeepCopy(FOnCopyRemoteFile); }
	public void setOnRequestHomeDirectory(TElSFTPServerRequestHomeDirectoryEvent value) { value.fpcDeepCopy(FOnRequestHomeDirectory); }
	public void setOnMakeTempFolder(TElSFTPServerReturnPathEvent value) { value.fpcDeepCopy(FOnMakeTempFolder); }
	public void setOnRequestTempFolder(TElSFTPServerReturnPathEvent value) { value.fpcDeepCopy(FOnRequestTempFolder); }
	public void setOnRequestAvailableSpace(TElSFTPServerRequestAvailableSpaceEvent value) { value.fpcDeepCopy(FOnRequestAvailableSpace); }
	public void setOnRequestFileHash(TElSFTPServerRequestFileHashEvent value) { value.fpcDeepCopy(FOnRequestFileHash); }
	public void setOnRequestFileHashByHandle(TElSFTPServerRequestFileHashByHandleEvent value) { value.fpcDeepCopy(FOnRequestFileHashByHandle); }
	public void setOnRequestStatVFS(TElSFTPServerRequestStatVFSEvent value) { value.fpcDeepCopy(FOnRequestStatVFS); }
	public void setOnSendVendorID(TElSFTPServerSendVendorIDEvent value) { value.fpcDeepCopy(FOnSendVendorID); }
}

/*
 * Implements an SMTP client on top of a command-channel SSL client. open connects, checks the
 * greeting, runs EHLO (falling back to HELO) and may upgrade with STARTTLS; login then picks an
 * authentication method from the advertised extensions and the configured priorities. Every send
 * overload ends in send(String, TElStringList, TElStream), which issues MAIL FROM and RCPT TO and
 * then either DATA with dot-stuffing or, when binary mode is allowed and advertised, BDAT chunks.
 * Outgoing bytes pass through a shared cache (FSendBuffer, FSendBufferOffset,
 * FSendBufferLastBytes) that open sizes and close empties. The extension flags parseEHLO sets
 * steer authentication and sending, so EHLO must run before login or send.
 */
package obnorix.Mail;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.EElLicenseError;
import obnorix.Base.EElSASLError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBSASL;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElReadCachingStream;
import obnorix.Base.TElSASLClient;
import obnorix.Base.TElSASLMechanisms;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBSASLSecurityLevel;
import obnorix.Base.TSBString;
import obnorix.Cloud.StringConcatHelper;
import obnorix.MIME.EElMIMEError;
import obnorix.MIME.TElMailAddressGroup;
import obnorix.MIME.TElMailAddressList;
import obnorix.MIME.TElMessage;
import obnorix.MIME.TElMessageHeader;
import obnorix.MIME.TElSimpleMIMEMessage;
import obnorix.SSL.Client.EElSSLCmdClientError;
import obnorix.SSL.Client.TElCommandSSLClient;
import obnorix.SSL.TSBSSLMode;

/**
 * Fields prefixed FExt mirror what the server's last EHLO reply advertised. The other fields are
 * user settings read at open, login and send time.
 */
public class TElSMTPClient extends TElCommandSSLClient {

	/**
	 * doError sets this on any fatal error. establishSSLSession clears it before the handshake and
	 * polls it to stop waiting.
	 */
	protected boolean FErrorOccured;
	protected int FReason;
	protected TElStream FRecvStream;
	protected TSBSASLSecurityLevel FSASLSecurityLevel;
	/**
	 * Holds the last two bytes placed in the send buffer, high byte first, and is kept across
	 * flushes. sendCached uses it to spot a dot that begins a line when the preceding CR LF was
	 * cached in an earlier call, and send uses it to pick the end-of-data form.
	 */
	protected short FSendBufferLastBytes;
	protected TSBCertificateValidity FValidity;

	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TSBSMTPDSNEnvIDGenerateEvent FOnDSNEnvIDGenerate = new TSBSMTPDSNEnvIDGenerateEvent();
	protected TSBSMTPDSNOptionsEvent FOnDSNOptions = new TSBSMTPDSNOptionsEvent();
	protected boolean FAllowAuthentication;
	protected boolean FAllowBinaryMode;
	/**
	 * Sets the size of each read from the message stream in both send paths and the size of each
	 * BDAT chunk. setBinaryChunkSize refuses values below 1024.
	 */
	protected int FBinaryChunkSize;
	protected boolean FForceAuthentication;
	protected boolean FRemoveBCC;
	protected TSBSSLMode FSSLMode;
	/**
	 * Stays ssPlain until open or establishSSLSession finds the TLS layer active, then becomes
	 * ssEncrypted. getSSLActive reads it.
	 */
	protected TSBSMTPState FState;
	protected boolean FUseSSL;
	protected String FPassword;
	protected String FUsername;
	protected String FDomain;
	/**
	 * Set only when the server answered EHLO with 250. establishSSLSession repeats EHLO only when
	 * this is true.
	 */
	protected boolean FExtEHLOSupported;
	protected boolean FExtAuthLoginSupported;
	protected boolean FExtAuthPlainSupported;
	protected boolean FExtBinarySupported;
	protected boolean FExtChunkingSupported;
	protected boolean FExtDSNSupported;
	protected boolean FExtSASLLoginSupported;
	protected boolean FExtSizeSupported;
	protected boolean FExtStartTLSSupported;
	protected boolean FExtStatusCodesSupported;
	/**
	 * Taken from the SIZE keyword of EHLO, and 0 when that keyword is absent or its value is not a
	 * number. Here it is only stored and returned by its getter.
	 */
	protected int FMaxMessageSize;
	/**
	 * Client-side list of SASL mechanisms with enabled flags and priorities. The constructor
	 * enables DIGEST-MD5 and CRAM-MD5, and canUseSASL matches this list against
	 * FExtSASLMechanisms.
	 */
	protected TElSASLMechanisms FSASLMechanisms;
	/**
	 * Names of SASL mechanisms taken from the EHLO AUTH line, in the order advertised. parseEHLO
	 * appends one entry for each name it recognises.
	 */
	protected String[] FExtSASLMechanisms;
	/**
	 * Capacity used whenever open or setSendBufferSize allocates FSendBuffer.
	 */
	protected int FSendBufferSize;
	/**
	 * Number of pending bytes at the front of FSendBuffer; 0 means nothing is waiting to be sent.
	 */
	protected int FSendBufferOffset;
	/**
	 * Outgoing data cache. It is empty until open resizes it and again after close, so putToCache
	 * and sendCached need an open connection.
	 */
	protected byte[] FSendBuffer;
	/**
	 * Method priorities compared in authenticate. A value of 0 or less keeps PLAIN, LOGIN or SASL
	 * from being picked at first, and in the later comparisons the higher value wins among the
	 * methods the server offers.
	 */
	protected int FAuthPlainPriority;
	protected int FAuthLoginPriority;
	protected int FAuthSASLPriority;
	/**
	 * Bit set of sdnSuccess, sdnFailure and sdnDelay, used for the RCPT TO NOTIFY parameter when
	 * DSN is advertised. A value of 0 produces NOTIFY=NEVER.
	 */
	protected short FDSNOptions;
	/**
	 * Must be srtFull or srtHeaders. retTypeToStr rejects anything else, which fails the send
	 * whenever DSN is advertised.
	 */
	protected short FDSNReturnType;

	static {
		// fpc_init_typed_consts_helper has an empty body, so this static block does nothing at
		// class load.
		fpc_init_typed_consts_helper();
	}
	/**
	 * Debug-logs the recipients, lets the FOnDSNEnvIDGenerate handler overwrite EnvID in place,
	 * then logs the final value. nestedVars.$self carries the client whose handler and object ID
	 * are used.
	 */
	public static final void doDSNEnvIDGenerate(SMTPClientGenerateEnvidNestedVars nestedVars,
			TElStringList RcptTo,
			TSBString EnvID) {
		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && RcptTo != null) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "DoDSNEnvIDGenerate", "RcptTo:");
			for (int I = 0, stop = RcptTo.getCount() - 1; I <= stop; ++I) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "DoDSNEnvIDGenerate", RcptTo.getString(I));
			}
		}
		// The handler runs only when one is assigned; otherwise EnvID keeps the random value that
		// generateEnvid put there.
		if (nestedVars.$self.FOnDSNEnvIDGenerate.method.method != null) 
			nestedVars.$self.FOnDSNEnvIDGenerate.invoke(nestedVars.$self, RcptTo, EnvID);
		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			TSBString temp = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "DoDSNEnvIDGenerate", StringConcatHelper.concatTo("EnvID: ", EnvID, temp, temp));
		}
	}

	/**
	 * Logs the error details when dumping is on and records a fatal error in FErrorOccured for the
	 * STARTTLS wait loop. It then hands over to the base class.
	 */
	@Override
	public void doError(DestructibleObject Sender, int ErrorCode, boolean Fatal, boolean Remote) {
		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(ErrorCode), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "DoError", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat("Fatal: ", SBUtils.sbBoolToStr(Fatal), msg1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "DoError", msg1[0]);
			String[] msg2 = new String[1];
			ArrayHelper.initStrings(msg2, 0);
			msg2[0] = "";
			ArrayHelper.concat("Remote: ", SBUtils.sbBoolToStr(Remote), msg2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "DoError", msg2[0]);
		}
		if (Fatal) 
			FErrorOccured = true;
		super.doError( Sender, ErrorCode, Fatal, Remote);
	}

	/**
	 * Reads Source one byte at a time until the blank line that ends a header, and returns the
	 * header bytes, including that blank line, as an AnsiString. On success Source is left just
	 * past the header, so a caller that keeps reading gets the body. If no blank line comes before
	 * the end of the stream, Source is put back where it started and the result is empty. Example:
	 * for "Subject: x\r\n\r\nbody" the result is the first 14 bytes and Source points at "body".
	 */
	public final AnsiString getHeaderFromStream(TElStream Source) {

		byte[] b;
		TElReadCachingStream CachingStream;
		AnsiString r;
		int prevLF;
		long pos;


		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && Source != null) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "GetHeaderFromStream", "Source:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "GetHeaderFromStream", Source);
		}
		r = SBUtils.emptyAnsiString();

		pos = Source.getPosition();

		// One-byte scratch buffer for the byte-wise reads.
		b = (byte[]) ArrayHelper.resize(new byte[0], new byte[1], false, true);
		CachingStream = new obnorix.Base.TElReadCachingStream();
		try {
			CachingStream.setStream(Source);

			// prevLF counts every byte appended, not only line feeds. It therefore always equals
			// the length of r, and the end-of-header checks index from it.
			prevLF = 0;
			while (CachingStream.read(b, 0, 1) == 1) {

				AnsiString[] appended = new AnsiString[1];
				ArrayHelper.initObjects(appended, 0);
				appended[0] = r;
				ArrayHelper.concatAnsi(appended, r, ArrayHelper.ansiChar((byte) (b[0] & 0xff)));
				r = appended[0];

				prevLF++;
				// the header ends with an empty line: a lone CRLF at the start or CRLFCRLF
				if ((prevLF == 2 && ((r.byteAt(0) & 0xff) == 13) && ((r.byteAt(1) & 0xff) == 10))
						|| (prevLF >= 4 && ((r.byteAt(prevLF - 1) & 0xff) == 10) && ((r.byteAt(prevLF - 2) & 0xff) == 13)
						&& ((r.byteAt(prevLF - 3) & 0xff) == 10) && ((r.byteAt(prevLF - 4) & 0xff) == 13))) {
					// Source is placed at the start offset plus the header length, not left
					// wherever the caching reads put it.
					try {
						Source.setPosition(pos + (r == null? 0 : r.length()));
					}
					catch (Exception E) {
						// When defaultExceptionHandler declines the exception, a positioning
						// failure is reported as an invalid MIME header; otherwise the original
						// exception propagates.
						if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
							throw new EElMIMEError(161795, "Invalid MIME header");
						throw E;
					}
					return r;
				}
			}

			// The stream ended without a blank line, so it is rewound for the caller and the
			// result is emptied.
			try {
				Source.setPosition(pos);
				r = SBUtils.emptyAnsiString();
			}
			catch (Exception E) {
				if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
					throw new EElMIMEError(161795, "Invalid MIME header");
				throw E;
			}
		}
		finally{
			// freeAndNil takes a one-element holder so it can clear the reference. Every free and
			// release call in this class uses the same holder pattern.
			Object[] streamHolder = new Object[]{CachingStream};
			SBUtils.freeAndNil(streamHolder);
			CachingStream = (obnorix.Base.TElReadCachingStream) streamHolder[0];
		}

		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Result: ", SBUtils.stringOfAnsiString(r), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "GetHeaderFromStream", msg[0]);
		}

		return r;
	}

	/**
	 * Appends one byte to the send cache, flushing first when the buffer is full. Unlike the array
	 * overload it leaves FSendBufferLastBytes unchanged, so the dot that sendCached inserts does
	 * not become a recorded last byte.
	 */
	public final void putToCache(byte ItemToSend) {
		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("B: ", SBStrUtils.intToStr((int) (ItemToSend) & 0xff), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "PutToCache", msg[0]);
		}

		// The buffer length must be nonzero here; open arranges that by sizing FSendBuffer to
		// FSendBufferSize.
		if ((FSendBuffer == null? 0 : FSendBuffer.length) == FSendBufferOffset) {
			flushCache();
		}

		FSendBuffer[FSendBufferOffset] = ItemToSend;
		++FSendBufferOffset;
	}

	/**
	 * Sends one message on an open connection: MAIL FROM with optional SIZE, RET and ENVID, one
	 * RCPT TO per entry of RcptTo, DATA, the dot-stuffed body from the stream's current position,
	 * then the end-of-data marker, expecting 250 at the end. When binary MIME and chunking are
	 * advertised and getAllowBinaryMode is true, sendChunked does the work instead. A progress
	 * handler that sets Confirm aborts by force-closing the connection. Any EElSSLCmdClientError
	 * resets the transaction with RSET before propagating.
	 */
	public final void send(String MailFrom, TElStringList RcptTo, TElStream Message) {
		TSBBoolean IncludeORCPT;
		TSBBoolean Confirm;
		byte[] BCC;
		String Buf;
		long inpSize;
		long sent;

		IncludeORCPT = new TSBBoolean();
		Confirm = new TSBBoolean();
		BCC = new byte[0];

		if (FExtBinarySupported && FExtChunkingSupported && getAllowBinaryMode()) {
			sendChunked(MailFrom, RcptTo, Message);
			return;
		}

		// The cache and its last-bytes record are cleared so the dot and terminator checks see no
		// bytes from an earlier message.
		FSendBufferOffset = 0;
		FSendBufferLastBytes = 0;
		// inpSize is the number of bytes left in Message from its current position. It feeds both
		// SIZE and progress.
		inpSize = SBStreams.streamPosition(Message);
		inpSize = SBStreams.streamSize(Message) - inpSize;

		// With BCC removal, the header is read and rebuilt without its Bcc line.
		// getHeaderFromStream leaves Message positioned at the body, so the rebuilt header and the
		// rest of the stream together form the data.
		if (FRemoveBCC) {
			obnorix.Base.TElStringList sl;

			sl = new obnorix.Base.TElStringList();

			try {
				sl.setText(ArrayHelper.ansiToString(getHeaderFromStream(Message)));

				for (int I = 0, stop = sl.getCount() - 1; I <= stop; ++I) {
					if (SBStrUtils.stringStartsWith(sl.getString(I), "BCC:", true)) {
						inpSize -= (sl.getString(I) == null? 0 : sl.getString(I).length()) + 2;
						do {
							sl.removeAt(I);
							if(I < sl.getCount() && (sl.getString(I) != null) && (sl.getString(I).length() > 0) &&
									(sl.getString(I).charAt(0) == ' ' || sl.getString(I).charAt(0) == '\t')) 
								inpSize -= (sl.getString(I) == null? 0 : sl.getString(I).length()) + 2;
							else
								break;
						} while(true);
						break;
					}
				}

				// The rebuilt header is kept as bytes until DATA has been accepted.
				BCC = SBUtils.bytesOfString(sl.getText());
			}
			finally{
				Object[] listHolder = new Object[]{sl};
				SBUtils.freeAndNil(listHolder);
				sl = (obnorix.Base.TElStringList) listHolder[0];
			}
		}

		try {
			Buf = SBStrUtils.EmptyString;
			Buf += "MAIL FROM: <";
			Buf += MailFrom;
			Buf += '>';
			if (FExtSizeSupported) 
				Buf += " SIZE=" + SBStrUtils.intToStr(inpSize);
			if (FExtDSNSupported) {
				Buf = Buf + " RET=" + retTypeToStr(FDSNReturnType);
				Buf = Buf + " ENVID=" + generateEnvid(RcptTo);
			}

			sendCmd(Buf, SBSMTPClient.FROMAccCodes);

			for (int I = 0, stop = RcptTo.getCount() - 1; I <= stop; ++I) {
				Buf = SBStrUtils.EmptyString;
				Buf += "RCPT TO: <";
				Buf += RcptTo.getString(I);
				Buf += '>';
				// Under DSN, each recipient gets NOTIFY from notifyOptionsToStr, whose handler may
				// change the options for that recipient only. ORCPT, with the address
				// xtext-encoded, is added unless the options came out as NEVER.
				if (FExtDSNSupported) {
					Buf = Buf + " NOTIFY=" + notifyOptionsToStr(RcptTo.getString(I), FDSNOptions, IncludeORCPT);
					if (TSBBoolean.assign(IncludeORCPT)) 
						Buf = Buf + " ORCPT=rfc822;" + SBSMTPClient.encodeXtext(RcptTo.getString(I));
				}

				sendCmd(Buf, SBSMTPClient.RCPTAccCodes);
			}

			// DATA must be accepted before any body bytes enter the cache.
			sendCmd("DATA", SBSMTPClient.DATAAccCodes);
			TSBBoolean.assign(false).fpcDeepCopy(Confirm);
			sent = 0l;

			// Progress is reported before and after the rebuilt header, so the handler can cancel
			// at either point. Cancelling force-closes the connection without QUIT and abandons
			// the message.
			if (FRemoveBCC) {
				doProgress(inpSize, sent, Confirm);
				if (TSBBoolean.assign(Confirm)) {
					close(true);
					byte[][] bccHolder = new byte[1][];
					ArrayHelper.initArrays(bccHolder, 0);
					bccHolder[0] = BCC;
					SBUtils.releaseArray(bccHolder);
					return;
				}

				// Header bytes go in without dot-stuffing (AdjustDot false).
				sendCached(BCC, 0, BCC == null? 0 : BCC.length, false);

				sent += BCC == null? 0 : BCC.length;
				doProgress(inpSize, sent, Confirm);
				if (TSBBoolean.assign(Confirm)) {
					close(true);
					byte[][] bccHolder = new byte[1][];
					ArrayHelper.initArrays(bccHolder, 0);
					bccHolder[0] = BCC;
					SBUtils.releaseArray(bccHolder);
					return;
				}
			}

			doProgress(inpSize, sent, Confirm);
			if (TSBBoolean.assign(Confirm)) {
				close(true);
				byte[][] bccHolder = new byte[1][];
				ArrayHelper.initArrays(bccHolder, 0);
				bccHolder[0] = BCC;
				SBUtils.releaseArray(bccHolder);
				return;
			}

			long written;
			byte[] chunk;
			byte[][] bccHolder = new byte[1][];
			ArrayHelper.initArrays(bccHolder, 0);
			bccHolder[0] = BCC;
			SBUtils.releaseArray(bccHolder);
			// BCC is released and its holder slot becomes the base of a fresh
			// FBinaryChunkSize-byte read buffer. On this non-binary path the body is still read in
			// pieces of that size.
			chunk = (byte[]) ArrayHelper.resize(bccHolder[0], new byte[FBinaryChunkSize], false, true);

			// Loops until the stream position reaches its size. sendCached dot-stuffs each piece
			// (AdjustDot true), and the piece is added to sent for progress.
			while (SBStreams.streamSize(Message) > Message.getPosition()) {
				written = Message.read(chunk, 0, chunk == null? 0 : chunk.length);

				sendCached(chunk, 0, (int) written, true);

				sent += written;
				doProgress(inpSize, sent, Confirm);

				if (TSBBoolean.assign(Confirm)) {
					close(true);
					byte[][] chunkHolder = new byte[1][];
					ArrayHelper.initArrays(chunkHolder, 0);
					chunkHolder[0] = chunk;
					SBUtils.releaseArray(chunkHolder);
					return;
				}
			}

			// 3338 is CR LF: the data already ends with a line break
			if ((FSendBufferLastBytes & 0xffff) == 3338) 
				sendCached(SBSMTPClient.MessageEnd, 2, 3, false);
			else 
				sendCached(SBSMTPClient.MessageEnd, 0, 5, false);

			// So far the terminator is only cached; flushing sends it before the final reply is
			// read.
			flushCache();

			// 250 is the only reply accepted for the message. Anything else raises
			// EElSSLCmdClientError, which the catch below follows with RSET.
			short reply = getReply();
			if (reply != 250)
				throw new EElSSLCmdClientError(169985, reply, "Unaccepted server reply code %d", reply);

			byte[][] chunkHolder = new byte[1][];
			ArrayHelper.initArrays(chunkHolder, 0);
			chunkHolder[0] = chunk;
			SBUtils.releaseArray(chunkHolder);
		}
		catch(EElSSLCmdClientError E){
			// The RSET command overwrites FLastGotString, so the failing reply is saved and
			// restored for the caller to inspect.
			String Reply = FLastGotString;
			sendCmd("RSET", SBSMTPClient.RSETAccCodes);
			FLastGotString = Reply;
			throw E;
		}
	}

	/**
	 * Copies Count bytes of ItemsToSend, starting at Start, into the send cache, writing the
	 * buffer out with sendData each time it fills. Example: a 65536-byte buffer holds 65000 bytes
	 * and the call brings 1000; it copies 536, sends the full buffer, resets the offset and copies
	 * the other 464. Writes of a full buffer here do not call doSent; flushCache does.
	 */
	public final void putToCache(byte[] ItemsToSend, int Start, int Count) {
		int fact;


		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			byte[] ItemsToS;

			// The dump copies the whole input array, not just the range from Start.
			ItemsToS = (byte[]) ArrayHelper.resize(new byte[0], new byte[ItemsToSend == null? 0 : ItemsToSend.length], false, true);
			SBBufferUtils.sbMove(ItemsToSend,0,ItemsToS,0,ItemsToSend == null? 0 : ItemsToSend.length);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "PutToCache", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "PutToCache", ItemsToS, 0, ItemsToS == null? 0 : ItemsToS.length);
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Offset: ", SBStrUtils.intToStr(Start), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "PutToCache", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat("Count: ", SBStrUtils.intToStr(Count), msg1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "PutToCache", msg1[0]);
		}

		while (Count > 0) {
			// fact is the smaller of the bytes still to copy and the free space in the buffer.
			fact = (int) SBUtils.min((long)Count, (long)((FSendBuffer == null? 0 : FSendBuffer.length) - FSendBufferOffset));

			if (fact > 0) {
				SBBufferUtils.sbMove(ItemsToSend, Start, FSendBuffer, FSendBufferOffset, fact);
				Start += fact;
				FSendBufferOffset += fact;
				Count -= fact;
				// Keeps FSendBufferLastBytes as the last two bytes written, high byte first. At
				// offset 1 only one new byte exists, so the older last byte moves to the high
				// half. Example: a CR ended the previous fill and a LF lands at offset 1, giving
				// 0x0D0A, which is 3338.
				if (FSendBufferOffset != 1) 
					FSendBufferLastBytes = (short) (((((int)FSendBuffer[FSendBufferOffset - 2] & 0xff) << 8) & 0xffff) | ((int)FSendBuffer[FSendBufferOffset - 1] & 0xff));
				else 
					FSendBufferLastBytes = (short) (((((int) (FSendBufferLastBytes) & 0xffff) << 8) & 0xffff) | ((int)FSendBuffer[0] & 0xff));
			}

			// A full buffer goes out at once and the offset drops to 0. FSendBufferLastBytes is
			// kept, so the next fill still sees a CR LF split across the boundary.
			if ((FSendBuffer == null? 0 : FSendBuffer.length) == FSendBufferOffset) {
				sendData(FSendBuffer, 0, FSendBufferOffset);
				FSendBufferOffset = 0;
			}
		}
	}

	/**
	 * Saves the lines into an in-memory stream, rewinds it and sends it with the given envelope.
	 * The stream is freed even when sending fails.
	 */
	public final void send(String MailFrom, TElStringList RcptTo, TElStringList Message) {
		TElStream strm;

		strm = new obnorix.Base.TElMemoryStream();
		try {
			Message.saveToStream(strm);
			strm.setPosition(0l);
			send(MailFrom, RcptTo, strm);
		}
		finally{
			Object[] streamHolder = new Object[]{strm};
			SBUtils.freeAndNil(streamHolder);
			strm = (obnorix.Base.TElMemoryStream) streamHolder[0];
		}
	}

	/**
	 * Derives the envelope from the message's own header and sends the stream from its current
	 * position. The originator is the single address in Sender, or in From when there is no
	 * Sender; zero or several addresses raise EElSMTPError. Recipients are every address in To, Cc
	 * and Bcc, group members included, and an empty recipient list is an error.
	 */
	public final void send(TElStream InStream) {
		TElMessageHeader Hdr;
		String Buf;
		AnsiString S;
		long start;

		Buf = "";
		start = SBStreams.streamPosition(InStream);

		S = getHeaderFromStream(InStream);

		// getHeaderFromStream moved past the header, so the position is restored and the full
		// message, header included, goes to the send overload.
		SBStreams.setStreamPosition(InStream, start);

		TElStringList RcptTo = new TElStringList();
		try {
			Hdr = new obnorix.MIME.TElMessageHeader();
			try {
				{
					String[] parseError = new String[1];
					ArrayHelper.initStrings(parseError, 0);
					parseError[0] = "";
					// Parse results of 0 and 1 are accepted. Anything greater aborts before any
					// command is sent.
					if (Hdr.parse(S, parseError, false) > 1) 
						throw new EElSMTPError(161796, "Failed to parse message header");
				}

				{
					TElMailAddressList Addresses;
					// Sender takes precedence over From as the source of the reverse path.
					Addresses = Hdr.getMailAddressList("Sender", 0);
					if (Addresses == null) {
						Addresses = Hdr.getMailAddressList("From", 0);
						if (Addresses == null) 
							throw new EElSMTPError(161793, "No message originator found");
					}

					if (Addresses.getTotalCount() == 0) 
						throw new EElSMTPError(161793, "No message originator found");

					if (Addresses.getTotalCount() > 1) 
						throw new EElSMTPError(161797, "Multiple message originators found");

					Buf = Addresses.getAddressFromAll(0).getAddress();
				}

				{
					addAddresses(Hdr.getMailAddressList("To", 0), RcptTo);
					addAddresses(Hdr.getMailAddressList("Cc", 0), RcptTo);
					// Bcc addresses become RCPT TO recipients here, while FRemoveBCC still strips
					// the Bcc line from the transmitted header.
					addAddresses(Hdr.getMailAddressList("Bcc", 0), RcptTo);

					if (RcptTo.getCount() == 0) 
						throw new EElSMTPError(161793, "No message recipients found");
				}
			}
			finally{
				Object[] headerHolder = new Object[]{Hdr};
				SBUtils.freeAndNil(headerHolder);
				Hdr = (obnorix.MIME.TElMessageHeader) headerHolder[0];
			}

			send(Buf, RcptTo, InStream);
		}
		finally{
			Object[] listHolder = new Object[]{RcptTo};
			SBUtils.freeAndNil(listHolder);
			RcptTo = (obnorix.Base.TElStringList) listHolder[0];
			String[] bufHolder = new String[1];
			ArrayHelper.initStrings(bufHolder, 0);
			bufHolder[0] = Buf;
			SBUtils.releaseString(bufHolder);
			AnsiString[] headerTextHolder = new AnsiString[1];
			ArrayHelper.initObjects(headerTextHolder, 0);
			headerTextHolder[0] = S;
			SBUtils.releaseString(headerTextHolder);
		}
	}

	/**
	 * Builds the envelope from a message object and sends the assembled MIME text. The reverse
	 * path is the first Sender address, else the first From address, else an empty string, which
	 * produces "MAIL FROM: <>". Every To, CC and BCC address becomes a recipient, duplicates
	 * included.
	 */
	public final void send(TElMessage Message) {
		TElStringList Rcpts;
		String Buf;
		TElStream BufStream;
		int Error;

		if (Message.getSender().getCount() == 0) {
			if (Message.getFrom().getCount() == 0) 
				Buf = SBStrUtils.EmptyString;
			else 
				Buf = Message.getFrom().getAddress(0).getAddress();
		}
		else 
			Buf = Message.getSender().getAddress(0).getAddress();

		Rcpts = new obnorix.Base.TElStringList();
		try {
			for (int I = 0, stop = Message.getTo_().getCount() - 1; I <= stop; ++I) 
				Rcpts.add(Message.getTo_().getAddress(I).getAddress());

			for (int I = 0, stop = Message.getCC().getCount() - 1; I <= stop; ++I) 
				Rcpts.add(Message.getCC().getAddress(I).getAddress());

			for (int I = 0, stop = Message.getBCC().getCount() - 1; I <= stop; ++I) 
				Rcpts.add(Message.getBCC().getAddress(I).getAddress());

			BufStream = new obnorix.Base.TElMemoryStream();
			try {
				// assembleMessage writes the full MIME text into BufStream. A nonzero result
				// aborts with that code in the exception before anything is sent.
				if ((Error = Message.assembleMessage(BufStream, false)) != 0) 
					throw new EElMIMEError(161794, Error, "Mail message assembly failed with error %d", Error);

				// The rewind is needed because the send overload reads from the current position.
				BufStream.setPosition(0l);

				send(Buf, Rcpts, BufStream);
			}
			finally{
				Object[] streamHolder = new Object[]{BufStream};
				SBUtils.freeAndNil(streamHolder);
				BufStream = (obnorix.Base.TElMemoryStream) streamHolder[0];
			}
		}
		finally{
			Object[] listHolder = new Object[]{Rcpts};
			SBUtils.freeAndNil(listHolder);
			Rcpts = (obnorix.Base.TElStringList) listHolder[0];
			String[] bufHolder = new String[1];
			ArrayHelper.initStrings(bufHolder, 0);
			bufHolder[0] = Buf;
			SBUtils.releaseString(bufHolder);
		}
	}

	/**
	 * Serialises the message into memory and uses the stream overload, so the envelope comes from
	 * the written header, not from the message object.
	 */
	public final void send(TElSimpleMIMEMessage InMessage) {
		TElStream strm;

		strm = new obnorix.Base.TElMemoryStream();
		try {
			InMessage.saveToStream(strm);
			strm.setPosition(0l);

			send(strm);
		}
		finally{
			Object[] streamHolder = new Object[]{strm};
			SBUtils.freeAndNil(streamHolder);
			strm = (obnorix.Base.TElMemoryStream) streamHolder[0];
		}
	}

	/**
	 * Passes one recipient's notify options through the FOnDSNOptions handler, using a one-element
	 * array so the handler can replace the value. Options[0] then holds the result for
	 * notifyOptionsToStr.
	 */
	public static final void doDSNOptions(SMTPClientNotifyOptionsToStrNestedVars nestedVars,
			String RcptTo,
			short[] Options) {
		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("RcptTo: ", RcptTo, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "DoDSNOptions", msg[0]);
		}

		if (nestedVars.$self.FOnDSNOptions.method.method != null) {
			short[] optionsHolder = {Options[0]};
			nestedVars.$self.FOnDSNOptions.invoke(nestedVars.$self, RcptTo, optionsHolder);
			Options[0] = optionsHolder[0];
		}

		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Options: ", SBStrUtils.intToStr(Options[0]), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "DoDSNOptions", msg[0]);
		}
	}

	/**
	 * Sets the defaults: port 25; SSL mode smExplicit with UseSSL off; BCC removal on; binary mode
	 * off with 32768-byte chunks; a 65536-byte send buffer, which open allocates later; DSN
	 * notifications 0 with header-only return. Authentication priorities are SASL 30, PLAIN 20 and
	 * LOGIN 10, so SASL is preferred, then PLAIN, when the server offers all three. DIGEST-MD5 and
	 * CRAM-MD5 start enabled.
	 */
	public TElSMTPClient() {

		FPort = 25;
		FAllowAuthentication = true;
		FAllowBinaryMode = false;
		FBinaryChunkSize = 32768;
		FForceAuthentication = false;
		FRemoveBCC = true;
		FSSLMode = TSBSSLMode.smExplicit;
		FState = TSBSMTPState.ssPlain;
		FUseSSL = false;
		FPassword = SBStrUtils.EmptyString;
		FUsername = SBStrUtils.EmptyString;
		FDomain = SBStrUtils.EmptyString;
		FExtEHLOSupported = false;
		FExtAuthLoginSupported = false;
		FExtAuthPlainSupported = false;
		FExtBinarySupported = false;
		FExtChunkingSupported = false;
		FExtDSNSupported = false;
		FExtSASLLoginSupported = false;
		FExtSizeSupported = false;
		FExtStartTLSSupported = false;
		FExtStatusCodesSupported = false;
		FMaxMessageSize = 0;
		FSASLMechanisms = new obnorix.Base.TElSASLMechanisms();
		FExtSASLMechanisms = new String[0];
		FSendBufferSize = 65536;
		FSendBufferOffset = 0;
		FSendBuffer = new byte[0];
		FAuthPlainPriority = 20;
		FAuthLoginPriority = 10;
		FAuthSASLPriority = 30;
		setSASLMechanism("DIGEST-MD5", true);
		setSASLMechanism("CRAM-MD5", true);
		FDSNOptions = 0;
		FDSNReturnType = SBSMTPClient.srtHeaders;
	}

	/**
	 * Has no body; only the static initializer calls it.
	 */
	public static void fpc_init_typed_consts_helper() {

	}
	/**
	 * Frees the mechanism list and releases the credential strings, the domain, the send buffer
	 * and the advertised mechanism names, then destroys the base class. Each field is reassigned
	 * from its holder, so it no longer refers to the released object.
	 */
	@Override
	public void Destroy() {
		Object[] mechanismsHolder = new Object[]{FSASLMechanisms};
		SBUtils.freeAndNil(mechanismsHolder);
		FSASLMechanisms = (obnorix.Base.TElSASLMechanisms) mechanismsHolder[0];
		String[] usernameHolder = new String[1];
		ArrayHelper.initStrings(usernameHolder, 0);
		usernameHolder[0] = FUsername;
		SBUtils.releaseString(usernameHolder);
		FUsername = usernameHolder[0];
		String[] passwordHolder = new String[1];
		ArrayHelper.initStrings(passwordHolder, 0);
		passwordHolder[0] = FPassword;
		SBUtils.releaseString(passwordHolder);
		FPassword = passwordHolder[0];
		String[] domainHolder = new String[1];
		ArrayHelper.initStrings(domainHolder, 0);
		domainHolder[0] = FDomain;
		SBUtils.releaseString(domainHolder);
		FDomain = domainHolder[0];
		byte[][] sendBufferHolder = new byte[1][];
		ArrayHelper.initArrays(sendBufferHolder, 0);
		sendBufferHolder[0] = FSendBuffer;
		SBUtils.releaseArray(sendBufferHolder);
		FSendBuffer = sendBufferHolder[0];
		String[][] mechanismNamesHolder = new String[1][];
		ArrayHelper.initArrays(mechanismNamesHolder, 0);
		mechanismNamesHolder[0] = FExtSASLMechanisms;
		SBUtils.releaseArray(mechanismNamesHolder);
		FExtSASLMechanisms = mechanismNamesHolder[0];
		super.Destroy();
	}

	/**
	 * Appends every address of a list to List: first the ungrouped addresses, then the members of
	 * each group in order. A null list, or one with a total count of 0, adds nothing. Duplicates
	 * are not filtered, so an address in both To and Cc yields two entries and later two RCPT TO
	 * commands.
	 */
	public final void addAddresses(TElMailAddressList Addresses, TElStringList List) {
		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && Addresses != null) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Addresses Count: ", SBStrUtils.intToStr(Addresses.getTotalCount()), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "AddAddresses", msg[0]);
		}

		if ((Addresses == null) || (Addresses.getTotalCount() == 0)) 
			return;
		if (Addresses.getCount() != 0) 
			for (int I = 0, stop = Addresses.getCount() - 1; I <= stop; ++I) 
				List.add(Addresses.getAddress(I).getAddress());

		if (Addresses.getGroupsCount() != 0) 
			for (int I = 0, stop = Addresses.getGroupsCount() - 1; I <= stop; ++I) {
				TElMailAddressGroup Group = Addresses.getGroup(I);
				if (Group.getAddressesCount() != 0) 
					for (int J = 0, stop1 = Group.getAddressesCount() - 1; J <= stop1; ++J) 
						List.add(Group.getAddress(J).getAddress());
			}

		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && List != null) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "AddAddresses", "List:");
			for (int I = 0, stop = List.getCount() - 1; I <= stop; ++I) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "AddAddresses", List.getString(I));
			}
		}
	}

	/**
	 * Authenticates the open connection with PLAIN (type 1), LOGIN (type 2) or a SASL mechanism
	 * (type 4). Nothing happens when the server advertised none of these and FForceAuthentication
	 * is off. SASL is taken first when it is enabled and a common mechanism exists; otherwise
	 * PLAIN or LOGIN is chosen. The three priority checks below may then switch to a
	 * higher-priority method the server offers. Failures come back as EElSMTPError.
	 */
	public final void authenticate() {
		int ChosenType;

		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Username: ", getUsername(), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "Authenticate", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat("FAuthPlainPriority: ", SBStrUtils.intToStr(FAuthPlainPriority), msg1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "Authenticate", msg1[0]);
			String[] msg2 = new String[1];
			ArrayHelper.initStrings(msg2, 0);
			msg2[0] = "";
			ArrayHelper.concat("FAuthLoginPriority: ", SBStrUtils.intToStr(FAuthLoginPriority), msg2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "Authenticate", msg2[0]);
			String[] msg3 = new String[1];
			ArrayHelper.initStrings(msg3, 0);
			msg3[0] = "";
			ArrayHelper.concat("FAuthSASLPriority: ", SBStrUtils.intToStr(FAuthSASLPriority), msg3);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "Authenticate", msg3[0]);
			String[] msg4 = new String[1];
			ArrayHelper.initStrings(msg4, 0);
			msg4[0] = "";
			ArrayHelper.concat("FExtAuthPlainSupported: ", SBUtils.sbBoolToStr(FExtAuthPlainSupported), msg4);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "Authenticate", msg4[0]);
			String[] msg5 = new String[1];
			ArrayHelper.initStrings(msg5, 0);
			msg5[0] = "";
			ArrayHelper.concat("FExtAuthLoginSupported: ", SBUtils.sbBoolToStr(FExtAuthLoginSupported), msg5);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "Authenticate", msg5[0]);
			String[] msg6 = new String[1];
			ArrayHelper.initStrings(msg6, 0);
			msg6[0] = "";
			ArrayHelper.concat("FExtSASLLoginSupported: ", SBUtils.sbBoolToStr(FExtSASLLoginSupported), msg6);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "Authenticate", msg6[0]);
		}

		if (FExtAuthPlainSupported || FExtAuthLoginSupported || FExtSASLLoginSupported || FForceAuthentication) {
			String ChosenMechanism;
			ChosenType = 0;

			ChosenMechanism = SBStrUtils.EmptyString;
			// canUseSASL also fills ChosenMechanism, which the later checks need before they can
			// switch to SASL.
			if ((FExtSASLLoginSupported) && (FAuthSASLPriority > 0)) {
				String[] mechanismHolder = new String[1];
				ArrayHelper.initStrings(mechanismHolder, 0);
				boolean canUse = canUseSASL(mechanismHolder);
				ChosenMechanism = mechanismHolder[0];
				if (canUse) 
					ChosenType = 4;
			}
			if ((ChosenType == 0)) {
				// PLAIN is skipped when it is not advertised, its priority is 0 or less, or there
				// is no username. The exception is when FForceAuthentication is set, LOGIN is
				// unusable and a username exists: then PLAIN is sent even if it was not advertised
				// or its priority is 0 or less. When PLAIN is skipped, LOGIN needs its own
				// support, a positive priority and a username, or the call fails.
				if (((!FExtAuthPlainSupported || (FAuthPlainPriority <= 0)) || (SBStrUtils.stringIsEmpty(getUsername()))) && (!FForceAuthentication || (FExtAuthLoginSupported && (FAuthLoginPriority > 0)) || (SBStrUtils.stringIsEmpty(getUsername())))) {
					if (FExtAuthLoginSupported && (FAuthLoginPriority > 0) && (!SBStrUtils.stringIsEmpty(getUsername()))) 
						ChosenType = 2;
					else 
						throw new EElSMTPError(169990, "No authentication method enabled from those supported by the server");
				}
				else 
					ChosenType = 1;
			}

			// Example with the defaults and a server offering PLAIN, LOGIN and CRAM-MD5: SASL wins
			// at 30, above PLAIN at 20 and LOGIN at 10, so CRAM-MD5 is used. With the SASL
			// priority set to 0, PLAIN is chosen instead, and LOGIN at 10 does not beat PLAIN at
			// 20.
			if (ChosenType == 4) {
				if (FExtAuthPlainSupported && (FAuthPlainPriority > FAuthSASLPriority)) 
					ChosenType = 1;
				else if (FExtAuthLoginSupported && (FAuthLoginPriority > FAuthSASLPriority)) 
					ChosenType = 2;
			}

			// These checks run in sequence, so the next block re-examines a switch made by the
			// previous one. A method moved from SASL to PLAIN can still move on to LOGIN if LOGIN
			// outranks PLAIN.
			if (ChosenType == 1) {
				if (FExtAuthLoginSupported && (FAuthLoginPriority > FAuthPlainPriority)) 
					ChosenType = 2;
				else if (FExtSASLLoginSupported && (FAuthSASLPriority > FAuthPlainPriority) && (!SBStrUtils.stringIsEmpty(ChosenMechanism))) 
					ChosenType = 4;
			}

			if (ChosenType == 2) {
				if (FExtAuthPlainSupported && (FAuthPlainPriority > FAuthLoginPriority)) 
					ChosenType = 1;
				else if (FExtSASLLoginSupported && (FAuthSASLPriority > FAuthLoginPriority) && (!SBStrUtils.stringIsEmpty(ChosenMechanism))) 
					ChosenType = 4;
			}

			try {
				if (ChosenType == 1) {
					// The first attempt sends the three-part PLAIN form: username, username,
					// password.
					try {
						String[] command = new String[1];
						ArrayHelper.initStrings(command, 0);
						command[0] = "";
						ArrayHelper.concat("AUTH PLAIN ", encodeUsername(getUsername(), getPassword(), false), command);
						sendCmd(command[0], SBSMTPClient.AuthPlainAccCodes);
					}
					catch(EElSSLCmdClientError E){
						int ErrorCode;
						String LastGotString;
						ErrorCode = E.getErrorCode();
						if (E.getSupplErrorCode() != 0) 
							ErrorCode = E.getSupplErrorCode();
						// The first attempt's error code, preferring the supplementary one, and
						// the server's reply are kept, so a failed retry reports the original
						// rejection.
						LastGotString = FLastGotString;
						try {
							// retry with the alternative encoding
							String[] command = new String[1];
							ArrayHelper.initStrings(command, 0);
							command[0] = "";
							ArrayHelper.concat("AUTH PLAIN ", encodeUsername(getUsername(), getPassword(), true), command);
							sendCmd(command[0], SBSMTPClient.AuthPlainAccCodes);
						}
						catch(Exception e){
							if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
								LastGotString = SBStrUtils.stringTrim(LastGotString);
								throw new EElSMTPError(169989, ErrorCode, LastGotString);
							}
							else 
								throw e;
						}
					}
				}
				else if (ChosenType == 2) {
					// LOGIN sends the base64 username and the base64 password as separate lines,
					// each checked against its own code set.
					sendCmd("AUTH LOGIN", SBSMTPClient.AuthLoginAccCodes);
					try {
						sendCmd(SBEncoding.base64EncodeString(getUsername(), false), SBSMTPClient.AuthLoginUserAccCodes);
						sendCmd(SBEncoding.base64EncodeString(getPassword(), false), SBSMTPClient.AuthLoginPassAccCodes);
					}
					catch(EElSSLCmdClientError E){
						if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
							int ErrorCode = E.getSupplErrorCode() != 0 ? E.getSupplErrorCode() : E.getErrorCode();
							String LastGotString = SBStrUtils.stringTrim(FLastGotString);
							throw new EElSMTPError(169989, ErrorCode, LastGotString);
						}
						else 
							throw E;
					}
				}
				else if (ChosenType == 4) {
					// SASL errors are rewrapped as EElSMTPError, keeping the SASL error code and
					// adding a prefix to the message.
					try {
						loginSASL(ChosenMechanism, getUsername(), getPassword());
					}
					catch(EElSASLError E){
						if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "Authenticate", E);
						}
						int ErrorCode = E.getErrorCode();
						String[] message = new String[1];
						ArrayHelper.initStrings(message, 0);
						message[0] = "";
						ArrayHelper.concat("User authentication failed: ", E.getMessage(), message);
						throw new EElSMTPError(169989, ErrorCode, message[0]);
					}
				}
			}
			catch(EElSSLCmdClientError e){
				if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "Authenticate", e);
				}
				// Errors already raised as EElSMTPError keep their codes and text. Other command
				// errors are rewrapped with the same codes and a "User authentication failed"
				// prefix.
				if (e instanceof EElSMTPError) 
					throw e;
				int ErrorCode = e.getErrorCode();
				int SupplErrorCode = e.getSupplErrorCode();
				String[] message = new String[1];
				ArrayHelper.initStrings(message, 0);
				message[0] = "";
				ArrayHelper.concat("User authentication failed: ", e.getMessage(), message);
				throw new EElSMTPError(ErrorCode, SupplErrorCode, message[0]);
			}
		}
	}

	/**
	 * Puts into Mechanism[0] the mechanism that getSuitable picks from the client's enabled list
	 * and the server's advertised names. Returns true when that name is non-empty.
	 */
	public final boolean canUseSASL(String[] Mechanism) {
		Mechanism[0] = null;
		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Client supported SASL mechanisms: ", FSASLMechanisms.getText(), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "CanUseSASL", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat("Server supported SASL mechanisms: ", SBStrUtils.stringJoin(' ', FExtSASLMechanisms), msg1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "CanUseSASL", msg1[0]);
		}
		Mechanism[0] = FSASLMechanisms.getSuitable(FExtSASLMechanisms);

		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Selected SASL mechanism: ", Mechanism[0], msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "CanUseSASL", msg[0]);
		}

		return !SBStrUtils.stringIsEmpty(Mechanism[0]);
	}

	/**
	 * Removes all client-side SASL mechanisms; canUseSASL then returns false until some are
	 * enabled again.
	 */
	public final void clearSASLMechanisms() {
		FSASLMechanisms.clear();
	}

	/**
	 * A graceful close sends QUIT first. If that fails and defaultExceptionHandler does not claim
	 * the exception, the close continues as forced. The send buffer is dropped either way, so the
	 * next open must allocate it again.
	 */
	@Override
	public void close(boolean Force) {

		try {
			if (!Force && getActive()) {
				sendCmd("QUIT", SBSMTPClient.QUITAccCodes);
			}
		}
		catch(Exception E){
			if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
				Force = true;
			}
			else 
				throw E;
		}

		FSendBuffer = new byte[0];
		super.close( Force);
	}

	/**
	 * Confirm is both input and output: a handler that sets it to true asks the caller to cancel,
	 * and both send paths then force-close.
	 */
	public final void doProgress(long Total, long Current, TSBBoolean Confirm) {
		if (FOnProgress.method.method != null) 
			FOnProgress.invoke(this, Total, Current, Confirm);
	}

	/**
	 * Builds the base64 payload for AUTH PLAIN. Without the workaround the clear text is username
	 * NUL username NUL password, using the username as the authorization identity too; with it,
	 * the text is username NUL password. Example: user "u" and password "p" give "u\0u\0p" or
	 * "u\0p" before encoding.
	 */
	public final String encodeUsername(String AUsername, String APassword, boolean UseWorkaround) {
		String r;
		String tempPass;

		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("AUsername: ", AUsername, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "EncodeUsername", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat("APassword: ", SBUtils.stringOfChar('*', (APassword == null? 0 : APassword.length())), msg1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "EncodeUsername", msg1[0]);
			String[] msg2 = new String[1];
			ArrayHelper.initStrings(msg2, 0);
			msg2[0] = "";
			ArrayHelper.concat("UseWorkaround: ", SBUtils.sbBoolToStr(UseWorkaround), msg2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "EncodeUsername", msg2[0]);
		}

		if (!UseWorkaround) {
			StringBuilder builder = new StringBuilder(AUsername);
			builder.append((char) (0));
			builder.append(AUsername);
			builder.append((char) (0));
			builder.append(APassword);

			tempPass = builder.toString();
			Object[] builderHolder = new Object[]{builder};
			SBUtils.freeAndNil(builderHolder);
			builder = (java.lang.StringBuilder) builderHolder[0];

			r = SBEncoding.base64EncodeString(tempPass, false);
			String[] tempPassHolder = new String[1];
			ArrayHelper.initStrings(tempPassHolder, 0);
			tempPassHolder[0] = tempPass;
			SBUtils.releaseString(tempPassHolder);
		}
		else{

			StringBuilder builder = new StringBuilder(AUsername);
			builder.append((char) (0));
			builder.append(APassword);

			tempPass = builder.toString();
			Object[] builderHolder = new Object[]{builder};
			SBUtils.freeAndNil(builderHolder);
			builder = (java.lang.StringBuilder) builderHolder[0];

			r = SBEncoding.base64EncodeString(tempPass, false);
			String[] tempPassHolder = new String[1];
			ArrayHelper.initStrings(tempPassHolder, 0);
			tempPassHolder[0] = tempPass;
			SBUtils.releaseString(tempPassHolder);
		}

		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			// the result carries the password, so only its length is logged
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Result: ", SBUtils.stringOfChar('*', (r == null? 0 : r.length())), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "EncodeUsername", msg[0]);
		}

		return r;
	}

	/**
	 * Upgrades the current plain connection with STARTTLS. Once the server accepts, the TLS client
	 * is restarted, and this method polls dataAvailable until the handshake completes, doError
	 * reports a fatal error, or the socket timeout passes. FState ends as ssEncrypted only when
	 * the TLS client is active, and any failure becomes EElSMTPError carrying the underlying code.
	 */
	public final void establishSSLSession() {
		int tics;

		try {
			sendCmd("STARTTLS", SBSMTPClient.StartTLSAccCodes);
		}
		catch(EElSSLCmdClientError E){
			if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "EstablishSSLSession", E);
			}
			// A refused STARTTLS leaves the session in plain mode.
			FState = TSBSMTPState.ssPlain;
			throw new EElSMTPError(75782, E.getErrorCode(), "Server cannot perform SSL negotiation due to error %d", E.getErrorCode());
		}

		try {
			// Cleared so that only errors from this handshake stop the wait loop below.
			FErrorOccured = false;
			FClient.close( false);

			FClient.setEnabled(true);
			FClient.open();

			tics = (int) SBDateUtils.getTickCount();
			while (!FClient.getActive() && !FErrorOccured) {
				// A timeout of 0 or less means waiting without limit. Otherwise elapsed ticks are
				// compared unsigned: with a timeout of 5000 and 5001 ticks elapsed the comparison
				// is no longer positive, so doError is raised as fatal, which sets FErrorOccured
				// and ends the loop.
				if (getSocketTimeout() <= 0 || Integer.compareUnsigned(getSocketTimeout(), SBDateUtils.tickDiff(tics, (int) SBDateUtils.getTickCount())) > 0) {
					dataAvailable();
					continue;
				}
				doError(this, 73730, true, false);
			}

			if (!FClient.getActive()) 
				FState = TSBSMTPState.ssPlain;
			else 
				FState = TSBSMTPState.ssEncrypted;

			// The handshake failure is raised only after FState is settled, so the caller finds
			// the session marked plain.
			if (FErrorOccured) 
				throw new EElSMTPError(75782, FErrorCode, "Server cannot perform SSL negotiation due to error %d", FErrorCode);
		}
		catch(EElSSLCmdClientError e){
			if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "EstablishSSLSession", e);
			}
			if ((e instanceof EElSMTPError)) {
				throw e;
			}
			else 
				throw new EElSMTPError(75782, e.getErrorCode(), "Server cannot perform SSL negotiation due to error %d", e.getErrorCode());
		}

		// EHLO is repeated over the encrypted channel, and sendEHLO resets and re-reads every
		// extension flag. Servers that only accepted HELO are not asked again.
		if (!FExtEHLOSupported) 
			return;
		sendEHLO();
	}

	/**
	 * Writes the pending part of the send buffer with sendData and reports exactly those bytes to
	 * doSent, copying them into a right-sized array when the buffer is only partly full. It does
	 * nothing when the offset is 0 and leaves FSendBufferLastBytes untouched.
	 */
	public final void flushCache() {
		byte[] tempBuf;

		if (FSendBufferOffset != 0) {
			sendData(FSendBuffer, 0, FSendBufferOffset);

			if ((FSendBuffer == null? 0 : FSendBuffer.length) != FSendBufferOffset) {
				tempBuf = (byte[]) ArrayHelper.resize(new byte[0], new byte[FSendBufferOffset], false, true);
				SBBufferUtils.sbMove(FSendBuffer,0,tempBuf,0,FSendBufferOffset);
				doSent(tempBuf);
				byte[][] tempBufHolder = new byte[1][];
				ArrayHelper.initArrays(tempBufHolder, 0);
				tempBufHolder[0] = tempBuf;
				SBUtils.releaseArray(tempBufHolder);
			}
			else
				doSent(FSendBuffer);

			FSendBufferOffset = 0;
		}
	}

	/**
	 * Produces the DSN envelope ID: a 16-character random string from sbRndString, which the
	 * FOnDSNEnvIDGenerate handler may replace after seeing the recipients.
	 */
	public final String generateEnvid(TElStringList RcptTo) {
		String result;
		TSBString EnvId;

		SMTPClientGenerateEnvidNestedVars nestedVars = new SMTPClientGenerateEnvidNestedVars();
		EnvId = new TSBString();
		nestedVars.$self = this;

		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && RcptTo != null) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "GenerateEnvid", "RcptTo:");
			for (int I = 0, stop = RcptTo.getCount() - 1; I <= stop; ++I) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "GenerateEnvid", RcptTo.getString(I));
			}
		}

		// The random default is written into EnvId first, so the handler sees a value it can keep
		// or overwrite.
		TSBString.assign(SBRandom.sbRndString(16)).fpcDeepCopy(EnvId);
		doDSNEnvIDGenerate(nestedVars, RcptTo, EnvId);
		result = TSBString.assign(EnvId);

		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Result: ", result, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "GenerateEnvid", msg[0]);
		}

		return result;
	}

	public boolean getAllowAuthentication() {
		return FAllowAuthentication;
	}

	public boolean getAllowBinaryMode() {
		return FAllowBinaryMode;
	}

	public int getAuthLoginPriority() {
		return FAuthLoginPriority;
	}

	public int getAuthPlainPriority() {
		return FAuthPlainPriority;
	}

	public int getAuthSASLPriority() {
		return FAuthSASLPriority;
	}

	public int getBinaryChunkSize() {
		return FBinaryChunkSize;
	}

	public short getDSNOptions() {
		return FDSNOptions;
	}

	public short getDSNReturnType() {
		return FDSNReturnType;
	}

	public String getDomain() {
		return FDomain;
	}

	/**
	 * Returns the field array itself rather than a copy.
	 */
	public String[] getExtSASLMechanisms() {
		ArrayHelper.initStrings(new String[0], 0);
		return FExtSASLMechanisms;
	}

	public boolean getExtensionAuthLoginSupported() {
		return FExtAuthLoginSupported;
	}

	public boolean getExtensionAuthPlainSupported() {
		return FExtAuthPlainSupported;
	}

	public boolean getExtensionBinarySupported() {
		return FExtBinarySupported;
	}

	public boolean getExtensionChunkingSupported() {
		return FExtChunkingSupported;
	}

	public boolean getExtensionDSNSupported() {
		return FExtDSNSupported;
	}

	public boolean getExtensionEHLOSupported() {
		return FExtEHLOSupported;
	}

	public boolean getExtensionSASLLoginSupported() {
		return FExtSASLLoginSupported;
	}

	public boolean getExtensionSizeSupported() {
		return FExtSizeSupported;
	}

	public boolean getExtensionStatusCodesSupported() {
		return FExtStatusCodesSupported;
	}

	public boolean getForceAuthentication() {
		return FForceAuthentication;
	}

	public int getMaxMessageSize() {
		return FMaxMessageSize;
	}

	/**
	 * Returns a fresh event object filled from FOnDSNEnvIDGenerate by fpcDeepCopy. The matching
	 * setter copies in the other direction.
	 */
	public TSBSMTPDSNEnvIDGenerateEvent getOnDSNEnvIDGenerate() {
		TSBSMTPDSNEnvIDGenerateEvent Out = new TSBSMTPDSNEnvIDGenerateEvent();
		FOnDSNEnvIDGenerate.fpcDeepCopy(Out);
		return Out;
	}

	public TSBSMTPDSNOptionsEvent getOnDSNOptions() {
		TSBSMTPDSNOptionsEvent Out = new TSBSMTPDSNOptionsEvent();
		FOnDSNOptions.fpcDeepCopy(Out);
		return Out;
	}

	public TSBProgressEvent getOnProgress() {
		TSBProgressEvent Out = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(Out);
		return Out;
	}

	public String getPassword() {
		return FPassword;
	}

	public boolean getRemoveBCC() {
		return FRemoveBCC;
	}

	public final boolean getSASLMechanism(String Mechanism) {
		return FSASLMechanisms.getEnabled(Mechanism);
	}

	public final int getSASLMechanismPriorities(String Mechanism) {
		return getSASLMechanismPriority(Mechanism);
	}

	public final int getSASLMechanismPriority(String Mechanism) {
		return FSASLMechanisms.getPriority(Mechanism);
	}

	/**
	 * Compares FState's ordinal with 1. open and establishSSLSession move FState between ssPlain
	 * and ssEncrypted.
	 */
	public final boolean getSSLActive() {
		return FState.fpcOrdinal() == 1;
	}

	public TSBSSLMode getSSLMode() {
		TSBSSLMode result = TSBSSLMode.smNone;
		result = FSSLMode;
		return result;
	}

	public int getSendBufferSize() {
		return FSendBufferSize;
	}

	public boolean getUseSSL() {
		return FUseSSL;
	}

	public String getUsername() {
		return FUsername;
	}

	/**
	 * Clears only the PLAIN, LOGIN, SASL and SIZE flags. The other flags and FMaxMessageSize keep
	 * their values until the next sendEHLO.
	 */
	public final void initialize() {

		FExtAuthPlainSupported = false;
		FExtAuthLoginSupported = false;
		FExtSASLLoginSupported = false;
		FExtSizeSupported = false;
	}

	/**
	 * Authentication is skipped entirely when FAllowAuthentication is false.
	 */
	public final void login() {

		if (FAllowAuthentication) 
			authenticate();
	}

	/**
	 * Runs a SASL exchange for Mechanism. The SASL client is given the credentials, an access
	 * token and a URI of "smtp/" plus the host, and is asked for an initial response to an empty
	 * challenge. After that, each 334 reply's base64 payload is decoded and passed to the SASL
	 * client, and its answer is sent back as a base64 line. The loop ends once the SASL client
	 * reports completion and the last reply code is not 334. An empty Mechanism raises
	 * EElSMTPError before anything is sent.
	 */
	public final void loginSASL(String Mechanism, String Username, String Password) {
		String OutString;
		TElSASLClient Client;
		short LastCode;
		byte[] Buffer;
		byte[] Challenge;
		byte[] Response;

		Buffer = new byte[0];
		if (SBStrUtils.stringIsEmpty(Mechanism)) 
			throw new EElSMTPError(169988, "No SASL mechanisms supported by both the client and the server");

		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Mechanism: ", Mechanism, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "LoginSASL", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat("AUserName: ", Username, msg1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "LoginSASL", msg1[0]);
			String[] msg2 = new String[1];
			ArrayHelper.initStrings(msg2, 0);
			msg2[0] = "";
			ArrayHelper.concat("APassword: ", SBUtils.stringOfChar('*', (Password == null? 0 : Password.length())), msg2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "LoginSASL", msg2[0]);
		}

		Client = SBSASL.createSASLClient(Mechanism);
		try {
			Client.setValue("UserName", Username);
			Client.setValue("Password", Password);
			// AuthID repeats the username and AccessToken is the trimmed password, so token-based
			// mechanisms read their token from the password setting.
			Client.setValue("AuthID", Username);
			Client.setValue("AccessToken", SBStrUtils.stringTrim(Password));
			String[] uri = new String[1];
			ArrayHelper.initStrings(uri, 0);
			uri[0] = "";
			ArrayHelper.concat("smtp/", getAddress(), uri);
			Client.setValue("URI", uri[0]);
			Client.setValue("HTTPMode", "no");

			// Recorded before the exchange starts.
			FSASLSecurityLevel = Client.getSecurityLevel();

			Challenge = new byte[0];
			byte[][] responseHolder = new byte[1][];
			ArrayHelper.initArrays(responseHolder, 0);
			Client.processChallenge(Challenge, responseHolder);
			Response = responseHolder[0];

			if (Response != null && Response.length != 0) {
				// the first call yields the encoded size, the second one fills the buffer
				byte[][] encodedHolder = new byte[1][];
				ArrayHelper.initArrays(encodedHolder, 0);
				encodedHolder[0] = Buffer;
				int[] encodedSize = {0};
				SBEncoding.base64Encode(Response, encodedHolder, encodedSize, false);
				int size = encodedSize[0];
				byte[] Encoded = (byte[]) ArrayHelper.resize(encodedHolder[0], new byte[size], false, true);
				if (size > 0) {
					byte[][] fillHolder = new byte[1][];
					ArrayHelper.initArrays(fillHolder, 0);
					fillHolder[0] = Encoded;
					int[] fillSize = {size};
					SBEncoding.base64Encode(Response, fillHolder, fillSize, false);
					Encoded = fillHolder[0];
					size = fillSize[0];
				}
				Encoded = (byte[]) ArrayHelper.resize(Encoded, new byte[size], false, true);
				byte[][] releasedResponse = new byte[1][];
				ArrayHelper.initArrays(releasedResponse, 0);
				releasedResponse[0] = Response;
				SBUtils.releaseArray(releasedResponse);
				Response = releasedResponse[0];

				String[] command = new String[1];
				ArrayHelper.initStrings(command, 0);
				command[0] = "";
				String[] parts = new String[4];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = "AUTH ";
				parts[1] = Client.getMechanismName();
				parts[2] = " ";
				parts[3] = SBUtils.stringOfBytes(Encoded);
				ArrayHelper.concatAll(command, parts);
				OutString = command[0];
				byte[][] releasedEncoded = new byte[1][];
				ArrayHelper.initArrays(releasedEncoded, 0);
				releasedEncoded[0] = Encoded;
				SBUtils.releaseArray(releasedEncoded);
				Buffer = releasedEncoded[0];
				// The AUTH line carries the initial response: "AUTH " plus the mechanism name, a
				// space, and the base64 response. Without an initial response it is just "AUTH "
				// plus the name.
				LastCode = sendCmd(OutString, SBSMTPClient.AuthLoginSASLCodes);
				String[] releasedOut = new String[1];
				ArrayHelper.initStrings(releasedOut, 0);
				releasedOut[0] = OutString;
				SBUtils.releaseString(releasedOut);
			}
			else{
				String[] command = new String[1];
				ArrayHelper.initStrings(command, 0);
				command[0] = "";
				ArrayHelper.concat("AUTH ", Client.getMechanismName(), command);
				LastCode = sendCmd(command[0], SBSMTPClient.AuthLoginSASLCodes);
			}

			// LastCode always holds the code of the most recent reply, as returned by sendCmd with
			// AuthLoginSASLCodes.
			while (true) {
				String Ch = FLastGotString;
				// A completed SASL client still answers when the server sends another 334, so
				// completion alone does not end the loop.
				if (Client.getComplete() && LastCode != 334) 
					return;
				// Only a reply starting "334 " with text after the prefix supplies a new
				// challenge; otherwise Challenge keeps its current value.
				if (SBStrUtils.stringStartsWith(Ch, "334 ") && Ch != null && Ch.length() > 4) {
					byte[] NewCh = SBUtils.bytesOfString(SBStrUtils.stringSubstring(Ch, 5));
					byte[][] decodedHolder = new byte[1][];
					ArrayHelper.initArrays(decodedHolder, 0);
					decodedHolder[0] = Challenge;
					int[] decodedSize = {0};
					SBEncoding.base64Decode(NewCh, decodedHolder, decodedSize);
					int size = decodedSize[0];
					byte[] Decoded = (byte[]) ArrayHelper.resize(decodedHolder[0], new byte[size], false, true);
					if (size > 0) {
						byte[][] fillHolder = new byte[1][];
						ArrayHelper.initArrays(fillHolder, 0);
						fillHolder[0] = Decoded;
						int[] fillSize = {size};
						SBEncoding.base64Decode(NewCh, fillHolder, fillSize);
						Decoded = fillHolder[0];
						size = fillSize[0];
					}
					Challenge = (byte[]) ArrayHelper.resize(Decoded, new byte[size], false, true);
					byte[][] releasedNewCh = new byte[1][];
					ArrayHelper.initArrays(releasedNewCh, 0);
					releasedNewCh[0] = NewCh;
					SBUtils.releaseArray(releasedNewCh);
					Buffer = releasedNewCh[0];
				}

				try {
					byte[][] nextResponse = new byte[1][];
					ArrayHelper.initArrays(nextResponse, 0);
					Client.processChallenge(Challenge, nextResponse);
					Response = nextResponse[0];
				}
				catch(EElSASLError E){
					// When the SASL client rejects the challenge, an empty line is sent to the
					// server before the loop goes on.
					sendCmd("", SBSMTPClient.AuthLoginSASLCodes);
				}

				byte[][] releasedChallenge = new byte[1][];
				ArrayHelper.initArrays(releasedChallenge, 0);
				releasedChallenge[0] = Challenge;
				SBUtils.releaseArray(releasedChallenge);
				Challenge = releasedChallenge[0];

				byte[][] encodedHolder = new byte[1][];
				ArrayHelper.initArrays(encodedHolder, 0);
				encodedHolder[0] = Buffer;
				int[] encodedSize = {0};
				// Uses the same two-pass base64 encoding as the initial response: first a size
				// query, then the fill.
				SBEncoding.base64Encode(Response, encodedHolder, encodedSize, false);
				int size = encodedSize[0];
				byte[] Encoded = (byte[]) ArrayHelper.resize(encodedHolder[0], new byte[size], false, true);
				if (size > 0) {
					byte[][] fillHolder = new byte[1][];
					ArrayHelper.initArrays(fillHolder, 0);
					fillHolder[0] = Encoded;
					int[] fillSize = {size};
					SBEncoding.base64Encode(Response, fillHolder, fillSize, false);
					Encoded = fillHolder[0];
					size = fillSize[0];
				}
				Encoded = (byte[]) ArrayHelper.resize(Encoded, new byte[size], false, true);
				byte[][] releasedResponse = new byte[1][];
				ArrayHelper.initArrays(releasedResponse, 0);
				releasedResponse[0] = Response;
				SBUtils.releaseArray(releasedResponse);
				Response = releasedResponse[0];

				String NewChallenge = SBUtils.stringOfBytes(Encoded);
				byte[][] releasedEncoded = new byte[1][];
				ArrayHelper.initArrays(releasedEncoded, 0);
				releasedEncoded[0] = Encoded;
				SBUtils.releaseArray(releasedEncoded);
				Buffer = releasedEncoded[0];

				// The encoded answer is sent as a bare line without a command keyword, and its
				// reply code drives the next round.
				LastCode = sendCmd(NewChallenge, SBSMTPClient.AuthLoginSASLCodes);
				String[] releasedChallengeText = new String[1];
				ArrayHelper.initStrings(releasedChallengeText, 0);
				releasedChallengeText[0] = NewChallenge;
				SBUtils.releaseString(releasedChallengeText);
			}
		}
		finally{
			Object[] clientHolder = new Object[]{Client};
			SBUtils.freeAndNil(clientHolder);
			Client = (obnorix.Base.TElSASLClient) clientHolder[0];
		}
	}

	/**
	 * Returns the NOTIFY value for one recipient and sets IncludeORCPT. The FOnDSNOptions handler
	 * may replace Options first. A nonzero result lists SUCCESS, FAILURE and DELAY for the bits
	 * set, in that order and comma-separated; 0 gives NEVER and turns ORCPT off. Example:
	 * sdnSuccess plus sdnDelay gives "SUCCESS,DELAY". Bits outside these three add no words.
	 */
	public final String notifyOptionsToStr(String RcptTo, short Options, TSBBoolean IncludeORCPT) {
		String result;

		SMTPClientNotifyOptionsToStrNestedVars nestedVars = new SMTPClientNotifyOptionsToStrNestedVars();
		nestedVars.$self = this;

		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("RcptTo: ", RcptTo, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "NotifyOptionsToStr", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat("Value: ", SBStrUtils.intToStr(Options), msg1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "NotifyOptionsToStr", msg1[0]);
		}

		result = SBStrUtils.EmptyString;
		// The default is to send ORCPT; only the NEVER branch turns it off.
		TSBBoolean.assign(true).fpcDeepCopy(IncludeORCPT);

		{
			short[] optionsHolder = {Options};
			doDSNOptions(nestedVars, RcptTo, optionsHolder);
			Options = optionsHolder[0];
		}

		if (Options != 0) {
			if ((short) (SBSMTPClient.sdnSuccess & Options) > 0) 
				result = result + "SUCCESS" + ',';
			if ((short) (SBSMTPClient.sdnFailure & Options) > 0) 
				result = result + "FAILURE" + ',';
			if ((short) (Options & SBSMTPClient.sdnDelay) > 0) 
				result = result + "DELAY" + ',';
			// Drops the trailing comma left by the last word appended.
			result = SBStrUtils.stringRemove(result, result == null? 0 : result.length(), 1);

			if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				String[] msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("IncludeORCPT: ", SBUtils.sbBoolToStr(TSBBoolean.assign(IncludeORCPT)), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "NotifyOptionsToStr", msg[0]);
				String[] msg1 = new String[1];
				ArrayHelper.initStrings(msg1, 0);
				msg1[0] = "";
				ArrayHelper.concat("Result: ", result, msg1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "NotifyOptionsToStr", msg1[0]);
			}
		}
		else{
			TSBBoolean.assign(false).fpcDeepCopy(IncludeORCPT);
			result = "NEVER";
		}

		return result;
	}

	/**
	 * Connects and prepares a session: resets state, lets the base class connect, sizes the send
	 * buffer, requires a 220 greeting and runs EHLO. The TLS client is enabled from the start only
	 * when UseSSL is on and the mode's ordinal is 1. With ordinal 2 the session starts in plain
	 * text, and establishSSLSession upgrades it after EHLO. Authentication is left to login.
	 */
	@Override
	public void open() {
		SBUtils.checkLicenseKey();
		{
			if (SBUtils.swSLicenseKeySet()) 
				if (!SBUtils.swSPackageIncluded(19)) 
					throw new obnorix.Base.EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L) 
			SBSMTPClient.tickCounter();

		FLastGotString = "";

		FState = TSBSMTPState.ssPlain;
		FInBuffer = new byte[0];
		FErrorOccured = false;

		FExtEHLOSupported = false;

		// When TLS is disabled here, the base class opens a plain connection.
		FClient.setEnabled(getUseSSL() && FSSLMode.fpcOrdinal() == 1);
		super.open();
		if (FClient.getEnabled() && FClient.getActive()) 
			FState = TSBSMTPState.ssEncrypted;

		// The cache is sized only now because close empties it.
		FSendBuffer = (byte[]) ArrayHelper.resize(FSendBuffer,new byte[FSendBufferSize],false,true);

		// Any greeting other than 220 aborts with the code attached.
		short error = getReply();
		if (error != 220) 
			throw new EElSMTPError(165889, error, "Unaccepted server reply code %d", error);

		sendEHLO();

		if (FUseSSL && FSSLMode.fpcOrdinal() == 2) 
			establishSSLSession();
	}

	/**
	 * Reads the extension keywords of a multi-line EHLO reply into the FExt flags. The first line
	 * is skipped, and each later line has its leading part cut and is trimmed before matching.
	 * Flags are only ever set to true here, so sendEHLO clears them beforehand.
	 */
	public final void parseEHLO(String AReply) {
		String Buf;

		ArrayHelper.initStrings(new String[0], 0);
		Buf = "";

		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("AReply: ", AReply, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "ParseEHLO", msg[0]);
		}

		TElStringList lst = new obnorix.Base.TElStringList();
		try {
			lst.setText(AReply);
			for (int I = 1, stop = lst.getCount() - 1; I <= stop; ++I) {
				Buf = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(lst.getString(I), 5));
				// The text after the SIZE keyword becomes FMaxMessageSize, or 0 when it is not a
				// number.
				if (SBStrUtils.stringStartsWith(Buf, "SIZE ", true)) {
					FExtSizeSupported = true;
					FMaxMessageSize = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(Buf, 6), 0);
				}
				else if (SBStrUtils.stringEquals(Buf, "BINARYMIME", true)) 
					FExtBinarySupported = true;
				else if (SBStrUtils.stringEquals(Buf, "CHUNKING", true)) 
					FExtChunkingSupported = true;
				else if (SBStrUtils.stringEquals(Buf, "DSN", true)) 
					FExtDSNSupported = true;
				else if (SBStrUtils.stringEquals(Buf, "STARTTLS", true)) 
					FExtStartTLSSupported = true;
				else if (SBStrUtils.stringEquals(Buf, "ENHANCEDSTATUSCODES", true)) 
					FExtStatusCodesSupported = true;
				else if (SBStrUtils.stringStartsWith(Buf, "AUTH ", true)) {
					String[] sp;
					sp = SBStrUtils.stringSplit(Buf, ' ', true);

					// Token 0 is the AUTH keyword itself. PLAIN and LOGIN set their flags.
					// DIGEST-MD5, CRAM-MD5, NTLM, GSSAPI, ANONYMOUS and XOAUTH2 are collected as
					// SASL names, and any other token is ignored. Example: "AUTH PLAIN CRAM-MD5
					// XOAUTH2" sets PLAIN support and appends CRAM-MD5 and XOAUTH2.
					for (int J = 1, stop1 = (sp == null? 0 : sp.length) - 1; J <= stop1; ++J) {
						Buf = sp[J];
						if (SBStrUtils.stringEquals(Buf, "PLAIN", true)) 
							FExtAuthPlainSupported = true;
						else if (SBStrUtils.stringEquals(Buf, "LOGIN", true)) 
							FExtAuthLoginSupported = true;
						else if (SBStrUtils.stringEquals(Buf, "DIGEST-MD5", true) || SBStrUtils.stringEquals(Buf, "CRAM-MD5", true) || SBStrUtils.stringEquals(Buf, "NTLM", true) || SBStrUtils.stringEquals(Buf, "GSSAPI", true) || SBStrUtils.stringEquals(Buf, "ANONYMOUS", true) || SBStrUtils.stringEquals(Buf, "XOAUTH2", true)) {
							FExtSASLLoginSupported = true;
							// The array grows by one element per name and keeps the names appended
							// by earlier calls.
							String[] grown = new String[(FExtSASLMechanisms == null? 0 : FExtSASLMechanisms.length) + 1];
							ArrayHelper.initStrings(grown, 0);
							FExtSASLMechanisms = (String[]) ArrayHelper.resize(FExtSASLMechanisms, grown, false, true);
							FExtSASLMechanisms[((FExtSASLMechanisms == null? 0 : FExtSASLMechanisms.length) - 1)] = Buf;
						}
					}

					String[][] splitHolder = new String[1][];
					ArrayHelper.initArrays(splitHolder, 0);
					splitHolder[0] = sp;
					SBUtils.releaseArray(splitHolder);
				}
			}
		}
		finally{
			Object[] listHolder = new Object[]{lst};
			SBUtils.freeAndNil(listHolder);
			lst = (obnorix.Base.TElStringList) listHolder[0];
			String[] bufHolder = new String[1];
			ArrayHelper.initStrings(bufHolder, 0);
			bufHolder[0] = Buf;
			SBUtils.releaseString(bufHolder);
		}
	}

	/**
	 * Maps a DSN return type to its RET keyword: srtFull gives FULL and srtHeaders gives HDRS. Any
	 * other value raises EElSMTPError.
	 */
	public final String retTypeToStr(short Value) {
		String result;

		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Value: ", SBStrUtils.intToStr(Value), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "RetTypeToStr", msg[0]);
		}

		if (SBSMTPClient.srtFull == Value) 
			result = "FULL";
		else if (SBSMTPClient.srtHeaders == Value) 
			result = "HDRS";
		else 
			throw new EElSMTPError(169987, "Invalid parameter");

		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Result: ", result, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "RetTypeToStr", msg[0]);
		}

		return result;
	}

	/**
	 * Queues Count bytes of Data, starting at Start, into the send cache. With AdjustDot, a second
	 * dot is placed in front of each dot that begins a line. A line start is a CR LF either inside
	 * Data or, at the very start of Data, recorded in FSendBufferLastBytes from earlier output.
	 * Example: "a\r\n.b" with Start 0 and Count 5 caches "a\r\n", then an extra dot, then ".b",
	 * giving "a\r\n..b".
	 */
	public final void sendCached(byte[] Data, int Start, int Count, boolean AdjustDot) {

		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			byte[] I;

			I = (byte[]) ArrayHelper.resize(new byte[0], new byte[Data == null? 0 : Data.length], false, true);
			SBBufferUtils.sbMove(Data,0,I,0,Data == null? 0 : Data.length);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "SendCached", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "SendCached", I, 0, I == null? 0 : I.length);
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Offset: ", SBStrUtils.intToStr(Start), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "SendCached", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat("Count: ", SBStrUtils.intToStr(Count), msg1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "SendCached", msg1[0]);
			String[] msg2 = new String[1];
			ArrayHelper.initStrings(msg2, 0);
			msg2[0] = "";
			ArrayHelper.concat("CheckDots: ", SBUtils.sbBoolToStr(AdjustDot), msg2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "SendCached", msg2[0]);
		}

		if (AdjustDot) {
			int Remaining;
			int P;

			// a dot at the start of a line is doubled
			Remaining = Count;
			P = SBSMTPClient.arrayIndexOf(Data, (byte) 46, Start, Count);
			while (P >= 0) {
				// The three cases are a dot at Start after a CR LF that is already cached, a dot
				// just after a LF at Start whose CR was cached earlier, and a dot after a CR LF
				// within Data.
				if (((P == Start) && ((FSendBufferLastBytes & 0xffff) == 3338)) || ((P == Start + 1) && ((Data[Start] & 0xff) == 10) && ((FSendBufferLastBytes & 0xff) == 13)) || ((P > Start + 1) && ((Data[P - 2] & 0xff) == 13) && ((Data[P - 1] & 0xff) == 10))) {
					if (P != Start) {
						putToCache(Data, Start, P - Start);
						Remaining -= P - Start;
						// Start moves to the dot itself, so the original dot goes out with the
						// bytes that follow it and the inserted dot comes first.
						Start = P;
					}

					putToCache((byte) 46);
				}

				P = SBSMTPClient.arrayIndexOf(Data, (byte) 46, P + 1, Count - P - 1);
			}

			// Caches whatever follows the last stuffed dot, or all of Data when no dot was
			// stuffed.
			if (Remaining != 0) 
				putToCache(Data, Start, Remaining);
		}
		else 
			putToCache(Data, Start, Count);
	}

	/**
	 * Sends one BDAT chunk: the line "BDAT" plus Count, with " LAST" for the final chunk, then
	 * Count raw bytes. It then flushes and checks the reply against BDATAccCodes before returning.
	 * Example: Count 32768 and Last true give "BDAT 32768 LAST\r\n". The data is never
	 * dot-stuffed, because the byte count delimits it.
	 */
	public final void sendChunk(byte[] Data, int Start, int Count, boolean Last) {
		String Buf;

		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "SendChunk", "Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "SendChunk", Data, 0, Data == null? 0 : Data.length);
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Start: ", SBStrUtils.intToStr(Start), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "SendChunk", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat("Count: ", SBStrUtils.intToStr(Count), msg1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "SendChunk", msg1[0]);
			String[] msg2 = new String[1];
			ArrayHelper.initStrings(msg2, 0);
			msg2[0] = "";
			ArrayHelper.concat("Last: ", SBUtils.sbBoolToStr(Last), msg2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "SendChunk", msg2[0]);
		}

		StringBuilder builder = new StringBuilder();
		try {
			builder.append("BDAT ");
			builder.append(SBStrUtils.intToStr(Count));
			if (Last) 
				builder.append(" LAST");
			builder.append("\r\n");

			Buf = builder.toString();
		}
		finally{
			Object[] builderHolder = new Object[]{builder};
			SBUtils.freeAndNil(builderHolder);
			builder = (java.lang.StringBuilder) builderHolder[0];
		}

		byte[] BufArr;
		BufArr = SBUtils.bytesOfString(Buf);
		String[] bufHolder = new String[1];
		ArrayHelper.initStrings(bufHolder, 0);
		bufHolder[0] = Buf;
		SBUtils.releaseString(bufHolder);

		sendCached(BufArr, 0, BufArr == null? 0 : BufArr.length, false);
		byte[][] bufArrHolder = new byte[1][];
		ArrayHelper.initArrays(bufArrHolder, 0);
		bufArrHolder[0] = BufArr;
		SBUtils.releaseArray(bufArrHolder);

		sendCached(Data, Start, Count, false);
		flushCache();

		short error = getReply();
		checkReply(error, SBSMTPClient.BDATAccCodes);
	}

	/**
	 * Sends a message with BODY=BINARYMIME in BDAT chunks instead of DATA, and MAIL FROM carries
	 * no SIZE here. BCC removal works as in send, with the rebuilt header sent in chunks before
	 * the body. Progress and cancellation behave as in send, and command errors trigger RSET
	 * before the error is rethrown.
	 */
	public final void sendChunked(String MailFrom, TElStringList RcptTo, TElStream Message) {
		TSBBoolean Confirm;
		TSBBoolean IncludeORCPT;
		byte[] BCC;
		long inpSize;
		long processed;

		Confirm = new TSBBoolean();
		IncludeORCPT = new TSBBoolean();
		BCC = new byte[0];

		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("MailFrom: ", MailFrom, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "SendChunked", msg[0]);
			if (RcptTo != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "SendChunked", "RcptTo:");
				for (int I = 0, stop = RcptTo.getCount() - 1; I <= stop; ++I) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "SendChunked", RcptTo.getString(I));
				}
			}
			if (Message != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "SendChunked", "Message:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "SendChunked", Message);
			}
		}

		// Only the offset is reset. Each chunk flushes, so no bytes stay cached between chunks.
		FSendBufferOffset = 0;

		try {
			StringBuilder builder = new StringBuilder(50);
			try {
				builder.append("MAIL FROM: <");
				builder.append(MailFrom);
				builder.append("> BODY=BINARYMIME");
				if (FExtDSNSupported) {
					builder.append(" RET=");
					builder.append(retTypeToStr(FDSNReturnType));
					builder.append(" ENVID=");
					builder.append(generateEnvid(RcptTo));
				}

				sendCmd(builder.toString(), SBSMTPClient.FROMAccCodes);

				for (int I = 0, stop = RcptTo.getCount() - 1; I <= stop; ++I) {
					builder.setLength(0);
					builder.append("RCPT TO: <");
					builder.append(RcptTo.getString(I));
					builder.append('>');
					if (FExtDSNSupported) {
						builder.append(" NOTIFY=");
						builder.append(notifyOptionsToStr(RcptTo.getString(I), FDSNOptions, IncludeORCPT));
						if (TSBBoolean.assign(IncludeORCPT)) {
							builder.append(" ORCPT=rfc822;");
							builder.append(RcptTo.getString(I));
						}
					}

					sendCmd(builder.toString(), SBSMTPClient.RCPTAccCodes);
				}
			}
			finally{
				Object[] builderHolder = new Object[]{builder};
				SBUtils.freeAndNil(builderHolder);
				builder = (java.lang.StringBuilder) builderHolder[0];
			}

			TSBBoolean.assign(false).fpcDeepCopy(Confirm);
			// inpSize starts from the full stream size, not from the bytes left after the current
			// position, and is then reduced by the removed Bcc lines.
			inpSize = SBStreams.streamSize(Message);
			processed = 0l;

			if (FRemoveBCC) {
				TElStringList sl = new obnorix.Base.TElStringList();
				try {
					sl.setText(ArrayHelper.ansiToString(getHeaderFromStream(Message)));

					for (int I = 0, stop = sl.getCount() - 1; I <= stop; ++I) {
						if (SBStrUtils.stringStartsWith(sl.getString(I), "BCC:", true)) {
							inpSize -= (sl.getString(I) == null? 0 : sl.getString(I).length()) + 2;
							do {
								sl.removeAt(I);
								if(I < sl.getCount() && (sl.getString(I) != null) && (sl.getString(I).length() > 0) &&
										(sl.getString(I).charAt(0) == ' ' || sl.getString(I).charAt(0) == '\t')) 
									inpSize -= (sl.getString(I) == null? 0 : sl.getString(I).length()) + 2;
								else
									break;
							} while(true);
							break;
						}
					}

					BCC = SBUtils.bytesOfString(sl.getText());
				}
				finally{
					Object[] listHolder = new Object[]{sl};
					SBUtils.freeAndNil(listHolder);
					sl = (obnorix.Base.TElStringList) listHolder[0];
				}

				doProgress(inpSize, 0L, Confirm);
				if (TSBBoolean.assign(Confirm)) {
					close(true);
					byte[][] bccHolder = new byte[1][];
					ArrayHelper.initArrays(bccHolder, 0);
					bccHolder[0] = BCC;
					SBUtils.releaseArray(bccHolder);
					return;
				}

				while ((BCC == null? 0 : BCC.length) > processed) {
					long bufSize = SBUtils.min(FBinaryChunkSize, (BCC == null? 0 : BCC.length) - processed);
					int offs = (int) processed;
					int total = BCC == null? 0 : BCC.length;
					processed += bufSize;
					// A header chunk is marked LAST only when it completes the header and nothing
					// of the stream remains after it. Example: a 70000-byte header with 32768-byte
					// chunks goes out as 32768, 32768 and 4464 bytes.
					sendChunk(BCC, offs, (int) bufSize, processed == total && SBStreams.streamSize(Message) == Message.getPosition());
					doProgress(inpSize, processed, Confirm);
					if (TSBBoolean.assign(Confirm)) {
						close(true);
						byte[][] bccHolder = new byte[1][];
						ArrayHelper.initArrays(bccHolder, 0);
						bccHolder[0] = BCC;
						SBUtils.releaseArray(bccHolder);
						return;
					}
				}
			}

			doProgress(inpSize, processed, Confirm);
			if (TSBBoolean.assign(Confirm)) {
				close(true);
				byte[][] bccHolder = new byte[1][];
				ArrayHelper.initArrays(bccHolder, 0);
				bccHolder[0] = BCC;
				SBUtils.releaseArray(bccHolder);
				return;
			}

			// The read buffer reuses BCC's array, resized to FBinaryChunkSize.
			byte[] chunk = (byte[]) ArrayHelper.resize(BCC, new byte[FBinaryChunkSize], false, true);
			while (SBStreams.streamSize(Message) > Message.getPosition()) {
				long read = Message.read(chunk, 0, chunk == null? 0 : chunk.length);
				// A chunk is marked LAST when its read reached the end of the stream.
				sendChunk(chunk, 0, (int) read, SBStreams.streamSize(Message) == SBStreams.streamPosition(Message));
				processed += read;
				doProgress(inpSize, processed, Confirm);
				if (TSBBoolean.assign(Confirm)) {
					close(true);
					byte[][] chunkHolder = new byte[1][];
					ArrayHelper.initArrays(chunkHolder, 0);
					chunkHolder[0] = chunk;
					SBUtils.releaseArray(chunkHolder);
					return;
				}
			}

			byte[][] chunkHolder = new byte[1][];
			ArrayHelper.initArrays(chunkHolder, 0);
			chunkHolder[0] = chunk;
			SBUtils.releaseArray(chunkHolder);
		}
		catch(EElSSLCmdClientError E){
			String Reply = FLastGotString;
			sendCmd("RSET", SBSMTPClient.RSETAccCodes);
			FLastGotString = Reply;
			throw E;
		}
	}

	/**
	 * Announces the client with EHLO and refreshes every extension flag from the reply. The name
	 * sent is FDomain, or the socket's local host name when FDomain is empty. A reply of 550 or
	 * 504 means the name was refused and raises EElSMTPError. Any other non-250 answer falls back
	 * to HELO, which gets the same checks but leaves every extension flag off.
	 */
	public final void sendEHLO() {
		String sName;

		FExtEHLOSupported = false;

		FExtAuthLoginSupported = false;
		FExtAuthPlainSupported = false;
		FExtBinarySupported = false;
		FExtChunkingSupported = false;
		FExtDSNSupported = false;
		FExtSASLLoginSupported = false;
		FExtSizeSupported = false;
		FExtStartTLSSupported = false;
		FExtStatusCodesSupported = false;

		FMaxMessageSize = 0;

		sName = FDomain;
		if (SBStrUtils.stringIsEmpty(sName)) 
			sName = FSocket.getLocalHostName();

		if ((null != SBDumper.Dumper && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("ActualDomain: ", sName, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", "TElSMTPClient", "SendEHLO", msg[0]);
		}

		String[] ehlo = new String[1];
		ArrayHelper.initStrings(ehlo, 0);
		ehlo[0] = "";
		ArrayHelper.concat("EHLO ", sName, ehlo);
		short error = sendCmd(ehlo[0], SBSMTPClient.EHLOAccCodes);
		if (error == 550 || error == 504) 
			throw new EElSMTPError(169986, error, "Unaccepted domain name", error);
		else if (error != 250) {
			String[] helo = new String[1];
			ArrayHelper.initStrings(helo, 0);
			helo[0] = "";
			ArrayHelper.concat("HELO ", sName, helo);
			// The HELO reply is checked with the same accepted code set as EHLO.
			error = sendCmd(helo[0], SBSMTPClient.EHLOAccCodes);
			if (error == 550 || error == 504) 
				throw new EElSMTPError(169986, error, "Unaccepted domain name", error);
			else if (error != 250) 
				throw new EElSSLCmdClientError(169985, error, "Unaccepted server reply code %d", error);
		}
		else{
			FExtEHLOSupported = true;
			// FLastGotString holds the reply just received, and parseEHLO reads its lines.
			parseEHLO(FLastGotString);
		}
	}

	public void setAllowAuthentication(boolean value) {
		FAllowAuthentication = value;
	}

	public void setAllowBinaryMode(boolean value) {
		FAllowBinaryMode = value;
	}

	public void setAuthLoginPriority(int value) {
		FAuthLoginPriority = value;
	}

	public void setAuthPlainPriority(int value) {
		FAuthPlainPriority = value;
	}

	public void setAuthSASLPriority(int value) {
		FAuthSASLPriority = value;
	}

	/**
	 * Values equal to the current size, or below 1024, are ignored without an error.
	 */
	public final void setBinaryChunkSize(int value) {
		if ((value == FBinaryChunkSize) || (value < 1024)) 
			return;
		FBinaryChunkSize = value;
	}

	public void setDSNOptions(short value) {
		FDSNOptions = value;
	}

	public void setDSNReturnType(short value) {
		FDSNReturnType = value;
	}

	public void setDomain(String value) {
		FDomain = value;
	}

	public void setForceAuthentication(boolean value) {
		FForceAuthentication = value;
	}

	public void setOnDSNEnvIDGenerate(TSBSMTPDSNEnvIDGenerateEvent Value) {
		Value.fpcDeepCopy(FOnDSNEnvIDGenerate);
	}

	public void setOnDSNOptions(TSBSMTPDSNOptionsEvent Value) {
		Value.fpcDeepCopy(FOnDSNOptions);
	}

	public void setOnProgress(TSBProgressEvent Value) {
		Value.fpcDeepCopy(FOnProgress);
	}

	public void setPassword(String value) {
		FPassword = value;
	}

	public void setRemoveBCC(boolean value) {
		FRemoveBCC = value;
	}

	public final void setSASLMechanism(String Mechanism, boolean Value) {
		FSASLMechanisms.setEnabled(Mechanism,Value);
	}

	public final void setSASLMechanismPriorities(String Mechanism, int Value) {
		setSASLMechanismPriority(Mechanism,Value);
	}

	public final void setSASLMechanismPriority(String Mechanism, int Value) {
		FSASLMechanisms.setPriority(Mechanism, Value);
	}

	/**
	 * Besides storing the mode, this moves the port when it still holds a default for the old
	 * mode. Setting the mode it already has does nothing.
	 */
	public final void setSSLMode(TSBSSLMode value) {
		int oldMode;

		if (value.fpcOrdinal() == FSSLMode.fpcOrdinal()) 
			return;
		oldMode = FSSLMode.fpcOrdinal();
		// move the port off the previous mode's default
		if (oldMode == 1) {
			// Only a port still at a default is moved. Leaving ordinal 1, 465 becomes 587; entering
			// ordinal 1, 25 or 587 becomes 465. Any other port stays.
			if (getPort() == 465) 
				setPort(587);
		}
		else if (value.fpcOrdinal() == 1) {
			if ((getPort() == 25) || (getPort() == 587)) 
				setPort(465);
		}

		FSSLMode = value;
	}

	public final void setSendBufferSize(int value) {
		if (value == FSendBufferSize) 
			return;

		// Values below 1 are ignored. On an active connection the buffer is reallocated and its
		// offset reset, which drops bytes not yet flushed, so change it only between messages.
		if (value < 1) 
			return;

		FSendBufferSize = value;


		// An inactive client picks up the new size at the next open, which resizes FSendBuffer.
		if (FClient.getActive()) {
			FSendBufferOffset = 0;
			FSendBuffer = (byte[]) ArrayHelper.resize(FSendBuffer,new byte[FSendBufferSize],false,true);
		}
	}

	public void setUseSSL(boolean value) {
		FUseSSL = value;
	}

	public void setUsername(String value) {
		FUsername = value;
	}

}

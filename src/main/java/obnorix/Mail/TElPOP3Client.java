package obnorix.Mail;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import obnorix.Base.EElLicenseError;
import obnorix.Base.EElSASLError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBMD;
import obnorix.Base.SBSASL;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSASLClient;
import obnorix.Base.TElSASLMechanisms;
import obnorix.Base.TElStream;
import obnorix.Base.TMD5Context;
import obnorix.Base.TMessageDigest128;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBSASLSecurityLevel;
import obnorix.Base.TSBString;
import obnorix.MIME.TElMessage;
import obnorix.MIME.TElMessageHeader;
import obnorix.SSL.Client.TElCustomSimpleSSLClient;
import obnorix.SSL.TSBSSLMode;

/*
 * POP3 client working in blocking mode.
 */
public class TElPOP3Client extends TElCustomSimpleSSLClient
{
	/**
	 * Bytes of the "<...>" token that open finds in the server greeting, brackets included, or
	 * empty when the greeting had none. loginAPOP hashes it ahead of the password and
	 * getExtAPOPSupported tests whether it is non-empty; close resets it to an empty array.
	 */
	protected byte[] FTimestamp = new byte[0];
	/**
	 * Expiry value from the EXPIRE capability. internalGetCapabilities resets it to -1 before
	 * parsing a CAPA reply, and NEVER also maps to -1; otherwise it holds the non-negative number
	 * the server advertised.
	 */
	protected int FExpire;
	/**
	 * Set when an EXPIRE capability line has a third token equal to USER, ignoring case; cleared
	 * at the start of each successful CAPA parse.
	 */
	protected boolean FExpireUserChangeable;
	/**
	 * Number taken from a LOGIN-DELAY capability line; text that does not parse as an integer
	 * yields 0.
	 */
	protected int FLoginDelay;
	/**
	 * Text after the IMPLEMENTATION keyword, trimmed; the constructor starts it as the empty
	 * string.
	 */
	protected String FImplementation;
	
	/**
	 * Receive buffer, sized by setMaxLineLength to the maximal line length plus one. Unread bytes
	 * lie from FBufferFirst (inclusive) to FBufferLast (exclusive). receiveLine and copyBinary
	 * reset both indexes to 0 once that range empties, which leaves the whole buffer free for the
	 * next read.
	 */
	protected byte[] FBuffer;
	/**
	 * Start and end of the unread window in FBuffer; the window is empty when they are equal, and
	 * close sets both to 0.
	 */
	protected int FBufferFirst = 0, FBufferLast = 0;
	/**
	 * Set by open when the greeting carries a "<...>" timestamp, and never cleared by CAPA
	 * parsing; login only considers APOP when this is true.
	 */
	protected boolean FExtAPOPSupported;
	/**
	 * UIDL and USER start as true, so both count as available before any CAPA. A successful CAPA
	 * sets them false until a matching line appears, and close restores both to true.
	 */
	protected boolean FExtUIDLSupported = true, FExtUSERSupported = true;
	/**
	 * RESP-CODES flag; cleared on each successful CAPA and set again only when the server lists
	 * it.
	 */
	protected boolean FExtRESP_CODESSupported;
	/**
	 * LOGIN-DELAY flag; when true, FLoginDelay holds the parsed delay.
	 */
	protected boolean FExtLOGIN_DELAYSupported;
	/**
	 * TOP flag from CAPA; the TOP-based retrieval methods send TOP without checking it.
	 */
	protected boolean FExtTOPSupported;
	/**
	 * EXPIRE flag, decided by internalGetCapabilities from the tokens of the EXPIRE line.
	 */
	protected boolean FExtEXPIRESupported;
	/**
	 * Set by a SASL capability line. login picks SASL as its default only when this is true and
	 * bit 4 is enabled in FAuthorizations.
	 */
	protected boolean FExtSASLSupported;
	/**
	 * IMPLEMENTATION flag; when true, FImplementation holds the advertised text.
	 */
	protected boolean FExtIMPLEMENTATIONSupported;
	/**
	 * Most recent reply line, written by sendCommand for every command and by loginSASL when the
	 * exchange fails.
	 */
	protected String FLastReply;
	
	/**
 	 *  Fired for each capability line returned by the CAPA command.
 	 */
	protected TSBPOP3TextLineEvent FOnCapability = new TSBPOP3TextLineEvent();
	
	/**
 	 *  Fired for each line sent to or received from the server.
 	 */
	protected TSBPOP3LogEvent FOnLog = new TSBPOP3LogEvent();
	
	/**
 	 *  Receives the lines of a retrieved message one by one.
 	 */
	protected TSBPOP3TextLineEvent FOnMessageLine = new TSBPOP3TextLineEvent();
	
	/**
 	 *  Receives the message IDs listed by the UIDL command.
 	 */
	protected TSBPOP3MessageIdEvent FOnMessageID = new TSBPOP3MessageIdEvent();
	
	/**
 	 *  Receives the message sizes listed by the LIST command.
 	 */
	protected TSBPOP3MessageSizeEvent FOnMessageSize = new TSBPOP3MessageSizeEvent();
	
	/**
 	 *  Called repeatedly while a message is retrieved to report the progress and allow it to be cancelled.
 	 */
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	
	/**
 	 *  Contains the user's password.
 	 */
	protected String FPassword;
	
	/**
	 * Priorities used by login to override its default method; the constructor sets USER/PASS,
	 * APOP and SASL to 1, 2 and 3, and a strictly larger number wins.
	 */
	protected int FAuthUserPriority;
	protected int FAuthApopPriority;
	protected int FAuthSaslPriority;
	
	/**
 	 *  Defines when the client fetches the CAPA list from the POP3 server.
 	 */
	protected TSBPOP3AutoCAPAMode FAutoCAPA = TSBPOP3AutoCAPAMode.capaBoth;
	
	/**
 	 *  Security level of the SASL mechanism used for the last login.
 	 */
	protected TSBSASLSecurityLevel FSASLSecurityLevel;
	/**
	 * Mechanism names listed after the SASL keyword in a CAPA reply. It stays null until such a
	 * line is parsed and keeps its last value when a later CAPA reply has no SASL line. loginSASL
	 * matches the client-side list against it.
	 */
	protected String[] FExtSASLMechanisms;
	
	/**
 	 *  Contains the username.
 	 */
	protected String FUsername;
	
	/**
 	 *  SSL mode of the connection.
 	 */
	protected TSBSSLMode FSSLMode;
	
	/**
 	 *  Specifies whether login switches to TLS via STLS in explicit mode when the connection is not yet secure.
 	 */
	protected boolean FUseSSL;
	
	/**
	 * Client-side SASL configuration, holding the enabled flags and priorities per mechanism. The
	 * constructor creates it, every close clears it and Destroy frees it.
	 */
	protected TElSASLMechanisms FSASLMechanisms;
	/**
	 * Bitmask of allowed login methods, changed through setAuthorization. After construction only
	 * USER/PASS is enabled, and login throws when the mask is 0.
	 */
	protected short FAuthorizations;
	/**
	 * Protocol state. It is popAuthorization after construction and after every close, and
	 * popTransaction after a successful login. Each transaction command checks it and raises
	 * through raiseInvalidStateError when it does not match.
	 */
	protected TSBPOP3State FState;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Writes the next count bytes of the buffered window to target and consumes them. count is
	 * first clamped to the unread bytes. A leading dot is consumed but not written: for the
	 * buffered line "..x\r\n" and count 5, target receives ".x\r\n" and FBufferFirst advances by
	 * 5. Callers pass the length from receiveBinary, so CRLF is written too.
	 */
	public final void copyBinary(TElStream target, int count)
	{
		// Diagnostic tracing runs only when a global dumper is installed with a non-zero level,
		// and it does not change protocol state; the same guard recurs throughout the class.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (target != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "CopyBinary", "Target:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "CopyBinary", target);
			}
			
			String[] TmpRefLog = new String[1];
			ArrayHelper.initStrings(TmpRefLog, 0);
			TmpRefLog[0] = "";
			ArrayHelper.concat("Count: ", SBStrUtils.intToStr(count), TmpRefLog);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "CopyBinary", TmpRefLog[0]);
		}
		
		// A count of 0 leaves the window and the target untouched.
		if (count == 0)
		{
			return;
		}
		
		int idx = FBufferFirst;
		int cnt = FBufferLast - idx;
		if (cnt < count)
		{
			count = cnt;
		}
		
		// a leading '.' is dot-stuffing and is not copied
		if ((FBuffer[idx] & 0xff) != 46)
		{
			target.write(FBuffer, idx, count);
		}
		else
		{
			target.write(FBuffer, idx + 1, count - 1);
		}
		
		// The logged text is the first count-2 bytes of the consumed range, which is the line
		// without CRLF and with any leading dot kept.
		if (logNeeded())
		{
			doLog(TSBPOP3LogDirection.popReceived, SBUtils.stringOfBytes(FBuffer, FBufferFirst, (count - 2)));
		}
		
		// Consumes the full clamped count, dot included, and rewinds both indexes to 0 when
		// nothing unread remains, so the next receive starts at the buffer front.
		FBufferFirst = FBufferFirst + count;
		if (FBufferLast == FBufferFirst)
		{
			FBufferFirst = 0;
			FBufferLast = 0;
		}
	}
	
	/**
	 * Wrapper that stores the UIDL list from getMessageIDList in Res.Value.
	 */
	public final void getMessageIDList(TElPOP3MessageIDListRef Res)
	{
		Res.Value = getMessageIDList();
	}
	
	/**
	 * Wrapper that stores the LIST result from getMessageList in Res.Value.
	 */
	public final void getMessageList(TElPOP3MessageListRef Res)
	{
		Res.Value = getMessageList();
	}
	
	/**
	 * Sends CAPA and, on a +OK reply, rebuilds the capability flags from the listed lines up to
	 * the terminating dot. On -ERR with RaiseOnFailure false it returns false and every flag keeps
	 * its previous value. With RaiseOnFailure true it throws with the server's reason instead.
	 * getCapabilities passes true, while open, login and establishSSLSession pass false and carry
	 * on after a failure.
	 */
	public final boolean internalGetCapabilities(boolean RaiseOnFailure)
	{
		boolean result = false;
		String Info;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] TmpRefLog = new String[1];
			ArrayHelper.initStrings(TmpRefLog, 0);
			TmpRefLog[0] = "";
			ArrayHelper.concat("RaiseOnFailure: ", SBUtils.sbBoolToStr(RaiseOnFailure), TmpRefLog);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "InternalGetCapabilities", TmpRefLog[0]);
		}
		
		{
			String[] dummy31 = new String[1];
			boolean dummy32 = false;
			dummy32 = sendCommand("CAPA", dummy31);
			result = dummy32;
			Info = dummy31[0];
		}
		
		// Flags are cleared only after a +OK, so a server that rejects CAPA keeps the USER and
		// UIDL defaults.
		if (result)
		{
			FExtUIDLSupported = false;
			FExtUSERSupported = false;
			FExtTOPSupported = false;
			FExtRESP_CODESSupported = false;
			FExtLOGIN_DELAYSupported = false;
			FExtEXPIRESupported = false;
			// -1 is the starting value for EXPIRE; a line such as "EXPIRE 30" later replaces it
			// with 30.
			FExpire = -1;
			FExpireUserChangeable = false;
			FExtIMPLEMENTATIONSupported = false;
			FExtSASLSupported = false;
			while (true)
			{
				String line;
				line = receiveLine();
				// An exact bare dot ends the list; capability lines themselves are not
				// dot-unstuffed.
				if (line.equals("."))
				{
					break;
				}
				
				// Every line reaches the OnCapability handler before it is interpreted, including
				// lines that none of the branches below recognise.
				doCapability(line);
				
				// These four keywords are matched ignoring case, so "uidl" counts as UIDL. The
				// whole line must equal the keyword, so a keyword followed by arguments does not
				// match them.
				if (SBStrUtils.stringEquals(line, "USER", true))
				{
					FExtUSERSupported = true;
				}
				else if (SBStrUtils.stringEquals(line, "UIDL", true))
				{
					FExtUIDLSupported = true;
				}
				else if (SBStrUtils.stringEquals(line, "TOP", true))
				{
					FExtTOPSupported = true;
				}
				else if (SBStrUtils.stringEquals(line, "RESP-CODES", true))
				{
					FExtRESP_CODESSupported = true;
				}
				else if (SBStrUtils.stringStartsWith(line, "LOGIN-DELAY ", true))
				{
					FExtLOGIN_DELAYSupported = true;
					// The number follows the 12-character "LOGIN-DELAY " prefix and is trimmed;
					// "LOGIN-DELAY 900" gives 900, and a non-numeric value gives 0.
					FLoginDelay = SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(line, 12)), 0);
				}
				else if (SBStrUtils.stringStartsWith(line, "EXPIRE ", true))
				{
					// Splits on spaces: "EXPIRE NEVER" gives two tokens and "EXPIRE 30 USER" gives
					// three, which selects one of the branches below.
					String[] res = SBStrUtils.stringSplit(line, ' ', true);
					if (((res != null) ? res.length : 0) == 2)
					{
						// With two tokens, NEVER maps to -1, and a non-negative number is stored
						// as it stands.
						if (SBStrUtils.stringEquals(res[1], "NEVER", true))
						{
							FExpire = -1;
						}
						else
						{
							int[] TmpRef34 = new int[1];
							boolean dummy38 = SBStrUtils.tryStrToInt(res[1], TmpRef34);
							if (dummy38 && (TmpRef34[0] >= 0))
							{
								FExpire = TmpRef34[0];
							}
						}
						
						if ((FExpire >= 0) || (FExpire == -1))
						{
							FExtEXPIRESupported = true;
						}
						else
						{
							FExtEXPIRESupported = false;
						}
					}
					else
					{
						// With three or more tokens, a non-negative number in the second token is
						// stored, and a third token of USER marks the value as user-changeable;
						// "EXPIRE 30 USER" gives FExpire 30 and FExpireUserChangeable true.
						if (((res != null) ? res.length : 0) >= 3)
						{
							int[] TmpRef39 = new int[1];
							boolean dummy41 = SBStrUtils.tryStrToInt(res[1], TmpRef39);
							if (dummy41 && (TmpRef39[0] >= 0))
							{
								FExpire = TmpRef39[0];
							}
							
							if (SBStrUtils.stringEquals(res[2], "USER", true))
							{
								FExpireUserChangeable = true;
							}
							
							if ((FExpire >= 0) || FExpireUserChangeable)
							{
								FExtEXPIRESupported = true;
							}
							else
							{
								FExtEXPIRESupported = false;
							}
						}
					}
					
					{
						// The token array is handed to the library's release helper only after its
						// values have been copied into fields.
						String[][] TmpRef40 = new String[1][];
						ArrayHelper.initArrays(TmpRef40, 0);
						TmpRef40[0] = res;
						SBUtils.releaseArray(TmpRef40);
						res = TmpRef40[0];
					}
				}
				else if (SBStrUtils.stringStartsWith(line, "IMPLEMENTATION ", true))
				{
					FExtIMPLEMENTATIONSupported = true;
					// Keeps the text after the 15-character "IMPLEMENTATION " prefix, trimmed.
					FImplementation = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(line, 15));
				}
				else if (SBStrUtils.stringStartsWith(line, "SASL ", true))
				{
					FExtSASLSupported = true;
					// For "SASL PLAIN LOGIN" the split yields three tokens, so FExtSASLMechanisms
					// is sized to two and receives PLAIN and LOGIN.
					String[] res = SBStrUtils.stringSplit(line, ' ', true);
					String[] oldMechs = FExtSASLMechanisms;
					FExtSASLMechanisms = new String[((res != null) ? res.length : 0) - 1];
					ArrayHelper.initStrings(FExtSASLMechanisms, 0);
					FExtSASLMechanisms = (String[])ArrayHelper.setLength(oldMechs, FExtSASLMechanisms, false, true);
					// the first token is the "SASL" keyword itself
					int idx = 0;
					int cnt = (FExtSASLMechanisms != null) ? FExtSASLMechanisms.length : 0;
					// Copies token idx+1 into slot idx, which leaves out token 0.
					while (idx < cnt)
					{
						int idx1 = idx + 1;
						FExtSASLMechanisms[idx] = res[idx1];
						idx = idx1;
					}
					
					{
						String[][] TmpRef44 = new String[1][];
						ArrayHelper.initArrays(TmpRef44, 0);
						TmpRef44[0] = res;
						SBUtils.releaseArray(TmpRef44);
						res = TmpRef44[0];
					}
				}
				
				{
					String[] TmpRef45 = new String[1];
					ArrayHelper.initStrings(TmpRef45, 0);
					TmpRef45[0] = line;
					SBUtils.releaseString(TmpRef45);
					line = TmpRef45[0];
				}
			}
			
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] TmpRefLog = new String[1];
				ArrayHelper.initStrings(TmpRefLog, 0);
				TmpRefLog[0] = "";
				ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), TmpRefLog);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "InternalGetCapabilities", TmpRefLog[0]);
			}
		}
		else if (RaiseOnFailure)
		{
			// Reached only when CAPA got -ERR and the caller asked for an exception; Info holds
			// the text after -ERR.
			throw new EElPOP3Error(108559, "Failed to get capabilities. Server says: %s", Info);
		}
		
		return result;
	}
	
	/**
	 * Retrieves message Index with RETR into a temporary memory stream, rewinds the stream and
	 * parses it into a new TElMessage, returning the parser's result code. The detection mode
	 * handed to the parser is the caller's value with 2 ORed in. If parsing throws, the message
	 * object is freed before the exception is rethrown, and the stream is freed on every path.
	 */
	public final int receiveMessage(int Index, String DestCharset, String ContDestCharset, short MessageLinesDetectionMode, boolean IgnoreSyntaxViolations, boolean LoadBody, boolean LoadAttachments, TSBObject Msg)
	{
		int result = 0;
		TElMessage xMsg = null;
		TElStream FStream;
		if (FState != TSBPOP3State.popTransaction)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		
		FStream = new TElMemoryStream();
		try
		{
			// RETR and any state or size error surface here, before a message object exists.
			receiveMessage(Index, FStream);
			xMsg = new TElMessage(SBStrUtils.EmptyString);
			try
			{
				FStream.setPosition(0);
				result = xMsg.parseMessage(FStream, DestCharset, ContDestCharset, (short)(MessageLinesDetectionMode | 2), IgnoreSyntaxViolations, LoadBody, LoadAttachments);
			}
			catch (Throwable E34)
			{
				{
					Object[] TmpRef47 = new Object[] { xMsg };
					SBUtils.freeAndNil(TmpRef47);
					xMsg = (TElMessage)TmpRef47[0];
				}
				
				throw E34;
			}
			
		}
		finally
		{
			{
				Object[] TmpRef48 = new Object[] { FStream };
				SBUtils.freeAndNil(TmpRef48);
				FStream = (TElStream)TmpRef48[0];
			}
			
			// This runs on every path, so Msg.value is always written; it stays null when
			// retrieval fails, because xMsg was never created.
			Msg.value = xMsg;
		}
		return result;
	}
	
	/**
	 * Sends TOP Index LineNum and copies the header and the first LineNum body lines, CRLFs
	 * included, into Buffer from Start, returning the number of bytes written. Length is the space
	 * the caller allows. A line that does not fit throws, and the rest of the TOP reply then stays
	 * unread on the connection.
	 */
	public final int receiveMessageLines(int Index, int LineNum, byte[] Buffer, int Start, int Length)
	{
		int result = 0;
		String Reply, Command;
		
		int Read;
		
		result = 0;
		if (FState != TSBPOP3State.popTransaction)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		
		{
			String[] TmpRefCmd = new String[1];
			ArrayHelper.initStrings(TmpRefCmd, 0);
			TmpRefCmd[0] = "";
			ArrayHelper.concatAll(TmpRefCmd, new String[] { "TOP ", SBStrUtils.intToStr(Index), " ", SBStrUtils.intToStr(LineNum) });
			Command = TmpRefCmd[0];
		}
		
		{
			String[] dummy49 = new String[1];
			boolean dummy50 = false;
			dummy50 = sendCommand(Command, dummy49);
			Reply = dummy49[0];
			if (!dummy50)
			{
				throw new EElPOP3Error(108556, "Failed to retrive the message #%d. Server says: %s", Index, Reply);
			}
		}
		
		{
			String[] TmpRef51 = new String[1];
			ArrayHelper.initStrings(TmpRef51, 0);
			TmpRef51[0] = Reply;
			SBUtils.releaseString(TmpRef51);
			Reply = TmpRef51[0];
		}
		
		while (true)
		{
			// Each pass obtains one complete line, CRLF included, without consuming it.
			Read = receiveBinary();
			// a single ".\r\n" line terminates the response
			if ((Read == 3) && ((FBuffer[FBufferFirst] & 0xff) == 46))
			{
				break;
			}
			
			// A stuffed leading dot is not counted here; copyBinary drops it but still consumes it.
			int Skip = 0;
			if ((FBuffer[FBufferFirst] & 0xff) == 46)
			{
				Read = Read - 1;
				Skip = 1;
			}
			
			// Length 0 is rejected outright, and both the caller's budget and the array bounds
			// must hold the Read bytes that will actually be written.
			if ((Length == 0) || (Length < Read) || (((Buffer != null) ? Buffer.length : 0) < (Start + Read)))
			{
				throw new EElPOP3Error(108553, "Insufficient buffer space");
			}
			
			// For "..ab\r\n", Read becomes 5 and Skip 1, so 6 buffered bytes are consumed and 5
			// are written: ".ab\r\n".
			copyBinary(Buffer, Start, Read + Skip);
			Length = Length - Read;
			Start = Start + Read;
			result += Read;
		}
		
		// The terminator line is consumed directly here, because the loop broke before copyBinary;
		// the log shows it as a single dot.
		doLog(TSBPOP3LogDirection.popReceived, ".");
		FBufferFirst = FBufferFirst + 3;
		return result;
	}
	
	/**
	 * Same as the stream variant, but copies into target at startIndex. It throws when startIndex
	 * plus the clamped count, less a skipped dot, exceeds target's length.
	 */
	public final void copyBinary(byte[] target, int startIndex, int count)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "CopyBinary", "Target:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "CopyBinary", target, 0, (target != null) ? target.length : 0);
			String[] TmpRefLog = new String[1];
			ArrayHelper.initStrings(TmpRefLog, 0);
			TmpRefLog[0] = "";
			ArrayHelper.concat("StartIndex: ", SBStrUtils.intToStr(startIndex), TmpRefLog);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "CopyBinary", TmpRefLog[0]);
			String[] TmpRefLog2 = new String[1];
			ArrayHelper.initStrings(TmpRefLog2, 0);
			TmpRefLog2[0] = "";
			ArrayHelper.concat("Count: ", SBStrUtils.intToStr(count), TmpRefLog2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "CopyBinary", TmpRefLog2[0]);
		}
		
		if (count == 0)
		{
			return;
		}
		
		// The clamp and the dot test below match the stream variant; only the destination differs.
		int idx = FBufferFirst;
		int cnt = FBufferLast - idx;
		if (cnt < count)
		{
			count = cnt;
		}
		
		int tgtstart = startIndex;
		// The bound counts only the bytes that will be written, so a 6-byte line starting with a
		// dot needs 5 free slots from startIndex.
		if ((tgtstart + count - (((FBuffer[idx] & 0xff) == 46) ? 1 : 0)) > ((target != null) ? target.length : 0))
		{
			throw new EElPOP3Error(108553, "Insufficient buffer space");
		}
		
		if ((FBuffer[idx] & 0xff) != 46)
		{
			SBBufferUtils.sbMove(FBuffer, idx, target, tgtstart, count);
		}
		else
		{
			SBBufferUtils.sbMove(FBuffer, idx + 1, target, tgtstart, count - 1);
		}
		
		// As in the stream variant, the log omits CRLF but keeps any leading dot.
		if (logNeeded())
		{
			doLog(TSBPOP3LogDirection.popReceived, SBUtils.stringOfBytes(FBuffer, FBufferFirst, (count - 2)));
		}
		
		// The dot, when present, is consumed along with the rest of the clamped count.
		FBufferFirst = FBufferFirst + count;
		if (FBufferLast == FBufferFirst)
		{
			FBufferFirst = 0;
			FBufferLast = 0;
		}
	}
	
	/**
	 * Sends UIDL and collects one TSBPOP3MessageID per listed line until the dot. "2 abc" gives
	 * Index 2 and ID "abc". A line with no number before a space throws an ID error for entry
	 * Cnt+1, and a number that does not parse throws a format error.
	 */
	public final TSBPOP3MessageID[] getMessageIDList()
	{
		TSBPOP3MessageID[] result = new TSBPOP3MessageID[0];
		ArrayHelper.initRecords(result, 0, new TSBPOP3MessageID());
		int Cnt = 0;
		String Err, Line, S;
		int I;
		int Idx;
		
		Cnt = 0;
		if (FState != TSBPOP3State.popTransaction)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		
		{
			String[] dummy52 = new String[1];
			boolean dummy53 = false;
			dummy53 = sendCommand("UIDL", dummy52);
			Err = dummy52[0];
			if (!dummy53)
			{
				throw new EElPOP3Error(108562, "Failed to get all IDs. Server says: %s", Err);
			}
		}
		
		{
			String[] TmpRef54 = new String[1];
			ArrayHelper.initStrings(TmpRef54, 0);
			TmpRef54[0] = Err;
			SBUtils.releaseString(TmpRef54);
			Err = TmpRef54[0];
		}
		
		while (true)
		{
			Line = receiveLine();
			if (SBStrUtils.stringEquals(Line, "."))
			{
				break;
			}
			
			Line = SBStrUtils.stringTrim(Line);
			Idx = SBStrUtils.stringIndexOf(Line, ' ');
			// Idx is the position of the first space after trimming; a value of 1 or less leaves
			// no number in front of it.
			if (Idx <= 1)
			{
				throw new EElPOP3Error(108561, "Failed to get ID of message #%d. Server says: %s", Cnt + 1, Line);
			}
			
			// Text before the space is the message number; in "12 abc" the space sits at position
			// 3, so this takes "12".
			S = SBStrUtils.stringSubstring(Line, 1, (int)(Idx - 1));
			int[] TmpRef55 = new int[1];
			boolean dummy56 = SBStrUtils.tryStrToInt(S, TmpRef55);
			I = TmpRef55[0];
			if (!dummy56)
			{
				throw new EElPOP3Error(108552, "Invalid format of server reply: %s", Line);
			}
			
			// The result is replaced by a Cnt+1 element array that setRecordLength builds from the
			// previous one, so it grows by one record per line.
			TSBPOP3MessageID[] TmpRef57 = new TSBPOP3MessageID[Cnt + 1];
			ArrayHelper.initRecords(TmpRef57, 0, new TSBPOP3MessageID());
			result = (TSBPOP3MessageID[])ArrayHelper.setRecordLength(result, TmpRef57, false);
			result[Cnt].Index = I;
			// The ID is everything after the first space, with leading blanks removed.
			result[Cnt].ID = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(Line, (int)(Idx + 1), (int)(((Line != null) ? Line.length() : 0) - Idx)));
			
			String[] TmpRef58 = new String[1];
			ArrayHelper.initStrings(TmpRef58, 0);
			TmpRef58[0] = Line;
			SBUtils.releaseString(TmpRef58);
			Line = TmpRef58[0];
			Cnt++;
		}
		
		return result;
	}
	
	/**
	 * Walks a LIST reply the same way getMessageIDList walks UIDL, but parses the second field as
	 * a 64-bit size; a failure to parse either field throws. "3 1200" gives Index 3 and Size 1200.
	 */
	public final TSBPOP3MessageSize[] getMessageList()
	{
		TSBPOP3MessageSize[] result = new TSBPOP3MessageSize[0];
		ArrayHelper.initRecords(result, 0, new TSBPOP3MessageSize());
		int Cnt = 0;
		String Err, Line, S;
		int I;
		long L;
		int Idx;
		
		Cnt = 0;
		if (FState != TSBPOP3State.popTransaction)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		
		{
			String[] dummy59 = new String[1];
			boolean dummy60 = false;
			dummy60 = sendCommand("LIST", dummy59);
			Err = dummy59[0];
			if (!dummy60)
			{
				throw new EElPOP3Error(108562, "Failed to get all IDs. Server says: %s", Err);
			}
		}
		
		{
			String[] TmpRef61 = new String[1];
			ArrayHelper.initStrings(TmpRef61, 0);
			TmpRef61[0] = Err;
			SBUtils.releaseString(TmpRef61);
			Err = TmpRef61[0];
		}
		
		while (true)
		{
			Line = receiveLine();
			if (SBStrUtils.stringEquals(Line, "."))
			{
				break;
			}
			
			Line = SBStrUtils.stringTrim(Line);
			Idx = SBStrUtils.stringIndexOf(Line, ' ');
			if (Idx <= 1)
			{
				throw new EElPOP3Error(108561, "Failed to get ID of message #%d. Server says: %s", Cnt + 1, Line);
			}
			
			S = SBStrUtils.stringSubstring(Line, 1, (int)(Idx - 1));
			int[] TmpRef62 = new int[1];
			boolean dummy63 = SBStrUtils.tryStrToInt(S, TmpRef62);
			I = TmpRef62[0];
			if (!dummy63)
			{
				throw new EElPOP3Error(108552, "Invalid format of server reply: %s", Line);
			}
			
			// The size text starts after the first space, with leading blanks removed, and must
			// parse as a long.
			S = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(Line, (int)(Idx + 1)));
			long[] TmpRef64 = new long[1];
			boolean dummy65 = SBStrUtils.tryStrToInt64(S, TmpRef64);
			L = TmpRef64[0];
			if (!dummy65)
			{
				throw new EElPOP3Error(108552, "Invalid format of server reply: %s", Line);
			}
			
			TSBPOP3MessageSize[] TmpRef66 = new TSBPOP3MessageSize[Cnt + 1];
			ArrayHelper.initRecords(TmpRef66, 0, new TSBPOP3MessageSize());
			result = (TSBPOP3MessageSize[])ArrayHelper.setRecordLength(result, TmpRef66, false);
			result[Cnt].Index = I;
			result[Cnt].Size = L;
			Cnt++;
		}
		
		return result;
	}
	
	/**
	 * Retrieves message Index with RETR into Buffer from Start and returns the bytes written,
	 * CRLFs included and stuffed dots removed. With a progress handler installed, the size is
	 * first fetched with LIST, so an oversized message fails before RETR is sent. Without a
	 * handler the size is -1 and only the per-line checks apply. If the handler cancels, the bytes
	 * written so far are returned and the connection is force-closed.
	 */
	public final int receiveMessage(int Index, byte[] Buffer, int Start, int Length)
	{
		int result = 0;
		long Msz;
		String Reply, Command;
		
		int Read;
		
		result = 0;
		if (FState != TSBPOP3State.popTransaction)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		
		// the size is only needed for progress reporting
		if (FOnProgress.method.method != null)
		{
			try
			{
				Msz = getMessageSize(Index);
			}
			catch (Exception E)
			{
				// defaultExceptionHandler decides whether a LIST failure propagates; when it
				// returns false, the total is treated as unknown (-1) and retrieval continues.
				if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
				{
					throw E;
				}
				
				Msz = -1;
			}
		}
		else
		{
			Msz = -1;
		}
		
		// Msz is -1 when unknown, so this check applies only to a known size; Msz 5000 with Length
		// 4096 throws here.
		if ((Msz >= 0) && (Msz > Length))
		{
			throw new EElPOP3Error(108553, "Insufficient buffer space");
		}
		
		{
			String[] TmpRefCmd = new String[1];
			ArrayHelper.initStrings(TmpRefCmd, 0);
			TmpRefCmd[0] = "";
			ArrayHelper.concat("RETR ", SBStrUtils.intToStr(Index), TmpRefCmd);
			Command = TmpRefCmd[0];
		}
		
		{
			String[] dummy67 = new String[1];
			boolean dummy68 = false;
			dummy68 = sendCommand(Command, dummy67);
			Reply = dummy67[0];
			if (!dummy68)
			{
				throw new EElPOP3Error(108556, "Failed to retrive the message #%d. Server says: %s", Index, Reply);
			}
		}
		
		{
			String[] TmpRef69 = new String[1];
			ArrayHelper.initStrings(TmpRef69, 0);
			TmpRef69[0] = Reply;
			SBUtils.releaseString(TmpRef69);
			Reply = TmpRef69[0];
		}
		
		// doProgressCancel is called before every line with the bytes written so far and the
		// total. With no handler installed it returns false, so the loop runs until the
		// terminator.
		while (!doProgressCancel(result, Msz))
		{
			Read = receiveBinary();
			// A lone ".\r\n" ends the message; it is consumed and logged here, and the method
			// returns without reaching close.
			if ((Read == 3) && ((FBuffer[FBufferFirst] & 0xff) == 46))
			{
				doLog(TSBPOP3LogDirection.popReceived, ".");
				FBufferFirst = FBufferFirst + 3;
				return result;
			}
			
			int Skip = 0;
			if ((FBuffer[FBufferFirst] & 0xff) == 46)
			{
				Read = Read - 1;
				Skip = 1;
			}
			
			// The same space rule as in the TOP variant: both the remaining Length and the array
			// bounds must hold the bytes to be written.
			if ((Length == 0) || (Length < Read) || (((Buffer != null) ? Buffer.length : 0) < (Start + Read)))
			{
				throw new EElPOP3Error(108553, "Insufficient buffer space");
			}
			
			copyBinary(Buffer, Start, Read + Skip);
			Length = Length - Read;
			Start = Start + Read;
			result += Read;
		}
		
		// cancelled: the rest of the message cannot be skipped, so the connection is dropped
		close(true);
		return result;
	}
	
	/**
	 * Line-based TOP: each returned line, without CRLF and with a leading dot removed, goes to the
	 * OnMessageLine handler, and nothing is returned to the caller.
	 */
	public final void receiveMessageLines(int Index, int LineNum)
	{
		String Reply, Command;
		
		String S;
		
		if (FState != TSBPOP3State.popTransaction)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		
		{
			String[] TmpRefCmd = new String[1];
			ArrayHelper.initStrings(TmpRefCmd, 0);
			TmpRefCmd[0] = "";
			ArrayHelper.concatAll(TmpRefCmd, new String[] { "TOP ", SBStrUtils.intToStr(Index), " ", SBStrUtils.intToStr(LineNum) });
			Command = TmpRefCmd[0];
		}
		
		{
			String[] dummy70 = new String[1];
			boolean dummy71 = false;
			dummy71 = sendCommand(Command, dummy70);
			Reply = dummy70[0];
			if (!dummy71)
			{
				throw new EElPOP3Error(108556, "Failed to retrive the message #%d. Server says: %s", Index, Reply);
			}
		}
		
		while (true)
		{
			S = receiveLine();
			if (SBStrUtils.stringEquals(S, "."))
			{
				break;
			}
			
			// A line starting with '.' loses its first character, so "..x" becomes ".x" before it
			// is handed on; a bare "." was already caught above as the terminator.
			if ((((S != null) ? S.length() : 0) > 0) && (S.charAt(0) == 46))
			{
				S = SBStrUtils.stringSubstring(S, 2);
			}
			
			doMessageLine(S);
		}
		
		return;
	}
	
	/**
	 * Same line-by-line delivery as the TOP variant, but for the whole message through RETR.
	 */
	public final void receiveMessage(int Index)
	{
		String Reply, Command;
		
		String S;
		
		if (FState != TSBPOP3State.popTransaction)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		
		{
			String[] TmpRefCmd = new String[1];
			ArrayHelper.initStrings(TmpRefCmd, 0);
			TmpRefCmd[0] = "";
			ArrayHelper.concat("RETR ", SBStrUtils.intToStr(Index), TmpRefCmd);
			Command = TmpRefCmd[0];
		}
		
		{
			String[] dummy72 = new String[1];
			boolean dummy73 = false;
			dummy73 = sendCommand(Command, dummy72);
			Reply = dummy72[0];
			if (!dummy73)
			{
				throw new EElPOP3Error(108556, "Failed to retrive the message #%d. Server says: %s", Index, Reply);
			}
		}
		
		{
			String[] TmpRef74 = new String[1];
			ArrayHelper.initStrings(TmpRef74, 0);
			TmpRef74[0] = Reply;
			SBUtils.releaseString(TmpRef74);
			Reply = TmpRef74[0];
		}
		
		while (true)
		{
			S = receiveLine();
			if (SBStrUtils.stringEquals(S, "."))
			{
				break;
			}
			
			// Removes a stuffed dot in the same way as the TOP variant before the line reaches
			// OnMessageLine.
			if ((((S != null) ? S.length() : 0) > 0) && (S.charAt(0) == 46))
			{
				S = SBStrUtils.stringSubstring(S, 2);
			}
			
			doMessageLine(S);
			{
				String[] TmpRef75 = new String[1];
				ArrayHelper.initStrings(TmpRef75, 0);
				TmpRef75[0] = S;
				SBUtils.releaseString(TmpRef75);
				S = TmpRef75[0];
			}
		}
		
		return;
	}
	
	/**
	 * Streams the TOP reply for Index into Output through copyBinary, so CRLFs are kept and
	 * stuffed dots are dropped; no size or buffer limit applies.
	 */
	public final void receiveMessageLines(int Index, int LineNum, TElStream Output)
	{
		String Reply, Command;
		
		int Read;
		
		if (FState != TSBPOP3State.popTransaction)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		
		{
			String[] TmpRefCmd = new String[1];
			ArrayHelper.initStrings(TmpRefCmd, 0);
			TmpRefCmd[0] = "";
			ArrayHelper.concatAll(TmpRefCmd, new String[] { "TOP ", SBStrUtils.intToStr(Index), " ", SBStrUtils.intToStr(LineNum) });
			Command = TmpRefCmd[0];
		}
		
		{
			String[] dummy76 = new String[1];
			boolean dummy77 = false;
			dummy77 = sendCommand(Command, dummy76);
			Reply = dummy76[0];
			if (!dummy77)
			{
				throw new EElPOP3Error(108556, "Failed to retrive the message #%d. Server says: %s", Index, Reply);
			}
		}
		
		{
			String[] TmpRef78 = new String[1];
			ArrayHelper.initStrings(TmpRef78, 0);
			TmpRef78[0] = Reply;
			SBUtils.releaseString(TmpRef78);
			Reply = TmpRef78[0];
		}
		
		while (true)
		{
			Read = receiveBinary();
			// Checks the still-unconsumed line for the ".\r\n" terminator before anything is
			// written.
			if ((Read == 3) && ((FBuffer[FBufferFirst] & 0xff) == 46))
			{
				break;
			}
			
			// Read is the full line length, so copyBinary consumes exactly this line.
			copyBinary(Output, Read);
		}
		
		doLog(TSBPOP3LogDirection.popReceived, ".");
		FBufferFirst = FBufferFirst + 3;
		return;
	}
	
	/**
	 * Streams the RETR reply into Output. When a progress handler is set, the LIST size is fetched
	 * first as the total and the handler can cancel before each line; a cancel forces the
	 * connection closed, and the method then returns normally.
	 */
	public final void receiveMessage(int Index, TElStream Output)
	{
		long Count = 0;
		long Msz;
		String Reply, Command;
		
		int Read;
		
		Count = 0;
		if (FState != TSBPOP3State.popTransaction)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		
		if (FOnProgress.method.method != null)
		{
			try
			{
				Msz = getMessageSize(Index);
			}
			catch (Exception E)
			{
				if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
				{
					throw E;
				}
				
				Msz = -1;
			}
		}
		else
		{
			Msz = -1;
		}
		
		{
			String[] TmpRefCmd = new String[1];
			ArrayHelper.initStrings(TmpRefCmd, 0);
			TmpRefCmd[0] = "";
			ArrayHelper.concat("RETR ", SBStrUtils.intToStr(Index), TmpRefCmd);
			Command = TmpRefCmd[0];
		}
		
		{
			String[] dummy79 = new String[1];
			boolean dummy80 = false;
			dummy80 = sendCommand(Command, dummy79);
			Reply = dummy79[0];
			if (!dummy80)
			{
				throw new EElPOP3Error(108556, "Failed to retrive the message #%d. Server says: %s", Index, Reply);
			}
		}
		
		{
			String[] TmpRef81 = new String[1];
			ArrayHelper.initStrings(TmpRef81, 0);
			TmpRef81[0] = Reply;
			SBUtils.releaseString(TmpRef81);
			Reply = TmpRef81[0];
		}
		
		// Count is passed as progress and compared by the handler against Msz, which is -1 when
		// the size is unknown.
		while (!doProgressCancel(Count, Msz))
		{
			Read = receiveBinary();
			if ((Read == 3) && ((FBuffer[FBufferFirst] & 0xff) == 46))
			{
				doLog(TSBPOP3LogDirection.popReceived, ".");
				FBufferFirst = FBufferFirst + 3;
				return;
			}
			
			copyBinary(Output, Read);
			// Read includes CRLF and any stuffed dot, so Count measures bytes taken from the
			// buffer rather than bytes written to Output.
			Count = Count + Read;
		}
		
		// Reached only after the progress handler cancels; the unread rest of the message is
		// discarded by a forced close.
		close(true);
	}
	
	/**
	 * Always throws, carrying the STAT reply text held in the scope, so every parse failure in
	 * getMailboxInfo reports the same server text.
	 */
	public static final void raiseStatError(MailboxInfoScope _ScopeClass_MailboxInfoScope)
	{
		throw new EElPOP3Error(108558, "Failed to get mailbox information. Server says: %s", _ScopeClass_MailboxInfoScope.Info);
	}
	
	/**
	 * Forwards one UIDL entry to the OnMessageID handler of the client referenced by the scope;
	 * nothing is called when no handler is set.
	 */
	public static final void doMessageID(MessageIdScope _ScopeClass_MessageIdScope, int Index, String ID)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] TmpRefLog = new String[1];
			ArrayHelper.initStrings(TmpRefLog, 0);
			TmpRefLog[0] = "";
			ArrayHelper.concat("Index: ", SBStrUtils.intToStr(Index), TmpRefLog);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _ScopeClass_MessageIdScope.self.getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "DoMessageID", TmpRefLog[0]);
			String[] TmpRefLog2 = new String[1];
			ArrayHelper.initStrings(TmpRefLog2, 0);
			TmpRefLog2[0] = "";
			ArrayHelper.concat("ID: ", ID, TmpRefLog2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _ScopeClass_MessageIdScope.self.getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "DoMessageID", TmpRefLog2[0]);
		}
		
		if (_ScopeClass_MessageIdScope.self.FOnMessageID.method.method != null)
		{
			_ScopeClass_MessageIdScope.self.FOnMessageID.invoke(_ScopeClass_MessageIdScope.self, Index, ID);
		}
	}
	
	/**
	 * Forwards one LIST entry to the OnMessageSize handler of the client referenced by the scope;
	 * nothing is called when no handler is set.
	 */
	public static final void doMessageSize(MessageSizeScope _ScopeClass_MessageSizeScope, int Index, long Size)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] TmpRefLog = new String[1];
			ArrayHelper.initStrings(TmpRefLog, 0);
			TmpRefLog[0] = "";
			ArrayHelper.concat("Index: ", SBStrUtils.intToStr(Index), TmpRefLog);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _ScopeClass_MessageSizeScope.self.getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "DoMessageSize", TmpRefLog[0]);
			String[] TmpRefLog2 = new String[1];
			ArrayHelper.initStrings(TmpRefLog2, 0);
			TmpRefLog2[0] = "";
			ArrayHelper.concat("Size: ", SBStrUtils.intToStr(Size), TmpRefLog2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _ScopeClass_MessageSizeScope.self.getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "DoMessageSize", TmpRefLog2[0]);
		}
		
		if (_ScopeClass_MessageSizeScope.self.FOnMessageSize.method.method != null)
		{
			_ScopeClass_MessageSizeScope.self.FOnMessageSize.invoke(_ScopeClass_MessageSizeScope.self, Index, Size);
		}
	}
	
	/**
	 * Starts with a 10000-byte maximal line length, which gives a 10001-byte buffer, port 110 and
	 * explicit SSL mode. USER/PASS is the only enabled login method, with priorities 1, 2 and 3
	 * for USER, APOP and SASL. The state begins as popAuthorization.
	 */
	public TElPOP3Client()
	{
		super();
		setMaxLineLength(10000);
		FPort = 110;
		FLastReply = SBStrUtils.EmptyString;
		FPassword = SBStrUtils.EmptyString;
		FUsername = SBStrUtils.EmptyString;
		FImplementation = SBStrUtils.EmptyString;
		// FSSLMode is set to smNone first so that setSSLMode sees a different value and runs its
		// update of the port and of the SSL client's enabled flag.
		FSSLMode = TSBSSLMode.smNone;
		setSSLMode(TSBSSLMode.smExplicit);
		FSASLMechanisms = new TElSASLMechanisms();
		// authorization flags: 1 = USER/PASS, 2 = APOP, 4 = SASL
		FAuthorizations = 1;
		setAuthPriority((short)1, 1);
		setAuthPriority((short)2, 2);
		setAuthPriority((short)4, 3);
		FState = TSBPOP3State.popAuthorization;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Frees the SASL mechanism list and releases the buffer, the timestamp and the credential
	 * strings before the base class teardown. The password goes through releaseString with an
	 * extra true argument, unlike the user name.
	 */
	@Override
	public void Destroy()
	{
		{
			Object[] TmpRef87 = new Object[] { FSASLMechanisms };
			SBUtils.freeAndNil(TmpRef87);
			FSASLMechanisms = (TElSASLMechanisms)TmpRef87[0];
		}
		
		{
			byte[][] TmpRef88 = new byte[1][];
			ArrayHelper.initArrays(TmpRef88, 0);
			TmpRef88[0] = FBuffer;
			SBUtils.releaseArray(TmpRef88);
			FBuffer = TmpRef88[0];
		}
		
		{
			byte[][] TmpRef89 = new byte[1][];
			ArrayHelper.initArrays(TmpRef89, 0);
			TmpRef89[0] = FTimestamp;
			SBUtils.releaseArray(TmpRef89);
			FTimestamp = TmpRef89[0];
		}
		
		{
			String[] TmpRef90 = new String[1];
			ArrayHelper.initStrings(TmpRef90, 0);
			TmpRef90[0] = FPassword;
			SBUtils.releaseString(TmpRef90, true);
			FPassword = TmpRef90[0];
		}
		
		{
			String[] TmpRef91 = new String[1];
			ArrayHelper.initStrings(TmpRef91, 0);
			TmpRef91[0] = FUsername;
			SBUtils.releaseString(TmpRef91);
			FUsername = TmpRef91[0];
		}
		
		{
			String[] TmpRef92 = new String[1];
			ArrayHelper.initStrings(TmpRef92, 0);
			TmpRef92[0] = FImplementation;
			SBUtils.releaseString(TmpRef92);
			FImplementation = TmpRef92[0];
		}
		
		super.Destroy();
	}
	
	/**
	 * Clears the client-side mechanism list; close does the same on every call.
	 */
	public final void clearSASLMechanisms()
	{
		FSASLMechanisms.clear();
	}
	
	/**
	 * Unless Force is set, sends QUIT on an active connection before the base close. A QUIT
	 * failure that defaultExceptionHandler treats as non-fatal turns the close into a forced one.
	 * The finally block always restores the pre-login defaults, whether or not the base close
	 * throws.
	 */
	@Override
	public void close(boolean Force)
	{
		String Reply;
		
		try
		{
			if (!Force && FClient.getActive())
			{
				try
				{
					String[] dummy93 = new String[1];
					sendCommand("QUIT", dummy93);
					Reply = dummy93[0];
				}
				catch (Exception E)
				{
					if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
					{
						throw E;
					}
					
					Reply = "";
					Force = true;
				}
				
				{
					String[] TmpRef94 = new String[1];
					ArrayHelper.initStrings(TmpRef94, 0);
					TmpRef94[0] = Reply;
					SBUtils.releaseString(TmpRef94);
					Reply = TmpRef94[0];
				}
			}
			
			super.close(Force);
		}
		finally
		{
			// The SSL client stays enabled only for the mode with ordinal 1, the same rule
			// setSSLMode applies.
			FClient.setEnabled(FSSLMode.fpcOrdinal() == 1);
			// Restores the pre-CAPA assumptions and discards the greeting timestamp and any
			// buffered bytes, so a later open starts from a clean window.
			FExtUIDLSupported = true;
			FExtUSERSupported = true;
			FTimestamp = new byte[0];
			FBufferFirst = 0;
			FBufferLast = 0;
			FState = TSBPOP3State.popAuthorization;
			{
				byte[] TmpRef95 = FBuffer;
				// The buffer keeps its size; initBytes is applied over its whole length.
				ArrayHelper.initBytes(TmpRef95, (TmpRef95 != null) ? TmpRef95.length : 0, (byte)(0));
			}
			
			FSASLMechanisms.clear();
		}
	}
	
	/**
	 * Sends DELE Index in the transaction state and throws on -ERR. Under POP3 the server removes
	 * marked messages when the session ends with QUIT, and reset (RSET) clears the marks.
	 */
	public final void deleteMessage(int Index)
	{
		String Reply, Command;
		
		if (FState != TSBPOP3State.popTransaction)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		
		{
			String[] TmpRefCmd = new String[1];
			ArrayHelper.initStrings(TmpRefCmd, 0);
			TmpRefCmd[0] = "";
			ArrayHelper.concat("DELE ", SBStrUtils.intToStr(Index), TmpRefCmd);
			Command = TmpRefCmd[0];
		}
		
		{
			String[] dummy96 = new String[1];
			boolean dummy97 = false;
			dummy97 = sendCommand(Command, dummy96);
			Reply = dummy96[0];
			if (!dummy97)
			{
				throw new EElPOP3Error(108557, "Failed to delete the message #%d. Server says: %s", Index, Reply);
			}
		}
		
		return;
	}
	
	/**
 	 *  Fired for each capability line returned by the CAPA command.
 	 */
	public void doCapability(String Info)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] TmpRefLog = new String[1];
			ArrayHelper.initStrings(TmpRefLog, 0);
			TmpRefLog[0] = "";
			ArrayHelper.concat("Info: ", Info, TmpRefLog);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "DoCapability", TmpRefLog[0]);
		}
		
		if (FOnCapability.method.method != null)
		{
			FOnCapability.invoke(this, Info);
		}
	}
	
	/**
 	 *  Fired for each line sent to or received from the server.
 	 */
	public void doLog(TSBPOP3LogDirection Direction, String LogMessage)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] TmpRefLog = new String[1];
			ArrayHelper.initStrings(TmpRefLog, 0);
			TmpRefLog[0] = "";
			ArrayHelper.concat("Direction: ", SBStrUtils.intToStr(Direction.fpcOrdinal()), TmpRefLog);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "DoLog", TmpRefLog[0]);
			String[] TmpRefLog2 = new String[1];
			ArrayHelper.initStrings(TmpRefLog2, 0);
			TmpRefLog2[0] = "";
			ArrayHelper.concat("Info: ", LogMessage, TmpRefLog2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "DoLog", TmpRefLog2[0]);
		}
		
		// Tracing runs on every call, but the OnLog handler is reached only when logNeeded reports
		// that one is assigned.
		if (logNeeded())
		{
			FOnLog.invoke(this, Direction, LogMessage);
		}
	}
	
	/**
 	 *  Receives the lines of a retrieved message one by one.
 	 */
	public void doMessageLine(String Line)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] TmpRefLog = new String[1];
			ArrayHelper.initStrings(TmpRefLog, 0);
			TmpRefLog[0] = "";
			ArrayHelper.concat("Line: ", Line, TmpRefLog);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "DoMessageLine", TmpRefLog[0]);
		}
		
		if (FOnMessageLine.method.method != null)
		{
			FOnMessageLine.invoke(this, Line);
		}
	}
	
	/**
	 * Returns false without a handler. Otherwise the handler receives Total first, then Progress,
	 * plus a cancel flag preset to false, and the method returns whatever the handler left in that
	 * flag.
	 */
	public final boolean doProgressCancel(long Progress, long Total)
	{
		boolean result = false;
		TSBBoolean Result = new TSBBoolean();
		
		if (FOnProgress.method.method != null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(Result);
			FOnProgress.invoke(this, Total, Progress, Result);
			result = TSBBoolean.assign(Result);
		}
		
		return result;
	}
	
	/**
	 * Valid only before login. Sends STLS, upgrades the socket with startTLS only after +OK, then
	 * repeats CAPA without raising so the flags reflect the secured session. A -ERR reply to STLS
	 * throws and leaves the connection plain.
	 */
	public final void establishSSLSession()
	{
		String Reply;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] TmpRefLog = new String[1];
			ArrayHelper.initStrings(TmpRefLog, 0);
			TmpRefLog[0] = "";
			ArrayHelper.concat("FState: ", SBStrUtils.intToStr(FState.fpcOrdinal()), TmpRefLog);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "EstablishSSLSession", TmpRefLog[0]);
		}
		
		if (FState != TSBPOP3State.popAuthorization)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		
		{
			String[] dummy98 = new String[1];
			boolean dummy99 = false;
			dummy99 = sendCommand("STLS", dummy98);
			Reply = dummy98[0];
			if (!dummy99)
			{
				throw new EElPOP3Error(108560, "Failed to establish SSL session. Server says: %s", Reply);
			}
		}
		
		{
			String[] TmpRef100 = new String[1];
			ArrayHelper.initStrings(TmpRef100, 0);
			TmpRef100[0] = Reply;
			SBUtils.releaseString(TmpRef100);
			Reply = TmpRef100[0];
		}
		
		startTLS();
		internalGetCapabilities(false);
		return;
	}
	
	/**
	 * Maps the bit values 1, 2 and 4 to their priority fields; any other value, including
	 * combinations such as 3, returns 0.
	 */
	public final int getAuthPriority(short Authorization)
	{
		int result = 0;
		
		result = 0;
		switch (Authorization)
		{
			case 1:
			{
				result = FAuthUserPriority;
				break;
			}
			
			case 2:
			{
				result = FAuthApopPriority;
				break;
			}
			
			case 4:
			{
				result = FAuthSaslPriority;
				break;
			}
			
		}
		return result;
	}
	
	/**
	 * True only when every bit of Index is enabled. With FAuthorizations 1, Index 1 gives true,
	 * Index 2 gives false because 2 & 1 is 0, and Index 3 also gives false.
	 */
	public final boolean getAuthorization(short Index)
	{
		return Index == (Index & FAuthorizations);
	}
	
	public final int getAuthorizationPriorities(short Index)
	{
		return getAuthPriority(Index);
	}
	
	public TSBPOP3AutoCAPAMode getAutoCAPA()
	{
		return FAutoCAPA;
	}
	
	public final void getCapabilities()
	{
		internalGetCapabilities(true);
	}
	
	/**
	 * Throws on a closed connection; otherwise it reports APOP support from the greeting timestamp
	 * rather than from FExtAPOPSupported.
	 */
	public final boolean getExtAPOPSupported()
	{
		boolean result = false;
		
		if (!getActive())
		{
			throw new EElPOP3Error(108545, "Cannot perform this operation on closed connection");
		}
		
		result = (FTimestamp != null) && (FTimestamp.length != 0);
		return result;
	}
	
	public boolean getExtEXPIRESupported()
	{
		return FExtEXPIRESupported;
	}
	
	public int getExtExpire()
	{
		return FExpire;
	}
	
	public boolean getExtExpireUserChangeable()
	{
		return FExpireUserChangeable;
	}
	
	public boolean getExtIMPLEMENTATIONSupported()
	{
		return FExtIMPLEMENTATIONSupported;
	}
	
	public String getExtImplementation()
	{
		return FImplementation;
	}
	
	public boolean getExtLOGIN_DELAYSupported()
	{
		return FExtLOGIN_DELAYSupported;
	}
	
	public int getExtLoginDelay()
	{
		return FLoginDelay;
	}
	
	public boolean getExtRESP_CODESSupported()
	{
		return FExtRESP_CODESSupported;
	}
	
	/**
	 * Returns the internal array itself, which is null before any SASL capability line has been
	 * parsed; the empty array created first is discarded.
	 */
	public String[] getExtSASLMechanisms()
	{
		String[] result = new String[0];
		ArrayHelper.initStrings(result, 0);
		result = FExtSASLMechanisms;
		return result;
	}
	
	public boolean getExtSASLSupported()
	{
		return FExtSASLSupported;
	}
	
	public boolean getExtTOPSupported()
	{
		return FExtTOPSupported;
	}
	
	public boolean getExtUIDLSupported()
	{
		return FExtUIDLSupported;
	}
	
	public boolean getExtUSERSupported()
	{
		return FExtUSERSupported;
	}
	
	public String getLastReply()
	{
		return FLastReply;
	}
	
	/**
	 * Sends STAT and fills Info from the reason text. For "+OK 2 320", the reason is "2 320" and
	 * its space sits at position 2, so Messages becomes 2 and TotalSize 320. Both fields are
	 * zeroed before parsing, and every failure, including -ERR, goes through raiseStatError with
	 * the reply text.
	 */
	public final void getMailboxInfo(TElPOP3MailboxInfo Info)
	{
		MailboxInfoScope _ScopeClass_MailboxInfoScope = new MailboxInfoScope();
		
		String S;
		int Idx;
		
		_ScopeClass_MailboxInfoScope.hiddenInfo = "";
		if (FState != TSBPOP3State.popTransaction)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		
		{
			String[] dummy102 = new String[1];
			boolean dummy103 = false;
			dummy103 = sendCommand("STAT", dummy102);
			_ScopeClass_MailboxInfoScope.Info = dummy102[0];
			if (!dummy103)
			{
				raiseStatError(_ScopeClass_MailboxInfoScope);
			}
		}
		
		Idx = SBStrUtils.stringIndexOf(_ScopeClass_MailboxInfoScope.Info, ' ');
		// A missing space, or a space at the very start, leaves no message count to read.
		if (Idx < 1)
		{
			raiseStatError(_ScopeClass_MailboxInfoScope);
		}
		
		S = SBStrUtils.stringSubstring(_ScopeClass_MailboxInfoScope.Info, 1, (int)(Idx - 1));
		S = SBStrUtils.stringTrimStart(S);
		Info.Messages = 0;
		Info.TotalSize = 0;
		int[] TmpRef104 = new int[1];
		boolean dummy105 = SBStrUtils.tryStrToInt(S, TmpRef104);
		Info.Messages = TmpRef104[0];
		if (!dummy105)
		{
			raiseStatError(_ScopeClass_MailboxInfoScope);
		}
		
		// Everything after the space, trimmed, must parse as a 64-bit total size.
		S = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(_ScopeClass_MailboxInfoScope.Info, (int)(Idx + 1)));
		long[] TmpRef106 = new long[1];
		boolean dummy107 = SBStrUtils.tryStrToInt64(S, TmpRef106);
		Info.TotalSize = TmpRef106[0];
		if (!dummy107)
		{
			raiseStatError(_ScopeClass_MailboxInfoScope);
		}
		
		return;
	}
	
	/**
	 * Runs a full STAT and keeps only the total size; the temporary info object is freed even when
	 * STAT throws.
	 */
	public final long getMailboxSize()
	{
		long result = 0;
		TElPOP3MailboxInfo Info;
		Info = new TElPOP3MailboxInfo();
		try
		{
			getMailboxInfo(Info);
			result = Info.TotalSize;
		}
		finally
		{
			{
				Object[] TmpRef108 = new Object[] { Info };
				SBUtils.freeAndNil(TmpRef108);
				Info = (TElPOP3MailboxInfo)TmpRef108[0];
			}
			
		}
		return result;
	}
	
	/**
	 * Inverse of setMaxLineLength: the buffer length minus its extra byte, so a 10001-byte buffer
	 * reports 10000.
	 */
	public final int getMaxLineLength()
	{
		return ((FBuffer != null) ? FBuffer.length : 0) - 1;
	}
	
	/**
	 * Runs a full STAT and keeps only the message count; the temporary info object is freed even
	 * when STAT throws.
	 */
	public final int getMessageCount()
	{
		int result = 0;
		TElPOP3MailboxInfo Info;
		Info = new TElPOP3MailboxInfo();
		try
		{
			getMailboxInfo(Info);
			result = Info.Messages;
		}
		finally
		{
			{
				Object[] TmpRef109 = new Object[] { Info };
				SBUtils.freeAndNil(TmpRef109);
				Info = (TElPOP3MailboxInfo)TmpRef109[0];
			}
			
		}
		return result;
	}
	
	/**
	 * Sends UIDL Index and returns the ID from the single-line reply; reason "3 abc" for Index 3
	 * gives "abc". The number in the reply must equal Index, otherwise the reply is rejected as
	 * malformed.
	 */
	public final String getMessageID(int Index)
	{
		String result = "";
		String Line, S, Command;
		int Idx;
		int I = 0;
		
		if (FState != TSBPOP3State.popTransaction)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		
		{
			String[] TmpRefCmd = new String[1];
			ArrayHelper.initStrings(TmpRefCmd, 0);
			TmpRefCmd[0] = "";
			ArrayHelper.concat("UIDL ", SBStrUtils.intToStr(Index), TmpRefCmd);
			Command = TmpRefCmd[0];
		}
		
		{
			String[] dummy110 = new String[1];
			boolean dummy111 = false;
			dummy111 = sendCommand(Command, dummy110);
			Line = dummy110[0];
			if (!dummy111)
			{
				throw new EElPOP3Error(108561, "Failed to get ID of message #%d. Server says: %s", Index, Line);
			}
		}
		
		Line = SBStrUtils.stringTrim(Line);
		Idx = SBStrUtils.stringIndexOf(Line, ' ');
		if (Idx <= 1)
		{
			throw new EElPOP3Error(108552, "Invalid format of server reply: %s", Line);
		}
		
		S = SBStrUtils.stringSubstring(Line, 1, (int)(Idx - 1));
		int[] TmpRef112 = new int[1];
		boolean dummy113 = SBStrUtils.tryStrToInt(S, TmpRef112);
		I = TmpRef112[0];
		if (!dummy113 || (I != Index))
		{
			throw new EElPOP3Error(108552, "Invalid format of server reply: %s", Line);
		}
		
		result = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(Line, (int)(Idx + 1)));
		{
			String[] TmpRef114 = new String[1];
			ArrayHelper.initStrings(TmpRef114, 0);
			TmpRef114[0] = Line;
			SBUtils.releaseString(TmpRef114);
			Line = TmpRef114[0];
		}
		
		return result;
	}
	
	/**
	 * Sends LIST Index and parses the single-line reply into a 64-bit size; "3 1200" for Index 3
	 * gives 1200. A different number or a non-numeric size throws, and the reason text is parsed
	 * without trimming.
	 */
	public final long getMessageSize(int Index)
	{
		long result = 0;
		String Line, S, Command;
		int Idx;
		int I = 0;
		
		if (FState != TSBPOP3State.popTransaction)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		
		{
			String[] TmpRefCmd = new String[1];
			ArrayHelper.initStrings(TmpRefCmd, 0);
			TmpRefCmd[0] = "";
			ArrayHelper.concat("LIST ", SBStrUtils.intToStr(Index), TmpRefCmd);
			Command = TmpRefCmd[0];
		}
		
		{
			String[] dummy115 = new String[1];
			boolean dummy116 = false;
			dummy116 = sendCommand(Command, dummy115);
			Line = dummy115[0];
			if (!dummy116)
			{
				throw new EElPOP3Error(108561, "Failed to get ID of message #%d. Server says: %s", Index, Line);
			}
		}
		
		Idx = SBStrUtils.stringIndexOf(Line, ' ');
		if (Idx < 1)
		{
			throw new EElPOP3Error(108552, "Invalid format of server reply: %s", Line);
		}
		
		S = SBStrUtils.stringSubstring(Line, 1, (int)(Idx - 1));
		int[] TmpRef117 = new int[1];
		boolean dummy118 = SBStrUtils.tryStrToInt(S, TmpRef117);
		I = TmpRef117[0];
		if (!dummy118 || (I != Index))
		{
			throw new EElPOP3Error(108552, "Invalid format of server reply: %s", Line);
		}
		
		S = SBStrUtils.stringSubstring(Line, (int)(Idx + 1));
		long[] TmpRef119 = new long[1];
		boolean dummy120 = SBStrUtils.tryStrToInt64(S, TmpRef119);
		result = TmpRef119[0];
		if (!dummy120)
		{
			throw new EElPOP3Error(108552, "Invalid format of server reply: %s", Line);
		}
		
		{
			String[] TmpRef121 = new String[1];
			ArrayHelper.initStrings(TmpRef121, 0);
			TmpRef121[0] = Line;
			SBUtils.releaseString(TmpRef121);
			Line = TmpRef121[0];
		}
		
		return result;
	}
	
	/**
	 * Each event getter returns a new holder that fpcDeepCopy fills from the field; to change a
	 * handler, use the matching setter.
	 */
	public TSBPOP3TextLineEvent getOnCapability()
	{
		TSBPOP3TextLineEvent result = new TSBPOP3TextLineEvent();
		
		FOnCapability.fpcDeepCopy(result);
		return result;
	}
	
	public TSBPOP3LogEvent getOnLog()
	{
		TSBPOP3LogEvent result = new TSBPOP3LogEvent();
		
		FOnLog.fpcDeepCopy(result);
		return result;
	}
	
	public TSBPOP3MessageIdEvent getOnMessageID()
	{
		TSBPOP3MessageIdEvent result = new TSBPOP3MessageIdEvent();
		
		FOnMessageID.fpcDeepCopy(result);
		return result;
	}
	
	public TSBPOP3TextLineEvent getOnMessageLine()
	{
		TSBPOP3TextLineEvent result = new TSBPOP3TextLineEvent();
		
		FOnMessageLine.fpcDeepCopy(result);
		return result;
	}
	
	public TSBPOP3MessageSizeEvent getOnMessageSize()
	{
		TSBPOP3MessageSizeEvent result = new TSBPOP3MessageSizeEvent();
		
		FOnMessageSize.fpcDeepCopy(result);
		return result;
	}
	
	public TSBProgressEvent getOnProgress()
	{
		TSBProgressEvent result = new TSBProgressEvent();
		
		FOnProgress.fpcDeepCopy(result);
		return result;
	}
	
	public String getPassword()
	{
		return FPassword;
	}
	
	/**
	 * SASL mechanism accessors delegate to FSASLMechanisms, and the names ending in Priorities are
	 * aliases of the Priority forms.
	 */
	public final boolean getSASLMechanism(String Mechanism)
	{
		return FSASLMechanisms.getEnabled(Mechanism);
	}
	
	public final int getSASLMechanismPriorities(String Mechanism)
	{
		return getSASLMechanismPriority(Mechanism);
	}
	
	public final int getSASLMechanismPriority(String Mechanism)
	{
		return FSASLMechanisms.getPriority(Mechanism);
	}
	
	/**
	 * Reports whether the underlying SSL client is active.
	 */
	public final boolean getSSLActive()
	{
		return FClient.getActive();
	}
	
	public TSBSSLMode getSSLMode()
	{
		return FSSLMode;
	}
	
	public boolean getUseSSL()
	{
		return FUseSSL;
	}
	
	public String getUsername()
	{
		return FUsername;
	}
	
	/**
	 * Logging counts as needed exactly when an OnLog handler is assigned; copyBinary and doLog use
	 * this to skip building log text.
	 */
	public boolean logNeeded()
	{
		return FOnLog.method.method != null;
	}
	
	/**
	 * Upgrades to TLS first when UseSSL is set, the SSL mode has ordinal 2 and the connection is
	 * not yet secure, then picks one method and runs it. With the default priorities USER 1, APOP
	 * 2 and SASL 3, and all three enabled and offered, SASL is picked and neither override
	 * applies; raising USER's priority to 5 makes USER win. SASL is picked only as the default,
	 * never as an override.
	 */
	public final void login()
	{
		short M;
		int P;
		int PTmp;
		
		if (FUseSSL && (FSSLMode.fpcOrdinal() == 2) && !FClient.getConnectionInfo().getSecureConnection())
		{
			establishSSLSession();
		}
		
		if (FAuthorizations == 0)
		{
			throw new EElPOP3Error(108555, "No authorization method allowed. At least one authorization method required");
		}
		
		// default choice: SASL, then APOP, then USER/PASS
		if (FExtSASLSupported && getAuthorization((short)4))
		{
			M = 4;
		}
		else if (FExtAPOPSupported && getAuthorization((short)2))
		{
			M = 2;
		}
		else if (getAuthorization((short)1))
		{
			M = 1;
		}
		else
		{
			throw new EElPOP3Error(108555, "No authorization method allowed. At least one authorization method required");
		}
		
		// a method with a higher configured priority replaces the default choice
		P = getAuthorizationPriorities(M);
		// APOP replaces the choice only when the server sent a timestamp, APOP is enabled and its
		// priority is strictly higher. P is then updated, so USER has to beat APOP's priority.
		if ((M != 2) && FExtAPOPSupported && getAuthorization((short)2))
		{
			PTmp = getAuthorizationPriorities((short)2);
			if (P < PTmp)
			{
				M = 2;
				P = PTmp;
			}
		}
		
		// USER/PASS is checked last and wins only with a strictly higher priority than the current
		// choice.
		if ((M != 1) && getAuthorization((short)1) && (P < getAuthorizationPriorities((short)1)))
		{
			M = 1;
		}
		
		// Each login method checks FState itself and moves to popTransaction only on success, so a
		// failure throws out of login before any CAPA.
		switch (M)
		{
			case 1:
			{
				loginUSER();
				break;
			}
			
			case 2:
			{
				loginAPOP();
				break;
			}
			
			case 4:
			{
				loginSASL();
				break;
			}
			
		}
		
		// After a successful login, AutoCAPA ordinal 2 or 3 re-reads the capabilities without
		// raising; open handles ordinals 1 and 3.
		if ((FAutoCAPA.fpcOrdinal() == 2) || (FAutoCAPA.fpcOrdinal() == 3))
		{
			internalGetCapabilities(false);
		}
	}
	
	/**
	 * Sends APOP with the user name and the MD5 digest, rendered as text by digestToStr128. With
	 * greeting token "<abc>" and password "pw", the digest covers the bytes of "<abc>pw". The
	 * state moves to popTransaction only after +OK.
	 */
	public final void loginAPOP()
	{
		String CheckSum;
		TMD5Context Ctx = new TMD5Context();
		TMessageDigest128 Digest = new TMessageDigest128();
		byte[] S;
		byte[] P;
		String Command, Reply;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] TmpRefLog = new String[1];
			ArrayHelper.initStrings(TmpRefLog, 0);
			TmpRefLog[0] = "";
			ArrayHelper.concat("FState: ", SBStrUtils.intToStr(FState.fpcOrdinal()), TmpRefLog);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "LoginAPOP", TmpRefLog[0]);
		}
		
		if (FState != TSBPOP3State.popAuthorization)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		
		// APOP digest is MD5 over the server greeting timestamp followed by the password
		SBMD.initializeMD5(Ctx);
		// With no timestamp the digest covers the password alone; login picks APOP only when a
		// timestamp was received, but a direct call still goes ahead.
		S = FTimestamp;
		if ((S != null) && (S.length > 0))
		{
			SBMD.hashMD5(Ctx, S, S.length);
		}
		
		P = SBUtils.bytesOfString(getPassword());
		if ((P != null) && (P.length > 0))
		{
			SBMD.hashMD5(Ctx, P, P.length);
			byte[][] TmpRef122 = new byte[1][];
			ArrayHelper.initArrays(TmpRef122, 0);
			TmpRef122[0] = P;
			// Once hashed, the password bytes are released with the extra true argument.
			SBUtils.releaseArray(TmpRef122, true);
		}
		
		SBMD.finalizeMD5(Ctx).fpcDeepCopy(Digest);
		CheckSum = SBBufferUtils.digestToStr128(Digest, true);
		{
			String[] dummy123 = new String[1];
			ArrayHelper.initStrings(dummy123, 0);
			dummy123[0] = "";
			ArrayHelper.concatAll(dummy123, new String[] { "APOP ", getUsername(), " ", CheckSum });
			Command = dummy123[0];
		}
		
		{
			String[] TmpRef125 = new String[1];
			ArrayHelper.initStrings(TmpRef125, 0);
			TmpRef125[0] = CheckSum;
			SBUtils.releaseString(TmpRef125);
			CheckSum = TmpRef125[0];
		}
		
		{
			String[] dummy124 = new String[1];
			boolean dummy126 = false;
			dummy126 = sendCommand(Command, dummy124);
			Reply = dummy124[0];
			if (!dummy126)
			{
				throw new EElPOP3Error(108555, "Authorization failed. Server says: %s", Reply);
			}
		}
		
		FState = TSBPOP3State.popTransaction;
		return;
	}
	
	/**
	 * Chooses a mechanism through FSASLMechanisms.getSuitable against the server's list, and feeds
	 * the credentials and the URI "pop/" plus the address to a SASL client. The initial response
	 * comes from an empty challenge and is sent as one of three AUTH forms below. Each "+ " line
	 * is then answered with a base64 response until a line not starting with "+ " arrives, and
	 * that line is parsed as the final reply. The SASL client is freed on every path.
	 */
	public final void loginSASL()
	{
		TElSASLClient SASLClient;
		byte[] Challenge;
		String AuthCmd;
		byte[] Response;
		
		String S, S2;
		int ConvCode;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] TmpRefLog = new String[1];
			ArrayHelper.initStrings(TmpRefLog, 0);
			TmpRefLog[0] = "";
			ArrayHelper.concat("Client supported SASL mechanisms: ", FSASLMechanisms.getText(), TmpRefLog);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "LoginSASL", TmpRefLog[0]);
			String[] TmpRefLog2 = new String[1];
			ArrayHelper.initStrings(TmpRefLog2, 0);
			TmpRefLog2[0] = "";
			ArrayHelper.concat("Server supported SASL mechanisms: ", SBStrUtils.stringJoin(' ', FExtSASLMechanisms), TmpRefLog2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "LoginSASL", TmpRefLog2[0]);
		}
		
		S = FSASLMechanisms.getSuitable(FExtSASLMechanisms);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] TmpRefLog = new String[1];
			ArrayHelper.initStrings(TmpRefLog, 0);
			TmpRefLog[0] = "";
			ArrayHelper.concat("Selected SASL mechanism: ", S, TmpRefLog);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "LoginSASL", TmpRefLog[0]);
		}
		
		if (SBStrUtils.stringIsEmpty(S))
		{
			throw new EElPOP3Error(108555, "No SASL mechanisms supported by both the client and the server");
		}
		
		SASLClient = SBSASL.createSASLClient(S);
		try
		{
			SASLClient.setValue("UserName", getUsername());
			SASLClient.setValue("Password", getPassword());
			SASLClient.setValue("AuthID", getUsername());
			// UserName and AuthID both carry the user name, and AccessToken receives the trimmed
			// password.
			SASLClient.setValue("AccessToken", SBStrUtils.stringTrim(getPassword()));
			{
				String[] dummy127 = new String[1];
				ArrayHelper.initStrings(dummy127, 0);
				dummy127[0] = "";
				ArrayHelper.concat("pop/", getAddress(), dummy127);
				S = dummy127[0];
			}
			
			SASLClient.setValue("URI", S);
			SASLClient.setValue("HTTPMode", "no");
			// The security level is recorded before the exchange starts, so it reflects the chosen
			// mechanism even when authentication then fails.
			FSASLSecurityLevel = SASLClient.getSecurityLevel();
			Challenge = new byte[0];
			{
				byte[][] TmpRef128 = new byte[1][];
				ArrayHelper.initArrays(TmpRef128, 0);
				SASLClient.processChallenge(Challenge, TmpRef128);
				Response = TmpRef128[0];
			}
			
			// An empty initial response sends AUTH with only the mechanism name and waits for the
			// server's first challenge.
			if ((Response == null) || (Response.length == 0))
			{
				{
					String[] TmpRef129 = new String[1];
					ArrayHelper.initStrings(TmpRef129, 0);
					TmpRef129[0] = "";
					ArrayHelper.concat("AUTH ", SASLClient.getMechanismName(), TmpRef129);
					AuthCmd = TmpRef129[0];
				}
				
				{
					String[] TmpRefSend = new String[1];
					ArrayHelper.initStrings(TmpRefSend, 0);
					TmpRefSend[0] = "";
					ArrayHelper.concat(AuthCmd, "\r\n", TmpRefSend);
					sendText(TmpRefSend[0]);
				}
				
				doLog(TSBPOP3LogDirection.popSent, AuthCmd);
				{
					String[] TmpRef130 = new String[1];
					ArrayHelper.initStrings(TmpRef130, 0);
					TmpRef130[0] = AuthCmd;
					SBUtils.releaseString(TmpRef130);
					AuthCmd = TmpRef130[0];
				}
			}
			else if (SBStrUtils.stringEqualsIgnoreCase(SASLClient.getMechanismName(), "NTLM") || SBStrUtils.stringEqualsIgnoreCase(SASLClient.getMechanismName(), "XOAUTH2"))
			{
				// these mechanisms send the initial response only after the server's first "+ " prompt
				{
					String[] TmpRef131 = new String[1];
					ArrayHelper.initStrings(TmpRef131, 0);
					TmpRef131[0] = "";
					ArrayHelper.concat("AUTH ", SASLClient.getMechanismName(), TmpRef131);
					AuthCmd = TmpRef131[0];
				}
				
				{
					String[] TmpRefSend = new String[1];
					ArrayHelper.initStrings(TmpRefSend, 0);
					TmpRefSend[0] = "";
					ArrayHelper.concat(AuthCmd, "\r\n", TmpRefSend);
					sendText(TmpRefSend[0]);
				}
				
				doLog(TSBPOP3LogDirection.popSent, AuthCmd);
				{
					String[] TmpRef132 = new String[1];
					ArrayHelper.initStrings(TmpRef132, 0);
					TmpRef132[0] = AuthCmd;
					SBUtils.releaseString(TmpRef132);
					AuthCmd = TmpRef132[0];
				}
				
				// Any line other than a "+ " prompt is stored in FLastReply and aborts the login.
				S = receiveLine();
				if (!SBStrUtils.stringStartsWith(S, "+ "))
				{
					FLastReply = S;
					throw new EElPOP3Error(108552, "Invalid format of server reply: %s", S);
				}
				
				String EncResponse = SBEncoding.base64EncodeArray(Response, false);
				{
					String[] TmpRefSend = new String[1];
					ArrayHelper.initStrings(TmpRefSend, 0);
					TmpRefSend[0] = "";
					ArrayHelper.concat(EncResponse, "\r\n", TmpRefSend);
					sendText(TmpRefSend[0]);
				}
				
				doLog(TSBPOP3LogDirection.popSent, EncResponse);
				{
					String[] TmpRefEnc = new String[1];
					ArrayHelper.initStrings(TmpRefEnc, 0);
					TmpRefEnc[0] = EncResponse;
					SBUtils.releaseString(TmpRefEnc);
					EncResponse = TmpRefEnc[0];
				}
			}
			else
			{
				{
					// Remaining mechanisms send the initial response on the AUTH line itself, as
					// "AUTH", the mechanism name and the base64 text separated by spaces.
					String[] TmpRef133 = new String[1];
					ArrayHelper.initStrings(TmpRef133, 0);
					TmpRef133[0] = "";
					ArrayHelper.concatAll(TmpRef133, new String[] { "AUTH ", SASLClient.getMechanismName(), " ", SBEncoding.base64EncodeArray(Response, false) });
					AuthCmd = TmpRef133[0];
				}
				
				{
					byte[][] TmpRefResp = new byte[1][];
					ArrayHelper.initArrays(TmpRefResp, 0);
					TmpRefResp[0] = Response;
					SBUtils.releaseArray(TmpRefResp);
				}
				
				{
					String[] TmpRefSend = new String[1];
					ArrayHelper.initStrings(TmpRefSend, 0);
					TmpRefSend[0] = "";
					ArrayHelper.concat(AuthCmd, "\r\n", TmpRefSend);
					sendText(TmpRefSend[0]);
				}
				
				doLog(TSBPOP3LogDirection.popSent, AuthCmd);
				{
					String[] TmpRef134 = new String[1];
					ArrayHelper.initStrings(TmpRef134, 0);
					TmpRef134[0] = AuthCmd;
					SBUtils.releaseString(TmpRef134);
					AuthCmd = TmpRef134[0];
				}
			}
			
			// answer server challenges until a final reply arrives
			while (true)
			{
				S = receiveLine();
				if (!SBStrUtils.stringStartsWith(S, "+ "))
				{
					ConvCode = 0;
					break;
				}
				
				// The base64 payload starts after the two-character "+ " prefix.
				Challenge = SBEncoding.base64DecodeArray(SBStrUtils.stringSubstring(S, 3));
				{
					String[] TmpRef135 = new String[1];
					ArrayHelper.initStrings(TmpRef135, 0);
					TmpRef135[0] = S;
					SBUtils.releaseString(TmpRef135);
					S = TmpRef135[0];
				}
				
				try
				{
					byte[][] TmpRef136 = new byte[1][];
					ArrayHelper.initArrays(TmpRef136, 0);
					SASLClient.processChallenge(Challenge, TmpRef136);
					Response = TmpRef136[0];
				}
				catch (EElSASLError E13)
				{
					// an empty line cancels the exchange on the server side
					ConvCode = E13.getErrorCode();
					S2 = E13.getMessage();
					sendText("\r\n");
					doLog(TSBPOP3LogDirection.popSent, "");
					// The server's answer to the cancel becomes the final reply, and ConvCode
					// keeps the SASL error code so that the thrown error carries it.
					S = receiveLine();
					break;
				}
				
				{
					byte[][] TmpRef137 = new byte[1][];
					ArrayHelper.initArrays(TmpRef137, 0);
					TmpRef137[0] = Challenge;
					SBUtils.releaseArray(TmpRef137);
				}
				
				String EncResponse = SBEncoding.base64EncodeArray(Response, false);
				{
					byte[][] TmpRefResp = new byte[1][];
					ArrayHelper.initArrays(TmpRefResp, 0);
					TmpRefResp[0] = Response;
					SBUtils.releaseArray(TmpRefResp);
				}
				
				{
					String[] TmpRef138 = new String[1];
					ArrayHelper.initStrings(TmpRef138, 0);
					TmpRef138[0] = "";
					ArrayHelper.concat(EncResponse, "\r\n", TmpRef138);
					sendText(TmpRef138[0]);
				}
				
				doLog(TSBPOP3LogDirection.popSent, EncResponse);
				{
					String[] TmpRef139 = new String[1];
					ArrayHelper.initStrings(TmpRef139, 0);
					TmpRef139[0] = EncResponse;
					SBUtils.releaseString(TmpRef139);
					EncResponse = TmpRef139[0];
				}
			}
			
			String[] dummy141 = new String[1];
			boolean dummy142 = false;
			// parseReply throws on text that is neither +OK nor -ERR. On -ERR the line is stored
			// in FLastReply, and the error includes ConvCode when a SASL error caused the cancel.
			dummy142 = parseReply(S, dummy141);
			S2 = dummy141[0];
			if (!dummy142)
			{
				FLastReply = S;
				if (ConvCode != 0)
				{
					throw new EElPOP3Error(108555, ConvCode, "Authorization failed. Server says: %s", S2);
				}
				
				throw new EElPOP3Error(108555, "Authorization failed. Server says: %s", S2);
			}
			
			// Only a +OK final reply reaches this state change.
			FState = TSBPOP3State.popTransaction;
			{
				String[] TmpRef143 = new String[1];
				ArrayHelper.initStrings(TmpRef143, 0);
				TmpRef143[0] = S;
				SBUtils.releaseString(TmpRef143);
				S = TmpRef143[0];
			}
			
			{
				String[] TmpRef144 = new String[1];
				ArrayHelper.initStrings(TmpRef144, 0);
				TmpRef144[0] = S2;
				SBUtils.releaseString(TmpRef144);
				S2 = TmpRef144[0];
			}
		}
		finally
		{
			{
				Object[] TmpRef140 = new Object[] { SASLClient };
				SBUtils.freeAndNil(TmpRef140);
				SASLClient = (TElSASLClient)TmpRef140[0];
			}
			
		}
		
		return;
	}
	
	/**
	 * Sends USER and then PASS through sendCommand. A -ERR on either step throws with the server's
	 * reason and leaves the state at popAuthorization.
	 */
	public final void loginUSER()
	{
		String Command, Reply;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] TmpRefLog = new String[1];
			ArrayHelper.initStrings(TmpRefLog, 0);
			TmpRefLog[0] = "";
			ArrayHelper.concat("FState: ", SBStrUtils.intToStr(FState.fpcOrdinal()), TmpRefLog);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "LoginUSER", TmpRefLog[0]);
		}
		
		if (FState != TSBPOP3State.popAuthorization)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		
		{
			String[] TmpRefCmd = new String[1];
			ArrayHelper.initStrings(TmpRefCmd, 0);
			TmpRefCmd[0] = "";
			ArrayHelper.concat("USER ", getUsername(), TmpRefCmd);
			Command = TmpRefCmd[0];
		}
		
		{
			String[] dummy145 = new String[1];
			boolean dummy146 = false;
			dummy146 = sendCommand(Command, dummy145);
			Reply = dummy145[0];
			if (!dummy146)
			{
				throw new EElPOP3Error(108555, "Authorization failed. Server says: %s", Reply);
			}
		}
		
		{
			String[] TmpRef147 = new String[1];
			ArrayHelper.initStrings(TmpRef147, 0);
			TmpRef147[0] = Command;
			SBUtils.releaseString(TmpRef147);
			Command = TmpRef147[0];
		}
		
		{
			String[] TmpRef148 = new String[1];
			ArrayHelper.initStrings(TmpRef148, 0);
			TmpRef148[0] = Reply;
			SBUtils.releaseString(TmpRef148);
			Reply = TmpRef148[0];
		}
		
		{
			String[] dummy149 = new String[1];
			ArrayHelper.initStrings(dummy149, 0);
			dummy149[0] = Command;
			ArrayHelper.concat("PASS ", getPassword(), dummy149);
			Command = dummy149[0];
		}
		
		{
			String[] dummy150 = new String[1];
			boolean dummy151 = false;
			dummy151 = sendCommand(Command, dummy150);
			Reply = dummy150[0];
			if (!dummy151)
			{
				throw new EElPOP3Error(108555, "Authorization failed. Server says: %s", Reply);
			}
		}
		
		FState = TSBPOP3State.popTransaction;
		return;
	}
	
	/**
	 * Sends NOOP in the transaction state without checking the reply status, although a reply that
	 * is neither +OK nor -ERR still throws inside parseReply.
	 */
	public final void noop()
	{
		String S;
		
		if (FState != TSBPOP3State.popTransaction)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		
		{
			String[] dummy153 = new String[1];
			sendCommand("NOOP", dummy153);
			S = dummy153[0];
		}
		
		{
			String[] TmpRef154 = new String[1];
			ArrayHelper.initStrings(TmpRef154, 0);
			TmpRef154[0] = S;
			SBUtils.releaseString(TmpRef154);
			S = TmpRef154[0];
		}
		
		return;
	}
	
	/**
	 * Checks licensing, requires a server address, connects through the base class and reads the
	 * greeting line. Only the "<...>" token is taken from the greeting; its status word is not
	 * checked. With AutoCAPA ordinal 1 or 3, CAPA follows at once without raising.
	 */
	@Override
	public void open()
	{
		String S;
		int P1, P2;
		
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(19))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		
		if ((SBUtils.getTimeLen() & 0xFFFFFFFFL) - 1 != 0)
		{
			SBPOP3Client.tickCounter();
		}
		
		{
			String[] TmpRef155 = new String[1];
			ArrayHelper.initStrings(TmpRef155, 0);
			TmpRef155[0] = FLastReply;
			SBUtils.releaseString(TmpRef155);
			FLastReply = TmpRef155[0];
		}
		
		if (SBStrUtils.stringIsEmpty(getAddress()))
		{
			throw new EElPOP3Error(108550, "No POP3 server address specified");
		}
		
		super.open();
		S = receiveLine();
		// a "<...>" timestamp in the greeting means the server supports APOP
		P1 = SBStrUtils.stringIndexOf(S, '<');
		P2 = SBStrUtils.stringIndexOf(S, '>');
		// For greeting "+OK ready <abc>", '<' is at 11 and '>' at 15, so the 5-character token
		// "<abc>", brackets included, becomes FTimestamp.
		if (P1 >= 1 && P2 >= 1 && P2 > P1)
		{
			FTimestamp = SBUtils.bytesOfString(SBStrUtils.stringSubstring(S, P1, (int)(P2 - P1 + 1)));
			FExtAPOPSupported = true;
		}
		
		{
			String[] TmpRef156 = new String[1];
			ArrayHelper.initStrings(TmpRef156, 0);
			TmpRef156[0] = S;
			SBUtils.releaseString(TmpRef156);
			S = TmpRef156[0];
		}
		
		// Ordinal 3 appears here and in login, so that mode runs CAPA both after connecting and
		// after login.
		if ((FAutoCAPA.fpcOrdinal() == 1) || (FAutoCAPA.fpcOrdinal() == 3))
		{
			internalGetCapabilities(false);
		}
	}
	
	/**
	 * Classifies a reply by its prefix: +OK gives true, -ERR gives false, and anything else, like
	 * an empty reply, throws. Reason receives the trimmed text after the status word, or empty for
	 * a bare status; "-ERR no such message" gives false with reason "no such message".
	 */
	public final boolean parseReply(String Reply, String[] Reason)
	{
		boolean result = false;
		
		Reason[0] = null;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] TmpRefLog = new String[1];
			ArrayHelper.initStrings(TmpRefLog, 0);
			TmpRefLog[0] = "";
			ArrayHelper.concat("Reply: ", Reply, TmpRefLog);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "ParseReply", TmpRefLog[0]);
		}
		
		if (SBStrUtils.stringIsEmpty(Reply))
		{
			throw new EElPOP3Error(108551, "Server reply cannot be empty");
		}
		
		Reason[0] = SBStrUtils.EmptyString;
		if (SBStrUtils.stringStartsWith(Reply, "+OK"))
		{
			if ((Reply != null) && (Reply.length() == 3))
			{
				return true;
			}
			
			Reason[0] = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(Reply, 4));
			result = true;
		}
		else if (SBStrUtils.stringStartsWith(Reply, "-ERR"))
		{
			if ((Reply != null) && (Reply.length() == 4))
			{
				return false;
			}
			
			Reason[0] = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(Reply, 5));
			result = false;
		}
		else
		{
			throw new EElPOP3Error(108552, "Invalid format of server reply: %s", Reply);
		}
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] TmpRefLog = new String[1];
			ArrayHelper.initStrings(TmpRefLog, 0);
			TmpRefLog[0] = "";
			ArrayHelper.concat("Reason: ", Reason[0], TmpRefLog);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "ParseReply", TmpRefLog[0]);
			String[] TmpRefLog2 = new String[1];
			ArrayHelper.initStrings(TmpRefLog2, 0);
			TmpRefLog2[0] = "";
			ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), TmpRefLog2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "ParseReply", TmpRefLog2[0]);
		}
		
		return result;
	}
	
	/**
	 * Alias for noop.
	 */
	public final void ping()
	{
		noop();
	}
	
	/*
	 * Reads until the buffer holds a complete line and returns its length including CRLF.
	 */
	public final int receiveBinary()
	{
		int result = 0;
		int P;
		int I;
		
		while (true)
		{
			I = FBufferFirst;
			P = FBufferLast - I;
			// At least two unread bytes are needed before a CRLF can be present; crlfPos returns
			// the buffer index of the CR, or a negative value when none is found.
			if (P >= 2)
			{
				P = SBPOP3Client.crlfPos(FBuffer, I, P);
				if (P >= 0)
				{
					break;
				}
			}
			
			// A buffer full from index 0 with no CRLF can take no more data, so the line exceeds
			// the maximal line length.
			if ((((FBuffer != null) ? FBuffer.length : 0) <= FBufferLast) && (FBufferFirst == 0))
			{
				throw new EElPOP3Error(108554, "Server response contains too long line");
			}
			
			// compact the buffer when little free space is left at its end
			if ((((FBuffer != null) ? FBuffer.length : 0) - FBufferLast) < 10)
			{
				if (FBufferFirst > 0)
				{
					SBBufferUtils.sbMove(FBuffer, FBufferFirst, FBuffer, 0, FBufferLast - FBufferFirst);
					FBufferLast = FBufferLast - FBufferFirst;
					FBufferFirst = 0;
				}
			}
			
			// Reads into the free tail of the buffer and extends the window by the byte count that
			// receiveData returns.
			P = receiveData(FBuffer, FBufferLast, ((FBuffer != null) ? FBuffer.length : 0) - FBufferLast, false);
			FBufferLast = FBufferLast + P;
		}
		
		// With FBufferFirst 10 and the CR at index 13, this gives 13 - 10 + 2 = 5, the length of
		// "abc\r\n".
		result = P - FBufferFirst + 2;
		return result;
	}
	
	/**
	 * Returns the next line without CRLF and consumes it, logging it as received. Callers compare
	 * the result with "." to find the end of multi-line replies, so content lines come back still
	 * dot-stuffed.
	 */
	public final String receiveLine()
	{
		String result = "";
		int Len;
		
		Len = receiveBinary();
		result = SBUtils.stringOfBytes(FBuffer, FBufferFirst, (Len - 2));
		doLog(TSBPOP3LogDirection.popReceived, result);
		FBufferFirst = FBufferFirst + Len;
		if (FBufferLast == FBufferFirst)
		{
			FBufferFirst = 0;
			FBufferLast = 0;
		}
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] TmpRefLog = new String[1];
			ArrayHelper.initStrings(TmpRefLog, 0);
			TmpRefLog[0] = "";
			ArrayHelper.concat("Result: ", result, TmpRefLog);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "ReceiveLine", TmpRefLog[0]);
		}
		
		return result;
	}
	
	/**
	 * Sends TOP Index 0, joins the returned lines with CRLF into one string up to the terminating
	 * dot, and parses it into a new TElMessageHeader that is assigned to Header.value. MessageID
	 * is passed in and receives the parser's value. On a parse exception the header object is
	 * freed and Header.value is left unassigned.
	 */
	public final int receiveMessageHeader(int Index, TSBString MessageID, boolean IgnoreSyntaxViolations, TSBObject Header)
	{
		int result = 0;
		String S, SS, Command, Reply;
		TElMessageHeader xHeader;
		
		if (FState != TSBPOP3State.popTransaction)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		
		{
			String[] dummy159 = new String[1];
			ArrayHelper.initStrings(dummy159, 0);
			dummy159[0] = "";
			ArrayHelper.concatAll(dummy159, new String[] { "TOP ", SBStrUtils.intToStr(Index), " 0" });
			Command = dummy159[0];
		}
		
		{
			String[] dummy160 = new String[1];
			boolean dummy161 = false;
			dummy161 = sendCommand(Command, dummy160);
			Reply = dummy160[0];
			if (!dummy161)
			{
				throw new EElPOP3Error(108563, "Failed to get header of message #%d. Server says: %s", Index, Reply);
			}
		}
		
		StringBuilder dummy162 = new StringBuilder();
		try
		{
			while (true)
			{
				S = receiveLine();
				if (SBStrUtils.stringEquals(S, "."))
				{
					break;
				}
				
				dummy162.append(S);
				dummy162.append("\r\n");
				
				{
					String[] TmpRef163 = new String[1];
					ArrayHelper.initStrings(TmpRef163, 0);
					TmpRef163[0] = S;
					SBUtils.releaseString(TmpRef163);
					S = TmpRef163[0];
				}
			}
			
			SS = dummy162.toString();
		}
		finally
		{
			{
				Object[] TmpRef164 = new Object[] { dummy162 };
				SBUtils.freeAndNil(TmpRef164);
				dummy162 = (StringBuilder)TmpRef164[0];
			}
			
		}
		
		xHeader = new TElMessageHeader();
		try
		{
			AnsiString dummy158 = SBUtils.ansiStringOfString(SS);
			{
				String[] dummy165 = new String[1];
				ArrayHelper.initStrings(dummy165, 0);
				dummy165[0] = MessageID.value;
				result = xHeader.parse(dummy158, dummy165, IgnoreSyntaxViolations);
				MessageID.value = dummy165[0];
			}
			
			{
				String[] TmpRef166 = new String[1];
				ArrayHelper.initStrings(TmpRef166, 0);
				TmpRef166[0] = SS;
				SBUtils.releaseString(TmpRef166);
				SS = TmpRef166[0];
			}
			
			Header.value = xHeader;
		}
		catch (Throwable E58)
		{
			{
				String[] TmpRef168 = new String[1];
				ArrayHelper.initStrings(TmpRef168, 0);
				TmpRef168[0] = SS;
				SBUtils.releaseString(TmpRef168);
				SS = TmpRef168[0];
			}
			
			{
				Object[] TmpRef169 = new Object[] { xHeader };
				SBUtils.freeAndNil(TmpRef169);
				xHeader = (TElMessageHeader)TmpRef169[0];
			}
			
			throw E58;
		}
		
		return result;
	}
	
	/**
	 * Event-driven UIDL: each line "n id" is split at its first space after trimming and handed to
	 * doMessageID instead of being collected. A line whose number does not parse throws.
	 */
	public final void receiveMessageIDList()
	{
		MessageIdScope _ScopeClass_MessageIdScope = new MessageIdScope();
		_ScopeClass_MessageIdScope.self = this;
		
		String S, S2, S3, Command;
		int Idx;
		int I = 0;
		
		if (FState != TSBPOP3State.popTransaction)
		{
			SBPOP3Client.raiseInvalidStateError(_ScopeClass_MessageIdScope.self.FState);
		}
		
		{
			String[] dummy170 = new String[1];
			boolean dummy171 = false;
			dummy171 = _ScopeClass_MessageIdScope.self.sendCommand("UIDL", dummy170);
			Command = dummy170[0];
			if (!dummy171)
			{
				throw new EElPOP3Error(108562, "Failed to get all IDs. Server says: %s", Command);
			}
		}
		
		while (true)
		{
			S = _ScopeClass_MessageIdScope.self.receiveLine();
			if (SBStrUtils.stringEquals(S, "."))
			{
				break;
			}
			
			S2 = SBStrUtils.stringTrim(S);
			Idx = SBStrUtils.stringIndexOf(S2, ' ');
			boolean parsed = false;
			if (Idx >= 1)
			{
				int[] TmpRefIdx = new int[1];
				parsed = SBStrUtils.tryStrToInt(SBStrUtils.stringSubstring(S2, 1, (int)(Idx - 1)), TmpRefIdx);
				I = TmpRefIdx[0];
			}
			
			if (!parsed)
			{
				throw new EElPOP3Error(108561, "Failed to get ID of message #%d. Server says: %s", I, S2);
			}
			
			// The ID is everything after the first space, with leading blanks removed.
			S3 = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(S2, (int)(Idx + 1)));
			{
				String[] TmpRef172 = new String[1];
				ArrayHelper.initStrings(TmpRef172, 0);
				TmpRef172[0] = S2;
				SBUtils.releaseString(TmpRef172);
				S2 = TmpRef172[0];
			}
			
			doMessageID(_ScopeClass_MessageIdScope, I, S3);
			{
				String[] TmpRef173 = new String[1];
				ArrayHelper.initStrings(TmpRef173, 0);
				TmpRef173[0] = S3;
				SBUtils.releaseString(TmpRef173);
				S3 = TmpRef173[0];
			}
		}
		
		return;
	}
	
	/**
	 * Event-driven LIST: each line "n size" is split at its first space after trimming and handed
	 * to doMessageSize. The size is parsed with tryStrToInt, so it must fit an int, and either
	 * field failing to parse throws a format error.
	 */
	public final void receiveMessageList()
	{
		MessageSizeScope _ScopeClass_MessageSizeScope = new MessageSizeScope();
		_ScopeClass_MessageSizeScope.self = this;
		
		String S, S2, S3, Command;
		int Idx;
		
		if (FState != TSBPOP3State.popTransaction)
		{
			SBPOP3Client.raiseInvalidStateError(_ScopeClass_MessageSizeScope.self.FState);
		}
		
		{
			String[] dummy174 = new String[1];
			boolean dummy175 = false;
			dummy175 = _ScopeClass_MessageSizeScope.self.sendCommand("LIST", dummy174);
			Command = dummy174[0];
			if (!dummy175)
			{
				throw new EElPOP3Error(108565, "Failed to get size list. Server says: %s", Command);
			}
		}
		
		{
			String[] TmpRef176 = new String[1];
			ArrayHelper.initStrings(TmpRef176, 0);
			TmpRef176[0] = Command;
			SBUtils.releaseString(TmpRef176);
			Command = TmpRef176[0];
		}
		
		while (true)
		{
			S = _ScopeClass_MessageSizeScope.self.receiveLine();
			if (SBStrUtils.stringEquals(S, "."))
			{
				break;
			}
			
			S2 = SBStrUtils.stringTrim(S);
			Idx = SBStrUtils.stringIndexOf(S2, ' ');
			int Index = 0;
			boolean parsed = false;
			if (Idx > 1)
			{
				int[] TmpRefIdx = new int[1];
				parsed = SBStrUtils.tryStrToInt(SBStrUtils.stringSubstring(S2, 1, (int)(Idx - 1)), TmpRefIdx);
				Index = TmpRefIdx[0];
			}
			
			if (!parsed)
			{
				throw new EElPOP3Error(108552, "Invalid format of server reply: %s", S2);
			}
			
			S3 = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(S2, (int)(Idx + 1)));
			int[] TmpRefSize = new int[1];
			boolean sizeParsed = SBStrUtils.tryStrToInt(S3, TmpRefSize);
			int Size = TmpRefSize[0];
			if (!sizeParsed)
			{
				throw new EElPOP3Error(108552, "Invalid format of server reply: %s", S2);
			}
			
			{
				String[] TmpRef177 = new String[1];
				ArrayHelper.initStrings(TmpRef177, 0);
				TmpRef177[0] = S2;
				SBUtils.releaseString(TmpRef177);
				S2 = TmpRef177[0];
			}
			
			doMessageSize(_ScopeClass_MessageSizeScope, Index, Size);
		}
		
		return;
	}
	
	/**
	 * Sends RSET without a state check and ignores whether the server answered -ERR; undelete is
	 * an alias.
	 */
	public final void reset()
	{
		String[] dummy178 = new String[1];
		sendCommand("RSET", dummy178);
	}
	
	/**
	 * Core request and reply step: throws when not connected, sends Text with CRLF, logs Text as
	 * sent, reads exactly one reply line and stores it in FLastReply. It returns parseReply's
	 * verdict, with the reason in Reason[0]. Any multi-line body that follows a +OK stays in the
	 * buffer for the caller to read.
	 */
	public final boolean sendCommand(String Text, String[] Reason)
	{
		boolean result = false;
		String Reply;
		
		Reason[0] = null;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] TmpRefLog = new String[1];
			ArrayHelper.initStrings(TmpRefLog, 0);
			TmpRefLog[0] = "";
			ArrayHelper.concat("Command: ", Text, TmpRefLog);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "SendCommand", TmpRefLog[0]);
		}
		
		if (!getActive())
		{
			throw new EElPOP3Error(108545, "Cannot perform this operation on closed connection");
		}
		
		{
			String[] TmpRef179 = new String[1];
			ArrayHelper.initStrings(TmpRef179, 0);
			TmpRef179[0] = "";
			ArrayHelper.concat(Text, "\r\n", TmpRef179);
			sendText(TmpRef179[0]);
		}
		
		doLog(TSBPOP3LogDirection.popSent, Text);
		Reply = receiveLine();
		FLastReply = Reply;
		{
			String[] dummy180 = new String[1];
			boolean dummy181 = false;
			dummy181 = parseReply(Reply, dummy180);
			Reason[0] = dummy180[0];
			result = dummy181;
		}
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] TmpRefLog = new String[1];
			ArrayHelper.initStrings(TmpRefLog, 0);
			TmpRefLog[0] = "";
			ArrayHelper.concat("Reason: ", Reason[0], TmpRefLog);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "SendCommand", TmpRefLog[0]);
			String[] TmpRefLog2 = new String[1];
			ArrayHelper.initStrings(TmpRefLog2, 0);
			TmpRefLog2[0] = "";
			ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), TmpRefLog2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client", "TElPOP3Client", "SendCommand", TmpRefLog2[0]);
		}
		
		return result;
	}
	
	/**
	 * Only the single-bit values 1, 2 and 4 are stored; any other value is ignored.
	 */
	public final void setAuthPriority(short Index, int Value)
	{
		switch (Index)
		{
			case 1:
			{
				FAuthUserPriority = Value;
				break;
			}
			
			case 2:
			{
				FAuthApopPriority = Value;
				break;
			}
			
			case 4:
			{
				FAuthSaslPriority = Value;
				break;
			}
			
		}
	}
	
	/**
	 * Sets or clears the given bits: starting from 1, setAuthorization(2, true) gives 3, and
	 * setAuthorization(1, false) then gives 2.
	 */
	public final void setAuthorization(short Index, boolean Value)
	{
		if (Value)
		{
			FAuthorizations = (short)(FAuthorizations | Index);
		}
		else
		{
			FAuthorizations = (short)(FAuthorizations & ~Index);
		}
	}
	
	public final void setAuthorizationPriorities(short Index, int Value)
	{
		setAuthPriority(Index, Value);
	}
	
	public void setAutoCAPA(TSBPOP3AutoCAPAMode Value)
	{
		FAutoCAPA = Value;
		return;
	}
	
	/**
	 * Resizes FBuffer to Value + 1 bytes; asking for the current size does nothing. Requests below
	 * 999 throw because the adjusted size must be at least 1000, so 999 is accepted and 998 is
	 * not. Unread bytes move to the start of the new buffer, and a size too small to hold them
	 * throws before anything changes. With no unread data, both indexes are reset.
	 */
	public final void setMaxLineLength(int Value)
	{
		byte[] Tmp = new byte[0];
		int TmpLen;
		
		TmpLen = ((FBuffer != null) ? FBuffer.length : 0);
		// one extra byte beyond the maximal line length
		Value = Value + 1;
		if (Value != TmpLen)
		{
			if (Value < 1000)
			{
				throw new EElPOP3Error(108548, "Line length cannot be lesst then 1000 octets");
			}
			
			if (FBufferLast != FBufferFirst)
			{
				if ((FBufferLast - FBufferFirst) > Value)
				{
					throw new EElPOP3Error(108549, "Buffer of the specified size cannot hold the already received data");
				}
				
				Tmp = (byte[])ArrayHelper.setLength(Tmp, new byte[Value], false, true);
				SBBufferUtils.sbMove(FBuffer, FBufferFirst, Tmp, 0, FBufferLast - FBufferFirst);
				FBuffer = Tmp;
				FBufferLast = FBufferLast - FBufferFirst;
				FBufferFirst = 0;
			}
			else
			{
				FBuffer = (byte[])ArrayHelper.setLength(FBuffer, new byte[Value], false, true);
				FBufferFirst = 0;
				FBufferLast = 0;
			}
		}
	}
	
	/**
	 * Each event setter copies the given handler into the existing field object through
	 * fpcDeepCopy, so the field reference itself is not replaced.
	 */
	public void setOnCapability(TSBPOP3TextLineEvent Value)
	{
		Value.fpcDeepCopy(FOnCapability);
		return;
	}
	
	public void setOnLog(TSBPOP3LogEvent Value)
	{
		Value.fpcDeepCopy(FOnLog);
		return;
	}
	
	public void setOnMessageID(TSBPOP3MessageIdEvent Value)
	{
		Value.fpcDeepCopy(FOnMessageID);
		return;
	}
	
	public void setOnMessageLine(TSBPOP3TextLineEvent Value)
	{
		Value.fpcDeepCopy(FOnMessageLine);
		return;
	}
	
	public void setOnMessageSize(TSBPOP3MessageSizeEvent Value)
	{
		Value.fpcDeepCopy(FOnMessageSize);
		return;
	}
	
	public void setOnProgress(TSBProgressEvent Value)
	{
		Value.fpcDeepCopy(FOnProgress);
		return;
	}
	
	public void setPassword(String Value)
	{
		FPassword = Value;
		return;
	}
	
	public final void setSASLMechanism(String Mechanism, boolean Value)
	{
		FSASLMechanisms.setEnabled(Mechanism, Value);
		return;
	}
	
	public final void setSASLMechanismPriorities(String Mechanism, int Value)
	{
		setSASLMechanismPriority(Mechanism, Value);
	}
	
	public final void setSASLMechanismPriority(String Mechanism, int Value)
	{
		FSASLMechanisms.setPriority(Mechanism, Value);
		return;
	}
	
	/**
	 * Rejected while connected. On a real change, a port other than the old mode's default is
	 * kept. The new mode is then stored, and the SSL client is enabled only for ordinal 1.
	 */
	public final void setSSLMode(TSBSSLMode Value)
	{
		if (getActive())
		{
			throw new EElPOP3Error(108546, "Cannot perform this operation on open connection");
		}
		
		if (Value.fpcOrdinal() != FSSLMode.fpcOrdinal())
		{
			int OldMode = FSSLMode.fpcOrdinal();
			// switch between the plain (110) and the SSL (995) default ports
			if (OldMode == 1)
			{
				if (getPort() == 995)
				{
					setPort(110);
				}
			}
			else if (Value.fpcOrdinal() == 1)
			{
				if (getPort() == 110)
				{
					setPort(995);
				}
			}
			
			FSSLMode = Value;
			FClient.setEnabled(Value.fpcOrdinal() == 1);
		}
	}
	
	public void setUseSSL(boolean Value)
	{
		FUseSSL = Value;
		return;
	}
	
	public void setUsername(String Value)
	{
		FUsername = Value;
		return;
	}
	
	/**
	 * Alias for reset, which sends RSET.
	 */
	public final void undelete()
	{
		reset();
	}
	
}

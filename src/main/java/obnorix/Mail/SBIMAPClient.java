/*
 * Holds the shared constants of an IMAP client: authentication modes, mailbox, message and STATUS
 * flag bits, error codes and error texts, plus small static helpers for protocol text. Error codes
 * from SB_IMAP_ERROR_FIRST to SB_IMAP_ERROR_LAST map by offset onto the ErrorDescriptions table.
 * The last static initializer fills that table and stateNames, then calls internalInitialize,
 * which registers the descriptions with SBErrors when the class loads. The helpers turn STATUS bit
 * masks into item lists, swap separators in a fixed-layout time string, find CRLF in byte buffers,
 * test strings for ASCII, and raise the invalid-state error by looking up stateNames.
 */
package obnorix.Mail;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBErrors;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public final class SBIMAPClient 
{

  public static final int ERROR_FACILITY_IMAP = 90112;

  static final byte EXPIRE_NEVER = (byte)(-1);
  public static final int imapLastMessage = Integer.MAX_VALUE;
  /**
   * LOGIN authentication
   */
  public static final short imapLOGIN = (short)1;
  /**
   * SASL authentication
   */
  public static final short imapSASL = (short)2;
  /**
   * MailboxFlags property constants
   */
  public static final short imapNoSelect = (short)1;   
  /**
   * Each mailbox flag is a distinct bit, so several can be combined with OR and tested with AND;
   * for example, imapNoInferiors | imapHasNoChildren is 34.
   */
  public static final short imapNoInferiors = (short)2;
  public static final short imapMarked = (short)4;     
  public static final short imapUnmarked = (short)8;
  public static final short imapHasChildren = (short)16;
  public static final short imapHasNoChildren = (short)32;
  /**
   * MessageFlags property constants
   */
  public static final short imapUnknownFlag = (short)0;
  /**
   * Message flags are single bits except imapUnknownFlag, which is zero and matches no bit test;
   * imapRecentFlag is 64 and imapSpecialFlag is 32, so their order here does not follow their
   * values.
   */
  public static final short imapAnsweredFlag = (short)1;
  public static final short imapFlaggedFlag = (short)2;
  public static final short imapDeletedFlag = (short)4;
  public static final short imapSeenFlag = (short)8;
  public static final short imapDraftFlag = (short)16;
  public static final short imapRecentFlag = (short)64;
  public static final short imapSpecialFlag = (short)32;
  /**
   * STATUS data items
   */
  public static final short imapStatusMessages = (short)1;
  /**
   * Each STATUS constant equals the bit that formatStatusItems tests: 1 MESSAGES, 2 UNSEEN, 4
   * RECENT, 8 UIDNEXT, 16 UIDVALIDITY.
   */
  public static final short imapStatusUnseen = (short)2;
  public static final short imapStatusRecent = (short)4;
  public static final short imapStatusUidNext = (short)8;
  public static final short imapStatusUidValidity = (short)16;
  public static final int imapSendBufferSize = 65536;
    /**
   * IMAPClient "IMAP server cannot be empty"
   */
  static final String SIMAPErrorNoServerAddress = "No IMAP server address specified";
  /**
   * IMAPClient "Not connected to the server"
   */
  static final String SIMAPErrorNotConnected = "Cannot perform this operation on closed connection";
  /**
   * IMAPClient "Already connected"
   */
  static final String SIMAPErrorAlreadyConnected = "Cannot perform this operation on open connection";
  /**
   * IMAPClient "Empty Reply received from the server"
   */
  static final String SIMAPErrorEmptyReply = "Server reply cannot be empty";
  static final String SIMAPErrorCapabilitiesFailed = "Failed to get capabilities. Server says: %s";
  static final String SIMAPErrorMessageFailed = "Failed to retrive the message #%d. Server says: %s";
  /**
   * The first %s sits directly before "Server says" with no space, so whatever fills it must carry
   * its own trailing separator, as the ". " ending of SIMAPErrorAuthorizationProtocolError does.
   */
  static final String SIMAPErrorAuthorizationFailed = "Authorization failed. %sServer says: %s";
  static final String SIMAPErrorDeleteFailed = "Failed to delete the message #%d. Server says: %s";
  static final String SIMAPErrorAuthorizationProtocolError = "Protocol %s error: %s. ";
  static final String SIMAPErrorBufferTooSmall = "Sending buffer cannot be less than 1000 bytes in size";
  /**
   * IMAP client error codes
   */
  public static final int SB_IMAP_ERROR_FIRST = 92161;
  /**
   * Codes are consecutive offsets from SB_IMAP_ERROR_FIRST, and offset n is described by
   * ErrorDescriptions[n]; adding a code means changing SB_IMAP_ERROR_LAST, the 14-slot
   * ErrorDescriptions array and its fill block together.
   */
  public static final int SB_IMAP_ERROR_NOT_CONNECTED              = (SB_IMAP_ERROR_FIRST + 0);
  public static final int SB_IMAP_ERROR_ALREADY_CONNECTED          = (SB_IMAP_ERROR_FIRST + 1);
  public static final int SB_IMAP_ERROR_NO_ADDRESS                 = (SB_IMAP_ERROR_FIRST + 2);
  public static final int SB_IMAP_ERROR_FAILURE                    = (SB_IMAP_ERROR_FIRST + 3);
  public static final int SB_IMAP_ERROR_PROTOCOL                   = (SB_IMAP_ERROR_FIRST + 4);
  public static final int SB_IMAP_ERROR_NO_REPLY                   = (SB_IMAP_ERROR_FIRST + 5);
  public static final int SB_IMAP_ERROR_BAD_REPLY                  = (SB_IMAP_ERROR_FIRST + 6);
  public static final int SB_IMAP_ERROR_INVALID_LENGTH             = (SB_IMAP_ERROR_FIRST + 7);
  public static final int SB_IMAP_ERROR_SMALL_LENGTH               = (SB_IMAP_ERROR_FIRST + 8);
  public static final int SB_IMAP_ERROR_TOO_LONG_LINE              = (SB_IMAP_ERROR_FIRST + 9);
  public static final int SB_IMAP_ERROR_TLSNOTSUPPORTED            = (SB_IMAP_ERROR_FIRST + 10);
  public static final int SB_IMAP_ERROR_INVALID_STATE              = (SB_IMAP_ERROR_FIRST + 11);
  public static final int SB_IMAP_ERROR_NO_SALS_MECHANISM          = (SB_IMAP_ERROR_FIRST + 12);
  public static final int SB_IMAP_ERROR_AUTHORIZATION_FAILED       = (SB_IMAP_ERROR_FIRST + 13);
  /**
   * SB_IMAP_ERROR_LAST bounds both the range passed to SBErrors.registerErrors and the size of the
   * array that getErrorDescriptions builds: 92174 - 92161 + 1 = 14.
   */
  public static final int SB_IMAP_ERROR_LAST = SB_IMAP_ERROR_AUTHORIZATION_FAILED;
  public static final short ERROR_IMAP_PROTOCOL_ERROR_FLAG = 2048;
  static final String SIMAPErrorSSLSessionFailure = "Failed to establish SSL session. Server says: %s";
  /**
   * IMAPClient error: invalid server state
   */
  static final String SIMAPErrorInvalidState = "This operation is not allowed in the current state: %s";  
  /**
   * IMAPClient: No SASL Mechanisms in common between server and client.
   */
  static final String SIMAPErrorNoApplicableSaslMechanisms = "No SASL mechanisms supported by both the client and the server";
  /**
   * IMAPClient: error parsing the server reply
   */
  static final String SIMAPErrorInvalidReply = "Invalid format of server reply: %s";
  /**
   * IMAPClient: invalid line length
   */
  static final String SIMAPErrorInvalidLength = "Line length cannot be lesst then 1000 octets";  
  /**
   * IMAPClient: small length
   */
  static final String SIMAPErrorSmallLength = "Buffer of the specified size cannot hold the already received data";
  
  /**
   * IMAPClient: too long line in a server response
   */
  static final String SIMAPErrorTooLongLine = "Server response contains too long line";
  /**
   * IMAPClient: mailbox information error
   */
  static final String SIMAPErrorMailboxInfoFailed = "Failed to get mailbox information. Server says: %s";
  /**
   * MailAssembler: assembly error
   */
  static final String SIMAPErrorMailAssemblyFailed = "Mail message assembly failed";
  /**
   * MailAssembler: out of buffer
   */
  static final String SIMAPErrorInsufficientBuffer = "Insufficient buffer space";
  /**
  * IMAPClient: Server error
  */
  static final String SIMAPServerError = "Server has reported the error: %s";  
  /**
  * IMAPClient: Server operational error
  */
  static final String SIMAPServerOperationalError = "Server has reported operational error: %s";  

  private static final void finalizeImplicit() 
  {
  }

  /**
   * Appends one space-prefixed keyword per set bit, in fixed order; for example, items 5 (1|4)
   * gives " MESSAGES RECENT". Zero, or only bits above 16, gives the empty string, so a non-empty
   * result always starts with a space.
   */
  public static final String formatStatusItems(short items)
  {
    String result;
    result = SBStrUtils.EmptyString;
    if (items != 0)
    {
      StringBuilder sb = new StringBuilder();
      if ((short) (items & 1) != 0)
        sb.append(" MESSAGES");
      if ((short) (items & 2) != 0)
        sb.append(" UNSEEN");
      if ((short) (items & 4) != 0)
        sb.append(" RECENT");
      if ((short) (items & 8) != 0)
        sb.append(" UIDNEXT");
      if ((short) (items & 16) != 0)
        sb.append(" UIDVALIDITY");
      result = sb.toString();
    }
    return result;
  }

  public static final String changeTimeString(String timeStr, char oldSplitter, char newSplitter)
  {
    String[] strArr = new String[5];
    ArrayHelper.initStrings(strArr, 0);
    String result;
    result = timeStr;
    // Null strings and strings of 10 characters or fewer come back unchanged.
    if (result != null && result.length() > 10)
    {
      // Only a string whose separators sit at indices 2 and 6, as in a dd-Mon-yyyy prefix, is
      // rebuilt; any other layout is returned as is.
      if (result.charAt(2) != oldSplitter || result.charAt(6) != oldSplitter)
        return result;
      String[] myInput = new String[1];
      ArrayHelper.initStrings(myInput, 0);
      myInput[0] = "";
      // The pieces are taken at 1-based positions 1-2, 4-6 and 8 onward, which is everything
      // except the two separators; strArr[1] and strArr[3] replace those separators, so with '-'
      // to '/' the text "dd-Mon-yyyy hh" becomes "dd/Mon/yyyy hh".
      strArr[0] = SBStrUtils.stringSubstring(result, 1, 2);
      char chgChar = newSplitter;
      strArr[1] = String.valueOf(chgChar);
      strArr[2] = SBStrUtils.stringSubstring(result, 4, 3);
      chgChar = newSplitter;
      strArr[3] = String.valueOf(chgChar);
      strArr[4] = SBStrUtils.stringSubstring(result, 8);
      // The joined pieces come back in myInput[0], which becomes the result.
      ArrayHelper.concatStrings(myInput, strArr);
      result = myInput[0];
    }
    return result;
  }
    /**
   * \r\n  hunting: returns the position of the first CRLF in the buffer or -1 if not found
   */
  public static final int crlfPos(byte[] buf)
  {
    int buflen;
    buflen = buf != null ? buf.length : 0;
    return crlfPos(buf, 0, buflen);
  }

  /**
   * Searches from start to the end of buf. A start past the buffer makes the count negative, so
   * the three-argument form returns -1.
   */
  public static final int crlfPos(byte[] buf, int start)
  {
    int buflen;
    buflen = buf != null ? buf.length : 0;
    return crlfPos(buf, start, (buflen - start));
  }

  /**
   * Returns the index of the CR of the first CRLF lying wholly inside [start, start+count), or -1.
   * A null buf counts as length 0, so it always gives -1.
   */
  public static final int crlfPos(byte[] buf, int start, int count)
  {
    int buflen;
    buflen = buf != null ? buf.length : 0;
    int result;
    result = -1;
    // Rejects a start outside the buffer and any window too short to hold two bytes.
    if (start < 0 ||
      start >= buflen ||
      count < 2)
      return result;
    int stop;
    // need to verify start and count
    stop = start + count;
    // A window running past the end, or a start+count that overflows to a negative value, is
    // clamped to the buffer end.
    if (stop > buflen || stop < 0)
      stop = buflen;
    // stop becomes the last index where a CR can still be followed by an LF inside the window; for
    // example, buf "AB\r\n" with start 0 and count 4 gives stop 2.
    stop = stop - 2;
    if (stop < start)
      return result;
    int i;
    // i trails the checked position by one, so each pass tests buf[i+1] and buf[i+2]. The loop
    // returns -1 once position stop has failed and otherwise advances; in the example, positions 0
    // and 1 fail and 2 matches, giving 2.
    for (i = start - 1; (buf[i + 1] & 0xff) != 13 ||
        (buf[i + 1 + 1] & 0xff) != 10; )
      if (stop <= i + 1)
        return result;
      else
        i = i + 1;
    return i + 1;
  }

  public static final void internalInitialize() 
  {
    registerErrors();
  }

  /**
   * Registers descriptions for the whole code range SB_IMAP_ERROR_FIRST to SB_IMAP_ERROR_LAST,
   * then passes the local list to SBUtils.releaseArray inside a one-element outer array.
   */
  public static final void registerErrors()
  {
    String[] aliases = new String[0];
    ArrayHelper.initStrings(aliases, 0);
    String[] alst = getErrorDescriptions();
    SBErrors.registerErrors(alst, SB_IMAP_ERROR_FIRST, SB_IMAP_ERROR_LAST);
    String[][] dummy = new String[1][];
    ArrayHelper.initStringArrays(dummy, 0);
    dummy[0] = alst;
    SBUtils.releaseArray(dummy);
  }

  public static final String[] getErrorDescriptions()
  {
    int lbound;
    String[] result = new String[0];
    ArrayHelper.initStrings(result, 0);
    // There is one slot per error code, 14 here, filled by offset so that result[i] describes code
    // SB_IMAP_ERROR_FIRST + i; ErrorDescriptions must have at least this many entries or indexing
    // it fails.
    String[] myErr = new String[SB_IMAP_ERROR_LAST - SB_IMAP_ERROR_FIRST + 1];
    ArrayHelper.initStrings(myErr, 0);
    result = (String[]) ArrayHelper.copyArray(result ,myErr, false, true);
    lbound = (result == null ? 0 : result.length) - 1;
    for (long i = 0; i <= lbound; i++)
    {
      result[(int)i] = ArrayHelper.ansiToString(ErrorDescriptions[(int)i]);
    }
    return result;
  }

  /**
   * Indexed by error code minus SB_IMAP_ERROR_FIRST; the fill block leaves entries 3, 4 and 10
   * null.
   */
  static AnsiString[] ErrorDescriptions = new AnsiString[14];
  static
  {
    ArrayHelper.initObjects(ErrorDescriptions, 0);
  }

  /**
   * Indexed by the state's fpcOrdinal: 0 is Not Authenticated, 1 is Authenticated and 2 is
   * Selected.
   */
  static String[] stateNames = new String[3];
  static
  {
    ArrayHelper.initStrings(stateNames, 0);
  }

  /**
   * Always throws. 92172 is SB_IMAP_ERROR_FIRST + 11, that is SB_IMAP_ERROR_INVALID_STATE. Because
   * the state name is looked up by ordinal, an ordinal outside 0..2 raises
   * ArrayIndexOutOfBoundsException before the IMAP error is built.
   */
  public static final void raiseInvalidStateError(TSBIMAPState state)
  {
    throw new EElIMAPError(92172, "This operation is not allowed in the current state: %s", stateNames[state.fpcOrdinal()]);
  }

  public static final boolean stringIsASCII(String Str)
  {
    int hbound;
    hbound = Str == null ? 0 : Str.length();
    if (hbound < 1)
      return true;
    // i is 1-based, and the loop ends after the char at index hbound - 1 passes.
    for (long i = 1; ; i++)
    {
      boolean isNonAscii = false;
      // Characters from 0x7F upward are not accepted.
      isNonAscii = Str.charAt((int)i - 1) >= 0x7f;
      if (!isNonAscii)
      {
        if (hbound <= i)
          break;
      }
      else
        return false;
    }
    return true;
  }

  // call counter
  static long G_TickCounter = 0;
  static int tickMax = 24;

  /**
   * Adds one to G_TickCounter on each call.
   */
  public static final void tickCounter()
  {
    G_TickCounter ++;
  }

  /**
   * This block comes after the allocation of ErrorDescriptions and stateNames in text order, so
   * both arrays exist before they are filled. internalInitialize runs last, so registerErrors
   * reads the filled table during class loading.
   */
  static
  {
    ErrorDescriptions[0] = AnsiString.fromString("Cannot perform this operation on closed connection");
    ErrorDescriptions[1] = AnsiString.fromString("Cannot perform this operation on open connection");
    ErrorDescriptions[2] = AnsiString.fromString("No IMAP server address specified");
    ErrorDescriptions[3] = null;
    ErrorDescriptions[4] = null;
    ErrorDescriptions[5] = AnsiString.fromString("No complete reply received");
    ErrorDescriptions[6] = AnsiString.fromString("Invalid format of server reply");
    ErrorDescriptions[7] = AnsiString.fromString("Line length cannot be lesst then 1000 octets");
    ErrorDescriptions[8] = AnsiString.fromString("Buffer of the specified size cannot hold the already received data");
    ErrorDescriptions[9] = AnsiString.fromString("Server response contains too long line");
    ErrorDescriptions[10] = null;
    ErrorDescriptions[11] = AnsiString.fromString("Operation is not allowed in the current state");
    ErrorDescriptions[12] = AnsiString.fromString("No SASL mechanisms supported by both the client and the server");
    ErrorDescriptions[13] = AnsiString.fromString("Authorization failed");
    stateNames[0] = "Not Authenticated";
    stateNames[1] = "Authenticated";
    stateNames[2] = "Selected";
    internalInitialize();
  }
}

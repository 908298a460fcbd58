package obnorix.FTPS.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

/**
 * A collection of messages used by FTP(S) Server in reply to commands.
 *	
 */
public class TElFTPSServerMessageTable extends DestructibleObject 
{

  /**
   * A list of command names, which messages are overridden by this message table.
   */
  protected TElStringList FCommands;

  /**
   * A list of messages, which are overriding the default messages.
   */
  protected TElStringList FMessages;

  /**
   * A list of messages' codes, which are overriding the default messages.
   */
  protected int[] FCodes;

  /**
   * Greeting string of FTPS Server.
   *	
   */
  protected String FGreeting;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Redefines a message associated with <i>code</i> response code.
   * 
   * 	
   * @param code Response code to be associated with <i>Message</i>.
   * @param message Message to be associated with <i>Code</i>.
   */
  public final void setMessage(int code, String message)
  {
    setMessage(code, message, "");
  }

  /**
   * Redefines a message associated with <i>Code</i> response code for the given command.
   * 
   * @param code Response code to be associated with <i>Message</i>.
   * @param message Message to be associated with <i>Code</i>.
   * @param command Command to which this message is returned.
   */
  public final void setMessage(int code, String message, String command)
  {
    int i,l;

    // Commands are stored upper-cased, so "user" and "USER" refer to the same entry, both here and
    // in getMessage.
    String sCmd = SBStrUtils.upperCase(command);

    l = (FCodes != null ? FCodes.length : 0);
    if (l > 0)
      for (i = 0; i <= l - 1; i++)
      {
        // An entry is keyed by code and upper-cased command together. One code can therefore hold
        // a code-only message (empty command) and one message per command. A match only replaces
        // the text, so there are no duplicate keys.
        if ((FCodes[i] == code) && (SBStrUtils.compareStr(FCommands.getString(i), sCmd) == 0))
        {
          FMessages.setString(i, message);
          return;
        }
      }

    // With no match, the codes array grows by one, keeping the existing codes, and the new code
    // goes into the last slot. The command and message appended next land at that same index, so
    // the three collections must always change together.
    FCodes = (int[])ArrayHelper.copyArray(FCodes, new int[(FCodes != null ? FCodes.length : 0) + 1], false, true);

    FCodes[FCodes.length - 1] = code;
    FCommands.add(sCmd);
    FMessages.add(message);

  }

  @Override
  public void Destroy() 
  {
    super.Destroy();
    Object[] tempObjectArray0;
    // freeAndNil takes a one-element array so it can replace the reference. The field is read back
    // from that slot afterwards. The messages list repeats the pattern.
    tempObjectArray0 = new Object[1];
    tempObjectArray0[0] = FCommands;
    SBUtils.freeAndNil(tempObjectArray0);
    FCommands = (TElStringList)tempObjectArray0[0];
    Object[] tempObjectArray1;
    tempObjectArray1 = new Object[1];
    tempObjectArray1[0] = FMessages;
    SBUtils.freeAndNil(tempObjectArray1);
    FMessages = (TElStringList)tempObjectArray1[0];
  }

  /**
   * Erases all messages stored in message table.
   */
  public final void clear()
  {
    // All three collections are emptied together, so the indices stay aligned.
    FCommands.clear();
    FMessages.clear();
    FCodes = new int[0];
  }


  public String getGreeting() 
  {
  	return FGreeting;
  }

  /**
   * Returns an assigned message for a given Code and for a given Command,
   * i.e. the message which is returned in FTPS reply for the given command.
   *
   * <p>If no message is assigned for this code and this command, the message
   * assigned for this code without a command is returned, or an empty string
   * if there is none.
   * 
   * 	
   * @param code Response code of the message.
   * @param command Command the message is returned for.
   */
  public final String getMessage(int code, String command)
  {
    int i;
    String sCmd, Result = "";
    sCmd = SBStrUtils.upperCase(command);

    // An entry for this exact command wins at once. Otherwise the entry for this code with an
    // empty command is the fallback, whatever its position. If neither exists, the empty string is
    // returned.
    for (i = 0; i <= (FCodes != null ? FCodes.length : 0) - 1; i++)
      if (FCodes[i] == code)
      {
        if (SBStrUtils.compareStr(FCommands.getString(i), sCmd) == 0)
        {
          Result = FMessages.getString(i);
          return Result;
        }
        else
          if ((FCommands.getString(i)) == null || (FCommands.getString(i)).length() == 0)
            Result = FMessages.getString(i);
      }

    return Result;

  }

  /**
   * Restores default messages, discarding all the custom messages.
   */
  public final void setDefaults()
  {

    // Entries are written through setMessage, so each default overwrites any entry with the same
    // code and command. Entries under other keys stay in the table. The greeting holds a CRLF, so
    // it spans two lines.
    FGreeting = "ObnoRix FTPS server ready.\r\n" + "Library version 24.0.8970.0";

    
    setMessage(125, "Data connection already open; transfer starting.");
    setMessage(150, "Status okay; about to open data connection.");
    setMessage(225, "%cmd% command successfull.");
    setMessage(226, "Closing data connection.");
    setMessage(200, "Command okay.");
    setMessage(250, "Requested action okay, completed");
    setMessage(421, "Service not available, closing control connection.");
    setMessage(425, "Can't open data connection.");
    setMessage(426, "Connection closed; transfer aborted.");
    setMessage(450, "Requested file action not taken.");
    setMessage(451, "Requested action aborted: local error in processing.");
    setMessage(500, "'%cmd% %param%' : syntax error in parameters or arguments.");
    setMessage(501, "Syntax error in parameters or arguments.");
    setMessage(502, "Command %cmd% not implemented.");
    setMessage(530, "Please login with USER and PASS");
    setMessage(550, "Requested action not taken");

    setMessage(504, "Command not implemented for that parameter.");
    setMessage(534, "Request denied for policy reasons.");
    setMessage(452, "Disc quota exceeded.");
    
    // USER
    setMessage(230, "User logged in, proceed.", "USER");
    setMessage(331, "User name okay, need password.", "USER");
    setMessage(332, "Need account for login.", "USER");
    setMessage(530, "Not logged in.", "USER");
    // PASS
    setMessage(230, "User logged in, proceed.", "PASS");
    setMessage(530, "Not logged in.", "PASS");
    setMessage(503, "Bad sequence of commands. Login with USER first.", "PASS");
    setMessage(332, "Need account for login.", "PASS");
    // PWD 
    setMessage(257, "\"%dir%\" is current directory", "PWD");
    // MKD
    setMessage(257, "\"%dir%\" created.", "MKD");
    // REST
    setMessage(350, "Restarting at %pos%. Send STORE or RETRIEVE to initiate transfer", "REST");
    //CWD
    setMessage(250, "Directory change successful.", "CWD");
    // ABOR
    setMessage(226, "ABOR command successful.", "ABOR");
    // QUIT
    setMessage(221, "Service closing control connection.", "QUIT");
    // RNFR
    setMessage(350, "File exists, ready for destination name", "RNFR");
    setMessage(211, "Extended features supported", "FEAT");
    setMessage(501, "\"%param%\" : no options supported", "OPTS");
    setMessage(227, "Entering Passive Mode %address%.", "PASV");
    setMessage(250, "Listing %path%", "MLST");
    setMessage(226, "LIST completed", "LIST");
    setMessage(550, "The system cannot find the path specified.", "LIST");
    setMessage(226, "NLST completed", "NLST");
    setMessage(226, "MLSD completed", "MLSD");
    setMessage(200, "FTPSBlackbox Server status:\r\n%status%", "STAT");
    setMessage(450, "Status not available", "STAT");
    setMessage(212, "Status of %param%:\r\n%status%End of status.", "STAT");
    setMessage(213, "Status of %param%:\r\n%status%End of status.", "STAT");
    setMessage(234, "Security data exchange complete.", "AUTH");
    setMessage(533, "Command channel is not secured", "CCC");
    setMessage(220, "Service ready for new user", "REIN");

    setMessage(550, "The system cannot find the file specified.", "SIZE");

    setMessage(214, "ObnoRix-based FTP/FTPS server. The following commands are supported:\r\n" +
      "  ABOR\r\n  APPE\r\n  AUTH\r\n  CCC\r\n  CDUP\r\n  CWD\r\n  DELE\r\n" +
      "  EPRT\r\n  EPSV\r\n  FEAT\r\n  HELP\r\n  HOST\r\n  LIST\r\n  MDTM\r\n" +
      "  MKD\r\n  MLSD\r\n  MLST\r\n  NLST\r\n  NOOP\r\n  OPTS\r\n  PASS\r\n" +
      "  PASV\r\n  PBSZ\r\n  PORT\r\n  PROT\r\n  PWD\r\n  QUIT\r\n  REIN\r\n" +
      "  REST\r\n  RETR\r\n  RMD\r\n  RNFR\r\n  RNTO\r\n  SIZE\r\n  STAT\r\n" +
      "  STOR\r\n  SYST\r\n  TYPE\r\n  USER\r\n%code% End of HELP\r\n", "HELP");

    setMessage(522, "Network protocol not supported, use (%param%)", "EPRT");
    setMessage(229, "Entering Extended Passive Mode (%param%)", "EPSV");
    setMessage(522, "Network protocol not supported, use (%param%)", "EPSV");
    setMessage(553, "Requested action not taken. File name not allowed.");
  }

  public void setGreeting(String value) 
  {
  	FGreeting = value;
  }

  public TElFTPSServerMessageTable() {
  	super();
  	FCommands = new TElStringList();
  	FMessages = new TElStringList();
  	// The table starts empty, not null. Default messages are only present after setDefaults.
  	FCodes = new int[0];
  }

  public static void fpc_init_typed_consts_helper() 
  {
  }

}

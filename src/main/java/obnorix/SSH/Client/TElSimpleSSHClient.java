/*
 * Wraps an SSH client connection as a blocking, single-channel session. open() builds one shell,
 * command or subsystem tunnel from the configured fields, binds this object as that tunnel's open,
 * close and error handler, and pumps doMessageLoop until the transport is active and onTunnelOpen
 * has set FConnection. Channel data and extended data arrive through onTunnelData and
 * onTunnelExtData, which append to FDataBuf and FExtDataBuf. receiveData and the text readers
 * drain those buffers, and they run the message loop only while both buffers are empty. sendData,
 * sendText and sendEOF write through FConnection. internalExecuteCommand either opens a fresh
 * session or, when one is already active, adds a per-call command tunnel through prepareTunnel,
 * then polls for output until the session ends or FCommandTimeout passes.
 */
package obnorix.SSH.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SSH.SBSSHCommon;
import obnorix.SSH.TElCommandSSHTunnel;
import obnorix.SSH.TElCustomSSHTunnel;
import obnorix.SSH.TElInteractiveSSHTunnel;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TElShellSSHTunnel;
import obnorix.SSH.TElSubsystemSSHTunnel;
import obnorix.SSH.TElTerminalInfo;
import obnorix.SSH.TSSHChannelCloseEvent;
import obnorix.SSH.TSSHCloseType;
import obnorix.SSH.TSSHCommandCompletedEvent;
import obnorix.SSH.TSSHCommandExecutionEvent;
import obnorix.SSH.TSSHDataEvent;
import obnorix.SSH.TSSHErrorEvent;
import obnorix.SSH.TTunnelErrorEvent;
import obnorix.SSH.TTunnelEvent;

public class TElSimpleSSHClient extends TElSSHBaseClient  
{



  
  /**
   * Set to true at the start of every receiveData call and required by its wait loop together with
   * empty buffers and an active client.
   */
  protected boolean FDataReceived;
  
  /**
   * Channel of the current tunnel. onTunnelOpen sets it, and onTunnelClose, open and prepareTunnel
   * clear it. The wait loops in open and prepareTunnel end once it is non-null, and sends are
   * skipped while it is null.
   */
  protected TElSSHTunnelConnection FConnection;
  
  /**
   * User handler for tunnel errors, invoked with this client as sender by handleTunnelError and
   * doTunnelError when a method is bound.
   */
  protected TSSHErrorEvent FOnTunnelError;
  
  /**
   * Last error reported by a tunnel, reset to 0 by open and prepareTunnel. A non-zero value ends
   * their wait loops and, with FRaiseExceptionOnTunnelFailure, makes them throw.
   */
  protected int FTunnelErrorCode;
  
  /**
   * A non-empty value makes open create a subsystem tunnel instead of a command or shell tunnel.
   */
  protected String FSubsystem;
  
  protected TSSHCommandExecutionEvent FOnSendCommandRequest;
  
  protected TSSHCommandCompletedEvent FOnCommandCompleted;
  
  /**
   * Environment entries copied into each tunnel that open or prepareTunnel creates.
   */
  protected TElStringList FEnvironment;
  
  /**
   * Entry 0 is the Command property. open copies every entry, in order, into a command tunnel, and
   * an empty list selects shell mode.
   */
  protected TElStringList FCommands;
  
  /**
   * Copied into each new shell or command tunnel. Subsystem tunnels do not receive it.
   */
  protected boolean FRequestTerminal;
  
  protected TElTerminalInfo FTerminalInfo;
  
  /**
   * Exit status, signal and message of the last channel. copyExitInfo fills them when a channel
   * closes, and they are reset before each command request and at open.
   */
  protected int FExitStatus;
  
  protected String FExitSignal;
  
  protected String FExitMessage;
  
  /**
   * Extended data type of the last extended chunk. It is overwritten only when that chunk came
   * from a TElSSHClientTunnelConnection.
   */
  protected int FExtDataType;
  
  /**
   * Pending extended bytes occupy indexes 0 to FExtDataLen - 1. The array can be longer than
   * FExtDataLen until receiveData shrinks it.
   */
  protected byte[] FExtDataBuf;
  
  protected int FExtDataLen;
  
  /**
   * When true, onTunnelOpen closes the local side of a command or subsystem channel as soon as it
   * opens.
   */
  protected boolean FSendCommandEOF;
  
  /**
   * When true, internalExecuteCommand sleeps longer between polls after many idle rounds. When
   * false, it never sleeps between polls.
   */
  protected boolean FThrottleControl;
  
  /**
   * When true, internalExecuteCommand throws after a timeout. When false, it returns the output
   * collected so far.
   */
  protected boolean FRaiseExceptionOnCommandTimeout;
  
  /**
   * Decides whether a non-zero FTunnelErrorCode ends the wait loops in open and makes open and
   * prepareTunnel throw.
   */
  protected boolean FRaiseExceptionOnTunnelFailure;
  
  /**
   * When true and the internal socket is used, each sendData call then processes any bytes the
   * socket already has ready.
   */
  protected boolean FCheckForIncomingDataOnSend;
  
  /**
   * Closes the transport, frees the tunnel and discards both receive buffers. The socket is closed
   * silently only when no session is active. FSocketSilentClose is reset in finally so the flag
   * cannot carry into a later close. The buffers are replaced by empty arrays so that a later
   * session does not see leftover output.
   */
  public final void close()
  {
    
    if (!getActive())
    {
      FSocketSilentClose = true;
    }
    else
    {
      FSocketSilentClose = false;
    }
    
    try
    {
      FClient.close(FSocketSilentClose);
    }
    finally
    {
      FSocketSilentClose = false;
    }
    
    releaseTunnel();
    
    FDataLen = 0;
    FDataBuf = new byte[0];
    FExtDataLen = 0;
    FExtDataBuf = new byte[0];
  }
  
  /**
   * With flush set, pumps the message loop until the channel has no unsent data, the client goes
   * inactive or an error is recorded, and then performs the full close. A message-loop failure
   * records 501 in FErrorCode, which ends the loop at the next check.
   */
  @Override
  public void close(boolean flush)
  {
    if (flush)
    {
      // wait until the pending channel data has been sent
      while ((FConnection != null) && FConnection.getHasUnsentData() && FClient.getActive() && (FErrorCode == 0))
      {
        if (!doMessageLoop(false))
        {
          FErrorCode = 501;
          doError(this, FErrorCode);
        }
      }
    }
    
    close();
  }
  
  @Override
  public boolean canReceive(int msTimeout)
  {
    boolean result = false;
    if ((FDataLen > 0) || (FExtDataLen > 0))
    {
      return true;
    }
    if (msTimeout != -2)
    {
      result = super.canReceive(msTimeout);
    }
    
    return result;
  }
  
  public final void copyExitInfo(TElSSHTunnelConnection conn)
  {
    FExitStatus = conn.getExitStatus();
    FExitSignal = conn.getExitSignal();
    FExitMessage = conn.getExitMessage();
  }
  
  /**
   * Fires the completion handler only when a method is bound to it.
   */
  public final void doCommandCompleted(String command, int exitCode, String 
      exitMessage, String exitSignal)
  {
    if (FOnCommandCompleted.method.method != null)
    {
      FOnCommandCompleted.invoke(this, command, exitCode, exitMessage, exitSignal);
    }
  }
  
  @Override
  public boolean dataAreInBuffers()
  {
    return (FDataLen > 0) || (FExtDataLen > 0);
  }
  
  /**
   * Close handler bound to the channel in onTunnelOpen. For any TElSSHTunnelConnection it copies
   * the exit info. For a command tunnel it also reports completion, naming Commands[ActiveCommand]
   * when that index is within range and otherwise the tunnel's Command. For example, ActiveCommand
   * 1 with two commands reports entry 1, while ActiveCommand 2 falls back to getCommand().
   */
  public final void doConnClosed(DestructibleObject sender, TSSHCloseType closeType)
  {
    TElSSHTunnelConnection conn;
    if (sender instanceof TElSSHTunnelConnection)
    {
      conn = (TElSSHTunnelConnection)sender;
      copyExitInfo(conn);
      if (conn.getTunnel() instanceof TElCommandSSHTunnel)
      {
        doCommandCompleted((((TElCommandSSHTunnel)conn.getTunnel()).getActiveCommand() < 0) || (((TElCommandSSHTunnel)conn.getTunnel()).getCommands().getCount() <= ((TElCommandSSHTunnel)conn.getTunnel()).getActiveCommand()) ? ((TElCommandSSHTunnel)conn.getTunnel()).getCommand() : ((TElCommandSSHTunnel)conn.getTunnel()).getCommands().getString(((TElCommandSSHTunnel)conn.getTunnel()).getActiveCommand()), conn.getExitStatus(), conn.getExitMessage(), conn.getExitSignal());
      }
      
    }
  }
  
  /**
   * Bound to FClient in the constructor. It forwards to the user handler and then resets the exit
   * info, so values from the previous command are not reported for the new one.
   */
  public final void doSendCommandRequest(DestructibleObject sender, String command, 
      int userData)
  {
    if (FOnSendCommandRequest.method.method != null)
    {
      FOnSendCommandRequest.invoke(this, command, userData);
    }
    
    FExitStatus = 0;
    FExitSignal = "";
    FExitMessage = "";
  }
  
  public final void doTunnelError(DestructibleObject sender, int errorCode)
  {
    if (FOnTunnelError.method.method != null)
    {
      FOnTunnelError.invoke(this, errorCode);
    }
  }
  
  /**
   * Runs the command with useUTF8 true and closes the session afterwards. Because useUTF8 is true,
   * extended data is merged into the returned bytes. The side array is released before the method
   * returns.
   */
  public final byte[] executeCommand(String command)
  {
    byte[] commandOutput = new byte[0];
    byte[][] outputRef = new byte[1][];
    ArrayHelper.initByteArrays(outputRef, 0);
    outputRef[0] = commandOutput;
    byte[] result = internalExecuteCommand(command, outputRef, true, false);
    commandOutput = outputRef[0];
    byte[][] releaseRef = new byte[1][];
    ArrayHelper.initByteArrays(releaseRef, 0);
    releaseRef[0] = commandOutput;
    SBUtils.releaseArray(releaseRef);
    return result;
  }
  
  /**
   * <p>
   * Executes the specified command and returns its output.
   * </p>
   * 
   */
  public final byte[] executeCommand(String command, boolean useUTF8)
  {
    byte[] commandOutput = new byte[0];
    byte[][] outputRef = new byte[1][];
    ArrayHelper.initByteArrays(outputRef, 0);
    outputRef[0] = commandOutput;
    // Here useUTF8 only chooses where extended data goes. True merges it into the result; false
    // collects it in the side array, which is released below and is not returned.
    byte[] result = internalExecuteCommand(command, outputRef, useUTF8, false);
    commandOutput = outputRef[0];
    byte[][] releaseRef = new byte[1][];
    ArrayHelper.initByteArrays(releaseRef, 0);
    releaseRef[0] = commandOutput;
    SBUtils.releaseArray(releaseRef);
    return result;
  }
  
  /**
   * <p>
   * Executes the specified command and returns its output.
   * </p>
   * 
   */
  public final byte[] executeCommand(String command, boolean useUTF8, 
      boolean leaveConnectionOpen)
  {
    byte[] commandOutput = new byte[0];
    byte[][] outputRef = new byte[1][];
    ArrayHelper.initByteArrays(outputRef, 0);
    outputRef[0] = commandOutput;
    // With leaveConnectionOpen true, the session stays connected after the command, so later calls
    // can add command tunnels to it.
    byte[] result = internalExecuteCommand(command, outputRef, useUTF8, leaveConnectionOpen);
    commandOutput = outputRef[0];
    byte[][] releaseRef = new byte[1][];
    ArrayHelper.initByteArrays(releaseRef, 0);
    releaseRef[0] = commandOutput;
    SBUtils.releaseArray(releaseRef);
    return result;
  }
  
  /**
   * Error handler bound to tunnels in open and prepareTunnel. A reported code of 0 is stored as
   * 705, so FTunnelErrorCode is always non-zero after any report and the wait loops notice it. The
   * user handler still receives the original code.
   */
  public final void handleTunnelError(DestructibleObject sender, int errorCode, 
      DestructibleObject tunnel)
  {
    if (errorCode == 0)
    {
      FTunnelErrorCode = 705;
    }
    else
    {
      FTunnelErrorCode = errorCode;
    }
    
    if (FOnTunnelError.method.method != null)
    {
      FOnTunnelError.invoke(this, errorCode);
    }
  }
  
  /**
   * Copies the exit info before clearing FConnection. Once it is cleared, getActive turns false
   * for shell and subsystem tunnels, which ends receive and execute loops.
   */
  public final void onTunnelClose(DestructibleObject sender, TElSSHTunnelConnection 
      conn)
  {
    copyExitInfo(conn);
    FConnection = null;
  }
  
  /**
   * Data handler bound in onTunnelOpen. It appends each chunk after the FDataLen pending bytes
   * and, when the array is too short, grows it to exactly the new total. For example, with 10
   * bytes pending, a 6-byte chunk makes NewLen 16 and is copied to offset 10.
   */
  public final void onTunnelData(DestructibleObject sender, byte[] buffer)
  {
    int Len;
    int NewLen;


    // Logging runs only when a dumper exists and its level is not the first ordinal.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      Len = 0;
      if (buffer != null)
      {
        Len = buffer.length;
      }
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
        "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "OnTunnelData", 
        "Tunnel data received (" + SBStrUtils.intToStr(Len) + " bytes)");
    }
    
    // Empty or null chunks are dropped after logging, so FDataLen is unchanged.
    if ((buffer == null) || (buffer.length == 0))
    {
      return;
    }
    
    // copy data to internal buffer
    
    if (buffer == null)
    {
      Len = 0;
    }
    else
    {
      Len = buffer.length;
    }
    
    NewLen = FDataLen + Len;
    if ((FDataBuf == null ? 0 : FDataBuf.length) < NewLen)
    {
      FDataBuf = (byte[])(ArrayHelper.resizeArray(FDataBuf, new byte[NewLen], false, true));
    }
    
    SBBufferUtils.sbMove(buffer, 0, FDataBuf, FDataLen, Len);
    FDataLen += Len;
  }
  
  /**
   * Extended-data handler bound in onTunnelOpen. It appends to FExtDataBuf the same way
   * onTunnelData appends to FDataBuf, with no early return on an empty chunk. It also records the
   * extended data type when the sender is a client tunnel connection.
   */
  public final void onTunnelExtData(DestructibleObject sender, byte[] 
      buffer)
  {
    int Len;
    int NewLen;


    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      Len = 0;
      if (buffer != null)
      {
        Len = buffer.length;
      }
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
        "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "OnTunnelExtData", 
        "Tunnel extended data received (" + SBStrUtils.intToStr(Len) + " bytes)");
    }
    
    // copy data to internal buffer
    
    if (buffer == null)
    {
      Len = 0;
    }
    else
    {
      Len = buffer.length;
    }
    
    NewLen = FExtDataLen + Len;
    if ((FExtDataBuf == null ? 0 : FExtDataBuf.length) < NewLen)
    {
      FExtDataBuf = (byte[])(ArrayHelper.resizeArray(FExtDataBuf, new byte[NewLen], false, true));
    }
    
    SBBufferUtils.sbMove(buffer, 0, FExtDataBuf, FExtDataLen, Len);
    FExtDataLen += Len;
    
    if (sender instanceof TElSSHClientTunnelConnection)
    {
      FExtDataType = ((TElSSHClientTunnelConnection)sender).getExtendedDataType();
    }
  }
  
  /**
   * Open handler for tunnels. It stores the channel and binds the channel's data, extended-data
   * and close events to this object by method name. Class.forName("[B") yields the byte[] class so
   * that the reflective lookup matches the handler signatures. A connection that is not a
   * TElSSHClientTunnelConnection fails the cast.
   */
  public final void onTunnelOpen(DestructibleObject sender, TElSSHTunnelConnection 
      conn) throws ClassNotFoundException
  {
    FConnection = (TElSSHClientTunnelConnection)conn;
    
    FConnection.setOnData(new TSSHDataEvent(this, "onTunnelData", new Class[]{DestructibleObject.class, Class.forName("[B")}));
    FConnection.setOnExtendedData(new TSSHDataEvent(this, "onTunnelExtData", new Class[]{DestructibleObject.class, Class.forName("[B")}));
    FConnection.setOnClose(new TSSHChannelCloseEvent(this, "doConnClosed", new Class[]{DestructibleObject.class, TSSHCloseType.class}));
    // Command and subsystem tunnels with FSendCommandEOF set close their local side right after
    // opening. Shell tunnels are never closed here.
    if (((FConnection.getTunnel() instanceof TElCommandSSHTunnel) || (FConnection.getTunnel() instanceof TElSubsystemSSHTunnel)) && FSendCommandEOF)
    {
      FConnection.closeLocal(false);
    }
  }
  
  /**
   * Reads up to count bytes of regular data into buffer at offset and returns how many bytes were
   * copied. Extended capacity is passed as 0, so extended data stays buffered for a later read.
   */
  public final int receiveData(byte[] buffer, int offset, int count, boolean useUTF8)
  {
    int result = 0;
    TSBInteger OutSize = new TSBInteger();
    TSBInteger ExtOutSize = new TSBInteger();
    
    byte[] TempBuf = new byte[0];
    byte[] ExtTempBuf = new byte[0];
    
    // OutSize is in/out: it holds the capacity going into the four-argument receiveData and the
    // copied count coming out.
    TSBInteger.assign(count).fpcDeepCopy(OutSize);
    TSBInteger.assign(0).fpcDeepCopy(ExtOutSize);
    
    TempBuf = (byte[])(ArrayHelper.resizeArray(TempBuf, new byte[TSBInteger.assign(OutSize)], false, true));
    
    try
    {
      receiveData(TempBuf, OutSize, ExtTempBuf, ExtOutSize);
      result = TSBInteger.assign(OutSize);
      SBBufferUtils.sbMove(TempBuf, 0, buffer, offset, TSBInteger.assign(
              OutSize));
    }
    finally
    {
      // The temporary arrays are released even when receiveData throws.
      byte[][] bufRef = new byte[1][];
      ArrayHelper.initByteArrays(bufRef, 0);
      bufRef[0] = TempBuf;
      SBUtils.releaseArray(bufRef);
      byte[][] extBufRef = new byte[1][];
      ArrayHelper.initByteArrays(extBufRef, 0);
      extBufRef[0] = ExtTempBuf;
      SBUtils.releaseArray(extBufRef);
    }
    
    return result;
  }
  
  /**
   * Waits like receiveData, then takes up to 32768 bytes of extended data and decodes them with
   * the client's UTF-8 setting. If only regular data is pending, it returns an empty string at
   * once and leaves that data buffered.
   */
  public final String receiveExtendedText()
  {
    String result;
    TSBInteger OutSize = new TSBInteger();
    TSBInteger ExtOutSize = new TSBInteger();
    
    byte[] TempBuf = new byte[0];
    byte[] ExtTempBuf = new byte[0];
    
    TSBInteger.assign(0).fpcDeepCopy(OutSize);
    TSBInteger.assign(32768).fpcDeepCopy(ExtOutSize);
    
    ExtTempBuf = (byte[])(ArrayHelper.resizeArray(ExtTempBuf, new byte[TSBInteger.assign(
            ExtOutSize)], false, true));
    
    try
    {
      receiveData(TempBuf, OutSize, ExtTempBuf, ExtOutSize);
      
      // Trims the array to the received count so that decoding does not include the unused tail of
      // the 32768-byte buffer.
      ExtTempBuf = (byte[])(ArrayHelper.resizeArray(ExtTempBuf, new byte[TSBInteger.assign(
              ExtOutSize)], false, true));
      result = SBSSHCommon.sshDecodeString(ExtTempBuf, getUseUTF8(), null);
    }
    finally
    {
      byte[][] bufRef = new byte[1][];
      ArrayHelper.initByteArrays(bufRef, 0);
      bufRef[0] = TempBuf;
      SBUtils.releaseArray(bufRef);
      byte[][] extBufRef = new byte[1][];
      ArrayHelper.initByteArrays(extBufRef, 0);
      extBufRef[0] = ExtTempBuf;
      SBUtils.releaseArray(extBufRef);
    }
    
    return result;
  }
  
  /**
   * <p>
   * Receives text data from the SSH server.
   * </p>
   * 
   */
  public final String receiveText()
  {
    String result;
    TSBInteger OutSize = new TSBInteger();
    TSBInteger ExtOutSize = new TSBInteger();
    
    byte[] TempBuf = new byte[0];
    byte[] ExtTempBuf = new byte[0];
    
    // Asks for at most 32768 regular bytes and no extended bytes, so extended data stays in
    // FExtDataBuf. If only extended data was pending, the result is empty.
    TSBInteger.assign(32768).fpcDeepCopy(OutSize);
    TSBInteger.assign(0).fpcDeepCopy(ExtOutSize);
    
    TempBuf = (byte[])(ArrayHelper.resizeArray(TempBuf, new byte[TSBInteger.assign(
            OutSize)], false, true));
    
    try
    {
      receiveData(TempBuf, OutSize, ExtTempBuf, ExtOutSize);
      
      TempBuf = (byte[])(ArrayHelper.resizeArray(TempBuf, new byte[TSBInteger.assign(
              OutSize)], false, true));
      result = SBSSHCommon.sshDecodeString(TempBuf, getUseUTF8(), null);
    }
    finally
    {
      byte[][] bufRef = new byte[1][];
      ArrayHelper.initByteArrays(bufRef, 0);
      bufRef[0] = TempBuf;
      SBUtils.releaseArray(bufRef);
      byte[][] extBufRef = new byte[1][];
      ArrayHelper.initByteArrays(extBufRef, 0);
      extBufRef[0] = ExtTempBuf;
      SBUtils.releaseArray(extBufRef);
    }
    
    return result;
  }
  
  /**
   * Reads both streams in one call, up to 32768 bytes each, and deep-copies the decoded strings
   * into the two out parameters. Either string can be empty.
   */
  public final void receiveText(TSBString text, TSBString extText)
  {
    TSBInteger OutSize = new TSBInteger();
    TSBInteger ExtOutSize = new TSBInteger();

    // Both out records are initialised first, so they hold a defined value even if receiveData
    // throws.
    text.fpcInitializeRec();
    extText.fpcInitializeRec();
    
    byte[] TempBuf = new byte[0];
    byte[] ExtTempBuf = new byte[0];
    
    TSBInteger.assign(32768).fpcDeepCopy(OutSize);
    TSBInteger.assign(32768).fpcDeepCopy(ExtOutSize);
    
    TempBuf = (byte[])(ArrayHelper.resizeArray(TempBuf, new byte[TSBInteger.assign(
            OutSize)], false, true));
    ExtTempBuf = (byte[])(ArrayHelper.resizeArray(ExtTempBuf, new byte[TSBInteger.assign(
            ExtOutSize)], false, true));
    
    try
    {
      receiveData(TempBuf, OutSize, ExtTempBuf, ExtOutSize);
      
      TempBuf = (byte[])(ArrayHelper.resizeArray(TempBuf, new byte[TSBInteger.assign(
              OutSize)], false, true));
      ExtTempBuf = (byte[])(ArrayHelper.resizeArray(ExtTempBuf, new byte[TSBInteger.assign(
              ExtOutSize)], false, true));
      
      TSBString.assign(SBSSHCommon.sshDecodeString(TempBuf, getUseUTF8(), null)).fpcDeepCopy(text);
      TSBString.assign(SBSSHCommon.sshDecodeString(ExtTempBuf, getUseUTF8(), null)).fpcDeepCopy(extText);
    }
    finally
    {
      byte[][] bufRef = new byte[1][];
      ArrayHelper.initByteArrays(bufRef, 0);
      bufRef[0] = TempBuf;
      SBUtils.releaseArray(bufRef);
      byte[][] extBufRef = new byte[1][];
      ArrayHelper.initByteArrays(extBufRef, 0);
      extBufRef[0] = ExtTempBuf;
      SBUtils.releaseArray(extBufRef);
    }
  }
  
  /**
   * Core read used by every receive method. count and extCount are in/out: on entry they give the
   * capacity to take from each stream, and on exit they give the bytes actually copied. The method
   * waits only while both buffers are empty. Bytes that are not taken are shifted to the front of
   * their buffer for the next call.
   */
  public final void receiveData(byte[] buffer, TSBInteger count, byte[] 
      extBuffer, TSBInteger extCount)
  {
    int TmpInt;
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
        "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "ReceiveData", "Start");
    }
    
    // Records the time of this operation in FLastOpTick.
    FLastOpTick = (int)(SBDateUtils.getTickCount());
    
    FDataReceived = true;
    // Each round pumps the message loop once and then processes socket data. The handlers fill the
    // buffers and end the loop, and so does client shutdown.
    while ((FDataLen == 0) && (FExtDataLen == 0) && FDataReceived && FClient.getActive())
    {
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "ReceiveData", 
          "Size is greater than FDataLen. Calling DoMessageLoop.");
      }
      
      // receive more data
      if (!doMessageLoop(true))
      {
        // A failed message loop throws with code 94209, and 501 is formatted into the message.
        throw new EElSimpleSSHClientError(94209, "Connection error %d", 501);
      }
      
      try
      {
        // An EElSimpleSSHClientError from dataAvailable is logged and ends the wait. Whatever is
        // buffered is then returned, possibly nothing.
        FClient.dataAvailable();
      }
      catch (EElSimpleSSHClientError E)
      {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
          SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, 
            getInternalObjectID(), "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", 
            "ReceiveData", E);
        }
        
        // an error while processing received data ends the wait
        break;
      }
    }
    
    
    if (FDataLen > 0)
    {
      // Copies min(count, FDataLen). With 100 bytes pending and count 30, 30 bytes are copied, 70
      // move to the front, FDataLen becomes 70 and count stays 30. With count 200, all 100 bytes
      // are copied, count becomes 100 and FDataLen becomes 0.
      TmpInt = (int)(SBUtils.min(TSBInteger.assign(count), FDataLen));
      
      // A zero count or a null or empty buffer takes nothing, reports 0 and leaves the pending
      // data in place.
      if ((TmpInt > 0) && (buffer != null && buffer.length != 0))
      {
        SBBufferUtils.sbMove(FDataBuf, 0, buffer, 0, TmpInt);
        
        if (TSBInteger.lower(count, FDataLen))
        {
          SBBufferUtils.sbMove(FDataBuf, TSBInteger.assign(count), FDataBuf, 0, TSBInteger.assign(TSBInteger.minus(FDataLen, count)));
          FDataLen -= count.value;
        }
        else
        {
          TSBInteger.assign(FDataLen).fpcDeepCopy(count);
          FDataLen = 0;
        }
        
        // Shrinks the array to the pending length once less than half of it is in use. For
        // example, a 64-byte array with 20 bytes left becomes 20 bytes long, and one with nothing
        // left becomes empty.
        if (((FDataBuf == null ? 0 : FDataBuf.length) >>> 1) > FDataLen)
        {
          FDataBuf = (byte[])(ArrayHelper.resizeArray(FDataBuf, new byte[FDataLen], false, true));
        }
      }
      else
      {
        TSBInteger.assign(0).fpcDeepCopy(count);
      }
    }
    else
    {
      TSBInteger.assign(0).fpcDeepCopy(count);
    }
    
    if (FExtDataLen > 0)
    {
      // Extended data is drained with the same rules as regular data, using extCount as the
      // capacity.
      TmpInt = (int)(SBUtils.min(TSBInteger.assign(extCount), FExtDataLen));
      
      if ((TmpInt > 0) && (extBuffer != null && extBuffer.length != 0))
      {
        SBBufferUtils.sbMove(FExtDataBuf, 0, extBuffer, 0, TmpInt);
        
        if (TSBInteger.lower(extCount, FExtDataLen))
        {
          SBBufferUtils.sbMove(FExtDataBuf, TSBInteger.assign(extCount), FExtDataBuf, 
            0, TSBInteger.assign(TSBInteger.minus(FExtDataLen, extCount)));
          FExtDataLen -= extCount.value;
        }
        else
        {
          TSBInteger.assign(FExtDataLen).fpcDeepCopy(extCount);
          FExtDataLen = 0;
        }
        
        if (((FExtDataBuf == null ? 0 : FExtDataBuf.length) >>> 1) > FExtDataLen)
        {
          FExtDataBuf = (byte[])(ArrayHelper.resizeArray(FExtDataBuf, new byte[FExtDataLen], 
                  false, true));
        }
      }
      else
      {
        TSBInteger.assign(0).fpcDeepCopy(extCount);
      }
    }
    else
    {
      TSBInteger.assign(0).fpcDeepCopy(extCount);
    }
  }
  
  /**
   * Detaches FTunnel from the tunnel list before freeing it, then stores the reference returned by
   * freeAndNil back into FTunnel.
   */
  public final void releaseTunnel()
  {
    if (FTunnel != null)
    {
      FTunnel.setTunnelList(null);
      Object[] tunnelRef = new Object[]{FTunnel}; SBUtils.freeAndNil(tunnelRef);FTunnel = (TElCustomSSHTunnel)tunnelRef[0];
    }
    
  }
  
  /**
   * Frees a tunnel held by the caller. The result of freeAndNil is written back only into
   * tunnelHolder[0], not into any other variable the caller holds.
   */
  public final void releaseTunnel(TElCustomSSHTunnel[] tunnelHolder)
  {
    if (tunnelHolder[0] != null)
    {
      tunnelHolder[0].setTunnelList(null);
      Object[] tunnelRef = new Object[]{tunnelHolder[0]}; SBUtils.freeAndNil(tunnelRef);tunnelHolder[0] = (TElCustomSSHTunnel)tunnelRef[0];
    }
    
  }
  
  public final void sendData(byte[] data)
  {
    // A null array is sent with count 0.
    sendData(data, 0, (data == null ? 0 : data.length));
  }
  
  /**
   * Throws when the client is not active. Otherwise it sends count bytes from offset 0 over the
   * current channel, if there is one. When FCheckForIncomingDataOnSend and the internal socket are
   * both in use, it then processes data for as long as the socket polls ready with a zero timeout,
   * so incoming output is buffered while sending.
   */
  public final void sendData(byte[] buffer, int count)
  {
    if (!FClient.getActive())
      throw new EElSimpleSSHClientError("SSH component not connected");
    
    FLastOpTick = (int)(SBDateUtils.getTickCount());
    if (FConnection != null)
    {
      FConnection.sendData(buffer, 0, count);
    }
    
    if ((FCheckForIncomingDataOnSend) && (FDoUseInternalSocket))
    {
      while (FSocket.canReceive(0))
        FClient.dataAvailable();
    }
  }
  
  /**
   * Same send path with an explicit offset. It also polls and processes incoming data under the
   * same two flags.
   */
  public final void sendData(byte[] buffer, int offset, int count)
  {
    
    FLastOpTick = (int)(SBDateUtils.getTickCount());
    if (FConnection != null)
    {
      FConnection.sendData(buffer, offset, count);
    }
    
    if ((FCheckForIncomingDataOnSend) && (FDoUseInternalSocket))
    {
      while (FSocket.canReceive(0))
        FClient.dataAvailable();
    }
  }
  
  /**
   * <p>
   * Executes the specified command and returns its output.
   * </p>
   * 
   */
  public final byte[] executeCommand(String command, byte[][] commandOutput)
  {
    byte[][] outputRef = new byte[1][];
    ArrayHelper.initByteArrays(outputRef, 0);
    outputRef[0] = commandOutput[0];
    // Passes useUTF8 false, so extended data ends up in commandOutput[0], separate from the
    // returned regular output. The caller's slot is replaced by the collected array.
    byte[] result = internalExecuteCommand(command, outputRef, false, false);
    commandOutput[0] = outputRef[0];
    return result;
  }
  
  /**
   * <p>
   * Executes the specified command and returns its output.
   * </p>
   * 
   */
  public final byte[] executeCommand(String command, byte[][] commandOutput, 
      boolean leaveConnectionOpen)
  {
    byte[][] outputRef = new byte[1][];
    ArrayHelper.initByteArrays(outputRef, 0);
    outputRef[0] = commandOutput[0];
    // Same as above, and with leaveConnectionOpen true the session is not closed after the
    // command.
    byte[] result = internalExecuteCommand(command, outputRef, false, leaveConnectionOpen);
    commandOutput[0] = outputRef[0];
    return result;
  }
  
  /**
   * Runs a command and returns its regular output. With no active session, it sets Command and
   * calls open, which creates the command tunnel. With an active session, it adds a command tunnel
   * through prepareTunnel. It then polls with 65536-byte reads until the session is inactive, the
   * channel has closed on a kept-open client, or FCommandTimeout has elapsed by tick count.
   * Afterwards it frees a per-call tunnel and, unless leaveConnectionOpen is set, flushes and
   * closes.
   */
  public final byte[] internalExecuteCommand(String command, byte[][] commandOutput, 
      boolean useUTF8, boolean leaveConnectionOpen)
  {
    int i;
    long SaveTick;
    int fct;
    byte[] Output;
    byte[] PrevOutput;
    byte[] TmpBuf;
    byte[] TempBuf;
    byte[] ExtTmpBuf;
    boolean TimeOut;
    boolean LocalTunnel;
    boolean canreceive;
    TSBInteger OutSize = new TSBInteger();
    TSBInteger ExtOutSize = new TSBInteger();
    TElCustomSSHTunnel FLocTunnel;
    
    TempBuf = new byte[0];
    ExtTmpBuf = new byte[0];
    
    TimeOut = false;
    
    // One pair of 65536-byte scratch buffers is reused for every read. Their contents are cloned
    // out before the next read.
    TempBuf = (byte[])(ArrayHelper.resizeArray(TempBuf, new byte[65536], false, true));
    ExtTmpBuf = (byte[])(ArrayHelper.resizeArray(ExtTmpBuf, new byte[65536], false, true));
    Output = (byte[])(SBUtils.emptyArray());
    // commandOutput starts empty even when the caller passed data in the slot.
    commandOutput[0] = SBUtils.emptyArray();
    // True when a session is already open. In that case the tunnel made by prepareTunnel belongs
    // to this call and is freed in the finally block.
    LocalTunnel = getActive();
    FLocTunnel = null;
    if (!LocalTunnel)
    {
      setCommand(command);
      open();
      if (leaveConnectionOpen)
      {
        // Keeps the client connected after the command tunnel closes, so the session can be
        // reused.
        FClient.setCloseIfNoActiveTunnels(false);
      }
    }
    else
    {
      FLocTunnel = prepareTunnel(command);
    }
    
    try
    {
      try
      {
        SaveTick = SBDateUtils.getTickCount();
        i = 0;
        
        while (true)
        {
          // Check command timeout (unsigned comparison)
          
          if (Integer.compareUnsigned(SBDateUtils.tickDiff((int)SaveTick, (int)(SBDateUtils.getTickCount())), (int)FCommandTimeout) > 0)
          {
            TimeOut = true;
            break;
          }
          
          fct = 500;
          canreceive = false;
          try
          {
            // The base class check receives a 500 timeout. Any exception from it counts as no data
            // for this round.
            canreceive = canReceive(500);
          }
          catch (Throwable ignored)
          {
            // a failed check is treated as no data available
          }
          
          // With no session and no buffered data, this round does not sleep, and the exit check
          // below ends the loop because getActive is false.
          if (!(getActive() || canreceive))
          {
            fct = 0;
          }
          else
          {
            if (!canreceive)
            {
              // A round with nothing to read counts as idle in the counter below.
              TSBInteger.assign(0).fpcDeepCopy(OutSize);
              TSBInteger.assign(0).fpcDeepCopy(ExtOutSize);
            }
            else
            {
              TSBInteger.assign(65536).fpcDeepCopy(OutSize);
              TSBInteger.assign(65536).fpcDeepCopy(ExtOutSize);
              receiveData(TempBuf, OutSize, ExtTmpBuf, ExtOutSize);
              if (TSBInteger.greater(OutSize, 0))
              {
                // Only the first OutSize bytes of the scratch buffer belong to this read, so those
                // bytes are cloned and appended to Output, and the previous array is released.
                TmpBuf = SBBufferUtils.cloneArray(TempBuf, 0, TSBInteger.assign(
                        OutSize));
                PrevOutput = Output;
                Output = (byte[])(SBBufferUtils.sbConcatArrays(PrevOutput, TmpBuf));
                byte[][] prevOutputRef = new byte[1][];
                ArrayHelper.initByteArrays(prevOutputRef, 0);
                prevOutputRef[0] = PrevOutput;
                SBUtils.releaseArray(prevOutputRef);
                byte[][] tmpBufRef = new byte[1][];
                ArrayHelper.initByteArrays(tmpBufRef, 0);
                tmpBufRef[0] = TmpBuf;
                SBUtils.releaseArray(tmpBufRef);
              }
              
              if (TSBInteger.greater(ExtOutSize, 0))
              {
                // when the flag is not set, extended data is collected separately in commandOutput
                if (!useUTF8)
                {
                  TmpBuf = SBBufferUtils.cloneArray(ExtTmpBuf, 0, TSBInteger.assign(
                          ExtOutSize));
                  PrevOutput = commandOutput[0];
                  commandOutput[0] = SBBufferUtils.sbConcatArrays(PrevOutput, TmpBuf);
                  byte[][] prevOutputRef = new byte[1][];
                  ArrayHelper.initByteArrays(prevOutputRef, 0);
                  prevOutputRef[0] = PrevOutput;
                  SBUtils.releaseArray(prevOutputRef);
                  byte[][] tmpBufRef = new byte[1][];
                  ArrayHelper.initByteArrays(tmpBufRef, 0);
                  tmpBufRef[0] = TmpBuf;
                  SBUtils.releaseArray(tmpBufRef);
                }
                else
                {
                  TmpBuf = SBBufferUtils.cloneArray(ExtTmpBuf, 0, TSBInteger.assign(
                          ExtOutSize));
                  PrevOutput = Output;
                  Output = (byte[])(SBBufferUtils.sbConcatArrays(PrevOutput, TmpBuf));
                  byte[][] prevOutputRef = new byte[1][];
                  ArrayHelper.initByteArrays(prevOutputRef, 0);
                  prevOutputRef[0] = PrevOutput;
                  SBUtils.releaseArray(prevOutputRef);
                  byte[][] tmpBufRef = new byte[1][];
                  ArrayHelper.initByteArrays(tmpBufRef, 0);
                  tmpBufRef[0] = TmpBuf;
                  SBUtils.releaseArray(tmpBufRef);
                }
              }
              
            }
            
            // A round that produced any bytes in either stream resets i to 0.
            if (TSBInteger.greater(TSBInteger.plus(OutSize, ExtOutSize), 0))
            {
              i = 0;
            }
            else
            {
              // i counts consecutive idle rounds and chooses the pause below.
              i++;
            }
            
            // the longer no data arrives, the longer the pause between polls
            if (FThrottleControl && (i > 120))
            {
              // With throttling on, idle rounds 1 to 20 sleep 0, rounds 21 to 120 sleep 50, and
              // later rounds sleep 500. For example, the 25th empty round in a row sleeps 50.
              fct = 500;
            }
            else if (FThrottleControl && (i > 20))
            {
              fct = 50;
            }
            else
            {
              fct = 0;
            }
          }
          
          // Exits when the session is no longer active. When the client is kept open without
          // tunnels, it also exits once the channel has closed and at least one idle round has
          // passed, because the connection alone could keep the loop running.
          if ((!getActive()) || ((!FClient.getCloseIfNoActiveTunnels()) && ((i > 0) && (FConnection == null))))
            break;
          
          SBThreading.sleep(fct);
        }
      }
      finally
      {
        if (LocalTunnel)
        {
          // Only a tunnel created by prepareTunnel is freed here. A tunnel created through open
          // stays in FTunnel until the next open or close.
          releaseTunnel(new TElCustomSSHTunnel[]{FLocTunnel});
        }
        
        if (!leaveConnectionOpen)
        {
          // close(true) waits for unsent channel data before shutting down.
          close(true);
        }
        
        byte[][] bufRef = new byte[1][];
        ArrayHelper.initByteArrays(bufRef, 0);
        bufRef[0] = TempBuf;
        SBUtils.releaseArray(bufRef);
        byte[][] extBufRef = new byte[1][];
        ArrayHelper.initByteArrays(extBufRef, 0);
        extBufRef[0] = ExtTmpBuf;
        SBUtils.releaseArray(extBufRef);
      }
    }
    catch (Exception E)
    {
      // The default handler decides whether the exception is rethrown. When it is not, the method
      // goes on and returns the output collected so far.
      if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
        throw E;
    }
    
    
    // After a timeout, the partial output is returned unless FRaiseExceptionOnCommandTimeout is
    // set.
    if (TimeOut && FRaiseExceptionOnCommandTimeout)
      throw new EElSimpleSSHClientError("Command execution timeout exceeded");
    
    return Output;
  }
  
  /**
   * <p>
   * Opens a connection to an SSH server.
   * </p>
   * 
   */
  @Override
  public void open()
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
        "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "Open", 
        "Establishing new connection");
    }
    
    // Clears per-session state so that errors, channels or exit info left from an earlier session
    // cannot end the wait loops below early.
    FTunnelErrorCode = 0;
    FConnection = null;
    FExitStatus = 0;
    FExitSignal = "";
    FExitMessage = "";
    FKbdIntName = "";
    FKbdIntInstruction = "";
    
    
    // Frees any tunnel from a previous open before a new one is created.
    releaseTunnel();
    
    super.open();
    // Set after the base open so the client closes once no tunnel is active.
    // internalExecuteCommand may turn this off afterwards.
    FClient.setCloseIfNoActiveTunnels(true);
    
    // An empty subsystem selects command mode when Commands has entries and shell mode otherwise.
    // Both of those tunnels get the environment, terminal info and terminal request. A subsystem
    // tunnel gets only the subsystem name and the environment.
    if ((FSubsystem == null) || (FSubsystem.length() <= 0))
    {
      if (getCommands().getCount() != 0)
      {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
            getInternalObjectID(), "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", 
            "Open", "Mode: command (" + getCommands().getString(0) + ")");
        }
        
        FTunnel = new TElCommandSSHTunnel();
        
        for (int i = 0,
          last = getCommands().getCount() - 1;
             i <= last; i++)
        {
          ((TElCommandSSHTunnel)FTunnel).getCommands().add(getCommands().getString(i));
        }
        
      }
      else
      {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
            getInternalObjectID(), "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", 
            "Open", "Mode: shell");
        }
        
        FTunnel = new TElShellSSHTunnel();
        
      }
      
      ((TElInteractiveSSHTunnel)FTunnel).getEnvironment().assign(FEnvironment);
      ((TElInteractiveSSHTunnel)FTunnel).setTerminalInfo(FTerminalInfo);
      ((TElInteractiveSSHTunnel)FTunnel).setRequestTerminal(FRequestTerminal);
    }
    else
    {
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
          getInternalObjectID(), "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", 
          "Open", "Mode: subsystem");
      }
      
      FTunnel = new TElSubsystemSSHTunnel();
      
      ((TElSubsystemSSHTunnel)FTunnel).setSubsystem(FSubsystem);
      ((TElSubsystemSSHTunnel)FTunnel).getEnvironment().assign(FEnvironment);
    }
    
    
    // The tunnel joins FTunnelList before its handlers are bound and before the client opens.
    FTunnel.setTunnelList(FTunnelList);
    
    
    // Handlers are bound by method name and parameter types, so renaming onTunnelOpen,
    // onTunnelClose or handleTunnelError here requires changing these strings too.
    FTunnel.setOnOpen(new TTunnelEvent(this, "onTunnelOpen", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class}));
    FTunnel.setOnClose(new TTunnelEvent(this, "onTunnelClose", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class}));
    FTunnel.setOnError(new TTunnelErrorEvent(this, "handleTunnelError", new Class[]{DestructibleObject.class, int.class, DestructibleObject.class}));
    
    FClient.open();
    
    // First wait: pumps messages until the transport is active. A message-loop failure records
    // 501, which also ends the loop.
    while (!FClient.getActive() && (FErrorCode == 0))
    {
      if (!doMessageLoop(false))
      {
        FErrorCode = 501;
        doError(this, FErrorCode);
      }
      
      // A tunnel error ends the wait only when FRaiseExceptionOnTunnelFailure is set. Otherwise
      // waiting continues until activity or FErrorCode.
      if ((FTunnelErrorCode != 0) && (FRaiseExceptionOnTunnelFailure))
        break;
    }
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
        "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "Open", 
        "SSH connection established. Waiting for shell connection to be opened.");
    }
    
    // Second wait: onTunnelOpen must set FConnection before open returns, so sends and reads have
    // a channel.
    while ((FConnection == null) && (FErrorCode == 0))
    {
      if (!doMessageLoop(false))
      {
        FErrorCode = 501;
        doError(this, FErrorCode);
      }
      
      if ((FTunnelErrorCode != 0) && (FRaiseExceptionOnTunnelFailure))
        break;
    }
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      if (FErrorCode != 0)
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "Open", 
          "Shell connection is not opened");
      else
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "Open", 
          "Shell connection opened.");

    }
    
    
    // A connection error takes priority over a tunnel error. The tunnel error is raised only when
    // its flag is set.
    if (FErrorCode != 0)
      throw new EElSimpleSSHClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);
    
    if ((FTunnelErrorCode != 0) && getRaiseExceptionOnTunnelFailure())
      throw new EElSimpleSSHClientError(FTunnelErrorCode, "Failed to open SSH tunnel due to error %d", FTunnelErrorCode);
    
  }
  
  /**
   * <p>
   * Prepares a tunnel which will be used by internalExecuteCommand method
   * </p>
   * 
   */
  public final TElCustomSSHTunnel prepareTunnel(String command)
  {
    TElCommandSSHTunnel FLocTunnel;

    
    // Cleared so that the wait below depends only on the new tunnel's open or error events.
    FTunnelErrorCode = 0;
    FConnection = null;
    
    FLocTunnel = new TElCommandSSHTunnel();
    FLocTunnel.setRequestTerminal(FRequestTerminal);
    FLocTunnel.getEnvironment().assign(FEnvironment);
    FLocTunnel.setTerminalInfo(FTerminalInfo);
    FLocTunnel.setCommand(command);
    // Auto-open is turned off so that the tunnel opens only through the explicit open(null) call
    // below, after its handlers are bound.
    FLocTunnel.setAutoOpen(false);
    FLocTunnel.setTunnelList(FTunnelList);
    
    FLocTunnel.setOnOpen(new TTunnelEvent(this, "onTunnelOpen", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class}));
    FLocTunnel.setOnClose(new TTunnelEvent(this, "onTunnelClose", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class}));
    FLocTunnel.setOnError(new TTunnelErrorEvent(this, "handleTunnelError", new Class[]{DestructibleObject.class, int.class, DestructibleObject.class}));
    
    FLocTunnel.open(null);
    
    // Unlike open, this loop also stops on any tunnel error, whatever the flag says. If the flag
    // is off, the tunnel is returned even though it reported an error and FConnection may still be
    // null.
    while ((FConnection == null) && (FErrorCode == 0) && (FTunnelErrorCode == 0))
    {
      if (!doMessageLoop(false))
      {
        FErrorCode = 501;
        doError(this, FErrorCode);
      }
      
      if ((FTunnelErrorCode != 0) && getRaiseExceptionOnTunnelFailure())
        break;
    }
    
    if (FErrorCode != 0)
      throw new EElSimpleSSHClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);
    
    if ((FTunnelErrorCode != 0) && getRaiseExceptionOnTunnelFailure())
      throw new EElSimpleSSHClientError(FTunnelErrorCode, "Failed to open SSH tunnel due to error %d", FTunnelErrorCode);
    
    return FLocTunnel;

  }
  
  /**
   * <p>
   * Sends a string encoded into a byte array, using UTF-8 if the client's
   * UseUTF8 setting is enabled.
   * </p>
   * 
   */
  public final void sendText(String text)
  {
    sendData(SBSSHCommon.sshEncodeString(text, getUseUTF8(), null));
  }
  
  public void setCheckForIncomingDataOnSend(boolean value)
  {
    FCheckForIncomingDataOnSend = value;
  }
  
  /**
   * Requires an active client. It closes the local side of the current channel and does nothing
   * when there is no channel.
   */
  public final void sendEOF()
  {
    if (!FClient.getActive())
    {
      throw new EElSimpleSSHClientError("SSH component not connected");
    }
    
    FLastOpTick = (int)(SBDateUtils.getTickCount());
    if (FConnection != null)
    {
      FConnection.closeLocal(true);
    }
    
  }
  
  /**
   * <p>
   * Sends a keep-alive request to the server.
   * </p>
   * 
   */
  public final void sendKeepAlive()
  {
    // Sent only when both the client and a channel are active. Otherwise the call does nothing.
    if (FClient.getActive() && (FConnection != null))
      FClient.sendKeepAlive(FConnection);
  }
  
  /**
   * A null or empty value clears every command, not just the first one. Otherwise only entry 0 is
   * set or added. For example, ["a","b"] followed by setCommand("c") gives ["c","b"].
   */
  public final void setCommand(String value)
  {
    if ((value == null) || (value.length() <= 0))
    {
      FCommands.clear();
    }
    else
    {
      if (FCommands.getCount() <= 0)
      {
        FCommands.add(value);
      }
      else
      {
        FCommands.setString(0, value);
      }
      
    }
    
  }
  
  public final void setEarlyIdString(boolean value)
  {
    FClient.setEarlyIdString(value);
  }
  
  /**
   * The event setters copy the given handler into the existing field objects, so the field
   * instances never change.
   */
  public void setOnCommandCompleted(TSSHCommandCompletedEvent value)
  {
    value.fpcDeepCopy(FOnCommandCompleted);
  }
  
  public void setOnSendCommandRequest(TSSHCommandExecutionEvent value)
  {
    value.fpcDeepCopy(FOnSendCommandRequest);
  }
  
  public void setOnTunnelError(TSSHErrorEvent value)
  {
    value.fpcDeepCopy(FOnTunnelError);
  }
  
  public void setRaiseExceptionOnCommandTimeout(boolean value)
  {
    FRaiseExceptionOnCommandTimeout = value;
  }
  
  public void setRaiseExceptionOnTunnelFailure(boolean value)
  {
    FRaiseExceptionOnTunnelFailure = value;
  }
  
  public void setRequestTerminal(boolean value)
  {
    FRequestTerminal = value;
  }
  
  public void setSendCommandEOF(boolean value)
  {
    FSendCommandEOF = value;
  }
  
  public void setSubsystem(String value)
  {
    FSubsystem = value;
  }
  
  /**
   * Stored for tunnels created later and also pushed to a current shell or command tunnel. A
   * subsystem tunnel is left unchanged.
   */
  public final void setTerminalInfo(TElTerminalInfo value)
  {
    FTerminalInfo = value;
    
    if (FTunnel != null)
    {
      if (FTunnel instanceof TElShellSSHTunnel)
        ((TElShellSSHTunnel)FTunnel).setTerminalInfo(value);
      else if (FTunnel instanceof TElCommandSSHTunnel)
        ((TElCommandSSHTunnel)FTunnel).setTerminalInfo(value);
      else return;
    }
    
  }
  
  public void setThrottleControl(boolean value)
  {
    FThrottleControl = value;
  }
  
  public final void setUseUTF8(boolean value)
  {
    FClient.setUseUTF8(value);
  }
  
  public final void setVersions(short value)
  {
    FClient.setVersions(value);
  }
  
  /**
   * Sets defaults: terminal requested, throttling on, incoming-data checks on send, both exception
   * flags off, and extended type 1. It binds FClient's command-request event to
   * doSendCommandRequest so that exit info resets before each command.
   */
  public TElSimpleSSHClient()
  {
    super();
    FOnTunnelError = new TSSHErrorEvent();
    FOnSendCommandRequest = new TSSHCommandExecutionEvent();
    FOnCommandCompleted = new TSSHCommandCompletedEvent();
    FEnvironment = new TElStringList();
    FCommands = new TElStringList();
    FRequestTerminal = true;
    FExitStatus = 0;
    FExitSignal = "";
    FExitMessage = "";
    FExtDataType = 1;
    FSendCommandEOF = false;
    FThrottleControl = true;
    FRaiseExceptionOnCommandTimeout = false;
    FRaiseExceptionOnTunnelFailure = false;
    FCheckForIncomingDataOnSend = true;
    FClient.setOnSendCommandRequest(new TSSHCommandExecutionEvent(this, 
        "doSendCommandRequest", new Class[]{DestructibleObject.class, String.class, int.class}));
    
  }
  
  /**
   * <p>
   * Destructively finalizes the component.
   * </p>
   * 
   */
  @Override
  public void Destroy()
  {
    Object[] environmentRef = new Object[]{FEnvironment}; SBUtils.freeAndNil(environmentRef);FEnvironment = (TElStringList)environmentRef[0];
    Object[] tunnelRef = new Object[]{FTunnel}; SBUtils.freeAndNil(tunnelRef);FTunnel = (TElCustomSSHTunnel)tunnelRef[0];
    Object[] commandsRef = new Object[]{FCommands}; SBUtils.freeAndNil(commandsRef);FCommands = (TElStringList)commandsRef[0];
    byte[][] extBufRef = new byte[1][];
    ArrayHelper.initByteArrays(extBufRef, 0);
    extBufRef[0] = FExtDataBuf;
    SBUtils.releaseArray(extBufRef);
    FExtDataBuf = extBufRef[0];
    String[] subsystemRef = new String[1];
    ArrayHelper.initStrings(subsystemRef, 0);
    subsystemRef[0] = FSubsystem;
    SBUtils.releaseString(subsystemRef);
    FSubsystem = subsystemRef[0];
    
    super.Destroy();
  }
  
  @Override
  public int getCheckWaitTimeForReceive()
  {
    // Receive checks use a fixed wait of 1, while send checks use the socket timeout.
    return 1;
  }
  
  @Override
  public int getCheckWaitTimeForSend()
  {
    return getSocketTimeout();
  }
  
  /**
   * Entry 0 of Commands, or an empty string when the list is empty.
   */
  public final String getCommand()
  {
    return (FCommands.getCount() <= 0) ? "" : FCommands.getString(0);
  }
  
  public TElStringList getCommands()
  {
    return FCommands;
  }
  
  public final boolean getEarlyIdString()
  {
    return FClient.getEarlyIdString();
  }
  
  public TElStringList getEnvironment()
  {
    return FEnvironment;
  }
  
  public String getExitMessage()
  {
    return FExitMessage;
  }
  
  public String getExitSignal()
  {
    return FExitSignal;
  }
  
  public int getExitStatus()
  {
    return FExitStatus;
  }
  
  /**
   * <p>
   * Holds the data type code of the extended data last received from the
   * server (1 - stderr).
   * </p>
   * 
   */
  public int getExtendedDataType()
  {
    return FExtDataType;
  }
  
  /**
   * The event getters return copies, so changing a returned object does not change the bound
   * handler.
   */
  public TSSHCommandCompletedEvent getOnCommandCompleted()
  {
    TSSHCommandCompletedEvent result = new TSSHCommandCompletedEvent();
    FOnCommandCompleted.fpcDeepCopy(result);
    return result;
  }
  
  public TSSHCommandExecutionEvent getOnSendCommandRequest()
  {
    TSSHCommandExecutionEvent result = new TSSHCommandExecutionEvent();
    FOnSendCommandRequest.fpcDeepCopy(result);
    return result;
  }
  
  public TSSHErrorEvent getOnTunnelError()
  {
    TSSHErrorEvent result = new TSSHErrorEvent();
    FOnTunnelError.fpcDeepCopy(result);
    return result;
  }
  
  public boolean getRaiseExceptionOnCommandTimeout()
  {
    return FRaiseExceptionOnCommandTimeout;
  }
  
  public boolean getRaiseExceptionOnTunnelFailure()
  {
    return FRaiseExceptionOnTunnelFailure;
  }
  
  public boolean getRequestTerminal()
  {
    return FRequestTerminal;
  }
  
  public boolean getSendCommandEOF()
  {
    return FSendCommandEOF;
  }
  
  public String getSubsystem()
  {
    return FSubsystem;
  }
  
  public TElTerminalInfo getTerminalInfo()
  {
    return FTerminalInfo;
  }
  
  public boolean getThrottleControl()
  {
    return FThrottleControl;
  }
  
  public final long getTotalBytesReceived()
  {
    return FClient.getTotalBytesReceived();
  }
  
  public final long getTotalBytesSent()
  {
    return FClient.getTotalBytesSent();
  }
  
  public final boolean getUseUTF8()
  {
    return FClient.getUseUTF8();
  }
  
  public final short getVersion()
  {
    return FClient.getVersion();
  }
  
  public final short getVersions()
  {
    return FClient.getVersions();
  }
  
  /**
   * Shell, subsystem or missing tunnels count as active only while the client is active and a
   * channel is open. A command tunnel also counts as active between channels while ActiveCommand
   * is below the command count. For example, with 3 commands, ActiveCommand 1 and FConnection
   * null, the session is still active.
   */
  @Override
  public boolean getActive()
  {
    boolean result;


    if (!(FTunnel instanceof TElCommandSSHTunnel))
    {
      result = FClient.getActive() && (FConnection != null);
    }
    else
    {
      result = FClient.getActive() && ((FConnection != null) || (((TElCommandSSHTunnel)FTunnel).getActiveCommand() < ((TElCommandSSHTunnel)FTunnel).getCommands().getCount()));
    }
    
    return result;
  }
  
  public boolean getCheckForIncomingDataOnSend()
  {
    return FCheckForIncomingDataOnSend;
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
}

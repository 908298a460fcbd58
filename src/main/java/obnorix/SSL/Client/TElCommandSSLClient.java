/*
 * Runs a line-based command and reply exchange over the SSL connection provided by
 * TElSimpleSSLClient. sendCmd appends CRLF, sends the bytes, fires OnSent and then calls getReply.
 * getReply alternates readReply, which tries to parse a complete reply out of FInBuffer, with
 * readFromCtl, which reads up to FCommandBufferSize more bytes and appends them. A reply ends at a
 * line whose three-digit code is followed by a space; its text becomes FLastGotString and its code
 * is checked against the accepted codes. Bytes past the reply stay in FInBuffer for the next call.
 */
package obnorix.SSL.Client;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceivedTextDataEvent;
import obnorix.Base.TSBSentTextDataEvent;

public class TElCommandSSLClient extends TElSimpleSSLClient {
  static { fpc_init_typed_consts_helper(); }
  /**
   * Holds received bytes not yet consumed by a complete reply; readFromCtl grows it and readReply
   * trims it.
   */
  protected byte[] FInBuffer;
      
  /**
   * Holds the full text of the last complete reply, all lines and terminators included;
   * getLastReply and the sendCmd error message read it.
   */
  protected String FLastGotString;
  protected TSBSentTextDataEvent FOnSent;
  protected TSBReceivedTextDataEvent FOnReceived;
  /**
   * Sets the number of bytes requested per read in readFromCtl, 1024 by default.
   */
  protected int FCommandBufferSize;


  public  TElCommandSSLClient() {
    super();
    FOnSent = new TSBSentTextDataEvent();
    FOnReceived = new TSBReceivedTextDataEvent();
    FCommandBufferSize = 1024;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Releases the input buffer and the last reply before the base class is destroyed.
   */
  @Override
  public void Destroy() {
    byte[][] ArrRef = new byte[1][];
    ArrayHelper.clearArrayRef(ArrRef, 0);
    ArrRef[0] = FInBuffer;
    SBUtils.releaseArray(ArrRef);
    FInBuffer = ArrRef[0];
    String[] StrRef = new String[1];
    ArrayHelper.clearStringRef(StrRef, 0);
    StrRef[0] = FLastGotString;
    SBUtils.releaseString(StrRef);
    FLastGotString = StrRef[0];
    super.Destroy();
  }

  /**
   * A null or empty list accepts any code; otherwise the code must equal an entry, so 250 passes
   * against {220, 250} and 500 fails.
   */
  public final boolean checkReply(short aGotReply, short[] aSuccessReplies) {
    boolean Result = true;
    if (!(aSuccessReplies == null || aSuccessReplies.length == 0))  {
      int High = aSuccessReplies.length - 1;
      boolean Found = false;
      int i = -1;
      do {
        i ++;
        if (aSuccessReplies[i] == aGotReply) 
        {
          Found = true;
          break;
        }
      } while (!(i >= High));
      if (!Found)  {
        Result = false;
      }
    }
    return Result;
  }

  public final void doReceived(byte[] Data) {
    // The event fires only when a handler is attached.
    if (FOnReceived.method.method != null) 
    FOnReceived.invoke(this, Data);
  }

  public final void doSent(byte[] Data) {
    if (FOnSent.method.method != null) 
    FOnSent.invoke(this, Data);
  }

  public int getCommandBufferSize() {
    return FCommandBufferSize;
  }

  public String getLastReply() {
    return FLastGotString;
  }

  public TSBReceivedTextDataEvent getOnReceived() {
    TSBReceivedTextDataEvent tmpValue = new TSBReceivedTextDataEvent();
    FOnReceived.fpcDeepCopy(tmpValue);
    return tmpValue;
  }

  public TSBSentTextDataEvent getOnSent() {
    TSBSentTextDataEvent tmpValue = new TSBSentTextDataEvent();
    FOnSent.fpcDeepCopy(tmpValue);
    return tmpValue;
  }

  /**
   * Loops until readReply returns a full reply, reading more data from the connection each time it
   * does not.
   */
  public final short getReply() {
    String Temp;
    do {
      {
        String[] StrRef = new String[1];
        ArrayHelper.clearStringRef(StrRef, 0);
        boolean tmpVar = readReply(StrRef);
        Temp = StrRef[0];
        if (tmpVar) 
        {
          break;
        }
      }
      readFromCtl(false);
    } while (true);
    FLastGotString = Temp;
    {
      String[] StrRef = new String[1];
      ArrayHelper.clearStringRef(StrRef, 0);
      StrRef[0] = Temp;
      SBUtils.releaseString(StrRef);
    }
    // A reply shorter than four characters cannot carry a three-digit code plus a separator, so it
    // is rejected.
    if (FLastGotString == null || (FLastGotString.length() < 4)) 
    {
      throw new EElSSLCmdClientError(165889, "Invalid server reply");
    }
    String CodeStr = SBStrUtils.stringSubstring(FLastGotString, 1, 3);
    // A code that strToIntDef cannot parse becomes -1 and is rejected below.
    short Result = (short) SBStrUtils.strToIntDef(CodeStr, -1);
    String[] StrRef = new String[1];
    ArrayHelper.clearStringRef(StrRef, 0);
    StrRef[0] = CodeStr;
    SBUtils.releaseString(StrRef);
    if (Result < 0) 
    {
      throw new EElSSLCmdClientError(165889, Result, "Invalid server reply");
    }
    return Result;
  }

  /**
   * Rel goes in as the buffer size, and its value after receiveData is used as the byte count to
   * append. For example, with 5 bytes buffered and 3 received, FInBuffer grows to 8 and the new
   * bytes land at positions 5 to 7.
   */
  public final void readFromCtl(boolean Timeout) {
    int Abs;
    TSBInteger Rel = new TSBInteger();
    byte[] Buf = new byte[0];
    try {
      Buf = (byte[]) ArrayHelper.resizeArray(Buf, new byte[FCommandBufferSize], false, true);
      TSBInteger.assign(FCommandBufferSize).fpcDeepCopy(Rel);
      receiveData(Buf, Rel, false);
      Abs = 0;
      if (FInBuffer != null)  
      Abs = FInBuffer.length;
      FInBuffer = (byte[]) ArrayHelper.resizeArray(FInBuffer, new byte[TSBInteger.assign(TSBInteger.plus(Abs, Rel))], false, true);
      SBBufferUtils.sbMove(Buf, 0, FInBuffer, Abs, TSBInteger.assign(Rel));
    }
    finally {
      byte[][] ArrRef = new byte[1][];
      ArrayHelper.clearArrayRef(ArrRef, 0);
      ArrRef[0] = Buf;
      SBUtils.releaseArray(ArrRef);
    }
  }

  /**
   * Returns false with an empty GotString when fewer than four bytes are buffered or the final
   * line has not arrived yet, leaving FInBuffer untouched for a later attempt.
   */
  public final boolean readReply(String[] GotString) {
    boolean Result = false;
    GotString[0] = null;
    GotString[0] = SBStrUtils.EmptyString;
    if (FInBuffer == null || FInBuffer.length < 4) 
    return Result;
    int StartPos = 0;
    int Code = -1;
    boolean First = true;
    do {
      // More than 8192 buffered bytes are rejected as an invalid reply, with or without a line end.
      if (FInBuffer != null && FInBuffer.length > 8192) 
      {
        throw new EElSSLCmdClientError(165889, "Invalid server reply");
      }
      // CRLF is searched first and a bare LF is accepted otherwise; EndPos is then moved past the
      // terminator so it marks the start of the next line.
      int EndPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CRLFByteArray), FInBuffer, StartPos);
      if (EndPos < 0) 
      {
        EndPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.LFByteArray), FInBuffer, StartPos);
        if (EndPos < 0)  
        break;
        EndPos ++;
      }
      else 
      {
        EndPos += 2;
      }
      int LineLen = EndPos - StartPos;
      byte[] LineBuf = SBStrUtils.sbCopy(FInBuffer, StartPos, LineLen);
      doReceived(LineBuf);
      byte[][] LineRef = new byte[1][];
      ArrayHelper.clearArrayRef(LineRef, 0);
      LineRef[0] = LineBuf;
      SBUtils.releaseArray(LineRef);
      // Lines shorter than four bytes, or whose first three bytes do not parse to a positive
      // number, are passed over as continuation lines.
      if (LineLen >= 4) 
      {
        String s = SBUtils.stringOfBytes(FInBuffer, StartPos, 3);
        int i = SBStrUtils.strToIntDef(s, -1);
        String[] StrRef = new String[1];
        ArrayHelper.clearStringRef(StrRef, 0);
        StrRef[0] = s;
        SBUtils.releaseString(StrRef);
        if (i > 0) 
        {
          if (First) 
          Code = i;
          // StartPos now points just after the code; a space there ends the reply, and any other
          // byte means more lines follow.
          StartPos += 3;
          // a space after the code marks the last line of the reply
          if ((FInBuffer[StartPos] & 0xff) == 32) 
          {
            // The closing line must repeat the first line's code: "250-a" followed by "251 b"
            // throws.
            if (!First && i != Code)  
            {
              throw new EElSSLCmdClientError(165889, i, "Invalid server reply");
            }
            // The reply text runs from the buffer start through the closing line's terminator, so
            // a multi-line reply is returned whole.
            GotString[0] = SBUtils.stringOfBytes(FInBuffer, 0, EndPos);
            // When nothing follows the reply the buffer is released; otherwise the remaining bytes
            // become the new FInBuffer.
            if ((FInBuffer == null ? 0 : FInBuffer.length) <= EndPos) 
            {
              byte[][] ArrRef = new byte[1][];
              ArrayHelper.clearArrayRef(ArrRef, 0);
              ArrRef[0] = FInBuffer;
              SBUtils.releaseArray(ArrRef);
              FInBuffer = ArrRef[0];
            }
            else 
            {
              byte[] Rest = SBStrUtils.sbCopy(FInBuffer, EndPos, (FInBuffer == null ? 0 : FInBuffer.length) - EndPos);
              byte[][] ArrRef = new byte[1][];
              ArrayHelper.clearArrayRef(ArrRef, 0);
              ArrRef[0] = FInBuffer;
              SBUtils.releaseArray(ArrRef);
              FInBuffer = Rest;
            }
            Result = true;
            break;
          }
        }
      }
      First = false;
      StartPos = EndPos;
    } while (true);
    return Result;
  }

  public final short sendCmd(String Cmd, short[] aSuccessReplies) {
    short Result = 0;
    byte[] TmpBuf;
    TmpBuf = new byte[0];
    if (!getActive()) 
    {
      // Sending is refused when the connection is not active, before anything is written.
      throw new EElSSLCmdClientError(73739, "Connection not present");
    }
    try {
      String[] s = new String[1];
      ArrayHelper.clearStringRef(s, 0);
      s[0] = "";
      // The CRLF line end is added here, after Cmd.
      ArrayHelper.concat(Cmd, "\r\n", s);
      TmpBuf = SBUtils.bytesOfString(s[0]);
      sendData(TmpBuf);
      doSent(TmpBuf);
    }
    finally {
      byte[][] ArrRef = new byte[1][];
      ArrayHelper.clearArrayRef(ArrRef, 0);
      ArrRef[0] = TmpBuf;
      SBUtils.releaseArray(ArrRef);
    }
    // The reply is read only after the send succeeded; the finally block releases the send buffer
    // either way.
    Result = getReply();
    // An unaccepted code throws with the command and the full reply text in the message.
    if (!checkReply(Result, aSuccessReplies)) 
    {
      throw new EElSSLCmdClientError(165889, Result, "Unaccepted server reply.\r\nCommand: %s\r\nReply: %s", Cmd, FLastGotString);
    }
    return Result;
  }

  public final void setCommandBufferSize(int Value) {
    // Zero or negative values are ignored, keeping the previous size.
    if (Value > 0) 
    FCommandBufferSize = Value;
  }

  public void setOnReceived(final TSBReceivedTextDataEvent Value) {
    Value.fpcDeepCopy(FOnReceived);
  }

  public void setOnSent(final TSBSentTextDataEvent Value) {
    Value.fpcDeepCopy(FOnSent);
  }

}

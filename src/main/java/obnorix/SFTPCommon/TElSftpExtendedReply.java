/*
 * Holds the raw bytes of an SFTP extended reply and the settings that turn remote strings into
 * local ones: a UTF-8 flag, and an optional remote charset backed by a pair of converters.
 * setRemoteCharset creates, retargets or frees both converters together, and Destroy relies on
 * that pairing. write calls saveToBuffer and then returns FReplyData, so an override of
 * saveToBuffer decides which bytes are produced; this class yields an empty array.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TPlConverter;

public class TElSftpExtendedReply extends EventSender
{
  byte[] FReplyData;
  boolean FUseUTF8 = false;
  TPlConverter FRemoteEncodingToLocal = null;
  TPlConverter FRemoteEncodingFromLocal = null;
  String FRemoteCharset = "";

  @Override
  public void Destroy()
  {
    // Both converters are created and freed together in setRemoteCharset, so testing one shows
    // whether both exist.
    if (FRemoteEncodingToLocal != null)
    {
      // freeAndNil receives the reference in a one-element array and clears it there
      Object[] toLocalRef = {FRemoteEncodingToLocal};
      SBUtils.freeAndNil(toLocalRef);
      FRemoteEncodingToLocal = (TPlConverter)toLocalRef[0];
      Object[] fromLocalRef = {FRemoteEncodingFromLocal};
      SBUtils.freeAndNil(fromLocalRef);
      FRemoteEncodingFromLocal = (TPlConverter)fromLocalRef[0];
    }
    // Each value is released through a one-element holder and read back, so the field takes
    // whatever releaseArray or releaseString leaves in the slot.
    byte[][] replyDataRef = new byte[1][];
    ArrayHelper.b(replyDataRef, 0);
    replyDataRef[0] = FReplyData;
    SBUtils.releaseArray(replyDataRef);
    FReplyData = replyDataRef[0];
    String[] charsetRef = new String[1];
    ArrayHelper.c(charsetRef, 0);
    charsetRef[0] = FRemoteCharset;
    SBUtils.releaseString(charsetRef);
    FRemoteCharset = charsetRef[0];
    super.Destroy();
  }

  public void assignTo(TElSftpExtendedReply destination)
  {
    
  }

  public boolean loadFromBuffer()
  {
    return false;
  }

  public void saveToBuffer()
  {
    FReplyData = new byte[0];
  }

  public void assign(TElSftpExtendedReply source)
  {
    // The parameter is already typed, so only a null source fails this check and raises
    // EElSFTPError.
    if (!(source instanceof TElSftpExtendedReply))
      throw new EElSFTPError("Invalid parameter");
    FReplyData = SBUtils.cloneArray(source.FReplyData);
    FUseUTF8 = source.FUseUTF8;
    // The charset goes through the setter so that this object builds its own converter pair
    // instead of sharing the source's.
    setRemoteCharset(source.getRemoteCharset());
  }

  public String getRemoteCharset()
  {
    return FRemoteCharset;
  }

  public byte[] getReplyData()
  {
    return FReplyData;
  }

  public boolean getUseUTF8()
  {
    return FUseUTF8;
  }

  public final void setRemoteCharset(String value)
  {
    if (((value != null) ? (value.length()) : 0) == 0)
    {
      if (FRemoteEncodingToLocal != null)
      {
        Object[] toLocalRef = {FRemoteEncodingToLocal};
        SBUtils.freeAndNil(toLocalRef);
        FRemoteEncodingToLocal = (TPlConverter)toLocalRef[0];
        Object[] fromLocalRef = {FRemoteEncodingFromLocal};
        SBUtils.freeAndNil(fromLocalRef);
        FRemoteEncodingFromLocal = (TPlConverter)fromLocalRef[0];
      }
      FRemoteCharset = "";
    }
    else
    {
      // The pair is made only once; later calls change only the remote side, so ToLocal converts
      // the remote charset to unicode and FromLocal converts unicode back to it.
      if (FRemoteEncodingToLocal == null)
      {
        FRemoteEncodingToLocal = new TPlConverter();
        FRemoteEncodingFromLocal = new TPlConverter();
        FRemoteEncodingToLocal.setDstCharsetName("unicode");
        FRemoteEncodingFromLocal.setSrcCharsetName("unicode");
      }
      FRemoteCharset = value;
      FRemoteEncodingToLocal.setSrcCharsetName(value);
      FRemoteEncodingFromLocal.setDstCharsetName(value);
    }
  }

  public void setReplyData(byte[] value)
  {
    FReplyData = value;
  }

  public void setUseUTF8(boolean value)
  {
    FUseUTF8 = value;
  }

  public final byte[] write()
  {
    try
    {
      saveToBuffer();
      return FReplyData;
    }
    catch (Exception e)
    {
      // The handler decides whether to rethrow; if it swallows the error, the caller gets an empty
      // array.
      if (SBBaseClasses.defaultExceptionHandler(e))
        throw e;
    }
    return new byte[0];
  }
}

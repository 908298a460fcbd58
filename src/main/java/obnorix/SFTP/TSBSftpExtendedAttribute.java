/*
 * Base for SFTP extended attributes and extensions, each held as a type byte array and a data byte
 * array, plus a UTF-8 flag and an optional remote charset. Subclasses override loadFromBuffer to
 * parse FExtData once FExtType is set, and saveToBuffer to fill both arrays. write calls
 * saveToBuffer and emits the type and the data as two consecutive SSH strings. setRemoteCharset
 * keeps two converters, one from the remote charset to "unicode" and one back.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TPlConverter;
import obnorix.SSH.SBSSHUtils;

public class TSBSftpExtendedAttribute extends DestructibleObject {
  byte[] FExtData;
  byte[] FExtType;
  boolean FUseUTF8 = false;
  String FRemoteCharset = "";
  TPlConverter FRemoteEncodingToLocal = null;
  TPlConverter FRemoteEncodingFromLocal = null;

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void Destroy() {
    byte[][] tmpArg = new byte[1][];
    int arrayHelper_tmp_var = 0;
    String[] tmpArg2 = new String[1];
    int arrayHelper_tmp_var2 = 0;
    // Checking one converter is enough because setRemoteCharset creates and frees both together.
    if (FRemoteEncodingToLocal != null) {
      Object[] tmpArg3 = new Object[] {FRemoteEncodingToLocal};
      SBUtils.freeAndNil(tmpArg3);
      FRemoteEncodingToLocal = (TPlConverter)tmpArg3[0];
      Object[] tmpArg4 = new Object[] {FRemoteEncodingFromLocal};
      SBUtils.freeAndNil(tmpArg4);
      FRemoteEncodingFromLocal = (TPlConverter)tmpArg4[0];
    }
    ArrayHelper.initByteArrays(tmpArg, 0);
    tmpArg[arrayHelper_tmp_var] = FExtData;
    SBUtils.releaseArray(tmpArg);
    FExtData = tmpArg[arrayHelper_tmp_var];
    ArrayHelper.initStrings(tmpArg2, 0);
    tmpArg2[arrayHelper_tmp_var2] = FRemoteCharset;
    SBUtils.releaseString(tmpArg2);
    FRemoteCharset = tmpArg2[arrayHelper_tmp_var2];
    super.Destroy();
  }

  public TSBSftpExtendedAttribute() {
    super();
  }

  public void assign(TSBSftpExtendedAttribute Source) {
    // Every argument of this type passes the check, so it fails only for null, which throws
    // EElSFTPError.
    if (!(Source instanceof TSBSftpExtendedAttribute)) {
      throw new EElSFTPError("Invalid parameter");
    }
    {
      FExtType = SBBufferUtils.cloneArray(((TSBSftpExtendedAttribute)Source).FExtType);
      FExtData = SBBufferUtils.cloneArray(((TSBSftpExtendedAttribute)Source).FExtData);
      FUseUTF8 = ((TSBSftpExtendedAttribute)Source).FUseUTF8;
      // Goes through the setter so this object builds its own converters for the charset instead
      // of sharing the source's converters.
      setRemoteCharset(((TSBSftpExtendedAttribute)Source).getRemoteCharset());
    }
  }

  public void assignTo(TSBSftpExtendedAttribute Dest) {
    if (!(Dest instanceof TSBSftpExtendedAttribute)) {
      throw new EElSFTPError("Invalid parameter");
    }
    // Dispatches to the destination's override, so Dest's class decides which sources it accepts;
    // a subclass assign copies the base fields before its own type check can throw.
    Dest.assign(this);
  }

  public byte[] getExtData() {
    return FExtData;
  }

  public byte[] getExtType() {
    return FExtType;
  }

  public String getRemoteCharset() {
    return FRemoteCharset;
  }

  public boolean getUseUTF8() {
    return FUseUTF8;
  }

  public boolean loadFromBuffer() {
    return false;
  }

  public void saveToBuffer() {
    // A base instance therefore writes two empty SSH strings.
    FExtType = new byte[0];
    FExtData = new byte[0];
  }

  public void setExtData(byte[] v) {
    FExtData = v;
  }

  public void setExtType(byte[] v) {
    FExtType = v;
  }

  public final void setRemoteCharset(String v) {
    // An empty or null name frees both converters and stores "" rather than null.
    if ((v == null) || (v.length() == 0)) {
      if (FRemoteEncodingToLocal != null) {
        {
          Object[] tmpArg = new Object[] {FRemoteEncodingToLocal};
          SBUtils.freeAndNil(tmpArg);
          FRemoteEncodingToLocal = (TPlConverter)tmpArg[0];
        }
        {
          Object[] tmpArg2 = new Object[] {FRemoteEncodingFromLocal};
          SBUtils.freeAndNil(tmpArg2);
          FRemoteEncodingFromLocal = (TPlConverter)tmpArg2[0];
        }
      }
      FRemoteCharset = "";
    } else {
      // On a later non-empty name the existing converters are kept and only their remote side is
      // renamed, so setting one name and then another retargets the same pair.
      if (FRemoteEncodingToLocal == null) {
        FRemoteEncodingToLocal = new TPlConverter();
        FRemoteEncodingFromLocal = new TPlConverter();
        FRemoteEncodingToLocal.setDstCharsetName("unicode");
        FRemoteEncodingFromLocal.setSrcCharsetName("unicode");
      }
      FRemoteCharset = v;
      FRemoteEncodingToLocal.setSrcCharsetName(v);
      FRemoteEncodingFromLocal.setDstCharsetName(v);
    }
  }

  public void setUseUTF8(boolean v) {
    FUseUTF8 = v;
  }

  public final byte[] write() {
    byte[] result;
    byte[][] tmpArg = new byte[1][];
    int arrayHelper_tmp_var = 0;
    byte[][] tmpArg2 = new byte[1][];
    int arrayHelper_tmp_var2 = 0;
    ArrayHelper.initByteArrays(tmpArg2, 0);
    ArrayHelper.initByteArrays(tmpArg, 0);
    try {
      // Runs first so a subclass can refresh FExtType and FExtData from its own fields before they
      // are written.
      saveToBuffer();
      tmpArg2[arrayHelper_tmp_var2] = SBSSHUtils.writeString(FExtType, false);
      tmpArg[arrayHelper_tmp_var] = SBSSHUtils.writeString(FExtData, false);
      result = SBBufferUtils.sbConcatArrays(tmpArg2[arrayHelper_tmp_var2], tmpArg[arrayHelper_tmp_var]);
      SBUtils.releaseArray(tmpArg2);
      SBUtils.releaseArray(tmpArg);
    } catch (Exception e) {
      // If the default handler declines the exception, an empty array is returned instead of
      // throwing.
      if (SBBaseClasses.defaultExceptionHandler(e, "")) {
        throw e;
      } else {
        result = new byte[0];
      }
    }
    return result;
  }

}

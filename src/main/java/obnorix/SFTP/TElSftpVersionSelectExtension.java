/*
 * Models an SFTP version-select extension that keeps one protocol version both as text and as a
 * single bit, where version n is stored as 1 shifted left by n (version 3 becomes 8).
 * loadFromBuffer parses the text in FExtData into that bit, and saveToBuffer turns the bit back
 * into text and an SSH string. The Int accessors convert between the bit and the plain version
 * number.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSH.SBSSHUtils;

public class TElSftpVersionSelectExtension extends TSBSftpExtendedAttribute {
  /**
   * Bit form of the version; it stays 0 until a load or a setter assigns it.
   */
  short FVersion;
  String FVersionStr;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElSftpVersionSelectExtension() {
    super();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public boolean loadFromBuffer() {
    boolean result;
    if (SBBufferUtils.compareContent(FExtType, SBSftpCommon.SSH_EXT_VERSION_SELECT)) {
      // Here FExtData holds a length-prefixed SSH string; a null buffer is read with length 0.
      FVersionStr = SBSSHUtils.readString(FExtData, 0, FExtData != null ? FExtData.length : 0);
      if (FVersionStr.equals("1")) {
        FVersion = 2;
      } else if (FVersionStr.equals("2")) {
        FVersion = 4;
      } else if (FVersionStr.equals("3")) {
        FVersion = 8;
      } else if (FVersionStr.equals("4")) {
        FVersion = 16;
      } else if (FVersionStr.equals("5")) {
        FVersion = 32;
      } else if (FVersionStr.equals("6")) {
        FVersion = 64;
      } else {
        // Unrecognised text returns false with FVersionStr already overwritten and FVersion left
        // as it was.
        return false;
      }
      result = true;
    } else {
      result = false;
    }
    return result;
  }

  @Override
  public void assign(TSBSftpExtendedAttribute Source) {
    super.assign(Source);
    if (!(Source instanceof TElSftpVersionSelectExtension)) {
      throw new EElSFTPError("Invalid parameter");
    }
    {
      FVersion = ((TElSftpVersionSelectExtension)Source).FVersion;
      FVersionStr = ((TElSftpVersionSelectExtension)Source).FVersionStr;
    }
  }

  public short getVersion() {
    return FVersion;
  }

  public final int getVersionInt() {
    int result;
    // Reverses the bit encoding, so 16 gives 4; any value that is not one of the six bits,
    // including 0, gives 0.
    switch (FVersion) {
      case 2: 
        result = 1;
        break;
      case 4: 
        result = 2;
        break;
      case 8: 
        result = 3;
        break;
      case 16: 
        result = 4;
        break;
      case 32: 
        result = 5;
        break;
      case 64: 
        result = 6;
        break;
      default: 
        result = 0;
        break;
    }
    return result;
  }

  public String getVersionStr() {
    return FVersionStr;
  }

  @Override
  public void saveToBuffer() {
    byte[][] tmpArg = new byte[1][];
    int arrayHelper_tmp_var = 0;
    ArrayHelper.initByteArrays(tmpArg, 0);
    FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_VERSION_SELECT);
    // A FVersion outside the six bits matches no case, so whatever FVersionStr already holds is
    // written.
    switch (FVersion) {
      case 2: 
        FVersionStr = "1";
        break;
      case 4: 
        FVersionStr = "2";
        break;
      case 8: 
        FVersionStr = "3";
        break;
      case 16: 
        FVersionStr = "4";
        break;
      case 32: 
        FVersionStr = "5";
        break;
      case 64: 
        FVersionStr = "6";
        break;
    }
    tmpArg[arrayHelper_tmp_var] = SBUtils.bytesOfString(FVersionStr);
    // Unlike the versions extension, the data is wrapped as an SSH string, which loadFromBuffer
    // reads back with readString.
    FExtData = SBSSHUtils.writeString(tmpArg[arrayHelper_tmp_var], false);
    SBUtils.releaseArray(tmpArg);
  }

  public void setVersion(short v) {
    FVersion = v;
  }

  public final void setVersionInt(int v) {
    switch (v) {
      // Number 0 maps to bit 1, which getVersionInt reports as 0 again; numbers below 0 or above 6
      // leave FVersion unchanged.
      case 0: 
        FVersion = 1;
        break;
      case 1: 
        FVersion = 2;
        break;
      case 2: 
        FVersion = 4;
        break;
      case 3: 
        FVersion = 8;
        break;
      case 4: 
        FVersion = 16;
        break;
      case 5: 
        FVersion = 32;
        break;
      case 6: 
        FVersion = 64;
        break;
    }
  }

  public void setVersionStr(String v) {
    FVersionStr = v;
  }

}

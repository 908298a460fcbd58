/*
 * Models an SFTP versions extension that lists several protocol versions as comma-separated text,
 * kept alongside a bit set where version n sets bit 1 shifted left by n. loadFromBuffer splits the
 * raw text in FExtData and ORs in one bit for each recognised entry. saveToBuffer rebuilds the
 * text from the bits in ascending order and stores it as raw bytes. getVersionsStr returns the
 * text from the last load or save, so it does not reflect a later setVersions call.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElSftpVersionsExtension extends TSBSftpExtendedAttribute {
  /**
   * Bit set of versions; only the bits for versions 1 through 6 (values 2 to 64) are read or
   * written.
   */
  short FVersions;
  String FVersionsStr;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElSftpVersionsExtension() {
    super();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public boolean loadFromBuffer() {
    boolean result;
    String[] s = new String[] {
    };
    ArrayHelper.initStrings(s, 0);
    int i = 0;
    // The result is true whenever the type matches, even if no entry is recognised and FVersions
    // stays 0.
    result = SBBufferUtils.compareContent(FExtType, SBSftpCommon.SSH_EXT_VERSIONS);
    if (result) {
      // The data is taken as plain bytes with no length prefix, unlike the version-select
      // extension.
      FVersionsStr = SBUtils.stringOfBytes(FExtData);
      FVersions = 0;
      // Entries are compared exactly, so an entry with spaces around it, or any text other than 1
      // to 6, sets no bit; a duplicate sets the same bit again with no effect.
      s = SBStrUtils.stringSplit(FVersionsStr, ',');
      for (i = 0; i <= (s != null ? s.length : 0) - 1; i++) {
        if (s[i].equals("1")) {
          FVersions = (short)(FVersions | 2);
        } else if (s[i].equals("2")) {
          FVersions = (short)(FVersions | 4);
        } else if (s[i].equals("3")) {
          FVersions = (short)(FVersions | 8);
        } else if (s[i].equals("4")) {
          FVersions = (short)(FVersions | 16);
        } else if (s[i].equals("5")) {
          FVersions = (short)(FVersions | 32);
        } else if (s[i].equals("6")) {
          FVersions = (short)(FVersions | 64);
        }
      }
    }
    return result;
  }

  @Override
  public void assign(TSBSftpExtendedAttribute Source) {
    super.assign(Source);
    if (!(Source instanceof TElSftpVersionsExtension)) {
      throw new EElSFTPError("Invalid parameter");
    }
    {
      FVersions = ((TElSftpVersionsExtension)Source).FVersions;
      FVersionsStr = ((TElSftpVersionsExtension)Source).FVersionsStr;
    }
  }

  public short getVersions() {
    return FVersions;
  }

  public String getVersionsStr() {
    return FVersionsStr;
  }

  @Override
  public void saveToBuffer() {
    FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_VERSIONS);
    FVersionsStr = "";
    // Each set bit appends its digit and a comma, so bits 4 and 16 (value 20) build "2,4," before
    // the trim below.
    if ((short)(FVersions & 2) != 0) {
      String[] tmpArg = new String[1];
      int arrayHelper_tmp_var = 0;
      ArrayHelper.initStrings(tmpArg, 0);
      tmpArg[arrayHelper_tmp_var] = FVersionsStr;
      ArrayHelper.concat(tmpArg[arrayHelper_tmp_var], "1,", tmpArg);
      FVersionsStr = tmpArg[arrayHelper_tmp_var];
    }
    if ((short)(FVersions & 4) != 0) {
      String[] tmpArg2 = new String[1];
      int arrayHelper_tmp_var2 = 0;
      ArrayHelper.initStrings(tmpArg2, 0);
      tmpArg2[arrayHelper_tmp_var2] = FVersionsStr;
      ArrayHelper.concat(tmpArg2[arrayHelper_tmp_var2], "2,", tmpArg2);
      FVersionsStr = tmpArg2[arrayHelper_tmp_var2];
    }
    if ((short)(FVersions & 8) != 0) {
      String[] tmpArg3 = new String[1];
      int arrayHelper_tmp_var3 = 0;
      ArrayHelper.initStrings(tmpArg3, 0);
      tmpArg3[arrayHelper_tmp_var3] = FVersionsStr;
      ArrayHelper.concat(tmpArg3[arrayHelper_tmp_var3], "3,", tmpArg3);
      FVersionsStr = tmpArg3[arrayHelper_tmp_var3];
    }
    if ((short)(FVersions & 16) != 0) {
      String[] tmpArg4 = new String[1];
      int arrayHelper_tmp_var4 = 0;
      ArrayHelper.initStrings(tmpArg4, 0);
      tmpArg4[arrayHelper_tmp_var4] = FVersionsStr;
      ArrayHelper.concat(tmpArg4[arrayHelper_tmp_var4], "4,", tmpArg4);
      FVersionsStr = tmpArg4[arrayHelper_tmp_var4];
    }
    if ((short)(FVersions & 32) != 0) {
      String[] tmpArg5 = new String[1];
      int arrayHelper_tmp_var5 = 0;
      ArrayHelper.initStrings(tmpArg5, 0);
      tmpArg5[arrayHelper_tmp_var5] = FVersionsStr;
      ArrayHelper.concat(tmpArg5[arrayHelper_tmp_var5], "5,", tmpArg5);
      FVersionsStr = tmpArg5[arrayHelper_tmp_var5];
    }
    if ((short)(FVersions & 64) != 0) {
      String[] tmpArg6 = new String[1];
      int arrayHelper_tmp_var6 = 0;
      ArrayHelper.initStrings(tmpArg6, 0);
      tmpArg6[arrayHelper_tmp_var6] = FVersionsStr;
      ArrayHelper.concat(tmpArg6[arrayHelper_tmp_var6], "6,", tmpArg6);
      FVersionsStr = tmpArg6[arrayHelper_tmp_var6];
    }
    // If no bit from 2 to 64 is set, the text stays empty, is not trimmed, and empty data is
    // stored.
    if ((FVersionsStr != null) && (FVersionsStr.length() > 0)) {
      FVersionsStr = SBStrUtils.stringSubstring(FVersionsStr, 1, (FVersionsStr != null ? FVersionsStr.length() : 0) - 1);
    }
    // Stored without a length prefix; write() later wraps it in an SSH string.
    FExtData = SBUtils.bytesOfString(FVersionsStr);
  }

  public void setVersions(short v) {
    FVersions = v;
  }

}

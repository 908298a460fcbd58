/*
 * Encodes and parses the supported_versions extension, holding enabled versions as a bit mask in
 * FVersions and the chosen one in FPreferredVersion, where 1 means none. On the client side the
 * data is every enabled version as a two-byte code, highest first, behind a one-byte length; on
 * the server side it is the single code 3,4. setVersions and setExtensionData both reset
 * FPreferredVersion, so whichever of them runs last decides it.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElSupportedVersionsSSLExtension extends TElCustomSSLExtension{
  protected short FPreferredVersion;
  /**
   * Default 48 is 32 | 16, so TLS 1.3 and TLS 1.2 start enabled.
   */
  protected short FVersions = 48;

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {}

  public boolean getSupportedByTLS10() {
    return false;
  }

  public boolean getSupportedByTLS13() {
    return true;
  }

  public boolean getTLS13AllowedInHelloRetryRequest() {
    return false;
  }

  public EnumSet<TSBSSLExtensionDisposition>  getTLS13SupportedDispositions() {
    EnumSet<TSBSSLExtensionDisposition>  result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
    result.clear();
    result.addAll(EnumSet.of(TSBSSLExtensionDisposition.tedClientHello));
    return result;
  }

  public TSBSSLExtensionDisposition getTLS13Disposition() {
    return TSBSSLExtensionDisposition.tedClientHello;
  }

  public void Destroy() {
    super.Destroy();

  }

  public void assign( TElCustomSSLExtension source) throws EConvertError {
    if (!(source instanceof TElSupportedVersionsSSLExtension))
      throw new EConvertError("Invalid object type");
    super.assign(source);
    // The mask is set directly, not through setVersions, so FPreferredVersion keeps this object's
    // own value.
    FVersions = ( (TElSupportedVersionsSSLExtension) source).FVersions;
  }

  public byte[] getExtensionData() {
    byte[] result = new byte[0];
    byte[] data = new byte[0];
    if (!getServer()) {
      data = SBUtils.emptyArray();
      // version flags: 32 = TLS 1.3, 16 = TLS 1.2, 8 = TLS 1.1, 4 = TLS 1.0
      if (versionEnabled((short) 32)) {
        data = SBBufferUtils.sbConcatArrays(data, (byte) 3, (byte) 4);
      }
      if (versionEnabled((short) 16)) {
        data = SBBufferUtils.sbConcatArrays(data, (byte) 3, (byte) 3);
      }
      if (versionEnabled((short) 8)) {
        data = SBBufferUtils.sbConcatArrays(data, (byte) 3, (byte) 2);
      }
      if (versionEnabled((short) 4)) {
        data = SBBufferUtils.sbConcatArrays(data, (byte) 3, (byte) 1);
      }
      // The list is prefixed by its byte count; with the default mask, data is 3,4,3,3 and the
      // result is 4,3,4,3,3.
      result = SBBufferUtils.sbConcatArrays((byte) ((data != null ? data.length : 0) &
          0xff), data);
    }
    else {
      // The server side always answers with 3,4, whatever FVersions holds.
      result = (byte[])ArrayHelper.resizeArray(result, new byte[2], false, true);
      result[0] = (byte) 3;
      result[1] = (byte) 4;
    }
    return result;
  }

  public int getExtensionType() {
    // supported_versions
    return 43;
  }

  public short getPreferredVersion() {
    return FPreferredVersion;
  }

  public short getVersions() {
    return FVersions;
  }

  public void setExtensionData( byte[] Value) {
    int pos = 0;
    int size = 0;
    int version = 0;
    super.setExtensionData(Value);
    size = (Value != null ? Value.length : 0);
    // Input that fails the checks below leaves an empty mask and no preferred version.
    FVersions = 0;
    FPreferredVersion = (short) 1;
    if (!getServer()) {
      // The first byte must count exactly the bytes after it, so 4,3,3,3,4 passes and 5,3,3,3,4
      // does not.
      if ( (size < 1) || ( (Value[0] & 0xFF) != (size - 1)))
        return;
      pos = 1;
      size = (Value[0] & 0xFF);
      // Unknown codes are skipped and an odd trailing byte is left unread; for 4,3,3,3,4 the mask
      // becomes 48 and FPreferredVersion becomes 16, the first known code listed.
      while (size > 1) {
        if ( ((Value[pos] & 0xFF) == 3) && ( (Value[pos + 1] & 0xFF) == 4))
          version = 32;
        else if ( ( (Value[pos] & 0xFF) == 3) && ( (Value[pos + 1] & 0xFF) == 3))
          version = 16;
        else if ( ( (Value[pos] & 0xFF) == 3) && ( (Value[pos + 1] & 0xFF) == 2))
          version = 8;
        else if ( ( (Value[pos] & 0xFF) == 3) && ( (Value[pos + 1] & 0xFF) == 1))
          version = 4;
        else
          version = 1;
        if (version != 1) {
          FVersions |= (short) version;
          if (FPreferredVersion == 1)
            FPreferredVersion = (short) version;
        }
        pos += 2;
        size -= 2;
      }
    }
    else { //Processing server's Constant Value
      // Any size other than 2 changes nothing; only the exact pair 3,4 selects 32, and FVersions
      // stays 0 in this branch.
      if (size == 2) {
        if ( ((Value[0] & 0xFF) != 3) || ( (Value[1] & 0xFF) != 4))
          FPreferredVersion = (short) 1;
        else
          FPreferredVersion = (short) 32;
      }
    }
  }

  public void setExtensionType( int Value) {

  }

  public final void setVersions( short Value) {
    FVersions = Value;
    // Picks the highest enabled flag, so Value 24 (16 | 8) selects 16.
    if (versionEnabled((short) 32))
      FPreferredVersion = (short) 32;
    else if (versionEnabled((short) 16))
      FPreferredVersion = (short) 16;
    else if (versionEnabled((short) 8))
      FPreferredVersion = (short) 8;
    else if (versionEnabled((short) 4))
      FPreferredVersion = (short) 4;
    else
      FPreferredVersion = (short) 1;
  }

  public final boolean versionEnabled( short ver) {
    // True only when all bits of ver are set; with mask 48, ver 16 gives 48 & 16 = 16, so true.
    return ver == (FVersions & ver);
  }

}

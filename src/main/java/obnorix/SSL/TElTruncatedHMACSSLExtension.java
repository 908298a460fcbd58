/*
 * Describes the truncated_hmac extension, which carries no data: getExtensionData always returns
 * an empty array, and setExtensionData only passes its input to the base class. It is marked
 * usable from TLS 1.0 but not in TLS 1.3, where it has no allowed disposition.
 */
package obnorix.SSL;

import java.util.EnumSet;

import obnorix.Base.EConvertError;
import obnorix.Base.SBUtils;

public class TElTruncatedHMACSSLExtension extends TElCustomSSLExtension{

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {}

  public boolean getSupportedByTLS10() {
    return true;
  }

  public boolean getSupportedByTLS13() {
    return false;
  }

  public boolean getTLS13AllowedInHelloRetryRequest() {
    return false;
  }

  public EnumSet<TSBSSLExtensionDisposition>  getTLS13SupportedDispositions() {
    EnumSet<TSBSSLExtensionDisposition>  result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
    result.clear();
    result.addAll(EnumSet.noneOf(TSBSSLExtensionDisposition.class));
    return result;
  }

  public TSBSSLExtensionDisposition getTLS13Disposition() {
    return TSBSSLExtensionDisposition.tedUnknown;
  }

  public void assign( TElCustomSSLExtension source) throws EConvertError {
    // Only the type is checked, since there are no fields of its own to copy.
    if (!(source instanceof TElTruncatedHMACSSLExtension))
      throw new EConvertError("Invalid object type");
    super.assign(source);
  }

  public byte[] getExtensionData() {
    return SBUtils.emptyArray();
  }

  public int getExtensionType() {
    // truncated_hmac
    return 4;
  }

  public void setExtensionData( byte[] Value) {
    super.setExtensionData(Value);
  }

  public void setExtensionType( int Value) {

  }


}

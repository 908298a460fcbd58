/*
 * Groups short constant codes into four sets, each numbered from 0 within its own prefix.
 */
package obnorix.KMIP;

public final class SBKMIPUtils
{
  /**
   * Values restart at 0 per prefix, so codes are meaningful only within one group: sokCertificate,
   * sdtString, sotUnknown and sosAll all equal 0.
   */
  public static final short sokCertificate = 0;
  public static final short sokKey = 1;
  public static final short sokOther = 2;
  public static final short sdtString = 0;
  public static final short sdtInteger = 1;
  public static final short sdtDateTime = 2;
  public static final short sdtBool = 3;
  public static final short sdtByteArray = 4;
  public static final short sotUnknown = 0;
  public static final short sotCertificates = 1;
  public static final short sotSymKeys = 2;
  public static final short sotPublicKeys = 3;
  public static final short sotPrivateKeys = 4;
  public static final short sotSecretData = 5;
  public static final short sosAll = 0;
  public static final short sosOnline = 1;
  public static final short sosArhived = 2;
}

/*
 * Read-only view over an AuthenticodeInfo record. Each getter returns one of the record's fields,
 * and the time fields are formatted through ValueUtils. clone creates a new record with
 * newInstance and fills it with copyFrom, so the copy wraps a separate AuthenticodeInfo object.
 */
package obnorix;

import app.signing.AuthenticodeInfo;
import app.signing.ValueUtils;

public class AuthenticodeSignature implements Cloneable {
  private AuthenticodeInfo info;

  /**
   * Three constant sets, grouped by prefix: acs runs from 0 to 2, cvt from 0 to 3 and svt from 0
   * to 5. No method here reads them.
   */
  public static final int acsUnknown = 0;
  public static final int acsIndividual = 1;
  public static final int acsCommercial = 2;
  public static final int cvtCantBeEstablished = 3;
  public static final int cvtInvalid = 2;
  public static final int cvtValid = 0;
  public static final int cvtValidButUntrusted = 1;
  public static final int svtCorrupted = 2;
  public static final int svtFailure = 4;
  public static final int svtReferenceCorrupted = 5;
  public static final int svtSignerNotFound = 3;
  public static final int svtUnknown = 1;
  public static final int svtValid = 0;

  /**
   * The chain details come from info.status, while the chain result below comes from
   * info.minLevel.
   */
  public int getChainValidationDetails() {
    return info.status;
  }

  public int getChainValidationResult() {
    return info.minLevel;
  }

  public String getClaimedSigningTime() {
    return ValueUtils.formatDateTime(info.signingTime);
  }

  public String getDescription() {
    return info.description;
  }

  public int getErrorCode() {
    return info.errorCode;
  }

  public String getErrorMessage() {
    return info.errorMessage;
  }

  public String getFileHashAlgorithm() {
    return info.fileDigestAlgorithm;
  }

  public String getHashAlgorithm() {
    return info.signatureDigestAlgorithm;
  }

  /**
   * Returns the record's own array, so changes made by the caller reach the wrapped info.
   */
  public byte[] getSignatureBytes() {
    return info.signatureValue;
  }

  public int getSignatureValidationResult() {
    return info.validity;
  }

  public int getStatementType() {
    return info.statementType;
  }

  public String getURL() {
    return info.url;
  }

  public String getValidatedSigningTime() {
    return ValueUtils.formatDateTime(info.validationTime);
  }

  public String getValidationLog() {
    return info.comment;
  }

  public AuthenticodeSignature(AuthenticodeInfo signature) {
    this.info = signature;
  }

  /**
   * Returns the wrapped record itself, not a copy.
   */
  public AuthenticodeInfo getData() {
    return info;
  }

  @Override
  public Object clone() {
    AuthenticodeInfo clone = (AuthenticodeInfo)info.newInstance();
    clone.copyFrom(this.info);
    return new AuthenticodeSignature(clone);
  }
}

package obnorix;

import app.signing.State;
import app.signing.MailSecurityInfoData;
import app.signing.ValueUtils;

/**
 *
 * <p>
 * Contains information about a mail message's protection layer.
 * </p>
 */
public class MailSecurityInfo implements Cloneable {
  /**
  * Chain validation result.
  */
  public static final int cvtValid = 0;

  /**
  * Chain validation result.
  */
  public static final int cvtValidButUntrusted = 1;

  /**
  * Chain validation result.
  */
  public static final int cvtInvalid = 2;

  /**
  * Chain validation result.
  */
  public static final int cvtCantBeEstablished = 3;

  /**
  * Signature validation result.
  */
  public static final int svtValid = 0;

  /**
  * Signature validation result.
  */
  public static final int svtUnknown = 1;

  /**
  * Signature validation result.
  */
  public static final int svtCorrupted = 2;

  /**
  * Signature validation result.
  */
  public static final int svtSignerNotFound = 3;

  /**
  * Signature validation result.
  */
  public static final int svtFailure = 4;

  /**
  * Signature validation result.
  */
  public static final int svtReferenceCorrupted = 5;

  /**
   * Every getter reads this object directly, so a null state makes them throw
   * NullPointerException. getState hands out this same instance.
   */
  private MailSecurityInfoData state;

  /**
  * <p>Explains why the trust chain validation failed.</p>
  */
  public int getChainValidationDetails() {
    return state.mode;
  }

  /**
  * <p>Result of trust chain validation, if performed.</p>
  */
  public int getChainValidationResult() {
    return state.level;
  }

  /**
  * <p>Signing time as claimed by the s/mime signature.</p>
  */
  public String getClaimedSigningTime() {
    // The timestamp is kept in raw form and formatted anew on each call.
    return ValueUtils.formatDateTime(state.timestamp);
  }

  /**
  * <p>Indicates whether the message is encrypted.</p>
  */
  public boolean getEncrypted() {
    return state.enabled;
  }

  /**
  * <p>Algorithm used for encryption.</p>
  */
  public String getEncryptionAlgorithm() {
    return state.subject;
  }

  /**
  * <p>Hash algorithm used for signing.</p>
  */
  public String getHashAlgorithm() {
    return state.issuer;
  }

  /**
  * <p>Result of signature validation, if performed.</p>
  */
  public int getSignatureValidationResult() {
    return state.count;
  }

  /**
  * <p>Indicates whether the message is signed.</p>
  */
  public boolean getSigned() {
    return state.flag;
  }

  /**
  * <p>Validation log. Contains detailed results of signature and certificate validation.</p>
  */
  public String getValidationLog() {
    return state.description;
  }

  /**
   * Constructor
   *
   * Initializes all local members
   */
  public MailSecurityInfo() {
    super();
    // The null assignment is overwritten at once, so a default-built object always owns a fresh
    // MailSecurityInfoData.
    state = null;
    state = new MailSecurityInfoData();
  }

  public MailSecurityInfo(MailSecurityInfoData state) {
    super();
    // Stores the reference as given, so this wrapper and the caller share one state.
    this.state = state;
  }

  public MailSecurityInfoData getState() {
    return state;
  }

  /**
   * Create a deep copy of the object.
   *
   * @return The newly cloned object
   */
  public Object clone() {
    State aClone, aSource;

    aSource = this.state;
    // The clone gets its own State from newInstance, filled by copyFrom, instead of sharing
    // this.state.
    aClone = aSource.newInstance();
    aClone.copyFrom(aSource);
    // The cast relies on newInstance returning a MailSecurityInfoData; any other type throws
    // ClassCastException.
    return new MailSecurityInfo((MailSecurityInfoData)aClone);
  }
}

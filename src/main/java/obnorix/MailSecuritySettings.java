package obnorix;

import app.signing.EncryptionSettings;
import app.signing.HashAlgorithms;
import app.signing.OperationException;
import app.signing.State;
import app.signing.ValueUtils;

/**
 *
 * <p>
 * Contains message signing and encryption settings.
 * </p>
 */
public class MailSecuritySettings implements Cloneable {
  /**
  * S/MIME signature type.
  */
  public static final int msMultipartSigned = 0;

  /**
  * S/MIME signature type.
  */
  public static final int msSignedData = 1;

  private EncryptionSettings state;

  public String getClaimedSigningTime() {
    return ValueUtils.formatDateTime(state.timestamp);
  }

  /**
   * If parsing fails, the timestamp stays unchanged and the OperationException leaves wrapped in
   * ObnoRixException.
   */
  public void setClaimedSigningTime(String t) throws ObnoRixException {
    try {
      state.timestamp = ValueUtils.parseDateTime(t);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
  * <p>The Encrypt property controls whether to encrypt the message.</p>
  */
  public boolean getEncrypt() {
    return state.enabled;
  }

  public void setEncrypt(boolean e) throws ObnoRixException {
    try {
      state.enabled = e;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
  * <p>Specifies the algorithm applied to encrypt the message.</p>
  * <p>An empty value selects AES128.</p>
  */
  public String getEncryptionAlgorithm() {
    return state.cipher;
  }

  public void setEncryptionAlgorithm(String alg) {
    try {
      // A null or empty name stores "AES128" instead of being rejected.
      if (ValueUtils.isNullOrEmpty(alg))
        state.cipher = "AES128";
      else switch (HashAlgorithms.symmetricAlgorithmIdFromName(alg)) {
        case 28673:
        case 28674:
        case 28675:
        case 28676:
        case 28677:
        case 28678:
        case 28679:
        case 29954:
        case 29955:
        case 29956:
          state.cipher = alg;
        break;
      default:
        // Only this branch is reached for a rejected ID, so state.cipher keeps its previous value.
        ValueUtils.throwHexError(1048580, "Unsupported encryption algorithm");
      }
    } catch (OperationException ex) {
      // sneakyThrow lets this setter throw ObnoRixException without a throws clause.
      throw sneakyThrow(new ObnoRixException(ex));
    }
  }

  /**
  * <p>Specifies the algorithm use to calculate the digest of the message body in the signature.</p>
  * <p>An empty value selects SHA256.</p>
  */
  public String getHashAlgorithm() {
    return state.digest;
  }

  public void setHashAlgorithm(String alg) {
    try {
      // A null or empty name stores "SHA256".
      if (ValueUtils.isNullOrEmpty(alg))
        state.digest = "SHA256";
      else switch (HashAlgorithms.hashIdFromName(alg)) {
        case 28929:
        case 28930:
        case 28932:
        case 28933:
        case 28934:
        case 28944:
        case 28945:
        case 28946:
        case 28947:
        case 28948:
        case 28949:
        case 28950:
        case 28951:
        case 28952:
        case 28953:
        case 28954:
          state.digest = alg;
        break;
      default:
        // A rejected name leaves state.digest unchanged.
        ValueUtils.throwHexError(1048580, "Unsupported hash algorithm");
      }
    } catch (OperationException ex) {
      throw sneakyThrow(new ObnoRixException(ex));
    }
  }

  /**
  * <p>The Sign property controls whether to sign the message.</p>
  */
  public boolean getSign() {
    return state.compressed;
  }

  public void setSign(boolean s) throws ObnoRixException {
    try {
      state.compressed = s;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
  * <p>Controls whether the message should be signed before or after encryption.</p>
  */
  public boolean getSignBeforeEncrypt() {
    return state.checkIntegrity;
  }

  public void setSignBeforeEncrypt(boolean sbe) throws ObnoRixException {
    try {
      state.checkIntegrity = sbe;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
  * <p>Controls whether the message header is signed.</p>
  */
  public boolean getSignMessageHeader() {
    return state.strict;
  }

  public void setSignMessageHeader(boolean smh) throws ObnoRixException {
    try {
      state.strict = smh;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
  * <p>Specifies the signature format to use.</p>
  */
  public int getSignatureFormat() {
    return state.keyLength;
  }

  public void setSignatureFormat(int sf) {
    try {
      // Only msMultipartSigned (0) and msSignedData (1) pass. For example, 2 is rejected and
      // keyLength keeps its old value.
      switch (sf) {
        case msMultipartSigned:
        case msSignedData:
          state.keyLength = sf;
        break;
      default:
        ValueUtils.throwHexError(1048580, "Unsupported signature format");
      }
    } catch (OperationException ex) {
      throw sneakyThrow(new ObnoRixException(ex));
    }
  }

  /**
   * Constructor
   *
   * Initializes all local members
   */
  public MailSecuritySettings() {
    super();
    // The null assignment is overwritten at once, so a default-built object always owns a fresh
    // EncryptionSettings.
    state = null;
    state = new EncryptionSettings();
  }

  public MailSecuritySettings(EncryptionSettings state) {
    super();
    // Keeps the caller's instance, so changes made through either side are seen by both.
    this.state = state;
  }

  public EncryptionSettings getState() {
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
    // newInstance gives the clone its own State, which copyFrom fills, so the original state is
    // not shared.
    aClone = aSource.newInstance();
    aClone.copyFrom(aSource);
    return new MailSecuritySettings((EncryptionSettings)aClone);
  }

  // Throws a checked exception from a method that does not declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased at runtime, so no ClassCastException occurs. T is inferred as
    // RuntimeException at each call site, so callers need no throws clause. The method never
    // returns, and its return type lets callers write throw.
    throw (T) thrown;
  }
}

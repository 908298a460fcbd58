/*
 * Exposes one TLS connection's parameters, all held in a single ConnectionSettings object. Most
 * getters return one settings field, and the four algorithm getters turn enum constants into
 * display names, giving an empty string for null or for constants they do not list. The
 * ConnectionSettings constructor adopts the caller's object, and getSettings returns the backing
 * object, so a wrapper and its settings see each other's changes. The two byte-total getters write
 * into the settings while they compute, and setPreSharedIdentity writes the field that
 * getPreSharedIdentity reads.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.ConnectionSettings;
import app.signing.OperationException;
import app.signing.Timestamped;

import obnorix.SSL.TSBDigestAlgorithm;
import obnorix.SSL.TSBEncryptAlgorithm;
import obnorix.SSL.TSBKeyExchangeAlgorithm;
import obnorix.SSL.TSBSignatureAlgorithm;

public class TLSConnectionInfo implements Cloneable {
  final public static int cvtValid = 0;
  final public static int cvtValidButUntrusted = 1;
  final public static int cvtInvalid = 2;
  final public static int cvtCantBeEstablished = 3;

  /**
   * Backing state for every getter: the no-argument constructor creates a new empty
   * ConnectionSettings, and the other constructor adopts the caller's object without copying it.
   */
  private ConnectionSettings settings = null;
  
  public TLSConnectionInfo() {
    super();
    
    settings = new ConnectionSettings();
  }

  /**
   * newInstance makes an empty object of the same runtime type, copyFrom fills it from this one,
   * and the adopting constructor wraps it, so the copy gets its own settings object instead of
   * sharing this one.
   */
  public Object clone() {
    CloneableState settings = (CloneableState) this.settings;
    CloneableState newSettings = settings.newInstance();
    newSettings.copyFrom(settings);
    return new TLSConnectionInfo((ConnectionSettings) newSettings);
  }
  public boolean getAEADCipher() {
    return ((ConnectionSettings) this.settings).aeadCipher;
  }
  /**
   * The detail code comes from the settings' sequenceNumber field and the result code below from
   * bufferSize, so changing either field in ConnectionSettings changes what these report.
   */
  public int getChainValidationDetails() {
    return ((ConnectionSettings) this.settings).sequenceNumber;
  }
  public int getChainValidationResult() {
    return ((ConnectionSettings) this.settings).bufferSize;
  }
  public String getCiphersuite() {
    return ((ConnectionSettings) this.settings).cipherSuiteName;
  }
  public boolean getClientAuthRequested() {
    return ((ConnectionSettings) this.settings).encrypted;
  }
  public boolean getClientAuthenticated() {
    return ((ConnectionSettings) this.settings).clientAuthenticated;
  }
  public boolean getConnectionEstablished() {
    return ((ConnectionSettings) this.settings).connectionEstablished;
  }
  /**
   * Returns the stored sessionId array itself, so a caller that modifies the array modifies the
   * settings.
   */
  public byte[] getConnectionID() {
    return ((ConnectionSettings) this.settings).sessionId;
  }
  /**
   * Matches by identity, so daSHA256 yields "SHA256", while null and any constant not listed here
   * both yield an empty string, and callers cannot tell an absent value from an unrecognised one.
   */
  public String getDigestAlgorithm() {
    TSBDigestAlgorithm value = ((ConnectionSettings) this.settings).digestAlgorithm;
    if (value == null) {
      return "";
    }
    if (value == TSBDigestAlgorithm.daNULL) {
      return "NULL";
    }
    if (value == TSBDigestAlgorithm.daMD5) {
      return "MD5";
    }
    if (value == TSBDigestAlgorithm.daSHA) {
      return "SHA";
    }
    if (value == TSBDigestAlgorithm.daSHA256) {
      return "SHA256";
    }
    if (value == TSBDigestAlgorithm.daSHA384) {
      return "SHA384";
    }
    if (value == TSBDigestAlgorithm.daSHA512) {
      return "SHA512";
    }
    return "";
  }            
  /**
   * Uses the same scheme as the digest getter: the GCM, CCM and ChaCha20Poly1305 constants get
   * their own names, eaNULL gives "NULL", and null or unlisted values give an empty string.
   */
  public String getEncryptionAlgorithm() {
    TSBEncryptAlgorithm value = ((ConnectionSettings) this.settings).encryptAlgorithm;
    if (value == null) {
      return "";
    }
    if (value == TSBEncryptAlgorithm.eaRC2) {
      return "RC2";
    }
    if (value == TSBEncryptAlgorithm.eaRC4) {
      return "RC4";
    }
    if (value == TSBEncryptAlgorithm.eaDES) {
      return "DES";
    }
    if (value == TSBEncryptAlgorithm.ea3DES) {
      return "3DES";
    }
    if (value == TSBEncryptAlgorithm.eaAES128) {
      return "AES128";
    }
    if (value == TSBEncryptAlgorithm.eaAES256) {
      return "AES256";
    }
    if (value == TSBEncryptAlgorithm.eaCamellia128) {
      return "Camellia128";
    }
    if (value == TSBEncryptAlgorithm.eaCamellia256) {
      return "Camellia256";
    }
    if (value == TSBEncryptAlgorithm.eaSeed) {
      return "Seed";
    }
    if (value == TSBEncryptAlgorithm.eaIDEA) {
      return "IDEA";
    }
    if (value == TSBEncryptAlgorithm.eaAES128GCM) {
      return "AES128GCM";
    }
    if (value == TSBEncryptAlgorithm.eaAES256GCM) {
      return "AES256GCM";
    }
    if (value == TSBEncryptAlgorithm.eaCamellia128GCM) {
      return "Camellia128GCM";
    }
    if (value == TSBEncryptAlgorithm.eaCamellia256GCM) {
      return "Camellia256GCM";
    }
    if (value == TSBEncryptAlgorithm.eaChaCha20Poly1305) {
      return "ChaCha20Poly1305";
    }
    if (value == TSBEncryptAlgorithm.eaAES128CCM) {
      return "AES128CCM";
    }
    if (value == TSBEncryptAlgorithm.eaAES128CCM8) {
      return "AES128CCM8";
    }
    if (value == TSBEncryptAlgorithm.eaNULL) {
      return "NULL";
    }
    return "";
  }            
  public boolean getExportable() {
    return ((ConnectionSettings) this.settings).exportable;
  }
  public long getID() {
    return ((ConnectionSettings) this.settings).uniqueId;
  }
  /**
   * Names use the underscore form, so kaDHanon becomes "DH_anon". Null or unlisted constants give
   * an empty string.
   */
  public String getKeyExchangeAlgorithm() {
    TSBKeyExchangeAlgorithm value = ((ConnectionSettings) this.settings).keyExchangeAlgorithm;
    if (value == null) {
      return "";
    }
    if (value == TSBKeyExchangeAlgorithm.kaRSA) {
      return "RSA";
    }
    if (value == TSBKeyExchangeAlgorithm.kaDH) {
      return "DH";
    }
    if (value == TSBKeyExchangeAlgorithm.kaDHE) {
      return "DHE";
    }
    if (value == TSBKeyExchangeAlgorithm.kaDHanon) {
      return "DH_anon";
    }
    if (value == TSBKeyExchangeAlgorithm.kaECDH_anon) {
      return "ECDH_anon";
    }
    if (value == TSBKeyExchangeAlgorithm.kaPSK) {
      return "PSK";
    }
    if (value == TSBKeyExchangeAlgorithm.kaRSAPSK) {
      return "RSA_PSK";
    }
    if (value == TSBKeyExchangeAlgorithm.kaDHEPSK) {
      return "DHE_PSK";
    }
    if (value == TSBKeyExchangeAlgorithm.kaECDHE_PSK) {
      return "ECDHE_PSK";
    }
    if (value == TSBKeyExchangeAlgorithm.kaSRP) {
      return "SRP";
    }
    if (value == TSBKeyExchangeAlgorithm.kaECDH_ECDSA) {
      return "ECDH_ECDSA";
    }
    if (value == TSBKeyExchangeAlgorithm.kaECDHE_ECDSA) {
      return "ECDHE_ECDSA";
    }
    if (value == TSBKeyExchangeAlgorithm.kaECDH_RSA) {
      return "ECDH_RSA";
    }
    if (value == TSBKeyExchangeAlgorithm.kaECDHE_RSA) {
      return "ECDHE_RSA";
    }
    if (value == TSBKeyExchangeAlgorithm.kaNULL) {
      return "NULL";
    }
    return "";
  }            
  public int getKeyExchangeKeyBits() {
    return ((ConnectionSettings) this.settings).keyExchangeKeyBits;
  }
  public String getNamedECCurve() {
    return ((ConnectionSettings) this.settings).namedCurveName;
  }
  public boolean getPFSCipher() {
    return ((ConnectionSettings) this.settings).pfsCipher;
  }
  /**
   * The identity comes from serverName and the hint from hostName. setPreSharedIdentity writes
   * serverName, so a value set there is what this getter returns.
   */
  public String getPreSharedIdentity() {
    return ((ConnectionSettings) this.settings).serverName;
  }
  public String getPreSharedIdentityHint() {
    return ((ConnectionSettings) this.settings).hostName;
  }
  public int getPublicKeyBits() {
    return ((ConnectionSettings) this.settings).publicKeyBits;
  }
  /**
   * The address and port come from the settings' title and position fields.
   */
  public String getRemoteAddress() {
    return ((ConnectionSettings) this.settings).title;
  }
  public int getRemotePort() {
    return ((ConnectionSettings) this.settings).position;
  }
  public boolean getResumedSession() {
    return ((ConnectionSettings) this.settings).resumedSession;
  }
  public boolean getSecureConnection() {
    return ((ConnectionSettings) this.settings).secureConnection;
  }
  public boolean getServerAuthenticated() {
    return ((ConnectionSettings) this.settings).serverAuthenticated;
  }
  /**
   * saNull maps to mixed-case "Null", while the null constants in the other algorithm getters map
   * to "NULL".
   */
  public String getSignatureAlgorithm() {
    TSBSignatureAlgorithm value = ((ConnectionSettings) this.settings).signatureAlgorithm;
    if (value == null) {
      return "";
    }
    if (value == TSBSignatureAlgorithm.saAnonymous) {
      return "Anonymous";
    }
    if (value == TSBSignatureAlgorithm.saRSA) {
      return "RSA";
    }
    if (value == TSBSignatureAlgorithm.saDSA) {
      return "DSA";
    }
    if (value == TSBSignatureAlgorithm.saECDSA) {
      return "ECDSA";
    }
    if (value == TSBSignatureAlgorithm.saNull) {
      return "Null";
    }
    return "";
  }            
  public int getSymmetricBlockSize() {
    return ((ConnectionSettings) this.settings).symmetricBlockSize;
  }
  public int getSymmetricKeyBits() {
    return ((ConnectionSettings) this.settings).symmetricKeyBits;
  }
  /**
   * Walks serverItems in order, overwriting endTime with each item's timestamp, so the result is
   * the last item's timestamp: items stamped 10, 25 and 40 leave endTime at 40. With an empty list
   * the loop is skipped and whatever endTime already held is returned. The result stays stored in
   * the shared settings.
   */
  public long getTotalBytesReceived() {
    int item; final ConnectionSettings settings =  ((ConnectionSettings) this.settings);
      { int count = settings.serverItems.size();
      // For a non-negative size this test means count > 0. It keeps the do-while, whose body
      // always runs at least once, away from an empty list.
      if (count - 1 >= 0) {
        item = 0;
        do {
          settings.endTime = ((Timestamped) settings.serverItems.get(item)).getTimestamp();
        } while(++item != count);
      }
    }
    return settings.endTime;
  }
  /**
   * Works like the received total but over clientItems, storing each timestamp into startTime. An
   * empty list returns the existing startTime.
   */
  public long getTotalBytesSent() {
    int item; final ConnectionSettings settings =  ((ConnectionSettings) this.settings);
      { int count = settings.clientItems.size();
      if (count - 1 >= 0) {
        item = 0;
        do {
          settings.startTime = ((Timestamped) settings.clientItems.get(item)).getTimestamp();
        } while(++item != count);
      }
    }
    return settings.startTime;
  }
  public String getValidationLog() {
    return ((ConnectionSettings) this.settings).label;
  }
  public void setPreSharedIdentity(String newValue) throws ObnoRixException {
    // Any OperationException is rethrown wrapped in ObnoRixException.
    try {
      ((ConnectionSettings) this.settings).serverName = newValue;
    } catch (OperationException exception) {
      throw new ObnoRixException(exception);
      }
  }
  
  /**
   * Adopts the given settings by reference. TLSConnectionInfoList.wrap calls this constructor, so
   * wrappers built from the same list entry share state.
   */
  public TLSConnectionInfo(ConnectionSettings settings) {
    super();
    
    this.settings = settings;
  }
  
  /**
   * Returns the backing object itself, and TLSConnectionInfoList.unwrap relies on this to store an
   * instance's state in the list.
   */
  public ConnectionSettings getSettings() {
    return settings;
  }
  /**
   * The version text is computed by ConnectionSettings.getVersionName rather than read from a
   * field.
   */
  public String getVersion() {
    return settings.getVersionName();
  }
}

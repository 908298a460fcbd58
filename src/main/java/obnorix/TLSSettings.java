package obnorix;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.SslConfigBase;
import app.signing.ValueUtils;

import obnorix.SSL.TSBRenegotiationAttackPreventionMode;
import obnorix.SSL.TSBSSLPredefinedConfiguration;

/**
 * TLSSettings: Contains basic parameters of the TLSServer or TLSClient.
 */
public class TLSSettings implements Cloneable {
  /**
   * The public API uses these int codes. The setters below map the renegotiation and base
   * configuration codes onto library enums.
   */
  public static final int crapmCompatible = 0;
  public static final int crapmStrict = 1;
  public static final int crapmAuto = 2;
  /**
   * Client authentication codes are stored as-is in clientAuthMode. They are not range-checked
   * here.
   */
  public static final int ccatNoAuth = 0;
  public static final int ccatRequestCert = 1;
  public static final int ccatRequireCert = 2;
  /**
   * Revocation check codes are stored as-is in authLevel. setRevocationCheck does not range-check
   * them.
   */
  public static final int crcNone = 0;
  public static final int crcAuto = 1;
  public static final int crcAllCRL = 2;
  public static final int crcAllOCSP = 3;
  public static final int crcAllCRLAndOCSP = 4;
  public static final int crcAnyCRL = 5;
  public static final int crcAnyOCSP = 6;
  public static final int crcAnyCRLOrOCSP = 7;
  public static final int crcAnyOCSPOrCRL = 8;
  /**
   * setTLSMode depends on these staying 0 to 4 in this order, because it range-checks against
   * smDefault and smMixedTLS.
   */
  public static final int smDefault = 0;
  public static final int smNoTLS = 1;
  public static final int smExplicitTLS = 2;
  public static final int smImplicitTLS = 3;
  public static final int smMixedTLS = 4;
  /**
   * getBaseConfiguration and setBaseConfiguration translate these codes to and from
   * TSBSSLPredefinedConfiguration.
   */
  public static final int stpcDefault = 0;
  public static final int stpcCompatible = 1;
  public static final int stpcComprehensiveInsecure = 2;
  public static final int stpcHighlySecure = 3;

  /**
   * Every property reads or writes this object. Two TLSSettings built on the same config therefore
   * see each other's changes.
   */
  private SslConfigBase config = null;

  /**
   * Creates a new instance of the TLSSettings class.
   */
  public TLSSettings() {
    super();
    // Each instance made with this constructor owns a fresh config with SslConfigBase defaults.
    config = new SslConfigBase();
  }
  public Object clone() {
    SslConfigBase prototype = config;
    // The clone is built on the object returned by newInstance and filled by copyFrom, not on this
    // instance's config.
    CloneableState cfg = prototype.newInstance();
    cfg.copyFrom(prototype);
    return(new TLSSettings((SslConfigBase)cfg));
  }
  /**
   * Specifies whether client certificates should be automatically validated.<br>
   */
  public boolean getAutoValidateCertificates() { return( ( config.verifyPeer ) ); }

  /**
   * Allows setting common SSL options.<br>
   */
  public int getBaseConfiguration() { 
    // An unset predefined configuration reads back as stpcDefault, as does any enum value with no
    // matching code.
    if ( config.predefinedConfig == null) return( stpcDefault );

    switch( config.predefinedConfig ) {
      case spcDefault:
        return( stpcDefault );
      case spcCompatible:
        return( stpcCompatible );
      case spcComprehensiveInsecure:
        return( stpcComprehensiveInsecure );
      case spcHighlySecure:
        return( stpcHighlySecure );
      default: return( stpcDefault );
    }
  }

  /**
   * The set of ciphersuites to be accepted by Server and Client (comma-separated).
   */
  public String getCiphersuites() { return( ( config.cipherSuites ) ); }

  /**
   * Specifies whether the Server should request for (and, optionally, require) client authentication.<br>
   */
  public int getClientAuth() { return( ( config.clientAuthMode ) ); }

  /**
   * Sets the collection of elliptic curves that TSBTLSServer and TSBTLSClient should use.<br>
   */
  public String getECCurves() { return( ( config.ecCurves ) ); }

  /**
   * A set of extension names to be used in the hello packet.
   */
  public String getExtensions() { return( ( config.alpnProtocols ) ); }

  /**
   * Specifies whether a cached session should be resumed when the target ip:port has changed.<br>
   */
  public boolean getForceResumeIfDestinationChanges() { return( ( config.useExtendedMaster ) ); }

  /**
   * A pre-shared secret identity.
   */
  public String getPreSharedIdentity() { return( ( config.certificateName ) ); }

  /**
   * A pre-shared secret key.
   */
  public String getPreSharedKey() { return( ( ValueUtils.toHex(config.sessionId, config.sessionId!=null? config.sessionId.length: 0) ) ); }

  /**
   * A pre-shared secret cipher suite.
   */
  public String getPreSharedKeyCiphersuite() { return( ( config.sessionTicket ) ); }

  /**
   * Specifies whether/how online certificate revocation check should be performed.<br>
   */
  public int getRevocationCheck() { return( ( config.authLevel ) ); }

  /**
   * Additional options to tune up the SSL stream behavior.<br>
   */
  public int getSSLOptions() { return( ( config.options ) ); }

  /**
   * TLS operation mode.<br>
   */
  public int getTLSMode() { return( ( config.protocolMode ) ); }

  /**
   * Specifies whether TLS connections should employ an extended master secrets.<br>
   */
  public boolean getUseExtendedMasterSecret() { return( ( config.useSni ) ); }

  /**
   * Specifies whether TLS server should use TLS resumption to resume previously created sessions.<br>
   */
  public boolean getUseSessionResumption() { return( ( config.useCompression ) ); }

  /**
   * Controls the TLS protocol versions supported by Server and Client.<br>
   */
  public int getVersions() { return( ( config.versions ) ); }

  /**
   * Specifies whether client certificates should be automatically validated.<br>
   */
  public void setAutoValidateCertificates(boolean newAutoValidateCertificates) throws ObnoRixException {
    // The setters turn OperationException from the config into ObnoRixException.
    try {
      config.verifyPeer = ( newAutoValidateCertificates );
    } catch (OperationException __exception) {
      throw new ObnoRixException(__exception);
    }
  }

  /**
   * Allows setting common SSL options.<br>
   */
  public void setBaseConfiguration(int newBaseConfiguration) {
    try {
      TSBSSLPredefinedConfiguration spcfg = null;

      switch(newBaseConfiguration){
        case stpcDefault:
          spcfg = TSBSSLPredefinedConfiguration.spcDefault;
          break;
        case stpcCompatible:
          spcfg = TSBSSLPredefinedConfiguration.spcCompatible;
          break;
        case stpcComprehensiveInsecure:
          spcfg = TSBSSLPredefinedConfiguration.spcComprehensiveInsecure;
          break;
        case stpcHighlySecure:
          spcfg = TSBSSLPredefinedConfiguration.spcHighlySecure;
          break;
        // Codes other than the four stpc values go to throwHexError. Every unsupported value in
        // this class uses the same error code.
        default: ValueUtils.throwHexError(1048580, "Unsupported base TLS configuration");
      }

      config.predefinedConfig = spcfg;
    } catch (OperationException __exception) {
      // This setter has no throws clause, so sneakyThrow lets the ObnoRixException leave it
      // anyway.
      throw sneakyThrow(new ObnoRixException(__exception));
    }
  }

  /**
   * The set of ciphersuites to be accepted by Server and Client (comma-separated).
   */
  public void setCiphersuites(String newCiphersuites) throws ObnoRixException {
    try {
      config.cipherSuites = ( newCiphersuites );
    } catch (OperationException __exception) {
      throw new ObnoRixException(__exception);
    }
  }

  /**
   * Specifies whether the Server should request for (and, optionally, require) client authentication.<br>
   */
  public void setClientAuth(int newClientAuth) throws ObnoRixException {
    try {
      config.clientAuthMode = ( newClientAuth );
    } catch (OperationException __exception) {
      throw new ObnoRixException(__exception);
    }
  }

  /**
   * Sets the collection of elliptic curves that TSBTLSServer and TSBTLSClient should use.<br>
   */
  public void setECCurves(String newECCurves) throws ObnoRixException {
    try {
      config.ecCurves = ( newECCurves );
    } catch (OperationException __exception) {
      throw new ObnoRixException(__exception);
    }
  }

  /**
   * A set of extension names to be used in the hello packet.
   */
  public void setExtensions(String newExtensions) throws ObnoRixException {
    try {
      config.alpnProtocols = ( newExtensions );
    } catch (OperationException __exception) {
      throw new ObnoRixException(__exception);
    }
  }

  /**
   * Specifies whether a cached session should be resumed when the target ip:port has changed.<br>
   */
  public void setForceResumeIfDestinationChanges(boolean newForceResumeIfDestinationChanges) throws ObnoRixException {
    try {
      config.useExtendedMaster = ( newForceResumeIfDestinationChanges );
    } catch (OperationException __exception) {
      throw new ObnoRixException(__exception);
    }
  }

  /**
   * A pre-shared secret identity.
   */
  public void setPreSharedIdentity(String newPreSharedIdentity) throws ObnoRixException {
    try {
      config.certificateName = ( newPreSharedIdentity );
    } catch (OperationException __exception) {
      throw new ObnoRixException(__exception);
    }
  }

  /**
   * A pre-shared secret key.
   */
  public void setPreSharedKey(String newPreSharedKey) throws ObnoRixException {
    try {
      try {
        // The key is kept as bytes decoded from hex, and getPreSharedKey encodes it back. A
        // four-digit hex string, for example, is stored as two bytes.
        config.sessionId = ValueUtils.fromHex(newPreSharedKey);
      } catch (Throwable e) {
        // a value that cannot be decoded is rejected and the stored key is kept
        ValueUtils.throwHexError(1048580, "Unsupported pre-shared key");
      }
    } catch (OperationException __exception) {
      throw new ObnoRixException(__exception);
    }
  }

  /**
   * A pre-shared secret cipher suite.
   */
  public void setPreSharedKeyCiphersuite(String newPreSharedKeyCiphersuite) throws ObnoRixException {
    try {
      config.sessionTicket = ( newPreSharedKeyCiphersuite );
    } catch (OperationException __exception) {
      throw new ObnoRixException(__exception);
    }
  }

  /**
   * Allows tuning prevention of SSL renegotiation attacks.<br>
   */
  public void setRenegotiationAttackPreventionMode(int newRenegotiationAttackPreventionMode) {
    try {
      TSBRenegotiationAttackPreventionMode arcfg = null;

      // The three codes map one-to-one onto TSBRenegotiationAttackPreventionMode. Reading back
      // goes through getRenegotiationModeCode rather than a reverse switch.
      switch(newRenegotiationAttackPreventionMode){
        case crapmCompatible:
          arcfg = TSBRenegotiationAttackPreventionMode.rapmCompatible;
          break;
        case crapmStrict:
          arcfg = TSBRenegotiationAttackPreventionMode.rapmStrict;
          break;
        case crapmAuto:
          arcfg = TSBRenegotiationAttackPreventionMode.rapmAuto;
          break;
        default: ValueUtils.throwHexError(1048580, "Unsupported renegotiation attack prevention mode");
      }

      config.renegotiationMode = arcfg;
    } catch (OperationException __exception) {
      throw sneakyThrow(new ObnoRixException(__exception));
    }
  }

  /**
   * Specifies whether/how online certificate revocation check should be performed.<br>
   */
  public void setRevocationCheck(int newRevocationCheck) throws ObnoRixException {
    try {
      config.authLevel = ( newRevocationCheck );
    } catch (OperationException __exception) {
      throw new ObnoRixException(__exception);
    }
  }

  /**
   * TLS operation mode.<br>
   */
  public void setTLSMode(int newTLSMode) {
    try {
      // mixed mode is accepted only where the configuration allows it
      if (newTLSMode < smDefault || newTLSMode > smMixedTLS || !config.allowMixedTLS && newTLSMode > smImplicitTLS) {
        // For example, 5 or -1 is always rejected. 4 is rejected only when allowMixedTLS is false.
        ValueUtils.throwHexError(1048580, "Unsupported TLS mode");
      }
      config.protocolMode = newTLSMode;
    } catch (OperationException __exception) {
      throw sneakyThrow(new ObnoRixException(__exception));
    }
  }

  /**
   * Specifies whether TLS connections should employ an extended master secrets.<br>
   */
  public void setUseExtendedMasterSecret(boolean newUseExtendedMasterSecret) throws ObnoRixException {
    try {
      config.useSni = ( newUseExtendedMasterSecret );
    } catch (OperationException __exception) {
      throw new ObnoRixException(__exception);
    }
  }

  /**
   * Specifies whether TLS server should use TLS resumption to resume previously created sessions.<br>
   */
  public void setUseSessionResumption(boolean newUseSessionResumption) throws ObnoRixException {
    try {
      config.useCompression = ( newUseSessionResumption );
    } catch (OperationException __exception) {
      throw new ObnoRixException(__exception);
    }
  }


  /**
   * Creates a new instance of the TLSSettings class (internal version).
   */
  public TLSSettings(SslConfigBase ncnf) {
    super();
    // Keeps the caller's config by reference without copying. An item taken from TLSSettingsList
    // therefore edits the list element itself.
    config = ncnf;
  }
  public SslConfigBase getConfig() {
    // Returns the live config, not a copy.
    return( config );
  }
  public int getRenegotiationAttackPreventionMode() {
    return config.getRenegotiationModeCode();
  }
  public void setSSLOptions(int options) throws ObnoRixException {
    try {
      // Options and versions go through config methods rather than direct field writes like the
      // other properties.
      config.setOptionFlags(options);
    } catch (OperationException __exception) {
      throw new ObnoRixException(__exception);
    }
  }
  public void setVersions(int versionFlags) throws ObnoRixException {
    try {
      config.setVersionFlags(versionFlags);
    } catch (OperationException __exception) {
      throw new ObnoRixException(__exception);
    }
  }

  /**
   * Rethrows a checked exception from a method that does not declare it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the Throwable is rethrown unchanged. The return
    // type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }

}

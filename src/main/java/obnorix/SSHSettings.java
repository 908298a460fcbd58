package obnorix;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.SshAlgorithmConfig;
import app.signing.ValueUtils;

import obnorix.SSH.TSBSSHPredefinedConfiguration;

public class SSHSettings implements Cloneable {
  public static final int stpcDefault = 0;
  public static final int stpcCompatible = 1;
  public static final int stpcHighlySecure = 3;
  public static final int stpcComprehensiveInsecure = 2;
  private SshAlgorithmConfig settingsData = null;

  /**
   * The constants are not numbered in declaration order (ComprehensiveInsecure is 2, HighlySecure
   * is 3), so always map them by name, never by position.
   */
  public SSHSettings() {
    settingsData = new SshAlgorithmConfig();
  }

  /**
   * A deep clone of this object
   * @return A deep clone of this object
   */
  @Override
  public Object clone() {
    // The clone gets a fresh state object from newInstance, filled by copyFrom, so setters on the
    // clone never write into this object's settingsData.
    CloneableState cs = settingsData;
    cs = cs.newInstance();
    cs.copyFrom(settingsData);
    return new SSHSettings((SshAlgorithmConfig) cs);
  }

  /**
   * This property specifies whether the component should auto-adjust the array of ciphers.
   * @return True if auto-adjust of ciphers is enabled
   */
  public boolean getAutoAdjustCiphers() {
    return settingsData.autoAdjustCiphers;
  }

  /**
   * Defines the algorithm configuration to use during the session establishment.
   * @return the base configuration
   */
  public int getBaseConfiguration() {
    // A null or unrecognised predefined configuration reads back as stpcDefault, so this getter
    // always returns one of the four stpc values.
    TSBSSHPredefinedConfiguration c = settingsData.predefinedConfig;
    if (c == null || (c == TSBSSHPredefinedConfiguration.shpcDefault)) {
      return stpcDefault;
    }
    if (c == TSBSSHPredefinedConfiguration.shpcCompatible) {
      return stpcCompatible;
    }
    if (c == TSBSSHPredefinedConfiguration.shpcComprehensiveInsecure) {
      return stpcComprehensiveInsecure;
    }
    if (c == TSBSSHPredefinedConfiguration.shpcHighlySecure) {
      return stpcHighlySecure;
    }
    return stpcDefault;
  }

  /**
   * This property defines Compression Algorithm(s) to use.
   * @return the current compression algorithms
   */
  public String getCompressionAlgorithms() {
    return settingsData.compressionAlgorithms;
  }

  /**
   * This property specifies the compression level to use if compression algorithm that supports different
   * compression ratios has been selected.
   * @return the compression level
   */
  public int getCompressionLevel() {
    return settingsData.compressionLevel;
  }

  /**
   * This property specifies the initial window size the component advertises to its peer.
   * @return the default window size
   */
  public int getDefaultWindowSize() {
    return settingsData.defaultWindowSize;
  }

  /**
   * This property specifies the preferred list of encryption algorithms for the selected cipher(s).
   * @return the encryption algorithms
   */
  public String getEncryptionAlgorithms() {
    return settingsData.encryptionAlgorithms;
  }

  /**
   * This property specifies whether the component should forcefully enable compression if it was successfully negotiated.
   * @return True if the component should forcefully enable compression
   */
  public boolean getForceCompression() {
    return settingsData.forceCompression;
  }

  /**
   * If this property is set to true, the SSH client will request the agent forwarding on the logged connection to the SSH server.
   * @return True if the SSH client will request the agent forwarding on the logged connection to the SSH server
   */
  public boolean getForwardAuthAgent() {
    // The forward-agent flag is stored in trackStatus; setForwardAuthAgent writes the same field,
    // so the getter and setter stay paired.
    return settingsData.trackStatus;
  }

  /**
   * Specifies the timeout for an SSH handshake
   * @return The timeout for an SSH handshake
   */
  public int getHandshakeTimeout() {
    return settingsData.timeoutSeconds;
  }

  /**
   * This property specifies the preferred list of Key Exchange algorithms.
   * @return The current KEX algorithms
   */
  public String getKexAlgorithms() {
    return settingsData.kexAlgorithms;
  }

  /**
   * This property specifies the preferred list of MAC algorithms.
   * @return The current MAC algorithms
   */
  public String getMacAlgorithms() {
    return settingsData.macAlgorithms;
  }

  /**
   * Specifies the maximum allowed SSH packet size (in bytes)
   * @return The maximum allowed SSH packet size
   */
  public int getMaxSSHPacketSize() {
    return settingsData.maxPacketSize;
  }

  /**
   * This property specifies minimal window size that client component will advertise to an SSH peer.
   * @return The minimal window size
   */
  public int getMinWindowSize() {
    return settingsData.minWindowSize;
  }

  /**
   * This property specifies whether the component should handshake to the SSH server by using the obfuscation mechanism.
   * @return True if the component should handshake to the SSH server by using the obfuscation mechanism
   */
  public boolean getObfuscateHandshake() {
    return settingsData.obfuscateHandshake;
  }

  /**
   * This property specifies obfuscation password that is used to obfuscate the packets exchanged during a handshake.
   * @return The current password
   */
  public String getObfuscationPassword() {
    return settingsData.obfuscationPassword;
  }

  /**
   * This property specifies the preferred list of public key algorithms.
   * @return The current public key algorithms
   */
  public String getPublicKeyAlgorithms() {
    return settingsData.publicKeyAlgorithms;
  }

  /**
   * This property specifies whether the client component should send password change requests to the server on the fly,
   * or the application should implement this functionality through the provided event, if supported by the connected server.
   * @return True if the client component should send password change requests to the server on the fly
   */
  public boolean getRequestPasswordChange() {
    return settingsData.requestPasswordChange;
  }

  /**
   * This property allows to set the name of your custom SSH client software that talks to the connected server.
   * @return the name of custom SSH client
   */
  public String getSoftwareName() {
    return settingsData.softwareName;
  }

  /**
   * This property specifies whether the client component should trust all host keys received from an SSH server,
   * even if it does not have them in the hosts file.
   * @return True if even keys not present on host are trusted.
   */
  public boolean getTrustAllKeys() {
    return settingsData.trustAllKeys;
  }

  /**
   * If this property is set to true, the SSH client will request the use of external agent from separate
   * software on the SSH gateway.
   * @return True if using external agents is to be used
   */
  public boolean getUseAuthAgent() {
    // The use-agent flag is stored in verbose; setUseAuthAgent writes the same field.
    return settingsData.verbose;
  }

  /**
   * This property specifies the SSH protocol version(s) supported by an SSH server or an SSH client.
   * @return 1, 2 or 1+2 as an int value.
   */
  public int getVersions() {
    // This is a bit mask built by setVersions: 1, 2 or 3 (both versions), or 0 when neither bit
    // was set.
    return settingsData.sshVersion;
  }


  /**
   * See getAutoAdjustCiphers()
   * @param value See getAutoAdjustCiphers()
   * @throws ObnoRixException See getAutoAdjustCiphers()
   */
  public void setAutoAdjustCiphers(boolean value) throws ObnoRixException {
    try {
      settingsData.autoAdjustCiphers = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getBaseConfiguration()
   * @param value See getBaseConfiguration()
   */
  public void setBaseConfiguration(int value) {
    // Any int outside the four stpc constants is rejected, so predefinedConfig is never left
    // holding an unmapped value.
    try {
      switch (value) {
        // Default is listed first, but switch matching does not depend on label order. It always
        // ends in a throw, so control never falls into the first case.
        default:
          ValueUtils.throwHexError(0x100004, "Unsupported SSH base configuration");
          // If throwHexError ever returned, this raises a NullPointerException instead of silently
          // leaving the configuration unchanged.
          throw null;
        case SSHSettings.stpcComprehensiveInsecure:
          settingsData.predefinedConfig = TSBSSHPredefinedConfiguration.shpcComprehensiveInsecure;
          break;
        case SSHSettings.stpcCompatible:
          settingsData.predefinedConfig = TSBSSHPredefinedConfiguration.shpcCompatible;
          break;
        case SSHSettings.stpcDefault:
          settingsData.predefinedConfig = TSBSSHPredefinedConfiguration.shpcDefault;
          break;
        case SSHSettings.stpcHighlySecure:
          settingsData.predefinedConfig = TSBSSHPredefinedConfiguration.shpcHighlySecure;
          break;
      }
    } catch (OperationException ooe) {
      // This method declares no checked exception, so the checked ObnoRixException is
      // rethrown through sneakyThrow rather than with a plain throw.
      throw sneakyThrow(new ObnoRixException(ooe));
    }
  }

  /**
   * See getCompressionAlgorithms()
   * @param value See getCompressionAlgorithms()
   * @throws ObnoRixException See getCompressionAlgorithms()
   */
  public void setCompressionAlgorithms(String value) throws ObnoRixException {
    try {
      settingsData.compressionAlgorithms = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getCompressionLevel()
   * @param value See getCompressionLevel()
   * @throws ObnoRixException See getCompressionLevel()
   */
  public void setCompressionLevel(int value) throws ObnoRixException {
    try {
      settingsData.compressionLevel = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getDefaultWindowSize()
   * @param value See getDefaultWindowSize()
   * @throws ObnoRixException See getDefaultWindowSize()
   */
  public void setDefaultWindowSize(int value) throws ObnoRixException {
    try {
      settingsData.defaultWindowSize = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getEncryptionAlgorithms()
   * @param value See getEncryptionAlgorithms()
   * @throws ObnoRixException See getEncryptionAlgorithms()
   */
  public void setEncryptionAlgorithms(String value) throws ObnoRixException {
    try {
      settingsData.encryptionAlgorithms = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getForceCompression()
   * @param value See getForceCompression()
   * @throws ObnoRixException See getForceCompression()
   */
  public void setForceCompression(boolean value) throws ObnoRixException {
    try {
      settingsData.forceCompression = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getForwardAuthAgent()
   * @param value See getForwardAuthAgent()
   * @throws ObnoRixException See getForwardAuthAgent()
   */
  public void setForwardAuthAgent(boolean value) throws ObnoRixException {
    try {
      settingsData.trackStatus = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getHandshakeTimeout()
   * @param value See getHandshakeTimeout()
   * @throws ObnoRixException See getHandshakeTimeout()
   */
  public void setHandshakeTimeout(int value) throws ObnoRixException {
    try {
      settingsData.timeoutSeconds = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getKexAlgorithms()
   * @param value See getKexAlgorithms()
   * @throws ObnoRixException See getKexAlgorithms()
   */
  public void setKexAlgorithms(String value) throws ObnoRixException {
    try {
      settingsData.kexAlgorithms = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getMacAlgorithms()
   * @param value See getMacAlgorithms()
   * @throws ObnoRixException See getMacAlgorithms()
   */
  public void setMacAlgorithms(String value) throws ObnoRixException {
    try {
      settingsData.macAlgorithms = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getMaxSSHPacketSize()
   * @param value See getMaxSSHPacketSize()
   * @throws ObnoRixException See getMaxSSHPacketSize()
   */
  public void setMaxSSHPacketSize(int value) throws ObnoRixException {
    try {
      settingsData.maxPacketSize = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getMinWindowSize()
   * @param value See getMinWindowSize()
   * @throws ObnoRixException See getMinWindowSize()
   */
  public void setMinWindowSize(int value) throws ObnoRixException {
    try {
      settingsData.minWindowSize = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getObfuscateHandshake()
   * @param value See getObfuscateHandshake()
   * @throws ObnoRixException See getObfuscateHandshake()
   */
  public void setObfuscateHandshake(boolean value) throws ObnoRixException {
    try {
      settingsData.obfuscateHandshake = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getObfuscationPassword()
   * @param value See getObfuscationPassword()
   * @throws ObnoRixException See getObfuscationPassword()
   */
  public void setObfuscationPassword(String value) throws ObnoRixException {
    try {
      settingsData.obfuscationPassword = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getPublicKeyAlgorithms()
   * @param value See getPublicKeyAlgorithms()
   * @throws ObnoRixException See getPublicKeyAlgorithms()
   */
  public void setPublicKeyAlgorithms(String value) throws ObnoRixException {
    try {
      settingsData.publicKeyAlgorithms = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getRequestPasswordChange()
   * @param value See getRequestPasswordChange()
   * @throws ObnoRixException See getRequestPasswordChange()
   */
  public void setRequestPasswordChange(boolean value) throws ObnoRixException {
    try {
      settingsData.requestPasswordChange = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getSoftwareName()
   * @param value See getSoftwareName()
   * @throws ObnoRixException See getSoftwareName()
   */
  public void setSoftwareName(String value) throws ObnoRixException {
    try {
      settingsData.softwareName = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getTrustAllKeys()
   * @param value See getTrustAllKeys()
   * @throws ObnoRixException See getTrustAllKeys()
   */
  public void setTrustAllKeys(boolean value) throws ObnoRixException {
    try {
      settingsData.trustAllKeys = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getUseAuthAgent()
   * @param value See getUseAuthAgent()
   * @throws ObnoRixException See getUseAuthAgent()
   */
  public void setUseAuthAgent(boolean value) throws ObnoRixException {
    try {
      settingsData.verbose = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * See getVersions()
   * @param value See getVersions()
   * @throws ObnoRixException See getVersions()
   */
  public void setVersions(int value) throws ObnoRixException {
    try {
      // The field is reset first so that bits from an earlier call do not survive. Only bits 1 and
      // 2 are kept: for example, 7 becomes 3, and 4 becomes 0.
      settingsData.sshVersion = 0;
      if ((value & 1) != 0) {
        settingsData.sshVersion |= 1;
      }
      if ((value & 2) != 0) {
        settingsData.sshVersion |= 2;
      }
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Creates SSHSettings from an internal value
   * @param settingsData The internal value of SSHSettings
   */
  public SSHSettings(SshAlgorithmConfig settingsData) {
    // The given state object is stored as is, not copied, so changes made through this wrapper are
    // visible to every other holder of that object.
    this.settingsData = settingsData;
  }

  /**
   * The internal value of SSHSettings
   * @return The internal value of SSHSettings
   */
  public SshAlgorithmConfig getSettingsData() {
    // This returns the live state object, not a copy; writing to it changes this SSHSettings.
    return settingsData;
  }

  public boolean getGSSDelegateCreds() {
    return false;
  }

  public String getGSSHostname() {
    return "";
  }

  public String getGSSLib() {
    return "";
  }

  public String getGSSMechanisms() {
    return "";
  }

  public String getGSSProtocols() {
    return "";
  }

  public String getGSSAuthTypes() {
    return "";
  }

  public void setGSSDelegateCreds(boolean value) throws ObnoRixException {
    try {
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setGSSProtocols(String value) throws ObnoRixException {
    try {
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setGSSAuthTypes(String value) throws ObnoRixException {
    try {
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setGSSHostname(String value) throws ObnoRixException {
    try {
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setGSSLib(String value) throws ObnoRixException {
    try {
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setGSSMechanisms(String value) throws ObnoRixException {
    try {
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  // Throws a checked exception from a method that does not declare it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased at runtime, so the exception is thrown unchanged while
    // the compiler treats it as unchecked. The RuntimeException return type lets callers write
    // "throw sneakyThrow(...)".
    throw (T) thrown;
  }
}

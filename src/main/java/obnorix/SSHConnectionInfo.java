package obnorix;

import app.signing.CloneableState;
import app.signing.SshConnectionInfoData;

/**
 * An attribute of an SSH connection.
 * <p>
 * SSHConnectionInfo represents a single attribute or set of attributes that describe a currently established or past SSH connection.
 */
public class SSHConnectionInfo implements Cloneable
{
  /**
   * Every getter except the three that always throw reads this field. A wrapper built with null
   * data therefore throws NullPointerException on its first such access.
   */
  private SshConnectionInfoData connectionData = null;

  /**
   * Creates a copy of the SSHConnectionInfo instance.
   *
   * @return A copy of the SSHConnectionInfo object.
   */
  public Object clone()
  {
    // The clone wraps the object that newInstance returns, filled by copyFrom, rather than
    // connectionData itself.
    SshConnectionInfoData src = connectionData;
    CloneableState dest = src.newInstance();
    dest.copyFrom(src);
    // This cast fails with ClassCastException if newInstance returns some other CloneableState
    // type.
    return new SSHConnectionInfo((SshConnectionInfoData)dest);
  }

  /**
   * Algorithm a client has requested to use with client keys.
   */
  public String getClientKeyAlgorithm()
  {
    return connectionData.clientKeyAlgorithm;
  }

  /**
   * Length of a key a client has submitted.
   */
  public int getClientKeyBits()
  {
    return connectionData.clientKeyBits;
  }

  /**
   * Fingerprint of the requested client key.
   */
  public String getClientKeyFingerprint()
  {
    return connectionData.clientKeyFingerprint;
  }

  /**
   * Not available: always throws a NullPointerException.
   */
  public String getCloseReason()
  {
    throw new NullPointerException();
  }

  /**
   * Compression method used in the inbound direction of the SSH connection.
   */
  public String getCompressionAlgorithmInbound()
  {
    // Inbound getters read the client-to-server fields and outbound getters the server-to-client
    // ones. Keep this pairing the same across compression, cipher, key bits and MAC.
    return connectionData.compressionClientToServer;
  }

  /**
   * Compression method used in the outbound direction of the SSH connection.
   */
  public String getCompressionAlgorithmOutbound()
  {
    return connectionData.compressionServerToClient;
  }

  /**
   * Encryption algorithm used in the inbound direction of the SSH connection.
   */
  public String getEncryptionAlgorithmInbound()
  {
    return connectionData.cipherClientToServer;
  }

  /**
   * Encryption algorithm used in the outbound direction of the SSH connection.
   */
  public String getEncryptionAlgorithmOutbound()
  {
    return connectionData.cipherServerToClient;
  }

  /**
   * Bit length of the encryption key used in the inbound direction of the SSH connection.
   */
  public int getInboundEncryptionKeyBits()
  {
    return connectionData.keyBitsClientToServer;
  }

  /**
   * Algorithm used during key exchange.
   */
  public String getKexAlgorithm()
  {
    return connectionData.kexAlgorithm;
  }

  /**
   * Bit length of the key exchange key.
   */
  public int getKexBits()
  {
    return connectionData.kexBits;
  }

  /**
   * The key exchange line.
   */
  public String getKexLines()
  {
    return connectionData.kexLines;
  }

  /**
   * MAC algorithm used in the inbound data flow.
   */
  public String getMacAlgorithmInbound()
  {
    return connectionData.macClientToServer;
  }

  /**
   * MAC algorithm used in the outbound data flow.
   */
  public String getMacAlgorithmOutbound()
  {
    return connectionData.macServerToClient;
  }

  /**
   * Bit length of the encryption key used in the outbound direction of the SSH connection.
   */
  public int getOutboundEncryptionKeyBits()
  {
    return connectionData.keyBitsServerToClient;
  }

  /**
   * Public key algorithm of the connection.
   */
  public String getPublicKeyAlgorithm()
  {
    return connectionData.publicKeyAlgorithm;
  }

  /**
   * IP address or host name of the remote side.
   */
  public String getRemoteAddress()
  {
    return connectionData.address;
  }

  /**
   * Port of the remote side.
   */
  public int getRemotePort()
  {
    return connectionData.port;
  }

  /**
   * Algorithm of the server key.
   */
  public String getServerKeyAlgorithm()
  {
    return connectionData.serverKeyAlgorithm;
  }

  /**
   * The length of the server key in bits.
   */
  public int getServerKeyBits()
  {
    return connectionData.serverKeyBits;
  }

  /**
   * Fingerprint of the server key.
   */
  public String getServerKeyFingerprint()
  {
    return connectionData.serverKeyFingerprint;
  }

  /**
   * Name of the SSH software running on the server.
   */
  public String getServerSoftwareName()
  {
    return connectionData.clientSoftwareName;
  }

  /**
   * Not available: always throws a NullPointerException.
   */
  public long getTotalBytesReceived()
  {
    throw new NullPointerException();
  }

  /**
   * Not available: always throws a NullPointerException.
   */
  public long getTotalBytesSent()
  {
    throw new NullPointerException();
  }

  /**
   * SSH protocol version used for the current session.
   * <p>
   * Returns 1 for SSH1 and 2 otherwise.
   */
  public int getVersion()
  {
    // Only a stored 1 maps to 1; any other value, such as 0 or 3, is reported as 2.
    return ((connectionData.version != 1) ? 2 : 1);
  }

  /**
   * No null check: the argument is stored as given and becomes the backing object.
   */
  public SSHConnectionInfo(SshConnectionInfoData connectionData)
  {
    this.connectionData = connectionData;
  }

  /**
   * Returns the wrapped object itself, not a copy, so writes through it change what this wrapper
   * reports.
   */
  public SshConnectionInfoData getConnectionData()
  {
    return connectionData;
  }

  /**
   * Starts with a new data object, so getters never meet a null field after this constructor.
   */
  public SSHConnectionInfo()
  {
    this.connectionData = new SshConnectionInfoData();
  }
}

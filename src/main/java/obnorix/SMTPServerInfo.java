package obnorix;

import app.signing.CloneableState;
import app.signing.SmtpCapabilities;

/**
 * Capabilities reported by an SMTP server.
 */
public class SMTPServerInfo implements Cloneable {
  private SmtpCapabilities capabilities;

  @Override
  public Object clone() {
    // A fresh record is created and filled from the current one, so the clone wraps a different
    // record object than this one.
    SmtpCapabilities r = capabilities;
    Object inst = r.newInstance();
    ((CloneableState)inst).copyFrom(r);
    return new SMTPServerInfo((SmtpCapabilities)inst);
  }

  /**
   * True if the server supports the Extended SMTP protocol.
   */
  public boolean getAvailable() {
    return this.capabilities.ehloSupported;
  }

  /**
   * A bit-coded list of supported protocol extensions.
   */
  public long getFeatures() {
    return this.capabilities.extensionFlags;
  }

  /**
   * Describes the maximum message size supported.
   */
  public int getMaxMessageSize() {
    return this.capabilities.maxMessageSize;
  }

  /**
   * A list of auth types supported by the server.
   */
  public String getSupportedAuths() {
    return this.capabilities.saslMechanisms;
  }

  /**
   * The record is stored without copying, and every getter reads it directly.
   */
  public SMTPServerInfo(SmtpCapabilities capabilities) {
    this.capabilities = capabilities;
  }

  /**
   * Returns the wrapped record itself, not a copy.
   */
  public SmtpCapabilities getRecord() {
    return this.capabilities;
  }

}

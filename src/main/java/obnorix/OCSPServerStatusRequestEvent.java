package obnorix;

import java.util.EventObject;

/**
 * The handler answers by setting certStatus: 0 good, 1 revoked, 2 unknown. Leaving the default 0
 * reports good. reason and revocationTime apply only when certStatus is 1.
 */
public class OCSPServerStatusRequestEvent extends EventObject 
{

  /**
   * The identifier of the connection that triggered this event.
   */
  public long connectionId = 0;
  /**
   * Name of the algorithm used to get hash values.
   */
  public String hashAlgorithm = null;
  /**
   * Hashed issuer name.
   */
  public byte[] issuerNameHash = null;
  /**
   * Hashed issuer key.
   */
  public byte[] issuerKeyHash = null;
  /**
   * The serial number of the requested certificate.
   */
  public byte[] certificateSerial = null;
  /**
   * The status code returned (0 - good, 1 - revoked, 2 - unknown).
   */
  public int certStatus = 0;
  /**
   * The revocation reason, if the certificate's status is revoked.
   */
  public int reason = 0;
  /**
   * The certificate's revocation time, if applicable.
   */
  public String revocationTime = null;
  /**
   * The update time/date of the status information.
   */
  public String thisUpdate = null;
  /**
   * The date/time when the new response is expected (this may or may not be the time when it can be fetched).
   */
  public String nextUpdate = null;

  public OCSPServerStatusRequestEvent(Object source) {
    super(source);
  }

}

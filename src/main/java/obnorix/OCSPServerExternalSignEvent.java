package obnorix;

import java.util.EventObject;

/**
 * Same exchange as the manager's external sign event, plus the connection identifier. The handler
 * must fill signedData with the hex-encoded signature of data.
 */
public class OCSPServerExternalSignEvent extends EventObject 
{

  /**
   * The identifier of the connection that triggered this event.
   */
  public long connectionID = 0;
  /**
   * An identifier of the signing operation.
   */
  public String operationId = null;
  /**
   * Hash algorithm being used for signing.
   */
  public String hashAlgorithm = null;
  /**
   * Contains auxiliary parameters supplied by the server: IssuerNameHash, IssuerKeyHash, SerialNo,HashAlgorithm, CertBytes, Reason, RevocationTime.
   */
  public String pars = null;
  /**
   * A string, hex-encoded raw hash value that is to be signed.
   */
  public String data = null;
  /**
   * A string, needs to be filled with string, hex-encoded signed hash.
   */
  public String signedData = null;

  public OCSPServerExternalSignEvent(Object source) {
    super(source);
  }

}

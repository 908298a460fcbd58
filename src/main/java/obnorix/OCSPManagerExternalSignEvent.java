package obnorix;

import java.util.EventObject;

/**
 * Passed to an external signer. The handler reads the hex-encoded hash in data and must write the
 * hex-encoded signature into signedData.
 */
public class OCSPManagerExternalSignEvent extends EventObject 
{

  /**
   * An identifier of the signing operation.
   */
  public String operationId = null;
  /**
   * Hash algorithm being used for signing.
   */
  public String hashAlgorithm = null;
  /**
   * Contains auxiliary parameters supplied by the manager: IssuerNameHash, IssuerKeyHash, SerialNo, HashAlgorithm, 
   * CertBytes, Reason, RevocationTime.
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

  public OCSPManagerExternalSignEvent(Object source) {
    super(source);
  }

}

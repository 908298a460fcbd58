package obnorix;

import java.util.EventObject;

/**
 * Asks the handler to sign Data outside the component. SignedData starts null, and the handler
 * places the signature there.
 */
public class TSPServerExternalSignEvent extends EventObject {
  /**
   * ConnectionID identifies the connection.
   */
  public long connectionID = 0;
  /**
   * OperationId is a unique string identifying the signing operation.
   */
  public String operationId = null;
  /**
   * HashAlgorithm is the hashing algorithm being used.
   */
  public String hashAlgorithm = null;
  /**
   * Pars contains parameters for the signing algorithm being used.
   */
  public String pars = null;
  /**
   * Data contains the data to be signed.
   */
  public String data = null;
  /**
   * SignedData contains the resulting signature.
   */
  public String signedData = null;

  public TSPServerExternalSignEvent( Object _source ) { super( _source ); }
}

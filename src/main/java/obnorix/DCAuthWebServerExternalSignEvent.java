package obnorix;

/**
  *  Asks the application to sign data externally.
  *
 **/
public class DCAuthWebServerExternalSignEvent extends java.util.EventObject {

  /**
  *  The connection's ID.
  *
 **/
  public long connectionID;

  /**
  *  The ID of the sign operation.
  *
 **/
  public String operationId;

  /**
  *  The hash algorithm of the signing operation.
  *
 **/
  public String hashAlgorithm;

  /**
  *  Additional signing parameters.
  *
 **/
  public String pars;

  /**
  *  The data being signed.
  *
 **/
  public String data;

  /**
  *  Set to the signed data.
  *
 **/
  public String signedData;

  /**
   * A null source throws IllegalArgumentException.
   */
  public DCAuthWebServerExternalSignEvent(Object source) {
    super(source);
    connectionID = 0;
    operationId = null;
    hashAlgorithm = null;
    pars = null;
    // data and signedData are Strings, unlike the byte array hash of the sign-request events.
    data = null;
    // signedData starts null and stays so unless a listener sets it.
    signedData = null;
  }
}

package obnorix.HTTP.Client;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomOCSPClientFactory;
import obnorix.Base.TElOCSPClient;
import obnorix.Base.TElX509CertificateValidator;

/** 
 * A wrapper class that is able to create HTTP OCSP client.
 */
@SuppressWarnings("unused")
public class TElHTTPOCSPClientFactory extends TElCustomOCSPClientFactory {
  /** 
   * The function checks if this OCSP client factory supports the specified location.
   * @param location The location to check
   * @return The function returns <c>true</c>, if the OCSP client factory supports the specified
   *  location, and <c>false</c> otherwise.
   */
  @Override
  public boolean supportsLocation(String location) {
    return SBStrUtils.stringStartsWith(location, "http://", true) 
    	|| SBStrUtils.stringStartsWith(location, "https://", true);
  }
  
  /** 
   * Creates the OCSP client instance.
   * @param val The TElX509CertificateValidator object used by the created client
   *  to validate the server certificate.
   * @return The function returns a reference to a new OCSPClient instance;
   */
  @Override
  public TElOCSPClient getClientInstance(DestructibleObject val) {
    TElOCSPClient res;


    res = new TElHTTPOCSPIntClient();


    ((TElHTTPOCSPIntClient) res).FValidator = (TElX509CertificateValidator) val;



    return res;
  }
}

package obnorix;

import java.io.InputStream;

import app.signing.CloneableState;
import app.signing.CryptoMappings;
import app.signing.OcspResponseHolder;
import app.signing.OperationException;
import app.signing.ValueUtils;

/**
 * Contains OCSP response data.
 */
public class OCSPResponse implements Cloneable{

  /**
   * The type of this property is unspecified.
   */
  public static final int pksUnknown = 0;
  /**
   * The parameter contains a stand-alone OCSP response.
   */
  public static final int pksSignature = 1;
  /**
   * The parameter contains a document with a signature comprising this OCSP response.
   */
  public static final int pksDocument = 2;
  /**
   * The parameter contains an arbitrary message signed by the user.
   */
  public static final int pksUser = 3;
  /**
   * The parameter contains an OCSP response delivered by a locally installed OCSP service provider.
   */
  public static final int pksLocal = 4;
  /**
   * The parameter contains an OCSP response delivered by an online OCSP service provider.
   */
  public static final int pksOnline = 5;

  /**
   * Most accessors dereference this holder and its response without a null check. Only getSource
   * guards against a missing response.
   */
  private OcspResponseHolder nativeResponse = null;

  /**
   * Builds a new holder through newInstance and copyFrom instead of sharing this one, so the clone
   * wraps a separate holder.
   */
  public Object clone(){
    CloneableState copy = nativeResponse.newInstance();
    copy.copyFrom(nativeResponse);
    return new OCSPResponse((OcspResponseHolder)copy);
  }

  /**
   * A byte array containing the basic encoded OCSP response content.
   */
  public byte[] getBytes() {
    return nativeResponse.response.saveBasic();
  }

  /**
   * A count of available OCSP response entries.
   */
  public int getEntryCount() {
    return nativeResponse.response.getResponseCount();
  }

  /**
   * The name of the responder that issued the OCSP response.
   */
  public String getIssuer() {
    return CryptoMappings.rdnDisplayName(nativeResponse.response.getResponderID().getName());
  }

  public String getIssuerRDN() {
    return nativeResponse.response.getResponderID().getName().saveToDNString();
  }

  /**
   * The location of the OCSP response: the path to a file, the URL, or the hex representation of the encoded response.
   */
  public String getLocation() {
    return nativeResponse.text;
  }

  /**
   * The date/time of the issuance of the OCSP response.
   */
  public String getProducedAt() {
    return ValueUtils.formatDateTime(nativeResponse.response.getProducedAt());
  }

  /**
   * The OID of the algorithm used to sign the OCSP response.
   */
  public String getSigAlgorithm() {
    // An explicitly set name takes precedence. A null or empty name falls back to the name mapped
    // from the response's own signature algorithm.
    return (nativeResponse.name != null && nativeResponse.name.length() > 0) ? nativeResponse.name : CryptoMappings.algorithmNameFromId(nativeResponse.response.getSignatureAlgorithm());
  }

  /**
   * The type of data source providing the response (unspecified, locally installed service, or an online one).
   */
  public int getSource() {
    // Returns 0, the same value as pksUnknown, when the holder has no response.
    if (nativeResponse.response != null) return CryptoMappings.encodingCode(nativeResponse.response.getSource()); else return 0;
  }

  public void setProducedAt(String value) throws ObnoRixException {
    try {
      nativeResponse.response.setProducedAt(ValueUtils.parseDateTime(value));
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Stores only the override name read by getSigAlgorithm. The response's own signature algorithm
   * is left as it was.
   */
  public void setSigAlgorithm(String value) throws ObnoRixException {
    try {
      nativeResponse.name = value;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Constructs OCSPResponse from a byte stream.
   */
  public OCSPResponse(InputStream arg0) throws ObnoRixException {
    try {
      nativeResponse = new OcspResponseHolder(arg0);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Constructs OCSPResponse from a hex string.
   */
  public OCSPResponse(String arg0) throws ObnoRixException {
    try {
      nativeResponse = new OcspResponseHolder(arg0);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Wraps the given holder without copying it, so changes made through either object are shared.
   */
  public OCSPResponse(OcspResponseHolder arg0) {
    nativeResponse = (OcspResponseHolder)arg0;
  }


  public OCSPResponse(byte[] arg0, int arg1, int arg2) throws ObnoRixException {
    try {
    // The caller's array is cloned first, so later writes to that buffer do not reach the holder.
    // A null array is passed through as null.
    nativeResponse = new OcspResponseHolder(arg0==null ? null : (byte[]) arg0.clone(),arg1,arg2);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public OCSPResponse() {
    nativeResponse = new OcspResponseHolder();
  }


  /**
   * Returns the live holder, not a copy.
   */
  public OcspResponseHolder getNative() {
    return (OcspResponseHolder) nativeResponse;
  }
}

/*
 * Holds the settings for one signing request, including the parameter and signing-certificate
 * RDNs, security parameters, async sign method, requested certificates, public key algorithm and
 * document ID. The constructor creates the three owned objects and sets defaults. Destroy frees
 * those objects, and callers change them in place through the getters because no setters replace
 * them.
 */
package obnorix.DC;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;

public class TElDCParameters extends TSBBaseObject {
  protected TElRelativeDistinguishedName FParameters;
  protected TSBDCAsyncSignMethod FAsyncSignMethod;
  protected TElDCSecurityParameters FSecurityParameters;
  protected TElRelativeDistinguishedName FSigningCertInfo;
  protected TSBDCRequestedCertificatesOption FRequestedCertificates;
  protected int FPublicKeyAlgorithm;
  protected String FDocumentID;

  /**
   * Frees only the three objects created in the constructor. The enum, int and string fields need
   * no release.
   */
  @Override
  public void Destroy() {
    Object[] freed = {FParameters};
    SBUtils.freeAndNil(freed);
    FParameters = (TElRelativeDistinguishedName) freed[0];
    Object[] freed1 = {FSecurityParameters};
    SBUtils.freeAndNil(freed1);
    FSecurityParameters = (TElDCSecurityParameters) freed1[0];
    Object[] freed2 = {FSigningCertInfo};
    SBUtils.freeAndNil(freed2);
    FSigningCertInfo = (TElRelativeDistinguishedName) freed2[0];
    super.Destroy();
  }

  /**
   * Returns the stored value, which the constructor sets to asmPKCS1.
   */
  public TSBDCAsyncSignMethod getAsyncSignMethod() {
    TSBDCAsyncSignMethod defaultMethod = TSBDCAsyncSignMethod.asmPKCS1;
    return FAsyncSignMethod;
  }

  public String getDocumentID() {
    return FDocumentID;
  }

  public TElRelativeDistinguishedName getParameters() {
    return FParameters;
  }

  public int getPublicKeyAlgorithm() {
    return FPublicKeyAlgorithm;
  }

  /**
   * Returns the stored field, whose constructor default is rcoSigningOnly even though the local
   * here names rcoNone.
   */
  public TSBDCRequestedCertificatesOption getRequestedCertificates() {
    TSBDCRequestedCertificatesOption defaultOption = TSBDCRequestedCertificatesOption.rcoNone;
    return FRequestedCertificates;
  }

  public TElDCSecurityParameters getSecurityParameters() {
    return FSecurityParameters;
  }

  public TElRelativeDistinguishedName getSigningCertInfo() {
    return FSigningCertInfo;
  }

  public void setAsyncSignMethod(TSBDCAsyncSignMethod value) {
    FAsyncSignMethod = value;
  }

  public void setDocumentID(String value) {
    FDocumentID = value;
  }

  public void setPublicKeyAlgorithm(int value) {
    FPublicKeyAlgorithm = value;
  }

  public void setRequestedCertificates(TSBDCRequestedCertificatesOption value) {
    FRequestedCertificates = value;
  }

  
  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * FPublicKeyAlgorithm starts at 32767 and FDocumentID starts empty until set by the caller.
   */
  public TElDCParameters() {
    super();
    FParameters = (new TElRelativeDistinguishedName());
    FAsyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
    FSecurityParameters = (new TElDCSecurityParameters());
    FSigningCertInfo = (new TElRelativeDistinguishedName());
    FRequestedCertificates = TSBDCRequestedCertificatesOption.rcoSigningOnly;
    FPublicKeyAlgorithm = 32767;
    FDocumentID = SBStrUtils.EmptyString;
  }
}

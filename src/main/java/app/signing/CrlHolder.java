/*
 * Wraps a revocation list loaded from a file path, a byte buffer or a stream, together with a
 * location and a comment. It can copy another holder through copyFrom and create a blank one
 * through newInstance.
 */
package app.signing;

import java.io.InputStream;

import obnorix.PKI.TElCertificateRevocationListEx;

public final class CrlHolder extends CloneableState {

  public final TElCertificateRevocationListEx crl = new TElCertificateRevocationListEx(null);

  public String comment;

  public String location;

  public final String getLocation() {
    return location;
  }

  public CrlHolder(String f) {
    CertificateLoader.loadCrlFromFile(crl, f);
    location = f;
  }

  /**
   * location is not set here, so it stays null.
   */
  public CrlHolder(byte[] crlData, int dataSize, int crlIndex) {
    CertificateLoader.loadCrlFromBuffer(crl, crlData, dataSize, crlIndex);

  }

  public CrlHolder(InputStream data) {
    CertificateLoader.loadCrlFromStream(crl, data);
    location = getLocation();
  }
  
  
  @Override
  public final void copyFrom(CloneableState x)
  {
     // Any argument that is not a CrlHolder goes to throwInvalidObjectType before any field is
     // touched.
     if(!(x instanceof CrlHolder))
        CopyList2.throwInvalidObjectType();
     CrlHolder src = (x instanceof CrlHolder) ? (CrlHolder)x : null;
     // Only the list and location are copied; comment keeps its own value.
     crl.assign(src.crl);
     this.location = src.location;
  }


  @Override
  public final CloneableState newInstance()
  {
     return new CrlHolder();
  }


/**
 * Bit 1 of the included-extensions mask is set only for a non-empty key id. A null or empty id
 * clears that bit and leaves the stored identifier unchanged.
 */
public final void setAuthorityKeyId(byte[] authorityKeyId) {
    if (authorityKeyId != null && authorityKeyId.length > 0)
    {
        crl.getExtensions().setIncluded(crl.getExtensions().getIncluded() | 1);
        crl.getExtensions().getAuthorityKeyIdentifier().setKeyIdentifier(authorityKeyId);
    } else
    {
        crl.getExtensions().setIncluded(crl.getExtensions().getIncluded() & ~1);
    }
}


/**
 * Only this constructor sets comment to an empty string; the others leave it null.
 */
public CrlHolder() { comment = ""; }
}

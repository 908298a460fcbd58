package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS12Message extends DestructibleObject
{
  /**
   * Reports whether privateKey is the private half of the certificate's public key, picking a
   * check by the certificate's public key algorithm code. RSA-family and DSA keys are decoded and
   * their public parts compared with the certificate. Codes 21 load the key into EC key material
   * and compare. For codes 88/90 and 89/91 only the key length is tested (32 and 57 bytes; null
   * gives false). Codes 23/24 always give true, and any other code gives false.
   */
  public final boolean keyCorresponds(TElX509Certificate certificate, byte[] privateKey)
  {
    try
    {
    // The RSA branch uses the first five buffers, the DSA branch all nine.
    byte[] certModulusOrP, certExponentOrQ, keyModulusOrCertG, keyExponentOrCertY;
    byte[] keyPrivExpOrP, keyQ, keyG, keyY, keyX;
    boolean decoded;
    boolean decodeOk;

    // All nine buffers start empty so the finally block can release them whichever branch ran,
    // including when a decode throws.
    certModulusOrP = new byte[0]; certExponentOrQ = new byte[0]; keyModulusOrCertG = new byte[0]; keyExponentOrCertY = new byte[0];
    keyPrivExpOrP = new byte[0]; keyQ = new byte[0]; keyG = new byte[0]; keyY = new byte[0]; keyX = new byte[0];

    try
    {

      if ((certificate.getPublicKeyAlgorithm() == 0) ||
        ((certificate.getPublicKeyAlgorithm() == 11) ||
          (certificate.getPublicKeyAlgorithm() == 12)))
      {
        int modulusSize, exponentSize, keyModulusSize, keyExponentSize, privExpSize;
        byte[][] modulusRef, exponentRef, keyModulusRef, keyExponentRef, privExpRef;
        int[] modulusSizeRef, exponentSizeRef, keyModulusSizeRef, keyExponentSizeRef, privExpSizeRef;

        // Empty buffers make the first getRSAParams call a pure size query.
        certModulusOrP =(byte[]) ArrayHelper.resizeArray(certModulusOrP, new byte[0], false, true);
        certExponentOrQ =(byte[]) ArrayHelper.resizeArray(certExponentOrQ, new byte[0], false, true);

        // The first call with empty buffers only reports the required sizes.
        modulusRef = new byte[][] {certModulusOrP}; modulusSizeRef = new int[] {0};
        exponentRef = new byte[][] {certExponentOrQ}; exponentSizeRef = new int[] {0};
        certificate.getRSAParams(modulusRef, modulusSizeRef, exponentRef, exponentSizeRef);
        certModulusOrP = modulusRef[0]; modulusSize = modulusSizeRef[0];
        certExponentOrQ = exponentRef[0]; exponentSize = exponentSizeRef[0];
        // Grows the buffers to the reported sizes, so the second call has room to write the
        // values.
        certModulusOrP =(byte[]) ArrayHelper.resizeArray(certModulusOrP, new byte[modulusSize], false, true); certExponentOrQ =(byte[]) ArrayHelper.resizeArray(certExponentOrQ, new byte[exponentSize], false, true); 

        modulusRef = new byte[][] {certModulusOrP}; modulusSizeRef = new int[] {modulusSize};
        exponentRef = new byte[][] {certExponentOrQ}; exponentSizeRef = new int[] {exponentSize};
        certificate.getRSAParams(modulusRef, modulusSizeRef, exponentRef, exponentSizeRef);
        certModulusOrP = modulusRef[0]; modulusSize = modulusSizeRef[0];
        certExponentOrQ = exponentRef[0]; exponentSize = exponentSizeRef[0];
        // Trims each buffer to the size reported by the filling call, so the comparison sees only
        // the bytes written.
        certModulusOrP =(byte[]) ArrayHelper.resizeArray(certModulusOrP, new byte[modulusSize], false, true); certExponentOrQ =(byte[]) ArrayHelper.resizeArray(certExponentOrQ, new byte[exponentSize], false, true); 

        keyModulusOrCertG =(byte[]) ArrayHelper.resizeArray(keyModulusOrCertG, new byte[0], false, true);
        keyExponentOrCertY =(byte[]) ArrayHelper.resizeArray(keyExponentOrCertY, new byte[0], false, true);
        keyPrivExpOrP =(byte[]) ArrayHelper.resizeArray(keyPrivExpOrP, new byte[0], false, true);

        keyModulusRef = new byte[][] {keyModulusOrCertG}; keyModulusSizeRef = new int[] {0};
        keyExponentRef = new byte[][] {keyExponentOrCertY}; keyExponentSizeRef = new int[] {0};
        privExpRef = new byte[][] {keyPrivExpOrP}; privExpSizeRef = new int[] {0};
        // Same two-pass pattern: this call only fills the size slots, and its result is ignored.
        SBRSA.decodePrivateKey(privateKey, keyModulusRef, keyModulusSizeRef, keyExponentRef, keyExponentSizeRef, privExpRef, privExpSizeRef);
        keyModulusOrCertG = keyModulusRef[0]; keyModulusSize = keyModulusSizeRef[0];
        keyExponentOrCertY = keyExponentRef[0]; keyExponentSize = keyExponentSizeRef[0];
        keyPrivExpOrP = privExpRef[0]; privExpSize = privExpSizeRef[0];
        keyModulusOrCertG =(byte[]) ArrayHelper.resizeArray(keyModulusOrCertG, new byte[keyModulusSize], false, true); keyExponentOrCertY =(byte[]) ArrayHelper.resizeArray(keyExponentOrCertY, new byte[keyExponentSize], false, true); keyPrivExpOrP =(byte[]) ArrayHelper.resizeArray(keyPrivExpOrP, new byte[privExpSize], false, true); 

        keyModulusRef = new byte[][] {keyModulusOrCertG}; keyModulusSizeRef = new int[] {keyModulusSize};
        keyExponentRef = new byte[][] {keyExponentOrCertY}; keyExponentSizeRef = new int[] {keyExponentSize};
        privExpRef = new byte[][] {keyPrivExpOrP}; privExpSizeRef = new int[] {privExpSize};
        // Only this second decode's result decides whether the key is compared at all. A failed
        // decode yields false, not an exception.
        decodeOk = SBRSA.decodePrivateKey(privateKey, keyModulusRef, keyModulusSizeRef, keyExponentRef, keyExponentSizeRef, privExpRef, privExpSizeRef);
        keyModulusOrCertG = keyModulusRef[0]; keyModulusSize = keyModulusSizeRef[0];
        keyExponentOrCertY = keyExponentRef[0]; keyExponentSize = keyExponentSizeRef[0];
        keyPrivExpOrP = privExpRef[0];

        if (decodeOk)
        {
          keyModulusOrCertG =(byte[]) ArrayHelper.resizeArray(keyModulusOrCertG, new byte[keyModulusSize], false, true); keyExponentOrCertY =(byte[]) ArrayHelper.resizeArray(keyExponentOrCertY, new byte[keyExponentSize], false, true); 
          // A match needs the key's modulus and public exponent to equal the certificate's. The
          // private exponent takes no part in it.
          decoded = SBPKCS12.compareInt32Mem(keyModulusOrCertG, certModulusOrP) &&
            SBPKCS12.compareInt32Mem(certExponentOrQ, keyExponentOrCertY);
        }
        else
          decoded = false;
      }
      else if (certificate.getPublicKeyAlgorithm() == 4)
      {
        // This branch reuses the RSA buffers for the certificate's p, q, g and y, in that order.
        // keyPrivExpOrP holds the key's p.
        int pSize, qSize, gSize, ySize, keyPSize, keyQSize, keyGSize, keyYSize, keyXSize;
        byte[][] pRef, qRef, gRef, yRef, keyPRef, keyQRef, keyGRef, keyYRef, keyXRef;
        int[] pSizeRef, qSizeRef, gSizeRef, ySizeRef, keyPSizeRef, keyQSizeRef, keyGSizeRef, keyYSizeRef, keyXSizeRef;

        certModulusOrP =(byte[]) ArrayHelper.resizeArray(certModulusOrP, new byte[0], false, true);
        certExponentOrQ =(byte[]) ArrayHelper.resizeArray(certExponentOrQ, new byte[0], false, true);
        keyModulusOrCertG =(byte[]) ArrayHelper.resizeArray(keyModulusOrCertG, new byte[0], false, true);
        keyExponentOrCertY =(byte[]) ArrayHelper.resizeArray(keyExponentOrCertY, new byte[0], false, true);

        // The first call with empty buffers only reports the required sizes.
        pRef = new byte[][] {certModulusOrP}; pSizeRef = new int[] {0};
        qRef = new byte[][] {certExponentOrQ}; qSizeRef = new int[] {0};
        gRef = new byte[][] {keyModulusOrCertG}; gSizeRef = new int[] {0};
        yRef = new byte[][] {keyExponentOrCertY}; ySizeRef = new int[] {0};
        certificate.getDSSParams(pRef, pSizeRef, qRef, qSizeRef, gRef, gSizeRef, yRef, ySizeRef);
        certModulusOrP = pRef[0]; pSize = pSizeRef[0];
        certExponentOrQ = qRef[0]; qSize = qSizeRef[0];
        keyModulusOrCertG = gRef[0]; gSize = gSizeRef[0];
        keyExponentOrCertY = yRef[0]; ySize = ySizeRef[0];
        // Sizes come from the query call above. After the next call the buffers are trimmed again
        // to the sizes it reports.
        certModulusOrP =(byte[]) ArrayHelper.resizeArray(certModulusOrP, new byte[pSize], false, true); certExponentOrQ =(byte[]) ArrayHelper.resizeArray(certExponentOrQ, new byte[qSize], false, true); keyModulusOrCertG =(byte[]) ArrayHelper.resizeArray(keyModulusOrCertG, new byte[gSize], false, true); keyExponentOrCertY =(byte[]) ArrayHelper.resizeArray(keyExponentOrCertY, new byte[ySize], false, true); 

        pRef = new byte[][] {certModulusOrP}; pSizeRef = new int[] {pSize};
        qRef = new byte[][] {certExponentOrQ}; qSizeRef = new int[] {qSize};
        gRef = new byte[][] {keyModulusOrCertG}; gSizeRef = new int[] {gSize};
        yRef = new byte[][] {keyExponentOrCertY}; ySizeRef = new int[] {ySize};
        certificate.getDSSParams(pRef, pSizeRef, qRef, qSizeRef, gRef, gSizeRef, yRef, ySizeRef);
        certModulusOrP = pRef[0]; pSize = pSizeRef[0];
        certExponentOrQ = qRef[0]; qSize = qSizeRef[0];
        keyModulusOrCertG = gRef[0]; gSize = gSizeRef[0];
        keyExponentOrCertY = yRef[0]; ySize = ySizeRef[0];
        certModulusOrP =(byte[]) ArrayHelper.resizeArray(certModulusOrP, new byte[pSize], false, true); certExponentOrQ =(byte[]) ArrayHelper.resizeArray(certExponentOrQ, new byte[qSize], false, true); keyModulusOrCertG =(byte[]) ArrayHelper.resizeArray(keyModulusOrCertG, new byte[gSize], false, true); keyExponentOrCertY =(byte[]) ArrayHelper.resizeArray(keyExponentOrCertY, new byte[ySize], false, true); 

        // The key's own parameters go into separate buffers, so certificate and key values can be
        // compared pairwise.
        keyPrivExpOrP =(byte[]) ArrayHelper.resizeArray(keyPrivExpOrP, new byte[0], false, true);
        keyQ =(byte[]) ArrayHelper.resizeArray(keyQ, new byte[0], false, true);
        keyG =(byte[]) ArrayHelper.resizeArray(keyG, new byte[0], false, true);
        keyY =(byte[]) ArrayHelper.resizeArray(keyY, new byte[0], false, true);
        keyX =(byte[]) ArrayHelper.resizeArray(keyX, new byte[0], false, true);

        keyPRef = new byte[][] {keyPrivExpOrP}; keyPSizeRef = new int[] {0};
        keyQRef = new byte[][] {keyQ}; keyQSizeRef = new int[] {0};
        keyGRef = new byte[][] {keyG}; keyGSizeRef = new int[] {0};
        keyYRef = new byte[][] {keyY}; keyYSizeRef = new int[] {0};
        keyXRef = new byte[][] {keyX}; keyXSizeRef = new int[] {0};
        SBDSA.decodePrivateKey(privateKey,
          keyPRef, keyPSizeRef, keyQRef, keyQSizeRef, keyGRef, keyGSizeRef, keyYRef, keyYSizeRef, keyXRef, keyXSizeRef);
        keyPrivExpOrP = keyPRef[0]; keyPSize = keyPSizeRef[0];
        keyQ = keyQRef[0]; keyQSize = keyQSizeRef[0];
        keyG = keyGRef[0]; keyGSize = keyGSizeRef[0];
        keyY = keyYRef[0]; keyYSize = keyYSizeRef[0];
        keyX = keyXRef[0]; keyXSize = keyXSizeRef[0];
        keyPrivExpOrP =(byte[]) ArrayHelper.resizeArray(keyPrivExpOrP, new byte[keyPSize], false, true); keyQ =(byte[]) ArrayHelper.resizeArray(keyQ, new byte[keyQSize], false, true); keyG =(byte[]) ArrayHelper.resizeArray(keyG, new byte[keyGSize], false, true); keyY =(byte[]) ArrayHelper.resizeArray(keyY, new byte[keyYSize], false, true); keyX =(byte[]) ArrayHelper.resizeArray(keyX, new byte[keyXSize], false, true); 

        keyPRef = new byte[][] {keyPrivExpOrP}; keyPSizeRef = new int[] {keyPSize};
        keyQRef = new byte[][] {keyQ}; keyQSizeRef = new int[] {keyQSize};
        keyGRef = new byte[][] {keyG}; keyGSizeRef = new int[] {keyGSize};
        keyYRef = new byte[][] {keyY}; keyYSizeRef = new int[] {keyYSize};
        keyXRef = new byte[][] {keyX}; keyXSizeRef = new int[] {keyXSize};
        decodeOk = SBDSA.decodePrivateKey(privateKey,
          keyPRef, keyPSizeRef, keyQRef, keyQSizeRef, keyGRef, keyGSizeRef, keyYRef, keyYSizeRef, keyXRef, keyXSizeRef);
        keyPrivExpOrP = keyPRef[0]; keyPSize = keyPSizeRef[0];
        keyQ = keyQRef[0]; keyQSize = keyQSizeRef[0];
        keyG = keyGRef[0]; keyGSize = keyGSizeRef[0];
        keyY = keyYRef[0]; keyYSize = keyYSizeRef[0];
        keyX = keyXRef[0];

        if (decodeOk)
        {
          keyPrivExpOrP =(byte[]) ArrayHelper.resizeArray(keyPrivExpOrP, new byte[keyPSize], false, true); keyQ =(byte[]) ArrayHelper.resizeArray(keyQ, new byte[keyQSize], false, true); keyG =(byte[]) ArrayHelper.resizeArray(keyG, new byte[keyGSize], false, true); keyY =(byte[]) ArrayHelper.resizeArray(keyY, new byte[keyYSize], false, true); 
          // Domain parameters p, q, g and the public value y must all equal the certificate's for
          // a match.
          decoded = SBPKCS12.compareInt32Mem(certModulusOrP, keyPrivExpOrP) &&
            SBPKCS12.compareInt32Mem(certExponentOrQ, keyQ) &&
            SBPKCS12.compareInt32Mem(keyModulusOrCertG, keyG) &&
            SBPKCS12.compareInt32Mem(keyExponentOrCertY, keyY);
        }
        else
          decoded = false;
      }
      else if (certificate.getPublicKeyAlgorithm() == 21)
      {
        // Stays false if the default handler swallows an exception below.
        decoded = false;
        TElECKeyMaterial ekm;
        try
        {
            ekm = new TElECKeyMaterial();
            try
            {
                // Copying the certificate's key material first gives the loaded secret the
                // certificate's parameters to be compared against.
                ekm.assign(certificate.getKeyMaterial());
                // A null key is passed on with length 0 rather than dereferenced.
                ekm.loadSecret(privateKey, 0, (privateKey != null) ? privateKey.length : 0);
                // The comparison is made against the certificate's key material, not against the
                // copy.
                decoded = ekm.equals(certificate.getKeyMaterial(), true);
            }
            finally
            {
                // freeAndNil takes its reference through a one-element array, so the field is read
                // back after the call.
                Object[] freeAndNilTemp = {ekm};
                SBUtils.freeAndNil(freeAndNilTemp);
                ekm = (TElECKeyMaterial)freeAndNilTemp[0];
            }
        }
        catch(Exception E)
        {
            // The exception propagates only when the default handler returns true. Otherwise it is
            // dropped and the method returns false.
            if (SBBaseClasses.defaultExceptionHandler(E, ""))
              throw E;
        }
      }
      else if ((certificate.getPublicKeyAlgorithm() == 88) ||
               (certificate.getPublicKeyAlgorithm() == 90))
        decoded = (privateKey != null) && (privateKey.length == 32);
      else if ((certificate.getPublicKeyAlgorithm() == 89) ||
               (certificate.getPublicKeyAlgorithm() == 91))
        decoded = (privateKey != null) && (privateKey.length == 57);
      else if ((certificate.getPublicKeyAlgorithm() == 23) ||
               (certificate.getPublicKeyAlgorithm() == 24))
        decoded = true;
      else
        decoded = false;
    }
    finally
    {
      // Runs on every path, so the decoded key bytes are handed back even when decoding throws.
      SBUtils.releaseArrays(new byte[][] {certModulusOrP}, new byte[][] {certExponentOrQ}, new byte[][] {keyModulusOrCertG},
        new byte[][] {keyExponentOrCertY}, new byte[][] {keyPrivExpOrP}, new byte[][] {keyQ}, new byte[][] {keyG},
        new byte[][] {keyY}, new byte[][] {keyX});
    }
    return decoded;
    }
    catch (Throwable e)
    {
      // Rethrows any Throwable, checked exceptions from the EC branch included, without a throws
      // clause on the method.
      throw rethrowUnchecked(e);
    }
  }

}

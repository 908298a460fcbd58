/*
 * Fills in client-side connection details once a session is negotiated. initialize looks the
 * negotiated cipher suite up in the suite table for the protocol version. It copies that suite's
 * encryption, key exchange, signature and digest algorithms and the derived key sizes into the
 * inherited fields. getKexBits supplies the key exchange size from the DH, EC or SRP parameters of
 * the owning TElSSLClient, or from the public key. initialize2 copies a certificate chain into a
 * temporary memory storage, delegates to initialize and then records the named curve, and
 * initialize3 runs initialize2 and then overwrites the algorithm and size fields with explicit
 * values.
 */
package obnorix.SSL.Client;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509CertificateChain;
import obnorix.SSL.SBSSLCommon;
import obnorix.SSL.TElSSLClass;
import obnorix.SSL.TElSSLConnectionInfo;
import obnorix.SSL.TSBDigestAlgorithm;
import obnorix.SSL.TSBKeyExchangeAlgorithm;
import obnorix.SSL.TSBSignatureAlgorithm;

public class TElClientSSLConnectionInfo extends TElSSLConnectionInfo {
  static { fpc_init_typed_consts_helper(); }


  public  TElClientSSLConnectionInfo(TElSSLClass Owner) {
    super(Owner);
  }

  public  TElClientSSLConnectionInfo() {
    super();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Chooses the source of the size by the ordinal of FKeyExchangeAlgorithm. Ordinals 0 and 5 give
   * 0, and 1 and 7 use the public key size. The other listed groups read the owner's parameters
   * and stay 0 when the owner is not a TElSSLClient. Any ordinal outside every group, such as 15,
   * also returns 0.
   */
  public final int getKexBits() {
    int Result = 0;
    int Kex = FKeyExchangeAlgorithm.fpcOrdinal();
    if (!(Kex == 0 || Kex == 5)) 
    {
      if (!(Kex == 1 || Kex == 7)) 
      {
        // exchanges whose key size comes from the DH parameters
        if ((Kex >= 2 && Kex <= 4) || Kex == 6) 
        {
          if (FOwner instanceof TElSSLClient) 
          Result = ((TElSSLClient) FOwner).FDHParams.getBits();
        }
        // exchanges whose key size comes from the EC parameters or the EC key
        if (Kex >= 9 && Kex <= 14) 
        {
          if (FOwner instanceof TElSSLClient) 
          {
            Result = ((TElSSLClient) FOwner).FECParams.getBits();
            // When the EC parameters report no size, it is derived from the stored EC key by
            // dropping one byte and converting bytes to bits: a 65-byte key gives (65 - 1) << 3 =
            // 512.
            if ((Result == 0) && ((TElSSLClient) FOwner).FECKey != null && ((TElSSLClient) FOwner).FECKey.length > 0) 
            Result = (((TElSSLClient) FOwner).FECKey.length - 1) << 3;
          }
        }
        // exchange whose key size comes from the SRP parameters
        if (Kex == 8) 
        {
          if (FOwner instanceof TElSSLClient) 
          Result = ((TElSSLClient) FOwner).FSRPParams.getBits();
        }
      }
      else 
      {
        Result = getPubKeyBits();
      }
    }
    return Result;
  }

  /**
   * The suite lookup and the server-authenticated flag below read FVersion, FCiphersuite and
   * FServerChain only after the base call has returned.
   */
  @Override
  public void initialize(short aVersion, short aVersionTo, TElCustomCertStorage ServerCertChain, TElCustomCertStorage ClientCertChain, byte[] aSessionID, boolean aReused) {
    super.initialize(aVersion, aVersionTo, ServerCertChain, ClientCertChain, aSessionID, aReused);
    // version flags: 1 uses the SSL2 suite table, 2 the SSL3 table, 4/8/16/32 the TLS table
    if (FVersion == 1)  {
      int Index = -1;
      do {
        Index ++;
        // The first matching index wins. For the SSL2 table the exchange, signature and digest are
        // fixed rather than read from a table, and both key sizes come from getPubKeyBits.
        if (SBSSLClient.SSL2Suites[Index] == FCiphersuite)  {
          FEncryptionAlgorithm = SBSSLClient.SSL2SuitesEncryptions[Index];
          FKeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaRSA;
          FSignatureAlgorithm = TSBSignatureAlgorithm.saRSA;
          FDigestAlgorithm = TSBDigestAlgorithm.daMD5;
          FExportable = SBSSLClient.SSL2SuitesExportables[Index];
          FSymmetricKeyBits = getSymKeyBitsByAlg(FEncryptionAlgorithm, FExportable);
          FKeyExchangeKeyBits = getPubKeyBits();
          FPublicKeyBits = FKeyExchangeKeyBits;
          FSymmetricBlockSize = getSymKeyBlockSizeByAlg(FEncryptionAlgorithm);
          FAEADCipher = false;
          FPFSCipher = false;
          break;
        }
      } while (Index < 6);
    }
    else 
    if (FVersion == 2) 
    {
      boolean Found = false;
      int Index = -1;
      do {
        Index ++;
        if (SBSSLClient.SSL3Suites[Index] == FCiphersuite)  {
          FEncryptionAlgorithm = SBSSLClient.SSL3SuitesEncryptions[Index];
          FKeyExchangeAlgorithm = SBSSLClient.SSL3SuitesExchanges[Index];
          FSignatureAlgorithm = SBSSLClient.SSL3SuitesSignatures[Index];
          FDigestAlgorithm = SBSSLClient.SSL3SuitesDigests[Index];
          FExportable = SBSSLClient.SSL3SuitesExportables[Index];
          FSymmetricKeyBits = getSymKeyBitsByAlg(FEncryptionAlgorithm, FExportable);
          // The public key size is set before the exchange size because getKexBits reads
          // FKeyExchangeAlgorithm, assigned just above, and calls getPubKeyBits for ordinals 1 and
          // 7.
          FPublicKeyBits = getPubKeyBits();
          FKeyExchangeKeyBits = getKexBits();
          FSymmetricBlockSize = getSymKeyBlockSizeByAlg(FEncryptionAlgorithm);
          FAEADCipher = false;
          Found = true;
          break;
        }
      } while (Index < 45);
      // FPFSCipher is recomputed only when a suite matched; otherwise it keeps its previous value.
      if (Found) 
      FPFSCipher = ArrayHelper.enumSetOf(TSBKeyExchangeAlgorithm.kaNULL, "\u122a").contains(FKeyExchangeAlgorithm);
    }
    else 
    if ((FVersion == 4) || (FVersion == 8) || (FVersion == 16) || (FVersion == 32)) 
    {
      boolean Found = false;
      int Index = -1;
      do {
        Index ++;
        if (SBSSLClient.TLS1Suites[Index] == FCiphersuite)  {
          FEncryptionAlgorithm = SBSSLClient.TLS1SuitesEncryptions[Index];
          FKeyExchangeAlgorithm = SBSSLClient.TLS1SuitesExchanges[Index];
          FSignatureAlgorithm = SBSSLClient.TLS1SuitesSignatures[Index];
          FDigestAlgorithm = SBSSLClient.TLS1SuitesDigests[Index];
          FExportable = SBSSLClient.TLS1SuitesExportables[Index];
          FSymmetricKeyBits = getSymKeyBitsByAlg(FEncryptionAlgorithm, FExportable);
          FPublicKeyBits = getPubKeyBits();
          FKeyExchangeKeyBits = getKexBits();
          FSymmetricBlockSize = getSymKeyBlockSizeByAlg(FEncryptionAlgorithm);
          // Only the TLS branch asks isAEADCipher; the SSL2 and SSL3 branches always clear
          // FAEADCipher.
          FAEADCipher = isAEADCipher(FEncryptionAlgorithm);
          Found = true;
          break;
        }
      } while (Index < 237);
      if (Found) 
      FPFSCipher = ArrayHelper.enumSetOf(TSBKeyExchangeAlgorithm.kaNULL, "\u122a").contains(FKeyExchangeAlgorithm);
    }
      // A server chain holding at least one certificate sets FServerAuthenticated, and an empty
      // chain clears it.
      if (FServerChain.getCount() <= 0)  {
        FServerAuthenticated = false;
      }
      else {
        FServerAuthenticated = true;
      }
  }

  /**
   * A null or empty chain yields an empty storage, so initialize then reports the server as not
   * authenticated.
   */
  public final void initialize2(short aVersion, short aVersionTo, TElX509CertificateChain ServerCertChain, TElCustomCertStorage ClientCertChain, byte[] aSessionID, boolean aReused, int aNamedCurve) {
    TElMemoryCertStorage List = new TElMemoryCertStorage(null);
    try {
      if (ServerCertChain != null)  {
        int High = ServerCertChain.getCount() - 1;
        if (High >= 0)  {
          int Index = -1;
          do {
            Index ++;
            List.add(ServerCertChain.getCertificate(Index), false);
          } while (High > Index);
        }
      }
      initialize(aVersion, aVersionTo, List, ClientCertChain, aSessionID, aReused);
      // The curve is recorded only when aNamedCurve is not 25088 and the exchange ordinal is in
      // the 9..14 group that getKexBits treats as EC.
      if (aNamedCurve != 25088 && FKeyExchangeAlgorithm.fpcOrdinal() >= 9 && FKeyExchangeAlgorithm.fpcOrdinal() <= 14) 
      {
        FNamedECCurve = SBSSLCommon.getTlsCurveByCurve(aNamedCurve);
      }
    }
    finally {
      // The temporary storage is freed in finally, so it is released even if initialize throws.
      Object[] ListRef = {List};
      SBUtils.freeAndNil(ListRef);
    }
  }

  /**
   * After the full lookup, the exchange, signature and both sizes are replaced by the caller's
   * values. FNamedECCurve is set to aNamedCurve as given, without the conversion and EC check that
   * initialize2 applies.
   */
  public final void initialize3(short aVersion, short aVersionTo, TElX509CertificateChain ServerCertChain, TElCustomCertStorage ClientCertChain, byte[] aSessionID, boolean aReused, int aNamedCurve, TSBKeyExchangeAlgorithm aKeyExchangeAlgorithm, int aKeyExchangeKeyBits, TSBSignatureAlgorithm aSignatureAlgorithm, int aPublicKeyBits) {
    initialize2(aVersion, aVersionTo, ServerCertChain, ClientCertChain, aSessionID, aReused, aNamedCurve);
    FKeyExchangeAlgorithm = aKeyExchangeAlgorithm;
    FKeyExchangeKeyBits = aKeyExchangeKeyBits;
    FSignatureAlgorithm = aSignatureAlgorithm;
    FPublicKeyBits = aPublicKeyBits;
    FNamedECCurve = aNamedCurve;
  }

  @Override
  public void reset() {
    super.reset();
  }

}

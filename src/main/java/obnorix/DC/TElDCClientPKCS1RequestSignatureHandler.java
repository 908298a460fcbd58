/*
 * Produces a raw RSA PKCS#1 signature over an already computed hash for a DC signing request, with
 * optional certificates reported back through secParams. signHash takes the first certificate with
 * a private key from the parameters' store, configures an RSA signer for hash input with the
 * algorithm prefix, lets the before-sign handler adjust the signer, then signs in two passes so
 * the output buffer is sized first. When the security parameters ask for certificates, the signing
 * certificate and every other stored certificate are appended to secParams as name=value strings.
 * The signer is released in a finally block whether signing succeeds or throws.
 */
package obnorix.DC;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDC;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;

public class TElDCClientPKCS1RequestSignatureHandler extends TElDCClientRequestSignatureHandler
{
    /**
     * Receives this handler and the configured RSA signer, so it can change signer settings just
     * before signing; skipped when no method is assigned.
     */
    protected TSBDCBeforePKCS1SignEvent FOnBeforeSign = new TSBDCBeforePKCS1SignEvent();

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
    
    @Override
    public String getName()
    {
        return SBDC.SB_DC_SIGTYPE_PKCS1;
    }
    
    /**
     * Hands out a deep copy; setOnBeforeSign copies the given value into the field instead of
     * keeping the caller's object.
     */
    public TSBDCBeforePKCS1SignEvent getOnBeforeSign()
    {
        TSBDCBeforePKCS1SignEvent temp = new TSBDCBeforePKCS1SignEvent();
        FOnBeforeSign.fpcDeepCopy(temp);
        return temp;
    }
    
    public void setOnBeforeSign(TSBDCBeforePKCS1SignEvent value)
    {
        value.fpcDeepCopy(FOnBeforeSign);
    }
    
    
    @Override
    public byte [] signHash(byte[] hash, TElDCParameters parameters, TElStringList secParams)
    {
        int i, rv;
        int len;
        TElRSAPublicKeyCrypto signer;
        String tlmp; 

        byte[] result = new byte[0];
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCSec", "TElDCClientPKCS1RequestSignatureHandler", "SignHash", "Hash:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCSec", "TElDCClientPKCS1RequestSignatureHandler", "SignHash", hash, 0, ((int)(hash == null ? 0 : hash.length)));
        }

        if (parameters.getSecurityParameters().getCertStorage() == null)
        {
            throw new EElDCSigningError("No signing certificate found");
        }

        // The first certificate with a private key is used for signing
        TElX509Certificate secSigningCertificate = null;
        // Scans in store order and stops at the first match, so with certificates [no key, key A,
        // key B] certificate A signs.
        for (i = 0; i <= (parameters.getSecurityParameters().getCertStorage().getCount() - 1); i++)
        {
            if (parameters.getSecurityParameters().getCertStorage().getCertificate(i).getPrivateKeyExists())
            {
                secSigningCertificate = parameters.getSecurityParameters().getCertStorage().getCertificate(i);
                break;
            }
        }
        if (secSigningCertificate == null)
        {
            throw new EElDCSigningError("No signing certificate found");
        }

        signer = new TElRSAPublicKeyCrypto();
        try
        {
            // The input is treated as a finished digest, and the algorithm prefix ties it to the
            // configured hash algorithm; the key comes from the chosen certificate.
            signer.setInputIsHash(true);
            signer.setHashAlgorithm(parameters.getSecurityParameters().getHashAlgorithm());
            signer.setUseAlgorithmPrefix(true);
            signer.setKeyMaterial(secSigningCertificate.getKeyMaterial());
            if (FOnBeforeSign.method.method != null)
            {
                FOnBeforeSign.invoke(this, signer);
            }

            // The first call only reports the needed signature size
            len = signer.signDetached(hash, 0, (int)(hash == null ? 0 : hash.length), result, 0, 0);
            result = (byte[]) ArrayHelper.resize(result, new byte[len], false, true);
            // The second pass fills the buffer; if it reports a different length rv, the array is
            // resized to rv so the returned length matches what this call reported.
            rv = signer.signDetached(hash, 0, (int)(hash == null ? 0 : hash.length), result, 0, (int)(result == null ? 0 : result.length));
            if (rv != len)
            {
                result = (byte[]) ArrayHelper.resize(result, new byte[rv], false, true);
            }

            // secParams must be non-null on this path, since entries are added directly; the
            // signing certificate goes under the signing-certificate name with its binary encoded
            // by binaryToString.
            if (parameters.getSecurityParameters().getIncludeCertificates())
            {
                secParams.add(SBDC.SB_DC_SIGPARAM_SIGNING_CERTIFICATE + "=" + SBBufferUtils.binaryToString(secSigningCertificate.getCertificateBinary(), 0, secSigningCertificate.getCertificateSize()));
                for (i = 0; i <= (parameters.getSecurityParameters().getCertStorage().getCount() - 1); i++)
                {
                    // Each stored certificate not equal to the signer is added under the
                    // other-certificate name, so a store of three with one signer yields one
                    // signing entry and two other entries.
                    if (!parameters.getSecurityParameters().getCertStorage().getCertificate(i).equals(secSigningCertificate))
                    {
                        // The entry is built by passing name, "=" and the encoded certificate to
                        // ArrayHelper.concat, and the first slot of stockArray1 is then what gets
                        // added to secParams.
                        String[] stockArray1 = new String[1]; 
                        ArrayHelper.initArray(stockArray1, 0);
                        stockArray1[0] = "";
                        {
                            String[] stockArray2 = new String[3]; 
                            ArrayHelper.initArray(stockArray2, 0);
                            stockArray2[0] = SBDC.SB_DC_SIGPARAM_OTHER_CERTIFICATE;
                            stockArray2[1] = "=";
                            stockArray2[2] = SBBufferUtils.binaryToString(parameters.getSecurityParameters().getCertStorage().getCertificate(i).getCertificateBinary(), 0, parameters.getSecurityParameters().getCertStorage().getCertificate(i).getCertificateSize());
                            ArrayHelper.concat(stockArray1, stockArray2);
                        }
                        tlmp = stockArray1[0];
                        secParams.add(tlmp);            
                    }
                }
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {signer});
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            // Only tracing checks secParams for null; it logs the entry count and every entry
            // before the result bytes.
            if (secParams != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCSec", "TElDCClientPKCS1RequestSignatureHandler", "SignHash", "SigParams: " + SBStrUtils.intToStr(secParams.getCount()));
                for (i = 0; i <= (secParams.getCount() - 1); i++)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCSec", "TElDCClientPKCS1RequestSignatureHandler", "SignHash", secParams.getString(i));
                }
                
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCSec", "TElDCClientPKCS1RequestSignatureHandler", "SignHash", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCSec", "TElDCClientPKCS1RequestSignatureHandler", "SignHash", result, 0, ((int)(result == null ? 0 : result.length)));
        }

        return result;
    }
    
}

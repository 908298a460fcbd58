/*
 * Wraps a hash in a detached CMS (PKCS#7) signed message for a DC signing request. signHash takes
 * the first certificate in the parameters' store that has a private key, builds a CMS message over
 * the hash bytes, adds one signature using the configured hash algorithm and the current UTC time,
 * and returns the saved message bytes. Two optional handlers bracket the signing step: the
 * before-sign handler can adjust the signature object before it is signed, and the after-sign
 * handler sees it afterwards. The event accessors copy handler values in and out rather than
 * sharing the stored objects.
 */
package obnorix.DC;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElSignedCMSMessage;

public class TElDCClientCMSRequestSignatureHandler extends obnorix.DC.TElDCClientRequestSignatureHandler
{
    /**
     * Called with this handler and the new signature object before signing, and only when a method
     * is assigned; FOnAfterSign gets the same arguments after signing.
     */
    protected TSBDCBeforeCMSSignEvent FOnBeforeSign = new TSBDCBeforeCMSSignEvent();
    protected TSBDCAfterCMSSignEvent  FOnAfterSign = new TSBDCAfterCMSSignEvent();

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
        return SBDCCMSClient.SB_DC_SIGTYPE_PKCS7;
    }
    
    /**
     * Returns a deep copy, so changing the returned object does not change the stored handler; the
     * setters copy the given value into the field in the same way.
     */
    public TSBDCAfterCMSSignEvent getOnAfterCMSSign()
    {
        TSBDCAfterCMSSignEvent temp = new TSBDCAfterCMSSignEvent();
        FOnAfterSign.fpcDeepCopy(temp);
        return temp;
    }    
    public TSBDCBeforeCMSSignEvent getOnBeforeCMSSign()
    {
        TSBDCBeforeCMSSignEvent temp = new TSBDCBeforeCMSSignEvent();
        FOnBeforeSign.fpcDeepCopy(temp);
        return temp;
    }      

    public void setOnAfterCMSSign(TSBDCAfterCMSSignEvent value)
    {
        value.fpcDeepCopy(FOnAfterSign);
    }  
    public void setOnBeforeCMSSign(TSBDCBeforeCMSSignEvent value)
    {
        value.fpcDeepCopy(FOnBeforeSign);
    }       
    
    @Override
    public byte[] signHash(byte[] hash, obnorix.DC.TElDCParameters parameters, TElStringList secParams)
    {
        byte[] result = new byte[0];

        TElCMSSignature sign;
        TElSignedCMSMessage sm;
        int i;

        // Debug tracing of the input hash runs only when a dumper exists and its level ordinal is
        // not zero.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMSClient", "TElDCClientCMSRequestSignatureHandler", "SignHash", "Hash:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMSClient", "TElDCClientCMSRequestSignatureHandler", "SignHash", hash, 0, ((int)(hash == null ? 0 : hash.length)));
        }

        // A missing store and a store with no private-key certificate both raise the same error,
        // before any message object is created.
        if (parameters.getSecurityParameters().getCertStorage() == null)
        {
            throw new EElDCSigningError("No signing certificate found");
        }
        
        // The first certificate with a private key is used for signing
        TElX509Certificate secSigningCertificate = null;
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

        sm = new TElSignedCMSMessage();
        try
        {
            // The hash bytes are the message content; setting Detached leaves that content out of
            // the saved message, so the output carries only the signature structure.
            sm.createNew(hash, 0, (int)(hash == null ? 0 : hash.length));
            sm.setDetached(true);
            sign = sm.getSignature(sm.addSignature());
            // Digest and fingerprint both use the request's hash algorithm.
            sign.setDigestAlgorithm(parameters.getSecurityParameters().getHashAlgorithm());
            sign.setFingerprintAlgorithm(parameters.getSecurityParameters().getHashAlgorithm());
            sign.setSigningTime(SBDateUtils.utcNow());
            if (FOnBeforeSign.method.method != null)
            {
                FOnBeforeSign.invoke(this, sign);
            }
            
            // This state test runs after the before-sign handler, so whatever state the handler
            // leaves on the signature decides whether sign() is called here.
            if (sign.getState().fpcOrdinal() != 0) 
                sign.sign(secSigningCertificate, parameters.getSecurityParameters().getCertStorage());
            if (FOnAfterSign.method.method != null)
            {
                FOnAfterSign.invoke(this, sign);
            }
            TElMemoryStream ms = new TElMemoryStream();
            try
            {
                sm.save(ms);
                // The result array is sized to the whole stream, and the stream is rewound to the
                // start before its bytes are read back into it.
                result = (byte[]) ArrayHelper.resize(result, new byte[(int)SBStreams.streamSize(ms)], false, true);
                ms.setPosition(0);
                ms.read(result, 0, (int)(result == null ? 0 : result.length));
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] {ms});
            }
        }
        finally
        {
            // The message is freed on both the normal and the exception path; result stays empty
            // if an exception escapes.
            SBUtils.freeAndNil(new Object[] {sm});
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMSClient", "TElDCClientCMSRequestSignatureHandler", "SignHash", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMSClient", "TElDCClientCMSRequestSignatureHandler", "SignHash", result, 0, ((int)(result == null ? 0 : result.length)));
        }

        return result;
    }

}

/*
 * Builds and reads signing requests for distributed cryptography, each carried as a "standard"
 * async state with a "pkcs1sig" or "pkcs7sig" subtype. A create method puts several messages into
 * the state in order: an operation request message first, then an optional detached data message
 * and an optional parameters message. When FUseMDC is set it adds MDC messages covering the
 * operation and data messages, and it appends a request signature when the parameters ask for
 * authenticated requests. On the way back, the process methods check the state type and subtype
 * and run verifyResponseMDC, which calls verifyMDCMessage for each covered message. They then turn
 * any error message into an exception and copy the source, hash algorithm, signature, certificates
 * and additional data to the caller. Composing and verifying MDCs both pass FMDCKey and the
 * tick-count epoch from getCurrentDCEpoch to TElDCMDC.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.util.Collections;

import obnorix.DC.SBDCCanonEnc;
import obnorix.DC.TElCustomDCStateStorage;
import obnorix.DC.TElDCClientRequestSignatureHandler;
import obnorix.DC.TElDCMDC;
import obnorix.DC.TElDCParameters;

/**
 * Owns FDefaultParameters and releases it in Destroy; every other field is only stored and handed
 * on.
 */
public class TElDCDefaultRequestFactory extends TSBBaseObject
{
    /**
     * Created in the constructor and used whenever a create method receives null parameters;
     * getDefaultParameters returns this same instance.
     */
    protected TElDCParameters FDefaultParameters;
    /**
     * Null until setMDCKey is called; the same reference goes to TElDCMDC both when composing and
     * when verifying MDCs.
     */
    protected byte[] FMDCKey;
    /**
     * True after construction; it controls both whether requests get MDC messages and whether
     * responses have theirs checked.
     */
    protected boolean FUseMDC;
    /**
     * Stays 0 unless set; only verification reads it, passing it to verifyMDC together with the
     * current epoch.
     */
    protected int FRequestExpirationTime;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    protected TElCustomDCStateStorage FStateStorage;
    
    static
    {
        // Calls a helper whose body is empty, so class loading does nothing more here.
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    /**
     * Returns a new state holding the raw-sign request and writes the generated transaction ID
     * into resultTransactionID. The caller owns both the state and the options object it passes
     * in.
     */
    public final TElDCAsyncState createPKCS1SignRequest(String operationName, byte[] source, int hashAlgorithm, TElDCX509SignParameters additionalOptions, boolean requestCertificates, byte[] detachedDataEx, TElDCParameters pars, TSBString resultTransactionID)
    {
        TElDCAsyncState result = null;
        // Set to 1 only when the options object is created below, so that the finally block frees
        // that local object and never one the caller supplied.
        int ZeroBased = 0;
        if (pars == null)
        {
            // From here pars is non-null unless FDefaultParameters is itself null, so the later
            // pars checks normally pass.
            pars = FDefaultParameters;
        }
        
        SBRandom.sbRndSeed(SBUtils.emptyArray());
        TSBString.assign(generateTransactionID()).fpcDeepCopy(resultTransactionID);
        boolean ZeroEx = additionalOptions == null;
        if (ZeroEx)
        {
            ZeroBased = 1;
            additionalOptions = new TElDCX509SignParameters();
        }
        try
        {
            result = new TElDCAsyncState();
            result.setStateType("standard");
            result.getStateSubtypes().add("pkcs1sig");
            TElDCOperationRequestMessage msg = new TElDCOperationRequestMessage();
            // A null or empty name falls back to "MainOperation".
            msg.setName(operationName != null && operationName.length() > 0 ? operationName : "MainOperation");
            msg.setOperation(TSBDCOperation.dcRawSign);
            msg.setSource(source);
            msg.setHashAlgorithm(SBConstants.getOIDByHashAlgorithm(hashAlgorithm));
            msg.setTransactionID(TSBString.assign(resultTransactionID));
            if (pars != null)
            {
                msg.setDocumentID(pars.getDocumentID());
            }
            // When no certificates are requested the option is rcoNone. Otherwise it is taken from
            // pars, with rcoSigningOnly used only when pars is null.
            msg.setRequestedCertificates(!requestCertificates ? TSBDCRequestedCertificatesOption.rcoNone : (pars == null ? TSBDCRequestedCertificatesOption.rcoSigningOnly : pars.getRequestedCertificates()));
            // With null options, the settings of a freshly created TElDCX509SignParameters are
            // written into the message parameters.
            additionalOptions.saveToRDN(msg.getPars());
            if (pars != null)
            {
                msg.getSigningCertInfo().assign(pars.getSigningCertInfo());
            }
            
            // The operation message is always the first in the list; its MDC is appended later,
            // after any data and parameters messages.
            result.getMessages().add(msg, false);
            TElDCDataMessage msgD = null;
            // Only non-empty detached data produces a data message. An empty array, as the short
            // overload passes, adds no data message and so no data MDC.
            if (detachedDataEx != null && detachedDataEx.length > 0)
            {
                msgD = new TElDCDataMessage();
                msgD.setData(detachedDataEx);
                result.getMessages().add(msgD, false);
            }
            
            // A parameters message is added only when custom parameters exist, and no MDC is
            // composed for it.
            if (pars != null && pars.getParameters().getCount() > 0)
            {
                TElDCParametersMessage msgP = new TElDCParametersMessage();
                msgP.getPars().assign(pars.getParameters());
                result.getMessages().add(msgP, false);
            }
            
            // One MDC is composed for the operation message and, if present, a second for the data
            // message; each goes after the messages already in the list.
            if (FUseMDC)
            {
                TElDCBaseMessage msgCopy = composeMDCMessage(msg);
                result.getMessages().add(msgCopy, false);
                if (msgD != null)
                {
                    msgCopy = composeMDCMessage(msgD);
                    result.getMessages().add(msgCopy, false);
                }
            }
            
            // The signature is added last, so it is computed over every message added above, MDCs
            // included.
            if (pars != null && pars.getSecurityParameters().getUseAuthenticatedRequests())
            {
                signRequest(result, pars);
            }
            
        }
        finally
        {
            // The locally created options are freed even when building the request throws.
            if (ZeroBased != 0)
            {
                Object[] os = {additionalOptions};
                SBUtils.freeAndNil(os);
                additionalOptions = (TElDCX509SignParameters) os[0];
            }
        }
        
        return result;
    }
    
    /**
     * Returns rvrBadSignature at once when the MDC targets a different message ID. Otherwise
     * TElDCMDC decides: ordinal 0 maps to success, ordinal 2 to expired, and any other value to
     * bad signature.
     */
    public final TSBDCResponseVerificationResult verifyMDCMessage(TElDCBaseMessage msg, TElDCMessageMDCMessage mdcMessage)
    {
        TSBDCResponseVerificationResult result = TSBDCResponseVerificationResult.rvrSuccess;
        TSBDCMDCVerificationResult mdcRes = TSBDCMDCVerificationResult.mdcSuccess;
        
        if (!msg.getID().equals(mdcMessage.getTargetID()))
        {
            result = TSBDCResponseVerificationResult.rvrBadSignature;
        }
        else
        {
            TElDCMDC mdc = new TElDCMDC();
            try
            {
                // The current tick-count epoch and FRequestExpirationTime are passed so that
                // verifyMDC can judge whether the MDC has expired.
                mdcRes = mdc.verifyMDC(msg, mdcMessage, getCurrentDCEpoch(), FRequestExpirationTime, FMDCKey);
                if (mdcRes.fpcOrdinal() == 0)
                {
                    result = TSBDCResponseVerificationResult.rvrSuccess;
                }
                else if (mdcRes.fpcOrdinal() == 2)
                {
                    result = TSBDCResponseVerificationResult.rvrExpired;
                }
                else  
                {
                    result = TSBDCResponseVerificationResult.rvrBadSignature;
                }
                
            }
            finally
            {
                Object[] os = {mdc};
                SBUtils.freeAndNil(os);
                mdc = (TElDCMDC) os[0];
            }
        }
        
        return result;
    }

    /**
     * Returns rvrUnsupported for a state that is not "standard" (compared case-insensitively) or
     * that lacks both signing subtypes. Returns success at once when MDC use is off. Otherwise
     * each operation response and data message must be covered by matching MDCs, and the first
     * failure ends the scan. A response with no such messages returns rvrUnsupported.
     */
    public final TSBDCResponseVerificationResult verifyResponseMDC(TElDCAsyncState response)
    {
        TSBDCResponseVerificationResult result = TSBDCResponseVerificationResult.rvrSuccess;
        
        if (!SBStrUtils.stringEquals(SBStrUtils.stringToLower(response.getStateType()), SBStrUtils.stringToLower("standard")) || !(response.subtypePresent("pkcs1sig") || response.subtypePresent("pkcs7sig")))
        {
            result = TSBDCResponseVerificationResult.rvrUnsupported;
            return result;
        }
        
        if (getUseMDC() != false)
        {
            // This starting value remains the answer only if no operation response or data message
            // is found.
            result = TSBDCResponseVerificationResult.rvrUnsupported;
            for (int msgIdx = 0; msgIdx <= response.getMessages().getCount() - 1; msgIdx++)
            {
                // Only operation responses and data messages need MDC coverage; all other message
                // kinds are skipped.
                if (!(response.getMessages().getMessage(msgIdx) instanceof TElDCOperationResponseMessage) && !(response.getMessages().getMessage(msgIdx) instanceof TElDCDataMessage))
                {
                    continue;
                }
                
                TElDCBaseMessage originalMsg = null;
                // A data message is checked as it stands, while for an operation response the MDC
                // must cover the original request message carried inside it.
                if (!(response.getMessages().getMessage(msgIdx) instanceof TElDCOperationResponseMessage))
                {
                    originalMsg = response.getMessages().getMessage(msgIdx);
                }
                else
                {
                    originalMsg = ((TElDCOperationResponseMessage)response.getMessages().getMessage(msgIdx)).getOriginalMessage();
                }
                
                if (originalMsg == null)
                {
                    // An operation response without its original message cannot be checked, so the
                    // whole response is reported as unsupported.
                    result = TSBDCResponseVerificationResult.rvrUnsupported;
                    break;
                }
                
                // Stays rvrUnsigned when no MDC targets this message's ID; the outer check below
                // then stops with that result. For example, an original with ID "a" and one MDC
                // targeting "a" that verifies yields success and the scan moves on to the next
                // message.
                result = TSBDCResponseVerificationResult.rvrUnsigned;
                for (int msgIdx2 = 0; msgIdx2 <= response.getMessages().getCount() - 1; msgIdx2++)
                {
                    if (response.getMessages().getMessage(msgIdx2) instanceof TElDCMessageMDCMessage)
                    {
                        if (!((TElDCMessageMDCMessage)response.getMessages().getMessage(msgIdx2)).getTargetID().equals(originalMsg.getID()))
                        {
                            continue;
                        }
                        
                        // Every MDC targeting the same ID is verified in turn, so one failing MDC
                        // makes the result fail even when another one passes.
                        result = verifyMDCMessage(originalMsg, (TElDCMessageMDCMessage)response.getMessages().getMessage(msgIdx2));
                        if (result.fpcOrdinal() != 0)
                        {
                            break;
                        }
                    }
                    
                }
                
                if (result.fpcOrdinal() != 0)
                {
                    break;
                }
                
            }
            
        }
        else
        {
            result = TSBDCResponseVerificationResult.rvrSuccess;
        }
        
        return result;
    }
    
    /**
     * Returns a copy of the first data message's bytes, or an empty array when there is none. It
     * throws for a state that is not "standard" and performs no MDC check.
     */
    public final byte[] extractAdditionalData(TElDCAsyncState result)
    {
        if (!SBStrUtils.stringEquals(SBStrUtils.stringToLower(result.getStateType()), SBStrUtils.stringToLower("standard")))
        {
            throw new EElDCProcessingError(131073, "Bad or unsupported async state");
        }
        
        byte[] results = SBUtils.emptyArray();
        
        for (int msgIdx = 0; msgIdx <= result.getMessages().getCount() - 1; msgIdx++)
        {
            if (result.getMessages().getMessage(msgIdx) instanceof TElDCDataMessage)
            {
                results = SBBufferUtils.cloneArray(((TElDCDataMessage)result.getMessages().getMessage(msgIdx)).getData());
                break;
            }
            
        }
        
        return results;
    }
    
    /**
     * Fills the caller's result and out parameters from a raw-sign response. It throws
     * EElDCProcessingError on a wrong state, a failed MDC check, an error message or a missing
     * operation response.
     */
    public final void processPKCS1SignResponse(TElDCAsyncState response, TElDCSignResponseProcessResult result, TSBInteger hashAlgorithm, TElByteArrayList certificates, TElByteArrayList signingCertificates)
    {
        if (!SBStrUtils.stringEquals(SBStrUtils.stringToLower(response.getStateType()), SBStrUtils.stringToLower("standard")))
        {
            throw new EElDCProcessingError(131073, "Bad or unsupported async state");
        }
        
        if (!response.subtypePresent("pkcs1sig"))
        {
            throw new EElDCProcessingError(131073, "Bad or unsupported async state");
        }
        
        // The MDC check happens before any message content is read, so content that fails it is
        // never copied out.
        if (verifyResponseMDC(response).fpcOrdinal() != 0)
        {
            throw new EElDCProcessingError(131077, "Request unauthenticated");
        }
        
        SBRandom.sbRndSeed(SBUtils.emptyArray());
        TElDCDataMessage dataMsg = null;
        TElDCOperationResponseMessage opMsg = null;
        // Later operation and data messages overwrite earlier ones, so the last match of each kind
        // is used. An error message anywhere throws at once, even after a matching operation was
        // found.
        for (int msgIdx = 0; msgIdx <= response.getMessages().getCount() - 1; msgIdx++)
        {
            if (response.getMessages().getMessage(msgIdx) instanceof TElDCOperationResponseMessage)
            {
                // only the raw signing operation is of interest here
                if (((TElDCOperationResponseMessage)response.getMessages().getMessage(msgIdx)).getOperation().fpcOrdinal() != 1)
                {
                    continue;
                }
                
                opMsg = (TElDCOperationResponseMessage)response.getMessages().getMessage(msgIdx);
            }
            else if (response.getMessages().getMessage(msgIdx) instanceof TElDCDataMessage)
            {
                dataMsg = (TElDCDataMessage)response.getMessages().getMessage(msgIdx);
            }
            else if (response.getMessages().getMessage(msgIdx) instanceof TElDCErrorMessage)
            {
                String errMsg = ((TElDCErrorMessage)response.getMessages().getMessage(msgIdx)).getErrorMessage();
                int errCode = ((TElDCErrorMessage)response.getMessages().getMessage(msgIdx)).getCode();
                // A zero code is replaced, so the thrown exception never carries code 0.
                if (errCode == 0)
                {
                    errCode = 131075;
                }
                
                throw new EElDCProcessingError(errCode, errMsg);
            }
            
        }
        
        // The original request message must be present, because it supplies the source and hash
        // algorithm reported to the caller.
        if (opMsg == null || opMsg.getOriginalMessage() == null || !(opMsg.getOriginalMessage() instanceof TElDCOperationRequestMessage))
        {
            throw new EElDCProcessingError(131073, "Bad or unsupported async state");
        }
        
        result.Source = SBBufferUtils.cloneArray(((TElDCOperationRequestMessage)opMsg.getOriginalMessage()).getSource());
        // The hash algorithm comes back as an OID and is converted to its integer identifier
        // before being deep-copied into the caller's holder.
        TSBInteger.assign(SBConstants.getHashAlgorithmByOID(((TElDCOperationRequestMessage)opMsg.getOriginalMessage()).getHashAlgorithm())).fpcDeepCopy(hashAlgorithm);
        result.Signature = SBBufferUtils.cloneArray(opMsg.getOperationResult());
        // Null lists are skipped. Because of the else-if, each key entry goes into at most one
        // list: certificate OIDs into certificates and signing-certificate OIDs into
        // signingCertificates.
        if (certificates != null || signingCertificates != null)
        {
            for (int i = 0; i <= opMsg.getKeysRDN().getCount() - 1; i++)
            {
                if (certificates != null && SBBufferUtils.compareContent(opMsg.getKeysRDN().getOID(i), SBDCPKIConstants.SB_OID_DC_CERTIFICATE))
                {
                    certificates.add(opMsg.getKeysRDN().getValue(i));
                }
                else if (signingCertificates != null && SBBufferUtils.compareContent(opMsg.getKeysRDN().getOID(i), SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE))
                {
                    signingCertificates.add(opMsg.getKeysRDN().getValue(i));
                }
                
            }
            
        }
        
        if (dataMsg == null)
        {
            // The caller always receives an array here, empty when the response has no data
            // message.
            result.AdditionalData = SBUtils.emptyArray();
        }
        else
        {
            result.AdditionalData = SBBufferUtils.cloneArray(dataMsg.getData());
        }
        
    }
    
    /**
     * Same flow as processPKCS1SignResponse, but it requires the "pkcs7sig" subtype and the PKCS#7
     * operation response.
     */
    public final void processPKCS7SignResponse(TElDCAsyncState response, TElDCSignResponseProcessResult result, TSBInteger hashAlgorithm, TElByteArrayList certificates, TElByteArrayList signingCertificates)
    {
        if (!SBStrUtils.stringEquals(SBStrUtils.stringToLower(response.getStateType()), SBStrUtils.stringToLower("standard")))
        {
            throw new EElDCProcessingError(131073, "Bad or unsupported async state");
        }
        
        if (!response.subtypePresent("pkcs7sig"))
        {
            throw new EElDCProcessingError(131073, "Bad or unsupported async state");
        }
        
        if (verifyResponseMDC(response).fpcOrdinal() != 0)
        {
            throw new EElDCProcessingError(131077, "Request unauthenticated");
        }
        
        SBRandom.sbRndSeed(SBUtils.emptyArray());
        TElDCDataMessage dataMsg = null;
        TElDCOperationResponseMessage opMsg = null;
        for (int msgIdx = 0; msgIdx <= response.getMessages().getCount() - 1; msgIdx++)
        {
            if (response.getMessages().getMessage(msgIdx) instanceof TElDCOperationResponseMessage)
            {
                // only the PKCS#7 signing operation is of interest here
                if (((TElDCOperationResponseMessage)response.getMessages().getMessage(msgIdx)).getOperation().fpcOrdinal() != 2)
                {
                    continue;
                }
                
                opMsg = (TElDCOperationResponseMessage)response.getMessages().getMessage(msgIdx);
            }
            else if (response.getMessages().getMessage(msgIdx) instanceof TElDCDataMessage)
            {
                dataMsg = (TElDCDataMessage)response.getMessages().getMessage(msgIdx);
            }
            else if (response.getMessages().getMessage(msgIdx) instanceof TElDCErrorMessage)
            {
                // The error text and code are taken from the same error message and rethrown
                // unchanged, except that a zero code is replaced.
                String errMsg = ((TElDCErrorMessage)response.getMessages().getMessage(msgIdx)).getErrorMessage();
                int errCode = ((TElDCErrorMessage)response.getMessages().getMessage(msgIdx)).getCode();
                if (errCode == 0)
                {
                    errCode = 131075;
                }
                
                throw new EElDCProcessingError(errCode, errMsg);
            }
            
        }
        
        if (opMsg == null || opMsg.getOriginalMessage() == null || !(opMsg.getOriginalMessage() instanceof TElDCOperationRequestMessage))
        {
            throw new EElDCProcessingError(131073, "Bad or unsupported async state");
        }
        
        result.Source = SBBufferUtils.cloneArray(((TElDCOperationRequestMessage)opMsg.getOriginalMessage()).getSource());
        TSBInteger.assign(SBConstants.getHashAlgorithmByOID(((TElDCOperationRequestMessage)opMsg.getOriginalMessage()).getHashAlgorithm())).fpcDeepCopy(hashAlgorithm);
        result.Signature = SBBufferUtils.cloneArray(opMsg.getOperationResult());
        // Certificates are gathered here in the same way as for raw signatures.
        if (certificates != null || signingCertificates != null)
        {
            for (int i = 0; i <= opMsg.getKeysRDN().getCount() - 1; i++)
            {
                if (certificates != null && SBBufferUtils.compareContent(opMsg.getKeysRDN().getOID(i), SBDCPKIConstants.SB_OID_DC_CERTIFICATE))
                {
                    certificates.add(opMsg.getKeysRDN().getValue(i));
                }
                else if (signingCertificates != null && SBBufferUtils.compareContent(opMsg.getKeysRDN().getOID(i), SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE))
                {
                    signingCertificates.add(opMsg.getKeysRDN().getValue(i));
                }
                
            }
            
        }
        
        if (dataMsg == null)
        {
            result.AdditionalData = SBUtils.emptyArray();
        }
        else
        {
            result.AdditionalData = SBBufferUtils.cloneArray(dataMsg.getData());
        }
        
    }
    
    /**
     * Builds an ID from eight hex digits of the truncated tick count followed by the string form
     * of 12 random bytes.
     */
    public final String generateTransactionID()
    {
        String result = "";
        byte[] rnd = new byte[0];
        String timestr = SBUtils.intToHex((int)(SBDateUtils.getTickCount()), 8);
        // Allocates the 12-byte buffer that sbRndGenerate fills next.
        rnd = (byte[]) ArrayHelper.fpcDynArrayAllocate(rnd, new byte[12], false, true);
        SBRandom.sbRndGenerate(rnd, 0, rnd != null ? rnd.length : 0);
        String[] tempVar = new String[1];
        ArrayHelper.fillStrings(tempVar, 0);
        tempVar[0] = timestr;
        // The joined string is written into tempVar[0], which is why the array is read back below.
        ArrayHelper.concat(timestr, SBBufferUtils.binaryToString(rnd, 0, rnd != null ? rnd.length : 0), tempVar);
        result = tempVar[0];
        
        return result;
    }
    
    /**
     * Casts the tick count to int, which keeps its low 32 bits; this value is the epoch used when
     * composing and when verifying MDCs.
     */
    public final int getCurrentDCEpoch()
    {
        int result = 0;
        
        result = (int)(SBDateUtils.getTickCount());
        
        return result;
    }
    
    /**
     * Hashes every message of the request in the order the comparer gives, lists their IDs as
     * targets, signs the hash through the handler chosen by pars, and appends the resulting
     * signature message to the request. pars must be non-null.
     */
    public final void signRequest(TElDCAsyncState request, TElDCParameters pars)
    {
        TElDCSignatureMessage signature = new TElDCSignatureMessage();
        // on success the signature message is handed over to the request, so it is only released on failure
        try
        {
            ArrayList allMessages = new ArrayList();
            try
            {
                TElDCSigMessageSortComparer comparer = null;
                TElMemoryStream ms = null;
                ArrayList tempVar = allMessages;
                // The messages are copied into a separate list so that sorting leaves the
                // request's own order untouched.
                for (int msgIdx = 0; msgIdx <= request.getMessages().getCount() - 1; msgIdx++)
                {
                    tempVar.add_2(request.getMessages().getMessage(msgIdx));
                }
                
                comparer = new obnorix.Base.TElDCSigMessageSortComparer();
                try
                {
                    // Hashing follows the comparer's order rather than insertion order, and the
                    // target IDs are recorded in that same order.
                    Collections.sort(allMessages,
                    comparer);
                }
                finally
                {
                    Object[] os = {comparer};
                    SBUtils.freeAndNil(os);
                    comparer = (TElDCSigMessageSortComparer) os[0];
                }
                
                ms = new TElMemoryStream();
                try
                {
                    TElHashFunction hf = new TElHashFunction(pars.getSecurityParameters().getHashAlgorithm(), (TElCustomCryptoProvider) null);
                    byte[] Hash = null;
                    try
                    {
                        for (int msgIdx = 0; msgIdx <= allMessages.getCount() - 1; msgIdx++)
                        {
                            signature.getTargets().add(((TElDCBaseMessage) allMessages.getItem(msgIdx)).getID());
                            // The stream is cut back to zero for each message, so only the current
                            // message's canonical encoding is read back.
                            SBStreams.streamSetSize(ms, 0L);
                            ((TElDCBaseMessage) allMessages.getItem(msgIdx)).saveToStream(ms, SBDCCanonEnc.dcCanonEncoding(), "");
                            byte[] bytesID = SBStrUtils.strToUTF8(((TElDCBaseMessage) allMessages.getItem(msgIdx)).getID());
                            // Each message contributes its UTF-8 ID bytes followed by its encoded
                            // bytes, with no separators or lengths between messages.
                            hf.update(bytesID);
                            
                            // A buffer the size of the stream receives the encoding, read from
                            // position 0.
                            byte[] dataHash = (byte[]) ArrayHelper.fpcDynArrayAllocate(bytesID, new byte[(int)(SBStreams.streamSize(ms))], false, true);
                            ms.setPosition(0L);
                            byte[][] tempVar2 = new byte[1][];
                            ArrayHelper.fillByteArrays(tempVar2, 0);
                            tempVar2[0] = dataHash;
                            SBStreams.streamRead(ms, tempVar2);
                            dataHash = tempVar2[0];
                            hf.update(dataHash);
                        }
                        
                        Hash = hf.finish();
                    }
                    finally
                    {
                        Object[] os = {hf};
                        SBUtils.freeAndNil(os);
                        hf = (TElHashFunction) os[0];
                    }
                    
                    TElStringList signatureParams = signature.getSignatureParams();
                    String[] paramLine = new String[1];
                    ArrayHelper.fillStrings(paramLine, 0);
                    paramLine[0] = "";
                    String[] paramParts = new String[3];
                    ArrayHelper.fillStrings(paramParts, 0);
                    paramParts[0] = SBDC.SB_DC_SIGPARAM_HASHALG;
                    paramParts[1] = "=";
                    // The parameter line has the form "<hashalg name>=<OID string>" and is added
                    // before signing, so the handler receives it with the hash.
                    paramParts[2] = SBStrUtils.oidToStr(SBConstants.getOIDByAlgorithm(pars.getSecurityParameters().getHashAlgorithm()));
                    ArrayHelper.concatAll(paramLine, paramParts);
                    signatureParams.add(paramLine[0]);
                    TElDCClientRequestSignatureHandler sigHandler = pars.getSecurityParameters().getAppropriateSignatureHandler();
                    byte[] sig = sigHandler.signHash(Hash, pars, signature.getSignatureParams());
                    signature.setSignatureType(sigHandler.getName());
                    signature.setSignature(sig);
                    // The signature message is appended only now and so is not part of its own
                    // hash.
                    request.getMessages().add(signature, false);
                }
                finally
                {
                    Object[] os = {ms};
                    SBUtils.freeAndNil(os);
                    ms = (TElMemoryStream) os[0];
                }
            }
            finally
            {
                Object[] os = {allMessages};
                SBUtils.freeAndNil(os);
                allMessages = (ArrayList) os[0];
            }
        }
        catch (Throwable e)
        {
            // On any failure the unattached signature message is freed and the exception is
            // rethrown.
            Object[] os = {signature};
            SBUtils.freeAndNil(os);
            signature = (TElDCSignatureMessage) os[0];
            throw e;
        }
    }
    
    /**
     * Returns a new MDC message computed by TElDCMDC over msg with the current epoch and FMDCKey;
     * the caller is responsible for adding it to a state.
     */
    public final TElDCBaseMessage composeMDCMessage(TElDCBaseMessage msg)
    {
        TElDCBaseMessage result = null;
        
        TElDCMDC mdc = new TElDCMDC();
        try
        {
            result = mdc.calculateMDC(msg, getCurrentDCEpoch(), FMDCKey);
        }
        finally
        {
            Object[] os = {mdc};
            SBUtils.freeAndNil(os);
            mdc = (TElDCMDC) os[0];
        }
        
        return result;
    }
    
    /**
     * Starts with MDC use on, no MDC key, an expiration time of 0 and a fresh default parameters
     * object.
     */
    public TElDCDefaultRequestFactory()
    {
        super();
        FDefaultParameters = new TElDCParameters();
        FUseMDC = true;
    }

    /**
     * Works like the PKCS#1 variant, with two differences: the requested-certificates option
     * always comes from pars (or is rcoSigningOnly when pars is null), and the PKCS#7 options are
     * written before that option is set.
     */
    public final TElDCAsyncState createPKCS7SignRequest(String operationName, byte[] source, int hashAlgorithm, TElDCPKCS7SignParameters additionalOptions, byte[] detachedDataEx, TElDCParameters pars, TSBString resultTransactionID)
    {
        TElDCAsyncState result = null;
        int ZeroBased = 0;
        if (pars == null)
        {
            pars = FDefaultParameters;
        }
        
        SBRandom.sbRndSeed(SBUtils.emptyArray());
        TSBString.assign(generateTransactionID()).fpcDeepCopy(resultTransactionID);
        boolean ZeroEx = additionalOptions == null;
        if (ZeroEx)
        {
            ZeroBased = 1;
            additionalOptions = new TElDCPKCS7SignParameters();
        }
        try
        {
            result = new TElDCAsyncState();
            result.setStateType("standard");
            result.getStateSubtypes().add("pkcs7sig");
            TElDCOperationRequestMessage msg = new TElDCOperationRequestMessage();
            msg.setName(operationName != null && operationName.length() > 0 ? operationName : "MainOperation");
            msg.setOperation(TSBDCOperation.dcPKCS7Sign);
            msg.setSource(source);
            msg.setHashAlgorithm(SBConstants.getOIDByHashAlgorithm(hashAlgorithm));
            msg.setTransactionID(TSBString.assign(resultTransactionID));
            if (pars != null)
            {
                msg.setDocumentID(pars.getDocumentID());
            }
            additionalOptions.saveToRDN(msg.getPars());
            // No flag turns this off; pars is normally non-null here because of the fallback at
            // the top.
            msg.setRequestedCertificates(pars == null ? TSBDCRequestedCertificatesOption.rcoSigningOnly : pars.getRequestedCertificates());
            if (pars != null)
            {
                msg.getSigningCertInfo().assign(pars.getSigningCertInfo());
            }
            
            result.getMessages().add(msg, false);
            TElDCDataMessage msgD = null;
            if (detachedDataEx != null && detachedDataEx.length > 0)
            {
                msgD = new TElDCDataMessage();
                msgD.setData(detachedDataEx);
                result.getMessages().add(msgD, false);
            }
            
            if (pars != null && pars.getParameters().getCount() > 0)
            {
                TElDCParametersMessage msgP = new TElDCParametersMessage();
                msgP.getPars().assign(pars.getParameters());
                result.getMessages().add(msgP, false);
            }
            
            if (FUseMDC)
            {
                TElDCBaseMessage msgCopy = composeMDCMessage(msg);
                result.getMessages().add(msgCopy, false);
                if (msgD != null)
                {
                    msgCopy = composeMDCMessage(msgD);
                    result.getMessages().add(msgCopy, false);
                }
                
            }
            
            if (pars != null && pars.getSecurityParameters().getUseAuthenticatedRequests())
            {
                signRequest(result, pars);
            }
            
        }
        finally
        {
            if (ZeroBased != 0)
            {
                Object[] os = {additionalOptions};
                SBUtils.freeAndNil(os);
                additionalOptions = (TElDCPKCS7SignParameters) os[0];
            }
            
        }
        
        return result;
    }
    
    /**
     * Uses default options, no detached data (so no data message) and the default parameters.
     */
    public final TElDCAsyncState createPKCS1SignRequest(String operationName, byte[] source, int hashAlgorithm, boolean requestCertificates, TSBString resultTransactionID)
    {
        return createPKCS1SignRequest(operationName, source, hashAlgorithm, null, requestCertificates, SBUtils.emptyArray(), null, resultTransactionID);
    }
    
    /**
     * Passes null options, so a default TElDCX509SignParameters is created and freed inside the
     * call.
     */
    public final TElDCAsyncState createPKCS1SignRequest(String operationName, byte[] source, int hashAlgorithm, boolean requestCertificates, byte[] detachedDataEx, TElDCParameters pars, TSBString resultTransactionID)
    {
        return createPKCS1SignRequest(operationName, source, hashAlgorithm, null, requestCertificates, detachedDataEx, pars, resultTransactionID);
    }
    
    @Override
    public void Destroy()
    {
        // Frees the default parameters, so any reference obtained from getDefaultParameters must
        // not be used afterwards.
        Object[] os = {FDefaultParameters};
        SBUtils.freeAndNil(os);
        FDefaultParameters = (TElDCParameters) os[0];
        super.Destroy();
    }
    
    public byte[] getMDCKey()
    {
        return FMDCKey;
    }
    
    public boolean getUseMDC()
    {
        return FUseMDC;
    }
    
    /**
     * The array is stored by reference, so later changes to it affect subsequent MDC computation
     * and verification.
     */
    public void setMDCKey(byte[] value)
    {
        FMDCKey = value;
    }
    
    /**
     * Turning this off stops MDCs from being added to requests and also makes verifyResponseMDC
     * accept responses without checking them.
     */
    public void setUseMDC(boolean value)
    {
        FUseMDC = value;
    }
    
    public int getRequestExpirationTime()
    {
        return FRequestExpirationTime;
    }
    
    /**
     * Only verification uses this value; composing MDCs ignores it.
     */
    public void setRequestExpirationTime(int value)
    {
        FRequestExpirationTime = value;
    }

    public TElCustomDCStateStorage getStateStorage()
    {
        return FStateStorage;
    }
    
    public void setStateStorage(TElCustomDCStateStorage value)
    {
        FStateStorage = value;
    }

    /**
     * Returns the owned instance itself, so changes to it affect every later request built with
     * null parameters.
     */
    public TElDCParameters getDefaultParameters()
    {
        return FDefaultParameters;
    }
}

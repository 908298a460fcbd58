/*
 * Produces a CMS signed message for a distributed signing request and returns its encoded bytes.
 * Signing runs one of three ways: locally with a certificate found in the certificate storage,
 * through a remote-sign callback that signs only a hash, or by loading a complete signed message
 * returned by the remote-sign handler. Settings read from the request's parameter list can be
 * overridden by the handler's own flags. Two events let the caller adjust the message before
 * signing and supply a timestamping client. The certificates used are finally written into the
 * Keys list for the response.
 */
package obnorix.DC;

import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDCPKIConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCPKCS7SignParameters;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDCOperation;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.PKI.SBCMS;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TSBCMSRemoteSignCallback;

public class TElDCCMSSignOperationHandler extends TElDCSignOperationHandler
{
    /**
     * Invoked with the message after all settings are applied and just before it is signed; only
     * in the local and hash-only remote paths, not when a complete message is loaded.
     */
    protected TSBDCCMSPreparedEvent FOnCMSPrepared = new TSBDCCMSPreparedEvent();
    /**
     * Asked for a timestamping client when a timestamp is required; it can set Success to false to
     * make signing fail.
     */
    protected TSBDCCMSTSPClientNeededEvent FOnTSPClientNeeded = new TSBDCCMSTSPClientNeededEvent();
    /**
     * An empty value means the current UTC time is used when request signing times are ignored.
     */
    protected Date FSigningTime = SBDateUtils.emptyDateTime();
    /**
     * Source of the signing certificate and also passed to the sign calls. It may be null only
     * when the remote signer returns a complete message.
     */
    protected TElCustomCertStorage FCertStorage;
    protected boolean FIgnoreRequestSigningTime;
    /**
     * When set, none of the request's signing options, custom attributes, content type, version or
     * undefined-size setting are applied.
     */
    protected boolean FIgnoreRequestPKCS7Settings;
    protected boolean FAlwaysTimestampSigs;
    /**
     * 32767 equals the 0x7FFF checked when timestamping, so by default the timestamp hash
     * algorithm is taken from the request parameters.
     */
    protected int FTspHashAlgorithm = 32767;

    /**
     * Callback handed to the message signature in remote mode: it forwards the hash to the
     * remote-sign handler and stores the result in Signature[0]. It returns true even when no
     * handler is set, in which case Signature is left as it was.
     */
    public final boolean remoteSignCallback(DestructibleObject Sender, DestructibleObject Tag, byte[] Hash, byte[][] Signature)
    {
        boolean functionResult = false;
        functionResult = true;
        
        if (FOnRemoteSign.method.method != null)
        {
            Signature[0] = FOnRemoteSign.invoke(this, Hash);
        }
        
        return functionResult;
    }

    /**
     * Sets or clears one option bit in the signature's options. For example, with options 6 and
     * Option 4, false gives ~4 & 6 = 2 and true gives 4 | 6 = 6.
     */
    public static final void checkSigningOption(CmsSignNestedVars vars, int Option, boolean Value)
    {
        if (!Value)
        {
            vars.Sig.setSigningOptions((int)((~Option) & vars.Sig.getSigningOptions()));
        }
        else
        {
            vars.Sig.setSigningOptions((int)(Option | vars.Sig.getSigningOptions()));
        }
    }

    /**
     * Looks up a request parameter by OID and returns a copy of its value, or a copy of DefValue
     * when no entry matches.
     */
    public static final byte[] readParameter(CmsSignNestedVars vars, byte[] OID, byte[] DefValue)
    {
        byte[] functionResult;
        int Ind = 0;
        // Linear scan; when an OID appears more than once, the first entry wins.
        for (Ind = 0; Ind <= vars.InputPars.getCount() - 1; Ind++)
        {
            if (SBBufferUtils.compareContent(OID, vars.InputPars.getOID(Ind)))
            {
                functionResult = SBBufferUtils.cloneArray(vars.InputPars.getValue(Ind));
                return functionResult;
            }
        }
        functionResult = SBBufferUtils.cloneArray(DefValue);
        return functionResult;
    }

    /**
     * Only the reference to the certificate storage is dropped here; the storage object itself is
     * not freed by this method.
     */
    @Override
    public void Destroy()
    {
        FCertStorage = null;
        super.Destroy();
    }

    public boolean getAlwaysTimestampSigs()
    {
        boolean functionResult;
        functionResult = FAlwaysTimestampSigs;
        return functionResult;
    }

    public TElCustomCertStorage getCertStorage()
    {
        TElCustomCertStorage functionResult;
        functionResult = FCertStorage;
        return functionResult;
    }

    public boolean getIgnoreRequestPKCS7Settings()
    {
        boolean functionResult;
        functionResult = FIgnoreRequestPKCS7Settings;
        return functionResult;
    }

    public boolean getIgnoreRequestSigningTime()
    {
        boolean functionResult;
        functionResult = FIgnoreRequestSigningTime;
        return functionResult;
    }

    /**
     * Returns a copy, so changing the returned event does not change the handler's own event.
     */
    public TSBDCCMSPreparedEvent getOnCMSPrepared()
    {
        TSBDCCMSPreparedEvent functionResult = new TSBDCCMSPreparedEvent();
        FOnCMSPrepared.fpcDeepCopy(functionResult);
        return functionResult;
    }

    public TSBDCCMSTSPClientNeededEvent getOnTSPClientNeeded()
    {
        TSBDCCMSTSPClientNeededEvent functionResult = new TSBDCCMSTSPClientNeededEvent();
        FOnTSPClientNeeded.fpcDeepCopy(functionResult);
        return functionResult;
    }

    public Date getSigningTime()
    {
        Date functionResult;
        functionResult = FSigningTime;
        return functionResult;
    }

    public int getTspHashAlgorithm()
    {
        int functionResult;
        functionResult = FTspHashAlgorithm;
        return functionResult;
    }

    /**
     * Accepts only operations with ordinal 2, then checks the operation ID against the accepted
     * list.
     */
    @Override
    public boolean isOperationSupported(TSBDCOperation Operation, String OperationID)
    {
        boolean functionResult = false;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "IsOperationSupported", "Operation: " + SBStrUtils.intToStr(Operation.fpcOrdinal()) + "");
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "IsOperationSupported", "OperationID: " + OperationID + "");
        functionResult = Operation.fpcOrdinal() == 2;
        // A non-empty ID must be in the list. A null or empty ID passes when it is in the list or
        // when the list is empty. So, with an empty list, "" gives true but "abc" gives false.
        if (functionResult)
            functionResult = (OperationID != null && OperationID.length() > 0) ? FAcceptedOperationIDs.indexOf(OperationID) >= 0 : (FAcceptedOperationIDs.indexOf(OperationID) >= 0 || FAcceptedOperationIDs.getCount() == 0);
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "IsOperationSupported", "Result: " + SBUtils.sbBoolToStr(functionResult) + "");
        return functionResult;
    }

    public void setAlwaysTimestampSigs(boolean Value)
    {
        FAlwaysTimestampSigs = Value;
    }

    public void setCertStorage(TElCustomCertStorage Value)
    {
        FCertStorage = Value;
    }

    public void setIgnoreRequestPKCS7Settings(boolean Value)
    {
        FIgnoreRequestPKCS7Settings = Value;
    }

    public void setIgnoreRequestSigningTime(boolean Value)
    {
        FIgnoreRequestSigningTime = Value;
    }

    /**
     * The value is copied into the field, so later changes to Value are not seen by the handler.
     */
    public void setOnCMSPrepared(TSBDCCMSPreparedEvent Value)
    {
        Value.fpcDeepCopy(FOnCMSPrepared);
    }

    public void setOnTSPClientNeeded(TSBDCCMSTSPClientNeededEvent Value)
    {
        Value.fpcDeepCopy(FOnTSPClientNeeded);
    }

    public void setSigningTime(Date Value)
    {
        FSigningTime = Value;
    }

    public void setTspHashAlgorithm(int Value)
    {
        FTspHashAlgorithm = Value;
    }

    /**
     * Builds the signed message from Data, signs it and returns the encoded message; the
     * certificates used are appended to Keys. SigningCertInfo selects the local signing
     * certificate, and InputPars holds the request settings read through Parameters.
     */
    @Override
    public byte[] sign(byte[] Data, byte[] HashAlgorithm, TSBDCRequestedCertificatesOption RequestedCertificates, TElRelativeDistinguishedName SigningCertInfo, TElRelativeDistinguishedName InputPars, TElRelativeDistinguishedName Keys, TElRelativeDistinguishedName ExtraParams)
    {
        byte[] functionResult = new byte[0];
        CmsSignNestedVars vars = new CmsSignNestedVars();
        TElDCPKCS7SignParameters Parameters = null;
        TElX509Certificate Cert = null;
        TElMemoryCertStorage Storage = null;
        TElMemoryStream rms = null;
        TSBBoolean NeedTSP = new TSBBoolean();
        
        vars.hiddenSig = null;
        vars.InputPars = InputPars;
        // Fails with a license error when a key is set but package 26 is not enabled.
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(26))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", "Data:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", Data, 0, Data != null ? Data.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", "HashAlg:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", HashAlgorithm, 0, HashAlgorithm != null ? HashAlgorithm.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", "RequestedCertificates: " + SBStrUtils.intToStr(RequestedCertificates.fpcOrdinal()) + "");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", "SigningCertInfo Count: " + SBStrUtils.intToStr(SigningCertInfo.getCount()) + "");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", "InputPars Count: " + SBStrUtils.intToStr(vars.InputPars.getCount()) + "");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", "Keys Count: " + SBStrUtils.intToStr(Keys.getCount()) + "");
        }
        
        // Every mode except a complete remote message needs a certificate storage to find the
        // signing certificate.
        if ((FCertStorage == null) && !(FRemoteSigningMode && FRemoteSigningParams.getSignatureType().fpcOrdinal() == 1))
            throw new EElDCCMSSignOperationHandlerError(131078, "No signing certificate");
        
        // Collects extra certificates to return in Keys; it is freed in the outer finally, after
        // the certificates are copied out.
        Storage = new TElMemoryCertStorage(null);
        try
        {
            if (!(FRemoteSigningMode && FRemoteSigningParams.getSignatureType().fpcOrdinal() == 1))
            {
                // A one-element array carries the found certificate back out of
                // prepareCertificates.
                TElX509Certificate[] tempVar = new TElX509Certificate[1];
                tempVar[0] = Cert;
                prepareCertificates(RequestedCertificates, SigningCertInfo, FCertStorage, tempVar, Storage);
                Cert = tempVar[0];
                if (Cert == null)
                    throw new EElDCCMSSignOperationHandlerError(131078, "No signing certificate");
            }
            
            Parameters = new TElDCPKCS7SignParameters();
            try
            {
                // Request settings are always loaded, even when they are then ignored, because the
                // timestamp flag and service ID are still read from them.
                Parameters.loadFromRDN(vars.InputPars);
                TElSignedCMSMessage Msg = new TElSignedCMSMessage();
                try
                {
                    if (FRemoteSigningMode && FRemoteSigningParams.getSignatureType().fpcOrdinal() == 1)
                    {
                        // The remote signer returns a complete signed message, which is loaded as is
                        if (FOnRemoteSign.method.method != null)
                        {
                            // The whole Data is sent to the remote signer. A null reply writes
                            // zero bytes, so the message is opened from an empty stream.
                            byte[] FakeSig = FOnRemoteSign.invoke(this, Data);
                            rms = new TElMemoryStream();
                            rms.write(FakeSig, 0, FakeSig != null ? FakeSig.length : 0);
                            rms.setPosition(0);
                            Msg.open(rms, null, 0, 0);
                            // Extracting all existing certs and putting them to Storage
                            if (Msg.getSignatureCount() > 0)
                            {
                                vars.Sig = Msg.getSignature(0);
                                Cert = Msg.getSignature(0).findSigningCertificate();
                                // Certificates other than the signing one go into Storage. If no
                                // signing certificate is found, none are added.
                                for (int i = 0; i <= Msg.getCertificates().getCount() - 1; i++)
                                {
                                    if (Cert != null)
                                    {
                                        if (!Msg.getCertificates().getCertificate(i).sameCertificate(Cert))
                                            Storage.add(Msg.getCertificates().getCertificate(i), true);
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // Data is marked as already being a hash, so the signature covers it as
                        // given rather than hashing it again.
                        Msg.createNew(Data, 0, Data != null ? Data.length : 0);
                        Msg.getContent().setContentIsHash(true);
                        Msg.addSignature();
                        vars.Sig = Msg.getSignature(0);
                        // The hash algorithm OID from the request sets the signature's digest
                        // algorithm.
                        vars.Sig.setDigestAlgorithm(SBConstants.getHashAlgorithmByOID(HashAlgorithm));
                        if (!FIgnoreRequestPKCS7Settings)
                        {
                            checkSigningOption(vars, SBCMS.csoInsertMessageDigests, Parameters.getInsertMessageDigests());
                            checkSigningOption(vars, SBCMS.csoInsertSigningTime, Parameters.getInsertSigningTime());
                            checkSigningOption(vars, SBCMS.csoInsertContentType, Parameters.getInsertContentType());
                            checkSigningOption(vars, SBCMS.csoUseGeneralizedTimeFormat, Parameters.getUseGeneralizedTimeFormat());
                            checkSigningOption(vars, SBCMS.csoIncludeCertToMessage, Parameters.getIncludeCertsToSgnData());
                            checkSigningOption(vars, SBCMS.csoIncludeCertToAttributes, Parameters.getInsertSigningCertificateAttr());
                            checkSigningOption(vars, SBCMS.csoForceSigningCertificateV2Usage, Parameters.getForceSigningCertificateV2Usage());
                            // A version of 0 leaves the message's own content version unchanged.
                            if (Parameters.getSgnDataVersion() != 0)
                                Msg.setContentVersion(Parameters.getSgnDataVersion());
                            Parameters.getCustomSignedAttributes().copy(vars.Sig.getCustomSignedAttributes());
                            Parameters.getCustomUnsignedAttributes().copy(vars.Sig.getCustomUnsignedAttributes());
                            vars.Sig.setContentType(SBBufferUtils.cloneArray(Parameters.getContentType()));
                            Msg.setUseUndefSize(Parameters.getUseUndefSize());
                        }
                        
                        // With the ignore flag set, the handler's time is used, or the current UTC
                        // time when it is empty; otherwise the request's time is used as given.
                        if (FIgnoreRequestSigningTime)
                        {
                            if (SBDateUtils.isEmptyDateTime(FSigningTime))
                                vars.Sig.setSigningTime(SBDateUtils.dateTimeUtcNow());
                            else
                                vars.Sig.setSigningTime(FSigningTime);
                        }
                        else
                            vars.Sig.setSigningTime(Parameters.getSigningTime());
                        
                        vars.Sig.setUsePSS(Parameters.getUsePSS());

                        // Runs before signing, so changes the handler makes to the message are
                        // covered by the signature.
                        if (FOnCMSPrepared.method.method != null)
                            FOnCMSPrepared.invoke(this, Msg);
                        
                        // In remote mode the signature asks remoteSignCallback for the raw
                        // signature; otherwise it signs locally with Cert.
                        if (FRemoteSigningMode)
                            vars.Sig.signRemote(Cert, new TSBCMSRemoteSignCallback(this, "remoteSignCallback", new Class[]{DestructibleObject.class, DestructibleObject.class, new byte[0].getClass(), new byte[0][0].getClass()}), getRemoteSigningParams().getExternalHashCalculation(), this, FCertStorage);
                        else
                            vars.Sig.sign(Cert, FCertStorage);
                    }
                    
                    // A timestamp is added when the request asks for one or when the handler
                    // always timestamps.
                    if (Parameters.getTimestamp() || FAlwaysTimestampSigs)
                    {
                        TSBDCCMSTSPClientNeededEventParams evp = null;
                        TElCustomTSPClient client = null;
                        byte[] ServiceID = Parameters.getTimestampServiceID();
                        client = null;
                        // Starts true, so with no event handler signing goes on, but no client is
                        // obtained.
                        TSBBoolean.assign(true).fpcDeepCopy(NeedTSP);
                        if (FOnTSPClientNeeded.method.method != null)
                        {
                            evp = new TSBDCCMSTSPClientNeededEventParams();
                            try
                            {
                                evp.TSPServiceID = ServiceID;
                                evp.TSPClient = null;
                                evp.Success = true;
                                // The handler may set TSPClient and clear Success; both are read
                                // back before the params object is freed.
                                FOnTSPClientNeeded.invoke(this, evp);
                                TSBBoolean.assign(evp.Success).fpcDeepCopy(NeedTSP);
                                client = evp.TSPClient;
                            }
                            finally
                            {
                                SBUtils.freeAndNil(new Object[]{evp});
                            }
                        }
                        
                        if (TSBBoolean.not(NeedTSP))
                            throw new EElDCCMSSignOperationHandlerError("Failed to acquire a TSP client object");
                        
                        // With no client, no timestamp is added and no error is raised.
                        if (client != null)
                        {
                            // The handler's own hash algorithm wins unless it is still at the
                            // 0x7FFF default.
                            if (FTspHashAlgorithm != 0x7FFF)
                                client.setHashAlgorithm(FTspHashAlgorithm);
                            else
                                client.setHashAlgorithm(Parameters.getTimestampHashAlgorithm());
                            
                            vars.Sig.addTimestamp(client);
                        }
                    }
                    
                    // Saving it all
                    TElMemoryStream SaveStream = new TElMemoryStream();
                    try
                    {
                        // Saving happens after any timestamp, so the returned bytes include it.
                        Msg.save(SaveStream);
                        // The buffer is sized to the saved stream and then filled from position 0.
                        functionResult = new byte[(int)SBStreams.streamSize(SaveStream)];
                        SaveStream.setPosition(0);
                        
                        SaveStream.read(functionResult,0,functionResult != null ? functionResult.length : 0);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{SaveStream});
                    }
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[]{Msg});
                }
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{Parameters});
            }
            
            // Knowing all the needed certificates, let's put them into RDN.
            if (RequestedCertificates.fpcOrdinal() != 0)
            {
                if (Cert != null)
                    addCertToRDN(Cert, Keys, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE));
            }
            
            // Every certificate in Storage is added, whatever the requested-certificates option
            // is.
            for (int i = 0; i <= Storage.getCount() - 1; i++)
                addCertToRDN(Storage.getCertificate(i), Keys, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_CERTIFICATE));
        }
        finally
        {
            // Storage and the remote reply stream are freed even if signing throws.
            SBUtils.freeAndNil(new Object[]{Storage});
            if (rms != null)
                SBUtils.freeAndNil(new Object[]{rms});
        }
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", functionResult, 0, functionResult != null ? functionResult.length : 0);
        }
        
        return functionResult;
    }


	/**
	 * Runs once when the class is loaded through the static block below; its body is empty.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
 
    
}

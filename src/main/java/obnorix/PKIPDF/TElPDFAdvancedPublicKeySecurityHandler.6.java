package obnorix.PKIPDF;

import runtime.ArrayHelper;
import runtime.EventSender;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.DC.TElDCParameters;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PKI.SBCMS;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TSBCMSRemoteSignCallback;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler
{
	protected boolean FReuseCollectedRevocationInfo;
	protected boolean FIncludeRevocationInfoToAdbeAttribute;
	protected boolean FCollectRevInfoForTimestamps;
	protected TElPDFPublicKeyRevocationInfo FCollectedRevocationInfo;
	protected TElPDFPublicKeyRevocationInfo FCustomRevocationInfo;
	protected TSBPAdESSignatureType FPAdESSignatureType;
	protected int FPAdESOptions; // combination of SBPAdES.po* flags
	protected TSBPAdESSignatureSizeEstimationStrategy FSignatureSizeEstimationStrategy;
	protected TElSignedCMSMessage FCMS;
	protected TSBDCAsyncSignMethod FAsyncSignMethod;
	protected TElDCParameters FAsyncSignPars;
	protected byte[] FAsyncSignData;
	protected TElDCAsyncState FAsyncState;
	protected boolean FRemoteSigningMode;
	protected TElRemoteSigningParams FRemoteSigningParams;

    /**
     * This stores the async method, parameters and a copy of the extra data for internalSignHash.
     * It returns the encoded CMS and passes the async state out through asyncState[0].
     */
    @Override
    public byte[] initiateAsyncSign(byte[] hash, int hash_offset, int hash_size, TSBDCAsyncSignMethod signMethod, TElDCParameters signPars, byte[] signData, TElDCAsyncState[] asyncState)   
    {
		FAsyncSignMethod = signMethod;
		FAsyncSignPars = signPars;
		FAsyncSignData = SBUtils.cloneArray(signData);
        byte[] result = internalSignHash(hash, hash_offset, hash_size, true);
        asyncState[0] = FAsyncState; 
        return result;  
    }

    public final byte[] internalSignHash(byte[] hash, int hash_offset, int hash_size, boolean awaited)
    {
      try
      {
		SigningContext ctx = new SigningContext();
		   
        int certIndex;
        boolean gotCert;

        int idx;
        TElX509Certificate sigCert;
        TElPDFPublicKeyRevocationInfo revInfo;

		TElTSPReply reply = new TElTSPReply();
		byte[] arr = new byte[0];
		byte[] hashCopy = new byte[0];
		byte[] timestamp = new byte[0];

		TElSignedCMSMessage CMS;
		TElMemoryStream ms;

		TSBDCAsyncSignMethod AMethod = TSBDCAsyncSignMethod.asmPKCS1;

		ctx.self = this;

		try
		{

		// the hash is timestamped instead of being signed
		if (this.FPAdESSignatureType.fpcOrdinal() == 2) 
        {
			TElCustomTSPClient client = ctx.self.FTSPClient;
			if (client == null)
				throw new EElPDFAdvancedPublicKeySecurityHandlerError(721205,
					"TSP client component not found");
			client.setHashAlgorithm(ctx.self.FHashAlgorithm);

			// The copy is exactly hash_size bytes long because it is sent to the TSP client.
			hashCopy = (byte[])ArrayHelper.resize(hashCopy, new byte[hash_size], false, true);
			SBUtils.sbMove(hash, 0, hashCopy, 0, hashCopy != null ? hashCopy.length : 0);

			int status = ctx.self.FTSPClient.timestamp(hashCopy, reply);
			int failureInfo = reply.FailureInfo;
			timestamp = reply.ReplyCMS;
			if (status != 0)
				throw new EElPDFAdvancedPublicKeySecurityHandlerError(721413, status,
					"Timestamping failed (failure info is %d)", failureInfo);

			if (ctx.self.getAutoCollectRevocationInfo() && (ctx.self.FCollectRevInfoForTimestamps))
			{
				CMS = new TElSignedCMSMessage();
				try
				{   
					ms =  new TElMemoryStream();
					try
					{
						ms.write(timestamp, 0, timestamp != null ? timestamp.length : 0);
						ms.setPosition(0);
						try
						{
							CMS.open(ms, null, 0L, 0L);
							if (CMS.getSignatureCount() > 0)
							{   
								sigCert = ctx.self.getSigningCertificate(CMS.getSignature(0), CMS.getCertificates());
								if (sigCert != null)
								{   
								    revInfo = new TElPDFPublicKeyRevocationInfo();
									try
									{
										ctx.self.collectSingleRevocationInfo(ctx.self.FCMS, sigCert, CMS.getCertificates(), CMS.
											getCRLs(), CMS.getOCSPResponses(), revInfo);

										// The token is re-saved only when revocation data was
										// found, so the returned bytes then carry the embedded
										// proofs; an empty result leaves the reply as received.
										if (!revInfo.isEmpty())
										{
											addRevInfoToCms(ctx, revInfo, CMS);
											TElMemoryStream outMs =  new TElMemoryStream();
											try
											{
												CMS.save(outMs);
												timestamp = (byte[])ArrayHelper.resize(timestamp, new byte[(int) outMs.getSize()], false, true);
												outMs.setPosition(0);
												outMs.read(timestamp, 0, timestamp != null ? timestamp.length : 0);
											}
											finally
											{
												Object[] outMsRef = {outMs};
												SBUtils.freeAndNil(outMsRef);
												outMs = (TElMemoryStream) outMsRef[0];
											}

											// This copies into the shared collection only after
											// the data is embedded, so a failed save does not
											// record it.
											ctx.self.FCollectedRevocationInfo.assign(revInfo, false);
										}
									}
									finally
									{
										Object[] revInfoRef = {revInfo};
										SBUtils.freeAndNil(revInfoRef);
										revInfo = (TElPDFPublicKeyRevocationInfo) revInfoRef[0];
									}
								}
							}
						}
						catch (Throwable e)
						{
							// Parsing or revocation failures on the timestamp are swallowed only
							// when either the timestamp-failure or the chain-validation ignore
							// flag is set; otherwise they propagate.
							if (!ctx.self.getIgnoreTimestampFailure() && !ctx.self.getIgnoreChainValidationErrors())
								throw e;
						}
					}
					finally
					{
						Object[] msRef = {ms};
						SBUtils.freeAndNil(msRef);
						ms = (TElMemoryStream) msRef[0];
					}
				}
				finally
				{
					Object[] cmsRef = {CMS};
					SBUtils.freeAndNil(cmsRef);
					CMS = (TElSignedCMSMessage) cmsRef[0];
				}
			}

            // The token is cloned because the finally block below releases the timestamp array.
            return SBUtils.cloneArray(timestamp);
		}

        // choose the signing certificate
        if (!awaited && !ctx.self.FRemoteSigningMode)
        {
			// Local synchronous signing uses the first certificate that has a private key; with no
			// storage or no such certificate it fails.
			certIndex = -1; 
			gotCert = false;
			if (ctx.self.getCertStorage() != null)
            {
                for (idx = 0; idx <= ctx.self.getCertStorage().getCount() - 1; idx++)
                {
					if (ctx.self.getCertStorage().getCertificate(idx).getPrivateKeyExists())
                    {
						certIndex = idx;
                        gotCert = true;
                        break;
                    }
                }
            }
            if (certIndex == -1)
				throw new EElPDFAdvancedPublicKeySecurityHandlerError(721201,
					"No signing certificate found");
        }
        else
        {
			// In async or remote mode the index comes from the remote signing parameters, or is 0
			// without them. A negative index, or one beyond the storage count, leaves gotCert
			// false instead of failing here.
			certIndex = 0; 
			gotCert = false;

			if (ctx.self.FRemoteSigningParams != null)
				certIndex = ctx.self.FRemoteSigningParams.getCertificateIndex();
			if (certIndex >= 0)
				gotCert = (ctx.self.getCertStorage() != null) && (ctx.self.getCertStorage().getCount() > certIndex);

			// if it is non-awaited signature operation (async == false), then the signing is going to happen during this function call.
			// the signing in remote signing mode is possible only if there is a certificate available, so there is an error
			if (!awaited && ctx.self.FRemoteSigningMode)
				if (!gotCert) 
					throw new EElPDFAdvancedPublicKeySecurityHandlerError(721201,
						"No signing certificate found");
        }

        // Every later step addresses only signature 0, so any other signer count is rejected
        // before the message is changed.
        if (ctx.self.FCMS.getSignatureCount() != 1)
			throw new EElPDFAdvancedPublicKeySecurityHandlerError(721411,
				"Exactly one signature is allowed");

        // collect proofs, when applicable
        if (ctx.self.FSignatureSizeEstimationStrategy.fpcOrdinal() != 0) 
        {
            if ((ctx.self.FCollectedRevocationInfo.isEmpty()) || !(ctx.self.FReuseCollectedRevocationInfo))
            {
				ctx.self.FCollectedRevocationInfo.clear();
                if (ctx.self.getAutoCollectRevocationInfo() && gotCert)
                    ctx.self.validateChainAndCollectRevocationInfo(ctx.self.getCertStorage().getCertificate(certIndex));
            }
        }

        // add proofs to the message if needed
        if (ctx.self.FPAdESSignatureType.fpcOrdinal() != 1)
        {
            if (ctx.self.FPAdESSignatureType.fpcOrdinal() == 0)
            {				
                // add revocation info to adbe-revocationInfoArchival
				addRevInfoToAdbeRevInfoArchivalAttribute(ctx, ctx.self.FCollectedRevocationInfo, ctx.self.FCustomRevocationInfo);
            }
        }
        else
        {
			addRevInfoToCms(ctx, ctx.self.FCollectedRevocationInfo, null);

			addRevInfoToCms(ctx, ctx.self.FCustomRevocationInfo, null);

            if (ctx.self.FIncludeRevocationInfoToAdbeAttribute)
				addRevInfoToAdbeRevInfoArchivalAttribute(ctx, ctx.self.FCollectedRevocationInfo, ctx.self.FCustomRevocationInfo);
        }

        // set external content and save its digest
        ctx.self.FCMS.getContent().init(hash, hash_offset, hash_size);
        ctx.self.FCMS.getContent().setContentIsHash(true);

        // set certificate storage for message
        ctx.self.FCMS.setCertStorage(ctx.self.FCertStorage);

        // load hashing algorithm into CMS
        ctx.self.FCMS.getSignature(0).setDigestAlgorithm(ctx.self.FHashAlgorithm);

        ctx.self.FCMS.getSignature(0).setUsePSS(ctx.self.FUsePSS);

        // select the right fingerprint algorithm
        if (SBPAdES.poUseSigningCertificateV2 == (ctx.self.FPAdESOptions & SBPAdES.poUseSigningCertificateV2))
        {
			ctx.self.FCMS.getSignature(0).setSigningOptions(ctx.self.FCMS.getSignature(0).getSigningOptions() | SBCMS.csoForceSigningCertificateV2Usage);
			ctx.self.FCMS.getSignature(0).setFingerprintAlgorithm(28932);
        }
        
        ctx.self.FCMS.setDetached(true);
        ctx.self.FCMS.setUseUndefSize(SBPAdES.poUseUndefBEREncoding == (ctx.self.FPAdESOptions & SBPAdES.poUseUndefBEREncoding));

        if (!awaited)
        {
			ctx.self.doBeforeSign(ctx.self.FCMS);
			if (!ctx.self.FRemoteSigningMode)
				ctx.self.FCMS.getSignature(0).sign(ctx.self.getCertStorage().getCertificate(certIndex), ctx.self.getCertStorage());
            else
            {
				ctx.self.FCMS.getSignature(0).signRemote(ctx.self.getCertStorage().getCertificate(certIndex), new TSBCMSRemoteSignCallback(ctx.self, "remoteSignCallback", new Class[]{EventSender.class, EventSender.class, Class.forName("[B"), Class.forName("[[B")}), 
						ctx.self.getRemoteSigningParams().getExternalHashCalculation(), ctx.self, ctx.self.getCertStorage());
            }
			ctx.self.doAfterSign(ctx.self.FCMS);

            // add timestamp to the issued signature, if needed
            if (ctx.self.FTSPClient != null) 
            {
				try
				{
					ctx.self.FCMS.getSignature(0).addTimestamp(ctx.self.FTSPClient);
					if (ctx.self.getAutoCollectRevocationInfo() && (ctx.self.FCollectRevInfoForTimestamps))
					{
						// collecting revocation info for the last timestamp only
						idx = ctx.self.FCMS.getSignature(0).getTimestampCount() - 1;

                        // choose the timestamp's signing certificate
						sigCert = ctx.self.getSigningCertificate(ctx.self.FCMS.getSignature(0).getTimestamp(idx).getSignature(0), ctx.self.FCMS.getSignature(0).getTimestamp(idx).getCertificates());
						if (sigCert != null)
						{
							revInfo = new TElPDFPublicKeyRevocationInfo();					
							try
							{
								ctx.self.collectSingleRevocationInfo(ctx.self.FCMS, sigCert,
									ctx.self.FCMS.getSignature(0).getTimestamp(idx).getCertificates(),
									ctx.self.FCMS.getSignature(0).getTimestamp(idx).getCRLs(),
									ctx.self.FCMS.getSignature(0).getTimestamp(idx).getOCSPResponses(), revInfo);

								addRevInfoToCms(ctx, revInfo, null);
								ctx.self.FCollectedRevocationInfo.assign(revInfo, false);
							}
							finally
							{
								Object[] revInfoRef = {revInfo};
								SBUtils.freeAndNil(revInfoRef);
								revInfo = (TElPDFPublicKeyRevocationInfo) revInfoRef[0];
							}
						}
					}
				}
				catch (Exception e)
				{
					// The error is rethrown when the default handler asks for it, and otherwise
					// unless timestamp failures are ignored.
					if (SBBaseClasses.defaultExceptionHandler(e))
						throw e;
					else if (!ctx.self.FIgnoreTimestampFailure)
						throw e;
				}
            }
        }
        else
        {
    		// A method from the async parameters takes precedence over the one stored by
    		// initiateAsyncSign.
    		TSBDCAsyncSignMethod signMethod = ctx.self.FAsyncSignPars != null ? ctx.self.FAsyncSignPars.getAsyncSignMethod() : ctx.self.FAsyncSignMethod;
			ctx.self.doBeforeSign(ctx.self.FCMS);

			// below there is logic for async signing with or without certificate explicitly specified
			TElDCAsyncState[] states = {ctx.self.FAsyncState};
			// Without a usable certificate, or with a method other than ordinal 0, the
			// certificate-less variant is used.
			if (!gotCert || signMethod.fpcOrdinal() != 0){
				ctx.self.FCMS.getSignature(0).initiateAsyncSign(ctx.self.FAsyncSignPars, ctx.self.FAsyncSignMethod, ctx.self.FAsyncSignData, states);
			} else{
				ctx.self.FCMS.getSignature(0).initiateAsyncSign(ctx.self.getCertStorage().getCertificate(certIndex), ctx.self.getCertStorage(), ctx.self.FAsyncSignPars, signMethod, ctx.self.FAsyncSignData, states);
			}
			// The state is stored so that initiateAsyncSign can hand it back to its caller.
			ctx.self.FAsyncState = states[0];

			ctx.self.doAfterSign(ctx.self.FCMS);
        }

        // Both paths return the whole encoded CMS, which holds a pending signature in the async
        // case.
        byte[] result;
        ms = new TElMemoryStream();
        try{
			ctx.self.FCMS.save(ms);
			ms.setPosition(0);
			result = (byte[])ArrayHelper.resize(arr, new byte[(int) ms.getLength()], false, true);
			ms.read(result, 0, result != null ? result.length : 0);
        }
        finally{
			Object[] msRef = {ms};
			SBUtils.freeAndNil(msRef);
			ms = (TElMemoryStream) msRef[0];
		}

			return result;
		}
		finally
		{
			byte[][] hashCopyRef = new byte[1][];
			ArrayHelper.initByteArrays(hashCopyRef, 0);
			hashCopyRef[0] = hashCopy;
			SBUtils.releaseArray(hashCopyRef);
			byte[][] timestampRef = new byte[1][];
			ArrayHelper.initByteArrays(timestampRef, 0);
			timestampRef[0] = timestamp;
			SBUtils.releaseArray(timestampRef);
			String[] strRef = new String[1];
			ArrayHelper.initStrings(strRef, 0);
			strRef[0] = "";
			SBUtils.releaseString(strRef);
		}
      }
      catch (Throwable e)
      {
		throw rethrow(e);
      }
	}

}

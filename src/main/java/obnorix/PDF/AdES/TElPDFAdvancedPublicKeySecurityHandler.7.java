package obnorix.PDF.AdES;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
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
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler
{
	/**
	 * Produces the signature value for the given hash: either a detached CMS signature
	 * (signed synchronously, remotely or started asynchronously) or a timestamp token.
	 *
	 * @param hashData buffer holding the hash
	 * @param hashStart offset of the hash in hashData
	 * @param hashSize length of the hash
	 * @param async whether an asynchronous signing is to be initiated
	 * @return the encoded CMS message
	 */
	public final byte[] internalSignHash(byte[] hashData, int hashStart, int hashSize, boolean async)
	{
		try
		{
			// $$_fpc_nestedvars carries this handler as $self to the $internalSignHash$503$
			// helpers.
			$SBPAdES$$_fpc_nestedvars$97 $$_fpc_nestedvars = new $SBPAdES$$_fpc_nestedvars$97();
			TElTSPReply tspReply = new TElTSPReply();
			TSBCMSRemoteSignCallback callback;
			TElX509Certificate signingCert;
			TElMemoryStream cmsStream;
			byte[] sign;
			boolean signingCertFound;
			int signingCertPos;
			TElPDFPublicKeyRevocationInfo rinfo;
			int i;
			TElCustomTSPClient timestamper;
			TElMemoryStream tmpStream;
			int timestampResult;
			int failureInfo;
			byte[] timestampImprint;
			byte[] timestampResponse;
			TElDCParameters asignPars;
			TSBDCAsyncSignMethod asignMethod;
			TElDCAsyncState[] asyncStates;
			TElMemoryStream factualCMSStream;
			TElSignedCMSMessage factualCMS;

			sign = new byte[0];
			timestampImprint = new byte[0];
			timestampResponse = new byte[0];

			asignMethod = TSBDCAsyncSignMethod.asmPKCS1;

			$$_fpc_nestedvars.$self = this;
			try
			{
				// Ordinal 2 skips the CMS path entirely and returns only a timestamp token over
				// the hash. Every other type builds a detached CMS signature.
				if (FPAdESSignatureType.fpcOrdinal() != 2)
				{
					// Step 1: find the signing certificate
					if (async || FRemoteSigningMode)
					{
						TElRemoteSigningParams remPars = FRemoteSigningParams;
						int remoteSigningCertIndex = 0;
						if (remPars == null)
						{
							remoteSigningCertIndex = 0;
						}
						else
						{
							remoteSigningCertIndex = remPars.getCertificateIndex();
						}
						// In async or remote mode the certificate is chosen by index, 0 when
						// FRemoteSigningParams is null, and counts as found only if storage holds
						// that index. Async signing tolerates a missing certificate; synchronous
						// remote signing does not.
						signingCertFound =
							(remoteSigningCertIndex >= 0) &&
							(getCertStorage() != null) && 
							(getCertStorage().getCount() > remoteSigningCertIndex);
						if (!async && FRemoteSigningMode && !signingCertFound)
						{
							throw new EElPDFAdvancedPublicKeySecurityHandlerError(721201, "No signing certificate found");
						}
						signingCertPos = remoteSigningCertIndex;
					}
					else
					{
						signingCertPos = -1;
						if (getCertStorage() != null)
						{
							// The first certificate holding a private key becomes the signer; -1
							// means none was found.
							for (int index = 0, last = getCertStorage().getCount() - 1; index <= last; index++)
							{
								i = index;
								if (getCertStorage().getCertificate(i).getPrivateKeyExists())
								{
									signingCertPos  = i;
									break;
								}
							}
						}
						if (signingCertPos == -1)
						{
							throw new EElPDFAdvancedPublicKeySecurityHandlerError(721201, "No signing certificate found");
						}
						signingCertFound = true;
					}
					// Step 2: check if only one signature is present
					if (FCMS.getSignatureCount() != 1)
					{
						throw new EElPDFAdvancedPublicKeySecurityHandlerError(721411, "Exactly one signature is allowed");
					}
					// Step 3: collect revocation info, unless previously collected revocation info is to be reused
					if (FSignatureSizeEstimationStrategy.fpcOrdinal() != 0)
					{
						// If no revocation info has been collected, or if we're asked to re-collect it--
						if (FCollectedRevocationInfo.isEmpty() || !(FReuseCollectedRevocationInfo))
						{
							// Cleared before re-collecting so stale entries never mix with fresh
							// ones. If auto-collection is off or no certificate was found, it
							// stays empty.
							FCollectedRevocationInfo.clear();
							if (getAutoCollectRevocationInfo() && signingCertFound)
							{
								validateChainAndCollectRevocationInfo(getCertStorage().getCertificate(signingCertPos));
							}
						}
					}
					// Step 4: add revocation info to the signature, if needed
					if (FPAdESSignatureType.fpcOrdinal() != 1)
					{
						// Ordinal 0 puts both collected and custom revocation info only into the
						// Adobe archival attribute. Other ordinals besides 1 add none.
						if (FPAdESSignatureType.fpcOrdinal() == 0)
						{
							$internalSignHash$503$addRevInfoToAdbeRevInfoArchivalAttribute($$_fpc_nestedvars, FCollectedRevocationInfo, FCustomRevocationInfo);
						}
					}
					else
					{
						// Ordinal 1 embeds revocation info in the CMS itself; the Adobe attribute
						// gets it too only when FIncludeRevocationInfoToAdbeAttribute is set.
						$internalSignHash$503$addRevInfoToCMS($$_fpc_nestedvars, FCollectedRevocationInfo, null);
						$internalSignHash$503$addRevInfoToCMS($$_fpc_nestedvars, FCustomRevocationInfo, null);
						if (FIncludeRevocationInfoToAdbeAttribute)
						{
							$internalSignHash$503$addRevInfoToAdbeRevInfoArchivalAttribute($$_fpc_nestedvars, FCollectedRevocationInfo, FCustomRevocationInfo);
						}
					}
					// Step 5: proceed with the signature
					FCMS.getContent().init(hashData, hashStart, hashSize);
					FCMS.getContent().setContentIsHash(true);
					FCMS.setCertStorage(FCertStorage);
					FCMS.getSignature(0).setDigestAlgorithm(FHashAlgorithm);
					FCMS.getSignature(0).setUsePSS(FUsePSS);
					if (SBPAdES.poUseSigningCertificateV2 == (FPAdESOptions & SBPAdES.poUseSigningCertificateV2))
					{
						FCMS.getSignature(0).setSigningOptions(FCMS.getSignature(0).getSigningOptions() | SBCMS.csoForceSigningCertificateV2Usage);
						FCMS.getSignature(0).setFingerprintAlgorithm(28932);
					}
					FCMS.setDetached(true);
					FCMS.setUseUndefSize(SBPAdES.poUseUndefBEREncoding == (FPAdESOptions & SBPAdES.poUseUndefBEREncoding));
					// Sign a document
					if (!async)
					{
						// The before and after hooks bracket signing on both the synchronous and
						// async paths.
						$internalSignHash$503$doBeforeSign($$_fpc_nestedvars, FCMS);
						if (!FRemoteSigningMode)
						{
							FCMS.getSignature(0).sign(getCertStorage().getCertificate(signingCertPos), getCertStorage());
						}
						else
						{
							callback = new TSBCMSRemoteSignCallback(this, "remoteSignCallback", new Class[] { DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), Class.forName("[[B") });
							FCMS.getSignature(0).signRemote(getCertStorage().getCertificate(signingCertPos), callback, getRemoteSigningParams().getExternalHashCalculation(), this, getCertStorage());
						}
						$internalSignHash$503$doAfterSign($$_fpc_nestedvars, FCMS);
						// Timestamps are added only on the synchronous path; an async signature
						// leaves here without one.
						if (FTSPClient != null)
						{
							try
							{
								FCMS.getSignature(0).addTimestamp(FTSPClient);
								if (getAutoCollectRevocationInfo() && FCollectRevInfoForTimestamps)
								{
									// The timestamp just added is the last one, so its index is
									// count minus one.
									i = FCMS.getSignature(0).getTimestampCount() - 1;
									signingCert = getSigningCertificate(FCMS.getSignature(0).getTimestamp(i).getSignature(0), FCMS.getSignature(0).getTimestamp(i).getCertificates());
									if (signingCert != null)
									{
										rinfo = new TElPDFPublicKeyRevocationInfo();
										try
										{
											collectSingleRevocationInfo(FCMS, signingCert, FCMS.getSignature(0).getTimestamp(i).getCertificates(), FCMS.getSignature(0).getTimestamp(i).getCRLs(), FCMS.getSignature(0).getTimestamp(i).getOCSPResponses(), rinfo);
											$internalSignHash$503$addRevInfoToCMS($$_fpc_nestedvars, rinfo, null);
											// The timestamp's revocation info is also kept, so a
											// later call that reuses collected info sees it.
											FCollectedRevocationInfo.assign(rinfo, false);
										}
										finally
										{
											Object[] rinfoRef = { rinfo };
											SBUtils.freeAndNil(rinfoRef);
											rinfo = (TElPDFPublicKeyRevocationInfo) rinfoRef[0];
										}
									}
								}
							}
							catch (Exception e)
							{
								// When FIgnoreTimestampFailure is set and the default handler does
								// not demand a rethrow, the signature is saved without a timestamp
								// or its revocation info.
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()) || !(FIgnoreTimestampFailure))
									throw e;
							}
						}
					}
					else
					{
						if (FAsyncSignPars != null)
						{
							asignPars = FAsyncSignPars;
							asignMethod = asignPars.getAsyncSignMethod();
						}
						else
						{
							asignPars = FAsyncSignPars;
							asignMethod = FAsyncSignMethod;
						}
						$internalSignHash$503$doBeforeSign($$_fpc_nestedvars, FCMS);
						// A one-element array carries the async state in and the updated state
						// out; it is written back to FAsyncState below.
						asyncStates = new TElDCAsyncState[] { FAsyncState };
						// The certificate-less overload is used when no signing certificate was
						// found in storage or when the method ordinal is not 0, so an async start
						// never needs a local certificate.
						if (!signingCertFound || (asignMethod.fpcOrdinal() != 0))
						{
							FCMS.getSignature(0).initiateAsyncSign(asignPars, FAsyncSignMethod, FAsyncSignData, asyncStates);
						}
						else
						{
							FCMS.getSignature(0).initiateAsyncSign(getCertStorage().getCertificate(signingCertPos), getCertStorage(), asignPars, asignMethod, FAsyncSignData, asyncStates);
						}
						FAsyncState = asyncStates[0];
						$internalSignHash$503$doAfterSign($$_fpc_nestedvars, FCMS);
					}
					cmsStream = new TElMemoryStream();
					try
					{
						// The saved CMS is copied into an array sized exactly to the stream.
						FCMS.save(cmsStream);
						cmsStream.setPosition(0);
						sign = (byte[]) ArrayHelper.setLength(sign, new byte[(int)SBStreams.streamSize(cmsStream)], false, true);
						cmsStream.read(sign, 0, sign != null ? sign.length : 0);
					}
					finally
					{
						Object[] cmsStreamRef = { cmsStream };
						SBUtils.freeAndNil(cmsStreamRef);
						cmsStream = (TElMemoryStream) cmsStreamRef[0];
					}
				}
				else
				{
					if (FTSPClient == null)
					{
						throw new EElPDFAdvancedPublicKeySecurityHandlerError(721205, "TSP client component not found");
					}
					else
					{
						timestamper = FTSPClient;
					}
					timestamper.setHashAlgorithm(FHashAlgorithm);
					timestampImprint = (byte[]) ArrayHelper.setLength(timestampImprint, new byte[hashSize], false, true);
					SBBufferUtils.sbMove(hashData, 0, timestampImprint, 0, timestampImprint != null ? timestampImprint.length : 0);
					timestampResult = FTSPClient.timestamp(timestampImprint, tspReply);
					failureInfo = tspReply.FailureInfo;
					timestampResponse = tspReply.ReplyCMS;
					// A nonzero result aborts signing, and the TSA failure info goes into the
					// error.
					if (timestampResult != 0)
					{
						throw new EElPDFAdvancedPublicKeySecurityHandlerError(721413, timestampResult, "Timestamping failed (failure info is %d)", failureInfo);
					}
					else
					{
						if (getAutoCollectRevocationInfo() && FCollectRevInfoForTimestamps)
						{
							factualCMS = new TElSignedCMSMessage();
							try
							{
								tmpStream = new TElMemoryStream();
								try
								{
									// The reply is parsed only to attach the TSA certificate's
									// revocation info to the token. If the token has no signature,
									// no signer certificate or no revocation info, the reply bytes
									// are returned as received.
									tmpStream.write(timestampResponse, 0, (timestampResponse) != null ? (timestampResponse).length : 0);
									tmpStream.setPosition(0);
									try
									{
										factualCMS.open(tmpStream, null, 0L, 0L);
										if (factualCMS.getSignatureCount() > 0)
										{
											signingCert = getSigningCertificate(factualCMS.getSignature(0), factualCMS.getCertificates());
											if (signingCert != null)
											{
												rinfo = new TElPDFPublicKeyRevocationInfo();
												try
												{
													collectSingleRevocationInfo(FCMS, signingCert, factualCMS.getCertificates(), factualCMS.getCRLs(), factualCMS.getOCSPResponses(), rinfo);
													if (!rinfo.isEmpty())
													{
														$internalSignHash$503$addRevInfoToCMS($$_fpc_nestedvars, rinfo, factualCMS);
														factualCMSStream = new TElMemoryStream();
														try
														{
															// The token is re-saved so the returned bytes carry
															// the revocation info just added.
															factualCMS.save(factualCMSStream);
															timestampResponse = (byte[]) ArrayHelper.setLength(timestampResponse, new byte[(int)SBStreams.streamSize(factualCMSStream)], false, true);
															factualCMSStream.setPosition(0);
															factualCMSStream.read(timestampResponse, 0, timestampResponse != null ? timestampResponse.length : 0);
														}
														finally
														{
															Object[] factualCMSStreamRef = { factualCMSStream };
															SBUtils.freeAndNil(factualCMSStreamRef);
															factualCMSStream = (TElMemoryStream) factualCMSStreamRef[0];
														}
														FCollectedRevocationInfo.assign(rinfo, false);
													}
												}
												finally
												{
													Object[] rinfoRef = { rinfo };
													SBUtils.freeAndNil(rinfoRef);
													rinfo = (TElPDFPublicKeyRevocationInfo) rinfoRef[0];
												}
											}
										}
									}
									catch (Throwable e)
									{
										// Revocation info collection failures are tolerated when timestamp or chain validation errors are ignored
										if (!getIgnoreTimestampFailure() && !getIgnoreChainValidationErrors())
											throw e;
									}
								}
								finally
								{
									Object[] tmpStreamRef = { tmpStream };
									SBUtils.freeAndNil(tmpStreamRef);
									tmpStream = (TElMemoryStream) tmpStreamRef[0];
								}
							}
							finally
							{
								Object[] factualCMSRef = { factualCMS };
								SBUtils.freeAndNil(factualCMSRef);
								factualCMS = (TElSignedCMSMessage) factualCMSRef[0];
							}
						}
					}
					// Returned as a copy because timestampResponse is passed to releaseArray in
					// the finally block.
					sign = SBBufferUtils.cloneArray(timestampResponse);
				}
				return sign;
			}
			finally
			{
				// Runs on every exit, including exceptions, so the imprint and response buffers
				// are always released.
				byte[][] imprintRef = new byte[1][];
				ArrayHelper.initByteArrays(imprintRef, 0);
				imprintRef[0] = timestampImprint;
				SBUtils.releaseArray(imprintRef);
				byte[][] responseRef = new byte[1][];
				ArrayHelper.initByteArrays(responseRef, 0);
				responseRef[0] = timestampResponse;
				SBUtils.releaseArray(responseRef);
				String[] stringRef = new String[1];
				ArrayHelper.initStrings(stringRef, 0);
				stringRef[0] = "";
				SBUtils.releaseString(stringRef);
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}

	protected byte[] FAsyncSignData;

	protected TSBDCAsyncSignMethod FAsyncSignMethod;

	protected TElDCParameters FAsyncSignPars;

	/**
	 * Passed into async initiation and replaced by the state it returns.
	 */
	protected TElDCAsyncState FAsyncState;

	protected TElSignedCMSMessage FCMS;

	protected boolean FCollectRevInfoForTimestamps;

	/**
	 * Cleared and refilled on each call unless reuse is requested and it already holds data. It
	 * also receives timestamp revocation info.
	 */
	protected TElPDFPublicKeyRevocationInfo FCollectedRevocationInfo;

	protected TElPDFPublicKeyRevocationInfo FCustomRevocationInfo;

	protected boolean FIncludeRevocationInfoToAdbeAttribute;

	protected int FPAdESOptions;

	/**
	 * Ordinal 2 means timestamp only; 0 and 1 select where revocation info goes.
	 */
	protected TSBPAdESSignatureType FPAdESSignatureType;

	protected boolean FRemoteSigningMode;

	protected TElRemoteSigningParams FRemoteSigningParams;

	protected boolean FReuseCollectedRevocationInfo;

	/**
	 * Ordinal 0 skips revocation collection and keeps whatever was collected before.
	 */
	protected TSBPAdESSignatureSizeEstimationStrategy FSignatureSizeEstimationStrategy;
}

package obnorix.PKI;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBDCPKIConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCErrorMessage;
import obnorix.Base.TElDCOperationRequestMessage;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSCertificateNeededEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBProgressEvent;

/**
 * One signer inside a CMS signed message. FSubject points to its owner, which may be another
 * signature, a timestamp or the message itself. The countersignature and timestamp lists own their
 * items.
 */
public class TElCMSSignature extends DestructibleObject
{
	protected TSBCMSBeforeSignEvent FOnBeforeSign = new TSBCMSBeforeSignEvent();
	protected TSBCMSBeforeVerifyEvent FOnBeforeVerify = new TSBCMSBeforeVerifyEvent();
	protected TSBCMSCertificateNeededEvent FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();
	protected TSBCMSCertificateTrustedEvent FOnIsCertificateTrusted = new TSBCMSCertificateTrustedEvent();
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TSBCMSCRLNeededEvent FOnCRLNeeded = new TSBCMSCRLNeededEvent();
	protected TSBCMSOCSPResponseNeededEvent FOnOCSPResponseNeeded = new TSBCMSOCSPResponseNeededEvent();
	protected TSBCMSItemValidatedEvent FOnItemValidated = new TSBCMSItemValidatedEvent();
	protected TElPKCS7Signer FPKCS7Signer;
	protected DestructibleObject FSubject;
	protected int FPublicKeyAlgorithm;
	protected byte[] FContentType;
	protected TElCMSContentHints FContentHints;
	protected byte[] FContentIdentifier;
	protected TElCMSContentReference FContentReference;
	protected TElCMSCommitmentTypeIndication FCommitmentTypeIndication;
	protected TElCMSCertificateRefs FCertificateRefs;
	protected TElCustomCertStorage FCertificateValues;
	protected TElCMSRevocationRefs FRevocationRefs;
	protected ArrayList FCountersignatures;
	protected ArrayList FTimestamps;
	protected ArrayList FContentTimestamps;
	protected ArrayList FValidationTimestamps;
	protected TElPKCS7Attributes FCustomSignedAttributes;
	protected TElPKCS7Attributes FCustomUnsignedAttributes;
	protected TElCMSRevocationValues FRevocationValues;
	protected String FMimeType;
	protected int FFingerprintAlgorithm;
	protected byte[] FMessageDigest;
	protected boolean FAuthenticodeMode;
	protected boolean FLiberalMode;
	protected boolean FPreserveUnsignedAttributes;
	protected TSBCMSAdvancedSignatureValidity FLastValidationResult;
	protected TSBCertificateValidity FValLastValidity;
	protected int FValLastReason;
	protected String FValLastLog;
	
	/**
	 * Each timestamp is freed before the list is emptied, since the list owns its items. An empty
	 * list skips the loop.
	 */
	public final void clearContentTimestamps()
	{
		int lastIndex = FContentTimestamps.getCount() - 1;
		int i = 0;
		if (lastIndex >= i)
		{
			do
			{
				((TElCMSTimestamp)(FContentTimestamps.getItem(i))).Free();
				i++;
			}
			while (lastIndex != i - 1);
		}
		FContentTimestamps.clear();
	}
	
	/**
	 * Nested countersignatures are freed along with the list entries. Any countersignatures and
	 * timestamps they own are handled by their own objects.
	 */
	public final void clearCountersignatures()
	{
		int lastIndex = FCountersignatures.getCount() - 1;
		int i = 0;
		if (lastIndex >= i)
		{
			do
			{
				((TElCMSSignature)(FCountersignatures.getItem(i))).Free();
				i++;
			}
			while (lastIndex != i - 1);
		}
		FCountersignatures.clear();
	}
	
	public final void clearTimestamps()
	{
		int lastIndex = FTimestamps.getCount() - 1;
		int i = 0;
		if (lastIndex >= i)
		{
			do
			{
				((TElCMSTimestamp)(FTimestamps.getItem(i))).Free();
				i++;
			}
			while (lastIndex != i - 1);
		}
		FTimestamps.clear();
	}
	
	public final void clearValidationTimestamps()
	{
		// Clearing validation timestamps also turns off preservation of unsigned attributes.
		FPreserveUnsignedAttributes = false;
		int lastIndex = FValidationTimestamps.getCount() - 1;
		int i = 0;
		if (lastIndex >= i)
		{
			do
			{
				((TElCMSTimestamp)(FValidationTimestamps.getItem(i))).Free();
				i++;
			}
			while (lastIndex != i - 1);
		}
		FValidationTimestamps.clear();
	}
	
	/**
	 * Finishes a signature that was computed asynchronously, using the state returned by the
	 * signing side. A "pkcs1sig" state supplies only this signer's signature value. A "pkcs7sig"
	 * state supplies a whole PKCS#7 message that replaces the underlying one.
	 */
	public final void completeAsyncSign(TElDCAsyncState state)
	{
		try
		{
			byte[] buff = new byte[0];
			byte[] buff2 = new byte[0];
			byte[] cert = new byte[0];
			byte[] payload = new byte[0];
			try
			{
				boolean isPKCS1 = state.subtypePresent("pkcs1sig");
				boolean isPKCS7 = state.subtypePresent("pkcs7sig");
				// The state type is compared without regard to case. Any other type, or a state
				// with neither subtype, is rejected before any message is examined.
				if (SBStrUtils.compareStr(SBStrUtils.lowerCase(state.getStateType()), SBStrUtils.lowerCase("standard")) != 0 || !isPKCS1 && !isPKCS7)
				{
					throw new EElCMSError(131073, "Bad asynchronous state");
				}
				
				TElDCOperationResponseMessage msg;
				int lastMessage = state.getMessages().getCount() - 1;
				int i = 0;
				msg = null;
				if (lastMessage >= i)
				{
					// Takes the first response whose operation matches the subtype: ordinal 1 for
					// PKCS#1, 2 for PKCS#7. An error message found earlier aborts with its own
					// text and code. An error message placed after the match is never reached.
					do
					{
						if ((state.getMessages().getMessage(i)) instanceof TElDCOperationResponseMessage && (isPKCS1 && ((TElDCOperationResponseMessage)(state.getMessages().getMessage(i))).getOperation().fpcOrdinal() == 1 || isPKCS7 && ((TElDCOperationResponseMessage)(state.getMessages().getMessage(i))).getOperation().fpcOrdinal() == 2))
						{
							msg = (TElDCOperationResponseMessage)(state.getMessages().getMessage(i));
							break;
						}
						else if ((state.getMessages().getMessage(i)) instanceof TElDCErrorMessage)
						{
							throw new EElCMSError(131075, ((TElDCErrorMessage)(state.getMessages().getMessage(i))).getErrorMessage(), ((TElDCErrorMessage)(state.getMessages().getMessage(i))).getCode());
						}
						i++;
					}
					while (lastMessage != i - 1);
				}
				
				byte[] asyncData = SBDCDef.defaultDCRequestFactory().extractAdditionalData(state);
				// A matching response and non-empty additional data are both required. The
				// response must also still carry the request it answers.
				if (msg == null || asyncData == null || asyncData.length == 0)
				{
					throw new EElCMSError(131074, "Bad asynchronous data");
				}
				if (!(msg.getOriginalMessage() != null) || !(msg.getOriginalMessage() instanceof TElDCOperationRequestMessage))
				{
					throw new EElCMSError(131074, "Bad asynchronous data");
				}
				
				byte[][] payload_ = new byte[1][];
				ArrayHelper.checkIndex(payload_, 0);
				payload_[0] = payload;
				byte[][] buff_ = new byte[1][];
				ArrayHelper.checkIndex(buff_, 0);
				buff_[0] = buff;
				decodeAsyncData(this.getClass(), asyncData, payload_, buff_);
				payload = payload_[0];
				// The payload from the async data must equal the async-id attribute stored on this
				// signer. This ties the response to this signature and no other.
				if (isPKCS1)
				{
					int attrIndex = -1;
					int lastAttr = FPKCS7Signer.getUnauthenticatedAttributes().getCount() - 1;
					int j = 0;
					if (lastAttr >= j)
					{
						do
						{
							if (SBBufferUtils.compareContent((FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j)), SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID))
							{
								buff2 = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(0));
								attrIndex = j;
								break;
							}
							j++;
						}
						while (lastAttr != j - 1);
					}
					
					int[] outValue = new int[1];
					buff2 = SBASN1Tree.unformatAttributeValue(buff2, outValue);
					// If the attribute was never found, buff2 stays empty and this throws. So the
					// remove below always receives a valid index.
					if (buff2 == null || buff2.length == 0 || !SBBufferUtils.compareContent(payload, buff2))
					{
						throw new EElCMSError(131074, "Bad asynchronous data");
					}
					// The async-id marker is dropped from both the signer's attributes and the
					// custom unsigned list, so it does not stay in the finished signature. Only
					// the first match in each list is removed.
					FPKCS7Signer.getUnauthenticatedAttributes().remove(attrIndex);
					int lastCustomAttr = FCustomUnsignedAttributes.getCount() - 1;
					j = 0;
					if (lastCustomAttr >= j)
					{
						do
						{
							if (SBBufferUtils.compareContent(FCustomUnsignedAttributes.getAttribute(j), SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID))
							{
								FCustomUnsignedAttributes.remove(j);
								break;
							}
							j++;
						}
						while (lastCustomAttr != j - 1);
					}
					
					FPKCS7Signer.setEncryptedDigest(msg.getOperationResult());
					TElMemoryCertStorage tmpStor = new TElMemoryCertStorage(null);
					try
					{
						TElX509Certificate tmpCert = new TElX509Certificate(null);
						TElX509Certificate clientCert = null;
						try
						{
							int lastKey = msg.getKeysRDN().getCount() - 1;
							int i0 = 0;
							if (lastKey >= i0)
							{
								do
								{
									cert = msg.getKeysRDN().getValue(i0);
									// The first signing-certificate entry becomes the client
									// certificate. Other entries are collected only when
									// csoIncludeCertToMessage is set and their OID marks a plain
									// certificate. Without that option the loop stops at the
									// signing certificate, because nothing further would be
									// collected.
									if (clientCert != null || !SBBufferUtils.compareContent(msg.getKeysRDN().getOID(i0), SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE))
									{
										if ((getSigningOptions() & SBCMS.csoIncludeCertToMessage) != SBCMS.csoIncludeCertToMessage || !SBBufferUtils.compareContent(msg.getKeysRDN().getOID(i0), SBDCPKIConstants.SB_OID_DC_CERTIFICATE))
										{
											i0++;
											continue;
										}
										tmpCert.loadFromBuffer(cert);
										tmpStor.add(tmpCert, false);
										i0++;
										continue;
									}
									else
									{
										clientCert = new TElX509Certificate(null);
										clientCert.loadFromBuffer(cert);
										if ((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == SBCMS.csoIncludeCertToMessage)
										{
											tmpStor.add(clientCert, false);
											i0++;
											continue;
										}
										break;
									}
								}
								while (lastKey != i0 - 1);
							}
							
							if (clientCert != null)
							{
								adjustIssuerFields(clientCert);
							}
							
							TElSignedCMSMessage msg2 = getMessage();
							// If the response has no signing certificate, the issuer fields come
							// from the message's first certificate. If there is neither, signing
							// cannot complete.
							if (clientCert == null)
							{
								if (msg2.getCertificates().getCount() > 0)
								{
									adjustIssuerFields(msg2.getCertificates().getCertificate(0));
								}
								else
								{
									throw new EElCMSError(9252, "No signing certificate available");
								}
							}
							int lastStored = tmpStor.getCount() - 1;
							int k = 0;
							if (lastStored >= k)
							{
								do
								{
									// A certificate the message already holds is not added a
									// second time.
									if (msg2.getCertificates().indexOf(tmpStor.getCertificate(k)) < 0)
									{
										msg2.getCertificates().add(tmpStor.getCertificate(k),false);
									}
									k++;
								}
								while (lastStored != k - 1);
							}
						}
						finally {
							// The temporary certificates are freed whether or not the copying
							// above succeeded.
							Object[] refs = new Object[1];
							refs[0] = tmpCert;
							SBUtils.freeAndNil(refs);
							tmpCert = (TElX509Certificate)refs[0];
							if (clientCert != null)
							{
								Object[] clientRefs = new Object[1];
								clientRefs[0] = clientCert;
								SBUtils.freeAndNil(clientRefs);
								clientCert = (TElX509Certificate)clientRefs[0];
							}
						}
					}
					finally {
						Object[] storRefs = new Object[1];
						storRefs[0] = tmpStor;
						SBUtils.freeAndNil(storRefs);
						tmpStor = (TElMemoryCertStorage)storRefs[0];
					}
				}
				else if (isPKCS7)
				{
					// on success the message is handed over to the signed message and not freed here
					TElPKCS7Message pkcs7 = new TElPKCS7Message();
					try
					{
						if (pkcs7.loadFromBuffer(msg.getOperationResult()) != 0)
						{
							throw new EElCMSError(131074, "Bad asynchronous data");
						}
						getMessage().switchBaseMessage(pkcs7);
					}
					catch (Throwable e) {
						Object[] pkcs7Refs = new Object[1];
						pkcs7Refs[0] = pkcs7;
						SBUtils.freeAndNil(pkcs7Refs);
						pkcs7 = (TElPKCS7Message)pkcs7Refs[0];
						throw e;
					}
				}
			}
			finally {
				byte[][] cert_ = new byte[1][];
				ArrayHelper.checkIndex(cert_, 0);
				cert_[0] = cert;
				byte[][] payload_ = new byte[1][];
				ArrayHelper.checkIndex(payload_, 0);
				payload_[0] = payload;
				byte[][] buff2_ = new byte[1][];
				ArrayHelper.checkIndex(buff2_, 0);
				buff2_[0] = buff2;
				// Releases the buffers that held certificate and async payload data, on every exit
				// path.
				SBUtils.releaseArrays(cert_, payload_, buff2_);
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}
	
	/**
	 * Reports progress to the handler. Returns false when the handler sets its flag to cancel, and
	 * true otherwise, including when no handler is assigned.
	 */
	public final boolean doProgress(long current, long maximum)
	{
		boolean result;
		result = false;
		TSBBoolean res;
		res = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(res);
		if (FOnProgress.method.code != null)
		{
			FOnProgress.invoke(this,current,maximum,res);
		}
		result = TSBBoolean.not(res);
		return result;
	}
	
	public boolean getAuthenticodeMode()
	{
		return FAuthenticodeMode;
	}
	
	public TElCMSCertificateRefs getCertificateRefs()
	{
		return FCertificateRefs;
	}
	
	public TElCustomCertStorage getCertificateValues()
	{
		return FCertificateValues;
	}
	
	public TElCMSCommitmentTypeIndication getCommitmentTypeIndication()
	{
		return FCommitmentTypeIndication;
	}
	
	/**
	 * Content and encrypted digest are read from the underlying PKCS#7 signer rather than kept
	 * here.
	 */
	public final byte[] getContent()
	{
		return FPKCS7Signer.getContent();
	}
	
	public TElCMSContentHints getContentHints()
	{
		return FContentHints;
	}
	
	public byte[] getContentIdentifier()
	{
		return FContentIdentifier;
	}
	
	public TElCMSContentReference getContentReference()
	{
		return FContentReference;
	}
	
	public final TElCMSTimestamp getContentTimestamp(int index)
	{
		return (TElCMSTimestamp)(FContentTimestamps.getItem(index));
	}
	
	public final int getContentTimestampCount()
	{
		return FContentTimestamps.getCount();
	}
	
	public byte[] getContentType()
	{
		return FContentType;
	}
	
	public final TElCMSSignature getCountersignature(int index)
	{
		return (TElCMSSignature)(FCountersignatures.getItem(index));
	}
	
	public final int getCountersignatureCount()
	{
		return FCountersignatures.getCount();
	}
	
	public TElPKCS7Attributes getCustomSignedAttributes()
	{
		return FCustomSignedAttributes;
	}
	
	public TElPKCS7Attributes getCustomUnsignedAttributes()
	{
		return FCustomUnsignedAttributes;
	}
	
	public final int getDigestAlgorithm()
	{
		int result;
		result = SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
		// The stored digest OID may be a signature algorithm OID rather than a hash OID. When the
		// hash lookup yields 32767, the OID is retried as a signature algorithm and mapped to that
		// algorithm's hash. If that lookup also yields 32767, that value is returned.
		if (result == 32767)
		{
			result = SBConstants.getSigAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
			
			if (result != 32767)
				result = SBConstants.getHashAlgorithmBySigAlgorithm(result);
		}
		return result;
	}
	
	public final byte[] getEncryptedDigest()
	{
		return FPKCS7Signer.getEncryptedDigest();
	}
	
	public int getFingerprintAlgorithm()
	{
		return FFingerprintAlgorithm;
	}
	
	public TSBCMSAdvancedSignatureValidity getLastValidationResult()
	{
		TSBCMSAdvancedSignatureValidity result = TSBCMSAdvancedSignatureValidity.casvValid;
		return FLastValidationResult;
	}
	
	public String getLastValidatorLog()
	{
		return FValLastLog;
	}
	
	public int getLastValidatorReason()
	{
		return FValLastReason;
	}
	
	public TSBCertificateValidity getLastValidatorValidity()
	{
		TSBCertificateValidity result = TSBCertificateValidity.cvOk;
		return FValLastValidity;
	}
	
	public boolean getLiberalMode()
	{
		return FLiberalMode;
	}
	
	/**
	 * Follows FSubject upward through enclosing signatures and timestamps until a message is
	 * reached. This lets a countersignature or timestamp signer find its top-level message. A null
	 * or unrecognised owner raises error 9282.
	 */
	public final TElSignedCMSMessage getMessage()
	{
		TElSignedCMSMessage result;
		result = null;
		DestructibleObject ref = FSubject;
		for (;;)
		{
		    if ((ref) instanceof TElCMSSignature)
			    ref = ((TElCMSSignature)(ref)).FSubject;
		    else if ((ref) instanceof TElSignedCMSMessage)
		    {
			    result = (TElSignedCMSMessage)(ref);
			    break;
		    }
		    else if ((ref) instanceof TElCMSTimestamp)
			    ref = ((TElCMSTimestamp)(ref)).FSubject;
		    else if ((ref) instanceof TElSignedAndEnvelopedCMSMessage)
		    {
			    result = (TElSignedCMSMessage)(ref);
			    break;
		    }
		    else
		    {
			    throw new EElCMSError(9282, "Unknown element in signature chain");
		    }
		}
		return result;
	}
	
	public byte[] getMessageDigest()
	{
		return FMessageDigest;
	}
	
	public String getMimeType()
	{
		return FMimeType;
	}
	
	/**
	 * Each event getter returns a copy of the handler. Changing the returned value does not change
	 * this signature's handler.
	 */
	public TSBCMSBeforeSignEvent getOnBeforeSign()
	{
		TSBCMSBeforeSignEvent result = new TSBCMSBeforeSignEvent();
		FOnBeforeSign.fpcDeepCopy(result);
		return result;
	}
	
	public TSBCMSBeforeVerifyEvent getOnBeforeVerify()
	{
		TSBCMSBeforeVerifyEvent result = new TSBCMSBeforeVerifyEvent();
		FOnBeforeVerify.fpcDeepCopy(result);
		return result;
	}
	
	public TSBCMSCRLNeededEvent getOnCRLNeeded()
	{
		TSBCMSCRLNeededEvent result = new TSBCMSCRLNeededEvent();
		FOnCRLNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public TSBCMSCertificateNeededEvent getOnCertificateNeeded()
	{
		TSBCMSCertificateNeededEvent result = new TSBCMSCertificateNeededEvent();
		FOnCertificateNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public TSBCMSCertificateTrustedEvent getOnIsCertificateTrusted()
	{
		TSBCMSCertificateTrustedEvent result = new TSBCMSCertificateTrustedEvent();
		FOnIsCertificateTrusted.fpcDeepCopy(result);
		return result;
	}
	
	public TSBCMSItemValidatedEvent getOnItemValidated()
	{
		TSBCMSItemValidatedEvent result = new TSBCMSItemValidatedEvent();
		FOnItemValidated.fpcDeepCopy(result);
		return result;
	}
	
	public TSBCMSOCSPResponseNeededEvent getOnOCSPResponseNeeded()
	{
		TSBCMSOCSPResponseNeededEvent result = new TSBCMSOCSPResponseNeededEvent();
		FOnOCSPResponseNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public TSBProgressEvent getOnProgress()
	{
		TSBProgressEvent result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}
	
	public int getPublicKeyAlgorithm()
	{
		return FPublicKeyAlgorithm;
	}
	
	public TElCMSRevocationRefs getRevocationRefs()
	{
		return FRevocationRefs;
	}
	
	public TElCMSRevocationValues getRevocationValues()
	{
		return FRevocationValues;
	}
	
}

/*
 * Parses an OCSP request, collects a status for each certificate it names through event handlers,
 * optionally checks the request's signature, and builds a signed OCSP response. processRequest is
 * the entry point. It decodes Base64 input when it detects it, resets several per-request fields
 * and calls readRequestFromASN1. That parse fills FCertReplies through addToReply and records the
 * nonce, the signature algorithm and value, any embedded certificates, and the byte range of the
 * signed part. processRequest then copies that range into FTBS, calls validateSignature when a
 * signature is present, and assembles and signs the response with adjustSignatureAlgorithm and the
 * static SBOCSPServer helpers. The instance fields carry state between these calls, so the parse
 * must come before validation and response building.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.EElLicenseError;
import obnorix.Base.EElOCSPError;
import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBOCSPCommon;
import obnorix.Base.SBPEM;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCertificateOCSPCheckParams;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDHPublicKeyCrypto;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElElGamalKeyMaterial;
import obnorix.Base.TElElGamalPublicKeyCrypto;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPClass;
import obnorix.Base.TElOCSPServerReply;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElSRPPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateOCSPCheckEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOCSPCertificateNeededEvent;
import obnorix.Base.TSBOCSPSignatureValidateEvent;

public class TElOCSPServer extends TElOCSPClass
{
	/**
	 * When true, processRequest returns the signed response sequence by itself instead of passing
	 * it through SBOCSPServer.writeResponse.
	 */
	protected boolean FProduceBasicRespOnly;
	protected TSBCertificateOCSPCheckEvent FOnCertificateCheck;
	protected TSBOCSPSignatureValidateEvent FOnSignatureValidate;
	/**
	 * Consulted by processRequest only when getSigningCertStorage returns null or an empty
	 * storage.
	 */
	protected TSBOCSPSigningCertificatesNeededEvent FOnSigningCertificatesNeeded;
	/**
	 * Certificates taken from the optional certs field of the request signature; processRequest
	 * clears it before each parse, and validateSignature picks the signer from it.
	 */
	TElMemoryCertStorage FRequestCertificates;
	/**
	 * When true, processRequest rejects an unsigned request with an error response instead of
	 * answering it.
	 */
	protected boolean FSignatureRequired;
	protected Date FProducedAt;
	/**
	 * Bit flags tested with masks; processRequest checks only the SBOCSPServer.osoIncludeVersion
	 * bit, and when it is set the response carries an explicit version field.
	 */
	protected int FOptions;
	protected int FHashAlgorithm;
	/**
	 * The value 0x7FFF marks "not chosen", and in that case adjustSignatureAlgorithm derives the
	 * algorithm from the responder key type.
	 */
	protected int FSignatureAlgorithm;
	/**
	 * Holds the contents of the most recently parsed CertID without its header; addToReply wraps
	 * them in a fresh SEQUENCE header when it builds the matching single response.
	 */
	protected byte[] FCertIDdata;
	/**
	 * One encoded single response per entry of the request list, appended in request order and
	 * later written as the responses SEQUENCE.
	 */
	protected byte[][] FCertReplies;
	protected long FConnectionId;
	/**
	 * Zero selects the responder name form [1] built from the subject RDN; any other value selects
	 * the key-hash form [2].
	 */
	protected short FResponderIdType;
	/**
	 * Content bytes of the nonce extension value; it is emptied before each parse and echoed in
	 * the response extensions when non-empty.
	 */
	protected byte[] FNonce;
	protected byte[] FSigAlgorithm;
	protected byte[] FSigValue;
	/**
	 * Copy of the complete tbsRequest element, header included, taken from the decoded request;
	 * these are the bytes the request signature covers.
	 */
	protected byte[] FTBS;
	/**
	 * Offset and size of tbsRequest inside the decoded request buffer, as reported by the parsed
	 * tag.
	 */
	protected int FTBSOffset;
	protected int FTBSSize;
	/**
	 * Contents of the signature BIT STRING; readRequestFromASN1 drops the leading byte when it is
	 * zero.
	 */
	protected byte[] FSignatureValue;
	/**
	 * Algorithm OID from the request signature's algorithm identifier; validateSignature selects
	 * the crypto class and hash from it.
	 */
	protected byte[] FSignatureAlg;
	/**
	 * Written by processAlgorithmIdentifier for every CertID hash algorithm and again for the
	 * signature algorithm, so validateSignature reads whichever value was stored last.
	 */
	protected byte[] FSignatureAlgParams;
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElOCSPServer()
	{
		super();
		FOnCertificateCheck = new TSBCertificateOCSPCheckEvent();
		FOnSignatureValidate = new TSBOCSPSignatureValidateEvent();
		FOnSigningCertificatesNeeded = new TSBOCSPSigningCertificatesNeededEvent();
		// FIncludeCertificates is inherited; true makes processRequest append the signing
		// certificates to each response.
		FIncludeCertificates = true;
		FRequestCertificates = new TElMemoryCertStorage(null);
		FSignatureRequired = false;
		FProducedAt = SBDateUtils.emptyDateTime();
		FOptions = 0;
		// Defaults exposed through the IssuerHashAlgorithm and SignatureAlgorithm properties; the
		// second value is the sentinel that adjustSignatureAlgorithm resolves.
		FHashAlgorithm = 0x7101;
		FSignatureAlgorithm = 0x7FFF;
		setProduceBasicRespOnly(false);
	}
	
	public TElOCSPServer(TSBBaseObject aOwner)
	{
		// Applies the same defaults as the no-argument constructor.
		super();
		FOnCertificateCheck = new TSBCertificateOCSPCheckEvent();
		FOnSignatureValidate = new TSBOCSPSignatureValidateEvent();
		FOnSigningCertificatesNeeded = new TSBOCSPSigningCertificatesNeededEvent();
		FIncludeCertificates = true;
		FRequestCertificates = new TElMemoryCertStorage(null);
		FSignatureRequired = false;
		FProducedAt = SBDateUtils.emptyDateTime();
		FOptions = 0;
		FHashAlgorithm = 0x7101;
		FSignatureAlgorithm = 0x7FFF;
		setProduceBasicRespOnly(false);
	}
	
	@Override
	public void Destroy()
	{
		// The helpers take one-element holder arrays, so each field is read back from its holder
		// afterward to pick up whatever the helper left in it.
		Object[] storageRef = new Object[]{FRequestCertificates};
		SBUtils.freeAndNil(storageRef);
		FRequestCertificates = (TElMemoryCertStorage)storageRef[0];
		byte[][] nonceRef = new byte[][]{FNonce};
		byte[][] certIdRef = new byte[][]{FCertIDdata};
		byte[][] sigAlgorithmRef = new byte[][]{FSigAlgorithm};
		byte[][] sigValueRef = new byte[][]{FSigValue};
		byte[][] tbsRef = new byte[][]{FTBS};
		byte[][] signatureValueRef = new byte[][]{FSignatureValue};
		byte[][] signatureAlgRef = new byte[][]{FSignatureAlg};
		byte[][] signatureAlgParamsRef = new byte[][]{FSignatureAlgParams};
		SBUtils.releaseArrays(nonceRef, certIdRef, sigAlgorithmRef, sigValueRef, tbsRef, signatureValueRef, signatureAlgRef, signatureAlgParamsRef);
		FNonce = nonceRef[0];
		FCertIDdata = certIdRef[0];
		FSigAlgorithm = sigAlgorithmRef[0];
		FSigValue = sigValueRef[0];
		FTBS = tbsRef[0];
		FSignatureValue = signatureValueRef[0];
		FSignatureAlg = signatureAlgRef[0];
		FSignatureAlgParams = signatureAlgParamsRef[0];
		// The inherited teardown runs last, after this class has released its own storage and
		// buffers.
		super.Destroy();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public static final void raiseInvalidFormatException(OCSPServerScope ctx )
	{
		// Every structural check in readRequestFromASN1 ends here, so parsing stops at the first
		// violation with an EElOCSPError that carries an empty message.
		throw new EElOCSPError("");
	}
	
	/**
	 * Builds the revoked form of a certificate status as a [1] constructed element. It holds the
	 * revocation time as GeneralizedTime and, for reason values above 1, a [0] element wrapping
	 * the reason as an ENUMERATED. Reason values 0 and 1 leave out the reason field.
	 */
	public static final byte[] revokedInfo(OCSPRevocationState ctx )
	{
		byte[] result = new byte[0];
		byte[][] fields = new byte[0][];
		ArrayHelper.pin(fields, 0);
		try
		{
			byte[][] dst = new byte[1][];
			ArrayHelper.pin(dst, 0);
			fields = (byte[][]) ArrayHelper.resize(fields, dst, false, true);
			// Reads the shared one-element arrays that addToReply placed in the scope object.
			fields[0] = SBASN1.writeGeneralizedTime(ctx.RevocationTime[0]);
			if (ctx.Reason[0] > 1)
			{
				ArrayHelper.resize(result, new byte[3], false, true);
				int reason = ctx.Reason[0];
				// the reason flag as its CRLReason value (RFC 5280 5.3.1)
				int flags = obnorix.Base.SBOCSPCommon.reasonFlagToEnum(reason);
				// Tag byte 0x0A is the universal ENUMERATED tag, so the integer encoder emits an
				// ENUMERATED instead of an INTEGER.
				byte[] reasonData = SBASN1.writeInteger(flags, (byte) 0xa);
				byte[][] dst2 = new byte[2][];
				ArrayHelper.pin(dst2, 0);
				fields = (byte[][]) ArrayHelper.resize(fields, dst2, false, true);
				fields[1] = SBASN1.writePrimitive((byte) 0xa0, reasonData);
			}
			// With a reason, fields holds two entries, the time and the [0] reason, and both are
			// wrapped in one [1] element; without a reason only the time is wrapped.
			return SBASN1.writePrimitiveArraySeq((byte) 0xa1, fields);
		}
		finally
		{
			ArrayHelper.pin(new byte[0][], 0);
		}
	}
	
	/**
	 * Resolves the signature algorithm for the response. An explicit setting is returned
	 * unchanged. The sentinel 0x7FFF is mapped to a constant chosen by the class of the responder
	 * key material: RSA, DSA, ElGamal or EC. For example, an EC responder key with the default
	 * setting yields 0xf. Any other key type returns the sentinel itself.
	 */
	public static final int adjustSignatureAlgorithm(OCSPResponderState ctx )
	{
		{
			if (ctx.owner.FSignatureAlgorithm == 0x7FFF) 
			{
				if (ctx.ResponderCert.getKeyMaterial() instanceof obnorix.Base.TElRSAKeyMaterial)
				{
					return 0x3;
				}
				else 
				{
					if (ctx.ResponderCert.getKeyMaterial() instanceof obnorix.Base.TElDSAKeyMaterial)
					{
						return 0x5;
					}
					else 
					{
						if (ctx.ResponderCert.getKeyMaterial() instanceof obnorix.Base.TElElGamalKeyMaterial)
						{
							return 0xe;
						}
						else 
						{
							if (ctx.ResponderCert.getKeyMaterial() instanceof obnorix.Base.TElECKeyMaterial)
							{
								return 0xf;
							}
							else 
							{
								return ctx.owner.FSignatureAlgorithm;
							}
						}
					}
				}
			}
			else 
			{
				return ctx.owner.FSignatureAlgorithm;
			}
		}
	}
	
	/**
	 * Encodes one single response, holding the CertID, the status, thisUpdate and an optional
	 * nextUpdate, and appends it to FCertReplies. It reads FCertIDdata, so it must run right after
	 * the matching CertID has been parsed.
	 */
	public static final void addToReply(OCSPServerScope ctx , int idx , short[] status , int[] reason , Date[] revocationTime , Date[] thisUpdate , Date[] nextUpdate )
	{
		OCSPRevocationState rscope = new OCSPRevocationState();
		byte[][] fields = new byte[0][];
		ArrayHelper.pin(fields, 0);
		rscope.Reason = reason;
		rscope.RevocationTime = revocationTime;
		byte[][] dst = new byte[3][];
		ArrayHelper.pin(dst, 0);
		fields = (byte[][]) ArrayHelper.resize(fields, dst, false, true);
		// FCertIDdata has no header of its own, so the SEQUENCE tag is added back here.
		fields[0] = SBASN1.writePrimitive((byte) 0x30, ctx.owner.FCertIDdata);
		byte[] data = new byte[0];
		// Status 0 becomes the empty implicit [0] element, and status 1 becomes the revoked
		// structure. Every other value, including out-of-range ones, becomes the empty implicit
		// [2] element.
		switch (status[0])
		{
			case 0: 
				{
					fields[1] = SBASN1.writePrimitive((byte) 0x80, data);
				}
				break;
			
			case 1: 
				{
					fields[1] = revokedInfo(rscope);
				}
				break;
			
			default: 
				{
					fields[1] = SBASN1.writePrimitive((byte) 0x82, data);
				}
				break;
		}
		fields[2] = SBASN1.writeGeneralizedTime(thisUpdate[0]);
		// A date whose OLE Automation value is 0 counts as unset, and then nextUpdate is left out.
		// Otherwise a fourth field is added inside an explicit tag.
		if (SBDateUtils.dateTimeToOADate(nextUpdate[0]) != 0)
		{
			byte[][] dst2 = new byte[4][];
			ArrayHelper.pin(dst2, 0);
			fields = (byte[][]) ArrayHelper.resize(fields, dst2, false, true);
			fields[3] = SBASN1.writeExplicit(SBASN1.writeGeneralizedTime(nextUpdate[0]));
		}
		// The reply array grows by one slot while keeping the earlier entries, and a null array
		// counts as empty. Starting from two replies, the new array has three slots and the new
		// reply goes into index 2.
		byte[][] replies = new byte[(ctx.owner.FCertReplies != null ? ctx.owner.FCertReplies.length : 0) + 1][];
		ArrayHelper.pin(replies, 0);
		ctx.owner.FCertReplies = (byte[][]) ArrayHelper.resize(ctx.owner.FCertReplies, replies, false, true);
		byte[] reply = SBASN1.writeArraySequence(fields);
		ctx.owner.FCertReplies[ctx.owner.FCertReplies.length - 1] = reply;
	}
	
	public long getConnectionId()
	{
		long result = 0;
		result = FConnectionId;
		return result;
	}
	
	public int getIssuerHashAlgorithm()
	{
		int result = 0;
		result = FHashAlgorithm;
		return result;
	}
	
	public obnorix.Base.TSBCertificateOCSPCheckEvent getOnCertificateCheck()
	{
		// Returns a new event object filled by fpcDeepCopy rather than the stored field, so
		// callers cannot change the registered handler through the returned object.
		obnorix.Base.TSBCertificateOCSPCheckEvent result = new obnorix.Base.TSBCertificateOCSPCheckEvent();
		FOnCertificateCheck.fpcDeepCopy(result);
		return result;
	}
	
	public obnorix.Base.TSBOCSPSignatureValidateEvent getOnSignatureValidate()
	{
		obnorix.Base.TSBOCSPSignatureValidateEvent result = new obnorix.Base.TSBOCSPSignatureValidateEvent();
		FOnSignatureValidate.fpcDeepCopy(result);
		return result;
	}
	
	public TSBOCSPSigningCertificatesNeededEvent getOnSigningCertificatesNeeded()
	{
		TSBOCSPSigningCertificatesNeededEvent result = new TSBOCSPSigningCertificatesNeededEvent();
		FOnSigningCertificatesNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public int getOptions()
	{
		int result = 0;
		result = FOptions;
		return result;
	}
	
	public boolean getProduceBasicRespOnly()
	{
		boolean result = false;
		result = FProduceBasicRespOnly;
		return result;
	}
	
	public java.util.Date getProducedAt()
	{
		java.util.Date result = null;
		result = FProducedAt;
		return result;
	}
	
	public TElMemoryCertStorage getRequestCertificates()
	{
		TElMemoryCertStorage result = null;
		result = FRequestCertificates;
		return result;
	}
	
	public short getResponderIdType()
	{
		short result = 0;
		result = FResponderIdType;
		return result;
	}
	
	public int getSignatureAlgorithm()
	{
		int result = 0;
		result = FSignatureAlgorithm;
		return result;
	}
	
	public boolean getSignatureRequired()
	{
		boolean result = false;
		result = FSignatureRequired;
		return result;
	}
	
	public void setConnectionId(long value )
	{
		FConnectionId = value;
	}
	
	public void setIssuerHashAlgorithm(int value )
	{
		FHashAlgorithm = value;
	}
	
	public void setOnCertificateCheck(obnorix.Base.TSBCertificateOCSPCheckEvent value )
	{
		// Copies the given handler into the existing field object instead of keeping a reference
		// to value; a null value fails here.
		value.fpcDeepCopy(FOnCertificateCheck);
	}
	
	public void setOnSignatureValidate(obnorix.Base.TSBOCSPSignatureValidateEvent value )
	{
		value.fpcDeepCopy(FOnSignatureValidate);
	}
	
	public void setOnSigningCertificatesNeeded(TSBOCSPSigningCertificatesNeededEvent value )
	{
		value.fpcDeepCopy(FOnSigningCertificatesNeeded);
	}
	
	public void setOptions(int value )
	{
		FOptions = value;
	}
	
	public void setProduceBasicRespOnly(boolean value )
	{
		FProduceBasicRespOnly = value;
	}
	
	public void setProducedAt(java.util.Date value )
	{
		FProducedAt = value;
	}
	
	public void setResponderIdType(short value )
	{
		FResponderIdType = value;
	}
	
	public void setSignatureAlgorithm(int value )
	{
		FSignatureAlgorithm = value;
	}
	
	public void setSignatureRequired(boolean value )
	{
		FSignatureRequired = value;
	}
	
	/**
	 * Parses a DER OCSPRequest and checks its structure step by step, raising an EElOCSPError on
	 * the first mismatch. For each request entry it calls the certificate-check handler and
	 * addToReply. It also records the nonce, the signature algorithm, value and parameters, any
	 * embedded certificates, and the offset and size of tbsRequest.
	 */
	public final void readRequestFromASN1(byte[] data )
	{
		OCSPServerScope ctx = new OCSPServerScope();
		byte[] oid = new byte[0];
		byte[] nameHash = new byte[0];
		byte[] keyHash = new byte[0];
		byte[] serial = new byte[0];
		byte[] key = new byte[0];
		byte[] value = new byte[0];
		byte[] result = new byte[0];
		ctx.owner = this;
		TElASN1ConstrainedTag root = TElASN1ConstrainedTag.createInstance();
		try
		{
			// A return of -1 signals a load failure; null data is passed with length 0.
			if (root.loadFromBufferSingle(data,0,(data != null) ? data.length : 0) == -1)
				raiseInvalidFormatException(ctx);
			// The input must decode to exactly one top-level SEQUENCE.
			if ((root.getCount() != 1) || (!root.getField(0).checkType((byte) 0x30, true)))
				raiseInvalidFormatException(ctx);
			TElASN1ConstrainedTag request = (TElASN1ConstrainedTag)root.getField(0);
			// The outer request holds tbsRequest plus an optional explicit signature, so only one
			// or two children are accepted.
			if ((request.getCount() < 1) || (request.getCount() > 2))
				raiseInvalidFormatException(ctx);
			if (!request.getField(0).checkType((byte) 0x30, true))
				raiseInvalidFormatException(ctx);
			TElASN1ConstrainedTag TBSRequest = (TElASN1ConstrainedTag)request.getField(0);
			if (TBSRequest.getCount() <= 0)
				raiseInvalidFormatException(ctx);
			// The offset refers to the buffer passed in, so processRequest must copy FTBS from
			// that same buffer.
			ctx.owner.FTBSOffset = (int)TBSRequest.getTagOffset();
			ctx.owner.FTBSSize = (int)TBSRequest.getTagSize();
			int cursor = 0;
			// An optional [0] version may open tbsRequest; when it has a child, that child must be
			// an INTEGER equal to 0. The cursor moves past the version either way.
			if (TBSRequest.getField(cursor).checkType((byte) 0xa0, true))
			{
				TElASN1ConstrainedTag version = (TElASN1ConstrainedTag)TBSRequest.getField(cursor);
				if (version.getCount() == 1)
				{
					if (!version.getField(0).checkType((byte) 0x2, false))
						raiseInvalidFormatException(ctx);
					if (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)version.getField(0)) != 0)
						raiseInvalidFormatException(ctx);
				}
				cursor++;
			}
			if (TBSRequest.getCount() <= cursor)
				raiseInvalidFormatException(ctx);
			// An optional [1] requestorName must hold exactly one name, which is loaded into the
			// inherited FRequestorName.
			if (TBSRequest.getField(cursor).checkType((byte) 0xa1, true))
			{
				TElASN1ConstrainedTag requestorName = (TElASN1ConstrainedTag)TBSRequest.getField(cursor);
				if (requestorName.getCount() != 1)
					raiseInvalidFormatException(ctx);
				ctx.owner.FRequestorName.loadFromTag(requestorName.getField(0));
				cursor++;
			}
			if (TBSRequest.getCount() <= cursor)
				raiseInvalidFormatException(ctx);
			// The requestList SEQUENCE is required at the current cursor position.
			if (!TBSRequest.getField(cursor).checkType((byte) 0x30, true))
				raiseInvalidFormatException(ctx);
			else
			{
				TElASN1ConstrainedTag requestList = (TElASN1ConstrainedTag)TBSRequest.getField(cursor);
				TElCertificateOCSPCheckParams Params = null;
				// Each Request is a SEQUENCE holding a CertID and an optional extensions element;
				// the extensions are not read.
				for (int i = 0; i <= requestList.getCount() - 1; i++)
				{
					if (!requestList.getField(i).checkType((byte) 0x30, true))
						raiseInvalidFormatException(ctx);
					else
					{
						TElASN1ConstrainedTag requestItem = (TElASN1ConstrainedTag)requestList.getField(i);
						if ((requestItem.getCount() < 1) || (requestItem.getCount() > 2))
							raiseInvalidFormatException(ctx);
						if (requestItem.getField(0).checkType((byte) 0x30, true))
						{
							TElASN1ConstrainedTag certID = (TElASN1ConstrainedTag)requestItem.getField(0);
							// A CertID must have exactly four fields: hash algorithm, issuer name
							// hash, issuer key hash and serial number.
							if (certID.getCount() != 4)
								raiseInvalidFormatException(ctx);
							// With the header turned off, saveToBuffer writes only the CertID
							// contents, which is what FCertIDdata is meant to hold.
							certID.setWriteHeader(false);
							// the first call only reports the size needed for the CertID contents
							byte[][] certIdBuf = new byte[][]{ctx.owner.FCertIDdata};
							int[] size = new int[1];
							int[] probeSize = new int[]{0};
							certID.saveToBuffer(certIdBuf, probeSize);
							ctx.owner.FCertIDdata = certIdBuf[0];
							size[0] = probeSize[0];
							// The buffer is sized from the probe, filled by the second call, and
							// then trimmed to the size that call reports.
							ctx.owner.FCertIDdata = (byte[]) ArrayHelper.resize(ctx.owner.FCertIDdata, new byte[probeSize[0]], false, true);
							certIdBuf = new byte[][]{ctx.owner.FCertIDdata};
							certID.saveToBuffer(certIdBuf, size);
							ctx.owner.FCertIDdata = certIdBuf[0];
							ctx.owner.FCertIDdata = (byte[]) ArrayHelper.resize(ctx.owner.FCertIDdata, new byte[size[0]], false, true);
							TElASN1CustomTag algID = certID.getField(0);
							byte[][] oidRef = new byte[][]{oid};
							byte[][] paramsRef = new byte[][]{ctx.owner.FSignatureAlgParams};
							// A non-zero result means the algorithm identifier could not be
							// parsed. On success, oid receives the hash algorithm OID that is
							// passed to the handler.
							int algResult = SBPKCS7Utils.processAlgorithmIdentifier(algID,oidRef,paramsRef,false);
							oid = oidRef[0];
							ctx.owner.FSignatureAlgParams = paramsRef[0];
							if (algResult != 0)
								raiseInvalidFormatException(ctx);
							// The two hashes must be OCTET STRINGs and the serial number an
							// INTEGER.
							if ((!certID.getField(1).checkType((byte) 0x4, false)) || (!certID.getField(2).checkType((byte) 0x4, false)) || (!certID.getField(3).checkType((byte) 0x2, false)))
								raiseInvalidFormatException(ctx);
							// The raw content bytes are passed to the handler, without ASN.1
							// headers.
							nameHash = ((TElASN1SimpleTag)certID.getField(1)).getContent();
							keyHash = ((TElASN1SimpleTag)certID.getField(2)).getContent();
							serial = ((TElASN1SimpleTag)certID.getField(3)).getContent();
						}
						requestItem.getCount();
						// processRequest returns before parsing when no certificate-check handler
						// is set, so on that path Params is always assigned here.
						if (ctx.owner.FOnCertificateCheck.method.method != null)
						{
							Params = new TElCertificateOCSPCheckParams();
							ctx.owner.FOnCertificateCheck.invoke(ctx.owner,oid,nameHash,keyHash,serial,Params);
						}
						// addToReply takes its status values as one-element arrays, and the values
						// are copied back into Params afterward.
						short[] aParams_CertStatus = new short[]{Params.CertStatus};
						int[] aParams_Reason = new int[]{Params.Reason};
						Date[] aParams_RevocationTime = new Date[]{Params.RevocationTime};
						Date[] aParams_ThisUpdate = new Date[]{Params.ThisUpdate};
						Date[] aParams_NextUpdate = new Date[]{Params.NextUpdate};
						addToReply(ctx,i,aParams_CertStatus,aParams_Reason,aParams_RevocationTime,aParams_ThisUpdate,aParams_NextUpdate);
						Params.CertStatus = aParams_CertStatus[0];
						Params.Reason = aParams_Reason[0];
						Params.RevocationTime = aParams_RevocationTime[0];
						Params.ThisUpdate = aParams_ThisUpdate[0];
						Params.NextUpdate = aParams_NextUpdate[0];
					}
				}
				// Moves the cursor past requestList so that the optional extensions can be found.
				cursor++;
			}
			// Optional [2] requestExtensions, which must hold one SEQUENCE of Extension entries.
			if ((TBSRequest.getCount() > cursor) && TBSRequest.getField(cursor).checkType((byte) 0xa2, true))
			{
				TElASN1ConstrainedTag requestExt = (TElASN1ConstrainedTag)TBSRequest.getField(cursor);
				if ((requestExt.getCount() != 1) || (!requestExt.getField(0).checkType((byte) 0x30, true)))
					raiseInvalidFormatException(ctx);
				else
				{
					TElASN1ConstrainedTag reqExtList = (TElASN1ConstrainedTag)requestExt.getField(0);
					for (int i = 0; i <= reqExtList.getCount() - 1; i++)
					{
						if (reqExtList.getField(i).checkType((byte) 0x30, true))
						{
							TElASN1ConstrainedTag reqExtension = (TElASN1ConstrainedTag)reqExtList.getField(i);
							if (reqExtension.getCount() <= 0)
								raiseInvalidFormatException(ctx);
							// An Extension holds an optional OID, an optional BOOLEAN critical
							// flag and an OCTET STRING value. The cursor skips whichever optional
							// parts are missing, but the entry must still have a field at each
							// later position.
							int cursor2 = 0;
							if (reqExtension.getField(cursor2).checkType((byte) 0x6, false))
							{
								key = ((TElASN1SimpleTag)reqExtension.getField(cursor2)).getContent();
								cursor2++;
							}
							if (reqExtension.getCount() <= cursor2)
								raiseInvalidFormatException(ctx);
							if (reqExtension.getField(cursor2).checkType((byte) 0x1, false))
								cursor2++;
							if (reqExtension.getCount() <= cursor2)
								raiseInvalidFormatException(ctx);
							if (reqExtension.getField(cursor2).checkType((byte) 0x4, false))
								value = ((TElASN1SimpleTag)reqExtension.getField(cursor2)).getContent();
							// Only the nonce extension is recognised. Its value is cloned, so
							// FNonce does not share the parse tree's buffer.
							if (SBBufferUtils.compareContent(key,SBOCSPCommon.SB_OCSP_OID_NONCE))
							{
								ctx.owner.FNonce = SBBufferUtils.cloneArray(value);
							}
						}
					}
				}
			}
			// The optional signature is a [0] element that wraps a SEQUENCE of the algorithm, a
			// BIT STRING and optional certificates.
			if ((request.getCount() == 2) && (request.getField(1).checkType((byte) 0xa0, true)))
			{
				if (((TElASN1ConstrainedTag)request.getField(1)).getField(0).checkType((byte) 0x30, true))
				{
					TElASN1ConstrainedTag requestSignature = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)request.getField(1)).getField(0);
					if (requestSignature.getCount() < 2)
						raiseInvalidFormatException(ctx);
					TElASN1CustomTag sigAlgID = requestSignature.getField(0);
					byte[][] sigAlgRef = new byte[][]{ctx.owner.FSignatureAlg};
					byte[][] sigAlgParamsRef = new byte[][]{ctx.owner.FSignatureAlgParams};
					// FSignatureAlgParams is overwritten here, replacing the parameters stored by
					// the last CertID.
					int algResult = SBPKCS7Utils.processAlgorithmIdentifier(sigAlgID,sigAlgRef,sigAlgParamsRef,false);
					ctx.owner.FSignatureAlg = sigAlgRef[0];
					ctx.owner.FSignatureAlgParams = sigAlgParamsRef[0];
					if (algResult != 0)
						raiseInvalidFormatException(ctx);
					if (!requestSignature.getField(1).checkType((byte) 0x3, false))
						raiseInvalidFormatException(ctx);
					else
					{
						byte[] bitString = ((TElASN1SimpleTag)requestSignature.getField(1)).getContent();
						ctx.owner.FSignatureValue = bitString;
					}
					// The first content byte of a BIT STRING holds the count of unused bits. When
					// it is zero it is dropped: content 00 AB CD becomes AB CD. A non-zero first
					// byte keeps the whole content.
					if (ctx.owner.FSignatureValue != null && ctx.owner.FSignatureValue.length > 0)
					{
						if ((ctx.owner.FSignatureValue[0]) == 0)
							ctx.owner.FSignatureValue = SBBufferUtils.cloneArray(ctx.owner.FSignatureValue,1,((ctx.owner.FSignatureValue != null) ? ctx.owner.FSignatureValue.length : 0) - 1);
					}
					// An optional third field [0] holds a SEQUENCE of certificates, each loaded
					// and added to FRequestCertificates.
					if ((requestSignature.getCount() == 3) && requestSignature.getField(2).checkType((byte) 0xa0, true))
					{
						TElASN1ConstrainedTag reqCerts = (TElASN1ConstrainedTag)requestSignature.getField(2);
						if ((reqCerts.getCount() != 1) || (!reqCerts.getField(0).checkType((byte) 0x30, true)))
							raiseInvalidFormatException(ctx);
						else
						{
							TElASN1ConstrainedTag certBlocks = (TElASN1ConstrainedTag)reqCerts.getField(0);
							TElX509Certificate Cert = new TElX509Certificate((TSBBaseObject)null);
							try
							{
								for (int i = 0; i <= certBlocks.getCount() - 1; i++)
								{
									// the first call only reports the size needed for the certificate
									byte[][] src = new byte[][]{result};
									int[] size = new int[1];
									int[] probeSize = new int[]{0};
									certBlocks.getField(i).saveToBuffer(src,probeSize);
									size[0] = probeSize[0];
									byte[] certBuf = (byte[]) ArrayHelper.resize(src[0], new byte[probeSize[0]], false, true);
									src = new byte[][]{certBuf};
									certBlocks.getField(i).saveToBuffer(src,size);
									result = src[0];
									// The same Cert object is loaded again for each entry and
									// freed once after the loop.
									Cert.loadFromBuffer(result,0,size[0]);
									ctx.owner.FRequestCertificates.add(Cert,true);
								}
							}
							finally
							{
								SBUtils.freeAndNil(new Object[]{Cert});
							}
						}
					}
				}
				else
					raiseInvalidFormatException(ctx);
			}
		}
		finally
		{
			// The parse tree is freed even when a format check throws.
			SBUtils.freeAndNil(new Object[]{root});
		}
	}
	
	/**
	 * Returns a DER SEQUENCE of the certificates in asource, in storage order; an empty storage
	 * gives an empty SEQUENCE.
	 */
	public final byte[] writeCertificates(TElCustomCertStorage asource )
	{
		byte[][] certs = new byte[0][];
		ArrayHelper.pin(certs, 0);
		try
		{
			byte[][] dst = new byte[asource.getCount()][];
			ArrayHelper.pin(dst, 0);
			certs = (byte[][]) ArrayHelper.resize(certs, dst, false, true);
			for (int i = 0; i <= asource.getCount() - 1; i++)
			{
				TElX509Certificate Cert = asource.getCertificate(i);
				byte[][] certData = new byte[1][];
				ArrayHelper.pin(certData, 0);
				Cert.saveToBuffer(certData);
				certs[i] = certData[0];
			}
			return SBASN1.writeArraySequence(certs);
		}
		finally
		{
			ArrayHelper.pin(new byte[0][], 0);
		}
	}
	
	/**
	 * Verifies the request signature over FTBS using FSignatureAlg, FSignatureAlgParams and
	 * FSignatureValue. It returns false when no signer certificate is found or no crypto object
	 * matches the OID. A registered OnSignatureValidate handler gets the final say on the result.
	 */
	public final boolean validateSignature()
	{
		boolean result = false;
		TElX509Certificate Cert = null;
		TElPublicKeyCrypto Crypto = null;
		boolean Valid = false;
		TSBBoolean validRef = new TSBBoolean();
		// Signer choice: with no embedded certificates the inherited certificate-needed handler
		// supplies one, or null if no handler is set. With one certificate or no chain information
		// the first certificate is used; otherwise the first certificate index of chain 0 is used.
		if (getRequestCertificates().getCount() <= 0)
		{
			TSBOCSPCertificateNeededEvent certificateNeeded = FOnCertificateNeeded;
			if (certificateNeeded.method.method == null)
				Cert = null;
			else
				Cert = certificateNeeded.invoke(this);
		}
		else if ((getRequestCertificates().getCount() == 1) || (getRequestCertificates().getChainCount() == 0) || (getRequestCertificates().getChain(0) == -1))
			Cert = getRequestCertificates().getCertificate(0);
		else
			Cert = getRequestCertificates().getCertificate(getRequestCertificates().getChain(0));
		if (Cert != null)
		{
			TElPublicKeyCryptoFactory fact = new TElPublicKeyCryptoFactory(null);
			try
			{
				// The factory chooses the crypto class from the signature algorithm OID; an
				// unknown OID leaves Crypto null, and the method then returns false.
				Crypto = fact.createInstance(FSignatureAlg);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{fact});
			}
			if (Crypto != null)
			{
				// FTBS is the raw signed data, so the crypto object hashes it itself with the hash
				// taken from the same OID.
				Crypto.setInputIsHash(false);
				Crypto.setHashAlgorithm(SBConstants.getHashAlgorithmByOID(FSignatureAlg));
				if (Crypto instanceof TElRSAPublicKeyCrypto)
				{
					((TElRSAPublicKeyCrypto)Crypto).setKeyMaterial((TElRSAKeyMaterial)Cert.getKeyMaterial());
					((TElRSAPublicKeyCrypto)Crypto).setUseAlgorithmPrefix(true);
					// For this algorithm code, PSS parameters are read from FSignatureAlgParams
					// and applied to the key material; a parse failure returns false.
					if (SBConstants.getAlgorithmByOID(FSignatureAlg,false) == 11)
					{
						TSBInteger hashAlg = new TSBInteger();
						TSBInteger saltSize = new TSBInteger();
						TSBInteger mgfAlg = new TSBInteger();
						TSBInteger mgfHashAlg = new TSBInteger();
						TSBInteger trailerField = new TSBInteger();
						int paramsLength = FSignatureAlgParams != null ? FSignatureAlgParams.length : 0;
						if (!TElRSAKeyMaterial.readPSSParams(TElRSAKeyMaterial.class,FSignatureAlgParams,0,paramsLength,hashAlg,saltSize,mgfAlg,mgfHashAlg,trailerField))
							return result;
						((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)Crypto).getKeyMaterial()).setSaltSize(TSBInteger.assign(saltSize));
						((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)Crypto).getKeyMaterial()).setHashAlgorithm(TSBInteger.assign(hashAlg));
						((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)Crypto).getKeyMaterial()).setTrailerField(TSBInteger.assign(trailerField));
						((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)Crypto).getKeyMaterial()).setMGFAlgorithm(TSBInteger.assign(mgfAlg));
					}
				}
				else if (Crypto instanceof TElDSAPublicKeyCrypto)
				{
					((TElDSAPublicKeyCrypto)Crypto).setKeyMaterial((TElDSAKeyMaterial)Cert.getKeyMaterial());
					// For DSA, the domain parameters come from FSignatureAlgParams and the public
					// value from the certificate. Both are imported into the key material before
					// verification.
					TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
					TSBInteger keySize = new TSBInteger();
					byte[] keyData = new byte[0];
					// stays non-zero unless the DSA public key was imported
					int importStatus;
					try
					{
						boolean loaded = tag.loadFromBuffer(FSignatureAlgParams);
						importStatus = 2;
						// The parameters must decode to a SEQUENCE of three INTEGERs, read as p, q
						// and g in that order.
						if (loaded && tag.getField(0).checkType((byte) 0x30, true) && (((TElASN1ConstrainedTag)tag.getField(0)).getCount() == 3) && ((TElASN1ConstrainedTag)tag.getField(0)).getField(0).checkType((byte) 0x2, false) && ((TElASN1ConstrainedTag)tag.getField(0)).getField(1).checkType((byte) 0x2, false) && ((TElASN1ConstrainedTag)tag.getField(0)).getField(2).checkType((byte) 0x2, false))
						{
							byte[] p = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(0)).getContent());
							byte[] q = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(1)).getContent());
							byte[] g = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(2)).getContent());
							TSBInteger.assign(0).fpcDeepCopy(keySize);
							// The first savePublic call with an empty buffer is used to obtain the
							// size, and the buffer is then resized and filled by the second call.
							Cert.getKeyMaterial().savePublic(keyData,0,keySize);
							byte[] dPtr = (byte[]) ArrayHelper.resize(keyData, new byte[TSBInteger.assign(keySize)], false, true);
							Cert.getKeyMaterial().savePublic(dPtr,0,keySize);
							tag.clear();
							// The saved public key must decode to a single INTEGER, y; only then
							// does importStatus become 0.
							if (tag.loadFromBuffer(dPtr) && tag.getField(0).checkType((byte) 0x2, false))
							{
								byte[] y = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)tag.getField(0)).getContent());
								((TElDSAKeyMaterial)((TElDSAPublicKeyCrypto)Crypto).getKeyMaterial()).importPublicKey(p,0,p != null ? p.length : 0,q,0,q != null ? q.length : 0,g,0,g != null ? g.length : 0,y,0,y != null ? y.length : 0);
								importStatus = 0;
							}
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[]{tag});
					}
					// A false result is returned when the parameters or the key could not be
					// imported.
					if (importStatus != 0)
						return false;
				}
				else if (Crypto instanceof TElDHPublicKeyCrypto)
					((TElDHPublicKeyCrypto)Crypto).setKeyMaterial((TElDHKeyMaterial)Cert.getKeyMaterial());
				else if (Crypto instanceof TElECDSAPublicKeyCrypto)
					((TElECDSAPublicKeyCrypto)Crypto).setKeyMaterial((TElECKeyMaterial)Cert.getKeyMaterial());
				else if (Crypto instanceof TElSRPPublicKeyCrypto)
					((TElSRPPublicKeyCrypto)Crypto).setKeyMaterial((TElSRPKeyMaterial)Cert.getKeyMaterial());
				else if (Crypto instanceof TElElGamalPublicKeyCrypto)
					((TElElGamalPublicKeyCrypto)Crypto).setKeyMaterial((TElElGamalKeyMaterial)Cert.getKeyMaterial());
				else
					Crypto.setKeyMaterial(Cert.getKeyMaterial());
				try
				{
					// Only an ordinal of 0 from verifyDetached counts as a valid signature.
					Valid = Crypto.verifyDetached(FTBS,0,(FTBS != null) ? FTBS.length : 0,FSignatureValue,0,(FSignatureValue != null) ? FSignatureValue.length : 0).fpcOrdinal() == 0;
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{Crypto});
				}
				// The handler receives the computed result and may change it, and its value is
				// returned in place of Valid.
				if (FOnSignatureValidate.method.method != null)
				{
					TSBBoolean.assign(Valid).fpcDeepCopy(validRef);
					FOnSignatureValidate.invoke(this,TSBBoolean.assign(validRef));
					return TSBBoolean.assign(validRef);
				}
				else
					return Valid;
			}
		}
		return result;
	}
	
	/**
	 * Handles one request from start to finish and returns 0 on success or a numeric error code.
	 * It decodes Base64 input, resets the per-request state, parses the request, and picks the
	 * first signing certificate that has a private key. It then checks the request signature,
	 * builds the response data, signs it and stores the result in aReply.Value. It returns early
	 * when no certificate-check handler is set, the input is empty, or the signature check fails.
	 */
	public final int processRequest(byte[] aRequestData , TElOCSPServerReply aReply )
	{
		int result = 0;
		OCSPResponderState ctx = new OCSPResponderState();
		ArrayHelper.pin(new byte[0][], 0);
		byte[] RequestData = new byte[0];
		ctx.savedResponderCert = null;
		ctx.owner = this;
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		TElCustomCertStorage SignCerts = null;
		// Signing certificates come first from the inherited storage; the event handler is asked
		// only when that storage is null or empty.
		SignCerts = ctx.owner.getSigningCertStorage();
		try
		{
			// Throws EElLicenseError when a license key is set but does not include the required
			// package.
			SBUtils.checkLicenseKey();
			if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(0x1))
				throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
			int origSize = (aRequestData != null) ? aRequestData.length : 0;
			// The Unicode Base64 form is tested before the plain form. Each decode writes into a
			// buffer as long as the input and is then trimmed to the decoded length; for example,
			// 12 Base64 characters decode to at most 9 bytes. Anything else is cloned and treated
			// as DER.
			if (SBPEM.isBase64UnicodeSequence(aRequestData, 0, (aRequestData != null) ? aRequestData.length : 0))
			{
				RequestData = (byte[]) ArrayHelper.resize(RequestData, new byte[(aRequestData != null) ? aRequestData.length : 0], false, true);
				byte[][] dstArr = new byte[][]{RequestData};
				int[] psize = new int[]{origSize};
				SBEncoding.base64UnicodeDecode(aRequestData, dstArr, psize);
				RequestData = dstArr[0];
				RequestData = (byte[]) ArrayHelper.resize(RequestData, new byte[psize[0]], false, true);
			}
			else if (SBPEM.isBase64Sequence(aRequestData, 0, (aRequestData != null) ? aRequestData.length : 0))
			{
				RequestData = (byte[]) ArrayHelper.resize(RequestData, new byte[(aRequestData != null) ? aRequestData.length : 0], false, true);
				byte[][] dstArr = new byte[][]{RequestData};
				int[] psize = new int[]{origSize};
				SBEncoding.base64Decode(aRequestData, dstArr, psize);
				RequestData = dstArr[0];
				RequestData = (byte[]) ArrayHelper.resize(RequestData, new byte[psize[0]], false, true);
			}
			else
				RequestData = SBBufferUtils.cloneArray(aRequestData);
			// The handler check comes before the empty-input check, so empty input without a
			// handler returns the handler error code.
			if (ctx.owner.FOnCertificateCheck.method.method == null)
				return 79876;
			if (RequestData == null || RequestData.length == 0)
				return 79875;
			// Replies, request certificates, signature value and nonce are reset so that nothing
			// carries over from an earlier request.
			ctx.ResponderCert = null;
			byte[][] emptyReplies = new byte[0][];
			ArrayHelper.pin(emptyReplies, 0);
			ctx.owner.FCertReplies = emptyReplies;
			ctx.owner.FRequestCertificates.clear();
			ctx.owner.FSignatureValue = new byte[0];
			ctx.owner.FNonce = new byte[0];
			// Format errors surface as exceptions from here; the finally block still releases
			// RequestData.
			ctx.owner.readRequestFromASN1(RequestData);
			if ((SignCerts == null) || (SignCerts.getCount() == 0))
			{
				if (ctx.owner.FOnSigningCertificatesNeeded.method.method != null)
					SignCerts = ctx.owner.FOnSigningCertificatesNeeded.invoke(ctx.owner);
			}
			if (SignCerts != null)
			{
				// The responder is the first certificate that has a private key. When none has
				// one, control falls through to the final error code.
				for (int i = 0; i <= SignCerts.getCount() - 1; i++)
				{
					if (SignCerts.getCertificate(i).getPrivateKeyExists())
					{
						ctx.ResponderCert = SignCerts.getCertificate(i);
						break;
					}
				}
				if (ctx.ResponderCert != null)
				{
					// FTBS must be copied from RequestData, the same decoded buffer the parser
					// recorded the offset and size against.
					ctx.owner.FTBS = (byte[]) ArrayHelper.resize(ctx.owner.FTBS, new byte[ctx.owner.FTBSSize], false, true);
					SBBufferUtils.sbMove(RequestData, ctx.owner.FTBSOffset, ctx.owner.FTBS, 0, ctx.owner.FTBSSize);
					// A present signature is always checked, whatever FSignatureRequired says. A
					// failed check produces an error response and a return code without a signed
					// reply.
					if ((ctx.owner.FSignatureValue != null) && ctx.owner.FSignatureValue.length > 0)
					{
						if (!ctx.owner.validateSignature())
						{
							aReply.Value = SBOCSPServer.writeResponse(6,new byte[0]);
							return 79879;
						}
					}
					else if (ctx.owner.FSignatureRequired)
					{
						aReply.Value = SBOCSPServer.writeResponse(6,new byte[0]);
						return 79879;
					}
					byte[][] tbsFields = new byte[0][];
					ArrayHelper.pin(tbsFields, 0);
					int cursor = 0;
					// ResponseData fields are appended in order: optional version, responderID,
					// producedAt, responses, optional nonce extensions. With the version bit set,
					// cursor is 1 and the fields fill indices 0 to 3, plus 4 for a nonce; without
					// it they fill 0 to 2, plus 3.
					if ((SBOCSPServer.osoIncludeVersion) == (ctx.owner.FOptions & (SBOCSPServer.osoIncludeVersion)))
					{
						byte[][] dst2 = new byte[1][];
						ArrayHelper.pin(dst2, 0);
						tbsFields = (byte[][]) ArrayHelper.resize(tbsFields, dst2, false, true);
						tbsFields[0] = SBASN1.writeExplicit(SBASN1.writeInteger(0,(byte) 0x2));
						cursor = 1;
					}
					byte[][] dst3 = new byte[cursor + 1][];
					ArrayHelper.pin(dst3, 0);
					tbsFields = (byte[][]) ArrayHelper.resize(tbsFields, dst3, false, true);
					if (ctx.owner.getResponderIdType() != 0)
						tbsFields[cursor] = SBASN1.writePrimitive((byte) 0xa2, SBASN1.writeOctetString(SBOCSPServer.publicKeyHash(ctx.ResponderCert)));
					else
						tbsFields[cursor] = SBASN1.writePrimitive((byte) 0xa1, SBOCSPServer.writeName(ctx.ResponderCert.getSubjectRDN()));
					byte[][] dst4 = new byte[cursor + 2][];
					ArrayHelper.pin(dst4, 0);
					tbsFields = (byte[][]) ArrayHelper.resize(tbsFields, dst4, false, true);
					// producedAt is always the current UTC time.
					tbsFields[cursor + 1] = SBASN1.writeGeneralizedTime(SBDateUtils.utcNow());
					byte[][] dst5 = new byte[cursor + 3][];
					ArrayHelper.pin(dst5, 0);
					tbsFields = (byte[][]) ArrayHelper.resize(tbsFields, dst5, false, true);
					tbsFields[cursor + 2] = SBASN1.writeArraySequence(ctx.owner.FCertReplies);
					if ((ctx.owner.FNonce != null) && ctx.owner.FNonce.length > 0)
					{
						byte[][] dst6 = new byte[cursor + 4][];
						ArrayHelper.pin(dst6, 0);
						tbsFields = (byte[][]) ArrayHelper.resize(tbsFields, dst6, false, true);
						// The nonce is echoed in a [1] extensions element.
						tbsFields[cursor + 3] = SBASN1.writePrimitive((byte) 0xa1, SBOCSPServer.writeNonce(ctx.owner.FNonce));
					}
					byte[] TBSResponseData = SBASN1.writeArraySequence(tbsFields);
					byte[][] responseFields = null;
					if (!ctx.owner.getIncludeCertificates())
					{
						byte[][] dst7 = new byte[3][];
						ArrayHelper.pin(dst7, 0);
						// Resizing from tbsFields gives an array of three or four slots, one for
						// the certificates when they are included. The slots that receive values
						// below overwrite any entries copied from tbsFields.
						responseFields = (byte[][]) ArrayHelper.resize(tbsFields, dst7, false, true);
					}
					else
					{
						byte[][] dst7 = new byte[4][];
						ArrayHelper.pin(dst7, 0);
						responseFields = (byte[][]) ArrayHelper.resize(tbsFields, dst7, false, true);
					}
					responseFields[0] = TBSResponseData;
					// The algorithm chosen here drives both the algorithm identifier written into
					// the response and the signature computed over the DER ResponseData.
					int localSigAlg = adjustSignatureAlgorithm(ctx);
					byte[] localSigAlgOID = SBConstants.getOIDByAlgorithm(localSigAlg);
					responseFields[1] = SBOCSPServer.writeHashAlgorithm(localSigAlgOID,ctx.ResponderCert.getKeyMaterial());
					byte[] Signature = SBOCSPServer.calculateSignature(TBSResponseData,localSigAlg,ctx.ResponderCert);
					responseFields[2] = SBASN1.writeBitString(Signature);
					if (ctx.owner.getIncludeCertificates())
						responseFields[3] = SBASN1.writePrimitive((byte) 0xa0, ctx.owner.writeCertificates(SignCerts));
					try
					{
						TBSResponseData = SBASN1.writeArraySequence(responseFields);
						// The reply is either the bare signed response sequence or that sequence
						// wrapped by writeResponse with status 0.
						if (ctx.owner.FProduceBasicRespOnly)
							aReply.Value = SBBufferUtils.cloneArray(TBSResponseData);
						else
							aReply.Value = SBOCSPServer.writeResponse(0,TBSResponseData);
					}
					finally
					{
						// The local encoded response is released once aReply.Value has been set.
						byte[][] responseRef = new byte[][]{TBSResponseData};
						SBUtils.releaseArray(responseRef);
					}
					// Replies are cleared after a successful response so that they are not carried
					// into the next call.
					byte[][] clearedReplies = new byte[0][];
					ArrayHelper.pin(clearedReplies, 0);
					ctx.owner.FCertReplies = clearedReplies;
					return 0;
				}
			}
			// Reached when no signing certificates are available or none of them has a private
			// key.
			result = 79873;
		}
		finally
		{
			// The decoded request buffer is released on every path, including exceptions thrown
			// during parsing.
			byte[][] requestRef = new byte[][]{RequestData};
			SBUtils.releaseArray(requestRef);
			ArrayHelper.pin(new byte[0][], 0);
		}
		return result;
	}
}

/*
 * Reads and writes DER-encoded OCSP responses. load accepts either a full OCSPResponse envelope or
 * a bare BasicOCSPResponse. It keeps the raw bytes, the inner basic bytes, a re-encoding of the
 * signed part, the signature and its algorithm, the responder ID, the production time, the single
 * responses and any embedded certificates. The save methods return the stored bytes through a
 * two-call size probe, and saveFull wraps bare basic data in a successful-status envelope.
 * validate finds the signer certificate, either among the embedded certificates or through the
 * certificate-needed event, and verifies the signature over the stored signed part.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

/**
 * Owns the certificate storage, the responder ID and the list of single responses; Destroy frees
 * all three, and clear frees every single response in the list.
 */
public class TElOCSPResponse extends DestructibleObject {
	/**
	 * Bytes reserved on top of the basic data length when sizing the output of saveFull, to hold
	 * the envelope headers.
	 */
	static int saveFullOverhead;
	/**
	 * Event invoked by getSignerCertificate when no embedded certificate matches the responder ID.
	 */
	TSBCMSCertificateNeededEvent FOnCertificateNeeded;
	TElMemoryCertStorage FCertificates;
	TElOCSPResponderID FResponderID;
	ArrayList FResponses;
	/**
	 * Public copy of the parsed algorithm code; load sets it together with FSigAlg, and 0x7FFF
	 * marks that nothing is loaded.
	 */
	int FSignatureAlgorithm;
	java.util.Date FProducedAt;
	/**
	 * The encoded element exactly as load received it, trimmed to the single top-level element; it
	 * may be a full response or a bare basic one.
	 */
	byte[] FData;
	/**
	 * The BasicOCSPResponse bytes: either the content unwrapped from a full response, or a copy of
	 * FData when the input was already basic.
	 */
	byte[] FDataBasic;
	/**
	 * DER re-encoding of the tbsResponseData element; this is the input that validate checks the
	 * signature against.
	 */
	byte[] FTBS;
	byte[] FSig;
	int FSigAlg;
	byte[] FSigAlgOID;
	byte[] FSigAlgParams;
	/**
	 * Set only through setSource and assign; load resets it to 0 by way of clear.
	 */
	short FSource;

	/**
	 * Returns the index of the first single response whose signer matches Issuer and Certificate,
	 * or -1 when none does. An exception is passed to defaultExceptionHandler, which decides
	 * whether it is rethrown.
	 */
	public final int findResponse(TElPKCS7Issuer Issuer, TElX509Certificate Certificate) {
		int result = -1;
		try {
			{int from = 0; int _to = this.getResponseCount() - 1; if (from <= _to) do
			{
				int i = from;
				if (this.getResponse(i).signerMatches(Issuer, Certificate)) {
					result = i;
					break;
				}
			} while (from++ < _to); }
			} catch (Exception __e) { if (SBBaseClasses.defaultExceptionHandler(__e, "")) throw __e; }
		return result;
	}

	/**
	 * Size-probe contract: if OutSize is at least the length of FData, the data is copied to
	 * Buffer at Buf_offset and true is returned. Otherwise nothing is copied and OutSize becomes
	 * the required length. For example, with 300 bytes stored and OutSize 0, the call returns
	 * false with OutSize 300; a second call with 300 copies the bytes. OutSize ends up equal to
	 * the data length in both cases.
	 */
	public final boolean save(byte[] Buffer, int Buf_offset, TSBInteger OutSize) {
		
		{
            if (!TSBInteger.lower(OutSize, (this.FData!= null)?this.FData.length:0)) {
                TSBInteger.assign((this.FData!= null)?this.FData.length:0).fpcDeepCopy(OutSize); 
                SBBufferUtils.sbMove(this.FData, 0, Buffer, Buf_offset, TSBInteger.assign(OutSize)); 
                return true; 
            } else {
                TSBInteger.assign((this.FData!= null)?this.FData.length:0).fpcDeepCopy(OutSize); 
                return false; 
            }
        }
	}

	/**
	 * Same size-probe contract as save, applied to the BasicOCSPResponse bytes instead of the raw
	 * input.
	 */
	public final boolean saveBasic(byte[] Buffer, int Buf_offset, TSBInteger OutSize) {
		
		{
            if (!TSBInteger.lower(OutSize, (this.FDataBasic!= null)?this.FDataBasic.length:0)) {
                TSBInteger.assign((this.FDataBasic!= null)?this.FDataBasic.length:0).fpcDeepCopy(OutSize); 
                SBBufferUtils.sbMove(this.FDataBasic, 0, Buffer, Buf_offset, TSBInteger.assign(OutSize)); 
                return true; 
            } else {
                TSBInteger.assign((this.FDataBasic!= null)?this.FDataBasic.length:0).fpcDeepCopy(OutSize); 
                return false; 
            }
        }
	}

	public final boolean saveFull(byte[] Buffer, int Buf_offset, TSBInteger OutSize) {
		TElASN1SimpleTag Field;
		TElASN1ConstrainedTag Tag;
		boolean result = false;
		// Basic length >= full length happens only when FDataBasic is a copy of FData, meaning the
		// input was bare basic data, so an envelope has to be built. An unwrapped basic part is
		// always shorter than the envelope that held it, so in that case the stored full bytes are
		// returned through save.
		if (((this.FDataBasic!= null)?this.FDataBasic.length:0) >= ((this.FData!= null)?this.FData.length:0)) {
			// The check uses an estimate, not an exact size. For 500 basic bytes the buffer must
			// offer at least 128+500=628 bytes, otherwise OutSize is set to 628 and false is
			// returned.
			if (!TSBInteger.lower(OutSize, saveFullOverhead + (((this.FDataBasic!= null)?this.FDataBasic.length:0)))) {
				Tag = new TElASN1ConstrainedTag();
				try {
				// OCSPResponse ::= SEQUENCE { responseStatus, [0] { SEQUENCE { responseType, response } } }
				Tag.setTagId((byte)48);
				Field = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
				// ENUMERATED responseStatus with content 0, meaning the response status is
				// successful.
				Field.setTagId((byte)10);
				Field.setContent(SBBufferUtils.getByteArrayFromByte((byte)0));
				TElASN1ConstrainedTag RespBytes = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
				RespBytes.setTagId((byte)0xA0);
				TElASN1ConstrainedTag RespBytesSeq = (TElASN1ConstrainedTag)RespBytes.getField(RespBytes.addField(true));
				RespBytesSeq.setTagId((byte)48);
				Field = (TElASN1SimpleTag)RespBytesSeq.getField(RespBytesSeq.addField(false));
				Field.setTagId((byte)6);
				// responseType is the basic-response OID and response is an OCTET STRING that
				// holds the stored basic bytes.
				Field.setContent(TByteArrayConst.assign_2(SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE));
				Field = (TElASN1SimpleTag)RespBytesSeq.getField(RespBytesSeq.addField(false));
				Field.setTagId((byte)4);
				Field.setContent(SBBufferUtils.cloneArray(this.FDataBasic));
				// The estimate only gates entry, so a failed encode here is reported as an error
				// and not as a size request.
				if (!Tag.saveToBuffer(Buffer, Buf_offset, OutSize)) throw new EElOCSPError("Internal OCSP serialization error");
				result = true;
				} finally {
					Object[] os = {Tag};
					SBUtils.freeAndNil(os);
					Tag = (TElASN1ConstrainedTag)os[0];
				}
			} else {
			TSBInteger.assign(saveFullOverhead + (((this.FDataBasic!= null)?this.FDataBasic.length:0))).fpcDeepCopy(OutSize);
			}
			
		} else result = save(Buffer, Buf_offset, OutSize);
		
		return result;
	}

	/**
	 * Shortcut that lets validate(null) find the signer certificate by itself.
	 */
	public final TSBCMSSignatureValidity validate() {
		TSBCMSSignatureValidity csvValid = TSBCMSSignatureValidity.csvValid;
		return validate(null);
	}

	/**
	 * Returns the index of the first single response whose certificate matches Cert together with
	 * IssuerCert, or -1 when none does. An exception goes through defaultExceptionHandler.
	 */
	public final int findResponse(TElX509Certificate Cert, TElX509Certificate IssuerCert) {
		int result = -1;
		try {
			{int from = 0; int _to = this.getResponseCount() - 1; if (from <= _to) do
			{
				int i = from;
				if (this.getResponse(i).certMatches(Cert, IssuerCert)) {
					result = i;
					break;
				}
			} while (from++ < _to); }
			} catch (Exception __e) { if (SBBaseClasses.defaultExceptionHandler(__e, "")) throw __e; }
		return result;
	}

	/**
	 * Calls save once with an empty buffer and size 0 to learn the length, allocates that many
	 * bytes, then calls save again to fill them.
	 */
	public final byte[] save() {
		TSBInteger sz = new TSBInteger();
		byte[] buff = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(sz);
		this.save(buff, 0, sz);
		buff = ((byte[])ArrayHelper.resizeArray(buff, new byte[TSBInteger.assign(sz)], false, true));
		this.save(buff, 0, sz);
		return buff;
	}

	/**
	 * Same two-pass probe as save(), over the basic bytes.
	 */
	public final byte[] saveBasic() {
		TSBInteger sz = new TSBInteger();
		byte[] buff = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(sz);
		this.saveBasic(buff, 0, sz);
		buff = ((byte[])ArrayHelper.resizeArray(buff, new byte[TSBInteger.assign(sz)], false, true));
		this.saveBasic(buff, 0, sz);
		return buff;
	}

	public final byte[] saveFull() {
		TSBInteger sz = new TSBInteger();
		byte[] buff = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(sz);
		// The first pass returns the estimate of overhead plus basic length, and the buffer is
		// allocated at that size.
		this.saveFull(buff, 0, sz);
		buff = ((byte[])ArrayHelper.resizeArray(buff, new byte[TSBInteger.assign(sz)], false, true));
		this.saveFull(buff, 0, sz);
		// The final resize trims the buffer to the size left in sz after encoding, so the caller
		// never sees the unused part of the estimate.
		buff = ((byte[])ArrayHelper.resizeArray(buff, new byte[TSBInteger.assign(sz)], false, true));
		return buff;
	}

	/**
	 * A SignerCert is used only if it matches the responder ID; otherwise, or when it is null, the
	 * signer is searched for. The result is csvSignerNotFound when no signer is found, and
	 * csvGeneralFailure when no crypto object exists for the stored OID or verification returns an
	 * ordinal other than 0 to 2.
	 */
	public final TSBCMSSignatureValidity validate(TElX509Certificate SignerCert) {
		TSBCMSSignatureValidity csvValid = TSBCMSSignatureValidity.csvValid;
		TSBPublicKeyVerificationResult pkvrSuccess = TSBPublicKeyVerificationResult.pkvrSuccess;
		TSBCMSSignatureValidity result = TSBCMSSignatureValidity.csvGeneralFailure;
		TElPublicKeyCryptoFactory Factory = null;
		TElPublicKeyCrypto Cr = null;
		if (SignerCert == null || !this.isSignerCertificate(SignerCert)) SignerCert = null;
		if (SignerCert == null) SignerCert = this.getSignerCertificate();
		if (SignerCert == null) result = TSBCMSSignatureValidity.csvSignerNotFound;
		else {
			Factory = null;
			Cr = null;
			try {
			Factory = new TElPublicKeyCryptoFactory(null);
			// The crypto object is chosen by the raw signature algorithm OID from load, so an OID
			// the factory does not know yields null.
			Cr = Factory.createInstance(this.FSigAlgOID);
			if (Cr != null) {
				Cr.setKeyMaterial(SignerCert.getKeyMaterial());
				// The signed part is passed in full and hashed inside the crypto object with the
				// hash implied by FSigAlg.
				Cr.setInputIsHash(false);
				Cr.setHashAlgorithm(SBConstants.getHashAlgorithmBySigAlgorithm(this.FSigAlg));
				if (Cr instanceof TElRSAPublicKeyCrypto) {
					((TElRSAPublicKeyCrypto)Cr).setUseAlgorithmPrefix(true);
					// For algorithm code 11, the parameters stored by load are applied through
					// applyPSSParams.
					if (this.FSigAlg == 11) applyPSSParams(((TElRSAPublicKeyCrypto)Cr), this.FSigAlgParams);
				}
				// Verification runs over FTBS, the signed part re-encoded during load, and the
				// stored signature bytes.
				switch (Cr.verifyDetached(this.FTBS, 0, (this.FTBS!= null)?this.FTBS.length:0, this.FSig, 0, (this.FSig!= null)?this.FSig.length:0).fpcOrdinal()) {
					case 0:
						result = csvValid;
						break;
					case 1:
						result = TSBCMSSignatureValidity.csvInvalid;
						break;
					case 2:
						result = TSBCMSSignatureValidity.csvSignerNotFound;
						break;
				}
				
			}
			} finally {
				// Both the crypto object and the factory are freed even when verification throws.
				Object[] os = {Cr};
				SBUtils.freeAndNil(os);
				Cr = (TElPublicKeyCrypto)os[0];
				Object[] os1 = {Factory};
				SBUtils.freeAndNil(os1);
				Factory = (TElPublicKeyCryptoFactory)os1[0];
			}
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Starts empty: 0x7FFF for both algorithm codes, empty byte arrays for the data, and an empty
	 * date for the production time.
	 */
	public TElOCSPResponse() {
		super();
		this.FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();
		this.FCertificates = new TElMemoryCertStorage(null);
		this.FResponderID = new TElOCSPResponderID();
		this.FResponses = new ArrayList();
		this.FSignatureAlgorithm = 0x7FFF;
		this.FProducedAt = SBDateUtils.emptyDateTime();
		this.FData = SBUtils.emptyArray();
		this.FDataBasic = SBUtils.emptyArray();
		this.FTBS = SBUtils.emptyArray();
		this.FSig = SBUtils.emptyArray();
		this.FSigAlg = 0x7FFF;
		this.FSigAlgOID = SBUtils.emptyArray();
		this.FSource = 0;
	}

	@Override
	public void Destroy() {
		// clear runs first because it frees each single response held in FResponses; the
		// containers themselves are freed afterwards.
		this.clear();
		Object[] os = {FCertificates};
		SBUtils.freeAndNil(os);
		FCertificates = (TElMemoryCertStorage)os[0];
		Object[] os1 = {FResponderID};
		SBUtils.freeAndNil(os1);
		FResponderID = (TElOCSPResponderID)os1[0];
		Object[] os2 = {FResponses};
		SBUtils.freeAndNil(os2);
		FResponses = (ArrayList)os2[0];
		super.Destroy();
	}

	/**
	 * Appends an empty single response and returns the value reported by add_2.
	 */
	public final int addResponse() {
		return FResponses.add_2(new TElOCSPSingleResponse());
	}

	/**
	 * Switches Cr to PSS with defaults first, so missing or empty Params still give a complete
	 * setup. When Params are present, readPSSParams may overwrite any of the defaults. A hash or
	 * MGF value of 32767 is skipped, as is a trailer field of 0. The salt size is always applied,
	 * with 20 as the default.
	 */
	public final void applyPSSParams(TElRSAPublicKeyCrypto Cr, byte[] Params) {
		TSBInteger HashAlgorithm;
		TSBInteger SaltSize;
		TSBInteger MGFHashAlgorithm;
		TSBInteger MGFAlgorithm;
		TSBInteger TrailerField;
		HashAlgorithm = new TSBInteger();
		SaltSize = new TSBInteger();
		MGFHashAlgorithm = new TSBInteger();
		MGFAlgorithm = new TSBInteger();
		TrailerField = new TSBInteger();
		Cr.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
		TSBInteger.assign(28929).fpcDeepCopy(HashAlgorithm);
		TSBInteger.assign(20).fpcDeepCopy(SaltSize);
		TSBInteger.assign(513).fpcDeepCopy(MGFHashAlgorithm);
		TSBInteger.assign(28929).fpcDeepCopy(MGFAlgorithm);
		TSBInteger.assign(0).fpcDeepCopy(TrailerField);
		if ((Params != null) && (Params.length > 0)) TElRSAKeyMaterial.readPSSParams(TElRSAKeyMaterial.class, Params, 0, (Params!= null)?Params.length:0, HashAlgorithm, SaltSize, MGFHashAlgorithm, MGFAlgorithm, TrailerField);
		if (TSBInteger.not_equal(HashAlgorithm, 32767)) {
			Cr.setHashAlgorithm(TSBInteger.assign(HashAlgorithm));
		}
		
		Cr.setSaltSize(TSBInteger.assign(SaltSize));
		// The MGF setting is derived from a hash code through mgf1AlgorithmByHash and is not
		// passed on directly.
		if (TSBInteger.not_equal(MGFAlgorithm, 32767)) Cr.setMGFAlgorithm(SBConstants.mgf1AlgorithmByHash(TSBInteger.assign(MGFAlgorithm)));
		if (TSBInteger.not_equal(TrailerField, 0)) Cr.setTrailerField(TSBInteger.assign(TrailerField));
	}

	/**
	 * Copies by reparsing the source's raw bytes, so every parsed field is rebuilt from FData. The
	 * event handler is not carried over.
	 */
	public final void assign(TElOCSPResponse Source) {
		byte[] val = SBBufferUtils.cloneArray(Source.FData);
		this.load(val, 0, (val!= null)?val.length:0);
		byte[][] valRef = new byte[1][];
		ArrayHelper.initArray(valRef, 0);
		valRef[0] = val;
		SBUtils.releaseArray(valRef);
		// FSource is set after load because load calls clear, which resets it to 0.
		this.FSource = Source.FSource;
	}

	/**
	 * Frees every single response before emptying the list; clearing the list alone would leave
	 * them unreleased. All other fields return to the values the constructor sets.
	 */
	public final void clear() {
		{int from = 0; int _to = this.FResponses.getCount() - 1; if (from <= _to) do
		{
			int i = from;
			Object[] os = {(TElOCSPSingleResponse)this.FResponses.getItem(i)};
			SBUtils.freeAndNil(os);
		} while (from++ < _to); }
		this.FResponses.clear();
		this.FCertificates.clear();
		this.FSignatureAlgorithm = 0x7FFF;
		this.FResponderID.clear();
		this.FProducedAt = SBDateUtils.emptyDateTime();
		this.FData = SBUtils.emptyArray();
		this.FDataBasic = SBUtils.emptyArray();
		this.FTBS = SBUtils.emptyArray();
		this.FSig = SBUtils.emptyArray();
		this.FSigAlg = 0x7FFF;
		this.FSigAlgOID = SBUtils.emptyArray();
		this.FSigAlgParams = SBUtils.emptyArray();
		this.FSource = 0;
	}

	/**
	 * Compares only the raw input bytes: equal lengths first, then the content. Parsed state is
	 * not compared.
	 */
	public final boolean equalsTo(TElOCSPResponse Resp) {
		boolean result = false;
		byte[] Data = Resp.FData;
		result = ((this.FData!= null)?this.FData.length:0) == ((Data!= null)?Data.length:0) && SBBufferUtils.compareMem(this.FData, 0, Data, 0, (this.FData!= null)?this.FData.length:0);
		return result;
	}

	public final boolean equalsToBytes(byte[] Data) {
		boolean result = ((this.FData!= null)?this.FData.length:0) == ((Data!= null)?Data.length:0) && SBBufferUtils.compareMem(this.FData, 0, Data, 0, (this.FData!= null)?this.FData.length:0);
		return result;
	}

	public TElMemoryCertStorage getCertificates() { return FCertificates; }

	/**
	 * True only when the input was a bare BasicOCSPResponse. In that case load copies FData into
	 * FDataBasic, so the lengths match; an unwrapped inner part is always shorter than its
	 * envelope.
	 */
	public final boolean getIsBasic() {
		return ((this.FData!= null)?this.FData.length:0) > 0 && ((this.FData!= null)?this.FData.length:0) == ((this.FDataBasic!= null)?this.FDataBasic.length:0);
	}

	/**
	 * Hashes the DER of a [1] element that holds a response-type OID and the raw FData. The
	 * content field is written without its own header, so the stored bytes appear verbatim. The
	 * basic flag selects only the OID; the same FData is embedded either way.
	 */
	public final byte[] getOCSPResponseHash(int hashAlg, boolean basic) {
		TSBInteger sz;
		byte[] result;
		byte[] ser;
		byte[] tmp;
		TElASN1ConstrainedTag tmpTag;
		TElASN1SimpleTag oidTag;
		TElASN1SimpleTag content;
		sz = new TSBInteger();
		ser = new byte[0];
		tmpTag = new TElASN1ConstrainedTag();
		try {
		// [1] { response type OID, encoded response without an extra header }
		tmpTag.setTagId((byte)0xA1);
		oidTag = (TElASN1SimpleTag)tmpTag.getField(tmpTag.addField(false));
		oidTag.setTagId((byte)6);
		if (!basic) oidTag.setContent(TByteArrayConst.assign_2(SBOCSPCommon.SB_OID_OCSP_RESPONSE));
		else oidTag.setContent(TByteArrayConst.assign_2(SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE));
		content = (TElASN1SimpleTag)tmpTag.getField(tmpTag.addField(false));
		content.setWriteHeader(false);
		TSBInteger.assign(0).fpcDeepCopy(sz);
		// Size probe on save: the first call reports the length, the second fills the resized
		// buffer.
		this.save(ser, 0, sz);
		ser = ((byte[])ArrayHelper.resizeArray(ser, new byte[TSBInteger.assign(sz)], false, true));
		this.save(ser, 0, sz);
		tmp = ((byte[])ArrayHelper.resizeArray(ser, new byte[TSBInteger.assign(sz)], false, true));
		content.setContent(tmp);
		byte[][] tmpRef = new byte[1][];
		ArrayHelper.initArray(tmpRef, 0);
		tmpRef[0] = tmp;
		SBUtils.releaseArray(tmpRef);
		ser = tmpRef[0];
		TSBInteger.assign(0).fpcDeepCopy(sz);
		// The same two-pass probe, now on the wrapper tag, followed by trimming to the final size
		// before hashing.
		tmpTag.saveToBuffer(ser, sz);
		ser = ((byte[])ArrayHelper.resizeArray(ser, new byte[TSBInteger.assign(sz)], false, true));
		tmpTag.saveToBuffer(ser, sz);
		ser = ((byte[])ArrayHelper.resizeArray(ser, new byte[TSBInteger.assign(sz)], false, true));
		result = TElHashFunction.hash(TElHashFunction.class, hashAlg, ser, 0, TSBInteger.assign(sz));
		byte[][] serRef = new byte[1][];
		ArrayHelper.initArray(serRef, 0);
		serRef[0] = ser;
		SBUtils.releaseArray(serRef);
		} finally {
			Object[] os = {tmpTag};
			SBUtils.freeAndNil(os);
			tmpTag = (TElASN1ConstrainedTag)os[0];
		}
		return result;
	}

	/**
	 * Returns a copy of the event, so changing the result does not change the handler stored in
	 * this response.
	 */
	public TSBCMSCertificateNeededEvent getOnCertificateNeeded() { 
        TSBCMSCertificateNeededEvent temp = new TSBCMSCertificateNeededEvent();
        this.FOnCertificateNeeded.fpcDeepCopy(temp);
        return temp;
    }

	public java.util.Date getProducedAt() { return FProducedAt; }

	public TElOCSPResponderID getResponderID() { return FResponderID; }

	public final TElOCSPSingleResponse getResponse(int Index) {
		return (TElOCSPSingleResponse)this.FResponses.getItem(Index);
	}

	public final int getResponseCount() {
		return this.FResponses.getCount();
	}

	public int getSignatureAlgorithm() { return FSignatureAlgorithm; }

	/**
	 * Returns the first embedded certificate that matches the responder ID. Failing that, and only
	 * if a handler is set, it asks the handler with a lookup built from the responder ID.
	 * Otherwise it returns null.
	 */
	public final TElX509Certificate getSignerCertificate() {
		TElX509Certificate result;
		int i;
		result = null;
		{int from = 0; int _to = this.FCertificates.getCount() - 1; if (from <= _to) do
		{
			i = from;
			result = this.FCertificates.getCertificate(i);
			if (this.isSignerCertificate(result)) break;
			// Reset on each miss, so a loop that ends without a match leaves null and not the last
			// certificate it examined.
			result = null;
		} while (from++ < _to); }
		if ((result == null) && (this.FOnCertificateNeeded.method.method != null)) {
			TElCertificateLookup lookup = new TElCertificateLookup(null);
			try {
			lookup.setCriteria(0);
			lookup.setOptions((short)2);
			// The key-hash criterion and the name criterion are added independently, so a
			// responder ID that carries both sets both flags.
			if ((this.FResponderID.FSHA1KeyHash != null) && (this.FResponderID.FSHA1KeyHash.length > 0)) {
				// look up by public key hash
				lookup.setCriteria(lookup.getCriteria()|0x800);
				lookup.setPublicKeyHash(this.FResponderID.FSHA1KeyHash);
				lookup.setPublicKeyHashAlgorithm(28929);
			}
			
			if (this.FResponderID.getName().getCount() > 0) {
				// look up by subject name
				lookup.setCriteria(lookup.getCriteria()|2);
				lookup.getSubjectRDN().assign(this.FResponderID.getName());
			}
			
			result = this.FOnCertificateNeeded.invoke(this, lookup);
			} finally {
				Object[] os = {lookup};
				SBUtils.freeAndNil(os);
				lookup = (TElCertificateLookup)os[0];
			}
		}
		
		return result;
	}

	public short getSource() { return FSource; }

	/**
	 * A responder ID with a 20-byte key hash is matched against the SHA-1 of the certificate's
	 * public key blob, and the name is then not checked. Any other key-hash length falls back to
	 * comparing the responder name with the certificate subject.
	 */
	public final boolean isSignerCertificate(TElX509Certificate Cert) {
		TMessageDigest160 hash;
		boolean result = false;
		byte[] key;
		hash = new TMessageDigest160();
		key = new byte[0];
		if ((this.FResponderID.FSHA1KeyHash != null) && (this.FResponderID.FSHA1KeyHash.length == 20)) {
			byte[][] keyRef = new byte[1][];
			ArrayHelper.initArray(keyRef, 0);
			keyRef[0] = key;
			int[] keySize = new int[1];
			int[] firstSize = {0};
			// The first getPublicKeyBlob call with size 0 only reports the needed length; the
			// second call fills a buffer of that length.
			Cert.getPublicKeyBlob(keyRef, firstSize);
			keySize[0] = firstSize[0];
			key = ((byte[])ArrayHelper.resizeArray(keyRef[0], new byte[firstSize[0]], false, true));
			keyRef = new byte[1][];
			ArrayHelper.initArray(keyRef, 0);
			keyRef[0] = key;
			Cert.getPublicKeyBlob(keyRef, keySize);
			key = ((byte[])ArrayHelper.resizeArray(keyRef[0], new byte[keySize[0]], false, true));
			SBSHA.hashSHA1(key, keySize[0]).fpcDeepCopy(hash);
			result = SBBufferUtils.compareMem(SBBufferUtils.digestToByteArray160(hash), 0, this.FResponderID.FSHA1KeyHash, 0, (this.FResponderID.FSHA1KeyHash!= null)?this.FResponderID.FSHA1KeyHash.length:0);
		} else {
			if (SBRDN.compareRDN(this.FResponderID.getName(), Cert.getSubjectRDN())) result = true;
			
		}
		
		return result;
	}

	/**
	 * Accepts a full OCSPResponse or a bare BasicOCSPResponse. Any structural mismatch throws
	 * EElOCSPError. Because clear runs first, a failed load leaves earlier content gone and only
	 * partially replaced.
	 */
	public final void load(byte[] Buffer, int Buf_offset, int Size) {
		TElASN1ConstrainedTag TmpTag;
		TElASN1ConstrainedTag BasicTag;
		TElASN1ConstrainedTag Tag;
		byte[] OID = new byte[0];
		byte[] Params = new byte[0];
		byte[] CertBuf = new byte[0];
		byte[] buf1 = new byte[0];
		TElX509Certificate TmpCert;
		this.clear();
		this.FData = ((byte[])ArrayHelper.resizeArray(this.FData, new byte[Size], false, true));
		SBBufferUtils.sbMove(Buffer, Buf_offset, this.FData, 0, (this.FData!= null)?this.FData.length:0);
		Tag = TElASN1ConstrainedTag.createInstance();
		try {
		// Parses one top-level element and returns how many bytes it took; -1 means the bytes do
		// not form a valid element.
		int LoadedSize = Tag.loadFromBufferSingle(Buffer, Buf_offset, Size);
		if (LoadedSize == -1) throw new EElOCSPError("Invalid OCSP response");
		// Trims FData to that element, so trailing bytes after it within Size are not kept.
		this.FData = ((byte[])ArrayHelper.resizeArray(this.FData, new byte[LoadedSize], false, true));
		if ((Tag.getCount() != 1) || !Tag.getField(0).checkType((byte)48, true)) throw new EElOCSPError("Invalid OCSP response");
		BasicTag = (TElASN1ConstrainedTag)Tag.getField(0);
		// A top-level SEQUENCE with exactly two children is treated as a full response of status
		// and response bytes; any other count is treated as bare basic data.
		if (BasicTag.getCount() == 2) {
			// full OCSPResponse: unwrap the embedded BasicOCSPResponse
			TElASN1SimpleTag Status = (TElASN1SimpleTag)BasicTag.getField(0);
			// Only the presence of the status is checked, not its value.
			if ((Status == null) || (Status.getContent() == null) || (Status.getContent().length == 0)) throw new EElOCSPError("Invalid OCSP response");
			TElASN1ConstrainedTag RespBytes = (TElASN1ConstrainedTag)BasicTag.getField(1);
			if ((RespBytes == null) || (RespBytes.getCount() < 1)) throw new EElOCSPError("Invalid OCSP response");
			TElASN1ConstrainedTag RespBytesSeq = (TElASN1ConstrainedTag)RespBytes.getField(0);
			if ((RespBytesSeq == null) || (RespBytesSeq.getCount() < 1)) throw new EElOCSPError("Invalid OCSP response");
			TElASN1SimpleTag RespType = (TElASN1SimpleTag)RespBytesSeq.getField(0);
			if ((RespType == null) || (RespType.getContent() == null) || (RespType.getContent().length == 0)) throw new EElOCSPError("Invalid OCSP response");
			if (!SBBufferUtils.compareMem(RespType.getContent(), SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE.Data)) throw new EElOCSPError("Invalid OCSP response");
			TElASN1SimpleTag RespData = (TElASN1SimpleTag)RespBytesSeq.getField(1);
			if ((RespData == null) || (RespData.getContent() == null) || (RespData.getContent().length == 0)) throw new EElOCSPError("Invalid OCSP response");
			buf1 = ((byte[])ArrayHelper.resizeArray(buf1, new byte[(RespData.getContent()!= null)?RespData.getContent().length:0], false, true));
			SBBufferUtils.sbMove(RespData.getContent(), 0, buf1, 0, (RespData.getContent()!= null)?RespData.getContent().length:0);
			// The outer tag is freed and replaced by a parse of the inner bytes; the finally at
			// the end frees the replacement.
			Object[] os = {Tag};
			SBUtils.freeAndNil(os);
			Tag = (TElASN1ConstrainedTag)os[0];
			Tag = TElASN1ConstrainedTag.createInstance();
			if (!Tag.loadFromBuffer(buf1, 0, (buf1!= null)?buf1.length:0)) throw new EElOCSPError("Invalid OCSP response");
			if ((Tag.getCount() != 1) || !Tag.getField(0).checkType((byte)48, true)) throw new EElOCSPError("Invalid OCSP response");
			this.FDataBasic = SBBufferUtils.cloneArray(buf1);
			BasicTag = (TElASN1ConstrainedTag)Tag.getField(0);
		} else this.FDataBasic = SBBufferUtils.cloneArray(this.FData);
		
		// A basic response needs the signed data, the algorithm and a BIT STRING signature, plus
		// at most one optional [0] certificate list, which makes 3 or 4 children.
		if ((BasicTag.getCount() < 3) || (BasicTag.getCount() > 4)) throw new EElOCSPError("Invalid OCSP response");
		if ((!BasicTag.getField(0).checkType((byte)48, true)) || (!BasicTag.getField(1).checkType((byte)48, true)) || (!BasicTag.getField(2).checkType((byte)3, false))) throw new EElOCSPError("Invalid OCSP response");
		TmpTag = (TElASN1ConstrainedTag)BasicTag.getField(0);
		byte[][] TBSRef = new byte[1][];
		ArrayHelper.initArray(TBSRef, 0);
		TBSRef[0] = this.FTBS;
		int[] TBSSize = new int[1];
		int[] TBSFirstSize = {0};
		// Two-pass size probe that re-encodes the signed part into FTBS; validate later checks the
		// signature over these bytes.
		TmpTag.saveToBuffer(TBSRef, TBSFirstSize);
		this.FTBS = TBSRef[0];
		TBSSize[0] = TBSFirstSize[0];
		this.FTBS = ((byte[])ArrayHelper.resizeArray(this.FTBS, new byte[TBSFirstSize[0]], false, true));
		TBSRef = new byte[1][];
		ArrayHelper.initArray(TBSRef, 0);
		TBSRef[0] = this.FTBS;
		TmpTag.saveToBuffer(TBSRef, TBSSize);
		this.FTBS = TBSRef[0];
		this.FTBS = ((byte[])ArrayHelper.resizeArray(this.FTBS, new byte[TBSSize[0]], false, true));
		if (TmpTag.getCount() <= 0) throw new EElOCSPError("Invalid OCSP response");
		// skip the optional explicit version
		int tagnum = TmpTag.getField(0).checkType((byte)0xA0, true) ? 1 : 0;
		if (TmpTag.getCount() <= tagnum) throw new EElOCSPError("Invalid OCSP response");
		// The responder ID is reset here and then filled from exactly one of [1] name or [2] key
		// hash.
		this.FResponderID.FName.clear();
		this.FResponderID.FSHA1KeyHash = SBUtils.emptyArray();
		if (TmpTag.getField(tagnum).checkType((byte)0xA1, true)) {
			TElASN1ConstrainedTag Tag2 = (TElASN1ConstrainedTag)TmpTag.getField(tagnum);
			if ((Tag2.getCount() == 1) && (Tag2.getField(0).checkType((byte)48, true))) this.FResponderID.FName.loadFromTag(((TElASN1ConstrainedTag)Tag2.getField(0)), false);
			else throw new EElOCSPError("Invalid OCSP response");
			
		} else if (TmpTag.getField(tagnum).checkType((byte)0xA2, true)) {
			TElASN1ConstrainedTag Tag3 = (TElASN1ConstrainedTag)TmpTag.getField(tagnum);
			if ((Tag3.getCount() == 1) && (Tag3.getField(0).checkType((byte)4, false))) {
				this.FResponderID.FSHA1KeyHash = ((TElASN1SimpleTag)Tag3.getField(0)).getContent();
			} else throw new EElOCSPError("Invalid OCSP response");
			
		} else throw new EElOCSPError("Invalid OCSP response");
		
		tagnum++;
		if (TmpTag.getCount() <= tagnum) throw new EElOCSPError("Invalid OCSP response");
		// producedAt must be a GeneralizedTime (tag 24); its text is converted to a date.
		if (!TmpTag.getField(tagnum).checkType((byte)24, false)) throw new EElOCSPError("Invalid OCSP response");
		this.FProducedAt = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)TmpTag.getField(tagnum)).getContent()));
		tagnum++;
		if (TmpTag.getCount() <= tagnum) throw new EElOCSPError("Invalid OCSP response");
		if (!TmpTag.getField(tagnum).checkType((byte)48, true)) throw new EElOCSPError("Invalid OCSP response");
		TElASN1ConstrainedTag Tag4 = (TElASN1ConstrainedTag)TmpTag.getField(tagnum);
		{int from = 0; int _to = Tag4.getCount() - 1; if (from <= _to) do
		{
			int i = from;
			// Only SEQUENCE children become single responses; other children are skipped.
			if (Tag4.getField(i).checkType((byte)48, true)) {
				TElOCSPSingleResponse Resp = new TElOCSPSingleResponse();
				try {
					Resp.loadFromTag(((TElASN1ConstrainedTag)Tag4.getField(i)));
					this.FResponses.add_2(Resp);
				} catch (Throwable __e) {
					Object[] os = {Resp};
					SBUtils.freeAndNil(os);
					Resp = (TElOCSPSingleResponse)os[0];
					throw __e;
				}
			}
			
		} while (from++ < _to); }
		// Optional [1] extensions after the responses are checked for type but not read.
		tagnum++;
		if (TmpTag.getCount() > tagnum) {
			TmpTag.getField(tagnum).checkType((byte)0xA1, true);
		}
		
		TElASN1ConstrainedTag AlgTag = (TElASN1ConstrainedTag)BasicTag.getField(1);
		byte[][] OIDRef = new byte[1][];
		ArrayHelper.initArray(OIDRef, 0);
		OIDRef[0] = OID;
		byte[][] ParamsRef = new byte[1][];
		ArrayHelper.initArray(ParamsRef, 0);
		ParamsRef[0] = Params;
		// Splits the AlgorithmIdentifier into OID and parameters; any nonzero result rejects the
		// response.
		int AlgResult = SBPKCS7Utils.processAlgorithmIdentifier(AlgTag, OIDRef, ParamsRef, false);
		OID = OIDRef[0];
		Params = ParamsRef[0];
		if (AlgResult != 0) throw new EElOCSPError("Unsupported signature algorithm");
		this.FSigAlg = this.FSignatureAlgorithm = SBConstants.getAlgorithmByOID(OID, false);
		this.FSigAlgOID = OID;
		this.FSigAlgParams = Params;
		// The signature is the content of the BIT STRING at position 2.
		this.FSig = ((TElASN1SimpleTag)BasicTag.getField(2)).getContent();
		if ((BasicTag.getCount() > 3) && (BasicTag.getField(3).checkType((byte)0xA0, true))) {
			TElASN1ConstrainedTag Certs = (TElASN1ConstrainedTag)BasicTag.getField(3);
			if ((Certs.getCount() == 1) && (Certs.getField(0).checkType((byte)48, true))) {
				Certs = (TElASN1ConstrainedTag)Certs.getField(0);
				{int from = 0; int _to = Certs.getCount() - 1; if (from <= _to) do
				{
					int i = from;
					TElASN1CustomTag CertTag = Certs.getField(i);
					byte[][] CertRef = new byte[1][];
					ArrayHelper.initArray(CertRef, 0);
					CertRef[0] = CertBuf;
					int[] CertSize = new int[1];
					int[] CertFirstSize = {0};
					// Each certificate element is re-encoded with the size probe and then loaded
					// from those bytes.
					CertTag.saveToBuffer(CertRef, CertFirstSize);
					CertSize[0] = CertFirstSize[0];
					CertBuf = ((byte[])ArrayHelper.resizeArray(CertRef[0], new byte[CertFirstSize[0]], false, true));
					CertTag = Certs.getField(i);
					CertRef = new byte[1][];
					ArrayHelper.initArray(CertRef, 0);
					CertRef[0] = CertBuf;
					CertTag.saveToBuffer(CertRef, CertSize);
					CertBuf = CertRef[0];
					try {
					TmpCert = new TElX509Certificate(null);
					try {
					// The temporary certificate is freed after add in all cases.
					TmpCert.loadFromBuffer(CertBuf, 0, CertSize[0]);
					this.FCertificates.add(TmpCert, true);
					} finally {
						Object[] os = {TmpCert};
						SBUtils.freeAndNil(os);
						TmpCert = (TElX509Certificate)os[0];
					}
					} catch (Exception __e) { if (SBBaseClasses.defaultExceptionHandler(__e, "")) throw __e; }
				} while (from++ < _to); }
			}
			
		}
		
		} finally {
			Object[] os = {Tag};
			SBUtils.freeAndNil(os);
			Tag = (TElASN1ConstrainedTag)os[0];
		}
	}

	/**
	 * Copies the given event into the stored one, so later changes to value do not affect this
	 * response.
	 */
	public void setOnCertificateNeeded(TSBCMSCertificateNeededEvent value) { value.fpcDeepCopy(this.FOnCertificateNeeded); }

	public void setProducedAt(java.util.Date value) { this.FProducedAt = value; }

	public void setSource(short value) { this.FSource = value; }

	static {
		// Set before any saveFull call can use it, which makes the size estimate 128 bytes larger
		// than the basic data.
		saveFullOverhead = 128;
		fpc_init_typed_consts_helper();
	}
}

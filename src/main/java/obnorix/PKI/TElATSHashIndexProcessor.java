/*
 * Parses an encoded ATSHashIndex value into three lists of hash values (certificates, revocation
 * data, attributes) and answers whether a given certificate, CRL or OCSP response matches one of
 * them. load decodes the outer sequence, takes the hash algorithm from an optional leading
 * algorithm identifier, and fills the lists through readHashes. Each presence check encodes its
 * object, hashes the bytes with FHashAlgorithm and compares the digest byte for byte with the
 * stored entries, so load must run first or the checks find nothing. clear and Destroy free the
 * TElCMSHash entries the lists own.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBOCSPCommon;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBInteger;

/**
 * Each list holds TElCMSHash entries created by readHashes and owned by this object; only their
 * FHashValue is filled in here.
 */
public class TElATSHashIndexProcessor extends DestructibleObject {
	/**
	 * Algorithm constant passed to TElHashFunction by every presence check; it starts at 32767 and
	 * is replaced by load.
	 */
	protected int FHashAlgorithm;
	protected ArrayList FCertHashes;
	protected ArrayList FRevInfoHashes;
	protected ArrayList FAttrHashes;

	/**
	 * Appends one TElCMSHash per OCTET STRING child of Tag to L, cloning the content bytes so the
	 * entry does not share them with the ASN.1 tree that load frees afterwards; other child types
	 * are skipped and a Tag with no children adds nothing.
	 */
	public static final void readHashes(PKCS11ProviderScopeA nestedVars, TElASN1ConstrainedTag Tag, ArrayList L) {
		
		int i;
		TElASN1SimpleTag simpleTag;
		TElCMSHash cmsHash;
		
		{
			// The loop starts at -1 and runs while i differs from Count - 1, so with Count 0 the
			// guard fails and the body never runs, and with Count 3 it visits 0, 1 and 2.
			i = -1;
			int stop0 = Tag.getCount() - 1;
			if (i < stop0)
				do {
					i++;
					// only OCTET STRING entries carry hash values
					if (!Tag.getField(i).checkType((byte) 4, false))
						continue;
					cmsHash = new TElCMSHash();
					simpleTag = ((TElASN1SimpleTag)(Tag.getField(i)));
					cmsHash.FHashValue = SBBufferUtils.cloneArray(simpleTag.getContent());
					L.add_2(cmsHash);
				}
				while (i != stop0);
		}
		
	}

	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Starts with empty lists; the algorithm value stays at its initial constant until load reads
	 * an encoding.
	 */
	public TElATSHashIndexProcessor() {
		FHashAlgorithm = 32767;
		FCertHashes = new ArrayList();
		FRevInfoHashes = new ArrayList();
		FAttrHashes = new ArrayList();
	}
	
	@Override
	public void Destroy() {
		// clear runs first because it walks the lists to free each entry, which needs the lists
		// still present before they are freed.
		clear();
		Object[] a = {FCertHashes};
		SBUtils.freeAndNil(a);
		FCertHashes = (ArrayList) a[0];
		Object[] a2 = {FRevInfoHashes};
		SBUtils.freeAndNil(a2);
		FRevInfoHashes = (ArrayList) a2[0];
		Object[] a3 = {FAttrHashes};
		SBUtils.freeAndNil(a3);
		FAttrHashes = (ArrayList) a3[0];
		super.Destroy();
	}
	
	/**
	 * Encodes cert, digests the bytes with FHashAlgorithm and reports whether any certificate hash
	 * equals that digest; with no certificate hashes loaded it returns false.
	 */
	public final boolean certPresent(TElX509Certificate cert) {
		boolean Result;
		
		int i, BufSize;
		byte[] Buf = new byte[0];
		byte[] Hash;
		boolean Found = false;
		TElHashFunction Hf;
		
		BufSize = 0;
		byte[][] BufRef = new byte[1][];
		ArrayHelper.initArray(BufRef, 0);
		BufRef[0] = Buf;
		int[] BufSizeRef = {BufSize};
		// The first call with an empty buffer sets BufSize; the buffer is then allocated to that
		// size and the second call writes the encoding into it.
		cert.saveToBuffer(BufRef, BufSizeRef);
		Buf = BufRef[0];
		BufSize = BufSizeRef[0];
		Buf = (byte[]) ArrayHelper.copyArray(Buf, new byte[BufSize], false, true);
		byte[][] BufRef2 = new byte[1][];
		ArrayHelper.initArray(BufRef2, 0);
		BufRef2[0] = Buf;
		int[] BufSizeRef2 = {BufSize};
		cert.saveToBuffer(BufRef2, BufSizeRef2);
		Buf = BufRef2[0];
		BufSize = BufSizeRef2[0];
		// Hashing the buffer
		Hf = new TElHashFunction(FHashAlgorithm, (TElCustomCryptoProvider) null);
		try {
			Hf.update(Buf, 0, BufSize);
			Hash = Hf.finish();
		}
		finally {
			Object[] a = {Hf};
			SBUtils.freeAndNil(a);
			Hf = (TElHashFunction) a[0];
		}
		// The encoded buffer, and below it the digest, are handed to releaseArray once they are no
		// longer needed.
		byte[][] BufRef3 = new byte[1][];
		ArrayHelper.initArray(BufRef3, 0);
		BufRef3[0] = Buf;
		SBUtils.releaseArray(BufRef3);
		{
			i = -1;
			int stop1 = getCertHashesCount() - 1;
			if (i < stop1)
				do {
					i++;
					// compareMem decides a match, and the loop stops at the first equal entry.
					if (SBBufferUtils.compareMem(getCertHashes(i), Hash)) {
						Found = true;
						break;
					}
				}
				while (i != stop1);
		}
		Result = Found;
		byte[][] HashRef = new byte[1][];
		ArrayHelper.initArray(HashRef, 0);
		HashRef[0] = Hash;
		SBUtils.releaseArray(HashRef);
		return Result;
	}
	
	/**
	 * Frees every TElCMSHash in all three lists, then empties the lists so no freed entry stays
	 * reachable through the getters.
	 */
	public final void clear() {
		int i;
		
		int stop0 = FCertHashes.getCount() - 1;
		{
			i = -1;
			if (i < stop0)
				do {
					i++;
					((TElCMSHash)(FCertHashes.getItem(i))).Free();
				}
				while (i != stop0);
		}
		FCertHashes.clear();
		int stop1 = FRevInfoHashes.getCount() - 1;
		{
			i = -1;
			if (i < stop1)
				do {
					i++;
					((TElCMSHash)(FRevInfoHashes.getItem(i))).Free();
				}
				while (i != stop1);
		}
		FRevInfoHashes.clear();
		int stop2 = FAttrHashes.getCount() - 1;
		{
			i = -1;
			if (i < stop2)
				do {
					i++;
					((TElCMSHash)(FAttrHashes.getItem(i))).Free();
				}
				while (i != stop2);
		}
		FAttrHashes.clear();
	}
	
	/**
	 * Same steps as certPresent, but the encoding comes from the CRL and the digest is searched in
	 * the revocation-data list; here saveToBuffer takes the array directly, and the second call
	 * writes into the buffer sized from the first.
	 */
	public final boolean crlPresent(TElAbstractCRL crl) {
		boolean Result;
		
		int i, BufSize;
		byte[] Buf = new byte[0];
		byte[] Hash;
		boolean Found = false;
		TElHashFunction Hf;
		
		BufSize = 0;
		int[] BufSizeRef = {BufSize};
		crl.saveToBuffer(Buf, BufSizeRef);
		BufSize = BufSizeRef[0];
		Buf = (byte[]) ArrayHelper.copyArray(Buf, new byte[BufSize], false, true);
		BufSizeRef[0] = BufSize;
		crl.saveToBuffer(Buf, BufSizeRef);
		BufSize = BufSizeRef[0];
		// Hashing the buffer
		Hf = new TElHashFunction(FHashAlgorithm, (TElCustomCryptoProvider) null);
		try {
			Hf.update(Buf, 0, BufSize);
			Hash = Hf.finish();
		}
		finally {
			Object[] a = {Hf};
			SBUtils.freeAndNil(a);
			Hf = (TElHashFunction) a[0];
		}
		byte[][] BufRef2 = new byte[1][];
		ArrayHelper.initArray(BufRef2, 0);
		BufRef2[0] = Buf;
		SBUtils.releaseArray(BufRef2);
		{
			i = -1;
			int stop0 = getRevInfoHashesCount() - 1;
			if (i < stop0)
				do {
					i++;
					if (SBBufferUtils.compareMem(getRevInfoHashes(i), Hash)) {
						Found = true;
						break;
					}
				}
				while (i != stop0);
		}
		Result = Found;
		byte[][] HashRef = new byte[1][];
		ArrayHelper.initArray(HashRef, 0);
		HashRef[0] = Hash;
		SBUtils.releaseArray(HashRef);
		return Result;
	}
	
	/**
	 * Returns the stored hash array itself, not a copy; Idx must lie in 0 to
	 * getAttributeHashesCount() - 1 and is passed to getItem unchecked.
	 */
	public final byte[] getAttributeHash(int Idx) {
		byte[] Result;
		
		Result = ((TElCMSHash)(FAttrHashes.getItem(Idx))).FHashValue;
		return Result;
	}
	/**
	 * The plural getters only forward to the singular ones.
	 */
	public final byte[] getAttributeHashes(int Idx) {
		return getAttributeHash(Idx);
	}
	
	public final int getAttributeHashesCount() {
		int Result;
		
		Result = FAttrHashes.getCount();
		return Result;
	}
	
	public final byte[] getCertHash(int Idx) {
		byte[] Result;
		
		Result = ((TElCMSHash)(FCertHashes.getItem(Idx))).FHashValue;
		return Result;
	}
	public final byte[] getCertHashes(int Idx) {
		return getCertHash(Idx);
	}
	
	public final int getCertHashesCount() {
		int Result;
		
		Result = FCertHashes.getCount();
		return Result;
	}
	
	/**
	 * Returns 32767 before load, the fixed default when the encoding has three elements, or the
	 * value getHashAlgorithmByOID gives for a four-element encoding.
	 */
	public int getHashAlgorithm() {
		int Result;
		
		Result = FHashAlgorithm;
		return Result;
	}
	
	public final byte[] getRevInfoHash(int Idx) {
		byte[] Result;
		
		Result = ((TElCMSHash)(FRevInfoHashes.getItem(Idx))).FHashValue;
		return Result;
	}
	public final byte[] getRevInfoHashes(int Idx) {
		return getRevInfoHash(Idx);
	}
	
	public final int getRevInfoHashesCount() {
		int Result;
		
		Result = FRevInfoHashes.getCount();
		return Result;
	}
	
	/**
	 * Decodes length bytes at offset; they must hold exactly one SEQUENCE whose elements are all
	 * SEQUENCEs, three or four of them, else EElCMSError 9241 is thrown. New hashes are appended
	 * to whatever the lists already hold.
	 */
	public final void load(byte[] buffer, int offset, int length) {
		
		int I;
		byte[] OID;
		byte[] Params;
		TElASN1ConstrainedTag M = null;
		TElASN1ConstrainedTag Seq;
		PKCS11ProviderScopeA nestedVars;
		TElASN1CustomTag Tag;
		TElASN1ConstrainedTag Tag2;
		
		nestedVars = new PKCS11ProviderScopeA();
		OID = new byte[0];
		Params = new byte[0];
		M = new TElASN1ConstrainedTag();
		try {
			if (!M.loadFromBuffer(buffer, offset, length))
				throw new EElCMSError(9241, "Invalid ATSHashIndex attribute");
			if ((M.getCount() != 1) || !M.getField(0).checkType((byte) 48, true))
				throw new EElCMSError(9241, "Invalid ATSHashIndex attribute");
			Seq = (TElASN1ConstrainedTag)(M.getField(0));
			I = 0;
			// four elements: a hash algorithm identifier precedes the three hash sequences
			if ((Seq.getCount() == 4) && Seq.getField(0).checkType((byte) 48, true) && Seq.getField(1).checkType((byte) 48, true) && Seq.getField(2).checkType((byte) 48, true) && Seq.getField(3).checkType((byte) 48, true)) {
				Tag = Seq.getField(I);
				byte[][] OIDRef = new byte[1][];
				ArrayHelper.initArray(OIDRef, 0);
				OIDRef[0] = OID;
				byte[][] ParamsRef = new byte[1][];
				ArrayHelper.initArray(ParamsRef, 0);
				ParamsRef[0] = Params;
				// A nonzero result from processAlgorithmIdentifier is treated as a malformed
				// attribute.
				if (SBPKCS7Utils.processAlgorithmIdentifier(Tag, OIDRef, ParamsRef, false) != 0)
					throw new EElCMSError(9241, "Invalid ATSHashIndex attribute");
				OID = OIDRef[0];
				FHashAlgorithm = SBConstants.getHashAlgorithmByOID(OID);
				I++;
			}
			else {
				if ((Seq.getCount() == 3) && Seq.getField(0).checkType((byte) 48, true) && Seq.getField(1).checkType((byte) 48, true) && Seq.getField(2).checkType((byte) 48, true)) {
					// With no algorithm identifier present, this fixed default constant is used.
					FHashAlgorithm = 28932;
				}
				else
					throw new EElCMSError(9241, "Invalid ATSHashIndex attribute");
			}
			// The order is fixed: certificate hashes, then revocation-data hashes, then attribute
			// hashes.
			Tag2 = (TElASN1ConstrainedTag)(Seq.getField(I));
			readHashes(nestedVars, Tag2, FCertHashes);
			I++;
			Tag2 = (TElASN1ConstrainedTag)(Seq.getField(I));
			readHashes(nestedVars, Tag2, FRevInfoHashes);
			I++;
			Tag2 = (TElASN1ConstrainedTag)(Seq.getField(I));
			readHashes(nestedVars, Tag2, FAttrHashes);
		}
		finally {
			// M is freed even when a check throws; hashes already appended to the lists before the
			// throw stay there.
			Object[] a = {M};
			SBUtils.freeAndNil(a);
			M = (TElASN1ConstrainedTag) a[0];
		}
		
	}
	
	/**
	 * Wraps the encoded response together with the OCSP response type OID, hashes that wrapper
	 * encoding and searches the revocation-data list, the same list crlPresent uses.
	 */
	public final boolean ocspResponsePresent(TElOCSPResponse ocsp) {
		boolean Result;
		
		int i;
		TSBInteger BufSize = new TSBInteger();
		byte[] Buf = new byte[0];
		byte[] Hash;
		TElASN1ConstrainedTag M = null;
		TElASN1SimpleTag Tag;
		TElASN1SimpleTag Tag2;
		boolean Found = false;
		TElHashFunction Hf;
		
		M = new TElASN1ConstrainedTag();
		try {
			// [1] { OCSP response type OID, encoded response } is what gets hashed
			M.setTagId((byte) -95);
			Tag = (TElASN1SimpleTag)(M.getField(M.addField(false)));
			Tag.setTagId((byte) 6);
			Tag.setContent(TByteArrayConst.assign_2(SBOCSPCommon.SB_OID_OCSP_RESPONSE));
			Tag2 = (TElASN1SimpleTag)(M.getField(M.addField(false)));
			// With no header of its own, Tag2 puts the response bytes into the wrapper exactly as
			// ocsp.save produced them.
			Tag2.setWriteHeader(false);
			TSBInteger.assign(0).fpcDeepCopy(BufSize);
			// As in the other checks, the first save into an empty buffer yields the size and the
			// second fills the buffer allocated to it.
			ocsp.save(Buf, 0, BufSize);
			Buf = (byte[]) ArrayHelper.copyArray(Buf, new byte[TSBInteger.assign(BufSize)], false, true);
			ocsp.save(Buf, 0, BufSize);
			Buf = (byte[]) ArrayHelper.copyArray(Buf, new byte[TSBInteger.assign(BufSize)], false, true);
			Tag2.setContent(Buf);
			byte[][] BufRef = new byte[1][];
			ArrayHelper.initArray(BufRef, 0);
			BufRef[0] = Buf;
			SBUtils.releaseArray(BufRef);
			Buf = BufRef[0];
			// BufSize is reset to 0 before the wrapper is measured; afterwards it holds the
			// wrapper's length, which bounds the hash input below.
			TSBInteger.assign(0).fpcDeepCopy(BufSize);
			M.saveToBuffer(Buf, BufSize);
			Buf = (byte[]) ArrayHelper.copyArray(Buf, new byte[TSBInteger.assign(BufSize)], false, true);
			M.saveToBuffer(Buf, BufSize);
			Buf = (byte[]) ArrayHelper.copyArray(Buf, new byte[TSBInteger.assign(BufSize)], false, true);
		}
		finally {
			Object[] a = {M};
			SBUtils.freeAndNil(a);
			M = (TElASN1ConstrainedTag) a[0];
		}
		// Hashing runs after M is freed because Buf already holds the wrapper encoding.
		Hf = new TElHashFunction(FHashAlgorithm, (TElCustomCryptoProvider) null);
		try {
			Hf.update(Buf, 0, TSBInteger.assign(BufSize));
			Hash = Hf.finish();
		}
		finally {
			Object[] a = {Hf};
			SBUtils.freeAndNil(a);
			Hf = (TElHashFunction) a[0];
		}
		byte[][] BufRef2 = new byte[1][];
		ArrayHelper.initArray(BufRef2, 0);
		BufRef2[0] = Buf;
		SBUtils.releaseArray(BufRef2);
		{
			i = -1;
			int stop0 = getRevInfoHashesCount() - 1;
			if (i < stop0)
				do {
					i++;
					if (SBBufferUtils.compareMem(getRevInfoHashes(i), Hash)) {
						Found = true;
						break;
					}
				}
				while (i != stop0);
		}
		Result = Found;
		byte[][] HashRef = new byte[1][];
		ArrayHelper.initArray(HashRef, 0);
		HashRef[0] = Hash;
		SBUtils.releaseArray(HashRef);
		return Result;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
}

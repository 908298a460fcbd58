/*
 * Carries three parts of a control attribute tagged with SB_CMC_OID_IDENTITY_PROOF_V2: a hash
 * algorithm identifier, a MAC algorithm identifier and witness bytes. loadFromBuffer parses an
 * outer tag holding exactly one SEQUENCE of these three elements and builds the identifiers from
 * their tags. saveToBuffer builds that SEQUENCE again from the fields and lets the tag tree do the
 * sizing and copying. Destroy passes both identifiers to freeAndNil, so this object owns whatever
 * identifiers it holds when it is destroyed.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;

import obnorix.Base.SBASN1;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TSBInteger;

public class TElIdentityProofV2Attribute extends TElControlAttribute {

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}

	public final TElAlgorithmIdentifier getHashAlgID() {
		return FHashAlgID;
	}

	public final void setHashAlgID(TElAlgorithmIdentifier value) {
		// Stores the reference as given; Destroy later passes whatever is held to freeAndNil, so
		// callers should not release the same identifier themselves.
		this.FHashAlgID = value;

	}

	public final TElAlgorithmIdentifier getMacAlgID() {
		return FMacAlgID;
	}

	public final void setMacAlgID(TElAlgorithmIdentifier value) {
		// Same ownership as the hash identifier: the stored reference is released by Destroy.
		this.FMacAlgID = value;
	}

	public final byte[] getWitness() {
		return FWitness;
	}

	public final void setWitness(byte[] value) {
		this.FWitness = SBBufferUtils.cloneArray(value);
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker {

		public CreateInvoker(MethodRecord aDelegate) {
			super(aDelegate);
		}

		public CreateInvoker(Object aTarget, String aMethodName, Class[] aParameterTypes) {
			super(aTarget, aMethodName, aParameterTypes);
		}

		public CreateInvoker() {
			super();
		}

		public final TElIdentityProofV2Attribute invoke() {
			return (TElIdentityProofV2Attribute) this.invokeObjectFunc(new Object[] { });
		}
	}

	public static TElIdentityProofV2Attribute create(Class aClass) {
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElIdentityProofV2Attribute create__fpcvirtualclassmethod__(Class aClass) {

		TElIdentityProofV2Attribute result = new TElIdentityProofV2Attribute();
		return result;
	}

	public void Destroy() {
		// Each identifier is released only if set, and the freed slot's value is written back to
		// the field.
		if (FHashAlgID != null) {
			Object[] _ref_FHashAlgID = new Object[1];
			_ref_FHashAlgID[0] = FHashAlgID;
			SBUtils.freeAndNil(_ref_FHashAlgID);
			FHashAlgID = (TElAlgorithmIdentifier) _ref_FHashAlgID[0];
		}

		if (FMacAlgID != null) {
			Object[] _ref_FMacAlgID = new Object[1];
			_ref_FMacAlgID[0] = FMacAlgID;
			SBUtils.freeAndNil(_ref_FMacAlgID);
			FMacAlgID = (TElAlgorithmIdentifier) _ref_FMacAlgID[0];
		}

		super.Destroy();
	}

	TElAlgorithmIdentifier FHashAlgID = null;
	TElAlgorithmIdentifier FMacAlgID = null;
	byte[] FWitness = SBUtils.emptyArray();

	public byte[] getOID() {
		return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_IDENTITY_PROOF_V2);
	}

	public void loadFromBuffer(byte[] buffer, int offset, int length) {

		TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
		try {
			// The outer tag must hold exactly one child, and that child must be constrained so it
			// can be cast below.
			if ((!seq.loadFromBuffer(buffer, offset, length)) || (seq.getCount() != 1)) {
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}

			if (!(seq.getField(0).getIsConstrained())) {
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}

			// expects SEQUENCE { hash alg SEQUENCE, MAC alg SEQUENCE, witness OCTET STRING }
			TElASN1ConstrainedTag inner = (TElASN1ConstrainedTag) seq.getField(0);
			if ((inner.getCount() != 3) || (!inner.getField(0).checkType((byte) 48, true)) || (!inner.getField(1).checkType((byte) 48, true)) || (!inner.getField(2).checkType((byte) 4, false))) {
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}

			// Identifiers built here replace the fields directly, and saveToBuffer and Destroy
			// then use them.
			FHashAlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) inner.getField(0));
			FMacAlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) inner.getField(1));
			// The witness is the content of the third child, without its OCTET STRING header.
			FWitness = ((TElASN1SimpleTag) inner.getField(2)).getContent();

		} finally {

			// seq is freed in finally, so each corrupted-input exception still releases the parsed
			// tree.
			Object[] _ref_seq = new Object[1];
			_ref_seq[0] = seq;
			SBUtils.freeAndNil(_ref_seq);
			seq = (TElASN1ConstrainedTag) _ref_seq[0];

		}

	}

	public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger length) {

		TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
		try {
			// 48 is the SEQUENCE tag; the two constrained fields added next receive the algorithm
			// identifiers in the order loadFromBuffer expects.
			seq.setTagId((byte) 48);
			int o = seq.addField(true);
			FHashAlgID.saveToTag((TElASN1ConstrainedTag) seq.getField(o));

			o = seq.addField(true);
			FMacAlgID.saveToTag((TElASN1ConstrainedTag) seq.getField(o));

			o = seq.addField(false);
			TElASN1SimpleTag field = (TElASN1SimpleTag) seq.getField(o);
			// Its own header is turned off because the content set next is already a complete
			// encoding from writeOctetString, so the tag and length appear only once.
			field.setWriteHeader(false);
			field.setContent(SBASN1.writeOctetString(FWitness));

			// Buffer capacity and the reported size in length are handled by seq.saveToBuffer.
			return seq.saveToBuffer(buffer, offset, length);

		} finally {

			Object[] _ref_seq = new Object[1];
			_ref_seq[0] = seq;
			SBUtils.freeAndNil(_ref_seq);
			seq = (TElASN1ConstrainedTag) _ref_seq[0];

		}

	}

}

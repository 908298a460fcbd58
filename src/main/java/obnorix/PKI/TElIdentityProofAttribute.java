/*
 * Keeps the proof bytes of a control attribute tagged with SB_CMC_OID_IDENTITY_PROOF as the
 * content of an ASN.1 OCTET STRING. loadFromBuffer requires a single non-empty OCTET STRING and
 * keeps its content. saveToBuffer re-encodes that content and copies it into the caller's buffer,
 * using the same size negotiation as the identification attribute. Destroy hands the proof array
 * to the release helper before the parent's cleanup.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBInteger;

public class TElIdentityProofAttribute extends TElControlAttribute {

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}

	public final byte[] getIdentifyProof() {
		return FIdentifyProof;
	}

	public final void setIdentifyProof(byte[] value) {

		// Forwards to setIdentityProof, so both setter names share one storing rule.
		this.setIdentityProof(value);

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

		public final TElIdentityProofAttribute invoke() {
			return (TElIdentityProofAttribute) this.invokeObjectFunc(new Object[] { });
		}
	}

	public static TElIdentityProofAttribute create(Class aClass) {
		CreateInvoker invoker = new CreateInvoker();
		// Dispatches by reflection to create__fpcvirtualclassmethod__ on aClass through a
		// deep-copied CreateInvoker.
		new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElIdentityProofAttribute create__fpcvirtualclassmethod__(Class aClass) {

		TElIdentityProofAttribute result = new TElIdentityProofAttribute();
		return result;
	}

	public void Destroy() {
		// The release helper works on a one-element array, and whatever it leaves in that slot is
		// written back to the field.
		byte[][] _ref_FIdentifyProof = new byte[1][];
		ArrayHelper.initByteArrays(_ref_FIdentifyProof, 0);
		_ref_FIdentifyProof[0] = FIdentifyProof;
		SBUtils.releaseArray(_ref_FIdentifyProof);
		FIdentifyProof = _ref_FIdentifyProof[0];

		super.Destroy();
	}

	byte[] FIdentifyProof = SBUtils.emptyArray();

	public byte[] getOID() {
		return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_IDENTITY_PROOF);
	}

	public void loadFromBuffer(byte[] buffer, int offset, int length) {

		byte[] value = SBStrUtils.sbCopy(buffer, offset, length);
		int valueType = 0;
		int[] _l_valueType = { 0 };
		value = SBASN1Tree.asn1ReadSimpleValue(value, _l_valueType);
		valueType = _l_valueType[0];

		// 4 is the ASN.1 OCTET STRING tag
		if ((value == null) || (value.length == 0) || (valueType != 4)) {
			throw new EElCertificateRequestError("Control attribute values is corrupted");
		}

		FIdentifyProof = value;

	}

	public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger length) {

		boolean result = false;
		byte[] content = SBASN1.writeOctetString(FIdentifyProof);
		try {
			// On return, length always holds the encoded size. Bytes are copied only when that
			// size fits the length passed in, so a false result tells the caller how much room to
			// provide.
			if (!TSBInteger.greater(TSBInteger.assign((content != null) ? content.length : 0), length)) {
				TSBInteger.assign((content != null) ? content.length : 0).fpcDeepCopy(length);
				SBBufferUtils.sbMove(content, 0, buffer, offset, TSBInteger.assign(length));
				result = true;
			} else {
				TSBInteger.assign((content != null) ? content.length : 0).fpcDeepCopy(length);
				result = false;
			}
		} finally {

			// Runs in finally, so the temporary encoding is released even if the copy throws.
			byte[][] _ref_content = new byte[1][];
			ArrayHelper.initByteArrays(_ref_content, 0);
			_ref_content[0] = content;
			SBUtils.releaseArray(_ref_content);

		}

		return result;

	}

	public final void setIdentityProof(byte[] value) {
		// Keeps what cloneArray returns rather than the caller's reference.
		FIdentifyProof = SBBufferUtils.cloneArray(value);
	}

}

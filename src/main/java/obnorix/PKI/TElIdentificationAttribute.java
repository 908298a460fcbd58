/*
 * Holds the raw content of a control attribute tagged with SB_CMC_OID_IDENTIFICATION and moves it
 * to and from its ASN.1 UTF8String encoding. loadFromBuffer unwraps a single simple value and
 * keeps only its content bytes. saveToBuffer wraps those bytes again and copies them out when the
 * caller's buffer is large enough. Instances are built by create, which dispatches through a
 * CreateInvoker to create__fpcvirtualclassmethod__.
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

public class TElIdentificationAttribute extends TElControlAttribute {

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}

	public final byte[] getContent() {
		// Returns the field itself rather than a copy, so changes a caller makes to the array
		// reach this attribute.
		return FContent;
	}

	public final void setContent(byte[] value) {
		// Stores the result of cloneArray rather than the caller's array reference.
		this.FContent = SBBufferUtils.cloneArray(value);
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

		public final TElIdentificationAttribute invoke() {
			return (TElIdentificationAttribute) this.invokeObjectFunc(new Object[] { });
		}
	}

	/**
	 * Points a CreateInvoker at aClass's create__fpcvirtualclassmethod__, which takes one Class
	 * parameter, deep-copies that invoker into a blank one, and casts what it returns.
	 */
	public static TElIdentificationAttribute create(Class aClass) {
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElIdentificationAttribute create__fpcvirtualclassmethod__(Class aClass) {

		// aClass is not consulted; the result is always a plain TElIdentificationAttribute.
		TElIdentificationAttribute result = new TElIdentificationAttribute();
		return result;
	}

	public void Destroy() {
		super.Destroy();
	}

	byte[] FContent = SBUtils.emptyArray();

	public byte[] getOID() {
		return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_IDENTIFICATION);
	}

	public void loadFromBuffer(byte[] buffer, int offset, int length) {

		byte[] value = SBStrUtils.sbCopy(buffer, offset, length);
		int valueType = 0;
		int[] _l_valueType = { 0 };
		// asn1ReadSimpleValue hands back the value's content bytes and reports the tag it found
		// through the one-element array.
		value = SBASN1Tree.asn1ReadSimpleValue(value, _l_valueType);
		valueType = _l_valueType[0];

		// 12 is the ASN.1 UTF8String tag
		if ((value == null) || (value.length == 0) || (valueType != 12)) {
			// An empty UTF8String is refused too, so the attribute can never load zero-length
			// content.
			throw new EElCertificateRequestError("Control attribute values is corrupted");
		}

		FContent = value;

	}

	public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger length) {

		boolean result = false;
		// length is in and out: on entry it is the space available at offset, and on exit it is
		// the encoded size. For example, if the encoding is 7 bytes and length is 10, the 7 bytes
		// are copied, length becomes 7 and the result is true. If length is 5, nothing is copied,
		// length becomes 7 and the result is false, so the caller can size a buffer and call
		// again.
		byte[] content = SBASN1.writeUTF8String(FContent);
		if (!TSBInteger.greater(TSBInteger.assign((content != null) ? content.length : 0), length)) {
			TSBInteger.assign((content != null) ? content.length : 0).fpcDeepCopy(length);
			SBBufferUtils.sbMove(content, 0, buffer, offset, TSBInteger.assign(length));
			result = true;
		} else {
			TSBInteger.assign((content != null) ? content.length : 0).fpcDeepCopy(length);
			result = false;
		}

		byte[][] _ref_content = new byte[1][];
		ArrayHelper.initByteArrays(_ref_content, 0);
		_ref_content[0] = content;
		SBUtils.releaseArray(_ref_content);

		return result;

	}

}

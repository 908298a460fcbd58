/*
 * Holds the list of body-part numbers for the CMC batch-requests control attribute and converts it
 * to and from DER. loadFromBuffer expects a container with exactly one SEQUENCE of INTEGERs and
 * copies them in order. saveToBuffer writes the list back as a SEQUENCE with one INTEGER per
 * entry. The getter and setter expose the list, and getOID identifies the attribute.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBInteger;

public class TElBatchRequestsAttribute extends TElControlAttribute {

	/**
	 * Body-part numbers in encoding order; an empty array encodes an empty SEQUENCE.
	 */
	int[] FBodyPartList;

	static {
        fpc_init_typed_consts_helper();
    }

	/**
	 * Builds an invoker bound to the given class and its create__fpcvirtualclassmethod__ factory,
	 * copies it into __Invoker, and calls it with no arguments to obtain the instance.
	 */
	public static TElBatchRequestsAttribute create(Class __Self) {
		CreateInvoker __Invoker = new CreateInvoker();
		(new CreateInvoker(__Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(__Invoker);
		return __Invoker.invoke();
	}

	public static TElBatchRequestsAttribute create__fpcvirtualclassmethod__(Class __Self) {
		return new TElBatchRequestsAttribute();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public TElBatchRequestsAttribute() {
		super();
		FBodyPartList = new int[0];
	}

	/**
	 * The list goes through a one-element holder so releaseArray can replace the reference before
	 * the base class is destroyed.
	 */
	@Override
	public void Destroy() {
		int[][] __ArrayPtr_FBodyPartList = new int[1][];
		ArrayHelper.fillEmpty(__ArrayPtr_FBodyPartList, 0);
		__ArrayPtr_FBodyPartList[0] = FBodyPartList;
        SBUtils.releaseArray(__ArrayPtr_FBodyPartList);
        FBodyPartList = __ArrayPtr_FBodyPartList[0];
		super.Destroy();
	}

	/**
	 * Returns the field itself, so changes to the returned array change this attribute.
	 */
	final public int[] getBodyPartList() {
		return FBodyPartList;
	}

	@Override
	public byte[] getOID() {
		return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_BATCH_REQUESTS);
	}

	/**
	 * Any structural problem raises EElCertificateRequestError: the parse failing, a field count
	 * other than one, a non-SEQUENCE (tag 48) child, or any element that is not an INTEGER (tag
	 * 2). The list is resized before the elements are checked, so a failure partway leaves it
	 * holding the values read so far. The parse tree is freed in the finally block either way.
	 */
	@Override
	public void loadFromBuffer(byte[] ABuffer, int ASize, int AOffset) {
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		TElASN1ConstrainedTag sequence = null;
		TElASN1SimpleTag element = null;
		int lastIndex = 0;
		int value = 0;
		try
		{
			if (!tag.loadFromBuffer(ABuffer, ASize, AOffset) || ( tag.getCount() !=  1)) {
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			sequence = (TElASN1ConstrainedTag) tag.getField(0);
			if (!sequence.checkType((byte) 48, true)) {
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			// Sizing the list to the SEQUENCE length first means an empty SEQUENCE yields an empty
			// list, and the loop below is skipped.
			FBodyPartList = (int[]) ArrayHelper.resize(FBodyPartList, new int[sequence.getCount()], false, true);
			lastIndex = sequence.getCount() - 1;
			if (lastIndex >= 0) {
				int index = -1;
				do {
					index++;
					element = (TElASN1SimpleTag) sequence.getField(index);
					if (!element.checkType((byte) 2, false)) {
						throw new EElCertificateRequestError("Control attribute values is corrupted");
					}
					value = SBASN1Tree.asn1ReadInteger(element);
					FBodyPartList[index] = value;
				} while (!(lastIndex <= index));
			}
		}
		finally
		{
			Object[] tempVarB = new Object[]{tag};
			SBUtils.freeAndNil(tempVarB);
			tag = (TElASN1ConstrainedTag)tempVarB[0];
		}
	}

	/**
	 * Returns whatever the tag's own saveToBuffer reports. For example, the list {1, 4} becomes
	 * SEQUENCE { INTEGER 1, INTEGER 4 }.
	 */
	@Override
	public boolean saveToBuffer(byte[] ABuffer, int AOffset, TSBInteger ASize) {
		boolean result = false;
		TElASN1SimpleTag element = null;
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		int lastIndex = 0;
		try
		{
			tag.setTagId((byte) 48);

			lastIndex = (FBodyPartList != null ? FBodyPartList.length : 0) - 1;
			if (lastIndex >= 0) {
				int index = -1;
				do {
					index++;
					element = (TElASN1SimpleTag) tag.getField(tag.addField(false));
					SBASN1Tree.asn1WriteInteger(element, FBodyPartList[index]);
				} while (!(lastIndex <= index));
			}
			result = tag.saveToBuffer(ABuffer, AOffset, ASize);
		}
		finally
		{
			Object[] tempVarB = new Object[]{tag};
			SBUtils.freeAndNil(tempVarB);
			tag = (TElASN1ConstrainedTag)tempVarB[0];
		}
		return result;
	}

	/**
	 * Stores a copy, so later changes to the caller's array do not affect this attribute.
	 */
	final public void setBodyPartList(int[] Value) {
		FBodyPartList = SBBufferUtils.cloneArray(Value);
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord __InvData) {
			super(__InvData);
		}
		public CreateInvoker(Object target, String method, Class[] parameterTypes) {
			super(target, method, parameterTypes);
		}
		public CreateInvoker() {
		}
		public final TElBatchRequestsAttribute invoke() {
			return (TElBatchRequestsAttribute)invokeObjectFunc(new Object[]{});
		}
	}
}

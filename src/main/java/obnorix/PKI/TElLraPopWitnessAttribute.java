/*
 * Control attribute holding a body part id and a list of body ids, stored as ASN.1 SEQUENCE {
 * INTEGER, SEQUENCE OF INTEGER } under the LRA POP witness OID. loadFromBuffer checks that shape
 * and fills the two fields, and saveToBuffer builds the same sequence from them. Instances are
 * meant to come from create, which calls the create__fpcvirtualclassmethod__ method found on the
 * class passed in, through CreateInvoker.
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

public class TElLraPopWitnessAttribute extends TElControlAttribute {

	static {
		fpc_init_typed_consts_helper();
	}

	public static TElLraPopWitnessAttribute create(Class cls) {
		TElLraPopWitnessAttribute.CreateInvoker invoker = null;
		// The empty invoker receives the class binding from the second invoker through
		// fpcDeepCopy, and invoke then casts the returned object.
		invoker = new TElLraPopWitnessAttribute.CreateInvoker();
		// dispatches to create__fpcvirtualclassmethod__ of the given class
		new TElLraPopWitnessAttribute.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class})
				.fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElLraPopWitnessAttribute create__fpcvirtualclassmethod__(Class cls) {
		return new TElLraPopWitnessAttribute();
	}

	/**
	 * Starts as an empty array. setBodyIds stores a copy of its argument, but getBodyIds returns
	 * this array itself, so edits made by a caller change the attribute.
	 */
	int[] FBodyIds;
	int FBodyPartId;

	public TElLraPopWitnessAttribute() {
		super();
		FBodyPartId = 0;
		FBodyIds = new int[0];
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		final int[][] bodyIdsRef = new int[1][];
		ArrayHelper.initIntArrays(bodyIdsRef, 0);
		// The array goes through a one-element holder so releaseArray can replace the reference,
		// and the field keeps whatever the holder holds afterwards.
		bodyIdsRef[0] = FBodyIds;
		SBUtils.releaseArray(bodyIdsRef);
		FBodyIds = bodyIdsRef[0];
		super.Destroy();
	}

	public final int[] getBodyIds() {
		return FBodyIds;
	}

	public final int getBodyPartId() {
		return FBodyPartId;
	}

	@Override
	public byte[] getOID() {
		return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_LRA_POP_WITNESS);
	}

	@Override
	public void loadFromBuffer(byte[] buffer, int offset, int size) {
		TElASN1ConstrainedTag tag = null;
		tag = TElASN1ConstrainedTag.createInstance();
		TElASN1ConstrainedTag auxTag = null;
		try {
			if (!tag.loadFromBuffer(buffer, offset, size)) {
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			// The loaded tag must hold exactly one constructed child, a SEQUENCE (48) of two
			// fields: an INTEGER (2) and a constructed SEQUENCE of ids. Any other shape throws
			// EElCertificateRequestError.
			if ((tag.getCount() != 1) || !tag.getField(0).getIsConstrained()) {
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			auxTag = (TElASN1ConstrainedTag) tag.getField(0);
			if (!auxTag.checkType((byte) 48, true) || (auxTag.getCount() != 2)
					|| !auxTag.getField(0).checkType((byte) 2, false)
					|| !auxTag.getField(1).checkType((byte) 48, true)) {
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			FBodyPartId = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) auxTag.getField(0));
			TElASN1ConstrainedTag bodyIds = (TElASN1ConstrainedTag) auxTag.getField(1);
			// Sizes the array to the entry count. A constructed entry is not read, so its slot
			// keeps whatever value the resize left there.
			FBodyIds = (int[]) ArrayHelper.resizeArray(FBodyIds, new int[bodyIds.getCount()], false, true);
			for (int i = 0, stop = bodyIds.getCount() - 1; i <= stop; i++) {
				if (!bodyIds.getField(i).getIsConstrained()) {
					FBodyIds[i] = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) bodyIds.getField(i));
				}
			}
		} finally {
			// Only the root tag is freed, since auxTag and bodyIds are children of it.
			final Object[] tagRef = {tag};
			SBUtils.freeAndNil(tagRef);
			tag = (TElASN1ConstrainedTag) tagRef[0];
		}
	}

	@Override
	public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger size) {
		boolean result = false;
		TElASN1ConstrainedTag tag = null;
		tag = TElASN1ConstrainedTag.createInstance();
		try {
			tag.setTagId((byte) 48);
			// addField(false) adds a primitive child and returns its index, which getField uses to
			// reach the new INTEGER.
			SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) tag.getField(tag.addField(false)), FBodyPartId);
			TElASN1ConstrainedTag bodyIds = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
			bodyIds.setTagId((byte) 48);
			// A null FBodyIds is treated as empty, so the inner SEQUENCE is then written with no
			// entries.
			for (int i = 0, stop = (FBodyIds != null ? FBodyIds.length : 0) - 1; i <= stop; i++) {
				SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) bodyIds.getField(bodyIds.addField(false)), FBodyIds[i]);
			}
			result = tag.saveToBuffer(buffer, offset, size);
		} finally {
			final Object[] tagRef = {tag};
			SBUtils.freeAndNil(tagRef);
			tag = (TElASN1ConstrainedTag) tagRef[0];
		}
		return result;
	}

	public final void setBodyIds(int[] value) {
		FBodyIds = SBBufferUtils.cloneArray(value);
	}

	public final void setBodyPartId(int value) {
		FBodyPartId = value;
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord proc) {
			super(proc);
		}

		public CreateInvoker(Object instance, String name, Class[] paramsTypes) {
			super(instance, name, paramsTypes);
		}

		public CreateInvoker() {
			super();
		}

		public final TElLraPopWitnessAttribute invoke() {
			return (TElLraPopWitnessAttribute) invokeObjectFunc(new Object[0]);
		}
	}

}

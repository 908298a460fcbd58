/*
 * Body-part reference holding a path of numbers, each step one level deeper, stored as a SEQUENCE
 * of INTEGERs. loadFromTag reads every child of a constructed tag in order, and saveToTag writes
 * the path back into one. The setter copies its input, but the array constructor keeps the
 * caller's array as given.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElBodyPartPath extends TElBodyPartReference {

	int[] FBodyPartPath;

	static {
        fpc_init_typed_consts_helper();
    }

	public TElBodyPartPath() {
		super();
		FBodyPartPath = new int[0];
	}

	public TElBodyPartPath(int[] ABodyPartPath) {
		super();
		FBodyPartPath = ABodyPartPath;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		int[][] __ArrayPtr_FBodyPartPath = new int[1][];
		ArrayHelper.fillEmpty(__ArrayPtr_FBodyPartPath, 0);
		__ArrayPtr_FBodyPartPath[0] = FBodyPartPath;
        SBUtils.releaseArray(__ArrayPtr_FBodyPartPath);
        FBodyPartPath = __ArrayPtr_FBodyPartPath[0];
		super.Destroy();
	}

	final public int[] getBodyPartPath() {
		return FBodyPartPath;
	}

	/**
	 * Only the container tag's type is checked; each child is cast to a simple tag and read as an
	 * INTEGER. An empty constructed tag yields an empty path.
	 */
	@Override
	public void loadFromTag(TElASN1CustomTag ATag) {
		TElASN1ConstrainedTag constrainedTag = null;
		if (!(ATag instanceof TElASN1ConstrainedTag)) {
			throw new EElCertificateRequestError("Wrong ASN.1 tag type");
		}
		constrainedTag = (TElASN1ConstrainedTag) ATag;
		FBodyPartPath = (int[]) ArrayHelper.resize(FBodyPartPath, new int[constrainedTag.getCount()], false, true);
		int lastIndex = constrainedTag.getCount() - 1;
		if (lastIndex >= 0) {
			int index = -1;
			do {
				index++;
				int value = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) constrainedTag.getField(index));
				FBodyPartPath[index] = value;
			} while (!(lastIndex <= index));
		}
	}

	/**
	 * An empty or null path is refused, because the encoding needs at least one value. The tag id
	 * is forced to SEQUENCE (48), and one INTEGER field is appended per step; for example, {1, 3}
	 * gives two fields.
	 */
	@Override
	public void saveToTag(TElASN1CustomTag ATag) {
		TElASN1ConstrainedTag constrainedTag = null;
		if ((FBodyPartPath == null) || ( FBodyPartPath.length ==  0)) {
			throw new EElCertificateRequestError("BodyPartPath property should contain at least one value");
		}
		if (!(ATag instanceof TElASN1ConstrainedTag)) {
			throw new EElCertificateRequestError("Wrong ASN.1 tag type");
		}
		constrainedTag = (TElASN1ConstrainedTag) ATag;
		constrainedTag.setTagId((byte) 48);

		int index = -1;
		int dim = ((FBodyPartPath != null) ? FBodyPartPath.length : 0) - 1;
		while (dim > index) {
			index++;
			SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)constrainedTag.getField(constrainedTag.addField(false)), FBodyPartPath[index]);
		}
	}

	final public void setBodyPartPath(int[] Value) {
		FBodyPartPath = SBBufferUtils.cloneArray(Value);
	}
}

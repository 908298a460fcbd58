/*
 * Body-part reference holding a single number, read from and written to one ASN.1 INTEGER tag.
 */
package obnorix.PKI;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElBodyPartID extends TElBodyPartReference {

	int FBodyPartID;

	static {
        fpc_init_typed_consts_helper();
    }

	public TElBodyPartID() {
		super();
		FBodyPartID = 0;
	}

	public TElBodyPartID(int ABodyPartID) {
		super();
		FBodyPartID = ABodyPartID;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

	final public int getBodyPartID() {
		return FBodyPartID;
	}

	/**
	 * Rejects any tag that is not a simple tag before reading, so a constructed SEQUENCE cannot be
	 * loaded as a single ID.
	 */
	@Override
	public void loadFromTag(TElASN1CustomTag ATag) {
		TElASN1SimpleTag simpleTag = null;
		if (!(ATag instanceof TElASN1SimpleTag)) {
			throw new EElCertificateRequestError("Wrong ASN.1 tag type");
		}
		simpleTag = (TElASN1SimpleTag) ATag;
		FBodyPartID = SBASN1Tree.asn1ReadInteger(simpleTag);
	}

	/**
	 * Requires a simple tag that the caller has already created, and writes FBodyPartID into it as
	 * an INTEGER.
	 */
	@Override
	public void saveToTag(TElASN1CustomTag ATag) {
		TElASN1SimpleTag simpleTag = null;
		if (!(ATag instanceof TElASN1SimpleTag)) {
			throw new EElCertificateRequestError("Wrong ASN.1 tag type");
		}
		simpleTag = (TElASN1SimpleTag) ATag;
		SBASN1Tree.asn1WriteInteger(simpleTag, FBodyPartID);
	}

	final public void setBodyPartID(int Value) {
		FBodyPartID = Value;
	}
}

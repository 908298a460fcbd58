package obnorix.PKI;

import obnorix.Base.SBConstants;
import obnorix.Base.TByteArrayConst;

/**
 * CMC control attribute whose value is the proof-of-possession link witness value: a single
 * OCTET STRING, read and written as the sender nonce's (getNonce and setNonce hold it).
 */
public class TElPopLinkWitnessAttribute extends TElSenderNonceAttribute {

    @Override
    public byte[] getOID() {
        return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_POP_LINK_WITNESS);
    }

    public static TElPopLinkWitnessAttribute create__fpcvirtualclassmethod__(Class cls) {
        return new TElPopLinkWitnessAttribute();
    }
}

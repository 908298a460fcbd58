/*
 * Identifies the GOST R 34.11-94 hash algorithm by its OID and writes a NULL parameters field.
 * setAlgorithmOID accepts only that OID and derives FAlgorithm from the hash lookup, and the
 * constructor goes through it.
 */
package obnorix.Base;

public class TElGOST3411AlgorithmIdentifier extends TElAlgorithmIdentifier {

    @Override
    public void assign(TElAlgorithmIdentifier AIdentifier) {
        super.assign(AIdentifier);

        if (!(AIdentifier instanceof TElGOST3411AlgorithmIdentifier))
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");

    }

    @Override
    public boolean checkAlgorithmOID(byte[] AOID) {
        // Exactly one OID is accepted, so any other value fails setAlgorithmOID's check.
        return SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_GOST_R3411_1994);
    }

    @Override
    public boolean getIsHashAlgorithm() {
        return true;
    }

    @Override
    public void loadParameters(TElASN1ConstrainedTag AParams) {
        super.loadParameters(AParams);
    }

    @Override
    public void saveParameters(TElASN1ConstrainedTag AParams) {
        // NULL parameters
        AParams.addField(false);
        // Index 1 assumes the algorithm OID is already field 0, so that the NULL follows it.
        AParams.getField(1).setTagId((byte) 5);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }

    public TElGOST3411AlgorithmIdentifier() {
        setAlgorithmOID(TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3411_1994));
    }

    @Override
    public void setAlgorithmOID(byte[] AValue) {
        // A non-matching OID is silently ignored, leaving FAlgorithmOID and FAlgorithm as they
        // were.
        if (checkAlgorithmOID(AValue)) {
            int alg = SBConstants.getHashAlgorithmByOID(AValue);
            FAlgorithmOID = SBBufferUtils.cloneArray(AValue);
            FAlgorithm = alg;
        }
    }
}

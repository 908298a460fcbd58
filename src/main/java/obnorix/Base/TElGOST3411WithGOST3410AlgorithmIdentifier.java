/*
 * Identifies the GOST R 34.11-94 with GOST R 34.10 signature algorithm and accepts both the 1994
 * and 2001 combined OIDs. It reports a fixed signature hash code, allows only absent or NULL
 * parameters when loading, and writes no parameters field when saving.
 */
package obnorix.Base;

public class TElGOST3411WithGOST3410AlgorithmIdentifier extends TElAlgorithmIdentifier {

    @Override
    public boolean checkAlgorithmOID(byte[] AOID)
    {
        return SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994) || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001);
    }

    @Override
    public boolean getIsSignatureAlgorithm()
    {
        return true;
    }

    @Override
    public int getSignatureHashAlgorithm()
    {
        // Returns the same fixed code for both accepted OIDs.
        return 28940;
    }

    @Override
    public void loadParameters(TElASN1ConstrainedTag AParams)
    {
        // parameters must be absent or NULL (tag 5)
        if ((AParams.getCount() != 1) && ((AParams.getCount() != 2) || !AParams.getField(1).checkType((byte) 5, false)))
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
    }

    @Override
    public void saveParameters(TElASN1ConstrainedTag AParams)
    {
        // No parameters field is written, which is the count-1 form that loadParameters accepts.
        return;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {

    }


    @Override
    public void assign(TElAlgorithmIdentifier AIdentifier)
    {
        super.assign(AIdentifier);
    }

    public TElGOST3411WithGOST3410AlgorithmIdentifier() {
        // Defaults to the 1994 combined OID, with FAlgorithm set to the fixed code 25.
        FAlgorithmOID = TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994);
        FAlgorithm = 25;
    }
}

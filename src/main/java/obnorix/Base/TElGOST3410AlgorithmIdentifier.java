/*
 * Holds a GOST R 34.10 public-key algorithm identifier with three parameter-set OIDs (public key,
 * digest and encryption) and converts them to and from the ASN.1 parameters field. loadParameters
 * reads either a NULL or a SEQUENCE of two or three OIDs from field 1 of AParams, and
 * saveParameters writes that SEQUENCE back as field 1. The setters and assign store copies of the
 * arrays they receive, while the getters return the stored arrays themselves.
 * TElGOST2001KeyMaterial moves these three values between an identifier and its key.
 */
package obnorix.Base;

public class TElGOST3410AlgorithmIdentifier extends TElAlgorithmIdentifier {

    /**
     * These fields hold raw OID content bytes without tag or length, and the constructor fills all
     * three with defaults.
     */
    byte[] FPublicKeyParamSet;
    byte[] FDigestParamSet;
    byte[] FEncryptionParamSet;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {

    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    @Override
    public void assign(TElAlgorithmIdentifier AIdentifier)
    {
        // The base fields are copied first, and the type check that follows throws for any other
        // identifier type.
        super.assign(AIdentifier);

        if (AIdentifier instanceof TElGOST3410AlgorithmIdentifier)
        {
            FPublicKeyParamSet = SBBufferUtils.cloneArray(((TElGOST3410AlgorithmIdentifier) AIdentifier).getPublicKeyParamSet());
            FDigestParamSet = SBBufferUtils.cloneArray(((TElGOST3410AlgorithmIdentifier) AIdentifier).getDigestParamSet());
            FEncryptionParamSet = SBBufferUtils.cloneArray(((TElGOST3410AlgorithmIdentifier) AIdentifier).getEncryptionParamSet());
        } else
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
    }

    @Override
    public boolean checkAlgorithmOID(byte[] AOID)
    {
        // Accepts both the 1994 and the 2001 OID, while the constructor sets the 1994 one.
        return SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_GOST_R3410_1994) || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_GOST_R3410_2001);
    }

    public byte[] getDigestParamSet()
    {
        return FDigestParamSet;
    }

    public byte[] getEncryptionParamSet()
    {
        return FEncryptionParamSet;
    }

    @Override
    public boolean getIsPublicKeyAlgorithm()
    {
        return true;
    }

    public byte[] getPublicKeyParamSet()
    {
        return FPublicKeyParamSet;
    }

    @Override
    public void loadParameters(TElASN1ConstrainedTag AParams)
    {
        TElASN1ConstrainedTag paramsTag;

        // tags: 5 = NULL, 48 = SEQUENCE, 6 = OBJECT IDENTIFIER
        if (AParams.getCount() >= 2)
        {
            // A NULL in field 1, like fewer than two fields, leaves all three parameter sets at
            // their current values.
            if (!AParams.getField(1).checkType((byte) 5, false))
            {
                if (!AParams.getField(1).checkType((byte) 48, true))
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                paramsTag = (TElASN1ConstrainedTag) AParams.getField(1);
                // Example: SEQUENCE {OID, OID} passes, while SEQUENCE {OID}, four elements, or a
                // non-OID in either of the first two places throws.
                if ((paramsTag.getCount() < 2) || (paramsTag.getCount() > 3) || !paramsTag.getField(0).checkType((byte) 6, false) || !paramsTag.getField(1).checkType((byte) 6, false))
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

                if ((paramsTag.getCount() == 3) && !paramsTag.getField(2).checkType((byte) 6, false))
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

                // getContent yields the OID body bytes, which are stored without copying.
                FPublicKeyParamSet = ((TElASN1SimpleTag) paramsTag.getField(0)).getContent();
                FDigestParamSet = ((TElASN1SimpleTag) paramsTag.getField(1)).getContent();

                // A two-OID sequence resets the encryption set to the default CP-A constant, even
                // if another value was set earlier.
                if (paramsTag.getCount() != 3)
                    FEncryptionParamSet = TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A);
                else
                    FEncryptionParamSet = ((TElASN1SimpleTag) paramsTag.getField(2)).getContent();
            }
        }
    }

    @Override
    public void saveParameters(TElASN1ConstrainedTag AParams)
    {
        TElASN1ConstrainedTag paramsTag;

        // Unless both required OIDs are non-empty, nothing is written and AParams gets no
        // parameters field.
        if ((FPublicKeyParamSet == null) || (FPublicKeyParamSet.length <= 0))
            return;

        if ((FDigestParamSet == null) || (FDigestParamSet.length <= 0))
            return;

        // AParams must already hold one field, the algorithm OID, so that the new constructed tag
        // lands at index 1.
        AParams.addField(true);
        paramsTag = (TElASN1ConstrainedTag) AParams.getField(1);
        paramsTag.setTagId((byte) 48);

        paramsTag.addField(false);
        paramsTag.getField(0).setTagId((byte) 6);
        ((TElASN1SimpleTag) paramsTag.getField(0)).setContent(SBBufferUtils.cloneArray(FPublicKeyParamSet));

        paramsTag.addField(false);
        paramsTag.getField(1).setTagId((byte) 6);
        ((TElASN1SimpleTag) paramsTag.getField(1)).setContent(SBBufferUtils.cloneArray(FDigestParamSet));

        // A null or empty encryption set produces a two-element sequence, which loadParameters
        // later reads back as the default CP-A.
        if ((FEncryptionParamSet != null) && (FEncryptionParamSet.length > 0))
        {
            paramsTag.addField(false);
            paramsTag.getField(2).setTagId((byte) 6);
            ((TElASN1SimpleTag) paramsTag.getField(2)).setContent(SBBufferUtils.cloneArray(FEncryptionParamSet));
        }
    }

    @Override
    public void setAlgorithmOID(byte[] AValue)
    {
        super.setAlgorithmOID(AValue);
    }

    public final void setDigestParamSet(byte[] AValue)
    {
        // The input is copied, so later changes the caller makes to its array do not reach the
        // identifier.
        FDigestParamSet = SBBufferUtils.cloneArray(AValue);
    }

    public final void setEncryptionParamSet(byte[] AValue)
    {
        FEncryptionParamSet = SBBufferUtils.cloneArray(AValue);
    }

    public final void setPublicKeyParamSet(byte[] AValue)
    {
        FPublicKeyParamSet = SBBufferUtils.cloneArray(AValue);
    }

    public TElGOST3410AlgorithmIdentifier()
    {
        // The defaults are the 1994 algorithm OID with the CP-A public-key, CP digest and CP-A
        // encryption parameter sets, and FAlgorithm is set to the fixed code 29700.
        FAlgorithmOID = TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_1994);
        FAlgorithm  = 29700;
        FPublicKeyParamSet = TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_A);
        FDigestParamSet = TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP);
        FEncryptionParamSet = TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A);
    }
}

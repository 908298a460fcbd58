/*
 * Stores three byte-array values P, Q and G next to the inherited algorithm OID, and converts them
 * to and from an ASN.1 parameters tag. loadParameters expects a two-field tag whose second field
 * is a constructed tag of type 48 holding at least three type-2 simple fields, read in the order
 * P, G, Q. saveParameters appends that second field and writes the same order back, so a save
 * followed by a load restores the same values. assign and the setters store arrays returned by
 * cloneArray, while the getters return the stored array itself. Destroy releases all three arrays
 * before the base cleanup.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElDHAlgorithmIdentifier extends TElAlgorithmIdentifier {
    /**
     * The constructor starts all three as empty arrays, so they are non-null until a load, assign
     * or setter replaces them.
     */
    byte[] FP;
    byte[] FQ;
    byte[] FG;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElDHAlgorithmIdentifier() {
        super();
        // Fixes the OID and the algorithm code for every instance; checkAlgorithmOID compares
        // against the same OID constant.
        FAlgorithmOID = TByteArrayConst.assign_2(SBConstants.SB_OID_DH);
        FAlgorithm = 6;
        FP = new byte[0];
        FQ = new byte[0];
        FG = new byte[0];
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        {
            // releaseArray takes its argument by reference, so the array goes in through a
            // one-slot holder and the field is reassigned with whatever releaseArray leaves in the
            // slot.
            byte[][] pByteArrayParam1 = new byte[1][];
            ArrayHelper.ensureSlot(pByteArrayParam1, 0);
            pByteArrayParam1[0] = FP;
            SBUtils.releaseArray(pByteArrayParam1);
            FP = pByteArrayParam1[0];
        }
        {
            byte[][] pByteArrayParam1 = new byte[1][];
            ArrayHelper.ensureSlot(pByteArrayParam1, 0);
            pByteArrayParam1[0] = FQ;
            SBUtils.releaseArray(pByteArrayParam1);
            FQ = pByteArrayParam1[0];
        }
        {
            byte[][] pByteArrayParam1 = new byte[1][];
            ArrayHelper.ensureSlot(pByteArrayParam1, 0);
            pByteArrayParam1[0] = FG;
            SBUtils.releaseArray(pByteArrayParam1);
            FG = pByteArrayParam1[0];
        }
        // Base cleanup runs only after P, Q and G have been released.
        super.Destroy();
    }

    @Override
    public void assign(TElAlgorithmIdentifier Source) {
        super.assign(Source);
        // super.assign has already run at this point, so a source of the wrong subclass gets its
        // base state copied before this exception is thrown.
        if (!(Source instanceof TElDHAlgorithmIdentifier))
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
        TElDHAlgorithmIdentifier SourceT = (TElDHAlgorithmIdentifier) Source;

        FP = SBBufferUtils.cloneArray(SourceT.FP);
        FQ = SBBufferUtils.cloneArray(SourceT.FQ);
        FG = SBBufferUtils.cloneArray(SourceT.FG);
    }

    @Override
    public boolean checkAlgorithmOID(byte[] OID) {
        boolean result;
        // Compares byte content, not array identity, and accepts only the OID constant set in the
        // constructor.
        result = SBBufferUtils.compareContent(OID, SBConstants.SB_OID_DH);
        return result;
    }

    /**
     * Returns the stored array itself, so writing into the result changes this identifier; getP
     * and getQ behave the same way.
     */
    public byte[] getG() {
        byte[] result;
        result = FG;
        return result;
    }

    @Override
    public boolean getIsEncryptionAlgorithm() {
        boolean result;
        result = true;
        return result;
    }

    @Override
    public boolean getIsPublicKeyAlgorithm() {
        boolean result;
        result = true;
        return result;
    }

    /**
     * Reported as a public-key and encryption algorithm, never as a signature algorithm.
     */
    @Override
    public boolean getIsSignatureAlgorithm() {
        boolean result;
        result = false;
        return result;
    }

    public byte[] getP() {
        byte[] result;
        result = FP;
        return result;
    }

    public byte[] getQ() {
        byte[] result;
        result = FQ;
        return result;
    }

    @Override
    public void loadParameters(TElASN1ConstrainedTag Ptag) {
        TElASN1ConstrainedTag Parameters;
        // Ptag must hold exactly two fields; field 0 is not read here, and field 1 must pass
        // checkType for type 48 before the cast on the next line.
        if (Ptag.getCount() != 2)
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
        if (!Ptag.getField(1).checkType((byte) 48, true))
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
        Parameters = (TElASN1ConstrainedTag) Ptag.getField(1);
        // Fields beyond the first three are allowed and ignored; each of the first three must be a
        // type-2 simple tag, which keeps the casts to TElASN1SimpleTag below valid.
        if (Parameters.getCount() < 3 || !Parameters.getField(0).checkType((byte) 2,
                false) || (!Parameters.getField(1).checkType((byte) 2,
                false) || !Parameters.getField(2).checkType((byte) 2, false)))
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
        // The read order is P, G, Q, matching saveParameters; changing it on only one side would
        // swap G and Q on a round trip.
        FP = SBAlgorithmIdentifier.readASN1TagData((TElASN1SimpleTag) Parameters.getField(0));
        FG = SBAlgorithmIdentifier.readASN1TagData((TElASN1SimpleTag) Parameters.getField(1));
        FQ = SBAlgorithmIdentifier.readASN1TagData((TElASN1SimpleTag) Parameters.getField(2));
    }

    @Override
    public void saveParameters(TElASN1ConstrainedTag Ptag) {
        TElASN1ConstrainedTag Parameters;
        // The new field is read back at index 1, so Ptag is expected to hold exactly one field on
        // entry.
        Ptag.addField(true);
        Parameters = (TElASN1ConstrainedTag) Ptag.getField(1);
        Parameters.setTagId((byte) 48);
        Parameters.addField(false);
        Parameters.getField(0).setTagId((byte) 2);
        Parameters.addField(false);
        Parameters.getField(1).setTagId((byte) 2);
        Parameters.addField(false);
        Parameters.getField(2).setTagId((byte) 2);
        // The values are written in the order P, G, Q, the same order loadParameters reads them.
        SBAlgorithmIdentifier.writeASN1TagData((TElASN1SimpleTag) Parameters.getField(0), FP);
        SBAlgorithmIdentifier.writeASN1TagData((TElASN1SimpleTag) Parameters.getField(1), FG);
        SBAlgorithmIdentifier.writeASN1TagData((TElASN1SimpleTag) Parameters.getField(2), FQ);
    }

    /**
     * Each setter stores the result of cloneArray rather than the caller's array.
     */
    public final void setG(byte[] newValue) {
        FG = SBBufferUtils.cloneArray(newValue);
    }

    public final void setP(byte[] newValue) {
        FP = SBBufferUtils.cloneArray(newValue);
    }

    public final void setQ(byte[] newValue) {
        FQ = SBBufferUtils.cloneArray(newValue);
    }

}

/*
 * Holds the parameters of an elliptic-curve public-key algorithm identifier and converts them to
 * and from an ASN.1 tree. loadParameters reads field 1 of the parameters tag in one of three
 * forms: an OBJECT IDENTIFIER naming a curve (kept in FCurve), a NULL marking an implicit curve,
 * or a SEQUENCE giving the curve explicitly (field, coefficients, seed, base point, order,
 * optional cofactor and hash). saveParameters writes the same three forms back, choosing among
 * them from FImplicitCurve, FSpecifiedCurve and whether FCurve is empty, and estimateOutputSize
 * makes the same choice to size the result. The constructor sets the algorithm OID that
 * checkAlgorithmOID accepts, while setters, assign and Destroy manage the stored byte arrays.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElECAlgorithmIdentifier extends TElAlgorithmIdentifier {
    /**
     * Sets the algorithm OID to the same EC key constant that checkAlgorithmOID compares against,
     * so a new instance passes its own check.
     */
    public TElECAlgorithmIdentifier() {
        setAlgorithmOID( TByteArrayConst.assign_2(SBConstants.SB_OID_EC_KEY));
    }

    /**
     * Each byte-array field is put in a one-element holder so SBUtils.releaseArray can replace the
     * reference, and whatever it leaves in the slot is written back to the field; the base class
     * is destroyed last, after all eleven arrays here.
     */
    @Override
    public void Destroy() {
        { byte[][] holder = new byte[1][];ArrayHelper.initEntry(holder, 0); holder[0] = FCurve; SBUtils.releaseArray(holder); FCurve = holder[0];};
        { byte[][] holder = new byte[1][];ArrayHelper.initEntry(holder, 0); holder[0] = FFieldID; SBUtils.releaseArray(holder); FFieldID = holder[0];};
        { byte[][] holder = new byte[1][];ArrayHelper.initEntry(holder, 0); holder[0] = FBasis; SBUtils.releaseArray(holder); FBasis = holder[0];};
        { byte[][] holder = new byte[1][];ArrayHelper.initEntry(holder, 0); holder[0] = FSeed; SBUtils.releaseArray(holder); FSeed = holder[0];};
        { byte[][] holder = new byte[1][];ArrayHelper.initEntry(holder, 0); holder[0] = FP; SBUtils.releaseArray(holder); FP = holder[0];};
        { byte[][] holder = new byte[1][];ArrayHelper.initEntry(holder, 0); holder[0] = FN; SBUtils.releaseArray(holder); FN = holder[0];};
        { byte[][] holder = new byte[1][];ArrayHelper.initEntry(holder, 0); holder[0] = FA; SBUtils.releaseArray(holder); FA = holder[0];};
        { byte[][] holder = new byte[1][];ArrayHelper.initEntry(holder, 0); holder[0] = FB; SBUtils.releaseArray(holder); FB = holder[0];};
        { byte[][] holder = new byte[1][];ArrayHelper.initEntry(holder, 0); holder[0] = FX; SBUtils.releaseArray(holder); FX = holder[0];};
        { byte[][] holder = new byte[1][];ArrayHelper.initEntry(holder, 0); holder[0] = FY; SBUtils.releaseArray(holder); FY = holder[0];};
        { byte[][] holder = new byte[1][];ArrayHelper.initEntry(holder, 0); holder[0] = FBase; SBUtils.releaseArray(holder); FBase = holder[0];};
        super.Destroy();
    }

    @Override
    public void assign(TElAlgorithmIdentifier Source) {
        // The base-class state is copied first, so a source of the wrong type has already
        // overwritten that part when the exception below is thrown.
        super.assign(Source);
        if ( Source instanceof TElECAlgorithmIdentifier) {
            // Ints and booleans are assigned directly, while every byte array is passed through
            // SBBufferUtils.cloneArray instead of sharing the source's reference.
            FVersion = ((TElECAlgorithmIdentifier) (Source)).FVersion;
            FCurve = SBBufferUtils.cloneArray(((TElECAlgorithmIdentifier) (Source)).FCurve);
            FFieldID = SBBufferUtils.cloneArray(((TElECAlgorithmIdentifier) (Source)).FFieldID);
            FFieldType = ((TElECAlgorithmIdentifier) (Source)).FFieldType;
            FBasis = SBBufferUtils.cloneArray(((TElECAlgorithmIdentifier) (Source)).FBasis);
            FM = ((TElECAlgorithmIdentifier) (Source)).FM;
            FK1 = ((TElECAlgorithmIdentifier) (Source)).FK1;
            FK2 = ((TElECAlgorithmIdentifier) (Source)).FK2;
            FK3 = ((TElECAlgorithmIdentifier) (Source)).FK3;
            FK4 = ((TElECAlgorithmIdentifier) (Source)).FK4;
            FHashAlgorithm = ((TElECAlgorithmIdentifier) (Source)).FHashAlgorithm;
            FSpecifiedCurve = ((TElECAlgorithmIdentifier) (Source)).FSpecifiedCurve;
            FCompressPoints = ((TElECAlgorithmIdentifier) (Source)).FCompressPoints;
            FHybridPoints = ((TElECAlgorithmIdentifier) (Source)).FHybridPoints;
            FImplicitCurve = ((TElECAlgorithmIdentifier) (Source)).FImplicitCurve;
            FSeed = SBBufferUtils.cloneArray(((TElECAlgorithmIdentifier) (Source)).FSeed);
            FP = SBBufferUtils.cloneArray(((TElECAlgorithmIdentifier) (Source)).FP);
            FN = SBBufferUtils.cloneArray(((TElECAlgorithmIdentifier) (Source)).FN);
            FH = ((TElECAlgorithmIdentifier) (Source)).FH;
            FA = SBBufferUtils.cloneArray(((TElECAlgorithmIdentifier) (Source)).FA);
            FB = SBBufferUtils.cloneArray(((TElECAlgorithmIdentifier) (Source)).FB);
            FX = SBBufferUtils.cloneArray(((TElECAlgorithmIdentifier) (Source)).FX);
            FY = SBBufferUtils.cloneArray(((TElECAlgorithmIdentifier) (Source)).FY);
            FBase = SBBufferUtils.cloneArray(((TElECAlgorithmIdentifier) (Source)).FBase);
        }
        else {
            // Only another EC identifier can be assigned; any other identifier type is rejected.
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
        }
    }

    @Override
    public boolean checkAlgorithmOID(byte[] VAlgoOID ) {
        // Compares content, not references, against the EC key OID set in the constructor.
        return SBBufferUtils.compareContent(VAlgoOID, (SBConstants.SB_OID_EC_KEY));
    }

    /**
     * Returns a byte-count estimate for the encoded parameters by following the same three-way
     * choice as saveParameters, then adding a fixed 64.
     */
    public final int estimateOutputSize() {
        int result;
        // An implicit curve takes precedence over every other setting: 34 plus the final 64 gives
        // 98.
        if (FImplicitCurve == true) result = 34;
        else {
            // The explicit form is sized when FSpecifiedCurve is set or no curve OID is stored,
            // the same test saveParameters uses to pick the SEQUENCE form.
            if ((FSpecifiedCurve == true) || ((FCurve== null) || (FCurve== null) || (FCurve.length <= 0))) {
                // 24577 = prime field, 24578 = binary field
                if (getFieldType() != 24577) {
                    // For a binary field, nonzero K2 and K3 mean the three-integer basis (124);
                    // otherwise the single-integer basis (96). A field type that is neither prime
                    // nor binary gets 42.
                    if (getFieldType() != 24578) result = 42;
                    else if ((getK2() != 0) && (getK3() != 0)) result = 124;
                    else result = 96;
                }
                else result = (FP!= null?FP.length:0) + 58;

                // A, B, seed and base each add their length plus fixed overhead, 12 for A and 4
                // for the others: with 32-byte A and B, a 20-byte seed and a 65-byte base,
                // fieldsSize is 32+12+32+4+20+4+65+4 = 173.
                int fieldsSize = (FA!= null?FA.length:0) + 12;
                fieldsSize = (FB!= null?FB.length:0) + fieldsSize + 4;
                fieldsSize = (FSeed!= null?FSeed.length:0) + fieldsSize + 4;
                fieldsSize = (FBase!= null?FBase.length:0) + fieldsSize + 4;
                // The order length, fieldsSize, a constant 44 and the field-dependent result are
                // passed together to IntMath.sumFour.
                result = IntMath.sumFour((FN!= null?FN.length:0), fieldsSize, 44, result);
            }
            else result = 34 + ((FCurve!= null?FCurve.length:0));
        }
        // Every branch ends with this same 64; for a named curve with an 8-byte OID the result is
        // 34 + 8 + 64 = 106.
        result += 64;

        return result;
    }

    /**
     * Getters return the stored arrays themselves, so changing a returned array changes this
     * identifier; the array setters go through SBBufferUtils.cloneArray instead.
     */
    public byte[] getA()  {
        return FA;
    }

    public byte[] getB()  {
        return FB;
    }

    public byte[] getBase()  {
        return FBase;
    }

    public byte[] getBasis()  {
        return FBasis;
    }

    public boolean getCompressPoints()  {
        return FCompressPoints;
    }

    public byte[] getCurve()  {
        return FCurve;
    }

    public byte[] getFieldID()  {
        return FFieldID;
    }

    /**
     * loadParameters sets 24577 for a prime field and 24578 for a binary field; any other value
     * makes saveParameters stop after the field identifier.
     */
    public int getFieldType()  {
        return FFieldType;
    }

    public int getH()  {
        return FH;
    }

    public int getHashAlgorithm()  {
        return FHashAlgorithm;
    }

    public boolean getHybridPoints()  {
        return FHybridPoints;
    }

    public boolean getImplicitCurve()  {
        return FImplicitCurve;
    }

    /**
     * An EC key identifier reports itself only as a public-key algorithm, not as an encryption or
     * signature algorithm.
     */
    @Override
    public boolean getIsEncryptionAlgorithm()  {
        return false;
    }

    @Override
    public boolean getIsPublicKeyAlgorithm()  {
        return true;
    }

    @Override
    public boolean getIsSignatureAlgorithm()  {
        return false;
    }

    /**
     * K1 alone is used by the single-integer basis; K1, K2 and K3 are used by the three-integer
     * basis, and loadParameters sets K4 to 0 in both cases.
     */
    public int getK1()  {
        return FK1;
    }

    public int getK2()  {
        return FK2;
    }

    public int getK3()  {
        return FK3;
    }

    public int getK4()  {
        return FK4;
    }

    public int getM()  {
        return FM;
    }

    public byte[] getN()  {
        return FN;
    }

    public byte[] getP()  {
        return FP;
    }

    public byte[] getSeed()  {
        return FSeed;
    }

    public boolean getSpecifiedCurve()  {
        return FSpecifiedCurve;
    }

    public int getVersion()  {
        return FVersion;
    }

    public byte[] getX()  {
        return FX;
    }

    public byte[] getY()  {
        return FY;
    }

    /**
     * Field 1 of ParamsTag must hold the curve parameters; fewer than two fields or any unexpected
     * tag throws EElAlgorithmIdentifierError.
     */
    @Override
    public void loadParameters(TElASN1ConstrainedTag ParamsTag) {
        if (ParamsTag.getCount()< 2) throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

        // An OBJECT IDENTIFIER (0x06) names the curve: its content becomes FCurve and both other
        // modes are cleared.
        if (ParamsTag.getField(1).checkType((byte)0x06, false)) {
            FCurve = ((TElASN1SimpleTag) (ParamsTag.getField(1))).getContent();
            FSpecifiedCurve = false;
            FImplicitCurve = false;
        }
        else if (!ParamsTag.getField(1).checkType((byte)0x30, true)) {
            if (!ParamsTag.getField(1).checkType((byte)0x05, false)) throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
            FImplicitCurve = true;
            FSpecifiedCurve = false;
        }
        else {
            TElASN1ConstrainedTag ecTag = (TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) (ParamsTag.getField(1))));
            // An explicit curve needs at least five fields in this order: INTEGER version,
            // SEQUENCE field identifier, SEQUENCE curve, OCTET STRING base point and INTEGER
            // order.
            if ((ecTag.getCount()< 5) || (!ecTag.getField(0).checkType((byte)0x02, false)) || (!ecTag.getField(1).checkType((byte)0x30, true)) || (!ecTag.getField(2).checkType((byte)0x30, true)) || (!ecTag.getField(3).checkType((byte)0x04, false)) || (!ecTag.getField(4).checkType((byte)0x02, false))) throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
    
            FSpecifiedCurve = true;
            FImplicitCurve = false;
            FVersion = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) ecTag.getField(0));
            // Only versions 1 to 3 are accepted; versions above 1 also require the seed, which is
            // checked further down.
            if ((FVersion < 1) || (FVersion > 3)) throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

            if (!ecTag.getField(1).checkType((byte)0x30, true)) throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

            TElASN1ConstrainedTag FFTag =  (TElASN1ConstrainedTag) (ecTag.getField(1));
            // The field identifier must have exactly two fields: the field-type OID and its
            // parameter.
            if ((FFTag.getCount() != 2) || (!FFTag.getField(0).checkType((byte)0x06, false))) throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

            byte[] s = ((TElASN1SimpleTag) (FFTag.getField(0))).getContent();
            if (SBBufferUtils.compareContent(s, SBConstants.SB_OID_FLD_TYPE_FP)) {
                if ( !FFTag.getField(1).checkType((byte)0x02, false)) throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

                // Leading zero bytes, which a DER INTEGER carries to stay positive, are stripped
                // so FP holds only the magnitude bytes.
                FP = SBBufferUtils.trimLeadingZeros(((TElASN1SimpleTag) (FFTag.getField(1))).getContent());
                FFieldType = 24577;
            }
            else {
                // Any field-type OID other than the two compared here is rejected.
                if (!SBBufferUtils.compareContent(s, SBConstants.SB_OID_FLD_TYPE_F2M)) throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

                if (!FFTag.getField(1).checkType((byte)0x30, true)) throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

                TElASN1ConstrainedTag bTag =  (TElASN1ConstrainedTag) (FFTag.getField(1));
                // The binary-field parameter is a three-field SEQUENCE: INTEGER m, basis OID, then
                // the basis parameter.
                if ((bTag.getCount() != 3) || (!bTag.getField(0).checkType((byte)0x02, false)) || (!bTag.getField(1).checkType((byte)0x06, false))) throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

                FM = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) bTag.getField(0));
                // The basis with OID SB_OID_FLD_BASIS_N is refused with a separate "Unsupported"
                // message rather than the generic one.
                if (SBBufferUtils.compareContent(((TElASN1SimpleTag) (bTag.getField(1))).getContent(), SBConstants.SB_OID_FLD_BASIS_N)) throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");

                if (SBBufferUtils.compareContent(((TElASN1SimpleTag) (bTag.getField(1))).getContent(), SBConstants.SB_OID_FLD_BASIS_T)) {
                    // The SB_OID_FLD_BASIS_T basis takes a single INTEGER into FK1 and zeroes FK2
                    // to FK4, which is how saveParameters later recognizes this basis.
                    if (!bTag.getField(2).checkType((byte)0x02, false)) throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
	
    					// FP is emptied for a binary field so no prime from an earlier load
    					// remains.
    					FP = SBUtils.emptyArray();
                        FK1 = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) bTag.getField(2));
                        FK2 = 0;
                        FK3 = 0;
                        FK4 = 0;
                }
                else if (SBBufferUtils.compareContent(((TElASN1SimpleTag) (bTag.getField(1))).getContent(), SBConstants.SB_OID_FLD_BASIS_P)) {
                    if (!bTag.getField(2).checkType((byte)0x30, true)) throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

                    TElASN1ConstrainedTag kTag = (TElASN1ConstrainedTag) (bTag.getField(2));
                    // The SB_OID_FLD_BASIS_P basis needs at least three INTEGER fields; only the
                    // first three are read.
                    if ((kTag.getCount()< 3) || (!kTag.getField(0).checkType((byte)0x02, false)) || (!kTag.getField(1).checkType((byte)0x02, false)) || (!kTag.getField(2).checkType((byte)0x02, false))) throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

                    FP = SBUtils.emptyArray();
                    FK1 = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) kTag.getField(0));
                    FK2 = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) kTag.getField(1));
                    FK3 = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) kTag.getField(2));
                    FK4 = 0;
                    // Requires 0 < K1 < K2 < K3: for example 1, 2, 6 passes, while 2, 2, 6 throws.
                    if ((getK1() <= 0) || (getK1() >= getK2()) || (getK2() >= getK3())) throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                }
                else throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

                // Set only after the basis has been parsed without an exception.
                FFieldType = 24578;
            }

            // This is the curve SEQUENCE at index 2 of the explicit parameters: A and B as OCTET
            // STRINGs with an optional third field.
            TElASN1ConstrainedTag cTag = (TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) (ParamsTag.getField(1))).getField(2));
            if ((cTag.getCount()< 2) || (cTag.getCount()> 3) || (!cTag.getField(0).checkType((byte)0x04, false)) || (!cTag.getField(1).checkType((byte)0x04, false))) throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
    
            // Versions 2 and 3 must include the third field; version 1 may leave it out.
            if ((getVersion() > 1) && (cTag.getCount()!= 3)) throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

            // When present, the third field must be a BIT STRING (0x03); its content is stored as
            // the seed.
            if ((cTag.getCount()== 3) && (!cTag.getField(2).checkType((byte)0x03, false))) throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

            FA = ((TElASN1SimpleTag) (cTag.getField(0))).getContent();
            FB = ((TElASN1SimpleTag) (cTag.getField(1))).getContent();
            if (cTag.getCount() == 3) setSeed(((TElASN1SimpleTag) (cTag.getField(2))).getContent());

            ecTag = (TElASN1ConstrainedTag) (ParamsTag.getField(1));
            // The base point and the order come from fields 3 and 4; the order is trimmed of
            // leading zeros like FP, and the base point is kept as read.
            FBase = ((TElASN1SimpleTag) (ecTag.getField(3))).getContent();
            FN = SBBufferUtils.trimLeadingZeros(((TElASN1SimpleTag) (ecTag.getField(4))).getContent());
            int I = ecTag.getCount()- 1;
            if (I >= 5) {
                int last = I;
                int i = 5;
                do {
                    if ( !ecTag.getField(i).checkType((byte)0x02, false)) {
                        if ( !ecTag.getField(i).checkType((byte)0x30, true)) throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

                        if ((((TElASN1ConstrainedTag) (ecTag.getField(i))).getCount()> 0) && (((TElASN1ConstrainedTag) (ecTag.getField(i))).getField(0).checkType((byte)0x06, false)))
                            FHashAlgorithm = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag) (((TElASN1ConstrainedTag) (ecTag.getField(i))).getField(0))).getContent());
                    }
                    else FH = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) ecTag.getField(i));
                    i++;
                }
                while(!(last  == i - 1));
            }
        }
    }

    /**
     * Appends the parameters to ParamsTag and reads them back at index 1, so ParamsTag must
     * already hold exactly one field. The form follows the same priority as estimateOutputSize:
     * implicit, then explicit, then named curve.
     */
    @Override
    public void saveParameters(TElASN1ConstrainedTag ParamsTag) {
        // tTag is set only on the two paths that end at the NULL written at the bottom: the
        // implicit curve and the hash sequence's second field.
        TElASN1CustomTag tTag;
        if (FImplicitCurve) {
            // An implicit curve is a single NULL, tagged at the end of the method.
            ParamsTag.addField(false);
            tTag = (TElASN1CustomTag) (ParamsTag.getField(1));
        }
        else {
            if ((FSpecifiedCurve == true) || (FCurve== null) || (FCurve== null) || (FCurve.length <= 0)) {
                // The explicit SEQUENCE is built field by field, version first, so each getField
                // index matches the order of the addField calls.
                ParamsTag.addField(true);
                ParamsTag.getField(1).setTagId((byte)0x30);
                
                TElASN1ConstrainedTag keyTag =  (TElASN1ConstrainedTag) (ParamsTag.getField(1));

                keyTag.addField(false);
                SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) keyTag.getField(0), 1);
        
                keyTag.addField(true);
                keyTag.getField(1).setTagId((byte)0x30);
                TElASN1ConstrainedTag ffTag =  (TElASN1ConstrainedTag) (keyTag.getField(1));
                ffTag.addField(false);
                ((TElASN1SimpleTag) ffTag.getField(0)).setTagId((byte)0x06);
                // Prime field: the field-type OID followed by P as INTEGER content, written as
                // stored.
                if (getFieldType() == 24577) {
                    ((TElASN1SimpleTag) ffTag.getField(0)).setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_TYPE_FP));
                    ffTag.addField(false);
                    ((TElASN1SimpleTag) ffTag.getField(1)).setTagId((byte)0x02);
                    ((TElASN1SimpleTag) ffTag.getField(1)).setContent(FP);
                }
                else if (getFieldType() == 24578) {
                    ((TElASN1SimpleTag) ffTag.getField(0)).setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_TYPE_F2M));
            
                    ffTag.addField(true);
                    ffTag.getField(1).setTagId((byte)0x30);
                    TElASN1ConstrainedTag m2Tag =  (TElASN1ConstrainedTag) (ffTag.getField(1));
    
                    m2Tag.addField(false);
                    SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) m2Tag.getField(0), FM);
        
                    m2Tag.addField(false);
                    m2Tag.getField(1).setTagId((byte)0x06);
                    // Nonzero K2 and K3 select the three-integer basis; otherwise only K1 is
                    // written under the single-integer basis OID, matching how loadParameters
                    // zeroes K2 and K3 for that basis.
                    if ((getK2() != 0) && (getK3() != 0)) {
                        ((TElASN1SimpleTag) m2Tag.getField(1)).setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_BASIS_P));
                        m2Tag.addField(true);
                        m2Tag.getField(2).setTagId((byte)0x30);
                        TElASN1ConstrainedTag kTag =  (TElASN1ConstrainedTag) (m2Tag.getField(2));
                        kTag.addField(false);
                        kTag.addField(false);
                        kTag.addField(false);
                        SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) kTag.getField(0), FK1);
                        SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) kTag.getField(1), FK2);
                        SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) kTag.getField(2), FK3);
                    }
                    else {
                        ((TElASN1SimpleTag) m2Tag.getField(1)).setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_BASIS_T));
    
                        m2Tag.addField(false);
                        SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) m2Tag.getField(2), FK1);
                    }
                }
                else return;
                 
                // A field type that is neither 24577 nor 24578 returned just above, leaving the
                // SEQUENCE with only the version and the field-identifier SEQUENCE.
                keyTag.addField(true);
                keyTag.getField(2).setTagId((byte)0x30);
                TElASN1ConstrainedTag paramsTag =  (TElASN1ConstrainedTag) (keyTag.getField(2));

                paramsTag.addField(false);
                paramsTag.getField(0).setTagId((byte)0x04);
                ((TElASN1SimpleTag) paramsTag.getField(0)).setContent(FA);
                paramsTag.addField(false);
                paramsTag.getField(1).setTagId((byte)0x04);
                ((TElASN1SimpleTag) paramsTag.getField(1)).setContent(FB);
                // The seed is written as a BIT STRING only when non-empty, so a version-1 instance
                // loaded without a seed is saved without one.
                if ((getSeed()!= null) && (getSeed().length> 0)) {
                    paramsTag.addField(false);
                    paramsTag.getField(2).setTagId((byte)0x03);
                    ((TElASN1SimpleTag) paramsTag.getField(2)).setContent(FSeed);
                }
                keyTag.addField(false);
                ((TElASN1SimpleTag) keyTag.getField(3)).setTagId((byte)0x04);
                ((TElASN1SimpleTag) keyTag.getField(3)).setContent(FBase);
                keyTag.addField(false);
                ((TElASN1SimpleTag) keyTag.getField(4)).setTagId((byte)0x02);
                ((TElASN1SimpleTag) keyTag.getField(4)).setContent(FN);
                // The cofactor INTEGER is written only when positive, which changes the index the
                // hash SEQUENCE gets below.
                if (getH() > 0) {
                    keyTag.addField(false);
                    SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) keyTag.getField(5), FH);
                }
                // The value 32767 leaves out the hash SEQUENCE, so the output ends at the order or
                // cofactor.
                if (FHashAlgorithm == 32767) return;
    
                keyTag.addField(true);
                // the cofactor field is optional, so the hash sequence is the last field added
                int hashIndex = keyTag.getCount() - 1;
                ((TElASN1ConstrainedTag) keyTag.getField(hashIndex)).setTagId((byte)0x30);
                ((TElASN1ConstrainedTag) (keyTag.getField(hashIndex))).addField(false);
                ((TElASN1ConstrainedTag) (keyTag.getField(hashIndex))).addField(false);
                ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) (keyTag.getField(hashIndex))).getField(0)).setTagId((byte)0x06);
                ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) (keyTag.getField(hashIndex))).getField(0)).setContent(SBConstants.getOIDByHashAlgorithm(FHashAlgorithm));
    
                // The hash SEQUENCE's second field becomes tTag so the shared step at the end tags
                // it as NULL, giving an OID followed by NULL.
                tTag =  (TElASN1SimpleTag) ((TElASN1ConstrainedTag) (keyTag.getField(hashIndex))).getField(1);
            }
            else {
                // Named curve: only the stored OID is written, and the early return skips the NULL
                // tagging below.
                ParamsTag.addField(false);
                ParamsTag.getField(1).setTagId((byte)0x06);
                ((TElASN1SimpleTag) (ParamsTag.getField(1))).setContent(FCurve);
                return;
            }
        }
    
        // Reached only from the implicit-curve path and the hash-sequence path, and both need a
        // NULL here.
        tTag.setTagId((byte)0x05);
    }

    /**
     * Array setters store the result of SBBufferUtils.cloneArray rather than the caller's
     * reference; the int and boolean setters assign directly and check nothing, unlike
     * loadParameters.
     */
    public final void setA(byte[] Value) {
        FA = SBBufferUtils.cloneArray(Value);
    }

    public final void setB(byte[] Value) {
        FB = SBBufferUtils.cloneArray(Value);
    }

    public final void setBase(byte[] Value) {
        FBase = SBBufferUtils.cloneArray(Value);
    }

    public final void setBasis(byte[] Value) {
        FBasis= SBBufferUtils.cloneArray(Value);
    }

    public void setCompressPoints(boolean Value) {
        FCompressPoints = Value;
    }

    /**
     * A non-empty curve with FSpecifiedCurve false makes saveParameters and estimateOutputSize use
     * the named-curve form.
     */
    public final void setCurve(byte[] Value) {
        FCurve = SBBufferUtils.cloneArray(Value);
    }

    public final void setFieldID(byte[] Value) {
        FFieldID = SBBufferUtils.cloneArray(Value);
    }

    public void setFieldType(int Value) {
        FFieldType = Value;
    }

    public void setH(int Value) {
        FH = Value;
    }

    public void setHashAlgorithm(int Value) {
        FHashAlgorithm = Value;
    }

    public void setHybridPoints(boolean Value) {
        FHybridPoints = Value;
    }

    /**
     * When true, this overrides every other setting in saveParameters and estimateOutputSize.
     */
    public void setImplicitCurve(boolean Value) {
        FImplicitCurve = Value;
    }

    public void setK1(int Value) {
        FK1 = Value;
    }

    public void setK2(int Value) {
        FK2 = Value;
    }

    public void setK3(int Value) {
        FK3 = Value;
    }

    public void setK4(int Value) {
        FK4 = Value;
    }

    public void setM(int Value) {
        FM = Value;
    }

    public final void setN(byte[] Value) {
        FN = SBBufferUtils.cloneArray(Value);
    }

    public final void setP(byte[] Value) {
        FP = SBBufferUtils.cloneArray(Value);
    }

    public final void setSeed(byte[] Value) {
        FSeed = SBBufferUtils.cloneArray(Value);
    }

    /**
     * True forces the explicit form even when FCurve is non-empty.
     */
    public void setSpecifiedCurve(boolean Value) {
        FSpecifiedCurve = Value;
    }

    public void setVersion(int Value) {
        FVersion = Value;
    }

    public final void setX(byte[] Value) {
        FX = SBBufferUtils.cloneArray(Value);
    }

    public final void setY(byte[] Value) {
        FY = SBBufferUtils.cloneArray(Value);
    }

    static {
        // Runs the helper below once when the class loads; its body is empty.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * loadParameters accepts only 1 to 3 here and requires a seed for values above 1.
     */
    int FVersion = 1;

    /**
     * The curve OID content; with FSpecifiedCurve false, a non-empty value selects the named-curve
     * encoding.
     */
    byte[] FCurve = SBUtils.emptyArray();

    byte[] FFieldID = SBUtils.emptyArray();

    /**
     * The default 24576 is neither the prime nor the binary value, so estimateOutputSize gives 42
     * and saveParameters stops after the field identifier until a field type is set.
     */
    int FFieldType = 24576;

    byte[] FBasis = SBUtils.emptyArray();

    int FM = 0;

    int FK1 = 0;

    int FK2 = 0;

    int FK3 = 0;

    int FK4 = 0;

    /**
     * saveParameters leaves out the hash SEQUENCE only for 32767, so this default is written
     * through SBConstants.getOIDByHashAlgorithm unless it is changed.
     */
    int FHashAlgorithm = 28929;

    boolean FSpecifiedCurve = false;

    boolean FCompressPoints = false;

    boolean FHybridPoints = false;

    /**
     * Checked before FSpecifiedCurve and FCurve in both saveParameters and estimateOutputSize.
     */
    boolean FImplicitCurve = false;

    /**
     * Written only when non-empty; loadParameters fills it only when the curve SEQUENCE has a
     * third field.
     */
    byte[] FSeed = SBUtils.emptyArray();

    /**
     * Leading zeros are trimmed on load; it is emptied when a binary field is loaded.
     */
    byte[] FP = SBUtils.emptyArray();

    /**
     * The curve order, trimmed of leading zeros on load and written back as INTEGER content.
     */
    byte[] FN = SBUtils.emptyArray();

    /**
     * Written by saveParameters only when greater than zero.
     */
    int FH = 0;

    /**
     * Coefficient A, kept as the raw OCTET STRING content, like B below.
     */
    byte[] FA = SBUtils.emptyArray();

    byte[] FB = SBUtils.emptyArray();

    byte[] FX = SBUtils.emptyArray();

    byte[] FY = SBUtils.emptyArray();

    /**
     * The base point, kept as the raw OCTET STRING content from field 3 of the explicit
     * parameters.
     */
    byte[] FBase = SBUtils.emptyArray();

}

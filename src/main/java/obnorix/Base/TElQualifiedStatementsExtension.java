/*
 * Holds the parsed content of the certificate extension identified by
 * SB_CERT_OID_QUALIFIED_STATEMENTS and rebuilds it from encoded bytes. setValue walks the outer
 * SEQUENCE of statements, matches each statement's leading OID against the SB_CERT_OID_QS_*
 * constants and stores the data in dedicated fields and string lists. A statement with an
 * unrecognized OID becomes a TElQualifiedStatement in FList. FList owns its items: setOtherCount,
 * removeOther, clearList and Destroy free every item they drop. clear resets all fields, while
 * setValue adds to whatever the lists already hold.
 */
package obnorix.Base;

import obnorix.Base.ListEndAccessor;
import obnorix.Base.ListEndRemover;
import app.crypto.support.ArrayHelper;

public class TElQualifiedStatementsExtension extends TElCustomExtension {
    protected boolean FEuQcCompliance;
    /**
     * Holds either the text of a string currency or the decimal form of an integer currency, as
     * chosen in setValue.
     */
    protected String FEuQcLimitValueCurrency;
    /**
     * Amount and exponent are stored exactly as read from their INTEGER fields; no scaling is
     * applied here.
     */
    protected int FEuQcLimitValueAmount;
    protected int FEuQcLimitValueExponent;
    protected int FEuQcRetentionPeriod;
    protected boolean FEuQcSSCD;
    /**
     * Filled by setValue; each entry joins two strings from one location record with an equals
     * sign.
     */
    protected TElStringList FEuQcPdsLocations;
    protected TElStringList FEuQcCertTypes;
    protected TElStringList FEuQcLegislations;
    protected String FTrQcConformity;
    /**
     * Statements with unrecognized OIDs, each an owned TElQualifiedStatement.
     */
    protected ArrayList FList;

    /**
     * Creates the three string lists and FList up front, so their getters return live, empty lists
     * on a new instance.
     */
    public TElQualifiedStatementsExtension() {
        FEuQcCompliance = false;
        FEuQcLimitValueCurrency = "";
        FEuQcLimitValueAmount = 0;
        FEuQcLimitValueExponent = 0;
        FEuQcRetentionPeriod = 0;
        FEuQcSSCD = false;
        FEuQcPdsLocations = new TElStringList();
        FEuQcCertTypes = new TElStringList();
        FEuQcLegislations = new TElStringList();
        FTrQcConformity = "";
        FList = new ArrayList();
    }


    /**
     * Grows FList by appending new statements with tag id 6, or shrinks it by freeing items from
     * the end. Example: with 3 items and value 1, the last two are removed and freed; value 0
     * empties the list.
     */
    public final void setOtherCount(int value) {
        if (FList.getCount() <= value) {
            while (FList.getCount() < value)
                FList.add(new TElQualifiedStatement());
        } else {
            while (FList.getCount() > value) {
                {
                    // The item is taken off the list before it is freed, and the holder array lets
                    // freeAndNil replace the local reference.
                    TElQualifiedStatement item = ((TElQualifiedStatement) ListEndAccessor.getItemFromEnd(FList, 1));
                    ListEndRemover.removeFromEnd(FList, 1);
                    Object[] holder = new Object[]{item};
                    SBUtils.freeAndNil(holder);
                    item = (TElQualifiedStatement) holder[0];
                }
            }
        }
    }

    public static void fpc_init_typed_consts_helper() {

    }

    @Override
    public void Destroy() {
        // clearList runs first so each owned statement is freed before the list that holds them.
        clearList();
        {
            Object[] holder = new Object[]{FList};
            SBUtils.freeAndNil(holder);
            FList = (ArrayList) holder[0];
        }
        {
            Object[] holder = new Object[]{FEuQcPdsLocations};
            SBUtils.freeAndNil(holder);
            FEuQcPdsLocations = (TElStringList) holder[0];
        }
        {
            Object[] holder = new Object[]{FEuQcCertTypes};
            SBUtils.freeAndNil(holder);
            FEuQcCertTypes = (TElStringList) holder[0];
        }
        {
            Object[] holder = new Object[]{FEuQcLegislations};
            SBUtils.freeAndNil(holder);
            FEuQcLegislations = (TElStringList) holder[0];
        }

        super.Destroy();
    }


    @Override
    public void clear() {
        // Resets every parsed field to its constructor value; the string list objects are kept and
        // only emptied, and the other statements are freed.
        FEuQcCompliance = false;
        FEuQcLimitValueCurrency = "";
        FEuQcLimitValueAmount = 0;
        FEuQcLimitValueExponent = 0;
        FEuQcRetentionPeriod = 0;
        FEuQcSSCD = false;
        FEuQcPdsLocations.clear();
        FEuQcCertTypes.clear();
        FEuQcLegislations.clear();
        FTrQcConformity = "";
        clearList();
    }


    /**
     * Repeatedly removes and frees the item at index 0 until none remain; an empty list does
     * nothing.
     */
    public final void clearList() {
        while (FList.getCount() > 0) {
            {
                TElQualifiedStatement item = ((TElQualifiedStatement) FList.getItem(0));
                FList.removeAt(0);
                Object[] holder = new Object[]{item};
                SBUtils.freeAndNil(holder);
                item = (TElQualifiedStatement) holder[0];
            }
        }
    }


    /**
     * Returns the live list, so a caller's changes affect this extension; the same holds for the
     * legislations and locations getters.
     */
    public TElStringList getEuQcCertTypes() {
        return FEuQcCertTypes;
    }


    public boolean getEuQcCompliance() {
        return FEuQcCompliance;
    }


    public TElStringList getEuQcLegislations() {
        return FEuQcLegislations;
    }


    public int getEuQcLimitValueAmount() {
        return FEuQcLimitValueAmount;
    }


    public String getEuQcLimitValueCurrency() {
        return FEuQcLimitValueCurrency;
    }


    public int getEuQcLimitValueExponent() {
        return FEuQcLimitValueExponent;
    }


    public TElStringList getEuQcPdsLocations() {
        return FEuQcPdsLocations;
    }


    public int getEuQcRetentionPeriod() {
        return FEuQcRetentionPeriod;
    }


    public boolean getEuQcSSCD() {
        return FEuQcSSCD;
    }


    @Override
    public byte[] getOID() {
        // The OID always comes from the SB_CERT_OID_QUALIFIED_STATEMENTS constant; setOID has an
        // empty body, so it cannot be changed.
        return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_QUALIFIED_STATEMENTS);
    }


    public final int getOtherCount() {
        return FList.getCount();
    }


    public final TElQualifiedStatement getOtherQualifiedStatement(int index) {
        // index goes straight to FList.getItem; no range check is made here.
        return (TElQualifiedStatement) (FList.getItem(index));
    }


    public String getTrQcConformity() {
        return FTrQcConformity;
    }


    /**
     * Takes the item out of FList, then frees it, so a reference obtained earlier from
     * getOtherQualifiedStatement must not be used afterwards.
     */
    public final void removeOther(int index) {
        TElQualifiedStatement temp = (TElQualifiedStatement) FList.getItem(index);
        FList.removeAt(index);
        Object[] holder = new Object[]{temp};
        SBUtils.freeAndNil(holder);
        temp = (TElQualifiedStatement) holder[0];

    }


    public void setEuQcCompliance(boolean value) {
        FEuQcCompliance = value;
    }


    public void setEuQcLimitValueAmount(int value) {
        FEuQcLimitValueAmount = value;
    }


    public void setEuQcLimitValueCurrency(String value) {
        FEuQcLimitValueCurrency = value;
    }


    public void setEuQcLimitValueExponent(int value) {
        FEuQcLimitValueExponent = value;
    }


    public void setEuQcRetentionPeriod(int value) {
        FEuQcRetentionPeriod = value;
    }


    public void setEuQcSSCD(boolean value) {
        FEuQcSSCD = value;
    }


    @Override
    public void setOID(byte[] value) {

    }


    public void setTrQcConformity(String value) {
        FTrQcConformity = value;
    }


    /**
     * super.setValue stores the raw bytes first. The accepted shape is exactly one top-level
     * SEQUENCE whose children are SEQUENCEs that begin with an OID. Scalar fields are overwritten
     * by a later matching statement, while the lists and FList are appended to.
     */
    @Override
    public void setValue(byte[] value) {
        // Declared outside the loop and reused as the starting buffer for each unrecognized
        // statement's info encoding.
        byte[] oidbuf = new byte[0];
        super.setValue(value);
        // tag is freed in the finally block whether parsing returns, continues or throws.
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
        try {


            // 48 is the constructed SEQUENCE tag; anything other than a single top-level SEQUENCE
            // is reported as invalid and parsing returns.
            if (!tag.loadFromBuffer(value) || (tag.getCount() != 1) || !tag.getField(0).checkType((byte) 48, true)) {
                raiseInvalidExtensionError();
                return;
            }
            for (int I = 0, stop = ((TElASN1ConstrainedTag) tag.getField(0)).getCount() - 1; I <= stop; I++) {
                // Each statement must itself be a SEQUENCE; any other child is reported and then
                // skipped.
                if (!((TElASN1ConstrainedTag) tag.getField(0)).getField(I).checkType((byte) 48, true)) {
                    raiseInvalidExtensionError();
                    continue;
                }
                // An empty statement has no OID to match, so it is skipped without an error.
                if (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getCount() < 1)
                    continue;
                // 6 is the OID tag; a statement whose first field is not an OID is skipped, not
                // reported.
                if (!((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(0).checkType((byte) 6, false))
                    continue;

                // The OID content is compared with each known constant in turn and the first match
                // picks the branch; for compliance and SSCD the OID's presence alone sets the
                // flag.
                if (SBBufferUtils.compareContent(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(0)).getContent(), SBX509Ext.SB_CERT_OID_QS_COMPLIANCE)) {
                    FEuQcCompliance = true;
                } else if (SBBufferUtils.compareContent(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(0)).getContent(), SBX509Ext.SB_CERT_OID_QS_LIMITVALUE)) {
                    // A limit value needs a second field that is a SEQUENCE of exactly three
                    // entries: a currency as INTEGER (tag 2) or PrintableString (tag 19), then two
                    // INTEGERs for amount and exponent. Any other shape falls through to the error
                    // call below.
                    if (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getCount() > 1) {
                        if (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(1).checkType((byte) 48, true)) {
                            TElASN1ConstrainedTag datatag = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(1);
                            if (datatag.getCount() == 3) {
                                if (((datatag.getField(0).getTagId() & 0xFF) == (byte) 2) || ((datatag.getField(0).getTagId() & 0xFF) == (byte) 19)) {
                                    if (datatag.getField(1).checkType((byte) 2, false)) {
                                        if (datatag.getField(2).checkType((byte) 2, false)) {
                                            if ((datatag.getField(0).getTagId() & 0xFF) != (byte) 19) {
                                                // An integer currency is kept as its decimal string,
                                                // for example an INTEGER holding 5 becomes "5".
                                                FEuQcLimitValueCurrency = SBStrUtils.intToStr(SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) datatag.getField(0)));
                                            } else {
                                                FEuQcLimitValueCurrency = SBASN1Tree.asn1ReadString(((TElASN1SimpleTag) datatag.getField(0)).getContent(), (datatag.getField(0).getTagId() & 0xFF));
                                            }
                                            // Amount and exponent are assigned only after all
                                            // three entries passed their type checks.
                                            FEuQcLimitValueAmount = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) datatag.getField(1));
                                            FEuQcLimitValueExponent = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) datatag.getField(2));
                                            // continue skips the error call below, which every
                                            // failed check on this branch reaches.
                                            continue;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    raiseInvalidExtensionError();
                    continue;
                } else if (SBBufferUtils.compareContent(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(0)).getContent(), SBX509Ext.SB_CERT_OID_QS_RETENTIONPERIOD)) {
                    // The retention period must be an INTEGER second field; otherwise the
                    // statement is reported as invalid.
                    if (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getCount() > 1) {
                        if (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(1).checkType((byte) 2, false)) {
                            FEuQcRetentionPeriod = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(1));
                            continue;
                        }
                    }
                    raiseInvalidExtensionError();
                    continue;
                } else if (SBBufferUtils.compareContent(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(0)).getContent(), SBX509Ext.SB_CERT_OID_QS_SSCD)) {
                    FEuQcSSCD = true;
                } else if (SBBufferUtils.compareContent(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(0)).getContent(), SBX509Ext.SB_CERT_OID_QS_PDS)) {
                    // Locations need a SEQUENCE second field. Each child must be a SEQUENCE; one
                    // with at least two fields, the first IA5String (tag 22) and the second
                    // PrintableString (tag 19), adds one entry with the second field's text first.
                    // Children failing that check are skipped without error, and a non-SEQUENCE
                    // child is reported.
                    if (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getCount() > 1) {
                        if (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(1).checkType((byte) 48, true)) {
                            TElASN1ConstrainedTag datatag = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(1);
                            for (int i = 0, stop1 = datatag.getCount() - 1; i <= stop1; i++) {
                                if (!datatag.getField(i).checkType((byte) 48, true)) {
                                    raiseInvalidExtensionError();
                                } else if ((((TElASN1ConstrainedTag) datatag.getField(i)).getCount() >= 2)
                                        && ((TElASN1ConstrainedTag) datatag.getField(i)).getField(0).checkType((byte) 22, false)
                                        && ((TElASN1ConstrainedTag) datatag.getField(i)).getField(1).checkType((byte) 19, false)) {
                                    // stored as "<language>=<url>"
                                    FEuQcPdsLocations.add(SBASN1Tree.asn1ReadString(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) datatag.getField(i)).getField(1)).getContent(), (((TElASN1ConstrainedTag) datatag.getField(i)).getField(1).getTagId() & 0xFF))
                                            + "="
                                            + SBASN1Tree.asn1ReadString(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) datatag.getField(i)).getField(0)).getContent(), (((TElASN1ConstrainedTag) datatag.getField(i)).getField(0).getTagId() & 0xFF)));
                                }
                            }
                            continue;
                        }
                    }
                    raiseInvalidExtensionError();
                    continue;
                } else if (SBBufferUtils.compareContent(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(0)).getContent(), SBX509Ext.SB_CERT_OID_QS_TYPE)) {
                    // Types need a SEQUENCE second field; each OID child is added in text form
                    // through oidToStr, and other children are ignored.
                    if (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getCount() > 1) {
                        if (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(1).checkType((byte) 48, true)) {
                            TElASN1ConstrainedTag datatag = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(1);
                            for (int i = 0, stop2 = datatag.getCount() - 1; i <= stop2; i++) {
                                if (datatag.getField(i).checkType((byte) 6, false))
                                    FEuQcCertTypes.add(SBStrUtils.oidToStr(((TElASN1SimpleTag) datatag.getField(i)).getContent()));
                            }
                            continue;
                        }
                    }
                    raiseInvalidExtensionError();
                    continue;
                } else if (SBBufferUtils.compareContent(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(0)).getContent(), SBX509Ext.SB_CERT_OID_QS_LEGISLATION)) {
                    // Legislations need a SEQUENCE second field; each PrintableString child (tag
                    // 19) is added as text, and other children are ignored.
                    if (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getCount() > 1) {
                        if (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(1).checkType((byte) 48, true)) {
                            TElASN1ConstrainedTag datatag = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(1);
                            for (int i = 0, stop3 = datatag.getCount() - 1; i <= stop3; i++) {
                                if (datatag.getField(i).checkType((byte) 19, false))
                                    FEuQcLegislations.add(SBASN1Tree.asn1ReadString(((TElASN1SimpleTag) datatag.getField(i)).getContent(), (datatag.getField(i).getTagId() & 0xFF)));
                            }
                            continue;
                        }
                    }
                    raiseInvalidExtensionError();
                    continue;
                } else if (SBBufferUtils.compareContent(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(0)).getContent(), SBX509Ext.SB_CERT_OID_QS_TR_CONFORMITY)) {
                    // Conformity needs a UTF8String second field (tag 12), decoded with utf8ToStr.
                    if (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getCount() > 1) {
                        if (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(1).checkType((byte) 12, false)) {
                            FTrQcConformity = SBStrUtils.utf8ToStr(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(1)).getContent());
                            continue;
                        }
                    }
                    raiseInvalidExtensionError();
                    continue;
                } else {
                    // Any other OID is kept as an opaque statement: its OID content becomes the
                    // id, and a second field, if present, is encoded again into StatementInfo.
                    // With only one field, the info stays null and the tag id stays 6.
                    TElQualifiedStatement item = new TElQualifiedStatement();
                    item.FStatementId = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(0)).getContent();
                    if (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getCount() > 1) {
                        {
                            TElASN1CustomTag infoTag = ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(1);
                            {
                                // first pass only determines the required size
                                byte[][] buffer = new byte[1][];
                                ArrayHelper.initByteArrayElement(buffer, 0);
                                buffer[0] = oidbuf;
                                int[] sizeHolder = new int[1];
                                int[] requiredSize = new int[]{0};
                                // requiredSize receives the encoded length; sourceArr is the
                                // buffer that was passed in.
                                infoTag.saveToBuffer(buffer, requiredSize);
                                byte[] sourceArr = buffer[0];
                                int len = requiredSize[0];
                                // The buffer is sized to exactly requiredSize before the second
                                // pass, which writes from offset 0 and reports the written length
                                // in sizeHolder.
                                byte[] sizedArr = new byte[len];
                                sizeHolder[0] = len;
                                byte[] resized = (byte[]) ArrayHelper.copyArray(sourceArr, sizedArr, false, true);
                                byte[][] outBuffer = new byte[1][];
                                ArrayHelper.initByteArrayElement(outBuffer, 0);
                                outBuffer[0] = resized;
                                ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(1).saveToBuffer(outBuffer, 0, sizeHolder);
                                // The result is trimmed to the length the second pass reported and
                                // becomes the starting buffer for the next unrecognized statement.
                                oidbuf = (byte[]) ArrayHelper.copyArray(outBuffer[0], new byte[sizeHolder[0]], false, true);
                            }
                            item.setStatementInfo(oidbuf);
                            // Records the tag of the second field itself; the mask and cast leave
                            // the byte value unchanged.
                            item.setTagId((byte) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(I)).getField(1).getTagId() & 0xFF));
                        }
                    }
                    // The item is added whether or not it carries info.
                    FList.add(item);
                }

            }

        } finally {
            Object[] holder = new Object[]{tag};
            SBUtils.freeAndNil(holder);
            tag = (TElASN1ConstrainedTag) holder[0];

        }
    }

    static {
        fpc_init_typed_consts_helper();
    }
}

/*
 * Reads and writes the AA controls SEQUENCE of an attribute certificate. The SEQUENCE holds an
 * optional path length INTEGER, optional [0] permitted and [1] excluded attribute lists kept as
 * TElACAttrSpec objects, and a closing BOOLEAN. loadFromTag and saveToTag mirror each other, and
 * on both sides the boolean is the last field. TElACAttrSpec parses and writes each nested list as
 * a plain SEQUENCE, and this class swaps the context tag in and out around those calls. Destroy
 * frees both lists, so this object owns whatever they reference, including lists handed in through
 * the setters.
 */
package obnorix.Base;

/**
 * Holds the AA controls: the path length constraint, the permitted and
 * excluded attributes and the permit flag.
 */
public class TElACAAControls extends TSBBaseObject {
    protected TElACAttrSpec FExcludedAttrs;
    protected TElACAttrSpec FPermittedAttrs;
    /**
     * -1 marks the constraint as absent; saveToTag writes the INTEGER only when the value is 0 or
     * more.
     */
    protected int FPathLenConstraint = -1;
    /**
     * Defaults to true; loadFromTag replaces it with the decoded last field.
     */
    protected boolean FPermitSpecified = true;

    @Override
    public void Destroy() {
        // The one-element array lets freeAndNil replace the reference, and the field is then read
        // back from the slot; the excluded list goes through the same steps.
        Object[] holder = new Object[1];
        holder[0] = this.FPermittedAttrs;
        SBUtils.freeAndNil(holder);
        this.FPermittedAttrs = (TElACAttrSpec) holder[0];
        Object[] holder1 = new Object[1];
        holder1[0] = this.FExcludedAttrs;
        SBUtils.freeAndNil(holder1);
        this.FExcludedAttrs = (TElACAttrSpec) holder1[0];
        super.Destroy();
    }

    public TElACAttrSpec getExcludedAttrs() {
        return FExcludedAttrs;
    }

    public int getPathLenConstraint() {
        return FPathLenConstraint;
    }

    public boolean getPermitSpecified() {
        return FPermitSpecified;
    }

    public TElACAttrSpec getPermittedAttrs() {
        return FPermittedAttrs;
    }

    public final void loadFromTag(TElASN1ConstrainedTag tag) {
        if (!tag.checkType((byte) 48, true))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        // One to four fields are accepted: the boolean plus path length, permitted and excluded.
        // The switch below does not stop a kind from repeating, and a later occurrence overwrites
        // an earlier one.
        if ((tag.getCount() == 0) || (tag.getCount() > 4))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        // The last field is always the permit flag
        this.FPermitSpecified = SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag) tag.getField(tag.getCount() - 1));
        // i is the index of the last field before the boolean. With a single field it is -1, the
        // loop is skipped and the other members keep their values. Example: four fields give i =
        // 2, so j runs 0, 1, 2.
        int i = tag.getCount() - 2;
        int j = -1;
        if (i >= 0)
            do {
                j++;
                // Dispatches on the low byte of the tag: 2 is INTEGER, and 160 and 161 are the
                // context-specific constructed tags; any other tag aborts the load.
                switch (tag.getField(j).getTagId() & 0xFF) {
                    default:
                        throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
                    case 2:
                        this.FPathLenConstraint = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) tag.getField(j));
                        break;
                    // context-specific [0]: permitted attributes
                    case 160:
                        // The new spec is stored in the field before parsing, so the catch block
                        // can free it and reset the field before rethrowing.
                        TElACAttrSpec permittedSpec = this.FPermittedAttrs = new TElACAttrSpec();
                            try {
                                TElASN1ConstrainedTag permittedField = (TElASN1ConstrainedTag) tag.getField(j);
                                // TElACAttrSpec.loadFromTag accepts only tag 48, so the [0] field
                                // is retagged for the call and gets its own tag back afterwards.
                                permittedField.setTagId((byte) 48);
                                permittedSpec.loadFromTag(permittedField);
                                permittedField.setTagId((byte) 160);
                            } catch (java.lang.Throwable e) {
                                Object[] holder1 = new Object[1];
                                holder1[0] = this.FPermittedAttrs;
                                SBUtils.freeAndNil(holder1);
                                this.FPermittedAttrs = ((TElACAttrSpec) holder1[0]);
                                throw e;
                            }
                            break;
                    // context-specific [1]: excluded attributes
                    case 161:
                        // Same steps as the permitted case, with the field restored to tag 161.
                        TElACAttrSpec excludedSpec = this.FExcludedAttrs = new TElACAttrSpec();
                        try {
                            TElASN1ConstrainedTag excludedField = (TElASN1ConstrainedTag) tag.getField(j);
                            excludedField.setTagId((byte) 48);
                            excludedSpec.loadFromTag(excludedField);
                            excludedField.setTagId((byte) 161);
                        } catch (java.lang.Throwable e) {
                            Object[] holder2 = new Object[1];
                            holder2[0] = this.FExcludedAttrs;
                            SBUtils.freeAndNil(holder2);
                            this.FExcludedAttrs = ((TElACAttrSpec) holder2[0]);
                            throw e;
                        }
                        break;
                }
        } while (i > j);
    }

    public final void saveToTag(TElASN1ConstrainedTag tag) {
        // Fields are written in the order loadFromTag expects: optional INTEGER, optional [0],
        // optional [1], then the boolean.
        tag.setTagId((byte) 48);
        if (this.FPathLenConstraint >= 0)
            SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) tag.getField(tag.addField(false)), this.FPathLenConstraint);
        if (this.FPermittedAttrs != null) {
            TElASN1ConstrainedTag permittedTag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
            this.FPermittedAttrs.saveToTag(permittedTag);
            // The spec writes itself as SEQUENCE 48; changing the tag afterwards turns it into the
            // context-specific [0] form.
            permittedTag.setTagId((byte) 160);
        }
        if (this.FExcludedAttrs != null) {
            TElASN1ConstrainedTag excludedTag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
            this.FExcludedAttrs.saveToTag(excludedTag);
            excludedTag.setTagId((byte) 161);
        }
        // The boolean is written even at its default, because loadFromTag always reads the last
        // field as this boolean.
        SBASN1Tree.asn1WriteBoolean((TElASN1SimpleTag) tag.getField(tag.addField(false)), this.FPermitSpecified);
    }

    public void setExcludedAttrs(TElACAttrSpec excludedAttrs) {
        this.FExcludedAttrs = excludedAttrs;
    }

    public void setPathLenConstraint(int pathLenConstraint) {
        this.FPathLenConstraint = pathLenConstraint;
    }

    public void setPermitSpecified(boolean permitSpecified) {
        this.FPermitSpecified = permitSpecified;
    }

    public void setPermittedAttrs(TElACAttrSpec permittedAttrs) {
        this.FPermittedAttrs = permittedAttrs;
    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }

}

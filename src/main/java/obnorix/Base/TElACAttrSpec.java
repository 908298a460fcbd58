/*
 * Holds a list of attribute OIDs as raw content bytes and converts it to and from an ASN.1
 * SEQUENCE of OBJECT IDENTIFIER fields.
 */
package obnorix.Base;

public class TElACAttrSpec extends TSBBaseObject {
    /**
     * Each entry is the content of one OID field, without tag or length bytes.
     */
    protected TElByteArrayList FOIDs = new TElByteArrayList();

    @Override
    public void Destroy() {
        Object[] holder = new Object[1];
        holder[0] = this.FOIDs;
        SBUtils.freeAndNil(holder);
        this.FOIDs = (TElByteArrayList) holder[0];
        super.Destroy();
    }

    public TElByteArrayList getOIDs() {
        return FOIDs;
    }

    public final void loadFromTag(TElASN1ConstrainedTag tag) {
        if (!tag.checkType((byte) 48, true))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        // Children are appended in order, and the list is not cleared first, so a second load adds
        // to the earlier entries. Child tag types are not checked, and an empty SEQUENCE gives i =
        // -1 and adds nothing.
        int i = tag.getCount() - 1;
        int j = -1;
        if (i >= 0)
            do {
                j++;
                TElASN1SimpleTag field = (TElASN1SimpleTag) tag.getField(j);
                this.FOIDs.add(field.getContent());
            } while (i > j);
    }

    public final void saveToTag(TElASN1ConstrainedTag tag) {
        tag.setTagId((byte) 48);
        // An empty list produces an empty SEQUENCE.
        int i = this.FOIDs.getCount() - 1;
        int j = -1;
        if (i >= 0)
            do {
                j++;
                // Each OID is written as a primitive OBJECT IDENTIFIER field holding its content.
                TElASN1SimpleTag field = (TElASN1SimpleTag) tag.getField(tag.addField(false));
                field.setTagId((byte) 6);
                field.setContent((byte[]) this.FOIDs.getItem(j));
            } while (i > j);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }

}

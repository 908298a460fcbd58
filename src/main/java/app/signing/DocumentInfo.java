/*
 * Reads and writes a document info record made of three ASN.1 parts: a title, a subject name and
 * an issuer name. loadFromTag checks the exact shape before reading anything and fails with
 * "Unsupported document format" otherwise. saveToTag clears the target and rebuilds the same
 * shape, so loadFromTag can read its output back.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TaggedFields;

/*
	Document info object: an ASN.1 sequence holding a title and two distinguished names.
	Tag 48 is SEQUENCE, tag 12 is UTF8String.
*/
public final class DocumentInfo extends MessageBase {
    public final TElRelativeDistinguishedName subjectName = new TElRelativeDistinguishedName();
    public final TElRelativeDistinguishedName issuerName = new TElRelativeDistinguishedName();
    public String title;
    public byte[] payload;

    public DocumentInfo() {
        reset();
    }

    public final void reset() {
        title = "";
        payload = SBUtils.emptyArray();

        subjectName.clear();
        issuerName.clear();
    }

    public final void loadFromTag(TElASN1ConstrainedTag tag) {
        // The outer tag must hold exactly three fields, each passing checkType for 48; any other
        // count or type is rejected before any field is read.
        if ((tag.getCount() != 3) || !tag.getField(0).checkType((byte) 48, true) || !tag.getField(1).checkType((byte) 48, true) || !tag.getField(2).checkType((byte) 48, true)) {
            ValueUtils.throwHexError(51380226, "Unsupported document format");
            throw null;
        }

        // title
        TElASN1ConstrainedTag t = (!(tag.getField(0) instanceof TElASN1ConstrainedTag) ? null : (TElASN1ConstrainedTag) tag.getField(0));
        // The title sequence must hold exactly one field of type 12, whose content bytes are then
        // decoded as UTF-8.
        if ((t.getCount() != 1) || !t.getField(0).checkType((byte) 12, false)) {
            ValueUtils.throwHexError(51380226, "Unsupported document format");
            throw null;
        }
        title = SBStrUtils.utf8ToStr((!(t.getField(0) instanceof TElASN1SimpleTag) ? null : (TElASN1SimpleTag) t.getField(0)).getContent());

        // subject name
        subjectName.loadFromTag(!(tag.getField(1) instanceof TElASN1ConstrainedTag) ? null : (TElASN1ConstrainedTag) tag.getField(1), false);

        // issuer name
        issuerName.loadFromTag(!(tag.getField(2) instanceof TElASN1ConstrainedTag) ? null : (TElASN1ConstrainedTag) tag.getField(2), false);
    }

    public final void saveToTag(TElASN1ConstrainedTag tag) {
        // Clearing first discards any earlier content of the target, so repeated saves do not
        // append.
        tag.clear();

        // The first field is a constrained sequence that wraps the title. The next call adds a
        // simple field inside it, which is retagged from 48 to 12 before the UTF-8 title bytes are
        // stored.
        TElASN1CustomTag tagField = TaggedFields.addTaggedField(tag, (byte) 48, true);

        TElASN1ConstrainedTag t = (!(tagField instanceof TElASN1ConstrainedTag) ? null : (TElASN1ConstrainedTag) tagField);

        tagField = TaggedFields.addTaggedField(t, (byte) 48, false);

        // create a title
        (!(tagField instanceof TElASN1SimpleTag) ? null : (TElASN1SimpleTag) tagField).setTagId((byte) 12);
        (!(tagField instanceof TElASN1SimpleTag) ? null : (TElASN1SimpleTag) tagField).setContent(SBStrUtils.strToUTF8(title));

        // subject
        tagField = tag.getField(tag.addField(true));

        TElASN1ConstrainedTag t2 = (!(tagField instanceof TElASN1ConstrainedTag) ? null : (TElASN1ConstrainedTag) tagField);
        // Each name gets a new field whose tag id is set to 48 before the name writes into it,
        // which matches the type check in loadFromTag.
        t2.setTagId((byte) 48);

        // save to tag
        subjectName.saveToTag(t2);

        // issuer
        tagField = tag.getField(tag.addField(true));

        t = (!(tagField instanceof TElASN1ConstrainedTag) ? null : (TElASN1ConstrainedTag) tagField);
        t.setTagId((byte) 48);

        // save to tag
        issuerName.saveToTag(t);
    }
}

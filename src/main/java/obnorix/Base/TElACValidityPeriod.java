package obnorix.Base;

import java.util.Date;

import obnorix.Base.TaggedFields;

/**
 *
 *  Defines the validity period of an attribute certificate.
 *
 */
public class TElACValidityPeriod extends TSBBaseObject {
	/**
	 *  Specifies the time at which the certificate expires.
	 */
	protected Date FNotAfterTime;

	/**
	 *  Specifies the time at which the certificate becomes valid.
	 */
	protected Date FNotBeforeTime;

	/**
	 *  Saves the attributes of the object to the specified tag.
	 *
	 *  This method fills the specified root tag with internal contents of this object.
	 *
	 *  @param tag Target tag.
	 */
	public final void saveToTag(TElASN1ConstrainedTag tag) {
		// The notBefore value is written first and notAfter second. loadFromTag reads the two
		// fields back by position, so this order must stay the same.
		TElASN1SimpleTag TieTag = (TElASN1SimpleTag)TaggedFields.addTaggedField(tag, ((byte)(16 | 32)), false);
		// Tag 24 is the ASN.1 universal GeneralizedTime type. loadFromTag rejects any field with
		// another tag.
		TieTag.setTagId(((byte)(24)));
		TieTag.setContent(SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(FNotBeforeTime)));
		TieTag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		TieTag.setTagId(((byte)(24)));
		TieTag.setContent(SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(FNotAfterTime)));
	}


	public static void fpc_init_typed_consts_helper() {

	}

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

	/**
	 *  Specifies the time at which the certificate expires.
	 */
	public Date getNotAfterTime() {
		return FNotAfterTime;
	}

	/**
	 *  Specifies the time at which the certificate becomes valid.
	 */
	public Date getNotBeforeTime() {
		return FNotBeforeTime;
	}

	/**
	 *  Loads the attributes of object from the specified tag.
	 *
	 *  This method extracts attributes of the object from the specified tag. The tag is supposed to contain valid ASN.1 structure.
	 *
	 *  @param tag Source tag.
	 */
	public final void loadFromTag(TElASN1ConstrainedTag tag) {
		// The tag must be a constructed SEQUENCE (0x10 | 0x20 = 0x30) with exactly two children.
		// Any other shape raises 37377, and neither time is changed.
		if (!tag.checkType(((byte)(16 | 32)), true))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
		if (tag.getCount() != 2)
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		TElASN1SimpleTag TieTag = (TElASN1SimpleTag)tag.getField(0);
		if (!TieTag.checkType(((byte)(24)), false))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
		// FNotBeforeTime is set before field 1 is checked, so a bad second field can leave only
		// the start time updated.
		FNotBeforeTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(TieTag.getContent()));
		TieTag = (TElASN1SimpleTag)tag.getField(1);
		if (!TieTag.checkType(((byte)(24)), false))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
		FNotAfterTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(TieTag.getContent()));
	}


	public void setNotAfterTime(Date value) {
		FNotAfterTime = value;
	}


	public void setNotBeforeTime(Date value) {
		FNotBeforeTime = value;
	}


	/**
	 * A new period starts at the current UTC time and lasts ten minutes. For example, 12:00 to
	 * 12:10.
	 */
	public TElACValidityPeriod() {
		FNotBeforeTime = SBDateUtils.utcNow();
		FNotAfterTime = SBDateUtils.dateTimeAddMinutes(FNotBeforeTime, 10);
	}

}

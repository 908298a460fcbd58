/*
 * Holds an optional validity window, a NotBefore and a NotAfter time, and converts it to and from
 * an ASN.1 SEQUENCE whose fields carry implicit context tags [0] and [1]. A time equal to
 * dateTimeFromOADate(0) counts as absent: the constructor sets both times to it, and saveToTag
 * writes only the times that differ from it. loadFromTag reads each field through
 * readImplicitTime. saveToTag builds each field from a normal UTCTime or GeneralizedTime encoding
 * and uses fixTagId to swap its leading tag byte for the context tag.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBASN1;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElOptionalValidity extends DestructibleObject
{
    Date FNotBefore, FNotAfter;
    
    public TElOptionalValidity() {
        FNotBefore = SBDateUtils.dateTimeFromOADate(0);
        FNotAfter = SBDateUtils.dateTimeFromOADate(0);
    }
    
    public final Date getNotAfter() {
        Date result;
        result = FNotAfter;
        return result;
    }

    public final Date getNotBefore() {
        Date result;
        result = FNotBefore;
        return result;
    }

    public final void loadFromTag(TElASN1ConstrainedTag tag) {

        // One or two fields are accepted. A repeated tag overwrites the earlier value, and a time
        // missing from the tag keeps whatever the object held before.
        if ((tag.getCount() < 1) || (tag.getCount() > 2))
            throw new EElCertificateRequestError("Control attribute values is corrupted");

        // each field holds either the NotBefore or the NotAfter time
        for (int i = 0; i <= tag.getCount() - 1; i++)  {

            TElASN1CustomTag localtag = tag.getField(i);

            // 128 and 129 are the primitive context-specific tags [0] and [1]. Any other tag
            // aborts the load, possibly after one time has already been stored.
            if (localtag.checkType((byte)128, false))
            	FNotBefore = readImplicitTime(localtag);
            	
            else if (localtag.checkType((byte)129, false))
            	FNotAfter = readImplicitTime(localtag);
            else
                throw new EElCertificateRequestError("Control attribute values is corrupted");
        }

    }

    /**
     * Unlike loadFromTag, this accepts only plain universal UTCTime (0x17) or GeneralizedTime
     * (0x18) tags and throws for anything else.
     */
    public final Date readTime(TElASN1CustomTag tag) {
        Date result;

        if (tag.checkType((byte)0x17, false))
            result = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(tag)).getContent()), false);
        else if (tag.checkType((byte)0x18, false))
            result = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(tag)).getContent()));
        else
            throw new EElCertificateRequestError("Control attribute values is corrupted");

        return result;
    }

    public final void saveToTag(TElASN1ConstrainedTag tag) {
        SaveToTagContext _ctx = new SaveToTagContext();

        // 48 is the SEQUENCE tag.
        tag.setTagId((byte)48);

        boolean present = false;

        if (!FNotBefore.equals(SBDateUtils.dateTimeFromOADate(0))) {

            TElASN1SimpleTag localtag = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
            // The header is off because the content set below is already a complete encoding, with
            // its tag and length bytes included.
            localtag.setWriteHeader(false);

            // Date.getYear counts from 1900, so a year of 2049 reads as 149 and is written as
            // UTCTime. A year of 2050 or later switches to GeneralizedTime, whose four-digit year
            // UTCTime's two-digit year cannot hold.
            if (FNotBefore.getYear() + 1900 >= 2050)
                localtag.setContent(fixTagId(_ctx, (byte)0x80,
                		SBASN1.writeGeneralizedTime(FNotBefore)));                
            else
                localtag.setContent(fixTagId(_ctx, (byte)0x80,
                		SBASN1.writeUTCTime(SBDateUtils.dateTimeToUTCTime(FNotBefore, false))));

            present = true;
        }

        if (!FNotAfter.equals(SBDateUtils.dateTimeFromOADate(0))) {
            TElASN1SimpleTag localtag = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
            localtag.setWriteHeader(false);

            if (FNotAfter.getYear() + 1900 >= 2050)
                localtag.setContent(fixTagId(_ctx, (byte)0x81, SBASN1.writeGeneralizedTime(FNotAfter)));
            else
                localtag.setContent(fixTagId(_ctx, (byte)0x81, 
                		SBASN1.writeUTCTime(SBDateUtils.dateTimeToUTCTime(FNotAfter, false))));

            present = true;
        }

        // When both times are absent, nothing but the SEQUENCE id has been set on tag, and the
        // call throws.
        if (!present)
            throw new EElCertificateRequestError("At least one of NotBefore and NotAfter values must be present");
    }

    public final void setNotAfter(Date value) {
        FNotAfter = value;
    }

    public final void setNotBefore(Date value) {
        FNotBefore = value;
    }


	// replaces the leading tag byte of the encoded content with the given id
	private static byte[] fixTagId(SaveToTagContext _ctx, byte AId, byte[] AContent)  {
		int id = AId & 0xff;
		byte[] result = (byte[]) ArrayHelper.copyArray(new byte[0], new byte[AContent != null ? AContent.length : 0], false, true);
		// Only the first byte changes: a UTCTime encoding 0x17 0x0D followed by 13 characters
		// becomes 0x80 0x0D with the same 13 characters, so length and value stay intact.
		result[0] = (byte) id;
		SBBufferUtils.sbMove(AContent, 1, result, 1, AContent != null ? AContent.length - 1 : 0);
		return result;
	}

	// [0]/[1] replaces the UTCTime or GeneralizedTime tag; a DER UTCTime has 13 characters
	private static Date readImplicitTime(TElASN1CustomTag tag) {
		byte[] content = ((TElASN1SimpleTag)(tag)).getContent();
		// YYMMDDHHMMSS plus Z is 12 + 1 = 13 bytes, while a GeneralizedTime with its four-digit
		// year has at least 15, so the length alone picks the parser.
		if (content != null && content.length == 13)
			return SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(content), false);
		return SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(content));
	}

    
    private class SaveToTagContext
    {
    }    

}

/*
 * Moves integer bytes into and out of TElASN1SimpleTag content while handling the sign octet of an
 * ASN.1 INTEGER. readASN1TagData drops a leading 0x00, and writeASN1TagData adds one when the top
 * bit is set, so the two undo each other for positive values. Other tag types pass their bytes
 * through unchanged, and the class also holds EdDSA parameter codes and error texts.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBAlgorithmIdentifier {
	
	
	static final byte SB_ALGPARAMS_EDDSA_ED25519 = 1;
	static final byte SB_ALGPARAMS_EDDSA_ED25519_PH = 2;
	static final byte SB_ALGPARAMS_EDDSA_ED448 = 3;
	static final byte SB_ALGPARAMS_EDDSA_ED448_PH = 4;
	
	static final String SInvalidAlgorithmIdentifer = "Invalid algorithm identifier";
	static final String SInvalidAlgorithmParameters = "Invalid algorithm identifier parameters";
	static final String SInvalidParameter = "Invalid parameter";
	static final String SUnknownAlgorithmIdentifier = "Unknown algorithm identifier";
	static final String SUnsupportedAlgorithmParameters = "Unsupported algorithm parameters";


	
	/**
	 * Null or empty content gives an empty array. For an INTEGER, content 00 C8 gives C8, and a
	 * lone 00 gives a zero-length array.
	 */
	public static final byte[] readASN1TagData(TElASN1SimpleTag TagData) {
		byte[] Result;
		byte[] TagContent = new byte[] {};
		if(TagData.getContent() != null && TagData.getContent().length != 0) {
			if(((long)(TagData.getTagId()) & 0xFF) != SBASN1.asn1Integer || ((long)(TagData.getContent()[0]) & 0xFF) != 0) {
				Result = TagData.getContent();
				return Result;
			} else {
				// strip the leading zero byte of an INTEGER
				TagContent = (byte[])ArrayHelper.resizeArray(TagContent, new byte[(TagData.getContent() != null ? TagData.getContent().length : 0) - 1], false, true);
				if(TagContent != null && TagContent.length > 0) {
					SBBufferUtils.sbMove(TagData.getContent(), 1, TagContent, 0, TagContent != null ? TagContent.length : 0);
				}
				Result = TagContent;
				return Result;
			}
		} else {
			Result = SBUtils.emptyArray();
			return Result;
		}
	}
	
	/**
	 * A null or empty Value sets empty content. For an INTEGER, C8 is stored as 00 C8, while 7F is
	 * stored unchanged.
	 */
	public static final void writeASN1TagData(TElASN1SimpleTag Tag, byte[] Value) {
		byte[] TagContent = new byte[] {};
		if(Value == null || Value.length == 0) {
			Tag.setContent(SBUtils.emptyArray());
		} else {
			if(((long)(Tag.getTagId()) & 0xFF) != SBASN1.asn1Integer || ((long)(Value[0]) & 0xFF) < 0x80) {
				Tag.setContent(Value);
			} else {
				// prepend a zero byte so the INTEGER stays positive
				TagContent = (byte[])ArrayHelper.resizeArray(TagContent, new byte[(Value == null ? 0 : Value.length) + 1], false, true);
				TagContent[0] = 0;
				SBBufferUtils.sbMove(Value, 0, TagContent, 1, Value == null ? 0 : Value.length);
				Tag.setContent(TagContent);
				SBUtils.releaseArray(new byte[][] { TagContent });
			}
		}
	}
	
}

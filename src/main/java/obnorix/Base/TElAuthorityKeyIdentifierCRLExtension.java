/*
 * Models an authority key identifier for CRLs as three optional parts: a key identifier, issuer
 * general names and a certificate serial. getValue encodes them as a DER SEQUENCE of context tags
 * [0], [1] and [2], and setValue parses the same layout back into the fields. The issuer is
 * written only while the IssuerSet flag is true, whatever FAuthorityCertIssuer holds. The
 * constructor and clear reset that flag to false, and a parsed issuer sets it to true.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElAuthorityKeyIdentifierCRLExtension extends TElCustomExtension  {
	/**
	 * Created in the constructor and freed in Destroy. clear empties it in place, so an object
	 * handed out by getAuthorityCertIssuer stays the one in use.
	 */
	TElGeneralNames FAuthorityCertIssuer;
	byte[] FAuthorityCertSerial;
	byte[] FKeyIdentifier;
	/**
	 * Backs IssuerSet; while false, getValue leaves out the [1] issuer even if names were added.
	 */
	boolean FSaveIssuer;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElAuthorityKeyIdentifierCRLExtension() {
		FAuthorityCertIssuer = new TElGeneralNames();
		setIssuerSet(false);
	}

@Override
	public void Destroy() {

		Object[] z = {FAuthorityCertIssuer};
		SBUtils.freeAndNil(z);
		FAuthorityCertIssuer = (TElGeneralNames)z[0];
		super.Destroy();
	}

	@Override
	public void clear() {
		FKeyIdentifier = new byte[0];
		FAuthorityCertSerial = new byte[0];
		FAuthorityCertIssuer.clear();
		setIssuerSet(false);
	}

	public TElGeneralNames getAuthorityCertIssuer() {
		return FAuthorityCertIssuer;
	}

	public byte[] getAuthorityCertSerial() {
		return  FAuthorityCertSerial;
	}

	public boolean getIssuerSet() {
		return FSaveIssuer;
	}

	public byte[] getKeyIdentifier() {
		return FKeyIdentifier;
	}

	@Override
	public byte[] getOID() {
		return TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_AUTHORITYKEYIDENTIFIER);
	}

	@Override
	public byte[] getValue() {
		byte[] RetVal = null;
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();

		tag.setTagId(((byte)(0x30)));

		// A null or empty key identifier or serial is left out of the encoding rather than written
		// with zero length.
		if (FKeyIdentifier != null && FKeyIdentifier.length > 0) {
			TElASN1SimpleTag keyIdentifierTag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			keyIdentifierTag.setTagId(((byte)(0x80)));

			keyIdentifierTag.setContent(SBBufferUtils.cloneArray(FKeyIdentifier));
		}

		if (FSaveIssuer) {
			TElASN1ConstrainedTag certIssuer = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			FAuthorityCertIssuer.saveToTag(certIssuer);
			certIssuer.setTagId(((byte)(0xA1)));
		}

		if (FAuthorityCertSerial != null && FAuthorityCertSerial.length > 0) {
			TElASN1SimpleTag certSerial = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			certSerial.setTagId(((byte)(0x82)));

			certSerial.setContent(SBBufferUtils.cloneArray(FAuthorityCertSerial));
		}

		// first pass only measures the encoded size, second pass writes the data
		byte[][] sizeBuffer = new byte[1][];
		ArrayHelper.initialize(sizeBuffer, 0);
		sizeBuffer[0] = new byte[0];
		int[] sizeLength = new int[1];
		int[] sizeResult = {0};
		// With an empty buffer and a zero length, saveToBuffer reports the needed size in
		// sizeResult, and RetVal is then sized to that value.
		tag.saveToBuffer(sizeBuffer, sizeResult);sizeLength[0] = sizeResult[0];
		RetVal = (byte[])ArrayHelper.setLength(sizeBuffer[0], new byte[sizeLength[0]], false, true);
		byte[][] dataBuffer = new byte[1][];
		ArrayHelper.initialize(dataBuffer, 0);
		dataBuffer[0] = RetVal;
		int[] dataLength = new int[1];
		// dataLength passes the buffer size in and carries the written count out, and RetVal is
		// cut to that count. If the first pass reports 40 bytes, a 40-byte buffer is handed to the
		// second pass.
		dataLength[0] = sizeLength[0];			tag.saveToBuffer(dataBuffer, dataLength);RetVal = (byte[])ArrayHelper.setLength(dataBuffer[0], new byte[dataLength[0]], false, true);

		Object[] z = {tag};
		SBUtils.freeAndNil(z);
		tag = (TElASN1ConstrainedTag)z[0];
		return RetVal;
	}

	public final void setAuthorityCertSerial(byte[] value) {
		FAuthorityCertSerial = SBBufferUtils.cloneArray(value);
	}

	public void setIssuerSet(boolean value) {
		FSaveIssuer = value;
	}

	public final void setKeyIdentifier(byte[] value) {
		this.FKeyIdentifier = SBBufferUtils.cloneArray(value);
	}

	@Override
	public void setOID(byte[] value) {
	}

	@Override
	public void setValue(byte[] value) {
		// Nothing is reset before parsing, so a part absent from value keeps its previous
		// contents.
		super.setValue(value);
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try {
			if (!tag.loadFromBuffer(value) || tag.getCount() != 1 || 
				!tag.getField(0).checkType(((byte)(0x30)), true)) {

				raiseInvalidExtensionError();
			}
			else {
				TElASN1ConstrainedTag ch = (TElASN1ConstrainedTag)tag.getField(0);

				int currIndex;

				currIndex = 0;

				// Parts are read in the order [0], [1], [2], each optional, and currIndex moves
				// past every part found. A value holding only a [2] serial leaves currIndex at 0
				// and still loads the serial.
				if (ch.getCount() > 0) {
					if (ch.getField(0).checkType(((byte)(0x80)), false)) {
						FKeyIdentifier = ((TElASN1SimpleTag)ch.getField(0)).getContent();
						currIndex++;
					}
				}

				if ((ch.getCount() > currIndex) && (ch.getField(currIndex).checkType(((byte)0xA1), true))) {
					// Loading an issuer sets IssuerSet, so the issuer is written again.
					FAuthorityCertIssuer.loadFromTag((TElASN1ConstrainedTag)ch.getField(currIndex), true);
					setIssuerSet(true);
					currIndex++;
				}

				if ((ch.getCount() > currIndex) && (ch.getField(currIndex).checkType(((byte)0x82), false)) )
					FAuthorityCertSerial = ((TElASN1SimpleTag)ch.getField(currIndex)).getContent();
			}
		}
		finally {
			Object[] z = {tag};
			SBUtils.freeAndNil(z);
			tag = (TElASN1ConstrainedTag)z[0];
		}
	}

	
public static void fpc_init_typed_consts_helper() {
		// No implementation needed
	}
}

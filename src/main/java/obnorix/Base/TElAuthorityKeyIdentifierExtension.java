/*
 * Models the certificate authority key identifier as a key identifier, issuer general names and a
 * certificate serial. getValue returns the stored raw value when one exists, and otherwise builds
 * a DER SEQUENCE of context tags [0], [1] and [2] from the fields. setValue parses a SEQUENCE back
 * into the fields. It accepts the key identifier either as a primitive [0] or as a constructed [0]
 * wrapping an OCTET STRING.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElAuthorityKeyIdentifierExtension extends TElCustomExtension  {
	protected byte[] FAuthorityCertSerial;
	protected byte[] FKeyIdentifier;
	protected TElGeneralNames FAuthorityCertIssuer;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElAuthorityKeyIdentifierExtension() {
		FAuthorityCertIssuer = new TElGeneralNames();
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
		// The issuer is freed and replaced by a new object, so one returned earlier by
		// getAuthorityCertIssuer is no longer the one this extension uses.
		FKeyIdentifier = new byte[0];
		FAuthorityCertSerial = new byte[0];
		Object[] z = {FAuthorityCertIssuer};
		SBUtils.freeAndNil(z);
		FAuthorityCertIssuer = (TElGeneralNames)z[0];
		FAuthorityCertIssuer = new TElGeneralNames();
	}

	public TElGeneralNames getAuthorityCertIssuer() {
		return FAuthorityCertIssuer;
	}

	public byte[] getAuthorityCertSerial() {
		return FAuthorityCertSerial;
	}

	public byte[] getKeyIdentifier() {
		return FKeyIdentifier;
	}

	@Override
	public byte[] getOID() {
		return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER);
	}

	@Override
	public byte[] getValue() {
		byte[] RetVal = null;
		// A non-empty FValue takes precedence, and in that case the key identifier, issuer and
		// serial fields are not encoded at all.
		if (FValue != null && FValue.length > 0)
			RetVal = SBBufferUtils.cloneArray(FValue);
		else {
			TElByteArrayList list = new TElByteArrayList();
			try {
				// The key identifier is always added. Its OCTET STRING encoding is kept, and only
				// the first byte is replaced, turning tag 0x04 into [0] while the length and
				// content stay the same.
				byte[] o_s = SBASN1.writeOctetString(this.getKeyIdentifier());
				o_s[0] = (byte)0x80;

				list.add(o_s);

				// The issuer is added only when it holds at least one name.
				if (this.getAuthorityCertIssuer().getCount() > 0) {
					TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
					try {
						this.getAuthorityCertIssuer().saveToTag(tag);

						// first pass only measures the encoded size, second pass writes the data
						byte[][] sizeBuffer = new byte[1][];
						ArrayHelper.initialize(sizeBuffer, 0);
						// o_s seeds the size pass and is then reused for the issuer's encoding;
						// the key identifier array has already been put in the list.
						sizeBuffer[0] = o_s;
						int[] sizeLength = new int[1];
						int[] sizeResult = {0};
						tag.saveToBuffer(sizeBuffer, sizeResult);sizeLength[0] = sizeResult[0];
						o_s = (byte[])ArrayHelper.setLength(sizeBuffer[0], new byte[sizeLength[0]], false, true);
						byte[][] dataBuffer = new byte[1][];
						ArrayHelper.initialize(dataBuffer, 0);
						dataBuffer[0] = o_s;
						int[] dataLength = new int[1];
						dataLength[0] = sizeLength[0];
						tag.saveToBuffer(dataBuffer, dataLength);o_s = (byte[])ArrayHelper.setLength(dataBuffer[0], new byte[dataLength[0]], false, true);
					}
					finally {
						Object[] z = {tag};
						SBUtils.freeAndNil(z);
						tag = (TElASN1ConstrainedTag)z[0];
					}

					// The issuer encoding is retagged as constructed [1] by overwriting its first
					// byte.
					o_s[0] = (byte)0xA1;

					list.add(o_s);
				}

				byte[] authorityCertSerial = this.getAuthorityCertSerial();
				if (authorityCertSerial != null && authorityCertSerial.length != 0) {
					list.add(SBASN1.writePrimitive((byte)0x82, authorityCertSerial));
				}
				// Entries are joined in the order they were added: [0], then [1] and [2] when
				// present.
				RetVal = SBASN1.writeListSequence(list);
			}
			finally {
				Object[] z = {list};
				SBUtils.freeAndNil(z);
				list = (TElByteArrayList)z[0];
			}
		}
		return RetVal;
	}

	public final void setAuthorityCertSerial(byte[] value) {
		this.FAuthorityCertSerial = SBBufferUtils.cloneArray(value);
	}

	public final void setKeyIdentifier(byte[] value) {
		this.FKeyIdentifier = SBBufferUtils.cloneArray(value);
	}

	@Override
	public void setOID(byte[] value) {
	}

	@Override
	public void setValue(byte[] value) {
		super.setValue(value);
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try {
			if (!tag.loadFromBuffer(value) || tag.getCount() != 1 || 
				!tag.getField(0).checkType((byte)0x30, true)) {
				raiseInvalidExtensionError();
			}
			else {
				int currIndex;

				TElASN1ConstrainedTag certIssuerTag = (TElASN1ConstrainedTag)tag.getField(0);

				currIndex = 0;

				// The first field may be a primitive [0] holding the key bytes, or a constructed
				// [0] (0xA0) whose first child holds them if it is an OCTET STRING. In the second
				// form, currIndex advances even when no OCTET STRING is found.
				if (certIssuerTag.getCount() > 0) {
					if (certIssuerTag.getField(0).checkType((byte)0x80, false)) {
						FKeyIdentifier = ((TElASN1SimpleTag)certIssuerTag.getField(0)).getContent();
						currIndex++;
					}
					else {
						if (certIssuerTag.getCount() > 0) {
							if (certIssuerTag.getField(0).checkType((byte)0xA0, true)) {
								TElASN1ConstrainedTag idtag = (TElASN1ConstrainedTag)certIssuerTag.getField(0);

								if (idtag.getCount() > 0) {
									if (idtag.getField(0).checkType((byte)0x04, false)) {
										FKeyIdentifier = ((TElASN1SimpleTag)idtag.getField(0)).getContent();
									}
								}
								currIndex++;
							}
						}
					}
				}

				// Issuer and serial follow in that order, each optional; a field that matches
				// neither is left unread.
				if ((certIssuerTag.getCount() > currIndex) && (certIssuerTag.getField(currIndex).checkType(((byte)0xA1), true))) {
					FAuthorityCertIssuer.loadFromTag((TElASN1ConstrainedTag)certIssuerTag.getField(currIndex), true);
					currIndex++;
				}

				if ((certIssuerTag.getCount() > currIndex) && (certIssuerTag.getField(currIndex).checkType(((byte)0x82), false)) )
					FAuthorityCertSerial = SBBufferUtils.cloneArray(((TElASN1SimpleTag)certIssuerTag.getField(currIndex)).getContent());
			}
		}
		finally {
			Object[] z = {tag};
			SBUtils.freeAndNil(z);
			tag = (TElASN1ConstrainedTag)z[0];
		}
	}

	
/**
 * The static initializer calls this when the class loads, and it does nothing.
 */
public static void fpc_init_typed_consts_helper() {
		// No implementation needed
	}
}

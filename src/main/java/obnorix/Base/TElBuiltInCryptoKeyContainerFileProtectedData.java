/*
 * Holds a salt, an encrypted payload and a decrypted flag. Only the first two are mapped to and
 * from an ASN.1 SEQUENCE of two OCTET STRINGs. reset clears all three, and loadFromTag calls it
 * first, so loading always leaves the flag false.
 */
package obnorix.Base;

/* package */ class TElBuiltInCryptoKeyContainerFileProtectedData extends TSBBaseObject 
{
	protected byte[] FSalt;
	protected byte[] FEncryptedData;
	protected boolean FDecrypted;
	
	public void Destroy() {
		reset();
		super.Destroy();
	}

	public final void reset() 
	{
		FSalt = new byte[0];
		FEncryptedData = new byte[0];
		FDecrypted = false;
	}

	public final void assign(TElBuiltInCryptoKeyContainerFileProtectedData source) {
		reset();
		FSalt = SBBufferUtils.cloneArray(source.FSalt);
		FEncryptedData = SBBufferUtils.cloneArray(source.FEncryptedData);
		FDecrypted = source.FDecrypted;
	}

	public final void loadFromTag(TElASN1ConstrainedTag tag) {
		// Resetting before the check means a rejected tag leaves empty fields, not stale ones.
		reset();

		// The tag id must be 0x30 and it must have exactly two primitive 0x04 fields. Anything
		// else raises error 88125.
		if (((tag.getTagId() & 0xFF) != 0x30) || (tag.getCount() != 2) || (!tag.getField(0).checkType((byte)0x04, false)) 
				|| (!tag.getField(1).checkType((byte)0x04, false)))
			throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");

		FSalt = ((TElASN1SimpleTag)tag.getField(0)).getContent();
		FEncryptedData = ((TElASN1SimpleTag)tag.getField(1)).getContent();
	}

	public final void saveToTag(TElASN1ConstrainedTag tag) {
		// Clearing first removes any earlier children, so the output has exactly the salt and the
		// payload, in that order.
		tag.clear();

		tag.setTagId((byte)0x30);
		TElASN1SimpleTag tmpField = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		tmpField.setTagId((byte)0x04);
		tmpField.setContent(FSalt);

		tmpField = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		tmpField.setTagId((byte)0x04);
		tmpField.setContent(FEncryptedData);
	}

	public boolean getDecrypted() {
		return FDecrypted;
	}

	
	public TElBuiltInCryptoKeyContainerFileProtectedData() 
	{
		reset();
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper() 
	{
	}
}

/*
 * Holds one stored object as a type byte string, a data byte string and the inherited attributes,
 * and converts it to and from an ASN.1 SEQUENCE of OCTET STRING type, OCTET STRING data and a
 * constructed SEQUENCE of attributes. loadElementData and saveElementData use the same field
 * order, so a change to one must be matched in the other. The type bytes are compared with
 * provider constants to tell data objects from certificate objects.
 */
package obnorix.Base;

/* package */ class TElBuiltInCryptoKeyContainerFileEncapsulatedObject extends TElBuiltInCryptoKeyContainerFileEncapsulatedElement 
{
	protected byte[] FObjectType;
	protected byte[] FObjectData;

	public void Destroy() {
		reset();
		super.Destroy();
	}

	public byte[] getObjectType() {
		return FObjectType;
	}

	public byte[] getObjectData() {
		return FObjectData;
	}

	public final boolean isDataObject() {
		return SBBufferUtils.compareContent(FObjectType, SBCryptoProv.SB_OBJTYPE_DATA);
	}

	public final boolean isCertificateObject() {
		return SBBufferUtils.compareContent(FObjectType, SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE);
	}

	public TElBuiltInCryptoKeyContainerFileEncapsulatedElement createElement() {
		// The new instance shares this element's provider and owner.
		return new TElBuiltInCryptoKeyContainerFileEncapsulatedObject(FCryptoProvider, FOwner);
	}

	public void loadElementData(TElASN1ConstrainedTag tag) {
		// The tag must be constructed with exactly three fields: primitive 0x04, primitive 0x04,
		// then constructed 0x30. A two-field tag fails here with error 88127 before any field is
		// overwritten.
		if ((!tag.getIsConstrained()) || (tag.getCount() != 3) || (!tag.getField(0).checkType((byte)0x04, false)) 
				|| (!tag.getField(1).checkType((byte)0x04, false)) || (!tag.getField(2).checkType((byte)0x30, true)))
			throw new EElBuiltInCryptoKeyContainerFileError(88127, "Unsupported element format");

		FObjectType = ((TElASN1SimpleTag)tag.getField(0)).getContent();
		FObjectData = ((TElASN1SimpleTag)tag.getField(1)).getContent();

		// The third field carries the attributes.
		FAttributes.loadFromTag((TElASN1ConstrainedTag)tag.getField(2), false);
	}

	public void reset()  
	{
		super.reset();

		// Leaves both byte fields non-null and empty after a reset.
		FObjectType = new byte[0];
		FObjectData = new byte[0];
	}

	public void saveElementData(TElASN1ConstrainedTag tag) 
	{
		// Clearing first makes the output hold only these three fields, in the order
		// loadElementData checks.
		tag.clear();
		tag.setTagId((byte)0x30);

		TElASN1SimpleTag tmpField = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		tmpField.setTagId((byte)0x04);
		tmpField.setContent(FObjectType);

		tmpField = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		tmpField.setTagId((byte)0x04);
		tmpField.setContent(FObjectData);

		TElASN1ConstrainedTag tmpContTag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
		tmpContTag.setTagId((byte)0x30);
		FAttributes.saveToTag(tmpContTag);
	}

	public void assign(TElBuiltInCryptoKeyContainerFileEncapsulatedElement source) {
		super.assign(source);
		// The source must be this class, or the cast throws ClassCastException.
		TElBuiltInCryptoKeyContainerFileEncapsulatedObject src = (TElBuiltInCryptoKeyContainerFileEncapsulatedObject)source;

		FObjectType = SBBufferUtils.cloneArray(src.FObjectType);
		FObjectData = SBBufferUtils.cloneArray(src.FObjectData);
	}

	public final void setObjectData(byte[] value) {
		FObjectData = SBBufferUtils.cloneArray(value); 
	}

	public final void setObjectType(byte[] value) {
		FObjectType = SBBufferUtils.cloneArray(value); 
	}
	
	public TElBuiltInCryptoKeyContainerFileEncapsulatedObject(TElCustomCryptoProvider provider, TElBuiltInCryptoKeyContainerFile owner) 
	{
		super(provider, owner);
		reset();
	}

	public TElBuiltInCryptoKeyContainerFileEncapsulatedObject() 
	{
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper() 
	{
	}
}

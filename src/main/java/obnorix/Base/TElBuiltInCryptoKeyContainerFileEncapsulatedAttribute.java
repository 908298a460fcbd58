/*
 * Encapsulated element whose payload is just the attribute set FAttributes. Loading needs a
 * constructed tag and hands it to the attribute set; saving writes a SEQUENCE of those attributes.
 * The constructor creates the set before calling reset, because reset clears it.
 */
package obnorix.Base;

class TElBuiltInCryptoKeyContainerFileEncapsulatedAttribute extends TElBuiltInCryptoKeyContainerFileEncapsulatedElement 
{
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
	
	@Override
	public void assign(TElBuiltInCryptoKeyContainerFileEncapsulatedElement elem) 
	{
		// Base state is copied first; elem may be any encapsulated element, since only its
		// FAttributes is read.
		super.assign(elem);
		FAttributes.assign(elem.FAttributes);
	}
	
	@Override
	public TElBuiltInCryptoKeyContainerFileEncapsulatedElement createElement() 
	{
		return new TElBuiltInCryptoKeyContainerFileEncapsulatedAttribute(FCryptoProvider, FOwner);
	}
	
	@Override
	public void loadElementData(TElASN1ConstrainedTag tag) 
	{
		// A primitive tag cannot hold the attribute SEQUENCE, so it is rejected with 88127.
		if (tag.getIsConstrained()) 
		{			
			FAttributes.loadFromTag(tag, false);
		}
		else 
		{
			throw new EElBuiltInCryptoKeyContainerFileError(88127, "Unsupported element format");
		}
	}
	
	@Override
	public void reset() 
	{
		super.reset();
		FAttributes.clear();
	}
	
	@Override
	public void saveElementData(TElASN1ConstrainedTag tag) 
	{
		// Clears the tag first so nothing from earlier contents stays in the output.
		tag.clear();
		tag.setTagId((byte)0x30);
		FAttributes.saveToTag(tag);
	}
	
	public TElBuiltInCryptoKeyContainerFileEncapsulatedAttribute(TElCustomCryptoProvider provider, TElBuiltInCryptoKeyContainerFile owner) 
	{
		super(provider, owner);
		FAttributes = new TElRelativeDistinguishedName();
		reset();
	}
	@Override
	public  void Destroy() 
	{
		// reset runs while FAttributes still exists, then the set is freed through a holder and
		// the reference written back.
		reset();
		Object[] tempObjArray0 = new Object[1];
		tempObjArray0[0] = FAttributes;
		SBUtils.freeAndNil(tempObjArray0);
		FAttributes = (TElRelativeDistinguishedName)tempObjArray0[0];
		super.Destroy();
	}

	public TElBuiltInCryptoKeyContainerFileEncapsulatedAttribute() {super();}

}

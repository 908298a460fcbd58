/*
 * Describes one element of a key-container file: a set of unprotected attributes plus an
 * encapsulated element that can chain to inner elements. The constructor builds the attribute set,
 * asks createEncapsulatedElement for the element (this class throws, so a subclass has to supply
 * it) and then resets both. loadFromTag and saveToTag use the same layout, a SEQUENCE of an
 * attributes SEQUENCE followed by the element data. The inherited protection is handed to the
 * element before the element data is decoded.
 */
package obnorix.Base;

class TElBuiltInCryptoKeyContainerFileElementInfo extends TSBBaseObject 
{
	protected TElCustomCryptoProvider FCryptoProvider;
	/**
	 * Cleared by reset; getTag and setTag use the superclass storage and never touch this field.
	 */
	protected int FTag;
	protected TElBuiltInCryptoKeyContainerFile FOwner;
	protected TElBuiltInCryptoKeyContainerFileProtectionInfo FInheritedProtection;
	protected TElRelativeDistinguishedName FUnprotAttributes;
	protected TElBuiltInCryptoKeyContainerFileEncapsulatedElement FEncapsulatedElement;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public TElBuiltInCryptoKeyContainerFileEncapsulatedElement createEncapsulatedElement() 
	{
		throw new EElBuiltInCryptoKeyContainerFileError(88068, "Method not implemented");
	}


	public  TElBuiltInCryptoKeyContainerFileEncapsulatedElement getEncapsulatedElement() 
	{
		return FEncapsulatedElement;
	}


	public TElBuiltInCryptoKeyContainerFileProtectionInfo getInheritedProtection() 
	{
		return FInheritedProtection;
	}
	public  void setInheritedProtection(TElBuiltInCryptoKeyContainerFileProtectionInfo value) 
	{
		FInheritedProtection = value;
	}

	public final TElBuiltInCryptoKeyContainerFileEncapsulatedElement getInnermostElement() 
	{
		// Follows FInnerElement links to the last element, e.g. outer→inner→null returns inner;
		// FEncapsulatedElement itself must not be null.
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement result = FEncapsulatedElement;
		while (result.FInnerElement != null) 
		{ 
			result = result.FInnerElement; 
		}
		return result;
	}


	@Override
	public  Object getTag() 
	{
		return super.getTag();
	}

	@Override
	public  void setTag(Object Value) 
	{
		super.setTag(Value);
	}

	public  TElRelativeDistinguishedName getUnprotAttributes() 
	{
		return FUnprotAttributes;
	}


	public final void loadFromTag(TElASN1ConstrainedTag tag) 
	{
		// Requires a SEQUENCE (0x30) with exactly two fields, the first a constructed SEQUENCE and
		// the second constructed; any mismatch throws 88125 before anything is loaded.
		if ((tag.getTagId() & (byte)0xFF) != ((byte)0x30)) 
		{  
			{
				throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format"); 
			}
		}
		if (tag.getCount() != 2) 
		{
			{
				throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format"); 
			}
		}
		if (!tag.getField(0).checkType((byte)0x30, true)) 
		{
			{
				throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format"); 
			}
		}
		if (!tag.getField(1).getIsConstrained()) 
		{
			{
				throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format"); 
			}
		}

		FUnprotAttributes.loadFromTag((TElASN1ConstrainedTag)tag.getField(0),  false);
		// Protection is set first so the element already has it while it decodes its data.
		FEncapsulatedElement.setInheritedProtection(FInheritedProtection);
		FEncapsulatedElement.loadFromTag((TElASN1ConstrainedTag)tag.getField(1));
	}
	public final void reset() 
	{
		// FInheritedProtection is left as it is.
		FUnprotAttributes.clear();
		FEncapsulatedElement.reset();
		FTag = 0;
	}
	public final void saveToTag(TElASN1ConstrainedTag tag) 
	{
		// Rebuilds the tag from scratch in the same two-field layout that loadFromTag accepts.
		tag.clear();
		tag.setTagId((byte)0x30);

		TElASN1ConstrainedTag unprotAttr = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
		unprotAttr.setTagId((byte)0x30);
		FUnprotAttributes.saveToTag(unprotAttr);

		TElASN1ConstrainedTag elemData = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
		elemData.setTagId((byte)0x30);
		FEncapsulatedElement.saveToTag(elemData);
	}
	
	public  TElBuiltInCryptoKeyContainerFileElementInfo(TElCustomCryptoProvider provider, TElBuiltInCryptoKeyContainerFile owner) 
	{
		super();

		FCryptoProvider = provider;
		FOwner = owner;
		// Created before createEncapsulatedElement and reset, because reset clears this set and
		// resets the element.
		FUnprotAttributes = new TElRelativeDistinguishedName();
		FEncapsulatedElement = createEncapsulatedElement();

		reset();
	}
	@Override
	public  void Destroy() 
	{
		// After reset, both owned objects are freed through one-element holders and the returned
		// references are written back before super.Destroy.
		reset();
		Object[] tempObjArray0 = new Object[1];
		tempObjArray0[0] = FUnprotAttributes;
		SBUtils.freeAndNil(tempObjArray0);
		FUnprotAttributes = (TElRelativeDistinguishedName)tempObjArray0[0];
		Object[] tempObjArray1 = new Object[1];
		tempObjArray1[0] = FEncapsulatedElement;
		SBUtils.freeAndNil(tempObjArray1);
		FEncapsulatedElement = (TElBuiltInCryptoKeyContainerFileEncapsulatedElement)tempObjArray1[0];
		super.Destroy();
	}

	public TElBuiltInCryptoKeyContainerFileElementInfo() {super();}

}

/*
 * Element info whose encapsulated element holds only attributes: the base constructor calls
 * createEncapsulatedElement, which this class answers with an attribute element sharing the same
 * provider and owner, and the getters cast the stored element back to that type.
 */
package obnorix.Base;

class TElBuiltInCryptoKeyContainerFileAttributeInfo extends TElBuiltInCryptoKeyContainerFileElementInfo 
{
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public  TElBuiltInCryptoKeyContainerFileEncapsulatedElement createEncapsulatedElement() 
	{
		return new TElBuiltInCryptoKeyContainerFileEncapsulatedAttribute(FCryptoProvider, FOwner);
	}


	public final TElBuiltInCryptoKeyContainerFileEncapsulatedAttribute getEncapsulatedAttribute() 
	{
		return getEncapsulatedElement_2();
	}

	/**
	 * The cast cannot fail for instances built through the two-argument constructor, since that
	 * path stores the element created above.
	 */
	public final TElBuiltInCryptoKeyContainerFileEncapsulatedAttribute getEncapsulatedElement_2() 
	{
		return (TElBuiltInCryptoKeyContainerFileEncapsulatedAttribute)FEncapsulatedElement;
	}


	public  TElBuiltInCryptoKeyContainerFileAttributeInfo(TElCustomCryptoProvider provider, TElBuiltInCryptoKeyContainerFile owner) 
	{
		super(provider, owner);
	}

	public TElBuiltInCryptoKeyContainerFileAttributeInfo() {super();}

}

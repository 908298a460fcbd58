/*
 * Key variant of element info. It overrides the factory so the encapsulated element is an
 * encapsulated key built with the same provider and owner. getEncapsulatedKey delegates to
 * getEncapsulatedElement_2, which returns the inherited element cast to that type.
 */
package obnorix.Base;

/* package */ class TElBuiltInCryptoKeyContainerFileKeyInfo extends TElBuiltInCryptoKeyContainerFileElementInfo {
	public TElBuiltInCryptoKeyContainerFileEncapsulatedElement createEncapsulatedElement() {
		return new TElBuiltInCryptoKeyContainerFileEncapsulatedKey(FCryptoProvider, FOwner);
	}

	public final TElBuiltInCryptoKeyContainerFileEncapsulatedKey getEncapsulatedElement_2() {
		// The cast holds when the element came from createEncapsulatedElement above.
		return (TElBuiltInCryptoKeyContainerFileEncapsulatedKey)(FEncapsulatedElement);
	}

	public final TElBuiltInCryptoKeyContainerFileEncapsulatedKey getEncapsulatedKey() {
		return getEncapsulatedElement_2();
	}
	
	public TElBuiltInCryptoKeyContainerFileKeyInfo(TElCustomCryptoProvider provider, TElBuiltInCryptoKeyContainerFile owner) 
	{
		super(provider, owner);
	}

	public TElBuiltInCryptoKeyContainerFileKeyInfo() {
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper() 
	{
	}
}

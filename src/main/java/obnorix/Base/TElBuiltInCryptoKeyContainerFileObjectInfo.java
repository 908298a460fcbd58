/*
 * Object variant of element info. It overrides the factory so the encapsulated element is an
 * encapsulated object with the same provider and owner. getEncapsulatedObject delegates to
 * getEncapsulatedElement_2, which returns the inherited element cast to that type.
 */
package obnorix.Base;

/* package */ class TElBuiltInCryptoKeyContainerFileObjectInfo extends TElBuiltInCryptoKeyContainerFileElementInfo {
	public TElBuiltInCryptoKeyContainerFileEncapsulatedElement createEncapsulatedElement() {
		return new TElBuiltInCryptoKeyContainerFileEncapsulatedObject(FCryptoProvider, FOwner);
	}

	public final TElBuiltInCryptoKeyContainerFileEncapsulatedObject getEncapsulatedElement_2() {
		// The cast holds when the element came from createEncapsulatedElement above.
		return ((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)(FEncapsulatedElement));
	}

	public final TElBuiltInCryptoKeyContainerFileEncapsulatedObject getEncapsulatedObject() {
		return getEncapsulatedElement_2();
	}
	
	public TElBuiltInCryptoKeyContainerFileObjectInfo(TElCustomCryptoProvider provider, TElBuiltInCryptoKeyContainerFile owner) {
		super(provider, owner);
	}

	public TElBuiltInCryptoKeyContainerFileObjectInfo() 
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

/*
 * Binds one element info to a handle and a touched flag, and answers kind and attribute queries
 * about it. Each query except isKeyObject goes through tryUnprotect. That method asks the owner to
 * unprotect the element chain, walks to the innermost element and returns it only if it is
 * unprotected. Otherwise the query returns false or an empty array. Key type values 1 to 3 count
 * as asymmetric and 4 as symmetric. FAcquiredObjects is created only by the four-argument
 * constructor and freed in Destroy.
 */
package obnorix.Base;

/* package */ class TElBuiltInCryptoKeyContainerObjectContext extends TSBBaseObject 
{
	protected long FHandle;
	protected TElBuiltInCryptoKeyContainerFileElementInfo FObject;
	protected boolean FTouched;

	protected ArrayList FAcquiredObjects;

	public void Destroy() {
		// freeAndNil takes a one-element array, so the field is read back from it after the call.
		Object[] objectsRef = {FAcquiredObjects};
		SBUtils.freeAndNil(objectsRef);
		FAcquiredObjects = (ArrayList)objectsRef[0];
		super.Destroy();
	}

	public final boolean isDataObject() {
		if (FObject instanceof TElBuiltInCryptoKeyContainerFileObjectInfo) {
			// The innermost element of an object info is cast to an encapsulated object.
			TElBuiltInCryptoKeyContainerFileEncapsulatedObject obj = (TElBuiltInCryptoKeyContainerFileEncapsulatedObject)tryUnprotect(FObject);
			if (obj != null)
				return obj.isDataObject();
		}
		return false;
	}

	public final boolean isKeyObject() {
		// Only the info class is checked, with no unprotecting, so this can be true while the key
		// is still protected.
		return FObject instanceof TElBuiltInCryptoKeyContainerFileKeyInfo;
	}

	public final boolean isAsymmetricKeyObject() {
		TElBuiltInCryptoKeyContainerFileKeyInfo keyObject;

		if (FObject instanceof TElBuiltInCryptoKeyContainerFileKeyInfo) {
			keyObject = (TElBuiltInCryptoKeyContainerFileKeyInfo)FObject;
			TElBuiltInCryptoKeyContainerFileEncapsulatedKey key = (TElBuiltInCryptoKeyContainerFileEncapsulatedKey)tryUnprotect(keyObject);
			// key types 1..3 are the asymmetric ones
			return key != null && ((key.FKeyType == 1) || (key.FKeyType == 2) 
					|| (key.FKeyType == 3));
		}

		return false;
	}

	public final boolean isCertificateObject() {
		TElBuiltInCryptoKeyContainerFileObjectInfo objectInfo;

		if (FObject instanceof TElBuiltInCryptoKeyContainerFileObjectInfo) {
			objectInfo = (TElBuiltInCryptoKeyContainerFileObjectInfo)FObject;
			TElBuiltInCryptoKeyContainerFileEncapsulatedObject obj = (TElBuiltInCryptoKeyContainerFileEncapsulatedObject)tryUnprotect(objectInfo);
			if (obj != null)
				return obj.isCertificateObject();
		}

		return false;
	}

	public final boolean isSymmetricKeyObject() {
		TElBuiltInCryptoKeyContainerFileKeyInfo keyObject;

		if (FObject instanceof TElBuiltInCryptoKeyContainerFileKeyInfo) {
			keyObject = (TElBuiltInCryptoKeyContainerFileKeyInfo)FObject;
			TElBuiltInCryptoKeyContainerFileEncapsulatedKey key = (TElBuiltInCryptoKeyContainerFileEncapsulatedKey)tryUnprotect(keyObject);
			// Only type 4 counts. Types 1 to 3 fall to isAsymmetricKeyObject.
			return key != null && (key.FKeyType == 4);
		}

		return false;
	}

	public final byte[] keyID() {	
		// An empty array covers the case where the chain could not be unprotected.
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement element = tryUnprotect(FObject);
		if (element == null)
			return SBUtils.emptyArray();
			
		return (element.getID());
	}

	public final byte[] issuer() {
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement element = tryUnprotect(FObject);
		if (element == null)
			return SBUtils.emptyArray();
		return element.getIssuer();
	}

	public final byte[] subject() {
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement element = tryUnprotect(FObject);
		if (element == null)
			return SBUtils.emptyArray();
		return element.getSubject();
	}
	
	public final byte[] objLabel() {
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement element = tryUnprotect(FObject);
		if (element == null)
			return SBUtils.emptyArray();
		return element.getObjLabel();
	}
	
	public final TElBuiltInCryptoKeyContainerFileEncapsulatedElement tryUnprotect( 
		TElBuiltInCryptoKeyContainerFileElementInfo info) 
	{
		// info must be non-null. The queries pass FObject here, so FObject must be set before any
		// of them is called. Unprotecting runs first, so the walk below sees the chain as the
		// owner has just processed it.
		info.FOwner.unprotectElementChain(info.getEncapsulatedElement());
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement encapsulatedElement = info.getEncapsulatedElement();
		// Follows inner links until there is none. For outer, then middle, then inner, the result
		// is inner.
		while (encapsulatedElement.getInnerElement() != null) {
			encapsulatedElement = encapsulatedElement.getInnerElement();
		}
		// A still-protected innermost element gives null, which callers turn into false or an
		// empty array.
		return !encapsulatedElement.getIsUnprotected() ? null : encapsulatedElement;
	}

	public TElBuiltInCryptoKeyContainerObjectContext() 
	{
	}

	public TElBuiltInCryptoKeyContainerObjectContext( long handle, 
		TElBuiltInCryptoKeyContainerFileElementInfo _object_, boolean touched) 
	{
		super();
		FHandle = handle;
		FObject = _object_;
		FTouched = touched;
		// This list is created only here. The parameterless constructor leaves it null.
		FAcquiredObjects = new ArrayList();
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper() 
	{
	}
}

/*
 * Carries the attributes of one object listed in a KMIP key container: its identifier, object
 * type, key ID, subject, issuer and links. The constructor copies the byte arrays and the link
 * list into storage this object owns, and the getters return those stored references directly. The
 * type predicates classify the object only by the ordinal of its type, and Destroy releases the
 * link list.
 */
package obnorix.KMIP.Client;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

class TElKMIPCryptoKeyContainerObjectContext 
	extends TSBBaseObject 
{

	protected String FUniqueIdentifier;
	protected TSBKMIPCryptoObjectType FObjectType;
	protected byte[] FKeyID;
	protected byte[] FSubject;
	protected byte[] FIssuer;
	protected TElStringList FLinks;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElKMIPCryptoKeyContainerObjectContext() {
		super();
	}
	
	public TElKMIPCryptoKeyContainerObjectContext(String uniqueIdentifier, 
			TSBKMIPCryptoObjectType objectType, byte[] keyID, byte[] subject, byte[] issuer, TElStringList links) {
		super();
		FUniqueIdentifier = uniqueIdentifier;
		FObjectType = objectType;
        FKeyID = SBBufferUtils.cloneArray(keyID);
        FSubject = SBBufferUtils.cloneArray(subject);
        FIssuer = SBBufferUtils.cloneArray(issuer);
        // The links are copied into a new list, so later changes to the caller's list do not reach
        // this object.
        FLinks = new TElStringList();
        FLinks.assign(links);
	}

	public static void fpc_init_typed_consts_helper() {
		
	}
	
	@Override
	public void Destroy() {
		// freeAndNil works on an array slot, so the freed list is read back from tempVar to leave
		// FLinks cleared.
		Object[] tempVar = new Object[]{ FLinks };
        SBUtils.freeAndNil(tempVar);
        FLinks = (TElStringList) tempVar[0];
	}

	public byte[] getIssuer() {
		return FIssuer;
	}

	public byte[] getKeyID() {
		return FKeyID;
	}

	public TElStringList getLinks() {
		return FLinks;
	}

	public TSBKMIPCryptoObjectType getObjectType() {
		return FObjectType;
	}

	public byte[] getSubject() {
		return FSubject;
	}

	public String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}
	
	public final boolean isAsymmetricKeyObject()
	{
		return FObjectType.fpcOrdinal() == 1 || FObjectType.fpcOrdinal() == 2;
	}
	
	public final boolean isCertificateObject()
	{
		return FObjectType.fpcOrdinal() == 3;
	}
	
	public final boolean isDataObject()
	{
		return FObjectType.fpcOrdinal() == 4;
	}
	
	public final boolean isKeyObject()
	{
		// Key objects are the union of the symmetric ordinal 0 and the asymmetric ordinals 1 and
		// 2; ordinals 3 and 4 are certificate and data objects instead.
		return FObjectType.fpcOrdinal() == 0 || FObjectType.fpcOrdinal() == 1 || FObjectType.fpcOrdinal() == 2;
	}
	
	public final boolean isSymmetricKeyObject()
	{
		return FObjectType.fpcOrdinal() == 0;
	}
}

/*
 * Holds what is known about one KMIP object: its unique identifier, object type, key ID, subject
 * and issuer bytes, and a list of links. The constructor fills these, and the getters read them
 * back. The is...Object predicates classify the type by ordinal, and Destroy frees the link list
 * the context owns.
 */
package obnorix.KMIPClient;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

class TElKMIPCryptoKeyContainerObjectContext extends TSBBaseObject {
	protected String FUniqueIdentifier;
	protected TSBKMIPCryptoObjectType FObjectType;
	protected byte[] FKeyID;
	protected byte[] FSubject;
	protected byte[] FIssuer;
	protected TElStringList FLinks;

	public void Destroy()  {
		Object[] tempObject = {FLinks};
		SBUtils.freeAndNil(tempObject);
		FLinks = (TElStringList)tempObject[0];
	}

	/**
	 * Ordinals 1 and 2 count as asymmetric. Ordinal 0 is the symmetric case, so for a type at
	 * ordinal 1 this returns true while isSymmetricKeyObject returns false.
	 */
	public final boolean isAsymmetricKeyObject() {
		return FObjectType.fpcOrdinal() == 1 || FObjectType.fpcOrdinal() == 2;
	}

	public final boolean isCertificateObject() {
		return FObjectType == TSBKMIPCryptoObjectType.cotCert;
	}

	public final boolean isDataObject() {
		return FObjectType == TSBKMIPCryptoObjectType.cotData;
	}

	/**
	 * Key objects are the union of the symmetric case (ordinal 0) and the asymmetric cases
	 * (ordinals 1 and 2), so this equals isSymmetricKeyObject() || isAsymmetricKeyObject().
	 */
	public final boolean isKeyObject() {
		return FObjectType.fpcOrdinal() == 0 || FObjectType.fpcOrdinal() == 1 || FObjectType.fpcOrdinal() == 2;
	}

	public final boolean isSymmetricKeyObject() {
		return FObjectType.fpcOrdinal() == 0;
	}

	public TElKMIPCryptoKeyContainerObjectContext() {}

	public TElKMIPCryptoKeyContainerObjectContext(String AUniqueID, TSBKMIPCryptoObjectType AObjectType, byte[] AKeyID, byte[] ASubject,
		byte[] AIssuer, TElStringList ALinks) {
		FUniqueIdentifier = AUniqueID;
		FObjectType = AObjectType;
		FKeyID = SBUtils.cloneArray(AKeyID);
		FSubject = SBUtils.cloneArray(ASubject);
		FIssuer = SBUtils.cloneArray(AIssuer);
		// A fresh list is created and filled from ALinks, so the context holds its own list
		// object, which Destroy later frees.
		FLinks = new TElStringList();
		FLinks.assign(ALinks);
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

	public static void fpc_init_typed_consts_helper() {
	}


	static {
		fpc_init_typed_consts_helper();
	}
}

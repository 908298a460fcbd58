/*
 * Keeps the container's key, object and attribute entries in three lists and converts the whole
 * container to and from one DER tree. Loading starts with reset, then checks the outer SEQUENCE
 * and its six fields before it fills the default protection and the three lists. Each entry is
 * added through addElement before its content is read, so an error thrown while lists load leaves
 * the entries added so far in the container. Saving writes the fields in the same order that
 * loading reads them. The chain methods follow an element's inner and outer links, and each
 * request method returns false when no handler is assigned.
 */
package obnorix.Base;

/**
 * The in-memory form of a built-in key container file: its keys, objects and attribute sets,
 * each an element info whose implicit protection resolves to the container's default
 * protection. Stored as
 * SEQUENCE { INTEGER version, OCTET STRING container UID, SEQUENCE default protection,
 * SEQUENCE OF key entries, SEQUENCE OF object entries, SEQUENCE OF attribute entries }.
 * Password requests from the protections are handed on to the three events.
 */
class TElBuiltInCryptoKeyContainerFile extends TSBBaseObject
{
	/**
	 * Loading rejects any version integer other than this one with 88125; saving always writes
	 * this value.
	 */
	static final int CONTAINER_FILE_VERSION = 1;
	/**
	 * Length in bytes of the random UID that reset makes; a loaded UID is taken as stored,
	 * whatever its length.
	 */
	static final int CONTAINER_UID_SIZE = 16;

	protected TElCustomCryptoProvider FCryptoProvider;
	protected byte[] FContainerUID;
	/**
	 * Every entry gets this object as its inherited protection in addElement; it lives as long as
	 * the container and is freed in Destroy.
	 */
	protected TElBuiltInCryptoKeyContainerFileProtectionInfo FDefProtectionInfo;
	/**
	 * The three lists own their element infos: clearList, removeKey and removeObject free the
	 * infos they drop.
	 */
	protected ArrayList FKeys = new ArrayList();
	protected ArrayList FObjects = new ArrayList();
	protected ArrayList FAttributes = new ArrayList();
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	/**
	 * Changed elements are re-protected when saved, and password protections are locked when
	 * saved, instead of failing with 88137 and 88135.
	 */
	protected boolean FAutoProtectChangedElements = true;
	protected boolean FAutoLockProtections = true;
	/**
	 * The setters copy a handler into these records through fpcDeepCopy, and the fields themselves
	 * are never reassigned; the request methods test method.method for null to see whether a
	 * handler is set.
	 */
	protected TSBCKSFProtectionPasswordNeededEvent FOnProtectionPasswordNeeded = new TSBCKSFProtectionPasswordNeededEvent();
	protected TSBCKSFUnprotectionPasswordNeededEvent FOnUnprotectionPasswordNeeded = new TSBCKSFUnprotectionPasswordNeededEvent();
	protected TSBCKSFUnprotectionPasswordInvalidEvent FOnUnprotectionPasswordInvalid = new TSBCKSFUnprotectionPasswordInvalidEvent();

	public TElBuiltInCryptoKeyContainerFile(TElCustomCryptoProvider CryptoProvider)
	{
		super();
		FCryptoProvider = CryptoProvider;
		// The default protection takes the container as its owner and must exist before reset,
		// which resets it.
		FDefProtectionInfo = new TElBuiltInCryptoKeyContainerFileProtectionInfo(CryptoProvider, this);
		// reset fills FContainerUID with random bytes, so a new container never has a null UID.
		reset();
	}

	@Override
	public void Destroy()
	{
		// The entries go first, since each holds the default protection as its inherited
		// protection and that object is freed after them.
		clearList(FKeys);
		clearList(FObjects);
		clearList(FAttributes);
		FDefProtectionInfo.Free();
		super.Destroy();
	}

	/**
	 * Empties the container and gives it a fresh random UID and null default protection.
	 */
	public final void reset()
	{
		clearList(FKeys);
		clearList(FObjects);
		clearList(FAttributes);
		// The default protection is reset, not replaced, so entries added later reference the same
		// object that saveToStream writes.
		FDefProtectionInfo.reset();
		FContainerUID = new byte[CONTAINER_UID_SIZE];
		SBRandom.sbRndGenerate(FContainerUID, 0, CONTAINER_UID_SIZE);
	}

	static void clearList(ArrayList list)
	{
		for (int i = 0; i < list.getCount(); i++)
			((TElBuiltInCryptoKeyContainerFileElementInfo) list.getItem(i)).Free();
		list.clear();
	}

	public final byte[] getContainerUID()
	{
		// The stored array itself is returned, so a caller that changes it changes the UID that is
		// saved.
		return FContainerUID;
	}

	public final TElBuiltInCryptoKeyContainerFileProtectionInfo getDefProtectionInfo()
	{
		return FDefProtectionInfo;
	}

	public final boolean getAutoLockProtections()
	{
		return FAutoLockProtections;
	}

	public final int getKeyCount()
	{
		return FKeys.getCount();
	}

	public final int getObjectCount()
	{
		return FObjects.getCount();
	}

	public final int getAttributeCount()
	{
		return FAttributes.getCount();
	}

	public final TElBuiltInCryptoKeyContainerFileKeyInfo getKeys(int Index)
	{
		return (TElBuiltInCryptoKeyContainerFileKeyInfo) FKeys.getItem(Index);
	}

	public final TElBuiltInCryptoKeyContainerFileObjectInfo getObjects(int Index)
	{
		return (TElBuiltInCryptoKeyContainerFileObjectInfo) FObjects.getItem(Index);
	}

	public final TElBuiltInCryptoKeyContainerFileAttributeInfo getAttributes(int Index)
	{
		return (TElBuiltInCryptoKeyContainerFileAttributeInfo) FAttributes.getItem(Index);
	}

	/**
	 * The new entry and its element inherit the default protection, so addDefaultProtection on
	 * the element applies it.
	 */
	int addElement(ArrayList list, TElBuiltInCryptoKeyContainerFileElementInfo info)
	{
		info.setInheritedProtection(FDefProtectionInfo);
		info.getEncapsulatedElement().setInheritedProtection(FDefProtectionInfo);
		// The returned index counts only within this kind's list; getKeys, getObjects or
		// getAttributes take it back.
		return list.add_2(info);
	}

	public final int addKey()
	{
		return addElement(FKeys, new TElBuiltInCryptoKeyContainerFileKeyInfo(FCryptoProvider, this));
	}

	public final int addObject()
	{
		return addElement(FObjects, new TElBuiltInCryptoKeyContainerFileObjectInfo(FCryptoProvider, this));
	}

	public final int addAttribute()
	{
		return addElement(FAttributes, new TElBuiltInCryptoKeyContainerFileAttributeInfo(FCryptoProvider, this));
	}

	public final void removeKey(int Index)
	{
		// The entry is freed before it leaves the list, so Index must be valid for both calls.
		getKeys(Index).Free();
		FKeys.removeAt(Index);
	}

	public final void removeObject(int Index)
	{
		getObjects(Index).Free();
		FObjects.removeAt(Index);
	}

	public final TElCustomFileSystemAdapter currentFSAdapter()
	{
		return FFileSystemAdapter;
	}

	public final TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		return currentFSAdapter();
	}

	public final void setFileSystemAdapter(TElCustomFileSystemAdapter Value)
	{
		FFileSystemAdapter = Value;
	}

	public final void setOnProtectionPasswordNeeded(TSBCKSFProtectionPasswordNeededEvent Value)
	{
		Value.fpcDeepCopy(FOnProtectionPasswordNeeded);
	}

	public final void setOnUnprotectionPasswordNeeded(TSBCKSFUnprotectionPasswordNeededEvent Value)
	{
		Value.fpcDeepCopy(FOnUnprotectionPasswordNeeded);
	}

	public final void setOnUnprotectionPasswordInvalid(TSBCKSFUnprotectionPasswordInvalidEvent Value)
	{
		Value.fpcDeepCopy(FOnUnprotectionPasswordInvalid);
	}

	/**
	 * Decrypts the chain from Element down to its innermost element; a protection whose
	 * password is refused leaves the chain protected and fails with 88130.
	 */
	public final void unprotectElementChain(TElBuiltInCryptoKeyContainerFileEncapsulatedElement Element)
	{
		// Follows getInnerElement until null, so each inner element is reached only after its
		// outer one has been unprotected.
		while (Element != null)
		{
			if (!Element.getIsUnprotected())
			{
				// Success is judged afterwards through getIsUnprotected, not from the call.
				Element.unprotect();
				if (!Element.getIsUnprotected())
					throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
			}
			Element = Element.getInnerElement();
		}
	}

	/**
	 * Encrypts the chain below Element from the innermost element outwards, so each envelope
	 * holds its inner element's new content.
	 */
	public final void protectElementChain(TElBuiltInCryptoKeyContainerFileEncapsulatedElement Element, boolean Force)
	{
		// First walks down to the innermost element of the chain.
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement e = Element;
		while (e.getInnerElement() != null)
			e = e.getInnerElement();
		// Then protects upwards through getOuterElement and stops once Element is done; elements
		// outside Element are left alone. Element must lie on that innermost element's outer
		// chain.
		while (true)
		{
			e.protect(Force);
			if (e == Element)
				break;
			e = e.getOuterElement();
		}
	}

	/**
	 * True when a handler gave a password (and hint) to protect with.
	 */
	public final boolean requestProtectionPassword(TElBuiltInCryptoKeyContainerFileEncapsulatedElement Element, TElBuiltInCryptoKeyContainerFileProtectionInfo Protection, TSBString Password, TSBString PasswordHint)
	{
		if (FOnProtectionPasswordNeeded.method.method == null)
			return false;
		// accept starts false, so a handler that never sets it counts as a refusal.
		TSBBoolean accept = TSBBoolean.assign(false);
		FOnProtectionPasswordNeeded.invoke(this, Element, Protection, Password, PasswordHint, accept);
		return accept.value;
	}

	/**
	 * True when a handler, shown the protection's password hint, gave a password to try.
	 */
	public final boolean requestUnprotectionPassword(TElBuiltInCryptoKeyContainerFileEncapsulatedElement Element, TElBuiltInCryptoKeyContainerFileProtectionInfo Protection, TSBString Password)
	{
		if (FOnUnprotectionPasswordNeeded.method.method == null)
			return false;
		TSBBoolean accept = TSBBoolean.assign(false);
		// The hint the handler sees is the protection's FPasswordHint field.
		FOnUnprotectionPasswordNeeded.invoke(this, Element, Protection, Protection.FPasswordHint, Password, accept);
		return accept.value;
	}

	/**
	 * True when a handler asks to try another password after a wrong one.
	 */
	public final boolean requestAnotherUnprotectionAttempt(TElBuiltInCryptoKeyContainerFileEncapsulatedElement Element, TElBuiltInCryptoKeyContainerFileProtectionInfo Protection)
	{
		if (FOnUnprotectionPasswordInvalid.method.method == null)
			return false;
		// retry starts false, so a handler that never sets it ends the attempts.
		TSBBoolean retry = TSBBoolean.assign(false);
		FOnUnprotectionPasswordInvalid.invoke(this, Element, Protection, retry);
		return retry.value;
	}

	public final void loadFromStream(TElStream Stream)
	{
		// reset runs first, so the old entries and UID are discarded even when the load then
		// fails.
		reset();
		TElASN1ConstrainedTag root = new TElASN1ConstrainedTag();
		try
		{
			// The stream must hold exactly one top-level element, and it must be a constructed
			// SEQUENCE (0x30); anything else fails with 88125.
			if (!root.loadFromStream(Stream, false, 0) || root.getCount() != 1 || !root.getField(0).checkType((byte) 0x30, true))
				throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");
			TElASN1ConstrainedTag tag = (TElASN1ConstrainedTag) root.getField(0);
			// Fields in order: INTEGER (2) equal to the version, OCTET STRING (4), then four
			// constructed SEQUENCEs. A tree with a seventh field gives a count of 7 and fails.
			if (tag.getCount() != 6 || !tag.getField(0).checkType((byte) 2, false)
					|| SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) tag.getField(0)) != CONTAINER_FILE_VERSION
					|| !tag.getField(1).checkType((byte) 4, false) || !tag.getField(2).checkType((byte) 0x30, true)
					|| !tag.getField(3).checkType((byte) 0x30, true) || !tag.getField(4).checkType((byte) 0x30, true)
					|| !tag.getField(5).checkType((byte) 0x30, true))
				throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");
			FContainerUID = ((TElASN1SimpleTag) tag.getField(1)).getContent();
			FDefProtectionInfo.loadFromTag((TElASN1ConstrainedTag) tag.getField(2), null);
			// Kinds 0, 1 and 2 select key, object and attribute infos in loadElements.
			loadElements((TElASN1ConstrainedTag) tag.getField(3), FKeys, 0);
			loadElements((TElASN1ConstrainedTag) tag.getField(4), FObjects, 1);
			loadElements((TElASN1ConstrainedTag) tag.getField(5), FAttributes, 2);
		}
		finally
		{
			// Frees the parsed tree whether loading succeeded or failed.
			root.Free();
		}
	}

	void loadElements(TElASN1ConstrainedTag listTag, ArrayList list, int kind)
	{
		for (int i = 0; i < listTag.getCount(); i++)
		{
			// Each list entry must itself be a constructed SEQUENCE.
			if (!listTag.getField(i).checkType((byte) 0x30, true))
				throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");
			// Any kind other than 0 or 1 makes an attribute info.
			TElBuiltInCryptoKeyContainerFileElementInfo info = kind == 0 ? new TElBuiltInCryptoKeyContainerFileKeyInfo(FCryptoProvider, this)
					: kind == 1 ? new TElBuiltInCryptoKeyContainerFileObjectInfo(FCryptoProvider, this)
					: new TElBuiltInCryptoKeyContainerFileAttributeInfo(FCryptoProvider, this);
			// Added before loadFromTag, so an info whose load fails stays in the list and is freed
			// with it.
			addElement(list, info);
			info.loadFromTag((TElASN1ConstrainedTag) listTag.getField(i));
		}
	}

	public final void saveToStream(TElStream Stream)
	{
		TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
		try
		{
			tag.setTagId((byte) 0x30);
			// addField(false) adds a simple field; this first one becomes the version INTEGER.
			SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) tag.getField(tag.addField(false)), CONTAINER_FILE_VERSION);
			TElASN1SimpleTag uid = (TElASN1SimpleTag) tag.getField(tag.addField(false));
			uid.setTagId((byte) 4);
			uid.setContent(FContainerUID);
			// addField(true) adds the constructed field that the default protection fills.
			FDefProtectionInfo.saveToTag((TElASN1ConstrainedTag) tag.getField(tag.addField(true)));
			// Keys, objects and attributes become fields 3, 4 and 5, the order that loadFromStream
			// expects.
			saveElements(tag, FKeys);
			saveElements(tag, FObjects);
			saveElements(tag, FAttributes);
			// The whole tree is built in memory and only then written to Stream.
			tag.saveToStream(Stream);
		}
		finally
		{
			tag.Free();
		}
	}

	static void saveElements(TElASN1ConstrainedTag tag, ArrayList list)
	{
		// Each list becomes one SEQUENCE even when empty, which keeps the six fields that loading
		// requires.
		TElASN1ConstrainedTag listTag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
		listTag.setTagId((byte) 0x30);
		for (int i = 0; i < list.getCount(); i++)
			((TElBuiltInCryptoKeyContainerFileElementInfo) list.getItem(i)).saveToTag((TElASN1ConstrainedTag) listTag.getField(listTag.addField(true)));
	}
}

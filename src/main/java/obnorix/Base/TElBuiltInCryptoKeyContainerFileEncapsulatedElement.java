/*
 * Models one element of a built-in key container file that can be wrapped in layers of protection,
 * with each element holding a protection descriptor, an encrypted payload and a set of attributes.
 * When a protected element is opened, its plaintext lives in an inner element whose outer link
 * points back, so elements form a chain. loadFromTag and saveToTag map an element to ASN.1: tag
 * 0xA1 carries plain element data through subclass hooks, and tag 0xA0 carries a protection tag
 * followed by either the inner element or the encrypted data. Edits call touch, which marks the
 * element and each enclosing one as changed; protect re-encrypts and clears the flag, and
 * saveToTag refuses to write while the flag is still set. Protection type 0 means none, 1 means
 * use the inherited protection, and 2 is accepted by addProtection as explicit protection.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

class TElBuiltInCryptoKeyContainerFileEncapsulatedElement extends TSBBaseObject 
{
	/**
	 * Set by touch for this element and every outer one; cleared by protect and reset. saveToTag
	 * throws while it is still true.
	 */
	protected boolean FChanged;
	/**
	 * Used in place of FProtection whenever FProtection's type is 1. Destroy does not free it, and
	 * assign copies the reference.
	 */
	protected TElBuiltInCryptoKeyContainerFileProtectionInfo FInheritedProtection;
	
	protected TElCustomCryptoProvider FCryptoProvider;
	/**
	 * saveToTag reads its auto-protect flag and calls its protectElementChain.
	 */
	protected TElBuiltInCryptoKeyContainerFile FOwner;
	/**
	 * Salt and ciphertext of the serialized inner element; internalUnprotect re-derives the key
	 * from this salt.
	 */
	protected TElBuiltInCryptoKeyContainerFileProtectedData FProtectedData;
	protected TElBuiltInCryptoKeyContainerFileProtectionInfo FProtection;
	/**
	 * OID and value pairs; the ID, issuer, label and subject accessors look entries up by OID.
	 */
	protected TElRelativeDistinguishedName FAttributes;
	
	/**
	 * Decrypted or unencrypted content wrapped by this element. It is set by addProtection, a
	 * successful unprotect, or loading an unencrypted wrapper, and it is freed by forget and
	 * reset.
	 */
	protected TElBuiltInCryptoKeyContainerFileEncapsulatedElement FInnerElement;
	/**
	 * Back link that touch follows upward; reset sets it to null.
	 */
	protected TElBuiltInCryptoKeyContainerFileEncapsulatedElement FOuterElement;
	
	
	/**
	 * reset runs last because it calls reset and clear on the helpers created just above.
	 * FProtection gets this element as its owner element.
	 */
	public TElBuiltInCryptoKeyContainerFileEncapsulatedElement(TElCustomCryptoProvider provider, TElBuiltInCryptoKeyContainerFile owner)
	{
		super();
		
		this.FCryptoProvider = provider;
		this.FOwner = owner;
		this.FProtectedData = new TElBuiltInCryptoKeyContainerFileProtectedData();
		this.FProtection = new TElBuiltInCryptoKeyContainerFileProtectionInfo(this.FCryptoProvider, owner);
		this.FProtection.FOwnerElement = this;
		this.FAttributes = new TElRelativeDistinguishedName();
		this.FInnerElement = null;
		this.FOuterElement = null;
		this.reset();
	}
	
	/**
	 * Re-initializes the element's own protection from itself with the check that blocks replacing
	 * a non-null protection with a null one.
	 */
	public final void changeProtection()
	{
		this.changeProtection(this.FProtection, true);
	}
	
	/**
	 * Unlocks with the no-argument unlock, then decrypts the inner element.
	 */
	public final void unprotect()
	{
		this.internalUnprotect("", false);
	}
	
	public final void changeProtection(TElBuiltInCryptoKeyContainerFileProtectionInfo Action, boolean withProtect)
	{
		// A locked protection is unlocked before init, so that re-initialization starts from its
		// unlocked state.
		if (this.FProtection.isLocked() && !this.FProtection.isUnlocked())
		 this.FProtection.unlock();
		if (!withProtect)
		 this.FProtection.init(Action, false);
		else
		 {
			// Replacing existing protection with a null protection is refused here; only the
			// withProtect false path allows it.
			if (Action.isNull() && !this.FProtection.isNull())
			 throw new EElBuiltInCryptoKeyContainerFileError(88145, "Protection cannot be changed");
			this.FProtection.init(Action, true);
		 }
		// Marks this element and every outer element changed, so the next protect re-encrypts with
		// the new settings.
		this.touch();
	}
	
	/**
	 * Same as the no-argument unprotect, but unlocks with the given password.
	 */
	public final void unprotect(String Password)
	{
		this.internalUnprotect(Password, true);
	}
	
	
	@Override
	public void Destroy()
	{
		// reset runs first and frees the inner chain. FOwner and FInheritedProtection are not
		// freed here. Each freeAndNil call goes through a one-element array so the field reads
		// back null.
		this.reset();
		Object[] os = {FProtectedData};
		SBUtils.freeAndNil(os);
		FProtectedData = (TElBuiltInCryptoKeyContainerFileProtectedData) os[0];
		Object[] os1 = {FProtection};
		SBUtils.freeAndNil(os1);
		FProtection = (TElBuiltInCryptoKeyContainerFileProtectionInfo) os1[0];
		Object[] os2 = {FAttributes};
		SBUtils.freeAndNil(os2);
		FAttributes = (TElRelativeDistinguishedName) os2[0];
		super.Destroy();
	}
	
	/**
	 * Type 1 means the element takes its protection from the inherited one. The temporary
	 * descriptor is freed in finally whether or not addProtection throws.
	 */
	public final void addDefaultProtection()
	{
		TElBuiltInCryptoKeyContainerFileProtectionInfo A = new TElBuiltInCryptoKeyContainerFileProtectionInfo(this.FCryptoProvider, this.FOwner, this.FInheritedProtection);
		try
		{
			A.FProtType = 1;
			this.addProtection(A);
		}
		finally
		{
			Object[] os = {A};
			SBUtils.freeAndNil(os);
			A = (TElBuiltInCryptoKeyContainerFileProtectionInfo) os[0];
		}
	}
	
	/**
	 * Type 0 makes addProtection return at once, so the element ends up unchanged.
	 */
	public final void addNullProtection()
	{
		TElBuiltInCryptoKeyContainerFileProtectionInfo A = new TElBuiltInCryptoKeyContainerFileProtectionInfo(this.FCryptoProvider, this.FOwner, this.FInheritedProtection);
		try
		{
			A.FProtType = 0;
			this.addProtection(A);
		}
		finally
		{
			Object[] os = {A};
			SBUtils.freeAndNil(os);
			A = (TElBuiltInCryptoKeyContainerFileProtectionInfo) os[0];
		}
	}
	
	public final void addPasswordProtection(int algid, int keySize, int salt)
	{
		TElBuiltInCryptoKeyContainerFileProtectionInfo A = new TElBuiltInCryptoKeyContainerFileProtectionInfo(this.FCryptoProvider, this.FOwner, this.FInheritedProtection);
		try
		{
			// initPassword sets the descriptor's algorithm, key size and salt parameters before it
			// is applied.
			A.initPassword(algid, keySize, salt);
			this.addProtection(A);
		}
		finally
		{
			Object[] os = {A};
			SBUtils.freeAndNil(os);
			A = (TElBuiltInCryptoKeyContainerFileProtectionInfo) os[0];
		}
	}
	
	/**
	 * Wraps the current content: a copy of this element becomes the inner element, this element
	 * takes Action's protection, and the protected data stays empty until protect encrypts it. For
	 * example, Action type 1 with an inherited type 0 returns without changing anything.
	 */
	public final void addProtection(TElBuiltInCryptoKeyContainerFileProtectionInfo Action)
	{
		TElBuiltInCryptoKeyContainerFileProtectionInfo actualProt;
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement A;
		
		// getIsProtected uses the effective protection, so an element whose inherited protection
		// has a non-zero type already counts as protected.
		if (this.getIsProtected())
		 throw new EElBuiltInCryptoKeyContainerFileError(88132, "Element is already protected");
		switch (Action.FProtType)
		 {
			case 0 :
				/* null protection leaves the element as it is */
				return;
			case 1 :
				// An inheritance source on Action wins over the element's own inherited
				// protection.
				actualProt = Action.FInheritedProtection;
				if (actualProt == null)
				 actualProt = this.FInheritedProtection;
				if (actualProt == null)
				 throw new EElBuiltInCryptoKeyContainerFileError(88128, "Protection information is not available");
				if (actualProt.FProtType == 0)
				 return;
				break;
			case 2 :
				break;
			default :
				throw new EElBuiltInCryptoKeyContainerFileError(88126, "Unsupported protection");
		 }
		// createElement must be overridden, because the base version throws. The copy takes the
		// attributes and any existing inner chain.
		A = this.createElement();
		A.assign(this);
		// Both the copy and this chain are marked changed, so protect will encrypt the new layer.
		A.touch();
		this.touch();
		
		// The links are set only after assign, since assign resets the copy's outer link to null.
		this.FInnerElement = A;
		this.FInnerElement.FOuterElement = this;
		this.FProtection.assign(Action);
		this.FProtectedData.reset();
	}
	
	/**
	 * Deep copy: resets this element, copies the helpers, and recursively clones the inner chain
	 * through createElement. The outer link stays null after reset, and the inherited protection
	 * is shared by reference.
	 */
	public void assign(TElBuiltInCryptoKeyContainerFileEncapsulatedElement Source)
	{
		this.reset();
		this.FProtection.assign(Source.FProtection);
		this.FProtectedData.assign(Source.FProtectedData);
		this.FAttributes.assign(Source.FAttributes);
		
		if (Source.FInnerElement != null)
		{
			this.FInnerElement = Source.FInnerElement.createElement();
			try
			{
				this.FInnerElement.assign(Source.FInnerElement);
				this.FInnerElement.FOuterElement = this;
			}
			catch (java.lang.Exception e)
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				 SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Base", "SBCryptoProvBuiltIn", "TElBuiltInCryptoKeyContainerFileEncapsulatedElement", "Assign", e);
				
				Object[] os = {this.FInnerElement};
				SBUtils.freeAndNil(os);
				this.FInnerElement = (TElBuiltInCryptoKeyContainerFileEncapsulatedElement) os[0];
			}
		}
		this.FChanged = Source.FChanged;
		this.FInheritedProtection = Source.FInheritedProtection;
	}
	
	
	/**
	 * Factory for an element of the same concrete type. In the base class it throws 88068, so
	 * assign with an inner element, addProtection, unprotect, loadFromTag with an inner element
	 * and removeProtection all need an override.
	 */
	public TElBuiltInCryptoKeyContainerFileEncapsulatedElement createElement()
	{
		throw new EElBuiltInCryptoKeyContainerFileError(88068, "Method not implemented");
	}
	
	/**
	 * Drops the decrypted inner element and keeps the encrypted data, so internalUnprotect can
	 * rebuild it. FChanged is left as it is.
	 */
	public final void forget()
	{
		if (this.FInnerElement != null)
		{
			Object[] os = {this.FInnerElement};
			SBUtils.freeAndNil(os);
			this.FInnerElement = (TElBuiltInCryptoKeyContainerFileEncapsulatedElement) os[0];
		}
	}
	
	/**
	 * Example: when FProtection has type 1, the inherited protection is returned and may be null;
	 * any other type returns FProtection itself.
	 */
	public final TElBuiltInCryptoKeyContainerFileProtectionInfo getActualProtection()
	{
		TElBuiltInCryptoKeyContainerFileProtectionInfo result;
		
		result = this.FProtection;
		if (this.FProtection.FProtType == 1)
		 result = this.FInheritedProtection;
		
		return result;
	}
	
	public TElRelativeDistinguishedName getAttributes()
	{
		return this.FAttributes;
	}
	
	public boolean getChanged()
	{
		return this.FChanged;
	}
	
	/**
	 * Returns the value of the first attribute whose OID equals the ID OID constant, or an empty
	 * array if there is none.
	 */
	public final byte[] getID()
	{
		byte[] result;
		int i;
		
		result = SBUtils.emptyArray();
		i = 0;
		while (i < this.FAttributes.getCount())
		{
			if (SBBufferUtils.compareContent(this.FAttributes.getOID(i), SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_ID))
			{
				result = this.FAttributes.getValue(i);
				break;
			}
			i++;
		}
		
		return result;
	}
	
	public TElBuiltInCryptoKeyContainerFileProtectionInfo getInheritedProtection()
	{
		return this.FInheritedProtection;
	}
	
	public TElBuiltInCryptoKeyContainerFileEncapsulatedElement getInnerElement()
	{
		return this.FInnerElement;
	}
	
	public final boolean getIsProtected()
	{
		boolean result;
		
		// A type-1 element whose inherited protection has type 0 reports false.
		result = (this.getActualProtection().FProtType != 0);
		
		return result;
	}
	
	public final boolean getIsUnprotected()
	{
		boolean result;
		
		// True when the effective protection is none or a decrypted inner element is already
		// present.
		result = (this.getActualProtection().FProtType == 0) || (this.FInnerElement != null);
		
		return result;
	}
	
	/**
	 * Same lookup as getID, keyed on the issuer OID.
	 */
	public final byte[] getIssuer()
	{
		byte[] result;
		int i;
		
		result = SBUtils.emptyArray();
		i = 0;
		while (i < this.FAttributes.getCount())
		{
			if (SBBufferUtils.compareContent(this.FAttributes.getOID(i), SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_ISSUER))
			{
				result = this.FAttributes.getValue(i);
				break;
			}
			i++;
		}
		
		return result;
	}
	
	/**
	 * Same lookup as getID, keyed on the label OID.
	 */
	public final byte[] getObjLabel()
	{
		byte[] result;
		int i;
		
		result = SBUtils.emptyArray();
		i = 0;
		while (i < this.FAttributes.getCount())
		{
			if (SBBufferUtils.compareContent(this.FAttributes.getOID(i), SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_LABEL))
			{
				result = this.FAttributes.getValue(i);
				break;
			}
			i++;
		}
		
		return result;
	}
	
	public TElBuiltInCryptoKeyContainerFileEncapsulatedElement getOuterElement()
	{
		return this.FOuterElement;
	}
	
	public TElBuiltInCryptoKeyContainerFileProtectionInfo getProtection()
	{
		return this.FProtection;
	}
	
	/**
	 * Same lookup as getID, keyed on the subject OID.
	 */
	public final byte[] getSubject()
	{
		byte[] result;
		int i;
		
		result = SBUtils.emptyArray();
		i = 0;
		while (i < this.FAttributes.getCount())
		{
			if (SBBufferUtils.compareContent(this.FAttributes.getOID(i), SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_SUBJECT))
			{
				result = this.FAttributes.getValue(i);
				break;
			}
			i++;
		}
		
		return result;
	}
	
	/**
	 * Does nothing when the effective protection is type 0 or an inner element already exists.
	 * Otherwise it unlocks, derives key, IV and auth data from the stored salt, decrypts, parses
	 * the plaintext as ASN.1 and loads it into a new inner element.
	 */
	public final void internalUnprotect(String Password, boolean withPassword)
	{
		byte[] key;
		byte[] iv;
		byte[] auth;
		byte[] data;
		
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement A;
		TElBuiltInCryptoKeyContainerFileProtectionInfo prot;
		
		byte[][] keyRef;
		byte[][] ivRef;
		byte[][] authRef;
		
		key = new byte[]{};
		iv = new byte[]{};
		auth = new byte[]{};
		
		prot = this.getActualProtection();
		if (prot.FProtType != 0 && this.FInnerElement == null)
		{
			if (!prot.isUnlocked())
			{
				if (!withPassword)
				 prot.unlock();
				else
				 prot.unlock(Password);
			}
			// An unlock that leaves the protection still locked ends with error 88130 before any
			// decryption is attempted.
			if (!prot.isUnlocked())
			 throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
			
			// One-element arrays act as out-parameters for getKey.
			keyRef = new byte[1][];
			ArrayHelper.fillEmpty(keyRef, 0);
			keyRef[0] = key;
			ivRef = new byte[1][];
			ArrayHelper.fillEmpty(ivRef, 0);
			ivRef[0] = iv;
			authRef = new byte[1][];
			ArrayHelper.fillEmpty(authRef, 0);
			authRef[0] = auth;
			prot.getKey(this.FProtectedData.FSalt, keyRef, ivRef, authRef);
			key = keyRef[0];
			iv = ivRef[0];
			auth = authRef[0];
			data = prot.decryptContent(this.FProtectedData.FEncryptedData, key, iv, auth);
			A = this.createElement();
			try
			{
				A.FInheritedProtection = this.FInheritedProtection;
				TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
				try
				{
					if (!tag.loadFromBuffer(data, 0, data != null ? data.length : 0))
					 throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
					// The plaintext must hold exactly one constructed top-level item, which is the
					// serialized inner element.
					if (tag.getCount() == 1 && tag.getField(0).getIsConstrained())
					 A.loadFromTag((TElASN1ConstrainedTag)tag.getField(0));
					else
					 throw new EElBuiltInCryptoKeyContainerFileError(88130, "Element unprotection failed");
					// The links are set only after a successful load, so on failure FInnerElement
					// stays null.
					A.FOuterElement = this;
					this.FInnerElement = A;
				}
				finally
				{
					Object[] os = {tag};
					SBUtils.freeAndNil(os);
					tag = (TElASN1ConstrainedTag) os[0];
				}
			}
			catch (java.lang.Exception e)
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				 SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Base", "SBCryptoProvBuiltIn", "TElBuiltInCryptoKeyContainerFileEncapsulatedElement", "InternalUnprotect", e);
				
				Object[] os = {A};
				SBUtils.freeAndNil(os);
				A = (TElBuiltInCryptoKeyContainerFileEncapsulatedElement) os[0];
			}
		}
	}
	
	/**
	 * Subclass hook that reads element-specific content from an 0xA1 tag; the base version does
	 * nothing.
	 */
	public void loadElementData(TElASN1ConstrainedTag aTag)
	{
		
	}
	
	/**
	 * Resets this element, then accepts only tag IDs whose low byte is 0xA0 or 0xA1. For example,
	 * an 0xA0 tag with three fields fails the first test, is not 0xA1, and throws 88127.
	 */
	public void loadFromTag(TElASN1ConstrainedTag aTag)
	{
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement innerElement;
		
		this.reset();
		if ((aTag.getTagId() & 0xFF) != 0xA0 && (aTag.getTagId() & 0xFF) != 0xA1)
		 throw new EElBuiltInCryptoKeyContainerFileError(88127, "Unsupported element format");
		if ((aTag.getTagId() & 0xFF) == 0xA0 && aTag.getCount() == 2 && aTag.getField(0).checkType((byte)0x30, true) && aTag.getField(1).getIsConstrained())
		{
			// The first field must be a SEQUENCE (0x30) holding the protection; the second must be
			// constructed.
			this.FProtection.loadFromTag((TElASN1ConstrainedTag)aTag.getField(0), this.FInheritedProtection);
			// With no effective encryption, the second field is the plaintext inner element,
			// loaded recursively; otherwise it is kept as encrypted data until unprotect. A type-1
			// protection needs a non-null inherited protection here.
			if (this.FProtection.FProtType == 0 || (this.FProtection.FProtType == 1 && this.FInheritedProtection.FProtType == 0))
			{
				innerElement = this.createElement();
				try
				{
					innerElement.FInheritedProtection = this.FInheritedProtection;
					innerElement.loadFromTag((TElASN1ConstrainedTag)aTag.getField(1));
					innerElement.FOuterElement = this;
					this.FInnerElement = innerElement;
				}
				catch (java.lang.Exception e)
				{
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					 SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Base", "SBCryptoProvBuiltIn", "TElBuiltInCryptoKeyContainerFileEncapsulatedElement", "LoadFromTag", e);
					
					Object[] os = {innerElement};
					SBUtils.freeAndNil(os);
					innerElement = (TElBuiltInCryptoKeyContainerFileEncapsulatedElement) os[0];
				}
			}
			else
			{
				this.FProtectedData.loadFromTag((TElASN1ConstrainedTag)aTag.getField(1));
			}
		}
		else
		if ((aTag.getTagId() & 0xFF) == 0xA1)
		{
			this.loadElementData(aTag);
		}
		else
		{
			throw new EElBuiltInCryptoKeyContainerFileError(88127, "Unsupported element format");
		}
	}
	
	/**
	 * Runs only when the element changed or force is true. For an element with effective
	 * encryption, it serializes the inner element, encrypts it under a fresh random salt, and
	 * stores the ciphertext and salt. The changed flag is cleared even when nothing had to be
	 * encrypted.
	 */
	public final void protect(boolean force)
	{
		TElBuiltInCryptoKeyContainerFileProtectionInfo prot;
		TElASN1ConstrainedTag tag;
		byte[] key;
		byte[] iv;
		byte[] auth;
		byte[] salt;
		byte[] encrypted;
		
		byte[] t;
		
		byte[][] keyRef;
		byte[][] ivRef;
		byte[][] authRef;
		byte[][] bufRef;
		int[] size;
		
		salt = new byte[]{};
		key = new byte[]{};
		iv = new byte[]{};
		auth = new byte[]{};
		t = new byte[]{};
		
		if (this.FChanged || force)
		{
			/* protect data */
			if (this.FProtection.getProtType() != 0 && !(this.FProtection.getProtType() == 1 && this.FInheritedProtection.getProtType() == 0))
			{
				// Type 1 resolves to the inherited protection; any other non-zero type uses the
				// element's own protection.
				if (this.FProtection.getProtType() != 1)
				 prot = this.FProtection;
				else
				 prot = this.getActualProtection();
				// Encryption needs the plaintext inner element, so a forgotten or never-decrypted
				// element cannot be re-protected.
				if (this.FInnerElement == null)
				 throw new EElBuiltInCryptoKeyContainerFileError(88133, "Internal error");
				if (!prot.isUnlocked())
				 prot.unlock();
				if (!prot.isUnlocked())
				 throw new EElBuiltInCryptoKeyContainerFileError(88134, "Element protection failed");
				
				if (prot.getProtType() != 0)
				{
					// A new salt of the default size is generated on each call, so each protect
					// derives fresh key material.
					salt = (byte[]) ArrayHelper.resize(salt, new byte[SBCryptoProvBuiltIn.SB_DEF_SALT_SIZE], false, true);
					SBRandom.sbRndGenerate(salt, 0, salt != null ? salt.length : 0);
					
					keyRef = new byte[1][];
					ArrayHelper.fillEmpty(keyRef, 0);
					keyRef[0] = key;
					ivRef = new byte[1][];
					ArrayHelper.fillEmpty(ivRef, 0);
					ivRef[0] = iv;
					authRef = new byte[1][];
					ArrayHelper.fillEmpty(authRef, 0);
					authRef[0] = auth;
					prot.getKey(salt, keyRef, ivRef, authRef);
					key = keyRef[0];
					iv = ivRef[0];
					auth = authRef[0];
					
					tag = new TElASN1ConstrainedTag();
					try
					{
						this.FInnerElement.saveToTag(tag);
						
						/* first pass only reports the required buffer size */
						bufRef = new byte[1][];
						ArrayHelper.fillEmpty(bufRef, 0);
						bufRef[0] = t;
						size = new int[]{0};
						tag.saveToBuffer(bufRef, 0, size);
						t = (byte[]) ArrayHelper.resize(bufRef[0], new byte[size[0]], false, true);
						
						// The second pass writes into a buffer of the reported size, and the
						// resize then trims it to the size actually written.
						bufRef = new byte[1][];
						ArrayHelper.fillEmpty(bufRef, 0);
						bufRef[0] = t;
						tag.saveToBuffer(bufRef, 0, size);
						t = (byte[]) ArrayHelper.resize(bufRef[0], new byte[size[0]], false, true);
					}
					finally
					{
						Object[] os = {tag};
						SBUtils.freeAndNil(os);
						tag = (TElASN1ConstrainedTag) os[0];
					}
					// The salt is stored beside the ciphertext so internalUnprotect can derive the
					// same key, IV and auth data.
					encrypted = prot.encryptContent(t , key, iv, auth);
					this.FProtectedData.FEncryptedData = encrypted;
					this.FProtectedData.FSalt = salt;
				}
			}
			this.FChanged = false;
		}
	}
	
	/**
	 * Removes one protection layer in place: this element takes on the content of its decrypted
	 * inner element and keeps its own outer link. It throws 88136 when the element is protected
	 * but not yet decrypted.
	 */
	public final void removeProtection()
	{
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement temp;
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement outer;
		
		if (this.getIsProtected())
		{
			if (!this.getIsUnprotected())
			 throw new EElBuiltInCryptoKeyContainerFileError(88136, "Element is protected");
			
			temp = this.createElement();
			try
			{
				// The inner element is copied into a temporary first, because this.assign resets
				// this element and frees FInnerElement before it could be read.
				temp.assign(this.FInnerElement);
				outer = this.FOuterElement;
				this.assign(temp);
				// The outer link is restored because assign's reset cleared it.
				this.FOuterElement = outer;
			}
			finally
			{
				Object[] os = {temp};
				SBUtils.freeAndNil(os);
				temp = (TElBuiltInCryptoKeyContainerFileEncapsulatedElement) os[0];
			}
			this.touch();
		}
	}
	
	/**
	 * Frees the inner chain and clears the protection, data, attributes and outer link;
	 * FInheritedProtection is left as it is.
	 */
	public void reset()
	{
		this.FProtection.reset();
		this.FProtectedData.reset();
		this.FAttributes.clear();
		if (this.FInnerElement != null)
		{
			Object[] os = {this.FInnerElement};
			SBUtils.freeAndNil(os);
			this.FInnerElement = (TElBuiltInCryptoKeyContainerFileEncapsulatedElement) os[0];
		}
		this.FOuterElement = null;
		this.FChanged = false;
	}
	
	/**
	 * Subclass hook that writes element-specific content into an 0xA1 tag; the base version does
	 * nothing.
	 */
	public void saveElementData(TElASN1ConstrainedTag aTag)
	{
		
	}
	
	/**
	 * Mirrors loadFromTag: a plain element is written with tag 0xA1 through saveElementData;
	 * otherwise two constructed children, the protection and either the inner element or the
	 * encrypted data, are written with tag 0xA0.
	 */
	public void saveToTag(TElASN1ConstrainedTag aTag)
	{
		TElASN1ConstrainedTag protTag;
		TElASN1ConstrainedTag dataTag;
		
		if (this.FChanged)
		{
			// If the owner auto-protects, it is asked to re-protect the chain first; the flag is
			// then checked again.
			if (this.FOwner.FAutoProtectChangedElements)
			 this.FOwner.protectElementChain(this, false);
			if (this.FChanged)
			 throw new EElBuiltInCryptoKeyContainerFileError(88137, "Element has changed and needs to be re-protected before saving");
		}
		
		aTag.clear();
		if (this.FInnerElement == null && !this.getIsProtected())
		{
			this.saveElementData(aTag);
			aTag.setTagId((byte)0xA1);
		}
		else
		{
			protTag = (TElASN1ConstrainedTag)aTag.getField(aTag.addField(true));
			this.FProtection.saveToTag(protTag);
			
			dataTag = (TElASN1ConstrainedTag)aTag.getField(aTag.addField(true));
			if (this.FProtection.FProtType == 0 || (this.FProtection.FProtType == 1 && this.FInheritedProtection.FProtType == 0))
			{
				this.FInnerElement.saveToTag(dataTag);
			}
			else
			{
				this.FProtectedData.saveToTag(dataTag);
			}
			
			aTag.setTagId((byte)0xA0);
		}
	}
	
	/**
	 * Replaces the value of the first attribute with the ID OID, using a cloned array, or appends
	 * a new attribute when none matches. FChanged is not set here.
	 */
	public final void setID(byte[] Value)
	{
		int I;
		int CT;
		
		CT = -1;
		I = 0;
		while (I < this.FAttributes.getCount())
		{
			if (SBBufferUtils.compareContent(this.FAttributes.getOID(I), SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_ID))
			{
				CT = I;
				break;
			}
			I++;
		}
		if (CT < 0)
		 this.FAttributes.add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_ID), Value, (byte)0);
		else
		 this.FAttributes.setValue(CT, SBBufferUtils.cloneArray(Value));
	}
	
	public void setInheritedProtection(TElBuiltInCryptoKeyContainerFileProtectionInfo value)
	{ this.FInheritedProtection = value; }
	
	/**
	 * Same update-or-append as setID, keyed on the issuer OID.
	 */
	public final void setIssuer(byte[] Value)
	{
		int I;
		int CT;
		
		CT = -1;
		I = 0;
		while (I < this.FAttributes.getCount())
		{
			if (SBBufferUtils.compareContent(this.FAttributes.getOID(I), SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_ISSUER))
			{
				CT = I;
				break;
			}
			I++;
		}
		if (CT < 0)
		 this.FAttributes.add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_ISSUER), Value, (byte)0);
		else
		 this.FAttributes.setValue(CT, SBBufferUtils.cloneArray(Value));
	}
	
	/**
	 * Same update-or-append as setID, keyed on the label OID.
	 */
	public final void setObjLabel(byte[] Value)
	{
		int I;
		int CT;
		
		CT = -1;
		I = 0;
		while (I < this.FAttributes.getCount())
		{
			if (SBBufferUtils.compareContent(this.FAttributes.getOID(I), SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_LABEL))
			{
				CT = I;
				break;
			}
			I++;
		}
		if (CT < 0)
		 this.FAttributes.add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_LABEL), Value, (byte)0);
		else
		 this.FAttributes.setValue(CT, SBBufferUtils.cloneArray(Value));
	}
	
	/**
	 * Same update-or-append as setID, keyed on the subject OID.
	 */
	public final void setSubject(byte[] Value)
	{
		int I;
		int CT;
		
		CT = -1;
		I = 0;
		while (I < this.FAttributes.getCount())
		{
			if (SBBufferUtils.compareContent(this.FAttributes.getOID(I), SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_SUBJECT))
			{
				CT = I;
				break;
			}
			I++;
		}
		if (CT < 0)
		 this.FAttributes.add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_SUBJECT), Value, (byte)0);
		else
		 this.FAttributes.setValue(CT, SBBufferUtils.cloneArray(Value));
	}
	
	/**
	 * Marks each enclosing element changed as well, because every outer ciphertext contains this
	 * element's serialized form.
	 */
	public final void touch()
	{
		this.FChanged = true;
		if (this.FOuterElement != null)
		 this.FOuterElement.touch();
	}
	
	
	/**
	 * Leaves the helper fields null and does not call reset, unlike the two-argument constructor.
	 */
	public TElBuiltInCryptoKeyContainerFileEncapsulatedElement()
	{
		super();
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
}

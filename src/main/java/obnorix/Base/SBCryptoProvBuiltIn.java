/*
 * Supplies the shared built-in crypto provider, fills and clears a set of named byte-array
 * constants, translates symmetric cipher modes and paddings between enum values and integer codes,
 * and compares two key container files entry by entry. The static initializer runs
 * internalInitialize when the class loads, and internalFinalize resets the same constants.
 * builtInCryptoProvider creates its provider once and keeps it in a static field.
 * compareContainers relies on getFinalElement to unwrap each entry, and that unwrapping unprotects
 * protected layers, so a comparison changes the state of the containers it reads.
 */
package obnorix.Base;

public final class SBCryptoProvBuiltIn
{
	/**
	 * These defaults are public and not final, so a change made by any caller applies to every
	 * later reader.
	 */
	public static int SB_DEF_SALT_SIZE = 0x10;
    public static int SB_DEF_ITERATION_COUNT = 8192;
    public static int SB_DEF_REDUCED_ITERATION_COUNT = 16;

	static final String SB_OID_ELDOS_KS_OBJPROP_STR = "";
    static final String SB_OID_ELDOS_KS_OBJPROP_ID_STR = "";
    static final String SB_OID_ELDOS_KS_OBJPROP_LABEL_STR = "";
    static final String SB_OID_ELDOS_KS_OBJPROP_SUBJECT_STR = "";
    static final String SB_OID_ELDOS_KS_OBJPROP_ISSUER_STR = "";
    static final String SB_OID_ELDOS_KS_OBJPROP_SERIAL_NUMBER_STR = "";
    /**
     * Key type codes run from 0 (undefined) to 4 (symmetric); the protection codes below run from
     * 0 (null) to 2 (password).
     */
    static final byte SB_CKSF_KEYTYPE_UNDEFINED = (byte) 0x0;
    static final byte SB_CKSF_KEYTYPE_PUBLICKEY = (byte) 0x1;
    static final byte SB_CKSF_KEYTYPE_PRIVATEKEY = (byte) 0x2;
    static final byte SB_CKSF_KEYTYPE_DOMAINPARAMS = (byte) 0x3;
    static final byte SB_CKSF_KEYTYPE_SYMMETRIC = (byte) 0x4;
    static final byte SB_CKSF_PROT_NULL = (byte) 0x0;
    static final byte SB_CKSF_PROT_IMPLICIT = (byte) 0x1;
    static final byte SB_CKSF_PROT_PASSWORD = (byte) 0x2;
    /**
     * Starts null and is set by the first call to builtInCryptoProvider; later calls return this
     * same instance.
     */
    static TElCustomCryptoProvider G_BuiltInCryptoProv;
    static TByteArrayConst SB_ALGSCHEME_PKCS1 = new TByteArrayConst();
    static TByteArrayConst SB_ALGSCHEME_PKCS5 = new TByteArrayConst();
    static TByteArrayConst SB_ALGSCHEME_ANSIX923 = new TByteArrayConst();
    static TByteArrayConst SB_ALGSCHEME_OAEP = new TByteArrayConst();
    static TByteArrayConst SB_ALGSCHEME_PSS = new TByteArrayConst();
    static TByteArrayConst SB_OID_ELDOS_KS_OBJPROP = new TByteArrayConst();
    static TByteArrayConst SB_OID_ELDOS_KS_OBJPROP_ID = new TByteArrayConst();
    static TByteArrayConst SB_OID_ELDOS_KS_OBJPROP_LABEL = new TByteArrayConst();
    static TByteArrayConst SB_OID_ELDOS_KS_OBJPROP_SUBJECT = new TByteArrayConst();
    static TByteArrayConst SB_OID_ELDOS_KS_OBJPROP_ISSUER = new TByteArrayConst();
    static TByteArrayConst SB_OID_ELDOS_KS_OBJPROP_SERIAL_NUMBER = new TByteArrayConst();

	/**
	 * This block comes after the field initializers, so the constants already exist as empty
	 * objects when internalInitialize copies values into them.
	 */
	static
    {
        internalInitialize();
    }

    /**
     * Maps the enum ordinal to an integer code: ordinals 1 and 2 keep their value, 3 and 4 swap to
     * 4 and 3, and 5 to 8 shift up to 6 to 9. Ordinal 0 or any other ordinal gives 0. For example,
     * ordinal 5 yields 6, and no ordinal yields 5.
     */
    public static final int convertSymmetricCipherMode(TSBBuiltInSymmetricCryptoMode value)
	{
        int result;
        result = 0;
        switch (value.fpcOrdinal())
        {
            case 1:
                result = 1;
            break;
            case 2:
                result = 2;
            break;
            case 3:
                result = 4;
            break;
            case 4:
                result = 3;
            break;
            case 5:
                result = 6;
            break;
            case 6:
                result = 7;
            break;
            case 7:
                result = 8;
            break;
            case 8:
                result = 9;
            break;
            default:
            	break;
        }
        return result;
    }

    /**
     * Only ordinals 1 and 2 keep their value; every other ordinal, including 0, gives 0.
     */
    public static final int convertSymmetricCipherPadding(TSBBuiltInSymmetricCipherPadding value)
	{
        int result;
        result = 0;
        switch (value.fpcOrdinal())
        {
            case 1:
                result = 1;
            break;
            case 2:
                result = 2;
            break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * The nesting pairs each string with the constant named in the next call outward. "pkcs#1"
     * goes with SB_ALGSCHEME_PKCS1, "pkcs#5" with SB_ALGSCHEME_PKCS5, and so on. The last string
     * goes with the constant in the final fpcDeepCopy. Adding a constant means inserting one
     * nesting level at the matching place.
     */
    public static final void internalInitialize()
	{
		// Fills the byte-array constants one after another
		ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
				ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(ByteArrayConstCopier.copyAndCreateConst(
				ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(
				TByteArrayConst.assign(SBUtils.bytesOfString("pkcs#1")),
				SB_ALGSCHEME_PKCS1, "pkcs#5"), SB_ALGSCHEME_PKCS5, "ansix923"), SB_ALGSCHEME_ANSIX923, "oaep"),
				SB_ALGSCHEME_OAEP, "pss"), SB_ALGSCHEME_PSS, ""),
				SB_OID_ELDOS_KS_OBJPROP, ""),
				SB_OID_ELDOS_KS_OBJPROP_ID, ""),
				SB_OID_ELDOS_KS_OBJPROP_LABEL, ""),
				SB_OID_ELDOS_KS_OBJPROP_SUBJECT, ""),
				SB_OID_ELDOS_KS_OBJPROP_ISSUER, "")
				.fpcDeepCopy(SB_OID_ELDOS_KS_OBJPROP_SERIAL_NUMBER);
    }

    /**
     * Maps integer codes back to modes: 1, 2, 3, 4, 6, 7, 8 and 9 each pick one mode, with 3
     * giving cmCFB8 and 4 giving cmCTR. Code 0, code 5 and any other value, negatives included,
     * give cmDefault.
     */
    public static final TSBBuiltInSymmetricCryptoMode convertSymmetricCipherMode(int value)
	{
        switch (value)
        {
            default:
            	return TSBBuiltInSymmetricCryptoMode.cmDefault;
            case 1:
                return TSBBuiltInSymmetricCryptoMode.cmECB;
            case 2:
                return TSBBuiltInSymmetricCryptoMode.cmCBC;
            case 3:
                return TSBBuiltInSymmetricCryptoMode.cmCFB8;
            case 4:
                return TSBBuiltInSymmetricCryptoMode.cmCTR;
            case 6:
                return TSBBuiltInSymmetricCryptoMode.cmCCM;
            case 7:
                return TSBBuiltInSymmetricCryptoMode.cmGCM;
            case 8:
                return TSBBuiltInSymmetricCryptoMode.cmAEADChaCha20Poly1305;
            case 9:
                return TSBBuiltInSymmetricCryptoMode.cmOCB;
        }
    }

    /**
     * Codes 1 and 2 give cpPKCS5 and cpANSIX923; any other value gives cpNone.
     */
    public static final TSBBuiltInSymmetricCipherPadding convertSymmetricCipherPadding(int value)
	{
        switch (value)
        {
        	default:
        		return TSBBuiltInSymmetricCipherPadding.cpNone;
            case 1:
                return TSBBuiltInSymmetricCipherPadding.cpPKCS5;
            case 2:
                return TSBBuiltInSymmetricCipherPadding.cpANSIX923;
        }
    }

    private static void finalizeImplicit()
	{	
    }

    /**
     * Checks the field without the lock first and again while holding it, so only the first caller
     * that finds it null creates and registers the provider. The lock is released in finally, even
     * if construction or registration throws.
     */
    public static final TElCustomCryptoProvider builtInCryptoProvider()
	{
        if (G_BuiltInCryptoProv == null)
		{
            SBUtils.acquireGlobalLock();
            try
            {
            	if (G_BuiltInCryptoProv == null)
            	{
            		G_BuiltInCryptoProv = new TElBuiltInCryptoProvider();
            		SBUtils.registerGlobalObject(G_BuiltInCryptoProv, 110, null);
            	}
            }
            finally
            {
                SBUtils.releaseGlobalLock();
            }
        }
        return G_BuiltInCryptoProv;
	}

    /**
     * Returns true only when both containers match in UID, in default protection type, and index
     * by index in keys, objects and attributes. The first difference returns false. Entries are
     * matched by position, so the same entries in another order count as unequal. Each entry's
     * unprotected attributes are checked with contains in both directions, so each side must hold
     * the other's. Entries reached before a mismatch are left unprotected by getFinalElement.
     */
    public static final boolean compareContainers(TElBuiltInCryptoKeyContainerFile containerA, TElBuiltInCryptoKeyContainerFile containerB)
	{
        boolean result;
        int i;
        result = false;

        int keyLoopCount = 0, attrLoopCount = 0,
        	objLoopCount = 0, attrIndex = -1;

        // Key counts are compared here, before the key loop, so that loop can index containerB
        // with containerA's count.
        if ((!SBBufferUtils.compareContent(containerA.getContainerUID(), containerB.getContainerUID()) ||
            !(containerB.getDefProtectionInfo().getProtType()==containerA.getDefProtectionInfo().getProtType()) ||
            !(containerB.getKeyCount()==containerA.getKeyCount())))
		{
            return result;
        }

		if ((keyLoopCount = containerA.getKeyCount())!=0)
		{
	        for (i = 0; i <= keyLoopCount-1; i++)
	        {
	            if (!(containerB.getKeys(i).getEncapsulatedElement().getProtection().getProtType()==containerA.getKeys(i).getEncapsulatedElement().getProtection().getProtType() &&
	                containerA.getKeys(i).getUnprotAttributes().contains(containerB.getKeys(i).FUnprotAttributes, false) &&
	                containerB.getKeys(i).getUnprotAttributes().contains(containerA.getKeys(i).FUnprotAttributes, false)))
	            {
	                return result;
	            }

	            // The casts expect the innermost element of a key entry to be an encapsulated key;
	            // any other element type throws ClassCastException.
	            TElBuiltInCryptoKeyContainerFileEncapsulatedKey keyA = (TElBuiltInCryptoKeyContainerFileEncapsulatedKey)getFinalElement(containerA.getKeys(i));
	            TElBuiltInCryptoKeyContainerFileEncapsulatedKey keyB = (TElBuiltInCryptoKeyContainerFileEncapsulatedKey)getFinalElement(containerB.getKeys(i));
	            if (!(keyB.getKeyType()==keyA.getKeyType() &&
	                keyB.getAlgorithm()==keyA.getAlgorithm() &&
	                SBBufferUtils.compareContent(keyA.getValue(), keyB.getValue())))
	            {
	                return result;
	            }
	        }
		}

		// Object counts are checked only after every key has matched.
		if (!(containerB.getObjectCount()==containerA.getObjectCount()))
		{
            return result;
        }

		objLoopCount = containerA.getObjectCount();
        for (i = 0; i <= objLoopCount-1; i++)
        {
            if (!(containerB.getObjects(i).getEncapsulatedElement().getProtection().getProtType()==containerA.getObjects(i).getEncapsulatedElement().getProtection().getProtType() &&
                containerA.getObjects(i).getUnprotAttributes().contains(containerB.getObjects(i).FUnprotAttributes, false) &&
                containerB.getObjects(i).getUnprotAttributes().contains(containerA.getObjects(i).FUnprotAttributes, false)))
            {
                return result;
            }

            TElBuiltInCryptoKeyContainerFileEncapsulatedObject objA = (TElBuiltInCryptoKeyContainerFileEncapsulatedObject)getFinalElement(containerA.getObjects(i));
            TElBuiltInCryptoKeyContainerFileEncapsulatedObject objB = (TElBuiltInCryptoKeyContainerFileEncapsulatedObject)getFinalElement(containerB.getObjects(i));
            if (!(SBBufferUtils.compareContent(objA.getObjectType(), objB.getObjectType()) &&
                SBBufferUtils.compareContent(objA.getObjectData(), objB.getObjectData())))
            {
                return result;
            }
        }

		if (!(containerB.getAttributeCount()==containerA.getAttributeCount()))
		{
			return result;
		}

		// attrIndex starts at -1 and is incremented first, so the do-while visits indexes 0 to
		// count-1. The zero-count check keeps the loop from running once with index 0 on an empty
		// list.
		if ((attrLoopCount = containerA.getAttributeCount())!=0)
		{
	        do
	        {
	        	attrIndex++;
	            if (!(containerB.getAttributes(attrIndex).getEncapsulatedElement().getProtection().getProtType()==containerA.getAttributes(attrIndex).getEncapsulatedElement().getProtection().getProtType() &&
	                   containerA.getAttributes(attrIndex).getUnprotAttributes().contains(containerB.getAttributes(attrIndex).FUnprotAttributes, false) &&
	                   containerB.getAttributes(attrIndex).getUnprotAttributes().contains(containerA.getAttributes(attrIndex).FUnprotAttributes, false)))
	            {
	                return result;
	            }

	            TElBuiltInCryptoKeyContainerFileEncapsulatedElement attrA = (TElBuiltInCryptoKeyContainerFileEncapsulatedAttribute)getFinalElement(containerA.getAttributes(attrIndex));
	            TElBuiltInCryptoKeyContainerFileEncapsulatedElement attrB = (TElBuiltInCryptoKeyContainerFileEncapsulatedAttribute)getFinalElement(containerB.getAttributes(attrIndex));
	            // For attributes, the innermost element's own attribute set is compared in both
	            // directions instead of a key value or object data.
	            if (!(attrA.getAttributes().contains(attrB.getAttributes(), false) &&
	        		       attrB.getAttributes().contains(attrA.getAttributes(), false)))
	            {
	                return result;
	            }
	        }
	        while (!(attrLoopCount - 1 == attrIndex));
		}
        // Reached only when nothing differed, so two containers with no entries and equal UID and
        // protection type compare equal.
        result = true;
        return result;
	}

    /**
     * Follows the inner-element chain from the entry's encapsulated element. Each protected layer
     * is unprotected before its inner element is read, and the last non-null layer is returned; a
     * null start returns null. For a chain A to B with B protected, A is unprotected if needed,
     * then B is unprotected and returned.
     */
    public static final TElBuiltInCryptoKeyContainerFileEncapsulatedElement getFinalElement(TElBuiltInCryptoKeyContainerFileElementInfo elementInfo)
	{
        TElBuiltInCryptoKeyContainerFileEncapsulatedElement innerElement;
        TElBuiltInCryptoKeyContainerFileEncapsulatedElement currentElement;
        TElBuiltInCryptoKeyContainerFileEncapsulatedElement lastElement;

        currentElement = elementInfo.FEncapsulatedElement;
        lastElement = currentElement;
        // unwraps nested elements down to the innermost one
        while (currentElement != null)
        {
            if (currentElement.getIsProtected())
                currentElement.unprotect();
            innerElement = currentElement.getInnerElement();
            lastElement = currentElement;
            currentElement = innerElement;
        }
        return lastElement;
	}

    /**
     * Counterpart of internalInitialize: each of the same eleven constants receives a copy of a
     * value built from a null array.
     */
    public static final void internalFinalize()
	{
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_ALGSCHEME_PKCS1);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_ALGSCHEME_PKCS5);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_ALGSCHEME_ANSIX923);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_ALGSCHEME_OAEP);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_ALGSCHEME_PSS);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_ELDOS_KS_OBJPROP);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_ELDOS_KS_OBJPROP_ID);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_ELDOS_KS_OBJPROP_LABEL);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_ELDOS_KS_OBJPROP_SUBJECT);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_ELDOS_KS_OBJPROP_ISSUER);
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_OID_ELDOS_KS_OBJPROP_SERIAL_NUMBER);
	}			
}

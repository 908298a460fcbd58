/*
 * Finds the live PKCS#11 storage context that a certificate came from, using the CRLF-separated
 * record kept in the certificate's storage name. getContextByCertificate rejects certificates
 * whose BelongsTo marker is not 2. It then calls extractData to split the record into token
 * serial, context hash, slot ID and two binary identifiers. With those values it walks the global
 * module list, the chosen module's slots, the slot's consumers and the owning storage's context
 * list, in that order. Each level must match or the walk ends with null; extractData reports
 * success only when every field parsed.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EElCertStorageError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElX509Certificate;

public final class SBPKCS11CertStorage {
	static final String SAlgorithmDoesNotSupportEncryption = "Certificate algorithm (%d) does not support encryption"; ///< The certificate algorithm does not support encryption.
	static final String SAlgorithmDoesNotSupportSigning = "Certificate algorithm (%d) does not support signing"; ///< The certificate algorithm does not support signing.
	static final String SComponentRequiresElevatedPermissions = "The component requires elevated permissions";
	static final String SIndexOutOfBounds = "Index out of bounds"; ///< The requested item index is invalid.
	static final String SInternalError = "Internal error"; ///< The component encountered an internal error.
	static final String SNoPKCS11ProviderSpecified = "No PKCS#11 provider DLL has been specified"; ///< The PKCS#11 provider specification is missing.
	static final String SNotPKCS11Certificate = "Not a PKCS#11 certificate"; ///< The certificate is not a PKCS11 certificate.
	static final String SObjectNotFound = "Object not found"; ///< The requested object cannot be found.
	static final String SOnlyOneSessionAllowed = "Only one session allowed"; ///< Only one session is allowed.
	static final String SPKCS11ProviderNotOpened = "PKCS#11 storage is not opened"; ///< The PKCS#11 storage is not opened.
	static final String SPKCS11SessionDoesNotBelongToStorage = "The provided PKCS11 session was created by a different storage component"; ///< The provided session was created by a different storage component.
	static final String SUnsupportedCertificateType = "Unsupported certificate type"; ///< The type of the specified certificate is not supported.
	static final String SUnsupportedKeyType = "Unsupported key type"; ///< The key type is not supported.

    /**
     * Throws EElCertStorageError when the certificate is not marked as PKCS#11 or its storage name
     * cannot be parsed, and returns null when the module, slot, storage or context search fails.
     */
    public static final TElPKCS11StgCtx getContextByCertificate(final TElX509Certificate Intl) {
	TElPKCS11StgCtx result;
	PKCS11ProviderScopeA LCtxVars = new PKCS11ProviderScopeA();

	byte[] LKeyId = new byte[0];
	byte[] LData = new byte[0];
	result = null;

	if (Intl.getBelongsTo() != 2)
	   throw new EElCertStorageError(SNotPKCS11Certificate);

	String DataStr = Intl.getStorageName();


	// Single-element arrays serve as out-parameters for extractData, and their contents are copied
	// back into locals right after the call.
	String[] tmp_Serial = new String[1];
	ArrayHelper.initStrings(tmp_Serial, 0);
	tmp_Serial[0] = "";

	long[] tmp_SlotID = new long[]{0L};

	String[] tmp_Hash = new String[1];
	ArrayHelper.initStrings(tmp_Hash, 0);
	tmp_Hash[0] = "";

	byte[][] tmp_KeyID = new byte[1][];
	ArrayHelper.initByteArrays(tmp_KeyID, 0);
	tmp_KeyID[0] = LKeyId;

	byte[][] tmp_Data = new byte[1][];
	ArrayHelper.initByteArrays(tmp_Data, 0);
	tmp_Data[0] = LData;

	boolean DataFilled = extractData(LCtxVars, DataStr, tmp_Serial, tmp_SlotID, tmp_Hash,tmp_KeyID, tmp_Data);

	String LSerial =tmp_Serial[0];
	long LSlotID = tmp_SlotID[0];
	String LHash = tmp_Hash[0];
	LKeyId =tmp_KeyID[0];
	LData =tmp_Data[0];

	if (!DataFilled)
	   throw new EElCertStorageError(SNotPKCS11Certificate);

	// The bytes parsed into KeyID are compared with each module's unique ID, so this field selects
	// the module; the first equal module wins.
	int moduleIdx = -1;
	for(int module_it = 0, module_2 = SBPKCS11Base.ModuleList.getModuleCount() - 1; module_it <= module_2; module_it ++)
	    if (SBBufferUtils.compareMem(LKeyId, SBPKCS11Base.ModuleList.getModule(module_it).getUniqueID())) { moduleIdx = module_it; break; }

	if (moduleIdx != -1) {
	   TElPKCS11Module module = SBPKCS11Base.ModuleList.getModule(moduleIdx);

	   int slot_idx = -1;
	   // A slot matches only when both its numeric slot ID and its token serial equal the parsed
	   // values, so the same token found under a different slot ID is not matched.
	   for(int slot_it = 0, slot_2 = module.getSlotCount() - 1; slot_it <= slot_2; slot_it ++)
	       if ((module.getSlot(slot_it).getSlotID() == LSlotID) && (module.getSlot(slot_it).getTokenSerial().equals(LSerial))) { slot_idx = slot_it; break; }
	   if (slot_idx != -1) {
	      TElPKCS11SlotInfo slot = module.getSlot(slot_idx);

	      int consumer_idx = -1;
	      TElPKCS11CertStorage stg = null;
	      // Only consumers of type TElPKCS11ConsumerCertStorage are considered, and their owning
	      // storage must carry a unique ID byte-equal to the parsed Data field.
	      for(int consumer_it = 0, consumer_2 = slot.getConsumerCount() - 1; consumer_it <= consumer_2; consumer_it ++)
	          if (slot.getConsumer(consumer_it) instanceof TElPKCS11ConsumerCertStorage) {
	                stg = ((TElPKCS11ConsumerCertStorage) slot.getConsumer(consumer_it)).FOwner;
	                if (SBBufferUtils.compareMem(LData, stg.getUniqueID())) { consumer_idx = consumer_it; break; }
	          }
	      if (consumer_idx != -1) {
	         int ctx_idx = consumer_idx;
	         if (slot.getConsumer(consumer_idx) instanceof TElPKCS11ConsumerCertStorage) {
	            stg = ((TElPKCS11ConsumerCertStorage) slot.getConsumer(consumer_idx)).FOwner;

	            // Within the matched storage, the first context whose Hash string equals the
	            // parsed hash is returned; when none matches the method returns null.
	            ctx_idx = -1;
	            for(int LContext_it = 0, LContext_2 = stg.FCtxList.getCount() - 1; LContext_it <= LContext_2; LContext_it ++)
	                if (((TElPKCS11StgCtx) stg.FCtxList.getItem(LContext_it)).Hash.equals(LHash)) { ctx_idx = LContext_it; break; }
	         	if (ctx_idx == -1) return result;
	         }
	         if (stg != null)
	            result = (TElPKCS11StgCtx) stg.FCtxList.getItem(ctx_idx);
	      }
	   }
	}
	return result;
	}

	/**
	 * Parses a record of CRLF-terminated lines: the first line is skipped, then come token serial,
	 * hash, slot ID read with strToInt, and two binary fields held as text, each of which must be
	 * followed by CRLF. Results go into element 0 of the out arrays, which may already be partly
	 * filled when false is returned.
	 */
	public static final boolean extractData(PKCS11ProviderScopeA __CCVar, final String Intl, String[] Serial, long[] SlotID, String[] Hash,byte[][] KeyID, byte[][] Data) {
    boolean result = false;
	int LCRLFPos, LStartPos, LEndPos = 0;

	// A separator position below 1 means there is no usable line break, so parsing stops with
	// false; the same check guards every later field.
	LCRLFPos = SBStrUtils.stringIndexOf(Intl, "\r\n");
	if (LCRLFPos < 1) {
		return result;
	}
	// The remainder restarts two positions past the found separator, which skips the CR and LF
	// themselves.
	LStartPos = LCRLFPos + 2;
	String DataStr = SBStrUtils.stringSubstring(Intl, LStartPos, Intl == null ? 0 : Intl.length());

	LCRLFPos = SBStrUtils.stringIndexOf(DataStr, "\r\n");
	if (LCRLFPos < 1) {
		return result;
	}
	// LEndPos is one less than the separator position and bounds the field that is extracted.
	LEndPos = LCRLFPos - 1;
	Serial[0] = SBStrUtils.stringSubstring(DataStr,  1, LEndPos);
	LStartPos = LCRLFPos + 2;
	DataStr = SBStrUtils.stringSubstring(DataStr, LStartPos, DataStr == null ? 0 : DataStr.length());
	LCRLFPos = SBStrUtils.stringIndexOf(DataStr, "\r\n");
	if (LCRLFPos < 1) {
		return result;
	}
	LEndPos = LCRLFPos - 1;
	Hash[0] = SBStrUtils.stringSubstring(DataStr, 1, LEndPos);
	LStartPos = LCRLFPos + 2;
	DataStr = SBStrUtils.stringSubstring(DataStr, LStartPos, DataStr == null ? 0 : DataStr.length());
	LCRLFPos = SBStrUtils.stringIndexOf(DataStr, "\r\n");
	if (LCRLFPos < 1) {
		return result;
	}
	try {
		LEndPos = LCRLFPos - 1;
		// strToInt failures land in the catch: when defaultExceptionHandler returns true the
		// exception is rethrown, otherwise parsing ends with false. The parsed int is widened to
		// the long slot ID.
		SlotID[0] = SBStrUtils.strToInt(SBStrUtils.stringSubstring(DataStr, 1,  LEndPos));
	} catch (Exception e) {
		if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
		return result;
	}
	LStartPos = LCRLFPos + 2;
	DataStr = SBStrUtils.stringSubstring(DataStr, LStartPos, DataStr == null ? 0 : DataStr.length());
	LCRLFPos = SBStrUtils.stringIndexOf(DataStr, "\r\n");
	if (LCRLFPos < 1) {
		return result;
	}
	try {
		int[] BufLen = new int[1];
		int LoopBase = LCRLFPos - 1;
		// The output buffer is sized at half the field length, fitting two text characters per
		// byte; a field length of 16 gives an 8-byte buffer. BufLen carries that capacity into
		// stringToBinary and is then used as the final length when the array is resized.
		int LoopBase2 =  LoopBase >>> 1;
		KeyID[0] = (byte[])ArrayHelper.resizeArray(KeyID[0],new byte[LoopBase2], false, true);
		BufLen[0] = LoopBase2;
		String tmp_String = SBStrUtils.stringSubstring(DataStr, 1, LoopBase);
		SBBufferUtils.stringToBinary(tmp_String, KeyID[0], BufLen);
		KeyID[0] = (byte[])ArrayHelper.resizeArray(KeyID[0], new byte[BufLen[0]], false, true);
	}
	catch (Exception e) {
		if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
		return result;
	}
	LStartPos = LCRLFPos + 2;
	DataStr = SBStrUtils.stringSubstring(DataStr, LStartPos, DataStr == null ? 0 : DataStr.length());
	LCRLFPos = SBStrUtils.stringIndexOf(DataStr, "\r\n");
	if (LCRLFPos < 1) {
		return result;
	}

	try {
		int[] BufLen = new int[1];
		int LoopBase = LCRLFPos - 1;
		int LoopBase2 =  LoopBase >>> 1;
		// This field is decoded the same way as KeyID and also needs a trailing CRLF; finishing it
		// is the only path that returns true.
		Data[0] = (byte[])ArrayHelper.resizeArray(Data[0], new byte[LoopBase2], false, true);
		BufLen[0] = LoopBase2;
		SBBufferUtils.stringToBinary(SBStrUtils.stringSubstring(DataStr,  1, LoopBase), Data[0], BufLen);
		Data[0] = (byte[])ArrayHelper.resizeArray(Data[0], new byte[BufLen[0]], false, true);
		return true;
	}
	catch (Exception e) {
		if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
		return result;
	}
   }

}

/*
 * Holds the outcome of reading a timestamp token. parseCMS stores the token, optionally runs it
 * through the shared message verifier, then walks the ASN.1 info structure. That walk fills the
 * inherited serial, time, accuracy and TSA-name fields and this class's imprint, hash and nonce
 * fields. After parsing, the signer lookups read the signer IDs and certificates that the verifier
 * collected. FLastValidationResult records how verification ended. reset clears parsed values,
 * assign copies them from another instance, and Destroy frees the verifier and releases the
 * buffers.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElClientTSPInfo extends TElTSPInfo  {
	/**
	 * When not null, it is cast to TElCustomTSPClient in parseCMS, and its include-certificates
	 * setting decides whether verifier result 8194 stops parsing.
	 */
	protected DestructibleObject FOwner;
	/**
	 * Filled by verify in parseCMS; the signer-ID getters, getCertificates and both
	 * getSignerCertificate overloads read it afterwards, and Destroy frees it.
	 */
	protected DestructibleObject FVerifier = new TElMessageVerifier(null);
	protected byte[] FMessageImprint = SBUtils.emptyArray();
	protected byte[] FResponseNonce = SBUtils.emptyArray();
	protected byte[] FCMS = SBUtils.emptyArray();
	protected boolean FIgnoreBadSignature = false;
	/**
	 * parseCMS sets it to 81921 before verifying, then overwrites it with the verifier result, or
	 * with 0 once parsing succeeds.
	 */
	protected int FLastValidationResult = 0;
	/**
	 * 32767 is the value kept whenever the imprint's algorithm cannot be read;
	 * processMessageImprint and reset restore it.
	 */
	protected int FHashAlgorithm = 32767;
	protected byte[] FHashedData = SBUtils.emptyArray();

	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Looks up the certificate for the first signer ID in the verifier's own certificates. It
	 * returns null when the verifier holds no certificates or no IDs, or when findFirst finds no
	 * match.
	 */
	public final TElX509Certificate getSignerCertificate() {
		TElMessageVerifier verifier;
		TElX509Certificate result = null;
		TElCertificateLookup clu;
		TElPKCS7Issuer signer;
		
		verifier = (TElMessageVerifier)FVerifier;
		if (verifier.getCertificates().getCount() == 0 || verifier.getCertIDCount() == 0) {
			return null;
		}
		signer = verifier.getCertID(0);
		clu = new TElCertificateLookup();
		
		try {
			clu.setCriteria(0);
			clu.setOptions((short)(0));
			// Issuer-type ordinal 1 selects a subject-key-identifier search (criteria 128); any
			// other ordinal matches issuer RDN plus serial number (criteria 1025, options 3).
			if (signer.getIssuerType().fpcOrdinal() != 1) { 
				clu.getIssuerRDN().assign(signer.getIssuer());
				clu.setSerialNumber(signer.getSerialNumber());
				clu.setCriteria(1025);
				clu.setOptions((short)(3));
			} else {
				clu.setSubjectKeyIdentifier(signer.getSubjectKeyIdentifier());
				clu.setCriteria(128);
			}
			int index = verifier.getCertificates().findFirst(clu);
			if (index != (-1)) {
				result = verifier.getCertificates().getCertificate(index);
			}
		} finally {
			// The lookup is freed even if findFirst or getCertificate throws.
			Object[] os = {clu};
			SBUtils.freeAndNil(os);
			clu = (TElCertificateLookup) os[0];
		}
		
		return result;
	}
	
	public final int parseCMS(byte[] cms) {
		// Verification is always run on this path.
		return parseCMS(cms,false);
	}
	
	/**
	 * Same search against the caller's storage; null when the verifier holds no signer ID.
	 */
	public final TElX509Certificate getSignerCertificate(TElCustomCertStorage storage) {
		TElMessageVerifier verifier;
		TElX509Certificate result = null;
		TElCertificateLookup clu;
		TElPKCS7Issuer signer;
		
		verifier = (TElMessageVerifier)FVerifier;
		// Unlike the overload without arguments, this one does not check whether the storage holds
		// certificates before searching it.
		if (verifier.getCertIDCount() == 0) {
			return null;
		}
		signer = verifier.getCertID(0);
		clu = new TElCertificateLookup();
		
		try {
			clu.setCriteria(0);
			clu.setOptions((short)(0));
			if (signer.getIssuerType().fpcOrdinal() != 1) { 
				clu.getIssuerRDN().assign(signer.getIssuer());
				clu.setSerialNumber(signer.getSerialNumber());
				clu.setCriteria(1025);
				clu.setOptions((short)(3));
			} else {
				clu.setSubjectKeyIdentifier(signer.getSubjectKeyIdentifier());
				clu.setCriteria(128);
			}
			int index = storage.findFirst(clu);
			if (index != (-1)) {
				result = storage.getCertificate(index);
			}
		} finally {
			Object[] os = {clu};
			SBUtils.freeAndNil(os);
			clu = (TElCertificateLookup) os[0];
		}
		
		return result;
	}  	
	
	/**
	 * Returns 0 on success. It returns the verifier's code when verification fails and is not
	 * tolerated, and -1 when the content does not parse. An exception is rethrown only when the
	 * default handler asks for it. FCMS is replaced before anything else, so it holds the new
	 * token even after a failure.
	 */
	public final int parseCMS(byte[] cms,boolean skipVerify) {
		int result = 0;
		int ret = 0;
		TElASN1ConstrainedTag asn1 = null;
        TSBInteger sz = new TSBInteger();        
        byte[] buf = new byte[0];
		
		try {
			FCMS = SBBufferUtils.cloneArray(cms);		
	
			FLastValidationResult = 81921;
		
			if (!skipVerify) {
				// sz starts at 0 so the first verify call with an empty buffer only reports a
				// size.
				TSBInteger.assign(0).fpcDeepCopy(sz);
				buf = new byte[0];
				
				// the call with an empty buffer must answer 8196 and set the needed size
				ret = ((TElMessageVerifier)FVerifier).verify(cms, buf, sz);
				// Any other answer skips the second pass; even 0 is stored and returned at once.
				if (ret != 8196) {
					FLastValidationResult = ret;
					return ret;
				}
				// The buffer is sized from sz as reported by the first call, and the second call
				// verifies again and writes into it.
				buf = (byte[])ArrayHelper.setLength(buf, new byte[TSBInteger.assign(sz)], false, true);
				ret = ((TElMessageVerifier)FVerifier).verify(cms, buf, sz);  	
				FLastValidationResult = ret;
				// an unknown-certificate result is tolerated when the owner did not request certificates
				if ((!FIgnoreBadSignature) && (ret != 0) && ((FOwner != null && ((TElCustomTSPClient)FOwner).getIncludeCertificates()) || (ret != 8194))) {
					return ret;
				}
				// Trims buf to whatever sz holds after the second call, so only that many bytes
				// reach the parser.
				buf = (byte[])ArrayHelper.setLength(buf, new byte[TSBInteger.assign(sz)], false, true);
			} else {
				// Without verification the input bytes themselves are parsed as the info
				// structure.
				buf = SBBufferUtils.cloneArray(cms);
			}
		
			try {
				asn1 = TElASN1ConstrainedTag.createInstance();
				// Preset to 2 so that every break out of the parse block leaves a nonzero result,
				// which becomes -1 below.
				result = 2;
			
				try {
					parse: {
						boolean loaded;
						try {
							loaded = asn1.loadFromBuffer(buf);
						} catch (Exception e) {
							// A load exception that the handler does not rethrow counts as a
							// failed load.
							if (SBBaseClasses.defaultExceptionHandler(e, "")) {
								throw e;
							}
							break parse;
						}

						if (!loaded) {
							break parse;
						}
		
						// The first field of the loaded tree must pass checkType(48, true); it
						// becomes the info element.
						if (asn1.getCount() == 0 || !asn1.getField(0).checkType((byte) 48, true)) {
							break parse;
						}
		
						TElASN1ConstrainedTag tstInfo = (TElASN1ConstrainedTag)asn1.getField(0);
		
						// Fields 0 to 4 are mandatory, and anything after them is optional.
						if (tstInfo.getCount() < 5) {
							break parse;
						}
		
						// Field 0 must carry tag 2 and read as integer 1.
						if (!tstInfo.getField(0).checkType((byte) 2, false) || 	SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)tstInfo.getField(0)) != 1) {
							break parse;
						}

						// Field 1 is only checked for tag 6; its content is not stored.
						if (!tstInfo.getField(1).checkType((byte) 6, false)) {
							break parse;
						}
		
						if (!tstInfo.getField(2 /* 'MessageImprint' */).checkType((byte) 48, true)) {
							break parse;
						}
						TElASN1ConstrainedTag mi = (TElASN1ConstrainedTag)tstInfo.getField(2 /* 'MessageImprint' */);
						// Both saveToBuffer calls use the same sizing pattern as verify. sz
						// restarts at 0, the buffer is resized to sz before and after each call,
						// and FMessageImprint ends up holding the encoded imprint element.
						TSBInteger.assign(0).fpcDeepCopy(sz);
					
						FMessageImprint = (byte[])ArrayHelper.setLength(FMessageImprint, new byte[TSBInteger.assign(sz)], false, true);
						mi.saveToBuffer(FMessageImprint, sz);
						FMessageImprint = (byte[])ArrayHelper.setLength(FMessageImprint, new byte[TSBInteger.assign(sz)], false, true);
						mi.saveToBuffer(FMessageImprint, sz);
						FMessageImprint = (byte[])ArrayHelper.setLength(FMessageImprint, new byte[TSBInteger.assign(sz)], false, true);

						// This runs before the serial-number and time checks, so the hash
						// algorithm and hashed data are set even if a later check fails.
						processMessageImprint(mi);
		
						if (!tstInfo.getField(3).checkType((byte) 2, false)) {
							break parse;
						}
		
						FSerialNumber = ((TElASN1SimpleTag)tstInfo.getField(3 /* 'SerialNumber' */)).getContent();
		
						// Field 4 must carry tag 24; its content bytes are turned into a string
						// and converted as generalized time.
						if (!tstInfo.getField(4).checkType((byte) 24, false)) {
							break parse;
						}
		
						FTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)tstInfo.getField(4)).getContent()));

						// cnt is the index of the next optional field, and the optional fields are
						// consumed in a fixed order.
						int cnt = 5;

						// Optional values are cleared first so that nothing from an earlier parse
						// survives when a field is absent.
						FResponseNonce = SBUtils.emptyArray();
		
						FAccuracySet = false;
						FAccuracySec = 0;
						FAccuracyMilli = 0;
						FAccuracyMicro = 0;
		
						// Accuracy is read only when field 5 passes checkType(48, true). Its parts
						// are read in order, and i advances only on a match. Example: an accuracy
						// holding one element tagged -128 leaves FAccuracySec at 0 and fills
						// FAccuracyMilli.
						if (tstInfo.getCount() > 5 && tstInfo.getField(5).checkType((byte) 48, true)) {
							TElASN1ConstrainedTag accuracy = (TElASN1ConstrainedTag)tstInfo.getField(5);
							int i = 0;
			
							FAccuracySet = true;
			
							if (accuracy.getCount() > i && accuracy.getField(i).checkType((byte) 2, false)) {
								FAccuracySec = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)accuracy.getField(i));
								i++;
							}
			
							if (accuracy.getCount() > i && accuracy.getField(i).checkType((byte) -128, false)) {
								FAccuracyMilli = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)accuracy.getField(i));
								i++;
							}
			
							if (accuracy.getCount() > i && accuracy.getField(i).checkType((byte) -127, false)) {
								FAccuracyMicro = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)accuracy.getField(i));
              
							}
                
							cnt = 6;
						}
		
						// A field tagged 1 is stepped over without storing its value.
						if (tstInfo.getCount() > cnt && tstInfo.getField(cnt).checkType((byte) 1, false)) {
							cnt++;
						}
		
						// The next field tagged 2 is taken as the response nonce, as raw content
						// bytes.
						if (tstInfo.getCount() > cnt && tstInfo.getField(cnt).checkType((byte) 2, false)) {
						
							FResponseNonce = ((TElASN1SimpleTag)tstInfo.getField(cnt)).getContent();
							cnt++;
						}
		
						// Only the first entry inside a field tagged -96 is loaded as the TSA
						// name.
						if (tstInfo.getCount() > cnt && tstInfo.getField(cnt).checkType((byte) -96, true)) {
							TElASN1ConstrainedTag fpGeneralNames = (TElASN1ConstrainedTag)tstInfo.getField(cnt);
			
							// The previous name is freed before it is replaced, so repeated parses
							// do not keep the old object.
							if (FTSAName != null) {
								Object[] os = {FTSAName};
								SBUtils.freeAndNil(os);
								FTSAName = (TElGeneralName) os[0];
							}
							FTSAName = new TElGeneralName();
							FTSAName.loadFromTag(fpGeneralNames.getField(0));
							FTSANameSet = true;
						}
		
						// Reached only after every mandatory check has passed.
						result = 0;
					}
				} finally {
					// The tree is freed on every exit from the parse block, including breaks and
					// exceptions.
					Object[] os = {asn1};
					SBUtils.freeAndNil(os);
					asn1 = (TElASN1ConstrainedTag) os[0];
				}
			} catch (Exception ee) {
				if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
					throw ee;
				}else {
					result = -1;
				}
			}	
		
			// A failed check (2) or a swallowed exception (-1) both come out as -1;
			// FLastValidationResult keeps the verifier's value in that case.
			if (result != 0) {
				return -1;
			}
			// A verifier result let through by FIgnoreBadSignature is kept for the caller.
			if (skipVerify || !FIgnoreBadSignature) {
				// With skipVerify the initial 81921 is cleared here. Without it, a result of 0, or
				// a tolerated 8194, also ends as 0.
				FLastValidationResult = 0;
			}
		
			result = 0;
		} finally {
			// buf is released on every exit, including the early returns with verifier codes.
			byte[][] bufs = new byte[1][];
			ArrayHelper.initArray(bufs, 0);
			bufs[0] = buf;
			SBUtils.releaseArray(bufs);
		}
		return result;
	}	
	
	/**
	 * Dispatches by name to create__fpcvirtualclassmethod__ on forClass through the invoker,
	 * copies the invoker into creator, and returns whatever that call produces.
	 */
	public static TElClientTSPInfo create(Class forClass){
		ClientTSPInfoCreator creator = new ClientTSPInfoCreator();
		ClientTSPInfoCreator c = new ClientTSPInfoCreator(forClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class});
		c.fpcDeepCopy(creator);
		return creator.invoke();
	}
	
	/**
	 * forClass is ignored; a plain TElClientTSPInfo is always built.
	 */
	public static TElClientTSPInfo create__fpcvirtualclassmethod__(Class forClass){
		return new TElClientTSPInfo();
	}	
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * A typed wrapper that casts the result of invokeObjectFunc to TElClientTSPInfo.
	 */
	public static final class ClientTSPInfoCreator extends VirtualClassMethodInvoker{
		public ClientTSPInfoCreator(MethodRecord aMethod){
			super(aMethod);
		}
		
		public ClientTSPInfoCreator(Object forObject, String methodName, Class<?>[] paramTypes){
			super(forObject, methodName, paramTypes);
		}
		
		public ClientTSPInfoCreator(){
			super();
		}
		
		public final TElClientTSPInfo invoke(){
			return (TElClientTSPInfo) invokeObjectFunc(new Object[0]);
		}
	}	
	
	
	@Override
	public void Destroy() 
	{
		// The verifier is freed first. The buffers are passed as one-element arrays so
		// releaseArrays can replace each reference, and the new values are written back. The owner
		// is only detached, never freed.
		Object[] os = {FVerifier};
		SBUtils.freeAndNil(os);
		FVerifier = (DestructibleObject) os[0];
		byte[][] imprint = new byte[1][];
		ArrayHelper.initArray(imprint, 0);
		imprint[0] = FMessageImprint;
		byte[][] nonce = new byte[1][];
		ArrayHelper.initArray(nonce, 0);
		nonce[0] = FResponseNonce;
		byte[][] cms = new byte[1][];
		ArrayHelper.initArray(cms, 0);
		cms[0] = FCMS;
		byte[][] hashed = new byte[1][];
		ArrayHelper.initArray(hashed, 0);
		hashed[0] = FHashedData;
		SBUtils.releaseArrays(imprint, nonce, cms, hashed);
		FMessageImprint = imprint[0];
		FResponseNonce = nonce[0];
		FCMS = cms[0];
		FHashedData = hashed[0];
		FOwner = null;
		FVerifier = null;
		super.Destroy();
	}	
	
	/**
	 * Accepts only TElClientTSPInfo; anything else raises EConvertError before any state changes.
	 * Byte arrays are cloned, while FVerifier and FOwner stay as they were, so signer lookups on
	 * the copy use its own verifier.
	 */
	@Override
	public void assign(TElTSPInfo src) 
	{
		try {
			if (!(src instanceof TElClientTSPInfo)) 
			{
				throw new EConvertError("Invalid object type");
			}
		
			super.assign(src);
		
			TElClientTSPInfo cinf = (TElClientTSPInfo) src;
		
			FMessageImprint = SBBufferUtils.cloneArray(cinf.FMessageImprint);
			FResponseNonce = SBBufferUtils.cloneArray(cinf.FResponseNonce);
			FCMS = SBBufferUtils.cloneArray(cinf.FCMS);

			FIgnoreBadSignature = cinf.FIgnoreBadSignature;
			FLastValidationResult = cinf.FLastValidationResult;
			FHashAlgorithm = cinf.FHashAlgorithm;
			FHashedData = SBBufferUtils.cloneArray(cinf.FHashedData);
		} catch (Throwable thrown) {
			// Checked exceptions pass through unchanged and are not wrapped.
			throw rethrowUnchecked(thrown);
		}
	}
	
	public byte[] getCMS() 
	{
		// Returns the stored array itself, so changing it changes the kept token.
		return FCMS;
	}

	public final TElCustomCertStorage getCertificates() 
	{
		// Holds only what verify collected; it is not filled when parseCMS ran with skipVerify.
		return ((TElMessageVerifier)FVerifier).getCertificates();
	}

	public int getHashAlgorithm() 
	{
		return FHashAlgorithm;
	}

	public byte[] getHashedData() 
	{
		return FHashedData;
	}

	public boolean getIgnoreBadSignature() 
	{
		return FIgnoreBadSignature;
	}

	public int getLastValidationResult() 
	{
		return FLastValidationResult;
	}

	public byte[] getMessageImprint() 
	{
		return FMessageImprint;
	}

	@Override
	public byte[] getNonce()
	{
		// Returns the inherited value; the nonce read from a parsed token is exposed through
		// getResponseNonce.
		return super.getNonce(); 		
	}

	public byte[] getResponseNonce() 
	{
		return FResponseNonce;
	}

	// retrieves signer certificate id, or null if the verifier holds none.
	public final TElPKCS7Issuer getSignerID() 
	{
		TElMessageVerifier verifier = ((TElMessageVerifier)FVerifier);
		return verifier.getCertIDCount() > 0 ? verifier.getCertID(0) : null;
	}

	// retrieves extracted signer certificate's issuer.
	public final String getSignerIssuerRDN() 
	{
		TElMessageVerifier verifier = (TElMessageVerifier)FVerifier;
		// Gives an empty string, not null, when the verifier holds no signer ID.
		return verifier.getCertIDCount() > 0 ? verifier.getCertID(0).getIssuer().saveToDNString() : "";
	}

	// retrieves extracted signer certificate's serial number.
	public final byte[] getSignerSerialNumber() 
	{
		// Gives an empty array, not null, when there is no signer ID.
		byte[] ret = SBUtils.emptyArray();
		TElMessageVerifier verifier = (TElMessageVerifier) FVerifier;
		if (verifier.getCertIDCount() > 0)
			ret = verifier.getCertID(0).getSerialNumber();
		return ret;
	}

	// retrieves extracted signer certificate's subject key identifier.
	public final byte[] getSignerSubjectKeyIdentifier() 
	{
		byte[] ret = SBUtils.emptyArray();
		TElMessageVerifier verifier = (TElMessageVerifier) FVerifier;
		if (verifier.getCertIDCount() > 0)
			ret = verifier.getCertID(0).getSubjectKeyIdentifier();
		return ret;	
	}  	
	
	/**
	 * Resets both outputs first and fills them step by step, so an early return leaves the
	 * defaults or only the algorithm. Example: an algorithm element with three fields leaves
	 * FHashAlgorithm at 32767.
	 */
	public final void processMessageImprint(TElASN1ConstrainedTag mi) 
	{
		FHashAlgorithm = 32767;
		FHashedData = SBUtils.emptyArray();

		if (mi.getCount() < 2 || !mi.getField(0).checkType((byte) 48, true)) {
			return;
		}
		
		TElASN1ConstrainedTag ai = (TElASN1ConstrainedTag)mi.getField(0);
		// Only the OID in field 0 is used; a second field is allowed but not read.
		if ((ai.getCount() != 1 && ai.getCount() != 2) || !ai.getField(0).checkType((byte) 6, false)) {
			return;
		}
		
        FHashAlgorithm = SBConstants.getAlgorithmByOID(((TElASN1SimpleTag)ai.getField(0)).getContent(), false);

		// If field 1 is not tagged 4, the algorithm stays set while the hashed data stays empty.
		if (!mi.getField(1).checkType((byte) 4, false)) 
		{
			return;
		}
		
		FHashedData = SBBufferUtils.cloneArray(((TElASN1SimpleTag)mi.getField(1)).getContent());
	}

	@Override
	public void reset() 
	{
		// Restores this class's fields to their initial values; the verifier and owner are kept.
		super.reset();
		FMessageImprint = SBUtils.emptyArray();
		FResponseNonce = SBUtils.emptyArray();
		FCMS = SBUtils.emptyArray();
		FIgnoreBadSignature = false;
		FLastValidationResult = 0;
		FHashAlgorithm = 32767;
		FHashedData = SBUtils.emptyArray();
	}

	public void setIgnoreBadSignature(boolean value) 
	{
		// Takes effect on the next parseCMS call.
		FIgnoreBadSignature = value;
	}

	// lets checked exceptions pass through methods that do not declare them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is erased, so a checked exception is thrown without a throws clause.
		// Callers write throw rethrowUnchecked(...) so the compiler sees the path end.
		throw (T) thrown;
	}
}

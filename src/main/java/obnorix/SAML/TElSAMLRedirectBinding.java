/*
 * Builds and reads SAML HTTP-Redirect URLs and artifact URLs. On the way out, save strips
 * ds:Signature elements from the document, canonicalises it, deflates it, and base64- and
 * URL-encodes it into one query parameter; it may then append RelayState, SigAlg and a detached
 * Signature computed over the query text. On the way in, load splits the URL, decodes and inflates
 * the parameter, records RelayState and SigAlg, and may verify the signature. Both directions
 * share compressStream/decompressStream, sign/verify and getSignatureAlgorithm, and they read and
 * write the same instance fields for URL, relay state, algorithm, key and last result. Optional
 * event records can replace the signing step, the verifying step and the decision whether to
 * verify; the static detect probes a URL by trying each load form in turn.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBString;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

/**
 * One instance carries the state of a single save or load exchange, so getSigned, getRelayState
 * and getLastValidationResult only mean something after the call that set them.
 */
public class TElSAMLRedirectBinding extends TElSAMLBinding {
	/**
	 * Event records are held by value and replaced by deep copy in the setters; a record whose
	 * method.method is null counts as having no handler, and the built-in behaviour is used.
	 */
	TSBSAMLRedirectBinderSign FOnRedirectBinderSign = new TSBSAMLRedirectBinderSign();
	TSBSAMLRedirectBinderVerify FOnRedirectBinderVerify = new TSBSAMLRedirectBinderVerify();
	TSBSAMLRedirectBinderSignatureFound FOnRedirectBinderSignatureFound = new TSBSAMLRedirectBinderSignatureFound();
	TSBSAMLRedirectBinderBeforeSignatureValidate FOnRedirectBinderBeforeSignatureValidate = new TSBSAMLRedirectBinderBeforeSignatureValidate();
	TSBSAMLRedirectBinderAfterSignatureValidate FOnRedirectBinderAfterSignatureValidate = new TSBSAMLRedirectBinderAfterSignatureValidate();
	/**
	 * Base URL before the '?'; load and loadArtifact write it, and save and saveArtifact put it in
	 * front of every URL they build.
	 */
	String FURL;
	/**
	 * Only stored and returned here; the deflate steps in save and load do not read it.
	 */
	String FEncoding;
	String FRelayState;
	/**
	 * Signature method URI; getSignatureAlgorithm chooses the crypto class from it, save sends it
	 * as SigAlg, and load overwrites it with the received SigAlg.
	 */
	String FSignatureAlg;
	/**
	 * Read only by setKeyMaterial to choose FSignatureAlg; the default 28932 is the value that
	 * setKeyMaterial pairs with the rsa-sha256 URI.
	 */
	int FHashAlgorithm;
	/**
	 * When true, save adds a query signature even if the document held no ds:Signature.
	 */
	boolean FForceSign;
	boolean FVerifySignatures;
	/**
	 * When true, an unknown algorithm or a failed redirect signature raises EElSAMLError; when
	 * false, these are reported only through return values and FLastValidationResult.
	 */
	boolean FFireSignatureExceptions;
	TElPublicKeyMaterial FKeyMaterial;
	/**
	 * verify resets this to pkvrFailure at its start, so a stale success never survives a new
	 * check.
	 */
	TSBPublicKeyVerificationResult FLastValidationResult;
	/**
	 * Set by load as soon as a non-empty SigAlg and a Signature are present, before and regardless
	 * of verification.
	 */
	boolean FSigned;
	/**
	 * Tries a SAMLRequest load, then a SAMLResponse load, then an artifact load, all on a
	 * throwaway binding; the first that does not throw decides the type, and each failure is only
	 * logged at debug level. For a request or response, it then parses the XML and copies the root
	 * element's local name into dataName. sdtNone means no form matched, and dataName then stays
	 * cleared.
	 */
	public static TSBSAMLDataType detect(String http, TSBString dataName) {
		TSBSAMLDataType ret;
		dataName.fpcInitializeRec();
		ret = TSBSAMLDataType.sdtNone;
		// Clear the out-parameter first so that a failed probe leaves it empty rather than holding
		// an earlier value.
		TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(dataName);
		String s;
		s = "";
		TElSAMLRedirectBinding redir;
		redir = new TElSAMLRedirectBinding();
		try {
			// This fresh instance has no SignatureFound handler, so load takes this flag as its
			// verify decision, and a signed URL is decoded without verifying its signature.
			redir.setVerifySignatures(false);
			if (ret == TSBSAMLDataType.sdtNone) {
				try {
					// createParsedObject is true, so load skips doXMLReceived during a mere probe.
					s = redir.load(http, "SAMLRequest", true, true, true);
					ret = TSBSAMLDataType.sdtRequest;
				}
				catch (Exception e) {
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,"","SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","Detect",e);
					}
				}
			}

			if (ret == TSBSAMLDataType.sdtNone) {
				try {
					s = redir.load(http, "SAMLResponse", true, false, true);
					ret = TSBSAMLDataType.sdtResponse;
				}
				catch (Exception e) {
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,"","SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","Detect",e);
					}
				}
			}

			if (ret == TSBSAMLDataType.sdtNone) {
				try {
					// Only whether parsing succeeds matters here, so the artifact bytes are
					// released at once.
					SBUtils.releaseArray(new byte[][] {redir.loadArtifact(http)});
					ret = TSBSAMLDataType.sdtArtifact;
				}
				catch (Exception e) {
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,"","SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","Detect",e);
					}
				}
			}

			// Artifacts carry no XML, and an empty decoded string has no root to name, so both
			// skip the parse.
			if ((s != null) && (s.length() > 0) && ((ret == TSBSAMLDataType.sdtRequest) || (ret == TSBSAMLDataType.sdtResponse))) {
				TElXMLDOMDocument doc;
				doc = new TElXMLDOMDocument();
				try {
					TElXMLDOMElement el;
					try {
						// Parse the string directly first; if that throws, the block below loads
						// the same text as a byte stream instead.
						el = SBXMLUtils.parseElementFromXMLString(s, doc);
					}
					catch (Exception e) {
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,"","SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","Detect",e);
						}
						// fall back to loading the raw bytes as a document stream
						TElMemoryStream ms;
						ms = new TElMemoryStream();
						try {
							byte[] tmp;
							tmp = SBUtils.bytesOfString(s);
							try {
								ms.write(tmp, 0, (tmp != null) ? (tmp.length) : (0));
							}
							finally {
								SBUtils.releaseArray(new byte[][] {tmp});
							}
							// Rewind so that loadFromStream reads from the start of the bytes just
							// written.
							ms.setPosition(0);
							doc.loadFromStream(ms);
							el = doc.getDocumentElement();
						}
						finally {
							SBUtils.freeAndNil(new Object[] {ms});
						}
					}

					// A document with no root element leaves dataName empty, while ret still
					// reports the request or response type.
					if (el != null) {
						TSBString.assign(el.getLocalName()).fpcDeepCopy(dataName);
					}
				}
				finally {
					SBUtils.freeAndNil(new Object[] {doc});
				}
			}

			return ret;
		}
		finally {
			// The probe binding and the decoded text are released however the method exits,
			// including on the return above.
			SBUtils.freeAndNil(new Object[] {redir});
			SBUtils.releaseString(new String[] {s});
		}
	}

	/**
	 * The defaults pair a DSA-SHA1 URI with hash 28932. These two fields are only brought into
	 * line when setKeyMaterial runs.
	 */
	public TElSAMLRedirectBinding() {
		super();
		FURL = SBStrUtils.EmptyString;
		FEncoding = "urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE";
		FRelayState = SBStrUtils.EmptyString;
		FSignatureAlg = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
		FHashAlgorithm = 28932;
		FForceSign = false;
		FVerifySignatures = true;
		FFireSignatureExceptions = true;
		FLastValidationResult = TSBPublicKeyVerificationResult.pkvrFailure;
		FSigned = false;
	}

	/**
	 * Each string goes through a one-element array so that releaseString can write the released
	 * value back into the field.
	 */
	@Override	
	public void Destroy() {		
		String[] urlRef = {FURL};
		SBUtils.releaseString(urlRef);
		FURL = urlRef[0];
		String[] encodingRef = {FEncoding};
		SBUtils.releaseString(encodingRef);
		FEncoding = encodingRef[0];
		String[] relayStateRef = {FRelayState};
		SBUtils.releaseString(relayStateRef);
		FRelayState = relayStateRef[0];
		String[] signatureAlgRef = {FSignatureAlg};
		SBUtils.releaseString(signatureAlgRef);
		FSignatureAlg = signatureAlgRef[0];
	}

	/**
	 * Passes input through a deflating TElSAMLCompressedProcessor in reads of up to 10240 bytes
	 * until read returns zero or less, writing each encoded piece at once. A final encodeData with
	 * length 0 flushes what the processor still holds; without it, the output would be cut short.
	 * Stream positions are not reset here, so callers rewind input beforehand and output
	 * afterwards.
	 */
	public final void compressStream(TElStream input, TElStream output, int compressLevel) {		
		byte[] dataInput;
		byte[] compData;
		int readCount;
		TElSAMLCompressedProcessor proc;
		dataInput = new byte[0];
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","CompressStream", 
				"CompLevel: " + SBStrUtils.intToStr(compressLevel));
			if (input != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","CompressStream", 
					"Input:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","CompressStream", 
					input);
			}
		}
		proc = new TElSAMLCompressedProcessor();
		proc.setDeflated(true);
		proc.setCompressionLevel(compressLevel);
		proc.initialize(true);
		try {
			// Grows the empty buffer by 10240 minus its current length (0), so it ends at exactly
			// 10240 bytes.
			dataInput = ((byte[]) ArrayHelper.resize(dataInput, new byte[10240 - (dataInput.length)], false, true));
			do {
				readCount = input.read(dataInput, 0, (dataInput != null) ? (dataInput.length) : (0));
				if (readCount > 0) {
					// Only the first readCount bytes are valid: a 3000-byte input gives one call
					// with 3000, then a read of 0 ends the loop.
					compData = proc.encodeData(dataInput, 0, readCount);
					try {
						output.write(compData, 0, (compData != null) ? (compData.length) : (0));
					}
					finally {
						SBUtils.releaseArray(new byte[][] {compData});
					}
				}
			} while (!(readCount <= 0));
			compData = proc.encodeData(dataInput, 0, 0);
			try {
				output.write(compData, 0, (compData != null) ? (compData.length) : (0));
			}
			finally {
				SBUtils.releaseArray(new byte[][] {compData});
			}
		}
		finally {
			// The processor is freed even if a read, an encode or a write throws.
			SBUtils.freeAndNil(new Object[] {proc});
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","CompressStream", 
				"Output:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","CompressStream", 
				output);
		}
	}
	/**
	 * Inflates input into output in reads of up to 10240 bytes. decodeData reports the consumed
	 * count and completion through processed and done, but the loop stops only when input is
	 * exhausted. Unlike compressStream, there is no trailing zero-length call.
	 */
	public final void decompressStream(TElStream input, TElStream output) {		
		TSBBoolean done;
		int processed;
		byte[] dataInput;
		byte[] decompData;
		TElSAMLCompressedProcessor proc;
		int readCount;
		done = new TSBBoolean();
		processed = 0;
		dataInput = new byte[0];
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			if (input != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","DecompressStream", 
					"Input:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","DecompressStream", 
					input);
			}
		}
		proc = new TElSAMLCompressedProcessor();
		proc.setDeflated(true);
		// false selects the decoding direction, matching initialize(true) in compressStream.
		proc.initialize(false);
		try {
			dataInput = ((byte[]) ArrayHelper.resize(dataInput, new byte[10240 - (dataInput.length)], false, true));
			do {
				readCount = input.read(dataInput, 0, (dataInput != null) ? (dataInput.length) : (0));
				if (readCount > 0) {
					// The one-element array lets decodeData hand back its processed count by
					// reference.
					int[] processedRef = {processed};
					decompData = proc.decodeData(dataInput, 0, readCount, processedRef, done);
					processed = processedRef[0];
					try {
						output.write(decompData, 0, (decompData != null) ? (decompData.length) : (0));
					}
					finally {
						SBUtils.releaseArray(new byte[][] {decompData});
					}
				}
			} while (!(readCount <= 0));
		}
		finally {
			SBUtils.freeAndNil(new Object[] {proc});
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			if (output != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","DecompressStream", 
					"Output:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","DecompressStream", 
					output);
			}
		}
	}
	public String getEncoding() {
		String ret;
		ret = FEncoding;
		return ret;
	}
	
	public void setEncoding(String Value) {
		FEncoding = Value;
	}
	
	public boolean getFireSignatureExceptions() {
		boolean ret;
		ret = FFireSignatureExceptions;
		return ret;
	}
	
	public void setFireSignatureExceptions(boolean Value) {
		FFireSignatureExceptions = Value;
	}
	
	public boolean getForceSign() {
		boolean ret;
		ret = FForceSign;
		return ret;
	}
	
	public void setForceSign(boolean Value) {
		FForceSign = Value;
	}
	
	public int getHashAlgorithm() {
		int ret;
		ret = FHashAlgorithm;
		return ret;
	}
	
	public void setHashAlgorithm(int Value) {
		FHashAlgorithm = Value;
	}
	
	public TElPublicKeyMaterial getKeyMaterial() {
		TElPublicKeyMaterial ret;
		ret = FKeyMaterial;
		return ret;
	}
	
	/**
	 * Stores the key and, for RSA or DSA key objects, derives FSignatureAlg from FHashAlgorithm.
	 * Another key type, or the same reference passed again, leaves FSignatureAlg unchanged. The
	 * hash is read only here, so setHashAlgorithm must come before setKeyMaterial for it to take
	 * effect.
	 */
	public final void setKeyMaterial(TElPublicKeyMaterial Value) {
		if (FKeyMaterial != Value) {
			FKeyMaterial = Value;
			if ((FKeyMaterial instanceof TElRSAKeyMaterial)) {
				// Example: an RSA key with FHashAlgorithm 28933 gives the rsa-sha384 URI; an
				// unlisted value falls to the default rsa-sha256.
				switch (FHashAlgorithm) {
					case 28929:
						FSignatureAlg = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
						break;
					case 28932:
						FSignatureAlg = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
						break;
					case 28933:
						FSignatureAlg = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";
						break;
					case 28934:
						FSignatureAlg = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
						break;
					case 28935:
						FSignatureAlg = "http://www.w3.org/2007/05/xmldsig-more#rsa-sha224";
						break;
					case 28937:
						FSignatureAlg = "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160";
						break;
					case 28941:
						FSignatureAlg = "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool";
						break;
					default:
						FSignatureAlg = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
						break;
				}
			}
			else			if ((FKeyMaterial instanceof TElDSAKeyMaterial)) {
				// For DSA, only 28929 selects dsa-sha1; every other value, including the default
				// 28932, gives dsa-sha256.
				switch (FHashAlgorithm) {
					case 28929:
						FSignatureAlg = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
						break;
					default:
						FSignatureAlg = "http://www.w3.org/2009/xmldsig11#dsa-sha256";
						break;
				}
			}
		}
	}
	
	public TSBPublicKeyVerificationResult getLastValidationResult() {
		TSBPublicKeyVerificationResult ret;
		ret = FLastValidationResult;
		return ret;
	}
	
	@Override
	public String getName() {
		String ret;
		ret = "Redirect";
		return ret;
	}
	
	/**
	 * Returns a fresh deep copy, so a caller changing the result does not alter the stored
	 * handler.
	 */
	public TSBSAMLRedirectBinderAfterSignatureValidate getOnRedirectBinderAfterSignatureValidate() {
		TSBSAMLRedirectBinderAfterSignatureValidate ret;
		ret = new TSBSAMLRedirectBinderAfterSignatureValidate();
		FOnRedirectBinderAfterSignatureValidate.fpcDeepCopy(ret);
		return ret;
	}
	
	public void setOnRedirectBinderAfterSignatureValidate(TSBSAMLRedirectBinderAfterSignatureValidate Value) {
		// Copies into the existing record instead of keeping Value, so later changes to Value do
		// not reach this binding.
		Value.fpcDeepCopy(FOnRedirectBinderAfterSignatureValidate);
	}
	
	public TSBSAMLRedirectBinderBeforeSignatureValidate getOnRedirectBinderBeforeSignatureValidate() {
		TSBSAMLRedirectBinderBeforeSignatureValidate ret;
		ret = new TSBSAMLRedirectBinderBeforeSignatureValidate();
		FOnRedirectBinderBeforeSignatureValidate.fpcDeepCopy(ret);
		return ret;
	}
	
	public void setOnRedirectBinderBeforeSignatureValidate(TSBSAMLRedirectBinderBeforeSignatureValidate Value) {
		Value.fpcDeepCopy(FOnRedirectBinderBeforeSignatureValidate);
	}
	
	public TSBSAMLRedirectBinderSign getOnRedirectBinderSign() {
		TSBSAMLRedirectBinderSign ret;
		ret = new TSBSAMLRedirectBinderSign();
		FOnRedirectBinderSign.fpcDeepCopy(ret);
		return ret;
	}
	
	public void setOnRedirectBinderSign(TSBSAMLRedirectBinderSign Value) {
		Value.fpcDeepCopy(FOnRedirectBinderSign);
	}
	
	public TSBSAMLRedirectBinderSignatureFound getOnRedirectBinderSignatureFound() {
		TSBSAMLRedirectBinderSignatureFound ret;
		ret = new TSBSAMLRedirectBinderSignatureFound();
		FOnRedirectBinderSignatureFound.fpcDeepCopy(ret);
		return ret;
	}
	
	public void setOnRedirectBinderSignatureFound(TSBSAMLRedirectBinderSignatureFound Value) {
		Value.fpcDeepCopy(FOnRedirectBinderSignatureFound);
	}
	
	public TSBSAMLRedirectBinderVerify getOnRedirectBinderVerify() {
		TSBSAMLRedirectBinderVerify ret;
		ret = new TSBSAMLRedirectBinderVerify();
		FOnRedirectBinderVerify.fpcDeepCopy(ret);
		return ret;
	}
	
	public void setOnRedirectBinderVerify(TSBSAMLRedirectBinderVerify Value) {
		Value.fpcDeepCopy(FOnRedirectBinderVerify);
	}
	
	public String getRelayState() {
		String ret;
		ret = FRelayState;
		return ret;
	}
	
	public final void setRelayState(String Value) {
		// The limit is checked on length(): an 80-character value is accepted and 81 is rejected;
		// null passes and is stored.
		if ((Value != null) && (Value.length() > 80)) {
			throw new EElSAMLError("Relay state must not exceed 80 bytes");
		}
		FRelayState = Value;
	}
	
	public String getSignatureAlg() {
		String ret;
		ret = FSignatureAlg;
		return ret;
	}
	
	public void setSignatureAlg(String Value) {
		FSignatureAlg = Value;
	}
	
	/**
	 * Builds a new, unkeyed crypto object from FSignatureAlg in two passes: the URI first gives a
	 * hash identifier, then picks the DSA or RSA class, and the hash is set on the object. The alg
	 * argument is only written to the log. The caller owns the result and must free it. An unknown
	 * URI throws when FFireSignatureExceptions is set, and otherwise returns null.
	 */
	public final TElPublicKeyCrypto getSignatureAlgorithm(String alg) {		
		TElPublicKeyCrypto ret = null;
		int dwAlg;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","GetSignatureAlgorithm", 
				"Alg: " + alg);
		}
		// Kept when no URI matches; with exceptions off, the class pass then matches nothing
		// either and ret is null, so this value is never applied.
		dwAlg = 32767;
		if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2000/09/xmldsig#dsa-sha1")) {
			dwAlg = 28929;
		}
		else		if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2009/xmldsig11#dsa-sha256")) {
			dwAlg = 28932;
		}
		else		if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2000/09/xmldsig#rsa-sha1")) {
			dwAlg = 28929;
		}
		else		if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2007/05/xmldsig-more#rsa-sha224")) {
			dwAlg = 28935;
		}
		else		if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256")) {
			dwAlg = 28932;
		}
		else		if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384")) {
			dwAlg = 28933;
		}
		else		if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512")) {
			dwAlg = 28934;
		}
		else		if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160")) {
			dwAlg = 28937;
		}
		else		if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool")) {
			dwAlg = 28941;
		}
		else {
			if (FFireSignatureExceptions) {
				throw new EElSAMLError("Unknown signing algorithm");
			}
			dwAlg = 32767;
		}
		// The URIs are tested a second time to choose the key type: the two dsa URIs give DSA and
		// the seven rsa URIs give RSA.
		if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2000/09/xmldsig#dsa-sha1") || SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2009/xmldsig11#dsa-sha256")) {
			ret = new TElDSAPublicKeyCrypto();
		}
		else		if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2000/09/xmldsig#rsa-sha1") || SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2007/05/xmldsig-more#rsa-sha224") || SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256") || SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384") || SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512") || SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160") || SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool")) {
			ret = new TElRSAPublicKeyCrypto();
		}
		else {
			if (FFireSignatureExceptions) {
				throw new EElSAMLError("Unknown signing algorithm");
			}
			ret = null;
		}
		if (ret != null) {
			ret.setHashAlgorithm(dwAlg);
		}
		return ret;
	}
	
	public boolean getSigned() {
		boolean ret;
		ret = FSigned;
		return ret;
	}
	
	public String getURL() {
		String ret;
		ret = FURL;
		return ret;
	}
	
	public void setURL(String Value) {
		FURL = Value;
	}
	
	public boolean getVerifySignatures() {
		boolean ret;
		ret = FVerifySignatures;
		return ret;
	}
	
	public void setVerifySignatures(boolean Value) {
		FVerifySignatures = Value;
	}
	
	/**
	 * Parses one redirect URL. It stores the part before the '?' in FURL, takes dataName's value,
	 * URL- and base64-decodes it and, when deflate is set, inflates it into the XML text that is
	 * returned. It then records RelayState and SigAlg and, if SigAlg is non-empty, requires
	 * Signature and decides whether and how to verify it. With deflate false, the decoded bytes
	 * are never turned into text and the initial s value is returned.
	 */
	public final String load(String http, String dataName, boolean deflate, boolean useCanonicalEnc, boolean createParsedObject) {	
		TSBString ret;
		String s;
		String params;
		int ampPos;
		TElStringList parts;
		String qstr;
		byte[] data;
		String sigAlgStr;
		String sigText;
		byte[] sign;
		TElStream fs;
		TElStream fm;
		boolean handled;
		String tmp;
		String issuer;
		ret = new TSBString();
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","Load", 
				"Input: " + http);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","Load", 
				"QS: " + dataName);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","Load", 
				"Decompress: " + SBUtils.sbBoolToStr(deflate));
		}
		s = SBStrUtils.EmptyString;
		ampPos = SBStrUtils.stringIndexOf(http, '?');
		// A position below 1 means no usable '?' split, so the URL is rejected before FURL is
		// touched.
		if (ampPos < 1) {
			throw new EElSAMLError("Wrong redirect data format");
		}
		FURL = SBStrUtils.stringSubstring(http, 1, ampPos - 1);
		params = SBStrUtils.stringSubstring(http, ampPos + 1);
		try {
			// Reset so that an earlier load's signed state does not carry over when this URL has
			// no SigAlg.
			FSigned = false;
			parts = new TElStringList();
			try {
				SBXMLSAMLBind.parseHTTPParameters(params, parts);
				qstr = parts.value(dataName);
				if (SBStrUtils.stringIsEmpty(qstr)) {
					throw new EElSAMLError("Wrong redirect data format");
				}
				// the query string covered by the signature
				tmp = dataName + "=" + qstr;
				// URL-decode, then base64-decode, reversing the last two steps of save; qstr
				// itself stays in its encoded form inside tmp.
				data = SBEncoding.base64DecodeArray(SBEncoding.urlDecode(qstr, false));
				if (deflate) {
					fm = new TElMemoryStream();
					try {
						try {
							fm.write(data, 0, (data != null) ? (data.length) : (0));
						}
						finally {
							// The decoded bytes are released as soon as they are copied into the
							// stream.
							SBUtils.releaseArray(new byte[][] {data});
						}
						fm.setPosition(0);
						fs = new TElMemoryStream();
						try {
							decompressStream(fm, fs);
							fs.setPosition(0);
							TSBString.assign(SBXMLSAMLCore.streamToStr(fs)).fpcDeepCopy(ret);
							if (!(createParsedObject)) {
								// doXMLReceived gets ret by reference, so any change it makes is
								// what s returns; it is skipped when createParsedObject is true,
								// as in detect.
								doXMLReceived(useCanonicalEnc, ret);
							}
							s = TSBString.assign(ret);
						}
						finally {
							SBUtils.freeAndNil(new Object[] {fs});
						}
					}
					finally {
						SBUtils.freeAndNil(new Object[] {fm});
					}
				}
				// RelayState joins the signed text in its raw encoded form but is stored decoded;
				// an absent RelayState leaves FRelayState as it was.
				sigAlgStr = parts.value("RelayState");
				if (!SBStrUtils.stringIsEmpty(sigAlgStr)) {
					tmp = tmp + "&RelayState=" + sigAlgStr;
					FRelayState = SBEncoding.urlDecode(sigAlgStr, false);
				}
				sigAlgStr = parts.value("SigAlg");
				// SigAlg is appended even when empty, but an empty value skips all signature
				// handling below. Example of the signed text:
				// SAMLRequest=abc&RelayState=xyz&SigAlg=<encoded URI>.
				tmp = tmp + "&SigAlg=" + sigAlgStr;
				// The received algorithm replaces the configured one, so later sign and verify
				// calls on this instance use it.
				FSignatureAlg = SBEncoding.urlDecode(sigAlgStr, false);
				if (!SBStrUtils.stringIsEmpty(FSignatureAlg)) {
					sigText = parts.value("Signature");
					if (SBStrUtils.stringIsEmpty(sigText)) {
						throw new EElSAMLError("Wrong redirect data format");
					}
					FSigned = true;
					sign = SBEncoding.base64DecodeArray(SBEncoding.urlDecode(sigText, false));
					try {
						// The issuer is read from the decoded XML s; with deflate false, s is
						// still the initial value.
						issuer = SBXMLSAMLBind.getRequestIssuer(s);
						// With no SignatureFound handler, FVerifySignatures alone decides. A
						// handler gets the signed text, the algorithm, the signature bytes and
						// whether key material is set, and its return value decides.
						if (FOnRedirectBinderSignatureFound.method.method == null) {
							handled = FVerifySignatures;
						}
						else {
							handled = FOnRedirectBinderSignatureFound.invoke(this, issuer, tmp, FSignatureAlg, sign, FKeyMaterial != null);
						}
						if (handled) {
							// Turns the flag on so that verify below actually checks instead of
							// returning early.
							setVerifySignatures(true);
							if (FOnRedirectBinderVerify.method.method == null) {
								// verify sets FLastValidationResult itself. A failed check throws
								// only when exceptions are enabled; otherwise load returns the
								// XML, and the caller must check getLastValidationResult.
								if (!(verify(tmp, sign, issuer)) && (FFireSignatureExceptions)) {
									throw new EElSAMLError("Wrong redirect signature");
								}
							}
							else {
								// The Verify handler replaces the built-in check, and only
								// pkvrInvalidSignature or pkvrSuccess is recorded from it.
								if (!(FOnRedirectBinderVerify.invoke(this, issuer, tmp, FSignatureAlg, sign))) {
									FLastValidationResult = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
									if (FFireSignatureExceptions) {
										throw new EElSAMLError("Wrong redirect signature");
									}
								}
								else {
									FLastValidationResult = TSBPublicKeyVerificationResult.pkvrSuccess;
								}
							}
						}
					}
					finally {
						SBUtils.releaseArray(new byte[][] {sign});
					}
				}
			}
			finally {
				SBUtils.freeAndNil(new Object[] {parts});
			}
		}
		finally {
			// The parameter text is released however parsing ends.
			SBUtils.releaseString(new String[] {params});
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","Load", 
				"Result: " + s);
		}
		return s;
	}
	
	/**
	 * Splits on '?' and requires exactly two pieces, so URLs with no '?' or a second '?' are both
	 * rejected. Returns the URL-decoded SAMLart converted to bytes and updates FRelayState only
	 * when RelayState is present; no signature is handled.
	 */
	@Override
	public byte[] loadArtifact(String http) {
		byte[] ret;
		String[] arr;
		String s;
		TElStringList gvars;
		String artStr;
		arr = SBStrUtils.stringSplit(http, '?');
		if ((arr == null) || (arr.length != 2)) {
			throw new EElSAMLError("Wrong redirect data format");
		}
		FURL = arr[0];
		s = arr[1];
		gvars = new TElStringList();
		try {
			SBXMLSAMLBind.parseHTTPParameters(s, gvars);
			artStr = gvars.value("SAMLart");
			if (SBStrUtils.stringIsEmpty(artStr)) {
				throw new EElSAMLError("Wrong redirect data format");
			}
			ret = SBUtils.bytesOfString(SBEncoding.urlDecode(artStr, false));
			artStr = gvars.value("RelayState");
			if (!SBStrUtils.stringIsEmpty(artStr)) {
				FRelayState = SBEncoding.urlDecode(artStr, false);
			}
		}
		finally {
			SBUtils.freeAndNil(new Object[] {gvars});
		}

		return ret;
	}
	
	/**
	 * Full load of a SAMLRequest: inflated, canonical-encoding flag on, and createParsedObject
	 * false so doXMLReceived runs.
	 */
	@Override
	public String loadRequest(String http) {
		String ret;
		ret = load(http, "SAMLRequest", true, true, false);
		return ret;
	}
	
	/**
	 * Same as loadRequest for SAMLResponse, with the canonical-encoding flag off.
	 */
	@Override
	public String loadResponse(String http) {
		String ret;
		ret = load(http, "SAMLResponse", true, false, false);
		return ret;
	}
	
	/**
	 * Produces a redirect URL. It removes ds:Signature elements selected from the root, serialises
	 * the root canonically, lets doXMLPrepared adjust the text, and encodes it as UTF-8, deflate
	 * level 9, base64 and URL encoding into dataName's value after FURL and '?'. RelayState is
	 * appended when set. If a signature was removed or FForceSign is on, SigAlg and a Signature
	 * over everything after the '?' are appended.
	 */
	public final String save(TElXMLDOMDocument doc, String dataName, boolean insertWss) {	
		TSBString tmp;
		String ret;
		TElXMLNamespaceMap nsmgr;
		TElXMLNodeSet xn;
		boolean hasSig;
		int i;
		TElMemoryStream mf;
		TElStream fm;
		byte[] s;
		String sigStr;
		String signature;
		String tosign;
		byte[] signData;
		tmp = new TSBString();
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","Save", 
				"Doc: " + doc.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","Save", 
				"QS: " + dataName);
		}
		nsmgr = new TElXMLNamespaceMap();
		xn = null;
		try {
			nsmgr.addNamespace("ds", "http://www.w3.org/2000/09/xmldsig#");
			// The ds prefix is bound to the XML-DSig namespace so that this path, evaluated from
			// the root, matches Signature elements.
			xn = doc.getDocumentElement().selectNodes("ds:Signature", nsmgr);
			// Recorded before removal: an embedded signature is not carried in the URL and is
			// replaced by a query signature.
			hasSig = xn.getCount() > 0;
			for (i = 0; i <= xn.getCount() - 1; i++) {
				((TElXMLDOMElement) xn.getNode(i)).getParentNode().removeChild(xn.getNode(i));
			}
		}
		finally {
			// The node set and namespace map are freed even if selection or removal throws.
			SBUtils.freeAndNil(new Object[] {xn});
			SBUtils.freeAndNil(new Object[] {nsmgr});
		}
		mf = new TElMemoryStream();
		try {
			TSBString.assign(doc.getDocumentElement().getOuterXMLCanonical((short) 0)).fpcDeepCopy(tmp);
			// doXMLPrepared gets tmp by reference, and whatever it leaves there is what gets
			// encoded.
			doXMLPrepared(insertWss, doc.getDocumentElement().getLocalName(), tmp);
			s = SBStrUtils.strToUTF8(TSBString.assign(tmp));
			SBUtils.releaseString(tmp);
			try {
				mf.write(s, 0, (s != null) ? (s.length) : (0));
			}
			finally {
				SBUtils.releaseArray(new byte[][] {s});
			}
			mf.setPosition(0);
			fm = new TElMemoryStream();
			try {
				compressStream(mf, fm, 9);
				fm.setPosition(0);
				// mf is reused: cleared, then filled with the base64 text of the compressed bytes.
				mf.clear();
				SBXMLSAMLBind.base64EncodeStream(fm, mf);
				mf.setPosition(0);
			}
			finally {
				SBUtils.freeAndNil(new Object[] {fm});
			}
			sigStr = SBXMLSAMLCore.streamToStr(mf);
			try {
				ret = "";
				// Base64 text can contain '+', '/' and '=', so it must be URL-encoded to survive
				// as a query value.
				ret = ret + FURL + "?" + dataName + "=" + SBEncoding.urlEncode(sigStr);
				if ((FRelayState != null) && (FRelayState.length() > 0)) {
					ret = ret + "&RelayState=" + SBEncoding.urlEncode(FRelayState);
				}
				if ((hasSig) || (FForceSign)) {
					signature = ret + "&SigAlg=" + SBEncoding.urlEncode(FSignatureAlg);
					// The signed text is everything after the '?' with values still URL-encoded;
					// FURL is not covered.
					tosign = SBStrUtils.stringSubstring(signature, SBStrUtils.stringIndexOf(signature, '?') + 1);
					// Without a Sign handler, sign uses FKeyMaterial and FSignatureAlg; a handler
					// gets the text and the algorithm URI and must return raw signature bytes.
					if (FOnRedirectBinderSign.method.method == null) {
						signData = sign(tosign);
					}
					else {
						signData = FOnRedirectBinderSign.invoke(this, tosign, FSignatureAlg);
					}
					SBUtils.releaseString(new String[] {tosign});
					try {
						// The signature bytes are base64-encoded, then URL-encoded, and always
						// appended last.
						ret = signature + "&Signature=" + SBEncoding.urlEncode(SBEncoding.base64EncodeArray(signData, false));
					}
					finally {
						SBUtils.releaseArray(new byte[][] {signData});
					}
				}
			}
			finally {
				SBUtils.releaseString(new String[] {sigStr});
			}
		}
		finally {
			SBUtils.freeAndNil(new Object[] {mf});
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","Save", 
				"Result: " + ret);
		}
		return ret;
	}
	
	@Override
	public String saveArtifact(byte[] artifact) {
		String ret;
		ret = "";
		ret = ret + FURL + "?SAMLart=" + SBEncoding.urlEncode(SBUtils.stringOfBytes(artifact));
		if ((FRelayState != null) && (FRelayState.length() > 0)) {
			ret = ret + "&RelayState=" + SBEncoding.urlEncode(FRelayState);
		}
		return ret;
	}
	
	@Override
	public String saveRequest(TElXMLDOMDocument doc) {
		String ret;
		// insertWss is true for requests and false for responses; save passes it on to
		// doXMLPrepared.
		ret = save(doc, "SAMLRequest", true);
		return ret;
	}
	
	@Override
	public String saveResponse(TElXMLDOMDocument doc) {
		String ret;
		ret = save(doc, "SAMLResponse", false);
		return ret;
	}
	
	/**
	 * Signs the UTF-8 bytes of s with FKeyMaterial, using the crypto object from
	 * getSignatureAlgorithm; it throws when no key is set.
	 */
	public final byte[] sign(String s) {	
		byte[] ret;
		TElPublicKeyCrypto csp;
		byte[] tmp;
		int sigSize;
		byte[] tmp1;
		byte[] tmp2;
		ret = new byte[0];
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","Sign", 
				"Input: " + s);
		}
		if (FKeyMaterial == null) {
			throw new EElSAMLError("No key material set for signing procedure");
		}
		csp = getSignatureAlgorithm(FSignatureAlg);
		tmp = null;
		try {
			csp.setKeyMaterial(FKeyMaterial);
			tmp1 = SBStrUtils.strToUTF8(s);
			try {
				// first call only reports the signature size
				sigSize = csp.signDetached(tmp1, 0, (tmp1 != null) ? (tmp1.length) : (0), ret, 0, 0);
				// The buffer is sized to the reported length. The second call writes into it and
				// returns the real length, and the result is resized to that length.
				tmp = ((byte[]) ArrayHelper.resize(ret, new byte[sigSize], false, true));
				tmp2 = tmp1;
				ret = ((byte[]) ArrayHelper.resize(tmp, new byte[csp.signDetached(tmp1, 0, (tmp2 != null) ? (tmp2.length) : (0), tmp, 0, sigSize)], false, true));
			}
			finally {
				SBUtils.releaseArray(new byte[][] {tmp1});
			}
		}
		finally {
			// Only the crypto object is freed; the key material remains owned by this binding.
			SBUtils.freeAndNil(new Object[] {csp});
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","Sign", 
				"Result:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","Sign", 
				ret, 0, (ret != null) ? (ret.length) : (0));
		}
		return ret;
	}

	/**
	 * Checks sign against the UTF-8 bytes of xml. When FVerifySignatures is false, nothing is
	 * checked: it returns true and leaves FLastValidationResult at pkvrFailure. Otherwise the
	 * result is true only when the final recorded outcome is pkvrSuccess.
	 */
	public final boolean verify(String xml, byte[] sign, String issuer) {		
		boolean ret = false;
		TElPublicKeyCrypto alg;
		TSBBoolean handled;
		byte[] tmp;
		ret = true;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","Verify", 
				"Input: " + xml);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","Verify", 
				"Sign:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","Verify", 
				sign, 0, (sign != null) ? (sign.length) : (0));
		}
		FLastValidationResult = TSBPublicKeyVerificationResult.pkvrFailure;
		if (FVerifySignatures) {
			alg = getSignatureAlgorithm(FSignatureAlg);
			// Null occurs only with exceptions off and an unknown URI.
			if (alg == null) {
				ret = false;
				FLastValidationResult = TSBPublicKeyVerificationResult.pkvrFailure;
			}
			else {
				try {
					handled = new TSBBoolean();
					// With no Before handler, validation goes ahead; a handler receives the crypto
					// object, so it can install a key, and it can stop validation by returning
					// false.
					if (FOnRedirectBinderBeforeSignatureValidate.method.method == null) {
						TSBBoolean.assign(true).fpcDeepCopy(handled);
					}
					else {
						TSBBoolean.assign(FOnRedirectBinderBeforeSignatureValidate.invoke(this, issuer, FURL, FSignatureAlg, alg)).fpcDeepCopy(handled);
					}
					if (TSBBoolean.assign(handled)) {
						// A key already on alg takes priority over FKeyMaterial; with neither, the
						// result is pkvrKeyNotFound and no crypto runs.
						if ((FKeyMaterial != null) || (alg.getKeyMaterial() != null)) {
							if (alg.getKeyMaterial() == null) {
								alg.setKeyMaterial(FKeyMaterial);
							}
							tmp = SBStrUtils.strToUTF8(xml);
							try {
								FLastValidationResult = alg.verifyDetached(tmp, 0, (tmp != null) ? (tmp.length) : (0), sign, 0, (sign != null) ? (sign.length) : (0));
							}
							finally {
								SBUtils.releaseArray(new byte[][] {tmp});
							}
						}
						else {
							FLastValidationResult = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
						}
						// The After handler can replace any outcome, including pkvrKeyNotFound,
						// and its value is what decides ret.
						if (FOnRedirectBinderAfterSignatureValidate.method.method != null) {
							FLastValidationResult = FOnRedirectBinderAfterSignatureValidate.invoke(this, issuer, FURL, FSignatureAlg, alg, FLastValidationResult);
						}
						ret = FLastValidationResult == TSBPublicKeyVerificationResult.pkvrSuccess;
					}
					else {
						ret = false;
						FLastValidationResult = TSBPublicKeyVerificationResult.pkvrFailure;
					}
				}
				finally {
					SBUtils.freeAndNil(new Object[] {alg});
				}
			}
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"SAMLCommon","SBXMLSAMLBind","TElSAMLRedirectBinding","Verify", 
					"Result: " + SBUtils.sbBoolToStr(ret));
			}
		}
		return ret;
	}

	/**
	 * Empty; the static block below calls it once when the class loads, so loading sets nothing.
	 */
	public static void fpc_init_typed_consts_helper() {			
		
	}

	static {
		fpc_init_typed_consts_helper();
	}
}

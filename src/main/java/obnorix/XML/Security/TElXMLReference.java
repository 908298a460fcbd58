/*
 * Represents one XML-DSig Reference: it reads and writes the Reference element (Id, Type and URI
 * attributes, transform chain, digest method with optional parameters, and base64 digest value)
 * and computes the digest over the referenced content. The content comes from whichever source the
 * caller set: preloaded bytes come first, then a single DOM node, then a node set, then a stream
 * slice, and last the empty-data flag. processData runs that source through the transform chain
 * into a caller-supplied hash function. updateDigestValue builds the hash function from the digest
 * method, drives processData and stores the result. An optional process-data event may take over
 * hashing, but only while no source is set.
 */
package obnorix.XML.Security;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.EElXMLError;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNodeSet;

public class TElXMLReference extends TElXMLCustomElement {
	
	/**
	 * Handler consulted by processData; the accessors go through fpcDeepCopy instead of handing
	 * out or replacing this instance.
	 */
	protected TSBXMLReferenceProcessDataEvent FOnProcessData = 
		new TSBXMLReferenceProcessDataEvent();
	protected TElXMLTransformChain FTransformChain =
		new TElXMLTransformChain("");
	/**
	 * Numeric digest-method code, 1 by default and again after clear; code 8 is the one paired
	 * with TElXMLGOSTR3411Parameters here and in setDigestMethod.
	 */
	protected short FDigestMethod = 1;
	protected byte[] FDigestValue = new byte[0];
	protected TElXMLAlgorithmParameters FDigestMethodParameters;
	protected String FID;
	protected String FURI;
	protected String FRefType;
	protected byte[] FURIData;
	protected TElXMLDOMNode FURINode;
	protected TElXMLNodeSet FURINodes;
	protected TElStream FURIStream;
	/**
	 * Position the stream is moved to before every read of the referenced slice.
	 */
	protected long FURIStreamOffset;
	/**
	 * Byte limit for the stream slice; zero or negative means read to the end of the stream.
	 */
	protected long FURIStreamCount;
	/**
	 * Controls whether saveToXML writes the URI attribute, which separates URI="" from no URI
	 * attribute at all.
	 */
	protected boolean FHasURI;
	/**
	 * When set, an unresolved reference hashes the transform of an empty array instead of failing
	 * with "Reference requires a context".
	 */
	protected boolean FEmptyURIData;
	
	@Override
	public void loadFromXML(TElXMLDOMElement Element) {
		// Reset first so nothing from an earlier load survives, including digest parameters, which
		// clear frees.
		clear();
		
		if (Element == null) {
			throw new EElXMLError(725003, 
				"No XML element available.");
		}
		
		String lname = Element.getLocalName();
		
		if (lname.equals("Reference")) {
			FXMLElement = Element;
		} else {
			throw new EElXMLError(725009, 
				"Invalid XML element: expected %s:%s element", "ds", "Reference");
		}
		
		setID(Element.getAttribStrings("Id"));
		FRefType = Element.getAttribStrings("Type");
		FURI = Element.getAttribStrings("URI");
		
		// FHasURI is only recomputed for an empty URI; a non-empty URI keeps the true value
		// clear() restored, while an empty value is true only if the attribute node is actually
		// present.
		if ((FURI == null) || (FURI.length() == 0)) {
			if (Element.getAttributeNode("URI") == null) {
				FHasURI = false;
			} else {
				FHasURI = true;
			}
		}

		TElXMLDOMElement element1 = SBXMLSec.findChildElementSig(Element, "Transforms");
		if (element1 != null) {
			FTransformChain.loadFromXML(element1);
		}

		element1 = SBXMLSec.findChildElementSig(Element, "DigestMethod");
		if (element1 == null) {
			throw new EElXMLError(725010, 
				"XML element '%s' not found.", "Reference\\DigestMethod");
		}
		
		FDigestMethod = SBXMLSec.uriToDigestMethod(element1.getAttribStrings("Algorithm"));
		// The parameters object exists only for code 8, so a ParametersR3411 child under any other
		// digest method fails the instanceof test below with 725009.
		if (FDigestMethod == 8) {
			FDigestMethodParameters = new TElXMLGOSTR3411Parameters();
		}

		TElXMLDOMElement element = SBXMLUtils.findChildElement(element1, 
			"ParametersR3411", "urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec");
		if (element != null)
		{
			if (!(FDigestMethodParameters instanceof TElXMLGOSTR3411Parameters)) {
				throw new EElXMLError(725009, 
					"Invalid XML element.");
			}
			FDigestMethodParameters.loadFromXML(element);
		}

		element1 = SBXMLSec.findChildElementSig(Element, "DigestValue");
		if (element1 == null) {
			throw new EElXMLError(725010, 
				"XML element '%s' not found.", "Reference\\DigestValue");
		}
		
		// DigestValue text is stored decoded from base64, not as the text itself.
		FDigestValue = SBXMLUtils.convertFromBase64String(
			SBXMLUtils.getTextFromXMLElement(element1));
	}
	
	public final void processData(TElHashFunction HashFunction)
	{
		processData(HashFunction, (short) 1);
	}
	
	public final void updateDigestValue()
	{
		updateDigestValue(null, null);
	}
	
	/**
	 * Use is forwarded to every transformData call. If the event handles the call, nothing is
	 * hashed here; otherwise the first available source is transformed and fed to HashFunction,
	 * which the caller still has to finish.
	 */
	public final void processData(TElHashFunction HashFunction, short Use)
	{
		boolean Handled = false;
		
		// Once any source is set the event is skipped and the built-in path runs.
		if ((FOnProcessData.method.method != null) && (!isURIResolved())) {
			Handled = FOnProcessData.invoke(this, HashFunction, Use);
		}

		if (!Handled) {
			byte[] HashData = new byte[0];
			
			try {
				byte[] URIData = getURIData();
				// if we have preloaded URI data...
				if ((URIData != null) && (URIData.length > 0)) {
					HashData = getTransformChain().transformData(getURIData(), Use);
				} else if (getURINode() == null) { // if we don't have URI node defined explicitly...
					// In the node-set branch each node's transform output is hashed separately,
					// and the early return skips the empty-output check and the dumper below.
					if (getURINodes() != null) {
						// each node of the node set is transformed and hashed separately
						for (int Idx = 0; Idx <= getURINodes().getCount() - 1; Idx++) {
							HashData = getTransformChain().transformData(getURINodes().getNode(Idx), Use);
							HashFunction.update(HashData, 0, HashData == null ? 0 : HashData.length);
						}
						return;
					}
					// With no node, node set or stream, only the empty-data flag keeps this from
					// failing.
					if (getURIStream() == null) {
						if (FEmptyURIData) {
							HashData = getTransformChain().transformData(SBUtils.emptyArray(), Use);
						} else {
							throw new EElXMLSecurityError(725505, 
								"Reference requires a context");
						}
					} else {
						// Otherwise, we may have a stream reference
						FURIStream.setPosition(FURIStreamOffset);
						// We may have no transforms
						if (getTransformChain().getCount() == 0) {
							// With no transforms, the stream is given to the hash function from
							// FURIStreamOffset, limited by FURIStreamCount when it is positive.
							HashFunction.updateStream(FURIStream, FURIStreamCount > 0 ? FURIStreamCount : 0L);
							return;
						}
						// we have transforms, and have to read some source data
						// check for the stream end
						long truePos = SBStreams.streamPosition(FURIStream);
						long trueSize = SBStreams.streamSize(FURIStream) - truePos;
						if ((FURIStreamCount <= 0) || (FURIStreamCount >= trueSize)) {
							HashData = new byte[(int) trueSize];
						} else {
							HashData = new byte[(int) FURIStreamCount];
						}

						// The one-element wrapper lets streamRead hand back a replaced array,
						// which is taken from Buffer[0].
						byte[][] Buffer = {HashData};
						SBStreams.streamRead(FURIStream, Buffer);
						HashData = Buffer[0];
						HashData = getTransformChain().transformData(HashData, Use);
					}
				} else {
					HashData = getTransformChain().transformData(getURINode(), Use);
				}

				// Only the preloaded-bytes path can reach this with every other source null and
				// the flag off, so an empty transform result from non-empty input is an error.
				if ((HashData == null || HashData.length <= 0) 
						&& (!FEmptyURIData) 
						&& (getURINode() == null) 
						&& (getURINodes() == null) 
						&& (getURIStream() == null)) {
					throw new EElXMLSecurityError(725506, 
						"Transform chain returned no data");
				}

				// Logging runs only when a dumper is installed and its level is not the zero
				// ordinal; full bytes go out at trace level.
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
					SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, "", "XML", "SBXMLSec", "TElXMLReference", "ProcessData", 
						"Transformed Reference's Data (" + 
							SBStrUtils.intToStr(HashData == null ? 0 : HashData.length) + " bytes, URI=\"" + this.FURI + "\")"
						);
					
					SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "XML", "SBXMLSec", "TElXMLReference", "ProcessData", HashData, 0, HashData == null ? 0 : HashData.length);
				}

				HashFunction.update(HashData, 0, HashData == null ? 0 : HashData.length);
			} finally {
				// Runs on success, early return and exception alike, releasing the last transform
				// output buffer.
				byte[][] HashDataRef = {HashData};
				SBUtils.releaseArray(HashDataRef);
			}
		}
	}
	
	/**
	 * Uses the same source order as processData but returns the transformed bytes instead of
	 * hashing them. It never consults the event and has no empty-output check, and a stream slice
	 * is always read into memory, even with no transforms.
	 */
	public final byte[] getReferencedData(short Use)
	{
		byte[] result = SBUtils.emptyArray();
		byte[] HashData;
		
		int Idx;
		
		long truePos;
		long trueSize;
		
		HashData = getURIData();
		// if we have preloaded URI data...
		if ((HashData != null) && (HashData.length > 0)) {
			result = getTransformChain().transformData(getURIData(), Use);
		} else if (getURINode() == null) { // if we don't have URI node defined explicitly...
			if (getURINodes() != null) {
				// transform each node of the node set and join the results
				for (Idx = 0; Idx <= getURINodes().getCount() - 1; Idx++) {
					// Node outputs are joined in node-set order; e.g. outputs of 3 and 5 bytes
					// give an 8-byte result.
					result = SBBufferUtils.sbConcatArrays(
						result, 
						getTransformChain().transformData(
							getURINodes().getNode(Idx), Use) 
						);
				}
			} else if (getURIStream() == null) {
				if (FEmptyURIData) {
					result = getTransformChain().transformData(SBUtils.emptyArray(), Use);
				} else {
					throw new EElXMLSecurityError(725505, 
						"Reference requires a context");
				}
			} else {
				// Otherwise, we may have a stream reference
				FURIStream.setPosition(FURIStreamOffset);
				// check for the stream end
				truePos = SBStreams.streamPosition(FURIStream);
				trueSize = SBStreams.streamSize(FURIStream) - truePos;
				if ((FURIStreamCount <= 0) || (FURIStreamCount >= trueSize)) {
					HashData = new byte[(int) trueSize];
				} else {
					HashData = new byte[(int) FURIStreamCount];
				}

				byte[][] Buffer = {HashData};
				SBStreams.streamRead(FURIStream, Buffer);
				HashData = Buffer[0];
				result = getTransformChain().transformData(HashData, Use);
			}
		} else {
			result = getTransformChain().transformData(getURINode(), Use);
		}
		
		return result;
	}
	
	/**
	 * Defaults match clear(): no source is set, and FHasURI is true, so a fresh reference writes a
	 * URI attribute.
	 */
	public TElXMLReference() {
		String empty = SBXMLDefs.EmptyXMLString;

		FID = empty;
		FURI = empty;
		FRefType = empty;
		FURIData = new byte[0];
		FURINode = null;
		FURINodes = null;
		FURIStream = null;
		FURIStreamOffset = 0;
		FURIStreamCount = 0;
		FHasURI = true;
		FEmptyURIData = false;
	}
	
	public final void updateDigestValue(int Source)
	{
		updateDigestValue(Source, null, null);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Source 1 digests a rebuilt copy of a prefixed element node and does nothing when the
	 * conditions below fail. Source 2 puts every Base64 transform into old mode for one normal
	 * update. Any other value changes nothing.
	 */
	public final void updateDigestValue(int Source, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		byte[] HashData = new byte[0];
		try {
			switch (Source) {
				case 1: {
					// Requires: no preloaded bytes; a URI node that is an element with a non-empty
					// prefix; a non-empty getCurrentNSURI("") result; and not the case of an empty
					// URI on an element directly under the document.
					if (((getURIData() == null) || (getURIData().length == 0)) && 
							(getURINode() != null) && 
							((getURINode() instanceof TElXMLDOMElement)) && 
							(getURINode().getPrefix() != null && getURINode().getPrefix().length() > 0) && 
							(((TElXMLDOMElement)getURINode()).getCurrentNSURI("") != null && ((TElXMLDOMElement)getURINode()).getCurrentNSURI("").length() > 0) && 
							(!((FURI == null || FURI.length() <= 0) && (getURINode().getParentNode() instanceof TElXMLDOMDocument))))
					{
						// The copy is named by local name only in that namespace; attributes and
						// children are deep-cloned, so the referenced node itself is left
						// unchanged.
						TElXMLDOMElement Tree = getURINode().getOwnerDocument().createElementNS(((TElXMLDOMElement)getURINode()).getCurrentNSURI(""), getURINode().getLocalName());
						int I;
						for (I = 0; I <= ((TElXMLDOMElement)getURINode()).getAttributes().getCount() - 1; I++) {
							Tree.getAttributes().add_2(((TElXMLDOMElement)getURINode()).getAttributes().getItem_2(I).cloneNode(true));
						}
						TElXMLDOMNode Node = getURINode().getFirstChild();
						while (Node != null) {
							Tree.appendChild(Node.cloneNode(true));
							Node = Node.getNextSibling();
						}
						try
						{
							// The original parent is passed as context so the transforms see the
							// copy as if it sat in the node's place.
							HashData = getTransformChain().transformData(Tree, getURINode().getParentNode(), (short) 1);
							if (HashData == null || HashData.length <= 0)
								throw new EElXMLSecurityError(725506, "Transform chain returned no data");

							// The digest is computed straight from the bytes, without processData,
							// so neither the event nor the other sources are consulted.
							FDigestValue = SBXMLSec.calculateDigest(HashData, FDigestMethod, Manager, Provider);
						}
						finally
						{
							Object[] NodeRef = {Node};
							SBUtils.freeAndNil(NodeRef);
							Node = (TElXMLDOMNode) NodeRef[0];
						}
					}
					break;
				}
				case 2: {
					int I;
					boolean OldMode = false;
					// Marks every Base64 transform, remembering whether there was at least one.
					for (I = 0; I <= (FTransformChain.getCount()) - 1; I++) {
						if (FTransformChain.getTransform(I) instanceof TElXMLBase64Transform) {
							((TElXMLBase64Transform)FTransformChain.getTransform(I)).setOldMode(true);
							OldMode = true;
						}
					}
					// Only updates when a Base64 transform was found; the finally clears old mode
					// even if the digest fails.
					if (OldMode) {
						try {
							updateDigestValue(Manager, Provider);
						} finally {
							for (I = 0; I <= (FTransformChain.getCount()) - 1; I++) {
								if (FTransformChain.getTransform(I) instanceof TElXMLBase64Transform) {
									((TElXMLBase64Transform)FTransformChain.getTransform(I)).setOldMode(false);
								}
							}
						}
					}
					break;
				}
			}
		}
		finally {
			byte[][] HashDataRef = {HashData};
			SBUtils.releaseArray(HashDataRef);
		}
	}
	
	/**
	 * Parameters come from FDigestMethodParameters when present (the GOST case) and otherwise are
	 * null; the hash algorithm is mapped from FDigestMethod.
	 */
	public final void updateDigestValue(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		TElCPParameters cpParam;
		if (FDigestMethodParameters == null) {
			cpParam = null;
		} else {
			cpParam = FDigestMethodParameters.getCryptoProviderParameters();
		}

		TElHashFunction hashFunc = new TElHashFunction(
			SBXMLSec.digestMethodToHashAlgorithm(FDigestMethod), 
			cpParam, Manager, Provider);

		try {
			processData(hashFunc);
			// finish produces the digest only after processData has fed all referenced data.
			FDigestValue = hashFunc.finish();
		} finally {
			Object[] hashFuncRef = {hashFunc};
			SBUtils.freeAndNil(hashFuncRef);
			hashFunc = (TElHashFunction) hashFuncRef[0];
			Object[] cpParamRef = {cpParam};
			SBUtils.freeAndNil(cpParamRef);
			cpParam = (TElCPParameters) cpParamRef[0];
		}
	}
	
	/**
	 * Frees the owned chain and parameters and releases buffers and strings; the node, node set
	 * and stream set through setters are only dropped, not freed.
	 */
	@Override
	public void Destroy()
	{
		Object[] chainRef = {FTransformChain};
		SBUtils.freeAndNil(chainRef);
		FTransformChain = (TElXMLTransformChain) chainRef[0];
		Object[] paramsRef = {FDigestMethodParameters};
		SBUtils.freeAndNil(paramsRef);
		FDigestMethodParameters = (TElXMLAlgorithmParameters) paramsRef[0];
		byte[][] digestValueRef = {FDigestValue};
		SBUtils.releaseArray(digestValueRef);
		FDigestValue = digestValueRef[0];
		byte[][] uriDataRef = {FURIData};
		SBUtils.releaseArray(uriDataRef);
		FURIData = uriDataRef[0];
		String[] idRef = {FID};
		SBUtils.releaseString(idRef);
		FID = idRef[0];
		String[] uriRef = {FURI};
		SBUtils.releaseString(uriRef);
		FURI = uriRef[0];
		String[] refTypeRef = {FRefType};
		SBUtils.releaseString(refTypeRef);
		FRefType = refTypeRef[0];
		FURINode = null;
		FURINodes = null;
		FURIStream = null;
		super.Destroy();
	}
	
	@Override
	public void clear()
	{
		// The transform chain object is kept but emptied, while the parameters object is freed,
		// leaving null until a load or setDigestMethod recreates it.
		super.clear();
		FTransformChain.clear();
		FDigestMethod = 1;
		FDigestValue = new byte[0];
		Object[] paramsRef = {FDigestMethodParameters};
		SBUtils.freeAndNil(paramsRef);
		FDigestMethodParameters = (TElXMLAlgorithmParameters) paramsRef[0];
		FID = SBXMLDefs.EmptyXMLString;
		FURI = SBXMLDefs.EmptyXMLString;
		FRefType = SBXMLDefs.EmptyXMLString;
		FURIData = new byte[0];
		FURINode = null;
		FURINodes = null;
		FURIStream = null;
		FURIStreamOffset = 0;
		FURIStreamCount = 0;
		FHasURI = true;
		FEmptyURIData = false;
	}
	
	/**
	 * Transforms, parameters and byte arrays are duplicated, but the URI node, node set and stream
	 * are shared with this instance.
	 */
	public final TElXMLReference clone_2()
	{
		TElXMLReference result = new TElXMLReference();
		// The chain the new instance built in its constructor is freed before being replaced by
		// the clone.
		Object[] chainRef = {result.FTransformChain};
		SBUtils.freeAndNil(chainRef);
		result.FTransformChain = (TElXMLTransformChain) chainRef[0];
		result.FTransformChain = FTransformChain.cloneTransforms("");
		result.FID = this.FID;
		result.FURI = this.FURI;
		result.FRefType = this.FRefType;
		result.FHasURI = this.FHasURI;
		result.FEmptyURIData = this.FEmptyURIData;
		result.FDigestMethod = this.FDigestMethod;
		result.FDigestValue = SBBufferUtils.cloneArray(FDigestValue);
		if (FDigestMethodParameters != null) {
			result.FDigestMethodParameters = FDigestMethodParameters.clone_2();
		}
		result.FURIData = SBBufferUtils.cloneArray(FURIData);
		result.FURINode = this.FURINode;
		result.FURINodes = this.FURINodes;
		result.FURIStream = this.FURIStream;
		result.FURIStreamOffset = this.FURIStreamOffset;
		result.FURIStreamCount = this.FURIStreamCount;
		FOnProcessData.fpcDeepCopy(result.FOnProcessData);
		return result;
	}
	
	public short getDigestMethod()
	{
		return FDigestMethod;
	}
	
	public TElXMLAlgorithmParameters getDigestMethodParameters()
	{
		return FDigestMethodParameters;
	}
	
	public byte[] getDigestValue()
	{
		return FDigestValue;
	}
	
	public boolean getEmptyURIData()
	{
		return FEmptyURIData;
	}
	
	public boolean getHasURI()
	{
		return FHasURI;
	}
	
	public String getID()
	{
		return FID;
	}
	
	public TSBXMLReferenceProcessDataEvent getOnProcessData()
	{
		TSBXMLReferenceProcessDataEvent result = new TSBXMLReferenceProcessDataEvent();
		FOnProcessData.fpcDeepCopy(result);
		return result;
	}
	
	public String getRefType()
	{
		return FRefType;
	}
	
	public TElXMLTransformChain getTransformChain()
	{
		return FTransformChain;
	}
	
	public String getURI()
	{
		return FURI;
	}
	
	public byte[] getURIData()
	{
		return FURIData;
	}
	
	public TElXMLDOMNode getURINode()
	{
		return FURINode;
	}
	
	public TElXMLNodeSet getURINodes()
	{
		return FURINodes;
	}
	
	public TElStream getURIStream()
	{
		return FURIStream;
	}
	
	public long getURIStreamCount()
	{
		return FURIStreamCount;
	}
	
	public long getURIStreamOffset()
	{
		return FURIStreamOffset;
	}
	
	/**
	 * A preloaded array counts only if non-empty, while the empty-data flag counts by itself; this
	 * result decides whether processData may use the event.
	 */
	public final boolean isURIResolved()
	{
		return (getURINode() != null) || ((getURIData() != null) && (getURIData().length > 0)) || (FEmptyURIData) || (getURINodes() != null) || (getURIStream() != null);
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement result = null;
		TElXMLDOMElement Element;
		if (Document == null) {
			throw new EElXMLError(725002, 
				"No XML document available.");
		}
		Element = Document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Reference");
		result = Element;
		FXMLElement = result;
		if ((FID != null) && (FID.length() > 0)) {
			Element.setAttribStrings("Id", FID);
		}
		if ((FRefType != null) && (FRefType.length() > 0)) {
			Element.setAttribStrings("Type", FRefType);
		}
		// With FHasURI true an empty FURI is still written as URI="".
		if (FHasURI) {
			Element.setAttribStrings("URI", FURI);
		}
		// Child order is Transforms (only if any), DigestMethod, then DigestValue.
		if (FTransformChain.getCount() > 0) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FTransformChain, Document);
		}
		Element = Document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
		Element.setAttribStrings("Algorithm", SBXMLSec.digestMethodToURI(FDigestMethod));
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, Element);
		if (FDigestMethodParameters != null) {
			// Element still refers to DigestMethod here, so parameters are nested inside it rather
			// than under Reference.
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, FDigestMethodParameters, Document);
		}
		Element = Document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestValue");
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, result, Element, 
			SBXMLUtils.convertToBase64String(FDigestValue), (short) 1);
		return result;
	}
	
	/**
	 * Changing the method frees existing parameters and creates GOST ones for code 8; setting the
	 * same value keeps the current parameters.
	 */
	public final void setDigestMethod(short newValue)
	{
		if (FDigestMethod != newValue) {
			FDigestMethod = newValue;
			Object[] paramsRef = {FDigestMethodParameters};
			SBUtils.freeAndNil(paramsRef);
			FDigestMethodParameters = (TElXMLAlgorithmParameters) paramsRef[0];
			if (FDigestMethod == 8) {
				FDigestMethodParameters = new TElXMLGOSTR3411Parameters();
			}
		}
	}
	
	public final void setDigestValue(byte[] newValue)
	{
		FDigestValue = SBBufferUtils.cloneArray(newValue);
	}
	
	/**
	 * Turning the flag on empties any preloaded bytes, which would otherwise take precedence;
	 * turning it off leaves the data as is.
	 */
	public final void setEmptyURIData(boolean newValue)
	{
		this.FEmptyURIData = newValue;
		if (this.FEmptyURIData) {
			this.FURIData = SBUtils.emptyArray();
		}
	}
	
	/**
	 * Disabling the attribute also empties the URI string.
	 */
	public final void setHasURI(boolean newValue)
	{
		FHasURI = newValue;
		if (!this.FHasURI) {
			this.FURI = SBXMLDefs.EmptyXMLString;
		}
	}
	
	public void setID(String newValue)
	{
		FID = newValue;
	}
	
	public void setOnProcessData(TSBXMLReferenceProcessDataEvent newValue)
	{
		newValue.fpcDeepCopy(FOnProcessData);
	}
	
	public void setRefType(String newValue)
	{
		FRefType = newValue;
	}
	
	/**
	 * Setting a URI always re-enables the attribute, even for an empty string.
	 */
	public final void setURI(String newValue)
	{
		FURI = newValue;
		FHasURI = true;
	}
	
	/**
	 * Null or empty data turns the empty-data flag on and non-empty data turns it off; unlike
	 * setDigestValue, the array is kept without cloneArray.
	 */
	public final void setURIData(byte[] newValue)
	{
		FURIData = newValue;
		FEmptyURIData = (FURIData == null) || (FURIData.length == 0);
	}
	
	public void setURINode(TElXMLDOMNode newValue)
	{
		FURINode = newValue;
	}
	
	public void setURINodes(TElXMLNodeSet newValue)
	{
		FURINodes = newValue;
	}
	
	public void setURIStream(TElStream newValue)
	{
		FURIStream = newValue;
	}
	
	public void setURIStreamCount(long newValue)
	{
		FURIStreamCount = newValue;
	}
	
	public void setURIStreamOffset(long newValue)
	{
		FURIStreamOffset = newValue;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
}

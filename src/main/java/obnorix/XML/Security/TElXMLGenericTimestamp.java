/*
 * Models a generic timestamp element that reads and writes an Id attribute, a
 * CanonicalizationMethod child, include children, and EncapsulatedTimeStamp and XMLTimeStamp
 * children. It timestamps data in one of two ways: through one given TSP client over the includes,
 * or through every client in TSPClients using a shared list of hash functions fed by the includes
 * or by addTimestampData calls. It verifies either by re-hashing the includes (checkTimestamp) or
 * through the startTimestampCheck / addTimestampData / finishTimestampCheck sequence against a
 * token's imprint. FHashFuncs is the state shared by these paths: it is null while idle, created
 * lazily, and freed by timestamp(), finishTimestampCheck and clear.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElTSPReply;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLGenericTimestamp extends TElXMLCustomTimestamp {

	/**
	 * Value of the Id attribute. saveToXML writes it only when it is non-empty, and isEmpty counts
	 * it as content.
	 */
	protected String FID;
	/**
	 * Canonicalization code passed to includes and to canonical node serialization. It defaults to
	 * 1 when no CanonicalizationMethod child is loaded, and a value of 0 keeps saveToXML from
	 * writing that child.
	 */
	protected short FCanonicalizationMethod;
	
	protected TElXMLEncapsulatedPKIDataList FEncapsulatedTimestamps;
	protected TElXMLAnyTypeList FXMLTimestamps;
	protected TElXMLIncludeList FIncludes;
	/**
	 * Clients used by the parameterless timestamp(). When this list is non-empty, the
	 * single-client overload refuses to run.
	 */
	protected TElCustomTSPClientList FTSPClients;
	
	/**
	 * Null while no hashing is in progress. Otherwise it is a list this object owns: either one
	 * hash function per distinct TSP client algorithm (createHashFuncs) or a single function for
	 * the imprint (startTimestampCheck).
	 */
	protected ArrayList FHashFuncs;
	/**
	 * Imprint extracted from a token by startTimestampCheck, compared against the fed data in
	 * finishTimestampCheck.
	 */
	protected byte FSrcDigestData[];
	/**
	 * Passed to hash functions built by createHashFuncs and startTimestampCheck. The timestamp and
	 * checkTimestamp overloads that take a provider manager use their own argument instead.
	 */
	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	static {
		fpc_init_typed_consts_helper();
	}
	
    @Override
    public void Destroy() {
    	freeHashFuncs();
    	// Each field goes into a one-element array so freeAndNil can free the object and replace
    	// the slot; the field is then read back from that slot. Hash functions are released first.
    	Object[] tspClientsRef = {FTSPClients};
    	SBUtils.freeAndNil(tspClientsRef);
    	FTSPClients = (TElCustomTSPClientList)tspClientsRef[0];
    	Object[] encapsulatedRef = {FEncapsulatedTimestamps};
    	SBUtils.freeAndNil(encapsulatedRef);
    	FEncapsulatedTimestamps = (TElXMLEncapsulatedPKIDataList)encapsulatedRef[0];
    	Object[] xmlTimestampsRef = {FXMLTimestamps};
    	SBUtils.freeAndNil(xmlTimestampsRef);
    	FXMLTimestamps = (TElXMLAnyTypeList)xmlTimestampsRef[0];
    	Object[] includesRef = {FIncludes};
    	SBUtils.freeAndNil(includesRef);
    	FIncludes = (TElXMLIncludeList)includesRef[0];
    	String[] idRef = {FID};
    	SBUtils.releaseString(idRef);
    	FID = idRef[0];
    	super.Destroy();
    }

    /**
     * Snapshots the algorithms of the clients currently in TSPClients. For example, clients using
     * algorithms A, B, A give two functions, A and B. A client added after this runs gets no
     * function, and timestamp() then throws. With no clients the list is empty, so later added
     * data is hashed nowhere.
     */
    public final void createHashFuncs() {
    	if (FHashFuncs != null) 
    		freeHashFuncs();
    	
        FHashFuncs = new ArrayList();
    	
        boolean hashesUsed;
        for (int i = 0; i <= FTSPClients.getCount() - 1; i++) {
        	// one hash function per distinct hash algorithm
        	hashesUsed = false;
        	// Linear search over the functions already created; a match means this client's
        	// algorithm is covered.
        	for (int j = 0; j <= FHashFuncs.getCount() - 1; j++)
        		if (FTSPClients.getTSPClient(i).getHashAlgorithm() == ((TElHashFunction)FHashFuncs.getItem(j)).getAlgorithm()) {
        			hashesUsed = true;
        			break;
        		}
        	
        	if (!hashesUsed) {
        		TElHashFunction hasher = new TElHashFunction(
        			FTSPClients.getTSPClient(i).getHashAlgorithm(), 
        			(TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
        		FHashFuncs.add_2(hasher);
        	}
        }
        
    }
    
	/**
	 * Frees every function, nulls its slot and frees the list, leaving FHashFuncs null so the next
	 * addTimestampData or timestamp() rebuilds it from the current clients.
	 */
	public final void freeHashFuncs() {
        if (FHashFuncs != null) {
            for (int i = 0; i <= FHashFuncs.getCount() - 1; i++) {
                TElHashFunction tmpTt = (TElHashFunction)FHashFuncs.getItem(i);
                tmpTt.Free();
                FHashFuncs.setItem(i, null);
            }

            FHashFuncs.clear();
            Object[] hashFuncsRef = {FHashFuncs};
            SBUtils.freeAndNil(hashFuncsRef);
            FHashFuncs = (ArrayList)hashFuncsRef[0];
        }
	}
	
	public final void startTimestampCheck(TElClientTSPInfo tspInfo) {
    	// Any hashing in progress is discarded first, so data fed before this call does not count
    	// toward the check.
    	freeHashFuncs();
	    if (tspInfo != null) {
	    	TElHashFunction hasher = null;
	        // The parser returns the imprint through this one-element array, and the field is read
	        // back from it afterwards.
	        byte FSrcDigestData_ForAccessProp[][] = new byte[][] {this.FSrcDigestData};
	        int hashAlg = 0;
	    	hashAlg = SBXMLAdES.parseTimestampMessageImprint(tspInfo, FSrcDigestData_ForAccessProp);
	        this.FSrcDigestData = FSrcDigestData_ForAccessProp[0];
	    	
	        // A zero algorithm, like a null token, leaves FHashFuncs null, so a later
	        // addTimestampData would build per-client functions instead.
	        if (hashAlg != 0) {
	        	FHashFuncs = new ArrayList();
	        	hasher = new TElHashFunction(hashAlg, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
	        	FHashFuncs.add_2(hasher);
	        }
	    }
	}

	/**
	 * Finishes only the first hash function and compares its digest with FSrcDigestData. With no
	 * hash functions it returns false and frees nothing.
	 */
	public final boolean finishTimestampCheck() {
		boolean result = false;
		TElHashFunction hasher = null;
		byte temp[] = new byte[0];
	    if ((FHashFuncs != null) && (FHashFuncs.getCount() > 0)) {
	    	hasher = (TElHashFunction)FHashFuncs.getItem(0);
	    	temp = hasher.finish();
	    	
	        // A null array counts as length zero, and lengths are compared before content, so
	        // arrays of unequal size never reach compareContent.
	        result = ((((temp != null) ? (temp).length : 0) == (((FSrcDigestData != null) ? FSrcDigestData.length : 0))) && SBBufferUtils.compareContent(FSrcDigestData, temp));
	        SBUtils.releaseArray(new byte[][] {temp});
	        freeHashFuncs();
	    }
	    return result;
	}

	/**
	 * Creates a timestamp over data specified with Include instances.
	 */
	@Override
	public int timestamp(TElCustomTSPClient TSPClient, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider) {
		TElTSPReply rt = new TElTSPReply();

		// This overload hashes only the includes, so it requires an empty client list and at least
		// one include.
		if (FTSPClients.getCount() > 0)
			throw new EElXMLAdESError(724993, "Internal error: Cann't use this method when TSPClients specified.");
		
		if (FIncludes.getCount() == 0)
			throw new EElXMLAdESError(724993, "Internal error: Implicit mechanism should be used.");

		int Result = 0;
		byte digested_data[] = new byte[0];
		
		if (TSPClient != null) {
			try {
				// Analyzing the Includes list.
				TElHashFunction hasher = new TElHashFunction(TSPClient.getHashAlgorithm(), (TElCPParameters)null, CryptoProviderManager, CryptoProvider);
				try {
					for (int iI = 0; iI <= FIncludes.getCount() - 1; iI++) {
						FIncludes.getInclude(iI).processIncludeData(FCanonicalizationMethod, hasher);
					}

					digested_data = hasher.finish();
				}
				finally {
					SBUtils.freeAndNil(new Object[] {hasher});
				}

				// Only a zero result stores the reply CMS as a new EncapsulatedTimeStamp item; a
				// non-zero result is returned with nothing added. A null TSPClient returns 0 and
				// adds nothing.
				Result = TSPClient.timestamp(digested_data, rt);
				if (Result == 0) {
					TElXMLEncapsulatedPKIData item = new TElXMLEncapsulatedPKIData(FVersion, "EncapsulatedTimeStamp");
					item.FData = rt.ReplyCMS;
					item.FEncoding = 1;
					FEncapsulatedTimestamps.add(item);
				}
			}
			finally {
				SBUtils.releaseArray(new byte[][] {digested_data});
			}
		}

		return Result;
	}
	
	/**
	 * Creates a timestamp using all 
	 * TSPs added to TSPClients collection.
	 */
	public final int timestamp() {
		// Expected call order: fill TSPClients, optionally feed data with addTimestampData, then
		// call this method. Its finally block frees the hash functions whether it succeeds or
		// throws.
		int Result = 0;
		
		TElTSPReply rt = new TElTSPReply();
		byte[] d = new byte[0];
		byte[][] digested_data = new byte[0][];

		if (FTSPClients.getCount() == 0)
			throw new EElXMLAdESError(726283, "No TSP Client available.");
		
		// Data must come from somewhere: either hash functions already fed by addTimestampData, or
		// includes to hash here.
		if ((FHashFuncs == null) && (FIncludes.getCount() == 0))
			throw new EElXMLAdESError(724993, "Internal error: No data to hash specified.");
	
		try {
			// When data was already fed through addTimestampData, the includes are not hashed at
			// all. Otherwise every include goes into every function.
			if (FHashFuncs == null) {
				createHashFuncs(); 
				// Analyzing the Includes list
				for (int i = 0; i <= FIncludes.getCount() - 1; i++)
					for (int k = 0; k <= FHashFuncs.getCount() - 1; k++)
						FIncludes.getInclude(i).processIncludeData(FCanonicalizationMethod, (TElHashFunction)FHashFuncs.getItem(k)); 
			}

			// one digest slot per TSP client
			byte[][] resized = new byte[FTSPClients.getCount()][];
			// One digest slot per client, indexed like TSPClients.
			ArrayHelper.initArrays(resized, 0);
			digested_data = (byte[][])ArrayHelper.resize(digested_data, resized, false, true);
			// Each function is finished once, and its digest goes into every client slot with the
			// same algorithm. For example, clients 0 and 2 using algorithm A and client 1 using B:
			// A's digest fills slots 0 and 2 (the same array), and B's fills slot 1.
			for (int i = 0; i <= FHashFuncs.getCount() - 1; i++) {
				d = ((TElHashFunction)FHashFuncs.getItem(i)).finish();

				for (int j = 0; j <= FTSPClients.getCount() - 1; j++) {
					if (FTSPClients.getTSPClient(j).getHashAlgorithm() == ((TElHashFunction)(FHashFuncs.getItem(i))).getAlgorithm()) {
						digested_data[j] = d;
					}
				}
			}

			// A slot stays empty when no function matches the client's algorithm. This happens,
			// for example, when the client was added after the functions were created, or when
			// FHashFuncs came from startTimestampCheck.
			for (int i = 0; i <= FTSPClients.getCount() - 1; i++)
				if ((digested_data[i] == null) || (digested_data[i].length == 0))
					throw new EElXMLAdESError(724993, "Internal error: There is no HashFunction corresponds to a TSPClient.");

			// Clients are asked in list order, and the loop stops at the first non-zero result,
			// which is returned. Tokens already obtained from earlier clients stay in
			// FEncapsulatedTimestamps.
			for (int i = 0; i <= FTSPClients.getCount() - 1; i++) {
				Result = getTSPClients().getTSPClient(i).timestamp(digested_data[i], rt);
				if (Result == 0) {
					TElXMLEncapsulatedPKIData item = new TElXMLEncapsulatedPKIData(FVersion, "EncapsulatedTimeStamp");
					item.FData = rt.ReplyCMS;
					item.FEncoding = 1;
					FEncapsulatedTimestamps.add(item);
				}
				else {
					break;
				}
			}
		} 
		finally {
			freeHashFuncs();
			SBUtils.releaseArray(new byte[][][] {digested_data});
			SBUtils.releaseArray(new byte[][] {d});
		}

		return Result;		
	}
	
	/**
	 * Adds the specified data to the data to be timestamped.
	 */
	public final void addTimestampData(byte[] data) {
		// The first call creates functions from the current clients even when data is null or
		// empty; such data is then skipped.
		if (FHashFuncs == null)
			createHashFuncs();

		if ((data != null) && data.length > 0)
			for (int iI = 0; iI <= FHashFuncs.getCount() - 1; iI++) {
				((TElHashFunction)(FHashFuncs.getItem(iI))).update(data, 0, data.length);
			}
	}

	/**
	 * Adds the given XML node to the data to be timestamped.
	 */
	public final void addTimestampData(TElXMLDOMNode XMLElement) {
		byte[] d = new byte[0];
		String s = "";

		// A null node throws before any hash functions are created.
		if (XMLElement == null)
			throw new EElXMLAdESError(725004, "No XML node available.");

		if (FHashFuncs == null)
			createHashFuncs();

		try {
			// The node is serialized canonically with FCanonicalizationMethod and encoded as
			// UTF-8, and those bytes are fed to every function.
			s = XMLElement.getOuterXMLCanonical(FCanonicalizationMethod);
			d = SBStrUtils.strToUTF8(s);
			if ((d != null) && d.length > 0)
				for (int iI = 0; iI <= FHashFuncs.getCount() - 1; iI++) {
					((TElHashFunction)(FHashFuncs.getItem(iI))).update(d, 0, d.length);
				}
		}
		finally {
			SBUtils.releaseArray(new byte[][] {d});
			SBUtils.releaseString(new String[] {s});
		}
	}

	/**
	 * Adds the data referenced by the specified XML reference to the data to be timestamped.
	 */
	public final void addTimestampData(TElXMLReference Ref) {
		if (FHashFuncs == null)
			createHashFuncs();

		// The functions are created even when Ref is null; the reference then processes its data
		// into each function in turn.
		if (Ref != null) {
			for (int iI = 0; iI <= FHashFuncs.getCount() - 1; iI++) {
				Ref.processData((TElHashFunction)FHashFuncs.getItem(iI), getCanonicalizationMethod());
			}
		}
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element) {
		super.loadFromXML(element);
		FID = element.getAttribStrings("Id");
		TElXMLDOMElement canonElement = SBXMLSec.findChildElementSig(element, "CanonicalizationMethod");
		// Same default, 1, as the constructor and clear use.
		if (canonElement == null)
			FCanonicalizationMethod = (short)1;
		else
			FCanonicalizationMethod = SBXMLUtils.uriToCanonicalizationMethod(canonElement.getAttribStrings("Algorithm"));

		TElXMLDOMNode node = element.getFirstChild();
		// Children are scanned in order and matched by local name, so prefixes are ignored; other
		// children are skipped. Loaded items are appended to the existing lists. If an item fails
		// to load it is freed and the error rethrown, keeping the items added before it.
		while (node != null) {
			if ((node.getNodeType() == 1) && XMLNodeNameMatcher.matchesLocalName(node, "include")) {
				TElXMLInclude include = new TElXMLInclude(FVersion);
				try {
					include.loadFromXML((TElXMLDOMElement)node);
					FIncludes.add(include);
				}
				catch (Throwable e) {
					SBUtils.freeAndNil(new Object[] {include});
					throw e;
				}
			}
			else if ((node.getNodeType() == 1) && XMLNodeNameMatcher.matchesLocalName(node, "encapsulatedtimestamp")) {
				TElXMLEncapsulatedPKIData item = new TElXMLEncapsulatedPKIData(FVersion, "EncapsulatedTimeStamp");
				try {
					item.loadFromXML((TElXMLDOMElement)node);
					FEncapsulatedTimestamps.add(item);
				}
				catch (Throwable e) {
					SBUtils.freeAndNil(new Object[] {item});
					throw e;
				}
			}
			else if ((node.getNodeType() == 1) && XMLNodeNameMatcher.matchesLocalName(node, "xmltimestamp")) {
				TElXMLAnyType item = new TElXMLAnyType(FVersion, "XMLTimeStamp");
				try {
					item.loadFromXML((TElXMLDOMElement)node);
					FXMLTimestamps.add(item);
				}
				catch (Throwable e) {
					SBUtils.freeAndNil(new Object[] {item});
					throw e;
				}
			}
			node = node.getNextSibling();
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
		TElXMLDOMElement element = super.saveToXML(document, formatter);
		if ((FID != null) && (FID.length() > 0))
			element.setAttribStrings("Id", FID);

		// Includes are written before the CanonicalizationMethod child, which is followed by
		// encapsulated and XML timestamps.
		for (int i = 0; i <= FIncludes.getCount() - 1; i++)
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, FIncludes.getInclude(i), document);

		if (FCanonicalizationMethod != 0) {
			TElXMLDOMElement canonElement = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod");
			canonElement.setAttribStrings("Algorithm", SBXMLUtils.canonicalizationMethodToURI(FCanonicalizationMethod));
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, canonElement);
		}

		for (int i = 0; i <= FEncapsulatedTimestamps.getCount() - 1; i++) {
			// Empty items are skipped. Each written item's name is forced to the expected element
			// name first.
			if (!FEncapsulatedTimestamps.getPKIData(i).isEmpty()) {
				FEncapsulatedTimestamps.getPKIData(i).FName = "EncapsulatedTimeStamp";
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, FEncapsulatedTimestamps.getPKIData(i), document);
			}
		}

		for (int i = 0; i <= FXMLTimestamps.getCount() - 1; i++) {
			if (!FXMLTimestamps.getItem(i).isEmpty()) {
				FXMLTimestamps.getItem(i).FName = "XMLTimeStamp";
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, FXMLTimestamps.getItem(i), document);
			}
		}

		return element;
	}

	/* Retrieves tspInfo element at the specified index from the list. */
    public final TElClientTSPInfo getTimestampInfo(int Index) {
        TElClientTSPInfo result = null;
        
    	// Valid indices run from 0 to getTimestampInfoCount() - 1; anything else throws.
    	if ((Index < 0) || (FEncapsulatedTimestamps.getCount() <= Index))
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);

        result = SBXMLAdES.parseTimestampInfo(FEncapsulatedTimestamps.getPKIData(Index).getData());
        
        return result;
    }

    /* Number of encapsulated timestamps. */
    public final int getTimestampInfoCount() {
        return FEncapsulatedTimestamps.getCount();
    }
	
    @Override
    public TElClientTSPInfo getTimestampInfo() {
        // Parses the first encapsulated token, or returns null when there is none.
        return (FEncapsulatedTimestamps.getCount() != 0) ? SBXMLAdES.parseTimestampInfo(FEncapsulatedTimestamps.getPKIData(0).getData()) : null;
    }
	
	/* Verifies the tsp token . */
	/**
	 * @param TSPInfo TSP token
	 * @param CryptoProviderManager Cryp.Provider Manager to use
	 * @param CryptoProvider Crypto Provider to use
	 * @return <code>true</code> if timestamp is valid; <code>false</code> otherwise
	 */
    @Override
    public boolean checkTimestamp(TElClientTSPInfo TSPInfo, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider) {		
        TElHashFunction data = null;
        byte[] Digest = new byte[0];
		byte[] imprint = new byte[0];
        boolean result = false;

		int hash_algorithm = 0;
    	
    	// Only the includes are re-hashed, with the caller's provider manager and provider; data
    	// fed through addTimestampData plays no part. A null token or zero algorithm yields false.
    	if (TSPInfo != null) {
    		byte[][] imprintRef = new byte[][] {imprint};
			hash_algorithm = SBXMLAdES.parseTimestampMessageImprint(TSPInfo, imprintRef);
			imprint = imprintRef[0];

			if (hash_algorithm != 0) {
				data = new TElHashFunction(hash_algorithm, (TElCPParameters)null, CryptoProviderManager, CryptoProvider);
				try {
	                // Digests all data.
	                for (int i = 0; i <= FIncludes.getCount() - 1; i++)
	                  FIncludes.getInclude(i).processIncludeData(FCanonicalizationMethod, data);
	
	                Digest = data.finish();
					// True only when the digest and imprint have equal length and equal bytes.
					result = (((imprint != null) ? imprint.length : 0) == (((Digest != null) ? Digest.length : 0))) && SBBufferUtils.compareContent(imprint, Digest);
				}
				finally {
					SBUtils.freeAndNil(new Object[] {data});
					SBUtils.releaseArray(new byte[][] {imprint});
					SBUtils.releaseArray(new byte[][] {Digest});
				}
			}
    	}
    	return result;
    }

	/* Resets all properties. */
	@Override
	public void clear() {
	    // Restores constructor defaults, empties the TSP client list as well, and drops any
	    // hashing in progress.
	    super.clear();		
        FID = SBXMLDefs.EmptyXMLString;
        FCanonicalizationMethod = (short)1;
	    FEncapsulatedTimestamps.clear();
        FXMLTimestamps.clear();
        FIncludes.clear();
        FTSPClients.clear();
        freeHashFuncs();
        FSrcDigestData = new byte[0];
	}
	
	/* Contains a list of includes. */
	public TElXMLIncludeList getIncludes() {
        return FIncludes;
	}
    
    /* List of encapsulated timestamps. */
    public TElXMLEncapsulatedPKIDataList getEncapsulatedTimestamps() {
        return FEncapsulatedTimestamps;
    }
    
    /* List of XML Timestamps. */
    public TElXMLAnyTypeList getXMLTimestamps() {
        return FXMLTimestamps;
    }

    /* List of TSP clients of this Generic Timestamp */
    public TElCustomTSPClientList getTSPClients() {
        return FTSPClients;
    }
    
	/* Value of the Id attribute. */
	public String getID() {
        return FID;
	}
	
	public void setID(String value) {
		FID = value;
	}
	
	/* Canonicalization method to be used. */
	public short getCanonicalizationMethod() {
        return FCanonicalizationMethod;
	}
	
	public void setCanonicalizationMethod(short value) {
		FCanonicalizationMethod = value;
	}
	
	/* Crypto Provider Manager used when creating hash functions. */
	public TElCustomCryptoProviderManager getCryptoProviderManager() {
        return FCryptoProviderManager;
	}
	
	public void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
		FCryptoProviderManager = value;
	}

	@Override
	public boolean isEmpty() {
		// TSP clients, canonicalization method and hash state play no part in emptiness.
		return ((FID == null) || (FID.length() == 0)) && (FEncapsulatedTimestamps.getCount() == 0) && 
					(FXMLTimestamps.getCount() == 0) && (FIncludes.getCount() == 0);
	}
	
	public static TElXMLGenericTimestamp create__fpcvirtualclassmethod__(Class cls, short aVersion, String aTimestampName, boolean aTree) {
		// Always builds this class, whatever cls is.
		return new TElXMLGenericTimestamp(aVersion, aTimestampName, aTree);
	}
	
	/**
	 * Looks up create__fpcvirtualclassmethod__ on cls by name and parameter types, then calls it
	 * through the invoker.
	 */
	public static TElXMLGenericTimestamp create(Class cls, short aVersion, String aTimestampName, boolean aTree) {
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(invoker);
		return invoker.invoke(aVersion, aTimestampName, aTree);
	}
	
	/* Calls the create class method resolved on the given class. */
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
	
		public CreateInvoker(MethodRecord methodRecord) {
			super(methodRecord);
		}
		
		public CreateInvoker(Object obj, String methodName, Class[] paramTypes) {
			super(obj, methodName, paramTypes);
		}
		
		public CreateInvoker() {
		}
		
		public final TElXMLGenericTimestamp invoke(short aVersion, String aTimestampName, boolean aTree) {
			return (TElXMLGenericTimestamp)invokeObjectFunc(new Object[] {aVersion, aTimestampName, aTree});
		}
	}
	
	public TElXMLGenericTimestamp(short aVersion, String aTimestampName, boolean aTree) {
		super(aVersion, aTimestampName, aTree);
		FID = SBXMLDefs.EmptyXMLString;
		FCanonicalizationMethod = (short)1;

		FEncapsulatedTimestamps = new TElXMLEncapsulatedPKIDataList();
		FXMLTimestamps = new TElXMLAnyTypeList();
		FIncludes = new TElXMLIncludeList();
		// Lists are created here, while hash functions are created only on demand.
		FTSPClients = new TElCustomTSPClientList(false);
		
		FHashFuncs = null;
		FSrcDigestData = new byte[0];
		FCryptoProviderManager = null;
	}
	
	public TElXMLGenericTimestamp(short aVersion, String aTimestampName) {
		// This form passes false for aTree and starts with an empty Id.
		super(aVersion, aTimestampName, false);
		FID = "";
		FCanonicalizationMethod = (short)1;

		FEncapsulatedTimestamps = new TElXMLEncapsulatedPKIDataList();
		FXMLTimestamps = new TElXMLAnyTypeList();
		FIncludes = new TElXMLIncludeList();
		FTSPClients = new TElCustomTSPClientList(false);
		
		FHashFuncs = null;
		FSrcDigestData = new byte[0];
		FCryptoProviderManager = null;
	}

	public TElXMLGenericTimestamp() {
	}
	
	@Override
	public TElXMLAdESElement createInstance(short aVersion) {
		// Builds a new instance with the default element name GenericTimeStamp.
		return new TElXMLGenericTimestamp(aVersion);
	}
	
	public TElXMLGenericTimestamp(short aVersion) {
		this(aVersion, "GenericTimeStamp");
	}

	@Override
	public void assign(TElXMLAdESElement src) {
		// Copying is not supported, so every call throws.
		throw new EElXMLAdESError("Not implemented");
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
}

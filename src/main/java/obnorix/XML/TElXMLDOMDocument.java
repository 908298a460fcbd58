/*
 * Implements the root node of an XML DOM tree. The same object is also the owner and factory of
 * every node in that tree. Loading resets the tree and reads through a UTF-8 codec (fEnc) and a
 * TElXMLParser (fParser): parseStartUp reads an optional XML declaration and may switch the codec,
 * then parseInnerXMLFromStream builds the top-level children. Saving attaches an output codec to
 * the parser's fOEnc, and internalSaveToStream writes the declaration and then each child. fEnc
 * and fParser are shared by these paths, and setInnerXML and getInnerXML swap them temporarily, so
 * they must be restored afterwards. The static helpers receive the document or the searched id
 * through a scope object.
 */
package obnorix.XML;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;

/**
 * Acts as both the root node and the owner of the nodes it creates, keeping its own first/last
 * child pointers instead of inherited ones.
 */
public class TElXMLDOMDocument extends TElXMLDOMNode
{
	/**
	 * Invoker whose invoke() calls its bound method with no arguments and casts the result to a
	 * document; create uses it to reach the construction method on a given class.
	 */
	public static final class DocumentCreator extends VirtualClassMethodInvoker
	{
		public DocumentCreator(MethodRecord m)
		{
			super(m);
		}
		
		public DocumentCreator(Object obj, String procName, Class paramTypes[])
		{
			super(obj, procName, paramTypes);
		}	

		public DocumentCreator()
		{
			super();
		}
		
		public final TElXMLDOMDocument invoke()
		{
			return (TElXMLDOMDocument)invokeObjectFunc(new Object[]{});
		}
	}	

	/**
	 * Encoding name read from the XML declaration, empty when none was read; internalSaveToStream
	 * compares it case-insensitively with the output codec name.
	 */
	protected String FOriginalEncoding;
	/**
	 * The constructor sets "1.0", but parseStartUp resets it to empty, so a loaded document
	 * without a declaration has an empty version.
	 */
	protected String FXMLVersion;
	/**
	 * -1 when no standalone value was read, 1 for yes, 0 for no; the attribute is written only
	 * when the value is above -1.
	 */
	protected int FStandAlone;
	/**
	 * Ends of the top-level child chain, set through setFirstChild/setLastChild; loading empties
	 * the chain by removing fLastChild until it is null.
	 */
	protected TElXMLDOMNode fFirstChild;
	protected TElXMLDOMNode fLastChild;
	/**
	 * Built lazily by getChildNodes and released in Destroy.
	 */
	protected TElXMLDOMNodeList fChildNodes;
	/**
	 * Attribute binding the xml prefix, built in the constructor and returned by getXmlNS.
	 */
	protected TElXMLDOMAttr FXmlNS;
	/**
	 * Input codec the parser reads from while loading; parseStartUp may replace it and setInnerXML
	 * swaps it, each time also updating the parser's fDocEnc.
	 */
	protected TElXMLCodec fEnc;
	/**
	 * Created on demand by the load, save and inner-XML methods; the three-argument loadFromStream
	 * releases it after parsing, while the five-argument one keeps it.
	 */
	protected TElXMLParser fParser;
	protected TElXMLNamespaceMap FDefaultNSMap;
	protected TElXMLDOMImplementation fImplementation;
	/**
	 * Applied only to an output codec that the save path creates itself; a codec passed in by the
	 * caller keeps its own setting.
	 */
	protected boolean FWriteBOM;


    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Depth-first search below aRoot for an element whose Id, id or ID attribute equals
     * context.aElementID; aRoot itself is not tested, only its descendants.
     */
    public static final TElXMLDOMNode searchById(final ElementIdScope context, TElXMLDOMNode aRoot)
    {
    	TElXMLDOMNode current;
    	TElXMLDOMElement tmpElement;
    	TElXMLDOMNode res;
    	res = null;
    	current = aRoot.getFirstChild();
    	while ((current != null) && (res == null))
    	{
    		// Only element nodes (DOM node type 1) are compared or descended into; text, comments
    		// and other node kinds are skipped.
    		if (current.getNodeType() == 1)
    		{
    			tmpElement = (TElXMLDOMElement)(current);
    			// The three spellings are tried in turn, and a match returns at once, so the first
    			// match in document order wins.
    			if ((tmpElement.getAttribStrings("Id").equals(context.aElementID)) || (tmpElement.getAttribStrings("id").equals(context.aElementID)) || (tmpElement.getAttribStrings("ID").equals(context.aElementID)))
    			{
    				return current;
    			}
    			// A hit inside this subtree sets res, which ends the loop before any later sibling
    			// is visited.
    			res = searchById(context, current);
    		}
    		current = current.getNextSibling();
    	}
    	return res;
    }
    
    /**
     * Writes each top-level child in order with the given mode; the declaration has already been
     * written by internalSaveToStream.
     */
    public static final void saveChildrenToStream(final DocumentScope context, short saveMode)
    {
    	TElXMLDOMNode curNode;
    	curNode = context.owner.getFirstChild();
    	while (curNode != null)
    	{
    		curNode.safeSaveToStream(saveMode);
    		curNode = curNode.getNextSibling();
    	}
    }
    
    /**
     * Maps FStandAlone to attribute text: 1 gives "yes" and 0 gives "no"; the caller invokes it
     * only when the value is above -1.
     */
    public static final String standAloneValue(final DocumentScope context)
    {
    	if (context.owner.FStandAlone > 0)
    	{
    		return "yes";
    	}
    	else
    	{
    		return "no";
    	}
    }
    
    /**
     * Reads an optional XML declaration at the parser's position into the document fields. The
     * fields are reset first, so without a declaration the version and encoding end up empty and
     * FStandAlone is -1. The parts must appear in the order version, encoding, standalone, because
     * each is checked only after the previous one.
     */
    public static final void parseStartUp(final DocumentScope context)
    {
    	char qE;
    	long lp;
    	context.owner.FXMLVersion = "";
    	context.owner.FOriginalEncoding = "";
    	context.owner.FStandAlone = -1;
    	// Saved so the parser can rewind if "<?xml" turns out to be the start of a longer name.
    	lp = context.owner.parser().getLastPos();
    	if (context.owner.parser().checkFor("<?xml", false))
    	{
    		// A non-blank character right after "<?xml", such as the hyphen in "<?xml-stylesheet",
    		// means this is not a declaration, so the parser rewinds to lp and the text is left
    		// for the body parser.
    		if (!SBXMLCore.isXMLblank(context.owner.parser().getLast()))
    		{
    			context.owner.parser().setSPos(lp);
    			context.owner.parser().nextChar();
    		}
    		else
    		{
    			context.owner.parser().skipBlank();
    			// version is mandatory, so expectString fails if it does not follow.
    			context.owner.parser().expectString("version");
    			context.owner.parser().skipBlank();
    			if (!context.owner.parser().checkFor("=", false))
    				context.owner.parser().raiseExc("ParseStartUp: \"=\" expected");
    			context.owner.parser().skipBlank();
    			qE = context.owner.parser().getLast();
    			// Codes 39 and 34 are the single and double quote. expectString below requires the
    			// same quote to close the value, so version='1.0" is rejected.
    			if ((qE != (char)(39)) && (qE != (char)(34)))
    				context.owner.parser().raiseExc("ParseStartUp: quote expected");
    			else
    			{
    				context.owner.parser().nextChar();
    				context.owner.FXMLVersion = context.owner.parser().getWhile(65536);
    				context.owner.parser().expectString(new String(new char[] {(char)(qE)}));
    			}
    			context.owner.parser().skipBlank();
    			if (context.owner.parser().checkFor("encoding", false))
    			{
    				context.owner.parser().skipBlank();
    				if (!context.owner.parser().checkFor("=", false))
    					context.owner.parser().raiseExc("ParseStartUp: \"=\" expected");
    				context.owner.parser().skipBlank();
    				qE = context.owner.parser().getLast();
    				if ((qE != (char)(39)) && (qE != (char)(34)))
    					context.owner.parser().raiseExc("ParseStartUp: quote expected");
    				else
    				{
    					context.owner.parser().nextChar();
    					// The encoding value must begin with a letter: "UTF-8" passes, while a
    					// value starting with a digit raises.
    					if (!SBXMLCore.isletter(context.owner.parser().getLast()))
    						context.owner.parser().raiseExc("ParseStartUp: expected letter (A-Z,a-z)");
    					context.owner.FOriginalEncoding = context.owner.parser().getWhile(32768);
    					context.owner.parser().expectString(new String(new char[] {(char)(qE)}));
    					// The names are compared case-insensitively, so declaring "UTF-8" while
    					// the codec is named "utf-8" causes no codec change.
    					if (!SBStrUtils.stringToLowerInvariant(context.owner.fEnc.getName()).equals(SBStrUtils.stringToLowerInvariant(context.owner.FOriginalEncoding)))
    					{
    						TElXMLCodec newCodec = TElXMLCodec.getCodec(context.owner.FOriginalEncoding);
    						if (newCodec == null)
    							context.owner.parser().raiseExc("ParseStartUp: invalid encoding name");
    						// A Unicode codec is not adopted while reading already goes through an
    						// 8-bit or UTF-8 codec; in every other case the document switches to
    						// the new codec.
    						if ((newCodec instanceof TElXMLUnicodeCodec) && ((context.owner.fEnc instanceof TElXML8BitCodec) || (context.owner.fEnc instanceof TElXMLUTF8Codec)))
    						{
    							// keep the current codec and discard the new one
    							Object[] tempArray5 = new Object[] {newCodec};
    							SBUtils.freeAndNil(tempArray5);
    						}
    						else
    						{
    							// migrateTo is called while the old codec is still alive, before
    							// it is released; the document and the parser's fDocEnc are then
    							// both pointed at the new codec so they stay in step.
    							context.owner.fEnc.migrateTo(newCodec);
    							Object[] tempArray2 = new Object[] {context.owner.fEnc};
    							SBUtils.freeAndNil(tempArray2);
    							context.owner.fEnc = (TElXMLCodec)tempArray2[0];
    							context.owner.fEnc = newCodec;
    							context.owner.parser().fDocEnc = newCodec;
    						}
    					}
    				}
    			}
    			context.owner.parser().skipBlank();
    			if (context.owner.parser().checkFor("standalone", false))
    			{
    				context.owner.parser().skipBlank();
    				if (!context.owner.parser().checkFor("=", false))
    					context.owner.parser().raiseExc("ParseStartUp: \"=\" expected");
    				context.owner.parser().skipBlank();
    				qE = context.owner.parser().getLast();
    				// An unquoted standalone value raises nothing: the value check is skipped and
    				// parsing continues with the closing "?>".
    				if ((qE == (char)(39)) || (qE == (char)(34)))
    				{
    					context.owner.parser().nextChar();
    					// The closing quote is part of the checked text, so "yes" must be followed
    					// directly by it; standalone="yes " matches neither branch and raises.
    					if (context.owner.parser().checkFor("yes" + (char)(qE), false))
    					{
    						context.owner.FStandAlone = 1;
    					}
    					else
    						if (context.owner.parser().checkFor("no" + (char)(qE), false))
    							context.owner.FStandAlone = 0;
    						else
    							context.owner.parser().raiseExc((char)(qE) + "yes" + (char)(qE) + " or " + (char)(qE) + "no" + (char)(qE) + " expected");
    				}
    				context.owner.parser().skipBlank();
    			}
    			// Anything still left before "?>", such as an unrecognised attribute, makes
    			// expectString fail.
    			context.owner.parser().expectString("?>");
    		}
    	}
    }

    /**
     * These short overloads pass defaults: no newline normalization, false case flag, empty
     * IgnoreEncoding (UTF-8), NSAware true and SaveMode 0.
     */
    public final TElXMLDOMComment createComment(String data)
    {
        return createComment(data, false);
    }	


    public final TElXMLDOMText createTextNode(String data)
    {
        return createTextNode(data, false);
    }	


    public final TElXMLDOMNodeList getElementsByTagName(String tagname)
    {
        return getElementsByTagName(tagname, false);
    }


    public final TElXMLDOMNodeList getElementsByTagNameNS(String namespaceURI, String localName)
    {
        return getElementsByTagNameNS(namespaceURI, localName, false);
    }	


    /**
     * Overloads without LoadMode end in the three-argument stream loader, which releases the
     * parser afterwards; the overloads with LoadMode keep it.
     */
    public final void loadFromFile(String FileName)
    {
        loadFromFile(FileName, "", true);
    }
    

    public final void loadFromStream(TElStream srcStream)
    {
        loadFromStream(srcStream, "", true);
    }
    

    /**
     * SaveMode 0 writes the declaration with no newline after it and passes mode 0 to every child.
     */
    public final void saveToFile(String FileName)
    {
        saveToFile(FileName, (short) 0, "");
    }

    public final void saveToStream(TElStream stream)
    {
        saveToStream(stream, (short) 0, "");
    }

    public final void saveToFile(String FileName, short SaveMode)
    {
        saveToFile(FileName, SaveMode, "");
    }
    

    public final void saveToStream(TElStream destStream, short SaveMode)
    {
        saveToStream(destStream, SaveMode, "");
    }
    

    public final void loadFromFile(String FileName, short LoadMode)
    {
        loadFromFile(FileName, LoadMode, "", true);
    }
    

    public final void loadFromStream(TElStream srcStream, boolean attach, short LoadMode)
    {
        loadFromStream(srcStream, attach, LoadMode, "", true);
    }	

	public static void fpc_init_typed_consts_helper() {}	

	/**
	 * Looks up a method named create__fpcvirtualclassmethod__ taking a Class on c, copies that
	 * method record into wm with fpcDeepCopy, and invokes wm to produce the document.
	 */
	public static TElXMLDOMDocument create(Class c)
	{
		DocumentCreator wm = new DocumentCreator();
		DocumentCreator m = new DocumentCreator(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		m.fpcDeepCopy(wm);
		return wm.invoke();
	}
	
	/**
	 * Ignores c and returns a plain TElXMLDOMDocument with the constructor defaults.
	 */
	public static TElXMLDOMDocument create__fpcvirtualclassmethod__(Class c)
	{
		TElXMLDOMDocument result;
		result = new TElXMLDOMDocument();
		return result;
	}
	
	/**
	 * Releases the owned helpers: child list, codec, parser, namespace map and xml attribute. Each
	 * is passed through a one-element array so the helper can update the slot, which is then read
	 * back. The strings are released next, and super.Destroy runs last.
	 */
	@Override
	public void Destroy()
	{
		if (fChildNodes != null)
		{
			Object[] tempArray = new Object[] {fChildNodes};
			SBUtils.freeAndNil(tempArray);
			fChildNodes = (TElXMLDOMNodeList)tempArray[0];
		}
		Object[] tempArray2 = new Object[] {fEnc};
		SBUtils.freeAndNil(tempArray2);
		fEnc = (TElXMLCodec)tempArray2[0];
		Object[] tempArray3 = new Object[] {fParser};
		SBUtils.freeAndNil(tempArray3);
		fParser = (TElXMLParser)tempArray3[0];
		Object[] tempArray4 = new Object[] {FDefaultNSMap};
		SBUtils.freeAndNil(tempArray4);
		FDefaultNSMap = (TElXMLNamespaceMap)tempArray4[0];
		Object[] tempArray5 = new Object[] {FXmlNS};
		SBUtils.freeAndNil(tempArray5);
		FXmlNS = (TElXMLDOMAttr)tempArray5[0];
		String[] tempArray6 = new String[] {FOriginalEncoding};
		SBUtils.releaseString(tempArray6);
		FOriginalEncoding = tempArray6[0];
		String[] tempArray7 = new String[] {FXMLVersion};
		SBUtils.releaseString(tempArray7);
		FXMLVersion = tempArray7[0];
		super.Destroy();
	}	
	
	/**
	 * The inherited clear runs first; then the document's own pointers are reset so getFirstChild
	 * and getLastChild no longer return the removed nodes.
	 */
	@Override
	public void clearChilds()
	{
		super.clearChilds();
		fFirstChild = null;
		fLastChild = null;
	}
	
	/**
	 * Unlike the no-argument constructor, this one does not make the document its own owner and
	 * does not set the version, the xml attribute or the BOM flag.
	 */
	public TElXMLDOMDocument(TElXMLDOMDocument AOwnerDocument)
	{
		super(AOwnerDocument);
	}
	
	/**
	 * Copies the declaration data, BOM flag and implementation, and deep-clones each top-level
	 * child into a new document; the codec, parser and namespace map are not copied.
	 */
	public final TElXMLDOMDocument clone_2()
	{
		TElXMLDOMDocument result;
		TElXMLDOMNode CurNode;
		result = new TElXMLDOMDocument();
		result.fImplementation = fImplementation;
		result.FXMLVersion = FXMLVersion;
		result.FOriginalEncoding = FOriginalEncoding;
		result.FStandAlone = FStandAlone;
		result.FWriteBOM = FWriteBOM;
		CurNode = getFirstChild();
		while (CurNode != null)
		{
			// cloneNode receives result as owner so the copies belong to the new document, and
			// appendChild keeps result's first/last pointers consistent.
			result.appendChild(CurNode.cloneNode(true, result));
			CurNode = CurNode.getNextSibling();
		}
		return result;
	}
	
	/**
	 * Sets the defaults for a new document: version "1.0", no standalone value (-1), empty
	 * encoding, BOM writing on, and no codec or parser until a load or save creates them.
	 */
	public TElXMLDOMDocument()
	{
		super(null);
		// The document is its own owner; the parsing code and setInnerXML reach the document
		// through fOwnerDocument.
		fOwnerDocument = this;
		FOriginalEncoding = SBXMLDefs.EmptyXMLString;
		FXMLVersion = "1.0";
		FStandAlone = -1;
		fFirstChild = null;
		fLastChild = null;
		fChildNodes = null;
		FXmlNS = new TElXMLDOMAttr(this);
		FXmlNS.fPrefix = "xmlns";
		FXmlNS.fNodeName = "xml";
		// bind the reserved xml prefix to its namespace
		FXmlNS.setNodeValue("http://www.w3.org/XML/1998/namespace");
		fEnc = null;
		fParser = null;
		FDefaultNSMap = null;
		fImplementation = null;
		FWriteBOM = true;
	}
	
	/**
	 * "\r\n" is replaced before lone "\r", so "a\r\nb\rc" becomes "a\nb\nc"; in the reverse order
	 * it would become "a\n\nb\nc".
	 */
	public final TElXMLDOMComment createComment(String data, boolean normalizeNewliness)
	{
		TElXMLDOMComment result;
		result = new TElXMLDOMComment(this);
		if (normalizeNewliness == true)
			result.fNodeValue = SBStrUtils.stringReplace(SBStrUtils.stringReplace(data, "\r\n", "\n"), "\r", "\n");
		else
			result.fNodeValue = data;
		return result;
	}	

	public final TElXMLDOMText createTextNode(String data, boolean normalizeNewliness)
	{
		TElXMLDOMText result;
		result = new TElXMLDOMText(this);
		if (normalizeNewliness == true)
			result.fNodeValue = SBStrUtils.stringReplace(SBStrUtils.stringReplace(data, "\r\n", "\n"), "\r", "\n");
		else
			result.fNodeValue = data;
		return result;
	}	

	/**
	 * Builds a new list rooted at this document on every call; unlike getChildNodes, the result is
	 * not cached.
	 */
	public final TElXMLDOMNodeList getElementsByTagName(String tagname, boolean CaseAware)
	{
		return new TElXMLDOMNodeList(this, tagname, false, CaseAware, false);
	}

	public final TElXMLDOMNodeList getElementsByTagNameNS(String namespaceURI, String localName, boolean CaseAware)
	{
		return new TElXMLDOMNodeList(this, namespaceURI, localName, false, CaseAware, false);
	}

	/**
	 * Opens the file read-only, loads it, and releases the stream in finally even when parsing
	 * throws.
	 */
	public final void loadFromFile(String FileName, String IgnoreEncoding, boolean NSAware)
	{
		TElFileStream sIn = new TElFileStream(FileName, "r", false);
		try
		{
			loadFromStream(sIn, IgnoreEncoding, NSAware);
		}
		finally
		{
			Object[] tempArray1 = new Object[] {sIn};
			SBUtils.freeAndNil(tempArray1);
			sIn = (TElFileStream)tempArray1[0];
		}
	}

	/**
	 * One-shot load: the old codec and parser are released, the tree is emptied, and the stream is
	 * parsed with SBXMLCore.LoadAllData. Afterwards the codec and parser are released again.
	 */
	public final void loadFromStream(TElStream srcStream, String IgnoreEncoding, boolean NSAware)
	{
		TElXMLUTF8Codec utf8Codec;
		Object[] tempArray1 = new Object[] {fEnc};
		SBUtils.freeAndNil(tempArray1);
		fEnc = (TElXMLCodec)tempArray1[0];
		Object[] tempArray2 = new Object[] {fParser};
		SBUtils.freeAndNil(tempArray2);
		fParser = (TElXMLParser)tempArray2[0];
		// Children are removed from the tail until fLastChild is null, which leaves the tree empty
		// before parsing starts.
		while (fLastChild != null)
			removeChild(fLastChild);
		// set Codec
		utf8Codec = new TElXMLUTF8Codec();
		fEnc = utf8Codec;
		// Reading always starts in UTF-8; a declared encoding can switch the codec inside
		// parseStartUp.
		fEnc.setStream(srcStream);
		// create parser, directing it to our codec and starting from the beginning
		if ((IgnoreEncoding == null) || (IgnoreEncoding.length() <= 0))
			fParser = new TElXMLParser(this, true, "utf-8", NSAware);
		else
			fParser = new TElXMLParser(this, true, IgnoreEncoding, NSAware);
		// load the stream, finally!
		safeParseFromStream(SBXMLCore.LoadAllData, false);
		// finalize
		Object[] tempArray3 = new Object[] {fEnc};
		// fEnc points at whichever codec parseStartUp left in place, so that codec is the one
		// released; later calls that need a parser create a new one.
		SBUtils.freeAndNil(tempArray3);
		fEnc = (TElXMLCodec)tempArray3[0];
		Object[] tempArray4 = new Object[] {fParser};
		SBUtils.freeAndNil(tempArray4);
		fParser = (TElXMLParser)tempArray4[0];
	}

	/**
	 * The file is opened read-write and truncated to zero first; otherwise saving a 60-byte
	 * document over a 100-byte file would leave 40 old bytes at the end.
	 */
	public final void saveToFile(String FileName, short SaveMode, String IgnoreEncoding)
	{
		TElFileStream sOut = new TElFileStream(FileName, "rw", false);
		try
		{
			sOut.setSize(0L);
			saveToStream(sOut, SaveMode, IgnoreEncoding);
		}
		finally
		{
			Object[] tempArray1 = new Object[] {sOut};
			SBUtils.freeAndNil(tempArray1);
			sOut = (TElFileStream)tempArray1[0];
		}
	}

	/**
	 * Creates a parser in writing mode if none exists, picks a UTF-8 codec or the codec named by
	 * IgnoreEncoding, sets its BOM flag from FWriteBOM, and attaches it as the parser's output.
	 */
	public final void saveToStream(TElStream destStream, short SaveMode, String IgnoreEncoding)
	{
		TElXMLCodec tmpCodecO;
		if (fParser == null)
			fParser = new TElXMLParser(this, false, "", true);
		if ((IgnoreEncoding == null) || (IgnoreEncoding.length() <= 0))
			tmpCodecO = new TElXMLUTF8Codec();
		else
			tmpCodecO = TElXMLCodec.getCodec(IgnoreEncoding);
		fParser.fOEnc = tmpCodecO;
		fParser.fOEnc.setWriteBOM(FWriteBOM);
		fParser.fOEnc.setStream(destStream);
		try
		{
			safeSaveToStream(SaveMode);
		}
		finally
		{
			// The output codec is released even if saving throws, and fParser.fOEnc receives the
			// slot's content back.
			Object[] tempArray2 = new Object[] {fParser.fOEnc};
			SBUtils.freeAndNil(tempArray2);
			tmpCodecO = (TElXMLCodec)tempArray2[0];
			fParser.fOEnc = tmpCodecO;
		}
	}

	/**
	 * Opens the file and passes the stream with attach=true; this method does not release the
	 * stream itself.
	 */
	public final void loadFromFile(String FileName, short LoadMode, String IgnoreEncoding, boolean NSAware)
	{
		loadFromStream(new TElFileStream(FileName, "r", false), true, LoadMode, IgnoreEncoding, NSAware);
	}

	/**
	 * Persistent load: it resets the tree and codec like the one-shot loader, but fEnc and fParser
	 * stay set after parsing.
	 */
	public final void loadFromStream(TElStream srcStreamO, boolean attach, short LoadMode, String IgnoreEncoding, boolean NSAware)
	{
		TElXMLUTF8Codec utf8Codec;
		Object[] tempArray1 = new Object[] {fEnc};
		SBUtils.freeAndNil(tempArray1);
		fEnc = (TElXMLCodec)tempArray1[0];
		Object[] tempArray2 = new Object[] {fParser};
		SBUtils.freeAndNil(tempArray2);
		fParser = (TElXMLParser)tempArray2[0];
		while (fLastChild != null)
			removeChild(fLastChild);
		// set Codec
		if (attach == false)
		{
			utf8Codec = new TElXMLUTF8Codec();
			fEnc = utf8Codec;
			fEnc.setStream(srcStreamO);
		}
		else
			fEnc = new TElXMLUTF8Codec(srcStreamO);
		// create parser, directing it to our codec and starting from the beginning
		if ((IgnoreEncoding == null) || (IgnoreEncoding.length() <= 0))
			fParser = new TElXMLParser(this, true, "utf-8", NSAware);
		else
			fParser = new TElXMLParser(this, true, IgnoreEncoding, NSAware);
		// load the stream, finally!
		safeParseFromStream(LoadMode, false);
	}

	public final void saveToFile(String FileName, short SaveMode, TElXMLCodec Encoding)
	{
		TElFileStream sOut = new TElFileStream(FileName, "rw", false);
		try
		{
			sOut.setSize(0L);
			saveToStream(sOut, SaveMode, Encoding);
		}
		finally
		{
			Object[] tempArray1 = new Object[] {sOut};
			SBUtils.freeAndNil(tempArray1);
			sOut = (TElFileStream)tempArray1[0];
		}
	}

	/**
	 * Writes through the caller's codec when one is given, otherwise through a new UTF-8 codec
	 * whose BOM flag comes from FWriteBOM; a supplied codec keeps its own BOM setting.
	 */
	public final void saveToStream(TElStream destStream, short SaveMode, TElXMLCodec Encoding)
	{
		TElXMLCodec tmpCodecO;
		if (fParser == null)
			fParser = new TElXMLParser(this, false, "", true);
		if (Encoding != null)
			fParser.fOEnc = Encoding;
		else
		{
			tmpCodecO = new TElXMLUTF8Codec();
			fParser.fOEnc = tmpCodecO;
			fParser.fOEnc.setWriteBOM(FWriteBOM);
		}
		fParser.fOEnc.setStream(destStream);
		// For a supplied codec, tmpCodecO stays null, so the finally block detaches that codec
		// from the parser without releasing it.
		tmpCodecO = null;
		try
		{
			safeSaveToStream(SaveMode);
		}
		finally
		{
			// A supplied codec is only flushed and remains the caller's; only a codec created here
			// is released.
			if (Encoding != null)
				Encoding.flush();
			else
			{
				Object[] tempArray2 = new Object[] {fParser.fOEnc};
				SBUtils.freeAndNil(tempArray2);
				tmpCodecO = (TElXMLCodec)tempArray2[0];
			}
			fParser.fOEnc = tmpCodecO;
		}
	}

	/**
	 * Deep or shallow copy owned by this document; the original node is left unchanged and the
	 * copy is not yet inserted anywhere.
	 */
	public final TElXMLDOMNode importNode(TElXMLDOMNode importedNode, boolean deep)
	{
		TElXMLDOMNode result;
		result = importedNode.cloneNode(deep, this);
		return result;
	}

	/**
	 * Serializes only the top-level children into a string through a temporary string codec; an
	 * empty document gives "".
	 */
	public final String getInnerXML()
	{
		String result;
		TElXMLDOMNode CurNode;
		TElXMLStringCodec tmpCodecS;
		result = "";
		if (hasChildNodes())
		{
			// create a parser if there is none yet
			if (fParser == null)
				fParser = new TElXMLParser(getOwnerDocument(), false, "", true);
			tmpCodecS = new TElXMLStringCodec();
			try
			{
				fParser.fOEnc = tmpCodecS;
				CurNode = fFirstChild;
				while (CurNode != null)
				{
					// The children are written directly instead of through the document's
					// internalSaveToStream, so no declaration is produced and mode 0 is used.
					CurNode.internalSaveToStream((short) 0);
					CurNode = CurNode.getNextSibling();
				}
				result = tmpCodecS.getData();
			}
			finally
			{
				// The string codec is detached before it is released; a parser created above stays
				// in fParser.
				fParser.fOEnc = null;
				Object[] tempArray1 = new Object[] {tmpCodecS};
				SBUtils.freeAndNil(tempArray1);
				tmpCodecS = (TElXMLStringCodec)tempArray1[0];
			}
		}
		return result;		
	}

	/**
	 * Replaces every child with nodes parsed from value, running the parser over a temporary
	 * string codec and then restoring the previous codec and read position.
	 */
	public final void setInnerXML(String value)
	{
		TElXMLDOMNode CurNode;
		TElXMLDOMNode TempNode;
		TElXMLCodec tmpXMLCodec;
		TElXMLStringCodec tmpStrCodec;
		int oldlp;
		boolean eq;
		if (hasChildNodes() == true)
		{
			// first we must terminate and clean all the child nodes
			CurNode = fFirstChild;
			while (CurNode != null)
			{
				// The next sibling is read before the current node is released, so the walk does
				// not depend on the released node.
				TempNode = CurNode.getNextSibling();
				Object[] tempArray1 = new Object[] {CurNode};
				SBUtils.freeAndNil(tempArray1);
				CurNode = (TElXMLDOMNode)tempArray1[0];
				CurNode = TempNode;
			}
			fFirstChild = null;
			fLastChild = null;
		}
		// Clearing happens before this check, so null or "" simply empties the document.
		if ((value == null) || (value.length() == 0))
			return;
		// eq records whether a parser already existed; a parser created here is released at the
		// end.
		eq = true;
		if (fParser == null)
		{
			fParser = new TElXMLParser(getOwnerDocument(), false, "", true);
			eq = false;
		}
		// The current codec, possibly null, is kept so the finally block can restore it.
		tmpXMLCodec = fEnc;
		tmpStrCodec = new TElXMLStringCodec();
		oldlp = 0;
		try
		{
			tmpStrCodec.setData(value);
			// Read position in the original input, restored afterwards when there was an original
			// codec.
			oldlp = (int)fParser.getLastPos();
			fEnc = tmpStrCodec;
			fParser.fDocEnc = tmpStrCodec;
			// Starts at position 0 of the string, and nextChar primes the first character before
			// parsing.
			fParser.setSPos(0L);
			fParser.nextChar();
			// Only body content is parsed; parseStartUp is not called here.
			parseInnerXMLFromStream(SBXMLCore.LoadAllData);
		}
		finally
		{
			// fOwnerDocument is this document, so this restores fEnc; the parser's fDocEnc is
			// restored with it.
			fOwnerDocument.fEnc = tmpXMLCodec;
			fParser.fDocEnc = tmpXMLCodec;
			Object[] tempArray2 = new Object[] {tmpStrCodec};
			SBUtils.freeAndNil(tempArray2);
			tmpStrCodec = (TElXMLStringCodec)tempArray2[0];
			// Rewinding needs an original codec to read from; with a parser created here, the
			// parser is released next.
			if (tmpXMLCodec != null)
			{
				fParser.setSPos(oldlp);
				fParser.nextChar();
			}
			if (eq != true)
			{
				Object[] tempArray3 = new Object[] {fParser};
				SBUtils.freeAndNil(tempArray3);
				fParser = (TElXMLParser)tempArray3[0];
			}
		}
	}

	/**
	 * Returns null when there is no root element; the cast holds because searchById only returns
	 * element nodes.
	 */
	public final TElXMLDOMElement getElementByID(String elementID)
	{
		TElXMLDOMElement result;
		final ElementIdScope context = new ElementIdScope();
		context.aElementID = elementID;
		if (getDocumentElement() != null)
			result = (TElXMLDOMElement)searchById(context, getDocumentElement());
		else
			result = null;
		return result;
	}

	/**
	 * Asks each top-level child to parse itself again with reloadChilds true, through the parser
	 * that parser() supplies.
	 */
	public final void reloadAll()
	{
		TElXMLDOMNode CurNode;
		CurNode = getFirstChild();
		while (CurNode != null)
		{
			CurNode.parseFromStream(SBXMLCore.LoadAllData, true);
			CurNode = CurNode.getNextSibling();
		}
	}

	/**
	 * Delegates to the DOCTYPE node; without one, the result is the empty XML string.
	 */
	public final String lookupEntityByRef(String entityRef)
	{
		String result;
		TElXMLDOMDocumentType DocType;
		result = SBXMLDefs.EmptyXMLString;
		DocType = getDocumentType();
		if (DocType != null)
			result = DocType.lookupEntityByRef(entityRef);
		return result;
	}
	
	/**
	 * Splits name into prefix and local name with SBXMLCore helpers, leaves the namespace empty,
	 * and throws EXMLDOMSyntax when the local name is empty.
	 */
	public TElXMLDOMAttr createAttribute(String name)
	{
		TElXMLDOMAttr result;
		result = new TElXMLDOMAttr(this);
		// Leave namespaceURI empty
		result.fPrefix = SBXMLCore.xmlGetPrefix(name);
		result.fNodeName = SBXMLCore.xmlGetLocalName(name);
		if ((result.fNodeName == null) || (result.fNodeName.length() == 0))
			throw new EXMLDOMSyntax(725045, "CreateAttributeNS w/ empty name");
		return result;
	}

	/**
	 * Like createAttribute, but also stores namespaceURI unchanged, which may be null or empty.
	 */
	public TElXMLDOMAttr createAttributeNS(String namespaceURI, String qualifiedName)
	{
		TElXMLDOMAttr result;
		result = new TElXMLDOMAttr(this);
		result.fNamespaceURI = namespaceURI;
		result.fPrefix = SBXMLCore.xmlGetPrefix(qualifiedName);
		result.fNodeName = SBXMLCore.xmlGetLocalName(qualifiedName);
		if ((result.fNodeName == null) || (result.fNodeName.length() == 0))
			throw new EXMLDOMSyntax(725045, "CreateAttributeNS w/ empty name");
		return result;
	}

	/**
	 * The value is stored as given, without any check.
	 */
	public TElXMLDOMCDATASection createCDATASection(String value)
	{
		TElXMLDOMCDATASection result;
		result = new TElXMLDOMCDATASection(this);
		result.fNodeValue = value;
		return result;
	}

	public final TElXMLDOMDocumentFragment createDocumentFragment()
	{
		TElXMLDOMDocumentFragment result;
		result = new TElXMLDOMDocumentFragment(this);
		return result;
	}

	/**
	 * Splits tagName into prefix and local name, leaves the namespace empty, and rejects an empty
	 * local name.
	 */
	public TElXMLDOMElement createElement(String tagName)
	{
		TElXMLDOMElement result;
		result = new TElXMLDOMElement(this);
		// Leave namespaceURI empty
		result.fPrefix = SBXMLCore.xmlGetPrefix(tagName);
		result.fNodeName = SBXMLCore.xmlGetLocalName(tagName);
		if ((result.fNodeName == null) || (result.fNodeName.length() == 0))
			throw new EXMLDOMSyntax(725044, "CreateElement w/ empty tag name");
		return result;
	}

	
	/**
	 * Stores namespaceURI as given, splits qualifiedName, and rejects an empty local name.
	 */
	public TElXMLDOMElement createElementNS(String namespaceURI, String qualifiedName)
	{
		TElXMLDOMElement result;
		result = new TElXMLDOMElement(this);
		result.fNamespaceURI = namespaceURI;
		result.fPrefix = SBXMLCore.xmlGetPrefix(qualifiedName);
		result.fNodeName = SBXMLCore.xmlGetLocalName(qualifiedName);
		if ((result.fNodeName == null) || (result.fNodeName.length() == 0))
			throw new EXMLDOMSyntax(725044, "CreateElementNS w/ empty tag name");
		return result;
	}

	/**
	 * The whole name is stored without a prefix split; only an empty name is rejected.
	 */
	public final TElXMLDOMEntity createEntity(String entityName)
	{
		TElXMLDOMEntity result;
		result = new TElXMLDOMEntity(this);
		result.fNodeName = entityName;
		if ((result.fNodeName == null) || (result.fNodeName.length() == 0))
			throw new EXMLDOMSyntax(725045, "CreateEntity w/ empty name");
		return result;
	}

	public TElXMLDOMEntityReference createEntityReference(String entityName)
	{
		TElXMLDOMEntityReference result;
		result = new TElXMLDOMEntityReference(this);
		result.fNodeName = entityName;
		if ((result.fNodeName == null) || (result.fNodeName.length() == 0))
			throw new EXMLDOMSyntax(725045, "CreateEntityReference w/ empty name");
		return result;
	}

	/**
	 * Only the target must be non-empty; data is stored as given.
	 */
	public TElXMLDOMProcessingInstruction createProcessingInstruction(String target, String data)
	{
		TElXMLDOMProcessingInstruction result;
		result = new TElXMLDOMProcessingInstruction(this);
		result.fNodeName = target;
		result.fNodeValue = data;
		if ((result.fNodeName == null) || (result.fNodeName.length() == 0))
			throw new EXMLDOMSyntax(725045, "CreateProcessingInstruction w/ empty target");
		return result;
	}

	/**
	 * Creates the "*" list once and returns the same instance on later calls.
	 */
	@Override
	public TElXMLDOMNodeList getChildNodes()
	{
		TElXMLDOMNodeList result;
		if (fChildNodes == null)
			fChildNodes = new TElXMLDOMNodeList(this, "*", false);
		result = fChildNodes;
		return result;
	}

	/**
	 * Returns the first top-level child with node type 1 (element), or null.
	 */
	public final TElXMLDOMElement getDocumentElement()
	{
		TElXMLDOMElement result;
		TElXMLDOMNode CurNode;
		result = null;
		CurNode = getFirstChild();
		while (CurNode != null)
		{
			if (CurNode.getNodeType() == 1)
			{
				result = (TElXMLDOMElement)(CurNode);
				break;
			}
			CurNode = CurNode.getNextSibling();
		}
		return result;
	}

	/**
	 * Stops at the first element, so a DOCTYPE (node type 10) placed after the root element is not
	 * found.
	 */
	public final TElXMLDOMDocumentType getDocumentType()
	{
		TElXMLDOMDocumentType result;
		TElXMLDOMNode CurNode;
		result = null;
		CurNode = getFirstChild();
		while (CurNode != null)
		{
			if (CurNode.getNodeType() == 10)
			{
				result = (TElXMLDOMDocumentType)(CurNode);
				break;
			}
			if (CurNode.getNodeType() == 1)
				break;
			CurNode = CurNode.getNextSibling();
		}
		return result;
	}

	@Override
	public TElXMLDOMNode getFirstChild()
	{
		TElXMLDOMNode result;
		result = fFirstChild;
		return result;
	}

	public TElXMLDOMImplementation getImpl()
	{
		TElXMLDOMImplementation result;
		result = fImplementation;
		return result;
	}

	@Override
	public TElXMLDOMNode getLastChild()
	{
		TElXMLDOMNode result;
		result = fLastChild;
		return result;
	}

	/**
	 * Fixed DOM name for document nodes.
	 */
	@Override
	public String getLocalName()
	{
		String result;
		result = "#document";
		return result;
	}

	/**
	 * DOM node type 9, the document node.
	 */
	@Override
	public int getNodeType()
	{
		int result;
		result = 9;
		return result;
	}

	public String getOriginalEncoding()
	{
		String result;
		result = FOriginalEncoding;
		return result;
	}

	public String getVersion()
	{
		String result;
		result = FXMLVersion;
		return result;
	}

	public boolean getWriteBOM()
	{
		boolean result;
		result = FWriteBOM;
		return result;
	}

	public TElXMLDOMAttr getXmlNS()
	{
		TElXMLDOMAttr result;
		result = FXmlNS;
		return result;
	}

	/**
	 * Always returns true; parse errors surface through parser().raiseExc instead. With
	 * reloadChilds false it reads the declaration and then the body; with true it reparses the
	 * existing children.
	 */
	@Override
	public boolean parseFromStream(short ParseMode, boolean reloadChilds)
	{
		boolean result;
		DocumentScope context = new DocumentScope();
		context.owner = this;
		result = true;
		if (reloadChilds != true)
		{
			parseStartUp(context);
			parseInnerXMLFromStream(ParseMode);
		}
		else
			reloadChildrenFromStream(ParseMode);
		return result;
	}

	@Override
	public void setFirstChild(TElXMLDOMNode value)
	{
		fFirstChild = value;
	}

	@Override
	public void setLastChild(TElXMLDOMNode value)
	{
		fLastChild = value;
	}

	/**
	 * Reads top-level nodes until the parser reports end of input, creating a node of the kind the
	 * parser detects and letting that node parse its own content.
	 */
	public final void parseInnerXMLFromStream(short ParseMode)
	{
		boolean DTDFound;
		int what;
		TElXMLDOMNode nn;
		String stPart;
		stPart = "";
		try
		{
			DTDFound = false;
			while (!(parser().seof()))
			{
				// The return value is matched against the same codes: 35 leads to a DOCTYPE, 8 to
				// a processing instruction, 10 to a comment, 4 to an element, and anything else is
				// read as text.
				what = parser().checkForMulti(new int[] {35, 8, 10, 4}, true);
				switch (what)
				{
				// Only one DOCTYPE is allowed; it is parsed and appended here, and continue skips
				// the shared parse step below.
				case '#': 
					if (DTDFound)
						parser().raiseExc("TElXMLDOMDocument: duplicate DTD");
					nn = new TElXMLDOMDocumentType(this);
					if (nn.parseFromStream(ParseMode, false) == false)
					{
						Object[] tempArray7 = new Object[] {nn};
						SBUtils.freeAndNil(tempArray7);
						nn = (TElXMLDOMNode)tempArray7[0];
						parser().raiseExc("TElXMLDOMDocument: DTD parsing error");
					}
					appendChild(nn);
					DTDFound = true;
					continue;
				case '\b': 
					// A one-space target or local name passes the factory's non-empty check;
					// parseFromStream then reads the actual name and content.
					nn = createProcessingInstruction(" ", "");
					break;
				case '\n': 
					nn = createComment("");
					break;
				case '\004': 
					nn = createElementNS("", " ");
					break;
				default: 
					try
					{
						// Text between markup; an empty read means none of the expected constructs
						// is present, and an error is raised.
						stPart = parser().getWhile(1);
						if ((stPart == null) || (stPart.length() == 0))
						{
							parser().raiseExc("TElXMLDOMDocument: element expected");
						}
						appendChild(fOwnerDocument.createTextNode(stPart));
					}
					finally
					{
						String[] tempArray1 = new String[] {stPart};
						SBUtils.releaseString(tempArray1);
						stPart = tempArray1[0];
					}
					continue;
				}
				// These nodes are parsed before being appended, so a node that fails to parse is
				// released and never joins the tree.
				if (nn.parseFromStream(ParseMode, false) == false)
				{
					Object[] tempArray8 = new Object[] {nn};
					SBUtils.freeAndNil(tempArray8);
					nn = (TElXMLDOMNode)tempArray8[0];
					parser().raiseExc("TElXMLDOMDocument: parsing error");
				}
				appendChild(nn);
			}
			// A character the parser has read but not consumed is taken up by a final text node,
			// which is appended before it parses.
			if (parser().FLastCharUsed == false)
			{
				nn = fOwnerDocument.createTextNode("");
				appendChild(nn);
				if (nn.parseFromStream(ParseMode, false) == false)
					parser().raiseExc("TElXMLDOMDocument: parsing error");
			}
		}
		finally
		{
			String[] tempArray2 = new String[] {stPart};
			SBUtils.releaseString(tempArray2);
		}
	}
	

	public void setVersion(String value)
	{
		FXMLVersion = value;
	}

	public void setWriteBOM(boolean value)
	{
		FWriteBOM = value;
	}

	/**
	 * Writes the XML declaration when the mode allows it, then every top-level child, through the
	 * parser's output codec, or fEnc when there is none.
	 */
	@Override
	public void internalSaveToStream(short SaveMode)
	{
			String saveEnc;
			String saveVer;
			final DocumentScope context = new DocumentScope();
			context.owner = this;
			saveEnc = "";
			saveVer = "";
			try
			{
				((parser().fOEnc == null) ? fEnc : parser().fOEnc).writeStartup();
				// saveEnc comes from the same codec that writeStartup used. The checks below
				// require UTF-8 or UTF-16 for save modes 1, 2, 3, 4, 6 and 7. With no stored
				// version and an output encoding different from the original, the version becomes
				// "1.0", unless the original is empty and the output is UTF-8. For example, with
				// an empty version and encoding, saving as "utf-16" gives "1.0", while saving as
				// "utf-8" leaves the version empty.
				if (parser().fOEnc == null)
					saveEnc = fEnc.getName();
				else
					saveEnc = parser().fOEnc.getName();
				// check if we have proper SaveMode and encoding
				if  (
				(SaveMode == 1) || (SaveMode == 2) || (SaveMode == 3) || (SaveMode == 4) || (SaveMode == 6) || (SaveMode == 7)
				)
				if  (
				!SBStrUtils.stringToLowerInvariant(saveEnc).equals("utf-8") && !SBStrUtils.stringToLowerInvariant(saveEnc).equals("utf-16")
				)
				throw new EElXMLEncodingError(725055, "Canonical form must be encoded in UTF-8");
				// if Version explicitly defined, use it
				saveVer = FXMLVersion;
				// if version not defined and the output encoding differs from the original one, set version to 1.0
				if  (
				(saveVer == null || (saveVer.length() == 0)) && !SBStrUtils.stringToLowerInvariant(FOriginalEncoding).equals(SBStrUtils.stringToLowerInvariant(saveEnc))
				)
				if  (
				(FOriginalEncoding != null && (FOriginalEncoding.length() > 0) || ((FOriginalEncoding == null || (FOriginalEncoding.length() == 0)) && !SBStrUtils.stringToLowerInvariant(saveEnc).equals("utf-8")))
				)
				saveVer = "1.0";
				// The declaration is written only for a non-empty version and a save mode outside
				// 1, 2, 3, 4, 6 and 7; a loaded document without a declaration, saved as UTF-8,
				// gets no declaration.
				if (((saveVer != null) && (saveVer.length() > 0)) && ((SaveMode != 1) && (SaveMode != 2) && (SaveMode != 3) && (SaveMode != 4) && (SaveMode != 6) && (SaveMode != 7)))
				{
					parser().write("<?xml version=\"" + saveVer + "\"");
					if ((saveEnc != null) && (saveEnc.length() > 0))
						parser().write(" encoding=\"" + saveEnc + "\"");
					// -1 means no standalone value was read or set, so the attribute is omitted.
					if (FStandAlone > -1)
						parser().write(" standalone=\"" + standAloneValue(context) + "\"");
					parser().write("?>");
					// Modes 0 and 5 write no newline after "?>"; every other mode writes one.
					if  (
					(SaveMode != 0) && (SaveMode != 5)
					)
					parser().write((char)(10));
				}
				saveChildrenToStream(context, SaveMode);
			}
			finally
			{
				// The local strings are released even when writing throws.
				String[] tempArray6 = new String[] {saveEnc};
				SBUtils.releaseString(tempArray6);
				saveEnc = tempArray6[0];
				String[] tempArray7 = new String[] {saveVer};
				SBUtils.releaseString(tempArray7);
				saveVer = tempArray7[0];
			}
	}	

}

/*
 * Represents an XML attribute node (type 2) whose value is kept as child nodes, that is text runs
 * and entity references, rather than as one string. parseFromStream reads the name, '=' and the
 * quoted value from the shared parser, splits the name into prefix and local name, and creates one
 * child per text run or '&' reference. getNodeValue rebuilds the string from those children, and
 * internalSaveToStream writes the name and children back inside quotes. fAttrOwner links the
 * attribute to the named node map holding it, which getOwnerElement follows to reach the element.
 * setNodeValue replaces the children with a single text node and marks the attribute as specified.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElXMLDOMAttr extends TElXMLDOMNode
{
	/**
	 * Set by the holding map; its fOwnerNode gives getOwnerElement its answer, and Destroy clears
	 * it without freeing it.
	 */
	protected TElXMLDOMNamedNodeMap  fAttrOwner;
	protected String     fNodeName;
	protected String     fPrefix;
	protected String     fNamespaceURI;
	/**
	 * Quote character read from the source, '"' by default; output honours it only in save modes 0
	 * and 5.
	 */
	protected char  fQuote;
	/**
	 * Set by setNodeValue; in save modes 0 and 5 it makes the children save with mode 2 instead of
	 * the caller's mode.
	 */
	protected boolean fSpecified;
	protected TElXMLDOMNode     fFirstChild;
	protected TElXMLDOMNode     fLastChild;
	/**
	 * Created lazily by getChildNodes and freed in Destroy.
	 */
	protected TElXMLDOMNodeList       fChildNodes;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElXMLDOMAttr(TElXMLDOMDocument aOwnerDocument)
	{
		super(aOwnerDocument);
		fNodeName = SBXMLDefs.EmptyXMLString;
		fPrefix = SBXMLDefs.EmptyXMLString;
		fNamespaceURI = SBXMLDefs.EmptyXMLString;
		fQuote = '"';
		fSpecified = false;
		fFirstChild = null;
		fLastChild = null;
		fChildNodes = null;
	}

	/**
	 * Leaves every field at its Java default, so the names are null and fQuote is '\0' rather than
	 * '"'.
	 */
	public TElXMLDOMAttr()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

@Override
public int getNodeType()
{
	// attribute node
	return 2;
}

@Override
public String getLocalName()
{
	return this.fNodeName;
}
@Override
public String getNamespaceURI()
{
	return this.fNamespaceURI;
}
@Override
public void setFirstChild(TElXMLDOMNode value)
{
	this.fFirstChild = value;
}
@Override
public void setLastChild(TElXMLDOMNode value)
{
	this.fLastChild = value;
}

@Override
public TElXMLDOMNode cloneNode( boolean deep,  TElXMLDOMDocument document)
{
	TElXMLDOMAttr result;
	
	// Names, quote and specified flag are copied, but fAttrOwner is not, so getOwnerElement on the
	// clone returns null.
	result = new TElXMLDOMAttr(document);
	
	result.fPrefix = fPrefix;
	result.fNodeName = fNodeName;
	result.fNamespaceURI = fNamespaceURI;
	result.fQuote = fQuote;
	result.fSpecified = fSpecified;
	
	if (deep)
	{
		cloneChildren(result, document); 
	}
	
	return result;
}

@Override
public void clearChilds()
{
	// This class keeps its own first/last child fields through the setFirstChild/setLastChild
	// overrides, so they are reset after the base clear.
	super.clearChilds();
	
	fFirstChild = null;
	fLastChild = null;
}
@Override
public String getPrefix()
{
	return fPrefix;
}

@Override
public void setNodeValue(String value)
{
	TElXMLDOMText ch;
	TElXMLDOMNode fc;
	
	fSpecified = true;
	ch =  new TElXMLDOMText(fOwnerDocument);
	ch.fNodeValue = value;
	
	// A single child is swapped for the new text node; several children are cleared first.
	fc = fFirstChild;
	if ((fc != null) && (fc.getNextSibling() != null))
	{
		this.clearChilds();
		fc = null;
	}
	if (fc == null)
	{
		this.appendChild(ch);
	}
	else
	{
		this.replaceChild(ch, fc);
	}
}
@Override
public String getNodeName()
{
	String  result;
	
	// With prefix "xs" and name "type" the result is "xs:type"; with an empty prefix it is just
	// the local name.
	if (!SBStrUtils.stringIsEmpty((this.fPrefix)))
	{
		result = "";
		String[] pResult = new String[1];
		pResult[0] = result;
		String[] arrStr = new String[3];
		arrStr[0] = fPrefix;
		arrStr[1] = ":";
		arrStr[2] = fNodeName;
		ArrayHelper.concatMulti(pResult, arrStr);
		result = pResult[0];
	}
	else
	{
		result = this.fNodeName;
	}
	return result;

}

@Override
public TElXMLDOMNodeList getChildNodes()
{
    if (fChildNodes == null)
    {
        fChildNodes = new TElXMLDOMNodeList(this, "*", false);
    }
    return fChildNodes;
}

public final TElXMLDOMElement getOwnerElement()
{
	TElXMLDOMElement result = null;
	TElXMLDOMNode xmlNode = null;
	result = null;
	// Null results when the attribute is not in a map or when the map's owner is not an element
	// node (type 1); the map's fOwnerNode is expected to be non-null.
	if (this.fAttrOwner != null)
	{
		xmlNode = this.fAttrOwner.fOwnerNode;
		// element node
		if (xmlNode.getNodeType() == 1)
		{
			result = (TElXMLDOMElement)xmlNode;
		}
	}
	return result;
}

@Override
public TElXMLDOMNode getFirstChild()
{
	return this.fFirstChild;
}

@Override
public TElXMLDOMNode getLastChild()
{
	return this.fLastChild;
}

/**
 * Returns the attribute value built from the child nodes,
 * with entity references replaced by their characters.
 */
@Override
public String getNodeValue()
{
	// Trace: children text "a", entity "amp" and text "b" give "a&b"; an entity named "65" passes
	// the integer check and becomes "A".
	TElXMLDOMNode pNode = this.fFirstChild;
	String entityName = "";
	if (pNode != null)
	{
		String entityText = "";
		String result = "";
		try
		{
			while (pNode != null)
			{
				// 5: entity reference node
				if (pNode.getNodeType() != 5)
				{
					String[] pResult = new String[1];
					pResult[0] = result;
					ArrayHelper.concat(result, pNode.getNodeValue(), pResult);
					result = pResult[0];
				}
				else
				{
					entityName = pNode.getNodeValue();
					if (entityName.equals("apos"))
					{
						entityText = "'";
					}
					else if (entityName.equals("amp"))
					{
						entityText = "&";
					}
					else if (entityName.equals("lt"))
					{
						entityText = "<";
					}
					else if (entityName.equals("gt"))
					{
						entityText = ">";
					}
					else if (entityName.equals("quot"))
					{
						entityText = "\"";
					}
					else if (SBStrUtils.strToIntDef(entityName, -1) >= 0)
					{
						entityText = new String(Character.toChars(SBStrUtils.strToInt(entityName)));
					}
					else
					{
						// Unknown entities are kept as written, so "nbsp" becomes "&nbsp;".
						String[] pText = new String[1];
						pText[0] = entityText;
						String[] arrStr = new String[3];
						arrStr[0] = "&";
						arrStr[1] = entityName;
						arrStr[2] = ";";
						ArrayHelper.concatMulti(pText, arrStr);
						entityText = pText[0];
					}
					String[] pResult = new String[1];
					pResult[0] = result;
					ArrayHelper.concat(result, entityText, pResult);
					result = pResult[0];
				}
				pNode = pNode.getNextSibling();
			}
		}
		finally
		{
			// Temporary strings are released however the loop ends.
			String[] pStr = new String[1];
			pStr[0] = entityName;
			SBUtils.releaseString(pStr);
			String[] pStr1 = new String[1];
			pStr1[0] = entityText;
			SBUtils.releaseString(pStr1);
		}
		return result;
	}
	// With no children the initial entityName is returned, so an attribute with no value reads as
	// an empty string.
	return entityName;
}

public final String getValue()
{
	return this.getNodeValue();
}

public final void setValue( String value)
{
	this.setNodeValue(value);
}
public char getQuote()
{
	return this.fQuote;
}

public void setQuote( char value)
{
	this.fQuote = value;
}

@Override
public void Destroy()
{
    Object[] pResult;
	// The child list is freed and the name strings released before the base Destroy runs.
	if (fChildNodes != null)
	{
	   pResult = new Object[1];
	   pResult[0] = fChildNodes;
	   SBUtils.freeAndNil(pResult);
	   fChildNodes = (TElXMLDOMNodeList)pResult[0];
	}

	this.fAttrOwner = null;
	String[] pStr = new String[1];
	pStr[0] = fNamespaceURI;
	SBUtils.releaseString(pStr);
	fNamespaceURI = pStr[0];

	pStr[0] = fPrefix;
	SBUtils.releaseString(pStr);
	fPrefix = pStr[0];

	pStr[0] = fNodeName;
	SBUtils.releaseString(pStr);
	fNodeName = pStr[0];

	super.Destroy();
}

	@Override
	public void internalSaveToStream(short mode)
	{
	char cq;
	TElXMLDOMNode pNode;
	
	// If only one of prefix and name is non-empty it is written alone, so a parsed plain "xmlns"
	// (prefix "xmlns", empty local name) is written back as "xmlns".
	if ((this.fNodeName != null && this.fNodeName.length() > 0) && (this.fPrefix != null && this.fPrefix.length() > 0))
	{
		parser().write(this.fPrefix);
		parser().write(':');
		parser().write(this.fNodeName);
	}
	else
	{
		if ((this.fPrefix != null && this.fPrefix.length() > 0))
		{
			parser().write(this.fPrefix);
		}
		if (this.fNodeName!= null && this.fNodeName.length() > 0) 
		{
			parser().write(this.fNodeName);
		}
	}
	
	// modes 0 and 5 keep the original quote character, the others use '"'
	if ((mode != 0) && (mode != 5))
	{
		parser().write("=\"");
	}
	else
	{
		parser().write('=');
		parser().write(this.fQuote);
	}

	pNode = this.fFirstChild;
	while (pNode != null)
	{
		if (this.fSpecified && ((mode == 0) || (mode == 5)))
		{
			pNode.safeSaveToStream((short) 2);
		}
		else
		{
			pNode.safeSaveToStream(mode);
		}
		pNode = pNode.getNextSibling();
	}
	
	// The closing quote follows the same mode rule as the opening one, so the two always match.
	if ((mode != 0) && (mode != 5))
	{
		cq = '"';
	}
	else
	{
		cq = this.fQuote;
	}
	parser().write(cq);
}
@Override
public boolean parseFromStream(short mode, boolean reload)
{
    String                          name;
    boolean                         tmpResult;
    boolean                         result;
    TElXMLDOMNode                   textNode;
    TElXMLDOMNode                   entityRef;
    
	result = false;
    TElXMLParser xmlParser = parser();
    name= "";
    // A first parse records where the attribute starts; a reload seeks back there, steps one
    // character and reads the name again.
    if (!reload)
	{
        fPosInStream = (int)xmlParser.getLastPos();
    }
	else
	{
        xmlParser.setSPos(fPosInStream);
        parser().nextChar();
    }
     try
	{
		String[] pName = new String[1];
		pName[0] = name;
		tmpResult = parser().getNMtok(pName);
		name = pName[0];
		if (!tmpResult)
		{
			result = false;
			return result;
        }
        
		// Plain "xmlns" has no colon to split, so it is stored as the prefix with an empty local
		// name, matching the save path.
		if (!name.equals("xmlns"))
		{
			this.fPrefix =  SBXMLCore.xmlGetPrefix(name);
			this.fNodeName =  SBXMLCore.xmlGetLocalName(name);
		}
		else
		{
            this.fPrefix = name;
            this.fNodeName ="";
        }
		
        parser().skipBlank();
        if (!parser().checkFor("=", false))
		{
            parser().raiseExc("TElXMLDOMAttr: missing '='");
        } // if
        parser().skipBlank();
        if ((parser().getLast()  != '\'') && (parser().getLast() != '\"'))
		{
            parser().raiseExc("TElXMLDOMAttr: quotes expected");
        } // if
        // The opening quote is kept, so the loop below stops only at the same character; in 'a"b'
        // the double quote stays part of the text.
        fQuote = parser().getLast();
        parser().nextChar();
        
		if (!reload)
		{
            while (true)
			{
                if (parser().seof())
				{
                    parser().raiseExc("TElXMLDOMAttr: premature end of stream");
                } // if
                if (parser().checkFor(String.valueOf((char)fQuote), false))
				{
                    break;
                }
                
				// A run not starting with '&' becomes a text node parsed with LoadAllData, while
				// '&' starts an entity reference parsed with the caller's mode; the loop stops
				// early if a child fails to parse.
				if (!parser().checkFor("&", true))
				{
                    textNode = fOwnerDocument.createTextNode("");
                    this.appendChild(textNode);
                    if (textNode.safeParseFromStream(SBXMLCore.LoadAllData, false) == false)
					{
                        break;
                    }
                }
				else
				{
                    entityRef = fOwnerDocument.createEntityReference(" ");
                    this.appendChild(entityRef);
                    if (entityRef.safeParseFromStream(mode, false) == false)
					{
                        break;
                    }
                }
            }
        }
		else
		{
			// On reload the existing children are re-read in place instead of new ones being
			// appended.
			reloadChildrenFromStream(mode);
		}
        parser().skipBlank();
        // Trailing blanks were skipped first, so the stored length spans from the name through the
        // closing quote and any following whitespace.
        fLenInStream =  (int)(xmlParser.getLastPos() - fPosInStream);
        result = true;
		
		return result;
    }
	finally
	{
		String[] pName = new String[1];
		pName[0] = name;
		SBUtils.releaseString(pName);
		name = pName[0];
	}
}

}

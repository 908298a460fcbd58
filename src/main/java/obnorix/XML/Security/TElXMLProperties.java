/*
 * Keeps an ordered list of TElXMLProperty entries plus an Id, and maps them to and from a DOM
 * element. The element's local name is built from FNamePrefix and "Properties", and it has one
 * child per entry named from FNamePrefix and "Property". loadFromXML first empties the list
 * through clear, then checks the element and turns each matching child into a new entry that
 * points at that child's DOM element. saveToXML builds a fresh element in the target document and
 * deep-clones each entry's child nodes into it. The list owns its entries: clearProperties, delete
 * and Destroy call Free on them, so an entry must not be freed elsewhere while it is still listed.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLProperties extends TElXMLCustomElement {

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Construct ElXMLProperties
	 */
	public  TElXMLProperties(){
		super();
		// The list starts empty; getCount, isEmpty and every loop below rely on it being non-null
		// until Destroy frees it.
		this.FProperties = new ArrayList();
		 
	}

	 

	public static  void fpc_init_typed_consts_helper() {
	}

	@Override
	public void loadFromXML(TElXMLDOMElement aElement)  {
		boolean[] sameNS = new boolean[1];

		String[] localName = new String[1];

		 

		// This runs before the null check, so earlier entries are freed even when this call then
		// throws, and a failed load leaves no entries and an empty Id.
		this.clear();
		

		if (aElement == null) {
			throw new EElXMLError(725003, "No XML element available.");
		}		
		
		String elementName = aElement.getLocalName();
		ArrayHelper.initElement(localName, 0);
		localName[0] = "";

		ArrayHelper.concat(this.FNamePrefix, "Properties", localName);
		// The root is accepted only if its local name equals the built name and either its
		// namespace URI equals FNamespaceURI or its prefix equals FPrefix; a match on one of the
		// two is enough.
		sameNS[0] = (
			(elementName.equals(localName[0]))
			&& (
				(aElement.getNamespaceURI().equals(this.FNamespaceURI))
				|| (aElement.getPrefix().equals(this.FPrefix))
			)
		);
		if (!sameNS[0])
		{
			throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", this.FPrefix, localName[0]);
		};

		// The source element is kept by reference, not copied, so later use of it by this object
		// depends on that DOM staying alive.
		this.FXMLElement = aElement;
		this.FID = aElement.getAttribStrings("Id");

		TElXMLDOMNode curNode = aElement.getFirstChild();
		while (curNode != null)
		{
			// node types: 1 = element, 3 = text, 8 = comment
			if ((curNode.getNodeType() != 1) || ((!curNode.getNamespaceURI().equals(this.FNamespaceURI)) && (!curNode.getPrefix().equals(this.FPrefix))))
			{
				// Reaching here means the node is not an element, or is an element matching
				// neither the namespace URI nor the prefix; only text and comments are skipped, so
				// a foreign element or a processing instruction aborts the whole load.
				if ((curNode.getNodeType() != 3) && (curNode.getNodeType() != 8))
				{
					throw new EElXMLError(725008, "Invalid XML node.");
				}
			}
			else
			{
				String curName = curNode.getLocalName();
				
				ArrayHelper.initElement(localName, 0);
				localName[0] = "";
				 
				ArrayHelper.concat(this.FNamePrefix, "Property", localName);
				
				if (!(curName.equals(localName[0])))
					throw new EElXMLError(725009, "Invalid XML element.");
				
				// Each entry references the child DOM element itself and keeps its own-node flag
				// false, so freeing the entry does not free a node that still belongs to the
				// source document.
				TElXMLProperty property = new TElXMLProperty();
				property.setID(((TElXMLDOMElement)(curNode)).getAttribStrings("Id"));
				property.setTarget(((TElXMLDOMElement)(curNode)).getAttribStrings("Target"));
				property.setPropertyNode(((TElXMLDOMElement)(curNode)));
				this.add(property);
				
			}
			curNode = curNode.getNextSibling();
		}
	}
	 
	protected String FID;
	 
	protected String FNamePrefix;
	 
	protected String FNamespaceURI;
	 
	protected String FPrefix;
	 
	protected ArrayList FProperties;
	@Override
	public void Destroy()  {
		Object[] tempObjArray_FProperties;
		// Entries are freed before the list that holds them, then the list and the strings are
		// released, and only after that is the base class destroyed.
		this.clearProperties();
		tempObjArray_FProperties = new Object[]{ this.FProperties };
		SBUtils.freeAndNil(tempObjArray_FProperties);
		this.FProperties = (ArrayList)tempObjArray_FProperties[0];
		String[] tempStringArray_FID =new String[1];
		ArrayHelper.initElement(tempStringArray_FID, 0);
		tempStringArray_FID[0] = this.FID;
		SBUtils.releaseString(tempStringArray_FID);
		this.FID = tempStringArray_FID[0];
		String[] tempStringArray_FNamePrefix =new String[1];
		ArrayHelper.initElement(tempStringArray_FNamePrefix, 0);
		tempStringArray_FNamePrefix[0] = this.FNamePrefix;
		SBUtils.releaseString(tempStringArray_FNamePrefix);
		this.FNamePrefix = tempStringArray_FNamePrefix[0];
		String[] tempStringArray_FNamespaceURI =new String[1];
		ArrayHelper.initElement(tempStringArray_FNamespaceURI, 0);
		tempStringArray_FNamespaceURI[0] = this.FNamespaceURI;
		SBUtils.releaseString(tempStringArray_FNamespaceURI);
		this.FNamespaceURI = tempStringArray_FNamespaceURI[0];
		String[] tempStringArray_FPrefix =new String[1];
		ArrayHelper.initElement(tempStringArray_FPrefix, 0);
		tempStringArray_FPrefix[0] = this.FPrefix;
		SBUtils.releaseString(tempStringArray_FPrefix);
		this.FPrefix = tempStringArray_FPrefix[0];
		super.Destroy();
	}
	public final int add(TElXMLProperty property)  {
		int result;
		 
		// A null entry is refused with -1 instead of being stored; otherwise the result is
		// whatever add_2 returns.
		if (property == null)
		{
			result = -1;
			return result;
		} 
			result = this.FProperties.add_2(property);		

		return result;

	}
	public void clear()  {
		this.clearProperties();
		// Only the entries and the Id are reset; FNamePrefix, FNamespaceURI and FPrefix keep their
		// values.
		this.FID = SBXMLDefs.EmptyXMLString;
	}
	public final void clearProperties()  {
		int i;
		// With three entries stop is 2, so the loop frees items 0, 1 and 2, nulling each slot
		// before the list is cleared; an empty list skips the loop because i is -1.
		i = this.FProperties.getCount() - 1;
		if (i >= 0)
			for (int stop = i, _for = 0; ; _for++)
			{
				((TElXMLProperty)this.FProperties.getItem(_for)).Free();
				this.FProperties.setItem(_for, null);
if (!((_for < stop)))
					break;
			}
		this.FProperties.clear();
	}
	public final void delete(int index)  {
		// Valid indexes run from 0 to getCount() - 1; the entry is freed before its slot is
		// removed, so any reference obtained earlier from getProperty must not be used afterwards.
		if ((index < 0) || (this.getCount() <= index))
			throw new EElXMLError(724995, "Index out of bounds (%d).", index);

		((TElXMLProperty)(this.FProperties.getItem(index))).Free();
		this.FProperties.removeAt(index);
	}
	
	public final int getCount()  {
		int result;
		result = this.FProperties.getCount();
		return result;
	}
	
	public String getID()  {
		String result;

		result = this.FID;
		 

		return result;
	}
	public final TElXMLProperty getProperty(int index)  {
		TElXMLProperty result;
		if ((index < 0) || (this.getCount() <= index))
			throw new EElXMLError(724995, "Index out of bounds (%d).", index);

		result = ((TElXMLProperty)(this.FProperties.getItem(index)));
		 

		return result;
	}
	public final void insert(int index, TElXMLProperty property)  {
		 
		// A null entry is silently ignored, and the index is not checked here but passed straight
		// to the list's insert.
		if (property != null)
			this.FProperties.insert(index, property);
	}
	public final boolean isEmpty()  {
		boolean result;
		// True only when the Id is null or empty and the list holds no entries.
		result = (((this.FID == null) || (this.FID.length() == 0)) && (this.FProperties.getCount() == 0));
		return result;
	}
	
	public TElXMLDOMElement saveToXML (TElXMLDOMDocument aDocument,  TElXMLCustomFormatter aFormatter)  {
		TElXMLDOMElement result;
		String[] localName = new String[1];
		String[] localName1 = new String[1];


		ArrayHelper.initElement(localName, 0);
		localName[0] = "";
		ArrayHelper.concat(this.FNamePrefix, "Properties", localName);
		// Every call creates a new element in aDocument and records it as the current element,
		// replacing any element kept by loadFromXML.
		result = aDocument.createElementNS(this.FNamespaceURI, localName[0]);
		this.FXMLElement = result;

		if ((this.FID != null) && (this.FID.length() > 0))
			result.setAttribStrings("Id", this.FID);

		int i = this.FProperties.getCount() - 1;
		if (i >= 0)
		{
			TElXMLDOMElement curElement;
			for (int stop = i, _for = 0; ; _for++)
			{
				ArrayHelper.initElement(localName1, 0);
				localName1[0] = "";
				ArrayHelper.concat(this.FNamePrefix, "Property", localName1);
				curElement = aDocument.createElementNS(this.FNamespaceURI, localName1[0]);
				// Id is written only when non-empty, whereas Target is always written, even when
				// empty.
				if ((((TElXMLProperty)(this.FProperties.getItem(_for))).getID() != null) && (((TElXMLProperty)(this.FProperties.getItem(_for))).getID().length() > 0))
					curElement.setAttribStrings("Id", ((TElXMLProperty)(this.FProperties.getItem(_for))).getID());

				curElement.setAttribStrings("Target", ((TElXMLProperty)(this.FProperties.getItem(_for))).getTarget());

				if (((TElXMLProperty)(this.FProperties.getItem(_for))).getPropertyNode() != null)
				{
					// Only the children of the stored property element are deep-cloned into
					// aDocument; the element itself is not copied, so its Id and Target come from
					// the entry's fields instead.
					TElXMLDOMNode curNode = ((TElXMLProperty)(this.FProperties.getItem(_for))).getPropertyNode().getFirstChild();
					while (curNode != null)
					{
						curElement.appendChild(curNode.cloneNode(true, aDocument));
						curNode = curNode.getNextSibling();
					}
				}
				// Attachment goes through the formatter rather than appendChild, in the same index
				// order as the list.
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, aFormatter, result, curElement);
if (!((_for < stop)))
					break;
			}
		}
		
		return result;
	}
	public void setID(String value)  {
		this.FID = value;
	}
	

	
}

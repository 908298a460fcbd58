/*
 * Builds a tree of component filters from a CalDAV XML element, using the namespace
 * "urn:ietf:params:xml:ns:caldav". Each node keeps a name, a list of property names, flags for the
 * allprop and allcomp children, and its child nodes. loadFromXML fills one node and then calls
 * itself for each C:comp child, passing the current node as the child's parent. getFullPath
 * follows those parent links back up to build a slash-separated path. Destroy frees the children
 * before the node's own lists.
 */
package obnorix.DAV.Server;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElWebDAVComp extends TSBBaseObject
{
    /**
     * Parent node; it is null for a root node, and getFullPath stops walking up when it reaches
     * null.
     */
    TElWebDAVComp FParent;
    /**
     * Names taken from the name attribute of each C:prop child; this list is filled only when no
     * allprop child is present.
     */
    TElStringList FProps;
    boolean FAllProp;
    boolean FAllComp;
    java.lang.String FName;
    /**
     * Child nodes owned by this node; Destroy frees each of them before freeing the list itself.
     */
    ArrayList FComps;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Starts with an empty name, both flags false and empty lists; loadFromXML then fills them in.
     */
    public TElWebDAVComp(TElWebDAVComp comp){ FParent = comp; FName = SBStrUtils.EmptyString; FAllProp = false; FAllComp = false; FProps = new TElStringList(); FComps = new ArrayList(); }

    public static void fpc_init_typed_consts_helper() {}

    @Override
    public void Destroy(){
    	// Frees each child first, going from index 0 to the last index, because FComps is freed
    	// right afterwards and would otherwise lose its references to them.
    	int i = FComps.getCount() - 1;
    	if (i >= 0){
    		int idx = -1;
    		do
    		{
    			idx++;
    			Object tempObj = FComps.getItem(idx);
    			((TElWebDAVComp) tempObj).Free();
    		}
    		while (i > idx);
    	}
    	{Object[] temp = {FProps}; SBUtils.freeAndNil(temp); FProps = (TElStringList) temp[0];}
    	{Object[] temp = {FComps}; SBUtils.freeAndNil(temp); FComps = (ArrayList) temp[0];}
    	java.lang.String[] tempArray = new java.lang.String[1];
    	ArrayHelper.init(tempArray, 0);
    	tempArray[0] = FName;
    	SBUtils.releaseString(tempArray);
    	FName = tempArray[0];
    	super.Destroy();
	}
	
	public void setAllProp(boolean value)
	{
		FAllProp = value;
	}
	public void setAllComp(boolean value)
	{
		FAllComp = value;
	}
	public void setName(java.lang.String value)
	{
		FName = value;
	}
	/**
	 * Returns false when the element has no name attribute, when any C:prop lacks a name, or when
	 * any child C:comp fails to load. The element must be non-null, because its attributes are
	 * read unconditionally after the trace step.
	 */
	public final boolean loadFromXML(TElXMLDOMElement element)
	{
		boolean result;
		java.lang.String name;
		int j;
		TElXMLDOMAttr attr;
		TElXMLNodeSet nl;
		TElXMLNamespaceMap nsm;
		TElWebDAVComp comp;
		TElDumper tempVar = SBDumper.Dumper;
		// Writes the trace line only when a dumper exists and its level ordinal is nonzero.
		if ((tempVar != null) && (tempVar.getLevel().fpcOrdinal() != 0) && (element != null)){
			java.lang.String[] message = new java.lang.String[1];
			ArrayHelper.init(message, 0);
			message[0] = "";
			ArrayHelper.concat("Element: ", element.getInnerXML(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVComp", "LoadFromXML", message[0]);
		}
		nsm = null;
		nl = null;
		attr = null;
		result = false;
		comp = null;
		attr = element.getAttributeNode("name");
		if (attr != null){
			name = attr.getValue();
			this.FName = name;
			if (SBXMLUtils.findChildElement(element, "allprop", "urn:ietf:params:xml:ns:caldav", "") == null)
				this.FAllProp = false;
			else
				this.FAllProp = true;
			// Property names are appended to whatever FProps already holds; the list is not
			// cleared first.
			if (!this.FAllProp){
				nsm = new TElXMLNamespaceMap();
				try
				{
					propLoop:
					{
						nsm.addNamespace("C", "urn:ietf:params:xml:ns:caldav");
						nl = element.selectNodes("C:prop", nsm);
						if (nl != null){
							int tempVar3 = nl.getCount() - 1;
							if (tempVar3 >= 0){
								int idx = -1;
								do
								{
									idx++;
									attr = ((TElXMLDOMElement)(nl.getNode(idx))).getAttributeNode("name");
									if (attr != null){
										FProps.add(attr.getValue());
									}
									else
									{
										// j = 2 marks a failure, and the break skips j = 0. The
										// finally block still frees the node set and the namespace
										// map. Names added before the failing prop stay in FProps.
										j = 2;
										break propLoop;
									}
	
								}
								while (tempVar3 > idx);
							}
						}
						j = 0;
					}
				}
				finally {
					{Object[] temp = {nl}; SBUtils.freeAndNil(temp); nl = (TElXMLNodeSet) temp[0];}
					{Object[] temp = {nsm}; SBUtils.freeAndNil(temp); nsm = (TElXMLNamespaceMap) temp[0];}
				}
				if (j != 0){
					result = false;
					return result;
				}
			}
			if (SBXMLUtils.findChildElement(element, "allcomp", "urn:ietf:params:xml:ns:caldav", "") == null)
				this.FAllComp = false;
			else
				this.FAllComp = true;
			// When allcomp is present, children are not parsed at all and the method reports
			// success.
			if (this.FAllComp){
				result = true;
				return result;
			}
			nsm = new TElXMLNamespaceMap();
			try
			{
				compLoop:
				{
					nsm.addNamespace("C", "urn:ietf:params:xml:ns:caldav");
					nl = element.selectNodes("C:comp", nsm);
					if (nl != null){
						int tempVar8 = nl.getCount() - 1;
						if (tempVar8 >= 0){
							int idx = -1;
							do
							{
								idx++;
								// Passes this node as the parent so that getFullPath on the child
								// can reach it.
								comp = new TElWebDAVComp(this);
								try
								{
									// A child that reports false stops the loop and makes the
									// result false. Children loaded before it remain in FComps.
									if (!comp.loadFromXML((TElXMLDOMElement) nl.getNode(idx)))
									{
										j = 2;
										break compLoop;
									}
									else
										FComps.add(comp);
								}
								catch(Exception e){
									// An exception from a child is logged at debug level and the
									// child is freed. The exception is not rethrown; the method
									// returns false instead.
									TElDumper tempVar10 = SBDumper.Dumper;
									if ((tempVar10 != null) && (tempVar10.getLevel().fpcOrdinal() != 0)){
										SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVComp", "LoadFromXML", e);
									}
									{Object[] temp = {comp}; SBUtils.freeAndNil(temp); comp = (TElWebDAVComp) temp[0];}
									j = 2;
									break compLoop;
								}
	
							}
							while (tempVar8 > idx);
						}
					}
					j = 0;
				}
			}
			finally {
				{Object[] temp = {nl}; SBUtils.freeAndNil(temp); nl = (TElXMLNodeSet) temp[0];}
				{Object[] temp = {nsm}; SBUtils.freeAndNil(temp); nsm = (TElXMLNamespaceMap) temp[0];}
			}
			if (j == 0)
				result = true;
			else
				result = false;
			return result;
		}
		else
		{
			result = false;
			return result;
		}
	}
	public TElWebDAVComp getParent()
	{
		return FParent;
	}
	/**
	 * Walks from this node up to the root, putting "/" + name in front of each non-empty name. For
	 * example, root "" → VCALENDAR → VEVENT, called on VEVENT, first gives "/VEVENT" and then
	 * "/VCALENDAR/VEVENT". The root's empty name is skipped.
	 */
	public final java.lang.String getFullPath()
	{
		java.lang.String result;
		TElWebDAVComp comp;
		result = SBStrUtils.EmptyString;
		comp = this;
		while (comp != null){
			if ((comp.getName() != null) && (comp.getName().length() > 0)) {
				// prepend "/" + name to the path built so far
				java.lang.String[] tempArray = new java.lang.String[1];
				ArrayHelper.init(tempArray, 0);
				tempArray[0] = result;
				java.lang.String[] parts = new java.lang.String[3];
				ArrayHelper.init(parts, 0);
				parts[0] = "/";
				parts[1] = comp.getName();
				parts[2] = result;
				ArrayHelper.concatAll(tempArray, parts);
				result = tempArray[0];
			}
			comp = comp.getParent();
		}
		return result;
	}
	
	public boolean getAllComp() {
		return FAllComp;
	}
	
	public boolean getAllProp() {
		return FAllProp;
	}
	public ArrayList getComps() {
		return FComps;
	}
	public java.lang.String getName() 
	{
		return FName;
	}
	
	public TElStringList getProps() 
	{
		return FProps;		
	}
	 /**
	  * Leaves every field null or false, unlike the constructor that takes a parent.
	  */
	 public TElWebDAVComp()
     {
     }
}

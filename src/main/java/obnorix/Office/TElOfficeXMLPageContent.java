/*
 * Reads a PageContent element into a source string, a width, a height and an ordered set of unique
 * link target names. loadFromXML clears all state, validates the element, and reads the Source,
 * Width and Height attributes. It then looks for a PageContent.LinkTargets child in the element's
 * own namespace and passes the Name attribute of each LinkTarget element inside it through
 * addLinkTarget. saveToXML always throws, so the object is filled only by loading or through its
 * setters.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/*
<PageContent Source="___.fpage">
  <PageContent.LinkTargets>
    <LinkTarget Name="Link1">
    </LinkTarget>
  </PageContent.LinkTargets>
</PageContent>
 */

public class TElOfficeXMLPageContent extends TElXMLCustomElement
{
	/**
	 * Link target names in document order; entries added through addLinkTarget contain no
	 * duplicates and no empty values.
	 */
	TElStringList FLinkTargets = new TElStringList(); //of String;
	String FSource = SBXMLDefs.EmptyXMLString;
	int FHeight;
	int FWidth;
	
	public TElOfficeXMLPageContent()
	{
		FHeight = 0;
		FWidth = 0;
		
		
	}
	
	@Override
	public void  Destroy()
	{
		// The list and the source string each pass through a one-element array so the release
		// helpers can replace the reference, which is then read back into the field.
		Object[] tempObject_ = new Object[1];
		tempObject_[0] = FLinkTargets;
		SBUtils.freeAndNil(tempObject_);
		FLinkTargets = (TElStringList)tempObject_[0];
		
		String[] stempVar0 = new String[1];
		ArrayHelper.nullStringElement(stempVar0, 0);
		stempVar0[0] = FSource;
		SBUtils.releaseString(stempVar0);
		FSource = stempVar0[0];
		
		super.Destroy();
		
	}
	
	/**
	 * Adds a link target unless it is already present; returns its index, or -1 for an empty value.
	 */
	public final int addLinkTarget(String LinkTarget)
	{
		int Result = 0;
		
		if ((LinkTarget == null) || (LinkTarget.length() <= 0))
		{
			Result = -1;
			return Result;
		}
		// A name that is already present keeps its first index, so targets "A", "B", "A" return 0,
		// 1, 0 and leave a count of two.
		Result = FLinkTargets.indexOf(LinkTarget);
		if (Result < 0)
			Result = FLinkTargets.add(LinkTarget);
		String[] stempVar0 = new String[1];
		ArrayHelper.nullStringElement(stempVar0, 0);
		stempVar0[0] = LinkTarget;
		SBUtils.releaseString(stempVar0);
		
		return Result;
	}
	
	@Override
	public void  clear()
	{
		super.clear();
		FLinkTargets.clear();
		FSource = SBXMLDefs.EmptyXMLString;
		FHeight = 0;
		FWidth = 0;
	}
	
	public final void  deleteLinkTarget(int Index)
	{
		FLinkTargets.removeAt(Index);
	}
	
	public int getHeight()
	{
		return 	FHeight;
	}
	
	public void setHeight(int Value)
	{
		FHeight = Value;
	}
	
	public final String getLinkTarget(int Index)
	{
		return 	FLinkTargets.getString(Index);
	}
	
	public final int getLinkTargetCount()
	{
		return 	FLinkTargets.getCount();
	}
		
	public String getSource()
	{
		return FSource;
	}
	
	public void setSource(String Source)
	{
		FSource = Source;
	}
	
	public int getWidth()
	{
		return 	FWidth;
	}
	
	public void setWidth(int Value)
	{
		FWidth = Value;
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ParentDocument, TElXMLCustomFormatter Formatter)  
	{
		throw new EElOfficeXMLError(733186, "Not implemented");
	}
	
	
	@Override
	public void loadFromXML(TElXMLDOMElement Element)  
	{
		clear();
		if (Element == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		if (!(Element instanceof TElXMLDOMElement) || !Element.getLocalName().equals("PageContent") || !SBOfficeXMLCore.oxpsNamespace.isEqual(Element.getNamespaceURI()))
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		FXMLElement = Element;
		FSource = Element.getAttribStrings("Source");
		// Width and Height fall back to 0 when absent or non-numeric, so Width="816" gives 816 but
		// Width="abc" gives 0.
		FWidth = SBStrUtils.strToIntDef(Element.getAttribStrings("Width"), 0);
		FHeight = SBStrUtils.strToIntDef(Element.getAttribStrings("Height"), 0);
		
		// Without a PageContent.LinkTargets child, the list stays empty from the earlier clear,
		// and LinkTarget elements placed directly under PageContent are not read.
		TElXMLDOMElement Targets = SBXMLUtils.findChildElement(Element, "PageContent.LinkTargets", Element.getNamespaceURI(), "");
		TElXMLDOMNode Child;
		if (Targets != null)
		{
			Child = Targets.getFirstChild();
			while (Child != null)
			{
				// node type 1 is an element node
				if ((Child.getNodeType() == 1) && Child.getLocalName().equals("LinkTarget") && SBOfficeXMLCore.oxpsNamespace.isEqual(Child.getNamespaceURI()))
				{
					addLinkTarget(((TElXMLDOMElement) Child).getAttribStrings("Name"));
				}
				Child = Child.getNextSibling();
			}
			
		}
	}

	

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		;
	}
}

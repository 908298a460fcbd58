/*
 * Stores an ordered list of URI strings for a trusted-list node and reads and writes it as a
 * sequence of URI child elements. loadFromXML appends the text of each URI child, saveToXML writes
 * one URI element per string in the namespace for the node's TSL version, and assign replaces the
 * strings with the source's.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLURIList extends TElTSLNode
{
	
	public TElTSLURIList()
	{
		super();
	}

	public TElTSLURIList(String AType)
	{
		super(AType);
	}
	
	/**
	 * Resolves create__fpcvirtualclassmethod__ (Class, String) on cls, moves the binding into a
	 * new invoker with fpcDeepCopy and calls it with AType.
	 */
	public static TElTSLURIList create(Class cls, String AType)
    {
        CreateInvoker invoker = new CreateInvoker();
        CreateInvoker invoker1 = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, String.class});
        invoker1.fpcDeepCopy(invoker);
        return invoker.invoke(AType);
    }
	
	public final int getCount() {
		return FURIs.getCount();
    }
	
	public final String getURI(int idx) {
		if ((idx < 0) || (idx >= getCount())) throw new EElTSLError(741379, "Index out of bounds (%d).", idx);
		return FURIs.getString(idx);
    }
	
	public final int add(String uri) {
		return FURIs.add(uri);
	}
	
	public final void insert(int idx, String uri) {
		FURIs.insert(idx, uri);
	}
	
	/**
	 * Indexes outside 0..getCount()-1 throw EElTSLError 741379 before the list is touched.
	 */
	public final void delete(int idx) {
		if ((idx < 0) || (idx >= getCount())) throw new EElTSLError(741379, "Index out of bounds (%d).", idx);
		FURIs.removeAt(idx);
	}
	
	@Override
	public void Destroy() {
		// The strings are cleared, then the list is released through a one-element array that
		// freeAndNil can reset.
		FURIs.clear();
		Object[] TempObj = {FURIs};
		SBUtils.freeAndNil(TempObj);
		FURIs = (TElStringList) TempObj[0];
		
		super.Destroy();
	}
	
	@Override
	public void clear() {
		super.clear();
		FURIs.clear();
	}

	@Override
	public boolean isEmpty() {
		return (FURIs.getCount() == 0);
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement el, short version) {
		String localName;
		TElXMLDOMNode node;
		
		super.loadFromXML(el, version);
		node = el.getFirstChild();
		// Each element child named URI, in any namespace, adds one string: the text from
		// getStrictTextFromXMLElement passed through xmlStringToString. Earlier entries are kept.
		while (node != null)
		{
			// 1 is the element node type
			if (node.getNodeType() == 1)
			{
				localName = node.getLocalName();
				if (localName.equals("URI"))
				{
					FURIs.add(SBXMLUtils.xmlStringToString((SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement) node))));
				}
			}
			
			node = node.getNextSibling();
		}
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
		TElXMLDOMElement result = super.saveToXML(doc, formatter);
		String xmlNS = SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
		
		for (int i = 0, tmp1 = FURIs.getCount() - 1; i <= tmp1; i++)
		{
      // Each string goes through stringToXMLString and is written as the text of a new URI element
      // in the namespace chosen above.
      TElXMLCustomFormatter.<TElXMLDOMNode>appendElementWithText(TElXMLCustomFormatter.class, formatter, result, doc.createElementNS(xmlNS, "URI"), SBXMLUtils.stringToXMLString(FURIs.getString(i)), (short) 0);
		}
		
		return result;
	}
	
	@Override
	public void assign(TElTSLNode Source) {
		if (!(Source instanceof TElTSLURIList)) throw new EElTSLError(741381, "Invalid type cast");
		
		super.assign(Source);
		
		// The list is emptied first so that no URIs from before the copy remain beside the
		// source's.
		FURIs.clear();
		FURIs.assign(((TElTSLURIList)Source).FURIs);
	}
	
	/**
	 * Created at declaration, so both constructors get a list without setting it themselves.
	 */
	protected TElStringList/*<String>*/ FURIs = new TElStringList();
	
	static 
	{
     initTypedConsts();
  }
  
	public static void initTypedConsts() 
	{
   }
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{		
 		public CreateInvoker(MethodRecord record)
 		{
 			super(record);
 		}
 		
 		public CreateInvoker(Object instance, String name, Class[] paramTypes)
 		{	
 			super(instance, name, paramTypes);
 		}
 		
 		public CreateInvoker() 
 		{
 		}
 	
 		public final TElTSLURIList invoke(String AType)
 		{
			return (TElTSLURIList) invokeObjectFunc(new Object[] {AType});
 		}
	}
	
	public static TElTSLURIList create__fpcvirtualclassmethod__(Class cls, String AType)
	{
		return new TElTSLURIList( AType);
	}
}

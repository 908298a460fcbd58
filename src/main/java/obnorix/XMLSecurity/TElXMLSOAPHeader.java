/*
 * Wraps a SOAP Header element and keeps one header-block object for each child element of that
 * header. loadFromXML passes the element to the parent class, then reloadBlocks rebuilds the block
 * list from the element's direct children. This header owns every block: each is created in
 * loadBlockFromXML, stored in FBlocks, and freed by clearBlocks. clear and Destroy free all
 * blocks, and Destroy then frees the list itself. The static create methods build instances
 * through typed method pointers that are looked up by name on a given class.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPHeader extends TElXMLSOAPElement
{
	/**
	 * Owned list of TElXMLSOAPHeaderBlock objects. Only the parameterized constructors create it,
	 * and Destroy frees it.
	 */
	ArrayList FBlocks;
	/**
	 * The parent is cleared first, then the blocks are freed, so no block wrapper outlives a
	 * cleared header.
	 */
	public void clear()
	{
		super.clear();
		clearBlocks();
	}
	
	public final void  clearBlocks()
	{
		// tmp is the index of the last block. With an empty list it is -1, the loop is skipped and
		// only the list is cleared. With three blocks tmp is 2, and the do-while frees indices 0,
		// 1 and 2.
		int tmp = FBlocks.getCount() - 1;
		if (tmp >= 0)
		{
			int i = 0;
			do 
			{
				((TElXMLSOAPHeaderBlock) FBlocks.getItem(i)).Free();
				// Each slot is nulled right after its block is freed, so the list never holds a
				// freed object before the final clear.
				FBlocks.setItem(i, null);
				i++;
			}
			while (i <= tmp);
		}
		FBlocks.clear();
	}
	
	public final TElXMLSOAPHeaderBlock getBlock(int Index)
	{
		TElXMLSOAPHeaderBlock result;
		// The valid range is 0 to count-1. With 2 blocks, an index of 2 or -1 throws.
		if (Index < 0 || FBlocks.getCount() <= Index)
			throw new EElXMLSOAPError(724995, "Index out of bounds (%d).", Index);
		result = (TElXMLSOAPHeaderBlock) FBlocks.getItem(Index);
		return result;
	}
	
	public final int getBlockCount()
	{
		int result;
		result = FBlocks.getCount();
		return result;
	}
	
	/**
	 * Builds a block that uses this header's namespace URI as its SOAP namespace and attaches the
	 * element to it. The block is appended to FBlocks only if loading succeeds, so it becomes the
	 * last index. If loading throws, for example on a null element, the block is freed, the error
	 * is rethrown, and FBlocks is unchanged.
	 */
	public final TElXMLSOAPHeaderBlock loadBlockFromXML(TElXMLDOMElement Element)
	{
		TElXMLSOAPHeaderBlock result;
		TElXMLSOAPHeaderBlock Block;
		Block = new TElXMLSOAPHeaderBlock(FNamespaceURI);
		try 
		{
			
			Block.loadFromXML(Element);
			FBlocks.add(Block);
			result = Block;
		}
		catch (Throwable e)
		{
			Object[] tempObjArray = {Block};
			SBUtils.freeAndNil(tempObjArray);
			Block = (TElXMLSOAPHeaderBlock) tempObjArray[0];
			throw e;
		}
		return result;
	}
	
	public void loadFromXML(TElXMLDOMElement Element)
	{
		super.loadFromXML(Element);
		// Must run after the parent load, because reloadBlocks needs FXMLElement to be set and
		// throws when it is null.
		reloadBlocks();
	}
	
	public final void  reloadBlocks()
	{
		// Old blocks are freed before the null check, so a header with no element ends with an
		// empty list and an error.
		clearBlocks();
		if (FXMLElement == null)
			throw new EElXMLSOAPError(729103, "Header element is not loaded");
		TElXMLDOMNode Node = FXMLElement.getFirstChild();
		// Visits direct children only, not deeper descendants. Text, comment and other non-element
		// nodes are skipped.
		while (Node != null)
		{
			// node type 1 is an element node
			if (Node.getNodeType() == 1)
				loadBlockFromXML((TElXMLDOMElement) Node);
			Node = Node.getNextSibling();
		}
	}
	
	public TElXMLSOAPHeader()
	{
	}
	
	public TElXMLSOAPHeader(TElXMLDOMElement Parent, TElXMLDOMElement Element, short SoapVersion, String NamespaceURI, String ElementName)
	{
		super(Parent, Element, SoapVersion, NamespaceURI, ElementName);
		FBlocks = new ArrayList();
	}
	
	public TElXMLSOAPHeader(TElXMLDOMElement Parent, short SoapVersion, String NamespaceURI)
	{
		super(Parent, null, SoapVersion, NamespaceURI, "Header");
		FBlocks = new ArrayList();
	}
	
	public TElXMLSOAPHeader(short SoapVersion, String NamespaceURI)
	{
		super(SoapVersion, NamespaceURI, "Header");
		FBlocks = new ArrayList();
	}
	
	public TElXMLSOAPHeader(short SoapVersion, String NamespaceURI, String ElementName)
	{
		super(SoapVersion, NamespaceURI, ElementName);
		FBlocks = new ArrayList();
	}
	
	// Dispatches to the given class's virtual constructor through a method pointer
	public static TElXMLSOAPHeader create(Class aClass, TElXMLDOMElement Parent, TElXMLDOMElement Element, short SoapVersion, String NamespaceURI, String ElementName)
	{
		// An empty pointer is filled through fpcDeepCopy from a pointer resolved on aClass by this
		// method name and exact parameter list. The result is whatever the resolved method
		// returns.
		TElXMLSOAPHeader.CreateWithElements ptr = new CreateWithElements();
		new TElXMLSOAPHeader.CreateWithElements(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElXMLDOMElement.class, TElXMLDOMElement.class, short.class, String.class, String.class}).fpcDeepCopy(ptr);
		return ptr.invoke(Parent, Element, SoapVersion, NamespaceURI, ElementName);
	}
	
	public static TElXMLSOAPHeader create(Class aClass, short SoapVersion, String NamespaceURI, String ElementName)
	{
		TElXMLSOAPHeader.CreateWithVersion ptr = new CreateWithVersion();
		new TElXMLSOAPHeader.CreateWithVersion(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, short.class, String.class, String.class}).fpcDeepCopy(ptr);
		return ptr.invoke(SoapVersion, NamespaceURI, ElementName);
	}
	
	public static TElXMLSOAPHeader create__fpcvirtualclassmethod__(Class aClass, TElXMLDOMElement Parent, TElXMLDOMElement Element, short SoapVersion, String NamespaceURI, String ElementName)
	{
		TElXMLSOAPHeader result;
		result = new TElXMLSOAPHeader(Parent, Element, SoapVersion, NamespaceURI, ElementName);
		return result;
	}
	
	public static TElXMLSOAPHeader create__fpcvirtualclassmethod__(Class aClass, short SoapVersion, String NamespaceURI, String ElementName)
	{
		TElXMLSOAPHeader result;
		result = new TElXMLSOAPHeader(SoapVersion, NamespaceURI, ElementName);
		return result;
	}
	
	/**
	 * Typed pointer for the element-based create variant. invoke boxes the five arguments,
	 * SoapVersion as a Short, and casts the returned object.
	 */
	public static final class CreateWithElements extends MethodPointer
	{
		public CreateWithElements()
		{
		}
		public CreateWithElements(Object aObj, String methodName, Class[] params)
		{
			super(aObj, methodName, params);
		}
		public CreateWithElements(ClassTypeDescriptor td)
		{
			super(td);
		}
		public final TElXMLSOAPHeader invoke(TElXMLDOMElement Parent, TElXMLDOMElement Element, short SoapVersion, String NamespaceURI, String ElementName)
		{
			return (TElXMLSOAPHeader)super.invokeObjectFunc(new Object[]{Parent,Element,SoapVersion,NamespaceURI,ElementName});
		}
	}
	/**
	 * Typed pointer for the version-only create variant, with the same boxing and cast as
	 * CreateWithElements.
	 */
	public static final class CreateWithVersion extends MethodPointer
	{
		public CreateWithVersion()
		{
		}
		public CreateWithVersion(Object aObj, String methodName, Class[] params)
		{
			super(aObj, methodName, params);
		}
		public CreateWithVersion(ClassTypeDescriptor td)
		{
			super(td);
		}
		public final TElXMLSOAPHeader invoke(short SoapVersion, String NamespaceURI, String ElementName)
		{
			return (TElXMLSOAPHeader)super.invokeObjectFunc(new Object[]{SoapVersion,NamespaceURI,ElementName});
		}
	}
	
	/**
	 * clear walks FBlocks, so it must run before the list itself is freed.
	 */
	public void Destroy()
	{
		clear();
		Object[] tempObjArray = {FBlocks};
		SBUtils.freeAndNil(tempObjArray);
		FBlocks = (ArrayList) tempObjArray[0];
		super.Destroy();
	}
	
	
}

/*
 * Wraps a SOAP Header element and owns a list of header-block wrappers, one for each element
 * child, in document order. loadFromXML binds the element through the base class, then
 * reloadBlocks rebuilds the list by walking the child nodes. Blocks are owned by the list:
 * clearBlocks frees each one, clear calls clearBlocks, and Destroy also frees the list after
 * clearing it. The static create methods route through invokers in the same way as the envelope's
 * factories.
 */
package obnorix.SOAP;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPHeader extends TElXMLSOAPElement
{
	/**
	 * Owned list of TElXMLSOAPHeaderBlock objects; each constructor with arguments creates it, and
	 * getBlock indexes into it.
	 */
	ArrayList FBlocks;

	/**
	 * Placement under parentElement, relative to refElement, is handled by the base constructor,
	 * and the block list starts empty.
	 */
	public TElXMLSOAPHeader(TElXMLDOMElement parentElement, TElXMLDOMElement refElement, short soapVersion,
		String soapNamespace, String localName)
	{
		super(parentElement, refElement, soapVersion, soapNamespace, localName);

		FBlocks = new ArrayList();
	}


	/**
	 * The leading Class.class in the type list matches the cls parameter of the target method;
	 * invoke passes only the five remaining values.
	 */
	@SuppressWarnings("unchecked")
	public static TElXMLSOAPHeader create(Class cls, TElXMLDOMElement parentElement,
		TElXMLDOMElement refElement, short soapVersion,
		String soapNamespace, String localName)
	{
		return (TElXMLSOAPHeader)(
			new TElXMLSOAPHeader.HeaderFromElementsInvoker(cls, "create__fpcvirtualclassmethod__",
				new Class<?>[] {Class.class, TElXMLDOMElement.class, TElXMLDOMElement.class,
				short.class, String.class, String.class})
			).invoke(parentElement, refElement, soapVersion, soapNamespace, localName);
	}


	/**
	 * Invoker target; cls is ignored and a header attached under parentElement is returned.
	 */
	public static TElXMLSOAPHeader create__fpcvirtualclassmethod__(Class cls, 
		TElXMLDOMElement parentElement, TElXMLDOMElement refElement, short soapVersion, String soapNamespace,
		String localName)
	{
		return new TElXMLSOAPHeader(parentElement, refElement, soapVersion, soapNamespace, localName);
	}


	/**
	 * Used by the envelope's createHeader when no Body exists: the reference element is null and
	 * the name is "Header".
	 */
	public TElXMLSOAPHeader(TElXMLDOMElement parentElement, short soapVersion, String soapNamespace)
	{
		super(parentElement, null, soapVersion, soapNamespace, "Header");
		FBlocks = new ArrayList();
	}


	/**
	 * Creates an XML SOAP Header.
	 */
	@SuppressWarnings("unchecked")
	public static TElXMLSOAPHeader create(Class cls, short soapVersion, String soapNamespace,
		String localName)
	{
		return (TElXMLSOAPHeader)(
			new TElXMLSOAPHeader.HeaderFromVersionInvoker(cls, "create__fpcvirtualclassmethod__",
				new Class<?>[] {Class.class, short.class, String.class, String.class})
			).invoke(soapVersion, soapNamespace, localName);
	}


	/**
	 * Creates an XML SOAP Header.
	 */
	public static TElXMLSOAPHeader create__fpcvirtualclassmethod__(Class cls,
		short soapVersion, String soapNamespace, String localName)
	{
		return new TElXMLSOAPHeader(soapVersion, soapNamespace, localName);
	} // Create


	/**
	 * Creates an XML SOAP Header.
	 */
	public TElXMLSOAPHeader(short soapVersion, String soapNamespace)
	{
		super(soapVersion, soapNamespace, "Header");
		FBlocks = new ArrayList();
	} // Create


	/**
	 * Creates an XML SOAP Header.
	 */
	public TElXMLSOAPHeader(short soapVersion, String soapNamespace, String localName)
	{
		super(soapVersion, soapNamespace, localName);
		FBlocks = new ArrayList();
	} // Create


	/**
	 * The order matters: clear frees the blocks while FBlocks still exists, then the list itself
	 * is freed, then the base is destroyed.
	 */
	@Override
	public void Destroy()
	{
		clear();
		Object[] uentFBlocks = new Object[] {FBlocks};
		SBUtils.freeAndNil(uentFBlocks);
		FBlocks = (ArrayList)uentFBlocks[0];
		super.Destroy();
	}  // Destroy


	@Override
	public void clear()
	{
		super.clear();
		clearBlocks();
	}  // Clear


	public final void clearBlocks()
	{
		// The count is read once before the loop, so the loop visits each slot from 0 to count-1;
		// with 3 blocks, slots 0, 1 and 2 are freed, then the list is emptied to 0.
		int count = FBlocks.getCount();
		int i;
		for (int stop = count - 1, index = 0; index <= stop; index++)
		{
			i = index;
			((TElXMLSOAPHeaderBlock)FBlocks.getItem(i)).Free();
			// Nulling the slot right after Free leaves no slot pointing at a freed block until the
			// final clear.
			FBlocks.setItem(i, null);
		}
		FBlocks.clear();
	}  // ClearBlocks


	public final TElXMLSOAPHeaderBlock getBlock(int index)
	{
		// The valid range is 0 to count-1; with 2 blocks, index 2 or -1 throws 724995 and reports
		// the index.
		if ((index < 0) || (FBlocks.getCount() <= index))
			throw (new EElXMLSOAPError(724995, "Index out of bounds (%d).", index));

		return (TElXMLSOAPHeaderBlock)FBlocks.getItem(index);
	}  // GetBlock


	public final int getBlockCount()
	{
		return FBlocks.getCount();
	}  // GetBlockCount


	/**
	 * Returns a block that is now owned by FBlocks; if loadFromXML or add throws, result stays
	 * null, so the finally clause frees the new block before the exception propagates.
	 */
	public final TElXMLSOAPHeaderBlock loadBlockFromXML(TElXMLDOMElement element)
	{
		Object result = null;
		TElXMLSOAPHeaderBlock block = null;
		// The block takes this header's namespace URI, so its attribute accessors read and write
		// attributes in the same SOAP namespace.
		block = new TElXMLSOAPHeaderBlock(FNamespaceURI);
		try
		{
			block.loadFromXML(element);
			FBlocks.add(block);
			result = block;
		}
		finally
		{
			// Only on success do block and result point to the same object; any earlier failure
			// leaves result null and triggers the free.
			if (block != result)
			{
				Object[] uentblock = new Object[] {block};
				SBUtils.freeAndNil(uentblock);
				block = (TElXMLSOAPHeaderBlock)uentblock[0];
			}
		}
		return (TElXMLSOAPHeaderBlock)result;
	}  // LoadBlockFromXML


	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		// The base binds FXMLElement first, which reloadBlocks needs before it can walk the
		// children.
		super.loadFromXML(element);
		reloadBlocks();
	}  // LoadFromXML


	public final void reloadBlocks()
	{
		// The old blocks are cleared first so reloading does not duplicate them; if no element is
		// bound, the list is already empty when 729103 is thrown.
		clearBlocks();

		if (FXMLElement == null)
			throw (new EElXMLSOAPError(729103, "Header element is not loaded"));

		TElXMLDOMNode fXMLElement = FXMLElement.getFirstChild();
		// Every child node is visited and only elements become blocks; for children text, A,
		// comment, B, the list ends up [A, B].
		while (fXMLElement != null)
		{
			// node type 1: element node
			if (fXMLElement.getNodeType() == 1)
			{
				TElXMLDOMElement element = ((TElXMLDOMElement)fXMLElement);
				loadBlockFromXML(element);
			}
			fXMLElement = fXMLElement.getNextSibling();
		}
	}  // ReloadBlocks


	public static void fpc_init_typed_consts_helper()
	{
	}


	static
	{
		fpc_init_typed_consts_helper();
	}


	/**
	 * Typed front end for the three-argument factory; the short version is boxed into the Object
	 * array before invokeObjectFunc.
	 */
	public final static class HeaderFromVersionInvoker extends VirtualClassMethodInvoker
	{
		public HeaderFromVersionInvoker(Object receiver, String methodName, Class<?>[] paramTypes)
		{
			super(receiver, methodName, paramTypes);
		}


		public HeaderFromVersionInvoker(MethodRecord methodRec)
		{
			super(methodRec);
		}


		public HeaderFromVersionInvoker()
		{
		}


		public final TElXMLSOAPHeader invoke(short soapVersion, String soapNamespace, String localName)
		{
			return (TElXMLSOAPHeader)invokeObjectFunc(new Object[] {soapVersion,
				soapNamespace, localName});
		}
	}


	/**
	 * Typed front end for the five-argument factory, with the same boxing and cast.
	 */
	public final static class HeaderFromElementsInvoker extends VirtualClassMethodInvoker
	{
		public HeaderFromElementsInvoker(Object receiver, String methodName, Class<?>[] paramTypes)
		{
			super(receiver, methodName, paramTypes);
		}


		public HeaderFromElementsInvoker(MethodRecord methodRec)
		{
			super(methodRec);
		}


		public HeaderFromElementsInvoker()
		{
		}


		public final TElXMLSOAPHeader invoke(TElXMLDOMElement parentElement, TElXMLDOMElement refElement,
			short soapVersion, String soapNamespace, String localName)
		{
			return (TElXMLSOAPHeader)invokeObjectFunc(new Object[] {parentElement,
				refElement, soapVersion, soapNamespace,
				localName});
		}
	}


	/**
	 * Leaves FBlocks null and sets no SOAP version or namespace.
	 */
	public TElXMLSOAPHeader()
	{
	}


}  // class TElXMLSOAPHeader

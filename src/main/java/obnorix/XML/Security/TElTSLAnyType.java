/*
 * Keeps arbitrary XML content as the child nodes of a placeholder element inside a document that
 * this object creates and owns. loadFromXML deep-clones every child node of the source element
 * into that placeholder. saveToXML deep-clones them again under the element the base class creates
 * in the target document, and assign copies another instance's children after clearing its own.
 * Only the placeholder's children are ever written, never the placeholder itself.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLAnyType extends TElTSLNode
{
	/**
	 * Placeholder whose children are the stored content; other nodes, such as the getMimeType
	 * search, read its children directly.
	 */
	protected TElXMLDOMElement FXMLValue;
	/**
	 * Document that owns FXMLValue and every cloned node stored under it.
	 */
	protected TElXMLDOMDocument FXMLDocument;
	
	public TElTSLAnyType()
	{
		super();
		FXMLDocument = new TElXMLDOMDocument();
		FXMLValue = FXMLDocument.createElement("dummy");
	}
	
	public TElTSLAnyType(String sXMLName)
	{
		super(sXMLName);
		FXMLDocument = new TElXMLDOMDocument();
		FXMLValue = FXMLDocument.createElement("dummy");
	}
	
	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElTSLAnyType create(Class constructor, String sXMLName)
	{
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(constructor, "create__fpcvirtualclassmethod__", new Class[] { Class.class, String.class }).fpcDeepCopy(invoker);
		return invoker.invoke(sXMLName);
	}
	
	public static TElTSLAnyType create__fpcvirtualclassmethod__(Class constructor, String sXMLName)
	{
		return new TElTSLAnyType(sXMLName);
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// The placeholder element is freed before the document that owns it, each through a
		// one-element holder; the base Destroy runs last.
		Object[] valueHolder = { FXMLValue };
		SBUtils.freeAndNil(valueHolder);
		FXMLValue = (TElXMLDOMElement)valueHolder[0];
		Object[] documentHolder = { FXMLDocument };
		SBUtils.freeAndNil(documentHolder);
		FXMLDocument = (TElXMLDOMDocument)documentHolder[0];
		super.Destroy();
	}
	
	@Override
	public void assign(TElTSLNode source)
	{
		if (!(source instanceof TElTSLAnyType))
			throw new EElTSLError(741381, "Invalid type cast");
		super.assign(source);
		// Existing content is removed first, so assign replaces rather than appends; the source's
		// nodes are deep-cloned into this object's document.
		clearXMLValue();
		TElXMLDOMNode child = ((TElTSLAnyType)source).FXMLValue.getFirstChild();
		while (child != null)
		{
			FXMLValue.appendChild(child.cloneNode(true, FXMLDocument));
			child = child.getNextSibling();
		}
	}
	
	@Override
	public void clear()
	{
		super.clear();
		clearXMLValue();
	}
	
	public final void clearXMLValue()
	{
		// Always takes the current first child, so removal never follows sibling links from a node
		// that was already removed.
		while (FXMLValue.getFirstChild() != null)
			FXMLValue.removeChild(FXMLValue.getFirstChild());
	}
	
	public TElXMLDOMElement getXMLValue()
	{
		return FXMLValue;
	}
	
	@Override
	public boolean isEmpty()
	{
		// Any child node counts, so content made only of whitespace text is not empty.
		return FXMLValue.getFirstChild() == null;
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement xmlElement, short version)
	{
		// New content is appended without clearing, unlike assign, so call clear first to replace
		// it. Every node type is copied, including text and comments.
		super.loadFromXML(xmlElement, version);
		TElXMLDOMNode child = xmlElement.getFirstChild();
		while (child != null)
		{
			FXMLValue.appendChild(child.cloneNode(true, FXMLDocument));
			child = child.getNextSibling();
		}
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;
		TElXMLDOMNode child;
		result = super.saveToXML(doc, formatter);
		child = FXMLValue.getFirstChild();
		while (child != null)
		{
			// Clones are made in the result's owner document, because the stored nodes belong to
			// this object's own document.
			result.appendChild(child.cloneNode(true, result.getOwnerDocument()));
			child = child.getNextSibling();
		}
		return result;
	}
	
	/**
	 * Typed wrapper that casts the object returned by the generic invoker to this class.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord method)
		{
			super(method);
		}
		
		public CreateInvoker(Object newInstance, String methodName, Class[] parameterTypes)
		{
			super(newInstance, methodName, parameterTypes);
		}
		
		public CreateInvoker()
		{
			super();
		}
		
		public final TElTSLAnyType invoke(String sXMLName)
		{
			return (TElTSLAnyType)(invokeObjectFunc(new Object[] { sXMLName }));
		}
	}
	
}

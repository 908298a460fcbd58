/*
 * XAdES element whose content is an arbitrary DOM node, held in FValue as a copy this object owns
 * and frees on clear, assign, setValue and Destroy. Loading validates the element through the base
 * class and then clones it whole into FValue. Saving either reproduces that node when no name is
 * set, or wraps copies of its children in a new element carrying this object's name and XAdES
 * namespace. That lets a loaded value be written out under another element name.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLAnyType extends TElXMLAdESElement
{
	protected TElXMLDOMNode FValue;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
	public TElXMLAnyType(short version)
	{
		super(version);
	}
	
	public TElXMLAnyType(short version, String name)
	{
		super(version, name);
	}
	
	public TElXMLAnyType(short version, String name, boolean prefixed)
	{
		super(version, name, prefixed);
	}
	
	public TElXMLAnyType()
	{
		super();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public static final class __fpc_virtualclassmethod_pv_t48 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t48(MethodRecord r)
		{
			super(r);
		}
		
		public __fpc_virtualclassmethod_pv_t48(Object o, String s, Class[] c)
		{
			super(o,s,c);
		}
		
		public __fpc_virtualclassmethod_pv_t48()
		{
			super();
		}
		
		public final TElXMLAnyType invoke(short version, String name, boolean prefixed)
		{
			return (TElXMLAnyType)invokeObjectFunc(new Object[]{version, name, prefixed});
		}
	}

	
	/**
	 * Factory that create looks up; builds a TElXMLAnyType with the given name and namespace flag.
	 */
	public static TElXMLAnyType create__fpcvirtualclassmethod__(Class CLS, short version, String name, boolean prefixed)
	{
	    return new TElXMLAnyType(version, name, prefixed);		
	}
	
	public static TElXMLAnyType create(Class CLS, short version, String name, boolean prefixed)
	{
		__fpc_virtualclassmethod_pv_t48 m = new __fpc_virtualclassmethod_pv_t48();
		new __fpc_virtualclassmethod_pv_t48(CLS, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(m);
		return m.invoke(version, name, prefixed);
	}
	
	@Override
	public TElXMLAdESElement createInstance(short version)
	{
	    return new TElXMLAnyType(version);		
	}
	
	@Override
	public void Destroy()
	{
		Object[] valueHolder = {FValue};
		SBUtils.freeAndNil(valueHolder);
		FValue = (TElXMLDOMNode)valueHolder[0];
		super.Destroy();
	}
	
	@Override
	public void assign(TElXMLAdESElement source)
	{
		// A null source also fails this test and raises 726275.
		if (!(source instanceof TElXMLAnyType))
	    {
			throw new EElXMLAdESError(726275, "Invalid type cast");
	    }
		super.assign(source);
		TElXMLAnyType anyTypeSource = (TElXMLAnyType)source;
		// The old value is freed before copying, and the source value is deep-cloned so the two
		// objects never share a node.
		Object[] valueHolder = {FValue};
		SBUtils.freeAndNil(valueHolder);
		FValue = (TElXMLDOMNode)valueHolder[0];
		if (anyTypeSource.FValue != null)
		{
			FValue = anyTypeSource.FValue.cloneNode(true);
		}
	}
	
	@Override
	public void clear()
	{
		super.clear();
		Object[] valueHolder = {FValue};
		SBUtils.freeAndNil(valueHolder);
		FValue = (TElXMLDOMNode)valueHolder[0];
	}
		
	@Override
	public boolean isEmpty() 
	{
		return FValue == null;
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		super.loadFromXML(element);
		// Runs after the base call, which clears FValue and validates the element; the whole
		// element, its own tag included, is cloned.
		FValue = element.cloneNode(true);
	}
	
	
	/**
	 * This is parent-saving. 
	 */
	public final TElXMLDOMElement parentSaveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatterClass)
	{
	    return super.saveToXML(document, formatterClass);
	}
	
	/**
	 * Without a name, saves a clone of the whole value; otherwise saves only
	 * the children of the value into a new element. 
	 */
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatterClass)
	{
	    if (document == null)
	    {
	        throw new EElXMLAdESError(725002, "No XML document available.");	        	    	
	    }
	    // Example: after loading <Foo><a/>text</Foo>, an empty FName outputs a copy of Foo itself,
	    // while FName Bar outputs a new Bar element holding <a/> and text.
	    if (FName == null || FName.length() <= 0)
	    {
	    	// The cast expects FValue to be an element, as it is after loadFromXML.
	    	FXMLElement = FValue == null ? null : (TElXMLDOMElement)FValue.cloneNode(true, document);
	    } else
	    {
		    FXMLElement = super.saveToXML(document, formatterClass);
		    TElXMLDOMNode child = FValue == null ? null : FValue.getFirstChild();
		    TElXMLDOMElement element = FXMLElement;
		    while(child != null)
		    {
		    	element.appendChild(child.cloneNode(true, document));
		    	child = child.getNextSibling();
		    }
	    }
	    return FXMLElement;
	}
	
	public TElXMLDOMNode getValue()
	{
		return FValue;
	}
	
	public final void setValue(TElXMLDOMNode value)
	{
		Object[] valueHolder = {FValue};
		SBUtils.freeAndNil(valueHolder);
		TElXMLDOMNode freedValue = (TElXMLDOMNode)valueHolder[0];
		// The node is stored without cloning, so this object takes it over and frees it later.
		FValue = value;
	}

}

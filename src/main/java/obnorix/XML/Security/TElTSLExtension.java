/*
 * Extends the generic TSL any-type node with a Critical flag that is read from and written to the
 * element's "Critical" attribute. loadFromXML, assign, clear and saveToXML each run the base step
 * first and then handle the flag.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLExtension extends TElTSLAnyType
{
	protected boolean FCritical = false;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public void loadFromXML(TElXMLDOMElement elem, short version)
	{
		super.loadFromXML(elem, version);
		// The value is lowercased invariantly, so "TRUE", "True", "true" and "1" set the flag, and
		// any other value, such as "false" or "yes", clears it.
		String criticalStr = SBStrUtils.stringToLowerInvariant(elem.getAttribStrings("Critical"));
		if (criticalStr.equals("true") || criticalStr.equals("1"))
			FCritical = true;
		else
			FCritical = false;
	}

	public TElTSLExtension()
	{
		super("Extension");
	}

	public TElTSLExtension(String elementName)
	{
		super(elementName);
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElTSLExtension create(Class cls, String elementName)
	{
		final class CreateInvoker
			extends VirtualClassMethodInvoker
		{
			public CreateInvoker()
			{
			}

			public CreateInvoker(MethodRecord rec)
			{
				super(rec);
			}

			public CreateInvoker(Object thisPointer, String methodName, Class[] argTypes)
			{
				super(thisPointer, methodName, argTypes);
			}

			public final TElTSLExtension invoke(String elementName)
			{
				return (TElTSLExtension)super.invokeObjectFunc(new Object[] {
					elementName});
			}
		}

		CreateInvoker __virt = new CreateInvoker();
		String __methodName = "create__fpcvirtualclassmethod__";
		Class[] __argTypes = {Class.class, String.class};
		CreateInvoker __dummy = new CreateInvoker(cls, __methodName, __argTypes);
		__dummy.fpcDeepCopy(__virt);
		__dummy = null;
		return __virt.invoke(elementName);
	}

	public static TElTSLExtension create__fpcvirtualclassmethod__(Class cls, String elementName)
	{
		return new TElTSLExtension(elementName);
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	/**
	 * The type check comes before any change; the base state is copied first, then the flag.
	 */
	public void assign(TElTSLNode source)
	{
		if (!(source instanceof TElTSLExtension))
			throw new EElTSLError((int)741381, "Invalid type cast");
		super.assign(source);
		FCritical = ((TElTSLExtension)source).FCritical;
	}

	public void clear()
	{
		super.clear();
		// Reset to false, the same value the field starts with.
		FCritical = false;
	}

	public boolean getCritical()
	{
		return FCritical;
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;

		result = super.saveToXML(doc, formatter);
		// The attribute is always written, as "true" or "false", so loading the saved element
		// restores the same flag.
		result.setAttribStrings("Critical", FCritical ? "true" : "false");
		return result;
	}

	public void setCritical(boolean value)
	{
		FCritical = value;
	}

}

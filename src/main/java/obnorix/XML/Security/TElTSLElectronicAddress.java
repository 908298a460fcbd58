/*
 * Serializes an electronic-address list of multilingual URIs, picking the element shape by TSL
 * version. For versions 4 and 5 the inherited multilingual output is used. For any other version
 * the URI strings alone are copied into a temporary plain URI list, which is saved in this node's
 * place and then freed.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLElectronicAddress extends TElTSLMultiLangURIList
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElTSLElectronicAddress()
	{
		super("ElectronicAddress");
	}

	public TElTSLElectronicAddress(String elementName)
	{
		super(elementName);
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElTSLElectronicAddress create(Class cls, String elementName)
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

			public final TElTSLElectronicAddress invoke(String elementName)
			{
				return (TElTSLElectronicAddress)super.invokeObjectFunc(new Object[] {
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

	public static TElTSLElectronicAddress create__fpcvirtualclassmethod__(Class cls, String elementName)
	{
		return new TElTSLElectronicAddress(elementName);
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;

		if (FTSLVersion == 4 || FTSLVersion == 5)
			result = super.saveToXML(doc, formatter);
		else
		{
			// The temporary list uses the name "ElectronicAddress" so the emitted element keeps
			// this node's name; the finally block frees it even when saving throws.
			TElTSLURIList uriList = new TElTSLURIList("ElectronicAddress");
			try
			{
				uriList.FTSLVersion = FTSLVersion;
				int incr0 = 1;
				// An empty list gives need0 = -1, skips the copy, and the temporary list is saved
				// with no URIs.
				int need0 = (int)(getCount() - 1);
				if (incr0 < 0 && need0 < -1 || incr0 > 0 && need0 > -1)
				{
					int i = -1;
					do
					{
						i += incr0;
						uriList.add(getURI(i).getURI());
					} while (!(need0 == (int)i));
				}
				result = uriList.saveToXML(doc, formatter);
				// The element came from the temporary list rather than from this node's base save,
				// so it is recorded on this node here.
				FXMLElement = result;
			}
			finally
			{
				Object[] freed = {uriList};
				SBUtils.freeAndNil(freed);
				uriList = (TElTSLURIList)freed[0];
			}
		}
		return result;
	}

}

/*
 * Represents a transform whose algorithm this code cannot run. It reports every algorithm URI as
 * supported and can be created and cloned. Every transformData overload and saveToXML throw
 * EElXMLTransformError with code 725507. Creation goes through create, which finds the factory on
 * the given class at run time, and the default algorithm URI is the empty XML string.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.EnumSet;

import obnorix.XML.EElXMLTransformError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

public class TElXMLUnsupportedTransform extends TElXMLTransform
{
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public short transformData(TElXMLDOMNode node, TElXMLDOMNode transformedNode)
	{
		// Each processing path throws the same error, so an instance can be held and cloned, but
		// any attempt to apply it fails.
		throw new EElXMLTransformError(725507, "Unsupported transform.");
	}
	
	@Override
	public short transformData(TElXMLDOMNodeList nodeList, TElXMLDOMNode[] transformedNode)
	{
		throw new EElXMLTransformError(725507, "Unsupported transform.");
	}
	
	@Override
	public short transformData(byte[] data)
	{
		throw new EElXMLTransformError(725507, "Unsupported transform.");
	}
	
	public TElXMLUnsupportedTransform()
	{
		// no transform properties are set
		ArrayHelper.assignEnumSet(EnumSet.noneOf(TransformProperty.class), FTransformProperties);
	}
	
	// dispatches to create__fpcvirtualclassmethod__ of the given class by reflection
	public static TElXMLUnsupportedTransform create(Class selfClass)
	{
		// The invoker is filled from a lookup on selfClass, so a subclass's own factory of that
		// name is the one called.
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(selfClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class})
			.fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	
	public static TElXMLUnsupportedTransform create__fpcvirtualclassmethod__(Class selfClass)
	{
		TElXMLUnsupportedTransform result;
		result = new TElXMLUnsupportedTransform();
		return result;
	}

	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public static String getDefaultTransformAlgorithmURI(Class selfClass)
	{
		// Passes selfClass through to the base class method; the variant below returns the empty
		// XML string.
		return TElXMLTransform.getDefaultTransformAlgorithmURI(selfClass);
	}
	
	
	public static  String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class selfClass)
	{
		String result;
		result = SBXMLDefs.EmptyXMLString;
		return result;
	}
	
	public static  boolean isTransformAlgorithmSupported(Class selfClass, String transformAlgorithmURI)
	{
		return TElXMLTransform.isTransformAlgorithmSupported(selfClass, transformAlgorithmURI);
	}
	
	
	public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class selfClass, String transformAlgorithmURI)
	{
		boolean result;
		// Accepts any URI, including null or empty, without looking at it.
		result = true;
		return result;
	}
	
	@Override
	public TElXMLTransform clone_2()
	{
		TElXMLUnsupportedTransform result;
		result = new TElXMLUnsupportedTransform();
		// The clone keeps the algorithm URI and the same XML element reference; it carries no
		// other state.
		result.FTransformAlgorithmURI = FTransformAlgorithmURI;
		result.setXMLElement(FXMLElement);
		return result;
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter customFormatter)
	{
		// Writing this transform back to XML is refused with the same error as processing.
		throw new EElXMLTransformError(725507, "Unsupported transform.");
	}
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		
		
		public CreateInvoker()
		{
			super();
		}
		
		
		public CreateInvoker(Object owner, String methodName, Class<?>[] argumentTypes)
		{
			super(owner, methodName, argumentTypes);
		}
		
		
		public CreateInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}
		
		
		public final TElXMLUnsupportedTransform invoke()
		{
			return (TElXMLUnsupportedTransform)invokeObjectFunc(new Object[]{});
		}
	}
}

/*
 * Represents an XML transform whose algorithm cannot be run. It keeps an algorithm URI and an XML
 * element and can be cloned, but saving it and every transformData overload throw
 * EElXMLTransformError with code 725507. Construction goes through create, which looks up
 * create__fpcvirtualclassmethod__ on the given class type by name and argument types through a
 * MethodPointer, then invokes it. The class-level queries delegate to TElXMLTransform with
 * SelfType, while their __fpcvirtualclassmethod__ counterparts give an empty default URI and
 * accept any URI.
 */
package obnorix.XMLSecurity;

import java.util.EnumSet;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.XML.EElXMLTransformError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

public class TElXMLUnsupportedTransform extends TElXMLTransform {
	/**
	 * Typed MethodPointer for a no-argument factory; invoke casts the object the pointer returns
	 * to TElXMLUnsupportedTransform.
	 */
	final public static class UnsupportedTransformCreator extends MethodPointer
	{
		public UnsupportedTransformCreator()
		{
		}
		
		public UnsupportedTransformCreator(ClassTypeDescriptor ThisType_)
		{
			super(ThisType_);
		}
		
		public UnsupportedTransformCreator(Object Self_, String Name_, Class[] Args_)
		{
			super(Self_, Name_, Args_);
		}
				
		final public TElXMLUnsupportedTransform invoke()
		{
			return (TElXMLUnsupportedTransform)invokeObjectFunc(new Object[0]);
		}
	}

	// Dispatches to the virtual class method of the given class type
	public static TElXMLUnsupportedTransform create(Class SelfType)
	{
		UnsupportedTransformCreator creator = new UnsupportedTransformCreator();
		// The pointer resolved against SelfType is handed to fpcDeepCopy with creator, so creator
		// is the pointer invoked below.
		new UnsupportedTransformCreator(SelfType, "create__fpcvirtualclassmethod__", new Class[]{
		Class.class}).fpcDeepCopy(creator);
		return creator.invoke();
	}
	
	public static TElXMLUnsupportedTransform create__fpcvirtualclassmethod__(Class SelfType) { return new TElXMLUnsupportedTransform(); }


	public static String getDefaultTransformAlgorithmURI(Class SelfType) { return TElXMLTransform.getDefaultTransformAlgorithmURI(SelfType); }
	public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class SelfType) { return SBXMLDefs.EmptyXMLString; }

	public static boolean isTransformAlgorithmSupported(Class SelfType, String TransformAlgorithmURI) { return TElXMLTransform.isTransformAlgorithmSupported(SelfType, TransformAlgorithmURI); }
	/**
	 * Returns true for every URI, so this class type claims support for any algorithm.
	 */
	public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class SelfType, String TransformAlgorithmURI) { return true; }

	public TElXMLUnsupportedTransform()
	{
		super();
		// Only an empty set is added, so this transform declares no properties of its own.
		ArrayHelper.addAll(EnumSet.noneOf($SBXMLTransform$$InternEnum$1.class), FTransformProperties);
	}

	@Override
	public TElXMLTransform clone_2()
	{
		TElXMLUnsupportedTransform result = new TElXMLUnsupportedTransform();
		// Only the URI and the element carry over to the copy; any other state keeps the defaults
		// of a fresh instance.
		result.FTransformAlgorithmURI = FTransformAlgorithmURI;
		result.setXMLElement(FXMLElement);
		return result;
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument AParent, TElXMLCustomFormatter AFormatter)
	{
		throw new EElXMLTransformError(725507, "Unsupported transform.");
	}

	@Override
	public short transformData(TElXMLDOMNode AData, TElXMLDOMNode AResult)
	{
		throw new EElXMLTransformError(725507, "Unsupported transform.");
	}

	@Override
	public short transformData(TElXMLDOMNodeList AData, TElXMLDOMNode[] AResult)
	{
		throw new EElXMLTransformError(725507, "Unsupported transform.");
	}

	@Override
	public short transformData(byte[] AStream)
	{
		throw new EElXMLTransformError(725507, "Unsupported transform.");
	}

	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}

/*
 * Represents an additional-information block of a trust list as two owned lists: multi-language
 * text entries and entries of arbitrary XML. loadFromXML walks the element children of the source
 * element and appends a TextualInformation or OtherInformation node for each matching child.
 * saveToXML writes all textual entries first, then all other entries, after renaming each one and
 * stamping it with this node's TSL version. getMimeType and getSchemeTerritory read one specific
 * element back out of the stored arbitrary XML, and Destroy frees both lists, so the lists belong
 * to this object.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLAdditionalInformation extends TElTSLNode
{
	/**
	 * Textual entries, one per TextualInformation child; owned and freed in Destroy.
	 */
	protected TElTSLMultiLangStringList FTextualInformation;
	/**
	 * Arbitrary-XML entries, one per OtherInformation child; these are what getMimeType and
	 * getSchemeTerritory search.
	 */
	protected TElTSLAnyTypeList FOtherInformation;
	
	/**
	 * Returns the text of the first MimeType element in the fixed additional-types namespace that
	 * is a direct child of a stored other-information item, checking items in list order, or an
	 * empty string when none matches. Only the top level of each item is searched, so a MimeType
	 * nested deeper is not found.
	 */
	public final String getMimeType()
	{
		long i;
		// With a count of 0 the bound is -1, the body never runs and the empty-string result is
		// returned.
		for (i = 0; i <= (int)(getOtherInformation().getCount() - 1); i ++)
		{
			TElTSLAnyType anyType = getOtherInformation().getItem((int)i);
			if (anyType.getXMLValue() != null)
			{
				TElXMLDOMNode child = anyType.getXMLValue().getFirstChild();
				while (child != null)
				{
					// Type 1 is the DOM element-node code, so text and comment children are
					// skipped.
					if (child.getNodeType() == 1)
					{
						String localName = child.getLocalName();
						if (localName.equals("MimeType") && child.getNamespaceURI().equals("http://uri.etsi.org/02231/v2/additionaltypes#"))
							return ((TElXMLDOMElement)child).getTextContent();
					}
					child = child.getNextSibling();
				}
			}
		}
		return "";
	}
	
	/**
	 * Same search as getMimeType, but for SchemeTerritory in the namespace of this node's TSL
	 * version, so the same stored XML can match under one version and not under another.
	 */
	public final String getSchemeTerritory()
	{
		long i;
		for (i = 0; i <= (int)(getOtherInformation().getCount() - 1); i ++)
		{
			TElTSLAnyType anyType = getOtherInformation().getItem((int)i);
			if (anyType.getXMLValue() != null)
			{
				TElXMLDOMNode child = anyType.getXMLValue().getFirstChild();
				while (child != null)
				{
					if (child.getNodeType() == 1)
					{
						String localName = child.getLocalName();
						if (localName.equals("SchemeTerritory") && child.getNamespaceURI().equals(SBTrustedListCore.getTSLNamespaceURI(FTSLVersion)))
							return ((TElXMLDOMElement)child).getTextContent();
					}
					child = child.getNextSibling();
				}
			}
		}
		return "";
	}
	
	/**
	 * Entries are appended to the existing lists without clearing them, so loading into a
	 * non-empty object keeps the earlier entries; call clear first to replace them. Children with
	 * other local names are ignored, and their namespace is not checked.
	 */
	@Override
	public void loadFromXML(TElXMLDOMElement xmlElement, short version)
	{
		super.loadFromXML(xmlElement, version);
		TElXMLDOMNode xmlChild = xmlElement.getFirstChild();
		while (xmlChild != null)
		{
			if (xmlChild.getNodeType() == 1)
			{
				String localName = xmlChild.getLocalName();
				if (localName.equals("TextualInformation"))
				{
					TElTSLMultiLangString child = new TElTSLMultiLangString("TextualInformation");
					try 
					{
						child.loadFromXML((TElXMLDOMElement)xmlChild, version);
						FTextualInformation.add(child);
					}
					catch (Throwable e)
					{
						// A child that fails to load is freed before the exception is rethrown, so
						// a partly built node is never added to the list.
						Object[] holder = { child };
						SBUtils.freeAndNil(holder);
						throw e;
					}
				}
			}
			// This check is separate from the one above, but a node can match only one of the two
			// names, so each child is added at most once.
			if (xmlChild.getNodeType() == 1)
			{
				String localName = xmlChild.getLocalName();
				if (localName.equals("OtherInformation"))
				{
					TElTSLAnyType child = new TElTSLAnyType("OtherInformation");
					try 
					{
						child.loadFromXML((TElXMLDOMElement)xmlChild, version);
						FOtherInformation.add(child);
					}
					catch (Throwable e)
					{
						Object[] holder = { child };
						SBUtils.freeAndNil(holder);
						throw e;
					}
				}
			}
			xmlChild = xmlChild.getNextSibling();
		}
	}
	
	/**
	 * Uses AdditionalInformation as the XML element name; the second constructor takes the name
	 * from the caller.
	 */
	public TElTSLAdditionalInformation()
	{
		super("AdditionalInformation");
		FTextualInformation = new TElTSLMultiLangStringList();
		FOtherInformation = new TElTSLAnyTypeList();
	}
	
	public TElTSLAdditionalInformation(String sXMLName)
	{
		super(sXMLName);
		FTextualInformation = new TElTSLMultiLangStringList();
		FOtherInformation = new TElTSLAnyTypeList();
	}
	
	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElTSLAdditionalInformation create(Class constructor, String sXMLName)
	{
		// An invoker bound to the factory method is built and deep-copied into an empty one, which
		// then runs it; the object returned is cast to this type, so a factory returning anything
		// else fails with ClassCastException.
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(constructor, "create__fpcvirtualclassmethod__", new Class[] { Class.class, String.class }).fpcDeepCopy(invoker);
		return invoker.invoke(sXMLName);
	}
	
	/**
	 * Ignores the class argument and always builds this class; create looks this method up by name
	 * on the class it is given.
	 */
	public static TElTSLAdditionalInformation create__fpcvirtualclassmethod__(Class constructor, String sXMLName)
	{
		return new TElTSLAdditionalInformation(sXMLName);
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
		// Each list goes through a one-element holder so freeAndNil can replace the reference, and
		// the field is set back from holder[0]. The base Destroy runs last, after this node's own
		// members.
		Object[] textualHolder = { FTextualInformation };
		SBUtils.freeAndNil(textualHolder);
		FTextualInformation = (TElTSLMultiLangStringList)textualHolder[0];
		Object[] otherHolder = { FOtherInformation };
		SBUtils.freeAndNil(otherHolder);
		FOtherInformation = (TElTSLAnyTypeList)otherHolder[0];
		super.Destroy();
	}
	
	@Override
	public void assign(TElTSLNode source)
	{
		// instanceof is false for null, so a null source throws EElTSLError rather than a
		// NullPointerException; subclasses of this type are accepted.
		if (!(source instanceof TElTSLAdditionalInformation))
			throw new EElTSLError(741381, "Invalid type cast");
		// Base fields are copied first; each list then copies the source list's content through
		// its own assign.
		super.assign(source);
		FTextualInformation.assign(((TElTSLAdditionalInformation)source).FTextualInformation);
		FOtherInformation.assign(((TElTSLAdditionalInformation)source).FOtherInformation);
	}
	
	@Override
	public void clear()
	{
		super.clear();
		FTextualInformation.clear();
		FOtherInformation.clear();
	}
	
	public TElTSLAnyTypeList getOtherInformation()
	{
		return FOtherInformation;
	}
	
	public TElTSLMultiLangStringList getTextualInformation()
	{
		return FTextualInformation;
	}
	
	/**
	 * State held by the base class is ignored: the object is empty exactly when both lists have
	 * zero items.
	 */
	@Override
	public boolean isEmpty()
	{
		return FTextualInformation.getCount() == 0 && FOtherInformation.getCount() == 0;
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = super.saveToXML(doc, formatter);
		long i;
		TElTSLNode listItem;
		for (i = 0; i <= (int)(FTextualInformation.getCount() - 1); i ++)
		{
			// Each item is renamed and given this node's version before it is written, whatever
			// name it was built with, so items added through the getter still serialize as
			// TextualInformation or OtherInformation; this changes the stored items themselves.
			listItem = FTextualInformation.getString((int)i);
			((TElTSLNode)listItem).FXMLName = "TextualInformation";
			((TElTSLNode)listItem).FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, listItem, doc);
		}
		for (i = 0; i <= (int)(FOtherInformation.getCount() - 1); i ++)
		{
			listItem = FOtherInformation.getItem((int)i);
			((TElTSLNode)listItem).FXMLName = "OtherInformation";
			((TElTSLNode)listItem).FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, listItem, doc);
		}
		return result;
	}
	
	/**
	 * Typed wrapper over the generic invoker; invoke passes only the name and casts the returned
	 * object.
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
		
		public final TElTSLAdditionalInformation invoke(String sXMLName)
		{
			return (TElTSLAdditionalInformation)(invokeObjectFunc(new Object[] { sXMLName }));
		}
	}
	
}

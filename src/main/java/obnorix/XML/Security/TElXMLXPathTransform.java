/*
 * Implements an XPath filter transform in the XML Signature style: it reads and writes an XPath
 * child element holding the expression text and its prefix declarations, and applies the
 * expression as a predicate over every node, attribute and namespace node of the input.
 * loadFromXML or saveToXML also records that XPath element, which handleCustomFunction hands back
 * as the context for here(). Each node transformData call first clears old results and rebuilds
 * FFullNamespaceMap through updateKnownNamespaceURIs. It then selects and filters nodes and pairs
 * each one with a reference parent, storing both through convertNodesToList into FTransformedNodes
 * and FReferenceNodes. The byte variant parses the data into FLoadedDocument and runs the node
 * variant on its root element.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.EnumSet;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMDocumentType;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XML.TSBXPathCustomFunctionEvent;

public class TElXMLXPathTransform extends TElXMLTransform
{
	public static final class ClassMethodInvoker extends VirtualClassMethodInvoker
	{
		public ClassMethodInvoker(MethodRecord anMethod)
		{
			super(anMethod);
		}

		public ClassMethodInvoker(Object anObject, String anMethodName, Class[] anArgumentTypes)
		{
			super(anObject, anMethodName, anArgumentTypes);
		}

		public ClassMethodInvoker()
		{
		}

		public final TElXMLXPathTransform invoke()
		{
			return (TElXMLXPathTransform)invokeObjectFunc(new Object[] {});
		}
	}

	/**
	 * Prefix bindings given explicitly for the expression: read from xmlns attributes of the XPath
	 * element on load, and written back as xmlns attributes on save.
	 */
	protected TElXMLNamespaceMap FNamespaceMap;
	/**
	 * Working map used while evaluating; updateKnownNamespaceURIs rebuilds it at the start of each
	 * node transform, so edits made to it elsewhere do not survive the next run.
	 */
	protected TElXMLNamespaceMap FFullNamespaceMap;
	protected String FXPath;
	/**
	 * XPath element last loaded or created by saveToXML; here() returns it, and
	 * updateKnownNamespaceURIs walks ancestors only when it is set.
	 */
	protected TElXMLDOMElement FXPathXMLElement;

	/**
	 * Only here() is handled: its result slot FuncParams[0] is replaced by a new list holding the
	 * XPath element. Any other function name returns without touching the parameters. Throws when
	 * loadFromXML found no XPath child and saveToXML has not run since.
	 */
	public final void handleCustomFunction(DestructibleObject Sender, String FuncName, ArrayList[] FuncParams)
	{
		if (FuncName.equals("here"))
		{
			if (FXPathXMLElement == null)
				throw (new EElXMLTransformError(725512, "Context required for here() function (XPath transform is not saved)."));
			else
			{
				FuncParams[0] = new ArrayList();
				FuncParams[0].add_2(FXPathXMLElement);
			}
		}
	}

	@Override
	public void loadFromXML(TElXMLDOMElement anElement)
	{
		super.loadFromXML(anElement);
		TElXMLDOMElement Element = (TElXMLDOMElement)null;
		String Prefix = "";
		String NSURI = "";
		int I = 0;
		// A missing XPath child leaves the expression and map unchanged but clears
		// FXPathXMLElement, so a later here() call throws.
		Element = SBXMLSec.findChildElementSig(anElement, "XPath");
		FXPathXMLElement = Element;
		if (Element == null)
			return;
		// The expression text is trimmed before it is stored, so whitespace around it in indented
		// XML is not part of the expression.
		setXPath(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(Element)));
		{
			int stop144 = Element.getAttributes().getCount() - 1;
			I = 0;
			for (; I <= stop144; I++)
			{
				// Only attributes with the prefix xmlns count; the declared prefix is the
				// attribute's local name and the URI is its value.
				if (Element.getAttributes().getItem_2(I).getPrefix().equals("xmlns"))
				{
					Prefix = Element.getAttributes().getItem_2(I).getLocalName();
					NSURI = Element.getAttributes().getItem_2(I).getNodeValue();
					// When the declared prefix is empty, the element's own prefix and namespace
					// URI are used instead; a prefix that is still empty is not added.
					if (Prefix == null || Prefix.length() == 0)
					{
						Prefix = Element.getPrefix();
						NSURI = Element.getNamespaceURI();
					}
					if (Prefix != null && Prefix.length() > 0)
						FNamespaceMap.addNamespace(Prefix, NSURI);
				}
			}
		}
		SBUtils.releaseString(new String[] { Prefix });
		SBUtils.releaseString(new String[] { NSURI });
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement result = null;
		long I = 0;
		String Prefix = "";
		result = super.saveToXML(Document, Formatter);
		TElXMLDOMElement Element = (TElXMLDOMElement)null;
		// The element is always created in the XML Signature namespace under the name XPath, and
		// it is kept so that here() has a context after saving.
		Element = Document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "XPath");
		FXPathXMLElement = Element;
		long stop146 = getNamespaceMap().getCount() - 1;
		I = 0;
		for (; I <= stop146; I++)
		{
			Prefix = getNamespaceMap().getPrefix((int)I);
			if (Prefix != null && Prefix.length() > 0)
			{
				// The xml prefix is bound by XML itself and is not written out; empty prefixes are
				// also skipped.
				if (!Prefix.equals("xml"))
					Element.setAttributeNS("", "xmlns:" + Prefix, getNamespaceMap().getURI((int)I));
			}
			SBUtils.releaseString(new String[] { Prefix });
		}
		// The expression text goes into the new element, which the formatter appends under the
		// element returned by the base class.
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, result, Element, getXPath(), (short)0);
		return result;
	}

	@Override
	public short transformData(TElXMLDOMNode anElement, TElXMLDOMNode ParentElement)
	{
		// The node variants return this fixed code whether or not anything was selected, including
		// when the input is null.
		short result = 4;
		TElXMLNodeSet Nodes = null;
		TSBXPathCustomFunctionEvent FuncResolver = null;
		String XPath = "";
		TElXMLDOMNode[] ResultNodes = new TElXMLDOMNode[0];
		long I = 0;
		clearData();
		if (!(anElement != null))
			return result;
		updateKnownNamespaceURIs();
		// An empty expression selects every node, attribute and namespace node under the input;
		// otherwise the expression becomes a predicate, e.g. count(.)=1 gives (//. | //@* |
		// //namespace::*)[count(.)=1].
		if (getXPath() == null || getXPath().length() <= 0)
			XPath = "(//. | //@* | //namespace::*)";
		else
			XPath = "" + "(//. | //@* | //namespace::*)[" + getXPath() + "]";
		// The resolver routes custom functions such as here() back to handleCustomFunction on this
		// instance.
		FuncResolver = new TSBXPathCustomFunctionEvent(this, "handleCustomFunction", new Class[] { DestructibleObject.class, String.class, ArrayList[].class });
		Nodes = SBXMLTransform.selectNodes(anElement, XPath, FFullNamespaceMap, FuncResolver);
		{
			int stop147 = 0;
			I = Nodes.getCount();
			// Walks backwards so that deleting an entry does not shift entries not yet visited. It
			// drops document and document-type nodes, and elements whose node name is a single
			// space.
			for (; I-- > stop147;)
				if (Nodes.getNode((int)I) instanceof TElXMLDOMDocument || Nodes.getNode((int)I) instanceof TElXMLDOMDocumentType || (Nodes.getNode((int)I) instanceof TElXMLDOMElement && Nodes.getNode((int)I).getNodeName().equals(" ")))
					Nodes.delete((int)I);
		}
		// ResultNodes is index-aligned with Nodes: entry i is the reference node for entry i of
		// Nodes, e.g. 3 kept nodes give 3 slots.
		ResultNodes = (TElXMLDOMNode[])ArrayHelper.resizeArray(ResultNodes, new TElXMLDOMNode[(int)Nodes.getCount()], false, true);
		{
			int stop148 = Nodes.getCount() - 1;
			I = 0;
			for (; I <= stop148; I++)
				if (Nodes.getNode((int)I) == anElement && ParentElement != null)
					ResultNodes[(int)I] = (TElXMLDOMNode)ParentElement;
				else
					ResultNodes[(int)I] = Nodes.getNode((int)I).getParentNode();
		}
		// the lists are passed by reference and read back afterwards
		TElXMLDOMNodeList[] TransformedNodes = new TElXMLDOMNodeList[] { FTransformedNodes };
		TElXMLDOMNode[][] ReferenceNodes = new TElXMLDOMNode[][] { FReferenceNodes };
		SBXMLTransform.convertNodesToList(Nodes, ResultNodes, TransformedNodes, ReferenceNodes);
		FTransformedNodes = TransformedNodes[0];
		FReferenceNodes = ReferenceNodes[0];
		Object[] NodesRef = new Object[] { Nodes };
		// The node set is freed once its nodes have been copied into the result lists.
		SBUtils.freeAndNil(NodesRef);
		Nodes = (TElXMLNodeSet)NodesRef[0];
		return result;
	}

	/**
	 * Rebuilds FFullNamespaceMap. The explicit prefixes come first, then declarations on
	 * FXMLElement and its ancestors, innermost first. A prefix already present is never
	 * overwritten, so explicit and inner bindings win.
	 */
	public final void updateKnownNamespaceURIs()
	{
		TElXMLDOMNode Node = null;
		TElXMLDOMElement Element = (TElXMLDOMElement)null;
		long I = 0;
		String Prefix = "";
		String NSURI = "";
		FFullNamespaceMap.clear();
		{
			int stop149 = FNamespaceMap.getCount() - 1;
			I = 0;
			for (; I <= stop149; I++)
			{
				Prefix = FNamespaceMap.getPrefix((int)I);
				if (Prefix != null && Prefix.length() > 0)
					FFullNamespaceMap.addNamespace(FNamespaceMap.getPrefix((int)I), FNamespaceMap.getURI((int)I));
			}
		}
		// Without both the signed element and the XPath element, only the explicit bindings are
		// available.
		if (FXMLElement == null || FXPathXMLElement == null)
			return;
		Node = FXMLElement;
		Element = null;
		for (; Node != null; Node = Node.getParentNode())
		{
			// Node type 1 is an element; other ancestors, such as the document node, are skipped
			// while climbing.
			if (Node.getNodeType() == 1)
			{
				Element = (TElXMLDOMElement)Node;
				{
					int stop150 = Element.getAttributes().getCount() - 1;
					I = 0;
					for (; I <= stop150; I++)
					{
						if (Element.getAttributes().getItem_2((int)I).getPrefix().equals("xmlns"))
						{
							Prefix = Element.getAttributes().getItem_2((int)I).getLocalName();
							NSURI = Element.getAttributes().getItem_2((int)I).getNodeValue();
							if (Prefix != null && Prefix.length() > 0)
							{
								// Example: explicit ds→A, FXMLElement declares ds→B and x→C, and
								// its parent declares x→D; the result is ds→A and x→C.
								if (!(FFullNamespaceMap.findNamespace(Prefix) != null && FFullNamespaceMap.findNamespace(Prefix).length() > 0))
									FFullNamespaceMap.addNamespace(Prefix, NSURI);
							}
						}
					}
				}
			}
		}
		SBUtils.releaseString(new String[] { Prefix });
		SBUtils.releaseString(new String[] { NSURI });
	}

	@Override
	public short transformData(TElXMLDOMNodeList anElements, TElXMLDOMNode[] ParentElements)
	{
		short result = 4;
		TElXMLNodeSet Nodes = null;
		TSBXPathCustomFunctionEvent FuncResolver = null;
		TElXMLDOMNode[] ResultNodes = new TElXMLDOMNode[0];
		String XPath = "";
		long I = 0;
		TElXMLNodeSet NS = null;
		long J = 0;
		int Len = 0;
		TElXMLDOMNode Node = null;
		int K = 0;
		int Found = -1;
		clearData();
		if (!(anElements != null))
			return result;
		updateKnownNamespaceURIs();
		if (getXPath() == null || getXPath().length() <= 0)
			XPath = "(//. | //@* | //namespace::*)";
		else
			XPath = "" + "(//. | //@* | //namespace::*)[" + getXPath() + "]";
		// Nodes collects the union over all inputs, and ResultNodes grows in step with it.
		Nodes = new TElXMLNodeSet(false);
		ResultNodes = new TElXMLDOMNode[0];
		try
		{
			FuncResolver = new TSBXPathCustomFunctionEvent(this, "handleCustomFunction", new Class[] { DestructibleObject.class, String.class, ArrayList[].class });
			{
				int stop151 = anElements.getLength() - 1;
				I = 0;
				for (; I <= stop151; I++)
				{
					// Each input element is evaluated separately with the same expression and
					// resolver; a null result is skipped.
					NS = SBXMLTransform.selectNodes(anElements.getItem((int)I), XPath, FFullNamespaceMap, FuncResolver);
					if (NS != null)
					{
						{
							int stop152 = 0;
							J = NS.getCount();
							for (; J-- > stop152;)
								if (Nodes.hasNode(NS.getNode((int)J)) || NS.getNode((int)J) instanceof TElXMLDOMDocument || NS.getNode((int)J) instanceof TElXMLDOMDocumentType || (NS.getNode((int)J) instanceof TElXMLDOMElement && NS.getNode((int)J).getNodeName().equals(" ")))
									NS.delete((int)J);
						}
						Len = (ResultNodes != null) ? (ResultNodes.length) : (0);
						// New entries are appended after the Len existing ones: with 5 nodes from
						// the first input and 3 new ones from the second, the second fills indices
						// 5 to 7.
						ResultNodes = (TElXMLDOMNode[])ArrayHelper.resizeArray(ResultNodes, new TElXMLDOMNode[(int)(Len + NS.getCount())], false, true);
						{
							int stop153 = NS.getCount() - 1;
							J = 0;
							for (; J <= stop153; J++)
							{
								Node = NS.getNode((int)J);
								Nodes.add(Node);
								// position of the node among the input elements, -1 if it is not one of them
								Found = -1;
								{
									int stop154 = anElements.getLength() - 1;
									for (K = 0; K <= stop154; K++)
										if (anElements.getItem(K) == Node)
										{
											Found = K;
											break;
										}
								}
								// A node that is one of the inputs takes the entry at the same
								// position in ParentElements, so a non-empty ParentElements needs
								// an entry for each input index. Other nodes, and any node when
								// ParentElements is null or empty, use their DOM parent.
								if (Found < 0 || ParentElements == null || ParentElements.length == 0)
									ResultNodes[(int)(Len + J)] = Node.getParentNode();
								else
									ResultNodes[(int)(Len + J)] = ParentElements[Found];
							}
						}
						Object[] NSRef = new Object[] { NS };
						SBUtils.freeAndNil(NSRef);
						NS = (TElXMLNodeSet)NSRef[0];
					}
				}
			}
			// the lists are passed by reference and read back afterwards
			TElXMLDOMNodeList[] TransformedNodes = new TElXMLDOMNodeList[] { FTransformedNodes };
			TElXMLDOMNode[][] ReferenceNodes = new TElXMLDOMNode[][] { FReferenceNodes };
			SBXMLTransform.convertNodesToList(Nodes, ResultNodes, TransformedNodes, ReferenceNodes);
			FTransformedNodes = TransformedNodes[0];
			FReferenceNodes = ReferenceNodes[0];
			Object[] NodesRef = new Object[] { Nodes };
			SBUtils.freeAndNil(NodesRef);
			Nodes = (TElXMLNodeSet)NodesRef[0];
		}
		finally
		{
			SBUtils.releaseString(new String[] { XPath });
		}
		return result;
	}

	@Override
	public short transformData(byte[] Data)
	{
		short result = 0;
		// Previous results are cleared before the loaded document is replaced.
		clearData();
		try
		{
			Object[] DocumentRef = new Object[] { FLoadedDocument };
			// A document kept from an earlier call is freed before the new data is parsed into
			// FLoadedDocument.
			SBUtils.freeAndNil(DocumentRef);
			FLoadedDocument = (TElXMLDOMDocument)DocumentRef[0];
			FLoadedDocument = SBXMLTransform.loadDocumentFromData(Data);
			result = transformData(FLoadedDocument.getDocumentElement(), null);
		}
		catch (RuntimeException ee)
		{
			// Parse or transform failures are rethrown unchanged when the default handler returns
			// true; otherwise they are wrapped in a transform error carrying the original message.
			if (!SBBaseClasses.defaultExceptionHandler(ee, ""))
				throw (new EElXMLTransformError(725514, "Cann't apply {0} transform to binary data. ({1})", "XPath", ee.getMessage()));
			else
				throw ee;
		}
		return result;
	}

	@Override
	public void Destroy()
	{
		// The transform's own maps and expression string are released before the base class is
		// destroyed.
		Object[] FullNamespaceMapRef = new Object[] { FFullNamespaceMap };
		SBUtils.freeAndNil(FullNamespaceMapRef);
		FFullNamespaceMap = (TElXMLNamespaceMap)FullNamespaceMapRef[0];
		Object[] NamespaceMapRef = new Object[] { FNamespaceMap };
		SBUtils.freeAndNil(NamespaceMapRef);
		FNamespaceMap = (TElXMLNamespaceMap)NamespaceMapRef[0];
		String[] XPathRef = new String[] { FXPath };
		SBUtils.releaseString(XPathRef);
		FXPath = XPathRef[0];
		FXPathXMLElement = null;
		super.Destroy();
	}

	@Override
	public void clear()
	{
		super.clear();
		// Returns to the constructor's state: both maps stay as objects but are emptied.
		FXPath = SBXMLDefs.EmptyXMLString;
		FXPathXMLElement = null;
		FNamespaceMap.clear();
		FFullNamespaceMap.clear();
	}

	@Override
	public TElXMLTransform clone_2()
	{
		TElXMLTransform result = null;
		TElXMLXPathTransform Tr = null;
		long I = 0;
		// The clone shares the same XML element and XPath element objects with this instance, but
		// it gets its own maps, filled entry by entry.
		Tr = new TElXMLXPathTransform();
		Tr.FTransformAlgorithmURI = FTransformAlgorithmURI;
		Tr.setXMLElement(FXMLElement);
		Tr.setXPath(getXPath());
		Tr.FXPathXMLElement = FXPathXMLElement;
		{
			int stop154 = getNamespaceMap().getCount() - 1;
			I = 0;
			for (; I <= stop154; I++)
			{
				// Every explicit entry is copied, including any with an empty prefix.
				Tr.getNamespaceMap().addNamespace(getNamespaceMap().getPrefix((int)I), getNamespaceMap().getURI((int)I));
			}
		}
		{
			int stop155 = FFullNamespaceMap.getCount() - 1;
			I = 0;
			for (; I <= stop155; I++)
			{
				// The clone starts with the same bindings, but its next node transform rebuilds
				// this map anyway.
				Tr.FFullNamespaceMap.addNamespace(FFullNamespaceMap.getPrefix((int)I), FFullNamespaceMap.getURI((int)I));
			}
		}
		result = Tr;
		return result;
	}

	public static TElXMLXPathTransform create(Class aClass)
	{
		ClassMethodInvoker classInvoker = new ClassMethodInvoker();
		// Builds an invoker for the create__fpcvirtualclassmethod__ method looked up with aClass,
		// copies it into classInvoker and calls it, returning the instance that method creates.
		new ClassMethodInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(classInvoker);
		return classInvoker.invoke();
	}

	public static TElXMLXPathTransform create__fpcvirtualclassmethod__(Class aClass)
	{
		return new TElXMLXPathTransform();
	}

	public TElXMLNamespaceMap getNamespaceMap()
	{
		return FNamespaceMap;
	}

	public String getXPath()
	{
		return FXPath;
	}

	public void setXPath(String value)
	{
		FXPath = value;
	}

	public static String getDefaultTransformAlgorithmURI(Class aClass)
	{
		return TElXMLTransform.getDefaultTransformAlgorithmURI(aClass);
	}

	public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class aClass)
	{
		// This class's default algorithm URI is the default version of the XPath transform
		// identifier in SBXMLDefs.
		return SBXMLDefs.xmlXPath.getDefaultVersion();
	}

	public static boolean isTransformAlgorithmSupported(Class aClass, String AlgorithmURI)
	{
		return TElXMLTransform.isTransformAlgorithmSupported(aClass, AlgorithmURI);
	}

	public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class aClass, String AlgorithmURI)
	{
		// Supported only when AlgorithmURI matches the XPath transform identifier according to
		// xmlXPath.isEqual.
		return SBXMLDefs.xmlXPath.isEqual(AlgorithmURI);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElXMLXPathTransform()
	{
		super();
		ArrayHelper.copySet(EnumSet.of(TransformProperty.tpC14NCommutative), FTransformProperties);
		// Both maps are created here, and the other methods use them without null checks.
		FNamespaceMap = new TElXMLNamespaceMap();
		FFullNamespaceMap = new TElXMLNamespaceMap();
		FXPath = SBXMLDefs.EmptyXMLString;
		FXPathXMLElement = null;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

}

/*
 * Implements the XPath filtering transform for XML signatures. It reads an XPath expression and
 * its namespace declarations from an XPath child element, writes them back out the same way, and
 * applies the expression as a predicate over every node, attribute and namespace node reachable
 * from the context. The result is a list of transformed nodes, each paired with a reference
 * (parent) node. Before each evaluation, updateKnownNamespaceURIs rebuilds FFullNamespaceMap from
 * FNamespaceMap and the enclosing elements. here() only resolves after loadFromXML or saveToXML
 * has set FXPathXMLElement.
 */
package obnorix.XMLSecurity;

import java.util.EnumSet;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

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
	
	// Resolves the XPath here() function to the XPath element of this transform
	public final void handleCustomFunction(EventSender _Sender, String _FunctionName, ArrayList[] _Args)
	{
		int flag = ArrayHelper.flag;

		// Any other function name is left to the evaluator; this handler returns without touching
		// the arguments.
		if (!(_FunctionName.equals("here")))
			return;

		// FXPathXMLElement is only set by loadFromXML or saveToXML, so evaluating here() before
		// either of them fails here.
		if (FXPathXMLElement == null)
			throw new obnorix.XML.EElXMLTransformError(725512, "Context required for here() function (XPath transform is not saved).");

		// The result is passed back through _Args[0], which is replaced by a new list holding only
		// the XPath element.
		_Args[0] = new ArrayList();
		_Args[0].add_2(FXPathXMLElement);
	}

	/**
	 * Prefix-to-URI pairs declared on the XPath element, or added by callers through
	 * getNamespaceMap; these are also the declarations that saveToXML writes out.
	 */
	protected TElXMLNamespaceMap FNamespaceMap;
	/**
	 * Working map used for evaluation; updateKnownNamespaceURIs clears and rebuilds it before each
	 * transformData run.
	 */
	protected TElXMLNamespaceMap FFullNamespaceMap;
	/**
	 * Expression text used as a predicate; an empty value means every node is selected.
	 */
	protected String FXPath;
	/**
	 * XPath element last read or created, which here() returns; it is null until loadFromXML or
	 * saveToXML runs.
	 */
	protected obnorix.XML.TElXMLDOMElement FXPathXMLElement;
	
	public TElXMLXPathTransform()
	{
		super();
		// Marks this transform with the tpC14NCommutative property in the inherited property set.
		ArrayHelper.assignSet(EnumSet.of($SBXMLTransform$$InternEnum$1.tpC14NCommutative), FTransformProperties);
		this.FNamespaceMap = new TElXMLNamespaceMap();
		this.FFullNamespaceMap = new TElXMLNamespaceMap();
		this.FXPath = SBXMLDefs.EmptyXMLString;
		this.FXPathXMLElement = null;
	}

	@Override
	public void Destroy()
	{
// freeAndNil takes its argument through a one-element holder, and the holder's content is copied
// back into the field afterwards; the same pattern repeats for each field below.
Object[] fullMapHolder = new Object[]{this.FFullNamespaceMap};
		SBUtils.freeAndNil(fullMapHolder);
this.FFullNamespaceMap = (TElXMLNamespaceMap) fullMapHolder[0];
Object[] mapHolder = new Object[]{this.FNamespaceMap};
		SBUtils.freeAndNil(mapHolder);
this.FNamespaceMap = (TElXMLNamespaceMap) mapHolder[0];
String[] xpathHolder = new String[1];
		ArrayHelper.initStrings(xpathHolder, 0);
		xpathHolder[0] = this.FXPath;
		SBUtils.releaseString(xpathHolder);
this.FXPath = xpathHolder[0];
		this.FXPathXMLElement = null;
		super.Destroy();
	}

	@Override
	public void clear()
	{
		super.clear();
		this.FXPath = SBXMLDefs.EmptyXMLString;
		this.FXPathXMLElement = null;
		this.FNamespaceMap.clear();
		this.FFullNamespaceMap.clear();
	}

	@Override
	public obnorix.XMLSecurity.TElXMLTransform clone_2()
	{
		TElXMLXPathTransform Result = null;
		Result = new  TElXMLXPathTransform();
		Result.FTransformAlgorithmURI = this.FTransformAlgorithmURI;
		// The clone shares the same XML element and XPath element references as the source; only
		// the namespace maps are rebuilt entry by entry, so the clone gets its own maps.
		Result.setXMLElement(this.FXMLElement);
		Result.setXPath(this.getXPath());
		Result.FXPathXMLElement = this.FXPathXMLElement;
		// Count minus one gives -1 for an empty map, so the loop body is skipped.
		int lastIndex = (int)(this.getNamespaceMap().getCount() - 1);
for (int i = 0, last = lastIndex; i <= last; i++)
			{
				Result.getNamespaceMap().addNamespace(this.getNamespaceMap().getPrefix(i), this.getNamespaceMap().getURI(i));
			}
		int lastFullIndex = (int)(this.FFullNamespaceMap.getCount() - 1);
for (int i = 0, last = lastFullIndex; i <= last; i++)
			{
				Result.FFullNamespaceMap.addNamespace(this.FFullNamespaceMap.getPrefix(i), this.FFullNamespaceMap.getURI(i));
			}
		return Result;
	}

	public TElXMLNamespaceMap getNamespaceMap()
	{
		return FNamespaceMap;
	}

	public String getXPath()
	{
		return FXPath;
	}

	@Override
	public void loadFromXML(obnorix.XML.TElXMLDOMElement element)
	{
		super.loadFromXML(element);
		obnorix.XML.TElXMLDOMElement XPath = null;
		String t = "";
		String ns = "";
		// FXPathXMLElement is assigned even when no XPath child is found, which leaves here()
		// unusable for this transform.
		XPath =  SBXMLSec.findChildElementSig(element, "XPath");
		FXPathXMLElement = XPath;
		if (XPath != null)
		{
			// The expression is the element's text with surrounding whitespace trimmed.
			setXPath(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(XPath)));
			int lastIndex = (int)(XPath.getAttributes().getCount() - 1);
for (int i = 0, last = lastIndex; i <= last; i++)
			{
				// Only xmlns-prefixed attributes count as declarations; for example,
				// xmlns:ds="uri" yields local name "ds" and value "uri".
				if (ArrayHelper.compareStrings(XPath.getAttributes().getItem_2(i).getPrefix(), "xmlns") == 0)
				{
					t = XPath.getAttributes().getItem_2(i).getLocalName();
					ns = XPath.getAttributes().getItem_2(i).getNodeValue();
					// When the attribute's local name is empty, the element's own prefix and
					// namespace URI are used instead; if that prefix is also empty, nothing is
					// added.
					if ((t == null ? 0 : t.length()) == 0)
					{
						t = XPath.getPrefix();
						ns = XPath.getNamespaceURI();
					}

					if ((t == null ? 0 : t.length()) > 0)
						this.FNamespaceMap.addNamespace(t, ns);
				}
			}

String[] prefixHolder = new String[1];
			ArrayHelper.initStrings(prefixHolder, 0);
			prefixHolder[0] = t;
			SBUtils.releaseString(prefixHolder);
String[] uriHolder = new String[1];
			ArrayHelper.initStrings(uriHolder, 0);
			uriHolder[0] = ns;
			SBUtils.releaseString(uriHolder);
		}
	}

	@Override
	public obnorix.XML.TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument ownerDoc, obnorix.XML.TElXMLCustomFormatter formatter)
	{
		obnorix.XML.TElXMLDOMElement Result = null;
		obnorix.XML.TElXMLDOMElement XPath = null;
		String t = "";

		Result =  super.saveToXML(ownerDoc, formatter);
		// A new XPath element is created in the XML-DSig namespace, and here() now refers to it.
		XPath = ownerDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "XPath");
		FXPathXMLElement = XPath;
		int lastIndex = (int)(getNamespaceMap().getCount() - 1);
for (int i = 0, last = lastIndex; i <= last; i++)
		{
			t = getNamespaceMap().getPrefix(i);
			// Empty prefixes and the reserved "xml" prefix are skipped; any other prefix p becomes
			// an attribute "xmlns:p" carrying its URI.
			if ((t == null ? 0 : t.length()) > 0 && ArrayHelper.compareStrings(t, "xml") != 0)
			{
				String[] attrName = new String[1];
							ArrayHelper.initStrings(attrName, 0);
							attrName[0] = "";
							ArrayHelper.concatStrings(attrName, "xmlns:", t);
				XPath.setAttributeNS("", attrName[0], getNamespaceMap().getURI(i));
			}

String[] prefixHolder = new String[1];
			ArrayHelper.initStrings(prefixHolder, 0);
			prefixHolder[0] = t;
			SBUtils.releaseString(prefixHolder);
		}

		// The formatter appends the XPath element to the base element, with the expression as its
		// text.
		TElXMLCustomFormatter.<TElXMLCustomFormatter>appendElementWithText(TElXMLCustomFormatter.class, formatter, Result, XPath, getXPath(), (short) 0);
		return Result;
	}

	public void setXPath(String value)
	{
		this.FXPath = value;
	}

	@Override
	public short transformData(obnorix.XML.TElXMLDOMNode contextNode, obnorix.XML.TElXMLDOMNode node)
	{
		short Result = 0;
		TElXMLNodeSet SelectedNodes = null;
		String XPathExpression = "";
		obnorix.XML.TElXMLDOMNode[] ParentNodes = new obnorix.XML.TElXMLDOMNode[0];
int i = 0;

		this.clearData();
		if (contextNode != null)
		{
			this.updateKnownNamespaceURIs();
			// With an empty expression, every node, attribute and namespace node is selected;
			// otherwise the expression is wrapped as a predicate, so "not(self::a)" becomes "(//.
			// | //@* | //namespace::*)[not(self::a)]".
			if ((getXPath() == null ? 0 : getXPath().length()) <= 0)
				XPathExpression = "(//. | //@* | //namespace::*)";
			else
			{
String[] expressionHolder = new String[1];
				ArrayHelper.initStrings(expressionHolder, 0);
				expressionHolder[0] = "";
				String[] parts = new String[3];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = "(//. | //@* | //namespace::*)[";
				parts[1] = this.getXPath();
				parts[2] = "]";
				ArrayHelper.concatArray(expressionHolder, parts);
XPathExpression = expressionHolder[0];
			}

			// Evaluation uses the rebuilt full namespace map and routes custom functions to
			// handleCustomFunction.
			SelectedNodes =  SBXMLTransform.selectNodes(contextNode, XPathExpression, this.FFullNamespaceMap, new TSBXPathCustomFunctionEvent(this, "handleCustomFunction", new Class[]{EventSender.class, String.class, ArrayList[].class}));
			// The scan runs from the last index down to 0, so deleting entry i never shifts an
			// entry still to be visited.
			i = (SelectedNodes.getCount() - 1);
			if (i >= 0)
			{
				i = i + 1;
				do
				{
					i--;
					// The condition removes document nodes, document type nodes, and element nodes
					// whose name equals a single space.
					if ((SelectedNodes.getNode(i) instanceof obnorix.XML.TElXMLDOMDocument) || (SelectedNodes.getNode(i) instanceof obnorix.XML.TElXMLDOMDocumentType) || (SelectedNodes.getNode(i) instanceof obnorix.XML.TElXMLDOMElement) && ArrayHelper.compareStrings(SelectedNodes.getNode(i).getNodeName(), " ") == 0)
					{
						SelectedNodes.delete(i);
					}
				}
				while (!(i <= 0));
			}

			ParentNodes = (obnorix.XML.TElXMLDOMNode[]) ArrayHelper.resizeArray(ParentNodes, new obnorix.XML.TElXMLDOMNode[SelectedNodes.getCount()], false, true);
			int lastIndex = (int)(SelectedNodes.getCount() - 1);
for (int j = 0, last = lastIndex; j <= last; j++)
			{
				// The context node gets the caller-supplied node as its reference when one is
				// given; every other node uses its DOM parent.
				if (SelectedNodes.getNode(j) == contextNode && node != null)
					ParentNodes[j] = node;
				else
					ParentNodes[j] = SelectedNodes.getNode(j).getParentNode();
			}

TElXMLDOMNodeList[] transformedNodesHolder = new TElXMLDOMNodeList[1];
									transformedNodesHolder[0] = FTransformedNodes;
TElXMLDOMNode[][] referenceNodesHolder = new obnorix.XML.TElXMLDOMNode[1][];
									ArrayHelper.initArrays(referenceNodesHolder, 0);
									referenceNodesHolder[0] = FReferenceNodes;
													  // FTransformedNodes and FReferenceNodes are passed
													  // in one-element holders and read back, because
													  // convertNodesToList may replace them.
													  SBXMLTransform.convertNodesToList(SelectedNodes, ParentNodes, transformedNodesHolder, referenceNodesHolder);
FTransformedNodes = transformedNodesHolder[0];
FReferenceNodes = referenceNodesHolder[0];
Object[] setHolder = new Object[]{SelectedNodes};
			SBUtils.freeAndNil(setHolder);
SelectedNodes = (TElXMLNodeSet) setHolder[0];
		}

		// Returns the same code whether or not a context node was given.
		Result = 4;
		return Result;
	}

	@Override
	public short transformData(obnorix.XML.TElXMLDOMNodeList contextNodes, obnorix.XML.TElXMLDOMNode[] nodes)
	{
		short Result = 0;
		TElXMLNodeSet SelectedNodes = null;
		String XPathExpression = "";
		TElXMLNodeSet TempNode = null;
		obnorix.XML.TElXMLDOMNode[] ParentNodes = new obnorix.XML.TElXMLDOMNode[0];
int k = 0;
		int Size = 0;
		boolean Found = false;

		this.clearData();
		if (contextNodes != null)
		{
			// Namespaces are rebuilt once, then every context node is evaluated with the same
			// expression and map.
			this.updateKnownNamespaceURIs();
			if ((getXPath() == null ? 0 : getXPath().length()) <= 0)
				XPathExpression = "(//. | //@* | //namespace::*)";
			else
			{
String[] expressionHolder = new String[1];
				ArrayHelper.initStrings(expressionHolder, 0);
				expressionHolder[0] = "";
				String[] parts = new String[3];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = "(//. | //@* | //namespace::*)[";
				parts[1] = this.getXPath();
				parts[2] = "]";
				ArrayHelper.concatArray(expressionHolder, parts);
XPathExpression = expressionHolder[0];
			}

try 
{
				// Accumulates the union of matches across all context nodes; ParentNodes grows in
				// step with it.
				SelectedNodes = new  TElXMLNodeSet(false);
				ParentNodes = new obnorix.XML.TElXMLDOMNode[0];
				int lastContextIndex = (int)(contextNodes.getLength() - 1);
for (int i = 0, lastI = lastContextIndex; i <= lastI; i++)
				{
					TempNode =  SBXMLTransform.selectNodes(contextNodes.getItem(i), XPathExpression, this.FFullNamespaceMap, new TSBXPathCustomFunctionEvent(this, "handleCustomFunction", new Class[]{EventSender.class, String.class, ArrayList[].class}));
					if (TempNode != null)
					{
						k = (TempNode.getCount() - 1);
						if (k >= 0)
						{
							k = k + 1;
							do
							{
								k--;
								// Besides the exclusions used in the single-node overload, a node
								// already selected from an earlier context node is dropped, so
								// each node appears only once.
								if (SelectedNodes.hasNode(TempNode.getNode(k)) || (TempNode.getNode(k) instanceof obnorix.XML.TElXMLDOMDocument) || (TempNode.getNode(k) instanceof obnorix.XML.TElXMLDOMDocumentType) || (TempNode.getNode(k) instanceof obnorix.XML.TElXMLDOMElement) && ArrayHelper.compareStrings(TempNode.getNode(k).getNodeName(), " ") == 0)
								{
									TempNode.delete(k);
								}
							}
							while (!(k <= 0));
						}

						Size = ParentNodes != null ? ParentNodes.length : 0;
						// Size is the count already stored, so this context node's matches fill
						// slots Size to Size+count-1; for example, 3 earlier nodes plus 2 new ones
						// fill slots 3 and 4.
						ParentNodes = (obnorix.XML.TElXMLDOMNode[]) ArrayHelper.resizeArray(ParentNodes, new obnorix.XML.TElXMLDOMNode[Size + TempNode.getCount()], false, true);
						int lastSelectedIndex = (int)(TempNode.getCount() - 1);
for (int j = 0, lastJ = lastSelectedIndex; j <= lastJ; j++)
						{
							SelectedNodes.add(TempNode.getNode(j));
							Found = false;
							int lastSearchIndex = (int)(contextNodes.getLength() - 1);
// Searches contextNodes for the selected node; on a match, k keeps its index so that nodes[k] can
// serve as its reference.
for (int n = 0, lastN = lastSearchIndex; n <= lastN; n++)
							{
								if (contextNodes.getItem(n) == TempNode.getNode(j))
								{
									Found = true;
									k = n;
									break;
								}

							}

							// The reference falls back to the DOM parent when the node is not a
							// context node or no nodes array was given; otherwise nodes must have
							// an entry at the matching context index.
							if ( !Found || (nodes != null ? nodes.length : 0) == 0)
								ParentNodes[Size + j] = TempNode.getNode(j).getParentNode();
							else
								ParentNodes[Size + j] = nodes[k];
						}

Object[] tempSetHolder = new Object[]{TempNode};
					SBUtils.freeAndNil(tempSetHolder);
TempNode = (TElXMLNodeSet) tempSetHolder[0];
					}
				}

TElXMLDOMNodeList[] transformedNodesHolder = new TElXMLDOMNodeList[1];
									transformedNodesHolder[0] = FTransformedNodes;
TElXMLDOMNode[][] referenceNodesHolder = new obnorix.XML.TElXMLDOMNode[1][];
									ArrayHelper.initArrays(referenceNodesHolder, 0);
									referenceNodesHolder[0] = FReferenceNodes;
													  SBXMLTransform.convertNodesToList(SelectedNodes, ParentNodes, transformedNodesHolder, referenceNodesHolder);
FTransformedNodes = transformedNodesHolder[0];
FReferenceNodes = referenceNodesHolder[0];
Object[] setHolder = new Object[]{SelectedNodes};
			SBUtils.freeAndNil(setHolder);
SelectedNodes = (TElXMLNodeSet) setHolder[0];
			} finally {String[] expressionHolder = new String[1];
							ArrayHelper.initStrings(expressionHolder, 0);
							expressionHolder[0] = XPathExpression;
							SBUtils.releaseString(expressionHolder);
}

		}

		Result = 4;
		return Result;
	}

	@Override
	public short transformData(byte[] data)
	{
		this.clearData();
		try 
{
			// Any document loaded by an earlier call is freed before the new data is parsed.
			Object[] documentHolder = new Object[]{this.FLoadedDocument};
			SBUtils.freeAndNil(documentHolder);
this.FLoadedDocument = (obnorix.XML.TElXMLDOMDocument) documentHolder[0];
			FLoadedDocument =  SBXMLTransform.loadDocumentFromData(data);
			// The parsed document element becomes the single context node, with no reference
			// override.
			return transformData(FLoadedDocument.getDocumentElement(), null);
		}
		catch (java.lang.Exception e) {
            // If the default handler does not claim the exception, it is wrapped in a transform
            // error carrying the original message; otherwise it is rethrown.
            if (!( SBBaseClasses.defaultExceptionHandler(e) ))
                throw new obnorix.XML.EElXMLTransformError(725514, "Cann't apply {0} transform to binary data. ({1})", "XPath", e.getMessage());
            else
                throw e;
        }
	}

	/**
	 * Rebuilds FFullNamespaceMap on every call. Prefixes from FNamespaceMap come first, then
	 * declarations from the transform element and its ancestors.
	 */
	public final void updateKnownNamespaceURIs()
	{
obnorix.XML.TElXMLDOMNode CurrentNode = null;
		String t = "";
		String ns = "";

		this.FFullNamespaceMap.clear();
		int lastIndex = (int)(this.FNamespaceMap.getCount() - 1);
for (int i = 0, last = lastIndex; i <= last; i++)
			{
				t = this.FNamespaceMap.getPrefix(i);
				// Empty prefixes are never copied, so a default namespace is not part of the
				// evaluation map.
				if ((t == null ? 0 : t.length()) > 0)
					this.FFullNamespaceMap.addNamespace(this.FNamespaceMap.getPrefix(i), this.FNamespaceMap.getURI(i));
			}

		// Collect namespace declarations from the transform element and its ancestors
		if (FXMLElement != null && FXPathXMLElement != null)
		{
			// The walk starts at FXMLElement itself, so declarations on the transform element
			// are collected too.
			CurrentNode = FXMLElement;
			for (; CurrentNode != null; CurrentNode = CurrentNode.getParentNode())
			{
				// Node type 1 is an element node; other node types on the ancestor chain, such as
				// the document, are passed over.
				if (CurrentNode.getNodeType() == 1)
				{
					int n = ((obnorix.XML.TElXMLDOMElement)CurrentNode).getAttributes().getCount();
					if (n > 0)
					{
						int lastAttrIndex = (int)(n - 1);
for (int j = 0; j <= lastAttrIndex; j++)
						{
							if (ArrayHelper.compareStrings(((obnorix.XML.TElXMLDOMElement)CurrentNode).getAttributes().getItem_2(j).getPrefix(), "xmlns") == 0)
							{
								t = ((obnorix.XML.TElXMLDOMElement)CurrentNode).getAttributes().getItem_2(j).getLocalName();
								ns = ((obnorix.XML.TElXMLDOMElement)CurrentNode).getAttributes().getItem_2(j).getNodeValue();
								// A prefix already in the map is not replaced, so entries from
								// FNamespaceMap, and then declarations nearer the transform
								// element, win over those further up.
								if ((t == null ? 0 : t.length()) > 0)
									if ((this.FFullNamespaceMap.findNamespace(t) == null ? 0 : this.FFullNamespaceMap.findNamespace(t).length()) == 0)
										this.FFullNamespaceMap.addNamespace(t, ns);
							}

						}

					}

				}

			}

		}

String[] prefixHolder = new String[1];
		ArrayHelper.initStrings(prefixHolder, 0);
		prefixHolder[0] = t;
		SBUtils.releaseString(prefixHolder);
String[] uriHolder = new String[1];
		ArrayHelper.initStrings(uriHolder, 0);
		uriHolder[0] = ns;
		SBUtils.releaseString(uriHolder);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public static final class __fpc_virtualclassmethod_pv_t246 extends MethodPointer
	{
		public __fpc_virtualclassmethod_pv_t246()
		{
			super();
		}

		public __fpc_virtualclassmethod_pv_t246(Object _data, String _methodName, Class[] _parameterTypes)
		{
			super(_data, _methodName, _parameterTypes);
		}

		public __fpc_virtualclassmethod_pv_t246(ClassTypeDescriptor ACTD)
		{
			super(ACTD);
		}

		public final TElXMLXPathTransform invoke()
		{
			return (TElXMLXPathTransform)invokeObjectFunc(new Object[0]);
		}

	}

	public static TElXMLXPathTransform create__fpcvirtualclassmethod__(Class Self)
	{
		return new  TElXMLXPathTransform();
	}
	/**
	 * A method pointer is bound to create__fpcvirtualclassmethod__ on Self, deep-copied into
	 * _Virtuals and invoked, and the resulting instance is returned.
	 */
	public static TElXMLXPathTransform create(Class Self)
	{
		__fpc_virtualclassmethod_pv_t246 _Virtuals = new __fpc_virtualclassmethod_pv_t246();
		new __fpc_virtualclassmethod_pv_t246(Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(_Virtuals);
		return _Virtuals.invoke();
	}

	public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class Self)
	{
		String Result = "";
		// The default algorithm URI is the default version of the xmlXPath identifier.
		Result = SBXMLDefs.xmlXPath.getDefaultVersion();
		return Result;
	}
	public static String getDefaultTransformAlgorithmURI(Class Self)
	{
		String Result = "";
		// Delegates to the base class with Self, which decides which implementation supplies the
		// value.
		Result = TElXMLTransform.getDefaultTransformAlgorithmURI(Self);
		return Result;
	}

	public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class Self, String xmlNamespaceURI)
	{
		boolean Result = false;
		// Supported only when the URI matches the xmlXPath identifier.
		Result = SBXMLDefs.xmlXPath.isEqual(xmlNamespaceURI);
		return Result;
	}
	public static boolean isTransformAlgorithmSupported(Class Self, String xmlNamespaceURI)
	{
		boolean Result = false;
		Result = TElXMLTransform.isTransformAlgorithmSupported(Self,xmlNamespaceURI);
		return Result;
	}
}

/*
 * Turns a DOM node, a node list or raw bytes into UTF-8 canonical XML, choosing the variant from a
 * short method code that setCanonicalizationMethod keeps paired with FTransformAlgorithmURI.
 * loadFromXML reads that URI, and for codes 3 and 4 an InclusiveNamespaces child, from a transform
 * element, and saveToXML writes the same shape back. The transformData overloads pass the code,
 * and where needed the prefix list, to the DOM canonicalizer. The setter empties the prefix list
 * for any code other than 3 or 4, and concatTransforms lets consecutive transforms of this type
 * fold into one.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.EnumSet;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

public class TElXMLC14NTransform extends TElXMLTransform
{
	/**
	 * Method code: the setter accepts 1 through 7 and derives the algorithm URI from it, while
	 * concatTransforms and clone_2 write this field directly without that check.
	 */
	protected short FCanonicalizationMethod;
	/**
	 * Space-separated prefix list, meaningful only for codes 3 and 4; concatTransforms appends to
	 * it with a single space.
	 */
	protected String FInclNSPrefixList;
	/**
	 * Prefix bound to the InclusiveNamespaces namespace when saveToXML writes that element.
	 */
	protected String FExclCanonPrefix;

	public TElXMLC14NTransform() {
		// EnumSet.range is inclusive, so every property from tpConcatenate through
		// tpC14NCommutative in enum order is set.
		ArrayHelper.copySet(EnumSet.range(TransformProperty.tpConcatenate, TransformProperty.tpC14NCommutative), this.FTransformProperties);
		// Code 1 also sets FTransformAlgorithmURI to xmlCanonicalization's default version; the
		// prefix fields are assigned after the setter, so the list ends as EmptyXMLString.
		this.setCanonicalizationMethod((short)1);
		this.FInclNSPrefixList = SBXMLDefs.EmptyXMLString;
		this.FExclCanonPrefix = "ec";
	}

	/**
	 * Same as the no-argument constructor with a caller-chosen code; a code outside 1..7 throws
	 * 725057 before the prefix fields are set.
	 */
	public TElXMLC14NTransform(short canonicalizationMethod) {
		ArrayHelper.copySet(EnumSet.range(TransformProperty.tpConcatenate, TransformProperty.tpC14NCommutative), this.FTransformProperties);
		this.setCanonicalizationMethod(canonicalizationMethod);
		this.FInclNSPrefixList = SBXMLDefs.EmptyXMLString;
		this.FExclCanonPrefix = "ec";
	}

	@Override
	public void Destroy() {
		// Each string field goes through SBUtils.releaseString in a one-element holder, and the
		// field then takes whatever the slot holds; the base class is torn down last.
		String[] holder = new String[1];
		ArrayHelper.initStringArray(holder, 0);
		holder[0] = this.FInclNSPrefixList;
		SBUtils.releaseString(holder);
		this.FInclNSPrefixList = holder[0];
		String[] holder1 = new String[1];
		ArrayHelper.initStringArray(holder1, 0);
		holder1[0] = this.FExclCanonPrefix;
		SBUtils.releaseString(holder1);
		this.FExclCanonPrefix = holder1[0];
		super.Destroy();
	}

	// Dispatches through reflection to create__fpcvirtualclassmethod__ of the given class.
	public static TElXMLC14NTransform create(Class cls) { 
		// The invoker is built for cls, deep-copied into call and invoked; invoke casts the
		// returned object to this type.
		VirtualClassMethodCall call = new VirtualClassMethodCall();
		new VirtualClassMethodCall(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(call);
		return call.invoke();
	}

	/**
	 * Target reached through create; it ignores cls and builds a code-1 instance.
	 */
	public static TElXMLC14NTransform create__fpcvirtualclassmethod__(Class cls) { 
		return new TElXMLC14NTransform();
	}

	/**
	 * Delegates to TElXMLTransform's static version with the same cls.
	 */
	public static String getDefaultTransformAlgorithmURI(Class cls) { 
		return TElXMLTransform.getDefaultTransformAlgorithmURI(cls);
	}

	public static boolean isTransformAlgorithmSupported(Class cls, String algorithmURI) { 
		return TElXMLTransform.isTransformAlgorithmSupported(cls, algorithmURI);
	}

	/**
	 * Same URI the no-argument constructor ends up with through code 1.
	 */
	public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class cls) { 
		return SBXMLDefs.xmlCanonicalization.getDefaultVersion();
	}

	public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class cls, String algorithmURI) {
		// Accepts the six constants loadFromXML maps to codes 1, 2, 6, 7, 3 and 4, plus the
		// minimal literal for code 5; constants compare through isEqual, the literal through exact
		// String.equals.
		return SBXMLDefs.xmlCanonicalization.isEqual(algorithmURI) ||
			SBXMLDefs.xmlCanonicalizationWithComments.isEqual(algorithmURI) ||
			SBXMLDefs.xmlCanonicalization_v1_1.isEqual(algorithmURI) ||
			SBXMLDefs.xmlCanonicalizationWithComments_v1_1.isEqual(algorithmURI) ||
			SBXMLDefs.xmlCanonicalizationExcl.isEqual(algorithmURI) ||
			SBXMLDefs.xmlCanonicalizationExclWithComments.isEqual(algorithmURI) ||
			"http://www.w3.org/2000/09/xmldsig#minimal".equals(algorithmURI);
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element) {
		// Code and prefix list are reset before parsing, so a load that throws leaves code 1 and
		// an empty list.
		this.clear();
		if (element == null)
			throw new EElXMLTransformError(725003, "No XML element available.");
		// The Algorithm attribute picks the code, e.g. the xmlCanonicalization_v1_1 value gives 6;
		// the setter then overwrites FTransformAlgorithmURI with that constant's default version.
		this.FTransformAlgorithmURI = element.getAttribStrings("Algorithm");
		if (SBXMLDefs.xmlCanonicalization.isEqual(this.FTransformAlgorithmURI))
			this.setCanonicalizationMethod((short)1);
		else {
			if (SBXMLDefs.xmlCanonicalizationWithComments.isEqual(this.FTransformAlgorithmURI))
				this.setCanonicalizationMethod((short)2);
			else {
				if (SBXMLDefs.xmlCanonicalization_v1_1.isEqual(this.FTransformAlgorithmURI))
					this.setCanonicalizationMethod((short)6);
				else {
					if (SBXMLDefs.xmlCanonicalizationWithComments_v1_1.isEqual(this.FTransformAlgorithmURI))
						this.setCanonicalizationMethod((short)7);
					else {
						if ("http://www.w3.org/2000/09/xmldsig#minimal".equals(this.FTransformAlgorithmURI))
							this.setCanonicalizationMethod((short)5);
						else {
							// Only codes 3 and 4 go on to store FXMLElement and read children;
							// codes 1, 2, 5, 6 and 7 end without either, and an unmatched URI
							// throws 725508.
							if (!(SBXMLDefs.xmlCanonicalizationExcl.isEqual(this.FTransformAlgorithmURI))) {
								if (SBXMLDefs.xmlCanonicalizationExclWithComments.isEqual(this.FTransformAlgorithmURI))
									this.setCanonicalizationMethod((short)4);
								else
									throw new EElXMLTransformError(725508, "Bad transform algorithm.");
							}
							else
								this.setCanonicalizationMethod((short)3);
							// Assigned directly here, whereas clone_2 goes through setXMLElement.
							this.FXMLElement = element;
							TElXMLDOMNode child = element.getFirstChild();
							while (child != null) {
								// An InclusiveNamespaces element in the same namespace literal
								// saveToXML uses sets the prefix list, the last one winning if
								// several appear; children of node types 3 and 8 are skipped and
								// any other child throws 725009.
								if ((child.getNodeType() == 1) && child.getLocalName().equals("InclusiveNamespaces") && child.getNamespaceURI().equals("http://www.w3.org/2001/10/xml-exc-c14n#"))
									this.setInclusiveNamespacesPrefixList(((TElXMLDOMElement)child).getAttribStrings("PrefixList"));
								else
									if (!((child.getNodeType() == 3) || (child.getNodeType() == 8)))
										throw new EElXMLTransformError(725009, "Invalid XML element.");
								child = child.getNextSibling();
							}
							return;
						}
					}
				}
			}
		}
	}

	@Override
	public short transformData(TElXMLDOMNode root, TElXMLDOMNode rootForURI) {
		// Output is cleared first, so a null root yields no data yet still returns 1.
		this.clearData();
		if (root != null) {
			String outerXML;
			// Codes 3 and 4 pass the prefix list; other codes ignore it, and an element root also
			// receives rootForURI.
			if ((this.getCanonicalizationMethod() == 3) || (this.getCanonicalizationMethod() == 4))
				outerXML = root.getOuterXMLCanonical(this.getCanonicalizationMethod(), this.getInclusiveNamespacesPrefixList());
			else {
				if (!(root instanceof TElXMLDOMElement))
					outerXML = root.getOuterXMLCanonical(this.getCanonicalizationMethod());
				else
					outerXML = ((TElXMLDOMElement)root).getOuterXMLCanonical(this.getCanonicalizationMethod(), rootForURI);
			}
			// The intermediate string is released in finally even when UTF-8 conversion throws.
			try {
				this.FTransformedData = SBStrUtils.strToUTF8(outerXML);
			}
			finally {
				{ String[] holder = new String[1]; ArrayHelper.initStringArray(holder, 0); holder[0] = outerXML; SBUtils.releaseString(holder); };
			}
		}
		return 1;
	}

	@Override
	public short transformData(TElXMLDOMNodeList nodes, TElXMLDOMNode[] stopNodes) {
		this.clearData();
		// Unlike the single-node overload, the prefix list is passed for every code, and stopNodes
		// goes to transformNodesToData.
		if (nodes != null)
			this.FTransformedData = SBXMLTransform.transformNodesToData(nodes, stopNodes, this.getCanonicalizationMethod(), this.getInclusiveNamespacesPrefixList());
		return 1;
	}

	@Override
	public short transformData(byte[] buffer) {
		this.clearData();
		try {
			// The bytes are parsed into a temporary document whose document element is
			// canonicalized with no rootForURI; the document is freed in finally after that result
			// is computed.
			TElXMLDOMDocument document = SBXMLTransform.loadDocumentFromData(buffer);
			try {
				return this.transformData(document.getDocumentElement(), null);
			}
			finally {
				Object[] docHolder = new Object[1];
			    docHolder[0] = document;
			    SBUtils.freeAndNil(docHolder);
			    document = (TElXMLDOMDocument)docHolder[0];
			}
		}
		catch (Exception e) {
			// If the default handler returns false the failure is rewrapped as 725514 with the
			// cause's message; otherwise the original exception propagates.
			if (!SBBaseClasses.defaultExceptionHandler(e, ""))
				throw new EElXMLTransformError(725514, "Cann't apply {0} transform to binary data. ({1})", "C14N", e.getMessage());
			throw e;
		}
	}

	@Override
	public TElXMLTransform clone_2() {
		// The copy starts from constructor state, then takes each field directly, so the code
		// skips the setter's check and the prefix list is kept even if the code is not 3 or 4.
		TElXMLC14NTransform result = new TElXMLC14NTransform();
		result.FTransformAlgorithmURI = this.FTransformAlgorithmURI;
		result.setXMLElement(this.FXMLElement);
		result.FCanonicalizationMethod = this.FCanonicalizationMethod;
		result.FInclNSPrefixList = this.FInclNSPrefixList;
		result.FExclCanonPrefix = this.FExclCanonPrefix;
		return result;
	}

	// Merges a following C14N transform into this one when the two methods are compatible.
	@Override
	public boolean concatTransforms(TElXMLTransform transform, boolean performClone) {
		// Returns true when transform can be folded into this one, updating code and list in
		// place.
		boolean Result = false;
		if (!(transform instanceof TElXMLC14NTransform))
			return Result;
		TElXMLC14NTransform C14NTransform = (TElXMLC14NTransform)transform;
		short NewCanonicalizationMethod = C14NTransform.FCanonicalizationMethod;
		// A following code 1 always wins, resetting this to code 1 with an empty list.
		if (NewCanonicalizationMethod == 1) {
			this.FCanonicalizationMethod = 1;
			this.FInclNSPrefixList = "";
			Result = true;
			return Result;
		}
		// Negative codes return false; codes above 7 reach default and also return false.
		if (this.FCanonicalizationMethod < 0)
			return Result;
		switch (this.FCanonicalizationMethod) {
			// Code 0 adopts the other's code and list outright.
			case 0:
			{
				this.FCanonicalizationMethod = NewCanonicalizationMethod;
				this.FInclNSPrefixList = C14NTransform.FInclNSPrefixList;
				Result = true;
				break;
			}
			case 1:
			{
				// From 1 only 2 is accepted, upgrading to 2; 2 accepts only 2.
				if (NewCanonicalizationMethod == 2) {
					this.FCanonicalizationMethod = 2;
					this.FInclNSPrefixList = "";
					Result = true;
				}
				break;
			}
			case 2:
			{
				if (NewCanonicalizationMethod == 2) {
					this.FInclNSPrefixList = "";
					Result = true;
				}
				break;
			}
			case 3:
			{
				// Codes 3 and 4 accept only the same code and append a non-empty other list, e.g.
				// "a b" plus "c" gives "a b c", while an empty own list gives " c".
				if (NewCanonicalizationMethod == 3) {
					if ((C14NTransform.FInclNSPrefixList != null) && (C14NTransform.FInclNSPrefixList).length() > 0) {
						this.FInclNSPrefixList = this.FInclNSPrefixList + " " + C14NTransform.FInclNSPrefixList;
					}
					Result = true;
				}
				break;
			}
			case 4:
			{
				if (NewCanonicalizationMethod == 4) {
					if ((C14NTransform.FInclNSPrefixList != null) && (C14NTransform.FInclNSPrefixList).length() > 0) {
						this.FInclNSPrefixList = this.FInclNSPrefixList + " " + C14NTransform.FInclNSPrefixList;
					}
					Result = true;
				}
				break;
			}
			case 5:
			{
				// Code 5 takes any non-zero code with its list and returns true in every case.
				if (NewCanonicalizationMethod != 0) {
					this.FCanonicalizationMethod = NewCanonicalizationMethod;
					this.FInclNSPrefixList = C14NTransform.FInclNSPrefixList;
				}
				Result = true;
				break;
			}
			case 6:
			{
				// From 6 only 7 is accepted, upgrading to 7; 7 accepts only 7.
				if (NewCanonicalizationMethod == 7) {
					this.FCanonicalizationMethod = 7;
					this.FInclNSPrefixList = "";
					Result = true;
				}
				break;
			}
			case 7:
			{
				if (NewCanonicalizationMethod == 7) {
					this.FInclNSPrefixList = "";
					Result = true;
				}
				break;
			}
			default: break;
		}
		return Result;
	}

	@Override
	public void clear() {
		super.clear();
		// Resets by field write, so unlike the setter it leaves FTransformAlgorithmURI as
		// super.clear left it.
		FCanonicalizationMethod = 1;
		FInclNSPrefixList = SBXMLDefs.EmptyXMLString;
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter Format) {
		TElXMLDOMElement transformElement = super.saveToXML(document, Format);
		// Only codes 3 and 4 with a non-empty list add an InclusiveNamespaces child bound to
		// FExclCanonPrefix and carrying PrefixList, the shape loadFromXML reads back.
		if ((this.getCanonicalizationMethod() == 3) || (this.getCanonicalizationMethod() == 4)) {
			String prefixList = this.getInclusiveNamespacesPrefixList();
			if ((prefixList != null) && (prefixList.length() > 0)) {
				TElXMLDOMElement InclusiveNamespacesElement = document.createElementNS("http://www.w3.org/2001/10/xml-exc-c14n#", "InclusiveNamespaces");
				SBXMLUtils.addPrefixes(InclusiveNamespacesElement, this.FExclCanonPrefix, "http://www.w3.org/2001/10/xml-exc-c14n#");
				InclusiveNamespacesElement.setAttribStrings("PrefixList", this.getInclusiveNamespacesPrefixList());
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Format, transformElement, InclusiveNamespacesElement);
			}
		}
		return transformElement;
	}

	public short getCanonicalizationMethod() {
		return this.FCanonicalizationMethod;
	}
	/**
	 * Code 0 throws before the field is written; any other value is stored first and only then
	 * checked by the switch, whose default throws 725057. Codes other than 3 and 4 empty the
	 * prefix list, and each accepted code rewrites FTransformAlgorithmURI.
	 */
	public final void setCanonicalizationMethod(short value) {
		if (value == 0)
			throw new EElXMLTransformError(725057, "Bad canonicalization method.");
		this.FCanonicalizationMethod = value;
		if ((this.getCanonicalizationMethod() != 3) && (this.getCanonicalizationMethod() != 4))
			this.FInclNSPrefixList = "";
		switch (this.getCanonicalizationMethod()) {
			case 1:
			{
				this.FTransformAlgorithmURI = SBXMLDefs.xmlCanonicalization.getDefaultVersion();
				break;
			}
			case 2:
			{
				this.FTransformAlgorithmURI = SBXMLDefs.xmlCanonicalizationWithComments.getDefaultVersion();
				break;
			}
			case 5:
			{
				this.FTransformAlgorithmURI = "http://www.w3.org/2000/09/xmldsig#minimal";
				break;
			}
			case 3:
			{
				this.FTransformAlgorithmURI = SBXMLDefs.xmlCanonicalizationExcl.getDefaultVersion();
				break;
			}
			case 4:
			{
				this.FTransformAlgorithmURI = SBXMLDefs.xmlCanonicalizationExclWithComments.getDefaultVersion();
				break;
			}
			case 6:
			{
				this.FTransformAlgorithmURI = SBXMLDefs.xmlCanonicalization_v1_1.getDefaultVersion();
				break;
			}
			case 7:
			{
				this.FTransformAlgorithmURI = SBXMLDefs.xmlCanonicalizationWithComments_v1_1.getDefaultVersion();
				break;
			}
			default: throw new EElXMLTransformError(725057, "Bad canonicalization method.");
		}
	}

	public String getExclusiveCanonicalizationPrefix() {
		return this.FExclCanonPrefix;
	}
	/**
	 * Stored as given; read only by saveToXML when it binds the InclusiveNamespaces namespace.
	 */
	public void setExclusiveCanonicalizationPrefix(String value) {
		this.FExclCanonPrefix = value;
	}

	public String getInclusiveNamespacesPrefixList() {
		return this.FInclNSPrefixList;
	}
	public final void setInclusiveNamespacesPrefixList(String value) {
		// Throws 724996 unless the code is 3 or 4, so the code must be set before the list, as
		// loadFromXML does.
		if ((this.getCanonicalizationMethod() != 3) && (this.getCanonicalizationMethod() != 4))
			throw new EElXMLTransformError(724996, "Canonicalization method doesn't support InclusiveNamespaces PrefixList.");
		this.FInclNSPrefixList = value;
	}
	static {
		// Runs the empty helper once when the class loads.
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}
	/**
	 * Typed invoker used by create; invoke passes an empty argument array and casts the returned
	 * object.
	 */
	public static final class VirtualClassMethodCall extends VirtualClassMethodInvoker {
		public VirtualClassMethodCall(MethodRecord mRec) { super(mRec); }
		public VirtualClassMethodCall(Object object, String name, Class[] types) { super(object, name, types); }
		public VirtualClassMethodCall() {}
		public final TElXMLC14NTransform invoke() { 
			return (TElXMLC14NTransform)invokeObjectFunc(new Object[0]);
		}
	}
}

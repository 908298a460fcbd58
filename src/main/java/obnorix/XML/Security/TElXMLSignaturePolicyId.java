/*
 * Models an AdES signature policy identifier: a policy object identifier, a digest of the policy,
 * an optional transform chain and a list of policy qualifiers, each held as a child object created
 * by the versioned constructors. loadFromXML looks up each child by local name in the object's
 * namespace and delegates to that child's own loader. saveToXML writes them in the fixed order
 * SigPolicyId, Transforms, SigPolicyHash, SigPolicyQualifiers. assign copies from another instance
 * and clones its transform chain, and create builds instances through a reflective class-level
 * dispatch on the class passed in.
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

public class TElXMLSignaturePolicyId extends TElXMLAdESElement
{
	static public void fpc_init_typed_consts_helper()
	{
	}

	static
	{

		fpc_init_typed_consts_helper();
	}

	/**
	 * A reflective handle to the named static method of cls is copied into a fresh invoker and
	 * called with the remaining arguments; invoke casts whatever that method returns to this type.
	 */
	static public TElXMLSignaturePolicyId create(Class cls, short aVersion, String AName, boolean IsNamed)
	{
		// Dispatches to create__fpcvirtualclassmethod__ of the given class through reflection
		TElXMLSignaturePolicyId.CreateInvoker invoker = new TElXMLSignaturePolicyId.CreateInvoker();
		new TElXMLSignaturePolicyId.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]
		{ Class.class, short.class, String.class, boolean.class }).fpcDeepCopy(invoker);
		return invoker.invoke(aVersion, AName, IsNamed);
	}

	/**
	 * Reached by name through create; returns a plain instance of this class with the given
	 * version, name and naming flag.
	 */
	static public TElXMLSignaturePolicyId create__fpcvirtualclassmethod__(Class cls, short aVersion, String AName, boolean IsNamed)
	{
		return new TElXMLSignaturePolicyId(aVersion, AName, IsNamed);
	}

	protected TElXMLObjectIdentifier FSigPolicyId;
	protected TElXMLDigestAlgAndValue FSigPolicyHash;
	protected TElXMLAnyTypeList FSigPolicyQualifiers;
	protected TElXMLTransformChain FTransformChain;

	/**
	 * Leaves the four child fields unset; only the versioned constructors create them, and clear,
	 * isEmpty, assign, loadFromXML and saveToXML use them without null checks, so those need an
	 * instance built with a version.
	 */
	public TElXMLSignaturePolicyId()
	{
		super();
	}

	public TElXMLSignaturePolicyId(short aVersion)
	{
		super(aVersion, "SignaturePolicyId", false);
		this.FSigPolicyId = new TElXMLObjectIdentifier(aVersion, "SigPolicyId");
		this.FSigPolicyHash = new TElXMLDigestAlgAndValue(aVersion, "SigPolicyHash");
		this.FSigPolicyQualifiers = new TElXMLAnyTypeList();
		// FNamespaceURI is read after super(), so the transform chain takes the namespace the base
		// constructor set for this version.
		this.FTransformChain = new TElXMLTransformChain(FNamespaceURI);
	}

	public TElXMLSignaturePolicyId(short aVersion, String AName)
	{
		super(aVersion, AName, false);
		this.FSigPolicyId = new TElXMLObjectIdentifier(aVersion, "SigPolicyId");
		this.FSigPolicyHash = new TElXMLDigestAlgAndValue(aVersion, "SigPolicyHash");
		this.FSigPolicyQualifiers = new TElXMLAnyTypeList();
		this.FTransformChain = new TElXMLTransformChain(FNamespaceURI);
	}

	public TElXMLSignaturePolicyId(short aVersion, String AName, boolean IsNamed)
	{
		super(aVersion, AName, IsNamed);
		this.FSigPolicyId = new TElXMLObjectIdentifier(aVersion, "SigPolicyId");
		this.FSigPolicyHash = new TElXMLDigestAlgAndValue(aVersion, "SigPolicyHash");
		this.FSigPolicyQualifiers = new TElXMLAnyTypeList();
		this.FTransformChain = new TElXMLTransformChain(FNamespaceURI);
	}

	public void Destroy()
	{
		Object[] tempobj_ = new Object[1];
		tempobj_[0] = FTransformChain;
		SBUtils.freeAndNil(tempobj_);
		FTransformChain = (TElXMLTransformChain) tempobj_[0];
		tempobj_[0] = FSigPolicyQualifiers;
		SBUtils.freeAndNil(tempobj_);
		FSigPolicyQualifiers = (TElXMLAnyTypeList) tempobj_[0];
		tempobj_[0] = FSigPolicyHash;
		SBUtils.freeAndNil(tempobj_);
		FSigPolicyHash = (TElXMLDigestAlgAndValue) tempobj_[0];
		tempobj_[0] = FSigPolicyId;
		SBUtils.freeAndNil(tempobj_);
		FSigPolicyId = (TElXMLObjectIdentifier) tempobj_[0];
		super.Destroy();
	}

	public void assign(TElXMLAdESElement Source)
	{
		// The type check runs before any copying, so a source of the wrong type leaves this object
		// unchanged.
		if (!(Source instanceof TElXMLSignaturePolicyId))
			throw new EElXMLAdESError(726275, "Invalid type cast");
		super.assign(Source);
		this.FSigPolicyId.assign(((TElXMLSignaturePolicyId) Source).FSigPolicyId);
		this.FSigPolicyHash.assign(((TElXMLSignaturePolicyId) Source).FSigPolicyHash);
		// Qualifiers are copied using this object's version, not the source's.
		this.FSigPolicyQualifiers.assign(((TElXMLSignaturePolicyId) Source).FSigPolicyQualifiers, this.FVersion);
		Object[] tempobj_ = new Object[1];
		tempobj_[0] = FTransformChain;
		SBUtils.freeAndNil(tempobj_);
		FTransformChain = (TElXMLTransformChain) tempobj_[0];
		// The chain is replaced rather than copied into: the old chain is freed and a clone of the
		// source chain, built for this object's namespace, takes its place.
		FTransformChain = ((TElXMLSignaturePolicyId) Source).FTransformChain.cloneTransforms(FNamespaceURI);
	}

	public void clear()
	{
		super.clear();
		this.FSigPolicyId.clear();
		this.FSigPolicyHash.clear();
		this.FSigPolicyQualifiers.clear();
		this.FTransformChain.clear();
	}

	public TElXMLAdESElement createInstance(short aVersion)
	{
		return new TElXMLSignaturePolicyId(aVersion);
	}

	public TElXMLDigestAlgAndValue getSigPolicyHash()
	{
		return this.FSigPolicyHash;
	}

	public TElXMLObjectIdentifier getSigPolicyId()
	{
		return this.FSigPolicyId;
	}

	public TElXMLAnyTypeList getSigPolicyQualifiers()
	{
		return this.FSigPolicyQualifiers;
	}

	public TElXMLTransformChain getTransformChain()
	{
		return this.FTransformChain;
	}

	public boolean isEmpty()
	{
		// Empty only when all four parts are empty; a single transform or qualifier makes it
		// non-empty.
		return (this.FSigPolicyId.isEmpty() && this.FSigPolicyHash.isEmpty() && (this.FSigPolicyQualifiers.getCount() == 0) && (this.FTransformChain.getCount() == 0));
	}

	public void loadFromXML(final TElXMLDOMElement Element)
	{
		super.loadFromXML(Element);
		// Each child is looked up in this object's namespace; a missing child leaves the matching
		// field as the base loader left it.
		TElXMLDOMElement ElementValue = SBXMLSec.findChildElementXAdES(Element, "SigPolicyId", this.FNamespaceURI);
		if (ElementValue != null)
		{
			this.FSigPolicyId.loadFromXML(ElementValue);
		}
		ElementValue = SBXMLSec.findChildElementXAdES(Element, "SigPolicyHash", this.FNamespaceURI);
		if (ElementValue != null)
		{
			this.FSigPolicyHash.loadFromXML(ElementValue);
		}
		ElementValue = SBXMLSec.findChildElementXAdES(Element, "Transforms", this.FNamespaceURI);
		if (ElementValue != null)
		{
			this.FTransformChain.loadFromXML(ElementValue);
		}
		ElementValue = SBXMLSec.findChildElementXAdES(Element, "SigPolicyQualifiers", this.FNamespaceURI);
		if (ElementValue != null)
		{
			TElXMLDOMNode N = ElementValue.getFirstChild();
			while (N != null)
			{
				// Node type 1 is the DOM element node type, so text and comment nodes between
				// qualifiers are skipped.
				if (N.getNodeType() == ((short) 1) && XMLNodeNameMatcher.matchesLocalName(N, "sigpolicyqualifier"))
				{
					TElXMLSigPolicyQualifier SigPolicyQualifier = new TElXMLSigPolicyQualifier(this.FVersion);
					try
					{
						// The qualifier is added only after it loads; on failure it is freed and
						// the error rethrown, while qualifiers added earlier in this loop stay in
						// the list.
						SigPolicyQualifier.loadFromXML((TElXMLDOMElement) N);
						this.FSigPolicyQualifiers.add(SigPolicyQualifier);
					}
					catch (Throwable E2)
					{
						Object[] tempobj_ = new Object[1];
						tempobj_[0] = SigPolicyQualifier;
						SBUtils.freeAndNil(tempobj_);
						SigPolicyQualifier = (TElXMLSigPolicyQualifier) tempobj_[0];
						throw E2;
					}
				}
				N = N.getNextSibling();
			}
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement result = super.saveToXML(Document, Formatter);
		// SigPolicyId and SigPolicyHash are always written, even when empty; Transforms and
		// SigPolicyQualifiers only when they hold items.
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, this.FSigPolicyId, Document);
		if (this.FTransformChain.getCount() > 0)
		{
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, this.FTransformChain, Document);
		}
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, this.FSigPolicyHash, Document);
		if (this.FSigPolicyQualifiers.getCount() > 0)
		{
			TElXMLDOMElement Element = Document.createElementNS(this.FNamespaceURI, "SigPolicyQualifiers");
			// Qualifiers are appended into the detached wrapper between the push and pop of result
			// on the formatter; the wrapper is attached to result only after the pop.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, Formatter, result);
			int i = 0;
			// Runs i from 0 to count - 1; with two qualifiers it visits 0 and then 1.
			for (int stop = this.FSigPolicyQualifiers.getCount() - 1, step = 1; (step > 0) ? (i <= stop) : (i >= stop); i += step)
			{
				(this.FSigPolicyQualifiers.getItem(i)).FName = "SigPolicyQualifier";
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, this.FSigPolicyQualifiers.getItem(i), Document);
			}
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, Formatter);
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, Element);
		}
		return result;
	}

	public final static class CreateInvoker extends VirtualClassMethodInvoker
	{

		public CreateInvoker(MethodRecord rec)
		{
			super(rec);
		}

		public CreateInvoker(Object cls, String name, Class[] args)
		{
			super(cls, name, args);
		}

		public CreateInvoker()
		{
			super();
		}

		/**
		 * Boxes the three arguments into an array for the reflective call and casts the returned
		 * object.
		 */
		public final TElXMLSignaturePolicyId invoke(short aVersion, String AName, boolean IsNamed)
		{
			return (TElXMLSignaturePolicyId) invokeObjectFunc(new Object[]
			{ aVersion, AName, (Boolean) (IsNamed) });
		}
	}
}

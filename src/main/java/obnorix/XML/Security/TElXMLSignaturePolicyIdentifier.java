/*
 * Represents the choice between an explicit signature policy and an implied one: a
 * TElXMLSignaturePolicyId child or an empty SignaturePolicyImplied marker. The implied flag
 * defaults to true for version 1 and false for other versions, both on construction and on clear.
 * The policy id object is created on demand by getSignaturePolicyId and
 * setSignaturePolicyImplied(false), and is freed by this object. saveToXML writes one of the two
 * alternatives according to the flag, while loadFromXML reads both and sets the flag from the
 * marker's presence.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSignaturePolicyIdentifier extends TElXMLAdESElement
{
	static public void fpc_init_typed_consts_helper()
	{
	}

	static
	{

		fpc_init_typed_consts_helper();
	}

	static public TElXMLSignaturePolicyIdentifier create(Class cls, short aVersion, String AName, boolean IsNamed)
	{
		// Dispatches to create__fpcvirtualclassmethod__ of the given class through reflection
		TElXMLSignaturePolicyIdentifier.CreateInvoker invoker = new TElXMLSignaturePolicyIdentifier.CreateInvoker();
		new TElXMLSignaturePolicyIdentifier.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]
		{ Class.class, short.class, String.class, boolean.class }).fpcDeepCopy(invoker);
		return invoker.invoke(aVersion, AName, IsNamed);
	}

	static public TElXMLSignaturePolicyIdentifier create__fpcvirtualclassmethod__(Class cls, short aVersion, String AName, boolean IsNamed)
	{
		return new TElXMLSignaturePolicyIdentifier(aVersion, AName, IsNamed);
	}

	protected TElXMLSignaturePolicyId FSignaturePolicyId;
	/**
	 * True when the policy is implied; decides which alternative saveToXML writes.
	 */
	protected boolean FSignaturePolicyImplied;

	public TElXMLSignaturePolicyIdentifier()
	{
		super();
	}

	public TElXMLSignaturePolicyIdentifier(short aVersion)
	{
		super(aVersion, "SignaturePolicyIdentifier", false);
		// Version 1 starts as implied, so a fresh version-1 object saves a SignaturePolicyImplied
		// marker and is not empty.
		if (aVersion != 1)
			this.FSignaturePolicyImplied = false;
		else
			this.FSignaturePolicyImplied = true;
	}

	public TElXMLSignaturePolicyIdentifier(short aVersion, String AName)
	{
		super(aVersion, AName, false);
		if (aVersion != 1)
			this.FSignaturePolicyImplied = false;
		else
			this.FSignaturePolicyImplied = true;
	}

	public TElXMLSignaturePolicyIdentifier(short aVersion, String AName, boolean IsNamed)
	{
		super(aVersion, AName, IsNamed);
		if (aVersion != 1)
			this.FSignaturePolicyImplied = false;
		else
			this.FSignaturePolicyImplied = true;
	}

	public void Destroy()
	{
		Object[] tempobj_ = new Object[1];
		tempobj_[0] = FSignaturePolicyId;
		SBUtils.freeAndNil(tempobj_);
		FSignaturePolicyId = (TElXMLSignaturePolicyId) tempobj_[0];
		super.Destroy();
	}

	public void assign(TElXMLAdESElement Source)
	{
		if (!(Source instanceof TElXMLSignaturePolicyIdentifier))
			throw new EElXMLAdESError(726275, "Invalid type cast");
		super.assign(Source);
		this.FSignaturePolicyImplied = ((TElXMLSignaturePolicyIdentifier) Source).FSignaturePolicyImplied;
		Object[] tempobj_ = new Object[1];
		tempobj_[0] = FSignaturePolicyId;
		SBUtils.freeAndNil(tempobj_);
		FSignaturePolicyId = (TElXMLSignaturePolicyId) tempobj_[0];
		// The old policy id is freed first; when the source has one, getSignaturePolicyId creates
		// a fresh object at this object's version and copies into it.
		if (((TElXMLSignaturePolicyIdentifier) Source).FSignaturePolicyId != null)
		{
			this.getSignaturePolicyId().assign(((TElXMLSignaturePolicyIdentifier) Source).FSignaturePolicyId);
		}
	}

	public void clear()
	{
		super.clear();
		Object[] tempobj_ = new Object[1];
		tempobj_[0] = FSignaturePolicyId;
		SBUtils.freeAndNil(tempobj_);
		FSignaturePolicyId = (TElXMLSignaturePolicyId) tempobj_[0];
		if (this.FVersion != 1)
			this.FSignaturePolicyImplied = false;
		else
			this.FSignaturePolicyImplied = true;
	}

	public TElXMLAdESElement createInstance(short aVersion)
	{
		return new TElXMLSignaturePolicyIdentifier(aVersion);
	}

	/**
	 * Creates the policy id on first access with this object's version, so callers always get an
	 * object to fill even when none was loaded.
	 */
	public final TElXMLSignaturePolicyId getSignaturePolicyId()
	{
		if (this.FSignaturePolicyId == null)
			this.FSignaturePolicyId = new TElXMLSignaturePolicyId(this.FVersion);
		return this.FSignaturePolicyId;
	}

	public boolean getSignaturePolicyImplied()
	{
		return this.FSignaturePolicyImplied;
	}

	public boolean isEmpty()
	{
		// With the version-1 default the flag is true, so the object is non-empty even without a
		// policy id; at other versions it stays empty until a non-empty policy id exists or the
		// flag is set.
		return ((this.FSignaturePolicyId == null || (this.FSignaturePolicyId).isEmpty()) && !this.FSignaturePolicyImplied);
	}

	public void loadFromXML(final TElXMLDOMElement Element)
	{
		super.loadFromXML(Element);
		TElXMLDOMElement ElementValue = SBXMLSec.findChildElementXAdES(Element, "SignaturePolicyId", this.FNamespaceURI);
		if (ElementValue != null)
		{
			// Goes through the getter so a missing policy id object is created before loading into
			// it.
			this.getSignaturePolicyId().loadFromXML(ElementValue);
		}
		ElementValue = SBXMLSec.findChildElementXAdES(Element, "SignaturePolicyImplied", this.FNamespaceURI);
		// The flag follows only the marker's presence and overrides the version default; when both
		// children are present the flag becomes true and saving writes only the marker.
		this.FSignaturePolicyImplied = (ElementValue != null);
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement result = super.saveToXML(Document, Formatter);
		// The policy id is written when not implied; otherwise an empty SignaturePolicyImplied
		// element in this object's namespace is written instead.
		if (!this.FSignaturePolicyImplied)
		{
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, this.FSignaturePolicyId, Document);
		}
		else
		{
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, Document.createElementNS(this.FNamespaceURI, "SignaturePolicyImplied"));
		}
		return result;
	}

	public void setSignaturePolicyId(TElXMLSignaturePolicyId value)
	{
		// Stores the reference as given; this object then frees it on clear, assign and Destroy.
		this.FSignaturePolicyId = value;
	}

	public final void setSignaturePolicyImplied(boolean value)
	{
		this.FSignaturePolicyImplied = value;
		// Switching to explicit makes sure a policy id object exists for saveToXML to write;
		// switching to implied keeps any existing one.
		if (!value && this.FSignaturePolicyId == null)
			this.FSignaturePolicyId = new TElXMLSignaturePolicyId(this.FVersion);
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

		public final TElXMLSignaturePolicyIdentifier invoke(short aVersion, String AName, boolean IsNamed)
		{
			return (TElXMLSignaturePolicyIdentifier) invokeObjectFunc(new Object[]
			{ aVersion, AName, (Boolean) (IsNamed) });
		}
	}
}

/*
 * Models one CardDAV param-filter element: it reads the element from a DOM tree, writes it back,
 * and records whether the parameter must be absent or must pass a text test. loadFromXML checks
 * the local name and the required name attribute first. An is-not-defined child in the CardDAV
 * namespace then takes precedence over any text-match child, and saveToXML applies the same
 * precedence when writing. The text-match sub-filter is created with this filter as its owner, and
 * Destroy releases it only while FOwnTextMatch is true.
 */
package obnorix.DAV;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElCardDavParamFilter extends TElWebDAVFilter {
	/**
	 * The text-match sub-filter, or null when there is none; whether this object releases it
	 * depends on FOwnTextMatch.
	 */
	protected TElCardDavTextMatchFilter FTextMatch;
	protected boolean FIsNotDefined;
	/**
	 * Set to true by the owner constructor; setting it false leaves the sub-filter to whoever
	 * assigned it through setTextMatch.
	 */
	protected boolean FOwnTextMatch;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElCardDavParamFilter(TElWebDAVFilter AOwner) {
		super(AOwner);
		FTextMatch = null;
		FIsNotDefined = false;
		FOwnTextMatch = true;
	}

	/**
	 * This constructor leaves every field at its Java default, so FOwnTextMatch is false here,
	 * unlike after the owner constructor.
	 */
	public TElCardDavParamFilter() {
	}

	// Dispatches to the virtual constructor of the given class, looked up by name.
	public static TElCardDavParamFilter create(Class cls, TElWebDAVFilter AOwner) {
				// The lookup runs against cls with the signature (Class, TElWebDAVFilter), so the
				// static method found there decides the concrete type returned.
				final CreateInvoker m = new CreateInvoker();
			new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElWebDAVFilter.class}).fpcDeepCopy(m);
			return m.invoke(AOwner);
							}

	/**
	 * This base version ignores cls and always builds this class with the given owner.
	 */
	public static TElCardDavParamFilter create__fpcvirtualclassmethod__(Class cls, TElWebDAVFilter AOwner) {
				return new TElCardDavParamFilter(AOwner);
							}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		if (FOwnTextMatch) {
			// The reference goes through a one-element array so the helper can replace it, and the
			// field is then reassigned from that slot.
			Object[] t = new Object[] {
				FTextMatch
			};
			SBUtils.freeAndNil(t);
			FTextMatch = (TElCardDavTextMatchFilter) t[0];
		}
		super.Destroy();
	}

	public boolean getIsNotDefined()
	{
		return FIsNotDefined;
	}

	public boolean getOwnTextMatch()
	{
		return FOwnTextMatch;
	}

	public TElCardDavTextMatchFilter getTextMatch()
	{
		return FTextMatch;
	}

	@Override
	public boolean isEmpty()
	{
		// The name alone does not make the filter non-empty; only the flag or a text-match
		// sub-filter does.
		return (!FIsNotDefined) && (FTextMatch == null);
	}

	@Override
	public boolean loadFromXML(TElXMLDOMElement AElement)
	{
		boolean result;
		TElXMLDOMElement s;
		TElXMLDOMAttr a;
		result = false;
		// Tracing runs only when a dumper exists and its level ordinal is non-zero; the message is
		// "Element: " followed by the inner XML.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper = SBDumper.Dumper;
			String objectId = this.getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat("Element: ", AElement.getInnerXML(), message);
			dumper.writeString(TSBDumperDetailLevel.ddlTrace, objectId, "DAVCommon", "SBWebDAVCommon", "TElCardDavParamFilter", "LoadFromXML", message[0]);
		}
		// Only the local name is compared, and a mismatch returns false before any field changes.
		if (!SBStrUtils.stringEquals(AElement.getLocalName(), "param-filter")) {
			return result;
		}
		a = AElement.getAttributeNode("name");
		if (a == null) {
			return result;
		}
		// FName is set before the children are checked, so a later false result still leaves the
		// new name in place.
		FName = a.getValue();
		// When is-not-defined is present, text-match is never read and FTextMatch is left as it
		// was.
		if (SBXMLUtils.findElementByName(AElement, "is-not-defined", "urn:ietf:params:xml:ns:carddav") != null) {
			FIsNotDefined = true;
			result = true;
			return result;
		}
		s = SBXMLUtils.findElementByName(AElement, "text-match", "urn:ietf:params:xml:ns:carddav");
		if (s == null) {
			return result;
		}
		// The new sub-filter is owned by this filter and replaces whatever FTextMatch held.
		FTextMatch = new TElCardDavTextMatchFilter(this);
		result = false;
		try {
			result = FTextMatch.loadFromXML(s);
			// A text-match that fails to load is released, so FTextMatch does not keep a partly
			// loaded object.
			if (!result) {
				Object[] t = new Object[] {
					FTextMatch
				};
				SBUtils.freeAndNil(t);
				FTextMatch = (TElCardDavTextMatchFilter) t[0];
			}
		}
		catch (Exception e) {
			// Exceptions are not propagated: result keeps false, the error is logged at debug
			// level when dumping is enabled, and the sub-filter is released.
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElCardDavParamFilter", "LoadFromXML", e);
			}
			Object[] t = new Object[] {
				FTextMatch
			};
			SBUtils.freeAndNil(t);
			FTextMatch = (TElCardDavTextMatchFilter) t[0];
		}
		return result;
	}

	@Override
	public void saveToXML(TElXMLDOMElement AElement)
	{
		TElXMLDOMDocument doc;
		TElXMLDOMElement s;
		doc = AElement.getOwnerDocument();
		AElement.setAttribute("name", FName);
		// The flag wins: when it is set, only an empty is-not-defined element is written, even if
		// FTextMatch is present.
		if (!FIsNotDefined) {
			if (FTextMatch != null) {
				s = doc.createElementNS("urn:ietf:params:xml:ns:carddav", "text-match");
				// The child is filled before it is appended to AElement.
				FTextMatch.saveToXML(s);
				AElement.appendChild(s);
			}
		}
		else {
			s = doc.createElementNS("urn:ietf:params:xml:ns:carddav", "is-not-defined");
			AElement.appendChild(s);
		}
		// The trace runs after the children are written, so the dump shows the produced XML.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper = SBDumper.Dumper;
			String objectId = this.getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat("Element: ", AElement.getInnerXML(), message);
			dumper.writeString(TSBDumperDetailLevel.ddlTrace, objectId, "DAVCommon", "SBWebDAVCommon", "TElCardDavParamFilter", "SaveToXML", message[0]);
		}
	}

	public void setIsNotDefined(boolean Value)
	{
		FIsNotDefined = Value;
	}

	public void setOwnTextMatch(boolean Value)
	{
		FOwnTextMatch = Value;
	}

	public void setTextMatch(TElCardDavTextMatchFilter Value)
	{
		// The reference is stored as given; Destroy releases it only if FOwnTextMatch is true at
		// that time.
		FTextMatch = Value;
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker {

		public CreateInvoker(MethodRecord p) {
			super(p);
		}

		public CreateInvoker(Object pobj,String name,Class[] pclass) {
			super(pobj,name,pclass);
		}
		
		public CreateInvoker() {
		}

		public final TElCardDavParamFilter invoke(TElWebDAVFilter AOwner){
			// The reflected call's result is cast, so a method that returns another type fails
			// here with ClassCastException.
			return (TElCardDavParamFilter)invokeObjectFunc(new Object[] {AOwner});
		}
	}

}

/*
 * Represents a user-notice element made of an optional notice reference and an optional explicit
 * text. The notice reference is an owned child object that clear, assign and load all reuse in
 * place, while the text is a plain string. loadFromXML reads the NoticeRef and ExplicitText
 * children when they are present. saveToXML writes each one only when it is non-empty, reference
 * first, and a static create builds instances through a reflective class-method invoker.
 */
package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSPUserNotice extends TElXMLAdESElement
{
	/**
	 * Frees the owned notice reference and releases the text string before the base destroy runs.
	 * Each goes through a one-element array that the helper writes back into.
	 */
	@Override
	public void Destroy()
	{
		{
			Object[] tempVar = {FNoticeRef};
			SBUtils.freeAndNil(tempVar);
			FNoticeRef = (obnorix.XML.Security.TElXMLNoticeReference)tempVar[0];
		}
		{
			String[] tempVar1 = new String[1];
			ArrayHelper.initStrings(tempVar1, 0);
			tempVar1[0] = FExplicitText;
			SBUtils.releaseString(tempVar1);
			FExplicitText = tempVar1[0];
		}
		
		super.Destroy();
	}
	
	public TElXMLSPUserNotice(short version)
	{
		super(version, "SPUserNotice", false);
		FExplicitText = SBXMLDefs.EmptyXMLString;
		// The reference is created after the base constructor has run and is given FVersion.
		FNoticeRef = new TElXMLNoticeReference(FVersion);
	}
	
	protected String FExplicitText;
	protected TElXMLNoticeReference FNoticeRef;
	
	@Override
	public void assign(TElXMLAdESElement element)
	{
		TElXMLSPUserNotice notice = null;
		
		// Rejects any other element type before any field changes.
		if (!(element instanceof TElXMLSPUserNotice))
		{
			throw new EElXMLAdESError(726275, "Invalid type cast");
		}
		
		super.assign(element);
		notice = ((TElXMLSPUserNotice)element);
		FExplicitText = notice.FExplicitText;
		// The reference is copied into this notice's own existing object through that object's
		// assign, rather than by pointing at the other notice's object.
		FNoticeRef.assign(notice.FNoticeRef);
	}
	
	@Override
	public void clear()
	{
		super.clear();
		
		FExplicitText = SBXMLDefs.EmptyXMLString;
		// Clears the owned reference in place instead of replacing it, so a reference fetched
		// earlier through getNoticeRef is still the one this element uses.
		FNoticeRef.clear();
	}
	
	@Override
	public TElXMLAdESElement createInstance(short version)
	{
		TElXMLAdESElement Result = new TElXMLSPUserNotice(version);
		return Result;
	}
	
	public String getExplicitText()
	{
		String Result = FExplicitText;
		return Result;
	}
	
	public TElXMLNoticeReference getNoticeRef()
	{
		TElXMLNoticeReference Result = FNoticeRef;
		return Result;
	}
	
	@Override
	public boolean isEmpty()
	{
		// Empty only when the text is null or empty and the reference is either missing or itself
		// empty.
		boolean Result = (FExplicitText == null || FExplicitText.length() == 0) && (FNoticeRef == null || FNoticeRef.isEmpty());
		return Result;
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement el)
	{
		TElXMLDOMElement part = null;
		super.loadFromXML(el);
		
		// A missing child leaves the current value untouched. A NoticeRef that is found is loaded
		// into the existing owned reference.
		part = SBXMLSec.findChildElementXAdES(el, "NoticeRef", FNamespaceURI);
		if (part != null)
		{
			getNoticeRef().loadFromXML(part);
		}
		
		part = SBXMLSec.findChildElementXAdES(el, "ExplicitText", FNamespaceURI);
		if (part != null)
		{
			// The explicit text is trimmed before it is stored.
			FExplicitText = obnorix.Base.SBStrUtils.stringTrim(obnorix.XML.SBXMLUtils.getStrictTextFromXMLElement(part));
		}
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aOwner, obnorix.XML.TElXMLCustomFormatter additionalData)
	{
		Class<TElXMLCustomFormatter> additionalDataClass = TElXMLCustomFormatter.class;
		TElXMLDOMElement el = null;
		TElXMLDOMElement subel = null;
		
		el = super.saveToXML(aOwner, additionalData);
		// NoticeRef is always appended before ExplicitText, and each is skipped when it is empty.
		if (!FNoticeRef.isEmpty())
		{
			TElXMLCustomFormatter.appendElement(additionalDataClass, additionalData, el, FNoticeRef, aOwner);
		}
		
		if (FExplicitText != null && FExplicitText.length() > 0)
		{
			subel = aOwner.createElementNS(FNamespaceURI, "ExplicitText");
			TElXMLCustomFormatter.appendElementWithText(additionalDataClass, additionalData, el, subel, FExplicitText, (short) 0);
		}
		
		return el;
	}
	
	public void setExplicitText(String value)
	{
		FExplicitText = value;
	}
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord aMethodRec)
		{
			super(aMethodRec);
		}
		
		public CreateInvoker(Object aObj, String aMethodName, Class<?>[] aTypes)
		{
			super(aObj, aMethodName, aTypes);
		}
		
		public CreateInvoker()
		{
			super();
		}
		
		public final TElXMLSPUserNotice invoke(short version, String name, boolean isMandatory)
		{
			return (TElXMLSPUserNotice)invokeObjectFunc(new Object [] {new Short((short)(version)), name, new Boolean(isMandatory)});
		}
	}
	
	public static TElXMLSPUserNotice create__fpcvirtualclassmethod__(Class Self, short version, String name, boolean isMandatory)
	{
		// Reflective target used by create. It builds this exact class regardless of Self.
		return new TElXMLSPUserNotice(version, name, isMandatory);
	}
	
	// Dispatches by reflection to create__fpcvirtualclassmethod__ of the given class
	public static TElXMLSPUserNotice create(Class Self, short version, String name, boolean isMandatory)
	{
		TElXMLSPUserNotice.CreateInvoker invoker = new TElXMLSPUserNotice.CreateInvoker();
		// The type array must match the declared signature of create__fpcvirtualclassmethod__
		// (Class, short, String, boolean), and the configured invoker is deep-copied into the
		// fresh one before it is invoked.
		new TElXMLSPUserNotice.CreateInvoker(Self, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Short.TYPE, String.class, Boolean.TYPE}).fpcDeepCopy(invoker);
		return invoker.invoke(version, name, isMandatory);
	}
	
	public TElXMLSPUserNotice(short version, String name)
	{
		super(version, name, false);
		FExplicitText = SBXMLDefs.EmptyXMLString;
		FNoticeRef = new TElXMLNoticeReference(FVersion);
	}
	
	public TElXMLSPUserNotice(short version, String name, boolean isMandatory)
	{
		super(version, name, isMandatory);
		FExplicitText = SBXMLDefs.EmptyXMLString;
		FNoticeRef = new TElXMLNoticeReference(FVersion);
	}
	
	public TElXMLSPUserNotice()
	{
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}

/*
 * Models a qualifying-properties element that holds an Id, a Target and optional signed and
 * unsigned property sections; each section is created on first use by its getter with this
 * object's version. loadFromXML lets the base class handle the element, reads the two attributes
 * and loads each section only when a matching child is found. saveToXML lets the base class create
 * the element, then declares prefixes, writes the attributes and appends each section that is
 * present and non-empty. The sections are owned here, and clear and Destroy free whatever objects
 * the fields hold at that time.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLQualifyingProperties extends TElXMLAdESElement {

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Construct ElXMLQualifyingProperties
	 */
	public  TElXMLQualifyingProperties(){
		super();
	}

	public TElXMLQualifyingProperties(short aVersion){
		// Passes "QualifyingProperties" as the aURI argument and false for aIsRooted.
		this(aVersion, "QualifyingProperties", false);
	}


	public TElXMLQualifyingProperties(short aVersion, String aURI) {
		this(aVersion, aURI, false);   	
	}

	public TElXMLQualifyingProperties(short aVersion, String aURI, boolean aIsRooted) {
		super(aVersion, aURI, aIsRooted);

		// These default prefixes are used by saveToXML when declaring namespaces; the prefix
		// setters may replace them before saving.
		this.FXAdESPrefix = "xades";
		this.FXAdESv141Prefix = "xadesv141";
		this.FID = SBXMLDefs.EmptyXMLString;
		this.FTarget = this.FID;
		this.FSignedProperties = null;
		this.FUnsignedProperties = null;

	}

	/**
	 * The invoker is built from clsType, the method name and a four-entry parameter list, copied
	 * with fpcDeepCopy into a fresh invoker, and then called with the three remaining arguments;
	 * invoke casts the result to this class.
	 */
	public static TElXMLQualifyingProperties create(Class clsType, short aVersion, String aURI, boolean aIsRooted) {
		CreateInvoker classMethodInvoker = new CreateInvoker();
		new CreateInvoker(clsType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Short.TYPE, String.class, Boolean.TYPE}).fpcDeepCopy(classMethodInvoker);
		return classMethodInvoker.invoke(aVersion, aURI, aIsRooted);
	}

	/**
	 * clsType is ignored, so this body always returns a plain TElXMLQualifyingProperties built by
	 * the three-argument constructor.
	 */
	public static  TElXMLQualifyingProperties create__fpcvirtualclassmethod__(Class clsType, short aVersion, String aURI, boolean aIsRooted) {
		return new TElXMLQualifyingProperties(aVersion, aURI, aIsRooted);
	}
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker() {
		}

		public CreateInvoker(MethodRecord method) {
			super(method);
		}

		public CreateInvoker(Object instance, String methodName, Class[] parameterTypes) {
			super(instance, methodName, parameterTypes);
		}

		public final TElXMLQualifyingProperties invoke(short aVersion, String aURI, boolean aIsRooted) {
			return (TElXMLQualifyingProperties)(this.invokeObjectFunc(new Object[]{aVersion, aURI, aIsRooted}));
		}
	}

	 

	public static  void fpc_init_typed_consts_helper() {
	}
	 
	protected String FXAdESPrefix;
	 
	protected String FXAdESv141Prefix;
	 
	protected String FID;
	 
	protected String FTarget;
	 
	protected TElXMLSignedProperties FSignedProperties;
	 
	protected TElXMLUnsignedProperties FUnsignedProperties;
	@Override
	public void Destroy()  {
		Object[] tempObjArray_FSignedProperties;
		Object[] tempObjArray_FUnsignedProperties;
		// Both sections are freed and nilled before the strings are released and the base class is
		// destroyed.
		tempObjArray_FSignedProperties = new Object[]{ this.FSignedProperties };
		SBUtils.freeAndNil(tempObjArray_FSignedProperties);
		this.FSignedProperties = (TElXMLSignedProperties)tempObjArray_FSignedProperties[0];
		tempObjArray_FUnsignedProperties = new Object[]{ this.FUnsignedProperties };
		SBUtils.freeAndNil(tempObjArray_FUnsignedProperties);
		this.FUnsignedProperties = (TElXMLUnsignedProperties)tempObjArray_FUnsignedProperties[0];
		String[] tempStringArray_FID =new String[1];
		ArrayHelper.initElement(tempStringArray_FID, 0);
		tempStringArray_FID[0] = this.FID;
		SBUtils.releaseString(tempStringArray_FID);
		this.FID = tempStringArray_FID[0];
		String[] tempStringArray_FTarget =new String[1];
		ArrayHelper.initElement(tempStringArray_FTarget, 0);
		tempStringArray_FTarget[0] = this.FTarget;
		SBUtils.releaseString(tempStringArray_FTarget);
		this.FTarget = tempStringArray_FTarget[0];
		String[] tempStringArray_FXAdESPrefix =new String[1];
		ArrayHelper.initElement(tempStringArray_FXAdESPrefix, 0);
		tempStringArray_FXAdESPrefix[0] = this.FXAdESPrefix;
		SBUtils.releaseString(tempStringArray_FXAdESPrefix);
		this.FXAdESPrefix = tempStringArray_FXAdESPrefix[0];
		String[] tempStringArray_FXAdESv141Prefix =new String[1];
		ArrayHelper.initElement(tempStringArray_FXAdESv141Prefix, 0);
		tempStringArray_FXAdESv141Prefix[0] = this.FXAdESv141Prefix;
		SBUtils.releaseString(tempStringArray_FXAdESv141Prefix);
		this.FXAdESv141Prefix = tempStringArray_FXAdESv141Prefix[0];
		super.Destroy();
	}

	@Override
	public void assign(TElXMLAdESElement Value)  {
		 
		// Every call throws, so objects of this class cannot be copied through assign.
		throw new EElXMLAdESError("Not implemented");
	}

	
	public void clear()  {
		super.clear();
		// Target is set from FID just after FID is reset, so both end up as
		// SBXMLDefs.EmptyXMLString.
		this.FID = SBXMLDefs.EmptyXMLString;
		this.FTarget = this.FID;
		Object[] tempObjArray_FSignedProperties;
		Object[] tempObjArray_FUnsignedProperties;

		tempObjArray_FSignedProperties = new Object[]{ this.FSignedProperties };
		// The freed sections are nilled, so the next getSignedProperties or getUnsignedProperties
		// call creates fresh empty ones.
		SBUtils.freeAndNil(tempObjArray_FSignedProperties);
		this.FSignedProperties = (TElXMLSignedProperties)tempObjArray_FSignedProperties[0];

		tempObjArray_FUnsignedProperties = new Object[]{ this.FUnsignedProperties };
		SBUtils.freeAndNil(tempObjArray_FUnsignedProperties);
		this.FUnsignedProperties = (TElXMLUnsignedProperties)tempObjArray_FUnsignedProperties[0];
	}
	public TElXMLAdESElement createInstance(short aVersion)  {
		TElXMLAdESElement result;
		// Uses the one-argument constructor, so the new object gets that constructor's defaults
		// rather than this object's URI, prefixes or contents.
		result = new TElXMLQualifyingProperties(aVersion);
		
		return result;
	}
	
	public String getID()  {
		String result;
		result = this.FID;
		
		return result;
	}
	public final TElXMLSignedProperties getSignedProperties()  {
		TElXMLSignedProperties result;
		// Because merely reading a section allocates it, isEmpty and saveToXML test the section's
		// own isEmpty and not only whether it is null.
		if (this.FSignedProperties == null)
			this.FSignedProperties = new TElXMLSignedProperties(this.FVersion);
		
		result = this.FSignedProperties;
		
		return result;
	}
	
	public String getTarget()  {
		String result;
		result = this.FTarget;
		
		return result;
	}
	public final TElXMLUnsignedProperties getUnsignedProperties()  {
		TElXMLUnsignedProperties result;
		if (this.FUnsignedProperties == null)
			this.FUnsignedProperties = new TElXMLUnsignedProperties(this.FVersion);
		
		result = this.FUnsignedProperties;
		
		return result;
	}
	
	public String getXAdESPrefix()  {
		return FXAdESPrefix;
	}
	
	public String getXAdESv141Prefix()  {
		return FXAdESv141Prefix;
	}
	
	public boolean isEmpty()  {
		boolean result;
		// True only when Id and Target are both null or empty and each section is absent or itself
		// empty; for example, a section created by a getter but never filled still counts as
		// empty.
		result = (
			(
				((this.FID == null) || (this.FID.length() == 0))
				&& (
					(this.FTarget == null) || (this.FTarget.length() == 0)
				)
			)
			&& (
				(this.FSignedProperties == null)
				|| (this.FSignedProperties.isEmpty())
			)
			&& (
				(this.FUnsignedProperties == null)
				|| (this.FUnsignedProperties.isEmpty())
			)
		);
		
		return result;
	}
	 
	public void loadFromXML(TElXMLDOMElement aElement)  {
		TElXMLDOMElement curElement;
		  
		super.loadFromXML(aElement);

		// Both attributes are read straight from aElement after super.loadFromXML has run.
		this.FID = aElement.getAttribStrings("Id");
		this.FTarget = aElement.getAttribStrings("Target");

		// Children are searched in FNamespaceURI; a section is loaded, and therefore created, only
		// when its child element is present, and this method leaves the field alone when the child
		// is missing.
		curElement = SBXMLSec.findChildElementXAdES(aElement, "SignedProperties", this.FNamespaceURI);
		if (curElement != null)
			this.getSignedProperties().loadFromXML(curElement);
		
		curElement = SBXMLSec.findChildElementXAdES(aElement, "UnsignedProperties", this.FNamespaceURI);
		if (curElement != null)
			this.getUnsignedProperties().loadFromXML(curElement);
	}
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter) {
		TElXMLDOMElement result;
		
		result = super.saveToXML(aDocument, aFormatter);
		// The xades prefix is always bound to FNamespaceURI on the root; the extra binding below
		// is added only for version 4.
		SBXMLUtils.addPrefixes(result, this.FXAdESPrefix, this.FNamespaceURI);
		
		// version 4 is XAdES 1.4.1
		if (this.FVersion == 4)
			SBXMLUtils.addPrefixes(result, this.FXAdESv141Prefix, "http://uri.etsi.org/01903/v1.4.1#");
		
		// Target is written even when empty, whereas Id is written only when non-empty.
		result.setAttribStrings("Target", this.FTarget);
		
		if ((this.FID != null) && (this.FID.length() > 0))
			result.setAttribStrings("Id", this.FID);
		
		// Absent or empty sections are skipped, so a section created only by reading it through a
		// getter adds no output.
		if ((this.FSignedProperties != null) && (!this.FSignedProperties.isEmpty()))
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, aFormatter, result, this.FSignedProperties, aDocument);
		if ((this.FUnsignedProperties != null) && (!this.FUnsignedProperties.isEmpty()))
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, aFormatter, result, this.FUnsignedProperties, aDocument);
		
		return result;
	}
	public void setID(String value)  {
		
		this.FID = value;
		
	}
		
	/**
	 * The new section becomes owned here and is freed by clear and Destroy; the previous object is
	 * dropped without being freed, so its caller remains responsible for it.
	 */
	public void setSignedProperties(TElXMLSignedProperties value)  {
		
		this.FSignedProperties = value;
		
	}
	
	public void setTarget(String value)  {
		this.FTarget = value;
	}
	
	public void setUnsignedProperties(TElXMLUnsignedProperties value)  {
		this.FUnsignedProperties = value;
	}
	
	public void setXAdESPrefix(String value)  {
		this.FXAdESPrefix = value;
	}
	
	public void setXAdESv141Prefix(String value)  {
		this.FXAdESv141Prefix = value;
	}
	

}

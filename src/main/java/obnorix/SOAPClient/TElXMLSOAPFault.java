/*
 * Holds a SOAP fault's code, reason string, actor and detail as four strings, filled from a fault
 * element by loadFromXML and read back through the getters. loadFromXML first runs the base
 * loader, then uses the SOAP 1.2 layout when FVersion is 2 and the older lowercase layout
 * otherwise, trimming each text it finds. Most constructors and clear() set every field to
 * SBXMLDefs.EmptyXMLString. A field whose element is absent keeps its previous value, so reusing
 * an instance for a second load needs clear() first. Writing a fault back out is refused, because
 * saveToXML always throws.
 */
package obnorix.SOAPClient;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XMLSecurity.EElXMLSOAPError;
import obnorix.XMLSecurity.TElXMLSOAPElement;

public class  TElXMLSOAPFault extends TElXMLSOAPElement
{
  /**
   * Only the SOAP 1.1 branch of loadFromXML fills the actor; for version 2 it stays as set by a
   * constructor, clear() or setFaultActor.
   */
  protected String FFaultActor;
  protected String FFaultCode;
  protected String FFaultString;
  protected String FDetail;
  
  /**
   * Unlike the other constructors, this one leaves the four fault fields at their Java default,
   * null, rather than the empty XML string.
   */
  public  TElXMLSOAPFault()
  {		
		super();
  }
  
  public  TElXMLSOAPFault(
    TElXMLDOMElement mElement, TElXMLDOMElement mDocument, short version, 
    String asyncId, String callId)
  {
    
    super(mElement, mDocument, version, asyncId, callId);
    FFaultActor = SBXMLDefs.EmptyXMLString;
    FFaultCode = SBXMLDefs.EmptyXMLString;
    FFaultString = SBXMLDefs.EmptyXMLString;
    FDetail = SBXMLDefs.EmptyXMLString;
    
  }
  
  /**
   * Wraps an existing element with no document and the fixed call id "Fault"; the fault fields
   * start empty and are filled only by a later loadFromXML.
   */
  public  TElXMLSOAPFault(TElXMLDOMElement mElement, short version, String asyncId)
  {
    
    super(mElement, null, version, asyncId, "Fault");
    FFaultActor = SBXMLDefs.EmptyXMLString;
    FFaultCode = SBXMLDefs.EmptyXMLString;
    FFaultString = SBXMLDefs.EmptyXMLString;
    FDetail = SBXMLDefs.EmptyXMLString;
        
  }
  
  /**
   * Uses the same fixed "Fault" call id as the element overload, but without an element.
   */
  public  TElXMLSOAPFault(short version, String asyncId)
  {    
    
    super(version, asyncId, "Fault");
    
    FFaultActor = SBXMLDefs.EmptyXMLString;
    FFaultCode = SBXMLDefs.EmptyXMLString;
    FFaultString = SBXMLDefs.EmptyXMLString;
    FDetail = SBXMLDefs.EmptyXMLString;
    
  }
  
  public  TElXMLSOAPFault(short version, String asyncId, String callId)
  {
    
    super(version, asyncId, callId);
    
    FFaultActor = SBXMLDefs.EmptyXMLString;
    FFaultCode = SBXMLDefs.EmptyXMLString;
    FFaultString = SBXMLDefs.EmptyXMLString;
    FDetail = SBXMLDefs.EmptyXMLString;
    
  }

  
  public static TElXMLSOAPFault create(Class mClass,
    TElXMLDOMElement mElement, TElXMLDOMElement mDocument, short version,
    String asyncId, String callId)
  {
    // dispatches to the create__fpcvirtualclassmethod__ of the given class
    __fpc_virtualclassmethod_pv_t329 method = new __fpc_virtualclassmethod_pv_t329();
    // Builds a method pointer bound to mClass and the named method with the listed parameter
    // types, then copies that binding into method with fpcDeepCopy. invoke passes the five
    // arguments in order and casts the result to TElXMLSOAPFault, so the bound method must return
    // one.
    new __fpc_virtualclassmethod_pv_t329(mClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElXMLDOMElement.class, TElXMLDOMElement.class, Short.TYPE, String.class, String.class }).fpcDeepCopy(method);
    return method.invoke(mElement, mDocument, version, asyncId, callId);
  }
  
  public static TElXMLSOAPFault create(Class mClass, short version, String asyncId, String callId)
  {
    // dispatches to the create__fpcvirtualclassmethod__ of the given class
    __fpc_virtualclassmethod_pv_t319 method = new __fpc_virtualclassmethod_pv_t319();
    // Does the same lookup and copy as the five-argument create, here for the overload that takes
    // only version, async id and call id.
    new __fpc_virtualclassmethod_pv_t319(mClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Short.TYPE, String.class, String.class }).fpcDeepCopy(method);
    return method.invoke(version, asyncId, callId);
  }
  
  /**
   * Target of the lookup in create: it ignores mClass and always builds a plain TElXMLSOAPFault
   * with empty fault fields.
   */
  public static TElXMLSOAPFault create__fpcvirtualclassmethod__(Class mClass,
    TElXMLDOMElement mElement, TElXMLDOMElement mDocument, short version,
    String asyncId, String callId)
  {
    return new TElXMLSOAPFault(mElement, mDocument, version, asyncId, callId);
  }
  
  public static TElXMLSOAPFault create__fpcvirtualclassmethod__(Class mClass, short version,
    String asyncId, String callId)
  {
    return new TElXMLSOAPFault(version, asyncId, callId);
  }
  
  @Override
  public  void Destroy()
  {
	  // Each string is placed in a one-element array so SBUtils.releaseString can replace it
	  // through the array, and the slot is then written back to the field. The same steps repeat
	  // for all four fields before super.Destroy() runs last.
	  String[] fFaultActor = new String[1]; 
	  ArrayHelper.initArray(fFaultActor,0);
	  fFaultActor[0] = this.FFaultActor;
    SBUtils.releaseString(fFaultActor);
	  this.FFaultActor = fFaultActor[0];
	  
	  String[] fFaultCode = new String[1]; 
	  ArrayHelper.initArray(fFaultCode,0);
	  fFaultCode[0] = this.FFaultCode;
    SBUtils.releaseString(fFaultCode);
	  this.FFaultCode = fFaultCode[0];
	  
	  String[] fFaultString = new String[1]; 
	  ArrayHelper.initArray(fFaultString,0);
	  fFaultString[0] = this.FFaultString;
    SBUtils.releaseString(fFaultString);
	  this.FFaultString = fFaultString[0];
	  
	  String[] fDetail = new String[1]; 
	  ArrayHelper.initArray(fDetail,0);
	  fDetail[0] = this.FDetail;
    SBUtils.releaseString(fDetail);
	  this.FDetail = fDetail[0];
	  
	    
	  super.Destroy();
  }
  
  @Override
  public void clear()
  {
    
    // Resets only the four fault fields; super.clear() is not called here, so whatever the base
    // clear() would reset is left alone.
    FFaultActor = SBXMLDefs.EmptyXMLString;
    FFaultCode = SBXMLDefs.EmptyXMLString;
    FFaultString = SBXMLDefs.EmptyXMLString;
    FDetail = SBXMLDefs.EmptyXMLString;
    
  }
  
  
  public  String getDetail()
  {
    String result;
    
    result = FDetail;
    
    return result;
    
  }
  
  public  String getFaultActor()
  {
    String result;
    
    result = FFaultActor;
    
    return result;
    
  }
  
  public  String getFaultCode()
  {
    String result;
    
    result = FFaultCode;
    
    return result;
    
  }
  
  public  String getFaultString()
  {
    String result;
    
    result = FFaultString;
    
    return result;
    
  }
  
  @Override
  public  void loadFromXML(TElXMLDOMElement element)
  {
    TElXMLDOMElement codeElement = null;
    TElXMLDOMElement taggedElement = null;
    
    // The base loader runs before FVersion and FNamespaceURI are read, so anything it sets on them
    // from the element is already in place when the branch is chosen.
    super.loadFromXML(element);
    
    if (FVersion == 2) {
      // SOAP 1.2 fault
      // code
      codeElement = SBXMLUtils.findChildElement(element, "Code", FNamespaceURI, "");
      // In this layout the values are nested: the code is read from Code/Value and the reason from
      // Reason/Text, each matched in FNamespaceURI. A missing level leaves the field unchanged.
      if (codeElement != null) {
        taggedElement = SBXMLUtils.findChildElement(codeElement, "Value", FNamespaceURI, "");
        if (taggedElement != null)
          FFaultCode = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(taggedElement)) ;
      }
      // reason
      codeElement = SBXMLUtils.findChildElement(element, "Reason", FNamespaceURI, "");
      if (codeElement != null) {
        taggedElement = SBXMLUtils.findChildElement(codeElement, "Text", FNamespaceURI, "");
        if (taggedElement != null)
          FFaultString = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(taggedElement)) ;
      }
      // detail
      taggedElement = SBXMLUtils.findChildElement(element, "Detail", FNamespaceURI, "");
      // Detail is read last, so these early returns skip only the detail. Its text comes from a
      // Text child of Detail, not from Detail itself.
      if (taggedElement == null)
        return;
      taggedElement = SBXMLUtils.findChildElement(taggedElement, "Text", FNamespaceURI, "");
      if (taggedElement == null)
        return;
      FDetail = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(taggedElement));
    } else {
      // faultcode
      codeElement = SBXMLUtils.findChildElement(element, "faultcode", "", "");
      if (codeElement != null)
        FFaultCode = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(codeElement)) ;
      
      // faultstring
      codeElement = SBXMLUtils.findChildElement(element, "faultstring", "", "");
      if (codeElement != null)
        FFaultString = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(codeElement)) ;
      
      // faultactor
      codeElement = SBXMLUtils.findChildElement(element, "faultactor", "", "");
      if (codeElement != null)
        FFaultActor = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(codeElement)) ;
      
      // detail
      taggedElement = SBXMLUtils.findChildElement(element, "detail", "", "");
      if (taggedElement == null)
        return;      
      // Here the detail text comes straight from the detail element, unlike the nested Text lookup
      // in the version 2 branch.
      FDetail = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(taggedElement));
      
    }
    
  }
  
  @Override
  public  TElXMLDOMElement saveToXML(
    TElXMLDOMDocument doc, TElXMLCustomFormatter mElemFormatter)
  {
    
    // Faults can only be parsed: every call throws EElXMLSOAPError, whatever doc and formatter are
    // passed.
    throw new EElXMLSOAPError(729093, "This operation is not supported");
          
  }
  
  
  public  void setDetail(String value)
  {
    
    // The setters store the value as given, with no trimming, unlike loadFromXML.
    FDetail = value;
    
  }
  
  public  void setFaultActor(String Value)
  {
    
    FFaultActor = Value;
    
  }
  
  public  void setFaultCode(String Value)
  {
    
    FFaultCode = Value;
    
  }
  
  public  void setFaultString(String Value)
  {
    
    FFaultString = Value;
    
  }
  
  
  /**
   * Typed wrapper over MethodPointer for the three-argument creator; invoke boxes version, asyncId
   * and callId into an Object[] in that order and casts the returned object.
   */
  public static final class __fpc_virtualclassmethod_pv_t319 extends MethodPointer
  {
    public __fpc_virtualclassmethod_pv_t319()
    {
      super();
    }
    
    public __fpc_virtualclassmethod_pv_t319(Object aInstance, String aClassMethodName, Class[] aArgs)
    {
      super(aInstance, aClassMethodName, aArgs);
    }
    
    public __fpc_virtualclassmethod_pv_t319(ClassTypeDescriptor aClassRef)
    {
      super(aClassRef);
    }
    
    public final TElXMLSOAPFault invoke(short version, String asyncId, String callId)
    {
      return 
                ((TElXMLSOAPFault)invokeObjectFunc(new Object[] { version, asyncId, callId }));
    }
  }
  /**
   * Five-argument counterpart used by the element-based create; invoke passes element, document,
   * version, async id and call id in that order.
   */
  public static final class __fpc_virtualclassmethod_pv_t329 extends MethodPointer
  {
    public __fpc_virtualclassmethod_pv_t329()
    {
      super();
    }
    
    public __fpc_virtualclassmethod_pv_t329(Object aInstance, String aClassMethodName, Class[] aArgs)
    {
      super(aInstance, aClassMethodName, aArgs);
    }
    
    public __fpc_virtualclassmethod_pv_t329(ClassTypeDescriptor aClassRef)
    {
      super(aClassRef);
    }
    
    public final TElXMLSOAPFault invoke(TElXMLDOMElement mElement, TElXMLDOMElement mDocument, short version, String asyncId, String callId)
    {
      return 
                ((TElXMLSOAPFault)invokeObjectFunc(new Object[] { mElement, mDocument, version, asyncId, callId }));
    }
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper(){}
}

/*
 * Carries a 64-bit integer SOAP parameter whose value is kept as text in FStringValue and parsed
 * on each getValue call. The XML factory accepts only an element with no child elements whose
 * trimmed text parses as a number, and returns null otherwise. setValue writes the number back as
 * text.
 */
package obnorix.SOAPClient;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class  TElXMLSOAPInt64Parameter extends TElXMLSOAPBaseParameter 
{
  public  TElXMLSOAPInt64Parameter()
  {
		super();
	 		
  }
  
  
  /**
   * Forwards to the base factory with the given class; the element checks are in
   * createFromXML__fpcvirtualclassmethod__.
   */
  public static  TElXMLSOAPCustomParameter createFromXML(Class mClass, TElXMLDOMElement element)
  {
    TElXMLSOAPCustomParameter result;
    
    result = TElXMLSOAPBaseParameter.createFromXML(mClass, element);
    return result;
    
  }
  
  public static  TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(Class mClass, TElXMLDOMElement element)
  {
    TElXMLSOAPCustomParameter result;
    TElXMLDOMNode node = null;
    TElXMLSOAPInt64Parameter param = null;
    
    // only elements without child elements are accepted
    node = element.getFirstChild();
    while (node != null)
    {
      // Node type 1 is an element node in DOM numbering, so text and comment children are allowed,
      // but any nested element rejects the whole element.
      if (node.getNodeType() == 1) {
        result = null;
        return result;
      }
      
      node = node.getNextSibling();
    }
    
    param = new  TElXMLSOAPInt64Parameter();
    try {
      param.loadFromXML(element);
      // Called only as a check: a text that does not parse throws here, so "abc" is rejected while
      // "42" passes and yields 42.
      param.getValue();
      result = param;
      return result;
    } catch (java.lang.Exception ee) {
      // Unless the default handler asks for a rethrow, the half-loaded parameter is freed and the
      // method falls through to return null.
      if (SBBaseClasses.defaultExceptionHandler(ee)) throw ee;
      Object[] objArr = new Object[] { param };
      SBUtils.freeAndNil(objArr);
      param = (TElXMLSOAPInt64Parameter)objArr[0];
    }
    
    result = null;
    return result;
    
  }
  
  @Override
  public  TElXMLSOAPCustomParameter clone_2()
  {
    TElXMLSOAPCustomParameter result;
    TElXMLSOAPInt64Parameter cloned = null;
    
    cloned = new  TElXMLSOAPInt64Parameter();
    cloned.setParameterName(FParameterName);
    cloned.setParameterNamespaceURI(FParameterNamespaceURI);
    // The value exists only as text, so copying FStringValue carries the number into the clone.
    cloneAttributes(cloned);
    cloned.setStringValue(FStringValue);
    
    result = cloned;
    
    return result;
    
  }
  
  public final long getValue()
  {
    long result;
    
    try
    {
      // The text is parsed again on each call and nothing is cached, so a later setStringValue or
      // setValue changes the result.
      result = SBStrUtils.strToInt64(FStringValue) ;
    }
    catch (java.lang.Exception ee)
    {
      if (SBBaseClasses.defaultExceptionHandler(ee)) throw ee;
      
      // A parse failure that the handler does not rethrow becomes an EElXMLSOAPParameterError
      // whose message includes the offending text.
      throw new  EElXMLSOAPParameterError(729861, "Parameter value '%s' is not a number", FStringValue);
      
    }
    
    return result;
    
  }
  
  @Override
  public  void loadFromXML(TElXMLDOMElement element)
  {    
    super.loadFromXML(element);
    
    // Trimming happens here, so the factory's getValue check sees the trimmed text.
    FStringValue = SBStrUtils.stringTrim(FStringValue);
    
  }
  
  
  public final void setValue(long value)
  {
    String temp;
    
    // Stores the text from SBStrUtils.intToStr, which getValue parses back.
    temp = SBStrUtils.intToStr(value);
    FStringValue = temp;
    
  }
  
    
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper(){}
}

/*
 * Carries a 32-bit int SOAP parameter whose value is kept as text in FStringValue and parsed by
 * strToInt on each getValue call. The XML factory accepts only a leaf element whose trimmed text
 * parses, and returns null otherwise. setValue stores the number as text.
 */
package obnorix.SOAPClient;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class  TElXMLSOAPIntegerParameter extends TElXMLSOAPBaseParameter 
{
  public  TElXMLSOAPIntegerParameter()
  {    	
	  super();	  
  }
  
  
  /**
   * Forwards to the base factory with the given class; the checks are in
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
    TElXMLSOAPIntegerParameter param = null;
    
    // only elements without child elements are accepted
    node = element.getFirstChild();
    while (node != null)
    {
      // DOM node type 1 is an element, so a single nested element makes the factory return null,
      // while text children are allowed.
      if (node.getNodeType() == 1) {
        result = null;
        return result;
      }
      
      node = node.getNextSibling();
    }
    
    param = new  TElXMLSOAPIntegerParameter();
    try {
      param.loadFromXML(element);
      // Parsing is the acceptance test: text such as "abc" throws here and leads to a null result,
      // while "7" passes.
      param.getValue();
      result = param;
      return result;
    } catch (java.lang.Exception ee) {
      // When the handler does not ask for a rethrow, the parameter is freed and null is returned
      // below.
      if (SBBaseClasses.defaultExceptionHandler(ee)) throw ee;
      Object[] objArr = new Object[] { param };
      SBUtils.freeAndNil(objArr);
      param = (TElXMLSOAPIntegerParameter)objArr[0];
    }
    
    result = null;
    return result;
    
  }
  
  @Override
  public  TElXMLSOAPCustomParameter clone_2()
  {
    TElXMLSOAPCustomParameter result;
    TElXMLSOAPIntegerParameter cloned = null;
    
    cloned = new  TElXMLSOAPIntegerParameter();
    cloned.setParameterName(FParameterName);
    cloned.setParameterNamespaceURI(FParameterNamespaceURI);
    cloneAttributes(cloned);
    // The clone gets the same text, so its getValue parses to the same int.
    cloned.setStringValue(FStringValue);
    
    result = cloned;
    
    return result;
    
  }
  
  public final int getValue()
  {
    int result;
    
    try
    {
      // Nothing is cached; each call reparses FStringValue, so setStringValue and setValue take
      // effect at once.
      result = SBStrUtils.strToInt(FStringValue) ;
    }
    catch (java.lang.Exception ee)
    {
      if (SBBaseClasses.defaultExceptionHandler(ee)) throw ee;
      
      // A parse failure that is not rethrown is reported as EElXMLSOAPParameterError carrying the
      // bad text.
      throw new  EElXMLSOAPParameterError(729861, "Parameter value '%s' is not a number", FStringValue);
      
    }
    
    return result;
    
  }
  
  @Override
  public  void loadFromXML(TElXMLDOMElement element)
  {
    
    super.loadFromXML(element);
    
    // Trimmed after the base load, so the factory's parse check runs on the trimmed text.
    FStringValue = SBStrUtils.stringTrim(FStringValue);
    
  }
  
  
  public final void setValue(int value)
  {
    String temp;
    
    temp = SBStrUtils.intToStr(value);
    FStringValue = temp;
    
  }
  
    
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper(){}
}

/*
 * Carries a SOAP string parameter whose value is the element text held in FStringValue. Its XML
 * factory accepts any element without child elements and returns null only when a child element is
 * present or loading fails. Unlike the numeric parameters, it neither trims nor parses the text.
 */
package obnorix.SOAPClient;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class  TElXMLSOAPStringParameter extends TElXMLSOAPBaseParameter
{
  public  TElXMLSOAPStringParameter()
  {
		super();		  	
  }
  
  /**
   * Forwards to the base factory with the given class; the element check is in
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
    TElXMLSOAPStringParameter param = null;
    
    // only elements without child elements are accepted
    node = element.getFirstChild();
    while (node != null)
    {
      // Node type 1 marks an element in DOM numbering; text and other non-element children are
      // allowed.
      if (node.getNodeType() == 1) {
        result = null;
        return result;
      }
      
      node = node.getNextSibling();
    }
    
    param = new  TElXMLSOAPStringParameter();
    try {
      // No value check follows the load, so any text is accepted once the element has no child
      // elements.
      param.loadFromXML(element);
      result = param;
      return result;
    } catch (java.lang.Exception ee) {
      // If the handler does not ask for a rethrow, the parameter is freed and null is returned.
      if (SBBaseClasses.defaultExceptionHandler(ee)) throw ee;
      Object[] objArr = new Object[] { param };
      SBUtils.freeAndNil(objArr);
      param = (TElXMLSOAPStringParameter)objArr[0];
    }
    
    result = null;
    return result;
    
  }
  
  @Override
  public  TElXMLSOAPCustomParameter clone_2()
  {
    TElXMLSOAPCustomParameter result;
    TElXMLSOAPStringParameter cloned = null;
    
    cloned = new  TElXMLSOAPStringParameter();
    cloned.setParameterName(FParameterName);
    cloned.setParameterNamespaceURI(FParameterNamespaceURI);
    cloneAttributes(cloned);
    // The text is copied unchanged, so the clone's getValue returns the same string.
    cloned.setStringValue(FStringValue);
    
    result = cloned;
    
    return result;
    
  }
  
  /**
   * Returns the stored text as is; getValue and setValue read and write the same field that
   * setStringValue sets.
   */
  public  String getValue()
  {
    String result;
    
    result = FStringValue;
    
    return result;
    
  }
  
  public  void setValue(String Value)
  {
    
    FStringValue = Value;
    
  }

  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper(){}
}

/*
 * Holds one XML attribute of a SOAP parameter as four strings: namespace URI, local name, prefix
 * and value. Instances are built empty, from a qualified name that SBXMLCore splits into local
 * name and prefix, or copied from a DOM attribute node. clone_2 produces an independent copy
 * through the setters, and Destroy releases each string before the base teardown.
 */
package obnorix.SOAPClient;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLCore;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLDOMAttr;

public class  TElXMLSOAPParameterAttribute extends EventSender 
{
  /**
   * The fields are package-private, so other classes in this package can read and write them
   * without the accessors.
   */
  String FNamespaceURI;
  String FName;
  String FPrefix;
  String FValue;
  
  public  TElXMLSOAPParameterAttribute()
  {
    super();
    
    FNamespaceURI = SBXMLDefs.EmptyXMLString;
    FName = SBXMLDefs.EmptyXMLString;
    FPrefix = SBXMLDefs.EmptyXMLString;
    FValue = SBXMLDefs.EmptyXMLString;               
    
  }
  
  /**
   * The namespace stays empty; only the name is split into local name and prefix, and the value is
   * stored as given.
   */
  public  TElXMLSOAPParameterAttribute(String name, String value)
  {
   
    
    FNamespaceURI = SBXMLDefs.EmptyXMLString;
    FName = SBXMLCore.xmlGetLocalName(name);
    FPrefix = SBXMLCore.xmlGetPrefix(name);
    FValue = value;
    
  }
  
  /**
   * Same splitting as the two-argument constructor, with the namespace URI taken as given.
   */
  public  TElXMLSOAPParameterAttribute(String namespaceURI, String name, String value)
  {
    	  
    FNamespaceURI = namespaceURI;
    FName = SBXMLCore.xmlGetLocalName(name);
    FPrefix = SBXMLCore.xmlGetPrefix(name);
    FValue = value;
    
  }
  
  /**
   * Copies the four properties straight from the DOM attribute, so no qualified name is split
   * here.
   */
  public  TElXMLSOAPParameterAttribute(TElXMLDOMAttr attr)
  {
    
    FNamespaceURI = attr.getNamespaceURI();
    FName = attr.getLocalName();
    FPrefix = attr.getPrefix();
    FValue = attr.getNodeValue();
    
  }

  
  @Override
  public void Destroy() 
  {
	  // Each field goes through a one-element array so SBUtils.releaseString can replace it, and
	  // the slot is stored back; super.Destroy() runs only after all four.
	  String[] fNamespaceURI = new String[1]; 
	  ArrayHelper.initArray(fNamespaceURI,0);
	  fNamespaceURI[0] = FNamespaceURI;
    SBUtils.releaseString(fNamespaceURI);
	  FNamespaceURI = fNamespaceURI[0];
	  
	  String[] fName = new String[1]; 
	  ArrayHelper.initArray(fName,0);
	  fName[0] = FName;
    SBUtils.releaseString(fName);
	  FName = fName[0];
	  
	  String[] fPrefix = new String[1]; 
	  ArrayHelper.initArray(fPrefix,0);
	  fPrefix[0] = FPrefix;
    SBUtils.releaseString(fPrefix);
	  FPrefix = fPrefix[0];
	
	  String[] fValue = new String[1]; 
	  ArrayHelper.initArray(fValue,0);
	  fValue[0] = FValue;
    SBUtils.releaseString(fValue);
	  FValue = fValue[0];
	  
	   
	  super.Destroy();
  }
  
  /**
   * Returns a new attribute that shares only the string values with this one, so later setter
   * calls on either object do not affect the other.
   */
  public final  TElXMLSOAPParameterAttribute clone_2()
  {
    TElXMLSOAPParameterAttribute result;
    
    result = new  TElXMLSOAPParameterAttribute();
    result.setNamespaceURI(FNamespaceURI);
    result.setName(FName);
    result.setPrefix(FPrefix);
    result.setValue(FValue);
    
    return result;
    
  }
  
  public  String getName()
  {
    String result;
    
    result = FName;
    
    return result;
    
  }
  
  public  String getNamespaceURI()
  {
    String result;
    
    result = FNamespaceURI;
    
    return result;
    
  }
  
  public  String getPrefix()
  {
    String result;
    
    result = FPrefix;
    
    return result;
    
  }
  
  public  String getValue()
  {
    String result;
    
    result = FValue;
    
    return result;
    
  }
  
  public  void setName(String Value)
  {
    
    FName = Value;
    
  }
  
  public  void setNamespaceURI(String Value)
  {
    
    FNamespaceURI = Value;
    
  }
  
  public  void setPrefix(String Value)
  {
    
    FPrefix = Value;
    
  }
  
  public  void setValue(String Value)
  {
    
    FValue = Value;
    
  }
  
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper(){}
}

/*
 * Keeps a registry of SOAP parameter classes in three parallel lists, where position i in the
 * name, namespace and class lists together describe one entry. The constructor registers eight
 * built-in parameter types, each with an empty name and namespace. add appends to all three lists
 * at once, and removeAt and clearParams change all three, so the lists keep the same length. The
 * indexed getters check bounds against their own list and throw EElXMLSOAPParameterError outside 0
 * to count minus one.
 */
package obnorix.SOAPClient;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.SBXMLDefs;

public class  TElXMLSOAPParametersManager extends EventSender 
{
  TElStringList FParamNames;
  TElStringList FParamNamespaceURIs;
  ArrayList FParamClasses;
  
  public  TElXMLSOAPParametersManager()
  {
    super();
    
    FParamNames = new  TElStringList();
    FParamNamespaceURIs = new  TElStringList();
    FParamClasses = new  ArrayList();      
    
    
	// Registration order fixes the indices: compound 0, string 1, boolean 2, double 3, Int64 4,
	// Integer 5, date-time 6, base64 binary 7.
	String empty1 = SBXMLDefs.EmptyXMLString;
	String empty2 = SBXMLDefs.EmptyXMLString;
	
	
    this.add(empty1, empty2, TElXMLSOAPCompoundParameter.class);
    
	empty1 = SBXMLDefs.EmptyXMLString;
	empty2 = SBXMLDefs.EmptyXMLString;
    add(empty1, empty2, TElXMLSOAPStringParameter.class);
    
	empty1 = SBXMLDefs.EmptyXMLString;
	empty2 = SBXMLDefs.EmptyXMLString;
    add(empty1, empty2, TElXMLSOAPBooleanParameter.class);
    
	empty1 = SBXMLDefs.EmptyXMLString;
	empty2 = SBXMLDefs.EmptyXMLString;
    add(empty1, empty2, TElXMLSOAPDoubleParameter.class);
    
	empty1 = SBXMLDefs.EmptyXMLString;
	empty2 = SBXMLDefs.EmptyXMLString;
    add(empty1, empty2, TElXMLSOAPInt64Parameter.class);
    
	empty1 = SBXMLDefs.EmptyXMLString;
	empty2 = SBXMLDefs.EmptyXMLString;
    add(empty1, empty2, TElXMLSOAPIntegerParameter.class);
    
	empty1 = SBXMLDefs.EmptyXMLString;
	empty2 = SBXMLDefs.EmptyXMLString;
    add(empty1, empty2, TElXMLSOAPDateTimeParameter.class);
    
	empty1 = SBXMLDefs.EmptyXMLString;
	empty2 = SBXMLDefs.EmptyXMLString;
    add(empty1, empty2, TElXMLSOAPBase64BinaryParameter.class);
      
  }
  
  
  @Override
  public void Destroy()
  {
    
    // The lists are emptied before being freed; each one is passed in a one-element array, and the
    // field takes back whatever freeAndNil leaves in the slot.
    clearParams();
    
    Object[] objArr = new Object[1];
    objArr[0] = FParamClasses;
    SBUtils.freeAndNil(objArr);
    FParamClasses = (ArrayList)objArr[0];
    
    objArr[0] = FParamNamespaceURIs;
    SBUtils.freeAndNil(objArr);
    FParamNamespaceURIs = (TElStringList)objArr[0];
    
    objArr[0] = FParamNames;
    SBUtils.freeAndNil(objArr);
    FParamNames = (TElStringList)objArr[0];
    
    super.Destroy();
    
  }
  
  
  /**
   * Shorthand that registers a class with an empty name and namespace; a null class is ignored.
   */
  public final void add(Class<? extends TElXMLSOAPCustomParameter> pClass)
  {
	  String s = SBXMLDefs.EmptyXMLString;
	  String s2 = SBXMLDefs.EmptyXMLString;
	  if (pClass != null)
	  this.add(s, s2, pClass);
  }
  
  public final void add(String paramName, String paramNamespaceURI, Class<? extends TElXMLSOAPCustomParameter> pClass)
  {      
    // A null class adds nothing to any list, which keeps the three lists aligned.
    if (pClass != null)
    {
      FParamNames.add(paramName);
      FParamNamespaceURIs.add(paramNamespaceURI);
      FParamClasses.add_2(pClass);
    }  
      
  }
  
  /**
   * Removes the built-in entries too, so getCount returns 0 afterwards until add is called again.
   */
  public final void clearParams()
  {
    
    FParamNames.clear();
    FParamNamespaceURIs.clear();
    FParamClasses.clear();
    
  }
  
  public final int getCount()
  {
    int result;
    
    // Counts the class list; every change touches all three lists, so the other two have the same
    // size.
    result = FParamClasses.getCount() ;
    
    return result;
    
  }
  
  public final Class  getParamClass(int index)
  {
    Class  result;
    
    // For example, right after construction the count is 8, so index 4 returns the Int64 parameter
    // class, while index 8 or -1 throws.
    if ((index < 0) || (FParamClasses.getCount() <= index))
      throw new  EElXMLSOAPParameterError(724995, "Index out of bounds (%d).", index);
    
    result = (Class)FParamClasses.getItem(index);
    
    return result;
    
  }
  
  /**
   * This plural-named getter and the ones below are aliases that delegate to the singular getters
   * and share their bounds checks.
   */
  public final Class  getParamClasses(int index)
  {
    Class  result;
    
    result = getParamClass(index);
    
    return result;
    
  }
  
  public final String getParamName(int index)
  {
    String result;
    
    if ((index < 0) || (FParamNames.getCount() <= index))
      throw new  EElXMLSOAPParameterError(724995, "Index out of bounds (%d).", index);
    
    result = FParamNames.getString(index);
    
    return result;
    
  }
  
  public final String getParamNames(int index)
  {
    String result;
    
    result = getParamName(index);
    
    return result;
    
  }
  
  public final String getParamNamespaceURI(int index)
  {
    String result;
    
    if ((index < 0) || (FParamNamespaceURIs.getCount() <= index))
      throw new  EElXMLSOAPParameterError(724995, "Index out of bounds (%d).", index);
    
    result = FParamNamespaceURIs.getString(index);
    
    return result;
    
  }
  
  public final String getParamNamespaceURIs(int index)
  {
    String result;
    
    result = getParamNamespaceURI(index);
    
    return result;
    
  }
  
  public final void removeAt(int index)
  {
    
    // A negative index is ignored silently. An index past the end is not checked here and is left
    // to each list's removeAt. Entries after the removed one shift down by one in all three lists.
    if (index >= 0)
    {
      FParamNames.removeAt(index);
      FParamNamespaceURIs.removeAt(index);
      FParamClasses.removeAt(index);
    }
    
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper(){}
}

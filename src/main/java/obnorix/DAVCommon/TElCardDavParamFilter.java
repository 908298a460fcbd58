package obnorix.DAVCommon;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElCardDavParamFilter extends TElWebDAVFilter
{

  protected TElCardDavTextMatchFilter FTextMatch;
  protected boolean FIsNotDefined;
  protected boolean FOwnTextMatch;

  public static final class CreateParamFilterMethod extends MethodPointer
  {
	  public CreateParamFilterMethod() {
    }
		
		public CreateParamFilterMethod(Object handler, String name, Class[] paramTypes) {
			super(handler, name, paramTypes);
		}
		
		public CreateParamFilterMethod(ClassTypeDescriptor classType) {
			super(classType);
		}

		public final TElCardDavParamFilter invoke(TElWebDAVFilter parent) { 
			return (TElCardDavParamFilter)invokeObjectFunc(new Object[] { parent });
		}
	}

  /**
   Creates a polymorphic instance of this class
   **/
  public static TElCardDavParamFilter create(Class ownerClass, TElWebDAVFilter parent)
  {
    CreateParamFilterMethod f;
    {
      f = new CreateParamFilterMethod();
      new CreateParamFilterMethod(ownerClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElWebDAVFilter.class }).fpcDeepCopy(f);
    }
    return f.invoke(parent);
  }

  public static TElCardDavParamFilter create__fpcvirtualclassmethod__(Class ownerClass, TElWebDAVFilter parent)
  {
    return new TElCardDavParamFilter(parent);
  }	
	
  /**
   * Fields keep Java defaults here, so FOwnTextMatch is false and Destroy will not free a text
   * match.
   */
  public TElCardDavParamFilter()
  {
  }

  public TElCardDavParamFilter(TElWebDAVFilter parent)
  {
    super(parent);
      
    FTextMatch = null;
    FIsNotDefined = false;
    // The filter owns its text match by default.
    FOwnTextMatch = true;
  }

  @Override
  public void Destroy()
  {
    
    // Skipped when the text match is owned elsewhere.
    if (FOwnTextMatch)
      {Object[] holder = { FTextMatch }; SBUtils.freeAndNil(holder); FTextMatch = (TElCardDavTextMatchFilter) holder[0];}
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
    
    return !FIsNotDefined && FTextMatch == null;
  }

  @Override
  public boolean loadFromXML(TElXMLDOMElement filterElement)
  {
    
    boolean __result = false;
    TElXMLDOMElement elem = null;
  	
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] ss = new String[1];
      ArrayHelper.initString(ss, 0);
      ss[0] = "";
      ArrayHelper.concat(ss, "Element: ", filterElement.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVCommon", "SBWebDAVCommon", "TElCardDavParamFilter", "LoadFromXML", ss[0]);
    }

    if (SBStrUtils.stringEquals(filterElement.getLocalName(), "param-filter"))
    {
      // get name attribute
      TElXMLDOMAttr attr = filterElement.getAttributeNode("name");
      // A missing name attribute rejects the element. The name is stored before the child checks,
      // so it remains set even if a later step fails.
      if (attr != null)
        FName = attr.getValue();
      else
        return __result;

      // look for "is-not-defined" node ///////////////////////////////////////
      elem = SBXMLUtils.findElementByName(filterElement, "is-not-defined", "urn:ietf:params:xml:ns:carddav");
      // is-not-defined wins: when it is present, any text-match is not read. When neither is
      // present, the load returns false.
      if (elem != null)
      {
        FIsNotDefined = true;
        __result = true;
      }

      else // look for a text-match filter
      {
        // next take "text-match" node
        elem = SBXMLUtils.findElementByName(filterElement, "text-match", "urn:ietf:params:xml:ns:carddav");
        if (elem != null)
        {
          FTextMatch = new TElCardDavTextMatchFilter(this);
         try
          {
            // Freeing and clearing on failure leaves no half-loaded text match behind.
            if (!FTextMatch.loadFromXML((TElXMLDOMElement) elem))
            {
              {Object[] holder = { FTextMatch }; SBUtils.freeAndNil(holder); FTextMatch = (TElCardDavTextMatchFilter) holder[0];}
            }
            else
              __result = true;
          }
          catch (Exception e)
          {
            
            // Exceptions from the nested load are logged at debug level and turned into a false
            // result.
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
              SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVCommon", "SBWebDAVCommon", "TElCardDavParamFilter", "LoadFromXML", e);
            {Object[] holder = { FTextMatch }; SBUtils.freeAndNil(holder); FTextMatch = (TElCardDavTextMatchFilter) holder[0];}
            __result = false;
          }
        }
      }
    }

    return __result;
  }

  @Override
  public void saveToXML(TElXMLDOMElement filterElement)
  {
    TElXMLDOMElement elem = null;
    TElXMLDOMDocument xmlDoc = filterElement.getOwnerDocument();
  	
    // set name attribute
    filterElement.setAttribute("name", FName);

    // add child elements
    if (!FIsNotDefined)
    {
      if (FTextMatch != null)
      {
        elem = xmlDoc.createElementNS("urn:ietf:params:xml:ns:carddav", "text-match");
        FTextMatch.saveToXML(elem);
        filterElement.appendChild(elem);
      }
    }
    else
    {
      elem = xmlDoc.createElementNS("urn:ietf:params:xml:ns:carddav", "is-not-defined");
      filterElement.appendChild(elem);
    }

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] ss = new String[1];
      ArrayHelper.initString(ss, 0);
      ss[0] = "";
      ArrayHelper.concat(ss, "Element: ", filterElement.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVCommon", "SBWebDAVCommon", "TElCardDavParamFilter", "SaveToXML", ss[0]);
    }
  }

  public void setIsNotDefined(boolean value)
  {
    FIsNotDefined = value;
  }

  public void setOwnTextMatch(boolean value)
  {
    FOwnTextMatch = value;
  }

  /**
   * The previous text match is not freed here. While OwnTextMatch is true, Destroy frees whatever
   * object is set at that time, so set it to false to keep a caller-owned match alive.
   */
  public void setTextMatch(TElCardDavTextMatchFilter value)
  {
    FTextMatch = value;
  }

  static
  {
	  fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}

package obnorix.DAVCommon;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElCardDavPropFilter extends TElWebDAVFilter
{
  protected TSBWebDAVFilterTest FTest;
  protected ArrayList FSubFilters;
  protected boolean FIsNotDefined;

  public static final class CreatePropFilterMethod extends MethodPointer
  {
		public CreatePropFilterMethod() {
      
    }
		
		public CreatePropFilterMethod(Object handler, String name, Class[] paramTypes) {
			super(handler, name, paramTypes);
		}

		public CreatePropFilterMethod(ClassTypeDescriptor classType) {
			super(classType);
		}
		
		public final TElCardDavPropFilter invoke(TElWebDAVFilter parent) { 
			return (TElCardDavPropFilter)invokeObjectFunc(new Object[] { parent });
		}		
	}

  /**
   Creates a polymorphic instance of this class
   **/
  public static TElCardDavPropFilter create(Class ownerClass, TElWebDAVFilter parent)
  {
    CreatePropFilterMethod f;
    {
      f = new CreatePropFilterMethod();
      new CreatePropFilterMethod(ownerClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElWebDAVFilter.class }).fpcDeepCopy(f);
    }
    return f.invoke(parent);
  }

  public static TElCardDavPropFilter create__fpcvirtualclassmethod__(Class ownerClass, TElWebDAVFilter parent)
  {
    return new TElCardDavPropFilter(parent);
  }

  public TElCardDavPropFilter()
  {
  }

  public TElCardDavPropFilter(TElWebDAVFilter parent)
  {
    super(parent);
      
    FTest = TSBWebDAVFilterTest.wdftAnyOf;
    FSubFilters = new ArrayList();
    FIsNotDefined = false;
  }

  @Override
  public void Destroy()
  {
    
    int I;
    // The list owns its sub filters, so each is freed before the list.
    for (I = 0; I <= FSubFilters.getCount() - 1; I++)
      ((TElWebDAVFilter)(FSubFilters.getItem(I))).Free();
    {Object[] holder = { FSubFilters }; SBUtils.freeAndNil(holder); FSubFilters = (ArrayList) holder[0];}
    super.Destroy();
  }

  public final int addSubFilter(TElWebDAVFilter filter)
  {
    return FSubFilters.add_2(filter);
  }

  public boolean getIsNotDefined()
  {
    
    return FIsNotDefined;
  }

  public final TElWebDAVFilter getSubFilter(int index)
  {
    if (index < 0 || FSubFilters.getCount() <= index)
      return null;
    else
      return (TElWebDAVFilter)(FSubFilters.getItem(index));
  }

  public final int getSubFilterCount()
  {
    return FSubFilters.getCount();
  }

  public TSBWebDAVFilterTest getTest()
  {
    
    return FTest;
  }

  @Override
  public boolean loadFromXML(TElXMLDOMElement filterElement)
  {
    
    boolean __result = false;
    TElWebDAVFilter Filter = null;
    TElXMLDOMElement elem = null;
    TElXMLDOMAttr attr = null;

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] ss = new String[1];
      ArrayHelper.initString(ss, 0);
      ss[0] = "";
      ArrayHelper.concat(ss, "Element: ", filterElement.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVCommon", "SBWebDAVCommon", "TElCardDavPropFilter", "LoadFromXML", ss[0]);
    }

    if (SBStrUtils.stringEquals(filterElement.getLocalName(), "prop-filter"))
    {
      // get name attribute
      attr = filterElement.getAttributeNode("name");
      if (attr != null)
        FName = attr.getValue();
      else
        return __result;

      // get test attribute
      attr = filterElement.getAttributeNode("test");
      // An absent test attribute keeps the current value. Values other than anyof or allof reject
      // the element after the name has already been stored.
      if (attr != null)
      {
        if (SBStrUtils.stringEquals(attr.getValue(), "anyof"))
          FTest = TSBWebDAVFilterTest.wdftAnyOf;
        else if (SBStrUtils.stringEquals(attr.getValue(), "allof"))
          FTest = TSBWebDAVFilterTest.wdftAllOf;
        else
          return __result;
      }

      // look for "is-not-defined" node ///////////////////////////////////////
      elem = SBXMLUtils.findElementByName(filterElement, "is-not-defined", "urn:ietf:params:xml:ns:carddav");
      // When is-not-defined is present, the other children are not examined at all, so even
      // unknown or foreign elements are accepted.
      if (elem != null)
        FIsNotDefined = true;
      else // look for text-match and param-filter subelements ///////////////
      {
        TElXMLDOMNode Child = filterElement.getFirstChild();
        while (Child != null)
        {
          if (Child instanceof TElXMLDOMElement)
          {
            // Any element outside the CardDAV namespace, or other than text-match or param-filter,
            // fails the load, and sub filters added before that stay in the list. text-match
            // becomes a TElWebDAVTextMatchFilter here, not the CardDAV text-match class used by
            // param filters.
            if (!SBStrUtils.stringEquals(Child.getNamespaceURI(), "urn:ietf:params:xml:ns:carddav"))
              return __result;
            else if (SBStrUtils.stringEquals(Child.getLocalName(), "text-match"))
              Filter = new TElWebDAVTextMatchFilter(this);
            else if (SBStrUtils.stringEquals(Child.getLocalName(), "param-filter"))
              Filter = new TElCardDavParamFilter(this);
            else
              return __result;

            // A failed child is not yet owned by the list, so it is freed here.
            if (!Filter.loadFromXML((TElXMLDOMElement) Child))
            {
              {Object[] holder = { Filter  }; SBUtils.freeAndNil(holder); Filter  = (TElWebDAVFilter)holder[0];}
              return __result;
            }

            FSubFilters.add_2(Filter);
            Filter = null;
          }
          Child = Child.getNextSibling();
        }
      }

      // A prop-filter with no sub filters still loads successfully.
      __result = true;
    }

    return __result;
  }

  /**
   * Removes without freeing, so the sub filter survives for any remaining reference.
   */
  public final void removeSubFilter(int index)
  {
    
    if (index >= 0 && FSubFilters.getCount() > index)
      FSubFilters.removeAt(index);
  }

  @Override
  public void saveToXML(TElXMLDOMElement filterElement)
  {
    TElXMLDOMElement elem = null;
    try
    {
      
      // set name attribute
      filterElement.setAttribute("name", FName);

      // set test attribute
      if (FTest.fpcOrdinal() == 1)
        filterElement.setAttribute("test", "allof");

      // With is-not-defined set, sub filters are not written even if present, mirroring load.
      if (!FIsNotDefined)
      {
        for (int I = 0; I <= FSubFilters.getCount() - 1; I++ )
        {
          String t = "";
          // Only text-match and param-filter sub filters can be saved. Any other type added
          // through addSubFilter throws, after earlier siblings were already appended.
          if (((TElWebDAVFilter)(FSubFilters.getItem(I))) instanceof TElWebDAVTextMatchFilter)
            t = "text-match";
          else if (((TElWebDAVFilter)(FSubFilters.getItem(I))) instanceof TElCardDavParamFilter)
            t = "param-filter";
          else
            throw new Exception("Internal error");

          elem = filterElement.getOwnerDocument().createElementNS("urn:ietf:params:xml:ns:carddav", t);
          filterElement.appendChild(elem);

          ((TElWebDAVFilter)(FSubFilters.getItem(I))).saveToXML(elem);
        }
      }
      // add "is-not-defined" node /////////////////
      else
      {
        elem = filterElement.getOwnerDocument().createElementNS("urn:ietf:params:xml:ns:carddav", "is-not-defined");
        filterElement.appendChild(elem);

        elem = null;
      }

      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        String[] ss = new String[1];
        ArrayHelper.initString(ss, 0);
        ss[0] = "";
        ArrayHelper.concat(ss, "Element: ", filterElement.getInnerXML());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVCommon", "SBWebDAVCommon", "TElCardDavPropFilter", "SaveToXML", ss[0]);
      }
    }
    catch (Throwable thrown)
    {
      // saveToXML declares no checked exceptions, so the "Internal error" Exception and anything
      // else thrown is rethrown unchecked rather than wrapped.
      throw rethrowUnchecked(thrown);
    }
  }

  public void setIsNotDefined(boolean value)
  {
    FIsNotDefined = value;
  }

  public void setTest(TSBWebDAVFilterTest value)
  {
    FTest = value;
  }

  /**
   * Same result as getSubFilter, including null for an out-of-range index.
   */
  public final TElWebDAVFilter getSubFilterPublic(int index)
  {
    
    return getSubFilter(index);
  }

  // Rethrows any throwable, including checked exceptions, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    // Generic erasure makes this cast unchecked, so the original throwable propagates unchanged.
    // The RuntimeException return type only lets callers write throw.
    throw (T) thrown;
  }

  static
  {
	  fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}

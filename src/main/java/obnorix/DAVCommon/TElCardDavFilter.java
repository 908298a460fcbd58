package obnorix.DAVCommon;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 CardDAV addressbook-query filter
 **/
public class TElCardDavFilter extends TElWebDAVFilter
{
	
	protected TSBWebDAVFilterTest FTest;
  protected ArrayList FPropFilters;
  
  public static final class CreateFilterMethod extends MethodPointer
	{		
	  public CreateFilterMethod() {
    }
		
		public CreateFilterMethod(Object handler, String name, Class[] paramTypes) {
			super(handler, name, paramTypes);
		}

		public CreateFilterMethod(ClassTypeDescriptor classType) {
			super(classType);
		}

		public final TElCardDavFilter invoke(TElWebDAVFilter parent) { 
			return (TElCardDavFilter)invokeObjectFunc(new Object[] { parent });
		}
	}

  /**
   Creates a polymorphic instance of this class
   **/
  public static TElCardDavFilter create(Class ownerClass, TElWebDAVFilter parent)
  {
    CreateFilterMethod f;
    {
      f = new CreateFilterMethod();
      // Binds to ownerClass's own static create__fpcvirtualclassmethod__ with parameters (Class,
      // TElWebDAVFilter). A subclass gets its own type from create only if it declares a method
      // with that exact name and signature.
      new CreateFilterMethod(ownerClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElWebDAVFilter.class }).fpcDeepCopy(f);
    }
    return f.invoke(parent);
  }

  public static TElCardDavFilter create__fpcvirtualclassmethod__(Class ownerClass, TElWebDAVFilter parent)
  {
    return new TElCardDavFilter(parent);
  }

	public TElCardDavFilter()
  {
    super(null);
      
    FTest = TSBWebDAVFilterTest.wdftAnyOf;
    FPropFilters = new ArrayList();
  }

	public TElCardDavFilter(TElWebDAVFilter parent)
  {
    super(parent);
      
    FTest = TSBWebDAVFilterTest.wdftAnyOf;
    FPropFilters = new ArrayList();
  }

  @Override
  public void Destroy()
  {
    
    int I;
    // The list owns its prop filters, so each is freed before the list itself.
    for (I = 0; I <= FPropFilters.getCount() - 1; I++)
      ((TElCardDavPropFilter)(FPropFilters.getItem(I))).Free();
    {Object[] holder = { FPropFilters }; SBUtils.freeAndNil(holder); FPropFilters = (ArrayList) holder[0];}
    super.Destroy();
  }

  public final int addPropFilter(TElCardDavPropFilter propFilter)
  {
    return FPropFilters.add_2(propFilter);
  }

  public final TElCardDavPropFilter getPropFilter(int index)
  {
    // Out-of-range indexes return null instead of throwing.
    if (index < 0 || FPropFilters.getCount() <= index)
      return null;
    else
      return (TElCardDavPropFilter)(FPropFilters.getItem(index));
  }

  public final int getPropFilterCount()
  {
    return FPropFilters.getCount();
  }

  public TSBWebDAVFilterTest getTest()
  {
    
    return FTest;
  }

  @Override
  public boolean loadFromXML(TElXMLDOMElement filterElement)
  {
    
    TElWebDAVFilter Filter = null;
    boolean __result = false;
  	
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] ss = new String[1];
      ArrayHelper.initString(ss, 0);
      ss[0] = "";
      ArrayHelper.concat(ss, "Element: ", filterElement.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVCommon", "SBWebDAVCommon", "TElCardDavFilter", "LoadFromXML", ss[0]);
    }

    if (SBStrUtils.stringEquals(filterElement.getLocalName(), "filter"))
    {
			// get test attribute
      TElXMLDOMAttr attr = filterElement.getAttributeNode("test");
      // An absent test attribute keeps the current value. Any value other than anyof or allof
      // rejects the filter.
      if (attr != null)
      {
        if (SBStrUtils.stringEquals(attr.getValue(), "anyof"))
          FTest = TSBWebDAVFilterTest.wdftAnyOf;
        else if (SBStrUtils.stringEquals(attr.getValue(), "allof"))
          FTest = TSBWebDAVFilterTest.wdftAllOf;
        else
          return false;
      }

      TElXMLDOMNode Child = filterElement.getFirstChild();
      while (Child != null)
      {
        // Text, comment and other non-element children are skipped.
        if (Child instanceof TElXMLDOMElement)
        {
          // Any child element outside the CardDAV namespace, or any CardDAV element other than
          // prop-filter, fails the whole load. Prop filters added before the failure stay in the
          // list.
          if (!SBStrUtils.stringEquals(Child.getNamespaceURI(), "urn:ietf:params:xml:ns:carddav"))
            return __result;
          else if (SBStrUtils.stringEquals(Child.getLocalName(), "prop-filter"))
          {
            Filter = new TElCardDavPropFilter(this);
            // A child that fails to load is not yet in the list, so it is freed here.
            if (!Filter.loadFromXML((TElXMLDOMElement) Child))
            {
              {Object[] holder = { Filter  }; SBUtils.freeAndNil(holder); Filter  = (TElWebDAVFilter)holder[0];}
              return __result;
            }

            FPropFilters.add_2(Filter);
            Filter = null;
          }
          else
            return __result;
        }
       Child = Child.getNextSibling();
      }  

      // A filter with no prop-filter children still loads successfully.
      __result = true;
    }

  	return __result;
  }

  public final void removePropFilter(int index)
  {
    
    // Removes the entry without freeing it, so the prop filter stays alive for whoever still
    // references it.
    if (index >= 0 && FPropFilters.getCount() > index)
      FPropFilters.removeAt(index);
  }

  @Override
  public void saveToXML(TElXMLDOMElement filterElement)
  {
    // set test attribute
    if (FTest.fpcOrdinal() == 1)
      filterElement.setAttribute("test", "allof");

    TElXMLDOMDocument xmlDoc = filterElement.getOwnerDocument();

    for (int I = 0; I <= FPropFilters.getCount() - 1; I++ )
    {
      TElXMLDOMElement elem = xmlDoc.createElementNS("urn:ietf:params:xml:ns:carddav", "prop-filter");
      filterElement.appendChild(elem);
     
      ((TElCardDavPropFilter)(FPropFilters.getItem(I))).saveToXML(elem);
    }

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] ss = new String[1];
      ArrayHelper.initString(ss, 0);
      ss[0] = "";
      ArrayHelper.concat(ss, "Element: ", filterElement.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVCommon", "SBWebDAVCommon", "TElCardDavFilter", "SaveToXML", ss[0]);
    }
  }

  public void setTest(TSBWebDAVFilterTest value)
  {
    FTest = value;
  }

  static
  {
	  fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}

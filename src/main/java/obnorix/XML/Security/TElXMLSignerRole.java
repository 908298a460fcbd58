/*
 * Models a signer-role element that holds two lists, claimed roles and certified roles, and
 * converts them between DOM elements and objects. loadFromXML runs the base loader first. It then
 * scans the ClaimedRoles and CertifiedRoles children in FNamespaceURI and appends one object per
 * matching element. saveToXML does the reverse and writes one wrapper element for each non-empty
 * list. assign and clear call the base first and then act on both lists; Destroy frees both lists
 * before the base; isEmpty looks only at the lists.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSignerRole extends TElXMLAdESElement
{
  /**
   * Owned by this object: created by the versioned constructors, freed in Destroy, appended to by
   * loadFromXML and copied by assign.
   */
  protected TElXMLClaimedRolesList FClaimedRoles;
  protected TElXMLCertifiedRolesList FCertifiedRoles;
  
  /**
   * Each versioned constructor runs the base constructor and then creates both lists. aTagName and
   * CreateChildren go to the base.
   */
  public TElXMLSignerRole(short aVersion, String aTagName, boolean CreateChildren)
  {
    super(aVersion, aTagName, CreateChildren);
    FClaimedRoles = new TElXMLClaimedRolesList();
    FCertifiedRoles = new TElXMLCertifiedRolesList();
  }

  public TElXMLSignerRole(short aVersion, String aTagName)
  {
    super(aVersion, aTagName, false);
    FClaimedRoles = new TElXMLClaimedRolesList();
    FCertifiedRoles = new TElXMLCertifiedRolesList();
  }

  /**
   * Uses the default tag SignerRole without creating children; createInstance builds its new
   * objects through this constructor.
   */
  public TElXMLSignerRole(short aVersion)
  {
    super(aVersion, "SignerRole", false);
    FClaimedRoles = new TElXMLClaimedRolesList();
    FCertifiedRoles = new TElXMLCertifiedRolesList();
  }

  public TElXMLSignerRole()
  {
    super();
  }

  @Override
  public void Destroy() 
  {
    // freeAndNil receives a one-element array so it can replace the reference, and the field is
    // read back from slot 0. Both lists are released before super.Destroy runs.
    Object[] tempVar = new Object[] { FClaimedRoles };
    SBUtils.freeAndNil(tempVar);
    FClaimedRoles = (TElXMLClaimedRolesList)tempVar[0];
    Object[] tempVar2 = new Object[] { FCertifiedRoles };
    SBUtils.freeAndNil(tempVar2);
    FCertifiedRoles = (TElXMLCertifiedRolesList)tempVar2[0];
    super.Destroy();
  }

  @Override
  public void assign(TElXMLAdESElement obj) 
  {
    // Any other type is rejected with EElXMLAdESError before state changes, so a failed call
    // leaves this object as it was. Both lists are copied using this object's FVersion, not the
    // source's.
    if (!(obj instanceof TElXMLSignerRole))
      throw new EElXMLAdESError(726275, "Invalid type cast");
    super.assign(obj);
    FClaimedRoles.assign(((TElXMLSignerRole)obj).FClaimedRoles, FVersion);
    FCertifiedRoles.assign(((TElXMLSignerRole)obj).FCertifiedRoles, FVersion);
  }

  @Override
  public void clear() 
  {
    super.clear();
    FClaimedRoles.clear();
    FCertifiedRoles.clear();
  }

  @Override
  public TElXMLAdESElement createInstance(short aVersion) 
  {
    return new TElXMLSignerRole(aVersion);
  }

  public TElXMLCertifiedRolesList getCertifiedRoles()
  {
    return FCertifiedRoles;
  }

  public TElXMLClaimedRolesList getClaimedRoles()
  {
    return FClaimedRoles;
  }

  @Override
  public boolean isEmpty() 
  {
    // True only when both lists have no items; base-class content is not consulted.
    return FClaimedRoles.getCount() == 0 && FCertifiedRoles.getCount() == 0;
  }

  @Override
  public void loadFromXML(TElXMLDOMElement Node) 
  {
    TElXMLDOMElement el = null;
    TElXMLDOMNode it = null;
    // The lists are not cleared here, so loading into an object that already has roles appends to
    // its existing items.
    super.loadFromXML(Node);
    el = SBXMLSec.findChildElementXAdES(Node, "ClaimedRoles", FNamespaceURI);
    if (el != null)
    {
      it = el.getFirstChild();
      while (it != null)
      {
        // Node type 1 is the DOM element type, so text and comment nodes between roles are
        // skipped.
        if (it.getNodeType() == 1 && XMLNodeNameMatcher.matchesLocalName(it, "claimedrole"))
        {
          TElXMLAnyType _claimed = new TElXMLClaimedRole(FVersion);
          try 
          {
            _claimed.loadFromXML((TElXMLDOMElement)it);
            FClaimedRoles.add(_claimed);
          }
          catch (Throwable e) {
            Object[] tempVar = new Object[] { _claimed };
            SBUtils.freeAndNil(tempVar);
            _claimed = (TElXMLClaimedRole)tempVar[0];
            throw e;
          }
        }
        it = it.getNextSibling();
      }
    }
    el = SBXMLSec.findChildElementXAdES(Node, "CertifiedRoles", FNamespaceURI);
    if (el != null)
    {
      it = el.getFirstChild();
      while (it != null)
      {
        if (it.getNodeType() == 1 && XMLNodeNameMatcher.matchesLocalName(it, "certifiedrole"))
        {
          TElXMLEncapsulatedPKIData _encapData = new TElXMLCertifiedRole(FVersion);
          try 
          {
            _encapData.loadFromXML((TElXMLDOMElement)it);
            FCertifiedRoles.add(_encapData);
          }
          catch (Throwable e) {
            Object[] tempVar2 = new Object[] { _encapData };
            SBUtils.freeAndNil(tempVar2);
            _encapData = (TElXMLCertifiedRole)tempVar2[0];
            throw e;
          }
        }
        it = it.getNextSibling();
      }
    }
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter) 
  {
    TElXMLDOMElement result = null;
    TElXMLDOMElement el = null;
    int i = 0; 
    // A wrapper element is written only for a non-empty list, so an empty list produces no
    // ClaimedRoles or CertifiedRoles element.
    result = super.saveToXML(Document, Formatter);
    if (FClaimedRoles.getCount() > 0)
    {
      el = (TElXMLDOMElement)Document.createElementNS(FNamespaceURI, "ClaimedRoles");
      // The formatter gets a push of result before the children are appended and a pop after. el
      // is attached to result only once it holds every item.
      TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, Formatter, result);
      int step = 1;
      // The upper bound is inclusive: with 3 roles i_to is 2, so i takes 0, 1 and 2 and the loop
      // breaks after index 2. The count check above guarantees at least one pass.
      int i_to = (int)(FClaimedRoles.getCount() - 1);
      i = 0;
      if (i <= i_to)
      while (true)
      {
        // The item's name is overwritten so that it is written as ClaimedRole, whatever name it
        // carried before.
        FClaimedRoles.getItem(i).FName = "ClaimedRole";
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, el, FClaimedRoles.getItem(i), Document);
        if (i == i_to)
          break;
        i += step;
      }
      TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, Formatter);
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, el);
    }
    if (FCertifiedRoles.getCount() > 0)
    {
      el = (TElXMLDOMElement)Document.createElementNS(FNamespaceURI, "CertifiedRoles");
      TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, Formatter, result);
      int step2 = 1;
      int i_to2 = (int)(FCertifiedRoles.getCount() - 1);
      i = 0;
      if (i <= i_to2)
      while (true)
      {
        // Certified items are reached through getPKIData and renamed to CertifiedRole before being
        // appended, matching what loadFromXML looks for.
        FCertifiedRoles.getPKIData(i).FName = "CertifiedRole";
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, el, FCertifiedRoles.getPKIData(i), Document);
        if (i == i_to2)
          break;
        i += step2;
      }
      TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, Formatter);
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, el);
    }
    return result;
  }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class, looked up by name
    public static TElXMLSignerRole create(Class type, short aVersion, String aTagName, boolean CreateChildren)
    {
        // An empty invoker receives a deep copy of one bound to type's method, then runs it.
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(type, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, short.class, String.class, boolean.class })
                .fpcDeepCopy(invoker);
        return invoker.invoke(aVersion, aTagName, CreateChildren);
    }
    
    /**
     * invoke boxes its three arguments into an Object array for invokeObjectFunc and casts the
     * returned object to TElXMLSignerRole.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord rec)
        {
            super(rec);
        }

        public CreateInvoker(Object obj, String methodName, Class[] argClasses)
        {
            super(obj, methodName, argClasses);
        }

        public CreateInvoker()
        {
            super();
        }

        public final TElXMLSignerRole invoke(short aVersion, String aTagName, boolean CreateChildren)
        {
            return (TElXMLSignerRole)invokeObjectFunc(new Object[] { aVersion, aTagName, CreateChildren });
        }
    }
    
    public static TElXMLSignerRole create__fpcvirtualclassmethod__(Class type, short aVersion, String aTagName, boolean CreateChildren)
    {
        // type is not used here; the base class is always built.
        return new TElXMLSignerRole(aVersion, aTagName, CreateChildren);
    }
    
  /**
   * Runs once when the class loads; the helper it calls has an empty body, so nothing is set up.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
}

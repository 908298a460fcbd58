/*
 * Models a V2 signer-role element that holds three lists: claimed roles, V2 certified roles and
 * signed assertions. It converts the element between object and XML DOM form. loadFromXML reads
 * the base part first, then scans the ClaimedRoles, CertifiedRolesV2 and SignedAssertions
 * containers and appends one parsed object for each child whose local name matches. saveToXML
 * writes a container for each non-empty list in that same order after the base content. assign,
 * clear and Destroy treat the three lists as owned parts alongside the base state.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSignerRoleV2 extends TElXMLAdESElement
{
  /**
   * Leaves all three lists unallocated, so the members that use them rely on one of the versioned
   * constructors.
   */
  public TElXMLSignerRoleV2()
  {
    super();
    
  }

  /**
   * Uses the element name "SignerRoleV2" with the default-namespace flag off.
   */
  public TElXMLSignerRoleV2(short version)
  {
    super(version, "SignerRoleV2", false);
    FClaimedRoles = new TElXMLClaimedRolesList();
    FCertifiedRolesV2 = new TElXMLCertifiedRolesListV2();
    FSignedAssertions = new TElXMLSignedAssertionsList();
  }

  public TElXMLSignerRoleV2(short version, String elementName)
  {
    super(version, elementName, false);
    FClaimedRoles = new TElXMLClaimedRolesList();
    FCertifiedRolesV2 = new TElXMLCertifiedRolesListV2();
    FSignedAssertions = new TElXMLSignedAssertionsList();
  }

  public TElXMLSignerRoleV2(short version, String elementName, boolean defaultNamespace)
  {
    super(version, elementName, defaultNamespace);
    FClaimedRoles = new TElXMLClaimedRolesList();
    FCertifiedRolesV2 = new TElXMLCertifiedRolesListV2();
    FSignedAssertions = new TElXMLSignedAssertionsList();
  }

  // dispatches to create__fpcvirtualclassmethod__ of the given class by name
  public static TElXMLSignerRoleV2 create(Class cls, short version, String elementName, boolean defaultNamespace)
  {
    // The pointer is looked up on cls by name with parameter types (Class, short, String,
    // boolean), copied into method and invoked with the three remaining arguments, so a class
    // declaring its own such method gets its own type back.
    VirtualClassMethodPointer method = new VirtualClassMethodPointer();
    new VirtualClassMethodPointer(cls, "create__fpcvirtualclassmethod__",
        new Class[]{Class.class, short.class, String.class, boolean.class})
        .fpcDeepCopy(method);
    return method.invoke(version, elementName, defaultNamespace);
  }

  /**
   * Target of create: builds a plain instance from the given name and namespace flag and ignores
   * cls.
   */
  public static TElXMLSignerRoleV2 create__fpcvirtualclassmethod__(Class cls, short version, String elementName, boolean defaultNamespace)
  {
    return new TElXMLSignerRoleV2(version, elementName, defaultNamespace);
  }
  /**
   * All three lists are owned by this element: they are allocated in the versioned constructors
   * and released in Destroy.
   */
  protected TElXMLClaimedRolesList FClaimedRoles;
  protected TElXMLCertifiedRolesListV2 FCertifiedRolesV2;
  protected TElXMLSignedAssertionsList FSignedAssertions;

  static
  {
    fpc_init_typed_consts_helper();
  }


  @SuppressWarnings("unchecked")
  public static void fpc_init_typed_consts_helper()
  {
  }

  @SuppressWarnings("unchecked")
  public void Destroy()
  {
    // freeAndNil receives a one-element array so it can replace the reference, and each slot is
    // copied back into its field; the three lists go before super.Destroy runs last.
    Object[] claimedRoles = new Object[]{FClaimedRoles};
    SBUtils.freeAndNil(claimedRoles);
    FClaimedRoles = (TElXMLClaimedRolesList)claimedRoles[0];
    Object[] certifiedRoles = new Object[]{FCertifiedRolesV2};
    SBUtils.freeAndNil(certifiedRoles);
    FCertifiedRolesV2 = (TElXMLCertifiedRolesListV2)certifiedRoles[0];
    Object[] signedAssertions = new Object[]{FSignedAssertions};
    SBUtils.freeAndNil(signedAssertions);
    FSignedAssertions = (TElXMLSignedAssertionsList)signedAssertions[0];
    super.Destroy();
  }

  // assignment for common properties 
  public void assign(obnorix.XMLSecurity.TElXMLAdESElement a)
  {
    // Any other type, null included, raises EElXMLAdESError with code 726275 before any state
    // changes.
    if (!(a instanceof TElXMLSignerRoleV2))
      throw new EElXMLAdESError(726275,"Invalid type cast");

    super.assign(a);
    // The lists are copied after the base fields, each passed this element's FVersion rather than
    // the source's.
    FClaimedRoles.assign(((TElXMLSignerRoleV2)a).FClaimedRoles,FVersion);
    FCertifiedRolesV2.assign(((TElXMLSignerRoleV2)a).FCertifiedRolesV2,FVersion);
    FSignedAssertions.assign(((TElXMLSignerRoleV2)a).FSignedAssertions,FVersion);
  }

  // reset instance's data 
  public void clear()
  {
    super.clear();
    FClaimedRoles.clear();
    FCertifiedRolesV2.clear();
    FSignedAssertions.clear();
  }

  // create element instance 
  public obnorix.XMLSecurity.TElXMLAdESElement createInstance(short quantifiedBy2)
  {
    // Always names the new element "SignerRoleV2" with the default-namespace flag off, whatever
    // name this instance was built with.
    return new TElXMLSignerRoleV2(quantifiedBy2,"SignerRoleV2",false);
  }

  @SuppressWarnings("unchecked")
  public obnorix.XMLSecurity.TElXMLCertifiedRolesListV2 getCertifiedRolesV2()
  {
    return FCertifiedRolesV2;
  }

  @SuppressWarnings("unchecked")
  public obnorix.XMLSecurity.TElXMLClaimedRolesList getClaimedRoles()
  {
    return FClaimedRoles;
  }

  @SuppressWarnings("unchecked")
  public obnorix.XMLSecurity.TElXMLSignedAssertionsList getSignedAssertions()
  {
    return FSignedAssertions;
  }

  public boolean isEmpty()
  {
    boolean result = false;
    // True only when all three lists are empty; a single signed assertion is enough to make it
    // false.
    result = (FClaimedRoles.getCount() == 0) && (FCertifiedRolesV2.getCount() == 0) && (FSignedAssertions.getCount() == 0);
    return result;
  }

  public void loadFromXML(obnorix.XML.TElXMLDOMElement a)
  {
    // Base fields are read first, and entries are then appended to the current lists, which are
    // not cleared here.
    super.loadFromXML(a);

    TElXMLDOMNode node;
    TElXMLDOMElement list;
    // Each container is optional; when it is absent, the matching list is left untouched.
    list = SBXMLSec.findChildElementXAdES(a,"ClaimedRoles", FNamespaceURI);
    if (list != null)
    {
      node = list.getFirstChild();
      while (node != null)
      {
        // node type 1 is an element node
        if ((node.getNodeType() == 1) && (ArrayHelper.compare(node.getLocalName(), "ClaimedRole") == 0))
        {
          obnorix.XMLSecurity.TElXMLAnyType clmRole;
          // Children are matched on local name only, so the prefix does not matter; non-element
          // nodes and other names are skipped.
          clmRole = new TElXMLClaimedRole(FVersion);
          try
          {
            clmRole.loadFromXML((TElXMLDOMElement)node);
            FClaimedRoles.add(clmRole);
          }
          catch (Throwable e)
          {
            // On a parse or add failure, the half-built role is freed and the exception is
            // rethrown, which stops the load; entries added before it stay in their lists.
            Object[] disposed = new Object[]{clmRole};
            SBUtils.freeAndNil(disposed);
            clmRole = (TElXMLClaimedRole)disposed[0];
            throw e;
          }
        }
        
        node = (TElXMLDOMNode)node.getNextSibling();
      }
    }

    // The container is named CertifiedRolesV2, but its children must be named CertifiedRole, and
    // each is parsed as a TElXMLCertifiedRoleV2.
    list = SBXMLSec.findChildElementXAdES(a,"CertifiedRolesV2", FNamespaceURI);
    if (list != null)
    {
      node = list.getFirstChild();
      while (node != null)
      {
        if ((node.getNodeType() == 1) && (ArrayHelper.compare(node.getLocalName(), "CertifiedRole") == 0))
        {
          obnorix.XMLSecurity.TElXMLCertifiedRoleV2 clmRole;
          clmRole = new TElXMLCertifiedRoleV2(FVersion);
          try
          {
            clmRole.loadFromXML((TElXMLDOMElement)node);
            FCertifiedRolesV2.add(clmRole);
          }
          catch (Throwable e)
          {
            Object[] disposed = new Object[]{clmRole};
            SBUtils.freeAndNil(disposed);
            clmRole = (TElXMLCertifiedRoleV2)disposed[0];
            throw e;
          }
        }
        
        node = (TElXMLDOMNode)node.getNextSibling();
      }
    }

    // Signed assertions come from SignedAssertion children, each parsed as a TElXMLSignedAssertion
    // at this element's version.
    list = SBXMLSec.findChildElementXAdES(a,"SignedAssertions", FNamespaceURI);
    if (list != null)
    {
      node = list.getFirstChild();
      while (node != null)
      {
        if ((node.getNodeType() == 1) && (ArrayHelper.compare(node.getLocalName(), "SignedAssertion") == 0))
        {
          obnorix.XMLSecurity.TElXMLAnyType assertion;
          assertion = new TElXMLSignedAssertion(FVersion);
          try
          {
            assertion.loadFromXML((TElXMLDOMElement)node);
            FSignedAssertions.add(assertion);
          }
          catch (Throwable e)
          {
            // Same cleanup as for roles: the failed assertion is freed and the error propagates to
            // the caller.
            Object[] disposed = new Object[]{assertion};
            SBUtils.freeAndNil(disposed);
            assertion = (TElXMLSignedAssertion)disposed[0];
            throw e;
          }
        }
        
        node = (TElXMLDOMNode)node.getNextSibling();
      }
    }

    
  }

  // save class data to xml 
  public obnorix.XML.TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument a, obnorix.XML.TElXMLCustomFormatter fmt)
  {
    obnorix.XML.TElXMLDOMElement parentElement;
  	obnorix.XML.TElXMLDOMElement roles;
    
    // The base class creates and fills the element, and the containers are appended after its
    // content.
    parentElement = super.saveToXML(a,fmt);
    // multivalued elements
    if (FClaimedRoles.getCount() > 0)
    {
      // Built only for a non-empty list, so an empty list writes nothing.
      roles = (TElXMLDOMElement)(a.createElementNS(FNamespaceURI,"ClaimedRoles"));
      // Makes parentElement the formatter's context while children go into the detached container;
      // the matching pop comes before the container is attached.
      TElXMLCustomFormatter.push(TElXMLCustomFormatter.class,fmt,parentElement);
      for (int i = 0; i < FClaimedRoles.getCount();i++)
      {
        // Overwrites each item's FName so it is written as ClaimedRole, whatever name it carried.
        FClaimedRoles.getItem(i).FName = "ClaimedRole";
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,fmt,roles,FClaimedRoles.getItem(i),a);
      }
      TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class,fmt);

      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,fmt,parentElement,roles);
    }

    if (FCertifiedRolesV2.getCount() > 0)
    {
      // Mirrors the load naming: the container is CertifiedRolesV2, and each item, reached via
      // getCertifiedRole, is renamed CertifiedRole.
      roles = (TElXMLDOMElement)(a.createElementNS(FNamespaceURI,"CertifiedRolesV2"));
      TElXMLCustomFormatter.push(TElXMLCustomFormatter.class,fmt,parentElement);
      for (int i = 0; i < FCertifiedRolesV2.getCount();i++)
      {
        FCertifiedRolesV2.getCertifiedRole(i).FName = "CertifiedRole";
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,fmt,roles,FCertifiedRolesV2.getCertifiedRole(i),a);
      }
      TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class,fmt);

      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,fmt,parentElement,roles);
    }

    if (FSignedAssertions.getCount() > 0)
    {
      // Assertions go into a SignedAssertions container, each renamed SignedAssertion.
      roles = (TElXMLDOMElement)(a.createElementNS(FNamespaceURI,"SignedAssertions"));
      TElXMLCustomFormatter.push(TElXMLCustomFormatter.class,fmt,parentElement);
      for (int i = 0; i < FSignedAssertions.getCount();i++)
      {
        FSignedAssertions.getItem(i).FName = "SignedAssertion";
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,fmt,roles,FSignedAssertions.getItem(i),a);
      }
      TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class,fmt);

      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,fmt,parentElement,roles);
    }

    // The parent carries between zero and three containers, in the order claimed roles, certified
    // roles, signed assertions.
    return parentElement;
  }

  /**
   * Typed wrapper over MethodPointer that create uses to return a TElXMLSignerRoleV2.
   */
  public static final class VirtualClassMethodPointer extends MethodPointer
  {
    public VirtualClassMethodPointer() {}
    public VirtualClassMethodPointer(Object instance, String name, @SuppressWarnings("rawtypes") Class[] parameterTypes) {super(instance, name, parameterTypes);}
    public VirtualClassMethodPointer(ClassTypeDescriptor cls) {super(cls);}

    public final TElXMLSignerRoleV2 invoke(short version, String elementName, boolean defaultNamespace)
    {
      // Boxes the three arguments into an Object array for invokeObjectFunc and casts the result.
      return (TElXMLSignerRoleV2)invokeObjectFunc(new Object[]{version,
        elementName,
        defaultNamespace});
    }
  }

  

}

/*
 * Models a signer-role element that holds two lists, claimed roles and certified roles, and
 * converts it between object and XML DOM form. loadFromXML lets the base class read its own part
 * first. It then scans the ClaimedRoles and CertifiedRoles containers and appends one parsed
 * object for each matching child element. saveToXML does the reverse and writes a container only
 * for a non-empty list. assign, clear and Destroy each handle the base state and then both lists,
 * so the lists behave as owned parts of the element.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSignerRole extends TElXMLAdESElement
{
  /**
   * Leaves both role lists unallocated, so the members that touch them rely on one of the
   * versioned constructors below.
   */
  public TElXMLSignerRole()
  {
    super();
    
  }

  /**
   * Uses the element name "SignerRole" with the default-namespace flag off.
   */
  public TElXMLSignerRole(short version)
  {
    super(version, "SignerRole", false);
    FClaimedRoles = new TElXMLClaimedRolesList();
    FCertifiedRoles = new TElXMLCertifiedRolesList();
  }

  public TElXMLSignerRole(short version, String elementName)
  {
    super(version, elementName, false);
    FClaimedRoles = new TElXMLClaimedRolesList();
    FCertifiedRoles = new TElXMLCertifiedRolesList();
  }

  public TElXMLSignerRole(short version, String elementName, boolean defaultNamespace)
  {
    super(version, elementName, defaultNamespace);
    FClaimedRoles = new TElXMLClaimedRolesList();
    FCertifiedRoles = new TElXMLCertifiedRolesList();
  }

  // dispatches to create__fpcvirtualclassmethod__ of the given class by name
  public static TElXMLSignerRole create(Class cls, short version, String elementName, boolean defaultNamespace)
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
  public static TElXMLSignerRole create__fpcvirtualclassmethod__(Class cls, short version, String elementName, boolean defaultNamespace)
  {
    return new TElXMLSignerRole(version, elementName, defaultNamespace);
  }
  /**
   * Both lists are owned by this element: they are allocated in the versioned constructors and
   * released in Destroy.
   */
  protected TElXMLClaimedRolesList FClaimedRoles;
  protected TElXMLCertifiedRolesList FCertifiedRoles;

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
    // freeAndNil receives a one-element array so it can replace the reference, and the slot is
    // copied back into the field; both lists are released before super.Destroy runs last.
    Object[] claimedRoles = new Object[]{FClaimedRoles};
    SBUtils.freeAndNil(claimedRoles);
    FClaimedRoles = (TElXMLClaimedRolesList)claimedRoles[0];
    Object[] certifiedRoles = new Object[]{FCertifiedRoles};
    SBUtils.freeAndNil(certifiedRoles);
    FCertifiedRoles = (TElXMLCertifiedRolesList)certifiedRoles[0];
    super.Destroy();
  }

  // assignment for common properties 
  public void assign(obnorix.XMLSecurity.TElXMLAdESElement a)
  {
    // Any other type, null included because instanceof is false for null, raises EElXMLAdESError
    // with code 726275 before any state changes.
    if (!(a instanceof TElXMLSignerRole))
      throw new EElXMLAdESError(726275,"Invalid type cast");

    super.assign(a);
    // Lists are copied after the base fields and are passed this element's FVersion rather than
    // the source's.
    FClaimedRoles.assign(((TElXMLSignerRole)a).FClaimedRoles,FVersion);
    FCertifiedRoles.assign(((TElXMLSignerRole)a).FCertifiedRoles,FVersion);
  }

  // reset instance's data 
  public void clear()
  {
    super.clear();
    FClaimedRoles.clear();
    FCertifiedRoles.clear();
  }

  // create element instance 
  public obnorix.XMLSecurity.TElXMLAdESElement createInstance(short quantifiedBy2)
  {
    // Always names the new element "SignerRole" with the default-namespace flag off, whatever name
    // this instance was built with.
    return new TElXMLSignerRole(quantifiedBy2,"SignerRole",false);
  }

  @SuppressWarnings("unchecked")
  public obnorix.XMLSecurity.TElXMLCertifiedRolesList getCertifiedRoles()
  {
    return FCertifiedRoles;
  }

  @SuppressWarnings("unchecked")
  public obnorix.XMLSecurity.TElXMLClaimedRolesList getClaimedRoles()
  {
    return FClaimedRoles;
  }

  public boolean isEmpty()
  {
    boolean result = false;
    // True only when both lists are empty; one claimed role and no certified roles gives false.
    result = (FClaimedRoles.getCount() == 0) && (FCertifiedRoles.getCount() == 0);
    return result;
  }

  public void loadFromXML(obnorix.XML.TElXMLDOMElement a)
  {
    TElXMLDOMNode node;
    TElXMLDOMElement roles;

    // Base fields are read first, and role entries are then appended to the current lists, which
    // are not cleared here.
    super.loadFromXML(a);

    // A missing ClaimedRoles container is not an error; the claimed list is simply left as it was.
    roles = SBXMLSec.findChildElementXAdES(a,"ClaimedRoles", FNamespaceURI);
    if (roles != null)
    {
      node = roles.getFirstChild();
      while (node != null)
      {
        // node type 1 is an element node
        if ((node.getNodeType() == 1) && (NamespaceSupport.compareName(node,"claimedrole") == 0))
        {
          // Each matching child gets its own TElXMLClaimedRole at this element's version; text,
          // comment and differently named nodes are skipped.
          obnorix.XMLSecurity.TElXMLAnyType clmRole = new TElXMLClaimedRole(FVersion);
          try
          {
          clmRole.loadFromXML((TElXMLDOMElement)node);
          FClaimedRoles.add(clmRole);
          }
          catch (Throwable e)
          {
            // If parsing or adding fails, the half-built role is freed and the exception is
            // rethrown, which stops the load; roles added before it stay in the list.
            Object[] disposed = new Object[]{clmRole};
            SBUtils.freeAndNil(disposed);
            clmRole = (TElXMLClaimedRole)disposed[0];
            throw e;
          }
        }
        
        node = (TElXMLDOMNode)node.getNextSibling();
      }
    }

    // Certified roles follow the same scan, each parsed as a TElXMLCertifiedRole held through its
    // TElXMLEncapsulatedPKIData type.
    roles = SBXMLSec.findChildElementXAdES(a,"CertifiedRoles", FNamespaceURI);
    if (roles != null)
    {
      node = roles.getFirstChild();
      while (node != null)
      {
        if ((node.getNodeType() == 1) && (NamespaceSupport.compareName(node,"certifiedrole") == 0))
        {
          obnorix.XMLSecurity.TElXMLEncapsulatedPKIData clmRole = new TElXMLCertifiedRole(FVersion);
          try
          {
          clmRole.loadFromXML((TElXMLDOMElement)node);
          FCertifiedRoles.add(clmRole);
          }
          catch (Throwable e)
          {
            Object[] disposed = new Object[]{clmRole};
            SBUtils.freeAndNil(disposed);
            clmRole = (TElXMLCertifiedRole)disposed[0];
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
    
    // The base class creates and fills the element; role containers are appended to it afterward,
    // claimed roles before certified roles.
    parentElement = super.saveToXML(a,fmt);
    // multivalued elements
    if (FClaimedRoles.getCount() > 0)
    {
      // The container is built only for a non-empty list, so an empty list writes nothing.
      roles = (TElXMLDOMElement)a.createElementNS(FNamespaceURI,"ClaimedRoles");
      // Makes parentElement the formatter's context while children go into the still-detached
      // container; the matching pop must come before the container itself is attached.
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
    if (FCertifiedRoles.getCount() > 0)
    {
      // Same pattern as the claimed roles, reaching each certified role through getPKIData and
      // naming it CertifiedRole.
      roles = (TElXMLDOMElement)a.createElementNS(FNamespaceURI,"CertifiedRoles");
      TElXMLCustomFormatter.push(TElXMLCustomFormatter.class,fmt,parentElement);
      for (int i = 0; i < FCertifiedRoles.getCount();i++)
      {
        FCertifiedRoles.getPKIData(i).FName = "CertifiedRole";
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,fmt,roles,FCertifiedRoles.getPKIData(i),a);
      }
      TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class,fmt);

      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,fmt,parentElement,roles);
    }
    return parentElement;
  }

  /**
   * Typed wrapper over MethodPointer that create uses to return a TElXMLSignerRole.
   */
  public static final class VirtualClassMethodPointer extends MethodPointer
  {
    public VirtualClassMethodPointer() {}
    public VirtualClassMethodPointer(Object instance, String name, @SuppressWarnings("rawtypes") Class[] parameterTypes) {super(instance, name, parameterTypes);}
    public VirtualClassMethodPointer(ClassTypeDescriptor cls) {super(cls);}

    public final TElXMLSignerRole invoke(short version, String elementName, boolean defaultNamespace)
    {
      // Boxes the three arguments into an Object array for invokeObjectFunc and casts the result.
      return (TElXMLSignerRole)invokeObjectFunc(new Object[]{version,
        elementName,
        defaultNamespace});
    }
  }

  
}

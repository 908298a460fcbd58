/*
 * Models a version-2 signer-role element holding three lists: claimed roles, version-2 certified
 * roles and signed assertions. It converts these between DOM elements and objects. loadFromXML
 * runs the base loader, then reads the ClaimedRoles, CertifiedRolesV2 and SignedAssertions
 * children in FNamespaceURI in that order. It appends one object for each element child whose
 * local name exactly equals ClaimedRole, CertifiedRole or SignedAssertion. saveToXML writes the
 * same wrappers in the same order and skips empty lists. assign and clear call the base first and
 * then act on all three lists; Destroy frees them before the base; isEmpty looks only at the
 * lists; create routes construction through an invoker bound by name.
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

public class TElXMLSignerRoleV2 extends TElXMLAdESElement
{
  /**
   * Owned lists: created by the versioned constructors, freed in Destroy, filled by loadFromXML
   * and copied by assign.
   */
  protected TElXMLClaimedRolesList FClaimedRoles;
  protected TElXMLCertifiedRolesListV2 FCertifiedRolesV2;
  protected TElXMLSignedAssertionsList FSignedAssertions;

  public TElXMLSignerRoleV2(short aVersion, String aTagName, boolean CreateChildren)
  {
    super(aVersion, aTagName, CreateChildren);
    FClaimedRoles = new TElXMLClaimedRolesList();
    FCertifiedRolesV2 = new TElXMLCertifiedRolesListV2();
    FSignedAssertions = new TElXMLSignedAssertionsList();
  }

  public TElXMLSignerRoleV2(short aVersion, String aTagName)
  {
    super(aVersion, aTagName, false);
    FClaimedRoles = new TElXMLClaimedRolesList();
    FCertifiedRolesV2 = new TElXMLCertifiedRolesListV2();
    FSignedAssertions = new TElXMLSignedAssertionsList();
  }

  /**
   * Uses the default tag SignerRoleV2 without creating children; createInstance builds its new
   * objects through this constructor.
   */
  public TElXMLSignerRoleV2(short aVersion)
  {
    super(aVersion, "SignerRoleV2", false);
    FClaimedRoles = new TElXMLClaimedRolesList();
    FCertifiedRolesV2 = new TElXMLCertifiedRolesListV2();
    FSignedAssertions = new TElXMLSignedAssertionsList();
  }

  @Override
  public void Destroy() 
  {
    // The three lists are freed in field order, each through a one-element array whose slot 0 is
    // copied back into the field. Only then does the base class's Destroy run.
    Object[] tempVar = new Object[] { FClaimedRoles };
    SBUtils.freeAndNil(tempVar);
    FClaimedRoles = (TElXMLClaimedRolesList)tempVar[0];
    Object[] tempVar2 = new Object[] { FCertifiedRolesV2 };
    SBUtils.freeAndNil(tempVar2);
    FCertifiedRolesV2 = (TElXMLCertifiedRolesListV2)tempVar2[0];
    Object[] tempVar3 = new Object[] { FSignedAssertions };
    SBUtils.freeAndNil(tempVar3);
    FSignedAssertions = (TElXMLSignedAssertionsList)tempVar3[0];
    super.Destroy();
  }

  @Override
  public void assign(TElXMLAdESElement obj) 
  {
    // Any object that is not a TElXMLSignerRoleV2, including a plain TElXMLSignerRole, is rejected
    // before state changes. Each list is copied using this object's FVersion.
    if (!(obj instanceof TElXMLSignerRoleV2))
      throw new EElXMLAdESError(726275, "Invalid type cast");
    super.assign(obj);
    FClaimedRoles.assign(((TElXMLSignerRoleV2)obj).FClaimedRoles, FVersion);
    FCertifiedRolesV2.assign(((TElXMLSignerRoleV2)obj).FCertifiedRolesV2, FVersion);
    FSignedAssertions.assign(((TElXMLSignerRoleV2)obj).FSignedAssertions, FVersion);
  }

  @Override
  public void clear() 
  {
    super.clear();
    FClaimedRoles.clear();
    FCertifiedRolesV2.clear();
    FSignedAssertions.clear();
  }

  @Override
  public TElXMLAdESElement createInstance(short aVersion) 
  {
    return new TElXMLSignerRoleV2(aVersion);
  }

  public TElXMLCertifiedRolesListV2 getCertifiedRolesV2()
  {
    return FCertifiedRolesV2;
  }

  public TElXMLClaimedRolesList getClaimedRoles()
  {
    return FClaimedRoles;
  }

  public TElXMLSignedAssertionsList getSignedAssertions()
  {
    return FSignedAssertions;
  }

  @Override
  public boolean isEmpty() 
  {
    // All three lists must be empty; a single signed assertion alone makes the element non-empty.
    return FClaimedRoles.getCount() == 0 && FCertifiedRolesV2.getCount() == 0 && FSignedAssertions.getCount() == 0;
  }

  @Override
  public void loadFromXML(TElXMLDOMElement Node) 
  {
    TElXMLDOMElement el = null;
    TElXMLDOMNode it = null;
    // Existing items are kept, because each load appends to the lists rather than replacing them.
    super.loadFromXML(Node);
    el = SBXMLSec.findChildElementXAdES(Node, "ClaimedRoles", FNamespaceURI);
    if (el != null)
    {
      it = el.getFirstChild();
      while (it != null)
      {
        // equals is case-sensitive, so only an element whose local name is exactly ClaimedRole is
        // read. Node type 1 is the DOM element type, so text and comments between roles are
        // skipped.
        if (it.getNodeType() == 1 && it.getLocalName().equals("ClaimedRole"))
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
    el = SBXMLSec.findChildElementXAdES(Node, "CertifiedRolesV2", FNamespaceURI);
    if (el != null)
    {
      it = el.getFirstChild();
      while (it != null)
      {
        // Inside CertifiedRolesV2 the child elements are named CertifiedRole, without the V2
        // suffix, and each becomes a TElXMLCertifiedRoleV2.
        if (it.getNodeType() == 1 && it.getLocalName().equals("CertifiedRole"))
        {
          TElXMLCertifiedRoleV2 _cert = new TElXMLCertifiedRoleV2(FVersion);
          try 
          {
            _cert.loadFromXML((TElXMLDOMElement)it);
            FCertifiedRolesV2.add(_cert);
          }
          catch (Throwable e) {
            Object[] tempVar2 = new Object[] { _cert };
            SBUtils.freeAndNil(tempVar2);
            _cert = (TElXMLCertifiedRoleV2)tempVar2[0];
            throw e;
          }
        }
        it = it.getNextSibling();
      }
    }
    el = SBXMLSec.findChildElementXAdES(Node, "SignedAssertions", FNamespaceURI);
    if (el != null)
    {
      it = el.getFirstChild();
      while (it != null)
      {
        // Signed assertions follow the same pattern; other element names inside SignedAssertions
        // are ignored.
        if (it.getNodeType() == 1 && it.getLocalName().equals("SignedAssertion"))
        {
          TElXMLAnyType _sa = new TElXMLSignedAssertion(FVersion);
          try 
          {
            _sa.loadFromXML((TElXMLDOMElement)it);
            FSignedAssertions.add(_sa);
          }
          catch (Throwable e) {
            Object[] tempVar3 = new Object[] { _sa };
            SBUtils.freeAndNil(tempVar3);
            _sa = (TElXMLSignedAssertion)tempVar3[0];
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
    // The base element is built first and every wrapper is appended under it, in the order
    // ClaimedRoles, CertifiedRolesV2, SignedAssertions, which is the same order the loader reads
    // them.
    result = super.saveToXML(Document, Formatter);
    if (FClaimedRoles.getCount() > 0)
    {
      el = (TElXMLDOMElement)Document.createElementNS(FNamespaceURI, "ClaimedRoles");
      // The formatter gets a push of result before the child appends and a pop after them. el
      // joins result only after it holds all items, so each wrapper lands under result once.
      TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, Formatter, result);
      int step = 1;
      // With 2 items i_to is 1, so items 0 and 1 are appended and the break on i == i_to ends the
      // loop. An empty list never reaches here because of the count check.
      int i_to = (int)(FClaimedRoles.getCount() - 1);
      i = 0;
      if (i <= i_to)
      while (true)
      {
        // Renaming before the append makes each item serialize as ClaimedRole, regardless of its
        // earlier name.
        FClaimedRoles.getItem(i).FName = "ClaimedRole";
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, el, FClaimedRoles.getItem(i), Document);
        if (i == i_to)
          break;
        i += step;
      }
      TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, Formatter);
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, el);
    }
    if (FCertifiedRolesV2.getCount() > 0)
    {
      el = (TElXMLDOMElement)Document.createElementNS(FNamespaceURI, "CertifiedRolesV2");
      TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, Formatter, result);
      int step2 = 1;
      int i_to2 = (int)(FCertifiedRolesV2.getCount() - 1);
      i = 0;
      if (i <= i_to2)
      while (true)
      {
        // Items are fetched by getCertifiedRole and written under CertifiedRole, matching what
        // loadFromXML expects inside CertifiedRolesV2.
        FCertifiedRolesV2.getCertifiedRole(i).FName = "CertifiedRole";
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, el, FCertifiedRolesV2.getCertifiedRole(i), Document);
        if (i == i_to2)
          break;
        i += step2;
      }
      TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, Formatter);
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, el);
    }
    if (FSignedAssertions.getCount() > 0)
    {
      el = (TElXMLDOMElement)Document.createElementNS(FNamespaceURI, "SignedAssertions");
      TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, Formatter, result);
      int step3 = 1;
      int i_to3 = (int)(FSignedAssertions.getCount() - 1);
      i = 0;
      if (i <= i_to3)
      while (true)
      {
        // Each assertion is renamed SignedAssertion before being appended, mirroring the loader's
        // match so a saved element can be read back.
        FSignedAssertions.getItem(i).FName = "SignedAssertion";
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, el, FSignedAssertions.getItem(i), Document);
        if (i == i_to3)
          break;
        i += step3;
      }
      TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, Formatter);
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, el);
    }
    return result;
  }

  public TElXMLSignerRoleV2()
  {
    super();
  }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class, looked up by name
    public static TElXMLSignerRoleV2 create(Class type, short aVersion, String aTagName, boolean CreateChildren)
    {
        // An empty invoker receives a deep copy of one bound to type's method, then runs it with
        // the given arguments.
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(type, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, short.class, String.class, boolean.class })
                .fpcDeepCopy(invoker);
        return invoker.invoke(aVersion, aTagName, CreateChildren);
    }
    
    /**
     * invoke boxes its three arguments into an Object array for invokeObjectFunc and casts the
     * returned object to TElXMLSignerRoleV2.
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

        public final TElXMLSignerRoleV2 invoke(short aVersion, String aTagName, boolean CreateChildren)
        {
            return (TElXMLSignerRoleV2)invokeObjectFunc(new Object[] { aVersion, aTagName, CreateChildren });
        }
    }
    
    public static TElXMLSignerRoleV2 create__fpcvirtualclassmethod__(Class type, short aVersion, String aTagName, boolean CreateChildren)
    {
        // type is not used here; TElXMLSignerRoleV2 itself is always built.
        return new TElXMLSignerRoleV2(aVersion, aTagName, CreateChildren);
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

/*
 * Models an authorization decision query: a subject query that adds a required Resource attribute,
 * a list of Action children and an Evidence child. The base subject-query type loads and saves
 * first, and this class then reads or adds its own parts on the same element. Actions live in an
 * owned list that cleanup empties and Destroy then frees, and the Evidence object is owned and
 * freed the same way. Loading requires both Resource and Evidence, but saving writes Evidence only
 * when it is set.
 */
package obnorix.SAMLCommon;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLAuthzDecisionQueryElement extends TElSAMLSubjectQueryAbstractType 
{
  protected TElSAMLEvidenceElement FEvidence;
  
  protected String FResource;

  /**
   * Holds TElSAMLActionElement objects owned by this element; the list object itself survives
   * clear and is freed only in Destroy.
   */
  protected ArrayList FActions = new ArrayList();

  static {
    fpc_init_typed_consts_helper();
  }
  
  public TElSAMLAuthzDecisionQueryElement() {
    super();
    
    FElementName = "AuthzDecisionQuery";
  }
  
  /**
   * Releases the resource string, frees the actions through freeList and frees the evidence,
   * leaving the list object in place so the element can be loaded again after clear.
   */
  private final void cleanup() {
    String[] resourceRef = {FResource};
    SBUtils.releaseString(resourceRef);
    FResource = resourceRef[0];
    SBXMLSAMLCore.freeList(FActions);
    Object[] evidenceRef = {FEvidence};
    SBUtils.freeAndNil(evidenceRef);
    FEvidence = (TElSAMLEvidenceElement) evidenceRef[0];
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void Destroy() {
    cleanup();
    // The list must be freed after cleanup, because cleanup still uses it to free the actions it
    // holds.
    Object[] actionsRef = {FActions};
    SBUtils.freeAndNil(actionsRef);
    FActions = (ArrayList) actionsRef[0];
    super.Destroy();
  }

  public final int addAction() {
    int result;
    // Appends a new empty action and returns whatever add_2 returns; the caller fills the action
    // in through getAction.
    result = FActions.add_2(new TElSAMLActionElement());
    return result;
  }

  @Override
  public void clear() {
    cleanup();
    super.clear();
  }

  public final TElSAMLActionElement getAction(int index) {
    TElSAMLActionElement result;
    // An index below zero or at or past the count yields null instead of an exception, so with 3
    // actions getAction(3) returns null.
    if ((index < 0) || (FActions.getCount() <= index)) {
      result = null;
    } else {
      result = (TElSAMLActionElement) (FActions.getItem(index));
    }
    
    return result;
  }

  public final int getActionCount() {
    int result;
    
    result = FActions.getCount();
    
    return result;
  }

  public TElSAMLEvidenceElement getEvidence() {
    TElSAMLEvidenceElement result;
    result = FEvidence;
    return result;
  }

  public String getResource() {
    String result;
    result = FResource;
    return result;
  }

  @Override
  public void loadFromXML(TElXMLDOMElement element) {
    TElXMLDOMNode namedItem;
    TElXMLNamespaceMap map;
    TElXMLNodeSet nodes;
    TElXMLDOMElement tmpNode;
    int i;
    
    // The base load runs first, so the subject-query parts are read before Resource, actions and
    // evidence.
    super.loadFromXML(element);
    
    // Resource is required; without it an EElSAMLError is thrown before any action is read.
    namedItem = element.getAttributes().getNamedItem("Resource");
    if (namedItem != null) {
      FResource = ((TElXMLDOMAttr)(namedItem)).getValue();
    } else {
      throw new EElSAMLError("Missing required attribute");
    }
    
    map = new TElXMLNamespaceMap();
    nodes = null;
    try {
      // Binds the prefix saml to the SAML 2.0 assertion namespace so that the expression
      // saml:Action matches Action elements in that namespace.
      map.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
      
      nodes = element.selectNodes("saml:Action", map);
      if (nodes != null) {
        for (i = 0;i < nodes.getCount(); ++i) {
          TElSAMLActionElement action = new TElSAMLActionElement();
          action.loadFromXML((TElXMLDOMElement) nodes.getNode(i));
          FActions.add_2(action);
        }
      }
    } finally {
      // Runs even if loading an action throws, so the node set and the map are always freed; any
      // actions added before the failure stay in FActions.
      Object[] nodesRef = {nodes};
      SBUtils.freeAndNil(nodesRef);
      nodes = (TElXMLNodeSet) nodesRef[0];
      Object[] mapRef = {map};
      SBUtils.freeAndNil(mapRef);
      map = (TElXMLNamespaceMap) mapRef[0];
    }
    
    // Evidence is required on load; the check comes after the actions are loaded, so a failure
    // here leaves Resource and the actions already set.
    tmpNode = SBXMLSAMLCore.samlFindChildElement(element, "Evidence", "urn:oasis:names:tc:SAML:2.0:assertion");
    if (tmpNode == null) {
      throw new EElSAMLError("Missing required element");
    }
    FEvidence = new TElSAMLEvidenceElement();
    FEvidence.loadFromXML(tmpNode);
  }

  public final void removeAction(int index) {
    // Out-of-range indexes are ignored without an error.
    if ((index >= 0) && (FActions.getCount() > index)) {
      FActions.removeAt(index);
    }
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
    TElXMLDOMElement result;
    int i;
    
    result = super.saveToXML(document, formatter);
    
    result.setAttribute("Resource", FResource);
    // Actions are appended before Evidence, the child order that the SAML 2.0 schema gives
    // AuthzDecisionQuery.
    for (i = 0;i < FActions.getCount(); ++i) {
      result.appendChild((((TElSAMLActionElement)(FActions.getItem(i)))).saveToXML(document, formatter));
    }
    // Evidence is optional on save even though load requires it.
    if (FEvidence != null) {
      result.appendChild(FEvidence.saveToXML(document, formatter));
    }
    
    // Traces the produced XML only when a dumper exists and its level ordinal is not zero.
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLAuthzDecisionQueryElement", "SaveToXML", "" + "Result: " + result.getInnerXML());
    return result;
  }

  public void setEvidence(TElSAMLEvidenceElement value) {
    // The object passed in is held by reference, and cleanup later frees whatever object FEvidence
    // holds.
    FEvidence = value;
  }

  public void setResource(String value) {
    FResource = value;
  }
}

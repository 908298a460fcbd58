/*
 * Models a SAML assertion authorization decision statement with a required Resource, a required
 * Decision, an optional Evidence child and a list of Action children. loadFromXML checks the
 * element, calls clear, and then rebuilds every part from the attributes and children. saveToXML
 * builds a new AuthzDecisionStatement element in the assertion namespace instead of extending a
 * base element. strToDecision and decisionToStr convert the decision to and from its attribute
 * text. Actions and evidence are owned: cleanup frees them, and Destroy also frees the action
 * list.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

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

public class TElSAMLAuthzDecisionStatementElement extends TElSAMLStatementAbstractType 
{
  /**
   * Not reset by cleanup; loadFromXML always overwrites it, or throws if Decision is missing.
   */
  protected TSBSAMLDecision FDecision;
  
  protected TElSAMLEvidenceElement FEvidence;
  
  protected String FResource;

  protected ArrayList FActions = new ArrayList();

  static {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Matches the exact, case-sensitive text: "Deny" gives sadnDeny, while "deny" or any other value
   * throws error 725009. A null argument fails on the equals call.
   */
  public final TSBSAMLDecision strToDecision(String str) {
    TSBSAMLDecision result = TSBSAMLDecision.sadnPermit;
    do
      if (str.equals("Permit")) {
        result = TSBSAMLDecision.sadnPermit;
      } else if (str.equals("Deny")) {
        result = TSBSAMLDecision.sadnDeny;
      } else if (str.equals("Indeterminate")) {
        result = TSBSAMLDecision.sadnIndeterminate;
      } else {
        throw new EElSAMLError(725009, "Invalid XML element.");
      }
    while (false);
    return result;
  }
  
  private final void cleanup() {
    int i;
    
    // Each action is freed one by one, then the list is emptied so no freed objects stay in it.
    for (i = 0;i < FActions.getCount(); ++i) {
      Object[] actionRef = {(TElSAMLActionElement) FActions.getItem(i)};
      SBUtils.freeAndNil(actionRef);
    }
    
    FActions.clear();
    Object[] evidenceRef = {FEvidence};
    SBUtils.freeAndNil(evidenceRef);
    FEvidence = (TElSAMLEvidenceElement) evidenceRef[0];
    // FDecision is left as it was; only the resource, actions and evidence are reset here.
    String[] resourceRef = {FResource};
    SBUtils.releaseString(resourceRef);
    FResource = resourceRef[0];
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void Destroy() {
    cleanup();
    Object[] actionsRef = {FActions};
    SBUtils.freeAndNil(actionsRef);
    FActions = (ArrayList) actionsRef[0];
    super.Destroy();
  }

  public final int addAction() {
    int result;
    result = FActions.add_2(new TElSAMLActionElement());
    return result;
  }

  @Override
  public void clear() {
    cleanup();
    super.clear();
  }

  /**
   * Maps by ordinal: 0 gives "Permit", 1 gives "Deny", 2 gives "Indeterminate" and any other
   * ordinal gives an empty string. The three names are the same ones strToDecision accepts, so a
   * decision written here loads back unchanged.
   */
  public final String decisionToStr(TSBSAMLDecision decision) {
    String result;
    
    do
      if (decision.fpcOrdinal() == 0) {
        result = "Permit";
      } else if (decision.fpcOrdinal() == 1) {
        result = "Deny";
      } else if (decision.fpcOrdinal() == 2) {
        result = "Indeterminate";
      } else {
        result = "";
      }
    while (false);
    return result;
  }

  /**
   * Returns null for an index outside 0 to count minus 1 instead of throwing.
   */
  public final TElSAMLActionElement getAction(int index) {
    TElSAMLActionElement result;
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

  public TSBSAMLDecision getDecision() {
    TSBSAMLDecision result = TSBSAMLDecision.sadnPermit;
    result = FDecision;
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
    TElXMLNamespaceMap map;
    TElXMLNodeSet nodes;
    int i;
    TElXMLDOMNode namedItem;
    
    // Checks for null before reading anything, so a null element fails with code 725003.
    if (element == null) {
      throw new EElSAMLError(725003, "No XML element available.");
    }
    
    // Only the local name is checked; the namespace of the element is not compared.
    if (ArrayHelper.compare(element.getLocalName(), "AuthzDecisionStatement") != 0) {
      throw new EElSAMLError(725009, "Invalid XML element.");
    }
    
    // Clears first, so loading again replaces the earlier actions and evidence instead of adding
    // to them.
    clear();
    FXMLElement = element;
    
    namedItem = element.getAttributes().getNamedItem("Resource");
    if (namedItem != null) {
      FResource = ((TElXMLDOMAttr)(namedItem)).getValue();
    } else {
      throw new EElSAMLError("Missing required attribute");
    }
    
    // Decision is required, and strToDecision throws if its value is not one of the three known
    // names.
    namedItem = element.getAttributes().getNamedItem("Decision");
    if (namedItem != null) {
      FDecision = strToDecision(((TElXMLDOMAttr)(namedItem)).getValue());
    } else {
      throw new EElSAMLError("Missing required attribute");
    }
    
    // Unlike the query element, a missing Evidence is allowed here and leaves FEvidence null.
    namedItem = SBXMLSAMLCore.samlFindChildElement(element, "Evidence", "urn:oasis:names:tc:SAML:2.0:assertion");
    if (namedItem != null) {
      FEvidence = new TElSAMLEvidenceElement();
      FEvidence.loadFromXML(((TElXMLDOMElement)(namedItem)));
    }
    
    map = new TElXMLNamespaceMap();
    nodes = null;
    try {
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
      Object[] nodesRef = {nodes};
      SBUtils.freeAndNil(nodesRef);
      nodes = (TElXMLNodeSet) nodesRef[0];
      Object[] mapRef = {map};
      SBUtils.freeAndNil(mapRef);
      map = (TElXMLNamespaceMap) mapRef[0];
    }
  }

  /**
   * Indexes out of range are ignored.
   */
  public final void removeAction(int index) {
    if ((index >= 0) && (FActions.getCount() > index)) {
      FActions.removeAt(index);
    }
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
    TElXMLDOMElement result;
    int i;
    
    // Traces the whole target document before the element is built, but only when a dumper exists
    // and its level ordinal is not zero.
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (document != null)) 
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAuthzDecisionStatementElement", "SaveToXML", "" + "Document: " + document.getInnerXML());
    // Builds the element directly in the assertion namespace rather than starting from a
    // base-class element.
    result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "AuthzDecisionStatement");
    result.setAttribute("Resource", FResource);
    result.setAttribute("Decision", decisionToStr(FDecision));
    if (FEvidence != null) {
      result.appendChild(FEvidence.saveToXML(document, formatter));
    }
    
    for (i = 0;i < FActions.getCount(); ++i) {
      result.appendChild((((TElSAMLActionElement)(FActions.getItem(i)))).saveToXML(document, formatter));
    }
    
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAuthzDecisionStatementElement", "SaveToXML", "" + "Result: " + result.getInnerXML());
    return result;
  }

  public void setDecision(TSBSAMLDecision value) {
    FDecision = value;
  }

  public void setEvidence(TElSAMLEvidenceElement value) {
    FEvidence = value;
  }

  public void setResource(String value) {
    FResource = value;
  }
}

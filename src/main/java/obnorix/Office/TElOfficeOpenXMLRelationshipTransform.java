/*
 * Implements the Office Open XML relationship transform, which keeps a set of relationship Ids and
 * a set of relationship types and filters a Relationships element down to the entries they select.
 * The two sets are read from and written to RelationshipReference and RelationshipsGroupReference
 * children of the transform element. Each transformData overload calls clearData first and then
 * sends every element through transformNode. transformNode loads the element into a
 * TElOfficeOpenXMLRelationships, marks the matching entries, deletes the rest, sorts by Id and
 * saves a new element into the node's owner document. The byte overload parses the data into a
 * temporary document and delegates to the single-node overload.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.EnumSet;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.Security.TransformProperty;
import obnorix.XML.Security.SBXMLTransform;
import obnorix.XML.Security.TElXMLTransform;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

public class TElOfficeOpenXMLRelationshipTransform extends TElXMLTransform {
  /**
   * Relationship Ids to keep; addSourceId keeps this list free of duplicates and empty strings.
   */
  TElStringList FSourceIds;
  /**
   * Relationship types to keep; every entry whose type matches one of these survives the
   * transform, kept unique by addSourceType.
   */
  TElStringList FSourceTypes;
  static {
    fpc_init_typed_consts_helper();
  }
  @Override
  public void loadFromXML(TElXMLDOMElement node) {
    super.loadFromXML(node);
    TElXMLDOMNode x = node.getFirstChild();
    while (x != null) {
      // Reads the SourceId attribute of each matching element; addSourceId ignores empty values
      // and duplicates, so repeated references collapse to one entry.
      if (x.getNodeType() == 1&&x.getLocalName().equals("RelationshipReference")&&x.getNamespaceURI().equals("http://schemas.openxmlformats.org/package/2006/digital-signature")) {
        addSourceId(((TElXMLDOMElement) x).getAttribStrings("SourceId"));
      }
      else if (x.getNodeType() == 1&&x.getLocalName().equals("RelationshipsGroupReference")&&x.getNamespaceURI().equals("http://schemas.openxmlformats.org/package/2006/digital-signature")) {
        addSourceType(((TElXMLDOMElement) x).getAttribStrings("SourceType"));
      }
      else if (x.getNodeType() != 8&& x.getNodeType() != 3) {
        throw new EElOfficeXMLParseError(734210, "Invalid XML element");
      }
      x = x.getNextSibling();
    }
  }

  @Override
  public short transformData(TElXMLDOMNode node, TElXMLDOMNode referenceNode) {
	// Previous output is reset before anything else, so a null node leaves no stale transformed
	// node behind.
	clearData();
    if (node == null) {
      return 2;
    }
    // transformNode returns null for a non-element node, or when loading fails and the default
    // handler does not rethrow.
    FTransformedNode = transformNode(node);
    // Without an explicit reference node, the parent of the input node is recorded as the
    // reference.
    if (referenceNode == null) {
		FReferenceNode = node.getParentNode();
    }
    else {
		FReferenceNode = referenceNode;
    }
    return 2;
  }

  public final TElXMLDOMNode transformNode(TElXMLDOMNode node) {
    TElXMLDOMElement result = null;
    // Keep[i] marks whether relationship i is selected; it is sized to the relationship count
    // after loading, so an empty Relationships element yields an empty array and every loop below
    // is skipped.
    boolean[] Keep = new boolean[0];
    if (node instanceof TElXMLDOMElement) {
      TElOfficeOpenXMLRelationships Relationships = new TElOfficeOpenXMLRelationships();
      String ST = "";
      try {
        Relationships.loadFromXML((TElXMLDOMElement) node);
        Keep = (boolean[]) ArrayHelper.resizeArray(Keep, new boolean[Relationships.getCount()], false, true);
        // First pass: keep each entry whose relationship type equals any configured source type;
        // entries already kept are not compared again.
        int i = getSourceTypeCount() - 1;
        int index = -1;
        if ((i >= 0)) {
          do {
            index++;
            ST = getSourceType(index);
            int j = Relationships.getCount() - 1;
            int index1 = -1;
            if ((j >= 0)) {
              do {
                index1++;
                if (!Keep[index1]&&Relationships.getRelationship(index1).getRelationshipType().equals(ST)) {
                  Keep[index1] = true;
                }
              } while (!(j == index1));
            }
          } while (!(i == index));
        }
        // Second pass: also keep entries whose Id equals any configured source Id. With no Ids and
        // no types configured, nothing is marked and every relationship is deleted. Example:
        // entries rId1 (type A), rId2 (type B) and rId3 (type C), with types {A} and Ids {rId3},
        // give Keep = [true, false, true], so only rId2 is removed.
        int k = getSourceIdCount() - 1;
        int index2 = -1;
        if ((k >= 0)) {
          do {
            index2++;
            ST = getSourceId(index2);
            int m = Relationships.getCount() - 1;
            int index3 = -1;
            if ((m >= 0)) {
              do {
                index3++;
                if (!Keep[index3]&&Relationships.getRelationship(index3).getID().equals(ST)) {
                  Keep[index3] = true;
                }
              } while (!(m == index3));
            }
          } while (!(k == index2));
        }
        // walk backwards so deleting an entry keeps the remaining indices valid
        int n = Relationships.getCount();
        if ((n - 1 >= 0)) {
          do {
            n--;
            if (!Keep[n]) {
              Relationships.delete(n);
            }
          } while (!(n == 0));
        }
        // Surviving entries are sorted by Id before saving, so the output order does not depend on
        // the input order.
        Relationships.sortRelationshipsById();
        result = Relationships.saveToXML(node.getOwnerDocument());
      }
      catch (Exception E) {
          // If the default handler returns true the exception is rethrown; otherwise result stays
          // null and the caller gets no transformed node.
          if (SBBaseClasses.defaultExceptionHandler(E, ""))
              throw E;
      }
      // Reached after success or after a swallowed error; the temporary relationship collection is
      // released here.
      Object[] os = {Relationships};
      SBUtils.freeAndNil(os);
      boolean[][] keepRef = new boolean[1][];
      ArrayHelper.initArrayElement(keepRef, 0);
      keepRef[0] = Keep;
      SBUtils.releaseArray(keepRef);
      String[] stRef = new String[1];
      ArrayHelper.initStringElement(stRef, 0);
      stRef[0] = ST;
      SBUtils.releaseString(stRef);
    }
    return result;
  }

  @Override
  public short transformData(TElXMLDOMNodeList nodes, TElXMLDOMNode[] referenceNodes) {
	clearData();
    // A null or empty list returns at once with nothing produced.
    if (nodes == null||nodes.getLength() <= 0) {
        return 4;
    }
    // Transformed elements are collected as children of a new element created in the first node's
    // owner document, and FTransformedNodes is built over that element.
    TElXMLDOMNode RootNode = nodes.getItem(0).getOwnerDocument().createElement(" ");
    FTransformedNodes = new TElXMLDOMNodeList(RootNode, true);
	// FReferenceNodes gets one slot per input node, indexed in parallel with nodes.
	FReferenceNodes = (TElXMLDOMNode[]) ArrayHelper.resizeArray(FReferenceNodes, new TElXMLDOMNode[nodes.getLength()], false, true);
    int l = nodes.getLength() - 1;
    int index = -1;
    if ((l >= 0)) {
      do {
        index++;
        TElXMLDOMNode TransformedNode = transformNode(nodes.getItem(index));
        // Nodes whose transform returns null add nothing and leave their reference slot
        // unassigned.
        if (TransformedNode != null) {
          RootNode.appendChild(TransformedNode);
          // A non-empty referenceNodes array is read at the same index, so it needs at least as
          // many entries as nodes; otherwise each node's parent is used.
          if (referenceNodes == null||referenceNodes.length <= 0) {
			  FReferenceNodes[index] = nodes.getItem(index).getParentNode();
          } else {
			  FReferenceNodes[index] = referenceNodes[index];
          }
        }
      }
      while (!(l == index));
    }
    return 4;
  }

  @Override
  public short transformData(byte[] data) {
    clearData();
    try {
      // The parsed document exists only for this call and is freed in the finally block, whether
      // transformData returns or throws.
      TElXMLDOMDocument doc = SBXMLTransform.loadDocumentFromData(data);
      try {
        return transformData(doc.getDocumentElement(), null);
      }
      finally {
        Object[] os = {doc};
        SBUtils.freeAndNil(os);
      }
    }
    catch (Exception E) {
        // When the default handler returns false, the failure is reported as an
        // EElXMLTransformError carrying the original message; when it returns true, the original
        // exception is rethrown.
        if (!SBBaseClasses.defaultExceptionHandler(E, "")) {
            throw new EElXMLTransformError(725514, "Cann't apply {0} transform to binary data. ({1})",
                    "OOXML Relationship", E.getMessage());
        }
        throw E;
    }
  }

  public TElOfficeOpenXMLRelationshipTransform() {
	// Declares the transform as C14N-commutative through its property set, then creates the two
	// empty selection lists.
	ArrayHelper.copySet(EnumSet.of(TransformProperty.tpC14NCommutative), FTransformProperties);
    FSourceIds = new TElStringList();
    FSourceTypes = new TElStringList();
  }

public static void fpc_init_typed_consts_helper() {
}

  /**
   * Binds to the static method named create__fpcvirtualclassmethod__ on the class passed in,
   * copies that binding into a fresh invoker and calls it, so the factory used depends on cls.
   */
  public static TElOfficeOpenXMLRelationshipTransform create(Class cls) {
	__fpc_virtualclassmethod_pv_t449 invoker = new __fpc_virtualclassmethod_pv_t449();
	new __fpc_virtualclassmethod_pv_t449(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
	return invoker.invoke();
}

public static TElOfficeOpenXMLRelationshipTransform create__fpcvirtualclassmethod__(Class cls) {
	return new TElOfficeOpenXMLRelationshipTransform();
}

  public static String getDefaultTransformAlgorithmURI(Class cls) {return TElXMLTransform.getDefaultTransformAlgorithmURI(cls);}

public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class cls) {

    // Returns the default version of the relationship transform algorithm held in SBOfficeXMLCore.
    return SBOfficeXMLCore.ooxmlTransformRelationship.getDefaultVersion();
}

  public static boolean isTransformAlgorithmSupported(Class cls,String algorithm) {return TElXMLTransform.isTransformAlgorithmSupported(cls,algorithm);}

public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class cls,String algorithm) {

    // Returns true only when the algorithm matches the relationship transform descriptor.
    return SBOfficeXMLCore.ooxmlTransformRelationship.isEqual(algorithm);
}

  @Override
public void 
  Destroy() {
    // Each list is freed through a one-element array, and the field is set to whatever freeAndNil
    // leaves in that slot before the base class is destroyed.
    Object[] os = {FSourceTypes};
    SBUtils.freeAndNil(os);
    FSourceTypes = (TElStringList) os[0];
    Object[] os1 = {FSourceIds};
    SBUtils.freeAndNil(os1);
    FSourceIds = (TElStringList) os1[0];
    super.Destroy();
  }

  public final int
  addSourceId(String id) {
    int result = 0;
    // Null or empty Ids are rejected with -1 and are not stored.
    if (id == null||id.length() <= 0) {
      result = -1;
      return result;
    }
    // An Id already present returns its existing index, so adding rId1 twice yields the same index
    // and a single entry.
    result = FSourceIds.indexOf(id);
    if (result < 0) {
      result = FSourceIds.add(id);
    }
    String[] ss = new String[1];
    ArrayHelper.initStringElement(ss, 0);
    ss[0] = id;
    SBUtils.releaseString(ss);
    return result;
  }

  public final int
  addSourceType(String sourceType) {
    int result = 0;
    if (sourceType == null||sourceType.length() <= 0) {
      result = -1;
      return result;
    }
    // Same duplicate rule as addSourceId: a type already present returns its current index.
    result = FSourceTypes.indexOf(sourceType);
    if (result < 0) {
      result = FSourceTypes.add(sourceType);
    }
    String[] ss = new String[1];
    ArrayHelper.initStringElement(ss, 0);
    ss[0] = sourceType;
    SBUtils.releaseString(ss);
    return result;
  }

  @Override
  public void
  clear() {
    // Both selection lists are emptied along with the base state, so a later transform would
    // delete every relationship.
    super.clear();
    FSourceIds.clear();
    FSourceTypes.clear();
  }

  @Override
  public TElXMLTransform
  clone_2() {
    // The copy carries over the algorithm URI and both lists in their current order; the
    // constructor sets the transform properties anew.
    TElOfficeOpenXMLRelationshipTransform result = new TElOfficeOpenXMLRelationshipTransform();
    result.setTransformAlgorithmURI(FTransformAlgorithmURI);
    int i = FSourceIds.getCount() - 1;
    int index = -1;
    if ((i >= 0)) {
      do {
        index++;
        result.FSourceIds.add(FSourceIds.getString(index));
      } while (!(i == index));
    }
    int j = FSourceTypes.getCount() - 1;
    int index1 = -1;
    if ((j >= 0)) {
      do {
        index1++;
        result.FSourceTypes.add(FSourceTypes.getString(index1));
      } while (!(j == index1));
    }
    return result;
  }

  public final void
  deleteSourceId(int index) {
    FSourceIds.removeAt(index);
  }

  public final void
  deleteSourceType(int index) {
    FSourceTypes.removeAt(index);
  }

  public final String
  getSourceId(int index) {
    String result = "";
    result = FSourceIds.getString(index);
    return result;
  }

  public final int
  getSourceIdCount() {
    int result = 0;
    result = FSourceIds.getCount();
    return result;
  }

  public final String
  getSourceType(int index) {
    String result = "";
    result = FSourceTypes.getString(index);
    return result;
  }

  public final int
  getSourceTypeCount() {
    int result = 0;
    result = FSourceTypes.getCount();
    return result;
  }

  @Override
  public TElXMLDOMElement
  saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
    TElXMLDOMElement result = null;
	// Reference children are appended to the base element, all Id references first and then all
	// type references; loadFromXML reads them back in any order.
	result = super.saveToXML(doc, formatter);
    int i = FSourceIds.getCount() - 1;
    int index = -1;
    TElXMLDOMElement aE = null;
    if ((i >= 0)) {
      do {
        index++;
		aE = doc.createElementNS("http://schemas.openxmlformats.org/package/2006/digital-signature", "RelationshipReference");
		aE.setAttribStrings("SourceId", getSourceId(index));
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter,  result, aE);
      } while (!(i == index));
    }
    int j = FSourceTypes.getCount() - 1;
    int index1 = -1;
    if ((j >= 0)) {
      do {
        index1++;
        aE = doc.createElementNS("http://schemas.openxmlformats.org/package/2006/digital-signature", "RelationshipsGroupReference");
		aE.setAttribStrings("SourceType", getSourceType(index1));
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, aE);
      } while (!(j == index1));
    }

    return result;
  }


/**
 * Invoker used by create to call the class's factory method and cast its result to this transform
 * type.
 */
public static final class __fpc_virtualclassmethod_pv_t449 extends VirtualClassMethodInvoker {
	  public __fpc_virtualclassmethod_pv_t449(MethodRecord t) {
		  super(t);
	  }
	  public __fpc_virtualclassmethod_pv_t449(Object createdByObj, String methodName, Class[] methodArgTypes) {
		  super(createdByObj, methodName, methodArgTypes);
	  }
	public __fpc_virtualclassmethod_pv_t449() {
	}
	public final TElOfficeOpenXMLRelationshipTransform invoke() {
		return (TElOfficeOpenXMLRelationshipTransform) invokeObjectFunc(new Object[0]);
	}
}

}

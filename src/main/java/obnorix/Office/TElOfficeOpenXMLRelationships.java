/*
 * Holds an ordered list of relationship objects, which it owns, for a Relationships element in the
 * package relationships namespace. loadFromXML clears the list and rebuilds it from the element's
 * Relationship children. saveToXML writes a fresh element with one child per entry in the current
 * order. delete, clear and Destroy free the objects they remove. add, createRelationship and
 * delete set FModified, and the modified flag is also read from each child and cleared on each
 * child.
 */
package obnorix.Office;

import java.util.Collections;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOfficeOpenXMLRelationships extends TElOfficeOpenXMLElement {
  /**
   * Items are TElOfficeOpenXMLRelationship objects owned by this collection.
   */
  ArrayList FRelationships;
  static {
    fpc_init_typed_consts_helper();
  }
  public final int add(String ID, String Target, String type) {
	  TElOfficeOpenXMLRelationship relationship = new TElOfficeOpenXMLRelationship();
	  relationship.setID(ID);
	  relationship.setTarget(Target);
	  relationship.setRelationshipType(type);
	  // Relationships added by Id, target and type always get the internal target mode.
	  relationship.setTargetMode(TSBOfficeOpenXMLTargetMode.tmInternal);
	  return add(relationship);
}

public final TElOfficeOpenXMLRelationship getRelationshipById(String id) {
	  int i = FRelationships.getCount() - 1;
	  int index = -1;
	  if ((i >= 0)) {
		do {
		  index++;
		  // Linear search: the first entry with an equal Id is returned, and null when none match;
		  // getRelationshipByType works the same way on the type.
		  if (((TElOfficeOpenXMLRelationship) FRelationships.getItem(index)).getID().equals(id)) {
			return (TElOfficeOpenXMLRelationship) FRelationships.getItem(index);
		  }
		}
		while (!(i == index));
	  }
	  return null;
	}

	public final TElOfficeOpenXMLRelationship getRelationshipByType(String type) {
	  int i = FRelationships.getCount() - 1;
	  int index = -1;
	  if ((i >= 0)) {
		do {
		  index++;
		  if (((TElOfficeOpenXMLRelationship) FRelationships.getItem(index)).getRelationshipType().equals(type)) {
			return (TElOfficeOpenXMLRelationship) FRelationships.getItem(index);
		  }
		}
		while (!(i == index));
	  }
	  return null;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement node) {
	  TElXMLDOMNode x = null;
	  // Clearing first frees any relationships from an earlier load, even if the checks below then
	  // fail.
	  clear();
	  if (node == null) {
		throw new EElOfficeXMLParseError(734211, "No XML element available");
	  }
	  // Only a Relationships element in the package relationships namespace is accepted; anything
	  // else fails with code 734210.
	  if (!(node instanceof TElXMLDOMElement) || !node.getLocalName().equals("Relationships") || !node.getNamespaceURI().equals("http://schemas.openxmlformats.org/package/2006/relationships")) {
		throw new EElOfficeXMLParseError(734210, "Invalid XML element");
	  }
	  FXMLElement = node;
	  x = node.getFirstChild();
	  while (x != null) {
		// Children that are not Relationship elements are skipped without error.
		if (x.getNodeType() == 1 && x.getLocalName().equals("Relationship") && node.getNamespaceURI().equals("http://schemas.openxmlformats.org/package/2006/relationships")) {
		  TElOfficeOpenXMLRelationship r = new TElOfficeOpenXMLRelationship();
		  // free stays true until the relationship has been loaded and stored, so one that fails
		  // to load or add is freed before the exception propagates.
		  boolean free = true;
		  try {
			r.loadFromXML((TElXMLDOMElement) x);
			FRelationships.add_2(r);
			free = false;
		  }
		  finally {
			if (free) {
				Object[] os = {r};
				SBUtils.freeAndNil(os);
			}
		  }
		}
		x = x.getNextSibling();
	  }
	}


public final int add(TElOfficeOpenXMLRelationship relationship) {
	int result = 0;
	// A null relationship is not stored and yields -1, but FModified is still set.
	if (relationship == null) {
	  result = -1;
	}
	else {
	  result = FRelationships.add_2(relationship);
	}
	FModified = true;
	return result;
  }


  public static void fpc_init_typed_consts_helper() {
  }

  public TElOfficeOpenXMLRelationships() {
    FRelationships = new ArrayList();
  }

  @Override
public void 
  Destroy() {
	clear();
    Object[] os = {FRelationships};
    SBUtils.freeAndNil(os);
    FRelationships = (ArrayList) os[0];
    super.Destroy();
  }

  @Override
public void
  clear() {
    super.clear();
	int i = FRelationships.getCount() - 1;
	int index = -1;
	if ((i >= 0)) {
	  do {
		index++;
        ((TElOfficeOpenXMLRelationship) FRelationships.getItem(index)).Free();
		FRelationships.setItem(index, null);
	  }
	  while (!(i == index));
	}
    FRelationships.clear();
  }

  public final TElOfficeOpenXMLRelationship
  createRelationship(String target, TSBOfficeOpenXMLTargetMode targetMode,
    String relationshipType, String ID) {
    TElOfficeOpenXMLRelationship result = null;
    result = new TElOfficeOpenXMLRelationship();
    result.setTarget(target);
    result.setTargetMode(targetMode);
    result.setRelationshipType(relationshipType);
    result.setID(ID);
    FRelationships.add_2(result);
    FModified = true;
    return result;
  }

  public final void
  delete(int index) {
    // Indices outside 0..count-1 fail with code 733187; otherwise the item is freed before
    // removal, so callers must not keep references to it.
    if (index < 0||getCount() <= index) {
      throw new EElOfficeXMLError(733187, "Index out of bounds (%d)", index);
    }
	((TElOfficeOpenXMLRelationship) FRelationships.getItem(index)).Free();
    FRelationships.removeAt(index);
    FModified = true;
  }

  public final int
  getCount() {
    int result = 0;
    result = FRelationships.getCount();
    return result;
  }

  @Override
  public boolean
  getIsModified() {
    boolean result = false;
    result = super.getIsModified();
    // Reports true when this collection or any of its relationships is modified; the loop stops at
    // the first modified child.
    if (!result) {
		int i = FRelationships.getCount() - 1;
		int index = -1;
		if ((i >= 0)) {
			do {
			  index++;
			  if (((TElOfficeOpenXMLRelationship) FRelationships.getItem(index)).getIsModified()) {
				result = true;
			  }
			}
		  while (!result&&!(i == index));
	   }
    }
    return result;
  }

  public final TElOfficeOpenXMLRelationship
  getRelationship(int index) {
    TElOfficeOpenXMLRelationship result = null;
    if (index < 0||getCount() <= index) {
      throw new EElOfficeXMLError(733187, "Index out of bounds (%d)", index);
    }
    result = (TElOfficeOpenXMLRelationship) FRelationships.getItem(index);
    return result;
  }

  public final void
  insert(int index, TElOfficeOpenXMLRelationship item) {
    FRelationships.insert(index, item);
  }

  @Override
  public TElXMLDOMElement
  saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
    TElXMLDOMElement result = null;
    // A null document fails with code 734212; otherwise FXMLElement is replaced by the newly
    // created element.
    if (doc == null) {
      throw new EElOfficeXMLError(734212, "No XML document available");
    }
    result = doc.createElementNS("http://schemas.openxmlformats.org/package/2006/relationships", "Relationships");
    FXMLElement = result;
    int i = getCount() - 1;
    int index = -1;
    if ((i >= 0)) {
      do {
        index++;
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter,  result, getRelationship(index), doc);
      } while (!(i == index));
    }
    return result;
  }

  @Override
  public void
   setIsModified(boolean value) {
	  super.setIsModified(value);
    // Only clearing the flag is passed down to the children; setting it to true marks this
    // collection alone.
    if (!value) {
		int i = FRelationships.getCount() - 1;
		int index = -1;
		if ((i >= 0)) {
			do {
			  index++;
			  ((TElOfficeOpenXMLRelationship) FRelationships.getItem(index)).setIsModified(false);
			}
			while (!(i == index));
		}
    }
  }

  public final void
  sortRelationshipsById() {
    // Reorders the list in place with the TRelationshipSortById comparator; the relationship
    // transform calls this before saving.
    TRelationshipSortById sb = new TRelationshipSortById();
    Collections.sort(FRelationships, sb);
  }

}

/*
 * Base for decryption transforms that keep a list of Except entries, each holding an Id and a URI.
 * loadFromXML fills the list from Except child elements, and saveToXML writes the entries back in
 * the decrypt namespace. getEncryptedDataElements applies the list to a document: it returns every
 * xenc:EncryptedData element except those whose Id matches a local "#id" URI. The transform owns
 * its entries, so delete, clearDecryptionExcept and Destroy free them. Key data is kept as a plain
 * reference, while the key-data event is copied on both get and set.
 */
package obnorix.XMLSecurity;

import java.util.EnumSet;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

/**
 * Represents a base class for decryption transforms.
 */
public abstract class TElXMLCustomDecryptionTransform extends TElXMLTransform
{
  /**
   * Set through setKeyData as a plain reference; Destroy does not free it.
   */
  protected TElXMLKeyInfoData FKeyData;
  protected TSBXMLDecryptKeyDataEvent FOnKeyData = new TSBXMLDecryptKeyDataEvent();
  /**
   * TElXMLDecryptionExcept entries owned by this transform.
   */
  protected ArrayList FExcepts;

	  public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	  /**
	   * Wraps id and uri in a new entry and stores it through the object overload, so the return
	   * value is the new index.
	   */
	  public final int add(String id, String uri) {
	    TElXMLDecryptionExcept e = new TElXMLDecryptionExcept();
	    e.setID(id);
	    e.setURI(uri);
	    return this.add(e);
	  }

	  public final int add(TElXMLDecryptionExcept except) {
	    return except == null ? -1 : this.FExcepts.add_2(except);
	  }

	  @Override
	  public void clear() {
	    // Base state is reset first, and then the except entries are freed.
	    super.clear();
	    this.clearDecryptionExcept();
	  }

	  public final void clearDecryptionExcept() {
	    // Each entry is freed and its slot nulled before the list is emptied, as in the other
	    // owning lists.
	    final int stop$0 = this.FExcepts.getCount() - 1;
	    if (stop$0 >= 0) {
	      int i = -1;
	      do {
	        i = (i) + (1);
	        ((TElXMLDecryptionExcept)this.FExcepts.getItem(i)).Free();
	        this.FExcepts.setItem(i, null);
	      } while (stop$0 > i);
	    }
	    this.FExcepts.clear();
	  }

	  public final void delete(int index) {
	    if (index < 0 || this.FExcepts.getCount() <= index) {
	      throw new EElXMLTransformError(724995, "Index out of bounds (%d).", index);
	    }
	    ((TElXMLDecryptionExcept)this.FExcepts.getItem(index)).Free();
	    this.FExcepts.removeAt(index);
	  }

	  public final int getCount() {
	    return this.FExcepts.getCount();
	  }

	  /**
	   * Selects matches throughout the document that holds docNode because of the "//" path, and
	   * then filters them in place; a null selection is returned as null.
	   */
	  public final TElXMLNodeSet getEncryptedDataElements(TElXMLDOMNode docNode) {
	    String Id = "";
	    TElXMLNodeSet result = null;
	    TElXMLNamespaceMap nsMap = new TElXMLNamespaceMap();
	    try {
	      nsMap.addNamespace("xenc", "http://www.w3.org/2001/04/xmlenc#");
	      result = docNode.selectNodes("//xenc:EncryptedData", nsMap);
	      if (result != null) {
	        final int stop$0 = this.FExcepts.getCount() - 1;
	        if (stop$0 >= 0) {
	          int i = -1;
	          do {
	            i = (i) + (1);
	            Id = ((TElXMLDecryptionExcept)this.FExcepts.getItem(i)).getURI();
	            // only local references ("#id") are excluded
	            if ((Id == null ? 0 : Id.length()) != 0 && Id.charAt(0) == '#') {
	              String[] tempid = new String[1];
	              ArrayHelper.initString(tempid, 0);
	              boolean b = SBXMLUtils.extractIdFromLocalURI(Id, tempid);
	              Id = tempid[0];
	              // An entry is skipped when no id can be extracted or the id is empty.
	              if (b && (Id == null ? 0 : Id.length()) > 0) {
	                // Walks from the end so that deleting index j does not shift nodes still
	                // waiting to be checked.
	                for (int j = result.getCount() - 1; j >= 0; j--) {
	                  // Node type 1 is a DOM element, the only kind with attributes to compare.
	                  if (result.getNode(j).getNodeType() == 1) {
	                    TElXMLDOMElement elem;
	                    elem = (TElXMLDOMElement)result.getNode(j);
	                    if (ArrayHelper.compareStrings(elem.getAttribStrings("Id"), Id) == 0 || ArrayHelper.compareStrings(elem.getAttribStrings("id"), Id) == 0 || ArrayHelper.compareStrings(elem.getAttribStrings("ID"), Id) == 0) result.delete(j);
	                  }
	                }
	              }
	            }
	          } while (stop$0 > i);
	        }
	      }
	    } finally {
	      // Runs even when selection throws: the namespace map is freed and the working string is
	      // released.
	      Object[] os = {nsMap};
	      SBUtils.freeAndNil(os);
	      nsMap = (TElXMLNamespaceMap)os[0];
	      String[] temp6 = new String[1];
	      ArrayHelper.initString(temp6, 0);
	      temp6[0] = Id;
	      SBUtils.releaseString(temp6);
	    }
	    return result;
	  }

	  public final TElXMLDecryptionExcept getExcept(int index) {
	    if (index < 0 || this.FExcepts.getCount() <= index) {
	      throw new EElXMLTransformError(724995, "Index out of bounds (%d).", index);
	    }
	    return (TElXMLDecryptionExcept)this.FExcepts.getItem(index);
	  }

	  public TElXMLCustomDecryptionTransform() {
	    super();
	      // start with no transform properties
	      ArrayHelper.assignSet(EnumSet.noneOf($SBXMLTransform$$InternEnum$1.class), this.FTransformProperties);
	    this.FExcepts = new ArrayList();
	  }

	  @Override
	  public void Destroy() {
	    this.clearDecryptionExcept();
	    Object[] os = {this.FExcepts};
	    SBUtils.freeAndNil(os);
	    this.FExcepts = (ArrayList)os[0];
	    super.Destroy();
	  }

	  @Override
	  public void loadFromXML(TElXMLDOMElement elem) {
	    TElXMLDOMNode child;
	    TElXMLDOMElement element;
	    super.loadFromXML(elem);
	    // Reads only direct children, matching Except by local name so that any prefix is
	    // accepted. Text (type 3) and comment (type 8) nodes are ignored, and any other node
	    // aborts with an error; entries already added in the loop stay in the list.
	    for (child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
	      if (child.getNodeType() == 1 && ArrayHelper.compareStrings(child.getLocalName(), "Except") == 0) {
	        element = (TElXMLDOMElement)child;
	        this.add(element.getAttribStrings("Id"), element.getAttribStrings("URI"));
	      } else if (child.getNodeType() == 3 || child.getNodeType() == 8) {
	        // text and comment nodes are skipped
	      } else {
	        throw new EElXMLTransformError(725009, "Invalid XML element.");
	      }
	  
	    }
	  }

	  @Override
	  public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc,TElXMLCustomFormatter formatter) {
	    TElXMLDOMElement result;
	    TElXMLDOMElement child;
	    TElXMLDecryptionExcept except;
	    String TempStr;
	    result = super.saveToXML(doc, formatter);
	    final int stop$1 = this.getCount() - 1;
	    if (stop$1 >= 0) {
	      int i = -1;
	      do {
	        i = (i) + (1);
	        // Each entry becomes one Except element in the decrypt namespace. Id is written only
	        // when it is non-empty, but URI is always written.
	        child = doc.createElementNS("http://www.w3.org/2002/07/decrypt#", "Except");
	        except = (TElXMLDecryptionExcept)this.FExcepts.getItem(i);
	        TempStr = except.getID();
	        if ((TempStr == null ? 0 : TempStr.length()) > 0) child.setAttribStrings("Id", except.getID());
	        child.setAttribStrings("URI", except.getURI());
	        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, child);
	      } while (stop$1 > i);
	    }
	    return result;
	  }

	/**
	 * The same class-dispatched factory as in the other classes; the base factory at this level
	 * returns null.
	 */
	public static TElXMLCustomDecryptionTransform create(Class classType) {
	    CreateMethod method = new CreateMethod();
	    CreateMethod methodValue = new CreateMethod(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
	    methodValue.fpcDeepCopy(method);
	    return method.invoke();
	  }

	  public static TElXMLCustomDecryptionTransform create__fpcvirtualclassmethod__(Class classType) {
	    return null;
	  }

	  public void setKeyData(TElXMLKeyInfoData Value) {
	    this.FKeyData = Value;
	  }

	  public static String getDefaultTransformAlgorithmURI(Class classType) { return TElXMLTransform.getDefaultTransformAlgorithmURI(classType); }

	  public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class classType) { return TElXMLTransform.getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(classType); }

	  public static boolean isTransformAlgorithmSupported(Class classType,String algorithm) { return TElXMLTransform.isTransformAlgorithmSupported(classType, algorithm); }

	  public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class classType,String algorithm) { return TElXMLTransform.isTransformAlgorithmSupported__fpcvirtualclassmethod__(classType, algorithm); }

	  /**
	   * No null filter as in add; the index range is left to the backing list.
	   */
	  public final void insert(int index,TElXMLDecryptionExcept except) {
	    this.FExcepts.insert(index, except);
	  }

	  public TElXMLKeyInfoData getKeyData() {
	    return this.FKeyData;
	  }

	  /**
	   * Returns a copy, so changes to the returned event do not reach this transform.
	   */
	  public TSBXMLDecryptKeyDataEvent getOnKeyData() {
	    TSBXMLDecryptKeyDataEvent event = new TSBXMLDecryptKeyDataEvent();
	    this.FOnKeyData.fpcDeepCopy(event);
	    return event;
	  }

	  public void setOnKeyData(TSBXMLDecryptKeyDataEvent Value) {
	    // Copies Value into the stored event rather than keeping it; Value must be non-null
	    // because its fpcDeepCopy is called.
	    Value.fpcDeepCopy(this.FOnKeyData);
	  }

	public static final class CreateMethod extends MethodPointer {
	    public CreateMethod(){}
	    public CreateMethod(Object obj, String method, Class[] ptypes) {
	        super(obj, method, ptypes);
	    }

	    public CreateMethod(final ClassTypeDescriptor descr) {
	        super(descr);
	    }

	    public final TElXMLCustomDecryptionTransform invoke() {
	        return (TElXMLCustomDecryptionTransform) this.invokeObjectFunc(new Object[]{});
	    }
	}
}

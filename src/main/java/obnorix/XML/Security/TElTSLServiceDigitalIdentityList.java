package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 *  Child class of the TElTSLNode class, designed to handle
 *  "ServiceDigitalIdentities" elements and their sub-elements.
 *
 */
public class TElTSLServiceDigitalIdentityList extends TElTSLNode {

	/**
	 * This list owns its TElTSLDigitalIdentityList items. clearServiceDigitalIdentities, delete
	 * and Destroy free them.
	 */
	protected ArrayList FIdLists = new ArrayList();

	public static void fpc_init_typed_consts_helper() {
	}

	public TElTSLServiceDigitalIdentityList() {
		this("ServiceDigitalIdentities");
	}

	/**
	 *  Adds a new TElTSLDigitalIdentityList child object to the list, and
	 *  returns its index.
	 * 
	 * @return Index of the added child object.
	 */
	public final int add() {
		int result = 1;

		result = FIdLists.add_2(new TElTSLDigitalIdentityList());

		return result;
	}

	/**
	 *  Loads object contents from the specified XML element. The values of
	 *  the respective element and its sub-elements are parsed, and the properties
	 *  and sub-elements of the currect object are therefore populated with
	 *  the respective values.
	 * 
	 * @param  element  Source XML element to get the values from.
	 * @param  version  TSL version to be used.
	 */
	@Override
	public void loadFromXML(TElXMLDOMElement element, short version) {
		TElXMLDOMNode node = null;
		TElTSLDigitalIdentityList digIds = null;

		super.loadFromXML(element, version);

		node = element.getFirstChild();
		while (node != null)
		{
			// Node type 1 is an element node, so text, comment and other nodes are skipped.
			if (node.getNodeType() == 1)
			{
				// Children are matched by local name, so any namespace prefix is accepted. Other
				// child elements are ignored.
				if (node.getLocalName().equals("ServiceDigitalIdentity"))
				{
					digIds = new TElTSLDigitalIdentityList();
					// Items are appended to FIdLists, and this method does not itself clear the
					// list first.
					try {
						digIds.loadFromXML((TElXMLDOMElement)(node), version);
						// An item is added only after a successful load, so the list never holds a
						// partly loaded item.
						FIdLists.add_2(digIds);
					} catch (Throwable e) {
						// On failure the new item is freed and the error rethrown. Items added for
						// earlier siblings stay in the list.
						Object[] holder = {digIds};
						SBUtils.freeAndNil(holder);
						digIds = (TElTSLDigitalIdentityList) holder[0];
						throw e;
					}
				}
			}
			node = node.getNextSibling();
		}
	}

	public TElTSLServiceDigitalIdentityList(String lclName) {
		super(lclName);
	}

	/**
	 *  Adds a new TElTSLDigitalIdentityList child object to the list.
	 * 
	 * @param  item  The added child object.
	 * @return Index of the added child object, or -1 if item is null.
	 */
	public final int add(TElTSLDigitalIdentityList item) {
		int result = 0;

		// The item is renamed so it saves as ServiceDigitalIdentity. A null item adds nothing and
		// yields -1.
		if (item != null)
			item.FXMLName = "ServiceDigitalIdentity";

		result = (item != null) ? FIdLists.add_2(item) : -1;

		return result;
	}

	public static TElTSLServiceDigitalIdentityList create(Class classType, String lclName) {
	  TElTSLServiceDigitalIdentityList.CreateInvoker invoker = new TElTSLServiceDigitalIdentityList.CreateInvoker();
	  new TElTSLServiceDigitalIdentityList.CreateInvoker(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}).fpcDeepCopy(invoker);
	  return invoker.invoke(lclName);
	}

	public static TElTSLServiceDigitalIdentityList create__fpcvirtualclassmethod__(Class classType, String lclName) {
	  return new TElTSLServiceDigitalIdentityList(lclName);
	}

	/**
	 *  Destroys the current object.
	 */
	@Override
	public void Destroy() {
		// Children are freed before the list that holds them, and the base object is destroyed
		// last.
		clearServiceDigitalIdentities();
		Object[] holder = {FIdLists};
		SBUtils.freeAndNil(holder);
		FIdLists = (ArrayList) holder[0];
		super.Destroy();
	}

	/**
	 *  Assigns the contents of the parameter object to the current object.
	 * 
	 * @param  node  TSL node containing values to be copied to the current
	 *               object.
	 */
	@Override
	public void assign(TElTSLNode node) {
		// This also rejects null, since instanceof is false for it.
		if (!(node instanceof TElTSLServiceDigitalIdentityList))
			throw new EElTSLError(741381, "Invalid type cast");

		super.assign(node);

		// Current items are freed before copying. Each source item is copied into a new object, so
		// the two lists share no items.
		clearServiceDigitalIdentities();

		TElTSLServiceDigitalIdentityList trans = (TElTSLServiceDigitalIdentityList)(node);			
		for (int i = 0, stop = trans.getCount() - 1; i <= stop; i++)
		{
			TElTSLDigitalIdentityList item = new TElTSLDigitalIdentityList();
			item.assign(trans.getServiceDigitalIdentity(i));
			FIdLists.add_2(item);
		}
	}

	/**
	 *  Resets the object - clears all class properties and all
	 *  class property lists.
	 */
	@Override
	public void clear() {
		super.clear();
		clearServiceDigitalIdentities();
	}

	/**
	 *  Clears all TElTSLDigitalIdentityList child items from the list.
	 */
	public final void clearServiceDigitalIdentities() {
		// Each item is freed and its slot nulled before the list itself is emptied.
		for (int i = 0, stop = FIdLists.getCount() - 1; i <= stop; i++)
		{
			((TElTSLDigitalIdentityList) FIdLists.getItem(i)).Free();
			FIdLists.setItem(i, null);
		}

		FIdLists.clear();
	}

	/**
	 *  Removes a specific TElTSLDigitalIdentityList child item from the list.
	 * 
	 * @param  index  Index of item to be deleted.
	 */
	public final void delete(int index) {
		// Valid indexes are 0 to getCount() - 1. The item is freed, then removed, and later items
		// move down one place.
		if ((index < 0) || (getCount() <= index))
			throw new EElTSLError(741379, "Index out of bounds (%d).", index);

		((TElTSLDigitalIdentityList) FIdLists.getItem(index)).Free();
		FIdLists.removeAt(index);
	}

	/**
	 *  Gets the number of child list items.
	 * 
	 * @return Number of items.
	 */
	public final int getCount() {
		int result = 0;

		result = FIdLists.getCount();

		return result;
	}

	/**
	 *  Used for accessing items of the ServiceDigitalIdentities lists.
	 * 
	 * @param  index   Index of the required item.
	 * @return Required item.
	 */
	public final TElTSLDigitalIdentityList getServiceDigitalIdentity(int index) {
		TElTSLDigitalIdentityList result = null;
		if ((index < 0) || (getCount() <= index))
			throw new EElTSLError(741379, "Index out of bounds (%d).", index);

		result = (TElTSLDigitalIdentityList) FIdLists.getItem(index);

		return result;
	}

	/**
	 *  Inserts a TElTSLDigitalIdentityList child object to the list at
	 *  a specific position.
	 * 
	 * @param  index  Position where the object will appear in the list.
	 * @param  item   Object that needs to be inserted.
	 */
	public final void insert(int index, TElTSLDigitalIdentityList item) {
		FIdLists.insert(index, item);
	}

	/**
	 *  Checks if the list contains no child items.
	 * 
	 * @return True if the list is empty, False otherwise.
	 */
	@Override
	public boolean isEmpty() {
		boolean result = false;

		result = (FIdLists.getCount() == 0);

		return result;
	}

	/**
	 *  Creates an XML element reflecting contents of the current object.
	 * 
	 * @param  document   Parent XML document.
	 * @param  formatter  XML formatter instance.
	 * @return XML element.
	 */
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
		TElXMLDOMElement result = null;
		TElTSLNode child = null;

		result = super.saveToXML(document, formatter);

		for (int i = 0, stop = FIdLists.getCount() - 1; i <= stop; i++)
		{
			child = (TElTSLDigitalIdentityList) FIdLists.getItem(i);
			// Each child is given this list's TSL version before it is written, so all children
			// follow the parent's version.
			child.FTSLVersion = FTSLVersion;

			// Children are appended in list order under the element built by the base class.
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, child, document);
		}

		return result;
	}


	static {
		fpc_init_typed_consts_helper();
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker {
	  public CreateInvoker(MethodRecord others) {
	    super(others);
	  }

	  public CreateInvoker(Object obj, String methodName, Class[] argTypes) {
	    super(obj, methodName, argTypes);
	  }

	  public CreateInvoker() {
	  }

	  public final TElTSLServiceDigitalIdentityList invoke(String lclName) {
	    return (TElTSLServiceDigitalIdentityList) invokeObjectFunc(new Object [] {lclName});
	  }
	}

}

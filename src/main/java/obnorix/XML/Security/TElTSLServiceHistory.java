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
 *  "ServiceHistory" elements and their sub-elements.
 *
 */
public class TElTSLServiceHistory extends TElTSLNode {

	/**
	 * This list owns its TElTSLServiceHistoryInstance items. clearInstances, delete and Destroy
	 * free them.
	 */
	protected ArrayList FInstances = new ArrayList();

	public static void fpc_init_typed_consts_helper() {
	}

	public TElTSLServiceHistory() {
		this("ServiceHistory");
	}

	/**
	 *  Adds a new TElTSLServiceHistoryInstance child object to the list, and
	 *  returns its index.
	 * 
	 * @return Index of the added child object.
	 */
	public final int add() {
		int result = 1;

		result = FInstances.add_2(new TElTSLServiceHistoryInstance());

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
		TElTSLServiceHistoryInstance histInstance = null;

		super.loadFromXML(element, version);

		node = element.getFirstChild();
		while (node != null)
		{
			// Node type 1 is an element node, so text, comment and other nodes are skipped.
			if (node.getNodeType() == 1)
			{
				// Children are matched by local name, so any namespace prefix is accepted. Other
				// child elements are ignored.
				if (node.getLocalName().equals("ServiceHistoryInstance"))
				{
					histInstance = new TElTSLServiceHistoryInstance();
					// Items are appended to FInstances, and this method does not itself clear the
					// list first.
					try {
						histInstance.loadFromXML((TElXMLDOMElement)(node), version);
						// An item is added only after a successful load, so the list never holds a
						// partly loaded instance.
						FInstances.add_2(histInstance);
					} catch (Throwable e) {
						// On failure the new instance is freed and the error rethrown. Instances
						// added for earlier siblings stay in the list.
						Object[] holder = {histInstance};
						SBUtils.freeAndNil(holder);
						histInstance = (TElTSLServiceHistoryInstance) holder[0];
						throw e;
					}
				}
			}
			node = node.getNextSibling();
		}
	}

	public TElTSLServiceHistory(String lclName) {
		super(lclName);
	}

	/**
	 *  Adds a new TElTSLServiceHistoryInstance child object to the list.
	 * 
	 * @param  item  The added child object.
	 * @return Index of the added child object, or -1 if item is null.
	 */
	public final int add(TElTSLServiceHistoryInstance item) {
		int result = 0;

		// The item is renamed so it saves as ServiceHistoryInstance. A null item adds nothing and
		// yields -1.
		if (item != null)
			item.FXMLName = "ServiceHistoryInstance";

		result = (item != null) ? FInstances.add_2(item) : -1;

		return result;
	}

	public static TElTSLServiceHistory create(Class classType, String lclName) {
	  TElTSLServiceHistory.CreateInvoker invoker = new TElTSLServiceHistory.CreateInvoker();
	  new TElTSLServiceHistory.CreateInvoker(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}).fpcDeepCopy(invoker);
	  return invoker.invoke(lclName);
	}

	public static TElTSLServiceHistory create__fpcvirtualclassmethod__(Class classType, String lclName) {
	  return new TElTSLServiceHistory(lclName);
	}

	/**
	 *  Destroys the current object.
	 */
	@Override
	public void Destroy() {
		// Instances are freed before the list that holds them, and the base object is destroyed
		// last.
		clearInstances();
		Object[] holder = {FInstances};
		SBUtils.freeAndNil(holder);
		FInstances = (ArrayList) holder[0];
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
		if (!(node instanceof TElTSLServiceHistory))
			throw new EElTSLError(741381, "Invalid type cast");

		super.assign(node);

		// Current instances are freed before copying. Each source instance is copied into a new
		// object, so the two lists share nothing.
		clearInstances();

		TElTSLServiceHistory trans = (TElTSLServiceHistory)(node);			
		for (int i = 0, stop = trans.getCount() - 1; i <= stop; i++)
		{
			TElTSLServiceHistoryInstance item = new TElTSLServiceHistoryInstance();
			item.assign(trans.getServiceHistoryInstance(i));
			FInstances.add_2(item);
		}
	}

	/**
	 *  Resets the object - clears all class properties and all
	 *  class property lists.
	 */
	@Override
	public void clear() {
		super.clear();
		clearInstances();
	}

	/**
	 *  Clears all TElTSLServiceHistoryInstance child items from the list.
	 */
	public final void clearInstances() {
		// Each instance is freed and its slot nulled before the list itself is emptied.
		for (int i = 0, stop = FInstances.getCount() - 1; i <= stop; i++)
		{
			((TElTSLServiceHistoryInstance) FInstances.getItem(i)).Free();
			FInstances.setItem(i, null);
		}

		FInstances.clear();
	}

	/**
	 *  Removes a specific TElTSLServiceHistoryInstance child item from the list.
	 * 
	 * @param  index  Index of item to be deleted.
	 */
	public final void delete(int index) {
		// Valid indexes are 0 to getCount() - 1. The instance is freed, then removed, and later
		// instances move down one place.
		if ((index < 0) || (getCount() <= index))
			throw new EElTSLError(741379, "Index out of bounds (%d).", index);

		((TElTSLServiceHistoryInstance) FInstances.getItem(index)).Free();
		FInstances.removeAt(index);
	}

	/**
	 *  Gets the number of child list items.
	 * 
	 * @return Number of items.
	 */
	public final int getCount() {
		int result = 0;

		result = FInstances.getCount();

		return result;
	}

	/**
	 *  Used for accessing items of the ServiceHistory lists.
	 * 
	 * @param  index   Index of the required item.
	 * @return Required ServiceHistoryInstance item.
	 */
	public final TElTSLServiceHistoryInstance getServiceHistoryInstance(int index) {
		TElTSLServiceHistoryInstance result = null;
		if ((index < 0) || (getCount() <= index))
			throw new EElTSLError(741379, "Index out of bounds (%d).", index);

		result = (TElTSLServiceHistoryInstance) FInstances.getItem(index);

		return result;
	}

	/**
	 *  Inserts a TElTSLServiceHistoryInstance child object to the list at
	 *  a specific position.
	 * 
	 * @param  index  Position where the object will appear in the list.
	 * @param  item   Object that needs to be inserted.
	 */
	public final void insert(int index, TElTSLServiceHistoryInstance item) {
		// This uses the same XML name as add(item). A null item throws NullPointerException here,
		// before anything is inserted.
		item.FXMLName = "ServiceHistoryInstance";
		FInstances.insert(index, item);
	}

	/**
	 *  Checks if the list contains no child items.
	 * 
	 * @return True if the list is empty, False otherwise.
	 */
	@Override
	public boolean isEmpty() {
		boolean result = false;

		result = (FInstances.getCount() == 0);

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

		for (int i = 0, stop = FInstances.getCount() - 1; i <= stop; i++)
		{
			child = (TElTSLServiceHistoryInstance) FInstances.getItem(i);
			// Each instance is given this list's TSL version before it is written, so all
			// instances follow the parent's version.
			child.FTSLVersion = FTSLVersion;

			// Instances are appended in list order under the element built by the base class.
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

	  public final TElTSLServiceHistory invoke(String lclName) {
	    return (TElTSLServiceHistory) invokeObjectFunc(new Object [] {lclName});
	  }
	}

}

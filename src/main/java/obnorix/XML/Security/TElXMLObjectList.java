package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLSecurityError;

/**
 * A class that implements the functionality of a list of Signature Object
 * elements.
 *
 */
public class TElXMLObjectList extends DestructibleObject {
    /**
     * Holds TElXMLObject instances that this list owns: clear and delete free them.
     */
    protected ArrayList FObjects;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElXMLObjectList() {
		FObjects = new ArrayList();
	}

    public static void fpc_init_typed_consts_helper() {}

	@Override
	public void Destroy() {
		// Frees the held objects before the list itself is released.
		clear();
		Object[] objs = {FObjects};
		SBUtils.freeAndNil(objs);
		FObjects = (ArrayList) objs[0];
		super.Destroy();
    }

    /**
     * Adds a new Signature Object into the Signature Object list.
     *
     * @param obj The Signature Object to be added.
     * @return The position of the new object in the internal array of the list.
     */
    public final int add(TElXMLObject  obj) {
    	// A null object is not stored and yields -1 in place of a position.
    	if (obj != null)
    		return FObjects.add_2(obj);
    	else
    		return -1;
	}

    /**
     * Clears the Signature Object list.
     */
    public final void clear() {
    	TElXMLObject AObj;

    	for (int i = 0; i < FObjects.getCount(); i++)
    	{
    		AObj = (TElXMLObject)FObjects.getItem(i);
    		AObj.Free();
    		// The slot is nulled right after Free, so no freed object stays reachable before the
    		// final clear.
    		FObjects.setItem(i, null);
    	}
    	FObjects.clear();
	}

    /**
     * Deletes a Signature Object from the list.
     *
     * @param index The position of the object to be deleted.
     */
    public final void delete(int index) {
    	TElXMLObject AObj;

    	// Valid indexes run from 0 to getCount()-1. With 3 objects, index 3 throws 724995.
    	if ((index < 0) || (getCount() <= index))
    		throw new EElXMLSecurityError(724995, "Index out of bounds (%d).", index);
    	else
    	{
    		AObj = (TElXMLObject)FObjects.getItem(index);
    		AObj.Free();
    		// The object is freed before it is removed, so references obtained earlier must not be
    		// used afterwards.
    		FObjects.removeAt(index);
    	}
    	}

    /**
     * returns the number of objects in the list.
     */
    public final int getCount() {
		return FObjects.getCount();
	}

    /**
     * A property used to access the list objects, per index.
     */
    public final TElXMLObject getObject(int index) {
    	TElXMLObject obj;

		if ((index < 0) || (getCount() <= index))
			throw new EElXMLSecurityError(724995, "Index out of bounds (%d).", index);
		else
		{
			obj = (TElXMLObject)FObjects.getItem(index);
			return obj;
		}
	}

    /**
     * This method inserts a new Signature Object into the list.
     *
     * @param index The position at which the object is inserted.
     * @param obj The object to be inserted.
     */
    public final void insert(int index, TElXMLObject obj) {
    	// A null object is ignored silently. The index is passed to the underlying list without a
    	// bounds check here.
    	if (obj != null)
    		FObjects.insert(index, obj);
    }

    
}

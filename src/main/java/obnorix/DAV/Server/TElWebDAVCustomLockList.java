/*
 * Provides default lock-list behaviour in which every count is zero, every lookup finds nothing,
 * and add, remove, enter and done have no effect. Loading from a stream and saving to a stream
 * both throw EElWebDAVServerError.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.DAV.EElWebDAVServerError;
import obnorix.DAV.TElWebDAVLock;

public class TElWebDAVCustomLockList extends TSBBaseObject{

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {}

	@Override
	public void Destroy() {
		super.Destroy();
	}

	public int getLockCount() {
		return 0;
	}

	/**
	 * Delegates to getLockCount, so any override of getLockCount also changes getCount.
	 */
	public int getCount(){
		return getLockCount();
	}
	
	public void done() {
		
	}

	public void enter(boolean exclusive) {
		
	}

	public TElWebDAVLock find(java.lang.String validator) {
		return null;
	}

	/**
	 * Returns a new empty list on each call instead of null.
	 */
	public ArrayList findAll(java.lang.String Validator) 
	{
		return new ArrayList();
	}

	public void findClose(DestructibleObject handle) {
	}

	/**
	 * The handle is passed as a one-element array so that a value can be handed back through it;
	 * this default leaves it untouched and returns null.
	 */
	public TElWebDAVLock findFirst(DestructibleObject[] handle,java.lang.String validator) {
		return null;
	}

	public TElWebDAVLock findNext(DestructibleObject handle) {
		return null;
	}

	public TElWebDAVLock getLockByIndex(int index) {
		return null;
	}


	public void loadFromStream(TElStream stream, boolean reset) 
	{
		// Always throws, so this default cannot be used for persistence.
		throw new EElWebDAVServerError("Not implemented");
	}

	public void add(TElWebDAVLock lock) {
	}

	public void remove(TElWebDAVLock lock) {
	}

	public void saveToStream(TElStream stream) 
	{
		throw new EElWebDAVServerError("Not implemented");
	}
}

/*
 * Owning list of TElU2FJSRegisterRequest objects: requests that are added or inserted are freed by
 * delete, clear and Destroy, so callers must not free them separately. getRegisterRequest and
 * delete check the index and raise EElU2FError with the index in the message.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElU2FJSRegisterRequests  extends DestructibleObject
{
	protected ArrayList FRequests;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	public TElU2FJSRegisterRequests()
	{
		super();
		FRequests = new ArrayList();
		
	}
	
	@Override
	public void Destroy()
	{
		clear();
		Object[] os = { FRequests };
		SBUtils.freeAndNil(os);
		FRequests = (ArrayList)(os[0]);
		super.Destroy();
	}
	
	/**
	 * A null request is ignored and -1 is returned; otherwise the result is the position reported
	 * by the list.
	 */
	public final int add(TElU2FJSRegisterRequest request)
	{
		int _Result;
		
		_Result = -1;
		if (request == null)
		{
			return _Result;
			
		}
		_Result = FRequests.add_2(request);
		return _Result;
	}
	
	public final void clear()
	{
		int I;
		
		// Each item is freed and its slot nulled before the list is emptied.
		for (I = 0; I <= FRequests.getCount() - 1; I++)
		{
			((TElU2FJSRegisterRequest)(FRequests.getItem(I))).Free();
			FRequests.setItem(I, null);
		}
		FRequests.clear();
	}
	
	public final void delete(int index)
	{
		if (index < 0 || getCount() <= index)
		{
			throw new EElU2FError(0x00022801, "Index out of bounds (%d).", index);
			
		}
		((TElU2FJSRegisterRequest)(FRequests.getItem(index))).Free();
		FRequests.removeAt(index);
	}
	
	public final int getCount()
	{
		return FRequests.getCount();
	}
	
	public final TElU2FJSRegisterRequest getRegisterRequest(int index)
	{
		if (index < 0 || getCount() <= index)
		{
			throw new EElU2FError(0x00022801, "Index out of bounds (%d).", index);
			
		}
		return (TElU2FJSRegisterRequest)(FRequests.getItem(index));
	}
	
	/**
	 * No index check is made here, unlike in delete and getRegisterRequest.
	 */
	public final void insert(int index, TElU2FJSRegisterRequest request)
	{
		FRequests.insert(index, request);
	}
	
	/**
	 * Same as getRegisterRequest, including the bounds check.
	 */
	public final TElU2FJSRegisterRequest registerRequestAt(int index)
	{
		return getRegisterRequest(index);
	}
	
}

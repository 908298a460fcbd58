/*
 * Holds an ordered list of WebSocket extensions and acts as one extension itself. encode and
 * decode pass a message through each active member in list order, and getName joins the active
 * members into one value. Every add re-sorts the list with TElOptionsSortFunc, so indexes can
 * shift after each insert. Destroy frees each member before the list, so the collection is
 * responsible for releasing its members.
 */
package obnorix.HTTP;

import app.crypto.support.ArrayHelper;

import java.util.Collections;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElWebSocketExtensions extends TElWebSocketExtension
{
	/**
	 * Members in sorted order; each element is cast to TElWebSocketExtension on read.
	 */
	ArrayList FList;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElWebSocketExtensions()
	{
		super();
		FList = new ArrayList();
	}

	public TElWebSocketExtensions(String name, int priority)
	{
		super(name, priority);
		FList = new ArrayList();
	}
	public static void fpc_init_typed_consts_helper()
	{

	}

	@Override
	public void Destroy() 
	{
		// Members are freed before the list itself, because the list is released right after.
		for(int i = 0; i < FList.getCount(); i++)
		{
			((TElWebSocketExtension)FList.getItem(i)).Free();
			
		}
		Object[] listObj = {FList};
		SBUtils.freeAndNil(listObj);
		FList = (ArrayList)listObj[0];
		super.Destroy();
	}
	public final int add(TElWebSocketExtension newOption)
	{
		FList.add_2(newOption);
		sort();
		// The index is looked up after sorting, so it can differ from the last position.
		return FList.indexOf(newOption);
	}

	public final void copyTo(TElWebSocketExtensions dest)
	{
		for(int i = 0; i < FList.getCount(); i++)
		{
			// Clones go through dest.add, so dest re-sorts after each one and ends in its own
			// sorted order.
			dest.add(((TElWebSocketExtension)FList.getItem(i)).clone());
		}
	}


	// Runs the message through every active extension, freeing each intermediate message
	@Override
	public TElWebSocketMessage decode(TElWebSocketMessage encodedMsg)
	{
		// Starting from a clone leaves the caller's message untouched. The first intermediate
		// freed is this clone, and with no active member the clone itself is returned, for the
		// caller to free.
		TElWebSocketMessage curMsg = encodedMsg.clone_2();
		TElWebSocketMessage prevMsg;
		for(int i = 0; i < FList.getCount(); i++)
		{
			if (((TElWebSocketExtension)FList.getItem(i)).getActive())
			{
				prevMsg = curMsg;
				curMsg = ((TElWebSocketExtension)FList.getItem(i)).decode(curMsg);
				Object[] prevMsgObj = {prevMsg};
				SBUtils.freeAndNil(prevMsgObj);
				prevMsg = (TElWebSocketMessage)prevMsgObj[0];
			}
		}	
		return curMsg;
	}

	@Override
	public TElWebSocketMessage encode(TElWebSocketMessage msg)
	{
		// Members run in the same ascending list order as in decode.
		TElWebSocketMessage curMsg = msg.clone_2();
		TElWebSocketMessage prevMsg;
		for(int i = 0; i < FList.getCount(); i++)
		{
			if (((TElWebSocketExtension)FList.getItem(i)).getActive())
			{
				prevMsg = curMsg;
				curMsg = ((TElWebSocketExtension)FList.getItem(i)).encode(curMsg);
				Object[] prevMsgObj = {prevMsg};
				SBUtils.freeAndNil(prevMsgObj);
				prevMsg = (TElWebSocketMessage)prevMsgObj[0];
			}
		}
		return curMsg;
	}

	public final int getCount()
	{
		return FList.getCount();
	}

	public final TElWebSocketExtension getItem(int index)
	{
		return (TElWebSocketExtension)FList.getItem(index);
	}

	@Override
	public String getName()
	{
		// Example: active members a without params and b with params x=1 give "a, b; x=1".
		// Inactive members are skipped, and with none active the result is an empty string.
		String result = "";
		for(int i = 0; i < FList.getCount(); i++)
		{
			if(((TElWebSocketExtension)(FList.getItem(i))).getActive())
			{
				if(result.length() > 0)
				{
					String[] resultRef1 = {result};
					// The joined string comes back through the one-element array.
					ArrayHelper.concat(result, ", ", resultRef1);
					result = resultRef1[0];
				}
				String[] resultRef = {result};
				ArrayHelper.concat(result, ((TElWebSocketExtension)FList.getItem(i)).getName(), resultRef);
				result = resultRef[0];
				String paramStr = ((TElWebSocketExtension)FList.getItem(i)).getParamStr();
				if ((paramStr != null) && (paramStr.length() > 0))
				{
					String[] resultRef1 = {result};
					String[] resultRef2 = {result, "; ", ((TElWebSocketExtension)FList.getItem(i)).getParamStr()};
					ArrayHelper.concatAll(resultRef1, resultRef2);
					result = resultRef1[0];
				}
			}
		}
		return result;
	}

	public final void remove(int index)
	{
		FList.removeAt(index);
	}

	public final void sort()
	{
		Collections.sort(FList, new TElOptionsSortFunc());
	}
}

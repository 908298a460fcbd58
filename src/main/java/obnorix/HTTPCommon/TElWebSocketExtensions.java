/*
 * Keeps an ordered collection of WebSocket extensions that is itself an extension, so a message
 * can pass through every active member in turn. The collection owns its members: add inserts and
 * re-sorts with TElOptionsSortFunc, copyTo adds clones, and Destroy frees each member before the
 * list. encode and decode run a clone of the message through the active members in list order.
 */
package obnorix.HTTPCommon;

import java.util.Collections;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElWebSocketExtensions extends TElWebSocketExtension 
{
    static 
	{
        fpc_init_typed_consts_helper();
    }

    ArrayList FList;

    /**
     * Because the list is re-sorted after each insert, the returned index is the extension's
     * sorted position and not necessarily the last slot.
     */
    public final int add(TElWebSocketExtension AExt)
    {
        FList.add_2(AExt);
        sort();
        return FList.indexOf(AExt);
    }

    public void Destroy()
    {
    	int cnt;
    	int i;
    	Object[] tmp0;
        cnt = FList.getCount();
        for (i = 0; i <= (cnt - 1); i++)
		{
            // Members are freed here, so an extension added to this collection must not be freed
            // elsewhere.
            getItem(i).Free();
		}

        tmp0 = new Object[]{FList};
        SBUtils.freeAndNil(tmp0);
        FList = (ArrayList)tmp0[0];
        super.Destroy();
    }

    public final void copyTo(TElWebSocketExtensions AExts)
    {
    	int cnt;
    	int i;
        cnt = FList.getCount();
        for (i = 0; i <= (cnt - 1); i++)
		{
            // Each clone goes through add, so the target re-sorts and owns the copies.
            AExts.add(getItem(i).clone_3());
		}
    }

    public TElWebSocketMessage decode(TElWebSocketMessage AMsg)
    {
    	int cnt;
    	int i;
    	TElWebSocketMessage ResultMsg;
    	TElWebSocketMessage TmpMsg;
    	Object[] tmp0;
        // Working on a clone leaves the caller's message untouched; with no active members the
        // result is just that clone.
        ResultMsg = AMsg.clone_2();
        cnt = FList.getCount();
        for (i = 0; i <= (cnt - 1); i++)
		{
            if (getItem(i).getActive())
			{
                TmpMsg = getItem(i).decode(ResultMsg);
                tmp0 = new Object[]{ResultMsg};
                // Each intermediate message is freed once the next exists, so only the final
                // result survives and the caller must free it.
                SBUtils.freeAndNil(tmp0);
                ResultMsg = TmpMsg;
			}
		}

        return ResultMsg;
    }

    public TElWebSocketMessage encode(TElWebSocketMessage AMsg)
    {
    	int cnt;
    	int i;
    	TElWebSocketMessage ResultMsg;
    	TElWebSocketMessage TmpMsg;
    	Object[] tmp0;
        ResultMsg = AMsg.clone_2();
        cnt = FList.getCount();
        for (i = 0; i <= (cnt - 1); i++)
		{
            if (getItem(i).getActive())
			{
                TmpMsg = getItem(i).encode(ResultMsg);
                tmp0 = new Object[]{ResultMsg};
                SBUtils.freeAndNil(tmp0);
                ResultMsg = TmpMsg;
			}
		}

        return ResultMsg;
    }

    public final int getCount()
    {
        return FList.getCount();
    }

    public final TElWebSocketExtension getItem(int AIndex)
    {
        return (TElWebSocketExtension)FList.getItem(AIndex);
    }

    public String getName()
    {
        String result = "";
        int cnt;
        int i;
        String[] tmp0;
        cnt = FList.getCount();
        for (i = 0; i <= (cnt - 1); i++)
		{
            if (getItem(i).getActive())
			{
                // Active names are joined by ", " and each non-empty parameter string follows its
                // name after "; ", so active "a" with parameters "x" then "b" gives "a; x, b".
                if (result.length() > 0)
                {
                    tmp0 = new String[]{result};
                    ArrayHelper.concatStrings(tmp0, result, ", ");
                    result = tmp0[0];
                }

                tmp0 = new String[]{result};
                ArrayHelper.concatStrings(tmp0, result, getItem(i).getName());
                result = tmp0[0];
                if ((getItem(i).getParamStr() != null ? getItem(i).getParamStr().length() : 0) > 0)
				{
                    tmp0 = new String[]{result};
                    ArrayHelper.concatStringArray(tmp0, new String[]{result, "; ", getItem(i).getParamStr()});
                    result = tmp0[0];
				}
			}
		}

        return result;
    }

    public final void remove(int AIndex)
    {
        // Only the list entry goes; the extension object is not freed here.
        FList.removeAt(AIndex);
    }

    public final void sort()
    {
        Collections.sort(FList, new TElOptionsSortFunc());
    }

    public TElWebSocketExtensions()
	{
		super();
		FList = new ArrayList();
	}

	public TElWebSocketExtensions(int priority)
	{
		super(priority);
		FList = new ArrayList();
	}

    public static void fpc_init_typed_consts_helper() 
	{
	}

}

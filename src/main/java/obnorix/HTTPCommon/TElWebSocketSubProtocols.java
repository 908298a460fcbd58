/*
 * Owns a sorted list of subprotocols tied to one WebSocket base. add stamps each entry with this
 * collection's owner, re-sorts with TElOptionsSortFunc and returns the entry's new position.
 * Destroy frees every entry and then the list.
 */
package obnorix.HTTPCommon;

import java.util.Collections;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElWebSocketSubProtocols extends EventSender
{
    static 
	{
        fpc_init_typed_consts_helper();
    }

    protected TElWebSocketBase FOwner;

    ArrayList FList = new ArrayList();

    public final int add(TElWebSocketSubProtocol AProto)
    {
        // The owner is overwritten here, so clones passed in by copyTo end up pointing to the
        // target collection's owner, not the source's.
        AProto.FOwner = FOwner;
        FList.add_2(AProto);
        sort();
        return FList.indexOf(AProto);
    }

    public void Destroy()
    {
    	int cnt;
    	int i;
    	Object[] tmp0;
        cnt = FList.getCount();
        for (i = 0; i <= (cnt - 1); i++)
		{
            getItem(i).Free();
		}

        tmp0 = new Object[]{FList};
        SBUtils.freeAndNil(tmp0);
        FList = (ArrayList)tmp0[0];
        super.Destroy();
    }

    public final void copyTo(TElWebSocketSubProtocols AProtos)
    {
    	int cnt;
    	int i;
        cnt = FList.getCount();
        for (i = 0; i <= (cnt - 1); i++)
		{
            AProtos.add(getItem(i).clone_3());
		}
    }

    public final int getCount()
    {
        return FList.getCount();
    }

    public final TElWebSocketSubProtocol getItem(int AIndex)
    {
        return (TElWebSocketSubProtocol)FList.getItem(AIndex);
    }

    public final void remove(int AIndex)
    {
        // Only the list entry is dropped; the subprotocol is not freed here.
        FList.removeAt(AIndex);
    }

    public final void sort()
    {
        Collections.sort(FList, new TElOptionsSortFunc());
    }

    public TElWebSocketBase getOwner() { return this.FOwner; }
	
    public static void fpc_init_typed_consts_helper() 
	{
	}

}

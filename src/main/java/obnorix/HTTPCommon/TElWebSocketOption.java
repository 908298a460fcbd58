/*
 * Base option with an active flag, a priority and a parameter string, extended by subprotocols; a
 * new instance starts active with an empty parameter string and priority 0 unless a priority is
 * given.
 */
package obnorix.HTTPCommon;

import app.crypto.support.EventSender;

import obnorix.Base.SBUtils;

public class TElWebSocketOption extends EventSender

{
    static 
	{
        fpc_init_typed_consts_helper();
    }

    boolean FActive;
    int FPriority;
    String FParamStr;

    public TElWebSocketOption()
    {
    	super();
    	FActive = true;
    	FPriority = 0;
    	FParamStr = "";
    }

    public TElWebSocketOption(int APriority)
    {
    	super();
    	FActive = true;
    	FPriority = APriority;
    	FParamStr = "";
    }

    public void Destroy()
    {
    	String[] tmp0;
        tmp0 = new String[]{FParamStr};
        SBUtils.releaseString(tmp0);
        FParamStr = tmp0[0];
        super.Destroy();
    }

    /**
     * Copies exactly the three option fields; a subclass that adds state must copy that state
     * itself, as the subprotocol clone does with its owner.
     */
    public void assign(TElWebSocketOption Source)
    {
        FActive = Source.FActive;
        FPriority = Source.FPriority;
        FParamStr = Source.FParamStr;
    }

    public String getName()
    {
        return "";
    }

    /**
     * Always builds a plain option, whatever the runtime class of this object, and then fills it
     * through assign.
     */
    public TElWebSocketOption clone_2()
    {
        TElWebSocketOption result;
        result = null;
        result = new TElWebSocketOption();
        result.assign(this);
        return result;
    }


    public boolean getActive() { return this.FActive; }
	
    public void setActive(boolean value) {	this.FActive = value; }
	
    public int getPriority() { return this.FPriority; }
	
    public void setPriority(int value) {	this.FPriority = value; }
	
    public String getParamStr() { return this.FParamStr; }
	
    public void setParamStr(String value) {	this.FParamStr = value; }
	
    public static void fpc_init_typed_consts_helper() 
	{
	}


}

/*
 * Holds an OAuth 2.0 HTTP request as a method code, URL, header list and body. The constructor
 * creates the header list before calling clear, because clear empties that list in place rather
 * than replacing it.
 */
package obnorix.Base;

public class TElOAuth2Request extends TSBBaseObject
{
    protected byte[] FBody;
    protected TElStringList FHeader;
    protected int FMethod;
    protected String FURL;
    /**
     * Frees the header list this object owns.
     */
    @Override
    public void Destroy()
    {
        Object[] HeaderRef = {FHeader};
        SBUtils.freeAndNil(HeaderRef);
        FHeader = (TElStringList) HeaderRef[0];
        super.Destroy(); 
    }
    
    /**
     * Method 0 with an empty URL, body and header list is the cleared state.
     */
    public final void clear()
    {
        FBody = new byte[0];
        FHeader.clear();
        FMethod = (int)0;
        FURL = SBStrUtils.EmptyString;
    }
    
    public final byte[] getBody()
    {
        byte[] result;
        result = FBody;
        return result;
    }
    
    public final TElStringList getHeader()
    {
        TElStringList result;
        result = FHeader;
        return result;
    }
    
    public final int getMethod()
    {
        int result;
        result = FMethod;
        return result;
    }
    
    public final String getURL()
    {
        String result;
        result = FURL;
        return result;
    }
    
    public TElOAuth2Request()
    {
        FHeader = new TElStringList();
        clear();
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}

/*
 * Holds a string, a byte array and an integer as one record value.
 */
package obnorix.Base;

class SwsRecord extends TSBBaseObject
{

    protected String FVS;
    protected byte[] FVA;
    protected long FVI;

    public SwsRecord()
    {
        super();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * The string and integer are assigned directly, while the array goes through
     * SBBufferUtils.cloneArray.
     */
    public final void assign(SwsRecord source)
    {
        FVS = source.FVS;
        FVA = SBBufferUtils.cloneArray(source.FVA);
        FVI = source.FVI;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}

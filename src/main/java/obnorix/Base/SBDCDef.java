package obnorix.Base;

/**
 * The unit that holds the process-wide request factory: every signer that turns a local
 * signing into a remote (DC) request asks it for the same factory, so the state storage,
 * MDC key and default parameters set on it once apply to all of them.
 */
public final class SBDCDef
{
    private static TElDCDefaultRequestFactory FDefaultDCRequestFactory;

    private SBDCDef()
    {
    }

    public static synchronized TElDCDefaultRequestFactory defaultDCRequestFactory()
    {
        if (FDefaultDCRequestFactory == null)
        {
            FDefaultDCRequestFactory = new TElDCDefaultRequestFactory();
        }
        return FDefaultDCRequestFactory;
    }
}

/*
 * Carries the arguments of a listing request: the base account, key and path plus a name prefix, a
 * result cap and the marker to continue from, all fixed at construction and read through getters.
 */
package obnorix.Cloud;

class TElAzureFileServiceListParams extends TElAzureFileServiceBaseParams {
    public TElAzureFileServiceListParams(String AAccount, String AKey, String APath, String APrefix, int AMaxResults, String ANextMarker) {
        super(AAccount, AKey, APath);
        FPrefix = APrefix;
        FMaxResults = AMaxResults;
        FNextMarker = ANextMarker;
    }
    /**
     * The shorter constructors leave the prefix and marker null and the cap at 0.
     */
    public TElAzureFileServiceListParams(String AAccount, String AKey, String APath) {
        super(AAccount, AKey, APath);
    }
    public TElAzureFileServiceListParams() {
        super();
    }
    public int getMaxResults() {
        return FMaxResults;
    }
    public String getNextMarker() {
        return FNextMarker;
    }
    public String getPrefix() {
        return FPrefix;
    }
    protected String FPrefix;
    protected int FMaxResults;
    protected String FNextMarker;
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
}

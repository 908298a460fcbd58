/*
 * Models one CORS rule: a name, allowed origins, allowed operations, allowed and exposed headers
 * and a max age. loadFromJSON reads a JSON object into these fields and saveToJSON writes them
 * back, with clear supplying the defaults for absent keys. The operations set is copied on every
 * get and set, while the string lists are handed out directly and can be edited in place.
 */
package obnorix.Cloud;

import app.crypto.support.AlgorithmBitSet;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElSet;
import obnorix.Base.TElSetCopier;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeCorsRule extends TSBBaseObject {
    public TElBackBlazeCorsRule() {
        super();
        clear();
    }
    public final void clear() {
        FName = SBStrUtils.EmptyString;
        FAllowedOrigins.clear();
        // Copies an empty set into the existing FAllowedOperations object instead of replacing it,
        // so the field keeps the same instance.
        TElSet.assign(new AlgorithmBitSet()).fpcDeepCopy(FAllowedOperations);
        FAllowedHeaders.clear();
        FExposeHeaders.clear();
        FMaxAgeSeconds = 0;
    }
    public final void loadFromJSON(TElJsonObject JSON) {
        TElJsonArray A = null;
        int I = 0;
        // Clearing first makes any key missing from the JSON fall back to its default rather than
        // keep an older value.
        clear();
        FName = JSON.getStringValue("corsRuleName", SBStrUtils.EmptyString);
        A = JSON.getArrayIfExists("allowedOrigins");
        if (A != null) {
            for (I = 0; I <= (A.getLength() - 1); I++) {
                FAllowedOrigins.add(A.getStringValue(I));
            } 
        } 
        // The storage helper converts the allowedOperations array into a set, which is then copied
        // into the field.
        SBBackBlazeDataStorage.allowedOperationsFromJsonArray(JSON.getArrayIfExists("allowedOperations")).fpcDeepCopy(FAllowedOperations);
        A = JSON.getArrayIfExists("allowedHeaders");
        if (A != null) {
            for (I = 0; I <= (A.getLength() - 1); I++) {
                FAllowedHeaders.add(A.getStringValue(I));
            } 
        } 
        A = JSON.getArrayIfExists("exposeHeaders");
        if (A != null) {
            for (I = 0; I <= (A.getLength() - 1); I++) {
                FExposeHeaders.add(A.getStringValue(I));
            } 
        } 
        // A missing maxAgeSeconds gives 0; the long value is cut down to int.
        FMaxAgeSeconds = (int) JSON.getIntegerValue("maxAgeSeconds", 0L);
    }
    public final TElJsonObject saveToJSON() {
        TElJsonObject result;
        result = new TElJsonObject();
        result.setStringValue("corsRuleName", FName);
        // Empty lists and an empty operation set are left out of the JSON, while the name and max
        // age are always written.
        if (FAllowedOrigins.getCount() > 0) {
            result.setArray("allowedOrigins", new TElJsonArray(FAllowedOrigins));
        } 
        if (TElSet.not_equal(FAllowedOperations, TElSet.assign(new AlgorithmBitSet()))) {
            result.setArray("allowedOperations", SBBackBlazeDataStorage.allowedOperationsToJsonArray(FAllowedOperations));
        } 
        if (FAllowedHeaders.getCount() > 0) {
            result.setArray("allowedHeaders", new TElJsonArray(FAllowedHeaders));
        } 
        if (FExposeHeaders.getCount() > 0) {
            result.setArray("exposeHeaders", new TElJsonArray(FExposeHeaders));
        } 
        // Masking to an unsigned 32-bit value means a negative age such as -1 is written as
        // 4294967295.
        result.setIntegerValue("maxAgeSeconds", FMaxAgeSeconds & 0xFFFFFFFFL);
        return result;
    }
    public String getName() {
        return FName;
    }
    public void setName(String value) {
        FName = value;
    }
    public TElStringList getAllowedOrigins() {
        return FAllowedOrigins;
    }
    public TElSet getAllowedOperations() {
        // Returns a fresh copy, so changing the result does not change the rule.
        TElSet result = null;
        result = new TElSet();
        FAllowedOperations.fpcDeepCopy(result);
        return result;
    }
    public void setAllowedOperations(TElSet value) {
        value.fpcDeepCopy(FAllowedOperations);
    }
    public TElStringList getAllowedHeaders() {
        return FAllowedHeaders;
    }
    public TElStringList getExposeHeaders() {
        return FExposeHeaders;
    }
    public int getMaxAgeSeconds() {
        return FMaxAgeSeconds;
    }
    public void setMaxAgeSeconds(int value) {
        FMaxAgeSeconds = value;
    }
    protected TElSet FAllowedOperations = new TElSet();
    protected TElStringList FAllowedOrigins = new TElStringList();
    protected TElStringList FAllowedHeaders = new TElStringList();
    protected TElStringList FExposeHeaders = new TElStringList();
    protected String FName;
    protected int FMaxAgeSeconds;
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
    @Override
    public void Destroy() {
        super.Destroy();
    }
    public TElBackBlazeCorsRule(String AName, TElStringList AOrigins, TElSet AOperations, int AMaxAgeSeconds) {
        this();
        TElSet tempSet;
        // this() has already cleared the fields; the operations are copied before being
        // deep-copied into the field, and a null AOrigins leaves the origin list empty.
        tempSet = TElSetCopier.copySet(AOperations);
        FName = AName;
        if (AOrigins != null) {
            FAllowedOrigins.assign(AOrigins);
        } 
        tempSet.fpcDeepCopy(FAllowedOperations);
        FMaxAgeSeconds = AMaxAgeSeconds;
    }
}

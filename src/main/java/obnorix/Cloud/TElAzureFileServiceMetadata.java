package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElAzureFileServiceMetadata extends TSBBaseObject {
    /**
     * Clears first, so a null source leaves the metadata empty; otherwise the pairs are copied in
     * source order.
     */
    public final void assign(TElAzureFileServiceMetadata AValue) {
        clear();
        if (AValue != null) {
            for (int I = 0; I <= (AValue.getCount() - 1); I++) {
                FNames.add(AValue.getNames(I));
                FValues.add(AValue.getValues(I));
            }
        }
    }
    /**
     * The returned index comes from the name list; the value lands at the same index because both
     * lists grow together.
     */
    public final int add(String AName, String AValue) {
        int result = FNames.add(AName);
        FValues.add(AValue);
        return result;
    }
    public final void clear() {
        FNames.clear();
        FValues.clear();
    }
    public final void remove(int AIndex) {
        FNames.removeAt(AIndex);
        FValues.removeAt(AIndex);
    }
    /**
     * Scans in insertion order and returns the value of the first matching name, so with duplicate
     * names the later entries are never reached; no match yields the empty string.
     */
    public final String valueByName(String AName) {
        String result;
        result = SBStrUtils.EmptyString;
        for (int I = 0; I <= (FNames.getCount() - 1); I++) {
            if (SBStrUtils.stringEquals(FNames.getString(I), AName, true)) {
                result = FValues.getString(I);
                return result;
            } 
        } 
        return result;
    }
    public final int getCount() {
        return FNames.getCount();
    }
    public final String getNames(int AIndex) {
        return FNames.getString(AIndex);
    }
    public final String getValues(int AIndex) {
        return FValues.getString(AIndex);
    }
    public final String tElAzureFileServiceMetadata$Names$public$getter$96(int AIndex) {
        return getNames(AIndex);
    }
    public final String tElAzureFileServiceMetadata$Values$public$getter$99(int AIndex) {
        return getValues(AIndex);
    }
    public final String getName(int AIndex) {
        return getNames(AIndex);
    }
    public final String getValue(int AIndex) {
        return getValues(AIndex);
    }
    protected TElStringList FNames = new TElStringList();
    protected TElStringList FValues = new TElStringList();
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
    @Override
    public void Destroy() {
        {
            Object[] temp_object__1 = {FNames};
            SBUtils.freeAndNil(temp_object__1);
            FNames = (TElStringList) (temp_object__1[0]);
        }
        {
            Object[] temp_object = {FValues};
            SBUtils.freeAndNil(temp_object);
            FValues = (TElStringList) (temp_object[0]);
        }
        super.Destroy();
    }
}

/*
 * Holds an identifier, a fields string and two integers named offset and limit, which the
 * four-argument constructor sets and the getters read back, while Destroy releases the two strings
 * before the base cleanup.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElBoxListParams extends TSBBaseObject {
    protected String FID;
    protected String FFields;
    protected int FOffset;
    protected int FLimit;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElBoxListParams(String id, String fields, int offset, int limit)
    {
        super();
        FID = id;
        FFields = fields;
        FOffset = offset;
        FLimit = limit;
    }

    /**
     * Leaves both strings null and both integers zero, since no field is assigned here.
     */
    public TElBoxListParams()
    {
    }

    // Typed constant initialization hook; this class has no typed constants.
    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        // Each string passes through a one-element array because releaseString takes the array and
        // may replace its element, and that result is written back to the field.
        String[] _Str = new String[1];
        ArrayHelper.initStringArray(_Str, 0);
        _Str[0] = this.FID;
        SBUtils.releaseString(_Str);
        this.FID = _Str[0];
        _Str = new String[1];
        ArrayHelper.initStringArray(_Str, 0);
        _Str[0] = this.FFields;
        SBUtils.releaseString(_Str);
        this.FFields = _Str[0];
        super.Destroy();
    }

    public String getFields()
    {
        return FFields;
    }

    public String getID()
    {
        return FID;
    }

    public int getLimit()
    {
        return FLimit;
    }

    public int getOffset()
    {
        return FOffset;
    }


}

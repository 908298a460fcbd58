/*
 * Holds the metadata of one HTTP message: content type, length, byte range, date, raw header text,
 * and the custom header and cookie lists. Subclasses supply clone, and assign copies one
 * instance's values into another. Destroy releases the two lists and the raw header string, so the
 * object should not be used after it.
 */
package obnorix.HTTPCommon;

import java.util.Date;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public abstract class TElHTTPParams extends EventSender {

    /**
     * The two lists are copied through their own assign, so this object keeps its list instances.
     * The other values are copied field by field, and a source of any other type changes nothing.
     */
    public void assign(EventSender src) {
        if (src instanceof TElHTTPParams) {
            TElHTTPParams params = (TElHTTPParams) src;
            FCustomHeaders.assign(params.FCustomHeaders);
            FCookies.assign(params.FCookies);
            FContentLength = params.FContentLength;
            FContentType = params.FContentType;
            FContentRangeStart = params.FContentRangeStart;
            FContentRangeEnd = params.FContentRangeEnd;
            FContentRangeFullSize = params.FContentRangeFullSize;
            FDate = params.FDate;
        }
    }

    public abstract EventSender clone();

    protected String FContentType = "";
    /**
     * Starts at -1, as do the three range fields, until a setter or assign gives it a value.
     */
    protected long FContentLength = -1;
    /**
     * Defaults to the epoch instant (zero milliseconds) rather than null.
     */
    protected Date FDate = new Date(0);
    protected long FContentRangeStart = -1;
    protected long FContentRangeEnd = -1;
    protected long FContentRangeFullSize = -1;
    protected String FRawHeaders = "";
    protected TElStringList FCustomHeaders = new TElStringList();
    protected TElStringList FCookies = new TElStringList();

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    public TElHTTPParams() {
        super();
    }

    /**
     * Each field goes through a one-element array so the helper can write a new reference back
     * into the slot, which is then stored in the field. The lists are released before the parent's
     * Destroy runs.
     */
    @Override
    public void Destroy() {
        Object[] tempVar = {FCustomHeaders};
        SBUtils.freeAndNil(tempVar);
        FCustomHeaders = (TElStringList) tempVar[0];
        Object[] tempVar2 = {FCookies};
        SBUtils.freeAndNil(tempVar2);
        FCookies = (TElStringList) tempVar2[0];
        String[] tempVar3 = new String[1];
        ArrayHelper.clearStringSlot(tempVar3, 0);
        tempVar3[0] = FRawHeaders;
        SBUtils.releaseString(tempVar3);
        FRawHeaders = tempVar3[0];
        FContentType = "";
        super.Destroy();
    }

    public long getContentLength() {
        return FContentLength;
    }

    public long getContentRangeEnd() {
        return FContentRangeEnd;
    }

    public long getContentRangeFullSize() {
        return FContentRangeFullSize;
    }

    public long getContentRangeStart() {
        return FContentRangeStart;
    }

    public String getContentType() {
        return FContentType;
    }

    /**
     * Returns the live list, so edits made through it change this object.
     */
    public TElStringList getCookies() {
        return FCookies;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public TElStringList getCustomHeaders() {
        return FCustomHeaders;
    }

    public Date getDate() {
        return FDate;
    }

    public String getRawHeaders() {
        return FRawHeaders;
    }

    public void setContentLength(long value) {
        FContentLength = value;
    }

    public void setContentRangeEnd(long value) {
        FContentRangeEnd = value;
    }

    public void setContentRangeFullSize(long value) {
        FContentRangeFullSize = value;
    }

    public void setContentRangeStart(long value) {
        FContentRangeStart = value;
    }

    public void setContentType(String value) {
        FContentType = value;
    }

    public void setDate(Date value) {
        FDate = value;
    }

    public void setRawHeaders(String value) {
        FRawHeaders = value;
    }

}

/*
 * Holds one lifecycle rule: a file-name prefix plus two day counts, one from upload to hiding and
 * one from hiding to deletion. clear, which the constructor and loadFromJSON both call, resets the
 * rule to an empty prefix and zero days. saveToJSON writes a rule only when it has a prefix and at
 * least one non-zero day count, and it leaves out any day count that is zero.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeLifecycleRule extends TSBBaseObject {
    protected int FDaysFromHidingToDeleting;
    protected int FDaysFromUploadingToHiding;
    protected String FFileNamePrefix;

    @Override
    public void Destroy() {
        super.Destroy();
    }

    public final void clear() {
        this.FFileNamePrefix = SBStrUtils.EmptyString;
        this.FDaysFromUploadingToHiding = 0;
        this.FDaysFromHidingToDeleting = 0;
    }

    public int getDaysFromHidingToDeleting() {
        return this.FDaysFromHidingToDeleting;
    }

    public int getDaysFromUploadingToHiding() {
        return this.FDaysFromUploadingToHiding;
    }

    public String getFileNamePrefix() {
        return this.FFileNamePrefix;
    }

    public final void loadFromJSON(TElJsonObject json) {
        this.clear();
        // Missing members load as an empty prefix and zero days.
        this.FFileNamePrefix = json.getStringValue("fileNamePrefix", SBStrUtils.EmptyString);
        // The long read from JSON is narrowed to an int, so a value outside the int range wraps
        // around.
        this.FDaysFromUploadingToHiding = ((int) json.getIntegerValue("daysFromUploadingToHiding", 0L));
        this.FDaysFromHidingToDeleting = ((int) json.getIntegerValue("daysFromHidingToDeleting", 0L));
    }

    public final TElJsonObject saveToJSON() {
        TElJsonObject json = null;
        // the day counts are treated as unsigned values; the comparisons test for a non-zero value
        if ((!SBStrUtils.stringIsEmpty(this.FFileNamePrefix))
                && (((this.FDaysFromUploadingToHiding ^ 0x80000000) > Integer.MIN_VALUE)
                        || ((this.FDaysFromHidingToDeleting ^ 0x80000000) > Integer.MIN_VALUE))) {
            json = new TElJsonObject();
            json.setStringValue("fileNamePrefix", this.FFileNamePrefix);
            // Each count is written only when it is non-zero; for example, prefix "logs/" with 0
            // and 30 days gives only fileNamePrefix and daysFromHidingToDeleting 30.
            if ((this.FDaysFromUploadingToHiding ^ 0x80000000) > Integer.MIN_VALUE) {
                // The mask widens the int as an unsigned value, so a stored -1 is written as
                // 4294967295.
                json.setIntegerValue("daysFromUploadingToHiding", this.FDaysFromUploadingToHiding & 0xffffffffL);
            }
            if ((this.FDaysFromHidingToDeleting ^ 0x80000000) > Integer.MIN_VALUE) {
                json.setIntegerValue("daysFromHidingToDeleting", this.FDaysFromHidingToDeleting & 0xffffffffL);
            }
            return json;
        }
        // A rule with an empty prefix, or with both counts zero, gives null, and the rules list
        // skips it when saving.
        return null;
    }

    public void setDaysFromHidingToDeleting(int days) {
        this.FDaysFromHidingToDeleting = days;
    }

    public void setDaysFromUploadingToHiding(int days) {
        this.FDaysFromUploadingToHiding = days;
    }

    public void setFileNamePrefix(String prefix) {
        this.FFileNamePrefix = prefix;
    }

    public TElBackBlazeLifecycleRule() {
        this.clear();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}

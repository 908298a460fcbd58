/*
 * Walks a CMS signature tree depth-first, looking for the signature object held in target and
 * comparing by identity. Each signature passed before the match adds one to position, so after a
 * true result position holds how many were visited first. For every signature checked, its own
 * timestamps are searched before its countersignatures, and the signatures inside timestamps are
 * searched the same way. position is never reset here, so the caller sets it and target before
 * starting.
 */
package app.signing;

import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElCMSTimestamp;

public final class SignatureIndexSearch
{
    public int position;

    public TElCMSSignature target;

    /**
     * Returns true at the first countersignature that is target, without counting it. For example,
     * if the first countersignature has nothing nested and the second is target, position rises by
     * one.
     */
    public final boolean searchCountersignatures(final TElCMSSignature signature)
    {
        boolean result = false;
        int i = 0;
        int count = signature.getCountersignatureCount();
        // Subtracting one and testing for at least zero skips the loop when there are no
        // countersignatures.
        if (count - 1 >= 0)
        {
            do
            {
                final TElCMSSignature cs = signature.getCountersignature(i);
                if (cs == this.target)
                {
                    result = true;
                    return result;
                }
                this.position++;
                result = this.searchSignatureTimestamps(cs);
                if (result)
                {
                    return result;
                }
                result = this.searchCountersignatures(cs);
                if (result)
                {
                    return result;
                }
                i++;
            } while (i != count);
        }
        return result;
    }

    /**
     * Runs the same walk as searchCountersignatures, over the signatures held inside a timestamp.
     */
    public final boolean searchTimestamps(final TElCMSTimestamp timestamp)
    {
        boolean result = false;
        int i = 0;
        int count = timestamp.getSignatureCount();
        if (count - 1 >= 0)
        {
            do
            {
                final TElCMSSignature cs = timestamp.getSignature(i);
                if (cs == this.target)
                {
                    result = true;
                    return result;
                }
                this.position++;
                result = this.searchSignatureTimestamps(cs);
                if (result)
                {
                    return result;
                }
                result = this.searchCountersignatures(cs);
                if (result)
                {
                    return result;
                }
                i++;
            } while (i != count);
        }
        return result;
    }

    /**
     * Searches signature timestamps, then content timestamps, then validation timestamps, and
     * stops at the first true result.
     */
    public final boolean searchSignatureTimestamps(final TElCMSSignature signature)
    {
        boolean result = false;
        int count = signature.getTimestampCount();
        if (count - 1 >= 0)
        {
            int i = 0;
            do
            {
                result = this.searchTimestamps(signature.getTimestamp(i));
                if (result)
                {
                    return result;
                }
                i++;
            } while (i != count);
        }
        count = signature.getContentTimestampCount();
        if (count - 1 >= 0)
        {
            int i = 0;
            do
            {
                result = this.searchTimestamps(signature.getContentTimestamp(i));
                if (result)
                {
                    return result;
                }
                i++;
            } while (i != count);
        }
        count = signature.getValidationTimestampCount();
        if (count - 1 >= 0)
        {
            int i = 0;
            do
            {
                result = this.searchTimestamps(signature.getValidationTimestamp(i));
                if (result)
                {
                    return result;
                }
                i++;
            } while (i != count);
        }
        return result;
    }

}

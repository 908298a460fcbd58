package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElClientTSPInfo;

public final class TimestampDetailsList extends LockableList
{        
    @Override
    public final LockableList createEmpty()
    {
        return new TimestampDetailsList();
    }

    @Override
    public final CloneableState createElement()
    {
    	throw null;
    }

    // An entry without an issuer gets the next free "T<n>" label among the entries with the same subject.
    @Override
    public final void afterAppend(int index, Object item)
    {
        // Every appended item is assumed to be a TimestampDetails.
        TimestampDetails p = (TimestampDetails)item;
        if (ValueUtils.isNullOrEmpty(p.issuer))
        {
            String seq = p.subject;
            // Numbering continues past the highest existing suffix, so with "T0" and "T3" present
            // the new entry gets "T4". A suffix that does not parse reads as -1 and is ignored.
            int highest = 0;
            for (int i = 0, cnt = items.size(); i < cnt; i++)
                if (SBStrUtils.stringEquals(this.getEntry(i).subject, seq))
                {
                    String issuer = this.getEntry(i).issuer;
                    if (issuer != null && issuer.length() > 1 && issuer.charAt(0) == 'T')
                    {
                        long n = ValueUtils.parseLongOr(-1,ValueUtils.substringFrom(1, issuer));
                        if (n >= highest)
                            highest = (int)n + 1;
                    }
                }
            // When no entry with this subject has a "T<n>" issuer, the first label is "T0".
            String hs = java.lang.Integer.toString(highest);
            p.issuer = hs == null ? "T" : ("T" + hs);
        }
    }
    
    public final TimestampDetails getEntry(int index)
    {
        return (TimestampDetails)items.get(index);
    }

    @Override
    public final void copyFrom(LockableList x)
    {
    	if (!(x instanceof TimestampDetailsList))
    		ValueUtils.throwInvalidObjectType();
    	super.copyFrom(x);
    }

    public final int indexOfCms(TElClientTSPInfo cmsInfo)
    {
        if (cmsInfo != null)
        {
            for (int ind = 0, cnt = items.size(); ind < cnt; ind ++)
            {
                // Entries match when their raw CMS bytes equal the given info's CMS.
                if (SBBufferUtils.compareMem(cmsInfo.getCMS(), getEntry(ind).cmsData))
                    return ind;
            }
        }
        // Returns -1 for a null argument or when nothing matches.
        return -1;
    }

    public final int indexOfLabel(String label)
    {
        for (int ind = 0, cnt = items.size(); ind < cnt; ind++)
        {
        	TimestampDetails entry = this.getEntry(ind);
        	// A label is the subject and issuer joined with a colon; the first matching entry
        	// wins.
        	String entryLabel = CodecUtils.joinWithColon(entry.subject, entry.issuer);
            if (entryLabel != null && entryLabel.equals(label))
                return ind;
        }
        return -1;
    }
}

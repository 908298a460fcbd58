/*
 * Keeps an attribute's list of service authentication entries in step with the raw encoded values
 * held by the base attribute in FValues. Adding an entry encodes it, appends the bytes to FValues
 * and appends the object to FAuthInfos, so index i in one list matches index i in the other;
 * removing deletes from both. Loading lets the base class fill FValues and then parses each value
 * into a new entry. Saving is left entirely to the base class.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElACSvceAuthInfoBasedAttribute extends TElACAttribute
{
    
    /**
     * Owned entries; Destroy frees every one before freeing the list.
     */
    protected ArrayList FAuthInfos;
    
    @Override
    public void Destroy()
    {
		Object[] TempObj;
		for (int i = 0, i_ub = (FAuthInfos.getCount() - 1); i <= i_ub; i++)
		{
			((TElACSvceAuthInfo)(FAuthInfos.getItem(i))).Free();
		}
			
		TempObj = new Object[1];
		TempObj[0] = FAuthInfos;
		SBUtils.freeAndNil(TempObj);
		FAuthInfos = (ArrayList)TempObj[0];
		super.Destroy();
    }
    
    public final int addAuthInfo(TElACSvceAuthInfo authInfo)
    {
        int result;
        byte[] buf;
        buf = new byte[0];
        TElASN1ConstrainedTag tag;
        // A temporary container tag receives the encoded entry and is freed in the finally block
        // whether or not encoding succeeds.
        tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            int tmpTag = 0;
            authInfo.saveToTag(tag);
			byte[][] LocalBuf;
			int[] LocalLen;
			LocalBuf = new byte[1][];
			ArrayHelper.initHolder(LocalBuf, 0);
			LocalBuf[0] = buf;
			LocalLen = new int[1];
			LocalLen[0] = tmpTag;
			// The first saveToBuffer call reports the needed length in LocalLen; the buffer is
			// resized, the second call fills it, and it is then trimmed to the final length.
			tag.saveToBuffer(LocalBuf, 0, LocalLen);
			buf = LocalBuf[0];
			tmpTag = LocalLen[0];
			buf = (byte[])ArrayHelper.transfer(buf, new byte[tmpTag], false, true);
			LocalBuf = new byte[1][];
			ArrayHelper.initHolder(LocalBuf, 0);
			LocalBuf[0] = buf;
			LocalLen = new int[1];
			LocalLen[0] = tmpTag;
			tag.saveToBuffer(LocalBuf, 0, LocalLen);
			buf = LocalBuf[0];
			buf = (byte[])ArrayHelper.transfer(buf, new byte[LocalLen[0]], false, true);
            FValues.add(buf);
        }
        finally
        {
            Object[] TempObj = new Object[1];
            TempObj[0] = tag;
            SBUtils.freeAndNil(TempObj);
            tag = (TElASN1ConstrainedTag)TempObj[0];
        }
        // The object is appended only after its bytes reached FValues, so when both lists were
        // aligned beforehand the returned index is its position in both.
        result = FAuthInfos.add_2(authInfo);
        return result;
    }
    
    public final TElACSvceAuthInfo getAuthInfo(int index)
    {
        TElACSvceAuthInfo result;
        // Out-of-range indexes, including negative ones, return null instead of throwing.
        if (index >= 0 && FAuthInfos.getCount() > index)
            result = (TElACSvceAuthInfo)(FAuthInfos.getItem(index));
        else
            result = null;
        return result;
    }
    
    public final int getAuthInfoCount()
    {
        int result;
        result = FAuthInfos.getCount();
        return result;
    }
    
    @Override
    public void loadFromTag(TElASN1ConstrainedTag tag)
    {
		super.loadFromTag(tag);
		byte[] buf;
		TElASN1ConstrainedTag localTag;
        for (int i = 0, i_ub = (FValues.getCount() - 1); i <= i_ub; i++)
        {
            localTag = TElASN1ConstrainedTag.createInstance();
            try
            {
                buf = FValues.getItem(i);
                // A null value is parsed as zero bytes; a value that fails to parse or yields an
                // empty container is a format error.
                if (!localTag.loadFromBuffer(buf, 0, buf != null?buf.length:0) || localTag.getCount() == 0)
                    throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
				TElACSvceAuthInfo autInfo;
				TElASN1ConstrainedTag localTag2;
				// Field 0 of the parsed container is the entry's own SEQUENCE.
				localTag2 = (TElASN1ConstrainedTag)localTag.getField(0);
                autInfo = new TElACSvceAuthInfo();
				try
				{
					autInfo.loadFromTag(localTag2);
					FAuthInfos.add_2(autInfo);
				}
				catch (Throwable _E)
				{
					// On a failed parse the new entry is freed before rethrowing; entries already
					// added from earlier values stay in the list.
					Object[] TempObj = new Object[1];
					TempObj[0] = autInfo;
					SBUtils.freeAndNil(TempObj);
					autInfo = (TElACSvceAuthInfo)TempObj[0];
					throw _E;
				}
            }
            finally
            {
                Object[] TempObj = new Object[1];
                TempObj[0] = localTag;
                SBUtils.freeAndNil(TempObj);
                localTag = (TElASN1ConstrainedTag)TempObj[0];
            }
        }
    }
    
    public final void removeAuthInfo(int index)
    {
        // Invalid indexes are ignored silently.
        if (index >= 0 && FAuthInfos.getCount() > index)
        {
            FAuthInfos.removeAt(index);
            FValues.delete(index);
        }
    }
    
    @Override
    public void saveToTag(TElASN1ConstrainedTag tag)
    {
        super.saveToTag(tag);
    }
    
	static
    {
		fpc_init_typed_consts_helper();
    }
    
    public TElACSvceAuthInfoBasedAttribute() {
    		super();
    	FAuthInfos = new ArrayList();}
    
		public static void fpc_init_typed_consts_helper() {
		}
}

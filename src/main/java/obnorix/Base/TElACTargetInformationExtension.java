/*
 * Implements the target information extension, whose value is a SEQUENCE wrapping one targets
 * SEQUENCE held in FTargets. The constructor marks the extension critical and sets its OID.
 * setValue hands the raw bytes to the base class and parses them into FTargets. getValue returns a
 * copy of FValue when it is non-empty and otherwise encodes FTargets afresh.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElACTargetInformationExtension extends TElACExtension
{
    
    protected TElACTargets FTargets;
    
    @Override
    public void Destroy()
    {
		Object[] TempObj = new Object[1];
		TempObj[0] = FTargets;
		SBUtils.freeAndNil(TempObj);
		FTargets = (TElACTargets)TempObj[0];
		super.Destroy();
    }
    
    public TElACTargets getTargets()
    {
        return FTargets;
    }

    @Override
    public byte[] getValue() {
        byte[] result;
        // When FValue is non-empty its copy is returned and FTargets is not encoded at all.
        if (FValue != null && FValue.length > 0 )
            result = SBBufferUtils.cloneArray(FValue);
        else
        {
			TElASN1ConstrainedTag seq;
            seq = TElASN1ConstrainedTag.createInstance();
            try
            {
                byte[] buf;
                int tmpTag = 0;
                // FTargets writes into the fresh container tag, which is encoded and then freed in
                // the finally block.
                FTargets.saveToTag(seq);
                buf = new byte[0];
				byte[][] LocalBuf;
				int[] LocalLen;
				LocalBuf = new byte[1][];
				ArrayHelper.initHolder(LocalBuf, 0);
				LocalBuf[0] = buf;
				LocalLen = new int[1];
				LocalLen[0] = tmpTag;
				// The first saveToBuffer call yields the length, the buffer is resized, and the
				// second call writes the encoding.
				seq.saveToBuffer(LocalBuf, LocalLen);
				buf = LocalBuf[0];
				tmpTag = LocalLen[0];
				buf = (byte[])ArrayHelper.transfer(buf, new byte[tmpTag], false, true);
				LocalBuf = new byte[1][];
				ArrayHelper.initHolder(LocalBuf, 0);
				LocalBuf[0] = buf;
				LocalLen = new int[1];
				LocalLen[0] = tmpTag;
				seq.saveToBuffer(LocalBuf, LocalLen);
				buf = LocalBuf[0];
				buf = (byte[])ArrayHelper.transfer(buf, new byte[LocalLen[0]], false, true);
                result = buf;
            }
            finally
            {
				Object[] TempObj;
				TempObj = new Object[1];
				TempObj[0] = seq;
				SBUtils.freeAndNil(TempObj);
				seq = (TElASN1ConstrainedTag)TempObj[0];
            }
        }
        return result;
    }
    
    @Override
    public void setValue(byte[] value)
    {
        // The raw value is passed to the base class before any parsing takes place.
        super.setValue(value);
        TElASN1ConstrainedTag seq;
        seq = TElASN1ConstrainedTag.createInstance();
        try
        {
            if (!seq.loadFromBuffer(value))
				raiseInvalidExtensionError();
            else
            {
                // The outer container must hold exactly one field, the targets SEQUENCE.
                if (seq.getCount() != 1)
                    raiseInvalidExtensionError();
				TElASN1ConstrainedTag tag;
                tag = (TElASN1ConstrainedTag)seq.getField(0);
                FTargets.loadFromTag(tag);
            }
        }
        finally
        {
			Object[] TempObj;
			TempObj = new Object[1];
			TempObj[0] = seq;
			SBUtils.freeAndNil(TempObj);
			seq = (TElASN1ConstrainedTag)TempObj[0];
        }
    }

	static
    {
		fpc_init_typed_consts_helper();
    }
    
    public TElACTargetInformationExtension() {
    		super();
    	FTargets = new TElACTargets();
	FCritical = true;
	FOID = TByteArrayConst.assign_2(SBAttrCert.SB_OID_AC_TARGET_INFORMATION);}
    
		public static void fpc_init_typed_consts_helper() {
		}
}

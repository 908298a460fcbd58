/*
 * Holds the distribution points of a CRL distribution points certificate extension and rebuilds
 * them by parsing the DER extension value. setValue walks the outer SEQUENCE, and each inner
 * SEQUENCE yields one point with an optional [0] name, [1] reason bits and [2] CRL issuer, read in
 * that order. FPoints owns its elements: clearList, setCount, remove and Destroy free each point
 * they drop. Destroy empties the list, then frees it, and only then calls the base class.
 */
package obnorix.Base;

import obnorix.Base.ListEndAccessor;
import obnorix.Base.ListEndRemover;

/**
 * CRL distribution points extension.
 */
public class TElCRLDistributionPointsExtension extends TElCustomExtension
{
	/**
	 * Each entry is a TElDistributionPoint owned by this list; code that drops an entry frees it
	 * first.
	 */
	protected ArrayList FPoints = new ArrayList();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public final void clearList()
	{
		// Works from the end, freeing the last point and then removing its slot, until the list is
		// empty; an empty list skips the loop.
		while (FPoints.getCount() > 0)
		{
			TElDistributionPoint point = (TElDistributionPoint)ListEndAccessor.getItemFromEnd(FPoints, 1);
			Object[] os = {point};
			SBUtils.freeAndNil(os);
			point = (TElDistributionPoint)os[0];
			ListEndRemover.removeFromEnd(FPoints, 1);
		}
	}

	public final void setCount(int NewCount)
	{
		// Grows by appending fresh points or shrinks by freeing from the end, and an equal count
		// changes nothing; for example, going from 3 to 1 frees index 2 and then index 1.
		if (FPoints.getCount() <= NewCount)
		{
			while (FPoints.getCount() < NewCount)
			{
				FPoints.add_2(new TElDistributionPoint());
			}
		}
		else
		{
			while (FPoints.getCount() > NewCount)
			{
				TElDistributionPoint point = (TElDistributionPoint)ListEndAccessor.getItemFromEnd(FPoints, 1);
				ListEndRemover.removeFromEnd(FPoints, 1);
				Object[] os = {point};
				SBUtils.freeAndNil(os);
				point = (TElDistributionPoint)os[0];
			}
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// The points are freed while the list still exists, and only afterwards is the list itself
		// freed and nulled.
		clearList();
		Object[] os = {FPoints};
		SBUtils.freeAndNil(os);
		FPoints = (ArrayList)os[0];
		super.Destroy();
	}

	@Override
	public void clear()
	{
		clearList();
	}

	public final int getCount()
	{
		return FPoints.getCount();
	}

	public final TElDistributionPoint getDistributionPoint(int index)
	{
		return (TElDistributionPoint)FPoints.getItem(index);
	}

	@Override
	public byte[] getOID()
	{
		return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_CRL_DISTRIBUTION_POINTS);
	}

	public final void remove(int index)
	{
		// Frees the point before removing its slot; index must lie between 0 and getCount() - 1.
		Object[] os = {(TElDistributionPoint)FPoints.getItem(index)};
		SBUtils.freeAndNil(os);
		TElDistributionPoint point = (TElDistributionPoint)os[0];
		FPoints.removeAt(index);
	}

	@Override
	public void setOID(byte[] oIDBuf)
	{

	}

	@Override
	public void setValue(byte[] Value)
	{
		// The base class receives the raw bytes before parsing, so clearList runs even when the
		// parse then fails.
		super.setValue(Value);
		clearList();
		SBUtils.emptyArray();
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();	
		try 
		{
			// The value must decode to exactly one SEQUENCE; anything else goes to
			// raiseInvalidExtensionError, and the return stops parsing if that call comes back.
			if (!tag.loadFromBuffer(Value) || tag.getCount() != 1 || !tag.getField(0).checkType((byte)0x30, true))
			{
				raiseInvalidExtensionError();
				return;
			}
			int distPnt;
			int elem = 0; 
			// t is the last entry index, so an empty SEQUENCE adds no points; parsed points
			// replace any already held.
			int t = ((TElASN1ConstrainedTag)(tag.getField(0))).getCount() - 1;
			if (t >= 0)
			{
				distPnt = -1;
				do
				{
					distPnt++;
					TElDistributionPoint point = new TElDistributionPoint();
					// Only entries that are themselves SEQUENCEs become points; other entries are
					// not added.
					if(((TElASN1ConstrainedTag)(tag.getField(0))).getField(distPnt).checkType((byte)0x30, true))
					{
						TElASN1ConstrainedTag distPntTag = ((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)(tag.getField(0))).getField(distPnt));
						elem = 0;
						// elem walks the optional fields in the order [0], [1], [2], and each
						// field found advances it, so an absent field lets the next one be tested
						// at the same position.
						if (distPntTag.getCount() > elem && distPntTag.getField(elem).checkType((byte)0xA0, true))
						{
							// A [0] child is loaded as a general name list, while a [1] child
							// becomes a single directory name; other contents leave the name empty
							// but still advance elem.
							if (((TElASN1ConstrainedTag)distPntTag.getField(elem)).getCount() == 1 && ((TElASN1ConstrainedTag)distPntTag.getField(elem)).getField(0).checkType((byte)0xA0, true))
							{
								point.FName.loadFromTag(((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)distPntTag.getField(elem)).getField(0)), false);
							}
							else 
								if (((TElASN1ConstrainedTag)distPntTag.getField(elem)).getCount() == 1 && ((TElASN1ConstrainedTag)distPntTag.getField(elem)).getField(0).checkType((byte)0xA1, true))
								{
									point.FName.add();
									point.FName.getName(0).FNameType = TSBGeneralName.gnDirectoryName;
									point.FName.getName(0).getDirectoryName().loadFromTag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)distPntTag.getField(elem)).getField(0), false);
								}
							elem++;
						}
						if (distPntTag.getCount() > elem && distPntTag.getField(elem).checkType((byte)0x81, false))
						{
							byte[] content = ((TElASN1SimpleTag)distPntTag.getField(elem)).getContent();
							int nus = 0;
							// The first content byte of a DER BIT STRING counts unused bits, so
							// the reason bits start at content[1], with content[2] forming the
							// high byte of nus; null or one-byte content leaves nus at 0.
							if ((content != null) && (content.length > 2))
							{
								nus = 0xffff & ((((0xff & content[2]) << 8) | (0xff & content[1])));
							}
							else if ((content != null) && (content.length == 2))
							{
								nus = (0xff & content[1]);
							}
							// map the DER reason bit string onto the internal reason flag set
							int reasonFlags = (nus & 0x8000) == 0x8000 ? 1024 : 0;
							reasonFlags |= (nus & 0x01) == 0x01 ? 0x200 : 0;
							reasonFlags |= (nus & 0x40) == 0x40 ? 2 : 0;
							reasonFlags |= (nus & 0x20) == 0x20 ? 4 : 0;
							reasonFlags |= (nus & 0x10) == 0x10 ? 8 : 0;
							reasonFlags |= (nus & 0x08) == 0x08 ? 0x10 : 0;
							reasonFlags |= (nus & 0x04) == 0x04 ? 0x20 : 0;
							reasonFlags |= (nus & 0x02) == 0x02 ? 0x40 : 0;
							point.FReasonFlags = reasonFlags;
							elem++;
						}
						if (distPntTag.getCount() > elem && distPntTag.getField(elem).checkType((byte)0xA2, true))
						{
							// The [2] field is read as the general names of the CRL issuer.
							point.FCRLIssuer.loadFromTag((TElASN1ConstrainedTag)distPntTag.getField(elem), false);
						}
						FPoints.add_2(point);
					}
				}while(t > distPnt);
			}
		} finally {
			// Runs even when raiseInvalidExtensionError throws, so the parse tree is always freed.
			Object[] os = {tag};
			SBUtils.freeAndNil(os);
			tag = (TElASN1ConstrainedTag)os[0];
		}
	}

}

/*
 * Keeps encapsulated CRL bytes in the inherited data list and a parallel cache of parsed CRL
 * objects, index for index. addCRL stores only bytes; getCRL parses an entry the first time it is
 * asked for and keeps the object; clear and Destroy free the cached objects.
 */
package obnorix.XML.Security;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateRevocationList;
import obnorix.XML.EElXMLAdESError;

/**
 * The CRLValues of RevocationValues: encapsulated CRLs, parsed on first access into a cache
 * that parallels the data list, as TElXMLOCSPValues does for responses.
 */
public class TElXMLCRLValues extends TElXMLEncapsulatedPKIDataList
{
	protected ArrayList FCRLs = new ArrayList();

	@Override
	public void Destroy()
	{
		clear();
		Object[] os = {FCRLs};
		SBUtils.freeAndNil(os);
		FCRLs = (ArrayList) os[0];
		super.Destroy();
	}

	/**
	 * The given CRL is not kept: a later getCRL parses the stored bytes into a new object, so the
	 * caller still owns crl.
	 */
	public final int addCRL(TElAbstractCRL crl, short version)
	{
		TElXMLEncapsulatedPKIData value = new TElXMLEncapsulatedCRLValue(version);
		value.setData(crl.getCRLBinary());
		return add(value);
	}

	@Override
	public void clear()
	{
		super.clear();
		if (FCRLs != null)
		{
			for (int i = 0; i < FCRLs.getCount(); i++)
				if (FCRLs.getItem(i) != null)
				{
					((TElAbstractCRL) FCRLs.getItem(i)).Free();
					FCRLs.setItem(i, null);
				}
			FCRLs.clear();
		}
	}

	public final TElAbstractCRL getCRL(int index)
	{
		if (index < 0 || getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		// The cache may be shorter than the data list; with three entries and an empty cache,
		// getCRL(2) first appends three nulls.
		while (FCRLs.getCount() <= index)
			FCRLs.add_2(null);
		TElAbstractCRL result = (TElAbstractCRL) FCRLs.getItem(index);
		if (result == null)
		{
			byte[] data = getPKIData(index).getData();
			result = new TElCertificateRevocationList();
			// On a parse failure the new object is freed and the slot stays null, so the next call
			// tries again.
			try
			{
				result.loadFromBuffer(data, 0, data == null ? 0 : data.length);
				FCRLs.setItem(index, result);
			}
			catch (Throwable e)
			{
				result.Free();
				throw e;
			}
		}
		return result;
	}
}

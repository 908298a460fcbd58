/*
 * Keeps an ordered list of chain entry validation results and owns them. add creates each entry,
 * while remove, clear and Destroy free entries before dropping them from the list. When asked, add
 * instead returns the index of an existing entry with the same certificate and outcome.
 */
package obnorix.Base;

import java.util.Date;

public class TElX509ChainEntryValidationResultList extends TSBBaseObject
{
	protected ArrayList FList;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		// clear frees each entry before the list itself is released.
		clear();
		Object[] o = new Object[1];
		o[0] = FList;
		SBUtils.freeAndNil(o);
		FList = (ArrayList) o[0];
		super.Destroy();
	}
	
	public final int add(TElX509Certificate cert, Date moment, TSBCertificateValidity validity, int reason,
		boolean trusted, boolean doContinue, boolean reuseIfExists)
	{
		int res, i;
		
		res = -1;
		if (reuseIfExists)
		{
			// Linear scan that stops at the first entry whose certificate, moment, validity
			// ordinal, reason, doContinue and trusted values all match; entries with a null
			// certificate are skipped.
			for (i = 0; i <= getCount() - 1; i++)
			{
				if (getValidationResults(i).getCertificate() != null)
				{
					if ((getValidationResults(i).getCertificate().sameCertificate(cert)) && (SBDateUtils.dateTimeEquals(getValidationResults(i).getValidityMoment(), moment)) && (validity.fpcOrdinal() == getValidationResults(i).getValidity().fpcOrdinal()) && 
						(getValidationResults(i).getReason() == reason) && (getValidationResults(i).getDoContinue() == doContinue) && (getValidationResults(i).getTrusted() == trusted))
					{
						{ res = i; break; }
					}
				}
			}
		}
		
		if (res == -1)
		{
			// Reached when there is no match or reuse was not requested: a new entry is appended,
			// and the index reported by add_2 is returned.
			return FList.add_2(new TElX509ChainEntryValidationResult(cert, moment, validity, reason, trusted, doContinue));
		}
		else
		{
			return res;
		}
	}
	
	public final void clear()
	{
		int i;
		
		for (i = 0; i <= FList.getCount() - 1; i++)
		{
			((TElX509ChainEntryValidationResult) FList.getItem(i)).Free();
		}
		FList.clear();
	}
	
	public final int getCount() { return FList.getCount(); }
	
	public final TElX509ChainEntryValidationResult getValidationResult(int idx) {
		return (TElX509ChainEntryValidationResult) (FList.getItem(idx));
	}
	
	public final TElX509ChainEntryValidationResult getValidationResults(int idx) {
		return (TElX509ChainEntryValidationResult) getValidationResult(idx); 
	}
	
	public final void remove(int idx)
	{
		((TElX509ChainEntryValidationResult) FList.getItem(idx)).Free();
		// The entry is freed before its slot is removed, so later entries shift down by one index.
		FList.removeAt(idx);
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
	
	public TElX509ChainEntryValidationResultList() { 
		super();
		FList = new ArrayList();
	}
}

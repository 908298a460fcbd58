/*
 * Extends a certificate with a list of cached validation results. A new result updates an existing
 * result with equal parameters instead of being stored twice. Lookups can find a result still
 * fresh at a given moment. isPermanentlyInvalid and isRevoked inspect only the first result.
 * Destroy frees every stored result and then the list.
 */
package obnorix.Base;

import java.util.Date;

public class TElX509CachedCertificate extends TElX509Certificate {
	
	protected ArrayList FValidationResults = new ArrayList();
	
	public TElX509CachedCertificate() {
		super();
	}
	
	public TElX509CachedCertificate(TSBBaseObject Owner) {
		super();
	}
	
	@Override
	public void Destroy() {
		int I;
		for (I = 0; I < FValidationResults.getCount(); I++ ) {
			Object[] releaseHolder = {(TElX509CertificateValidationResult)FValidationResults.getItem(I)};
			SBUtils.freeAndNil(releaseHolder);
			TElX509CertificateValidationResult tempVal = (TElX509CertificateValidationResult) releaseHolder[0];
		}
		Object[] listHolder = {FValidationResults};
		SBUtils.freeAndNil(listHolder);
		FValidationResults = (ArrayList) listHolder[0];
		super.Destroy();
	}
	
	/**
	 * When an equal-parameter result exists, its validity, reason and last-validated time are
	 * copied from Result and -1 is returned; Result itself is not stored. Otherwise Result is
	 * appended and its index returned.
	 */
	public final int addValidationResult(TElX509CertificateValidationResult Result) {
		int Idx = -1;
		
		Idx = -1;
		int lastIndex = FValidationResults.getCount() - 1;
		
		if (lastIndex >= 0) {
			int I = -1;
			
			do {
				I++;
				if (Result.equalParams((TElX509CertificateValidationResult)FValidationResults.getItem(I))) {
					getValidationResults(I).setValidity(Result.getValidity());
					getValidationResults(I).setReason(Result.getReason());
					getValidationResults(I).setLastValidatedTime(Result.getLastValidatedTime());
					return Idx;
				}
				
			}
			while (!(lastIndex <= I));
		}
		
		Idx = FValidationResults.add_2(Result);
		return Idx;
	}
	
	/**
	 * Returns the first result whose last-validated time T satisfies T <= Moment < T + ExpireTime
	 * milliseconds, skipping empty times. With T at 10:00:00 and ExpireTime 60000, 10:00:30
	 * matches but 10:01:00 does not.
	 */
	public final TElX509CertificateValidationResult findResultByValidityMoment(Date Moment, int ExpireTime) {
		int lastIndex = FValidationResults.getCount() - 1;
		
		if (lastIndex >= 0) {
			int I = -1;
			
			do {
				I++;
				if (!SBDateUtils.isEmptyDateTime(getValidationResults(I).getLastValidatedTime())) {
					if (SBDateUtils.dateTimeCompare(Moment, getValidationResults(I).getLastValidatedTime()) >= 0) {
						if (SBDateUtils.dateTimeCompare(Moment, SBDateUtils.dateTimeAddMillis(getValidationResults(I).getLastValidatedTime(), ExpireTime)) < 0) {
							return getValidationResults(I);
						}
						
					}
					
				}
				
			}
			while (!(lastIndex <= I));
		}
		
		return null;
	}
	
	/**
	 * An out-of-range index gives null rather than an exception.
	 */
	public final TElX509CertificateValidationResult getValidationResult(int idx) {
		if ((idx < 0) || (FValidationResults.getCount() <= idx)) {
			return null;
		}
		return (TElX509CertificateValidationResult)FValidationResults.getItem(idx);
	}
	
	public final int getValidationResultCount() {
		return FValidationResults.getCount();
	}
	
	public final TElX509CertificateValidationResult getValidationResults(int Index) {
		return getValidationResult(Index);
	}
	
	public final boolean isPermanentlyInvalid() {
		boolean Result = false;
		
		// True only when exactly one result exists, its validity has ordinal 2 and its reason has
		// bit 1 set.
		if (getValidationResultCount() == 1) {
			if (getValidationResults(0).getValidity().fpcOrdinal() == 2) {
				if (((getValidationResults(0).getReason() & 1) != 0) || ((getValidationResults(0).getReason() & (1)) != 0)) {
					Result = true;
				}
				
			}
			
		}
		
		return Result;
	}
	
	public final boolean isRevoked(Date CheckMoment) {
		boolean Result = false;
		
		// True when the first result has validity ordinal 2, was validated before CheckMoment and
		// has reason bit 2 set.
		if (getValidationResults(0).getValidity().fpcOrdinal() == 2) {
			if (SBDateUtils.dateTimeCompare(getValidationResults(0).getLastValidatedTime(), CheckMoment) < 0) {
				if ((getValidationResults(0).getReason() & (2)) != 0) {
					Result = true;
				}
				
			}
			
		}
		
		return Result;
	}
	
	public final void removeValidationResult(int Idx) {
		// Out-of-range indexes are ignored; the result leaves the list before it is freed.
		if ((Idx >= 0) && (FValidationResults.getCount() > Idx)) {
			TElX509CertificateValidationResult Result = (TElX509CertificateValidationResult)FValidationResults.getItem(Idx);
			FValidationResults.removeAt(Idx);
			Object[] releaseHolder = {Result};
			SBUtils.freeAndNil(releaseHolder);
			Result = (TElX509CertificateValidationResult) releaseHolder[0];
		}
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}
}

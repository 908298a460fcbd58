/*
 * Keeps a list of CA certificate entries, each pairing a certificate with a trust flag and a
 * certified time. add can merge a certificate into the existing entry for the same certificate
 * instead of adding a duplicate. The list owns its entries: clear, remove and Destroy free them.
 */
package obnorix.Base;

import java.util.Date;

public class TElX509CACertificateList extends TSBBaseObject {
	
	protected ArrayList FEntries;
	
	public TElX509CACertificateList() {
		super();
		FEntries = new ArrayList();
	}
	
	/**
	 * Returns the index of the merged entry, or of the newly appended entry when no match is found
	 * or CheckExisting is false.
	 */
	public final int add(TElX509Certificate Cert, boolean Trusted, Date CertifiedTime, short Source, boolean CheckExisting) {
		int Result;
		int I;
		
		if (Cert != null) {
			// The incoming certificate's source is raised before matching, so a merge at the
			// existing entry picks it up from Cert.
			Cert.setSource(SBPKICommon.chooseBestPKISource(Cert.getSource(), Source));
		}
		
		Result = -1;
		if (CheckExisting) {
			I = 0;
			while (I < getCount()) {
				if (getEntries(I).getCertificate().sameCertificate(Cert)) {
					// A merge can set trust but never clears it.
					if (Trusted) {
						getEntries(I).FTrusted = true;
					}
					// Keeps the earliest known time: an empty stored time is replaced by a given
					// one, and a stored time is replaced only by an earlier one.
					if (!SBDateUtils.isEmptyDateTime(CertifiedTime) && (SBDateUtils.isEmptyDateTime(getEntries(I).FCertifiedTime) || SBDateUtils.dateTimeBefore(CertifiedTime, getEntries(I).FCertifiedTime))) {
						getEntries(I).FCertifiedTime = CertifiedTime;
					}
					
					getEntries(I).getCertificate().setSource(SBPKICommon.chooseBestPKISource(getEntries(I).getCertificate().getSource(), Cert.getSource()));
					Result = I;
					break;
				}
				
				I++;
			}
		}
		
		if (Result < 0) {
			Result = FEntries.add_2(new TElX509CACertificateListEntry(Cert, Trusted, CertifiedTime));
		}
		
		return Result;
	}
	
	public final int add(TElX509Certificate Cert, boolean Trusted, boolean CheckExisting) {
		// Uses an empty certified time and source 0.
		return add(Cert, Trusted, SBDateUtils.emptyDateTime(), (short)0, CheckExisting);
	}
	
	@Override
	public void Destroy() {
		clear();
		Object[] releaseHolder = {FEntries};
		SBUtils.freeAndNil(releaseHolder);
		FEntries = (ArrayList) releaseHolder[0];
		super.Destroy();
	}
	
	public final void clear() {
		int I;
		for (I = 0; I < FEntries.getCount(); I++ ) {
			((TElX509CACertificateListEntry) FEntries.getItem(I)).Free();
		}
		FEntries.clear();
	}
	
	public final int getCount() {
		return FEntries.getCount();
	}
	
	public final TElX509CACertificateListEntry getEntries(int Index) {
		return getEntry(Index);
	}
	
	public final TElX509CACertificateListEntry getEntry(int Index) {
		return (TElX509CACertificateListEntry) FEntries.getItem(Index);
	}
	
	public final void remove(int Index) {
		((TElX509CACertificateListEntry) FEntries.getItem(Index)).Free();
		FEntries.removeAt(Index);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}
}

package obnorix.PDF.AdES;

import java.util.Arrays;
import obnorix.Base.TSBCMSSignatureValidity;

/** What TElPDFAdvancedPublicKeySecurityHandler.validateHash runs after its licence checks, short of the deep validation. */
public final class ValidateSteps {
	public static boolean validateHash(TElPDFAdvancedPublicKeySecurityHandler self, byte[] hash, int offset, int length) {
		PAdESValidateHashNestedVars state = new PAdESValidateHashNestedVars();
		state.$self = self;
		self.loadCMS(hash, offset, length);
		TElPDFAdvancedPublicKeySecurityHandler.extractSigningCertsInfoAndTimestamps(state);
		state.Sig = self.getCMS().getSignature(0);
		byte[] covered = Arrays.copyOfRange(hash, offset, offset + length);
		if (self.getPAdESSignatureType() == TSBPAdESSignatureType.pastDocumentTimestamp)
			return Arrays.equals(self.getDocumentTimestamp().getHashedData(), covered) && state.Sig.validate() == TSBCMSSignatureValidity.csvValid;
		if (self.getPAdESSignatureType() == TSBPAdESSignatureType.pastEnhanced && !TElPDFAdvancedPublicKeySecurityHandler.checkSigningCertificate(state)
			&& (self.getPAdESOptions() & SBPAdES.poTolerateMissingSigningCertificate) == 0)
			throw new EElPDFAdvancedPublicKeySecurityHandlerError(721416, "Bad signing certificate attribute");
		return Arrays.equals(state.Sig.getMessageDigest(), covered) && state.Sig.validate() == TSBCMSSignatureValidity.csvValid;
	}
}

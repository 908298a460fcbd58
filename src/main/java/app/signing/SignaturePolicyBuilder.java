/*
 * Writes a signature policy into the first signature of signedMessage, taking optional user-notice
 * text from policyInfo. setSignaturePolicy marks the policy as included and signed, then sets its
 * OID and SHA-256 hash and adds a URI qualifier. A second, user-notice qualifier is added only
 * when an organization or explicit text is present.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TSBSigPolicyQualifierType;

public final class SignaturePolicyBuilder
{
    public TElSignedCMSMessage signedMessage;
    public PdfSignatureSettings policyInfo;
    /**
     * signedMessage must already hold at least one signature and policyInfo must be set, since
     * both are read without checks.
     */
    public final void setSignaturePolicy(String policyOid, String uri, String policyHashHex)
    {
	signedMessage.getSignature(0).getSignaturePolicy().setIncluded(true);
	signedMessage.getSignature(0).getSignaturePolicy().setSigned(true);
	signedMessage.getSignature(0).getSignaturePolicy().setPolicyIdentifier(SBStrUtils.strToOID(policyOid));
	// The hash is labelled SHA-256, so policyHashHex must be the hex of a digest made with that
	// algorithm.
	signedMessage.getSignature(0).getSignaturePolicy().getPolicyHash().setHashAlgorithm(CryptoMappings.hashIdFromName("SHA256"));
	signedMessage.getSignature(0).getSignaturePolicy().getPolicyHash().setHashValue(Utils.fromHex(policyHashHex));
	    int idx2 = signedMessage.getSignature(0).getSignaturePolicy().addQualifier();
		signedMessage.getSignature(0).getSignaturePolicy().getQualifier(idx2).setQualifierType(TSBSigPolicyQualifierType.spqtURI);
		signedMessage.getSignature(0).getSignaturePolicy().getQualifier(idx2).setURI(uri);

	    // Either field alone triggers the notice, and the other is then written as it stands,
	    // which may be null or empty.
	    if ((policyInfo.organization != null && policyInfo.organization.length() > 0) ||
			(policyInfo.explicitText != null && policyInfo.explicitText.length() > 0))
	    {
		int idx = signedMessage.getSignature(0).getSignaturePolicy().addQualifier();
			signedMessage.getSignature(0).getSignaturePolicy().getQualifier(idx).setQualifierType(TSBSigPolicyQualifierType.spqtUserNotice);
			signedMessage.getSignature(0).getSignaturePolicy().getQualifier(idx).setExplicitText(policyInfo.explicitText);
			signedMessage.getSignature(0).getSignaturePolicy().getQualifier(idx).setOrganization(policyInfo.organization);
		// A null noticeNumbers array adds no numbers; otherwise each number is added to the notice
		// in array order.
		for (int i = 0; i< (policyInfo.noticeNumbers != null ? policyInfo.noticeNumbers.length : 0); i++)
		{
			int noticeNumberIdx = signedMessage.getSignature(0).getSignaturePolicy().getQualifier(idx).addNoticeNumber();
			signedMessage.getSignature(0).getSignaturePolicy().getQualifier(idx).setNoticeNumber(noticeNumberIdx, policyInfo.noticeNumbers[i]);
		}
	    }
    }

}

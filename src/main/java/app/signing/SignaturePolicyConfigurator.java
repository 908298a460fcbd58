/*
 * Fills a XAdES signer's policy identifier with an OID-based URN, a policy digest decoded from
 * hex, and one URI qualifier.
 */
package app.signing;

import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.Security.TElXAdESSigner;
import obnorix.XML.Security.TElXMLSigPolicyQualifier;

public final class SignaturePolicyConfigurator {
	public TElXAdESSigner signer;

	/**
	 * The signer must be set first. The identifier becomes "urn:oid:" followed by oid, the digest
	 * method is fixed, and each call appends one more qualifier.
	 */
	public final void setSignaturePolicy(String oid, String uri, String hash) {
		signer.getPolicyId().getSigPolicyId().setIdentifier(!oid.equals(null) ? "urn:oid:".concat(oid) : "urn:oid:");
		signer.getPolicyId().getSigPolicyId().setIdentifierQualifier((short) 2);
		signer.getPolicyId().getSigPolicyHash().setDigestMethod(SBXMLSec.digestMethodToURI((short) 3));
		signer.getPolicyId().getSigPolicyHash().setDigestValue(ValueUtils.hexToBytes(hash));
		TElXMLSigPolicyQualifier qualifier = new TElXMLSigPolicyQualifier((short) signer.getXAdESVersion());
		signer.getPolicyId().getSigPolicyQualifiers().add(qualifier);
		qualifier.setQualifierType(1);
		qualifier.getSigPolicyURI().setURI(uri);
	}
}

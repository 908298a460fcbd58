/*
 * Copies the claimed roles held in XadesSignatureProperties into an XAdES claimed-roles list,
 * tagging each entry with the XAdES version read from the signer field.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.XML.Security.TElXAdESSigner;
import obnorix.XML.Security.TElXMLClaimedRole;
import obnorix.XML.Security.TElXMLClaimedRolesList;

public final class ClaimedRoleWriter {
    public TElXAdESSigner signer;

    public ClaimedRoleWriter() { }

    /**
     * Text and XML roles are independent: when both are set, both are added, text first. signer
     * must be assigned before either one is non-empty.
     */
    public final void writeClaimedRoles(XadesSignatureProperties pSigProps, TElXMLClaimedRolesList XMLRoles) {
        if (!SBStrUtils.stringIsEmpty(pSigProps.claimedRoleText))
            XMLRoles.addText((short)this.signer.getXAdESVersion(), pSigProps.getDomDocument(), pSigProps.claimedRoleText);
        if (!SBStrUtils.stringIsEmpty(pSigProps.claimedRolesXml))
            XmlSignatureUtils.setXmlFragment(pSigProps.claimedRolesXml, pSigProps.getDomDocument(), XMLRoles, new TElXMLClaimedRole((short)this.signer.getXAdESVersion()), "ClaimedRole");
    }
}

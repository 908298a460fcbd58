/*
 * Flattens one SAML statement into string and int fields so that it can be cloned and copied like
 * other CloneableState records. loadStatement clears the strings and fills them for the
 * statement's kind. Authentication statements get type 0 with instants, locality, context and
 * authorities. Attribute statements only get type 1. Authorization-decision statements get type 2
 * with resource, decision code, evidence and actions. Multi-valued data is joined into one string
 * with CRLF between entries. newInstance and copyFrom let callers create and duplicate records.
 */
package app.signing;

import obnorix.SAML.TElSAMLActionElement;
import obnorix.SAML.TElSAMLAttributeStatementElement;
import obnorix.SAML.TElSAMLAuthnStatementElement;
import obnorix.SAML.TElSAMLAuthzDecisionStatementElement;
import obnorix.SAML.TElSAMLStatementAbstractType;
import obnorix.SAML.TSBSAMLAuthnContextChoice;
import obnorix.SAML.TSBSAMLDecision;

public final class SamlStatementRecord extends CloneableState {
    /**
     * Timestamps such as this one and authnInstant are held as text produced by
     * ValueUtils.formatDateTime.
     */
    public String sessionNotOnOrAfter;
    public String authenticatingAuthorities;
    public String authnInstant;
    public String authnContextClassRef;
    public String sessionIndex;
    public String dnsName;
    public String resource;
    public String evidence;
    public String authnContextDecl;
    /**
     * Set by loadStatement to 0 for permit, 1 for deny and 2 for indeterminate.
     */
    public int decisionCode;
    public String address;
    public String actions;
    /**
     * 0 is authentication, 1 attribute and 2 authorization decision; reset leaves this field and
     * decisionCode unchanged.
     */
    public int statementType;
    public String authnContextVersion;
    public String authnContextDeclRef;

    @Override
    public final CloneableState newInstance() {
        return new SamlStatementRecord();
    }

    @Override
    public final void copyFrom(CloneableState source) {
        // Every field is a String or an int, so assigning them directly leaves the copy sharing
        // nothing mutable with the source.
        if (source instanceof SamlStatementRecord) {
            this.sessionNotOnOrAfter = ((SamlStatementRecord)source).sessionNotOnOrAfter;
            this.authenticatingAuthorities = ((SamlStatementRecord)source).authenticatingAuthorities;
            this.authnInstant = ((SamlStatementRecord)source).authnInstant;
            this.authnContextClassRef = ((SamlStatementRecord)source).authnContextClassRef;
            this.sessionIndex = ((SamlStatementRecord)source).sessionIndex;
            this.dnsName = ((SamlStatementRecord)source).dnsName;
            this.resource = ((SamlStatementRecord)source).resource;
            this.evidence = ((SamlStatementRecord)source).evidence;
            this.authnContextDecl = ((SamlStatementRecord)source).authnContextDecl;
            this.decisionCode = ((SamlStatementRecord)source).decisionCode;
            this.address = ((SamlStatementRecord)source).address;
            this.actions = ((SamlStatementRecord)source).actions;
            this.statementType = ((SamlStatementRecord)source).statementType;
            this.authnContextVersion = ((SamlStatementRecord)source).authnContextVersion;
            this.authnContextDeclRef = ((SamlStatementRecord)source).authnContextDeclRef;
        } else {
            // A null or foreign source reaches throwInvalidObjectType before any field is
            // assigned.
            ValueUtils.throwInvalidObjectType();
        }

    }

    public final void loadStatement(TElSAMLStatementAbstractType statement) {
        // Only a null statement fails this test, because any other argument already has the
        // declared parameter type.
        if (statement instanceof TElSAMLStatementAbstractType) {
            // Clearing first makes string fields that the chosen branch does not set read as
            // empty, not as leftovers from an earlier load.
            this.reset();
            if (statement instanceof TElSAMLAuthnStatementElement) {
                this.statementType = 0;
                TElSAMLAuthnStatementElement element = (TElSAMLAuthnStatementElement)statement;
                this.authnInstant = ValueUtils.formatDateTime(element.getAuthnInstant());
                this.sessionIndex = element.getSessionIndex();
                this.sessionNotOnOrAfter = ValueUtils.formatDateTime(element.getSessionNotOnOrAfter());
                // Without a subject locality, address and dnsName stay empty.
                if (element.getSubjectLocality() != null) {
                    this.address = element.getSubjectLocality().getAddress();
                    this.dnsName = element.getSubjectLocality().getDNSName();
                }

                // Any choice other than sacV1 is recorded as v2.
                this.authnContextVersion = element.getAuthnContext().getChoice() == TSBSAMLAuthnContextChoice.sacV1 ? "v1" : "v2";
                this.authnContextClassRef = element.getAuthnContext().getAuthnContextClassRef();
                this.authnContextDeclRef = element.getAuthnContext().getAuthnContextDeclRef();
                this.authenticatingAuthorities = "";
                if (element.getAuthnContext().getAuthnContextDecl() != null) {
                    this.authnContextDecl = element.getAuthnContext().getAuthnContextDecl().getTextValue();
                }

                // Authorities are joined with CRLF after each entry except the last, so A, B, C
                // gives A CRLF B CRLF C. The guard before the do-while keeps a count of 0 from
                // entering the loop, which leaves the empty string.
                int count = element.getAuthnContext().getAuthenticatingAuthorities().getCount();
                int index = 0;
                if (index <= count - 1) {
                    do {
                        // a null part is skipped when joining
                        String authorities = this.authenticatingAuthorities;
                        String authority = element.getAuthnContext().getAuthenticatingAuthorities().getString(index);
                        if (authorities == null) {
                            authorities = authority;
                        } else if (authority != null) {
                            authorities = authorities.concat(authority);
                        }
                        this.authenticatingAuthorities = authorities;
                        // The separator test reads the count again; with the list unchanged, only
                        // the final entry gets no CRLF.
                        if (index < element.getAuthnContext().getAuthenticatingAuthorities().getCount() - 1) {
                            String current = this.authenticatingAuthorities;
                            this.authenticatingAuthorities = current == null ? "\r\n" : current.concat("\r\n");
                        }
                    } while(++index != count);
                }
            } else if (statement instanceof TElSAMLAttributeStatementElement) {
                // Attribute statements record nothing beyond the type code.
                this.statementType = 1;
            } else if (statement instanceof TElSAMLAuthzDecisionStatementElement) {
                this.statementType = 2;
                TElSAMLAuthzDecisionStatementElement decisionElement = (TElSAMLAuthzDecisionStatementElement)statement;
                this.resource = decisionElement.getResource();
                TSBSAMLDecision decision = decisionElement.getDecision();
                if (decision == TSBSAMLDecision.sadnPermit) {
                    this.decisionCode = 0;
                } else if (decision == TSBSAMLDecision.sadnDeny) {
                    this.decisionCode = 1;
                } else if (decision == TSBSAMLDecision.sadnIndeterminate) {
                    this.decisionCode = 2;
                } else {
                    // A decision outside the three known values goes to throwHexError instead of
                    // setting a code.
                    ValueUtils.throwHexError(30408708, "Invalid SAML binding type");
                }

                this.evidence = decisionElement.getEvidence().getTextValue();
                this.actions = "";
                // Each action becomes Namespace=ns;Value=v, with a null part left blank, and
                // entries are CRLF-separated. For example, two actions give Namespace=a;Value=read
                // CRLF Namespace=a;Value=write.
                int actionCount = decisionElement.getActionCount();
                int index = 0;
                if (index <= actionCount - 1) {
                    do {
                        TElSAMLActionElement action = decisionElement.getAction(index);
                        String current = this.actions;
                        String entry = current == null ? "Namespace=" : current.concat("Namespace=");
                        String namespace = action.get_Namespace();
                        if (namespace != null) {
                            entry = entry.concat(namespace);
                        }
                        entry = entry.concat(";Value=");
                        String value = action.getValue();
                        if (value != null) {
                            entry = entry.concat(value);
                        }
                        this.actions = entry;
                        if (index < decisionElement.getActionCount() - 1) {
                            String joined = this.actions;
                            this.actions = joined == null ? "\r\n" : joined.concat("\r\n");
                        }
                    } while(++index != actionCount);
                }
            }

        } else {
            ValueUtils.throwInvalidObjectType();
        }
    }

    public SamlStatementRecord() {
        // Resetting here makes every string field start as an empty string rather than null.
        this.reset();
    }

    /**
     * Sets all thirteen string fields to empty; the two int fields, decisionCode and
     * statementType, keep their values.
     */
    public final void reset() {
        this.sessionNotOnOrAfter = "";
        this.authenticatingAuthorities = "";
        this.authnInstant = "";
        this.authnContextClassRef = "";
        this.sessionIndex = "";
        this.dnsName = "";
        this.resource = "";
        this.evidence = "";
        this.authnContextDecl = "";
        this.address = "";
        this.actions = "";
        this.authnContextVersion = "";
        this.authnContextDeclRef = "";
    }
}

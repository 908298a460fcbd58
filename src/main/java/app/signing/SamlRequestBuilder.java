/*
 * Builds a single SAML protocol message, either a request or a status response, from the settings
 * objects held in public fields, and writes it as XML or through a SAML binding. setOutputType
 * must be called first: it picks the message class from requestSettings.level, creates a fresh
 * request or response and encryption handler, and selects the assertions container. The add
 * methods then build up the shared collections: statements, attributes, subject confirmations and
 * assertions. saveToStream and saveToFile call populateRequest to copy the current settings into
 * the message again, then serialize it. Signature options come from the inherited items record,
 * and get/setProperty expose them by name.
 */
package app.signing;

import java.io.FileOutputStream;
import java.io.OutputStream;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBInteger;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLAdviceElement;
import obnorix.SAML.TElSAMLArtifact;
import obnorix.SAML.TElSAMLArtifactResolveElement;
import obnorix.SAML.TElSAMLArtifactResponseElement;
import obnorix.SAML.TElSAMLAssertionElement;
import obnorix.SAML.TElSAMLAssertionIDRefElement;
import obnorix.SAML.TElSAMLAssertionIDRequestElement;
import obnorix.SAML.TElSAMLAssertionType;
import obnorix.SAML.TElSAMLAssertionURIRefElement;
import obnorix.SAML.TElSAMLAttributeElement;
import obnorix.SAML.TElSAMLAttributeQueryElement;
import obnorix.SAML.TElSAMLAttributeStatementElement;
import obnorix.SAML.TElSAMLAuthnQueryElement;
import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.SAML.TElSAMLAuthnStatementElement;
import obnorix.SAML.TElSAMLAuthzDecisionQueryElement;
import obnorix.SAML.TElSAMLAuthzDecisionStatementElement;
import obnorix.SAML.TElSAMLBinding;
import obnorix.SAML.TElSAMLConditionsElement;
import obnorix.SAML.TElSAMLElement;
import obnorix.SAML.TElSAMLEncryptedAssertionElement;
import obnorix.SAML.TElSAMLEncryptionHandler;
import obnorix.SAML.TElSAMLEvidenceElement;
import obnorix.SAML.TElSAMLIDPEntryElement;
import obnorix.SAML.TElSAMLIDPListElement;
import obnorix.SAML.TElSAMLIssuerElement;
import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLManageNameIDRequestElement;
import obnorix.SAML.TElSAMLManageNameIDResponseElement;
import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TElSAMLNameIDMappingRequestElement;
import obnorix.SAML.TElSAMLNameIDPolicyElement;
import obnorix.SAML.TElSAMLPOSTBinding;
import obnorix.SAML.TElSAMLRedirectBinding;
import obnorix.SAML.TElSAMLRequestAbstractType;
import obnorix.SAML.TElSAMLResponseElement;
import obnorix.SAML.TElSAMLSOAPBinding;
import obnorix.SAML.TElSAMLScopingElement;
import obnorix.SAML.TElSAMLStatementAbstractType;
import obnorix.SAML.TElSAMLStatusResponseType;
import obnorix.SAML.TElSAMLSubjectConfirmationElement;
import obnorix.SAML.TElSAMLSubjectElement;
import obnorix.SAML.TElSAMLSubjectLocalityElement;
import obnorix.SAML.TElSAMLSubjectQueryElement;
import obnorix.SAML.TSBSAMLAuthnContextChoice;
import obnorix.SAML.TSBSAMLDecision;
import obnorix.SAML.TSBSAMLPOSTBindingMode;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TSBXMLDateTimeFormat;

/**
 * All state is in public fields, so callers set settings directly and the methods read them at
 * populate or save time. The collection fields are final and reused across outputs, while the
 * message objects are replaced by setOutputType.
 */
final public class SamlRequestBuilder extends LabeledCollection
{
    /**
     * Set only when the owner passed to the constructor implements SAMLWriterEvents; otherwise it
     * stays null.
     */
    public SAMLWriterEvents ownerMarker;
    /**
     * level selects the output type (1 to 12). Its other fields feed the common message fields in
     * fillRequest and fillResponse: description goes to Consent, policy to Destination, location
     * to ID, ownerName to IssueInstant, primaryList to Issuer, secondaryList to the subject name
     * ID, and critical turns signing on. In saveToStream and saveToFile, flag picks between the
     * DOM's own save routine and writing the outer XML string.
     */
    public final SignerSettings requestSettings;
    public final SAMLConditionStore conditions;
    /**
     * The constructor points this at the same store as conditions, and every Copy field below is
     * aliased the same way, so changes through either name reach the same items.
     */
    public SAMLConditionStore conditionsCopy;
    public final SAMLAssertionStatementStore statements;
    public SAMLAssertionStatementStore statementsCopy;
    /**
     * One confirmation list is shared: fillSubject copies it into the request subject and into
     * every assertion subject.
     */
    public final V2Clone subjectConfirmations;
    public V2Clone subjectConfirmationsCopy;
    public final SamlIdpEntryList idpEntries;
    public SamlIdpEntryList idpEntriesCopy;
    public final NameIdRequestData manageNameIdHandler;
    public final LogoutInfo logoutHandler;
    public final SamlAuthnContextSettings authnQueryHandler;
    public final SamlAssertionInfo assertionSettings;
    public final SettingsHolder nameIdMappingSettings;
    public final AuthzDecisionSettings authzDecisionSettings;
    /**
     * Read only by serializeBinding in artifact mode, where connectionSettings.timeoutSeconds is
     * 5.
     */
    public SamlArtifactState artifactSettings;
    public final SamlStatus statusResponseSettings;
    public final SamlAuthnRequest authnRequestHandler;
    public final SamlBindingInfo connectionSettings;
    public final SamlAttributeStateList attributes;
    public SamlAttributeStateList attributesCopy;
    public final CertificateSpecList certificateStorage;
    public CertificateSpecList certificateStorageCopy;
    /**
     * Holds the signature handler for the request or response itself, and applySignatureSettings
     * reconfigures it before each populate. Assertion signatures use separate configurers.
     */
    public final SamlSignerKeyInfoConfigurer signing;
    /**
     * Collects the configurer that fillAssertion creates for each signed assertion; setOutputType
     * and reset clear it.
     */
    public final ArrayList signers;
    /**
     * The list that owns new top-level assertions in the current output. It is null when the
     * output type cannot carry assertions, and addAssertion throws in that case.
     */
    public ArrayList assertions;
    /**
     * Every assertion created, including those nested in a parent's Advice. The indexes that
     * addAssertion returns and assertionSettings.sessionIndex both refer to this list.
     */
    public final ArrayList assertionList;
    public CertificateSpec signingCert;
    /**
     * Used only by the redirect bindings, and only when its key is a TElPublicKeyMaterial and
     * connectionSettings.followRedirects is set.
     */
    public KeyMaterialRecord encryptionKeyMaterial;
    public CertificateSpec encryptionCert;
    /**
     * Recreated by setOutputType and shared by every encrypted assertion that createAssertion
     * makes.
     */
    public TElSAMLEncryptionHandler encryptionHandler;
    public TElSAMLRequestAbstractType request;
    public TElSAMLStatusResponseType response;
    /**
     * A newline-separated list. SamlHelper.splitLines turns it into one assertion ID reference per
     * line for output type 1.
     */
    public String idReferences;
    public String artifact;
    public String protocolPrefix;
    public String assertionPrefix;
    /**
     * Applied to a TElSAMLResponseElement at save time; setOutputType forces it to true for output
     * type 12.
     */
    public boolean bodyOnly;
    /**
     * When not empty, replaces the KeyInfo option list that applySignature would otherwise build
     * from the bits of items.keyLength.
     */
    public String keyDataElements;

    /**
     * Adds an attribute to an attribute statement and returns its position in attributes. A
     * negative statementIndex picks the last attribute statement, or creates one if there is none.
     * An index inside the list must point at an attribute statement (type 1). An index past the
     * end adds a new statement, so a call with index 5 on two statements attaches to new index 2.
     */
    final public int addAttribute(int statementIndex, String name, String values, String nameFormat, String contentType)
    {
        int index = -1;

        //  find the last attribute statement or create a new one
        if (statementIndex < 0)
        {
            // The scan runs backwards so the most recent attribute statement wins. For statement
            // types [1, 0, 1] it picks index 2.
            for (int i = statementsCopy.items.size() - 1; i >= 0; i--)
            {
                if (((SamlStatementRecord) statementsCopy.items.get(i)).statementType == 1)
                {
                    statementIndex = i;
                    break;
                }
            }
            if (statementIndex < 0)
                statementIndex = addStatement();
        }
        else if (statementIndex < statementsCopy.items.size())
        {
            // An existing non-attribute statement is rejected through ValueUtils.throwHexError
            // rather than replaced.
            if (((SamlStatementRecord) statementsCopy.items.get(statementIndex)).statementType != 1)
                ValueUtils.throwHexError(30408708, "The type of the provided statement does not match the operation");
        }
        else
            statementIndex = addStatement();

        // The value is stored as an encoded string that SamlAttributeState parses later. For
        // values "admin" with no content type it becomes "ContentType=xs:string;Value=admin", and
        // null values become an empty Value.
        if (contentType != null && contentType.length() != 0)
            values = "ContentType=" + contentType + ";Value=" + (values != null ? values : "");
        else
            values = "ContentType=xs:string;Value=" + (values != null ? values : "");

        // An attribute matches only when both the name and the owning statement index are equal,
        // so the same name under two statements gives two separate entries.
        SamlAttributeState existing = null;
        int count = attributes.items.size();
        for (int i = 0; i < count; i++)
        {
            SamlAttributeState attrib = (SamlAttributeState) attributes.items.get(i);
            if (SBStrUtils.stringEquals(attrib.name, name) && attrib.attributeIndex == statementIndex)
            {
                existing = attrib;
                index = i;
                break;
            }
        }

        // A new name adds an entry. A repeated name and statement appends the new encoded value
        // after a CRLF, giving one encoded value per line: "ContentType=xs:string;Value=admin",
        // then a line break, then "ContentType=xs:string;Value=user".
        if (existing == null)
        {
            SamlAttributeState attrib = new SamlAttributeState();
            attrib.name = name;
            attrib.values = values;
            attrib.attributeIndex = statementIndex;
            attrib.nameFormat = nameFormat;
            // appendIndex returns the new entry's position, which is returned to the caller. For a
            // merge, the index found in the search is returned instead.
            index = attributes.appendIndex(attrib);
        }
        else
        {
            //  append the value to the already existing attribute
            existing.values = existing.values.concat("\r\n").concat(values);
        }
        return index;
    }

    /**
     * Copies the current settings into the request or response object that setOutputType created,
     * so settings changed after setOutputType still reach the output. Each branch casts request to
     * the class that setOutputType made for the same level, so level must not change in between.
     * Unlike setOutputType, it clears and rebuilds the lists (references, attributes, IDP entries)
     * on the existing object, so repeated saves do not duplicate them.
     */
    final public void populateRequest()
    {
        // The handlers are refreshed first so that fillRequest and fillResponse attach a signing
        // handler that already holds the current certificate and algorithm options.
        applyEncryptionSettings();
        applySignatureSettings();

        //  copy fields to the request object
        if (requestSettings.level == 1) {
            // Level 1 (assertion ID request) rebuilds its references from idReferences. "a",
            // newline, "b" gives two references with values "a" and "b".
            String[] vals = SamlHelper.splitLines(idReferences);
            (!(request instanceof TElSAMLAssertionIDRequestElement) ? null : (TElSAMLAssertionIDRequestElement) request).clear();
            int valuesLength = 0;
            if (vals != null)
                valuesLength = vals.length;
            int i = 0;
            // This guard plus do-while runs the body exactly valuesLength times and skips it when
            // the list is empty. With 3 values the body runs for i = 0, 1, 2, and the loop stops
            // when the post-increment compares 2. Every list loop in this class uses the same
            // pattern.
            if (i <= valuesLength - 1)
            {
                do
                {
                    int idx = (!(request instanceof TElSAMLAssertionIDRequestElement) ? null : (TElSAMLAssertionIDRequestElement) request).addReference();
                    (!(request instanceof TElSAMLAssertionIDRequestElement) ? null : (TElSAMLAssertionIDRequestElement) request).getReference(idx).setValue(vals[i]);
                } while (i++ != valuesLength - 1);
            }
        } else if (requestSettings.level == 2) {
            // A subject is created only when there is a subject name ID or at least one
            // confirmation. Otherwise the request's subject is left untouched.
            if ((requestSettings.secondaryList.isEmpty() == false) || (subjectConfirmations.items.size() > 0)) {
                if ((!(request instanceof TElSAMLSubjectQueryElement) ? null : (TElSAMLSubjectQueryElement) request).getSubject() == null)
                    (!(request instanceof TElSAMLSubjectQueryElement) ? null : (TElSAMLSubjectQueryElement) request).setSubject(new TElSAMLSubjectElement());
                fillSubject(requestSettings.secondaryList, subjectConfirmations, (!(request instanceof TElSAMLSubjectQueryElement) ? null : (TElSAMLSubjectQueryElement) request).getSubject());
            }
        } else if (requestSettings.level == 3) {
            if ((requestSettings.secondaryList.isEmpty() == false) || (subjectConfirmations.items.size() > 0)) {
                if ((!(request instanceof TElSAMLAuthnQueryElement) ? null : (TElSAMLAuthnQueryElement) request).getSubject() == null)
                    (!(request instanceof TElSAMLAuthnQueryElement) ? null : (TElSAMLAuthnQueryElement) request).setSubject(new TElSAMLSubjectElement());
                fillSubject(requestSettings.secondaryList, subjectConfirmations, (!(request instanceof TElSAMLAuthnQueryElement) ? null : (TElSAMLAuthnQueryElement) request).getSubject());
            }
            // The authn query then gets its query-specific fields from authnQueryHandler.
            authnQueryHandler.applyToQuery(!(request instanceof TElSAMLAuthnQueryElement) ? null : (TElSAMLAuthnQueryElement) request);
        } else if (requestSettings.level == 4) {
            if ((requestSettings.secondaryList.isEmpty() == false) || (subjectConfirmations.items.size() > 0)) {
                if ((!(request instanceof TElSAMLAttributeQueryElement) ? null : (TElSAMLAttributeQueryElement) request).getSubject() == null)
                    (!(request instanceof TElSAMLAttributeQueryElement) ? null : (TElSAMLAttributeQueryElement) request).setSubject(new TElSAMLSubjectElement());
                fillSubject(requestSettings.secondaryList, subjectConfirmations, (!(request instanceof TElSAMLAttributeQueryElement) ? null : (TElSAMLAttributeQueryElement) request).getSubject());
            }
            (!(request instanceof TElSAMLAttributeQueryElement) ? null : (TElSAMLAttributeQueryElement) request).clearAttributes();
            // Level 4 (attribute query) sends every stored attribute, whatever its attributeIndex.
            // The statement link matters only inside assertions.
            int valuesLength = attributes.items.size();
            int i = 0;
            if (i <= valuesLength - 1)
            {
                do
                {
                    int idx = (!(request instanceof TElSAMLAttributeQueryElement) ? null : (TElSAMLAttributeQueryElement) request).addAttribute();
                    SamlAttributeState attrib = !(attributes.items.get(i) instanceof SamlAttributeState) ? null : (SamlAttributeState) attributes.items.get(i);
                    attrib.saveToElement((!(request instanceof TElSAMLAttributeQueryElement) ? null : (TElSAMLAttributeQueryElement) request).getAttribute(idx));
                } while (i++ != valuesLength - 1);
            }
        } else if (requestSettings.level == 5) {
            if ((requestSettings.secondaryList.isEmpty() == false) || (subjectConfirmations.items.size() > 0)) {
                if ((!(request instanceof TElSAMLAuthzDecisionQueryElement) ? null : (TElSAMLAuthzDecisionQueryElement) request).getSubject() == null)
                    (!(request instanceof TElSAMLAuthzDecisionQueryElement) ? null : (TElSAMLAuthzDecisionQueryElement) request).setSubject(new TElSAMLSubjectElement());
                fillSubject(requestSettings.secondaryList, subjectConfirmations, (!(request instanceof TElSAMLAuthzDecisionQueryElement) ? null : (TElSAMLAuthzDecisionQueryElement) request).getSubject());
            }
            authzDecisionSettings.applyTo(!(request instanceof TElSAMLAuthzDecisionQueryElement) ? null : (TElSAMLAuthzDecisionQueryElement) request);
        } else if (requestSettings.level == 6) {
            if ((requestSettings.secondaryList.isEmpty() == false) || (subjectConfirmations.items.size() > 0)) {
                if ((!(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request).getSubject() == null)
                    (!(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request).setSubject(new TElSAMLSubjectElement());
                fillSubject(requestSettings.secondaryList, subjectConfirmations, (!(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request).getSubject());
            }

            // Level 6 (authn request) rebuilds the Scoping IDP list from idpEntries. Scoping and
            // its IDPList are created the first time they are needed, and with no entries Scoping
            // is removed altogether.
            if (idpEntries.items.size() > 0) {
                if ((!(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request).getScoping() == null) {
                    (!(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request).setScoping(new TElSAMLScopingElement());
                    (!(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request).getScoping().setIDPList(new TElSAMLIDPListElement());
                }
                (!(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request).getScoping().getIDPList().clearIDPEntries();
                int valuesLength = idpEntries.items.size();
                int i = 0;
                if (i <= valuesLength - 1)
                {
                    do
                    {
                        int idx = (!(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request).getScoping().getIDPList().addIDPEntry();
                        SAMLIDPEntryData idpe = !(idpEntries.items.get(i) instanceof SAMLIDPEntryData) ? null : (SAMLIDPEntryData) idpEntries.items.get(i);
                        TElSAMLIDPEntryElement dup = (!(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request).getScoping().getIDPList().getIDPEntry(idx);
                        // Each entry maps label to ProviderID, kind to Loc and detail to Name.
                        dup.setProviderID(idpe.label);
                        dup.setLoc(idpe.kind);
                        dup.setName(idpe.detail);
                    } while (i++ != valuesLength - 1);
                }
            } else
                (!(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request).setScoping(null);
            // Existing conditions are cleared so that fillRequest on authnRequestHandler starts
            // from an empty set on every populate.
            if ((!(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request).getConditions() != null)
                (!(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request).getConditions().clearConditions();
            authnRequestHandler.fillRequest(conditions, !(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request);
        } else if (requestSettings.level == 7) {
            // Level 7 passes false here, while setOutputType passes true for the same level.
            manageNameIdHandler.applyTo(!(request instanceof TElSAMLManageNameIDRequestElement) ? null : (TElSAMLManageNameIDRequestElement) request, false);
        } else if (requestSettings.level == 8) {
            logoutHandler.applyTo(!(request instanceof TElSAMLLogoutRequestElement) ? null : (TElSAMLLogoutRequestElement) request);
        } else if (requestSettings.level == 9) {
            // Level 9 (name ID mapping) replaces NameID and NameIDPolicy with new elements on
            // every call. nested fills the NameID; title, required, enabled and subject become
            // Format, AllowCreate, UseAllowCreate and SPNameQualifier.
            TElSAMLNameIDMappingRequestElement dup = !(request instanceof TElSAMLNameIDMappingRequestElement) ? null : (TElSAMLNameIDMappingRequestElement) request;
            SettingsHolder state = nameIdMappingSettings;
            dup.setNameID(new TElSAMLNameIDElement());
            state.nested.saveToSamlId(dup.getNameID());
            dup.setNameIDPolicy(new TElSAMLNameIDPolicyElement());
            dup.getNameIDPolicy().setFormat(state.title);
            dup.getNameIDPolicy().setAllowCreate(state.required);
            dup.getNameIDPolicy().setUseAllowCreate(state.enabled);
            dup.getNameIDPolicy().setSPNameQualifier(state.subject);
        } else if (requestSettings.level == 10) {
            (!(request instanceof TElSAMLArtifactResolveElement) ? null : (TElSAMLArtifactResolveElement) request).setArtifact(artifact);
        } else if ((requestSettings.level == 11) || (requestSettings.level == 12)) {
            // Levels 11 and 12 fill response, and request is null for them.
            statusResponseSettings.fillResponse(response);
        } else {
            // setOutputType already rejects these levels, so this is reached only when
            // requestSettings.level was changed after setOutputType.
            throw new OperationException(30408708, "Invalid output content type", null);
        }

        //  fill the common request or response fields
        if (request != null)
            fillRequest(request);
        else if (response != null)
            fillResponse(response);
        else
            throw new OperationException(30408706, "Invalid output content type", null);
    }

    /**
     * Records a subject confirmation from plain strings and returns its index in
     * subjectConfirmations. The confirmation is used by the request subject and by every assertion
     * that has a subject name ID. Any RuntimeException is captured and rethrown unchanged.
     */
    final public int addSubjectConfirmation(String method, String address, String recipient, String inResponseTo, String notBefore, String notOnOrAfter, String id, String authnType)
    {
        int tempVar = 0;
        RuntimeException exception = null;
        try
        {
            SamlSubjectConfirmation sc = new SamlSubjectConfirmation();
            try
            {
                sc.method = method;
                sc.address = address;
                sc.recipient = recipient;
                sc.inResponseTo = inResponseTo;
                sc.notBefore = notBefore;
                sc.notOnOrAfter = notOnOrAfter;
                // The name ID is parsed before the append, so an id that fails to parse leaves the
                // list unchanged.
                SamlIdParser.parseNameId(id, sc.securityState);
                sc.authnType = authnType;
                tempVar = subjectConfirmations.appendIndex(sc);
            }
            catch (RuntimeException $ex$)
            {
                exception = $ex$;
            }
            
            if (exception != null)
                throw exception;
        }
        catch (RuntimeException $ex$)
        {
            exception = $ex$;
        }
        
        if (exception != null)
            throw exception;
        return tempVar;
    }

    /**
     * Creates an assertion from assertionSettings and returns its index in assertionList. When
     * assertionSettings.sessionIndex is 0 or more, the new assertion goes into the Advice of that
     * parent instead of the output. It returns -1 and creates nothing when the parent is not a
     * full assertion.
     */
    final public int addAssertion()
    {
        int tempVar = 0;
        if (request != null)
        {
            // An authz decision query has no Evidence until its first assertion. Evidence is
            // created here and its list becomes the container, because setOutputType left
            // assertions null in that case.
            if ((request instanceof TElSAMLAuthzDecisionQueryElement) && (!(request instanceof TElSAMLAuthzDecisionQueryElement) ? null : (TElSAMLAuthzDecisionQueryElement) request).getEvidence() == null)
            {
                (!(request instanceof TElSAMLAuthzDecisionQueryElement) ? null : (TElSAMLAuthzDecisionQueryElement) request).setEvidence(new TElSAMLEvidenceElement());
                assertions = (!(request instanceof TElSAMLAuthzDecisionQueryElement) ? null : (TElSAMLAuthzDecisionQueryElement) request).getEvidence().getAssertions();
            }
        }
        // Only a TElSAMLResponseElement output or an authz decision query provides a container;
        // every other output type ends here with an error.
        if (assertions == null)
            throw new OperationException(30408711, "Document not created or assertions are not supported for selected output type", null);
        if (assertionSettings.sessionIndex >= 0)
        {
            // The parent must already exist: with two assertions created, a sessionIndex of 2
            // fails the bounds check.
            if (assertionSettings.sessionIndex >= assertionList.getCount())
                ValueUtils.throwIndexError(assertionSettings.sessionIndex, "Parent assertion index is out of bounds");
            TElSAMLAssertionType asns = !(assertionList.getItem(assertionSettings.sessionIndex) instanceof TElSAMLAssertionType) ? null : (TElSAMLAssertionType) assertionList.getItem(assertionSettings.sessionIndex);
            // Only a plain TElSAMLAssertionElement, from mode 2, can hold Advice. ID references,
            // URI references and encrypted parents give -1.
            if ((asns instanceof TElSAMLAssertionElement))
            {
                if ((!(asns instanceof TElSAMLAssertionElement) ? null : (TElSAMLAssertionElement) asns).getAdvice() == null)
                    (!(asns instanceof TElSAMLAssertionElement) ? null : (TElSAMLAssertionElement) asns).setAdvice(new TElSAMLAdviceElement());
                TElSAMLAssertionType assertion = createAssertion();
                (!(asns instanceof TElSAMLAssertionElement) ? null : (TElSAMLAssertionElement) asns).getAdvice().addAssertion(assertion);
                // A nested assertion is recorded in assertionList but not in assertions, so it is
                // serialized only inside its parent's Advice.
                tempVar = assertionList.add_2(assertion);
            }
            else
                tempVar = -1;
        }
        else
        {
            TElSAMLAssertionType assertion = createAssertion();
            assertions.add_2(assertion);
            tempVar = assertionList.add_2(assertion);
        }
        return tempVar;
    }

    /**
     * Writes the message to the caller's stream. It populates the message, builds a DOM with the
     * configured prefixes, then writes raw XML or the bytes of the chosen binding. Any throwable,
     * checked or not, propagates unwrapped through rethrowUnchecked.
     */
    final public void saveToStream(OutputStream stream)
    {
        try
        {
            // setOutputType must have been called first; reset and a fresh builder leave both
            // request and response null.
            if (request == null && response == null)
                throw new OperationException(30408711, "New document is not created", null);
            populateRequest();
            TElXMLDOMDocument xml = new TElXMLDOMDocument();
            TElXMLDOMElement e = null;
            if (request != null)
            {
                // protocolPrefix applies to the outer protocol element. Only a
                // TElSAMLResponseElement also receives assertionPrefix, on each of its direct
                // assertions.
                request.setCustomPrefix(protocolPrefix);
                e = request.saveToXML(xml);
            }
            else if (response != null)
            {
                response.setCustomPrefix(protocolPrefix);
                if ((response instanceof TElSAMLResponseElement))
                {
                    (!(response instanceof TElSAMLResponseElement) ? null : (TElSAMLResponseElement) response).setBodyOnly(bodyOnly);
                    int valuesLength = (!(response instanceof TElSAMLResponseElement) ? null : (TElSAMLResponseElement) response).getAssertionCount();
                    int i = 0;
                    if (i <= valuesLength - 1)
                    {
                        do
                        {
                            (!(response instanceof TElSAMLResponseElement) ? null : (TElSAMLResponseElement) response).getAssertion(i).setCustomPrefix(assertionPrefix);
                        } while (i++ != valuesLength - 1);
                    }
                }
                e = response.saveToXML(xml);
            }
            // saveToXML only creates the element, so it must be appended as the document root
            // before getDocumentElement or serialization.
            xml.appendChild(e);
            // timeoutSeconds 0 means no binding, so the XML is written as is. Any other value goes
            // through serializeBinding.
            if (connectionSettings.timeoutSeconds == 0)
            {
                byte[] content = null;
                // When flag is false, the outer XML of the root element is UTF-8 encoded up front.
                // When it is true, the DOM's own saveToStream writes the document instead.
                if (requestSettings.flag == false)
                    content = SBStrUtils.strToUTF8(xml.getDocumentElement().getOuterXML());
                TElStream s = null;
                if (ValueUtils.isNullOrEmpty(null))
                    s = new TElMemoryStream(null, stream);
                else
                    s = new TElTempFileStream(null, stream);
                
                try
                {
                    if (requestSettings.flag)
                        xml.saveToStream(s);
                    else
                        s.write(content, 0, content != null ? content.length : 0);
                }
                finally
                {
                    // Closing in finally releases the wrapper stream even when the write throws.
                    s.close();
                }
            }
            else
            {
                // serializeBinding returns the whole binding payload as UTF-8 bytes, which are
                // written in a single call.
                byte[] result = serializeBinding(xml);
                TElStream s = null;
                if (ValueUtils.isNullOrEmpty(null))
                    s = new TElMemoryStream(null, stream);
                else
                    s = new TElTempFileStream(null, stream);
                try
                {
                    s.write(result, 0, result != null ? result.length : 0);
                }
                finally
                {
                    s.close();
                }
            }
        }
        catch (Throwable $ex$)
        {
            throw rethrowUnchecked($ex$);
        }
    }

    /**
     * Appends a new statement record and returns its index in statements. This method only ever
     * creates attribute statements (type 1), which addAttribute relies on when it needs a
     * statement.
     */
    final public int addStatement()
    {
        SamlStatementRecord stateItem = new SamlStatementRecord();
        int index = 0;
        RuntimeException exception = null;
        try
        {
            stateItem.statementType = 1;
            index = statements.appendIndex(stateItem);
        }
        catch (RuntimeException $ex$)
        {
            exception = $ex$;
        }
        if (exception != null)
            throw exception;
        return index;
    }

    /**
     * Does the same as saveToStream but writes to a file path. In raw mode with flag false, it
     * writes the canonical outer XML from getOuterXMLCanonical, while saveToStream writes plain
     * outer XML. Errors propagate unwrapped through rethrowUnchecked.
     */
    final public void saveToFile(String path)
    {
        try
        {
            if (request == null && response == null)
                throw new OperationException(30408711, "New document is not created", null);
            populateRequest();
            TElXMLDOMDocument xml = new TElXMLDOMDocument();
            TElXMLDOMElement e = null;
            if (request != null)
            {
                request.setCustomPrefix(protocolPrefix);
                e = request.saveToXML(xml);
            }
            else if (response != null)
            {
                response.setCustomPrefix(protocolPrefix);
                if ((response instanceof TElSAMLResponseElement))
                {
                    (!(response instanceof TElSAMLResponseElement) ? null : (TElSAMLResponseElement) response).setBodyOnly(bodyOnly);
                    int valuesLength = (!(response instanceof TElSAMLResponseElement) ? null : (TElSAMLResponseElement) response).getAssertionCount();
                    int i = 0;
                    if (i <= valuesLength - 1)
                    {
                        do
                        {
                            (!(response instanceof TElSAMLResponseElement) ? null : (TElSAMLResponseElement) response).getAssertion(i).setCustomPrefix(assertionPrefix);
                        } while (i++ != valuesLength - 1);
                    }
                }
                e = response.saveToXML(xml);
            }
            xml.appendChild(e);
            if (connectionSettings.timeoutSeconds == 0)
            {
                if (requestSettings.flag == false)
                {
                    byte[] content = SBStrUtils.strToUTF8(xml.getDocumentElement().getOuterXMLCanonical((short) 1));
                    // FileOutputStream creates the file or truncates an existing one, and finally
                    // closes it even when the write fails.
                    OutputStream s = new FileOutputStream(path);
                    try
                    {
                        s.write(content);
                    }
                    finally
                    {
                        s.close();
                    }
                }
                else
                    xml.saveToFile(path);
            }
            else
            {
                // Binding output goes to the file exactly as saveToStream would write it.
                byte[] result = serializeBinding(xml);
                OutputStream s = new FileOutputStream(path);
                try
                {
                    s.write(result);
                }
                finally
                {
                    s.close();
                }
            }
        }
        catch (Throwable $ex$)
        {
            throw rethrowUnchecked($ex$);
        }
    }

    /**
     * Starts a new output. It stores the level and discards the previous message, assertions,
     * assertion signers and encryption handler. It then creates the message class for the level,
     * fills it from the current settings, and picks the assertions container. Call it before
     * addAssertion, populateRequest or any save.
     */
    final public void setOutputType(int outputType)
    {
        // Zero is rejected before any state changes. Other unknown levels reach the final else
        // only after the previous output has been discarded.
        if (outputType == 0)
            throw new OperationException(30408708, "Invalid output content type", null);
        requestSettings.level = outputType;
        assertions = null;
        assertionList.clear();
        signers.clear();
        signing.reset();
        encryptionHandler = null;
        request = null;
        response = null;
        // The new handler exists before applyEncryptionSettings runs, so that call loads the
        // current certificate and algorithm into the handler that createAssertion later gives to
        // encrypted assertions.
        encryptionHandler = new TElSAMLEncryptionHandler();
        applyEncryptionSettings();
        applySignatureSettings();

        //  create the request or response object according to the output type
        if (requestSettings.level == 1) {
            request = new TElSAMLAssertionIDRequestElement();

            String[] vals = SamlHelper.splitLines(idReferences);
            (!(request instanceof TElSAMLAssertionIDRequestElement) ? null : (TElSAMLAssertionIDRequestElement) request).clear();
            int valuesLength = 0;
            if (vals != null)
                valuesLength = vals.length;
            int i = 0;
            if (i <= valuesLength - 1)
            {
                do
                {
                    int idx = (!(request instanceof TElSAMLAssertionIDRequestElement) ? null : (TElSAMLAssertionIDRequestElement) request).addReference();
                    (!(request instanceof TElSAMLAssertionIDRequestElement) ? null : (TElSAMLAssertionIDRequestElement) request).getReference(idx).setValue(vals[i]);
                } while (i++ != valuesLength - 1);
            }
        } else if (requestSettings.level == 2) {
            // The request here is brand new, so the subject is always created fresh when a name ID
            // or confirmation exists. populateRequest reuses an existing one instead.
            request = new TElSAMLSubjectQueryElement();

            if ((requestSettings.secondaryList.isEmpty() == false) || (subjectConfirmations.items.size() > 0)) {
                (!(request instanceof TElSAMLSubjectQueryElement) ? null : (TElSAMLSubjectQueryElement) request).setSubject(new TElSAMLSubjectElement());
                fillSubject(requestSettings.secondaryList, subjectConfirmations, (!(request instanceof TElSAMLSubjectQueryElement) ? null : (TElSAMLSubjectQueryElement) request).getSubject());
            }
        } else if (requestSettings.level == 3) {
            request = new TElSAMLAuthnQueryElement();

            if ((requestSettings.secondaryList.isEmpty() == false) || (subjectConfirmations.items.size() > 0)) {
                (!(request instanceof TElSAMLAuthnQueryElement) ? null : (TElSAMLAuthnQueryElement) request).setSubject(new TElSAMLSubjectElement());
                fillSubject(requestSettings.secondaryList, subjectConfirmations, (!(request instanceof TElSAMLAuthnQueryElement) ? null : (TElSAMLAuthnQueryElement) request).getSubject());
            }

            authnQueryHandler.applyToQuery(!(request instanceof TElSAMLAuthnQueryElement) ? null : (TElSAMLAuthnQueryElement) request);
        } else if (requestSettings.level == 4) {
            request = new TElSAMLAttributeQueryElement();

            if ((requestSettings.secondaryList.isEmpty() == false) || (subjectConfirmations.items.size() > 0)) {
                (!(request instanceof TElSAMLAttributeQueryElement) ? null : (TElSAMLAttributeQueryElement) request).setSubject(new TElSAMLSubjectElement());
                fillSubject(requestSettings.secondaryList, subjectConfirmations, (!(request instanceof TElSAMLAttributeQueryElement) ? null : (TElSAMLAttributeQueryElement) request).getSubject());
            }

            // Every stored attribute goes into the new attribute query, matching the behaviour of
            // populateRequest for level 4.
            int valuesLength = attributes.items.size();
            int i = 0;
            if (i <= valuesLength - 1)
            {
                do
                {
                    int idx = (!(request instanceof TElSAMLAttributeQueryElement) ? null : (TElSAMLAttributeQueryElement) request).addAttribute();
                    SamlAttributeState v = !(attributes.items.get(i) instanceof SamlAttributeState) ? null : (SamlAttributeState) attributes.items.get(i);
                    v.saveToElement((!(request instanceof TElSAMLAttributeQueryElement) ? null : (TElSAMLAttributeQueryElement) request).getAttribute(idx));
                } while (i++ != valuesLength - 1);
            }
        } else if (requestSettings.level == 5) {
            request = new TElSAMLAuthzDecisionQueryElement();

            if ((requestSettings.secondaryList.isEmpty() == false) || (subjectConfirmations.items.size() > 0)) {
                (!(request instanceof TElSAMLAuthzDecisionQueryElement) ? null : (TElSAMLAuthzDecisionQueryElement) request).setSubject(new TElSAMLSubjectElement());
                fillSubject(requestSettings.secondaryList, subjectConfirmations, (!(request instanceof TElSAMLAuthzDecisionQueryElement) ? null : (TElSAMLAuthzDecisionQueryElement) request).getSubject());
            }

            authzDecisionSettings.applyTo(!(request instanceof TElSAMLAuthzDecisionQueryElement) ? null : (TElSAMLAuthzDecisionQueryElement) request);
        } else if (requestSettings.level == 6) {
            request = new TElSAMLAuthnRequestElement();

            if ((requestSettings.secondaryList.isEmpty() == false) || (subjectConfirmations.items.size() > 0)) {
                (!(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request).setSubject(new TElSAMLSubjectElement());
                fillSubject(requestSettings.secondaryList, subjectConfirmations, (!(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request).getSubject());
            }

            // Scoping and IDPList are created inside the loop, so with no IDP entries the new
            // request has no Scoping element at all.
            int valuesLength = idpEntries.items.size();
            int i = 0;
            if (i <= valuesLength - 1)
            {
                do
                {
                    if ((!(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request).getScoping() == null)
                    {
                        (!(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request).setScoping(new TElSAMLScopingElement());
                        (!(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request).getScoping().setIDPList(new TElSAMLIDPListElement());
                    }
                    int idx = (!(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request).getScoping().getIDPList().addIDPEntry();
                    SAMLIDPEntryData v = !(idpEntries.items.get(i) instanceof SAMLIDPEntryData) ? null : (SAMLIDPEntryData) idpEntries.items.get(i);
                    TElSAMLIDPEntryElement dup = (!(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request).getScoping().getIDPList().getIDPEntry(idx);
                    dup.setProviderID(v.label);
                    dup.setLoc(v.kind);
                    dup.setName(v.detail);
                } while (i++ != valuesLength - 1);
            }
            
            authnRequestHandler.fillRequest(conditions, !(request instanceof TElSAMLAuthnRequestElement) ? null : (TElSAMLAuthnRequestElement) request);
        } else if (requestSettings.level == 7) {
            request = new TElSAMLManageNameIDRequestElement();
            // The manage name ID request is filled with true here; populateRequest passes false.
            manageNameIdHandler.applyTo(!(request instanceof TElSAMLManageNameIDRequestElement) ? null : (TElSAMLManageNameIDRequestElement) request, true);
        } else if (requestSettings.level == 8) {
            request = new TElSAMLLogoutRequestElement();
            logoutHandler.applyTo(!(request instanceof TElSAMLLogoutRequestElement) ? null : (TElSAMLLogoutRequestElement) request);
        } else if (requestSettings.level == 9) {
            request = new TElSAMLNameIDMappingRequestElement();

            TElSAMLNameIDMappingRequestElement dup = !(request instanceof TElSAMLNameIDMappingRequestElement) ? null : (TElSAMLNameIDMappingRequestElement) request;
            SettingsHolder state = nameIdMappingSettings;
            dup.setNameID(new TElSAMLNameIDElement());
            state.nested.saveToSamlId(dup.getNameID());
            dup.setNameIDPolicy(new TElSAMLNameIDPolicyElement());
            dup.getNameIDPolicy().setFormat(state.title);
            dup.getNameIDPolicy().setAllowCreate(state.required);
            dup.getNameIDPolicy().setUseAllowCreate(state.enabled);
            dup.getNameIDPolicy().setSPNameQualifier(state.subject);
        } else if (requestSettings.level == 10) {
            request = new TElSAMLArtifactResolveElement();

            (!(request instanceof TElSAMLArtifactResolveElement) ? null : (TElSAMLArtifactResolveElement) request).setArtifact(artifact);
        } else if ((requestSettings.level == 11) || (requestSettings.level == 12)) {
            //  select the response class
            if ((requestSettings.level == 11))
            {
                // For level 11, statusResponseSettings.nameIdMode picks the response class: 0
                // gives Response, 1 ArtifactResponse, 2 ManageNameIDResponse. Any other value
                // leaves both request and response null, so the check after the branches throws.
                if (statusResponseSettings.nameIdMode == 0)
                    response = new TElSAMLResponseElement();
                else if (statusResponseSettings.nameIdMode == 1)
                    response = new TElSAMLArtifactResponseElement();
                else if (statusResponseSettings.nameIdMode == 2)
                    response = new TElSAMLManageNameIDResponseElement();

            }
            else
            {
                // Level 12 is a Response in body-only mode. bodyOnly is set too, because
                // saveToStream and saveToFile copy the field back onto the response.
                TElSAMLResponseElement responseElement = new TElSAMLResponseElement();
                response = responseElement;
                responseElement.setBodyOnly(true);
                bodyOnly = true;
            }
            statusResponseSettings.fillResponse(response);
        } else {
            throw new OperationException(30408708, "Invalid output content type", null);
        }

        if (request != null)
        {
            fillRequest(request);
            // An authz query gets a container only if Evidence already exists; otherwise
            // addAssertion creates it on first use. A Response uses its own assertion list. All
            // other types keep assertions null from the reset above.
            if ((request instanceof TElSAMLAuthzDecisionQueryElement) && (!(request instanceof TElSAMLAuthzDecisionQueryElement) ? null : (TElSAMLAuthzDecisionQueryElement) request).getEvidence() != null)
                assertions = (request instanceof TElSAMLAuthzDecisionQueryElement ? (TElSAMLAuthzDecisionQueryElement) request : (TElSAMLAuthzDecisionQueryElement) null).getEvidence().getAssertions();
        }
        else if (response != null)
        {
            fillResponse(response);
            if ((response instanceof TElSAMLResponseElement))
                assertions = (response instanceof TElSAMLResponseElement ? (TElSAMLResponseElement) response : (TElSAMLResponseElement) null).getAssertions();
        }
        else
            throw new OperationException(30408706, "Invalid output content type", null);
    }

    /**
     * Returns every settings object and collection to its defaults and drops the message,
     * certificates and handlers, so setOutputType is needed again before saving. The date format
     * and time zone held in static fields of SBXMLSAMLCore are not touched.
     */
    final public void reset()
    {
        requestSettings.resetFields();
        conditions.clearElements();
        statements.clearElements();
        subjectConfirmations.clearElements();
        idpEntries.clearElements();
        attributes.clearElements();
        certificateStorage.clearElements();
        signing.reset();
        signers.clear();
        assertionList.clear();
        manageNameIdHandler.reset();
        logoutHandler.reset();
        // These two settings objects are reset field by field, to empty strings, instead of
        // through a reset method.
        authnQueryHandler.classRefs = "";
        authnQueryHandler.sessionIndex = "";
        assertionSettings.reset();
        nameIdMappingSettings.resetToDefaults();
        authzDecisionSettings.resource = "";
        authzDecisionSettings.actions = "";
        artifactSettings.resetDefaults();
        statusResponseSettings.reset();
        authnRequestHandler.resetDefaults();
        connectionSettings.reset();
        signingCert = null;
        encryptionCert = null;
        encryptionKeyMaterial = null;
        encryptionHandler = null;
        request = null;
        response = null;
        idReferences = "";
        artifact = "";
        // label belongs to the inherited LabeledCollection state and is cleared together with the
        // builder's own fields.
        label = "";
        bodyOnly = false;
        keyDataElements = "";
        protocolPrefix = "";
        assertionPrefix = "";
    }

    /**
     * Builds a single assertion according to assertionSettings.mode and returns it without
     * attaching it; addAssertion places it. Mode 0 gives an ID reference holding realm, 1 a URI
     * reference holding label, 2 a full assertion, 3 an encrypted assertion. Any other mode
     * throws.
     */
    final public TElSAMLAssertionType createAssertion()
    {
        //  create the assertion object according to the assertion mode
        TElSAMLAssertionType tempVar = null;
        if (assertionSettings.mode == 0)
        {
            TElSAMLAssertionIDRefElement dup = new TElSAMLAssertionIDRefElement();
            tempVar = dup;
            dup.setValue(assertionSettings.realm);
        }
        else if (assertionSettings.mode == 1)
        {
            TElSAMLAssertionURIRefElement dup1 = new TElSAMLAssertionURIRefElement();
            tempVar = dup1;
            dup1.setValue(assertionSettings.label);
        }
        else if (assertionSettings.mode == 2)
        {
            TElSAMLAssertionElement dup2 = new TElSAMLAssertionElement();
            tempVar = dup2;
            fillAssertion(dup2);
        }
        else if (assertionSettings.mode == 3)
        {
            TElSAMLEncryptedAssertionElement dup3 = new TElSAMLEncryptedAssertionElement();
            tempVar = dup3;
            // The shared handler is attached before filling, so the encrypted assertion uses the
            // certificate and method that applyEncryptionSettings loaded.
            dup3.setHandler(encryptionHandler);
            fillAssertion(dup3);
        }
        else
            throw new OperationException(30408708, "Invalid assertion type", null);
        return tempVar;
    }

    /**
     * requestSettings.critical decides whether the canonicalization, signature, digest and
     * placement options are applied to the message's own signer. Certificates and KeyInfo options
     * are applied either way.
     */
    final public void applySignatureSettings()
    {
        applySignature(requestSettings.critical, signing);
    }

    /**
     * Rewrites subject from the given name ID and the full confirmation list. It clears first, so
     * repeated calls on the same element do not pile up confirmations. An empty subjId removes the
     * NameID, leaving only confirmations.
     */
    final public void fillSubject(SamlIdentifierData subjId, V2Clone confirmations, TElSAMLSubjectElement subject)
    {
        subject.clear();

        //  copy base id
        if (!subjId.isEmpty())
        {
            // The NameID element is created only when the subject does not already have one.
            if (subject.getID() == null)
                subject.setID(new TElSAMLNameIDElement());
            subjId.saveToSamlId(subject.getID());
        }
        else
            subject.setID(null);
        //  copy confirmation subjects
        int valuesLength = confirmations.items.size();
        int i = 0;
        if (i <= valuesLength - 1)
        {
            do
            {
                // Each confirmation is added first and then fetched by its index, so
                // saveToSubjConf writes into the element that the subject owns.
                int sc = subject.addSubjectConfirmation();
                SamlSubjectConfirmation confSet = !(confirmations.items.get(i) instanceof SamlSubjectConfirmation) ? null : (SamlSubjectConfirmation) confirmations.items.get(i);

                TElSAMLSubjectConfirmationElement s = subject.getSubjectConfirmation(sc);
                confSet.saveToSubjConf(s);
            } while (i++ != valuesLength - 1);
        }
    }

    /**
     * Fills a full or encrypted assertion from assertionSettings and the shared stores. Its steps
     * are ID and issue instant, conditions, version and signing, issuer, optional subject, then
     * every statement together with the attributes linked to it. It throws when no issuer is set.
     */
    final public void fillAssertion(TElSAMLAssertionElement assertion)
    {
        //  fill simple params
        if (ValueUtils.isNullOrEmpty(assertionSettings.endpoint))
            assertion.setID(SBXMLSAMLCore.generateID());
        else
            assertion.setID(assertionSettings.endpoint);
        // A blank subject string means the issue instant is the current UTC time; otherwise the
        // string is parsed as a date.
        if (ValueUtils.isNullOrEmpty(assertionSettings.subject))
            assertion.setIssueInstant(SBDateUtils.dateTimeUtcNow());
        else
            assertion.setIssueInstant(ValueUtils.parseDateTime(assertionSettings.subject));

        //  create conditions
        if (conditions.items.size() > 0)
        {
            // The same condition store also feeds the authn request, so the two share their
            // conditions.
            assertion.setConditions(new TElSAMLConditionsElement());
            SAMLConditionStore conditions = this.conditions;
            TElSAMLConditionsElement conditionsData = assertion.getConditions();
            conditionsData.clear();
            int valuesLength = conditions.items.size();
            int i = 0;
            if (i <= valuesLength - 1)
            {
                do
                {
                    // Condition types 3 and 4 are not separate elements: they set the NotBefore
                    // and NotOnOrAfter attributes from audienceText. If two entries have the same
                    // type, the later one wins. Every other type becomes a condition element via
                    // toCondition.
                    SamlCondition cond = !(conditions.items.get(i) instanceof SamlCondition) ? null : (SamlCondition) conditions.items.get(i);
                    //  fill the standard fields
                    if (cond.conditionType == 3)
                        conditionsData.setNotBefore(ValueUtils.parseDateTime(cond.audienceText));
                    else if (cond.conditionType == 4)
                        conditionsData.setNotOnOrAfter(ValueUtils.parseDateTime(cond.audienceText));
                    else
                        conditionsData.addCondition(cond.toCondition());
                } while (i++ != valuesLength - 1);
            }
        }

        //  save the version and the 'Signed' flag
        assertion.setVersion(assertionSettings.version);
        // A signed assertion gets its own configurer, set up with applyOptions true so the
        // algorithm options always apply, and appended to signers.
        assertion.setSigned(assertionSettings.enabled);
        if (assertion.getSigned())
        {
            SamlSignerKeyInfoConfigurer sign = new SamlSignerKeyInfoConfigurer();
            applySignature(true, sign);
            assertion.setHandler(sign.signatureHandler);
            signers.add_2(sign);
        }

        //  fill issuer
        if (assertionSettings.issuer.isEmpty())
            throw new OperationException(30408708, "Assertion issuer is not set", null);
        // The issuer check runs after conditions and signing are already set on the assertion, so
        // a failure leaves a partly filled element and an extra entry in signers.
        assertion.setIssuer(new TElSAMLIssuerElement());
        assertionSettings.issuer.saveToSamlId(assertion.getIssuer());

        //  fill subject
        if (assertionSettings.secondaryList.isEmpty() == false)
        {
            assertion.setSubject(new TElSAMLSubjectElement());
            // The assertion subject uses its own name ID (secondaryList) but the shared
            // confirmation list. Confirmations alone do not create an assertion subject, unlike
            // the request subject.
            fillSubject(assertionSettings.secondaryList, subjectConfirmations, assertion.getSubject());
        }

        //  fill statements
        //  first create statements
        int valuesLength = statements.items.size();
        // Statements are emitted in list order, and a statement's position i is also the key that
        // links attributes to it.
        int i = 0;
        if (i <= valuesLength - 1)
        {
            do
            {
                // Type 0 is an authn statement, 1 an attribute statement and 2 an authz decision
                // statement.
                SamlStatementRecord stmt = !(statements.items.get(i) instanceof SamlStatementRecord) ? null : (SamlStatementRecord) statements.items.get(i);
                //  create the statement object according to its type
                TElSAMLStatementAbstractType stmtData = null;
                if (stmt.statementType == 0)
                {
                    TElSAMLAuthnStatementElement dup1 = new TElSAMLAuthnStatementElement();
                    stmtData = dup1;
                    // Blank times default to now for AuthnInstant and to now plus one hour for
                    // SessionNotOnOrAfter.
                    dup1.setAuthnInstant(ValueUtils.isNullOrEmpty(stmt.authnInstant) ? SBDateUtils.dateTimeUtcNow() : ValueUtils.parseDateTime(stmt.authnInstant));
                    dup1.setSessionNotOnOrAfter(ValueUtils.isNullOrEmpty(stmt.sessionNotOnOrAfter) ? SBDateUtils.dateTimeAddHours(SBDateUtils.dateTimeUtcNow(), 1) : ValueUtils.parseDateTime(stmt.sessionNotOnOrAfter));
                    dup1.setSessionIndex(stmt.sessionIndex);
                    // SubjectLocality is created only when an address or a DNS name is given.
                    if (ValueUtils.isNullOrEmpty(stmt.subjectAddress) == false || ValueUtils.isNullOrEmpty(stmt.subjectDnsName) == false)
                    {
                        dup1.setSubjectLocality(new TElSAMLSubjectLocalityElement());
                        dup1.getSubjectLocality().setAddress(stmt.subjectAddress);
                        dup1.getSubjectLocality().setDNSName(stmt.subjectDnsName);
                    }
                    // "v2", compared case-insensitively, selects the V2 authn context choice; any
                    // other value, including an empty one, selects V1.
                    if (SBStrUtils.stringEquals(stmt.authnContextVersion, "v2", true))
                        dup1.getAuthnContext().setChoice(TSBSAMLAuthnContextChoice.sacV2);
                    else
                        dup1.getAuthnContext().setChoice(TSBSAMLAuthnContextChoice.sacV1);
                    dup1.getAuthnContext().setAuthnContextClassRef(stmt.authnContextClassRef);
                    dup1.getAuthnContext().setAuthnContextDeclRef(stmt.authnContextDeclRef);
                    // The declaration is stored as the text of a generic element and is added only
                    // when not empty.
                    if (ValueUtils.isNullOrEmpty(stmt.authnContextDecl) == false)
                    {
                        dup1.getAuthnContext().setAuthnContextDecl(new TElSAMLElement());
                        dup1.getAuthnContext().getAuthnContextDecl().setTextValue(stmt.authnContextDecl);
                    }
                    dup1.getAuthnContext().getAuthenticatingAuthorities().clear();
                    // The authorities string holds one authenticating authority per line.
                    String[] vals = SamlHelper.splitLines(stmt.authorities);
                    int valuesLength1 = 0;
                    if (vals != null)
                        valuesLength1 = vals.length;
                    int i1 = 0;
                    if (i1 <= valuesLength1 - 1)
                    {
                        do
                        {
                            dup1.getAuthnContext().getAuthenticatingAuthorities().add(vals[i1]);
                        } while (i1++ != valuesLength1 - 1);
                    }
                }
                else if (stmt.statementType == 1)
                {
                    TElSAMLAttributeStatementElement dup2 = new TElSAMLAttributeStatementElement();
                    stmtData = dup2;
                }
                else if (stmt.statementType == 2)
                {
                    TElSAMLAuthzDecisionStatementElement dup3 = new TElSAMLAuthzDecisionStatementElement();
                    stmtData = dup3;
                    dup3.setResource(stmt.resource);
                    // Decision 0 maps to Permit, 1 to Deny and 2 to Indeterminate; other values
                    // raise an error.
                    if (stmt.decision == 0)
                        dup3.setDecision(TSBSAMLDecision.sadnPermit);
                    else if (stmt.decision == 1)
                        dup3.setDecision(TSBSAMLDecision.sadnDeny);
                    else if (stmt.decision == 2)
                        dup3.setDecision(TSBSAMLDecision.sadnIndeterminate);
                    else
                        ValueUtils.throwHexError(30408708, "Invalid SAML binding type");
                    // Evidence is stored as plain text and added only when not empty.
                    if (stmt.evidence != null && stmt.evidence.length() > 0)
                    {
                        dup3.setEvidence(new TElSAMLEvidenceElement());
                        dup3.getEvidence().setTextValue(stmt.evidence);
                    }
                    String[] vals = SamlHelper.splitLines(stmt.actions);
                    int valuesLength1 = 0;
                    if (vals != null)
                        valuesLength1 = vals.length;
                    int i2 = 0;
                    if (i2 <= valuesLength1 - 1)
                    {
                        do
                        {
                            int idx = dup3.addAction();
                            try
                            {
                                // Each action line needs exactly two parts separated by ';', each
                                // of the form key=value, where the key is namespace or value in
                                // any case. "Namespace=ns1;Value=read" sets namespace ns1 and
                                // value read. If both parts name the same key, the second wins.
                                String[] keyvals = ValueUtils.splitChar(vals[i2], ';', true);
                                if (keyvals == null || keyvals.length != 2)
                                    throw new OperationException(1048580, "Invalid value", null);
                                String[] val = ValueUtils.splitChar(keyvals[0], '=', true);
                                if (val == null || val.length != 2)
                                    throw new OperationException(1048580, "Invalid value", null);
                                if (SBStrUtils.stringEquals("namespace", SBStrUtils.stringToLower(val[0])))
                                    dup3.getAction(idx).set_Namespace(val[1]);
                                else if (SBStrUtils.stringEquals("value", SBStrUtils.stringToLower(val[0])))
                                    dup3.getAction(idx).setValue(val[1]);
                                else
                                    throw new OperationException(1048580, "Invalid value", null);
                                val = ValueUtils.splitChar(keyvals[1], '=', true);
                                if (val == null || val.length != 2)
                                    throw new OperationException(1048580, "Invalid value", null);
                                if (SBStrUtils.stringEquals("namespace", SBStrUtils.stringToLower(val[0])))
                                    dup3.getAction(idx).set_Namespace(val[1]);
                                else if (SBStrUtils.stringEquals("value", SBStrUtils.stringToLower(val[0])))
                                    dup3.getAction(idx).setValue(val[1]);
                                else
                                    throw new OperationException(1048580, "Invalid value", null);
                            }
                            catch (Throwable e)
                            {
                                //  drop the half-filled action
                                dup3.removeAction(idx);
                                // On any parse error the half-built action is removed before the
                                // rethrow, which also stops the whole assertion fill.
                                throw e;
                            }
                        } while (i2++ != valuesLength1 - 1);
                    }
                }

                //  add statement
                assertion.addStatement(stmtData);

                //  check whether we should add attributes and do so
                if (stmt.statementType == 1)
                {
                    (!(stmtData instanceof TElSAMLAttributeStatementElement) ? null : (TElSAMLAttributeStatementElement) stmtData).clear();
                    // Only attributes whose attributeIndex equals this statement's position are
                    // added. With attribute indexes [0, 2, 0], the statement at position 0
                    // receives the first and third attributes.
                    int valuesLength1 = attributes.items.size();
                    int i1 = 0;
                    if (i1 <= valuesLength1 - 1)
                    {
                        do
                        {
                            SamlAttributeState attrib = !(attributes.items.get(i1) instanceof SamlAttributeState) ? null : (SamlAttributeState) attributes.items.get(i1);
                            if (attrib.attributeIndex == i)
                            {
                                TElSAMLAttributeElement attrData = new TElSAMLAttributeElement();
                                attrib.saveToElement(attrData);
                                (!(stmtData instanceof TElSAMLAttributeStatementElement) ? null : (TElSAMLAttributeStatementElement) stmtData).addAttribute(attrData);
                            }
                        } while (i1++ != valuesLength1 - 1);
                    }
                }
            } while (i++ != valuesLength - 1);
        }
    }

    /**
     * Copies the common request fields from requestSettings. A generated ID and issue instant are
     * written back into location and ownerName, so later populates and saves reuse the same values
     * instead of generating new ones.
     */
    final public void fillRequest(TElSAMLRequestAbstractType rd)
    {
        rd.setConsent(requestSettings.description);
        rd.setDestination(requestSettings.policy);
        rd.setVersion(requestSettings.version);

        //  fill ID and issue instant
        if (ValueUtils.isNullOrEmpty(requestSettings.location))
        {
            rd.setID(SBXMLSAMLCore.generateID());
            requestSettings.location = rd.getID();
        }
        else
            rd.setID(requestSettings.location);
        if (ValueUtils.isNullOrEmpty(requestSettings.ownerName))
        {
            rd.setIssueInstant(SBDateUtils.dateTimeUtcNow());
            requestSettings.ownerName = ValueUtils.formatDateTime(rd.getIssueInstant());
        }
        else
            rd.setIssueInstant(ValueUtils.parseDateTime(requestSettings.ownerName));

        //  fill issuer
        if (rd.getIssuer() == null)
            rd.setIssuer(new TElSAMLIssuerElement());
        // The issuer element is created once and then refilled from primaryList on every call.
        requestSettings.primaryList.saveToSamlId(rd.getIssuer());

        //  attach handler
        rd.setSigned(requestSettings.critical);
        // The message signing handler is attached only when critical is set; otherwise it is
        // detached.
        rd.setHandler(requestSettings.critical ? signing.signatureHandler : null);
    }

    /**
     * Does the same as fillRequest for status responses, and also sets InResponseTo from
     * requestSettings.url.
     */
    final public void fillResponse(TElSAMLStatusResponseType rd)
    {
        rd.setConsent(requestSettings.description);
        rd.setDestination(requestSettings.policy);
        rd.setVersion(requestSettings.version);
        rd.setInResponseTo(requestSettings.url);

        //  fill ID and issue instant
        if (ValueUtils.isNullOrEmpty(requestSettings.location))
        {
            rd.setID(SBXMLSAMLCore.generateID());
            requestSettings.location = rd.getID();
        }
        else
            rd.setID(requestSettings.location);

        if (ValueUtils.isNullOrEmpty(requestSettings.ownerName))
        {
            rd.setIssueInstant(SBDateUtils.dateTimeUtcNow());
            requestSettings.ownerName = ValueUtils.formatDateTime(rd.getIssueInstant());
        }
        else
            rd.setIssueInstant(ValueUtils.parseDateTime(requestSettings.ownerName));

        //  fill issuer
        if (rd.getIssuer() == null)
            rd.setIssuer(new TElSAMLIssuerElement());
        requestSettings.primaryList.saveToSamlId(rd.getIssuer());

        //  attach handler
        rd.setSigned(requestSettings.critical);
        rd.setHandler(requestSettings.critical ? signing.signatureHandler : null);
    }

    /**
     * Prepares a signer configurer. It clones the signing certificate into the configurer, copies
     * the certificate store, and, when applyOptions is set, applies the algorithm and placement
     * options from the inherited items record. It then decides which KeyInfo data to include.
     */
    final public void applySignature(boolean applyOptions, SamlSignerKeyInfoConfigurer sign)
    {
        sign.signatureHandler.setValidateReferences(true);
        if (signingCert != null)
        {
            // The certificate is cloned into the configurer's own certificate object, and that
            // object is what the handler receives.
            signingCert.certificate.clone(sign.certificate, true);
            sign.signatureHandler.setCertificate(sign.certificate);
        }
        else
            sign.signatureHandler.setCertificate(null);
        if (certificateStorageCopy != null && certificateStorage.items.size() > 0)
        {
            // The handler receives the configurer's own certificate store, filled from
            // certificateStorage.
            StorageCopyUtils.copyCertificates(certificateStorage, sign.certStorage, true, true, false);
            sign.signatureHandler.setCertStorage(sign.certStorage);
        }
        else
            sign.signatureHandler.setCertStorage(null);

        if (applyOptions)
        {
            // items.subject holds the canonicalization URI (SigCanonicalizationMethod) and
            // items.label the signature method URI (SigMethod). With no signature method and an EC
            // key, the ECDSA-SHA256 URI is used.
            if (this.items.subject != null && this.items.subject.length() > 0)
                sign.signatureHandler.setCanonicalizationMethod((short) SBXMLUtils.uriToCanonicalizationMethod(this.items.subject));
            if (this.items.label != null && this.items.label.length() > 0)
                sign.signatureHandler.setSignatureMethod((short) SBXMLSec.uriToSignatureMethod(this.items.label));
            else if (sign.certificate != null && sign.certificate.getKeyMaterial() instanceof TElECKeyMaterial)
                sign.signatureHandler.setSignatureMethod((short) SBXMLSec.uriToSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256"));
            if (this.items.issuer != null && this.items.issuer.length() > 0)
            {
                // A digest name that does not start with "http" is turned into a URI by
                // SamlHelper.digestAlgorithmUri and stored back, so getProperty("SigDigestMethod")
                // returns the URI afterwards.
                if (SBStrUtils.stringStartsWith(this.items.issuer, "http", true) == false)
                    this.items.issuer = SamlHelper.digestAlgorithmUri(this.items.issuer);
                sign.signatureHandler.setDigestMethod((short) SBXMLSec.uriToDigestMethod(this.items.issuer));
            }
            // items.keyLength is a bit set. Bit 1 means the signature goes after the issuer, bit 2
            // before the descriptor, and 4, 8, 16, 32 and 64 select KeyInfo parts. A value of 37
            // (32+4+1) gives signature after the issuer and options "IssuerSerial,Certificate,".
            sign.signatureHandler.setSignatureAfterIssuer((this.items.keyLength & 1) == 1);
            sign.signatureHandler.setSignatureBeforeDescriptor((this.items.keyLength & 2) == 2);
        }

        // A non-empty keyDataElements overrides every KeyInfo bit. The KeyInfo bits are used even
        // when applyOptions is false.
        if (keyDataElements != null && keyDataElements.length() > 0)
        {
            sign.includeOptions = keyDataElements;
        }
        else
        {
            String opts = "";
            if ((this.items.keyLength & 4) == 4)
                opts = opts + "IssuerSerial,";
            if ((this.items.keyLength & 8) == 8)
                opts = opts + "SKI,";
            if ((this.items.keyLength & 16) == 16)
                opts = opts + "SubjectName,";
            if ((this.items.keyLength & 32) == 32)
                opts = opts + "Certificate,";
            if ((this.items.keyLength & 64) == 64)
                opts = opts + "CRL,";
            // With no KeyInfo bits set, includeOptions keeps whatever value the configurer already
            // had; the trailing comma is kept when options exist.
            if (opts != null && opts.length() > 0)
                sign.includeOptions = opts;
        }
    }

    /**
     * Loads the encryption certificate into encryptionHandler, which setOutputType must have
     * created. Only when a certificate is present does it resolve the items.algorithm name into an
     * encryption method and key size. An unknown name raises an error naming the algorithm.
     */
    final public void applyEncryptionSettings()
    {
        boolean found = false;
        RuntimeException exception = null;
        try
        {
            if (encryptionCert != null)
                (!(encryptionHandler instanceof TElSAMLEncryptionHandler) ? null : encryptionHandler).setCertificate(encryptionCert.certificate);
            else
                (!(encryptionHandler instanceof TElSAMLEncryptionHandler) ? null : encryptionHandler).setCertificate(null);
            if ((!(encryptionHandler instanceof TElSAMLEncryptionHandler) ? null : encryptionHandler).getCertificate() != null)
            {
                Range range = new Range();
                try
                {
                    // resolveCipherAlgorithm fills the Range as a pair of values: startIndex is
                    // the encryption method code and endIndex the key length in bits.
                    found = ObnoRixHelper.resolveCipherAlgorithm(this.items.algorithm, range);
                    if (found == false)
                    {
                        ValueUtils.throwHexError(1048584, this.items.algorithm != null ? "Unsupported encryption algorithm: ".concat(this.items.algorithm) : "Unsupported encryption algorithm: ");
                    }
                    (!(encryptionHandler instanceof TElSAMLEncryptionHandler) ? null : encryptionHandler).setEncryptionMethod((short) (short) range.startIndex);
                    (!(encryptionHandler instanceof TElSAMLEncryptionHandler) ? null : encryptionHandler).setKeyBits(range.endIndex);
                }
                catch (RuntimeException $ex$)
                {
                    exception = $ex$;
                }
                if (exception != null)
                    throw exception;
            }
        }
        catch (RuntimeException $ex$2)
        {
            exception = $ex$2;
        }
        if (exception != null)
            throw exception;
    }

    @Override
    final public void reset5() throws ClassNotFoundException
    {
        // The base collection resets first, then the builder's own reset restores its defaults.
        super.reset5();
        reset();
    }

    /**
     * Reads the named options, matching names case-insensitively, and passes unknown names to the
     * base class. TimeZoneOffset and DateTimeFormat read static fields of SBXMLSAMLCore, so every
     * instance sees the same values.
     */
    @Override
    final public String getProperty(String propertyName)
    {
        String result = "";
        if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SigCanonicalizationMethod"))
        {
            result = this.items.subject;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SigAfterIssuer"))
        {
            // SigAfterIssuer reports bit 1 of items.keyLength as "True" or "False".
            if ((this.items.keyLength & 1) == 1)
                return "True";
            else
                return "False";
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SigMethod"))
        {
            return this.items.label;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SigDigestMethod"))
        {
            return this.items.issuer;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TimeZoneOffset"))
        {
            // The static offset is returned as a decimal string.
            return Long.toString(SBXMLSAMLCore.G_SamlTimeZoneOffset);
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "DateTimeFormat"))
        {
            // DateTimeFormat maps the static format back to the pattern strings that setProperty
            // accepts. A null or unlisted format reports the seconds pattern, which is also the
            // setProperty default.
            if (SBXMLSAMLCore.G_SamlDateTimeFormat != null)
            {
                if (SBXMLSAMLCore.G_SamlDateTimeFormat == TSBXMLDateTimeFormat.xdfYear)
                    return "yyyy";
                else if (SBXMLSAMLCore.G_SamlDateTimeFormat == TSBXMLDateTimeFormat.xdfYearMonth)
                    return "yyyy-mm";
                else if (SBXMLSAMLCore.G_SamlDateTimeFormat == TSBXMLDateTimeFormat.xdfFullDate)
                    return "yyyy-mm-dd";
                else if (SBXMLSAMLCore.G_SamlDateTimeFormat == TSBXMLDateTimeFormat.xdfDateHoursMinutes)
                    return "yyyy-mm-ddthh:mmtzd";
                else if (SBXMLSAMLCore.G_SamlDateTimeFormat == TSBXMLDateTimeFormat.xdfDateTimeWithSecondFraction)
                    return "yyyy-mm-ddthh:mm:ss.stzd";
                else if (SBXMLSAMLCore.G_SamlDateTimeFormat == TSBXMLDateTimeFormat.xdfFullDateTime)
                    return "yyyy-mm-ddthh:mm:ss.ssstzd";
                else
                    return "yyyy-mm-ddthh:mm:sstzd";
            }
            else
                return "yyyy-mm-ddthh:mm:sstzd";
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SAMLPrefix"))
        {
            return assertionPrefix;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SAMLProtocolPrefix"))
        {
            return protocolPrefix;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "BodyOnly"))
        {
            if (bodyOnly)
                return "True";
            else
                return "False";
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "KeyDataElements"))
        {
            return keyDataElements;
        }
        else
        {
            result = super.getProperty(propertyName);
        }
        return result;
    }

    /**
     * Wraps the finished DOM in a SAML binding chosen by connectionSettings.timeoutSeconds: 3 is
     * redirect, 5 redirect carrying an artifact, 4 POST and 1 SOAP. It returns the binding output
     * as UTF-8 bytes. Responses (levels 11 and 12) use saveResponse and requests use saveRequest;
     * artifact mode saves only the artifact.
     */
    final public byte[] serializeBinding(TElXMLDOMDocument xml)
    {
        byte[] content = null;
        RuntimeException exception = null;
        try
        {
            TElSAMLBinding bd = null;
            byte[] sourceId = null;
            if ((connectionSettings.timeoutSeconds == 3) || (connectionSettings.timeoutSeconds == 5))
            {
                TElSAMLRedirectBinding dup = new TElSAMLRedirectBinding();
                bd = dup;
                dup.setURL(connectionSettings.query);
                dup.setRelayState(connectionSettings.host);
                dup.setForceSign(connectionSettings.useProxy);
                // The optional signature algorithm and encoding override the binding defaults only
                // when they are not empty.
                if (connectionSettings.origin != null && connectionSettings.origin.length() > 0)
                    dup.setSignatureAlg(connectionSettings.origin);
                if (connectionSettings.referer != null && connectionSettings.referer.length() > 0)
                    dup.setEncoding(connectionSettings.referer);
                // Key material reaches the redirect binding only when followRedirects is set and
                // the record holds a public key.
                if (connectionSettings.followRedirects && encryptionKeyMaterial != null && encryptionKeyMaterial.key instanceof TElPublicKeyMaterial)
                    dup.setKeyMaterial((!(encryptionKeyMaterial.key instanceof TElPublicKeyMaterial) ? null : (TElPublicKeyMaterial) encryptionKeyMaterial.key));
                if (connectionSettings.timeoutSeconds == 5)
                {
                    TElSAMLArtifact art = new TElSAMLArtifact();
                    art.initialize(artifactSettings.location);
                    art.setEndPointIndex((short) (short) artifactSettings.endPointIndex);
                    art.setSourceID(artifactSettings.sourceID);
                    TSBInteger count = new TSBInteger();
                    byte[] buffer = SBUtils.emptyArray();
                    // The artifact is sized in two passes. The first call with an empty buffer
                    // reports the needed length in count; the buffer is resized to that length and
                    // the second call writes the bytes.
                    art.saveToBuffer(buffer, count);
                    buffer = ValueUtils.resizeBytes(count.value, buffer);
                    art.saveToBuffer(buffer, count);
                    sourceId = buffer;
                }
            }
            else if (connectionSettings.timeoutSeconds == 4)
            {
                TElSAMLPOSTBinding dup1 = new TElSAMLPOSTBinding();
                bd = dup1;
                dup1.setURL(connectionSettings.query);
                // port 0 selects client mode and 1 server mode; any other value raises an error.
                if (connectionSettings.port == 0)
                    dup1.setMode(TSBSAMLPOSTBindingMode.spmClient);
                else if (connectionSettings.port == 1)
                    dup1.setMode(TSBSAMLPOSTBindingMode.spmServer);
                else
                    ValueUtils.throwHexError(30408708, "Invalid SAML binding type");
                dup1.setRelayState(connectionSettings.host);
                // path becomes the POST body, and userAgent, when not empty, replaces the form
                // template.
                dup1.setBody(connectionSettings.path);
                if (connectionSettings.userAgent != null && connectionSettings.userAgent.length() > 0)
                    dup1.setFormTemplate(connectionSettings.userAgent);
            }
            else if (connectionSettings.timeoutSeconds == 1)
            {
                TElSAMLSOAPBinding dup2 = new TElSAMLSOAPBinding();
                bd = dup2;
            }
            else
                ValueUtils.throwHexError(30408706, "Invalid SAML binding type");
            // In artifact mode the message DOM is not passed to the binding at all; only the
            // artifact bytes built above are saved.
            if (connectionSettings.timeoutSeconds == 5)
                content = SBStrUtils.strToUTF8(bd.saveArtifact(sourceId));
            else if (requestSettings.level == 11 || requestSettings.level == 12)
                content = SBStrUtils.strToUTF8(bd.saveResponse(xml));
            else
                content = SBStrUtils.strToUTF8(bd.saveRequest(xml));
        }
        catch (RuntimeException $ex$)
        {
            exception = $ex$;
        }
        if (exception != null)
            throw exception;
        return content;
    }

    /**
     * Sets the same named options that getProperty reads, matching names case-insensitively, and
     * passes unknown names to the base class. TimeZoneOffset and DateTimeFormat write static
     * fields of SBXMLSAMLCore, so the change affects every instance.
     */
    @Override
    final public void setProperty(String propertyName, String value)
    {
        if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SigCanonicalizationMethod"))
        {
            this.items.subject = value;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SigAfterIssuer"))
        {
            // SigAfterIssuer sets or clears only bit 1 of items.keyLength, leaving the KeyInfo and
            // placement bits as they were.
            if (TypeConverter.parseBoolean(value))
                this.items.keyLength |= 1;
            else
                this.items.keyLength &= ~1;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SigMethod"))
        {
            this.items.label = value;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SigDigestMethod"))
        {
            this.items.issuer = value;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TimeZoneOffset"))
        {
            Long lval = 0L;
            try
            {
                // A value that cannot be parsed raises a formatted "Invalid Int32" error that
                // includes the input.
                lval = ValueUtils.parseLongValue(value);
            }
            catch (Throwable e)
            {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{ value });
            }
            // The narrowing cast keeps the low 32 bits, so 4294967297 is stored as 1.
            SBXMLSAMLCore.G_SamlTimeZoneOffset = (int) (long) lval;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "DateTimeFormat"))
        {
            // The value is lowercased before matching, and any unlisted pattern, including an
            // empty one, selects the format with seconds.
            value = SBStrUtils.stringToLower(value);
            if (ValueUtils.equalsIgnoreCaseNullable(value, "yyyy"))
                SBXMLSAMLCore.G_SamlDateTimeFormat = TSBXMLDateTimeFormat.xdfYear;
            else if (ValueUtils.equalsIgnoreCaseNullable(value, "yyyy-mm"))
                SBXMLSAMLCore.G_SamlDateTimeFormat = TSBXMLDateTimeFormat.xdfYearMonth;
            else if (ValueUtils.equalsIgnoreCaseNullable(value, "yyyy-mm-dd"))
                SBXMLSAMLCore.G_SamlDateTimeFormat = TSBXMLDateTimeFormat.xdfFullDate;
            else if (ValueUtils.equalsIgnoreCaseNullable(value, "yyyy-mm-ddthh:mmtzd"))
                SBXMLSAMLCore.G_SamlDateTimeFormat = TSBXMLDateTimeFormat.xdfDateHoursMinutes;
            else if (ValueUtils.equalsIgnoreCaseNullable(value, "yyyy-mm-ddthh:mm:ss.stzd"))
                SBXMLSAMLCore.G_SamlDateTimeFormat = TSBXMLDateTimeFormat.xdfDateTimeWithSecondFraction;
            else if (ValueUtils.equalsIgnoreCaseNullable(value, "yyyy-mm-ddthh:mm:ss.ssstzd"))
                SBXMLSAMLCore.G_SamlDateTimeFormat = TSBXMLDateTimeFormat.xdfFullDateTime;
            else
                SBXMLSAMLCore.G_SamlDateTimeFormat = TSBXMLDateTimeFormat.xdfDateTimeWithSeconds;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SAMLPrefix"))
        {
            assertionPrefix = value;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SAMLProtocolPrefix"))
        {
            protocolPrefix = value;
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "BodyOnly"))
        {
            bodyOnly = TypeConverter.parseBoolean(value);
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "KeyDataElements"))
        {
            keyDataElements = value;
        }
        else
        {
            super.setProperty(propertyName, value);
        }
    }

    /**
     * Creates every settings object and collection, points each Copy field at its collection, then
     * calls reset to set defaults. The message objects stay null until setOutputType.
     */
    public SamlRequestBuilder(Object aOwner, Object aHost)
    {
        super(aOwner, aHost);
        if (aOwner instanceof SAMLWriterEvents)
            ownerMarker = (SAMLWriterEvents) aOwner;
        
        requestSettings = new SignerSettings();
        conditions = new SAMLConditionStore();
        conditionsCopy = conditions;
        statements = new SAMLAssertionStatementStore();
        statementsCopy = statements;
        subjectConfirmations = new V2Clone();
        subjectConfirmationsCopy = subjectConfirmations;
        idpEntries = new SamlIdpEntryList();
        idpEntriesCopy = idpEntries;
        manageNameIdHandler = new NameIdRequestData();
        logoutHandler = new LogoutInfo();
        authnQueryHandler = new SamlAuthnContextSettings();
        assertionSettings = new SamlAssertionInfo();
        nameIdMappingSettings = new SettingsHolder();
        authzDecisionSettings = new AuthzDecisionSettings();
        artifactSettings = new SamlArtifactState();
        statusResponseSettings = new SamlStatus();
        authnRequestHandler = new SamlAuthnRequest();
        connectionSettings = new SamlBindingInfo();
        attributes = new SamlAttributeStateList();
        attributesCopy = attributes;
        certificateStorage = new CertificateSpecList();
        certificateStorageCopy = certificateStorage;
        signing = new SamlSignerKeyInfoConfigurer();
        signers = new ArrayList();
        assertionList = new ArrayList();
        signingCert = null;
        encryptionKeyMaterial = null;
        encryptionCert = null;
        encryptionHandler = null;
        request = null;
        response = null;
        // reset runs last because it calls methods on the objects created above.
        reset();

    }

    //  rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast to the type parameter is unchecked and erased, so the original throwable leaves
        // unwrapped and no checked exception is declared. The RuntimeException return type lets
        // callers write throw rethrowUnchecked(...).
        throw (T) thrown;
    }

}

/*
 * Holds the settings of a SAML authentication request and writes them into a library request
 * element. The fields are public plain values; resetDefaults uses empty strings and -1 to mark
 * settings as absent, and copyFrom with newInstance supports cloning through CloneableState.
 * fillRequest always writes the basic attributes. It creates or reuses the NameIDPolicy, Scoping,
 * Conditions and RequestedAuthnContext children only when their settings are present. The
 * requester IDs and context classes are multi-line strings split by SamlHelper.splitLines.
 */
package app.signing;

import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.SAML.TElSAMLConditionsElement;
import obnorix.SAML.TElSAMLIDPListElement;
import obnorix.SAML.TElSAMLNameIDPolicyElement;
import obnorix.SAML.TElSAMLRequestedAuthnContextElement;
import obnorix.SAML.TElSAMLScopingElement;

// Settings of a SAML authentication request.

public final class SamlAuthnRequest extends CloneableState
{
    // Name ID format requested from the IDP.

    public String nameIdFormat;

    // Requested authentication context classes, as a list.

    public String contextClasses;

    // The name ID qualifier.

    public String spNameQualifier;

    // The number of proxies between the IDP and the client. A value of -1 indicates that the element is missing.

    public int proxyCount;

    // Comparison method of the requested authentication context (0 to 4).

    public int comparison;

    // The protocol binding.

    public String protocolBinding;

    // The GetComplete value of the IDP list.

	public String idpGetComplete;

    // The assertion service URL.

    public String assertionConsumerUrl;

    // The assertion service index.

    public int assertionConsumerIndex;

    // The assertion consuming service index.

    public int attributeConsumingIndex;

    // The provider name.

    public String providerName;

    // Indicates whether a new identifier must be issued or the existing one reused.

    public boolean allowCreate;

    // Reference type of the requested authentication context (0 to 2); 0 leaves the context out.

    public int contextRefType;

    // List of SAML requester identifiers.

    public String requesterIds;

    // Bit mask: 1 uses allowCreate, 2 uses forceAuthn, 4 uses isPassive.

    public int flags;

    // The ForceAuthn value.
    public boolean forceAuthn;

    // The IsPassive value.
    public boolean isPassive;

    // Creates a new instance of the SamlAuthnRequest class.
    public SamlAuthnRequest()
    {
        // Starting from the defaults lets newInstance return an object with every setting marked
        // absent.
        resetDefaults();
    }

    @Override
    public final void copyFrom(CloneableState source)
    {
        // A null or other-typed source goes to throwInvalidCast before any field is touched.
        if (!(source instanceof SamlAuthnRequest))
            ValueUtils.throwInvalidCast();

        SamlAuthnRequest _src = (SamlAuthnRequest) source;

        // All seventeen fields are copied, strings by reference, so the two objects end up equal
        // field by field.
        nameIdFormat = _src.nameIdFormat;
        contextClasses = _src.contextClasses;
        spNameQualifier = _src.spNameQualifier;
        proxyCount = _src.proxyCount;
        protocolBinding = _src.protocolBinding;
        idpGetComplete = _src.idpGetComplete;
        assertionConsumerUrl = _src.assertionConsumerUrl;
        forceAuthn = _src.forceAuthn;
        isPassive = _src.isPassive;
        contextRefType = _src.contextRefType;
        attributeConsumingIndex = _src.attributeConsumingIndex;
        providerName = _src.providerName;
        comparison = _src.comparison;
        assertionConsumerIndex = _src.assertionConsumerIndex;
        allowCreate = _src.allowCreate;
        requesterIds = _src.requesterIds;
        flags = _src.flags;
    }

    @Override
    public final CloneableState newInstance()
    {
        return new SamlAuthnRequest();
    }

    /**
     * Resets proxyCount, comparison and both service indexes to -1 and leaves flags at 0. As a
     * result, fillRequest skips the indexes and the optional child elements unless other settings
     * ask for them.
     */
    public final void resetDefaults()
    {
        nameIdFormat = "";
        contextClasses = "";
        spNameQualifier = "";
        proxyCount = -1;
        comparison = -1;
        protocolBinding = "";
        idpGetComplete = "";
        assertionConsumerUrl = "";
        forceAuthn = false;
        isPassive = false;
        attributeConsumingIndex = -1;
        providerName = "";
        assertionConsumerIndex = -1;
        allowCreate = false;
        contextRefType = 0;
        requesterIds = "";
        flags = 0;
    }

    // Fills the TElSAMLAuthnRequestElement instance with information from the current object.
    public final void fillRequest(SAMLConditionStore conditions,
            TElSAMLAuthnRequestElement request)
    {
        // The flags bits decide whether each attribute is used, independently of its value. For
        // example, flags = 6 with forceAuthn false writes ForceAuthn false with its use switch on,
        // and IsPassive likewise.
        request.setForceAuthn(forceAuthn);
        request.setUseForceAuthn((flags & 2) == 2);
        request.setIsPassive(isPassive);
        request.setUseIsPassive((flags & 4) == 4);
        request.setProtocolBinding(protocolBinding);
        request.setAssertionConsumerServiceURL(assertionConsumerUrl);
        request.setProviderName(providerName);

        // A negative index means absent, so the setter is not called at all.
        if (assertionConsumerIndex >= 0)
            request.setAssertionConsumerServiceIndex(assertionConsumerIndex);

        if (attributeConsumingIndex >= 0)
            request.setAttributeConsumingServiceIndex(attributeConsumingIndex);

        // The policy is written when either string is non-empty or bit 1 is set. For example,
        // flags = 1 with both strings empty still writes a policy carrying AllowCreate.
        if ((!ValueUtils.isNullOrEmpty(nameIdFormat)) ||
                (!ValueUtils.isNullOrEmpty(spNameQualifier)) ||
                ((flags & 1) == 1))
        {
            // An existing policy on the request is reused, and its four values are overwritten.
            if (request.getNameIDPolicy() == null)
                request.setNameIDPolicy(new TElSAMLNameIDPolicyElement());

            request.getNameIDPolicy().setFormat(nameIdFormat);
            request.getNameIDPolicy().setAllowCreate(allowCreate);
            request.getNameIDPolicy().setUseAllowCreate((flags & 1) == 1);
            request.getNameIDPolicy().setSPNameQualifier(spNameQualifier);
        }

        String[] requesterIdList = SamlHelper.splitLines(requesterIds);
        // Scoping is written when proxyCount is 0 or more or there is at least one requester ID.
        // With proxyCount -1 and two IDs, Scoping is still written and -1 is passed to
        // setProxyCount.
        if ((proxyCount >= 0) || ((requesterIdList != null) && (requesterIdList.length > 0)))
        {
            // The IDP list is created only together with a new Scoping, so a Scoping already on
            // the request must already carry one for the call below.
            if (request.getScoping() == null)
            {
                request.setScoping(new TElSAMLScopingElement());
                request.getScoping().setIDPList(new TElSAMLIDPListElement());
            }

            request.getScoping().setProxyCount(proxyCount);
            request.getScoping().getIDPList().setGetComplete(idpGetComplete);

            // The requester IDs are cleared before refilling, so the element ends up holding only
            // this object's IDs.
            request.getScoping().getRequesterIDs().clear();

            final int requesterCount = (requesterIdList != null) ? requesterIdList.length : 0;
            for (int I = 0; I <= requesterCount - 1; I++)
                request.getScoping().getRequesterIDs().add(requesterIdList[I]);
        }

        // Unlike the requester IDs and context classes, the existing conditions are not cleared
        // before conditions are added.
        if (conditions.items.size() > 0)
        {
            if (request.getConditions() == null)
                request.setConditions(new TElSAMLConditionsElement());

            // Condition types 3 and 4 set the NotBefore and NotOnOrAfter times, the rest are added as conditions
            for (int I = 0, _i0 = conditions.items.size(); I < _i0; I++)
            {
                // For types 3 and 4, audienceText is parsed as a date-time and set as a time bound
                // rather than added as a condition.
                if (((SamlCondition) conditions.items.get(I)).conditionType == 3)
                    request.getConditions().setNotBefore(ValueUtils.parseDateTime(
                            ((SamlCondition) conditions.items.get(I)).audienceText));
                else
                    if (((SamlCondition) conditions.items.get(I)).conditionType ==
                            4)
                        request.getConditions().setNotOnOrAfter(ValueUtils.parseDateTime(
                                ((SamlCondition) conditions.items.get(I)).audienceText));
                    else
                    {
                        request.getConditions().addCondition(
                                ((SamlCondition) conditions.items.get(I)).toCondition());
                    }
            }
        }

        String[] contextClassList = SamlHelper.splitLines(contextClasses);
        // The context is written only when contextRefType is non-zero and at least one class is
        // listed, so a reference type of 0 never reaches the mapping below.
        if ((contextRefType != 0) &&
                ((contextClassList != null) && (contextClassList.length > 0)))
        {
            if (request.getRequestedAuthnContext() == null)
                request.setRequestedAuthnContext(new TElSAMLRequestedAuthnContextElement());

            request.getRequestedAuthnContext().getList().clear();

            final int contextClassCount = (contextClassList != null) ? contextClassList.length : 0;
            for (int I = 0; I <= contextClassCount - 1; I++)
                request.getRequestedAuthnContext().getList().add(contextClassList[I]);

            {
                int tempVar2;
                // Values 1 and 2 are passed through unchanged; anything else raises an error.
                if (contextRefType == 0)
                    tempVar2 = 0;
                else
                    if (contextRefType == 1)
                        tempVar2 = 1;
                    else
                        if (contextRefType == 2)
                            tempVar2 = 2;
                        else
                        {
                            ValueUtils.throwError(0x1D00004, "Invalid SAML binding type");
                            tempVar2 = 0;
                        }

                request.getRequestedAuthnContext().setRefType((short)tempVar2);
            }

            {
                int tempVar3;
                // comparison must be 0 to 4 whenever the context is written; any other value
                // raises the same error.
                if (comparison == 0)
                    tempVar3 = 0;
                else
                    if (comparison == 1)
                        tempVar3 = 1;
                    else
                        if (comparison == 2)
                            tempVar3 = 2;
                        else
                            if (comparison == 3)
                                tempVar3 = 3;
                            else
                                if (comparison == 4)
                                    tempVar3 = 4;
                                else
                                {
                                    ValueUtils.throwError(0x1D00004, "Invalid SAML binding type");
                                    tempVar3 = 0;
                                }

                request.getRequestedAuthnContext().setComparison((short)tempVar3);
            }
        }
    }
}

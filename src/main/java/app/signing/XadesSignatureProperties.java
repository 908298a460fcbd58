/*
 * Holds XAdES-style signature settings on top of SignatureConfig and exposes them through
 * string-keyed setConfig and getConfig calls. Plain names map directly onto string or boolean
 * fields. Names starting with DataObjectFormat, CommitmentTypeIndication or
 * QualifyingPropertiesReference address one item of one of three library lists, using an optional
 * bracketed index that defaults to 0. Writing to the slot one past the end appends an item, so
 * lists grow in index order, and a ...Count key only shrinks or clears them. Names matched by none
 * of these go to the superclass, and copyFrom copies the settings and list contents before
 * delegating upward.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.XML.Security.TElXMLCommitmentTypeIndication;
import obnorix.XML.Security.TElXMLCommitmentTypeIndicationList;
import obnorix.XML.Security.TElXMLCommitmentTypeQualifier;
import obnorix.XML.Security.TElXMLDataObjectFormat;
import obnorix.XML.Security.TElXMLDataObjectFormatList;
import obnorix.XML.Security.TElXMLObjectIdentifier;
import obnorix.XML.Security.TElXMLQualifyingPropertiesReference;
import obnorix.XML.Security.TElXMLQualifyingPropertiesReferenceList;
import obnorix.XML.TElXMLDOMDocument;

public abstract class XadesSignatureProperties extends SignatureConfig {
    /**
     * Null until getDomDocument first creates it. It is then handed to XMLUtils.setXmlFragment
     * whenever commitment type qualifier XML is set.
     */
    public TElXMLDOMDocument domDocument = null;

    /**
     * setConfig and getConfig never touch this field; only copyFrom and direct assignment change
     * it.
     */
    public short version = 1;
    public String inclusiveNamespacesPrefixList = "";
    /**
     * Read and written under two alias names, UseHMACSigning and HMACSigningUsed, and reported by
     * getConfig as "True" or "False".
     */
    public boolean useHmacSigning = false;
    public String keyName = "";

    /**
     * Element Id settings: setConfig stores each value exactly as given, including null, and
     * getConfig returns it unchanged. All are empty by default.
     */
    public String signatureId = "";
    public String signedInfoId = "";
    public String signatureValueId = "";
    public String keyInfoId = "";

    /**
     * Changed through setLevel, which accepts only 0 to 28, a range that holds the default 2.
     * setConfig does not reach this field.
     */
    public int level = 2;
    /**
     * setProfile keeps this field in step with isEnhancedProfile: profile 4 sets the flag and any
     * other value clears it. The defaults of 3 and false already follow that rule.
     */
    public int profile = 3;
    public boolean isEnhancedProfile = false;


    /**
     * The signed-properties and qualifying-properties Id fields below follow the same rule as the
     * Id fields above: stored and returned verbatim.
     */
    public String signedPropertiesReferenceId = "";
    public String signedPropertiesId = "";

    public String signedSignaturePropertiesId = "";

    public String qualifyingPropertiesId = "";
    public String qualifyingPropertiesObjectId = "";

    /**
     * Both claimed-role fields are stored as plain strings; nothing here parses or checks the XML
     * text.
     */
    public String claimedRoleText = "";
    public String claimedRolesXml = "";

    /**
     * The three lists are final and created once. setConfig edits them in place and copyFrom
     * refills them, so the list objects themselves never change.
     */
    public final TElXMLDataObjectFormatList dataObjectFormats = new TElXMLDataObjectFormatList();
    public final TElXMLCommitmentTypeIndicationList commitmentTypeIndications = new TElXMLCommitmentTypeIndicationList();
    public final TElXMLQualifyingPropertiesReferenceList qualifyingPropertiesReferences = new TElXMLQualifyingPropertiesReferenceList();

    /**
     * Not read or written by setConfig, getConfig, isConfigProperty or copyFrom.
     */
    public final SignatureReferenceList store = new SignatureReferenceList();

    /**
     * Routes a name/value pair. Exact names are tried first, and each one returns right after
     * storing its field. Then come the three list prefixes, and only unmatched names reach
     * super.setConfig. For example, "KeyName" = "k1" sets keyName and returns.
     * "DataObjectFormatMimeType[1]" on a one-item list appends a second format and sets its MIME
     * type.
     */
    @Override
    public void setConfig(String path, String value)
    {
        String prefix;
        int index;

        // Both spellings write the same flag; TypeConverter.parseBoolean decides which texts count
        // as true.
        if (ValueUtils.equalsIgnoreCaseNullable(path, "UseHMACSigning") || ValueUtils.equalsIgnoreCaseNullable(path, "HMACSigningUsed")) {
            useHmacSigning = TypeConverter.parseBoolean(value);
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(path, "KeyName")) {
            keyName = value;
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(path, "InclusiveNamespacesPrefixList")) {
            inclusiveNamespacesPrefixList = value;
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(path, "SignatureID")) {
            signatureId = value;
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(path, "SignedInfoID")) {
            signedInfoId = value;
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(path, "SignatureValueID")) {
            signatureValueId = value;
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(path, "KeyInfoID")) {
            keyInfoId = value;
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(path, "SignedPropertiesReferenceID")) {
            signedPropertiesReferenceId = value;
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(path, "SignedPropertiesID")) {
            signedPropertiesId = value;
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(path, "SignedSignaturePropertiesID")) {
            signedSignaturePropertiesId = value;
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(path, "QualifyingPropertiesID")) {
            qualifyingPropertiesId = value;
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(path, "QualifyingPropertiesObjectID")) {
            qualifyingPropertiesObjectId = value;
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(path, "ClaimedRoleText")) {
            claimedRoleText = value;
            return;
        }

        if (ValueUtils.equalsIgnoreCaseNullable(path, "ClaimedRolesXML")) {
            claimedRolesXml = value;
            return;
        }


        // This is a prefix test, so the count key and every indexed data object format name land
        // here. The full stripped name then picks the action below.
        if (SBStrUtils.stringStartsWith(path, "DataObjectFormat", true)) {
            TElXMLDataObjectFormatList list = this.dataObjectFormats;

            try {
                
                // A name such as DataObjectFormatMimeType[2] splits into the bare name and index
                // 2. Without brackets the index is 0, so an unindexed write targets, or creates,
                // the first item.
                if (ValueUtils.hasBrackets(path)) {
                    prefix = ValueUtils.stripBrackets(path);
                    index = ValueUtils.parseBracketValue(path);
                }
                else {
                    prefix = path;
                    index = 0;
                }

                // The count key trims the list but never adds items; any bracketed index on it is
                // ignored.
                if (SBStrUtils.stringEquals(prefix, "DataObjectFormatCount", true)) {
                    int count = (int)ValueUtils.parseLongValue(value);
        
                    // Accepted counts run from 0 to one more than the current size. With 3 items:
                    // 0 clears the list, 1 deletes the last two, and 3 or 4 leave it unchanged. 5
                    // or -1 fall through to the out-of-bound error.
                    if (count >= 0 && count <= list.getCount() + 1) {
                        if (count == 0)
                            list.clear();

                        // Deletes from the tail, so surviving items keep their indexes.
                        while (count < list.getCount())
                            list.delete(list.getCount() - 1);
                        
                        return;
                    }

                    ValueUtils.throwHexError(1048580, "Property index out of bound");

                    return;
                }
                else {
                    // A write may address an existing item or the slot just past the end. With 2
                    // items, index 2 is valid and index 3 is out of bound.
                    if (index < 0 || index > list.getCount()) {
                        ValueUtils.throwHexError(1048580, "Property index out of bound");
                        return;
                    }

                    // Appending here is the only way this list grows, one item per write. Items
                    // must therefore be created in ascending index order.
                    if (index >= list.getCount())
                        list.add(new TElXMLDataObjectFormat((short) 3));

                    // Each name below sets one field of the chosen item. The object identifier
                    // fields are reached through getObjectIdentifier rather than stored on the
                    // item itself.
                    TElXMLDataObjectFormat dataObjectFormat = list.getDataObjectFormat(index);


                    // set property value
                    if (SBStrUtils.stringEquals(prefix, "DataObjectFormatObjectReference", true)) 
                        dataObjectFormat.setObjectReference(value);
                    else if (SBStrUtils.stringEquals(prefix, "DataObjectFormatMimeType", true))
                        dataObjectFormat.setMimeType(value);
                    else if (SBStrUtils.stringEquals(prefix, "DataObjectFormatEncoding", true))
                        dataObjectFormat.setEncoding(value);
                    else if (SBStrUtils.stringEquals(prefix, "DataObjectFormatDescription", true))
                        dataObjectFormat.setDescription(value);                            
                    else if (SBStrUtils.stringEquals(prefix, "DataObjectFormatObjectIdentifier", true))
                        dataObjectFormat.getObjectIdentifier().setIdentifier(value);
                    else if (SBStrUtils.stringEquals(prefix, "DataObjectFormatObjectIdentifierDescription", true))
                        dataObjectFormat.getObjectIdentifier().setDescription(value);
                    else if (SBStrUtils.stringEquals(prefix, "DataObjectFormatObjectIdentifierDocumentationReferences", true))
                        dataObjectFormat.getObjectIdentifier().getDocumentationReferences().setText(value);
                    else if (SBStrUtils.stringEquals(prefix, "DataObjectFormatObjectIdentifierQualifier", true)) {
                        TElXMLObjectIdentifier oid = dataObjectFormat.getObjectIdentifier();

                        // Any qualifier text other than OIDAsURN or OIDAsURI stores 1. getConfig
                        // maps 2 and 3 back to those names and every other value to an empty
                        // string.
                        short qualifier = 1;
                        
                        if (SBStrUtils.stringEquals(value, "OIDAsURN", true))
                            qualifier = 2;
                        else if (SBStrUtils.stringEquals(value, "OIDAsURI", true))
                            qualifier = 3;

                        oid.setIdentifierQualifier(qualifier);
                    }
                    else
                        ValueUtils.throwError(path == null ? "Unknown config property name: " : "Unknown config property name: " + path);
                    
                }
            }
            catch (OperationException opEx) {
                // Rethrown as is, so an OperationException raised inside the block keeps its own
                // code and text instead of being rewrapped below.
                throw opEx;
            }
            catch (Exception e) {
                // Any other exception from the block, for instance from the parse or list calls,
                // is reported under code 1048580 with "Invalid value", and the original exception
                // is passed along.
                CodeUtils.throwError(1048580, "Invalid value", e);
            }
                
            // Returns without calling super.setConfig, so the superclass never sees names under
            // this prefix.
            return;             
        }
        else if (SBStrUtils.stringStartsWith(path, "CommitmentTypeIndication", true)) {
            TElXMLCommitmentTypeIndicationList list = this.commitmentTypeIndications;

            // Fetched before the try block, so the shared document is created on first use even
            // when the key only sets a count or the flag.
            TElXMLDOMDocument domDocument = getDomDocument();

            try {
                
                // Name and index are split the same way as for data object formats; no brackets
                // means index 0.
                if (ValueUtils.hasBrackets(path)) {
                    prefix = ValueUtils.stripBrackets(path);
                    index = ValueUtils.parseBracketValue(path);
                }
                else {
                    prefix = path;
                    index = 0;
                }

                if (SBStrUtils.stringEquals(prefix, "CommitmentTypeIndicationCount", true)) {
                    int count = (int)ValueUtils.parseLongValue(value);
        
                    // Same trimming rule as the data object format count: 0 clears, smaller values
                    // delete from the tail, and up to one above the size changes nothing.
                    if (count >= 0 && count <= list.getCount() + 1) {
                        if (count == 0)
                            list.clear();

                        while (count < list.getCount())
                            list.delete(list.getCount() - 1);
                        
                        return;
                    }

                    ValueUtils.throwHexError(1048580, "Property index out of bound");

                    return;
                }
                else {
                    // Same append-at-end rule: an index equal to the current size creates a new
                    // indication, and anything larger is out of bound.
                    if (index < 0 || index > list.getCount()) {
                        ValueUtils.throwHexError(1048580, "Property index out of bound");
                        return;
                    }

                    if (index >= list.getCount())
                        list.add(new TElXMLCommitmentTypeIndication((short) 3));

                    // Besides the field setters, the QualifiersXML key hands five things to
                    // XMLUtils.setXmlFragment: the value, the shared document, this item's
                    // qualifier list, a new TElXMLCommitmentTypeQualifier and the element name
                    // CommitmentTypeQualifier.
                    TElXMLCommitmentTypeIndication commitmentTypeIndication = list.getCommitmentTypeIndication(index);

                    // set property value
                    if (SBStrUtils.stringEquals(prefix, "CommitmentTypeIndicationAllSignedDataObjects", true)) {
                        // Only the exact normalized texts true, 1 and yes, or false, 0 and no,
                        // change the flag. Any other text, including a null result, leaves the
                        // flag as it was and raises no error.
                        String v = ValueUtils.normalizeValue(value);
                        if (v != null && (v.equals("true") || v.equals(Character.toString('1')) || v.equals("yes")))
                            commitmentTypeIndication.setAllSignedDataObjects(true);
                        else if (v != null && (v.equals("false") || v.equals(Character.toString('0')) || v.equals("no")))
                            commitmentTypeIndication.setAllSignedDataObjects(false);
                    }
                    else if (SBStrUtils.stringEquals(prefix, "CommitmentTypeIndicationObjectReference", true))
                        commitmentTypeIndication.getObjectReference().setText(value);
                    else if (SBStrUtils.stringEquals(prefix, "CommitmentTypeIndicationIdentifier", true))
                        commitmentTypeIndication.getCommitmentTypeId().setIdentifier(value);
                    else if (SBStrUtils.stringEquals(prefix, "CommitmentTypeIndicationIdentifierDescription", true))
                        commitmentTypeIndication.getCommitmentTypeId().setDescription(value);
                    else if (SBStrUtils.stringEquals(prefix, "CommitmentTypeIndicationIdentifierDocumentationReferences", true))
                        commitmentTypeIndication.getCommitmentTypeId().getDocumentationReferences().setText(value);
                    else if (SBStrUtils.stringEquals(prefix, "CommitmentTypeIndicationIdentifierQualifier", true)) {
                        TElXMLObjectIdentifier oid = commitmentTypeIndication.getCommitmentTypeId();

                        // Same mapping as for data object formats: OIDAsURN gives 2, OIDAsURI
                        // gives 3, and anything else gives 1.
                        short qualifier = 1;
                        
                        if (SBStrUtils.stringEquals(value, "OIDAsURN", true))
                            qualifier = 2;
                        else if (SBStrUtils.stringEquals(value, "OIDAsURI", true))
                            qualifier = 3;

                        oid.setIdentifierQualifier(qualifier);
                    }
                    else if (SBStrUtils.stringEquals(prefix, "CommitmentTypeIndicationQualifiersXML", true))
                        XMLUtils.setXmlFragment(value, domDocument, commitmentTypeIndication.getCommitmentTypeQualifiers(), new TElXMLCommitmentTypeQualifier((short) 3), "CommitmentTypeQualifier");
                    else
                        ValueUtils.throwError(path == null ? "Unknown config property name: " : "Unknown config property name: " + path);
                } 
            }
            catch (OperationException opEx) {
                // An OperationException passes through unchanged, as in the data object format
                // branch.
                throw opEx;
            }
            catch (Exception e) {
                // Any other exception is wrapped with code 1048580 and "Invalid value".
                CodeUtils.throwError(1048580, "Invalid value", e);
            }
            
            return;
        }
        else if (SBStrUtils.stringStartsWith(path, "QualifyingPropertiesReference", true)) {
            TElXMLQualifyingPropertiesReferenceList list = this.qualifyingPropertiesReferences;

            try {
                
                // Same name and index split; an unbracketed name addresses item 0.
                if (ValueUtils.hasBrackets(path)) {
                    prefix = ValueUtils.stripBrackets(path);
                    index = ValueUtils.parseBracketValue(path);
                }
                else {
                    prefix = path;
                    index = 0;
                }

                if (SBStrUtils.stringEquals(prefix, "QualifyingPropertiesReferenceCount", true)) {
                    int count = (int)ValueUtils.parseLongValue(value);
        
                    // Same trimming rule: the count can only clear or shorten the list.
                    if (count >= 0 && count <= list.getCount() + 1) {
                        if (count == 0)
                            list.clear();

                        while (count < list.getCount())
                            list.delete(list.getCount() - 1);
                        
                        return;
                    }

                    ValueUtils.throwHexError(1048580, "Property index out of bound");

                    return;
                }
                else {
                    // Same bounds rule: an existing index or exactly the current size, where a new
                    // reference is appended.
                    if (index < 0 || index > list.getCount()) {
                        ValueUtils.throwHexError(1048580, "Property index out of bound");
                        return;
                    }

                    if (index >= list.getCount())
                        list.add(new TElXMLQualifyingPropertiesReference((short) 3));

                    // Only the ID and URI names are handled for these references; any other name
                    // under this prefix goes to the unknown-name error.
                    TElXMLQualifyingPropertiesReference qualifyingPropertiesReference = list.getQualifyingPropertiesReference(index);

                    // set property value
                    if (SBStrUtils.stringEquals(prefix, "QualifyingPropertiesReferenceID", true)) 
                        qualifyingPropertiesReference.setID(value);
                    else if (SBStrUtils.stringEquals(prefix, "QualifyingPropertiesReferenceURI", true)) 
                        qualifyingPropertiesReference.setURI(value);
                    else 
                        ValueUtils.throwError(path == null ? "Unknown config property name: " : "Unknown config property name: " + path);
                    
                }
            }
            catch (OperationException opEx) {
                throw opEx;
            }
            catch (Exception e) {
                CodeUtils.throwError(1048580, "Invalid value", e);
            }

            // Like the other list branches, it stops here and does not pass the name to the
            // superclass.
            return;
        }

        // Reached only by names that match no exact key and none of the three prefixes.
        super.setConfig(path, value);
    }

    /**
     * Mirrors setConfig but never creates items. The index must name an existing item, so with 2
     * items [2] is out of bound here, although setConfig would append it. Booleans come back as
     * "True" or "False" and counts as decimal strings. Unmatched names go to super.getConfig.
     */
    @Override
    public String getConfig(String path) {
        String prefix;
        int index;
                
        if (ValueUtils.equalsIgnoreCaseNullable(path, "UseHMACSigning") || ValueUtils.equalsIgnoreCaseNullable(path,"HMACSigningUsed"))
            return useHmacSigning ? "True" : "False";

        // The exact names return the stored field as is, so a null stored by setConfig comes back
        // as null.
        if (ValueUtils.equalsIgnoreCaseNullable(path,"KeyName"))
            return keyName;

        if (ValueUtils.equalsIgnoreCaseNullable(path,"InclusiveNamespacesPrefixList"))
            return inclusiveNamespacesPrefixList;

        if (ValueUtils.equalsIgnoreCaseNullable(path,"SignatureID"))
            return signatureId;

        if (ValueUtils.equalsIgnoreCaseNullable(path,"SignedInfoID"))
            return signedInfoId;

        if (ValueUtils.equalsIgnoreCaseNullable(path,"SignatureValueID"))
            return signatureValueId;

        if (ValueUtils.equalsIgnoreCaseNullable(path,"KeyInfoID"))
            return keyInfoId;

        if (ValueUtils.equalsIgnoreCaseNullable(path,"SignedPropertiesReferenceID"))
            return signedPropertiesReferenceId;

        if (ValueUtils.equalsIgnoreCaseNullable(path,"SignedPropertiesID"))
            return signedPropertiesId;

        if (ValueUtils.equalsIgnoreCaseNullable(path,"SignedSignaturePropertiesID"))
            return signedSignaturePropertiesId;

        if (ValueUtils.equalsIgnoreCaseNullable(path,"QualifyingPropertiesID"))
            return qualifyingPropertiesId;

        if (ValueUtils.equalsIgnoreCaseNullable(path,"QualifyingPropertiesObjectID"))
            return qualifyingPropertiesObjectId;

        if (ValueUtils.equalsIgnoreCaseNullable(path,"ClaimedRoleText"))
            return claimedRoleText;

        if (ValueUtils.equalsIgnoreCaseNullable(path,"ClaimedRolesXML"))
            return claimedRolesXml;

        // Unlike the exact names above, list names fall through to the null return at the end when
        // a branch ends without returning.
        if (SBStrUtils.stringStartsWith(path, "DataObjectFormat", true)) {
            TElXMLDataObjectFormatList list = this.dataObjectFormats;

            try {
                
                // Split into bare name and index as in setConfig; no brackets reads item 0.
                if (ValueUtils.hasBrackets(path)) {
                    prefix = ValueUtils.stripBrackets(path);
                    index = ValueUtils.parseBracketValue(path);
                }
                else {
                    prefix = path;
                    index = 0;
                }

                // The count ignores any bracketed index, because the brackets are stripped before
                // the comparison.
                if (SBStrUtils.stringEquals(prefix, "DataObjectFormatCount", true))
                    return Integer.toString(list.getCount());
                else {
                    // The upper bound is strict here: reading at the current size is an error, not
                    // an append.
                    if (index < 0 || index >= list.getCount()) {
                        ValueUtils.throwHexError(1048580, "Property index out of bound");
                        return null;
                    }

                    // The documentation references text comes back through trimNullable; the other
                    // texts are returned as stored.
                    TElXMLDataObjectFormat dataObjectFormat = list.getDataObjectFormat(index);

                    // get property value
                    if (SBStrUtils.stringEquals(prefix, "DataObjectFormatObjectReference", true)) 
                        return dataObjectFormat.getObjectReference();
                    else if (SBStrUtils.stringEquals(prefix, "DataObjectFormatMimeType", true)) 
                        return dataObjectFormat.getMimeType();
                    else if (SBStrUtils.stringEquals(prefix, "DataObjectFormatEncoding", true)) 
                        return dataObjectFormat.getEncoding();
                    else if (SBStrUtils.stringEquals(prefix, "DataObjectFormatDescription", true)) 
                        return dataObjectFormat.getDescription();
                    else if (SBStrUtils.stringEquals(prefix, "DataObjectFormatObjectIdentifier", true)) 
                        return dataObjectFormat.getObjectIdentifier().getIdentifier();
                    else if (SBStrUtils.stringEquals(prefix, "DataObjectFormatObjectIdentifierDescription", true)) 
                        return dataObjectFormat.getObjectIdentifier().getDescription();
                    else if (SBStrUtils.stringEquals(prefix, "DataObjectFormatObjectIdentifierDocumentationReferences", true)) 
                        return ValueUtils.trimNullable(dataObjectFormat.getObjectIdentifier().getDocumentationReferences().getText());
                    else if (SBStrUtils.stringEquals(prefix, "DataObjectFormatObjectIdentifierQualifier", true)) {                        
                        // Only stored qualifiers 2 and 3 have names; 1 or any other value reads
                        // back as an empty string.
                        switch ((short)dataObjectFormat.getObjectIdentifier().getIdentifierQualifier()) {
                            case 2:
                                return "OIDAsURN";

                            case 3:
                                return "OIDAsURI";
                        }

                        return "";
                    }
                    else {
                        ValueUtils.throwError(path == null ? "Unknown config property name: " : "Unknown config property name: " + path);
                    }

                }
            }
            catch (OperationException opEx) {
                // OperationException passes through unchanged; other exceptions become code
                // 1048580 "Invalid value" below.
                throw opEx;
            }
            catch (Exception e) {
                CodeUtils.throwError(1048580, "Invalid value", e);
            }
            
        }
        else if (SBStrUtils.stringStartsWith(path, "CommitmentTypeIndication", true)) {
            TElXMLCommitmentTypeIndicationList list = this.commitmentTypeIndications;

            try {
                
                // Same name and index split as in the setter for this prefix.
                if (ValueUtils.hasBrackets(path)) {
                    prefix = ValueUtils.stripBrackets(path);
                    index = ValueUtils.parseBracketValue(path);
                }
                else {
                    prefix = path;
                    index = 0;
                }

                if (SBStrUtils.stringEquals(prefix, "CommitmentTypeIndicationCount", true))
                    return Integer.toString(list.getCount());

                // This check has no else around it, unlike the other two branches, but the count
                // key has already returned above, so the effect is the same.
                if (index < 0 || index >= list.getCount()){
                    ValueUtils.throwHexError(1048580, "Property index out of bound");
                    return null;
                }

                // For the QualifiersXML key, the answer is XMLUtils.joinOuterXml over this item's
                // qualifier list, the reverse of the fragment written by setConfig.
                TElXMLCommitmentTypeIndication commitmentTypeIndication = list.getCommitmentTypeIndication(index);

                // get property value
                if (SBStrUtils.stringEquals(prefix, "CommitmentTypeIndicationAllSignedDataObjects", true)) 
                    return commitmentTypeIndication.getAllSignedDataObjects() ? "True" : "False";
                else if (SBStrUtils.stringEquals(prefix, "CommitmentTypeIndicationObjectReference", true)) 
                    return ValueUtils.trimNullable(commitmentTypeIndication.getObjectReference().getText());
                else if (SBStrUtils.stringEquals(prefix, "CommitmentTypeIndicationIdentifier", true)) 
                    return commitmentTypeIndication.getCommitmentTypeId().getIdentifier();
                else if (SBStrUtils.stringEquals(prefix, "CommitmentTypeIndicationIdentifierDescription", true)) 
                    return commitmentTypeIndication.getCommitmentTypeId().getDescription();
                else if (SBStrUtils.stringEquals(prefix, "CommitmentTypeIndicationIdentifierDocumentationReferences", true)) 
                    return ValueUtils.trimNullable(commitmentTypeIndication.getCommitmentTypeId().getDocumentationReferences().getText());
                else if (SBStrUtils.stringEquals(prefix, "CommitmentTypeIndicationIdentifierQualifier", true)) {
                    
                    // Same reverse mapping as for data object formats: 2 and 3 have names, and
                    // anything else reads as empty.
                    switch ((short)commitmentTypeIndication.getCommitmentTypeId().getIdentifierQualifier()) {
                        case 2:
                            return "OIDAsURN";

                        case 3:
                            return "OIDAsURI";
                    }

                    return "";
                }
                else if (SBStrUtils.stringEquals(prefix, "CommitmentTypeIndicationQualifiersXML", true))
                    return XMLUtils.joinOuterXml(commitmentTypeIndication.getCommitmentTypeQualifiers());
                else
                    ValueUtils.throwError(path == null ? "Unknown config property name: " : "Unknown config property name: " + path);
            }
            catch (OperationException opEx) {
                throw opEx;
            }
            catch (Exception e) {
                CodeUtils.throwError(1048580, "Invalid value", e);
            }
            
        }
        else if (SBStrUtils.stringStartsWith(path, "QualifyingPropertiesReference", true)) {
            // Only the ID and URI names can be read for these references, plus the count.
            TElXMLQualifyingPropertiesReferenceList list = this.qualifyingPropertiesReferences;

            try {
                
                if (ValueUtils.hasBrackets(path)) {
                    prefix = ValueUtils.stripBrackets(path);
                    index = ValueUtils.parseBracketValue(path);
                }
                else {
                    prefix = path;
                    index = 0;
                }

                // Count query, independent of any bracketed index.
                if (SBStrUtils.stringEquals(prefix, "QualifyingPropertiesReferenceCount", true))
                    return Integer.toString(list.getCount());
                else {
                    // Reading requires an existing item; an empty list rejects every index,
                    // including the default 0.
                    if (index < 0 || index >= list.getCount()) {
                        ValueUtils.throwHexError(1048580, "Property index out of bound");
                        return null;
                    }

                    TElXMLQualifyingPropertiesReference qualifyingPropertiesReference = list.getQualifyingPropertiesReference(index);

                    // get property value
                    if (SBStrUtils.stringEquals(prefix, "QualifyingPropertiesReferenceID", true)) 
                        return qualifyingPropertiesReference.getID();
                    else if (SBStrUtils.stringEquals(prefix, "QualifyingPropertiesReferenceURI", true)) 
                        return qualifyingPropertiesReference.getURI();
                    else
                        ValueUtils.throwError(path == null ? "Unknown config property name: " : "Unknown config property name: " + path);
                }
            }
            catch (OperationException opEx) {
                throw opEx;
            }
            catch (Exception e) {
                CodeUtils.throwError(1048580, "Invalid value", e);
            }
        }
        else {
            // Only names outside all three prefixes reach the superclass; the exact names have
            // already returned above.
            return super.getConfig(path);
        }

        // List branches that end without returning a value arrive here and yield null.
        return null;
    }

    /**
     * Copies the scalar settings and the contents of the three lists from another
     * XadesSignatureProperties, then lets the superclass copy its own state. domDocument and store
     * stay as they are on this object.
     */
    @Override
    public void copyFrom(final ConfigurableObject src) {
        // A source of another type is passed to throwInvalidObjectType before any field is read.
        if (!(src instanceof XadesSignatureProperties))
            ValueUtils.throwInvalidObjectType();

        XadesSignatureProperties xsp;

        if (src instanceof XadesSignatureProperties)
            xsp = (XadesSignatureProperties)src;
        else
            xsp = null;

        // Fields are assigned directly, so setProfile and setLevel are bypassed. isEnhancedProfile
        // is copied alongside profile so the two stay consistent with the source.
        this.version = (short)xsp.version;
        this.inclusiveNamespacesPrefixList = xsp.inclusiveNamespacesPrefixList;
        this.useHmacSigning = xsp.useHmacSigning;
        this.keyName = xsp.keyName;

        this.signatureId = xsp.signatureId;
        this.signedInfoId = xsp.signedInfoId;
        this.signatureValueId = xsp.signatureValueId;
        this.keyInfoId = xsp.keyInfoId;

        this.level = xsp.level;
        this.profile = xsp.profile;
        this.isEnhancedProfile = xsp.isEnhancedProfile;

        this.signedPropertiesReferenceId = xsp.signedPropertiesReferenceId;
        this.signedPropertiesId = xsp.signedPropertiesId;

        this.signedSignaturePropertiesId = xsp.signedSignaturePropertiesId;

        this.qualifyingPropertiesId = xsp.qualifyingPropertiesId;
        this.qualifyingPropertiesObjectId = xsp.qualifyingPropertiesObjectId;

        this.claimedRoleText = xsp.claimedRoleText;
        this.claimedRolesXml = xsp.claimedRolesXml;

        // The final lists are filled with assign rather than reassigned, so this object keeps its
        // own list instances.
        this.dataObjectFormats.assign(xsp.dataObjectFormats);
        this.commitmentTypeIndications.assign(xsp.commitmentTypeIndications);
        this.qualifyingPropertiesReferences.assign(xsp.qualifyingPropertiesReferences);

        // Superclass state is copied last, after this class's fields.
        super.copyFrom(src);

    }

    /**
     * True for any name the superclass knows, for the exact keys handled here and for any name
     * under the three list prefixes. Because of the prefix match, a name such as
     * DataObjectFormatFoo counts as a property even though setConfig sends it to the unknown-name
     * error.
     */
    @Override
    public boolean isConfigProperty(final String propName) {
        if (super.isConfigProperty(propName))
            return true;

        if (ValueUtils.equalsIgnoreCaseNullable(propName, "UseHMACSigning") || ValueUtils.equalsIgnoreCaseNullable(propName,"HMACSigningUsed") ||
                ValueUtils.equalsIgnoreCaseNullable(propName,"KeyName") ||
                ValueUtils.equalsIgnoreCaseNullable(propName,"InclusiveNamespacesPrefixList") ||
                ValueUtils.equalsIgnoreCaseNullable(propName,"SignatureID") ||
                ValueUtils.equalsIgnoreCaseNullable(propName,"SignedInfoID") ||
                ValueUtils.equalsIgnoreCaseNullable(propName,"SignatureValueID") ||
                ValueUtils.equalsIgnoreCaseNullable(propName,"KeyInfoID") ||

                ValueUtils.equalsIgnoreCaseNullable(propName,"SignedPropertiesReferenceID") ||
                ValueUtils.equalsIgnoreCaseNullable(propName,"SignedPropertiesID") ||

                ValueUtils.equalsIgnoreCaseNullable(propName,"SignedSignaturePropertiesID") ||

                ValueUtils.equalsIgnoreCaseNullable(propName,"QualifyingPropertiesID") ||
                ValueUtils.equalsIgnoreCaseNullable(propName,"QualifyingPropertiesObjectID")||

                ValueUtils.equalsIgnoreCaseNullable(propName,"ClaimedRoleText") ||
                ValueUtils.equalsIgnoreCaseNullable(propName,"ClaimedRolesXML") ||

                SBStrUtils.stringStartsWith(propName, "DataObjectFormat", true) ||
                SBStrUtils.stringStartsWith(propName, "CommitmentTypeIndication", true) )
            return true;

                
        // Checked separately from the other two prefixes, with the same prefix test.
        if (SBStrUtils.stringStartsWith(propName, "QualifyingPropertiesReference", true))
            return true;

        return false;
    }

    /**
     * Setting the same value returns early and leaves isEnhancedProfile untouched. Otherwise the
     * flag becomes true only for 4: setProfile(4) sets it, and a later setProfile(3) clears it.
     */
    public final void setProfile(int value) {
        if (this.profile == value)
            return;

        this.profile = value;
         
        isEnhancedProfile = value == 4;
    }

    public void setLevel(int value) {
        // Bounds are inclusive: 0 and 28 pass, while -1 and 29 go to the "Unsupported level"
        // error.
        if ((value < 0) || (value > 28))
            ValueUtils.throwHexError(1048580, "Unsupported level");

        this.level = value;
    }

    /**
     * Creates the document on the first call and returns that same instance afterwards, so every
     * commitment type qualifier fragment is built against one document.
     */
    public final TElXMLDOMDocument getDomDocument() { 
        if (domDocument == null) 
            domDocument = new TElXMLDOMDocument();

        return domDocument;
    }

}

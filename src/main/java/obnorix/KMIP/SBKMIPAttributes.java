/*
 * Writes a readable, line-by-line trace of KMIP attribute objects and cryptographic parameter sets
 * to the global dumper held in SBDumper.Dumper, and asks an attribute factory whether a named
 * attribute can occur more than once. Both dump methods first check that dumper and do nothing
 * when it is null or its level ordinal is zero. Every write they make passes the caller's detail
 * level and five prefix strings through unchanged. Output follows one pattern: fixed lines are
 * written at once, while the last line of a section is kept in a local string and written by one
 * shared call at the end of the method. isMultipleAttribute builds a temporary factory and
 * attribute, reads one flag, and frees both in nested finally blocks.
 */
package obnorix.KMIP;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Holds only static methods and no fields, so nothing here keeps state between calls. All output
 * goes through the single dumper reached via SBDumper.Dumper.
 */
public final class SBKMIPAttributes {
    /**
     * Dumps one attribute as labelled text lines. A non-null attribute always gets four header
     * lines (name, index, read-only, multiple), then lines chosen by an instanceof chain over its
     * runtime type. Most branches write their leading fields at once and leave their last field in
     * lMsg for the shared write at the end. The three X.509 branches write everything themselves
     * and return early. A null attribute yields the single line "Attribute: NULL".
     */
    public static final void dumperKMIPAttribute(
            final TSBDumperDetailLevel aDetailLevel,
            final String aObjectPrefix,
            final String aMethodPrefix,
            final String aCustomPrefix,
            final String aStringPrefix,
            final String aSpecificDataPrefix,
            final TElKMIPAttribute aAttribute)
    {
        // The global is read into a local only for the gate below. The writes that follow read
        // SBDumper.Dumper again each time.
        TElDumper lDumper = SBDumper.Dumper;
        // An ordinal of zero counts as dumping switched off. In that case nothing is written, not
        // even the NULL marker, so callers can call this freely without checking the level
        // themselves.
        if (null == lDumper || lDumper.getLevel().fpcOrdinal() == 0)
        {
            return;
        }

        // Starts empty, so the header lines and the first line of each branch, which put lMsg in
        // front of their text, hold only label and value. After that it holds the pending final
        // line that the trailing writeString emits.
        String lMsg = "";
        if (null == aAttribute)
        {
            // For null input this becomes the only output line. The header writes and the type
            // dispatch are skipped, and control falls through to the trailing write.
            lMsg = "Attribute: NULL";
        }
        else
        {
            // These header lines come before the type dispatch, so every non-null attribute shows
            // them in this order, whatever its subtype. lMsg is still empty here, so each line is
            // just label plus value.
            SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                    aSpecificDataPrefix, ((lMsg) + ("Name: ")) + (aAttribute.getName()));
            SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                    aSpecificDataPrefix, ((lMsg) + ("Index: ")) + (SBStrUtils.intToStr(aAttribute.getIndex())));
            SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                    aSpecificDataPrefix, ((lMsg) + ("ReadOnly: ")) + (SBUtils.sbBoolToStr(aAttribute.getReadOnly())));
            SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                    aSpecificDataPrefix, ((lMsg) + ("Multiple: ")) + (SBUtils.sbBoolToStr(aAttribute.getMultiple())));

            /* Write additional info depending on attribute type */
            if (aAttribute instanceof TElKMIPCustomAttribute)
            {
                // Only the first matching instanceof branch runs. If one listed class extends
                // another listed class, the order of this chain decides which branch handles it.
                // Custom attributes print their value directly, as one pending line.
                lMsg = ((lMsg) + ("Value: ")) + (((TElKMIPCustomAttribute) (aAttribute)).getValue());
            }
            else if (aAttribute instanceof TElKMIPStringAttribute)
            {
                lMsg = ((lMsg) + ("Value: ")) + (((TElKMIPStringAttribute) (aAttribute)).getValue());
            }
            else if (aAttribute instanceof TElKMIPNameAttribute)
            {
                // Name attributes produce two lines. The numeric type is written now, and the
                // value is left pending. For example, type 1 and value "k1" give "Type: 1" and
                // then "Value: k1".
                lMsg = ((lMsg) + ("Type: ")) + (SBStrUtils.intToStr(((TElKMIPNameAttribute) (aAttribute)).getNameType()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);
                // Assigned without the old lMsg in front, so the pending line does not repeat the
                // type line that was just written.
                lMsg = ("Value: ") + (((TElKMIPNameAttribute) (aAttribute)).getNameValue());
            }
            else if (aAttribute instanceof TElKMIPIntegerAttribute)
            {
                // Single-field branch. The integer is converted with intToStr and left for the
                // trailing write.
                lMsg = ((lMsg) + ("Value: ")) + (SBStrUtils.intToStr(((TElKMIPIntegerAttribute) (aAttribute)).getValue()));
            }
            else if (aAttribute instanceof TElKMIPCryptographicParametersAttribute)
            {
                // Parameter attributes write twelve fields at once, in a fixed order, and leave
                // the initial counter value as the thirteenth line for the trailing write. The
                // field order matches dumperKMIPCryptographicParameters, except that no
                // "Cryptographic Parameters:" heading is written here.
                lMsg = ((lMsg) + ("Block Cipher Mode: ")) + (SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute) (aAttribute)).getBlockCipherMode()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);

                lMsg = ("Padding Method: ") + (SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute) (aAttribute)).getPaddingMethod()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);

                lMsg = ("Hash Algorithm: ") + (SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute) (aAttribute)).getHashAlgorithm()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);

                lMsg = ("Key Role Type: ") + (SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute) (aAttribute)).getKeyRoleType()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);

                lMsg = ("Digital Signature Algorithm: ") + (SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute) (aAttribute)).getDigitalSignatureAlgorithm()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);

                lMsg = ("Cryptographic Algorithm: ") + (SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute) (aAttribute)).getCryptographicAlgorithm()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);

                lMsg = ("Random IV: ") + (SBUtils.sbBoolToStr(((TElKMIPCryptographicParametersAttribute) (aAttribute)).getRandomIV()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);

                lMsg = ("IV Length: ") + (SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute) (aAttribute)).getIVLength()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);

                lMsg = ("Tag Length: ") + (SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute) (aAttribute)).getTagLength()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);

                lMsg = ("Fixed Field Length: ") + (SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute) (aAttribute)).getFixedFieldLength()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);

                lMsg = ("Invocation Field Length: ") + (SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute) (aAttribute)).getInvocationFieldLength()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);

                lMsg = ("Counter Length: ") + (SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute) (aAttribute)).getCounterLength()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);

                // Last parameter field, left in lMsg so the shared write at the end emits it.
                lMsg = ("Initial Counter Value: ") + (SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute) (aAttribute)).getInitialCounterValue()));
            }
            else if (aAttribute instanceof TElKMIPCryptographicDomainParametersAttribute)
            {
                // Two lines: the Q length is written now, and the recommended curve is kept as the
                // pending line.
                lMsg = ((lMsg) + ("Q Length: ")) + (SBStrUtils.intToStr(((TElKMIPCryptographicDomainParametersAttribute) (aAttribute)).getQLength()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);
                lMsg = ("Recommended Curve: ") + (SBStrUtils.intToStr(((TElKMIPCryptographicDomainParametersAttribute) (aAttribute)).getRecommendedCurve()));
            }
            else if (aAttribute instanceof TElKMIPX509CertificateIdentifierAttribute)
            {
                // Each byte field gets a label line and then a binary block. The length is
                // computed as 0 when the getter returns null, so writeBinary is given a zero count
                // instead of a null array being read for its length. The getter is called up to
                // three times per field.
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, "Issuer Distinguished Name:");
                SBDumper.Dumper.writeBinary(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, ((TElKMIPX509CertificateIdentifierAttribute) (aAttribute)).getIssuerDistinguishedName(),
                        0, ((TElKMIPX509CertificateIdentifierAttribute) (aAttribute)).getIssuerDistinguishedName() != null ? (((TElKMIPX509CertificateIdentifierAttribute) (aAttribute)).getIssuerDistinguishedName()).length : 0);
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, "Certificate Serial Number:");
                SBDumper.Dumper.writeBinary(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, ((TElKMIPX509CertificateIdentifierAttribute) (aAttribute)).getCertificateSerialNumber(),
                        0, ((TElKMIPX509CertificateIdentifierAttribute) (aAttribute)).getCertificateSerialNumber() != null ? (((TElKMIPX509CertificateIdentifierAttribute) (aAttribute)).getCertificateSerialNumber()).length : 0);
                // Returning here skips the trailing write. lMsg is still empty at this point, so
                // that write would otherwise add a blank line after the binary dump.
                return;
            }
            else if (aAttribute instanceof TElKMIPX509CertificateSubjectAttribute)
            {
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, "Subject Distinguished Name:");
                SBDumper.Dumper.writeBinary(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, ((TElKMIPX509CertificateSubjectAttribute) (aAttribute)).getSubjectDistinguishedName(),
                        0, ((TElKMIPX509CertificateSubjectAttribute) (aAttribute)).getSubjectDistinguishedName() != null ? (((TElKMIPX509CertificateSubjectAttribute) (aAttribute)).getSubjectDistinguishedName()).length : 0);
                // The inclusive bound stop = count - 1 covers indices 0 through count - 1. With a
                // count of 0, stop is -1 and no alternative names are written. With a count of 2,
                // indices 0 and 1 each give a label line and a binary block.
                for (int i = 0, stop = ((TElKMIPX509CertificateSubjectAttribute) (aAttribute)).getSubjectAlternativeNameCount() - 1; i <= stop; ++i)
                {
                    SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                            aSpecificDataPrefix, "Subject Alternative Name:");
                    SBDumper.Dumper.writeBinary(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                            aSpecificDataPrefix, ((TElKMIPX509CertificateSubjectAttribute) (aAttribute)).getSubjectAlternativeNames(i),
                            0, ((TElKMIPX509CertificateSubjectAttribute) (aAttribute)).getSubjectAlternativeNames(i) != null ? (((TElKMIPX509CertificateSubjectAttribute) (aAttribute)).getSubjectAlternativeNames(i)).length : 0);
                }
                // Returns early for the same reason as the identifier branch: everything is
                // already written and lMsg is empty.
                return;
            }
            else if (aAttribute instanceof TElKMIPX509CertificateIssuerAttribute)
            {
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, "Issuer Distinguished Name:");
                SBDumper.Dumper.writeBinary(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, ((TElKMIPX509CertificateIssuerAttribute) (aAttribute)).getIssuerDistinguishedName(),
                        0, ((TElKMIPX509CertificateIssuerAttribute) (aAttribute)).getIssuerDistinguishedName() != null ? (((TElKMIPX509CertificateIssuerAttribute) (aAttribute)).getIssuerDistinguishedName()).length : 0);
                // Same loop shape as the subject branch, over issuer alternative names. A count of
                // 0 writes only the issuer distinguished name block.
                for (int i = 0, stop = ((TElKMIPX509CertificateIssuerAttribute) (aAttribute)).getIssuerAlternativeNameCount() - 1; i <= stop; ++i)
                {
                    SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                            aSpecificDataPrefix, "Issuer Alternative Name:");
                    SBDumper.Dumper.writeBinary(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                            aSpecificDataPrefix, ((TElKMIPX509CertificateIssuerAttribute) (aAttribute)).getIssuerAlternativeNames(i),
                            0, ((TElKMIPX509CertificateIssuerAttribute) (aAttribute)).getIssuerAlternativeNames(i) != null ? (((TElKMIPX509CertificateIssuerAttribute) (aAttribute)).getIssuerAlternativeNames(i)).length : 0);
                }
                // Early return, because no pending line exists for this branch.
                return;
            }
            else if (aAttribute instanceof TElKMIPDigestAttribute)
            {
                // Digest output order is hash algorithm line, "Digest Value:" label, binary digest
                // bytes (count 0 if null), and finally the key format type as the pending line.
                lMsg = ((lMsg) + ("Hash Algorithm: ")) + (SBStrUtils.intToStr(((TElKMIPDigestAttribute) (aAttribute)).getHashAlgorithm()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, "Digest Value:");
                SBDumper.Dumper.writeBinary(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, ((TElKMIPDigestAttribute) (aAttribute)).getDigestValue(), 0, ((TElKMIPDigestAttribute) (aAttribute)).getDigestValue() != null ? (((TElKMIPDigestAttribute) (aAttribute)).getDigestValue()).length : 0);
                lMsg = ("Key Format Type: ") + (SBStrUtils.intToStr(((TElKMIPDigestAttribute) (aAttribute)).getKeyFormatType()));
            }
            else if (aAttribute instanceof TElKMIPUsageLimitsAttribute)
            {
                // Usage limits write total and count at once. The unit is left pending, which
                // gives three lines in all.
                lMsg = ((lMsg) + ("Usage Limits Total: ")) + (SBStrUtils.intToStr(((TElKMIPUsageLimitsAttribute) (aAttribute)).getULTotal()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);
                lMsg = ("Usage Limits Count: ") + (SBStrUtils.intToStr(((TElKMIPUsageLimitsAttribute) (aAttribute)).getULCount()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);
                lMsg = ("Usage Limits Unit: ") + (SBStrUtils.intToStr(((TElKMIPUsageLimitsAttribute) (aAttribute)).getULUnit()));
            }
            else if (aAttribute instanceof TElKMIPDateTimeAttribute)
            {
                // The date-time value is formatted by SBDateUtils.dateTimeToString before it
                // becomes the pending line.
                lMsg = ((lMsg) + ("Value: ")) + (SBDateUtils.dateTimeToString(((TElKMIPDateTimeAttribute) (aAttribute)).getValue()));
            }
            else if (aAttribute instanceof TElKMIPRevocationReasonAttribute)
            {
                // The numeric reason code is written now, and the free-text message becomes the
                // pending line.
                lMsg = ((lMsg) + ("Revocation Reason Code: ")) + (SBStrUtils.intToStr(((TElKMIPRevocationReasonAttribute) (aAttribute)).getReasonCode()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);
                lMsg = ("Revocation Message: ") + (((TElKMIPRevocationReasonAttribute) (aAttribute)).getMessage());
            }
            else if (aAttribute instanceof TElKMIPBooleanAttribute)
            {
                // Boolean values are rendered through sbBoolToStr, as the ReadOnly and Multiple
                // header lines are.
                lMsg = ((lMsg) + ("Value: ")) + (SBUtils.sbBoolToStr(((TElKMIPBooleanAttribute) (aAttribute)).getValue()));
            }
            else if (aAttribute instanceof TElKMIPLinkAttribute)
            {
                // The link type is written as a number. The linked object identifier is the
                // pending line.
                lMsg = ((lMsg) + ("Link Type: ")) + (SBStrUtils.intToStr(((TElKMIPLinkAttribute) (aAttribute)).getLinkType()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);
                lMsg = ("Object Identifier: ") + (((TElKMIPLinkAttribute) (aAttribute)).getObjectIdentifier());
            }
            else if (aAttribute instanceof TElKMIPApplicationSpecificInformationAttribute)
            {
                // The namespace line is written at once, and the application data string is left
                // pending.
                lMsg = ((lMsg) + ("Application Namespace: ")) + (((TElKMIPApplicationSpecificInformationAttribute) (aAttribute)).getApplicationNamespace());
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);
                lMsg = ("Application Data: ") + (((TElKMIPApplicationSpecificInformationAttribute) (aAttribute)).getApplicationData());
            }
            else if (aAttribute instanceof TElKMIPAlternativeNameAttribute)
            {
                // Same two-line layout as the Name branch: numeric type first, value pending.
                lMsg = ((lMsg) + ("Type: ")) + (SBStrUtils.intToStr(((TElKMIPAlternativeNameAttribute) (aAttribute)).getNameType()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);
                lMsg = ("Value: ") + (((TElKMIPAlternativeNameAttribute) (aAttribute)).getNameValue());
            }
            else if (aAttribute instanceof TElKMIPKeyValueLocationAttribute)
            {
                // The numeric location type is written now, and the location value string is the
                // pending line.
                lMsg = ((lMsg) + ("Location Type: ")) + (SBStrUtils.intToStr(((TElKMIPKeyValueLocationAttribute) (aAttribute)).getLocationType()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);
                lMsg = ("Location Value: ") + (((TElKMIPKeyValueLocationAttribute) (aAttribute)).getLocationValue());
            }
            else if (aAttribute instanceof TElKMIPRNGParametersAttribute)
            {
                // RNG parameters write seven fields at once, in the order shown. Prediction
                // resistance, rendered as a boolean, is kept as the eighth and pending line.
                lMsg = ((lMsg) + ("RNG Algorithm: ")) + (SBStrUtils.intToStr(((TElKMIPRNGParametersAttribute) (aAttribute)).getRNGAlgorithm()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);
                lMsg = ("Cryptographic Algorithm: ") + (SBStrUtils.intToStr(((TElKMIPRNGParametersAttribute) (aAttribute)).getCryptographicAlgorithm()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);
                lMsg = ("Cryptographic Length: ") + (SBStrUtils.intToStr(((TElKMIPRNGParametersAttribute) (aAttribute)).getCryptographicLength()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);
                lMsg = ("Hash Algorithm: ") + (SBStrUtils.intToStr(((TElKMIPRNGParametersAttribute) (aAttribute)).getHashAlgorithm()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);
                lMsg = ("DRBG Algorithm: ") + (SBStrUtils.intToStr(((TElKMIPRNGParametersAttribute) (aAttribute)).getDRBGAlgorithm()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);
                lMsg = ("Recommended Curve: ") + (SBStrUtils.intToStr(((TElKMIPRNGParametersAttribute) (aAttribute)).getRecommendedCurve()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);
                lMsg = ("FIPS186 Variation: ") + (SBStrUtils.intToStr(((TElKMIPRNGParametersAttribute) (aAttribute)).getFIPS186Variation()));
                SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                        aSpecificDataPrefix, lMsg);
                lMsg = ("PredictionResistance: ") + (SBUtils.sbBoolToStr(((TElKMIPRNGParametersAttribute) (aAttribute)).getPredictionResistance()));
            }
            else
            {
                // Any attribute type not matched above still gets the four header lines, followed
                // by this fixed text as its only extra line.
                lMsg = ((lMsg) + ("Unknowm type of Attribute"));
            }
        }

        // Single shared write for every path that did not return early. It emits the NULL marker,
        // the last field of the matched branch, or the fallback text.
        SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                aSpecificDataPrefix, lMsg);
    }


    /**
     * Dumps a cryptographic parameter set using the same gate and the same pending-line pattern as
     * dumperKMIPAttribute. Null input gives one "Cryptographic Parameters: NULL" line. Otherwise a
     * heading line comes first, then thirteen field lines, the last of them through the trailing
     * write.
     */
    public static final void dumperKMIPCryptographicParameters(
            final TSBDumperDetailLevel aDetailLevel,
            final String aObjectPrefix,
            final String aMethodPrefix,
            final String aCustomPrefix,
            final String aStringPrefix,
            final String aSpecificDataPrefix,
            final TElKMIPCryptographicParameters aCP)
    {
        TElDumper lDumper = SBDumper.Dumper;
        // A level ordinal of zero disables output, so nothing at all is written, including the
        // NULL marker.
        if (null == lDumper || lDumper.getLevel().fpcOrdinal() == 0)
        {
            return;
        }

        String lMsg = "";
        if (null == aCP)
        {
            lMsg = "Cryptographic Parameters: NULL";
        }
        else
        {
            // The heading is written as a separate line before any field, so the lines below can
            // be read as one group in the dump.
            SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                    aSpecificDataPrefix, "Cryptographic Parameters:");

            // lMsg is empty here, so this line is only the label and the converted value. The
            // later fields are assigned without the lMsg prefix.
            lMsg = ((lMsg) + ("Block Cipher Mode: ")) + (SBStrUtils.intToStr(aCP.getBlockCipherMode()));
            SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                    aSpecificDataPrefix, lMsg);

            lMsg = ("Padding Method: ") + (SBStrUtils.intToStr(aCP.getPaddingMethod()));
            SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                    aSpecificDataPrefix, lMsg);

            lMsg = ("Hash Algorithm: ") + (SBStrUtils.intToStr(aCP.getHashAlgorithm()));
            SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                    aSpecificDataPrefix, lMsg);

            lMsg = ("Key Role Type: ") + (SBStrUtils.intToStr(aCP.getKeyRoleType()));
            SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                    aSpecificDataPrefix, lMsg);

            lMsg = ("Digital Signature Algorithm: ") + (SBStrUtils.intToStr(aCP.getDigitalSignatureAlgorithm()));
            SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                    aSpecificDataPrefix, lMsg);

            lMsg = ("Cryptographic Algorithm: ") + (SBStrUtils.intToStr(aCP.getCryptographicAlgorithm()));
            SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                    aSpecificDataPrefix, lMsg);

            // The only boolean field in the set, rendered through sbBoolToStr. The other fields
            // are integers passed through intToStr.
            lMsg = ("Random IV: ") + (SBUtils.sbBoolToStr(aCP.getRandomIV()));
            SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                    aSpecificDataPrefix, lMsg);

            lMsg = ("IV Length: ") + (SBStrUtils.intToStr(aCP.getIVLength()));
            SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                    aSpecificDataPrefix, lMsg);

            lMsg = ("Tag Length: ") + (SBStrUtils.intToStr(aCP.getTagLength()));
            SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                    aSpecificDataPrefix, lMsg);

            lMsg = ("Fixed Field Length: ") + (SBStrUtils.intToStr(aCP.getFixedFieldLength()));
            SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                    aSpecificDataPrefix, lMsg);

            lMsg = ("Invocation Field Length: ") + (SBStrUtils.intToStr(aCP.getInvocationFieldLength()));
            SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                    aSpecificDataPrefix, lMsg);

            lMsg = ("Counter Length: ") + (SBStrUtils.intToStr(aCP.getCounterLength()));
            SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                    aSpecificDataPrefix, lMsg);

            // Last field, kept in lMsg rather than written here, so that the shared write below
            // handles both the null and the non-null path.
            lMsg = ("Initial Counter Value: ") + (SBStrUtils.intToStr(aCP.getInitialCounterValue()));
        }
        // Emits either the NULL marker or the initial counter value line.
        SBDumper.Dumper.writeString(aDetailLevel, aObjectPrefix, aMethodPrefix, aCustomPrefix, aStringPrefix,
                aSpecificDataPrefix, lMsg);
    }


    /**
     * Answers whether a named attribute allows multiple instances. It asks a fresh factory to
     * create an attribute for the name and returns that instance's getMultiple flag. Nothing is
     * cached, so each call builds and frees a new factory and attribute.
     */
    public static final boolean isMultipleAttribute(final String aAttribute)
    {
        TElKMIPAttributeFactory lFactory = new TElKMIPAttributeFactory();
        try
        {
            // The attribute is created inside the outer try, so the factory is freed even if
            // createInstance throws.
            TElKMIPAttribute lAttr = lFactory.createInstance(aAttribute);
            try
            {
                // The return value is computed before the inner finally runs, so freeing the
                // attribute cannot change the result.
                return lAttr.getMultiple();
            }
            finally
            {
                // freeAndNil takes an Object array, so the reference is wrapped in a one-element
                // array. The call can clear only that array slot, not the local variable lAttr.
                Object[] lAttr_ = {lAttr};
                SBUtils.freeAndNil(lAttr_);
            }
        }
        finally
        {
            // Runs after the inner finally, so the attribute is always freed before the factory
            // that created it, whether the call returns or throws.
            Object[] lFactory_ = {lFactory};
            SBUtils.freeAndNil(lFactory_);
        }
    }
}

/*
 * Turns KMIP attribute objects and cryptographic parameter sets into lines of text for the shared
 * diagnostic dumper held in SBDumper.Dumper. Both methods first check that a dumper is installed
 * and that its own level has a nonzero ordinal, and do nothing otherwise. For an attribute, four
 * common fields are written first. A chain of type tests then picks one branch, which writes the
 * fields of that concrete attribute class. Byte arrays go through writeBinary, while numbers,
 * flags and dates are turned into text first. Each output line carries the caller's Level,
 * Component, Section, Subsection and Item unchanged, so the caller decides where the lines are
 * filed.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Holds only static helpers and keeps no instance state, and every call reads the shared dumper
 * afresh, so the class needs no setup and no particular call order.
 */
public final class SBKMIPAttributes
{
      /**
       * Writes one attribute as a series of labelled lines. The first five arguments are handed to
       * every writeString and writeBinary call unchanged; only the text varies. A null Attribute
       * yields one line and no further access, so callers may pass null. A non-null attribute gets
       * the four shared fields followed by its type-specific block; a boolean attribute, for
       * example, produces five lines: Name, Index, ReadOnly, Multiple and Value.
       */
      public static final void dumperKMIPAttribute(TSBDumperDetailLevel Level , String Component , String Section , String Subsection , String Item , TElKMIPAttribute Attribute)
      {
        // The static field is read once into a local for the gate test; the writes below go
        // through SBDumper.Dumper directly.
        TElDumper dumper = SBDumper.Dumper;
        // Both conditions must hold. With no dumper installed, or with the dumper's own level at
        // ordinal zero, the method returns without touching Attribute, so no formatting work is
        // done when dumping is off. The Level argument plays no part in this test; it only travels
        // with each written line.
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
        {
          // Null is handled before any getter is called, which keeps the header lines below from
          // throwing on a missing attribute.
          if (Attribute == null)
          {
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Attribute: NULL");
          }
          else
          {
    
             // These four lines are written for every non-null attribute, whatever its type,
             // including types the chain below does not recognise. Index goes through intToStr and
             // the two flags through sbBoolToStr.
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Name: " + Attribute.getName());
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Index: " + SBStrUtils.intToStr(Attribute.getIndex()));
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "ReadOnly: " + SBUtils.sbBoolToStr(Attribute.getReadOnly()));
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Multiple: " + SBUtils.sbBoolToStr(Attribute.getMultiple()));
    

    
            // The type tests run in a fixed order, and only the first match writes anything,
            // because each further test sits in the else path of the one before. If one of these
            // classes extends another listed earlier, the earlier branch wins and the subclass's
            // extra fields are not written. A new type must therefore be tested before any of its
            // supertypes in this chain.
            if (!(Attribute instanceof TElKMIPCommonAttribute))
            {
                if (!(Attribute instanceof TElKMIPStringAttribute))
                {
                    if (!(Attribute instanceof TElKMIPNameAttribute))
                    {
                        if (!(Attribute instanceof TElKMIPIntegerAttribute))
                        {
                            if (!(Attribute instanceof TElKMIPCryptographicParametersAttribute))
                            {
                                if (!(Attribute instanceof TElKMIPCryptographicDomainParametersAttribute))
                                {
                                    // The three certificate-related types use positive checks, so
                                    // their output sits inside the if rather than the else, unlike
                                    // the negated tests around them.
                                    if (Attribute instanceof TElKMIPX509CertificateIdentifierAttribute)
                                    {
                                      SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Issuer Distinguished Name:");
                                      // The length argument is the array's length, or 0 when the
                                      // getter returns null, so the range handed to writeBinary
                                      // starts at 0 and never runs past the array. A 20-byte
                                      // issuer name gives offset 0 and length 20, while a missing
                                      // one gives length 0. The getter is called up to three times
                                      // for this one line.
                                      SBDumper.Dumper.writeBinary(Level , Component , Section , Subsection , Item , ((TElKMIPX509CertificateIdentifierAttribute)(Attribute)).getIssuerDistinguishedName() , 0 , ((((TElKMIPX509CertificateIdentifierAttribute)(Attribute)).getIssuerDistinguishedName() == null) ? 0 : ((TElKMIPX509CertificateIdentifierAttribute)(Attribute)).getIssuerDistinguishedName().length));
    
                                      SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Certificate Serial Number:");
                                      // Same null-to-zero length rule as the issuer name; the
                                      // label line is written first so the binary block appears
                                      // under its heading.
                                      SBDumper.Dumper.writeBinary(Level , Component , Section , Subsection , Item , ((TElKMIPX509CertificateIdentifierAttribute)(Attribute)).getCertificateSerialNumber() , 0 , ((((TElKMIPX509CertificateIdentifierAttribute)(Attribute)).getCertificateSerialNumber() == null) ? 0 : ((TElKMIPX509CertificateIdentifierAttribute)(Attribute)).getCertificateSerialNumber().length));
    
                                    }
                                    else
                                    {
                                        // Subject data is one distinguished name followed by any
                                        // number of alternative names, each written as a label
                                        // line and a binary block.
                                        if (Attribute instanceof TElKMIPX509CertificateSubjectAttribute)
                                        {
                                          SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Subject Distinguished Name:");
                                          SBDumper.Dumper.writeBinary(Level , Component , Section , Subsection , Item , ((TElKMIPX509CertificateSubjectAttribute)(Attribute)).getSubjectDistinguishedName() , 0 , ((((TElKMIPX509CertificateSubjectAttribute)(Attribute)).getSubjectDistinguishedName() == null) ? 0 : ((TElKMIPX509CertificateSubjectAttribute)(Attribute)).getSubjectDistinguishedName().length));
    
                                          // The bound is the count minus one, and the loop runs
                                          // while i is at most that bound. A count of 3 visits 0,
                                          // 1 and 2, and a count of 0 gives a bound of -1, so no
                                          // alternative names are written. The count is read once,
                                          // when stop is set.
                                          for (int i = 0, stop = ((TElKMIPX509CertificateSubjectAttribute)(Attribute)).getSubjectAlternativeNameCount() - 1; i <= stop; i++)
                                          {
                                            SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Subject Alternative Name:");
                                            // Each alternative name gets its own heading line, so
                                            // three names produce six lines in all. A null entry
                                            // is written as a zero-length block rather than
                                            // skipped.
                                            SBDumper.Dumper.writeBinary(Level , Component , Section , Subsection , Item , ((TElKMIPX509CertificateSubjectAttribute)(Attribute)).getSubjectAlternativeName(i) , 0 , ((((TElKMIPX509CertificateSubjectAttribute)(Attribute)).getSubjectAlternativeName(i) == null) ? 0 : ((TElKMIPX509CertificateSubjectAttribute)(Attribute)).getSubjectAlternativeName(i).length));
    
                                          }

                                        }
                                        else
                                        {
                                            // Issuer data mirrors the subject branch above: the
                                            // distinguished name first, then each issuer
                                            // alternative name under its own heading.
                                            if (Attribute instanceof TElKMIPX509CertificateIssuerAttribute)
                                            {
                                              SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Issuer Distinguished Name:");
                                              SBDumper.Dumper.writeBinary(Level , Component , Section , Subsection , Item , ((TElKMIPX509CertificateIssuerAttribute)(Attribute)).getIssuerDistinguishedName() , 0 , ((((TElKMIPX509CertificateIssuerAttribute)(Attribute)).getIssuerDistinguishedName() == null) ? 0 : ((TElKMIPX509CertificateIssuerAttribute)(Attribute)).getIssuerDistinguishedName().length));
    
                                              // Same inclusive bound as the subject loop: a count
                                              // of 0 gives stop = -1 and writes nothing here.
                                              for (int i = 0, stop = ((TElKMIPX509CertificateIssuerAttribute)(Attribute)).getIssuerAlternativeNameCount() - 1; i <= stop; i++)
                                              {
                                                SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Issuer Alternative Name:");
                                                SBDumper.Dumper.writeBinary(Level , Component , Section , Subsection , Item , ((TElKMIPX509CertificateIssuerAttribute)(Attribute)).getIssuerAlternativeName(i) , 0 , ((((TElKMIPX509CertificateIssuerAttribute)(Attribute)).getIssuerAlternativeName(i) == null) ? 0 : ((TElKMIPX509CertificateIssuerAttribute)(Attribute)).getIssuerAlternativeName(i).length));
    
                                              }

                                            }
                                            else
                                            {
                                                // From here the chain returns to negated tests. Each
                                                // listed type's output lives in an else branch
                                                // further down, and the innermost if holds the
                                                // fallback for any type not listed.
                                                if (!(Attribute instanceof TElKMIPDigestAttribute))
                                                {
                                                    if (!(Attribute instanceof TElKMIPUsageLimitsAttribute))
                                                    {
                                                        if (!(Attribute instanceof TElKMIPDateTimeAttribute))
                                                        {
                                                            if (!(Attribute instanceof TElKMIPRevocationReasonAttribute))
                                                            {
                                                                if (!(Attribute instanceof TElKMIPBooleanAttribute))
                                                                {
                                                                    if (!(Attribute instanceof TElKMIPLinkAttribute))
                                                                    {
                                                                        if (!(Attribute instanceof TElKMIPApplicationSpecificInformationAttribute))
                                                                        {
                                                                            if (!(Attribute instanceof TElKMIPAlternativeNameAttribute))
                                                                            {
                                                                                if (!(Attribute instanceof TElKMIPKeyValueLocationAttribute))
                                                                                {
                                                                                    if (!(Attribute instanceof TElKMIPRNGParametersAttribute))
                                                                                    {
                                                                                      // Reached only when the attribute matched none of
                                                                                      // the tested types. The four shared header lines
                                                                                      // have already been written, so the output still
                                                                                      // shows the attribute's name and index.
                                                                                      SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Unknowm type of Attribute");
    
                                                                                    }
                                                                                    else
                                                                                    {
                                                                                      // The RNG settings are written as raw integers
                                                                                      // through intToStr, so the dump shows stored numeric
                                                                                      // codes rather than names; a stored code of 3, for
                                                                                      // example, appears as the text 3.
                                                                                      SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "RNG Algorithm: " + SBStrUtils.intToStr(((TElKMIPRNGParametersAttribute)(Attribute)).getRNGAlgorithm()));
                                                                                      SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Cryptographic Algorithm: " + SBStrUtils.intToStr(((TElKMIPRNGParametersAttribute)(Attribute)).getCryptographicAlgorithm()));
                                                                                      SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Cryptographic Length: " + SBStrUtils.intToStr(((TElKMIPRNGParametersAttribute)(Attribute)).getCryptographicLength()));
                                                                                      SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Hashing Algorithm: " + SBStrUtils.intToStr(((TElKMIPRNGParametersAttribute)(Attribute)).getHashingAlgorithm()));
                                                                                      SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "DRBG Algorithm: " + SBStrUtils.intToStr(((TElKMIPRNGParametersAttribute)(Attribute)).getDRBGAlgorithm()));
                                                                                      SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Recommended Curve: " + SBStrUtils.intToStr(((TElKMIPRNGParametersAttribute)(Attribute)).getRecommendedCurve()));
                                                                                      SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "FIPS186 Variation: " + SBStrUtils.intToStr(((TElKMIPRNGParametersAttribute)(Attribute)).getFIPS186Variation()));
                                                                                      // The one boolean in this block goes through
                                                                                      // sbBoolToStr, like the header flags, so flag text
                                                                                      // looks the same throughout the dump.
                                                                                      SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "PredictionResistance: " + SBUtils.sbBoolToStr(((TElKMIPRNGParametersAttribute)(Attribute)).getPredictionResistance()));
    
                                                                                    }
    
                                                                                }
                                                                                else
                                                                                {
                                                                                  // The location type is numeric. The value is
                                                                                  // concatenated as it is, and Java string
                                                                                  // concatenation prints a null value as the word null
                                                                                  // instead of throwing.
                                                                                  SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Location Type: " + SBStrUtils.intToStr(((TElKMIPKeyValueLocationAttribute)(Attribute)).getLocationType()));
                                                                                  SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Location Value: " + ((TElKMIPKeyValueLocationAttribute)(Attribute)).getLocationValue());
    
                                                                                }
    
                                                                            }
                                                                            else
                                                                            {
                                                                              // The name type goes through intToStr while the
                                                                              // value is appended directly, so a null value shows
                                                                              // as null.
                                                                              SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Type: " + SBStrUtils.intToStr(((TElKMIPAlternativeNameAttribute)(Attribute)).getNameType()));
                                                                              SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Value: " + ((TElKMIPAlternativeNameAttribute)(Attribute)).getNameValue());
    
                                                                            }

                                                                        }
                                                                        else
                                                                        {
                                                                          // Both application fields are appended directly to
                                                                          // their labels, with no conversion or escaping.
                                                                          SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Application Namespace: " + ((TElKMIPApplicationSpecificInformationAttribute)(Attribute)).getApplicationNamespace());
                                                                          SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Application Data: " + ((TElKMIPApplicationSpecificInformationAttribute)(Attribute)).getApplicationData());
    
                                                                        }
    
                                                                    }
                                                                    else
                                                                    {
                                                                      // The link type is a number; the object identifier
                                                                      // is appended as text, and a null identifier shows
                                                                      // as null.
                                                                      SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Link Type: " + SBStrUtils.intToStr(((TElKMIPLinkAttribute)(Attribute)).getLinkType()));
                                                                      SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Object Identifier: " + ((TElKMIPLinkAttribute)(Attribute)).getObjectIdentifier());
    
                                                                    }
    
                                                                }
                                                                else
                                                                {
                                                                  // A boolean attribute writes exactly one value line
                                                                  // after the header.
                                                                  SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Value: " + SBUtils.sbBoolToStr(((TElKMIPBooleanAttribute)(Attribute)).getValue()));
    
                                                                }
    
                                                            }
                                                            else
                                                            {
                                                              // The reason code is numeric; the message is
                                                              // appended as it is and may show as null.
                                                              SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Revocation Reason Code: " + SBStrUtils.intToStr(((TElKMIPRevocationReasonAttribute)(Attribute)).getReasonCode()));
                                                              SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Revocation Message: " + ((TElKMIPRevocationReasonAttribute)(Attribute)).getMessage());
    
                                                            }
    
                                                        }
                                                        else
                                                        {
                                                          // The date is turned into text by
                                                          // SBUtils.dateTimeToString, so its layout is
                                                          // whatever that helper produces.
                                                          SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Value: " + SBUtils.dateTimeToString(((TElKMIPDateTimeAttribute)(Attribute)).getValue()));
    
                                                        }
    
                                                    }
                                                    else
                                                    {
                                                      // All three usage-limit fields are integers, written
                                                      // in the order total, count, unit.
                                                      SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Usage Limits Total: " + SBStrUtils.intToStr(((TElKMIPUsageLimitsAttribute)(Attribute)).getULTotal()));
                                                      SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Usage Limits Count: " + SBStrUtils.intToStr(((TElKMIPUsageLimitsAttribute)(Attribute)).getULCount()));
                                                      SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Usage Limits Unit: " + SBStrUtils.intToStr(((TElKMIPUsageLimitsAttribute)(Attribute)).getULUnit()));
    
                                                    }
    
                                                }
                                                else
                                                {
                                                  // Digest output mixes text and binary: the algorithm
                                                  // code, a heading, the raw digest bytes, then the
                                                  // key format code.
                                                  SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Hashing Algorithm: " + SBStrUtils.intToStr(((TElKMIPDigestAttribute)(Attribute)).getHashingAlgorithm()));
                                                  SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Digest Value:");
                                                  // A null digest gives length 0; a 32-byte digest
                                                  // gives offset 0 and length 32.
                                                  SBDumper.Dumper.writeBinary(Level , Component , Section , Subsection , Item , ((TElKMIPDigestAttribute)(Attribute)).getDigestValue() , 0 , ((((TElKMIPDigestAttribute)(Attribute)).getDigestValue() == null) ? 0 : ((TElKMIPDigestAttribute)(Attribute)).getDigestValue().length));
                                                  SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Key Format Type: " + SBStrUtils.intToStr(((TElKMIPDigestAttribute)(Attribute)).getKeyFormatType()));
    
                                                }
    
                                            }
    
                                        }
    
                                    }
    
                                }
                                else
                                {
                                  // Domain parameters write only these two integer fields.
                                  SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Q Length: " + SBStrUtils.intToStr(((TElKMIPCryptographicDomainParametersAttribute)(Attribute)).getQLength()));
                                  SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Recommended Curve: " + SBStrUtils.intToStr(((TElKMIPCryptographicDomainParametersAttribute)(Attribute)).getRecommendedCurve()));
    
                                }
    
                            }
                            else
                            {
                              // These thirteen lines use the same labels and order as
                              // dumperKMIPCryptographicParameters below, so both dumps of
                              // cryptographic parameters read alike. Keeping them matching means
                              // changing both places together.
                              SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Block Cipher Mode: " + SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute)(Attribute)).getBlockCipherMode()));
                              SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Padding Method: " + SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute)(Attribute)).getPaddingMethod()));
                              SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Hashing Algorithm: " + SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute)(Attribute)).getHashingAlgorithm()));
                              SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Key Role Type: " + SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute)(Attribute)).getKeyRoleType()));
                              SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Digital Signature Algorithm: " + SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute)(Attribute)).getDigitalSignatureAlgorithm()));
                              SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Cryptographic Algorithm: " + SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute)(Attribute)).getCryptographicAlgorithm()));
                              SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Random IV: " + SBUtils.sbBoolToStr(((TElKMIPCryptographicParametersAttribute)(Attribute)).getRandomIV()));
                              SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "IV Length: " + SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute)(Attribute)).getIVLength()));
                              SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Tag Length: " + SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute)(Attribute)).getTagLength()));
                              SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Fixed Field Length: " + SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute)(Attribute)).getFixedFieldLength()));
                              SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Invocation Field Length: " + SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute)(Attribute)).getInvocationFieldLength()));
                              SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Counter Length: " + SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute)(Attribute)).getCounterLength()));
                              SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Initial Counter Value: " + SBStrUtils.intToStr(((TElKMIPCryptographicParametersAttribute)(Attribute)).getInitialCounterValue()));
    
                            }
    
                        }
                        else
                        {
                          // Integer attributes write one value line after the header.
                          SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Value: " + SBStrUtils.intToStr(((TElKMIPIntegerAttribute)(Attribute)).getValue()));
    
                        }
    
                    }
                    else
                    {
                      // A name attribute writes its numeric type and then its text value. This
                      // branch and the alternative-name branch both use the Type and Value labels.
                      SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Type: " + SBStrUtils.intToStr(((TElKMIPNameAttribute)(Attribute)).getNameType()));
                      SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Value: " + ((TElKMIPNameAttribute)(Attribute)).getNameValue());
    
                    }
    
                }
                else
                {
                  // For a string attribute the value is appended directly, with null shown as
                  // null.
                  SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Value: " + ((TElKMIPStringAttribute)(Attribute)).getValue());
    
                }
    
            }
            else
            {
              // This branch belongs to the first type tested. Any attribute that is an instance of
              // TElKMIPCommonAttribute ends here, even if it is also an instance of a type tested
              // later. Its getValue result is concatenated directly, so the text is the string
              // conversion of whatever that getter returns.
              SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Value: " + ((TElKMIPCommonAttribute)(Attribute)).getValue());
    
            }
    
          }
    
        }
        
      }
    
      /**
       * Writes a standalone cryptographic parameter set, with the same gate and argument passing
       * as dumperKMIPAttribute. There are no name, index or flag lines. A heading line comes first
       * and the thirteen fields follow, so a non-null set yields fourteen lines and a null one
       * yields one.
       */
      public static final void dumperKMIPCryptographicParameters(TSBDumperDetailLevel Level , String Component , String Section , String Subsection , String Item , TElKMIPCryptographicParameters Parameters)
      {
        // Read into a local only for the enablement test below.
        TElDumper dumper = SBDumper.Dumper;
        // Same gate as the attribute method: nothing is written, and Parameters is not read,
        // unless a dumper is installed and its level ordinal is nonzero.
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
        {
          // A null set is reported in one line, so the log shows the null at this point instead of
          // leaving it out.
          if (Parameters == null)
          {
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Cryptographic Parameters: NULL");
          }
          else
          {
    
             // The heading has no value after the colon; the field lines that follow carry the
             // values.
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Cryptographic Parameters:");
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Block Cipher Mode: " + SBStrUtils.intToStr(Parameters.getBlockCipherMode()));
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Padding Method: " + SBStrUtils.intToStr(Parameters.getPaddingMethod()));
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Hashing Algorithm: " + SBStrUtils.intToStr(Parameters.getHashingAlgorithm()));
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Key Role Type: " + SBStrUtils.intToStr(Parameters.getKeyRoleType()));
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Digital Signature Algorithm: " + SBStrUtils.intToStr(Parameters.getDigitalSignatureAlgorithm()));
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Cryptographic Algorithm: " + SBStrUtils.intToStr(Parameters.getCryptographicAlgorithm()));
             // Random IV is the only flag in the set and goes through sbBoolToStr; every other
             // field is an integer passed through intToStr.
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Random IV: " + SBUtils.sbBoolToStr(Parameters.getRandomIV()));
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "IV Length: " + SBStrUtils.intToStr(Parameters.getIVLength()));
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Tag Length: " + SBStrUtils.intToStr(Parameters.getTagLength()));
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Fixed Field Length: " + SBStrUtils.intToStr(Parameters.getFixedFieldLength()));
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Invocation Field Length: " + SBStrUtils.intToStr(Parameters.getInvocationFieldLength()));
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Counter Length: " + SBStrUtils.intToStr(Parameters.getCounterLength()));
             // This is the last field written. A field appended here keeps the layout in line with
             // the attribute branch only if the same line is added there too.
             SBDumper.Dumper.writeString(Level , Component , Section , Subsection , Item , "Initial Counter Value: " + SBStrUtils.intToStr(Parameters.getInitialCounterValue()));
    
          }
    
        }
        
      }
    
}

/*
 * Makes sure the document catalog's OutputIntents array holds an OutputIntent dictionary whose S
 * entry equals a given subtype. The array is created and stored in the catalog when missing, and
 * then scanned. While scanning, the method remembers the DestOutputProfile of each OutputIntent it
 * sees. When no entry matches, it appends a new dictionary that points either to the remembered
 * profile, if that is a resolvable reference, or to a newly created compressed stream object built
 * from embedded bytes. document must be set before addOutputIntent is called.
 */
package app.signing;

import obnorix.Base.SBEncoding;
import obnorix.PDF.SBPDFCore;
import obnorix.PDF.TElPDFArray;
import obnorix.PDF.TElPDFDictionary;
import obnorix.PDF.TElPDFDocument;
import obnorix.PDF.TElPDFObject;
import obnorix.PDF.TElPDFRef;
import obnorix.PDF.TElPDFStream;
import obnorix.PDF.TPDFStringEncoding;

public final class OutputIntentAdder {
    /**
     * The target PDF. Its catalog and file are read and changed in place by addOutputIntent.
     */
    public TElPDFDocument document;

    /**
     * Ensures that the PDF includes an OutputIntent of the given subtype in the
     * document catalog.
     */
    public final void addOutputIntent(String subtype) {
        TElPDFArray array = SBPDFCore.getArrayObjectFromDictionary(document.getDocumentCatalog(), "OutputIntents", false);
        // A catalog without OutputIntents gets a new empty array marked for rendering, so the rest
        // of the method always has an array to scan and append to.
        if (array == null) {
            array = new TElPDFArray(document.getPDFFile());
            array.setRender(true);
            document.getDocumentCatalog().setItemByName("OutputIntents", array);
        }
        boolean hasSubtype = false;
        // The count is taken before the new dictionary is added, so the scan covers only entries
        // that already existed.
        int count = (int) array.getCount();
        TElPDFObject profile = null;

        if (count - 1 >= 0) {
            for (int it = 0; it < count; it++) {
                // Items that are not dictionaries are skipped, and so are dictionaries whose Type
                // is not OutputIntent.
                if (array.getItem(it) instanceof TElPDFDictionary) {
                    TElPDFDictionary entry = (TElPDFDictionary) array.getItem(it);
                    String typeVal = SBPDFCore.getNameObjectFromDictionary(entry, "Type", "", false);
                    if (typeVal != null && typeVal.equals("OutputIntent")) {
                        // the profile of an existing OutputIntent is reused for a new one
                        profile = entry.getItemByName("DestOutputProfile");
                        // Scanning stops at the first OutputIntent whose S equals subtype, and
                        // such a match means nothing is added. Otherwise profile ends up as the
                        // DestOutputProfile of the last OutputIntent seen. For entries with S "A"
                        // and S "B" and a subtype of "C", profile comes from the "B" entry and a
                        // new dictionary follows.
                        String sVal = SBPDFCore.getNameObjectFromDictionary(entry, "S", "", false);
                        if (sVal != null && sVal.equals(subtype)) {
                            hasSubtype = true;
                            break;
                        }
                    }
                }
            }
        }

        if (!hasSubtype) {
            // The new dictionary is appended first, and its entries are set afterwards.
            TElPDFDictionary dict = new TElPDFDictionary(document.getPDFFile());
            dict.setRender(true);
            array.add(dict);
            int profileGeneration = 0, profileObjNum = 0;

            boolean profileIsRef = false;
            TElPDFRef tElPDFRef = null;
            // The profile is reused only when it is a reference that resolves to an object. A
            // direct object, a missing entry or a reference with no target leads to a new profile
            // stream instead.
            if (profile instanceof TElPDFRef) {
                TElPDFRef r2 = (TElPDFRef) (profile instanceof TElPDFRef ? (TElPDFRef) profile : null);
                TElPDFObject refObj = r2 != null ? r2.getObj() : null;
                if (refObj != null) { profileIsRef = true; tElPDFRef = r2; }
            }
            if (profileIsRef) {
                TElPDFRef r = profileIsRef ? tElPDFRef : null;
                // The reused reference's object and generation numbers are copied so that a new
                // reference to the same object can be built below.
                profileObjNum = r.getObjNumber();
                profileGeneration = r.getGenNumber();
            } else {
                // The new stream gets N set to 3 and the bytes decoded from the embedded base64
                // text, and it is compressed before it becomes an indirect object of the document.
                TElPDFStream stream = SBPDFCore.createStream(document.getPDFFile());
                SBPDFCore.addIntObjectToDictionary(stream.getDict(), "N", 3);
                stream.setStream(SBEncoding.base64DecodeArray("AAAMSExpbm8CEAAAbW50clJHQiBYWVogB84AAgAJAAYAMQAAYWNzcE1TRlQAAAAASUVDIHNSR0IAAAAAAAAAAAAAAAAAAPbWAAEAAAAA0y1IUCAgAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAARY3BydAAAAVAAAAAzZGVzYwAAAYQAAABsd3RwdAAAAfAAAAAUYmtwdAAAAgQAAAAUclhZWgAAAhgAAAAUZ1hZWgAAAiwAAAAUYlhZWgAAAkAAAAAUZG1uZAAAAlQAAABwZG1kZAAAAsQAAACIdnVlZAAAA0wAAACGdmlldwAAA9QAAAAkbHVtaQAAA/gAAAAUbWVhcwAABAwAAAAkdGVjaAAABDAAAAAMclRSQwAABDwAAAgMZ1RSQwAABDwAAAgMYlRSQwAABDwAAAgMdGV4dAAAAABDb3B5cmlnaHQgKGMpIDE5OTggSGV3bGV0dC1QYWNrYXJkIENvbXBhbnkAAGRlc2MAAAAAAAAAEnNSR0IgSUVDNjE5NjYtMi4xAAAAAAAAAAAAAAASc1JHQiBJRUM2MTk2Ni0yLjEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAFhZWiAAAAAAAADzUQABAAAAARbMWFlaIAAAAAAAAAAAAAAAAAAAAABYWVogAAAAAAAAb6IAADj1AAADkFhZWiAAAAAAAABimQAAt4UAABjaWFlaIAAAAAAAACSgAAAPhAAAts9kZXNjAAAAAAAAABZJRUMgaHR0cDovL3d3dy5pZWMuY2gAAAAAAAAAAAAAABZJRUMgaHR0cDovL3d3dy5pZWMuY2gAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAZGVzYwAAAAAAAAAuSUVDIDYxOTY2LTIuMSBEZWZhdWx0IFJHQiBjb2xvdXIgc3BhY2UgLSBzUkdCAAAAAAAAAAAAAAAuSUVDIDYxOTY2LTIuMSBEZWZhdWx0IFJHQiBjb2xvdXIgc3BhY2UgLSBzUkdCAAAAAAAAAAAAAAAAAAAAAAAAAAAAAGRlc2MAAAAAAAAALFJlZmVyZW5jZSBWaWV3aW5nIENvbmRpdGlvbiBpbiBJRUM2MTk2Ni0yLjEAAAAAAAAAAAAAACxSZWZlcmVuY2UgVmlld2luZyBDb25kaXRpb24gaW4gSUVDNjE5NjYtMi4xAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAB2aWV3AAAAAAATpP4AFF8uABDPFAAD7cwABBMLAANcngAAAAFYWVogAAAAAABMCVYAUAAAAFcf521lYXMAAAAAAAAAAQAAAAAAAAAAAAAAAAAAAAAAAAKPAAAAAnNpZyAAAAAAQ1JUIGN1cnYAAAAAAAAEAAAAAAUACgAPABQAGQAeACMAKAAtADIANwA7AEAARQBKAE8AVABZAF4AYwBoAG0AcgB3AHwAgQCGAIsAkACVAJoAnwCkAKkArgCyALcAvADBAMYAywDQANUA2wDgAOUA6wDwAPYA+wEBAQcBDQETARkBHwElASsBMgE4AT4BRQFMAVIBWQFgAWcBbgF1AXwBgwGLAZIBmgGhAakBsQG5AcEByQHRAdkB4QHpAfIB+gIDAgwCFAIdAiYCLwI4AkECSwJUAl0CZwJxAnoChAKOApgCogKsArYCwQLLAtUC4ALrAvUDAAMLAxYDIQMtAzgDQwNPA1oDZgNyA34DigOWA6IDrgO6A8cD0wPgA+wD+QQGBBMEIAQtBDsESARVBGMEcQR+BIwEmgSoBLYExATTBOEE8AT+BQ0FHAUrBToFSQVYBWcFdwWGBZYFpgW1BcUF1QXlBfYGBgYWBicGNwZIBlkGagZ7BowGnQavBsAG0QbjBvUHBwcZBysHPQdPB2EHdAeGB5kHrAe/B9IH5Qf4CAsIHwgyCEYIWghuCIIIlgiqCL4I0gjnCPsJEAklCToJTwlkCXkJjwmkCboJzwnlCfsKEQonCj0KVApqCoEKmAquCsUK3ArzCwsLIgs5C1ELaQuAC5gLsAvIC+EL+QwSDCoMQwxcDHUMjgynDMAM2QzzDQ0NJg1ADVoNdA2ODakNww3eDfgOEw4uDkkOZA5/DpsOtg7SDu4PCQ8lD0EPXg96D5YPsw/PD+wQCRAmEEMQYRB+EJsQuRDXEPURExExEU8RbRGMEaoRyRHoEgcSJhJFEmQShBKjEsMS4xMDEyMTQxNjE4MTpBPFE+UUBhQnFEkUahSLFK0UzhTwFRIVNBVWFXgVmxW9FeAWAxYmFkkWbBaPFrIW1hb6Fx0XQRdlF4kXrhfSF/cYGxhAGGUYihivGNUY+hkgGUUZaxmRGbcZ3RoEGioaURp3Gp4axRrsGxQbOxtjG4obshvaHAIcKhxSHHscoxzMHPUdHh1HHXAdmR3DHeweFh5AHmoelB6+HukfEx8+H2kflB+/H+ogFSBBIGwgmCDEIPAhHCFIIXUhoSHOIfsiJyJVIoIiryLdIwojOCNmI5QjwiPwJB8kTSR8JKsk2iUJJTglaCWXJccl9yYnJlcmhya3JugnGCdJJ3onqyfcKA0oPyhxKKIo1CkGKTgpaymdKdAqAio1KmgqmyrPKwIrNitpK50r0SwFLDksbiyiLNctDC1BLXYtqy3hLhYuTC6CLrcu7i8kL1ovkS/HL/4wNTBsMKQw2zESMUoxgjG6MfIyKjJjMpsy1DMNM0YzfzO4M/E0KzRlNJ402DUTNU01hzXCNf02NzZyNq426TckN2A3nDfXOBQ4UDiMOMg5BTlCOX85vDn5OjY6dDqyOu87LTtrO6o76DwnPGU8pDzjPSI9YT2hPeA+ID5gPqA+4D8hP2E/oj/iQCNAZECmQOdBKUFqQaxB7kIwQnJCtUL3QzpDfUPARANER0SKRM5FEkVVRZpF3kYiRmdGq0bwRzVHe0fASAVIS0iRSNdJHUljSalJ8Eo3Sn1KxEsMS1NLmkviTCpMcky6TQJNSk2TTdxOJU5uTrdPAE9JT5NP3VAnUHFQu1EGUVBRm1HmUjFSfFLHUxNTX1OqU/ZUQlSPVNtVKFV1VcJWD1ZcVqlW91dEV5JX4FgvWH1Yy1kaWWlZuFoHWlZaplr1W0VblVvlXDVchlzWXSddeF3JXhpebF69Xw9fYV+zYAVgV2CqYPxhT2GiYfViSWKcYvBjQ2OXY+tkQGSUZOllPWWSZedmPWaSZuhnPWeTZ+loP2iWaOxpQ2maafFqSGqfavdrT2una/9sV2yvbQhtYG25bhJua27Ebx5veG/RcCtwhnDgcTpxlXHwcktypnMBc11zuHQUdHB0zHUodYV14XY+dpt2+HdWd7N4EXhueMx5KnmJeed6RnqlewR7Y3vCfCF8gXzhfUF9oX4BfmJ+wn8jf4R/5YBHgKiBCoFrgc2CMIKSgvSDV4O6hB2EgITjhUeFq4YOhnKG14c7h5+IBIhpiM6JM4mZif6KZIrKizCLlov8jGOMyo0xjZiN/45mjs6PNo+ekAaQbpDWkT+RqJIRknqS45NNk7aUIJSKlPSVX5XJljSWn5cKl3WX4JhMmLiZJJmQmfyaaJrVm0Kbr5wcnImc951kndKeQJ6unx2fi5/6oGmg2KFHobaiJqKWowajdqPmpFakx6U4pammGqaLpv2nbqfgqFKoxKk3qamqHKqPqwKrdavprFys0K1ErbiuLa6hrxavi7AAsHWw6rFgsdayS7LCszizrrQltJy1E7WKtgG2ebbwt2i34LhZuNG5SrnCuju6tbsuu6e8IbybvRW9j74KvoS+/796v/XAcMDswWfB48JfwtvDWMPUxFHEzsVLxcjGRsbDx0HHv8g9yLzJOsm5yjjKt8s2y7bMNcy1zTXNtc42zrbPN8+40DnQutE80b7SP9LB00TTxtRJ1MvVTtXR1lXW2Ndc1+DYZNjo2WzZ8dp22vvbgNwF3IrdEN2W3hzeot8p36/gNuC94UThzOJT4tvjY+Pr5HPk/OWE5g3mlucf56noMui86Ubp0Opb6uXrcOv77IbtEe2c7ijutO9A78zwWPDl8XLx//KM8xnzp/Q09ML1UPXe9m32+/eK+Bn4qPk4+cf6V/rn+3f8B/yY/Sn9uv5L/tz/bf//"));
                SBPDFCore.compressStream(stream, false);
                // createIndirectObject writes the new object number and generation number into
                // these one-element arrays, which serve as output parameters.
                int[] objNumPtr = new int[]{0};
                int[] genPtr = new int[]{0};
                document.createIndirectObject(stream, objNumPtr, genPtr);
                profileObjNum = objNumPtr[0];
                profileGeneration = genPtr[0];
            }
            // Both branches end here with a reference built from the two numbers, so the new
            // OutputIntent points to the profile object rather than embedding it.
            SBPDFCore.addReferenceToDictionary(dict, "DestOutputProfile", document.createReference(profileObjNum, profileGeneration));
            // Type and S are stored as name objects. Because S carries the requested subtype, a
            // later call with the same subtype finds this entry in the scan and adds nothing.
            SBPDFCore.addNameObjectToDictionary(dict, "Type", "OutputIntent");
            SBPDFCore.addNameObjectToDictionary(dict, "S", subtype);
            // The four descriptive entries are fixed text strings, each passed through
            // encodeTextString and stored with the binary string encoding.
            SBPDFCore.addStringObjectToDictionary(dict, "OutputCondition", SBPDFCore.encodeTextString("sRGB"), TPDFStringEncoding.seBinary);
            SBPDFCore.addStringObjectToDictionary(dict, "RegistryName", SBPDFCore.encodeTextString("http://www.color.org"), TPDFStringEncoding.seBinary);
            SBPDFCore.addStringObjectToDictionary(dict, "Info", SBPDFCore.encodeTextString("sRGB IEC61966-2.1"), TPDFStringEncoding.seBinary);
            SBPDFCore.addStringObjectToDictionary(dict, "OutputConditionIdentifier", SBPDFCore.encodeTextString("Custom"), TPDFStringEncoding.seBinary);
        }
    }
}

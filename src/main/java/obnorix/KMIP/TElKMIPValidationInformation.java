/*
 * Holds one KMIP validation information record and moves it to and from a KMIP node tree. The
 * record has an authority type, country and URI, a major and minor version, a validation type and
 * level, certificate identifier and URI, a vendor URI and an ordered list of profile strings. The
 * two enumerated fields are range-checked when set, and the version and level setters raise flags
 * so that a zero value still counts as given. isSet uses these values and flags to decide whether
 * the record is complete. loadFromNode clears the record, reads the matching child nodes and
 * rejects an incomplete result. saveToNode refuses an incomplete record, then writes the children
 * in a fixed order, leaving out empty strings and an unset minor version.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElKMIPValidationInformation extends TSBBaseObject {
    protected String FValidationAuthorityCountry;
    protected String FValidationAuthorityURI;
    protected String FValidationCertificateIdentifier;
    protected String FValidationCertificateURI;
    protected String FValidationVendorURI;
    protected TElStringList FValidationProfiles;
    /**
     * Zero means the authority type has not been set; setValidationAuthorityType accepts only 1 to
     * 3, so isSet can use the value itself as its flag.
     */
    protected int FValidationAuthorityType;
    protected int FValidationLevel;
    /**
     * As with the authority type, zero means unset, and the setter accepts only 1 to 5.
     */
    protected int FValidationType;
    protected int FValidationVersionMajor;
    protected int FValidationVersionMinor;
    /**
     * These flags exist because any int, including 0, is a valid level or version number, so the
     * numeric fields cannot show whether a value was ever given; isSet reads the level and major
     * flags, and saveToNode reads the minor flag.
     */
    protected boolean FIsSetValidationLevel;
    protected boolean FIsSetValidationVersionMajor;
    protected boolean FIsSetValidationVersionMinor;

    public TElKMIPValidationInformation() {
        super();
        FValidationProfiles = new TElStringList();
        // clear resets the strings to empty and drops the flags, so a new record starts out
        // incomplete.
        this.clear();
    }

    /**
     * clear is not called here, so the strings stay null until set; saveToNode checks for null
     * before writing them. With arguments (1, 2, 3, 4), isSet is true at once because both types
     * are above 0 and both flags are raised. An out-of-range type throws from its setter after the
     * profile list has already been created.
     */
    public TElKMIPValidationInformation(int iValidationAuthorityType, int iValidationVersionMajor, int iValidationType, int iValidationLevel) {
        super();
        FValidationProfiles = new TElStringList();
        this.setValidationAuthorityType(iValidationAuthorityType);
        this.setValidationVersionMajor(iValidationVersionMajor);
        this.setValidationType(iValidationType);
        this.setValidationLevel(iValidationLevel);
    }

    @Override
    public void Destroy() {
        // The reference is placed in a one-element array so freeAndNil can replace it, and the
        // slot is copied back into the field afterwards.
        Object[] tempObject = {FValidationProfiles};
        SBUtils.freeAndNil(tempObject);
        FValidationProfiles = (obnorix.Base.TElStringList) tempObject[0];
        super.Destroy();
    }

    /**
     * Returns the position the list gives the new profile, which can be passed to
     * removeValidationProfile or getValidationProfiles.
     */
    public final int addValidationProfile(String aValue) {
        return FValidationProfiles.add(aValue);
    }

    /**
     * The fields and flags are copied directly without going through the setters, so the source's
     * values are taken as they are. The profile list is reassigned from the source's list rather
     * than appended to.
     */
    public final void assign(TElKMIPValidationInformation aSrc) {
        FValidationAuthorityType = aSrc.getValidationAuthorityType();
        FValidationAuthorityCountry = aSrc.getValidationAuthorityCountry();
        FValidationAuthorityURI = aSrc.getValidationAuthorityURI();
        FValidationVersionMajor = aSrc.getValidationVersionMajor();
        FValidationVersionMinor = aSrc.getValidationVersionMinor();
        FValidationType = aSrc.getValidationType();
        FValidationLevel = aSrc.getValidationLevel();
        FValidationCertificateIdentifier = aSrc.getValidationCertificateIdentifier();
        FValidationCertificateURI = aSrc.getValidationCertificateURI();
        FValidationVendorURI = aSrc.getValidationVendorURI();
        FValidationProfiles.assign(aSrc.FValidationProfiles);
        FIsSetValidationVersionMajor = aSrc.getIsSetValidationVersionMajor();
        FIsSetValidationVersionMinor = aSrc.getIsSetValidationVersionMinor();
        FIsSetValidationLevel = aSrc.getIsSetValidationLevel();
    }

    /**
     * Only the flags are reset for level and version. The old numbers stay in their fields but no
     * longer count, because isSet and saveToNode look at the flags.
     */
    public final void clear() {
        this.FValidationAuthorityType = 0;
        this.FValidationAuthorityCountry = "";
        this.FValidationAuthorityURI = "";
        this.FIsSetValidationVersionMajor = false;
        this.FIsSetValidationVersionMinor = false;
        this.FValidationType = 0;
        this.FIsSetValidationLevel = false;
        this.FValidationCertificateIdentifier = "";
        this.FValidationCertificateURI = "";
        this.FValidationVendorURI = "";
        this.clearValidationProfiles();
    }

    public final void clearValidationProfiles() {
        FValidationProfiles.clear();
    }

    public boolean getIsSetValidationLevel() {
        return FIsSetValidationLevel;
    }

    public boolean getIsSetValidationVersionMajor() {
        return FIsSetValidationVersionMajor;
    }

    public boolean getIsSetValidationVersionMinor() {
        return FIsSetValidationVersionMinor;
    }

    public String getValidationAuthorityCountry() {
        return FValidationAuthorityCountry;
    }

    public int getValidationAuthorityType() {
        return FValidationAuthorityType;
    }

    public String getValidationAuthorityURI() {
        return FValidationAuthorityURI;
    }

    public String getValidationCertificateIdentifier() {
        return FValidationCertificateIdentifier;
    }

    public String getValidationCertificateURI() {
        return FValidationCertificateURI;
    }

    public int getValidationLevel() {
        return FValidationLevel;
    }

    public final String getValidationProfile(int aIndex) {
        return getValidationProfiles(aIndex);
    }

    /**
     * An index equal to or above the count throws; a negative index is passed straight on to
     * getString.
     */
    public final String getValidationProfiles(int aIndex) {
        if ((FValidationProfiles.getCount()) <= aIndex) {
            throw new obnorix.KMIP.EElKMIPError("List index out of bounds");
        } else {
            return FValidationProfiles.getString(aIndex);
        }
    }

    public final int getValidationProfilesCount() {
        return FValidationProfiles.getCount();
    }

    public int getValidationType() {
        return FValidationType;
    }

    public String getValidationVendorURI() {
        return FValidationVendorURI;
    }

    public int getValidationVersionMajor() {
        return FValidationVersionMajor;
    }

    public int getValidationVersionMinor() {
        return FValidationVersionMinor;
    }

    /**
     * Country, URIs, certificate fields, the minor version and the profiles are all optional. For
     * example, right after clear the authority type is 0, so the result is false even if the other
     * three checks pass.
     */
    public final boolean isSet() {
        return (FValidationAuthorityType > (0) && FIsSetValidationVersionMajor && FValidationType > (0) && FIsSetValidationLevel);
    }

    public final void loadFromNode(TElKMIPNode aNode) {
        int i;
        // The tag is checked before clear, so passing the wrong node throws without changing the
        // record.
        if (!SBBufferUtils.compareContent(aNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_INFORMATION)) {
            throw new obnorix.KMIP.EElKMIPError("Wrong Tag Name");
        }
        // Clearing first stops values and profiles from an earlier load from carrying over into
        // this one.
        this.clear();
        // i is the last child index, and the do-while walks index from 0 up to i. For example, 3
        // children give i = 2 and visit 0, 1 and 2. The guard skips the loop for a node with no
        // children.
        i = (aNode.getChildNodesCount()) - (1);
        if (i >= (0)) {
            int index = -1;
            do {
                index++;
                {
                    // Every child is tested against every known tag, so unknown tags are ignored.
                    // A repeated tag overwrites the earlier value, except for profiles, which
                    // accumulate.
                    if (SBBufferUtils.compareContent(aNode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE)) {
                        int vtmp;
                        vtmp = aNode.getChildNode(index).getValueAsInteger();
                        // The same range as the setter is checked here, with the same message,
                        // before the value is stored.
                        if (vtmp < (1) || vtmp > (3)) {
                            throw new obnorix.KMIP.EElKMIPError("Unknown Validation Authority Type");
                        }
                        this.setValidationAuthorityType(vtmp);
                    }
                    if (SBBufferUtils.compareContent(aNode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY)) {
                        FValidationAuthorityCountry = aNode.getChildNode(index).getValueAsString();
                    }
                    if (SBBufferUtils.compareContent(aNode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_AUTHORITY_URI)) {
                        FValidationAuthorityURI = aNode.getChildNode(index).getValueAsString();
                    }
                    if (SBBufferUtils.compareContent(aNode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_VERSION_MAJOR)) {
                        this.setValidationVersionMajor(aNode.getChildNode(index).getValueAsInteger());
                    }
                    if (SBBufferUtils.compareContent(aNode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_VERSION_MINOR)) {
                        this.setValidationVersionMinor(aNode.getChildNode(index).getValueAsInteger());
                    }
                    if (SBBufferUtils.compareContent(aNode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_TYPE)) {
                        int vtmp;
                        vtmp = aNode.getChildNode(index).getValueAsInteger();
                        if (vtmp < (1) || vtmp > (5)) {
                            throw new obnorix.KMIP.EElKMIPError("Unknown Validation Type");
                        }
                        this.setValidationType(vtmp);
                    }
                    if (SBBufferUtils.compareContent(aNode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_LEVEL)) {
                        this.setValidationLevel(aNode.getChildNode(index).getValueAsInteger());
                    }
                    if (SBBufferUtils.compareContent(aNode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER)) {
                        FValidationCertificateIdentifier = aNode.getChildNode(index).getValueAsString();
                    }
                    if (SBBufferUtils.compareContent(aNode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI)) {
                        FValidationCertificateURI = aNode.getChildNode(index).getValueAsString();
                    }
                    if (SBBufferUtils.compareContent(aNode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_VENDOR_URI)) {
                        FValidationVendorURI = aNode.getChildNode(index).getValueAsString();
                    }
                    if (SBBufferUtils.compareContent(aNode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_PROFILE)) {
                        this.addValidationProfile(aNode.getChildNode(index).getValueAsString());
                    }
                }
            }
            while (i > index);
        }
        // Completeness is checked only after all children are read. On failure the record keeps
        // whatever was loaded up to that point.
        if (!this.isSet()) {
            throw new obnorix.KMIP.EElKMIPError("Invalid Validation Information");
        }
    }

    public final void removeValidationProfile(int aIndex) {
        FValidationProfiles.removeAt(aIndex);
    }

    /**
     * The isSet check comes first, so an incomplete record throws before anything is written to
     * aNode.
     */
    public final void saveToNode(TElKMIPNode aNode) {
        int i;
        if (!this.isSet()) {
            throw new obnorix.KMIP.EElKMIPError("Invalid Validation Information");
        }
        // The tag name and type are set on the caller's node, and the children are appended to any
        // children it already has.
        aNode.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_INFORMATION));
        aNode.setTagType(1);
        // The authority type is always written because isSet guarantees it is non-zero; the
        // validation type below uses the same type code 5.
        aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE), 5, FValidationAuthorityType, null));
        if (FValidationAuthorityCountry != null && FValidationAuthorityCountry.length() != (0)) {
            aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY), 7, FValidationAuthorityCountry));
        }
        if (FValidationAuthorityURI != null && FValidationAuthorityURI.length() != (0)) {
            aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_AUTHORITY_URI), 7, FValidationAuthorityURI));
        }
        // The major version is always written because isSet requires its flag, while the minor
        // version is written only when its own flag is set.
        aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_VERSION_MAJOR), 2, FValidationVersionMajor, null));
        if (FIsSetValidationVersionMinor) {
            aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_VERSION_MINOR), 2, FValidationVersionMinor, null));
        }
        aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_TYPE), 5, FValidationType, null));
        // The level is written without a further check, because isSet already required its flag.
        aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_LEVEL), 2, FValidationLevel, null));
        if (FValidationCertificateIdentifier != null && FValidationCertificateIdentifier.length() != (0)) {
            aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER), 7, FValidationCertificateIdentifier));
        }
        if (FValidationCertificateURI != null && FValidationCertificateURI.length() != (0)) {
            aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI), 7, FValidationCertificateURI));
        }
        if (FValidationVendorURI != null && FValidationVendorURI.length() != (0)) {
            aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_VENDOR_URI), 7, FValidationVendorURI));
        }
        // Each profile becomes its own child in list order, matching the way loadFromNode appends
        // them, so a save followed by a load keeps the order.
        i = (FValidationProfiles.getCount()) - (1);
        if (i >= (0)) {
            int index = -1;
            do {
                index++;
                {
                    aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_PROFILE), 7, FValidationProfiles.getString(index)));
                }
            }
            while (i > index);
        }
    }

    public void setValidationAuthorityCountry(String value) {
        FValidationAuthorityCountry = value;
    }

    /**
     * Rejects values outside 1 to 3, which also keeps 0 free to mean unset.
     */
    public final void setValidationAuthorityType(int value) {
        if (value < (1) || value > (3)) {
            throw new obnorix.KMIP.EElKMIPError("Unknown Validation Authority Type");
        }
        FValidationAuthorityType = value;
    }

    public void setValidationAuthorityURI(String value) {
        FValidationAuthorityURI = value;
    }

    public void setValidationCertificateIdentifier(String value) {
        FValidationCertificateIdentifier = value;
    }

    public void setValidationCertificateURI(String value) {
        FValidationCertificateURI = value;
    }

    /**
     * The flag is raised for any value, including 0, which is what lets a zero level pass isSet.
     */
    public final void setValidationLevel(int value) {
        FIsSetValidationLevel = true;
        FValidationLevel = value;
    }

    /**
     * Rejects values outside 1 to 5, keeping 0 free to mean unset.
     */
    public final void setValidationType(int value) {
        if (value < (1) || value > (5)) {
            throw new obnorix.KMIP.EElKMIPError("Unknown Validation Type");
        }
        FValidationType = value;
    }

    public void setValidationVendorURI(String value) {
        FValidationVendorURI = value;
    }

    public final void setValidationVersionMajor(int value) {
        FIsSetValidationVersionMajor = true;
        FValidationVersionMajor = value;
    }

    public final void setValidationVersionMinor(int value) {
        FIsSetValidationVersionMinor = true;
        FValidationVersionMinor = value;
    }

    public final String getValidationProfileAt(int index) {
        return getValidationProfiles(index);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}

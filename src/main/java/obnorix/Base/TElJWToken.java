/*
 * Models a JSON Web Token as a header object and a claims object, plus cached values for audience,
 * issuer, subject, token ID and the exp, iat and nbf times. Every setter stores its value and
 * calls update, which writes the cached values back into the two JSON objects. The flags in
 * FClaimsInHeader decide whether aud, iss and sub go in the header or the claims, and the other
 * object loses that name. When FUseValidity is true, update also restamps iat to now and derives
 * nbf and exp from minute offsets. loadFromJSON runs the other way, filling the cached values from
 * supplied objects.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.util.Date;

public class TElJWToken extends TSBBaseObject
{

    protected String FAudience;
    protected String FID;
    protected String FIssuer;
    protected String FSubject;
    protected TElJWTokenClaims FClaimsInHeader;

    /**
     * Held as local time; conversion to and from UTC happens only when writing to or reading from
     * the JSON.
     */
    protected Date FExpiration;
    protected Date FIssuedAt;
    protected Date FNotBefore;

    /**
     * When true, update overwrites all three times on each call, so times set directly are kept
     * only while this is false.
     */
    protected boolean FUseValidity;
    /**
     * Offsets in minutes from iat; update multiplies them by 60, so the defaults -1 and 5 put nbf
     * 60 seconds before iat and exp 300 seconds after it.
     */
    protected double FValidityBegin;
    protected double FValidityEnd;

    protected TElJsonObject FHeader;

    protected TElJsonObject FClaims;

    public TElJWToken() {
        super();
        FAudience = SBStrUtils.EmptyString;
        FID = SBStrUtils.EmptyString;
        FIssuer = SBStrUtils.EmptyString;
        FSubject = SBStrUtils.EmptyString;
        // Created before update runs, since update reads its flags. All three flags start false,
        // so update targets the claims for aud, iss and sub and, with the empty strings set above,
        // deletes them.
        FClaimsInHeader = new TElJWTokenClaims(this);
        FExpiration = SBDateUtils.emptyDateTime();
        FIssuedAt = SBDateUtils.emptyDateTime();
        FNotBefore = SBDateUtils.emptyDateTime();
        FUseValidity = true;
        FValidityBegin = -1;
        FValidityEnd = 5;
        FHeader = new TElJsonObject();
        FHeader.setSortValues(false);
        FClaims = new TElJsonObject();
        FClaims.setSortValues(false);
        // After this first update, typ is JWT, exp, nbf and iat are stamped from now, and aud,
        // iss, sub and jti are absent because their values are empty.
        update();
    }
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        Object[] Holder = new Object[]{FHeader};
        SBUtils.freeAndNil(Holder);
        FHeader = (TElJsonObject) (Holder[0]);
        Object[] ClaimsHolder = new Object[]{FClaims};
        SBUtils.freeAndNil(ClaimsHolder);
        FClaims = (TElJsonObject) (ClaimsHolder[0]);
        String[] AudienceRef = new String[1];
        ArrayHelper.clearStrings(AudienceRef, 0);
        AudienceRef[0] = FAudience;
        SBUtils.releaseString(AudienceRef);
        FAudience = AudienceRef[0];
        String[] IdRef = new String[1];
        ArrayHelper.clearStrings(IdRef, 0);
        IdRef[0] = FID;
        SBUtils.releaseString(IdRef);
        FID = IdRef[0];
        String[] IssuerRef = new String[1];
        ArrayHelper.clearStrings(IssuerRef, 0);
        IssuerRef[0] = FIssuer;
        SBUtils.releaseString(IssuerRef);
        FIssuer = IssuerRef[0];
        String[] SubjectRef = new String[1];
        ArrayHelper.clearStrings(SubjectRef, 0);
        SubjectRef[0] = FSubject;
        SBUtils.releaseString(SubjectRef);
        FSubject = SubjectRef[0];
        Holder = new Object[]{FClaimsInHeader};
        SBUtils.freeAndNil(Holder);
        FClaimsInHeader = (TElJWTokenClaims) (Holder[0]);
        super.Destroy();
    }

    public String getAudience() {
        String result = null;
        result = FAudience;
        return result;
    }

    public TElJsonObject getClaims() {
        TElJsonObject result = null;
        result = FClaims;
        return result;
    }

    public TElJWTokenClaims getClaimsInHeader() {
        TElJWTokenClaims result = null;
        result = FClaimsInHeader;
        return result;
    }

    public final String getCompactEncoded() {
        String result = null;
        TElJsonObject _H = null;
        // Works on a copy so that forcing alg to none leaves the stored header unchanged.
        _H = (TElJsonObject) FHeader.clone_2();
        try {
            _H.setStringValue("alg", "none");
            String [] Out = new String [1];
            ArrayHelper.clearStrings(Out, 0);
            Out[0] = "";
            String [] Parts = new String [4];
            ArrayHelper.clearStrings(Parts, 0);
            // The result is the base64url header, a dot, the base64url claims and a trailing dot,
            // so the signature part is empty. update is not called first, so the output reflects
            // the JSON as last written.
            Parts[0] = SBJWCrypto.base64UrlEncode(_H.getText());
            Parts[1] = ".";
            Parts[2] = SBJWCrypto.base64UrlEncode(FClaims.getText());
            Parts[3] = ".";
            ArrayHelper.concat(Out, Parts);
            result = Out[0];
        }
        finally {
            Object[] Holder = new Object[]{_H};
            SBUtils.freeAndNil(Holder);
            _H = (TElJsonObject) (Holder[0]);
        }
        return result;
    }

    public Date getExpiration() {
        Date result;
        result = FExpiration;
        return result;
    }

    public TElJsonObject getHeader() {
        TElJsonObject result;
        result = FHeader;
        return result;
    }

    public String getID() {
        String result;
        result = FID;
        return result;
    }

    public Date getIssuedAt() {
        Date result;
        result = FIssuedAt;
        return result;
    }

    public String getIssuer() {
        String result;
        result = FIssuer;
        return result;
    }

    public Date getNotBefore() {
        Date result;
        result = FNotBefore;
        return result;
    }

    public String getSubject() {
        String result;
        result = FSubject;
        return result;
    }

    public boolean getUseValidity() {
        boolean result;
        result = FUseValidity;
        return result;
    }

    public double getValidityBegin() {
        double result;
        result = FValidityBegin;
        return result;
    }

    public double getValidityEnd() {
        double result;
        result = FValidityEnd;
        return result;
    }

    public final boolean isValid() {
        boolean result;
        Date Local = null;
        Local = SBDateUtils.dateTimeNow();
        // With the default offsets, this window runs from 60 seconds before the last stamping
        // update to 300 seconds after it.
        result = (SBDateUtils.dateTimeAfter(Local, FNotBefore)) && (SBDateUtils.dateTimeBefore(Local, FExpiration));
        return result;
    }

    /**
     * Reads a NumericDate from the chosen object, with the empty date as the default when the name
     * is absent. It converts the value from UTC to local time and deletes the same name from the
     * other object, so after loading the value lives in one place only.
     */
    public final Date loadDateTimeValue(String Name, boolean InHeader) {
        Date result = null;
        if (!InHeader) { 
            result = SBDateUtils.utcTimeToLocalTime(FClaims.getNumericDateValue(Name, SBDateUtils.emptyDateTime()));
            FHeader.deleteValue(Name);
        }
        else {
            result = SBDateUtils.utcTimeToLocalTime(FHeader.getNumericDateValue(Name, SBDateUtils.emptyDateTime()));
            FClaims.deleteValue(Name);
        }
        return result;
    }

    /**
     * A null argument empties the matching stored object instead of copying into it. Placement
     * flags come from which of aud, iss and sub appear in the header, and each value is then read
     * from that side. exp, iat, nbf and jti are read from the claims, so any copies of them in the
     * header are dropped.
     */
    public final void loadFromJSON(TElJsonObject Header, TElJsonObject Claims) {
        if (Header == null) { 
            FHeader.clear();
        }
        else {
            FHeader.assign(Header);
        }
        if (Claims == null) { 
            FClaims.clear();
        }
        else {
            FClaims.assign(Claims);
        }
        FClaimsInHeader.FAudience = loadIsValueInHeader("aud");
        FClaimsInHeader.FIssuer = loadIsValueInHeader("iss");
        FClaimsInHeader.FSubject = loadIsValueInHeader("sub");
        FAudience = loadStringValue("aud", FClaimsInHeader.FAudience);
        FIssuer = loadStringValue("iss", FClaimsInHeader.FIssuer);
        FSubject = loadStringValue("sub", FClaimsInHeader.FSubject);
        FExpiration = loadDateTimeValue("exp", false);
        FIssuedAt = loadDateTimeValue("iat", false);
        FNotBefore = loadDateTimeValue("nbf", false);
        FID = loadStringValue("jti", false);
        // Validity is suspended for this update, so the loaded exp, iat and nbf are kept.
        boolean UseValidity = FUseValidity;
        FUseValidity = false;
        try {
            update();
        }
        finally {
            FUseValidity = UseValidity;
        }
    }

    public final boolean loadIsValueInHeader(String Name) {
        boolean result;
        result = FHeader.valueExists(Name);
        return result;
    }

    /**
     * Follows the same rule as loadDateTimeValue for strings: a missing name yields an empty
     * string, and the name is removed from the other object.
     */
    public final String loadStringValue(String Name, boolean InHeader) {
        String result = null;
        if (!InHeader) { 
            result = FClaims.getStringValue(Name, SBStrUtils.EmptyString);
            FHeader.deleteValue(Name);
        }
        else {
            result = FHeader.getStringValue(Name, SBStrUtils.EmptyString);
            FClaims.deleteValue(Name);
        }
        return result;
    }

    /**
     * Writes the value to one object and removes the name from the other; an empty date removes it
     * from both. Local time is converted to UTC before storage.
     */
    public final void saveDateTimeValue(String Name, boolean InHeader, Date Value) {
        boolean IsEmpty = false;
        IsEmpty = SBDateUtils.isEmptyDateTime(Value);
        if (!InHeader) {
            if (!IsEmpty) { 
                FClaims.setNumericDateValue(Name, SBDateUtils.localTimeToUTCTime(Value));
            }
            else {
                FClaims.deleteValue(Name);
            }
            FHeader.deleteValue(Name);
        }
        else {
            if (!IsEmpty) { 
                FHeader.setNumericDateValue(Name, SBDateUtils.localTimeToUTCTime(Value));
            }
            else {
                FHeader.deleteValue(Name);
            }
            FClaims.deleteValue(Name);
        }
    }

    /**
     * An empty string deletes the name from both objects, which keeps an unset audience, issuer,
     * subject or ID out of the JSON.
     */
    public final void saveStringValue(String Name, boolean InHeader, String Value) {
        boolean IsEmpty = false;
        IsEmpty = SBStrUtils.stringIsEmpty(Value);
        if (!InHeader) {
            if (!IsEmpty) { 
                FClaims.setStringValue(Name, Value);
            }
            else {
                FClaims.deleteValue(Name);
            }
            FHeader.deleteValue(Name);
        }
        else {
            if (!IsEmpty) { 
                FHeader.setStringValue(Name, Value);
            }
            else {
                FHeader.deleteValue(Name);
            }
            FClaims.deleteValue(Name);
        }
    }

    public final void saveToJSON(TElJsonObject Header, TElJsonObject Claims) {
        // Brings the JSON up to date first. With FUseValidity true this restamps the times to now,
        // so saved times reflect the save rather than earlier calls. Null targets are skipped.
        update();
        if (Header != null) { 
            Header.assign(FHeader);
        }
        if (Claims != null) { 
            Claims.assign(FClaims);
        }
    }

    public final void setAudience(String value) {
        FAudience = value;
        update();
    }

    public final void setClaimsInHeader(TElJWTokenClaims value) {
        // Only the three flags are copied and value is not kept; update then moves the fields to
        // match.
        FClaimsInHeader.FAudience = value.FAudience;
        FClaimsInHeader.FIssuer = value.FIssuer;
        FClaimsInHeader.FSubject = value.FSubject;
        update();
    }

    public final void setExpiration(Date value) {
        // With FUseValidity true, the update call replaces this value with the issue time plus
        // ValidityEnd minutes; setIssuedAt and setNotBefore behave the same way.
        FExpiration = value;
        update();
    }

    public final void setID(String value) {
        FID = value;
        update();
    }

    public final void setIssuedAt(Date value) {
        FIssuedAt = value;
        update();
    }

    public final void setIssuer(String value) {
        FIssuer = value;
        update();
    }

    public final void setNotBefore(Date value) {
        FNotBefore = value;
        update();
    }

    public final void setSubject(String value) {
        FSubject = value;
        update();
    }

    public final void setUseValidity(boolean value) {
        FUseValidity = value;
        update();
    }

    public final void setValidityBegin(double value) {
        FValidityBegin = value;
        update();
    }

    public final void setValidityEnd(double value) {
        FValidityEnd = value;
        update();
    }

    public final void update() {
        saveStringValue("aud", FClaimsInHeader.FAudience, FAudience);
        saveStringValue("iss", FClaimsInHeader.FIssuer, FIssuer);
        saveStringValue("sub", FClaimsInHeader.FSubject, FSubject);
        // Example: ValidityBegin 0.5 and ValidityEnd 10 give nbf 30 seconds and exp 600 seconds
        // after the new iat.
        if (FUseValidity) {
            FIssuedAt = SBDateUtils.dateTimeNow();
            FNotBefore = SBDateUtils.dateTimeAddSeconds(FIssuedAt, SBJWCrypto.doubleToInteger(FValidityBegin * 60));
            FExpiration = SBDateUtils.dateTimeAddSeconds(FIssuedAt, SBJWCrypto.doubleToInteger(FValidityEnd * 60));
        }
        // The three times and jti always go to the claims, and typ is always written to the header
        // as JWT.
        saveDateTimeValue("exp", false, FExpiration);
        saveDateTimeValue("nbf", false, FNotBefore);
        saveDateTimeValue("iat", false, FIssuedAt);
        saveStringValue("jti", false, FID);
        saveStringValue("typ", true, "JWT");
    }

    public final boolean validityNotUsed() {
        boolean result;
        result = !FUseValidity;
        return result;
    }

}

package obnorix.PDF;

import support.ArrayHelper;
import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;

/**
 * 
 * The class represents PDF Document.
 * 
 * The class <b>TElPDFDocument</b> represents a PDF document loaded into the TElPDFDocument object.
 * 
 */
public class TElPDFDocument extends TSBBaseObject {

    protected TElPDFFile FPDFFile = new TElPDFFile(null);
    
    public static final String encodeWidgetDate(SignatureRenderState state, Date date) {
        int Year;
        int Month;
        int Day;
        int Hours;
        int Minutes;
        int Seconds;
        String EncodedDate = "";
        String Result = SBStrUtils.EmptyString;
        String[] holder;
    
        // Date's getters return year minus 1900 and a zero-based month, so both are corrected here
        // before formatting.
        Year = ((date.getYear() + 1900) & 0xFFFF);
        Month = ((date.getMonth() + 1) & 0xFFFF);
        Day = (date.getDate() & 0xFFFF);
        Hours = (date.getHours() & 0xFFFF);
        Minutes = (date.getMinutes() & 0xFFFF);
        Seconds = (date.getSeconds() & 0xFFFF);
        // Date can report a seconds value of 60 or 61, which is clamped so the field never goes
        // past 59.
        if (Seconds > 59) {
            Seconds = 59;
        }
    
        EncodedDate = SBStrUtils.intToStr(Year);
        // Each field is left-padded with zeros, e.g. year 987 becomes "0987" and month 3 becomes
        // "03"; the result reads "YYYY.MM.DD hh:mm:ss".
        while ((EncodedDate == null || EncodedDate.length() < 4)) {
            holder = new String[]{EncodedDate};
            ArrayHelper.concat("0", EncodedDate, holder);
            EncodedDate = holder[0];
        }
    
        Result = EncodedDate + ".";
    
        EncodedDate = SBStrUtils.intToStr(Month);
        while ((EncodedDate == null || EncodedDate.length() < 2)) {
            holder = new String[]{EncodedDate};
            ArrayHelper.concat("0", EncodedDate, holder);
            EncodedDate = holder[0];
        }
        holder = new String[]{Result};
        ArrayHelper.concatMany(holder, new String[]{Result, EncodedDate, "."});
        Result = holder[0];
    
        EncodedDate = SBStrUtils.intToStr(Day);
        while ((EncodedDate == null || EncodedDate.length() < 2)) {
            holder = new String[]{EncodedDate};
            ArrayHelper.concat("0", EncodedDate, holder);
            EncodedDate = holder[0];
        }
        holder = new String[]{Result};
        ArrayHelper.concatMany(holder, new String[]{Result, EncodedDate, " "});
        Result = holder[0];
    
        EncodedDate = SBStrUtils.intToStr(Hours);
        while ((EncodedDate == null || EncodedDate.length() < 2)) {
            holder = new String[]{EncodedDate};
            ArrayHelper.concat("0", EncodedDate, holder);
            EncodedDate = holder[0];
        }
        holder = new String[]{Result};
        ArrayHelper.concatMany(holder, new String[]{Result, EncodedDate, ":"});
        Result = holder[0];
    
        EncodedDate = SBStrUtils.intToStr(Minutes);
        while ((EncodedDate == null || EncodedDate.length() < 2)) {
            holder = new String[]{EncodedDate};
            ArrayHelper.concat("0", EncodedDate, holder);
            EncodedDate = holder[0];
        }
        holder = new String[]{Result};
        ArrayHelper.concatMany(holder, new String[]{Result, EncodedDate, ":"});
        Result = holder[0];
    
        EncodedDate = SBStrUtils.intToStr(Seconds);
        while ((EncodedDate == null || EncodedDate.length() < 2)) {
            holder = new String[]{EncodedDate};
            ArrayHelper.concat("0", EncodedDate, holder);
            EncodedDate = holder[0];
        }
        holder = new String[]{Result};
        ArrayHelper.concat(Result, EncodedDate, holder);
        Result = holder[0];
    
        return Result;

    }

    /**
     * Each property sets one bit of the PDF annotation flags: Print 4, NoZoom 8, NoRotate 16,
     * NoView 32, ReadOnly 64, Locked 128, ToggleNoView 256, LockedContents 512.
     */
    public static final int encodeWidgetProps(SignatureRenderState state, TElPDFSignatureWidgetProps widgetProps) {
        int Result;
        if (!(widgetProps.getPrint())) {
            Result = 0;
        } else {
            Result = 4;
        }
        if (widgetProps.getNoZoom()) {
            Result |= 8;
        }
        if (widgetProps.getNoRotate()) {
            Result |= 16;
        }
    
        if (widgetProps.getNoView()) {
            Result |= 32;
        }
    
        if (widgetProps.getReadOnly()) {
            Result |= 64;
        }
    
        if (widgetProps.getLocked()) {
            Result |= 128;
        }
    
        if (widgetProps.getLockedContents()) {
            Result |= 512;
        }
        if (widgetProps.getToggleNoView()) {
            Result |= 256;
        }
        return Result;
    }


    /**
     * Any page other than state.Page whose Annots entry points to the same indirect array as the
     * signature's gets its own array. Nothing happens unless signatureObject is indirect and its
     * Annots entry is a reference to an indirect array.
     */
    public static final void excludeDuplicateAnnotsReferences(SignatureRenderState state, TElPDFObject signatureObject) {
        TElPDFIndirect prevInd;
        TElPDFObject prevAnnotsObj;
        TElPDFObject parentObj;
        TElPDFArray newAnnotsArr;
        TElPDFIndirect annotsInd;
        int pi;
        TElPDFObject annotsObj;
        int ai;
        int w;
        int s;

        s = 0;
        w = 0;
        if (!(signatureObject instanceof TElPDFIndirect)) {
            return;
        }
        // The indirect's object is cast to a dictionary without a check, so any other type throws
        // here.
        annotsObj = ((TElPDFDictionary)((TElPDFIndirect)signatureObject).getObj()).getItemByName("Annots");
        if (annotsObj == null || !(annotsObj instanceof TElPDFRef)) {
            return;
        }
        annotsInd = ((TElPDFRef)annotsObj).getObj();
        if (annotsInd == null || !(annotsInd.getObj() instanceof TElPDFArray)) {
            return;
        }
        for (pi = 0; pi <= state.owner.getPageInfoCount() - 1; pi++) {
            parentObj = state.owner.getPageInfo(pi).FPageObj.getParent();
            if (state.Page != parentObj && parentObj instanceof TElPDFIndirect) {
                prevInd = (TElPDFIndirect)parentObj;
                prevAnnotsObj = ((TElPDFDictionary)prevInd.getObj()).getItemByName("Annots");
                if (prevAnnotsObj != null && (prevAnnotsObj instanceof TElPDFRef) && ((TElPDFRef)prevAnnotsObj).getObj() == annotsInd) {
                    // the page shares the Annots array: give it its own copy of the references
                    newAnnotsArr = new TElPDFArray(state.owner.FPDFFile);
                    for (ai = 0; ai <= ((TElPDFArray)annotsInd.getObj()).getCount() - 1; ai++) {
                        // Only reference items are copied; any direct item in the shared array is
                        // left out of the new one.
                        if (((TElPDFArray)annotsInd.getObj()).getItem((long)ai) instanceof TElPDFRef) {
                            newAnnotsArr.add(state.owner.createReference(((TElPDFRef)((TElPDFArray)annotsInd.getObj()).getItem((long)ai)).getObjNumber(), ((TElPDFRef)((TElPDFArray)annotsInd.getObj()).getItem((long)ai)).getGenNumber()));
                        }
                    }
                    newAnnotsArr.setRender(true);
                    int[] objNumber = {s};
                    int[] genNumber = {w};
                    // s and w are out parameters that receive the object and generation numbers of
                    // the new indirect array.
                    state.owner.createIndirectObject(newAnnotsArr, objNumber, genNumber);
                    s = objNumber[0];
                    w = genNumber[0];
                    ((TElPDFDictionary)prevInd.getObj()).setItemByName("Annots", state.owner.createReference(s, w));
                    // The page dictionary changed, so the page is added to the cross-reference
                    // update.
                    prevInd.xrefAdd();
                }
            }
        }
    }


    /**
     * Matching is by object identity, not by content. Items that are references are resolved to
     * their target first. Anything other than an array gives false.
     */
    public static final boolean fieldIsPresentInFields(SignatureRenderState state, TElPDFObject fieldsObj, TElPDFObject fieldObj) {
        ArrayList annotsList;
        TElPDFArray annots;
        int i;
        TElPDFObject annot;
        if (fieldsObj instanceof TElPDFArray) {
            annotsList = new ArrayList();
            try {
                annots = (TElPDFArray)fieldsObj;
                for (i = 0; i <= annots.getCount() - 1; i++) {
                    annot = annots.getItem(i);
                    if (annot instanceof TElPDFRef) {
                        annot = (((TElPDFRef)annot).getObj() == null) ? null : ((TElPDFRef)annot).getObj().getObj();
                    }
                    if (fieldObj == annot) {
                        return true;
                    }
                    if (annot instanceof TElPDFDictionary) {
                        annotsList.add_2(annot);
                    }
                }

                // Only dictionary items go to expandFields, and the whole list is searched again
                // after it returns.
                state.owner.expandFields(annotsList);
                for (i = 0; i <= annotsList.getCount() - 1; i++) {
                    annot = (TElPDFObject)annotsList.getItem(i);
                    if (fieldObj == annot) {
                        return true;
                    }
                }

                return false;
            } finally
            {
                // The finally block frees the temporary list on every exit, including the early
                // true returns.
                Object[] os = {annotsList};
                SBUtils.freeAndNil(os);
                annotsList = (ArrayList)os[0];
            }

        } else {
            return false;
        }
    }

    /**
     * Returns the first "SignatureN", counting N up from 1, that is not in FUsedSignatureNames,
     * e.g. Signature3 when 1 and 2 are taken. The name is recorded so the next call moves on.
     */
    public static final String generateSignatureName(SignatureRenderState state) {
        String Result = "";
        int Suffix;
        Suffix = 1;
        for (; ; ) {
            String[] holder = {Result};
            ArrayHelper.concat("Signature", SBStrUtils.intToStr(Suffix), holder);
            Result = holder[0];
            if (state.owner.FUsedSignatureNames.indexOf(Result) == -1) {
                break;
            }
            Suffix++;
        }
        state.owner.FUsedSignatureNames.add(Result);
        return Result;
    }


    public static final void generateSimpleFontGlyphWidths(SignatureRenderState state, TElPDFSignature signature, TElPDFSimpleFont font) {
        TSBInteger tiWidth = new TSBInteger();
        TSBPDFStandardType1Font pft;
        final int[] emptyInts = new int[0];
        int[] wdts;
        int i;
        final short[] emptyShorts2 = new short[0];
        pft = TSBPDFStandardType1Font.psfUnknown;
        pft = SBPDF.getPDFStandardType1Font(font.getBaseFont());

        // standard Type 1 fonts except ordinals 13 and 14
        if (pft.fpcOrdinal() != 0 && (pft.fpcOrdinal() < 13 || pft.fpcOrdinal() > 14)) {
            font.setFirstChar(state.FirstChar);
            font.setLastChar(state.EncodingCount + 127);
            // Widths cover codes FirstChar..127, then one slot per encoding difference from 128 up
            // to LastChar; e.g. FirstChar 32 and EncodingCount 3 give LastChar 130 and 99 slots,
            // with code 128 at index 96.
            wdts = (int[])ArrayHelper.setLength(emptyInts, new int[state.EncodingCount + 128 - state.FirstChar], false, true);
            short[] gw;
            // Fonts in this set get a flat default width of 600 per code instead of values from a
            // glyph width table.
            if (!ArrayHelper.enumSetOf(TSBPDFStandardType1Font.psfUnknown, "\u1248").contains(pft)) {
                switch (pft.fpcOrdinal()) {
                    case 1:
                        gw = SBPDF.Helvetica_FontGlyphWidths;
                        break;
                    case 2:
                        gw = SBPDF.TimesRoman_FontGlyphWidths;
                        break;
                    case 4:
                        gw = SBPDF.HelveticaBold_FontGlyphWidths;
                        break;
                    case 5:
                        gw = SBPDF.TimesBold_FontGlyphWidths;
                        break;
                    case 7:
                        gw = SBPDF.HelveticaOblique_FontGlyphWidths;
                        break;
                    case 8:
                        gw = SBPDF.TimesItalic_FontGlyphWidths;
                        break;
                    case 10:
                        gw = SBPDF.HelveticaBoldOblique_FontGlyphWidths;
                        break;
                    case 11:
                        gw = SBPDF.TimesBoldItalic_FontGlyphWidths;
                        break;
                    default:
                        gw = emptyShorts2;
                        break;
                }
                for (i = state.FirstChar; i <= 127; i++) {
                    // Table widths are masked to 16 bits, so they reach the handler as
                    // non-negative values.
                    TSBInteger.assign(SBPDF.getFontGlyphWidth(gw, i) & 0xFFFF).fpcDeepCopy(tiWidth);
                    // The handler may replace the default width in tiWidth; the stored value is
                    // whatever tiWidth holds after the call.
                    if (signature.getWidgetProps().FOnLookupGlyphWidth.method.handler != null) {
                        signature.getWidgetProps().FOnLookupGlyphWidth.invoke(state.owner, i, tiWidth);
                    }
                    wdts[i - state.FirstChar] = TSBInteger.assign(tiWidth);
                }
                for (i = 0; i <= state.EncodingCount - 1; i++) {
                    // The width for code 128 + i is looked up by the glyph code EncodingDiff[i],
                    // not by the slot's own code.
                    TSBInteger.assign(SBPDF.getFontGlyphWidth(gw, state.EncodingDiff[i]) & 0xFFFF).fpcDeepCopy(tiWidth);
                    if (signature.getWidgetProps().FOnLookupGlyphWidth.method.handler != null) {
                        signature.getWidgetProps().FOnLookupGlyphWidth.invoke(state.owner, state.EncodingDiff[i], tiWidth);
                    }
                    wdts[i + 128 - state.FirstChar] = TSBInteger.assign(tiWidth);
                }
            } else {
                for (i = state.FirstChar; i <= 127; i++) {
                    TSBInteger.assign(600).fpcDeepCopy(tiWidth);
                    if (signature.getWidgetProps().FOnLookupGlyphWidth.method.handler != null) {
                        signature.getWidgetProps().FOnLookupGlyphWidth.invoke(state.owner, i, tiWidth);
                    }
                    wdts[i - state.FirstChar] = TSBInteger.assign(tiWidth);
                }
                for (i = 0; i <= state.EncodingCount - 1; i++) {
                    TSBInteger.assign(600).fpcDeepCopy(tiWidth);
                    if (signature.getWidgetProps().FOnLookupGlyphWidth.method.handler != null) {
                        signature.getWidgetProps().FOnLookupGlyphWidth.invoke(state.owner, state.EncodingDiff[i], tiWidth);
                    }
                    wdts[i + 128 - state.FirstChar] = TSBInteger.assign(tiWidth);
                }
            }
            font.setWidths(wdts);
        } else {
            if (signature.getWidgetProps().FOnLookupGlyphWidth.method.handler != null) {
                font.setFirstChar(state.FirstChar);
                font.setLastChar(state.EncodingCount + 127);
                wdts = (int[])ArrayHelper.setLength(emptyInts, new int[state.EncodingCount + 128 - state.FirstChar], false, true);
                for (i = state.FirstChar; i <= 127; i++) {
                    // With no table to fall back on, 0 is the default and the handler is expected
                    // to supply every width.
                    TSBInteger.assign(0).fpcDeepCopy(tiWidth);
                    signature.getWidgetProps().FOnLookupGlyphWidth.invoke(state.owner, i, tiWidth);
                    wdts[i - state.FirstChar] = TSBInteger.assign(tiWidth);
                }
                for (i = 0; i <= state.EncodingCount - 1; i++) {
                    TSBInteger.assign(0).fpcDeepCopy(tiWidth);
                    signature.getWidgetProps().FOnLookupGlyphWidth.invoke(state.owner, state.EncodingDiff[i], tiWidth);
                    wdts[i + 128 - state.FirstChar] = TSBInteger.assign(tiWidth);
                }
                font.setWidths(wdts);
            }
        }
    }


}

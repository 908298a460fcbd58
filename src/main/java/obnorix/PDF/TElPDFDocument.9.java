package obnorix.PDF;

import runtime.ArrayHelper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;

public class TElPDFDocument extends TSBBaseObject {

    /**
     * Builds the widget appearance stream in this order: background from textTemplate, the default
     * text object, each custom text entry, then contentTemplate. Any local string still set is
     * released even if a step throws.
     */
    public static final String insertCustomSignatureStringsV20(SignatureRenderState state, TElPDFSignature signature, String textTemplate, String contentTemplate, String textObjectTemplate, String customTextTemplate) {
        String AlgInfoMatrix = "";
        String AlgCaptionMatrix = "";
        String CaptionMatrix = "";
        String DateMatrix = "";
        String HeaderMatrix = "";
        String SignerText = "";
        String signers = "";
        String bg = "";
        double bgDx;
        double bgDy;
        double w;
        double h;
        double Nw;
        double Nh;
        double fs;
        double fs2;
        double fs1;
        double fs3;
        double s;
        double y;
        String result;

        try {
            // a widget rotated by 90 or 270 degrees is laid out with width and height swapped
            if (state.WidgetRotate % 180 == 90) {
                w = state.WidgetHeight;
                h = state.WidgetWidth;
            } else {
                w = state.WidgetWidth;
                h = state.WidgetHeight;
            }

            // Base unit for the default font sizes and gaps; a widget 70 units high gives s = 1,
            // so the title is 8.4 units.
            s = (h - 4.0) * 1.0 / 66.0;

            if (!signature.getWidgetProps().getAutoFontSize()) {
                // A size of 0.00001 or less counts as unset and falls back to the size derived
                // from s.
                if (signature.getWidgetProps().getTitleFontSize() <= 0.00001) {
                    fs = 8.4 * s;
                } else {
                    fs = signature.getWidgetProps().getTitleFontSize();
                }
                if (signature.getWidgetProps().getTimestampFontSize() <= 0.00001) {
                    fs1 = 4.7 * s;
                } else {
                    fs1 = signature.getWidgetProps().getTimestampFontSize();
                }
                if (signature.getWidgetProps().getSectionTitleFontSize() <= 0.00001) {
                    fs2 = 6.7 * s;
                } else {
                    fs2 = signature.getWidgetProps().getSectionTitleFontSize();
                }
                if (signature.getWidgetProps().getSectionTextFontSize() <= 0.00001) {
                    fs3 = 4.8 * s;
                } else {
                    fs3 = signature.getWidgetProps().getSectionTextFontSize();
                }
            } else {
                // With automatic font size, any explicit sizes are ignored.
                fs = 8.4 * s;
                fs1 = 4.7 * s;
                fs2 = 6.7 * s;
                fs3 = 4.8 * s;
            }

            // scale and offset of the background drawing
            switch (signature.getWidgetProps().getBackgroundStyle().fpcOrdinal()) {
                case 0:
                    // The default drawing fills a 97 by 97 box, so it is scaled to the widget less
                    // a 2-unit margin on each side; w = 101 gives Nw = 1.
                    Nw = (w - 4.0) * 1.0 / 97.0;
                    Nh = (h - 4.0) * 1.0 / 97.0;
                    bgDx = 2.0;
                    bgDy = 2.0;
                    break;
                // A custom image is drawn at its pixel size, so Nw and Nh convert that size to the
                // target size. bgDy starts at 0 because the auto-stretch path never sets it.
                case 2:
                    bgDy = 0.0;
                    if (!signature.getWidgetProps().getAutoStretchBackground()) {
                        if (signature.getWidgetProps().getBackgroundPosition().fpcOrdinal() != 0) {
                            bgDx = signature.getWidgetProps().getBackgroundOffsetX();
                            bgDy = signature.getWidgetProps().getBackgroundOffsetY();
                        } else {
                            // Background position 0 centres the StretchX by StretchY area inside
                            // the widget.
                            bgDx = (w * 1.0 - signature.getWidgetProps().getStretchX()) * 0.5;
                            bgDy = (h * 1.0 - signature.getWidgetProps().getStretchY()) * 0.5;
                        }
                        Nw = signature.getWidgetProps().getStretchX() / (double) signature.getWidgetProps().getBackground().getWidth();
                        Nh = signature.getWidgetProps().getStretchY() / (double) signature.getWidgetProps().getBackground().getHeight();
                    } else {
                        // An image with a non-positive size is drawn unscaled at the origin.
                        if ((signature.getWidgetProps().getBackground().getWidth() <= 0) || (signature.getWidgetProps().getBackground().getHeight() <= 0)) {
                            bgDx = 0.0;
                            Nw = 1.0;
                            Nh = 1.0;
                        } else {
                            Nw = w * 1.0 / signature.getWidgetProps().getBackground().getWidth();
                            Nh = h * 1.0 / signature.getWidgetProps().getBackground().getHeight();
                            bgDx = 0.0;
                        }
                    }
                    break;
                default:
                    bgDx = 0.0;
                    bgDy = 0.0;
                    Nw = 1.0;
                    Nh = 1.0;
                    break;
            }

            HeaderMatrix = SBPDF.formatTransformationMatrix(fs, fs, 2, h - fs - 2);

            if (signature.getWidgetProps().getShowTimestamp()) {
                // Right-aligns the date by assuming each character is about half the font size
                // wide; a 20-character date at fs1 = 4.7 starts 21 * 2.35 = 49.35 units left of
                // the right margin. A null date counts as length 0.
                DateMatrix = SBPDF.formatTransformationMatrix(fs1, fs1, w - 2 - ((state.DateValue == null ? 0 :
                        state.DateValue.length()) + 1) * fs1 * 0.5, h - fs - 2 - fs1 - 1.1 * s);
            } else {
                // An all-zero matrix scales the date text to nothing when the timestamp is hidden.
                DateMatrix = "0 0 0 0 0 0";
            }
            // y runs from the top down: below the header, a gap of one more title height, then the
            // caption height and s.
            y = h - fs - 2.0 - fs - fs2 - s;

            CaptionMatrix = SBPDF.formatTransformationMatrix(fs2, fs2, 2.0, y);
            y -= 2.0 * s;
            SignerText = SBPDF.formatTransformationMatrix(fs3, fs3, fs3 + 2.0, y);

            signers = SBStrUtils.EmptyString;

            int signerCount = (state.SignerInfoLines == null) ? 0 : state.SignerInfoLines.length;
            for (int j = 0; j <= signerCount - 1; j++) {
                // T* goes before every line after the first, even an empty one, so a blank entry
                // still advances the text line.
                if (j > 0) {
                    String[] temp_array = new String[1];
                    ArrayHelper.initStrings(temp_array, 0);
                    temp_array[0] = signers;
                    ArrayHelper.concat(signers, "T*\r\n", temp_array);
                    signers = temp_array[0];
                }
                if (!SBStrUtils.stringIsEmpty(state.SignerInfoLines[j])) {
                    String[] temp_array2 = new String[1];
                    ArrayHelper.initStrings(temp_array2, 0);
                    temp_array2[0] = signers;
                    String[] temp_array3 = new String[3];
                    ArrayHelper.initStrings(temp_array3, 0);
                    temp_array3[0] = signers;
                    temp_array3[1] = convertTextToPDFString(state, state.SignerInfoLines[j], signature.getWidgetProps(), null);
                    temp_array3[2] = "Tj\r\n";
                    ArrayHelper.concatAll(temp_array2, temp_array3);
                    signers = temp_array2[0];
                }
            }

            switch (signature.getWidgetProps().getBackgroundStyle().fpcOrdinal()) {
                // Style 1 draws no background; style 0 reaches the default branch and gets the
                // drawing scaled in the first switch.
                case 1:
                    bg = SBStrUtils.EmptyString;
                    break;
                case 2:
                    // Without a custom content stream, the image is scaled to its pixel size here
                    // and to its target size by Nw and Nh.
                    if ((signature.getWidgetProps().getCustomBackgroundContentStream() == null) || (signature.getWidgetProps().getCustomBackgroundContentStream().length() <= 0)) {
                        bg = SBStrUtils.format("q %d 0 0 %d 0 0 cm /SBBgImg Do Q\r\n", new Object[]{
                                Integer.valueOf(signature.getWidgetProps().getBackground().getWidth()),
                                Integer.valueOf(signature.getWidgetProps().getBackground().getHeight())});
                    } else {
                        bg = signature.getWidgetProps().getCustomBackgroundContentStream();
                    }
                    break;

                default:
                    bg = "q\r\n0 0 97.0 97.0 re\r\nW* n\r\nq\r\n0.83 0.9 0.9 rg\r\n0 i\r\n48.0 1.0 m\r\n96.0 48.0 l\r\n48.0 96.0 l\r\n1.0 48.0 l\r\n48.0 1.0 l\r\n55.0 16.0 m\r\n87.0 48.0 l\r\n55.0 80.0 l\r\n24.0 48.0 l\r\n55.0 16.0 l\r\nh\r\nf*\r\n55.0 26.0 m\r\n77.0 48.0 l\r\n55.0 70.0 l\r\n47.0 62.0 l\r\n61.5 48.0 l\r\n47.0 34.0 l\r\n55.0 26.0 l\r\nh\r\nf\r\nQ\r\nQ\r\n\r\n";
                    break;
            }

            // The algorithm caption sits five signer-text lines below the first signer line, so
            // room for five lines is kept whatever the actual signer count.
            y = y - 5.0 * fs3 - fs2 - s;
            AlgCaptionMatrix = SBPDF.formatTransformationMatrix(fs2, fs2, 2.0, y);
            y = y - fs3 - 2.0 * s;
            AlgInfoMatrix = SBPDF.formatTransformationMatrix(fs3, fs3, fs3 + 2.0, y);

            double boxWidth = w * 1.0;
            double boxHeight = 1.0 * h;
            // textTemplate takes nine arguments in this order: scale X/Y, offset X/Y, background
            // content, then the box width and height twice.
            result = SBStrUtils.format(textTemplate, new Object[]{
                    SBPDFCore.formatPDFDouble(Nw),
                    SBPDFCore.formatPDFDouble(Nh),
                    SBPDFCore.formatPDFDouble(bgDx),
                    SBPDFCore.formatPDFDouble(bgDy),
                    bg,
                    SBPDFCore.formatPDFDouble(boxWidth),
                    SBPDFCore.formatPDFDouble(boxHeight),
                    SBPDFCore.formatPDFDouble(boxWidth),
                    SBPDFCore.formatPDFDouble(boxHeight)});

            // Hiding the default text skips the whole text object, but custom text entries are
            // still appended.
            if (!signature.getWidgetProps().getHideDefaultText()) {
                String[] temp_array4 = new String[1];
                ArrayHelper.initStrings(temp_array4, 0);
                temp_array4[0] = result;
                ArrayHelper.concat(result, SBStrUtils.format(textObjectTemplate, new Object[]{
                        HeaderMatrix,
                        convertTextToPDFString(state, state.Header, signature.getWidgetProps(), null),
                        DateMatrix,
                        convertTextToPDFString(state, state.DateValue, signature.getWidgetProps(), null),
                        CaptionMatrix,
                        convertTextToPDFString(state, state.SignerCaption, signature.getWidgetProps(), null),
                        SignerText,
                        signers,
                        AlgCaptionMatrix,
                        convertTextToPDFString(state, state.AlgorithmCaption, signature.getWidgetProps(), null),
                        AlgInfoMatrix,
                        convertTextToPDFString(state, state.AlgorithmInfo, signature.getWidgetProps(), null)}), temp_array4);
                result = temp_array4[0];
            }

            // An empty collection gives -1 here, so the loop does not run.
            int lastCustomText = signature.getWidgetProps().getCustomText().getCount() - 1;
            for (int ii1 = 0; ii1 <= lastCustomText; ii1++) {
                TElPDFSignatureWidgetText objFldValue = signature.getWidgetProps().getCustomText().getTextData(ii1);
                String objSubvalue = objFldValue.getCustomData();

                // Raw custom data goes in ahead of the same entry's text.
                if (objSubvalue != null && (objSubvalue.length() > 0)) {
                    String[] temp_array5 = new String[1];
                    ArrayHelper.initStrings(temp_array5, 0);
                    temp_array5[0] = result;
                    ArrayHelper.concat(result, objFldValue.getCustomData(), temp_array5);
                    result = temp_array5[0];
                }

                objSubvalue = objFldValue.getText();
                if (objSubvalue != null && objSubvalue.length() > 0) {
                    String customDataValue = SBStrUtils.format(customTextTemplate, new Object[]{
                            objFldValue.getFontResourceName(),
                            SBPDF.formatTransformationMatrix(objFldValue.getFontSizeX(), objFldValue.getFontSizeY(), objFldValue.getX(),
                                    objFldValue.getY()),
                            convertTextToPDFString(state, preprocessWidgetText(state, objFldValue.getText(),
                                            signature.getWidgetProps()),
                                    signature.getWidgetProps(), objFldValue)});

                    String[] temp_array6 = new String[1];
                    ArrayHelper.initStrings(temp_array6, 0);
                    temp_array6[0] = result;
                    ArrayHelper.concat(result, customDataValue, temp_array6);
                    result = temp_array6[0];
                }
            }

            String[] temp_array7 = new String[1];
            ArrayHelper.initStrings(temp_array7, 0);
            temp_array7[0] = result;
            ArrayHelper.concat(result, contentTemplate, temp_array7);
            result = temp_array7[0];
        } finally {
            // Only the local strings are released; result is returned.
            String[] releaseSigners = new String[1];
            ArrayHelper.initStrings(releaseSigners, 0);
            releaseSigners[0] = signers;
            SBUtils.releaseString(releaseSigners);
            String[] releaseBg = new String[1];
            ArrayHelper.initStrings(releaseBg, 0);
            releaseBg[0] = bg;
            SBUtils.releaseString(releaseBg);
            String[] releaseHeader = new String[1];
            ArrayHelper.initStrings(releaseHeader, 0);
            releaseHeader[0] = HeaderMatrix;
            SBUtils.releaseString(releaseHeader);
            String[] releaseDate = new String[1];
            ArrayHelper.initStrings(releaseDate, 0);
            releaseDate[0] = DateMatrix;
            SBUtils.releaseString(releaseDate);
            String[] releaseCaption = new String[1];
            ArrayHelper.initStrings(releaseCaption, 0);
            releaseCaption[0] = CaptionMatrix;
            SBUtils.releaseString(releaseCaption);
            String[] releaseSignerText = new String[1];
            ArrayHelper.initStrings(releaseSignerText, 0);
            releaseSignerText[0] = SignerText;
            SBUtils.releaseString(releaseSignerText);
            String[] releaseAlgCaption = new String[1];
            ArrayHelper.initStrings(releaseAlgCaption, 0);
            releaseAlgCaption[0] = AlgCaptionMatrix;
            SBUtils.releaseString(releaseAlgCaption);
            String[] releaseAlgInfo = new String[1];
            ArrayHelper.initStrings(releaseAlgInfo, 0);
            releaseAlgInfo[0] = AlgInfoMatrix;
            SBUtils.releaseString(releaseAlgInfo);
        }

        return result;
    }

    /**
     * Adds each distinct non-ASCII code point of text to state.EncodingDiff, up to its capacity,
     * and lowers state.FirstChar to the smallest other code point.
     */
    public static final void prepareEncoding(SignatureRenderState state, String text, TElPDFSignatureWidgetProps props) {

        int c;
        TSBInteger ii = new TSBInteger();

        try {
            // The index is 1-based, so the loop runs while ii is at most the length.
            TSBInteger.assign(1).fpcDeepCopy(ii);
            // ii is advanced by utf16ToUCS
            nextChar:
            while (TSBInteger.lower_or_equal(ii, (text == null) ? 0 : text.length())) {
                // Stops collecting once EncodingDiff is full; the remaining characters then do not
                // lower FirstChar either. A null array holds nothing.
                if ((state.EncodingDiff == null ? 0 : state.EncodingDiff.length) <= state.EncodingCount) {
                    break;
                }

                c = SBStrUtils.utf16ToUCS(text, ii);
                // non-ASCII characters (compared unsigned) go into the differences list once
                if ((Integer.compareUnsigned(c, 0x80) >= 0) && (c != 0xFFFF)) {
                    for (int ai = 0; ai < state.EncodingCount; ai++) {
                        if (state.EncodingDiff[ai] == c) {
                            // Skips a code point that is already listed; ii has already moved past
                            // it, so the outer loop still advances.
                            continue nextChar;
                        }
                    }
                    state.EncodingDiff[state.EncodingCount] = c;
                    state.EncodingCount = state.EncodingCount + 1;
                } else {
                    if (c < state.FirstChar) {
                        state.FirstChar = c;
                    }
                }
            }

        } finally {
            String[] _TempObject = new String[1];
            ArrayHelper.initStrings(_TempObject, 0);
            _TempObject[0] = text;
            SBUtils.releaseString(_TempObject);
        }
    }
}

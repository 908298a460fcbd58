package obnorix.PDF;

/**
 * Glyph names read by SBPDF.getGlyphNameByUCS through GlyphNamesIdx (names from index 0 to 1839).
 * The index holds no ranges, so no name is listed here and the widget encoding names each glyph
 * "uni" and its code point.
 */
final class PDFGlyphNamesClass1 {

    static final String[] Values = {};

    private PDFGlyphNamesClass1() {
    }
}

package obnorix.PDF;

/**
 * Glyph names read by SBPDF.getGlyphNameByUCS through GlyphNamesIdx (names from index 1840 on).
 * The index holds no ranges, so no name is listed here and the widget encoding names each glyph
 * "uni" and its code point.
 */
final class PDFGlyphNamesClass2 {

    static final String[] Values = {};

    private PDFGlyphNamesClass2() {
    }
}

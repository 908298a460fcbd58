/*
 * Stand-in for the commercial native PDF SDK's layout (com.radaee, a renderer that can't be had):
 * pages stacked top to bottom, scaled to the view width.
 */
package com.radaee.view;

import com.radaee.pdf.Document;

public class PDFLayout {

    public static class PDFPos {
        public int pageno;
        public float x, y;
    }

    private final Document doc;
    private final int width, height;
    private float zoom = 1f;
    private int scrollY;

    public PDFLayout(Document doc, int width, int height) {
        this.doc = doc;
        this.width = width;
        this.height = height;
    }

    private float scale() {
        float max = 1f;
        for (int i = 0; i < doc.GetPageCount(); i++) max = Math.max(max, doc.GetPageWidth(i));
        return width / max * zoom;
    }

    public VPage vGetPage(int page) {
        float s = scale();
        int top = 0;
        for (int i = 0; i < page; i++) top += Math.round(doc.GetPageHeight(i) * s);
        return new VPage(s, doc.GetPageHeight(page), top);
    }

    /** PDF position under the view point (x, y). */
    public PDFPos vGetPos(int x, int y) {
        PDFPos pos = new PDFPos();
        float s = scale();
        int top = 0, ly = y + scrollY;
        for (int i = 0; i < doc.GetPageCount(); i++) {
            int h = Math.round(doc.GetPageHeight(i) * s);
            if (ly < top + h || i == doc.GetPageCount() - 1) {
                pos.pageno = i;
                pos.x = x / s;
                pos.y = doc.GetPageHeight(i) - (ly - top) / s;
                break;
            }
            top += h;
        }
        return pos;
    }

    public void vSetY(int y) { scrollY = y; }
    public int vGetY() { return scrollY; }
    public int vGetWidth() { return width; }
    public int vGetHeight() { return height; }

    public void vZoomSet(int x, int y, PDFPos pos, float zoom) { this.zoom = zoom; }
    public float vGetZoom() { return zoom; }
}

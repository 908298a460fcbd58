/*
 * Stand-in for the commercial native PDF SDK's laid-out page (com.radaee, a renderer that can't be
 * had): maps PDF points to view pixels at a scale, the page's top at offsetY in the layout.
 */
package com.radaee.view;

public class VPage {

    final float scale, pageHeight;
    final int offsetY;

    VPage(float scale, float pageHeight, int offsetY) {
        this.scale = scale;
        this.pageHeight = pageHeight;
        this.offsetY = offsetY;
    }

    /** Layout x of a PDF x. */
    public int GetVX(float pdfX) { return Math.round(pdfX * scale); }
    /** Layout y of a PDF y (PDF y grows upwards). */
    public int GetVY(float pdfY) { return offsetY + Math.round((pageHeight - pdfY) * scale); }
    /** Page-bitmap x of a PDF x. */
    public float ToDIBX(float pdfX) { return pdfX * scale; }
    /** Page-bitmap y of a PDF y. */
    public float ToDIBY(float pdfY) { return (pageHeight - pdfY) * scale; }
    /** PDF x of a view x with the layout scrolled by scrollX. */
    public float ToPDFX(float x, float scrollX) { return (x + scrollX) / scale; }
    /** PDF y of a view y with the layout scrolled by scrollY. */
    public float ToPDFY(float y, float scrollY) { return pageHeight - (y + scrollY - offsetY) / scale; }
}

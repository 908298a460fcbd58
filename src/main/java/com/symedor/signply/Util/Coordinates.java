/*
 * Holds a rectangle given by corners (x0,y0)-(x1,y1), with an optional page number, and converts
 * it between three spaces. These are device screen pixels, positions relative to the PDF view, and
 * PDF page units. ScreenPDFToScreen and ScreenToScreenPDF shift a rectangle by the view's screen
 * origin. PDFToScreenPDF and ScreenPDFToPDF map through the Radaee VPage of the page and swap the
 * y corners, because PDF y grows upward while view y grows downward. The other helpers read
 * display, view or layout geometry to build these rectangles.
 */
package com.symedor.signply.Util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;

import com.symedor.signply.Radaee.RadaeePDFLayoutView;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;

public class Coordinates {

    private int x0;
    private int y0;
    private int x1;
    private int y1;
    /**
     * Width and height are computed only in the constructors, so later corner setters leave them
     * stale unless they are set as well.
     */
    private int width;
    private int height;
    /**
     * Stays 0 with the four-argument constructor. The PDF conversions treat page as one-based,
     * mapping both 0 and 1 to index 0.
     */
    private int page;

    public Coordinates(int x0, int y0, int x1, int y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.width = x1 - x0;
        this.height = y1 - y0;
    }

    public Coordinates(int x0, int y0, int x1, int y1, int page) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.width = x1 - x0;
        this.height = y1 - y0;
        this.page = page;
    }

    public static Coordinates getResolutionDeviceScreen(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);

        return new Coordinates(0, 0, size.x, size.y);
    }

    /**
     * Uses the right and bottom of the visible frame as the size, with the origin forced to 0,0,
     * so any top inset is included in the height.
     */
    public static Coordinates getResolutionDeviceScreen(View v) {
        Rect rect = new Rect();
        v.getWindowVisibleDisplayFrame(rect);

        return new Coordinates(0, 0, rect.right, rect.bottom);
    }

    /**
     * Builds the view's on-screen bounds from its screen location plus its current width and
     * height.
     */
    public static Coordinates getScreenPopup(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return new Coordinates(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
    }

    /**
     * Adds the origin of coordinatesScreen to each corner and keeps the page. Example:
     * (10,20)-(30,40) with origin (0,100) becomes (10,120)-(30,140).
     */
    public static Coordinates ScreenPDFToScreen(Coordinates coordinatesScreenPDF, Coordinates coordinatesScreen) {
        return new Coordinates((coordinatesScreenPDF.getX0() + coordinatesScreen.getX0()), (coordinatesScreenPDF.getY0() + coordinatesScreen.getY0()),
                (coordinatesScreenPDF.getX1() + coordinatesScreen.getX0()), (coordinatesScreenPDF.getY1() + coordinatesScreen.getY0()), coordinatesScreenPDF.getPage());
    }

    /**
     * Subtracts the origin of coordinatesScreenPDF, which reverses ScreenPDFToScreen for the same
     * origin.
     */
    public static Coordinates ScreenToScreenPDF(Coordinates coordinatesScreen, Coordinates coordinatesScreenPDF) {
        return new Coordinates((coordinatesScreen.getX0() - coordinatesScreenPDF.getX0()), (coordinatesScreen.getY0() - coordinatesScreenPDF.getY0()),
                (coordinatesScreen.getX1() - coordinatesScreenPDF.getX0()), (coordinatesScreen.getY1() - coordinatesScreenPDF.getY0()), coordinatesScreen.getPage());
    }

    /**
     * Finds the layout-space corners of the visible document. The top-left comes from the PDF
     * position under view point (0,0). The bottom-right comes from the point at x = x1 - x0 of
     * resolutionScreenPDF and y = its y1 minus the y0 of resolutionScreen.
     */
    public static Coordinates getDeviceScreenPDF(RadaeePDFLayoutView pdfLayout, Coordinates resolutionScreenPDF, Coordinates resolutionScreen){
        float ww = pdfLayout.PDFGetDoc().GetPageWidth(0);
        PDFLayout.PDFPos pdfPos = pdfLayout.PDFGetPos(0,0);
        VPage vPage = pdfLayout.getLayout().vGetPage(pdfPos.pageno);
        // Negative PDF positions are clamped to 0 before conversion, so the corner never lies left
        // of or above the page's origin edge.
        int x0 = vPage.GetVX(pdfPos.x < 0 ? 0 : pdfPos.x);
        int y0 = vPage.GetVY(pdfPos.y < 0 ? 0 : pdfPos.y);

        pdfPos = pdfLayout.PDFGetPos(resolutionScreenPDF.getX1() - resolutionScreenPDF.getX0(),resolutionScreenPDF.getY1() - resolutionScreen.getY0());
        vPage = pdfLayout.getLayout().vGetPage(pdfPos.pageno);
        // The x position is clamped to the width of page 0 taken above, even when pdfPos falls on
        // a later page.
        int x1 = vPage.GetVX(pdfPos.x > ww ? ww : pdfPos.x);
        int y1 = vPage.GetVY(pdfPos.y < 0 ? 0 : pdfPos.y);

        return new Coordinates(x0, y0, x1, y1);
    }

    /**
     * Note the argument order: resolutionScreen is passed as getDeviceScreenPDF's
     * resolutionScreenPDF parameter, and the reverse for the other.
     */
    public static Coordinates getCoordinatesDragScreen(RadaeePDFLayoutView pdfLayout, Coordinates resolutionScreen, Coordinates resolutionScreenPDF) {
        Coordinates rectPDF = getDeviceScreenPDF(pdfLayout, resolutionScreen, resolutionScreenPDF);

        // Rectángulo invertido: no se pinta nada
        if (rectPDF.getX0() > rectPDF.getX1()) return new Coordinates(0, 0, 0, 0);
        if (rectPDF.getY0() > rectPDF.getY1()) return new Coordinates(0, 0, 0, 0);


        // Subtracting the layout scroll offsets turns layout positions into positions inside the
        // view. The result is then shifted by the view's screen origin.
        Coordinates cS = new Coordinates(Math.round(rectPDF.getX0() - pdfLayout.PDFGetX()), Math.round(rectPDF.getY0() - pdfLayout.PDFGetY()), Math.round(rectPDF.getX1() - pdfLayout.PDFGetX()), Math.round(rectPDF.getY1() - pdfLayout.PDFGetY()));
        return ScreenPDFToScreen(cS, resolutionScreenPDF);
    }

    /**
     * Returns the whole page in layout space. PDF y runs upward, so the top edge (y0) converts the
     * page height and the bottom edge (y1) converts 0.
     */
    public static Coordinates getPageScreenPDF(RadaeePDFLayoutView pdfLayout, int page) {
        VPage vpage = pdfLayout.getLayout().vGetPage(page);

        int x0 = vpage.GetVX(0);
        int y0 = vpage.GetVY(pdfLayout.PDFGetDoc().GetPageHeight(page));
        int x1 = vpage.GetVX(pdfLayout.PDFGetDoc().GetPageWidth(page));
        int y1 = vpage.GetVY(0);

        return new Coordinates(x0, y0, x1, y1, page);
    }

    public static Coordinates PDFToScreenPDF (RadaeePDFLayoutView pdfLayout, Coordinates coordinatesPDF){
        // Converts the one-based page to a layout index, so page 3 uses index 2 and page 0 also
        // uses index 0.
        VPage vpage = pdfLayout.getLayout().vGetPage(coordinatesPDF.getPage() == 0 ? 0 : coordinatesPDF.getPage() - 1);

        int x0 = Math.round(vpage.ToDIBX(coordinatesPDF.getX0()));
        // The corners are swapped on y: the PDF top (Y1) becomes the view's y0, and the PDF bottom
        // (Y0) becomes y1.
        int y0 = Math.round(vpage.ToDIBY(coordinatesPDF.getY1()));
        int x1 = Math.round(vpage.ToDIBX(coordinatesPDF.getX1()));
        int y1 = Math.round(vpage.ToDIBY(coordinatesPDF.getY0()));

        return new Coordinates(x0, y0, x1, y1, coordinatesPDF.getPage());
    }

    public static Coordinates ScreenPDFToPDF (RadaeePDFLayoutView pdfLayout, Coordinates coordinatesScreenPDF){
        int page = coordinatesScreenPDF.getPage() == 0 ? 0 : coordinatesScreenPDF.getPage() - 1;
        VPage vpage = pdfLayout.getLayout().vGetPage(page);

        // The conversion takes the current scroll offsets, so the input is treated as
        // view-relative rather than layout-absolute.
        int x0 = Math.round(vpage.ToPDFX(coordinatesScreenPDF.getX0(), pdfLayout.PDFGetX()));
        int y0 = Math.round(vpage.ToPDFY(coordinatesScreenPDF.getY1(), pdfLayout.PDFGetY()));
        int x1 = Math.round(vpage.ToPDFX(coordinatesScreenPDF.getX1(), pdfLayout.PDFGetX()));
        int y1 = Math.round(vpage.ToPDFY(coordinatesScreenPDF.getY0(), pdfLayout.PDFGetY()));

        // Clamps the result to the page: x0 and y0 are kept at 0 or more, and x1 and y1 are kept
        // within the page's rounded width and height.
        x0 = x0 < 0 ? 0 : x0;
        y0 = y0 < 0 ? 0 : y0;
        x1 = x1 > Math.round(pdfLayout.PDFGetDoc().GetPageWidth(page)) ? Math.round(pdfLayout.PDFGetDoc().GetPageWidth(page)) : x1;
        y1 = y1 > Math.round(pdfLayout.PDFGetDoc().GetPageHeight(page)) ? Math.round(pdfLayout.PDFGetDoc().GetPageHeight(page)) : y1;

        return new Coordinates(x0, y0, x1, y1, coordinatesScreenPDF.getPage());
    }

    /**
     * Formats a one-line debug description with a Spanish "Página" label, the page number and both
     * coordinate ranges.
     */
    public static String show(Coordinates rectPDF){
        return "P\u00e1gina: "+rectPDF.getPage()+" X["+rectPDF.getX0()+","+rectPDF.getX1()+"] Y["+rectPDF.getY0()+","+rectPDF.getY1()+"]";
    }

    public int getX0() {
        return x0;
    }

    public void setX0(int x0) {
        this.x0 = x0;
    }

    public int getY0() {
        return y0;
    }

    public void setY0(int y0) {
        this.y0 = y0;
    }

    public int getX1() {
        return x1;
    }

    public void setX1(int x1) {
        this.x1 = x1;
    }

    public int getY1() {
        return y1;
    }

    public void setY1(int y1) {
        this.y1 = y1;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}

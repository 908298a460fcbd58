package com.symedor.signply.Radaee;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.radaee.reader.PDFLayoutView;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;

/**
 * This class extends com.radaee.reader.PDFLayoutView, the android.view.View
 * where the PDF pages are drawn, adding blocking, reset and page callbacks.
 */
public class RadaeePDFLayoutView extends PDFLayoutView {
    /**
     * Status value written to m_status when the view is blocked. setStatus(true) restores 0.
     */
    protected final int STA_BLOCK = 10000;
    private OnRadaee listenerOnRadaee;

    /**
     * Radaee PDF Layout view constructor.
     * @param context .
     */
    public RadaeePDFLayoutView(Context context) {
        super(context);
    }

    /**
     * Radaee PDF Layout view constructor.
     * @param context .
     * @param attrs   .
     */
    public RadaeePDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set status view.
     * @param status false this if status_block, true else not block.
     */
    public void setStatus(boolean status) {
        // true unblocks by setting status 0. false blocks by setting STA_BLOCK.
        if (status) {
            super.m_status = 0;
        } else {
            super.m_status = STA_BLOCK;
        }
    }

    /** Define when page changed.
     * @param page the number page that changed.
     * */
    @Override
    public void OnPageChanged(int page) {
        super.OnPageChanged(page);
        // setListenerOnRadaee must be called before pages change, because the listener is used
        // without a null check.
        listenerOnRadaee.onPageChanged(page);
    }

    /** Define when page displayed.
     * @param canvas for draw.
     * @param curPage VPage object with current page.
     * */
    @Override
    public void OnPageDisplayed(Canvas canvas, VPage curPage) {
        super.OnPageDisplayed(canvas, curPage);
        // Runs on every page draw, so the listener must already be set.
        listenerOnRadaee.onPageDisplayed();
    }

    /** Define Listener OnRadaee.
     * @param listeneronradaee listener of RadaeePDFLayoutView.*/
    public void setListenerOnRadaee(OnRadaee listeneronradaee) {
        this.listenerOnRadaee = listeneronradaee;
    }

    /* Callbacks for page events of this view.*/
    public interface OnRadaee {
        /** Define when page changed.
         * @param idPage the number page that changed.
         * */
        void onPageChanged(int idPage);
        /** Define when page displayed.*/
        void onPageDisplayed();
    }

    /** Reset document to default view.*/
    public void reset() {
        // Zooms back to 1x around the view centre, anchored at the layout position of point (0,0).
        m_layout.vZoomSet(m_layout.vGetWidth() / 2, m_layout.vGetHeight() / 2,
                m_layout.vGetPos(0, 0), 1f);
        // Forces a redraw so the new zoom is shown.
        invalidate();
    }

    /** Get Layout Object.*/
    public PDFLayout getLayout() {
        // Returns the live layout object held by this view.
        return m_layout;
    }
}

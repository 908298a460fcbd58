/*
 * Stand-in for the commercial native PDF SDK's viewer (com.radaee, a renderer that can't be had):
 * a plain view over the layout stand-in that draws each page as a white sheet and scrolls
 * vertically by touch while its status is 0.
 */
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;

public class PDFLayoutView extends View {

    public interface PDFLayoutListener {}

    protected int m_status = 0;
    protected PDFLayout m_layout;
    private Document m_doc;
    private final Paint paint = new Paint();
    private float touchY;
    private int curPage;

    public PDFLayoutView(Context context) { super(context); }
    public PDFLayoutView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void PDFOpen(Document doc, PDFLayoutListener listener) {
        m_doc = doc;
        m_layout = new PDFLayout(doc, Math.max(getWidth(), 1), Math.max(getHeight(), 1));
        curPage = 0;
        // reported once the document is laid out, as the viewer does
        post(() -> OnPageChanged(0));
        invalidate();
    }

    public void PDFClose() {
        m_doc = null;
        m_layout = null;
    }

    public Document PDFGetDoc() { return m_doc; }
    public PDFLayout.PDFPos PDFGetPos(int x, int y) { return m_layout.vGetPos(x, y); }
    public float PDFGetScale() { return m_layout.vGetZoom(); }
    public float PDFGetX() { return 0; }
    public float PDFGetY() { return m_layout.vGetY(); }

    public void PDFSetZoom(int x, int y, PDFLayout.PDFPos pos, float zoom) {
        m_layout.vZoomSet(x, y, pos, zoom);
        invalidate();
    }

    public void PDFGotoPage(int page) {
        m_layout.vSetY(m_layout.vGetPage(page).GetVY(m_doc.GetPageHeight(page)));
        curPage = page;
        OnPageChanged(page);
        invalidate();
    }

    public void OnPageChanged(int page) {}

    public void OnPageDisplayed(Canvas canvas, VPage page) {}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (m_doc == null) return;
        // keeps the zoom and the place shown, as the viewer's resize does
        PDFLayout old = m_layout;
        m_layout = new PDFLayout(m_doc, w, h);
        m_layout.vZoomSet(0, 0, null, old.vGetZoom());
        m_layout.vSetY(Math.round(old.vGetY() * (float) w / old.vGetWidth()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (m_doc == null || m_status != 0) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int last = m_doc.GetPageCount() - 1;
            int bottom = m_layout.vGetPage(last).GetVY(0);
            int y = Math.round(m_layout.vGetY() + touchY - event.getY());
            m_layout.vSetY(Math.max(0, Math.min(y, bottom - getHeight())));
            int page = m_layout.vGetPos(0, getHeight() / 2).pageno;
            if (page != curPage) OnPageChanged(curPage = page);
            invalidate();
        }
        touchY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.GRAY);
        if (m_doc == null) return;
        paint.setColor(Color.WHITE);
        for (int i = 0; i < m_doc.GetPageCount(); i++) {
            VPage page = m_layout.vGetPage(i);
            canvas.drawRect(page.GetVX(0), page.GetVY(m_doc.GetPageHeight(i)) - m_layout.vGetY(),
                    page.GetVX(m_doc.GetPageWidth(i)), page.GetVY(0) - m_layout.vGetY(), paint);
            OnPageDisplayed(canvas, page);
        }
    }
}

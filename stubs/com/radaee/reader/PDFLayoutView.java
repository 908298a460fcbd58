/*
 * Stand-in for the commercial native PDF SDK's viewer (com.radaee, a renderer that can't be had):
 * a plain view over the layout stand-in that draws each page as a white sheet.
 */
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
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

    public PDFLayoutView(Context context) { super(context); }
    public PDFLayoutView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void PDFOpen(Document doc, PDFLayoutListener listener) {
        m_doc = doc;
        m_layout = new PDFLayout(doc, Math.max(getWidth(), 1), Math.max(getHeight(), 1));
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
        OnPageChanged(page);
        invalidate();
    }

    public void OnPageChanged(int page) {}

    public void OnPageDisplayed(Canvas canvas, VPage page) {}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (m_doc != null) m_layout = new PDFLayout(m_doc, w, h);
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

/*
 * Stand-in for the commercial native PDF SDK's document (com.radaee, a renderer that can't be had).
 * It reads the page count and page sizes from the file through the PDF viewer stand-in's reader
 * (com.symedor.pdfium.pdfviewer.PdfFile); it renders nothing.
 */
package com.radaee.pdf;

import android.util.SizeF;

import com.symedor.pdfium.PdfPasswordException;
import com.symedor.pdfium.pdfviewer.PdfFile;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class Document {

    private List<SizeF> pages;

    /** 0 success, -1 invalid password, -3 invalid format, -10 invalid path. */
    public int Open(String path, String password) {
        File file = new File(path);
        if (!file.canRead()) return -10;
        try {
            pages = PdfFile.Companion.readPageSizes(Files.readAllBytes(file.toPath()), password);
            return 0;
        } catch (PdfPasswordException e) {
            return -1;
        } catch (Exception e) {
            return -3;
        }
    }

    public boolean IsOpened() { return pages != null; }
    public void Close() { pages = null; }
    public int GetPageCount() { return pages == null ? 0 : pages.size(); }
    public float GetPageWidth(int page) { return pages.get(page).getWidth(); }
    public float GetPageHeight(int page) { return pages.get(page).getHeight(); }
    public Page GetPage(int page) { return new Page(); }
}

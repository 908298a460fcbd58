/*
 * Stand-in for the commercial native PDF SDK's page (com.radaee, a renderer that can't be had). It
 * extracts no text: searches find nothing.
 */
package com.radaee.pdf;

public class Page {

    public void ObjsStart() {}
    public String ObjsGetString(int from, int to) { return ""; }
    public void ObjsGetCharRect(int index, float[] rect) {}
    public Finder FindOpen(String text, boolean matchCase, boolean wholeWord) { return new Finder(); }
    public void Close() {}

    public class Finder {
        public int GetCount() { return 0; }
        public int GetFirstChar(int index) { return -1; }
        public void Close() {}
    }
}

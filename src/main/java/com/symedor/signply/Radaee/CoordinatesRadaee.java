package com.symedor.signply.Radaee;

/** Posición encontrada en el PDF (página desde 1, coordenadas PDF). */
public class CoordinatesRadaee {

    private final int page;
    private final int x, y;

    public CoordinatesRadaee(int page, int x, int y) {
        this.page = page;
        this.x = x;
        this.y = y;
    }

    public int getPage() { return page; }
    public int getX() { return x; }
    public int getY() { return y; }
}

package ESS.Util;

/** Rectángulo de un campo de firma vacío del PDF (página desde 1, coordenadas PDF). */
public class CoordinatesESS {

    private final int page;
    private final int x, y, width, height;

    public CoordinatesESS(int page, int x, int y, int width, int height) {
        this.page = page;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getPage() { return page; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}

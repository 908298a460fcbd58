/*
 * Converts the decoder's final image into an Android ARGB_8888 bitmap. toBitmap walks the tiles in
 * row-major order and reads each tile component's samples at full size. It undoes the fixed-point
 * and level shifts, scales each sample from its original bit depth to 0..255 and ORs it into one
 * opaque pixel array. One component becomes grey. With three or more components, the first three
 * become red, green and blue and the rest are ignored.
 */
package image.jp2;

import android.graphics.Bitmap;

import jj2000.j2k.image.DataBlkInt;
import jj2000.j2k.image.invcomptransf.InvCompTransf;
import output.PostProcessor;

/** Gathers the decoded tiles into an ARGB bitmap: one component is grey, three or more are red, green, blue. */
final class ResourceHolder {
    private final PostProcessor source;

    ResourceHolder(PostProcessor source) {
        this.source = source;
    }

    Bitmap toBitmap() {
        InvCompTransf image = source.image;
        int width = image.getImgWidth();
        int height = image.getImgHeight();
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xff000000);
        int channels = image.getNumComps() >= 3 ? 3 : 1;
        int tiles = image.getNumTiles();
        // Tiles per row equals the tile count divided by the tile rows. A height of 1000 with
        // 256-high tiles gives 4 rows, so 12 tiles make 3 per row.
        int tilesAcross = (int) Math.ceil(tiles / (double) Math.max(1, tilesDown(image, width, height)));
        for (int tile = 0; tile < tiles; tile++) {
            image.setTile(tile % tilesAcross, tile / tilesAcross);
            int x0 = image.getCompULX(0) - image.getImgULX();
            int y0 = image.getCompULY(0) - image.getImgULY();
            for (int c = 0; c < channels; c++) {
                DataBlkInt block = new DataBlkInt(0, 0, image.getTileCompWidth(image.getTileIdx(), c), image.getTileCompHeight(image.getTileIdx(), c));
                block = (DataBlkInt) image.getInternCompData(block, c);
                int[] data = block.getDataInt();
                int shift = image.getFixedPoint(c);
                int depth = source.bitDepths[c];
                int max = (1 << depth) - 1;
                for (int y = 0; y < block.h; y++) {
                    for (int x = 0; x < block.w; x++) {
                        int value = (data[block.offset + y * block.scanw + x] >> shift) + (1 << (depth - 1));
                        // At depth 12, a sample of 2048 after the level shift becomes 2048 * 255 /
                        // 4095 = 127.
                        value = Math.max(0, Math.min(max, value)) * 255 / max;
                        int index = (y0 + y) * width + x0 + x;
                        pixels[index] |= channels == 1 ? value * 0x010101 : value << (16 - 8 * c);
                    }
                }
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int tilesDown(InvCompTransf image, int width, int height) {
        int tileHeight = image.getNomTileHeight();
        return (height + tileHeight - 1) / tileHeight;
    }
}

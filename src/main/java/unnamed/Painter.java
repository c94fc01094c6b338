/*
 * Static helpers shared by the drawing code. Each image and fill helper here resets the clip to
 * the full 240x320 screen, so callers that need a smaller clip must set it again afterwards. Image
 * loading reads PNG resources. One variant swaps in an external PLTE chunk before decoding, so a
 * single image can be drawn in different palettes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 静态绘图、随机数、内存与图片加载工具。 */
public class Painter {
    /** drawOutlinedText 填充文字所用锚点 (TOP|LEFT) */
    public static int textAnchor = Graphics.TOP | Graphics.LEFT;
    static Random random = new Random();
    static int[] rowBuffer = new int[240];

    /**
     * 绘制图片的一块区域，t 为 Sprite.TRANS_* 变换，锚点 TOP|LEFT（变换后的矩形）。
     * 自设全屏裁剪区；区域超出图片时截短。
     */
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int t, int dx, int dy) {
        // Shortens the region at the image edge. For example, image width 100, sx 90 and w 16 give
        // w 10.
        if (sx + w > img.getWidth()) w = img.getWidth() - sx;
        if (sy + h > img.getHeight()) h = img.getHeight() - sy;
        if (w <= 0 || h <= 0) return;
        g.setClip(0, 0, 240, 320);
        g.drawRegion(img, sx, sy, w, h, t, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    /** 绘制整张图片 */
    public static void drawImage(Graphics g, Image img, int x, int y, int t) {
        drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), t, x, y);
    }

    /** 描边文字：color 文字色，outline 描边色，使用当前字体与裁剪区 */
    public static void drawText(Graphics g, String s, int x, int y, int color, int outline) {
        drawTextOutlined(g, s, x, y, color, outline, 1);
    }

    /** 描边文字，d 为描边偏移 */
    public static void drawTextOutlined(Graphics g, String s, int x, int y, int color, int outline, int d) {
        // The outline is the string drawn four times, offset by d left, right, up and down, before
        // the fill color on top.
        g.setColor(outline);
        g.drawString(s, x - d, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x + d, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x, y - d, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x, y + d, Graphics.TOP | Graphics.LEFT);
        g.setColor(color);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** 以 ARGB 半透明色填充矩形（逐行画一行 RGB 图，随 Graphics 的裁剪）*/
    public static void fillTranslucent(Graphics g, int argb, int x, int y, int w, int h) {
        if (w <= 0) return;
        // The row buffer only ever grows and is reused between calls.
        if (rowBuffer.length < w) rowBuffer = new int[w];
        for (int i = 0; i < w; i++) rowBuffer[i] = argb;
        g.setClip(0, 0, 240, 320);
        // One translucent 1-pixel-tall image is built and stamped h times, one per row.
        Image line = Image.createRGBImage(rowBuffer, w, 1, true);
        for (int row = 0; row < h; row++) {
            g.drawImage(line, x, y + row, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** [min, max) 内的随机整数 */
    public static int randomInt(int min, int max) {
        // The upper bound is exclusive, so randomInt(1, 3) yields 1 or 2. max must exceed min.
        return min + random.nextInt(max - min);
    }

    /** 释放引用后回收内存 */
    public static void freeMemory() {
        System.gc();
    }

    /** 每帧调用一次，无需做事 */
    public static void update() {
    }

    public static void report(Exception e) {
        e.printStackTrace();
    }

    /** 读取 .p（PNG 数据）图片 */
    public static Image loadImage(String path) throws IOException {
        return Image.createImage(Painter.class.getResourceAsStream(path));
    }

    /**
     * 读取 .p 图片并换调色板：.pt 文件是一整个 PNG PLTE 块（长度、"PLTE"、数据、CRC），
     * 替换图片中原有的 PLTE 块。
     */
    public static Image loadImageWithPalette(String path, String palettePath) throws IOException {
        byte[] png = readAll(path);
        byte[] pal = readAll(palettePath);
        // Starts after the 8-byte PNG signature.
        int pos = 8;
        while (pos + 8 <= png.length) {
            // Chunk length, big-endian, from the chunk's first four bytes.
            int len = ((png[pos] & 0xff) << 24) | ((png[pos + 1] & 0xff) << 16)
                    | ((png[pos + 2] & 0xff) << 8) | (png[pos + 3] & 0xff);
            if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
                // A chunk spans a 4-byte length, a 4-byte type, len bytes of data and a 4-byte
                // CRC, so len + 12 bytes in all.
                int rest = pos + len + 12;
                // The output is the original size minus the old PLTE chunk plus the replacement
                // chunk.
                byte[] out = new byte[png.length - (rest - pos) + pal.length];
                System.arraycopy(png, 0, out, 0, pos);
                System.arraycopy(pal, 0, out, pos, pal.length);
                System.arraycopy(png, rest, out, pos + pal.length, png.length - rest);
                return Image.createImage(out, 0, out.length);
            }
            pos += len + 12;
        }
        // With no PLTE chunk found, the image decodes unchanged.
        return Image.createImage(png, 0, png.length);
    }

    static byte[] readAll(String path) throws IOException {
        InputStream in = Painter.class.getResourceAsStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}

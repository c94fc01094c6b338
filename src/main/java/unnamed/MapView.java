/*
 * Loads a two-layer tile map from a text resource, builds a passability table from the lower
 * layer, and draws either layer through a camera offset. load fills the row-major back, front and
 * blocked arrays (index row * columns + column) and then fetches the tile strip. setOffset must
 * set camX/camY before drawBack/drawFront, which draw only the tiles that fall inside the view.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图（GameScreen.map）：两层图块与通行表。
 * 文件 "/map" + 名字，UTF-8 文本：
 * <pre>
 * 第 1 行: 图块图 图块宽 图块高 列数 行数 阻挡图块
 *          图块图经 loadImage(名, 2) 读 "/map" + 名, 横排一行图块, 图块号 = 字符 '0'..'9','a'..'z'
 *          阻挡图块: 这些图块号的格子不能通行
 * 接着 行数 行: 底层 (每格一个字符)
 * 接着 行数 行: 顶层 ('.' = 空), 画在角色之上
 * </pre>
 */
public class MapView {
    int tileWidth;
    int tileHeight;
    int columns;
    int rows;
    /** 地图像素宽高 */
    int width;
    int height;
    /** GameScreen 每帧递减（mapMessageShown 时） */
    int messageTimer;
    /** 视口大小 */
    int viewWidth;
    int viewHeight;
    /** 视口左上角在地图中的像素位置 */
    int camX;
    int camY;
    String tileset;
    Image tiles;
    /** 每格图块号，-1 = 空 */
    byte[] back;
    byte[] front;
    boolean[] blocked;

    public MapView(String path, int viewWidth, int viewHeight, boolean reload) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        load(path, reload);
    }

    /** 读入地图文件；reload 为 true 时即使同名也重新取图块图 */
    void load(String path, boolean reload) {
        Vector lines = BattleView.readLines(path);
        // The header line is split on spaces into six fields: image name, tile size, grid size and
        // blocking characters.
        String[] head = BattleView.split((String) lines.elementAt(0), ' ', 6);
        tileWidth = Integer.parseInt(head[1]);
        tileHeight = Integer.parseInt(head[2]);
        columns = Integer.parseInt(head[3]);
        rows = Integer.parseInt(head[4]);
        width = columns * tileWidth;
        height = rows * tileHeight;
        back = new byte[columns * rows];
        front = new byte[columns * rows];
        blocked = new boolean[columns * rows];
        for (int r = 0; r < rows; r++) {
            String b = (String) lines.elementAt(1 + r);
            // Front rows follow all back rows, so the file must hold at least 1 + 2 * rows lines,
            // each at least columns characters long.
            String f = (String) lines.elementAt(1 + rows + r);
            for (int c = 0; c < columns; c++) {
                int i = r * columns + c;
                back[i] = tileIndex(b.charAt(c));
                front[i] = tileIndex(f.charAt(c));
                // Blocking is checked against the back layer's raw character only; the front layer
                // never blocks.
                blocked[i] = head[5].indexOf(b.charAt(c)) >= 0;
            }
        }
        // The strip is refetched when asked to, or when this map uses a different image than the
        // one already held.
        loadTileset(head[0], reload || !head[0].equals(tileset));
    }

    /**
     * Maps '0'..'9' to 0..9 and 'a'..'z' to 10..35. For example, 'c' gives 12, and any other
     * character, such as '.', gives -1 (empty).
     */
    static byte tileIndex(char ch) {
        if (ch >= '0' && ch <= '9') {
            return (byte) (ch - '0');
        }
        if (ch >= 'a' && ch <= 'z') {
            return (byte) (ch - 'a' + 10);
        }
        return -1;
    }

    /** 重新取图块图（战斗后缓存已清空）；name 为 null 时用本图的图块图 */
    void loadTileset(String name, boolean reload) {
        if (name != null) {
            tileset = name;
        }
        if (reload || tiles == null) {
            tiles = GameScreen.loadImage(tileset, 2, null);
        }
    }

    /** 像素点 (px,py) 所在格可否通行；图外不可 */
    boolean isWalkable(int px, int py) {
        if (px < 0 || py < 0 || px >= width || py >= height) {
            return false;
        }
        // With 16-pixel tiles and 20 columns, point (37, 50) falls in row 3, column 2, so index
        // 62.
        return !blocked[py / tileHeight * columns + px / tileWidth];
    }

    /** 视口左上角（地图像素） */
    void setOffset(int x, int y) {
        camX = x;
        camY = y;
    }

    void drawBack(Graphics g, int x, int y) {
        drawLayer(g, back, x, y);
    }

    void drawFront(Graphics g, int x, int y) {
        drawLayer(g, front, x, y);
    }

    void drawLayer(Graphics g, byte[] layer, int x, int y) {
        // Visible tile range. For example, camX 40, viewWidth 240 and tileWidth 16 give columns
        // 2..17, clamped to the last column.
        int firstColumn = camX / tileWidth;
        int firstRow = camY / tileHeight;
        int lastColumn = Math.min(columns - 1, (camX + viewWidth) / tileWidth);
        int lastRow = Math.min(rows - 1, (camY + viewHeight) / tileHeight);
        for (int r = firstRow; r <= lastRow; r++) {
            for (int c = firstColumn; c <= lastColumn; c++) {
                int t = layer[r * columns + c];
                if (t >= 0) {
                    // Tiles sit side by side in one row of the image, so tile t starts at x = t *
                    // tileWidth.
                    Painter.drawRegion(g, tiles, t * tileWidth, 0, tileWidth, tileHeight, 0,
                            x + c * tileWidth - camX, y + r * tileHeight - camY);
                }
            }
        }
    }
}

/*
 * Parses simple color and line-break tags into positioned text runs. Lines wrap character by
 * character at 220 pixels, and the runs are stored in the shared static segments list. drawBox
 * then paints those runs inside a clipped box, so wrapText must run before drawBox.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 提示文字：解析 <font color='RRGGBB'>…<font/> 与 <break/>，按 220 像素宽逐字换行，
 * 再画进文字框。
 */
public class TextUtil {
    static final int WIDTH = 220;
    public static int lineCount;
    /** 每段 {文字, 颜色, 行号, x} */
    static Vector segments = new Vector();

    public static void wrapText(String markup, int defaultColor) {
        Font font = GameScreen.smallFont;
        segments.removeAllElements();
        StringBuffer run = new StringBuffer();
        int color = defaultColor;
        int line = 0, x = 0, runX = 0;
        int i = 0;
        while (i < markup.length()) {
            char c = markup.charAt(i);
            // A '<' with no later '>' is treated as an ordinary character.
            int end = c == '<' ? markup.indexOf('>', i) : -1;
            if (end > 0) {
                // Closes the current run before any tag, so each run has a single color.
                addSegment(run, color, line, runX);
                String tag = markup.substring(i + 1, end);
                if (tag.startsWith("font color=")) {
                    // For the tag font color='FF0000', characters 12..17 are FF0000; index 11 is
                    // the quote.
                    color = Integer.parseInt(tag.substring(12, 18), 16);
                } else if (tag.startsWith("font")) {
                    // Any other tag starting with "font", such as the closing font tag, resets to
                    // the default color.
                    color = defaultColor;
                } else if (tag.startsWith("break")) {
                    line++;
                    x = 0;
                }
                runX = x;
                i = end + 1;
                continue;
            }
            int cw = font.charWidth(c);
            // Wraps before a character that would pass 220 pixels. For example, x 210 plus width
            // 12 gives 222, so the character starts the next line.
            if (c == '\n' || x + cw > WIDTH) {
                addSegment(run, color, line, runX);
                line++;
                x = 0;
                runX = 0;
            }
            if (c != '\n') {
                run.append(c);
                x += cw;
            }
            i++;
        }
        addSegment(run, color, line, runX);
        // With no visible text the count is 0, even if breaks were seen.
        lineCount = segments.isEmpty() ? 0 : line + 1;
    }

    static void addSegment(StringBuffer run, int color, int line, int x) {
        // Empty runs are dropped, so consecutive tags add no segments.
        if (run.length() == 0) return;
        segments.addElement(new Object[]{run.toString(), new Integer(color), new Integer(line), new Integer(x)});
        run.setLength(0);
    }

    /** 在 (x, y, w, h) 内画出已换行的文字 */
    public static void drawBox(Graphics g, int x, int y, int w, int h) {
        Font font = GameScreen.smallFont;
        g.setFont(font);
        g.setClip(x, y, w, h);
        for (int i = 0; i < segments.size(); i++) {
            Object[] s = (Object[]) segments.elementAt(i);
            g.setColor(((Integer) s[1]).intValue());
            // Lines are spaced by the font height plus 5 pixels.
            g.drawString((String) s[0], x + ((Integer) s[3]).intValue(),
                    y + ((Integer) s[2]).intValue() * (font.getHeight() + 5), Graphics.TOP | Graphics.LEFT);
        }
    }
}

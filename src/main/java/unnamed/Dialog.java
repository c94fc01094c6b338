/*
 * Breaks text into lines that fit a pixel width and draws only as many as fit the box height,
 * clipped to the box. layout caches the wrapped lines and redoes them only when the text
 * reference, width or font has changed; draw calls it first. update, called once per frame,
 * scrolls an overflowing text up one line every 20 frames and wraps back to the top.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 自动换行的文字框：按宽度折行，显示高度内的若干行，
 * 行数超出时由 update() 每秒上移一行，到底后回到开头。
 */
public class Dialog {
    /** 调用者传入的字符串本身（调用者用 != 比较） */
    String text;
    int width;
    int height;
    int lineHeight;
    int lineGap;
    Font font;
    String[] lines;
    /** 折行时所用的文字、宽度、字体 */
    String wrappedText;
    int wrappedWidth;
    Font wrappedFont;
    /** 第一可见行 */
    int firstLine;
    int tick;

    public Dialog(String text, int w, int h, int lineH, int gap, Font font) {
        setText(text, w, h, lineH, gap, font);
    }

    /** 设文字与框的大小；折行在 layout() 中进行 */
    public void setText(String text, int w, int h, int lineH, int gap, Font font) {
        this.text = text;
        this.width = w;
        this.height = h;
        this.lineHeight = lineH;
        this.lineGap = gap;
        this.font = font;
    }

    /** 文字或宽度变了就重新折行 */
    public void layout() {
        // The text is compared by reference, so a new String with the same content is wrapped
        // again and resets scrolling.
        if (lines != null && wrappedText == text && wrappedWidth == width && wrappedFont == font) {
            return;
        }
        Vector v = new Vector();
        if (text != null) {
            int start = 0;
            int w = 0;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\n') {
                    v.addElement(text.substring(start, i));
                    start = i + 1;
                    w = 0;
                    continue;
                }
                int cw = font.charWidth(c);
                // The i > start check puts at least one character on each line, even one wider
                // than the box.
                if (w + cw > width && i > start) {
                    v.addElement(text.substring(start, i));
                    start = i;
                    w = 0;
                }
                w += cw;
            }
            if (start < text.length()) {
                v.addElement(text.substring(start));
            }
        }
        lines = new String[v.size()];
        v.copyInto(lines);
        // Scrolling resets only when the text changes, not when only the width or font does.
        if (wrappedText != text) {
            reset();
        }
        wrappedText = text;
        wrappedWidth = width;
        wrappedFont = font;
    }

    /** 回到第一行 */
    public void reset() {
        firstLine = 0;
        tick = 0;
    }

    int visibleLines() {
        // Height 60 with line height 12 and gap 3 gives 4 visible lines.
        return height / (lineHeight + lineGap);
    }

    /** 每帧调用：行数超出时每 20 帧上移一行 */
    public void update() {
        if (lines == null || lines.length <= visibleLines()) {
            return;
        }
        if (++tick >= 20) {
            tick = 0;
            // With 6 lines and 4 visible, firstLine goes 0, 1, 2 and then back to 0.
            if (++firstLine > lines.length - visibleLines()) {
                firstLine = 0;
            }
        }
    }

    /** 在 (x, y) 画可见行；outlined 为真时用 outline 色描边 */
    public void draw(Graphics g, int x, int y, int color, int outline, boolean outlined) {
        layout();
        g.setFont(font);
        g.setClip(x, y, width, height);
        int pitch = lineHeight + lineGap;
        // Stops once a row would start at or below the box height; a partly visible last row is
        // clipped.
        for (int i = firstLine; i < lines.length && (i - firstLine) * pitch < height; i++) {
            int ly = y + (i - firstLine) * pitch;
            if (outlined) {
                Painter.drawText(g, lines[i], x, ly, color, outline);
            } else {
                g.setColor(color);
                g.drawString(lines[i], x, ly, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Restores a full 240 by 320 clip after drawing.
        g.setClip(0, 0, 240, 320);
    }
}

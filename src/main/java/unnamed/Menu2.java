/*
 * Scrollable single-column text menu. setItems stores the rows and marks the menu dirty. layout
 * clamps the selection and scroll position; it runs at the latest when the rows are drawn. update
 * reads the up, down and confirm keys through GameScreen and sends a confirm to the static screen.
 * draw and drawAsMessage paint the rows, with an optional frame, translucent backdrop and
 * highlight, on a 240x320 screen.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 列表菜单：一列文字行，光标、滚动、按键处理与绘制。
 * 确认键经 GameScreen.onMenuAction(this, 0, selected) 交给游戏处理。
 */
public class Menu2 {
    /** 接收确认事件的画布（构造参数总是 null，由 MapLayer 构造时设置） */
    static GameScreen screen;

    /** 调用者传入的数组本身，调用者可就地修改 */
    String[] items;
    int x;
    int y;
    int width;
    int visibleRows;
    int rowHeight;
    /** 行内文字的 y 偏移 */
    int textOffsetY;
    /** 选中行（绝对下标） */
    int selected;
    /** 第一行可见行 */
    int scrollTop;
    /** 是否绘制选中高亮 */
    boolean hasFocus = true;
    /** 是否响应按键 */
    boolean active = true;
    /** draw 是否绘制 */
    boolean visible = true;
    /** 带边框 */
    boolean framed;
    /** 弹出式：压暗背景、水平居中、带边框 */
    boolean popup;
    /** 存档栏样式：每行单独一个框 */
    boolean slotList;
    /** 上下键滚动内容而不是移动光标 */
    boolean scrollable;
    /** 需要重新 layout */
    boolean dirty;

    public Menu2(Object owner, String[] items, int x, int y, int rows, int cols, int width) {
        // Each row is the small font's height plus 8 pixels of padding.
        rowHeight = GameScreen.smallFont.getHeight() + 8;
        setItems(owner, items, x, y, rows, cols, width, 0);
    }

    /** 换一组行；cols 总是 1，extra 的含义未知（0/2/50），均不使用 */
    public void setItems(Object owner, String[] items, int x, int y, int rows, int cols, int width, int extra) {
        this.items = items;
        this.x = x;
        this.y = y;
        this.visibleRows = rows;
        this.width = width;
        dirty = true;
    }

    int count() {
        return items == null ? 0 : items.length;
    }

    /** 修正选中行并使其可见 */
    public void layout() {
        if (!dirty) {
            return;
        }
        // Clamps the selection into range. An empty list first gives -1, then 0.
        if (selected >= count()) {
            selected = count() - 1;
        }
        if (selected < 0) {
            selected = 0;
        }
        scrollToSelected();
        dirty = false;
    }

    /** 滚动到选中行可见 */
    public void scrollToSelected() {
        if (selected < scrollTop) {
            scrollTop = selected;
        }
        // For example, with 7 visible rows and selected 9, scrollTop becomes 3.
        if (selected >= scrollTop + visibleRows) {
            scrollTop = selected - visibleRows + 1;
        }
        // Keeps the last page full. With fewer items than rows this goes negative and is then set
        // to 0.
        if (scrollTop > count() - visibleRows) {
            scrollTop = count() - visibleRows;
        }
        if (scrollTop < 0) {
            scrollTop = 0;
        }
    }

    /** 屏幕居中 */
    public void center() {
        // The shift binds after the subtraction: width 120 gives x = (240 - 120) >> 1 = 60.
        x = 240 - width >> 1;
        y = 320 - contentHeight() >> 1;
    }

    /** 重新接收按键 */
    public void open() {
        active = true;
    }

    public int getSelectedIndex() {
        return selected;
    }

    public int contentHeight() {
        return visibleRows * rowHeight;
    }

    /** 只处理上下键 */
    public void updateSelection() {
        if (!active || count() == 0) {
            return;
        }
        if (GameScreen.isUpPressed()) {
            move(-1);
        } else if (GameScreen.isDownPressed()) {
            move(1);
        }
    }

    /** 上下键加确认键；确认时回调 GameScreen.onMenuAction */
    public void update() {
        if (!active || count() == 0) {
            return;
        }
        updateSelection();
        if (GameScreen.isConfirmPressed()) {
            // The action code is always 0; the receiver tells menus apart by the instance.
            screen.onMenuAction(this, 0, selected);
        }
    }

    void move(int d) {
        int n = count();
        // In scroll mode the cursor stays put and only the window moves, clamped to 0..count -
        // visibleRows.
        if (scrollable) {
            scrollTop += d;
            if (scrollTop > n - visibleRows) {
                scrollTop = n - visibleRows;
            }
            if (scrollTop < 0) {
                scrollTop = 0;
            }
            return;
        }
        // Wraps around. For example, with 5 rows, moving up from 0 gives (0 - 1 + 5) % 5 = 4.
        selected = (selected + d + n) % n;
        scrollToSelected();
    }

    public void draw(Graphics g) {
        if (visible) {
            drawRows(g, hasFocus, framed || popup);
        }
    }

    /** 作为消息框绘制（结果框）：不管 visible，不画光标，框宽按最长行 */
    public void drawAsMessage(Graphics g) {
        Font f = GameScreen.smallFont;
        for (int i = 0; i < count(); i++) {
            // Widens the box to the longest line plus 8; the width never shrinks here.
            if (items[i] != null && f.stringWidth(items[i]) + 8 > width) {
                width = f.stringWidth(items[i]) + 8;
            }
        }
        x = 240 - width >> 1;
        drawRows(g, false, true);
    }

    void drawRows(Graphics g, boolean cursor, boolean frame) {
        if (dirty) {
            layout();
        }
        Font f = GameScreen.smallFont;
        g.setFont(f);
        int h = contentHeight();
        if (popup) {
            // Popups recenter horizontally on every draw, so a changed width takes effect at once.
            x = 240 - width >> 1;
            Painter.fillTranslucent(g, GameScreen.overlayColor, 0, 0, 240, 320);
        }
        if (frame) {
            GameScreen.drawPanel(g, x - 8, y - 6, width + 16, h + 12, true);
        }
        for (int i = 0; i < visibleRows; i++) {
            int row = scrollTop + i;
            if (row >= count()) {
                break;
            }
            int ry = y + i * rowHeight;
            if (slotList) {
                GameScreen.drawPanel(g, x, ry + 1, width, rowHeight - 2, true);
            }
            // The highlight appears only for the selected row and only when the caller asks for a
            // cursor.
            boolean sel = cursor && row == selected;
            if (sel) {
                Painter.fillTranslucent(g, 0x66FFFF00, x + 2, ry + 2, width - 4, rowHeight - 4);
            }
            if (items[row] != null) {
                // Clips each row so long text cannot spill past the box.
                g.setClip(x + 2, ry, width - 4, rowHeight);
                // The text is centered vertically in the row: with rowHeight = fontHeight + 8, the
                // offset is 4 plus textOffsetY.
                Painter.drawText(g, items[row], x + 6, ry + (rowHeight - f.getHeight() >> 1) + textOffsetY,
                        sel ? GameScreen.highlightColor : GameScreen.textColor, 0);
            }
        }
        // Restores the full-screen clip after the per-row clips.
        g.setClip(0, 0, 240, 320);
    }
}

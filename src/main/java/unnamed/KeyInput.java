/*
 * Turns raw key codes into logical key numbers and keeps two bitmasks: pending is set on key down
 * and cleared only when a query consumes it or clear runs, and held is set on key down and cleared
 * on release. All methods that touch the masks are synchronized, so their read-modify-write steps
 * never interleave.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * 静态按键状态。逻辑键号：0 上 1 下 2 左 3 右 4 确定，9 左软键 10 右软键，
 * 11-20 数字 0-9，21 #，22 *。按位记录（第 n 位 = 逻辑键 n）。
 */
public class KeyInput {
    /** 已按下、尚未被查询消耗的键 */
    static int pending;
    /** 仍按住的键 */
    static int held;

    /** 原始键码（Nokia FullCanvas / MicroEmulator）转逻辑键号，未知返回 -1 */
    static int toLogical(int raw) {
        switch (raw) {
            case -1: return 0;
            case -2: return 1;
            case -3: return 2;
            case -4: return 3;
            case -5: return 4;
            case -6: return 9;
            case -7: return 10;
            case Canvas.KEY_POUND: return 21;
            case Canvas.KEY_STAR: return 22;
        }
        // KEY_NUM0..KEY_NUM9 are consecutive codes, so, for example, KEY_NUM5 maps to 5 + 11 = 16.
        if (raw >= Canvas.KEY_NUM0 && raw <= Canvas.KEY_NUM9) return raw - Canvas.KEY_NUM0 + 11;
        return -1;
    }

    /** 键是否被按下过；consume 为 true 时消耗这次按下（每次按键只报一次） */
    public static synchronized boolean isKeyPressed(int key, boolean consume) {
        // The highest logical key is 22, so the bit always fits in an int.
        int bit = 1 << key;
        if ((pending & bit) == 0) return false;
        // Without consume, the press stays pending and the next query reports it again.
        if (consume) pending &= ~bit;
        return true;
    }

    public static synchronized void onKeyDown(int raw) {
        int key = toLogical(raw);
        if (key >= 0) {
            pending |= 1 << key;
            held |= 1 << key;
        }
    }

    /** onKeyDown 之后调用；按下已在 onKeyDown 中生效 */
    public static void update() {
    }

    public static synchronized void release(int raw) {
        int key = toLogical(raw);
        // Only held is cleared, so a tap released before anyone polls is still reported once
        // through pending.
        if (key >= 0) held &= ~(1 << key);
    }

    /** 松键后清掉未消耗的按下 */
    public static synchronized void clear() {
        pending = 0;
    }

    public static synchronized boolean hasInput() {
        return pending != 0 || held != 0;
    }
}

/*
 * One falling snow point. activate places it and picks a random drift, update moves it once per
 * frame and marks it idle once it leaves the screen, and draw paints a 2x2 white square.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** 场景特效的一粒 (飘落的雪点): 从上边或右边出现, 向左下飘, 出屏后空闲. */
public class Sprite {
    /** -1 = 空闲, 0 = 飘动中 */
    int state = -1;
    int posX;
    int posY;
    int speedX;
    int speedY;

    void activate(int x, int y) {
        posX = x;
        posY = y;
        // Drifts 1 or 2 pixels left and 1 to 3 pixels down per update.
        speedX = -Painter.randomInt(1, 3);
        speedY = Painter.randomInt(1, 4);
        state = 0;
    }

    void update() {
        posX += speedX;
        posY += speedY;
        // Goes idle after crossing the left or bottom edge; the top and right edges are not
        // checked.
        if (posX < 0 || posY >= 320) {
            state = -1;
        }
    }

    void draw(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.fillRect(posX, posY, 2, 2);
    }
}

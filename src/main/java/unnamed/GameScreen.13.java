package unnamed;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen
extends FullCanvas
implements Runnable {
    boolean paused2 = false;
    static byte lastState;
    public static byte state2 = -1;
    static int scrollOffset2;
    static int lineCount;
    static int[] slotCounts = new int[]{0, 0, 0, 0, 0};
    static int[] attrLevels = new int[]{0, 0, 0, 0, 0};
    public static final Font smallFont = Font.getFont((int)0, (int)0, (int)8);
    public static Menu music;
    static byte soundMode;
    final int HEIGHT;
    static int overlayColor = -2013265920;
    static int colorB = -1996496004;
    static int count2 = 0;
    int charIndex2;
    int anchorYOffset;
    Image logoImage;
    Image frameImage2;
    static boolean isRecording = false;
    Image iconImage;
    int[] columnX;
    Image background3;
    Image[] logos;
    Image waterImage;
    Image wiredImage3;
    public static boolean isRunning = true;
    public static int focus = 0;
    int[] codes;
    int[][] frameDelays;
    int delay;
    int animTick;
    int animStep;
    static int bgColor = 0;

    // Switches to the tip screen (state 27) and wraps the selected tip text.
    static void showTip(int state3) {
        lastState = state2;
        state2 = 27;
        String str = "";
        scrollOffset2 = state3;
        switch (scrollOffset2) {
            case 0: {
                str = "\u8d70\u5230<font color='00ff00'>\u5934\u76d4<font/>\u65c1\u8fb9\u5c31\u53ef\u4ee5\u901a\u8fc7<font color='00ff00'>\u6e38\u620f\u5934\u76d4<font/>\u8fdb\u5165\u7075\u6078\u6e38\u620f\u4e86\u3002";
                break;
            }
            case 1: {
                str = "\u901a\u8fc7<font color='00ff00'>[\u53f3\u8f6f\u952e]<font/>\u76f4\u63a5\u8c03\u51fa<font color='00ffff'>[\u7cfb\u7edf\u83dc\u5355]<font/>\u9009\u62e9<font color='ffff00'>\u79bb\u5f00\u7075\u6078<font/>\u5373\u53ef\u8fd4\u56de\u73b0\u5b9e\u4e16\u754c";
                break;
            }
            case 2: {
                str = "<font color='00ffff'>\u53cb\u597d\u5ea6<font/>\u662f\u901a\u8fc7\u4e0e\u5de5\u4f5c\u5ba4\u7684\u7f8e\u7709<font color='ffff00'>\u4ea4\u8c08<font/>\u5916\u51fa<font color='ffff00'>\u7ea6\u4f1a<font/>\u800c\u589e\u52a0\u7684\uff0c\u4e0e\u4e0d\u540c\u7684\u7f8e\u7709\u53bb\u4e0d\u540c\u7684\u5730\u70b9\uff0c\u53cb\u597d\u5ea6\u4f1a\u76f8\u5e94\u7684\u589e\u52a0\u6216\u8005\u51cf\u5c11\u3002";
                break;
            }
            case 3: {
                str = "<font color='00ffff'>\u53cb\u597d\u5ea6<font/>\u53ef\u4ee5\u901a\u8fc7<font color='00ff00'>[\u5de6\u8f6f\u952e]<font/>\u8fdb\u5165\u83dc\u5355\u67e5\u8be2";
                break;
            }
            case 4: {
                str = "\u4e0e\u7f8e\u7709\u7ea6\u4f1a\u662f\u9700\u8981\u91d1\u94b1\u7684\uff0c\u800c\u73b0\u5b9e\u4e2d\u7684\u91d1\u94b1\u662f\u901a\u8fc7\u6e38\u620f\u4e2d\u51fb\u8d25\u602a\u7269\u83b7\u5f97\u7684<font color='00ffff'>\u6e38\u620f\u5e01\u5151\u6362<font/>\u800c\u6765\u7684\u3002";
                break;
            }
            case 5: {
                str = "<font color='00ffff'>\u6e38\u620f\u5e01\u5151\u6362<font/>\u53ef\u4ee5\u901a\u8fc7<font color='00ff00'>[\u5de6\u8f6f\u952e]<font/>\u8fdb\u5165\u83dc\u5355<font color='ffff00'>[\u5151\u6362]<font/>\u67e5\u8be2";
                break;
            }
            case 6: {
                str = "<font color='00ffff'>\u53cb\u597d\u5ea6<font/>\u6700\u9ad8\u7684\u7f8e\u7709\u4f1a\u5728\u6e38\u620f\u6218\u6597\u4e2d\u4f5c\u4e3a<font color='ffff00'>\u63f4\u52a9\u89d2\u8272<font/>\u767b\u573a\uff0c\u53d1\u52a8\u534e\u4e3d\u7684\u63f4\u52a9\u653b\u51fb\uff0c\u5e2e\u52a9\u4e3b\u89d2\u6218\u6597\u3002";
                break;
            }
            case 7: {
                str = "\u4e3a\u4e86\u589e\u52a0\u559c\u6b22\u7684\u7f8e\u7709\u7684\u53cb\u597d\u5ea6\uff0c\u8bf7\u5728\u7075\u6078\u6e38\u620f\u4e2d\u591a\u53c2\u52a0\u6218\u6597\u591a\u63a5\u4efb\u52a1\u3002";
                break;
            }
        }
        TextUtil.wrapText(str, 16777215);
        lineCount = TextUtil.lineCount;
    }

    // Picks the slot (index 1 and up) with a positive level and the highest count.
    static void selectBestSlot() {
        int nBestSlot = 0;
        int rValue = -1;
        for (int i = 1; i < slotCounts.length; ++i) {
            if (attrLevels[i] <= 0 || rValue >= GameScreen.slotCounts[i]) continue;
            rValue = GameScreen.slotCounts[i];
            nBestSlot = i;
        }
        CombatData.activeSlot = nBestSlot;
    }

    void drawBackground(Graphics g) {
        int nLogoY = 20;
        g.setColor(bgColor);
        g.fillRect(0, 0, 240, 320);
        if (this.logoImage != null) {
            g.drawImage(this.logoImage, 240 - this.logoImage.getWidth() >> 1, nLogoY, 20);
            g.drawImage(this.frameImage2, (240 - this.frameImage2.getWidth()) / 2, nLogoY + this.logoImage.getHeight() + 10, 20);
        }
    }

    void updateMusic() {
        if (GameScreen.soundMode == 1) {
            if (lastState == 0) {
                this.rollCritical(3);
            } else {
                this.rollCritical(1);
            }
        } else {
            if (music != null) {
                music.clearFlags();
            }
            music = null;
        }
        this.clearFlags();
    }

    private void loadImages() {
        if (this.background3 == null) {
            this.background3 = loadImage("bg", 6, null);
        }
        this.logos = new Image[6];
        for (int i = 0; i < 6; ++i) {
            if (this.logos[i] != null) continue;
            this.logos[i] = loadImage("logo" + i, 6, null);
        }
        if (this.waterImage == null) {
            this.waterImage = loadImage("logo51", 6, null);
        }
        if (this.wiredImage3 == null) {
            this.wiredImage3 = loadImage("logo52", 6, null);
        }
        this.updateMusic();
    }

    void drawSoundPrompt(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        if (!isRecording) {
            this.drawBackground(g);
        }
        if (this.iconImage == null) {
            this.iconImage = loadImage("soundask", 6, null);
        }
        g.setColor(-1);
        g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u6548", 240 - smallFont.stringWidth("\u662f\u5426\u5f00\u542f\u97f3\u6548") >> 1, 320 - this.iconImage.getHeight() - 40, 0);
        int i = 0;
        while (i <= 240) {
            GameUtil.drawClippedImage(g, this.iconImage, 0, 0, this.iconImage.getWidth(), 5, 0, i, 320 - this.iconImage.getHeight() - 10);
            i += 40;
        }
        GameUtil.drawClippedImage(g, this.iconImage, 0, 5, this.iconImage.getWidth() >> 1, 22, 0, 2, 320 - this.iconImage.getHeight());
        GameUtil.drawClippedImage(g, this.iconImage, this.iconImage.getWidth() >> 1, 5, this.iconImage.getWidth() >> 1, 22, 0, 240 - this.iconImage.getWidth() / 2 - 2, 320 - this.iconImage.getHeight());
    }

    private void drawStage(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.drawImage(this.background3, 240 - this.background3.getWidth() >> 1, 320 - this.background3.getHeight() >> 1, 0);
        if (!isRunning) {
            this.endBattleRewards();
        }
        int baseX = 32;
        int baseY = 55;
        // Each frame row holds three (logo index, y offset) pairs.
        for (int i = 0; i < 3 && focus <= 33; ++i) {
            if (this.frameDelays[focus][i * 2] == -1) continue;
            int nXOffset = this.columnX[i];
            if (this.frameDelays[focus][i * 2] == 3) {
                nXOffset = this.columnX[0];
            } else if (this.frameDelays[focus][i * 2] == 4) {
                nXOffset = this.columnX[2];
            }
            if (this.frameDelays[focus][i * 2] == 5) {
                int[] fixDx = new int[]{0, -1, -1};
                if (this.frameDelays[focus][i * 2 + 1] == this.codes[0]) {
                    g.drawImage(this.waterImage, nXOffset + fixDx[i] + baseX, 73 + baseY, 1 | 16);
                    continue;
                }
                if (this.frameDelays[focus][i * 2 + 1] == this.codes[1]) {
                    g.drawImage(this.logos[this.frameDelays[focus][i * 2]], nXOffset + baseX, 100 + baseY, 3);
                    continue;
                }
                if (this.frameDelays[focus][i * 2 + 1] != this.codes[2]) continue;
                g.drawImage(this.wiredImage3, nXOffset + fixDx[i] + baseX, 72 + baseY, 1 | 16);
                continue;
            }
            g.drawImage(this.logos[this.frameDelays[focus][i * 2]], nXOffset + baseX, this.frameDelays[focus][i * 2 + 1] + 100 + baseY, 3);
        }
    }
}

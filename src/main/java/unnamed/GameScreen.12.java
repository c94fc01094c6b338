package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable
{
    
    boolean paused2 = false;
    static int[] attrLevels = {0, 0, 0, 0, 0};
    //  常用字体
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static final Font defaultFont = Font.getFont(0, 0, 0);
    Thread gameThread;
    static int overlayColor = 0x88000000;
    int timer;
    int cursor3;
    static int count2 = 0;
    final int baseX;
    int count;
    //  关卡地图
    Status map;
    //  主角
    static Actor player;
    //  所有角色列表
    static Vector actors = new Vector();
    //  地图绘制偏移
    static int offsetX;
    static int offsetY;
    public static Random random = new Random();
    //  菜单高亮
    static int highlightColor = 0xffff00;
    static int[][] heroStats = new int[4][11];
    static long[][] heroExp = new long[4][2];
    static byte heroIndex;
    //  场景特效
    Sprite[] effects2;
    BattleScene playerData;
    //  当前队伍
    static Vector heroes = new Vector();
    static Image barImage2;
    static Image arrowImage;
    static Image focusBorder = loadImage("focusborder", 4, null);
    static int panelX = 25;
    static int panelY = 75;
    static Dialog currentDialog;
    static boolean focused = false;
    static boolean buttonDown = false;
    int choiceIndex;
    int choiceCount;
    int bindSlot;
    static Image bloodImage2;
    static Image lttxImage2;
    static Image lttxz1Image;
    static Image mageImage;
    static Image dwtxImage;
    static Image blood2Image;
    static int focusRole = 1;
    int pageCount;
    
    
    //  检查主角两侧的若干点是否可走，返回可以转向的方向，都不可走则返回-1
    int findHitDirection() {
        int spare1 = 0; //这个变量没被使用过
        int spare2 = 0; //这个变量没被使用过
        int spare3 = 0; //这个变量没被使用过
        int spare4 = 0; //这个变量没被使用过
        int spare5 = 0; //这个变量没被使用过
        int spare6 = 0; //这个变量没被使用过
        int spare7 = 0; //这个变量没被使用过
        int spare8 = 0; //这个变量没被使用过
        int probe = 32;

        if ((player.direction == 0) || (player.direction == 1)) {
            //向左看前方
            boolean frontLeftOuter = map.isWalkable(player.posX + player.sprite.width / 2 - probe, player.posY + player.sprite.height / 2 - ((player.direction == 0) ? (probe / 2) : ((-probe) / 2)));
            boolean frontLeftInner = map.isWalkable(player.posX + player.sprite.width / 2 - probe / 2, player.posY + player.sprite.height / 2 - ((player.direction == 0) ? (probe / 2) : ((-probe) / 2)));
            //向右看前方
            boolean frontRightOuter = map.isWalkable(player.posX + player.sprite.width / 2 + probe, player.posY + player.sprite.height / 2 - ((player.direction == 0) ? (probe / 2) : ((-probe) / 2)));
            boolean frontRightInner = map.isWalkable(player.posX + player.sprite.width / 2 + probe / 2, player.posY + player.sprite.height / 2 - ((player.direction == 0) ? (probe / 2) : ((-probe) / 2)));
            //向左看横向
            boolean sideLeftOuter = map.isWalkable(player.posX + player.sprite.width / 2 - probe, player.posY + player.sprite.height / 2);
            boolean sideLeftInner = map.isWalkable(player.posX + player.sprite.width / 2 - probe / 2, player.posY + player.sprite.height / 2);
            //向右看横向
            boolean sideRightOuter = map.isWalkable(player.posX + player.sprite.width / 2 + probe, player.posY + player.sprite.height / 2);
            boolean sideRightInner = map.isWalkable(player.posX + player.sprite.width / 2 + probe / 2, player.posY + player.sprite.height / 2);
            if ((frontLeftOuter && sideLeftOuter && frontLeftInner && sideLeftInner)) { //1234都能走
                return 2;
            }
            if ((frontRightOuter && sideRightOuter && frontRightInner && sideRightInner)) {
                return 3;
            }
            return -1;
        }
        if ((player.direction == 2) || (player.direction == 3)) {
            //向上看前方
            boolean frontUpper = map.isWalkable(player.posX + player.sprite.width / 2 + ((player.direction == 3) ? (probe / 2) : ((-probe) / 2)), player.posY + player.sprite.height / 2 - probe);
            boolean frontUpperMid = map.isWalkable(player.posX + player.sprite.width / 2 + ((player.direction == 3) ? (probe / 2) : ((-probe) / 2)), player.posY + player.sprite.height / 2 - (probe / 2));
            //向下看前方
            boolean frontLower = map.isWalkable(player.posX + player.sprite.width / 2 + ((player.direction == 3) ? (probe / 2) : ((-probe) / 2)), player.posY + player.sprite.height / 2 + probe);
            boolean frontLowerMid = map.isWalkable(player.posX + player.sprite.width / 2 + ((player.direction == 3) ? (probe / 2) : ((-probe) / 2)), player.posY + player.sprite.height / 2 + (probe / 2));
            //向上看纵向
            boolean centerUpper = map.isWalkable(player.posX + player.sprite.width / 2, player.posY + player.sprite.height / 2 - probe);
            boolean centerUpperMid = map.isWalkable(player.posX + player.sprite.width / 2, player.posY + player.sprite.height / 2 - probe / 2);
            //向下看纵向
            boolean centerLower = map.isWalkable(player.posX + player.sprite.width / 2, player.posY + player.sprite.height / 2 + probe);
            boolean centerLowerMid = map.isWalkable(player.posX + player.sprite.width / 2, player.posY + player.sprite.height / 2 + probe / 2);
            if ((frontUpper && centerUpper && frontUpperMid && centerUpperMid)) {
                return 0;
            }
            if ((frontLower && centerLower && frontLowerMid && centerLowerMid)) {
                return 1;
            }
        }
        return -1;
    }
    
    public static void drawPanel(Graphics g, int x, int y, int w, int h, boolean text) {
        int hf;
        if (text) {
            int k = x;
            int i2 = y;
            int width = w;
            int height = h;
            
            g.setClip(k, i2, width, height);
            
            g.setColor(0x37362b);
            g.fillRect(k + 3, i2 + 3, width - 6, height - 6);
        }

        // ------------------- 上下行循环 -------------------
        //绘制四条边：用边框图里的零件按每段8像素拼接，最后一段不足8像素时用余数长度画。
        int f = (h - 10) / 8;//刷除;
        int g2 = 0;//余;
        if (f * 8 < h - 10) {
            g2 = h - 10 - f * 8;
            f++;//回个1;
        }
        int e = (w - 10) / 8;//刷除;
        int f2 = 0;//余;
        if (e * 8 < w - 10) {
            f2 = w - 10 - e * 8;
            e++;//回个1;
        }
        for (int i = 0; i < f; i++) {//从刚好第五个像素以下开始画左右竖边;
            if (i == f - 1 && g2 > 0) {//如果是最后一个回,且有余
                hf = g2;//就换余来画
                // 左1
                Painter.drawRegion(g, focusBorder, 0, 6, 3, hf, 0, x, y + 5 + 8 * i);
                // 右2
                Painter.drawRegion(g, focusBorder, 0, 6, 3, hf, 2, ((x + w) - 3), y + 5 + 8 * i);
            } else {
                // 正常回合
                // 左1
                Painter.drawRegion(g, focusBorder, 0, 6, 3, 8, 0, x, y + 5 + 8 * i);
                // 右2
                Painter.drawRegion(g, focusBorder, 0, 6, 3, 8, 2, ((x + w) - 3), y + 5 + 8 * i);
            }
        }
        // ------------------- 左右列循环 -------------------
        for (int i2 = 0; i2 < e; i2++) {//从刚好第五个像素右开始画上下横边;
            if (i2 == e - 1 && f2 > 0) {//如果是最后一个回,且有余
                int wf = f2;//就换余来画
                // 上左1
                Painter.drawRegion(g, focusBorder, 6, 0, wf, 3, 0, x + 5 + 8 * i2, y);
                // 下左3
                Painter.drawRegion(g, focusBorder, 6, 0, wf, 3, 3, x + 5 + 8 * i2, (y + h) - 3);
            } else {
                // 正常回合
                // 上左1
                Painter.drawRegion(g, focusBorder, 6, 0, 8, 3, 0, x + 5 + 8 * i2, y);
                // 下左3
                Painter.drawRegion(g, focusBorder, 6, 0, 8, 3, 3, x + 5 + 8 * i2, (y + h) - 3);
            }
        }
        // ------------------- 四个角 -------------------
        //角我直接就是已经整理好的5像素的角，直接按对应方向画上去了。
        // 左上角,右上角,右下角,左下角,正中间的标题;
        Painter.drawRegion(g, focusBorder, 0, 0, 5, 5, 0, x, y);//左上角
        Painter.drawRegion(g, focusBorder, 0, 0, 5, 5, 5, ((x + w) - 5), y);//右上角
        Painter.drawRegion(g, focusBorder, 0, 0, 5, 5, 3, ((x + w) - 5), ((y + h) - 5));//右下角
        Painter.drawRegion(g, focusBorder, 0, 0, 5, 5, 1, x, ((y + h) - 5));//左下角
        // ------------------- 画顶部标题栏 -------------------
        Painter.drawRegion(g, focusBorder, 4, 3, 54, 12, 0, ((x + (w >> 1)) - 27), y - 4);
    }

    public static void drawInfoBox(Graphics g, int x, int y) {
        // 带一条中间横线和四条中间竖线的信息框;
        int w = 118;
        int h = 49;
        int width = w;
        int height = h;
        g.setClip(x, y, width, height);
        g.setColor(0);
        g.fillRect(x + 3, y + 3, width - 6, height - 6);
        // ------------------- 上下行循环 -------------------
        int f = (h - 10) / 8;
        int g2 = 0;
        if (f * 8 < h - 10) {
            g2 = h - 10 - f * 8;
            f++;
        }
        int e = (w - 10) / 8;
        int f2 = 0;
        if (e * 8 < w - 10) {
            f2 = w - 10 - e * 8;
            e++;
        }
        for (int i = 0; i < e; i++) {//从刚好第五个像素右开始画上下横边;
            if (i == e - 1 && f2 > 0) {//如果是最后一个回,且有余
                int wf = f2;//就换余来画
                // 上边
                Painter.drawRegion(g, focusBorder, 6, 0, wf, 3, 0, x + 5 + 8 * i, y);
                // 中间横线
                Painter.drawRegion(g, focusBorder, 6, 0, wf + 4, 3, 0, x + 3 + 8 * i, y + 23);
                // 下边
                Painter.drawRegion(g, focusBorder, 6, 0, wf, 3, 3, x + 5 + 8 * i, ((y + h) - 3));
            } else {
                // 正常回合
                // 上边
                Painter.drawRegion(g, focusBorder, 6, 0, 8, 3, 0, x + 5 + 8 * i, y);
                // 中间横线
                Painter.drawRegion(g, focusBorder, 6, 0, 8, 3, 0, x + 3 + 8 * i, y + 23);
                // 下边
                Painter.drawRegion(g, focusBorder, 6, 0, 8, 3, 3, x + 5 + 8 * i, ((y + h) - 3));
            }
        }
        // ------------------- 左右列循环 -------------------
        for (int i2 = 0; i2 < f; i2++) {//从刚好第五个像素以下开始画左右竖边;
            if (i2 == f - 1 && g2 > 0) {//如果是最后一个回,且有余
                int hf = g2;//就换余来画
                // // 左1
                Painter.drawRegion(g, focusBorder, 0, 6, 3, hf, 0, x, y + 5 + 8 * i2);
                // 右2
                Painter.drawRegion(g, focusBorder, 0, 6, 3, hf, 2, ((x + w) - 3), y + 5 + 8 * i2);
                // 4条中间竖线
                Painter.drawRegion(g, focusBorder, 0, 6, 3, hf, 2, x + 23, y + 3 + 8 * i2);
                Painter.drawRegion(g, focusBorder, 0, 6, 3, hf, 2, x + 46, y + 3 + 8 * i2);
                Painter.drawRegion(g, focusBorder, 0, 6, 3, hf, 2, x + 69, y + 3 + 8 * i2);
                Painter.drawRegion(g, focusBorder, 0, 6, 3, hf, 2, x + 92, y + 3 + 8 * i2);
            } else {// 正常回合
                // // 左1
                Painter.drawRegion(g, focusBorder, 0, 6, 3, 8, 0, x, y + 5 + 8 * i2);
                // 右2
                Painter.drawRegion(g, focusBorder, 0, 6, 3, 8, 2, ((x + w) - 3), y + 5 + 8 * i2);
                // 4条中间竖线
                Painter.drawRegion(g, focusBorder, 0, 6, 3, 8, 2, x + 23, y + 3 + 8 * i2);
                Painter.drawRegion(g, focusBorder, 0, 6, 3, 8, 2, x + 46, y + 3 + 8 * i2);
                Painter.drawRegion(g, focusBorder, 0, 6, 3, 8, 2, x + 69, y + 3 + 8 * i2);
                Painter.drawRegion(g, focusBorder, 0, 6, 3, 8, 2, x + 92, y + 3 + 8 * i2);
            }
        }
        // ------------------- 四条中间竖线的下;
        Painter.drawRegion(g, focusBorder, 0, 6, 3, 4, 2, x + 23, ((y + h) - 7));
        Painter.drawRegion(g, focusBorder, 0, 6, 3, 4, 2, x + 46, ((y + h) - 7));
        Painter.drawRegion(g, focusBorder, 0, 6, 3, 4, 2, x + 69, ((y + h) - 7));
        Painter.drawRegion(g, focusBorder, 0, 6, 3, 4, 2, x + 92, ((y + h) - 7));
        // 左上角,右上角,右下角,左下角;
        Painter.drawRegion(g, focusBorder, 0, 0, 5, 5, 0, x, y);
        Painter.drawRegion(g, focusBorder, 0, 0, 5, 5, 5, (x + w) - 5, y);
        Painter.drawRegion(g, focusBorder, 0, 0, 5, 5, 3, ((x + w) - 5), ((y + h) - 5));
        Painter.drawRegion(g, focusBorder, 0, 0, 5, 5, 1, x, ((y + h) - 5));
    }

    public void paintBindMenu(Graphics g) {
        String[] btn = {"绑定到1", "绑定到3", "取消"};
        int hero = ((HeroData)heroes.elementAt(heroIndex)).role;
        if (hero == 6) {
            hero = 0;
        }
        drawPanel(g, panelX + 23, panelY + 58, 136, 90, true);
        Painter.drawImage(g, arrowImage, (240 - arrowImage.getHeight()) >> 1, panelY + 156, 5);
        for (int i = 0; i < 2; i++) {
            Painter.drawImage(g, barImage2, panelX + 28, panelY + 170 + i * 22, 0);
        }
        Painter.drawImage(g, arrowImage, (240 - arrowImage.getHeight()) >> 1, panelY + 212, 6);
        g.setClip(panelX + 28, panelY + 170, 135, 60);
        for (int i2 = 0; i2 < 2 && i2 + (choiceCount * 2) <= playerData.learnedCount[hero]; i2++) {
            byte b = playerData.skillTable[hero][i2 + (choiceCount * 2)];
            Image icon = Icons.skillIcons[b];
            Painter.drawIcon(g, icon, panelX + 58, panelY + 170 + i2 * 22, -1, 0);
        }
        if (focused) {
            g.setColor(0xedecab);
            for (int i3 = 0; i3 < 2 && i3 + (choiceCount * 2) <= playerData.learnedCount[hero]; i3++) {
                if (choiceIndex == i3 + (choiceCount * 2)) {
                    drawPanel(g, panelX + 23, panelY + 166 + i3 * 22, 135, 25, false);
                }
            }
            g.setColor(255, 236, 151);
            byte skillIdx = playerData.skillTable[hero][choiceIndex];
            String desc = Icons.skillDescriptions[skillIdx];
            currentDialog.setText(desc, 110, 80, smallFont.getHeight(), 1, smallFont, false);
            currentDialog.layout();
            currentDialog.draw(g, panelX + 33, panelY + 65, -1, 0, true);
        }
        if (buttonDown) {
            drawPanel(g, 82, 120, 80, 80, true);
            g.setClip(87, 120, 70, 120);
            for (int i4 = 0; i4 < btn.length; i4++) {
                g.setColor(0xffffff);
                if (i4 == bindSlot) {
                    g.setColor(highlightColor);
                }
                g.drawString(btn[i4], 120, 130 + (20 * i4), 17);
            }
        }
    }

    void paintActors(Graphics g) {
        Actor a;
        int[] priorities = new int[actors.size()];
        int[] order = new int[actors.size()];
        for (int i = 0; i < priorities.length; i++) {
            priorities[i] = ((Actor) actors.elementAt(i)).posY + ((Actor) actors.elementAt(i)).sprite.height;
            order[i] = i;
        }
        for (int i2 = 0; i2 < order.length; i2++) {
            Actor m2 = (Actor) actors.elementAt(order[i2]);
            if (m2.kind != 9 && m2.kind != 14 && m2.kind != 13 && m2.kind != 15) {
                a = null;
            } else if (m2.kind == 15) {
                m2.draw(g, m2.posX + offsetX, m2.posY + offsetY);
            } else if (m2.kind == 14) {
                m2.draw(g, m2.posX + offsetX, m2.posY + offsetY);
            } else {
                if (isVisible(m2)) {
                    m2.draw(g, m2.posX + offsetX, m2.posY + offsetY);
                }
                a = null;
            }
        }
    }

    void paintSideBars(Graphics g) {
        Painter.drawImage(g, lttxImage2, 0, 0, 0);
        Painter.drawImage(g, lttxz1Image, 78, 6, 0);
        drawNumber(g, mageImage, heroStats[focusRole][8], 4, 42, 4);
        int he = 68;
        int hx = 55;
        int hy = 31;
        int n = 8;
        int hpLen = heroStats[focusRole][0] * he / heroStats[focusRole][6];
        int spare = 0;
        int g2 = 0;
        int f = hpLen / n;
        if (f * n < hpLen) {
            g2 = hpLen - f * n;
            f++;
        }
        for (int i = 0; i < f; i++) {
            if (i == f - 1 && g2 > 0) {
                Painter.drawRegion(g, bloodImage2, 0, 0, g2, 4, 0, hx + n * i, hy);
            } else {
                Painter.drawRegion(g, bloodImage2, 0, 0, n, 4, 0, hx + n * i, hy);
            }
        }
        int n2 = 8;
        int mp = 62;
        int mpLen = heroStats[focusRole][1] * mp / heroStats[focusRole][7];
        int g22 = 0;
        int f2 = mpLen / n2;
        if (f2 * n2 < mpLen) {
            g22 = mpLen - f2 * n2;
            f2++;
        }
        int hx2 = 54;
        int hy2 = 38;
        for (int i2 = 0; i2 < f2; i2++) {
            if (i2 == f2 - 1 && g22 > 0) {
                Painter.drawRegion(g, bloodImage2, 0, 5, g22, 4, 0, hx2 + n2 * i2, hy2);
            } else {
                Painter.drawRegion(g, bloodImage2, 0, 5, n2, 4, 0, hx2 + n2 * i2, hy2);
            }
        }
        int hx3 = 46;
        int hy3 = 47;
        int exp_w = 65;
        long max = (((heroExp[focusRole][0] * 1000) / heroExp[focusRole][1]) * exp_w) / 1000;
        g.setClip(hx3, hy3, 65, 8);
        g.setColor(highlightColor);
        g.fillRect(hx3 + 1, hy3, (int) max, 2);
        int heroCount = heroes.size();
        if (heroCount == 2) {
            if (((HeroData) heroes.elementAt(1)).role == 2) {
                Painter.drawRegion(g, dwtxImage, 0, 0, dwtxImage.getWidth(), 19, 0, 0, 60);
            } else {
                Painter.drawRegion(g, dwtxImage, 0, 21, dwtxImage.getWidth(), 19, 0, 0, 60);
            }
            int hp_w = 24;
            int hx4 = 19;
            int hy4 = 67;
            int n3 = 8;
            int hpLen2 = heroStats[((HeroData) heroes.elementAt(1)).role][0] * hp_w / heroStats[((HeroData) heroes.elementAt(1)).role][6];
            int spare2 = 0;
            int g3 = 0;
            int f3 = hpLen2 / n3;
            if (f3 * n3 < hpLen2) {
                g3 = hpLen2 - f3 * n3;
                f3++;
            }
            for (int i3 = 0; i3 < f3; i3++) {
                if (i3 == f3 - 1 && g3 > 0) {
                    Painter.drawRegion(g, blood2Image, 0, 0, g3, 3, 0, hx4 + n3 * i3, hy4);
                } else {
                    Painter.drawRegion(g, blood2Image, 0, 0, n3, 3, 0, hx4 + n3 * i3, hy4);
                }
            }
            int n4 = 8;
            int mp_w = 19;
            int mpLen2 = heroStats[((HeroData) heroes.elementAt(1)).role][1] * mp_w / heroStats[((HeroData) heroes.elementAt(1)).role][7];
            g3 = 0;
            int f4 = mpLen2 / n4;
            if (f4 * n4 < mpLen2) {
                g3 = mpLen2 - f4 * n4;
                f4++;
            }
            int hx5 = 19;
            int hy5 = 71;
            for (int i4 = 0; i4 < f4; i4++) {
                if (i4 == f4 - 1 && g3 > 0) {
                    Painter.drawRegion(g, blood2Image, 0, 5, g3, 3, 0, hx5 + n4 * i4, hy5);
                } else {
                    Painter.drawRegion(g, blood2Image, 0, 5, n4, 3, 0, hx5 + n4 * i4, hy5);
                }
            }
            return;
        }
        if (heroCount == 3) {
            Painter.drawRegion(g, dwtxImage, 0, 0, dwtxImage.getWidth(), 19, 0, 0, 80);
            Painter.drawRegion(g, dwtxImage, 0, 21, dwtxImage.getWidth(), 19, 0, 0, 60);
            for (int i5 = 1; i5 < 3; i5++) {
                int hp_w2 = 24;
                int hx6 = 19;
                int hy6 = 67 + ((i5 - 1) * 20);
                int n5 = 8;
                int hpLen3 = heroStats[((HeroData) heroes.elementAt(i5)).role][0] * hp_w2 / heroStats[((HeroData) heroes.elementAt(i5)).role][6];
                int spare3 = 0;
                int g4 = 0;
                int f5 = hpLen3 / n5;
                if (f5 * n5 < hpLen3) {
                    g4 = hpLen3 - f5 * n5;
                    f5++;
                }
                for (int i6 = 0; i6 < f5; i6++) {
                    if (i6 == f5 - 1 && g4 > 0) {
                        Painter.drawRegion(g, blood2Image, 0, 0, g4, 3, 0, hx6 + n5 * i6, hy6);
                    } else {
                        Painter.drawRegion(g, blood2Image, 0, 0, n5, 3, 0, hx6 + n5 * i6, hy6);
                    }
                }
                int n6 = 8;
                int mp2 = 19;
                int mpLen3 = heroStats[((HeroData) heroes.elementAt(i5)).role][1] * mp2 / heroStats[((HeroData) heroes.elementAt(i5)).role][7];
                g4 = 0;
                int f6 = mpLen3 / n6;
                if (f6 * n6 < mpLen3) {
                    g4 = mpLen3 - f6 * n6;
                    f6++;
                }
                int hx7 = 19;
                int hy7 = 72 + ((i5 - 1) * 20);
                for (int i7 = 0; i7 < f6; i7++) {
                    if (i7 == f6 - 1 && g4 > 0) {
                        Painter.drawRegion(g, blood2Image, 0, 5, g4, 3, 0, hx7 + n6 * i7, hy7);
                    } else {
                        Painter.drawRegion(g, blood2Image, 0, 5, n6, 3, 0, hx7 + n6 * i7, hy7);
                    }
                }
            }
        }
    }

    void paintEffects(Graphics g) {
        for (int i = 0; i < this.effects2.length; i++) {
            if (this.effects2[i].state != -1) {
                this.effects2[i].draw(g);
            }
        }
    }

    private int findFreeEffect() {
        try {
            for (int i = 0; i < this.effects2.length; i++) {
                if (this.effects2[i].state == -1) {
                    return i;
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public void spawnEffects() {
        int freeIndex = -1;
        for (int i = 0; i < 30; i++) {
            int freeIndex2 = findFreeEffect();
            if (freeIndex2 != -1) {
                if (Math.abs(random.nextInt()) % 100 > 50) {
                    this.effects2[freeIndex2].activate(Math.abs(random.nextInt()) % 240, 0);
                } else {
                    this.effects2[freeIndex2].activate(239, Math.abs(random.nextInt()) % 320);
                }
            }
        }
    }

    public void updateEffects() {
        this.pageCount++;
        if (this.pageCount >= 5) {
            spawnEffects();
            this.pageCount = 0;
        }
        for (int i = 0; i < this.effects2.length; i++) {
            if (this.effects2[i].state != -1) {
                this.effects2[i].update();
            }
        }
    }
}

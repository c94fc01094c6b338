package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {

    int scrollY;

    // 当前场景状态
    public static byte state2 = -1;

    static String[] tabNames = {"as"};

    // 字体与颜色
    public static final Font smallFont = Font.getFont(0, 0, 8);
    static final int fontHeight = smallFont.getHeight();
    static int textColor = 0xFFFFFF;
    static int bgColor = 0;
    static int overlayColor = 0x88000000;

    // 大于 0 时才播放音乐
    static byte blinkTick;
    int charIndex2 = 0;

    final int screenHeight;
    CombatData playerData;

    public static boolean inMenuBlocked = false;

    static Vector actors = new Vector();
    static Vector activeSprites = new Vector();
    static Actor player;

    // 音乐播放
    public static ProgressView music;

    // 资源缓存
    public static Hashtable cache = new Hashtable();
    GameState messageBox2;

    static String currentMusicFile;
    static int offsetY;
    static int offsetX;

    static int digitMode = 0;

    int cursor;

    int anchorX;

    static int[] attrLevels = {0, 0, 0, 0, 0};

    static int count2 = 0;

    public static String message1 = " ";

    public static int dialogW = 80;
    public static int dialogH = 200;
    public static String gameOverText = " ";

    String extraText, extraText2;
    static boolean hasTarget = false;

    boolean paused2 = false;

    /**
     * 按资源类型所在目录加载图片，可附带 .pt 资源；类型 3 的图片会放入缓存。
     *
     * @param name  资源主名
     * @param kind  资源类型（决定目录）
     * @param file2 附带的 .pt 资源名，可为 null
     * @return 加载的图片，出错时返回 2x2 的空图
     */
    public static Image loadImage(String name, int kind, String file2) {
        Image image2 = null;
        String fileName2 = null, fileName3 = null;
        if (name != null) name = name.toLowerCase();
        if (file2 != null) file2 = file2.toLowerCase();

        try {
            switch (kind) {

                case 0:
                    fileName2 = new StringBuffer().append("/").append(name)
                            .append(".p").toString();
                    break;

                case 1:
                    fileName2 = new StringBuffer().append("/gameRes/").append(name)
                            .append(".p").toString();
                    break;

                case 2:
                    fileName2 = new StringBuffer().append("/map").append(name)
                            .toString();
                    break;

                case 3:
                    fileName2 = new StringBuffer().append("/action/")
                            .append(name).append(".p").toString();
                    break;

                case 4:
                    fileName2 = new StringBuffer().append("/ui/").append(name)
                            .append(".p").toString();
                    break;

                case 5:
                    fileName2 = new StringBuffer().append("/fightui/")
                            .append(name).append(".p").toString();
                    break;

                case 6:
                    fileName2 = new StringBuffer().append("/logo/").append(name)
                            .append(".p").toString();
                    break;
            }
            if (file2 != null) {
                switch (kind) {
                    case 0:
                        fileName3 = new StringBuffer().append("/").append(file2)
                                .append(".pt").toString();
                        break;

                    case 1:
                        fileName3 = new StringBuffer().append("/gameRes/")
                                .append(file2).append(".pt").toString();
                        break;

                    case 2:
                        fileName3 = new StringBuffer().append("/map")
                                .append(file2).append(".pt").toString();
                        break;

                    case 3:
                        fileName3 = new StringBuffer().append("/action/")
                                .append(file2).append(".pt").toString();
                        break;

                    case 4:
                        fileName2 = new StringBuffer().append("/Ui/").append(name)
                                .append(".pt").toString();
                        break;
                }
            }

            String s = null;
            if (file2 == null)
                s = fileName2;
            else
                s = new StringBuffer().append(fileName2).append(fileName3).toString();
            if (cache.containsKey(s)) {

                image2 = (Image) cache.get(s);
                if (image2 == null) {

                    if (file2 == null)
                        image2 = GameUtil.loadImage(fileName2);
                    else
                        image2 = GameUtil.loadImageWithPalette(fileName2, fileName3);
                    cache.put(s, image2);
                }
            } else {
                System.out.println(new StringBuffer().append(fileName2).append("  asdf fdfd ").toString());
                if (file2 == null)
                    image2 = GameUtil.loadImage(fileName2);
                else image2 = GameUtil.loadImageWithPalette(fileName2, fileName3);


                if (kind == 3) cache.put(s, image2);
            }
        } catch (Exception _ex) {
            _ex.printStackTrace();
            image2 = Image.createImage(2, 2);
        }
        return image2;
    }

    /** 立即重绘屏幕 */
    void refreshScreen() {
        repaint();
        serviceRepaints();
    }

    /**
     * 播放音乐
     *
     * @param index 曲目编号
     */
    void playMusic(int index) {
        if (blinkTick > 0) {

            if (music != null) {

                music.stop();
                music = null;
            }
            String fileName = null;
            switch (index) {

                case 1:
                    fileName = currentMusicFile;
                    break;

                case 2:
                    if (playerData.altBattleMusic)
                        fileName = "/zhandou.mid";
                    else
                        fileName = "/zhandou.mid";
                    break;

                case 3:
                    fileName = "/logo.mid";
                    break;
            }
            if (index == 3) {
                music = new ProgressView(fileName, 1);
            } else
                music = new ProgressView(fileName, -1);
            music.play();
        }
    }

    static Animation loadAnimation(
            String actionName, String[] actions, String[] attrs) {
        Animation ac2 = null;
        String fileName2 = new StringBuffer().append("/action/").append(actionName.toLowerCase())
                .append(".an").toString();
        if (cache.containsKey(new StringBuffer().append(fileName2).append(attrs).toString())) {

            ac2 = (Animation) cache.get(new StringBuffer().append(fileName2).append(attrs).toString());
            if (ac2.images == null) {

                ac2.images = new Image[actions.length];
                for (int i = 0; i < actions.length; i++) {
                    if (attrs == null)
                        ac2.images[i] = loadImage(actions[i], 3, null);
                    else
                        ac2.images[i] = loadImage(actions[i], 3, attrs[i]);
                }
            }
        } else {
            ac2 = Animation.load(
                    fileName2, actions, attrs);
            cache.put(new StringBuffer().append(fileName2).append(attrs).toString(), ac2);
        }
        return ac2;
    }

    /**
     * 释放所有角色与缓存资源
     */
    void releaseResources2() {
        for (int i = 0; i < actors.size(); i++)
            ((Actor) actors.elementAt(i)).release();

        // 删除所有项
        actors.removeAllElements();

        activeSprites.removeAllElements();

        // 删除所有资源
        cache.clear();

        GameUtil.clearCache();
    }

    /**
     * 根据状态绘制菜单栏
     */
    void drawSoftKeys(Graphics g) {
        extraText = null;
        extraText2 = null;
        g.setClip(0, 0, 240, 320);
        switch (state2) {

            case 6:
                extraText2 = "返回";
                break;
            case 4:
            case 7:
            case 8:
                extraText2 = "返回";
                break;
            case 15:
                if (CombatData.menuState == 0) {

                    extraText = "技能";
                    extraText2 = "物品";
                }
                if (CombatData.menuState == 1 || CombatData.menuState == 4)
                    extraText2 = "返回";
                break;
            case 18:
                if (GameState.mode == 5)
                    extraText = "菜单";
                if (count2 == 1)
                    extraText2 = "系统";
                else {

                    extraText2 = "任务";
                }
                break;

            case 35:
                extraText2 = "退出";
                extraText = "确定";
                break;
            case 110:
            case 114:
            case 115:
                extraText = "确定";
                extraText2 = "返回";
                break;
            case 111:
            case 112:
                extraText2 = "返回";
                break;
            case 33:
                extraText2 = "返回";
                break;

            case 109:
                extraText2 = "返回";
                break;
            case 108:
                extraText2 = "返回";
                break;

            case 34:
                extraText2 = "是";
                extraText = "否";
                break;

            case 24:
            case 25:

                if (state2 == 25 && tabNames[0].indexOf("游戏到此结束") != -1)
                    extraText2 = "返回";
                else
                    extraText2 = "继续";
                break;
            case 101:
                extraText2 = "返回";
                break;
            case 126:
                extraText2 = "返回";
                break;


            case 3:
                extraText2 = "返回";
                break;
            case 5:
                extraText2 = "返回";
                break;
            case 39:
                extraText2 = "返回";
                extraText = "确定";
                break;
            default:
                break;
        }

        int y = 320 - fontHeight;
        g.setColor(bgColor);
        if (extraText != null)
            g.drawString(extraText, 2, y - 2, 20);
        if (extraText2 != null && (!extraText2.equals("返回") || state2 == 110 || state2 == 114 || state2 == 115))
            g.drawString(extraText2, 240 - smallFont.stringWidth(extraText2) - 2, y - 2, 20);
        g.setColor(textColor);
        if (extraText != null)
            g.drawString(extraText, 3, y - 1, 20);
        if (extraText2 != null) {

            if (!extraText2.equals("返回") || state2 == 110 || state2 == 114 || state2 == 115 || state2 == 39)

                g.drawString(extraText2, 240 - smallFont.stringWidth(extraText2) - 1, y - 1, 20);
            else
                drawTargetPanel(g);
        }
    }

    /**
     * 按纵坐标排序后绘制角色，并检查玩家与类型 12 角色的距离
     */
    void drawActors(Graphics g) {
        int actorYs[] = new int[actors.size()];
        int actorIndexes[] = new int[actors.size()];
        for (int i = 0; i < actorYs.length; i++) {

            actorYs[i] = ((Actor) actors.elementAt(i)).y + ((Actor) actors.elementAt(i)).sprite.offsetY;
            if (((Actor) actors.elementAt(i)).type == 7)
                actorYs[i] = -50;
            actorIndexes[i] = i;
        }
        for (int i = 0; i < actors.size() - 1; i++) {
            int tempYs = actorYs[i];
            int tempIndexs = actorIndexes[i];
            int tempIndex = i;
            for (int j = i + 1; j < actors.size(); j++) {

                if (actorYs[j] < tempYs) {
                    tempYs = actorYs[j];
                    tempIndexs = actorIndexes[j];
                    tempIndex = j;
                }
            }

            actorYs[tempIndex] = actorYs[i];
            actorYs[i] = tempYs;
            actorIndexes[tempIndex] = actorIndexes[i];
            actorIndexes[i] = tempIndexs;
        }

        for (int i = 0; i < actorIndexes.length; i++) {
            Actor a = (Actor) actors.elementAt(actorIndexes[i]);
            if (a.type != 4 && a.type != 9 && a.type != 15 && a.type != 11 && a.type != 13 && a.type != 14) {
                if (isVisible(a)) a.draw(g, a.x + offsetX, a.y + offsetY);
                if (inMenuBlocked && a.type == 12 && GameState.mode == 5) {
                    if ((player.x - (a.x + a.width / 2)) * (player.x - (a.x + a.width / 2)) +
                            (player.y - (a.y + a.height / 2)) * (player.y - (a.y + a.height / 2)) < dialogW * dialogW) {
                        inMenuBlocked = false;
                        System.out.println("进入视线");
                        messageBox2.execute(message1);
                        gameOverText = "";
                        gameOverText = "";
                        scrollY = 0;
                        player.x = 482;
                        player.y = 503;
                        player.setState(1);
                    } else {
                        if (digitMode == 7 && (player.x - (a.x + a.width / 2)) * (player.x - (a.x + a.width / 2)) +
                                (player.y - (a.y + a.height / 2)) * (player.y - (a.y + a.height / 2)) > dialogH * dialogH
                                ) {
                            inMenuBlocked = false;
                            System.out.println("跟踪失败");
                            messageBox2.execute(message1);
                            gameOverText = "";
                            gameOverText = "";
                            scrollY = 0;
                        } else if (!hasTarget){
                            messageBox2.execute(gameOverText);
                            if (inMenuBlocked && digitMode == 8) {
                                prepareAllyAttack(0);
                            }
                            inMenuBlocked = false;
                            gameOverText = "";
                            gameOverText = "";
                            scrollY = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * 绘制类型 12 角色的检测范围圆
     */
    void drawRangeCircles(Graphics g) {
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.elementAt(i);
            if (a.type == 12) {

                g.setClip(0, 0, 240, 320);
                g.setColor(0xff0000);
                g.drawArc(a.x + a.width / 2 + offsetX - dialogW, a.y + a.height / 2 + offsetY - dialogW, dialogW * 2, dialogW * 2, 0, 360);
                if (digitMode == 7) {
                    g.drawArc(a.x + a.width / 2 + offsetX - dialogH, a.y + a.height / 2 + offsetY - dialogH, dialogH * 2, dialogH * 2, 0, 360);
                }
            }
        }
    }

    public void paint(Graphics grph) {
        renderFrame(grph);
    }

    public static void drawClippedImage(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 20);
    }

}

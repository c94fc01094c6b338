package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen
        extends FullCanvas
        implements Runnable {

    Dialog itemPanel;
    static Image emptySlotImage;
    boolean paused2 = false;
    static byte lastState;
    public static byte state2 = -1;
    int frameCount = 0;
    static int[] slotCounts = {
        0, 0, 0, 0, 0
    };
    static int[] attrLevels = {
        0, 0, 0, 0, 0
    };
    static byte battleState = 0;

    public static final Font smallFont = Font.getFont(0, 0, 8);
    static final int fontHeight = smallFont.getHeight();
    Thread gameThread;
    public static Menu music;
    byte direction;
    static byte keyState;
    static byte blinkTick;
    final int screenHeight;
    static int overlayColor = -2013265920;
    static int colorB = -1996496004;
    static int frameCounter2;
    int cursor2;
    int charIndex;
    int timer;
    int animFrame3;
    int stepCount;
    int cursor3;
    int targetIndex;
    boolean dirty2;
    boolean blockedByNpc;
    boolean blockedByWall;
    boolean isLocked;
    boolean isHidden;
    static boolean attackHeld;
    static boolean isTalking;
    static boolean downRequested;
    static boolean isWaiting;
    String infoText;
    String hintText;
    static String[] dialogLines;
    static final String[] soundLabels = {"音效："};
    static final String[] onOffLabels = {"关", "开"};
    int anchorX;
    int anchorY;
    int anchorYOffset;
    Image backgroundImage;
    static Image arrowDownImage;
    Image mapImage;
    static int[][] enemyStats;
    static short[][] itemStats;
    Status map;
    static int eventCounter = 0;
    static Actor player;
    static Vector actors = new Vector();
    static int offsetX;
    static int offsetY;
    String blockerName;
    String debugText;
    boolean isAnimating;
    int lastCell;
    public static Random random = new Random();
    static int[][] heroStats = new int[4][11];
    int coins;
    static byte heroIndex;
    static int[] itemCounts;
    Menu2 animPanel;
    Menu2 shopPanel;
    Menu2 soundMenu;
    BattleView messageBox2;
    MapView mapView;
    public static Hashtable cache = new Hashtable();
    boolean cheatEnabled;
    int actionCount;
    int mouseY;
    int baseDelay;
    int delayRange;
    static Image barImage2;
    static Image arrowImage;
    static Image iconGem;
    static Image iconRing;
    static Image faceImage;
    static Image frameImage;
    static Image coinIcon;
    static Image barImage;
    static Image digitImage;
    static Image menuItemBImage;
    static Image menuImage;
    static Image inputImage;
    static Image buttonImage;
    static Image buttonHighlight;
    static Image changeRoleImage;

    static int panelX = 25;
    static int panelY = 75;
    static int panelWidth = 176;
    static int panelHeight = 208;
    static int battleTick = 0;
    static boolean focused = false;
    static boolean buttonDown = false;
    static int buttonFocus = 0;
    public static boolean isBgmPlaying = false;
    static int coinInput = 0;
    static String coinText = "0";
    int auxValue;
    Image backImage;
    Actor selectedSprite;

    void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        g.setColor(0x37362b);
        g.fillRect(x + 6, y + 3, w - 6 * 2, h - 3 * 2);
        int vertCount2 = (w - 20) / 8;
        int vertRemainder2 = (w - 20) % 8;
        int vertCount = (h - 18) / 9;
        int vertRemainder = (h - 18) % 9;
        for (int i = 0; i < vertCount2; i++) {
            Painter.drawRegion(g, frameImage, 79, 1, 8, 3, 3, x + 8 + 2 + i * 8, y);
            Painter.drawRegion(g, frameImage, 79, 1, 8, 3, 0, x + 8 + 2 + i * 8, y + h - 3);
        }
        if (vertRemainder2 != 0) {
            Painter.drawRegion(g, frameImage, 79, 1, vertRemainder2, 3, 3, x + 8 + 2 + vertCount2 * 8, y);
            Painter.drawRegion(g, frameImage, 79, 1, vertRemainder2, 3, 0, x + 8 + 2 + vertCount2 * 8, y + h - 3);
        }
        for (int i = 0; i < vertCount; i++) {
            Painter.drawRegion(g, frameImage, 88, 1, 6, 9, 2, x, y + 3 + 6 + i * 9);
            Painter.drawRegion(g, frameImage, 88, 1, 6, 9, 0, x + w - 6, y + 3 + 6 + i * 9);
        }
        if (vertRemainder != 0) {
            Painter.drawRegion(g, frameImage, 88, 1, 6, vertRemainder, 2, x, y + 3 + 6 + vertCount * 9);
            Painter.drawRegion(g, frameImage, 88, 1, 6, vertRemainder, 0, x + w - 6, y + 3 + 6 + vertCount * 9);
        }
        Painter.drawRegion(g, frameImage, 68, 1, 8 + 2, 6 + 3, 0, x, y);
        Painter.drawRegion(g, frameImage, 68, 1, 8 + 2, 6 + 3, 2, x + w - (8 + 2), y);
        Painter.drawRegion(g, frameImage, 68, 1, 8 + 2, 6 + 3, 1, x, y + h - (6 + 3));
        Painter.drawRegion(g, frameImage, 68, 1, 8 + 2, 6 + 3, 3, x + w - (8 + 2), y + h - (6 + 3));
        Painter.drawRegion(g, frameImage, 0, 0, 67, frameImage.getHeight(), 0, x + w - 67,
                y - frameImage.getHeight() + 3);
    }

    private void drawSkillIcon(Graphics g, int lx, int ly, int posX) {
        for (int x = 0; x < 3; x++) {
            Painter.drawImage(g, menuItemBImage, lx + x * posX, ly, 0);
            int frameWidth = iconRing.getWidth() / 3;
            Painter.drawRegion(g, iconRing, (frameWidth) * x, 0, frameWidth, iconRing.getHeight(), 0, lx + x * posX + 5, ly + 3);
            // 高亮当前选中项
            if (x == keyState) {
                Painter.drawRegion(g, iconGem, (frameWidth) * x, 0, frameWidth, iconGem.getHeight(), 0, lx + x * posX + 5, ly + 3);
            }
        }

    }

    void drawItemList(Graphics g) {
        drawPanel(g, panelX + 23, panelY + 63, 136, 127, true);
        Painter.drawRegion(g, coinIcon, 0, 0, 49, coinIcon.getHeight(), 0, panelX + 35, panelY + 68);
        Painter.drawRegion(g, coinIcon, 75, 0, 38, coinIcon.getHeight(), 0, panelX + 105, panelY + 68);
        for (int i = 0; i < 5; i++) {
            // 绘制五条物品位置表示条
            Painter.drawImage(g, barImage2, panelX + 28, panelY + 85 + i * 20, 0);
        }
        int frameHeight5 = barImage.getHeight() / 5;
        for (int i = 0; i < 5; i++) {
            Painter.drawImage(g, barImage2, panelX + 28, panelY + 85 + i * 20, 0);
            if (attrLevels[i] == 1) {
                Painter.drawRegion(g, barImage, 0, (frameHeight5) * i, barImage.getWidth(), frameHeight5, 0, panelX + 35, panelY + 87 + i * 20);
                drawNumber(g, digitImage, slotCounts[i], panelX + 110, panelY + 90 + i * 20, 4);
            } else {
                Painter.drawImage(g, emptySlotImage, panelX + 50, panelY + 88 + i * 20, 0);
                Painter.drawImage(g, emptySlotImage, panelX + 120, panelY + 88 + i * 20, 0);
            }
        }
    }

    void drawExchangeDialog(Graphics g) {
        Painter.drawImage(g, barImage2, panelX + 28, panelY + 65, 0);
        // 灵恸币值条
        g.setClip(panelX, panelY, panelWidth, panelHeight - 10);
        Painter.drawText(g, "\u7075\u6078\u5e01\uff1a", panelX + 35, panelY + 65, 0xf3e364, -1);
        // 绘制灵恸币值
        drawNumber(g, digitImage, coins, panelX + 100, panelY + 69, 4);


        // 绘制兑换金额提示
        g.setClip(panelX + 28, panelY + 85, 130, 30);
        Painter.drawText(g, "请输入兑换金额：", panelX + 28, panelY + 85, 0xffff, -1);
        // 绘制输入框
        Painter.drawImage(g, inputImage, panelX + 28, panelY + 105, 0);
        // 绘制按钮
        Painter.drawRegion(g, buttonImage, 0, 0, (buttonImage.getWidth() >> 1), (buttonImage.getHeight()), 0, panelX + 28, panelY + 160);
        Painter.drawRegion(g, buttonImage, (buttonImage.getWidth() >> 1), 0, (buttonImage.getWidth() >> 1), (buttonImage.getHeight()), 0, panelX + 100,
                panelY + 160);
        if (focused) {
            // 绘制输入文本
            g.setClip(panelX + 58, panelY + 120, 100, 40);
            g.setColor(-1);
            g.drawString("按*键清零", panelX + 60, panelY + 130, 0x14);

            coinInput = Integer.parseInt(coinText);
            // 绘制兑换金额
            int len = drawNumber(g, digitImage, coinInput, panelX + 32, panelY + 110, 4);
            // 绘制光标
            cursorBlinkTick++;
            if (cursorBlinkTick >= 21) {
                cursorBlinkTick = 0;
            }
            if ((cursorBlinkTick % 4 == 2 || cursorBlinkTick % 4 == 3) && !buttonDown) {
                g.setClip(panelX + 30 + len, panelY + 108, 10, 30);
                g.setColor(-1);
                g.fillRect(panelX + 33 + len, panelY + 108, 2, 15);
            }
        } else {
            g.setClip(panelX + 97, panelY + 120, 100, 40);
            g.setColor(-1);
            g.drawString("比例5:1", panelX + 98, panelY + 130, 0x14);
        }
        if (buttonDown) {
            switch (buttonFocus) {
                case 0:
                    Painter.drawRegion(g, buttonHighlight, 0, 0, (buttonHighlight.getWidth() >> 1),
                            (buttonHighlight.getHeight()), 0, panelX + 28, panelY + 160);
                    break;
                case 1:
                    Painter.drawRegion(g, buttonHighlight, (buttonHighlight.getWidth() >> 1), 0, (buttonHighlight.getWidth() >> 1),
                            (buttonHighlight.getHeight()), 0, panelX + 100, panelY + 160);
                    break;
            }
        }
    }

    void drawMenuRows(Graphics g) {
        int frameHeight = menuImage.getHeight() / 7;
        for (int i = 0; i < 6; i++) {
            // 绘制选项背景
            Painter.drawImage(g, barImage2, panelX + 28, panelY + 25 + i * 28, 0);
            // 绘制选项
            Painter.drawRegion(g, menuImage, 0, frameHeight * (i + 1), menuImage.getWidth(), frameHeight, 0, panelX + 60, panelY + 27 + i * 28);
        }
        if (focused) {
            drawPanel(g, panelX + 24, panelY + 21 + battleTick * 28, 135, 25, false);
        }
    }

    int animFrame;

    void drawScene(Graphics g) {
        // 绘制框
        drawPanelBackground(g, panelX, panelY);
        // 绘制人物头像
        byte index3 = heroIndex;
        if (keyState < 3) {
            int frameHeight5 = faceImage.getHeight() / 3;
            Painter.drawRegion(g, faceImage, 0, frameHeight5 * index3, faceImage.getWidth(), frameHeight5, 0, panelX + 65, panelY + 33);
            // 绘制左右箭头
            Painter.drawImage(g, arrowImage, panelX + 50, panelY + 34, 0);
            Painter.drawImage(g, arrowImage, panelX + 117, panelY + 34, 2);
            animFrame++;
            if (animFrame >= 30) {
                animFrame = 0;
            }
            if (animFrame > 5) {
                // 绘制人物切换提示
                Painter.drawImage(g, changeRoleImage, panelX + 40, panelY - 12, 0);
            }

        }

        switch (keyState) {
            case 0:
                // 绘制人物显示状态
                drawHeroStats(g);
                break;
            case 1:
                // 绘制装备
                drawEquipMenu(g);
                break;
            case 2:
                // 绘制绑定菜单
                paintBindMenu(g);
                break;
            case 3:
                // 绘制物品
                drawItemMenu(g);
                break;
            case 4:
                // 绘制任务进度
                drawQuestMenu(g);
                break;
            case 5:
                // 绘制技能
                drawSkillMenu2(g);
                break;
        }
    }

    int bubbleTicks;

    void drawSpeechBubble(Graphics g, int lineX, int lineY) {
        if (state2 == 10 && this.selectedSprite != null) {
            // 绘制气泡
            bubbleTicks++;
            if (bubbleTicks < 30) {
                Painter.drawImage(g, backImage, selectedSprite.x + GameScreen.offsetX,
                        selectedSprite.y - selectedSprite.boundsHeight - 5 + GameScreen.offsetY, 0);
            } else {
                // 气泡消失
                selectedSprite = null;
                bubbleTicks = 0;

            }
        }
        // 绘制地图图标
        if (mapImage != null) {
            if (isSaved) {
                Painter.drawImage(g, mapImage, 0, lineX - mapImage.getHeight(), 2);
                drawOutlinedText(g, hintText, 10 + mapImage.getWidth(), lineX - 2 - fontHeight, textColor, 0, smallFont);
            } else {
                Painter.drawImage(g, mapImage, 240 - mapImage.getWidth(), lineX - mapImage.getHeight(), 0);
                drawOutlinedText(g, hintText, 240 - mapImage.getWidth() - smallFont.stringWidth(hintText), lineX - 2 - fontHeight, textColor, 0, smallFont);
            }
        } else {
            drawOutlinedText(g, hintText, 10, lineX - 2 - fontHeight, textColor, 0, smallFont);
        }
        Painter.fillTranslucent(g, -2013265920, 0, 0 + lineX, 0 + 240, lineY);
        drawPanel(g, 0, lineX, 240, lineY, true);
        // 绘制下箭头
        if (isHidden) {
            g.setClip(
                    240 - 15,
                    300 + animFrame3,
                    arrowDownImage.getWidth(),
                    arrowDownImage.getHeight());
            g.drawImage(arrowDownImage,
                    240 - 15,
                    300 + animFrame3,
                    Graphics.LEFT | Graphics.TOP);
        }
        int dialogX = 0 + 10;
        int dialogY = lineX + ((lineY - ((fontHeight + 2) << 1)) >> 1) + 3;
        /* 绘制文字 */
        g.setClip(dialogX, dialogY, 240, 50);
        g.setColor(-1);
        if (direction == 0) {
            int len = dialogLines[cursor3].length();
            if (charIndex <= len - 1) {
                charIndex++;
                g.drawString(dialogLines[cursor3].substring(0, charIndex), dialogX, dialogY + ((cursor3 - cursor3) * fontHeight), 0x14);
            } else {
                direction++;
                charIndex = 0;
            }
        }
        if (direction == 1) {
            g.drawString(dialogLines[cursor3], dialogX, dialogY + ((cursor3 - cursor3) * fontHeight), 0x14);
            if (dialogLines.length - cursor3 < 2) {
                isHidden = true;
                return;
            }
            int len = dialogLines[cursor3 + 1].length();
            if (charIndex <= len - 1) {
                charIndex++;
                g.drawString(dialogLines[cursor3 + 1].substring(0, charIndex), dialogX, dialogY + ((cursor3 + 1 - cursor3) * fontHeight), 0x14);
            } else {
                direction++;
                charIndex = 0;
            }
        }
        /* 渲染两页 */
        if (direction == 2) {
            isHidden = true;
            for (int i = 0; i < 2; i++) {
                g.drawString(dialogLines[cursor3 + i], dialogX, dialogY + ((cursor3 + i - cursor3) * fontHeight), 0x14);
            }
        }

    }

    void moveSelected(int moveState) {
        player.setDirection(moveState);
        int centerX = player.x + player.sprite.width / 2;
        int centerY = player.y + player.sprite.height / 2;
        String mp = messageBox2.scriptAt(centerX / map.tileWidth, centerY / map.tileHeight);
        // 检测所在格子变化
        int cell = toCellIndex(centerX, centerY);
        if (lastCell != cell) {
            if (BattleView.state == 5 && mp != null) {
                messageBox2.runScript("/" + mp);
            }
        }
        lastCell = cell;
        player.requestedDirection = moveState;
        byte fixDirection = -1;
        if (canMoveUnit(player)) {
            dirty2 = false;
            fixDirection = player.direction;
            player.setDirection(player.requestedDirection);

        } else {
            if (isBgmPlaying) {
                downRequested = false;
                isWaiting = false;
                isTalking = false;
                attackHeld = false;
            }
            if (!blockedByNpc && !isLocked) {
                targetIndex = findHitDirection();
                dirty2 = true;
            } else {
                targetIndex = -1;
            }
            if (targetIndex == -1) {
                player.setDirection(player.requestedDirection);
            } else {
                player.setDirection(targetIndex);
                if (canMoveUnit(player)) {
                    fixDirection = player.direction;
                }
            }
        }
        if (!cheatEnabled
                && BattleView.state == 5) {
            actionCount++;
            mouseY = random.nextInt() % delayRange;
            if (actionCount > baseDelay + mouseY) {
                actionCount = 0;
            }
        }
        if (fixDirection != -1) {
            turnPlayer(fixDirection);
        }
    }

    void applyHeldDirection() {
        if (GameScreen.attackHeld) {
            moveSelected(0);
        } else if (GameScreen.isWaiting) {
            moveSelected(3);
        } else if (GameScreen.downRequested) {
            moveSelected(2);
        } else if (GameScreen.isTalking) {
            moveSelected(1);
        }
    }

    // 检测角色按当前方向移动一步后是否可通行
    boolean canMoveUnit(Actor actor) {
        if (actor.type == 15) {
            return true;
        }
        if (actor == player && isLocked) {
            return false;
        }
        isAnimating = false;
        int x = actor.x;
        int y = actor.y;
        switch (actor.direction) {
            case 0:
                y -= actor.speed;
                break;
            case 1:
                y += actor.speed;
                break;
            case 2:
                x -= actor.speed;
                break;
            case 3:
                x += actor.speed;
                break;
        }
        int spriteW = actor.sprite.width;
        int spriteH = actor.sprite.height;
        if (x <= 0 || y - spriteH <= 0 || x + spriteW >= map.width || y + spriteH >= map.height) {
            return false;
        }
        int startCol = x / map.tileWidth;
        int startRow = y / map.tileHeight;
        int endCol = (x + actor.sprite.width) / map.tileWidth;
        int endRow = (y + actor.sprite.height) / map.tileHeight;
        for (int i = startCol; i <= endCol; i++) {
            for (int j = startRow; j <= endRow; j++) {
                if (!map.isPassable(i, j)) {
                    if (actor == player) {
                        blockedByNpc = false;
                        blockedByWall = false;
                    }
                    return false;
                }
            }
        }
        for (int i = 0; i < actors.size(); i++) {
            Actor other = (Actor) actors.elementAt(i);
            if (other.equals(actor)) {
                continue;
            }
            if (((other.type == 0) && !other.equals(player)) || other.type == 4 || other.type == 5
                    || other.type == 9 || other.type == 13
                    || other.type == 14 || other.type == 11 || other.type == 7) {
                continue;
            }
            if (!(other.type == 1 && cheatEnabled) && !(actor.type == 1
                    && cheatEnabled)) {
                if (other.intersects(x, y, actor.sprite.width, actor.sprite.height)) {
                    if (actor.equals(player)) {
                        // 主动碰撞
                        // 判断遇敌
                        if (other.type == 1 && !isLocked && BattleView.state == 5
                                && !cheatEnabled) {
                            isLocked = true;
                            other.triggered = true;
                            debugText = other.name;
                            messageBox2.runScript(other.scriptName);
                        }
                        if (other.type == 2
                                || other.type == 3) {
                            blockedByNpc = true;
                            blockerName = other.name;
                        }
                        Object obj = null;
                        return false;
                    }
                    // 被动碰撞
                    if (actor.type == 1
                            || actor.type == 3 || actor.type == 6
                            || actor.type == 2
                            ) {
                        if (other.equals(player)) {
                            // 判断遇敌
                            if (actor.type == 1
                                    && !isLocked && BattleView.state == 5
                                    && !cheatEnabled) {
                                isLocked = true;
                                actor.triggered = true;
                                debugText = actor.name;
                                messageBox2.runScript(actor.scriptName);
                            } else {
                                blockedByWall = true;
                                blockerName = actor.name;
                            }
                        }
                        Object obj = null;
                        return false;
                    }
                }
                Object obj = null;
            }
        }
        if (actor == player) {
            blockedByNpc = false;
        } else if (blockerName == actor.name) {
            blockedByWall = false;
            blockedByNpc = false;
        }
        return true;
    }

    void updateSoundLabel() {
        String toggleState = "" + onOffLabels[blinkTick];
        soundLabels[0] = "音乐：";
        soundMenu.labels[0] = soundLabels[0] + toggleState;
    }

    void randomTurn(Actor actor, int chance) {
        int prev = actor.direction;
        if (random.nextInt() % chance == 0) {
            while (prev == actor.direction) {
                prev = Math.abs(random.nextInt()) % 4;
            }
        }
        actor.setDirection(prev);
    }

    int toCellIndex(int x, int y) {
        return y / map.tileHeight * map.columns + x / map.tileWidth;
    }

    void computeBounds(Actor actor) {
        short frame = actor.sprite.animations[actor.animIndex].frameIndices[0];
        actor.boundsWidth = actor.sprite.frames[frame].bounds.width;
        actor.boundsHeight = actor.sprite.frames[frame].bounds.height;
        actor.boundsX = actor.x + actor.sprite.frames[frame].bounds.x;
        actor.boundsY = actor.y + actor.sprite.frames[frame].bounds.y;
    }

    boolean isVisible(Actor actor) {
        computeBounds(actor);
        if (actor.boundsX + actor.boundsWidth <= Math.abs(GameScreen.offsetX)
                || actor.boundsY + actor.boundsHeight <= Math.abs(GameScreen.offsetY) || actor.boundsX >= Math.abs(GameScreen.offsetX) + 240
                || actor.boundsY >= Math.abs(GameScreen.offsetY) + 320) {
            return false;
        }
        return true;
    }

    void centerCamera() {
        int x = player.x + player.sprite.width / 2 - 240 / 2;
        int y = player.y + player.sprite.height / 2 - 320 / 2;
        if (x > map.width - 240) {
            x = map.width - 240;
        }
        if (x < 0) {
            x = 0;
        }
        if (y > map.height - 320) {
            y = map.height - 320;
        }
        if (y < 0) {
            y = 0;
        }
        GameScreen.offsetX = -x;
        GameScreen.offsetY = -y;
    }

    void turnPlayer(int dir) {
        GameScreen.player.move(dir);
        centerCamera();
    }

    // 释放地图资源
    void exitScene(int state) {
        if (state == 0 || state == 1) {
            animPanel = null;
            shopPanel = null;
            mapView.bottomLayer = null;
            mapView.middleLayer = null;
            mapView.topLayer = null;
            backgroundImage = null;
            infoText = null;
            map = null;
            Painter.releaseCache();
            if (state == 0) {
                if (music != null) {
                    music.stop();
                }
                endBattleRewards();
            }
            openSkillMenu();
            releaseResources2();
            BattleView.events.removeAllElements();
            messageBox2.cursor = 0;
            GameScreen.eventCounter = 0;
            messageBox2.message = " ";
            GameScreen.cache.clear();
        }
    }

    static void applyItemBonus(int sgn, int idx, int amount) {
        if (idx < 0 || idx >= itemCounts.length) {
            return;
        }
        if (getItemStat(idx, 7) > 0) {
            heroStats[sgn][6] += amount * getItemStat(idx, 7);
        }
        if (getItemStat(idx, 8) > 0) {
            heroStats[sgn][7] += amount * getItemStat(idx, 8);
        }
        if (getItemStat(idx, 9) > 0) {
            heroStats[sgn][2] += amount * getItemStat(idx, 9);
        }
        if (getItemStat(idx, 10) > 0) {
            heroStats[sgn][3] += amount * getItemStat(idx, 10);
        }

        if (getItemStat(idx, 11) > 0) {
            heroStats[sgn][4] += amount * getItemStat(idx, 11);
        }
        if (getItemStat(idx, 12) > 0) {
            heroStats[sgn][9] += amount * getItemStat(idx, 12);
        }
        if (getItemStat(idx, 13) > 0) {
            heroStats[sgn][10] += amount * getItemStat(idx, 13);
        }
        if (heroStats[sgn][0] > heroStats[sgn][6]) {
            heroStats[sgn][0] = heroStats[sgn][6];
        }
        if (heroStats[sgn][1] > heroStats[sgn][7]) {
            heroStats[sgn][1] = heroStats[sgn][7];
        }
    }

    static int getItemStat(int row, int col) {
        return itemStats[row][col];
    }

    static int getEnemyStat(int row, int col) {
        return enemyStats[row][col];
    }

    // 收集持有数量大于0且第2项属性大于3的物品索引，没有则返回null
    public static byte[] findUsableSlots() {
        int count = 0;
        byte[] objs = new byte[(itemCounts.length)];
        for (int i = 0; i < itemCounts.length; i++) {

            if (GameScreen.getItemStat(i, 2) > 3 && GameScreen.itemCounts[i] > 0) {
                objs[count] = (byte) i;
                count++;
            }

        }
        byte[] o = null;
        if (count > 0) {
            o = new byte[count];
            for (int i = 0; i < count; i++) {
                o[i] = objs[i];
            }
        }
        return o;
    }

    // 标签前景色
    static int textColor = 0xffffff;

    static boolean isSaved = false;
    static int cursorBlinkTick = 0;
}

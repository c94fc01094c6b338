package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen
        extends FullCanvas implements Runnable {
    boolean enabled = false;
    static byte oldState;
    public static byte state2 = -1;
    static Image creditsImage;
    int creditsScroll;
    static String[] creditLines;
    int introCounter = 0;
    static String[] introLines = {"as"};
    static int promptMode;
    static int lineCount;
    int elapsed = 0;
    static byte subState = 0;
    public static final Font font = Font.getFont(0, 0, 8);
    static final int fontHeight = font.getHeight();
    Dialog itemName;
    static byte cardPage;
    final int canvasHeight;
    static int overlayBlack = -2013265920;
    static int overlayTint = -1996496004;
    static int tickCount;
    int step;
    int introCharIndex;
    int introLineIndex;
    static boolean showBattle;
    static int viewMode = 0;
    boolean ready;
    int cursorY;
    boolean clearBackground;
    String noticeText;
    static String[] dialogLines;
    int count;
    int total;
    int limit;
    String hintText;
    Image exitImage;
    int score;
    static int animTicks;
    Image arrowImage;
    Skill skill2;
    static int cameraX;
    static int cameraY;
    boolean flashing;
    int flashTick;
    static String[] itemNames;
    static String[] itemDescriptions;
    static int colorWhite = 16777215;
    static int colorBlack = 0;
    static int textColor = 16776960;
    int money;
    int cardValue;
    static byte heroIndex;
    static byte[] shopItemIds;
    static int[] itemPrices;
    boolean notEnoughMoney;
    boolean effectsOn;
    Menu2 systemMenu;
    Menu2 linkMenu;
    Menu2 dialogMenu;
    Menu2 optionsMenu;
    Menu2 mainMenu;
    Menu2 itemMenu;
    Menu2 settingsMenu;
    Menu2 equipMenu;
    Menu2 statusMenu;
    Menu2 cardMenu;
    ItemData itemData;
    BattleScene battleScene;
    Shop shop;
    static Vector heroes = new Vector<>();
    static Image hudImage;
    static Image hudBarImage;
    static Image menuBg;
    static Image digitsImage;
    static Image cardIcon;
    static Image hudIcon;
    static Image cardFrame;
    static String[] heroNames = {"丁舒升", "轻狂书生", "清风飞雪", "清风揽月"};
    static int panelX = 25;
    static int panelY = 75;
    static int panelW = 176;
    static int panelH = 208;
    static Dialog questDialog;
    public static String[] questTexts;
    public static Dialog loadingDialog;
    public static Dialog storyDialog;
    public static Image[] introImages = new Image[3];
    public static int introSlide = 30;
    public static int introScroll = 30;
    public static boolean hideScene = false;
    public static boolean hideMap = false;
    public static int noticeOffset = -60;
    public static int noticeTimer = 0;
    int minutes;
    int seconds;
    public static Image clockDigits;
    public static Image clockColon;
    public static boolean challengeMode = false;
    static int challengeType = 0;
    public boolean altMenu;
    public Menu2 altOptionsMenu;
    public static int introPage = 0;
    public static boolean quantityDialogOpen = false;
    public static int quantity = 0;
    public SpriteAnimator loadingSprite;

    public void renderFrame(Graphics graphics) {
        graphics.setFont(font);
        if (skill2 != null)
            skill2.setOffset(-cameraX, -cameraY);
        switch (state2) {
            case 1:
                drawSplash(graphics);
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 18:
            case 23:
            case 27:
            case 33:
            case 101:
            case 109:
            case 111:
            case 112:
            case 114:
            case 115:
            case 116:
            case 125:
                if (oldState != 15 || state2 != 11) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    if (!hideScene) {
                        if (!hideMap && skill2 != null)
                            skill2.drawBack(graphics, 0, 0);
                        drawHud(graphics);
                        if (!hideMap && skill2 != null)
                            skill2.drawFront(graphics, 0, 0);
                        if (challengeMode)
                            drawSkillTargets(graphics);
                        paintActors(graphics);
                    }
                    if (noticeText != null) {
                        // the notice slides in from the right, then scrolls up out of view
                        drawOutlinedText(graphics, noticeText, 240 - font.stringWidth(noticeText) - ((noticeOffset < 3) ? noticeOffset : 3), 2 - ((noticeOffset < 100) ? 0 : (noticeOffset - 100)), 0, 16776960, font);

                        if (noticeOffset < 500) {
                            noticeOffset += 2;
                            if (noticeTimer > 50 && noticeOffset > 80)
                                noticeOffset = 80;
                        }
                    }
                }
                break;
        }
        if (showBattle) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            battleScene.render(graphics);
        }
        if (effectsOn && state2 != 2 && state2 != 25 && state2 != 24 && state2 != 5 && state2 != 6 && (state2 != 15 || (BattleScene.state != 6 && BattleScene.state != 5))) {
            updateEffects();
            paintEffects(graphics);
        }

        switch (state2) {
            case 0:
                drawBackground(graphics);
                break;
            case 3:
                drawScrollingList(graphics);
                break;
            case 4:
                drawPanelList(graphics);
                break;
            case 5:
                mainMenu.draw(graphics);
                break;
            case 6:
                if (!altMenu)
                    optionsMenu.draw(graphics);
                else
                    altOptionsMenu.draw(graphics);
                break;
            case 7:
                if (viewMode == 0) {
                    drawCardMenu(graphics);
                } else if (viewMode == 1) {
                    drawScene(graphics);
                }
                if (cardMenu != null)
                    cardMenu.draw(graphics);
                break;
            case 8:
                drawFrame(graphics, panelX, panelY, panelW, panelH - 10);
                graphics.setClip(panelX + 5, panelY + 5, panelW - 20, panelH - 26);
                if (questTexts != null) {
                    questDialog.setText(questTexts[0], 160, 97, font.getHeight(), 1, font, false);
                } else {
                    questDialog.setText("没有任务", 160, 97, font.getHeight(), 1, font);
                }
                graphics.setColor(-1);
                questDialog.setText(questDialog.text, panelW - 20, panelH - 26, font.getHeight(), 1, font);
                questDialog.refresh();
                questDialog.draw(graphics, panelX + 10, panelY + 8, -1, colorBlack, true);
                break;
            case 10:
                drawSpeechBubble(graphics, 270, 50);
                break;
            case 11:
            case 12:
                if (oldState == 7) {
                    if (viewMode == 1) {
                        drawScene(graphics);
                    } else {
                        drawCardMenu(graphics);
                    }
                }
                if (dialogMenu != null) {
                    if (clearBackground) {
                        graphics.setColor(0);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.fillRect(0, 0, 240, 320);
                    }
                    if (dialogLines.length > 0)
                        dialogMenu.draw(graphics);
                }
                graphics.setClip(0, 0, 240, 320);
                break;
            case 24:
                graphics.setColor(0);
                graphics.setClip(0, 0, 240, 320);
                graphics.fillRect(0, 0, 240, 320);
                if (introPage == 0) {
                    Painter.drawImage(graphics, introImages[0], -120 - (introImages[0].getWidth() - 240) / 180 * (180 - introSlide), 60, 0);
                    Painter.drawImage(graphics, introImages[1], 0 - introSlide, 40, 0);
                    introSlide -= 2;
                    if (introSlide < 0)
                        introSlide = 0;
                    if (introSlide == 0) {
                        Painter.fillRegion(graphics, 1711276032, 0, 40, 240, 220);
                        graphics.setClip(0, 40, 240, 220);
                        graphics.drawImage(introImages[2], 10, 260 - introScroll, 0);
                        introScroll++;
                        if (introScroll > 600) {
                            forceBattleEnd();
                        }
                    }
                } else if (introPage == 5) {
                    storyDialog.reset();
                    storyDialog.refresh();
                    storyDialog.draw(graphics, 20, 70, 15592619, colorBlack, true);
                } else {
                    Painter.drawImage(graphics, introImages[0], 0, 40, 0);
                }
                graphics.setClip(0, 0, 240, 320);
                Painter.drawText(graphics, "按右软键跳过", 90, 10, 16776960, 0);
                break;
            case 25: {
                if (introCounter < 2) {
                    graphics.setColor(0);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
                }
                int top = 80;
                int boxHeight = 30;
                int len = introLines[introLineIndex].length();
                int xOffset = 25;
                int yPos = top + (boxHeight - (fontHeight + 2 << 1) >> 1) + 3;

                graphics.setClip(xOffset - 1, yPos - 1, 240, 180);
                graphics.setColor(-1);

                // typewriter effect: one more character per frame, then the next line
                graphics.drawString(introLines[introLineIndex].substring(0, introCharIndex), xOffset, yPos + introLineIndex * fontHeight, 20);

                if (introCharIndex <= len - 1) {
                    introCharIndex++;
                } else if (introLineIndex < introLines.length - 1) {
                    introLineIndex++;
                    introCharIndex = 0;
                }

                graphics.setClip(0, 0, 240, 320);
                Painter.drawText(graphics, "按右软键跳过", 90, 10, 16776960, 0);
                break;
            }
            case 26: {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                Painter.drawImage(graphics, creditsImage, 0, 100, 0);
                graphics.setColor(-1);
                int top = 195;
                graphics.setClip(10, top, 240, 100);
                for (int i = 0; i < creditLines.length; i++) {
                    graphics.drawString(creditLines[i], 30, top + ((font.getHeight() * creditLines.length > 100) ? font.getHeight() * creditLines.length : 100) - creditsScroll + (font.getHeight() + 1) * i, 20);
                }

                graphics.setClip(240 - font.stringWidth("跳过"), 300, 40, 40);
                graphics.drawString("跳过", 240 - font.stringWidth("跳过"), 300, 20);
                break;
            }
            case 27:
                drawEnemyHpBar(graphics, promptMode);
                break;
            case 33: {
                linkMenu.draw(graphics);
                animTicks++;
                int i17 = 130;
                int i18 = linkMenu.x - 30;
                int i19 = linkMenu.x + linkMenu.width + 10;
                // arrows on both sides pulse in and out
                if (animTicks % 10 < 5) {
                    i18 -= 3;
                    i19 += 3;
                } else {
                    i18 += 3;
                    i19 -= 3;
                }
                Painter.drawRegion(graphics, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, i18, i17 + (100 - arrowImage.getHeight() >> 1));
                Painter.drawRegion(graphics, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 0, i19, i17 + (100 - arrowImage.getHeight() >> 1));
                break;
            }
            case 34:
                if (exitImage == null) {
                    exitImage = loadImage("last", 6, null);
                }
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(exitImage, 240 - exitImage.getWidth() >> 1, 320 - exitImage.getHeight() >> 1, 0);
                graphics.setColor(-1);
                graphics.drawString("确认退出", 240 - font.stringWidth("确认退出") >> 1, 160, 0);
                drawProjectileHit(graphics);
                break;
            case 35:
                if (exitImage == null) {
                    exitImage = loadImage("last", 6, null);
                }
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(exitImage, 240 - exitImage.getWidth() >> 1, 320 - exitImage.getHeight() >> 1, 0);
                graphics.setColor(-1);
                graphics.drawString("更多精彩游戏", 240 - font.stringWidth("更多精彩游戏") >> 1, 130, 0);
                graphics.drawString("尽在游戏频道", 240 - font.stringWidth("更多精彩游戏") >> 1, 160, 0);
                graphics.drawString("wap.games.example", 240 - font.stringWidth("wap.games.example") >> 1, 190, 0);
                drawProjectileHit(graphics);
                break;
            case 36:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(-1);
                graphics.drawString("连接网络", 240 - font.stringWidth("连接网络") >> 1, 130, 0);
                graphics.drawString("并退出游戏", 240 - font.stringWidth("并退出游戏") >> 1, 160, 0);
                drawProjectileHit(graphics);
                break;
            case 37:
                drawStage(graphics);
                break;
            case 38:
                drawSoundPrompt(graphics);
                break;
            case 39:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(-1);
                graphics.drawString("确认返回主菜单", 240 - font.stringWidth("确认返回主菜单") >> 1, 160, 0);
                drawProjectileHit(graphics);
                break;
            case 101:
                if (systemMenu != null)
                    systemMenu.draw(graphics);
                break;
            case 109:
                shop.menu1.draw(graphics);
                break;
            case 110:
                drawSkillMenu(graphics);
                break;
            case 111:
            case 112: {
                shop.menu2.draw(graphics);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(textColor);
                String tempText = "当前金钱：" + money;
                drawPanel(graphics, 30, 210, 180, 90, true);

                // rebuild the description box only when the selected item changes
                if (itemName == null || itemDescriptions[shopItemIds[shop.menu2.itemIndex]] != itemName.text) {
                    itemName = new Dialog(itemDescriptions[shopItemIds[shop.menu2.itemIndex]], 150, 65, font.getHeight(), 1, font);
                }

                itemName.refresh();
                itemName.draw(graphics, 46, 222, 16776960, 0, false);

                if (quantityDialogOpen) {
                    drawPanel(graphics, 20, 2, 200, 194, true);
                    graphics.setClip(27, 5, 183, 184);

                    Painter.drawText(graphics, itemNames[shopItemIds[shop.selectedItem]], 90, 30, textColor, 0);
                    Painter.drawText(graphics, "数量：" + quantity, 39, 50, textColor, 0);
                    Painter.drawText(graphics, "价钱：" + quantity * itemPrices[shop.selectedItem], 39, 70, textColor, 0);
                    Painter.drawText(graphics, "按左右键选择数量", 39, 110, 5043455, 0);
                    if (shop.mode == 0) {
                        Painter.drawText(graphics, "按确定键购买", 39, 130, 5043455, 0);
                    } else {
                        Painter.drawText(graphics, "按确定键卖出", 39, 130, 5043455, 0);
                    }
                    Painter.drawText(graphics, tempText, 39, 150, textColor, 0);

                    if (notEnoughMoney) {
                        itemData.showMessage("真遗憾，钱不够", 0, true, false);
                    }
                }
                break;
            }
            case 114:
                if (itemMenu != null)
                    itemMenu.draw(graphics);
                break;
            case 115:
                if (!settingsMenu.items[0].equals("关闭遇敌开关") && !settingsMenu.items[0].equals("开启遇敌开关")) {
                    drawOutlinedText(graphics, hintText, 240 - font.stringWidth(hintText) >> 1, 320 - (fontHeight << 1) - 5, 0, 16776960, font);
                }
                if (settingsMenu != null)
                    settingsMenu.draw(graphics);
                break;
            case 116:
                drawOutlinedText(graphics, hintText, 240 - font.stringWidth(hintText) >> 1, 320 - (fontHeight << 1) - 5, 0, 16776960, font);
                if (equipMenu != null)
                    equipMenu.draw(graphics);
                break;
            case 124:
                drawBottomBar(graphics);
                break;
            case 125:
                if (statusMenu != null)
                    statusMenu.draw(graphics);
                break;
            case 126:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                Painter.drawText(graphics, "暂停中", (240 - font.stringWidth("暂停中")) / 2, 160, colorBlack, colorWhite);
                Painter.drawText(graphics, "按右软键返回", (240 - font.stringWidth("按右软键返回")) / 2, 160 + font.getHeight() + 5, colorBlack, colorWhite);
                drawProjectileHit(graphics);
                break;
            case 2:
                drawLoading(graphics);
                break;
        }
        if (!battleScene.tutorialOn) {
            drawProjectileHit(graphics);
        }
        if (flashing && flashTick % 2 == 0) {
            graphics.setColor(-1);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
        }
        if (state2 == 18) {
            if (viewMode == 0) {
                Painter.drawRegion(graphics, hudImage, 0, 0, hudImage.getWidth() >> 1, hudImage.getHeight(), 0, 0, 320 - hudImage.getHeight());
                Painter.drawRegion(graphics, hudImage, hudImage.getWidth() >> 1, 0, hudImage.getWidth() >> 1, hudImage.getHeight(), 0, 240 - (hudImage.getWidth() >> 1), 320 - hudImage.getHeight());
            } else {
                Painter.drawImage(graphics, hudBarImage, 0, 320 - hudBarImage.getHeight(), 0);
                Painter.drawImage(graphics, hudIcon, 202, 304, 0);
            }
        }
        if (viewMode == 1 && (state2 == 18 || state2 == 7)) {
            if (ItemData.getConfig("map") != 120) {
                drawHeroStats(graphics);
            }
        }
        if (challengeMode && (challengeType == 1 || challengeType == 5) && state2 != 2) {
            if (clockDigits == null || clockColon == null) {
                return;
            }
            // two-digit clock; values below ten get a leading zero
            if (minutes >= 10) {
                drawNumber(graphics, clockDigits, minutes, 140, 25, 0);
            } else {
                drawNumber(graphics, clockDigits, 0L, 140, 25, 0);
                drawNumber(graphics, clockDigits, minutes, 140 + clockDigits.getWidth() / 10, 25, 0);
            }
            graphics.setClip(140, 25, 100, 100);
            graphics.drawImage(clockColon, 140 + 2 * clockDigits.getWidth() / 10 + 2, 28, 0);
            if (seconds >= 10) {
                drawNumber(graphics, clockDigits, seconds, 140 + 2 * clockDigits.getWidth() / 10 + clockColon.getWidth() + 6, 25, 0);
            } else {
                drawNumber(graphics, clockDigits, 0L, 140 + 2 * clockDigits.getWidth() / 10 + clockColon.getWidth() + 6, 25, 0);
                drawNumber(graphics, clockDigits, seconds, 140 + 3 * clockDigits.getWidth() / 10 + clockColon.getWidth() + 6, 25, 0);
            }
        }
    }

    void drawEnemyHpBar(Graphics graphics, int mode) {
        if (menuBg == null)
            menuBg = loadImage("menubg", 4, null);
        if (BattleScene.fightBorder == null)
            BattleScene.fightBorder = loadImage("fightborder", 5, null);
        int x = 0;
        int y = 120;
        int w = 240;
        int panelHeight = 120;
        int height = font.getHeight();
        if (mode != 0 && mode != 1) {
            int h = lineCount * (height + 5);
            if (h < 50)
                h = 50;
            int top = 320 - h >> 1;
            BattleScene.drawPanel(graphics, x, top, w, h, true);
            PanelFrame.drawBox(graphics, x + 10, top + 5, w - 20, 110);
        } else {
            BattleScene.drawPanel(graphics, x, y, w, lineCount * (height + 10) + 40, true);
            // "press [5] to continue", with the key in another colour
            int textStartX = 240 - font.stringWidth("请按[5]键继续") >> 1;
            graphics.setClip(textStartX + 15, y + 10, 140, height + 100);
            graphics.setColor(65535);
            graphics.drawString("请按", textStartX + 15, y + 11, 20);
            int text2X = textStartX + font.stringWidth("请按");
            graphics.setColor(16776960);
            graphics.drawString("[5]", text2X + 15, y + 11, 20);
            int text3X = text2X + font.stringWidth("[5]");
            graphics.setColor(65535);
            graphics.drawString("键继续", text3X + 15, y + 11, 20);
            PanelFrame.drawBox(graphics, x + 10, y + 40, w - 20, 110);
        }
    }

    void drawLoading(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);

        if (ItemData.loading)
            return;

        if (loadingDialog != null) {
            loadingDialog.draw(graphics, 20, 40, 16753679, 0, false);
        }

        if (loadingSprite != null) {
            loadingSprite.draw(graphics, 115, 171);
            loadingSprite.frameIndex++;
            short duration = loadingSprite.sprite.frames[loadingSprite.frame].duration;

            if (loadingSprite.frameIndex > duration - 1) {
                loadingSprite.frameIndex = 0;
            }
        }

        graphics.setClip(95, 191, 100, 40);
        graphics.setColor(colorWhite);

        graphics.drawString((ItemData.progress * 100 / ItemData.total) + "%", 108, 198, 20);
    }

    void drawCardMenu(Graphics graphics) {
        drawFrame(graphics, panelX, panelY, panelW, panelH - 10);

        if (cardPage < 2) {
            int cardIndex = ((HeroData) heroes.elementAt(heroIndex)).nameIndex;
            Painter.drawImage(graphics, cardFrame, panelX + 30, panelY + 15, 0);
            graphics.setClip(panelX, panelY, panelW, 100);
            Painter.drawText(graphics, heroNames[cardIndex], panelX + 100, panelY + 15, -1, 0);
            Painter.drawImage(graphics, cardIcon, panelX + 80, panelY + 37, 0);
            drawNumber(graphics, digitsImage, cardValue, panelX + 110, panelY + 40, 4);
        }

        drawSkillIcon(graphics, panelX + 20, panelY + panelH - 13, 50);

        switch (cardPage) {
            case 0:
                drawItemList(graphics);
                break;
            case 1:
                drawExchangeDialog(graphics);
                break;
            case 2:
                drawMenuRows(graphics);
                break;
        }
    }

}

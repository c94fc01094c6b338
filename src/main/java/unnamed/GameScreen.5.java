package unnamed;

import com.dobetter.client.GameMidlet;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {
    boolean paused = false;
    static byte lastState;
    public static byte state2 = -1;
    static Image background4;
    int scrollOffset;
    static String[] menuLabels2;
    int frameCount = 0;
    static String[] tabNames = {"as"};
    static int scrollOffset2;
    public static boolean needsRedraw = false;
    int stepCount = 0;
    static byte battleState = 0;
    public final static Font smallFont = Font.getFont(Font.FONT_STATIC_TEXT
            | Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Menu music;
    byte direction;
    byte attackType = 1;
    static byte menuPage;
    static byte blinkTick;
    int animTick;
    final int screenHeight;
    static int overlayColor = -2013265920;
    static int highlightColor = -1996496004;
    static int frameIndex;
    int cursorRow;
    int cameraX2;
    int charIndex;
    int prevCursor;
    int cursor2;
    int posX;
    int timer;
    int cursor3;
    byte speed;
    boolean talkReady;
    boolean interactReady;
    static boolean allowMove;
    static int itemMenuMode = 0;
    boolean isHidden;
    boolean exitReady;
    boolean inputLocked;
    int cursor;
    static boolean attackHeld;
    static boolean isTalking;
    static boolean downRequested;
    static boolean isWaiting;
    String infoText;
    String[] menuItems;
    static String[] dialogLines;
    private boolean dirty;
    int shopCategory;
    int anchorY;
    byte bossState;
    byte bossPhase;
    int anchorYOffset;
    String mapName;
    String saveName;
    String sendContent;
    Image bgImage;
    public static int frameDelay2 = 40;
    int cameraY;
    Image mapImage;
    int gold;
    static Actor player;
    static Vector activeSprites = new Vector();
    static boolean autoFight;
    String blockerName;
    static int[][] heroStats = new int[4][11];
    int coins;
    static int[] availableCounts;
    static byte[] availableKeys;
    static int[] costPerLevel;
    boolean capReached;
    static int attackScale = 0;
    Panel animPanel;
    Panel settingsPanel;
    Panel menuPanel;
    Panel battleScreen;
    Panel equipMenu;
    Panel helpMenu2;
    Panel bottomPanel;
    GameState messageBox2;
    CombatData playerData;
    MapView2 mapView;
    boolean exportDone;
    boolean hasSaveFlag;
    boolean cheatEnabled;
    static Vector heroes = new Vector();
    public static boolean flyCheat = false;
    public static boolean canRide = true;
    public static boolean isSkillPanelOpen = false;
    public static int offscreenY = -60;
    public static int idleTicks = 0;
    public static boolean inMenuBlocked = false;
    public boolean isTimerRunning;
    public Panel activeMenu;
    public static boolean bookOpen = false;
    public static int buyCount = 0;
    public static boolean isBgmPlaying = false;
    int bubbleTicks;
    int fxY;
    static boolean confirmPending = false;
    int textTicks;
    Actor selectedSprite;

    // Handles key input for the current screen state.
    void cleanupScene() {
        if (!InputHelper.hasInput()) {
            if (state2 == 18) {
                idleTicks++;
                if (idleTicks == 50) {
                    offscreenY = -smallFont.stringWidth(infoText);
                }
            }
            return;
        }

        if (autoFight && InputHelper.isKeyPressed(42, true)) {
            if (!confirmPending) {
                confirmPending = true;
            }

        }

        switch (state2) {
            case 1:
                if (isLeftPressed()) {
                    prevCursor = cursor2;
                    cursor2--;
                    if (cursor2 < 0) {
                        cursor2 = 6;
                    }
                } else if (isRightPressed()) {
                    prevCursor = cursor2;
                    cursor2++;
                    if (cursor2 > 6) {
                        cursor2 = 0;
                    }
                }
                if (isMenuPressed()) {
                    switch (cursor2) {
                        case 0: {
                            startLevel(false, 0);
                            break;
                        }
                        case 1:
                            showLoadMenu();
                            break;
                        case 2:
                            GameMidlet.instance.shutdown();
                            GameMidlet.quitApp();
                            break;
                        case 3:
                            showSoundMenu();
                            break;
                        case 4:
                        case 5:
                            menuItems = wrapText(introTexts[(cursor2
                                    - 4)], 240
                                    - cameraX2);
                            cursorRow = 0;
                            inputLocked = false;
                            cursor = 0;
                            dirty = true;
                            state2 = 3;
                            break;
                        case 6:
                            lastState = state2;
                            state2 = 34;
                            break;
                    }
                }
                break;
            case 3:
            case 4:
                handleInput2();
                break;
            case 5:
                battleScreen.update();

                if (allEnemiesDead()) {
                    state2 = lastState;
                    if (this.state2 == 7) {
                        this.updateMenuState();
                    }
                }
                break;
            case 6:
                if (isTimerRunning) {
                    activeMenu.update();
                } else {
                    menuPanel.update();
                }
                if (allEnemiesDead()) {
                    state2 = lastState;
                    if (this.state2 == 7) {
                        this.updateMenuState();
                    }
                }
                break;
            case 7:
                update();
                break;
            case 8:
                if (allEnemiesDead()) {
                    state2 = 18;
                    updateBattleTick();
                }
                break;
            case 9:
            case 10:
                if (isMenuPressed()) {
                    if (!isHidden) {
                        isHidden = true;
                        if (dialogLines.length - cursor3 >= 2) {
                            direction = 2;
                        } else {
                            direction = 1;
                        }
                    } else {
                        if (cursor3 < (dialogLines.length - 2)) {
                            isHidden = false;
                            cursor3 += 2;
                            direction = 0;
                            charIndex = 0;
                        } else {
                            lastState = 10;
                            if (GameState.mode != 5) {
                                messageBox2.changeState(3);
                            }
                            state2 = 18;
                            mapImage = null;
                            selectedSprite = null;
                            textTicks = 0;
                            System.gc();
                        }
                    }
                }
                break;
            case 11:
                if (isMenuPressed()) {
                    forceBattleEnd();
                }
                break;
            case 15:
                playerData.update();
                break;
            case 18:
                idleTicks = 0;
                if (GameState.mode == 5) {
                    if (isUpPressed()) {
                        if (isBgmPlaying && (isTalking||downRequested||isWaiting)) {
                            return;
                        } else {
                            player.setDirection(0);
                            attackHeld = true;
                        }
                    }
                    if (isDownPressed()) {
                        if (isBgmPlaying && (attackHeld||downRequested||isWaiting)) {
                            return;
                        } else {
                            player.setDirection(1);
                            isTalking = true;
                        }
                    }
                    if (isLeftPressed()) {
                        if (isBgmPlaying && (isTalking||attackHeld||isWaiting)) {
                            return;
                        } else {
                            player.setDirection(2);
                            downRequested = true;
                        }
                    }
                    if (isRightPressed()) {
                        if (isBgmPlaying && (isTalking||downRequested||attackHeld)) {
                            return;
                        } else {
                            player.setDirection(3);
                            isWaiting = true;
                        }
                    }

                    if (isCancelPressed()) {
                        if (!isSkillPanelOpen) {
                            return;
                        }
                        if (!canRide) {
                            messageBox2.showMessage("这里不能骑马！", 0, true, false);
                            return;
                        }

                        if (flyCheat) {
                            System.out.println(" 降落~~~");
                            setFlyCheat(false);
                        } else {
                            System.out.println(" 开飞机~~~");
                            setFlyCheat(true);
                        }
                    }
                    if (isFirePressed()) {
                        if (inMenuBlocked) {
                            messageBox2.showMessage("小游戏途中禁止调用菜单", 0, true, false);
                            return;
                        } else {
                            if (itemMenuMode == 1) {
                                openItemMenuAfterUse();
                            } else {
                                openItemMenu();
                            }
                        }
                        for (int i = 0; i < activeSprites.size(); i++) {
                            Actor sprite = (Actor) activeSprites.elementAt(i);
                            sprite.timeStamp = System.currentTimeMillis();
                        }
                        state2 = 7;
                        break;
                    }
                    if (allEnemiesDead()) {
                        if (itemMenuMode == 0) {
                            checkDefeat();
                        } else {
                            if (inMenuBlocked) {
                                messageBox2.showMessage("小游戏途中禁止调用菜单", 0, true, false);
                                return;
                            } else {
                                openItemMenuAfterUse();
                                menuPage = 5;
                            }
                        }
                    }

                    if (isMenuPressed() && (interactReady||talkReady)) {
                        Actor actor1 = messageBox2.findActor(blockerName);
                        if (actor1 != null) {
                            if (actor1.state == 8 && actor1.name == blockerName) {
                                actor1.setDirection(0);
                                actor1.state = 5;
                            }
                            String content = actor1.script;

                            if (content != null) {
                                if (GameState.mode == 5) {
                                    if (actor1.y != 133) {
                                        actor1.setDirection(actor1.directionTo(
                                                player.mapX, player.mapY,
                                                player.facing));
                                    }
                                }
                                messageBox2.runScript(actor1.script);
                            }
                        }
                    }
                }
                break;
            case 24:
                if (allEnemiesDead() && timer <= 0) {
                    forceBattleEnd();
                }
                break;
            case 25:
                if (allEnemiesDead()) {
                    forceBattleEnd();
                }
                break;
            case 26:
                if (allEnemiesDead()) {
                    this.state2 = this.lastState;
                    this.background4 = null;
                    this.menuLabels2 = null;
                    this.scrollOffset = 0;
                    this.messageBox2.changeState(3);
                }
                break;
            case 27:
                tickAllyStatus(scrollOffset2);
                break;
            case 33:
                if (allEnemiesDead() || isMenuPressed()) {
                    settingsPanel = null;
                    if (lastState == 0 || lastState == -1) {
                        endBattleRewards();
                    } else {
                        state2 = lastState;
                        if (this.state2 == 7) {
                            this.updateMenuState();
                        }
                    }
                }

                if (isRightPressed() || isUpPressed()) {
                    if (blinkTick < 1) {
                        blinkTick++;
                        if (blinkTick != 0) {
                            rollCritical(1);
                        } else {
                            music.stop();
                            music.play();
                        }
                    } else {
                        blinkTick = 0;
                        music.close();
                        music = null;
                    }
                    clearFlags();
                    updateSoundLabel();
                }

                if (isLeftPressed() || isDownPressed()) {
                    if (blinkTick > 0) {
                        blinkTick--;
                        if (blinkTick > 0) {
                            music.stop();
                            music.play();
                        } else {
                            music.close();
                            music = null;
                        }
                    } else {
                        blinkTick = 1;
                        rollCritical(1);
                    }
                    clearFlags();
                    updateSoundLabel();
                }
                break;
            case 34:
                if (allEnemiesDead()) {
                    state2 = 35;
                }

                if (isMenuPressed()) {
                    state2 = 1;
                    bgImage = null;
                }
                break;
            case 35:
                if (isMenuPressed()) {
                    GameMidlet.instance.shutdown();
                    GameMidlet.quitApp();
                }
                if (allEnemiesDead()) {
                    exitReady = true;
                }
                break;
            case 36:
                if (allEnemiesDead()) {
                    state2 = 1;
                    bgImage = null;
                }
                if (isMenuPressed()) {
                    state2 = 35;
                    bgImage = null;
                }
                break;
            case 38:
                if (allEnemiesDead()) {
                    blinkTick = 0;
                    state2 = 37;
                }
                if (isFirePressed()) {
                    blinkTick = 1;
                    state2 = 37;
                }
                break;
            case 39:
                if (allEnemiesDead()) {
                    state2 = 18;
                    for (int i = 0; i < activeSprites.size(); i++) {
                        Actor sprite = (Actor) activeSprites.elementAt(i);
                        sprite.timeStamp = System.currentTimeMillis() - sprite.timeStamp;
                    }
                    bgImage = null;
                }

                if (isMenuPressed()) {
                    bgImage = null;
                    GameUtil.reset();
                    assignEnemyTarget(0);
                }
                break;
            case 101:
                animPanel.update();

                if (allEnemiesDead()
                        && (lastState == 10 || lastState == 112 || lastState == 111 || lastState == 109)) {
                    animPanel = null;
                    state2 = 18;
                }
                break;
            case 109:
                mapView.listPanel.update();
                if (allEnemiesDead()) {
                    mapView.listPanel = null;
                    state2 = 18;
                }
                break;
            case 110:
                // Purchase confirmation: sends the request and applies the bought bonus
                if (isFirePressed()) {
                    state2 = 124;
                    switch (this.bossState) {
                        case 0:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                state2 = 18;
                                this.bossPhase = 1;
                                messageBox2.showMessage("经验已调整为初始设定值的2倍，请继续游戏", 0, true, false);
                            } else {
                                state2 = 18;
                                messageBox2.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 1:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                state2 = 18;
                                this.bossPhase = 2;
                                messageBox2.showMessage("经验已调整为初始设定值的5倍，请继续游戏", 0, true, false);
                            } else {
                                state2 = 18;
                                messageBox2.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 2:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                state2 = 18;
                                this.anchorYOffset = 1;
                                messageBox2.showMessage("金钱掉落已调整为初始设定值的2倍，请继续游戏", 0, true, false);
                            } else {
                                state2 = 18;
                                messageBox2.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 3:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                state2 = 18;
                                this.anchorYOffset = 2;
                                messageBox2.showMessage("金钱掉落已调整为初始设定值的5倍，请继续游戏", 0, true, false);
                            } else {
                                state2 = 18;
                                messageBox2.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 4:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                state2 = 18;
                                this.exportDone = true;
                                messageBox2.showMessage("游戏已经可以即时存档，请继续游戏", 0, true, false);
                            } else {
                                state2 = 18;
                                messageBox2.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 5:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                state2 = 18;
                                this.attackScale = 1;
                                messageBox2.showMessage("战力获得以调整为初始设定2倍，请继续游戏", 0, true, false);
                            } else {
                                state2 = 18;
                                messageBox2.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 6:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                state2 = 18;
                                this.attackScale = 2;
                                messageBox2.showMessage("战力获得以调整为初始设定5倍，请继续游戏", 0, true, false);
                            } else {
                                state2 = 18;
                                messageBox2.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 7:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                state2 = 18;
                                for (int i = 0; i < heroes.size(); i++) {
                                    levelUp(i);
                                    levelUp(i);
                                }
                                messageBox2.showMessage("全角色等级提升2级，请继续游戏", 0, true, false);
                            } else {
                                state2 = 18;
                                messageBox2.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 8:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                state2 = 18;
                                for (int i = 0; i < 5; i++) {
                                    int offset = 0;
                                    int itemId = GameUtil.randomInt(0, 47);
                                    messageBox2.addItem(itemId, 1, false);
                                }
                                messageBox2.showMessage("已成功购买《骑士》幸福大礼包，得到5样物品请查收", 0, true, false);
                            } else {
                                state2 = 18;
                                messageBox2.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 9:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                int index = 0;
                                for (int i = 0; i < heroes.size(); i++) {
                                    int j = i;
                                    heroStats[j][0] = heroStats[j][6];
                                    heroStats[j][1] = heroStats[j][7];
                                }

                                playerData.refreshParty();
                            } else {
                                state2 = 18;
                                messageBox2.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 16:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {

                            } else {
                                state2 = 18;
                                messageBox2.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 17:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                state2 = 18;

                                this.hasSaveFlag = true;
                            } else {
                                state2 = 18;
                                messageBox2.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 18:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                state2 = 18;

                                messageBox2.addGold(20000, false);
                            } else {
                                state2 = 18;
                                messageBox2.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                    }
                }
                if (allEnemiesDead()) {
                    if (bossState == 9) {
                        state2 = 15;
                        return;
                    } else {
                        state2 = 115;
                    }
                }
                if (isUpPressed() && bubbleTicks > 0) {
                    bubbleTicks--;
                }
                if (isDownPressed() && bubbleTicks < fxY) {
                    bubbleTicks++;
                }
                break;
            case 111:
                if (allEnemiesDead()) {
                    mapView.infoPanel = null;
                    mapView.detailPanel.open();
                    state2 = 112;
                }
                if (mapView.infoPanel != null) {
                    mapView.infoPanel.update();
                }
                break;
            case 112:
                if (!this.bookOpen) {
                    mapView.detailPanel.update();
                } else {
                    if (isLeftPressed()) {
                        this.buyCount--;
                        if (this.buyCount < 0) {
                            this.buyCount = 0;
                        }
                    }
                    if (isRightPressed()) {
                        this.buyCount++;
                        if (mapView.shopMode != 0) {
                            if (this.buyCount > availableCounts[availableKeys[mapView.selectedIndex]]) {
                                this.buyCount = availableCounts[availableKeys[mapView.selectedIndex]];
                            }
                        } else {
                            if ((this.coins - costPerLevel[mapView.selectedIndex]
                                    * this.buyCount) < 0) {
                                this.buyCount--;
                                this.capReached = true;
                            }
                        }
                    }
                    mapView.detailPanel.update();
                }

                if (allEnemiesDead()) {
                    mapView.detailPanel = null;
                    this.buyCount = 0;
                    mapView.listPanel.open();
                    state2 = 109;
                }
                break;
            case 115:
                if (isMenuPressed()) {
                    int selectedIndex = helpMenu2.getSelectedIndex();
                    switch (shopCategory) {
                        case 1:
                            switch (selectedIndex) {
                                case 1:
                                    if (bossPhase == 0) {
                                        messageBox2.showMessage("发送一条短信将战斗获得的经验值调整为初始设定值的2倍！", 0, true, false);
                                    } else if (bossPhase == 1) {
                                        messageBox2.showMessage("发送一条短信将战斗获得的经验值调整为初始设定值的5倍！", 0, true, false);
                                    }
                                    break;
                                case 2:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    state2 = 114;
                                    break;
                            }
                            break;
                        case 2:
                            switch (selectedIndex) {
                                case 1:
                                    if (anchorYOffset == 0) {
                                        messageBox2.showMessage("发送一条短信将战斗获得的金钱调整为初始设定值的2倍！", 0, true, false);
                                    } else if (anchorYOffset == 1) {
                                        messageBox2.showMessage("发送一条短信将战斗获得的金钱调整为初始设定值的5倍！", 0, true, false);
                                    }
                                    break;
                                case 2:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    state2 = 114;
                                    break;
                            }
                            break;
                        case 3:
                            switch (selectedIndex) {
                                case 1:
                                    messageBox2.showMessage("发送一条短信将获得的即时存档的功能！", 0, true, false);
                                    break;
                                case 2:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    state2 = 114;
                                    break;
                            }
                            break;
                        case 4:
                            switch (selectedIndex) {
                                case 1:
                                    if (attackScale == 0) {
                                        messageBox2.showMessage("发送一条短信将战斗获得的战力调整为初始设定值的2倍！", 0, true, false);
                                    } else if (attackScale == 1) {
                                        messageBox2.showMessage("发送一条短信将战斗获得的战力调整为初始设定值的5倍！", 0, true, false);
                                    }
                                    break;
                                case 2:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    state2 = 114;
                                    break;
                            }
                            break;
                        case 5:
                            switch (selectedIndex) {
                                case 1:
                                    messageBox2.showMessage("发送一条短信将全体角色等级提升2级", 0, true, false);
                                    break;
                                case 2:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    state2 = 114;
                                    break;
                            }
                            break;
                        case 6:
                            switch (selectedIndex) {
                                case 1:
                                    messageBox2.showMessage("购买《骑士》幸福大礼包，随机获得5件物品道具", 0, true, false);
                                    break;
                                case 2:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    state2 = 114;
                                    break;
                            }
                            break;
                        case 7:
                            switch (selectedIndex) {
                                case 6:
                                    messageBox2.showMessage("购买顶级魔石一颗", 0, true, false);
                                    break;
                                case 7:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    state2 = 114;
                                    break;
                            }
                            break;
                        case 8:
                            switch (selectedIndex) {
                                case 1:
                                    messageBox2.showMessage("发送一条短信将得到木板2块", 0, true, false);
                                    break;
                                case 2:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    state2 = 114;
                                    break;
                            }
                            break;
                        case 9:
                            switch (selectedIndex) {
                                case 0:
                                    if (hasSaveFlag) {
                                        if (cheatEnabled) {
                                            cheatEnabled = false;
                                            equipMenu.items[9] = "遇敌开关(已关闭)";
                                        } else {
                                            cheatEnabled = true;
                                            equipMenu.items[9] = "遇敌开关(已开启)";
                                        }
                                        helpMenu2 = null;
                                        equipMenu.open();
                                        state2 = 114;
                                    }
                                    break;
                                case 1:
                                    if (hasSaveFlag) {
                                        messageBox2.showMessage("开启遇敌开关遇到敌人将不会进入战斗，关闭回复正常", 0, true, false);
                                    } else {
                                        messageBox2.showMessage("发送一条短信购买遇敌开关功能", 0, true, false);
                                    }
                                    break;
                                case 2:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    state2 = 114;
                                    break;
                            }
                            break;
                        case 10:
                            switch (selectedIndex) {
                                case 1:
                                    messageBox2.showMessage("发送一条短信将得到20000G", 0, true, false);
                                    break;
                                case 2:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    state2 = 114;
                                    break;
                            }
                            break;
                    }
                }

                if (helpMenu2 != null) {
                    helpMenu2.update();
                }
                if (allEnemiesDead()) {
                    helpMenu2 = null;
                    equipMenu.open();
                    state2 = 114;
                }
                break;
            case 116:
                if (isMenuPressed()) {
                    switch (bottomPanel.getSelectedIndex()) {
                        case 1:
                            state2 = 15;
                            playerData.resume();
                            bottomPanel = null;
                            break;

                        default:
                            break;
                    }
                }
                if (bottomPanel != null) {
                    bottomPanel.update();
                }
                break;
            case 126:
                if (allEnemiesDead()) {
                    if (battleState == 25) {
                        frameCount = 0;
                        forceBattleEnd();
                    }

                    state2 = battleState;
                    if (blinkTick != 0) {
                        if (allowMove) {
                            rollCritical(2);
                            break;
                        }
                        rollCritical(1);
                    }
                }
                break;

            default:
                break;
        }
    }
}

package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Canvas subclass for each game stage and ancillary screens.
 */
public class GameScreen extends FullCanvas implements Runnable {

boolean paused2 = false;

/**
 * Previous state.
 */
static byte lastState;

public static byte state2 = -1;

static String[] menuLabels2;
int frameCount = 0;
static String[] tabNames = { "as" };
static int[] slotCounts;

static {
    slotCounts = new int[5];
}

int cursor;

static byte battleState = 0;

/**
 * Small font used for dialogs.
 */
public static final Font smallFont2;

static {
    smallFont2 = Font.getFont(0, 0, 8);
}

static final int fontHeight = smallFont2.getHeight();
Dialog itemPanel;
static byte keyState;

static int overlayColor = 0x88000000;

static int colorB = 0x88FFE37C;
int cameraX2;
int cursor2;
int animFrame3;
int timer;
int hoverIndex;
int cursor3;
static boolean allowMove;

static int count2;

static {
    count2 = 0;
}

boolean busy;
String lastMessage;
String savedName;
String[] optionNames;

/**
 * Labels for sound toggle.
 */
static final String[] soundLabels = { "\u97f3\u6548\uff1a" };
static String[] saveNames = new String[2];
static String[] archiveLabels = { "\u5b58\u6863\u4e00\uff1a", "\u5b58\u6863\u4e8c\uff1a" };
int anchorX;
int anchorY;
int anchorYOffset;
String playerName;

/**
 * Hero stat array: [heroId][statIndex]. heroId 0-3.
 * Stats 0 and 1 are capped by stats 6 and 7; stat 8 is the level.
 */
static int[][] heroStats;

static {
    heroStats = new int[4][11];
}

int coins;

/**
 * Currently selected hero index in party menu.
 */
static byte heroIndex;
byte itemCursor2;

/**
 * Equipment slots: byte[heroId][slot]. Negative means empty, else the item index.
 */
static byte[][] equipSlots;

static {
    equipSlots = new byte[4][6];
}

byte[] candidateItems;
byte candidateIndex;

/**
 * Temporary byte array for inventory lookups.
 */
static byte[] byteBuffer;

/**
 * Full item counts (stock including equipped items).
 */
static int[] itemCounts;

/**
 * Remaining item counts after equipment deduction.
 */
static int[] availableCounts;

/**
 * Item index for each shop entry.
 */
static byte[] availableKeys;

/**
 * Buy/sell price per shop entry.
 */
static int[] costPerLevel;
boolean capReached;

Menu2 animPanel;

Menu2 soundMenu;

Menu2 helpMenu;

Menu2 battleScreen;

Menu2 menuPanel;

Menu2 helpMenu2;

Menu2 bottomPanel;

Menu2 overlayPanel;

Menu2 battlePanel;

BattleView messageBox2;

BattleScene playerData;

MapView mapView;
static Vector heroes;

static {
    heroes = new Vector();
}

static Image backgroundImage3;
static Image attributeItemImage;
static Image borderEdge;
static Image menuBgImage;
static Image barImage2;
static Image footerImage;
static Image iconBase;
static Image iconBar;
static Image arrowImage;
static Image iconBook;
static Image iconBow;
static Image iconStaff;
static Image iconGem;
static Image iconRing;
static Image faceImage;
static Image frameImage;
static Image helpTwoImage;
static Image barImage;
static Image fontImage;
static Image itemIconL;
static Image cursorLeft;
static Image cursorRight;
static Image coinIcon;
static Image cardIcon;
static Image menuItemBImage;
static Image menuImage;
static Image inputImage;
static Image buttonImage;
static Image buttonHighlight;
static Image gridImage;
static Image cursorImage;
static Image emptySlotImage;
static Image corn1Image;
static Image changeRoleImage;
static Image cardFrame;

static Menu2 equipMenu2;

static Menu2 confirmMenu;

static Dialog currentDialog;

static int battleTick = 0;
static boolean focused;

static {
    focused = false;
}

static boolean firstRun;

static {
    firstRun = true;
}

public static String[] mainQuestTitles;
public static String[] mainQuestDescs;
public static String[] activeMainQuests;

/**
 * Quest state per quest; 0 means not taken.
 * Index maps to mainQuestTitles/Descs arrays.
 */
public static int[] bagCounts;
public boolean isTimerRunning;
public Menu2 activeMenu;
public static boolean bookOpen;

static {
    bookOpen = false;
}

public static int buyCount;

static {
    buyCount = 0;
}

int bindSlot;

/**
 * Opens the quest list.
 */
void checkDefeat() {
    state2 = 8;
    if (frameImage == null) {
        frameImage = loadImage("menuborder1", 4, null);
    }
    currentDialog = new Dialog("                   ", 95, 165, smallFont2.getHeight(), 1, smallFont2);
    int count = 0;

    // Count taken quests
    for (int idx = 0; idx < bagCounts.length; idx++) {
        if (bagCounts[idx] != 0) {
            count++;
        }
    }
    if (count == 0) {
        String[] ss = new String[1];
        ss[0] = "\u6ca1\u6709\u4efb\u52a1";
    } else {
        String[] ss = new String[count];
        count = 0;
        
        for (int idx = 0; idx < bagCounts.length; idx++) {
            if (bagCounts[idx] == 1) {
                ss[count] = mainQuestTitles[idx];
                count++;
            }
            if (bagCounts[idx] == 2) {
                ss[count] = mainQuestTitles[idx];
                count++;
            }
        }
        count = 0;
        activeMainQuests = null;
        activeMainQuests = new String[ss.length];

        for (int idx = 0; idx < bagCounts.length; idx++) {
            if (bagCounts[idx] != 0) {
                activeMainQuests[count] = mainQuestDescs[idx];
                count++;
            }
        }
    }
}

/**
 * Releases what the quest list used.
 */
void updateBattleTick() {
    frameImage = null;
    currentDialog = null;
    activeMainQuests = null;
}

/**
 * Menu event handler.<p>
 *
 * Responds to a confirmed choice in one of the menus.
 *
 * @param source the Menu2 that confirmed an action.
 * @param type the event type.
 * @param choice the chosen row.
 */
void onMenuAction(Object source, int type, int choice) {
    switch (type) {
    case 0:
        if (((Menu2) source) == mapView.modeMenu) {
            mapView.mode = choice;
            mapView.showItems();
        } else if (((Menu2) source) == mapView.itemMenu) {
            mapView.selectedItem = mapView.itemMenu.getSelected();
            mapView.detailMenu = null;
            state2 = 112;
            if (bookOpen == false) {
                bookOpen = true;
            } else {
                if (mapView.mode == 0) {
                    if (coins - costPerLevel[mapView.selectedItem] * buyCount < 0) {
                        messageBox2.showMessage("\u771f\u9057\u61be\uff0c\u94b1\u4e0d\u591f\uff01", 0, true, false);
                        bookOpen = false;
                        buyCount = 0;
                    } else {
                        for (int i = 0; i < buyCount; i++) {
                            messageBox2.addMoney(-costPerLevel[mapView.selectedItem], false);
                            messageBox2.addItem(availableKeys[mapView.selectedItem], 1, false);
                        }
                        if (buyCount != 0) {
                            messageBox2.showMessage("\u8d2d\u4e70\u6210\u529f\uff01", 0, true, false);
                        }
                        bookOpen = false;
                        buyCount = 0;
                    }
                } else {
                    for (int i = 0; i < buyCount; i++) {
                        messageBox2.addMoney(costPerLevel[mapView.selectedItem], false);
                        itemCounts[availableKeys[mapView.selectedItem]]--;
                    }
                    if (buyCount != 0) {
                        messageBox2.showMessage("\u5356\u51fa\u6210\u529f\uff01", 0, true, false);
                    }
                    bookOpen = false;
                    buyCount = 0;
                    mapView.showItems();
                }
            }
        } else if (((Menu2) source) == menuPanel) {
            if (getSkillCost(choice)) {
                openSkillMenu();
                menuPanel = null;
                releaseResources2();
                startLevel(true, choice);
            }
        } else if ((Menu2) source == activeMenu) {
            if (choice == 0) {
                runStage(battleScreen.cursor);
                openSkillMenu();
            } else {
                isTimerRunning = false;
                battleScreen.activate();
            }
        } else if ((Menu2) source == battleScreen) {
            RecordStore file = null;
            int numRecords;

            try {
                file = RecordStore.openRecordStore(new StringBuffer().append("zongheng").append(choice).toString(), true);
                numRecords = (file).getNumRecords();
                (file).closeRecordStore();
            } catch (RecordStoreFullException e) {
                (e).printStackTrace();
                return;
            } catch (RecordStoreNotFoundException e) {
                (e).printStackTrace();
                return;
            } catch (RecordStoreException e) {
                (e).printStackTrace();
                return;
            }

            if (numRecords <= 0) {
                runStage(choice);
                openSkillMenu();
                return;
            } else {
                isTimerRunning = true;
                String[] ss = {"\u786e\u5b9a\u8986\u76d6\u5b58\u6863", "\u53d6\u6d88\u8986\u76d6\u5b58\u6863"};
                activeMenu = new Menu2(null, ss, 0, 40, ss.length, 1, 130);
                activeMenu.layout();
                activeMenu.popup = true;
            }
        } else if (((Menu2) source) == animPanel) {
            int selected = animPanel.getSelected();
            animPanel = null;
            state2 = 18;
            BattleView.saveSetting("optionIndex", selected);
            messageBox2.showText(lastMessage);
        } else if (((Menu2) source) == battlePanel) {
            int heroId = ((HeroData) heroes.elementAt(heroIndex)).heroId;
            battlePanel = null;
            state2 = 7;
            switch (choice) {
                case 0:
                    if (keyState == 1) {
                        if (heroStats[heroId][8] >= calcSkillDamage(candidateItems[candidateIndex], 6)) {
                            applyItemBonus(heroId, equipSlots[heroId][itemCursor2], -1);
                            equipSlots[heroId][itemCursor2] = candidateItems[candidateIndex];
                            applyItemBonus(heroId, equipSlots[heroId][itemCursor2], 1);
                        } else {
                            messageBox2.showMessage("\u7b49\u7ea7\u4e0d\u8db3\u65e0\u6cd5\u88c5\u5907", 0, true, false);
                        }
                        candidateItems = null;
                    } else if (keyState == 2) {
                    }
                    candidateIndex = 0;
                    busy = false;
                    break;
            }
        }
        break;
    }
}

/**
 * Handles a choice in the game menu.
 */
void tickAllyStatus(int index) {
    if (isMenuPressed()) {
        switch (index) {
            case 0:
                state2 = lastState;
                menuBgImage = null;
                break;
            case 1:
                if (count2 != 1) {
                    state2 = lastState;
                } else {
                    BattleView.screenMode = 3;
                    openItemMenuAfterUse();
                    keyState = 5;
                    battleTick = 0;
                    focused = true;
                }
                break;
            case 2:
                updateAllyAi(6);
                break;
            case 3:
                if (count2 != 0) {
                    state2 = lastState;
                } else {
                    openItemMenu();
                    keyState = 0;
                }
                break;
            case 4:
                updateAllyAi(7);
                break;
            case 5:
                if (count2 != 0) {
                    state2 = lastState;
                } else {
                    openItemMenu();
                    keyState = 1;
                }
                break;
            case 6:
            case 7:
                state2 = 18;
                menuBgImage = null;
                break;
            default:
                state2 = 18;
                break;
        }
    }
    BattleScene.fightBorder = null;
}

/**
 * Closes the current overlay and returns to the previous state.
 */
void forceBattleEnd() {
    if (playerData.skillMenu != null) {
        (playerData.skillMenu).activate();
        playerData.skillMenu.redraw = true;
    }
    helpMenu = null;
    hoverIndex = 0;
    if (!allowMove) {
        messageBox2.changeMode(3);
    }
    Painter.freeMemory();
    if (lastState == 112) {
        if (mapView.mode == 0) {
            state2 = 112;
            mapView.itemMenu.activate();
            if (capReached) {
                capReached = false;
            }
        } else {
            mapView.itemMenu = null;
            state2 = 109;
            mapView.showItems();
        }
    } else if (lastState == 6) {
        battleScreen = null;
        state2 = 18;
    } else {
        System.out.println(new StringBuffer().append("b_PreState").append(lastState).toString());
        state2 = lastState;
        if (lastState == 115) {
            helpMenu2.activate();
        }
        switch (lastState) {
            case 125:
                overlayPanel.activate();
                break;
            case 111:
                mapView.detailMenu.activate();
                break;
        }
    }
    frameCount = 0;
    cursor3 = 0;
}

/**
 * Reads the label of the given save slot into saveNames.
 */
public void tickEnemyStatus(int index) {
    try {
        RecordStore file = RecordStore.openRecordStore(new StringBuffer().append("zongheng").append(index).toString(), true);

        if (file.getNumRecords() <= 0) {
            saveNames[index] = new StringBuffer().append(archiveLabels[index]).append(" ").append("\u6ca1\u6709\u5b58\u6863").toString();
            file.closeRecordStore();
        } else {
            byte[] record = file.getRecord(1);
            ByteArrayInputStream stream = new ByteArrayInputStream(record);
            DataInputStream dataStream = new DataInputStream(stream);
            savedName = dataStream.readUTF();
            saveNames[index] = new StringBuffer().append(archiveLabels[index]).append("  ").append(savedName).toString();
            dataStream.close();
            file.closeRecordStore();
            record = null;
            stream.close();
            dataStream.close();
            stream = null;
            dataStream = null;
            Painter.freeMemory();
        }
    } catch (Exception e) {
    }
}

boolean findAllyIndex(int ally) {
    boolean found = false;
    byte[] items = getCurrentActor();
    if (items == null) {
        return false;
    }
    for (int i = 0; i < items.length; i++) {
        System.out.println(items[i]);
        if (items[i] == ally) {
            found = true;
            break;
        }
    }
    return found;
}

/**
 * Uses an item on a hero.
 */
void getSkillValue(int hero, int item) {
    if (calcSkillDamage(item, 2) == 8) {
        messageBox2.showMessage("\u4efb\u52a1\u7269\u54c1\u4e0d\u80fd\u4f7f\u7528\uff01", 0, true, false);
    } else {
        System.out.println(new StringBuffer().append("\u4f7f\u7528\u7269\u54c1").append(hero).append(":").append(item).append(":").append(calcSkillDamage(item, 2)).toString());
        if (calcSkillDamage(item, 2) == 4 || calcSkillDamage(item, 2) == 5) {
            heroStats[hero][0] += calcSkillDamage(item, 7);
            heroStats[hero][1] += calcSkillDamage(item, 8);
        }
        if (calcSkillDamage(item, 2) == 6 || calcSkillDamage(item, 2) == 7) {
            heroStats[hero][0] += calcSkillDamage(item, 7) * heroStats[hero][6] / 100;
            heroStats[hero][1] += calcSkillDamage(item, 8) * heroStats[hero][7] / 100;
        }
        if (heroStats[hero][0] > heroStats[hero][6]) {
            heroStats[hero][0] = heroStats[hero][6];
        }
        if (heroStats[hero][1] > heroStats[hero][7]) {
            heroStats[hero][1] = heroStats[hero][7];
        }
        if (!allowMove) {
            state2 = 7;
        }
        itemCounts[item]--;
        if (itemCounts[item] <= 0) {
            byteBuffer = getCurrentActor();
            if (byteBuffer != null && itemCursor2 > byteBuffer.length - 1) {
                itemCursor2 = (byte) (byteBuffer.length - 1);
            }
        }
    }
}

/**
 * Counts the items that no hero has equipped.
 */
void updateActiveSkill() {
    for (int idx = 0; idx < availableCounts.length; idx++) {
        availableCounts[idx] = itemCounts[idx];
    }
    for (int idx = 0; idx < 4; idx++) {
        for (int idx2 = 0; idx2 < 5; idx2++) {
            if (equipSlots[idx][idx2] >= 0) {
                availableCounts[equipSlots[idx][idx2]]--;
            }
        }
    }
}

/**
 * Releases the menu images.
 */
void openSkillMenu() {
    keyState = 0;
    backgroundImage3 = null;
    attributeItemImage = null;
    footerImage = null;
    borderEdge = null;
    iconBase = null;
    iconBar = null;
    menuBgImage = null;
    barImage2 = null;
    arrowImage = null;
    iconBook = null;
    iconBow = null;
    iconStaff = null;
    menuItemBImage = null;
    iconGem = null;
    iconRing = null;
    faceImage = null;
    frameImage = null;
    helpTwoImage = null;
    barImage = null;
    corn1Image = null;
    changeRoleImage = null;
    menuImage = null;
    fontImage = null;
    itemIconL = null;
    cursorLeft = null;
    cursorRight = null;
    coinIcon = null;
    gridImage = null;
    cursorImage = null;
    buttonImage = null;
    buttonHighlight = null;
    iconGem = null;
    iconRing = null;
    cardFrame = null;
    Painter.freeMemory();
}

void openItemMenu() {
    if (backgroundImage3 == null) {
        backgroundImage3 = loadImage("framehead", 4, null);
    }
    if (attributeItemImage == null) {
        attributeItemImage = loadImage("attributeitem", 4, null);
    }
    if (borderEdge == null) {
        borderEdge = loadImage("menuborder", 4, null);
    }
    if (menuBgImage == null) {
        menuBgImage = loadImage("menubg", 4, null);
    }
    if (barImage2 == null) {
        barImage2 = loadImage("menuitembg", 4, null);
    }
    if (footerImage == null) {
        footerImage = loadImage("helpfont", 4, null);
    }
    if (iconBase == null) {
        iconBase = loadImage("menuitem0", 4, null);
    }
    if (iconBar == null) {
        iconBar = loadImage("menuitem1", 4, null);
    }
    if (arrowImage == null) {
        arrowImage = loadImage("arrow", 4, null);
    }
    if (iconBook == null) {
        iconBook = loadImage("menushop", 4, null);
    }
    if (iconStaff == null) {
        iconStaff = loadImage("menuoption", 4, null);
    }
    if (iconGem == null) {
        iconGem = loadImage("menuoption2", 4, null);
    }
    if (iconRing == null) {
        iconRing = loadImage("menuoption3", 4, null);
    }
    if (menuItemBImage == null) {
        menuItemBImage = loadImage("menuitemb", 4, null);
    }
    if (iconBow == null) {
        iconBow = loadImage("menubot", 4, null);
    }
    if (menuImage == null) {
        menuImage = loadImage("system", 4, null);
    }
    if (frameImage == null) {
        frameImage = loadImage("menuborder1", 4, null);
    }
    if (helpTwoImage == null) {
        helpTwoImage = loadImage("helptwo", 4, null);
    }
    if (barImage == null) {
        barImage = loadImage("name2", 4, null);
    }
    if (emptySlotImage == null) {
        emptySlotImage = loadImage("wenhao", 4, null);
    }
    if (fontImage == null) {
        fontImage = loadImage("num1", 4, null);
    }
    if (coinIcon == null) {
        coinIcon = loadImage("num5", 4, null);
    }
    if (cardIcon == null) {
        cardIcon = loadImage("icon", 4, null);
    }
    if (inputImage == null) {
        inputImage = loadImage("moneybg", 4, null);
    }
    if (cursorImage == null) {
        cursorImage = loadImage("propertyfocus", 4, null);
    }
    if (buttonImage == null) {
        buttonImage = loadImage("moneychange1", 4, null);
    }
    if (buttonHighlight == null) {
        buttonHighlight = loadImage("moneychange2", 4, null);
    }
    if (cardFrame == null) {
        cardFrame = loadImage("gamemenuhead0", 4, null);
    }
    equipMenu2 = new Menu2(null, null, 0, 0, 1, 1, 10);
    confirmMenu = new Menu2(null, null, 0, 0, 1, 1, 10);
    currentDialog = new Dialog("                   ", 95, 165, smallFont2.getHeight(), 1, smallFont2);
    focused = false;
    firstRun = true;
    lastState = 18;
    state2 = 7;
    keyState = 0;
    heroIndex = 0;
    battleTick = 0;
}

void openItemMenuAfterUse() {
    if (backgroundImage3 == null) {
        backgroundImage3 = loadImage("framehead", 4, null);
    }
    if (attributeItemImage == null) {
        attributeItemImage = loadImage("attributeitem", 4, null);
    }
    if (borderEdge == null) {
        borderEdge = loadImage("menuborder", 4, null);
    }
    if (menuBgImage == null) {
        menuBgImage = loadImage("menubg", 4, null);
    }
    if (barImage2 == null) {
        barImage2 = loadImage("menuitembg", 4, null);
    }
    if (footerImage == null) {
        footerImage = loadImage("helpfont", 4, null);
    }
    if (iconBase == null) {
        iconBase = loadImage("menuitem0", 4, null);
    }
    if (iconBar == null) {
        iconBar = loadImage("menuitem1", 4, null);
    }
    if (arrowImage == null) {
        arrowImage = loadImage("arrow", 4, null);
    }
    if (iconBook == null) {
        iconBook = loadImage("menushop", 4, null);
    }
    if (iconStaff == null) {
        iconStaff = loadImage("menuoption", 4, null);
    }
    if (iconGem == null) {
        iconGem = loadImage("menuoption2", 4, null);
    }
    if (iconRing == null) {
        iconRing = loadImage("menuoption3", 4, null);
    }
    if (menuItemBImage == null) {
        menuItemBImage = loadImage("menuitemb", 4, null);
    }
    if (iconBow == null) {
        iconBow = loadImage("menubot", 4, null);
    }
    if (menuImage == null) {
        menuImage = loadImage("system", 4, null);
    }
    if (faceImage == null) {
        faceImage = loadImage("name1", 4, null);
    }
    if (frameImage == null) {
        frameImage = loadImage("menuborder1", 4, null);
    }
    if (barImage == null) {
        barImage = loadImage("name2", 4, null);
    }
    if (corn1Image == null) {
        corn1Image = loadImage("corn1", 4, null);
    }
    if (changeRoleImage == null) {
        changeRoleImage = loadImage("changerole", 4, null);
    }
    if (fontImage == null) {
        fontImage = loadImage("num1", 4, null);
    }
    if (cursorImage == null) {
        cursorImage = loadImage("propertyfocus", 4, null);
    }
    if (buttonImage == null) {
        buttonImage = loadImage("moneychange1", 4, null);
    }
    if (buttonHighlight == null) {
        buttonHighlight = loadImage("moneychange2", 4, null);
    }
    if (gridImage == null) {
        gridImage = loadImage("item", 4, null);
    }
    if (cardFrame == null) {
        cardFrame = loadImage("gamemenuhead0", 4, null);
    }
    equipMenu2 = new Menu2(null, null, 0, 0, 1, 1, 10);
    confirmMenu = new Menu2(null, null, 0, 0, 1, 1, 10);
    currentDialog = new Dialog("                   ", 95, 165, smallFont2.getHeight(), 1, smallFont2);
    focused = false;
    firstRun = true;
    lastState = 18;
    state2 = 7;
    keyState = 0;
    heroIndex = 0;
}

void showSaveSelect() {
    isTimerRunning = false;
    for (int idx = 0; idx < 3; idx++) {
        tickEnemyStatus(idx);
    }
    String[] ss = new String[2];
    ss[0] = GameScreen.saveNames[0];
    ss[1] = GameScreen.saveNames[1];
    battleScreen = new Menu2(null, ss, 0, 0, 3, 1, 215);
    battleScreen.slotList = true;
    battleScreen.center();
    battleScreen.layout();
    battleScreen.activate();
    battleScreen.framed = true;
    lastState = state2;
    state2 = 6;
}

void showSoundMenu() {
    soundMenu = new Menu2(null, soundLabels, 0, 0, 1, 1, 110);
    updateSoundLabel();
    soundMenu.framed = true;
    soundMenu.center();
    soundMenu.layout();
    soundMenu.activate();
    lastState = state2;
    state2 = 33;
}

void showPostDeathMenu() {
    String[] ss = new String[2];
    ss[0] = "\u5373\u65f6\u590d\u6d3b";
    ss[1] = "\u9000\u51fa\u6e38\u620f";
    bottomPanel = new Menu2(null, ss, 0, 40, 2, 1, 100);
    bottomPanel.popup = true;
    bottomPanel.layout();
    state2 = 116;
    playerName = new StringBuffer().append("\u6bcf\u6761\u77ed\u4fe1\u8d44\u8d39").append(anchorY).append("\u5143").toString();
}

void showLoadMenu() {
    for (int idx = 0; idx < 3; idx++) {
        tickEnemyStatus(idx);
    }
    if (lastState == 1) {
        menuPanel = new Menu2(null, saveNames, 0, 0, 2, 1, 215);
    } else {
        menuPanel = new Menu2(null, saveNames, 0, 0, 2, 1, 215);
    }
    menuPanel.framed = true;
    menuPanel.slotList = true;
    menuPanel.center();
    menuPanel.layout();
    menuPanel.activate();
    lastState = state2;
    state2 = 5;
}

void showOptionMenu() {
    animPanel = new Menu2(null, optionNames, 0, 40, optionNames.length, 1, 130);
    animPanel.layout();
    animPanel.popup = true;
    state2 = 101;
}

/**
 * Lists the unequipped items of the given category that the current hero can wear.
 */
byte[] findUsableItems(int category) {
    updateActiveSkill();
    int curHeroId = ((HeroData) heroes.elementAt(heroIndex)).heroId;
    int count = 0;
    byte[] result = null;
    Object temp = null;
    byte[] buf = new byte[8];
    for (int itemIdx = 0; itemIdx < itemCounts.length; itemIdx++) {
        if (calcSkillDamage(itemIdx, 2) <= 3) {
            if (availableCounts[itemIdx] > 0) {
                if (curHeroId == 4) {
                    curHeroId = 0;
                }
                if ((calcSkillDamage(itemIdx, 1) == curHeroId || calcSkillDamage(itemIdx, 1) == 99) && ((calcSkillDamage(itemIdx, 2) == category && category < 4) || (calcSkillDamage(itemIdx, 2) == -1 && category == 4))) {
                    buf[count] = (byte) itemIdx;
                    count++;
                }
            }
        }
    }
    if (count > 0) {
        result = new byte[count];
        for (int idx = 0; idx < count; idx++) {
            result[idx] = buf[idx];
        }
    }
    return result;
}

/**
 * Moves the actor one step, turning once if the way is blocked.
 */
void tryUseItem(Actor actor) {
    if (canMoveUnit(actor)) {
        actor.step(actor.direction);
    } else {
        randomTurn(actor, 1);
        if (canMoveUnit(actor)) {
            actor.step(actor.direction);
        }
    }
}

}

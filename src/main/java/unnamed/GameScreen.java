/*
 * Runs the whole game on one full-screen canvas. A thread started in the constructor repeats
 * handleKeys, updateFrame and a synchronous repaint at a fixed frame interval until exitReady is
 * set. The static screenState byte picks which input branch, update branch and paint branch acts
 * on each pass, and lastState records where overlays and sub-menus return to. The constructor
 * reads the item, NPC, enemy, skill and mission tables from .tbd resources into static arrays that
 * the battle, shop and menu code index by id. Map play keeps every actor in one shared Vector,
 * moves actors under tile and actor collision checks, and follows the player by changing offsetX
 * and offsetY. Each of the two worlds keeps its own party, position and map script, swapped by
 * enterGameWorld and leaveGameWorld, and saveGame writes all of this to one record store per slot
 * in a fixed field order that loadGame reads back in the same order.
 */
package unnamed;

import com.dobetter.client.GameMidlet;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameScreen extends FullCanvas implements Runnable {
	boolean paused2 = false;
    /**
     * State to return to when an overlay, sub-menu, tip or confirmation screen closes. Callers
     * store the current screenState here just before switching, and closeOverlay, handleTipKeys,
     * the credits branch and the menu back keys read it back.
     */
    static byte lastState;
    /**
     * Selects the active screen for input, update and paint. -1 matches no screen branch, 126 is
     * the pause screen set by hideNotify, and values such as 18 (map play), 7 (game menu), 15
     * (battle) and 2 (loading) are tested all through this class.
     */
    public static byte screenState = -1;
    static Image creditsImage;
    /**
     * Pixels the credits text has risen in state 26. One is added per frame until the limit
     * computed in updateFrame, and both ways out of the credits set it back to 0.
     */
    int creditsScroll;
    static String[] creditLines;
    /**
     * Frames spent in state 25. It counts up to 20, the paint branch keeps the screen black while
     * it is below 2, and the pause handler and closeOverlay reset it.
     */
    int frameCount = 0;
    /**
     * Lines typed out one character per frame in state 25. drawSoftKeys also checks the first line
     * for the ending text to choose the right soft-key label.
     */
    static String[] introLines = { "as" };
    static int tipIndex;
    static int lineCount;
    /**
     * Five friendship values indexed by slot. drawFriendList shows a number only for slots whose
     * friendUnlocked entry is 1, and selectBestSlot picks the highest unlocked slot from index 1
     * up.
     */
    static int[] friendship = { 0, 0, 0, 0, 0 };
    static int[] friendUnlocked = { 0, 0, 0, 0, 0 };
    public static boolean needsRedraw = false;
    int cursor = 0;
    /**
     * State that was active when hideNotify switched to the pause screen. The right soft key in
     * state 126 restores it.
     */
    static byte pausedState = 0;
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    /**
     * Line height of the small font. Wrapped text, soft-key labels, dialog rows and the loading
     * text are all spaced by it.
     */
    static final int fontHeight = smallFont.getHeight();
    Dialog itemPanel;
    Thread gameThread;
    /**
     * Current music player. playMusic replaces it and the sound toggles close and null it, so code
     * that touches it first checks soundMode or tests it for null.
     */
    public static Menu music;
    byte typingStage;
    byte speed = 1;
    static byte menuTab;
    /**
     * 0 for sound off and 1 for sound on. saveSoundSetting stores it as the single byte of the
     * GameSet record, and it also indexes onOffLabels.
     */
    static byte soundMode;
    int hudState;
    final int screenHeight;
    static int seedA = -1996496005;
    static int overlayColor = -2013265920;
    static int colorB = -1996496004;
    /**
     * Target frame time in milliseconds for the run loop. Timers that add the frame time each
     * frame use baseFrameInterval instead when this is 1.
     */
    static int frameInterval;
    static int baseFrameInterval = 50;
    int textScrollY;
    int textMargin;
    int charIndex;
    int gold;
    int titleCursor;
    int arrowBounce;
    /**
     * Milliseconds an overlay in state 11 or 24 stays up before closeOverlay runs. Zero or less
     * turns the timeout off, and state 24 then closes only on the right soft key.
     */
    int autoCloseTime;
    int shownTime;
    int dialogLineIndex;
    byte attackType;
    byte animFrame2;
    int turnDirection;
    boolean dirty2;
    boolean blockedByNpc;
    boolean bumpedByActor;
    boolean isLocked;
    /**
     * True during a battle. updateFrame then skips the map actor pass, and renderFrame paints the
     * battle scene over the map layers.
     */
    static boolean inBattle;
    /**
     * 0 for the real world and 1 for the game world. It picks the menu set, the soft-key labels,
     * the HUD images and which saved party the world switch restores, and it is saved with the
     * game.
     */
    static int world = 0;
    boolean pageComplete;
    public boolean exitReady;
    boolean autoScrollDone;
    int scrollDirection;
    boolean isFast;
    boolean busy;
    boolean clearBackground;
    /**
     * Direction flags set by the map keys and read every frame by applyHeldDirection. The run loop
     * clears them on key release unless autoWalk keeps them, so with autoWalk a direction goes on
     * walking after the key is let go.
     */
    static boolean upHeld;
    static boolean downHeld;
    static boolean leftHeld;
    static boolean rightHeld;
    public static String tilesetName;
    String choiceScript;
    String savedName;
    String areaName;
    String speakerName;
    String walkingActorName;
    static String animatingActorName;
    String[] optionNames;
    String[] textLines;
    static String[] itemNames;
    static String[] dialogLines;
    /**
     * True when the help text was opened from the title menu, so its back key returns to state 1
     * rather than to the in-game menu.
     */
    private boolean helpFromTitle;
    /**
     * Two text pages opened from title entries 4 and 5 and from the in-game help row. wrapText
     * breaks them at newlines and by pixel width before they scroll.
     */
    static final String[] introTexts = {
            " \n\n\n\n\n\n-游戏简介-:   \n "
                    + "默默无闻的小人物，在家门口捡回了从天而降的大美女，小人物的人生从此发生了变化，进入灵\u6078游戏世界，七大美女环绕，从此发财致富，从此纵横天下。"
                    + "\n\n\n- 操作方法 -\n人物移动：\n    导航键 及 2,4,6,8键\n\n"
                    + "游戏菜单及确定：\n    左软键\n\n"
                    + "取消：\n  右软键\n\n"
                    + "对话：\n数字键5及确定键\n\n"
                    + "切换人物:\n0键\n\n\n"
                    + "战斗操作:\n\n攻击:5键或确定键\n\n"
                    + "技能快捷键:\n1键、3键\n\n"
                    + "物品快捷键:\n7键、9键\n\n"
                    + "技能绑定：\n左软键\n\n"
                    + "物品绑定：\n右软键\n\n"
                    + "援助:\n*键",
            " \n\n\n"
                    + "-关于-\n\n示例工作室制作开发\n"
                    + "示例发行商代理发行\n"
                    + "客服\nEMAIL: support@publisher.example\n"
                    + "客服电话：4000000000\n"
                    + "注：本游戏改编自同名小说《网游之纵横天下》" };
    static String noTaskText = "暂无任务";
    static String noTaskHint = "暂无任务";
    static final String[] soundLabels = { "音效：" };
    static final String[] onOffLabels = { "关", "开" };
    static String[] saveNames = new String[2];
    static String[] archiveLabels = { "存档一：", "存档二：" };
    static final String[] equipMenuItems = { "购买装备", "卖出装备" };
    static final String[] itemMenuItems = { "购买道具", "卖出道具" };
    static final String[] buyMenuItems = { "购买", "说明", "取消" };
    static final String[] sellMenuItems = { "卖出", "说明", "取消" };
    static final String[] equipChoices = { "选择装备", "卸下装备" };
    static final String[] undoErrors = { "撤退失败！", "无法撤退！" };
    static final String[] expBonusTexts = { "双倍战斗经验奖励", "四倍战斗经验奖励" };
    static final String[] uiCoinTexts = { "如何获得UI币", "UI币的作用", "UI币数量",
            "已发送短信", "返回" };
    static final String[] shopActions = { "购买", "说明", "返回" };
    static final String[] elementShopTexts = { "购买地之极", "购买水之极", "购买火之极",
            "购买金之极", "购买光之极", "购买暗之极", "说明", "返回" };
    static final String[] enterMenuItems = { "进入", "说明", "离开" };
    static final String[] smsTexts = {
            "发送一条短信将战斗获得的经验值调整为初始设定值的2倍！",
            "发送一条短信将战斗获得的经验值调整为初始设定值的4倍！" };
    static final String[] expTexts = { "经验已调整为初始设定值的2倍，请继续游戏",
            "经验已调整为初始设定值的4倍，请继续游戏" };
    /**
     * Skill and item ids bound to the two shortcut keys each. -1 means nothing is bound, and
     * beginGame resets both arrays to -1 before a load can overwrite them.
     */
    static int[] boundSkills = new int[2];
    static int[] boundItems = new int[2];
    static boolean isTitle = false;
    static boolean debugMode = false;
    int anchorX;
    int anchorY;
    byte bossState;
    byte bossPhase;
    int anchorYOffset;
    String playerName;
    final String defaultName;
    String[] dialogLines2;
    String mapName;
    String saveName;
    String sendContent;
    int animFrame;
    static String currentMusicFile;
    Image bgImage;
    Image logoImage;
    Image gameLogoImage;
    Image coverImage;
    static boolean isRecording = false;
    Image soundAskImage;
    int[] columnX;
    Image logoBackground;
    Image[] logos;
    Image logo51Image;
    Image logo52Image;
    public static boolean introPlaying = true;
    public static int frameDelay = 1000 / 25;
    public static int logoFrameIndex = 0;
    long startTime;
    int[] logoYOffsets;
    int[] columnValues;
    int[] logo5Codes;
    int mapWidth;
    int[][] logoFrames;
    Image backgroundImage;
    static Image arrowDownImage;
    static Image backLabelImage;
    Image portraitImage;
    /**
     * Half the panel width less 3, worked out once in the constructor.
     */
    final int baseX;
    int count;
    int originY;
    int cameraX;
    int cameraY;
    /**
     * NPC ids read from npc.tbd, in the same row order as the name, title and dialog arrays
     * loadNpcTable fills on Actor.
     */
    static short[] npcIds;
    /**
     * Enemy rows with enemyFieldCount ints each. startGame also reads rows 0 to 3 as the four
     * heroes' starting stats.
     */
    static int[][] enemyStats;
    static short[][] itemStats;
    int itemTableSize;
    /**
     * Fields per row in the enemy, item and skill tables. The loaders read field 0, then a name
     * string, then the remaining fields, so changing a count shifts every later read in that file.
     */
    static byte enemyFieldCount = 9;
    static byte itemFieldCount = 15;
    static byte skillFieldCount = 9;
    static int screenTick;
    Image optionImage;
    Image arrowLeftImage;
    MapView map;
    static int eventCounter = 0;
    /**
     * The actor the keys move. enterMap adds it to actors so it is drawn, sorted and
     * collision-checked like the others, and the world switch and loadGame rebuild it from the
     * first hero.
     */
    static Actor player;
    /**
     * Every actor on the current map, the player included. releaseActors releases each one and
     * empties the vector on a map change.
     */
    static Vector actors = new Vector();
    /**
     * Defeated enemies waiting to return. updateFrame puts each back in state 1 once more than 60
     * seconds have passed, and extraTime keeps time spent in menus out of that count.
     */
    static Vector respawningEnemies = new Vector();
    /**
     * Camera translation added to world coordinates when drawing. centerCamera sets it to the
     * negated top-left corner of the view, and pans in state 23 change it step by step.
     */
    static int offsetX;
    static int offsetY;
    /**
     * Script of the current map. It is saved with the game and rerun by loadGame and by the world
     * switch.
     */
    String mapScript;
    static boolean autoFight;
    String blockerName;
    String encounterActorName;
    boolean isAnimating;
    boolean mapMessageShown;
    boolean flashing;
    int flashTicks;
    int rowCount;
    int itemCount;
    int loadedOffsetY;
    int loadedPlayerX;
    int baseY;
    byte loadedDirection;
    int loadedCameraX;
    int loadedCameraY;
    /**
     * Shared random source for actor turns, effects, step counts and tip picks. nextInt can be
     * negative, so callers either take Math.abs or allow for negative remainders.
     */
    public static Random random = new Random();
    static String[] itemNames2;
    static String[] itemDescs;
    static int colorOrange = 0xFF9126;
    static int colorGreen = 0xFF00;
    static int colorBlue = 0xFF;
    static int textColor = 0xFFFFFF;
    static int bgColor = 0x000000;
    static int highlightColor = 0xFFFF00;
    static int colorRed = 0xFF0000;
    /**
     * Per-hero stats for four heroes. 0 and 1 are current values capped by the maxima in 6 and 7,
     * 8 is the level, and 2, 3, 4, 9 and 10 are further stats that levelUp scales and
     * applyItemBonus adds to.
     */
    static int[][] heroStats = new int[4][11];
    /**
     * Per-hero experience. Index 0 is progress and index 1 the amount needed, which levelUp fills
     * from requiredExp. Index 1 starts at 1 in a new game, so the side-bar division always has a
     * non-zero divisor.
     */
    static long[][] heroExp = new long[4][2];
    boolean[][] skillFlags;
    int coins;
    int realWorldMoney;
    int dragOffset;
    static byte heroIndex;
    byte slotIndex;
    int[][] colorTable;
    int[][] pointTable;
    /**
     * Equipped item id per hero and slot, with -1 for an empty slot. Saves store six bytes per
     * hero, and the equip code works on the first few slots.
     */
    static byte[][] equipSlots = new byte[4][6];
    byte[] candidateItems;
    byte candidateIndex;
    /**
     * Item ids shown in the bag, refreshed by useItem when a count runs out.
     */
    static byte[] bagItems;
    /**
     * Count owned of each item id, sized to the item table. Selling and using lower it, and saves
     * store every entry in order.
     */
    static int[] itemCounts;
    /**
     * Owned count less the copies any hero has equipped, worked out by countAvailableItems. In
     * sell mode it caps the quantity picker.
     */
    static int[] availableCounts;
    /**
     * Maps a shop row to an item id. startGame fills the first entries with ids 33 to 47 whose
     * stat 4 is 0, and shopPrices is indexed by the same row.
     */
    static byte[] shopItemIds;
    static int[] shopPrices;
    static int[] indexB;
    boolean notEnoughMoney;
    boolean refreshNeeded;
    int waitTimer;
    /**
     * Pool of 30 effect sprites. A state of -1 marks a free entry that spawnEffects can reuse.
     */
    Sprite[] snowflakes;
    public static int totalTime = 0;
    int elapsed;
    public static Image backgroundImage2;
    boolean pendingOpen;
    int panRemainingX;
    int panRemainingY;
    int panStep;
    static int attackScale = 0;
    Menu2 choiceMenu;
    Menu2 shopPanel;
    Menu2 soundMenu;
    Menu2 messageMenu;
    Menu2 saveSlotMenu;
    Menu2 loadSlotMenu;
    Menu2 equipMenu;
    Menu2 helpMenu2;
    Menu2 bottomPanel;
    Menu2 overlayPanel;
    Menu2 battlePanel;
    BattleView scriptEngine;
    BattleScene battleScene;
    MapLayer shop;
    /**
     * Cache shared by loadImage and loadAnimation, keyed by resource path (plus palette text).
     * releaseActors and exitScene clear it on a map change.
     */
    public static Hashtable cache = new Hashtable();
    String msgText;
    boolean exportDone;
    boolean effectsOn;
    boolean hasSaveFlag;
    boolean cheatEnabled;
    int actionCount;
    int randomDelay;
    int baseDelay;
    int delayRange;
    /**
     * Set by keyReleased on the event thread and consumed once by the run loop, so a release is
     * applied between frames and not in the middle of an update.
     */
    static boolean releasePending = false;
    int releasedKey;
    static int[] colorPalette = { 0xAECFEE, 0xC4874D, 0xFFCC33, 0xFE9900,
            0xF0F9A2, 0xFFFFFF };
    static Vector heroes = new Vector();
    static Vector activeUnits = new Vector();
    static Image hudImage;
    static Image menu2Image;
    static Image frameHeadImage;
    static Image attributeItemImage;
    static Image borderEdge;
    static Image menuBgImage;
    static Image menuItemBgImage;
    static Image footerImage;
    static Image iconBase;
    static Image iconBar;
    static Image arrowImage;
    static Image iconBook;
    static Image bannerImage;
    static Image tabTitlesImage;
    static Image tabIconsFocusImage;
    static Image tabIconsImage;
    static Image faceImage;
    static Image frameImage;
    static Image helpTwoImage;
    static Image girlNamesImage;
    static Image fontImage;
    static Image itemIconL;
    static Image cursorLeft;
    static Image cursorRight;
    static Image moneyDigitsImage;
    static Image cardIcon;
    static Image menuItemBImage;
    static Image systemMenuImage;
    static Image inputImage;
    static Image buttonImage;
    static Image buttonHighlight;
    static Image gridImage;
    static Image cursorImage;
    static Image cornerIcon;
    static Image emptySlotImage;
    static Image corn1Image;
    static Image changeRoleImage;
    static Image focusBorder = loadImage("focusborder", 4, null);
    static Image cardFrame;
    static final int[] maskValues = new int[] { 0x21417 };
    /**
     * Display names indexed by hero id, used by the menus and the item-use message.
     */
    static String[] heroNames = { "丁舒升", "轻狂书生", "清风飞雪", "清风揽月" };
    /**
     * Geometry of the framed menu panels. The constructor moves the panel to x 32 and y 76 and
     * keeps the 176 by 208 size.
     */
    static int panelX = 25;
    static int panelY = 75;
    static int panelWidth = 176;
    static int panelHeight = 208;
    static Menu2 listMenu;
    static Menu2 heroMenu;
    int gridColumn;
    int gridRow;
    /**
     * Text box reused by the quest, equipment, item and skill panels. Each caller sets its text
     * and size before layout and draw.
     */
    static Dialog currentDialog;
    static int systemCursor = 0;
    static int questTypeIndex = 0;
    /**
     * True when the current menu tab has taken the keys. Otherwise left and right move between
     * tabs.
     */
    static boolean focused = false;
    static boolean subMenuOpen = false;
    static boolean inPick = false;
    static boolean showingMainQuests = true;
    static int equipSlot = 0;
    static int equipChoice = 0;
    static int buttonFocus = 0;
    int skillCursor;
    int skillPage;
    static boolean isRestart = false;
    static boolean portraitOnLeft = false;
    String[] menuLabels;
    public static String[] mainQuestTitles;
    public static String[] mainQuestDescs;
    public static String[] activeMainQuests;
    public static String[] sideQuestTitles;
    public static String[] sideQuestDescs;
    public static String[] activeSideQuests;
    public static int[] mainQuestStates;
    public static int[] sideQuestStates;
    public static boolean isRiding = false;
    public static boolean canRide = true;
    /**
     * Hints chosen at random by pickRandomTip for the loading screen.
     */
    public  static String[] helpTexts = new String[] {
        "可以和美女们约会发展友好度，友好度最高 的可以在灵\u6078里援助战斗。",
        " 少一分烦恼，就会多一分快乐",
        " 友好度越高，人物援助攻击力越高。",
        "忘却了烦恼，就会时时快乐。",
        "当打不过某些怪物时，请通过及时从商人处 购买并更换装备来提升战斗力。",
        " 狗：高兴的时侯，说我忠诚，不高 兴就骂我狗腿子，我真的是感到压力很大。 ",
        "仔细阅读任务提示，就 知道该去哪里。",
        "大海因波涛而美丽，人生因挫折而完美。",
        "有些怪物物防低，有些怪物法防低。可以通 过不同类型的攻击打击怪物弱点。",
        "约会所花的金钱是通过灵\u6078游戏里 打怪获得的。",
        "1级、10级、15级、20级、25级左右可以更换 一次装备。"
    };
    public static int digitOneX0 = 0;
    public static Dialog loadingText;
    public static Dialog storyDialog;
    public static Image[] introImages = new Image[3];
    public static int introOffsetX = 30;
    public static int introOffsetY = 30;
    public static boolean hideScene;
    public static boolean hideMap;
    public static boolean isEquipOpen = false;
    public static boolean hasMount = false;
    public static int areaNameOffset = -60;
    public static int idleTicks = 0;
    public static int shakeY = 0;
    public static long startTimestamp = 0L;
    long lastFrameTime;
    int secondsElapsed;
    int minutesLeft;
    int secondsLeft;
    public static int battlesToWin = 0;
    public static long timerStart = 0L;
    public static long timerEnd = 0L;
    static Image bloodImage;
    static Image lttxImage;
    static Image lttxz1Image;
    static Image num2Image;
    static Image dwtxImage;
    static Image blood2Image;
    public static Image digitImage;
    public static Image digitDotImage;
    public static boolean inMiniGame = false;
    public static String miniGameScript1 = " ";
    public static String miniGameScript2 = " ";
    public static int dialogX = 30;
    public static int dialogY = 30;
    /**
     * Radii in pixels for the type 12 checks in drawActors. Leaving the sight circle ends the
     * mini-game, and in mode 7 so does going beyond the tracking circle.
     */
    public static int sightRadius = 80;
    public static int trackingRadius = 200;
    static int miniGameMode = 0;
    /**
     * Route for actors in state 12. Each row is a direction (0 up, 1 down, 2 left, 3 right, as in
     * canMoveUnit) and a distance passed to walkTo. A negative distance is treated as a pause of
     * about 20 ticks, and routeLeg walks the rows in order.
     */
    static int[][] walkRoute = new int[][] {
        { 0x01, 100 }, { 0x03, 450 }, { 0x01, 180 }, { 0x02, 100 },
        { 0x00, 50 }, { 0x03, 100 }, { 0x00, 130 }, { 0x02, 210 },
         { 0x01, 180 }, { 0x02, 110 },         
        { 0x00, 50 }, { 0x03, 110 }, { 0x00, 130 }, { 0x03, 210 },
        { 0x00, 120 }, { 0x02, 100 }, { 0x01, 70 },
        { 0x03, 100 }, { 0x01, 60 }
       };
               /**
                * Progress through walkRoute, held on this screen and not on the actor, so every
                * state 12 actor shares one position in the route.
                */
               int routeWaitTicks;
               int routeLeg;
               static boolean routeActive = false;
    public boolean confirmingOverwrite;
    public Menu2 overwriteMenu;
    int bossStage;
    public static int introPhase = 0;
    /**
     * True while the shop quantity picker is showing. onMenuAction opens it on the first confirm
     * and completes the trade on the second.
     */
    public static boolean quantityDialogOpen = false;
    public static int buyCount = 0;
    public AudioPlayer loadingSprite;
    public static boolean autoWalk = false;
    int fxCount;
    int fxX;
    int fxY;
    int realWorldPartySize;
    static Vector realWorldParty;
    int realWorldOffsetX;
    int realWorldOffsetY;
    int realWorldPlayerX;
    int realWorldPlayerY;
    byte realWorldDirection;
    String realWorldMapScript;
    String realWorldAreaName;
    int gameWorldPartySize;
    Vector gameWorldParty;
    Vector itemList;
    int gameWorldOffsetX;
    int gameWorldOffsetY;
    int gameWorldPlayerX;
    int gameWorldPlayerY;
    byte gameWorldDirection;
    String gameWorldMapScript;
    static String learnedSkillText;
    boolean isFirstGameWorldEntry;
    static boolean isPositionRestored;
    int lifeBonus;
    static boolean isRecordSaved;
    static String gameWorldAreaName;
    static boolean confirmPending = false;
    String leftSoftLabel;
    String rightSoftLabel;
    static int cursorBlinkTick = 0;
    /**
     * Exchange input: coinText collects typed digits and coinInput is its parsed value, worked out
     * again each frame by drawExchangeDialog.
     */
    static int coinInput = 0;
    static String coinText = "0";
    int bubbleTicks;
    int bindSlot;
    int bindItemSlot;
    /**
     * Hero id whose stats fill the side bars. It is also the only hero whose skills the skill tab
     * lets the player bind.
     */
    static int focusRole = 1;
    int snowSpawnTick;
    Image talkBubbleImage;
    Actor speakerActor;
   int amount;
   String inputText;
   int introOffset;
   int[][] slotPositions;
   int[][] slotTargets;
   boolean eventPending;
   int maxCount;
   int menuCursor;
   int menuScroll;
   int lastKey2;
   int tickCount;
   public GameScreen() {
      super();
      this.screenHeight = 2;
      this.textScrollY = 0;
      this.autoCloseTime = 60;
      this.dialogLineIndex = 0;
      this.scrollDirection = 0;
      this.savedName = "";
      this.amount = 1;
      this.defaultName = "\u4fe1\u606f\u8d391\u5143/\u6761\uff08\u6b64\u5904\u5171\u9700\u53d11\u6761\uff0c\u5408\u8ba11\u5143\uff09\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u5ba2\u670d\uff1a0000-00000000";
      this.inputText = "";
      this.sendContent = "";
      this.saveName = "";
      // X of the three logo columns in drawLogoAnimation, before its baseX of 32 is added.
      this.columnX = new int[]{35, 88, 140};
      this.logoBackground = null;
      this.logo51Image = null;
      this.logo52Image = null;
      this.startTime = 0L;
      // Y offsets that the logo frames step through. Index 6 is the resting offset used in the
      // first and last frames.
      this.logoYOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
      this.columnValues = new int[]{16, 12, 2, -8, -12};
      // Codes paired with logo index 5 in logoFrames. drawLogoAnimation draws logo51 for the
      // first, logos[5] for the second and logo52 for the third, and draws nothing for the fourth.
      this.logo5Codes = new int[]{18, 15, -2, 0};
      this.introOffset = 72;
      // Animation frames: position/offset pairs followed by a duration, some with an extra marker
      this.logoFrames = new int[][]{{2, logoYOffsets[6], 0, logoYOffsets[6], 1, logoYOffsets[6], 500}, {2, logoYOffsets[2], 0, logoYOffsets[2], 1, logoYOffsets[2], frameDelay},
            {2, logoYOffsets[1], 0, logoYOffsets[1], 1, logoYOffsets[1], frameDelay}, {2, logoYOffsets[0], 0, logoYOffsets[0], 1, logoYOffsets[0], frameDelay, 2},
            {-1, logo5Codes[0], -1, logo5Codes[0], -1, logo5Codes[0], frameDelay}, {-1, logo5Codes[0], 5, logo5Codes[0], -1, logo5Codes[0], frameDelay},
            {-1, logo5Codes[0], 5, logo5Codes[1], -1, logo5Codes[0], frameDelay}, {-1, logo5Codes[0], 5, logo5Codes[2], -1, logo5Codes[0], frameDelay},
            {-1, logo5Codes[0], 5, logo5Codes[3], -1, logo5Codes[0], frameDelay}, {-1, logo5Codes[0], 5, logo5Codes[0], -1, logo5Codes[0], frameDelay},
            {-1, logo5Codes[0], 5, logo5Codes[1], 5, logo5Codes[0], frameDelay, 1}, {-1, logo5Codes[0], 5, logo5Codes[2], 5, logo5Codes[1], frameDelay},
            {5, logo5Codes[0], 5, logo5Codes[3], 5, logo5Codes[2], frameDelay}, {5, logo5Codes[1], 5, logo5Codes[0], 5, logo5Codes[3], frameDelay},
            {5, logo5Codes[2], 5, logo5Codes[1], 5, logo5Codes[0], frameDelay}, {5, logo5Codes[3], 5, logo5Codes[2], 5, logo5Codes[1], frameDelay},
            {5, logo5Codes[0], 5, logo5Codes[3], 5, logo5Codes[2], frameDelay}, {5, logo5Codes[1], 5, logo5Codes[0], 5, logo5Codes[3], frameDelay},
            {5, logo5Codes[2], 2, logoYOffsets[0], 5, logo5Codes[0], frameDelay}, {5, logo5Codes[3], 2, logoYOffsets[1], 5, logo5Codes[1], frameDelay},
            {5, logo5Codes[0], 2, logoYOffsets[2], 5, logo5Codes[2], frameDelay}, {5, logo5Codes[1], 2, logoYOffsets[3], 5, logo5Codes[3], frameDelay},
            {5, logo5Codes[2], 2, logoYOffsets[4], 5, logo5Codes[0], frameDelay}, {5, logo5Codes[3], 2, logoYOffsets[5], 5, logo5Codes[1], frameDelay},
            {3, logoYOffsets[0], 2, logoYOffsets[6], 5, logo5Codes[2], frameDelay}, {3, logoYOffsets[1], 2, logoYOffsets[6], 5, logo5Codes[3], frameDelay},
            {3, logoYOffsets[2], 2, logoYOffsets[6], 5, logo5Codes[0], frameDelay}, {3, logoYOffsets[3], 2, logoYOffsets[6], 5, logo5Codes[1], frameDelay},
            {3, logoYOffsets[4], 2, logoYOffsets[6], 5, logo5Codes[2], frameDelay}, {3, logoYOffsets[5], 2, logoYOffsets[6], 5, logo5Codes[3], frameDelay},
            {4, logoYOffsets[0], 2, logoYOffsets[6], 3, logoYOffsets[6], frameDelay}, {4, logoYOffsets[1], 2, logoYOffsets[6], 3, logoYOffsets[6], frameDelay},
            {4, logoYOffsets[2], 2, logoYOffsets[6], 3, logoYOffsets[6], frameDelay}, {4, logoYOffsets[6], 2, logoYOffsets[6], 3, logoYOffsets[6], 1000}};
      this.coins = 0;
      this.realWorldMoney = 0;
      this.dragOffset = 0;
      this.slotPositions = new int[5][2];
      this.slotTargets = new int[5][2];
      this.eventPending = false;
      this.refreshNeeded = false;
      this.maxCount = 3;
      this.exportDone = true;
      this.effectsOn = true;
      // Every pool entry is built now, so paintEffects and findFreeEffect can read state without
      // null checks.
      this.snowflakes = new Sprite[30];
      for (int i = 0; i < this.snowflakes.length; i++)
         this.snowflakes[i] = new Sprite();
      this.hasSaveFlag = false;
      this.cheatEnabled = false;
      this.actionCount = 0;
      this.randomDelay = 0;
      this.baseDelay = 50;
      this.delayRange = 30;
      this.releasedKey = 0;
      this.menuCursor = 0;
      this.menuScroll = 0;
      this.menuLabels = new String[]{"\u79bb\u5f00\u7075\u6078", "\u8fd4\u56de\u6e38\u620f", "\u8bfb\u53d6\u8fdb\u5ea6",
            "\u5b58\u50a8\u8fdb\u5ea6", "\u58f0\u97f3\u8bbe\u7f6e", "\u56de\u4e3b\u83dc\u5355"};
      this.lastFrameTime = 0L;
      this.secondsElapsed = 0;
      this.minutesLeft = 0;
      this.secondsLeft = 0;
      this.lastKey2 = 0;
      this.tickCount = 0;
      this.confirmingOverwrite = false;
      this.bossStage = 0;
      this.itemList = new Vector();
      this.isFirstGameWorldEntry = true;
      this.lifeBonus = 0;
      this.bubbleTicks = 0;
      this.bindSlot = 0;
      this.bindItemSlot = 0;
      // These helpers get this screen so they can change its state. battleScene must exist before
      // loadSkillTable, which sizes battleScene.skillTable.
      this.scriptEngine = new BattleView(this);
      this.battleScene = new BattleScene(this);
      this.shop = new MapLayer(this);
      panelX = 32;
      panelY = 76;
      panelWidth = 176;
      panelHeight = 208;
      // With panelWidth 176 this gives (176 >> 1) - 3 = 85.
      int center = (panelWidth >> 1) - 3;
      this.baseX = center;
      this.originY = center;
      this.count = center;
      // In title mode the constructor reads the request settings from the MIDlet. A failure is
      // reported and the fields keep their empty defaults.
      if (isTitle) {
         try {
            if (this.paused2) {
               this.sendContent = "13800000000";
            } else {
               this.sendContent = GameMidlet.getSetting("SendNo");
            }

            this.saveName = GameMidlet.getSetting("smsCMD");
            this.msgText = GameMidlet.getSetting("URL");
         } catch (Exception e) {
            Painter.report(e);
         }
      }

      frameInterval = baseFrameInterval;
      // The thread starts before the tables load. screenState is still -1 until startLogoSplash
      // sets 0, so no input or update branch for a screen matches during that time.
      this.gameThread = new Thread(this);
      this.gameThread.start();
      this.loadItemTable();
      this.loadNpcTable();
      this.loadEnemyTable();
      this.loadSkillTable();
      this.loadMissionTables();
      // Splash setup comes last, after every table has been read.
      this.startLogoSplash();
   }
   /**
    * Whole seconds since a millisecond timestamp, truncated. For example, 61,999 ms ago gives 61.
    */
   long elapsedSeconds(long since) {
      return (System.currentTimeMillis() - since) / 1000L;
   }
   // Writes soundMode as the single record of the "GameSet" store.
   void saveSoundSetting() {
      try {
         RecordStore store = RecordStore.openRecordStore("GameSet", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeByte(soundMode);
         byte[] data = bytes.toByteArray();
         // Record ids start at 1, so an existing store has its first record replaced instead of
         // getting a second one.
         if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
         bytes.close();
         out.close();
      } catch (Exception e) {
         Painter.report(e);
      }

   }
   /**
    * Called by the platform when the canvas is hidden. It parks the game on pause screen 126,
    * saving the previous state only when not already paused, so a second hide cannot store 126 as
    * the state to return to. With sound on it also stops and drops the player.
    */
   protected void hideNotify() {
      if (screenState != 126) {
         pausedState = screenState;
         screenState = 126;
      }

      if (soundMode != 0) {
         music.stop();
         music = null;
      }

   }
   protected void showNotify() {
   }
   // Reads the item table from /item.tbd.
   void loadItemTable() {
      DataInputStream stream = null;

      try {
         stream = new DataInputStream(this.getClass().getResourceAsStream("/item.tbd"));
         // File layout: an int row count, then for each row a short for field 0, a UTF name,
         // shorts for fields 1 to itemFieldCount - 1, and a UTF description.
         int total = stream.readInt();
         // itemTableSize later sizes the fresh itemCounts and availableCounts arrays in startGame.
         this.itemTableSize = total;
         itemStats = new short[total][itemFieldCount];
         itemNames2 = new String[total];
         itemDescs = new String[total];
         // All these arrays get the same row count, so one item id indexes every one of them,
         // including the shop arrays.
         itemCounts = new int[total];
         availableCounts = new int[total];
         shopItemIds = new byte[total];
         shopPrices = new int[total];

         for(int i = 0; i < total; ++i) {
            itemStats[i][0] = stream.readShort();
            itemNames2[i] = stream.readUTF();

            for(int j = 1; j < itemFieldCount; ++j) {
               itemStats[i][j] = stream.readShort();
            }

            itemDescs[i] = stream.readUTF();
         }
      } catch (Exception e) {
         // On a read error the method prints and returns. Rows read before the error stay filled
         // and later rows keep default values.
         e.printStackTrace();
         return;
      } finally {
         try {
            if (stream != null) {
               stream.close();
               stream = null;
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

   }
   // Reads the NPC table from /npc.tbd.
   void loadNpcTable() {
      DataInputStream stream = null;

      try {
         stream = new DataInputStream(this.getClass().getResourceAsStream("/npc.tbd"));
         // File layout: an int count, then for each NPC a short id, three UTF strings and two
         // bytes.
         int total = stream.readInt();
         npcIds = new short[total];
         Actor.npcNames = new String[total];
         Actor.npcTitles = new String[total];
         Actor.npcDialogs = new String[total];
         Actor.npcKinds = new byte[total];
         Actor.npcLevels = new byte[total];

         for(int i = 0; i < total; ++i) {
            npcIds[i] = stream.readShort();
            Actor.npcNames[i] = stream.readUTF();
            Actor.npcTitles[i] = stream.readUTF();
            Actor.npcDialogs[i] = stream.readUTF();
            Actor.npcKinds[i] = stream.readByte();
            Actor.npcLevels[i] = stream.readByte();
         }
      } catch (Exception e) {
         e.printStackTrace();
         return;
      } finally {
         try {
            if (stream != null) {
               stream.close();
               stream = null;
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

   }
   // Reads the enemy table from /enemy.tbd.
   void loadEnemyTable() {
      DataInputStream stream = null;

      try {
         stream = new DataInputStream(this.getClass().getResourceAsStream("/enemy.tbd"));
         // File layout: an int count, then for each enemy an int field 0, a UTF name, ints for
         // fields 1 to 8, two UTF resource names and an int reward.
         EnemyTable.enemyCount = stream.readInt();
         enemyStats = new int[EnemyTable.enemyCount][enemyFieldCount];
         EnemyTable.enemyNames = new String[EnemyTable.enemyCount];
         EnemyTable.enemyAnimationNames = new String[EnemyTable.enemyCount];
         EnemyTable.enemyImageNames = new String[EnemyTable.enemyCount];
         EnemyTable.enemyRewards = new int[EnemyTable.enemyCount];

         for(int i = 0; i < EnemyTable.enemyCount; ++i) {
            enemyStats[i][0] = stream.readInt();
            EnemyTable.enemyNames[i] = stream.readUTF();

            for(int j = 1; j < enemyFieldCount; ++j) {
               enemyStats[i][j] = stream.readInt();
            }

            EnemyTable.enemyAnimationNames[i] = stream.readUTF();
            EnemyTable.enemyImageNames[i] = stream.readUTF();
            EnemyTable.enemyRewards[i] = stream.readInt();
         }
      } catch (Exception e) {
         e.printStackTrace();
         return;
      } finally {
         try {
            if (stream != null) {
               stream.close();
               stream = null;
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

   }
   // Reads the skill table from /skill.tbd.
   void loadSkillTable() {
      DataInputStream stream = null;

      try {
         stream = new DataInputStream(this.getClass().getResourceAsStream("/skill.tbd"));
         // File layout: an int count, then for each skill a short field 0, a UTF name, shorts for
         // fields 1 to 8 and three UTF texts.
         BattleScene.skillCount = stream.readInt();
         BattleScene.skillData = new short[BattleScene.skillCount][skillFieldCount];
         // Learned-skill tables for four heroes are sized to the skill count here. startGame and
         // loadGame fill them later, so this must run first.
         this.battleScene.skillTable = new byte[4][BattleScene.skillCount];
         this.skillFlags = new boolean[4][BattleScene.skillCount];
         Icons.skillNames = new String[BattleScene.skillCount];
         Icons.skillDesc = new String[BattleScene.skillCount];
         Icons.skillNote = new String[BattleScene.skillCount];
         Icons.skillTip = new String[BattleScene.skillCount];

         for(int i = 0; i < BattleScene.skillCount; ++i) {
            BattleScene.skillData[i][0] = stream.readShort();
            Icons.skillNames[i] = stream.readUTF();

            for(int j = 1; j < skillFieldCount; ++j) {
               BattleScene.skillData[i][j] = stream.readShort();
            }

            Icons.skillDesc[i] = stream.readUTF();
            Icons.skillNote[i] = stream.readUTF();
            Icons.skillTip[i] = stream.readUTF();
         }
      } catch (Exception e) {
         e.printStackTrace();
         return;
      } finally {
         try {
            if (stream != null) {
               stream.close();
               stream = null;
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

   }
   // Reads both mission tables from /mission.tbd and /mission2.tbd.
   void loadMissionTables() {
      DataInputStream stream = null;

      try {
         stream = new DataInputStream(this.getClass().getResourceAsStream("/mission.tbd"));
         // Each mission file holds an int count followed by a title and a description per quest.
         // The state arrays start at 0, meaning not taken.
         int mainQuestCount = stream.readInt();
         mainQuestTitles = new String[mainQuestCount];
         mainQuestDescs = new String[mainQuestCount];
         mainQuestStates = new int[mainQuestCount];

         for(int i = 0; i < mainQuestCount; ++i) {
            mainQuestTitles[i] = stream.readUTF();
            mainQuestDescs[i] = stream.readUTF();
         }

         // The first stream is closed by hand before the variable is reused. The finally block
         // closes only the second.
         stream.close();
         stream = new DataInputStream(this.getClass().getResourceAsStream("/mission2.tbd"));
         int sideQuestCount = stream.readInt();
         sideQuestTitles = new String[sideQuestCount];
         sideQuestDescs = new String[sideQuestCount];
         sideQuestStates = new int[sideQuestCount];

         for(int i = 0; i < sideQuestCount; ++i) {
            sideQuestTitles[i] = stream.readUTF();
            sideQuestDescs[i] = stream.readUTF();
         }
      } catch (Exception e) {
         e.printStackTrace();
         return;
      } finally {
         try {
            if (stream != null) {
               stream.close();
               stream = null;
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

   }
   /**
    * Enters state 0. It loads the splash images, points currentMusicFile at the logo tune and
    * resets screenTick, which updateFrame counts to 20 before the sound prompt.
    */
   void startLogoSplash() {
      backLabelImage = loadImage("back", 0, null);
      this.arrowLeftImage = loadImage("arrow_l", 1, null);
      this.logoImage = loadImage("logo", 6, null);
      this.gameLogoImage = loadImage("gamelogo", 6, null);
      screenTick = 0;
      currentMusicFile = "/logo.mid";
      screenState = 0;
   }
   /**
    * Drops the logo images, makes sure the cover, option and arrow images are loaded, starts the
    * title tune and switches to state 1 with the cursor on the first entry.
    */
   void enterTitleScreen() {
      this.logoImage = null;
      this.gameLogoImage = null;
      this.logoBackground = null;
      this.logo51Image = null;
      this.logo52Image = null;
      this.logos = null;
      this.soundAskImage = null;
      // The loading animation is built once and reused by drawLoading on every later load.
      if (this.loadingSprite == null) {
         this.loadingSprite = new AudioPlayer(0);
         this.loadingSprite.load("loading", "loading", null);
      }

      currentMusicFile = "/xianshi.mid";
      if (this.coverImage == null) {
         this.coverImage = loadImage("cover", 0, null);
      }

      if (this.optionImage == null) {
         this.optionImage = loadImage("option", 0, null);
      }

      if (this.arrowLeftImage == null) {
         this.arrowLeftImage = loadImage("arrow_l", 1, null);
      }

      if (arrowDownImage == null) {
         arrowDownImage = loadImage("arrow_d", 1, null);
      }

      if (backLabelImage == null) {
         backLabelImage = loadImage("back", 0, null);
      }

      this.playMusic(1);
      screenTick = 0;
      this.isFast = false;
      this.titleCursor = 0;
      screenState = 1;
   }
   /**
    * Resets per-run state (parties, friendship, bound keys), loads the HUD and battle images,
    * frees the title images, then starts either a saved slot or a new game.
    */
   void beginGame(boolean loadSaved, int slot) {
      if (this.talkBubbleImage == null) {
         this.talkBubbleImage = loadImage("talkbubble", 1, null);
      }

      this.isFirstGameWorldEntry = true;
      this.realWorldPartySize = 0;
      this.gameWorldPartySize = 0;
      friendship = new int[]{0, 0, 0, 0, 0};
      friendUnlocked = new int[]{0, 0, 0, 0, 0};
      world = 0;
      // Fresh party vectors are created here. loadGame appends saved members to them, so they must
      // be empty before a load.
      realWorldParty = new Vector();
      this.gameWorldParty = new Vector();
      this.refreshNeeded = false;
      if (cornerIcon == null) {
         cornerIcon = loadImage("sys", 4, null);
      }

      for(int i = 0; i < friendship.length; ++i) {
         friendship[i] = 0;
      }

      if (bloodImage == null) {
         bloodImage = loadImage("blood", 5, null);
      }

      if (blood2Image == null) {
         blood2Image = loadImage("blood2", 5, null);
      }

      if (lttxz1Image == null) {
         lttxz1Image = loadImage("lttxz1", 5, null);
      }

      if (lttxImage == null) {
         lttxImage = loadImage("lttx", 5, null);
      }

      if (dwtxImage == null) {
         dwtxImage = loadImage("dwtx", 5, null);
      }

      if (num2Image == null) {
         num2Image = loadImage("num2", 4, null);
      }

      if (hudImage == null) {
         hudImage = loadImage("menu", 4, null);
      }

      if (menu2Image == null) {
         menu2Image = loadImage("menu2", 4, null);
      }

      for(int i = 0; i < 2; ++i) {
         boundSkills[i] = -1;
      }

      for(int i = 0; i < 2; ++i) {
         boundItems[i] = -1;
      }

      this.isFast = false;
      // -1 matches no screen branch, which keeps input and updates idle while images and scripts
      // load.
      screenState = -1;
      this.coverImage = null;
      this.optionImage = null;
      Painter.freeMemory();
      if (loadSaved) {
         this.startGame(loadSaved, slot);
      } else {
         // A new game gets a fresh script-line vector and engine setup before startGame runs
         // /start.s.
         BattleView.scriptLines = new Vector(90);
         this.scriptEngine.setup(3);
         this.textScrollY = 0;
         this.autoScrollDone = false;
         this.scrollDirection = 0;
         this.startGame(false, 0);
         screenTick = 0;
      }
   }
   /**
    * Main loop on its own thread: input, a deferred key release, updates and a synchronous
    * repaint, then a sleep for whatever is left of frameInterval. With frameInterval 50 and a 20
    * ms frame it sleeps 30 ms, and a frame over 50 ms does not sleep at all.
    */
   public void run() {
      while(!this.exitReady) {
         long frameStart = System.currentTimeMillis();
         // In timed mini-game modes 1 and 5 the frame start is recorded, and updateFrame works out
         // the seconds used from it.
         if (inMiniGame && (miniGameMode == 1 || miniGameMode == 5)) {
            this.lastFrameTime = frameStart;
         }

         this.handleKeys();
         // Key releases are applied here between frames. KeyInput is told and cleared, and the
         // held-direction flags drop unless autoWalk keeps them.
         if (releasePending) {
            releasePending = false;
            KeyInput.release(this.releasedKey);
            KeyInput.clear();
            this.dirty2 = false;
            if (!autoWalk) {
               leftHeld = false;
               rightHeld = false;
               downHeld = false;
               upHeld = false;
            }

            this.releasedKey = 0;
         }

         Painter.update();
         this.updateFrame();
         this.refreshScreen();
         long spent = System.currentTimeMillis() - frameStart;
         if (spent < (long)frameInterval) {
            try {
               Thread.sleep((long)frameInterval - spent);
            } catch (Exception e) {
            }
         }
      }

      // Reached only once exitReady is set, which ends the application.
      GameMidlet.quitApp();
   }
   byte subMode;
   int menuIndex;
   int layerIndex;
   int stageIndex;
   static boolean statusFlag = false;
   public static int timeLimit = 0;
   public static boolean freezeAnim = false;
   int lineStep;
   static boolean bonusActive;
   /**
    * Advances one frame. It runs pending script commands in states 0, 2, 15 and 18, updates the
    * mini-game timers, moves map actors while a map screen is up, then does the per-state
    * animation work and the message and flash countdowns.
    */
   void updateFrame() {
      if (this.itemPanel != null) {
         this.itemPanel.update();
      }

      switch(screenState) {
      case 0:
      case 2:
      case 15:
      case 18:
         this.scriptEngine.runCommands();
         break;
      default:
         break;
      }

      if (inMiniGame && miniGameMode == 1) {
         // Mode 1 runs miniGameScript2 once the elapsed seconds reach timeLimit. Before that it
         // splits the remaining time, so 125 seconds left gives 2 minutes and 5 seconds.
         this.secondsElapsed = (int)((this.lastFrameTime - startTimestamp) / 1000L);
         if (this.secondsElapsed >= timeLimit) {
            this.scriptEngine.runScript(miniGameScript2);
         } else {
            this.minutesLeft = (timeLimit - this.secondsElapsed) / 60;
            this.secondsLeft = (timeLimit - this.secondsElapsed) % 60;
         }
      }

      // Mode 5 runs miniGameScript1 when battlesToWin reaches 0 within the limit, and
      // miniGameScript2 once the limit has passed. Both drop the clock digit images.
      if (inMiniGame && miniGameMode == 5) {
         this.secondsElapsed = (int)((this.lastFrameTime - startTimestamp) / 1000L);
         if (this.secondsElapsed <= timeLimit) {
            if (battlesToWin > 0) {
               this.minutesLeft = (timeLimit - this.secondsElapsed) / 60;
               this.secondsLeft = (timeLimit - this.secondsElapsed) % 60;
            } else {
               this.scriptEngine.runScript(miniGameScript1);
               digitImage = null;
               digitDotImage = null;
            }
         } else {
            this.scriptEngine.runScript(miniGameScript2);
            digitImage = null;
            digitDotImage = null;
         }
      }

      // Map actors update only in states above 9 that are not the overlays and menus listed here,
      // and not during battle.
      if (screenState > 9 && !inBattle && screenState != 114 && screenState != 115 && screenState != 110 && screenState != 24 && screenState != 11) {
         int i;
         if (!inMiniGame || miniGameMode != 5) {
            // Respawning is held back in mini-game mode 5. Menu time in extraTime is added to the
            // defeat time so it does not count, each respawn adds one to battlesToWin, and the
            // index steps back after removal so the element moved into this slot is not skipped.
            for(i = 0; i < respawningEnemies.size(); ++i) {
               Actor expired = (Actor)respawningEnemies.elementAt(i);
               if (this.elapsedSeconds(expired.defeatedAt + expired.extraTime) > 60L) {
                  expired.state = 1;
                  expired.extraTime = 0L;
                  respawningEnemies.removeElementAt(i--);
                  ++battlesToWin;
               }
            }
         }

         if (screenState != 33) {
            // screenTick cycles 0 to 3 here, except in state 33 where the sound menu arrows use
            // it.
            screenTick = screenTick < 3 ? ++screenTick : 0;
         }

         // attackType cycles from 0 to animFrame2 - 1, then wraps to 0.
         this.attackType = (byte)(this.attackType < this.animFrame2 - 1 ? this.attackType + 1 : 0);

         // moved is cleared before the movement pass, so the walk or stand animation chosen at the
         // end of the loop reflects only this frame.
         for(i = 0; i < actors.size(); ++i) {
            ((Actor)actors.elementAt(i)).moved = false;
         }

         // In play mode the held direction flags move the player every frame, unless the player is
         // in state 4 or auto-fight is on.
         if (screenState == 18 && BattleView.mode == 5 && player.state != 4 && !autoFight) {
            this.applyHeldDirection();
         }

         if (inBattle) {
            return;
         }

         for(i = 0; i < actors.size(); ++i) {
            Actor actor = (Actor)actors.elementAt(i);
            if (actor.moveFlag) {
               // moveTimer runs down by one frame time. When less than that remains it is zeroed
               // and moveFlag cleared.
               if (actor.moveTimer >= (frameInterval == 1 ? baseFrameInterval : frameInterval)) {
                  actor.moveTimer -= frameInterval == 1 ? baseFrameInterval : frameInterval;
               } else {
                  actor.moveTimer = 0;
                  actor.moveFlag = false;
               }
            }

            // A scripted walk takes walkSteps + 1 steps from 0, because stepsTaken is tested
            // before it is incremented. For the player each step goes through movePlayer, so cell
            // scripts and the camera follow.
            if (actor.walkingByScript) {
               if (actor.stepsTaken++ <= actor.walkSteps) {
                  if (actor.name == player.name) {
                     this.movePlayer(actor.walkDirection);
                  } else if (BattleView.mode != 5 && actor.name == this.blockerName) {
                     if (actor.repeating) {
                        --actor.stepsTaken;
                     }
                  } else {
                     actor.setDirection(actor.walkDirection);
                     if (this.canMoveUnit(actor)) {
                        actor.move(actor.direction);
                     } else if (actor.repeating) {
                        --actor.stepsTaken;
                     }
                  }
               } else if (!actor.repeating) {
                  actor.walkingByScript = false;
                  actor.frameIndex = 0;
                  if (actor.name.equals(this.walkingActorName)) {
                     this.scriptEngine.setMode(3);
                  }
               } else {
                  actor.walkDirection = actor.nextDirection(actor.walkDirection);
                  actor.stepsTaken = 0;
               }
            } else {
               // Roaming actors in state 1 go home when too far away, chase the centre of the
               // player while in range in play mode, and otherwise turn at random on rare frames
               // or keep stepping.
               if (actor.state == 1 && !actor.shockFlag) {
                  if (actor.isFarFromHome()) {
                     actor.turnToward(actor.homeX, actor.homeY);
                     this.stepActor(actor);
                  } else if (actor.inRange(player) && actor.isNearHome(player) && BattleView.mode == 5 && !this.isLocked && !this.cheatEnabled) {
                     // head for the centre of the player's sprite once the delay has run out
                     if (actor.delayCounter >= actor.delayLimit) {
                        actor.delayCounter = 0;
                        actor.turnToward(player.x + (player.sprite.width >> 1), player.y + (player.sprite.height >> 1));
                     } else {
                        ++actor.delayCounter;
                     }

                     this.stepActor(actor);
                  } else if (Painter.randomInt(0, 20) == 0) {
                     actor.setDirection(Painter.randomInt(0, 4));
                  } else {
                     this.stepActor(actor);
                  }
               }

               // State 6 actors with shockCycles step every frame and turn to a random new
               // direction after every shockCycles steps.
               if (actor.state == 6 && actor.shockCycles > 0) {
                  this.stepActor(actor);
                  ++actor.shockStep;
                  if (actor.shockStep >= actor.shockCycles) {
                     actor.shockStep = 0;
                     this.randomTurn(actor, 4);
                  }
               }
            }

            // States 14 and 13 drift in fixed directions 2 and 3 through moveActor.
            if (actor.state == 14 && actor.shockCycles > 0) {
               this.moveActor(actor, 2);
            }

            if (actor.state == 13 && actor.shockCycles > 0) {
               this.moveActor(actor, 3);
            }

            // A state 12 actor heads for the current leg each frame. When it arrives, or after a
            // pause leg, routeLeg moves on, and after the last leg it resets to 0 and routeActive
            // clears.
            if (actor.state == 12 && routeActive) {
               System.out.println(this.routeLeg);
               actor.setDirection(walkRoute[this.routeLeg][0]);
               if (walkRoute[this.routeLeg][1] < 0) {
                  if (this.routeWaitTicks > 20) {
                     if (this.routeLeg < walkRoute.length - 1) {
                        ++this.routeLeg;
                     } else {
                        this.routeLeg = 0;
                        routeActive = false;
                     }

                     this.routeWaitTicks = 0;
                  } else {
                     ++this.routeWaitTicks;
                  }
               } else {
                  actor.walkTo(walkRoute[this.routeLeg][0], walkRoute[this.routeLeg][1]);
                  if (actor.arrived) {
                     if (this.routeLeg < walkRoute.length - 1) {
                        ++this.routeLeg;
                     } else {
                        this.routeLeg = 0;
                        routeActive = false;
                     }
                  }
               }
            }

            // A playing action counts down actionRepeats when its last frame reaches
            // actionTickMax. At zero it returns to poseAfterAction and frees any script waiting on
            // animatingActorName.
            if (actor.playingAction) {
               short frameTotal = actor.sprite.actions[actor.animId].duration;
               if (actor.frameIndex == frameTotal - 1) {
                  if (actor.actionTick == actor.actionTickMax) {
                     --actor.actionRepeats;
                  }

                  if (actor.actionRepeats <= 0) {
                     actor.playingAction = false;
                     actor.animId = (byte)actor.poseAfterAction;
                     actor.pose = (byte)actor.poseAfterAction;
                     actor.frameIndex = 0;
                     if (actor.name.equals(animatingActorName)) {
                        this.scriptEngine.setMode(3);
                     }
                  }
               }
            }

            // Actors that moved this frame animate walking. Actors in states 4, 13 and 14, or
            // frozen by freezeAnim, show the standing pose.
            if (actor.moved && actor.state != 4 && actor.state != 13 && actor.state != 14 && !freezeAnim) {
               actor.animateWalk(actor.pose);
            } else {
               actor.animateStand(actor.pose);
            }

            actor = null;
         }
      }

      switch(screenState) {
      case 0:
         // Splash state 0: at tick 10 a second logo image replaces the first, and after 20 ticks
         // the sound prompt (state 38) shows.
         if (screenTick < 20) {
            if (screenTick == 10) {
               this.logoImage = loadImage("flogo", 6, null);
            }

            ++screenTick;
         } else {
            screenState = 38;
         }
         break;
      case 1:
         // Title state: screenTick loops 0 to 10, which drives the swinging arrows in
         // drawTitleMenu.
         if (screenTick < 10) {
            ++screenTick;
         } else {
            screenTick = 0;
         }
         break;
      case 2:
         // Loading state: the tick rises by 3 and wraps after 60.
         screenTick += 3;
         if (screenTick > 60) {
            screenTick = 0;
         }
         break;
      case 9:
      case 10:
         // arrowBounce takes values 0 to 4 in state 10 and shifts the page arrow drawn by
         // drawSpeechBubble.
         if (screenState == 10 && this.arrowBounce++ > 3) {
            this.arrowBounce = 0;
         }
         break;
      case 11:
         // Timed message: shownTime adds one frame time. With autoCloseTime 60 and frameInterval
         // 50 the overlay closes on the second frame.
         this.shownTime += frameInterval == 1 ? baseFrameInterval : frameInterval;
         if (this.autoCloseTime > 0 && this.shownTime >= this.autoCloseTime) {
            this.closeOverlay();
         }
         break;
      case 15:
         this.battleScene.updateBattleTick();
         break;
      case 23:
         // pan the camera by panStep per tick until both remaining offsets are used up
         if (this.panRemainingX == 0 && this.panRemainingY == 0) {
            // Once both remainders are zero the waiting script resumes and play returns to state
            // 18.
            this.scriptEngine.setMode(3);
            screenState = 18;
         } else {
            // When less than panStep remains, that remainder is used in one last partial step, so
            // the camera stops exactly on target. With 10 left and panStep 4 the steps are 4, 4
            // and 2.
            if (this.panRemainingX > 0) {
               if (this.panRemainingX >= this.panStep) {
                  this.panRemainingX -= this.panStep;
                  this.cameraX -= this.panStep;
                  offsetX -= this.panStep;
               } else {
                  this.cameraX -= this.panRemainingX;
                  offsetX -= this.panRemainingX;
                  this.panRemainingX = 0;
               }
            }

            if (this.panRemainingX < 0) {
               if (this.panRemainingX <= -this.panStep) {
                  this.panRemainingX += this.panStep;
                  this.cameraX += this.panStep;
                  offsetX += this.panStep;
               } else {
                  this.cameraX += this.panRemainingX;
                  offsetX += this.panRemainingX;
                  this.panRemainingX = 0;
               }
            }

            if (this.panRemainingY > 0) {
               if (this.panRemainingY >= this.panStep) {
                  this.panRemainingY -= this.panStep;
                  this.cameraY -= this.panStep;
                  offsetY -= this.panStep;
               } else {
                  this.cameraY -= this.panRemainingY;
                  offsetY -= this.panRemainingY;
                  this.panRemainingY = 0;
               }
            }

            if (this.panRemainingY < 0) {
               if (this.panRemainingY <= -this.panStep) {
                  this.panRemainingY += this.panStep;
                  this.cameraY += this.panStep;
                  offsetY += this.panStep;
               } else {
                  this.cameraY += this.panRemainingY;
                  offsetY += this.panRemainingY;
                  this.panRemainingY = 0;
               }
            }
         }
         break;
      case 24:
         this.shownTime += frameInterval == 1 ? baseFrameInterval : frameInterval;
         if (this.autoCloseTime > 0 && this.shownTime >= this.autoCloseTime) {
            this.closeOverlay();
         }
         break;
      case 25:
         // State 25 counts frames up to 20, and the paint branch keeps the first two black.
         if (this.frameCount < 20) {
            ++this.frameCount;
         }

         this.shownTime += frameInterval == 1 ? baseFrameInterval : frameInterval;
         break;
      case 26:
         // Credits rise one pixel per frame until the text has passed the window. The limit is the
         // block height plus the larger of 100 and lines times font height, so 10 lines at height
         // 12 give 130 + 120 = 250 frames.
         if (this.creditsScroll < creditLines.length * (smallFont.getHeight() + 1) + (smallFont.getHeight() * creditLines.length > 100 ? smallFont.getHeight() * creditLines.length : 100)) {
            ++this.creditsScroll;
         } else {
            // At the end the previous state returns, the credits are released and the script
            // resumes.
            screenState = lastState;
            creditsImage = null;
            creditLines = null;
            this.creditsScroll = 0;
            this.scriptEngine.setMode(3);
         }
         break;
      case 37:
         // State 37 plays the whole logo animation inside this one call and blocks the loop. Each
         // frame repaints at once, sleeps for the frame's own duration, then pads up to frameDelay
         // measured from the previous frame.
         this.loadImages();

         while(introPlaying) {
            this.repaint();
            this.serviceRepaints();

            try {
               Thread.sleep((long)this.logoFrames[logoFrameIndex][6]);
            } catch (Exception e) {
            }

            ++logoFrameIndex;
            if (this.startTime == 0L) {
               this.startTime = System.currentTimeMillis();
            } else {
               long usedTime = System.currentTimeMillis() - this.startTime;
               if (usedTime < (long)frameDelay) {
                  try {
                     Thread.sleep((long)frameDelay - usedTime);
                  } catch (Exception e) {
                  }
               }

               this.startTime = System.currentTimeMillis();
            }

            // After the last row introPlaying clears, and the title screen opens when this loop
            // ends.
            if (logoFrameIndex >= this.logoFrames.length) {
               introPlaying = false;
            }
         }

         if (!introPlaying) {
            this.enterTitleScreen();
         }
         break;
      default:
         break;
      }

      // The map message stays while map.messageTimer counts down one per frame.
      if (this.mapMessageShown) {
         if (this.map.messageTimer > 0) {
            --this.map.messageTimer;
         } else {
            this.mapMessageShown = false;
         }
      }

      // While flashTicks counts down, renderFrame fills the screen white on even ticks, which
      // makes the flash blink.
      if (this.flashing) {
         if (this.flashTicks > 0) {
            --this.flashTicks;
         } else {
            this.flashing = false;
         }
      }

   }
   /**
    * Passes the move to Actor.drift. The actor pass uses it for states 14 and 13.
    */
   void moveActor(Actor actor, int direction) {
      actor.drift(direction);
   }
   /**
    * Draws text in the fill colour over four copies shifted one pixel left, right, up and down in
    * the outline colour. The clip is widened by a few pixels to leave room for the outline.
    */
   static void drawOutlinedText(Graphics g, String text, int x, int y, int outline, int fill, Font font) {
      g.setClip(x - 1, y - 1, font.stringWidth(text) + 5, font.getHeight() + 5);
      g.setColor(outline);
      g.drawString(text, x - 1, y, 20);
      g.drawString(text, x + 1, y, 20);
      g.drawString(text, x, y - 1, 20);
      g.drawString(text, x, y + 1, 20);
      g.setColor(fill);
      g.drawString(text, x, y, Painter.textAnchor);
   }
   /**
    * Title screen: the cover, then the row of the seven-row option strip picked by titleCursor,
    * centred near the bottom with an arrow on each side.
    */
   void drawTitleMenu(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.drawImage(this.coverImage, 0, 0, 20);
      int width = this.optionImage.getWidth();
      int rowHeight = this.optionImage.getHeight() / 7;
      int left = 240 - width >> 1;
      int top = 320 - rowHeight - 20;
      int leftEdge = left - 18;
      int leftArrowX = leftEdge - 10;
      int rightEdge = left + width;
      int rightArrowX = rightEdge + 10;
      // width - width >> 1 evaluates to 0, so the row is cut from the strip's left edge, and 240 -
      // width >> 1 centres it.
      Painter.drawRegion(g, this.optionImage, width - width >> 1, this.titleCursor * rowHeight, width, rowHeight, 0, 240 - width >> 1, top - 2);
      // arrows on both sides swing in and out
      if (screenTick % 10 < 5) {
         // screenTick runs 0 to 10, so each arrow moves 0 to 4 pixels out and back.
         leftArrowX -= screenTick % 5;
         rightArrowX += screenTick % 5;
      } else {
         leftArrowX += screenTick % 5;
         rightArrowX -= screenTick % 5;
      }

      Painter.drawRegion(g, this.arrowLeftImage, 0, 0, this.arrowLeftImage.getWidth(), this.arrowLeftImage.getHeight(), 2, leftArrowX, top - 2 + (rowHeight - this.arrowLeftImage.getHeight() >> 1));
      Painter.drawRegion(g, this.arrowLeftImage, 0, 0, this.arrowLeftImage.getWidth(), this.arrowLeftImage.getHeight(), 0, rightArrowX, top - 2 + (rowHeight - this.arrowLeftImage.getHeight() >> 1));
   }
   /**
    * Black screen with a centred sending notice, shown in state 124 during a request.
    */
   void drawBottomBar(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setColor(-1);
      g.setClip(0, 0, 240, 320);
      g.drawString("发送中...", 240 - smallFont.stringWidth("发送中...") >> 1, 320 - fontHeight >> 1, 20);
   }
   /**
    * Draws dialogLines2 as a scrolling page. fxCount is the number of scroll steps taken, each
    * lineStep lines tall, and fxY is the largest step. Rows outside the band from y 20 to just
    * above the soft keys are skipped, and arrows show when more text lies below or above.
    */
   void drawSkillMenu(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setColor(-1);

      for(int i = 0; i < this.dialogLines2.length; ++i) {
         int y = 20 + i * fontHeight - this.lineStep * fontHeight * this.fxCount;
         if (y >= 20 && y <= 320 - (fontHeight << 1) - 4) {
            g.drawString(this.dialogLines2[i], 20, y, 20);
         }
      }

      if (this.fxCount < this.fxY) {
         Painter.drawRegion(g, arrowDownImage, 0, 0, 13, 13, 0, 121, 320 - fontHeight);
      }

      if (this.fxCount > 0) {
         Painter.drawRegion(g, arrowDownImage, 0, 0, 13, 13, 1, 106, 320 - fontHeight);
      }

   }
   /**
    * Help page (state 3). It first scrolls up 3 pixels a frame until the last line is above y 257,
    * then lets up and down scroll in 3-pixel steps, with arrows where more text remains.
    */
   private void drawScrollingList(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      int left = 28;
      int top = 30;
      int bottomMargin = 53;
      drawPanel(g, 0, 0, 240, 320, true);
      int step = 3;
      // scroll up automatically until the list fits, then hand control to the keys
      if (!this.autoScrollDone && !this.isFast) {
         // With 30 lines of 16 pixels (480 in all) auto-scroll goes on while 480 + textScrollY is
         // at least 257, so it stops at -225, the first multiple of 3 below -223.
         if (this.textLines.length * (fontHeight + 4) + this.textScrollY >= 257) {
            this.textScrollY -= step;
         } else {
            this.autoScrollDone = true;
         }
      }

      if (this.autoScrollDone) {
         if (this.scrollDirection == 1 && this.textScrollY < 0) {
            this.textScrollY += step;
         }

         if (this.scrollDirection == 2 && this.textLines.length * (fontHeight + 4) + this.textScrollY >= 257) {
            this.textScrollY -= step;
         }
      }

      g.setColor(-1);
      g.setClip(0, top, 240, 320 - bottomMargin);

      for(int i = 0; i < this.textLines.length; ++i) {
         int y = i * (fontHeight + 4) + 30;
         g.drawString(this.textLines[i], left, y + this.textScrollY, 20);
      }

      if (this.autoScrollDone) {
         if (this.textScrollY < 0) {
            Painter.drawRegion(g, arrowDownImage, 0, 0, arrowDownImage.getWidth(), arrowDownImage.getHeight(), 1, (240 - arrowDownImage.getWidth()) / 2, 10);
         }

         if (this.textLines.length * (fontHeight + 4) + this.textScrollY >= 257) {
            Painter.drawImage(g, arrowDownImage, (240 - arrowDownImage.getWidth()) / 2, 300, 0);
         }
      }

   }
   /**
    * Framed help page for state 4. When the scroll would finish, the offset goes back to 0 and
    * auto-scroll starts again, so the text keeps rising in a loop.
    */
   private void drawPanelList(Graphics g) {
      int step = 3;
      if (!this.autoScrollDone && !this.isFast) {
         if (this.textLines.length * (fontHeight + 4) + this.textScrollY >= 30) {
            this.textScrollY -= step;
         } else {
            this.autoScrollDone = true;
         }
      }

      if (this.autoScrollDone) {
         this.autoScrollDone = false;
         this.textScrollY = 0;
      }

      if (this.autoScrollDone) {
         if (this.scrollDirection == 1 && this.textScrollY < 0) {
            this.textScrollY += step;
         }

         if (this.scrollDirection == 2 && this.textLines.length * (fontHeight + 4) + this.textScrollY >= 257) {
            this.textScrollY -= step;
         }
      }

      drawFrame(g, panelX, panelY, panelWidth, panelHeight - 10);
      g.setClip(panelX + 10, panelY + 5, 165, 188);
      g.setColor(textColor);

      for(int i = 0; i < this.textLines.length; ++i) {
         int y = i * (fontHeight + 4) + 30;
         g.drawString(this.textLines[i], 48, y + this.textScrollY, 20);
      }

   }
   /**
    * Draws the back image at the bottom right, 10 pixels in from the edge, inside a 17-pixel
    * strip.
    */
   static void drawBackLabel(Graphics g) {
      int barHeight = 17;
      g.setClip(0, 320 - barHeight, 240, backLabelImage.getHeight());
      g.drawImage(backLabelImage, 240 - backLabelImage.getWidth() - 10, 320 - barHeight, 20);
   }
   /**
    * The right soft key leaves the page, to the title when it was opened from there and to the
    * game menu otherwise. Up and down set the scroll direction only after auto-scroll has
    * finished, and keyReleased clears it again in state 3.
    */
   private void handleTextPageInput() {
      if (KeyInput.isKeyPressed(10, true)) {
         Painter.freeMemory();
         if (this.helpFromTitle) {
            screenState = 1;
         } else {
            screenState = 7;
            this.updateMenuState();
         }
      }

      if (this.autoScrollDone) {
         if (isUpPressed()) {
            this.scrollDirection = 1;
         } else if (isDownPressed()) {
            this.scrollDirection = 2;
         }
      }

   }
   // splits text into lines of at most maxWidth pixels; text inside {...} is not measured
   public static String[] wrapText(String text, int maxWidth) {
      int lineStart = 0;
      int lineEnd = 0;
      int width = 0;
      int inBraces = 0;
      // started skips the width of the first character outside braces, so the first line can be
      // one character wider than the others.
      int started = 0;
      Vector lines = new Vector(90);

      int i;
      for(i = 0; i < text.length(); ++i) {
         if (text.charAt(i) == '{') {
            inBraces = 1;
         }

         if (inBraces == 0) {
            if (started == 0) {
               started = 1;
            } else {
               width += smallFont.charWidth(text.charAt(i));
            }
         }

         if (text.charAt(i) == '}') {
            inBraces = 0;
         }

         // A line ends when the width reaches maxWidth or at a newline. lineStart is set to i and
         // not i + 1, so the breaking character opens the next line.
         if (width >= maxWidth || text.charAt(i) == '\n') {
            lineEnd = i;
            lines.addElement(new String(text.substring(lineStart, lineEnd)));
            lineStart = i;
            width = 0;
         }
      }

      // The text after the last break becomes the last line, without a leading newline. For
      // example "ab\ncd" yields "ab" and "cd".
      if (lineEnd < text.length()) {
         if (text.charAt(lineEnd) == '\n') {
            ++lineEnd;
         }

         lines.addElement(new String(text.substring(lineEnd, text.length())));
      }

      String[] result = new String[lines.size()];

      // Every line but the last also loses a leading newline carried over from its break.
      for(i = 0; i < lines.size(); ++i) {
         result[i] = (String)lines.elementAt(i);
         if (i != lines.size() - 1 && result[i].charAt(0) == '\n') {
            result[i] = result[i].substring(1, result[i].length());
         }
      }

      return result;
   }
   /**
    * Starts play in loading state 2. It clears the parties and camera and rebuilds the shop list,
    * then either builds a fresh party and runs /start.s or restores a slot through loadGame.
    * startLoading and finishLoading wrap both paths.
    */
   void startGame(boolean resume, int slot) {
      battlesToWin = 0;
      isRestart = false;
      statusFlag = false;
      screenState = 2;
      screenTick = 0;
      this.scriptEngine.keepPlayerPosition = resume;
      heroes.removeAllElements();
      activeUnits.removeAllElements();
      offsetY = 0;
      offsetX = 0;
      int idCount = 0;

      // Shop candidates are item ids 33 to 47 whose stat 4 is 0. indexB gets a copy trimmed to the
      // number found and keeps its old value when none qualify.
      for(int itemId = 33; itemId <= 47; ++itemId) {
         if (getItemStat(itemId, 4) == 0) {
            shopItemIds[idCount] = (byte)itemId;
            ++idCount;
         }
      }

      if (idCount > 0) {
         indexB = new int[idCount];

         for(int i = 0; i < idCount; ++i) {
            indexB[i] = shopItemIds[i];
         }
      }

      this.scriptEngine.startLoading();
      if (!resume) {
         // A new game starts with hero 0 alone in both party lists and with all purchased bonuses
         // and flags off.
         player = new Actor(0);
         player.state = 0;
         HeroData hero = new HeroData();
         hero.heroId = 0;
         heroes.addElement(hero);
         activeUnits.addElement(hero);
         this.bossPhase = 0;
         this.cheatEnabled = false;
         this.hasSaveFlag = false;
         bonusActive = false;
         this.anchorYOffset = 0;
         attackScale = 0;

         int i;
         for(i = 0; i < 4; ++i) {
            // Starting stats come from enemy table rows 0 to 3, one per hero. Fields 2 and 3 fill
            // both the current value and the maximum of stats 0/6 and 1/7.
            heroStats[i][6] = heroStats[i][0] = getEnemyStat(i, 2);
            heroStats[i][7] = heroStats[i][1] = getEnemyStat(i, 3);
            heroStats[i][2] = getEnemyStat(i, 4);
            heroStats[i][3] = getEnemyStat(i, 5);
            heroStats[i][4] = getEnemyStat(i, 6);
            heroStats[i][9] = getEnemyStat(i, 7);
            heroStats[i][10] = getEnemyStat(i, 8);
            // Every hero starts at level 1 with 0 of 1 experience.
            heroStats[i][8] = 1;
         }

         for(i = 0; i < heroExp.length; ++i) {
            heroExp[i][0] = 0L;
            heroExp[i][1] = 1L;
         }

         int j;
         for(i = 0; i < 4; ++i) {
            for(j = 0; j < BattleScene.skillCount; ++j) {
               // -1 in skillTable and lastSkillIndex means no skill learned.
               this.battleScene.skillTable[i][j] = -1;
            }

            this.battleScene.lastSkillIndex[i] = -1;
         }

         for(i = 0; i < 4; ++i) {
            for(j = 0; j < 6; ++j) {
               equipSlots[i][j] = -1;
            }
         }

         for(i = 0; i < 4; ++i) {
            for(j = 0; j < BattleScene.skillCount; ++j) {
               this.skillFlags[i][j] = false;
            }
         }

         for(i = 0; i < mainQuestStates.length; ++i) {
            mainQuestStates[i] = 0;
         }

         for(i = 0; i < sideQuestStates.length; ++i) {
            sideQuestStates[i] = 0;
         }

         this.realWorldMoney = 0;
         this.dragOffset = 0;
         itemCounts = null;
         availableCounts = null;
         // Fresh counts sized from itemTableSize. A resumed game keeps the existing array, and
         // loadGame reads one int per item into it.
         itemCounts = new int[this.itemTableSize];
         availableCounts = new int[this.itemTableSize];
         this.scriptEngine.runScript("/start.s");
      } else {
         this.loadGame(slot);
      }

      this.scriptEngine.finishLoading();
   }
	// 读取指定槽位的存档
	void loadGame(int slot) {
		// Any exception is swallowed, so a failed load leaves whatever fields were read so far in
		// place.
		try {


			// Each slot is a record store named zongheng plus the slot number. Opening with create
			// set means a missing slot comes back empty, and an empty slot sets the engine mode to
			// 3 and returns.
			RecordStore recordStore = RecordStore.openRecordStore("zongheng" + slot, true);
			if (recordStore.getNumRecords() <= 0) {
				BattleView.mode = 3;
				recordStore.closeRecordStore();
				return;
			}
			BattleView.mode = 5;
			BattleView.scriptLines.removeAllElements();
			Painter.freeMemory();
			scriptEngine.scriptName = " ";
			// A repaint before reading shows the loading screen while the record is applied.
			refreshScreen();

			// The whole save is record 1. Every field below must be read in exactly the order
			// saveGame writes it, because the format stores only values and counts, with no tags.
			byte[] data = recordStore.getRecord(1);


			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dataInputStream = new DataInputStream(bais);
			// The area name comes first, so readSaveLabel can show it after reading just this
			// field.
			savedName = dataInputStream.readUTF();
			areaName = savedName;

			int count = dataInputStream.readInt();
			for (int i = 0; i < count; i++) {
				HeroData partyMember = new HeroData();
				partyMember.heroId = dataInputStream.readInt();
				heroes.addElement(partyMember);
			}

			count = dataInputStream.readInt();
			for (int i = 0; i < count; i++) {
				HeroData partyMember = new HeroData();
				partyMember.heroId = dataInputStream.readInt();
				activeUnits.addElement(partyMember);
			}

			// Script variables are stored as a short count followed by that many ints.
			short variableCount = dataInputStream.readShort();
			for (int i = 0; i < variableCount; i++) {
				BattleView.variables[i] = dataInputStream.readInt();
			}

			// The player actor is rebuilt from the first hero and then placed from the saved
			// position.
			player = new Actor(((HeroData) heroes.elementAt(0)).heroId);
			player.state = 0;
			offsetX = dataInputStream.readShort();
			offsetY = dataInputStream.readShort();

			player.x = dataInputStream.readShort();
			player.y = dataInputStream.readShort();
			player.direction = dataInputStream.readByte();

			itemCount = offsetX;
			loadedOffsetY = offsetY;
			mapScript = dataInputStream.readUTF();

			coins = dataInputStream.readInt();
			realWorldMoney = dataInputStream.readInt();

			// itemCounts must already be sized to the item table, because one int is read per
			// entry.
			for (int i = 0; i < itemCounts.length; i++)
				itemCounts[i] = dataInputStream.readInt();
			// For each of four heroes: six equip bytes, a byte and a boolean per skill, the last
			// skill index, 11 stat ints and 2 experience longs.
			for (int heroIdx = 0; heroIdx < 4; heroIdx++) {
				for (int equipIdx = 0; equipIdx < 6; equipIdx++)
					equipSlots[heroIdx][equipIdx] = dataInputStream.readByte();
				for (int skillIdx = 0; skillIdx < BattleScene.skillCount; skillIdx++) {
					battleScene.skillTable[heroIdx][skillIdx] = dataInputStream.readByte();
					skillFlags[heroIdx][skillIdx] = dataInputStream.readBoolean();
				}
				battleScene.lastSkillIndex[heroIdx] = dataInputStream.readByte();
				for (int statIdx = 0; statIdx < 11; statIdx++)
					heroStats[heroIdx][statIdx] = dataInputStream.readInt();
				for (int expIdx = 0; expIdx < 2; expIdx++)
					heroExp[heroIdx][expIdx] = dataInputStream.readLong();
			}

			cameraX = dataInputStream.readInt();
			cameraY = dataInputStream.readInt();
			bossPhase = dataInputStream.readByte();
			hasSaveFlag = dataInputStream.readBoolean();
			anchorYOffset = dataInputStream.readInt();
			exportDone = dataInputStream.readBoolean();

			for (int i = 0; i < mainQuestStates.length; i++)
				mainQuestStates[i] = dataInputStream.readInt();
			for (int i = 0; i < sideQuestStates.length; i++)
				sideQuestStates[i] = dataInputStream.readInt();
			// The restored position and camera are also copied into the loaded* fields.
			loadedPlayerX = player.x;
			baseY = player.y;
			loadedDirection = player.direction;
			loadedCameraX = cameraX;
			loadedCameraY = cameraY;

			isEquipOpen = dataInputStream.readBoolean();
			hasMount = dataInputStream.readBoolean();


			world = dataInputStream.readInt();


			isFirstGameWorldEntry = dataInputStream.readBoolean();
			// Both saved parties are stored as a count and then hero ids, and are added to the
			// vectors beginGame created.
			realWorldPartySize = dataInputStream.readInt();
			for (int i = 0; i < realWorldPartySize; i++) {
				HeroData partyMember = new HeroData();
				partyMember.heroId = dataInputStream.readInt();
				realWorldParty.addElement(partyMember);
			}

			realWorldOffsetX = dataInputStream.readInt();
			realWorldOffsetY = dataInputStream.readInt();
			realWorldPlayerX = dataInputStream.readInt();
			realWorldPlayerY = dataInputStream.readInt();
			realWorldDirection = dataInputStream.readByte();
			realWorldMapScript = dataInputStream.readUTF();
			realWorldAreaName = dataInputStream.readUTF();
			gameWorldPartySize = dataInputStream.readInt();
			for (int i = 0; i < gameWorldPartySize; i++) {
				HeroData partyMember = new HeroData();
				partyMember.heroId = dataInputStream.readInt();
				gameWorldParty.addElement(partyMember);
			}

			gameWorldOffsetX = dataInputStream.readInt();
			gameWorldOffsetY = dataInputStream.readInt();
			gameWorldPlayerX = dataInputStream.readInt();
			gameWorldPlayerY = dataInputStream.readInt();
			gameWorldDirection = dataInputStream.readByte();
			gameWorldMapScript = dataInputStream.readUTF();
			gameWorldAreaName = dataInputStream.readUTF();

			for (int i = 0; i < 5; i++)
				friendUnlocked[i] = dataInputStream.readInt();
			for (int i = 0; i < 5; i++)
				friendship[i] = dataInputStream.readInt();





			BattleScene.allyJoined = dataInputStream.readBoolean();
			for (int i = 0; i < 2; i++)
				boundSkills[i] = dataInputStream.readInt();
			for (int i = 0; i < 2; i++)
				boundItems[i] = dataInputStream.readInt();

			refreshNeeded = dataInputStream.readBoolean();
			BattleScene.activeSlot = dataInputStream.readInt();

			// The map script runs last, after every field is back in place.
			scriptEngine.runScript(mapScript);
			dataInputStream.close();

			bais = null;
			data = null;
			recordStore.closeRecordStore();
			recordStore = null;


			Painter.freeMemory();


			BattleView.mode = 3;
		} catch (Exception ex) {
		}
	}
	// 保存到指定槽位，写入顺序与读取一致
	public void saveGame(int slot) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(baos);


			// areaName must not be null, since writeUTF throws on null. The world-script fields
			// below fall back to empty strings for that reason.
			dataOutputStream.writeUTF(areaName);
			int l1 = heroes.size();
			dataOutputStream.writeInt(l1);
			for (int j = 0; j < l1; j++)
				dataOutputStream.writeInt(((HeroData) heroes.elementAt(j)).heroId);
			l1 = activeUnits.size();
			dataOutputStream.writeInt(l1);
			for (int k = 0; k < l1; k++)
				dataOutputStream.writeInt(((HeroData) activeUnits.elementAt(k)).heroId);
			// variableTableSize variables are written after their count, which loadGame reads back
			// as the loop bound.
			dataOutputStream.writeShort(BattleView.variableTableSize);
			for (int i = 0; i < BattleView.variableTableSize; i++)
				dataOutputStream.writeInt(BattleView.variables[i]);

			dataOutputStream.writeShort(offsetX);
			dataOutputStream.writeShort(offsetY);
			dataOutputStream.writeShort(player.x);
			dataOutputStream.writeShort(player.y);
			dataOutputStream.writeByte(player.direction);
			dataOutputStream.writeUTF(mapScript);

			dataOutputStream.writeInt(coins);
			dataOutputStream.writeInt(realWorldMoney);

			for (int i = 0; i < itemCounts.length; i++)
				dataOutputStream.writeInt(itemCounts[i]);
			for (int heroIdx = 0; heroIdx < 4; heroIdx++) {
				for (int equipIdx = 0; equipIdx < 6; equipIdx++)
					dataOutputStream.writeByte(equipSlots[heroIdx][equipIdx]);

				for (int skillIdx = 0; skillIdx < BattleScene.skillCount; skillIdx++) {
					dataOutputStream.writeByte(battleScene.skillTable[heroIdx][skillIdx]);
					dataOutputStream.writeBoolean(skillFlags[heroIdx][skillIdx]);
				}
				dataOutputStream.writeByte(battleScene.lastSkillIndex[heroIdx]);
				// These loops write whole rows, 11 stat ints and 2 experience longs per hero,
				// matching the fixed counts loadGame reads.
				for (int stat : heroStats[heroIdx])
					dataOutputStream.writeInt(stat);
				for (long exp : heroExp[heroIdx])
					dataOutputStream.writeLong(exp);
			}

			dataOutputStream.writeInt(cameraX);
			dataOutputStream.writeInt(cameraY);
			dataOutputStream.writeByte(bossPhase);
			dataOutputStream.writeBoolean(hasSaveFlag);
			dataOutputStream.writeInt(anchorYOffset);
			dataOutputStream.writeBoolean(exportDone);

			for (l1 = 0; l1 < GameScreen.mainQuestStates.length; l1++)
				dataOutputStream.writeInt(GameScreen.mainQuestStates[l1]);
			for (l1 = 0; l1 < GameScreen.sideQuestStates.length; l1++)
				dataOutputStream.writeInt(GameScreen.sideQuestStates[l1]);

			dataOutputStream.writeBoolean(isEquipOpen);
			dataOutputStream.writeBoolean(hasMount);

			dataOutputStream.writeInt(world);

			dataOutputStream.writeBoolean(isFirstGameWorldEntry);
			dataOutputStream.writeInt(realWorldPartySize);
			for (l1 = 0; l1 < realWorldPartySize; l1++)
				dataOutputStream.writeInt(((HeroData) realWorldParty.elementAt(l1)).heroId);
			dataOutputStream.writeInt(realWorldOffsetX);
			dataOutputStream.writeInt(realWorldOffsetY);
			dataOutputStream.writeInt(realWorldPlayerX);
			dataOutputStream.writeInt(realWorldPlayerY);
			dataOutputStream.writeByte(realWorldDirection);
			dataOutputStream.writeUTF(realWorldMapScript == null ? "" : realWorldMapScript);
			dataOutputStream.writeUTF(realWorldAreaName == null ? "" : realWorldAreaName);
			dataOutputStream.writeInt(gameWorldPartySize);
			for (l1 = 0; l1 < gameWorldPartySize; l1++)
				dataOutputStream.writeInt(((HeroData) gameWorldParty.elementAt(l1)).heroId);
			dataOutputStream.writeInt(gameWorldOffsetX);
			dataOutputStream.writeInt(gameWorldOffsetY);
			dataOutputStream.writeInt(gameWorldPlayerX);
			dataOutputStream.writeInt(gameWorldPlayerY);
			dataOutputStream.writeByte(gameWorldDirection);
			dataOutputStream.writeUTF(gameWorldMapScript == null ? "" : gameWorldMapScript);
			dataOutputStream.writeUTF(gameWorldAreaName == null ? "" : gameWorldAreaName);

			for (l1 = 0; l1 < friendUnlocked.length; l1++)
				dataOutputStream.writeInt(friendUnlocked[l1]);
			for (l1 = 0; l1 < friendship.length; l1++)
				dataOutputStream.writeInt(friendship[l1]);


			dataOutputStream.writeBoolean(BattleScene.allyJoined);
			for (l1 = 0; l1 < 2; l1++)
				dataOutputStream.writeInt(boundSkills[l1]);
			for (l1 = 0; l1 < 2; l1++)
				dataOutputStream.writeInt(boundItems[l1]);

			dataOutputStream.writeBoolean(refreshNeeded);
			dataOutputStream.writeInt(BattleScene.activeSlot);



			// The record is written only after all fields are serialized, so an exception while
			// serializing leaves the previous save untouched.
			RecordStore recordStore = RecordStore.openRecordStore("zongheng" + slot, true);
			byte[] data = baos.toByteArray();
			if (recordStore.getNumRecords() > 0)
				recordStore.setRecord(1, data, 0, data.length);
			else {
				recordStore.addRecord(data, 0, data.length);
			}
			recordStore.closeRecordStore();
			recordStore = null;

			baos.close();
			dataOutputStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		scriptEngine.showMessage("游戏已保存", 800, true, false);
	}
	// 进入灵恸：保存当前队伍与位置，恢复上次离开时的状态
	public void enterGameWorld() {
		// Entering the game world is refused during a mini-game.
		if (inMiniGame) {
			scriptEngine.showMessage("小游戏中不能进入灵恸！", 0, true, false);
			return;
		}
		// Battle HUD images used by the game-world side bars are loaded on entry and dropped again
		// by leaveGameWorld.
		if (GameScreen.bloodImage == null) {
			GameScreen.bloodImage = loadImage("blood", 5, null);
		}
		if (GameScreen.blood2Image == null) {
			GameScreen.blood2Image = loadImage("blood2", 5, null);
		}
		if (GameScreen.lttxz1Image == null) {
			GameScreen.lttxz1Image = loadImage("lttxz1", 5, null);
		}
		if (GameScreen.lttxImage == null) {
			GameScreen.lttxImage = loadImage("lttx", 5, null);
		}
		if (GameScreen.dwtxImage == null) {
			GameScreen.dwtxImage = loadImage("dwtx", 5, null);
		}
		if (GameScreen.num2Image == null) {
			GameScreen.num2Image = loadImage("num2", 4, null);
		}
		GameScreen.menuTab = (byte) (0);
		GameScreen.systemCursor = 0;
		// The st variable is read before the switch and written back after, so its value survives
		// whatever the new map script sets.
		this.lifeBonus = BattleView.getVariable("st");
		screenState = 2;
		BattleView.locked = false;
		scriptEngine.hideText = false;
		// The real-world party, position, facing and script are stored so leaveGameWorld can bring
		// them back.
		realWorldAreaName = areaName;
		realWorldPartySize = heroes.size();
		realWorldParty = new Vector();
		for (int i = 0; i < heroes.size(); i++)
			realWorldParty.addElement(heroes.elementAt(i));

		realWorldOffsetX = offsetX;
		realWorldOffsetY = offsetY;
		realWorldPlayerX = player.x;
		realWorldPlayerY = player.y;
		realWorldDirection = player.direction;
		realWorldMapScript = mapScript;
		// After the first visit, the saved game-world party and position come back.
		// isPositionRestored stops enterMap from zeroing the camera offsets.
		if (!isFirstGameWorldEntry) {
			areaName = gameWorldAreaName.equals("") ? "新手村" : gameWorldAreaName;
			heroes.removeAllElements();
			for (int i = 0; i < gameWorldParty.size(); i++) {
				heroes.addElement(gameWorldParty.elementAt(i));
			}

			player = new Actor(((HeroData) heroes.elementAt(0)).heroId);
			player.state = 0;

			player.x = gameWorldPlayerX;
			player.y = gameWorldPlayerY;

			offsetX = gameWorldOffsetX;
			offsetY = gameWorldOffsetY;
			GameScreen.isPositionRestored = true;

			player.direction = 0;
			mapScript = gameWorldMapScript;
			scriptEngine.runScript(mapScript);
			BattleView.mode = 3;
		} else {
			// The first entry runs /121.s and names the starting area.
			scriptEngine.runScript("/121.s");
			BattleView.mode = 3;
			areaName = "新手村";
		}
		world = 1;
		BattleView.setVariable("st", lifeBonus);

		// Inside the game world hero 1 leads the party.
		setPartyLeader(1);
	}
	// 把队伍首位换成指定角色
	void setPartyLeader(int leaderId) {
		System.out.println("----------------------->换角色");
		// A new HeroData takes slot 0 of both heroes and activeUnits. The player actor keeps its
		// position and takes the new hero's sprite.
		HeroData partyMember = new HeroData();
		partyMember.heroId = leaderId;
		heroes.setElementAt(partyMember, 0);

		player.heroId = leaderId;
		player.sprite = Actor.heroSprites[leaderId];
		player.setHeroSprite(Actor.heroAnimationNames[leaderId], Actor.heroImageNames[leaderId], null);

		activeUnits.setElementAt(partyMember, 0);
	}
	// 离开灵恸：记下灵恸内的状态，恢复进入前的队伍与位置
	void leaveGameWorld() {

		if (inMiniGame) {
			scriptEngine.showMessage("小游戏中不能离开灵恸！", 0, true, false);
			return;
		}
		// The game-world HUD images are released on the way out.
		bloodImage = null;
		blood2Image = null;
		lttxz1Image = null;
		lttxImage = null;
		dwtxImage = null;
		num2Image = null;

		menuTab = (byte) (0);
		systemCursor = 0;
		System.out.println(offsetX + ":" + offsetY);
		// The game-world party, position and script are stored for the next entry.
		gameWorldOffsetX = offsetX;
		gameWorldOffsetY = offsetY;
		this.lifeBonus = BattleView.getVariable("st");
		screenState = 2;
		BattleView.locked = false;
		scriptEngine.hideText = false;
		gameWorldAreaName = areaName;
		gameWorldPartySize = heroes.size();
		gameWorldParty = new Vector();
		for (int i = 0; i < heroes.size(); i++) {
			gameWorldParty.addElement(heroes.elementAt(i));
		}

		gameWorldPlayerX = player.x;
		gameWorldPlayerY = player.y;
		gameWorldDirection = player.direction;
		gameWorldMapScript = mapScript;

		areaName = realWorldAreaName;
		heroes.removeAllElements();
		for (int i = 0; i < gameWorldParty.size(); i++) {
			heroes.addElement(gameWorldParty.elementAt(i));
		}

		player = new Actor(((HeroData) heroes.elementAt(0)).heroId);
		player.state = 0;

		offsetX = realWorldOffsetX;
		offsetY = realWorldOffsetY;

		// The real-world position comes back, and isPositionRestored keeps enterMap from resetting
		// the offsets when the script loads the map.
		GameScreen.isPositionRestored = true;
		player.x = realWorldPlayerX;
		player.y = realWorldPlayerY;
		player.direction = realWorldDirection;
		mapScript = realWorldMapScript;
		scriptEngine.runScript(mapScript);
		BattleView.mode = 3;
		world = 0;
		// Later entries now restore the saved game-world state and do not rerun the opening
		// script.
		isFirstGameWorldEntry = false;
		BattleView.setVariable("st", lifeBonus);

		setPartyLeader(0);
	}
	// 指定槽位是否已有存档
	boolean hasSave(int slot) {
		boolean exists = false;

		try {
			// Opening with create set means that checking a slot also creates its empty store. Any
			// exception reports no save.
			RecordStore recordStore = RecordStore
					.openRecordStore("zongheng" + slot, true);
			if (recordStore.getNumRecords() > 0)
				exists = true;
			else {
				exists = false;
			}
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (Exception exception) {
		}

		return exists;
	}
	/**
	 * Riding and cheatEnabled change together. cheatEnabled lets the player pass through type 1
	 * actors, stops encounters in canMoveUnit, and stops the step counter in movePlayer.
	 */
	public void setRiding(boolean riding) {
		if (riding) {
			GameScreen.isRiding = true;
			cheatEnabled = true;
		} else {
			GameScreen.isRiding = false;
			cheatEnabled = false;
		}
	}
	// 按当前等级 (heroStats[hero][8]) 计算升级所需经验
	long requiredExp(int hero) {
		// Examples: level 5 needs 400 + 7 * 120 / 5 = 568, level 15 needs 700 + 18 * 1200 / 5 =
		// 5020, and level 25 needs 1000 + 25 * 4000 / 5 = 21000. Each band's divisor shrinks
		// toward its end, and levels 9, 19 and 29 have fixed values.
		long exp = 100L;
		if (heroStats[hero][8] == 0)
			exp = 100L;
		else if (heroStats[hero][8] == 1)
			exp = 300L;
		else if (heroStats[hero][8] < 9)
			exp = 400 + ((heroStats[hero][8] + 2) * 120) / (10 - heroStats[hero][8]);
		else if (heroStats[hero][8] == 9)
			exp = 1300L;
		else if (heroStats[hero][8] < 19)
			exp = 700 + ((heroStats[hero][8] + 3) * 1200) / (20 - heroStats[hero][8]);
		else if (heroStats[hero][8] == 19)
			exp = 15500L;
		else if (heroStats[hero][8] < 29)
			exp = 1000 + ((heroStats[hero][8]) * 4000) / (30 - heroStats[hero][8]);
		else if (heroStats[hero][8] == 29)
			exp = 80000L;
		else if (heroStats[hero][8] <= 49)
			exp = 10000 + ((heroStats[hero][8] + 10) * 20000) / (50 - heroStats[hero][8]);
		else
			exp = 10000 + ((heroStats[hero][8] + 10) * 80000) / (51 - heroStats[hero][8]);
		return exp;
	}
	// 升级：先去掉装备加成，按成长率提升属性，再加回装备加成
	void levelUp(int hero) {
		// The requirement is taken at the old level, before the increment, and progress starts
		// again from 0.
		heroExp[hero][1] = requiredExp(hero);
		heroExp[hero][0] = 0L;
		heroStats[hero][8]++;
		int growth[] = new int[7];
		for (int slot = 0; slot < 5; slot++)
			applyItemBonus(hero, equipSlots[hero][slot], -1);

		int base = 100;
		// Below level 40 each hero id has its own percentages. A stat of 200 with growth 106
		// becomes 200 * 106 / 100 = 212.
		if (heroStats[hero][8] < 40)
			switch (hero) {

				case 1:
					growth[0] = 104;
					growth[1] = 103;
					growth[2] = 106;
					growth[3] = 104;
					growth[4] = 102;
					growth[5] = 103;
					growth[6] = 103;
					break;

				case 2:
					growth[0] = 105;
					growth[1] = 102;
					growth[2] = 106;
					growth[3] = 104;
					growth[4] = 102;
					growth[5] = 102;
					growth[6] = 102;
					break;

				case 3:
					growth[0] = 104;
					growth[1] = 105;
					growth[2] = 105;
					growth[3] = 103;
					growth[4] = 102;
					growth[5] = 106;
					growth[6] = 105;
					break;

				case 0:
				case 4:
					growth[0] = 106;
					growth[1] = 103;
					growth[2] = 106;
					growth[3] = 103;
					growth[4] = 102;
					growth[5] = 104;
					growth[6] = 102;
					break;

				default:
					break;
			}
		else if (heroStats[hero][8] < 50)
			for (int statIdx = 0; statIdx < 7; statIdx++)
				growth[statIdx] = 101;

		else if (heroStats[hero][8] < 60) {
			for (int statIdx = 0; statIdx < 7; statIdx++)
				growth[statIdx] = 108;

			base = 105;
		} else
			for (int statIdx = 0; statIdx < 7; statIdx++)
				growth[statIdx] = base;
		heroStats[hero][6] = (heroStats[hero][6] * growth[0]) / base;
		heroStats[hero][7] = (heroStats[hero][7] * growth[1]) / base;
		heroStats[hero][2] = (heroStats[hero][2] * growth[2]) / base;
		heroStats[hero][3] = (heroStats[hero][3] * growth[3]) / base;
		heroStats[hero][4] = (heroStats[hero][4] * growth[4]) / base;
		heroStats[hero][9] = (heroStats[hero][9] * growth[5]) / base;
		heroStats[hero][10] = (heroStats[hero][10] * growth[6]) / base;
		for (int slot = 0; slot < 5; slot++)
			applyItemBonus(hero, equipSlots[hero][slot], 1);
		System.out.println("adsfadsfadfasdf");
		// Current values refill to the new maxima.
		heroStats[hero][0] = heroStats[hero][6];
		heroStats[hero][1] = heroStats[hero][7];
	}
	/**
	 * Loads the map named by the argument. It clears triggers and actors, resets the camera unless
	 * a world switch set isPositionRestored, adds the player back, and loads /map plus the name,
	 * reusing the MapView when one exists.
	 */
	boolean enterMap(String name) {
		scriptEngine.triggers.removeAllElements();
		GameScreen.hideScene = false;
		actionCount = 0;
		// The engine is in mode 4 while the map loads and returns to mode 3 at the end.
		scriptEngine.setMode(4);

		cameraY = 0;
		cameraX = 0;

		// releaseActors also clears the shared image cache, so the new map loads its images again.
		releaseActors();

		pendingOpen = false;
		refreshNeeded = false;
		backgroundImage2 = null;

		if (!GameScreen.isPositionRestored) {
			offsetY = 0;
			offsetX = 0;
		}
		cheatEnabled = false;
		actionCount = 0;
		canRide = true;

		mapScript = BattleView.mapScript;
		actors.addElement(player);

		if (map == null)
			map = new MapView("/map" + name, 240, 320, true);
		else
			map.load("/map" + name, false);

		player.refresh();
		
		// canRide was just set to true, so riding is switched back on for the new map when it was
		// active.
		if (canRide && GameScreen.isRiding) {
			System.out.println(" 开飞机~~~");
			setRiding(true);
		}

		scriptEngine.setMode(3);
		// The flag is cleared so later map loads centre from zero again.
		GameScreen.isPositionRestored = false;

		return true;
	}
	/**
	 * Runs on the platform's event thread and only records the key in KeyInput. The game thread
	 * reads it on its next handleKeys.
	 */
	public void keyPressed(int keyCode) {
		KeyInput.onKeyDown(keyCode);
		KeyInput.update();
	}
	/**
	 * The release waits for the run loop through releasePending. In state 3 the scroll direction
	 * stops at once.
	 */
	public void keyReleased(int keyCode) {
		releasePending = true;
		releasedKey = keyCode;
		if (screenState == 3)
			scrollDirection = 0;
	}
	/**
	 * KeyInput index 9 is the left soft key. During auto-fight it counts only on the pause screen.
	 */
	public static boolean isLeftSoftPressed() {
		if (KeyInput.isKeyPressed(9, true) && (!autoFight || screenState == 126)) {
			return true;
		} else {
			return false;
		}
	}
	public static boolean isRightSoftPressed() {
		if (KeyInput.isKeyPressed(10, true) && (!autoFight || screenState == 126))
			return true;
		else
			return false;
	}
	/**
	 * Confirm accepts the left soft key, index 4, and index 16 (the 5 key in the exchange digit
	 * map).
	 */
	public static boolean isConfirmPressed() {
		if ((isLeftSoftPressed()) || KeyInput.isKeyPressed(4, true) || KeyInput.isKeyPressed(16, true)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Up accepts index 0 or index 13 (the 2 key). Like the other direction helpers it ignores keys
	 * during auto-fight.
	 */
	public static boolean isUpPressed() {
		if ((KeyInput.isKeyPressed(0, true) || KeyInput.isKeyPressed(13, true)) && !autoFight) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Down accepts index 1 or index 19 (the 8 key).
	 */
	public static boolean isDownPressed() {
		if ((KeyInput.isKeyPressed(1, true) || KeyInput.isKeyPressed(19, true)) && !autoFight) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Left accepts index 2 or index 15 (the 4 key).
	 */
	public static boolean isLeftPressed() {
		if ((KeyInput.isKeyPressed(2, true) || KeyInput.isKeyPressed(15, true)) && !autoFight) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Right accepts index 3 or index 17 (the 6 key).
	 */
	public static boolean isRightPressed() {
		if ((KeyInput.isKeyPressed(3, true) || KeyInput.isKeyPressed(17, true)) && !autoFight) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Index 20 is the 9 key, used to toggle riding.
	 */
	public static boolean isKey9Pressed() {
		if (KeyInput.isKeyPressed(20, true) && !autoFight)
			return true;
		else
			return false;
	}
    int animTick;
    int prevCursor;
    int posX;
    int shopCategory;
    // Handles key input for the current screen state.
    void handleKeys() {
        // With no input only the map idle counter runs. At 50 idle frames areaNameOffset becomes
        // minus the text width, which puts the area name just off the right edge so renderFrame
        // slides it back in.
        if (!KeyInput.hasInput()) {
            if (screenState == 18) {
                idleTicks++;
                if (idleTicks == 50) {
                    areaNameOffset = -smallFont.stringWidth(areaName);
                }
            }
            return;
        }

        // Index 42 during auto-fight sets confirmPending.
        if (autoFight && KeyInput.isKeyPressed(42, true)) {
            if (!confirmPending) {
                confirmPending = true;
            }

        }

        switch (screenState) {
            case 1:
                // Title menu: left and right wrap the cursor over entries 0 to 6.
                if (isLeftPressed()) {
                    prevCursor = titleCursor;
                    titleCursor--;
                    if (titleCursor < 0) {
                        titleCursor = 6;
                    }
                } else if (isRightPressed()) {
                    prevCursor = titleCursor;
                    titleCursor++;
                    if (titleCursor > 6) {
                        titleCursor = 0;
                    }
                }
                if (isConfirmPressed()) {
                    // Entries: 0 new game, 1 load, 2 more games and quit, 3 sound, 4 and 5 the two
                    // introTexts pages, 6 the exit confirmation in state 34.
                    switch (titleCursor) {
                        case 0: {
                            beginGame(false, 0);
                            break;
                        }
                        case 1:
                            showLoadMenu();
                            break;
                        case 2:
                            GameMidlet.instance.openMoreGames();
                            GameMidlet.quitApp();
                            break;
                        case 3:
                            showSoundMenu();
                            break;
                        case 4:
                        case 5:
                            // Entries 4 and 5 map to introTexts 0 and 1, wrapped to the screen
                            // width less textMargin.
                            textLines = wrapText(introTexts[(titleCursor
                                    - 4)], 240
                                    - textMargin);
                            textScrollY = 0;
                            autoScrollDone = false;
                            scrollDirection = 0;
                            helpFromTitle = true;
                            screenState = 3;
                            break;
                        case 6:
                            lastState = screenState;
                            screenState = 34;
                            break;
                    }
                }
                break;
            case 3:
            case 4:
                handleTextPageInput();
                break;
            case 5:
                // Load list: the menu handles its own keys, and the right soft key returns to the
                // state that opened it.
                loadSlotMenu.update();

                if (isRightSoftPressed()) {
                    screenState = lastState;
                    if (screenState == 7) {
                        this.updateMenuState();
                    }
                }
                break;
            case 6:
                // Save list: keys go to the overwrite popup while it is up, otherwise to the slot
                // list.
                if (confirmingOverwrite) {
                    overwriteMenu.update();
                } else {
                    saveSlotMenu.update();
                }
                if (isRightSoftPressed()) {
                    screenState = lastState;
                    if (screenState == 7) {
                        this.updateMenuState();
                    }
                }
                break;
            case 7:
                updateGameMenu();
                break;
            case 8:
                if (isRightSoftPressed()) {
                    screenState = 18;
                    closeQuestList();
                }
                break;
            case 9:
            case 10:
                if (isConfirmPressed()) {
                    // The first confirm finishes the current page at once: stage 2 shows both
                    // lines, or stage 1 when one line remains. The next confirm turns two lines on
                    // or closes. With 5 lines, pages start at 0, 2 and 4, and confirming on the
                    // page at 4 closes.
                    if (!pageComplete) {
                        pageComplete = true;
                        if (dialogLines.length - dialogLineIndex >= 2) {
                            typingStage = 2;
                        } else {
                            typingStage = 1;
                        }
                    } else {
                        if (dialogLineIndex < (dialogLines.length - 2)) {
                            pageComplete = false;
                            dialogLineIndex += 2;
                            typingStage = 0;
                            charIndex = 0;
                        } else {
                            lastState = 10;
                            // Outside play mode the script that opened the dialog resumes.
                            if (BattleView.mode != 5) {
                                scriptEngine.setMode(3);
                            }
                            screenState = 18;
                            portraitImage = null;
                            speakerActor = null;
                            bubbleTicks = 0;
                            System.gc();
                        }
                    }
                }
                break;
            case 11:
                if (isConfirmPressed()) {
                    closeOverlay();
                }
                break;
            case 15:
                battleScene.handleInput();
                break;
            case 18:
                // Map play: each direction key sets facing and its held flag. With autoWalk on, a
                // second direction pressed while another is held ends the method early.
                idleTicks = 0;
                if (BattleView.mode == 5) {
                    if (isUpPressed()) {
                        if (autoWalk && (downHeld||leftHeld||rightHeld)) {
                            return;
                        } else {
                            player.setDirection(0);
                            upHeld = true;
                        }
                    }
                    if (isDownPressed()) {
                        if (autoWalk && (upHeld||leftHeld||rightHeld)) {
                            return;
                        } else {
                            player.setDirection(1);
                            downHeld = true;
                        }
                    }
                    if (isLeftPressed()) {
                        if (autoWalk && (downHeld||upHeld||rightHeld)) {
                            return;
                        } else {
                            player.setDirection(2);
                            leftHeld = true;
                        }
                    }
                    if (isRightPressed()) {
                        if (autoWalk && (downHeld||leftHeld||upHeld)) {
                            return;
                        } else {
                            player.setDirection(3);
                            rightHeld = true;
                        }
                    }

                    // The 9 key toggles riding only with a mount, and shows a message where riding
                    // is not allowed.
                    if (isKey9Pressed()) {
                        if (!hasMount) {
                            return;
                        }
                        if (!canRide) {
                            scriptEngine.showMessage("这里不能骑马！", 0, true, false);
                            return;
                        }

                        if (isRiding) {
                            System.out.println(" 降落~~~");
                            setRiding(false);
                        } else {
                            System.out.println(" 开飞机~~~");
                            setRiding(true);
                        }
                    }
                    // The left soft key opens the current world's menu. Each respawning enemy
                    // stores the time now, and closing the menu turns that into the time spent
                    // paused.
                    if (isLeftSoftPressed()) {
                        if (inMiniGame) {
                            scriptEngine.showMessage("小游戏途中禁止调用菜单", 0, true, false);
                            return;
                        } else {
                            if (world == 1) {
                                openGameWorldMenu();
                            } else {
                                openRealWorldMenu();
                            }
                        }
                        for (int i = 0; i < respawningEnemies.size(); i++) {
                            Actor sprite = (Actor) respawningEnemies.elementAt(i);
                            sprite.extraTime = System.currentTimeMillis();
                        }
                        screenState = 7;
                        break;
                    }
                    // The right soft key opens the quest list in the real world and the system tab
                    // of the menu in the game world.
                    if (isRightSoftPressed()) {
                        if (world == 0) {
                            openQuestList();
                        } else {
                            if (inMiniGame) {
                                scriptEngine.showMessage("小游戏途中禁止调用菜单", 0, true, false);
                                return;
                            } else {
                                openGameWorldMenu();
                                menuTab = 5;
                            }
                        }
                    }

                    // Confirm after a bump runs the script of the actor in blockerName. A blocker
                    // in state 8 is set to face up and state 5 first, and in play mode it turns to
                    // face the player unless its y is 133.
                    if (isConfirmPressed() && (bumpedByActor||blockedByNpc)) {
                        Actor blocker = scriptEngine.findActor(blockerName);
                        if (blocker != null) {
                            if (blocker.state == 8 && blocker.name == blockerName) {
                                blocker.setDirection(0);
                                blocker.state = 5;
                            }
                            if (blocker.script != null) {
                                if (BattleView.mode == 5) {
                                    if (blocker.y != 133) {
                                        blocker.setDirection(blocker.directionTo(
                                                player.x, player.y,
                                                player.direction));
                                    }
                                }
                                scriptEngine.runScript(blocker.script);
                            }
                        }
                    }
                }
                break;
            case 24:
                // The intro overlay can be skipped only when it has no timeout.
                if (isRightSoftPressed() && autoCloseTime <= 0) {
                    closeOverlay();
                }
                break;
            case 25:
                if (isRightSoftPressed()) {
                    closeOverlay();
                }
                break;
            case 26:
                if (isRightSoftPressed()) {
                    // Skipping the credits does the same cleanup as their natural end in
                    // updateFrame.
                    screenState = lastState;
                    creditsImage = null;
                    creditLines = null;
                    this.creditsScroll = 0;
                    this.scriptEngine.setMode(3);
                }
                break;
            case 27:
                handleTipKeys(tipIndex);
                break;
            case 33:
                // Sound menu: leaving goes to the title when it was opened from the splash
                // (lastState 0 or -1), otherwise back to where it came from.
                if (isRightSoftPressed() || isConfirmPressed()) {
                    soundMenu = null;
                    if (lastState == 0 || lastState == -1) {
                        enterTitleScreen();
                    } else {
                        screenState = lastState;
                        if (screenState == 7) {
                            this.updateMenuState();
                        }
                    }
                }

                // Since soundMode takes only 0 and 1, both key pairs toggle it. Turning on starts
                // the title tune, turning off closes the player, and each change is saved at once.
                if (isRightPressed() || isUpPressed()) {
                    if (soundMode < 1) {
                        soundMode++;
                        if (soundMode != 0) {
                            playMusic(1);
                        } else {
                            music.stop();
                            music.play();
                        }
                    } else {
                        soundMode = 0;
                        music.close();
                        music = null;
                    }
                    saveSoundSetting();
                    updateSoundLabel();
                }

                if (isLeftPressed() || isDownPressed()) {
                    if (soundMode > 0) {
                        soundMode--;
                        if (soundMode > 0) {
                            music.stop();
                            music.play();
                        } else {
                            music.close();
                            music = null;
                        }
                    } else {
                        soundMode = 1;
                        playMusic(1);
                    }
                    saveSoundSetting();
                    updateSoundLabel();
                }
                break;
            case 34:
                if (isRightSoftPressed()) {
                    // Exit confirmation: the right soft key (labelled yes) goes to state 35, and
                    // confirm returns to the title.
                    screenState = 35;
                }

                if (isConfirmPressed()) {
                    screenState = 1;
                    bgImage = null;
                }
                break;
            case 35:
                // In state 35 confirm opens the more-games link and quits, and the right soft key
                // sets exitReady, which ends the run loop.
                if (isConfirmPressed()) {
                    GameMidlet.instance.openMoreGames();
                    GameMidlet.quitApp();
                }
                if (isRightSoftPressed()) {
                    exitReady = true;
                }
                break;
            case 36:
                if (isRightSoftPressed()) {
                    screenState = 1;
                    bgImage = null;
                }
                if (isConfirmPressed()) {
                    screenState = 35;
                    bgImage = null;
                }
                break;
            case 38:
                // Sound prompt: the right soft key chooses off and the left chooses on, and both
                // go on to the logo animation.
                if (isRightSoftPressed()) {
                    soundMode = 0;
                    screenState = 37;
                }
                if (isLeftSoftPressed()) {
                    soundMode = 1;
                    screenState = 37;
                }
                break;
            case 39:
                // Return-to-title confirmation: back resumes play and turns the stored respawn
                // times into paused time, and confirm tears down the scene with exitScene(0).
                if (isRightSoftPressed()) {
                    screenState = 18;
                    for (int i = 0; i < respawningEnemies.size(); i++) {
                        Actor sprite = (Actor) respawningEnemies.elementAt(i);
                        sprite.extraTime = System.currentTimeMillis() - sprite.extraTime;
                    }
                    bgImage = null;
                }

                if (isConfirmPressed()) {
                    bgImage = null;
                    Painter.freeMemory();
                    exitScene(0);
                }
                break;
            case 101:
                // The choice popup can be cancelled only when it was opened from one of these
                // states.
                choiceMenu.update();

                if (isRightSoftPressed()
                        && (lastState == 10 || lastState == 112 || lastState == 111 || lastState == 109)) {
                    choiceMenu = null;
                    screenState = 18;
                }
                break;
            case 109:
                // Shop mode menu: back returns to play.
                shop.modeMenu.update();
                if (isRightSoftPressed()) {
                    shop.modeMenu = null;
                    screenState = 18;
                }
                break;
            case 110:
                // Purchase confirmation: sends the request and applies the bought bonus
                if (isLeftSoftPressed()) {
                    screenState = 124;
                    // bossState picks the bonus bought. Each case goes to state 18 and shows a
                    // message when sendMessage returns false. bossPhase, anchorYOffset and
                    // attackScale record tier 1 or 2 of their bonus.
                    switch (this.bossState) {
                        case 0:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                screenState = 18;
                                this.bossPhase = 1;
                                scriptEngine.showMessage("经验已调整为初始设定值的2倍，请继续游戏", 0, true, false);
                            } else {
                                screenState = 18;
                                scriptEngine.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 1:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                screenState = 18;
                                this.bossPhase = 2;
                                scriptEngine.showMessage("经验已调整为初始设定值的5倍，请继续游戏", 0, true, false);
                            } else {
                                screenState = 18;
                                scriptEngine.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 2:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                screenState = 18;
                                this.anchorYOffset = 1;
                                scriptEngine.showMessage("金钱掉落已调整为初始设定值的2倍，请继续游戏", 0, true, false);
                            } else {
                                screenState = 18;
                                scriptEngine.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 3:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                screenState = 18;
                                this.anchorYOffset = 2;
                                scriptEngine.showMessage("金钱掉落已调整为初始设定值的5倍，请继续游戏", 0, true, false);
                            } else {
                                screenState = 18;
                                scriptEngine.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 4:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                screenState = 18;
                                this.exportDone = true;
                                scriptEngine.showMessage("游戏已经可以即时存档，请继续游戏", 0, true, false);
                            } else {
                                screenState = 18;
                                scriptEngine.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 5:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                screenState = 18;
                                this.attackScale = 1;
                                scriptEngine.showMessage("战力获得以调整为初始设定2倍，请继续游戏", 0, true, false);
                            } else {
                                screenState = 18;
                                scriptEngine.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 6:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                screenState = 18;
                                this.attackScale = 2;
                                scriptEngine.showMessage("战力获得以调整为初始设定5倍，请继续游戏", 0, true, false);
                            } else {
                                screenState = 18;
                                scriptEngine.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 7:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                screenState = 18;
                                for (int i = 0; i < heroes.size(); i++) {
                                    levelUp(((HeroData) heroes.elementAt(i)).heroId);
                                    levelUp(((HeroData) heroes.elementAt(i)).heroId);
                                }
                                scriptEngine.showMessage("全角色等级提升2级，请继续游戏", 0, true, false);
                            } else {
                                screenState = 18;
                                scriptEngine.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 8:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                screenState = 18;
                                for (int i = 0; i < 5; i++) {
                                    int offset = 0;
                                    int itemId = Painter.randomInt(0, 47);
                                    scriptEngine.addItem(itemId, 1, false);
                                }
                                scriptEngine.showMessage("已成功购买《骑士》幸福大礼包，得到5样物品请查收", 0, true, false);
                            } else {
                                screenState = 18;
                                scriptEngine.showMessage("发送失败,请重试！", 0, true, false);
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

                                battleScene.resetBattle();
                            } else {
                                screenState = 18;
                                scriptEngine.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 10: case 11: case 12: case 13: case 14: case 15:
                        case 16:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {

                            } else {
                                screenState = 18;
                                scriptEngine.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 17:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                screenState = 18;

                                this.hasSaveFlag = true;
                            } else {
                                screenState = 18;
                                scriptEngine.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                        case 18:
                            if (ServerClient.sendMessage(this.saveName, this.mapName, this.sendContent)) {
                                screenState = 18;

                                scriptEngine.addGold(20000, false);
                            } else {
                                screenState = 18;
                                scriptEngine.showMessage("发送失败,请重试！", 0, true, false);
                            }
                            break;
                    }
                }
                // Back returns to the battle for case 9 and to the product list (state 115) for
                // the rest.
                if (isRightSoftPressed()) {
                    if (bossState == 9) {
                        screenState = 15;
                        return;
                    } else {
                        screenState = 115;
                    }
                }
                // Up and down scroll the description page, keeping fxCount between 0 and fxY.
                if (isUpPressed() && fxCount > 0) {
                    fxCount--;
                }
                if (isDownPressed() && fxCount < fxY) {
                    fxCount++;
                }
                break;
            case 111:
                // Back from the item detail reopens the item list.
                if (isRightSoftPressed()) {
                    shop.detailMenu = null;
                    shop.itemMenu.open();
                    screenState = 112;
                }
                if (shop.detailMenu != null) {
                    shop.detailMenu.update();
                }
                break;
            case 112:
                // Quantity picker: left lowers buyCount to no less than 0. Right raises it, capped
                // by the unequipped count when selling, and in buy mode it steps back and sets
                // notEnoughMoney when the total would pass coins. With 100 coins and a price of 30
                // it stops at 3.
                if (!quantityDialogOpen) {
                    shop.itemMenu.update();
                } else {
                    if (isLeftPressed()) {
                        buyCount--;
                        if (buyCount < 0) {
                            buyCount = 0;
                        }
                    }
                    if (isRightPressed()) {
                        buyCount++;
                        if (shop.mode != 0) {
                            if (buyCount > availableCounts[shopItemIds[shop.selectedItem]]) {
                                buyCount = availableCounts[shopItemIds[shop.selectedItem]];
                            }
                        } else {
                            if ((this.coins - shopPrices[shop.selectedItem]
                                    * buyCount) < 0) {
                                buyCount--;
                                this.notEnoughMoney = true;
                            }
                        }
                    }
                    shop.itemMenu.update();
                }

                if (isRightSoftPressed()) {
                    // Back from the item list drops it, resets the quantity and reopens the mode
                    // menu.
                    shop.itemMenu = null;
                    buyCount = 0;
                    shop.modeMenu.open();
                    screenState = 109;
                }
                break;
            case 114:
                // Product list (state 114): back returns to play.
                equipMenu.update();
                if (isRightSoftPressed()) {
                    equipMenu = null;
                    screenState = 18;
                }
                break;
            case 115:
                // Product detail (state 115): shop.confirmSms runs first with the chosen row, then
                // shopCategory decides what the row means. In most categories row 1 shows a
                // description and row 2 goes back to the list.
                if (isConfirmPressed()) {
                    int selectedIndex = helpMenu2.getSelectedIndex();
                    shop.confirmSms(selectedIndex);
                    switch (shopCategory) {
                        case 1:
                            switch (selectedIndex) {
                                case 1:
                                    if (bossPhase == 0) {
                                        scriptEngine.showMessage("发送一条短信将战斗获得的经验值调整为初始设定值的2倍！", 0, true, false);
                                    } else if (bossPhase == 1) {
                                        scriptEngine.showMessage("发送一条短信将战斗获得的经验值调整为初始设定值的5倍！", 0, true, false);
                                    }
                                    break;
                                case 2:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 2:
                            switch (selectedIndex) {
                                case 1:
                                    if (anchorYOffset == 0) {
                                        scriptEngine.showMessage("发送一条短信将战斗获得的金钱调整为初始设定值的2倍！", 0, true, false);
                                    } else if (anchorYOffset == 1) {
                                        scriptEngine.showMessage("发送一条短信将战斗获得的金钱调整为初始设定值的5倍！", 0, true, false);
                                    }
                                    break;
                                case 2:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 3:
                            switch (selectedIndex) {
                                case 1:
                                    scriptEngine.showMessage("发送一条短信将获得的即时存档的功能！", 0, true, false);
                                    break;
                                case 2:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 4:
                            switch (selectedIndex) {
                                case 1:
                                    if (attackScale == 0) {
                                        scriptEngine.showMessage("发送一条短信将战斗获得的战力调整为初始设定值的2倍！", 0, true, false);
                                    } else if (attackScale == 1) {
                                        scriptEngine.showMessage("发送一条短信将战斗获得的战力调整为初始设定值的5倍！", 0, true, false);
                                    }
                                    break;
                                case 2:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 5:
                            switch (selectedIndex) {
                                case 1:
                                    scriptEngine.showMessage("发送一条短信将全体角色等级提升2级", 0, true, false);
                                    break;
                                case 2:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 6:
                            switch (selectedIndex) {
                                case 1:
                                    scriptEngine.showMessage("购买《骑士》幸福大礼包，随机获得5件物品道具", 0, true, false);
                                    break;
                                case 2:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 7:
                            switch (selectedIndex) {
                                case 6:
                                    scriptEngine.showMessage("购买顶级魔石一颗", 0, true, false);
                                    break;
                                case 7:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 8:
                            switch (selectedIndex) {
                                case 1:
                                    scriptEngine.showMessage("发送一条短信将得到木板2块", 0, true, false);
                                    break;
                                case 2:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 9:
                            switch (selectedIndex) {
                                case 0:
                                    // Category 9 row 0 toggles cheatEnabled only after hasSaveFlag
                                    // was bought, and rewrites the list label at index 9 to match.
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
                                        screenState = 114;
                                    }
                                    break;
                                case 1:
                                    if (hasSaveFlag) {
                                        scriptEngine.showMessage("开启遇敌开关遇到敌人将不会进入战斗，关闭回复正常", 0, true, false);
                                    } else {
                                        scriptEngine.showMessage("发送一条短信购买遇敌开关功能", 0, true, false);
                                    }
                                    break;
                                case 2:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 10:
                            switch (selectedIndex) {
                                case 1:
                                    scriptEngine.showMessage("发送一条短信将得到20000G", 0, true, false);
                                    break;
                                case 2:
                                    helpMenu2 = null;
                                    equipMenu.open();
                                    screenState = 114;
                                    break;
                            }
                            break;
                    }
                }

                if (helpMenu2 != null) {
                    helpMenu2.update();
                }
                if (isRightSoftPressed()) {
                    helpMenu2 = null;
                    equipMenu.open();
                    screenState = 114;
                }
                break;
            case 116:
                if (isConfirmPressed()) {
                    // Post-death menu: row 1 asks the battle to exit and returns to state 15, and
                    // other rows do nothing.
                    switch (bottomPanel.getSelectedIndex()) {
                        case 1:
                            screenState = 15;
                            battleScene.exitBattleLater();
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
                // Pause screen: back closes a story overlay in state 25 first, restores
                // pausedState and restarts the battle tune or the current tune when sound is on.
                if (isRightSoftPressed()) {
                    if (pausedState == 25) {
                        frameCount = 0;
                        closeOverlay();
                    }

                    screenState = pausedState;
                    if (soundMode != 0) {
                        if (inBattle) {
                            playMusic(2);
                            break;
                        }
                        playMusic(1);
                    }
                }
                break;

            default:
                break;
        }
    }
/**
 * Opens the quest list.
 */
void openQuestList() {
    screenState = 8;
    if (frameImage == null) {
        frameImage = loadImage("menuborder1", 4, null);
    }
    // The quest list reuses currentDialog as its text box, and closeQuestList releases it.
    currentDialog = new Dialog("                   ", 95, 165, smallFont.getHeight(), 1, smallFont);
    int count = 0;

    // Count taken quests
    for (int idx = 0; idx < mainQuestStates.length; idx++) {
        if (mainQuestStates[idx] != 0) {
            count++;
        }
    }
    // The title list built here is local and not kept. Only activeMainQuests, the descriptions of
    // every quest with a non-zero state, reaches the paint code, which shows its first entry.
    if (count == 0) {
        String[] titles = new String[1];
        titles[0] = "\u6ca1\u6709\u4efb\u52a1";
    } else {
        String[] titles = new String[count];
        count = 0;
        
        // Titles take states 1 and 2 while descriptions take any non-zero state. The two lists
        // line up whenever states are only 0, 1 or 2.
        for (int idx = 0; idx < mainQuestStates.length; idx++) {
            if (mainQuestStates[idx] == 1) {
                titles[count] = mainQuestTitles[idx];
                count++;
            }
            if (mainQuestStates[idx] == 2) {
                titles[count] = mainQuestTitles[idx];
                count++;
            }
        }
        count = 0;
        activeMainQuests = null;
        activeMainQuests = new String[titles.length];

        for (int idx = 0; idx < mainQuestStates.length; idx++) {
            if (mainQuestStates[idx] != 0) {
                activeMainQuests[count] = mainQuestDescs[idx];
                count++;
            }
        }
    }
}
/**
 * Releases what the quest list used.
 */
void closeQuestList() {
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
        // The mode menu sets buy or sell and lists the items for that mode.
        if (((Menu2) source) == shop.modeMenu) {
            shop.mode = choice;
            shop.showItems();
        } else if (((Menu2) source) == shop.itemMenu) {
            // The first confirm on an item opens the quantity picker, and the second completes the
            // trade with buyCount.
            shop.selectedItem = shop.itemMenu.getSelectedIndex();
            shop.detailMenu = null;
            screenState = 112;
            if (quantityDialogOpen == false) {
                quantityDialogOpen = true;
            } else {
                if (shop.mode == 0) {
                    // Buying checks the whole price first, then pays and adds one item per unit.
                    // Three units at 30 cost 90 in three addGold calls.
                    if (coins - shopPrices[shop.selectedItem] * buyCount < 0) {
                        scriptEngine.showMessage("\u771f\u9057\u61be\uff0c\u94b1\u4e0d\u591f\uff01", 0, true, false);
                        quantityDialogOpen = false;
                        buyCount = 0;
                    } else {
                        for (int i = 0; i < buyCount; i++) {
                            scriptEngine.addGold(-shopPrices[shop.selectedItem], false);
                            scriptEngine.addItem(shopItemIds[shop.selectedItem], 1, false);
                        }
                        if (buyCount != 0) {
                            scriptEngine.showMessage("\u8d2d\u4e70\u6210\u529f\uff01", 0, true, false);
                        }
                        quantityDialogOpen = false;
                        buyCount = 0;
                    }
                } else {
                    // Selling pays the price for each unit and lowers the owned count, then
                    // rebuilds the list because the counts changed.
                    for (int i = 0; i < buyCount; i++) {
                        scriptEngine.addGold(shopPrices[shop.selectedItem], false);
                        itemCounts[shopItemIds[shop.selectedItem]]--;
                    }
                    if (buyCount != 0) {
                        scriptEngine.showMessage("\u5356\u51fa\u6210\u529f\uff01", 0, true, false);
                    }
                    quantityDialogOpen = false;
                    buyCount = 0;
                    shop.showItems();
                }
            }
        } else if (((Menu2) source) == equipMenu) {
            shop.openProduct(choice);
        } else if (((Menu2) source) == loadSlotMenu) {
            // Loading happens only for a slot that holds a save. Menus and actors are released
            // before beginGame restores it.
            if (hasSave(choice)) {
                releaseMenuImages();
                loadSlotMenu = null;
                releaseActors();
                beginGame(true, choice);
            }
        } else if ((Menu2) source == overwriteMenu) {
            // Row 0 of the overwrite popup saves to the highlighted slot, and row 1 returns to the
            // slot list.
            if (choice == 0) {
                saveGame(saveSlotMenu.selected);
                releaseMenuImages();
            } else {
                confirmingOverwrite = false;
                saveSlotMenu.open();
            }
        } else if ((Menu2) source == saveSlotMenu) {
            // An empty slot is saved at once, while a full one first asks through a two-row popup.
            // Store errors print and abort.
            RecordStore file = null;
            int numRecords;

            try {
                file = RecordStore.openRecordStore("zongheng" + choice, true);
                numRecords = file.getNumRecords();
                file.closeRecordStore();
            } catch (RecordStoreFullException e) {
                e.printStackTrace();
                return;
            } catch (RecordStoreNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (RecordStoreException e) {
                e.printStackTrace();
                return;
            }

            if (numRecords <= 0) {
                saveGame(choice);
                releaseMenuImages();
                return;
            } else {
                confirmingOverwrite = true;
                String[] labels = {"\u786e\u5b9a\u8986\u76d6\u5b58\u6863", "\u53d6\u6d88\u8986\u76d6\u5b58\u6863"};
                overwriteMenu = new Menu2(null, labels, 0, 40, labels.length, 1, 130);
                overwriteMenu.layout();
                overwriteMenu.popup = true;
            }
        } else if (((Menu2) source) == choiceMenu) {
            // The selection is stored in the optionIndex variable before choiceScript runs, so the
            // script can branch on it.
            int selected = choiceMenu.getSelectedIndex();
            choiceMenu = null;
            screenState = 18;
            BattleView.setVariable("optionIndex", selected);
            scriptEngine.runScript(choiceScript);
        } else if (((Menu2) source) == battlePanel) {
            // Equip confirmation from battlePanel: the candidate is worn only when the hero's
            // level reaches the item's stat 6.
            int heroId = ((HeroData) heroes.elementAt(heroIndex)).heroId;
            battlePanel = null;
            screenState = 7;
            switch (choice) {
                case 0:
                    if (menuTab == 1) {
                        if (heroStats[heroId][8] >= getItemStat(candidateItems[candidateIndex], 6)) {
                            // The old item's bonus comes off before the new one goes on, so the
                            // stats do not count both.
                            applyItemBonus(heroId, equipSlots[heroId][slotIndex], -1);
                            equipSlots[heroId][slotIndex] = candidateItems[candidateIndex];
                            applyItemBonus(heroId, equipSlots[heroId][slotIndex], 1);
                        } else {
                            scriptEngine.showMessage("\u7b49\u7ea7\u4e0d\u8db3\u65e0\u6cd5\u88c5\u5907", 0, true, false);
                        }
                        candidateItems = null;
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
 * Handles the keys of the tip screen (state 27).
 */
void handleTipKeys(int tip) {
    if (isConfirmPressed()) {
        // Confirm closes the tip. Some tips chain to another (2 leads to 6, 4 to 7), and some open
        // the menu tab they describe when the player is in the matching world.
        switch (tip) {
            case 0:
                screenState = lastState;
                menuBgImage = null;
                break;
            case 1:
                if (world != 1) {
                    screenState = lastState;
                } else {
                    BattleView.mode = 3;
                    openGameWorldMenu();
                    menuTab = 5;
                    systemCursor = 0;
                    focused = true;
                }
                break;
            case 2:
                showTip(6);
                break;
            case 3:
                if (world != 0) {
                    screenState = lastState;
                } else {
                    openRealWorldMenu();
                    menuTab = 0;
                }
                break;
            case 4:
                showTip(7);
                break;
            case 5:
                if (world != 0) {
                    screenState = lastState;
                } else {
                    openRealWorldMenu();
                    menuTab = 1;
                }
                break;
            case 6:
            case 7:
                screenState = 18;
                menuBgImage = null;
                break;
            default:
                screenState = 18;
                break;
        }
    }
    // fightBorder is released after each key pass, and drawTip loads it again the next time it
    // draws.
    BattleScene.fightBorder = null;
}
/**
 * Closes the current overlay and returns to the previous state.
 */
void closeOverlay() {
    // A battle skill menu waiting underneath is reopened and marked for redraw.
    if (battleScene.skillMenu != null) {
        battleScene.skillMenu.open();
        battleScene.skillMenu.dirty = true;
    }
    messageMenu = null;
    shownTime = 0;
    // Outside battle the script engine resumes.
    if (!inBattle) {
        scriptEngine.setMode(3);
    }
    Painter.freeMemory();
    // Return targets: the shop item list after a buy message, or the mode menu after selling; map
    // play after a save message; otherwise lastState, reopening its menu where one is needed.
    if (lastState == 112) {
        if (shop.mode == 0) {
            screenState = 112;
            shop.itemMenu.open();
            if (notEnoughMoney) {
                notEnoughMoney = false;
            }
        } else {
            shop.itemMenu = null;
            screenState = 109;
            shop.showItems();
        }
    } else if (lastState == 6) {
        saveSlotMenu = null;
        screenState = 18;
    } else {
        System.out.println("b_PreState" + lastState);
        screenState = lastState;
        if (lastState == 115) {
            helpMenu2.open();
        }
        switch (lastState) {
            case 125:
                overlayPanel.open();
                break;
            case 111:
                shop.detailMenu.open();
                break;
        }
    }
    frameCount = 0;
    dialogLineIndex = 0;
}
/**
 * Reads the label of the given save slot into saveNames.
 */
public void readSaveLabel(int slot) {
    try {
        RecordStore file = RecordStore.openRecordStore("zongheng" + slot, true);

        // An empty slot shows a fixed text after the slot label. Otherwise the area name, the
        // first field of the record, follows the label.
        if (file.getNumRecords() <= 0) {
            saveNames[slot] = archiveLabels[slot] + " " + "\u6ca1\u6709\u5b58\u6863";
            file.closeRecordStore();
        } else {
            byte[] record = file.getRecord(1);
            ByteArrayInputStream stream = new ByteArrayInputStream(record);
            DataInputStream dataStream = new DataInputStream(stream);
            // savedName is overwritten with the slot's area name as a side effect.
            savedName = dataStream.readUTF();
            saveNames[slot] = archiveLabels[slot] + "  " + savedName;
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
/**
 * True when itemId is among findBagItems, which lists only owned items whose stat 2 is above 3.
 * Equipment types (stat 2 of 3 or less) are never found here.
 */
boolean hasItem(int itemId) {
    boolean found = false;
    byte[] items = findBagItems();
    if (items == null) {
        return false;
    }
    for (int i = 0; i < items.length; i++) {
        System.out.println(items[i]);
        if (items[i] == itemId) {
            found = true;
            break;
        }
    }
    return found;
}
/**
 * Uses an item on a hero.
 */
void useItem(int hero, int item) {
    // Stat 2 of 8 marks items that cannot be used.
    if (getItemStat(item, 2) == 8) {
        scriptEngine.showMessage("\u4efb\u52a1\u7269\u54c1\u4e0d\u80fd\u4f7f\u7528\uff01", 0, true, false);
    } else {
        System.out.println("\u4f7f\u7528\u7269\u54c1" + hero + ":" + item + ":" + getItemStat(item, 2));
        // Types 4 and 5 add fixed amounts from stats 7 and 8, and types 6 and 7 add that many
        // percent of the maximum. Stat 7 of 30 with a maximum of 500 restores 150.
        if (getItemStat(item, 2) == 4 || getItemStat(item, 2) == 5) {
            heroStats[hero][0] += getItemStat(item, 7);
            heroStats[hero][1] += getItemStat(item, 8);
        }
        if (getItemStat(item, 2) == 6 || getItemStat(item, 2) == 7) {
            heroStats[hero][0] += getItemStat(item, 7) * heroStats[hero][6] / 100;
            heroStats[hero][1] += getItemStat(item, 8) * heroStats[hero][7] / 100;
        }
        // Current values are then capped at their maxima.
        if (heroStats[hero][0] > heroStats[hero][6]) {
            heroStats[hero][0] = heroStats[hero][6];
        }
        if (heroStats[hero][1] > heroStats[hero][7]) {
            heroStats[hero][1] = heroStats[hero][7];
        }
        if (!inBattle) {
            screenState = 7;
        }
        // The count drops by one. When it reaches zero the bag is listed again and slotIndex
        // pulled back inside it.
        itemCounts[item]--;
        if (itemCounts[item] <= 0) {
            bagItems = findBagItems();
            if (bagItems != null && slotIndex > bagItems.length - 1) {
                slotIndex = (byte) (bagItems.length - 1);
            }
        }
    }
}
/**
 * Counts the items that no hero has equipped.
 */
void countAvailableItems() {
    for (int idx = 0; idx < availableCounts.length; idx++) {
        availableCounts[idx] = itemCounts[idx];
    }
    // Four heroes by the first five slots. Each equipped copy takes one away, so an item worn by
    // two heroes shows two fewer.
    for (int idx = 0; idx < 4; idx++) {
        for (int slot = 0; slot < 5; slot++) {
            if (equipSlots[idx][slot] >= 0) {
                availableCounts[equipSlots[idx][slot]]--;
            }
        }
    }
}
/**
 * Releases the menu images.
 */
void releaseMenuImages() {
    // menuTab resets as well, so the next menu opens on its first tab.
    menuTab = 0;
    frameHeadImage = null;
    attributeItemImage = null;
    footerImage = null;
    borderEdge = null;
    iconBase = null;
    iconBar = null;
    menuBgImage = null;
    menuItemBgImage = null;
    arrowImage = null;
    iconBook = null;
    bannerImage = null;
    tabTitlesImage = null;
    menuItemBImage = null;
    tabIconsFocusImage = null;
    tabIconsImage = null;
    faceImage = null;
    frameImage = null;
    helpTwoImage = null;
    girlNamesImage = null;
    corn1Image = null;
    changeRoleImage = null;
    systemMenuImage = null;
    fontImage = null;
    itemIconL = null;
    cursorLeft = null;
    cursorRight = null;
    moneyDigitsImage = null;
    gridImage = null;
    cursorImage = null;
    buttonImage = null;
    buttonHighlight = null;
    tabIconsFocusImage = null;
    tabIconsImage = null;
    cardFrame = null;
    Painter.freeMemory();
}
/**
 * Loads the real-world menu images only when missing, then opens state 7 on tab 0 for the first
 * party member. lastState 18 makes closing return to play.
 */
void openRealWorldMenu() {
    if (frameHeadImage == null) {
        frameHeadImage = loadImage("framehead", 4, null);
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
    if (menuItemBgImage == null) {
        menuItemBgImage = loadImage("menuitembg", 4, null);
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
    if (tabTitlesImage == null) {
        tabTitlesImage = loadImage("menuoption", 4, null);
    }
    if (tabIconsFocusImage == null) {
        tabIconsFocusImage = loadImage("menuoption2", 4, null);
    }
    if (tabIconsImage == null) {
        tabIconsImage = loadImage("menuoption3", 4, null);
    }
    if (menuItemBImage == null) {
        menuItemBImage = loadImage("menuitemb", 4, null);
    }
    if (bannerImage == null) {
        bannerImage = loadImage("menubot", 4, null);
    }
    if (systemMenuImage == null) {
        systemMenuImage = loadImage("system", 4, null);
    }
    if (frameImage == null) {
        frameImage = loadImage("menuborder1", 4, null);
    }
    if (helpTwoImage == null) {
        helpTwoImage = loadImage("helptwo", 4, null);
    }
    if (girlNamesImage == null) {
        girlNamesImage = loadImage("name2", 4, null);
    }
    if (emptySlotImage == null) {
        emptySlotImage = loadImage("wenhao", 4, null);
    }
    if (fontImage == null) {
        fontImage = loadImage("num1", 4, null);
    }
    if (moneyDigitsImage == null) {
        moneyDigitsImage = loadImage("num5", 4, null);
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
    // New list and hero menus and a blank dialog are made each time the menu opens.
    listMenu = new Menu2(null, null, 0, 0, 1, 1, 10);
    heroMenu = new Menu2(null, null, 0, 0, 1, 1, 10);
    currentDialog = new Dialog("                   ", 95, 165, smallFont.getHeight(), 1, smallFont);
    focused = false;
    showingMainQuests = true;
    lastState = 18;
    screenState = 7;
    menuTab = 0;
    heroIndex = 0;
    systemCursor = 0;
}
/**
 * Same steps as the real-world menu, with the game-world images (faces, item grid, role switch).
 * systemCursor keeps its value.
 */
void openGameWorldMenu() {
    if (frameHeadImage == null) {
        frameHeadImage = loadImage("framehead", 4, null);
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
    if (menuItemBgImage == null) {
        menuItemBgImage = loadImage("menuitembg", 4, null);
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
    if (tabTitlesImage == null) {
        tabTitlesImage = loadImage("menuoption", 4, null);
    }
    if (tabIconsFocusImage == null) {
        tabIconsFocusImage = loadImage("menuoption2", 4, null);
    }
    if (tabIconsImage == null) {
        tabIconsImage = loadImage("menuoption3", 4, null);
    }
    if (menuItemBImage == null) {
        menuItemBImage = loadImage("menuitemb", 4, null);
    }
    if (bannerImage == null) {
        bannerImage = loadImage("menubot", 4, null);
    }
    if (systemMenuImage == null) {
        systemMenuImage = loadImage("system", 4, null);
    }
    if (faceImage == null) {
        faceImage = loadImage("name1", 4, null);
    }
    if (frameImage == null) {
        frameImage = loadImage("menuborder1", 4, null);
    }
    if (girlNamesImage == null) {
        girlNamesImage = loadImage("name2", 4, null);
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
    listMenu = new Menu2(null, null, 0, 0, 1, 1, 10);
    heroMenu = new Menu2(null, null, 0, 0, 1, 1, 10);
    currentDialog = new Dialog("                   ", 95, 165, smallFont.getHeight(), 1, smallFont);
    focused = false;
    showingMainQuests = true;
    lastState = 18;
    screenState = 7;
    menuTab = 0;
    heroIndex = 0;
}
/**
 * Reads both slot labels, then opens the framed slot list in state 6 and remembers the state to
 * return to.
 */
void showSaveSelect() {
    confirmingOverwrite = false;
    for (int idx = 0; idx < saveNames.length; idx++) {
        readSaveLabel(idx);
    }
    String[] labels = new String[2];
    labels[0] = GameScreen.saveNames[0];
    labels[1] = GameScreen.saveNames[1];
    saveSlotMenu = new Menu2(null, labels, 0, 0, 3, 1, 215);
    saveSlotMenu.slotList = true;
    saveSlotMenu.center();
    saveSlotMenu.layout();
    saveSlotMenu.open();
    saveSlotMenu.framed = true;
    lastState = screenState;
    screenState = 6;
}
/**
 * Opens the one-row sound menu in state 33 with its label set from soundMode.
 */
void showSoundMenu() {
    soundMenu = new Menu2(null, soundLabels, 0, 0, 1, 1, 110);
    updateSoundLabel();
    soundMenu.framed = true;
    soundMenu.center();
    soundMenu.layout();
    soundMenu.open();
    lastState = screenState;
    screenState = 33;
}
/**
 * Two-row popup in state 116. playerName is reused for a line built around anchorY, which
 * renderFrame draws above the menu.
 */
void showPostDeathMenu() {
    String[] ss = new String[2];
    ss[0] = "\u5373\u65f6\u590d\u6d3b";
    ss[1] = "\u9000\u51fa\u6e38\u620f";
    bottomPanel = new Menu2(null, ss, 0, 40, 2, 1, 100);
    bottomPanel.popup = true;
    bottomPanel.layout();
    screenState = 116;
    playerName = new StringBuffer().append("\u6bcf\u6761\u77ed\u4fe1\u8d44\u8d39").append(anchorY).append("\u5143").toString();
}
/**
 * Reads both slot labels and opens the load list in state 5, remembering the state to return to.
 */
void showLoadMenu() {
    for (int idx = 0; idx < saveNames.length; idx++) {
        readSaveLabel(idx);
    }
    if (lastState == 1) {
        loadSlotMenu = new Menu2(null, saveNames, 0, 0, 2, 1, 215);
    } else {
        loadSlotMenu = new Menu2(null, saveNames, 0, 0, 2, 1, 215);
    }
    loadSlotMenu.framed = true;
    loadSlotMenu.slotList = true;
    loadSlotMenu.center();
    loadSlotMenu.layout();
    loadSlotMenu.open();
    lastState = screenState;
    screenState = 5;
}
/**
 * Popup of optionNames in state 101. onMenuAction hands the pick to choiceScript.
 */
void showOptionMenu() {
    choiceMenu = new Menu2(null, optionNames, 0, 40, optionNames.length, 1, 130);
    choiceMenu.layout();
    choiceMenu.popup = true;
    screenState = 101;
}
/**
 * Lists the unequipped items of the given category that the current hero can wear.
 */
byte[] findUsableItems(int category) {
    countAvailableItems();
    int curHeroId = ((HeroData) heroes.elementAt(heroIndex)).heroId;
    int count = 0;
    byte[] result = null;
    byte[] buf = new byte[itemCounts.length];
    for (int itemIdx = 0; itemIdx < itemCounts.length; itemIdx++) {
        // Only equipment (stat 2 of 3 or less) with an unequipped copy counts. Stat 1 must be the
        // hero id or 99 for any hero, hero id 4 is treated as 0, and category 4 matches items
        // whose stat 2 is -1.
        if (getItemStat(itemIdx, 2) <= 3) {
            if (availableCounts[itemIdx] > 0) {
                if (curHeroId == 4) {
                    curHeroId = 0;
                }
                if ((getItemStat(itemIdx, 1) == curHeroId || getItemStat(itemIdx, 1) == 99) && ((getItemStat(itemIdx, 2) == category && category < 4) || (getItemStat(itemIdx, 2) == -1 && category == 4))) {
                    buf[count] = (byte) itemIdx;
                    count++;
                }
            }
        }
    }
    // Returns null when nothing fits, so callers test for null before listing.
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
void stepActor(Actor actor) {
    if (canMoveUnit(actor)) {
        actor.move(actor.direction);
    } else {
        // randomTurn with chance 1 always picks a different direction, so a blocked actor gets one
        // retry in a new direction.
        randomTurn(actor, 1);
        if (canMoveUnit(actor)) {
            actor.move(actor.direction);
        }
    }
}
    public static String miniGameScript3 = " ";
    /**
     * 按资源类型所在目录加载图片，可附带 .pt 资源；类型 3 的图片会放入缓存。
     *
     * @param name  资源主名
     * @param kind  资源类型（决定目录）
     * @param paletteName 附带的 .pt 资源名，可为 null
     * @return 加载的图片，出错时返回 2x2 的空图
     */
    public static Image loadImage(String name, int kind, String paletteName) {
        Image image = null;
        String imagePath = null, palettePath = null;
        // Names are lower-cased, so paths and cache keys match whatever case the caller used.
        if (name != null) name = name.toLowerCase();
        if (paletteName != null) paletteName = paletteName.toLowerCase();

        try {
            // kind picks the folder: 0 root, 1 gameRes, 2 map, 3 action, 4 ui, 5 fightui, 6 logo.
            switch (kind) {

                case 0:
                    imagePath = "/" + name + ".p";
                    break;

                case 1:
                    imagePath = "/gameRes/" + name + ".p";
                    break;

                case 2:
                    imagePath = "/map" + name;
                    break;

                case 3:
                    imagePath = "/action/" + name + ".p";
                    break;

                case 4:
                    imagePath = "/ui/" + name + ".p";
                    break;

                case 5:
                    imagePath = "/fightui/" + name + ".p";
                    break;

                case 6:
                    imagePath = "/logo/" + name + ".p";
                    break;
            }
            if (paletteName != null) {
                switch (kind) {
                    case 0:
                        palettePath = "/" + paletteName + ".pt";
                        break;

                    case 1:
                        palettePath = "/gameRes/" + paletteName + ".pt";
                        break;

                    case 2:
                        palettePath = "/map" + paletteName + ".pt";
                        break;

                    case 3:
                        palettePath = "/action/" + paletteName + ".pt";
                        break;

                    case 4:
                        imagePath = "/Ui/" + name + ".pt";
                        break;
                }
            }

            String cacheKey = null;
            if (paletteName == null)
                cacheKey = imagePath;
            else
                cacheKey = imagePath + palettePath;
            // A cached key holding null is loaded again and stored. A new key is cached only for
            // kind 3 images, and other kinds are loaded fresh on each call.
            if (cache.containsKey(cacheKey)) {

                image = (Image) cache.get(cacheKey);
                if (image == null) {

                    if (paletteName == null)
                        image = Painter.loadImage(imagePath);
                    else
                        image = Painter.loadImageWithPalette(imagePath, palettePath);
                    cache.put(cacheKey, image);
                }
            } else {
                System.out.println(imagePath + "  asdf fdfd ");
                if (paletteName == null)
                    image = Painter.loadImage(imagePath);
                else image = Painter.loadImageWithPalette(imagePath, palettePath);


                if (kind == 3) cache.put(cacheKey, image);
            }
        } catch (Exception _ex) {
            // On any failure a blank 2 by 2 image is returned, so callers can still measure and
            // draw it.
            _ex.printStackTrace();
            image = Image.createImage(2, 2);
        }
        return image;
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
        // Only when sound is on: the old player stops, the file is picked (1 current tune, 2
        // battle, 3 logo), and the player is created with 1 for the logo tune and -1 for the
        // others.
        if (soundMode > 0) {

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
                    if (battleScene.randomEncounter)
                        fileName = "/zhandou.mid";
                    else
                        fileName = "/zhandou.mid";
                    break;

                case 3:
                    fileName = "/logo.mid";
                    break;
            }
            if (index == 3) {
                music = new Menu(fileName, 1);
            } else
                music = new Menu(fileName, -1);
            music.play();
        }
    }
    /**
     * Caches by path plus the palette array's string form, so only the same array object hits the
     * cache. A cached animation whose images were dropped gets them loaded again through
     * loadImage.
     */
    static Animation loadAnimation(
            String actionName, String[] imageNames, String[] paletteNames) {
        Animation animation = null;
        String path = "/action/" + actionName.toLowerCase() + ".an";
        if (cache.containsKey(path + paletteNames)) {

            animation = (Animation) cache.get(path + paletteNames);
            if (animation.images == null) {

                animation.images = new Image[imageNames.length];
                for (int i = 0; i < imageNames.length; i++) {
                    if (paletteNames == null)
                        animation.images[i] = loadImage(imageNames[i], 3, null);
                    else
                        animation.images[i] = loadImage(imageNames[i], 3, paletteNames[i]);
                }
            }
        } else {
            animation = Animation.load(
                    path, imageNames, paletteNames);
            cache.put(path + paletteNames, animation);
        }
        return animation;
    }
    /**
     * 释放所有角色与缓存资源
     */
    void releaseActors() {
        // Each actor is released before the vector empties. Clearing the cache also drops images
        // shared with animations, so the next map loads them again.
        for (int i = 0; i < actors.size(); i++)
            ((Actor) actors.elementAt(i)).release();

        // 删除所有项
        actors.removeAllElements();

        respawningEnemies.removeAllElements();

        // 删除所有资源
        cache.clear();

        Painter.freeMemory();
    }
    /**
     * 根据状态绘制菜单栏
     */
    void drawSoftKeys(Graphics g) {
        leftSoftLabel = null;
        rightSoftLabel = null;
        g.setClip(0, 0, 240, 320);
        // Labels depend on the state, and in state 15 on BattleScene.state.
        switch (screenState) {

            case 6:
                rightSoftLabel = "返回";
                break;
            case 4:
            case 7:
            case 8:
                rightSoftLabel = "返回";
                break;
            case 15:
                if (BattleScene.state == 0) {

                    leftSoftLabel = "技能";
                    rightSoftLabel = "物品";
                }
                if (BattleScene.state == 1 || BattleScene.state == 4)
                    rightSoftLabel = "返回";
                break;
            case 18:
                if (BattleView.mode == 5)
                    leftSoftLabel = "菜单";
                if (world == 1)
                    rightSoftLabel = "系统";
                else {

                    rightSoftLabel = "任务";
                }
                break;

            case 35:
                rightSoftLabel = "退出";
                leftSoftLabel = "确定";
                break;
            case 110:
            case 114:
            case 115:
                leftSoftLabel = "确定";
                rightSoftLabel = "返回";
                break;
            case 111:
            case 112:
                rightSoftLabel = "返回";
                break;
            case 33:
                rightSoftLabel = "返回";
                break;

            case 109:
                rightSoftLabel = "返回";
                break;
            case 108:
                rightSoftLabel = "返回";
                break;

            case 34:
                rightSoftLabel = "是";
                leftSoftLabel = "否";
                break;

            case 24:
            case 25:

                // In state 25 the right label changes once the first intro line holds the ending
                // text.
                if (screenState == 25 && introLines[0].indexOf("游戏到此结束") != -1)
                    rightSoftLabel = "返回";
                else
                    rightSoftLabel = "继续";
                break;
            case 101:
                rightSoftLabel = "返回";
                break;
            case 126:
                rightSoftLabel = "返回";
                break;


            case 3:
                rightSoftLabel = "返回";
                break;
            case 5:
                rightSoftLabel = "返回";
                break;
            case 39:
                rightSoftLabel = "返回";
                leftSoftLabel = "确定";
                break;
            default:
                break;
        }

        // Labels get a one-pixel shadow in bgColor and then the text colour. A right label reading
        // back is replaced by the back image except in states 110, 114, 115 and 39.
        int y = 320 - fontHeight;
        g.setColor(bgColor);
        if (leftSoftLabel != null)
            g.drawString(leftSoftLabel, 2, y - 2, 20);
        if (rightSoftLabel != null && (!rightSoftLabel.equals("返回") || screenState == 110 || screenState == 114 || screenState == 115))
            g.drawString(rightSoftLabel, 240 - smallFont.stringWidth(rightSoftLabel) - 2, y - 2, 20);
        g.setColor(textColor);
        if (leftSoftLabel != null)
            g.drawString(leftSoftLabel, 3, y - 1, 20);
        if (rightSoftLabel != null) {

            if (!rightSoftLabel.equals("返回") || screenState == 110 || screenState == 114 || screenState == 115 || screenState == 39)

                g.drawString(rightSoftLabel, 240 - smallFont.stringWidth(rightSoftLabel) - 1, y - 1, 20);
            else
                drawBackLabel(g);
        }
    }
    /**
     * 按纵坐标排序后绘制角色，并检查玩家与类型 12 角色的距离
     */
    void drawActors(Graphics g) {
        int actorYs[] = new int[actors.size()];
        int actorIndexes[] = new int[actors.size()];
        // Sort keys are y plus the sprite's offsetY, and type 7 actors get -50 so they draw first,
        // under everything else.
        for (int i = 0; i < actorYs.length; i++) {

            actorYs[i] = ((Actor) actors.elementAt(i)).y + ((Actor) actors.elementAt(i)).sprite.offsetY;
            if (((Actor) actors.elementAt(i)).type == 7)
                actorYs[i] = -50;
            actorIndexes[i] = i;
        }
        // Selection sort of the keys, with the actor indexes swapped alongside. Actors lower on
        // screen draw later and overlap the ones above.
        for (int i = 0; i < actors.size() - 1; i++) {
            int minY = actorYs[i];
            int minActorIndex = actorIndexes[i];
            int minPosition = i;
            for (int j = i + 1; j < actors.size(); j++) {

                if (actorYs[j] < minY) {
                    minY = actorYs[j];
                    minActorIndex = actorIndexes[j];
                    minPosition = j;
                }
            }

            actorYs[minPosition] = actorYs[i];
            actorYs[i] = minY;
            actorIndexes[minPosition] = actorIndexes[i];
            actorIndexes[i] = minActorIndex;
        }

        for (int i = 0; i < actorIndexes.length; i++) {
            Actor a = (Actor) actors.elementAt(actorIndexes[i]);
            // These types are skipped here. paintActors draws 9, 13, 14 and 15 after the map front
            // layer.
            if (a.type != 4 && a.type != 9 && a.type != 15 && a.type != 11 && a.type != 13 && a.type != 14) {
                if (isVisible(a)) a.draw(g, a.x + offsetX, a.y + offsetY);
                // In a mini-game in play mode each type 12 actor compares the squared distance
                // from its centre to the player with sightRadius squared (80 gives 6400), which
                // avoids a square root.
                if (inMiniGame && a.type == 12 && BattleView.mode == 5) {
                    if ((player.x - (a.x + a.width / 2)) * (player.x - (a.x + a.width / 2)) +
                            (player.y - (a.y + a.height / 2)) * (player.y - (a.y + a.height / 2)) < sightRadius * sightRadius) {
                        // Inside the sight circle the mini-game ends, miniGameScript1 runs and the
                        // player is moved to a fixed spot facing down.
                        inMiniGame = false;
                        System.out.println("进入视线");
                        scriptEngine.runScript(miniGameScript1);
                        miniGameScript3 = "";
                        routeLeg = 0;
                        player.x = 482;
                        player.y = 503;
                        player.faceDirection(1);
                    } else {
                        // In mode 7, going beyond trackingRadius also ends it. Otherwise, once the
                        // route is over, miniGameScript3 runs, and mode 8 hands leadership back to
                        // hero 0 first.
                        if (miniGameMode == 7 && (player.x - (a.x + a.width / 2)) * (player.x - (a.x + a.width / 2)) +
                                (player.y - (a.y + a.height / 2)) * (player.y - (a.y + a.height / 2)) > trackingRadius * trackingRadius
                                ) {
                            inMiniGame = false;
                            System.out.println("跟踪失败");
                            scriptEngine.runScript(miniGameScript1);
                            miniGameScript3 = "";
                            routeLeg = 0;
                        } else if (!routeActive){
                            scriptEngine.runScript(miniGameScript3);
                            if (inMiniGame && miniGameMode == 8) {
                                setPartyLeader(0);
                            }
                            inMiniGame = false;
                            miniGameScript3 = "";
                            routeLeg = 0;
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
                // An arc 2r wide and tall, started r above and left of the actor's screen centre,
                // draws a full circle of radius r around it.
                g.drawArc(a.x + a.width / 2 + offsetX - sightRadius, a.y + a.height / 2 + offsetY - sightRadius, sightRadius * 2, sightRadius * 2, 0, 360);
                if (miniGameMode == 7) {
                    g.drawArc(a.x + a.width / 2 + offsetX - trackingRadius, a.y + a.height / 2 + offsetY - trackingRadius, trackingRadius * 2, trackingRadius * 2, 0, 360);
                }
            }
        }
    }
    public void paint(Graphics graphics) {
        renderFrame(graphics);
    }
    /**
     * Draws a width by height window of image taken at srcX, srcY by clipping to the target and
     * offsetting the whole image. drawNumber cuts single digits this way.
     */
    public static void drawClippedImage(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 20);
    }
    int step;
    int introCharIndex;
    int introLineIndex;
    boolean ready;
    int cursorY;
    int total;
    int limit;
    int score;
    /**
     * Paints in layers: the map scene for map-based states, the battle when inBattle, the effects,
     * the state's own screen, soft keys, a white flash, the HUD, and last the mini-game clock.
     */
    public void renderFrame(Graphics graphics) {
        graphics.setFont(smallFont);
        if (map != null)
            map.setOffset(-offsetX, -offsetY);
        switch (screenState) {
            case 1:
                drawTitleMenu(graphics);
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
                // A message over a battle (state 11 after 15) skips the map, leaving the battle
                // painted underneath.
                if (lastState != 15 || screenState != 11) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    if (!hideScene) {
                        // Back layer, sorted actors, then front layer, so actors appear between
                        // the ground and overhead tiles.
                        if (!hideMap && map != null)
                            map.drawBack(graphics, 0, 0);
                        drawActors(graphics);
                        if (!hideMap && map != null)
                            map.drawFront(graphics, 0, 0);
                        if (inMiniGame)
                            drawRangeCircles(graphics);
                        paintActors(graphics);
                    }
                    if (areaName != null) {
                        // the notice slides in from the right, then scrolls up out of view
                        drawOutlinedText(graphics, areaName, 240 - smallFont.stringWidth(areaName) - ((areaNameOffset < 3) ? areaNameOffset : 3), 2 - ((areaNameOffset < 100) ? 0 : (areaNameOffset - 100)), 0, 16776960, smallFont);

                        // areaNameOffset climbs 2 per frame up to 500, so the name slides in and
                        // then, past 100, rises off the top (at 150 it sits 48 pixels up). After
                        // 50 idle frames it is held at 80 and stays visible.
                        if (areaNameOffset < 500) {
                            areaNameOffset += 2;
                            if (idleTicks > 50 && areaNameOffset > 80)
                                areaNameOffset = 80;
                        }
                    }
                }
                break;
        }
        if (inBattle) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            battleScene.render(graphics);
        }
        // Effects are left out on loading, intro, story and save/load screens and during some
        // battle states.
        if (effectsOn && screenState != 2 && screenState != 25 && screenState != 24 && screenState != 5 && screenState != 6 && (screenState != 15 || (BattleScene.state != 6 && BattleScene.state != 5))) {
            updateEffects();
            paintEffects(graphics);
        }

        switch (screenState) {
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
                loadSlotMenu.draw(graphics);
                break;
            case 6:
                if (!confirmingOverwrite)
                    saveSlotMenu.draw(graphics);
                else
                    overwriteMenu.draw(graphics);
                break;
            case 7:
                if (world == 0) {
                    drawCardMenu(graphics);
                } else if (world == 1) {
                    drawCharacterMenu(graphics);
                }
                if (battlePanel != null)
                    battlePanel.draw(graphics);
                break;
            case 8:
                // The quest frame shows only the first active description.
                drawFrame(graphics, panelX, panelY, panelWidth, panelHeight - 10);
                graphics.setClip(panelX + 5, panelY + 5, panelWidth - 20, panelHeight - 26);
                if (activeMainQuests != null) {
                    currentDialog.setText(activeMainQuests[0], 160, 97, smallFont.getHeight(), 1, smallFont);
                } else {
                    currentDialog.setText("没有任务", 160, 97, smallFont.getHeight(), 1, smallFont);
                }
                graphics.setColor(-1);
                // setText runs twice: first to choose the text, then to wrap it to the panel size.
                currentDialog.setText(currentDialog.text, panelWidth - 20, panelHeight - 26, smallFont.getHeight(), 1, smallFont);
                currentDialog.layout();
                currentDialog.draw(graphics, panelX + 10, panelY + 8, -1, bgColor, true);
                break;
            case 10:
                drawSpeechBubble(graphics, 270, 50);
                break;
            case 11:
            case 12:
                // A message raised from the menu keeps the menu drawn underneath.
                if (lastState == 7) {
                    if (world == 1) {
                        drawCharacterMenu(graphics);
                    } else {
                        drawCardMenu(graphics);
                    }
                }
                if (messageMenu != null) {
                    if (clearBackground) {
                        graphics.setColor(0);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.fillRect(0, 0, 240, 320);
                    }
                    if (dialogLines.length > 0)
                        messageMenu.draw(graphics);
                }
                graphics.setClip(0, 0, 240, 320);
                break;
            case 24:
                graphics.setColor(0);
                graphics.setClip(0, 0, 240, 320);
                graphics.fillRect(0, 0, 240, 320);
                // Intro phase 0: two images pan while introOffsetX counts down by 2. At 0 a
                // translucent layer covers the middle and the third image rises one pixel a frame,
                // closing after 600.
                if (introPhase == 0) {
                    Painter.drawImage(graphics, introImages[0], -120 - (introImages[0].getWidth() - 240) / 180 * (180 - introOffsetX), 60, 0);
                    Painter.drawImage(graphics, introImages[1], 0 - introOffsetX, 40, 0);
                    introOffsetX -= 2;
                    if (introOffsetX < 0)
                        introOffsetX = 0;
                    if (introOffsetX == 0) {
                        Painter.fillTranslucent(graphics, 1711276032, 0, 40, 240, 220);
                        graphics.setClip(0, 40, 240, 220);
                        graphics.drawImage(introImages[2], 10, 260 - introOffsetY, 0);
                        introOffsetY++;
                        if (introOffsetY > 600) {
                            closeOverlay();
                        }
                    }
                } else if (introPhase == 5) {
                    storyDialog.reset();
                    storyDialog.layout();
                    storyDialog.draw(graphics, 20, 70, 15592619, bgColor, true);
                } else {
                    Painter.drawImage(graphics, introImages[0], 0, 40, 0);
                }
                graphics.setClip(0, 0, 240, 320);
                Painter.drawText(graphics, "按右软键跳过", 90, 10, 16776960, 0);
                break;
            case 25: {
                // The first two frames of state 25 stay black.
                if (frameCount < 2) {
                    graphics.setColor(0);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
                }
                int top = 80;
                int boxHeight = 30;
                int len = introLines[introLineIndex].length();
                int xOffset = 25;
                // yPos centres two rows in a 30-pixel box at y 80. With fontHeight 12 it is 80 +
                // (30 - 28) / 2 + 3 = 84.
                int yPos = top + (boxHeight - (fontHeight + 2 << 1) >> 1) + 3;

                graphics.setClip(xOffset - 1, yPos - 1, 240, 180);
                graphics.setColor(-1);

                // typewriter effect: one more character per frame, then the next line
                graphics.drawString(introLines[introLineIndex].substring(0, introCharIndex), xOffset, yPos + introLineIndex * fontHeight, 20);

                // After the last character of the last line nothing advances, so the full text
                // stays on screen.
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
                    // Each line starts below the window by the larger of 100 and lines times
                    // height, then rises with creditsScroll. The clip keeps the band from y 195 to
                    // 295.
                    graphics.drawString(creditLines[i], 30, top + ((smallFont.getHeight() * creditLines.length > 100) ? smallFont.getHeight() * creditLines.length : 100) - creditsScroll + (smallFont.getHeight() + 1) * i, 20);
                }

                graphics.setClip(240 - smallFont.stringWidth("跳过"), 300, 40, 40);
                graphics.drawString("跳过", 240 - smallFont.stringWidth("跳过"), 300, 20);
                break;
            }
            case 27:
                drawTip(graphics, tipIndex);
                break;
            case 33: {
                soundMenu.draw(graphics);
                screenTick++;
                int arrowTop = 130;
                int leftArrowX = soundMenu.x - 30;
                int rightArrowX = soundMenu.x + soundMenu.width + 10;
                // arrows on both sides pulse in and out
                if (screenTick % 10 < 5) {
                    leftArrowX -= 3;
                    rightArrowX += 3;
                } else {
                    leftArrowX += 3;
                    rightArrowX -= 3;
                }
                Painter.drawRegion(graphics, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 2, leftArrowX, arrowTop + (100 - arrowLeftImage.getHeight() >> 1));
                Painter.drawRegion(graphics, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 0, rightArrowX, arrowTop + (100 - arrowLeftImage.getHeight() >> 1));
                break;
            }
            case 34:
                // The exit background is loaded on first draw and released when the screen is
                // left.
                if (bgImage == null) {
                    bgImage = loadImage("last", 6, null);
                }
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(bgImage, 240 - bgImage.getWidth() >> 1, 320 - bgImage.getHeight() >> 1, 0);
                graphics.setColor(-1);
                graphics.drawString("确认退出", 240 - smallFont.stringWidth("确认退出") >> 1, 160, 0);
                drawSoftKeys(graphics);
                break;
            case 35:
                if (bgImage == null) {
                    bgImage = loadImage("last", 6, null);
                }
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(bgImage, 240 - bgImage.getWidth() >> 1, 320 - bgImage.getHeight() >> 1, 0);
                graphics.setColor(-1);
                graphics.drawString("更多精彩游戏", 240 - smallFont.stringWidth("更多精彩游戏") >> 1, 130, 0);
                graphics.drawString("尽在游戏频道", 240 - smallFont.stringWidth("更多精彩游戏") >> 1, 160, 0);
                graphics.drawString("wap.games.example", 240 - smallFont.stringWidth("wap.games.example") >> 1, 190, 0);
                drawSoftKeys(graphics);
                break;
            case 36:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(-1);
                graphics.drawString("连接网络", 240 - smallFont.stringWidth("连接网络") >> 1, 130, 0);
                graphics.drawString("并退出游戏", 240 - smallFont.stringWidth("并退出游戏") >> 1, 160, 0);
                drawSoftKeys(graphics);
                break;
            case 37:
                drawLogoAnimation(graphics);
                break;
            case 38:
                drawSoundPrompt(graphics);
                break;
            case 39:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(-1);
                graphics.drawString("确认返回主菜单", 240 - smallFont.stringWidth("确认返回主菜单") >> 1, 160, 0);
                drawSoftKeys(graphics);
                break;
            case 101:
                if (choiceMenu != null)
                    choiceMenu.draw(graphics);
                break;
            case 109:
                shop.modeMenu.draw(graphics);
                break;
            case 110:
                drawSkillMenu(graphics);
                break;
            case 111:
            case 112: {
                shop.itemMenu.draw(graphics);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(highlightColor);
                String moneyText = "当前金钱：" + coins;
                drawPanel(graphics, 30, 210, 180, 90, true);

                // rebuild the description box only when the selected item changes
                if (itemPanel == null || itemDescs[shopItemIds[shop.itemMenu.selected]] != itemPanel.text) {
                    itemPanel = new Dialog(itemDescs[shopItemIds[shop.itemMenu.selected]], 150, 65, smallFont.getHeight(), 1, smallFont);
                }

                itemPanel.layout();
                itemPanel.draw(graphics, 46, 222, 16776960, 0, false);

                // The quantity panel shows buyCount, the total price and coins. While
                // notEnoughMoney is set a shortage message is requested.
                if (quantityDialogOpen) {
                    drawPanel(graphics, 20, 2, 200, 194, true);
                    graphics.setClip(27, 5, 183, 184);

                    Painter.drawText(graphics, itemNames2[shopItemIds[shop.selectedItem]], 90, 30, highlightColor, 0);
                    Painter.drawText(graphics, "数量：" + buyCount, 39, 50, highlightColor, 0);
                    Painter.drawText(graphics, "价钱：" + buyCount * shopPrices[shop.selectedItem], 39, 70, highlightColor, 0);
                    Painter.drawText(graphics, "按左右键选择数量", 39, 110, 5043455, 0);
                    if (shop.mode == 0) {
                        Painter.drawText(graphics, "按确定键购买", 39, 130, 5043455, 0);
                    } else {
                        Painter.drawText(graphics, "按确定键卖出", 39, 130, 5043455, 0);
                    }
                    Painter.drawText(graphics, moneyText, 39, 150, highlightColor, 0);

                    if (notEnoughMoney) {
                        scriptEngine.showMessage("真遗憾，钱不够", 0, true, false);
                    }
                }
                break;
            }
            case 114:
                if (equipMenu != null)
                    equipMenu.draw(graphics);
                break;
            case 115:
                // The price line is hidden for the encounter-switch product.
                if (!helpMenu2.items[0].equals("关闭遇敌开关") && !helpMenu2.items[0].equals("开启遇敌开关")) {
                    drawOutlinedText(graphics, playerName, 240 - smallFont.stringWidth(playerName) >> 1, 320 - (fontHeight << 1) - 5, 0, 16776960, smallFont);
                }
                if (helpMenu2 != null)
                    helpMenu2.draw(graphics);
                break;
            case 116:
                drawOutlinedText(graphics, playerName, 240 - smallFont.stringWidth(playerName) >> 1, 320 - (fontHeight << 1) - 5, 0, 16776960, smallFont);
                if (bottomPanel != null)
                    bottomPanel.draw(graphics);
                break;
            case 124:
                drawBottomBar(graphics);
                break;
            case 125:
                if (overlayPanel != null)
                    overlayPanel.draw(graphics);
                break;
            case 126:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                Painter.drawText(graphics, "暂停中", (240 - smallFont.stringWidth("暂停中")) / 2, 160, bgColor, textColor);
                Painter.drawText(graphics, "按右软键返回", (240 - smallFont.stringWidth("按右软键返回")) / 2, 160 + smallFont.getHeight() + 5, bgColor, textColor);
                drawSoftKeys(graphics);
                break;
            case 2:
                drawLoading(graphics);
                break;
        }
        // Soft keys are hidden while the battle tutorial is on.
        if (!battleScene.tutorialOn) {
            drawSoftKeys(graphics);
        }
        if (flashing && flashTicks % 2 == 0) {
            graphics.setColor(-1);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
        }
        if (screenState == 18) {
            // Map HUD: in the real world the two halves of the menu image sit in the bottom
            // corners, and in the game world a bar and corner icon do.
            if (world == 0) {
                Painter.drawRegion(graphics, hudImage, 0, 0, hudImage.getWidth() >> 1, hudImage.getHeight(), 0, 0, 320 - hudImage.getHeight());
                Painter.drawRegion(graphics, hudImage, hudImage.getWidth() >> 1, 0, hudImage.getWidth() >> 1, hudImage.getHeight(), 0, 240 - (hudImage.getWidth() >> 1), 320 - hudImage.getHeight());
            } else {
                Painter.drawImage(graphics, menu2Image, 0, 320 - menu2Image.getHeight(), 0);
                Painter.drawImage(graphics, cornerIcon, 202, 304, 0);
            }
        }
        if (world == 1 && (screenState == 18 || screenState == 7)) {
            // Side bars are hidden on map 120.
            if (BattleView.getVariable("map") != 120) {
                paintSideBars(graphics);
            }
        }
        if (inMiniGame && (miniGameMode == 1 || miniGameMode == 5) && screenState != 2) {
            // The clock is skipped until its digit images are loaded.
            if (digitImage == null || digitDotImage == null) {
                return;
            }
            // two-digit clock; values below ten get a leading zero
            if (minutesLeft >= 10) {
                drawNumber(graphics, digitImage, minutesLeft, 140, 25, 0);
            } else {
                drawNumber(graphics, digitImage, 0L, 140, 25, 0);
                drawNumber(graphics, digitImage, minutesLeft, 140 + digitImage.getWidth() / 10, 25, 0);
            }
            graphics.setClip(140, 25, 100, 100);
            // Each digit is a tenth of the strip width. The colon sits after two digits plus 2
            // pixels, and the seconds start 4 pixels after it.
            graphics.drawImage(digitDotImage, 140 + 2 * digitImage.getWidth() / 10 + 2, 28, 0);
            if (secondsLeft >= 10) {
                drawNumber(graphics, digitImage, secondsLeft, 140 + 2 * digitImage.getWidth() / 10 + digitDotImage.getWidth() + 6, 25, 0);
            } else {
                drawNumber(graphics, digitImage, 0L, 140 + 2 * digitImage.getWidth() / 10 + digitDotImage.getWidth() + 6, 25, 0);
                drawNumber(graphics, digitImage, secondsLeft, 140 + 3 * digitImage.getWidth() / 10 + digitDotImage.getWidth() + 6, 25, 0);
            }
        }
    }
    /**
     * Tips 0 and 1 get a fixed panel at y 120 with a press-5 header drawn in three colours. Other
     * tips are centred with a height from lineCount of at least 50: 6 lines at height 12 give 6 *
     * 17 = 102, so the top is (320 - 102) / 2 = 109.
     */
    void drawTip(Graphics graphics, int tipId) {
        if (menuBgImage == null)
            menuBgImage = loadImage("menubg", 4, null);
        if (BattleScene.fightBorder == null)
            BattleScene.fightBorder = loadImage("fightborder", 5, null);
        int x = 0;
        int y = 120;
        int w = 240;
        int height = smallFont.getHeight();
        if (tipId != 0 && tipId != 1) {
            int h = lineCount * (height + 5);
            if (h < 50)
                h = 50;
            int top = 320 - h >> 1;
            BattleScene.drawPanel(graphics, x, top, w, h, true);
            // TextUtil.drawBox draws the text that showTip wrapped.
            TextUtil.drawBox(graphics, x + 10, top + 5, w - 20, 110);
        } else {
            BattleScene.drawPanel(graphics, x, y, w, lineCount * (height + 10) + 40, true);
            // "press [5] to continue", with the key in another colour
            int textStartX = 240 - smallFont.stringWidth("请按[5]键继续") >> 1;
            graphics.setClip(textStartX + 15, y + 10, 140, height + 100);
            graphics.setColor(65535);
            graphics.drawString("请按", textStartX + 15, y + 11, 20);
            int text2X = textStartX + smallFont.stringWidth("请按");
            graphics.setColor(16776960);
            graphics.drawString("[5]", text2X + 15, y + 11, 20);
            int text3X = text2X + smallFont.stringWidth("[5]");
            graphics.setColor(65535);
            graphics.drawString("键继续", text3X + 15, y + 11, 20);
            TextUtil.drawBox(graphics, x + 10, y + 40, w - 20, 110);
        }
    }
    /**
     * Loading screen: blank while BattleView.loading is set, otherwise a tip, the looping loading
     * animation and a percentage. A progress of 30 of 120 shows 25%.
     */
    void drawLoading(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);

        if (BattleView.loading)
            return;

        if (loadingText != null) {
            loadingText.draw(graphics, 20, 40, 16753679, 0, false);
        }

        if (loadingSprite != null) {
            loadingSprite.draw(graphics, 115, 171);
            // The animation frame wraps to 0 after the last frame of the action.
            loadingSprite.frame++;
            short duration = loadingSprite.sprite.actions[loadingSprite.animIndex].duration;

            if (loadingSprite.frame > duration - 1) {
                loadingSprite.frame = 0;
            }
        }

        graphics.setClip(95, 191, 100, 40);
        graphics.setColor(textColor);

        graphics.drawString((BattleView.progress * 100 / BattleView.total) + "%", 108, 198, 20);
    }
    /**
     * Real-world menu: the frame, a header with the hero's name and realWorldMoney on tabs 0 and
     * 1, three tab buttons 50 pixels apart, then the tab's body.
     */
    void drawCardMenu(Graphics graphics) {
        drawFrame(graphics, panelX, panelY, panelWidth, panelHeight - 10);

        if (menuTab < 2) {
            int cardIndex = ((HeroData) heroes.elementAt(heroIndex)).heroId;
            Painter.drawImage(graphics, cardFrame, panelX + 30, panelY + 15, 0);
            graphics.setClip(panelX, panelY, panelWidth, 100);
            Painter.drawText(graphics, heroNames[cardIndex], panelX + 100, panelY + 15, -1, 0);
            Painter.drawImage(graphics, cardIcon, panelX + 80, panelY + 37, 0);
            drawNumber(graphics, moneyDigitsImage, realWorldMoney, panelX + 110, panelY + 40, 4);
        }

        drawTabIcons(graphics, panelX + 20, panelY + panelHeight - 13, 50);

        switch (menuTab) {
            case 0:
                drawFriendList(graphics);
                break;
            case 1:
                drawExchangeDialog(graphics);
                break;
            case 2:
                drawMenuRows(graphics);
                break;
        }
    }
    int lastCell;
    int auxValue;
    /**
     * Builds a border from frameImage pieces: 8-pixel strips along the top and bottom and 9-pixel
     * strips down the sides, each with a shorter last piece, plus flipped corner pieces and a
     * 67-pixel title piece above the top right. A width of 176 gives 19 strips and 4 pixels over.
     */
    void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        g.setColor(0x37362b);
        g.fillRect(x + 6, y + 3, w - 6 * 2, h - 3 * 2);
        int horizontalCount = (w - 20) / 8;
        int horizontalRemainder = (w - 20) % 8;
        int vertCount = (h - 18) / 9;
        int vertRemainder = (h - 18) % 9;
        for (int i = 0; i < horizontalCount; i++) {
            Painter.drawRegion(g, frameImage, 79, 1, 8, 3, 3, x + 8 + 2 + i * 8, y);
            Painter.drawRegion(g, frameImage, 79, 1, 8, 3, 0, x + 8 + 2 + i * 8, y + h - 3);
        }
        if (horizontalRemainder != 0) {
            Painter.drawRegion(g, frameImage, 79, 1, horizontalRemainder, 3, 3, x + 8 + 2 + horizontalCount * 8, y);
            Painter.drawRegion(g, frameImage, 79, 1, horizontalRemainder, 3, 0, x + 8 + 2 + horizontalCount * 8, y + h - 3);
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
    /**
     * Three tab buttons. The icon strip is split into thirds, and the current tab gets its focused
     * frame on top.
     */
    private void drawTabIcons(Graphics g, int left, int top, int spacing) {
        for (int tab = 0; tab < 3; tab++) {
            Painter.drawImage(g, menuItemBImage, left + tab * spacing, top, 0);
            int frameWidth = tabIconsImage.getWidth() / 3;
            Painter.drawRegion(g, tabIconsImage, (frameWidth) * tab, 0, frameWidth, tabIconsImage.getHeight(), 0, left + tab * spacing + 5, top + 3);
            // 高亮当前选中项
            if (tab == menuTab) {
                Painter.drawRegion(g, tabIconsFocusImage, (frameWidth) * tab, 0, frameWidth, tabIconsFocusImage.getHeight(), 0, left + tab * spacing + 5, top + 3);
            }
        }

    }
    /**
     * Five rows. Unlocked friends show their name row (girlNamesImage split in 5) and their
     * friendship number, and locked ones show two placeholder images.
     */
    void drawFriendList(Graphics g) {
        drawPanel(g, panelX + 23, panelY + 63, 136, 127, true);
        Painter.drawRegion(g, helpTwoImage, 0, 0, 49, helpTwoImage.getHeight(), 0, panelX + 35, panelY + 68);
        Painter.drawRegion(g, helpTwoImage, 75, 0, 38, helpTwoImage.getHeight(), 0, panelX + 105, panelY + 68);
        for (int i = 0; i < 5; i++) {
            // 绘制五条好友名字条
            Painter.drawImage(g, menuItemBgImage, panelX + 28, panelY + 85 + i * 20, 0);
        }
        int rowHeight = girlNamesImage.getHeight() / 5;
        for (int i = 0; i < 5; i++) {
            Painter.drawImage(g, menuItemBgImage, panelX + 28, panelY + 85 + i * 20, 0);
            if (friendUnlocked[i] == 1) {
                Painter.drawRegion(g, girlNamesImage, 0, (rowHeight) * i, girlNamesImage.getWidth(), rowHeight, 0, panelX + 35, panelY + 87 + i * 20);
                drawNumber(g, fontImage, friendship[i], panelX + 110, panelY + 90 + i * 20, 4);
            } else {
                Painter.drawImage(g, emptySlotImage, panelX + 50, panelY + 88 + i * 20, 0);
                Painter.drawImage(g, emptySlotImage, panelX + 120, panelY + 88 + i * 20, 0);
            }
        }
    }
    /**
     * Exchange tab: coins, an input box and two buttons. While focused, coinText is parsed each
     * frame into coinInput and drawn with a blinking cursor, and otherwise the 5:1 rate shows.
     */
    void drawExchangeDialog(Graphics g) {
        Painter.drawImage(g, menuItemBgImage, panelX + 28, panelY + 65, 0);
        // 灵恸币值条
        g.setClip(panelX, panelY, panelWidth, panelHeight - 10);
        Painter.drawText(g, "\u7075\u6078\u5e01\uff1a", panelX + 35, panelY + 65, 0xf3e364, -1);
        // 绘制灵恸币值
        drawNumber(g, fontImage, coins, panelX + 100, panelY + 69, 4);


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

            // coinText holds at most 9 digits, so parseInt stays within int range.
            coinInput = Integer.parseInt(coinText);
            // 绘制兑换金额
            int numberWidth = drawNumber(g, fontImage, coinInput, panelX + 32, panelY + 110, 4);
            // 绘制光标
            cursorBlinkTick++;
            // cursorBlinkTick runs 0 to 20, and the cursor shows when tick mod 4 is 2 or 3,
            // blinking every two frames.
            if (cursorBlinkTick >= 21) {
                cursorBlinkTick = 0;
            }
            if ((cursorBlinkTick % 4 == 2 || cursorBlinkTick % 4 == 3) && !subMenuOpen) {
                g.setClip(panelX + 30 + numberWidth, panelY + 108, 10, 30);
                g.setColor(-1);
                g.fillRect(panelX + 33 + numberWidth, panelY + 108, 2, 15);
            }
        } else {
            g.setClip(panelX + 97, panelY + 120, 100, 40);
            g.setColor(-1);
            g.drawString("比例5:1", panelX + 98, panelY + 130, 0x14);
        }
        if (subMenuOpen) {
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
    /**
     * Six system rows, each cut from the seven-frame systemMenuImage starting at frame 1, with a
     * focus box on systemCursor.
     */
    void drawMenuRows(Graphics g) {
        int frameHeight = systemMenuImage.getHeight() / 7;
        for (int i = 0; i < 6; i++) {
            // 绘制选项背景
            Painter.drawImage(g, menuItemBgImage, panelX + 28, panelY + 25 + i * 28, 0);
            // 绘制选项
            Painter.drawRegion(g, systemMenuImage, 0, frameHeight * (i + 1), systemMenuImage.getWidth(), frameHeight, 0, panelX + 60, panelY + 27 + i * 28);
        }
        if (focused) {
            drawPanel(g, panelX + 24, panelY + 21 + systemCursor * 28, 135, 25, false);
        }
    }
    /**
     * Game-world menu: panel, face and switch arrows for tabs 0 to 2, then the tab's body.
     */
    void drawCharacterMenu(Graphics g) {
        // 绘制框
        drawPanel(g, panelX, panelY);
        // 绘制人物头像
        if (menuTab < 3) {
            int faceHeight = faceImage.getHeight() / 3;
            Painter.drawRegion(g, faceImage, 0, faceHeight * heroIndex, faceImage.getWidth(), faceHeight, 0, panelX + 65, panelY + 33);
            // 绘制左右箭头
            Painter.drawImage(g, arrowImage, panelX + 50, panelY + 34, 0);
            Painter.drawImage(g, arrowImage, panelX + 117, panelY + 34, 2);
            // The role-switch hint shows on frames 6 to 29 of every 30, a short blink.
            animFrame++;
            if (animFrame >= 30) {
                animFrame = 0;
            }
            if (animFrame > 5) {
                // 绘制人物切换提示
                Painter.drawImage(g, changeRoleImage, panelX + 40, panelY - 12, 0);
            }

        }

        switch (menuTab) {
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
                drawSystemMenu(g);
                break;
        }
    }
    /**
     * Dialog box for state 10: a talk bubble over the speaker for 30 frames, the portrait and
     * name, a translucent box, then the current two-line page typed one character per frame.
     */
    void drawSpeechBubble(Graphics g, int boxY, int boxHeight) {
        if (screenState == 10 && this.speakerActor != null) {
            // 绘制气泡
            bubbleTicks++;
            if (bubbleTicks < 30) {
                Painter.drawImage(g, talkBubbleImage, speakerActor.x + GameScreen.offsetX,
                        speakerActor.y - speakerActor.boundsHeight - 5 + GameScreen.offsetY, 0);
            } else {
                // 气泡消失
                speakerActor = null;
                bubbleTicks = 0;

            }
        }
        // 绘制说话人头像
        if (portraitImage != null) {
            if (portraitOnLeft) {
                Painter.drawImage(g, portraitImage, 0, boxY - portraitImage.getHeight(), 2);
                drawOutlinedText(g, speakerName, 10 + portraitImage.getWidth(), boxY - 2 - fontHeight, textColor, 0, smallFont);
            } else {
                Painter.drawImage(g, portraitImage, 240 - portraitImage.getWidth(), boxY - portraitImage.getHeight(), 0);
                drawOutlinedText(g, speakerName, 240 - portraitImage.getWidth() - smallFont.stringWidth(speakerName), boxY - 2 - fontHeight, textColor, 0, smallFont);
            }
        } else {
            drawOutlinedText(g, speakerName, 10, boxY - 2 - fontHeight, textColor, 0, smallFont);
        }
        Painter.fillTranslucent(g, overlayColor, 0, boxY, 240, boxHeight);
        drawPanel(g, 0, boxY, 240, boxHeight, true);
        // 绘制下箭头
        if (pageComplete) {
            g.setClip(
                    240 - 15,
                    300 + arrowBounce,
                    arrowDownImage.getWidth(),
                    arrowDownImage.getHeight());
            g.drawImage(arrowDownImage,
                    240 - 15,
                    300 + arrowBounce,
                    Graphics.LEFT | Graphics.TOP);
        }
        int textX = 10;
        int textY = boxY + ((boxHeight - ((fontHeight + 2) << 1)) >> 1) + 3;
        /* 绘制文字 */
        g.setClip(textX, textY, 240, 50);
        g.setColor(-1);
        // Stage 0 types the first line, stage 1 shows it and types the second, and stage 2 shows
        // both. A page with one line left is complete after stage 1.
        if (typingStage == 0) {
            int len = dialogLines[dialogLineIndex].length();
            if (charIndex <= len - 1) {
                charIndex++;
                g.drawString(dialogLines[dialogLineIndex].substring(0, charIndex), textX, textY + ((dialogLineIndex - dialogLineIndex) * fontHeight), 0x14);
            } else {
                typingStage++;
                charIndex = 0;
            }
        }
        if (typingStage == 1) {
            g.drawString(dialogLines[dialogLineIndex], textX, textY + ((dialogLineIndex - dialogLineIndex) * fontHeight), 0x14);
            if (dialogLines.length - dialogLineIndex < 2) {
                pageComplete = true;
                return;
            }
            int len = dialogLines[dialogLineIndex + 1].length();
            if (charIndex <= len - 1) {
                charIndex++;
                g.drawString(dialogLines[dialogLineIndex + 1].substring(0, charIndex), textX, textY + ((dialogLineIndex + 1 - dialogLineIndex) * fontHeight), 0x14);
            } else {
                typingStage++;
                charIndex = 0;
            }
        }
        /* 渲染两页 */
        if (typingStage == 2) {
            pageComplete = true;
            for (int i = 0; i < 2; i++) {
                g.drawString(dialogLines[dialogLineIndex + i], textX, textY + i * fontHeight, 0x14);
            }
        }

    }
    /**
     * Moves the player one step. It runs the script of a cell the player's centre enters, tests
     * the way ahead, and when blocked tries findTurnDirection to slide round a corner. A
     * successful step moves and recentres the camera.
     */
    void movePlayer(int moveDirection) {
        player.setDirection(moveDirection);
        int centerX = player.x + player.sprite.width / 2;
        int centerY = player.y + player.sprite.height / 2;
        // The cell script is looked up by tile, from the centre of the sprite.
        String cellScript = scriptEngine.scriptAt(centerX / map.tileWidth, centerY / map.tileHeight);
        // 检测所在格子变化
        int cell = toCellIndex(centerX, centerY);
        // Scripts fire only when the centre changes cell, so walking within a cell does not run
        // them again.
        if (lastCell != cell) {
            if (BattleView.mode == 5 && cellScript != null) {
                scriptEngine.runScript("/" + cellScript);
            }
        }
        lastCell = cell;
        player.requestedDirection = moveDirection;
        byte stepDirection = -1;
        if (canMoveUnit(player)) {
            dirty2 = false;
            stepDirection = player.direction;
            player.setDirection(player.requestedDirection);

        } else {
            if (autoWalk) {
                leftHeld = false;
                rightHeld = false;
                downHeld = false;
                upHeld = false;
            }
            // Sliding is tried only when not blocked by an NPC or locked in an encounter.
            if (!blockedByNpc && !isLocked) {
                turnDirection = findTurnDirection();
                dirty2 = true;
            } else {
                turnDirection = -1;
            }
            if (turnDirection == -1) {
                player.setDirection(player.requestedDirection);
            } else {
                player.setDirection(turnDirection);
                if (canMoveUnit(player)) {
                    stepDirection = player.direction;
                }
            }
        }
        // actionCount counts steps in play mode and wraps once it passes baseDelay plus a random
        // -29 to 29, since nextInt % 30 can be negative.
        if (!cheatEnabled
                && BattleView.mode == 5) {
            actionCount++;
            randomDelay = random.nextInt() % delayRange;
            if (actionCount > baseDelay + randomDelay) {
                actionCount = 0;
            }
        }
        if (stepDirection != -1) {
            stepPlayer(stepDirection);
        }
    }
    /**
     * When several flags are held the order is up, right, left, down.
     */
    void applyHeldDirection() {
        if (GameScreen.upHeld) {
            movePlayer(0);
        } else if (GameScreen.rightHeld) {
            movePlayer(3);
        } else if (GameScreen.leftHeld) {
            movePlayer(2);
        } else if (GameScreen.downHeld) {
            movePlayer(1);
        }
    }
    // 检测角色按当前方向移动一步后是否可通行
    boolean canMoveUnit(Actor actor) {
        // Type 15 actors pass through everything.
        if (actor.type == 15) {
            return true;
        }
        if (actor == player && isLocked) {
            return false;
        }
        isAnimating = false;
        int x = actor.x;
        int y = actor.y;
        // The test is made at the position one speed step ahead.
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
        // x and the bottom must stay inside the map, and y must be more than the sprite height
        // below the top.
        if (x <= 0 || y - spriteH <= 0 || x + spriteW >= map.width || y + spriteH >= map.height) {
            return false;
        }
        // Every tile the moved sprite rectangle touches must be walkable. A 20-wide sprite at x 30
        // on 16-pixel tiles checks columns 1 to 3.
        int startCol = x / map.tileWidth;
        int startRow = y / map.tileHeight;
        int endCol = (x + actor.sprite.width) / map.tileWidth;
        int endRow = (y + actor.sprite.height) / map.tileHeight;
        for (int i = startCol; i <= endCol; i++) {
            for (int j = startRow; j <= endRow; j++) {
                if (!map.isWalkable(i * map.tileWidth, j * map.tileHeight)) {
                    if (actor == player) {
                        blockedByNpc = false;
                        bumpedByActor = false;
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
            // These types never block movement.
            if (((other.type == 0) && !other.equals(player)) || other.type == 4 || other.type == 5
                    || other.type == 9 || other.type == 13
                    || other.type == 14 || other.type == 11 || other.type == 7) {
                continue;
            }
            // With cheatEnabled, type 1 actors neither block nor are blocked.
            if (!(other.type == 1 && cheatEnabled) && !(actor.type == 1
                    && cheatEnabled)) {
                if (other.intersects(x, y, actor.sprite.width, actor.sprite.height)) {
                    if (actor.equals(player)) {
                        // 主动碰撞
                        // 判断遇敌
                        if (other.type == 1 && !isLocked && BattleView.mode == 5
                                && !cheatEnabled) {
                            // isLocked stops a second encounter from starting, and canMoveUnit
                            // refuses the player while it stays set.
                            isLocked = true;
                            other.triggered = true;
                            encounterActorName = other.name;
                            scriptEngine.runScript(other.script);
                        }
                        if (other.type == 2
                                || other.type == 3) {
                            blockedByNpc = true;
                            blockerName = other.name;
                        }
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
                                    && !isLocked && BattleView.mode == 5
                                    && !cheatEnabled) {
                                isLocked = true;
                                actor.triggered = true;
                                encounterActorName = actor.name;
                                scriptEngine.runScript(actor.script);
                            } else {
                                bumpedByActor = true;
                                blockerName = actor.name;
                            }
                        }
                        return false;
                    }
                }
            }
        }
        // A free move clears the player's blocked flag, or clears the bump flags when the actor
        // that caused them moves away.
        if (actor == player) {
            blockedByNpc = false;
        } else if (blockerName == actor.name) {
            bumpedByActor = false;
            blockedByNpc = false;
        }
        return true;
    }
    /**
     * Rebuilds the sound menu label from onOffLabels[soundMode].
     */
    void updateSoundLabel() {
        String toggleState = "" + onOffLabels[soundMode];
        soundLabels[0] = "音乐：";
        soundMenu.items[0] = soundLabels[0] + toggleState;
    }
    /**
     * A new direction, always different from the current one, is picked about once in n calls.
     * Otherwise the direction stays.
     */
    void randomTurn(Actor actor, int chance) {
        int newDirection = actor.direction;
        if (random.nextInt() % chance == 0) {
            while (newDirection == actor.direction) {
                newDirection = Math.abs(random.nextInt()) % 4;
            }
        }
        actor.setDirection(newDirection);
    }
    /**
     * Row-major cell number. Point (40, 70) on 16-pixel tiles with 20 columns gives 4 * 20 + 2 =
     * 82.
     */
    int toCellIndex(int x, int y) {
        return y / map.tileHeight * map.columns + x / map.tileWidth;
    }
    /**
     * Bounds come from the first frame of the current animation, moved to the actor's map
     * position.
     */
    void computeBounds(Actor actor) {
        short frame = actor.sprite.actions[actor.animId].frameIndices[0];
        actor.boundsWidth = actor.sprite.frames[frame].bounds.width;
        actor.boundsHeight = actor.sprite.frames[frame].bounds.height;
        actor.boundsX = actor.x + actor.sprite.frames[frame].bounds.x;
        actor.boundsY = actor.y + actor.sprite.frames[frame].bounds.y;
    }
    /**
     * Off-screen test against the 240 by 320 view, using the absolute camera offsets as the view's
     * top-left.
     */
    boolean isVisible(Actor actor) {
        computeBounds(actor);
        if (actor.boundsX + actor.boundsWidth <= Math.abs(GameScreen.offsetX)
                || actor.boundsY + actor.boundsHeight <= Math.abs(GameScreen.offsetY) || actor.boundsX >= Math.abs(GameScreen.offsetX) + 240
                || actor.boundsY >= Math.abs(GameScreen.offsetY) + 320) {
            return false;
        }
        return true;
    }
    /**
     * Centres the view on the player's sprite, clamped to the map. With a map 640 wide and the
     * player centred at 600, x is 400 rather than 480.
     */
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
    void stepPlayer(int dir) {
        GameScreen.player.move(dir);
        centerCamera();
    }
    // 释放地图资源
    void exitScene(int state) {
        // States 0 and 1 tear down the map, menus, actors and cache. State 0 also stops the music
        // and returns to the title.
        if (state == 0 || state == 1) {
            choiceMenu = null;
            shopPanel = null;
            shop.modeMenu = null;
            shop.itemMenu = null;
            shop.detailMenu = null;
            backgroundImage = null;
            areaName = null;
            map = null;
            Painter.freeMemory();
            if (state == 0) {
                if (music != null) {
                    music.stop();
                }
                enterTitleScreen();
            }
            releaseMenuImages();
            releaseActors();
            BattleView.scriptLines.removeAllElements();
            scriptEngine.cursor = 0;
            GameScreen.eventCounter = 0;
            scriptEngine.scriptName = " ";
            GameScreen.cache.clear();
        }
    }
    /**
     * Adds (amount 1) or removes (amount -1) an item's positive bonuses. Item stats 7 to 13 map to
     * hero stats 6, 7, 2, 3, 4, 9 and 10. Ids outside the table, including -1 for an empty slot,
     * are ignored, and current values are clamped to the new maxima.
     */
    static void applyItemBonus(int heroId, int itemId, int amount) {
        if (itemId < 0 || itemId >= itemCounts.length) {
            return;
        }
        if (getItemStat(itemId, 7) > 0) {
            heroStats[heroId][6] += amount * getItemStat(itemId, 7);
        }
        if (getItemStat(itemId, 8) > 0) {
            heroStats[heroId][7] += amount * getItemStat(itemId, 8);
        }
        if (getItemStat(itemId, 9) > 0) {
            heroStats[heroId][2] += amount * getItemStat(itemId, 9);
        }
        if (getItemStat(itemId, 10) > 0) {
            heroStats[heroId][3] += amount * getItemStat(itemId, 10);
        }

        if (getItemStat(itemId, 11) > 0) {
            heroStats[heroId][4] += amount * getItemStat(itemId, 11);
        }
        if (getItemStat(itemId, 12) > 0) {
            heroStats[heroId][9] += amount * getItemStat(itemId, 12);
        }
        if (getItemStat(itemId, 13) > 0) {
            heroStats[heroId][10] += amount * getItemStat(itemId, 13);
        }
        if (heroStats[heroId][0] > heroStats[heroId][6]) {
            heroStats[heroId][0] = heroStats[heroId][6];
        }
        if (heroStats[heroId][1] > heroStats[heroId][7]) {
            heroStats[heroId][1] = heroStats[heroId][7];
        }
    }
    static int getItemStat(int row, int col) {
        return itemStats[row][col];
    }
    static int getEnemyStat(int row, int col) {
        return enemyStats[row][col];
    }
    // 收集持有数量大于0且第2项属性大于3的物品索引，没有则返回null
    public static byte[] findBagItems() {
        int count = 0;
        // The buffer is sized to the whole table, then copied to an array of exact length.
        byte[] buffer = new byte[(itemCounts.length)];
        for (int i = 0; i < itemCounts.length; i++) {

            if (GameScreen.getItemStat(i, 2) > 3 && GameScreen.itemCounts[i] > 0) {
                buffer[count] = (byte) i;
                count++;
            }

        }
        byte[] items = null;
        if (count > 0) {
            items = new byte[count];
            for (int i = 0; i < count; i++) {
                items[i] = buffer[i];
            }
        }
        return items;
    }
	public static int loadingTipIndex = 0;
	/**
	 * Consumables only: stat 2 from 4 to 7 with at least one owned. Returns null when none
	 * qualify.
	 */
	public static byte[] findUsableItems() {
		byte[] buffer = new byte[itemCounts.length];
		int len = 0;
		int index = 0;
		byte[] items;
		for(index = 0; index < itemCounts.length; index++) {
			if(getItemStat(index, 2) > 3 && getItemStat(index, 2) < 8 && itemCounts[index] > 0) {
				buffer[len++] = (byte) index;
			}
		}
		
		if(len > 0) {
			items = new byte[len];
			for(index = 0; index < len; ++index) {
				items[index] = buffer[index];
			}
		}else {
			items = null;
		}
		
		return items;
	}
	//0123456789
	public static int drawNumber(Graphics g, Image img, long num, int x, int y, int align) {
		// Draws num left to right from x with digits cut from a strip of ten glyphs, and returns
		// the width drawn. Negative numbers draw as 0.
		if(num < 0) {
			num = 0;
		}
		int digitWidth = img.getWidth()/10;
		int h = img.getHeight();
		int count = 1;
		long[] posx = new long[2];
		posx[0] = num;
		posx[1] = 1;
		// posx[0] ends as the leading digit and posx[1] as its place value. 305 gives 3 and 100,
		// so count is 3.
		while(posx[0] > 9) {
			count++;
			posx[0] = posx[0] / 10;
			posx[1] *= 10;
		}
		
		for(int index = 0; index < count; index++) {
			if(index == 0) {
				drawClippedImage(g, img, x, y, (int) posx[0]*digitWidth, 0, digitWidth, h);
			}else {
				posx[1] =posx[1] / 10;
				drawClippedImage(g, img, x + digitWidth * index, y, (int)((num/posx[1])%10L*digitWidth), 0, digitWidth, h);
			}
		}
		
		// The width returned is digits times glyph width, so three digits from a 70-pixel strip
		// give 21.
		return count*digitWidth;
	}
	/**
	 * Menu keys for state 7. When not focused, left and right move between tabs and confirm
	 * focuses the tab. When focused, the tab's own keys apply. The real world has tabs 0 to 2 and
	 * the game world 0 to 5.
	 */
	void updateGameMenu() {
		// 使用系统接收读取按键
		if(world == 0) {
			if(!focused) {
				// When tip 3 opened the menu, confirm on tab 0 leaves it.
				if(tipIndex == 3 && menuTab == 0 && isConfirmPressed()) {
					releaseMenuImages();
					screenState = 18;
				}
				if(isLeftPressed()) {
					menuTab = menuTab == 0 ? 2 : --menuTab;
				}else if(isRightPressed()) {
					menuTab = menuTab == 2 ? 0 : ++menuTab;
				}else if(isConfirmPressed() && menuTab != 0){
					focused = true;
				}else if(isRightSoftPressed()) {
					releaseMenuImages();
					screenState = 18;
					// the stored value swaps between a start time and an elapsed time
					for(int m = 0; m < respawningEnemies.size(); m++) {
						Actor actor = (Actor) respawningEnemies.elementAt(m);
						actor.extraTime = System.currentTimeMillis() - actor.extraTime;
					}
				}
			}else {
				// The right soft key backs out one level, closing a sub-menu first and otherwise
				// dropping focus.
				if(isRightSoftPressed()) {
					systemCursor = 0;
					if(subMenuOpen) {
						subMenuOpen = false;
					}else {
						focused = false;
					}
				}
				switch(menuTab) {
				case 1:
					//充值界面
					if(!subMenuOpen) {
						// Digit keys add to coinText while it has fewer than 9 characters. Indices
						// 11 to 20 are digits 0 to 9, and index 22 resets the text to 0.
						if(focused) {
							if (coinText.length() < 9) {
								if (KeyInput.isKeyPressed(11, true)) {
									coinText += "0";
								} else if (KeyInput.isKeyPressed(12, true)) {
									coinText += "1";
								} else if (KeyInput.isKeyPressed(13, true)) {
									coinText += "2";
								} else if (KeyInput.isKeyPressed(14, true)) {
									coinText += "3";
								} else if (KeyInput.isKeyPressed(15, true)) {
									coinText += "4";
								} else if (KeyInput.isKeyPressed(16, true)) {
									coinText += "5";
								} else if (KeyInput.isKeyPressed(17, true)) {
									coinText += "6";
								} else if (KeyInput.isKeyPressed(18, true)) {
									coinText += "7";
								} else if (KeyInput.isKeyPressed(19, true)) {
									coinText += "8";
								} else if (KeyInput.isKeyPressed(20, true)) {
									coinText += "9";
								}
							} else {
								if (KeyInput.isKeyPressed(11, true) || KeyInput.isKeyPressed(12, true)
										|| KeyInput.isKeyPressed(13, true) || KeyInput.isKeyPressed(14, true)
										|| KeyInput.isKeyPressed(15, true) || KeyInput.isKeyPressed(16, true)
										|| KeyInput.isKeyPressed(17, true) || KeyInput.isKeyPressed(18, true)
										|| KeyInput.isKeyPressed(19, true) || KeyInput.isKeyPressed(20, true)) {
									scriptEngine.showMessage("位数超过限额！", 0, true, false);
								}
							}
						}
						if (KeyInput.isKeyPressed(22, true)) {
							coinText = "0";
						}
						if(isConfirmPressed()) {
							subMenuOpen = true;
						}
					}else {
						if(isLeftPressed()) {
							buttonFocus = buttonFocus > 0 ? --buttonFocus : 1;
						}
						if(isRightPressed()) {
							buttonFocus = buttonFocus < 1 ? ++buttonFocus : 0;
						}
						if(isConfirmPressed()) {
							switch (buttonFocus) {
							case 0:
								// The exchange takes coins at 5 per unit of money, with integer
								// division, so 23 coins give 4 and all 23 are spent.
								if (coinInput <= coins && coinInput > 0) {
									scriptEngine.addGold(-coinInput, false);
									scriptEngine.addMoney(coinInput / 5, false);
									subMenuOpen = false;
									buttonFocus = 0;
									coinInput = 0;
									scriptEngine.showMessage("兑换成功！", 0, true, false);
								} else if (coinInput == 0) {
									subMenuOpen = false;
									buttonFocus = 0;
									scriptEngine.showMessage("您还未输入数值！", 0, true, false);
								} else {
									scriptEngine.showMessage("兑换金额超过所有金币！",
											0, true, false);
								}
								coinText = "0";
								break;
							case 1:
								coinInput = 0;
								coinText = "0";
								focused = false;
								subMenuOpen = false;
								buttonFocus = 0;
								break;
							}
						}
					}
					break;
				case 2:
					if(isUpPressed()) {
						// System rows 0 to 5 wrap. Row 0 resumes play, then load, save, sound,
						// help and return to title.
						systemCursor = systemCursor == 0 ? 5 : --systemCursor;
					}else if(isDownPressed()) {
						systemCursor = systemCursor == 5 ? 0 : ++systemCursor;
					}else if(isConfirmPressed()) {
						switch(systemCursor) {
						case 0:
							releaseMenuImages();
							screenState = 18;
							for(int m = 0; m < respawningEnemies.size(); m++) {
								Actor actor = (Actor) respawningEnemies.elementAt(m);
								actor.extraTime = System.currentTimeMillis() - actor.extraTime;
							}
							break;
						case 1:
							showLoadMenu();
							break;
						case 2:
							showSaveSelect();
							for(int m = 0; m < respawningEnemies.size(); m++) {
								Actor actor = (Actor) respawningEnemies.elementAt(m);
								actor.extraTime = System.currentTimeMillis() - actor.extraTime;
							}
							break;
						case 3:
							showSoundMenu();
							break;
						case 4:
							textLines = wrapText(introTexts[0], 135);
							textScrollY = 0;
							autoScrollDone = false;
							scrollDirection = 0;
							screenState = 4;
							helpFromTitle = false;
							break;
						case 5:
							lastState = screenState;
							screenState = 39;
							break;
						}
					}
					break;
				}
			}
		}else if(world == 1) {
			if(!focused) {
				if(isLeftPressed()) {
					menuTab = menuTab == 0 ? 5 : --menuTab;
					updateMenuState();
				}else if(isRightPressed()) {
					menuTab = menuTab == 5 ? 0 : ++menuTab;
					updateMenuState();
				}else if(isConfirmPressed() && menuTab != 0){
					focused = true;
					updateMenuState();
				}else if(isRightSoftPressed()) {
					releaseMenuImages();
					screenState = 18;
					for(int m = 0; m < respawningEnemies.size(); m++) {
						Actor actor = (Actor) respawningEnemies.elementAt(m);
						actor.extraTime = System.currentTimeMillis() - actor.extraTime;
					}
				}
				switch(menuTab) {
					case 0:
					case 1:
					case 2:
						// On tabs 0 to 2, index 11 (the 0 key) cycles heroIndex through the party.
						if(KeyInput.isKeyPressed(11, true)) {
							System.out.println("换角色"+((HeroData) heroes.elementAt(heroIndex)).heroId);
							heroIndex++;
							if(heroIndex == heroes.size()) {
								heroIndex = 0;
							}
						}
						break;
				}
			}else {
				if(isRightSoftPressed()) {
					if(subMenuOpen) {
						if(inPick) {
							inPick = false;
						}else {
							subMenuOpen = false;
						}
					}else {
						focused = false;
						switch(menuTab) {
							case 1:
								equipSlot = 0;
								break;
							case 3:
								gridColumn = 0;
								gridRow = 0;
								break;
							case 5:
								systemCursor = 0;
								break;
						}
					}
				}
				switch(menuTab) {
					case 1:
						if(!subMenuOpen) {
							if(isUpPressed()) {
								// Equipment slots 0 to 3 wrap, refreshing the description and
								// candidate list.
								equipSlot = equipSlot < 1 ? 3 : --equipSlot;
								updateMenuState();
							}
							if(isDownPressed()) {
								equipSlot = equipSlot > 2 ? 0 : ++equipSlot;
								updateMenuState();
							}
							if(isConfirmPressed()) {
								subMenuOpen = true;
								updateMenuState();
							}
						}else {
							if(inPick) {
								// The pick popup has three choices (equip, remove, cancel) when
								// candidates exist and two (remove, cancel) when none do, matching
								// drawEquipMenu.
								int optionCount = candidateItems!=null ? 3 : 2;
								if(isUpPressed()) {
									equipChoice = equipChoice < 1 ? optionCount - 1 : --equipChoice;
								}
								if(isDownPressed()) {
									equipChoice = equipChoice > optionCount - 2 ? 0 : ++equipChoice;
								}
								if(isConfirmPressed()) {
									inPick = false;
									int heroId = ((HeroData) heroes.elementAt(heroIndex)).heroId;
									
									switch (equipChoice) {
										case 0:
											// The level must reach the item's stat 6. The old item
											// comes off first, then the new one's bonus is
											// applied.
											if(candidateItems!=null) {
												if(heroStats[heroId][8] >= getItemStat(candidateItems[listMenu.selected], 6)) {
													//若要替换装备就去掉装备
													if(equipSlots[heroId][equipSlot] != -1) {
														applyItemBonus(heroId, equipSlots[heroId][equipSlot], -1);
														equipSlots[heroId][equipSlot] = -1;
													}	
													//装备对应的物品
													applyItemBonus(heroId, equipSlots[heroId][equipSlot], listMenu.selected);
													equipSlots[heroId][equipSlot] = candidateItems[listMenu.selected];
													//添加装备加成后
													applyItemBonus(heroId, candidateItems[listMenu.selected], 1);
													
												}else {
													scriptEngine.showMessage("等级不足无法装备", 0, true, false);
												}
											}else {
												if(equipSlots[heroId][equipSlot] != -1) {
													applyItemBonus(heroId, equipSlots[heroId][equipSlot], -1);
													equipSlots[heroId][equipSlot] = -1;
												}else if(equipSlots[heroId][equipSlot] != -1) {
													applyItemBonus(heroId, equipSlots[heroId][equipSlot], -1);
													equipSlots[heroId][equipSlot] = -1;
												}else {
													scriptEngine.showMessage("无装备可卸下", 0, true, false);
												}
											}
											break;
										case 1:
											if(equipSlots[heroId][equipSlot] != -1) {
												if(candidateItems!=null) {
													applyItemBonus(heroId, equipSlots[heroId][equipSlot], -1);
													equipSlots[heroId][equipSlot] = -1;
												}else {
													inPick = false;
												}
											}else {
												if(candidateItems!=null) {
													scriptEngine.showMessage("无装备可卸下", 0, true, false);
												}else {
													inPick = false;
												}
											}
											break;
										case 2:
											inPick = false;
											break;
									}
									
									//重新获取列表
									candidateItems = findUsableItems(equipSlot);
									//重新赋值
									if(candidateItems != null) {
										String[] filteredEquipment = new String[candidateItems.length];
										for (int i = 0; i < filteredEquipment.length; i++) {
											filteredEquipment[i] = itemNames2[candidateItems[i]];
										}
										listMenu.setItems(null, filteredEquipment, 24, 22, 4, 1, 75, 2);
									}else {
										listMenu.setItems(null, new String[]{"无装备"}, 24, 22, 4, 1, 75, 2);
									}
								}
							}else {
								// Until the pick popup opens, up and down move through the
								// candidates and refresh the description.
								listMenu.updateSelection();
								updateMenuState();
								if(isConfirmPressed()) {
									inPick = true;
									equipChoice = 0;
								}
							}
						}
						break;
					case 2:
						// Skill tab: two skills to a page. Moving past either end wraps to the
						// other end and its page, and crossing an even index turns the page.
						int hero = ((HeroData) heroes.elementAt(heroIndex)).heroId;
						if(!subMenuOpen) {
							if(isUpPressed()) {
								if(skillCursor == 0) {
									skillPage = battleScene.lastSkillIndex[hero]/2;
								}else if(skillCursor % 2 == 0 && skillPage >= 0){
									skillPage--;
								}
								skillCursor--;
								skillCursor = skillCursor < 0 ? battleScene.lastSkillIndex[hero] : skillCursor;
								updateMenuState();
							}else if(isDownPressed()) {
								if(skillCursor == battleScene.lastSkillIndex[hero]) {
									skillPage = 0;
								}else if((skillCursor+1) % 2 == 0) {
									skillPage++;
								}
								skillCursor++;
								skillCursor = skillCursor > battleScene.lastSkillIndex[hero] ? 0 : skillCursor;
								updateMenuState();
							}
							// Only focusRole's skills can be bound.
							if(isConfirmPressed() && hero == focusRole) {
								subMenuOpen = true;
							}
						}else {
							if(isConfirmPressed()) {
								byte skillId = battleScene.skillTable[hero][skillCursor];
								// Rows 0 and 1 bind to the two skill keys, and row 2 just closes.
								switch(bindSlot) {
									case 0:
										boundSkills[0] = skillId;
										scriptEngine.showMessage("技能绑定成功", 0, true, false);
										break;
									case 1:
										boundSkills[1] = skillId;
										scriptEngine.showMessage("技能绑定成功", 0, true, false);
										break;
								}
								subMenuOpen = false;
							}
							if(isRightSoftPressed()) {
								subMenuOpen = false;
								bindSlot = 0;
							}
							if(isUpPressed()) {
								bindSlot = bindSlot > 0 ? --bindSlot : 2;
							}
							if(isDownPressed()) {
								bindSlot = bindSlot < 2 ? ++bindSlot : 0;
							}
						}
						break;
					case 3:
						// The bag grid is 5 columns by 2 rows, wrapping both ways.
						if(!subMenuOpen) {
							if(isDownPressed()) {
								gridRow = gridRow < 1 ? ++gridRow : 0;
							}
							if(isUpPressed()) {
								gridRow = gridRow > 0 ? --gridRow : 1;
							}
							if(isRightPressed()) {
								gridColumn = gridColumn < 4 ?  ++gridColumn : 0;
							}
							if(isLeftPressed()) {
								gridColumn = gridColumn > 0 ?  --gridColumn : 4;
							}
							if(isConfirmPressed()) {
								// Cell index is row * 5 + column, so row 1, column 2 is cell 7.
								int cell = gridRow * 5 + gridColumn;
								byte[] bagItems = findBagItems();
								if(bagItems != null && cell <= bagItems.length - 1 && itemCounts[bagItems[cell]] > 0) {
									if(getItemStat(bagItems[cell], 2) == 8) {
										scriptEngine.showMessage("任务物品不能使用！", 0, true, false);
										break;
									}
									subMenuOpen = true;
									String[] names = new String[heroes.size()];
									for (int i = 0; i < heroes.size(); i++) {
										names[i] = heroNames[((HeroData) heroes.elementAt(i)).heroId];
									}
									heroMenu.setItems(null, names, 5, 5, 1, 1, 5, 50);
								}else {
									scriptEngine.showMessage("当前包格为空！", 0, true, false);
								}
							}
						}else {
							if(inPick) {
								heroMenu.updateSelection();
								if(isConfirmPressed()) {
									
									// The target is the hero heroIndex points at, which
									// drawItemMenu sets from the hero list selection every frame.
									int targetHeroId = ((HeroData) heroes.elementAt(heroIndex)).heroId;
									byte[] bagItems = findBagItems();
									byte itemId = bagItems[gridRow * 5 + gridColumn];
									
									if(bagItems != null) {
										useItem(targetHeroId, itemId);
										inPick = false;
										subMenuOpen = false;
										bindItemSlot = 0;
										updateMenuState();
										scriptEngine.showMessage(heroNames[targetHeroId]+"使用了"+itemNames2[itemId], 0, true, false);
									}else {
										scriptEngine.showMessage("穷人，包里没有道具可以吃了。", 0, true, false);
									}
								}
							}else {
								if(isConfirmPressed()) {
									byte selectedItem = findBagItems()[gridRow * 5 + gridColumn];
									// Rows 0 and 1 bind to keys 7 and 9, row 2 opens the hero pick
									// for using the item, and row 3 cancels.
									switch(bindItemSlot) {
										case 0:
											boundItems[0] = selectedItem;
											scriptEngine.showMessage("物品绑定成功", 0, true, false);
											subMenuOpen = false;
											break;
										case 1:
											boundItems[1] = selectedItem;
											scriptEngine.showMessage("物品绑定成功", 0, true, false);
											subMenuOpen = false;
											break;
										case 2:
											inPick = true;
											break;
										case 3:
											subMenuOpen = false;
											bindItemSlot = 0;
											break;
									}
								}
								if(isRightSoftPressed()) {
									subMenuOpen = false;
									bindItemSlot = 0;
								}
								if(isUpPressed()) {
									bindItemSlot = bindItemSlot > 0 ? --bindItemSlot : 3;
								}
								if(isDownPressed()) {
									bindItemSlot = bindItemSlot < 3 ? ++bindItemSlot : 0;
								}
							}
						}
						break;
					case 4:
						// The quest tab switches between main and side lists and builds the chosen
						// one through updateMenuState.
						if(isUpPressed()) {
							questTypeIndex = questTypeIndex == 0 ? 1 : --questTypeIndex;
						}else if(isDownPressed()) {
							questTypeIndex = questTypeIndex == 1 ? 0 : ++questTypeIndex;
						}else if(isConfirmPressed()) {
							subMenuOpen = true;
							switch(questTypeIndex) {
								case 0:
									showingMainQuests = true;
									updateMenuState();
									break;
								case 1:
									showingMainQuests = false;
									updateMenuState();
									break;
							}
							listMenu.updateSelection();
						}
						break;
					case 5:
						if(isUpPressed()) {
							systemCursor = systemCursor == 0 ? 5 : --systemCursor;
						}else if(isDownPressed()) {
							systemCursor = systemCursor == 5 ? 0 : ++systemCursor;
						}else if(isConfirmPressed()) {
							// Rows: 0 leaves the game world, 1 resumes play, 2 load, 3 save, 4
							// sound, 5 return to title.
							switch(systemCursor) {
							case 0:
								screenState = 18;
								leaveGameWorld();
								break;
							case 1:
								releaseMenuImages();
								screenState = 18;
								for(int m = 0; m < respawningEnemies.size(); m++) {
									Actor actor = (Actor) respawningEnemies.elementAt(m);
									actor.extraTime = System.currentTimeMillis() - actor.extraTime;
								}
								break;
							case 2:
								showLoadMenu();
								break;
							case 3:
								showSaveSelect();
								for(int m = 0; m < respawningEnemies.size(); m++) {
									Actor actor = (Actor) respawningEnemies.elementAt(m);
									actor.extraTime = System.currentTimeMillis() - actor.extraTime;
								}
								break;
							case 4:
								showSoundMenu();
								break;
							case 5:
								lastState = screenState;
								screenState = 39;
								break;
							}
						}
						break;
				}
			}
		}
	}
	/**
	 * Picks a help text at random for the loading screen. Math.abs of the remainder keeps the
	 * index in range.
	 */
	public static void pickRandomTip(){
		loadingTipIndex = Math.abs(random.nextInt()%helpTexts.length);
		loadingText = null;
		loadingText = new Dialog(helpTexts[loadingTipIndex], 200, 150, smallFont.getHeight(), 1, smallFont);
	}
	/**
	 * Game-world menu frame: header image, a tiled body from y + 62, the tab icon bar, and the
	 * banner on the bottom edge of the screen.
	 */
	void drawPanel(Graphics g, int x, int y) {
		Painter.drawImage(g, frameHeadImage, x, y, 0);
		
		drawTiledPanel(g, x+8,y+ 62, 165, 180);
		
		drawIconBar(g, x + 28, y + 4);
		
		drawTabBanner(g, 0, 320, 240);
	}
    int itemIndex;
    /**
     * Fills a panel with the background tile and draws mirrored border strips
     * on its left and right edges.
     */
    void drawTiledPanel(Graphics g, int px, int py, int pw, int ph) {
        int hInner = pw - 2 * borderEdge.getWidth();
        int innerTileW = menuBgImage.getWidth();
        int innerTileH = menuBgImage.getHeight();
        // Rows and columns round up, and the last ones are cut to the remainder. A height of 180
        // with 32-pixel tiles gives 6 rows, the last 20 high.
        int fullRowCount = ph / innerTileH;
        int remainder = 0;
        if (fullRowCount * innerTileH < ph) {
            remainder = ph - fullRowCount * innerTileH;
            fullRowCount++;
        }
        int hLastW = 0;
        int fullColCount = hInner / innerTileW;
        if (fullColCount * innerTileW < hInner) {
            hLastW = hInner - fullColCount * innerTileW;
            fullColCount++;
        }
        for (int row = 0; row < fullRowCount; row++) {
            int regionH = innerTileH;
            if (row == fullRowCount - 1 && remainder > 0) {
                regionH = remainder;
            }
            for (int col = 0; col < fullColCount; col++) {
                int regionW = innerTileW;
                if (col == fullColCount - 1 && hLastW > 0) {
                    regionW = hLastW;
                }
                Painter.drawRegion(g, menuBgImage, 0, 0, regionW, regionH, 0,
                        px + borderEdge.getWidth() + col * innerTileW, py + innerTileH * row);
            }
        }
        int vInner = ph / borderEdge.getHeight();
        int remainder2 = 0;
        if (vInner * borderEdge.getHeight() < ph) {
            remainder2 = ph - vInner * borderEdge.getHeight();
            vInner++;
        }
        for (int row = 0; row < vInner; row++) {
            if (row == vInner - 1 && remainder2 > 0) {
                Painter.drawRegion(g, borderEdge, 0, 0, borderEdge.getWidth(), remainder2, 0, px, py + row * borderEdge.getHeight());
                Painter.drawRegion(g, borderEdge, 0, 0, borderEdge.getWidth(), remainder2, 2, px + pw - borderEdge.getWidth(), py + row * borderEdge.getHeight());
            } else {
                Painter.drawImage(g, borderEdge, px, py + row * borderEdge.getHeight(), 0);
                Painter.drawImage(g, borderEdge, px + pw - borderEdge.getWidth(), py + row * borderEdge.getHeight(), 2);
            }
        }
    }
    /**
     * Draw selected party member stats.
     */
    public void drawHeroStats(Graphics g) {
        int hero = ((HeroData) (heroes.elementAt(heroIndex))).heroId;

        for (int i = 0; i < 9; i++) {
            Painter.drawImage(g, menuItemBgImage, panelX + 28, panelY + 50 + i * 20, 0);
        }
        Painter.drawImage(g, attributeItemImage, panelX + 32, panelY + 52, 0);
        // Each pair shows the current value, a separator cut from fontImage at x 70, then the
        // maximum.
        int numberWidth = drawNumber(g, fontImage, heroStats[hero][0], panelX + 60, panelY + 53, 5);
        Painter.drawRegion(g, fontImage, 70, 0, 7, 10, 0, panelX + 60 + numberWidth, panelY + 53);
        drawNumber(g, fontImage, heroStats[hero][6], panelX + 60 + numberWidth + 7, panelY + 53, 5);
        numberWidth = drawNumber(g, fontImage, heroStats[hero][1], panelX + 60, panelY + 73, 5);
        Painter.drawRegion(g, fontImage, 70, 0, 7, 10, 0, panelX + 60 + numberWidth, panelY + 73);
        drawNumber(g, fontImage, heroStats[hero][7], panelX + 60 + numberWidth + 7, panelY + 73, 5);
        numberWidth = drawNumber(g, fontImage, heroExp[hero][0], panelX + 60, panelY + 93, 5);
        Painter.drawRegion(g, fontImage, 70, 0, 7, 10, 0, panelX + 60 + numberWidth, panelY + 93);
        drawNumber(g, fontImage, heroExp[hero][1], panelX + 60 + numberWidth + 7, panelY + 93, 5);
        drawNumber(g, fontImage, heroStats[hero][2], panelX + 60, panelY + 113, 5);
        drawNumber(g, fontImage, heroStats[hero][9], panelX + 60, panelY + 133, 5);
        drawNumber(g, fontImage, heroStats[hero][3], panelX + 60, panelY + 153, 5);
        drawNumber(g, fontImage, heroStats[hero][10], panelX + 60, panelY + 173, 5);
        drawNumber(g, fontImage, heroStats[hero][4], panelX + 60, panelY + 193, 5);
        Painter.drawImage(g, footerImage, panelX + 32, panelY + 212, 0);
        // With an ally joined, its name row is shown for BattleScene.activeSlot.
        if (BattleScene.allyJoined) {
            Painter.drawRegion(g, girlNamesImage, 0, girlNamesImage.getHeight() / 5 * BattleScene.activeSlot, girlNamesImage.getWidth(), girlNamesImage.getHeight() / 5, 0, panelX + 112, panelY + 212);
        }

    }
    /**
     * Draws the tab bar with the current tab highlighted.
     */
    private void drawIconBar(Graphics g, int x, int y) {

        // Tab icons sit 22 pixels apart, and the highlight is a 14 by 14 cut from iconBar at the
        // same offset.
        Painter.drawImage(g, iconBase, x, y, 0);
        Painter.drawRegion(g, iconBar, menuTab * 22, 0, 14, 14, 0, x + menuTab * 22, y);
    }
    /**
     * Draws the banner above a panel, with the title frame of the current tab.
     */
    private void drawTabBanner(Graphics g, int x, int y, int width) {

        // The banner is drawn twice with the right half mirrored. The book image is split into two
        // edge pieces, and the title row is picked by menuTab out of six.
        Painter.drawImage(g, bannerImage, x + (width >> 1) - bannerImage.getWidth(), y - bannerImage.getHeight(), 0);
        Painter.drawImage(g, bannerImage, x + (width >> 1), y - bannerImage.getHeight(), 2);
        Painter.drawRegion(g, iconBook, 0, 0, (iconBook.getWidth() >> 1), iconBook.getHeight(), 0, x, y - iconBook.getHeight());
        Painter.drawRegion(g, iconBook, (iconBook.getWidth() >> 1), 0, (iconBook.getWidth() >> 1), iconBook.getHeight(), 0, x + width - (iconBook.getWidth() >> 1), y - iconBook.getHeight());
        int staffHeight = tabTitlesImage.getHeight() / 6;

        Painter.drawRegion(g, tabTitlesImage, 0, menuTab * staffHeight, tabTitlesImage.getWidth(), staffHeight, 0, x + (width >> 1) - (tabTitlesImage.getWidth() >> 1), y - (staffHeight));

    }
    /**
     * Render the equipment menu panel.
     */
    public void drawEquipMenu(Graphics g) {

        String[] equipLabels = {"武器", "防具", "饰品", "战靴"};
        int hero = ((HeroData) (heroes.elementAt(heroIndex))).heroId;

        // --- slot labels (always 4 visible) ---
        drawPanel(g, panelX + 23, panelY + 108, 136, 112, true);

        for (int i = 0; i < 4; i++) {
            Painter.drawImage(g, menuItemBgImage, panelX + 28, panelY + 115 + i * 26, 0);
            Painter.drawText(g, equipLabels[i], panelX + 35, panelY + 115 + i * 26, -1, 0);
            if (focused && equipSlot == i) {
                drawPanel(g, panelX + 26, panelY + 110 + i * 26, menuItemBgImage.getWidth() + 4, 26, false);
                // candidateItems is refreshed from the focused slot every frame while drawing.
                candidateItems = findUsableItems(equipSlot);
            }

            String itemName = "";
            if (equipSlots[hero][i] != -1) {
                itemName = itemNames2[equipSlots[hero][i]];
            } else {
                itemName = "无装备";
            }
            g.setClip(panelX + 23, panelY + 93, 136, 132);

            Painter.drawText(g, itemName, panelX + 95, panelY + 115 + i * 26, -1, 0);
        }


        // Open sub-menu: up to three candidate rows from listMenu.scrollTop, each with its count
        // of copies not equipped.
        if (subMenuOpen) {
            g.setClip(panelX + 23, panelY + 60, 136, 165);
            g.setColor(0x0037362B);
            g.fillRect(panelX + 23, panelY + 60, 136, 165);
            drawPanel(g, panelX + 23, panelY + 60, 136, 70, true);
            Painter.drawImage(g, arrowImage, (240 - arrowImage.getHeight()) >> 1, panelY + 130, 5);
            for (int i = 0; i < 3; i++) {

                Painter.drawImage(g, menuItemBgImage, panelX + 28, panelY + 148 + i * 25, 0);

                if (candidateItems == null || listMenu.scrollTop + i > candidateItems.length - 1) {
                    continue;
                }


                if (listMenu.hasFocus && i == listMenu.selected - listMenu.scrollTop) {
                    drawPanel(g, panelX + 23, panelY + 143 + i * 25, 136, 26, false);
                }
                int availableCount = availableCounts[candidateItems[listMenu.scrollTop + i]];
                g.setClip(panelX + 23, panelY + 137 + i * 26, 136, 26);
                g.setColor(0xffffff);
                g.drawString(Integer.toString(availableCount), panelX + 130, panelY + 148 + i * 26, 20);
            }
            Painter.drawImage(g, arrowImage, (240 - arrowImage.getHeight()) >> 1, panelY + 221, 6);


            if (focused) {
                listMenu.hasFocus = true;
            } else {
                listMenu.hasFocus = false;
            }
            listMenu.dirty = true;
            listMenu.layout();
            if (candidateItems != null) {
                // Visible rows are at most 3 and no more than there are candidates.
                listMenu.visibleRows = candidateItems.length > 3 ? 3 : candidateItems.length;
            }
            listMenu.rowHeight = 25;
            listMenu.x = panelX + 30;
            listMenu.y = panelY + 146;
            listMenu.textOffsetY = 0;
            listMenu.width = 90;
            listMenu.draw(g);


            currentDialog.setText(currentDialog.text, 110, 60, smallFont.getHeight(), 1, smallFont);
            g.setColor(0xEDECAB);
            currentDialog.layout();
            currentDialog.draw(g, 67, 143, 0xEDECAB, bgColor, false);


        } else if (focused) {

            drawPanel(g, panelX + 23, panelY + 50, 136, 54, true);

            if (equipSlots[hero][equipSlot] != -1) {
                currentDialog.setText(itemDescs[equipSlots[hero][equipSlot]], 116, 48, smallFont.getHeight(), 1, smallFont);
                g.setColor(0xEDECAB);
                currentDialog.layout();
                currentDialog.draw(g, 65, 129, 0xEDECAB, bgColor, false);
            }

        }

        // Pick popup with rows 22 pixels apart and a frame round equipChoice.
        if (inPick) {
            int px = 100;
            int py = 205;
            int pw = 50;
            int ph = 80;

            String[] choiceList;
            // Choice selection panel
            if (candidateItems != null) {
                choiceList = new String[]{"装备", "卸下", "取消"};
            } else {
                choiceList = new String[]{"卸下", "取消"};
            }
            drawPanel(g, px - 3, py - 3, pw + 8, ph + 8, true);
            g.setClip(px, py, pw, ph);
            for (int i = 0; i < choiceList.length; i++) {
                if (equipChoice == i) {
                    g.setColor(textColor);
                    g.drawRect(px + 3, py + 9 + 22 * i, pw - 7, 20);
                }
                g.setColor(0);
                g.fillRect(px + 4, py + 11 + 22 * i, pw - 8, 17);
                g.setColor(0xffffff);
                g.drawString(choiceList[i], px + 9, py + 11 + 22 * i, 20);


            }

        }
    }
    /**
     * Render the item/inventory menu.
     */
    public void drawItemMenu(Graphics g) {

        int infoLeft = panelX + 32;
        int infoTop = panelY + 40;

        drawInfoBox(g, infoLeft, infoTop);
        Painter.drawImage(g, corn1Image, panelX + 82, panelY + 91, 0);
        drawNumber(g, fontImage, coins, panelX + 102, panelY + 93, 4);
        drawPanel(g, panelX + 23, panelY + 110, 136, 106, true);

        
        // Item grid content
        byte[] activeItems = findBagItems();
        if (activeItems != null) {
        	 for (int i = 0; i < activeItems.length; i++) {
                 // The grid image lays icons 5 to a row at 20 pixels, starting from item id 48, so
                 // id 55 is column 2, row 1. Bag cells are 23 pixels apart, 5 to a row.
                 Painter.drawRegion(g, gridImage, ((activeItems[i] - 48) % 5) * 20, ((activeItems[i] - 48) / 5) * 20, 20, 20, 0,
                         panelX+35 + (i % 5) * 23 , panelY+43 + (i / 5) * 23);
                 drawNumber(g, fontImage, itemCounts[activeItems[i]], panelX+35 + (i % 5) * 23 , panelY+53 + (i / 5) * 23, 4);
             }	
        }
       
        if (focused) {
            Painter.drawImage(g, cursorImage, panelX+33 + (gridColumn) * 23, panelY+41 + (gridRow) * 23, 0);
        }
        int cell = (gridRow * 5 + gridColumn);
        // Info box - item description
        if (activeItems != null && focused) {
            if (cell < activeItems.length) {
                currentDialog.setText(itemDescs[activeItems[cell]], 120, 95, smallFont.getHeight(), 1, smallFont);
                g.setColor(0xEDECAB);
                currentDialog.layout();
                currentDialog.draw(g, 62, 190, 0xEDECAB, bgColor, false);
            }

        }
        if (subMenuOpen) {
            String[] actions = { "绑定到7", "绑定到9", "使用", "取消" };
            drawPanel(g, 82, 120, 80, 110, true);
            g.setClip(87, 120, 70, 120);
            for (int i = 0; i < actions.length; i++) {
                g.setColor(0xffffff);
                if (i == bindItemSlot) {
                    g.setColor(highlightColor);
                }
                g.drawString(actions[i], 120, 130 + 20 * i, 17);
            }
        }

        if (inPick) {
            // Party member list with HP and MP
            int px = 30;
            int py = 132;
            int pw = 180;
            int ph = 175;
            drawPanel(g, px, py, pw, ph, true);
            heroMenu.hasFocus = true;
            // heroIndex follows the hero list selection while picking, and the use step reads it.
            heroIndex = (byte) heroMenu.selected;
            heroMenu.layout();
            heroMenu.visibleRows = 3;
            heroMenu.x = px + 45;
            heroMenu.y = py + 15;
            heroMenu.textOffsetY = -2;
            heroMenu.width = 90;
            heroMenu.draw(g);

            // Selected member's HP and MP
            int hero = ((HeroData) (heroes.elementAt(heroIndex))).heroId;
            g.setClip(px, py-2, pw+5, ph+3);

            g.setColor(200, 200, 30);
            // The picked hero's stats 0/6 and 1/7 are shown as current over maximum.
            g.drawString("生命：" + heroStats[hero][0] + "/" + heroStats[hero][6], panelX + 35, panelY+100+7+heroMenu.contentHeight(), 20);
            g.drawString("魔法：" + heroStats[hero][1] + "/" + heroStats[hero][7], panelX + 35, panelY+100+5+heroMenu.contentHeight() + smallFont.getHeight(), 20);
        }

    }
    /**
     * Render the quest log panel.
     */
    public void drawQuestMenu(Graphics g) {
        // Top: quest type switcher
        if (subMenuOpen) {
            Painter.drawImage(g, arrowImage, panelX + 40, panelY + 34, 0);
            Painter.drawImage(g, arrowImage, panelX + 127, panelY + 34, 2);

            g.setClip(panelX + 54, panelY + 30, 120, 100);
            if (showingMainQuests) {

                Painter.drawText(g, "主线任务", (panelX + 55), (panelY + 30), -1, 0);

            } else {

                Painter.drawText(g, "支线任务", (panelX + 55), (panelY + 30), -1, 0);

            }

            // Quest list panel
            drawPanel(g, panelX + 23, panelY + 55, 136, 100, true);


            // Top arrow
            Painter.drawImage(g, arrowImage, (240 - arrowImage.getHeight()) >> 1, panelY + 156, 5);
            // List items

            for (int i = 0; i < 2; i++) {
                Painter.drawImage(g, menuItemBgImage, panelX + 28, panelY + 170 + i * 22, 0);
            }

            // Bottom arrow
            Painter.drawImage(g, arrowImage, (240 - arrowImage.getHeight()) >> 1, panelY + 211, 6);
            // Quest detail description

            listMenu.hasFocus = true;
            // The description shown is the selected row's entry in the active list, or a fixed
            // text when the list is empty.
            if (showingMainQuests) {
                if (activeMainQuests != null) {
                    currentDialog.setText(activeMainQuests[listMenu.selected], 160, 97, smallFont.getHeight(), 1, smallFont);
                } else {
                    currentDialog.setText("没有任务", 160, 97, smallFont.getHeight(), 1, smallFont);
                }

            } else {
                if (activeSideQuests != null) {
                    currentDialog.setText(activeSideQuests[listMenu.selected], 160, 97, smallFont.getHeight(), 1, smallFont);
                } else {
                    currentDialog.setText("没有任务", 160, 102, smallFont.getHeight(), 1, smallFont);
                }

            }

            listMenu.rowHeight = 22;
            listMenu.dirty = true;
            listMenu.layout();
            listMenu.visibleRows = 2;
            listMenu.x = panelX + 30;
            listMenu.y = panelY + 170;
            listMenu.textOffsetY = -2;
            listMenu.width = 80;
            listMenu.draw(g);

            g.setColor(255, 236, 151);
            currentDialog.setText(currentDialog.text, 100, 75, smallFont.getHeight(), 1, smallFont);
            currentDialog.layout();
            currentDialog.draw(g, panelX + 35, panelY + 65, 0xEDECAB, bgColor, true);

        } else {
            // Before a type is chosen, two rows show with a focus box on questTypeIndex.
            if (focused) {
                drawPanel(g, panelX + 24, panelY + 79 + questTypeIndex * 28, 135, 25, false);
            }

            for (int i = 0; i < 2; i++) {
                Painter.drawImage(g, menuItemBgImage, panelX + 28, panelY + 83 + i * 28, 0);
            }

            g.setClip(panelX + 53, panelY + 82, 140, 100);
            Painter.drawText(g, "主线任务", (panelX + 54), (panelY + 83), -1, 0);
            Painter.drawText(g, "支线任务", (panelX + 54), (panelY + 111), -1, 0);

        }

    }
    /**
     * Draws the six-entry option list.
     */
    public void drawSystemMenu(Graphics g) {

        int menuH = systemMenuImage.getHeight() / 7;
        // The frames skip frame 5 of the image, so row 5 shows frame 6.
        int frames[] = {0, 1, 2, 3, 4, 6};
        for (int i = 0; i < 6; i++) {
            Painter.drawImage(g, menuItemBgImage, panelX + 28, panelY + 45 + i * 28, 0);
            Painter.drawRegion(g, systemMenuImage, 0, frames[i] * menuH, systemMenuImage.getWidth(), menuH, 0, panelX + 60, panelY + 47 + i * 28);
        }
        if (focused) {
            drawPanel(g, panelX + 24, panelY + 41 + systemCursor * 28, 135, 25, false);
        }
    }
    /**
     * Update GUI state based on current menu tab.
     */
    void updateMenuState() {

        switch (menuTab) {
            case 1:
                // Equipment tab: the equipped item's description and the candidate list for the
                // slot.
                if (!subMenuOpen) {

                    int hero = ((HeroData) (heroes.elementAt(heroIndex))).heroId;

                    if (equipSlots[hero][equipSlot] != -1) {
                        currentDialog.setText(itemDescs[equipSlots[hero][equipSlot]], 70, 50, smallFont.getHeight(), 1, smallFont);
                    } else {
                        currentDialog.setText(" ", 70, 50, smallFont.getHeight(), 1, smallFont);
                    }
                   
                    candidateItems = findUsableItems(equipSlot);


                    if (candidateItems != null) {
                        String[] data = new String[candidateItems.length];
                        for (int i = 0; i < data.length; i++) {
                            data[i] = itemNames2[candidateItems[i]];

                        }
                        listMenu.setItems(null, data, 15, panelY + 102, 2, 1, 78, 2);
                    } else {
                    	String[] data = new String[1];
                    	data[0]="无装备";
                        listMenu.setItems(null, data, 15, panelY + 102, 2, 1, 78, 2);
                    }
                }
                if (subMenuOpen) {
                    candidateItems = findUsableItems(equipSlot);
                    if (candidateItems != null) {
                        currentDialog.setText(itemDescs[candidateItems[listMenu.selected]], 70, 50, smallFont.getHeight(), 1, smallFont);
                    }

                }
                itemIndex = 0;
                itemCount = 0;
                break;
            case 2:
            	gridColumn=0;
            	gridRow=0;
                break;

            // Item tab: lists the bag by name, or a fixed text when the bag is empty.
            case 3:
                questTypeIndex = 0;
                itemIndex = 0;
                itemCount = 0;
                byte itemIds[] = findBagItems();
                if (itemIds != null) {
                    // Display item list
                    String[] data = new String[itemIds.length];
                    for (int i = 0; i < data.length; i++) {
                        data[i] = itemNames2[itemIds[i]];

                    }
                    listMenu.setItems(null, data, 15, panelY + 102, 4, 1, 78, 2);

                } else {
                    String[] data = new String[1];
                    data[0] = "没有道具";
                    listMenu.setItems(null, data, 15, panelY + 102, 2, 1, 78, 2);

                }
                currentDialog.setText("   ", 70, 50, smallFont.getHeight(), 1, smallFont);

                break;
            case 4: {
            	gridColumn=0;
            	gridRow=0;
                activeSideQuests = null;
                // Quest tab: rebuilds the chosen list's titles and the matching descriptions, with
                // the selection starting on the last listed quest.
                if (showingMainQuests) {
                    //get number of main quests
                    int k = 0;
                    for (int i = 0; i < mainQuestStates.length; i++) {
                        if (mainQuestStates[i] != 0) {
                            k++;
                        }
                    }
                    if (k == 0) {
                        String[] data = new String[1];
                        data[0] = "没有任务";
                        listMenu.setItems(null, data, 22, 5, 7, 1, 80, 0);
                    } else {
                        //get list of main quests
                        String[] data = new String[k];
                        k = 0;
                        for (int i = 0; i < mainQuestStates.length; i++) {
                            if (mainQuestStates[i] == 1) {
                                data[k] = mainQuestTitles[i];
                                k++;
                            }
                            if (mainQuestStates[i] == 2) {
                                data[k] = mainQuestTitles[i];
                                k++;
                            }
                        }
                        //get descriptions of the listed main quests
                        activeMainQuests = null;
                        activeMainQuests = new String[k];
                        k = 0;
                        for (int i = 0; i < mainQuestStates.length; i++) {
                            if (mainQuestStates[i] != 0) {
                                activeMainQuests[k] = mainQuestDescs[i];
                                k++;
                            }
                        }
                        listMenu.setItems(null, data, 22, 5, 7, 1, 80, 0);
                        listMenu.selected = k - 1;
                        listMenu.scrollToSelected();

                    }
                    //side quest
                } else {
                    //get number of side quests
                    int k = 0;
                    for (int i = 0; i < sideQuestStates.length; i++) {
                        if (sideQuestStates[i] != 0) {
                            k++;
                        }
                    }
                    if (k == 0) {
                        String[] data = new String[1];
                        data[0] = "没有任务";
                        listMenu.setItems(null, data, 22, 5, 7, 1, 80, 0);
                    } else {
                        //get list of side quests
                        String[] data = new String[k];
                        k = 0;
                        for (int i = 0; i < sideQuestStates.length; i++) {
                            if (sideQuestStates[i] == 1) {
                                data[k] = sideQuestTitles[i];
                                k++;
                            }
                            if (sideQuestStates[i] == 2) {
                                data[k] = sideQuestTitles[i];
                                k++;
                            }
                        }
                        //get descriptions of the listed side quests
                        activeSideQuests = null;
                        activeSideQuests = new String[k];
                        k = 0;
                        for (int i = 0; i < sideQuestStates.length; i++) {
                            if (sideQuestStates[i] != 0) {
                                activeSideQuests[k] = sideQuestDescs[i];
                                k++;
                            }
                        }
                        listMenu.setItems(null, data, 22, 5, 7, 1, 80, 0);
                        listMenu.selected = k - 1;
                        listMenu.scrollToSelected();

                    }
                }
            }
            break;

            case 5:
                questTypeIndex = 0;
                systemCursor = 0;
                break;
            default:
                break;
        }
    }
    //  检查主角两侧的若干点是否可走，返回可以转向的方向，都不可走则返回-1
    int findTurnDirection() {
        // Probe points 16 and 32 pixels to each side of the player's centre, level with it and
        // half a probe ahead. All four on one side must be walkable, and left is tried before
        // right, up before down.
        int probe = 32;

        if ((player.direction == 0) || (player.direction == 1)) {
            //向左看前方
            boolean frontLeftOuter = map.isWalkable(player.x + player.sprite.width / 2 - probe, player.y + player.sprite.height / 2 - ((player.direction == 0) ? (probe / 2) : ((-probe) / 2)));
            boolean frontLeftInner = map.isWalkable(player.x + player.sprite.width / 2 - probe / 2, player.y + player.sprite.height / 2 - ((player.direction == 0) ? (probe / 2) : ((-probe) / 2)));
            //向右看前方
            boolean frontRightOuter = map.isWalkable(player.x + player.sprite.width / 2 + probe, player.y + player.sprite.height / 2 - ((player.direction == 0) ? (probe / 2) : ((-probe) / 2)));
            boolean frontRightInner = map.isWalkable(player.x + player.sprite.width / 2 + probe / 2, player.y + player.sprite.height / 2 - ((player.direction == 0) ? (probe / 2) : ((-probe) / 2)));
            //向左看横向
            boolean sideLeftOuter = map.isWalkable(player.x + player.sprite.width / 2 - probe, player.y + player.sprite.height / 2);
            boolean sideLeftInner = map.isWalkable(player.x + player.sprite.width / 2 - probe / 2, player.y + player.sprite.height / 2);
            //向右看横向
            boolean sideRightOuter = map.isWalkable(player.x + player.sprite.width / 2 + probe, player.y + player.sprite.height / 2);
            boolean sideRightInner = map.isWalkable(player.x + player.sprite.width / 2 + probe / 2, player.y + player.sprite.height / 2);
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
            boolean frontUpper = map.isWalkable(player.x + player.sprite.width / 2 + ((player.direction == 3) ? (probe / 2) : ((-probe) / 2)), player.y + player.sprite.height / 2 - probe);
            boolean frontUpperMid = map.isWalkable(player.x + player.sprite.width / 2 + ((player.direction == 3) ? (probe / 2) : ((-probe) / 2)), player.y + player.sprite.height / 2 - (probe / 2));
            //向下看前方
            boolean frontLower = map.isWalkable(player.x + player.sprite.width / 2 + ((player.direction == 3) ? (probe / 2) : ((-probe) / 2)), player.y + player.sprite.height / 2 + probe);
            boolean frontLowerMid = map.isWalkable(player.x + player.sprite.width / 2 + ((player.direction == 3) ? (probe / 2) : ((-probe) / 2)), player.y + player.sprite.height / 2 + (probe / 2));
            //向上看纵向
            boolean centerUpper = map.isWalkable(player.x + player.sprite.width / 2, player.y + player.sprite.height / 2 - probe);
            boolean centerUpperMid = map.isWalkable(player.x + player.sprite.width / 2, player.y + player.sprite.height / 2 - probe / 2);
            //向下看纵向
            boolean centerLower = map.isWalkable(player.x + player.sprite.width / 2, player.y + player.sprite.height / 2 + probe);
            boolean centerLowerMid = map.isWalkable(player.x + player.sprite.width / 2, player.y + player.sprite.height / 2 + probe / 2);
            if ((frontUpper && centerUpper && frontUpperMid && centerUpperMid)) {
                return 0;
            }
            if ((frontLower && centerLower && frontLowerMid && centerLowerMid)) {
                return 1;
            }
        }
        return -1;
    }
    /**
     * Draws a border from focusBorder pieces: 8-pixel strips along each edge starting 5 pixels in,
     * rotated 5-pixel corners, and a 54 by 12 title piece centred 4 pixels above the top. With
     * text set it also fills the inside and clips to the panel.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, boolean text) {
        int hf;
        if (text) {
            g.setClip(x, y, w, h);
            
            g.setColor(0x37362b);
            g.fillRect(x + 3, y + 3, w - 6, h - 6);
        }

        // ------------------- 上下行循环 -------------------
        //绘制四条边：用边框图里的零件按每段8像素拼接，最后一段不足8像素时用余数长度画。
        int vSegments = (h - 10) / 8;//刷除;
        // A height of 90 gives (90 - 10) / 8 = 10 strips with no remainder.
        int vRemainder = 0;//余;
        if (vSegments * 8 < h - 10) {
            vRemainder = h - 10 - vSegments * 8;
            vSegments++;//回个1;
        }
        int hSegments = (w - 10) / 8;//刷除;
        int hRemainder = 0;//余;
        if (hSegments * 8 < w - 10) {
            hRemainder = w - 10 - hSegments * 8;
            hSegments++;//回个1;
        }
        for (int i = 0; i < vSegments; i++) {//从刚好第五个像素以下开始画左右竖边;
            if (i == vSegments - 1 && vRemainder > 0) {//如果是最后一个回,且有余
                hf = vRemainder;//就换余来画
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
        for (int i2 = 0; i2 < hSegments; i2++) {//从刚好第五个像素右开始画上下横边;
            if (i2 == hSegments - 1 && hRemainder > 0) {//如果是最后一个回,且有余
                int wf = hRemainder;//就换余来画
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
    /**
     * Fixed 118 by 49 box with a horizontal divider at y + 23 and four vertical dividers 23 pixels
     * apart, the same spacing as the bag cells drawItemMenu places inside it.
     */
    public static void drawInfoBox(Graphics g, int x, int y) {
        // 带一条中间横线和四条中间竖线的信息框;
        int w = 118;
        int h = 49;
        g.setClip(x, y, w, h);
        g.setColor(0);
        g.fillRect(x + 3, y + 3, w - 6, h - 6);
        // ------------------- 上下行循环 -------------------
        int vSegments = (h - 10) / 8;
        int vRemainder = 0;
        if (vSegments * 8 < h - 10) {
            vRemainder = h - 10 - vSegments * 8;
            vSegments++;
        }
        int hSegments = (w - 10) / 8;
        int hRemainder = 0;
        if (hSegments * 8 < w - 10) {
            hRemainder = w - 10 - hSegments * 8;
            hSegments++;
        }
        for (int i = 0; i < hSegments; i++) {//从刚好第五个像素右开始画上下横边;
            if (i == hSegments - 1 && hRemainder > 0) {//如果是最后一个回,且有余
                int wf = hRemainder;//就换余来画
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
        for (int i2 = 0; i2 < vSegments; i2++) {//从刚好第五个像素以下开始画左右竖边;
            if (i2 == vSegments - 1 && vRemainder > 0) {//如果是最后一个回,且有余
                int hf = vRemainder;//就换余来画
                // 左1
                Painter.drawRegion(g, focusBorder, 0, 6, 3, hf, 0, x, y + 5 + 8 * i2);
                // 右2
                Painter.drawRegion(g, focusBorder, 0, 6, 3, hf, 2, ((x + w) - 3), y + 5 + 8 * i2);
                // 4条中间竖线
                Painter.drawRegion(g, focusBorder, 0, 6, 3, hf, 2, x + 23, y + 3 + 8 * i2);
                Painter.drawRegion(g, focusBorder, 0, 6, 3, hf, 2, x + 46, y + 3 + 8 * i2);
                Painter.drawRegion(g, focusBorder, 0, 6, 3, hf, 2, x + 69, y + 3 + 8 * i2);
                Painter.drawRegion(g, focusBorder, 0, 6, 3, hf, 2, x + 92, y + 3 + 8 * i2);
            } else {// 正常回合
                // 左1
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
    /**
     * Skill tab: two skills a page from skillTable, a focus box on skillCursor and its
     * description, and, while a sub-menu is open, the bind choices for keys 1 and 3.
     */
    public void paintBindMenu(Graphics g) {
        String[] buttons = {"绑定到1", "绑定到3", "取消"};
        int hero = ((HeroData)heroes.elementAt(heroIndex)).heroId;
        if (hero == 6) {
            hero = 0;
        }
        drawPanel(g, panelX + 23, panelY + 58, 136, 90, true);
        Painter.drawImage(g, arrowImage, (240 - arrowImage.getHeight()) >> 1, panelY + 156, 5);
        for (int i = 0; i < 2; i++) {
            Painter.drawImage(g, menuItemBgImage, panelX + 28, panelY + 170 + i * 22, 0);
        }
        Painter.drawImage(g, arrowImage, (240 - arrowImage.getHeight()) >> 1, panelY + 212, 6);
        g.setClip(panelX + 28, panelY + 170, 135, 60);
        // Rows stop at lastSkillIndex, so a last page holding one skill shows one row.
        for (int i2 = 0; i2 < 2 && i2 + (skillPage * 2) <= battleScene.lastSkillIndex[hero]; i2++) {
            byte skillId = battleScene.skillTable[hero][i2 + (skillPage * 2)];
            String skillName = Icons.skillNames[skillId];
            Painter.drawText(g, skillName, panelX + 58, panelY + 170 + i2 * 22, -1, 0);
        }
        if (focused) {
            g.setColor(0xedecab);
            for (int i3 = 0; i3 < 2 && i3 + (skillPage * 2) <= battleScene.lastSkillIndex[hero]; i3++) {
                if (skillCursor == i3 + (skillPage * 2)) {
                    drawPanel(g, panelX + 23, panelY + 166 + i3 * 22, 135, 25, false);
                }
            }
            g.setColor(255, 236, 151);
            byte selectedSkillId = battleScene.skillTable[hero][skillCursor];
            String desc = Icons.skillDesc[selectedSkillId];
            currentDialog.setText(desc, 110, 80, smallFont.getHeight(), 1, smallFont);
            currentDialog.layout();
            currentDialog.draw(g, panelX + 33, panelY + 65, -1, 0, true);
        }
        if (subMenuOpen) {
            drawPanel(g, 82, 120, 80, 80, true);
            g.setClip(87, 120, 70, 120);
            for (int i4 = 0; i4 < buttons.length; i4++) {
                g.setColor(0xffffff);
                if (i4 == bindSlot) {
                    g.setColor(highlightColor);
                }
                g.drawString(buttons[i4], 120, 130 + (20 * i4), 17);
            }
        }
    }
    /**
     * Second pass after the map front layer for types 9, 13, 14 and 15, in vector order. Types 14
     * and 15 draw without the visibility test.
     */
    void paintActors(Graphics g) {
        Actor a;
        int[] priorities = new int[actors.size()];
        int[] order = new int[actors.size()];
        for (int i = 0; i < priorities.length; i++) {
            priorities[i] = ((Actor) actors.elementAt(i)).y + ((Actor) actors.elementAt(i)).sprite.height;
            order[i] = i;
        }
        for (int i2 = 0; i2 < order.length; i2++) {
            Actor actor = (Actor) actors.elementAt(order[i2]);
            if (actor.type != 9 && actor.type != 14 && actor.type != 13 && actor.type != 15) {
                a = null;
            } else if (actor.type == 15) {
                actor.draw(g, actor.x + offsetX, actor.y + offsetY);
            } else if (actor.type == 14) {
                actor.draw(g, actor.x + offsetX, actor.y + offsetY);
            } else {
                if (isVisible(actor)) {
                    actor.draw(g, actor.x + offsetX, actor.y + offsetY);
                }
                a = null;
            }
        }
    }
    /**
     * Game-world HUD: level, HP and MP bars for focusRole built from 8-pixel pieces with a shorter
     * last one, an experience line, and small bars for up to two more members. HP 150 of 300 on a
     * 68-pixel bar is 34 pixels: four pieces of 8 and one of 2.
     */
    void paintSideBars(Graphics g) {
        Painter.drawImage(g, lttxImage, 0, 0, 0);
        Painter.drawImage(g, lttxz1Image, 78, 6, 0);
        drawNumber(g, num2Image, heroStats[focusRole][8], 4, 42, 4);
        int hpWidth = 68;
        int hpX = 55;
        int hpY = 31;
        int hpPieceWidth = 8;
        int hpLen = heroStats[focusRole][0] * hpWidth / heroStats[focusRole][6];
        int hpRest = 0;
        int hpPieces = hpLen / hpPieceWidth;
        if (hpPieces * hpPieceWidth < hpLen) {
            hpRest = hpLen - hpPieces * hpPieceWidth;
            hpPieces++;
        }
        for (int i = 0; i < hpPieces; i++) {
            if (i == hpPieces - 1 && hpRest > 0) {
                Painter.drawRegion(g, bloodImage, 0, 0, hpRest, 4, 0, hpX + hpPieceWidth * i, hpY);
            } else {
                Painter.drawRegion(g, bloodImage, 0, 0, hpPieceWidth, 4, 0, hpX + hpPieceWidth * i, hpY);
            }
        }
        int mpPieceWidth = 8;
        int mpWidth = 62;
        int mpLen = heroStats[focusRole][1] * mpWidth / heroStats[focusRole][7];
        int mpRest = 0;
        int mpPieces = mpLen / mpPieceWidth;
        if (mpPieces * mpPieceWidth < mpLen) {
            mpRest = mpLen - mpPieces * mpPieceWidth;
            mpPieces++;
        }
        int mpX = 54;
        int mpY = 38;
        for (int i2 = 0; i2 < mpPieces; i2++) {
            if (i2 == mpPieces - 1 && mpRest > 0) {
                Painter.drawRegion(g, bloodImage, 0, 5, mpRest, 4, 0, mpX + mpPieceWidth * i2, mpY);
            } else {
                Painter.drawRegion(g, bloodImage, 0, 5, mpPieceWidth, 4, 0, mpX + mpPieceWidth * i2, mpY);
            }
        }
        int expX = 46;
        int expY = 47;
        int expWidth = 65;
        // The experience ratio is taken in thousandths first: 150 of 300 gives 500, then 500 * 65
        // / 1000 = 32 pixels.
        long expLength = (((heroExp[focusRole][0] * 1000) / heroExp[focusRole][1]) * expWidth) / 1000;
        g.setClip(expX, expY, 65, 8);
        g.setColor(highlightColor);
        g.fillRect(expX + 1, expY, (int) expLength, 2);
        int heroCount = heroes.size();
        // Two members show one small bar set at y 67, and three show two sets 20 pixels apart.
        if (heroCount == 2) {
            if (((HeroData) heroes.elementAt(1)).heroId == 2) {
                Painter.drawRegion(g, dwtxImage, 0, 0, dwtxImage.getWidth(), 19, 0, 0, 60);
            } else {
                Painter.drawRegion(g, dwtxImage, 0, 21, dwtxImage.getWidth(), 19, 0, 0, 60);
            }
            int memberHpWidth = 24;
            int memberHpX = 19;
            int memberHpY = 67;
            int memberHpPieceWidth = 8;
            int memberHpLength = heroStats[((HeroData) heroes.elementAt(1)).heroId][0] * memberHpWidth / heroStats[((HeroData) heroes.elementAt(1)).heroId][6];
            int memberRest = 0;
            int memberHpPieces = memberHpLength / memberHpPieceWidth;
            if (memberHpPieces * memberHpPieceWidth < memberHpLength) {
                memberRest = memberHpLength - memberHpPieces * memberHpPieceWidth;
                memberHpPieces++;
            }
            for (int i3 = 0; i3 < memberHpPieces; i3++) {
                if (i3 == memberHpPieces - 1 && memberRest > 0) {
                    Painter.drawRegion(g, blood2Image, 0, 0, memberRest, 3, 0, memberHpX + memberHpPieceWidth * i3, memberHpY);
                } else {
                    Painter.drawRegion(g, blood2Image, 0, 0, memberHpPieceWidth, 3, 0, memberHpX + memberHpPieceWidth * i3, memberHpY);
                }
            }
            int memberMpPieceWidth = 8;
            int memberMpWidth = 19;
            int memberMpLength = heroStats[((HeroData) heroes.elementAt(1)).heroId][1] * memberMpWidth / heroStats[((HeroData) heroes.elementAt(1)).heroId][7];
            memberRest = 0;
            int memberMpPieces = memberMpLength / memberMpPieceWidth;
            if (memberMpPieces * memberMpPieceWidth < memberMpLength) {
                memberRest = memberMpLength - memberMpPieces * memberMpPieceWidth;
                memberMpPieces++;
            }
            int memberMpX = 19;
            int memberMpY = 71;
            for (int i4 = 0; i4 < memberMpPieces; i4++) {
                if (i4 == memberMpPieces - 1 && memberRest > 0) {
                    Painter.drawRegion(g, blood2Image, 0, 5, memberRest, 3, 0, memberMpX + memberMpPieceWidth * i4, memberMpY);
                } else {
                    Painter.drawRegion(g, blood2Image, 0, 5, memberMpPieceWidth, 3, 0, memberMpX + memberMpPieceWidth * i4, memberMpY);
                }
            }
            return;
        }
        if (heroCount == 3) {
            Painter.drawRegion(g, dwtxImage, 0, 0, dwtxImage.getWidth(), 19, 0, 0, 80);
            Painter.drawRegion(g, dwtxImage, 0, 21, dwtxImage.getWidth(), 19, 0, 0, 60);
            for (int member = 1; member < 3; member++) {
                int memberHpWidth = 24;
                int memberHpX = 19;
                int memberHpY = 67 + ((member - 1) * 20);
                int memberHpPieceWidth = 8;
                int memberHpLength = heroStats[((HeroData) heroes.elementAt(member)).heroId][0] * memberHpWidth / heroStats[((HeroData) heroes.elementAt(member)).heroId][6];
                int memberRest = 0;
                int memberHpPieces = memberHpLength / memberHpPieceWidth;
                if (memberHpPieces * memberHpPieceWidth < memberHpLength) {
                    memberRest = memberHpLength - memberHpPieces * memberHpPieceWidth;
                    memberHpPieces++;
                }
                for (int i6 = 0; i6 < memberHpPieces; i6++) {
                    if (i6 == memberHpPieces - 1 && memberRest > 0) {
                        Painter.drawRegion(g, blood2Image, 0, 0, memberRest, 3, 0, memberHpX + memberHpPieceWidth * i6, memberHpY);
                    } else {
                        Painter.drawRegion(g, blood2Image, 0, 0, memberHpPieceWidth, 3, 0, memberHpX + memberHpPieceWidth * i6, memberHpY);
                    }
                }
                int memberMpPieceWidth = 8;
                int memberMpWidth = 19;
                int memberMpLength = heroStats[((HeroData) heroes.elementAt(member)).heroId][1] * memberMpWidth / heroStats[((HeroData) heroes.elementAt(member)).heroId][7];
                memberRest = 0;
                int memberMpPieces = memberMpLength / memberMpPieceWidth;
                if (memberMpPieces * memberMpPieceWidth < memberMpLength) {
                    memberRest = memberMpLength - memberMpPieces * memberMpPieceWidth;
                    memberMpPieces++;
                }
                int memberMpX = 19;
                int memberMpY = 72 + ((member - 1) * 20);
                for (int i7 = 0; i7 < memberMpPieces; i7++) {
                    if (i7 == memberMpPieces - 1 && memberRest > 0) {
                        Painter.drawRegion(g, blood2Image, 0, 5, memberRest, 3, 0, memberMpX + memberMpPieceWidth * i7, memberMpY);
                    } else {
                        Painter.drawRegion(g, blood2Image, 0, 5, memberMpPieceWidth, 3, 0, memberMpX + memberMpPieceWidth * i7, memberMpY);
                    }
                }
            }
        }
    }
    void paintEffects(Graphics g) {
        for (int i = 0; i < this.snowflakes.length; i++) {
            if (this.snowflakes[i].state != -1) {
                this.snowflakes[i].draw(g);
            }
        }
    }
    private int findFreeEffect() {
        try {
            for (int i = 0; i < this.snowflakes.length; i++) {
                if (this.snowflakes[i].state == -1) {
                    return i;
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
    /**
     * Fills free slots: a little under half start at a random x on the top edge, the rest at a
     * random y on the right edge.
     */
    public void spawnEffects() {
        for (int i = 0; i < 30; i++) {
            int freeIndex = findFreeEffect();
            if (freeIndex != -1) {
                if (Math.abs(random.nextInt()) % 100 > 50) {
                    this.snowflakes[freeIndex].activate(Math.abs(random.nextInt()) % 240, 0);
                } else {
                    this.snowflakes[freeIndex].activate(239, Math.abs(random.nextInt()) % 320);
                }
            }
        }
    }
    /**
     * Every 5 frames the pool is topped up, then each live flake updates.
     */
    public void updateEffects() {
        this.snowSpawnTick++;
        if (this.snowSpawnTick >= 5) {
            spawnEffects();
            this.snowSpawnTick = 0;
        }
        for (int i = 0; i < this.snowflakes.length; i++) {
            if (this.snowflakes[i].state != -1) {
                this.snowflakes[i].update();
            }
        }
    }
    int animStep;
    // Switches to the tip screen (state 27) and wraps the selected tip text.
    static void showTip(int tip) {
        lastState = screenState;
        screenState = 27;
        String str = "";
        tipIndex = tip;
        // Tip texts carry inline font-colour tags. TextUtil.wrapText handles them and sets
        // lineCount, which drawTip uses for the panel height.
        switch (tipIndex) {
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
        int bestSlot = 0;
        int bestCount = -1;
        for (int i = 1; i < friendship.length; ++i) {
            // Ties keep the earlier slot, because a strictly higher count is needed. With nothing
            // unlocked the slot stays 0.
            if (friendUnlocked[i] <= 0 || bestCount >= GameScreen.friendship[i]) continue;
            bestCount = GameScreen.friendship[i];
            bestSlot = i;
        }
        BattleScene.activeSlot = bestSlot;
    }
    /**
     * Splash logos centred on the background colour, the game logo 10 pixels below the first.
     */
    void drawBackground(Graphics g) {
        int logoY = 20;
        g.setColor(bgColor);
        g.fillRect(0, 0, 240, 320);
        if (this.logoImage != null) {
            g.drawImage(this.logoImage, 240 - this.logoImage.getWidth() >> 1, logoY, 20);
            g.drawImage(this.gameLogoImage, (240 - this.gameLogoImage.getWidth()) / 2, logoY + this.logoImage.getHeight() + 10, 20);
        }
    }
    /**
     * Applies the sound choice: on plays the logo tune when coming from the splash and the current
     * tune otherwise, off closes the player. Either way the choice is saved.
     */
    void updateMusic() {
        if (GameScreen.soundMode == 1) {
            if (lastState == 0) {
                this.playMusic(3);
            } else {
                this.playMusic(1);
            }
        } else {
            if (music != null) {
                music.close();
            }
            music = null;
        }
        this.saveSoundSetting();
    }
    /**
     * Loads the logo animation images and applies the sound choice before state 37 starts playing
     * frames.
     */
    private void loadImages() {
        if (this.logoBackground == null) {
            this.logoBackground = loadImage("bg", 6, null);
        }
        this.logos = new Image[6];
        for (int i = 0; i < 6; ++i) {
            if (this.logos[i] != null) continue;
            this.logos[i] = loadImage("logo" + i, 6, null);
        }
        if (this.logo51Image == null) {
            this.logo51Image = loadImage("logo51", 6, null);
        }
        if (this.logo52Image == null) {
            this.logo52Image = loadImage("logo52", 6, null);
        }
        this.updateMusic();
    }
    /**
     * Sound question: splash logos unless isRecording, the question above a row of 5-pixel strips
     * every 40 pixels, and the two halves of soundAskImage as labels in the bottom corners.
     */
    void drawSoundPrompt(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        if (!isRecording) {
            this.drawBackground(g);
        }
        if (this.soundAskImage == null) {
            this.soundAskImage = loadImage("soundask", 6, null);
        }
        g.setColor(-1);
        g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u6548", 240 - smallFont.stringWidth("\u662f\u5426\u5f00\u542f\u97f3\u6548") >> 1, 320 - this.soundAskImage.getHeight() - 40, 0);
        int i = 0;
        while (i <= 240) {
            Painter.drawRegion(g, this.soundAskImage, 0, 0, this.soundAskImage.getWidth(), 5, 0, i, 320 - this.soundAskImage.getHeight() - 10);
            i += 40;
        }
        Painter.drawRegion(g, this.soundAskImage, 0, 5, this.soundAskImage.getWidth() >> 1, 22, 0, 2, 320 - this.soundAskImage.getHeight());
        Painter.drawRegion(g, this.soundAskImage, this.soundAskImage.getWidth() >> 1, 5, this.soundAskImage.getWidth() >> 1, 22, 0, 240 - this.soundAskImage.getWidth() / 2 - 2, 320 - this.soundAskImage.getHeight());
    }
    /**
     * Draws one row of logoFrames over the background. An index of -1 hides its column, 3 and 4
     * draw in columns 0 and 2, and 5 uses logo5Codes to choose the image.
     */
    private void drawLogoAnimation(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.drawImage(this.logoBackground, 240 - this.logoBackground.getWidth() >> 1, 320 - this.logoBackground.getHeight() >> 1, 0);
        if (!introPlaying) {
            this.enterTitleScreen();
        }
        int baseX = 32;
        int baseY = 55;
        // Each frame row holds three (logo index, y offset) pairs.
        for (int i = 0; i < 3 && logoFrameIndex <= 33; ++i) {
            if (this.logoFrames[logoFrameIndex][i * 2] == -1) continue;
            int logoX = this.columnX[i];
            if (this.logoFrames[logoFrameIndex][i * 2] == 3) {
                logoX = this.columnX[0];
            } else if (this.logoFrames[logoFrameIndex][i * 2] == 4) {
                logoX = this.columnX[2];
            }
            if (this.logoFrames[logoFrameIndex][i * 2] == 5) {
                // Per-column x nudges for the logo51 and logo52 images.
                int[] fixDx = new int[]{0, -1, -1};
                if (this.logoFrames[logoFrameIndex][i * 2 + 1] == this.logo5Codes[0]) {
                    g.drawImage(this.logo51Image, logoX + fixDx[i] + baseX, 73 + baseY, 1 | 16);
                    continue;
                }
                if (this.logoFrames[logoFrameIndex][i * 2 + 1] == this.logo5Codes[1]) {
                    g.drawImage(this.logos[this.logoFrames[logoFrameIndex][i * 2]], logoX + baseX, 100 + baseY, 3);
                    continue;
                }
                if (this.logoFrames[logoFrameIndex][i * 2 + 1] != this.logo5Codes[2]) continue;
                g.drawImage(this.logo52Image, logoX + fixDx[i] + baseX, 72 + baseY, 1 | 16);
                continue;
            }
            // y is the frame's offset plus 100 plus baseY, and anchor 3 centres the image on that
            // point.
            g.drawImage(this.logos[this.logoFrames[logoFrameIndex][i * 2]], logoX + baseX, this.logoFrames[logoFrameIndex][i * 2 + 1] + 100 + baseY, 3);
        }
    }
}

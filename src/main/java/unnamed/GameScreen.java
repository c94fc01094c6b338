package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable
        {
	boolean paused2 = false;
    static byte lastState;
    public static byte state2 = -1;
    static Image background4;
    int scrollOffset;
    static String[] menuLabels2;
    int frameCount = 0;
    static String[] tabNames = { "as" };
    static int scrollOffset2;
    static int lineCount;
    static int[] slotCounts = { 0, 0, 0, 0, 0 };
    static int[] attrLevels = { 0, 0, 0, 0, 0 };
    public static boolean needsRedraw = false;
    int cursor = 0;
    static byte battleState = 0;
    public static final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static final Font defaultFont = Font.getFont(0, 0, Font.SIZE_MEDIUM);
    public static final Font largeFont = Font.getFont(0, 0, Font.SIZE_LARGE);
    static final int fontHeight = smallFont.getHeight();
    Dialog itemPanel;
    Thread gameThread;
    public static Menu music;
    byte direction;
    byte speed = 1;
    static byte keyState;
    static byte blinkTick;
    int hudState;
    final int screenHeight;
    static int seedA = -1996496005;
    static int overlayColor = -2013265920;
    static int colorB = -1996496004;
    static int frameCounter2;
    static int bigStep = 50;
    int cursorRow;
    int cameraX2;
    int charIndex;
    int gold;
    int cursor2;
    int animFrame3;
    int timer;
    int hoverIndex;
    int cursor3;
    byte attackType;
    byte animFrame2;
    int targetIndex;
    boolean dirty2;
    boolean blockedByNpc;
    boolean blockedByWall;
    boolean isLocked;
    static boolean allowMove;
    static int count2 = 0;
    boolean isHidden;
    boolean exitReady;
    boolean inputLocked;
    int charIndex2;
    boolean isFast;
    boolean busy;
    boolean clearBackground;
    static boolean attackHeld;
    static boolean isTalking;
    static boolean downRequested;
    static boolean isWaiting;
    public static String statusText;
    String lastMessage;
    String savedName;
    String infoText;
    String hintText;
    String errorText;
    static String enemyType;
    String[] optionNames;
    String[] menuItems;
    static String[] itemNames;
    static String[] dialogLines;
    private boolean dirty;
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
    static int[] boundSkills = new int[2];
    static int[] boundItems = new int[2];
    static boolean isTitle = false;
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
    Image frameImage2;
    Image background2;
    static boolean isRecording = false;
    Image iconImage;
    int[] columnX;
    Image background3;
    Image[] logos;
    Image effectImage;
    Image frameImage3;
    public static boolean isRunning = true;
    public static int frameDelay = 1000 / 25;
    public static int focus = 0;
    long startTime;
    int[] mapTiles;
    int[] columnValues;
    int[] codes;
    int mapWidth;
    int[][] frameDelays;
    Image backgroundImage;
    static Image arrowDownImage;
    static Image backImage2;
    Image mapImage;
    final int baseX;
    int count;
    int originY;
    int cameraX;
    int cameraY;
    static short[] npcIds;
    static int[][] enemyStats;
    static short[][] itemStats;
    int delay;
    static byte cellSize = 9;
    static byte itemFieldCount = 15;
    static byte lineHeight = 9;
    static int animTick2;
    Image arrowImage2;
    Image arrowImage3;
    MapView map;
    static int eventCounter = 0;
    static Actor player;
    static Vector actors = new Vector();
    static Vector activeSprites = new Vector();
    static int offsetX;
    static int offsetY;
    String currentText;
    static boolean autoFight;
    String blockerName;
    String debugText;
    boolean isAnimating;
    boolean isVisible;
    boolean flashing;
    int columnCount;
    int rowCount;
    int itemCount;
    int spawnY;
    int baseX2;
    int baseY;
    byte pageState;
    int offsetX2;
    int offsetY2;
    public static Random random = new Random();
    static String[] itemNames2;
    static String[] extraNames;
    static int colorOrange = 0xFF9126;
    static int colorGreen = 0xFF00;
    static int colorBlue = 0xFF;
    static int textColor = 0xFFFFFF;
    static int bgColor = 0x000000;
    static int highlightColor = 0xFFFF00;
    static int colorRed = 0xFF0000;
    static int[][] heroStats = new int[4][11];
    static long[][] heroExp = new long[4][2];
    boolean[][] skillFlags;
    int coins;
    int lastGoldDelta;
    int dragOffset;
    static byte heroIndex;
    byte slotIndex;
    int[][] colorTable;
    int[][] pointTable;
    static byte[][] equipSlots = new byte[4][6];
    byte[] candidateItems;
    byte candidateIndex;
    static byte[] byteBuffer;
    static int[] itemCounts;
    static int[] availableCounts;
    static byte[] availableKeys;
    static int[] costPerLevel;
    static int[] indexB;
    boolean capReached;
    boolean refreshNeeded;
    int waitTimer;
    Sprite[] effects2;
    public static int totalTime = 0;
    int elapsed;
    public static Image backgroundImage2;
    boolean pendingOpen;
    int fadeAlpha;
    int fadeTarget;
    int fadeStep;
    static int attackScale = 0;
    Menu2 animPanel;
    Menu2 shopPanel;
    Menu2 soundMenu;
    Menu2 helpMenu;
    Menu2 battleScreen;
    Menu2 menuPanel;
    Menu2 equipMenu;
    Menu2 helpMenu2;
    Menu2 bottomPanel;
    Menu2 overlayPanel;
    Menu2 battlePanel;
    BattleView messageBox2;
    BattleScene playerData;
    MapLayer mapView;
    public static Hashtable cache = new Hashtable();
    String msgText;
    boolean exportDone;
    boolean effectsOn;
    boolean hasSaveFlag;
    boolean cheatEnabled;
    int actionCount;
    int mouseY;
    int baseDelay;
    int delayRange;
    static boolean isExiting = false;
    int lastKey;
    static int[] colorPalette = { 0xAECFEE, 0xC4874D, 0xFFCC33, 0xFE9900,
            0xF0F9A2, 0xFFFFFF };
    static Vector heroes = new Vector();
    static Vector activeUnits = new Vector();
    static Image bgTile;
    static Image menu2Image;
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
    static Image cornerIcon;
    static Image emptySlotImage;
    static Image corn1Image;
    static Image changeRoleImage;
    static Image focusBorder = loadImage("focusborder", 4, null);
    static Image cardFrame;
    static final int[] maskValues = new int[] { 0x21417 };
    static String[] cardNames = { "丁舒升", "轻狂书生", "清风飞雪", "清风揽月" };
    static int panelX = 25;
    static int panelY = 75;
    static int panelWidth = 176;
    static int panelHeight = 208;
    static Menu2 equipMenu2;
    static Menu2 confirmMenu;
    int dragStartX;
    int dragStartY;
    static Dialog currentDialog;

    static int battleTick = 0;
    static int optionIndex = 0;
    static boolean focused = false;
    static boolean buttonDown = false;
    static boolean inPick = false;
    static boolean firstRun = true;
    static int equipSlot = 0;
    static int equipChoice = 0;
    static int buttonFocus = 0;
    int choiceIndex;
    int choiceCount;
    static boolean isRestart = false;
    static boolean isSaved = false;

    String[] menuLabels;
    public static String[] mainQuestTitles;
    public static String[] mainQuestDescs;
    public static String[] activeMainQuests;
    public static String[] mission2Names;
    public static String[] armorNames;
    public static String[] activeSideQuests;
    public static int[] bagCounts;
    public static int[] bestTimes;
    public static boolean flyCheat = false;
    public static boolean canRide = true;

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
    public static Dialog bagDialog;

    public static Image[] introImages = new Image[3];
    public static int introOffsetX = 30;
    public static int introOffsetY = 30;

    public static boolean hideScene;
    public static boolean hideOverlay;
    
    public static boolean isEquipOpen = false;
    public static boolean isSkillPanelOpen = false;
    
    public static int offscreenY = -60;
  
    public static int idleTicks = 0;
    public static int shakeY = 0;
    public static long startTimestamp = 0L;
    long lastFrameTime;
    int stepX;
    int stepY;
    int stepCount;
    public static int timerCount = 0;
    public static long timerStart = 0L;
    public static long timerEnd = 0L;
    static Image bloodImage2;
    static Image lttxImage2;
    static Image lttxz1Image;
    static Image mageImage;
    static Image dwtxImage;
    static Image blood2Image;
   
    public static Image digitImage;
    public static Image digitDotImage;
    public static boolean inMenuBlocked = false;

    public static String message1 = " ";
    public static String message2 = " ";

    public static int dialogX = 30;
    public static int dialogY = 30;
    public static int dialogW = 80;
    public static int dialogH = 200;

    static int digitMode = 0;
    static int[][] spawnTable = new int[][] {
        { 0x01, 100 }, { 0x03, 450 }, { 0x01, 180 }, { 0x02, 100 },
        { 0x00, 50 }, { 0x03, 100 }, { 0x00, 130 }, { 0x02, 210 },
         { 0x01, 180 }, { 0x02, 110 },         
        { 0x00, 50 }, { 0x03, 110 }, { 0x00, 130 }, { 0x03, 210 },
        { 0x00, 120 }, { 0x02, 100 }, { 0x01, 70 },
        { 0x03, 100 }, { 0x01, 60 }
       };
               int scrollX;
               int scrollY;
               static boolean hasTarget = false;
    public boolean isTimerRunning;
    public Menu2 activeMenu;
    int bossStage;
    public static int introPhase = 0;
    public static boolean bookOpen = false;
    public static int buyCount = 0;
    public AudioPlayer audioPlayer;
    public static boolean isBgmPlaying = false;
    int fxCount;
    int fxX;
    int fxY;
    int bulletCount;
    static Vector effectList;
    int backupX;
    int backupY;
    int backupA;
    int backupB;
    byte backupLevel;
    String backupMapName;
    String backupPlayerName;
    int backupCount;
    Vector enemyList;
    Vector itemList;
    int recordIndex;
    int recordStart;
    int recordEnd;
    int recordLimit;
    byte recordState;
    String recordName;
    String recordText;
    boolean hasSavedProgress;
    static boolean isRecordLoaded;
    int lifeBonus;
    static boolean isRecordSaved;
    static String recordTitle;
    static boolean confirmPending = false;
    String extraText;
    String extraText2;

    static int cursorBlinkTick = 0;
    static int coinInput = 0;
    static String coinText = "0";

    int bubbleTicks;
    
    int bindSlot;
    int bindItemSlot;
    

    static int focusRole = 1;

    int pageCount;
    Image backImage;
    Actor selectedSprite;


    
    
        
        }

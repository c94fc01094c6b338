package unnamed;

import com.dobetter.client.GameMidlet;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen extends FullCanvas implements Runnable {
   boolean paused2 = false;
   public static byte state2 = -1;
   static int[] levelStats = new int[]{0, 0, 0, 0, 0};
   static int[] levelTotals = new int[]{0, 0, 0, 0, 0};
   int cursor = 0;
   static byte pausedState = 0;
   static final int fontHeight = ((GameScreen)null).smallFont.getHeight();
   Thread thread;
   public static Menu music;
   static byte blinkTick;
   final int screenHeight;
   static int overlayColor = -2013265920;
   static int frameCounter2;
   static int bigStep = 50;
   int cursorRow;
   int timer;
   int cursor2;
   int cameraX2;
   int cursor3;
   boolean dirty2;
   static int count2 = 0;
   boolean exitReady;
   boolean inputLocked;
   int charIndex2;
   boolean isFast;
   static boolean attackHeld;
   static boolean isTalking;
   static boolean downRequested;
   static boolean isWaiting;
   String savedName;
   static int[] boundSkills = new int[2];
   static int[] boundItems = new int[2];
   static boolean smsEnabled = false;
   int amount;
   final String defaultName;
   String inputText;
   String sendContent;
   String saveName;
   static String currentMusicFile;
   Image logoImage;
   Image frameImage2;
   Image background2;
   Image titleImage;
   int[] optionOffsets;
   Image background3;
   Image[] logos;
   Image effectImage;
   Image frameImage3;
   public static int frameDelay = 40;
   long startTime;
   int[] offsets;
   int[] offsets2;
   int[] offsets3;
   int introOffset;
   int[][] introFrames;
   static Image arrowDownImage;
   static Image backImage2;
   final int baseX;
   int count;
   int originY;
   static short[] npcIds;
   static int[][] enemyStats;
   static short[][] itemStats;
   int itemCount;
   static byte enemyStatCount = 9;
   static byte itemFieldCount = 15;
   static byte skillFieldCount = 9;
   static int animTick2;
   Image arrowImage2;
   Image arrowImage3;
   static String[] itemNames2;
   static String[] itemDescs;
   boolean[][] skillFlags;
   int offsetX;
   int offsetY;
   int offsetFrame;
   int[][] slotPositions;
   int[][] slotTargets;
   static int[] itemCounts;
   static int[] availableCounts;
   static byte[] availableKeys;
   static int[] costPerLevel;
   boolean eventPending;
   boolean hasEvent;
   int maxCount;
   BattleView messageBox2;
   BattleScene playerData;
   MapView mapView;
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
   static Image bgTile;
   static Image menu2Image;
   static Image cornerIcon;
   static int panelX = 25;
   static int panelY = 75;
   static int panelWidth = 176;
   static int panelHeight = 208;
   int menuCursor;
   int menuScroll;
   String[] pauseMenuItems;
   public static String[] missionNames;
   public static String[] missionDescs;
   public static String[] missionNames2;
   public static String[] missionDescs2;
   public static int[] missionStates;
   public static int[] missionStates2;
   long pauseTime;
   int elapsedSeconds;
   int savedSeconds;
   int extraSeconds;
   public static boolean inMenuBlocked = false;
   static int digitMode = 0;
   int lastKey2;
   int tickCount;
   public boolean isTimerRunning;
   int bossStage;
   public AudioPlayer audioPlayer;
   public static boolean isBgmPlaying = false;
   int bulletCount;
   static Vector effectList;
   int backupCount;
   Vector enemyList;
   Vector itemList;
   boolean hasSavedProgress;
   int lifeBonus;
   int bubbleTicks;
   int bindSlot;
   int bindItemSlot;
   static Image bloodImage2;
   static Image lttxImage2;
   static Image lttxz1Image;
   static Image mageImage;
   static Image dwtxImage;
   static Image blood2Image;
   Image backImage;

   public GameScreen() {
      super();
      this.screenHeight = 2;
      this.cursorRow = 0;
      this.timer = 60;
      this.cursor3 = 0;
      this.charIndex2 = 0;
      this.savedName = "";
      this.amount = 1;
      this.defaultName = "\u4fe1\u606f\u8d391\u5143/\u6761\uff08\u6b64\u5904\u5171\u9700\u53d11\u6761\uff0c\u5408\u8ba11\u5143\uff09\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u5ba2\u670d\uff1a0000-00000000";
      this.inputText = "";
      this.sendContent = "";
      this.saveName = "";
      this.optionOffsets = new int[]{35, 88, 140};
      this.background3 = null;
      this.effectImage = null;
      this.frameImage3 = null;
      this.startTime = 0L;
      this.offsets = new int[]{16, 14, 5, 1, -3, -2, 2};
      this.offsets2 = new int[]{16, 12, 2, -8, -12};
      this.offsets3 = new int[]{18, 15, -2, 0};
      this.introOffset = 72;
      // Animation frames: position/offset pairs followed by a duration, some with an extra marker
      this.introFrames = new int[][]{{2, offsets[6], 0, offsets[6], 1, offsets[6], 500}, {2, offsets[2], 0, offsets[2], 1, offsets[2], frameDelay},
            {2, offsets[1], 0, offsets[1], 1, offsets[1], frameDelay}, {2, offsets[0], 0, offsets[0], 1, offsets[0], frameDelay, 2},
            {-1, offsets3[0], -1, offsets3[0], -1, offsets3[0], frameDelay}, {-1, offsets3[0], 5, offsets3[0], -1, offsets3[0], frameDelay},
            {-1, offsets3[0], 5, offsets3[1], -1, offsets3[0], frameDelay}, {-1, offsets3[0], 5, offsets3[2], -1, offsets3[0], frameDelay},
            {-1, offsets3[0], 5, offsets3[3], -1, offsets3[0], frameDelay}, {-1, offsets3[0], 5, offsets3[0], -1, offsets3[0], frameDelay},
            {-1, offsets3[0], 5, offsets3[1], 5, offsets3[0], frameDelay, 1}, {-1, offsets3[0], 5, offsets3[2], 5, offsets3[1], frameDelay},
            {5, offsets3[0], 5, offsets3[3], 5, offsets3[2], frameDelay}, {5, offsets3[1], 5, offsets3[0], 5, offsets3[3], frameDelay},
            {5, offsets3[2], 5, offsets3[1], 5, offsets3[0], frameDelay}, {5, offsets3[3], 5, offsets3[2], 5, offsets3[1], frameDelay},
            {5, offsets3[0], 5, offsets3[3], 5, offsets3[2], frameDelay}, {5, offsets3[1], 5, offsets3[0], 5, offsets3[3], frameDelay},
            {5, offsets3[2], 2, offsets[0], 5, offsets3[0], frameDelay}, {5, offsets3[3], 2, offsets[1], 5, offsets3[1], frameDelay},
            {5, offsets3[0], 2, offsets[2], 5, offsets3[2], frameDelay}, {5, offsets3[1], 2, offsets[3], 5, offsets3[3], frameDelay},
            {5, offsets3[2], 2, offsets[4], 5, offsets3[0], frameDelay}, {5, offsets3[3], 2, offsets[5], 5, offsets3[1], frameDelay},
            {3, offsets[0], 2, offsets[6], 5, offsets3[2], frameDelay}, {3, offsets[1], 2, offsets[6], 5, offsets3[3], frameDelay},
            {3, offsets[2], 2, offsets[6], 5, offsets3[0], frameDelay}, {3, offsets[3], 2, offsets[6], 5, offsets3[1], frameDelay},
            {3, offsets[4], 2, offsets[6], 5, offsets3[2], frameDelay}, {3, offsets[5], 2, offsets[6], 5, offsets3[3], frameDelay},
            {4, offsets[0], 2, offsets[6], 3, offsets[6], frameDelay}, {4, offsets[1], 2, offsets[6], 3, offsets[6], frameDelay},
            {4, offsets[2], 2, offsets[6], 3, offsets[6], frameDelay}, {4, offsets[6], 2, offsets[6], 3, offsets[6], 1000}};
      this.offsetX = 0;
      this.offsetY = 0;
      this.offsetFrame = 0;
      this.slotPositions = new int[5][2];
      this.slotTargets = new int[5][2];
      this.eventPending = false;
      this.hasEvent = false;
      this.maxCount = 3;
      this.exportDone = true;
      this.effectsOn = true;
      this.hasSaveFlag = false;
      this.cheatEnabled = false;
      this.actionCount = 0;
      this.mouseY = 0;
      this.baseDelay = 50;
      this.delayRange = 30;
      this.lastKey = 0;
      this.menuCursor = 0;
      this.menuScroll = 0;
      this.pauseMenuItems = new String[]{"\u79bb\u5f00\u7075\u6078", "\u8fd4\u56de\u6e38\u620f", "\u8bfb\u53d6\u8fdb\u5ea6",
            "\u5b58\u50a8\u8fdb\u5ea6", "\u58f0\u97f3\u8bbe\u7f6e", "\u56de\u4e3b\u83dc\u5355"};
      this.pauseTime = 0L;
      this.elapsedSeconds = 0;
      this.savedSeconds = 0;
      this.extraSeconds = 0;
      this.lastKey2 = 0;
      this.tickCount = 0;
      this.isTimerRunning = false;
      this.bossStage = 0;
      this.itemList = new Vector();
      this.hasSavedProgress = true;
      this.lifeBonus = 0;
      this.bubbleTicks = 0;
      this.bindSlot = 0;
      this.bindItemSlot = 0;
      this.messageBox2 = new BattleView(this);
      this.playerData = new BattleScene(this);
      this.mapView = new MapView(this);
      panelX = 32;
      panelY = 76;
      panelWidth = 176;
      panelHeight = 208;
      int center = (panelWidth >> 1) - 3;
      this.baseX = center;
      this.originY = center;
      this.count = center;
      if (smsEnabled) {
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

      frameCounter2 = bigStep;
      this.thread = new Thread(this);
      this.thread.start();
      this.loadMenuImages();
      this.releaseResources();
      this.handleInput();
      this.handleSelectConfirm();
      this.resetAllies();
      this.resetBattle();
   }

   long elapsedSeconds(long since) {
      return (System.currentTimeMillis() - since) / 1000L;
   }

   // Writes blinkTick as the single record of the "GameSet" store.
   void clearFlags() {
      try {
         RecordStore store = RecordStore.openRecordStore("GameSet", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeByte(blinkTick);
         byte[] data = bytes.toByteArray();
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

   protected void hideNotify() {
      if (state2 != 126) {
         pausedState = state2;
         state2 = 126;
      }

      if (blinkTick != 0) {
         music.stop();
         music = null;
      }

   }

   protected void showNotify() {
   }

   // Reads the item table from /item.tbd.
   void loadMenuImages() {
      DataInputStream stream = null;

      try {
         stream = new DataInputStream(this.getClass().getResourceAsStream("/item.tbd"));
         int total = stream.readInt();
         this.itemCount = total;
         itemStats = new short[total][itemFieldCount];
         itemNames2 = new String[total];
         itemDescs = new String[total];
         itemCounts = new int[total];
         availableCounts = new int[total];
         availableKeys = new byte[total];
         costPerLevel = new int[total];

         for(int i = 0; i < total; ++i) {
            itemStats[i][0] = stream.readShort();
            itemNames2[i] = stream.readUTF();

            for(int j = 1; j < itemFieldCount; ++j) {
               itemStats[i][j] = stream.readShort();
            }

            itemDescs[i] = stream.readUTF();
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

   // Reads the NPC table from /npc.tbd.
   void releaseResources() {
      DataInputStream stream = null;

      try {
         stream = new DataInputStream(this.getClass().getResourceAsStream("/npc.tbd"));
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
   void handleInput() {
      DataInputStream stream = null;

      try {
         stream = new DataInputStream(this.getClass().getResourceAsStream("/enemy.tbd"));
         EnemyTable.enemyCount = stream.readInt();
         enemyStats = new int[EnemyTable.enemyCount][enemyStatCount];
         EnemyTable.enemyNames = new String[EnemyTable.enemyCount];
         EnemyTable.enemyImages = new String[EnemyTable.enemyCount];
         EnemyTable.enemySounds = new String[EnemyTable.enemyCount];
         EnemyTable.enemyRewards = new int[EnemyTable.enemyCount];

         for(int i = 0; i < EnemyTable.enemyCount; ++i) {
            enemyStats[i][0] = stream.readInt();
            EnemyTable.enemyNames[i] = stream.readUTF();

            for(int j = 1; j < enemyStatCount; ++j) {
               enemyStats[i][j] = stream.readInt();
            }

            EnemyTable.enemyImages[i] = stream.readUTF();
            EnemyTable.enemySounds[i] = stream.readUTF();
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
   void handleSelectConfirm() {
      DataInputStream stream = null;

      try {
         stream = new DataInputStream(this.getClass().getResourceAsStream("/skill.tbd"));
         BattleScene.frameCounter = stream.readInt();
         BattleScene.skillData = new short[BattleScene.frameCounter][skillFieldCount];
         this.playerData.skillTable = new byte[4][BattleScene.frameCounter];
         this.skillFlags = new boolean[4][BattleScene.frameCounter];
         Icons.skillNames = new String[BattleScene.frameCounter];
         Icons.skillDesc = new String[BattleScene.frameCounter];
         Icons.skillNote = new String[BattleScene.frameCounter];
         Icons.skillTip = new String[BattleScene.frameCounter];

         for(int i = 0; i < BattleScene.frameCounter; ++i) {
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
   void resetAllies() {
      DataInputStream stream = null;

      try {
         stream = new DataInputStream(this.getClass().getResourceAsStream("/mission.tbd"));
         int total = stream.readInt();
         missionNames = new String[total];
         missionDescs = new String[total];
         missionStates = new int[total];

         for(int i = 0; i < total; ++i) {
            missionNames[i] = stream.readUTF();
            missionDescs[i] = stream.readUTF();
         }

         stream = new DataInputStream(this.getClass().getResourceAsStream("/mission2.tbd"));
         int total2 = stream.readInt();
         missionNames2 = new String[total2];
         missionDescs2 = new String[total2];
         missionStates2 = new int[total2];

         for(int i = 0; i < total2; ++i) {
            missionNames2[i] = stream.readUTF();
            missionDescs2[i] = stream.readUTF();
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

   void resetBattle() {
      backImage2 = this.loadImage("back", 0, null);
      this.arrowImage3 = this.loadImage("arrow_l", 1, null);
      this.logoImage = this.loadImage("logo", 6, null);
      this.frameImage2 = this.loadImage("gamelogo", 6, null);
      animTick2 = 0;
      currentMusicFile = "/logo.mid";
      state2 = 0;
   }

   void endBattleRewards() {
      this.logoImage = null;
      this.frameImage2 = null;
      this.background3 = null;
      this.effectImage = null;
      this.frameImage3 = null;
      this.logos = null;
      this.titleImage = null;
      if (this.audioPlayer == null) {
         this.audioPlayer = new AudioPlayer(0);
         this.audioPlayer.load("loading", "loading", null);
      }

      currentMusicFile = "/xianshi.mid";
      if (this.background2 == null) {
         this.background2 = this.loadImage("cover", 0, null);
      }

      if (this.arrowImage2 == null) {
         this.arrowImage2 = this.loadImage("option", 0, null);
      }

      if (this.arrowImage3 == null) {
         this.arrowImage3 = this.loadImage("arrow_l", 1, null);
      }

      if (arrowDownImage == null) {
         arrowDownImage = this.loadImage("arrow_d", 1, null);
      }

      if (backImage2 == null) {
         backImage2 = this.loadImage("back", 0, null);
      }

      this.rollCritical(1);
      animTick2 = 0;
      this.isFast = false;
      this.cursor2 = 0;
      state2 = 1;
   }

   void startLevel(boolean loadSaved, int slot) {
      if (this.backImage == null) {
         this.backImage = this.loadImage("talkbubble", 1, null);
      }

      this.hasSavedProgress = true;
      this.bulletCount = 0;
      this.backupCount = 0;
      levelStats = new int[]{0, 0, 0, 0, 0};
      levelTotals = new int[]{0, 0, 0, 0, 0};
      count2 = 0;
      effectList = new Vector();
      this.enemyList = new Vector();
      this.hasEvent = false;
      if (cornerIcon == null) {
         cornerIcon = this.loadImage("sys", 4, null);
      }

      for(int i = 0; i < levelStats.length; ++i) {
         levelStats[i] = 0;
      }

      if (bloodImage2 == null) {
         bloodImage2 = this.loadImage("blood", 5, null);
      }

      if (blood2Image == null) {
         blood2Image = this.loadImage("blood2", 5, null);
      }

      if (lttxz1Image == null) {
         lttxz1Image = this.loadImage("lttxz1", 5, null);
      }

      if (lttxImage2 == null) {
         lttxImage2 = this.loadImage("lttx", 5, null);
      }

      if (dwtxImage == null) {
         dwtxImage = this.loadImage("dwtx", 5, null);
      }

      if (mageImage == null) {
         mageImage = this.loadImage("num2", 4, null);
      }

      if (bgTile == null) {
         bgTile = this.loadImage("menu", 4, null);
      }

      if (menu2Image == null) {
         menu2Image = this.loadImage("menu2", 4, null);
      }

      for(int i = 0; i < 2; ++i) {
         boundSkills[i] = -1;
      }

      for(int i = 0; i < 2; ++i) {
         boundItems[i] = -1;
      }

      this.isFast = false;
      state2 = -1;
      this.background2 = null;
      this.arrowImage2 = null;
      Painter.reset();
      if (loadSaved) {
         this.startGame(loadSaved, slot);
      } else {
         BattleView.lastState = new Vector(90);
         this.messageBox2.setup(3);
         this.cursorRow = 0;
         this.inputLocked = false;
         this.charIndex2 = 0;
         this.startGame(false, 0);
         animTick2 = 0;
      }
   }

   public void run() {
      while(!this.exitReady) {
         long frameStart = System.currentTimeMillis();
         if (inMenuBlocked && (digitMode == 1 || digitMode == 5)) {
            this.pauseTime = frameStart;
         }

         this.cleanupScene();
         if (isExiting) {
            isExiting = false;
            KeyInput.release(this.lastKey);
            KeyInput.clear();
            this.dirty2 = false;
            if (!isBgmPlaying) {
               downRequested = false;
               isWaiting = false;
               isTalking = false;
               attackHeld = false;
            }

            this.lastKey = 0;
         }

         Painter.update();
         this.updateResultScreen();
         this.refreshScreen();
         long spent = System.currentTimeMillis() - frameStart;
         if (spent < (long)frameCounter2) {
            try {
               Thread.sleep((long)frameCounter2 - spent);
            } catch (Exception e) {
            }
         }
      }

      GameMidlet.quit();
   }

}

/*
 * Runs a side-view battle with turn meters. Loading and teardown are spread over several ticks.
 * updateBattleTick is the per-tick step and switches on the static state: 6 loads, 0 fights, 1 is
 * the skill menu, 2 pages dialog, 3 shows results, 4 is the item menu and 5 cleans up. handleInput
 * maps keys to attacks, skills, items, assist attacks and menu moves for the same state. Damage is
 * rolled when a hit starts but taken off hit points inside render, an eighth per drawn frame, so
 * drawing and battle state are intertwined. Hero stats live in the shared GameScreen.heroStats
 * rows indexed by unit id, and temporary buffs added there are taken back from statusAmount when
 * they expire or the battle ends.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScene {

	/**
	 * When 1, endBattleRewards multiplies the battle's gold by ten after the other gold
	 * multipliers.
	 */
	int bonusMode = 0;
	/**
	 * Other values used here: 1 skill binding menu, 2 dialog paging, 3 result pages, 4 item menu,
	 * 5 stepwise cleanup and 6 stepwise loading; being static, it is shared by every instance.
	 */
	static byte state; //当前战场状态  0=战斗页面状态
	static byte previousState; //上一次的战场状态

	// ============================  教程系统（战斗教学） ============================ //
	int tutorialStep = 0;
	boolean paused = false;
	byte skillIndex = 0;

	/**
	 * Gates the rage gauge, the assist key and the assist drawing in render, handleInput and
	 * updateBattleTick.
	 */
	static boolean allyJoined = false; //援助角色加入后置为true
	/**
	 * Selects which of ally0 to ally4 is the assist, 0 to 4; any other value makes
	 * getActiveSlotUnit return null.
	 */
	static int activeSlot = 0; //当前援助角色
	/**
	 * While true, updateBattleTick calls updateAssistAttack and render draws the assist; the
	 * assist key is ignored until it clears.
	 */
	boolean allyAttacking; //援助攻击进行中
	/**
	 * Shared pacing counter for assist animations: it runs 0, 1, 2 and only on the reset does a
	 * frame advance, so assist sprites move at a third of the tick rate.
	 */
	int animTick = 0; //缓慢帧动画
	/**
	 * One assist unit per slot; only the unit matching activeSlot is created, and healEffect
	 * belongs to slot 2.
	 */
	EnemyTable ally1, ally0, ally2, healEffect, ally3, ally4;
	/**
	 * Follow-up projectiles: wolfShot for slot 1 and arrowShot for slot 4.
	 */
	EnemyTable wolfShot, arrowShot;
	/**
	 * True while the assist unit itself is animating; it can clear before allyFollow, which keeps
	 * a follow-up effect running.
	 */
	boolean attackActive;
	/**
	 * True while the assist's follow-up (projectile or heal effect) plays; clearing it also ends
	 * allyAttacking for slots 1, 2 and 4.
	 */
	boolean allyFollow;
	/**
	 * When true, only the first active unit joins the party in stage 4.
	 */
	static boolean singleAlly = false;

	/**
	 * Indexed by enemy slot 0 to 2, columns x and y; enemies move right from here to attack and
	 * walk back to this x.
	 */
	static int[][] enemyPositions = {{60, 205}, {15, 205}, {105, 205}}; //敌人位置
	/**
	 * Indexed by unitId - 1, so party unit ids must be 1 to 3; allies move left from here and
	 * return to this x.
	 */
	static int[][] allyPositions = {{180, 205}, {150, 205}, {210, 205}}; //我方位置
	boolean selectionMade;
	/**
	 * True while the small options popup is open over the skill or item menu.
	 */
	boolean optionsOpen;
	/**
	 * True while the item menu asks which hero receives the chosen item.
	 */
	boolean choosingHero;
	/**
	 * Cursor 0 to 2 over the three skill popup options; up and down wrap around.
	 */
	int skillOptionCursor = 0;
	/**
	 * Cursor 0 to 3 over the four item popup options; up and down wrap around.
	 */
	int itemOptionCursor = 0;
	final int maxTime;

	// ============================  战斗变量 ============================ //
	static int skillCount;
	/**
	 * Indexed by unit id and then slot, holding skill ids; negative entries count as empty for
	 * updateAllyAi's skill pick.
	 */
	byte[][] skillTable;
	/**
	 * Per unit id, the index of the last filled slot in skillTable; getSkillNames returns
	 * lastIndex + 1 names, or null when it is negative. Sized 4, so unit ids 0 to 3.
	 */
	byte[] lastSkillIndex;

	/**
	 * Column 2 of the skill row most recently decoded by applySkillStatus.
	 */
	byte statusCode;

	int dataIndex;
	int roundIndex;
	/**
	 * Turn meter per ally slot: grows by the hero's stat 4 plus a small random amount each idle
	 * tick, the ally acts at 500 and it is reset to 0 after the action.
	 */
	int[] actionMeters;
	/**
	 * Turn meter per enemy slot: grows by stats[4] plus a small random amount, acts at 500 and
	 * resets when the enemy is home again.
	 */
	int[] enemyMeters;
	/**
	 * Living ally count; decremented once per death and the battle ends when it reaches 0.
	 */
	int aliveAllies;
	/**
	 * Living enemy count; decremented once per death and a win is declared when it reaches 0.
	 */
	int aliveEnemies;
	int[] cachedMeters;
	/**
	 * Number of filled enemy slots, at most 3; random encounters set 2 or 3, scripted ones keep
	 * the value already in the field.
	 */
	int enemyCount;
	/**
	 * Fixed item reward for the battle; -1 for random encounters, which roll pickDropItem instead.
	 */
	int rewardItemId;
	private int resetCounter;
	int stepCount;
	int dropTimer;
	int turnCount;
	int skillCooldown;
	int comboCount;
	/**
	 * When positive, replaces the summed enemy experience in endBattleRewards; cleanup step 4 sets
	 * it back to 0.
	 */
	int expOverride;
	/**
	 * While true, handleInput only pages the tutorial and updateBattleTick returns before any
	 * meter moves, so the fight is frozen.
	 */
	boolean tutorialOn;
	/**
	 * Enemy id used for slot 0 in scripted battles, 0 in random ones; finishBattle also checks it
	 * on a loss.
	 */
	int encounterId;
	/**
	 * Result screen countdown: set to 20, 40 or 60 for one, two or three pages, and each page is
	 * shown when the timer hits its mark.
	 */
	private int resultTimer;

	/**
	 * Icons for skill ids 0 to 3, used by drawSkillIcon.
	 */
	Image skillIcon1, skillIcon2, skillIcon3, skillIcon4;
	/**
	 * Sheet that drawPanel cuts border edges, corners and the title tab from; static because
	 * drawPanel is static.
	 */
	static Image fightBorder;
	/**
	 * Assist gauge: grows by 1 per fighting tick while an assist has joined, up to 3 * rageMax,
	 * and each assist spends rageMax.
	 */
	static int rage = 0;
	static int rageMax = 100;
	/**
	 * Cycles 0 to 4; the full-gauge icon uses one image set for 0 and 1 and another for 2 to 4.
	 */
	int blinkFrame = 0;
	Image background;
	/**
	 * Vertical background offset; toggled between 3 and -3 each drawn frame during crits and skill
	 * casts, then set back to 0.
	 */
	int shakeOffset = 0;
	/**
	 * Ready prompt drawn over the player's hero while it can act, and in tutorial step 2.
	 */
	AudioPlayer pushEffect;
	/**
	 * Pool of enemy ids for random slots; it must be non-empty whenever stage 5 fills a slot at
	 * random, since it is indexed by a remainder of its length.
	 */
	int[] enemyTypes;
	int[] slotCooldowns = new int[5];
	boolean waitingInput = false;
	boolean specialEffect;
	boolean randomEncounter;
	/**
	 * When true, a lost battle skips the /end.s script in cleanup step 4.
	 */
	boolean skipDefeatScript;
	/**
	 * Chooses the victory path in endBattleRewards, updateResultScreen, finishBattle and cleanup;
	 * set together with battleEnded.
	 */
	boolean battleWon;
	boolean missFlag = false;
	/**
	 * Full-screen flash colours: while flashing is true render fills the screen instead of drawing
	 * the background, in the colour of the first set flag among black, red and white.
	 */
	boolean flashWhite;
	boolean flashBlack;
	boolean flashRed;
	boolean flashing;
	static boolean introDone;
	private boolean noDamage;
	private boolean canDamage;
	private boolean skillLocked;
	/**
	 * Once true, the fighting input is ignored and updateBattleTick waits for the death animations
	 * before settling the result.
	 */
	boolean battleEnded;
	/**
	 * When true, the player's hero attacks on its own and the attack, skill and item keys are not
	 * handled.
	 */
	boolean autoBattle = false;
	/**
	 * One row per skill id; columns read here are 2 status code, 3 lock flag, 4 mana cost, 5 base
	 * damage, 6 percent growth per level and 7 flat growth per level.
	 */
	static short[][] skillData;
	/**
	 * Extra result lines; endBattleRewards copies any present into resultLines as the last result
	 * page and empties the vector.
	 */
	static Vector pendingMessages = new Vector(3);
	/**
	 * Result pages: extra messages, level-ups and rewards; each stays null when that page does not
	 * apply in the current battle.
	 */
	private String[] resultLines;
	private String[] rewardLines;
	private String[] levelUpLines;
	String infoText1;
	String infoText2;
	/**
	 * Script run in cleanup step 4 after a win, then set to null.
	 */
	String endText;
	/**
	 * Image name for the battle background; stage 2 loads it only while background is null, so a
	 * new key takes effect after cleanup clears the image.
	 */
	String backgroundKey = "yewai";
	// ============================  战斗UI ============================ //

	Menu2 skillMenu;
	Menu2 itemMenu;
	/**
	 * Result page shown in state 3; updateResultScreen replaces it whenever resultTimer reaches a
	 * page mark.
	 */
	Menu2 messageBox;
	// ============================  精灵矩阵 ============================ //
	EnemyTable[] enemies;
	/**
	 * Static party array in activeUnits order; each unit's position comes from its unitId, not
	 * from its index here.
	 */
	static EnemyTable[] allies;
	/**
	 * Projectile sprite per ally index; null where the unit has no projectile.
	 */
	EnemyTable[] allyShots;
	/**
	 * Projectile sprite per enemy slot; null where the enemy has no projectile.
	 */
	EnemyTable[] enemyShots;
	/**
	 * Indexed by ally index and then effect copy; created 3 by 5 on the first cast and each
	 * caster's row is rebuilt per cast.
	 */
	Icons[][] effects; //技能特效
	/**
	 * One shared hit-spark animation; every damage display draws it and advances its frame and
	 * subTick, so simultaneous hits step it faster.
	 */
	AudioPlayer hitEffect;

	GameScreen game;
	boolean gameOverFlag = false;
	// ============================  资源 ============================ //
	Image cachedImage1;
	Image cachedImage2;
	Image[] cachedImages;

	/**
	 * Bar strip: its top row (y 0) fills the HP and rage bars and its row at y 5 fills the MP bar,
	 * in 8 px pieces.
	 */
	static Image bloodImage;
	/**
	 * Static battle images, loaded in stage 3 if missing and set to null in cleanupScene.
	 */
	static Image lttxImage, damageNumber, superDamageNumber, num4Image, num2Image, helpImage, helpImage2, starImage, missImage, viewImage, boundBorder, helpBorder;

	AudioPlayer superAttack;
	/**
	 * Loading step for runStage; it grows by one each call and stages 2 to 6 do the work.
	 */
	int stage;
	/**
	 * Battle id kept by enterBattle and handed to runStage on every loading tick.
	 */
	int encounterType;
	/**
	 * Teardown step for cleanupScene, reset to 0 by exitBattleLater and advanced once per tick.
	 */
	int cleanupStep;
	/**
	 * Scroll offset of the loading stripes, 0 to 60.
	 */
	int stripeOffset = 0;
	int[] allyIds;
	/**
	 * Counts 0 to 2 so the ready prompt gets one extra frame every third call.
	 */
	int pushTick;
	/**
	 * Enemy x captured when a hit is rolled, so damage numbers and miss marks stay put while
	 * knockback moves sprites; only column 0 is used here.
	 */
	int[][] savedEnemyX = new int[3][2];
	int[][] savedAllyX = new int[3][2];
	/**
	 * Grid column 0 to 4 and, below, row 0 or 1; the item index is cursorY * 5 + cursorX.
	 */
	int cursorX;   //物品 横向选择
	int cursorY;  //物品 纵向选择
	int hitCount = 50;
	/**
	 * When false, keys 1 and 3 do not cast bound skills.
	 */
	boolean skillKeysEnabled = true;

	public BattleScene(GameScreen parent) {
		maxTime = 500;
		lastSkillIndex = new byte[4];
		tutorialOn = false;
		game = parent;
	}

	/**
	 * Starts a battle: stores the id, switches the script engine and screen state, and sets state
	 * 6 with stage 0 so updateBattleTick calls runStage once per tick until stage 6 enters the
	 * fighting state.
	 */
	void enterBattle(int battleId) {
		encounterType = battleId;
		game.scriptEngine.setMode(4);
		GameScreen.inBattle = true;
		GameScreen.screenState = 15;
		stage = 0;
		state = 6;
	}

	/**
	 * Does one loading step per call so the work is spread across ticks: stages 0 and 1 do
	 * nothing, 2 resets flags and loads the background, 3 loads shared images and sounds and the
	 * assist unit, 4 builds the party, 5 builds the enemies and 6 starts the music and enters
	 * state 0.
	 */
	void runStage(int battleId) {
		if (stage != 1) {
			if (stage == 2) {  //加载背景
				noDamage = false;
				skipDefeatScript = false;
				roundIndex = 0;
				waitingInput = false;
				introDone = false;
				if (background == null) {
					background = GameScreen.loadImage(backgroundKey, 4, null);
				}
			} else if (stage == 3) { //加载战斗图片与援助角色
				// The tutorial path loads the help images and the assist unit for activeSlot
				// whether or not an assist has joined; each object is made only while null, so the
				// allyJoined block below does not load it twice.
				if (tutorialOn) {
					if (GameScreen.menuBgImage == null) {
						GameScreen.menuBgImage = GameScreen.loadImage("menubg", 4, null);
					}
					tutorialStep = 0;
					allyAttacking = false;
					if (helpImage == null) {
						helpImage = GameScreen.loadImage("help", 5, null);
					}
					if (helpImage2 == null) {
						helpImage2 = GameScreen.loadImage("help1", 5, null);
					}
					if (starImage == null) {
						starImage = GameScreen.loadImage("star", 5, null);
					}
					System.out.println("=============================>" + activeSlot);

					// Each slot gets its own sprite at a spot relative to ally position 2; slot 1
					// also gets a wolf projectile, slot 2 a heal effect and slot 4 an arrow.
					switch (activeSlot) {
						case 0:
							if (ally0 == null) {
								ally0 = new EnemyTable(0);
								ally0.load("f4", "f4", null);
								ally0.state = 1;
								ally0.frame = 0;
								ally0.posX = allyPositions[2][0];
								ally0.posY = allyPositions[2][1] + 5;
							}
							break;
						case 1:
							if (ally1 == null) {
								ally1 = new EnemyTable(4);
							}
							if (wolfShot == null) {
								wolfShot = new EnemyTable(0);
								wolfShot.load("f20_f", "f20_f", null);
							}
							// The slot 1 unit starts inactive, so drawAssistDamage returns at once
							// until updateAssistAttack sets its damage and active flag.
							ally1.active = false;
							break;
						case 2:
							if (ally2 == null) {
								ally2 = new EnemyTable(0);
								ally2.load("f8", "f8", null);
								ally2.state = 0;
								ally2.frame = 0;
								ally2.posX = allyPositions[2][0] - 100;
								ally2.posY = allyPositions[2][1] + 5;
							}
							if (healEffect == null) {
								healEffect = new EnemyTable(0);
								healEffect.load("m9", "m9", null);
								healEffect.state = 0;
								healEffect.frame = 0;
							}
							break;
						case 3:
							if (ally3 == null) {
								ally3 = new EnemyTable(0);
								ally3.load("ziyueyz", "ziyueyz", null);
								ally3.state = 0;
								ally3.frame = 0;
								ally3.posX = allyPositions[2][0];
								ally3.posY = allyPositions[2][1] - 5;
							}
							break;
						case 4:
							if (ally4 == null) {
								ally4 = new EnemyTable(0);
								ally4.load("luoyuwushenggi", "luoyuwushenggi", null);
								ally4.state = 0;
								ally4.frame = 0;
								ally4.posX = allyPositions[2][0] + 3;
								ally4.posY = allyPositions[2][1] + 8;
							}
							if (arrowShot == null) {
								arrowShot = new EnemyTable(0);
								arrowShot.load("m19", "m19", null);
							}
							break;
						default:
							break;
					}
				}
				// Shared assets load only when null; the static ones stay loaded between battles
				// until cleanupScene sets them to null.
				if (pushEffect == null) {
					pushEffect = new AudioPlayer(0);
					pushEffect.load("push", "push", null);
				}
				if (fightBorder == null) {
					fightBorder = GameScreen.loadImage("fightborder", 5, null);
				}
				if (superAttack == null) {
					superAttack = new AudioPlayer(0);
					superAttack.load("superattack", "superattack", null);
				}
				if (bloodImage == null) {
					bloodImage = GameScreen.loadImage("blood", 5, null);
				}
				if (num4Image == null) {
					num4Image = GameScreen.loadImage("num4", 4, null);
				}
				if (GameScreen.gridImage == null) {
					GameScreen.gridImage = GameScreen.loadImage("item", 4, null);
				}
				if (GameScreen.cursorImage == null) {
					GameScreen.cursorImage = GameScreen.loadImage("propertyfocus", 4, null);
				}
				if (lttxImage == null) {
					lttxImage = GameScreen.loadImage("lttx", 5, null);
				}
				if (damageNumber == null) {
					damageNumber = GameScreen.loadImage("f_num", 5, null);
				}
				if (superDamageNumber == null) {
					superDamageNumber = GameScreen.loadImage("f_supernum", 5, null);
				}
				if (missImage == null) {
					missImage = GameScreen.loadImage("miss", 5, null);
				}
				if (viewImage == null) {
					viewImage = GameScreen.loadImage("view", 5, null);
				}
				if (boundBorder == null) {
					boundBorder = GameScreen.loadImage("fightboundborder", 5, null);
				}
				if (helpBorder == null) {
					helpBorder = GameScreen.loadImage("fighthelpborder", 5, null);
				}
				if (num2Image == null) {
					num2Image = GameScreen.loadImage("num2", 4, null);
				}
				if (skillIcon1 == null) {
					skillIcon1 = GameScreen.loadImage("skillicon1", 5, null);
				}
				if (skillIcon2 == null) {
					skillIcon2 = GameScreen.loadImage("skillicon2", 5, null);
				}
				if (skillIcon3 == null) {
					skillIcon3 = GameScreen.loadImage("skillicon3", 5, null);
				}
				if (skillIcon4 == null) {
					skillIcon4 = GameScreen.loadImage("skillicon4", 5, null);
				}
				// A new hero picker each battle; its rows are filled when an item is confirmed in
				// the item menu.
				GameScreen.heroMenu = new Menu2(null, null, 0, 0, 1, 1, 10);
				// Same per-slot creation as the tutorial path, except slot 0 goes through
				// setState(1) instead of writing state and frame directly.
				if (allyJoined) { //援助角色已加入
					allyAttacking = false;
					if (helpImage == null) {
						helpImage = GameScreen.loadImage("help", 5, null);
					}
					if (helpImage2 == null) {
						helpImage2 = GameScreen.loadImage("help1", 5, null);
					}
					if (starImage == null) {
						starImage = GameScreen.loadImage("star", 5, null);
					}
					switch (activeSlot) {
						case 0:
							if (ally0 == null) {
								ally0 = new EnemyTable(0);
								ally0.load("f4", "f4", null);
								ally0.posX = allyPositions[2][0];
								ally0.posY = allyPositions[2][1] + 5;
								ally0.setState(1);
							}
							break;
						case 1:
							if (ally1 == null) {
								ally1 = new EnemyTable(4);
							}
							if (wolfShot == null) {
								wolfShot = new EnemyTable(0);
								wolfShot.load("f20_f", "f20_f", null);
							}
							ally1.active = false;
							break;
						case 2:
							if (ally2 == null) {
								ally2 = new EnemyTable(0);
								ally2.load("f8", "f8", null);
								ally2.state = 0;
								ally2.frame = 0;
								ally2.posX = allyPositions[2][0] - 100;
								ally2.posY = allyPositions[2][1] + 5;
							}
							if (healEffect == null) {
								healEffect = new EnemyTable(0);
								healEffect.load("m9", "m9", null);
								healEffect.state = 0;
								healEffect.frame = 0;
							}
							break;
						case 3:
							if (ally3 == null) {
								ally3 = new EnemyTable(0);
								ally3.load("ziyueyz", "ziyueyz", null);
								ally3.state = 0;
								ally3.frame = 0;
								ally3.posX = allyPositions[2][0];
								ally3.posY = allyPositions[2][1] - 5;
							}
							break;
						case 4:
							if (ally4 == null) {
								ally4 = new EnemyTable(0);
								ally4.load("luoyuwushenggi", "luoyuwushenggi", null);
								ally4.state = 0;
								ally4.frame = 0;
								ally4.posX = allyPositions[2][0] + 3;
								ally4.posY = allyPositions[2][1] + 8;
							}
							if (arrowShot == null) {
								arrowShot = new EnemyTable(0);
								arrowShot.load("m19", "m19", null);
							}
							break;
						default:
							break;
					}
				}
				// The hit spark is created again on every load, unlike the null-guarded assets
				// above.
				hitEffect = new AudioPlayer(0);
				hitEffect.load("attack", "attack", null);
			} else if (stage == 4) { //创建我方队伍
				// Party size is every active unit, or only the first when singleAlly is set.
				int max;
				if (!singleAlly) {
					max = GameScreen.activeUnits.size();
				} else {
					max = 1;
				}
				actionMeters = new int[max];
				aliveAllies = max;
				allies = new EnemyTable[max];
				allyShots = new EnemyTable[max];
				for (int i = 0; i < max; i++) {
					int heroId = ((HeroData) GameScreen.activeUnits.elementAt(i)).heroId;
					allies[i] = new EnemyTable(heroId);
					// Projectile id is shotBase plus the unit's shotOffset minus 1, so shotOffset
					// 1 gives shotBase itself.
					if (allies[i].hasProjectile) { //子弹
						allyShots[i] = new EnemyTable(EnemyTable.shotBase + allies[i].shotOffset - 1);
					}
					// Home spot comes from unitId - 1; two party members with the same unit id
					// would stand on the same spot.
					allies[i].posX = allyPositions[allies[i].unitId - 1][0];
					allies[i].posY = allyPositions[allies[i].unitId - 1][1];
					allies[i].focused = false;
					// The ally whose unitId equals focusRole is player-controlled; every other
					// ally acts by AI in updateAllyAi.
					if (allies[i].unitId == GameScreen.focusRole) {
						allies[i].focused = true;
					}
				}
			} else if (stage == 5) { //创建敌方队伍，battleId为0时随机
				// Random encounter: abs(nextInt() % 2) is 0 or 1, so 2 or 3 enemies.
				if (battleId == 0) {
					rewardItemId = -1;
					encounterId = 0;
					randomEncounter = true;
					enemyCount = Math.abs(GameScreen.random.nextInt() % 2) + 2;
				} else {
					// Scripted battle: slot 0 gets encounterId and the other slots random ids;
					// dropTimer starts at 50.
					randomEncounter = false;
					encounterId = battleId;
					dropTimer = 50;
				}
				aliveEnemies = enemyCount;
				// The arrays always have three slots, but only the first enemyCount are filled and
				// looped over elsewhere.
				enemies = new EnemyTable[3];
				enemyShots = new EnemyTable[3];
				for (int i = 0; i < enemyCount; i++) {
					if (i == 0 && !randomEncounter) {
						enemies[0] = new EnemyTable(encounterId);
					} else {
						int index = Math.abs(GameScreen.random.nextInt() % enemyTypes.length);
						enemies[i] = new EnemyTable(enemyTypes[index]);
					}
					enemies[i].posX = enemyPositions[i][0];
					enemies[i].posY = enemyPositions[i][1];
					if (enemies[i].hasProjectile) { //敌人远程子弹
						enemyShots[i] = new EnemyTable(EnemyTable.shotBase + enemies[i].shotOffset - 1);
					}
				}
				// Meters start at 0, 20 and 40 so enemies reach 500 at different ticks instead of
				// all at once.
				enemyMeters = new int[3]; //出场顺序
				for (int i = 0; i < 3; i++) {
					enemyMeters[i] = 20 * i;
				}
			} else if (stage == 6) {
				// Records unit ids and enters state 0; since updateBattleTick calls runStage only
				// in state 6, loading stops here.
				game.playMusic(2);
				allyIds = new int[allies.length];
				for (int i = 0; i < allyIds.length; i++) {
					allyIds[i] = allies[i].unitId;
				}
				state = 0; //战场页面
			}
		}
		// Runs after every stage, so each call moves loading on by exactly one step.
		stage++;
	}

	/**
	 * Turns the full-screen flash off so render draws the background again; finishSkillEffect
	 * calls it when a cast ends.
	 */
	void clearFlags() {
		flashWhite = false;
		flashRed = false;
		flashBlack = false;
		flashing = false;
	}

	/**
	 * Loads the menu images the skill and item menus need, if missing; releaseResources drops them
	 * when the menu closes.
	 */
	void loadMenuImages() {
		if (GameScreen.menuBgImage == null) {
			GameScreen.menuBgImage = GameScreen.loadImage("menubg", 4, null);
		}
		if (GameScreen.menuItemBgImage == null) {
			GameScreen.menuItemBgImage = GameScreen.loadImage("menuitembg", 4, null);
		}
		if (GameScreen.arrowImage == null) {
			GameScreen.arrowImage = GameScreen.loadImage("arrow", 4, null);
		}
	}

	/**
	 * Draws one frame for the current state, but also advances animations and applies damage
	 * through drawAllyAttack, drawEnemyAttack and drawAssistDamage, so the fight only progresses
	 * when render runs each tick.
	 */
	void render(Graphics g) {
		// Loading and cleanup show only the striped loading screen and return.
		if (state == 6 || state == 5) { //载入画面
			stripeOffset += 3;
			// Stripes move 3 px per frame and wrap after 60 px, the height of one dark and light
			// pair, so the pattern loops without a jump.
			if (stripeOffset > 60) {
				stripeOffset = 0;
			}
			g.setColor(0);
			g.fillRect(0, 0, 240, 320); //绘制斜条纹动画
			for (int i = 0; i < 7; i++) {
				g.setColor(0, 26, 42);
				// Starting one pair above the top (i * 60 - 60) keeps the screen covered as the
				// bands slide down; seven pairs span the 320 px plus the offset.
				g.fillRect(0, (i * 60) - 60 + stripeOffset, 240, 30);
				g.setColor(14, 49, 68);
				g.fillRect(0, (i * 60) - 30 + stripeOffset, 240, 30);
			}
			g.setColor(0xff, 0xa4, 0x0f);
			String s = "载入中...";
			// x is 240 minus the text width, so the label hugs the right edge, 10 px above the
			// bottom.
			Painter.drawTextOutlined(g, s, (240 - GameScreen.smallFont.stringWidth(s)),
					320 - GameScreen.fontHeight - 10, 0xffa40f, 0x000000, 2); //绘制文字
			return;
		}

		// Only one flash colour applies, checked black, then red, then white.
		if (flashBlack) {
			g.setColor(GameScreen.bgColor);
		} else if (flashRed) {
			g.setColor(GameScreen.colorRed);
		} else if (flashWhite) {
			g.setColor(GameScreen.textColor);
		}
		// shakeOffset moves the background up or down; during a flash the whole screen is filled
		// with the colour set above.
		if (!flashing) {
			g.drawImage(background, 0, 0 + shakeOffset, 0);
		} else {
			g.fillRect(0, 0, 240, 320);
		}

		g.setFont(GameScreen.smallFont);

		// Enemies are drawn from the last slot to the first; one is skipped only once it is both
		// dead and hidden, so the death animation still shows.
		for (int i = enemyCount - 1; i >= 0; i--) {
			if (!enemies[i].dead || !enemies[i].hidden) {
				enemies[i].draw(g);
				drawEnemyHpBar(g, i);
			}
		}

		// Draw order puts slot 1 last: with three allies the order is slots 2, 0, 1, with two it
		// is 1, 0, and one ally is simply slot 0.
		for (int i = 0; i < allies.length; i++) {
			int t = 0;
			if (allies.length == 3) {
				if (i == 0) {
					t = 2;
				} else if (i == 2) {
					t = 1;
				} else if (i == 1) {
					t = 0;
				}
			} else if (allies.length == 2) {
				if (i == 0) {
					t = 1;
				} else if (i == 1) {
					t = 0;
				}
			} else {
				t = 0;
			}
			allies[t].draw(g);
			// Unit id 1 gets no overhead HP bar, and dead units get none either.
			if (allies[t].unitId != 1 && !allies[t].dead) {
				drawAllyHpBar(g, t);
			}
			// The ready prompt shows above the player's hero while it is alive, ready and at
			// action stage 0.
			if (allies[t].focused && !allies[t].dead && allies[t].actionReady && allies[t].actionStage == 0) {
				pushEffect.draw(g, allies[t].posX - 5, allies[t].posY - 60);
				// The prompt freezes while the skill (1) or item (4) menu is open; otherwise it
				// gains one frame per call plus one more every third call, so 4 frames per 3
				// calls.
				if (state != 4 & state != 1) {
					pushEffect.frame++;
					if (pushTick < 2) {
						pushTick++;
					} else {
						pushTick = 0;
						pushEffect.frame++;
					}
					// Wraps to frame 0 after the last frame of the current animation.
					short duration = pushEffect.sprite.actions[pushEffect.animIndex].duration;
					if (pushEffect.frame > (duration - 1)) {
						pushEffect.frame = 0;
					}
				}
			}
			//子弹动画
			if (allies[t].unitId == GameScreen.focusRole && allies[t].shotReady) {
				// The player's hero projectile flies for pullStep 0 to 4, moving left by half the
				// gap per step; e.g. hero at 180 and target at 60 give a gap of 100, so x is 160,
				// 110, 60, 10, -40. At step 5 shotReady clears.
				if (allies[t].hasProjectile && allies[t].pullStep < 5) {
					allyShots[t].posX = allies[t].posX - allies[t].pullStep * ((Math.abs
							(enemies[allies[t].targetIndex].posX - (allies[t].posX - 20))) / 2) - 20;
					allyShots[t].posY = allies[t].posY - 26;
					allyShots[t].draw(g);
					allyShots[t].frame++;
					short duration = allyShots[t].sprite.actions[allyShots[t].state].duration;
					if (allyShots[t].frame > (duration - 1)) {
						allyShots[t].frame = 0;
					}
				} else {
					allies[t].shotReady = false;
				}
				allies[t].pullStep++;
			}
		}
		// Menus and result pages are drawn over the battlefield, which is always drawn first.
		switch (state) {
			case 0:
				drawBottomBar(g);
				// An enemy's damage is rolled while its animCount is 0, which updateEnemyAi sets
				// on reaching the target, and both x positions are saved before knockback shifts
				// the sprites.
				for (int i = 0; i < enemyCount; i++) {
					if (!enemies[i].dead && enemies[i].active) {
						if (enemies[i].animCount == 0) {
							prepareEnemyAttack(i);
							savedAllyX[enemies[i].getTarget()][0] = allies[enemies[i].getTarget()].posX;
							savedEnemyX[i][0] = enemies[i].posX;
						}
						drawEnemyAttack(enemies[i], g);
					}
				}
				for (int i = 0; i < allies.length; i++) {
					if (!allies[i].dead) {
						// A casting ally draws its skill effect; the cast's damage is shown
						// through drawAllyAttack once the effect sets the ally active.
						if (allies[i].casting) { //角色释放技能
							drawSkillEffect(g, allies[i], allies[i].skillId);
						}
						if (allies[i].active) {
							// effectTick 0 marks the first frame of a hit display, so the roll and
							// the x capture happen when a hit starts; drawAllyAttack sets it back
							// to 0 when the display ends.
							if (allies[i].effectTick == 0) {
								prepareAllyAttack(i);
								savedEnemyX[allies[i].getTarget()][0] = enemies[allies[i].getTarget()].posX;
								savedAllyX[i][0] = allies[i].posX;
							}
							drawAllyAttack(allies[i], g);
						}
					}
				}
				if (allyJoined) { //绘制蓄气槽
					drawRageBar(g, 30, 280, 157);
					// Above rageMax at least one assist is ready, so the icon blinks: helpImage
					// with the star for blinkFrame 0 and 1, helpImage2 for 2 to 4.
					if (rage > rageMax) {
						if (blinkFrame < 4) {
							blinkFrame++;
						} else {
							blinkFrame = 0;
						}
						if (blinkFrame < 2) {
							Painter.drawImage(g, helpImage, 35, 290, 0);
							Painter.drawImage(g, starImage, 185, 286, 0);
						} else {
							Painter.drawImage(g, helpImage2, 35, 290, 0);
						}
					}
					if (allyAttacking) {
						drawAssistAttack(g);
					}
					// Runs every frame but returns at once unless the assist unit is active.
					drawAssistDamage(g);
				}
				break;

			case 1: // 技能绑定
				drawSkillPanel(g);
				if (optionsOpen) {
					// Options match skillOptionCursor 0 to 2; confirming in handleInput binds the
					// highlighted skill to key 1 or key 3, or cancels.
					String[] options = {"绑定到1", "绑定到3", "取消"};
					drawPanel(g, 82, 120, 80, 80, true);
					g.setClip(87, 120, 70, 120);
					for (int i = 0; i < options.length; i++) {
						g.setColor(0xffffffff);
						if (i == skillOptionCursor) {
							g.setColor(GameScreen.highlightColor);
						}
						g.drawString(options[i], 120, 130 + i * 20, 17);
					}
				}
				break;

			case 3:
				// Result page: forced active each frame and drawn as a message box.
				if (messageBox != null) {
					messageBox.active = true;
					messageBox.drawAsMessage(g);
				}
				break;

			case 4:
				drawItemMenu(g);
				break;
			default:
				break;
		}
		// The HUD is drawn over every state, and the tutorial panel over that.
		drawHud(g);
		if (tutorialOn) {
			drawTutorialPanel(g, tutorialStep);
		}
	}

	/**
	 * Only skill ids 0 to 3 have icons; any other id draws nothing.
	 */
	void drawSkillIcon(Graphics g, int skillId, int x, int y) {
		switch (skillId) {
			case 0:
				Painter.drawImage(g, skillIcon1, x, y, 0);
				break;
			case 1:
				Painter.drawImage(g, skillIcon2, x, y, 0);
				break;
			case 2:
				Painter.drawImage(g, skillIcon3, x, y, 0);
				break;
			case 3:
				Painter.drawImage(g, skillIcon4, x, y, 0);
				break;
			default:
				break;
		}
	}

	/**
	 * Draws four shortcut boxes 30 px apart: skills bound to keys 1 and 3, then items bound to
	 * keys 7 and 9; -1 marks an empty binding.
	 */
	void drawBottomBar(Graphics g) {
		int x = 55, y = 245;
		for (int i = 0; i < 4; i++) {
			Painter.drawImage(g, boundBorder, x + i * 30, y, 0);
		}
		//绘制绑定的技能
		if (GameScreen.boundSkills[0] != -1) {
			drawSkillIcon(g, GameScreen.boundSkills[0], x + 3, y + 3);
		}
		if (GameScreen.boundSkills[1] != -1) {
			drawSkillIcon(g, GameScreen.boundSkills[1], x + 33, y + 3);
		}
		//绘制绑定的道具
		if (GameScreen.boundItems[0] != -1) {
			// Item icons come from a 5-column grid of 20 px cells starting at item id 48; e.g.
			// item 55 is cell 7, column 2, row 1, cut from (40, 20).
			Painter.drawRegion(g, GameScreen.gridImage, (GameScreen.boundItems[0] - 48) % 5 * 20,
					(GameScreen.boundItems[0] - 48) / 5 * 20, 20, 20, 0, x + 63, y + 3); //绘制物品
		}
		if (GameScreen.boundItems[1] != -1) {
			Painter.drawRegion(g, GameScreen.gridImage, (GameScreen.boundItems[1] - 48) % 5 * 20,
					(GameScreen.boundItems[1] - 48) / 5 * 20, 20, 20, 0, x + 93, y + 3); //绘制物品
		}
		//绘制快捷键数字
		for (int i = 0; i < 4; i++) {
			// The digits 1, 3, 7 and 9 printed on the boxes match the keys handleInput checks for
			// these shortcuts.
			if (i == 0) {
				GameScreen.drawNumber(g, num2Image, 1L, x + i * 30 + 15, y + 13, 4);
			} else if (i == 1) {
				GameScreen.drawNumber(g, num2Image, 3L, x + i * 30 + 15, y + 13, 4);
			} else if (i == 2) {
				GameScreen.drawNumber(g, num2Image, 7L, x + i * 30 + 15, y + 13, 4);
			} else {
				GameScreen.drawNumber(g, num2Image, 9L, x + i * 30 + 15, y + 13, 4);
			}
		}
	}

	/**
	 * Draws the assist gauge: a dark strip, a fill for progress inside the current gauge, the
	 * frame, and a digit for the number of full gauges stored.
	 */
	void drawRageBar(Graphics g, int x, int y, int w) {
		g.setClip(x, y, w + 20, 6);
		g.setColor(0x37362b);
		g.fillRect(x, y, w + 20, 6);
		// (rage - 1) % rageMax gives progress inside the current gauge, so the fill restarts after
		// each full one; e.g. rageMax 100, w 157 and rage 150 give 49 * 157 / 100 = 76 px, while
		// rage 0 gives -1 and is clamped to 0.
		int fillWidth = (rage - 1) % (rageMax) * w / rageMax;
		if (fillWidth < 0) fillWidth = 0;
		// The fill is drawn in 8 px pieces with a short last piece: 76 px is 9 full pieces and 4
		// px, so count 10 and rest 4.
		int count = fillWidth / 8;
		int rest = 0;
		if ((count * 8) < fillWidth) {
			rest = fillWidth - count * 8;
			count++;
		}
		for (int t = 0; t < count; t++) {
			if (t == count - 1 && rest > 0) {
				Painter.drawRegion(g, bloodImage, 0, 0, rest, 4, 0, x + (8 * t), y + 1);
			} else {
				Painter.drawRegion(g, bloodImage, 0, 0, 8, 4, 0, x + (8 * t), y + 1);
			}
		}
		// The frame is drawn over the fill; the next call picks digit rage / rageMax from
		// num4Image split into four cells, so 0 to 3, which the 3 * rageMax cap in
		// updateBattleTick keeps in range.
		Painter.drawImage(g, helpBorder, x - 10, y - 24, 0);
		//蓄满的槽数
		Painter.drawRegion(g, num4Image, num4Image.getWidth() / 4 * (rage / rageMax), 0,
				num4Image.getWidth() / 4, num4Image.getHeight(), 0, x + 170, y - 7);
	}

	/**
	 * Draws the item window: a 5 by 2 grid of 23 px cells with counts, the description of the cell
	 * under the cursor, the cursor, and then either the options popup or the hero picker.
	 */
	void drawItemMenu(Graphics g) {
		int x = 120;
		int y = 145;
		drawPanel(g, x - 78, y - 65, 160, 180, true); //top
		GameScreen.drawInfoBox(g, x - 58, y - 50);
		drawPanel(g, x - 68, y + 20, 140, 85, false); //bottom
		// Null means no usable items, so only the empty panels and the cursor are drawn.
		byte[] items = GameScreen.findUsableItems();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				// Same 20 px icon grid as drawBottomBar; the count is drawn 9 px lower in the same
				// cell.
				Painter.drawRegion(g, GameScreen.gridImage, (items[i] - 48) % 5 * 20, (items[i] - 48) / 5 * 20, 20, 20, 0, x - 55 + (i % 5 * 23), y - 47 + (i / 5 * 23)); //绘制物品
				GameScreen.drawNumber(g, num2Image, GameScreen.itemCounts[items[i]], x - 55 + (i % 5 * 23), y - 38 + (i / 5 * 23), 4);
			}
			// The description dialog is made once and its text replaced every frame; an empty cell
			// or a used-up item shows a blank.
			if (game.itemPanel == null) {
				game.itemPanel = new Dialog(GameScreen.itemDescs[items[itemMenu.selected]], 60, 60, GameScreen.smallFont.getHeight(), 1, GameScreen.smallFont);
			}
			// Cell index is row * 5 + column; e.g. cursorX 3 and cursorY 1 give 8.
			int index = cursorY * 5 + cursorX;
			if (items != null && index <= items.length - 1 && GameScreen.itemCounts[items[index]] > 0) {
				game.itemPanel.setText(GameScreen.itemDescs[items[index]], 115, 78, GameScreen.smallFont.getHeight(), 1, GameScreen.smallFont);
			} else {
				game.itemPanel.setText(" ", 115, 78, GameScreen.smallFont.getHeight(), 1, GameScreen.smallFont);
			}
			game.itemPanel.layout();
			game.itemPanel.draw(g, 62, y + 25, 0xffffffff, 0, true);
		}
		Painter.drawImage(g, GameScreen.cursorImage, x - 58 + cursorX * 23, y - 50 + cursorY * 23, 0); //绘制物品焦点
		// Option order matches itemOptionCursor 0 to 3: bind to 7, bind to 9, use, cancel.
		if (optionsOpen) { //绑定界面
			if (optionsOpen) {
				String[] options = {"绑定到7", "绑定到9", "使用", "取消"};
				drawPanel(g, 82, 120, 80, 100, true);
				g.setClip(87, 120, 70, 160);
				for (int i = 0; i < options.length; i++) {
					g.setColor(0xffffffff);
					if (i == itemOptionCursor) {
						g.setColor(GameScreen.highlightColor);
					}
					g.drawString(options[i], 120, 130 + i * 20, 17);
				}
			}
		} else if (choosingHero) { //选择使用物品的角色
			// The picker's selection is copied into GameScreen.heroIndex every frame; handleInput
			// uses that index when the player confirms.
			drawPanel(g, 30, 132, 180, 175, true);
			GameScreen.heroMenu.hasFocus = true;
			GameScreen.heroIndex = (byte) GameScreen.heroMenu.selected;
			GameScreen.heroMenu.open();
			GameScreen.heroMenu.visibleRows = 3;
			GameScreen.heroMenu.x = 75;
			GameScreen.heroMenu.y = 147;
			GameScreen.heroMenu.textOffsetY = -2;
			GameScreen.heroMenu.width = 90;
			GameScreen.heroMenu.draw(g);
			int id = ((HeroData) GameScreen.heroes.elementAt(GameScreen.heroIndex)).heroId;
			g.setClip(30, 130, 185, 178);
			g.setColor(0xffffffff);
			// Current and maximum HP are columns 0 and 6; MP below uses columns 1 and 7.
			g.drawString("生命：" + GameScreen.heroStats[id][0] + "/" + GameScreen.heroStats[id][6], GameScreen.panelX + 35, GameScreen.panelY + 100 + 7 + GameScreen.heroMenu.contentHeight(), 20);
			g.drawString("魔法：" + GameScreen.heroStats[id][1] + "/" + GameScreen.heroStats[id][7], GameScreen.panelX + 35, GameScreen.panelY + 100 + 5 + GameScreen.heroMenu.contentHeight() + GameScreen.smallFont.getHeight(), 20);
		}
	}

	/**
	 * Draws the skill list with the description and mana cost of the highlighted skill for the
	 * player's hero.
	 */
	void drawSkillPanel(Graphics g) {
		drawPanel(g, 120 - 78, 145 - 65, 160, 170, true); //top
		for (int i = 0; i < 3; i++) {
			Painter.drawImage(g, GameScreen.menuItemBgImage, 58, 169 + (i * 25), 0);
		}
		// Because of operator precedence the x argument is (240 - arrow height) >> 1.
		Painter.drawImage(g, GameScreen.arrowImage, 240 - GameScreen.arrowImage.getHeight() >> 1, 156, 5);
		Painter.drawImage(g, GameScreen.arrowImage, 240 - GameScreen.arrowImage.getHeight() >> 1, 236, 6);

		if (skillMenu != null) {
			skillMenu.hasFocus = true;
			skillMenu.x = 70;
			skillMenu.y = 170;
			skillMenu.visibleRows = 3;
			skillMenu.rowHeight = 18;
			skillMenu.textOffsetY = -2;
			skillMenu.draw(g);
			if (game.itemPanel == null) {
				game.itemPanel = new Dialog(Icons.skillDesc[skillMenu.selected], 100, 90, GameScreen.smallFont.getHeight(), 1, GameScreen.smallFont);
			}
			// The menu row is turned into a skill id through skillTable for the player's hero.
			byte skillId = skillTable[getCurrentActor().unitId][skillMenu.getSelectedIndex()];
			game.itemPanel.setText(Icons.skillDesc[skillId], 120, 70, GameScreen.smallFont.getHeight(), 1, GameScreen.smallFont);
			game.itemPanel.layout();
			game.itemPanel.draw(g, 59, 84, 0xedecab, 0, true);
			GameScreen.drawOutlinedText(g, "魔耗:" + getSkillCost(skillId), 130, 231, 0, 0xffff00, GameScreen.smallFont);
		}
	}

	/**
	 * Draws a red fill for stats[0] / stats[6] of the sprite width plus 10 inside a yellow outline
	 * above the sprite; e.g. width 40 and 30 of 60 HP give 50 * 30 / 60 = 25 px. stats[6] must not
	 * be 0.
	 */
	void drawEnemyHpBar(Graphics g, int i) {
		EnemyTable enemy = enemies[i];
		int topY = (enemy.posY - (enemy.sprite.frames[0].bounds.height) - 20);  //怪物图片上方位置
		int barWidth = (((enemy.sprite.width + 10) * enemy.stats[0]) / enemy.stats[6]);
		g.setColor(0xffff00);
		g.setClip((enemy.posX - (enemy.sprite.width >> 1)) - 6, topY - 8, enemy.sprite.width + 12, 8);
		g.drawRoundRect((enemy.posX - (enemy.sprite.width >> 1)) - 6, topY - 8, enemy.sprite.width + 11, 5, 3, 3);
		g.setColor(0xff0000);
		g.fillRoundRect((enemy.posX - (enemy.sprite.width >> 1)) - 5, topY - 7, barWidth, 4, 2, 2);
	}

	/**
	 * Same bar for an ally, reading HP from the shared hero stats by unit id.
	 */
	void drawAllyHpBar(Graphics g, int i) {
		EnemyTable ally = allies[i];
		int topY = (ally.posY - (ally.sprite.frames[0].bounds.height) - 20); //角色图片上方位置
		int barWidth = GameScreen.heroStats[ally.unitId][0] * (ally.sprite.width + 10) / GameScreen.heroStats[ally.unitId][6];
		g.setColor(0xffff00);
		g.setClip((ally.posX - (ally.sprite.width >> 1)) - 6, topY - 8, ally.sprite.width + 12, 8);
		g.drawRoundRect((ally.posX - (ally.sprite.width >> 1)) - 6, topY - 8, ally.sprite.width + 11, 5, 3, 3);
		g.setColor(0xff0000);
		g.fillRoundRect((ally.posX - (ally.sprite.width >> 1)) - 5, topY - 7, barWidth, 4, 2, 2);
	}

	//我方攻击敌人的伤害显示
	void drawAllyAttack(EnemyTable ally, Graphics g) {
		// Shows and applies an ally's hit over the frames of its display: each drawn frame removes
		// an eighth of the rolled damage from the target, or from every living enemy for a
		// damaging skill, draws the number rising, and plays the spark; once effectTick passes 7
		// the ally's active flag clears.
		int target = ally.targetIndex;
		if (ally.casting) {
			System.out.println("显示怪物掉血" + ally.effectTick);
			// Skills deal damage only when their status code is 1 (canDamage) and noDamage is
			// unset; once an enemy dies, the loops skip it.
			if (!ally.noDamage && ally.canDamage) {
				for (int j = 0; j < enemyCount; j++) {
					if (!enemies[j].dead) {
						// e.g. a rolled damage of 160 takes 20 HP per drawn frame.
						enemies[j].stats[0] -= ally.damage / 8;
						if (ally.critical) {
							GameScreen.drawNumber(g, superDamageNumber, ally.damage,
									enemies[j].posX, enemies[j].posY - 80 - ally.effectTick * 4, 4);
						} else {
							GameScreen.drawNumber(g, damageNumber, ally.damage,
									enemies[j].posX, enemies[j].posY - 80 - ally.effectTick * 4, 4);
						}
						if (enemies[j].stats[0] <= 0) {
							enemies[j].stats[0] = 0;
							enemies[j].dead = true;
							--aliveEnemies;
							if (enemies[j].state != 6) {
								enemies[j].setState(6);
							}
						}
					}
				}
				// The spark plays on every living enemy; with subTick pacing a frame advances only
				// after subTickMax extra calls.
				if (ally.effectTick < 8) {
					for (int j = 0; j < enemyCount; j++) {
						short duration = hitEffect.sprite.actions[0].duration;
						if (!enemies[j].dead) {
							hitEffect.draw(g, enemies[j].posX, enemies[j].posY - 10);
							if (hitEffect.frame < (duration - 1)) {
								if (hitEffect.subTick < hitEffect.subTickMax) {
									hitEffect.subTick++;
								} else {
									hitEffect.subTick = 0;
									hitEffect.frame++;
								}
							} else {
								hitEffect.frame = 0;
							}
						}
					}
					ally.effectTick++;
				} else {
					ally.active = false;
					ally.effectTick = 0;
				}
			}
		} else {
			// target is -1 when no enemy is set, so nothing is taken or shown.
			if (target != -1) {
				if (!ally.missed) {
					enemies[target].stats[0] -= ally.damage / 8;
					if (ally.critical) {
						GameScreen.drawNumber(g, superDamageNumber, ally.damage,
								savedEnemyX[target][0], enemies[target].posY - 80 - ally.effectTick * 3, 4);
						// A critical by the player's hero adds corner frames, the super-attack
						// animation, background shaking and a frame interval of 200 for the first
						// three ticks, then 50.
						if (ally.focused) { //主角暴击特效
							Painter.drawImage(g, viewImage, 0, 0, 0);
							Painter.drawImage(g, viewImage, 120, 0, 2);
							Painter.drawImage(g, viewImage, 120, 160, 3);
							Painter.drawImage(g, viewImage, 0, 160, 1);
							superAttack.draw(g, 100, 100);
							superAttack.frame++;
							if (superAttack.frame > (superAttack.sprite.actions[0].duration - 1)) {
								superAttack.frame = 0;
							}
							shakeOffset = (shakeOffset == 3) ? -3 : 3;
							if (ally.effectTick < 3) {
								GameScreen.frameInterval = 200;
							} else {
								GameScreen.frameInterval = 50;
							}
						}
					} else {
						GameScreen.drawNumber(g, damageNumber, ally.damage,
								savedEnemyX[target][0], enemies[target].posY - 80 - ally.effectTick * 3, 4);
					}
				} else {
					// A miss mark rises over the attacker, at the x saved before movement.
					Painter.drawImage(g, missImage, savedAllyX[findAllyIndex(ally.unitId)][0], ally.posY - 80 - (ally.effectTick) * 4, 0);
				}
			}
			if (ally.effectTick < 8) {
				if (!ally.missed) {
					short duration = hitEffect.sprite.actions[0].duration;
					if (hitEffect.frame < (duration - 1)) {
						if (!enemies[ally.getTarget()].dead) {
							hitEffect.draw(g, enemies[ally.getTarget()].posX, enemies[ally.getTarget()].posY - 10);
						}
						if (hitEffect.subTick < hitEffect.subTickMax) {
							hitEffect.subTick++;
						} else {
							hitEffect.subTick = 0;
							hitEffect.frame++;
						}
					} else {
						hitEffect.frame = 0;
					}
				}
				ally.effectTick++;
			} else {
				shakeOffset = 0;
				ally.effectTick = 0;
				ally.active = false;
			}
			// A target at or below 0 HP is marked dead, put in state 6 and counted off
			// aliveEnemies once; an already dead target is only kept in state 6.
			if (!enemies[target].dead && enemies[target].stats[0] <= 0) {
				enemies[target].stats[0] = 0;
				enemies[target].dead = true;
				enemies[target].setState(6);
				--aliveEnemies;
			} else if (enemies[target].dead && enemies[target].state != 6) {
				enemies[target].setState(6);
			}
		}
	}

	//援助攻击的伤害显示
	void drawAssistDamage(Graphics g) {
		// Same display as drawAllyAttack for the assist of activeSlot: slots 0 and 2 hit every
		// living enemy, slots 1, 3 and 4 only their target, and slot 2 also heals the player's
		// hero when its display ends.
		EnemyTable assist = null;
		switch (activeSlot) {
			case 0:
				assist = ally0;
				break;
			case 1:
				assist = ally1;
				break;
			case 2:
				assist = ally2;
				break;
			case 3:
				assist = ally3;
				break;
			case 4:
				assist = ally4;
				break;
			default:
				break;
		}
		// Returns until updateAssistAttack sets active, which happens when the assist's strike
		// lands.
		if (!assist.active) {
			return;
		}
		switch (activeSlot) {
			case 0:
				// Slot 0 hits every living enemy, each one marked dead and put in state 6 as its
				// HP reaches 0.
				for (int i = 0; i < enemyCount; i++) {
					if (!enemies[i].dead) {
						enemies[i].stats[0] -= assist.damage / 8;
						GameScreen.drawNumber(g, damageNumber, assist.damage,
								enemies[i].posX, enemies[i].posY - 80 - assist.effectTick * 4, 4);
						if (enemies[i].stats[0] <= 0) {
							enemies[i].stats[0] = 0;
							enemies[i].dead = true;
							--aliveEnemies;
							if (enemies[i].state != 6) {
								enemies[i].setState(6);
							}
						}
					}
				}
				if (assist.effectTick < 8) {
					for (int i = 0; i < enemyCount; i++) {
						short duration = hitEffect.sprite.actions[0].duration;
						if (!enemies[i].dead) {
							hitEffect.draw(g, enemies[i].posX, enemies[i].posY - 10);
							if (hitEffect.frame < (duration - 1)) {
								if (hitEffect.subTick < hitEffect.subTickMax) {
									hitEffect.subTick++;
								} else {
									hitEffect.subTick = 0;
									hitEffect.frame++;
								}
							} else {
								hitEffect.frame = 0;
							}
						}
					}
					assist.effectTick++;
					// break leaves the switch while the display runs; only after effectTick
					// reaches 8 do the lines below end it.
					break;
				}
				assist.active = false;
				assist.effectTick = 0;
				break;
			case 1: {
				// Slots 1, 3 and 4 hit only the assist's own target, with the same death check as
				// a plain ally hit.
				int i = assist.targetIndex;
				if (i != -1) {
					enemies[i].stats[0] -= assist.damage / 8;
					GameScreen.drawNumber(g, damageNumber, assist.damage,
							enemies[i].posX, enemies[i].posY - 80 - assist.effectTick * 4, 4);
				}
				if (assist.effectTick < 8) {
					short duration = hitEffect.sprite.actions[0].duration;
					if (hitEffect.frame < (duration - 1)) {
						if (!enemies[assist.getTarget()].dead) {
							hitEffect.draw(g, enemies[assist.getTarget()].posX, enemies[assist.getTarget()].posY - 10);
						}
						if (hitEffect.subTick < hitEffect.subTickMax) {
							hitEffect.subTick++;
						} else {
							hitEffect.subTick = 0;
							hitEffect.frame++;
						}
					} else {
						hitEffect.frame = 0;
					}
					assist.effectTick++;
				} else {
					assist.active = false;
				}
				if (!enemies[i].dead && enemies[i].stats[0] <= 0) {
					enemies[i].stats[0] = 0;
					enemies[i].dead = true;
					enemies[i].setState(6);
					--aliveEnemies;
					break;
				}
				if (enemies[i].dead && enemies[i].state != 6) {
					enemies[i].setState(6);
				}
				break;
			}
			case 2:
				for (int i = 0; i < enemyCount; i++) {
					if (!enemies[i].dead) {
						enemies[i].stats[0] -= assist.damage / 8;
						GameScreen.drawNumber(g, damageNumber, assist.damage,
								enemies[i].posX, enemies[i].posY - 80 - assist.effectTick * 4, 4);
						if (enemies[i].stats[0] <= 0) {
							enemies[i].stats[0] = 0;
							enemies[i].dead = true;
							--aliveEnemies;
							if (enemies[i].state != 6) {
								enemies[i].setState(6);
							}
						}
					}
				}
				if (assist.effectTick < 8) {
					for (int i = 0; i < enemyCount; i++) {
						short duration = hitEffect.sprite.actions[0].duration;
						if (!enemies[i].dead) {
							hitEffect.draw(g, enemies[i].posX, enemies[i].posY - 10);
							if (hitEffect.frame < (duration - 1)) {
								if (hitEffect.subTick < hitEffect.subTickMax) {
									hitEffect.subTick++;
								} else {
									hitEffect.subTick = 0;
									hitEffect.frame++;
								}
							} else {
								hitEffect.frame = 0;
							}
						}
					}
					assist.effectTick++;
					break;
				}
				assist.active = false;
				assist.effectTick = 0;
				//攻击结束后为主角回血
				if (!getCurrentActor().dead) {
					// Heal: a tenth of max HP plus that tenth scaled by friendship[2] percent,
					// capped at the max; e.g. max 300 and friendship 50 give 30 + 30 * 50 / 100 =
					// 45.
					GameScreen.heroStats[GameScreen.focusRole][0] += GameScreen.heroStats[GameScreen.focusRole][6] / 10 + GameScreen.heroStats[GameScreen.focusRole][6] / 10 * GameScreen.friendship[2] / 100;
					if (GameScreen.heroStats[GameScreen.focusRole][0] > GameScreen.heroStats[GameScreen.focusRole][6]) {
						GameScreen.heroStats[GameScreen.focusRole][0] = GameScreen.heroStats[GameScreen.focusRole][6];
					}
				}
				break;
			case 3: {
				int target = assist.targetIndex;
				if (target != -1) {
					enemies[target].stats[0] -= assist.damage / 8;
					GameScreen.drawNumber(g, damageNumber, assist.damage,
							enemies[target].posX, enemies[target].posY - 80 - assist.effectTick * 4, 4);
				}
				if (assist.effectTick < 8) {
					short duration = hitEffect.sprite.actions[0].duration;
					if (hitEffect.frame < (duration - 1)) {
						if (!enemies[assist.getTarget()].dead) {
							hitEffect.draw(g, enemies[assist.getTarget()].posX, enemies[assist.getTarget()].posY - 10);
						}
						if (hitEffect.subTick < hitEffect.subTickMax) {
							hitEffect.subTick++;
						} else {
							hitEffect.subTick = 0;
							hitEffect.frame++;
						}
					} else {
						hitEffect.frame = 0;
					}
					assist.effectTick++;
				} else {
					assist.active = false;
				}
				if (!enemies[target].dead && enemies[target].stats[0] <= 0) {
					enemies[target].stats[0] = 0;
					enemies[target].dead = true;
					enemies[target].setState(6);
					--aliveEnemies;
					break;
				}
				if (enemies[target].dead && enemies[target].state != 6) {
					enemies[target].setState(6);
				}
				break;
			}
			case 4: {
				int target = assist.targetIndex;
				if (target != -1) {
					enemies[target].stats[0] -= assist.damage / 8;
					GameScreen.drawNumber(g, damageNumber, assist.damage,
							enemies[target].posX, enemies[target].posY - 80 - assist.effectTick * 4, 4);
				}
				if (assist.effectTick < 8) {
					short duration = hitEffect.sprite.actions[0].duration;
					if (hitEffect.frame < (duration - 1)) {
						if (!enemies[assist.getTarget()].dead) {
							hitEffect.draw(g, enemies[assist.getTarget()].posX, enemies[assist.getTarget()].posY - 10);
						}
						if (hitEffect.subTick < hitEffect.subTickMax) {
							hitEffect.subTick++;
						} else {
							hitEffect.subTick = 0;
							hitEffect.frame++;
						}
					} else {
						hitEffect.frame = 0;
					}
					assist.effectTick++;
				} else {
					assist.active = false;
				}
				if (!enemies[target].dead && enemies[target].stats[0] <= 0) {
					enemies[target].stats[0] = 0;
					enemies[target].dead = true;
					enemies[target].setState(6);
					--aliveEnemies;
					break;
				}
				if (enemies[target].dead && enemies[target].state != 6) {
					enemies[target].setState(6);
				}
				break;
			}
			default:
				break;
		}
	}

	//敌人攻击我方的伤害显示
	void drawEnemyAttack(EnemyTable enemy, Graphics g) {
		// Applies an enemy's hit to the targeted hero's stats, an eighth per drawn frame, and
		// shows the number, a miss mark or the spark; a missed hit has damage 0, so the
		// subtraction does nothing.
		int target = enemy.targetIndex;
		if (target != -1) {
			GameScreen.heroStats[allies[target].unitId][0] -= enemy.damage / 8;
			if (!enemy.missed) {
				if (enemy.critical) {
					GameScreen.drawNumber(g, superDamageNumber, enemy.damage,
							savedAllyX[target][0], allies[target].posY - 80 - enemy.effectTick * 4, 4);
				} else {
					GameScreen.drawNumber(g, damageNumber, enemy.damage,
							savedAllyX[target][0], allies[target].posY - 80 - enemy.effectTick * 4, 4);
				}
			} else {
				Painter.drawImage(g, missImage, savedEnemyX[findEnemyIndex(enemy)][0], enemy.posY - 80 - enemy.effectTick * 4, 0);
			}
		}
		if (enemy.effectTick < 8) {
			if (!enemy.missed) {
				short duration = hitEffect.sprite.actions[0].duration;
				if (hitEffect.frame < (duration - 1)) {
					if (!allies[enemy.getTarget()].dead) {
						hitEffect.draw(g, allies[enemy.getTarget()].posX, allies[enemy.getTarget()].posY - 10);
					}
					if (hitEffect.subTick < hitEffect.subTickMax) {
						hitEffect.subTick++;
					} else {
						hitEffect.subTick = 0;
						hitEffect.frame++;
					}
				} else {
					hitEffect.frame = 0;
				}
			}
			enemy.effectTick++;
		} else {
			enemy.active = false;
		}
		// A hero at or below 0 HP is set to 0, marked dead, put in state 6 and counted off
		// aliveAllies once.
		if (!allies[target].dead && GameScreen.heroStats[allies[target].unitId][0] <= 0) {
			GameScreen.heroStats[allies[target].unitId][0] = 0;
			allies[target].dead = true;
			allies[target].setState(6);
			--aliveAllies;
		} else if (allies[target].dead && allies[target].state != 6) {
			allies[target].setState(6);
		}
	}

	/**
	 * Draws the player's hero panel: level from stat 8, HP as a 68 px bar, MP as a 62 px bar, both
	 * in 8 px pieces, and a 65 px experience line.
	 */
	void drawHud(Graphics g) {
		Painter.drawImage(g, lttxImage, 0, 0, 0);
		GameScreen.drawNumber(g, num2Image, GameScreen.heroStats[GameScreen.focusRole][8], 4, 42, 4);
		int hpWidth = 68;
		int barX = 55;
		int barY = 31;
		// e.g. 150 of 300 HP gives 34 px: 4 full pieces and a 2 px piece, so count 5 and rest 2.
		int hp = GameScreen.heroStats[GameScreen.focusRole][0] * hpWidth / GameScreen.heroStats[GameScreen.focusRole][6];
		int rest = 0;
		int count = hp / 8;
		if (count * 8 < hp) {
			rest = hp - count * 8;
			count++;
		}
		for (int i = 0; i < count; i++) { //血条
			if (i == count - 1 && rest > 0) {
				Painter.drawRegion(g, bloodImage, 0, 0, rest, 4, 0, barX + 8 * i, barY);
			} else {
				Painter.drawRegion(g, bloodImage, 0, 0, 8, 4, 0, barX + 8 * i, barY);
			}
		}
		// MP uses the same piece scheme on a 62 px scale, cut from the strip's lower row.
		int mp = GameScreen.heroStats[GameScreen.focusRole][1] * 62 / GameScreen.heroStats[GameScreen.focusRole][7];
		int mpCount = mp / 8;
		rest = 0;
		if (mpCount * 8 < mp) {
			rest = mp - mpCount * 8;
			mpCount++;
		}
		int mpX = 54;
		int mpY = 38;
		for (int i = 0; i < mpCount; i++) { //魔法条
			if (i == mpCount - 1 && rest > 0) {
				Painter.drawRegion(g, bloodImage, 0, 5, rest, 4, 0, mpX + 8 * i, mpY);
			} else {
				Painter.drawRegion(g, bloodImage, 0, 5, 8, 4, 0, mpX + 8 * i, mpY);
			}
		}
		int expX = 46;
		int expY = 47;
		// The experience ratio is taken in thousandths with long arithmetic: 250 of 1000 gives 250
		// and 65 * 250 / 1000 = 16 px.
		int expWidth = (int) (65L * (GameScreen.heroExp[GameScreen.focusRole][0] * 1000L / GameScreen.heroExp[GameScreen.focusRole][1]) / 1000L);
		g.setClip(expX, expY, 65, 8);
		g.setColor(GameScreen.highlightColor);
		g.fillRect(expX + 1, expY, expWidth, 2);
	}

	/**
	 * Rolls miss, critical and damage for an ally about to hit; a missed plain attack deals 0
	 * while a skill ignores the miss, and a critical doubles either kind.
	 */
	void prepareAllyAttack(final int allyIndex) {
		final EnemyTable ally = allies[allyIndex];
		if (ally.getTarget() >= 0) {
			rollAllyMiss(allyIndex);
			if (ally.missed && !ally.casting) {
				ally.damage = 0;
				return;
			}
			rollCritical(allyIndex);
			if (ally.casting) {
				ally.damage = calcSkillDamage(ally.skillId, ally.unitId);
				if (ally.critical) {
					ally.damage += ally.damage;
				}
			} else {
				// Attack (stat 2) at 91 to 109 percent minus the enemy's defense (stats[3]) at 90
				// to 100 percent; e.g. 100 at 100 percent minus 40 at 95 percent gives 100 - 38 =
				// 62. A result of 0 or less becomes 1 to 19.
				int damage = GameScreen.heroStats[allies[allyIndex].unitId][2] * (100 + GameScreen.random.nextInt() % 10) / 100
						- enemies[ally.targetIndex].stats[3] * (95 + GameScreen.random.nextInt() % 6) / 100;
				if (damage <= 0) {
					damage = GameScreen.random.nextInt() % 10 + 10;
				}
				if (ally.critical) {
					damage += damage;
				}
				ally.damage = damage;
			}
		}
	}

	/**
	 * Rolls an enemy's hit: defense is the hero's stat 3 at 90 to 100 percent and attack is
	 * stats[2] at 91 to 109 percent, with the same 1 to 19 fallback; no critical is rolled here.
	 */
	void prepareEnemyAttack(final int enemyIndex) {
		final EnemyTable enemy = enemies[enemyIndex];
		if (enemy.getTarget() >= 0) {
			rollEnemyMiss(enemyIndex);
			if (enemy.missed) {
				enemy.damage = 0;
				return;
			}
			int defense = GameScreen.heroStats[allies[enemy.getTarget()].unitId][3] * (95 + GameScreen.random.nextInt() % 6) / 100;
			if (allies[enemy.getTarget()].actionStage == 2) {
				// A hero at action stage 2 gains a quarter more defense; e.g. 40 becomes 50.
				defense += defense / 4;
			}
			int hitDamage = enemy.stats[2] * (100 + GameScreen.random.nextInt() % 10) / 100 - defense;
			if (hitDamage <= 0) {
				hitDamage = GameScreen.random.nextInt() % 10 + 10;
			}
			enemy.damage = hitDamage;
		}
	}

	/**
	 * Decodes column 2 of the skill row: 1 means the skill deals damage, 2 or more sets the
	 * special-effect flag and 2 itself also suppresses damage, 0 sets none; column 3 equal to 2
	 * sets skillLocked. The flags are copied onto the caster, where drawAllyAttack reads them.
	 */
	void applySkillStatus(EnemyTable ally, int skillId) {
		specialEffect = false;
		noDamage = false;
		canDamage = false;
		statusCode = (byte) getSkillValue(skillId, 2);
		if (statusCode < 2) {
			if (statusCode == 1) {
				canDamage = true;
			}
		} else {
			specialEffect = true;
			if (statusCode == 2) {
				noDamage = true;
			}
		}
		skillLocked = getSkillValue(skillId, 3) == 2;
		ally.canDamage = canDamage;
		ally.specialEffect = specialEffect;
		ally.noDamage = noDamage;
	}

	/**
	 * skillData must be loaded before any skill lookup.
	 */
	static int getSkillValue(final int skillId, final int column) {
		return skillData[skillId][column];
	}

	int getSkillCost(final int skillId) {
		return getSkillValue(skillId, 4);
	}

	/**
	 * Base damage (column 5) grows by column 6 percent for each level above 2, plus column 7 per
	 * level above 1; e.g. 100, 10 percent and 5 at level 4 give 100, 110, 121, then 121 + 5 * 3 =
	 * 136. With no growth or a level below 2 the base is returned.
	 */
	int calcSkillDamage(final int skillId, final int unitId) { //unitId = 使用技能的角色
		final int hLevel = GameScreen.heroStats[unitId][8];
		if (getSkillValue(skillId, 6) == 0 || hLevel < 2) return getSkillValue(skillId, 5);
		long damageVal = getSkillValue(skillId, 5); //基础伤害
		if (hLevel > 2) { //按等级递增
			for (int i = 0; i < hLevel - 2; ++i) {
				damageVal = damageVal * (100 + getSkillValue(skillId, 6)) / 100L;
			}
		}
		return (int) (damageVal + getSkillValue(skillId, 7) * (hLevel - 1));
	}

	/**
	 * Runs each time an ally's meter fills. Slots 0 to 2 are timed stat buffs: the timer counts
	 * down and, at 0, the stored amount is taken back off stat 2, 3 or 10 and cleared, so later
	 * calls subtract nothing. Slots 3 to 6 are flags that stay true through the call that takes
	 * their timer to 0.
	 */
	void tickAllyStatus(final int allyIndex) {
		for (int i = 0; i < 7; ++i) {
			if (i < 3) { //属性状态每回合减少
				if (allies[allyIndex].statusTimers[i] > 0) {
					--allies[allyIndex].statusTimers[i];
				}
				if (allies[allyIndex].statusTimers[i] == 0) {
					int stat;
					if (i == 2) {
						stat = 8;
					} else {
						stat = i;
					}
					GameScreen.heroStats[allies[allyIndex].unitId][stat + 2] -= allies[allyIndex].statusAmount[i];
					allies[allyIndex].statusAmount[i] = 0;
				}
			} else if (allies[allyIndex].statusTimers[i] > 0) {
				--allies[allyIndex].statusTimers[i];
				switch (i) {
					case 3:
						allies[allyIndex].boolStatus3 = true;
						break;
					case 4:
						allies[allyIndex].boolStatus4 = true;
						break;
					case 5:
						allies[allyIndex].boolStatus5 = true;
						break;
					case 6:
						allies[allyIndex].boolStatus6 = true;
						break;
					default:
						break;
				}
			} else {
				switch (i) {
					case 3:
						allies[allyIndex].boolStatus3 = false;
						break;
					case 4:
						allies[allyIndex].boolStatus4 = false;
						break;
					case 5:
						allies[allyIndex].boolStatus5 = false;
						break;
					case 6:
						allies[allyIndex].boolStatus6 = false;
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Same for enemies on their own stats, with slot 2 mapped to stats[4]; a buff is removed on
	 * the call after its timer reached 0, one call later than for allies.
	 */
	void tickEnemyStatus(final int enemyIndex) {
		for (int i = 0; i < 7; ++i) {
			if (i < 3) { //属性状态每回合减少
				if (enemies[enemyIndex].statusTimers[i] > 0) {
					--enemies[enemyIndex].statusTimers[i];
				} else {
					enemies[enemyIndex].stats[i + 2] -= enemies[enemyIndex].statusAmount[i];
					enemies[enemyIndex].statusAmount[i] = 0;
				}
			} else if (enemies[enemyIndex].statusTimers[i] > 0) {
				--enemies[enemyIndex].statusTimers[i];
				switch (i) {
					case 3:
						enemies[enemyIndex].boolStatus3 = true;
						break;
					case 4:
						enemies[enemyIndex].boolStatus4 = true;
						break;
					case 5:
						enemies[enemyIndex].boolStatus5 = true;
						break;
					case 6:
						enemies[enemyIndex].boolStatus6 = true;
						break;
					default:
						break;
				}
			} else {
				switch (i) {
					case 3:
						enemies[enemyIndex].boolStatus3 = false;
						break;
					case 4:
						enemies[enemyIndex].boolStatus4 = false;
						break;
					case 5:
						enemies[enemyIndex].boolStatus5 = false;
						break;
					case 6:
						enemies[enemyIndex].boolStatus6 = false;
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Drops the menu images and the skill menu when a menu closes or the battle is torn down, then
	 * calls Painter.freeMemory.
	 */
	void releaseResources() {
		GameScreen.menuBgImage = null;
		GameScreen.menuItemBgImage = null;
		GameScreen.arrowImage = null;
		skillMenu = null;
		Painter.freeMemory();
	}

	/**
	 * Reads keys for the current state: 0 handles the tutorial pager, menus, assist, debug end and
	 * the player's attack, skills and bound items; 1 the skill menu; 2 dialog paging; 3 result
	 * skipping; 4 the item menu.
	 */
	void handleInput() {
		switch (state) {
			case 0:
				if (tutorialOn) { //新手教程指引
					if (GameScreen.isConfirmPressed()) {
						// Confirm moves tutorialStep on, up to 7, and wraps the matching text; a
						// confirm on step 7 ends the tutorial. The return below keeps every other
						// key inactive meanwhile.
						if (tutorialStep < 7) {
							tutorialStep++;
							String text = "";
							switch (tutorialStep) {
								case 0:
									text = "战斗教程开始，请注意观看";
									break;
								case 1:
									text = "在野外地图行走时，如果不注意避让移动的<font color='00ff00'>蓝色火苗<font/>，就会与怪物发生战斗";
									break;
								case 2:
									text = "<font color='00ffff'>普通攻击<font/>：当主角头顶出现           请按<font color='00ff00'>[5]<font/>键或者<font color='00ff00'>[确定]<font/>键发动攻击";
									break;
								case 3:
									text = "<font color='00ffff'>技能攻击<font/>：通过<font color='00ff00'>[左软键]<font/>调出菜单绑定，<font color='00ff00'>[1][3]<font/>键使用";
									break;
								case 4:
									text = "<font color='00ffff'>道具使用<font/>：通过<font color='00ff00'>[右软键]<font/>调出菜单绑定，<font color='00ff00'>[7][9]<font/>键使用";
									break;
								case 5:
									text = "<font color='00ffff'>援助攻击<font/>：蓄气槽数大于①时便可按<font color='00ff00'>[*]<font/>键援助";
									break;
								case 6:
									text = "<font color='00ffff'>暴击<font/>：一定几率造成伤害加倍且无视防御。<break/><font color='00ffff'>闪避<font/>：一定几率无视伤害";
									break;
								case 7:
									text = "教程结束，下边请战胜敌人";
									break;
								default:
									break;
							}
							TextUtil.wrapText(text, 0xFFFFFF);
						} else {
							tutorialOn = false;
						}
					}
					return;
				}
				if (battleEnded) {
					return;
				}
				if (GameScreen.isRightSoftPressed()) { //道具菜单
					loadMenuImages();
					openItemMenu();
				}
				if (GameScreen.isLeftSoftPressed()) { //技能菜单
					System.out.println("asdsadsadsadsadsad");
					loadMenuImages();
					openSkillMenu();
				}
				//援助攻击
				if (!allyAttacking && KeyInput.isKeyPressed(22, true)) {
					// Launches an assist when one has joined and more than one full gauge is
					// stored, spending rageMax; slot 0 starts from animation state 1, the others
					// from 0, and a target is picked at once.
					if (allyJoined && rage > rageMax) {
						rage -= rageMax;
						allyAttacking = true;
						attackActive = true;
						EnemyTable assist = getActiveSlotUnit();
						assist.state = 0;
						assist.frame = 0;
						if (activeSlot == 0) {
							assist.state = 1;
							assist.frame = 0;
						}
						assignTarget(assist);
					} else if (!allyJoined) {
						game.scriptEngine.showMessage("目前没有援助角色加入，暂时无法使用援助攻击", 0, true, false);
					}
				}

				// Key 11 ends the battle as a win only in debug mode.
				if (KeyInput.isKeyPressed(11, true) && GameScreen.debugMode) {
					forceBattleEnd();
					return;
				}

				// The player's hero is the ally whose unitId equals focusRole; the actions below
				// need it in the party.
				if (!autoBattle) {
					EnemyTable hero = null;
					for (int i = 0; i < allies.length; i++) {
						if (allies[i].unitId == GameScreen.focusRole) {
							hero = allies[i];
						}
					}
					// Attack and skill keys are taken only while the hero is idle (state 0), at
					// stage 0, ready and alive.
					if (hero.actionStage == 0 && hero.actionReady && hero.state == 0 && !hero.dead) {
						// A plain attack picks a target, moves to stage 1 and resets pullStep so
						// the projectile flight starts over.
						if (GameScreen.isConfirmPressed()) { //普通攻击
							assignTarget(hero);
							hero.actionStage++;
							hero.actionReady = false;
							hero.startAction = true;
							hero.reachedTarget = false;
							hero.pullStep = 0;
						}
						// Key 12 casts the skill bound to key 1: it checks the binding and mana,
						// pays the cost, applies the status, picks a target, starts the effect and
						// puts the hero in cast stage 5 with animation state 4.
						if (skillKeysEnabled && KeyInput.isKeyPressed(12, true)) { //技能1
							hero.active = false;
							if (GameScreen.boundSkills[0] == -1) {
								game.scriptEngine.showMessage("尚未绑定魔法", 0, true, false);
								return;
							}
							if (GameScreen.heroStats[GameScreen.focusRole][1] < getSkillCost(GameScreen.boundSkills[0])) {
								game.scriptEngine.showMessage("魔法值不够", 0, true, false);
								return;
							}
							GameScreen.heroStats[GameScreen.focusRole][1] -= getSkillCost(GameScreen.boundSkills[0]);
							hero.pendingSkill = GameScreen.boundSkills[0];
							applySkillStatus(hero, hero.pendingSkill);
							assignTarget(hero);
							startSkill(hero, GameScreen.boundSkills[0]);
							hero.actionStage = 5;
							hero.casting = true;
							hero.castDone = false;
							hero.actionReady = false;
							hero.setState(4);
						}
						// Key 14 does the same for the skill bound to key 3, but the status and
						// target are set before the mana check and the effect starts last.
						if (skillKeysEnabled && KeyInput.isKeyPressed(14, true)) { //技能3
							hero.active = false;
							if (GameScreen.boundSkills[1] == -1) {
								game.scriptEngine.showMessage("尚未绑定魔法", 0, true, false);
								return;
							}
							applySkillStatus(hero, GameScreen.boundSkills[1]);
							assignTarget(hero);
							if (GameScreen.heroStats[GameScreen.focusRole][1] < getSkillCost(GameScreen.boundSkills[1])) {
								game.scriptEngine.showMessage("魔法值不够", 0, true, false);
								return;
							}
							GameScreen.heroStats[GameScreen.focusRole][1] -= getSkillCost(GameScreen.boundSkills[1]);
							hero.pendingSkill = GameScreen.boundSkills[1];
							hero.actionStage = 5;
							hero.casting = true;
							hero.castDone = false;
							hero.actionReady = false;
							hero.active = true;
							hero.setState(4);
							startSkill(hero, GameScreen.boundSkills[1]);
						}
					}
					// Item keys 18 and 20 use the items bound to 7 and 9 on the player's hero
					// regardless of readiness; a used-up binding is cleared to -1.
					if (KeyInput.isKeyPressed(18, true)) { //物品7
						if (GameScreen.boundItems[0] == -1) {
							game.scriptEngine.showMessage("尚未绑定物品", 0, true, false);
							return;
						}
						if (getCurrentActor().dead) {
							return;
						}
						if (game.hasItem(GameScreen.boundItems[0])) {
							game.useItem(GameScreen.focusRole, GameScreen.boundItems[0]);
						} else {
							game.scriptEngine.showMessage("物品已经用完", 0, true, false);
							GameScreen.boundItems[0] = -1;
						}
					}
					if (KeyInput.isKeyPressed(20, true)) { //物品9
						if (GameScreen.boundItems[1] == -1) {
							game.scriptEngine.showMessage("尚未绑定物品", 0, true, false);
							return;
						}
						if (getCurrentActor().dead) {
							return;
						}
						if (game.hasItem(GameScreen.boundItems[1])) {
							game.useItem(GameScreen.focusRole, GameScreen.boundItems[1]);
						} else {
							game.scriptEngine.showMessage("物品已经用完", 0, true, false);
							GameScreen.boundItems[1] = -1;
						}
					}
				}
				break;
			case 1:
				// Popup open: confirm binds the selected skill to slot 0 or 1 per the cursor, and
				// confirm or the right soft key closes the popup.
				if (optionsOpen) {
					if (GameScreen.isConfirmPressed()) {
						// The menu row is turned into a skill id through the player's skillTable
						// row.
						byte selectedId = skillTable[getCurrentActor().unitId][skillMenu.selected];
						switch (skillOptionCursor) {
							case 0:
								GameScreen.boundSkills[0] = selectedId; //绑定左技能
								game.scriptEngine.showMessage("技能绑定成功", 0, true, false);
								break;
							case 1:
								GameScreen.boundSkills[1] = selectedId; //绑定右技能
								game.scriptEngine.showMessage("技能绑定成功", 0, true, false);
								break;
							default:
								break;
						}
						optionsOpen = false;
						selectionMade = true;
					}
					if (GameScreen.isRightSoftPressed()) {
						optionsOpen = false;
						selectionMade = true;
					}
					if (GameScreen.isUpPressed()) {
						// Cursor wraps over the three options: up from 0 goes to 2 and down from 2
						// goes to 0.
						skillOptionCursor = skillOptionCursor <= 0 ? 2 : skillOptionCursor - 1;
					}
					if (GameScreen.isDownPressed()) {
						skillOptionCursor = skillOptionCursor >= 2 ? 0 : skillOptionCursor + 1;
					}
					break;
				}
				// With the popup closed, the right soft key leaves the menu and confirm opens the
				// popup for the highlighted skill.
				if (!optionsOpen) {
					if (GameScreen.isRightSoftPressed()) {
						releaseResources();
						changeState((byte) 0);
					}
					if (GameScreen.isConfirmPressed()) {
						optionsOpen = true;
						selectionMade = false;
					}
					if (skillMenu != null) {
						skillMenu.update();
					}
				}
				break;
			case 2:
				// Dialog paging on confirm.
				advanceDialog();
				break;

			case 3:
				// Each call snaps the timer down to the previous page mark, skipping the rest of
				// the current page; e.g. 52 becomes 40, where updateResultScreen shows the next
				// page.
				if (resultTimer > 60) {
					resultTimer = 60;
				} else if (resultTimer > 40) {
					resultTimer = 40;
				} else if (resultTimer > 20) {
					resultTimer = 20;
				} else if (resultTimer > 0) {
					resultTimer = 0;
				}
				break;

			case 4:
				// Item popup: right soft key closes it, up and down wrap over four options, and
				// confirm acts on the cell under the grid cursor.
				if (optionsOpen) { //绑定中
					if (GameScreen.isRightSoftPressed()) {
						optionsOpen = false;
						selectionMade = true;
					}
					if (GameScreen.isUpPressed()) itemOptionCursor = itemOptionCursor <= 0 ? 3 : itemOptionCursor - 1;
					if (GameScreen.isDownPressed()) itemOptionCursor = itemOptionCursor >= 3 ? 0 : itemOptionCursor + 1;
					if (GameScreen.isConfirmPressed()) {
						// The item is looked up again from the usable list by grid index, so the
						// list must not have changed since the popup opened.
						byte selectedId = GameScreen.findUsableItems()[cursorY * 5 + cursorX];
						switch (itemOptionCursor) {
							case 0: //绑定7
								GameScreen.boundItems[0] = selectedId;
								game.scriptEngine.showMessage("物品绑定成功", 0, true, false);
								break;
							case 1: //绑定9
								GameScreen.boundItems[1] = selectedId;
								game.scriptEngine.showMessage("物品绑定成功", 0, true, false);
								break;
							case 2: //使用
								choosingHero = true;
								optionsOpen = false;
								break;
							case 3: //返回
								optionsOpen = false;
								selectionMade = true;
								break;
							default:
								break;
						}
						// Every confirm closes the popup; for use, choosingHero was set first, so
						// the hero picker opens next.
						optionsOpen = false;
						selectionMade = true;
					}
					break;
				}
				// Grid navigation wraps inside 5 columns and 2 rows; the right soft key leaves the
				// menu and resets the cursor.
				if (!choosingHero) { //主菜单
					if (GameScreen.isRightSoftPressed()) {
						releaseResources();
						changeState((byte) 0);
						cursorX = 0;
						cursorY = 0;
					}
					if (GameScreen.isDownPressed()) cursorY = cursorY < 1 ? cursorY + 1 : 0;
					if (GameScreen.isUpPressed()) cursorY = cursorY > 0 ? cursorY - 1 : 1;
					if (GameScreen.isRightPressed()) cursorX = cursorX < 4 ? cursorX + 1 : 0;
					if (GameScreen.isLeftPressed()) cursorX = cursorX > 0 ? cursorX - 1 : 4;
					// Confirm opens the popup only for a filled cell with a count above 0; items
					// whose stat 2 is 8 get the quest-item message, and the hero picker is filled
					// with every hero's name.
					if (GameScreen.isConfirmPressed()) { //物品绑定选项
						byte[] items = GameScreen.findUsableItems();
						int index = cursorY * 5 + cursorX;
						if (items != null && index <= items.length - 1 && GameScreen.itemCounts[items[index]] > 0) {
							if (GameScreen.getItemStat(items[index], 2) == 8) {
								game.scriptEngine.showMessage("任务物品不能使用！", 0, true, false);
								return;
							}
							optionsOpen = true;
							itemOptionCursor = 0;
							String[] names = new String[GameScreen.heroes.size()];
							for (int i = 0; i < GameScreen.heroes.size(); i++) {
								names[i] = GameScreen.heroNames[((HeroData) GameScreen.heroes.elementAt(i)).heroId];
							}
							GameScreen.heroMenu.setItems(null, names, 5, 5, 1, 1, 5, 50);
							break;
						}
						game.scriptEngine.showMessage("当前包格为空！", 0, true, false);
						return;
					}
					break;
				}
				// In the hero picker the right soft key goes back to the options popup.
				if (GameScreen.isRightSoftPressed()) {
					choosingHero = false;
					optionsOpen = true;
				}
				GameScreen.heroMenu.updateSelection();
				if (GameScreen.isConfirmPressed()) { //对选中角色使用物品
					int targetHeroId = ((HeroData) GameScreen.heroes.elementAt(GameScreen.heroIndex)).heroId;
					byte i = GameScreen.findUsableItems()[cursorY * 5 + cursorX];
					// Items whose stat 2 is 9 are refused during battle.
					if (GameScreen.getItemStat(i, 2) == 9) {
						game.scriptEngine.showMessage("战斗中无法使用", 0, true, false);
						return;
					}
					game.useItem(targetHeroId, i);
					optionsOpen = false;
					// Rebuilds the item menu after use; with no usable items left the scene
					// returns to state 0.
					openItemMenuAfterUse();
					game.scriptEngine.showMessage(GameScreen.heroNames[targetHeroId] + "使用了" + GameScreen.itemNames2[i], 0, true, false);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * abs(nextInt() % 100) is 0 to 99 and 0 to 20 count, so 21 of 100 values give a critical.
	 */
	void rollCritical(final int allyIndex) {
		final EnemyTable ally = allies[allyIndex];
		ally.critical = false;
		if (Math.abs(GameScreen.random.nextInt() % 100) <= 20) {
			System.out.println("暴击");
			ally.critical = true;
		}
	}

	/**
	 * An ally can miss only while its target enemy is moving (starting an action or returning),
	 * then with 21 of 100 values.
	 */
	void rollAllyMiss(final int allyIndex) {
		final EnemyTable ally = allies[allyIndex];
		ally.missed = false;
		final EnemyTable enemy = enemies[ally.getTarget()];
		if ((enemy.startAction || enemy.returning) && Math.abs(GameScreen.random.nextInt() % 100) <= 20) {
			System.out.println("玩家miss");
			ally.missed = true;
		}
	}

	/**
	 * An enemy can miss only while its target hero is moving, then with 31 of 100 values.
	 */
	void rollEnemyMiss(final int enemyIndex) {
		final EnemyTable enemy = enemies[enemyIndex];
		enemy.missed = false;
		final EnemyTable ally = allies[enemy.getTarget()];
		if ((ally.startAction || ally.returning) && Math.abs(GameScreen.random.nextInt() % 100) <= 30) {
			System.out.println("玩家miss");
			enemy.missed = true;
		}
	}

	/**
	 * The first confirm completes the current page, typingStage 2 when two lines remain and 1 for
	 * a last single line; the next confirm moves two lines on, and past the end the scene returns
	 * to state 0 with the script engine in mode 3.
	 */
	void advanceDialog() {
		if (GameScreen.isConfirmPressed()) {
			if (!game.pageComplete) {
				game.pageComplete = true;
				if (GameScreen.dialogLines.length - game.dialogLineIndex >= 2) {
					game.typingStage = 2;
				} else {
					game.typingStage = 1;
				}
			} else {
				game.pageComplete = false;
				game.dialogLineIndex += 2;
				game.typingStage = 0;
				game.charIndex = 0;
				if (game.dialogLineIndex >= GameScreen.dialogLines.length) {
					GameScreen.lastState = 15;
					game.scriptEngine.setMode(3);
					changeState((byte) 0);
				}
			}
		}
	}

	/**
	 * Switches state and remembers the old one; entering 0 clears noDamage and entering 3 starts
	 * the result timer at 60.
	 */
	void changeState(final byte newState) {  //战斗页面切换
		System.out.println("战斗切换了" + newState);
		switch (newState) {
			case 0:
				noDamage = false;
				break;
			case 3:
				resultTimer = 60;
				break;
			default:
				break;
		}
		previousState = state;
		state = newState;
	}

	//按掉落几率随机选择物品
	private int pickDropItem() {
		// Weighted drop: each item with a non-zero stat 14 gets a range as wide as its weight,
		// laid end to end; e.g. weights 3 and 5 give [0, 3) and [3, 8).
		int itemId = -1;
		int total = 0;
		int offset = 0;
		for (int i = 0; i < game.itemTableSize; ++i) {
			if (GameScreen.getItemStat(i, 14) != 0) {
				++total;
			}
		}
		int[][] weightRanges = new int[total][3];
		int index = 0;
		for (int j = 0; j < game.itemTableSize; ++j) {
			if (GameScreen.getItemStat(j, 14) != 0) {
				weightRanges[index][0] = j;
				weightRanges[index][1] = offset;
				weightRanges[index][2] = offset + GameScreen.getItemStat(j, 14);
				++index;
				offset += GameScreen.getItemStat(j, 14);
			}
		}
		// The roll covers 0 to the total weight; a roll equal to the total, or any roll when no
		// item has a weight, matches no range and returns -1.
		final int roll = Math.abs(GameScreen.random.nextInt()) % (offset + 1);
		for (int i = 0; i < index; ++i) {
			if (roll >= weightRanges[i][1] && roll < weightRanges[i][2]) {
				itemId = weightRanges[i][0];
				break;
			}
		}
		return itemId;
	}

	/**
	 * After a win every ally is revived, and a hero at 0 HP or below returns with a fifth of max
	 * HP; e.g. max 300 gives 60.
	 */
	void resetAllies() {
		for (int i = 0; i < allies.length; ++i) {
			allies[i].dead = false;
			if (GameScreen.heroStats[allies[i].unitId][0] <= 0) {
				GameScreen.heroStats[allies[i].unitId][0] = GameScreen.heroStats[allies[i].unitId][6] / 5;
			}
		}
	}

	/**
	 * Restarts the fight in state 0 with every ally alive and idle, taking both temporary buffs
	 * and buffAmount back off stats 2, 3 and 10 and clearing the buff slots.
	 */
	void resetBattle() {
		GameScreen.screenState = 15;
		state = 0;
		battleEnded = false;
		autoBattle = false;
		messageBox = null;
		aliveAllies = allies.length;
		for (int i = 0; i < allies.length; ++i) {
			allies[i].dead = false;
			allies[i].setState(0);
			for (int j = 0; j < 3; ++j) {
				if (j < 2) {
					GameScreen.heroStats[allies[i].unitId][j + 2] -= allies[i].statusAmount[j];
					GameScreen.heroStats[allies[i].unitId][j + 2] -= allies[i].buffAmount[j];
				} else {
					GameScreen.heroStats[allies[i].unitId][10] -= allies[i].statusAmount[j];
					GameScreen.heroStats[allies[i].unitId][10] -= allies[i].buffAmount[j];
				}
				allies[i].statusAmount[j] = 0;
				allies[i].buffAmount[j] = 0;
				allies[i].statusTimers[j] = 0;
				allies[i].statusSlots[j] = 0;
			}
		}
		game.bottomPanel = null;
	}

	/**
	 * Adds the skill after the last filled slot when there is room and marks it learned; with
	 * newSkill the announcement is appended to learnedSkillText on a new line.
	 */
	void learnSkill(int unitId, byte skillId, final boolean newSkill) {
		if (!game.skillFlags[unitId][skillId]) {
			int nextSlot = lastSkillIndex[unitId];
			++nextSlot;
			if (nextSlot < skillTable[unitId].length) {
				skillTable[unitId][nextSlot] = skillId;
				++lastSkillIndex[unitId];
			}
			game.skillFlags[unitId][skillId] = true;
			if (newSkill) {
				if (GameScreen.learnedSkillText != null) {
					GameScreen.learnedSkillText = GameScreen.learnedSkillText + "\n" + Actor.heroNames[unitId] + "领悟了新技能—" + Icons.skillNames[skillId];
				} else {
					GameScreen.learnedSkillText = Actor.heroNames[unitId] + "领悟了新技能—" + Icons.skillNames[skillId];
				}
			}
		}
	}

	/**
	 * Finds the skill's slot, shifts later entries left by one and decrements lastSkillIndex, then
	 * clears the learned flag.
	 */
	void forgetSkill(final int unitId, final byte skillId) {
		if (game.skillFlags[unitId][skillId]) {
			int slot = -1;
			for (int i = 0; i < skillTable[unitId].length; ++i) {
				if (skillId == skillTable[unitId][i]) {
					slot = i;
					break;
				}
			}
			if (slot > -1) {
				for (int i = slot; i < skillTable[unitId].length; ++i) {
					if (i + 1 < skillTable[unitId].length && skillTable[unitId][i] >= 0) {
						skillTable[unitId][i] = skillTable[unitId][i + 1];
					}
				}
				--lastSkillIndex[unitId];
			}
			game.skillFlags[unitId][skillId] = false;
		}
	}

	/**
	 * Enters the result state and, on a win, totals experience and gold, grants items, applies
	 * experience per hero and builds up to three result pages; resultTimer becomes 20, 40 or 60
	 * for one, two or three pages.
	 */
	void endBattleRewards() {
		changeState((byte) 3);
		if (battleWon) {
			int xp = 0;
			// A positive expOverride replaces the summed enemy experience.
			if (expOverride > 0) {
				xp = expOverride; //获得的经验
			} else {
				for (int i = 0; i < enemyCount; ++i) {
					xp += enemies[i].expValue;
				}
			}
			// bossPhase 1 doubles the experience and 2 multiplies it by five.
			switch (game.bossPhase) {
				case 1:
					xp *= 2;
					break;
				case 2:
					xp *= 5;
					break;
				default:
					break;
			}
			int gold = 0;
			for (int i = 0; i < enemyCount; ++i) {
				gold += enemies[i].goldValue;
			}
			// anchorYOffset 1 or 2 doubles or quintuples gold and bonusMode 1 multiplies by ten on
			// top; e.g. 30 gold becomes 60, then 600.
			if (game.anchorYOffset == 1) {
				gold *= 2;
			} else if (game.anchorYOffset == 2) {
				gold *= 5;
			}
			if (bonusMode == 1) {
				gold *= 10;
			}
			game.scriptEngine.addGold(gold, false);
			int line = 0;
			// Fixed reward: the count grows only while below 99, but the reward line is listed
			// either way.
			if (rewardItemId >= 0) {
				rewardLines = new String[GameScreen.activeUnits.size() + 2];
				if (GameScreen.itemCounts[rewardItemId] < 99) {
					++GameScreen.itemCounts[rewardItemId];
				}
				rewardLines[line++] = "得到金钱：" + gold;
				rewardLines[line++] = "得到：" + GameScreen.itemNames2[rewardItemId];
			} else {
				// Random encounters: when roll is below 100 a weighted drop is tried and added
				// unless its count has reached 99; otherwise only gold is listed.
				int roll = Painter.randomInt(1, 100);
				Painter.randomInt(5, 10);
				if (roll < 100) {
					rewardLines = new String[GameScreen.activeUnits.size() + 2];
					rewardLines[line++] = "得到金钱：" + gold;
					int item = pickDropItem();
					if (item >= 0) {
						if (GameScreen.itemCounts[item] < 99) {
							++GameScreen.itemCounts[item];
							rewardLines[line++] = "得到：" + GameScreen.itemNames2[item];
						} else {
							rewardLines[line++] = "所得物品数量已满";
						}
					}
				} else {
					rewardLines = new String[GameScreen.activeUnits.size() + 1];
					rewardLines[line++] = "得到金钱：" + gold;
				}
			}
			// A single hero gets one experience line; in a party, line d + line is written only
			// for living heroes below level 50 or any hero at level 50, and wrapLines skips the
			// null gaps.
			if (allies.length == 1) {
				rewardLines[line++] = "经验：+" + xp;
			} else {
				for (int d = 0; d < allies.length; d++) {
					if (GameScreen.heroStats[allies[d].unitId][8] < 50) {
						if (!allies[d].dead) {
							rewardLines[d + line] = allies[d].name + " " + "经验：" + "+" + xp;
						}
					} else {
						rewardLines[d + line] = allies[d].name + " " + "已达最高等级";
					}
				}
			}
			Vector levelUps = new Vector();
			GameScreen.learnedSkillText = null;
			// Experience and recovery per hero; learnedSkillText is reset first so only this
			// battle's new skills are announced.
			for (int m = 0; m < allies.length; m++) {
				// Dead heroes get no experience and are set to 10 HP and 10 MP.
				if (allies[m].dead) {
					int[] stats = GameScreen.heroStats[allies[m].unitId];
					stats[1] = 10;
					stats[0] = 10;
				} else {
					int heroId = allies[m].unitId;
					if (GameScreen.heroStats[heroId][8] < 50) {
						int oldLevel = GameScreen.heroStats[heroId][8];
						// Experience is added in chunks of 500 with the remainder last, checking
						// for a level-up after each; e.g. 1200 gives 500, 500 and 200.
						for (int i = 0; i <= xp / 500; i++) {
							if (i == xp / 500) {
								GameScreen.heroExp[heroId][0] += (long) (xp % 500);  //经验值
							} else {
								GameScreen.heroExp[heroId][0] += 500L;
							}
							if (GameScreen.heroExp[heroId][0] >= GameScreen.heroExp[heroId][1]) { //升级
								// Every ally's temporary buffs are taken off stats 2, 3 and 10
								// before levelUp, so the stats hold no buffs while it runs.
								for (int allyIndex = 0; allyIndex < allies.length; ++allyIndex) {
									for (int j = 0; j < 3; ++j) {
										int stat;
										if (j == 2) {
											stat = 8;
										} else {
											stat = j;
										}
										GameScreen.heroStats[allies[allyIndex].unitId][stat + 2] -= allies[allyIndex].statusAmount[j];
										allies[allyIndex].statusAmount[j] = 0;
									}
								}
								game.levelUp(heroId);
								if (GameScreen.learnedSkillText != null) {
									game.scriptEngine.showMessage(GameScreen.learnedSkillText, 1000, true, false);
									GameScreen.lastState = 15;
								}
							} else if (GameScreen.heroStats[heroId][0] > 1) {
								// Without a level-up this chunk, a hero above 1 HP recovers 15
								// percent of max HP up to half and 16 percent of max MP up to 40
								// percent, only when below those marks; e.g. max 200 and 80 HP
								// give 110, capped at 100. It repeats per chunk.
								if (GameScreen.heroStats[heroId][0] < GameScreen.heroStats[heroId][6] / 2) {
									GameScreen.heroStats[heroId][0] += GameScreen.heroStats[heroId][6] * 3 / 20;
									if (GameScreen.heroStats[heroId][0] >= GameScreen.heroStats[heroId][6] / 2) {
										GameScreen.heroStats[heroId][0] = GameScreen.heroStats[heroId][6] / 2;
									}
								}
								if (GameScreen.heroStats[heroId][1] < GameScreen.heroStats[heroId][7] * 2 / 5) {
									GameScreen.heroStats[heroId][1] += GameScreen.heroStats[heroId][7] * 16 / 100;  //魔法值 胜利回复
									if (GameScreen.heroStats[heroId][1] >= GameScreen.heroStats[heroId][7] * 2 / 5) {
										GameScreen.heroStats[heroId][1] = GameScreen.heroStats[heroId][7] * 2 / 5;
									}
								}
							} else {
								GameScreen.heroStats[heroId][1] = 10;
								GameScreen.heroStats[heroId][0] = 10;
							}
						}
						String namePrefix = "";
						// A level gain adds a line, prefixed with the hero's name only in a party.
						if (oldLevel < GameScreen.heroStats[heroId][8]) {
							if (allies.length > 1) {
								namePrefix = allies[m].name + " ";
							}
							levelUps.addElement(namePrefix + "升级至：" + GameScreen.heroStats[heroId][8]);
						}
					}
				}
			}
			// One page is shown at 20, two at 40 and 20, three at 60, 40 and 20.
			resultTimer = 20;
			if (levelUps.size() > 0) {
				levelUpLines = new String[levelUps.size()];
				for (int d = 0; d < levelUps.size(); d++) {
					levelUpLines[d] = (String) levelUps.elementAt(d);
				}
				resultTimer = 40;
			}
			if (pendingMessages.size() > 0) {
				resultLines = new String[pendingMessages.size()];
				for (int d = 0; d < pendingMessages.size(); d++) {
					resultLines[d] = (String) pendingMessages.elementAt(d);
				}
				resultTimer = 60;
				pendingMessages.removeAllElements();
			}
		} else {
			resultTimer = 20;
		}
	}

	/**
	 * Each tick in state 3 shows the page whose mark resultTimer hits and counts down; with three
	 * pages the order is rewards, level-ups, then extra lines, and a loss shows the defeat text at
	 * 20.
	 */
	void updateResultScreen() {
		if (battleWon) {
			if (resultLines != null && levelUpLines != null && rewardLines != null) {
				if (resultTimer == 60) {
					messageBox = createMessageBox(rewardLines);
				} else if (resultTimer == 40) {
					messageBox = createMessageBox(levelUpLines);
				} else if (resultTimer == 20) {
					messageBox = createMessageBox(resultLines);
				}
			} else if (levelUpLines != null && rewardLines != null) {
				if (resultTimer == 40) {
					messageBox = createMessageBox(rewardLines);
				} else if (resultTimer == 20) {
					messageBox = createMessageBox(levelUpLines);
				}
			} else if (rewardLines != null) {
				if (resultTimer == 20) {
					messageBox = createMessageBox(rewardLines);
				}
			} else if (resultTimer == 20) {
				messageBox = createMessageBox(new String[]{"战斗胜利"});
			}
		} else if (resultTimer == 20) {
			messageBox = createMessageBox(new String[]{"战斗失败"});
		}
		// When the timer runs out, finishBattle decides where the game goes next.
		if (resultTimer > 0) {
			resultTimer--;
		} else {
			resultTimer = 0;
			finishBattle();
		}
	}

	/**
	 * A win revives the party and schedules cleanup; a loss opens the post-death menu when isTitle
	 * is set and the encounter is neither 6 nor 29, and otherwise schedules cleanup too.
	 */
	void finishBattle() {  //战后界面
		System.out.println("zhandoujieshu");
		if (battleWon) {
			resetAllies();
			exitBattleLater();
		} else if (GameScreen.isTitle && encounterId != 6 && encounterId != 29) {
			game.showPostDeathMenu();
		} else {
			exitBattleLater();
		}
	}

	/**
	 * State 5 makes updateBattleTick call cleanupScene once per tick, starting from step 0.
	 */
	void exitBattleLater() {
		cleanupStep = 0;
		state = 5;
	}

	/**
	 * Tears the battle down one step per tick: step 0 only shows the loading screen, 1 frees
	 * sprites, images and effects and removes buffs, 2 updates the map actor and clears the cache,
	 * 3 reloads the tileset and music, and 4 runs the end script, resets fields and switches to
	 * screen state 18.
	 */
	void cleanupScene() {
		if (cleanupStep == 1) {
			releaseResources();
			game.itemPanel = null;
			// Every effect copy is released before its slot is cleared.
			if (effects != null) {
				for (int i = 0; i < effects.length; i++) {
					if (effects[i] != null) {
						for (int k = 0; k < 3; k++) {
							if (effects[i][k] != null) {
								effects[i][k].release();
							}
							effects[i][k] = null;
						}
					}
					effects[i] = null;
				}
				effects = null;
			}
			attackActive = false;
			allyFollow = false;
			allyAttacking = false;
			infoText1 = null;
			infoText2 = null;
			pushEffect = null;
			bloodImage = null;
			GameScreen.frameInterval = 50; //恢复刷新间隔
			superAttack = null;
			lttxImage = null;
			fightBorder = null;
			num4Image = null;
			num2Image = null;
			helpImage = null;
			helpImage2 = null;
			starImage = null;
			skillIcon1 = null;
			skillIcon2 = null;
			skillIcon3 = null;
			skillIcon4 = null;
			if (hitEffect != null) {
				hitEffect.release();
				hitEffect = null;
			}
			ally1 = null;
			ally0 = null;
			ally2 = null;
			wolfShot = null;
			ally4 = null;
			arrowShot = null;
			ally3 = null;
			damageNumber = null;
			superDamageNumber = null;
			missImage = null;
			viewImage = null;
			boundBorder = null;
			helpBorder = null;
			GameScreen.gridImage = null;
			GameScreen.cursorImage = null;
			GameScreen.heroMenu = null;
			game.backgroundImage = null;
			background = null;
			messageBox = null;
			skillMenu = null;
			resultLines = null;
			levelUpLines = null;
			rewardLines = null;
			infoText1 = null;
			infoText2 = null;
			actionMeters = null;
			enemyMeters = null;
			cachedMeters = null;
			cachedImage1 = null;
			cachedImage2 = null;
			cachedImages = null;

			// Buffs are removed before the allies are released, with the same stat mapping as
			// tickAllyStatus (slot 2 to stat 10).
			for (int i = 0; i < allies.length; i++) {
				for (int j = 0; j < 3; ++j) {
					int stat;
					if (j == 2) {
						stat = 8;
					} else {
						stat = j;
					}
					GameScreen.heroStats[allies[i].unitId][stat + 2] -= allies[i].statusAmount[j];
					allies[i].statusAmount[j] = 0;
				}
			}
			// Projectiles are released only where hasProjectile is set, since the other shot slots
			// stay null.
			for (int i = 0; i < allies.length; ++i) {
				allies[i].release();
				if (allies[i].hasProjectile) {
					allyShots[i].release();
				}
			}
			allies = null;
			allyShots = null;
			for (int i = 0; i < enemyCount; ++i) {
				enemies[i].release();
				if (enemies[i].hasProjectile) {
					enemyShots[i].release();
				}
			}
			enemies = null;
			enemyShots = null;
		} else if (cleanupStep == 2) {
			// For a map encounter, the actor named by encounterActorName, if in state 1, moves to
			// state 4, is stamped with the current time and is queued on respawningEnemies.
			if (game.isLocked || game.eventPending) {
				game.eventPending = false;
				game.isLocked = false;
				final Actor enemyActor = game.scriptEngine.findActor(game.encounterActorName);
				game.encounterActorName = null;
				if (enemyActor != null && enemyActor.state == 1) {
					enemyActor.state = 4;
					enemyActor.keepAlive = false;
					enemyActor.defeatedAt = System.currentTimeMillis();
					GameScreen.respawningEnemies.addElement(enemyActor);
				}
			}
			if (tutorialOn) {
				tutorialOn = false;
			}
			GameScreen.cache.clear();
		} else if (cleanupStep == 3) {
			game.map.loadTileset(GameScreen.tilesetName, true);
			game.playMusic(1);
		} else if (cleanupStep == 4) {
			game.scriptEngine.setMode(3);
			// A win lowers battlesToWin and runs endText; a loss runs the mini-game script in
			// mini-game mode 5, else /end.s unless skipDefeatScript is set.
			if (battleWon) {
				GameScreen.battlesToWin--;
				if (endText != null) {
					game.scriptEngine.runScript(endText);
				}
			} else if (GameScreen.inMiniGame && GameScreen.miniGameMode == 5) {
				game.scriptEngine.runScript(GameScreen.miniGameScript3);
				GameScreen.miniGameScript1 = null;
				GameScreen.miniGameScript2 = null;
			} else if (!skipDefeatScript) {
				game.scriptEngine.runScript("/end.s");
			}
			endText = null;
			GameScreen.inBattle = false;
			autoBattle = false;
			battleEnded = false;
			stepCount = 0;
			resetCounter = 0;
			expOverride = 0;
			turnCount = 0;
			comboCount = 0;
			resetCounter = 0;
			dropTimer = 0;
			skillCooldown = 0;
			aliveAllies = 0;
			aliveEnemies = 0;
			battleWon = false;
			GameScreen.screenState = 18;
		}
		++cleanupStep;
	}

	/**
	 * Returns the names of filled skill slots 0 to lastIndex for the unit, or null when it has
	 * none, which openSkillMenu treats as no skills.
	 */
	public String[] getSkillNames(final int unitId) {
		final byte lastIndex = lastSkillIndex[unitId];
		String[] names = null;
		if (lastIndex >= 0) {
			names = new String[lastIndex + 1];
			for (int i = 0; i < lastIndex + 1; ++i) {
				names[i] = Icons.skillNames[skillTable[unitId][i]];
			}
		}
		return names;
	}

	/**
	 * Drops null lines and breaks any line wider than 200 px with GameScreen.wrapText, keeping the
	 * order; an all-null input gives an empty array.
	 */
	String[] wrapLines(final String[] lines) {
		final Vector wrapped = new Vector();
		for (int i = 0; i < lines.length; ++i) {
			if (lines[i] != null) {
				if (GameScreen.smallFont.stringWidth(lines[i]) > 200) {
					final String[] wrapText = GameScreen.wrapText(lines[i], 200);
					for (int j = 0; j < wrapText.length; ++j) {
						wrapped.addElement(wrapText[j]);
					}
				} else {
					wrapped.addElement(lines[i]);
				}
			}
		}
		final String[] result = new String[wrapped.size()];
		for (int j = 0; j < wrapped.size(); ++j) {
			result[j] = (String) wrapped.elementAt(j);
		}
		return result;
	}

	/**
	 * Builds a scrollable, hidden Menu2 with one row per wrapped line at (20, 20), 140 wide;
	 * render sets it active and draws it as a message in state 3.
	 */
	Menu2 createMessageBox(final String[] lines) {
		final String[] items = wrapLines(lines);
		final Menu2 menu = new Menu2(null, items, 20, 20, items.length, 1, 140);
		menu.layout();
		menu.scrollToSelected();
		menu.active = true;
		menu.scrollable = true;
		menu.visible = false;
		return menu;
	}

	/**
	 * Ends the battle once either side has no living units; if both hit 0 together, the enemy
	 * check runs first and sets battleWon, and the ally check does not clear it.
	 */
	void checkBattleEnd() {
		if (aliveEnemies <= 0) {
			aliveEnemies = 0;
			battleEnded = true;
			battleWon = true;
		}
		if (aliveAllies <= 0) {
			aliveAllies = 0;
			battleEnded = true;
		}
	}

	/**
	 * Advances one tick for the current state, then ticks every sprite's animation while the
	 * battle screen is showing and no menu, result, loading or cleanup state is active.
	 */
	void updateBattleTick() {
		switch (state) {
			case 0:
				if (battleEnded) { //等待死亡动画结束后结算
					// Settlement waits until every enemy is hidden while the party lives, or every
					// ally is hidden after a wipe.
					boolean allHidden = true;
					for (int i = 0; i < enemyCount; i++) {
						if (!enemies[i].hidden && aliveAllies > 0) {
							allHidden = false;
							break;
						}
					}
					for (int i = 0; i < allies.length; i++) {
						if (!allies[i].hidden && aliveAllies < 1) {
							allHidden = false;
							break;
						}
					}
					if (allHidden) {
						endBattleRewards();
					}
					break;
				}
				// While the tutorial runs, nothing below moves.
				if (tutorialOn) {
					return;
				}
				checkBattleEnd(); //判断胜利失败
				if (allyJoined) {
					// Rage grows only while an assist has joined, up to three full gauges.
					if (rage < rageMax * 3) {
						rage++;
					}
					if (allyAttacking) {
						updateAssistAttack();
					}
				}
				for (int i = 0; i < allies.length; ++i) {
					final EnemyTable ally = allies[i];
					if (!ally.dead) {
						if (!ally.actionReady && ally.state == 0) {
							// The player's hero skips the meter: as soon as it is idle and not
							// ready it becomes ready at 500, so its pace is set by input alone.
							if (ally.focused) {
								actionMeters[i] = 500;
								tickAllyStatus(i);
								ally.actionReady = true;
								continue;
							}
							// Other allies add speed (stat 4) plus a small random amount per idle
							// tick; speed 20 alone would take 25 ticks to reach 500.
							actionMeters[i] += GameScreen.heroStats[allies[i].unitId][4] + Painter.randomInt(0, 3);
						}
						if (actionMeters[i] >= 500) {
							actionMeters[i] = 500;
							tickAllyStatus(i);
							ally.actionReady = true;
						}
						updateAllyAi(i);
					}
				}
				for (int i = 0; i < enemyCount; ++i) {
					final EnemyTable enemy = enemies[i];
					// An enemy's readiness is worked out again each tick from its meter, which
					// stays at 500 until its action finishes.
					enemy.actionReady = false;
					if (!enemy.dead) {
						if (!enemy.actionReady && enemy.state == 0) {
							enemyMeters[i] += enemy.stats[4] + Painter.randomInt(0, 2);
						}
						if (enemyMeters[i] >= 500) {
							enemyMeters[i] = 500;
							tickEnemyStatus(i);
							enemy.actionReady = true;
						}
						updateEnemyAi(i);
					}
				}
				break;
			case 3:
				updateResultScreen();
				break;
			case 5:
				cleanupScene();
				break;
			case 6:
				runStage(encounterType);
				break;
			default:
				break;
		}
		// The & is a plain boolean AND here, so sprites animate only outside the skill and item
		// menus.
		if (GameScreen.screenState == 15 && state != 3 && state != 6 && state != 5 && (state != 4 & state != 1)) { //精灵动画
			for (int i = 0; i < allies.length; ++i) {
				allies[i].tick();
			}
			for (int i = 0; i < enemyCount; ++i) {
				enemies[i].tick();
			}
		}
	}

	/**
	 * Debug win: marks every living enemy dead and the battle won; settlement follows once their
	 * death animations hide them.
	 */
	public void forceBattleEnd() {
		battleWon = true;
		battleEnded = true;
		for (int i = 0; i < enemyCount; ++i) {
			if (!enemies[i].dead) {
				enemies[i].dead = true;
				enemies[i].setState(6);
				--aliveEnemies;
			}
		}
		changeState((byte) 0);
	}

	/**
	 * Picks a random living enemy for the unit; when every enemy is at 0 HP the battle is marked
	 * won instead. The loop retries random slots until one is not flagged dead.
	 */
	void assignTarget(final EnemyTable ally) {
		if (allEnemiesDead()) {
			battleEnded = true;
			battleWon = true;
			return;
		}
		int target = Math.abs(GameScreen.random.nextInt() % enemyCount);
		while (enemies[target].dead) {
			target = Math.abs(GameScreen.random.nextInt() % enemyCount);
		}
		ally.setTarget(target);
	}

	/**
	 * Goes by hero HP rather than the dead flag.
	 */
	boolean allAlliesDead() {
		boolean allDead = true;
		for (int n = 0; n < allies.length; n++) {
			if (GameScreen.heroStats[allies[n].unitId][0] > 0) allDead = false;
		}
		return allDead;
	}

	/**
	 * Goes by enemy HP rather than the dead flag.
	 */
	boolean allEnemiesDead() {
		boolean allDead = true;
		for (int n = 0; n < enemyCount; n++) {
			if (enemies[n].stats[0] > 0) allDead = false;
		}
		return allDead;
	}

	/**
	 * Picks a random living ally for an enemy, or marks the battle lost when every hero is at 0
	 * HP.
	 */
	void assignEnemyTarget(final int enemyIndex) {
		if (allAlliesDead()) {
			battleEnded = true;
			battleWon = false;
			return;
		}
		final EnemyTable enemy = enemies[enemyIndex];
		// Dead allies are rerolled, and unit id 3 is rerolled when nextInt() % 100, which ranges
		// from -99 to 99, is below 60.
		int target = Math.abs(GameScreen.random.nextInt() % allies.length);
		//角色3有较大几率不被选中
		while (allies[target].dead || allies[target].unitId == 3 && GameScreen.random.nextInt() % 100 < 60) {
			target = Math.abs(GameScreen.random.nextInt() % allies.length);
		}
		enemy.setTarget(target);
	}

	boolean rollForSkill(final int unitId) {
		final int roll = Math.abs(GameScreen.random.nextInt() % 100);
		int chance = 30;
		if (unitId == 3) {
			chance = 60;
		}
		if (roll <= chance) {
			return true;
		}
		System.out.println("asdsadasd" + unitId);
		return true;
	}

	/**
	 * Moves an ally through its action stages: 0 ready to 1 approaching, 1 reached to 2 striking
	 * with the target knocked back, 2 done to 3 returning, 3 home to 0 with the meter reset and a
	 * new target; stage 5 is a cast that returns to 0 once castDone is set.
	 */
	void updateAllyAi(final int allyIndex) {
		final EnemyTable ally = allies[allyIndex];
		if (ally.actionStage == 0 && ally.getTarget() == -1) {
			assignTarget(ally);
		}

		if (ally.actionStage == 0 && ally.actionReady) {
			// The player's hero starts an attack here only in auto battle; otherwise handleInput
			// starts it.
			if (ally.focused) { //主角由玩家控制
				if (autoBattle) {
					ally.actionStage++;
					ally.actionReady = false;
					ally.startAction = true;
					ally.reachedTarget = false;
				}
			} else if (rollForSkill(ally.unitId)) {
				// AI allies pick a random skill slot; an empty (negative) slot or too little mana
				// falls back to a plain attack.
				byte skill = skillTable[ally.unitId][Math.abs(GameScreen.random.nextInt()) % skillTable[ally.unitId].length];
				if (skill < 0 || GameScreen.heroStats[ally.unitId][1] < getSkillCost(skill)) {
					ally.actionStage++;
					ally.actionReady = false;
					ally.startAction = true;
					ally.reachedTarget = false;
				} else {
					ally.active = true;
					GameScreen.heroStats[ally.unitId][1] -= getSkillCost(skill);
					ally.pendingSkill = skill;
					ally.skillId = skill;
					applySkillStatus(ally, ally.skillId);
					assignTarget(ally);
					startSkill(ally, skill);
					ally.actionStage = 5;
					ally.casting = true;
					ally.castDone = false;
					ally.actionReady = false;
					ally.setState(4);
				}
			} else {
				ally.actionStage++;
				ally.actionReady = false;
				ally.startAction = true;
				ally.reachedTarget = false;
			}
		} else if (ally.actionStage == 1 && ally.reachedTarget) {
			ally.actionStage++;
			ally.startAction = false;
			ally.attacking = true;
			ally.attackDone = false;
			ally.active = true;
			if (ally.hasProjectile) {
				ally.shotReady = true;
			}
			ally.animCount = 0;
			ally.effectTick = 0;
			// Length of the strike, from the sprite's action 3 minus one frame.
			ally.totalFrames = ally.sprite.actions[3].duration - 1;
			ally.active = true;
			// The enemy's state, frame and x are saved before the 25 px knockback; a target
			// already reeling (state 5) keeps its first saved values, so a second hit does not
			// overwrite the home position.
			if (enemies[ally.targetIndex].state != 5) { //被击退
				enemies[ally.targetIndex].savedState = enemies[ally.targetIndex].state;
				enemies[ally.targetIndex].savedFrame = enemies[ally.targetIndex].frame;
				enemies[ally.targetIndex].savedPosX = enemies[ally.targetIndex].posX;
				enemies[ally.targetIndex].posX -= 25;
			}
			enemies[ally.targetIndex].setState(5);
		} else if (ally.actionStage == 2 && ally.attackDone) {
			ally.actionStage++;
			ally.attacking = false;
			ally.returning = true;
			ally.casting = false;
			ally.castDone = false;
			returnAllyHome(allyIndex);
		} else if (ally.actionStage == 3 && ally.returnedHome) {
			ally.actionStage = 0;
			ally.returning = false;
			ally.actionReady = false;
			ally.returnedHome = false;
			ally.targetIndex = -1;
			actionMeters[allyIndex] = 0;
			// With no enemies left the battle is won here; otherwise the ally picks its next
			// target.
			if (aliveEnemies <= 0) {
				aliveEnemies = 0;
				battleEnded = true;
				battleWon = true;
			} else {
				assignTarget(ally);
			}
		} else if (ally.actionStage == 5 && ally.castDone) {
			System.out.println("魔法结束 待机");
			ally.actionStage = 0;
			ally.actionReady = false;
			ally.targetIndex = -1;
			ally.casting = false;
			ally.castDone = false;
			actionMeters[allyIndex] = 0;
			if (aliveEnemies <= 0) {
				aliveEnemies = 0;
				battleEnded = true;
				battleWon = true;
			} else {
				assignTarget(ally);
			}
			idleAlly(allyIndex);
		}

		// After the stage checks, the current flags choose this tick's movement, idle pose or
		// effect update.
		if (ally.startAction && ally.state != 5) {
			moveAllyForward(allyIndex);  //移动至敌人前方
		} else if (ally.returning && ally.state != 5) {
			returnAllyHome(allyIndex); //返回原位
		} else if (ally.attackDone && ally.actionStage == 0) {
			idleAlly(allyIndex);  //原地站立
		} else if (ally.casting) {
			updateSkillEffect(ally, ally.skillId);
		} else if (ally.castDone) {
			if (aliveEnemies <= 0) {
				aliveEnemies = 0;
				battleEnded = true;
				battleWon = true;
			}
			idleAlly(allyIndex);
		}
	}

	/**
	 * Advances the active assist by one tick: each slot steps through its sprite's animation
	 * states, a frame every third tick, and at the strike sets damage and the active flag so
	 * drawAssistDamage applies it and knocks the hit enemies back; allyAttacking clears when the
	 * sequence and any follow-up end.
	 */
	void updateAssistAttack() {
		switch (activeSlot) {
			case 0:
				if (attackActive) {
					// Slot 0 goes from state 1 to 0 to 2, then slides left 10 px per tick in state
					// 2 until x reaches 0, when damage lands on every living enemy.
					if (ally0.targetIndex < 0) {
						assignTarget(ally0);
						break;
					}
					if (ally0.frame < ally0.sprite.actions[ally0.state].duration - 1) {
						if (animTick < 2) {
							animTick++;
						} else {
							animTick = 0;
							ally0.frame++;
						}
						if (ally0.posX > 0 && ally0.state == 2) {
							ally0.posX -= 10;
							break;
						}
						if (ally0.posX <= 0) {
							attackActive = false;
							allyAttacking = false;
							ally0.state = 1;
							ally0.frame = 0;
							ally0.posX = allyPositions[2][0];
							ally0.posY = allyPositions[2][1] + 5;
							// 150 plus friendship[0] percent of 150 plus -49 to 49; e.g.
							// friendship 20 gives 180 give or take 49.
							ally0.damage = 150 + 150 * GameScreen.friendship[0] / 100 + GameScreen.random.nextInt() % 50;
							ally0.active = true;
							ally0.effectTick = 0;
							for (int i = 0; i < enemyCount; i++) {
								if (!enemies[i].dead) {
									if (enemies[i].state != 5) {
										enemies[i].savedState = enemies[i].state;
										enemies[i].savedFrame = enemies[i].frame;
										enemies[i].savedPosX = enemies[i].posX;
										enemies[i].posX -= 25;
									}
									enemies[i].setState(5);
									System.out.println("asdsadasdasdas");
								}
							}
						}
						break;
					}
					if (ally0.state == 1) {
						ally0.setState(0);
						break;
					}
					if (ally0.state == 0) {
						ally0.setState(2);
						break;
					}
					// In any other state the current animation restarts from frame 0.
					ally0.frame = 0;
				}
				break;
			// Slot 1 plays states 0 to 3 and launches the wolf at the end of state 0; while the
			// wolf walks, moveProjectile carries it, once stopped the damage (200 plus
			// friendship[1] percent of 200, give or take 49) is set with knockback, and the end of
			// its state 1 animation finishes the assist.
			case 1: {
				EnemyTable unit = ally1;
				if (attackActive) {
					if (unit.targetIndex < 0) {
						assignTarget(unit);
					} else if (unit.frame < unit.sprite.actions[unit.state].duration - 1) {
						if (animTick < 2) {
							animTick++;
						} else {
							animTick = 0;
							unit.frame++;
						}
					} else {
						if (unit.state == 0) {
							System.out.println("放狼");
							allyFollow = true;
							unit.effectTick = 0;
							wolfShot.state = 0;
							wolfShot.frame = 0;
							wolfShot.posX = allyPositions[2][0];
							wolfShot.posY = allyPositions[2][1];
						}
						if (unit.state < 3) {
							unit.setState(unit.state + 1);
						} else {
							attackActive = false;
							unit.state = 0;
							unit.frame = 0;
						}
					}
				}
				if (allyFollow) {
					if (wolfShot.frame < wolfShot.sprite.actions[wolfShot.state].duration - 1) {
						if (animTick < 2) {
							animTick++;
						} else {
							animTick = 0;
							wolfShot.frame++;
						}
					} else {
						wolfShot.frame = 0;
						if (wolfShot.state == 1) {
							wolfShot.attackDone = true;
						}
					}
					if (wolfShot.walking) {
						moveProjectile(wolfShot);
						break;
					}
					if (wolfShot.attackDone) {
						allyFollow = false;
						allyAttacking = false;
						wolfShot.state = 0;
						wolfShot.frame = 0;
						wolfShot.walking = true;
						break;
					}
					wolfShot.actionStage = 2;
					wolfShot.startAction = false;
					wolfShot.attacking = true;
					wolfShot.attackDone = false;
					unit.active = true;
					unit.damage = 200 + 200 * GameScreen.friendship[1] / 100 + GameScreen.random.nextInt() % 50;
					wolfShot.effectTick = 0;
					if (enemies[ally1.targetIndex].state != 5) {
						enemies[ally1.targetIndex].savedState = enemies[ally1.targetIndex].state;
						enemies[ally1.targetIndex].savedFrame = enemies[ally1.targetIndex].frame;
						enemies[ally1.targetIndex].savedPosX = enemies[ally1.targetIndex].posX;
						enemies[ally1.targetIndex].posX -= 25;
					}
					enemies[ally1.targetIndex].setState(5);
				}
				break;
			}
			// Slot 2 plays every animation state, then deals 100 plus friendship[2] percent of 100
			// to every living enemy and plays the heal effect on the player's hero until it ends.
			case 2:
				if (attackActive) {
					if (ally2.targetIndex < 0) {
						assignTarget(ally2);
					} else if (ally2.frame < ally2.sprite.actions[ally2.state].duration - 1) {
						if (animTick < 2) {
							animTick++;
						} else {
							animTick = 0;
							ally2.frame++;
						}
					} else if (ally2.state < ally2.sprite.actions.length - 1) {
						ally2.setState(ally2.state + 1);
					} else {
						attackActive = false;
						allyFollow = true;
						ally2.state = 0;
						ally2.frame = 0;
						ally2.posX = allyPositions[2][0] - 100;
						ally2.posY = allyPositions[2][1] + 5;
						ally2.damage = 100 + 100 * GameScreen.friendship[2] / 100 + GameScreen.random.nextInt() % 50;
						healEffect.state = 0;
						healEffect.frame = 0;
						healEffect.posX = getActiveSlotUnit().posX;
						healEffect.posY = getActiveSlotUnit().posY;
						ally2.active = true;
						ally2.effectTick = 0;
						for (int i = 0; i < enemyCount; i++) {
							if (!enemies[i].dead) {
								if (enemies[i].state != 5) {
									enemies[i].savedState = enemies[i].state;
									enemies[i].savedFrame = enemies[i].frame;
									enemies[i].savedPosX = enemies[i].posX;
									enemies[i].posX -= 25;
								}
								enemies[i].setState(5);
								System.out.println("asdsadasdasdas");
							}
						}
					}
				}
				if (allyFollow) {
					if (healEffect.frame < healEffect.sprite.actions[healEffect.state].duration - 1) {
						if (animTick < 2) {
							animTick++;
							break;
						}
						animTick = 0;
						healEffect.frame++;
						break;
					}
					allyFollow = false;
					allyAttacking = false;
				}
				break;
			// Slot 3 goes from state 0 to 1, dashing left 6 px per frame with a frame every tick,
			// then to 2 placed 40 px right of the target, strikes, and plays state 3 before
			// resetting.
			case 3:
				if (attackActive) {
					if (ally3.targetIndex < 0) {
						assignTarget(ally3);
						break;
					}
					if (ally3.frame < ally3.sprite.actions[ally3.state].duration - 1) {
						if (ally3.state != 1) {
							if (animTick < 2) {
								animTick++;
							} else {
								animTick = 0;
								ally3.frame++;
							}
						} else {
							ally3.frame++;
						}
						if (ally3.state == 1) {
							ally3.posX -= 6;
						}
						break;
					}
					if (ally3.state == 1) {
						ally3.setState(2);
						ally3.posX = enemies[ally3.targetIndex].posX + 40;
						break;
					}
					if (ally3.state == 0) {
						ally3.setState(1);
						break;
					}
					if (ally3.state == 2) {
						// friendship[3] scales over 50 here; e.g. 10 adds 180 * 10 / 50 = 36 to
						// the 180 base.
						ally3.damage = 180 + 180 * GameScreen.friendship[3] / 50 + GameScreen.random.nextInt() % 50;
						ally3.active = true;
						ally3.effectTick = 0;
						if (!enemies[ally3.targetIndex].dead) {
							if (enemies[ally3.targetIndex].state != 5) {
								enemies[ally3.targetIndex].savedState = enemies[ally3.targetIndex].state;
								enemies[ally3.targetIndex].savedFrame = enemies[ally3.targetIndex].frame;
								enemies[ally3.targetIndex].savedPosX = enemies[ally3.targetIndex].posX;
								enemies[ally3.targetIndex].posX -= 25;
							}
							enemies[ally3.targetIndex].setState(5);
						}
						ally3.setState(3);
						break;
					}
					attackActive = false;
					allyAttacking = false;
					ally3.state = 0;
					ally3.frame = 0;
					ally3.posX = allyPositions[2][0];
					ally3.posY = allyPositions[2][1] - 5;
				}
				break;
			// Slot 4 plays states 0 to 2; at the end of state 1 an arrow appears 20 px above the
			// target, and when the arrow's animation ends it deals 220 plus friendship[4] percent
			// of 220 with knockback.
			case 4:
				if (attackActive) {
					if (ally4.targetIndex < 0) {
						assignTarget(ally4);
					} else if (ally4.frame < ally4.sprite.actions[ally4.state].duration - 1) {
						if (animTick < 2) {
							animTick++;
						} else {
							animTick = 0;
							ally4.frame++;
						}
					} else {
						if (ally4.state == 1) {
							System.out.println("放箭");
							allyFollow = true;
							arrowShot.state = 0;
							arrowShot.frame = 0;
							arrowShot.posX = enemies[ally4.targetIndex].posX;
							arrowShot.posY = enemies[ally4.targetIndex].posY - 20;
						}
						if (ally4.state < 2) {
							ally4.setState(ally4.state + 1);
						} else {
							attackActive = false;
							ally4.state = 0;
							ally4.frame = 0;
							ally4.posX = allyPositions[2][0] + 3;
							ally4.posY = allyPositions[2][1] + 8;
						}
					}
				}
				if (allyFollow) {
					if (arrowShot.frame < arrowShot.sprite.actions[arrowShot.state].duration - 1) {
						if (animTick < 2) {
							animTick++;
							break;
						}
						animTick = 0;
						arrowShot.frame++;
						break;
					}
					allyFollow = false;
					allyAttacking = false;
					arrowShot.state = 0;
					arrowShot.frame = 0;
					arrowShot.attacking = true;
					arrowShot.attackDone = false;
					ally4.active = true;
					ally4.effectTick = 0;
					ally4.damage = 220 + 220 * GameScreen.friendship[4] / 100 + GameScreen.random.nextInt() % 50;
					if (enemies[ally4.targetIndex].state != 5) {
						enemies[ally4.targetIndex].savedState = enemies[ally4.targetIndex].state;
						enemies[ally4.targetIndex].savedFrame = enemies[ally4.targetIndex].frame;
						enemies[ally4.targetIndex].savedPosX = enemies[ally4.targetIndex].posX;
						enemies[ally4.targetIndex].posX -= 25;
					}
					enemies[ally4.targetIndex].setState(5);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Enemy version of updateAllyAi with stages 0 to 3; a dead enemy is only kept in its death
	 * state 6.
	 */
	void updateEnemyAi(final int enemyIndex) {
		final EnemyTable enemy = enemies[enemyIndex];
		if (enemy.dead) {
			if (enemy.state != 6) {
				enemy.setState(6);
			}
			return;
		}
		if (enemy.actionStage == 0 && enemy.getTarget() == -1) {
			assignEnemyTarget(enemyIndex);
		}
		if (enemy.actionStage == 0 && enemy.actionReady) {
			enemy.actionStage++;
			enemy.actionReady = false;
			enemy.startAction = true;
			enemy.reachedTarget = false;
		} else if (enemy.actionStage == 1 && enemy.reachedTarget) {
			enemy.actionStage++;
			enemy.startAction = false;
			enemy.attacking = true;
			enemy.attackDone = false;
			enemy.animCount = 0;
			enemy.effectTick = 0;
			// Strike length uses the full duration of action 3, one frame more than for allies.
			enemy.totalFrames = enemy.sprite.actions[3].duration;
			enemy.active = true;
			// The hero is knocked 25 px right, away from the enemy side, with the same save-once
			// rule as for enemies.
			if (allies[enemy.targetIndex].state != 5) { //被击退
				allies[enemy.targetIndex].savedState = allies[enemy.targetIndex].state;
				allies[enemy.targetIndex].savedFrame = allies[enemy.targetIndex].frame;
				allies[enemy.targetIndex].savedPosX = allies[enemy.targetIndex].posX;
				allies[enemy.targetIndex].posX += 25;
			}
			allies[enemy.targetIndex].setState(5);
		} else if (enemy.actionStage == 2 && enemy.attackDone) {
			enemy.actionStage++;
			enemy.attacking = false;
			enemy.returning = true;
			returnEnemyHome(enemyIndex);
		} else if (enemy.actionStage == 3 && enemy.returnedHome) {
			enemy.actionStage = 0;
			enemy.returning = false;
			enemy.actionReady = false;
			enemy.returnedHome = false;
			enemy.targetIndex = -1;
			enemyMeters[enemyIndex] = 0;
			if (aliveAllies <= 0) {
				aliveAllies = 0;
				battleEnded = true;
				battleWon = false;
			} else {
				assignEnemyTarget(enemyIndex);
			}
		}
		if (enemy.startAction && enemy.state != 5) {
			moveEnemyForward(enemyIndex); //走向目标
		} else if (enemy.returning && enemy.state != 5) {
			returnEnemyHome(enemyIndex); //返回初始位置
		} else if (enemy.attackDone) {
			idleEnemy(enemyIndex);  //原地等待
		}
	}

	/**
	 * Moves the shot left by its moveSpeed toward a point at the target's x plus its sprite width
	 * plus 20, snapping there on the last step; on arrival wolfShot switches to state 1.
	 */
	void moveProjectile(EnemyTable shot) {
		shot.attackDone = false;
		int target = ally1.getTarget();
		int stopX = enemies[target].posX + enemies[target].sprite.width + 20;
		if (shot.posX > stopX + shot.moveSpeed) {
			shot.posX -= shot.moveSpeed;
			shot.walking = true;
		} else {
			shot.posX = stopX;
			shot.walking = false;
		}
		if (!wolfShot.walking) {
			wolfShot.reachedTarget = true;
			wolfShot.attacking = true;
			wolfShot.setState(1);
		}
	}

	/**
	 * Ranged AI allies strike from home. Melee allies walk left 12 px per tick to 20 px past the
	 * target's x plus width; the player's hero stops 80 px further out and strikes at once when
	 * that point is beyond its home, e.g. enemy at 60 with width 40 gives 200, past home 180.
	 */
	void moveAllyForward(final int allyIndex) {
		final int speed = 12;  //精灵移动速度
		final EnemyTable ally = allies[allyIndex];
		if (ally.hasProjectile && !ally.focused) { //远程攻击无需移动
			ally.reachedTarget = true;
			ally.attacking = true;
			ally.beginAttack();
			return;
		}
		final int target = ally.getTarget();
		int stopX = enemies[target].posX + enemies[target].sprite.width + 20;
		if (ally.focused) {
			if (enemies[target].posX + enemies[target].sprite.width + 20 + 80 > allyPositions[ally.unitId - 1][0]) {
				ally.reachedTarget = true;
				ally.attacking = true;
				ally.beginAttack();
				return;
			}
			stopX = enemies[target].posX + enemies[target].sprite.width + 20 + 80;
		}
		// The last step snaps to the stop point, so the unit never overshoots.
		if (ally.posX > stopX + speed) {
			ally.posX -= speed;
			ally.walking = true;
		} else {
			ally.posX = stopX;
			ally.walking = false;
		}
		if (!ally.walking) {
			ally.reachedTarget = true;
			ally.attacking = true;
			ally.beginAttack();
		} else if (ally.state != 1) {
			ally.setState(1);
		}
	}

	/**
	 * Ranged enemies strike from home; melee enemies walk right 12 px per tick to the hero's x
	 * minus its width minus 25.
	 */
	void moveEnemyForward(final int enemyIndex) {
		final int speed = 12; //怪物移动速度
		final EnemyTable enemy = enemies[enemyIndex];
		if (enemy.hasProjectile) {
			enemy.reachedTarget = true;
			enemy.attacking = true;
			enemy.beginAttack();
			return;
		}
		final int target = enemy.getTarget();
		final int stopX = allies[target].posX - allies[target].sprite.width - 25;
		if (enemy.posX < stopX - speed) {
			enemy.posX += speed; //向前移动
			enemy.walking = true;
		} else {
			enemy.posX = stopX;
			enemy.walking = false;
		}
		if (!enemy.walking) {
			enemy.reachedTarget = true;
			enemy.attacking = true;
			enemy.beginAttack();
		} else if (enemy.state != 1) {
			enemy.setState(1);  //跑动
		}
	}

	/**
	 * Walks the ally right 8 px per tick back to its home x and resets its meter on arrival;
	 * ranged AI allies are home at once.
	 */
	void returnAllyHome(final int allyIndex) {
		final int speed = 8; //返回速度
		final EnemyTable ally = allies[allyIndex];
		if (ally.hasProjectile && !ally.focused) {
			ally.returnedHome = true;
			actionMeters[allyIndex] = 0;
			return;
		}
		if (ally.posX < allyPositions[ally.unitId - 1][0] - speed) {
			ally.walking = true;
			ally.posX += speed;
		} else {
			ally.posX = allyPositions[ally.unitId - 1][0];
			ally.walking = false;
		}
		if (!ally.walking) {
			ally.returnedHome = true;
			actionMeters[allyIndex] = 0;
		} else if (ally.state != 2) {
			ally.setState(2);
		}
	}

	/**
	 * Walks the enemy left 8 px per tick back to its slot's x and resets its meter on arrival;
	 * ranged enemies are home at once.
	 */
	void returnEnemyHome(final int enemyIndex) { //返回初始位置
		final int speed = 8; //怪返回速度
		final EnemyTable enemy = enemies[enemyIndex];
		if (enemy.hasProjectile) {
			enemy.returnedHome = true;
			enemyMeters[enemyIndex] = 0;
			return;
		}
		if (enemy.posX > enemyPositions[enemyIndex][0] + speed) {
			enemy.walking = true;
			enemy.posX -= speed;
		} else {
			enemy.posX = enemyPositions[enemyIndex][0];
			enemy.walking = false;
		}
		if (!enemy.walking) {
			enemy.returnedHome = true;
			enemyMeters[enemyIndex] = 0;
		} else if (enemy.state != 2) {
			enemy.setState(2);
		}
	}

	/**
	 * Switches to the idle animation unless already idle, ready to act or reeling in state 5.
	 */
	void idleAlly(final int allyIndex) {
		final EnemyTable ally = allies[allyIndex];
		if (ally.state != 0 && !ally.actionReady && ally.state != 5) {
			ally.setState(0);
		}
	}

	void idleEnemy(final int enemyIndex) {
		final EnemyTable enemy = enemies[enemyIndex];
		if (enemy.state != 0 && !enemy.actionReady && enemy.state != 5) {
			enemy.setState(0);
		}
	}

	EnemyTable getCurrentActor() { //找不到时返回第一个
		int index = 0;
		for (int i = 0; i < allies.length; ++i) {
			if (allies[i].focused) {
				index = i;
				break;
			}
		}
		return allies[index];
	}

	/**
	 * Builds the skill menu from the player's hero's skill names and enters state 1; with no
	 * skills it only shows a message.
	 */
	void openSkillMenu() {
		final String[] skillNames = getSkillNames(getCurrentActor().unitId);
		if (skillNames != null) {
			skillMenu = new Menu2(null, skillNames, 10, 0, 4, 1, 90);
			skillMenu.setItems(null, skillNames, 10, 0, 4, 1, 90, 2);
			skillMenu.layout();
			changeState((byte) 1);
			skillMenu.open();
			skillMenu.visible = true;
			skillMenu.active = true;
		} else {
			selectionMade = false;
			game.scriptEngine.showMessage("无可用技能", 0, true, false);
		}
	}

	/**
	 * Resets the grid cursor, builds the item menu (its selection picks the first description) and
	 * enters state 4; with no items it only shows a message.
	 */
	void openItemMenu() {
		cursorX = 0;
		cursorY = 0;
		byte[] itemIds = GameScreen.findUsableItems();
		String[] itemNames = null;
		if (itemIds != null) {
			itemNames = new String[itemIds.length];
			for (int i = 0; i < itemNames.length; i++) {
				itemNames[i] = GameScreen.itemNames2[itemIds[i]];
			}
		}
		itemMenu = null;
		if (itemIds != null) {
			itemMenu = new Menu2(null, itemNames, 10, 0, 4, 1, 90);
			itemMenu.layout();
			changeState((byte) 4);
			itemMenu.open();
			itemMenu.visible = true;
			itemMenu.active = false;
		} else {
			selectionMade = false;
			game.scriptEngine.showMessage("无可用物品", 0, true, false);
		}
	}

	/**
	 * Like openItemMenu but keeps the cursor, and with nothing left it closes the popup and
	 * returns to state 0.
	 */
	void openItemMenuAfterUse() {
		byte[] itemIds = GameScreen.findUsableItems();
		String[] itemNames = null;
		if (itemIds != null) {
			itemNames = new String[itemIds.length];
			for (int i = 0; i < itemNames.length; i++) {
				itemNames[i] = GameScreen.itemNames2[itemIds[i]];
			}
		}
		itemMenu = null;
		if (itemIds != null) {
			itemMenu = new Menu2(null, itemNames, 10, 0, 4, 1, 90);
			itemMenu.layout();
			changeState((byte) 4);
			itemMenu.open();
			itemMenu.visible = true;
			itemMenu.active = false;
		} else {
			optionsOpen = false;
			changeState((byte) 0);
		}
	}

	/**
	 * Draws a framed panel: tiles menuBgImage over the inside, inset 3 px, or fills it dark, then
	 * adds side, top and bottom pieces, four 10 by 9 corners mirrored by transform, and a title
	 * tab above the top right when isBackground. menuBgImage must be loaded even when isBackground
	 * is false, since its size is read first.
	 */
	public static void drawPanel(final Graphics g, final int x, final int y, final int w, final int h, boolean isBackground) {
		final int innerWidth = w - 6;
		final int innerHeight = h - 6;
		int tileWidth = GameScreen.menuBgImage.getWidth();
		int tileHeight = GameScreen.menuBgImage.getHeight();
		// e.g. an inner height of 114 with 32 px tiles gives 3 full rows plus an 18 px row.
		int rowCount = innerHeight / tileHeight;
		int lastRowHeight = 0;
		if (rowCount * tileHeight < innerHeight) {
			lastRowHeight = innerHeight - rowCount * tileHeight; //余数
			rowCount++;
		}
		int lastColumnWidth = 0;
		int columnCount = innerWidth / tileWidth;
		if (columnCount * tileWidth < innerWidth) {
			lastColumnWidth = innerWidth - columnCount * tileWidth;
			columnCount++;
		}
		if (isBackground) { //平铺背景
			for (int row = 0; row < rowCount; row++) {
				int rowHeight = tileHeight;
				if (row == rowCount - 1 && lastRowHeight > 0) {
					rowHeight = lastRowHeight;
				}
				for (int i = 0; i < columnCount; i++) {
					int columnWidth = tileWidth;
					if (i == columnCount - 1 && lastColumnWidth > 0) {
						columnWidth = lastColumnWidth;
					}
					Painter.drawRegion(g, GameScreen.menuBgImage, 0, 0, columnWidth, rowHeight, 0, x + 3 + i * tileWidth, y + 3 + tileHeight * row);
				}
			}
		} else {
			g.setClip(x, y, w, h);
			g.setColor(0x37362b);
			g.fillRect(x + 3, y + 3, w - 6, h - 6);
		}
		//左右边框
		int sideCount = (h - 18) / 9;
		// Side pieces start 9 px below the top and cover h - 18 to leave room for the corners;
		// e.g. h 80 gives 62 px, six 9 px pieces and an 8 px piece.
		int sideRest = 0;
		if (sideCount * 9 < h - 18) {
			sideRest = h - 18 - sideCount * 9;
			sideCount++;
		}
		//上下边框
		int edgeCount = (w - 20) / 8;
		// Top and bottom pieces cover w - 20 between the 10 px corners, in 8 px pieces with a
		// short last piece.
		int edgeRest = 0;
		if (edgeCount * 8 < w - 20) {
			edgeRest = w - 20 - edgeCount * 8;
			edgeCount++;
		}
		for (int i = 0; i < sideCount; i++) {
			if (i == sideCount - 1 && sideRest > 0) {
				Painter.drawRegion(g, fightBorder, 88, 1, 6, sideRest, 2, x, y + 9 + 9 * i);
				Painter.drawRegion(g, fightBorder, 88, 1, 6, sideRest, 0, x + w - 6, y + 9 + 9 * i);
			} else {
				Painter.drawRegion(g, fightBorder, 88, 1, 6, 9, 2, x, y + 9 + 9 * i);
				Painter.drawRegion(g, fightBorder, 88, 1, 6, 9, 0, x + w - 6, y + 9 + 9 * i);
			}
		}
		for (int i = 0; i < edgeCount; i++) {
			if (i == edgeCount - 1 && edgeRest > 0) {
				Painter.drawRegion(g, fightBorder, 79, 1, edgeRest, 3, 0, x + 10 + 8 * i, y);
				Painter.drawRegion(g, fightBorder, 79, 1, edgeRest, 3, 3, x + 10 + 8 * i, y + h - 3);
			} else {
				Painter.drawRegion(g, fightBorder, 79, 1, 8, 3, 0, x + 10 + 8 * i, y);
				Painter.drawRegion(g, fightBorder, 79, 1, 8, 3, 3, x + 10 + 8 * i, y + h - 3);
			}
		}
		//四角
		Painter.drawRegion(g, fightBorder, 68, 1, 10, 9, 0, x, y);
		Painter.drawRegion(g, fightBorder, 68, 1, 10, 9, 2, x + w - 10, y);
		Painter.drawRegion(g, fightBorder, 68, 1, 10, 9, 3, x + w - 10, y + h - 9);
		Painter.drawRegion(g, fightBorder, 68, 1, 10, 9, 1, x, y + h - 9);
		if (isBackground) {
			Painter.drawRegion(g, fightBorder, 0, 0, 67, 15, 0, x + w - 62, y - 15);
		}
	}

	/**
	 * Starts a cast by setting up its effect copies and rolling its damage.
	 */
	void startSkill(EnemyTable ally, int skillId) {
		setupSkillEffect(ally, skillId);
	}

	/**
	 * Rolls the caster's damage, drops cached skill animation files, frees the caster's previous
	 * effect row and builds a new one; totalFrames is the sum of duration - 1 over the first
	 * copy's actions.
	 */
	void setupSkillEffect(EnemyTable ally, final int skillId) {
		prepareAllyAttack(findAllyIndex(ally.unitId)); //计算伤害
		final int attacker = ally.unitId;
		ally.skillId = skillId;
		for (int i = 0; i < Icons.anNames.length; i++) {
			GameScreen.cache.remove("/action/" + Icons.pNames[i] + ".p");
			GameScreen.cache.remove("/action/" + Icons.anNames[i] + ".an");
		}
		if (effects == null) {
			// Rows are per ally index, so a party of up to three casters fits.
			effects = new Icons[3][5];
		}
		if (effects != null) {
			if (effects[findAllyIndex(attacker)] != null) {
				for (int i = 0; i < effects[findAllyIndex(attacker)].length; i++) {
					if (effects[findAllyIndex(attacker)][i] != null) {
						effects[findAllyIndex(attacker)][i].release();
					}
					effects[findAllyIndex(attacker)][i] = null;
				}
			}
			effects[findAllyIndex(attacker)] = null;
		}
		// Skill 0 gets five copies at fixed points, each starting 10 ticks after the previous, so
		// 40 is added to its length; other skills get three copies placed on the enemy slots.
		if (skillId == 0) {
			int[][] positions = {{160, 220}, {120, 200}, {90, 220}, {60, 200}, {30, 220}};
			if (effects[findAllyIndex(attacker)] == null) {
				effects[findAllyIndex(attacker)] = new Icons[5];
			}
			for (int i = 0; i < 5; i++) {
				effects[findAllyIndex(attacker)][i] = new Icons(skillId, 0);
				effects[findAllyIndex(attacker)][i].posX = positions[i][0];
				effects[findAllyIndex(attacker)][i].posY = positions[i][1];
			}
			ally.animCount = 0;
			ally.totalFrames = 0;
			for (int i = 0; i < effects[findAllyIndex(attacker)][0].sprite.actionCount; i++) {
				ally.totalFrames += effects[findAllyIndex(attacker)][0].sprite.actions[i].duration - 1;
			}
			ally.totalFrames += 40; //后续特效依次延迟
		} else {
			if (effects[findAllyIndex(attacker)] == null) {
				effects[findAllyIndex(attacker)] = new Icons[5];
			}
			for (int i = 0; i < 3; i++) {
				effects[findAllyIndex(attacker)][i] = new Icons(skillId, 0);
				if (i < enemyCount) {
					effects[findAllyIndex(attacker)][i].posX = enemies[i].posX;
					effects[findAllyIndex(attacker)][i].posY = enemies[i].posY;
				}
			}
			ally.animCount = 0;
			ally.totalFrames = 0;
			for (int i = 0; i < effects[findAllyIndex(attacker)][0].sprite.actionCount; i++) {
				ally.totalFrames += effects[findAllyIndex(attacker)][0].sprite.actions[i].duration - 1;
			}
		}
	}

	/**
	 * Advances the caster's effect copies: for skill 0, copy k runs once animCount reaches 10 * k
	 * and is dropped after its last action, and animCount counts ticks; for other skills copies
	 * advance with subTick pacing and animCount is recomputed as frames elapsed in the first copy.
	 */
	private void updateSkillEffect(EnemyTable ally, final int skillId) {
		final int attacker = ally.unitId;
		if (skillId == 0) {
			if (effects[findAllyIndex(attacker)][0] != null) {
				if (effects[findAllyIndex(attacker)][0].frame < effects[findAllyIndex(attacker)][0].sprite.actions[effects[findAllyIndex(attacker)][0].animIndex].duration - 1) {
					effects[findAllyIndex(attacker)][0].frame++;
				} else if (effects[findAllyIndex(attacker)][0].animIndex < effects[findAllyIndex(attacker)][0].sprite.actionCount - 1) {
					effects[findAllyIndex(attacker)][0].setAnim(effects[findAllyIndex(attacker)][0].animIndex + 1);
				}
			}
			if (ally.animCount >= 10 && effects[findAllyIndex(attacker)][1] != null) {
				if (effects[findAllyIndex(attacker)][1].frame < effects[findAllyIndex(attacker)][1].sprite.actions[effects[findAllyIndex(attacker)][1].animIndex].duration - 1) {
					effects[findAllyIndex(attacker)][1].frame++;
				} else if (effects[findAllyIndex(attacker)][1].animIndex < effects[findAllyIndex(attacker)][1].sprite.actionCount - 1) {
					effects[findAllyIndex(attacker)][1].setAnim(effects[findAllyIndex(attacker)][1].animIndex + 1);
				} else {
					effects[findAllyIndex(attacker)][1] = null;
				}
			}
			if (ally.animCount >= 20 && effects[findAllyIndex(attacker)][2] != null) {
				if (effects[findAllyIndex(attacker)][2].frame < effects[findAllyIndex(attacker)][2].sprite.actions[effects[findAllyIndex(attacker)][2].animIndex].duration - 1) {
					effects[findAllyIndex(attacker)][2].frame++;
				} else if (effects[findAllyIndex(attacker)][2].animIndex < effects[findAllyIndex(attacker)][2].sprite.actionCount - 1) {
					effects[findAllyIndex(attacker)][2].setAnim(effects[findAllyIndex(attacker)][2].animIndex + 1);
				} else {
					effects[findAllyIndex(attacker)][2] = null;
				}
			}
			if (ally.animCount >= 30 && effects[findAllyIndex(attacker)][3] != null) {
				if (effects[findAllyIndex(attacker)][3].frame < effects[findAllyIndex(attacker)][3].sprite.actions[effects[findAllyIndex(attacker)][3].animIndex].duration - 1) {
					effects[findAllyIndex(attacker)][3].frame++;
				} else if (effects[findAllyIndex(attacker)][3].animIndex < effects[findAllyIndex(attacker)][3].sprite.actionCount - 1) {
					effects[findAllyIndex(attacker)][3].setAnim(effects[findAllyIndex(attacker)][3].animIndex + 1);
				} else {
					effects[findAllyIndex(attacker)][3] = null;
				}
			}
			if (ally.animCount >= 40 && effects[findAllyIndex(attacker)][4] != null) {
				if (effects[findAllyIndex(attacker)][4] != null && effects[findAllyIndex(attacker)][4].frame < effects[findAllyIndex(attacker)][4].sprite.actions[effects[findAllyIndex(attacker)][4].animIndex].duration - 1) {
					effects[findAllyIndex(attacker)][4].frame++;
				} else if (effects[findAllyIndex(attacker)][4].animIndex < effects[findAllyIndex(attacker)][4].sprite.actionCount - 1) {
					effects[findAllyIndex(attacker)][4].setAnim(effects[findAllyIndex(attacker)][4].animIndex + 1);
				} else {
					effects[findAllyIndex(attacker)][4] = null;
				}
			}
			ally.animCount++;
		} else {
			for (int i = 0; i < 3; i++) {
				if (effects[findAllyIndex(attacker)][i].frame < effects[findAllyIndex(attacker)][i].sprite.actions[effects[findAllyIndex(attacker)][i].animIndex].duration - 1) {
					if (effects[findAllyIndex(attacker)][i].subTick < effects[findAllyIndex(attacker)][i].subTickMax) {
						effects[findAllyIndex(attacker)][i].subTick++;
					} else {
						effects[findAllyIndex(attacker)][i].subTick = 0;
						effects[findAllyIndex(attacker)][i].frame++;
					}
				} else if (effects[findAllyIndex(attacker)][i].animIndex < effects[findAllyIndex(attacker)][i].sprite.actionCount - 1) {
					effects[findAllyIndex(attacker)][i].setAnim(effects[findAllyIndex(attacker)][i].animIndex + 1);
				}
			}
			ally.animCount = 0;
			for (int i = 0; i < effects[findAllyIndex(attacker)][0].animIndex; i++) {
				ally.animCount += effects[findAllyIndex(attacker)][0].sprite.actions[i].duration - 1;
			}
			ally.animCount += effects[findAllyIndex(attacker)][0].frame;
		}
		// e.g. totalFrames 60 knocks every living, not yet reeling enemy back at animCount 30 and
		// ends the cast at 59.
		if (ally.animCount == (ally.totalFrames >> 1)) { //特效播放一半时击退敌人
			ally.active = true;
			for (int i = 0; i < enemyCount; i++) {
				if (!enemies[i].dead && enemies[i].state != 5) {
					System.out.println("==================================");
					enemies[i].savedState = enemies[i].state;
					enemies[i].savedFrame = enemies[i].frame;
					enemies[i].savedPosX = enemies[i].posX;
					enemies[i].posX -= 25;
					enemies[i].setState(5);
				}
			}
		}
		if (ally.animCount >= (ally.totalFrames - 1)) { //结束动画
			finishSkillEffect(ally, skillId);
		}
	}

	/**
	 * castDone lets updateAllyAi reset the meter and retarget on its next update; the shaking and
	 * flash stop here.
	 */
	void finishSkillEffect(EnemyTable ally, final int skillId) { //技能结束
		ally.castDone = true;
		ally.casting = false;
		ally.actionStage = 0;
		ally.animCount = 0;
		shakeOffset = 0;
		clearFlags();
	}

	/**
	 * Returns -1 when no ally has that unit id.
	 */
	int findAllyIndex(final int unitId) { //找到我方队伍下标
		for (int i = 0; i < allies.length; i++) {
			if (allies[i].unitId == unitId) {
				return i;
			}
		}
		return -1;
	}

	int findEnemyIndex(final EnemyTable enemy) { //找到敌方队伍下标
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] == enemy) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Shakes the background on every drawn frame of a cast; skill 0 draws the copies started so
	 * far, other skills one copy per living enemy slot.
	 */
	private void drawSkillEffect(Graphics g, EnemyTable ally, int skillId) {
		final int attacker = ally.unitId;
		shakeOffset = (shakeOffset == 3) ? -3 : 3;
		if (skillId == 0) {
			if (effects[findAllyIndex(attacker)][0] != null) {
				effects[findAllyIndex(attacker)][0].draw(g);
			}
			if (ally.animCount >= 10 && effects[findAllyIndex(attacker)][1] != null) {
				effects[findAllyIndex(attacker)][1].draw(g);
			}
			if (ally.animCount >= 20 && effects[findAllyIndex(attacker)][2] != null) {
				effects[findAllyIndex(attacker)][2].draw(g);
			}
			if (ally.animCount >= 30 && effects[findAllyIndex(attacker)][3] != null) {
				effects[findAllyIndex(attacker)][3].draw(g);
			}
			if (ally.animCount >= 40 && effects[findAllyIndex(attacker)][4] != null) {
				effects[findAllyIndex(attacker)][4].draw(g);
			}
		} else {
			for (int i = 0; i < enemyCount; i++) {
				if (enemies[i] != null && !enemies[i].dead) {
					effects[findAllyIndex(attacker)][i].draw(g);
				}
			}
		}
	}

	/**
	 * Draws the tutorial overlay: a title for the step, the coloured prompt to press [5], laid out
	 * piece by piece from string widths, the wrapped text box, and in step 2 the ready prompt
	 * animation over the gap in that step's text.
	 */
	void drawTutorialPanel(Graphics g, int step) {
		if (GameScreen.menuBgImage == null) {
			GameScreen.menuBgImage = GameScreen.loadImage("menubg", 4, null);
		}
		int panelX = 0; //left
		int panelY = 120; //top
		int panelW = 240;
		drawPanel(g, panelX, panelY, panelW, 120, true);
		int fontHeight = g.getFont().getHeight();
		String title = "";
		switch (step) {
			case 0:
				title = "战斗引导";
				break;
			case 1:
				title = "遇敌";
				break;
			case 2:
				title = "基本指令";
				break;
			case 3:
				title = "基本指令";
				break;
			case 4:
				title = "基本指令";
				break;
			case 5:
				title = "基本指令";
				break;
			case 6:
				title = "状态";
				break;
			case 7:
				title = "教程结束";
				break;
			default:
				break;
		}
		int titleX = 10;
		g.setClip(titleX, panelY + 10, 130, fontHeight + 100);
		g.setColor(0xffff00);
		g.drawString(title, titleX, panelY + 11, 20);
		// Right-aligns the prompt with a 25 px margin, then places each coloured piece after the
		// width of the one before.
		int promptX = 240 - GameScreen.smallFont.stringWidth("请按[5]键继续") - 25;
		g.setClip(promptX + 15, panelY + 10, 140, fontHeight + 100);
		g.setColor(0x00ffff);
		g.drawString("请按", promptX + 15, panelY + 11, 20);
		int keyX = promptX + GameScreen.smallFont.stringWidth("请按");
		g.setColor(0xffff00);
		g.drawString("[5]", keyX + 15, panelY + 11, 20);
		int restX = keyX + GameScreen.smallFont.stringWidth("[5]");
		g.setColor(0x00ffff);
		g.drawString("键继续", restX + 15, panelY + 11, 20);
		TextUtil.drawBox(g, panelX + 10, panelY + 40, panelW - 20, 110);
		// The prompt only animates outside the skill and item menus, with the same pacing as in
		// render.
		switch (step) {
			case 2: //演示攻击提示图标
				pushEffect.draw(g, panelX + GameScreen.smallFont.stringWidth("现") + 25, panelY + fontHeight + 50);
				if (state != 4 & state != 1) {
					pushEffect.frame++;
					if (pushTick < 2) {
						pushTick++;
					} else {
						pushTick = 0;
						pushEffect.frame++;
					}
					short duration = pushEffect.sprite.actions[pushEffect.animIndex].duration;
					if (pushEffect.frame > (duration - 1)) {
						pushEffect.frame = 0;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Draws the active assist: slots 0 and 3 always, slots 1, 2 and 4 only while their own
	 * animation or follow-up effect is running.
	 */
	void drawAssistAttack(Graphics g) {
		switch (activeSlot) {
			case 0:
				ally0.draw(g);
				break;
			case 1:
				if (attackActive) {
					ally1.draw(g, allyPositions[2][0], allyPositions[2][1]);
				}
				if (allyFollow) {
					wolfShot.draw(g);
				}
				break;
			case 2:
				if (attackActive) {
					ally2.draw(g);
				}
				if (allyFollow) {
					System.out.println(getCurrentActor().posX + ":" + getCurrentActor().posY);
					healEffect.draw(g, getCurrentActor().posX, getCurrentActor().posY);
				}
				break;
			case 3:
				ally3.draw(g);
				break;
			case 4:
				if (attackActive) {
					ally4.draw(g);
				}
				if (allyFollow) {
					arrowShot.draw(g);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Returns the assist unit for activeSlot, or null for a slot outside 0 to 4.
	 */
	EnemyTable getActiveSlotUnit() {
		EnemyTable unit = null;
		switch (activeSlot) {
			case 0:
				unit = ally0;
				break;
			case 1:
				unit = ally1;
				break;
			case 2:
				unit = ally2;
				break;
			case 3:
				unit = ally3;
				break;
			case 4:
				unit = ally4;
				break;
			default:
				break;
		}
		return unit;
	}
}

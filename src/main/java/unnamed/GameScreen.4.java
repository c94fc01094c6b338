package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 主画布类 (继承 FullCanvas, 实现 Runnable)
 *
 * 本部分包含：
 *   - 存档读写 (RecordStore "zongheng" + 槽位)
 *   - 进入/离开灵恸时保存与恢复队伍、位置和地图
 *   - 换角色、升级所需经验与升级属性成长
 *   - 进入地图
 *   - 按键事件与逻辑按键判断
 */
public class GameScreen extends FullCanvas implements Runnable {
	boolean pending = false;
	static byte subState;
	public static byte state2 = -1;
	static Image background4;
	int scrollOffset;

	int frameCount = 0;
	static int[] attrBonus = {0, 0, 0, 0, 0};
	static int[] attrLevels = {0, 0, 0, 0, 0};

	static byte battleState = 0;

	byte direction;
	byte speed = 1;
	static byte keyState;
	int hudState;
	static int overlayColor = -2013265920;
	static int colorB = -1996496004;
	static int frameCounter2;
	byte attackType;
	static int count2 = 0;
	int charIndex2;
	String savedName;
	String infoText;
	static int[] boundSkills = new int[2];
	static int[] boundItems = new int[2];
	int anchorX;
	int anchorY;
	byte bossPhase;
	int anchorYOffset;
	int cameraX;
	int cameraY;
	MapView map;
	static Actor player;
	static Vector actors = new Vector();
	static int offsetX;
	static int offsetY;
	String currentText;
	static boolean autoFight;
	int itemCount;
	int spawnY;
	int baseX2;
	int baseY;
	byte pageState;
	int offsetX2;
	int offsetY2;
	static int[][] heroStats = new int[4][11];
	static long[][] heroExp = new long[4][2];
	boolean[][] skillFlags;
	int coins;
	int lastGoldDelta;
	static byte[][] equipSlots = new byte[4][6];
	static int[] itemCounts;

	boolean hasEvent;
	public static Image backgroundImage2;
	boolean hasCutInSeen;

	GameState messageBox2;
	CombatData playerData;
	boolean exportDone;

	boolean hasSaveFlag;

	boolean cheatEnabled;
	int actionCount;
	static boolean isExiting = false;
	int lastKey;
	static Vector heroes = new Vector();
	static Vector activeUnits = new Vector();

	static int battleTick = 0;

	public static int[] bagCounts;

	public static int[] bestTimes;

	public static boolean flyCheat = false;
	public static boolean canRide = true;

	public static boolean hideScene = false;

	public static boolean isEquipOpen = false;
	public static boolean isSkillPanelOpen = false;

	public static boolean inMenuBlocked = false;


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
	int recordIndex;
	int recordStart;
	int recordEnd;
	int recordLimit;
	byte recordState;
	String recordName;
	String recordTitle;
	boolean hasSavedProgress;
	static boolean isRecordLoaded;
	int lifeBonus;
	int bindSlot;

	static Image bloodImage2;
	static Image lttxImage2;
	static Image lttxz1Image;
	static Image mageImage;
	static Image dwtxImage;
	static Image blood2Image;

	// 读取指定槽位的存档
	void enterBattle(int saveLoad) {
		try {


			RecordStore recordStore = RecordStore.openRecordStore("zongheng" + saveLoad, true);
			if (recordStore.getNumRecords() <= 0) {
				GameState.mode = 3;
				recordStore.closeRecordStore();
				return;
			}
			GameState.mode = 5;
			GameState.messages.removeAllElements();
			GameUtil.resetGame();
			messageBox2.text = " ";
			refreshScreen();

			byte[] data = recordStore.getRecord(1);


			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dataInputStream = new DataInputStream(bais);
			savedName = dataInputStream.readUTF();
			infoText = savedName;

			int intVar2 = dataInputStream.readInt();
			for (int l1 = 0; l1 < intVar2; l1++) {
				PartyMember partyMember = new PartyMember();
				partyMember.id = dataInputStream.readInt();
				heroes.addElement(partyMember);
			}

			intVar2 = dataInputStream.readInt();
			for (int l1 = 0; l1 < intVar2; l1++) {
				PartyMember partyMember = new PartyMember();
				partyMember.id = dataInputStream.readInt();
				activeUnits.addElement(partyMember);
			}

			short shortVar2 = dataInputStream.readShort();
			for (int l1 = 0; l1 < shortVar2; l1++) {
				GameState.partyIds[l1] = dataInputStream.readInt();
			}

			int tmp = ((PartyMember) heroes.elementAt(0)).id;
			player = new Actor(tmp);
			player.group = 0;
			offsetX = dataInputStream.readShort();
			offsetY = dataInputStream.readShort();

			player.tileX = dataInputStream.readShort();
			player.tileY = dataInputStream.readShort();
			player.facing = dataInputStream.readByte();

			itemCount = offsetX;
			spawnY = offsetY;
			currentText = dataInputStream.readUTF();

			coins = dataInputStream.readInt();
			lastGoldDelta = dataInputStream.readInt();

			for (int l1 = 0; l1 < itemCounts.length; l1++)
				itemCounts[l1] = dataInputStream.readInt();
			for (int heroIdx = 0; heroIdx < 4; heroIdx++) {
				for (int l4 = 0; l4 < 6; l4++)
					equipSlots[heroIdx][l4] = dataInputStream.readByte();
				for (int skillIdx = 0; skillIdx < CombatData.skillSlots; skillIdx++) {
					playerData.skillLevels[heroIdx][skillIdx] = dataInputStream.readByte();
					skillFlags[heroIdx][skillIdx] = dataInputStream.readBoolean();
				}
				playerData.skillPoints[heroIdx] = dataInputStream.readByte();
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

			for (int l1 = 0; l1 < bagCounts.length; l1++)
				bagCounts[l1] = dataInputStream.readInt();
			for (int l1 = 0; l1 < bestTimes.length; l1++)
				bestTimes[l1] = dataInputStream.readInt();
			baseX2 = player.tileX;
			baseY = player.tileY;
			pageState = player.facing;
			offsetX2 = cameraX;
			offsetY2 = cameraY;

			isEquipOpen = dataInputStream.readBoolean();
			isSkillPanelOpen = dataInputStream.readBoolean();


			count2 = dataInputStream.readInt();


			hasSavedProgress = dataInputStream.readBoolean();
			bulletCount = dataInputStream.readInt();
			for (int l1 = 0; l1 < bulletCount; l1++) {
				PartyMember partyMember = new PartyMember();
				partyMember.id = dataInputStream.readInt();
				effectList.addElement(partyMember);
			}

			backupX = dataInputStream.readInt();
			backupY = dataInputStream.readInt();
			backupA = dataInputStream.readInt();
			backupB = dataInputStream.readInt();
			backupLevel = dataInputStream.readByte();
			backupMapName = dataInputStream.readUTF();
			backupPlayerName = dataInputStream.readUTF();
			backupCount = dataInputStream.readInt();
			for (int l1 = 0; l1 < backupCount; l1++) {
				PartyMember partyMember = new PartyMember();
				partyMember.id = dataInputStream.readInt();
				enemyList.addElement(partyMember);
			}

			recordIndex = dataInputStream.readInt();
			recordStart = dataInputStream.readInt();
			recordEnd = dataInputStream.readInt();
			recordLimit = dataInputStream.readInt();
			recordState = dataInputStream.readByte();
			recordName = dataInputStream.readUTF();
			recordTitle = dataInputStream.readUTF();

			for (int l1 = 0; l1 < 5; l1++)
				attrLevels[l1] = dataInputStream.readInt();
			for (int l1 = 0; l1 < 5; l1++)
				attrBonus[l1] = dataInputStream.readInt();





			CombatData.autoBattle = dataInputStream.readBoolean();
			for (int l1 = 0; l1 < 2; l1++)
				boundSkills[l1] = dataInputStream.readInt();
			for (int l1 = 0; l1 < 2; l1++)
				boundItems[l1] = dataInputStream.readInt();

			hasEvent = dataInputStream.readBoolean();
			CombatData.selectedSlot = dataInputStream.readInt();

			messageBox2.showText(currentText);
			dataInputStream.close();

			bais = null;
			data = null;
			recordStore.closeRecordStore();
			recordStore = null;


			GameUtil.resetGame();


			GameState.mode = 3;
		} catch (Exception ex) {
		}
	}

	// 保存到指定槽位，写入顺序与读取一致
	public void runStage(int saveLoad) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(baos);


			dataOutputStream.writeUTF(infoText);
			int l1 = heroes.size();
			dataOutputStream.writeInt(l1);
			for (int j = 0; j < l1; j++)
				dataOutputStream.writeInt(((PartyMember) heroes.elementAt(j)).id);
			l1 = activeUnits.size();
			dataOutputStream.writeInt(l1);
			for (int k = 0; k < l1; k++)
				dataOutputStream.writeInt(((PartyMember) activeUnits.elementAt(k)).id);
			dataOutputStream.writeShort(GameState.partySize);
			for (int i1 = 0; i1 < GameState.partySize; i1++)
				dataOutputStream.writeInt(GameState.partyIds[i1]);

			dataOutputStream.writeShort(offsetX);
			dataOutputStream.writeShort(offsetY);
			dataOutputStream.writeShort(player.tileX);
			dataOutputStream.writeShort(player.tileY);
			dataOutputStream.writeByte(player.facing);
			dataOutputStream.writeUTF(currentText);

			dataOutputStream.writeInt(coins);
			dataOutputStream.writeInt(lastGoldDelta);

			for (int j1 = 0; j1 < itemCounts.length; j1++)
				dataOutputStream.writeInt(itemCounts[j1]);
			for (int k1 = 0; k1 < 4; k1++) {
				for (int l4 = 0; l4 < 6; l4++)
					dataOutputStream.writeByte(equipSlots[k1][l4]);

				for (int i5 = 0; i5 < CombatData.skillSlots; i5++) {
					dataOutputStream.writeByte(playerData.skillLevels[k1][i5]);
					dataOutputStream.writeBoolean(skillFlags[k1][i5]);
				}
				dataOutputStream.writeByte(playerData.skillPoints[k1]);
				for (int i : heroStats[k1])
					dataOutputStream.writeInt(i);
				for (long long1 : heroExp[k1])
					dataOutputStream.writeLong(long1);
			}

			dataOutputStream.writeInt(cameraX);
			dataOutputStream.writeInt(cameraY);
			dataOutputStream.writeByte(bossPhase);
			dataOutputStream.writeBoolean(hasSaveFlag);
			dataOutputStream.writeInt(anchorYOffset);
			dataOutputStream.writeBoolean(exportDone);

			for (l1 = 0; l1 < GameScreen.bagCounts.length; l1++)
				dataOutputStream.writeInt(GameScreen.bagCounts[l1]);
			for (l1 = 0; l1 < GameScreen.bestTimes.length; l1++)
				dataOutputStream.writeInt(GameScreen.bestTimes[l1]);

			dataOutputStream.writeBoolean(isEquipOpen);
			dataOutputStream.writeBoolean(isSkillPanelOpen);

			dataOutputStream.writeInt(count2);

			dataOutputStream.writeBoolean(hasSavedProgress);
			dataOutputStream.writeInt(bulletCount);
			for (l1 = 0; l1 < bulletCount; l1++)
				dataOutputStream.writeInt(((PartyMember) effectList.elementAt(l1)).id);
			dataOutputStream.writeInt(backupX);
			dataOutputStream.writeInt(backupY);
			dataOutputStream.writeInt(backupA);
			dataOutputStream.writeInt(backupB);
			dataOutputStream.writeByte(backupLevel);
			dataOutputStream.writeUTF(backupMapName == null ? "" : backupMapName);
			dataOutputStream.writeUTF(backupPlayerName == null ? "" : backupPlayerName);
			dataOutputStream.writeInt(backupCount);
			for (l1 = 0; l1 < backupCount; l1++)
				dataOutputStream.writeInt(((PartyMember) enemyList.elementAt(l1)).id);
			dataOutputStream.writeInt(recordIndex);
			dataOutputStream.writeInt(recordStart);
			dataOutputStream.writeInt(recordEnd);
			dataOutputStream.writeInt(recordLimit);
			dataOutputStream.writeByte(recordState);
			dataOutputStream.writeUTF(recordName == null ? "" : recordName);
			dataOutputStream.writeUTF(recordTitle == null ? "" : recordTitle);

			for (l1 = 0; l1 < attrLevels.length; l1++)
				dataOutputStream.writeInt(attrLevels[l1]);
			for (l1 = 0; l1 < attrBonus.length; l1++)
				dataOutputStream.writeInt(attrBonus[l1]);


			dataOutputStream.writeBoolean(CombatData.autoBattle);
			for (l1 = 0; l1 < 2; l1++)
				dataOutputStream.writeInt(boundSkills[l1]);
			for (l1 = 0; l1 < 2; l1++)
				dataOutputStream.writeInt(boundItems[l1]);

			dataOutputStream.writeBoolean(hasEvent);
			dataOutputStream.writeInt(CombatData.selectedSlot);



			RecordStore recordStore = RecordStore.openRecordStore("zongheng" + saveLoad, true);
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
		messageBox2.showMessage("游戏已保存", 800, true, false);
	}





	// 进入灵恸：保存当前队伍与位置，恢复上次离开时的状态
	public void finishBattle() {
		if (inMenuBlocked) {
			messageBox2.showMessage("小游戏中不能进入灵恸！", 0, true, false);
			return;
		}
		if (GameScreen.bloodImage2 == null) {
			GameScreen.bloodImage2 = loadImage("blood", 5, null);
		}
		if (GameScreen.blood2Image == null) {
			GameScreen.blood2Image = loadImage("blood2", 5, null);
		}
		if (GameScreen.lttxz1Image == null) {
			GameScreen.lttxz1Image = loadImage("lttxz1", 5, null);
		}
		if (GameScreen.lttxImage2 == null) {
			GameScreen.lttxImage2 = loadImage("lttx", 5, null);
		}
		if (GameScreen.dwtxImage == null) {
			GameScreen.dwtxImage = loadImage("dwtx", 5, null);
		}
		if (GameScreen.mageImage == null) {
			GameScreen.mageImage = loadImage("num2", 4, null);
		}
		GameScreen.keyState = (byte) (0);
		GameScreen.battleTick = 0;
		this.lifeBonus = GameState.loadValue("st");
		state2 = 2;
		GameState.locked = false;
		messageBox2.hideText = false;
		backupPlayerName = infoText;
		bulletCount = heroes.size();
		effectList = new Vector();
		for (int i = 0; i < heroes.size(); i++)
			effectList.addElement(heroes.elementAt(i));

		backupX = offsetX;
		backupY = offsetY;
		backupA = player.tileX;
		backupB = player.tileY;
		backupLevel = player.facing;
		backupMapName = currentText;
		if (!hasSavedProgress) {
			infoText = recordTitle.equals("") ? "新手村" : recordTitle;
			heroes.removeAllElements();
			for (int intVar = 0; intVar < enemyList.size(); intVar++) {
				heroes.addElement(enemyList.elementAt(intVar));
			}

			int tmp = ((PartyMember) heroes.elementAt(0)).id;
			player = new Actor(tmp);
			player.group = 0;

			player.tileX = recordEnd;
			player.tileY = recordLimit;

			offsetX = recordIndex;
			offsetY = recordStart;
			GameScreen.isRecordLoaded = true;

			player.facing = 0;
			currentText = recordName;
			messageBox2.showText(currentText);
			GameState.mode = 3;
		} else {
			messageBox2.showText("/121.s");
			GameState.mode = 3;
			infoText = "新手村";
		}
		count2 = 1;
		GameState.saveValue("st", lifeBonus);

		prepareAllyAttack(1);
	}

	// 把队伍首位换成指定角色
	void prepareAllyAttack(int i) {
		System.out.println("----------------------->换角色");
		PartyMember partyMember = new PartyMember();
		partyMember.id = i;
		heroes.setElementAt(partyMember, 0);

		player.slot = i;
		player.sprite = Actor.portraits[i];
		player.setJob(Actor.classIds[i], Actor.classLevels[i], null);

		activeUnits.setElementAt(partyMember, 0);
	}

	// 离开灵恸：记下灵恸内的状态，恢复进入前的队伍与位置
	void exitBattleLater() {

		if (inMenuBlocked) {
			messageBox2.showMessage("小游戏中不能离开灵恸！", 0, true, false);
			return;
		}
		bloodImage2 = null;
		blood2Image = null;
		lttxz1Image = null;
		lttxImage2 = null;
		dwtxImage = null;
		mageImage = null;

		keyState = (byte) (0);
		battleTick = 0;
		System.out.println(offsetX + ":" + offsetY);
		recordIndex = offsetX;
		recordStart = offsetY;
		this.lifeBonus = GameState.loadValue("st");
		state2 = 2;
		GameState.locked = false;
		messageBox2.hideText = false;
		recordTitle = infoText;
		backupCount = heroes.size();
		enemyList = new Vector();
		for (int intVar = 0; intVar < heroes.size(); intVar++) {
			enemyList.addElement(heroes.elementAt(intVar));
		}

		recordEnd = player.tileX;
		recordLimit = player.tileY;
		recordState = player.facing;
		recordName = currentText;

		infoText = backupPlayerName;
		heroes.removeAllElements();
		for (int intVar = 0; intVar < enemyList.size(); intVar++) {
			heroes.addElement(enemyList.elementAt(intVar));
		}

		int tmp = ((PartyMember) heroes.elementAt(0)).id;
		player = new Actor(tmp);
		player.group = 0;

		offsetX = backupX;
		offsetY = backupY;

		GameScreen.isRecordLoaded = true;
		player.tileX = backupA;
		player.tileY = backupB;
		player.facing = backupLevel;
		currentText = backupMapName;
		messageBox2.showText(currentText);
		GameState.mode = 3;
		count2 = 0;
		hasSavedProgress = false;
		GameState.saveValue("st", lifeBonus);

		prepareAllyAttack(0);
	}

	// 指定槽位是否已有存档
	boolean getSkillCost(int i) {
		boolean flag = false;

		try {
			RecordStore recordStore = RecordStore
					.openRecordStore("zongheng" + i, true);
			if (recordStore.getNumRecords() > 0)
				flag = true;
			else {
				flag = false;
			}
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (Exception exception) {
		}

		return flag;
	}

	public void setFlyCheat(boolean flag) {
		if (flag) {
			GameScreen.flyCheat = true;
			cheatEnabled = true;
		} else {
			GameScreen.flyCheat = false;
			cheatEnabled = false;
		}
	}

	// 按当前等级 (heroStats[i][8]) 计算升级所需经验
	long requiredExp(int i) {
		long tmp = 100L;
		if (heroStats[i][8] == 0)
			tmp = 100L;
		else if (heroStats[i][8] == 1)
			tmp = 300L;
		else if (heroStats[i][8] < 9)
			tmp = 400 + ((heroStats[i][8] + 2) * 120) / (10 - heroStats[i][8]);
		else if (heroStats[i][8] == 9)
			tmp = 1300L;
		else if (heroStats[i][8] < 19)
			tmp = 700 + ((heroStats[i][8] + 3) * 1200) / (20 - heroStats[i][8]);
		else if (heroStats[i][8] == 19)
			tmp = 15500L;
		else if (heroStats[i][8] < 29)
			tmp = 1000 + ((heroStats[i][8]) * 4000) / (30 - heroStats[i][8]);
		else if (heroStats[i][8] == 29)
			tmp = 80000L;
		else if (heroStats[i][8] <= 49)
			tmp = 10000 + ((heroStats[i][8] + 10) * 20000) / (50 - heroStats[i][8]);
		else
			tmp = 10000 + ((heroStats[i][8] + 10) * 80000) / (51 - heroStats[i][8]);
		return tmp;
	}

	// 升级：先去掉装备加成，按成长率提升属性，再加回装备加成
	void prepareEnemyAttack(int i) {
		heroExp[i][1] = requiredExp(i);
		heroExp[i][0] = 0L;
		heroStats[i][8]++;
		int ai[] = new int[7];
		for (int j = 0; j < 5; j++)
			applyItemBonus(i, equipSlots[i][j], -1);

		int k = 100;
		if (heroStats[i][8] < 40)
			switch (i) {

				case 1:
					ai[0] = 104;
					ai[1] = 103;
					ai[2] = 106;
					ai[3] = 104;
					ai[4] = 102;
					ai[5] = 103;
					ai[6] = 103;
					break;

				case 2:
					ai[0] = 105;
					ai[1] = 102;
					ai[2] = 106;
					ai[3] = 104;
					ai[4] = 102;
					ai[5] = 102;
					ai[6] = 102;
					break;

				case 3:
					ai[0] = 104;
					ai[1] = 105;
					ai[2] = 105;
					ai[3] = 103;
					ai[4] = 102;
					ai[5] = 106;
					ai[6] = 105;
					break;

				case 4:
					ai[0] = 106;
					ai[1] = 103;
					ai[2] = 106;
					ai[3] = 103;
					ai[4] = 102;
					ai[5] = 104;
					ai[6] = 102;
					break;

				default:
					break;
			}
		else if (heroStats[i][8] < 50)
			for (int l = 0; l < 5; l++)
				ai[l] = 101;

		else if (heroStats[i][8] < 60) {
			for (int i1 = 0; i1 < 5; i1++)
				ai[i1] = 108;

			k = 105;
		}
		heroStats[i][6] = (heroStats[i][6] * ai[0]) / k;
		heroStats[i][7] = (heroStats[i][7] * ai[1]) / k;
		heroStats[i][2] = (heroStats[i][2] * ai[2]) / k;
		heroStats[i][3] = (heroStats[i][3] * ai[3]) / k;
		heroStats[i][4] = (heroStats[i][4] * ai[4]) / k;
		heroStats[i][9] = (heroStats[i][9] * ai[5]) / k;
		heroStats[i][10] = (heroStats[i][10] * ai[6]) / k;
		for (int j1 = 0; j1 < 5; j1++)
			applyItemBonus(i, equipSlots[i][j1], 1);
		System.out.println("adsfadsfadfasdf");
		heroStats[i][0] = heroStats[i][6];
		heroStats[i][1] = heroStats[i][7];
	}

	boolean enterMap(String s) {
		messageBox2.queue.removeAllElements();
		GameScreen.hideScene = false;
		actionCount = 0;
		messageBox2.setMode(4);

		cameraY = 0;
		cameraX = 0;

		releaseResources2();

		hasCutInSeen = false;
		hasEvent = false;
		backgroundImage2 = null;

		if (!GameScreen.isRecordLoaded) {
			offsetY = 0;
			offsetX = 0;
		}
		cheatEnabled = false;
		actionCount = 0;
		canRide = true;

		currentText = GameState.mapName;
		actors.addElement(player);

		if (map == null)
			map = new MapView("/map" + s, 240, 320, true);
		else
			map.load("/map" + s, false);

		player.refresh();
		
		if (canRide && GameScreen.flyCheat) {
			System.out.println(" 开飞机~~~");
			setFlyCheat(true);
		}

		messageBox2.setMode(3);
		GameScreen.isRecordLoaded = false;

		return true;
	}

	public void keyPressed(int i) {
		InputHelper.onKeyDown(i);
		InputHelper.update();
	}

	public void keyReleased(int i) {
		isExiting = true;
		lastKey = i;
		if (state2 == 3)
			charIndex2 = 0;
	}

	public static boolean isFirePressed() {
		if (InputHelper.isPressed(9, true) && (!autoFight || state2 == 126)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean allEnemiesDead() {
		if (InputHelper.isPressed(10, true) && (!autoFight || state2 == 126))
			return true;
		else
			return false;
	}

	public static boolean isMenuPressed() {
		if ((isFirePressed()) || InputHelper.isPressed(4, true) || InputHelper.isPressed(16, true)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isUpPressed() {
		if ((InputHelper.isPressed(0, true) || InputHelper.isPressed(13, true)) && !autoFight) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isDownPressed() {
		if ((InputHelper.isPressed(1, true) || InputHelper.isPressed(19, true)) && !autoFight) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isLeftPressed() {
		if ((InputHelper.isPressed(2, true) || InputHelper.isPressed(15, true)) && !autoFight) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isRightPressed() {
		if ((InputHelper.isPressed(3, true) || InputHelper.isPressed(17, true)) && !autoFight) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isCancelPressed() {
		if (InputHelper.isPressed(20, true) && !autoFight)
			return true;
		else
			return false;
	}

}

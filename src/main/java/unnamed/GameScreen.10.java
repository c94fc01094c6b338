package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {
	boolean paused2 = false;
	
	static byte lastState;
	public static byte state2 = -1;
	
	static String menuLabels2[];
	int frameCount = 0;
	
	static int scrollOffset2;
	public static boolean needsRedraw = false;
	
	int cursor = 0;
	static byte battleState = 0;
	
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	TextRenderer itemPanel;
	
	byte direction;
	byte speed = 1;
	
	static byte keyState;

	int hudState;
	//内部alpha值越小，颜色越淡，ARGB
	static int overlayColor = 0x88000000;
	static int colorB = 0x88ffe37c;
	
	int cursorRow;
	int timer;
	
	static int count2 = 0;
	
	boolean inputLocked;
	int charIndex2;

	String[] menuItems;

	private boolean dirty;
	
	static int[] boundSkills = new int[2];
	static int[] boundItems = new int[2];
	
	public static int frameDelay = 40;
	public static int focus = 0;

	int mapWidth;
	
	static Vector activeSprites = new Vector();
	public static Random random = new Random();
	static String[] itemNames2;
	
	static int[][] heroStats = new int[4][11];

	int coins;
	
	static byte heroIndex;
	
	static byte[][] equipSlots = new byte[4][6];

	byte[] candidateItems;
	static int[] itemCounts;
	
	GameState messageBox2;
	
	CombatData playerData;
	
	static Vector heroes = new Vector();
	
	static Image backgroundImage3;

	static String cardNames[] = {
		"丁舒升",
		"轻狂书生",
		"清风飞雪",
		"清风揽月"
	};
	static Panel equipMenu2;
	//背包
	static Panel confirmMenu;
	int dragStartX;
	int dragStartY;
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
	public static int bossIndex = 0;
	//文本
	public static TextRenderer loadingText;
	
	//金币数值文本
	static int coinInput = 0;
	static String coinText = "0";
	
	int bindSlot;
	int bindItemSlot;
	//表示数组的位置下标，当下的角色
	static int focusRole = 1;

	public static byte[] findUsableItems() {
		byte[] buffer = new byte[itemCounts.length];
		int len = 0;
		int index = 0;
		byte[] b;
		for(index = 0; index < itemCounts.length; index++) {
			if(calcSkillDamage(index, 2) > 3 && calcSkillDamage(index, 2) < 8 && itemCounts[index] > 0) {
				buffer[len++] = (byte) index;
			}
		}
		
		if(len > 0) {
			b = new byte[len];
			for(index = 0; index < len; ++index) {
				b[index] = buffer[index];
			}
		}else {
			b = null;
		}
		
		return b;
	}
	//0123456789
	public static int drawNumber(Graphics g, Image img, long num, int x, int y, int align) {
		if(num < 0) {
			num = 0;
		}
		int len = img.getWidth()/10;
		int h = img.getHeight();
		int count = 1;
		long pos2 = 1;
		long[] posx = new long[2];
		posx[0] = num;
		posx[1] = pos2;
		while(posx[0] > 9) {
			count++;
			posx[0] = posx[0] / 10;
			posx[1] *= 10;
		}
		
		for(int index = 0; index < count; index++) {
			if(index == 0) {
				drawClippedImage(g, img, x, y, (int) posx[0]*len, 0, len, h);
			}else {
				posx[1] =posx[1] / 10;
				drawClippedImage(g, img, x + len * index, y, (int)((num/posx[1])%10L*len), 0, len, h);
			}
		}
		
		return count*len;
	}
	
	void update() {
		// 使用系统接收读取按键
		if(count2 == 0) {
			if(!focused) {
				if(scrollOffset2 == 3 && keyState == 0 && isMenuPressed()) {
					openSkillMenu();
					state2 = 18;
				}
				if(isLeftPressed()) {
					keyState = (byte) (keyState == 0 ? 2 : --keyState);
				}else if(isRightPressed()) {
					keyState = (byte) (keyState == 2 ? 0 : ++keyState);
				}else if(isMenuPressed() && keyState != 0){
					focused = true;
				}else if(allEnemiesDead()) {
					openSkillMenu();
					state2 = 18;
					// the stored value swaps between a start time and an elapsed time
					for(int m = 0; m < activeSprites.size(); m++) {
						Actor actor = (Actor) activeSprites.elementAt(m);
						actor.timeMark = System.currentTimeMillis() - actor.timeMark;
					}
				}
			}else {
				if(allEnemiesDead()) {
					battleTick = 0;
					if(buttonDown) {
						buttonDown = false;
					}else {
						focused = false;
					}
				}
				switch(keyState) {
				case 1:
					//充值界面
					if(!buttonDown) {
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
									messageBox2.showMessage("位数超过限额！", 0, true, false);
								}
							}
						}
						if (KeyInput.isKeyPressed(22, true)) {
							coinText = "0";
						}
						if(isMenuPressed()) {
							buttonDown = true;
						}
					}else {
						if(isLeftPressed()) {
							buttonFocus = buttonFocus > 0 ? --buttonFocus : 1;
						}
						if(isRightPressed()) {
							buttonFocus = buttonFocus < 1 ? ++buttonFocus : 0;
						}
						if(isMenuPressed()) {
							switch (buttonFocus) {
							case 0:
								if (coinInput <= coins && coinInput > 0) {
									messageBox2.addGold(-coinInput, false);
									messageBox2.addPoints(coinInput / 5, false);
									buttonDown = false;
									buttonFocus = 0;
									coinInput = 0;
									messageBox2.showMessage("兑换成功！", 0, true, false);
								} else if (coinInput == 0) {
									buttonDown = false;
									buttonFocus = 0;
									messageBox2.showMessage("您还未输入数值！", 0, true, false);
								} else {
									messageBox2.showMessage("兑换金额超过所有金币！",
											0, true, false);
								}
								coinText = "0";
								break;
							case 1:
								coinInput = 0;
								coinText = "0";
								focused = false;
								buttonDown = false;
								buttonFocus = 0;
								break;
							}
						}
					}
					break;
				case 2:
					if(isUpPressed()) {
						battleTick = battleTick == 0 ? 5 : --battleTick;
					}else if(isDownPressed()) {
						battleTick = battleTick == 5 ? 0 : ++battleTick;
					}else if(isMenuPressed()) {
						switch(battleTick) {
						case 0:
							openSkillMenu();
							state2 = 18;
							for(int m = 0; m < activeSprites.size(); m++) {
								Actor actor = (Actor) activeSprites.elementAt(m);
								actor.timeMark = System.currentTimeMillis() - actor.timeMark;
							}
							break;
						case 1:
							showLoadMenu();
							break;
						case 2:
							showSaveSelect();
							for(int m = 0; m < activeSprites.size(); m++) {
								Actor actor = (Actor) activeSprites.elementAt(m);
								actor.timeMark = System.currentTimeMillis() - actor.timeMark;
							}
							break;
						case 3:
							showSoundMenu();
							break;
						case 4:
							menuItems = splitLines(introTexts[0], 135);
							cursorRow = 0;
							inputLocked = false;
							charIndex2 = 0;
							state2 = 4;
							dirty = false;
							break;
						case 5:
							lastState = state2;
							state2 = 39;
							break;
						}
					}
					break;
				}
			}
		}else if(count2 == 1) {
			if(!focused) {
				if(isLeftPressed()) {
					keyState = (byte) (keyState == 0 ? 5 : --keyState);
					updateMenuState();
				}else if(isRightPressed()) {
					keyState = (byte) (keyState == 5 ? 0 : ++keyState);
					updateMenuState();
				}else if(isMenuPressed() && keyState != 0){
					focused = true;
					updateMenuState();
				}else if(allEnemiesDead()) {
					openSkillMenu();
					state2 = 18;
					for(int m = 0; m < activeSprites.size(); m++) {
						Actor actor = (Actor) activeSprites.elementAt(m);
						actor.timeMark = System.currentTimeMillis() - actor.timeMark;
					}
				}
				switch(keyState) {
					case 0:
					case 1:
					case 2:
						if(KeyInput.isKeyPressed(11, true)) {
							System.out.println("换角色"+((PartyMember) heroes.elementAt(heroIndex)).heroId);
							heroIndex++;
							if(heroIndex == heroes.size()) {
								heroIndex = 0;
							}
						}
						break;
				}
			}else {
				if(allEnemiesDead()) {
					if(buttonDown) {
						if(inPick) {
							inPick = false;
						}else {
							buttonDown = false;
						}
					}else {
						focused = false;
						switch(keyState) {
							case 1:
								equipSlot = 0;
								break;
							case 3:
								dragStartX = 0;
								dragStartY = 0;
								break;
							case 5:
								battleTick = 0;
								break;
						}
					}
				}
				switch(keyState) {
					case 1:
						if(!buttonDown) {
							if(isUpPressed()) {
								equipSlot = equipSlot < 1 ? 3 : --equipSlot;
								updateMenuState();
							}
							if(isDownPressed()) {
								equipSlot = equipSlot > 2 ? 0 : ++equipSlot;
								updateMenuState();
							}
							if(isMenuPressed()) {
								buttonDown = true;
								updateMenuState();
							}
						}else {
							if(inPick) {
								int optionCount = candidateItems!=null ? 3 : 2;
								if(isUpPressed()) {
									equipChoice = equipChoice < 1 ? optionCount - 1 : --equipChoice;
								}
								if(isDownPressed()) {
									equipChoice = equipChoice > optionCount - 2 ? 0 : ++equipChoice;
								}
								if(isMenuPressed()) {
									inPick = false;
									int heroId = ((PartyMember) heroes.elementAt(heroIndex)).heroId;
									
									switch (equipChoice) {
										case 0:
											if(candidateItems!=null) {
												if(heroStats[heroId][8] >= calcSkillDamage(candidateItems[equipMenu2.selectedIndex], 6)) {
													//若要替换装备就去掉装备
													if(equipSlots[heroId][equipSlot] != -1) {
														applyItemBonus(heroId, equipSlots[heroId][equipSlot], -1);
														equipSlots[heroId][equipSlot] = -1;
													}	
													//装备对应的物品
													applyItemBonus(heroId, equipSlots[heroId][equipSlot], equipMenu2.selectedIndex);
													equipSlots[heroId][equipSlot] = candidateItems[equipMenu2.selectedIndex];
													//添加装备加成后
													applyItemBonus(heroId, candidateItems[equipMenu2.selectedIndex], 1);
													
												}else {
													messageBox2.showMessage("等级不足无法装备", 0, true, false);
												}
											}else {
												if(equipSlots[heroId][equipSlot] != -1) {
													applyItemBonus(heroId, equipSlots[heroId][equipSlot], -1);
													equipSlots[heroId][equipSlot] = -1;
												}else if(equipSlots[heroId][equipSlot] != -1) {
													applyItemBonus(heroId, equipSlots[heroId][equipSlot], -1);
													equipSlots[heroId][equipSlot] = -1;
												}else {
													messageBox2.showMessage("无装备可卸下", 0, true, false);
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
													messageBox2.showMessage("无装备可卸下", 0, true, false);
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
									candidateItems = listEquipment(equipSlot);
									//重新赋值
									if(candidateItems != null) {
										String[] filteredEquipment = new String[candidateItems.length];
										for (int i = 0; i < filteredEquipment.length; i++) {
											filteredEquipment[i] = itemNames2[candidateItems[i]];
										}
										equipMenu2.setItems(null, filteredEquipment, 24, 22, 4, 1, 75, 2);
									}else {
										equipMenu2.setItems(null, new String[]{"无装备"}, 24, 22, 4, 1, 75, 2);
									}
								}
							}else {
								equipMenu2.updateSelection();
								updateMenuState();
								if(isMenuPressed()) {
									inPick = true;
									equipChoice = 0;
								}
							}
						}
						break;
					case 2:
						int hNum1 = ((PartyMember) heroes.elementAt(heroIndex)).heroId;
						if(!buttonDown) {
							if(isUpPressed()) {
								if(choiceIndex == 0) {
									choiceCount = playerData.skillCounts[hNum1]/2;
								}else if(choiceIndex % 2 == 0 && choiceCount >= 0){
									choiceCount--;
								}
								choiceIndex--;
								choiceIndex = choiceIndex < 0 ? (int) playerData.skillCounts[hNum1] : choiceIndex;
								updateMenuState();
							}else if(isDownPressed()) {
								if(choiceIndex == playerData.skillCounts[hNum1]) {
									choiceCount = 0;
								}else if((choiceIndex+1) % 2 == 0) {
									choiceCount++;
								}
								choiceIndex++;
								choiceIndex = choiceIndex > playerData.skillCounts[hNum1] ? 0 : choiceIndex;
								updateMenuState();
							}
							if(isMenuPressed() && hNum1 == focusRole) {
								buttonDown = true;
							}
						}else {
							if(isMenuPressed()) {
								byte num = playerData.skillTable[hNum1][choiceIndex];
								switch(bindSlot) {
									case 0:
										boundSkills[0] = num;
										messageBox2.showMessage("技能绑定成功", 0, true, false);
										break;
									case 1:
										boundSkills[1] = num;
										messageBox2.showMessage("技能绑定成功", 0, true, false);
										break;
								}
								buttonDown = false;
							}
							if(allEnemiesDead()) {
								buttonDown = false;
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
						if(!buttonDown) {
							if(isDownPressed()) {
								dragStartY = dragStartY < 1 ? ++dragStartY : 0;
							}
							if(isUpPressed()) {
								dragStartY = dragStartY > 0 ? --dragStartY : 1;
							}
							if(isRightPressed()) {
								dragStartX = dragStartX < 4 ?  ++dragStartX : 0;
							}
							if(isLeftPressed()) {
								dragStartX = dragStartX > 0 ?  --dragStartX : 4;
							}
							if(isMenuPressed()) {
								int z = dragStartY * 5 + dragStartX;
								byte[] bagItems = getCurrentActor();
								if(bagItems != null && z <= bagItems.length - 1 && itemCounts[bagItems[z]] > 0) {
									if(calcSkillDamage(bagItems[z], 2) == 8) {
										messageBox2.showMessage("任务物品不能使用！", 0, true, false);
										break;
									}
									buttonDown = true;
									String[] s = new String[heroes.size()];
									for (int i = 0; i < heroes.size(); i++) {
										s[i] = cardNames[((PartyMember) heroes.elementAt(i)).heroId];
									}
									confirmMenu.setItems(null, s, 5, 5, 1, 1, 5, 50);
								}else {
									messageBox2.showMessage("当前包格为空！", 0, true, false);
								}
							}
						}else {
							if(inPick) {
								confirmMenu.updateCursor();
								if(isMenuPressed()) {
									
									int hNo = ((PartyMember) heroes.elementAt(heroIndex)).heroId;
									byte[] bagItems = getCurrentActor();
									byte y = bagItems[dragStartY * 5 + dragStartX];
									
									if(bagItems != null) {
										getSkillValue(hNo, y);
										inPick = false;
										buttonDown = false;
										bindItemSlot = 0;
										updateMenuState();
										messageBox2.showMessage(cardNames[hNo]+"使用了"+itemNames2[y], 0, true, false);
									}else {
										messageBox2.showMessage("穷人，包里没有道具可以吃了。", 0, true, false);
									}
								}
							}else {
								if(isMenuPressed()) {
									byte selectedItem = getCurrentActor()[dragStartY * 5 + dragStartX];
									switch(bindItemSlot) {
										case 0:
											boundItems[0] = selectedItem;
											messageBox2.showMessage("物品绑定成功", 0, true, false);
											buttonDown = false;
											break;
										case 1:
											boundItems[1] = selectedItem;
											messageBox2.showMessage("物品绑定成功", 0, true, false);
											buttonDown = false;
											break;
										case 2:
											inPick = true;
											break;
										case 3:
											buttonDown = false;
											bindItemSlot = 0;
											break;
									}
								}
								if(allEnemiesDead()) {
									buttonDown = false;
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
						if(isUpPressed()) {
							optionIndex = optionIndex == 0 ? 1 : --optionIndex;
						}else if(isDownPressed()) {
							optionIndex = optionIndex == 1 ? 0 : ++optionIndex;
						}else if(isMenuPressed()) {
							buttonDown = true;
							switch(optionIndex) {
								case 0:
									firstRun = true;
									updateMenuState();
									break;
								case 1:
									firstRun = false;
									updateMenuState();
									break;
							}
							equipMenu2.updateSelection();
						}
						break;
					case 5:
						if(isUpPressed()) {
							battleTick = battleTick == 0 ? 5 : --battleTick;
						}else if(isDownPressed()) {
							battleTick = battleTick == 5 ? 0 : ++battleTick;
						}else if(isMenuPressed()) {
							switch(battleTick) {
							case 0:
								state2 = 18;
								exitBattleLater();
								break;
							case 1:
								openSkillMenu();
								state2 = 18;
								for(int m = 0; m < activeSprites.size(); m++) {
									Actor actor = (Actor) activeSprites.elementAt(m);
									actor.timeMark = System.currentTimeMillis() - actor.timeMark;
								}
								break;
							case 2:
								showLoadMenu();
								break;
							case 3:
								showSaveSelect();
								for(int m = 0; m < activeSprites.size(); m++) {
									Actor actor = (Actor) activeSprites.elementAt(m);
									actor.timeMark = System.currentTimeMillis() - actor.timeMark;
								}
								break;
							case 4:
								showSoundMenu();
								break;
							case 5:
								lastState = state2;
								state2 = 39;
								break;
							}
						}
						break;
				}
			}
		}
	}

	public static void pickRandomTip(){
		bossIndex = Math.abs(random.nextInt()%helpTexts.length);
		loadingText = null;
		loadingText = new TextRenderer(helpTexts[bossIndex], 200, 150, smallFont.getHeight(), 1, smallFont);
	}
	
	void drawPanel(Graphics g, int s, int s2) {
		Graphics g2 = g;
		Image texId = backgroundImage3;
		int panelX = s;
		int panelY = s2;
		int anchor = 0;
		
		Painter.drawImage(g2, texId, panelX, panelY, anchor);
		
		drawTiledPanel(g, s+8,s2+ 62, 165, 180);
		
		drawIconBar(g2, panelX + 28, panelY + 4);
		
		drawRageBar(g, 0, 320, 240);
	}

}

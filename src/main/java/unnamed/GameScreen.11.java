package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {

    // current menu tab
    static byte keyState;

    // overlay colors
    static int bgColor = 0;           // black
    static int overlayColor = 0x88000000; // semi-transparent black
    static int textColor = 0x00FFFFFF;    // white
    static int highlightColor = 0x00FFFF00; // yellow

    // character stats [charId][statIndex]
    static int[][] heroStats = new int[4][11];

    // [charId][value, limit]
    static long[][] heroExp = new long[4][2];

    // equipment slots [charId][slot]
    // slot: 0=weapon, 1=armor, 2=accessory, 3=boots
    static byte[][] equipSlots = new byte[4][6];

    // ===== field =============================================
    boolean paused2 = false;
    public static byte state2 = -1;
    static String[] menuLabels2;
    public final static Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    TextRenderer itemPanel;

    // arrays
    // item names
    static String[] itemNames2;
    static String[] itemDescs;

    // party members
    static Vector heroes = new Vector();

    // ---- image resources ----
    static Image attributeItemImage;
    static Image borderEdge;
    static Image menuBgImage;
    static Image barImage2;
    static Image fontImage;
    static Image footerImage;
    static Image iconBase;
    static Image iconBar;
    static Image arrowImage;

    static Image iconBook;
    static Image iconBow;
    static Image iconStaff;
    static Image barImage;
    static Image menuImage;
    static Image gridImage;
    static Image cursorImage;
    static Image corn1Image;

    // base panel top-left coordinates
    static int panelX = 25;

    static int panelY = 75;

    // -- equipment menu state --
    static Panel equipMenu2;
    static Panel heroMenu;
    int dragStartX;
    int dragStartY;

    static TextRenderer currentDialog;
    static int animTimer = 0;
    static int actionIndex2 = 0;
    static boolean focused = false;
    static boolean buttonDown = false;
    static boolean inPick = false;
    static boolean firstRun = true;

    static int equipSlot = 0;
    static int equipChoice = 0;

    int itemIndex;
    int itemCount;

    int cameraX2;
    int cursor2;
    int animFrame3;
    static int count2 = 0;
    int mapWidth;

    // item counts by item id
    static int[] itemCounts;


    static int[] availableCounts;
    int coins;

    static byte heroIndex;

    byte[] candidateItems;

    public static String[] mainQuestTitles;
    public static String[] mainQuestDescs;
    public static String[] activeMainQuests;
    public static String[] mission2Names;
    public static String[] armorNames;
    public static String[] activeSideQuests;
    public static int[] bagCounts; // main quest state per quest; nonzero ones are listed
    public static int[] bestTimes; // side quest state per quest; nonzero ones are listed

    int bindSlot;

    int bindItemSlot;

    // ---- shared helpers ------------------------------------------------

    /**
     * Fills a panel with the background tile and draws mirrored border strips
     * on its left and right edges.
     */
    void drawTiledPanel(Graphics g, int px, int py, int pw, int ph) {
        int hInner = pw - 2 * borderEdge.getWidth();
        int innerTileW = menuBgImage.getWidth();
        int innerTileH = menuBgImage.getHeight();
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

// ---- GUI --------------------------------------------------------------

    /**
     * Draw selected party member stats.
     */
    public void drawHeroStats(Graphics g) {
        int cid = ((PartyMember) (heroes.elementAt(heroIndex))).heroId;

        for (int i = 0; i < 9; i++) {
            Painter.drawImage(g, barImage2, panelX + 28, panelY + 50 + i * 20, 0);
        }
        Painter.drawImage(g, attributeItemImage, panelX + 32, panelY + 52, 0);
        int lineH = drawNumber(g, fontImage, heroStats[cid][0], panelX + 60, panelY + 53, 5);
        Painter.drawRegion(g, fontImage, 70, 0, 7, 10, 0, panelX + 60 + lineH, panelY + 53);
        drawNumber(g, fontImage, heroStats[cid][6], panelX + 60 + lineH + 7, panelY + 53, 5);
        lineH = drawNumber(g, fontImage, heroStats[cid][1], panelX + 60, panelY + 73, 5);
        Painter.drawRegion(g, fontImage, 70, 0, 7, 10, 0, panelX + 60 + lineH, panelY + 73);
        drawNumber(g, fontImage, heroStats[cid][7], panelX + 60 + lineH + 7, panelY + 73, 5);
        lineH = drawNumber(g, fontImage, heroExp[cid][0], panelX + 60, panelY + 93, 5);
        Painter.drawRegion(g, fontImage, 70, 0, 7, 10, 0, panelX + 60 + lineH, panelY + 93);
        drawNumber(g, fontImage, heroExp[cid][1], panelX + 60 + lineH + 7, panelY + 93, 5);
        drawNumber(g, fontImage, heroStats[cid][2], panelX + 60, panelY + 113, 5);
        drawNumber(g, fontImage, heroStats[cid][9], panelX + 60, panelY + 133, 5);
        drawNumber(g, fontImage, heroStats[cid][3], panelX + 60, panelY + 153, 5);
        drawNumber(g, fontImage, heroStats[cid][10], panelX + 60, panelY + 173, 5);
        drawNumber(g, fontImage, heroStats[cid][4], panelX + 60, panelY + 193, 5);
        Painter.drawImage(g, footerImage, panelX + 32, panelY + 212, 0);
        if (StatusIcon.shown) {
            Painter.drawRegion(g, barImage, 0, barImage.getHeight() / 5 * StatusIcon.frame, barImage.getWidth(), barImage.getHeight() / 5, 0, panelX + 112, panelY + 212);
        }

    }

    /**
     * Draws the tab bar with the current tab highlighted.
     */
    private void drawIconBar(Graphics g, int x, int y) {

        Painter.drawImage(g, iconBase, x, y, 0);
        Painter.drawRegion(g, iconBar, keyState * 22, 0, 14, 14, 0, x + keyState * 22, y);
    }

    /**
     * Draws the banner above a panel, with the title frame of the current tab.
     */
    private void drawRageBar(Graphics g, int x, int y, int width) {

        Painter.drawImage(g, iconBow, x + (width >> 1) - iconBow.getWidth(), y - iconBow.getHeight(), 0);
        Painter.drawImage(g, iconBow, x + (width >> 1), y - iconBow.getHeight(), 2);
        Painter.drawRegion(g, iconBook, 0, 0, (iconBook.getWidth() >> 1), iconBook.getHeight(), 0, x, y - iconBook.getHeight());
        Painter.drawRegion(g, iconBook, (iconBook.getWidth() >> 1), 0, (iconBook.getWidth() >> 1), iconBook.getHeight(), 0, x + width - (iconBook.getWidth() >> 1), y - iconBook.getHeight());
        int staffHeight = iconStaff.getHeight() / 6;

        Painter.drawRegion(g, iconStaff, 0, keyState * staffHeight, iconStaff.getWidth(), staffHeight, 0, x + (width >> 1) - (iconStaff.getWidth() >> 1), y - (staffHeight));

    }

    /**
     * Render the equipment menu panel.
     */
    public void drawEquipMenu(Graphics g) {

        String[] equipLabels = {"武器", "防具", "饰品", "战靴"};
        int cid = ((PartyMember) (heroes.elementAt(heroIndex))).heroId;

        // --- slot labels (always 4 visible) ---
        drawPanel(g, panelX + 23, panelY + 108, 136, 112, true);

        for (int i = 0; i < 4; i++) {
            Painter.drawImage(g, barImage2, panelX + 28, panelY + 115 + i * 26, 0);
            Painter.drawText(g, equipLabels[i], panelX + 35, panelY + 115 + i * 26, -1, 0);
            if (focused && equipSlot == i) {
                drawPanel(g, panelX + 26, panelY + 110 + i * 26, barImage2.getWidth() + 4, 26, false);
                candidateItems = findUsableItems(equipSlot);
            }

            String s = "";
            if (equipSlots[cid][i] != -1) {
                s = itemNames2[equipSlots[cid][i]];
            } else {
                s = "无装备";
            }
            g.setClip(panelX + 23, panelY + 93, 136, 132);

            Painter.drawText(g, s, panelX + 95, panelY + 115 + i * 26, -1, 0);
        }


        if (buttonDown) {
            g.setClip(panelX + 23, panelY + 60, 136, 165);
            g.setColor(0x0037362B);
            g.fillRect(panelX + 23, panelY + 60, 136, 165);
            drawPanel(g, panelX + 23, panelY + 60, 136, 70, true);
            Painter.drawImage(g, arrowImage, (240 - arrowImage.getHeight()) >> 1, panelY + 130, 5);
            for (int i = 0; i < 3; i++) {

                Painter.drawImage(g, barImage2, panelX + 28, panelY + 148 + i * 25, 0);

                if (candidateItems == null || equipMenu2.scrollTop + i > candidateItems.length - 1) {
                    continue;
                }


                if (equipMenu2.hasFocus && i == equipMenu2.selected - equipMenu2.scrollTop) {
                    drawPanel(g, panelX + 23, panelY + 143 + i * 25, 136, 26, false);
                }
                int id = availableCounts[candidateItems[equipMenu2.scrollTop + i]];
                g.setClip(panelX + 23, panelY + 137 + i * 26, 136, 26);
                g.setColor(0xffffff);
                g.drawString(Integer.toString(id), panelX + 130, panelY + 148 + i * 26, 20);
            }
            Painter.drawImage(g, arrowImage, (240 - arrowImage.getHeight()) >> 1, panelY + 221, 6);


            if (focused) {
                equipMenu2.hasFocus = true;
            } else {
                equipMenu2.hasFocus = false;
            }
            equipMenu2.dirty = true;
            equipMenu2.layout();
            if (candidateItems != null) {
                equipMenu2.visibleRows = candidateItems.length > 3 ? 3 : candidateItems.length;
            }
            equipMenu2.rowHeight = 25;
            equipMenu2.x = panelX + 30;
            equipMenu2.y = panelY + 146;
            equipMenu2.align = 0;
            equipMenu2.width = 90;
            equipMenu2.paint(g);


            currentDialog.drawText(currentDialog.text, 110, 60, smallFont.getHeight(), 1, smallFont, false);
            g.setColor(0xEDECAB);
            currentDialog.flush();
            currentDialog.render(g, 67, 143, 0xEDECAB, bgColor, false);


        } else if (focused) {

            drawPanel(g, panelX + 23, panelY + 50, 136, 54, true);

            if (equipSlots[cid][equipSlot] != -1) {
                currentDialog.drawText(itemDescs[equipSlots[cid][equipSlot]], 116, 48, smallFont.getHeight(), 1, smallFont, false);
                g.setColor(0xEDECAB);
                currentDialog.flush();
                currentDialog.render(g, 65, 129, 0xEDECAB, bgColor, false);
            }

        }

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

    // ---- menu drawing --------------------------------------------------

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
        byte[] activeItems = getCurrentActor();
        if (activeItems != null) {
        	 for (int i = 0; i < activeItems.length; i++) {
                 Painter.drawRegion(g, gridImage, ((activeItems[i] - 48) % 5) * 20, ((activeItems[i] - 48) / 5) * 20, 20, 20, 0,
                         panelX+35 + (i % 5) * 23 , panelY+43 + (i / 5) * 23);
                 drawNumber(g, fontImage, itemCounts[activeItems[i]], panelX+35 + (i % 5) * 23 , panelY+53 + (i / 5) * 23, 4);
             }	
        }
       
        if (focused) {
            Painter.drawImage(g, cursorImage, panelX+33 + (dragStartX) * 23, panelY+41 + (dragStartY) * 23, 0);
        }
        int index = (dragStartY * 5 + dragStartX);
        // Info box - item description
        if (activeItems != null && focused) {
            if (index < activeItems.length) {
                currentDialog.drawText(itemDescs[activeItems[index]], 120, 95, smallFont.getHeight(), 1, smallFont);
                g.setColor(0xEDECAB);
                currentDialog.flush();
                currentDialog.render(g, 62, 190, 0xEDECAB, bgColor, false);
            }

        }
        if (buttonDown) {
            String[] inputs = { "绑定到7", "绑定到9", "使用", "取消" };
            drawPanel(g, 82, 120, 80, 110, true);
            g.setClip(87, 120, 70, 120);
            for (int i = 0; i < inputs.length; i++) {
                g.setColor(0xffffff);
                if (i == bindItemSlot) {
                    g.setColor(highlightColor);
                }
                g.drawString(inputs[i], 120, 130 + 20 * i, 17);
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
            heroIndex = (byte) heroMenu.selected;
            heroMenu.layout();
            heroMenu.visibleRows = 3;
            heroMenu.x = px + 45;
            heroMenu.y = py + 15;
            heroMenu.align = -2;
            heroMenu.width = 90;
            heroMenu.draw(g);

            // Selected member's HP and MP
            int cid = ((PartyMember) (heroes.elementAt(heroIndex))).heroId;
            g.setClip(px, py-2, pw+5, ph+3);

            g.setColor(200, 200, 30);
            g.drawString("生命：" + heroStats[cid][0] + "/" + heroStats[cid][6], panelX + 35, panelY+100+7+heroMenu.getLineHeight(), 20);
            g.drawString("魔法：" + heroStats[cid][1] + "/" + heroStats[cid][7], panelX + 35, panelY+100+5+heroMenu.getLineHeight() + smallFont.getHeight(), 20);
        }

    }

    /**
     * Render the quest log panel.
     */
    public void drawQuestMenu(Graphics g) {
        // Top: quest type switcher
        if (buttonDown) {
            Painter.drawImage(g, arrowImage, panelX + 40, panelY + 34, 0);
            Painter.drawImage(g, arrowImage, panelX + 127, panelY + 34, 2);

            g.setClip(panelX + 54, panelY + 30, 120, 100);
            if (firstRun) {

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
                Painter.drawImage(g, barImage2, panelX + 28, panelY + 170 + i * 22, 0);
            }

            // Bottom arrow
            Painter.drawImage(g, arrowImage, (240 - arrowImage.getHeight()) >> 1, panelY + 211, 6);
            // Quest detail description

            equipMenu2.hasFocus = true;
            if (firstRun) {
                if (activeMainQuests != null) {
                    currentDialog.drawText(activeMainQuests[equipMenu2.selected], 160, 97, smallFont.getHeight(), 1, smallFont, false);
                } else {
                    currentDialog.drawText("没有任务", 160, 97, smallFont.getHeight(), 1, smallFont);
                }

            } else {
                if (activeSideQuests != null) {
                    currentDialog.drawText(activeSideQuests[equipMenu2.selected], 160, 97, smallFont.getHeight(), 1, smallFont, false);
                } else {
                    currentDialog.drawText("没有任务", 160, 102, smallFont.getHeight(), 1, smallFont);
                }

            }

            equipMenu2.rowHeight = 22;
            equipMenu2.dirty = true;
            equipMenu2.layout();
            equipMenu2.visibleRows = 2;
            equipMenu2.x = panelX + 30;
            equipMenu2.y = panelY + 170;
            equipMenu2.align = -2;
            equipMenu2.width = 80;
            equipMenu2.paint(g);

            g.setColor(255, 236, 151);
            currentDialog.drawText(currentDialog.text, 100, 75, smallFont.getHeight(), 1, smallFont);
            currentDialog.flush();
            currentDialog.render(g, panelX + 35, panelY + 65, 0xEDECAB, bgColor, true);

        } else {
            if (focused) {
                drawPanel(g, panelX + 24, panelY + 79 + actionIndex2 * 28, 135, 25, false);
            }

            for (int i = 0; i < 2; i++) {
                Painter.drawImage(g, barImage2, panelX + 28, panelY + 83 + i * 28, 0);
            }

            g.setClip(panelX + 53, panelY + 82, 140, 100);
            Painter.drawText(g, "主线任务", (panelX + 54), (panelY + 83), -1, 0);
            Painter.drawText(g, "支线任务", (panelX + 54), (panelY + 111), -1, 0);

        }

    }

    /**
     * Draws the six-entry option list.
     */
    public void drawSkillMenu2(Graphics g) {

        int menuH = menuImage.getHeight() / 7;
        int index[] = {0, 1, 2, 3, 4, 6};
        for (int i = 0; i < 6; i++) {
            Painter.drawImage(g, barImage2, panelX + 28, panelY + 45 + i * 28, 0);
            Painter.drawRegion(g, menuImage, 0, index[i] * menuH, menuImage.getWidth(), menuH, 0, panelX + 60, panelY + 47 + i * 28);
        }
        if (focused) {
            drawPanel(g, panelX + 24, panelY + 41 + animTimer * 28, 135, 25, false);
        }
    }

    // ---- key handling mode switch --------------------------------------

    /**
     * Update GUI state based on current menu tab.
     */
    void updateMenuState() {

        switch (keyState) {
            case 1:
                if (!buttonDown) {

                    int cid = ((PartyMember) (heroes.elementAt(heroIndex))).heroId;

                    if (equipSlots[cid][equipSlot] != -1) {
                        currentDialog.drawText(itemDescs[equipSlots[cid][equipSlot]], 70, 50, smallFont.getHeight(), 1, smallFont);
                    } else {
                        currentDialog.drawText(" ", 70, 50, smallFont.getHeight(), 1, smallFont);
                    }
                   
                    candidateItems = findUsableItems(equipSlot);


                    if (candidateItems != null) {
                        String[] data = new String[candidateItems.length];
                        for (int i = 0; i < data.length; i++) {
                            data[i] = itemNames2[candidateItems[i]];

                        }
                        equipMenu2.setItems(null, data, 15, panelY + 102, 2, 1, 78, 2);
                    } else {
                    	String[] data = new String[1];
                    	data[0]="无装备";
                        equipMenu2.setItems(null, data, 15, panelY + 102, 2, 1, 78, 2);
                    }
                }
                if (buttonDown) {
                    candidateItems = findUsableItems(equipSlot);
                    if (candidateItems != null) {
                        currentDialog.drawText(itemDescs[candidateItems[equipMenu2.selected]], 70, 50, smallFont.getHeight(), 1, smallFont);
                    }

                }
                itemIndex = 0;
                itemCount = 0;
                break;
            case 2:
            	dragStartX=0;
            	dragStartY=0;
                break;

            case 3:
                actionIndex2 = 0;
                itemIndex = 0;
                itemCount = 0;
                byte itemType[] = getCurrentActor();
                if (itemType != null) {
                    // Display item list
                    String[] data = new String[itemType.length];
                    for (int i = 0; i < data.length; i++) {
                        data[i] = itemNames2[itemType[i]];

                    }
                    equipMenu2.setItems(null, data, 15, panelY + 102, 4, 1, 78, 2);

                } else {
                    String[] data = new String[1];
                    data[0] = "没有道具";
                    equipMenu2.setItems(null, data, 15, panelY + 102, 2, 1, 78, 2);

                }
                currentDialog.drawText("   ", 70, 50, smallFont.getHeight(), 1, smallFont);

                break;
            case 4: {
            	dragStartX=0;
            	dragStartY=0;
                activeSideQuests = null;
                if (firstRun) {
                    //get number of main quests
                    int k = 0;
                    for (int i = 0; i < bagCounts.length; i++) {
                        if (bagCounts[i] != 0) {
                            k++;
                        }
                    }
                    if (k == 0) {
                        String[] data = new String[1];
                        data[0] = "没有任务";
                        equipMenu2.setItems(null, data, 22, 5, 7, 1, 80, 0);
                    } else {
                        //get list of main quests
                        String[] data = new String[k];
                        k = 0;
                        for (int i = 0; i < bagCounts.length; i++) {
                            if (bagCounts[i] == 1) {
                                data[k] = mainQuestTitles[i];
                                k++;
                            }
                            if (bagCounts[i] == 2) {
                                data[k] = mainQuestTitles[i];
                                k++;
                            }
                        }
                        //get descriptions of the listed main quests
                        activeMainQuests = null;
                        activeMainQuests = new String[k];
                        k = 0;
                        for (int i = 0; i < bagCounts.length; i++) {
                            if (bagCounts[i] != 0) {
                                activeMainQuests[k] = mainQuestDescs[i];
                                k++;
                            }
                        }
                        equipMenu2.setItems(null, data, 22, 5, 7, 1, 80, 0);
                        equipMenu2.selected = k - 1;
                        equipMenu2.reset();

                    }
                    //side quest
                } else {
                    //get number of side quests
                    int k = 0;
                    for (int i = 0; i < bestTimes.length; i++) {
                        if (bestTimes[i] != 0) {
                            k++;
                        }
                    }
                    if (k == 0) {
                        String[] data = new String[1];
                        data[0] = "没有任务";
                        equipMenu2.setItems(null, data, 22, 5, 7, 1, 80, 0);
                    } else {
                        //get list of side quests
                        String[] data = new String[k];
                        k = 0;
                        for (int i = 0; i < bestTimes.length; i++) {
                            if (bestTimes[i] == 1) {
                                data[k] = mission2Names[i];
                                k++;
                            }
                            if (bestTimes[i] == 2) {
                                data[k] = mission2Names[i];
                                k++;
                            }
                        }
                        //get descriptions of the listed side quests
                        activeSideQuests = null;
                        activeSideQuests = new String[k];
                        k = 0;
                        for (int i = 0; i < bestTimes.length; i++) {
                            if (bestTimes[i] != 0) {
                                activeSideQuests[k] = armorNames[i];
                                k++;
                            }
                        }
                        equipMenu2.setItems(null, data, 22, 5, 7, 1, 80, 0);
                        equipMenu2.selected = k - 1;
                        equipMenu2.reset();

                    }
                }
            }
            break;

            case 5:
                actionIndex2 = 0;
                animTimer = 0;
                break;
            default:
                break;
        }
    }

}

/*
 * Drives the shop and the SMS mall through GameScreen state numbers. open builds the buy/sell menu
 * and enters 109. showItems then fills the shared GameScreen.shopItemIds/shopPrices arrays and the
 * list menu, and enters 112. In the SMS mall, openSms enters 114, openProduct enters 115, and
 * confirmSms picks a bossState and enters the confirmation page 110. State is kept in GameScreen
 * statics and screen fields, not in this class.
 */
package unnamed;

/**
 * 商店（GameScreen.shop）：109 买/卖选择，112 货物列表与数量框，111 详情（文件中无处打开）。
 * 列表第 i 行的物品号放在 GameScreen.shopItemIds[i]，单价放在 GameScreen.shopPrices[i]。
 * 买价为物品表第 5 列，卖价为其一半。
 */
public class MapLayer {
    GameScreen screen;
    /** 109：买/卖 */
    Menu2 modeMenu;
    /** 112：货物列表 */
    Menu2 itemMenu;
    /** 111：详情菜单 */
    Menu2 detailMenu;
    /** 0 买，1 卖 */
    int mode;
    /** 数量框打开时的列表行 */
    int selectedItem;
    /** 店主的货物（物品号） */
    int[] goods;
    /** 装备店（卖装备）或道具店（卖道具） */
    boolean equipShop;

    public MapLayer(GameScreen screen) {
        this.screen = screen;
        // Menu2.screen is static, so every menu's confirm key reports to this screen from now on.
        Menu2.screen = screen;
    }

    /** 脚本打开商店：goods 为出售的物品号；首件是装备则为装备店。进入状态 109 */
    void open(int[] goods) {
        this.goods = goods;
        // The shop type is decided by the first item alone: types 0..3 make an equipment shop.
        // goods must hold at least one entry.
        equipShop = GameScreen.getItemStat(goods[0], 2) <= 3;
        modeMenu = new Menu2(null, equipShop ? GameScreen.equipMenuItems : GameScreen.itemMenuItems, 0, 0, 2, 1, 120);
        modeMenu.framed = true;
        modeMenu.center();
        modeMenu.layout();
        itemMenu = null;
        detailMenu = null;
        mode = 0;
        GameScreen.quantityDialogOpen = false;
        GameScreen.buyCount = 0;
        GameScreen.screenState = 109;
    }

    static int price(int id) {
        return GameScreen.getItemStat(id, 5);
    }

    boolean sellable(int id) {
        int type = GameScreen.getItemStat(id, 2);
        // An equipment shop buys back types 0..3; an item shop buys every type above 3 except 8.
        return equipShop ? type <= 3 : type > 3 && type != 8;
    }

    /** 按 mode 重建货物列表；从 109 进入时转到 112 */
    void showItems() {
        int n = 0;
        if (mode == 0) {
            for (int i = 0; i < goods.length; i++) {
                GameScreen.shopItemIds[n] = (byte) goods[i];
                GameScreen.shopPrices[n++] = price(goods[i]);
            }
        } else {
            // Refreshes availableCounts first, so the sell list reflects current holdings.
            screen.countAvailableItems();
            for (int id = 0; id < GameScreen.itemCounts.length; id++) {
                if (GameScreen.availableCounts[id] > 0 && sellable(id)) {
                    GameScreen.shopItemIds[n] = (byte) id;
                    // Integer halving, for example a buy price of 75 sells for 37.
                    GameScreen.shopPrices[n++] = price(id) / 2;
                }
            }
        }
        itemMenu = null;
        // With nothing to list, itemMenu stays null and the state is unchanged. The message
        // appears only when coming from the buy/sell choice.
        if (n == 0) {
            if (GameScreen.screenState == 109) {
                screen.scriptEngine.showMessage("没有可卖的物品", 0, true, false);
            }
            return;
        }
        String[] labels = new String[n];
        for (int i = 0; i < n; i++) {
            int id = GameScreen.shopItemIds[i];
            labels[i] = GameScreen.itemNames2[id]
                    + (mode == 0 ? "" : "×" + GameScreen.availableCounts[id]) + "  " + GameScreen.shopPrices[i];
        }
        itemMenu = new Menu2(null, labels, 30, 24, 7, 1, 180);
        itemMenu.framed = true;
        itemMenu.layout();
        GameScreen.quantityDialogOpen = false;
        // When rebuilding from 112, for example after a trade, the state is left as it is.
        if (GameScreen.screenState == 109) {
            GameScreen.screenState = 112;
        }
    }

    /** 短信商城 114（GameScreen.equipMenu）：行号即 shopCategory，第 9 行为遇敌开关；0 行回到地图 */
    void openSms() {
        String[] labels = { "返回游戏", "战斗经验加倍", "战斗金钱加倍", "即时存档", "战力加倍", "全员升2级",
                "《骑士》幸福大礼包", "顶级魔石", "木板2块", screen.cheatEnabled ? "遇敌开关(已开启)" : "遇敌开关(已关闭)", "20000G" };
        screen.equipMenu = new Menu2(null, labels, 0, 0, labels.length, 1, 160);
        screen.equipMenu.framed = true;
        screen.equipMenu.center();
        screen.equipMenu.layout();
        GameScreen.screenState = 114;
    }

    /** 114 的确认：打开该商品的子菜单 115（购买/说明/返回） */
    void openProduct(int choice) {
        // Row 0 closes the mall and returns to state 18.
        if (choice == 0) {
            screen.equipMenu = null;
            GameScreen.screenState = 18;
            return;
        }
        screen.shopCategory = choice;
        String[] items = GameScreen.shopActions;
        // Row 7 shows its own product list. Row 9 with hasSaveFlag shows a toggle menu whose label
        // follows cheatEnabled.
        if (choice == 7) {
            items = GameScreen.elementShopTexts;
        } else if (choice == 9 && screen.hasSaveFlag) {
            items = new String[] { screen.cheatEnabled ? "关闭遇敌开关" : "开启遇敌开关", "说明", "返回" };
        }
        screen.helpMenu2 = new Menu2(null, items, 0, 0, items.length, 1, 120);
        screen.helpMenu2.framed = true;
        screen.helpMenu2.center();
        screen.helpMenu2.layout();
        screen.playerName = "每条短信资费1元";
        GameScreen.screenState = 115;
    }

    /** 115 的购买行：按商品定 bossState，进入确认页 110 */
    void confirmSms(int row) {
        int c = screen.shopCategory;
        // The last two rows (description, back) are ignored here, as is the whole toggle menu of
        // row 9.
        if (row >= screen.helpMenu2.items.length - 2 || c == 9 && screen.hasSaveFlag) {
            return;
        }
        // Base bossState per category, plus the chosen row. For example, category 7 row 2 gives 10
        // + 2 = 12.
        int[] first = { 0, 0, 2, 4, 5, 7, 8, 10, 16, 17, 18 };
        int s = first[c] + row;
        // These categories step to the next state once their effect is already active. For
        // example, category 1 with bossPhase > 0 gives 0 + 0 + 1 = 1.
        if (c == 1 && screen.bossPhase > 0 || c == 2 && screen.anchorYOffset > 0 || c == 4 && GameScreen.attackScale > 0) {
            s++;
        }
        screen.bossState = (byte) s;
        String name = c == 7 ? screen.helpMenu2.items[row] : "购买" + screen.equipMenu.items[c];
        screen.dialogLines2 = GameScreen.wrapText("发送一条短信" + name + "。" + screen.defaultName, 200);
        screen.lineStep = 1;
        screen.fxCount = 0;
        // Starting scroll line so the last page is shown. With fontHeight 16, (276 - 32) / 16 + 1
        // = 16 lines fit, so 20 wrapped lines start at 4.
        screen.fxY = Math.max(0, screen.dialogLines2.length - ((276 - 2 * GameScreen.fontHeight) / GameScreen.fontHeight + 1));
        GameScreen.screenState = 110;
    }
}

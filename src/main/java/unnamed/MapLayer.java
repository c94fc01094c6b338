package unnamed;

/**
 * 商店（GameScreen.mapView）：109 买/卖选择，112 货物列表与数量框，111 详情（文件中无处打开）。
 * 列表第 i 行的物品号放在 GameScreen.availableKeys[i]，单价放在 GameScreen.costPerLevel[i]。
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
        Menu2.screen = screen;
    }

    /** 脚本打开商店：goods 为出售的物品号；首件是装备则为装备店。进入状态 109 */
    void open(int[] goods) {
        this.goods = goods;
        equipShop = GameScreen.getItemStat(goods[0], 2) <= 3;
        modeMenu = new Menu2(null, equipShop ? GameScreen.equipMenuItems : GameScreen.itemMenuItems, 0, 0, 2, 1, 120);
        modeMenu.framed = true;
        modeMenu.center();
        modeMenu.layout();
        itemMenu = null;
        detailMenu = null;
        mode = 0;
        GameScreen.bookOpen = false;
        GameScreen.buyCount = 0;
        GameScreen.state2 = 109;
    }

    static int price(int id) {
        return GameScreen.getItemStat(id, 5);
    }

    boolean sellable(int id) {
        int type = GameScreen.getItemStat(id, 2);
        return equipShop ? type <= 3 : type > 3 && type != 8;
    }

    /** 按 mode 重建货物列表；从 109 进入时转到 112 */
    void showItems() {
        int n = 0;
        if (mode == 0) {
            for (int i = 0; i < goods.length; i++) {
                GameScreen.availableKeys[n] = (byte) goods[i];
                GameScreen.costPerLevel[n++] = price(goods[i]);
            }
        } else {
            screen.updateActiveSkill();
            for (int id = 0; id < GameScreen.itemCounts.length; id++) {
                if (GameScreen.availableCounts[id] > 0 && sellable(id)) {
                    GameScreen.availableKeys[n] = (byte) id;
                    GameScreen.costPerLevel[n++] = price(id) / 2;
                }
            }
        }
        itemMenu = null;
        if (n == 0) {
            if (GameScreen.state2 == 109) {
                screen.messageBox2.showMessage("没有可卖的物品", 0, true, false);
            }
            return;
        }
        String[] labels = new String[n];
        for (int i = 0; i < n; i++) {
            int id = GameScreen.availableKeys[i];
            labels[i] = GameScreen.itemNames2[id]
                    + (mode == 0 ? "" : "×" + GameScreen.availableCounts[id]) + "  " + GameScreen.costPerLevel[i];
        }
        itemMenu = new Menu2(null, labels, 30, 24, 7, 1, 180);
        itemMenu.framed = true;
        itemMenu.layout();
        GameScreen.bookOpen = false;
        if (GameScreen.state2 == 109) {
            GameScreen.state2 = 112;
        }
    }
}

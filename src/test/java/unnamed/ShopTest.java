/*
 * Drives the village shop keeper and the SMS shop by key presses on a running game; each test
 * starts a new game and enters the village world directly. Helpers walk by holding a direction key
 * until a position or a blocking NPC is reached, click through dialogue until the map is idle, and
 * read the current message box. The shop tests check gold and item counts after buying and
 * selling. SMS purchases depend on the static ServerClient.succeed flag, which is false unless a
 * test sets it; game statics are shared across tests, so any test that sets it must restore it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** The 新手村 shop keeper (109/112) and the SMS shop (114/115/110/124) of a new game, by keys. */
public class ShopTest {
    /**
     * Set by toVillage so that stop can end this test's game even when an assertion fails midway.
     */
    GameDriver d;

    /** Stops this test's game thread and clears the map's statics (actors, script) as going back to the title does. */
    @After
    public void stop() throws Exception {
        // Null when toVillage failed before a game was started, so there is nothing to stop.
        if (d != null) d.stop();
    }

    /** New game by keys, then into 灵恸 the way the helmet script does, until the map is idle. */
    GameDriver toVillage() throws Exception {
        d = GameDriver.toTitle(GameDriver.RIGHT_SOFT);
        // OK with the title cursor on row 0 starts the new game; settle then clicks away the
        // opening dialogue.
        d.press(GameDriver.OK);
        settle(d);
        // Enters the second world without walking to the helmet; the assertion below checks that
        // world 1 was reached.
        d.screen.enterGameWorld();
        settle(d);
        assertEquals(1, d.screen.world);
        return d;
    }

    /** Clicks through dialogue, tips and story pages until the player is free on the map. */
    static void settle(GameDriver d) throws Exception {
        // Polls every 100 ms for up to 150 rounds, about 15 seconds, pressing whichever key
        // advances the current screen until state 18 with mode 5 shows the map is idle.
        for (int i = 0; i < 150; i++) {
            Thread.sleep(100);
            int s = GameScreen.screenState;
            if (s == 18 && BattleView.mode == 5) return;
            // States 10, 27 and 11 advance with OK, and states 24 to 26 and 7 with right soft; any
            // other state is simply waited out.
            if (s == 10 || s == 27 || s == 11) d.press(GameDriver.OK);
            else if (s >= 24 && s <= 26 || s == 7) d.press(GameDriver.RIGHT_SOFT);
        }
        fail("not back on the map: state " + GameScreen.screenState);
    }

    /** Holds a direction key until the player's x reaches x (npc null) or the named NPC blocks the way. */
    static void walk(GameDriver d, int key, int x, String npc) throws Exception {
        d.screen.keyPressed(key);
        // Gives up after eight seconds without failing, so callers check blockerName afterwards.
        long end = System.currentTimeMillis() + 8000;
        // With npc null, only the x target counts; with an NPC given, x is ignored, which is why
        // callers pass 0.
        while (System.currentTimeMillis() < end && (npc == null ? GameScreen.player.x < x : !npc.equals(d.screen.blockerName)))
            Thread.sleep(10);
        d.screen.keyReleased(key);
        // Gives the game thread time to see the release before the next key is pressed.
        Thread.sleep(100);
    }

    /** Walks to an NPC and talks: OK, then OK through the dialogue. */
    static void talkTo(GameDriver d, String npc) throws Exception {
        if (npc.equals("商人")) { // above the chief, then right, then down onto the keeper (the pond is south of him)
            d.screen.keyPressed(GameDriver.UP);
            // Walks up until y is 60 or less, giving up after 800 waits of 10 ms.
            for (int i = 0; i < 800 && GameScreen.player.y > 60; i++) Thread.sleep(10);
            d.screen.keyReleased(GameDriver.UP);
            Thread.sleep(100);
            walk(d, GameDriver.RIGHT, 300, null);
            walk(d, GameDriver.DOWN, 0, npc);
        } else {
            walk(d, GameDriver.DOWN, 0, npc);
        }
        // The message carries the state and position, so a walk that ended short of the NPC shows
        // where it stopped.
        assertEquals("state " + GameScreen.screenState + " at " + GameScreen.player.x + "," + GameScreen.player.y, npc, d.screen.blockerName);
        d.press(GameDriver.OK);
        // Presses OK up to ten more times while state 10 lasts, leaving whatever the NPC opens
        // next, such as a shop, for the caller to wait for.
        for (int i = 0; i < 10 && GameScreen.screenState == 10; i++) d.press(GameDriver.OK);
    }

    /**
     * Returns the joined message lines only while state 11 is up, and otherwise the state number,
     * so a failed assertEquals shows which screen was reached instead.
     */
    static String message() {
        return GameScreen.screenState == 11 ? String.join("", GameScreen.dialogLines) : "state " + GameScreen.screenState;
    }

    @Test
    public void keeperBuysWithLeftRightQuantity() throws Exception {
        toVillage();
        talkTo(d, "商人");
        d.waitState(109, 2000);
        assertArrayEquals(new String[] {"购买道具", "卖出道具"}, d.screen.shop.modeMenu.items);
        // Adds 200 gold; buying two of item 48 must leave 100, so each costs 50.
        d.screen.scriptEngine.addGold(200, false);
        int have = GameScreen.itemCounts[48];
        d.press(GameDriver.OK);
        d.waitState(112, 1000);
        d.press(GameDriver.OK);
        assertTrue(GameScreen.quantityDialogOpen);
        // Three rights and then one left must leave the quantity at 2.
        d.press(GameDriver.RIGHT);
        d.press(GameDriver.RIGHT);
        d.press(GameDriver.RIGHT);
        d.press(GameDriver.LEFT);
        assertEquals(2, GameScreen.buyCount);
        d.press(GameDriver.OK);
        assertEquals("购买成功！", message());
        assertEquals(100, d.screen.coins);
        assertEquals(have + 2, GameScreen.itemCounts[48]);
        d.press(GameDriver.OK);
        d.waitState(112, 1000);
        d.press(GameDriver.RIGHT_SOFT);
        d.waitState(109, 1000);
        d.press(GameDriver.RIGHT_SOFT);
        d.waitState(18, 1000);

        // a shop line of more than eight goods lists them all
        d.screen.scriptEngine.command("shop 0 4 5 9 13 17 21 25 29");
        d.waitState(109, 1000);
        d.press(GameDriver.OK);
        d.waitState(112, 1000);
        assertEquals(9, d.screen.shop.itemMenu.items.length);
        d.press(GameDriver.RIGHT_SOFT);
        d.press(GameDriver.RIGHT_SOFT);
        d.waitState(18, 1000);
    }

    @Test
    public void keeperBuysBackAtHalfPrice() throws Exception {
        toVillage();
        // Puts two of item 48 in the bag, which becomes the ceiling for the sell quantity below.
        d.screen.scriptEngine.addItem(48, 2, false);
        talkTo(d, "商人");
        d.waitState(109, 2000);
        // Down selects the second mode, 卖出道具, which is why shop.mode must read 1.
        d.press(GameDriver.DOWN);
        d.press(GameDriver.OK);
        d.waitState(112, 1000);
        assertEquals(1, d.screen.shop.mode);
        assertEquals(48, GameScreen.shopItemIds[d.screen.shop.itemMenu.selected]);
        d.press(GameDriver.OK);
        d.press(GameDriver.RIGHT);
        d.press(GameDriver.RIGHT);
        d.press(GameDriver.RIGHT);
        assertEquals("no more than the bag holds", 2, GameScreen.buyCount);
        // Left brings the quantity from 2 to 1; selling one yields 25 gold, half the 50 that each
        // one costs in the buy test.
        d.press(GameDriver.LEFT);
        d.press(GameDriver.OK);
        assertEquals("卖出成功！", message());
        assertEquals(25, d.screen.coins);
        assertEquals(1, GameScreen.itemCounts[48]);
        d.press(GameDriver.OK);
        d.waitState(112, 1000);
        d.press(GameDriver.RIGHT_SOFT);
        d.press(GameDriver.RIGHT_SOFT);
        d.waitState(18, 1000);
    }

    /** Right cannot raise the quantity beyond the money: "真遗憾，钱不够", nothing bought. */
    @Test
    public void tooLittleMoneyBuysNothing() throws Exception {
        toVillage();
        talkTo(d, "商人");
        d.waitState(109, 2000);
        // Gold is added after the keeper's menu has opened; 100 is not enough for even one of item
        // 50, which two downs select.
        d.screen.scriptEngine.addGold(100, false);
        d.press(GameDriver.OK);
        d.waitState(112, 1000);
        d.press(GameDriver.DOWN);
        d.press(GameDriver.DOWN);
        assertEquals(50, GameScreen.shopItemIds[d.screen.shop.itemMenu.selected]);
        d.press(GameDriver.OK);
        d.press(GameDriver.RIGHT);
        // Gives the refusal message time to appear before buyCount and the text are read.
        Thread.sleep(200);
        assertEquals(0, GameScreen.buyCount);
        assertTrue(message(), message().startsWith("真遗憾，钱不够"));
        d.press(GameDriver.OK);
        d.waitState(112, 1000);
        d.press(GameDriver.OK);
        assertEquals(100, d.screen.coins);
        // Nothing changes: gold stays at the 100 that was added, and the bag holds none of item
        // 50.
        assertEquals(0, GameScreen.itemCounts[50]);
    }

    /** 客服 opens the SMS shop; 说明 shows the text; 购买 → 110 → left soft: the stand-in answers unpaid. */
    @Test
    public void smsPurchaseIsRefusedUnpaid() throws Exception {
        toVillage();
        talkTo(d, "客服");
        d.waitState(114, 2000);
        // Row 9 of the service menu shows the encounter switch as off in a new game.
        assertEquals("遇敌开关(已关闭)", d.screen.equipMenu.items[9]);
        d.press(GameDriver.DOWN);
        d.press(GameDriver.OK);
        d.waitState(115, 1000);
        // Category 1's second entry shows its description; the row above it is then tried as a
        // purchase.
        assertEquals(1, d.screen.shopCategory);
        d.press(GameDriver.DOWN);
        d.press(GameDriver.OK);
        assertEquals("发送一条短信将战斗获得的经验值调整为初始设定值的2倍！", message());
        d.press(GameDriver.OK);
        d.waitState(115, 1000);
        d.press(GameDriver.UP);
        d.press(GameDriver.OK);
        d.waitState(110, 1000);
        assertTrue(String.join("", d.screen.dialogLines2).contains("信息费1元"));
        // Left soft confirms the send; with ServerClient.succeed false the purchase reports
        // failure, and bossPhase stays at 0.
        d.press(GameDriver.LEFT_SOFT);
        assertEquals("发送失败,请重试！", message());
        assertEquals(0, d.screen.bossPhase);
        d.press(GameDriver.OK);
        d.waitState(18, 1000);
        Thread.sleep(300);
        // Mode 5 after the message means the map is idle again.
        assertEquals(5, BattleView.mode);
    }

    /** Only a test's own call makes the stand-in pay: 20000G, then the encounter switch, which then toggles. */
    @Test
    public void smsPurchaseGrantedWhenTheTestPays() throws Exception {
        toVillage();
        // Set before any purchase and reset in finally, because the flag is static and would
        // otherwise make later sends succeed.
        ServerClient.succeed = true;
        try {
            talkTo(d, "客服");
            d.waitState(114, 2000);
            d.press(GameDriver.UP);
            d.press(GameDriver.OK);
            d.waitState(115, 1000);
            // One press up leads to category 10, whose purchase must leave coins at exactly 20000
            // after a new game's zero.
            assertEquals(10, d.screen.shopCategory);
            d.press(GameDriver.OK);
            d.waitState(110, 1000);
            d.press(GameDriver.LEFT_SOFT);
            d.waitState(18, 1000);
            assertEquals(20000, d.screen.coins);

            talkTo(d, "客服");
            d.waitState(114, 2000);
            d.press(GameDriver.UP);
            d.press(GameDriver.UP);
            d.press(GameDriver.OK);
            d.waitState(115, 1000);
            d.press(GameDriver.OK);
            d.waitState(110, 1000);
            d.press(GameDriver.LEFT_SOFT);
            d.waitState(18, 1000);
            // The encounter switch purchase, two rows up, is recorded in hasSaveFlag.
            assertTrue(d.screen.hasSaveFlag);

            // 全员升2级 raises the party's heroes, and past level 40 no attribute is zeroed
            int[] hero = GameScreen.heroStats[1], real = GameScreen.heroStats[0].clone();
            // Index 8 holds hero 1's level, as the check from 45 to 47 shows; it is set past 40 so
            // the raise crosses that level, and the magic values are kept to check that neither
            // drops.
            hero[8] = 45;
            int magic = hero[9], magicDefence = hero[10];
            talkTo(d, "客服");
            d.waitState(114, 2000);
            for (int i = 0; i < 5; i++) d.press(GameDriver.DOWN);
            d.press(GameDriver.OK);
            d.waitState(115, 1000);
            d.press(GameDriver.OK);
            d.waitState(110, 1000);
            d.press(GameDriver.LEFT_SOFT);
            assertEquals("全角色等级提升2级，请继续游戏", message());
            assertEquals(47, hero[8]);
            assertTrue(hero[9] >= magic && hero[10] >= magicDefence);
            // Hero 0's stats, cloned before the purchase, must come through unchanged.
            assertArrayEquals("丁舒升 is not in the party", real, GameScreen.heroStats[0]);
            d.press(GameDriver.OK);
            d.waitState(18, 1000);
        } finally {
            // Restored even when an assertion fails, so the rest of this test and later tests see
            // failed sends.
            ServerClient.succeed = false;
        }
        talkTo(d, "客服");
        d.waitState(114, 2000);
        d.press(GameDriver.UP);
        d.press(GameDriver.UP);
        d.press(GameDriver.OK);
        d.waitState(115, 1000);
        // Although succeed is false again, the bought switch now offers 开启遇敌开关 and toggles on with
        // a single OK, with no send.
        assertEquals("开启遇敌开关", d.screen.helpMenu2.items[0]);
        d.press(GameDriver.OK);
        d.waitState(114, 1000);
        assertTrue(d.screen.cheatEnabled);
        assertEquals("遇敌开关(已开启)", d.screen.equipMenu.items[9]);
        d.press(GameDriver.RIGHT_SOFT);
        d.waitState(18, 1000);
    }
}

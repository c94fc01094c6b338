/*
 * Drives the game's menus through a headless MIDlet, one MIDlet per test, all in one JVM, so each
 * test first ends the previous run and resets the statics it left behind. Tests start from
 * `toTitle`, reach the map with `settle`, and then press real key codes, checking statics on
 * `GameScreen` and the state it reports. The save test also reads and writes MIDP record stores
 * directly to carry a save from one MIDlet to the next.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class MenuTest {
    /**
     * Holds the driver of the last started MIDlet so the next `toTitle` can end its game thread;
     * static fields outlive the MIDlet in the shared JVM.
     */
    static GameDriver last;

    /** Ends the MIDlet a previous test left running and puts back the statics its start relies on. */
    static GameDriver toTitle() throws Exception {
        if (last != null) {
            // The thread is given up to 5 s to end; the statics are reset even if it is still
            // running after that.
            last.screen.exitReady = true;
            last.screen.gameThread.join(5000);
            // These assignments set the startup values the new MIDlet's launch expects: screen
            // state -1, intro playing, logo at frame 0, no actors, battle view mode 5.
            GameScreen.screenState = -1;
            GameScreen.introPlaying = true;
            GameScreen.logoFrameIndex = 0;
            GameScreen.actors.removeAllElements();
            BattleView.mode = 5;
        }
        last = GameDriver.toTitle(GameDriver.RIGHT_SOFT);
        return last;
    }

    /** Answers dialogue, tips, popups and story pages until the player walks the map again. */
    static void settle(GameDriver d) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Each 100 ms pass presses at most one key, since the two state sets are disjoint; any
        // other state just waits for the game to move on.
        while (!(GameScreen.screenState == 18 && BattleView.mode == 5)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no map, screenState " + GameScreen.screenState);
            int s = GameScreen.screenState;
            if (s == 10 || s == 27 || s == 11) d.press(GameDriver.OK);
            if (s == 24 || s == 25 || s == 26 || s == 7) d.press(GameDriver.RIGHT_SOFT);
            Thread.sleep(100);
        }
    }

    static GameDriver newGame() throws Exception {
        GameDriver d = toTitle();
        d.press(GameDriver.OK);
        settle(d);
        return d;
    }

    /** A new game entered into 灵恸 the way the helmet script does. */
    static GameDriver inLingtong() throws Exception {
        GameDriver d = newGame();
        // Called directly rather than by walking to the helmet, then settled again because
        // entering shows its own story pages and tips.
        d.screen.enterGameWorld();
        settle(d);
        return d;
    }

    static void keys(GameDriver d, int... k) throws Exception {
        for (int i = 0; i < k.length; i++) d.press(k[i]);
    }

    static void digits(GameDriver d, String s) throws Exception {
        // Each character becomes key code 48 + n, the code of that digit key, so "50" presses 53
        // then 48; a non-digit character would send some other code.
        for (int i = 0; i < s.length(); i++) d.digit(s.charAt(i) - '0');
    }

    /** Waits for the popup and closes it with OK. */
    static void popup(GameDriver d, String text) throws Exception {
        d.waitState(11, 2000);
        // Only the popup's first line is compared.
        assertEquals(text, GameScreen.dialogLines[0]);
        d.press(GameDriver.OK);
        // Closing may take a few frames: up to 100 × 20 ms = 2 s before the assertion fails.
        for (int i = 0; i < 100 && GameScreen.screenState == 11; i++) Thread.sleep(20);
        assertTrue(GameScreen.screenState != 11);
    }

    static final int L = GameDriver.LEFT, R = GameDriver.RIGHT, U = GameDriver.UP, D = GameDriver.DOWN,
            OK = GameDriver.OK, LS = GameDriver.LEFT_SOFT, RS = GameDriver.RIGHT_SOFT;

    /** Real world: quest note, girls tab, and the 5:1 exchange of 灵恸币 with its error messages. */
    @Test
    public void realWorldQuestNoteAndExchange() throws Exception {
        GameDriver d = newGame();
        GameScreen g = d.screen;
        d.press(RS);
        d.waitState(8, 2000);
        assertEquals("戴上家里的游戏头盔，进入灵恸世界。", GameScreen.activeMainQuests[0]);
        d.press(RS);
        d.waitState(18, 2000);

        // The expected 950 below implies the new game starts with no coins: 0 + 1000 − 50 = 950,
        // and 50 coins at 5:1 add 10 to the real-world money.
        g.scriptEngine.addGold(1000, false);
        int money = g.realWorldMoney;
        d.press(LS);
        d.waitState(7, 2000);
        assertEquals(0, GameScreen.menuTab);
        keys(d, R, OK);
        assertTrue(g.focused);
        digits(d, "50");
        keys(d, OK, OK);
        popup(d, "兑换成功！");
        assertEquals(950, g.coins);
        assertEquals(money + 10, g.realWorldMoney);

        // Confirming with an empty field gives the no-value popup, and 2000 is more than the 950
        // held, so both leave the coins unchanged.
        keys(d, OK, OK);
        popup(d, "您还未输入数值！");
        digits(d, "2000");
        keys(d, OK, OK);
        popup(d, "兑换金额超过所有金币！");
        assertEquals(950, g.coins);
        d.press(RS);
        // The popup comes up during entry, after too many digits, without an OK; the star key then
        // leaves the field reading "0".
        digits(d, "123456789");
        popup(d, "位数超过限额！");
        d.press(GameDriver.STAR);
        assertEquals("0", g.coinText);
        keys(d, RS, RS);
        d.waitState(18, 2000);
    }

    /** 灵恸 menu: status and key 0, equip/unequip, skill binding, potion use and item binding, quest list. */
    @Test
    public void lingtongStatusEquipSkillsItemsQuests() throws Exception {
        GameDriver d = inLingtong();
        GameScreen g = d.screen;
        g.scriptEngine.addItem(0, 1, false);
        g.scriptEngine.addItem(4, 1, false);
        for (int weapon = 5; weapon < 40; weapon += 4) g.scriptEngine.addItem(weapon, 1, false); // a list longer than eight
        g.scriptEngine.addItem(48, 2, false);
        g.scriptEngine.addItem(51, 1, false);
        g.battleScene.learnSkill(1, (byte) 0, false);
        HeroData sister = new HeroData();
        sister.heroId = 2;
        GameScreen.heroes.addElement(sister);
        int[] hero = GameScreen.heroStats[1];
        hero[0] = 20;

        d.press(LS);
        d.waitState(7, 2000);
        // With a second hero in the party, key 0 switches the shown hero from index 0 to 1 and
        // back; removing the hero afterwards keeps the later checks on a one-hero party.
        d.digit(0);
        assertEquals(1, GameScreen.heroIndex);
        d.digit(0);
        assertEquals(0, GameScreen.heroIndex);
        GameScreen.heroes.removeElement(sister);

        int attack = hero[2];
        // Equipping item 0 fills slot 0 and adds 5 to the attack stat at index 2; unequipping puts
        // the slot back to -1 and the attack back to its earlier value.
        keys(d, R, OK, OK, OK, OK);
        assertEquals(0, GameScreen.equipSlots[1][0]);
        assertEquals(attack + 5, hero[2]);
        keys(d, OK, OK);
        popup(d, "等级不足无法装备");
        keys(d, OK, D, OK);
        assertEquals(-1, GameScreen.equipSlots[1][0]);
        assertEquals(attack, hero[2]);
        keys(d, OK, D, OK);
        popup(d, "无装备可卸下");
        keys(d, RS, RS);

        keys(d, R, OK, OK, OK);
        popup(d, "技能绑定成功");
        assertEquals(0, g.boundSkills[0]);
        keys(d, RS);

        keys(d, R, OK, OK, D, D, OK, OK);
        popup(d, "轻狂书生使用了小还丹");
        // HP was set to 20 above, so the potion restores 100 here, and one of the two added
        // potions is left.
        assertEquals(120, hero[0]);
        assertEquals(1, GameScreen.itemCounts[48]);
        keys(d, OK, OK);
        popup(d, "物品绑定成功");
        assertEquals(48, g.boundItems[0]);
        keys(d, R, OK);
        popup(d, "任务物品不能使用！");
        keys(d, RS);

        keys(d, R, OK);
        assertEquals("进入灵恸", g.listMenu.items[0]);
        assertEquals("新手村的麻烦", g.listMenu.items[1]);
        keys(d, D, OK);
        assertEquals("没有任务", g.listMenu.items[0]);
    }

    /**
     * Save in 灵恸 to slot 2 (and again, over the confirmation), then load it from 继续游戏 in a fresh
     * GameMidlet. MicroEmulator's Headless forces "--rms memory", whose stores die with the MIDlet: the
     * test carries the save records over to the new MIDlet's store, as a phone's storage would.
     */
    @Test
    public void saveThenLoadInAFreshMidlet() throws Exception {
        GameDriver d = inLingtong();
        GameScreen g = d.screen;
        g.scriptEngine.addItem(0, 1, false);
        g.scriptEngine.addItem(48, 3, false);
        g.scriptEngine.addGold(77, false);
        d.screen.keyPressed(D);
        Thread.sleep(400);
        d.screen.keyReleased(D);
        Thread.sleep(200);
        keys(d, LS, R, OK, OK, OK, OK, RS, RS, RS);
        d.waitState(18, 2000);
        // Read after the key hold and the equip sequence, so the loaded game is checked against
        // the state at save time.
        int x = GameScreen.player.x, y = GameScreen.player.y, attack = GameScreen.heroStats[1][2];

        for (int time = 0; time < 2; time++) {
            keys(d, LS, L, OK, D, D, D, OK);
            d.waitState(6, 2000);
            keys(d, D, OK);
            // The second save to the same slot asks for confirmation; its first item is checked
            // and accepted before the saved popup.
            if (time == 1) {
                assertEquals("确定覆盖存档", g.overwriteMenu.items[0]);
                d.press(OK);
            }
            popup(d, "游戏已保存");
            assertEquals(18, GameScreen.screenState);
        }

        String[] names = {"zongheng0", "zongheng1"};
        byte[][] records = new byte[2][];
        for (int i = 0; i < 2; i++) {
            // Opening with create set to true means an unused slot's store is made empty rather
            // than failing, so its record stays null; record 1 is the first record a new store
            // gets.
            RecordStore rs = RecordStore.openRecordStore(names[i], true);
            if (rs.getNumRecords() > 0) records[i] = rs.getRecord(1);
            rs.closeRecordStore();
        }
        assertNull(records[0]);
        assertNotNull(records[1]);

        d = toTitle();
        g = d.screen;
        // The new MIDlet starts with empty memory stores, so the record added here gets ID 1
        // again, where the load expects it.
        RecordStore rs = RecordStore.openRecordStore(names[1], true);
        rs.addRecord(records[1], 0, records[1].length);
        rs.closeRecordStore();
        // what the first MIDlet left in the statics must come from the save, not stay behind
        GameScreen.world = 0;
        java.util.Arrays.fill(GameScreen.itemCounts, 0);
        java.util.Arrays.fill(GameScreen.equipSlots[1], (byte) -1);
        java.util.Arrays.fill(GameScreen.mainQuestStates, 0);
        GameScreen.heroStats[1][2] = 0;
        GameScreen.player.x = GameScreen.player.y = 0;

        keys(d, R, OK);
        d.waitState(5, 2000);
        assertEquals("存档一： 没有存档", g.loadSlotMenu.items[0]);
        assertTrue(g.loadSlotMenu.items[1].endsWith("新手村"));
        keys(d, D, OK);
        settle(d);
        assertEquals(1, GameScreen.world);
        assertEquals("/village.s", g.mapScript);
        assertEquals(x, GameScreen.player.x);
        assertEquals(y, GameScreen.player.y);
        assertEquals(1, ((HeroData) GameScreen.heroes.elementAt(0)).heroId);
        assertEquals(77, g.coins);
        assertEquals(100, g.realWorldMoney);
        assertEquals(3, GameScreen.itemCounts[48]);
        assertEquals(0, GameScreen.equipSlots[1][0]);
        assertEquals(attack, GameScreen.heroStats[1][2]);
        assertEquals(2, GameScreen.mainQuestStates[0]);
        assertEquals(1, GameScreen.mainQuestStates[1]);
    }

    /** The sound byte in GameSet, once it equals want or after 3 s (starting a MIDI player may be slow) */
    static int gameSet(int want) throws Exception {
        int v = -1;
        // Up to 30 reads 100 ms apart; the last value read is returned even if it differs from
        // want, so the caller's assertEquals reports it.
        for (int i = 0; i < 30 && v != want; i++) {
            // Opened with create set to false, so this throws if the game has not yet written
            // GameSet.
            RecordStore rs = RecordStore.openRecordStore("GameSet", false);
            v = rs.getRecord(1)[0];
            rs.closeRecordStore();
            if (v != want) Thread.sleep(100);
        }
        return v;
    }

    /** 声音设置 on the title and in the system menu writes GameSet; pause and resume; 回主菜单. */
    @Test
    public void soundPauseAndBackToTitle() throws Exception {
        GameDriver d = toTitle();
        GameScreen g = d.screen;
        keys(d, R, R, R, OK);
        d.waitState(33, 2000);
        d.press(R);
        assertEquals(1, GameScreen.soundMode);
        assertEquals(1, gameSet(1));
        assertNotNull(GameScreen.music);
        d.press(L);
        assertEquals(0, gameSet(0));
        assertNull(GameScreen.music);
        d.press(RS);
        d.waitState(1, 2000);

        keys(d, L, L, L, OK);
        settle(d);
        keys(d, LS, L, OK, D, D, D, OK);
        d.waitState(33, 2000);
        d.press(U);
        assertEquals(1, gameSet(1));
        d.press(OK);
        d.waitState(7, 2000);
        keys(d, RS, RS);
        d.waitState(18, 2000);

        // Called the way the platform calls a Canvas that is hidden; the game must stop its music
        // and wait in state 126 until right soft resumes it.
        g.hideNotify();
        d.waitState(126, 2000);
        assertNull(GameScreen.music);
        d.press(RS);
        d.waitState(18, 2000);
        assertNotNull(GameScreen.music);

        // The menu item two rows below the sound setting leads to a confirmation; OK then returns
        // to the title menu in state 1.
        keys(d, LS, L, OK, D, D, D, D, D, OK);
        d.waitState(39, 2000);
        d.press(OK);
        d.waitState(1, 3000);
    }
}

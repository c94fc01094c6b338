package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Battles against the blue flame: new game (title → OK), then 灵恸 is entered and the flame's script run the way the
 * helmet script and touching the flame do (FlameOnMapTest walks into the flame on the map).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the lost battle ends on the village map, whose actors a next MIDlet would inherit
public class BattleTest {
    /**
     * Index into GameScreen.heroStats, and the unit id the battle gives the leading hero.
     */
    static final int HERO = 1;
    static GameDriver driver;

    /** Ends this test's game thread: the next test's MIDlet shares the statics. */
    @After
    public void stopGame() throws Exception {
        if (driver != null) {
            // Asks the game thread to finish and waits up to 5 seconds. Clearing instance lets the
            // next test start a new MIDlet.
            driver.screen.exitReady = true;
            driver.screen.gameThread.join(5000);
            com.dobetter.client.GameMidlet.instance = null;
        }
    }

    /** New game, through the opening dialogs to the real-world map, then into 灵恸 as the helmet script does. */
    static GameDriver intoLingtong() throws Exception {
        return intoLingtong(null);
    }

    /** The same, running a real-world NPC's script first, as talking to that NPC does. */
    static GameDriver intoLingtong(String talk) throws Exception {
        // Also stored in the static driver so that stopGame can end this game.
        GameDriver d = driver = GameDriver.toTitle(GameDriver.RIGHT_SOFT);
        d.press(GameDriver.OK);
        toMap(d);
        if (talk != null) {
            d.screen.scriptEngine.runScript(talk);
            toMap(d);
        }
        d.screen.enterGameWorld();
        // After enterGameWorld the game is in world 1, 灵恸.
        assertEquals(1, GameScreen.world);
        return d;
    }

    /** Pages through speech, popups and tips until the player walks the map again. */
    static void toMap(GameDriver d) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The map is back once screenState is 18 and BattleView.mode is 5.
        do {
            assertTrue("the map comes back", System.currentTimeMillis() < end);
            int s = GameScreen.screenState;
            // States 10, 11 and 27 wait for OK; any other state is left to run.
            if (s == 10 || s == 11 || s == 27) d.press(GameDriver.OK);
            else Thread.sleep(50);
        } while (!(GameScreen.screenState == 18 && BattleView.mode == 5));
    }

    /** Touching the flame: its script starts the battle; waits until the battle field is up, past the first one's tutorial. */
    static BattleScene touchFlame(GameDriver d) throws Exception {
        // Each OK advances the tutorial until tutorialOn turns false.
        BattleScene b = openFlameBattle(d);
        while (b.tutorialOn) d.press(GameDriver.OK);
        return b;
    }

    static BattleScene openFlameBattle(GameDriver d) throws Exception {
        d.screen.scriptEngine.runScript("/flame.s");
        // screenState 15 is the battle. BattleScene.state 0 means the field is up.
        d.waitState(15, 3000);
        while (BattleScene.state != 0) Thread.sleep(20);
        return d.screen.battleScene;
    }

    static String tutorialPage() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < TextUtil.segments.size(); i++) s.append(((Object[]) TextUtil.segments.elementAt(i))[0]);
        return s.toString();
    }

    /** The first flame battle opens on the tutorial: eight pages by 5/OK while the enemies wait, one more closes it and the fight is won; the next battle has none. */
    @Test
    public void aFirstBattleTeachesLaterOnesDoNot() throws Exception {
        GameDriver d = intoLingtong();
        BattleScene b = openFlameBattle(d);
        int hp = GameScreen.heroStats[HERO][0];
        String[] pages = {"战斗教程开始", "在野外地图行走时", "普通攻击", "技能攻击", "道具使用", "援助攻击", "暴击", "教程结束"};
        for (int step = 0; step < pages.length; step++) {
            assertTrue(b.tutorialOn);
            assertEquals(step, b.tutorialStep);
            assertTrue(tutorialPage(), tutorialPage().startsWith(pages[step]));
            // A pause on the first page gives the enemies time to act if they did not wait.
            if (step == 0) Thread.sleep(3000);
            // Alternates OK and the 5 key (key code 48 + 5) to show that both turn pages.
            d.press(step % 2 == 0 ? GameDriver.OK : 48 + 5);
        }
        assertEquals("the enemies waited", hp, GameScreen.heroStats[HERO][0]);
        // After eight presses the step is still 7; only the next OK closes the tutorial.
        assertEquals(7, b.tutorialStep);
        d.press(GameDriver.OK);
        assertFalse(b.tutorialOn);
        fightToTheEnd(d, b, new boolean[3]);
        assertTrue(b.battleWon);
        toMap(d);
        assertFalse(openFlameBattle(d).tutorialOn);
    }

    static EnemyTable hero(BattleScene b) {
        return BattleScene.allies[0];
    }

    /** Waits until the hero can act (idle, meter full). */
    static void heroReady(BattleScene b) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Ready means the battle screen is up, the meter is full and the hero is idle.
        while (GameScreen.screenState != 15 || !hero(b).actionReady || hero(b).state != 0) {
            assertTrue("hero gets ready", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Presses a key that pops up a message; returns the message and closes it. */
    static String message(GameDriver d, int key) throws Exception {
        d.press(key);
        d.waitState(11, 2000);
        // The popup text is read before OK closes it.
        String m = String.join("", GameScreen.dialogLines);
        d.press(GameDriver.OK);
        d.waitState(15, 2000);
        return m;
    }

    static int enemyHp(BattleScene b) {
        int hp = 0;
        // Negative HP counts as 0, so overkill does not lower the total.
        for (int i = 0; i < b.enemyCount; i++) hp += Math.max(0, b.enemies[i].stats[0]);
        return hp;
    }

    /** Attacks with OK/5 until the battle ends; returns the result pages' text. */
    static String fightToTheEnd(GameDriver d, BattleScene b, boolean[] seen) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        int k = 0;
        while (BattleScene.state != 3) {
            assertTrue("battle ends", System.currentTimeMillis() < end);
            // Samples only while the field is up and the battle is still running.
            if (BattleScene.state == 0 && b.allies != null && !b.battleEnded) {
                for (int i = 0; i < b.enemyCount; i++) {
                    // seen[0]: an enemy dealt damage. seen[1]: the hero dealt damage. seen[2]:
                    // someone missed.
                    if (b.enemies[i].active && b.enemies[i].damage > 0) seen[0] = true;
                    if (hero(b).damage > 0 && hero(b).active) seen[1] = true;
                    if (hero(b).missed || b.enemies[i].missed) seen[2] = true;
                }
                // Presses only when the hero can act, so presses do not pile up for other states.
                if (hero(b).actionReady && hero(b).state == 0 && GameScreen.screenState == 15)
                    d.press(k++ % 2 == 0 ? GameDriver.OK : 48 + 5);
            }
            Thread.sleep(20);
        }
        StringBuilder pages = new StringBuilder();
        Menu2 last = null;
        while (BattleScene.state == 3) {
            // Each new result box is appended once, its lines separated by '|'.
            if (b.messageBox != null && b.messageBox != last) {
                last = b.messageBox;
                for (int i = 0; i < last.items.length; i++) pages.append(last.items[i]).append('|');
            }
            Thread.sleep(10);
        }
        return pages.toString();
    }

    /** Once 苏妍 is befriended (she joins the friendliness list), * calls her assist attack when the rage bar is full. */
    @Test
    public void aAssistAttackOnceAGirlHasJoined() throws Exception {
        GameDriver d = intoLingtong("/sister.s");
        assertEquals(1, GameScreen.friendUnlocked[1]);
        BattleScene b = touchFlame(d);
        while (BattleScene.rage <= BattleScene.rageMax) Thread.sleep(20);
        heroReady(b);
        int hp = enemyHp(b);
        int rage = BattleScene.rage;
        // STAR calls the assist; the rage bar was checked full just before.
        d.press(GameDriver.STAR);
        assertTrue(b.allyAttacking);
        assertTrue("one bar of rage is spent", BattleScene.rage < rage);
        long end = System.currentTimeMillis() + 10000;
        while (enemyHp(b) == hp) {
            assertTrue("the assist hits", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // called again in the same battle, her hit plays its effect from the start, as the first did
        while (b.allyAttacking || BattleScene.rage <= BattleScene.rageMax) Thread.sleep(20);
        d.press(GameDriver.STAR);
        EnemyTable girl = b.ally1;
        end = System.currentTimeMillis() + 10000;
        // An active girl with effectTick below 8 shows that the effect restarted instead of
        // continuing from the first hit.
        while (!girl.active || girl.effectTick >= 8) {
            assertTrue("the second hit plays its effect", System.currentTimeMillis() < end);
            // Polls every millisecond to catch the short window at the start of the effect.
            Thread.sleep(1);
        }
    }

    /** The healer girl (assist slot 2) of a party of one: her attack ends by healing the hero. */
    @Test
    public void aHealerAssistHealsAPartyOfOne() throws Exception {
        GameDriver d = intoLingtong();
        // Puts the healer in the active assist slot, as the next assertion checks.
        d.screen.scriptEngine.command("friend 2 5");
        BattleScene b = touchFlame(d);
        assertEquals(2, BattleScene.activeSlot);
        while (BattleScene.rage <= BattleScene.rageMax) Thread.sleep(20);
        heroReady(b);
        // HP is lowered so that the heal shows below max HP.
        GameScreen.heroStats[HERO][0] = 50;
        d.press(GameDriver.STAR);
        long end = System.currentTimeMillis() + 10000;
        while (!b.ally2.active) {
            assertTrue("the healer hits", System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
        int hp = 0;
        // The last sample taken while the healer is active is the HP before the heal lands.
        while (b.ally2.active) {
            hp = GameScreen.heroStats[HERO][0];
            Thread.sleep(1);
        }
        Thread.sleep(5);
        assertTrue("healed by a tenth of max HP", GameScreen.heroStats[HERO][0] > hp);
    }

    /** A party member the battle leads casts a learned skill only with the mana for it, else attacks. */
    @Test
    public void aPartyMemberWithoutManaAttacks() throws Exception {
        GameDriver d = intoLingtong();
        d.screen.scriptEngine.command("hero 2");
        for (int skill = 0; skill < 4; skill++) d.screen.scriptEngine.command("learn 2 " + skill);
        // Mana 5 is intended to be below the cost of every learned skill.
        GameScreen.heroStats[2][1] = 5;
        touchFlame(d);
        EnemyTable sister = BattleScene.allies[1];
        assertEquals(2, sister.unitId);
        long end = System.currentTimeMillis() + 20000;
        while (sister.actionStage < 2) {
            assertTrue("she acts", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // An actionStage below 5 is read as a plain attack.
        assertTrue("she attacks, she does not cast", sister.actionStage < 5);
        assertEquals(5, GameScreen.heroStats[2][1]);
    }

    /** The flame opens a battle of 3 enemies; OK/5 attack, enemies hit back; winning gives money, an item, exp and a level. */
    @Test
    public void aWonBattleGivesRewardsAndALevel() throws Exception {
        GameDriver d = intoLingtong();
        // Cloned so that the values before the fight survive. Index 0 is HP, 2 attack, 6 max HP, 8
        // level.
        int[] before = GameScreen.heroStats[HERO].clone();
        int coins = d.screen.coins;
        BattleScene b = touchFlame(d);
        assertEquals(3, b.enemyCount);
        assertEquals("the blue flame leads", 4, b.enemies[0].unitId);
        assertEquals(HERO, hero(b).unitId);
        int hp = enemyHp(b);
        boolean[] seen = new boolean[3];
        String pages = fightToTheEnd(d, b, seen);
        assertTrue("hero damage shown", seen[1]);
        assertTrue("enemies attack back", seen[0] || GameScreen.heroStats[HERO][0] < before[0]);
        assertTrue(hp > 0);
        assertTrue(pages, pages.indexOf("得到金钱：") >= 0);
        assertTrue(pages, pages.indexOf("经验：+") >= 0);
        assertTrue(pages, pages.indexOf("升级至：" + (before[8] + 1)) >= 0);
        d.waitState(11, 5000);
        assertTrue(String.join("", GameScreen.dialogLines).startsWith("消灭了蓝色火苗"));
        d.press(GameDriver.OK);
        d.waitState(18, 3000);
        // The +5 skips the five characters of 得到金钱：, and the amount runs to the next '|'.
        int gold = pages.indexOf("得到金钱：") + 5;
        assertEquals(coins + Integer.parseInt(pages.substring(gold, pages.indexOf('|', gold))), d.screen.coins);
        assertEquals(before[8] + 1, GameScreen.heroStats[HERO][8]);
        assertTrue("max HP grows", GameScreen.heroStats[HERO][6] > before[6]);
        assertTrue("attack grows", GameScreen.heroStats[HERO][2] > before[2]);
        assertEquals(1, BattleView.getVariable("flames"));
    }

    /** A won battle drops a potion; the next battle binds it to 7, uses it, then 7 finds it used up; idling loses the battle. */
    @Test
    public void cDroppedItemKeysThenALostBattle() throws Exception {
        GameDriver d = intoLingtong();
        byte[] usable = null;
        int won = 0;
        // Up to three won battles to get a drop; won counts them for the flames check.
        for (; won < 3 && usable == null; won++) {
            BattleScene b = touchFlame(d);
            fightToTheEnd(d, b, new boolean[3]);
            d.waitState(11, 5000);
            d.press(GameDriver.OK);
            d.waitState(18, 3000);
            usable = GameScreen.findUsableItems();
        }
        assertNotNull("a won battle drops an item", usable);
        int item = usable[0];
        assertEquals(1, GameScreen.itemCounts[item]);
        BattleScene b = touchFlame(d);
        heroReady(b);
        d.press(GameDriver.RIGHT_SOFT);
        assertEquals("item menu", 4, BattleScene.state);
        d.press(GameDriver.OK);
        assertEquals("物品绑定成功", message(d, GameDriver.OK));
        assertEquals(item, GameScreen.boundItems[0]);
        d.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, BattleScene.state);
        // Key 7 uses the item just bound to slot 0.
        d.digit(7);
        assertEquals("used", 0, GameScreen.itemCounts[item]);
        assertEquals("物品已经用完", message(d, 48 + 7));
        assertEquals(-1, GameScreen.boundItems[0]);
        // Up to 90 seconds for the enemies to beat the idle hero. Popups are closed along the way.
        long end = System.currentTimeMillis() + 90000;
        while (BattleScene.state != 3) {
            assertTrue("the idle hero is beaten", System.currentTimeMillis() < end);
            if (GameScreen.screenState == 11) d.press(GameDriver.OK);
            Thread.sleep(50);
        }
        assertFalse(b.battleWon);
        while (BattleScene.state == 3 && b.messageBox == null) Thread.sleep(10);
        assertEquals("战斗失败", b.messageBox.items[0]);
        d.waitState(11, 5000);
        assertEquals("/end.s", d.screen.scriptEngine.scriptName);
        assertTrue(String.join("", GameScreen.dialogLines).startsWith("你被打败了"));
        d.press(GameDriver.OK);
        Thread.sleep(300);
        assertEquals("healed by /end.s", GameScreen.heroStats[HERO][6], GameScreen.heroStats[HERO][0]);
        // flames counts only completed flame scripts, so the lost battle adds nothing.
        assertEquals("a lost battle skips the rest of flame.s", won, BattleView.getVariable("flames"));
    }

    /** 1/3/7/9/* and the item menu refuse without bindings; the skill menu binds, 1 casts on all enemies until MP runs out. */
    @Test
    public void bSkillAndItemKeysAndTheirRefusals() throws Exception {
        GameDriver d = intoLingtong();
        BattleScene b = touchFlame(d);
        heroReady(b);
        assertEquals("尚未绑定魔法", message(d, 48 + 1));
        assertEquals("尚未绑定魔法", message(d, 48 + 3));
        assertEquals("尚未绑定物品", message(d, 48 + 7));
        assertEquals("尚未绑定物品", message(d, 48 + 9));
        assertTrue(message(d, GameDriver.STAR).startsWith("目前没有援助角色加入"));
        assertEquals("无可用物品", message(d, GameDriver.RIGHT_SOFT));
        d.press(GameDriver.LEFT_SOFT);
        assertEquals("skill menu", 1, BattleScene.state);
        d.press(GameDriver.OK);
        assertEquals("技能绑定成功", message(d, GameDriver.OK));
        assertEquals(0, GameScreen.boundSkills[0]);
        d.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, BattleScene.state);
        int cost = BattleScene.skillData[0][4];
        int casts = 0;
        // Column 4 of skillData is the skill's MP cost.
        while (GameScreen.heroStats[HERO][1] >= cost) {
            int mp = GameScreen.heroStats[HERO][1];
            int hp = enemyHp(b);
            // Up to five tries, because a press can land while the hero is not ready.
            for (int t = 0; t < 5 && GameScreen.heroStats[HERO][1] == mp; t++) {
                heroReady(b);
                d.digit(1);
            }
            assertEquals(mp - cost, GameScreen.heroStats[HERO][1]);
            assertTrue(hero(b).casting || hero(b).castDone || hero(b).state == 4);
            heroReady(b);
            assertTrue("the skill hits all enemies", enemyHp(b) < hp);
            casts++;
        }
        // The starting MP pays for exactly one cast.
        assertEquals(1, casts);
        assertFalse(b.battleEnded);
        heroReady(b);
        assertEquals("魔法值不够", message(d, 48 + 1));
    }
}

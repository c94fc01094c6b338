package unnamed;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;

/** The 教头's mini-games in 新手村 (race, hunt, tail) and 阿杰's sneak on 家, from a new game by keys. */
public class MiniGameTest {
    static final int RACE = 0, HUNT = 1, TAIL = 2;
    GameDriver d;

    @After
    public void stop() throws Exception {
        if (d != null) d.stop();
    }

    /** New game, into 灵恸 as the helmet does, then the 教头's game. */
    void newGame(int game) throws Exception {
        d = GameDriver.toTitle(GameDriver.RIGHT_SOFT);
        d.press(GameDriver.OK);
        ShopTest.settle(d);
        d.screen.enterGameWorld();
        ShopTest.settle(d);
        pick(game);
    }

    /** From the village entrance: north, then east along the wall to the 教头, and his game. */
    void pick(int game) throws Exception {
        // y ≤ 40 is the row along the north wall.
        hold(GameDriver.UP, () -> GameScreen.player.y <= 40);
        hold(GameDriver.RIGHT, () -> d.screen.blockedByNpc && "教头".equals(d.screen.blockerName));
        assertEquals("教头", d.screen.blockerName);
        choose(game);
    }

    /** Talks to the NPC in the way, takes the game'th choice and closes the rules on the 比武场. */
    void choose(int game) throws Exception {
        d.press(GameDriver.OK);
        while (GameScreen.screenState == 10) d.press(GameDriver.OK);
        d.waitState(101, 2000);
        // The game's number is the count of DOWN presses: RACE 0, HUNT 1, TAIL 2.
        for (int i = 0; i < game; i++) d.press(GameDriver.DOWN);
        d.press(GameDriver.OK);
        d.waitState(11, 3000);
        assertEquals("比武场", d.screen.areaName);
        d.press(GameDriver.OK);
        for (int i = 0; i < 100 && !GameScreen.inMiniGame; i++) Thread.sleep(20);
        assertTrue(GameScreen.inMiniGame);
    }

    /** From where 家 puts the player: down, then east to 阿杰. */
    void toFriend() throws Exception {
        hold(GameDriver.DOWN, () -> GameScreen.player.y >= 200);
        hold(GameDriver.RIGHT, () -> d.screen.blockedByNpc && "阿杰".equals(d.screen.blockerName));
        assertEquals("阿杰", d.screen.blockerName);
    }

    /** Holds a direction until done, or the map gives way to a popup. */
    void hold(int key, BooleanSupplier done) throws Exception {
        d.screen.keyPressed(key);
        long end = System.currentTimeMillis() + 10000;
        // Also stops once the map gives way (popup or battle), so a done that never holds means
        // "walk until the game ends", capped at 10 s.
        while (System.currentTimeMillis() < end && GameScreen.screenState == 18 && !done.getAsBoolean())
            Thread.sleep(10);
        d.screen.keyReleased(key);
        Thread.sleep(100);
    }

    /** Waits for the end script's popup; returns its text, closes it and waits for the village. */
    String result(long ms) throws Exception {
        return result(ms, "新手村");
    }

    /** Waits for the end script's popup; returns its text, closes it and waits for the given map. */
    String result(long ms, String map) throws Exception {
        d.waitState(11, ms);
        String m = ShopTest.message();
        d.press(GameDriver.OK);
        ShopTest.settle(d);
        assertEquals(map, d.screen.areaName);
        assertFalse(GameScreen.inMiniGame);
        return m;
    }

    /** Race: the clock counts down and the menus are refused; the flag in time wins, waiting loses; the menus work again. */
    @Test
    public void raceAgainstTheClock() throws Exception {
        newGame(RACE);
        assertNotNull(GameScreen.digitImage);
        // Seconds left, e.g. 0:18 gives 18; the clock must start between 16 s and 20 s.
        int left = d.screen.minutesLeft * 60 + d.screen.secondsLeft;
        assertTrue("" + left, left > 15 && left <= 20);
        d.press(GameDriver.LEFT_SOFT);
        assertEquals("小游戏途中禁止调用菜单", ShopTest.message());
        d.press(GameDriver.OK);
        int coins = d.screen.coins;
        // Walking north with no stop condition reaches the flag and ends on the result popup.
        hold(GameDriver.UP, () -> false);
        assertEquals("挑战成功！奖励50灵恸币。", result(2000));
        assertEquals(coins + 50, d.screen.coins);

        pick(RACE);
        // After 2.5 s, the restarted clock must read below the first game's starting value.
        Thread.sleep(2500);
        assertTrue("counts down", d.screen.minutesLeft * 60 + d.screen.secondsLeft < left);
        // 25 s covers the whole clock of up to 20 s.
        assertEquals("挑战失败，下次再来吧。", result(25000));
        // A loss pays nothing.
        assertEquals(coins + 50, d.screen.coins);
        d.press(GameDriver.LEFT_SOFT);
        d.waitState(7, 2000);
    }

    /** Hunt: two won battles within the time give the success script; beaten trees stay beaten meanwhile. */
    @Test
    public void huntTwoTreesInTime() throws Exception {
        newGame(HUNT);
        assertEquals(2, GameScreen.battlesToWin);
        Actor[] trees = {d.screen.scriptEngine.findActor("小树精"), d.screen.scriptEngine.findActor("老树精")};
        for (int won = 1; won <= 2; won++) {
            long end = System.currentTimeMillis() + 20000;
            while (GameScreen.screenState == 18) {
                assertTrue("a tree is reached", System.currentTimeMillis() < end);
                // Heads for the first tree while it is on the map (state 1), otherwise for the
                // second.
                d.stepToward(trees[trees[0].state == 1 ? 0 : 1]);
            }
            d.waitState(15, 3000);
            while (BattleScene.state != 0) Thread.sleep(20);
            BattleTest.fightToTheEnd(d, d.screen.battleScene, new boolean[3]);
            while (GameScreen.screenState != 18 && GameScreen.screenState != 11) Thread.sleep(20);
            // Counts the trees in state 4 (beaten); the count must equal the wins so far.
            assertEquals("beaten trees stay beaten", won, (trees[0].state == 4 ? 1 : 0) + (trees[1].state == 4 ? 1 : 0));
        }
        assertEquals(0, GameScreen.battlesToWin);
        assertEquals("挑战成功！奖励50灵恸币。", result(3000));
    }

    /** Tail: left behind fails. */
    @Test
    public void tailLeftBehind() throws Exception {
        newGame(TAIL);
        Actor walker = d.screen.scriptEngine.findActor("巡逻兵");
        assertEquals(12, walker.state);
        assertEquals("挑战失败，下次再来吧。", result(15000));
        // The patrol must end more than 200 units from 482,503.
        assertTrue("left behind", Math.hypot(walker.x - 482, walker.y - 503) > 200);
    }

    /**
     * Sneak, a real-world game from 家 in a new game: 以后再说 just closes the talk; walking into the circle is seen
     * (back at 482,503) and sends him home; staying away to the route's end pays money at home with 丁舒升 leading;
     * then the helmet enters 灵恸 with 轻狂书生 leading and the blue flame's battle is won.
     */
    @Test
    public void sneakFromHome() throws Exception {
        d = GameDriver.toTitle(GameDriver.RIGHT_SOFT);
        d.press(GameDriver.OK);
        ShopTest.settle(d);
        toFriend();
        d.press(GameDriver.OK);
        while (GameScreen.screenState == 10) d.press(GameDriver.OK);
        d.waitState(101, 2000);
        // The second choice, 以后再说, closes the talk without starting the game.
        d.press(GameDriver.DOWN);
        d.press(GameDriver.OK);
        ShopTest.settle(d);
        assertEquals("家", d.screen.areaName);
        assertFalse(GameScreen.inMiniGame);

        choose(0);
        // Walking east runs into the patrol's circle; being seen puts the player back at 482,503.
        hold(GameDriver.RIGHT, () -> false);
        d.waitState(11, 3000);
        assertEquals(482, GameScreen.player.x);
        assertEquals(503, GameScreen.player.y);
        assertEquals("挑战失败，下次再来吧。", result(1000, "家"));

        int money = d.screen.realWorldMoney;
        toFriend();
        choose(0);
        Actor walker = d.screen.scriptEngine.findActor("巡逻兵");
        // Up to 120 s for the patrol to walk its whole route.
        assertEquals("挑战成功！奖励50元。", result(120000, "家"));
        // The route ends 450 right and 110 down from 580,400, which gives 1030,510.
        assertEquals("the whole route", 580 + 450, walker.x);
        assertEquals(400 + 110, walker.y);
        assertEquals(money + 50, d.screen.realWorldMoney);
        // Hero 0 leads at home; after the helmet, hero 1 leads in 灵恸.
        assertEquals(0, GameScreen.player.heroId);

        hold(GameDriver.RIGHT, () -> GameScreen.player.x >= 96);
        hold(GameDriver.DOWN, () -> d.screen.blockedByNpc && "游戏头盔".equals(d.screen.blockerName));
        d.press(GameDriver.OK);
        ShopTest.settle(d);
        assertEquals("新手村", d.screen.areaName);
        assertEquals(1, GameScreen.player.heroId);
        assertEquals(1, ((HeroData) GameScreen.heroes.elementAt(0)).heroId);
        Actor flame = d.screen.scriptEngine.findActor("蓝色火苗");
        long end = System.currentTimeMillis() + 60000; // the flame wanders: up to 25 s seen
        while (GameScreen.screenState == 18) {
            assertTrue("the flame is reached", System.currentTimeMillis() < end);
            d.stepToward(flame);
        }
        d.waitState(15, 3000);
        while (BattleScene.state != 0) Thread.sleep(20);
        while (d.screen.battleScene.tutorialOn) d.press(GameDriver.OK);
        BattleTest.fightToTheEnd(d, d.screen.battleScene, new boolean[3]);
        assertTrue(d.screen.battleScene.battleWon);
    }
}

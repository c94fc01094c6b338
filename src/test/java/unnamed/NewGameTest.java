package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {
    /** Holds a key for about ms milliseconds (the game moves the hero each frame while it is held). */
    private static void hold(GameDriver d, int key, int ms) throws Exception {
        d.screen.keyPressed(key);
        Thread.sleep(ms);
        d.screen.keyReleased(key);
        // Pause after release, so the next read of x and y sees a hero who has stopped moving.
        Thread.sleep(100);
    }

    /** Taps the d-pad until the hero's top-left corner is inside [x0,x1) x [y0,y1). */
    private static void walkTo(GameDriver d, int x0, int x1, int y0, int y1) throws Exception {
        // At most 300 taps of 40 ms plus 100 ms each. Stops early if the screen state leaves 18,
        // e.g. a trigger fires. It returns silently when the goal is not reached, and the caller's
        // asserts catch that.
        for (int n = 0; n < 300 && GameScreen.screenState == 18; n++) {
            Actor p = GameScreen.player;
            // x is settled before y, so the path is an L. A wall on the horizontal leg is not
            // walked round.
            int key = p.x < x0 ? GameDriver.RIGHT : p.x >= x1 ? GameDriver.LEFT
                    : p.y < y0 ? GameDriver.DOWN : p.y >= y1 ? GameDriver.UP : 0;
            // 0 means the corner is already inside the box.
            if (key == 0) return;
            hold(d, key, 40);
        }
    }

    /** From the home map: bump the helmet and OK through its speech (which enters 灵恸). */
    private static void enterLingtong(GameDriver d) throws Exception {
        // Line up in the column above the helmet, then hold down long enough to bump into it.
        walkTo(d, 90, 110, 200, 228);
        hold(d, GameDriver.DOWN, 1000);
        // blockerName is what stopped the last step, so this proves the bump hit the helmet.
        assertEquals("游戏头盔", d.screen.blockerName);
        d.press(GameDriver.OK);
        d.waitState(10, 2000);
        while (GameScreen.screenState == 10) d.press(GameDriver.OK);
    }

    private static void waitIdle(GameDriver d) throws Exception {
        // Polls up to 200 × 20 ms ≈ 4 s. The two asserts after it report which of the two
        // conditions never came.
        for (int i = 0; i < 200 && !(GameScreen.screenState == 18 && BattleView.mode == 5); i++) Thread.sleep(20);
        assertEquals(18, GameScreen.screenState);
        assertEquals(5, BattleView.mode);
    }

    /**
     * One player's path (statics are shared, so one MIDlet): new game → walk → talk; helmet → 灵恸 with its story
     * screens; the stone trigger's tip and choice; mount; 离开灵恸 and entering again.
     */
    @Test
    public void newGameThroughBothWorlds() throws Exception {
        GameDriver d = GameDriver.toTitle(GameDriver.RIGHT_SOFT);
        // These steps share static game state and must run in this order.
        walkAndTalk(d);
        enterLingtong(d);
        Actor home = GameScreen.player;
        // Copy the ints: Actor fields are live, and the hero moves before leaveAndEnterAgain
        // compares.
        int hx = home.x, hy = home.y;
        skipStory(d);
        triggerShowsTipAndChoice(d);
        leaveAndEnterAgain(d, hx, hy);
    }

    /** 新游戏: loading screen, home map, walking by d-pad and digits, wall, camera, area name, talking to 苏妍. */
    private static void walkAndTalk(GameDriver d) throws Exception {
        // OK stays held through the loading screen and is released only once state 10 shows.
        d.screen.keyPressed(GameDriver.OK);
        boolean loading = false;
        // Polls every 1 ms, because the loading screen may last only a few frames. |= latches one
        // matching frame.
        for (int i = 0; i < 2000 && GameScreen.screenState != 10; i++) {
            loading |= GameScreen.screenState == 2 && !BattleView.loading && GameScreen.loadingText != null && BattleView.total > 0;
            Thread.sleep(1);
        }
        d.screen.keyReleased(GameDriver.OK);
        assertTrue("the loading screen with a tip was shown", loading);
        assertEquals("家", d.screen.areaName);
        assertEquals("丁舒升", d.screen.speakerName);
        while (GameScreen.screenState == 10) d.press(GameDriver.OK);
        d.waitState(27, 2000);
        d.press(GameDriver.OK);
        waitIdle(d);

        Actor p = GameScreen.player;
        // p is the live player, so the old position must be copied before each walk.
        int x = p.x, y = p.y;
        hold(d, GameDriver.RIGHT, 300);
        assertTrue("right walks", p.x > x && p.y == y);
        x = p.x;
        // 54, 56, 52 and 50 are the key codes of the digits 6, 8, 4 and 2.
        hold(d, 54, 300);
        assertTrue("6 walks right", p.x > x);
        assertTrue("the camera follows", GameScreen.offsetX < 0);
        hold(d, 56, 300);
        assertTrue("8 walks down", p.y > y);
        // 4 walks left. It is not checked here, only used to move off the previous spot.
        hold(d, 52, 300);
        x = p.x;
        hold(d, GameDriver.LEFT, 300);
        assertTrue("left walks", p.x < x);
        // Three seconds of 2 is meant to reach the top wall, so that holding up afterwards moves
        // nothing.
        hold(d, 50, 3000);
        int top = p.y;
        hold(d, GameDriver.UP, 500);
        assertEquals("the wall stops him", top, p.y);
        assertTrue(top > 16);

        // Standing still 3.5 s lets the area name slide back in.
        Thread.sleep(3500);
        assertTrue("the area name slides in again after standing still", GameScreen.areaNameOffset < 100);

        // bump 苏妍 (200,100) from the left and talk: three lines, shown two at a time
        walkTo(d, 120, 140, 96, 104);
        hold(d, GameDriver.RIGHT, 1500);
        assertTrue(d.screen.blockedByNpc);
        // Talking to 苏妍 adds 2 to friendship[1], which is checked after the dialogue.
        int friend = GameScreen.friendship[1];
        d.press(GameDriver.OK);
        d.waitState(10, 2000);
        assertEquals("邻居 苏妍", d.screen.speakerName);
        assertTrue(GameScreen.dialogLines.length > 2);
        // The first OK only completes the typing, so the line index stays 0.
        d.press(GameDriver.OK); // finish typing
        assertEquals(0, d.screen.dialogLineIndex);
        // Pages hold two lines: the next page starts at index 2.
        d.press(GameDriver.OK); // next page
        assertEquals(10, GameScreen.screenState);
        assertEquals(2, d.screen.dialogLineIndex);
        d.press(GameDriver.OK);
        d.press(GameDriver.OK);
        waitIdle(d);
        assertEquals(friend + 2, GameScreen.friendship[1]);
        assertEquals("苏妍 is now listed under friendliness", 1, GameScreen.friendUnlocked[1]);
        x = p.x;
        hold(d, GameDriver.LEFT, 300);
        assertTrue("control returns", p.x < x);
    }

    /** From the helmet: story picture and text (right soft skips), the village intro with its camera pan, tip 1. */
    private static void skipStory(GameDriver d) throws Exception {
        d.waitState(24, 3000);
        assertNotNull(GameScreen.introImages[0]);
        d.press(GameDriver.RIGHT_SOFT);
        d.waitState(25, 2000);
        d.press(GameDriver.RIGHT_SOFT);
        d.waitState(23, 5000);
        d.waitState(27, 5000);
        d.press(GameDriver.OK);
        d.waitState(7, 2000);
        d.press(GameDriver.RIGHT_SOFT);
        d.press(GameDriver.RIGHT_SOFT);
        waitIdle(d);
        assertEquals(1, d.screen.world);
        assertEquals(1, GameScreen.player.heroId);
        assertEquals("新手村", d.screen.areaName);
        assertEquals("/village.s", BattleView.mapScript);
        assertEquals("the pan gave the camera back", -56, GameScreen.offsetY);
    }

    /** The helmet entered 灵恸 (新手村, hero 1); 9 mounts there; 离开灵恸 returns home, where 9 is refused; entering again restores the place. */
    private static void leaveAndEnterAgain(GameDriver d, int hx, int hy) throws Exception {

        d.digit(9);
        assertTrue("开飞机", GameScreen.isRiding);
        d.digit(9);
        assertFalse("降落", GameScreen.isRiding);

        // Same x band as the stone trigger, but north of it.
        walkTo(d, 20, 36, 340, 360); // west of the stone: outside the blue flame's ground, so it does not give chase
        int vx = GameScreen.player.x, vy = GameScreen.player.y;
        d.press(GameDriver.RIGHT_SOFT);
        d.waitState(7, 2000);
        d.press(GameDriver.OK);
        d.press(GameDriver.OK);
        waitIdle(d);
        assertEquals(0, d.screen.world);
        assertEquals(0, GameScreen.player.heroId);
        assertEquals("家", d.screen.areaName);
        // Leaving puts the hero back on the exact spot recorded after bumping the helmet.
        assertEquals(hx, GameScreen.player.x);
        assertEquals(hy, GameScreen.player.y);

        d.digit(9);
        assertEquals(11, GameScreen.screenState);
        assertEquals("这里不能骑马！", GameScreen.dialogLines[0]);
        d.press(GameDriver.OK);
        waitIdle(d);

        // From that recorded spot, a short step down bumps the helmet again.
        hold(d, GameDriver.DOWN, 200);
        d.press(GameDriver.OK);
        d.waitState(10, 2000);
        while (GameScreen.screenState == 10) d.press(GameDriver.OK);
        waitIdle(d);
        assertEquals(1, d.screen.world);
        assertEquals("新手村", d.screen.areaName);
        assertEquals(vx, GameScreen.player.x);
        assertEquals(vy, GameScreen.player.y);
    }

    /** The stone cell in 新手村: a tip, then a choice; 走开 leaves it, 翻开石头 gives two 小还丹, and then it is done. */
    private static void triggerShowsTipAndChoice(GameDriver d) throws Exception {
        int pills = GameScreen.itemCounts[48];
        // Pass 0 picks 走开 (down, then OK). Pass 1 takes the first choice, 翻开石头. Pass 2 gets no tip
        // or choice, only the done message.
        for (int pass = 0; pass < 3; pass++) {
            // Approaching from the north in two boxes, then tapping down until the screen state
            // changes, is what fires the trigger cell.
            walkTo(d, 20, 36, 360, 380);
            walkTo(d, 20, 36, 400, 416);
            for (int i = 0; i < 5 && GameScreen.screenState == 18; i++) hold(d, GameDriver.DOWN, 40);
            if (pass < 2) {
                d.waitState(27, 2000);
                d.press(GameDriver.OK);
                d.waitState(101, 2000);
                if (pass == 0) d.press(GameDriver.DOWN);
                d.press(GameDriver.OK);
            }
            d.waitState(11, 2000);
            assertEquals(pass == 0 ? "你没有理会那块石头。" : pass == 1 ? "在石缝里找到了两颗小还丹。" : "石头已经翻过了。",
                    GameScreen.dialogLines[0]);
            // Only pass 1 adds pills. Passes 0 and 2 leave the count as it was before pass 1.
            assertEquals(pass == 0 ? pills : pills + 2, GameScreen.itemCounts[48]);
            d.press(GameDriver.OK);
            waitIdle(d);
        }
    }
}

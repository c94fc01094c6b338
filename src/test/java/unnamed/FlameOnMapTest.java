package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The blue flame as a map monster (its own JVM: it leaves the village behind). */
public class FlameOnMapTest {
    /** Walking into the blue flame in 新手村 starts the battle; once beaten it is gone from the map (the chief then thanks the player with the credits) and back after 60 s. */
    @Test
    public void touchingTheFlameStartsABattleAndItRespawns() throws Exception {
        GameDriver d = GameDriver.toTitle(GameDriver.RIGHT_SOFT);
        d.press(GameDriver.OK);
        BattleTest.toMap(d);
        d.screen.enterGameWorld();
        // One 30 s deadline covers reaching the village; the walk to the flame gets 30 s more, so
        // up to 60 s from here.
        long end = System.currentTimeMillis() + 30000;
        while (!(GameScreen.screenState == 18 && BattleView.mode == 5)) { // story pages, the village intro and tip 1
            assertTrue("the village comes up", System.currentTimeMillis() < end);
            int s = GameScreen.screenState;
            if (s == 24 || s == 25 || s == 7) d.press(GameDriver.RIGHT_SOFT);
            else if (s == 10 || s == 11 || s == 27) d.press(GameDriver.OK);
            else Thread.sleep(50);
        }
        Actor flame = d.screen.scriptEngine.findActor("蓝色火苗");
        while (GameScreen.screenState == 18) {
            assertTrue("the flame is reached", System.currentTimeMillis() < end + 30000);
            d.stepToward(flame);
        }
        d.waitState(15, 3000);
        while (BattleScene.state != 0) Thread.sleep(20);
        while (d.screen.battleScene.tutorialOn) d.press(GameDriver.OK); // the first battle's tutorial
        BattleTest.fightToTheEnd(d, d.screen.battleScene, new boolean[3]);
        BattleTest.toMap(d);
        // State 4 is the beaten flame off the map; the respawn loop below waits for state 1.
        assertEquals("beaten: not on the map", 4, flame.state);
        // Timed from the return to the map, before the credits, so the credits' length counts
        // toward the respawn window.
        long beaten = System.currentTimeMillis();
        thankedWithCredits(d);
        while (flame.state != 1) {
            assertTrue("respawns", System.currentTimeMillis() - beaten < 70000);
            Thread.sleep(200);
        }
        // Respawn must land between 55 s and 70 s after the win, bracketing the 60 s respawn with
        // room for polling.
        assertTrue(System.currentTimeMillis() - beaten > 55000);
    }

    /** The village chief thanks the player for the flame and the credits roll; right soft skips them. */
    static void thankedWithCredits(GameDriver d) throws Exception {
        Actor elder = d.screen.scriptEngine.findActor("村长");
        // Read before talking, so the check below sees only the chief's reward.
        int coins = d.screen.coins;
        // At most 400 taps of about 60 ms each, so roughly 24 s to be blocked by the chief.
        for (int n = 0; n < 400 && !"村长".equals(d.screen.blockerName); n++) {
            Actor p = GameScreen.player;
            // Sidesteps until within 4 units of the chief's x, then walks up into him.
            int key = Math.abs(elder.x - p.x) > 4 ? (elder.x > p.x ? GameDriver.RIGHT : GameDriver.LEFT) : GameDriver.UP;
            d.screen.keyPressed(key);
            Thread.sleep(40);
            d.screen.keyReleased(key);
            Thread.sleep(20);
        }
        d.press(GameDriver.OK);
        d.waitState(10, 2000);
        assertTrue(String.join("", GameScreen.dialogLines).startsWith("多谢你消灭了蓝色火苗"));
        while (GameScreen.screenState == 10) d.press(GameDriver.OK);
        d.waitState(26, 2000);
        // The credits (state 26) come only after the reward of 100 coins.
        assertEquals(coins + 100, d.screen.coins);
        d.press(GameDriver.RIGHT_SOFT);
        BattleTest.toMap(d);
    }
}

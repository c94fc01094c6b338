package unnamed;

import com.dobetter.client.GameMidlet;
import javax.microedition.lcdui.Display;
import org.microemu.app.Headless;

/** Starts GameMidlet in a headless MicroEmulator and plays it through the real key codes. */
class GameDriver {
    /**
     * The d-pad and soft keys are negative key codes; STAR is the character code of '*', just as
     * digit keys are '0' + n.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;

    GameScreen screen;

    static GameDriver start() throws Exception {
        // The system class loader lets the test and the MIDlet share classes, so the test can read
        // the GameScreen statics directly.
        Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--resizableDevice", "240", "320", "com.dobetter.client.GameMidlet"});
        GameDriver d = new GameDriver();
        // Polls up to 200 × 50 ms = 10 s for the MIDlet and its current displayable.
        for (int i = 0; i < 200 && d.screen == null; i++) {
            Thread.sleep(50);
            if (GameMidlet.instance != null)
                d.screen = (GameScreen) Display.getDisplay(GameMidlet.instance).getCurrent();
        }
        if (d.screen == null) throw new AssertionError("GameScreen not shown");
        return d;
    }

    /** Presses and releases a key, then lets a few frames run. */
    void press(int key) throws InterruptedException {
        screen.keyPressed(key);
        // Held for 60 ms so the game thread sees the key down; the 200 ms after release lets
        // frames run.
        Thread.sleep(60);
        screen.keyReleased(key);
        Thread.sleep(200);
    }

    /** Taps the d-pad once toward the actor, along the longer way. */
    void stepToward(Actor a) throws InterruptedException {
        Actor p = GameScreen.player;
        int key = Math.abs(a.x - p.x) > Math.abs(a.y - p.y) ? (a.x > p.x ? RIGHT : LEFT) : (a.y > p.y ? DOWN : UP);
        screen.keyPressed(key);
        Thread.sleep(40);
        screen.keyReleased(key);
        Thread.sleep(20);
    }

    /** Ends the game thread and clears the map's statics (actors, script) as going back to the title does. */
    void stop() throws Exception {
        screen.exitReady = true;
        // Waits at most 5 s; exitScene runs even if the thread is still alive.
        screen.gameThread.join(5000);
        screen.exitScene(0);
    }

    void digit(int n) throws InterruptedException {
        // 48 is the code of '0', so n must be 0 to 9.
        press(48 + n);
    }

    /** Waits until GameScreen.screenState is the given state. */
    void waitState(int state, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (GameScreen.screenState != state) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("screenState is " + GameScreen.screenState + ", expected " + state);
            Thread.sleep(20);
        }
    }

    /** From launch to the title menu, answering the sound question with the given soft key. */
    static GameDriver toTitle(int soundKey) throws Exception {
        GameDriver d = start();
        // State 38 asks about sound; state 1 is the title menu, which gets 20 s for the intro.
        d.waitState(38, 10000);
        d.press(soundKey);
        d.waitState(1, 20000);
        return d;
    }
}

/*
 * Runs the game as a MIDlet: the first startApp builds one GameScreen, and later calls reuse it
 * and show it again. The constructor stores the MIDlet in a static field so other code can read
 * JAD properties and quit. destroyApp marks the app as destroyed, sets the screen's exitReady flag
 * and closes the shared music. quitApp checks that mark, so the destroy-and-notify pair runs at
 * most once.
 */
package com.dobetter.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import unnamed.GameScreen;

/** 游戏 MIDlet：首次 startApp 时创建 GameScreen（它自带游戏线程）并显示。 */
public class GameMidlet extends MIDlet {
    /**
     * Set by the constructor; getSetting and quitApp dereference it, so they must not be called
     * before the MIDlet is constructed.
     */
    public static GameMidlet instance;
    static boolean destroyed;
    GameScreen screen;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        if (screen == null) {
            screen = new GameScreen();
        }
        // Runs on every startApp, including a resume after pauseApp, so the existing screen is
        // shown again without being rebuilt.
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() {
        // 暂停由 GameScreen.hideNotify 处理
    }

    /** 停止游戏线程与音乐 */
    protected void destroyApp(boolean unconditional) {
        // Set before the cleanup so a later quitApp sees it and skips a second destroy and
        // notifyDestroyed.
        destroyed = true;
        if (screen != null) {
            screen.exitReady = true;
        }
        if (GameScreen.music != null) {
            GameScreen.music.close();
        }
    }

    /** JAD/清单属性，可能为 null */
    public static String getSetting(String key) {
        return instance.getAppProperty(key);
    }

    /** “更多精彩游戏”：打开 JAD 属性 URL 指向的页面 */
    public void openMoreGames() {
        try {
            String url = getAppProperty("URL");
            if (url != null) {
                // Any exception from the platform request is swallowed, so a failed request leaves
                // the game running unchanged.
                platformRequest(url);
            }
        } catch (Exception e) {
        }
    }

    /** 结束应用（可多次调用，只结束一次） */
    public static void quitApp() {
        if (!destroyed) {
            instance.destroyApp(true);
            instance.notifyDestroyed();
        }
    }
}

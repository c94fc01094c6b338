/*
 * Wraps one MMAPI Player for a MIDI resource. The constructor realizes and prefetches it, play and
 * stop drive it, and close releases it. Every call catches any Throwable.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** 背景音乐（MIDI）播放器。所有异常都吞掉：没有声卡的机器也照常运行。 */
public class Menu {
    Player player;

    /**
     * @param path      MIDI 资源路径
     * @param loopCount 播放次数，-1 为循环
     */
    public Menu(String path, int loopCount) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(loopCount);
        } catch (Throwable e) {
            // On any setup failure the player ends up null, and later play/stop calls fail inside
            // their try blocks and do nothing.
            close();
        }
    }

    public void play() {
        try {
            player.start();
        } catch (Throwable e) {
        }
    }

    /** 暂停，保留播放器 */
    public void stop() {
        try {
            player.stop();
        } catch (Throwable e) {
        }
    }

    /** 释放播放器 */
    public void close() {
        try {
            player.close();
        } catch (Throwable e) {
        }
        // Dropped after closing; the object cannot be reused afterwards.
        player = null;
    }
}

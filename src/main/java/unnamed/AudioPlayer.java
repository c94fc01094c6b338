package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 被动的精灵动画播放器 (名称有误导性, 与声音无关): 只画不推进,
 * frame / subTick 由调用者推进.
 */
public class AudioPlayer {
    Animation sprite;
    /** 当前动作 */
    int animIndex;
    /** 当前动作中的帧 */
    int frame;
    int subTick;
    /** 每帧停留 subTickMax + 1 次 */
    int subTickMax = 1;

    AudioPlayer(int anim) {
        animIndex = anim;
    }

    /** 加载 /action/an.an, 图片 /action/img.p, 调色板 pal 可为 null */
    void load(String an, String img, String pal) {
        // The palette, if given, applies to the single image.
        sprite = GameScreen.loadAnimation(an, new String[]{img}, pal == null ? null : new String[]{pal});
    }

    void draw(Graphics g, int x, int y) {
        sprite.draw(g, animIndex, frame, x, y);
    }

    /** 释放图片 (动画数据仍在缓存中, 下次加载时重读图片) */
    void release() {
        if (sprite != null) {
            // A null images array marks the images as released.
            sprite.images = null;
            sprite = null;
        }
    }
}

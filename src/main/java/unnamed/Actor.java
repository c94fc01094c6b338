/*
 * Holds the state of one map actor (hero, NPC or monster) and the per-frame steps other code
 * drives: moving by speed pixels, walking a counted distance, turning toward a point and advancing
 * walk, stand or one-shot animations. Static tables hold hero names and sprites and the NPC rows
 * that scripts look up by row number. Position is the sprite's top-left corner, but directionTo
 * measures from the sprite centre, so a sprite must be set before turning, measuring bounds or
 * drawing. Defeated actors (state 4) are neither drawn nor reported as overlapping.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 地图上的角色：主角、NPC、怪物。位置 (x,y) 是精灵框左上角的地图像素。
 * 方向 0 上 1 下 2 左 3 右；动作号 = 姿势 pose（走路时 = 方向）。
 */
public class Actor {
    /** 主角名（也是 BattleScene 的学会技能提示） */
    static String[] heroNames = { "丁舒升", "轻狂书生", "清风飞雪", "清风揽月" };
    /** 主角的地图精灵：动作文件名与图片名（GameScreen.loadAnimation 的参数） */
    static String[] heroAnimationNames = { "hero0", "hero1", "hero1", "hero1" };
    /**
     * Indexed by hero id like heroNames and heroAnimationNames, so a hero id must be 0..3.
     */
    static String[][] heroImageNames = { { "hero0" }, { "hero1" }, { "hero1" }, { "hero1" } };
    /** 已载入的主角精灵 */
    static Animation[] heroSprites = new Animation[4];
    /** /npc.tbd，由 GameScreen 读入；脚本 npc/talk 命令按行号取用（等级不用） */
    static String[] npcNames;
    static String[] npcTitles;
    static String[] npcDialogs;
    static byte[] npcKinds;
    static byte[] npcLevels;

    String name;
    /** 对话（NPC）或碰撞（怪物）时运行的脚本 */
    String script;
    /** 0 主角 1 怪物 2/3 可对话 NPC 6 阻挡 ...（见 GameScreen.canMoveUnit） */
    int type;
    /** 0 普通 1 游荡追击 4 被打败 6 乱走 12 跟随 walkRoute 13/14 漂移 */
    int state;
    int x;
    int y;
    /** 类型 12 的视线范围 */
    int width;
    int height;
    byte direction;
    int requestedDirection;
    /**
     * Pixels per step: move shifts by this much, and walkTo counts this much per call; the script
     * npc command lowers it to 2.
     */
    int speed = 4;
    Animation sprite;
    byte pose;
    byte animId;
    int frameIndex;
    /** 本帧移动过 */
    boolean moved;
    /** 主角的英雄号 */
    int heroId;
    boolean triggered;
    boolean keepAlive;
    /** 被打败的时刻与菜单中暂停的时长（60 秒后复活） */
    long defeatedAt;
    long extraTime;
    boolean moveFlag;
    int moveTimer;
    /** 脚本移动：方向 walkDirection，步数 walkSteps，已走 stepsTaken */
    boolean walkingByScript;
    int walkDirection;
    int walkSteps;
    int stepsTaken;
    boolean repeating;
    /** 一次性动作：动作 animId 播 actionRepeats 遍（每帧停 actionTickMax+1 拍），之后姿势 poseAfterAction */
    boolean playingAction;
    int actionTick;
    int actionTickMax;
    int actionRepeats;
    int poseAfterAction;
    /** 怪物的家 */
    int homeX;
    int homeY;
    int delayCounter;
    int delayLimit = 5;
    boolean shockFlag;
    int shockCycles;
    int shockStep;
    /** walkTo 走完一段 */
    boolean arrived;
    int walked;
    int boundsX;
    int boundsY;
    int boundsWidth;
    int boundsHeight;

    /** id >= 0：主角，载入该英雄的精灵；NPC 传 -1，由脚本设精灵 */
    public Actor(int id) {
        heroId = id;
        if (id >= 0) {
            // No palette is passed, so hero images load with their default colours.
            setHeroSprite(heroAnimationNames[id], heroImageNames[id], null);
        }
    }

    /** 换成当前英雄 heroId 的精灵与名字 */
    void setHeroSprite(String action, String[] images, String[] palettes) {
        sprite = GameScreen.loadAnimation(action, images, palettes);
        // Stores by heroId, so this must only run for hero ids 0..3 and never for NPCs built with
        // -1.
        heroSprites[heroId] = sprite;
        name = heroNames[heroId];
    }

    void setDirection(int d) {
        direction = (byte) d;
        // Pose follows direction because the walking action number equals the direction.
        pose = (byte) d;
    }

    /** 站定朝 d（唯一的调用：被巡逻兵看见、送回起点的主角朝下） */
    void faceDirection(int d) {
        setDirection(d);
    }

    /** 朝 d 走一步 */
    void move(int d) {
        switch (d) {
        case 0:
            y -= speed;
            break;
        case 1:
            y += speed;
            break;
        case 2:
            x -= speed;
            break;
        case 3:
            x += speed;
            break;
        }
        // Set even when d is not 0..3, in which case the position is unchanged.
        moved = true;
    }

    /** 状态 13/14：朝 d 漂移 */
    void drift(int d) {
        setDirection(d);
        move(d);
    }

    /** 朝 d 走，累计满 dist 像素时 arrived */
    void walkTo(int d, int dist) {
        // A segment that has already arrived is restarted on the next call. With speed 4 and dist
        // 10, walked goes 4, 8, 12, so arrived first turns true on the third call.
        if (arrived) {
            arrived = false;
            walked = 0;
        }
        move(d);
        walked += speed;
        arrived = walked >= dist;
    }

    /** 转向点 (px,py) */
    void turnToward(int px, int py) {
        setDirection(directionTo(px, py, direction));
    }

    /** 从自身中心看点 (px,py) 的方向；重合时 facing */
    int directionTo(int px, int py, int facing) {
        // Measures from the sprite centre, not the top-left corner, so sprite must be non-null.
        int dx = px - (x + sprite.width / 2);
        int dy = py - (y + sprite.height / 2);
        if (dx == 0 && dy == 0) {
            return facing;
        }
        // Ties go vertical: dx = -5, dy = 5 gives 1 (down).
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx < 0 ? 2 : 3;
        }
        return dy < 0 ? 0 : 1;
    }

    /** 巡逻折返 */
    int nextDirection(int d) {
        // Flipping the low bit swaps 0 with 1 and 2 with 3, which reverses the heading.
        return d ^ 1;
    }

    /** 离家太远，该回去了 */
    boolean isFarFromHome() {
        // Manhattan distance over 160; isNearHome uses under 160 for the other actor, so exactly
        // 160 counts as neither.
        return Math.abs(x - homeX) + Math.abs(y - homeY) > 160;
    }

    /** a 在视野内 */
    boolean inRange(Actor a) {
        // Compares top-left corners by Manhattan distance, strictly under 96 pixels.
        return Math.abs(a.x - x) + Math.abs(a.y - y) < 96;
    }

    /** a 在自己的地盘内 */
    boolean isNearHome(Actor a) {
        return Math.abs(a.x - homeX) + Math.abs(a.y - homeY) < 160;
    }

    int actionLength() {
        // An animId past the last action falls back to the last action, matching draw.
        return sprite.actions[Math.min(animId, sprite.actions.length - 1)].duration;
    }

    /** 走动：姿势 key 的下一帧 */
    void animateWalk(int key) {
        if (playingAction) {
            animateStand(key);
        } else {
            animId = (byte) key;
            // Wraps to 0 after the last frame: with 4 frames, 3 becomes 0.
            frameIndex = (frameIndex + 1) % actionLength();
        }
    }

    /** 站立：姿势 key 的第一帧；一次性动作时推进它 */
    void animateStand(int key) {
        if (playingAction) {
            // Each frame of the one-shot action holds for actionTickMax + 1 calls; the script anim
            // command sets 1, so each frame lasts two calls.
            if (actionTick < actionTickMax) {
                actionTick++;
            } else {
                actionTick = 0;
                frameIndex = (frameIndex + 1) % actionLength();
            }
        } else {
            animId = (byte) key;
            frameIndex = 0;
        }
    }

    /** 换地图后：清掉脚本移动与动作 */
    void refresh() {
        walkingByScript = false;
        playingAction = false;
        triggered = false;
        frameIndex = 0;
        // Resets pose to the current direction, dropping any pose left from an action.
        setDirection(direction);
    }

    /** 离开地图：放掉精灵（主角跟到下一张地图） */
    void release() {
        // The player's sprite is kept because the player moves on to the next map.
        if (this != GameScreen.player) {
            sprite = null;
        }
    }

    /** 被打败的怪物不画也不挡路 */
    void draw(Graphics g, int sx, int sy) {
        if (state != 4) {
            sprite.draw(g, Math.min(animId, sprite.actions.length - 1), frameIndex, sx, sy);
        }
    }

    boolean intersects(int rx, int ry, int w, int h) {
        // Half-open overlap test: a sprite at x 0 of width 16 does not overlap a box starting at
        // rx 16.
        return state != 4 && rx < x + sprite.width && x < rx + w && ry < y + sprite.height && y < ry + h;
    }
}

/*
 * Holds one battle unit built from a row of the static /enemy.tbd tables, with its stats, rewards
 * and sprite loaded in the constructor. The state number also selects the sprite action, so
 * setState restarts the animation at frame 0 and unhides the unit. tick, called once per logic
 * frame, advances the frame by state rules: attack plays once and counts toward attackDone, hit
 * plays once and then restores the saved state, cast loops until casting ends, death plays once
 * and then hides the unit, and other states loop. Many flags and timers are set and read by battle
 * code that drives these transitions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 战斗单位 (我方角色、敌人、援助角色与子弹), 以及 /enemy.tbd 的静态表.
 * 表的行: 0..3 四个主角, 之后是怪物; stats 与 GameScreen.heroStats 同布局.
 * 动作号 = 战斗状态 state: 0 待机, 1 跑向目标, 2 返回, 3 攻击, 4 施法, 5 受击, 6 死亡.
 */
public class EnemyTable extends AudioPlayer {
    static int enemyCount;
    static String[] enemyNames;
    /** 动画名 (.an) */
    static String[] enemyAnimationNames;
    /** 动画图片名 (.p) */
    static String[] enemyImageNames;
    /** 经验值, 金钱为其一半 */
    static int[] enemyRewards;
    /** 第一个子弹行 (子弹行 = shotBase + shotOffset - 1; 表中目前没有远程单位) */
    static int shotBase = 7;

    int unitId;
    String name;
    /**
     * Index 0 and 1 are current HP and MP, 6 and 7 their maximums, 2 to 4 attack, defence and
     * speed, and 9 and 10 magic attack and defence.
     */
    int[] stats = new int[11];
    int expValue;
    int goldValue;
    boolean hasProjectile;
    int shotOffset;
    int state;
    int posX;
    int posY;
    int moveSpeed = 12;
    boolean walking = true;
    boolean dead;
    boolean hidden;
    boolean active;
    boolean focused;
    boolean actionReady;
    int actionStage;
    boolean startAction;
    boolean reachedTarget;
    boolean attacking;
    boolean attackDone;
    boolean returning;
    boolean returnedHome;
    boolean casting;
    boolean castDone;
    int targetIndex = -1;
    int damage;
    boolean critical;
    boolean missed;
    int effectTick;
    int animCount;
    int totalFrames;
    int savedState;
    int savedFrame;
    int savedPosX;
    int pendingSkill;
    int skillId;
    int pullStep;
    boolean shotReady;
    boolean canDamage;
    boolean noDamage;
    boolean specialEffect;
    int[] statusTimers = new int[7];
    int[] statusAmount = new int[3];
    int[] buffAmount = new int[3];
    int[] statusSlots = new int[3];
    boolean boolStatus3;
    boolean boolStatus4;
    boolean boolStatus5;
    boolean boolStatus6;

    /** id = /enemy.tbd 的行: 属性 [1] 子弹号 [2] HP [3] MP [4] 攻 [5] 防 [6] 速 [7] 魔攻 [8] 魔防 */
    EnemyTable(int id) {
        // Starts on action 0, idle.
        super(0);
        int[] row = GameScreen.enemyStats[id];
        unitId = id;
        name = enemyNames[id];
        shotOffset = row[1];
        hasProjectile = shotOffset > 0;
        // Current and maximum HP both start at the table value, and MP likewise on the next line.
        stats[0] = stats[6] = row[2];
        stats[1] = stats[7] = row[3];
        stats[2] = row[4];
        stats[3] = row[5];
        stats[4] = row[6];
        stats[9] = row[7];
        stats[10] = row[8];
        expValue = enemyRewards[id];
        // Integer division: an experience reward of 25 gives 12 gold.
        goldValue = enemyRewards[id] / 2;
        // One image named by the table and no palette.
        load(enemyAnimationNames[id], enemyImageNames[id], null);
    }

    void setState(int s) {
        state = s;
        frame = 0;
        hidden = false;
    }

    void beginAttack() {
        setState(3);
    }

    int getTarget() {
        return targetIndex;
    }

    void setTarget(int index) {
        targetIndex = index;
    }

    /** 每个逻辑帧推进一帧动画 */
    void tick() {
        // Index of the last frame of the action for the current state.
        int last = sprite.actions[state].duration - 1;
        switch (state) {
            case 3: //攻击: 播放一次停在最后一帧, 伤害显示开始后计时
                if (frame < last) {
                    frame++;
                }
                if (!attackDone) {
                    // The count only advances once the damage effect has started, or always for a
                    // unit that is not active; attackDone is set when it reaches totalFrames.
                    if (effectTick > 0 || !active) {
                        animCount++;
                    }
                    if (animCount >= totalFrames) {
                        attackDone = true;
                    }
                }
                break;
            case 5: //受击: 播放一次后恢复原状态与位置
                if (frame < last) {
                    frame++;
                } else if (dead) {
                    // A unit that is dead when the hit animation ends moves on to the death
                    // action.
                    setState(6);
                } else {
                    // Restores the saved state, frame and x position, so a unit hit while casting
                    // comes back to the cast action.
                    state = savedState;
                    frame = savedFrame;
                    posX = savedPosX;
                }
                break;
            case 4: //施法: 循环, 施法结束后 (含受击后恢复到施法动作) 回到待机
                if (!casting) {
                    // Casting ended, so the unit returns to idle at frame 0.
                    setState(0);
                } else {
                    frame = frame < last ? frame + 1 : 0;
                }
                break;
            case 6: //死亡: 停在最后一帧后隐藏
                if (frame < last) {
                    frame++;
                } else {
                    // Stays on the last death frame and is flagged hidden.
                    hidden = true;
                }
                break;
            default:
                // Loops: with 3 frames, 0, 1, 2 and then 0 again.
                frame = frame < last ? frame + 1 : 0;
                break;
        }
    }

    void draw(Graphics g) {
        draw(g, posX, posY);
    }

    /** 在 (x,y) 画动作 state (x 为中心, y 为脚底) */
    void draw(Graphics g, int x, int y) {
        // Draws the action for the current state, clamping the frame to that action's last frame.
        sprite.draw(g, state, frame, x, y);
    }
}

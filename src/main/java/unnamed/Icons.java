/*
 * Skill effect sprite. The constructor loads the skill's .an and .p resources by skill number
 * through the inherited loader, and draw places the animation at posX/posY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** 技能特效动画, 以及技能文字表 (/skill.tbd) 与特效资源名. */
public class Icons extends AudioPlayer {
    static String[] skillNames;
    static String[] skillDesc;
    static String[] skillNote;
    static String[] skillTip;
    /** 各技能特效的 .an 与 .p 名, 按技能号 */
    static String[] anNames = {"skill0", "skill1", "skill2", "skill3"};
    static String[] pNames = {"skill0", "skill1", "skill2", "skill3"};

    int posX;
    int posY;

    Icons(int skillId, int anim) {
        super(anim);
        load(anNames[skillId], pNames[skillId], null);
    }

    /**
     * Restarts the chosen animation from its first frame.
     */
    void setAnim(int anim) {
        animIndex = anim;
        frame = 0;
        subTick = 0;
    }

    void draw(Graphics g) {
        draw(g, posX, posY);
    }
}

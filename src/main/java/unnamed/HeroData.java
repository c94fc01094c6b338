package unnamed;

/** 队伍成员: 角色号 0..3 */
public class HeroData {
    /**
     * Hero number; the class comment gives the range 0 to 3.
     */
    int heroId;
}

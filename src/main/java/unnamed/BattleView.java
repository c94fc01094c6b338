/*
 * Interprets line-based scripts one command per step: runScript loads the lines and sets mode 3,
 * and runCommands executes lines each frame while the screen is a map or loading state. Commands
 * that open a dialog, message, choice or cutscene set mode 4 and stop the loop, so later lines run
 * only once something sets mode back to 3. Scripts change shared GameScreen and BattleScene state
 * directly, and keep their own variables in a fixed table of hashed name and value pairs that is
 * saved with the game. Map trigger cells are stored as "col,row,script" strings and matched by
 * prefix.
 */
package unnamed;

import java.util.Vector;

/**
 * 脚本引擎（GameScreen.scriptEngine）：运行 .s 脚本，弹出消息，金钱物品，游戏变量。
 *
 * 脚本是 UTF-8 文本，一行一条命令，词间一个空格，最后一个参数可含空格；
 * 空行与 # 开头的行不执行，":名字" 行是跳转标签；多行文字用 | 分行。
 * <pre>
 * map 地图 区域名          进入地图 "/map"+地图（本脚本记为存档里的当前地图）
 * player x y 方向          放主角（读档后第一次跳过，保留存档位置）
 * npc 行号 x y 精灵 脚本    按 /npc.tbd 的行放 NPC/怪物（类型 = 该行 kind），脚本 "-" 为无
 * trigger 列 行 脚本        踩到该格运行 "/"+脚本
 * show                     结束载入，回到地图（screenState 18）
 * say 名字 文字             对话框（screenState 10），等按键
 * talk 行号                 /npc.tbd 该行的称号名字与对白
 * msg 文字                  弹出消息，等按键
 * battle 编号 敌数 敌种...   BattleScene.enterBattle；赢了接着往下，输了运行 /end.s
 * tutorial 文字             下一场 battle 带战斗教程（BattleScene.tutorialOn），文字为第一页
 * learn 角色 技能           BattleScene.learnSkill
 * tip 编号                  提示页（screenState 27）
 * choice 脚本 甲|乙...       选项（screenState 101），所选行号存入变量 optionIndex 后运行该脚本
 * pic 图片                  剧情图（screenState 24，/gameRes/图片.p）
 * text 行|行...             剧情文字（screenState 25）
 * credits 图片 行|行...      字幕（screenState 26）
 * pan dx dy 步长            镜头平移（screenState 23）
 * walk 名字 方向 步数        角色走动，等走完
 * anim 名字 动作 遍数 之后姿势 角色播一次动作，等播完
 * enter / leave            进入 / 离开灵恸
 * set 变量 值 / add 变量 值  变量
 * if 变量 值 标签 / goto 标签 / run 脚本 / end
 * gold n / money n / item 物品 n   灵恸币 / 现实金钱 / 物品
 * quest 号 状态 / side 号 状态      主线 / 支线任务状态
 * friend 号 n              结识女孩（好感表里显示）并加友好度，好感最高的援助战斗
 * hero 号                  角色入队
 * heal                     全员回满
 * mount / nomount          得到坐骑 / 本地图不能骑（map 之后）
 * shop 物品...              商店（MapLayer.open）
 * sms                      短信商城（MapLayer.openSms）
 * game 模式 秒数 数目 脚本1 脚本2 脚本3
 *                          小游戏（GameScreen.miniGameMode）：1 限时 5 击败 7 跟踪 8 潜行，途中不能用菜单、进出灵恸。
 *                          1/5 倒计时 秒数；5 要赢 数目 场战斗；7/8 地图上类型 12 的角色沿 walkRoute 走。
 *                          脚本1 (miniGameScript1)：5 成功，7/8 被看见或跟丢；脚本2 (miniGameScript2)：1/5 时间到；
 *                          脚本3 (miniGameScript3)：5 战斗失败，7/8 走完全程；不用的写 -
 * gameover                 结束小游戏（1/5 的脚本要先执行它，否则每帧重新开始）
 * </pre>
 */
public class BattleView {
    GameScreen game;
    /** 5 空闲（玩家可动）3 运行/继续 4 等待 */
    static int mode = 5;
    /** 正在运行的脚本的行 */
    static Vector scriptLines = new Vector();
    /** 下一行 */
    int cursor;
    /** 正在运行的脚本名 */
    String scriptName = " ";
    /** 当前地图的触发格："列,行,脚本" */
    Vector triggers = new Vector();
    /** 读档或回到另一世界：下一个 player 命令不移动主角 */
    boolean keepPlayerPosition;
    /** 当前地图的脚本名 */
    static String mapScript;
    /** 变量表，存进存档：[2k] 变量名的 hashCode，[2k+1] 值 */
    static int variableTableSize = 180;
    /**
     * 180 ints hold 90 name and value pairs; names with equal hashCode share one slot.
     */
    static int[] variables = new int[180];
    /** 载入画面：loading 时全黑，否则显示 progress*100/total */
    static boolean loading;
    static int progress;
    static int total = 1;
    /** GameScreen 切换世界时清零，本类不读 */
    boolean hideText;
    static boolean locked;

    public BattleView(GameScreen game) {
        this.game = game;
    }

    /** 新游戏：清空变量，尚无援助角色 */
    void setup(int m) {
        // Replaces the whole table, so every script variable reads 0 again.
        variables = new int[variableTableSize];
        BattleScene.allyJoined = false;
        mode = m;
    }

    /** 开始游戏前：全黑，清掉触发格 */
    void startLoading() {
        loading = true;
        progress = 0;
        // Clears the cells so a new map's trigger commands do not add to the old map's list.
        triggers.removeAllElements();
    }

    /** 开始游戏的最后一步：显示载入进度与一条提示 */
    void finishLoading() {
        loading = false;
        GameScreen.pickRandomTip();
    }

    /** 运行脚本（替换正在运行的） */
    void runScript(String name) {
        scriptName = name;
        // A missing resource yields an empty list, so the next runCommands just returns to mode 5.
        scriptLines = readLines(name);
        cursor = 0;
        mode = 3;
    }

    /** 5/3/4 见 mode */
    void setMode(int m) {
        mode = m;
    }

    static int variableSlot(String key) {
        // First looks for an existing slot with this hash, then takes the first empty slot (hash
        // 0); returns -1 only when the table is full and the name is new.
        int h = key.hashCode();
        for (int i = 0; i < variableTableSize; i += 2) {
            if (variables[i] == h) {
                return i;
            }
        }
        for (int i = 0; i < variableTableSize; i += 2) {
            if (variables[i] == 0) {
                variables[i] = h;
                return i;
            }
        }
        return -1;
    }

    static int getVariable(String key) {
        return variables[variableSlot(key) + 1];
    }

    static void setVariable(String key, int value) {
        variables[variableSlot(key) + 1] = value;
    }

    /** 灵恸币 */
    void addGold(int n, boolean unused) {
        // Clamped at zero: 10 coins plus a gold -25 leaves 0; the boolean argument is ignored.
        game.coins = Math.max(0, game.coins + n);
    }

    /** 现实中的钱 */
    void addMoney(int n, boolean unused) {
        game.realWorldMoney = Math.max(0, game.realWorldMoney + n);
    }

    void addItem(int id, int n, boolean unused) {
        // Not clamped, so a negative count can push the stock below zero.
        GameScreen.itemCounts[id] += n;
    }

    Actor findActor(String name) {
        for (int i = 0; i < GameScreen.actors.size(); i++) {
            Actor a = (Actor) GameScreen.actors.elementAt(i);
            // Returns the first actor with that exact name; actors without a name are skipped.
            if (a.name != null && a.name.equals(name)) {
                return a;
            }
        }
        return null;
    }

    /** 格 (col,row) 的触发脚本名（不带 "/"），没有时 null */
    String scriptAt(int col, int row) {
        // The trailing comma keeps cell 1,2 from matching a trigger stored as "1,20,x".
        String key = col + "," + row + ",";
        for (int i = 0; i < triggers.size(); i++) {
            String s = (String) triggers.elementAt(i);
            if (s.startsWith(key)) {
                return s.substring(key.length());
            }
        }
        return null;
    }

    /** 弹出消息（screenState 11）：ms > 0 时自动关闭，否则等按键；popup 弹出式，clear 清黑背景 */
    void showMessage(String msg, int ms, boolean popup, boolean clear) {
        // Text wraps at 180 pixels inside a menu 200 pixels wide.
        String[] lines = GameScreen.wrapText(msg, 180);
        GameScreen.dialogLines = lines;
        Menu2 m = new Menu2(null, lines, 0, 0, lines.length, 1, 200);
        m.popup = popup;
        m.hasFocus = false;
        m.center();
        m.layout();
        game.messageMenu = m;
        game.clearBackground = clear;
        // Keeps the first remembered state when messages stack, so closing returns to the screen
        // shown before the first message.
        if (GameScreen.screenState != 11) {
            GameScreen.lastState = GameScreen.screenState;
        }
        GameScreen.screenState = 11;
        game.autoCloseTime = ms;
        game.shownTime = 0;
    }

    /** 每帧：运行状态下执行命令，直到要等待、画面离开地图/载入/战斗，或脚本结束 */
    void runCommands() {
        while (mode == 3) {
            int s = GameScreen.screenState;
            // Other screens (battle, dialog, cutscenes) pause execution with mode still 3, so the
            // script resumes when the screen returns to one of these states.
            if (s != 0 && s != 2 && s != 15 && s != 18) {
                return;
            }
            if (cursor >= scriptLines.size()) {
                mode = 5;
                return;
            }
            total = scriptLines.size();
            // The cursor moves forward before the command runs, so jump, end and choice can
            // overwrite it without being undone.
            progress = ++cursor;
            command((String) scriptLines.elementAt(cursor - 1));
        }
    }

    /** 执行一行 */
    void command(String line) {
        // Labels are no-ops, so after a jump the label line does nothing and the next line runs.
        if (line.length() == 0 || line.charAt(0) == '#' || line.charAt(0) == ':') {
            return;
        }
        // A limit of length+1 splits at every space; commands whose last argument may contain
        // spaces split the line again with a limit of 3.
        String[] a = split(line, ' ', line.length() + 1);
        String c = a[0];
        GameScreen g = game;
        if (c.equals("map")) {
            // Stays set until a player command consumes it, and is also set when the position was
            // restored from a save.
            keepPlayerPosition = keepPlayerPosition || GameScreen.isPositionRestored;
            mapScript = scriptName;
            g.areaName = a[2];
            g.enterMap(a[1]);
            // Starts the area name one text width to the left of its anchor.
            GameScreen.areaNameOffset = -GameScreen.smallFont.stringWidth(g.areaName);
        } else if (c.equals("player")) {
            if (keepPlayerPosition) {
                keepPlayerPosition = false;
            } else {
                GameScreen.player.x = num(a[1]);
                GameScreen.player.y = num(a[2]);
                GameScreen.player.setDirection(num(a[3]));
                g.centerCamera();
            }
        } else if (c.equals("npc")) {
            int row = num(a[1]);
            Actor n = new Actor(-1);
            n.name = Actor.npcNames[row];
            n.type = Actor.npcKinds[row];
            // NPC rows of kind 1 (monsters) start in the roaming-chase state; other kinds start in
            // state 0.
            n.state = n.type == 1 ? 1 : 0;
            // The spawn point also becomes the home used by the distance checks.
            n.x = n.homeX = num(a[2]);
            n.y = n.homeY = num(a[3]);
            n.speed = 2;
            n.sprite = GameScreen.loadAnimation(a[4], new String[] { a[4] }, null);
            // A script name of "-" means the actor has no script.
            n.script = a[5].equals("-") ? null : a[5];
            n.setDirection(1);
            GameScreen.actors.addElement(n);
        } else if (c.equals("trigger")) {
            triggers.addElement(a[1] + "," + a[2] + "," + a[3]);
        } else if (c.equals("show")) {
            GameScreen.screenState = 18;
        } else if (c.equals("say")) {
            // A limit of 3 keeps the spoken text whole, spaces included.
            a = split(line, ' ', 3);
            say(a[1], a[2]);
        } else if (c.equals("talk")) {
            int row = num(a[1]);
            say(Actor.npcTitles[row] + Actor.npcNames[row], Actor.npcDialogs[row]);
            // say searched for the combined title and name; this replaces that with a search by
            // the bare NPC name.
            g.speakerActor = findActor(Actor.npcNames[row]);
        } else if (c.equals("msg")) {
            // Skips "msg " so only the message text is shown.
            showMessage(line.substring(4), 0, true, false);
            mode = 4;
        } else if (c.equals("battle")) {
            BattleScene b = g.battleScene;
            b.enemyCount = num(a[2]);
            // Enemy kinds start at the fourth token; their number comes from the token count,
            // separately from enemyCount.
            b.enemyTypes = new int[a.length - 3];
            for (int i = 3; i < a.length; i++) {
                b.enemyTypes[i - 3] = num(a[i]);
            }
            b.endText = null;
            b.rewardItemId = -1;
            b.enterBattle(num(a[1]));
        } else if (c.equals("tutorial")) {
            g.battleScene.tutorialOn = true;
            // Skips "tutorial " so only the first page text is wrapped.
            TextUtil.wrapText(line.substring(9), 0xFFFFFF);
        } else if (c.equals("learn")) {
            g.battleScene.learnSkill(num(a[1]), (byte) num(a[2]), false);
        } else if (c.equals("tip")) {
            GameScreen.showTip(num(a[1]));
        } else if (c.equals("choice")) {
            a = split(line, ' ', 3);
            g.choiceScript = a[1];
            g.optionNames = lines(a[2]);
            g.showOptionMenu();
            // Moving the cursor to the end drops the rest of this script; the chosen line later
            // runs choiceScript.
            cursor = scriptLines.size();
            mode = 4;
        } else if (c.equals("pic")) {
            GameScreen.introImages[0] = GameScreen.loadImage(a[1], 1, null);
            GameScreen.introPhase = 1;
            g.autoCloseTime = 0;
            g.shownTime = 0;
            enterState(24);
        } else if (c.equals("text")) {
            // Skips "text " and splits the rest at |.
            GameScreen.introLines = lines(line.substring(5));
            g.frameCount = 0;
            g.introLineIndex = 0;
            g.introCharIndex = 0;
            enterState(25);
        } else if (c.equals("credits")) {
            a = split(line, ' ', 3);
            GameScreen.creditsImage = GameScreen.loadImage(a[1], 1, null);
            GameScreen.creditLines = lines(a[2]);
            g.creditsScroll = 0;
            enterState(26);
        } else if (c.equals("pan")) {
            g.panRemainingX = num(a[1]);
            g.panRemainingY = num(a[2]);
            g.panStep = num(a[3]);
            enterState(23);
        } else if (c.equals("walk")) {
            Actor w = findActor(a[1]);
            w.setDirection(num(a[2]));
            w.walkDirection = num(a[2]);
            w.walkSteps = num(a[3]);
            w.stepsTaken = 0;
            w.repeating = false;
            w.walkingByScript = true;
            g.walkingActorName = w.name;
            // Waits until the walk finishes; the walker is tracked by name in walkingActorName.
            mode = 4;
        } else if (c.equals("anim")) {
            Actor w = findActor(a[1]);
            w.animId = (byte) num(a[2]);
            w.frameIndex = 0;
            w.actionTick = 0;
            w.actionTickMax = 1;
            w.actionRepeats = num(a[3]);
            w.poseAfterAction = num(a[4]);
            w.playingAction = true;
            GameScreen.animatingActorName = w.name;
            mode = 4;
        } else if (c.equals("enter")) {
            g.enterGameWorld();
        } else if (c.equals("leave")) {
            g.leaveGameWorld();
        } else if (c.equals("set")) {
            setVariable(a[1], num(a[2]));
        } else if (c.equals("add")) {
            // A variable that was never set reads 0, so "add x 5" on a new name gives 5.
            setVariable(a[1], getVariable(a[1]) + num(a[2]));
        } else if (c.equals("if")) {
            if (getVariable(a[1]) == num(a[2])) {
                // The cursor lands on the label line, which runs as a no-op before the next line.
                jump(a[3]);
            }
        } else if (c.equals("goto")) {
            jump(a[1]);
        } else if (c.equals("run")) {
            runScript(a[1]);
        } else if (c.equals("end")) {
            // Sending the cursor to the end makes the next runCommands loop return to mode 5.
            cursor = scriptLines.size();
        } else if (c.equals("gold")) {
            addGold(num(a[1]), false);
        } else if (c.equals("money")) {
            addMoney(num(a[1]), false);
        } else if (c.equals("item")) {
            addItem(num(a[1]), num(a[2]), false);
        } else if (c.equals("quest")) {
            GameScreen.mainQuestStates[num(a[1])] = num(a[2]);
        } else if (c.equals("side")) {
            GameScreen.sideQuestStates[num(a[1])] = num(a[2]);
        } else if (c.equals("friend")) {
            GameScreen.friendship[num(a[1])] += num(a[2]);
            GameScreen.friendUnlocked[num(a[1])] = 1;
            BattleScene.allyJoined = true;
            // Friendship has changed, so the best ally slot is chosen again.
            GameScreen.selectBestSlot();
        } else if (c.equals("hero")) {
            HeroData h = new HeroData();
            h.heroId = num(a[1]);
            GameScreen.heroes.addElement(h);
            // The same HeroData object is added to both lists.
            GameScreen.activeUnits.addElement(h);
        } else if (c.equals("heal")) {
            for (int i = 0; i < 4; i++) {
                // Columns 0 and 1 are current HP and MP, and 6 and 7 their maximums, the layout
                // EnemyTable also fills.
                GameScreen.heroStats[i][0] = GameScreen.heroStats[i][6];
                GameScreen.heroStats[i][1] = GameScreen.heroStats[i][7];
            }
        } else if (c.equals("mount")) {
            GameScreen.hasMount = true;
        } else if (c.equals("nomount")) {
            GameScreen.canRide = false;
        } else if (c.equals("shop")) {
            int[] goods = new int[a.length - 1];
            for (int i = 1; i < a.length; i++) {
                goods[i - 1] = num(a[i]);
            }
            g.shop.open(goods);
        } else if (c.equals("sms")) {
            g.shop.openSms();
        } else if (c.equals("game")) {
            GameScreen.miniGameMode = num(a[1]);
            GameScreen.timeLimit = num(a[2]);
            GameScreen.battlesToWin = num(a[3]);
            GameScreen.miniGameScript1 = a[4];
            GameScreen.miniGameScript2 = a[5];
            GameScreen.miniGameScript3 = a[6];
            // Digit images are loaded for the mini-game timer display.
            GameScreen.digitImage = GameScreen.loadImage("time", 4, null);
            GameScreen.digitDotImage = GameScreen.loadImage("timedot", 4, null);
            for (int i = 0; i < GameScreen.actors.size(); i++) {
                Actor w = (Actor) GameScreen.actors.elementAt(i);
                if (w.type == 12) {
                    // Only type 12 actors switch to route-following state 12.
                    w.state = 12;
                }
            }
            // The mini-game clock starts at the moment the game command runs.
            GameScreen.startTimestamp = System.currentTimeMillis();
            GameScreen.routeActive = true;
            GameScreen.inMiniGame = true;
        } else if (c.equals("gameover")) {
            GameScreen.inMiniGame = false;
            // Both flags are cleared, ending the route and the mini-game.
            GameScreen.routeActive = false;
        }
    }

    /** 对话框（screenState 10）等按键 */
    void say(String who, String words) {
        GameScreen g = game;
        g.speakerName = who;
        // Dialog text wraps at 220 pixels.
        GameScreen.dialogLines = GameScreen.wrapText(words, 220);
        g.dialogLineIndex = 0;
        g.charIndex = 0;
        g.typingStage = 0;
        g.pageComplete = false;
        g.speakerActor = findActor(who);
        GameScreen.screenState = 10;
        // Waits for a key press before the script goes on.
        mode = 4;
    }

    /** 进入剧情画面 state，关闭时回到原画面并继续 */
    void enterState(int state) {
        // The current screen is saved so the cutscene can return to it when it closes.
        GameScreen.lastState = GameScreen.screenState;
        GameScreen.screenState = (byte) state;
        mode = 4;
    }

    void jump(String label) {
        // indexOf needs the exact line ":" plus label.
        cursor = scriptLines.indexOf(":" + label);
    }

    static int num(String s) {
        // Integer.parseInt throws NumberFormatException on a token that is not a number.
        return Integer.parseInt(s);
    }

    /** 按 | 切成各行 */
    static String[] lines(String s) {
        return split(s, '|', s.length() + 1);
    }

    /** 按 c 切成至多 n 段，最后一段是余下的全部 */
    static String[] split(String s, char c, int n) {
        Vector v = new Vector();
        int p = 0;
        int q;
        // Stops after n-1 pieces: split("say A hello world", ' ', 3) gives "say", "A", "hello
        // world".
        while (v.size() < n - 1 && (q = s.indexOf(c, p)) >= 0) {
            v.addElement(s.substring(p, q));
            p = q + 1;
        }
        // The remainder is always added, so an empty string gives one empty piece.
        v.addElement(s.substring(p));
        String[] r = new String[v.size()];
        v.copyInto(r);
        return r;
    }

    /** 读 UTF-8 文本资源，按行（去掉 \r）；没有该资源时为空 */
    static Vector readLines(String path) {
        Vector v = new Vector();
        try {
            // Any read or decode failure is printed and yields the lines gathered so far, usually
            // none.
            String s = new String(Painter.readAll(path), "UTF-8");
            int p = 0;
            while (p < s.length()) {
                int q = s.indexOf('\n', p);
                if (q < 0) {
                    q = s.length();
                }
                String line = s.substring(p, q);
                // Strips \r so files with CRLF line endings give the same lines as LF files.
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                v.addElement(line);
                // A final newline adds no empty line ("a\nb\n" gives "a", "b"), while "a\n\nb"
                // keeps its blank middle line.
                p = q + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
}

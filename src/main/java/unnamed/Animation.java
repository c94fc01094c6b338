package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵动画数据, 文件 /action/NAME.an (DataInputStream, 大端 short):
 * <pre>
 * short width, height, offsetY                  单位宽、高、脚底相对位置 y 的偏移(深度排序)
 * short nFrames; 每帧: short img, sx, sy, w, h, dx, dy
 *                帧 = images[img] 的区域 (sx,sy,w,h), 画在锚点 + (dx,dy); bounds = (dx,dy,w,h)
 * short nActions; 每个动作: short n; short frameIdx[n]
 * </pre>
 * 战斗单位与特效的锚点在脚底中央 (dx = -w/2, dy = -h), 地图角色的锚点在左上角 (dx = dy = 0).
 */
public class Animation {
    /** 图片, null = 已释放 (loadAnimation 会重新加载) */
    Image[] images;
    /** 动作表 */
    Action[] actions;
    /** 动作数 */
    int actionCount;
    /** 帧表 */
    Frame[] frames;
    int width;
    int height;
    int offsetY;

    /** 动作: duration 帧数, frameIndices 帧号 */
    static class Action {
        short duration;
        short[] frameIndices;
    }

    /** 帧: 图片 image 的 (sx,sy) 处, 大小与相对锚点的位置在 bounds */
    static class Frame {
        int image;
        int sx;
        int sy;
        Rect bounds;
    }

    static class Rect {
        int x;
        int y;
        int width;
        int height;
    }

    /** 读取 .an 文件并加载图片 (/action/NAME.p, 可带 .pt 调色板) */
    static Animation load(String path, String[] imageNames, String[] paletteNames) {
        Animation a = new Animation();
        DataInputStream in = null;
        try {
            in = new DataInputStream(Animation.class.getResourceAsStream(path));
            // Every field is a big-endian signed short.
            a.width = in.readShort();
            a.height = in.readShort();
            a.offsetY = in.readShort();
            a.frames = new Frame[in.readShort()];
            for (int i = 0; i < a.frames.length; i++) {
                Frame f = new Frame();
                f.image = in.readShort();
                f.sx = in.readShort();
                f.sy = in.readShort();
                f.bounds = new Rect();
                // In the file, width and height come before the offsets dx and dy.
                f.bounds.width = in.readShort();
                f.bounds.height = in.readShort();
                f.bounds.x = in.readShort();
                f.bounds.y = in.readShort();
                a.frames[i] = f;
            }
            a.actionCount = in.readShort();
            a.actions = new Action[a.actionCount];
            for (int i = 0; i < a.actionCount; i++) {
                Action ac = new Action();
                ac.duration = in.readShort();
                // duration is also the array length, so a negative count throws and lands in the
                // catch below.
                ac.frameIndices = new short[ac.duration];
                for (int j = 0; j < ac.duration; j++) {
                    ac.frameIndices[j] = in.readShort();
                }
                a.actions[i] = ac;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The image count comes from imageNames, not from the file, so every frame's image index
        // must be below imageNames.length.
        a.images = new Image[imageNames.length];
        for (int i = 0; i < imageNames.length; i++) {
            // paletteNames, when non-null, must be at least as long as imageNames.
            a.images[i] = GameScreen.loadImage(imageNames[i], 3, paletteNames == null ? null : paletteNames[i]);
        }
        return a;
    }

    /** 在锚点 (x,y) 画动作 action 的第 frame 帧 (超出时取最后一帧) */
    void draw(Graphics g, int action, int frame, int x, int y) {
        Action ac = actions[action];
        // Overrunning frames clamp to the last frame instead of wrapping.
        if (frame >= ac.duration) {
            frame = ac.duration - 1;
        }
        Frame f = frames[ac.frameIndices[frame]];
        Painter.drawRegion(g, images[f.image], f.sx, f.sy, f.bounds.width, f.bounds.height, 0,
                x + f.bounds.x, y + f.bounds.y);
    }
}

package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {
   boolean ready = false;
   static byte lastState;
   public static byte state2 = -1;
   static Image background4;
   int scrollOffset;
   static String[] menuLabels2;
   int frameCount = 0;
   static int[] slotValues = new int[]{0, 0, 0, 0, 0};
   public static final Font smallFont = Font.getFont(0, 0, 8);
   static final int fontHeight = smallFont.getHeight();
   TextRenderer itemPanel;
   byte subMode;
   byte speed = 1;
   final int screenHeight;
   static int overlayColor = -2013265920;
   static int timeStep;
   static int bigStep = 50;
   int cursorRow;
   int menuIndex;
   int cursor2;
   int animFrame3;
   int timer;
   int hoverIndex;
   byte attackType;
   byte animFrame2;
   boolean paused2;
   static boolean allowMove;
   static int count2 = 0;
   boolean inputLocked;
   int charIndex2;
   boolean isFast;
   String errorText;
   static String gameOverText;
   String[] menuItems;
   private boolean dirty;
   int layerIndex;
   int stageIndex;
   byte bossPhase;
   int stepCount;
   String[] dialogLines2;
   Image logoImage;
   Image background2;
   public static boolean isRunning = true;
   public static int frameDelay = 40;
   public static int focus = 0;
   long startTime;
   int mapWidth;
   int[][] frameDelays;
   static Image arrowDownImage;
   static Image backImage2;
   int cameraX;
   int cameraY;
   int delay;
   static int animTick2;
   Image arrowImage2;
   Image arrowImage3;
   MapView map;
   static Actor currentUnit;
   static Vector actors = new Vector();
   static Vector activeSprites = new Vector();
   static int offsetX;
   static int offsetY;
   static boolean autoFight;
   String blockerName;
   boolean isVisible;
   boolean flashing;
   int columnCount;
   static int textColor = 16777215;
   static int[][] heroStats = new int[4][11];
   static long[][] heroExp = new long[4][2];
   boolean[][] ownedFlags;
   int lastGoldDelta;
   int lastScore;
   static byte[][] equipSlots = new byte[4][6];
   static int[] itemCounts;
   static int[] availableCounts;
   static byte[] availableKeys;
   static int[] indexB;
   int fadeAlpha;
   int fadeTarget;
   int fadeStep;
   static int sceneCounter = 0;
   GameState messageBox2;
   CombatData playerData;
   boolean hasSaveFlag;
   boolean cheatEnabled;
   static Vector heroes = new Vector();
   static Vector activeUnits = new Vector();
   static int panelX = 25;
   static int panelY = 75;
   static int panelWidth = 176;
   static int panelHeight = 208;
   static boolean statusFlag = false;
   public static int[] bagCounts;
   public static int[] bestTimes;
   public static boolean isRestart = false;
   public static int timeLimit = 0;
   public static long lastSaveTime = 0L;
   long currentTime;
   int elapsedSeconds;
   int minutesLeft;
   int secondsLeft;
   public static int expiredCount = 0;
   public static Image digitImage;
   public static Image digitDotImage;
   public static boolean timedMode = false;
   public static String successScript = " ";
   public static String timeoutScript = " ";
   static int digitMode = 0;
   static int[][] spawnTable = new int[][]{{1, 100}, {3, 450}, {1, 180}, {2, 100}, {0, 50}, {3, 100}, {0, 130}, {2, 210}, {1, 180}, {2, 110}, {0, 50}, {3, 110}, {0, 130}, {3, 210}, {0, 120}, {2, 100}, {1, 70}, {3, 100}, {1, 60}};
   int scrollX;
   int scrollY;
   static boolean hasTarget = false;
   public static boolean freezeAnim = false;
   int lineStep;
   int fxCount;
   int fxY;
   static boolean bonusActive;

   void updateResultScreen() {
      if (this.itemPanel != null) {
         this.itemPanel.update();
      }

      switch(state2) {
      case 0:
      case 2:
      case 15:
      case 18:
         this.messageBox2.refreshView();
         break;
      default:
         break;
      }

      if (timedMode && digitMode == 1) {
         this.elapsedSeconds = (int)((this.currentTime - lastSaveTime) / 1000L);
         if (this.elapsedSeconds >= timeLimit) {
            this.messageBox2.showMessage(timeoutScript);
         } else {
            this.minutesLeft = (timeLimit - this.elapsedSeconds) / 60;
            this.secondsLeft = (timeLimit - this.elapsedSeconds) % 60;
         }
      }

      if (timedMode && digitMode == 5) {
         this.elapsedSeconds = (int)((this.currentTime - lastSaveTime) / 1000L);
         if (this.elapsedSeconds <= timeLimit) {
            if (expiredCount > 0) {
               this.minutesLeft = (timeLimit - this.elapsedSeconds) / 60;
               this.secondsLeft = (timeLimit - this.elapsedSeconds) % 60;
            } else {
               this.messageBox2.showMessage(successScript);
               digitImage = null;
               digitDotImage = null;
            }
         } else {
            this.messageBox2.showMessage(timeoutScript);
            digitImage = null;
            digitDotImage = null;
         }
      }

      if (state2 > 9 && !allowMove && state2 != 114 && state2 != 115 && state2 != 110 && state2 != 24 && state2 != 11) {
         int i;
         if (!timedMode || digitMode != 5) {
            for(i = 0; i < activeSprites.size(); ++i) {
               Actor expired = (Actor)activeSprites.elementAt(i);
               if (this.secondsSince(expired.createdAt + expired.extraTime) > 60L) {
                  expired.state = 1;
                  expired.extraTime = 0L;
                  activeSprites.removeElementAt(i);
                  ++expiredCount;
               }
            }
         }

         if (state2 != 33) {
            animTick2 = animTick2 < 3 ? ++animTick2 : 0;
         }

         this.attackType = (byte)(this.attackType < this.animFrame2 - 1 ? this.attackType + 1 : 0);

         for(i = 0; i < actors.size(); ++i) {
            ((Actor)actors.elementAt(i)).needsRedraw = false;
         }

         if (state2 == 18 && GameState.state == 5 && currentUnit.state != 4 && !autoFight) {
            this.handleHeldKeys();
         }

         if (allowMove) {
            return;
         }

         for(i = 0; i < actors.size(); ++i) {
            Actor actor = (Actor)actors.elementAt(i);
            if (actor.moveFlag) {
               if (actor.moveTimer >= (timeStep == 1 ? bigStep : timeStep)) {
                  actor.moveTimer -= timeStep == 1 ? bigStep : timeStep;
               } else {
                  actor.moveTimer = 0;
                  actor.moveFlag = false;
               }
            }

            if (actor.attackFlag) {
               if (actor.dirTimer++ <= actor.moveSpeed) {
                  if (actor.unitName == currentUnit.unitName) {
                     this.rollAllyMiss(actor.facingDir);
                  } else if (GameState.state != 5 && actor.unitName == this.blockerName) {
                     if (actor.repeating) {
                        --actor.dirTimer;
                     }
                  } else {
                     actor.setDirection(actor.facingDir);
                     if (this.canMoveUnit(actor)) {
                        actor.setSprite(actor.spriteKey);
                     } else if (actor.repeating) {
                        --actor.dirTimer;
                     }
                  }
               } else if (!actor.repeating) {
                  if (actor.unitName == currentUnit.unitName) {
                  }

                  actor.attackFlag = false;
                  actor.frameIndex = 0;
                  if (actor.unitName.equals(this.errorText)) {
                     this.messageBox2.setScene(3);
                  }
               } else {
                  actor.facingDir = actor.nextDirection(actor.facingDir);
                  actor.dirTimer = 0;
               }
            } else {
               if (actor.state == 1 && !actor.shockFlag) {
                  if (actor.isSpecialFrame()) {
                     actor.setPosition(actor.targetX, actor.targetY);
                     this.tryUseItem(actor);
                  } else if (actor.inRange(currentUnit) && actor.isInRange(currentUnit) && GameState.state == 5 && !this.paused2 && !this.cheatEnabled) {
                     // head for the centre of the player's sprite once the delay has run out
                     if (actor.delayCounter >= actor.delayLimit) {
                        actor.delayCounter = 0;
                        actor.setPosition(currentUnit.posX + (currentUnit.sprite.width >> 1), currentUnit.posY + (currentUnit.sprite.height >> 1));
                     } else {
                        ++actor.delayCounter;
                     }

                     this.tryUseItem(actor);
                  } else if (GameUtil.randomInt(0, 20) == 0) {
                     actor.setDirection(GameUtil.randomInt(0, 4));
                  } else {
                     this.tryUseItem(actor);
                  }
               }

               if (actor.state == 6 && actor.shockCycles > 0) {
                  this.tryUseItem(actor);
                  ++actor.shockStep;
                  if (actor.shockStep >= actor.shockCycles) {
                     actor.shockStep = 0;
                     this.randomTurn(actor, 4);
                  }
               }
            }

            if (actor.state == 14 && actor.shockCycles > 0) {
               this.applyAction(actor, 2);
            }

            if (actor.state == 13 && actor.shockCycles > 0) {
               this.applyAction(actor, 3);
            }

            if (actor.state == 12 && hasTarget) {
               System.out.println(this.scrollY);
               actor.setDirection(spawnTable[this.scrollY][0]);
               if (spawnTable[this.scrollY][1] < 0) {
                  if (this.scrollX > 20) {
                     if (this.scrollY < spawnTable.length - 1) {
                        ++this.scrollY;
                     } else {
                        this.scrollY = 0;
                        hasTarget = false;
                     }

                     this.scrollX = 0;
                  } else {
                     ++this.scrollX;
                  }
               } else {
                  actor.walkTo(spawnTable[this.scrollY][0], spawnTable[this.scrollY][1]);
                  if (actor.arrived) {
                     if (this.scrollY < spawnTable.length - 1) {
                        ++this.scrollY;
                     } else {
                        this.scrollY = 0;
                        hasTarget = false;
                     }
                  }
               }
            }

            if (actor.deathFlag) {
               short frameTotal = actor.sprite.frames[actor.animId].count;
               if (actor.frameIndex == frameTotal - 1) {
                  if (actor.aliveFlag == actor.aliveFlagCount) {
                     --actor.deathTimer;
                  }

                  if (actor.deathTimer <= 0) {
                     actor.deathFlag = false;
                     actor.animId = (byte)actor.endSpriteFrames;
                     actor.spriteKey = (byte)actor.endSpriteFrames;
                     actor.frameIndex = 0;
                     if (actor.unitName.equals(gameOverText)) {
                        this.messageBox2.setScene(3);
                     }
                  }
               }
            }

            if (actor.needsRedraw && actor.state != 4 && actor.state != 13 && actor.state != 14 && !freezeAnim) {
               actor.renderPose(actor.spriteKey);
            } else {
               actor.updatePose(actor.spriteKey);
            }

            actor = null;
         }
      }

      switch(state2) {
      case 0:
         if (animTick2 < 20) {
            if (animTick2 == 20) {
               this.logoImage = loadImage("flogo", 6, null);
            }

            ++animTick2;
         } else {
            state2 = 38;
         }
         break;
      case 1:
         if (animTick2 < 10) {
            ++animTick2;
         } else {
            animTick2 = 0;
         }
         break;
      case 2:
         animTick2 += 3;
         if (animTick2 > 60) {
            animTick2 = 0;
         }
         break;
      case 9:
      case 10:
         if (state2 == 10 && this.animFrame3++ > 3) {
            this.animFrame3 = 0;
         }
         break;
      case 11:
         this.hoverIndex += timeStep == 1 ? bigStep : timeStep;
         if (this.timer > 0 && this.hoverIndex >= this.timer) {
            this.forceBattleEnd();
         }
         break;
      case 15:
         this.playerData.updateTurn();
         break;
      case 23:
         // pan the camera by fadeStep per tick until both remaining offsets are used up
         if (this.fadeAlpha == 0 && this.fadeTarget == 0) {
            this.messageBox2.setScene(3);
            state2 = 18;
         } else {
            if (this.fadeAlpha > 0) {
               if (this.fadeAlpha >= this.fadeStep) {
                  this.fadeAlpha -= this.fadeStep;
                  this.cameraX -= this.fadeStep;
                  offsetX -= this.fadeStep;
               } else {
                  this.cameraX -= this.fadeAlpha;
                  offsetX -= this.fadeAlpha;
                  this.fadeAlpha = 0;
               }
            }

            if (this.fadeAlpha < 0) {
               if (this.fadeAlpha <= -this.fadeStep) {
                  this.fadeAlpha += this.fadeStep;
                  this.cameraX += this.fadeStep;
                  offsetX += this.fadeStep;
               } else {
                  this.cameraX += this.fadeAlpha;
                  offsetX += this.fadeAlpha;
                  this.fadeAlpha = 0;
               }
            }

            if (this.fadeTarget > 0) {
               if (this.fadeTarget >= this.fadeStep) {
                  this.fadeTarget -= this.fadeStep;
                  this.cameraY -= this.fadeStep;
                  offsetY -= this.fadeStep;
               } else {
                  this.cameraY -= this.fadeTarget;
                  offsetY -= this.fadeTarget;
                  this.fadeTarget = 0;
               }
            }

            if (this.fadeTarget < 0) {
               if (this.fadeTarget <= -this.fadeStep) {
                  this.fadeTarget += this.fadeStep;
                  this.cameraY += this.fadeStep;
                  offsetY += this.fadeStep;
               } else {
                  this.cameraY += this.fadeTarget;
                  offsetY += this.fadeTarget;
                  this.fadeTarget = 0;
               }
            }
         }
         break;
      case 24:
         this.hoverIndex += timeStep == 1 ? bigStep : timeStep;
         if (this.timer > 0 && this.hoverIndex >= this.timer) {
            this.forceBattleEnd();
         }
         break;
      case 25:
         if (this.frameCount < 20) {
            ++this.frameCount;
         }

         this.hoverIndex += timeStep == 1 ? bigStep : timeStep;
         break;
      case 26:
         if (this.scrollOffset < menuLabels2.length * (smallFont.getHeight() + 1) + (smallFont.getHeight() * menuLabels2.length > 100 ? smallFont.getHeight() * menuLabels2.length : 100)) {
            ++this.scrollOffset;
         } else {
            state2 = lastState;
            background4 = null;
            menuLabels2 = null;
            this.scrollOffset = 0;
            this.messageBox2.setScene(3);
         }
         break;
      case 37:
         this.cleanupScene();

         while(isRunning) {
            this.repaint();
            this.serviceRepaints();

            try {
               Thread.sleep((long)this.frameDelays[focus][6]);
            } catch (Exception e) {
            }

            ++focus;
            if (this.startTime == 0L) {
               this.startTime = System.currentTimeMillis();
            } else {
               long usedTime = System.currentTimeMillis() - this.startTime;
               if (usedTime < (long)frameDelay) {
                  try {
                     Thread.sleep((long)frameDelay - usedTime);
                  } catch (Exception e) {
                  }
               }

               this.startTime = System.currentTimeMillis();
            }

            if (focus >= this.frameDelays.length) {
               isRunning = false;
            }
         }

         if (!isRunning) {
            this.endBattleRewards();
         }
         break;
      default:
         break;
      }

      if (this.isVisible) {
         if (this.map.messageTimer > 0) {
            --this.map.messageTimer;
         } else {
            this.isVisible = false;
         }
      }

      if (this.flashing) {
         if (this.columnCount > 0) {
            --this.columnCount;
         } else {
            this.flashing = false;
         }
      }

   }

   void applyAction(Actor actor, int mode) {
      actor.setMode(mode);
   }

   static void drawOutlinedText(Graphics g, String text, int x, int y, int outline, int fill, Font font) {
      g.setClip(x - 1, y - 1, font.stringWidth(text) + 5, font.getHeight() + 5);
      g.setColor(outline);
      g.drawString(text, x - 1, y, 20);
      g.drawString(text, x + 1, y, 20);
      g.drawString(text, x, y - 1, 20);
      g.drawString(text, x, y + 1, 20);
      g.setColor(fill);
      g.drawString(text, x, y, GameUtil.textAnchor);
   }

   void render(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.drawImage(this.background2, 0, 0, 20);
      int width = this.arrowImage2.getWidth();
      int rowHeight = this.arrowImage2.getHeight() / 7;
      int left = 240 - width >> 1;
      int top = 320 - rowHeight - 20;
      int leftEdge = left - 18;
      int leftArrowX = leftEdge - 10;
      int rightEdge = left + width;
      int rightArrowX = rightEdge + 10;
      GameUtil.drawImageRegion(g, this.arrowImage2, width - width >> 1, this.cursor2 * rowHeight, width, rowHeight, 0, 240 - width >> 1, top - 2);
      // arrows on both sides swing in and out
      if (animTick2 % 10 < 5) {
         leftArrowX -= animTick2 % 5;
         rightArrowX += animTick2 % 5;
      } else {
         leftArrowX += animTick2 % 5;
         rightArrowX -= animTick2 % 5;
      }

      GameUtil.drawImageRegion(g, this.arrowImage3, 0, 0, this.arrowImage3.getWidth(), this.arrowImage3.getHeight(), 2, leftArrowX, top - 2 + (rowHeight - this.arrowImage3.getHeight() >> 1));
      GameUtil.drawImageRegion(g, this.arrowImage3, 0, 0, this.arrowImage3.getWidth(), this.arrowImage3.getHeight(), 0, rightArrowX, top - 2 + (rowHeight - this.arrowImage3.getHeight() >> 1));
   }

   void drawBottomBar(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setColor(-1);
      g.setClip(0, 0, 240, 320);
      g.drawString("发送中...", 240 - smallFont.stringWidth("发送中...") >> 1, 320 - fontHeight >> 1, 20);
   }

   void drawSkillMenu(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setColor(-1);

      for(int i = 0; i < this.dialogLines2.length; ++i) {
         int y = 20 + i * fontHeight - this.lineStep * fontHeight * this.fxCount;
         if (y >= 20 && y <= 320 - (fontHeight << 1) - 4) {
            g.drawString(this.dialogLines2[i], 20, y, 20);
         }
      }

      if (this.fxCount < this.fxY) {
         GameUtil.drawImageRegion(g, arrowDownImage, 0, 0, 13, 13, 0, 121, 320 - fontHeight);
      }

      if (this.fxCount > 0) {
         GameUtil.drawImageRegion(g, arrowDownImage, 0, 0, 13, 13, 1, 106, 320 - fontHeight);
      }

   }

   private void drawScrollingList(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      int left = 28;
      int top = 30;
      int bottomMargin = 53;
      drawBackdrop(g, 0, 0, 240, 320, true);
      int step = 3;
      // scroll up automatically until the list fits, then hand control to the keys
      if (!this.inputLocked && !this.isFast) {
         if (this.menuItems.length * (fontHeight + 4) + this.cursorRow >= 257) {
            this.cursorRow -= step;
         } else {
            this.inputLocked = true;
         }
      }

      if (this.inputLocked) {
         if (this.charIndex2 == 1 && this.cursorRow < 0) {
            this.cursorRow += step;
         }

         if (this.charIndex2 == 2 && this.menuItems.length * (fontHeight + 4) + this.cursorRow >= 257) {
            this.cursorRow -= step;
         }
      }

      g.setColor(-1);
      g.setClip(0, top, 240, 320 - bottomMargin);

      for(int i = 0; i < this.menuItems.length; ++i) {
         int y = i * (fontHeight + 4) + 30;
         g.drawString(this.menuItems[i], left, y + this.cursorRow, 20);
      }

      if (this.inputLocked) {
         if (this.cursorRow < 0) {
            GameUtil.drawImageRegion(g, arrowDownImage, 0, 0, arrowDownImage.getWidth(), arrowDownImage.getHeight(), 1, (240 - arrowDownImage.getWidth()) / 2, 10);
         }

         if (this.menuItems.length * (fontHeight + 4) + this.cursorRow >= 257) {
            GameUtil.drawImageAt(g, arrowDownImage, (240 - arrowDownImage.getWidth()) / 2, 300, 0);
         }
      }

   }

   private void drawPanelList(Graphics g) {
      int step = 3;
      if (!this.inputLocked && !this.isFast) {
         if (this.menuItems.length * (fontHeight + 4) + this.cursorRow >= 30) {
            this.cursorRow -= step;
         } else {
            this.inputLocked = true;
         }
      }

      if (this.inputLocked) {
         this.inputLocked = false;
         this.cursorRow = 0;
      }

      if (this.inputLocked) {
         if (this.charIndex2 == 1 && this.cursorRow < 0) {
            this.cursorRow += step;
         }

         if (this.charIndex2 == 2 && this.menuItems.length * (fontHeight + 4) + this.cursorRow >= 257) {
            this.cursorRow -= step;
         }
      }

      drawPanel(g, panelX, panelY, panelWidth, panelHeight - 10);
      g.setClip(panelX + 10, panelY + 5, 165, 188);
      g.setColor(textColor);

      for(int i = 0; i < this.menuItems.length; ++i) {
         int y = i * (fontHeight + 4) + 30;
         g.drawString(this.menuItems[i], 48, y + this.cursorRow, 20);
      }

   }

   static void drawTargetPanel(Graphics g) {
      int barHeight = 17;
      g.setClip(0, 320 - barHeight, 240, backImage2.getHeight());
      g.drawImage(backImage2, 240 - backImage2.getWidth() - 10, 320 - barHeight, 20);
   }

   private void handleInput2() {
      if (KeyInput.isPressed(10, true)) {
         GameUtil.playClick();
         if (this.dirty) {
            state2 = 1;
         } else {
            state2 = 7;
            this.updateMenuState();
         }
      }

      if (this.inputLocked) {
         if (isUpPressed()) {
            this.charIndex2 = 1;
         } else if (isDownPressed()) {
            this.charIndex2 = 2;
         }
      }

   }

   // splits text into lines of at most maxWidth pixels; text inside {...} is not measured
   public static String[] wrapText(String text, int maxWidth) {
      int lineStart = 0;
      int lineEnd = 0;
      int width = 0;
      int inBraces = 0;
      int started = 0;
      Vector lines = new Vector(90);

      int i;
      for(i = 0; i < text.length(); ++i) {
         if (text.charAt(i) == '{') {
            inBraces = 1;
         }

         if (inBraces == 0) {
            if (started == 0) {
               started = 1;
            } else {
               width += smallFont.charWidth(text.charAt(i));
            }
         }

         if (text.charAt(i) == '}') {
            inBraces = 0;
         }

         if (width >= maxWidth || text.charAt(i) == '\n') {
            lineEnd = i;
            lines.addElement(new String(text.substring(lineStart, lineEnd)));
            lineStart = i;
            width = 0;
         }
      }

      if (lineEnd < text.length()) {
         if (text.charAt(lineEnd) == '\n') {
            ++lineEnd;
         }

         lines.addElement(new String(text.substring(lineEnd, text.length())));
      }

      String[] result = new String[lines.size()];

      for(i = 0; i < lines.size(); ++i) {
         result[i] = (String)lines.elementAt(i);
         if (i != lines.size() - 1 && result[i].charAt(0) == '\n') {
            result[i] = result[i].substring(1, result[i].length());
         }
      }

      return result;
   }

   void startGame(boolean resume, int slot) {
      expiredCount = 0;
      isRestart = false;
      statusFlag = false;
      state2 = 2;
      animTick2 = 0;
      this.messageBox2.reset = resume;
      heroes.removeAllElements();
      activeUnits.removeAllElements();
      offsetY = 0;
      offsetX = 0;
      int keyCount = 0;

      for(int key = 33; key <= 47; ++key) {
         if (calcSkillDamage(key, 4) == 0) {
            availableKeys[keyCount] = (byte)key;
            ++keyCount;
         }
      }

      if (keyCount > 0) {
         indexB = new int[keyCount];

         for(int i = 0; i < keyCount; ++i) {
            indexB[i] = availableKeys[i];
         }
      }

      this.messageBox2.clearViews();
      if (!resume) {
         currentUnit = new Actor(0);
         currentUnit.state = 0;
         HeroData hero = new HeroData();
         hero.heroId = 0;
         heroes.addElement(hero);
         activeUnits.addElement(hero);
         this.bossPhase = 0;
         this.cheatEnabled = false;
         this.hasSaveFlag = false;
         bonusActive = false;
         this.stepCount = 0;
         sceneCounter = 0;

         int i;
         for(i = 0; i < 4; ++i) {
            heroStats[i][6] = heroStats[i][0] = getTileValue(i, 2);
            heroStats[i][7] = heroStats[i][1] = getTileValue(i, 3);
            heroStats[i][2] = getTileValue(i, 4);
            heroStats[i][3] = getTileValue(i, 5);
            heroStats[i][4] = getTileValue(i, 6);
            heroStats[i][9] = getTileValue(i, 7);
            heroStats[i][10] = getTileValue(i, 8);
            heroStats[i][8] = 1;
         }

         for(i = 0; i < heroExp.length; ++i) {
            heroExp[i][0] = 0L;
            heroExp[i][1] = 1L;
         }

         int j;
         for(i = 0; i < 4; ++i) {
            for(j = 0; j < CombatData.slotLimit; ++j) {
               this.playerData.slotMap[i][j] = -1;
            }

            this.playerData.slotCursor[i] = -1;
         }

         for(i = 0; i < 4; ++i) {
            for(j = 0; j < 6; ++j) {
               equipSlots[i][j] = -1;
            }
         }

         for(i = 0; i < 4; ++i) {
            for(j = 0; j < CombatData.slotLimit; ++j) {
               this.ownedFlags[i][j] = false;
            }
         }

         for(i = 0; i < bagCounts.length; ++i) {
            bagCounts[i] = 0;
         }

         for(i = 0; i < bestTimes.length; ++i) {
            bestTimes[i] = 0;
         }

         this.lastGoldDelta = 0;
         this.lastScore = 0;
         itemCounts = null;
         availableCounts = null;
         itemCounts = new int[this.delay];
         availableCounts = new int[this.delay];
         this.messageBox2.showMessage("/start.s");
      } else {
         this.enterBattle(slot);
      }

      this.messageBox2.flush();
   }

}

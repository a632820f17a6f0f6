/*
 * Runs the title and main menu as one screen driven by phase. Phase 0 shows a progress bar while
 * loadResources fills images and audio players, phase 1 shows the cover with a blinking press
 * prompt, and phase 2 shows a five-cell menu between two sliding arrows. Phases 3 and 4 draw a
 * yes/no bar and hand off to 5 and 6, which wait for the soft keys. The game loop's update
 * advances tick, paint draws and moves between phases, and onCommand and findRegion turn keys and
 * touches into menu actions. Many images are stored on the shared GameView and are loaded only
 * while still null.
 */
package unnamed;

import mtime.game.GameConfig;
import mtime.game.GameScreen;
import mtime.game.GameView;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

public final class MainMenuScreen extends GameScreen { 
	private byte phase = 0;
	/**
	 * Nonzero makes the next phase 1 paint go straight to phase 2; it is set when phase 0 ends for
	 * a subtype other than 2 or 3, or by any key in phase 1.
	 */
	private byte transitioning = 0;
	/**
	 * Advanced by update: it grows without bound in phase 0 and cycles from 0 to 4 in the other
	 * phases.
	 */
	private int tick = 0;
	/**
	 * Ranges from 0 to 100 and is shown by drawProgressBar; phase 0 ends only once it reaches 100.
	 */
	private byte loadProgress = 0;
	private Image pressImage = null;
	private Image mainMenuImage = null;
	private byte frame = 0;
	private byte itemCount = 0;
	/**
	 * Index 0 is used as the width and index 1 as the height of the drawn menu cell.
	 */
	private short[] menuSize = {0, 0};
	private Image[] images = null;
	private Image arrowImage = null;
	/**
	 * Hit boxes are stored as x, y, width and height; -1 means not yet painted and fails the >= 0
	 * test in findRegion.
	 */
	private short[] leftArrowRect = null;
	private short[] rightArrowRect = null;
	private short[] menuRect = null;
	private short[] yesRect = null;
	private short[] noRect = null;
	
	/**
	 * item is this screen's entry in pageEntries; graphics is replaced by the shared Graphics in
	 * enter.
	 */
	public MainMenuScreen(GameView game, Graphics gfx, byte index) {
		this.game = game;
		super.graphics = gfx;
		super.width = game.screenWidth;
		super.height = game.screenHeight;
		super.item = game.pageEntries[index];
		super.state = 0;
	}
	
	/**
	 * Loads only what is still null, so a call after releaseResources reloads just the cleared
	 * images while the ones on game stay. loadProgress starts at 2, gains 3 for each newly loaded
	 * file and jumps to 20 when bg.png loads. It is set to 100 at the end even when a load throws,
	 * because the outer catch swallows the error.
	 */
	public final void loadResources() {
		int i = 0;
		tick = 0;
		loadProgress = 0;
		// The rects are allocated again after releaseResources nulls them, and are filled with -1
		// until paint records real positions.
		if (yesRect == null) {
			yesRect = new short[4];
			noRect = new short[4];
			leftArrowRect = new short[4];
			rightArrowRect = new short[4];
			menuRect = new short[4];
			
			for (i = 0; i < 4; i++) {
				yesRect[i] = -1;
				noRect[i] = -1;
				leftArrowRect[i] = -1;
				rightArrowRect[i] = -1;
				menuRect[i] = -1;
			}
		}
		
		try {
			loadProgress = 2;
			// This pause runs on every call, so the loading view stays visible even when nothing
			// needs loading.
			Thread.sleep(500L);
			if (game.panelImage == null) {
				game.panelImage = Image.createImage("/picture/cover.png");
				loadProgress = (byte) (loadProgress + 3);
			}
			
			itemCount = 5;
			frame = 0;
			if (mainMenuImage == null) {
				mainMenuImage = Image.createImage("/picture/mainmenu.png");
				loadProgress = (byte) (loadProgress + 3);
			}
			
			// itemCount 5 is passed here and again when paint draws cell item.selected of this
			// image; menuSize supplies that cell's width and height.
			GameView.computeFrameSize(mainMenuImage, (byte) 0, itemCount, menuSize);
			if (arrowImage == null) {
				arrowImage = Image.createImage("/picture/arrow1.png");
				loadProgress = (byte) (loadProgress + 3);
			}
			
			// press.png is needed only for the phase 1 prompt, which is drawn only when subtype is
			// 2 or 3.
			if (pressImage == null
					&& (item.subtype == 2 || item.subtype == 3)) {
				pressImage = Image.createImage("/picture/press.png");
				loadProgress = (byte) (loadProgress + 3);
			}
			
			if (game.arrowImage == null) {
				game.arrowImage = Image.createImage("/picture/arrow.png");
				loadProgress = (byte) (loadProgress + 3);
			}
			
			if (game.frameImage == null) {
				game.frameImage = Image.createImage("/picture/bg.png");
				loadProgress = 20;
			}
			
			if (game.bottomBarImage == null) {
				game.bottomBarImage = Image
						.createImage("/picture/bg_bottom_end.png");
				game.lineHeight = game.bottomBarImage.getHeight();
				loadProgress = (byte) (loadProgress + 3);
			}
			
			// When both bottom images load in the same call, lineHeight ends up as the height of
			// bg_bottom.png.
			if (game.numberImage == null) {
				game.numberImage = Image.createImage("/picture/bg_bottom.png");
				game.lineHeight = game.numberImage.getHeight();
				loadProgress = (byte) (loadProgress + 3);
			}
			
			game.frameIndex = 0;
			game.frameState = 4;
			if (game.frameCornerImage == null) {
				game.frameCornerImage = Image.createImage("/picture/bg_font.png");
				loadProgress = (byte) (loadProgress + 3);
			}
			
			GameView.computeFrameSize(game.frameCornerImage, game.frameState, (byte) 0,
									      game.frameSizes);
			game.spriteIndex = (byte) GameConfig.actionLabels.length;
			game.spriteState = 0;
			if (game.spriteSheet == null) {
				game.spriteSheet = Image.createImage("/picture/smallmenu.png");
				loadProgress = (byte) (loadProgress + 3);
			}
			
			GameView.computeFrameSize(game.spriteSheet, (byte) 0, game.spriteIndex,
								          game.spriteSizes);
			if (game.logoImage == null) {
				game.logoImage = Image.createImage("/picture/tishi_jiao.png");
				loadProgress = (byte) (loadProgress + 3);
			}
			
			game.digitIndex = 0;
			game.digitState = 10;
			if (game.digitImage == null) {
				game.digitImage = Image.createImage("/picture/smallnum.png");
				loadProgress = (byte) (loadProgress + 3);
			}
			
			GameView.computeFrameSize(game.digitImage, game.digitState, (byte) 0,
									      game.digitSizes);
			if (game.tileImage == null) {
				game.tileImage = Image.createImage("/picture/line.png");
				loadProgress = (byte) (loadProgress + 3);
			}
			
			// Audio errors are printed here, while image errors reach the outer catch without
			// being printed.
			try {
				// All five players are created together, guarded only by trackPlayer1. Realize and
				// prefetch prepare each player ahead of use, and a loop count of 1 plays it once
				// per start.
				if (game.trackPlayer1 == null) {
					game.trackPlayer1 = Manager.createPlayer(this
											 .getClass().getResourceAsStream("/picture/select.mid"),
											 "audio/midi");
					game.trackPlayer1.realize();
					game.trackPlayer1.prefetch();
					game.trackPlayer1.setLoopCount(1);
					
					game.trackPlayer2 = Manager.createPlayer(this
											 .getClass().getResourceAsStream("/picture/send.mid"),
											 "audio/midi");
					game.trackPlayer2.realize();
					game.trackPlayer2.prefetch();
					game.trackPlayer2.setLoopCount(1);
					
					game.trackPlayer3 = Manager.createPlayer(this
											 .getClass().getResourceAsStream("/picture/win.mid"),
											 "audio/midi");
					game.trackPlayer3.realize();
					game.trackPlayer3.prefetch();
					game.trackPlayer3.setLoopCount(1);
					
					game.trackPlayer4 = Manager.createPlayer(this
											 .getClass().getResourceAsStream(
													 "/picture/loss.mid"), "audio/midi");
					game.trackPlayer4.realize();
					game.trackPlayer4.prefetch();
					game.trackPlayer4.setLoopCount(1);
					
					game.trackPlayer5 = Manager.createPlayer(this
											 .getClass().getResourceAsStream(
													 "/picture/start.mid"), "audio/midi");
					game.trackPlayer5.realize();
					game.trackPlayer5.prefetch();
					game.trackPlayer5.setLoopCount(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
		
		loadProgress = 100;
	}
	
	/**
	 * Saves the screen index that was current before entry in item.subtype, makes this screen
	 * current, and restarts at phase 0 with cell 0 selected.
	 */
	public final void enter() {
		super.graphics = GameView.sharedGraphics;
		loadProgress = 0;
		tick = 0;
		phase = 0;
		super.item.subtype = game.currentIndex;
		game.currentIndex = super.item.kind;
		super.item.selected = 0;
	}
	
	public final void paint() {
		if (phase == 0) {
			GameView.fillRectColor(super.graphics, 0, 0, game.screenWidth,
							game.screenHeight, 16777215, 0, 0, true);
			if (super.item.subtype != 2 && super.item.subtype != 3) {
				game.drawBottomBar(super.graphics);
				game.drawProgressBar(super.graphics,
							     loadProgress, true, true);
			} else {
				super.graphics.drawImage(game.panelImage, 0, 0, 20);
				game.drawProgressBar(super.graphics,
							     loadProgress, true, true);
			}
			
			// Phase 0 ends only after loading reaches 100 and enough ticks cover about 500 ms:
			// with a delay of 100 that is 500/100 + 1 = 6 ticks.
			if (500 / super.delay + 1 <= tick && loadProgress == 100) {
				phase = 1;
				// Subtypes other than 2 and 3 skip the press prompt, because transitioning 1 moves
				// phase 1 straight on to phase 2.
				if (super.item.subtype != 2 && super.item.subtype != 3) {
					transitioning = 1;
				} else {
					transitioning = 0;
				}
				
				tick = 0;
				super.item.selected = 0;
				return;
			}
			
		} else if (phase == 1) {
			if (transitioning != 0) {
				phase = 2;
				transitioning = 1;
				tick = 0;
				return;
			}
			
			GameView.fillRectColor(super.graphics, 0, 0, game.screenWidth,
							game.screenHeight, 16777215, 0, 0, true);
			super.graphics.drawImage(game.panelImage, 0, 0, 20);
			// tick cycles from 0 to 4, so the prompt is hidden when tick is 0 or 3 and shown when
			// it is 1, 2 or 4.
			if (tick % 3 > 0) {
				super.item.selected = 0;
				int pressWidth = pressImage.getWidth();
				int pressHeight = pressImage.getHeight();
				// Centred horizontally, 5 px above the bottom edge.
				int x = width - pressWidth >> 1;
				int y = height - pressHeight - 5;
				super.graphics.drawImage(pressImage, x, y, 20);
				return;
			}
			
		} else if (phase == 2) {
			GameView
					.fillRectColor(super.graphics, 0, 0, game.screenWidth,
							       game.screenHeight, 16777215, 0, 0, true);
			super.graphics.drawImage(game.panelImage, 0, 0, 20);
			// The menu cell is centred horizontally and sits 5 px above the bottom edge.
			int menuX = width - menuSize[0] >> 1;
			int menuY = height - menuSize[1] - 5;
			game.drawFrameCellFlipped(super.graphics, mainMenuImage,
							  (byte) super.item.selected, (byte) 0, itemCount, menuX,
							  menuY, menuSize[0], menuSize[1]);
			// menuRect is rewritten on every frame, so touches follow the menu as drawn.
			menuRect[0] = (short) menuX;
			menuRect[1] = (short) menuY;
			menuRect[2] = menuSize[0];
			menuRect[3] = menuSize[1];
			// arrow animation offset: 0, 1, 1, 3
			int arrowPhase = tick;
			if (tick == 2) {
				arrowPhase = 1;
			}
			
			// The left arrow slides right as arrowPhase falls: with an arrow 12 wide, arrowPhase 0
			// puts it at menuX - 24 + 12 = menuX - 12 and arrowPhase 3 puts it at menuX - 24.
			int leftArrowX = menuX - (arrowImage.getWidth() << 1) + (3 - arrowPhase)
					* arrowImage.getWidth() / 3;
			int arrowY = menuY + (menuSize[1] - arrowImage.getHeight() >> 1);
			super.graphics.drawImage(arrowImage, leftArrowX, arrowY, 20);
			// Both arrow hit boxes are recorded only once and span two arrow widths, which covers
			// the arrow's slide range.
			if (leftArrowRect[0] == -1) {
				leftArrowRect[0] = (short) (menuX - (arrowImage
								     .getWidth() << 1));
				leftArrowRect[1] = (short) arrowY;
				leftArrowRect[2] = (short) (arrowImage.getWidth() << 1);
				leftArrowRect[3] = (short) arrowImage.getHeight();
			}
			
			int rightArrowX = menuX + menuSize[0]
					+ arrowPhase * arrowImage.getWidth() / 3;
			// Transform 2 draws the arrow mirrored for the right side; it moves outward as
			// arrowPhase rises.
			super.graphics.drawRegion(arrowImage, 0, 0, arrowImage
							  .getWidth(), arrowImage.getHeight(), 2, rightArrowX, arrowY,
							  20);
			if (rightArrowRect[0] == -1) {
				rightArrowRect[0] = (short) (menuX + menuSize[0]);
				rightArrowRect[1] = (short) arrowY;
				rightArrowRect[2] = (short) (arrowImage.getWidth() << 1);
				rightArrowRect[3] = (short) arrowImage.getHeight();
				return;
			}
			
		} else if (phase == 3 || phase == 4) {
			// Phases 3 and 4 share one bar layout and differ only in the prompt text.
			String text = "";
			if (phase == 3) {
				text = "开启音乐?";
			} else {
				text = "退出游戏?";
			}
			
			GameView.fillRectColor(super.graphics, 0, 0, game.screenWidth,
							game.screenHeight, 16777215, 0, 0, true);
			super.graphics.drawImage(game.panelImage, 0, 0, 20);
			int barWidth = game.screenWidth;
			int barHeight = game.tileImage.getHeight();
			// The bar sits directly above the bottom strip, whose height is lineHeight.
			int y = game.screenHeight - barHeight - game.lineHeight;
			game.tileBackground(super.graphics, 0, y, barWidth, barHeight);
			int x = game.screenWidth - game.font.stringWidth(text) >> 1;
			int textY = y + (game.tileImage.getHeight() - game.font.getHeight() >> 1);
			GameView.drawOutlinedText(super.graphics, x, textY, game.font,
							   16777215, 16711680, text);
			GameView.drawFrame(super.graphics, 0, y, barWidth,
							barHeight, 0, game.logoImage);
			y += barHeight;
			GameView.fillRectColor(super.graphics, 0, y,
							game.screenWidth, game.bottomBarImage.getHeight(),
							6179072, 0, 0, true);
			super.graphics.drawImage(game.bottomBarImage, 0, y, 20);
			// yesRect and noRect are passed here and later tested by findRegion for the two soft
			// keys.
			game.drawSoftKeyLabels(super.graphics, "是", "否", yesRect,
								      noRect);
			// The bar is drawn once; phases 5 and 6 draw nothing and only wait for the soft keys
			// in onCommand.
			if (phase == 3) {
				phase = 5;
				return;
			}
			
			if (phase == 4) {
				phase = 6;
				return;
			}
		}
		
	}
	
	/**
	 * Phase 0 ignores input; in phase 1 any key sets transitioning, so the next paint opens the
	 * menu.
	 */
	public final void onCommand(int keyCode, String text, int act) {
		if (phase == 0) {
		    return;
		}
		
		if (phase == 1) {
			if (transitioning == 0) {
				transitioning = 1;
			}
			
			return;
		}
		
		if (phase == 2) {
			// LEFT and RIGHT move the selection and wrap at both ends of itemCount.
			if (act == Canvas.LEFT) {
				if (super.item.selected <= 0) {
					super.item.selected = (short) (itemCount - 1);
				} else {
					super.item.selected = (short) (super.item.selected - 1);
				}
				
			} else if (act == Canvas.RIGHT) {
				if (super.item.selected >= itemCount - 1) {
					super.item.selected = 0;
				} else {
					super.item.selected = (short) (super.item.selected + 1);
				}
				
			} else if (act == Canvas.FIRE) {
				// FIRE acts on item.selected: cells 0 and 1 switch to screens 6 and 8, free this
				// screen's images and load the target on a LoadThread; cells 2 and 4 open the
				// music and exit questions; cell 3 enters screen 5.
				transitioning = 1;
				tick = 0;
				if (super.item.selected == 0) {
					game.screens[6].enter();
					releaseResources();
					new LoadThread(game, (byte) 6);
				} else if (super.item.selected == 1) {
					game.screens[8].enter();
					releaseResources();
					new LoadThread(game, (byte) 8);
				} else if (super.item.selected == 2) {
					phase = 3;
				} else if (super.item.selected == 3) {
					game.screens[5].enter();
				} else if (super.item.selected == 4) {
					phase = 4;
					return;
				}
			}
		} else if (phase == 5) {
			 // The left soft key turns music on and plays track 5 only if it was off, the right
			 // soft key turns it off only if it was on, and both return to the menu.
			 if (keyCode == game.leftKeyCode) {
				if (!game.musicReady) {
					game.musicReady = true;
					game.playMusicTrack((byte) 5);
				}
				
				phase = 2;
			} else if (keyCode == game.rightKeyCode) {
				if (game.musicReady) {
					game.musicReady = false;
					game.setMusicPlaying(false);
				}
				
				phase = 2;
			}
		} else if (phase == 6) {
			 if (keyCode == game.leftKeyCode) {
				game.shutdown();
				phase = 1;
			} else if (keyCode == game.rightKeyCode) {
				phase = 2;
			}
		}
		
		return;
	}
	
	/**
	 * Tests every hit box in order, and a later match overwrites an earlier one, so a point inside
	 * both menuRect and yesRect returns the left key code. It returns -1000 for no hit, -1003,
	 * -1004 and -1005 for the left arrow, right arrow and menu, or the soft key codes.
	 */
	public final int findRegion(int x, int y) {
		short result = -1000;
		
		if (x >= leftArrowRect[0] && 
			x <= leftArrowRect[0] + leftArrowRect[2] &&
			y >= leftArrowRect[1] && y <= leftArrowRect[1] +
			leftArrowRect[3] && leftArrowRect[0] >= 0 &&
			leftArrowRect[1] >= 0) {
			result = -1003;
		}
		
		if (x >= rightArrowRect[0] && x <= rightArrowRect[0] +
			rightArrowRect[2] && y >= rightArrowRect[1] &&
			y <= rightArrowRect[1] + rightArrowRect[3] &&
			rightArrowRect[0] >= 0 && rightArrowRect[1] >= 0) {
			result = -1004;
		}
		
		if (x >= menuRect[0] && x <= menuRect[0] +
			menuRect[2] && y >= menuRect[1] && y <= menuRect[1] +
			menuRect[3] && menuRect[0] >= 0 && menuRect[1] >= 0) {
			result = -1005;
		}
		
		if (x >= yesRect[0] && x <= yesRect[0] +
			yesRect[2] && y >= yesRect[1] && y <= yesRect[1] + 
			yesRect[3] && yesRect[0] >= 0 && yesRect[1] >= 0) {
			result = (short) game.leftKeyCode;
		}
		
		if (x >= noRect[0] && x <= noRect[0] + noRect[2] &&
			y >= noRect[1] && y <= noRect[1] + noRect[3] &&
			noRect[0] >= 0 && noRect[1] >= 0) {
			result = (short) game.rightKeyCode;
		}
		
		return result;
	}
	
	/**
	 * Clearing game.panelImage forces loadResources to reload it. Phase 0 makes the next visit start at
	 * the loading view.
	 */
	private void releaseResources() {
		 images = null;
		 game.panelImage = null;
		 pressImage = null;
		 mainMenuImage = null;
		 arrowImage = null;
		 // With the rects nulled, loadResources allocates fresh arrays filled with -1 on the next
		 // load.
		 leftArrowRect = null;
		 rightArrowRect = null;
		 menuRect = null;
		 yesRect = null;
		 noRect = null;
		 phase = 0;
		 System.gc();
	}

	
	/**
	 * Outside phase 0, tick runs 0, 1, 2, 3, 4 and back to 0, driving the prompt blink and the
	 * arrow slide; in phase 0 it only grows, to time the minimum loading display.
	 */
	public final void update() {
		if (phase != 0 && tick > 3) {
			tick = 0;
		} else {
			tick++;
		}
	}
}

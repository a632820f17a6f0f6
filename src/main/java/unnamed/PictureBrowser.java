/*
 * Shows a paged gallery of full-screen pictures selected by item.timer, first as a loading phase
 * with a progress bar, then as a browse phase with title, arrows and a back soft key. enter()
 * resets state and records the screen to return to, loadResources() fills the images, and paint()
 * and update() share frameCounter and phase to pace the switch from loading to browsing.
 * onCommand() pages with wrap-around by reloading in place, and findRegion() turns pointer
 * positions into the same commands using bounds that paint() records.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mtime.game.GameConfig;
import mtime.game.GameScreen;
import mtime.game.GameView;

public final class PictureBrowser extends GameScreen
{
	/**
	 * 0 while a picture loads and 1 while it is browsed; onCommand ignores all input in phase 0.
	 */
	private byte phase;
	/**
	 * In phase 0 this counts frames of the minimum loading wait; in phase 1 it is the arrow
	 * animation step, which update() cycles through 0 to 4.
	 */
	private int frameCounter;
	private byte loadProgress;
	private Image shadeImage;
	private Image axesImage;
	private Image pictureImage;
	/**
	 * Each bounds array holds x, y, width and height; -1 means not yet measured, so findRegion
	 * skips it because of its x and y checks.
	 */
	private short[] leftButtonBounds;
	private short[] rightButtonBounds;
	private short[] backButtonBounds;

	public PictureBrowser(GameView game, Graphics g, byte index)
	{
		this.phase = 0;
		this.frameCounter = 0;
		this.loadProgress = 0;
		this.shadeImage = null;
		this.axesImage = null;
		this.pictureImage = null;
		this.leftButtonBounds = null;
		this.rightButtonBounds = null;
		this.backButtonBounds = null;

		super.game = game;
		super.graphics = g;
		super.width = game.screenWidth;
		super.height = game.screenHeight;
		super.item = game.pageEntries[index];
		if (super.item.lines != null)
		{
			super.item.lines = null;
		}
		// The single entry is the label that paint hands to drawSoftKeyLabels for the back key.
		super.item.lines = new Vector();
		super.item.lines.addElement("\u8fd4\u56de");
		super.item.posX = -1;
	}

	public final void loadResources()
	{
		frameCounter = 0;
		loadProgress = 0;
		try
		{
			// Progress climbs 2, then 22, and reaches 62 only when shade and axes are loaded for
			// the first time; it is forced to 100 afterwards even if a load threw, so the loading
			// phase always ends.
			loadProgress = 2;

			Thread.sleep(500L);

			// The old picture is released and collected before the next one is decoded, so two
			// pictures are not held at once.
			if (pictureImage != null)
			{
				pictureImage = null;
				System.gc();
			}
			pictureImage = Image.createImage(new StringBuffer().append(
					"/picture/mm").append(super.item.timer).append(".png")
					.toString());

			loadProgress = (byte) (loadProgress + 20);

			// Shade and axes images are shared by all pages and are loaded only once per visit.
			if (shadeImage == null)
			{
				shadeImage = Image.createImage("/picture/shade.png");
				loadProgress = (byte) (loadProgress + 20);
			}
			if (axesImage == null)
			{
				axesImage = Image.createImage("/picture/axes.png");
				loadProgress = (byte) (loadProgress + 20);
			}
			System.gc();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		loadProgress = 100;
	}

	public final void enter()
	{
		this.graphics = GameView.sharedGraphics;
		// The current index is saved in subtype so the back key can later reopen that screen.
		super.item.subtype = super.game.currentIndex;
		super.game.currentIndex = super.item.kind;
		super.item.selected = 0;
		// timer is the picture index used in the file name, the title lookup and the saveData
		// unlock flag.
		super.item.timer = 0;

		// Bounds arrays are recreated only after the back key has nulled them.
		if (leftButtonBounds == null)
		{
			leftButtonBounds = new short[4];
			rightButtonBounds = new short[4];
			backButtonBounds = new short[4];

			for (byte position = 0; position < 4; position++)
			{
				leftButtonBounds[position] = -1;
				rightButtonBounds[position] = -1;
				backButtonBounds[position] = -1;
			}
		}
		loadProgress = 0;
		frameCounter = 0;
		phase = 0;
	}

	public final void paint()
	{
		if (phase == 0)
		{
			// selected is 0 only for the first load after enter(), so only then is the screen
			// cleared; later page turns draw the bar over the previous picture.
			if (super.item.selected == 0)
			{
				GameView.fillRectColor(super.graphics, 0, 0,
						super.game.screenWidth, super.game.screenHeight,
						16777215, 0, 0, true);

				super.game.drawBottomBar(super.graphics);
			}
			if (super.item.selected == 0)
			{
				super.game.drawProgressBar(super.graphics, loadProgress, true,
						true);
			}
			else
			{
				super.game.drawProgressBar(super.graphics, loadProgress, false,
						true);
			}
			frameCounter += 1;
			// The wait lasts at least 500 ms worth of frames: with delay 100 that is 500/100+1 = 6
			// counts. update() also increments this counter in phase 0.
			if (500 / super.delay + 1 <= frameCounter && loadProgress == 100)
			{
				phase = 1;
				frameCounter = 0;
				if (super.item.selected == 0)
				{
					super.item.selected = 1;
					return;
				}
			}
		}
		else if (phase == 1)
		{
			GameView.fillRectColor(super.graphics, 0, 0, super.game.screenWidth,
					super.game.screenHeight, 16777215, 0, 0, true);

			super.game.drawBottomBar(super.graphics);

			Image headerImage = null;

			// A non-zero saveData entry at 5 plus the picture index marks the page as unlocked and
			// swaps the header image.
			if (super.game.saveData[5 + super.item.timer] != 0)
			{
				headerImage = super.game.numberImage;
			}
			else
			{
				headerImage = axesImage;
			}
			super.graphics.drawImage(headerImage, 0, 0, 20);

			int lineHeight = headerImage.getHeight();
			int screenW = super.game.screenWidth;
			int currentH = super.game.screenHeight
					- (headerImage.getHeight() + super.game.lineHeight);
			// The clip keeps the picture between the header and the bottom bar of game.lineHeight.
			super.graphics.setClip(0, lineHeight, screenW, currentH);

			super.graphics.drawImage(pictureImage, 0, lineHeight, 20);

			super.graphics.setClip(0, 0, super.game.screenWidth,
					super.game.screenHeight);

			String line = null;

			line = GameConfig.battleNames[super.item.timer];

			int textWidth = super.game.font.stringWidth(line);

			int x = super.game.screenWidth - textWidth >> 1;

			int y = headerImage.getHeight() - super.game.font.getHeight() >> 1;

			GameView.drawOutlinedText(super.graphics, x, y, super.game.font,
					16777215, 16711680, line);

			if (super.game.saveData[5 + super.item.timer] == 0)
			{

				// Locked pages get the axes strip above a shade strip that sits directly over the
				// bottom bar; the clip computed here is exactly the shade strip, and the message
				// is centered in it.
				int height = shadeImage.getHeight();
				y = super.game.screenHeight - super.game.lineHeight - height
						- axesImage.getHeight();
				lineHeight = y + axesImage.getHeight();

				super.graphics.drawImage(axesImage, 0, y, 20);

				screenW = super.game.screenWidth;
				currentH = super.game.screenHeight - shadeImage.getHeight()
						- super.game.lineHeight;
				y = super.game.screenHeight - lineHeight
						- super.game.lineHeight;
				super.graphics.setClip(0, lineHeight, screenW, y);

				super.graphics.drawImage(shadeImage, 0, currentH, 20);

				super.graphics.setClip(0, 0, super.game.screenWidth,
						super.game.screenHeight);
				line = "\u6545\u4e8b\u5c1a\u672a\u5c55\u5f00!";
				textWidth = super.game.font.stringWidth(line);
				x = super.game.screenWidth - textWidth >> 1;
				y = super.game.screenHeight - super.game.lineHeight
						- shadeImage.getHeight()
						+ (shadeImage.getHeight() - super.game.font
								.getHeight() >> 1);

				GameView.drawOutlinedText(super.graphics, x, y, super.game.font,
						16777215, 16711680, line);
			}

			// Frame 2 repeats frame 1. With a 30 px arrow image, frames 0 to 4 put the left arrow
			// at x 30, 20, 20, 0, -10.
			int arrowPhase = frameCounter;
			if (frameCounter == 2)
			{
				arrowPhase = 1;
			}

			int leftArrowX = (3 - arrowPhase)
					* super.game.arrowImage.getWidth() / 3;

			super.graphics.drawImage(super.game.arrowImage, leftArrowX,
					0, 20);

			// Touch areas are twice the arrow width and are recorded only once, from the first
			// frame's image size.
			if (leftButtonBounds[0] == -1)
			{
				leftButtonBounds[0] = 0;
				leftButtonBounds[1] = 0;
				leftButtonBounds[2] = (short) (super.game.arrowImage
						.getWidth() << 1);
				leftButtonBounds[3] = (short) super.game.arrowImage
						.getHeight();
			}
			// The right arrow is drawn mirrored and moves outward as the left one does: with width
			// 240 and a 30 px arrow it sits at 180, 190, 190, 210, 220 for steps 0 to 4.
			int rightArrowX = super.game.screenWidth
					- (super.game.arrowImage.getWidth() << 1)
					+ arrowPhase
					* super.game.arrowImage.getWidth() / 3;

			super.graphics.drawRegion(super.game.arrowImage, 0, 0,
					super.game.arrowImage.getWidth(),
					super.game.arrowImage.getHeight(), 2, rightArrowX, 0, 20);

			if (rightButtonBounds[0] == -1)
			{
				rightButtonBounds[0] = (short) (super.game.screenWidth - (super.game.arrowImage
						.getWidth() << 1));
				rightButtonBounds[1] = 0;
				rightButtonBounds[2] = (short) (super.game.arrowImage
						.getWidth() << 1);
				rightButtonBounds[3] = (short) super.game.arrowImage
						.getHeight();
			}

			super.game
					.drawSoftKeyLabels(super.graphics, null,
							(String) super.item.lines.elementAt(0), null,
							backButtonBounds);
		}
	}

	public final void onCommand(int keyCode, String keyName, int action)
	{
		if (phase == 0)
		{
			return;
		}
		if (phase == 1)
		{
			if ((action == Canvas.LEFT) || (action == Canvas.UP))
			{
				// Paging wraps both ways over scenarioTexts.length entries; loadResources() then reloads
				// synchronously, including its 500 ms sleep.
				if (super.item.timer <= 0)
				{
					// Going back from picture 0 lands on the last entry.
					super.item.timer = (short) (GameConfig.scenarioTexts.length - 1);
				}
				else
				{
					super.item.timer = (short) (super.item.timer - 1);
				}
				phase = 0;
				frameCounter = 0;
				loadResources();
			}
			else
			{
				if ((action == Canvas.RIGHT) || (action == Canvas.DOWN))
				{
					if (super.item.timer >= GameConfig.scenarioTexts.length - 1)
					{
						super.item.timer = 0;
					}
					else
					{
						super.item.timer = (short) (super.item.timer + 1);
					}
					phase = 0;
					frameCounter = 0;
					loadResources();
					return;
				}
				// The back key reopens the saved screen, drops this screen's images and bounds,
				// and starts a LoadThread for that screen.
				if (keyCode == super.game.rightKeyCode)
				{
					super.game.screens[super.item.subtype].enter();

					this.axesImage = null;
					this.shadeImage = null;
					this.pictureImage = null;

					this.leftButtonBounds = null;
					this.rightButtonBounds = null;
					this.backButtonBounds = null;
					System.gc();

					new LoadThread(super.game, super.item.subtype);
					return;
				}
			}
		}
	}

	// Maps a pointer position to the command of the region it hits.
	public final int findRegion(int x, int y)
	{
		// -1000 means no hit; checks run left, right, back, so a later match overrides an earlier
		// one where areas overlap. Edges are inclusive.
		int action = -1000;
		if ((x >= leftButtonBounds[0])
				&& (x <= leftButtonBounds[0] + leftButtonBounds[2])
				&& (y >= leftButtonBounds[1])
				&& (y <= leftButtonBounds[1] + leftButtonBounds[3])
				&& (leftButtonBounds[0] >= 0) && (leftButtonBounds[1] >= 0))
		{
			action = -1003;
		}
		if ((x >= rightButtonBounds[0])
				&& (x <= rightButtonBounds[0] + rightButtonBounds[2])
				&& (y >= rightButtonBounds[1])
				&& (y <= rightButtonBounds[1] + rightButtonBounds[3])
				&& (rightButtonBounds[0] >= 0) && (rightButtonBounds[1] >= 0))
		{
			action = -1004;
		}
		if ((x >= backButtonBounds[0])
				&& (x <= backButtonBounds[0] + backButtonBounds[2])
				&& (y >= backButtonBounds[1])
				&& (y <= backButtonBounds[1] + backButtonBounds[3])
				&& (backButtonBounds[0] >= 0) && (backButtonBounds[1] >= 0))
		{
			action = super.game.rightKeyCode;
		}

		return action;
	}

	public final void update()
	{
		switch (phase)
		{
		case 0:

			break;
		case 1:
			// In phase 1 the counter runs 0, 1, 2, 3, 4 and then resets to 0, giving paint five
			// arrow steps.
			if (frameCounter > 3)
			{
				frameCounter = 0;
				return;
			}
			break;
		default:
			return;
		}
		frameCounter += 1;
	}
}

/*
 * Canvas that runs its own thread through three phases held in static flags. It first shows the
 * brand image for two seconds, then a title screen with a sound prompt that is redrawn every 200
 * ms until a soft key clears titleVisible. It then plays a frame-table animation. The left key
 * enables music and the right key sets SoundPlayer.alternateVolume to zero, and both set
 * GameMenu.musicIndex. When the animation ends or any exception stops the thread, it releases
 * images and music, builds a GameCanvas and clears Main.canvas. paint picks what to draw from the
 * same flags.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SplashScreen extends Canvas implements Runnable
{
	private Font font = null;
	private static byte charWidth;
	private static byte fontHeight;
	private int screenWidth;
	private int screenHeight;
	private int logicalWidth;
	private int logicalHeight;
	private Image brandImage;
	private Image[] logoImages;
	private Image logoPart1;
	private Image logoPart2;
	private Player music;
	private Image background = null;
	private int[] slotX;
	private int[] slotOffsets;
	private int[] slotTypes;
	private int[][] frames;
	private static boolean musicEnabled;
	private static boolean animating;
	private static boolean showingLogo;
	private static boolean titleVisible;
	private int leftKey;
	private int rightKey;
	private Image soundIcon;
	private volatile Thread thread;
	private long lastFrameTime = 0L;
	private static int frameDelay;
	private static int frameIndex;
	
	static {
		SplashScreen.charWidth = 0;
		SplashScreen.fontHeight = 0;
		SplashScreen.musicEnabled = false;
		SplashScreen.animating = true;
		SplashScreen.showingLogo = true;
		SplashScreen.titleVisible = true;
		SplashScreen.frameDelay = 40;
		SplashScreen.frameIndex = 0;
	}
	
	public SplashScreen() {
		// slotOffsets holds y values for rows that move images 0 to 4. slotTypes holds the y
		// values that paint also treats as selectors for image 5.
		this.slotOffsets = new int[] { 16, 14, 5, 1, -3, -2, 2 };
		this.slotTypes = new int[] { 18, 15, -2, 0 };
		// Each frame: image index and y value for each of the three slots, then the delay in ms
		this.frames = new int[][] { { 2, this.slotOffsets[6], 0, this.slotOffsets[6], 1, this.slotOffsets[6], 500 }, { 2, this.slotOffsets[2], 0, this.slotOffsets[2], 1, this.slotOffsets[2], SplashScreen.frameDelay }, { 2, this.slotOffsets[1], 0, this.slotOffsets[1], 1, this.slotOffsets[1], SplashScreen.frameDelay }, { 2, this.slotOffsets[0], 0, this.slotOffsets[0], 1, this.slotOffsets[0], SplashScreen.frameDelay, 2 }, { -1, this.slotTypes[0], -1, this.slotTypes[0], -1, this.slotTypes[0], SplashScreen.frameDelay }, { -1, this.slotTypes[0], 5, this.slotTypes[0], -1, this.slotTypes[0], SplashScreen.frameDelay }, { -1, this.slotTypes[0], 5, this.slotTypes[1], -1, this.slotTypes[0], SplashScreen.frameDelay }, { -1, this.slotTypes[0], 5, this.slotTypes[2], -1, this.slotTypes[0], SplashScreen.frameDelay }, { -1, this.slotTypes[0], 5, this.slotTypes[3], -1, this.slotTypes[0], SplashScreen.frameDelay }, { -1, this.slotTypes[0], 5, this.slotTypes[0], -1, this.slotTypes[0], SplashScreen.frameDelay }, { -1, this.slotTypes[0], 5, this.slotTypes[1], 5, this.slotTypes[0], SplashScreen.frameDelay, 1 }, { -1, this.slotTypes[0], 5, this.slotTypes[2], 5, this.slotTypes[1], SplashScreen.frameDelay }, { 5, this.slotTypes[0], 5, this.slotTypes[3], 5, this.slotTypes[2], SplashScreen.frameDelay }, { 5, this.slotTypes[1], 5, this.slotTypes[0], 5, this.slotTypes[3], SplashScreen.frameDelay }, { 5, this.slotTypes[2], 5, this.slotTypes[1], 5, this.slotTypes[0], SplashScreen.frameDelay }, { 5, this.slotTypes[3], 5, this.slotTypes[2], 5, this.slotTypes[1], SplashScreen.frameDelay }, { 5, this.slotTypes[0], 5, this.slotTypes[3], 5, this.slotTypes[2], SplashScreen.frameDelay }, { 5, this.slotTypes[1], 5, this.slotTypes[0], 5, this.slotTypes[3], SplashScreen.frameDelay }, { 5, this.slotTypes[2], 2, this.slotOffsets[0], 5, this.slotTypes[0], SplashScreen.frameDelay }, { 5, this.slotTypes[3], 2, this.slotOffsets[1], 5, this.slotTypes[1], SplashScreen.frameDelay }, { 5, this.slotTypes[0], 2, this.slotOffsets[2], 5, this.slotTypes[2], SplashScreen.frameDelay }, { 5, this.slotTypes[1], 2, this.slotOffsets[3], 5, this.slotTypes[3], SplashScreen.frameDelay }, { 5, this.slotTypes[2], 2, this.slotOffsets[4], 5, this.slotTypes[0], SplashScreen.frameDelay }, { 5, this.slotTypes[3], 2, this.slotOffsets[5], 5, this.slotTypes[1], SplashScreen.frameDelay }, { 3, this.slotOffsets[0], 2, this.slotOffsets[6], 5, this.slotTypes[2], SplashScreen.frameDelay }, { 3, this.slotOffsets[1], 2, this.slotOffsets[6], 5, this.slotTypes[3], SplashScreen.frameDelay }, { 3, this.slotOffsets[2], 2, this.slotOffsets[6], 5, this.slotTypes[0], SplashScreen.frameDelay }, { 3, this.slotOffsets[3], 2, this.slotOffsets[6], 5, this.slotTypes[1], SplashScreen.frameDelay }, { 3, this.slotOffsets[4], 2, this.slotOffsets[6], 5, this.slotTypes[2], SplashScreen.frameDelay }, { 3, this.slotOffsets[5], 2, this.slotOffsets[6], 5, this.slotTypes[3], SplashScreen.frameDelay }, { 4, this.slotOffsets[0], 2, this.slotOffsets[6], 3, this.slotOffsets[6], SplashScreen.frameDelay }, { 4, this.slotOffsets[1], 2, this.slotOffsets[6], 3, this.slotOffsets[6], SplashScreen.frameDelay }, { 4, this.slotOffsets[2], 2, this.slotOffsets[6], 3, this.slotOffsets[6], SplashScreen.frameDelay }, { 4, this.slotOffsets[6], 2, this.slotOffsets[6], 3, this.slotOffsets[6], 1000 } };
		this.logoPart1 = null;
		this.logoPart2 = null;
		// Horizontal centres of the three slots inside the 176x208 animation area.
		this.slotX = new int[] { 35, 88, 140 };
		// Soft key codes. keyPressed also accepts -21/21 and -22/22 as left and right.
		this.leftKey = -6;
		this.rightKey = -7;
		this.setFullScreenMode(true);
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		SplashScreen.charWidth = (byte)this.font.stringWidth("\u6211");
		SplashScreen.fontHeight = (byte)this.font.getHeight();
		System.out.println(SplashScreen.charWidth + "," + SplashScreen.fontHeight);
		try {
			this.soundIcon = Image.createImage("/logo/is_sound.png");
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		// The 240x320 logical size is used for clipping and logo layout whatever the real screen
		// size is.
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
		this.logicalWidth = 240;
		this.logicalHeight = 320;
		this.loadImages();
		try {
			// The music is realized here but started only on the first animation frame, and only
			// if the left key enabled it. Any failure is swallowed.
			this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/logo/sound1.mid"), "audio/midi");
			this.music.realize();
			final VolumeControl volumeControl = (VolumeControl)this.music.getControl("VolumeControl");
			if (volumeControl != null) {
				volumeControl.setLevel(60);
			}
		}
		catch (Exception ex2) {}
		// Started from the constructor, so the logo phase begins as soon as the canvas exists.
		this.thread = new Thread(this);
		this.thread.start();
	}
	
	public final void pointerPressed(final int x, final int y) {
		// 40x40 squares at the bottom corners of the 240x320 area act as the left and right soft
		// keys.
		if (x > 0 && x < 40 && y > 280 && y < 320) {
			this.keyPressed(-6);
		}
		if (x > 200 && x < 240 && y > 280 && y < 320) {
			this.keyPressed(-7);
		}
	}
	
	public final void keyPressed(final int keyCode) {
		// Keys act only on the title screen. They are ignored during the logo phase and after the
		// title has been dismissed.
		if (SplashScreen.showingLogo || !SplashScreen.titleVisible) {
			return;
		}
		// Both checks are independent, and each one ends the title phase.
		if (keyCode == this.leftKey || keyCode == -21 || keyCode == 21) {
			SplashScreen.musicEnabled = true;
			SplashScreen.animating = true;
			SplashScreen.titleVisible = false;
			GameMenu.musicIndex = 2;
		}
		if (keyCode == this.rightKey || keyCode == -22 || keyCode == 22) {
			SplashScreen.titleVisible = false;
			SoundPlayer.alternateVolume = 0;
			GameMenu.musicIndex = 0;
		}
	}
	
	public final void keyReleased(final int keyCode) {
	}
	
	public final void paint(final Graphics graphics) {
		graphics.setFont(this.font);
		graphics.setColor(0);
		// The whole screen is cleared first, then drawing is clipped to the logical area.
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		graphics.setClip(0, 0, this.logicalWidth, this.logicalHeight);
		if (SplashScreen.showingLogo) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, this.logicalWidth, this.logicalHeight);
			if (!SplashScreen.titleVisible) {
				// This branch is the logo phase before the title phase, which the static
				// initializer never sets up, since titleVisible starts true. Subtraction binds
				// before the shift, so an image 100 high is drawn at y (320 - 100) / 2 = 110.
				graphics.drawImage(this.brandImage, this.logicalWidth >> 1, this.logicalHeight - this.brandImage.getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
				return;
			}
			// Otherwise the brand image sits 56 pixels above the bottom of the logical area.
			graphics.drawImage(this.brandImage, this.logicalWidth >> 1, this.logicalHeight - 56 - this.brandImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
		}
		else if (SplashScreen.titleVisible) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, this.logicalWidth, this.logicalHeight);
			graphics.drawImage(this.brandImage, this.logicalWidth >> 1, this.logicalHeight - 56 - this.brandImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
			// The sound icon is centred using GameCanvas's screen size rather than this canvas's
			// own size.
			graphics.drawImage(this.soundIcon, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - this.soundIcon.getHeight(), Graphics.TOP | Graphics.HCENTER);
		}
		else if (SplashScreen.animating) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
			// Centres the 176x208 animation area. On a 240x320 screen the origin moves by (32,
			// 56).
			graphics.translate(this.screenWidth - 176 >> 1, this.screenHeight - 208 >> 1);
			graphics.setClip(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
			graphics.setColor(0);
			graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
			graphics.drawImage(this.background, 0, 0, 0);
			for (int i = 0; i < 3; ++i) {
				// Slot i reads its image index from column 2i and its y value from column 2i+1. An
				// index of -1 leaves the slot empty.
				if (this.frames[SplashScreen.frameIndex][i << 1] != -1) {
					int x = this.slotX[i];
					// Images 3 and 4 are pinned to the left and right slot x, whichever slot lists
					// them.
					if (this.frames[SplashScreen.frameIndex][i << 1] == 3) {
						x = this.slotX[0];
					}
					else if (this.frames[SplashScreen.frameIndex][i << 1] == 4) {
						x = this.slotX[2];
					}
					// Ordinary images are drawn at y + 100.
					if (this.frames[SplashScreen.frameIndex][i << 1] != 5) {
						graphics.drawImage(this.logoImages[this.frames[SplashScreen.frameIndex][i << 1]], x, this.frames[SplashScreen.frameIndex][(i << 1) + 1] + 100, Graphics.HCENTER | Graphics.VCENTER);
					}
					else {
						// For image 5 the y column picks the picture. slotTypes[0] draws logoPart1
						// at y 73, slotTypes[1] draws logoImages[5] at y 100, slotTypes[2] draws
						// logoPart2 at y 72, and slotTypes[3] draws nothing. xShift moves slots 1
						// and 2 one pixel left.
						final int[] xShift = { 0, -1, -1 };
						if (this.frames[SplashScreen.frameIndex][(i << 1) + 1] == this.slotTypes[0]) {
							graphics.drawImage(this.logoPart1, x + xShift[i], 73, Graphics.TOP | Graphics.HCENTER);
						}
						else if (this.frames[SplashScreen.frameIndex][(i << 1) + 1] == this.slotTypes[1]) {
							graphics.drawImage(this.logoImages[this.frames[SplashScreen.frameIndex][i << 1]], x, 100, Graphics.HCENTER | Graphics.VCENTER);
						}
						else if (this.frames[SplashScreen.frameIndex][(i << 1) + 1] == this.slotTypes[2]) {
							graphics.drawImage(this.logoPart2, x + xShift[i], 72, Graphics.TOP | Graphics.HCENTER);
						}
					}
				}
			}
			// Undoes the earlier translation so later drawing starts from the screen origin.
			graphics.translate(-(this.screenWidth - 176) >> 1, -(this.screenHeight - 208) >> 1);
		}
		else {
			graphics.setColor(0);
			graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
		}
	}
	
	private synchronized void stopThread() {
		if (this.thread != null) {
			this.thread = null;
		}
	}
	
	public final void run() {
		try {
			// The logo phase runs only once, because showingLogo is static and is cleared here.
			if (SplashScreen.showingLogo) {
				this.repaint();
				this.serviceRepaints();
				Thread.sleep(2000L);
				SplashScreen.showingLogo = false;
			}
			// Polls every 200 ms until keyPressed clears titleVisible.
			while (SplashScreen.titleVisible) {
				this.repaint();
				this.serviceRepaints();
				Thread.sleep(200L);
			}
			while (SplashScreen.animating) {
				// On the first frame the music starts if enabled. Otherwise it is closed and
				// dropped, so releaseImages later has nothing to close.
				if (SplashScreen.frameIndex == 0) {
					try {
						if (SplashScreen.musicEnabled) {
							if (this.music != null) {
								this.music.start();
							}
						}
						else {
							this.music.close();
							this.music = null;
						}
					}
					catch (Exception ex) {}
				}
				this.repaint();
				this.serviceRepaints();
				// Each row's own delay sets its length: 500 ms for the first row, 1000 ms for the
				// last and frameDelay (40 ms) for the rest.
				Thread.sleep(this.frames[SplashScreen.frameIndex][6]);
				++SplashScreen.frameIndex;
				final long lastFrameTime = this.lastFrameTime;
				final long currentTimeMillis = System.currentTimeMillis();
				long elapsed = 0L;
				// Pads the time between frames up to frameDelay. If only 30 ms passed since the
				// previous frame, it sleeps another 10 ms. The first frame is never padded because
				// lastFrameTime starts at 0.
				if (lastFrameTime != 0L && (elapsed = currentTimeMillis - lastFrameTime) < SplashScreen.frameDelay) {
					Thread.sleep(SplashScreen.frameDelay - elapsed);
				}
				this.lastFrameTime = System.currentTimeMillis();
				// The animation stops after the last row, so frameIndex never indexes past the
				// table in paint.
				if (SplashScreen.frameIndex >= this.frames.length) {
					SplashScreen.animating = false;
				}
			}
		}
		catch (Exception ex2) {}
		finally {
			// This runs whether the animation finished or an exception ended the thread, so
			// control always moves on to GameCanvas.
			this.stopThread();
			this.releaseImages();
			new GameCanvas(Main.instance);
			Main.canvas = null;
			this.soundIcon = null;
		}
	}
	
	private void loadImages() {
		try {
			this.brandImage = Image.createImage("/logo/we.png");
			this.background = Image.createImage("/logo/bg.png");
			// Loads logo0.png to logo5.png. A failure part-way leaves the later images null and
			// only prints a message.
			this.logoImages = new Image[6];
			for (int i = 0; i < 6; ++i) {
				this.logoImages[i] = Image.createImage(new StringBuffer().append("/logo/logo").append(i).append(".png").toString());
			}
			this.logoPart1 = Image.createImage("/logo/logo51.png");
			this.logoPart2 = Image.createImage("/logo/logo52.png");
		}
		catch (Exception ex) {
			System.out.println("there is a error when init");
		}
	}
	
	private void releaseImages() {
		// Dropping the references lets the images be collected once the GameCanvas takes over. The
		// music player is closed if it is still held.
		this.brandImage = null;
		this.background = null;
		this.logoImages = null;
		this.logoPart1 = null;
		this.logoPart2 = null;
		if (this.music != null) {
			this.music.close();
			this.music = null;
		}
	}
}

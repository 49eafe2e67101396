/*
 * Plays one sound resource at a time through a static Player that all instances share. loadAndPlay
 * closes the previous player and opens the resource named by its base name plus an extension
 * chosen from the media type. It realizes and prefetches the player, then sets the loop count and
 * volume. Volume mode 1 uses alternateVolume and other modes use volume. setVolume stores a new
 * level, then either reloads and starts the remembered resource when nothing is playing or closes
 * the player when the level drops to zero.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
	private static Player player;
	private VolumeControl volumeControl;
	private static int volume = 0;
	public static int alternateVolume = 0;
	private static boolean enabled = true;
	public static String defaultType;
	private byte loopCount;
	private byte volumeMode;
	private static boolean useGlobalVolume = true;
	static {
		SoundPlayer.defaultType = "midi";
		SoundPlayer.playing = false;
	}
	private String mediaType;
	private String resourceName;
	private static boolean playing;
	public static void warmUp() {
		try {
			Manager.createPlayer((InputStream)null, "audio/midi");
			Manager.createPlayer((InputStream)null, "audio/x-wav");
			Manager.createPlayer((InputStream)null, "audio/mpeg");
		}
		catch (Exception ex) {}
	}
	
	/**
	 * When sound is disabled, only the name and loop count are remembered, so a later call can
	 * still replay them.
	 */
	public final void loadAndPlay(final String resourceName, final String mediaType, final byte loopCount, final boolean autoPlay, final byte volumeMode) {
		if (!SoundPlayer.enabled) {
			this.resourceName = resourceName;
			this.loopCount = loopCount;
			return;
		}
		this.mediaType = mediaType;
		this.volumeMode = volumeMode;
		this.resourceName = resourceName;
		this.loopCount = loopCount;
		// An unrecognised media type leaves the extension empty, so the resource name is used as
		// given.
		String extension = "";
		if (mediaType.equals("midi")) {
			extension = ".mid";
		}
		else if (mediaType.equals("x-wav")) {
			extension = ".wav";
		}
		else if (mediaType.equals("mpeg")) {
			extension = ".mp3";
		}
		try {
			closePlayer();
			SoundPlayer.player = Manager.createPlayer(this.getClass().getResourceAsStream(resourceName + extension), "audio/" + mediaType);
			SoundPlayer.player.realize();
			SoundPlayer.player.prefetch();
			SoundPlayer.player.setLoopCount(this.loopCount);
			this.volumeControl = (VolumeControl)SoundPlayer.player.getControl("VolumeControl");
			// The default branch covers mode 0 and every value other than 1.
			switch (this.volumeMode) {
			default: {
				this.volumeControl.setLevel(SoundPlayer.volume);
				break;
			}
			case 1: {
				this.volumeControl.setLevel(SoundPlayer.alternateVolume);
				break;
			}
			}
			if (autoPlay) {
				// Autoplay is skipped while the chosen volume is zero or below. A mode other than
				// 0 or 1 starts with no volume check.
				switch (this.volumeMode) {
				case 0: {
					if (SoundPlayer.volume <= 0) {
						return;
					}
					break;
				}
				case 1: {
					if (SoundPlayer.alternateVolume <= 0) {
						return;
					}
					this.volumeControl.setLevel(SoundPlayer.alternateVolume);
					break;
				}
				}
				try {
					SoundPlayer.player.start();
				}
				catch (IllegalStateException illegalStateException) {
					illegalStateException.printStackTrace();
				}
				catch (MediaException ex) {
					ex.printStackTrace();
				}
				SoundPlayer.playing = true;
			}
		}
		catch (Throwable t) {
			// Any failure while opening leaves volumeControl null, so setVolume then skips
			// setLevel.
			this.volumeControl = null;
		}
	}
	
	public static void closePlayer() {
		// playing is cleared even when sound is disabled and no player is touched.
		SoundPlayer.playing = false;
		if (!SoundPlayer.enabled) {
			return;
		}
		try {
			if (SoundPlayer.player != null) {
				SoundPlayer.player.close();
				SoundPlayer.player = null;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public SoundPlayer(final String resourceName, final String mediaType, final byte loopCount, final boolean autoPlay, final byte volumeMode) {
		this.loopCount = -1;
		this.volumeMode = 0;
		this.loadAndPlay(resourceName, mediaType, (byte)(-1), false, (byte)0);
	}
	
	public final void setVolume(final int level, final boolean b) {
		// Levels outside 0..100 are ignored entirely. useGlobalVolume picks which static level is
		// stored.
		if (level < 0 || level > 100) {
			return;
		}
		if (SoundPlayer.useGlobalVolume) {
			SoundPlayer.volume = level;
		}
		else {
			SoundPlayer.alternateVolume = level;
		}
		// When nothing is playing, a positive level reloads the remembered resource with autoplay.
		// A zero level only records the value.
		if (!SoundPlayer.playing) {
			if (level <= 0) {
				return;
			}
			this.loadAndPlay(this.resourceName, this.mediaType, this.loopCount, true, this.volumeMode);
		}
		else if (level <= 0) {
			closePlayer();
			return;
		}
		if (this.volumeControl != null) {
			this.volumeControl.setLevel(level);
		}
	}
}

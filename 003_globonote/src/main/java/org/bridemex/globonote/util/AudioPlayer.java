package org.bridemex.globonote.util;

import java.util.concurrent.Executor;

import javax.swing.filechooser.FileFilter;

/**
 * The earlier program's sound player: SoundPlayer under the names its start, alarm and alarm
 * settings call.
 */
public class AudioPlayer extends SoundPlayer {

	/**
	 * The start hands over the shared executor. A SoundPlayer's clip plays on its own thread, so
	 * the executor is not used.
	 */
	public static void setExecutor(Executor executor) {
	}

	/**
	 * @return the filter of the sound file chooser: folders and the sound files SoundPlayer plays
	 */
	public static FileFilter getSupportedFileFilter() {
		return getSoundFileFilter();
	}
}

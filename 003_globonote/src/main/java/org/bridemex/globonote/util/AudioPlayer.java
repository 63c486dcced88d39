package org.bridemex.globonote.util;

import javax.swing.filechooser.FileFilter;

/**
 * The earlier program's sound player: SoundPlayer under the names its alarm and alarm settings
 * call.
 */
public class AudioPlayer extends SoundPlayer {

	/**
	 * @return the filter of the sound file chooser: folders and the sound files SoundPlayer plays
	 */
	public static FileFilter getSupportedFileFilter() {
		return getSoundFileFilter();
	}
}

package org.bridemex.globonote.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * Plays a sound file on the shared executor. The bound property "status" is "playing" while a
 * sound plays and "done" once it has ended or was stopped.
 */
public class AudioPlayer {
	private static Logger logger = Logger.getLogger(AudioPlayer.class);
	private static Executor executor = Executors.newCachedThreadPool();

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private volatile boolean stopped;
	private String status = "done";

	public static void setExecutor(Executor e) {
		executor = e;
	}

	/**
	 * @return a filter accepting directories and the file types javax.sound can read
	 */
	public static FileFilter getSupportedFileFilter() {
		final StringBuilder desc = new StringBuilder("Audio files (");
		final StringBuilder exts = new StringBuilder();
		for (AudioFileFormat.Type t : AudioSystem.getAudioFileTypes()) {
			exts.append('.').append(t.getExtension().toLowerCase()).append(' ');
			desc.append(desc.charAt(desc.length() - 1) == '(' ? "" : ", ").append(t.getExtension());
		}
		desc.append(')');
		return new FileFilter() {
			public boolean accept(File f) {
				String n = f.getName().toLowerCase();
				int dot = n.lastIndexOf('.');
				return f.isDirectory() || dot > 0 && exts.indexOf(n.substring(dot) + " ") >= 0;
			}

			public String getDescription() {
				return desc.toString();
			}
		};
	}

	public void play(File file) throws IOException, UnsupportedAudioFileException,
			LineUnavailableException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		final AudioInputStream in = AudioSystem.getAudioInputStream(file);
		final SourceDataLine line;
		try {
			line = AudioSystem.getSourceDataLine(in.getFormat());
			line.open(in.getFormat());
		} catch (LineUnavailableException | RuntimeException e) {
			in.close();
			throw e;
		}
		stopped = false;
		setStatus("playing");
		executor.execute(new Runnable() {
			public void run() {
				try {
					line.start();
					byte[] buf = new byte[8192];
					int n;
					while (!stopped && (n = in.read(buf)) > 0) {
						line.write(buf, 0, n);
					}
					if (!stopped) {
						line.drain();
					}
				} catch (IOException e) {
					logger.warn("Failed to play audio", e);
				} finally {
					line.close();
					try {
						in.close();
					} catch (IOException e) {
					}
					setStatus("done");
				}
			}
		});
	}

	public void stop() {
		stopped = true;
	}

	private void setStatus(String newStatus) {
		String old = status;
		status = newStatus;
		support.firePropertyChange("status", old, newStatus);
	}

	public void addPropertyChangeListener(String property, PropertyChangeListener l) {
		support.addPropertyChangeListener(property, l);
	}

	public void removePropertyChangeListener(String property, PropertyChangeListener l) {
		support.removePropertyChangeListener(property, l);
	}
}

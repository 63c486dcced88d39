package org.bridemex.globonote.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.bridemex.globonote.Messages;

/**
 * Plays a sound file (WAV, AU or AIFF) once through javax.sound.sampled. The "status" property
 * turns to "playing" when a sound starts and to "done" when it ends or is stopped; listeners are
 * told on the event thread.
 */
public class SoundPlayer {

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private String status = "done";
    private Clip clip;

    public final void addPropertyChangeListener(String property, PropertyChangeListener l) {
        support.addPropertyChangeListener(property, l);
    }

    /**
     * Starts playing the file and returns at once. A sound still playing is stopped first.
     */
    public final synchronized void play(File file)
            throws IOException, UnsupportedAudioFileException, LineUnavailableException {
        stop();
        if (!file.isFile())
            throw new FileNotFoundException(file.getPath());
        AudioInputStream in = AudioSystem.getAudioInputStream(file);
        try {
            final Clip c = AudioSystem.getClip();
            c.open(in);
            c.addLineListener(new LineListener() {
                @Override
                public void update(LineEvent event) {
                    if (event.getType() == LineEvent.Type.STOP) {
                        c.close();
                        synchronized (SoundPlayer.this) {
                            if (clip == c)
                                setStatus("done");
                        }
                    }
                }
            });
            clip = c;
            setStatus("playing");
            c.start();
        }
        finally {
            in.close();
        }
    }

    /**
     * Stops the sound being played, if any.
     */
    public final synchronized void stop() {
        if (clip == null)
            return;
        clip.stop();
        clip.close();
        clip = null;
        setStatus("done");
    }

    private void setStatus(final String newStatus) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                String old = status;
                status = newStatus;
                support.firePropertyChange("status", old, newStatus);
            }
        });
    }

    /**
     * The file filter for choosing a sound file: folders and the sampled sound types.
     */
    public static FileFilter getSoundFileFilter() {
        return new FileNameExtensionFilter(Messages.getString("NoteAlarm.soundFileFilter"),
                "wav", "au", "aif", "aiff", "snd");
    }
}

package org.bridemex.globonote.core.ui;

import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;

import javax.swing.JComponent;

/**
 * Shape of a NoteShell: paints the header and body borders and follows the shell's size.
 */
public abstract class AbstractNoteShellShape extends ComponentAdapter {

    protected abstract void paintBodyBorder(Graphics2D g2, JComponent comp, float borderWidth, boolean drawTopBorder);

    protected abstract void paintHeaderBorder(Graphics2D g2, JComponent comp, float borderWidth);
}

package org.bridemex.globonote.manager.list;

import javax.swing.JFrame;

/**
 * Base frame of the note manager view.
 */
public abstract class BaseManagerFrame extends JFrame implements NoteManagerView {

}

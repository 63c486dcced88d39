package org.bridemex.globonote.manager.event;

/**
 * Note and group actions of the manager menus, carried out on the selected group or notes.
 */
public interface NoteActions {

    /** Deletes the selected group. */
    void deleteGroup();

    /** Adds a note to the selected group. */
    void showGroup();

    /** Adds a group under the selected group. */
    void selectParentGroup();

    /** Edits the properties of the selected group. */
    void startGroupMove();

    /** Shows the selected notes on the desktop. */
    void restoreSelectedNotes();

    /** Opens the selected notes in tabs. */
    void openSelectedNotes();

    /** Hides the selected notes. */
    void hideSelectedNotes();

    /** Deletes the selected notes. */
    void deleteSelectedNotes();
}

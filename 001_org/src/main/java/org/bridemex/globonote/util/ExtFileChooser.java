/*
 * Provides a file chooser whose dialog can be kept above other windows and which asks before
 * overwriting in save mode. setAlwaysOnTop only stores a flag; the overridden createDialog applies
 * it when JFileChooser builds the dialog at show time, so the flag must be set before showing.
 * approveSelection runs when the user confirms and decides whether to prompt. In that check an
 * ExtFileFilter, when it is the current filter, replaces the plain existence test.
 */
package org.bridemex.globonote.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;
import java.io.File;

import javax.accessibility.AccessibleContext;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import org.brisarex.editor.util.EditorUtil;
import org.bridemex.globonote.Messages;

public final class ExtFileChooser extends JFileChooser {

    private boolean alwaysOnTop = false;

    public ExtFileChooser() {
        super((File) null, (FileSystemView) null);
    }

    public ExtFileChooser(String currentDirectoryPath) {
        super(currentDirectoryPath, null);
    }

    public ExtFileChooser(File currentDirectory) {
        super(currentDirectory, null);
    }

    /**
     * Rebuilds JFileChooser's dialog so the stored alwaysOnTop flag can be applied; the chooser
     * sits in the centre of a BorderLayout and the dialog is packed and centred on the parent.
     */
    @Override
    protected final JDialog createDialog(Component parent) 
            throws HeadlessException 
    {
        String title = getUI().getDialogTitle(this);
        putClientProperty(AccessibleContext.ACCESSIBLE_DESCRIPTION_PROPERTY, 
                title);

        JDialog dialog;
        Window window = parent == null ? null : EditorUtil.getWindow(parent);
        if (window instanceof Frame) {
            dialog = new JDialog((Frame) window, title, true);
        } else {
            // Anything that is not a Frame goes here, including null, which casts to a null Dialog
            // and gives an ownerless modal dialog.
            dialog = new JDialog((Dialog) window, title, true);
        }
        dialog.setComponentOrientation(this.getComponentOrientation());
        
        dialog.setAlwaysOnTop(alwaysOnTop);

        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(this, BorderLayout.CENTER);

        if (JDialog.isDefaultLookAndFeelDecorated()) {
            boolean supportsDecorations 
                    = UIManager.getLookAndFeel().getSupportsWindowDecorations();
            if (supportsDecorations) {
                dialog.getRootPane().setWindowDecorationStyle(JRootPane.FILE_CHOOSER_DIALOG);
            }
        }
        dialog.pack();
        dialog.setLocationRelativeTo(parent);

        return dialog;
    }

    /**
     * Takes effect at the next dialog creation, not on an open one.
     */
    public final void setAlwaysOnTop(boolean toFront) {
        alwaysOnTop = toFront;
    }

    /**
     * If the chooser is in the SAVE_DIALOG mode check for existing file, if
     * yes, ask to overwrite.
     */
    @Override
    public final void approveSelection() {

        File selectedFile = getSelectedFile();
        ExtFileFilter filter = null;
        if (getFileFilter() instanceof ExtFileFilter) {
            filter = (ExtFileFilter) getFileFilter();
        }

        // Only save dialogs prompt. With an ExtFileFilter its accepts result decides whether the
        // name counts as taken; otherwise the file's existence does.
        if (getDialogType() == SAVE_DIALOG
                && (filter == null ? selectedFile.exists() : filter.accepts(selectedFile))) {
            int result = JOptionPane.showConfirmDialog(this,
                    Messages.getString("ExtJFileChooser.replaceExistingMessage",
                            selectedFile.getName()),
                    Messages.getString("ExtJFileChooser.saveFileTitle"),
                    JOptionPane.YES_NO_OPTION);
            // Closing the prompt or answering No returns without approving, so the chooser stays
            // open for another name; Yes approves normally.
            switch (result) {
                case JOptionPane.CLOSED_OPTION:
                    return;
                case JOptionPane.NO_OPTION:
                    return;
                case JOptionPane.YES_OPTION:
                    super.approveSelection();
                    return;
                case JOptionPane.CANCEL_OPTION:
                    cancelSelection();
                    return;
            }
        }
        super.approveSelection();
    }

    /**
     * Subclasses still implement FileFilter's accept and getDescription; accepts serves only the
     * overwrite check.
     */
    public static abstract class ExtFileFilter extends FileFilter {

        public abstract boolean accepts(File file);
    }
}

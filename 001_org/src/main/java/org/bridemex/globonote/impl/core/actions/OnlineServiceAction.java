/*
 * Sends note text to an online service. The event's action command selects the provider from
 * ProviderStore, and the provider turns the text into a URI that the app's browser launcher opens.
 * For the Social providers named Facebook or Twitter, the note also gets an attribute with the
 * date of the last post. Browser failures become an error dialog.
 */
package org.bridemex.globonote.impl.core.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.URI;
import java.util.Date;

import org.brisarex.editor.util.EditorUtil;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.action.NoteAction;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.core.dao.OnlineServiceProvider;
import org.bridemex.globonote.core.swing.NoteWindowController;
import org.bridemex.globonote.impl.core.ProviderStore;
import org.bridemex.globonote.util.BrowserException;
import org.bridemex.globonote.util.DataConverter;

public final class OnlineServiceAction extends NoteAction {

    public OnlineServiceAction() {
        super("onlineService");
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        NoteWindowController noteWindow = EditorUtil.getNoteModel((Component) e.getSource());
        NoteDescriptor note = noteWindow.getNote().getDescriptor();
        // A selection takes priority. Only when there is none is the whole text used, and empty or
        // null text ends the action.
        String s = noteWindow.getTextComponent().getSelectedText();
        if (s == null) {
            s = noteWindow.getTextComponent().getText();
            if (s == null || s.isEmpty()) {
                return;
            }
        }
        OnlineServiceProvider p;
        try {
            // The provider comes from the event's action command, so the same class can serve any
            // provider registered under that key.
            p = ProviderStore.get(e.getActionCommand());
            URI uri = p.getURI(s);
            // A null URI from the provider stops here, and no browser is opened.
            if (uri == null) {
                return;
            }
            AppContext.getBrowserLauncher().browse(uri);
            // Non-social providers stop after the browser opens, so no attribute is written.
            if (p.getProviderType() != OnlineServiceProvider.ProviderType.Social) {
                return;
            }
            // Names are matched exactly. Any other social provider records no date.
            if (p.getName().equals("Facebook")) {
                note.setAttribute("Social.facebook.lastPostDate", DataConverter.formatDate(new Date()));
            } else if (p.getName().equals("Twitter")) {
                note.setAttribute("Social.twitter.lastPostDate", DataConverter.formatDate(new Date()));
            }
        } catch (BrowserException ex) {
            EditorUtil.showErrorDialog(
                noteWindow.getWindowFrame(),
                Messages.getString("OnlineServiceNoteAction.failedToLaunchBrowser"),
                ex,
                noteWindow.getWindowFrame().isAlwaysOnTop());
        }
    }
}

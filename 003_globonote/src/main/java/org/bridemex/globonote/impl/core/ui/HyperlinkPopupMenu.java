/*
 * Builds the right-click menu for a hyperlink in a note editor. It shows either link actions
 * (open, copy) or file actions (open file, open file location), plus a disabled label holding the
 * shortened file name. The caller stores the link's event with setCurrentHyperlinkEvent before
 * calling show. show runs preparePopup, which reads that event to set each item's label,
 * visibility and enabled state, and the shared ActionHandler later acts on the same stored event.
 * Links with a URL are launched directly. Links with only a description are sorted by their
 * "gndb:note:" or "gndb:file:" prefix, and included files are resolved under the focused note's
 * include directory and checked to stay inside it.
 */
package org.bridemex.globonote.impl.core.ui;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

import org.apache.log4j.Logger;
import org.bridemex.globonote.NoteResources;
import org.bridemex.globonote.core.ui.AbstractNoteWindow;
import org.bridemex.globonote.editor.GNDocument;
import org.bridemex.globonote.editor.GNHyperlinkEvent;
import org.bridemex.globonote.editor.HtmlTag;
import org.bridemex.globonote.util.BrowserLauncher;
import org.bridemex.globonote.util.Utilities;
import org.bridemex.globonote.util.WindowUtilities;

public class HyperlinkPopupMenu extends JPopupMenu {

  /**
   * Names up to 21 characters are shown whole; longer ones become 9 head characters, "...", and 9
   * tail characters, which is again 21 characters.
   */
  private final int MAX_FILENAME_DISPLAY = 21;
  private final int MAX_FILENAME_DISPLAY_HALF = 9;


  private static Logger logger = Logger.getLogger(HyperlinkPopupMenu.class);

  private JMenuItem removeLinkItem;
  private JMenuItem editLinkItem;
  private JMenuItem openLinkItem;
  private JMenuItem copyLinkItem;
  private JMenuItem fileInfoItem;
  private JPopupMenu.Separator fileInfoSeparator;

  /**
   * Set by setCurrentHyperlinkEvent and read by preparePopup and ActionHandler; preparePopup
   * dereferences it without a null check, so it must be set before show.
   */
  private HyperlinkEvent currentLinkEvent;

  private ActionListener actionHandler;

  HyperlinkPopupMenu() {
    init();
  }

  private void init() {
    fileInfoItem = new JMenuItem();
    fileInfoSeparator = new JPopupMenu.Separator();
    openLinkItem = new JMenuItem("Open Link");
    copyLinkItem = new JMenuItem("Copy Link");
    editLinkItem = new JMenuItem("Edit Link");
    removeLinkItem = new JMenuItem("Remove Link");

    // The file info item is only a label: it is disabled so it can't be clicked, and preparePopup
    // fills in its text and tooltip.
    fileInfoItem.setEnabled(false);

    add(fileInfoItem);
    add(fileInfoSeparator);
    add(openLinkItem);
    add(copyLinkItem);
    addSeparator();
    add(removeLinkItem);

    // A single handler serves all three items and tells them apart by event source.
    actionHandler = new ActionHandler();
    openLinkItem.addActionListener(actionHandler);
    copyLinkItem.addActionListener(actionHandler);
    removeLinkItem.addActionListener(actionHandler);
  }

  public void setCurrentHyperlinkEvent( HyperlinkEvent evt ) {
    currentLinkEvent = evt;
  }

  /**
   * Entry point for clicks in the document: the double-click rule stays in force, so file links
   * open only from a GNHyperlinkEvent with a click count of 2.
   */
  public void openLink( HyperlinkEvent evt ) {
    openLink( evt, false );
  }

  /**
   * A URL is checked first: the file protocol goes to openFile and any other scheme goes to the
   * browser launcher as a URI. Without a URL, the description prefix decides the action. Launch
   * and URI failures are logged and shown in an error dialog.
   */
  private void openLink( HyperlinkEvent evt, final boolean ignoreDoubleClickRule ) {

    try {

      if ( evt.getURL() != null ) {
        if ( evt.getURL().getProtocol().equals( "file" ) ) {
          openFile( evt, ignoreDoubleClickRule );
          return;
        }
        NoteResources.getBrowserLauncher().launch( evt.getURL().toURI() );
        return;
      }

      String desc = evt.getDescription();

      // Note links have no open action here.
      if ( desc.startsWith( "gndb:note:" ) ) {
        return;
      }

      if ( desc.startsWith( "gndb:file:" ) ) {
        openFile( evt, ignoreDoubleClickRule );
        return;
      }

      NoteResources.getBrowserLauncher().launch( evt.getDescription() );

    } catch( BrowserLauncher.BrowserLauncherException e ) {
      logger.warn( e );
      WindowUtilities.showErrorDialog( this, "Failed to Open Link", e );
    } catch( URISyntaxException e ) {
      logger.error( e );
      WindowUtilities.showErrorDialog( this, "Error", e );
    }


  }

  /**
   * Re-inserts the element's own text with its attributes minus HtmlTag.A. The text stays and only
   * the link is dropped, across the whole source element.
   */
  private void removeLink( HyperlinkEvent currentLinkEvent ) {
    Element srcElem = currentLinkEvent.getSourceElement();
    // Works on a copy, so the element's own attribute set is left untouched while A is removed.
    MutableAttributeSet mAttr = new SimpleAttributeSet( srcElem.getAttributes() );
    mAttr.removeAttribute( HtmlTag.A );

    GNDocument doc = (GNDocument) srcElem.getDocument();
    int start = srcElem.getStartOffset();
    int len = srcElem.getEndOffset() - srcElem.getStartOffset();

    try {
      String content = doc.getText( start, len );
      // Replacing the range with identical text keeps the characters and applies only the new
      // attributes.
      doc.replace( start, len, content, mAttr );
    } catch( BadLocationException e ) {
      logger.error( "Failed to remove link", e );
    }

  }

  public void copyLink( HyperlinkEvent e ) {
    String link;
    // A URL link copies the full URL; description links with the "gndb:" prefix are internal, so
    // nothing is copied.
    if ( e.getURL() != null ) {
      link = e.getURL().toString();
    } else {
      link = e.getDescription();
      if ( link.startsWith( "gndb:" ) ) {
        return;
      }
    }

    Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection ss = new StringSelection( link );
    clip.setContents( ss, null );
  }

  private void setFileInfoItemVisible( boolean visible ) {
    fileInfoItem.setVisible( visible );
    fileInfoSeparator.setVisible( visible );
  }

  private void preparePopup() {

    openLinkItem.setEnabled( true );

    // Treated as an ordinary link when the description lacks the file prefix and the URL is null
    // or uses a non-file protocol.
    if ( !currentLinkEvent.getDescription().startsWith( "gndb:file:" ) &&
            (currentLinkEvent.getURL() == null || !currentLinkEvent.getURL().getProtocol().equals( "file" )) ) {
      openLinkItem.setText( "Open Link" );
      copyLinkItem.setText( "Copy Link" );
      setFileInfoItemVisible( false );
    } else {
      openLinkItem.setText( "Open File" );
      // ActionHandler compares against this exact text to choose openFileLocation over copyLink,
      // so the two strings must stay equal.
      copyLinkItem.setText( "Open File Location" );

      String tooltip;
      String filename;

      if ( currentLinkEvent.getURL() != null ) {
        File f = Utilities.getFile( currentLinkEvent.getURL() );
        tooltip = f.getPath();
        String fn;
        // A missing path or a non-regular file is shown as "!" plus the full path, and opening it
        // is disabled.
        if ( !f.isFile() ) {
          fn = "!" + tooltip;
          openLinkItem.setEnabled( false );
        } else {
          fn = f.getName();
        }

        filename = getFilenameDisplay( fn );
      } else {
        // Shows the name after the prefix; for example, "gndb:file:report.pdf" gives "report.pdf"
        // as both tooltip and label.
        tooltip = currentLinkEvent.getDescription().substring( "gndb:file:".length() );
        filename = getFilenameDisplay( tooltip );
      }

      fileInfoItem.setText( filename );
      fileInfoItem.setToolTipText( tooltip );

      setFileInfoItemVisible( true );
    }

    // The copy item is disabled only for description-only note links; for file links it opens the
    // folder instead.
    boolean enableItem = true;

    if ( currentLinkEvent.getURL() == null ) {
      String desc = currentLinkEvent.getDescription();

      if ( desc.startsWith( "gndb:note:" ) ) {
        enableItem = false;
      }
    }

    copyLinkItem.setEnabled( enableItem );

    // Remove is offered only when the source element itself carries the A attribute.
    enableItem = currentLinkEvent.getSourceElement().getAttributes().getAttribute( HtmlTag.A ) != null;
    removeLinkItem.setEnabled( enableItem );
  }

  private class ActionHandler implements ActionListener {

    public void actionPerformed( ActionEvent e ) {

      // Guards against a click arriving before any event was stored.
      if ( currentLinkEvent == null ) {
        logger.warn( "current link event is null" );
        return;
      }

      if ( e.getSource() == openLinkItem ) {
        openLink( currentLinkEvent, true );
      } else if ( e.getSource() == copyLinkItem ) {
        if ( copyLinkItem.getText().equals( "Open File Location" ) ) {
          openFileLocation( currentLinkEvent );
        } else {
          copyLink( currentLinkEvent );
        }
      } else if ( e.getSource() == removeLinkItem ) {
        removeLink( currentLinkEvent );
      }
    }

  }

  /**
   * Rebuilding the labels on every show keeps the menu matched to the link it was opened for.
   */
  public void show( Component invoker, int x, int y ) {
    preparePopup();
    super.show( invoker, x, y );
  }

  /**
   * Menu actions pass true and skip the click check; document clicks need a GNHyperlinkEvent with
   * a click count of exactly 2.
   */
  private void openFile( HyperlinkEvent evt, final boolean ignoreDoubleClickRule ) throws BrowserLauncher.BrowserLauncherException, URISyntaxException {
    if ( !ignoreDoubleClickRule ) {
      if ( !(evt instanceof GNHyperlinkEvent) ) {
        return;
      }
      if ( ((GNHyperlinkEvent) evt).getClickCount() != 2 ) {
        return;
      }
    }

    if ( evt.getURL() != null ) {
      NoteResources.getBrowserLauncher().launch( evt.getURL().toURI() );
      return;
    }

    // file stored in the note's include directory
    String desc = evt.getDescription();
    String filename = desc.substring( "gndb:file:".length() );

    // The include directory depends on the focused note window; with no window or no note, nothing
    // is opened.
    AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();
    if ( anw != null && anw.getNote() != null ) {
      String includePath = NoteResources.getIncludePath( anw.getNote().getDescriptor().getId() );
      File file = new File( includePath + File.separator + filename );
      // Rejects names such as "../other.txt" whose canonical path resolves outside the include
      // directory.
      if ( !isInsideDirectory( new File( includePath ), file ) ) {
        logger.warn( "Included file is outside the include directory: " + filename );
        return;
      }
      URI fileURI = file.toURI();
      NoteResources.getBrowserLauncher().launch( fileURI );
    }

  }

  private static boolean isInsideDirectory( File dir, File file ) {
    try {
      String base = dir.getCanonicalPath();
      String path = file.getCanonicalPath();
      // The separator stops a sibling such as "/data/inc2/a" from passing as inside "/data/inc",
      // because the prefix checked is "/data/inc/".
      String prefix = base.endsWith( File.separator ) ? base : base + File.separator;
      return path.startsWith( prefix );
    } catch( IOException e ) {
      logger.warn( "Cannot resolve file path", e );
      // A path that can't be resolved is treated as outside the directory.
      return false;
    }
  }

  private void openFileLocation( HyperlinkEvent evt ) {

    URI uri = null;
    if ( evt.getURL() != null ) {
      // For URL links, the folder that holds the file is opened.
      uri = Utilities.getFile( evt.getURL() ).getParentFile().toURI();
    } else {
      AbstractNoteWindow anw = AbstractNoteWindow.getFocusedNoteWindow();
      if ( anw != null && anw.getNote() != null ) {
        uri = new File( NoteResources.getIncludePath( anw.getNote().getDescriptor().getId() ) ).toURI();
      }
    }


    try {
      NoteResources.getBrowserLauncher().launch( uri );
    } catch( BrowserLauncher.BrowserLauncherException e ) {
      logger.error( "Cannot open folder location", e );
    }
  }

  // shortens long names to "head...tail"
  private String getFilenameDisplay( String filename ) {
    // For example, a 30-character name keeps characters 0 to 8 and 21 to 29 around "...".
    if ( filename.length() <= MAX_FILENAME_DISPLAY ) {
      return filename;
    }

    StringBuilder strBuff = new StringBuilder();
    strBuff = strBuff.append( filename.substring( 0, MAX_FILENAME_DISPLAY_HALF ) );
    strBuff.append( "..." );
    strBuff.append( filename.substring( filename.length() - MAX_FILENAME_DISPLAY_HALF ) );

    return strBuff.toString();
  }
}

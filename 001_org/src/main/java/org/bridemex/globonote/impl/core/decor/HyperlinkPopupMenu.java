package org.bridemex.globonote.impl.core.decor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;

import org.apache.log4j.Logger;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.swing.HyperlinkHandler;
import org.bridemex.globonote.editor.GNoteHyperlinkEvent;
import org.bridemex.globonote.editor.HtmlTag;
import org.bridemex.globonote.editor.NoteDocument;
import org.bridemex.globonote.editor.NoteTextPane;
import org.bridemex.globonote.impl.editor.BodyTextPane;
import org.bridemex.globonote.util.BrowserException;
import org.bridemex.globonote.util.ImageSizer;
import org.bridemex.globonote.util.NoteUtils;
import org.brisarex.editor.util.EditorUtil;

/**
 * Popup menus for text links and images.
 */
public class HyperlinkPopupMenu implements HyperlinkHandler {
  
  /**
   * Menu modes used by showPopup. IMAGE is an image inside a link, IMAGE_PLAIN is an image without
   * one, and TEXT is a text link.
   */
  @SuppressWarnings("unused")
  private static final class LinkType {
    public static final int IMAGE = 1;
    public static final int IMAGE_PLAIN = 2;
    public static final int TEXT = 3;
  }

  static Logger logger = Logger.getLogger(HyperlinkPopupMenu.class);
  
  private HyperlinkEvent currentEvent;
  private JMenuItem copyImageLinkItem;
  private JMenuItem openImageLocationItem;
  private JMenuItem fitImageItem;
  private JMenuItem actualImageItem;
  private JMenuItem removeLinkItem;
  private JMenuItem openLinkItem;
  private JMenuItem openImageItem;
  private JMenuItem copyLinkItem;
  private JMenuItem fileNameItem;
  private JMenuItem imageTitleItem;
  private JPopupMenu textMenu;
  private JPopupMenu imageMenu;
  // the menu that is currently shown
  JPopupMenu currentMenu;
  private JPopupMenu.Separator textSeparator;
  private JPopupMenu.Separator imageSeparator;
  private ActionListener menuListener;
  // offset of the image character relative to the start of the source element
  private int linkOffset = 0;

  public HyperlinkPopupMenu() {
    // create menu items
    textMenu = new JPopupMenu();
    fileNameItem = new JMenuItem();
    textSeparator = new JPopupMenu.Separator();
    openLinkItem = new JMenuItem(Messages.getString("HyperlinkPopupMenu.openLinkLabel")); //$NON-NLS-1$
    copyLinkItem = new JMenuItem(Messages.getString("HyperlinkPopupMenu.copyLinkLabel")); //$NON-NLS-1$
    // the edit item is created but not added to the menu
    new JMenuItem(Messages.getString("HyperlinkPopupMenu.editLinkLabel")); //$NON-NLS-1$
    removeLinkItem = new JMenuItem(Messages.getString("HyperlinkPopupMenu.removeLinkLabel")); //$NON-NLS-1$
    fileNameItem.setEnabled(false);
    textMenu.add(fileNameItem);
    textMenu.add(textSeparator);
    textMenu.add(openLinkItem);
    textMenu.add(copyLinkItem);
    textMenu.addSeparator();
    textMenu.add(removeLinkItem);
    // setup image popup menu
    imageMenu = new JPopupMenu();
    imageTitleItem = new JMenuItem();
    imageTitleItem.setEnabled(false);
    openImageItem = new JMenuItem(Messages.getString("HyperlinkPopupMenu.openImageLabel")); //$NON-NLS-1$
    openImageLocationItem = new JMenuItem(Messages.getString("HyperlinkPopupMenu.openImageLocationLabel")); //$NON-NLS-1$
    copyImageLinkItem = new JMenuItem(Messages.getString("HyperlinkPopupMenu.copyImageLinkLabel")); //$NON-NLS-1$
    actualImageItem = new JMenuItem(Messages.getString("HyperlinkPopupMenu.actualImageLabel")); //$NON-NLS-1$
    fitImageItem = new JMenuItem(Messages.getString("HyperlinkPopupMenu.fitImageLabel")); //$NON-NLS-1$
    imageSeparator = new JPopupMenu.Separator();
    imageMenu.add(imageTitleItem);
    imageMenu.addSeparator();
    imageMenu.add(openImageItem);
    imageMenu.add(openImageLocationItem);
    imageMenu.add(copyImageLinkItem);
    imageMenu.add(imageSeparator);
    imageMenu.add(actualImageItem);
    imageMenu.add(fitImageItem);
    // setup listeners
    menuListener = new MenuActionListener();
    openLinkItem.addActionListener(menuListener);
    copyLinkItem.addActionListener(menuListener);
    removeLinkItem.addActionListener(menuListener);
    openImageItem.addActionListener(menuListener);
    openImageLocationItem.addActionListener(menuListener);
    copyImageLinkItem.addActionListener(menuListener);
    actualImageItem.addActionListener(menuListener);
    fitImageItem.addActionListener(menuListener);
  }

  /**
   * Copies the URL if present, otherwise the description. The clipboard gets no owner callback.
   */
  public static void copyLink(HyperlinkEvent event) {
    String stringURL;
    if (event.getURL() != null) {
      stringURL = event.getURL().toString();
    } else {
      stringURL = event.getDescription();
      if (stringURL.startsWith("gndb:")) { //$NON-NLS-1$
        // links into the database are not copied
        return;
      }
    }

    // copy link URL to clipboard
    StringSelection selection = new StringSelection(stringURL);
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
  }

  @Override
  public final void onLinkEntered(HyperlinkEvent event) {
    // open the link without forcing it
    runLinkTask(event, false);
  }

  @Override
  public final void onLinkExited(HyperlinkEvent event) {
    // The popup acts on the event stored here, which is the last link the mouse left. showPopup
    // and every menu action need it to be set.
    currentEvent = event;
  }

  @Override
  public final void showPopup(Component invoker, int x, int y, boolean isReadOnly) {
    // determine what context menu to use
    int menuMode;

    HyperlinkEvent event = currentEvent;
    if (isImage(event)) {
      // An image wrapped in a link gets the text link menu, not the image menu.
      boolean isLink = event.getSourceElement().getAttributes().isDefined(HtmlTag.A);
      menuMode = isLink ? LinkType.IMAGE : LinkType.IMAGE_PLAIN;
    } else {
      menuMode = LinkType.TEXT;
    }

    // show the correct popup menu
    switch (menuMode) {
    case LinkType.IMAGE_PLAIN:
      imageMenu.setInvoker(invoker);
      currentMenu = imageMenu;
      boolean isImageReadOnly = isReadOnly;

      // the element of the event may lack the image attribute; then the preceding character is tried
      Element imageElement = event.getSourceElement();
      NoteTextPane textPane = EditorUtil.getNoteEditor(currentMenu.getInvoker());
      NoteDocument doc = (NoteDocument) textPane.getDocument();
      // The image attributes are read from the character element at the start of the source
      // element, not from the source element itself.
      AttributeSet imageAttribute = doc.getCharacterElement(imageElement.getStartOffset()).getAttributes();
      imageAttribute = (AttributeSet) imageAttribute.getAttribute(HtmlTag.IMG);
      if (imageAttribute == null) {
        // final attempt to make it work
        linkOffset = -1;
        imageAttribute = doc.getCharacterElement(imageElement.getStartOffset() + linkOffset).getAttributes();
        imageAttribute = (AttributeSet) imageAttribute.getAttribute(HtmlTag.IMG);
      } else {
        linkOffset = 0;
      }

      String altText = (String) imageAttribute.getAttribute(HtmlTag.HtmlAttribute.ALT);
      boolean imageIsScaled = imageAttribute.isDefined(HtmlTag.HtmlAttribute.WIDTH);
      String abbreviatedURL;

      URL imageURL = null;
      if (this.currentEvent.getURL() != null) {
        copyImageLinkItem.setVisible(true);
        // Only file URLs get a folder to open. Other URLs hide that item and show their URI form.
        if (this.currentEvent.getURL().getProtocol().equals("file")) { //$NON-NLS-1$
          imageURL = this.currentEvent.getURL();
          openImageLocationItem.setVisible(true);
          // show the image file path
          File imageFile = NoteUtils.toFile(this.currentEvent.getURL());
          abbreviatedURL = imageFile.getPath();
          if (altText == null) {
            altText = imageFile.getName();
          }
        } else {
          openImageLocationItem.setVisible(false);
          try {
            abbreviatedURL = this.currentEvent.getURL().toURI().toString();
          } catch (URISyntaxException e1) {
            abbreviatedURL = this.currentEvent.getURL().toString();
          }
          if (altText == null) {
            altText = abbreviatedURL;
          }
        }
      } else {
        // Without a URL the image is a database file named in the description. Copying is hidden
        // since copyLink skips such links anyway.
        copyImageLinkItem.setVisible(false);
        openImageLocationItem.setVisible(true);
        // Strips the 5-character "gndb:" prefix, e.g. "gndb:pic.png" gives "pic.png".
        String imageFileName = this.currentEvent.getDescription().substring(5); // remove 'gndb:'
        if (altText == null) {
          altText = imageFileName;
        }
        abbreviatedURL = imageFileName;
        // resize menu item might be enabled
        String baseDirectory = getBaseDirectory(this.currentEvent);
        if (baseDirectory != null) {
          try {
            // The file name is appended to the base directory as-is, with no separator added here.
            imageURL = new File(baseDirectory + imageFileName).toURI().toURL();
          } catch (MalformedURLException e) {
            // ignore
          }
        }
      }

      abbreviatedURL = abbreviate(abbreviatedURL, 81, 39);
      openImageItem.setToolTipText("Open " + abbreviatedURL); //$NON-NLS-1$

      imageTitleItem.setToolTipText(altText);
      // Titles longer than 21 characters are cut to 17 plus "...", giving 20. The full text stays
      // in the tooltip.
      if (altText.length() > 21) {
        altText = altText.substring(0, 17) + "..."; //$NON-NLS-1$
      }
      imageTitleItem.setText(altText);

      // hide "fit" only when the image size cannot be measured and the image is not scaled
      try {
        boolean actualSizeOn = false;
        if (imageURL != null) {
          Dimension dim = ImageSizer.measure(imageURL, textPane);
          // The fit item is hidden only when the size cannot be measured and no width is set. In
          // that case fitting could change nothing.
          if ((dim == null) && !imageIsScaled) {
            actualSizeOn = true;
          }
        }
        fitImageItem.setVisible(!actualSizeOn);
      } catch (Exception e) {
        // no matter why image is not found and dimensions cannot be extracted
        // allow user to apply "fit to note" format
        fitImageItem.setVisible(true);
      }
      actualImageItem.setVisible(imageIsScaled);

      // can resize only if not in read-only mode
      fitImageItem.setEnabled(!isImageReadOnly);
      actualImageItem.setEnabled(!isImageReadOnly);
      // The separator is shown only when at least one resize item is visible.
      imageSeparator.setVisible(actualImageItem.isVisible() || fitImageItem.isVisible());
      break;

    case LinkType.TEXT:
    case LinkType.IMAGE:
      // linked images use the link menu
      textMenu.setInvoker(invoker);
      currentMenu = textMenu;
      boolean isReadOnly2 = isReadOnly;

      // file or web link
      openLinkItem.setEnabled(true);
      if (this.currentEvent.getDescription().startsWith("gndb:file:") //$NON-NLS-1$
          || ((this.currentEvent.getURL() != null) && this.currentEvent.getURL().getProtocol().equals("file"))) { //$NON-NLS-1$
        openLinkItem.setText(Messages.getString("HyperlinkPopupMenu.openFileLabel")); //$NON-NLS-1$
        copyLinkItem.setText(Messages.getString("HyperlinkPopupMenu.openFileLocationLabel")); //$NON-NLS-1$
        String fileName;
        String abbreviatedName;
        if (this.currentEvent.getURL() != null) {
          File f = NoteUtils.toFile(this.currentEvent.getURL());
          fileName = f.getPath();
          String displayName;
          // A path that is not an existing file is shown with a leading "!" and cannot be opened.
          if (!f.isFile()) {
            displayName = "!" + fileName; //$NON-NLS-1$
            openLinkItem.setEnabled(false);
          } else {
            displayName = f.getName();
          }
          abbreviatedName = abbreviate(displayName, 21, 9);
        } else {
          // Strips the 10-character "gndb:file:" prefix, e.g. "gndb:file:a.txt" gives "a.txt".
          fileName = this.currentEvent.getDescription().substring(10); // remove 'gndb:file:'
          abbreviatedName = abbreviate(fileName, 21, 9);
        }

        // set name of the file as disabled menu item
        fileNameItem.setText(abbreviatedName);
        // do not lose the full file path
        fileNameItem.setToolTipText(fileName);
        setLinkItemsVisible(true);
      } else {
        openLinkItem.setText(Messages.getString("HyperlinkPopupMenu.openLinkLabel")); //$NON-NLS-1$
        copyLinkItem.setText(Messages.getString("HyperlinkPopupMenu.copyLinkLabel")); //$NON-NLS-1$
        setLinkItemsVisible(false);
      }

      // Links to other notes cannot be copied unless they carry a URL.
      boolean canCopyLink = (this.currentEvent.getURL() != null || //
          !this.currentEvent.getDescription().startsWith("gndb:note:"));
      copyLinkItem.setEnabled(canCopyLink);

      Element linkElement = this.currentEvent.getSourceElement();
      Object hrefAttribute = linkElement.getAttributes().getAttribute(HtmlTag.A);
      boolean canRemoveLink = (hrefAttribute != null);
      // check read-only status
      if (isReadOnly2) {
        canRemoveLink = false;
      }
      removeLinkItem.setEnabled(canRemoveLink);
    }
    // Every menu mode sets currentMenu above, so it is never the menu from an earlier popup here.
    this.currentMenu.show(invoker, x, y);
  }

  /**
   * Keeps the first and last keep characters around "...". With max 21 and keep 9, a 30-character
   * name becomes 9 + 3 + 9 = 21 characters. With 81 and 39 the result is 81, so the output never
   * exceeds max for the pairs used here.
   */
  private static String abbreviate(String url, int max, int keep) {
    if (url.length() <= max) {
      return url;
    }
    StringBuilder abbreviatedURL = new StringBuilder();
    abbreviatedURL.append(url.substring(0, keep));
    abbreviatedURL.append("..."); //$NON-NLS-1$
    abbreviatedURL.append(url.substring(url.length() - keep));
    return abbreviatedURL.toString();
  }

  private void setLinkItemsVisible(boolean visible) {
    fileNameItem.setVisible(visible);
    textSeparator.setVisible(visible);
  }

  /**
   * Runs a task in background that processes hyperlink event.
   * 
   * @param event hyperlink event
   * @param isCommand <code>true</code> if this task was initiated as a command, for example, activated from menu;
   *        <code>false</code> if it was triggered by linking event when user moves mouse cursor over a hyperlink
   */
  private void runLinkTask(final HyperlinkEvent event, final boolean isCommand) {
    // The link is opened off the event thread, and done() reports failures back on it. A
    // BrowserException is logged as a warning and a URISyntaxException as an error, both with a
    // dialog. Any other failure cause is logged as an error with a dialog.
    SwingWorker<Object, Object> task = new SwingWorker<Object, Object>() {
      @Override
      protected void done() {
        try {
          get();
        } catch (ExecutionException e) {
          if (!(e.getCause() instanceof BrowserException)) {
            if (e.getCause() instanceof URISyntaxException) {
              logger.error(e.getCause());
              EditorUtil.showErrorDialog(currentMenu, Messages.getString("HyperlinkPopupMenu.errorTitle"), e, //$NON-NLS-1$
                  isInAlwaysOnTopWindow(event));
            } else {
              logger.error(e.getCause());
              EditorUtil.showErrorDialog(currentMenu, Messages.getString("HyperlinkPopupMenu.failedToOpenLinkTitle"), e, //$NON-NLS-1$
                  isInAlwaysOnTopWindow(event));
            }
            return;
          } else {
            logger.warn(e.getCause());
            EditorUtil.showErrorDialog(currentMenu, Messages.getString("HyperlinkPopupMenu.failedToOpenLinkTitle"), e, //$NON-NLS-1$
                isInAlwaysOnTopWindow(event));
          }
        } catch (InterruptedException e) {
          // ignore
        }
      }

      @Override
      protected Object doInBackground() throws Exception {
        if (event.getURL() != null) {
          // File URLs and images go through openLink and its double-click check. Other URLs are
          // opened directly; onLinkEntered is called for a click (ACTIVATED), not for a hover.
          if (event.getURL().getProtocol().equals("file") || isImage(event)) { //$NON-NLS-1$
            openLink(event, isCommand);
          } else {
            AppContext.getDesktopService().open(event.getURL().toURI());
          }
        } else {
          String description = event.getDescription();

          // ignore links to other notes pointing to this database
          if (description.startsWith("gndb:note:")) { //$NON-NLS-1$
            return null;
          }

          // if it is a database link
          if (description.startsWith("gndb:")) { //$NON-NLS-1$
            openLink(event, isCommand);
          } else {
            AppContext.getDesktopService().open(event.getDescription());
          }
        }
        return null;
      }
    };

    task.execute();
  }

  static boolean isImage(HyperlinkEvent event) {
    return event.getSourceElement().getAttributes().isDefined(HtmlTag.IMG);
  }

  /**
   * Returns null unless the editor is a BodyTextPane. The document description is then used as the
   * directory prefix for database files.
   */
  static String getBaseDirectory(HyperlinkEvent event) {
    NoteTextPane document = EditorUtil.getNoteEditor((Component) event.getSource());
    if ((document == null) || !(document instanceof BodyTextPane)) {
      return null;
    }
    NoteTextPane noteDoc = ((BodyTextPane) document);
    NoteDocument doc = (NoteDocument) noteDoc.getDocument();
    return doc.getDescription();
  }

  final boolean isInAlwaysOnTopWindow(HyperlinkEvent event) {
    boolean alwaysOnTop = false;
    Component component = (Component) event.getSource();
    // reduce popup component to parent menu window
    if (component instanceof JMenuItem) {
      JPopupMenu parentMenu = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, component);
      JPopupMenu topParent = null;
      while (parentMenu != null) {
        topParent = parentMenu;
        parentMenu = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, parentMenu.getInvoker());
      }
      component = topParent;
    }

    final Window window = EditorUtil.getWindow(component);
    if (window != null) {
      alwaysOnTop = window.isAlwaysOnTop();
    }
    return alwaysOnTop;
  }

  static void openLink(HyperlinkEvent event, boolean isCommand) throws BrowserException, URISyntaxException {
    if (!isCommand) {
      // only in command mode user can force to load the link
      if (!(event instanceof GNoteHyperlinkEvent)) {
        return;
      }
      // A hover event opens nothing unless it is a GNoteHyperlinkEvent whose getOffset() returns
      // exactly 2. Any other value returns here, so only commands or that case reach the open
      // calls below.
      int modifiers = ((GNoteHyperlinkEvent) event).getOffset();
      if (modifiers != 2) {
        return;
      }
    }

    if (event.getURL() != null) {
      AppContext.getDesktopService().open(event.getURL().toURI());
    } else {
      String link = event.getDescription();
      final String fileName;
      if (link.startsWith("gndb:file:")) { //$NON-NLS-1$
        fileName = link.substring(10);
      } else {
        // Any other database link loses only the 5-character "gndb:" prefix.
        fileName = link.substring(5);
      }

      String baseDirectory = getBaseDirectory(event);
      // Without a base directory a database link silently opens nothing.
      if (baseDirectory != null) {
        URI fileUrl = new File(baseDirectory + fileName).toURI();
        AppContext.getDesktopService().open(fileUrl);
      }
    }
  }

  static void openFolder(HyperlinkEvent event) {
    URI folderLocation = null;
    // first try to get file location from event
    if (event.getURL() != null) {
      // parent folder of the linked file
      folderLocation = NoteUtils.toFile(event.getURL()).getParentFile().toURI();
    } else {
      // fall back to the base directory
      String baseDirectory = getBaseDirectory(event);
      if(baseDirectory != null) {
        folderLocation = new File(baseDirectory).toURI();
      }
    }
    try {
      AppContext.getDesktopService().open(folderLocation);
    } catch (BrowserException e) {
      logger.error("Cannot open folder location", e); //$NON-NLS-1$
    }
  }

  static void removeLink(HyperlinkEvent event) {
    Element linkElement = event.getSourceElement();
    // Only the link attribute is dropped. Other character attributes of the text are kept.
    SimpleAttributeSet attribs = new SimpleAttributeSet(linkElement.getAttributes());
    attribs.removeAttribute(HtmlTag.A);
    // replace the link text by the same text without the link attribute
    NoteDocument doc = (NoteDocument) linkElement.getDocument();
    int start = linkElement.getStartOffset();
    int length = linkElement.getEndOffset() - linkElement.getStartOffset();
    try {
      String text = doc.getText(start, length);
      // The text is replaced with itself, so only its attributes change.
      doc.replaceText(start, length, text, attribs, true);
    } catch (BadLocationException e) {
      logger.error("Failed to remove link", e); //$NON-NLS-1$
    }
  }

  /**
   * Formats displayed image so it is shown in actual size.
   * 
   * @param event
   *          link event that contains the image
   */
  void resizeImageToActualSize(HyperlinkEvent event) {
    // This depends on showPopup having run first, because the invoker and linkOffset are set
    // there.
    NoteTextPane textPane = EditorUtil.getNoteEditor(currentMenu.getInvoker());
    if (textPane != null) {
      Element imageElement = event.getSourceElement();
      AttributeSet imageAttribute = imageElement.getAttributes();
      imageAttribute = (AttributeSet) imageAttribute.getAttribute(HtmlTag.IMG);

      try {
        // copy the element attributes to a new attribute set
        SimpleAttributeSet imageAttributeSet = new SimpleAttributeSet(imageElement.getAttributes());
        // insert new image tag to the document
        String src = (String) imageAttribute.getAttribute(HtmlTag.HtmlAttribute.SRC);
        String alt = (String) imageAttribute.getAttribute(HtmlTag.HtmlAttribute.ALT);
        NoteDocument doc = (NoteDocument) textPane.getDocument();
        // A new image tag without size is inserted, and the old image character then becomes a
        // space with the copied attributes.
        EditorUtil.insertImage(doc, imageAttributeSet, src, alt);
        // and replace the previous image character by a space keeping the attributes
        int start = imageElement.getStartOffset() + linkOffset;
        doc.replaceText(start, 1, " ", imageAttributeSet, true);
      } catch (Exception e) {
        logger.error("Cannot resize image to actual size", e); //$NON-NLS-1$
        EditorUtil.showErrorDialog(this.currentMenu, //
            Messages.getString("HyperlinkPopupMenu.failedToResizeImageTitle"), e, //$NON-NLS-1$
            this.isInAlwaysOnTopWindow(event));
      }
    }
  }

  /**
   * Formats displayed image so it is shown in full <code>GNoteTextPane</code> size.
   * 
   * @param event link event that contains the image
   */
  void resizeImageToFit(HyperlinkEvent event) {
    NoteTextPane textPane = EditorUtil.getNoteEditor(currentMenu.getInvoker());
    if (textPane == null) {
      return;
    }
    Element imageElement = event.getSourceElement();
    AttributeSet imageAttribute = imageElement.getAttributes();
    imageAttribute = (AttributeSet) imageAttribute.getAttribute(HtmlTag.IMG);

    try {
      String src = (String) imageAttribute.getAttribute(HtmlTag.HtmlAttribute.SRC);
      URL imageURL;
      // Database sources are resolved against the note's base directory. Any other source is tried
      // as a URL first and then as a local path.
      if (src.startsWith("gndb:")) { //$NON-NLS-1$
        // file is located in the note folder
        String basePath = getBaseDirectory(event);
        if (basePath == null) {
          // With no base directory the fit action does nothing.
          return;
        }
        File file = new File(basePath + src.substring(5));
        imageURL = file.toURI().toURL();
      } else {
        try {
          imageURL = new URL(src);
        } catch (MalformedURLException e) {
          File file = new File(src);
          imageURL = file.toURI().toURL();
        }
      }
      Dimension dim = ImageSizer.measure(imageURL, textPane);
      // A measured size is written into the new tag. Without a size, an image that has a width is
      // reinserted unsized. Otherwise the document is left unchanged.
      if (dim != null) {
        // copy the element attributes to a new attribute set
        SimpleAttributeSet imageAttributeSet = new SimpleAttributeSet(imageElement.getAttributes());
        // insert new image tag to the document
        String alt = (String) imageAttribute.getAttribute(HtmlTag.HtmlAttribute.ALT);
        NoteDocument doc = (NoteDocument) textPane.getDocument();
        EditorUtil.insertImage(doc, imageAttributeSet, src, alt, dim.width, dim.height);
        // and replace the previous image character by a space keeping the attributes
        int start = imageElement.getStartOffset() + linkOffset;
        doc.replaceText(start, 1, " ", imageAttributeSet, true);
      } else if (imageAttribute.isDefined(HtmlTag.HtmlAttribute.WIDTH)) {
        // size unknown: insert the image again without explicit size
        SimpleAttributeSet imageAttributeSet = new SimpleAttributeSet(imageElement.getAttributes());
        // insert new image tag to the document
        String alt = (String) imageAttribute.getAttribute(HtmlTag.HtmlAttribute.ALT);
        NoteDocument doc = (NoteDocument) textPane.getDocument();
        EditorUtil.insertImage(doc, imageAttributeSet, src, alt);
        // and replace the previous image character by a space keeping the attributes
        int start = imageElement.getStartOffset() + linkOffset;
        doc.replaceText(start, 1, " ", imageAttributeSet, true);
      }
    } catch (Exception e) {
      logger.error("Cannot resize image to fit the note", e); //$NON-NLS-1$
      EditorUtil.showErrorDialog(this.currentMenu, //
          Messages.getString("HyperlinkPopupMenu.failedToResizeImageTitle"), e, //$NON-NLS-1$
          this.isInAlwaysOnTopWindow(event));
    }
  }

  final class MenuActionListener implements ActionListener {
    private HyperlinkPopupMenu hyperlinkPopup = HyperlinkPopupMenu.this;

    @Override
    public final void actionPerformed(ActionEvent event) {
      // Guards menu actions that arrive before any link event has been stored.
      if (hyperlinkPopup.currentEvent == null) {
        logger.warn("Cannot perform menu action because current link event is null"); //$NON-NLS-1$
        return;
      }

      // dispatch by the clicked menu item
      if ((event.getSource() == hyperlinkPopup.openLinkItem) || (event.getSource() == hyperlinkPopup.openImageItem)) {
        runLinkTask(hyperlinkPopup.currentEvent, true);
      } else if (event.getSource() == hyperlinkPopup.copyLinkItem) {
        // The copy item doubles as "open file location". The action is chosen by comparing its
        // label with the localized string, so the label set in showPopup must match exactly.
        if (hyperlinkPopup.copyLinkItem.getText().equals(
            Messages.getString("HyperlinkPopupMenu.openFileLocationLabel"))) { //$NON-NLS-1$
          openFolder(hyperlinkPopup.currentEvent);
        } else {
          copyLink(hyperlinkPopup.currentEvent);
        }
      } else if (event.getSource() == hyperlinkPopup.copyImageLinkItem) {
        copyLink(hyperlinkPopup.currentEvent);
      } else if (event.getSource() == hyperlinkPopup.openImageLocationItem) {
        openFolder(hyperlinkPopup.currentEvent);
      } else if (event.getSource() == hyperlinkPopup.removeLinkItem) {
        removeLink(hyperlinkPopup.currentEvent);
      } else if (event.getSource() == hyperlinkPopup.actualImageItem) {
        resizeImageToActualSize(hyperlinkPopup.currentEvent);
      } else if (event.getSource() == hyperlinkPopup.fitImageItem) {
        resizeImageToFit(hyperlinkPopup.currentEvent);
      }
    }
  }
}

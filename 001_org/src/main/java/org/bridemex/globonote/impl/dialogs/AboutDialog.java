package org.bridemex.globonote.impl.dialogs;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;
import org.bridemex.globonote.AppContext;
import org.bridemex.globonote.Messages;
import org.bridemex.globonote.Preferences2;
import org.bridemex.globonote.PrjConstants;
import org.bridemex.globonote.impl.core.updater.VersionChecker;

/**
 * About dialog.
 */
public class AboutDialog extends JDialog {

    /**
     * Shared by all dialogs and by UpdateChecker; browser-launch and version-check failures are
     * only logged here, and the user sees no error dialog.
     */
    private static final Logger logger = Logger.getLogger(AboutDialog.class);

    /**
     * Gradient endpoints read by contentPanel.paintComponent: white at the top-left corner,
     * blending to a pale cyan at the bottom-right.
     */
    private Color startColor = new Color(255, 255, 255);
    private Color endColor = new Color(204, 255, 255);

    private static final long serialVersionUID = 1L;

    /**
     * Result text of the last finished update check, shared by every AboutDialog because it is
     * static. Null or empty means there is no usable result yet, so setVisible may start a new
     * check; a failed check resets it to null so the next opening can try again.
     */
    private static String updateMessage = null;

    private JPanel contentPanel = null;
    private JPanel infoPanel = null;
    private JLabel titleLabel = null;
    private JLabel versionLabel = null;
    private JLabel copyrightLabel = null;
    private JLabel rightsLabel = null;
    private JPanel buttonPanel = null;
    private JButton okButton = null;
    private JLabel websiteLabel = null;
    private JLabel visitLabel = null;
    private JPanel updatePanel = null;
    private JLabel updateStatusLabel = null;

    private JPanel donatePanel = null;

    private JLabel logoLabel = null;

    private JLabel donateLabel = null;

    /**
     * Package-private so UpdateCheckListener can change its cursor. It is created inside
     * getUpdatePanel and shown as the "update" card when automatic checks are turned off.
     */
    JLabel checkUpdatesLabel;
    private JPanel socialPanel;
    private JLabel facebookLabel;
    private JLabel twitterLabel;
    private JLabel moreLabel;

    /**
     * @param owner Parent frame.
     */
    public AboutDialog(Frame owner) {
        // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
        // shown. The rest of the constructor builds the content tree: labels and sub-panels go
        // into infoPanel, the OK button into buttonPanel, both into contentPanel, which then
        // becomes the content pane.
        super(owner, Dialog.ModalityType.APPLICATION_MODAL);

        setResizable(false);
        setTitle(Messages.get("AboutDialog.aboutTitle")); //$NON-NLS-1$
        
        // Anonymous panel that paints a diagonal gradient over its whole area instead of a flat
        // background; child panels are set non-opaque so the gradient shows through them.
        contentPanel = new JPanel() {
            @Override
            protected final void paintComponent(Graphics g) {
                Graphics2D g2d = (Graphics2D) g;
                int width = this.getWidth();
                int ht = this.getHeight();
                // The gradient runs from (0,0) to (width,height) and is cyclic. For a 400x300
                // panel, the point (200,150) gets the colour halfway between startColor and
                // endColor, and the two corners get the pure endpoint colours.
                GradientPaint gp = new GradientPaint(0, 0, startColor, width, ht, endColor, true);
                g2d.setPaint(gp);
                g2d.fillRect(0, 0, width, ht);
            }
        };
        contentPanel.setLayout(new BorderLayout());
        
        // center panel.
        infoPanel = new JPanel();
        infoPanel.setBorder(new EmptyBorder(15, 15, 10, 15));
        infoPanel.setOpaque(false);
        infoPanel.setLayout(new GridBagLayout());
        GridBagConstraints titleLabelConstraints = new GridBagConstraints();
        titleLabelConstraints.gridx = 1;
        titleLabelConstraints.anchor = GridBagConstraints.WEST;
        titleLabelConstraints.ipadx = 0;
        titleLabelConstraints.gridwidth = 2;
        titleLabelConstraints.gridy = 0;
        titleLabel = new JLabel();
        titleLabel.setText(PrjConstants.PROGNAME);
        titleLabel.setFont(new Font("Dialog", Font.BOLD, 24));
        
        GridBagConstraints versionLabelConstraints = new GridBagConstraints();
        versionLabelConstraints.gridx = 1;
        versionLabelConstraints.anchor = GridBagConstraints.WEST;
        versionLabelConstraints.insets = new Insets(5, 0, 0, 0);
        versionLabelConstraints.gridwidth = 2;
        versionLabelConstraints.gridy = 1;
        versionLabel = new JLabel();
        // The version text is the localized pattern filled with "1.5.1", followed by " (build 22)"
        // appended in parentheses.
        String versionInfo = Messages.format("AboutDialog.versionLabel", "1.5.1");
        if (!"build 22".isEmpty())
            versionInfo += " (build 22" + ")";
        versionLabel.setText(versionInfo); //$NON-NLS-1$ //$NON-NLS-2$
        versionLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        
        GridBagConstraints copyrightLabelConstraints = new GridBagConstraints();
        copyrightLabelConstraints.gridx = 1;
        copyrightLabelConstraints.anchor = GridBagConstraints.WEST;
        copyrightLabelConstraints.insets = new Insets(20, 0, 0, 0);
        copyrightLabelConstraints.gridwidth = 2;
        copyrightLabelConstraints.weightx = 0.0;
        copyrightLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
        copyrightLabelConstraints.gridy = 2;
        copyrightLabel = new JLabel();
        copyrightLabel.setText("Copyright 2006-2017 Sample Author.     ");
        copyrightLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        
        GridBagConstraints rightsLabelConstraints = new GridBagConstraints();
        rightsLabelConstraints.gridx = 1;
        rightsLabelConstraints.anchor = GridBagConstraints.WEST;
        rightsLabelConstraints.gridwidth = 2;
        rightsLabelConstraints.gridy = 3;
        rightsLabel = new JLabel();
        rightsLabel.setText("All rights reserved.");
        rightsLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        
        GridBagConstraints websiteLabelConstraints = new GridBagConstraints();
        websiteLabelConstraints.gridx = 2;
        websiteLabelConstraints.anchor = GridBagConstraints.WEST;
        websiteLabelConstraints.insets = new Insets(0, 0, 0, 0);
        websiteLabelConstraints.gridy = 4;
        websiteLabel = new JLabel();
        
        // Plain label styled blue to look like a link; the mouse listener below supplies the hand
        // cursor and the click action.
        websiteLabel.setText("http://notes.example");
        websiteLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        websiteLabel.setForeground(Color.BLUE);

        // Hovering toggles between the hand and default cursor; releasing the mouse opens the same
        // address in the browser obtained from AppContext.
        websiteLabel.addMouseListener(new MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                websiteLabel.setCursor(Cursor.getDefaultCursor());
            }

            @Override
            public final void mouseReleased(MouseEvent e) {
                // An exception from building the URI or from launching the browser is caught and
                // logged, so the click does not throw into the event thread and the dialog stays
                // open.
                try {
                    AppContext.getBrowser().open(new URI("http://notes.example"));
                } catch (Exception ue) {
                    logger.error("Failed to open browser.", ue); //$NON-NLS-1$
                }
            }

            @Override
            public final void mouseEntered(MouseEvent e) {
                websiteLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        });
        
        GridBagConstraints visitLabelConstraints = new GridBagConstraints();
        visitLabelConstraints.gridx = 1;
        visitLabelConstraints.insets = new Insets(0, 0, 0, 0);
        visitLabelConstraints.anchor = GridBagConstraints.WEST;
        visitLabelConstraints.gridy = 4;
        visitLabel = new JLabel();
        visitLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        visitLabel.setText(Messages.get("AboutDialog.visitUrlLabel")); //$NON-NLS-1$
        
        GridBagConstraints updatePanelConstraints = new GridBagConstraints();
        updatePanelConstraints.gridx = 1;
        updatePanelConstraints.anchor = GridBagConstraints.WEST;
        updatePanelConstraints.gridwidth = 2;
        updatePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        updatePanelConstraints.insets = new Insets(10, 0, 0, 0);
        updatePanelConstraints.gridy = 5;
        
        // gridheight 6 lets the donate column stand beside all six rows of text. It is anchored to
        // the top-left rather than centred vertically.
        GridBagConstraints donatePanelConstraints = new GridBagConstraints();
        donatePanelConstraints.gridx = 0;
        donatePanelConstraints.gridheight = 6;
        donatePanelConstraints.anchor = GridBagConstraints.NORTHWEST;
        donatePanelConstraints.insets = new Insets(0, 2, 0, 8);
        donatePanelConstraints.gridy = 0;

        infoPanel.add(titleLabel, titleLabelConstraints);
        infoPanel.add(versionLabel, versionLabelConstraints);
        infoPanel.add(copyrightLabel, copyrightLabelConstraints);
        infoPanel.add(rightsLabel, rightsLabelConstraints);
        infoPanel.add(websiteLabel, websiteLabelConstraints);
        infoPanel.add(visitLabel, visitLabelConstraints);
        // This call creates updateStatusLabel as a side effect. setVisible reads that label
        // directly, so the panel must be built here before the dialog is shown.
        infoPanel.add(getUpdatePanel(), updatePanelConstraints);
        infoPanel.add(getDonatePanel(), donatePanelConstraints);
        contentPanel.add(infoPanel, BorderLayout.CENTER);

        // button panel.
        buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(0, 15, 10, 15));
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new GridBagLayout());

        GridBagConstraints okButtonConstraints = new GridBagConstraints();
        okButtonConstraints.insets = new Insets(5, 0, 5, 0);
        buttonPanel.add(getOkButton(), okButtonConstraints);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);

        setContentPane(contentPanel);
        // Registering the OK button as default makes Enter close the dialog. getOkButton returns
        // the instance already placed in buttonPanel, so both places refer to one button.
        getRootPane().setDefaultButton(getOkButton());
        // Closing through the window frame disposes the dialog, just as OK does.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    /**
     * Lazy getter: the first call creates the button, and later calls (the constructor makes two)
     * return the same object.
     */
    private JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton();
            okButton.setText(Messages.get("Common.okAction")); //$NON-NLS-1$
            okButton.setFocusPainted(false);
            okButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(ActionEvent e) {
                    AboutDialog.this.dispose();
                }
            });
        }
        return okButton;
    }

    /**
     * Builds the update area once and returns it on every later call. The constructor, setVisible
     * and UpdateCheckListener all call it, so they share one CardLayout and one updateStatusLabel.
     */
    final JPanel getUpdatePanel() {
        if (updatePanel == null) {
            updateStatusLabel = new JLabel();
            updateStatusLabel.setText(Messages.get("AboutDialog.checkingUpdatesMessage")); //$NON-NLS-1$
            updateStatusLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
            
            updatePanel = new JPanel();
            updatePanel.setOpaque(false);
            // Two cards: "updating" shows updateStatusLabel (first the checking text, later the
            // check result), and "update" shows the clickable checkUpdatesLabel. The first card
            // added, "updating", is visible until a card is chosen explicitly.
            updatePanel.setLayout(new CardLayout(0, 0));
            updatePanel.add(updateStatusLabel, "updating"); //$NON-NLS-1$

            if (checkUpdatesLabel == null) {
                checkUpdatesLabel = new JLabel(Messages.get("AboutDialog.lblCheckForUpdates.text")); //$NON-NLS-1$
                checkUpdatesLabel.addMouseListener(new UpdateCheckListener(this));
                checkUpdatesLabel.setForeground(Color.BLUE);
            }
            updatePanel.add(checkUpdatesLabel, "update"); //$NON-NLS-1$
        }
        return updatePanel;
    }
    
    /**
     * When showing, chooses the update card before the dialog appears. A cached non-empty
     * updateMessage is displayed directly. Otherwise the "General.autoCheckUpdates" preference
     * (default true) decides between offering the manual link and starting a background check.
     * Hiding skips all of this.
     */
    @Override
    public void setVisible(boolean b) {
        if (b) {
            Preferences2 props = Preferences2.getInstance();
            // Reuse path: no new check is made when an earlier dialog already stored a result.
            if (updateMessage != null && !updateMessage.isEmpty()) {
                updateStatusLabel.setText(updateMessage);
                CardLayout cl = (CardLayout)getUpdatePanel().getLayout();
                cl.show(getUpdatePanel(), "updating"); //$NON-NLS-1$
            } else {
                boolean autoCheckUpdates = props.getBoolean("General.autoCheckUpdates", true);
                // Automatic checks are turned off here: the link card is shown, and the check is
                // left to UpdateCheckListener.
                if (!autoCheckUpdates) {
                    CardLayout cl = (CardLayout)getUpdatePanel().getLayout();
                    cl.show(getUpdatePanel(), "update"); //$NON-NLS-1$
                } else {
                    // check for updates
                    CardLayout cl = (CardLayout)getUpdatePanel().getLayout();
                    cl.show(getUpdatePanel(), "updating"); //$NON-NLS-1$
                    // A fresh worker is made per opening because a SwingWorker runs only once.
                    // execute returns at once, and the dialog is shown while the check continues.
                    UpdateChecker uc = new UpdateChecker();
                    uc.execute();
                }
            }
        }
        // Called after the card is chosen, so the dialog first appears with the right card.
        // Because the dialog is modal, this call blocks until it closes.
        super.setVisible(b);
    }
    
    /**
     * Worker bound to the enclosing dialog. doInBackground runs VersionChecker off the event
     * thread. done then runs on the event thread, stores the text in the static updateMessage and
     * writes it into that dialog's updateStatusLabel.
     */
    final class UpdateChecker extends SwingWorker {
        private VersionChecker updater;
        private AboutDialog d;
        
        UpdateChecker() {
            d = AboutDialog.this;
        }
        
        @Override
        protected final Object doInBackground() throws Exception {
            updater = new VersionChecker();
            updater.checkForUpdate();
            return updater.isUpToDate();
        }

        @Override
        protected final void done() {
            try {
                // get returns the value from doInBackground; if that method threw, get throws and
                // control goes to the catch. A false result means an update exists, so the message
                // is formatted with updater.getVersion().
                boolean result = (Boolean)get();
                if (!result) {
                    updateMessage = Messages.format("AboutDialog.updatesAvailableMessage", updater.getVersion());
                    d.updateStatusLabel.setText(AboutDialog.updateMessage);
                } else {
                    updateMessage = Messages.get("AboutDialog.noUpdatesMessage"); //$NON-NLS-1$
                    d.updateStatusLabel.setText(updateMessage);
                }
            } catch (Exception e) {
                updateMessage = null;
                d.updateStatusLabel.setText(Messages.get("AboutDialog.noUpdatesMessage")); //$NON-NLS-1$
                logger.error("Failed to check new version.", e); //$NON-NLS-1$
            }
        }
    }

    /**
     * Lazy getter for the left column: logo in row 0, donate button in row 1 and the social icons
     * in row 2, all in one column.
     */
    private JPanel getDonatePanel() {
        if (donatePanel == null) {
            
            GridBagConstraints donateLabelConstraints = new GridBagConstraints();
            donateLabelConstraints.gridx = 0;
            donateLabelConstraints.insets = new Insets(5, 0, 5, 0);
            donateLabelConstraints.gridy = 1;
            donateLabel = new JLabel();
            donateLabel.setToolTipText(Messages.get("AboutDialog.donateLbl.toolTipText")); //$NON-NLS-1$
            // Icon paths start with "/", so they are resolved from the classpath root, not
            // relative to this class's package.
            donateLabel.setIcon(new ImageIcon(getClass().getResource("/org/bridemex/globonote/resources/icons/btn_donate_SM.gif")));
            donateLabel.setText(""); //$NON-NLS-1$
            donateLabel.addMouseListener(new MouseAdapter() {
                @Override
                public final void mouseExited(MouseEvent e) {
                    donateLabel.setCursor(Cursor.getDefaultCursor());
                }
                @Override
                public final void mouseReleased(MouseEvent e) {
                    try {
                        AppContext.getBrowser().open(new URI("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=owner%40mail%2eexample&lc=PH&item_name=Support%20GloboNote&item_number=globonote&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted"));
                    } catch (Exception ue) {
                        logger.error("Failed to open browser.", ue); //$NON-NLS-1$
                    }
                }
                @Override
                public final void mouseEntered(MouseEvent e) {
                    donateLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            });
            
            GridBagConstraints logoLabelConstraints = new GridBagConstraints();
            logoLabelConstraints.gridx = 0;
            logoLabelConstraints.gridy = 0;
            logoLabelConstraints.insets = new Insets(2, 0, 5, 0);
            logoLabelConstraints.anchor = GridBagConstraints.CENTER;
            logoLabel = new JLabel();
            logoLabel.setIcon(new ImageIcon(getClass().getResource("/org/bridemex/globonote/resources/icons/aboutGloboNote.png")));
            logoLabel.setText(""); //$NON-NLS-1$
            
            donatePanel = new JPanel();
            donatePanel.setOpaque(false);
            GridBagLayout gbl_donatePanel = new GridBagLayout();
            // Only row 2 has weight, so any extra height the outer grid gives this panel goes to
            // the social row. With fill VERTICAL below, the social panel stretches while logo and
            // donate keep their natural size.
            gbl_donatePanel.rowWeights = new double[]{0.0d, 0.0d, 1.0d};
            gbl_donatePanel.columnWeights = new double[]{1.0d};
            donatePanel.setLayout(gbl_donatePanel);
            donatePanel.add(logoLabel, logoLabelConstraints);
            donatePanel.add(donateLabel, donateLabelConstraints);
            
            GridBagConstraints gbc_socialPanel = new GridBagConstraints();
            gbc_socialPanel.insets = new Insets(4, 0, 0, 0);
            gbc_socialPanel.fill = GridBagConstraints.VERTICAL;
            gbc_socialPanel.gridx = 0;
            gbc_socialPanel.gridy = 2;
            donatePanel.add(getSocialPanel(), gbc_socialPanel);
        }
        return donatePanel;
    }

    /**
     * Lays the three icon labels in a centred row with 2-pixel horizontal gaps and no vertical
     * gap.
     */
    private JPanel getSocialPanel() {
        if (socialPanel == null) {
            socialPanel = new JPanel();
            socialPanel.setOpaque(false);
            socialPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));
            socialPanel.add(getLblFacebook());
            socialPanel.add(getLblTwitter());
            socialPanel.add(getLblMoreAdd());
        }
        return socialPanel;
    }
    /**
     * Same lazy link-label pattern as the donate label: hand cursor on hover, and on release the
     * browser opens a fixed address. Failures are only logged.
     */
    private JLabel getLblFacebook() {
        if (facebookLabel == null) {
            facebookLabel = new JLabel(""); //$NON-NLS-1$
            facebookLabel.setToolTipText(Messages.get("AboutDialog.lblFacebook.toolTipText")); //$NON-NLS-1$
            facebookLabel.setIcon(new ImageIcon(AboutDialog.class.getResource("/org/bridemex/globonote/resources/icons/facebook.gif")));
            facebookLabel.addMouseListener(new MouseAdapter() {
                @Override
                public final void mouseExited(MouseEvent e) {
                    facebookLabel.setCursor(Cursor.getDefaultCursor());
                }
                @Override
                public final void mouseReleased(MouseEvent e) {
                    try {
                        AppContext.getBrowser().open(new URI("http://api.addthis.com/oexchange/0.8/forward/facebook/offer?pco=tbxnj-1.0&amp;url=http%3A%2F%2Fnotes.example&amp;pubid=PUBLISHER_ID_PLACEHOLDER"));
                    } catch (Exception ue) {
                        logger.error("Failed to open browser.", ue); //$NON-NLS-1$
                    }
                }
                @Override
                public final void mouseEntered(MouseEvent e) {
                    facebookLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            });
        }
        return facebookLabel;
    }
    private JLabel getLblTwitter() {
        if (twitterLabel == null) {
            twitterLabel = new JLabel(""); //$NON-NLS-1$
            twitterLabel.setToolTipText(Messages.get("AboutDialog.lblTwitter.toolTipText")); //$NON-NLS-1$
            twitterLabel.setIcon(new ImageIcon(AboutDialog.class.getResource("/org/bridemex/globonote/resources/icons/twitter.gif")));
            twitterLabel.addMouseListener(new MouseAdapter() {
                @Override
                public final void mouseExited(MouseEvent e) {
                    twitterLabel.setCursor(Cursor.getDefaultCursor());
                }
                @Override
                public final void mouseReleased(MouseEvent e) {
                    try {
                        AppContext.getBrowser().open(new URI("http://api.addthis.com/oexchange/0.8/forward/twitter/offer?pco=tbxnj-1.0&amp;url=http%3A%2F%2Fnotes.example&amp;pubid=PUBLISHER_ID_PLACEHOLDER"));
                    } catch (Exception ue) {
                        logger.error("Failed to open browser.", ue); //$NON-NLS-1$
                    }
                }
                @Override
                public final void mouseEntered(MouseEvent e) {
                    twitterLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            });
        }
        return twitterLabel;
    }
    /**
     * Last of the three social labels, built the same way as getLblFacebook and getLblTwitter with
     * its own icon, tooltip and address.
     */
    private JLabel getLblMoreAdd() {
        if (moreLabel == null) {
            moreLabel = new JLabel(""); //$NON-NLS-1$
            moreLabel.setToolTipText(Messages.get("AboutDialog.lblMoreAdd.toolTipText")); //$NON-NLS-1$
            moreLabel.setIcon(new ImageIcon(AboutDialog.class.getResource("/org/bridemex/globonote/resources/icons/more.gif")));
            moreLabel.addMouseListener(new MouseAdapter() {
                @Override
                public final void mouseExited(MouseEvent e) {
                    moreLabel.setCursor(Cursor.getDefaultCursor());
                }
                @Override
                public final void mouseReleased(MouseEvent e) {
                    try {
                        AppContext.getBrowser().open(new URI("http://www.addthis.com/bookmark.php?source=tbxnj-1.0&amp;=300&amp;pubid=PUBLISHER_ID_PLACEHOLDER&amp;url=http%3A%2F%2Fnotes.example"));
                    } catch (Exception ue) {
                        logger.error("Failed to open browser.", ue); //$NON-NLS-1$
                    }
                }
                @Override
                public final void mouseEntered(MouseEvent e) {
                    moreLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            });
        }
        return moreLabel;
    }
}

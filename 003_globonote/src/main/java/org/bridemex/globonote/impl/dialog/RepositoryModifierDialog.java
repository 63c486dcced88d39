/*
 * Builds a fixed-size dialog in which the user picks between moving the current repository and
 * switching to another one, then reads the pick back. The OK listener writes the package-visible
 * result field from the radio state and disposes the dialog; the Cancel listener clears it and
 * disposes. getSelectedAction then returns Move, Switch or null. The constructor sets no modality,
 * so how the caller waits for the dialog before reading the result is decided outside this class.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.core.AbstractRepositoryManager;

/**
 * A dialog which allows the user to move the repository or switch to another one.
 */

public final class RepositoryModifierDialog extends JDialog
{

    private static final long serialVersionUID = 1L;
    private JPanel contentPanel = null;
    private JLabel introLabel = null;
    private JPanel buttonPanel = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private JPanel formPanel = null;
    /**
     * Package-visible so that ModifyOkListener can test which radio is selected.
     */
    JRadioButton moveRadio = null;
    private JRadioButton switchRadio = null;
    private JLabel moveRepositoryLabel = null;
    private JPanel buttonBar = null;
    private JLabel switchRepositoryLabel = null;
    private JLabel introMessage2Label = null;
    private ButtonGroup radioGroup = null;
    /**
     * Null until OK sets it, and reset to null by Cancel; closing with the window control leaves
     * it unchanged.
     */
    AbstractRepositoryManager.Action result;

    /**
     * Creates the dialog with the given owner.
     */
    public RepositoryModifierDialog(final Dialog owner)
    {
        super(owner);
        // The size is set explicitly and the dialog is never packed, and with resizing off the
        // layout below must fit within 462 by 257 pixels.
        this.setSize(462, 257);
        this.setResizable(false);
        this.setTitle(Messages.getString("RepositoryModifierDialog.changeDirTitle"));

        introLabel = new JLabel();
        introLabel.setText(Messages.getString("RepositoryModifierDialog.introMessage1"));
        final GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        // gridwidth 3 lets the intro lines span columns, although every other component sits in
        // column 0.
        gridBagConstraints14.gridwidth = 3;
        gridBagConstraints14.anchor = GridBagConstraints.WEST;
        gridBagConstraints14.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints14.gridy = 1;
        introMessage2Label = new JLabel();
        introMessage2Label.setText(Messages.getString("RepositoryModifierDialog.introMessage2"));
        final GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.ipadx = 0;
        gridBagConstraints9.gridwidth = 3;
        gridBagConstraints9.anchor = GridBagConstraints.WEST;
        gridBagConstraints9.gridy = 0;
        final GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.anchor = GridBagConstraints.WEST;
        gridBagConstraints8.insets = new Insets(0, 4, 0, 0);
        gridBagConstraints8.gridy = 6;
        switchRepositoryLabel = new JLabel();
        switchRepositoryLabel.setText(Messages.getString("RepositoryModifierDialog.switchRepositoryMessage"));
        final GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.insets = new Insets(0, 4, 0, 0);
        gridBagConstraints4.gridy = 3;
        moveRepositoryLabel = new JLabel();
        moveRepositoryLabel.setText(Messages.getString("RepositoryModifierDialog.moveRepositoryMessage"));
        final GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.anchor = GridBagConstraints.WEST;
        gridBagConstraints15.insets = new Insets(6, 0, 0, 0);
        gridBagConstraints15.gridy = 5;
        final GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.anchor = GridBagConstraints.WEST;
        gridBagConstraints5.insets = new Insets(8, 0, 0, 0);
        gridBagConstraints5.gridy = 2;
        // Rows are set by gridy: 0-1 intro texts, 2-3 move option, 5-6 switch option. Row 4 holds
        // nothing, so GridBagLayout gives it no height, and the top inset on the switch radio
        // provides the gap.
        formPanel = new JPanel();
        formPanel.setLayout(new GridBagLayout());
        formPanel.add(moveRepositoryLabel, gridBagConstraints4);
        formPanel.add(switchRepositoryLabel, gridBagConstraints8);
        formPanel.add(introLabel, gridBagConstraints9);
        formPanel.add(introMessage2Label, gridBagConstraints14);
        // An empty 8-pixel border keeps the form off the window edges.
        formPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        formPanel.add(getMoveRadio(), gridBagConstraints5);
        formPanel.add(getSwitchRadio(), gridBagConstraints15);
        contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(getButtonPanel(), java.awt.BorderLayout.SOUTH);
        // Buttons sit at the south edge and the form fills the rest of the fixed-size window.
        contentPanel.add(formPanel, java.awt.BorderLayout.CENTER);
        this.setContentPane(contentPanel);
    }


    /**
     * This method initializes buttonPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getButtonPanel()
    {
        if (buttonPanel == null)
        {
            // FlowLayout keeps the button bar at its preferred size and centred instead of
            // stretched across the width.
            final FlowLayout flowLayout = new FlowLayout();
            buttonPanel = new JPanel();
            buttonPanel.setLayout(flowLayout);
            buttonPanel.add(getButtonBar(), null);
        }
        return buttonPanel;
    }

    /**
     * This method initializes okButton
     * 
     * @return The button.
     */
    private JButton getOkButton()
    {
        if (okButton == null)
        {
            okButton = new JButton();
            okButton.setText(Messages.getString("Common.okAction"));
            // OK maps the radio choice to an Action before disposing.
            okButton.addActionListener(new ModifyOkListener(this));
        }
        return okButton;
    }
    /**
     * This method initializes cancelButton
     * 
     * @return The button.
     */
    private JButton getCancelButton()
    {
        if (cancelButton == null)
        {
            cancelButton = new JButton();
            cancelButton.setText(Messages.getString("Common.cancelAction"));
            // Cancel clears result so that callers see null.
            cancelButton.addActionListener(new ModifyCancelListener(this));
        }
        return cancelButton;
    }

    /**
     * This method gets the button bar.
     * 
     * @return The panel.
     */
    private JPanel getButtonBar()
    {
        if (buttonBar == null)
        {
            // One row and zero columns gives one equal-width cell per button, here OK then Cancel
            // side by side in the order they are added.
            final GridLayout gridLayout = new GridLayout();
            gridLayout.setRows(1);
            gridLayout.setColumns(0);
            gridLayout.setHgap(4);
            gridLayout.setVgap(0);
            // Overrides the 4 set above, so the gap between OK and Cancel is 6 pixels.
            gridLayout.setHgap(6);
            buttonBar = new JPanel();
            buttonBar.setLayout(gridLayout);
            buttonBar.add(getOkButton());
            buttonBar.add(getCancelButton());
        }
        return buttonBar;
    }

    /**
     * This method gets the move radio.
     * 
     * @return The radio button.
     */
    private JRadioButton getMoveRadio()
    {
        if (moveRadio == null)
        {
            moveRadio = new JRadioButton();
            moveRadio.setText(Messages.getString("RepositoryModifierDialog.moveRepositoryLabel"));
            // Because it starts selected, OK with no change yields Move; the shared group
            // deselects it when the switch radio is picked.
            moveRadio.setSelected(true);
            getRadioGroup().add(moveRadio);
        }
        return moveRadio;
    }
    /**
     * This method gets the switch radio.
     * 
     * @return The radio button.
     */
    private JRadioButton getSwitchRadio()
    {
        if (switchRadio == null)
        {
            switchRadio = new JRadioButton();
            switchRadio.setText(Messages.getString("RepositoryModifierDialog.switchRepositoryLabel"));
            // Same group as moveRadio, so selecting it deselects moveRadio, and ModifyOkListener
            // treats anything but moveRadio as Switch.
            getRadioGroup().add(switchRadio);
        }
        return switchRadio;
    }

    /**
     * This method gets the radio group.
     * 
     * @return The button group.
     */
    private ButtonGroup getRadioGroup()
    {
        if (radioGroup == null)
        {
            radioGroup = new ButtonGroup();
        }
        return radioGroup;
    }

    /**
     * This method returns the result.
     * 
     * @return The result (AbstractRepositoryManager.Action or null).
     */
    public final AbstractRepositoryManager.Action getSelectedAction()
    {
        // Returns the last value the listeners wrote: Move or Switch after OK, and null after
        // Cancel or when OK was never pressed.
        return result;
    }


}

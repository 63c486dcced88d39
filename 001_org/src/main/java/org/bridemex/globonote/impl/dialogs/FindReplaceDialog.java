/*
 * Runs a modeless Swing find-and-replace dialog that passes a search term, a replacement and the
 * chosen options to an IFindReplaceHandler. Each widget is built lazily by a getter that creates
 * it on first call and caches it in a field. The constructor starts the build through the content
 * pane, then binds Escape to closing and sets a fixed keyboard focus order. Checkbox and radio
 * listeners write into one shared FindReplaceOption object, and every find or replace call hands
 * that object to the handler. Edits in the find field run an incremental search, the buttons run
 * find, replace, replace-then-find and replace-all, and terms that are used move to the top of
 * their combo history.
 */
package org.bridemex.globonote.impl.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.search.FindReplaceOption;
import org.bridemex.globonote.search.IFindReplaceHandler;
import org.bridemex.globonote.util.NoteUtils;

/** 
 * Search and replacement dialog implementation
 */
public final class FindReplaceDialog extends JDialog
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Special focus traversal policy
   */
  final class SearchFocusTraversalPolicy extends FocusTraversalPolicy
  {
    /** Components, on which focus can be set */
    private Vector<Component> components;

    /**
     * Constructor
     *
     * @param componentList components, on which focus can be set
     */
    public SearchFocusTraversalPolicy(final Vector<Component> componentList)
    {
        super();
        // The entries are copied into a new vector, so later changes to the caller's list do not
        // change the traversal order.
        components = new Vector<Component>(componentList.size());
        components.addAll(componentList);
    }

    //----------------------------------------------------------
    // Overridden FocusTraversalPolicy methods
    //----------------------------------------------------------
    @Override
    public Component getComponentAfter(final Container container, final Component component)
    {
	// An unlisted component gives indexOf -1, so the next index is 0 and focus goes to the first
	// entry. The modulo wraps from the last entry back to the first: with the eleven entries the
	// constructor passes, Close at index 10 gives 11 % 11 = 0, the find field.
	int index = (components.indexOf(component) + 1) % components.size();
	return (components.get(index));
    }

    /**
     * For example, stepping back from the find field at index 0 gives -1, which becomes 10, the
     * Close button.
     */
    @Override
    public Component getComponentBefore(final Container container, final Component component)
    {
	// Going back from the first entry, or from an unlisted component, wraps to the last entry.
	int index = components.indexOf(component) - 1;
	if (index < 0)
	{
	    index = components.size() - 1;
	}
	return (components.get(index));
    }

    /**
     * The first entry is the find field's editor, so focus starts in the search text when the
     * window gets its initial focus.
     */
    @Override
    public Component getDefaultComponent(final Container container)
    {
        return (components.get(0));
    }

    @Override
    public Component getLastComponent(final Container container)
    {
	// With the constructor's list this is the Close button.
	return (components.lastElement());
    }

    @Override
    public Component getFirstComponent(final Container container)
    {
        return (components.get(0));
    }
  }
  
  /**
   * Close action
   */
  final class CloseAction extends AbstractAction
  {
    /** Owner framework */
    private FindReplaceDialog owner;

    /**
     * Constructor
     */
    private CloseAction()
    {
      super();
    
      // The enclosing dialog is captured here. The same action instance serves both the Escape key
      // binding and the Close button, so both dispose this dialog.
      owner = FindReplaceDialog.this;
    }

    /**
     * Action procedure
     *
     * @param evt action event
     */
    public final void actionPerformed(final ActionEvent evt)
    {
      // Disposing releases the window. Because the default close operation is also
      // DISPOSE_ON_CLOSE, the title-bar close button behaves the same way.
      owner.dispose();
    }
  }  
  
  /**
   * Each widget field below starts null and is created on the first call to its getter. Code
   * should go through the getter unless the constructor has surely run first.
   */
  private JPanel contentPanel = null;
  
  private JPanel inputPanel = null;
  
  private JLabel findLabel = null;
  
  private JLabel replaceLabel = null;  
  
  private JPanel buttonPanel = null;
  
  private JButton findButton = null;
  
  private JButton replaceButton = null;
  
  private JButton replaceFindButton = null;
  
  private JButton replaceAllButton = null;
  
  private JButton closeButton = null;
  
  private JPanel optionsPanel = null;
  
  private JPanel checkBoxPanel = null;
  
  private JCheckBox matchCaseCheckBox = null;
  
  private JCheckBox wholeWordCheckBox = null;
  
  private JPanel directionPanel = null;
  
  private JRadioButton forwardRadio = null;
  
  private JRadioButton backwardRadio = null;
  
  /**
   * Groups the forward and backward radios so only one is selected. It is created eagerly because
   * both radio getters add to it.
   */
  private ButtonGroup directionGroup = new ButtonGroup();
  
  /**
   * Created eagerly because the Escape binding and the Close button both use this single instance.
   */
  private Action closeAction = new CloseAction();
  
  private JComboBox findCombo = null;
  
  private JComboBox replaceCombo = null;
  
  /** Current search engine */
  private final IFindReplaceHandler searcher;
  
  /** Search options */
  private FindReplaceOption searchOptions = new FindReplaceOption();
  
  /**
   * Has no getter and is created only inside getInputPanel. It exists once the constructor has set
   * the content pane, and it shows the result of the last find or replace.
   */
  private JLabel statusLabel = null;

  /**
   * Constructor for non-modal version of dialog
   *
   * @param owner owner frame
   * @param searchEngine search engine
   */
  public FindReplaceDialog(final Window owner, final IFindReplaceHandler searchEngine)
  {
    // Passing a Window owner gives an owned, modeless dialog, so the user can keep editing while
    // it is open.
    super(owner);
    searcher = searchEngine;
    
    /* 
     * Set initial dialog parameters
     */
    setSize(420, 185);
    setResizable(false);
    setTitle(Messages.getString("FindReplaceDialog.findReplaceTitle"));
	// Building the content pane creates the whole component tree, including the status label.
	// Later searches write to that label, so this step must run before any search can happen.
	setContentPane(getContentPanel());
	setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    
    /* 
     * Map the escape-key to escape-action
     */
    KeyStroke escapeKey = 
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);

    // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus, not only the root pane.
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
          put(escapeKey, "ESCAPE");

    getRootPane().getActionMap().put("ESCAPE", closeAction);
    
    /* 
     * Set focus traversal policy
     */
    Vector<Component> focusOrder = new Vector<Component>();
    // The combos' editor components are listed instead of the combos, because keyboard focus
    // actually lands in the editable text field inside each combo.
    focusOrder.add(getFindCombo().getEditor().getEditorComponent());
    focusOrder.add(getReplaceCombo().getEditor().getEditorComponent());
    focusOrder.add(getMatchCaseCheckBox());
    focusOrder.add(getWholeWordCheckBox());
    focusOrder.add(getForwardRadio());
    focusOrder.add(getBackwardRadio());
    focusOrder.add(getFindButton());
    focusOrder.add(getReplaceButton());
    focusOrder.add(getReplaceFindButton());
    focusOrder.add(getReplaceAllButton());
    focusOrder.add(getCloseButton());
    // The order runs through the text fields, then the options, then the buttons, even though the
    // buttons sit to the right of the fields on screen.
    setFocusTraversalPolicy(new SearchFocusTraversalPolicy(focusOrder));
  }

  /**
   * @return the contentPanel
   */
  private JPanel getContentPanel()
  {
    if (contentPanel == null)
    {
      contentPanel = new JPanel();
      contentPanel.setLayout(new BorderLayout());
      contentPanel.add(getInputPanel(), BorderLayout.CENTER);
    }

    return contentPanel;
  }

  /**
   * @return the inputPanel
   */
  private JPanel getInputPanel()
  {
    if (inputPanel == null)
    {
      // Builds a three-column grid. Column 0 holds the labels and column 1 the stretchable combos
      // in rows 0 and 1. Rows 2 and 3 hold the options panel and the status label, each spanning
      // two columns. Column 2 holds the button stack.
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.gridx = 0;
      gridBagConstraints5.anchor = GridBagConstraints.SOUTHWEST;
      gridBagConstraints5.gridwidth = 2;
      gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints5.gridy = 3;
      statusLabel = new JLabel();
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints3.gridy = 1;
      gridBagConstraints3.weightx = 1.0;
      gridBagConstraints3.anchor = GridBagConstraints.WEST;
      gridBagConstraints3.insets = new Insets(2, 2, 0, 0);
      gridBagConstraints3.gridx = 1;
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints2.gridy = 0;
      gridBagConstraints2.weightx = 1.0;
      gridBagConstraints2.anchor = GridBagConstraints.WEST;
      gridBagConstraints2.insets = new Insets(0, 2, 0, 0);
      gridBagConstraints2.gridx = 1;
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridwidth = 2;
      gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints1.weightx = 1.0D;
      gridBagConstraints1.insets = new Insets(4, 0, 0, 0);
      gridBagConstraints1.gridy = 2;
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      // Spanning four rows with no fill keeps the button stack at its natural size, anchored at
      // the top next to every row.
      gridBagConstraints.gridheight = 4;
      gridBagConstraints.fill = GridBagConstraints.NONE;
      gridBagConstraints.insets = new Insets(0, 8, 0, 0);
      gridBagConstraints.anchor = GridBagConstraints.NORTH;
      gridBagConstraints.gridy = 0;
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.gridx = 0;
      gridBagConstraints6.anchor = GridBagConstraints.WEST;
      gridBagConstraints6.insets = new Insets(2, 0, 0, 0);
      gridBagConstraints6.gridy = 1;
      replaceLabel = new JLabel();
      replaceLabel.setText(Messages.getString("FindReplaceDialog.replaceLabel"));
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 0;
      gridBagConstraints4.anchor = GridBagConstraints.WEST;
      gridBagConstraints4.gridy = 0;
      findLabel = new JLabel();
      findLabel.setText(Messages.getString("FindReplaceDialog.findLabel"));
      inputPanel = new JPanel();
      inputPanel.setLayout(new GridBagLayout());
      inputPanel.setBorder(
              BorderFactory.createEmptyBorder(4, 4, 8, 4));
      inputPanel.add(findLabel, gridBagConstraints4);
      inputPanel.add(replaceLabel, gridBagConstraints6);
      inputPanel.add(getButtonPanel(), gridBagConstraints);
      inputPanel.add(getOptionsPanel(), gridBagConstraints1);
      inputPanel.add(getFindCombo(), gridBagConstraints2);
      inputPanel.add(getReplaceCombo(), gridBagConstraints3);
      inputPanel.add(statusLabel, gridBagConstraints5);
    }

    return inputPanel;
  }

  /**
   * @return the buttonPanel
   */
  private JPanel getButtonPanel()
  {
    if (buttonPanel == null)
    {
      // A row count of 0 with one column lets GridLayout add as many rows as needed, so the five
      // buttons stack vertically at equal size with a 2-pixel gap.
      GridLayout gridLayout = new GridLayout(0, 1);
      gridLayout.setVgap(2);
      buttonPanel = new JPanel();
      buttonPanel.setLayout(gridLayout);
      buttonPanel.add(getFindButton(), null);
      buttonPanel.add(getReplaceButton(), null);
      buttonPanel.add(getReplaceFindButton(), null);
      buttonPanel.add(getReplaceAllButton(), null);
      buttonPanel.add(getCloseButton(), null);
    }

    return buttonPanel;
  }

  /**
   * @return the findButton
   */
  private JButton getFindButton()
  {
    if (findButton == null)
    {
      findButton = new JButton();
      findButton.setText(Messages.getString("FindReplaceDialog.findAction"));
      findButton.addActionListener(new java.awt.event.ActionListener()
          { public final void actionPerformed(final java.awt.event.ActionEvent e)
      { 
        // Runs the same search as pressing Enter in the find field.
        findNext();
      }
      });
    }

    return findButton;
  }

  /**
   * @return the replaceButton
   */
  private JButton getReplaceButton()
  {
    if (replaceButton == null)
    {
      replaceButton = new JButton();
      replaceButton.setText(Messages.getString("FindReplaceDialog.replaceAction"));
      replaceButton.addActionListener(new java.awt.event.ActionListener()
        { public final void actionPerformed(final java.awt.event.ActionEvent e)
        { 
          replaceNext();
        }
        });
    }

    return replaceButton;
  }

  /**
   * @return the replaceFindButton
   */
  private JButton getReplaceFindButton()
  {
    if (replaceFindButton == null)
    {
      replaceFindButton = new JButton();
      replaceFindButton.setText(Messages.getString("FindReplaceDialog.replaceFindAction"));
      replaceFindButton.addActionListener(new java.awt.event.ActionListener()
      { public final void actionPerformed(final java.awt.event.ActionEvent e)
      { 
        // replaceNext returns 0 only after a replacement. When it replaced nothing it has already
        // called findNext itself and returns -1, so searching only on 0 avoids a second search.
        if (replaceNext() >= 0)
        {
          findNext();
        }
      }
      });
    }

    return replaceFindButton;
  }

  /**
   * @return the replaceAllButton
   */
  private JButton getReplaceAllButton()
  {
    if (replaceAllButton == null)
    {
      replaceAllButton = new JButton();
      replaceAllButton.setText(Messages.getString("FindReplaceDialog.replaceAllAction"));
      replaceAllButton.addActionListener(new java.awt.event.ActionListener()
      { public final void actionPerformed(final java.awt.event.ActionEvent e)
      { 
        replaceAll();
      }
      });
    }

    return replaceAllButton;
  }

  /**
   * @return the closeButton
   */
  private JButton getCloseButton()
  {
    if (closeButton == null)
    {
      closeButton = new JButton();
      closeButton.setText(Messages.getString("Common.closeAction"));

      // Shares the Escape action, so clicking Close disposes the dialog.
      closeButton.addActionListener(closeAction);
    }

    return closeButton;
  }

  /**
   * @return the optionsPanel
   */
  private JPanel getOptionsPanel()
  {
    if (optionsPanel == null)
    {
      // The checkbox panel takes all extra width (weightx 1), while the direction panel at column
      // 1 keeps its natural width with a 4-pixel left gap.
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.weightx = 1.0;
      gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.gridx = 1;
      gridBagConstraints8.weightx = 0.0;
      gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints8.insets = new Insets(0, 4, 0, 0);
      gridBagConstraints8.gridy = 0;
      optionsPanel = new JPanel();
      optionsPanel.setLayout(new GridBagLayout());
      optionsPanel.add(getCheckBoxPanel(), gridBagConstraints7);
      optionsPanel.add(getDirectionPanel(), gridBagConstraints8);
    }

    return optionsPanel;
  }

  /**
   * @return the checkBoxPanel
   */
  private JPanel getCheckBoxPanel()
  {
    if (checkBoxPanel == null)
    {
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridy = 1;
      gridBagConstraints1.weightx = 1.0;
      gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.weightx = 1.0D;
      gridBagConstraints.gridy = 0;
      checkBoxPanel = new JPanel();
      checkBoxPanel.setLayout(new GridBagLayout());
      // Whole word goes in row 1 and match case in row 0, so match case appears on top even though
      // it is added second.
      checkBoxPanel.add(getWholeWordCheckBox(), gridBagConstraints1);
      checkBoxPanel.add(getMatchCaseCheckBox(), gridBagConstraints);
    }

    return checkBoxPanel;
  }

  /**
   * @return the matchCaseCheckBox
   */
  private JCheckBox getMatchCaseCheckBox()
  {
    if (matchCaseCheckBox == null)
    {
      matchCaseCheckBox = new JCheckBox();
      matchCaseCheckBox.setText(Messages.getString("FindReplaceDialog.matchCaseLabel"));
      matchCaseCheckBox.addItemListener(new java.awt.event.ItemListener()
      { public final void itemStateChanged(final java.awt.event.ItemEvent e)
      {
        // Only updates the shared options. No search is rerun until the next edit or button press.
        searchOptions.setMatchCase(matchCaseCheckBox.isSelected());
      }
      });
    }

    return matchCaseCheckBox;
  }

  /**
   * @return the wholeWordCheckBox
   */
  private JCheckBox getWholeWordCheckBox()
  {
    if (wholeWordCheckBox == null)
    {
      wholeWordCheckBox = new JCheckBox();
      wholeWordCheckBox.setText(Messages.getString("FindReplaceDialog.wholeWordLabel"));
      wholeWordCheckBox.addItemListener(new java.awt.event.ItemListener()
      { public final void itemStateChanged(final java.awt.event.ItemEvent e)
      {
    	boolean  mode = wholeWordCheckBox.isSelected();
        searchOptions.setWholeWord(mode);
        // Whole-word mode greys out the direction radios, and setDirectionEnabled(false) forces a
        // forward search. Unchecking re-enables them and restores the direction from the forward
        // radio.
        setDirectionEnabled(!mode);
      }
      });
    }

    return wholeWordCheckBox;
  }

  /**
   * @return the directionPanel
   */
  private JPanel getDirectionPanel()
  {
    if (directionPanel == null)
    {
      GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
      gridBagConstraints11.anchor = GridBagConstraints.WEST;
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.gridy = 0;
      directionPanel = new JPanel();
      directionPanel.setBorder(BorderFactory.createTitledBorder(
              Messages.getString("FindReplaceDialog.directionTitle")));
      directionPanel.setLayout(new GridBagLayout());
      directionPanel.add(getForwardRadio(), gridBagConstraints11);
      directionPanel.add(getBackwardRadio(), gridBagConstraints);
    }

    return directionPanel;
  }

  /**
   * @return the forwardRadio
   */
  private JRadioButton getForwardRadio()
  {
    if (forwardRadio == null)
    {
      forwardRadio = new JRadioButton();
      forwardRadio.setText(Messages.getString("FindReplaceDialog.forwardLabel"));
      forwardRadio.addItemListener(new java.awt.event.ItemListener()
        { public final void itemStateChanged(final java.awt.event.ItemEvent e)
        {
          // Only the forward radio has a listener. Because the group deselects it whenever
          // backward is chosen, it fires on both select and deselect, which keeps the reverse flag
          // correct for either choice.
          searchOptions.setReverse(!getForwardRadio().isSelected());
        }
        });
      directionGroup.add(forwardRadio);
      // Makes forward the default selection. This runs from the constructor after all field
      // initializers, so the shared options object already exists when the listener sets reverse
      // to false.
      directionGroup.setSelected(forwardRadio.getModel(), true);
    }

    return forwardRadio;
  }

  /**
   * @return the backwardRadio
   */
  private JRadioButton getBackwardRadio()
  {
    if (backwardRadio == null)
    {
      backwardRadio = new JRadioButton();
      backwardRadio.setText(Messages.getString("FindReplaceDialog.backwardLabel"));
      directionGroup.add(backwardRadio);
    }

    return backwardRadio;
  }

  /**
   * @return the findCombo
   */
  private JComboBox getFindCombo()
  {
    if (findCombo == null)
    {
      findCombo = new JComboBox();
      // Keeps the default preferred width but fixes the height at 22 pixels.
      findCombo.setPreferredSize(new Dimension(
              findCombo.getPreferredSize().width, 22));
      findCombo.setEditable(true);
      // Pressing Enter in the find field runs a full find-next rather than an incremental step.
      findCombo.getEditor().addActionListener(new java.awt.event.ActionListener()
      { public final void actionPerformed(final java.awt.event.ActionEvent e)
      {
        findNext();
      }
      });
      // The cast relies on the editable combo's editor component being a text component, as it is
      // for Swing's default combo editor.
      final JTextComponent editor = (JTextComponent)findCombo.getEditor().getEditorComponent();
      // Every insertion or removal in the find text, including each keystroke, triggers an
      // incremental search from the caret.
      editor.getDocument().addDocumentListener(new javax.swing.event.DocumentListener()
      { public final void removeUpdate(final javax.swing.event.DocumentEvent evt)
      { 
        searchIncremental();
      }
        
        public final void insertUpdate(final javax.swing.event.DocumentEvent evt)
        { 
          searchIncremental();
        }
        
        public final void changedUpdate(final javax.swing.event.DocumentEvent evt)
        { 
          searchIncremental();
        }
        });
      editor.addFocusListener(new FocusAdapter()
        {
          @Override
          public final void focusGained(final FocusEvent evt)
          {
            // Selecting all on focus means typing replaces the previous term instead of appending
            // to it.
            editor.selectAll();
          }
        });
    }

    return findCombo;
  }

  /**
   * @return the replaceCombo
   */
  private JComboBox getReplaceCombo()
  {
    if (replaceCombo == null)
    {
      replaceCombo = new JComboBox();
      replaceCombo.setPreferredSize(new Dimension(
              replaceCombo.getPreferredSize().width, 22));
      // Unlike the find field, this editor has no action listener, so Enter here starts no search
      // from this class.
      replaceCombo.setEditable(true);
      final JTextComponent editor = (JTextComponent)replaceCombo.getEditor().getEditorComponent();
    
      editor.addFocusListener(new FocusAdapter()
      {
        @Override
        public final void focusGained(final FocusEvent evt)
        {
          editor.selectAll();
        }
      });
    }

    return replaceCombo;
  }  
  
  /**
   * Search incremental
   */
  private void searchIncremental()
  {
    // Runs at most two passes. The first searches from the current position. On a miss it moves
    // the searcher to the boundary, sets the from-start flag and loops once more. The second pass
    // sees that flag, reports the outcome, clears the flag and returns, so every call ends with
    // the flag false.
    while (true)
    {
      // On an editable combo the editor item is the current typed text, which may not be in the
      // history list yet.
      final String  stringForSearch = (String)findCombo.getEditor().getItem();
      // Whole-word matching is offered only when the term is empty or when
      // NoteUtils.isJavaIdentifier accepts it. For any other text the option is switched off.
      if ((NoteUtils.isJavaIdentifier(stringForSearch)) ||
          (stringForSearch.length() == 0))
      {
        /*
         * Then enable search options
         */
    	getWholeWordCheckBox().setEnabled(true);
        // The checkbox state is re-read here because an earlier call may have forced whole-word
        // off while the text did not qualify.
        boolean  mode = getWholeWordCheckBox().isSelected();
        searchOptions.setWholeWord(mode);
        if (mode)
        {
        	setDirectionEnabled(false);
        }
        else
        {
        	setDirectionEnabled(true);        	
        }
      }
      else
      {   	  
    	  /*
    	   * Then disable search options
    	   */
    	  getWholeWordCheckBox().setEnabled(false);
    	  // Only the option is cleared. The checkbox keeps its ticked state, so whole-word comes
    	  // back once the text qualifies again.
    	  searchOptions.setWholeWord(false);
    	  setDirectionEnabled(true);    	  
      }
      /*
       * Perform incremental search
       */
      searchOptions.setIncremental(true);
      // The incremental flag must be set on every call, because findNext shares the same options
      // object and sets it to false.
      final int resultPos = searcher.find(stringForSearch, searchOptions);
        
      if (searchOptions.isFromStart())
      {
        // Even after wrapping there was no match, so the caret goes back to the position marked on
        // the first pass and the status reports not found.
        if (resultPos == -1)
        {
          searcher.goToMarkedPosition();
          statusLabel.setText(Messages.getString("FindReplaceDialog.findNotFoundMessage"));
        }
        else
        {
          String continueSearch = null;
          // A hit after wrapping is reported as a continuation. In a reverse search that means
          // from the bottom, otherwise from the top.
          if (searchOptions.isReverse())
     	    {
            continueSearch = Messages.getString("FindReplaceDialog.continueBottomFindMessage");
     	    }
     	    else
     	    {
     	      continueSearch = Messages.getString("FindReplaceDialog.continueTopFindMessage");
     	    }
          statusLabel.setText(continueSearch);
        }
     	  
        searchOptions.setFromStart(false);
        return;
      }
      
      if (resultPos != -1)
      {
        // A direct hit clears any earlier wrap or not-found message.
        statusLabel.setText("");
        return;
      }
      else
      {
    	  // For example, with the caret near the end and the term only near the top, the first
    	  // pass misses and the caret is marked here. The second pass then finds the term and
    	  // shows the continue-from-top message.
    	  searcher.markCaretPosition();
    	  searchOptions.setFromStart(true);
      }
    }
  }
  
  /**
   * Search for the next occurence
   */
  private void findNext()
  {
    // Uses the same two-pass scheme as the incremental search: a miss moves to the boundary and
    // sets the from-start flag, and the retry reports the outcome and clears the flag. Nothing is
    // searched while the field is empty.
    while (true)
    {
      final String  stringForSearch = (String)findCombo.getEditor().getItem();
      // getItemAt(0) is null while the history is empty, and equals(null) is false, so the first
      // term is always added.
      final String  nextItem = (String)findCombo.getItemAt(0);
      	    
      // An empty field ends the search at once, without touching the history, the status or the
      // search flags.
      if (stringForSearch.length() == 0)
      {
        return;
      }
      
      if (!stringForSearch.equals(nextItem))
      {
        // Removing any existing copy before inserting at index 0 keeps the term once in the
        // history, now at the top.
        findCombo.removeItem(stringForSearch);
        findCombo.insertItemAt(stringForSearch, 0);
        findCombo.setSelectedIndex(0);
      }
      /*
       * Perform search
       */
      searchOptions.setIncremental(false);
      // Non-incremental mode is set here because searchIncremental leaves the shared flag set to
      // true.
      final int resultPos = searcher.find(stringForSearch, searchOptions);
      
      if (searchOptions.isFromStart())
      {
        if (resultPos == -1)
        {
          searcher.goToMarkedPosition();
          statusLabel.setText(Messages.getString("FindReplaceDialog.findNotFoundMessage"));
        }
        else
        {
          String continueSearch = null;
          if (searchOptions.isReverse())
     	  {
            continueSearch = Messages.getString("FindReplaceDialog.continueBottomFindMessage");
     	  }
     	  else
     	  {
     	    continueSearch = Messages.getString("FindReplaceDialog.continueTopFindMessage");
     	  }
          statusLabel.setText(continueSearch);
        }
     	  
        searchOptions.setFromStart(false);
        return;
      }
      
      if (resultPos != -1)
      {
        statusLabel.setText("");
        return;
      }
      else
      {
    	  searcher.markCaretPosition();
    	  searchOptions.setFromStart(true);
      }
    }
  }

  /**
   * Set or reset direction fields
   *
   * @param value new value of direction field
   */
  private void setDirectionEnabled(final boolean value)
  {
    if (value)
    {    
      getBackwardRadio().setEnabled(true);
      getForwardRadio().setEnabled(true);
      // Re-enabling reads the radio again, because while disabled the reverse flag was forced to
      // false regardless of the selection.
      searchOptions.setReverse(!getForwardRadio().isSelected());
     }
    else
    {
      getBackwardRadio().setEnabled(false);
      getForwardRadio().setEnabled(false);
      // While the radios are disabled the search always runs forward, whichever radio is selected.
      searchOptions.setReverse(false);
    }
  }

  /**
   * Puts the selected text into the search field and shows or hides the dialog
   *
   * @param mode visibility mode
   */
  public final void setVisible(final boolean mode)
  {
    /*
     * Set selected text to findCombo
     */
    getFindCombo().getEditor().setItem(searcher.getSelectedText());
    
    // Putting the handler's selected text into the find editor (the line above) changes its
    // document, which runs an incremental search for that text. This happens before the dialog is
    // shown and also when it is hidden.
    super.setVisible(mode);
  }
  
  /**
   * Replace next occurence
   *
   * @return -1 if replace could not be proceed
   *         -4 if replacement has been refused
   *         0 if replace has been proceeded
   */
  private int replaceNext()
  {
    final String  stringToFind = (String)getFindCombo().getEditor().getItem();
    final String  stringToReplace = (String)getReplaceCombo().getEditor().getItem();
    int     result;
    
    /*
     * If there is nothing to search - then it's nothing to find
     */
    if (stringToFind.length() == 0)
    {
      // An empty term skips the handler entirely. The caller sees -1, the same value as a failed
      // replacement.
      return (-1);
    }
    
    /*
     * Perform replacement
     */
    result = searcher.replace(stringToFind, 
                           stringToReplace, 
                           searchOptions);
    /*
     * Has the replacement been refused?
     */
    if (result == -4)
    {
      // The handler returns -4 when it refuses the replacement. The user hears a beep, the status
      // stays unchanged and the histories are not updated.
      java.awt.Toolkit.getDefaultToolkit().beep();
      return (-4);
    }
    /*
     * Is the replace operation has been performed?
     */
    if (result < 0)
    {
      /*
       * Then try to find next occurence
       */
      findNext();
      // Any other negative result means nothing was replaced at the current position. The dialog
      // instead moves to the next occurrence so a second press can replace it.
      return (-1);
    }
    
    /*
     * Replace has been performed, check strings and correctly add them to the lists
     */
    if ((!stringToReplace.equals(getReplaceCombo().getItemAt(0))) && 
        (stringToReplace.length() != 0))
    {       
      getReplaceCombo().removeItem(stringToReplace);
      getReplaceCombo().insertItemAt(stringToReplace, 0);
      getReplaceCombo().setSelectedIndex(0);
    }
    // After a successful replacement the find term moves to the top of its history, as it does in
    // findNext.
    if (!stringToFind.equals(getFindCombo().getItemAt(0)))
    {
      getFindCombo().removeItem(stringToFind);
      getFindCombo().insertItemAt(stringToFind, 0);        
      getFindCombo().setSelectedIndex(0);
    }   
    
    return (0);
  }
  
  /**
   * Replace all occurences
   *
   * @return -4 if replacement has been refused,
   *          0 if there was nothing to search,
   *          otherwise the result of the replacement,
   *          a positive value being the number of replaced occurences
   */
  private int replaceAll()
  {
    final String  stringToFind = (String)getFindCombo().getEditor().getItem();
    final String  stringToReplace = (String)getReplaceCombo().getEditor().getItem();
    int     result;
  
    /*
     * If there is nothing to search - then it's nothing to find
     */
    if (stringToFind.length() == 0)
    {
      // An empty term returns 0, the same value as a replace-all that found nothing, and shows no
      // status message.
      return (0);
    }
    
    /*
     * Perform replacement
     */
    result = searcher.replaceAll(stringToFind, 
                           stringToReplace, 
                           searchOptions);
    /*
     * Has the replacement been refused?
     */
    if (result == -4)
    {
      // A refusal returns before the histories are touched, just as in replaceNext.
      java.awt.Toolkit.getDefaultToolkit().beep();
      return (-4);
    }
    
    /*
     * Replace has been performed, check strings and correctly add them to the lists
     */
    if ((!stringToReplace.equals(getReplaceCombo().getItemAt(0))) && 
        (stringToReplace.length() != 0))
    {       
      getReplaceCombo().removeItem(stringToReplace);
      getReplaceCombo().insertItemAt(stringToReplace, 0);
      getReplaceCombo().setSelectedIndex(0);
    }
    if (!stringToFind.equals(getFindCombo().getItemAt(0)))
    {
      getFindCombo().removeItem(stringToFind);
      getFindCombo().insertItemAt(stringToFind, 0);        
      getFindCombo().setSelectedIndex(0);
    }
        
    // The status changes only for a positive count. For 0 or another negative result the label
    // keeps whatever message it showed before.
    if (result > 0)
    {
      /*
       * Show status
       */
      if (result == 1)
      {
        statusLabel.setText(Messages.getString("FindReplaceDialog.oneReplacedMessage"));
      }
      else
      {
        // The count is boxed into the single argument of the localized pattern. For example, a
        // result of 7 fills the pattern's first placeholder with 7.
        final Object[] messageArgs = {result};
        final MessageFormat formatter = new MessageFormat(Messages.getString("FindReplaceDialog.manyReplacedMessage"));      
        statusLabel.setText(formatter.format(messageArgs));
      }
    }
    
    return (result);
  }
  
} /* End of class FindReplaceDialog */

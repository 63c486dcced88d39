/*
 * Builds a Swing find and replace dialog whose controls feed one shared FindReplaceOption object
 * and whose buttons and text edits call an IFindReplaceHandler to search and replace text. The
 * constructor runs initialize, which creates the shared option, the close action and the radio
 * group before building the lazily created panels, then binds Escape and a fixed Tab order. Typing
 * in the find box runs an incremental search on each edit, while Enter or the Find button runs a
 * normal search; both wrap once by marking the caret and retrying from the start. Replace actions
 * move the strings used to the top of each combo box history and report results in a message
 * label.
 */
package org.bridemex.globonote.impl.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.bridemex.globonote.Messages;
import org.bridemex.globonote.search.FindReplaceOption;
import org.bridemex.globonote.search.IFindReplaceHandler;
import org.bridemex.globonote.util.Utilities;

public class FindReplaceDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel centerPanel = null;
	private JLabel findLabel = null;
	private JLabel replaceLabel = null;
	private JPanel buttonsPannel = null;
	private JButton findBtn = null;
	private JButton replaceBtn = null;
	private JButton replaceFindBtn = null;
	private JButton replaceAllBtn = null;
	private JButton closeBtn = null;
	private JPanel selectionPanel = null;
	private JPanel optionsPanel = null;
	private JCheckBox matchCaseChkBx = null;
	private JCheckBox wholeWordChkBx = null;
	private JPanel directionPanel = null;
	private JRadioButton forwardRadioBtn = null;
	private JRadioButton backwardRadioBtn = null;
	private ButtonGroup directionBtnGrp = null;
	private Action closeAction;
	private JComboBox findField = null;
	private JComboBox replaceField = null;
	/**
	 * Receives every find, replace, replace-all and caret-mark call; it is set once in the
	 * constructor and never reassigned.
	 */
	private final IFindReplaceHandler handler;
	/**
	 * Holds the match-case, whole-word, direction, incremental and from-start flags; the checkbox
	 * and radio listeners and the search methods all change this one instance, so each handler
	 * call sees the latest choices.
	 */
	private FindReplaceOption findOptions;
	/**
	 * Created in getCenterPanel, so it exists once the content pane is built; continuousFind,
	 * findWord and replaceAll write status text here.
	 */
	private JLabel messageLabel = null;

	public FindReplaceDialog(Window owner,
			final IFindReplaceHandler findReplaceHandler) {
		super(owner);
		this.handler = findReplaceHandler;
		initialize();
	}

	private void initialize() {
		// These three must exist before getJContentPane runs: the radio getters add their buttons
		// to the group, getCloseBtn registers the action, and the control listeners write to the
		// options.
		this.directionBtnGrp = new ButtonGroup();
		this.closeAction = new CloseAction();
		this.findOptions = new FindReplaceOption();

		// The size is fixed at 420 by 185 and cannot be changed by the user; the dialog is not
		// packed, so the layout must fit this size.
		this.setSize(420, 185);
		this.setResizable(false);
		this.setTitle(Messages.getString("FindReplaceDialog.findReplaceTitle")); //$NON-NLS-1$
		// Building the content pane creates every control through the lazy getters, so the focus
		// list below receives the same instances that are shown.
		this.setContentPane(getJContentPane());
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		// WHEN_IN_FOCUSED_WINDOW lets Escape close the dialog whichever control has focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				escape, "ESCAPE"); //$NON-NLS-1$
		getRootPane().getActionMap().put("ESCAPE", this.closeAction); //$NON-NLS-1$
		Vector<Component> cmpOrder = new Vector<Component>();
		// The combo boxes' editor components are listed rather than the combo boxes, since the
		// editable text editors are the parts that take keyboard focus.
		cmpOrder.add(this.getFindField().getEditor().getEditorComponent());
		cmpOrder.add(this.getReplaceField().getEditor().getEditorComponent());
		cmpOrder.add(this.getMatchCaseChkBx());
		cmpOrder.add(this.getWholeWordChkBx());
		cmpOrder.add(this.getForwardRadioBtn());
		cmpOrder.add(this.getBackwardRadioBtn());
		cmpOrder.add(this.getFindBtn());
		cmpOrder.add(this.getReplaceBtn());
		cmpOrder.add(this.getReplaceFindBtn());
		cmpOrder.add(this.getReplaceAllBtn());
		cmpOrder.add(this.getCloseBtn());
		// Tab and Shift+Tab cycle through these eleven entries in this order and wrap at each end.
		this.setFocusTraversalPolicy(new CustomFocusTraversalPolicy(cmpOrder));
	}

	/**
	 * Each getter of this kind creates its component on the first call and returns the cached one
	 * afterwards, so calling them from several places never builds duplicates.
	 */
	private JPanel getJContentPane() {
		if (this.jContentPane == null) {
			this.jContentPane = new JPanel();
			this.jContentPane.setLayout(new BorderLayout());
			this.jContentPane.add(getCenterPanel(), BorderLayout.CENTER);
		}
		return this.jContentPane;
	}

	private JPanel getCenterPanel() {
		if (this.centerPanel == null) {
			// Grid: row 0 holds the find label and field, row 1 the replace label and field, row 2
			// the options and direction panel across two columns, row 3 the message label; column
			// 2 holds the button stack spanning all four rows.
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.anchor = GridBagConstraints.SOUTHWEST;
			gridBagConstraints9.gridwidth = 2;
			gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints9.gridy = 3;
			messageLabel = new JLabel();
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridy = 1;
			// Only the field and selection cells get horizontal weight, so extra width goes to
			// them and not to the labels or buttons.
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
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.insets = new Insets(4, 0, 0, 0);
			gridBagConstraints1.gridy = 2;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 2;
			gridBagConstraints.gridheight = 4;
			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.insets = new Insets(0, 8, 0, 0);
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.gridy = 0;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.insets = new Insets(2, 0, 0, 0);
			gridBagConstraints11.gridy = 1;
			this.replaceLabel = new JLabel();
			this.replaceLabel.setText(Messages
					.getString("FindReplaceDialog.replaceLabel")); //$NON-NLS-1$
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.gridy = 0;
			this.findLabel = new JLabel();
			this.findLabel.setText(Messages
					.getString("FindReplaceDialog.findLabel")); //$NON-NLS-1$
			this.centerPanel = new JPanel();
			this.centerPanel.setLayout(new GridBagLayout());
			this.centerPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 8,
					4));
			this.centerPanel.add(this.findLabel, gridBagConstraints10);
			this.centerPanel.add(this.replaceLabel, gridBagConstraints11);
			this.centerPanel.add(getButtonsPannel(), gridBagConstraints);
			this.centerPanel.add(getSelectionPanel(), gridBagConstraints1);
			this.centerPanel.add(getFindField(), gridBagConstraints2);
			this.centerPanel.add(getReplaceField(), gridBagConstraints3);
			this.centerPanel.add(messageLabel, gridBagConstraints9);
		}
		return this.centerPanel;
	}

	private JPanel getButtonsPannel() {
		if (this.buttonsPannel == null) {
			// Zero rows with one column stacks the five buttons vertically at equal height with a
			// 2 pixel gap between them.
			GridLayout gridLayout4 = new GridLayout(0, 1);
			gridLayout4.setVgap(2);
			this.buttonsPannel = new JPanel();
			this.buttonsPannel.setLayout(gridLayout4);
			this.buttonsPannel.add(this.getFindBtn(), null);
			this.buttonsPannel.add(this.getReplaceBtn(), null);
			this.buttonsPannel.add(this.getReplaceFindBtn(), null);
			this.buttonsPannel.add(this.getReplaceAllBtn(), null);
			this.buttonsPannel.add(this.getCloseBtn(), null);
		}
		return this.buttonsPannel;
	}

	private JButton getFindBtn() {
		if (this.findBtn == null) {
			this.findBtn = new JButton();
			this.findBtn.setText(Messages
					.getString("FindReplaceDialog.findAction")); //$NON-NLS-1$
			this.findBtn.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					FindReplaceDialog.this.findWord();
				}
			});
		}
		return this.findBtn;
	}

	private JButton getReplaceBtn() {
		if (this.replaceBtn == null) {
			this.replaceBtn = new JButton();
			this.replaceBtn.setText(Messages
					.getString("FindReplaceDialog.replaceAction")); //$NON-NLS-1$
			this.replaceBtn
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							FindReplaceDialog.this.replaceWord();
						}
					});
		}
		return this.replaceBtn;
	}

	private JButton getReplaceFindBtn() {
		if (this.replaceFindBtn == null) {
			this.replaceFindBtn = new JButton();
			this.replaceFindBtn.setText(Messages
					.getString("FindReplaceDialog.replaceFindAction")); //$NON-NLS-1$
			this.replaceFindBtn
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// replaceWord returns 0 only after a successful replace; -1 (empty
							// find text or handler failure) and -4 skip the follow-up search. On
							// handler failure replaceWord has already searched once itself.
							int status = FindReplaceDialog.this.replaceWord();
							if (status > -1) {
								FindReplaceDialog.this.findWord();
							}
						}
					});
		}
		return this.replaceFindBtn;
	}

	private JButton getReplaceAllBtn() {
		if (this.replaceAllBtn == null) {
			this.replaceAllBtn = new JButton();
			this.replaceAllBtn.setText(Messages
					.getString("FindReplaceDialog.replaceAllAction")); //$NON-NLS-1$
			this.replaceAllBtn
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							FindReplaceDialog.this.replaceAll();
						}
					});
		}
		return this.replaceAllBtn;
	}

	private JButton getCloseBtn() {
		if (this.closeBtn == null) {
			this.closeBtn = new JButton();
			this.closeBtn.setText(Messages.getString("Common.closeAction")); //$NON-NLS-1$
			// Shares the Escape action, so the button and the key both dispose the dialog.
			this.closeBtn.addActionListener(this.closeAction);
		}
		return this.closeBtn;
	}

	/**
	 * The options panel takes the spare width; the direction panel at column 1 keeps its natural
	 * width with a 4 pixel left gap.
	 */
	private JPanel getSelectionPanel() {
		if (this.selectionPanel == null) {
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.weightx = 1.0;
			gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 1;
			gridBagConstraints4.weightx = 0.0;
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.insets = new Insets(0, 4, 0, 0);
			gridBagConstraints4.gridy = 0;
			this.selectionPanel = new JPanel();
			this.selectionPanel.setLayout(new GridBagLayout());
			this.selectionPanel.add(getOptionsPanel(), gridBagConstraints5);
			this.selectionPanel.add(getDirectionPanel(), gridBagConstraints4);
		}
		return this.selectionPanel;
	}

	/**
	 * Match case goes on row 0 and whole word on row 1, both anchored to the top left.
	 */
	private JPanel getOptionsPanel() {
		if (this.optionsPanel == null) {
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridy = 1;
			gridBagConstraints7.weightx = 1.0;
			gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.gridy = 0;
			this.optionsPanel = new JPanel();
			this.optionsPanel.setLayout(new GridBagLayout());
			this.optionsPanel.add(getWholeWordChkBx(), gridBagConstraints7);
			this.optionsPanel.add(getMatchCaseChkBx(), gridBagConstraints6);
		}
		return this.optionsPanel;
	}

	private JCheckBox getMatchCaseChkBx() {
		if (this.matchCaseChkBx == null) {
			this.matchCaseChkBx = new JCheckBox();
			this.matchCaseChkBx.setText(Messages
					.getString("FindReplaceDialog.matchCaseLabel")); //$NON-NLS-1$
			// Copies the checkbox state into the shared options on each toggle; searches read the
			// option, not the checkbox.
			this.matchCaseChkBx.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					FindReplaceDialog.this.findOptions
							.setMatchCase(FindReplaceDialog.this.matchCaseChkBx
									.isSelected());
				}
			});
		}
		return this.matchCaseChkBx;
	}

	private JCheckBox getWholeWordChkBx() {
		if (this.wholeWordChkBx == null) {
			this.wholeWordChkBx = new JCheckBox();
			this.wholeWordChkBx.setText(Messages
					.getString("FindReplaceDialog.wholeWordLabel")); //$NON-NLS-1$
			this.wholeWordChkBx.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					boolean isSelected = FindReplaceDialog.this.wholeWordChkBx
							.isSelected();
					FindReplaceDialog.this.findOptions.setWholeWord(isSelected);
					// Ticking whole word disables the direction buttons and forces a forward
					// search through setDirectionEnabled; unticking restores the direction from
					// the radio buttons.
					FindReplaceDialog.this.setDirectionEnabled(!isSelected);
				}
			});
		}
		return this.wholeWordChkBx;
	}

	private JPanel getDirectionPanel() {
		if (this.directionPanel == null) {
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 1;
			gridBagConstraints8.anchor = GridBagConstraints.WEST;
			gridBagConstraints8.gridy = 0;
			this.directionPanel = new JPanel();
			this.directionPanel.setBorder(BorderFactory.createTitledBorder(
					Messages.getString("FindReplaceDialog.directionTitle"))); //$NON-NLS-1$
			this.directionPanel.setLayout(new GridBagLayout());
			this.directionPanel.add(getForwardRadioBtn(), gridBagConstraints9);
			this.directionPanel
					.add(getBackwardRadioBtn(), gridBagConstraints8);
		}
		return this.directionPanel;
	}

	private JRadioButton getForwardRadioBtn() {
		if (this.forwardRadioBtn == null) {
			this.forwardRadioBtn = new JRadioButton();
			this.forwardRadioBtn.setText(Messages
					.getString("FindReplaceDialog.forwardLabel")); //$NON-NLS-1$
			// Only the forward button has a listener: the group deselects forward whenever
			// backward is chosen, which fires this listener too, so the reverse flag tracks the
			// pair.
			this.forwardRadioBtn.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					FindReplaceDialog.this.findOptions
							.setReverse(!FindReplaceDialog.this
									.getForwardRadioBtn().isSelected());
				}
			});
			this.directionBtnGrp.add(this.forwardRadioBtn);
			// Forward starts selected, so a new dialog searches forward.
			this.directionBtnGrp.setSelected(this.forwardRadioBtn.getModel(),
					true);
		}
		return this.forwardRadioBtn;
	}

	private JRadioButton getBackwardRadioBtn() {
		if (this.backwardRadioBtn == null) {
			this.backwardRadioBtn = new JRadioButton();
			this.backwardRadioBtn.setText(Messages
					.getString("FindReplaceDialog.backwardLabel")); //$NON-NLS-1$

			// No listener here; the forward button's listener covers both choices.
			this.directionBtnGrp.add(this.backwardRadioBtn);
		}
		return this.backwardRadioBtn;
	}

	/**
	 * Custom <code>AbstractAction</code> implementation to dismiss the Find /
	 * Replace dialog.
	 * 
	 */
	private class CloseAction extends AbstractAction {

		/**
		 * Disposes rather than hides, matching the window's DISPOSE_ON_CLOSE setting.
		 */
		public void actionPerformed(ActionEvent e) {
			FindReplaceDialog.this.dispose();
		}
	}

	/**
	 * Implementation class for setting the focus traversal order of the find /
	 * replace dialog.
	 */

	private class CustomFocusTraversalPolicy extends FocusTraversalPolicy {

		/**
		 * Copied in the constructor, so later changes to the caller's vector do not alter the Tab
		 * order.
		 */
		Vector<Component> order;

		public CustomFocusTraversalPolicy(Vector<Component> order) {
			this.order = new Vector<Component>(order.size());
			this.order.addAll(order);
		}

		/**
		 * @see java.awt.FocusTraversalPolicy#getComponentAfter(java.awt.Container,
		 *      java.awt.Component)
		 */
		public Component getComponentAfter(Container focusCycleRoot,
				Component aComponent) {
			// indexOf gives -1 for a component not in the list, which maps to the first entry;
			// with eleven entries the close button at index 10 gives 11 % 11 = 0 and wraps to the
			// find editor.
			int idx = (order.indexOf(aComponent) + 1) % order.size();
			return order.get(idx);
		}

		/**
		 * @see java.awt.FocusTraversalPolicy#getComponentBefore(java.awt.Container,
		 *      java.awt.Component)
		 */
		public Component getComponentBefore(Container focusCycleRoot,
				Component aComponent) {
			// Wraps before the first entry: Shift+Tab from the first entry gives -1, and a
			// component not in the list gives -2; both go to the last entry.
			int idx = order.indexOf(aComponent) - 1;
			if (idx < 0) {
				idx = order.size() - 1;
			}
			return order.get(idx);
		}

		/**
		 * @see java.awt.FocusTraversalPolicy#getDefaultComponent(java.awt.Container)
		 */
		public Component getDefaultComponent(Container focusCycleRoot) {
			// Both the default and the first component are the find field's editor, so focus
			// entering the dialog lands there.
			return order.get(0);
		}

		/**
		 * @see java.awt.FocusTraversalPolicy#getLastComponent(java.awt.Container)
		 */
		public Component getLastComponent(Container focusCycleRoot) {
			return order.lastElement();
		}

		/**
		 * @see java.awt.FocusTraversalPolicy#getFirstComponent(java.awt.Container)
		 */
		public Component getFirstComponent(Container focusCycleRoot) {
			return order.get(0);
		}

	}

	private JComboBox getFindField() {
		if (this.findField == null) {
			this.findField = new JComboBox();
			// Keeps the computed preferred width but fixes the height at 22 pixels.
			this.findField.setPreferredSize(new Dimension(findField
					.getPreferredSize().width, 22));
			this.findField.setEditable(true);
			// Enter in the editor runs a full findWord, which also records the text in the
			// history.
			this.findField.getEditor().addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							FindReplaceDialog.this.findWord();
						}
					});
			final JTextComponent editor = (JTextComponent) this.findField
			.getEditor().getEditorComponent();
			// Every insert, removal or attribute change of the typed text reruns the incremental
			// search, so the match follows each keystroke.
			editor.getDocument().addDocumentListener(
					new DocumentListener() {

						public void removeUpdate(DocumentEvent e) {
							FindReplaceDialog.this.continuousFind();
						}

						public void insertUpdate(DocumentEvent e) {
							FindReplaceDialog.this.continuousFind();
						}

						public void changedUpdate(DocumentEvent e) {
							FindReplaceDialog.this.continuousFind();
						}
					});
			// Selecting all on focus lets the user replace the previous search text by typing.
			editor.addFocusListener(new FocusAdapter() {

				public void focusGained(FocusEvent e) {
					editor.selectAll();
				}
			});
		}
		return this.findField;
	}

	private JComboBox getReplaceField() {
		if (this.replaceField == null) {
			this.replaceField = new JComboBox();
			this.replaceField.setPreferredSize(new Dimension(replaceField
					.getPreferredSize().width, 22));
			this.replaceField.setEditable(true);
			// The replace box has no edit or Enter listener; its text is only read when a replace
			// button is pressed.
			final JTextComponent editor = (JTextComponent) this.replaceField
			.getEditor().getEditorComponent();
			editor.addFocusListener(new FocusAdapter() {

				public void focusGained(FocusEvent e) {
					editor.selectAll();
				}
			});
		}
		return this.replaceField;
	}

	/**
	 * Incremental search: before calling the handler it decides whether whole-word can apply to
	 * the current text, then treats -1 as not found and wraps at most once.
	 */
	private void continuousFind() {
		String current = (String) this.findField.getEditor().getItem();
		// Whole word stays available only for text that Utilities.isWord accepts or for empty
		// text; otherwise it is disabled and cleared in the options without unticking the box, so
		// it returns when the text qualifies again.
		if (Utilities.isWord(current) || current.length() == 0) {
			this.getWholeWordChkBx().setEnabled(true);
			boolean isSelected = this.getWholeWordChkBx().isSelected();
			this.findOptions.setWholeWord(isSelected);
			if (isSelected) {
				this.setDirectionEnabled(false);
			} else {
				this.setDirectionEnabled(true);
			}
		} else {
			this.getWholeWordChkBx().setEnabled(false);
			this.findOptions.setWholeWord(false);
			this.setDirectionEnabled(true);
		}
		this.findOptions.setIncremental(true);
		// Unlike findWord, empty text still reaches the handler here.
		int ret = this.handler.find(current, this.findOptions);
		// fromStart is true only on the retry set below, so this branch reports the wrap outcome
		// and then clears the flag.
		if (this.findOptions.isFromStart()) {
			if (ret == -1) {
				// Not found even after wrapping: go back to the caret marked before the retry and
				// report not found.
				this.handler.goToMarkedPosition();
				this.messageLabel.setText(Messages
						.getString("FindReplaceDialog.findNotFoundMessage")); //$NON-NLS-1$
			} else {
				// A hit after wrapping: the message tells whether the search went on from the
				// bottom (reverse) or from the top.
				String msg = this.findOptions.isReverse() ? Messages
						.getString("FindReplaceDialog.continueBottomFindMessage") //$NON-NLS-1$
						: Messages
								.getString("FindReplaceDialog.continueTopFindMessage"); //$NON-NLS-1$
				this.messageLabel.setText(msg);
			}
			this.findOptions.setFromStart(false);
		} else {
			if (ret == -1) {
				// First miss: mark the caret, switch to from-start and retry once; the retry takes
				// the branch above, which resets fromStart, so the recursion stops after one
				// level.
				this.handler.markCaretPosition();
				this.findOptions.setFromStart(true);
				this.continuousFind();
				return;
			} else {
				// An ordinary hit clears any earlier message.
				this.messageLabel.setText(""); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Full search used by Enter, the Find button and the replace flows; it follows
	 * continuousFind's wrap logic but with incremental off and with history updates.
	 */
	private void findWord() {
		String current = (String) this.findField.getEditor().getItem();
		String first = (String) this.findField.getItemAt(0);
		// Empty text returns before touching the history or the handler.
		if (current.length() == 0) {
			return;
		}
		// Moves the text to the top of the history; removing it first avoids duplicates. On an
		// empty history getItemAt(0) is null, equals fails, and the text becomes the first entry.
		if (!current.equals(first)) {
			this.findField.removeItem(current);
			this.findField.insertItemAt(current, 0);
			this.findField.setSelectedIndex(0);
		}
		// Clears the incremental flag that continuousFind may have left set.
		this.findOptions.setIncremental(false);
		int ret = this.handler.find(current, this.findOptions);
		if (this.findOptions.isFromStart()) {
			if (ret == -1) {
				this.handler.goToMarkedPosition();
				this.messageLabel.setText(Messages
						.getString("FindReplaceDialog.findNotFoundMessage")); //$NON-NLS-1$
			} else {
				String msg = this.findOptions.isReverse() ? Messages
						.getString("FindReplaceDialog.continueBottomFindMessage") //$NON-NLS-1$
						: Messages
								.getString("FindReplaceDialog.continueTopFindMessage"); //$NON-NLS-1$
				this.messageLabel.setText(msg);
			}
			this.findOptions.setFromStart(false);
		} else {
			if (ret == -1) {
				this.handler.markCaretPosition();
				this.findOptions.setFromStart(true);
				this.findWord();
				return;
			} else {
				this.messageLabel.setText(""); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Returns -1 for empty find text or a failed replace, -4 after beeping, and 0 on success; only
	 * a success updates the histories.
	 */
	private int replaceWord() {
		String find = (String) this.getFindField().getEditor().getItem();
		String replace = (String) this.getReplaceField().getEditor().getItem();
		if (find.length() == 0) {
			return -1;
		}
		int ret = this.handler.replace(find, replace, this.findOptions);
		// -4 is passed straight back with a beep and no history change.
		if (ret == -4) {
			Toolkit.getDefaultToolkit().beep();
			return -4;
		}

		// Any other negative result runs a search instead, so the next match is selected for a
		// later replace.
		if (ret < 0) {
			this.findWord();
			return -1;
		}
		// Empty replacement text is never added to the replace history, though the replace itself
		// still ran.
		if (!replace.equals(this.getReplaceField().getItemAt(0))
				&& replace.length() != 0) {
			this.getReplaceField().removeItem(replace);
			this.getReplaceField().insertItemAt(replace, 0);
			this.getReplaceField().setSelectedIndex(0);
		}
		if (!find.equals(this.getFindField().getItemAt(0))) {
			this.getFindField().removeItem(find);
			this.getFindField().insertItemAt(find, 0);
			this.getFindField().setSelectedIndex(0);
		}
		return 0;
	}

	/**
	 * Returns the handler's count, 0 when the find text is empty, or -4 after beeping.
	 */
	private int replaceAll() {
		String find = (String) this.getFindField().getEditor().getItem();
		String replace = (String) this.getReplaceField().getEditor().getItem();
		if (find.length() == 0) {
			return 0;
		}
		int replaceCount = this.handler.replaceAll(find, replace,
				this.findOptions);
		if (replaceCount == -4) {
			Toolkit.getDefaultToolkit().beep();
			return -4;
		}
		// Unlike replaceWord, the histories are updated for any result other than -4, including a
		// count of 0.
		if (!replace.equals(this.getReplaceField().getItemAt(0))
				&& replace.length() != 0) {
			this.getReplaceField().removeItem(replace);
			this.getReplaceField().insertItemAt(replace, 0);
			this.getReplaceField().setSelectedIndex(0);
		}
		if (!find.equals(this.getFindField().getItemAt(0))) {
			this.getFindField().removeItem(find);
			this.getFindField().insertItemAt(find, 0);
			this.getFindField().setSelectedIndex(0);
		}
		// A count of 0 leaves the previous message in place; exactly 1 uses its own message, and a
		// count of 3, for example, goes in as the single argument to the pattern's placeholder.
		if (replaceCount > 0) {
			if (replaceCount == 1) {
				this.messageLabel
						.setText(Messages
								.getString("FindReplaceDialog.oneReplacedMessage")); //$NON-NLS-1$
			} else {
				Object[] msgArgs = { replaceCount };
				MessageFormat formatter = new MessageFormat(
						Messages
								.getString("FindReplaceDialog.manyReplacedMessage")); //$NON-NLS-1$
				this.messageLabel.setText(formatter.format(msgArgs));
			}
		}
		return replaceCount;
	}

	/**
	 * When enabling, reverse is recomputed from the forward button; when disabling, reverse is
	 * forced false but the radio selection is kept. Example: backward selected, whole word ticked
	 * gives reverse false; unticking gives reverse true again.
	 */
	private void setDirectionEnabled(boolean enable) {
		if (enable) {
			this.getBackwardRadioBtn().setEnabled(true);
			this.getForwardRadioBtn().setEnabled(true);
			this.findOptions
					.setReverse(!this.getForwardRadioBtn().isSelected());
		} else {
			this.getBackwardRadioBtn().setEnabled(false);
			this.getForwardRadioBtn().setEnabled(false);
			this.findOptions.setReverse(false);
		}
	}
}

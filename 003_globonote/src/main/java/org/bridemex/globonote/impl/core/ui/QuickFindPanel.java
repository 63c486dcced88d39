/*
 * Lays out a one-row quick-search bar: a close button, a search input field, next and previous
 * buttons, and an info label. Each sits in its own GridBagLayout column from 0 to 4. The buttons
 * and field are created lazily by their getters, which initialize calls once while adding them in
 * column order.
 */
package org.bridemex.globonote.impl.core.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.bridemex.view.WCSearchInputField;

/**
 * This panel handles UI for quick searching.
 */
public class QuickFindPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Each component field stays null until its getter first runs; the getters return the same
	 * instance afterwards.
	 */
	private JButton closeBtn = null;
	private WCSearchInputField searchField = null;
	private JButton findNextBtn = null;
	private JButton findPreviousBtn = null;
	
	private JLabel infoIconLabel = null;

	public QuickFindPanel() {
		super();
		initialize();
	}
	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Every constraint uses row 0 and a distinct gridx, so the components line up left to
		// right in the order close, field, next, previous, info.
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 4;
		gridBagConstraints11.gridy = 0;
		infoIconLabel = new JLabel();
		infoIconLabel.setText("JLabel");
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 3;
		gridBagConstraints3.gridy = 0;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 2;
		gridBagConstraints2.gridy = 0;
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// Sets an initial size only; the GridBagLayout then places the components from their
		// preferred sizes.
		this.setSize(371, 29);
		this.setLayout(new GridBagLayout());
		this.add(getCloseBtn(), gridBagConstraints);
		this.add(getSearchField(), gridBagConstraints1);
		this.add(getFindNextBtn(), gridBagConstraints2);
		this.add(getFindPreviousBtn(), gridBagConstraints3);
		this.add(infoIconLabel, gridBagConstraints11);
	}
	/**
	 * This method initializes closeBtn	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCloseBtn() {
		if (closeBtn == null) {
			closeBtn = new JButton();
			// The button labels are plain characters: "x" to close, "v" for next and "^" for
			// previous.
			closeBtn.setText("x");
		}
		return closeBtn;
	}
	/**
	 * This method initializes searchField	
	 * 	
	 * @return org.bridemex.view.WCSearchInputField	
	 */
	private WCSearchInputField getSearchField() {
		if (searchField == null) {
			searchField = new WCSearchInputField();
		}
		return searchField;
	}
	/**
	 * This method initializes findNextBtn	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getFindNextBtn() {
		if (findNextBtn == null) {
			findNextBtn = new JButton();
			findNextBtn.setText("v");
		}
		return findNextBtn;
	}
	/**
	 * This method initializes findPreviousBtn	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getFindPreviousBtn() {
		if (findPreviousBtn == null) {
			findPreviousBtn = new JButton();
			findPreviousBtn.setText("^");
		}
		return findPreviousBtn;
	}
}

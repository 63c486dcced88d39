package org.bridemex.globonote.search.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.bridemex.globonote.core.swing.IconLoader;
import org.bridemex.globonote.search.NoteMatch;

/**
 * <p>
 * A {@link javax.swing.ListCellRenderer}
 * specific to the needs of the result display panel that
 * appears when performing a search.
 * </p>
 * <p>
 * Usage is similar to the standard cell renderer:
 * </p>
 * <blockquote>
 * <pre>
 * JList list;
 * list.setCellRenderer(new SearchResultCellRenderer(list, ThumbnailLoader.getInstance()));
 * list.setModel(new SearchResultListModel());
 * list.setPrototypeCellValue(new NoteMatch(new NoteDescriptor(true)));
 * </pre>
 * </blockquote>
 * 
 * @see SearchResultPanel
 * @see SearchResultListModel
 * @see org.bridemex.globonote.impl.core.decor.ThumbnailLoader
 */
public final class SearchResultCellRenderer extends SearchResultPanel implements
		ListCellRenderer {

	private static Color stripeColor = new Color(0xED, 0xF2, 0xF9);
	private static Color normalTextColor = new Color(0x4C, 0x46, 0x46);
	private static Color dimTextColor = new Color(0x7F, 0x7F, 0x7F);
	private static Color selectedTextColor = new Color(0xFF, 0xFF, 0xFF);
	private static Color selectedDimColor = new Color(0xDE, 0xDE, 0xDE);
	private static Color primaryTextColor = new Color(0x0C, 0x09, 0x0A);
	private static Color separatorColor;
	private static Color highlightColor = new Color(0xEE, 0xE6, 0x00);

	static {
		UIDefaults defaults = UIManager.getLookAndFeel().getDefaults();
		// Taken from the look and feel that is active when the class loads; switching look and
		// feel later does not update it.
		separatorColor = defaults.getColor("Separator.foreground");
		// The match colour is set once, when the class loads, for every renderer.
		setHighlightColor(highlightColor);
	}

	public SearchResultCellRenderer(JList list, IconLoader thumbnailFactory) {
		this(list, thumbnailFactory, SearchResultPanel.ViewMode.NORMAL);
	}

	/**
	 * Constructor for the renderer.
	 *
	 * @param list
	 *            linked to the cell renderer and is used to pull style information
	 *            (background color, etc.) to render the cell appropriately
	 * @param thumbnailFactory
	 *            - the factory to render the thumbnails
	 * @param viewMode
	 *            - the display mode
	 * @see SearchResultPanel.ViewMode
	 */
	public SearchResultCellRenderer(JList list, IconLoader thumbnailFactory,
			int viewMode) {
		super(list, thumbnailFactory, viewMode);
	}

	/**
	 * Responsible for building the JPanel used to represent a given
	 * entry in the search result panel. Styles the row based on
	 * selection state.
	 * 
	 * @see ListCellRenderer#getListCellRendererComponent
	 * @return a {@link Component} to render for the item in the list
	 * 
	 */
	@Override
	public final Component getListCellRendererComponent(JList list,
			Object value, int index, boolean isSelected, boolean cellHasFocus) {

		if (value instanceof NoteMatch) {
			// One component is reused for every row, so every call must reset all match data and
			// colors left by the previous row.
			showMatch((NoteMatch) value, index);
		} else
			// in case an Object is passed that was loaded into the model.
			showMatch(null, index);

		if (isSelected) {
			setColors(list.getSelectionBackground(),
					list.getSelectionForeground());
			setSnippetColor(selectedTextColor);
			setSelectedSnippetColor(selectedDimColor);
		} else {
			setColors(list.getBackground(), primaryTextColor);
			if (index % 2 == 0) {
				// Unselected even rows (0, 2, 4, ...) get the stripe color over the list
				// background set just above.
				setBackground(stripeColor);
			}
			setSnippetColor(normalTextColor);
			setSelectedSnippetColor(dimTextColor);
		}
		return this;
	}
}

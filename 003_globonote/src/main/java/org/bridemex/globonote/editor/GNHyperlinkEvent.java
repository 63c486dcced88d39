package org.bridemex.globonote.editor;

import java.net.URL;

import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Element;

/**
 * HyperlinkEvent with addtional information for GNTextPane.
 * 
 * Adds mouse click count that is not available in 
 * javax.swing.event.HyperlinkEvent.
 */
public class GNHyperlinkEvent extends HyperlinkEvent {
	/**
	 * Meaningful only for ACTIVATED events. Every shorter constructor stores 0.
	 */
	private final int clickCount;
	
	/**
	 * 
	 * @param source
	 * @param type
	 * @param u
	 * @param desc
	 * @param sourceElement
	 * @param mouseClickCount Used for ACTIVATED events, to indicate how
	 * many times the link has been clicked. Should be 0 for other events. 
	 */
	public GNHyperlinkEvent(Object source, EventType type, URL u,
			String desc, Element sourceElement, int mouseClickCount) {
		super(source, type, u, desc, sourceElement);
		this.clickCount = mouseClickCount;
	}

	/**
	 * Used for ENTERED/EXITED, so the click count is 0.
	 */
	public GNHyperlinkEvent(Object source, EventType type, URL u,
			String desc, Element sourceElement) {
		this(source, type, u, desc, sourceElement, 0);
	}
	
	/**
	 * No source element.
	 */
	public GNHyperlinkEvent(Object source, EventType type, URL u,
			String desc) {
		this(source, type, u, desc, null);
	}
	
	/**
	 * With no description, a null URL leaves listeners without the href.
	 */
	public GNHyperlinkEvent(Object source, EventType type, URL u) {
		this(source, type, u, null);
	}
	
	/**
	 * Get click count of ACTIVATED event.
	 * @return	Return the value that is set at construction of
	 * the object. For other types of events than ACTIVATED, the
	 * value should be 0.
	 */
	public int getClickCount() {
		return clickCount;
	}
}

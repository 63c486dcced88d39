/*
 * Contract for loading an icon from a URL within default and maximum sizes, with a typed callback
 * receiving the icon and a caller context.
 */
package org.bridemex.globonote.core.swing;

import javax.swing.ImageIcon;

public interface IconLoader {
	
	<T> ImageIcon loadIcon(
			String url,
			int defaultWidth, int defaultHeight,
			int maxWidth, int maxHeight,
			IconCallback<T> callback,
			T context
	);

	public interface IconCallback<T> {
		void onIconLoaded(ImageIcon icon, T context);
	}
}

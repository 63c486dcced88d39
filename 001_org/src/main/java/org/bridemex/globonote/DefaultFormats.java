package org.bridemex.globonote;

import java.awt.Color;
import java.text.SimpleDateFormat;

/**
 * Default values of the format and colour preferences. Date patterns come from the default
 * locale when this class loads, e.g. "M/d/yy" and "h:mm a" for US English.
 */
public abstract class DefaultFormats {
	public static final String defaultDateFormat =
		((SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT)).toPattern();
	public static final String defaultTimeFormat =
		((SimpleDateFormat) SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT)).toPattern();
	public static final String defaultInsertDateFormat =
		((SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT)).toPattern();
	public static final String INSERT_DATE_FORMAT = defaultInsertDateFormat;

	/** Border colours in the "r,g,b,a" form of DataConverter.formatColor. */
	public static final String defaultAlwaysOnTopBorderColor = "255,0,0,255";
	public static final String defaultHighlightActiveBorderColor = "0,0,255,255";

	/** Colours blended into a gradient's second colour. */
	public static final Color titleBarColor = Color.BLACK;
	public static final Color editingAreaColor = Color.WHITE;
}

/*
 * Formats dates, times and font descriptions. Dates and times use two shared static formats, and
 * the pattern setters also pass each pattern to Formats so the two stay in step.
 */
package org.bridemex.globonote.util;

import java.awt.Font;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GNFormatter {

	static SimpleDateFormat dFormat = new SimpleDateFormat();
	static SimpleDateFormat tFormat = (SimpleDateFormat)DateFormat.getTimeInstance();
	
	public static void setDateFormat(String format) {
		dFormat.applyPattern(format);
		// Note titles and lists format dates through the shared NoteDescriptor, which uses Formats.
		Formats.setPattern(format);
	}
	
	public static void setTimeFormat(String format) {
		tFormat.applyPattern(format);
		Formats.setTimePattern(format);
	}
	
	public static String getFormattedDate(Date date) {
		return dFormat.format(date);
	}
	
	/**
	 * Applies the given pattern only for this call and then restores the previous one, so the
	 * shared date pattern is unchanged afterwards.
	 */
	public static String getFormattedDate(String format, Date date) {
		String origPattern = dFormat.toPattern();
		dFormat.applyPattern(format);
		String formatted = dFormat.format(date);
		dFormat.applyPattern(origPattern);
		return formatted;
	}

	public static String getFormattedTime(Date date) {
		return tFormat.format(date);
	}

	public static String getFontDescription(Font font) {
		// A bold italic font gives BoldItalic with no separator, as in Serif, BoldItalic, 12. A
		// plain font gives Plain.
		String style = (font.isPlain()?", Plain":(", " + (font.isBold()?"Bold":"") + (font.isItalic()?"Italic":"")));
		return font.getFamily() + style
			+ ", " + font.getSize();
	}

	/**
	 * check a date pattern - if it contains no year, month, day-of-week or day field =&gt; true 
	 */
	public static boolean isTimeOnlyDatePattern(String pattern) {
		return !pattern.matches(".*[yMEd].*");
	}

	public static boolean isDateOnlyDatePattern(String pattern) {
		// Any occurrence of these letters counts, so dd/MM/yyyy is date-only and HH:mm is not.
		return !pattern.matches(".*[HhmsSza].*");
	}
}

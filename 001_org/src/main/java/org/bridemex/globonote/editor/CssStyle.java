/*
 * Keeps CSS style attributes in a Swing attribute set, which is filled from a "name:value;" string
 * by parseStyle or set one at a time, and written back in the same form by toString. getMarginLeft
 * reads the left margin from margin-left or from the margin shorthand, and accepts only values in
 * the dp unit.
 */
package org.bridemex.globonote.editor;

import java.util.Enumeration;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.CSS.Attribute;

import org.apache.log4j.Logger;

/**
 * CSS のスタイル属性を保持するスタイルシート．
 *
 * ・段落インデントの単位が dp
 *
 */
public class CssStyle {
    private static Logger log = Logger.getLogger(CssStyle.class);
    final private MutableAttributeSet attributes;

    /**
     * CssStyle のコンストラクタ
     */
    public CssStyle() {
        attributes = new SimpleAttributeSet();
    }

    /**
     * CssStyle のコンストラクタ
     * @param style 参考にする CssStyle
     */
    public CssStyle(CssStyle style) {
        // Copies the source's attributes into a new set, so later changes to either style leave
        // the other unchanged.
        attributes = new SimpleAttributeSet(style.attributes);
    }

    public final short getMarginLeft() {
        Object value;
        String margin = null;

        if ((value = attributes.getAttribute(Attribute.MARGIN_LEFT)) != null) {
            margin = value.toString();
        }
        else if ((value = attributes.getAttribute(Attribute.MARGIN)) != null) {
            // margin の省略記法から左マージンを取り出す
            String values[] = value.toString().split(" ");
            // Shorthand order is top, right, bottom, left: one value applies to all sides, two or
            // three give the left margin second, four give it last ("1dp 2dp 3dp 4dp" yields
            // "4dp"); other counts leave margin null and return 0.
            switch (values.length) {
                case 1:
                    margin = values[0];
                    break;
                case 2:
                case 3:
                    margin = values[1];
                    break;
                case 4:
                    margin = values[3];
                    break;
            }
        }
        // 既定値
        if(margin == null) {
            return 0;
        }
        try {
            // Only dp is read: "12dp" gives 12, while "10px" gives 0; a number outside the short
            // range is logged and gives 0.
            if(!margin.endsWith("dp")) {
                return 0;
            }
            return Short.parseShort(margin.substring(0, margin.length() - 2));
        } catch (Exception e) {
            log.warn("GNStyleSheet does not support parsing "
                    + Attribute.MARGIN_LEFT.toString() + ":" + margin);
        }
        // パース不能な文字列
        return 0;
    }

    public final void setAttribute(Attribute attr, Object value) {
        attributes.addAttribute(attr, value);
    }

    public final void removeAttribute(Attribute attr) {
        attributes.removeAttribute(attr);
    }

    public final int getAttributeCount() {
        return attributes.getAttributeCount();
    }

    /**
     * 文字列のスタイルをスタイルシートに追加
     * @param style スタイル
     */
    public final void parseStyle(String style) {
        try {
            // Names that CSS does not know are skipped, and a value keeps only the text up to its
            // next colon. If an exception occurs, declarations already read stay set.
            for (String s : style.toString().split(";")) {
                String[] keyVal = s.split(":");
                if (keyVal.length > 1) {
                    Attribute key = CSS.getAttribute(keyVal[0].trim());
                    if(key != null) {
                        setAttribute(key, keyVal[1].trim());
                    }
                }
            }
        } catch (Exception e) {
            // 例外は握りつぶす
        }
    }

    @Override
    public String toString() {
        String s;
        StringBuffer b = new StringBuffer();
        // Each entry ends with ";", so parseStyle can read the result back; an empty set gives "".
        for (Enumeration e = attributes.getAttributeNames(); e.hasMoreElements();) {
            Attribute key = (Attribute) e.nextElement();
            Object value = attributes.getAttribute(key);
            b.append(key.toString());
            b.append(":");
            b.append(value.toString());
            b.append(";");
        }
        s = b.toString();
        return s;
    }
}

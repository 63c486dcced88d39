/*
 * Turns a spinner over a SpinnerDateModel into a segment editor for the default locale's short
 * time format. The constructor derives the hour/minute separator and whether the pattern holds a
 * space. It then installs a DateEditor through the overload that attaches one shared
 * SegmentKeyHandler to the editor's text field. That handler reads both settings on every event.
 * Clicks and Enter select the hour, minute or AM/PM segment under the caret. Arrows, space and the
 * separator move the selection between segments. Typed letters or digits may set the caret back
 * onto a separator.
 */
package org.bridemex.view;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.text.JTextComponent;

/**
 * Спинер выбора времени
 */
public class WCTimeSpinner extends JSpinner {
    /**
     * The handler takes the hour/minute boundary as the first occurrence of this character in the
     * current text.
     */
    private char separator;
    /**
     * When true, the AM/PM marker is located as the last space in the text. When false, it is the
     * run of non-digits at either end.
     */
    private boolean spaceInPattern;
    /**
     * A single instance serves both mouse and key events, so removeTextComponentListeners can
     * detach exactly what setEditor attached.
     */
    private SegmentKeyHandler inputHandler = new SegmentKeyHandler();

    public WCTimeSpinner() {
        super(new SpinnerDateModel());

        SimpleDateFormat dateFormat
                = ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT));
        String pattern = dateFormat.toPattern();
        this.setEditor(new JSpinner.DateEditor(this, pattern));

        // Only a dot after the first character counts. For example, "H.mm" gives '.', while "h:mm
        // a" gives ':' and also sets spaceInPattern.
        if (pattern.indexOf('.') > 0) {
            this.separator = '.';
        } else {
            this.separator = ':';
        }

        spaceInPattern = pattern.indexOf(' ') > 0;
    }

    /**
     * This overloads JSpinner.setEditor(JComponent) rather than overriding it. The segment
     * listeners are attached only when the argument's static type is DateEditor, as in the
     * constructor.
     */
    public void setEditor(JSpinner.DateEditor editor) {
        super.setEditor(editor);
        this.addTextComponentListeners(editor);
    }

    private void addTextComponentListeners(JSpinner.DateEditor editor) {
        editor.getTextField().addMouseListener(inputHandler);
        editor.getTextField().addKeyListener(inputHandler);
    }

    /**
     * Detaches the shared handler from the given editor's text field, so that field stops
     * selecting segments.
     */
    public void removeTextComponentListeners(JSpinner.DateEditor editor) {
        editor.getTextField().removeMouseListener(inputHandler);
        editor.getTextField().removeKeyListener(inputHandler);
    }

    // реализуем логику работы с данным конкретного поля
    final class SegmentKeyHandler implements KeyListener, MouseListener {
        /**
         * Width of the selection at the moment a letter or digit was typed. keyReleased adjusts
         * the caret only when this is non-zero.
         */
        private int selectionLength;
        /**
         * Caret offset captured when Enter goes down and restored when it comes up.
         */
        private int caretAfterEnter;
        private WCTimeSpinner spinner;

        SegmentKeyHandler() {
            spinner = WCTimeSpinner.this;
        }

        // mouse listener
        public final void mouseClicked(MouseEvent evt) {
            selectSegment((JTextComponent)evt.getSource()); //set caret and select segment
        }

        public final void mousePressed(MouseEvent evt) {}

        public final void mouseReleased(MouseEvent evt) {
            // Release already selects the segment. The click event that follows then finds a
            // selection, and selectSegment leaves it as it is.
            selectSegment((JTextComponent)evt.getSource());
        }

        public final void mouseEntered(MouseEvent evt) {}

        public final void mouseExited(MouseEvent evt) {}

        // key listener
        public final void keyTyped(KeyEvent ke) {
            // Letters and digits only record the selection width here. The caret adjustment waits
            // for keyReleased.
            if (isAlphanumeric(ke)) {
                JTextComponent editor = (JTextComponent)ke.getComponent();
                int dot = editor.getCaret().getDot();
                int mark = editor.getCaret().getMark();

                selectionLength = Math.abs(dot - mark);  //store the length of the selection
            } else if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                //store caret position once enter key is pressed...
                JTextComponent editor = (JTextComponent)ke.getComponent();
                caretAfterEnter = editor.getCaret().getDot();
            } else if (ke.getKeyCode() == KeyEvent.VK_LEFT) {
                onLeftArrow(ke); // select previous segment
            } else if (ke.getKeyCode() == KeyEvent.VK_RIGHT) {
                onRightArrow(ke);  // select next segment
            } else if (ke.getKeyChar() == spinner.separator) {
                onSeparatorKey(ke); // go to the next segment by pressing seperator
            } else if (ke.getKeyChar() == ' ' && (findMarkerIndex(((JTextComponent)ke.getComponent()).getText()) >= 0
                    || !spaceInPattern)) {

                // Space advances only when the text contains a marker or the pattern has no space.
                // With a spaced pattern whose text lacks a space, this handler does not act on it.
                onRightArrow(ke);  // space selects the next segment
            }
        }

        /**
         * The arrow handlers consume the event, so the field's own caret movement does not follow
         * the segment selection.
         */
        public final void keyPressed(KeyEvent ke) {
            if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                //store caret position once enter key is pressed...
                JTextComponent editor = (JTextComponent)ke.getComponent();
                caretAfterEnter = editor.getCaret().getDot();
            } else if (ke.getKeyCode() == KeyEvent.VK_LEFT) {
                onLeftArrow(ke); // select previous segment
            } else if (ke.getKeyCode() == KeyEvent.VK_RIGHT) {
                onRightArrow(ke);  // select next segment
            } else if (ke.getKeyChar() == spinner.separator) {
                onSeparatorKey(ke); // go to the next segment by pressing seperator
            }
        }

        public final void keyReleased(KeyEvent ke) {
            if (isAlphanumeric(ke)) {
                JTextComponent editor = (JTextComponent)ke.getComponent();
                int dot = editor.getCaret().getDot();
                String text = editor.getText();

                // After typing over a selection, a caret that ended just past the separator or the
                // last space is set back onto it. For example, in "10:30 PM" a caret left at 3 is
                // moved to 2.
                if (selectionLength > 0) {
                    int minuteCaretPosition = text.indexOf(spinner.separator);
                    int meridianCaretPosition = text.lastIndexOf(' ');

                    if (dot == minuteCaretPosition + 1) {
                        // move the caret back onto the separator
                        editor.select(minuteCaretPosition, minuteCaretPosition);
                    } else if (meridianCaretPosition > 0 && dot == meridianCaretPosition + 1) {
                        // move the caret back onto the space before AM/PM
                        editor.select(meridianCaretPosition, meridianCaretPosition);
                    }
                }
            } else if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                JTextComponent editor = (JTextComponent)ke.getComponent();
                // Enter commits the formatted field, which can replace its text and move the
                // caret. The offset taken on press is put back, and the segment around it is
                // selected again.
                editor.getCaret().setDot(caretAfterEnter);
                selectSegment(editor);
            }
        }

        // for internal use

        private void selectSegment(JTextComponent editor) {
            int dot = editor.getCaret().getDot();
            int mark = editor.getCaret().getMark();

            // An existing selection is kept. This also turns the click event that follows a
            // release into a no-op.
            if (dot != mark) {
                // should be no selection as all is handled by the editor itself.
                return;
            }

            String text = editor.getText();
            int minuteCaretPosition = text.indexOf(spinner.separator);
            int meridianCaretPosition = findMarkerIndex(text);
            // The marker counts as a leading AM/PM only when it lies before the separator. A
            // trailing marker is handled in the branches after the hour.
            boolean ampmExists = (meridianCaretPosition != -1 && meridianCaretPosition < minuteCaretPosition);

            // Worked case "10:30 PM" with a spaced pattern: separator 2, marker 5. A caret at 1
            // selects 0..2, a caret at 4 selects 3..5, and a caret at 7 selects 6..8.
            if (dot <= minuteCaretPosition) {  // caret is before the separator
                if (ampmExists) {
                    // Without a space, the marker index is the last marker character, hence the +1
                    // offsets. In "PM10:30" (marker 1, separator 4), a caret at 3 selects 2..4 and
                    // a caret at 2 selects 0..2.
                    if (dot > meridianCaretPosition
                            && (spinner.spaceInPattern || dot > meridianCaretPosition + 1)) {
                        editor.select(meridianCaretPosition + 1, minuteCaretPosition); // hour selected
                    } else {
                        editor.select(0, (spinner.spaceInPattern)
                                ? meridianCaretPosition : meridianCaretPosition + 1); // am/pm selected
                    }
                } else {
                    editor.select(0, minuteCaretPosition); // hour selected
                }
            } else if (meridianCaretPosition >= 0 && meridianCaretPosition >= minuteCaretPosition) {
                // both minute and meridian portions exist
                if (dot <= meridianCaretPosition) {
                    editor.select(minuteCaretPosition + 1, meridianCaretPosition); // minute selected
                } else {
                    editor.select((spinner.spaceInPattern)
                            ? meridianCaretPosition + 1 : meridianCaretPosition, text.length()); // am pm selected
                }
            } else {
                editor.select(minuteCaretPosition + 1, text.length()); // minute selected
            }
        }

        // moves the selection to the segment after the separator
        private void onSeparatorKey(KeyEvent ke) {
            JTextComponent editor = (JTextComponent)ke.getComponent();
            int dot = editor.getCaret().getDot();

            String text = editor.getText();
            int minuteCaretPosition = text.indexOf(spinner.separator);

            // With no separator in the text, the event is not consumed and reaches the field
            // unchanged.
            if (minuteCaretPosition < 0) {
                return;
            }

            // Consuming keeps the separator character from being inserted into the text.
            ke.consume();

            // Only a caret in the hour part jumps to the minute. Past the separator, the key is
            // swallowed and the selection stays.
            if (dot <= minuteCaretPosition) {
                editor.getCaret().setDot(minuteCaretPosition + 1);
                selectSegment(editor); // minute selected
            }
        }

        private void onLeftArrow(KeyEvent ke) {
            JTextComponent editor = (JTextComponent)ke.getComponent();
            int mark = editor.getCaret().getMark();
            int dot = editor.getCaret().getDot();

            ke.consume();

            // Uses the left edge of the selection, whichever end the caret is at. The segment
            // holding the character before that edge gets selected.
            mark = (mark > dot) ? dot : mark;

            // At offset 0 there is no earlier segment. The event is already consumed, so the caret
            // stays where it is.
            if (mark == 0) {
                return;
            }

            String text = editor.getText();
            int minuteCaretPosition = text.indexOf(spinner.separator);
            int meridianCaretPosition = findMarkerIndex(text);
            boolean ampmExists = (meridianCaretPosition != -1 && meridianCaretPosition < minuteCaretPosition);

            // In "10:30 PM" with 3..5 selected, mark-1 is 2, which is not past the separator, so
            // the hour 0..2 is chosen. With 6..8 selected, the minute 3..5 is chosen.
            if (mark - 1 <= minuteCaretPosition) {
                if (ampmExists) {
                    if (mark <= meridianCaretPosition + 1) {
                        editor.select(0, (spinner.spaceInPattern)
                                ? meridianCaretPosition : meridianCaretPosition + 1); // am/pm selected
                    } else {
                        editor.select(meridianCaretPosition + 1, minuteCaretPosition); // hour selected
                    }
                } else {
                    editor.select(0, minuteCaretPosition); // hour selected
                }
            } else if (meridianCaretPosition > minuteCaretPosition) {
                if (mark <= meridianCaretPosition + 1) {
                    editor.select(minuteCaretPosition + 1, meridianCaretPosition); // minute selected
                } else {
                    editor.select((spinner.spaceInPattern)
                            ? meridianCaretPosition + 1 : meridianCaretPosition, text.length()); // am/pm selected
                }
            } else {
                editor.select(minuteCaretPosition + 1, text.length()); // minute selected
            }
        }

        private void onRightArrow(KeyEvent ke) {
            JTextComponent editor = (JTextComponent)ke.getComponent();
            int dot = editor.getCaret().getDot();
            ke.consume();

            // select leaves the caret at the end of the chosen range, so the caret marks the
            // current segment. At the end of the text there is nothing further to select.
            if (dot >= editor.getText().length()) {
                return;
            }

            String text = editor.getText();
            int minuteCaretPosition = text.indexOf(spinner.separator);
            int meridianCaretPosition = findMarkerIndex(text);
            boolean ampmExists = (meridianCaretPosition != -1 && meridianCaretPosition < minuteCaretPosition);

            // In "10:30 PM" with the hour selected, the caret is at 2, which is not before the
            // separator, so the minute 3..5 follows. From 5, the marker 6..8 follows. In "10:30",
            // a caret at 5 equals the length and returns early.
            if (dot < minuteCaretPosition) {  // caret is before the separator
                if (ampmExists) {
                    if (dot >= meridianCaretPosition) {
                        editor.select(meridianCaretPosition + 1, minuteCaretPosition); // hour selected
                    } else {
                        editor.select(0, (spinner.spaceInPattern)
                                ? meridianCaretPosition : meridianCaretPosition + 1); // am/pm selected
                    }
                } else {
                    editor.select(0, minuteCaretPosition); // hour selected
                }
            } else if (meridianCaretPosition > minuteCaretPosition) {
                if (dot < meridianCaretPosition) {
                    editor.select(minuteCaretPosition + 1, meridianCaretPosition); // minute selected
                } else {
                    editor.select((spinner.spaceInPattern)
                            ? meridianCaretPosition + 1 : meridianCaretPosition, text.length()); // am pm selected
                }
            } else {
                editor.select(minuteCaretPosition + 1, text.length()); // minute selected
            }
        }

        /**
         * Returns -1 when no marker is found. Otherwise it scans the leading non-digits and
         * returns the last of them; if the text starts with a digit, it returns the first index of
         * the trailing non-digit run. So "PM10:30" gives 1, "10:30PM" gives 5, and "10:30" gives
         * -1.
         */
        private int findMarkerIndex(String text) {
            int meridianCaretPosition = -1;
            if (spinner.spaceInPattern) {
                meridianCaretPosition = text.lastIndexOf(' ');
            } else {
                int azIndex = -1;
                int strLength = text.length();
                for (int i = 0; i < strLength && !Character.isDigit(text.charAt(i)); i++) {
                    azIndex = i;
                }

                if (azIndex == -1) {
                    for (int i = text.length() - 1; i >= 0 && !Character.isDigit(text.charAt(i)); i--) {
                        azIndex = i;
                    }
                }

                meridianCaretPosition = azIndex;
            }

            return meridianCaretPosition;
        }

        /**
         * Only ASCII letters and digits count. Accented letters and other scripts do not.
         */
        private static boolean isAlphanumeric(KeyEvent ke) {
            return ((ke.getKeyChar() >= '0' && ke.getKeyChar() <= '9')
                    || (ke.getKeyChar() >= 'A' && ke.getKeyChar() <= 'Z')
                    || (ke.getKeyChar() >= 'a' && ke.getKeyChar() <= 'z'));
        }
    }
}

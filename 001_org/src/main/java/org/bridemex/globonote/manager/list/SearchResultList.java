/*
 * A Swing list of note search results in which a left-button press can start either a drag of the
 * selected notes or a stroke that selects a run of adjacent cells, while the popup trigger opens a
 * context menu. The constructor registers one inner MouseHandler as both mouse and motion
 * listener, then installs the result model, a thumbnail-backed renderer and a prototype value. The
 * handler keeps gesture state across events: press records the start cell and whether the gesture
 * may begin, drag turns the stroke into selected indices, and release resets state and enables
 * dragging only when something is selected. dispose detaches the handler and clears the provider
 * reference.
 */
package org.bridemex.globonote.manager.list;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import org.apache.log4j.Logger;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.impl.core.decor.ThumbnailLoader;
import org.bridemex.globonote.search.NoteMatch;
import org.bridemex.globonote.search.ui.SearchResultCellRenderer;
import org.bridemex.globonote.search.ui.SearchResultListModel;

public class SearchResultList  extends JList
{
    private static Logger logger = Logger.getLogger(SearchResultList.class);

    private MouseHandler mouseHandler;
    /**
     * Supplies the popup menu and the target whose restoreSelectedNotes runs on double-click;
     * showPopup returns early once dispose has cleared it.
     */
    private NotePopupProvider controller;

   public SearchResultList(NotePopupProvider controller)
    {
        super();
        this.controller = controller;
        mouseHandler = new MouseHandler();
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        searchResultPaneInit();
    }

    private void searchResultPaneInit()
    {
        setModel(new SearchResultListModel());
        ThumbnailLoader tlist = ThumbnailLoader.getInstance();
        SearchResultCellRenderer rend = new SearchResultCellRenderer(this,tlist);
        setCellRenderer(rend);
        // The prototype value lets JList size every row from one representative match instead of
        // measuring each result.
        setPrototypeCellValue( new NoteMatch(new NoteDescriptor(true)));
    }
    
    public final void dispose()
    {
        controller = null;
        // The listeners are removed before the field is cleared, because removal needs the same
        // handler instance that was added.
        removeMouseListener(mouseHandler);
        removeMouseMotionListener(mouseHandler);  
        mouseHandler = null;
    }

    final class MouseHandler extends MouseInputAdapter
    {
        private Line2D dragLine = new Line2D.Double();
        private Point dragStart;
        /**
         * Stays -1 unless the last left press landed in the right half of a cell, so -1 means no
         * stroke selection may start.
         */
        private int dragStartIndex = -1;
        private SearchResultList resultList;
        
        
        @Override
        public final void mouseClicked(MouseEvent e)
        {
            if (logger.isTraceEnabled())
            {
                logger.trace("mouseClicked. drag=" + ((JList) e.getSource()).getDragEnabled() + "; " + e);
            }
            if ((e.getClickCount() == 2) && (SwingUtilities.isLeftMouseButton(e)))
            {
                int index = resultList.locationToIndex(e.getPoint());
                // A double-click acts only on a selected cell when at most one cell is selected,
                // so double-clicking inside a multiple selection does nothing.
                if ((index >= 0) && resultList.isSelectedIndex(index) && (resultList.getSelectedIndices().length <=1))
                {
                    controller.getPopupTarget().restoreSelectedNotes();
                }
            }
        }

        @Override
        public final void mouseDragged(MouseEvent e)
        {
            if (logger.isTraceEnabled())
            {
                logger.trace(
                    "mouseDragged. drag=" + ((JList) e.getSource()).getDragEnabled()
                    + "; srcDragLoc=" + dragStart 
                    + "; dragStartIndex=" + dragStartIndex+ "; " + e);
            }
            if (SwingUtilities.isLeftMouseButton(e))
            {
                // On the first drag event after a press, an eligible press turns off JList
                // dragging so this gesture becomes a selection stroke. Otherwise, if dragging is
                // still enabled from the last release, the method returns and Swing's own drag
                // proceeds.
                if (dragStart == null)
                {
                    if (dragStartIndex >= 0)
                    {
                        resultList.setDragEnabled(false);
                    }
                    dragStart = e.getPoint();
                }
                if (resultList.getDragEnabled())
                    return;
                // Selection mode
                Point dragEnd = e.getPoint();
                // The stroke runs from the press point to the current pointer, so the selection
                // grows or shrinks as the pointer moves.
                dragLine.setLine(dragStart, dragEnd);
                if (dragStartIndex >= 0)
                {
                    int[] sels = selectIndicesAlong(dragLine);
                    resultList.setSelectedIndices(sels);
                }
            }
        }

        @Override
        public final void mousePressed(MouseEvent e)
        {
            if (logger.isTraceEnabled())
            {
                logger.trace("mousePressed. drag=" + ((JList) e.getSource()).getDragEnabled() + "; " + e);
            }

            if (SwingUtilities.isLeftMouseButton(e))
            {
                // Clearing dragStart makes the next drag event record a fresh start point and
                // re-decide between drag and selection.
                dragStart = null;
                dragStartIndex = resultList.locationToIndex(e.getPoint());
                if (!canStartDragOrSelection(e))
                {
                    dragStartIndex = -1;
                    return;
                }
                ((JList) e.getSource()).setValueIsAdjusting(true);
            } 
            else
            {
                if (e.isPopupTrigger())
                {
                    showPopup(e);
                }
            }
        }

        @Override
        public final void mouseReleased(MouseEvent e)
        {
            if (logger.isTraceEnabled())
            {
                logger.trace("mouseReleased. Reset all. " + e);
            }
            if (SwingUtilities.isLeftMouseButton(e))
            {
                // Resetting here ends the stroke, and re-enabling drag only with a selection means
                // a drag started from an empty selection cannot begin.
                dragStartIndex = -1;
                dragStart = null;
                JList srcL = (JList) e.getSource();
                srcL.setValueIsAdjusting(false);
                //Allow drag operations only if something is selected
                srcL.setDragEnabled(srcL.getSelectedIndex() >= 0);
            } 
            else
            {
                if (e.isPopupTrigger())
                {
                    showPopup(e);
                }
            }
        }
        private MouseHandler()
        {
            super();
            resultList = SearchResultList.this;
        }

        /**
         * Collects the indices of the cells crossed by the given shape,
         * starting from the drag start cell.
         */
        private int[] selectIndicesAlong(Shape shape)
        {
            // Cells are gathered downward from the start cell until the first cell the stroke
            // misses, so the result is always one contiguous run.
            int mcount = resultList.getModel().getSize();
            List<Integer> selected = new ArrayList<Integer>(mcount);
            /*
             * Select along 
             */
            for (int i = dragStartIndex; i < mcount; i++)
            {
                if (shape.intersects(resultList.getCellBounds(i, i)))
                    selected.add(i);
                else
                {
                    break;
                }
            }
            /*
             * If collected less than 2 items - look upwards from the start cell
             */

            if (selected.size() <= 1 && dragStartIndex > 0)
            {
                // Runs only when at most the start cell was found below. For example, starting at
                // cell 3 and dragging upward across cells 2 and 1 gives [3, 2, 1], while dragging
                // down across 4 and 5 gives [3, 4, 5].
                for (int i = dragStartIndex - 1; i >= 0; i--)
                {
                    if (shape.intersects(resultList.getCellBounds(i, i)))
                        selected.add(i);
                    else
                        break;
                }
            }
            int[] sels = new int[selected.size()];
            for (int i = 0; i < selected.size(); i++)
                sels[i] = selected.get(i);

            return sels;
        }

        /**
         * Returns true when the mouse pressed event occurs
         * in the right half of the pressed cell.
         */
        private boolean canStartDragOrSelection(MouseEvent e)
        {
            Rectangle cellBounds;
            // getCellBounds is null for index -1, which locationToIndex returns for an empty list.
            // With a cell at x 0 and width 200, a press at x 100 qualifies and x 99 does not.
            boolean canStart = (cellBounds = resultList.getCellBounds(dragStartIndex, dragStartIndex)) != null
                && e.getPoint().x >= cellBounds.width / 2 + cellBounds.x;

            return canStart;
        }

        private void showPopup(MouseEvent e)
        {
            if(resultList.controller == null)
            {
                return;
            }
            int index = resultList.locationToIndex(e.getPoint());
            int[] selIndices = resultList.getSelectedIndices();
            //- if nothing is selected, the mouse point must be on a cell
            if (selIndices.length == 0)
            {
                if (index < 0)
                    return;

                Rectangle cellB = resultList.getCellBounds(index, index);
                if (!cellB.contains(e.getPoint()))
                    return;

            }
            //- select the cell under the mouse point if it is not selected yet
            boolean found = false;
            for (int i : selIndices)
            {
                if (i == index)
                {
                    found = true;
                    break;
                }
            }
            if (!found && index >= 0)
            {
                // A right-click on an unselected cell replaces the selection with that cell. If
                // the selection model did not accept it, no menu is shown.
                resultList.setSelectedIndex(index);
                if (resultList.getSelectedIndex() != index)
                {
                    return;
                }
            }
            // The menu opens at the pointer, in the list's coordinates.
            JPopupMenu menu = resultList.controller.getTreePopupMenu();
            menu.show(resultList, e.getX(), e.getY());
        }

    }
}

/*
 * Lets notes be dragged from a search result list and dropped on a group node of the notebook
 * tree, which moves them into that group. createTransferable packs the descriptors of the selected
 * matches into an array. canImport accepts only drops on a tree node whose filter is a real group.
 * importData repeats that check, finds the group through the notebook controller and moves each
 * note. Only the move action is offered.
 */
package org.bridemex.globonote.manager;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataHandler;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.bridemex.globonote.core.INotebookController;
import org.bridemex.globonote.core.dao.Group;
import org.bridemex.globonote.core.dao.NoteDescriptor;
import org.bridemex.globonote.manager.list.SearchResultList;
import org.bridemex.globonote.search.NoteMatch;
import org.bridemex.globonote.search.ui.SearchResultListModel;

/**
 * Handler for drag and drop from/to NoteManager list and tree
 */
public class NoteTransferHandler extends TransferHandler {
	private static final Logger log = Logger.getLogger(NoteTransferHandler.class);
	
    /**
     * The JVM-local object reference MIME type passes the descriptor array itself within the same
     * JVM instead of serializing it.
     */
    private static DataFlavor NOTE_FLAVOR = new ActivationDataFlavor(
            NoteDescriptor[].class,
            "application/x-java-jvm-local-objectref",
            "Array of NoteDescriptors");

    private final INotebookController notebookController;

    public NoteTransferHandler(INotebookController notebookController) {
        this.notebookController = notebookController;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return TransferHandler.MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        if (!(c instanceof SearchResultList))
            log.error(c.getClass().toString() + " is not supported. Only support NoteManagerResultList");

        SearchResultList list = (SearchResultList) c;
        SearchResultListModel model = (SearchResultListModel) list.getModel();
        int[] indicies = list.getSelectedIndices();
        // Descriptors follow the order of getSelectedIndices.
        NoteDescriptor[] notes = null;
        int indiciesCount = indicies.length;

        if (indiciesCount > 0) {
            notes = new NoteDescriptor[indiciesCount];
            for (int i=0; i< indiciesCount; i++) {
                NoteMatch item = (NoteMatch) model.getElementAt(indicies[i]);
                notes[i] = item.getDescriptor();
            }

            return new DataHandler(notes, NOTE_FLAVOR.getMimeType());
        }

        // With nothing selected no Transferable is made, so no drag starts.
        return null;
    }

    /**
     * Does nothing after the drop: the list is not changed here, and the move itself happens in
     * importData.
     */
    @Override
    protected void exportDone(JComponent c, Transferable t, int action) {
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {
        if (!support.isDrop())
            return false;

        if (!support.isDataFlavorSupported(NOTE_FLAVOR))
            return false;

        // Drops onto anything but a JTree, or outside a tree path, are refused.
        DropLocation dl = support.getDropLocation();
        if (!(dl instanceof JTree.DropLocation))
            return false;

        JTree.DropLocation tdl = (JTree.DropLocation) dl;
        TreePath path = tdl.getPath();
        if (path == null) {
            return false;
        }

        // Only can drop on top of a Group filter node
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        // Every tree node's user object must be an IFilterInfo for this cast to hold.
        IFilterInfo fi = (IFilterInfo) node.getUserObject();
        // NO_ID marks the group parent node, so that node is refused even though its type is
        // Group; a node with id 3 and type Group is accepted.
        if ((fi.getFilterType() == FilterType.Group) && (fi.getId() != FilterIds.NO_ID)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport support) {
        // Checking again means the casts and the lookup below only ever see a drop on a group
        // node.
        if (!canImport(support))
            return false;

        // Extract transfer data.
        NoteDescriptor[] nds;
        JTree.DropLocation tdl = (JTree.DropLocation) support.getDropLocation();
        TreePath path = tdl.getPath();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        IFilterInfo fi = (IFilterInfo) node.getUserObject();
        // A group id with no matching group in the controller rejects the drop.
        Group currentGroup = this.notebookController.getGroup(fi.getId());

        if (currentGroup == null)
            return false;

        try {
            Transferable t = support.getTransferable();
            nds = (NoteDescriptor[]) t.getTransferData(NOTE_FLAVOR);
            for (NoteDescriptor nd: nds) {
                // Notes are moved one at a time, in the order they were dragged.
                notebookController.moveNoteToGroup(nd, currentGroup);
            }
            return true;
        } catch (UnsupportedFlavorException ufe) {
            log.warn("Cannot change group. Unsupported flavor.", ufe);
        } catch (IOException ioe) {
            log.warn("Cannot change group.", ioe);
        }

        // A transfer failure is logged and reported as not imported.
        return false;
    }
}

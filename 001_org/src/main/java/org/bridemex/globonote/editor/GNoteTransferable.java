/*
 * Holds one copied selection in two forms, plain text and rich PasteContent, and returns whichever
 * form the requested flavor asks for. The flavor array is indexed directly, with index 0 rich and
 * index 1 plain text, so reordering it would swap the returned data.
 */
package org.bridemex.globonote.editor;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public final class GNoteTransferable  implements ClipboardOwner, Transferable {
    private String text;
    private PasteContent richContent;

    private static final DataFlavor[] flavors =
    {
	GNoteEditorKit.gnoteFlavor,
	DataFlavor.stringFlavor
    };


    public GNoteTransferable(String text, PasteContent richContent) {
	this.text = text;
	this.richContent = richContent;
    }

    // ClipboardOwner
    public final void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    // Transferable
    public DataFlavor[] getTransferDataFlavors() {
	// Returns a copy so callers cannot alter the shared static array.
	return flavors.clone();
    }

    // Transferable
    public boolean isDataFlavorSupported(DataFlavor flavor) {
	// returns true if we can convert the data to the requested
	// flavor
	for (int i=0; i<2; i++)
	    if (flavor.equals(flavors[i])) return true;
	return false;
    }

    // Transferable
    public Object getTransferData(DataFlavor flavor)
	throws UnsupportedFlavorException, IOException
    {
	if (flavor.equals(flavors[1])) { // text flavor
	    return text;
	} else if (flavor.equals(flavors[0])) {
	    return richContent;
	} else {
	    throw new UnsupportedFlavorException(flavor);
	}
    }
}

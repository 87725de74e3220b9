package com.ralrotro.diagramming;

import com.ralrotro.drawing.TSDGraphManager;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries a graph manager on a clipboard that is not the system one, under the flavor the
 * cut/copy/paste control looks for.
 */
class TSGraphManagerSelection implements Transferable
{
    private final TSDGraphManager graphManager;

    /**
     * Creates a selection that carries the graph manager.
     */
    TSGraphManagerSelection(TSDGraphManager graphManager)
    {
        this.graphManager = graphManager;
    }

    /**
     * Returns the graph flavor, the only one this selection has.
     */
    public DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[] {TSCutCopyPasteControl.graphFlavor};
    }

    /**
     * Returns true for the graph flavor.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return TSCutCopyPasteControl.graphFlavor.equals(flavor);
    }

    /**
     * Returns the graph manager carried, under the graph flavor.
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
        if (!isDataFlavorSupported(flavor))
        {
            throw new UnsupportedFlavorException(flavor);
        }
        return graphManager;
    }
}

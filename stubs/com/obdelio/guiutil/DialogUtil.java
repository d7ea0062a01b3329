// Stand-in for the editor's dialog utilities.
package com.obdelio.guiutil;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

public final class DialogUtil
{
    private DialogUtil()
    {
    }

    /** The window of component (or component itself when it has none) for dialogs to sit on. */
    public static Component getDialogAnchor(Component component)
    {
        Window window = (component == null) ? null : SwingUtilities.getWindowAncestor(component);
        return (window != null) ? window : component;
    }
}

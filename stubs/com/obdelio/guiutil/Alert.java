// Stand-in for the editor's alert utilities, over JOptionPane.
package com.obdelio.guiutil;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class Alert
{
    public static final String CONFIRM_LABEL = "Confirm";

    private Alert()
    {
    }

    /** {message, a JScrollPane around a JTextArea holding text}. */
    public static Object[] createTextContent(String message, String text, boolean readOnly,
                                             int rows, int columns)
    {
        JTextArea textArea = new JTextArea(text, rows, columns);
        textArea.setEditable(!readOnly);
        return new Object[] {message, new JScrollPane(textArea)};
    }

    public static void showError(Component component, String message)
    {
        JOptionPane.showMessageDialog(DialogUtil.getDialogAnchor(component), message, "Error",
                                      JOptionPane.ERROR_MESSAGE);
    }
}

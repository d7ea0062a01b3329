// Stand-in for the editor's check dialog: the console of a check, showing its messages and result.
package com.obdelio.xmleditapp.cmd.validate;

import com.obdelio.util.Console;
import com.obdelio.xmledit.view.DocumentPane;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public abstract class CheckDocDialog extends JDialog implements Console
{
    protected CheckDoc.State state;

    private final JTextArea messages = new JTextArea(15, 70);
    private final JLabel result = new JLabel("Checking...");

    public CheckDocDialog(DocumentPane docPane)
    {
        super(SwingUtilities.getWindowAncestor(docPane), "Check Document");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        messages.setEditable(false);
        JButton close = new JButton("Close");
        close.addActionListener(e -> dispose());
        add(result, BorderLayout.NORTH);
        add(new JScrollPane(messages), BorderLayout.CENTER);
        add(close, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(docPane);
    }

    /** Shows this dialog and starts the thread that checks the document. */
    public void check(URL docURL)
    {
        setVisible(true);
        createCheckDocThread(docURL).start();
    }

    protected abstract CheckDocThread createCheckDocThread(URL docURL);

    public void showMessage(String message, MessageType messageType)
    {
        SwingUtilities.invokeLater(() -> messages.append(messageType + ": " + message + "\n"));
    }

    public void checkComplete(boolean passed)
    {
        SwingUtilities.invokeLater(() -> result.setText(passed ? "Document is valid." : "Document is invalid."));
    }
}

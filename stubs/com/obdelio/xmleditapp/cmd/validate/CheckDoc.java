// Stand-in for the editor's "check" command: fills a state, then has a dialog run the check thread.
package com.obdelio.xmleditapp.cmd.validate;

import com.obdelio.xml.doc.Document;
import com.obdelio.xmledit.cmd.RecordableCommand;
import com.obdelio.xmledit.view.DocumentPane;
import com.obdelio.xmledit.view.DocumentView;

public abstract class CheckDoc extends RecordableCommand
{
    /** What the command gathers before the check, handed to the dialog. */
    public static class State
    {
    }

    protected State state;

    public boolean prepare(DocumentView docView, String parameter, int x, int y)
    {
        Document doc = docView.getDocument();
        return (doc != null && doc.getSourceURL() != null);
    }

    protected Object doExecute(DocumentView docView, String parameter, int x, int y)
    {
        state = createCheckDocState();
        if (!initCheckDocState(docView))
            return EXECUTION_FAILED;

        CheckDocDialog dialog = createCheckDocDialog(docView.getPanel());
        dialog.state = state;
        dialog.check(docView.getDocument().getSourceURL());
        return null;
    }

    protected State createCheckDocState()
    {
        return new State();
    }

    /** Returns false to abort the check. */
    protected boolean initCheckDocState(DocumentView docView)
    {
        return true;
    }

    protected abstract CheckDocDialog createCheckDocDialog(DocumentPane docPane);
}

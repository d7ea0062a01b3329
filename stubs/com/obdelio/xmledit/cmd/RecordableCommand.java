// Stand-in for the editor's command base: prepare tells whether the command applies, execute runs it.
package com.obdelio.xmledit.cmd;

import com.obdelio.xmledit.view.DocumentView;

public abstract class RecordableCommand
{
    /** What doExecute returns when the command did nothing. */
    public static final Object EXECUTION_FAILED = new Object();

    public abstract boolean prepare(DocumentView docView, String parameter, int x, int y);

    public final Object execute(DocumentView docView, String parameter, int x, int y)
    {
        return doExecute(docView, parameter, x, y);
    }

    protected abstract Object doExecute(DocumentView docView, String parameter, int x, int y);
}

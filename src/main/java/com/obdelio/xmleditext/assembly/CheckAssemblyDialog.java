/*
 * Check dialog whose check thread is a CheckAssemblyThread built from the selected output and
 * profile stored in CheckAssembly's State.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.xmledit.view.DocumentPane;
import com.obdelio.xmleditapp.cmd.validate.CheckDocDialog;
import com.obdelio.xmleditapp.cmd.validate.CheckDocThread;

import java.net.URL;

public final class CheckAssemblyDialog extends CheckDocDialog
{
    public CheckAssemblyDialog(DocumentPane docPane)
    {
        super(docPane);
    }

    protected CheckDocThread createCheckDocThread(URL docURL)
    {
        // this.state is expected to be the CheckAssembly.State that CheckAssembly filled before
        // the check started.
        CheckAssembly.State state = (CheckAssembly.State) this.state;

        return new CheckAssemblyThread(docURL, 
                                       state.selectedOutput, state.profile,
                                       this);
    }
}

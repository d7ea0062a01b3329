/*
 * Runs the assembly check on its own thread. An AppProcessor that checks the realized document
 * processes the input into a temporary HTML file, and its messages at INFO level go to the dialog.
 * The check succeeds when a realized document is produced.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.domutil.ConsoleHelper2;
import com.obdelio.domutil.LoaderImpl;
import com.obdelio.util.Console;
import com.obdelio.util.FileUtil;
import com.obdelio.util.ThrowableUtil;
import com.obdelio.xmleditapp.cmd.validate.CheckDocThread;

import java.net.URL;

import org.w3c.dom.Document;

final class CheckAssemblyThread extends CheckDocThread
{
    private final ConsoleHelper2 consoleHelper;
    private final AppProcessor processor;
    private final URL tmpURL;

    public CheckAssemblyThread(URL docURL, 
                               String[] selectedOutput, String[] profile,
                               CheckAssemblyDialog dialog)
    {
        super("CheckAssemblyThread", docURL, dialog);

        consoleHelper = new ConsoleHelper2(dialog);
        consoleHelper.setVerbosity(Console.MessageType.INFO);

        processor = new AppProcessor(consoleHelper);
        processor.setCheckRealizedDocument(true);
        
        // Without a selected output, the processor keeps its default structure and format.
        if (selectedOutput != null)
        {
            processor.setProcessedStructId(selectedOutput[0]);
            processor.setOutputFormat(selectedOutput[1]);
        }

        processor.setProfile(profile);

        tmpURL = FileUtil.fileToURL(getTmpFile(docURL, "html"));
    }

    // Runnable:

    public void run()
    {
        Document doc = null;

        // Makes AppXLoader record element pointers during this run. The finally block turns the
        // static flag off again even when processing throws, so later loads are not affected.
        LoaderImpl.setAddingElementPointer(true);

        try {
            doc = processor.process(docURL, tmpURL);
        }
        catch (Throwable e)
        {
            consoleHelper.error(ThrowableUtil.reason(e));
        }
        finally
        {
            LoaderImpl.setAddingElementPointer(false);
        }

        // A null document, whether from a failure or an exception, is reported as an unsuccessful
        // check.
        dialog.checkComplete(doc != null);
    }
}

// Stand-in for the maker's assembly processor: realizes a DocBook 5.1 assembly.
package com.obdelio.assembly;

import com.obdelio.domutil.ConsoleHelper;
import com.obdelio.domutil.Loader;
import com.obdelio.domutil.LoaderImpl;
import com.obdelio.domutil.Resolver;
import com.obdelio.domutil.SaveDocument;
import com.obdelio.util.Console;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.w3c.dom.Document;

public class Processor
{
    protected ConsoleHelper console;
    private Resolver resolver;
    private String processedStructId;
    private String outputFormat;
    private String[] profile;
    private boolean checkRealizedDocument;

    public Processor(Console console)
    {
        this.console = (console instanceof ConsoleHelper) ? (ConsoleHelper) console
            : new ConsoleHelper(console);
    }

    public void setResolver(Resolver resolver)
    {
        this.resolver = resolver;
    }

    protected Loader createDocumentLoader()
    {
        return new LoaderImpl(false, console);
    }

    /** TODO(issue 3). */
    public int configure(String[] args)
        throws IllegalArgumentException
    {
        return 0;
    }

    public void setProcessedStructId(String id)
    {
        processedStructId = id;
    }

    public void setOutputFormat(String format)
    {
        outputFormat = format;
    }

    public void setProfile(String[] namesAndValues)
    {
        profile = namesAndValues;
    }

    public void setCheckRealizedDocument(boolean check)
    {
        checkRealizedDocument = check;
    }

    /** TODO(issue 3). */
    public Document process(URL assembly, URL output)
        throws IOException
    {
        return null;
    }

    public void saveRealizedDoc(Document doc, File file)
        throws IOException
    {
        SaveDocument.save(doc, file);
    }
}

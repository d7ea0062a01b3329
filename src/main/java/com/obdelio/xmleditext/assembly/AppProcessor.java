/*
 * Extends the assembly Processor with the application's catalog resolver and the AppXLoader
 * document loader, and adds two options: a resource directory and a list of image extensions.
 * configure parses the base options and then these two. process(URL, File) runs the base
 * processing, passes the resulting DOM to ResourceProcessor when a resource path is set, and saves
 * it. The static realize method runs the whole sequence from an argument array: configure, require
 * exactly one output path, apply the structure and format selected for the input document,
 * process, and turn any failure into a ProcessCommandItemException after reporting it on the
 * console.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.assembly.Processor;
import com.obdelio.domutil.Loader;
import com.obdelio.util.Console;
import com.obdelio.util.FileUtil;
import com.obdelio.util.StringUtil;
import com.obdelio.util.ThrowableUtil;
import com.obdelio.util.URLUtil;
import com.obdelio.xmleditapp.cmd.process.ProcessCommandItemException;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.w3c.dom.Document;

/**
   Assembly processor which uses the application's resolver and loader.
   @see com.obdelio.assembly.Processor
*/
public final class AppProcessor extends Processor
{
    private String resourcePath;
    private String[] imageExtensions;

    public AppProcessor(Console console)
    {
        super(console);
        setResolver(new AppResolver());
    }

    /**
     * Documents loaded during processing go through AppXLoader, which parses with LoadDocument and
     * converts the result to W3C DOM.
     */
    protected Loader createDocumentLoader()
    {
        return new AppXLoader(console);
    }

    public void setResourcePath(String resourcePath)
    {
        this.resourcePath = checkResourcePath(resourcePath);
    }

    /**
     * An empty string becomes null, so setting "" clears the resource path, and null passes
     * through unchanged. On platforms whose separator is not '/', every '/' is replaced by it; for
     * example "res/img" becomes "res\img" where the separator is '\'. realize also runs the output
     * argument through this method, so an empty output name is reported as too few arguments.
     */
    private static String checkResourcePath(String resourcePath)
    {
        if (resourcePath != null && resourcePath.length() == 0)
            resourcePath = null;

        if (resourcePath != null && File.separatorChar != '/' &&
            resourcePath.indexOf('/') >= 0)
        {
            resourcePath = resourcePath.replace('/', File.separatorChar);
        }

        return resourcePath;
    }

    public String getResourcePath()
    {
        return resourcePath;
    }

    public void setImageExtensions(String[] imageExtensions)
    {
        this.imageExtensions = imageExtensions;
    }

    public String[] getImageExtensions()
    {
        return imageExtensions;
    }

    // ------------------------------------------------------------------

    public int configure(String[] args)
        throws IllegalArgumentException
    {
        // Parsing continues from the index the base configure returns.
        int argc = super.configure(args);
        int argn = args.length;

        // The loop stops at the first argument that is neither option and returns its index to the
        // caller. For example, if the base consumed nothing, {"-resourcepath", "res", "out.html"}
        // sets the path and returns 2.
        for ( ; argc < argn; ++argc)
        {
            String arg = args[argc];

            if ("-resourcepath".equals(arg))
            {
                // ~ -resourcepath	dir_pathname

                if (argc+1 >= argn)
                    throw new IllegalArgumentException(Msg.msg("tooFewArgs"));

                setResourcePath(args[++argc]);
            }
            else if ("-imageextensions".equals(arg))
            {
                // ~ -imageextensions image_extensions

                if (argc+1 >= argn)
                    throw new IllegalArgumentException(Msg.msg("tooFewArgs"));

                setImageExtensions(StringUtil.split(args[++argc]));
            }
            else
            {
                break;
            }
        }

        return argc;
    }

    public boolean process(URL inputURL, File outputFile)
        throws IOException
    {
        // The base process returns null when it cannot produce a realized document, and nothing is
        // saved in that case.
        Document doc = process(inputURL, 
                               FileUtil.fileToURL(outputFile));
        
        if (doc == null)
            return false;

        // Resources are handled on the DOM before saving, so anything ResourceProcessor changes in
        // doc is part of the saved file. Without a resource path this step is skipped.
        if (resourcePath != null)
            new ResourceProcessor(console).process(doc, resourcePath,
                                                   imageExtensions, outputFile);

        saveRealizedDoc(doc, outputFile);
        return true;
    }

    // -------------------------------------------------------

    public static void realize(String[] args, File baseDir, Console console,
                               com.obdelio.xml.doc.Document inputDoc)
        throws ProcessCommandItemException
    {
        AppProcessor processor = new AppProcessor(console);

        // Options.

        int argc = -1;

        try {
            argc = processor.configure(args);
        }
        catch (IllegalArgumentException e) {
            usage(ThrowableUtil.reason(e));
        }

        int argn = args.length;

        // A leftover argument that starts with '-' is an option that configure did not recognize.
        if (argc < argn && args[argc].startsWith("-"))
            usage(Msg.msg("unknownOption", args[argc]));

        // Output file.

        String output = null;

        // Exactly one argument, the output path, must remain. Fewer arguments, more arguments or
        // an empty path all end in usage.
        if (argc+1 != argn ||
            (output = checkResourcePath(args[argc])) == null)
        {
            usage(Msg.msg("tooFewArgs"));
        }

        // A relative output path is resolved against baseDir.
        File outputFile = new File(output).isAbsolute() ? new File(output) : new File(baseDir, output);

        // Make inputURL the source URL associated with inputDoc.

        URL inputURL = inputDoc.getSourceURL();

        if (inputURL == null)
        {
            throw new ProcessCommandItemException("internal error: document to be processed has no source URL");
        }

        // Use the selected output of inputDoc.

        String[] selectedOutput = SelectOutput.loadSelectedOutput(inputURL);
        processor.setProcessedStructId(selectedOutput[0]);
        processor.setOutputFormat(selectedOutput[1]);

        boolean generated = false;
        String reason = null;

        // An IOException contributes its short reason and any other exception its detailed reason.
        // In both cases generated stays false.
        try {
            generated = processor.process(inputURL, outputFile);
        }
        catch (IOException e)
        {
            reason = ThrowableUtil.reason(e);
        }
        catch (Exception e)
        {
            reason = ThrowableUtil.detailedReason(e);
        }

        // A false return without an exception produces only the cannot-process label, with no
        // reason appended.
        if (!generated)
        {
            String label = Msg.msg("cannotProcess", URLUtil.toLabel(inputURL));

            if (reason != null)
                label += ":\n" + reason;

            console.showMessage(label, Console.MessageType.ERROR);
            throw new ProcessCommandItemException(label);
        }
    }

    /**
     * Always throws. When a reason is given, it is placed above the usage text.
     */
    private static void usage(String reason)
        throws ProcessCommandItemException
    {
        // $$$Non-localized messages.

        String msg =
            "usage: " + 
            "invoke com.obdelio.xmleditext.assembly.AppProcessor.realize [Options] " +
            "output_realized_file" + "\n" +
            "Options are:" + "\n" +
            "  " + "-struct" + " " + "structure_id" + "\n" +
            "  " + "-format" + " " + "output_format" + "\n" +
            "  " + "-resourcepath" + " " + "dir_pathname" + "\n" +
            "  " + "-imageextensions" + " " + "image_extensions" + "\n" +
            "  " + "-check" + "\n" +
            "  " + "[ -profile" + " " + "attribute_name attribute_value ]*" + "\n" +
            "  " + "-v|-vv|-vvv";

        if (reason != null)
            msg = reason + "\n" + msg;

        throw new ProcessCommandItemException(msg);
    }
}

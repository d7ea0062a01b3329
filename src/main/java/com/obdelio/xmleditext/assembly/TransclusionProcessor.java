package com.obdelio.xmleditext.assembly;

import com.obdelio.domutil.ConsoleHelper;
import com.obdelio.domutil.LoaderImpl;
import com.obdelio.domutil.SaveDocument;
import com.obdelio.transproc.Processor;
import com.obdelio.util.Console;
import com.obdelio.util.Console.MessageType;
import com.obdelio.util.FileUtil;
import com.obdelio.util.ThrowableUtil;
import com.obdelio.xml.doc.Document;
import com.obdelio.xmleditapp.cmd.process.ProcessCommandItemException;

import java.io.File;
import java.io.IOException;

/**
 * Command-line Transclusion processor run by command
 * {@linkplain com.obdelio.xmleditapp.cmd.process.ProcessCommand process}.
 **/
public final class TransclusionProcessor
{
    private TransclusionProcessor()
    {
    }

    ///////////////////////////////////////////////////////////////////////

    /**
     * Command-line Transclusion processor run by command
     * {@linkplain com.obdelio.xmleditapp.cmd.process.ProcessCommand process}.
     *
     * @param args the arguments of command
     * {@linkplain com.obdelio.xmleditapp.cmd.process.ProcessCommand process}.
     * @param base the default base directory for all relative filenames.
     * @param console the console in which messages are displayed.
     * @param cmdSpec the command specification document in which processing
     * occurs. Not used.
     *
     * @exception ProcessCommandItemException if an error occurs.
     **/
    public static void process(String[] args, File base, Console console,
                               Document cmdSpec)
        throws ProcessCommandItemException
    {
        MessageType verbosity = MessageType.WARNING;
        int i = 0, len = args.length;

        // Options must come before the file name. The first argument that is not an option ends
        // the scan, and any arguments after the file name are ignored.
        for (; i < len; ++i) {
            String arg = args[i];
            if ("-v".equals(arg))
                verbosity = MessageType.INFO;
            else if ("-vv".equals(arg))
                verbosity = MessageType.VERBOSE;
            else if ("-vvv".equals(arg))
                verbosity = MessageType.DEBUG;
            else {
                // usage always throws, so an unknown option never reaches the break.
                if (arg.startsWith("-"))
                    usage(Msg.msg("unknownOption", arg));
                break;
            }
        }

        // usage throws, so args[i] is always in range below.
        if (i >= len)
            usage(Msg.msg("tooFewArgs"));

        File inFile = new File(base, args[i]);
        if (!inFile.isFile())
            usage(Msg.msg("notAFile", inFile));

        Processor processor = new Processor(console);
        ConsoleHelper helper = processor.getConsole();
        helper.setVerbosity(verbosity);

        // Starts as FALSE so that an exception in process leaves it FALSE. Any exception, also one
        // from saving or renaming, sets errorMessage and is reported as an error. A null result
        // from process means the document had no transclusions, which is not an error.
        Boolean processed = Boolean.FALSE;
        String errorMessage = null;

        try {
            helper.verbose(Msg.msg("loadingDoc", inFile));

            LoaderImpl loader = new LoaderImpl(false, helper);
            org.w3c.dom.Document doc = loader.load(inFile);

            helper.info(Msg.msg("processingDoc", inFile));
            processed = processor.process(doc);
            if (processed == null)
                helper.verbose(Msg.msg("noTransclusions", inFile));
            else if (processed == Boolean.TRUE) {
                // The result is saved to a .NEXT file first. Only then is the original renamed to
                // .BAK and the .NEXT file moved into its place, so the input is not replaced until
                // the new file has been fully written.
                File outFile = new File(inFile.getPath() + ".NEXT");

                helper.verbose(Msg.msg("savingDoc", outFile));
                SaveDocument.save(doc, outFile);

                FileUtil.checkedRename(inFile,
                                       new File(inFile.getPath()+".BAK"));
                FileUtil.checkedRename(outFile, inFile);
            }
        } catch (IOException e) {
            // For an IOException only the reason is shown. Any other exception gets the detailed
            // reason.
            errorMessage = ThrowableUtil.reason(e);
        } catch (Exception e) {
            errorMessage = ThrowableUtil.detailedReason(e);
        }

        if (processed == Boolean.FALSE || errorMessage != null) {
            String message = Msg.msg("cannotProcess", inFile);
            if (errorMessage != null)
                message += ":\n" + errorMessage;

            helper.error(message);
            throw new ProcessCommandItemException(message);
        }
    }

    ///////////////////////////////////////////////////////////////////////

    private static void usage(String message)
        throws ProcessCommandItemException
    {
        // Always throws. When a message is given, it is placed above the usage line.
        String m = "usage: invoke " +
                   "com.obdelio.xmleditext.assembly.TransclusionProcessor.process"+
                   " [ -v|-vv|-vvv ] input_transcluded_file";
        if (message != null)
            m = message + "\n" + m;

        throw new ProcessCommandItemException(m);
    }
}

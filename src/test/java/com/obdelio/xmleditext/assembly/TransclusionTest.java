/*
 * Checks TransclusionProcessor.process, which replaces the includes of an XML file with their
 * targets in place. After a rewrite the file holds the included content and the original bytes are
 * kept in a ".BAK" file. A file with no includes is neither rewritten nor backed up. A missing
 * target or a failed save throws ProcessCommandItemException starting with the "cannotProcess"
 * message and leaves the file and the absence of a backup as they were. Bad arguments give a
 * reason followed by the usage.
 */
package com.obdelio.xmleditext.assembly;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdelio.xmleditapp.cmd.process.ProcessCommandItemException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransclusionTest
{
    @TempDir
    Path dir;

    /**
     * The file to process is the last argument, taken relative to dir, which is passed as the
     * directory arguments resolve against.
     */
    private String process(String... args)
        throws Exception
    {
        TestSupport.copySample(dir);
        TransclusionProcessor.process(args, dir.toFile(), new TestSupport.Messages(), null);
        return Files.readString(dir.resolve(args[args.length - 1]));
    }

    @Test
    void transcludesInPlaceKeepingABackup()
        throws Exception
    {
        // The "-v" option precedes the file name.
        String content = process("-v", "manual.xml");
        assertFalse(content.contains("include"), content);
        // An included XML topic becomes an element whose xml:base names the file it came from.
        assertTrue(content.contains("</literallayout>\n    <section xml:base=\"topics/install.xml\" xml:id=\"linux\">\n"
                                    + "    <title>On Linux</title>"), content);
        // A text include keeps its characters; its "&" is written back escaped as "&amp;".
        assertTrue(content.contains("<literallayout>Copyright (c) Example &amp; Co. All rights reserved.\n"
                                    + "</literallayout>"), content);
        assertArrayEquals(Files.readAllBytes(Path.of("src/test/resources/sample/manual.xml")),
                          Files.readAllBytes(dir.resolve("manual.xml.BAK")));
    }

    @Test
    void fileWithoutIncludesIsLeftUntouched()
        throws Exception
    {
        // Without includes the content is unchanged, and the next line shows that no backup is
        // made either.
        assertEquals(Files.readString(Path.of("src/test/resources/sample/assembly.xml")), process("assembly.xml"));
        assertFalse(Files.exists(dir.resolve("assembly.xml.BAK")));
    }

    @Test
    void missingTargetIsReportedAndLeavesTheFile()
        throws Exception
    {
        // failsLeavingTheFile does not copy the sample itself. Deleting notice.txt makes one
        // include target unreadable.
        TestSupport.copySample(dir);
        Files.delete(dir.resolve("topics/notice.txt"));
        String message = failsLeavingTheFile();
        assertTrue(message.contains("notice.txt"), message);
        // No backup is created when the failure happens before saving.
        assertFalse(Files.exists(dir.resolve("manual.xml.BAK")));
    }

    @Test
    void failedSaveIsReportedAndLeavesTheFile()
        throws Exception
    {
        TestSupport.copySample(dir);
        // A directory occupying the name manual.xml.NEXT makes saving fail, even though every
        // include resolves.
        Files.createDirectory(dir.resolve("manual.xml.NEXT"));
        failsLeavingTheFile();
    }

    /** Processes manual.xml, expects "Cannot process" with a reason and the file as it was, and returns the message. */
    private String failsLeavingTheFile()
        throws Exception
    {
        File file = dir.resolve("manual.xml").toFile();
        ProcessCommandItemException e = assertThrows(ProcessCommandItemException.class,
            () -> TransclusionProcessor.process(new String[] {"manual.xml"}, dir.toFile(), null, null));
        // The message is the "cannotProcess" text for the file, a colon, a newline and then the
        // reason.
        assertTrue(e.getMessage().startsWith(Msg.msg("cannotProcess", file) + ":\n"), e.getMessage());
        assertEquals(Files.readString(Path.of("src/test/resources/sample/manual.xml")), Files.readString(file.toPath()));
        return e.getMessage();
    }

    @Test
    void badArgumentsGiveTheUsage()
    {
        // Each argument list pairs with the reason at the same index: an unknown option, "-v" with
        // no file after it, and a file missing from the empty dir.
        String[][] args = {{"-x", "manual.xml"}, {"-v"}, {"nothere.xml"}};
        String[] reasons = {Msg.msg("unknownOption", "-x"), Msg.msg("tooFewArgs"),
                            Msg.msg("notAFile", dir.resolve("nothere.xml").toFile())};
        for (int i = 0; i < args.length; ++i)
        {
            // Copied into an effectively final local so the lambda can use it.
            String[] arguments = args[i];
            ProcessCommandItemException e = assertThrows(ProcessCommandItemException.class,
                () -> TransclusionProcessor.process(arguments, dir.toFile(), null, null));
            assertTrue(e.getMessage().startsWith(reasons[i] + "\nusage: invoke "), e.getMessage());
        }
    }
}

/*
 * Tests drive the CheckAssembly command end to end on a copy of the sample assembly in a fresh
 * temporary directory. check calls prepare, runs execute on a background thread, and meanwhile
 * answers the "Confirm" profile dialog from the test thread when a button is given. checkResult
 * then reads the verdict and messages from the "Check Document" dialog and disposes that dialog.
 * execute returns null when the check ran, and RecordableCommand.EXECUTION_FAILED when the profile
 * dialog is cancelled or its edited text cannot be parsed.
 */
package com.obdelio.xmleditext.assembly;

import static org.junit.jupiter.api.Assertions.*;

import com.obdelio.xmledit.cmd.RecordableCommand;
import com.obdelio.xmledit.view.DocumentView;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The CheckAssembly command, its profile dialog, and the check dialog's result. */
class CheckAssemblyTest
{
    /**
     * JUnit gives each test its own directory, so the edit made by assembly(true) never reaches
     * another test.
     */
    @TempDir
    Path dir;

    /** The sample, with a link to nowhere in a paragraph for Linux only when faulty. */
    File assembly(boolean faulty)
        throws Exception
    {
        File file = TestSupport.copySample(dir);
        if (faulty)
        {
            Path intro = dir.resolve("topics/intro.xml");
            // String.replace inserts the os="linux" paragraph before every "<mediaobject>" in
            // intro.xml, not only the first.
            Files.writeString(intro, Files.readString(intro).replace(
                "<mediaobject>", "<para os=\"linux\"><link linkend=\"nowhere\"/></para><mediaobject>"));
        }
        return file;
    }

    /** Runs the command; answers the profile dialog with button (after setting its text) if given. */
    Object check(File file, String button, String profileText, String... params)
        throws Exception
    {
        DocumentView view = TestSupport.open(file, params);
        CheckAssembly command = new CheckAssembly();
        // prepare must return true before execute is called; the null parameter is what every test
        // here passes.
        assertTrue(command.prepare(view, null, 0, 0));
        AtomicReference<Object> result = new AtomicReference<Object>();
        // execute blocks while its modal dialogs are open, so it runs off the test thread, and the
        // result goes through an AtomicReference so the join below makes it visible here.
        Thread thread = TestSupport.async(() -> result.set(command.execute(view, null, 0, 0)));
        if (button != null)
        {
            Window confirm = TestSupport.window(w -> w instanceof Dialog && "Confirm".equals(((Dialog) w).getTitle()));
            JTextArea text = TestSupport.find(confirm, JTextArea.class).get(0);
            // Every call that answers this dialog passes profile.os=linux, which the text area
            // must show before any edit.
            assertEquals("os=linux", text.getText());
            if (profileText != null)
                TestSupport.onEDT(() -> text.setText(profileText));
            TestSupport.click(confirm, button);
        }
        // Waits at most 10 s for execute to return.
        thread.join(10000);
        return result.get();
    }

    /** The result and messages shown by the check dialog, once the check is complete. */
    String checkResult()
        throws Exception
    {
        Window dialog = TestSupport.window(w -> w instanceof Dialog && "Check Document".equals(((Dialog) w).getTitle()));
        JLabel result = TestSupport.find(dialog, JLabel.class).get(0);
        // Polls at most 200 times 50 ms, about 10 s, while the label still starts with "Checking";
        // after that the current text is returned as is, so a slow check fails the caller's
        // startsWith assertion.
        for (int i = 0; i < 200 && result.getText().startsWith("Checking"); ++i)
            Thread.sleep(50);
        String[] text = new String[1];
        // Label and first text area are joined by a newline, so callers can test the verdict with
        // startsWith and the messages with contains.
        TestSupport.onEDT(() -> text[0] = result.getText() + "\n" +
                          TestSupport.find(dialog, JTextArea.class).get(0).getText());
        dialog.dispose();
        return text[0];
    }

    @Test
    void goodAssemblyPasses()
        throws Exception
    {
        // No profile parameters are given, so no Confirm dialog is answered, and the command must
        // still return null.
        assertNull(check(assembly(false), null, null));
        assertTrue(checkResult().startsWith("Document is valid."));
    }

    @Test
    void danglingLinkendFailsUnlessTheEditedProfileExcludesIt()
        throws Exception
    {
        File file = assembly(true);
        // With "No" the os=linux profile is kept, so the link in the Linux paragraph is checked
        // and its linkend "nowhere" is reported.
        assertNull(check(file, "No", null, "profile.os", "linux"));
        String result = checkResult();
        assertTrue(result.startsWith("Document is invalid."), result);
        assertTrue(result.contains("nowhere"), result);

        // With "Yes" the edited text is used; surrounding newlines and spaces around "=" are
        // accepted, and os=mac excludes the Linux paragraph, so the check passes.
        assertNull(check(file, "Yes", "\n os = mac \n", "profile.os", "linux"));
        assertTrue(checkResult().startsWith("Document is valid."));
    }

    @Test
    void cancelAndUnparsableProfileAbortBeforeAnyCheck()
        throws Exception
    {
        File file = assembly(false);
        assertSame(RecordableCommand.EXECUTION_FAILED, check(file, "Cancel", null, "profile.os", "linux"));

        // The Error dialog opens while check is blocked in its join, so a separate thread has to
        // click its OK.
        Thread answer = TestSupport.async(() ->
        {
            try
            {
                TestSupport.click(TestSupport.window(w -> w instanceof Dialog && "Error".equals(((Dialog) w).getTitle())), "OK");
            }
            catch (Exception e)
            {
                // The lambda cannot throw checked exceptions, so they are rethrown as
                // AssertionError.
                throw new AssertionError(e);
            }
        });
        // "not a profile" cannot be parsed, so execute shows the Error dialog and returns
        // EXECUTION_FAILED without running a check.
        assertSame(RecordableCommand.EXECUTION_FAILED, check(file, "Yes", "not a profile", "profile.os", "linux"));
        answer.join(10000);
    }
}

/*
 * Checks that SelectOutput remembers, for each document URL, the structure and format chosen in
 * its dialog. The dialog is modal, so run starts the command on a worker thread, waits for the
 * dialog, and lets an Action work its two combo boxes before the worker is joined. Choices live in
 * one preference entry under KEY, which is cleared before each test. The other tests call
 * loadSelectedOutput and storeSelectedOutput directly to check how entries are read and in what
 * order they are kept.
 */
package com.obdelio.xmleditext.assembly;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obdelio.util.Preferences;
import com.obdelio.xmledit.cmd.RecordableCommand;
import com.obdelio.xmledit.view.DocumentView;

import java.awt.Dialog;
import java.awt.Window;
import java.net.URL;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SelectOutputTest
{
    /**
     * The entry is a flat string array of triples: URL, structure, format. A null value is written
     * as "-", so 20 kept documents give 60 strings.
     */
    static final String KEY = "assembly.selectedOutputs";

    @BeforeEach
    void clear()
    {
        // Every test reads and writes the same Preferences object, so an entry left by an earlier
        // test would be preselected or counted here.
        Preferences.getPreferences().remove(KEY);
    }

    /**
     * Receives the dialog window and its first and second JComboBox in component-tree order, taken
     * to be structure and format.
     */
    interface Action
    {
        void drive(Window w, JComboBox<?> structure, JComboBox<?> format) throws Exception;
    }

    /** Runs the command, drives its dialog with the action, and returns what execute returned. */
    static Object run(DocumentView view, Action action)
        throws Exception
    {
        // The lambda cannot assign a local, so the worker thread writes into this one-slot array
        // and the test reads it only after join.
        Object[] result = new Object[1];
        SelectOutput command = new SelectOutput();
        // prepare and execute block while the modal dialog is open, so they run off the test
        // thread. When prepare refuses, "no" is returned and no dialog opens, so the window wait
        // below fails.
        Thread thread = TestSupport.async(() ->
            result[0] = command.prepare(view, null, 0, 0) ? command.execute(view, null, 0, 0) : "no");
        // The dialog is recognised by its localized title rather than by its class.
        Window w = TestSupport.window(d -> d instanceof Dialog &&
                                      Msg.msg("outputSelector.title").equals(((Dialog) d).getTitle()));
        List<JComboBox> combos = TestSupport.find(w, JComboBox.class);
        action.drive(w, combos.get(0), combos.get(1));
        // Waits at most 10 seconds for execute to return after the action has closed the dialog.
        thread.join(10000);
        return result[0];
    }

    @Test
    void selectsStructureAndFormatThenCancelKeepsThem(@TempDir Path dir)
        throws Exception
    {
        // The view's source URL is the key the choices are stored under.
        DocumentView view = TestSupport.open(TestSupport.copySample(dir));
        URL url = view.getDocument().getSourceURL();

        assertNull(run(view, (w, structure, format) ->
        {
            TestSupport.onEDT(() ->
            {
                structure.setSelectedItem("quick");
                format.getEditor().setItem("epub"); // Typed: not among the formats found.
            });
            // OK makes execute return null and stores the pair, even though "epub" is not among
            // the listed formats.
            TestSupport.click(w, "OK");
        }));
        assertArrayEquals(new String[] {"quick", "epub"}, SelectOutput.loadSelectedOutput(url));

        // The stored pair is preselected; Cancel stores nothing.
        assertEquals(RecordableCommand.EXECUTION_FAILED, run(view, (w, structure, format) ->
        {
            assertEquals("quick", structure.getSelectedItem());
            assertEquals("epub", format.getSelectedItem());
            // The structure is changed before Cancel, so the unchanged stored pair below shows
            // that nothing from this dialog was saved.
            TestSupport.onEDT(() -> structure.setSelectedItem("guide"));
            TestSupport.click(w, "Cancel");
        }));
        assertArrayEquals(new String[] {"quick", "epub"}, SelectOutput.loadSelectedOutput(url));

        // Both left empty: the entry is removed.
        run(view, (w, structure, format) ->
        {
            TestSupport.onEDT(() ->
            {
                // A blank format (" ") counts as empty, just as "" does for the structure.
                structure.setSelectedItem("");
                format.getEditor().setItem(" ");
            });
            TestSupport.click(w, "OK");
        });
        // This document held the only triple, so removing it leaves no entry at all.
        assertNull(Preferences.getPreferences().getStrings(KEY, null));
    }

    @Test
    void storedEntriesReadBlankOrDashAsNullAndSkipBadURLs()
        throws Exception
    {
        URL url = new URL("file:/tmp/a.xml");
        // The first triple has an unparsable URL and is skipped without upsetting the triples
        // after it. The second has " " and "-", and the third is well formed.
        Preferences.getPreferences().putStrings(KEY, new String[] {
            "not a url", "x", "y", url.toString(), " ", "-", "file:/tmp/b.xml", "t", "f"});
        // A blank or "-" value comes back as null.
        assertArrayEquals(new String[] {null, null}, SelectOutput.loadSelectedOutput(url));
        assertArrayEquals(new String[] {"t", "f"},
                          SelectOutput.loadSelectedOutput(new URL("file:/tmp/b.xml")));
    }

    @Test
    void mostRecentComesFirstAndTwentyAreKept()
        throws Exception
    {
        // 25 stores with a null format, each written as "-". Only the 20 most recent survive, 24
        // down to 5.
        for (int i = 0; i < 25; ++i)
            SelectOutput.storeSelectedOutput(new URL("file:/tmp/" + i + ".xml"), new String[] {"s" + i, null});
        // Storing 10 again moves it to the front instead of adding a second triple, so 5 stays in
        // the list.
        SelectOutput.storeSelectedOutput(new URL("file:/tmp/10.xml"), new String[] {"again", "f"});

        String[] strings = Preferences.getPreferences().getStrings(KEY, null);
        // 20 triples of 3 strings each gives 60.
        assertEquals(60, strings.length);
        assertArrayEquals(new String[] {"file:/tmp/10.xml", "again", "f", "file:/tmp/24.xml", "s24", "-"},
                          Arrays.copyOf(strings, 6));
        // The order is 10, 24 to 11, then 9 to 5, so the 20th triple starts at index 19*3 = 57
        // with 5.
        assertEquals("file:/tmp/5.xml", strings[57]);
    }
}

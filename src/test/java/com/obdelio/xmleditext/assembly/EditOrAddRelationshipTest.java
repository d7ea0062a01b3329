/*
 * Tests exercise EditOrAddRelationship through its dialog. run marks an element as SELECTED by a
 * child-index pointer, calls prepare, starts execute on a background thread and hands the first
 * JDialog to a Drive that fills text fields, edits the instance table and clicks buttons. open
 * writes a small DocBook assembly with the given content, and saved serializes the edited document
 * so that assertions compare real XML text. The cases are adding into the sample, editing in
 * place, runs that must change nothing and return EXECUTION_FAILED, deleting by removing every
 * instance, and prepare refusing relationships in the wrong place.
 */
package com.obdelio.xmleditext.assembly;

import static com.obdelio.xmleditext.assembly.TestSupport.click;
import static com.obdelio.xmleditext.assembly.TestSupport.find;
import static com.obdelio.xmleditext.assembly.TestSupport.onEDT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdelio.assembly.Linking;
import com.obdelio.xml.save.DocumentWriter;
import com.obdelio.xmledit.cmd.RecordableCommand;
import com.obdelio.xmledit.view.DocumentView;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditOrAddRelationshipTest
{
    /**
     * The first relationship has three instances, and its linkend "1 bad" is not a name, so
     * editReplacesInPlace expects that instance to be absent both from the table and from the
     * saved result; the second relationship has no type attribute.
     */
    private static final String RELATIONSHIPS = "<relationships><relationship type=\"t1\"><association>x</association>" +
        "<instance linkend=\"a\"/><instance linkend=\"1 bad\"/><instance linkend=\"b\" linking=\"inbound\"/>" +
        "</relationship><relationship><instance linkend=\"b\"/></relationship></relationships>";

    @TempDir
    Path dir;

    /**
     * Like a Consumer, but it may throw the checked exceptions that click and find declare.
     */
    interface Drive
    {
        void run(Window dialog) throws Exception;
    }

    /** Selects the element at pointer, runs the command and drives its dialog; returns its result. */
    private static Object run(DocumentView view, String pointer, Drive drive)
        throws Exception
    {
        view.getMarkManager().set("SELECTED", TestSupport.at(view.getDocument(), pointer));
        EditOrAddRelationship command = new EditOrAddRelationship();
        assertTrue(command.prepare(view, null, 0, 0));
        Object[] result = new Object[1];
        // execute waits on the modal dialog, so it runs on its own thread while drive operates the
        // dialog from here.
        Thread thread = TestSupport.async(() -> result[0] = command.execute(view, null, 0, 0));
        Window dialog = TestSupport.window(w -> w instanceof JDialog);
        try
        {
            drive.run(dialog);
        }
        finally
        {
            // Hiding the dialog in finally ends its modal wait even when drive fails, so the
            // command thread can return instead of the join using its full 10 s.
            onEDT(() -> dialog.setVisible(false));
            thread.join(10000);
        }
        // A command still running after 10 s fails here, before a result that may not have been
        // set yet is returned.
        assertFalse(thread.isAlive());
        return result[0];
    }

    private DocumentView open(String content)
        throws Exception
    {
        File file = dir.resolve("assembly.xml").toFile();
        // The root is in the DocBook namespace, so the assembly elements are in the namespace the
        // command works on.
        Files.writeString(file.toPath(), "<assembly xmlns=\"http://docbook.org/ns/docbook\">" + content + "</assembly>");
        return TestSupport.open(file);
    }

    private String saved(DocumentView view)
        throws Exception
    {
        File file = dir.resolve("saved.xml").toFile();
        // The serialized text, not the tree, is compared, so expectations include the writer's
        // layout, such as the newline and indent before relationships in the sample.
        DocumentWriter.save(view.getDocument(), file);
        return Files.readString(file.toPath());
    }

    @Test
    void addsARelationshipBeforeTransforms()
        throws Exception
    {
        DocumentView view = TestSupport.open(TestSupport.copySample(dir));
        // Pointer "/1" selects the root, and the new relationship is expected between structure
        // and transforms.
        Object result = run(view, "/1", dialog ->
        {
            List<JTextField> fields = find(dialog, JTextField.class);
            onEDT(() ->
            {
                // The first field becomes the type attribute and the second the association
                // element, as the expected XML shows.
                fields.get(0).setText("seealso");
                fields.get(1).setText("See also");
            });
            // Two rows are added; the first keeps the linkend it gets by default, which the
            // expected XML shows as "intro" with no linking attribute.
            click(dialog, "Add");
            click(dialog, "Add");
            JTable table = find(dialog, JTable.class).get(0);
            onEDT(() ->
            {
                // Column 0 edits the linkend and column 1 the linking value, each through a combo
                // box editor.
                table.editCellAt(1, 0);
                ((JComboBox<?>) table.getEditorComponent()).setSelectedItem("faq");
                table.editCellAt(1, 1);
                ((JComboBox<?>) table.getEditorComponent()).setSelectedItem(Linking.OUTBOUND);
            });
            click(dialog, "OK");
        });
        assertNull(result);
        assertTrue(saved(view).contains("</structure>\n  <relationships><relationship type=\"seealso\">" +
            "<association>See also</association><instance linkend=\"intro\"/>" +
            "<instance linkend=\"faq\" linking=\"outbound\"/></relationship></relationships><transforms>"));
    }

    /** Editing shows the instances whose linkend is a name, and replaces the relationship in place. */
    @Test
    void editReplacesInPlace()
        throws Exception
    {
        DocumentView view = open("<resources><resource xml:id=\"a\" href=\"a.xml\"/><resource xml:id=\"b\" href=\"b.xml\"/>" +
                                 "</resources>" + RELATIONSHIPS + "<transforms/>");
        // "/1/2/1" is the first relationship, since resources is "/1/1".
        run(view, "/1/2/1", dialog ->
        {
            JTable table = find(dialog, JTable.class).get(0);
            // Only "a" and "b" appear, because "1 bad" is dropped; the second row keeps its
            // inbound linking.
            assertEquals(2, table.getRowCount());
            assertEquals(Linking.INBOUND, table.getValueAt(1, 1));
            onEDT(() -> find(dialog, JTextField.class).get(0).setText("t3"));
            click(dialog, "OK");
        });
        // The relationship keeps its place and its association; only the type changes, from t1 to
        // t3.
        assertTrue(saved(view).contains("</resources><relationships><relationship type=\"t3\"><association>x</association>" +
            "<instance linkend=\"a\"/><instance linkend=\"b\" linking=\"inbound\"/></relationship>" +
            "<relationship><instance linkend=\"b\"/></relationship></relationships><transforms/>"));
    }

    @Test
    void unchangedOrCancelledChangesNothing()
        throws Exception
    {
        DocumentView view = open(RELATIONSHIPS);
        // OK with nothing changed counts as a failure, as does Cancel after an edit, and the
        // document must stay unmodified after both.
        assertSame(RecordableCommand.EXECUTION_FAILED, run(view, "/1/1/1", dialog -> click(dialog, "OK")));
        assertSame(RecordableCommand.EXECUTION_FAILED, run(view, "/1/1/2", dialog ->
        {
            onEDT(() -> find(dialog, JTextField.class).get(0).setText("t3"));
            click(dialog, "Cancel");
        }));
        assertFalse(view.getDocument().isModified());
    }

    /** The relationships element goes with its last relationship. */
    @Test
    void removingEveryInstanceDeletes()
        throws Exception
    {
        DocumentView view = open("<resources/>" + RELATIONSHIPS + "<transforms/>");
        // Selecting every row and removing it leaves a relationship with no instances, which is
        // deleted on OK.
        Drive removeAll = dialog ->
        {
            onEDT(() -> find(dialog, JTable.class).get(0).selectAll());
            click(dialog, "Remove");
            click(dialog, "OK");
        };
        // Deleting the second relationship keeps the relationships element because the first one
        // is still there.
        run(view, "/1/2/2", removeAll);
        assertTrue(saved(view).contains("</relationship></relationships><transforms/>"));
        // Deleting the last relationship also deletes relationships, so resources ends up right
        // before transforms.
        run(view, "/1/2/1", removeAll);
        assertTrue(saved(view).contains("<resources/><transforms/>"));
    }

    @Test
    void prepareRefusesMisplacedRelationships()
        throws Exception
    {
        // "/1/1" is a relationship directly under the root, and "/1/2/1/1" is a relationship
        // inside a relationships element nested in structure; prepare must reject both.
        DocumentView view = open("<relationship/><structure>" + RELATIONSHIPS + "</structure>");
        for (String pointer : new String[] {"/1/1", "/1/2/1/1"})
        {
            view.getMarkManager().set("SELECTED", TestSupport.at(view.getDocument(), pointer));
            // A new command is used for each pointer, and the pointer is the failure message.
            assertFalse(new EditOrAddRelationship().prepare(view, null, 0, 0), pointer);
        }
    }
}

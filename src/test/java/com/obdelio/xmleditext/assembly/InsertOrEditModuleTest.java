/*
 * Tests run InsertOrEditModule through its EditModuleDialog. run selects an element by pointer,
 * calls prepare with the parameter ("insertAfter" or "insertInto" with a path, "edit", or null),
 * starts execute on a background thread, lets drive change the dialog on the event dispatch
 * thread, clicks OK and returns the still running thread. saveAndReload writes the document and
 * parses the file again, so assertions check what was saved. The cases cover declaring or reusing
 * a resource on insert, setting and removing module and structure attributes, parameters that
 * prepare refuses, and an insert that needs a new resource when no resources can take one.
 */
package com.obdelio.xmleditext.assembly;

import static org.junit.jupiter.api.Assertions.*;

import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.save.DocumentWriter;
import com.obdelio.xmledit.view.DocumentView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InsertOrEditModuleTest
{
    @TempDir
    Path dir;

    /** The attribute name of elem; "id" is xml:id. */
    static String att(Element elem, String name)
    {
        // Only "id" is put in the XML namespace; every other name is looked up with no namespace.
        Namespace ns = name.equals("id") ? Namespace.XML : Namespace.NONE;
        return elem.getAttribute(Name.get(ns, name));
    }

    /** Selects the element at pointer, runs the command, lets drive fill its dialog, clicks OK. */
    static Thread run(DocumentView view, String pointer, String parameter,
                      Consumer<EditModuleDialog> drive)
        throws Exception
    {
        InsertOrEditModule command = new InsertOrEditModule();
        view.getMarkManager().set("SELECTED", TestSupport.at(view.getDocument(), pointer));
        assertTrue(command.prepare(view, parameter, 0, 0));
        // execute waits on the modal dialog, so it cannot run on the test thread.
        Thread thread = TestSupport.async(() -> command.execute(view, parameter, 0, 0));
        EditModuleDialog dialog =
            (EditModuleDialog) TestSupport.window(w -> w instanceof EditModuleDialog);
        // drive runs on the event dispatch thread, so the lambdas may change Swing components
        // directly.
        TestSupport.onEDT(() -> drive.accept(dialog));
        TestSupport.click(dialog, "OK");
        // The thread is returned unjoined because an error dialog may still follow OK, as in the
        // last test.
        return thread;
    }

    static Document saveAndReload(DocumentView view, File file)
        throws Exception
    {
        DocumentWriter.save(view.getDocument(), file);
        return TestSupport.load(file);
    }

    @Test
    void insertAfterDeclaresANewResourceAndReusesADeclaredOne()
        throws Exception
    {
        File file = TestSupport.copySample(dir);
        DocumentView view = TestSupport.open(file);
        // Not declared, and its base name is an id already: a unique id, an href relative to
        // the resources' xml:base.
        run(view, "/1/2/2", "insertAfter topics/more/intro.xml", d -> {}).join();
        // Declared now: its id is reused, nothing more is declared.
        run(view, "/1/2/4", "insertInto topics/more/intro.xml", d -> {}).join();

        Document doc = saveAndReload(view, file);
        Element module = TestSupport.at(doc, "/1/2/3");
        assertEquals("module", module.getName().localPart);
        assertEquals("intro-2", att(module, "resourceref"));
        Element resource = TestSupport.at(doc, "/1/1/5");
        assertEquals("intro-2", att(resource, "id"));
        assertEquals("more/intro.xml", att(resource, "href"));
        // The second insert reused intro-2, so nothing follows the resource declared by the first.
        assertNull(resource.getNextSibling());
        assertEquals("intro-2", att(TestSupport.at(doc, "/1/2/4/4"), "resourceref"));
        assertEquals("intro", att(TestSupport.at(doc, "/1/2/2"), "resourceref"));
    }

    @Test
    void editSetsAndRemovesAttributes()
        throws Exception
    {
        File file = TestSupport.copySample(dir);
        DocumentView view = TestSupport.open(file);
        String[] shown = new String[2];
        // The edit dialog shows the structure's renderas "book" and defaultformat "html"; "" and a
        // single space both remove the attribute.
        run(view, "/1/2", "edit", d -> {
            var fields = TestSupport.find(d, JTextField.class);
            shown[0] = fields.get(0).getText();
            shown[1] = fields.get(1).getText();
            fields.get(0).setText("");
            fields.get(1).setText(" ");
        }).join();
        // A null parameter on "/1/3" also opens the edit dialog, and the saved structure gets both
        // new values.
        run(view, "/1/3", null, d -> {
            var fields = TestSupport.find(d, JTextField.class);
            fields.get(0).setText("chapter");
            fields.get(1).setText("pdf");
        }).join();
        // Content only wins over omit titles.
        run(view, "/1/2/3/2", "edit", d -> {
            // Every check box is selected; the saved module then has contentonly="true", no
            // omittitles, and its resourceref is still "install".
            for (JCheckBox box : TestSupport.find(d, JCheckBox.class))
                box.setSelected(true);
        }).join();

        assertArrayEquals(new String[] {"book", "html"}, shown);
        Document doc = saveAndReload(view, file);
        Element guide = TestSupport.at(doc, "/1/2");
        assertNull(att(guide, "renderas"));
        assertNull(att(guide, "defaultformat"));
        Element quick = TestSupport.at(doc, "/1/3");
        assertEquals("chapter", att(quick, "renderas"));
        assertEquals("pdf", att(quick, "defaultformat"));
        Element module = TestSupport.at(doc, "/1/2/3/2");
        assertEquals("true", att(module, "contentonly"));
        assertNull(att(module, "omittitles"));
        assertEquals("install", att(module, "resourceref"));
    }

    @Test
    void prepareRefusesAnchorsAndElementsItCannotTake()
        throws Exception
    {
        DocumentView view = TestSupport.open(TestSupport.copySample(dir));
        InsertOrEditModule command = new InsertOrEditModule();
        // Each pair is a pointer and a parameter that prepare must reject; the pair is the failure
        // message.
        String[][] refused = {{"/1/2", "insertBefore"}, {"/1/2", "insertInto"},
            {"/1/2/1", "edit"}, {"/1/1/1", null}, {"/1/2/2", "delete"}};
        for (String[] c : refused)
        {
            view.getMarkManager().set("SELECTED", TestSupport.at(view.getDocument(), c[0]));
            assertFalse(command.prepare(view, c[1], 0, 0), c[0] + " " + c[1]);
        }
    }

    @Test
    void newResourceWithoutEditableResourcesIsAnErrorAndChangesNothing()
        throws Exception
    {
        File file = TestSupport.copySample(dir);
        String xml = Files.readString(file.toPath());
        String[] variants = {
            xml.replace("<resources ", "<resources grammar=\"topic\" "),
            xml.replaceAll("(?s)<resources .*</resources>", "")};
        for (String variant : variants)
        {
            Files.writeString(file.toPath(), variant);
            DocumentView view = TestSupport.open(file);
            File before = dir.resolve("before.xml").toFile();
            DocumentWriter.save(view.getDocument(), before);
            Thread thread = run(view, "/1/2/2", "insertAfter topics/new.xml", d -> {});
            // The error is found as a JDialog that contains a JOptionPane, which sets it apart
            // from the module dialog.
            JDialog error = (JDialog) TestSupport.window(w -> w instanceof JDialog &&
                !TestSupport.find((JDialog) w, JOptionPane.class).isEmpty());
            Object message = TestSupport.find(error, JOptionPane.class).get(0).getMessage();
            assertTrue(message.toString().startsWith("Cannot declare resource"), "" + message);
            TestSupport.click(error, "OK");
            thread.join();
            // The document must be neither marked modified nor different when saved, compared with
            // the copy saved before the run.
            assertFalse(view.getDocument().isModified());
            DocumentWriter.save(view.getDocument(), file);
            assertEquals(Files.readString(before.toPath()), Files.readString(file.toPath()));
        }
    }
}

/*
 * Shared test helpers. A static initializer points the "obdelio.preferences" property at a new
 * temporary file the first time this class is used. Other helpers copy the sample assembly into a
 * temporary directory, load it as an editor Document, open it in an App whose configuration has
 * one transform command, and find elements by position. For dialogs, async starts the blocking
 * command, window polls until its dialog shows, find walks the component tree, and click and onEDT
 * act on the Swing event thread.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.util.Console;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.load.LoadDocument;
import com.obdelio.xml.load.LoadError;
import com.obdelio.xmledit.view.DocumentView;
import com.obdelio.xmleditapp.cmd.process.ProcessCommand;
import com.obdelio.xmleditapp.cmd.process.TransformItem;
import com.obdelio.xmleditapp.config.CommandInfo;
import com.obdelio.xmleditapp.config.Configuration;
import com.obdelio.xmleditapp.kit.App;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.xml.sax.InputSource;

/** What the tests share: the editor's part (as example/Host.java does it) and dialog driving. */
final class TestSupport
{
    /**
     * Runs once per JVM, before any helper, so each run sets the property to a fresh empty file.
     */
    static
    {
        try
        {
            System.setProperty("obdelio.preferences",
                               Files.createTempFile("prefs", ".properties").toString());
        }
        catch (IOException e)
        {
            // A static initializer cannot throw a checked exception. Once it fails, any later use
            // of TestSupport fails with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** A console that keeps the messages, as "TYPE: message". */
    static final class Messages extends ArrayList<String> implements Console
    {
        /**
         * Synchronized because commands may report from a worker thread. An ERROR message becomes
         * "ERROR: text", the form TopicSetTest compares against.
         */
        public synchronized void showMessage(String message, MessageType type)
        {
            add(type + ": " + message);
        }
    }

    /** Copies the sample assembly, its topics and images into dir; returns the assembly. */
    static File copySample(Path dir)
        throws IOException
    {
        // A relative path, resolved against the working directory, so the tests must run from the
        // project root.
        Path sample = Paths.get("src/test/resources/sample");
        try (Stream<Path> paths = Files.walk(sample))
        {
            // Files.walk yields each directory before its contents, so the directory always exists
            // before files are copied into it.
            for (Path p : (Iterable<Path>) paths::iterator)
            {
                // For example, sample/topics/intro.xml becomes dir/topics/intro.xml. The sample
                // root itself relativizes to an empty path, which resolves to dir, and
                // createDirectories accepts a directory that already exists.
                Path target = dir.resolve(sample.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(target);
                else
                    Files.copy(p, target);
            }
        }
        return dir.resolve("assembly.xml").toFile();
    }

    static Document load(File file)
        throws Exception
    {
        try (InputStream in = Files.newInputStream(file.toPath()))
        {
            InputSource input = new InputSource(in);
            // The system id gives the loaded document its URL, which relative hrefs resolve
            // against and which later becomes the view's source URL.
            input.setSystemId(file.toURI().toString());
            return LoadDocument.load(input, 0, null, new ArrayList<LoadError>(), new ArrayList<LoadError>());
        }
    }

    /** Opens file in an App whose configuration has one transform with these parameters. */
    static DocumentView open(File file, String... transformParameters)
        throws Exception
    {
        // The configuration has a single "command" entry: a ProcessCommand wrapping one
        // TransformItem built from the given parameters.
        Configuration config = new Configuration(null);
        config.put("command", new CommandInfo(new CommandInfo.Entry(new ProcessCommand(
            new TransformItem(transformParameters)))));
        return new App().open(load(file), config);
    }

    /** The element at a pointer such as /1/3/2. */
    static Element at(Document doc, String pointer)
    {
        // The first step names the root and is skipped. Each later step is a 1-based index among
        // element children only.
        String[] steps = pointer.substring(1).split("/");
        Element elem = doc.getRootElement();
        for (int i = 1; i < steps.length; ++i)
        {
            int index = Integer.parseInt(steps[i]);
            Node child = elem.getFirstChild();
            // Non-element nodes are skipped without counting, because the instanceof test
            // short-circuits before the decrement. For index 3, the first and second elements
            // bring it to 2 and 1 and are passed, and the third brings it to 0 and is taken. An
            // index past the last element child runs off the end and throws NullPointerException.
            while (!(child instanceof Element) || --index > 0)
                child = child.getNextSibling();
            elem = (Element) child;
        }
        return elem;
    }

    /** Runs task in a new thread (a modal dialog blocks it), returning the thread. */
    static Thread async(Runnable task)
    {
        Thread thread = new Thread(task);
        thread.start();
        return thread;
    }

    /** Waits for a showing window that test accepts. */
    static Window window(Predicate<Window> test)
        throws InterruptedException
    {
        // Checks every 50 ms, 200 times (about 10 seconds). Window.getWindows also returns hidden
        // and disposed windows, hence the isShowing check.
        for (int i = 0; i < 200; ++i)
        {
            for (Window w : Window.getWindows())
            {
                if (w.isShowing() && test.test(w))
                    return w;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no such window");
    }

    /** The components of c of type, in tree order. */
    static <T extends Component> List<T> find(Container c, Class<T> type)
    {
        // Depth first: a component is listed before its descendants, and a matching container's
        // matching descendants are listed too.
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(find((Container) child, type));
        }
        return found;
    }

    /** Runs action on the event thread and waits for it. */
    static void onEDT(Runnable action)
        throws Exception
    {
        // Blocks until the action finishes. It must not be called from the event thread itself.
        SwingUtilities.invokeAndWait(action);
    }

    /** Clicks the button of c whose text is text. */
    static void click(Container c, String text)
        throws Exception
    {
        // Takes the first button in tree order with exactly this text. Clicking OK or Cancel
        // closes the modal dialog, which lets the worker thread return.
        for (AbstractButton b : find(c, AbstractButton.class))
        {
            if (text.equals(b.getText()))
            {
                onEDT(b::doClick);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}

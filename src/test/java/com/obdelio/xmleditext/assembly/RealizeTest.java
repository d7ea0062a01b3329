/*
 * Tests call AppProcessor.realize as the command line does, with arguments, the temporary
 * directory as base, a message collector and the loaded sample assembly. realize returns the file
 * named by the last argument. outline parses that file with a namespace-aware DOM and turns the
 * element tree into a compact string with each xml:base relative to the directory, so the expected
 * strings compare structure and ignore text. The cases are the default first structure, a stored
 * output selection, copying and converting images into a resource path, and the messages of
 * failures.
 */
package com.obdelio.xmleditext.assembly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdelio.util.FileUtil;
import com.obdelio.xmleditapp.cmd.process.ProcessCommandItemException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class RealizeTest
{
    @TempDir
    Path dir;

    /**
     * JUnit creates a new test instance for each test method, so every test starts with an empty
     * collector.
     */
    final TestSupport.Messages messages = new TestSupport.Messages();

    /** Realizes the assembly with args, then the output file out.xml. */
    File realize(File assembly, String... args)
        throws Exception
    {
        AppProcessor.realize(args, dir.toFile(), messages, TestSupport.load(assembly));
        // The output is resolved against dir, so every call must give the output file as its last
        // argument.
        return dir.resolve(args[args.length - 1]).toFile();
    }

    /** The elements of the file, nested, each with its xml:base relative to dir. */
    String outline(File file)
        throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return outline(factory.newDocumentBuilder().parse(file).getDocumentElement());
    }

    String outline(Element elem)
    {
        StringBuilder buf = new StringBuilder(elem.getLocalName());
        // getAttributeNS returns an empty string, not null, when xml:base is absent, so isEmpty is
        // the test for absence.
        String base = elem.getAttributeNS("http://www.w3.org/XML/1998/namespace", "base");
        if (!base.isEmpty())
            buf.append('@').append(base.replace(FileUtil.fileToURL(dir.toFile()).toExternalForm(), ""));
        // "[" goes before the first child element and " " before each later one, and "]" is
        // appended only when the separator became " ", so for example a para with one link child
        // gives "para[link]" and an empty para gives "para".
        String separator = "[";
        for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof Element)
            {
                buf.append(separator).append(outline((Element) child));
                separator = " ";
            }
        }
        return buf.append(separator.equals(" ") ? "]" : "").toString();
    }

    @Test
    void realizesTheFirstStructure()
        throws Exception
    {
        File out = realize(TestSupport.copySample(dir), "out.xml");
        String media = "mediaobject[imageobject[imagedata]]";
        String install = "@topics/install.xml";
        // Elements from install.xml that are placed without a wrapper of their own each carry the
        // xml:base of install.xml.
        assertEquals("book[title preface@topics/intro.xml[title para[link] " + media + "] part[title chapter" + install +
                     "[para section[title para " + media + "]] title" + install + " para" + install + " " +
                     media.replaceFirst("\\[", install + "[") + "]]", outline(out));
        assertTrue(messages.isEmpty(), messages.toString());
    }

    @Test
    void storedSelectedOutputWins()
        throws Exception
    {
        File assembly = TestSupport.copySample(dir);
        // The selection stored for the assembly's URL names the "quick" structure, so it is
        // realized instead of the first one.
        SelectOutput.storeSelectedOutput(FileUtil.fileToURL(assembly), new String[] {"quick", null});
        assertEquals("article[title section@topics/install.xml[title para mediaobject[imageobject[imagedata]]]]",
                     outline(realize(assembly, "out.xml")));
    }

    @Test
    void resourcePathCopiesAndConvertsImages()
        throws Exception
    {
        File assembly = TestSupport.copySample(dir);
        Path install = dir.resolve("topics/install.xml");
        Files.writeString(install, Files.readString(install).replace(
            "</section>", "<para><imagedata fileref=\"../images/\"/></para></section>"));
        Path res = Files.createDirectories(dir.resolve("out/res"));
        // An existing logo.png in res forces the copied logo to the name logo-2.png.
        Files.writeString(res.resolve("logo.png"), "taken");

        // With -imageextensions png the shot image is converted, and its bytes 1 to 3 must read
        // "PNG", as in every PNG file.
        String text = Files.readString(realize(assembly, "-resourcepath", "res", "-imageextensions", "png",
                                               "out/guide.xml").toPath());
        assertTrue(text.contains("fileref=\"res/logo-2.png\"") && text.contains("fileref=\"res/shot.png\"") &&
                   text.contains("fileref=\"../images/\""), text);
        // With a resource path the output carries no xml:base at all.
        assertFalse(text.contains("xml:base"), text);
        assertEquals(-1, Files.mismatch(dir.resolve("images/logo.png"), res.resolve("logo-2.png")));
        assertEquals("PNG", new String(Files.readAllBytes(res.resolve("shot.png")), 1, 3));
        assertTrue(messages.stream().anyMatch(m -> m.startsWith("WARNING") &&
                                              m.contains(Msg.msg("cannotProcessResource", dir.resolve("images")))),
                   messages.toString());
    }

    @Test
    void failuresEndInProcessCommandItemException()
        throws Exception
    {
        File assembly = TestSupport.copySample(dir);
        String cannotProcess = Msg.msg("cannotProcess", assembly.getPath());

        // -check with no output file fails with tooFewArgs followed by the usage text, and the
        // unknown option -x fails the same way.
        assertTrue(failure(assembly, "-check").startsWith(Msg.msg("tooFewArgs") + "\nusage:"));
        assertTrue(failure(assembly, "-struct", "guide", "-x", "out.xml").startsWith(
            Msg.msg("unknownOption", "-x") + "\nusage:"));

        // Deleting a referenced image makes the copy fail, and the exception message ends with the
        // I/O error.
        Files.delete(dir.resolve("images/logo.png"));
        assertEquals(cannotProcess + ":\n" + dir.resolve("images/logo.png") + " (No such file or directory)",
                     failure(assembly, "-resourcepath", "res", "out.xml"));

        Files.writeString(assembly.toPath(), Files.readString(assembly.toPath()).replace("resourceref=\"intro\"", "resourceref=\"none\""));
        messages.clear();
        // An unknown resourceref gives only cannotProcess as the exception message; the detail
        // goes to the messages as an ERROR.
        assertEquals(cannotProcess, failure(assembly, "out.xml"));
        assertTrue(messages.get(0).startsWith("ERROR: ") && messages.get(0).endsWith("Unknown resource \"none\"."),
                   messages.toString());
    }

    String failure(File assembly, String... args)
    {
        return assertThrows(ProcessCommandItemException.class, () -> realize(assembly, args)).getMessage();
    }
}

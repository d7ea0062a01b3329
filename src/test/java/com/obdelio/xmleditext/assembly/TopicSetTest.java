/*
 * Checks the DocumentSet that TopicSetFactory builds from an assembly: its specification URL and
 * its members, which are the topic files the realized assembly pulls in. A selected output stored
 * through SelectOutput changes which modules are realized and so which files are members. When the
 * assembly can no longer be realized, update returns false, the old members are kept, the factory
 * returns null, and each attempt reports the error to the console.
 */
package com.obdelio.xmleditext.assembly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obdelio.util.FileUtil;
import com.obdelio.xmleditapp.docset.DocumentSet;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TopicSetTest
{
    /**
     * JUnit makes a new instance and a new directory for each test method.
     */
    @TempDir
    Path dir;

    final TestSupport.Messages messages = new TestSupport.Messages();

    DocumentSet create(File assembly)
        throws Exception
    {
        return new TopicSetFactory().createDocumentSet(TestSupport.load(assembly), messages);
    }

    /** The member URLs, relative to dir. */
    Set<String> members(DocumentSet set)
    {
        Set<String> members = new TreeSet<String>();
        for (URL url : set.getMemberURLs())
            members.add(url.toExternalForm().replace(FileUtil.fileToURL(dir.toFile()).toExternalForm(), ""));
        return members;
    }

    @Test
    void listsTheTopicFiles()
        throws Exception
    {
        DocumentSet set = create(TestSupport.copySample(dir));
        assertEquals(FileUtil.fileToURL(dir.resolve("assembly.xml").toFile()), set.getSpecificationURL());
        assertEquals(Set.of("topics/install.xml", "topics/intro.xml"), members(set));
    }

    @Test
    void storedSelectedOutputChangesMembers()
        throws Exception
    {
        File assembly = TestSupport.copySample(dir);
        // A null structure keeps the default structure. Format "pdf" adds faq.xml, which the
        // default format does not realize.
        SelectOutput.storeSelectedOutput(FileUtil.fileToURL(assembly), new String[] {null, "pdf"});
        assertEquals(Set.of("topics/faq.xml", "topics/install.xml", "topics/intro.xml"), members(create(assembly)));
    }

    @Test
    void anAssemblyThatCannotBeRealized()
        throws Exception
    {
        File assembly = TestSupport.copySample(dir);
        // Created before the edit, so the set holds the members of the realizable assembly.
        TopicSet set = (TopicSet) create(assembly);
        // Points the faq.xml href at a file that does not exist. Only the "pdf" output, stored
        // next, needs that resource.
        Files.writeString(assembly.toPath(), Files.readString(assembly.toPath()).replace("\"faq.xml", "\"none.xml"));
        SelectOutput.storeSelectedOutput(FileUtil.fileToURL(assembly), new String[] {null, "pdf"});

        assertFalse(set.update(messages));
        assertEquals(Set.of("topics/install.xml", "topics/intro.xml"), members(set));
        assertNull(create(assembly));
        // The same missing-file error is expected twice: once from update and once from the second
        // create.
        String error = "ERROR: " + dir.resolve("topics/none.xml") + " (No such file or directory)";
        assertEquals(List.of(error, error), messages);
    }
}

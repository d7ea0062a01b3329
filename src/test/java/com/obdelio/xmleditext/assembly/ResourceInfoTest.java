/*
 * Tests check how ResourceInfo finds resources by id and by URL, what it refuses as a reference,
 * and that createId gives ids unique in the whole document.
 */
package com.obdelio.xmleditext.assembly;

import static org.junit.jupiter.api.Assertions.*;

import com.obdelio.xml.doc.Document;
import com.obdelio.xml.name.Name;

import java.io.File;
import java.net.URL;

import org.junit.jupiter.api.Test;

class ResourceInfoTest implements Constants
{
    @Test
    void findByIdAndByURL()
        throws Exception
    {
        Document doc = TestSupport.load(EditorFunctionsTest.SAMPLE);
        URL install = new File("src/test/resources/sample/topics/install.xml").toURI().toURL();

        // The id is trimmed before the lookup.
        ResourceInfo info = ResourceInfo.find(" install ", doc);
        assertEquals("install", info.id);
        assertEquals(install, info.url);
        assertSame(TestSupport.at(doc, "/1/1/2"), info.resource);
        // The same file with the "#linux" fragment is a different resource.
        assertEquals("install-linux", ResourceInfo.find(new URL(install, "#linux"), doc).id);

        // "???" and blank values are no reference; an id that a structure carries is no resource.
        TestSupport.at(doc, "/1/1/4").putAttribute(HREF_ATTR, "???");
        // faq's href is now "???", so faq no longer counts as a resource.
        assertNull(ResourceInfo.find("faq", doc));
        assertNull(ResourceInfo.find("???", doc));
        assertNull(ResourceInfo.find("  ", doc));
        assertNull(ResourceInfo.find("guide", doc));
        TestSupport.at(doc, "/1/2/2").putAttribute(RESOURCEREF_ATTR, " ");
        assertNull(ResourceInfo.findReferenced(TestSupport.at(doc, "/1/2/2"), RESOURCEREF_ATTR));
    }

    @Test
    void createIdIsUniqueInTheDocument()
        throws Exception
    {
        Document doc = TestSupport.load(EditorFunctionsTest.SAMPLE);
        URL topics = new File("src/test/resources/sample/topics/").toURI().toURL();

        // intro is taken, so "-2" is appended; once intro-2 is on a structure, "-3" follows, since
        // every xml:id in the document counts. "2nd%20part.xml" gives "_2nd_part": %20 becomes a
        // space, then "_", and a leading underscore is added before the digit.
        assertEquals("intro-2", ResourceInfo.createId(new URL(topics, "intro.xml"), doc));
        TestSupport.at(doc, "/1/2").putAttribute(Name.XML_ID, "intro-2");
        assertEquals("intro-3", ResourceInfo.createId(new URL(topics, "intro.xml"), doc));
        assertEquals("_2nd_part", ResourceInfo.createId(new URL(topics, "2nd%20part.xml"), doc));
    }
}

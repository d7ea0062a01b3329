/*
 * Tests AppXLoader on a sample topic file. Loading is expected to set xml:base on the root and to
 * record each element's source location as NODE_LOCATION user data. Element pointers are added
 * only while LoaderImpl's adding switch is on, and a malformed document must fail with an
 * IOException that names its URL and line. The switch is static state, so the test turns it off in
 * finally to leave other tests unaffected.
 */
package com.obdelio.xmleditext.assembly;

import static org.junit.jupiter.api.Assertions.*;

import com.obdelio.domutil.ConsoleHelper;
import com.obdelio.domutil.LoaderImpl;
import com.obdelio.domutil.NodeLocation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class AppXLoaderTest
{
    /**
     * The sample file read by the first test; the second uses only its URL, as the location of an
     * in-memory document.
     */
    static final URL INSTALL = url("src/test/resources/sample/topics/install.xml");

    static URL url(String path)
    {
        try
        {
            return new File(path).toURI().toURL();
        }
        catch (IOException e)
        {
            throw new AssertionError(e);
        }
    }

    /**
     * The stream is opened from the file path, while the URL is passed separately as the
     * document's location.
     */
    static Document load(AppXLoader loader)
        throws IOException
    {
        try (InputStream in = new FileInputStream(INSTALL.getPath()))
        {
            return loader.load(in, INSTALL);
        }
    }

    @Test
    void loadKeepsLocationsXMLBaseAndPointersWhenAsked()
        throws Exception
    {
        AppXLoader loader = new AppXLoader(new ConsoleHelper(null));
        Element root = load(loader).getDocumentElement();
        Element section = (Element) root.getElementsByTagNameNS("*", "section").item(0);

        assertEquals(INSTALL.toExternalForm(),
                     root.getAttributeNS("http://www.w3.org/XML/1998/namespace", "base"));
        NodeLocation location = (NodeLocation) section.getUserData("NODE_LOCATION");
        assertEquals(INSTALL.toExternalForm(), location.url);
        assertEquals(5, location.line);
        assertNull(location.elementPointer);

        LoaderImpl.setAddingElementPointer(true);
        try
        {
            root = load(loader).getDocumentElement();
        }
        finally
        {
            LoaderImpl.setAddingElementPointer(false);
        }
        section = (Element) root.getElementsByTagNameNS("*", "section").item(0);
        // Pointers count element children from 1: the root is /1, its third element child /1/3,
        // and that element's second element child /1/3/2.
        assertEquals("/1", ((NodeLocation) root.getUserData("NODE_LOCATION")).elementPointer);
        assertEquals("/1/3", ((NodeLocation) section.getUserData("NODE_LOCATION")).elementPointer);
        Element para = (Element) section.getElementsByTagNameNS("*", "para").item(0);
        assertEquals("/1/3/2", ((NodeLocation) para.getUserData("NODE_LOCATION")).elementPointer);
    }

    @Test
    void malformedDocumentThrowsWithItsLocation()
    {
        AppXLoader loader = new AppXLoader(new ConsoleHelper(null));
        IOException e = assertThrows(IOException.class, () -> loader.load(
            new ByteArrayInputStream("<a>\n<b></a>".getBytes()), INSTALL));
        assertTrue(e.getMessage().startsWith(INSTALL + ":2:"), e.getMessage());
    }
}

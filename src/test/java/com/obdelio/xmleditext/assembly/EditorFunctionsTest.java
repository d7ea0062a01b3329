/*
 * Tests load the sample assembly and check three editor helpers against it: the format choices
 * that FormatChoicesFactory offers for outputformat and defaultformat, the text that
 * StyleSheetExtension's attributeValues and resourceDigest build for style rules, and the URI that
 * ResourceInfo.getResourceURI gives for an attribute node. Implementing Constants gives the
 * attribute names without qualification. attribute finds an element's Attribute object by its
 * Name, so it can be wrapped in a NodeIterator.
 */
package com.obdelio.xmleditext.assembly;

import static org.junit.jupiter.api.Assertions.*;

import com.obdelio.guiutil.AutoCompletion;
import com.obdelio.xml.doc.Attribute;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.name.PrefixEntry;
import com.obdelio.xml.xpath.NodeIterator;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.stylesheet.StyleSheet;
import com.obdelio.xmledit.stylesheet.StyleValue;

import java.io.File;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

/** Completion choices, style sheet functions, the XPath function. */
class EditorFunctionsTest implements Constants
{
    /**
     * The relative path resolves against the working directory, so these tests expect to be run
     * from the project root.
     */
    static final File SAMPLE = new File("src/test/resources/sample/assembly.xml");

    @Test
    void formatChoicesAreSortedDistinctAndSplit()
        throws Exception
    {
        Element structure = TestSupport.at(TestSupport.load(SAMPLE), "/1/2");
        FormatChoicesFactory factory = new FormatChoicesFactory();

        // The expected array shows the values sorted, each given once, and multi-value attributes
        // split into single formats.
        AutoCompletion.Choices choices = factory.createChoices(structure, OUTPUTFORMAT_ATTR, false);
        assertArrayEquals(new String[] {"html", "pdf", "print", "web"}, choices.choices);
        assertTrue(factory.createChoices(structure, DEFAULTFORMAT_ATTR, true)
                   instanceof AutoCompletion.MinimalChoices);
    }

    @Test
    void styleFunctionsListAttributesAndDigestResources()
        throws Exception
    {
        Document doc = TestSupport.load(SAMPLE);
        // Only the db prefix is declared, which is why "x|ref" below resolves to nothing.
        StyledViewFactory factory = new StyledViewFactory(new StyleSheet(new PrefixEntry("db", Namespace.DOCBOOK)));
        StyleSheetExtension extension = new StyleSheetExtension(new String[0], factory);
        StyleValue[] none = new StyleValue[0];

        // With no arguments every attribute of the first resource is listed, each as a smaller
        // text and joined by a space string.
        assertEquals("text(\"xml:id=intro\", font-size, smaller) \" \" text(\"href=intro.xml\", font-size, smaller)",
                     extension.attributeValues(none, TestSupport.at(doc, "/1/1/1"), factory).toString());
        // With arguments only the named attributes that the element has are listed; renderas2 is
        // absent, so resourceref is the only text.
        assertEquals("text(\"resourceref=intro\", font-size, smaller)",
                     extension.attributeValues(new StyleValue[] {StyleValue.createIdentifier("resourceref"),
                                                                 StyleValue.createIdentifier("renderas2")},
                                               TestSupport.at(doc, "/1/2/2"), factory).toString());

        // The digest of a module referring to intro is the referenced element's name followed by
        // its title in bold and colour.
        assertEquals("text(\"chapter\", font-size, smaller) \" \" text(\"Introduction\", font-weight, bold, color, #004080)",
                     extension.resourceDigest(none, TestSupport.at(doc, "/1/2/2"), factory).toString());
        // A #fragment names the element whose title is given.
        assertTrue(extension.resourceDigest(none, TestSupport.at(doc, "/1/3/2"), factory).toString()
                   .startsWith("text(\"section\", font-size, smaller) \" \" text(\"On Linux\""));
        // A module without resource, and a name that no prefix resolves, give none.
        assertNull(extension.resourceDigest(none, TestSupport.at(doc, "/1/2/3"), factory));
        assertNull(extension.resourceDigest(new StyleValue[] {StyleValue.createIdentifier("x|ref")},
                                            TestSupport.at(doc, "/1/2/2"), factory));
    }

    @Test
    void resourceURIOfAnAttribute()
        throws Exception
    {
        Document doc = TestSupport.load(SAMPLE);
        Element module = TestSupport.at(doc, "/1/2/3/3");

        // The module's resourceref resolves to the resource's file URL plus its "#linux" fragment.
        assertEquals(new File("src/test/resources/sample/topics/install.xml").toURI().toURL() + "#linux",
                     ResourceInfo.getResourceURI(new NodeIterator(attribute(module, RESOURCEREF_ATTR))));
        // "guide" is not a resource id, and the result is then an empty string, whereas an element
        // node or an empty iterator gives null.
        module.putAttribute(RESOURCEREF_ATTR, "guide");
        assertEquals("", ResourceInfo.getResourceURI(new NodeIterator(attribute(module, RESOURCEREF_ATTR))));
        assertNull(ResourceInfo.getResourceURI(new NodeIterator(module)));
        assertNull(ResourceInfo.getResourceURI(new NodeIterator()));
    }

    static Attribute attribute(Element elem, Name name)
    {
        for (Iterator<Attribute> it = elem.getAttributes(); it.hasNext(); )
        {
            Attribute att = it.next();
            // Names are compared with ==, so this relies on Name.get returning the same instance
            // for the same namespace and local part.
            if (att.name == name)
                return att;
        }
        return null;
    }
}

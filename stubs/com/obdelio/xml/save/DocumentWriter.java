// Stand-in for the editor's document writer: xml:base marking, and saving a document as XML.
package com.obdelio.xml.save;

import com.obdelio.xml.doc.Attribute;
import com.obdelio.xml.doc.Comment;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.ProcessingInstruction;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.name.PrefixEntry;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

public final class DocumentWriter
{
    private static final Name XML_BASE = Name.get(Namespace.XML, "base");

    private DocumentWriter()
    {
    }

    /**
     * Gives xml:base with its source URL to the root element (when onRoot is true) and to each
     * element whose source URL differs from its parent's.
     */
    public static void addXMLBase(Document doc, boolean onRoot)
    {
        Element root = doc.getRootElement();
        if (onRoot && root.getSourceURL() != null)
            root.putAttribute(XML_BASE, root.getSourceURL().toExternalForm());
        addXMLBase(root);
    }

    private static void addXMLBase(Element elem)
    {
        URL url = elem.getSourceURL();
        for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof Element)
            {
                Element childElem = (Element) child;
                URL childURL = childElem.getSourceURL();
                if (childURL != null && !childURL.equals(url))
                    childElem.putAttribute(XML_BASE, childURL.toExternalForm());
                addXMLBase(childElem);
            }
        }
    }

    /** Writes doc as UTF-8 XML to file. */
    public static void save(Document doc, File file)
        throws IOException
    {
        try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()),
                                                 StandardCharsets.UTF_8))
        {
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            write(doc.getRootElement(), out);
            out.write("\n");
        }
    }

    private static void write(Element elem, Writer out)
        throws IOException
    {
        String qName = elem.getName().format(false, elem);
        out.write("<" + qName);
        for (PrefixEntry entry : elem.namespaceDeclarations)
        {
            out.write((entry.prefix.length() == 0) ? " xmlns" : " xmlns:" + entry.prefix);
            out.write("=\"" + escape(entry.namespace.uri) + "\"");
        }
        for (Iterator<Attribute> it = elem.getAttributes(); it.hasNext(); )
        {
            Attribute att = it.next();
            out.write(" " + att.name.format(true, elem) + "=\"" + escape(att.value) + "\"");
        }
        if (elem.getFirstChild() == null)
        {
            out.write("/>");
            return;
        }
        out.write(">");
        for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof Element)
                write((Element) child, out);
            else if (child instanceof Text)
                out.write(escape(((Text) child).getText()));
            else if (child instanceof Comment)
                out.write("<!--" + ((Comment) child).getText() + "-->");
            else if (child instanceof ProcessingInstruction)
                out.write("<?" + ((ProcessingInstruction) child).getTarget() + " " +
                          ((ProcessingInstruction) child).getText() + "?>");
        }
        out.write("</" + qName + ">");
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;");
    }
}

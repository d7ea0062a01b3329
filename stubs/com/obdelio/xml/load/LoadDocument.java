// Stand-in for the editor's document loading: the JDK's namespace-aware SAX parser builds the tree.
package com.obdelio.xml.load;

import com.obdelio.util.Console;
import com.obdelio.xml.doc.Comment;
import com.obdelio.xml.doc.Constants;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.DocumentTypeDeclaration;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.ProcessingInstruction;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.name.PrefixEntry;
import com.obdelio.xml.resolve.XMLCatalogs;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

public final class LoadDocument
{
    private LoadDocument()
    {
    }

    /**
     * Loads a document; each element keeps its source URL and its line and column. Errors and
     * warnings go to the lists (options and console are not used here); a fatal error throws.
     */
    public static Document load(InputSource input, int options, Console console,
                                List<LoadError> errors, List<LoadError> warnings)
        throws IOException, SAXException
    {
        Builder builder = new Builder(errors, warnings);
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(builder);
            reader.setErrorHandler(builder);
            reader.setEntityResolver(XMLCatalogs.getEntityResolver());
            reader.setProperty("http://xml.org/sax/properties/lexical-handler", builder);
            reader.parse(input);
        }
        catch (ParserConfigurationException e)
        {
            throw new SAXException(e);
        }

        URL url = null;
        if (input.getSystemId() != null)
            url = new URL(input.getSystemId());
        return new Document(builder.docTypeDecl, builder.root, url);
    }

    private static final class Builder extends DefaultHandler2
    {
        private final List<LoadError> errors;
        private final List<LoadError> warnings;
        private final ArrayList<PrefixEntry> prefixes = new ArrayList<PrefixEntry>();
        private final StringBuilder text = new StringBuilder();
        private Locator locator;
        private Element current;
        Element root;
        DocumentTypeDeclaration docTypeDecl;

        Builder(List<LoadError> errors, List<LoadError> warnings)
        {
            this.errors = errors;
            this.warnings = warnings;
        }

        public void setDocumentLocator(Locator locator)
        {
            this.locator = locator;
        }

        public void startDTD(String name, String publicId, String systemId)
        {
            docTypeDecl = new DocumentTypeDeclaration(name, publicId, systemId);
        }

        public void startPrefixMapping(String prefix, String uri)
        {
            prefixes.add(new PrefixEntry(prefix, Namespace.get(uri)));
        }

        public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException
        {
            flushText();
            Element elem = new Element(Name.get(Namespace.get(uri), localName));
            elem.namespaceDeclarations = prefixes.toArray(new PrefixEntry[0]);
            prefixes.clear();
            for (int i = 0; i < atts.getLength(); ++i)
                elem.putAttribute(Name.get(Namespace.get(atts.getURI(i)), atts.getLocalName(i)),
                                  atts.getValue(i));
            if (locator != null)
            {
                try
                {
                    if (locator.getSystemId() != null)
                        elem.sourceURL = new URL(locator.getSystemId());
                }
                catch (MalformedURLException e)
                {
                    throw new SAXException(e);
                }
                elem.putProperty(Constants.LINE_COLUMN_PROPERTY,
                                 new int[] {locator.getLineNumber(), locator.getColumnNumber()});
            }
            if (current == null)
                root = elem;
            else
                current.appendChild(elem);
            current = elem;
        }

        public void endElement(String uri, String localName, String qName)
        {
            flushText();
            current = current.getParentElement();
        }

        public void characters(char[] ch, int start, int length)
        {
            if (current != null)
                text.append(ch, start, length);
        }

        public void ignorableWhitespace(char[] ch, int start, int length)
        {
            characters(ch, start, length);
        }

        private void flushText()
        {
            if (text.length() > 0)
            {
                current.appendChild(new Text(text.toString()));
                text.setLength(0);
            }
        }

        public void comment(char[] ch, int start, int length)
        {
            if (current != null)
            {
                flushText();
                current.appendChild(new Comment(new String(ch, start, length)));
            }
        }

        public void processingInstruction(String target, String data)
        {
            if (current != null)
            {
                flushText();
                current.appendChild(new ProcessingInstruction(target, data));
            }
        }

        public void warning(SAXParseException e)
        {
            warnings.add(new LoadErrorImpl(e));
        }

        public void error(SAXParseException e)
        {
            errors.add(new LoadErrorImpl(e));
        }

        public void fatalError(SAXParseException e)
            throws SAXException
        {
            throw e;
        }
    }
}

// Stand-in for the maker's DOM utilities: a Loader over the JDK's DocumentBuilder.
package com.obdelio.domutil;

import com.obdelio.util.Console;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class LoaderImpl implements Loader
{
    private static volatile boolean addingElementPointer;

    private final boolean validating;
    private ConsoleHelper console;
    private EntityResolver entityResolver;

    public LoaderImpl(boolean validating, ConsoleHelper console)
    {
        this.validating = validating;
        this.console = console;
    }

    /** Whether loaders give each element its element pointer (in its NODE_LOCATION). */
    public static void setAddingElementPointer(boolean adding)
    {
        addingElementPointer = adding;
    }

    public static boolean isAddingElementPointer()
    {
        return addingElementPointer;
    }

    public void setConsole(Console console)
    {
        this.console = (console instanceof ConsoleHelper) ? (ConsoleHelper) console
            : new ConsoleHelper(console);
    }

    public ConsoleHelper getConsole()
    {
        return console;
    }

    public void setEntityResolver(EntityResolver entityResolver)
    {
        this.entityResolver = entityResolver;
    }

    public EntityResolver getEntityResolver()
    {
        return entityResolver;
    }

    public Document load(File file)
        throws IOException
    {
        try (InputStream in = new FileInputStream(file))
        {
            return load(in, file.getAbsoluteFile().toURI().toURL());
        }
    }

    public Document load(InputStream in, URL documentURL)
        throws IOException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(validating);
            DocumentBuilder builder = factory.newDocumentBuilder();
            if (entityResolver != null)
                builder.setEntityResolver(entityResolver);
            builder.setErrorHandler(new ErrorHandler()
            {
                public void warning(SAXParseException e)
                {
                    console.warning(e.getMessage());
                }

                public void error(SAXParseException e)
                {
                    console.error(e.getMessage());
                }

                public void fatalError(SAXParseException e)
                    throws SAXException
                {
                    throw e;
                }
            });

            InputSource input = new InputSource(in);
            if (documentURL != null)
                input.setSystemId(documentURL.toExternalForm());
            Document doc = builder.parse(input);
            if (documentURL != null)
                doc.setDocumentURI(documentURL.toExternalForm());
            return doc;
        }
        catch (ParserConfigurationException | SAXException e)
        {
            String where = (documentURL == null) ? "" : documentURL + ": ";
            throw new IOException(where + e.getMessage(), e);
        }
    }
}

// Stand-in for the maker's DOM utilities: what loads a W3C DOM document.
package com.obdelio.domutil;

import com.obdelio.util.Console;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;

public interface Loader
{
    void setConsole(Console console);

    ConsoleHelper getConsole();

    void setEntityResolver(EntityResolver entityResolver);

    EntityResolver getEntityResolver();

    Document load(InputStream in, URL documentURL)
        throws IOException;
}

// Stand-in for the maker's DOM utilities: how documents resolve entities and URIs.
package com.obdelio.domutil;

import javax.xml.transform.URIResolver;

import org.xml.sax.EntityResolver;

public interface Resolver
{
    EntityResolver getEntityResolver();

    URIResolver getURIResolver();

    /** The URI that uri is mapped to, or null. */
    String resolveURI(String uri);
}

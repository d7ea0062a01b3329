/*
 * Implements Resolver by returning XMLCatalogs' entity and URI resolvers and by passing URI
 * resolution straight to XMLCatalogs.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.domutil.Resolver;
import com.obdelio.xml.resolve.XMLCatalogs;

import javax.xml.transform.URIResolver;

import org.xml.sax.EntityResolver;

/**
   Resolver implementation which delegates to XMLCatalogs.
*/
final class AppResolver implements Resolver
{
    public EntityResolver getEntityResolver()
    {
        return XMLCatalogs.getEntityResolver();
    }

    public URIResolver getURIResolver()
    {
        return XMLCatalogs.getURIResolver();
    }

    public String resolveURI(String relativeURI)
    {
        return XMLCatalogs.resolveURI(relativeURI);
    }
}

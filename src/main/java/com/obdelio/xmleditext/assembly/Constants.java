/*
 * Package-private constants: the DocBook assembly element names, the attribute names used on those
 * elements, and a prefix table that binds "db" to the DocBook namespace.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.name.PrefixEntry;

interface Constants
{
    // Element names.

    static final Name ASSEMBLY_ELEM = 
            Name.get(Namespace.DOCBOOK, "assembly");
    static final Name MODULE_ELEM = 
        Name.get(Namespace.DOCBOOK, "module");
    static final Name RESOURCE_ELEM = 
        Name.get(Namespace.DOCBOOK, "resource");
    static final Name RESOURCES_ELEM = 
        Name.get(Namespace.DOCBOOK, "resources");
    static final Name STRUCTURE_ELEM = 
        Name.get(Namespace.DOCBOOK, "structure");
    static final Name TITLE_ELEM = 
        Name.get(Namespace.DOCBOOK, "title");
    
    /**
     * Names for the relationships part of an assembly: the container, each relationship, and its
     * association and instance children.
     */
    static final Name RELATIONSHIPS_ELEM =
        Name.get(Namespace.DOCBOOK, "relationships");
    static final Name RELATIONSHIP_ELEM =
        Name.get(Namespace.DOCBOOK, "relationship");
    static final Name ASSOCIATION_ELEM =
        Name.get(Namespace.DOCBOOK, "association");
    static final Name INSTANCE_ELEM =
        Name.get(Namespace.DOCBOOK, "instance");
    
    static final Name TRANSFORMS_ELEM = 
        Name.get(Namespace.DOCBOOK, "transforms");

    // Attribute names.

    static final Name CONTENTONLY_ATTR = 
        Name.get(Namespace.NONE, "contentonly");
    /**
     * Attribute names use Namespace.NONE, so they match unprefixed attributes on these elements.
     */
    static final Name DEFAULTFORMAT_ATTR = 
        Name.get(Namespace.NONE, "defaultformat");
    static final Name GRAMMAR_ATTR = 
        Name.get(Namespace.NONE, "grammar");
    static final Name HREF_ATTR = 
        Name.get(Namespace.NONE, "href");
    static final Name OMITTITLES_ATTR =
        Name.get(Namespace.NONE, "omittitles");
    static final Name OUTPUTFORMAT_ATTR = 
        Name.get(Namespace.NONE, "outputformat");
    static final Name RENDERAS_ATTR =
        Name.get(Namespace.NONE, "renderas");
    static final Name RESOURCEREF_ATTR =
        Name.get(Namespace.NONE, "resourceref");
    static final Name TYPE_ATTR = 
        Name.get(Namespace.NONE, "type");

    /**
     * linkend and linking are also in no namespace.
     */
    static final Name LINKEND_ATTR = 
        Name.get(Namespace.NONE, "linkend");
    static final Name LINKING_ATTR =
        Name.get(Namespace.NONE, "linking");

    /**
     * A single entry mapping the prefix "db" to Namespace.DOCBOOK.
     */
    static final PrefixEntry[] DOCBOOK_PREFIXES = new PrefixEntry[] {
        new PrefixEntry("db", Namespace.DOCBOOK),
    };
}

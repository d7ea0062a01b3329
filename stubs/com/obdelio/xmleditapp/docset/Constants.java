// Stand-in for the editor's document set property name.
package com.obdelio.xmleditapp.docset;

public interface Constants
{
    /** The document property holding a master document's DocumentSet. */
    static final String DOCUMENT_SET_PROPERTY = "DOCUMENT_SET";
}

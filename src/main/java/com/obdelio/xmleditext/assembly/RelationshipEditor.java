package com.obdelio.xmleditext.assembly;

import com.obdelio.assembly.Relationship;
import com.obdelio.xml.doc.Element;

import java.awt.Component;

/** TODO(issue 8). */
final class RelationshipEditor
{
    public RelationshipEditor(Component parent, String title)
    {
    }

    public Relationship editRelationship(Relationship relationship, Element assembly)
    {
        return null;
    }
}

/*
 * Style sheet functions for the styled view. attributeValues renders attributes as a list of small
 * "name=value" texts separated by spaces, and resourceDigest shows the element name and bold title
 * of the document a resource reference points to, using ResourceInfo.findReferenced and getTitle.
 * The constructor registers the DocBook attributes filterin, filterout and output as dependencies
 * with the factory. Both functions build their result by appending to the list of one StyleValue
 * through functionArgument.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.util.ArrayUtil;
import com.obdelio.xml.doc.Attribute;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.stylesheet.StyleValue;

import java.util.Iterator;

public final class StyleSheetExtension implements Constants
{
    public StyleSheetExtension(
        String[] attrNames, StyledViewFactory factory)
    {
        String[] extAttrs = {"filterin", "filterout", "output"};

        for(String ea : extAttrs)
            factory.addDependency(Namespace.DOCBOOK, ea, null, null);
    }

    /**
     * Returns the given attributes (all attributes if none are given)
     * as a list of small "name=value" texts.
     */
    public StyleValue attributeValues(
        StyleValue[] names, Node node, StyledViewFactory factory)
    {
        Element elem = (Element)node;
        StyleValue value = StyleValue.createList(new StyleValue[0]);

        // With no arguments, every attribute of the element is listed in the order getAttributes
        // returns them.
        if(names.length == 0)
        {
            for(Iterator<Attribute> it=elem.getAttributes(); it.hasNext(); )
            {
                Attribute attr = it.next();

                attributeValue(elem, attr.name, attr.value, value);
            }
        }
        else
        {
            for(StyleValue nameValue : names)
            {
                // Each argument is evaluated to an attribute name against the factory's style
                // sheet. Names that do not resolve and attributes absent from the element are
                // skipped.
                Name name = nameValue.nameValue(
                    elem, factory.getStyleSheet());
                if(name == null)
                    continue;

                String attr = elem.getAttribute(name);
                if(attr == null)
                    continue;

                attributeValue(elem, name, attr, value);
            }
        }

        return value;
    }

    private static void attributeValue(
        Element elem, Name name, String value, StyleValue out)
    {
        // A " " separator goes before every item except the first. For example, os="linux" and
        // arch="x86" give text("os=linux", font-size, smaller), " ", text("arch=x86", font-size,
        // smaller).
        if(out.list != null && out.list.length > 0)
            functionArgument(out, string(" "));

        StringBuilder buf = new StringBuilder();
        buf.append(name.format(true, elem)).append('=').append(value);

        functionArgument(out, function("text", string(buf.toString()),
            identifier("font-size"), identifier("smaller")));
    }

    private static void functionArgument(StyleValue funcCall, StyleValue arg)
    {
        // Works for lists and function calls alike: it creates the argument array when it is null
        // or empty, and otherwise appends to it.
        if(funcCall.list == null || funcCall.list.length == 0)
            funcCall.list = new StyleValue[] {arg};
        else
            funcCall.list = (StyleValue[])ArrayUtil.append(funcCall.list, arg);
    }

    private static StyleValue function(String name, StyleValue... args)
    {
        return StyleValue.createFunction(name, args);
    }

    private static StyleValue string(String str)
    {
        return StyleValue.createString(str);
    }

    private static StyleValue identifier(String str)
    {
        return StyleValue.createIdentifier(str);
    }

    /**
     * Returns the element name and title of the document referenced
     * through a resource, or null if not found.
     */
    public StyleValue resourceDigest(
        StyleValue[] names, Node node, StyledViewFactory factory)
    {
        Element elem = (Element)node;

        // Defaults to RESOURCEREF_ATTR. A first argument overrides it, and null is returned if
        // that argument does not evaluate to a name.
        Name resourceref = RESOURCEREF_ATTR;

        if(names.length > 0)
        {
            resourceref = names[0].nameValue(elem, factory.getStyleSheet());
            if(resourceref == null)
                return null;
        }

        ResourceInfo info = ResourceInfo.findReferenced(elem, resourceref);
        // Returns null when the id resolves to no resource or the referenced document's title
        // cannot be read. getTitle loads that document through DocumentCache on each call.
        if(info == null || !ResourceInfo.getTitle(info))
            return null;

        StyleValue out = StyleValue.createList(new StyleValue[0]);
        // Produces the element name in smaller type, a space, and the title in bold #004080, for
        // example chapter followed by the chapter's title.
        functionArgument(out, function("text", string(info.documentName.localPart),
            identifier("font-size"), identifier("smaller")));
        functionArgument(out, string(" "));
        functionArgument(out, function("text", string(info.documentTitle),
            identifier("font-weight"), identifier("bold"),
            identifier("color"), identifier("#004080")));

        return out;
    }
}

/*
 * Inserts a new module before, after or inside a selected module, or edits the attributes of a
 * selected module or structure. prepare parses the command string: a prefix selects the operation
 * and the rest is an optional href. It also checks that the element to be changed is editable.
 * doExecute fills an Info, either blank or read from the element, applies the href through
 * useHrefParameter and runs EditModuleDialog. The private doExecute then declares a new resource
 * when needed and creates or updates the module inside a single document edit and mark group. The
 * fields set by prepare are read by doExecute, so prepare must run first.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.guiutil.Alert;
import com.obdelio.util.URLUtil;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.XNode;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.xpath.XPathUtil;
import com.obdelio.xmledit.cmd.RecordableCommand;
import com.obdelio.xmledit.edit.MarkManager;
import com.obdelio.xmledit.view.DocumentView;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Command for editing an existing &lt;module&gt; or &lt;structure&gt; element.
 * Also command for inserting a new &lt;module&gt; element before or after an
 * existing &lt;module&gt; element or into an existing &lt;module&gt;
 * element.
 */
public final class InsertOrEditModule extends RecordableCommand
    implements Constants
{
    // Op ------------------------------------------------------------------

    private static enum Op {
        INSERT_BEFORE, INSERT_INTO, INSERT_AFTER, EDIT;

        /**
         * Only EDIT distinguishes structures; the insert labels always name module, because
         * prepare refuses inserts on a structure.
         */
        public String getLabel(boolean isStructure)
        {
            switch(this) {
            case INSERT_BEFORE:
                return Msg.msg("insertElementBefore", "module");
            case INSERT_AFTER:
                return Msg.msg("insertElementAfter", "module");
            case INSERT_INTO:
                return Msg.msg("insertElementInto", "module");
            default:
                return Msg.msg("editElement", (isStructure ? "structure" :
                                               "module"));
            }
        }
    }

    // -----------------------------------------------------------------------

    // instance data

    private Element moduleOrStruct;
    /**
     * isStructure, op and href are set by prepare for the following doExecute.
     */
    private boolean isStructure;
    private Op op;
    private String href;

    public boolean prepare(DocumentView view, String command,
                           int modifiers, int repeat)
    {
        // The selected element itself must be a module or structure; ancestors are not searched.
        moduleOrStruct = view.getSelectedElement(false);
        if (moduleOrStruct == null) {
            return false;
        }

        Name name = moduleOrStruct.getName();
        if (name == MODULE_ELEM) {
            isStructure = false;
        } else if (name == STRUCTURE_ELEM) {
            isStructure = true;
        } else {
            moduleOrStruct = null;
            return false;
        }

        op = null;
        href = null;
        // A null command defaults to edit.
        if (command == null) {
            command = "edit";
        }

        // Each substring index equals the prefix length. For example, "insertBefore" is 12
        // characters, so "insertBefore ch1.xml" yields href "ch1.xml". An unrecognized command
        // leaves op null, and prepare then returns false.
        if (command.startsWith("insertBefore")) {
            op = Op.INSERT_BEFORE;
            href = command.substring(12).trim();
        } else if (command.startsWith("insertInto")) {
            op = Op.INSERT_INTO;
            href = command.substring(10).trim();
        } else if (command.startsWith("insertAfter")) {
            op = Op.INSERT_AFTER;
            href = command.substring(11).trim();
        } else if (command.startsWith("edit")) {
            op = Op.EDIT;
            href = command.substring(4).trim();
        }

        Element destination = null;

        // A structure allows only EDIT. Inserting before or after changes the parent, so the
        // parent must be editable. Inserting into or editing changes the element itself.
        if (op != null && (op == Op.EDIT || !isStructure)) {
            switch (op) {
                case INSERT_BEFORE:
                case INSERT_AFTER:
                    destination = moduleOrStruct.getParentElement();
                    break;
                case INSERT_INTO:
                case EDIT:
                    destination = moduleOrStruct;
                    break;
                default:
                    break;
            }
        }

        // moduleOrStruct is cleared on failure so it does not survive into a later run.
        if (destination == null || !destination.isEditable()) {
            moduleOrStruct = null;
            return false;
        }

        return true;
    }

    protected Object doExecute(DocumentView view, String command,
                               int modifiers, int repeat)
    {
        EditModuleDialog.Info info;

        // Inserts start from a blank Info; an edit starts from the element's current attributes.
        switch (op) {
            case INSERT_BEFORE:
            case INSERT_AFTER:
            case INSERT_INTO:
                info = new EditModuleDialog.Info();
                break;
            default:
                info = EditModuleDialog.Info.fromElement(moduleOrStruct);
                break;
        }

        Document document = view.getDocument();

        // The href is applied before the dialog opens so the dialog shows it. It is then cleared
        // so it is not reused.
        useHrefParameter(href, document, info);
        href = null;

        EditModuleDialog dialog = new EditModuleDialog(view.getPanel(),
                                                       op.getLabel(isStructure),
                                                       isStructure);
        // A null result from the dialog fails the command before anything in the document changes.
        info = dialog.editModule(info, view);
        if (info == null) {
            return EXECUTION_FAILED;
        }

        Object result = doExecute(view, info);
        moduleOrStruct = null;
        return result;
    }

    // We have to handle the situation where the href parameter points to a
    // resource which is already declared in the enclosing assembly.

    private static void useHrefParameter(String href, Document document,
                                         EditModuleDialog.Info info)
    {
        // The href is resolved against the document's source URL. A malformed or empty href leaves
        // info unchanged.
        URL url = null;

        if (href != null && href.length() > 0) {
            try {
                url = URLUtil.createURL(document.getSourceURL(), href);
            } catch (MalformedURLException muex) {}
        }

        // An undeclared URL gets a new id and is kept in newResourceURL to be declared later. A
        // URL already declared under a different id switches resourceRef to that id. In both cases
        // the title, content and renderAs options are reset. If the URL is already the current
        // reference, info is kept as is.
        if (url != null) {
            ResourceInfo resourceInfo = ResourceInfo.find(url, document);
            if (resourceInfo == null) {
                info.resourceRef = ResourceInfo.createId(url, document);
                info.omitTitles = false;
                info.contentOnly = false;
                info.newResourceURL = url;
                info.renderAs = null;
            } else {
                if (!resourceInfo.id.equals(info.resourceRef)) {
                    info.resourceRef = resourceInfo.id;
                    info.omitTitles = false;
                    info.contentOnly = false;
                    info.newResourceURL = null;
                    info.renderAs = null;
                }
            }
        }
    }

    // info.resourceRef expected non-null
    private Object doExecute(DocumentView view, EditModuleDialog.Info info)
    {
        Document document = view.getDocument(); // For edit
        Element resources = null;

        // When info.newResourceURL != null a new <resource> having
        // xml:id="info.resourceRef" must be declared into *editable*
        // <resources>.

        if (info.newResourceURL != null) {
            // The resources element is looked up before any edit starts. If none is usable, the
            // command shows an error and fails without modifying the document.
            resources = findEditableResources(document);
            if (resources == null) {
                Alert.showError(
                    view.getPanel(),
                    Msg.msg("cannotDeclareResource",
                            URLUtil.toLabel(info.newResourceURL),
                            info.resourceRef,
                            "assembly",
                            "resources"));

                return EXECUTION_FAILED;
            }
        }

        MarkManager markManager = view.getMarkManager();
        markManager.beginMark();

        document.beginEdit();

        // The resource declaration happens inside the same edit as the module change.
        if (info.newResourceURL != null) {
            declareResource(info, resources);
        }

        Element module;

        switch(op) {
            case INSERT_BEFORE:
            case INSERT_AFTER:
            case INSERT_INTO:
                module = createModule(info, document);

                switch(op) {
                    case INSERT_BEFORE:
                        // Inserting before the next sibling places the new module immediately
                        // after moduleOrStruct.
                        moduleOrStruct.getParent().insertChild(moduleOrStruct, module);
                        break;
                    case INSERT_AFTER:
                        moduleOrStruct.getParent().insertChild(moduleOrStruct.getNextSibling(), module);
                        break;
                    case INSERT_INTO:
                        moduleOrStruct.appendChild(module);
                        break;
                    default:
                        break;
                }

                break;
            default:
                // EDIT updates the selected element in place, which is the only path that can
                // touch a structure.
                module = moduleOrStruct;
                setModuleAttributes(module, info, document);
                break;
        }

        document.endEdit();

        // -----------------------------------------------------------------

        view.describeUndo(op.getLabel(isStructure));

        markManager.remove("SELECTED2");
        markManager.remove("MARK");
        // The new or edited element becomes the selection, and the secondary marks are removed.
        markManager.set("SELECTED", module);
        markManager.endMark();

        return null;
    }

    /**
     * Evaluates //db:resources and scans the result from its end. It returns the last editable
     * element that lacks the grammar attribute. Any XPath exception is swallowed, leaving null,
     * which the caller reports as an error.
     */
    private static Element findEditableResources(Document document)
    {
        XNode[] resourcesList = null;

        try {
            resourcesList = XPathUtil.evalAsNodeSet("//db:resources",
                                                    DOCBOOK_PREFIXES,
                                                    document, null);
        } catch (Exception ignored) {}

        if (resourcesList != null) {
            for (int i = resourcesList.length - 1; i >= 0; --i) {
                Element resources = (Element) resourcesList[i];
                if (resources.isEditable() &&
                    !resources.hasAttribute(GRAMMAR_ATTR)) {
                    return resources;
                }
            }
        }

        return null;
    }

    private static void declareResource(EditModuleDialog.Info info,
                                        Element resources)
    {
        // The new resource's xml:id is the reference the module will use. Its href is relative to
        // the resources element's base URL when that is known, otherwise the absolute external
        // form of the URL.
        Element resource = new Element(RESOURCE_ELEM);
        resource.putAttribute(Name.XML_ID, info.resourceRef);

        URL baseURL = resources.getBaseURL();
        String href;
        if (baseURL != null) {
            href = URLUtil.getRawRelativePath(info.newResourceURL, baseURL);
        } else {
            href = info.newResourceURL.toExternalForm();
        }

        resource.putAttribute(HREF_ATTR, href);

        resources.appendChild(resource);
    }

    private static Element createModule(EditModuleDialog.Info info,
                                        Document document)
    {
        Element module = new Element(MODULE_ELEM);
        setModuleAttributes(module, info, document);

        return module;
    }

    /**
     * contentOnly takes precedence over omitTitles, so at most one of the two attributes is
     * present, and false values remove both. renderAs is formatted against the document.
     * defaultFormat is written or removed only on structure elements, which only the EDIT path
     * passes in.
     */
    private static void setModuleAttributes(Element module,
                                            EditModuleDialog.Info info,
                                            Document document)
    {
        if (info.resourceRef == null) { // Paranoia
            module.removeAttribute(RESOURCEREF_ATTR);
        } else {
            module.putAttribute(RESOURCEREF_ATTR, info.resourceRef);
        }

        if (info.contentOnly) {
            module.putAttribute(CONTENTONLY_ATTR, "true");
            module.removeAttribute(OMITTITLES_ATTR);
        } else if (info.omitTitles) {
            module.removeAttribute(CONTENTONLY_ATTR);
            module.putAttribute(OMITTITLES_ATTR, "true");
        } else {
            module.removeAttribute(CONTENTONLY_ATTR);
            module.removeAttribute(OMITTITLES_ATTR);
        }

        if (info.renderAs == null) {
            module.removeAttribute(RENDERAS_ATTR);
        } else {
            module.putAttribute(RENDERAS_ATTR,
                                info.renderAs.format(false, document));
        }

        if (module.getName() == STRUCTURE_ELEM) {
            if (info.defaultFormat == null) {
                module.removeAttribute(DEFAULTFORMAT_ATTR);
            } else {
                module.putAttribute(DEFAULTFORMAT_ATTR, info.defaultFormat);
            }
        }
    }
}

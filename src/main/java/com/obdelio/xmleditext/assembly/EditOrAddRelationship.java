/*
 * Lets the user edit, delete or add a relationship element inside an assembly document. prepare
 * walks up from the selection, remembers the relationship, relationships and assembly ancestors,
 * and decides whether an editable destination exists. doExecute reads those fields, so prepare
 * must run first. doExecute turns the existing element into a Relationship with parseRelationship
 * and hands it to RelationshipEditor. It then builds a replacement with createRelationship and
 * replaces, removes or inserts elements between document.beginEdit and endEdit, inside a single
 * mark group. findFirstChild and findLastChild locate named children, both to clean up after a
 * delete and to place a new relationships element.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.assembly.Instance;
import com.obdelio.assembly.Linking;
import com.obdelio.assembly.Relationship;
import com.obdelio.util.XMLText;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.name.Name;
import com.obdelio.xmledit.cmd.RecordableCommand;
import com.obdelio.xmledit.edit.MarkManager;
import com.obdelio.xmledit.view.DocumentView;

import javax.swing.SwingUtilities;

/**
 * Command for editing an existing &lt;relationship&gt; element or adding a new
 * one as a child of &lt;relationships&gt;.
 */
public final class EditOrAddRelationship extends RecordableCommand
    implements Constants
{
    /**
     * These three fields are set by prepare and read by doExecute. doExecute may reassign
     * editedRelationships: it becomes null after an emptied relationships element is removed, or
     * points to a found or newly created one when adding.
     */
    private Element editedAssembly;
    private Element editedRelationships;
    private Element editedRelationship;

    public boolean prepare(DocumentView view, String command,
                           int modifiers, int repeat)
    {
        // Reset first so that elements found during an earlier invocation cannot leak into this
        // one.
        editedRelationship = null;
        editedRelationships = null;
        editedAssembly = null;

        // Each match overwrites the field as the loop climbs toward the root, so every field ends
        // up holding the outermost ancestor-or-self with that name.
        for (Element e = view.getSelectedElement(true); e != null;
             e = e.getParentElement()) {
            Name name = e.getName();

            if (name == RELATIONSHIP_ELEM) {
                editedRelationship = e;
            } else if (name == RELATIONSHIPS_ELEM) {
                editedRelationships = e;
            } else if (name == ASSEMBLY_ELEM) {
                editedAssembly = e;
            }
        }

        Element destination = null;

        // There are three cases. Editing needs the exact chain relationship, then relationships,
        // then assembly, each the direct parent of the one before. A selection inside
        // relationships adds a new relationship there. Otherwise a new one may only be added under
        // a root assembly.
        if (editedRelationship != null) {
            if (editedRelationships != null &&
                editedRelationships == editedRelationship.getParent() &&
                editedAssembly != null &&
                editedAssembly == editedRelationships.getParent()) {

                destination = editedRelationships;
            }
        } else if (editedRelationships != null) {
            if (editedAssembly != null &&
                editedAssembly == editedRelationships.getParent()) {

                destination = editedRelationships;
            }
        } else {
            // A null parent element means this assembly is the document's root element.
            if (editedAssembly != null && editedAssembly.getParentElement() ==
                null) { // Likely an editable <assembly> element.

                destination = editedAssembly;
            }
        }

        // Only the element that will actually be modified has to be editable; the others only
        // locate it.
        return (destination != null && destination.isEditable());
    }

    protected Object doExecute(DocumentView view, String command,
                               int modifiers, int repeat)
    {
        String title;
        Relationship relationship;

        // An existing relationship is parsed so the editor starts from its current values; when
        // adding, the editor receives null.
        if (editedRelationship != null) {
            title = Msg.msg("editElement", RELATIONSHIP_ELEM.localPart);
            relationship = parseRelationship(editedRelationship);
        } else {
            title = Msg.msg("addElement", RELATIONSHIP_ELEM.localPart);
            relationship = null;
        }

        RelationshipEditor editor = new RelationshipEditor(view.getPanel(), title);
        Relationship newRelationship = editor.editRelationship(relationship, editedAssembly);

        // A null result, or one equal to the parsed original, is treated as failure, so the
        // document is left untouched and no undo entry is described.
        if (newRelationship == null || newRelationship.equals(relationship)) {
            return EXECUTION_FAILED;
        } else {
            // Check if we're deleting an already existing <relationship>
            // element.
            boolean deleteAction = newRelationship.instances.length == 0;

            // A result with no instances means delete. When adding there is no existing element to
            // delete, so the command fails.
            if (deleteAction && editedRelationship == null) {
                return EXECUTION_FAILED;
            }

            Element newElem = null;

            // newElem stays null for a delete, which later makes the selection fall back to the
            // relationships or assembly element.
            if (deleteAction == false) {
                newElem = createRelationship(newRelationship);
            }
            // else: Nothing to create.

            MarkManager markManager = view.getMarkManager();
            // Mark changes are grouped between beginMark and endMark, and tree changes between
            // beginEdit and endEdit, so the whole operation is described once by describeUndo.
            markManager.beginMark();

            Document document = view.getDocument(); // For edit
            document.beginEdit();

            if (editedRelationship != null) {
                if (deleteAction == false) {
                    // Replace editedRelationship by newElem within
                    // editedRelationships.

                    editedRelationships.replaceChild(editedRelationship,
                                                     newElem);
                } else {
                    // Delete editedRelationship from editedRelationships.
                    editedRelationships.removeChild(editedRelationship);

                    // A <relationships> element left without any
                    // <relationship> and <instance> elements is removed too.

                    Element child = findFirstChild(editedRelationships,
                                                   RELATIONSHIP_ELEM);
                    // Any remaining relationship or instance child keeps the relationships
                    // element. Other children, such as text, do not keep it.
                    if (child == null) {
                        child = findFirstChild(editedRelationships,
                                               INSTANCE_ELEM);
                    }

                    if (child == null) {
                        // Now delete editedRelationships as well.
                        editedAssembly.removeChild(editedRelationships);
                        // Nulling the field makes the later selection fall back to editedAssembly,
                        // since the removed element is no longer in the tree.
                        editedRelationships = null;
                    }
                }
            } else {
                // Adding: the case is chosen by what prepare found. A selected relationships
                // element wins; otherwise only the root assembly case reaches here.
                if (editedRelationships != null) {
                    // Append newElem to editedRelationships.
                    editedRelationships.appendChild(newElem);
                } else if (editedAssembly != null) {
                    // Likely an editable <assembly> element.
                    // Try appending newElem to the last <relationships> which
                    // might or might not be editable -- it will not be modified
                    // if not editable.

                    editedRelationships = findLastChild(editedAssembly,
                                                        RELATIONSHIPS_ELEM);
                    // Reuse the last existing relationships element when there is one, otherwise
                    // create a new one holding newElem.
                    if (editedRelationships != null) {
                        editedRelationships.appendChild(newElem);
                    } else {
                        editedRelationships = new Element(RELATIONSHIPS_ELEM);
                        editedRelationships.appendChild(newElem);

                        // Insert editedRelationships before the first
                        // <transforms> if any, otherwise at the end.
                        Element next = findFirstChild(editedAssembly,
                                                      TRANSFORMS_ELEM);

                        editedAssembly.insertChild(next,
                                                   editedRelationships);
                    }
                }
            }

            document.endEdit();

            // -----------------------------------------------------------------

            view.describeUndo(title);

            markManager.remove("SELECTED2");
            markManager.remove("MARK");

            // Selection priority is the new element, then the surviving relationships element,
            // then the assembly. For example, deleting the only relationship of a relationships
            // element selects the assembly.
            Element selected = (newElem != null ? newElem : 
                                (editedRelationships != null ? editedRelationships :
                                 editedAssembly));
            markManager.set("SELECTED", selected);
            // Moves the caret into the element that was just selected.
            view.ensureDotIsInside(selected);

            markManager.endMark();

            if (newElem != null) {
                // A final copy is needed so the anonymous Runnable can capture the new element.
                final Element newElem2 = newElem;

                Runnable runnable = new Runnable() {
                        public void run() {
                            view.showNode(newElem2);
                        }
                    };

                // Ensure we do scroll to newElem.
                SwingUtilities.invokeLater(runnable);
            }

            // null signals success, in contrast to EXECUTION_FAILED.
            return null;
        }
    }

    /**
     * Scans direct children only, front to back, comparing names with == as the rest of this file
     * does. Returns null when no child element has that name.
     */
    private static Element findFirstChild(Element parent, Name name)
    {
        for (Node child = parent.getFirstChild(); child != null;
             child =child.getNextSibling()) {
            if (child.getType() == Node.Type.ELEMENT) {
                Element element = (Element) child;

                if (element.getName() == name) {
                    return element;
                }
            }
        }

        return null;
    }

    /**
     * Mirror of findFirstChild that scans from the last child backward, so it returns the last
     * matching child element or null.
     */
    private static Element findLastChild(Element parent, Name name)
    {
        for (Node child = parent.getLastChild(); child != null;
             child =child.getPreviousSibling()) {
            if (child.getType() == Node.Type.ELEMENT) {
                Element element = (Element) child;

                if (element.getName() == name) {
                    return element;
                }
            }
        }

        return null;
    }

    /**
     * The type comes from the NMTOKEN type attribute, null when absent. Instances are added in
     * document order, and any instance that parseInstance rejects is dropped. If several
     * association children have non-empty text, the last one wins.
     */
    private static Relationship parseRelationship(Element elem)
    {
        Relationship relationship = new Relationship();
        relationship.type = elem.getNmtokenAttribute(TYPE_ATTR, null);

        for (Node child = elem.getFirstChild(); child != null;
             child = child.getNextSibling()) {

            if (child.getType() == Node.Type.ELEMENT) {
                Element element = (Element) child;
                Name name = element.getName();

                if (name == INSTANCE_ELEM) {
                    Instance instance = parseInstance(element);
                    if (instance != null) {
                        relationship.add(instance);
                    }
                } else if (name == ASSOCIATION_ELEM) {
                    String s = element.getText();
                    if (s != null) {
                        // Text that is empty after whitespace collapsing leaves association unset
                        // rather than setting an empty string.
                        if ((s = XMLText.collapseWhiteSpace(s)).length() > 0) {
                            relationship.association = s;
                        }
                    }
                }
            }
        }

        return relationship;
    }

    /**
     * Returns null when linkend is missing or its trimmed value is not an XML Name; the caller
     * then skips that instance. The linking attribute is optional and is trimmed before parsing.
     */
    private static Instance parseInstance(Element elem)
    {
        String linkend = elem.getAttribute(LINKEND_ATTR);
        if (linkend == null || !XMLText.isName(linkend.trim())) {
            return null;
        }

        linkend = linkend.trim();

        Linking linking = null;

        String s = elem.getAttribute(LINKING_ATTR);
        if (s != null) {
            linking = Linking.fromString(s.trim());
        }

        return new Instance(linking, linkend);
    }

    /**
     * Builds the element form that parseRelationship reads back. The type attribute is written
     * only when non-null, and an association child is always written first, even if its text is
     * empty. One instance child follows for each Instance, in array order.
     */
    private static Element createRelationship(Relationship relationship)
    {
        Element elem = new Element(RELATIONSHIP_ELEM);

        if (relationship.type != null) {
            elem.putAttribute(TYPE_ATTR, relationship.type);
        }

        Element child = new Element(ASSOCIATION_ELEM);
        elem.appendChild(child);

        String text = relationship.association;
        if (text == null) { // Paranoia
            text = "";
        }
        child.appendChild(new Text(text));

        for (Instance instance : relationship.instances) {
            child = new Element(INSTANCE_ELEM);
            elem.appendChild(child);

            // Each instance's resourceId becomes its linkend attribute, and linking is written
            // only when set.
            child.putAttribute(LINKEND_ATTR, instance.resourceId);

            if (instance.linking != null) {
                child.putAttribute(LINKING_ATTR, instance.linking.toString());
            }
        }

        return elem;
    }
}

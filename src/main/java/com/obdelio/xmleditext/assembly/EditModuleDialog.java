/*
 * Shows a modal form for the settings of a module or structure element and returns them as an Info
 * value. A caller builds an Info with fromElement and passes it to editModule. editModule fills
 * the resource combo from the document's declared resources, prefills the other fields and blocks
 * in setVisible until the dialog is disposed. ok stores a fresh Info in result before disposing,
 * while cancel or closing the window leaves result null. browse can add a choice for a file not
 * yet declared; it comes back as newResourceURL plus a generated id, which the caller still has to
 * declare. browse relies on the document that editModule sets, so it works only while the dialog
 * is shown.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.util.FileUtil;
import com.obdelio.util.ObjectUtil;
import com.obdelio.util.URLUtil;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xmledit.view.DocumentView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Dialog for inserting or editing a &lt;module&gt; or editing a &lt;structure&gt;: its resource
 * (declared or a new file), omit titles, content only, render as and a structure's default format.
 */
final class EditModuleDialog extends JDialog implements Constants
{
    /** A non-null newResourceURL: resourceRef is the id of a resource still to be declared. */
    public static final class Info
    {
        public String resourceRef;
        public boolean omitTitles, contentOnly;
        public URL newResourceURL;
        public Name renderAs;
        public String defaultFormat;

        static Info fromElement(Element elem)
        {
            Info info = new Info();
            info.resourceRef = elem.getNmtokenAttribute(RESOURCEREF_ATTR, null);
            // A flag is set only by the exact value true; false, any other token or a missing
            // attribute leaves it off.
            info.omitTitles = "true".equals(elem.getNmtokenAttribute(OMITTITLES_ATTR, null));
            info.contentOnly = "true".equals(elem.getNmtokenAttribute(CONTENTONLY_ATTR, null));

            // A prefixed value such as db:section keeps only section, placed in the DocBook
            // namespace.
            String renderAs = elem.getNmtokenAttribute(RENDERAS_ATTR, null);
            if (renderAs != null)
            {
                info.renderAs = docBookName(renderAs);
            }

            // defaultFormat is read for any element, but for a module the dialog neither shows nor
            // returns it.
            info.defaultFormat = elem.getNmtokenAttribute(DEFAULTFORMAT_ATTR, null);
            return info;
        }
    }

    /** A resource to choose: declared, new (newURL non-null), or none (id null). */
    private static final class Choice
    {
        /**
         * selectResource matches on both fields, so a declared id and a new resource with the same
         * id remain separate items.
         */
        final String id;
        final URL newURL;

        Choice(String id, URL newURL)
        {
            this.id = id;
            this.newURL = newURL;
        }

        public String toString()
        {
            // The combo shows this text: a fixed label for no resource, the bare id for a declared
            // resource, and a label with the id and the file for a new one.
            return (id == null) ? Msg.msg("editModuleDialog.noResource") : (newURL == null) ? id
                : Msg.msg("editModuleDialog.newResource", id, URLUtil.toLabel(newURL));
        }
    }

    /**
     * The owner window is taken from parent once, in the constructor, and each showing is centred
     * on parent.
     */
    private final Component parent;
    /**
     * Decides both whether the default format row exists and whether ok returns its value.
     */
    private final boolean isStructure;

    private final JComboBox<Choice> resourceCombo = new JComboBox<Choice>();
    private final JCheckBox omitTitlesToggle =
        new JCheckBox(Msg.msg("editModuleDialog.omitTitles"));
    private final JCheckBox contentOnlyToggle =
        new JCheckBox(Msg.msg("editModuleDialog.contentOnly"));
    private final JTextField renderAsField = new JTextField(20);
    private final JTextField defaultFormatField = new JTextField(20);

    /**
     * Set by each editModule call; browse reads it for the starting directory and the declared
     * resources.
     */
    private Document document;
    /**
     * Reset to null before each showing and set only by ok, so every other way of closing yields
     * null.
     */
    private Info result;

    public EditModuleDialog(Component parent, String title, boolean isStructure)
    {
        // A null parent gives a dialog with no owner. Application modality is what makes
        // setVisible block in editModule.
        super((parent == null) ? null : SwingUtilities.getWindowAncestor(parent), title,
              ModalityType.APPLICATION_MODAL);
        this.parent = parent;
        this.isStructure = isStructure;

        JPanel form = new JPanel(new GridBagLayout());
        form.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

        JButton browseButton = new JButton(Msg.msg("editModuleDialog.browse"));
        browseButton.addActionListener(e -> browse());

        // Column 0 holds labels, column 1 the fields and column 2 the browse button. Rows 1 and 2
        // leave column 0 empty so the check boxes line up with the fields.
        place(form, new JLabel(Msg.msg("editModuleDialog.resource")), 0, 0);
        place(form, resourceCombo, 1, 0);
        place(form, browseButton, 2, 0);
        place(form, omitTitlesToggle, 1, 1);
        place(form, contentOnlyToggle, 1, 2);
        place(form, new JLabel(Msg.msg("editModuleDialog.renderAs")), 0, 3);
        place(form, renderAsField, 1, 3);
        if (isStructure)
        {
            place(form, new JLabel(Msg.msg("editModuleDialog.defaultFormat")), 0, 4);
            place(form, defaultFormatField, 1, 4);
        }

        JButton okButton = new JButton(Msg.msg("editModuleDialog.ok"));
        okButton.addActionListener(e -> ok());
        JButton cancelButton = new JButton(Msg.msg("editModuleDialog.cancel"));
        cancelButton.addActionListener(e -> dispose());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter triggers ok. Cancel and closing the window both dispose without setting result.
        getRootPane().setDefaultButton(okButton);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /** Column 1, the fields' one, takes the extra width. */
    private static void place(JPanel form, JComponent component, int x, int y)
    {
        form.add(component, new GridBagConstraints(
            x, y, 1, 1, (x == 1) ? 1 : 0, 0, GridBagConstraints.WEST,
            (x == 1) ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE,
            new Insets(2, 4, 2, 4), 0, 0));
    }

    /** Shows the dialog prefilled from info (left unchanged); null when the user cancels. */
    public Info editModule(Info info, DocumentView view)
    {
        document = view.getDocument();

        // The items are rebuilt on every call, so resources declared since the last showing
        // appear. The no-resource choice always comes first.
        resourceCombo.removeAllItems();
        resourceCombo.addItem(new Choice(null, null));
        for (ResourceInfo resource : ResourceInfo.getAll(document))
        {
            resourceCombo.addItem(new Choice(resource.id, null));
        }
        // A resourceRef that is not declared, or one carrying a newResourceURL, is appended as an
        // extra choice so that it stays selectable.
        selectResource(info.resourceRef, info.newResourceURL);

        omitTitlesToggle.setSelected(info.omitTitles);
        contentOnlyToggle.setSelected(info.contentOnly);
        // Only the local part is shown, with no prefix; on ok, docBookName puts it back in the
        // DocBook namespace.
        renderAsField.setText((info.renderAs == null) ? "" : info.renderAs.localPart);
        defaultFormatField.setText((info.defaultFormat == null) ? "" : info.defaultFormat);

        result = null;
        // pack sizes the dialog to the new items before it is centred on parent.
        pack();
        setLocationRelativeTo(parent);
        setVisible(true); // Blocks until the dialog is disposed.

        return result;
    }

    /** Selects the choice having this id and new URL, added when there is none. */
    private void selectResource(String id, URL newURL)
    {
        for (int i = 0; i < resourceCombo.getItemCount(); ++i)
        {
            Choice choice = resourceCombo.getItemAt(i);
            if (ObjectUtil.equals(choice.id, id) && ObjectUtil.equals(choice.newURL, newURL))
            {
                resourceCombo.setSelectedIndex(i);
                return;
            }
        }

        // A missing pair is appended at the end and selected. Browsing again for other new files
        // adds one more item each time rather than replacing earlier ones.
        resourceCombo.addItem(new Choice(id, newURL));
        resourceCombo.setSelectedIndex(resourceCombo.getItemCount() - 1);
    }

    /** A file already declared selects its resource; any other is new, with a unique id. */
    private void browse()
    {
        URL docURL = document.getSourceURL();
        // Without a source URL the chooser opens in its default directory.
        File docFile = (docURL == null) ? null : URLUtil.urlToFile(docURL);
        JFileChooser chooser = new JFileChooser((docFile == null) ? null : docFile.getParentFile());
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
        {
            return;
        }

        URL url = FileUtil.fileToURL(chooser.getSelectedFile());
        // A file that is already declared is chosen by its id with no new URL, so it is not
        // declared twice.
        ResourceInfo declared = ResourceInfo.find(url, document);
        if (declared != null)
        {
            selectResource(declared.id, null);
        }
        else
        {
            selectResource(ResourceInfo.createId(url, document), url);
        }
        // Packed again because a new item's longer label may widen the combo.
        pack();
    }

    private void ok()
    {
        Info info = new Info();

        // A choice is always selected here: editModule selects one before showing, and no item is
        // removed while the dialog is shown.
        Choice choice = (Choice) resourceCombo.getSelectedItem();
        info.resourceRef = choice.id;
        info.newResourceURL = choice.newURL;

        info.omitTitles = omitTitlesToggle.isSelected();
        info.contentOnly = contentOnlyToggle.isSelected();

        // Text that is blank after trimming means no render-as name.
        String renderAs = textOrNull(renderAsField);
        if (renderAs != null)
        {
            info.renderAs = docBookName(renderAs);
        }
        // For a module the default format stays null, whatever Info was passed in.
        if (isStructure)
        {
            info.defaultFormat = textOrNull(defaultFormatField);
        }

        result = info;
        dispose();
    }

    /** renderas holds a DocBook element name, prefixed as it is written where a prefix is bound. */
    private static Name docBookName(String qName)
    {
        // Without a colon, indexOf gives -1 and the whole string is kept; db:section becomes
        // section. Only the text up to the first colon is cut.
        return Name.get(Namespace.DOCBOOK, qName.substring(qName.indexOf(':') + 1));
    }

    private static String textOrNull(JTextField field)
    {
        // Surrounding spaces are trimmed, and text left empty becomes null.
        String text = field.getText().trim();
        return (text.length() == 0) ? null : text;
    }
}

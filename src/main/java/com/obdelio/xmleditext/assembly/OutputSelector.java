/*
 * Asks, in a confirm dialog, for a structure and an output format of an assembly document and
 * returns them as a two-element array. selectOutput collects the xml:id of each structure child of
 * the root, along with the formats that FormatChoicesFactory finds in the document. It then
 * prefills both combos from the earlier selection and turns empty entries into null on OK. The
 * only state kept is the parent component, so one instance can be asked any number of times.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.guiutil.DialogUtil;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.name.Name;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A modal dialog selecting the output of an assembly: the xml:id of one of its structures and an
 * output format. Either may be left empty, which means null.
 */
final class OutputSelector implements Constants
{
    private final Component parent;

    public OutputSelector(Component parent)
    {
        this.parent = parent;
    }

    /**
     * Returns {structure id, output format}, either null, or null when the user cancels.
     * selected, {structure id, output format} (either may be null), is preselected.
     */
    public String[] selectOutput(String[] selected, Document doc)
    {
        // The empty entry stands for no structure: the processor then picks the first one.
        ArrayList<String> ids = new ArrayList<String>();
        ids.add("");
        for (Node child = doc.getRootElement().getFirstChild(); child != null;
             child = child.getNextSibling())
        {
            // Only direct children of the root are scanned, and a structure without an xml:id
            // cannot be chosen.
            if (child.getType() == Node.Type.ELEMENT &&
                ((Element) child).getName() == STRUCTURE_ELEM)
            {
                String id = ((Element) child).getAttribute(Name.XML_ID);
                if (id != null)
                    ids.add(id);
            }
        }
        JComboBox<String> structureCombo =
            new JComboBox<String>(ids.toArray(new String[ids.size()]));

        // Any format may be typed, not only those found in the assembly.
        String[] formats = FormatChoicesFactory.collectFormats(doc);
        JComboBox<String> formatCombo = new JComboBox<String>();
        formatCombo.addItem("");
        for (String format : formats)
        {
            formatCombo.addItem(format);
        }
        formatCombo.setEditable(true);

        // On the non-editable structure combo, an id that is no longer present is not selected,
        // and the empty entry stays. The editable format combo accepts any text.
        if (selected != null)
        {
            if (selected[0] != null)
                structureCombo.setSelectedItem(selected[0]);
            if (selected[1] != null)
                formatCombo.setSelectedItem(selected[1]);
        }

        JPanel panel = new JPanel(new GridBagLayout());
        addRow(panel, 0, Msg.msg("outputSelector.structure"), structureCombo);
        addRow(panel, 1, Msg.msg("outputSelector.format"), formatCombo);

        int answer = JOptionPane.showConfirmDialog(
            DialogUtil.getDialogAnchor(parent), panel, Msg.msg("outputSelector.title"),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Cancel and closing the dialog both give an answer other than OK_OPTION, and both return
        // null.
        if (answer != JOptionPane.OK_OPTION)
            return null;

        // The editor's text is read rather than the selected item, which holds typed text only
        // once committed.
        return new String[] {
            emptyToNull((String) structureCombo.getSelectedItem()),
            emptyToNull(formatCombo.getEditor().getItem().toString())
        };
    }

    private static void addRow(JPanel panel, int row, String label, JComboBox<String> combo)
    {
        // One constraints object serves both cells. The label gets the default fill and weight;
        // the combo, placed next in the same row, then fills horizontally and takes all extra
        // width.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridy = row;
        constraints.insets = new Insets(3, 3, 3, 3);
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(label), constraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        panel.add(combo, constraints);
    }

    private static String emptyToNull(String s)
    {
        // Turns null and blank text into null, so a format of spaces only means no format.
        if (s == null)
            return null;
        s = s.trim();
        return (s.length() == 0) ? null : s;
    }
}

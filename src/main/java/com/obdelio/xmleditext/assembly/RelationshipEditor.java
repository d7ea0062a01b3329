/*
 * Lets the user edit a relationship's type, association and instance rows in a resizable
 * option-pane dialog, and builds a fresh Relationship from the form on OK. editRelationship copies
 * the given relationship into two text fields and a two-column table model. The table's cells are
 * edited with combo boxes of resource ids and Linking values, and the add and remove buttons
 * change the model's rows. The relationship passed in is only read, never changed. Each table
 * action first commits any cell being edited, so that its value reaches the model before rows are
 * added, removed or read.
 */
package com.obdelio.xmleditext.assembly;

import com.obdelio.assembly.Instance;
import com.obdelio.assembly.Linking;
import com.obdelio.assembly.Relationship;
import com.obdelio.guiutil.DialogUtil;
import com.obdelio.util.XMLText;
import com.obdelio.xml.doc.Element;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * A modal dialog editing a relationship: its type, its association and its instances, each a
 * resource of the assembly with an optional linking value.
 */
final class RelationshipEditor
{
    private Component parent;
    private String title;

    public RelationshipEditor(Component parent, String title)
    {
        this.parent = parent;
        this.title = title;
    }

    /**
     * Returns a new relationship, having no instances when the user removed them all, or null
     * when the user cancelled. relationship is null when adding one.
     */
    public Relationship editRelationship(Relationship relationship, Element assembly)
    {
        // A null relationship becomes an empty one, so the fields and loops below have something
        // to read.
        if (relationship == null)
            relationship = new Relationship();

        // The choices are the ids of the resources, followed by any other id already used by the
        // relationship, so that the editor of a cell never loses it.
        Set<String> ids = new LinkedHashSet<String>();
        for (ResourceInfo info : ResourceInfo.getAll(assembly.getDocument()))
            ids.add(info.id);
        for (Instance instance : relationship.instances)
            ids.add(instance.resourceId);
        // The set drops duplicate ids while keeping the declared resources first, in their order.
        final String[] resourceIds = ids.toArray(new String[ids.size()]);

        // A null type or association leaves its field empty.
        JTextField typeField = new JTextField(relationship.type, 30);
        JTextField associationField = new JTextField(relationship.association, 30);

        final DefaultTableModel model = new DefaultTableModel(
            new Object[] { Msg.msg("relationshipEditor.resource"),
                           Msg.msg("relationshipEditor.linking") }, 0);
        for (Instance instance : relationship.instances)
            model.addRow(new Object[] { instance.resourceId, instance.linking });

        final JTable table = new JTable(model);
        // Rows are as tall as a combo box so that the cell editors fit.
        table.setRowHeight(new JComboBox<String>(resourceIds).getPreferredSize().height);
        table.getColumnModel().getColumn(0).setCellEditor(
            new DefaultCellEditor(new JComboBox<String>(resourceIds)));
        Linking[] linkings = Linking.values();
        // One slot longer than the values, with index 0 left null because the copy below starts at
        // 1.
        Linking[] linkingChoices = new Linking[linkings.length + 1];
        // The first choice, null, means no linking attribute.
        System.arraycopy(linkings, 0, linkingChoices, 1, linkings.length);
        table.getColumnModel().getColumn(1).setCellEditor(
            new DefaultCellEditor(new JComboBox<Linking>(linkingChoices)));
        // Room for about eight rows before the table scrolls.
        table.setPreferredScrollableViewportSize(new Dimension(360, 8 * table.getRowHeight()));

        JButton addButton = new JButton(Msg.msg("relationshipEditor.add"));
        // With no resource id there is nothing to give a new row, so adding is disabled.
        addButton.setEnabled(resourceIds.length > 0);
        addButton.addActionListener(e ->
        {
            stopEditing(table);
            // A new row takes the first id and no linking, and becomes the selected row.
            model.addRow(new Object[] { resourceIds[0], null });
            int row = model.getRowCount() - 1;
            table.setRowSelectionInterval(row, row);
        });

        JButton removeButton = new JButton(Msg.msg("relationshipEditor.remove"));
        removeButton.addActionListener(e ->
        {
            stopEditing(table);
            int[] rows = table.getSelectedRows();
            // Rows are removed from the last selected index back to the first, so that each
            // removal leaves the indexes still to be removed unshifted.
            for (int i = rows.length - 1; i >= 0; --i)
                model.removeRow(rows[i]);
        });

        JPanel labels = new JPanel(new GridLayout(0, 1, 5, 5));
        labels.add(new JLabel(Msg.msg("relationshipEditor.type")));
        labels.add(new JLabel(Msg.msg("relationshipEditor.association")));
        JPanel inputs = new JPanel(new GridLayout(0, 1, 5, 5));
        inputs.add(typeField);
        inputs.add(associationField);
        JPanel fields = new JPanel(new BorderLayout(5, 5));
        fields.add(labels, BorderLayout.WEST);
        fields.add(inputs, BorderLayout.CENTER);
        fields.add(new JLabel(Msg.msg("relationshipEditor.instances")), BorderLayout.SOUTH);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
        buttons.add(addButton);
        buttons.add(removeButton);

        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.add(fields, BorderLayout.NORTH);
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);

        JOptionPane pane = new JOptionPane(content, JOptionPane.PLAIN_MESSAGE,
                                           JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = pane.createDialog(DialogUtil.getDialogAnchor(parent), title);
        dialog.setResizable(true);
        // setVisible blocks until the modal dialog closes; the dialog is then disposed and the
        // pane's value read.
        dialog.setVisible(true);
        dialog.dispose();

        Object value = pane.getValue();
        // Closing the window leaves a value that is not an Integer, which counts as cancel just
        // like the Cancel button.
        if (!(value instanceof Integer) || (Integer) value != JOptionPane.OK_OPTION)
            return null;

        // A cell still in editing holds its value in the editor; committing it puts that value
        // into the model read below.
        stopEditing(table);

        Relationship newRelationship = new Relationship();
        // The type is trimmed, the association goes through XMLText.collapseWhiteSpace, and either
        // one left empty becomes null.
        newRelationship.type = emptyToNull(typeField.getText().trim());
        newRelationship.association =
            emptyToNull(XMLText.collapseWhiteSpace(associationField.getText()));
        // Rows become instances in table order, and a row with no linking gives a null Linking.
        for (int row = 0; row < model.getRowCount(); ++row)
            newRelationship.add(new Instance((Linking) model.getValueAt(row, 1),
                                             (String) model.getValueAt(row, 0)));

        return newRelationship;
    }

    private static void stopEditing(JTable table)
    {
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
    }

    private static String emptyToNull(String s)
    {
        // Expects a non-null string already trimmed or collapsed by the caller, so blank input
        // arrives empty and becomes null.
        return (s.length() == 0) ? null : s;
    }
}

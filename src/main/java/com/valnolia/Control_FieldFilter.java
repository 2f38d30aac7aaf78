/*
 * Builds one row of a table filter: a field combo, an operator combo, and a value entry that is a
 * combo for type 3 fields or a text field otherwise. Choosing a field runs fieldSelectionChanged,
 * which reloads the operator and value models from dataTable, resets the value, and calls
 * adjustControlUIComponetns to show only the parts that apply. fieldCI and isEnum are cached there
 * and read later by getSelectedValue and the visibility logic. setFilter reads the current field,
 * operator index and value and pushes either a string filter or an OR-array filter into dataTable.
 * Operator, value and keystroke changes are passed on to registered ActionListeners through
 * fireAction. In value-only mode the field and operator combos stay hidden, and a label shows the
 * field name beside the value combo.
 */
package com.valnolia;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;

/**
 * Uses a null layout, so every child is placed by explicit sizes and locations in
 * commonConstructor and setSize, in a single row 20 pixels high.
 */
public class Control_FieldFilter extends JPanel    /* this control contains ComboBoxes that implement a logical structure.
 The combo boxes have been labeled in a particular order to simplify tracking what
 each does
 */ {

    static final String SHOWALL = "Show All";                               // text string that designates "no filter applied"
    /**
     * Holds only SHOWALL, added in commonConstructor, and is reused as the value model whenever a
     * field has no selection list.
     */
    final DefaultComboBoxModel emptyCBM = new DefaultComboBoxModel();
    /**
     * A single empty item that the combos start with; setTable and fieldSelectionChanged replace
     * their models.
     */
    Object[] def = {""};
    // in the the constructor we use add logic to mimic a ComboBox with editable textfield
    private final Control_Wide_ComboBox jCBFilterField = new Control_Wide_ComboBox(def);       // NAME, DUE, NUM, etc.
    private final Control_Wide_ComboBox jCBFilterOpera = new Control_Wide_ComboBox(def);       // <, <=, =, >, !=, etc.
    private final Control_Wide_ComboBox jCBFilterValue = new Control_Wide_ComboBox(def);       // value to select
    private final JTextField jTFFilterValue = new JTextField( );                                  // value when is user input
    /**
     * Shown only in value-only mode, where it stands in for the hidden field combo.
     */
    JLabel jLFieldLabel = new JLabel( "", SwingConstants.RIGHT );
    Data_Table dataTable;                                                   // this is the current table being presented
    Data_User_Settings user = Data_User_Settings.get_Pointer();
    RootPaneContainer myJWindow;
    /**
     * Notified by fireAction in the order added; adding the same listener twice gets it called
     * twice, and removeActionListener removes one occurrence.
     */
    ArrayList actionListeners = new ArrayList();
    /**
     * Fixed at construction; it picks the layout and which branch fieldSelectionChanged and
     * adjustControlUIComponetns take.
     */
    boolean valueFieldOnly = false;
    /**
     * Kept here instead of the panel's own enabled flag; adjustControlUIComponetns and setSize
     * read it.
     */
    boolean isEnabled = true;
    /**
     * Null whenever nothing is selected or the selected item is not a ColumnInfo; getSelectedValue
     * then returns "".
     */
    Data_Table.ColumnInfo fieldCI = null;
    boolean isEnum = false;

    public Control_FieldFilter( Data_Table dt, RootPaneContainer rpc ) {
        commonConstructor( dt, rpc );
    }// constructor

    public Control_FieldFilter( Data_Table dt, RootPaneContainer rpc, boolean valueOnly ) {
        // Must be set before commonConstructor, which reads it to choose the layout and the
        // fieldSelectionChanged branch.
        valueFieldOnly = valueOnly;
        commonConstructor( dt, rpc );
    }// constructor

    /**
     * setTable runs before the listeners are attached, so the initial selection of index 0 fires
     * no actions; setTable calls fieldSelectionChanged itself instead.
     */
    private void commonConstructor( Data_Table dt, RootPaneContainer rpc ) {
        super.setLayout( null );
        super.setOpaque( false );
        myJWindow = rpc;
        jCBFilterValue.setEditable( true );
        jCBFilterValue.setMaximumRowCount( 18 );
        jCBFilterField.setMaximumRowCount( 18 );
        // Filled before setTable because fieldSelectionChanged may install this model straight
        // away.
        emptyCBM.addElement( SHOWALL );
        setTable( dt, true );
        if( valueFieldOnly ) {
            super.setSize( 300, 20 );                                                       // default size
            Global.p3init( jLFieldLabel, this, valueFieldOnly, Global.D11B, 295, 20, 0, 0 );       // default label
            Global.p3init( jCBFilterValue, this, false, Global.D11P, 190, 20, 105, 0 );
        } else {
            super.setSize( 450, 20 );                                                       // default size
            Global.p3init( jCBFilterField, this, false, Global.D11P, 170, 20, 0, 0 );
            Global.p3init( jCBFilterOpera, this, false, Global.D11P, 90, 20, 155, 0 );
            // The text field and the value combo share the same bounds; adjustControlUIComponetns
            // keeps only one of them visible.
            Global.p3init( jTFFilterValue, this, false, Global.D11P, 150, 20, 270, 0 );
            Global.p3init( jCBFilterValue, this, false, Global.D11P, 150, 20, 270, 0 );
        }// if
        jCBFilterOpera.addItemListener( new ItemListener() {

            public void itemStateChanged( ItemEvent e ) {
                // An item change also delivers a DESELECTED event, so filtering on SELECTED
                // forwards one action per operator change.
                if( e.getStateChange() == ItemEvent.SELECTED ) {
                    fireAction( new ActionEvent( jCBFilterOpera, 1, "" ) );
                }
            }
        } );
        jCBFilterValue.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                fireAction( new ActionEvent( jCBFilterValue, 1, "" ) );
            }
        } );
        // Each key event fires an action, so a single keystroke notifies listeners up to three
        // times: pressed, typed and released.
        jTFFilterValue.addKeyListener( new KeyListener() {

            public void keyTyped( KeyEvent e ) {
                fireAction( new ActionEvent( jTFFilterValue, 1, "" ) );
            }

            public void keyPressed( KeyEvent e ) {
                fireAction( new ActionEvent( jTFFilterValue, 1, "" ) );
            }

            public void keyReleased( KeyEvent e ) {
                fireAction( new ActionEvent( jTFFilterValue, 1, "" ) );
            }
        } );
        jCBFilterField.addItemListener( new ItemListener() {

            public void itemStateChanged( ItemEvent e ) {
                // Models are reloaded on every field change, but an action is fired only when
                // index 0 is chosen; for other fields, listeners hear from the operator and value
                // events.
                if( e.getStateChange() == ItemEvent.SELECTED ) {
                    fieldSelectionChanged();
                    if( jCBFilterField.getSelectedIndex() == 0 ) {
                        fireAction( new ActionEvent( jCBFilterField, 1, "" ) );
                    }// if
                }// if
            }// itemStateChanged()
        } );
        // Sets the initial visibility, because no field-change event has run yet.
        adjustControlUIComponetns();
    }// commonConstructor()

    @Override
    public void setSize( Dimension d ) {
        setSize( d.width, d.height );
    }// setSize()

    @Override
    public void setSize( int width, int height ) {
        if( valueFieldOnly ) {
            if( isEnabled ) {
                int basew = width - 195;
                jLFieldLabel.setSize( basew, 20 );
                jCBFilterValue.setSize( 190, 20 );
                jCBFilterValue.setLocation( basew + 5, 0 );
            } else {
                jLFieldLabel.setSize( width - 5, 20 );
            }// if
        } else {
            if( width < 250 ) {
                width = 250;
            }// if
            int wF = 120, wC = 80, wV = 230;
            if( width < 430 ) {
                wV = width - wC - wF;
            } else {
                wF = width - wC - wV;
            }// if
            jCBFilterField.setSize( wF, 20 );
            jCBFilterOpera.setSize( wC, 20 );
            jTFFilterValue.setSize( wV, 20 );
            jCBFilterValue.setSize( wV, 20 );
            jCBFilterOpera.setLocation( wF, 0 );
            jTFFilterValue.setLocation( wF + wC, 0 );
            jCBFilterValue.setLocation( wF + wC, 0 );
        }// if
        // The height argument is ignored; the panel is always 20 pixels high.
        super.setSize( width, 20 );
    }// setSize()

    @Override
    public void setEnabled( boolean enabled ) {
        isEnabled = enabled;
        adjustControlUIComponetns();
    }// setEnabled()

    public void fireAction( ActionEvent ae ) {
        ActionListener aListener;
        for( int al = 0; al < actionListeners.size(); al++ ) {
            aListener = (ActionListener) actionListeners.get( al );
            aListener.actionPerformed( ae );
        }// for
    }// fireAction()

    public void addActionListener( ActionListener al ) {
        actionListeners.add( al );
    }// addActionListener()

    public void removeActionListener( ActionListener al ) {
        actionListeners.remove( al );
    }// removeActionListener()

    /**
     * Field first, because changing it reloads the operator model and clears the value; setting
     * the operator or value earlier would be undone.
     */
    public void setFieldOpVal( Data_Table.ColumnInfo ci, int oper, String val ) {
        setField( ci );
        setOperator( oper );
        setValue( val );
    }// setFieldOpVal()

    public void setFieldOpVal( int sel, int oper, String val ) {
        // Skips the change when the index is already selected or out of range; -1 is accepted and
        // clears the selection, which leaves fieldCI null. The explicit fieldSelectionChanged call
        // runs in addition to the one from the item listener.
        if( jCBFilterField.getSelectedIndex() != sel && jCBFilterField.getModel().getSize() > sel && sel >= -1 ) {
            jCBFilterField.setSelectedIndex( sel );
            fieldSelectionChanged();
        }// if
        setOperator( oper );
        setValue( val );
    }// setFieldOpVal()

    public void setValueFieldWidth( int width ) {
        // Affects only the text field, and the next setSize call overrides it.
        jTFFilterValue.setSize( width, jTFFilterValue.getHeight() );
    }// setValueFieldWidth()

    public void setField( Data_Table.ColumnInfo ci ) {
        // The comparison is by reference; a change triggers a reload both here and through the
        // item listener.
        if( jCBFilterField.getSelectedItem() != ci ) {
            jCBFilterField.setSelectedItem( ci );
            fieldSelectionChanged();
        }// if
    }// setField()

    public void setOperator( int oper ) {
        // Accepts the same range as the field index: -1 up to model size minus one.
        if( jCBFilterOpera.getSelectedIndex() != oper && jCBFilterOpera.getModel().getSize() > oper && oper >= -1 ) {
            jCBFilterOpera.setSelectedIndex( oper );
        }// if
    }// setOperator()

    public void setValue( String val ) {
        // Compared against getSelectedValue, so with no field selected, setting "" does nothing.
        // Both value widgets are written so that whichever one is visible shows the value.
        if( !val.equals( getSelectedValue() ) ) {
            jCBFilterValue.setSelectedItem( val );
            jTFFilterValue.setText( val );
            adjustControlUIComponetns();
        }// if
    }// setValue()

    /**
     * Returns null both for an empty selection and for any item that is not a ColumnInfo.
     */
    public Data_Table.ColumnInfo getSelectedField() {
        Object retval = jCBFilterField.getSelectedItem();
        if( retval == null ) {
            return null;
        }// if
        if( !Data_Table.ColumnInfo.class.isInstance( retval ) ) {
            return null;
        }// if
        return (Data_Table.ColumnInfo) retval;
    }// getSelectedField()

    public int getSelectedOperator() {
        return jCBFilterOpera.getSelectedIndex();
    }// getSelectedOperator()

    /**
     * The value comes from the combo in value-only mode or for type 3 fields, and from the text
     * field for every other field.
     */
    public String getSelectedValue() {
        if( fieldCI == null ) {
            return "";
        } else if( valueFieldOnly ) {
            return jCBFilterValue.getSelectedItem() + "";
        } else if( fieldCI.type == 3 ) {
            return jCBFilterValue.getSelectedItem() + "";
        } else {
            return jTFFilterValue.getText();
        }// if
    }// getSelectedValue()

    public void setTable( Data_Table dt, boolean removeStatusActive ) {
        dataTable = dt;
        // List.remove(Object) leaves the list unchanged when a column is absent. At least one
        // option must remain, because selecting index 0 on an empty model throws
        // IllegalArgumentException.
        List Options = dataTable.getFilterOptions();
        if( removeStatusActive ) {
            Options.remove( dataTable.getColumnInfo( "Active" ) );
            Options.remove( dataTable.getColumnInfo( "Status" ) );
        }// if
        DefaultComboBoxModel dcbm = new DefaultComboBoxModel( Options.toArray() );
        jCBFilterField.setModel( dcbm );
        jCBFilterField.setSelectedIndex( 0 );
        fieldSelectionChanged();
    }// setTable()

    /**
     * Returns without filtering when no ColumnInfo is selected, the value is SHOWALL, or the value
     * is empty.
     */
    public void setFilter() {
        Object fsel = jCBFilterField.getSelectedItem();
        if( fsel == null ) {
            return;
        }// if
        if( !Data_Table.ColumnInfo.class.isInstance( fsel ) ) {
            return;
        }// if
        Data_Table.ColumnInfo ci = (Data_Table.ColumnInfo) fsel;
        Object obj = getSelectedValue();
        if( obj == null ) {
            return;
        }// if
        if( obj.equals( SHOWALL ) ) {
            return;
        } else if( obj.toString().length() == 0 ) {
            return;
        } else if( ci.equals( dataTable.getColumnInfo( "SalesRep" ) ) ) {
            // the user selected salesrep==name so we need to generate an array search of filters
            // one for each column we need to search
            String[] vals = new String[1];
            vals[0] = obj.toString();
            Data_Table.ColumnInfo[] cols = new Data_Table.ColumnInfo[2];
            cols[0] = ci;                                                           // SalesRep
            cols[1] = dataTable.getColumnInfo( "CustSalesRep" );
            dataTable.setOrArrayFilter( cols, jCBFilterOpera.getSelectedIndex(), vals );
        } else if( obj.toString().contains( "," ) ) {
            // For example, "a, b ,c" splits and trims to {"a","b","c"}, which becomes an OR filter
            // on the single selected column.
            String[] vals = obj.toString().split( "," );
            for( int i = 0; i < vals.length; i++ ) {
                vals[i] = vals[i].trim();
            }// for
            Data_Table.ColumnInfo[] cols = new Data_Table.ColumnInfo[1];
            cols[0] = ci;
            dataTable.setOrArrayFilter( cols, jCBFilterOpera.getSelectedIndex(), vals );
        } else {
            // The operator is passed as its combo index, so the order of the operator model must
            // match what dataTable expects.
            dataTable.setStringFilter( ci, jCBFilterOpera.getSelectedIndex(), obj.toString() );
        }// if
    }// setFilter()

    public void fieldSelectionChanged() {
        fieldCI = getSelectedField();
        // Only type 3 fields use the combo as a fixed choice list; every other field makes the
        // combo editable.
        isEnum = fieldCI != null && fieldCI.type == 3;
        jCBFilterValue.setEditable( !isEnum );
        if( valueFieldOnly ) {
            // Value-only mode loads the selection list for any field, type 3 or not.
            List filterSelections = dataTable.getFilterSelectionsList( fieldCI );
            if( filterSelections != null ) {
                // SHOWALL is placed at index 0, so selecting index 0 means no filter.
                filterSelections.add( 0, SHOWALL );
                jCBFilterValue.setModel( new DefaultComboBoxModel( filterSelections.toArray() ) );
            } else {
                jCBFilterValue.setModel( emptyCBM );
            }// if
        } else {
            // Full mode replaces the operator model on every field change, which also resets the
            // operator selection.
            Object[] filterOperators = dataTable.getFilterOperationsVector( fieldCI );
            jCBFilterOpera.setModel( new DefaultComboBoxModel( filterOperators ) );
            if( isEnum ) {
                List filterSelections = dataTable.getFilterSelectionsList( fieldCI );
                if( filterSelections != null ) {
                    filterSelections.add( 0, SHOWALL );
                    jCBFilterValue.setModel( new DefaultComboBoxModel( filterSelections.toArray() ) );
                } else {
                    jCBFilterValue.setModel( emptyCBM );
                }// if
            } else {
                jCBFilterValue.setModel( emptyCBM );
            }// if
            jTFFilterValue.setText( "" );
            // Index 0 is SHOWALL in both possible models, so the value resets to no filter.
            jCBFilterValue.setSelectedIndex( 0 );
        }// if
        adjustControlUIComponetns();
    }// fieldSelectionChanged()

    public void adjustControlUIComponetns() {
        if( valueFieldOnly ) {
            jLFieldLabel.setVisible( true );
            if( isEnabled ) {
                // When disabled, the combo is hidden and the label shows "field: value" instead.
                jLFieldLabel.setText( jCBFilterField.getSelectedItem() + "" );
            } else {
                jLFieldLabel.setText( jCBFilterField.getSelectedItem() + ": " + jCBFilterValue.getSelectedItem() );
            }// if
            jCBFilterValue.setVisible( isEnabled );
            jTFFilterValue.setVisible( false );
            jCBFilterField.setVisible( false );
            jCBFilterOpera.setVisible( false );
            // In this mode the children always stay enabled; the disabled look comes only from
            // hiding the combo.
            jCBFilterField.setEnabled( true );
            jCBFilterOpera.setEnabled( true );
            jCBFilterValue.setEnabled( true );
            // Re-runs the width split, because setSize lays out the label differently for enabled
            // and disabled states.
            setSize( getSize() );
        } else {
            jLFieldLabel.setVisible( false );
            jCBFilterField.setVisible( true );
            jCBFilterField.setEnabled( isEnabled );
            // With no field chosen, only the field combo is shown.
            if( fieldCI == null ) {
                jCBFilterOpera.setVisible( false );
                jCBFilterValue.setVisible( false );
                jTFFilterValue.setVisible( false );
            } else {
                jCBFilterOpera.setVisible( true );
                jCBFilterValue.setVisible( isEnum );
                jTFFilterValue.setVisible( !isEnum );
                jCBFilterField.setEnabled( isEnabled );
                jCBFilterOpera.setEnabled( isEnabled );
                jCBFilterValue.setEnabled( isEnabled );
            }// if
        }// if
    }// adjustControlUIComponetns()

    /**
     * Builds an HTML fragment, for example "Selected: F = 'x'<br />" for field F, operator "=" and
     * value x. It returns "" when any part is missing, and "<is empty>" needs no value.
     */
    public String getDescription() {
        if( jCBFilterField.getSelectedItem() == null ) {
            return "";
        }// if
        if( jCBFilterField.getSelectedItem().equals( "" ) ) {
            return "";
        }// if
        if( jCBFilterOpera.getSelectedItem() == null ) {
            return "";
        }// if
        if( jCBFilterOpera.getSelectedItem().equals( "<is empty>" ) ) {
            return "Selected: " + jCBFilterField.getSelectedItem() + " is empty <br />";
        }// if
        if( jCBFilterValue.getSelectedItem() == null ) {
            return "";
        }// if
        if( jCBFilterValue.getSelectedItem().equals( "" ) || getSelectedValue().equals( "" ) ) {
            return "";
        }// if
        return "Selected: " + jCBFilterField.getSelectedItem()
                + " " + jCBFilterOpera.getSelectedItem().toString() + " '" + getSelectedValue() + "'<br />";
    }// getDescription()
}// class Control_FieldFilter

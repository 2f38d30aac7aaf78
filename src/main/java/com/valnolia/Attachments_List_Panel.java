/*
 * Shows, in a sortable table, the attachment records held by a list of containers belonging to a
 * project, job, rate card, customer or supplier. Each setter swaps in the owner's containers and
 * calls refreshData. refreshData loads every container on a worker thread, then filterAndSort on
 * the event thread merges all records into sortedAttachments, the array the table model reads.
 * Files chosen in a dialog, dropped on the panel, or copied from another record are added to the
 * first container, and each add ends with another filterAndSort. The selected row feeds the
 * summary panel below the table and picks the record for the open, download, log and remove
 * actions.
 */
package com.valnolia;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class Attachments_List_Panel extends JPanel {
	public static final String LABEL_FILEBANK = "FileBank";
	public static final String LABEL_FILECOUNT = "File Count: ";

	/**
	 * Both statics are read once when the class loads and are shared by every panel, so the column
	 * count set by accessLevelsOn does not follow later changes to the network data.
	 */
	static final Data_User_Settings user = Data_User_Settings.get_Pointer();
	static boolean accessLevelsOn = user.networkdata.hasFileManagerAccessLevels();

	JLabel jLAttachments = new JLabel(LABEL_FILECOUNT, SwingConstants.LEFT);
	JScrollPane jSPAttachments = new JScrollPane();
	AttachmentsTableModel atm = new AttachmentsTableModel();
	JTable jTAttachments = new JTable();
	DefaultTableCellRenderer tcrRight = new DefaultTableCellRenderer();
	BooleanCellRenderer bcr = new BooleanCellRenderer();
	JCheckBox jcbDCE = new JCheckBox();
	DefaultCellEditor dce = new DefaultCellEditor(jcbDCE);
	JButton jBAddAttachment = new JButton("Upload/Add");
	JButton jBCopyFrom = new JButton("Copy Files From...");

	Attachment_Summary_Panel jPDetails = new Attachment_Summary_Panel(this);

	String ownerEntity = "";
	String entityDescription = "";
	MyDragDropListener myDragDropListener = new MyDragDropListener();
	/**
	 * Index 0 is the container that receives every added file; each setter replaces the whole
	 * list.
	 */
	ArrayList<Attachments_Container> attachmentsContainers = new ArrayList<Attachments_Container>();
	/**
	 * Row i of the table is element i of this array; filterAndSort replaces it whole, and it
	 * starts empty so the table shows no rows before the first load.
	 */
	Attachment_Record[] sortedAttachments = new Attachment_Record[0];

	/**
	 * Holds the class of the owner passed to the last setter; the listener declared after it
	 * handles drops onto the panel.
	 */
	Class filesContainersClass; class MyDragDropListener implements DropTargetListener {
		/**
		 * Add file via drag and drop.
		 */
		public void drop(DropTargetDropEvent event) {
			// The drop is accepted as a copy before the transferable is read, since the drop event
			// must be accepted before its data is fetched.
			event.acceptDrop(DnDConstants.ACTION_COPY);
			Transferable transferable = event.getTransferable();
			DataFlavor[] flavors = transferable.getTransferDataFlavors();
			// Each offered flavor is tried and only the file-list flavor is used; an exception on
			// one flavor is printed and the loop moves on to the next.
			for (DataFlavor flavor : flavors) {
				try {
					if (flavor.isFlavorJavaFileListType()) {
						// this WAS a file list!
						List<File> files = (List<File>) transferable.getTransferData(flavor);
						for (final File file : files) {
							System.out.println("File path is '" + file.getPath() + "'.");
							// Each dropped file gets its own worker, so the files upload
							// independently and may finish in any order; each worker queues a
							// re-sort on the event thread after its add.
							new SwingWorker<Void,Void>() {
					            public Void doInBackground() {
									attachmentsContainers.get(0).addFile(file, jLAttachments);
									SwingUtilities.invokeLater(atm::filterAndSort);		
									return null;
					            }
					        }.execute();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// other flavors are ignored
			event.dropComplete(true);
		}

		@Override
		public void dragEnter(DropTargetDragEvent event) {
		}

		@Override
		public void dragExit(DropTargetEvent event) {
		}

		@Override
		public void dragOver(DropTargetDragEvent event) {
		}

		public void dropActionChanged(DropTargetDragEvent event) {
		}
	}

	public Attachments_List_Panel() {
		// The null layout means every child is placed by the absolute bounds set in initialize and
		// resize; false turns off double buffering.
		super(null, false);
		super.setBorder(Global.BORDERS);
		super.addComponentListener(new ComponentListener() {
			@Override public void componentHidden(ComponentEvent i_e) {}
			@Override public void componentShown(ComponentEvent i_e) {}
			@Override public void componentMoved(ComponentEvent i_e) {}
			@Override
			public void componentResized(ComponentEvent i_e) {
				resize();
			}
		});
		initialize();
	}

	/********************************************************************************************
	 * Lays out the components and registers the listeners.
	 */
	private void initialize() {
		// These estimates only set the first bounds; resize recomputes the table and summary sizes
		// once the panel has its real size.
		final int ESTWIDTH = 775;
		final int ESTHEIGHT = 500;

		this.setBackground(Global.colorSearch);
		jLAttachments.setForeground(Global.colorSearchText);

		int nextTop = 5;
		final int leftMarg = 5;
		final int skip=5;
		// The buttons and the count label share one row at top 5: add at x 5 (width 100), copy at
		// x 110 (width 150), label at x 265 (width 445).
		Global.p3init(jBAddAttachment, this, true, Global.D11B, 100, 25, leftMarg, nextTop);
		Global.p3init(jBCopyFrom, this, true, Global.D11B, 150, 25, 100+skip+leftMarg, nextTop);
		Global.p3init(jLAttachments, this, true, Global.D11P, 445, 25, 100+skip+leftMarg+150+skip, nextTop);
			nextTop += 30;
		final int atTop = nextTop;
		// Table height is 500 - 35 - 100 = 365 from top 35, so the summary panel starts at 35 +
		// 365 + 5 = 405.
		Global.p3init( jSPAttachments, this, true, Global.D11B, ESTWIDTH, ESTHEIGHT-atTop-100, 5, atTop);
			nextTop += ESTHEIGHT-atTop-100 + 5;
		Global.p3init(jPDetails, this, false, Global.D11B, 775, 130, 5, nextTop);
		jPDetails.setBorder(Global.BORDERS);

		jSPAttachments.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jSPAttachments.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		Global.p3init(jTAttachments, jSPAttachments.getViewport(), true, Global.D11P );
		jTAttachments.setModel(atm);
		jTAttachments.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		jTAttachments.setFont( user.getFontRegular() );
		jTAttachments.setIntercellSpacing(new Dimension(1, 1));
		jTAttachments.setRowHeight(25);
		jTAttachments.setShowVerticalLines(false);

		tcrRight.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		TableColumnModel tcm = jTAttachments.getColumnModel();
		// The column count is read after setModel, so when access levels are off the last widths
		// entry is not used; the columns for field ids 7, 11 and 21 are right-aligned.
		for (int i=0;i<tcm.getColumnCount();i++) {
			tcm.getColumn(i).setPreferredWidth( atm.widths[i] );
			if (	   atm.cols[i] == 7
					|| atm.cols[i] == 11
					|| atm.cols[i] == 21) tcm.getColumn(i).setCellRenderer(tcrRight);
		}

		// Clears the static sort state shared by all Attachment_Record objects, which sets the
		// order the TreeSet in filterAndSort produces.
		Attachment_Record.resetSortColumns();

		// Drag and drop listener
		new DropTarget(this, myDragDropListener);

		// Bring in the mouse listeners.
		jTAttachments.getTableHeader().addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e) {
			// Sort by the clicked column
			atm.setSort( jTAttachments.getTableHeader().columnAtPoint(e.getPoint()) );	}});
		jBCopyFrom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyAttachmentsAction();
			}});
		jBAddAttachment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addAttachment();
			}});
		// A double-click opens the selected file, except when the selected column is 3 (field 11),
		// where clicks are ignored.
		jTAttachments.addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e) {
			// Double-click opens the file, except in column 3.
			if (jTAttachments.getSelectedColumn() == 3) return; // skip
			if (e.getClickCount() > 1) openAttachment();
		}});
		jTAttachments.getSelectionModel().addListSelectionListener( new ListSelectionListener() { public void valueChanged(ListSelectionEvent e) {
			// Events sent while a selection drag is still changing are skipped, so the summary
			// loads once per final selection; row -1 gives a null record, which clears the
			// summary.
			if (e.getValueIsAdjusting()) return;
			loadRecordSummaryForRow(jTAttachments.getSelectedRow());	} });

	}

	/**
	 * Returns null when no row is selected.
	 */
	public Attachment_Record getSelectedAttachmentRecord() {
		return atm.getRecordAt(jTAttachments.getSelectedRow());
	}

	private void loadRecordSummaryForRow(int row) {
		Attachment_Record rec = atm.getRecordAt(row);
		jPDetails.setAttachmentRecord(rec);
	}

	/**
	 * For an 800x600 panel the table becomes 790x402, the label 530 wide, and the 790x160 summary
	 * is pinned near the bottom at y 435.
	 */
	private void resize() {
		final Dimension d = getSize();
		jSPAttachments.setSize(new Dimension(d.width - 10, d.height - 198));
		jLAttachments.setSize(new Dimension(d.width - 270, 20));
		jPDetails.setSize(d.width - 10, 160);
		jPDetails.setLocation(5, d.height - 165);
		jSPAttachments.validate();
	}

	/**
	 * @param project
	 */
	public void setProject(Data_Project project) {
		// Every setter follows the same order: record the owner class, swap in its containers,
		// then reload, which also clears the summary.
		filesContainersClass = Data_Project.class;
		attachmentsContainers = project.getAttachmentsContainers();
		refreshData();
	}

	/**
	 * @param job
	 */
	public void setJob(Job_Record_Data job) {
		filesContainersClass = Job_Record_Data.class;
		attachmentsContainers = job.getAttachmentsContainers();
		refreshData();
	}

	/**
	 * @param ratecard
	 */
	public void setRateCard(Data_RateCard ratecard) {
		filesContainersClass = Data_RateCard.class;
		attachmentsContainers = ratecard.getAttachmentsContainers();
		refreshData();
	}

	public void setCustomer(Data_Row_Customer customer) {
		filesContainersClass = Data_Row_Customer.class;
		attachmentsContainers = customer.getAttachmentsContainers();
		refreshData();
	}
	public void setSupplier(Data_Row_Supplier supplier) {
		filesContainersClass = Data_Row_Supplier.class;
		attachmentsContainers = supplier.getAttachmentsContainers();
		refreshData();
	}	

	/************************************************************************
	 * 
	 * File manipulation methods
	 * 
	 ************************************************************************/
	public void addAttachment() {
		// With no containers there is nowhere to add a file, so no dialog is shown.
		if (attachmentsContainers.size() < 1) return;
		JFileChooser jfc = new JFileChooser(Global.recentDirectory);
		jfc.setSize(600, 500);
		jfc.setDialogType(JFileChooser.OPEN_DIALOG);
		final int choice = jfc.showDialog(this, "Select File");
		if (choice != JFileChooser.APPROVE_OPTION) return; 
		// Remembers the directory so the next chooser opens there.
		Global.recentDirectory = jfc.getCurrentDirectory();
		final File selected_File = jfc.getSelectedFile();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The upload runs on a worker thread and the table is re-sorted on the event thread once
		// the add returns.
		new SwingWorker<Void,Void>() {
            public Void doInBackground() {
				attachmentsContainers.get(0).addFile(selected_File, jLAttachments);
				SwingUtilities.invokeLater(atm::filterAndSort);		
				return null;
            }
        }.execute();
        setCursor(Cursor.getDefaultCursor());
	}

	public void downloadAttachment() {
		int sel = jTAttachments.getSelectedRow();
		if (sel >= 0 && sel < jTAttachments.getRowCount()) {
			// The view row indexes sortedAttachments directly because the table has no row sorter;
			// getRowCount is that array's length.
			Attachment_Record rec = sortedAttachments[sel];
			rec.downloadAttachment(this);
			// Reloads so that values changed by the download show in the table.
			refreshData();
		}
	}
	
	public void copyAttachmentsAction() {
		// The first container decides the search type; if it has no job, project or rate card, the
		// method returns before any dialog opens.
		Attachments_Container rootContainer = attachmentsContainers.get(0);
		
		String oldNum;
		
		// search type: 0 = jobs, 1 = projects, 2 = rate cards
		int searchType;
		if (rootContainer.job != null) {
			searchType = 0;
			// The COPIED_FROM_NUM value becomes the starting search value in Search_Dialog.
			oldNum = rootContainer.job.getStringValue("COPIED_FROM_NUM");
		} else if (rootContainer.project != null) {
			searchType = 1;
			oldNum = rootContainer.project.budget_Header.getStringValue("COPIED_FROM_NUM");
		} else if (rootContainer.ratecard != null) {
			searchType = 2;
			oldNum = rootContainer.ratecard.getStringValue("COPIED_FROM_NUM");
		} else {
			return;
		}
		// The results are read from the dialog's fields right after it is built, and only the
		// first selected ID is used.
		Search_Dialog sd = new Search_Dialog(Global.getParentWindow(this),searchType, oldNum, 0);
		String[] results = sd.selectedFileIDs;
		if (results == null || results.length == 0 || results[0].isEmpty()) return;
				
		FileBank_File_Selector_Dialog fbfsd = new FileBank_File_Selector_Dialog(
				Global.getParentWindow(this), sd.searchType, results[0]);
		// The selector is built with the search dialog's own searchType field; makeCopies false
		// means nothing is copied.
		if (!fbfsd.makeCopies) return;
		String files = "";
		
		// Each chosen record is downloaded into the local temp directory and then added to the
		// first container, one worker per file; a failure shows a message naming field 1 of that
		// record.
		final File tempFolder = new File(user.getLocalTempDir());
		for (final Attachment_Record next : fbfsd.selectedFiles) {
			new SwingWorker<Void,Void>() {
	            public Void doInBackground() {
	            	try {
		            	final File localFile = next.downloadFileTo(jTAttachments, tempFolder, true);
		            	attachmentsContainers.get(0).addFile(localFile, jLAttachments);
		            	SwingUtilities.invokeLater(atm::filterAndSort);	
	            	} catch (Exception e) {
	            		JOptionPane.showMessageDialog(jTAttachments,
	            				"Copying Failed: \n" + next.getValue(1));
	            	}
					return null;
	            }
			}.execute();
			// Names are collected on the calling thread, so the message below appears as soon as
			// the workers are started, before the copies finish.
			files += next.getValue(1)+"\n";
		}
		JOptionPane.showMessageDialog(jTAttachments,
				"Copying started for "+fbfsd.selectedFiles.size()+" files.\n"+files, "Work in process...", JOptionPane.INFORMATION_MESSAGE );
	}
	
	public void openAttachment() {
		int sel = jTAttachments.getSelectedRow();
		if (sel >= 0 && sel < jTAttachments.getRowCount()) {
			Attachment_Record rec = sortedAttachments[sel];
			rec.openAttachment(this);
			// Reloads after opening so that changed record values show.
			refreshData();
		}
	}

	public void viewLog() {
		int sel = jTAttachments.getSelectedRow();
		if (sel >= 0 && sel < jTAttachments.getRowCount()) {
			Attachment_Record rec = sortedAttachments[sel];
			rec.viewLog(this);
		}
	}

	public void removeAttachment() {
		int sel = jTAttachments.getSelectedRow();
		if (sel >= 0 && sel < jTAttachments.getRowCount()) {
			Attachment_Record rec = sortedAttachments[sel];
			// Unlike open and download, this action does not call refreshData itself.
			rec.removeAttachment(this);
		}
	}

	public void refreshData() {
		// Clears the summary first, because the record it shows may be gone after the reload.
		jPDetails.setAttachmentRecord(null);
        new SwingWorker<Void,Void>() {
            public Void doInBackground() {
        		jSPAttachments.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        		// All containers load in list order inside one worker, followed by a single
        		// filterAndSort.
        		for (Attachments_Container next : attachmentsContainers) {
            		next.loadData(jTAttachments);
            	}
            	SwingUtilities.invokeLater(atm::filterAndSort);	// the table and its array belong to the event thread
            		jSPAttachments.setCursor(Cursor.getDefaultCursor());
				return null;
            }
        }.execute();
	}

	/**
	 * select a row
	 *
	 */
	private void setRowSelectionTo(String selID) {
		// Searches by field 0 in sorted order; an empty or missing ID selects nothing.
		for (int i=0;i<sortedAttachments.length;i++) {
			String nextID = sortedAttachments[i].getValue(0);
			if (selID.equals(nextID)) {
				jTAttachments.setRowSelectionInterval(i, i);
				jTAttachments.scrollRectToVisible(jTAttachments.getCellRect(i, 0, true));
				break;
			}
		}
	}

	/**
	 * This class manages the data
	 */
	class AttachmentsTableModel extends AbstractTableModel {
		// Attachment_Record field ids shown as columns
		int[] cols = {
				1,
				21,
				103,
				11,
				7,
				8};
		/**
		 * Preferred pixel widths, matched by index to cols.
		 */
		int[] widths = {
				  200,
				   30,
				  200,
				   90,
				   50,
				   30 };
		boolean ccOn = true;

		Boolean[] ccVals;

		public AttachmentsTableModel() { }

		/**
		 * Saves the selected record's ID before the array is replaced, because the same row index
		 * may point to a different record after re-sorting. The TreeSet orders the merged records
		 * by Attachment_Record's comparison, so two records that compare equal show as one row.
		 */
		public void filterAndSort() {
			String selID = "";
			final int sel = jTAttachments.getSelectedRow();
			if (sel > -1) selID = sortedAttachments[sel].getValue(0);

			TreeSet<Attachment_Record> attachmentsSorter = new TreeSet<Attachment_Record>();
			for (Attachments_Container next : attachmentsContainers) {
				attachmentsSorter.addAll(next.attachmentsList.values());
			}
			sortedAttachments = (Attachment_Record[]) attachmentsSorter.toArray( new Attachment_Record[]{});
			// Telling the table the data changed also clears its selection, which
			// setRowSelectionTo then restores by ID.
			fireTableDataChanged();
			setRowSelectionTo(selID);
			// Each re-sort replaces the label text with the drag-and-drop hint.
			jLAttachments.setText("  Drag & Drop files to add.");
		}

		public void setSort(int col) {
			// columnAtPoint returns -1 for a click outside every column, which is ignored here.
			if (col > -1 && col < cols.length ) {
				Attachment_Record.setSortColumn(atm.cols[col]);
				filterAndSort();
			}
		}

		public int getColumnCount() {
			// The last column (field 8) appears only when access levels are on.
			if (accessLevelsOn) return cols.length;
			return cols.length - 1;
		}

		public int getRowCount() {
			return sortedAttachments.length;
		}

		public Object getValueAt(final int row, final int col) {
			Attachment_Record rec = getRecordAt(row);
			if (rec == null) return "";
			// cols maps the view column to the Attachment_Record field id, e.g. column 1 reads
			// field 21.
			return rec.getValue(cols[col]);
		}

		/**
		 * @param row
		 * @return the record at the row, or null if out of range
		 */
		public Attachment_Record getRecordAt(final int row) {
			if (row < 0) return null;
			if (row >= getRowCount()) return null;
			return sortedAttachments[row];
		}

		public String getColumnName(int col) {
			return Attachment_Record.getLabel(cols[col]);
		}

		/**
		 * No cell is editable, so the checkbox editor is never used.
		 */
		public boolean isCellEditable( int row, int col) {
			return false;
		}

		public void setValueAt(Object val, int row, int col) {
		}
	}

	/*********************************************************************************
	 * Renders a "1" value as a checked box.
	 */
	static class BooleanCellRenderer extends JCheckBox implements TableCellRenderer
	{
		/**
		 * One renderer instance paints every cell it is set on, so each call must reset both the
		 * background and the checked state.
		 */
		public BooleanCellRenderer()
		{
			super.setHorizontalAlignment( SwingConstants.CENTER );
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (table.isRowSelected(row))
				setBackground(table.getSelectionBackground());
			else
				setBackground(table.getBackground());
			setValue(value);
			return this;
		}

		public void setValue(Object val)
		{
			// Only the string "1" shows as checked; a null value would throw here.
			this.setSelected(val.equals("1"));
		}
	}
}// end class

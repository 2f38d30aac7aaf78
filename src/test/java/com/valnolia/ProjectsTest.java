package com.valnolia;

import static com.valnolia.P3TestApp.lists;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J35-J46: projects, through the Projects menu, the Project List and the Project Manager dialog. */
public class ProjectsTest
{
	@BeforeAll
	static void start() throws Exception
	{
		P3TestApp.start();
	}

	@AfterEach
	void closeLeftovers() throws Exception
	{
		P3TestApp.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && (w instanceof Project_Manager_Dialog || !P3TestApp.find((JDialog) w, JOptionPane.class).isEmpty()))
					w.dispose();
		});
	}

	// ****************************************************************************
	// ********************************* helpers **********************************
	// ****************************************************************************


	/** Projects > New Project; returns the Project Manager it opens. */
	static Project_Manager_Dialog newProject(String name) throws Exception
	{
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.miProjNew.doClick());
		Project_Manager_Dialog pm = loaded();
		P3TestApp.onEdt(() -> pm.jtfPrjName.setText(name));
		return pm;
	}

	/** The Project Manager that shows, once its window-opened loading has run. */
	static Project_Manager_Dialog loaded() throws Exception
	{
		Project_Manager_Dialog pm = P3TestApp.waitForWindow(Project_Manager_Dialog.class);
		P3TestApp.waitFor(() -> pm.jXBReports != null); // set by the window-opened loading ...
		P3TestApp.onEdt(() -> {}); // ... which then runs to its end on the event thread
		return pm;
	}

	/** Projects > Open Project on the project's row. */
	static Project_Manager_Dialog open(Data_Project p) throws Exception
	{
		selectRow(p.getFileName());
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.miProjOpen.doClick());
		return loaded();
	}

	static <T extends Window> T window(Class<T> type) throws Exception
	{
		return P3TestApp.waitForWindow(type);
	}

	static File[] outbox()
	{
		File[] dirs = new File(P3TestApp.serverDir, "outbox").listFiles(File::isDirectory);
		if (dirs == null) return new File[0];
		java.util.Arrays.sort(dirs, java.util.Comparator.comparing(File::getName));
		return dirs;
	}

	/** Proposal tab "Add": one item with a fixed cost line of 100.00 for 1,000 pieces at 50 % mark-up (margin). */
	static Data_Project.PIItem_Record addProposalItem(Project_Manager_Dialog pm, String text) throws Exception
	{
		P3TestApp.onEdt(() -> pm.jtpMain.setSelectedIndex(2));
		SwingUtilities.invokeLater(() -> pm.jbPropAddItem.doClick());
		Project_Proposal_Item_Dialog id = window(Project_Proposal_Item_Dialog.class);
		P3TestApp.onEdt(() -> {
			id.jTADescription.setText(text);
			id.addFixedLine();
			id.item.dtmTotals.setValueAt("1000", 0, 1);
			id.item.dtmCalculator.setValueAt("100", 1, 1);
			id.item.dtmTotals.setValueAt("50", 2, 1);
		});
		P3TestApp.click(id, "Save & Close", false);
		P3TestApp.waitFor(() -> !id.isShowing());
		P3TestApp.onEdt(() -> {});
		return Project_Manager_Dialog.project.projectItemList.get(Project_Manager_Dialog.project.projectItemList.size() - 1);
	}

	/** A customer on the customer table, made the project's customer (what Select Customer does). */
	static Data_Row_Customer customer(Data_Project p, String company, String email) throws Exception
	{
		Data_TableCustomers dtc = Data_TableCustomers.get_Pointer();
		Data_Row_Customer c = dtc.createNewRecord("");
		c.setVal(Data_TableCustomers.COMPANY, company);
		c.setVal(Data_TableCustomers.CONTACT, "Pat Buyer");
		c.setVal(Data_TableCustomers.EMAIL, email);
		dtc.addRecord(c);
		P3TestApp.onEdt(() -> p.setCustomer(c));
		return c;
	}

	/** The toolbar "Save & Close" of the Project Manager; waits until the dialog is gone. */
	static void saveAndClose(Project_Manager_Dialog pm) throws Exception
	{
		P3TestApp.click(pm, "Save & Close", false);
		P3TestApp.waitFor(() -> !pm.isShowing());
	}

	static String fileText(Data_Project p) throws Exception
	{
		return new String(Files.readAllBytes(new File(P3TestApp.workDir, p.getFileName()).toPath()), "UTF-8");
	}

	static int listRow(String fileName) throws Exception
	{
		int[] row = new int[1];
		P3TestApp.onEdt(() -> {
			lists().projectsList.mltm.reFilterAndSort();
			row[0] = lists().projectsList.mltm.getRowFor(fileName);
		});
		return row[0];
	}

	/** A saved project of this name, made through New Project and Save & Close. */
	static Data_Project savedProject(String name) throws Exception
	{
		Project_Manager_Dialog pm = newProject(name);
		Data_Project p = pm.project;
		saveAndClose(pm);
		return p;
	}

	/** Selects the project's row on the Project List. */
	static void selectRow(String fileName) throws Exception
	{
		int row = listRow(fileName);
		assertTrue(row >= 0, "project on the list: " + fileName);
		P3TestApp.onEdt(() -> {
			lists().setSelectedComponent(lists().projectsList);
			lists().projectsList.jTMainList.setRowSelectionInterval(row, row);
		});
	}

	/** The next message box that shows. */
	static JDialog messageBox() throws Exception
	{
		return P3TestApp.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !P3TestApp.find((JDialog) w, JOptionPane.class).isEmpty()) return (JDialog) w;
			return null;
		});
	}

	/** Answers the next message box that shows with this button. */
	static String answer(String button) throws Exception
	{
		JDialog d = messageBox();
		String msg = String.valueOf(P3TestApp.find(d, JOptionPane.class).get(0).getMessage());
		P3TestApp.click(d, button, false);
		P3TestApp.waitFor(() -> !d.isShowing());
		return msg;
	}

	// ****************************************************************************
	// ********************************** tests ***********************************
	// ****************************************************************************

	// J35 create a project: Projects > New Project opens the Project Manager on a new file; Save & Close writes it
	// and puts it on the Project List (single, non-enterprise user).
	@Test
	void newProjectIsSavedAndListed() throws Exception
	{
		assertFalse(Data_User_Settings.get_Pointer().isEnterprise(), "single user");
		Project_Manager_Dialog pm = newProject("J35 Brochure Project");
		Data_Project p = pm.project;
		assertTrue(p.getFileName().startsWith("Project_") && p.getFileName().endsWith(".xml"), p.getFileName());
		assertTrue(p.isLocked(), "the new project is held for editing");
		assertFalse(pm.readOnly, "not read-only");
		saveAndClose(pm);
		String xml = fileText(p);
		assertTrue(xml.contains("J35 Brochure Project"), xml);
		assertTrue(xml.contains("buyer@printco.example"), "owner");
		assertFalse(p.isLocked(), "lock released on close");
		assertTrue(listRow(p.getFileName()) >= 0, "row on the Project List");
	}

	// J36 open and edit: Projects > Open Project on the selected row, change name, notes and status, Save & Close.
	@Test
	void openEditAndSaveProject() throws Exception
	{
		Data_Project p = savedProject("J36 Catalog");
		selectRow(p.getFileName());
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.miProjOpen.doClick());
		Project_Manager_Dialog pm = loaded();
		assertEquals("J36 Catalog", pm.jtfPrjName.getText());
		assertFalse(pm.readOnly);
		P3TestApp.onEdt(() -> {
			pm.jtfPrjName.setText("J36 Catalog Spring");
			pm.jtaNotes.setText("Customer wants matte cover");
		});
		saveAndClose(pm);
		Data_Project again = new Data_Project(null, p.getFileName());
		assertTrue(again.readFile());
		assertEquals("J36 Catalog Spring", again.getProjectName());
		assertEquals("Customer wants matte cover", again.budget_Header.getStringValue("NOTES"));
		int row = listRow(p.getFileName());
		assertTrue(row >= 0);
		assertEquals("J36 Catalog Spring", Data_TableProjects.get_Pointer().getDataRow(p.getFileName()).getValue(Data_TableProjects.NAME));
	}

	// J44 delete a project: Projects > Delete Project, not confirmed, keeps it; confirmed, renames the file to .DEL and drops the list row.
	@Test
	void deleteProjectRenamesFile() throws Exception
	{
		Data_Project p = savedProject("J44 Old Flyer");
		selectRow(p.getFileName());
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.miProjDelete.doClick());
		answer("No");
		P3TestApp.onEdt(() -> {});
		assertTrue(new File(P3TestApp.workDir, p.getFileName()).exists(), "not confirmed: kept");
		selectRow(p.getFileName());
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.miProjDelete.doClick());
		assertTrue(answer("Yes").contains("delete that Project"));
		String fn = p.getFileName();
		File del = new File(P3TestApp.workDir, fn.substring(0, fn.length() - 4) + ".DEL");
		P3TestApp.waitFor(() -> del.exists());
		assertFalse(new File(P3TestApp.workDir, fn).exists());
		assertEquals(-1, listRow(fn), "row gone from the list");
	}

	// J37 link jobs: the Jobs/RFQs tab "New Job" makes a job inside the project (job file points at the project,
	// project file lists the job); "Remove from Project" undoes both links.
	@Test
	void newJobJoinsAndLeavesTheProject() throws Exception
	{
		Project_Manager_Dialog pm = newProject("J37 Mailing");
		Data_Project p = pm.project;
		P3TestApp.onEdt(() -> pm.jtpMain.setSelectedIndex(1));
		SwingUtilities.invokeLater(() -> pm.jbNewJob.doClick());
		JDialog ask = P3TestApp.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !P3TestApp.find((JDialog) w, JOptionPane.class).isEmpty()) return (JDialog) w;
			return null;
		});
		P3TestApp.onEdt(() -> P3TestApp.find(ask, javax.swing.JTextField.class).get(0).setText("J37 Envelope"));
		P3TestApp.click(ask, "OK", false);
		Job_Record_Master_Dialog jm = window(Job_Record_Master_Dialog.class);
		Thread.sleep(1500);
		P3TestApp.click(jm, "   Save & Close   ", false);
		P3TestApp.waitFor(() -> !jm.isShowing());
		P3TestApp.waitFor(() -> p.project_Job_List.size() == 1);
		Job_Record_Data job = p.project_Job_List.get(p.project_Job_List.firstKey());
		assertEquals("J37 Envelope", job.job_Record.getStringValue("PRJDESC"));
		assertEquals(p.getFileName(), job.getProjectFN());
		assertTrue(fileText(p).contains(job.targetname), "project file lists the job");
		File jobFile = new File(P3TestApp.workDir, job.targetname);
		assertTrue(new String(Files.readAllBytes(jobFile.toPath()), "UTF-8").contains(p.getFileName()), "job file points at the project");
		P3TestApp.onEdt(() -> {
			pm.loadJobsList();
			pm.jtJobs.setRowSelectionInterval(0, 0);
			pm.jbJobsRemove.doClick();
		});
		assertTrue(p.project_Job_List.isEmpty());
		assertFalse(fileText(p).contains(job.targetname), "job gone from the project file");
		assertFalse(new String(Files.readAllBytes(jobFile.toPath()), "UTF-8").contains(p.getFileName()), "job no longer points at the project");
		saveAndClose(pm);
	}

	// J38 build a proposal: Proposal tab "Add" with a manually entered cost of 100.00 and 50 % mark-up for 1,000
	// pieces; the price follows the calculation method and the item is saved in the project file.
	@Test
	void proposalItemIsPricedAndSaved() throws Exception
	{
		Project_Manager_Dialog pm = newProject("J38 Posters");
		Data_Project p = pm.project;
		Data_Project.PIItem_Record item = addProposalItem(pm, "Posters A2, 4/0");
		assertEquals(1, p.projectItemList.size());
		double expected = Data_User_Settings.get_Pointer().isUsingProposalMargin() ? 200.0 : 150.0;
		assertEquals(100.0, item.costtotals.getValueAt(1), 0.001, "cost");
		assertEquals(expected, item.prices.getValueAt(1), 0.001, "price from cost and mark-up/margin");
		assertEquals(1000.0, item.quantities.getValueAt(1), 0.001);
		// Delete, its confirmation closed with the window's close box, deletes nothing
		P3TestApp.onEdt(() -> pm.jlPropItems.setSelectedIndex(0));
		SwingUtilities.invokeLater(() -> pm.jbPropDeleteItem.doClick());
		JDialog confirm = messageBox();
		P3TestApp.onEdt(() -> confirm.dispatchEvent(new WindowEvent(confirm, WindowEvent.WINDOW_CLOSING)));
		P3TestApp.waitFor(() -> !confirm.isShowing());
		P3TestApp.onEdt(() -> {});
		assertEquals(1, p.projectItemList.size(), "kept without a Yes");
		saveAndClose(pm);
		Data_Project again = new Data_Project(null, p.getFileName());
		assertTrue(again.readFile());
		assertEquals(1, again.projectItemList.size());
		assertEquals("Posters A2, 4/0", again.projectItemList.get(0).getStringValue("ITEMNAME"));
		assertEquals(expected, again.projectItemList.get(0).prices.getValueAt(1), 0.001);
	}

	// J39 e-mail the proposal: Proposal > Email Proposal needs a customer; with one it makes the PDF and the e-mail
	// lands in the stand-in's outbox with that PDF; the project status moves to "Proposal Sent".
	@Test
	void emailProposalSendsPdfAndSetsStatus() throws Exception
	{
		Project_Manager_Dialog pm = newProject("J39 Banners");
		Data_Project p = pm.project;
		addProposalItem(pm, "Vinyl banner 3x1 m");
		SwingUtilities.invokeLater(() -> pm.jmiEmailP.doClick());
		answer("Cancel"); // no proposal date offered today
		assertTrue(answer("OK").contains("must select a Customer"));
		customer(p, "J39 Customer Inc", "pat@j39customer.example");
		int before = outbox().length;
		SwingUtilities.invokeLater(() -> pm.jmiEmailP.doClick());
		answer("OK"); // accept today's date
		Send_Email_Now_Dialog send = window(Send_Email_Now_Dialog.class);
		P3TestApp.onEdt(() -> send.jTFTo.setText("pat@j39customer.example"));
		File pdf = new File(send.pdfPath);
		assertTrue(pdf.isFile(), "proposal PDF made");
		P3TestApp.click(send, "Send", false);
		P3TestApp.waitFor(() -> outbox().length > before);
		File[] all = outbox();
		File mail = all[all.length - 1];
		String msg = new String(Files.readAllBytes(new File(mail, "message.txt").toPath()), "UTF-8");
		assertTrue(msg.contains("Type: Proposal"), msg);
		assertTrue(msg.contains("To: pat@j39customer.example"), msg);
		assertTrue(new File(mail, pdf.getName()).isFile(), "PDF attached: " + java.util.Arrays.toString(mail.list()));
		P3TestApp.waitFor(() -> "Proposal Sent".equals(p.getStatusString()));
		saveAndClose(pm);
		assertTrue(fileText(p).contains("Proposal Sent"));
	}

	// J40 proposal to sales order: Invoice > Convert Proposal to Order, pick the option quantity and the customer's
	// PO; the order is priced from the proposal and the project becomes "Proposal Accepted".
	@Test
	void convertProposalToOrder() throws Exception
	{
		Project_Manager_Dialog pm = newProject("J40 Labels");
		Data_Project p = pm.project;
		Data_Project.PIItem_Record item = addProposalItem(pm, "Labels 50x30");
		SwingUtilities.invokeLater(() -> pm.jmiConvertProp.doClick());
		Project_Ordering_Dialog od = window(Project_Ordering_Dialog.class);
		P3TestApp.onEdt(() -> {
			od.jtfCPO.setText("PO-4711");
			od.jtPropItems.getModel().setValueAt("1,000", 0, 1);
		});
		P3TestApp.click(od, "Save & Close", false);
		P3TestApp.waitFor(() -> !od.isShowing());
		P3TestApp.onEdt(() -> {});
		assertEquals("PO-4711", p.budget_Header.getStringValue("INVPONUM"));
		assertEquals(1000.0, item.getInvQty(), 0.001);
		assertEquals(item.prices.getValueAt(1), item.getInvPrice(), 0.001, "order priced from the proposal option");
		assertEquals("Proposal Accepted", p.getStatusString());
		saveAndClose(pm);
		String xml = fileText(p);
		assertTrue(xml.contains("PO-4711") && xml.contains("Customer Purchase Order set to: PO-4711"), xml);
	}

	// J41 build the invoice: Invoice tab "Add" puts an invoice-only line (quantity, price, taxable) on the invoice;
	// the invoice total follows and the change is logged.
	@Test
	void invoiceItemAddsToTotal() throws Exception
	{
		Project_Manager_Dialog pm = newProject("J41 Folders");
		Data_Project p = pm.project;
		P3TestApp.onEdt(() -> pm.jtpMain.setSelectedIndex(4));
		SwingUtilities.invokeLater(() -> pm.jbInvAddItem.doClick());
		Project_Invoice_Item_Dialog id = window(Project_Invoice_Item_Dialog.class);
		P3TestApp.onEdt(() -> {
			id.jtaDesc.setText("Rush delivery");
			id.Quantity.setText("1");
			id.Price.setText("75.00");
			id.jcbTaxable.setSelected(false);
		});
		P3TestApp.click(id, "Save & Close", false);
		P3TestApp.waitFor(() -> !id.isShowing());
		P3TestApp.onEdt(() -> {});
		assertEquals(1, p.projectItemList.size());
		Data_Project.PIItem_Record line = p.projectItemList.get(0);
		assertFalse(line.isOnProposal(), "invoice-only line");
		assertEquals(75.0, line.getInvPrice(), 0.001);
		assertEquals(75.0, p.getTotalRevenue(), 0.001);
		saveAndClose(pm);
		String xml = fileText(p);
		assertTrue(xml.contains("Rush delivery") && xml.contains("Invoice Item Added"), xml);
	}

	// J42 ship project goods: without the freight manager the Project menu has no "Create Shipment" and the General
	// tab no "Shipments"; with it both are offered.
	@Test
	void shipmentsOnlyWithFreightManager() throws Exception
	{
		Data_Network net = Data_User_Settings.get_Pointer().networkdata;
		assertFalse(net.hasFreightManager());
		Project_Manager_Dialog pm = newProject("J42 Boxes");
		assertFalse(java.util.Arrays.asList(pm.jmResale.getMenuComponents()).contains(pm.jmiCreateShipment));
		assertEquals(-1, pm.jTPNotes.indexOfTab("Shipments"));
		Data_Project p = pm.project;
		saveAndClose(pm);
		String old = net.enterpriseData.getStringValue("FreightManager");
		try
		{
			net.enterpriseData.setValue("FreightManager", "Y");
			Project_Manager_Dialog pm2 = open(p);
			assertTrue(java.util.Arrays.asList(pm2.jmResale.getMenuComponents()).contains(pm2.jmiCreateShipment));
			assertTrue(pm2.jTPNotes.indexOfTab("Shipments") >= 0);
			saveAndClose(pm2);
		}
		finally
		{
			net.enterpriseData.setValue("FreightManager", old);
		}
	}

	// J43 copy a project: Projects > Copy Project with the proposal included makes a new project file with the
	// proposal items, a note of its origin, and opens it in the Project Manager; the invoice note stays behind
	// when the invoice information is not included.
	@Test
	void copyProjectWithProposal() throws Exception
	{
		Project_Manager_Dialog pm = newProject("J43 Calendar");
		Data_Project src = pm.project;
		addProposalItem(pm, "Wall calendar 13 pages");
		P3TestApp.onEdt(() -> src.budget_Header.setValue("INVNOTES", "J43 invoice note"));
		saveAndClose(pm);
		assertTrue(fileText(src).contains("J43 invoice note"));
		selectRow(src.getFileName());
		SwingUtilities.invokeLater(() -> Global.mainApplicationPanel.miProjCopy.doClick());
		Project_Copy_Dialog cd = window(Project_Copy_Dialog.class);
		P3TestApp.onEdt(() -> cd.jCXIncludeProp.doClick());
		P3TestApp.click(cd, "Make Copy", false);
		Project_Manager_Dialog copy = loaded();
		Data_Project p = copy.project;
		assertFalse(p.getFileName().equals(src.getFileName()));
		saveAndClose(copy);
		Data_Project again = new Data_Project(null, p.getFileName());
		assertTrue(again.readFile());
		assertEquals(src.getFileName(), again.budget_Header.getStringValue("COPIED_FROM_ID"));
		assertEquals(1, again.projectItemList.size());
		assertEquals("Wall calendar 13 pages", again.projectItemList.get(0).getStringValue("ITEMNAME"));
		assertTrue(fileText(again).contains("Project Created by Copy Command"));
		assertEquals("", again.budget_Header.getStringValue("INVNOTES"), "invoice information not included");
		assertTrue(listRow(p.getFileName()) >= 0, "copy on the list");
	}

	// J45 batch change: Projects > Selected Projects > Change Project Status on two selected
	// rows rewrites both project files and their list rows.
	@Test
	void batchStatusOnSelectedProjects() throws Exception
	{
		Data_Project a = savedProject("J45 First");
		Data_Project b = savedProject("J45 Second");
		int ra = listRow(a.getFileName()), rb = listRow(b.getFileName());
		P3TestApp.onEdt(() -> {
			lists().setSelectedComponent(lists().projectsList);
			lists().projectsList.jTMainList.setRowSelectionInterval(ra, ra);
			lists().projectsList.jTMainList.addRowSelectionInterval(rb, rb);
		});
		Object status = Data_Network.getListValuesAL(20).get(2);
		SwingUtilities.invokeLater(() -> lists().changeProjectStatusForSelections());
		JDialog ask = P3TestApp.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !P3TestApp.find((JDialog) w, JOptionPane.class).isEmpty()) return (JDialog) w;
			return null;
		});
		P3TestApp.onEdt(() -> P3TestApp.find(ask, javax.swing.JComboBox.class).get(0).setSelectedItem(status));
		P3TestApp.click(ask, "OK", false);
		P3TestApp.waitFor(() -> !ask.isShowing());
		P3TestApp.onEdt(() -> {}); // fewer rows than the monitor limit: processed right there on the event thread
		for (Data_Project p : new Data_Project[] {a, b})
		{
			Data_Project d = new Data_Project(null, p.getFileName());
			assertTrue(d.readFile());
			assertEquals(status.toString(), d.getStatusString(), p.getProjectName());
			assertEquals(d.budget_Header.getStringValue("PRJSTATUS"), Data_TableProjects.get_Pointer().getDataRow(p.getFileName()).getValue(Data_TableProjects.STATUS));
		}
	}

	// J45 batch change: Projects > Selected Projects > Change Project Owner(s) on two selected rows: closing the New Owner
	// Selector without a choice changes nothing and raises nothing; with an owner picked both projects get it.
	@Test
	void batchOwnerOnSelectedProjects() throws Exception
	{
		Data_Project a = savedProject("J45 Owner First");
		Data_Project b = savedProject("J45 Owner Second");
		String aBefore = fileText(a), bBefore = fileText(b);
		AtomicReference<Throwable> thrown = new AtomicReference<>();
		for (String owner : new String[] {null, P3TestApp.EMAIL})
		{
			int ra = listRow(a.getFileName()), rb = listRow(b.getFileName());
			P3TestApp.onEdt(() -> {
				lists().setSelectedComponent(lists().projectsList);
				lists().projectsList.jTMainList.setRowSelectionInterval(ra, ra);
				lists().projectsList.jTMainList.addRowSelectionInterval(rb, rb);
			});
			AtomicBoolean done = JobsTest.clickCatching(Global.mainApplicationPanel.miReassignPros, thrown);
			JobsTest.answerOwnerSelector(owner);
			P3TestApp.waitFor(() -> done.get());
			assertEquals(null, thrown.get(), "nothing raised");
			if (owner == null)
			{
				assertEquals(aBefore, fileText(a), "first project unchanged");
				assertEquals(bBefore, fileText(b), "second project unchanged");
			}
		}
		for (Data_Project p : new Data_Project[] {a, b})
		{
			Data_Project d = new Data_Project(null, p.getFileName());
			assertTrue(d.readFile());
			assertEquals(P3TestApp.EMAIL, d.budget_Header.getStringValue("OWNER"), p.getProjectName());
			assertTrue(fileText(d).contains("Project Transferred"), p.getProjectName());
		}
	}

	// J46 reports tab: the project summary shows the project and its proposal price; the report options change it.
	@Test
	void reportsTabSummary() throws Exception
	{
		Project_Manager_Dialog pm = newProject("J46 Stationery");
		addProposalItem(pm, "Letterheads 2/0");
		P3TestApp.onEdt(() -> pm.jtpMain.setSelectedIndex(5));
		String price = Global.moneyFormat.format(Data_User_Settings.get_Pointer().isUsingProposalMargin() ? 200.0 : 150.0);
		String page = pm.jXBReports.docPage.getXML();
		assertTrue(page.contains("Project Proposal Summary: J46 Stationery"), page);
		assertTrue(page.contains(price), page);
		assertTrue(page.contains("Project Profit Report"), page);
		P3TestApp.onEdt(() -> pm.jcbShowPL.doClick());
		page = pm.jXBReports.docPage.getXML();
		assertFalse(page.contains("Project Profit Report"), "profit report switched off");
		assertTrue(page.contains("Project Proposal Summary: J46 Stationery"));
		saveAndClose(pm);
	}

	// J36 check: an inactive project opens READ ONLY (after "Proceed"): its fields are locked, nothing is saved on
	// close, and the file keeps no lock.
	@Test
	void inactiveProjectOpensReadOnly() throws Exception
	{
		Project_Manager_Dialog pm = newProject("J36 Inactive Leaflet");
		Data_Project p = pm.project;
		P3TestApp.onEdt(() -> pm.jCBActive.doClick());
		saveAndClose(pm);
		String saved = fileText(p);
		// the Project List shows active projects only: open it the way List_Panel_Project.openRecord does
		SwingUtilities.invokeLater(() -> {
			Data_Project d = new Data_Project(null, p.getFileName());
			d.readFile();
			new Project_Manager_Dialog(Global.mainFrameHome, d, 0).dispose();
		});
		assertTrue(answer("Proceed").contains("Inactive"));
		Project_Manager_Dialog ro = loaded();
		assertTrue(ro.readOnly);
		assertFalse(ro.jtfPrjName.isEditable(), "name locked");
		assertFalse(Project_Manager_Dialog.project.isLocked(), "not locked for editing");
		P3TestApp.onEdt(() -> ro.jtfPrjName.setText("J36 changed anyway"));
		P3TestApp.click(ro, "Save & Close", false);
		assertTrue(answer("OK").contains("READ ONLY"));
		P3TestApp.waitFor(() -> !ro.isShowing());
		assertEquals(saved, fileText(p), "nothing written");
	}
}

package com.valnolia;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

//------------------------------------------------------------------------------------------------

//--- Utility for displaying a modal progress dialog. The rows are processed
//--- by a background worker; the dialog allows an operator to cancel the task
//--- being executed and provides a basic indicator of the progress of the operation.
//--- Upon completion the dialog stays open for 5 seconds, then closeMe()
//--- is called to close it.
//------------------------------------------------------------------------------------------------

public class Util_ProgressDialog
extends JDialog

{

	// main GUI elements
	
	JLabel jLMain = new JLabel();
	JProgressBar jPBMain = new JProgressBar();
	JButton jBStop = new JButton("Cancel");
	
	/**
	 * Only the three-argument constructor creates the worker, rows and cancel button. The
	 * no-argument constructor lays out just the label and bar.
	 */
	SwingWorker worker;  //<--- variable to hold the progress "worker" which carries out the tasks
	
	int rows[];

	// dialog titles

	String title = "Progress Monitor";
	String labelRunning = "Processing Items";
	String labelComplete = "Processing Complete";

	// timer for closeMe()

	Timer timer = new Timer();

	int r[];
	int noMonitorLimit = 0;
	
	//--- function to be defined by the calling object, processes a single row
	
	public void processRow(int row)
	
	{
		
	}
	
	public Util_ProgressDialog()

	{

		super(Global.getAppFrame(), false);

		super.getContentPane().setLayout(null);

		Global.p3init(jLMain, super.getContentPane(), true, Global.D11B, 300, 20, 5, 5);
		Global.p3init(jPBMain, super.getContentPane(), true, Global.D11B, 300, 20, 5, 30);

		super.setSize(340,100);
		super.setLocationRelativeTo(Global.getAppFrame());

	}

	// main user-callable contructor

	public Util_ProgressDialog(Component c, int[] r, int noMonitorLimit)

	{

		super(Global.getParentWindow(c));

		

		this.r = r;
		this.noMonitorLimit = noMonitorLimit; 

		super.getContentPane().setLayout(null);

		Global.p3init(jLMain, super.getContentPane(), true, Global.D11B, 300, 20, 5, 5);
		Global.p3init(jPBMain, super.getContentPane(), true, Global.D11B, 300, 20, 5, 30);
		Global.p3init(jBStop, super.getContentPane(), true, Global.D11B, 100, 20, 5, 55);

		rows = r;

        jPBMain.setIndeterminate(false);
        jPBMain.setStringPainted(true);
        jPBMain.setMaximum(100);
        jPBMain.setValue(1);

		super.setLocationRelativeTo(c);
		super.setSize(340,125);

		// set up background worker 

        worker = new SwingWorker<Boolean, Integer>()
        
        {
       
	        @Override
	        public Boolean doInBackground()
	        
	        {
	        	
	            for(int i = 0; i < rows.length; i++)
	        	
	            {
		        	// An exception from one row is swallowed and processing moves on to the next
		        	// row.
		        	try {processRow(rows[i]);}
		        	catch(Exception e) {}
		         	// Integer percentage of rows done, always within setProgress's 0 to 100 range.
		         	// With 3 rows it reports 33, 66, 100.
		         	setProgress(100*(i + 1)/rows.length);
	                
	                // Cancellation is checked only after a row finishes, so the row in progress
	                // completes unless it reacts to the interrupt.
	                if(isCancelled())
	        		
	                {
	                	break;
	        
	        		}

	            }
	        	
	            return true;
	        
	     	}


	        // Runs on the event thread after normal completion and also after cancel. So
	        // tasksCompleteAction is called in both cases.
	        public void done()
	        
	        {
	        	
	        	jLMain.setText(labelComplete);
	        	jBStop.setText("Close");
	        	
	        	tasksCompleteAction();
             	
	        	//--- provide a 5 second window on seeing actual completion status before
	        	//--- closing the dialog
	        	
             	timer.schedule(new TimerTask() {public void run() {closeMe();}}, 5000);
	        
	        }

	    };


		//--- if user presses cancel, interrupt the worker thread
		
		jBStop.addActionListener
	    (
	    
	    	new ActionListener()
	    
	    	{
	
	    		public void actionPerformed(ActionEvent ae)
	    
	    		{    	

	 				// Passing true interrupts the worker thread as well as marking it cancelled.
	 				worker.cancel(true);
	 				
	 				setVisible(false);

				}
	
			}
	
		);

	    
	    // --- propertylistener to watch the progress property of 
	    //--- worker and display it in the progress monitor
	    
	    worker.getPropertyChangeSupport().addPropertyChangeListener
	    (
        	new PropertyChangeListener()
        	
        	{
           
        		@Override
        	   	public void propertyChange(PropertyChangeEvent pce)
            
	            {
	                // Every worker property change lands here, including state changes. The bar
	                // just re-reads the current progress each time.
	                jPBMain.setValue(worker.getProgress());
	            }

        	}
	    
	    );
	    
	}
	
	//--- abstract function to be defined by the calling object
	
	public void tasksCompleteAction()
	
	{
		
	}
	
    
    private void closeMe()
    
    {
    	setVisible(false);
   
    }


	public void startProcessing()

	{
		
		//--- if noMonitorLimit is greater than the number of rows being processed,
		//--- instead of attempting to display a progress monitor that would do little good
		//--- the rows are processed directly on this thread.
		
		if(noMonitorLimit > rows.length)
		
		{
			
			for(int i = 0; i < rows.length; i++)
	    	
	        {
	        	
		        try {processRow(rows[i]);}
		        catch(Exception e) {}
            
	        }
			
			tasksCompleteAction();
			
			return;
			
		}
		
		else
		
		{
	   		
			jLMain.setText(labelRunning);  
		
			this.setTitle(title);
	
			// The worker starts before the modal setVisible, because that call blocks the caller
			// until the dialog is hidden.
			worker.execute();
	
			this.setModal(true);
			this.setVisible(true);
			
		}
		
		
	}
	
}

//------------------------------------------------------------------------------------------------

/*
 * Pairs a time-of-day spinner on the left half with a date chooser on the right half. The chooser
 * holds the value that every getter reads, and the spinner's listener copies its hour and minute
 * into it. The setters push the same Date into both widgets; on bad input the chooser is cleared
 * and the spinner is reset to now. The time-zone getters fall back to a default Calendar when no
 * date is chosen.
 */
package com.valnolia;

import com.toedter.calendar.JDateChooser;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DateTimeControl extends JPanel
{
  private Data_User_Settings user   = Data_User_Settings.get_Pointer( );
  private JSpinner jSTime           = new JSpinner( );
  private JDateChooser jdcDate      = new JDateChooser( null, user.getDateFormatPattern( ) );

  public DateTimeControl( )
  {
    super( null, true );

    Calendar calendar	= Calendar.getInstance( );
    Date initDate		= calendar.getTime( );
    // The calendar moves back 100 years and then forward 200 from that point, giving spinner
    // bounds of 100 years either side of now.
    calendar.add( Calendar.YEAR, -100 );
    Date earliestDate	= calendar.getTime( );
    calendar.add( Calendar.YEAR, 200 );
    Date latestDate		= calendar.getTime( );
    jSTime				= new JSpinner( new SpinnerDateModel( initDate, earliestDate, latestDate, Calendar.HOUR ) );
    // Shows 12-hour time with an AM/PM marker.
    JSpinner.DateEditor jsde = new JSpinner.DateEditor( jSTime, "hh:mm aa" );
    jsde.getTextField( ).setHorizontalAlignment( SwingConstants.RIGHT );
    jsde.getTextField( ).setFont( Global.D10P );
    jSTime.setEditor( jsde );

    Global.p3init( jSTime,this,true,Global.D11P,49,20,0,0 );
    Global.p3init( jdcDate,this,true,Global.D11P,49,20,51,0 );

    // Copy the spinner's time of day into the date chooser
    jSTime.addChangeListener( new ChangeListener( )
    {
      @Override
      public void stateChanged( ChangeEvent e )
      {
        Calendar c	= Calendar.getInstance( );
        Date d		= ( Date )jSTime.getModel( ).getValue( );
        Calendar jdc= jdcDate.getCalendar( );
        // Without a chosen date, spinner changes are ignored. Seconds are not copied, so the
        // chooser keeps its own seconds.
        if( d!=null && jdc!=null )
        {
          c.setTime( d );
          jdc.set( Calendar.HOUR_OF_DAY, c.get( Calendar.HOUR_OF_DAY ) );
          jdc.set( Calendar.MINUTE, c.get( Calendar.MINUTE ) );
          jdcDate.setCalendar( jdc );
        }
      }
    } );



    setSize( 100,20 );
  }

  @Override
  public void setEnabled( boolean onoff )
  {
    jdcDate.setEnabled( onoff );
    jSTime.setEnabled( onoff );
  }

  @Override
  public void setSize( int w, int h )
  {
    super.setSize( w,h );
    // Each half is w/2-1 wide: for w=100 that is 49, with the chooser at x=51, matching the
    // constructor's layout.
    int gizmo	= w/2-1;
    jSTime.setSize( gizmo,20 );
    jdcDate.setSize( gizmo,20 );
    jdcDate.setLocation( gizmo+2,0 );
  }

  public String getyyyymmddhhmmssString( )
  {
    Date d	= jdcDate.getDate( );
    if( d==null )
      return "";
    return Global.simpleDateFormat14.format( d );
  }

  public boolean setyyyymmddhhmmssString( String yyyymmddhhmmss )
  {
    try
    {
      Date d		= Global.simpleDateFormat14.parse( yyyymmddhhmmss );
      jdcDate.setDate( d );
      // Setting the spinner fires its listener, which writes the same hour and minute back into
      // the chooser.
      jSTime.setValue( d );
      return true;
    }
    catch( Exception e )
    {
      jdcDate.setDate( null );
      jSTime.setValue( new Date( ) );
      return false;
    }
  }

  public String getTimeInMillis( )
  {
    Date d	= jdcDate.getDate( );
    if( d==null )
      return "";
    return d.getTime( )+"";
  }

  public void setTimeInMillis( String longTSStr )
  {
    try
    {
      long tsbd	= Long.parseLong( longTSStr );
      Date d	= new Date( tsbd );
      jdcDate.setDate( d );
      jSTime.setValue( d );
    }
    catch( Exception e )
    {
      jdcDate.setDate( null );
      jSTime.setValue( new Date( ) );
    }
  }

  public String getTZUTCOffset( )
  {
    Calendar c	= jdcDate.getCalendar( );
    if( c==null )
      c       = Calendar.getInstance( );
    // Offset in milliseconds at that instant, daylight saving included; for example, UTC-5 gives
    // -18000000.
    return c.getTimeZone( ).getOffset( c.getTimeInMillis( ) )+"";
  }

  public String getTZDisplayName( )
  {
    Calendar c	= jdcDate.getCalendar( );
    if( c==null )
      c       = Calendar.getInstance( );
    // Always asks for the daylight-time short name (true), whatever the date.
    return c.getTimeZone( ).getDisplayName( true,TimeZone.SHORT );
  }
}

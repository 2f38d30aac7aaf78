/*
 * Wraps one date chooser, formatted with the user's date pattern, in a panel. It converts the
 * chosen date to and from Global.simpleDateFormat14 strings: an empty chooser gives an empty
 * string, and unparsable input clears the chooser and returns false.
 */
package com.valnolia;

import com.toedter.calendar.JDateChooser;

import java.util.Date;

import javax.swing.JPanel;

public class DateControl extends JPanel
{
  Data_User_Settings user   = Data_User_Settings.get_Pointer( );
  JDateChooser jdcDate		= new JDateChooser( null, user.getDateFormatPattern( ) );

  public DateControl( )
  {
    super( null, true );
    Global.p3init( jdcDate,this,true,Global.D11P,100,20,0,0 );
    setSize( 100,20 );
  }

  @Override
  public void setSize( int w, int h )
  {
    super.setSize( w,h );
    // Keeps the chooser the same size as the panel.
    jdcDate.setSize( w,h );
  }

  public String getyyyymmddhhmmssString( )
  {
    Date val		= jdcDate.getDate( );
    if( val==null )
      return "";
    return Global.simpleDateFormat14.format( val );
  }

  public boolean setyyyymmddhhmmssString( String yyyymmddhhmmss )
  {
    try
    {
      Date d		= Global.simpleDateFormat14.parse( yyyymmddhhmmss );
      jdcDate.setDate( d );
      return true;
    }
    catch( Exception e )
    {
      jdcDate.setDate( null );
      return false;
    }
  }
}

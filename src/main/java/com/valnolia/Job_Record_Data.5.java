package com.valnolia;
import java.util.ArrayList;

public class Job_Record_Data implements RFQ_Container
	{
	public static final String[] COVERAGE_TYPES = {"Light Coverage", "Medium Coverage", "Heavy Coverage"};

	
	protected class Component_Subrecord
		{

		Record_Element CMPDESC = new Record_Element(0, "CMPDESC", "desc", "desc" );
		Record_Element JOBTYPE = new Record_Element(0, "JOBTYPE", "jobtype", "jobtype" );
		Record_Element CMPNOTE = new Record_Element(0, "CMPNOTE", "cmpcomment", "cmpcomment" );
		Record_Element PRESSCHK = new Record_Element(2, "PRESSCHK", "presscheck", "presscheck" );
		Record_Element INKTYPE = new Record_Element(2, "INKTYPE", "inktype", "inktype" );
		Record_Element NUMINK1 = new Record_Element(2, "NUMINK1", "numink1", "numink1" );
		Record_Element NUMINK2 = new Record_Element(2, "NUMINK2", "numink2", "numink2" );
		Record_Element BLACKONLY1 = new Record_Element(2, "BLACKONLY1", "blackonly1", "blackonly1" );
		Record_Element BLACKONLY2 = new Record_Element(2, "BLACKONLY2", "blackonly2", "blackonly2" );
		Record_Element FOURCLR1 = new Record_Element(2, "FOURCLR1", "fourclr1", "fourclr1" );
		Record_Element FOURCLR2 = new Record_Element(2, "FOURCLR2", "fourclr2", "fourclr2" );
		Record_Element SPOTCLR1 = new Record_Element(2, "SPOTCLR1", "spotclr1", "spotclr1" );
		Record_Element SPOTCLR2 = new Record_Element(2, "SPOTCLR2", "spotclr2", "spotclr2" );
		Record_Element SPOTGLS1 = new Record_Element(2, "SPOTGLS1", "spotgloss1", "spotgloss1" );
		Record_Element SPOTGLS2 = new Record_Element(2, "SPOTGLS2", "spotgloss2", "spotgloss2" );
		Record_Element SPOTDUL1 = new Record_Element(2, "SPOTDUL1", "spotdull1", "spotdull1" );
		Record_Element SPOTDUL2 = new Record_Element(2, "SPOTDUL2", "spotdull2", "spotdull2" );
		Record_Element OVRGLS1 = new Record_Element(2, "OVRGLS1", "ovrgloss1", "ovrgloss1" );
		Record_Element OVRGLS2 = new Record_Element(2, "OVRGLS2", "ovrgloss2", "ovrgloss2" );
		Record_Element OVRDUL1 = new Record_Element(2, "OVRDUL1", "ovrdull1", "ovrdull1" );
		Record_Element OVRDUL2 = new Record_Element(2, "OVRDUL2", "ovrdull2", "ovrdull2" );
		Record_Element COVRG1 = new Record_Element(2, "COVRG1", "coverage1", "coverage1" );
		Record_Element COVRG2 = new Record_Element(2, "COVRG2", "coverage2", "coverage2" );
		Record_Element INKPNOTE = new Record_Element(0, "INKPNOTE", "inkpnote", "inkpnote" );
		Record_Element STNUMPGS = new Record_Element(0, "STNUMPGS", "numpages", "numpages" );
		Record_Element STKFLTSIZE = new Record_Element(0, "STKFLTSIZE", "flatsize", "flatsize" );
		Record_Element STKFLTSIZE2 = new Record_Element(0, "STKFLTSIZE2", "flatsize2", "flatsize2" );
		Record_Element STKFINSIZE = new Record_Element(0, "STKFINSIZE", "finishsize", "finishsize" );
		Record_Element STKFINSIZE2 = new Record_Element(0, "STKFINSIZE2", "finishsize2", "finishsize2" );
		Record_Element EDGESBLEED = new Record_Element(2, "EDGESBLEED", "edgesbleed", "edgesbleed" );
		Record_Element HEAD = new Record_Element(2, "HEAD", "head", "head" );
		Record_Element FOOT = new Record_Element(2, "FOOT", "foot", "foot" );
		Record_Element FACE = new Record_Element(2, "FACE", "face", "face" );
		Record_Element SPINETAIL = new Record_Element(2, "SPINETAIL", "spinetail", "edgesbleed" );
		Record_Element PAPERTYPE = new Record_Element(2, "PAPERTYPE", "papertype", "papertype" );
		Record_Element PAPERNAME = new Record_Element(0, "PAPERNAME", "papername", "papername" );
		Record_Element PAPERWEIGHT = new Record_Element(0, "PAPERWEIGHT", "paperweight", "paperweight" );
		Record_Element PAPERTXTCOV = new Record_Element(2, "PAPERTXTCOV", "papertxtcov", "papertxtcov" );
		Record_Element PAPERFINISH = new Record_Element(0, "PAPERFINISH", "paperfinish", "paperfinish" );
		Record_Element PAPERCOLOR = new Record_Element(0, "PAPERCOLOR", "papercolor", "papercolor" );

		Record_Element DIEPKTFLDR = new Record_Element(2, "DIEPKTFLDR", "diepktfldr", "diepktfldr" );
		Record_Element DIELFTFRTPKT = new Record_Element(2, "DIELFTFRTPKT", "dielftfrtpkt", "dielftfrtpkt" );
		Record_Element DIERITRERPKT = new Record_Element(2, "DIERITRERPKT", "dieritrerpkt", "dieritrerpkt" );
		Record_Element POCKHGTRR = new Record_Element(0, "POCKHGTRR", "pockhgtrr", "pockhgtrr" );
		Record_Element POCKHGTLF = new Record_Element(0, "POCKHGTLF", "pockhgtlf", "pockhgtlf" );
		Record_Element GLUEDPOCRR = new Record_Element(2, "GLUEDPOCRR", "gluedpocrr", "gluedpocrr" );
		Record_Element GLUEDPOCLF = new Record_Element(2, "GLUEDPOCLF", "gluedpoclf", "gluedpoclf" );
		Record_Element BUSCRDSLTRR = new Record_Element(2, "BUSCRDSLTRR", "buscrdsltrr", "buscrdsltrr" );
		Record_Element BUSCRDSLTLF = new Record_Element(2, "BUSCRDSLTLF", "buscrdsltlf", "buscrdsltlf" );
		Record_Element BOXPOKLF = new Record_Element(2, "BOXPOKLF", "boxpoklf", "boxpoklf" );
		Record_Element BOXPOKFF = new Record_Element(2, "BOXPOKFF", "boxpokff", "boxpokff" );
		Record_Element BOXTHKRR = new Record_Element(0, "BOXTHKRR", "boxthkrr", "boxthkrr" );
		Record_Element BOXTHKLF = new Record_Element(0, "BOXTHKLF", "boxthklf", "boxthklf" );

		Record_Element PADDING = new Record_Element(2, "PADDING", "padding", "padding" );
		Record_Element SHTPERPAD = new Record_Element(0, "SHTPERPAD", "shtperpad", "shtperpad" );
		Record_Element CHIPBRD = new Record_Element(2, "CHIPBRD", "chipboard", "chipboard" );

		Record_Element SCOREPERF = new Record_Element(2, "SCOREPERF", "scoreperf", "scoreperf" );
		Record_Element PERFTYP = new Record_Element(0, "PERFTYP", "perftype", "perftype" );
		Record_Element SCORE = new Record_Element(2, "SCORE", "score", "score" );

		Record_Element OTHRDIECT = new Record_Element(2, "OTHRDIECT", "otherdiecut", "otherdiecut" );
		Record_Element INDEXTAB = new Record_Element(2, "INDEXTAB", "indextab", "indextab" );
		Record_Element ROUNDCNR = new Record_Element(2, "ROUNDCNR", "roundcnr", "roundcnr" );
		Record_Element SEQNUM = new Record_Element(2, "SEQNUM", "seqnumbering", "seqnumbering" );
		Record_Element COATLAM = new Record_Element(2, "COATLAM", "coatinglam", "coatinglam" );

		Record_Element PROCESS = new Record_Element(0, "PROCESS", "processdl", "processdl" );
		Record_Element FOILSTMP = new Record_Element(2, "FOILSTMP", "foilstamp", "foilstamp" );
		Record_Element IMGAREA = new Record_Element(0, "IMGAREA", "imgarea", "imgarea" );
		Record_Element EMBDEB = new Record_Element(2, "EMBDEB", "embdeboss", "embdeboss" );
		Record_Element EDIMGAREA = new Record_Element(0, "EDIMGAREA", "edimgarea", "edimgarea" );
		Record_Element FOILCOLOR = new Record_Element(0, "FOILCOLOR", "foilcolor", "foilcolor" );
		Record_Element FINNOTE = new Record_Element(0, "FINNOTE", "finnotes", "finnotes" );

		//record structure markers
		Record_Element BEGINRECORD = new Record_Element( 97, "BEGINCOMP", "0", "0" );
		Record_Element ENDRECORD = new Record_Element( 98, "END", "0", "0" );
		Record_Element VERYEND = new Record_Element( 99, "VERYEND", "0", "0" );
		Record_Element ENDLIST = new Record_Element( 4, "COMPPTREND", "0", "0" );

		ArrayList<Record_Element> Element_List = new ArrayList<>();

		//constructor method adds all of the objects above to a list so that we can iterate over it.
		Component_Subrecord()
			{
			Element_List.add( CMPDESC ); Element_List.add( JOBTYPE ); Element_List.add( CMPNOTE ); Element_List.add( PRESSCHK );
			Element_List.add( INKTYPE ); Element_List.add( NUMINK1 ); Element_List.add( NUMINK2 ); Element_List.add( BLACKONLY1 );
			Element_List.add( BLACKONLY2 ); Element_List.add( FOURCLR1 ); Element_List.add( FOURCLR2 ); Element_List.add( SPOTCLR1 );
			Element_List.add( SPOTCLR2 ); Element_List.add( SPOTGLS1 ); Element_List.add( SPOTGLS2 ); Element_List.add( SPOTDUL1 );
			Element_List.add( SPOTDUL2 ); Element_List.add( OVRGLS1 ); Element_List.add( OVRGLS2 ); Element_List.add( OVRDUL1 );
			Element_List.add( OVRDUL2 ); Element_List.add( COVRG1 ); Element_List.add( COVRG2 ); Element_List.add( INKPNOTE );
			Element_List.add( STNUMPGS); Element_List.add( STKFLTSIZE ); Element_List.add( STKFLTSIZE2 );
			Element_List.add( STKFINSIZE ); Element_List.add( STKFINSIZE2 );
			Element_List.add( EDGESBLEED ); Element_List.add( HEAD ); Element_List.add( FOOT );
			Element_List.add( FACE ); Element_List.add( SPINETAIL ); Element_List.add(PAPERTYPE );
			Element_List.add( PAPERNAME ); Element_List.add( PAPERWEIGHT ); Element_List.add( PAPERTXTCOV );
			Element_List.add( PAPERFINISH ); Element_List.add( PAPERCOLOR );

			Element_List.add(DIEPKTFLDR  ); Element_List.add(DIELFTFRTPKT ); Element_List.add(DIERITRERPKT );
			Element_List.add(POCKHGTRR ); Element_List.add(POCKHGTLF ); Element_List.add(GLUEDPOCRR );
			Element_List.add(GLUEDPOCLF ); Element_List.add(BUSCRDSLTRR ); Element_List.add(BUSCRDSLTLF );
			Element_List.add(BOXPOKLF ); Element_List.add(BOXPOKFF ); Element_List.add(BOXTHKRR );
			Element_List.add(BOXTHKLF);

			Element_List.add(PADDING ); Element_List.add(SHTPERPAD ); Element_List.add(CHIPBRD );

			Element_List.add(SCOREPERF ); Element_List.add(PERFTYP ); Element_List.add(SCORE );
			Element_List.add(OTHRDIECT ); Element_List.add(INDEXTAB ); Element_List.add(ROUNDCNR );
			Element_List.add(SEQNUM ); Element_List.add(COATLAM );

			Element_List.add(PROCESS ); Element_List.add(FOILSTMP ); Element_List.add(IMGAREA );
			Element_List.add(EMBDEB ); Element_List.add(EDIMGAREA ); Element_List.add(FOILCOLOR );
			Element_List.add(FINNOTE );

			Element_List.add( BEGINRECORD ); Element_List.add( ENDRECORD ); Element_List.add( VERYEND );
			Element_List.add( ENDLIST );

			}// end of Component_Subrecord() constructor method

		//returns a descriptive string for the section
		public String toString()
			{
			String retval = "";
			retval += getStringValue("STNUMPGS").trim();
			if ( !retval.isEmpty() )
				retval += " Page ";
			retval += getStringValue("CMPDESC").trim();
			return "Press Section: " + retval;
			}

		//utility method locates a record element by token string
		private Record_Element get_Record_Element( String Token)
			{
			for ( int count = 0; count < this.Element_List.size() ; count++ )
				{
				if ( this.Element_List.get(count).Token.equals(Token) )
					{
					return this.Element_List.get(count);
					}
				}

			return null;
			}//end of get_Record_Element()


		public String getStringValue(String Token)
			{
			Record_Element recElement = get_Record_Element(Token);
			return recElement == null ? "" : recElement.Data0;
			}

		public int getintValue(String Token)
			{
			Record_Element recElement = get_Record_Element(Token);
			return recElement == null ? 0 : recElement.Data1;
			}

		public byte getbyteValue(String Token)
			{
			Record_Element recElement = get_Record_Element(Token);
			return recElement == null ? 0 : recElement.Data2;
			}

		// parses the element's string data when no parsed value is stored
		public ParseXML getParseXMLValue(String Token)
			{
			ParseXML out = get_Record_Element(Token).Data3;
			if (out == null || out.nodeName.equals(""))
				{
				String str = get_Record_Element(Token).Data0;
				out = new ParseXML();
				out.parseprep(str);
				out.parse();
				}
			return out;
			}

		// Returns the element's value; for the special tokens it returns a string joined from existing data.
		public Object getValue(String Token)
			{
			Record_Element curr = this.get_Record_Element(Token);
			if ( curr != null )
				return curr.getValue();

			if ( Token.equals("STRING_PAPER") )
				return this.getPaperSpec();

			if ( Token.equals("STRING_FLT_SIZE") )
				return this.getDimensions( getStringValue( "STKFLTSIZE" ), getStringValue( "STKFLTSIZE2" ) );

			if ( Token.equals("STRING_FIN_SIZE") )
				return this.getDimensions( getStringValue( "STKFINSIZE" ), getStringValue( "STKFINSIZE2" ) );

			if ( Token.equals( "STRING_BLEED" ) )
				return this.getBleedsText();

			if ( Token.equals( "STRING_INK_COUNTS" ) )
				return this.getInkCounts();

			if ( Token.equals( "STRING_INK_DETAILS" ) )
				return this.getInkDetails();

			if ( Token.equals( "STRING_POCKETFOLDER" ) )
				return this.getDieCutPktFolderText();

			return "";
			}//end of getValue()


		public boolean setValue(String Token, Object value)
			{
			if ( value == null )
				return false;
			Record_Element curr  = this.get_Record_Element(Token);
			return curr.setValue(value);
			}// end of setValue


		private String[] getSpecReportValues(boolean firstRow)
			{
			String retval[] = new String[7];

			retval[0] = getStringValue("STNUMPGS");
			retval[1] = this.getDimensions( getStringValue( "STKFLTSIZE" ), getStringValue( "STKFLTSIZE2" ) );
			retval[2] = this.getDimensions( getStringValue( "STKFINSIZE" ), getStringValue( "STKFINSIZE2" ) );
			retval[3] = this.getPaperSpec();
			retval[4] = this.getInkDetails();
			retval[5] = this.getInkCounts();
			if ( firstRow)
				retval[6] = Job_Record_Data.this.get_Spec_Text();

			return retval;
			}//end of getSpecReportValues()


		public String getPaperSpec() //builds the paper spec text
			{
			String output = getStringValue( "PAPERNAME" );
			output = appendWithSeparator( output, this.getStringValue( "PAPERWEIGHT" ), " " );
			output = appendWithSeparator( output, this.getStringValue( "PAPERFINISH" ), ", " );
			output = appendWithSeparator( output, this.getStringValue( "PAPERCOLOR" ), ", " );

			return output;
			}//end of getPaperSpec()


		public String getDimensions( String dim1, String dim2 ) //builds a size string
			{
			if ( (dim1 + dim2).equals("") || ( dim1.equals("0") && dim2.equals("0")) )
				return "";

			if ( Job_Record_Data.this.getFlopDimensions() ) //is the user using a flop dimension style mode?
				return " " + dim2 + " X " + dim1 + " " + getUnitsLabel();

			return " " + dim1 + " X " + dim2 + " " + getUnitsLabel();
			}//end of getDimensions()


		public String getBleedsText() //builds the bleeds info
			{
			String txt = "Edges ";
			ArrayList<String> bleeds = new ArrayList<>();

			if ( this.getbyteValue( "HEAD" ) == 1 )
				bleeds.add("Head");
			if ( this.getbyteValue( "FOOT" ) == 1 )
				bleeds.add("Foot");
			if ( this.getbyteValue( "FACE" ) == 1 )
				bleeds.add("Face");
			if ( this.getbyteValue( "SPINETAIL" ) == 1 )
				bleeds.add("Spine");

			int numsides = bleeds.size();

			if ( this.getbyteValue( "EDGESBLEED" ) != 1 )
				txt += "do not bleed";
			else
				if ( numsides == 0 )
					txt += "do not bleed";
				else
					if ( numsides == 4)
						txt += "bleed on all sides";
					else
						{
						txt += "bleed at: " + bleeds.get(0);
						if ( numsides > 1 )
							txt += ", " + bleeds.get(1);
						if ( numsides > 2 )
							txt += ", " + bleeds.get(2);
						}

			return txt;
			}//end of getBleedsText()


		public String getInksText( int side ) //builds the ink details of one side
			{
			String text = "";
			byte numSpots = this.getbyteValue( "SPOTCLR" + side ) ;
			if ( numSpots > 0 )
				text = numSpots + "-Spot Color";

			if ( numSpots > 1 )
				text += "s";

			if ( this.getbyteValue( "FOURCLR" + side ) == 1 )
				text = this.appendWithSeparator(text, "4-Color Process", " + ");

			if ( this.getbyteValue( "BLACKONLY" + side ) == 1 )
				text = this.appendWithSeparator(text, "Black", " + ");

			if ( this.getbyteValue( "SPOTGLS" + side ) == 1 )
				text = this.appendWithSeparator(text, "Spot Gloss Varnish", " + ");

			if ( this.getbyteValue( "SPOTDUL" + side ) == 1 )
				text = this.appendWithSeparator(text, "Spot Dull Varnish", " + ");

			if ( this.getbyteValue( "OVRGLS" + side ) == 1 )
				text = this.appendWithSeparator(text, "Overall Gloss Varnish", " + ");

			if ( this.getbyteValue( "OVRDUL" + side ) == 1 )
				text = this.appendWithSeparator(text, "Overall Dull Varnish", " + ");

			byte b =  this.getbyteValue( "COVRG" + side ) ;
			String coverage = "";
			if ( b > -1 && b < 3 )
				coverage = COVERAGE_TYPES[b];

			if ( ! text.equals("") )
				text = this.appendWithSeparator( text, coverage, ", " );

			return text;
			}// end of getInksText()


		private String appendWithSeparator( String parta, String partb, String separator )
			{
			if (parta.trim().isEmpty())
				return partb.trim();

			if (partb.trim().isEmpty())
				return parta.trim();

			return parta.trim() + separator + partb.trim();
			}// end of appendWithSeparator()


		private String getInkCounts() //builds the ink count text
			{
			byte nis1 = this.getbyteValue("NUMINK1");
			byte nis2 = this.getbyteValue("NUMINK2");
			byte inkType = this.getbyteValue("INKTYPE");
			if ( ( nis1 + nis2 ) > 0)
				{
				if ( inkType == 0 )
					return " " + nis1 + " over " + nis1;
				else if ( inkType == 1 )
					return " " + nis1 + " over 0";
				else if ( inkType == 2 )
					return " " + nis1 + " over " + nis2;
				}

			return "";
			}//end of getInkCounts()


		private String getInkDetails()
			{
			byte inktype = this.getbyteValue("INKTYPE") ;

			if (inktype < 2)
				return getInksText(1);
			else // inks on both sides
				return "Side 1:" + this.getInksText(1) + " / Side 2:" + this.getInksText(2);
			}// end of getInkDetails()


		public String getDieCutPktFolderText()
			{
			String h2 = "";

			if (this.getbyteValue("DIEPKTFLDR") == 1)
				{
				if ( this.getbyteValue("DIELFTFRTPKT") == 1)
					{
					h2 += "Pocket on left-side/inside front cover\n";
					h2 += this.getPktFolderText("LF");
					}

				if ( this.getbyteValue("DIERITRERPKT") == 1)
					{
					h2 += "Pocket on right-side/inside back cover\n";
					h2 += this.getPktFolderText("RR");
					}
				}//end of mainIf

			 return h2;
			}// end of getDieCutPktFolderText()


		public String getPktFolderText(String fb)
			{
			String h2 = "";

			String pktHeight = this.getStringValue("POCKHGT" + fb);
			if ( ! pktHeight.isEmpty())
				{
				h2 += " - " + pktHeight + " " + getUnitsLabel() + " deep";
				if ( this.getbyteValue("GLUEDPOC" + fb) == 1)
					h2 += " glued pocket\n";
				else
					h2 += " unglued pocket\n";

				if (this.getbyteValue("BUSCRDSLT" + fb) == 1)
					{
					h2 += " - with business card slits\n";
					}

				if ( this.getbyteValue("BOXPOK" + fb) == 1 )
					h2 += " - box pocket " + this.getStringValue("BOXTHK" + fb) + getUnitsLabel() + " thick\n";

				if ( fb.equals("RR") && this.getbyteValue("BOXPOKFF") == 1 )
					h2 += " - box pocket " + this.getStringValue("BOXTHK" + fb) + getUnitsLabel() + " thick\n";
				}// end of main If

			return h2;
			}// end of getPktFolderText()


		}

	}

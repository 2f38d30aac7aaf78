package com.valnolia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TreeMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * The tree is stored as first child (sub) and next peer (tail). Every node of a tree points to the
 * same top node through root, and getParent searches down from that node.
 */
@SuppressWarnings({"serial","cast"})
public class ParseXML extends DefaultMutableTreeNode {
	public static final int MAX_PEER_COUNT = 100000;// too many peers and we have probably made a mistake

	static String inChar = "\t";//indent character used for indentation
	static String nlChar = "\n";
	// Cursor, input and current token are static, so every parse shares one position. This
	// one-permit semaphore lets only one top-level parse run at a time.
	static P3Semaphore insync=null;//semaphore used to prevent more than one parse running at a time.
	static boolean atEndOfXML=false;

    public boolean badflag=false;
	static int bufptr,bufLength;
	static String xmlstr;
	static String token;
    public String nodeName;
	public String dataValue;
	public TreeMap<String,String> attributes=new TreeMap<String,String>();
	private ParseXML root,tail,sub;
	 public boolean isQB=false;
		public boolean isQBData=false;

	protected ParseXML() { 
		checksetsemaphore();
		nodeName="";
		dataValue="";
		tail=null;
		sub=null;
		root=this;
	}

	protected ParseXML(String aname) { 
		this(); 
		nodeName=aname; 
	}

	protected ParseXML(String aname,String avalue) { 
		this(); 
		nodeName=aname; 
		dataValue=avalue; 
	}

	public String getNodeName() { 
		return nodeName; 
	}

	private void checksetsemaphore() {
		if (insync==null) insync=new P3Semaphore(1);
	}
	
	// Takes the single parse permit. On timeout it marks this node bad and returns false. Only the
	// top node's parse() hands the permit back, so parseprep must be followed by parse() on the
	// same node.
	public boolean parseprep(String xml) {
		if (insync.acquire(60000L)==false) {
		    badflag=true;
		    return false;
		}
		bufLength=xml.length();
		xmlstr=xml;
		bufptr=0;
		atEndOfXML=false;
		return true;
	}

	// returns the next char and sets atEndOfXML when it reaches last char
	private char getNextChar(boolean nlsOK,boolean tabsOK) {
		// Advances first and then reads, so bufptr always indexes the char just returned. Carriage
		// returns are always skipped, and newlines and tabs are skipped when their flag is false.
		// Past the end it returns a space and sets atEndOfXML.
		bufptr++;
		if (bufptr>=bufLength) {
			atEndOfXML=true;
			return ' ';
		}
		char c=xmlstr.charAt(bufptr);
		if (c=='\r') return getNextChar(nlsOK,tabsOK);//ignore this char
		if (c=='\n' && !nlsOK) return getNextChar(nlsOK,tabsOK);//ignore this char
		if (c=='\t' && !tabsOK) return getNextChar(nlsOK,tabsOK);//ignore this char
		return c;
	}

	// returns the current char
	private char getCurrentChar() {
		if (bufptr>=bufLength) {
			atEndOfXML=true;
			return ' ';
		}
		return xmlstr.charAt(bufptr);
	}

	// returns the next char without advancing
	private char peekAtNextChar() {
		if (bufptr+1>=bufLength) {
			atEndOfXML=true;
			return ' ';
		}
		return xmlstr.charAt(bufptr+1);
	}

	// gobbles white space
	private void gobblews() {
		while (atEndOfXML==false) {
			char c=getCurrentChar();
			if (c==' ' || c=='\t' || c=='\r' || c=='\n')  getNextChar(false,false);
			else return;
		}
	}

	// Gets next token and sets it in the token variable.
	// Then points to the char after token
	private void getNextToken() {
		token="";
		gobblews();
		char c=getCurrentChar();
		// A block starting with <? is skipped up to the next '>', and tokenizing restarts after
		// it.
		if (c=='<' && peekAtNextChar()=='?') {
			skipThroughCommentBlock();
			getNextToken();
			return;
		}
		if (c=='"') { 
            parseQuotedString();
            return;
        }
		token=token+c;
		// A name starts with a letter, '_' or ':'. Any other char, such as '<', '/', '=' or '>',
		// becomes a one-char token.
		if (c!='_' && c!=':' && Character.isLetter(c)==false) {
			//treat these as single character tokens
			getNextChar(false,false);
			return;
		}
		parseRestOfName();
	}

	// Collects a quoted string into the token variable. Then points to the char after the closing quote
	private void parseQuotedString() {
	    StringBuilder sv=new StringBuilder();
		while (this.atEndOfXML==false) {
			// Tabs are kept inside quoted values and newlines are dropped.
			char c=getNextChar(false,true);
			if (c=='"') {
                break;
            }
			sv.append(c);
		}
		this.token=decodeFromXMLSafeString(sv.toString());
		getNextChar(false,false);
	}

	//points past the ending > of the block <? ... ?>
	private void skipThroughCommentBlock() {
		char c1=getNextChar(false,false);
		while (c1!='>' && atEndOfXML==false) c1=getNextChar(false,false);
		getNextChar(false, false);
		gobblews();
	}

	// this method collects the rest of the token once the 1st char is already in the token
	public void parseRestOfName() {
		while (atEndOfXML==false) {
			char c=getNextChar(false,false);
			if (Character.isLetterOrDigit(c)==false
					&& c!='-' && c!='_' && c!='.' && c!=':' ) return;
			token=token+c;
		}
	}

	/** returns true if it parses the xmlstring into a the ParseXML object
	   Otherwise it return false. If it returns false it will give the location
       of the problem in ParseXML.bufptr and the current
       token can be found in ParseXML.token
     */
	public boolean parse() {
		// The node that starts at position 0 is the top node. Nested nodes are created after the
		// cursor has moved on, so only the top call releases the permit.
		boolean wearetopnode=false;
		if (bufptr==0) wearetopnode=true;
		if (badflag==true) {
		    relsemi4(wearetopnode);
		    return false;
		}
		try {
		getNextToken();
		// Input holding only whitespace or <? ... > blocks ends here and counts as success,
		// leaving an empty node. Any other leading text fails.
		if (token.charAt(0)!='<') {
			relsemi4(wearetopnode);
			if (atEndOfXML==true) return true;
			return false;
		}
		getNextToken();
		nodeName=token;
		if (nodeName.equals("QBXML")) isQB=true;
		while (atEndOfXML==false) {
			getNextToken();
			if (token.charAt(0)=='/') {
				boolean isOK=checkEndOfTag();
				relsemi4(wearetopnode);
				return isOK;
			}
			if (token.charAt(0)=='>') {
				boolean isOK=parseNodeContents();
				relsemi4(wearetopnode);
				return isOK;
			}
			parseAttribute();
		}
		relsemi4(wearetopnode);
		return false;
		} catch (RuntimeException e) {
			relsemi4(wearetopnode);
			throw e;
		}
	}

	public void parseAttribute() {
	    String p=token;
		gobblews();
		String s;
		if (getCurrentChar()=='=') {
			getNextChar(false, false);
			getNextToken();
			s= token;
		} else {
			s="";
		}
		// An attribute without '=' is stored with an empty value, and a repeated name keeps the
		// last value. The TreeMap writes attributes back in key order, not input order.
		attributes.put(p,s);
	}

	private boolean checkEndOfTag() {
		getNextToken();
		if (token.charAt(0)!='>') return false;
		return true;
	}

	private boolean parseNodeContents() {
		while (atEndOfXML==false) {
			if (getCurrentChar()=='<') {
				if (peekAtNextChar()=='/') {
					boolean isOK=parseEndTag();
					return isOK;
				}
				ParseXML subNode=new ParseXML();
				// Children inherit the QBXML flag, which decides whether newlines survive in data
				// values.
				subNode.isQB=isQB;
				if (subNode.parse()==false) return false;
				addSubNode(subNode);
				continue;
			}
			// Text between child elements is appended, so dataValue holds all text segments of
			// this element joined together.
			dataValue=dataValue+parseDataValue(isQB);
		}
		// Running out of input before the matching end tag is a failure.
		return false;
	}

	// Expects the cursor on the '<' of "</". The end tag name must equal nodeName exactly, case
	// included.
	private boolean parseEndTag() {
		getNextChar(false, false);//moves past "<"
		getNextChar(false, false);//moves past "/"
		//check for end tag
		getNextToken();
		if (token.equals(nodeName)==false) return false;
		getNextToken();
		if (token.charAt(0)!='>') return false;
		return true;
	}

	/** this method parses the raw data of a node. It will translate a couple
	 * of xml sequences
	 */
	private String parseDataValue(boolean nlsOK) {
		StringBuilder dv=new StringBuilder();
		// The cursor is already on the first data char, so that char is taken before advancing.
		// The loop stops with the cursor on the next '<'.
		dv.append(getCurrentChar());
		while (bufptr<bufLength) {
			char c=getNextChar(nlsOK,true);
			if (c=='<') break;
			dv.append(c);
		}
		// A segment longer than 1,000,000 chars is dropped and yields "".
		if (dv.length()>1000000) return "";
		return decodeFromXMLSafeString(dv.toString());
	}

	private static void relsemi4(boolean wearetopnode) {
		if (wearetopnode) insync.release();
	}

	// this method returns the opening tag with its attributes, without the closing '>':  <nodeName x="3"  y="5" 
		public String getStartingXMLTag() {
			StringBuilder container=new StringBuilder();
			container.append( "<"+nodeName );
			for (String key : attributes.keySet()) {
				container.append(" ");
				container.append(encodeToXMLSafeString(key));
				container.append("=\"");
				container.append(encodeToXMLSafeString(attributes.get(key)));
				container.append("\" ");
			}
			return container.toString();
		}

	/** this method gets the xml in a more tightly packed form. It can leave out
	 *	indents and line feeds.
	 */
    public String getCompressedXML(boolean noIndents, boolean noNewLines) {
    	// These fields are static, so the change affects every node while this runs. Afterwards
    	// they are reset to tab and newline, not to their earlier values.
    	if (noIndents) inChar="";
    	if (noNewLines) nlChar="";
    	String retval=getXMLNR("").toString();
    	inChar="\t";
    	nlChar="\n";
    	return retval;
    }

	public String getXML() {
		return getXMLNR("").toString();
	}

	/** Converts the structure to text in XML format
	 * iterates over peers and recurses into children
		 */
	public StringBuffer getXMLNR(String indent) {
		StringBuffer acc=new StringBuffer();
		for (ParseXML current=this; current!=null; current=current.getNext()) {
			acc.append(indent).append(current.getStartingXMLTag());
			if (current.hasChildren() || !current.dataValue.equals("")) {
				acc.append(">");
				if (current.dataValue.equals("")==false) {
					// Leading whitespace is stripped and written back into the node, so producing
					// XML changes dataValue.
					while (current.dataValue.startsWith("\n") || current.dataValue.startsWith("\r")
							|| current.dataValue.startsWith(" ") || current.dataValue.startsWith("\t")) {
						current.dataValue=current.dataValue.substring(1);
						if (current.dataValue.equals("")) break;
					}
					acc.append(encodeToXMLSafeString(current.dataValue));
				}
				if (current.hasChildren()) {
					// Children start on a new line at one more indent. The closing tag comes after
					// the children's own trailing newline, at this node's indent.
					acc.append(nlChar).append(  current.getChildren().getXMLNR(indent+inChar).toString());
					acc.append(indent);
				}
				acc.append("</").append(current.nodeName).append(">").append(nlChar);
			} else {
				acc.append("/>").append(nlChar);
			}
		}
		return acc;
	}
	
	// this utility method makes a little hack so that you can get the xml for just this node not including
	// the rest of the tree
	public String getXMLThisNodeAndChildrenOnly() {
		// Output walks the following peers, so the next link is cut for the call. Cutting re-roots
		// those peers on their own, and relinking gives them this tree's root again.
		ParseXML nextNode=getNext();
		setNext(null);
		String output=getXML();
		setNext(nextNode);
		return output;
	}

	public String getNodeParm(String aname) {
		if (aname==null) return "";
		String result=attributes.get(aname);
		if (result==null) return "";
		return result;
	}

	public void setNodeParm(String name,Object value) {
		if (name==null) return;
		if (value==null) value="";
		attributes.put(name,value.toString());
	}

	public ParseXML getLastPeer() {
		ParseXML test=this;
		while (test.hasNext()==true) test=test.getNext();
		return test;
	}
	
	/* 	returns the true if the sub branch contains "node"
		You can call this method from any node.
	 */
	public boolean contains(ParseXML node) {
		// Searches this node, its subtree and its following peers, but not earlier peers.
		if (node==this) return true;

		// check sub 
		if (this.hasChildren()) {
			if (getChildren().contains(node)) return true;
		}

		// check peers
		if (this.hasNext()) {
			if ( getNext().contains(node)) return true;
		}

		return false;
	}

	/*
	 * 		This method only returns false if newChild is null or if this node 
	 * already contains newChild.
	 * 
	 * 		You can call this method from any node.
	 */
	public boolean addSubNode(ParseXML newChild) {
		// Refuses a node already among the children or their subtrees. An appended node brings its
		// following peers along.
		if (newChild==null) return false;
		if (this.hasChildren()) {
			ParseXML kids=getChildren();
			if (kids.contains(newChild)==true) return false;
			ParseXML last=kids.getLastPeer();
			last.setNext(newChild);
			return true;
		}
		this.setChildren(newChild);
		return true;
	}

	/**
	 * 	1)	removes this node and all of it's sub-nodes
	 * from it's current tree.
	 * 	2) it returns this node without any of its peers
	 */
	public ParseXML removeFromTree() {
		// A node with no parent is returned unchanged. Otherwise the previous peer, or the parent
		// when this is the first child, is linked to the next peer.
		ParseXML par=getParent();
		if (par==null) return this;
		int index=par.getIndex(this);
		ParseXML tail=getNext();
		this.setNext(null);
		if (index==0) par.setChildren(tail);
		else par.getChildAt(index-1).setNext(tail);
		this.setRoot(null);
		return this;
	}

	/*	returns true if it finds the node embedded in the sub branch and removes it. 
		It does not remove it's peers.
		Otherwise it returns false. 

		You can call this method from any node.
	 */
	public boolean removeNode(ParseXML target) {
		if (contains(target)==false) return false;
		target.removeFromTree();
		return true;
	}

	// returns the embedded node that comes before "target" or null if none exists
	public ParseXML findPredecessorTo(ParseXML target) {
		if (target==null) return null;
		if (hasChildren() && getChildren().equals(target)) return this;
		if (hasNext() && getNext().equals(target)) return this;
		ParseXML retval=null;
		if (hasChildren()) retval=getChildren().findPredecessorTo(target);
		if (retval!=null) return retval;
		if (hasNext()) retval=getNext().findPredecessorTo(target);
		if (retval!=null) return retval;
		return retval;
	}

	// returns an arraylist of all subnodes, peers and peers' subnodes with the name "tagname"
	public ArrayList<ParseXML> findOccurancesOf(String tagName,ArrayList<ParseXML> container) {
		try {
			// Names match ignoring case. Errors are printed, and the list collected so far is
			// returned.
			if (nodeName.equalsIgnoreCase(tagName)) container.add(this);
			if (hasChildren()) container=getChildren().findOccurancesOf(tagName,container);
			if (hasNext()) container=getNext().findOccurancesOf(tagName,container);
		} catch (Exception e) {
			System.out.println("ParseXML: findOccurancesOf: "+e.toString());
		} catch (Error er) {
			System.out.println("ParseXML: findOccurancesOf: "+er.toString());
		}
		return container;
	}

	//recursively collects this node, its subnodes, peers and peers' subnodes with the desired tagName, keyed by value
	public TreeMap findOccurancesOf(String tagName,TreeMap container) {
		try {
			// Keyed by dataValue, so nodes with equal values keep only the last one found.
			if (nodeName.equalsIgnoreCase(tagName)) container.put(dataValue,this);
			if (hasChildren()) container=getChildren().findOccurancesOf(tagName,container);
			if (hasNext()) container=getNext().findOccurancesOf(tagName,container);
		} catch (Exception e) {
			System.out.println("ParseXML: findOccurancesOf: "+e.toString());
		} catch (Error er) {
			System.out.println("ParseXML: findOccurancesOf: "+er.toString());
		}
		return container;
	}

	//collects this node and its following sibblings with the desired tagName
	public ArrayList findOccurancesOfSibblings(String tagName,ArrayList container) {
		try {
			if (nodeName.equalsIgnoreCase(tagName)) container.add(this);
			if (hasNext()) container=getNext().findOccurancesOfSibblings(tagName,container);
		} catch (Exception e) {
			System.out.println("ParseXML: findOccurancesOfSiblings: "+e.toString());
		} catch (Error er) {
			System.out.println("ParseXML: findOccurancesOfSiblings: "+er.toString());
		}
		return container;
	}

	//collects this node and its following sibblings with the desired tagName, keyed by value
	public TreeMap findOccurancesOfSibblings(String tagName,TreeMap container) {
		try {
			if (nodeName.equalsIgnoreCase(tagName)) container.put(dataValue,this);
			if (hasNext()) container=getNext().findOccurancesOfSibblings(tagName,container);
		} catch (Exception e) {
			System.out.println("ParseXML: findOccurancesOfSiblings: "+e.toString());
		} catch (Error er) {
			System.out.println("ParseXML: findOccurancesOfSiblings: "+er.toString());
		}
		return container;
	}

	//recursively finds first subNode and set of sibblings and sub-nodes with the desired tagName
	public ParseXML findFirst(String tagName) {
		if (nodeName.equalsIgnoreCase(tagName)) return this;
		ParseXML retval=null;
		if (hasChildren()) retval=getChildren().findFirst(tagName);
		if (retval!=null) return retval;
		if (hasNext()) retval=getNext().findFirst(tagName);
		return retval;
	}

	//returns the last node with the desired tagName found in this node, its subnodes and peers
	public ParseXML findLastChild(String tagName) {
		// Returns null when there are no children. Otherwise the search also covers this node and
		// its following peers, not just the subtree.
		if (hasChildren()==false) return null;
		ArrayList<ParseXML> matchedChildren=findOccurancesOf(tagName,new ArrayList<ParseXML>());
		if (matchedChildren.isEmpty()) return null;
		return matchedChildren.get(matchedChildren.size()-1);
	}

	//gets direct children that have "tagName" for the node name
	public ArrayList getChildrenAL(String tagName) {
		ArrayList children=new ArrayList();
		if (hasChildren()==false) return children;
		children=getChildren().findOccurancesOfSibblings(tagName,children);
		return children;
	}

	public ParseXML getNthSubNode(int index) {
		if (hasChildren()==false) return null;
		return getChildren().getNthPeer(index);
	}
	
	public ParseXML getNthPeer(int index) {
		if (index==0) return this;
		if (hasNext()==false) return null;
		return getNext().getNthPeer(index-1);
	}

	/** this gets the data of the first node named tag found among the
	 * children and their subnodes, or "" if there is none.
	 */
	public String getValueOfFirstSubNode(String tag) {
		// Searches all descendants with a case-insensitive match. getValue1stSubNode looks only at
		// direct children and matches case exactly.
		String retval="";
		if (hasChildren()==false) return retval;
		ParseXML first=getChildren().findFirst(tag);
		if (first!=null) retval=retval+first.dataValue;
		return retval;
	}

	// gets the value of the first direct child named tag, or "" if there is none
	public String getValue1stSubNode(String tag) {
		String retval="";
		if (hasChildren()==false) return retval;
		ParseXML first=getChildren().getNthPeer(tag,0);
		if (first==null) return retval;
		retval=first.dataValue;
		return retval;
	}

	public ParseXML getNthPeer(String tag, int target) {
		// Names match case-sensitively. target counts only matching peers, with 0 being the first.
		if (nodeName==null || !nodeName.equals(tag)) {
			if (hasNext()==false) return null;
			return getNext().getNthPeer(tag, target);
		}
		if (target==0) return this;
		if (hasNext()==false) return null;
		return getNext().getNthPeer(tag, target-1);
	}

    // sets the value of the first match. Creates it if needed.
	public void setFirstSubNode(String tag, String value) {
		// Only the first matching child is updated. A new child is appended when none matches.
		if (hasChildren()==false) {
		    addSubNode(new ParseXML(tag,value));
		    return;
		}
		ParseXML node=getChildren().getNthPeer(tag,0);
		if (node!=null) node.dataValue=value;
		else addSubNode(new ParseXML(tag,value));
	}

    /** this gets the first subnode with a particular tag name.
    */
    public ParseXML getFirstSubNode(String tag) {
    	if (hasChildren()==false) return null;
		return getChildren().getNthPeer(tag,0);
    }

	/** this gets the first subnode and creates it if it does not exist.
    */
    public ParseXML findOrCreateSubNode(String tag) {
    	ParseXML node=getFirstSubNode(tag);
		if (node==null) {
		    node=new ParseXML(tag);
		    addSubNode(node);
		}
		return node;
    }

	/** this method inserts a node into the array of children
	 * at index position.
	 * It returns true if successful.
	 * 		false if something went wrong
	 * You can call this method from any node.
	 */
	public boolean insertSubNodeAt(ParseXML newNode, int index) {
		// An index at or past the child count appends. Otherwise newNode and all its following
		// peers are spliced in before the child now at index.
		if (newNode==null) return false;
		ParseXML tail = getNthSubNode(index);
		if (tail==null) addSubNode(newNode);
		else {
			newNode.setRoot(root);
			if (index==0) sub=newNode;
			else getNthSubNode(index-1).tail=newNode;
			newNode.getLastPeer().tail=tail;
		}
		return true;
	}

	/** this method returns the index position of target among the children.
	 * It returns -1 if not found
	 */
	public int getSubNodeIndex(ParseXML target) {
		if (hasChildren()==false) return -1;
		return getChildren().getPeerIndex(target);
	}

	// Counts from this node, so 0 means this node. A -1 from further along stays -1.
	public int getPeerIndex(ParseXML target) {
		if (super.equals(target)) return 0;
		if (hasNext()==false) return -1;
		int ret=getNext().getPeerIndex(target);
		if (ret==-1) return -1;
		return ret+1;
	}

	// if the user wants to access the list of children then they can
	public boolean hasChildren() {
		return sub!=null;
	}
	public ParseXML getChildren() {
		return sub;
	}
	public void unparentMe() {
		ParseXML oldParent=getParent();
		if (oldParent==null) return;
		this.setRoot(null);
		oldParent.sub=null;
	}
	public void setChildren(ParseXML newChild) {
		if (newChild!=null && newChild.isRoot()==false) {
			newChild.setRoot(getRoot());
		}
		// The old child chain is detached and rooted on its own first node before the new one is
		// linked.
		if (hasChildren()) sub.setRoot(sub);
		sub=newChild;
		if (newChild!=null) newChild.setRoot(root);
	}

	// access to the following peer
	public boolean hasNext() {
		return tail!=null;
	}
	public void setNext(ParseXML newTail) {
		// A node already inside a tree gets a warning and a stack trace but is still attached. Any
		// previous chain of following peers is detached and becomes its own tree.
		if (newTail!=null && newTail.isRoot()==false) {
			System.out.println("setNext(): non-root node being added");
			new Exception().printStackTrace();
			newTail.setRoot(getRoot());
		}
		if (hasNext()) tail.setRoot(tail);
		tail=newTail;
		if (newTail!=null && newTail.root!=root) newTail.setRoot(root);
	}
	//changes pointers so they are pointing to a new root
	private void setRoot(ParseXML newRoot) {
		// Stops where root already matches, and otherwise spreads through children and following
		// peers.
		if (root!=newRoot) {
			root=newRoot;
			if (sub!=null) sub.setRoot(newRoot);
			if (tail!=null) tail.setRoot(newRoot);
		}
	}
	public ParseXML getNext() { // gets the next embedded node at this level
		return tail;
	}
	public ParseXML[] getChildrenArray() {
		ArrayList<ParseXML> al=new ArrayList<ParseXML>();
		if (hasChildren()) sub.getListOfPeers(al); 
		return al.toArray(new ParseXML[al.size()]);
	}
	// needed for MutableTreeNode or TreeNode
	@Override
	public Enumeration children() {
		ArrayList al=new ArrayList();
		if (hasChildren()) sub.getListOfPeers(al);
		return Collections.enumeration(al);
	}
	// needed for MutableTreeNode or TreeNode
	@Override
	public boolean getAllowsChildren() {
		return true;
	}
	// needed for MutableTreeNode or TreeNode
	@Override
	public ParseXML getChildAt(int childIndex) {
		return getNthSubNode(childIndex);
	}
	// needed for MutableTreeNode or TreeNode
	@Override
	public int getChildCount() {
		return getSubNodeCount();
		}
	// needed for MutableTreeNode or TreeNode
	@Override
	public int getIndex(TreeNode node) {
		// Each step walks the child list again, so this is quadratic in the child count.
		for (int i=0;i<getChildCount();i++) {
			if (getChildAt(i).equals(node)) return i;
		}
		return -1;
	}
	// needed for MutableTreeNode or TreeNode
	@Override
	public ParseXML getRoot() {
		if (root==null) return this;
		return root;
		}
	// needed for MutableTreeNode or TreeNode
	@Override
	public ParseXML getParent() {
		// A null root means a detached node. If this node is not found under its root, the node
		// becomes its own root.
		if (root==null) root=this;
		if (this==root) return null;
		ArrayList<ParseXML> tp=root.getPathTo(this);
		if (tp==null || tp.isEmpty()) {
			setRoot(this);
			return null;
		}
		return tp.get(0);
	}
	// needed for MutableTreeNode or TreeNode
	@Override
	public ParseXML[] getPath() {
		// Example: with R holding A holding B, getPathTo from R yields [A, R]. Adding B gives [B,
		// A, R], which is reversed to [R, A, B].
		ArrayList<ParseXML> path=getRoot().getPathTo(this);
		if (path==null) return null;
		path.add(0,this);
		Collections.reverse(path);
		return path.toArray(new ParseXML[path.size()]);
	}
	// needed for getPath()
	private ArrayList<ParseXML> getPathTo(ParseXML target) {
		// Returns the ancestors of target, nearest first, without target itself. An empty list
		// means target is this node, and null means it was not found.
		if (this==target) return  new ArrayList<ParseXML>();
		if (hasChildren()==false) return null;
		Enumeration c=children();
		while (c.hasMoreElements()==true) {
			ParseXML nextChild=(ParseXML)c.nextElement();
			ArrayList<ParseXML> path=nextChild.getPathTo(target);
			if (path==null) continue;
			path.add(this);
			return path;
		}
		return null;
	}

	// needed for MutableTreeNode or TreeNode
	@Override
	public boolean isLeaf() {
		return hasChildren()==false;
	}

	// needed for MutableTreeNode
	@Override
	public void insert(MutableTreeNode nn, int index) {
		if (nn==null) return;
		if (ParseXML.class.isInstance(nn)==false) return;
		ParseXML newNode=(ParseXML)nn;
		insertSubNodeAt(newNode,index);
	}

	// needed for MutableTreeNode
	@Override
	public void remove(int index) {
		getNthSubNode(index).removeFromTree();
	}

	// needed for MutableTreeNode
	@Override
	public void remove(MutableTreeNode node) {
		remove(getIndex(node));
	}

	// needed for MutableTreeNode
	@Override
	public void removeFromParent() {
		removeFromTree();
	}

	// needed for MutableTreeNode
	@Override
	public void setParent(MutableTreeNode np) {
		if (np==null) return;
		if (ParseXML.class.isInstance(np)==false) return;
		ParseXML newParent=(ParseXML)np;
		setRoot(newParent);
		newParent.addSubNode(this);
	}

	// needed for MutableTreeNode
	@Override
	public void setUserObject(Object object) {
		dataValue=object.toString();
	}

	public static String encodeToXMLSafeString(String in) {
		return P3Util.encodeToHtmlText(in,false,false);
	}

	public static String decodeFromXMLSafeString(String str) {
		return P3Util.decodeFromHtmlText(str);
	}

	@Override
	public String toString() {
		// Nodes named costcategory show their LABEL attribute, and other nodes show their data.
		if (nodeName.equals("costcategory")) return getNodeParm("LABEL");
		return dataValue;
		}

	public String getPlainText(String container) {
		try {
			container=container+"\n"+nodeName+": "+dataValue;
			if (hasChildren()) {
				String childtext=getChildren().getPlainText("");
				// replace takes a regular expression. Each child line gets one more tab.
				container=container+replace(childtext,"\n","\n\t");
			}
			if (hasNext()) container=getNext().getPlainText(container);
		} catch (Exception e) { System.out.println(e); }
		return container;
	}

	static String replace(String str,String pattern,String replace) {
	    return str.replaceAll(pattern,replace);
	}

	// recursively clones current node and all children
	public ParseXML getCloneOfMeAndChildren() {
		// Peers of this node are not copied. Its children are copied with all their peers and
		// subtrees.
		ParseXML result=getClone(false, true);
		result.setNext(null);
		return result;
	}

	// clones current node and, depending on the flags, its siblings and children; returns null on failure
	private ParseXML getClone(boolean recurNext,boolean recurSub) {
		ParseXML out=new ParseXML(nodeName);
		try {
			out.dataValue=dataValue;
			for (String key:attributes.keySet()) {
				out.attributes.put(key,attributes.get(key));
			}
			if (this.hasNext() && recurNext) out.setNext(getNext().getClone(true, true));
			if (this.hasChildren() && recurSub) out.setChildren(getChildren().getClone(true, true));
			return out;
		} catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, e, "ParseXML: getClone()");
			return null;
		}
	}

	// recursively clones all siblings and subnodes of "this"; returns null on failure
	public ParseXML getFullClone() {
		// Unlike getCloneOfMeAndChildren, this copies following peers too. It returns null after
		// showing the error.
		ParseXML out=new ParseXML(nodeName);
		try {
			if (this.hasChildren()) out.setChildren(getChildren().getFullClone());
			if (this.hasNext()) out.setNext(getNext().getFullClone());
			if (dataValue!=null) out.dataValue=dataValue;
			for (String key:attributes.keySet()) {
				out.attributes.put(key,attributes.get(key));
			}
			return out;
		} catch (Exception e) {
			Util_Text_Area_LogViewer_Dialog.showThrowableLog(null, e, "ParseXML: getFullClone()");
			return null;
		}
	}

	// places all peers into this arraylist
	public ArrayList getListOfPeers(ArrayList peers) {
		peers.add(this);
		if (this.hasNext()) {
			getNext().getListOfPeers(peers);
		}
		return peers;
	}

	// swaps the target's location with the following peer
	public static boolean moveNodeDown(ParseXML target) {
		// Moving down is done by moving the following peer up, which swaps the two.
		if (target==null) return false;
		if (target.hasNext()==false) return false;
		target=target.getNext();
		return moveNodeUp(target);
	}

	// moves target peer up one position on the tree
	public static boolean moveNodeUp(ParseXML targetnode) {
		if (targetnode==null) return false;
		ParseXML parent=targetnode.getParent();
		if (parent==null) return false;
		int index=parent.getIndex(targetnode);
		// The first child cannot move up, and neither can a node not found among its parent's
		// children.
		if (index<1) return false;
		targetnode.removeFromTree();
		parent.insertSubNodeAt(targetnode,index-1);
		return true;
	}
	
	//counts the direct children named 'tag'
	public int getSubNodeCount(String tag) {
		int retval=0;
		if (hasChildren()==false) return retval;
		for (ParseXML child:getChildrenArray()) {
			if (child.nodeName.equals(tag)) retval++;
		}
		return retval;
	}
	
	//gets the quantity of direct children
	public int getSubNodeCount() {
		if (!hasChildren()) return 0;
		return getChildrenArray().length;
		}

	//gets the nth subnode matching 'tag'; the 1st one is zero
	public ParseXML getNthSubNode(String tag, int target) {
		if (hasChildren()==false) return null;
		return getChildren().getNthPeer(tag, target);
	}
	
	public static ParseXML parseString(String xmlString) throws Exception {
		ParseXML retVal=new ParseXML();
		retVal.parseprep(xmlString);
		if (retVal.parse()) return retVal;
		// The error text includes up to 10 chars on either side of the failure point. With bufptr
		// 5 and length 40, the clip is chars 0 to 14.
		int start=bufptr-10;
		if (start<0) start=0;
		int end=bufptr+10;
		if (end>bufLength) end=bufLength;
		throw new Exception("Parsing Failed \n"
				+"bufLength: "+bufLength+"\n"
				+"bufptr: "+bufptr+"\n"
				+"token: "+token+"\n"
				+"clip: "+xmlstr.substring(start,end)+"\n");
	}
	
}

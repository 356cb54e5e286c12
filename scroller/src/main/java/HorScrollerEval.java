/*
 * A horizontal text ticker applet. init reads HTML parameters for colours, border, font family,
 * style and size, may replace the text with the first line of a file fetched relative to the code
 * base, and fixes the size at 500x30. start launches a thread whose run loop repaints every 20 ms
 * and re-shows the status line every nextDispl ms. Each paint draws into an off-screen image,
 * shifts the text 2 px left, wraps it back to the right edge once it has fully left, and then
 * copies the image to the screen.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class HorScrollerEval extends Applet implements Runnable {
	
	/**
	 * ColorMap and SColorArray are parallel arrays: the name at index i selects the colour at the
	 * same index, so both must be edited together.
	 */
	Color ColorMap[]={Color.black, Color.blue,
							Color.cyan, Color.darkGray, Color.gray, Color.green,
							Color.lightGray, Color.magenta, Color.orange,
							Color.pink,  Color.red, Color.white, Color.yellow};
	 
	String SColorArray[] = {"black", "blue", "cyan", "darkGray", "gray",
								  "green", "lightGray", "magenta", "orange", "pink",
								  "red", "white", "yellow"};
	/**
	 * SStyleArray and StyleMap are parallel in the same way.
	 */
	String SStyleArray[]	={"PLAIN", "ITALIC", "BOLD"};
	int StyleMap[]={Font.PLAIN, Font.ITALIC, Font.BOLD};
	String fontArray[] = {"Dialog", "Helvetica", "TimesRoman", "Courier"};
	Thread thread;
	int x;
	Graphics og;
	Image im;
	Font f;
	String text="";
	String fileName;
	Vector items = new Vector(10);
	String temp;
	FontMetrics fm;
	int FontHeight=17;
	Color backgroundColor;
	int tempInt;
	String font;
	int style;
	int fontSize=17;
	Color textColor;
	boolean border=true;
	boolean borderRaised=true;
	Color borderColor;
	String unregistered="Unregistered: Contact support@vendor.example";
	String slogan="";
	boolean allowed=true;
	long diffTime;
	long displayStatus;
	/**
	 * Milliseconds between status-line refreshes.
	 */
	int nextDispl=5000;
	String status;



	public void init() {
		super.init();
		allowed = checkSecurity();
		status = slogan;
		// Get params	
		text = getParameter("text");
		if (text==null) {text="Please add a text paramter";}
		backgroundColor = getColor("backgroundColor");
		if (backgroundColor==null) {backgroundColor = Color.lightGray;}
		setBackground(backgroundColor);
		textColor = getColor("textColor");
		if (textColor==null) {textColor=Color.red;}
		border = setBoolean("border");
		borderRaised = setBoolean("borderRaised");
		borderColor = getColor("borderColor");
		if (borderColor==null){borderColor=Color.lightGray;}
		tempInt = getFont("font");
		// getFont gives -1 for a missing name and -2 for an unknown one; both fall back to index
		// 1, Helvetica.
		if (tempInt<0){tempInt=1;}
		font=fontArray[tempInt];
		tempInt = getStyle("fontStyle");
		if (tempInt<0){tempInt=0;}
		style=StyleMap[tempInt];
		fontSize = getNumber("fontSize");
		// Only negative results fall back to 17, so a zero size passes through.
		if (fontSize<0){fontSize=17;}
		f=new Font(font, style, fontSize);

		fm=getFontMetrics(f);
		resize(500,30);
		// For a width of 500 the text starts at x = 497.
		x=(size().width)-3;
		getFile();
		// This comes after getFile, so the fixed message also replaces any text loaded from the
		// file.
		if (!allowed) {
			text = unregistered;
			status = unregistered;
		}
		displayStatus = System.currentTimeMillis() + nextDispl;
	}
	
	public void start() {
		if (thread==null){
			thread=new Thread(this);
		}
		thread.start();
	}
	
	public void stop() {
		if (thread!=null){
			thread.stop();
		}
		thread=null;
	}
	
	public void run () {
		while (true) {
			// With nextDispl at 5000, the status is re-shown roughly every 5 seconds.
			if (System.currentTimeMillis() > displayStatus) {
				showStatus(status);
				displayStatus = System.currentTimeMillis() + nextDispl;
			}
			repaint();
			pause(20);
		}
	}
	
	/**
	 * Skipping the default clear is possible because paint fills the whole buffer itself.
	 */
	public void update(Graphics g) {
		paint(g);
	}
	
	public void paint(Graphics g) {
			// The buffer is created once, with the bounds at first paint, and is not rebuilt on
			// resize.
			if (im==null) {
				im=createImage(this.bounds().width, this.bounds().height);
				og=im.getGraphics();
				og.setColor(backgroundColor);
				og.setFont(f);
			}
			// For text 120 px wide, the reset happens once x drops below -120, when the whole
			// string has left the left edge.
			if (x < (-fm.stringWidth(text))) {
				x=size().width;
			}
			og.setColor(backgroundColor);
			og.fillRect(0,0,size().width,this.bounds().height);
			og.setColor(textColor);
			og.setFont(f);
			// The decrement inside the call moves the text 2 px per repaint. The baseline for a 30
			// px height is 15 + 17/3 = 20.
			og.drawString(text, x=(x-2), ((this.bounds().height)/2)+(FontHeight/3));
			if (border) {
				og.setColor(borderColor);
				// Three nested 3D rectangles, each inset 1 px, give a 3 px frame in borderColor.
				for (int i=0; i<(3); i++) {
					og.draw3DRect(i,i,size().width-(i*2)-1,size().height-(i*2)-1,borderRaised);
				}	
			}
			g.drawImage(im,0,0,this);	
	}
	
	void pause(int mills) {
		try {
			Thread.sleep(mills);
		} catch (InterruptedException e) {
			// An interrupt only ends this pause early, and the run loop keeps going.
			return;
		}
	}

	 
	public boolean handleEvent(Event evt) {
		return super.handleEvent(evt);
	}
	
	void getFile() {
	InputStream is = null;
	URL url = null;
	DataInputStream dis=null;
	// The textFile value is appended to the code base string. Only the first line is used, and a
	// missing name or malformed URL leaves the current text.
	fileName=getParameter("textFile");
	if (fileName==null){
		return;
	}
	try {
		url=new URL(getCodeBase()+fileName);
	} catch (MalformedURLException e){
		return;
	}
	try {
		is=url.openStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		dis=new DataInputStream(bis);
		String line=dis.readLine();
		// an empty file leaves the current text in place
		if (line!=null) {
			text=line;
		}
	} catch (IOException e) {
		// On a read failure only the raw stream is closed.
		try { if (is!=null) is.close(); } catch (IOException e2) {}
		return;
	}
	try {
		dis.close();
	} catch (IOException e) {
		return;
	}
}

	 /**
	  * Accepts "r,g,b" with each part 0-255, or an exact colour name, and returns null otherwise.
	  * "255,128,0" splits into "255", "128" and "0". Spaces such as "255, 0, 0" make the parse
	  * fail.
	  */
	 Color getColor(String name) {
		int r=0, g=0, b=0;
		String Rstr="", Gstr="", Bstr="";
		temp=getParameter(name);
		if (temp==null){
			return null;
		}
		int loc=temp.indexOf(",");
		// A comma at position 0 skips to the name lookup, which then finds no match.
		if (loc>0) {
			Rstr=temp.substring(0,loc);
			int loc2=temp.indexOf(",",loc+1);
			if (loc2<0) {
				return null;
			}
			Gstr=temp.substring(loc+1,loc2);
			Bstr=temp.substring(loc2+1,temp.length());
			try {
				r=Integer.valueOf(Rstr).intValue();
			} catch (NumberFormatException e) {
				return null;
			}
			try {
				g=Integer.valueOf(Gstr).intValue();
			} catch (NumberFormatException e) {
				return null;
			}
			try {
				b=Integer.valueOf(Bstr).intValue();
			} catch (NumberFormatException e) {
				return null;
			}
			if ((r>255) || (g>255) || (b>255) || (r<0) || (g<0) || (b<0)){
				return null;
			} else {
				return new Color(r,g,b);
			}
		}
		for (int i=0; i<SColorArray.length; i++) {
			if (temp.compareTo(SColorArray[i])==0){
				return ColorMap[i];
			}
		}
		return null;
	}

	/**
	 * Returns the index of an exact, case-sensitive match.
	 */
	int getFont(String name) {
		temp = getParameter(name);
		if (temp==null){
			return -1;
		}
		for (int i=0; i<fontArray.length; i++) {
			if (temp.compareTo(fontArray[i])==0){
				return i;
			}
		}
		return -2;
	}
		
	int getStyle(String name) {
		temp = getParameter(name);
		if (temp==null){
			return -1;
		}
		for (int i=0; i<SStyleArray.length; i++) {
			if (temp.compareTo(SStyleArray[i])==0){
			return i;
			}
		}
		return -2;
	}
	
	/**
	 * Returns -1 when the parameter is missing and -2 when it is not a number. A negative number
	 * is passed through unchanged, and callers treat it as missing.
	 */
	int getNumber(String name) {
		temp=getParameter(name);
		int i=0;
		if (temp==null){
			return -1;
		}
		try {
			i = Integer.valueOf(temp).intValue();
		} catch (NumberFormatException e) {
			return -2;
		}
		return i;
	}
		
	
	/**
	 * A missing parameter or exactly "yes" gives true. Anything else, including "Yes", gives
	 * false.
	 */
	boolean setBoolean(String param) {
		String value=getParameter(param);
		if (value==null){
			return true;
			}
		if (value.compareTo("yes")==0){
			return true;
		}
		return false;
	}

	boolean checkSecurity() {
		return true; // always return true
	}
	
}

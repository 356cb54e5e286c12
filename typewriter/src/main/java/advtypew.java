/*
 * Types paragraphs of titles and text one character at a time, then scrolls the area up one pixel
 * per step until the next line's baseline reaches the typing row, and repeats forever. init reads
 * colours, fonts, margins and the paragraphs, either from numbered applet parameters or from a
 * pipe-separated text file. run word-wraps each paragraph, uses typer to fix every line's
 * position, builds the off-screen buffers and then loops. The loop, update and the mouse handlers
 * share yoff, hp, cy and the per-line coordinate arrays: update draws the visible lines shifted by
 * yoff, and the paragraph under the pointer is highlighted, shows its link in the status bar and
 * opens it on click.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class advtypew extends Applet implements Runnable {
	
	Thread runner;
	int width,height,scroll_delay,border_thickness;
	int idx,num,left_margin,top_margin,right_margin,bottom_margin;
	int line_idx,bos,pspace,tmaxas,tmaxdes,maxas,maxdes,yspace_text,yspace_title,durum;
	int cx,cy,hp=-1;
	int vi,image_xposition,image_yposition;
	/**
	 * Indexed as [kind][paragraph][line], where kind 1 is a title line and kind 0 a text line;
	 * each holds the x and the baseline y of the line within the layout, before yoff is added.
	 */
	int xht[][][],yht[][][];
	/**
	 * cpar, csat and cchar are the paragraph, line and number of characters being typed; tpy is
	 * the baseline row where typing happens; ptop and pbot are each paragraph's vertical extent in
	 * layout coordinates.
	 */
	int ysize[],cpar,csat,cchar,tpy,bdes,sdly,ptop[],pbot[],pmode[];
	/**
	 * satpar is 0 while a title line is current and 1 while a text line is current.
	 */
	int anims,satpar,type_delay;
	boolean rg=false,bfile=false,bgbool=false,stbstatus=false,whb=false;

	String kelime="",bgstr="",regcode="";
	String infostr="";
	Color bgc;
	Color titlec;
	Color textc;
	Color htitlec;
	Color htextc;
	Color borderc;
	Color curtitlec;
	Color curtextc;
	String title_align="",text_align="";
	String ft="",bs="",bs2="",bosluk=" ",input_text="",text_file="";
	Font nf;
	Font tnf;
	FontMetrics tfmetrics;
	FontMetrics fmetrics;
	/**
	 * These arrays are sized num+1 and used from index 1, so index 0 stays unused.
	 */
	String texts[], stb[], tit[], target_frame[],links[]; 
	int dur[],satirsayh[],satirsay[];
	/**
	 * Wrapped lines per paragraph, using line indexes 1 to 100.
	 */
	String satirh[][],satir[][];
	StringTokenizer st2,st3;
	String unrega=" Unregistered Advanced Typewriter Scroll Java applet. http://applets.example/";
	int maxx;
	/**
	 * bosimg is a snapshot of the background under the inner area, taken before the border is
	 * drawn and used to clear offimg2 on every frame.
	 */
	Image offimg,offimg2,bgimage,bosimg;
	Graphics offg,offg2;
	int ilk;
	URL u;
	Vector vect;
	int yoff=0;

	public void init() {
		setBackground(Color.white);
		whb=false;
		ilk=0;
		hp=-1;
		cy=-1000;
		vect = new Vector();
		regcode = getParameter("regcode");
		if (regcode != null)
		if (regcode.equals("REGCODE_PLACEHOLDER_1") || regcode.equals("REGCODE_PLACEHOLDER_2")) rg = true;

		infostr = getParameter("info");
		if (infostr.equals("Applet by Sample Author,applets.example")) { } else { durum=1; }

		// Colours are read as hex; the background defaults to white and the other colours to
		// black.
		bgc = new Color(fi("bgcolor", 16, 16777215));
		titlec = new Color(fi("title_color", 16, 0));
		textc = new Color(fi("text_color", 16, 0));
		htitlec = new Color(fi("highlight_title_color", 16, 0));
		htextc = new Color(fi("highlight_text_color", 16, 0));

		bgstr = getParameter("bgimage");
		if (bgstr == null) bgbool=false;
		else if (bgstr.endsWith(".gif") | bgstr.endsWith(".GIF") | bgstr.endsWith(".jpg") | bgstr.endsWith(".JPG")) bgbool=true;
		show();
		if (bgbool) {
			MediaTracker mt = new MediaTracker(this);
			bgimage = getImage(getCodeBase(), bgstr);
			mt.addImage(bgimage, 1);
			// Blocks until the background image has loaded, so it can be drawn when run builds the
			// buffers.
			try  { mt.waitForAll(); }
			catch (InterruptedException e){}
			image_xposition=fi("image_xposition", 10, 0);
			image_yposition=fi("image_yposition", 10, 0);
		}
		title_align=stp("title_align", "left");
		text_align=stp("text_align", "left");


		ft=stp("title_font_type", "Arial");
		// Style and size are decimal; the defaults are bold and 12.
		tnf=new Font(ft,fi("title_font_style", 10, Font.BOLD),fi("title_font_size", 10, 12));
		tfmetrics = getFontMetrics(tnf);

		ft=stp("text_font_type", "Arial");
		nf=new Font(ft,fi("text_font_style", 10, Font.BOLD),fi("text_font_size", 10, 12));
		fmetrics = getFontMetrics(nf);

		scroll_delay=fi("scroll_delay", 10, 30);
		type_delay=fi("type_delay", 10, 30);
		border_thickness=fi("border_thickness", 10, 0);
		borderc = new Color(fi("border_color", 16, 0));

		input_text=stp("input_text", "from_parameters");
		text_file=stp("text_file", "input.txt");
		if (input_text.equals("from_file")) bfile=true; else bfile=false;

		// count the entries: stops at the first missing or empty one
		if (!bfile) {

		for (num=1; ; num++) {
			bs = getParameter("text"+num);
			bs2 = getParameter("title"+num);
			// When both parameters are missing, or both are blank, num steps back to the last
			// index that had one; e.g. with text1 and text2 set but text3 and title3 absent, num
			// ends at 2.
			if (bs==null & bs2==null) { num--; if (num<0) num=0; }
			else { if ((bs!=null && !bs.trim().equals("")) || (bs2!=null && !bs2.trim().equals(""))) continue; num--; if (num<0) num=0 ; }
			break;
		}
		}

		else {
			DataInputStream in=null;
			try {
			URL url = new URL(getCodeBase(), text_file);
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.setUseCaches(false);
			in = new DataInputStream(conn.getInputStream());
			for (num=1; ; num++) {
			bs=in.readLine();
			if (bs==null) { num--; if (num<0) num=0 ; }
			else { if (!bs.trim().equals("") && bs.length()>3) { vect.addElement(bs); continue; } num--; if (num<0) num=0 ; }
			break;
			}
			}
			// A read error keeps the paragraphs read so far.
			catch (Exception e) { num=vect.size(); }
			try { if (in!=null) in.close(); } catch (Exception e) {}
		}

		texts = new String[num+1];
		links = new String[num+1];
		stb = new String[num+1];
		tit = new String[num+1];
		dur = new int[num+1];
		target_frame = new String[num+1];
		satirsayh = new int[num+1];
		satirh = new String[num+1][101];
		satir = new String[num+1][101];
		satirsay = new int[num+1];

		xht = new int[2][num+1][101]; yht = new int[2][num+1][101]; ysize = new int[num+1]; ptop = new int[num+1]; pbot = new int[num+1]; pmode = new int[num+1];
		harfler=new char[300];
		line_idx=1;
		// file lines are: title|text|link|target_frame
		if (bfile==true){
			Enumeration e = vect.elements();
			String line="";
			while (e.hasMoreElements()) {
			line=(String)e.nextElement();
			// Delimiters are returned so that each '|' moves to the next field; an empty field
			// between two pipes is never assigned and stays null until the defaults below.
			StringTokenizer st = new StringTokenizer(line,"|",true);
			int field=0;
			while (st.hasMoreTokens()) {
			bs = st.nextToken();
			if (bs.equals("|")) { field++; continue; }
			// line_idx starts at 1, so the stored lines fill slots 1 to num in file order.
			if (field==0) tit[line_idx] = bs;
			if (field==1) texts[line_idx] = bs;
			if (field==2) links[line_idx] = bs;
			if (field==3) target_frame[line_idx] = bs;
			}
			line_idx++;
                        }
		}
		for (int i=1; i<=num; i++) {

		if (!bfile) {
			texts[i]= getParameter("text"+i);
			tit[i] = getParameter("title"+i);
			links[i] = getParameter("link"+i);
			target_frame[i] = getParameter("target_frame"+i);
		}
		if (texts[i]==null) texts[i]="";
		if (tit[i]==null) tit[i]="";

		if (links[i]==null) links[i]="";
		if (target_frame[i]==null) target_frame[i]="_self";

		if (links[i]==null) { links[line_idx]=""; dur[i]=0; }
		else {
		// dur is 1 only for a paragraph with a non-blank link; it gates the highlight colour, the
		// status text and clicks.
		dur[i]=1;
		if (links[i].trim().equals("")) dur[i]=0;
		}

		if (dur[i]==0) stb[i]="";
		else {
		if (target_frame[i]==null) target_frame[i]="_self";
		else {
		if (target_frame[i].trim().equals("")) target_frame[i]="_self";
		}
		// This is the status-bar text: http and https links are shown as given, and other links are
		// prefixed with the code base.
		if (links[i].startsWith("http://") || links[i].startsWith("https://")) stb[i] = links[i];
		else stb[i] = getCodeBase()+links[i];
		}
		}

		tmaxas=tfmetrics.getAscent();
		tmaxdes=tfmetrics.getDescent();
		maxas=fmetrics.getAscent();
		maxdes=fmetrics.getDescent();
		// The deepest descent of both fonts decides how far above the inner bottom edge the typing
		// row sits.
		bdes=Math.max(tmaxdes, maxdes);

		left_margin=fi("left_margin", 10, 0);
		top_margin=fi("top_margin", 10, 0);
		right_margin=fi("right_margin", 10, 0);
		bottom_margin=fi("bottom_margin", 10, 0);

		yspace_title=fi("title_linespace", 10, 0);
		yspace_text=fi("text_linespace", 10, 0);
		pspace=fi("vertical_space", 10, 20);
}

	/**
	 * Parses the parameter called name in the given radix and returns def when it is missing or
	 * unparsable. For example, bgcolor "FF0000" in radix 16 gives 16711680.
	 */
	public int fi(String name, int radix, int def) {
		int n=0;
		String value = getParameter(name);
		if (value==null) return def;
		try { n = Integer.parseInt(value, radix); } catch (Exception ne) { n=def; }
		return n;
	}

	/**
	 * Returns the parameter value, or def only when the parameter is absent.
	 */
	public String stp(String name, String def) {
		String value = getParameter(name);
		if (value==null) return def; else return value;
	}

	// computes the position of every title and text line of paragraph idx
	public void typer() {
		String clm="";
		// vi is a running y carried across calls, so each paragraph starts where the previous one
		// ended plus pspace.
		ptop[idx]=vi; line_idx=1;
		while (line_idx<=satirsayh[idx]) {
			int x=left_margin; clm=satirh[idx][line_idx]; vi+=tmaxas; int sw=tfmetrics.stringWidth(clm);
			if (title_align.equals("center")) x=(width-left_margin-right_margin-sw)/2+left_margin;
			if (title_align.equals("right")) x=(width-right_margin-sw) ;
			
			xht[1][idx][line_idx]=x; yht[1][idx][line_idx]=vi;
			// ilk keeps the first baseline of the whole layout, used to align the start of
			// scrolling with tpy.
			if (ilk==0) ilk=vi;
			vi+=tmaxdes+yspace_title;
			line_idx++;
		}
		line_idx=1;
		while (line_idx<=satirsay[idx]) {
			int x=left_margin; clm=satir[idx][line_idx]; vi+=maxas; int sw=fmetrics.stringWidth(clm);
			if (text_align.equals("center")) x=(width-left_margin-right_margin-sw)/2+left_margin;
			if (text_align.equals("right")) x=(width-right_margin-sw) ;
			// With durum set, each text line is replaced by the error message, placed at the x
			// measured for the original line.
			if (durum==1) satir[idx][line_idx]="info parameter error!";
			xht[0][idx][line_idx]=x; yht[0][idx][line_idx]=vi;
			if (ilk==0) ilk=vi;
			vi+=maxdes+yspace_text;
			line_idx++;
		}
		pbot[idx]=vi;
		vi+=pspace;
	}

	public void update(Graphics g) { if (whb) {
		// Copying the background snapshot erases the previous frame before the lines are redrawn.
		offg2.drawImage(bosimg,0,0,this);
		for (idx=1; idx<=num; idx++) {
			for (line_idx=1; line_idx<=satirsayh[idx]; line_idx++) {

			// The line being typed is skipped here because it is drawn partially further down.
			if(satpar==0 && line_idx==csat && idx==cpar) { } else {

			offg2.setFont(tnf);
			if ((idx==hp) && (dur[idx]==1)) curtitlec=htitlec; else curtitlec=titlec;
			offg2.setColor(curtitlec);
			// A line is drawn only when its band from ascent to descent overlaps rows 0 to height
			// after yoff is applied.
			if ((yht[1][idx][line_idx]+yoff+tmaxdes)>=0 && (yht[1][idx][line_idx]+yoff-tmaxas)<height)
			offg2.drawString(satirh[idx][line_idx],xht[1][idx][line_idx]-left_margin,yoff+yht[1][idx][line_idx]);
			}
			}


			for (line_idx=1; line_idx<=satirsay[idx]; line_idx++) { 


			if(satpar==1 && line_idx==csat && idx==cpar) { } else {

			offg2.setFont(nf);
			if ((idx==hp) && (dur[idx]==1)) curtextc=htextc; else curtextc=textc;  
			offg2.setColor(curtextc);
			if ((yht[0][idx][line_idx]+yoff+maxdes)>=0 && (yht[0][idx][line_idx]+yoff-maxas)<height)
			
			offg2.drawString(satir[idx][line_idx],xht[0][idx][line_idx]-left_margin,yoff+yht[0][idx][line_idx]);
			
			}

			}
			
		}
			// the line being typed is drawn character by character
			if (anims==0) {
			if (satpar==0) {
				offg2.setFont(tnf);
				if ((cpar==hp) && (dur[hp]==1)) curtitlec=htitlec; else curtitlec=titlec;
				offg2.setColor(curtitlec);
			} else {
				offg2.setFont(nf);
				if ((cpar==hp) && (dur[hp]==1)) curtextc=htextc; else curtextc=textc; 
				offg2.setColor(curtextc); }
				// 1-satpar maps satpar 0 to kind 1 (title) and 1 to kind 0 (text); only the first
				// cchar characters are drawn, on row tpy.
				offg2.drawChars(harfler, 0,cchar,xht[1-satpar][cpar][csat]-left_margin,tpy);
				}

			// offg is clipped inside the border, so the inner image cannot cover the border.
			offg.drawImage(offimg2,left_margin,top_margin,this);
			paint(g);
			}
	}

	public void paint(Graphics g) { if (whb) {
			g.drawImage(offimg,0,0,this);
			}
	}

	/**
	 * cy -1000 keeps the pointer outside every paragraph, so the run loop's hit test finds none.
	 */
	public boolean mouseExit(Event evt, int x_, int y_) { if (whb) { cx=-1; cy=-1000; hp=-1; showStatus(""); repaint(); } return true; }
	public boolean mouseMove(Event evt, int x_, int y_) { if (whb) { cx=x_; cy=y_; hp=-1;
		for (int h=1; h<=num; h++) {
		// top_margin is added because paragraph coordinates are relative to the inner area; if
		// bands overlapped, the later paragraph would win.
		if ((yoff+ptop[h]+top_margin)<=cy && (yoff+pbot[h]+top_margin)>=cy) hp=h;
		}
		// stbstatus records whether a link is shown, so the status bar is written only when that
		// changes.
		if (hp==-1) { if (stbstatus) {
			if (rg) { showStatus(""); }
			else showStatus(unrega);
			stbstatus=false; } }
		else {
		if (dur[hp]==1 && stbstatus==false) { showStatus(stb[hp]); stbstatus=true; }
		}
		repaint();
		return true; } else return true;
	}

	public boolean mouseUp(Event evt, int x_, int y_) { if (whb) {
		if (hp==-1) return true;
		if (dur[hp]==0) return true;
		try {
		if (links[hp].startsWith("http://")) u = new URL(links[hp]);
		else u = new URL(getCodeBase(),links[hp]);
		} catch (Exception e) { return true; }
		getAppletContext().showDocument(u,target_frame[hp]);
		} return true;
	}

	char harfler[];
	String cstr="";

	public void start() { if (runner == null) { runner = new Thread(this);runner.start(); } else runner.resume(); }
	public void stop() { if (runner != null) { runner.stop();runner = null; } }
	public void destroy(){ runner = null; }

	public void run() {
		// With no paragraphs there is nothing to type or scroll.
		if (num<1) return;
		show();
		width=size().width; height=size().height;
		// Wrapping, layout and buffers are built only once; a later run keeps them and restarts
		// typing.
		if (!whb) { 
			yoff=tpy;
			// word-wrap titles and texts; '#' forces a line break
			for (idx=1; idx<=num; idx++) {
			line_idx=1; maxx=width-left_margin-right_margin; st3 = new StringTokenizer(tit[idx],"#");
			bos=tfmetrics.stringWidth(bosluk); satirh[idx][1]="";
			while (st3.hasMoreTokens()) {
			bs=st3.nextToken();
			st2 = new StringTokenizer(bs," ");
			while (st2.hasMoreTokens()) {
			kelime=st2.nextToken();
			if ((tfmetrics.stringWidth(satirh[idx][line_idx])+tfmetrics.stringWidth(kelime)+bos)<=maxx) {
			satirh[idx][line_idx]=satirh[idx][line_idx]+kelime+" "; } else {
			line_idx++;satirh[idx][line_idx]=kelime+" "; }
			}
			// When the whole title is non-blank, every '#' segment closes its line; the final line
			// opened here stays empty, hence the count of line_idx-1.
			if (!(bs.trim().equals("")) || (!tit[idx].trim().equals(""))) { line_idx++; satirh[idx][line_idx]=""; }
			}
			satirsayh[idx]=line_idx-1;
			
			line_idx=1; st3 = new StringTokenizer(texts[idx],"#");
			bos=fmetrics.stringWidth(bosluk); satir[idx][1]="";
			while (st3.hasMoreTokens()) {
			bs=st3.nextToken();
			st2 = new StringTokenizer(bs," ");
			while (st2.hasMoreTokens()) {
			kelime=st2.nextToken();
			if ((fmetrics.stringWidth(satir[idx][line_idx])+fmetrics.stringWidth(kelime)+bos)<=maxx) {
			satir[idx][line_idx]=satir[idx][line_idx]+kelime+" "; } else {
			line_idx++;satir[idx][line_idx]=kelime+" "; }
			}
			if (!(bs.trim().equals("")) || (!texts[idx].trim().equals(""))) { line_idx++; satir[idx][line_idx]=""; }
			}
			satirsay[idx]=line_idx-1;
			
			ysize[idx]=satirsay[idx]*(tmaxas+tmaxdes)+(satirsay[idx]-1)*yspace_text+satirsayh[idx]*(maxas+maxdes)+satirsayh[idx]*yspace_title;
			}

// After all typer calls vi is the height of the whole layout, including the trailing paragraph
// space.
vi=0;
			for (idx=1; idx<=num; idx++) {
			typer();
			}
			sdly=scroll_delay;
			offimg = createImage(width,height);
			offg=offimg.getGraphics();
			offg.clipRect(0,0,width,height);
			offimg2 = createImage(width-left_margin-right_margin,height-top_margin-bottom_margin);
			offg2=offimg2.getGraphics();
			offg2.clipRect(0,0,width-left_margin-right_margin,height-top_margin-bottom_margin);
			offg.setColor(bgc);
			offg.fillRect(0,0,width,height);
			if (bgbool) offg.drawImage(bgimage,image_xposition,image_yposition,this);
			// Copying offimg at a negative offset puts the background of the inner area into
			// offimg2 before the border exists.
			offg2.drawImage(offimg,-1*left_margin,-1*top_margin,this);
			bosimg = createImage(offimg2.getSource());

			if (border_thickness>0) { offg.setColor(borderc); for (int i=1; i<=border_thickness; i++)
			offg.drawRect(i-1,i-1,width-(2*i)+1,height-(2*i)+1); }
			offg.clipRect(border_thickness,border_thickness,width-(border_thickness*2),height-(border_thickness*2));
			System.gc();
			}
			whb=true;
			hp=-1;cy=-1000;sdly=type_delay;
csat=1; cpar=1; satpar=0;
cchar=0;
// tpy is the bottom of the inner area less the deepest descent. yoff is set so the first baseline,
// ilk, starts exactly on tpy.
anims=0;tpy=height-bottom_margin-top_margin-bdes;yoff=tpy-ilk;

		// anims==0: typing the current line, anims==1: scrolling up to the next line
		while (true) {
			if (satpar==0) {
				// A paragraph with no title lines goes straight to its text, and one with no text
				// lines goes to the next paragraph, wrapping to 1 after num.
				if (satirsayh[cpar]<=0) { satpar=1; csat=1; continue; }
			} else {
				if (satirsay[cpar]<=0) { satpar=0; cpar++; csat=1; if (cpar>num) cpar=1; continue; }
			}
			if (anims==0) {
				// Each step reveals one more character; once cchar passes the line's length, the
				// next line becomes current and scrolling starts with nothing of it typed.
				sdly=type_delay; cchar++;
				if (satpar==0) {
					if (cchar>satirh[cpar][csat].length()) { cchar=0; csat++; if (csat>satirsayh[cpar]) { csat=1; satpar=1; } anims=1; }
					// Read after csat may have advanced, so cstr is always the current line.
					cstr=satirh[cpar][csat];
				} else {
					if (cchar>satir[cpar][csat].length()) { cchar=0; csat++; if (csat>satirsay[cpar]) { csat=1; satpar=0; cpar++; if (cpar>num) cpar=1; } anims=1; }
					cstr=satir[cpar][csat];
				} 
				harfler=cstr.toCharArray();
			} 
			else { sdly=scroll_delay; 
				// If the whole layout has scrolled past, scrolling starts again from the first
				// baseline and typing resumes.
				yoff--;if (yoff<-vi) { yoff=tpy-ilk; anims=0; }
				if(satpar==0) {
					// E.g. ilk 15 and tpy 100 give yoff 85; a next baseline at 35 reaches tpy when
					// yoff is 65, after 20 scroll steps.
					if (yoff+yht[1][cpar][csat]==tpy) anims=0;
				} else {
					if (yoff+yht[0][cpar][csat]==tpy) anims=0;
				}
				}
// The hit test repeats each step because the text moves under a still pointer.
hp=-1;
			for (int h=1; h<=num; h++) {
				if ((yoff+ptop[h]+top_margin)<=cy && (yoff+pbot[h]+top_margin)>=cy) hp=h;
			}
			if (hp==-1) { if (stbstatus) {
				if (rg) { showStatus(""); }
				else showStatus(unrega);
				stbstatus=false; } }
			else {
			if (dur[hp]==1 && stbstatus==false) { showStatus(stb[hp]); stbstatus=true; }
			}
		repaint();
			// The pause is type_delay while typing and scroll_delay while scrolling.
			try  { Thread.sleep( sdly ); }catch (InterruptedException e) { }
		}
	}
}

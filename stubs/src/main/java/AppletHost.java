/*
 * Stand-in for the browser or applet viewer that hosts an applet: none runs on this JDK here.
 * It is not a browser. It reads the first <applet> tag of a page, shows the applet in a window
 * with a status line under it, and plays the browser's part as the applet's AppletStub and
 * AppletContext. Documents that the applet asks to show are printed, not opened.
 * Usage: java -cp stubs/target/classes:<applet classes> AppletHost <page.html>
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost implements AppletStub, AppletContext {

	// a tag's attributes, so that a quoted value may hold a '>'
	static final String ATTRS="((?:\"[^\"]*\"|'[^']*'|[^'\">])*)";
	Applet ap;
	Frame fr;
	Label stl=new Label();
	URL doc,code;
	Map<String,String> prm=new HashMap<>();
	boolean act;

	public static void main(String[] a) throws Exception {
		final AppletHost h=open(a[0]);
		h.fr.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { h.close(); System.exit(0); }
		});
	}

	/** Reads the page, then inits, shows and starts its applet in a browser's order. */
	static AppletHost open(String page) throws Exception {
		AppletHost h=new AppletHost();
		h.doc=new File(page).getAbsoluteFile().toURI().toURL();
		Matcher m=Pattern.compile("(?is)<applet\\b"+ATTRS+">(.*?)</applet>").matcher(Files.readString(Path.of(page)));
		if (!m.find()) throw new IOException("no <applet> tag in "+page);
		Map<String,String> at=attrs(m.group(1));
		Matcher p=Pattern.compile("(?is)<param\\b"+ATTRS+">").matcher(m.group(2));
		while (p.find()) {
			Map<String,String> pa=attrs(p.group(1));
			if (pa.get("name")!=null && pa.get("value")!=null) h.prm.put(pa.get("name"), pa.get("value"));
		}
		String cb=at.getOrDefault("codebase", ".");
		h.code=new URL(h.doc, cb.endsWith("/") ? cb : cb+"/");
		String c=at.get("code").replaceFirst("\\.class$", "");
		h.ap=(Applet)Class.forName(c).getDeclaredConstructor().newInstance();
		h.ap.setSize(Integer.parseInt(at.get("width").trim()), Integer.parseInt(at.get("height").trim()));
		h.ap.setPreferredSize(h.ap.getSize());
		h.ap.setStub(h);
		h.fr=new Frame(c);
		h.fr.add(h.ap, BorderLayout.CENTER);
		h.fr.add(h.stl, BorderLayout.SOUTH);
		h.ap.init();
		h.fr.pack();
		h.fr.setVisible(true);
		h.act=true;
		h.ap.start();
		return h;
	}

	static Map<String,String> attrs(String s) {
		Map<String,String> r=new HashMap<>();
		Matcher m=Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))").matcher(s);
		while (m.find()) r.put(m.group(1).toLowerCase(), m.group(2)!=null ? m.group(2) : m.group(3)!=null ? m.group(3) : m.group(4));
		return r;
	}

	/** What closing the window does, less ending the program. */
	void close() {
		act=false;
		ap.stop();
		ap.destroy();
	}

	public boolean isActive() { return act; }
	public URL getDocumentBase() { return doc; }
	public URL getCodeBase() { return code; }
	public String getParameter(String n) { return prm.get(n); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int w, int h) { ap.setPreferredSize(new Dimension(w, h)); }

	public Image getImage(URL u) { return Toolkit.getDefaultToolkit().getImage(u); }
	public void showStatus(String s) { stl.setText(s); System.out.println("status: "+s); }
	public void showDocument(URL u) { showDocument(u, "_self"); }
	public void showDocument(URL u, String t) { System.out.println("showDocument: "+u+" "+t); }

	public AudioClip getAudioClip(URL u) { return null; }
	public Applet getApplet(String n) { return null; }
	public Enumeration<Applet> getApplets() { return null; }
	public void setStream(String k, InputStream s) { }
	public InputStream getStream(String k) { return null; }
	public Iterator<String> getStreamKeys() { return null; }
}

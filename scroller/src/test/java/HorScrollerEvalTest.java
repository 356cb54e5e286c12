/*
 * Each test here writes a one-tag page for HorScrollerEval into a temporary folder and opens it
 * through AppletHost, which inits, shows and starts the applet. The test then reads the applet's
 * fields, the pixels of its image `im`, or the "status:" lines that AppletHost prints. `open`
 * sends System.out to a buffer and `close` restores it. `halt` must come before any pixel check or
 * shutdown, so that the animation thread has stopped and the pending paints have run.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Opens HorScrollerEval on a page through AppletHost, in a shown window. */
public class HorScrollerEvalTest {

	/**
	 * Holds the page and any text file it names; with no codebase attribute the code base is this
	 * same folder.
	 */
	@Rule public TemporaryFolder tmp=new TemporaryFolder();
	/**
	 * Collects everything printed while the applet runs, including each "status: " line that
	 * AppletHost writes from showStatus.
	 */
	ByteArrayOutputStream out=new ByteArrayOutputStream();
	/**
	 * The real System.out, kept so that `close` can put it back after each test.
	 */
	PrintStream sysout=System.out;
	AppletHost h;
	HorScrollerEval ap;

	void open(String params) throws Exception {
		File pg=new File(tmp.getRoot(), "p.html");
		// The tag always asks for a 500 by 30 applet, and the pixel helpers below scan exactly
		// that area.
		Files.writeString(pg.toPath(), "<applet code=\"HorScrollerEval.class\" width=500 height=30>\n"+params+"\n</applet>");
		// Autoflush makes each println land in the buffer at once, so tests can search `out` while
		// the applet still runs.
		System.setOut(new PrintStream(out, true));
		h=AppletHost.open(pg.getPath());
		ap=(HorScrollerEval)h.ap;
		// Gives the started thread time to scroll before the first reading.
		Thread.sleep(300);
	}

	@After public void close() throws Exception {
		// `h` stays null when `open` failed or was never called; `halt` runs before `close` so
		// that stop does not hit the thread in the middle of a repaint.
		if (h!=null) { halt(); h.close(); h.fr.dispose(); }
		System.setOut(sysout);
	}

	static void waitFor(BooleanSupplier c) throws Exception {
		// Polls every millisecond and fails with "timed out" after 5 seconds instead of hanging
		// the build.
		for (long end=System.currentTimeMillis()+5000; !c.getAsBoolean(); Thread.sleep(1))
			assertTrue("timed out", System.currentTimeMillis()<end);
	}

	// Stops the applet while its thread sleeps: Thread.stop() inside a repaint can leave AWT's
	// event queue locked. Then waits until the EDT has finished the paints queued so far.
	void halt() throws Exception {
		if (ap.thread!=null) waitFor(() -> ap.thread.getState()==Thread.State.TIMED_WAITING);
		ap.stop();
		Thread.sleep(50);
		EventQueue.invokeAndWait(() -> { });
	}

	/**
	 * Masks off alpha so the pixel compares with plain 24-bit RGB values.
	 */
	int px(int x, int y) { return ((BufferedImage)ap.im).getRGB(x, y)&0xffffff; }

	boolean drawn(Color c) {
		for (int x=0; x<500; x++) for (int y=0; y<30; y++) if (px(x, y)==(c.getRGB()&0xffffff)) return true;
		return false;
	}

	@Test public void scrollsTextLeftTwoPixelsAFrameAndRestartsAtTheRightEdge() throws Exception {
		open("<param name=text value='Hello there'>");
		assertEquals("Hello there", ap.text);
		int x1=ap.x;
		Thread.sleep(200);
		int x2=ap.x;
		assertTrue(x2<x1);
		halt();
		int x=ap.x;
		// With the thread stopped, one paint is exactly one frame, so `x` drops by 2, for example
		// from 480 to 478.
		EventQueue.invokeAndWait(() -> ap.paint(ap.getGraphics()));
		assertEquals(x-2, ap.x);
		// Puts the text one pixel past the point where it has fully left the left edge. The next
		// frame restarts it at the width, 500, and moves it 2, giving 498.
		ap.x=-ap.fm.stringWidth("Hello there")-1;
		EventQueue.invokeAndWait(() -> ap.paint(ap.getGraphics()));
		assertEquals(500-2, ap.x);
	}

	@Test public void colorsAndFontComeFromThePage() throws Exception {
		open("<param name=backgroundColor value=\"0,0,96\"><param name=textColor value=yellow>"
			+"<param name=font value=Courier><param name=fontStyle value=BOLD><param name=fontSize value=20>");
		assertEquals(new Font("Courier", Font.BOLD, 20), ap.f);
		halt();
		// The background "0,0,96" is 0x000060 in hex.
		assertEquals(0x000060, px(250, 4));
		assertTrue(drawn(Color.yellow));
	}

	@Test public void frameIsDrawnInBorderColorUnlessBorderIsNo() throws Exception {
		open("<param name=borderColor value=\"255,0,0\">");
		halt();
		Color c=new Color(255, 0, 0);
		// The top-left corner is drawn brighter and the bottom-right darker than the border
		// colour.
		assertEquals(c.brighter().getRGB()&0xffffff, px(0, 0));
		assertEquals(c.darker().getRGB()&0xffffff, px(499, 29));
		// Closes the first applet by hand so the same test can open a second page; `@After` closes
		// the second one.
		close();
		open("<param name=borderColor value=\"255,0,0\"><param name=border value=no>");
		halt();
		assertEquals(Color.lightGray.getRGB()&0xffffff, px(0, 0));
		assertEquals(Color.lightGray.getRGB()&0xffffff, px(499, 29));
	}

	@Test public void missingParametersFallBack() throws Exception {
		open("");
		assertEquals("Please add a text paramter", ap.text);
		assertEquals(Color.lightGray, ap.backgroundColor);
		assertEquals(Color.red, ap.textColor);
		assertEquals(new Font("Helvetica", Font.PLAIN, 17), ap.f);
		assertTrue(ap.border);
	}

	@Test public void unreadableParametersFallBack() throws Exception {
		open("<param name=font value=Arial><param name=fontStyle value=bold><param name=fontSize value=big>"
			+"<param name=border value=YES>");
		assertEquals(new Font("Helvetica", Font.PLAIN, 17), ap.f);
		// "YES" does not turn the border on, so the border value is compared case by case.
		assertFalse(ap.border);
		// A colour value with too few parts, a part that is not a number, a part above 255, or an
		// unknown name all give null.
		String[] bad={"1,2", "a,0,0", "0,0,256", "purple"};
		for (String b : bad) {
			// `prm` is the map that getParameter reads, so changing it affects later lookups
			// without reopening the page.
			h.prm.put("c", b);
			assertNull(b, ap.getColor("c"));
		}
	}

	@Test public void firstLineOfTextFileReplacesTheText() throws Exception {
		Files.writeString(tmp.newFile("t.txt").toPath(), "From the file\nsecond line\n");
		open("<param name=text value=Param><param name=textFile value=t.txt>");
		assertEquals("From the file", ap.text);
	}

	@Test public void emptyOrMissingTextFileKeepsTheText() throws Exception {
		tmp.newFile("empty.txt");
		open("<param name=text value=Param><param name=textFile value=empty.txt>");
		assertEquals("Param", ap.text);
		// Names a file that was never created, then reruns `getFile` directly.
		h.prm.put("textFile", "none.txt");
		ap.getFile();
		assertEquals("Param", ap.text);
	}

	@Test public void statusLineIsShownEveryFiveSeconds() throws Exception {
		open("");
		assertFalse(out.toString().contains("status:"));
		// A due time of 0 lies in the past, so the next frame prints the status and sets the next
		// due time.
		ap.displayStatus=0;
		Thread.sleep(200);
		assertTrue(out.toString().contains("status: "));
		long next=ap.displayStatus-System.currentTimeMillis();
		// The next due time is set about 5000 ms ahead of when it was printed.
		assertTrue(next>4000 && next<=5000);
	}

	@Test public void stopHoldsTheTextAndStartScrollsAgain() throws Exception {
		open("<param name=text value=Hello>");
		halt();
		int x=ap.x;
		Thread.sleep(200);
		// Once stopped, `x` no longer changes.
		assertEquals(x, ap.x);
		ap.start();
		Thread.sleep(200);
		assertTrue(ap.x<x);
	}
}

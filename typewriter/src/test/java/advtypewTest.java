/*
 * Each test opens advtypew through AppletHost on a page holding `INFO` plus its own parameters.
 * `open` does not return until the applet sets `whb`. The tests check how parameters and text
 * files fill the paragraph arrays, and the layout fields: line splits, the x table `xht` and the y
 * table `yht`. They follow the type-then-scroll cycle through `cchar`, `anims`, `satpar`, `cpar`
 * and `yoff`, sample pixels of `offimg`, and send mouse events on the EDT. Hover and click results
 * are read from the "status:" and "showDocument:" lines that AppletHost prints into `out`. `halt`
 * stops the runner at a sleep and drains the EDT before pixels are read or the applet closes.
 */
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Opens advtypew on a page through AppletHost, in a shown window. */
public class advtypewTest {

	static final String INFO="<param name=info value=\"Applet by Sample Author,applets.example\">\n";
	// two linked paragraphs; the second title is typed slowly enough to point at both
	static final String LINKS="<param name=type_delay value=100><param name=scroll_delay value=5>"
		+"<param name=title1 value=A><param name=text1 value=B><param name=link1 value=a.html>"
		+"<param name=title2 value='Second title'><param name=text2 value=C>"
		+"<param name=link2 value='http://applets.example/b.html'><param name=target_frame2 value=_blank>"
		+"<param name=highlight_title_color value=FF0000>";

	/**
	 * Holds the page together with any text or image file it names, which is also the default code
	 * base.
	 */
	@Rule public TemporaryFolder tmp=new TemporaryFolder();
	ByteArrayOutputStream out=new ByteArrayOutputStream();
	PrintStream sysout=System.out;
	AppletHost h;
	advtypew ap;

	void open(int w, int ht, String params) throws Exception {
		File pg=new File(tmp.getRoot(), "p.html");
		// `INFO` always comes first, then the test's own parameters.
		Files.writeString(pg.toPath(), "<applet code=advtypew.class width="+w+" height="+ht+">\n"+INFO+params+"\n</applet>");
		System.setOut(new PrintStream(out, true));
		h=AppletHost.open(pg.getPath());
		ap=(advtypew)h.ap;
		// Waits up to 5 seconds for `whb` to become true.
		waitFor(() -> ap.whb);
	}

	@After public void close() throws Exception {
		if (h!=null) { halt(); h.close(); h.fr.dispose(); }
		System.setOut(sysout);
	}

	static void waitFor(BooleanSupplier c) throws Exception {
		for (long end=System.currentTimeMillis()+5000; !c.getAsBoolean(); Thread.sleep(1))
			assertTrue("timed out", System.currentTimeMillis()<end);
	}

	// Stops the applet while its thread sleeps: Thread.stop() inside a repaint can leave AWT's
	// event queue locked. Then waits until the EDT has finished the paints queued so far.
	void halt() throws Exception {
		// Only waits when a runner exists; TIMED_WAITING means it is sleeping, not painting.
		if (ap.runner!=null) waitFor(() -> ap.runner.getState()==Thread.State.TIMED_WAITING);
		ap.stop();
		Thread.sleep(50);
		EventQueue.invokeAndWait(() -> { });
	}

	int px(int x, int y) { return ((BufferedImage)ap.offimg).getRGB(x, y)&0xffffff; }

	// the leftmost and rightmost x of pixels in colour c, or -1 and -1
	int[] span(int c) {
		// -1 means no pixel in that colour. Because x is the outer loop, `r[0]` is the leftmost
		// column.
		int[] r={-1, -1};
		for (int x=0; x<ap.width; x++) for (int y=0; y<ap.height; y++)
			if (px(x, y)==c) { if (r[0]<0) r[0]=x; r[1]=x; }
		return r;
	}

	void mouse(int id, int y) throws Exception {
		// The event uses x 20 and the given y, with one click of button 1. It is dispatched
		// through the applet on the EDT, so the applet has handled it before `mouse` returns.
		EventQueue.invokeAndWait(() -> ap.dispatchEvent(new MouseEvent(ap, id, System.currentTimeMillis(), 0, 20, y, 1, false, MouseEvent.BUTTON1)));
	}

	// a y inside paragraph p as it stands now
	int in(int p) { return ap.yoff+ap.ptop[p]+ap.top_margin+2; }

	@Test public void paragraphsComeFromTheParametersUpToTheFirstGap() throws Exception {
		open(300, 100, "<param name=title1 value=T1><param name=text1 value=X1><param name=link1 value=l.html>"
			+"<param name=target_frame1 value=_top><param name=title2 value=T2><param name=title4 value=T4>");
		// Entries 1 and 2 exist and entry 3 does not, so counting stops at 2 and `title4` is never
		// read.
		assertEquals(2, ap.num);
		assertEquals("T1", ap.tit[1]);
		assertEquals("X1", ap.texts[1]);
		assertEquals("_top", ap.target_frame[1]);
		// A parameter link is stored in `stb` resolved against the code base.
		assertEquals(ap.getCodeBase()+"l.html", ap.stb[1]);
		// Paragraph 2 has no link, so it gets "" and the default target `_self`.
		assertEquals("", ap.links[2]);
		assertEquals("_self", ap.target_frame[2]);
	}

	@Test public void countingStopsAtTheFirstBlankEntry() throws Exception {
		open(300, 100, "<param name=title1 value=A><param name=text2 value=B>"
			+"<param name=title3 value=' '><param name=text3 value=''><param name=title4 value=D>");
		// Entry 3's title of one space and empty text count as blank, so `num` is 2. Paragraph 2
		// has only a text, so its title is "".
		assertEquals(2, ap.num);
		assertEquals("", ap.tit[2]);
	}

	@Test public void linesAreTypedLetterByLetterThenScrolledUpAndLoop() throws Exception {
		open(200, 60, "<param name=type_delay value=20><param name=scroll_delay value=3>"
			+"<param name=title1 value='Typed letter by letter'><param name=text1 value=Text>");
		waitFor(() -> ap.cchar>=2);
		int c=ap.cchar, y=ap.yoff;
		Thread.sleep(100);
		// While letters are typed `anims` stays 0 and the view does not move.
		assertTrue(ap.cchar>c && ap.anims==0);
		assertEquals(y, ap.yoff);
		// `anims` 1 is the scrolling phase, in which `yoff` falls.
		waitFor(() -> ap.anims==1);
		y=ap.yoff;
		Thread.sleep(50);
		assertTrue(ap.yoff<y);
		waitFor(() -> ap.satpar==1 && ap.anims==0);
		// After the one paragraph, `satpar` goes to 1 and back to 0, and `yoff` settles at
		// `tpy-ilk` with `cpar` back at 1, so the list starts over.
		waitFor(() -> ap.satpar==0 && ap.anims==0 && ap.yoff==ap.tpy-ap.ilk);
		assertEquals(1, ap.cpar);
	}

	@Test public void paragraphsAreReadFromAFile() throws Exception {
		// Each file line reads title|text|link|target, and a missing link or target gives "".
		Files.writeString(tmp.newFile("f.txt").toPath(), "T1|X1|l.html|_top\nT2|X2\n");
		open(300, 100, "<param name=input_text value=from_file><param name=text_file value=f.txt>");
		assertEquals(2, ap.num);
		assertEquals("T1", ap.tit[1]);
		assertEquals("X1", ap.texts[1]);
		// A file link is kept raw in `links`.
		assertEquals("l.html", ap.links[1]);
		assertEquals("_top", ap.target_frame[1]);
		assertEquals("X2", ap.texts[2]);
		assertEquals("", ap.links[2]);
	}

	@Test public void fileFieldsMayBeEmptyAndAShortLineEndsTheList() throws Exception {
		// The first line has an empty text and a fifth field that is dropped. The second has an
		// empty title. "abc" has no '|', so the list ends there and T4 is never read.
		Files.writeString(tmp.newFile("f.txt").toPath(), "T||l.html|_top|more\n|Xtwo\nabc\nT4|X4\n");
		open(300, 100, "<param name=input_text value=from_file><param name=text_file value=f.txt>");
		assertEquals(2, ap.num);
		assertEquals("", ap.texts[1]);
		assertEquals("l.html", ap.links[1]);
		assertEquals("_top", ap.target_frame[1]);
		assertEquals("", ap.tit[2]);
		assertEquals("Xtwo", ap.texts[2]);
	}

	@Test public void wordsWrapBetweenTheMarginsAndHashBreaksALine() throws Exception {
		String t="one two three four five six seven eight nine ten eleven twelve";
		// 200 px wide with margins 20 and 30 leaves 150 px for text.
		open(200, 100, "<param name=left_margin value=20><param name=right_margin value=30>"
			+"<param name=title1 value='One#Two'><param name=text1 value='"+t+"'>");
		// The '#' splits the title into two lines.
		assertEquals(2, ap.satirsayh[1]);
		assertEquals("One ", ap.satirh[1][1]);
		assertEquals("Two ", ap.satirh[1][2]);
		assertTrue(ap.satirsay[1]>1);
		String all="";
		for (int i=1; i<=ap.satirsay[1]; i++) {
			assertTrue(ap.fmetrics.stringWidth(ap.satir[1][i])<=150);
			all+=ap.satir[1][i];
		}
		// Every wrapped line ends with a space, so the joined lines equal the text plus one
		// trailing space.
		assertEquals(t+" ", all);
	}

	@Test public void colorsFontsMarginsSpacesBorderAndImageComeFromThePage() throws Exception {
		BufferedImage bg=new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		for (int x=0; x<10; x++) for (int y=0; y<10; y++) bg.setRGB(x, y, 0x00FF00);
		ImageIO.write(bg, "gif", tmp.newFile("bg.gif"));
		open(200, 100, "<param name=bgcolor value=FFFFE0><param name=title_color value=0000FF>"
			+"<param name=title_font_type value=Serif><param name=title_font_style value=2><param name=title_font_size value=20>"
			+"<param name=text_font_size value=10><param name=text_linespace value=4><param name=left_margin value=15>"
			+"<param name=border_thickness value=3><param name=border_color value=FF0000>"
			+"<param name=bgimage value=bg.gif><param name=image_xposition value=50><param name=image_yposition value=5>"
			+"<param name=title1 value=Title><param name=text1 value='Line one#Line two'>");
		// `title_font_style` 2 equals Font.ITALIC.
		assertEquals(new Font("Serif", Font.ITALIC, 20), ap.tnf);
		assertEquals(10, ap.nf.getSize());
		// Index 0 of `yht` is the text. Its two lines lie maxas+maxdes plus the linespace of 4
		// apart.
		assertEquals(ap.maxas+ap.maxdes+4, ap.yht[0][1][2]-ap.yht[0][1][1]);
		Thread.sleep(200);
		halt();
		// A thickness of 3 paints columns 0 to 2 red, so (3,3) is the first background pixel.
		assertEquals(0xFF0000, px(0, 0));
		assertEquals(0xFF0000, px(2, 99));
		assertEquals(0xFFFFE0, px(3, 3));
		// The 10 by 10 image placed at (50,5) covers (55,10).
		assertEquals(0x00FF00, px(55, 10));
		int[] s=span(0x0000FF);
		// The title starts at the left margin of 15, allowing up to 3 px for glyph bearing.
		assertTrue(s[0]>=15 && s[0]<18);
	}

	@Test public void titlesAndTextsAreAlignedBetweenTheMargins() throws Exception {
		open(200, 100, "<param name=left_margin value=10><param name=right_margin value=20>"
			+"<param name=type_delay value=40><param name=scroll_delay value=5>"
			+"<param name=title_align value=center><param name=text_align value=right>"
			+"<param name=title_color value=0000FF><param name=text_color value=008000>"
			+"<param name=title1 value=Title><param name=text1 value=Text>");
		int tx=ap.xht[1][1][1], x=ap.xht[0][1][1];
		// With 170 px between the margins, a "Title " 40 px wide is centred at (170-40)/2+10 = 75.
		assertEquals((200-10-20-ap.tfmetrics.stringWidth("Title "))/2+10, tx);
		// Right-aligned text ends at the right margin, 200-20 = 180.
		assertEquals(200-20, x+ap.fmetrics.stringWidth("Text "));
		// Waits until the title is fully typed and some of the text has appeared, so both colours
		// are on screen.
		waitFor(() -> ap.satpar==1 && ap.anims==0 && ap.cchar>=2);
		halt();
		int s=span(0x0000FF)[0];
		assertTrue(s>=tx && s<tx+3);
		s=span(0x008000)[0];
		assertTrue(s>=x && s<x+3);
	}

	@Test public void hoverHighlightsALinkedParagraphAndShowsItsLink() throws Exception {
		open(200, 150, LINKS);
		// With `type_delay` 100, paragraph 2's title is still being typed when this returns, and
		// both paragraphs are visible.
		waitFor(() -> ap.cpar==2 && ap.anims==0 && ap.cchar>0);
		// No red before any hover.
		assertEquals(-1, span(0xFF0000)[0]);
		mouse(MouseEvent.MOUSE_MOVED, in(1));
		assertEquals(1, ap.hp);
		// The status shows paragraph 1's link resolved against the code base.
		assertTrue(out.toString().contains("status: "+ap.getCodeBase()+"a.html\n"));
		halt();
		assertTrue(span(0xFF0000)[0]>=0);
		// y 2 lies outside every paragraph, so `hp` goes back to -1 and the status returns to
		// `unrega`.
		mouse(MouseEvent.MOUSE_MOVED, 2);
		assertEquals(-1, ap.hp);
		assertTrue(out.toString().endsWith("status: "+ap.unrega+"\n"));
	}

	@Test public void clickShowsTheLinkInItsTargetFrame() throws Exception {
		open(200, 150, LINKS);
		waitFor(() -> ap.cpar==2 && ap.anims==0 && ap.cchar>0);
		mouse(MouseEvent.MOUSE_MOVED, in(1));
		// The link opens on release, not on press, after a move to the same point.
		mouse(MouseEvent.MOUSE_RELEASED, in(1));
		// Paragraph 1 has no target and falls back to `_self`.
		assertTrue(out.toString().contains("showDocument: "+ap.getCodeBase()+"a.html _self\n"));
		mouse(MouseEvent.MOUSE_MOVED, in(2));
		mouse(MouseEvent.MOUSE_RELEASED, in(2));
		// An absolute link is passed on unchanged with its own target.
		assertTrue(out.toString().contains("showDocument: http://applets.example/b.html _blank\n"));
	}

	@Test public void numberAndTextParametersFallBackToTheirDefaults() throws Exception {
		open(200, 100, "<param name=title1 value=T>");
		// A missing name gives the default.
		assertEquals(5, ap.fi("none", 16, 5));
		h.prm.put("n", "FF");
		// With 10 as the second argument, "FF" does not parse, so the default 5 comes back.
		assertEquals(5, ap.fi("n", 10, 5));
		assertEquals("left", ap.stp("none", "left"));
	}
}

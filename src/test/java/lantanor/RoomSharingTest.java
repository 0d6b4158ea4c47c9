package lantanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.v2.meet.phone.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import calreno.FileDownloadThread;
import calreno.V2Application;
import calreno.iq.ExpandMessage;
import calreno.message.Messages;
import calreno.shareddoc.SharedDocDownload;
import calreno.shareddoc.SharedDocThread;
import standin.ConferenceServer;

/** Jobs 20 (file transfer), 21 (shared documents), 22 (screen and desktop share), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RoomSharingTest {
	static final String CONF = RoomFixture.CONF_NO_PASSWORD;
	/**
	 * The conference's address, the same one `Peer.room()` builds.
	 */
	static final String ROOM = CONF + "@" + ConferenceServer.SERVICE;
	/**
	 * The file service address for this conference: the id, then the id again in braces, then `@`
	 * and the file service. For example, "100001{100001}@" followed by
	 * `ConferenceServer.FS_SERVICE`.
	 */
	static final String FS = CONF + "{" + CONF + "}@" + ConferenceServer.FS_SERVICE;
	static final long T = RoomFixture.TIMEOUT_MS;
	private RoomFixture f;
	private RoomFixture.Peer bob;

	@Before
	public void setUp() throws Exception {
		f = RoomFixture.start();
		bob = f.enterPeer(CONF, "Bob", null);
		f.enter(CONF, "Alice", null);
		// Waiting for Bob's row means long-press and the send targets find him.
		RoomFixture.await("Alice sees Bob", () -> f.shownParticipants().contains("Bob"), T);
	}

	@After
	public void tearDown() {
		f.stop();
	}

	static String text(String xml, String tag) {
		// The tag's text must hold no '<'. Only the first match is taken. For example,
		// text("<jid>a</jid><jid>b</jid>", "jid") gives "a", and a missing tag gives null.
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** Opens the action-bar menu and taps one of its rows. */
	void menuRow(int id) {
		shadowOf(f.room).clickMenuItem(R.id.bar_meeting_more);
		// The row is looked up in the most recent popup, which is the menu just opened.
		shadowOf(f.app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** The position of the item whose name (as the adapter's view shows it in text view id) is name. */
	static int position(AdapterView<?> list, int id, String name) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		// Each row is built fresh with no view to reuse, and rows without that text view are
		// passed over.
		for (int i = 0; i < a.getCount(); i++) {
			TextView t = (TextView) a.getView(i, null, list).findViewById(id);
			if (t != null && name.equals(t.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/** In the file chooser that is showing: taps the file, then Save. */
	void chooseFile(String name) {
		PopupWindow chooser = shadowOf(f.app).getLatestPopupWindow();
		ListView files = (ListView) chooser.getContentView().findViewById(R.id.listFiles);
		int pos = -1;
		// The adapter's items are File objects; if two share the name, the last one is chosen.
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if (name.equals(((File) files.getAdapter().getItem(i)).getName())) {
				pos = i;
			}
		}
		assertTrue(name + " is offered", pos >= 0);
		// The file is selected first; Save then acts on that selection.
		files.performItemClick(files.getAdapter().getView(pos, null, files), pos, pos);
		chooser.getContentView().findViewById(R.id.btn_save).performClick();
	}

	/** The file list's row (as the dialog draws it) for this file name, or null. */
	View fileRow(String name) {
		// This reads the most recent dialog, so the file list must be the last dialog opened.
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.file_down_list);
		int pos = position(lv, R.id.file_name, name);
		return pos < 0 ? null : lv.getAdapter().getView(pos, null, lv);
	}

	/** What a peer's client does to fetch a file it was told of: the fetch IQ, then the HTTP download. */
	byte[] peerFetch(RoomFixture.Peer p, String fileJid) throws Exception {
		// The fetch IQ names the file's jid and goes to the file service. The reply carries the
		// download URL.
		p.sendIq("get", FS, "<query xmlns='dalsavel:file:transmit' type='fetch'><info><jid>" + fileJid
				+ "</jid><id>f1</id><file>/pc/x</file></info></query>");
		String reply = p.awaitReceivedAll(T, "downloadurl", fileJid);
		assertNotNull("the fetch is answered", reply);
		// The file is fetched over plain HTTP from that URL, and its bytes are returned whole.
		try (InputStream in = new URL(text(reply, "downloadurl")).openStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return b.toByteArray();
		}
	}

	/** What a peer's client does to send a file: create, the raw multipart upload, then the notice to one user. */
	void peerSendFile(RoomFixture.Peer p, String to, String name, byte[] data) throws Exception {
		p.sendIq("get", FS, "<query xmlns='dalsavel:file:transmit' type='create'><info><size>" + data.length
				+ "</size><file>/pc/" + name + "</file><time>2024/01/01 10:00:00</time><transmiter>" + CONF + "@"
				+ ConferenceServer.FS_SERVICE + "/" + p.nick + "</transmiter><id>c1</id></info></query>");
		String reply = p.awaitReceivedAll(T, "uploadurl", name);
		String url = text(reply, "uploadurl");
		String fileJid = text(reply, "jid");
		// The part delimiter is the boundary with two extra leading dashes, as multipart bodies
		// use. The header below names the boundary without them.
		String b = "----------061404114210009";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("POST Content-Type: multipart/form-data; boundary=--------061404114210009\r\n\r\n" + b
				+ "\r\nContent-Disposition: form-data; name=\"FileJID\"\r\n\r\n" + fileJid + "\r\n" + b
				+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(data);
		body.write(("\r\n" + b + "\r\nContent-Disposition: form-data; name=\"EndProtect\"\r\n\r\nwhoknows\r\n" + b + "\r\n")
				.getBytes(StandardCharsets.UTF_8));
		URL u = new URL(url);
		// The body is written raw on a socket to the upload URL's host and port, not through an
		// HTTP client.
		try (Socket s = new Socket(u.getHost(), u.getPort()); OutputStream out = s.getOutputStream()) {
			out.write(body.toByteArray());
		}
		assertNotNull("the upload completes", p.awaitReceivedAll(T, "complete", fileJid));
		// The notice is a transfile message to one participant. It carries the out-of-band
		// namespace, the jid to fetch, and the name and size.
		ExpandMessage m = new ExpandMessage();
		m.setTo(ROOM + "/" + to);
		m.setType("transfile");
		m.setBody(name);
		m.setX_Element("dalsavel:x:oob");
		m.setJID(fileJid);
		m.setDesc(name);
		m.setSize(String.valueOf(data.length));
		p.send(m);
	}

	@Test
	public void job20_sendAFileToAllAndToOneThenDownloadAReceivedOne() throws Exception {
		byte[] report = "quarterly numbers\n".getBytes(StandardCharsets.UTF_8);
		// The file sits at the top of external storage so the chooser lists it.
		Files.write(new File(Environment.getExternalStorageDirectory(), "report.txt").toPath(), report);

		// to all: menu → file transfer → upload → the chooser → the file → save
		menuRow(R.id.linearLayout_03);
		ShadowDialog.getLatestDialog().findViewById(R.id.uploading).performClick();
		chooseFile("report.txt");

		// A send to all reaches Bob as a grouptransfile notice naming the file.
		String notice = bob.awaitReceivedAll(T, "grouptransfile", "report.txt");
		assertNotNull("Bob is told of the file", notice);
		ConferenceServer.StoredFile stored = f.conference.files().get(0);
		assertEquals("report.txt", stored.name);
		assertArrayEquals(report, stored.data);
		assertArrayEquals("Bob's client downloads it from the notice", report, peerFetch(bob, text(notice, "jid")));
		menuRow(R.id.linearLayout_03);
		assertNotNull("the file list shows the sent file", fileRow("report.txt"));
		// Dismissing keeps later lookups from reading this dialog.
		ShadowDialog.getLatestDialog().dismiss();

		// to one: long-press Bob → send file → the chooser
		longPress("Bob");
		shadowOf(f.app).getLatestPopupWindow().getContentView().findViewById(R.id.user_item_pop_send_file).performClick();
		chooseFile("report.txt");
		// A send to one reaches Bob as a transfile notice, not a grouptransfile one.
		assertNotNull("Bob alone is told of it", bob.awaitReceivedAll(T, "<type>transfile</type>", "report.txt"));
		RoomFixture.await("the stand-in holds both uploads", () -> f.conference.files().size() == 2, T);

		// Bob's client sends Alice a file; she downloads it from the file list
		byte[] notes = "minutes of the meeting".getBytes(StandardCharsets.UTF_8);
		peerSendFile(bob, "Alice", "notes.txt", notes);
		menuRow(R.id.linearLayout_03);
		// Bob's notice arrives over the network, so the row is polled for in a freshly opened
		// list.
		RoomFixture.await("the file list offers Bob's file", () -> fileRow("notes.txt") != null, T);
		View row = fileRow("notes.txt");
		assertEquals("Bob", ((TextView) row.findViewById(R.id.sender_name)).getText().toString());
		// A received file offers a download button.
		assertEquals(View.VISIBLE, row.findViewById(R.id.file_down).getVisibility());
		row.findViewById(R.id.file_down).performClick();
		// Downloads land under a folder named after the conference.
		File saved = new File(Environment.getExternalStorageDirectory(), CONF + "/notes.txt");
		RoomFixture.await("the row says downloaded", () -> f.app.getString(R.string.downloaded)
				.equals(((TextView) fileRow("notes.txt").findViewById(R.id.file_down_tv)).getText().toString()), T);
		assertArrayEquals(notes, Files.readAllBytes(saved.toPath()));

		// a download that fails (a plain file named temp sits in the download folder): a toast says so and
		// the row offers the download again, which works once the folder is free
		File temp = new File(Environment.getExternalStorageDirectory(), CONF + "/temp");
		// The delete must succeed, so the earlier download left an entry named temp that was an
		// empty folder or a file. Putting a plain file in its place makes the next download fail.
		assertTrue(temp.delete());
		Files.write(temp.toPath(), new byte[0]);
		ShadowDialog.getLatestDialog().dismiss();
		byte[] agenda = "1. budget".getBytes(StandardCharsets.UTF_8);
		peerSendFile(bob, "Alice", "agenda.txt", agenda);
		menuRow(R.id.linearLayout_03);
		RoomFixture.await("the file list offers the agenda", () -> fileRow("agenda.txt") != null, T);
		fileRow("agenda.txt").findViewById(R.id.file_down).performClick();
		// The failure arrives asynchronously, so the toast is polled for.
		RoomFixture.await("the failure is shown", () -> ShadowToast.showedToast(f.app.getString(R.string.trans_file_failed)), T);
		// After the failure the download button is still offered.
		assertEquals(View.VISIBLE, fileRow("agenda.txt").findViewById(R.id.file_down).getVisibility());
		// With temp gone, the second try can create its folder.
		assertTrue(temp.delete());
		fileRow("agenda.txt").findViewById(R.id.file_down).performClick();
		RoomFixture.await("the agenda row says downloaded", () -> f.app.getString(R.string.downloaded)
				.equals(((TextView) fileRow("agenda.txt").findViewById(R.id.file_down_tv)).getText().toString()), T);
		assertArrayEquals(agenda, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), CONF + "/agenda.txt").toPath()));
	}

	@Test
	public void aFileIsSentOnlyWhenChosenAllowedAndSomeoneElseIsThere() throws Exception {
		// save while the chooser still shows a folder
		menuRow(R.id.linearLayout_03);
		ShadowDialog.getLatestDialog().findViewById(R.id.uploading).performClick();
		shadowOf(f.app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_save).performClick();
		// Save while no file is selected gives a toast and sends nothing.
		assertTrue(ShadowToast.showedToast(f.app.getString(R.string.plz_choose_a_file)));

		// the chair (Bob's client) forbids file transfer: neither way opens the chooser
		Files.write(new File(Environment.getExternalStorageDirectory(), "report.txt").toPath(), new byte[] {1});
		// Bob's client sends the chair's file-transfer ban.
		bob.sendIq("set", null, "<query xmlns='dalsavel:conf:chairadv'><adv type='file'><value>disable</value></adv></query>");
		RoomFixture.await("the ban arrives", () -> V2Application.GetApplication().isTransferFileForbid(), T);
		// Resetting makes the count below cover only the two refused attempts.
		ShadowToast.reset();
		menuRow(R.id.linearLayout_03);
		PopupWindow menu = shadowOf(f.app).getLatestPopupWindow();
		ShadowDialog.getLatestDialog().findViewById(R.id.uploading).performClick();
		assertTrue(ShadowToast.showedToast(f.app.getString(R.string.file_transfer_forb_by_boss)));
		// The latest popup is still the menu, so no chooser opened.
		assertEquals("no chooser", menu, shadowOf(f.app).getLatestPopupWindow());
		longPress("Bob");
		shadowOf(f.app).getLatestPopupWindow().getContentView().findViewById(R.id.user_item_pop_send_file).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		// Neither refused attempt sent any file transfer IQ.
		assertFalse(fromAlice("dalsavel:file:transmit"));

		// alone in the room: upload can't be tapped
		bob.leave();
		RoomFixture.await("Bob has gone", () -> !f.shownParticipants().contains("Bob"), T);
		menuRow(R.id.linearLayout_03);
		// With nobody else in the room, the upload row cannot be tapped.
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.uploading).isClickable());
	}

	static byte[] png(int w, int h) throws Exception {
		// A blank image of the given size. Pages are told apart only by their size, as `shownPage`
		// reports it.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", b);
		return b.toByteArray();
	}

	static MotionEvent touch(int action, float... xy) {
		// The coordinates come in x,y pairs, one per pointer, and pointers get ids 0, 1 and so on.
		// For example, touch(ACTION_MOVE, 100, 100, 120, 120) is a two-pointer move.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The size of the page the document view shows, "WxH", or null. */
	String shownPage() {
		Drawable d = ((ImageView) f.room.findViewById(R.id.mImageView)).getDrawable();
		// The drawable's intrinsic size identifies the page. For example, the first page here is
		// "40x30".
		return d == null ? null : d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight();
	}

	/** Whether Alice's client told the server it shows this page (doc:share type message). */
	boolean toldShown(int page) {
		// Page numbers in the stanza count from 0.
		return !f.serverReceived("Alice", "dalsavel:doc:share", "message", "<pageno>" + page + "</pageno>").isEmpty();
	}

	@Test
	public void job21_aDocumentBobSharesShowsFollowsHisPagesAndZoomsAndPans() throws Exception {
		String url = f.conference.putDocument("plan", png(40, 30), png(30, 60));
		String doc = FS + "/doc1";
		// The share announces the document with a Windows-style path and a page count of 2. The
		// change then points at page 0 and asks for it to be downloaded.
		bob.sendIq("set", null, "<query xmlns='dalsavel:doc:share' type='share'><info><doc>D:\\docs\\plan.ppt</doc><size>2048</size>"
				+ "<downloadurl>" + url + "</downloadurl><jid>" + doc + "</jid><pagenum>2</pagenum></info></query>");
		bob.sendIq("set", null, "<query xmlns='dalsavel:doc:share' type='change'><info><jid>" + doc
				+ "</jid><pageno>0</pageno><download/></info></query>");
		RoomFixture.await("Alice is told of the document", () -> ShadowToast.showedToast(f.app.getString(R.string.server_shareddoc)), T);

		f.room.findViewById(R.id.radio_document).performClick();
		// Page 0 is the 40x30 image, and Alice's client reports it as shown.
		RoomFixture.await("the documents tab shows page 1", () -> "40x30".equals(shownPage()) && toldShown(0), T);
		assertEquals(R.id.radio_document, ((RadioGroup) f.room.findViewById(R.id.roombottom)).getCheckedRadioButtonId());
		assertFalse(((RadioButton) f.room.findViewById(R.id.radio_userlist)).isChecked());
		ViewGroup right = (ViewGroup) f.room.findViewById(R.id.linearLayout_right);
		// The video area comes later among the column's children than the no-video image, so it is
		// drawn over it.
		assertTrue("the page is drawn above the no-video image", right.indexOfChild(f.room.findViewById(R.id.videoarea))
				> right.indexOfChild(f.room.findViewById(R.id.confroom_noplayerview)));
		ExpandableListView docs = (ExpandableListView) f.room.findViewById(R.id.sharedoc_list);
		View group = docs.getExpandableListAdapter().getGroupView(0, true, null, docs);
		// The group row shows the file name taken from the end of the path.
		assertEquals("plan.ppt", ((TextView) group.findViewById(R.id.sharedoc_list_page)).getText().toString());

		// Bob turns to page 2: Alice's view follows and marks page 2 in the list
		bob.sendIq("set", null, "<query xmlns='dalsavel:doc:share' type='change'><info><jid>" + doc
				+ "</jid><pageno>1</pageno><download/></info></query>");
		RoomFixture.await("the view follows to page 2", () -> "30x60".equals(shownPage()) && toldShown(1), T);
		View page2 = docs.getExpandableListAdapter().getChildView(0, 1, false, null, docs);
		// The page now followed is marked with a grey background.
		assertEquals(Color.argb(85, 85, 85, 85), ((ColorDrawable) page2.findViewById(R.id.sharedoc_list_page).getBackground()).getColor());

		// pinch out, then drag
		ImageViewTouch page = (ImageViewTouch) f.room.findViewById(R.id.mImageView);
		// Touches go to the shared area around the page, not to the image view itself.
		View area = f.room.findViewById(R.id.popshared);
		float before = page.getScale();
		area.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		for (int i = 0; i < 6; i++) {
			// The first finger stays at 100,100 while the second moves out. The gap grows from
			// about 28 px (20,20 apart) to about 170 px (120,120 apart), which reads as a pinch
			// out.
			area.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 120 + 20 * i, 120 + 20 * i));
		}
		area.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
		// A poll that never succeeds just runs the main looper for 100 ms so the zoom settles.
		RoomFixture.poll(() -> false, 100);
		float zoomed = page.getScale();
		assertTrue("zoomed in: " + before + " -> " + zoomed, zoomed > before);
		float[] m0 = new float[9];
		page.getImageMatrix().getValues(m0);
		area.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// A one-finger drag of 40 px up and left has to change a translation entry of the image
		// matrix.
		area.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 60));
		area.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 60));
		float[] m1 = new float[9];
		page.getImageMatrix().getValues(m1);
		assertTrue("panned", m1[Matrix.MTRANS_X] != m0[Matrix.MTRANS_X] || m1[Matrix.MTRANS_Y] != m0[Matrix.MTRANS_Y]);
	}

	@Test
	public void aCorruptPageIsNotShownAndIsDownloadedAgainWhenAskedAgain() throws Exception {
		// The document's only page is a few bytes that are not a readable image.
		String url = f.conference.putDocument("broken", new byte[] {0x1f, (byte) 0x8b, 1, 2, 3});
		String doc = FS + "/doc2";
		String change = "<query xmlns='dalsavel:doc:share' type='change'><info><jid>" + doc
				+ "</jid><pageno>0</pageno><download/></info></query>";
		bob.sendIq("set", null, "<query xmlns='dalsavel:doc:share' type='share'><info><doc>D:\\docs\\broken.ppt</doc><size>9</size>"
				+ "<downloadurl>" + url + "</downloadurl><jid>" + doc + "</jid><pagenum>1</pagenum></info></query>");
		bob.sendIq("set", null, change);
		// The broadcasts are copied first so the stream reads a fixed list. The wait ends when the
		// page's download-complete broadcast has gone out.
		RoomFixture.await("the page's download ends", () -> List.copyOf(shadowOf(f.app).getBroadcastIntents()).stream()
				.anyMatch(i -> Messages.Msg_SharedDocDownloadComplete.equals(i.getSerializableExtra("MsgType"))), T);
		f.room.findViewById(R.id.radio_document).performClick();
		// Running the looper for 300 ms gives a page the chance to show before the check.
		RoomFixture.poll(() -> false, 300);
		assertFalse("no page is shown", toldShown(0));

		// the page is whole on the server now; Bob turns to it again
		f.conference.putDocument("broken", png(40, 30));
		bob.sendIq("set", null, change);
		RoomFixture.await("the page is downloaded again and shown", () -> "40x30".equals(shownPage()) && toldShown(0), T);
	}

	@Test
	public void aDocumentPassAskedForBeforeTheWorkerWaitsStillRuns() throws Exception {
		CountDownLatch ran = new CountDownLatch(1);
		SharedDocDownload download = new SharedDocDownload() {
			@Override
			public boolean DownLoadRun() {
				ran.countDown();
				return true;
			}
		};
		// The worker is built by reflection from just the download pass.
		SharedDocThread worker = ReflectionHelpers.callConstructor(SharedDocThread.class,
				ClassParameter.from(SharedDocDownload.class, download));
		worker.StartWork(); // as the manager may: before the new thread reaches its wait
		worker.start();
		// The pass runs even though it was asked for before the thread was started.
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		// Asks the worker thread to end so it does not outlive the test.
		worker.WantExit();
	}

	/** Serves one HTTP answer on a free port: reads the request, writes the parts with a pause between, closes. */
	static String serveOnce(String... parts) throws IOException {
		// Port 0 picks a free port. The backlog of 1 and the loopback address limit this to the
		// one local client.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket s = server; Socket c = s.accept()) {
				// One read takes the request, which is not checked.
				c.getInputStream().read(new byte[4096]);
				for (String part : parts) {
					// ISO-8859-1 writes one byte per character.
					c.getOutputStream().write(part.getBytes(StandardCharsets.ISO_8859_1));
					c.getOutputStream().flush();
					// The pause makes the client see each part arrive separately.
					Thread.sleep(200);
				}
			} catch (Exception e) {
				// the client sees what it got
			}
		}).start();
		return "http://127.0.0.1:" + server.getLocalPort() + "/doc/x_0";
	}

	@Test
	public void theSocketDownloadReadsAHeaderInPartsAndFailsOnABrokenAnswer() throws Exception {
		File file = new File(f.app.getCacheDir(), "x_0");
		// The status line and the rest of the header arrive in separate writes. The body is the 5
		// bytes that Content-Length announces.
		FileDownloadThread.fileDownloadToFile_socket(serveOnce("HTTP/1.1 200 OK\r\n", "Content-Length: 5\r\n\r\nhello"),
				file.getPath());
		assertEquals("hello", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		// the server closes inside the header: an error, not an endless wait
		Future<?> cut = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}).submit(() -> {
			FileDownloadThread.fileDownloadToFile_socket(serveOnce("HTTP/1.1 200 OK\r\n"), file.getPath());
			return null;
		});
		// A download that hangs gives a timeout instead of an ExecutionException, so this
		// assertion fails.
		ExecutionException e = assertThrows(ExecutionException.class, () -> cut.get(5, TimeUnit.SECONDS));
		assertTrue(e.getCause() instanceof IOException);

		// nothing listens
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		gone.close();
		assertThrows(IOException.class, () -> FileDownloadThread.fileDownloadToFile_socket("http://127.0.0.1:"
				+ gone.getLocalPort() + "/doc/x_0", file.getPath()));
	}

	/** Whether the stand-in got a stanza from Alice holding every one of the texts. */
	boolean fromAlice(String... texts) {
		return !f.serverReceived("Alice", texts).isEmpty();
	}

	static boolean showsText(View v, String text) {
		// Searches depth first through the whole subtree for a text view with exactly this text.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (showsText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void job22_watchBobsScreenShareAndDesktopShareThenClose() throws Exception {
		// Bob offers the two devices the shares play from: a screen stream and a desktop stream.
		bob.sendIq("set", null, "<query xmlns='dalsavel:conf:mmsrc'><mmsrc><mmid devicecaption='screenvideostream' devicedefault='false'"
				+ " devicestyle='' value='{scr-1}'/><mmid devicecaption='desktopvideostream' devicedefault='false' devicestyle=''"
				+ " value='{desk-1}'/></mmsrc></query>");
		bob.sendIq("set", null, "<query xmlns='dalsavel:conf:screenshare' type='start'/>");
		bob.sendIq("set", null, "<query xmlns='dalsavel:conf:desktopshare' type='start'/>");
		View screenTab = f.room.findViewById(R.id.radio_desktop_share);
		View desktopButton = f.room.findViewById(R.id.desktop_share);
		RoomFixture.await("both share buttons show", () -> screenTab.getVisibility() == View.VISIBLE
				&& desktopButton.getVisibility() == View.VISIBLE, T);

		// the screen share: open, shown in its own area, Bob's client told to send; then closed
		ViewGroup screenArea = (ViewGroup) f.room.findViewById(R.id.screenshare_layout);
		screenTab.performClick();
		RoomFixture.await("the screen share plays", () -> screenArea.getVisibility() == View.VISIBLE
				&& showsText(screenArea, f.app.getString(R.string.screen_share)), T);
		// Opening the screen share makes Alice apply for Bob's screen device. Bob is then told to
		// send it immediately.
		assertTrue(fromAlice("dalsavel:video:apply", "{scr-1}"));
		assertNotNull(bob.awaitReceivedAll(T, "dalsavel:conf:videostatus", "{scr-1}", "immediately"));
		// The view with this id closes the share, and the area is gone before the looper runs.
		f.room.findViewById(11180089).performClick();
		assertEquals(View.GONE, screenArea.getVisibility());
		RoomFixture.await("the close reaches the server", () -> fromAlice("dalsavel:video:close", "{scr-1}"), T);
		assertNotNull(bob.awaitReceivedAll(T, "dalsavel:conf:videostatus", "{scr-1}", "stop"));

		// the desktop share, the same way (the column floating)
		ViewGroup desktopArea = (ViewGroup) f.room.findViewById(R.id.dkpuser_layout);
		// Per the test's own note, this makes the left column float before the desktop share
		// opens.
		f.room.findViewById(R.id.change_state_userlist).performClick();
		desktopButton.performClick();
		RoomFixture.await("the desktop share plays", () -> desktopArea.getVisibility() == View.VISIBLE
				&& showsText(desktopArea, f.app.getString(R.string.outer_connect_screen_share)), T);
		assertTrue(fromAlice("dalsavel:video:apply", "{desk-1}"));
		// the Users tab goes back to the list
		f.room.findViewById(R.id.radio_userlist).performClick();
		// Advancing the clock a second lets the delayed layout changes run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, f.room.findViewById(R.id.linearLayout_left).getVisibility());
		f.room.findViewById(11180090).performClick();
		assertEquals(View.GONE, desktopArea.getVisibility());
		RoomFixture.await("the close reaches the server", () -> fromAlice("dalsavel:video:close", "{desk-1}"), T);

		// Bob stops sharing his screen: the tab goes
		bob.sendIq("set", null, "<query xmlns='dalsavel:conf:screenshare' type='stop'/>");
		// The stop message hides the screen-share tab.
		RoomFixture.await("the screen-share tab hides", () -> screenTab.getVisibility() == View.GONE, T);
	}

	/** Long-presses a participant's row, as the user does to open its menu. */
	void longPress(String name) {
		ListView lv = (ListView) f.room.findViewById(R.id.listview);
		int pos = position(lv, R.id.userlist_username, name);
		// The listener is called directly, with the position also passed as the row id. The row
		// must be found, because a position of -1 is not checked.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(pos, null, lv), pos, pos);
	}
}

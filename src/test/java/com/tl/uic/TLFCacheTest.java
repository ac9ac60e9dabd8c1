/*
 * Drives TLFCache under Robolectric and checks what it hands on. Each test reads the messages back
 * from the "Added:" lines logged under the EOCore tag, then checks their order, types, counts and
 * fields. Time moves only when the main looper is idled, so delayed work, such as the 500 ms flush
 * or the 2000 ms orientation check, runs at an exact, known step.
 */
package com.tl.uic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.view.Surface;

import com.tl.uic.model.BaseTarget;
import com.tl.uic.model.ClientMessageHeader;
import com.tl.uic.model.Control;
import com.tl.uic.model.EventInfo;
import com.tl.uic.model.Gesture;
import com.tl.uic.model.Layout;
import com.tl.uic.model.LayoutPlaceHolder;
import com.tl.uic.model.MessageType;
import com.tl.uic.model.OrientationPlaceHolder;
import com.tl.uic.model.Screenview;
import com.tl.uic.model.ScreenviewType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TLFCacheTest {

	private String sessionId;

	@Before
	public void setUp() {
		Tealeaf.enable();
		// terminate sends whatever an earlier test left and restarts the count, so each test
		// starts at count 1; ShadowLog.reset then drops those lines so that sent() sees only this
		// test's messages.
		TLFCache.terminate();
		ShadowLog.reset();
		sessionId = Tealeaf.getCurrentSessionId();
	}

	/** The messages that reached EO Core, read from TLFCache's own "Added:" log lines. */
	private static List<JSONObject> sent() throws Exception {
		List<JSONObject> sent = new ArrayList<JSONObject>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EOCore")) {
			// The message JSON is the text after " Added:"; lines without that marker are skipped.
			int at = item.msg.indexOf(" Added:");
			if (at >= 0)
				sent.add(new JSONObject(item.msg.substring(at + " Added:".length())));
		}
		return sent;
	}

	private static List<Object> sent(String field) throws Exception {
		List<Object> values = new ArrayList<Object>();
		// opt gives null for a missing field, so each message still takes a slot and the indexes
		// line up with sent().
		for (JSONObject message : sent())
			values.add(message.opt(field));
		return values;
	}

	/**
	 * Advances the main looper's clock by exactly millis and runs whatever falls due within that
	 * span.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static Screenview screenview(String name) {
		return new Screenview(ScreenviewType.LOAD, name);
	}

	private static Gesture gesture(String tlEvent) {
		return new Gesture(new EventInfo(tlEvent));
	}

	/**
	 * delayFlush waits 500 ms: at 499 nothing has gone out, and at 500 both messages go in queue
	 * order with counts 1 and 2.
	 */
	@Test
	public void delayFlushSendsQueueInOrderWithCounts() throws Exception {
		TLFCache.addMessage(screenview("a"));
		TLFCache.addMessage(new Control(new BaseTarget("b", "Button")));
		TLFCache.delayFlush(sessionId);
		idle(499);
		assertTrue(sent().isEmpty());
		idle(1);
		assertEquals(Arrays.asList(2, 4), sent("type"));
		assertEquals(Arrays.asList(1, 2), sent("count"));
	}

	/**
	 * flush(false) stops at the first placeholder, so only "a" goes; terminate sends the rest,
	 * placeholder included, and the next message restarts at count 1, which gives counts 1, 2, 3,
	 * 1.
	 */
	@Test
	public void flushStopsAtPlaceholderTerminateSendsAllAndRestartsCount() throws Exception {
		TLFCache.addMessage(screenview("a"));
		TLFCache.addMessage(new LayoutPlaceHolder(sessionId));
		TLFCache.addMessage(screenview("b"));
		TLFCache.flush(false);
		assertEquals(Arrays.asList("a"), sent("name"));
		TLFCache.terminate();
		assertEquals(Arrays.asList(2, 10, 2), sent("type"));
		TLFCache.addMessage(screenview("c"));
		TLFCache.flush(false);
		assertEquals(Arrays.asList(1, 2, 3, 1), sent("count"));
	}

	@Test
	public void loadScreenviewRefusedWithScreenContentCaptureOff() {
		Thread thread = Thread.currentThread();
		ClassLoader original = thread.getContextClassLoader();
		// Every resource read now returns a config with CaptureScreenContents false, because the
		// config is read through the thread's context class loader; the finally block restores the
		// loader so later tests see the real config.
		thread.setContextClassLoader(new ClassLoader(original) {
			@Override
			public InputStream getResourceAsStream(String name) {
				return new ByteArrayInputStream("{\"CaptureScreenContents\":false}".getBytes(StandardCharsets.UTF_8));
			}
		});
		try {
			assertFalse(TLFCache.addMessage(screenview("a")));
		} finally {
			thread.setContextClassLoader(original);
		}
	}

	/**
	 * A gesture goes right after the newest queued control, or at the end if there is none. Queue
	 * 4, 2, 11 is sent as 4, 11, 2. In the second run the first tap has no control before it and
	 * stays at the end, while the second tap moves up to follow the second control.
	 */
	@Test
	public void gestureGoesAfterNewestControlElseAtEnd() throws Exception {
		TLFCache.addMessage(new Control(new BaseTarget("b", "Button")));
		TLFCache.addMessage(screenview("a"));
		TLFCache.addMessage(gesture("tap"));
		TLFCache.flush(false);
		assertEquals(Arrays.asList(4, 11, 2), sent("type"));
		ShadowLog.reset();

		TLFCache.addMessage(screenview("a"));
		TLFCache.addMessage(gesture("tap"));
		TLFCache.addMessage(new Control(new BaseTarget("b", "Button")));
		TLFCache.addMessage(screenview("a"));
		TLFCache.addMessage(new Control(new BaseTarget("b", "Button")));
		TLFCache.addMessage(screenview("a"));
		TLFCache.addMessage(gesture("tap"));
		TLFCache.flush(false);
		assertEquals(Arrays.asList(2, 11, 4, 2, 4, 11, 2), sent("type"));
	}

	@Test
	public void layoutTakesItsPlaceholdersPlace() throws Exception {
		LayoutPlaceHolder placeHolder = TLFCache.addLayoutPlaceHolder(sessionId);
		TLFCache.addMessage(screenview("a"));
		assertTrue(TLFCache.updateMessage(new Layout("first", placeHolder, true), placeHolder));
		// the placeholder is gone: the layout is appended
		assertTrue(TLFCache.updateMessage(new Layout("appended", placeHolder, true), placeHolder));
		// a layout that can't update and still waits on a web view stays out
		LayoutPlaceHolder waitingPlace = new LayoutPlaceHolder(sessionId);
		TLFCache.addMessage(waitingPlace);
		Layout waiting = new Layout("waiting", waitingPlace, false);
		waiting.getWebViewDCIDs().put("w", new BaseTarget("w", "WebView"));
		assertFalse(TLFCache.updateMessage(waiting, waitingPlace));
		// a null message removes the placeholder
		TLFCache.updateMessage(null, waitingPlace);
		// a layout without a placeholder is not added
		assertFalse(TLFCache.updateMessage(new Layout("none", null, true), null));
		TLFCache.terminate();
		// The leading 6000 is the placeholder that addLayoutPlaceHolder queues ahead of the
		// layout's place. "first" took its placeholder's place ahead of screen view "a", and
		// "appended" came last.
		assertEquals(Arrays.asList(6000, 10, 2, 10), sent("type"));
		assertEquals("first", sent().get(1).getString("id"));
		assertEquals("appended", sent().get(3).getString("id"));
	}

	@Test
	public void orientationPlaceholdersBecomeTheDevicesClientState() throws Exception {
		// The first call records the current client state, so the second call sees no change and
		// returns null.
		TLFCache.hasClientStateChanged();
		assertNull(TLFCache.hasClientStateChanged());
		LayoutPlaceHolder placeHolder = TLFCache.addLayoutPlaceHolder(sessionId);
		TLFCache.updateMessage(new Layout("l", placeHolder, true), placeHolder);
		TLFCache.addMessage(new OrientationPlaceHolder(sessionId));
		RuntimeEnvironment.setQualifiers("+land");
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		// At 1999 ms the check has not run yet, so even a flush sends nothing.
		idle(1999);
		TLFCache.flush(false);
		assertTrue(sent().isEmpty());
		idle(1);
		TLFCache.terminate();
		// At 2000 ms both orientation placeholders have become type 1 client states: the one
		// queued by addLayoutPlaceHolder and the one added afterwards. The two carry the same
		// device state, and the layout takes that state's height and width.
		assertEquals(Arrays.asList(1, 10, 1), sent("type"));
		JSONObject state = sent().get(0).getJSONObject("mobileState");
		JSONObject layout = sent().get(1);
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		assertEquals("orientationChange", sent().get(0).getString("event"));
		assertEquals(Surface.ROTATION_90, state.getInt("orientation"));
		assertEquals("#.#.#.#", state.getString("ip"));
		assertEquals(resources.getDisplayMetrics().heightPixels, state.getInt("deviceHeight"));
		assertEquals(state.getInt("deviceHeight"), layout.getInt("deviceHeight"));
		assertEquals(state.getInt("deviceWidth"), layout.getInt("deviceWidth"));
		assertEquals(resources.getConfiguration().orientation, layout.getInt("orientation"));
		assertEquals(state.toString(), sent().get(2).getJSONObject("mobileState").toString());
	}

	/**
	 * Type 13 is refused and type 4 is taken; after 500 ms the page's own JSON goes out with
	 * webviewId added.
	 */
	@Test
	public void webMessageQueuedWhenTypeConfiguredAndFlushedAfterDelay() throws Exception {
		assertFalse(TLFCache.addMessageFromJSBridge("{\"type\":13}", "w"));
		assertTrue(TLFCache.addMessageFromJSBridge("{\"type\":4,\"id\":\"link\"}", "w"));
		idle(500);
		assertEquals(1, sent().size());
		assertEquals("link", sent().get(0).getString("id"));
		assertEquals("w", sent().get(0).getString("webviewId"));
	}

	/**
	 * The layout cannot update, so it waits until each of its web views has a dcid. A dcid for a
	 * layout id that was never set, and a layout with no placeholder, send nothing. w2 reports a
	 * null dcid, and it is written as "dcid-none".
	 */
	@Test
	public void setLayoutWritesDcidsThenSendsLayoutInItsPlace() throws Exception {
		LayoutPlaceHolder placeHolder = new LayoutPlaceHolder(sessionId);
		TLFCache.addMessage(placeHolder);
		Layout layout = new Layout("web", placeHolder, false);
		for (String webviewId : Arrays.asList("w1", "w2")) {
			BaseTarget webView = new BaseTarget(webviewId, "WebView");
			layout.getControls().add(webView);
			layout.getWebViewDCIDs().put(webviewId, webView);
		}
		TLFCache.setDCID("w1", "dcid-1", "web");
		TLFCache.setLayout(layout);
		TLFCache.setDCID("none", "dcid-0", "none");
		TLFCache.setLayout(new Layout("none", null, true));

		LayoutPlaceHolder alertPlace = new LayoutPlaceHolder(sessionId);
		TLFCache.addMessage(alertPlace);
		Layout background = new Layout("background", null, true);
		background.getControls().add(new BaseTarget("b", "Button"));
		BaseTarget alert = new BaseTarget("dialog", "alert");
		// A Layout kept in a control's state is sent as a JSON array of that layout's controls:
		// one button for background, none for the alert content.
		alert.getCurrentState().put("background", background);
		alert.getCurrentState().put("alert", new Layout("alertContent", null, true));
		Layout alertLayout = new Layout("alertLayout", alertPlace, true);
		alertLayout.getControls().add(alert);
		TLFCache.setDCID("w3", "dcid-3", "alertLayout");
		TLFCache.setLayout(alertLayout);

		idle(500);
		// w2 reports after the first check, which then runs again
		TLFCache.setDCID("w2", null, "web");
		assertEquals(2, TLFCache.getDCID("web").size());
		idle(1000);
		assertEquals(Arrays.asList(10, 10), sent("type"));
		assertEquals("dcid-1", sent().get(0).getJSONArray("controls").getJSONObject(0).getJSONObject("currState").getString("dcid"));
		assertEquals("dcid-none", sent().get(0).getJSONArray("controls").getJSONObject(1).getJSONObject("currState").getString("dcid"));
		JSONObject alertState = sent().get(1).getJSONArray("controls").getJSONObject(0).getJSONObject("currState");
		assertEquals("b", alertState.getJSONArray("background").getJSONObject(0).getString("id"));
		assertEquals(0, alertState.getJSONArray("alert").length());
	}

	@Test
	public void sendRules() throws Exception {
		// a pinch within 500 ms of a swipe, or the reverse, is dropped
		TLFCache.addMessage(gesture("swipe"));
		idle(300);
		// Coming 300 ms after the swipe, this pinch is dropped. The later swipe and pinch each
		// arrive 600 ms after the gesture before them, so both are kept.
		TLFCache.addMessage(gesture("pinch"));
		idle(600);
		TLFCache.addMessage(gesture("swipe"));
		idle(600);
		TLFCache.addMessage(gesture("pinch"));
		TLFCache.flush(false);
		List<String> events = new ArrayList<String>();
		for (JSONObject message : sent())
			events.add(message.getJSONObject("event").getString("tlEvent"));
		assertEquals(Arrays.asList("swipe", "swipe", "pinch"), events);
		ShadowLog.reset();

		// what is flushed while disabled is held and sent first once enabled; unconfigured types are filtered
		Tealeaf.disable();
		TLFCache.addMessage(screenview("held"));
		TLFCache.flush(false);
		assertTrue(sent().isEmpty());
		Tealeaf.enable();
		TLFCache.addMessage(new ClientMessageHeader(MessageType.GEOLOCATION) { });
		TLFCache.addMessage(screenview("new"));
		TLFCache.flush(false);
		assertEquals(Arrays.asList("held", "new"), sent("name"));
	}

	/**
	 * With true, testMessageType scans comma-joined messages, accepts single quotes, and is true
	 * if any type is configured, such as 4 but not 13. getMessageTypes turns 4, 1, 4 into "1, 4"
	 * and gives null when no type is found. testHasUICData is true if any entry has fromWeb true.
	 */
	@Test
	public void typeHelpers() {
		assertTrue(TLFCache.testMessageType(screenview("a"), false));
		assertFalse(TLFCache.testMessageType(new ClientMessageHeader(MessageType.GEOLOCATION) { }, false));
		assertTrue(TLFCache.testMessageType("{\"type\":13},{'type':4}", true));
		assertFalse(TLFCache.testMessageType("{\"type\":13}", true));
		assertFalse(TLFCache.testMessageType("{\"id\":4}", false));
		assertEquals("1, 4", TLFCache.getMessageTypes("{\"type\":4},{\"type\":1},{'type':4}"));
		assertNull(TLFCache.getMessageTypes("{\"id\":4}"));
		assertTrue(TLFCache.testHasUICData("{\"fromWeb\":false},{\"fromWeb\":true}"));
		assertFalse(TLFCache.testHasUICData("{\"fromWeb\":false}"));
	}
}

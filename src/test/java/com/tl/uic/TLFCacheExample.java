package com.tl.uic;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tl.uic.model.BaseTarget;
import com.tl.uic.model.Control;
import com.tl.uic.model.EventInfo;
import com.tl.uic.model.Gesture;
import com.tl.uic.model.Layout;
import com.tl.uic.model.LayoutPlaceHolder;
import com.tl.uic.model.Screenview;
import com.tl.uic.model.ScreenviewType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The example: an app's part, run under Robolectric with `mvn -q test -Dtest=TLFCacheExample`.
 * The "SessionId:... Added:..." lines show each message as it reaches EO Core.
 */
@RunWith(RobolectricTestRunner.class)
public class TLFCacheExample {

	@Test
	public void run() {
		// Routes Android log output to stdout so the "Added:" lines print.
		ShadowLog.stream = System.out;
		Tealeaf.enable();
		String sessionId = Tealeaf.getCurrentSessionId();

		// A screen is shown: its layout's place is kept, then the user acts on it.
		LayoutPlaceHolder placeHolder = TLFCache.addLayoutPlaceHolder(sessionId);
		TLFCache.addMessage(new Screenview(ScreenviewType.LOAD, "MainActivity"));
		BaseTarget button = new BaseTarget("button1", "Button");
		TLFCache.addMessage(new Control(button));
		TLFCache.addMessage(new Gesture(new EventInfo("swipe")));

		// The screen's web view sends a message and reports its dcid.
		TLFCache.addMessageFromJSBridge("{\"type\":4,\"target\":{\"id\":\"link1\"}}", "webview1");
		Layout layout = new Layout("MainActivity", placeHolder, true);
		BaseTarget webView = new BaseTarget("webview1", "WebView");
		layout.getControls().add(button);
		layout.getControls().add(webView);
		layout.getWebViewDCIDs().put("webview1", webView);
		// The dcid is reported before setLayout, the same order the tests use.
		TLFCache.setDCID("webview1", "dcid-1", "MainActivity");
		// The layout goes out in its placeholder's place, ahead of the screenview and actions
		// queued after it.
		TLFCache.setLayout(layout);

		// Runs the main looper's delayed work. Three seconds covers the 500 ms and 1500 ms waits
		// the tests rely on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Sends whatever is still queued.
		TLFCache.terminate();
	}
}

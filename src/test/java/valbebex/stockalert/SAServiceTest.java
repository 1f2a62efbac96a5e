/*
 * Runs SAService on the intent that the activity started and advances the main looper's clock
 * until the price checks fill notification 1. The test then checks that a repeated start leaves
 * one queued poll and that destroying the service clears it.
 */
package valbebex.stockalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import valbebex.stockalert.bean.Stock;

public class SAServiceTest extends AppTest {

	@Test
	public void serviceNotifiesStocksPastTheirThresholds() throws Exception {
		// Stocks take ticker, name, your price and two alert percentages. AAPL rises from 100 to
		// 210.50, or 110.5%, past 50. GOOG rises from 170 to 175.20, about 3.06%, within 5. MSFT
		// has NA alerts. KO falls from 100 to 62.30, or -37.7%, past 10.
		writePortfolio(
				exchange("NASDAQ", new Stock("AAPL", "Apple Inc", "100", "50", "50"),
						new Stock("GOOG", "Google Inc", "170", "5", "5"), new Stock("MSFT", "Microsoft Corp", "1", "NA", "NA")),
				exchange("NYSE", new Stock("KO", "Coca-Cola Co", "100", "10", "10")));
		SAActivity activity = launch();
		ServiceController<SAService> service = Robolectric.buildService(SAService.class, shadowOf(activity).getNextStartedService())
				.create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each check reports what the previous one found, so the notification fills over a few minutes.
		await(() -> {
			// Each round moves the clock a minute, so polls scheduled that far ahead run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
			return shadowOf(manager).size() > 0 && text(manager).contains("NYSE:KO");
		});

		Notification notification = shadowOf(manager).getNotification(1);
		String text = text(manager);
		assertTrue(text, text.contains("NASDAQ:AAPL\nApple Inc is trading above the threshold at 210.50"));
		assertTrue(text, text.contains("NYSE:KO\nCoca-Cola Co is trading below the threshold at 62.30"));
		assertFalse(text, text.contains("Google") || text.contains("Microsoft"));
		// Tapping the notification opens SAActivity.
		assertEquals(SAActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// A second start keeps a single polling chain, and destroying the service ends it.
		service.startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		// After a repeated start and two more minutes, exactly one poll is still queued.
		assertEquals(1, polls());
		service.destroy();
		assertEquals(0, polls());
	}

	/** The service's polling runs waiting in the main looper's queue. */
	static int polls() {
		int polls = 0;
		MessageQueue queue = Looper.getMainLooper().getQueue();
		synchronized (queue) {
			// The queue is read through its private linked list, holding the queue's lock. A
			// message counts as a poll when its runnable is an inner class of SAService.
			for (Message m = getField(queue, "mMessages"); m != null; m = getField(m, "next")) {
				polls += m.getCallback() != null && m.getCallback().getClass().getEnclosingClass() == SAService.class ? 1 : 0;
			}
		}
		return polls;
	}

	static String text(NotificationManager manager) {
		return shadowOf(shadowOf(manager).getNotification(1)).getBigText().toString();
	}
}

/*
 * Runs, inside a test, a service that a screen asked to start, since Robolectric's startService
 * only queues the intent; the class has a private constructor and only the static run.
 */
package tw.com.lanritro;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs a service that a screen started, as a device would: under Robolectric startService only
 * records the intent. Services started before it that are not asked for are passed over.
 */
final class StartedServices {

	private StartedServices() {
	}

	/** Runs the next started intent of that service (onCreate, onHandleIntent), then delivers its broadcasts. */
	static Intent run(Class<? extends IntentService> service) {
		Intent intent;
		// Takes intents from the application's queue, oldest first. Each one taken that does not
		// match is lost, so services must be run in the order they were started.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
				// create, handleIntent and destroy run on the test thread, so the work is finished
				// when this returns.
				Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
				// Idling delivers the broadcasts and posted work the service left for the main
				// thread.
				shadowOf(Looper.getMainLooper()).idle();
				return intent;
			}
		}
		// Reached when the queue empties without a match.
		throw new AssertionError(service.getSimpleName() + " was not started");
	}
}

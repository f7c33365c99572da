/*
 * Robolectric sends static calls of NPTime.npOnTimer here instead of to native code, and each call
 * goes straight to ShadowAOMClientManager.onTimer.
 */
package stubs;

import com.britedor.Minerva.NPALApi.NPTime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of NPTime in libAOMClientManager (see ShadowAOMClientManager):
 * when the engine's timer fires, it runs the keep-alive of the logged-in sessions.
 */
@Implements(NPTime.class)
public class ShadowNPTime {
	@Implementation
	protected static void npOnTimer() {
		ShadowAOMClientManager.onTimer();
	}
}

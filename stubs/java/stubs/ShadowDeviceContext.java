/*
 * Copying first keeps the caller's later edits out of the recorded intent.
 */
package stubs;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Part of the device stand-in (see Device): on Android a service gets its own copy of the intent
 * given to startService, while Robolectric keeps the caller's object, which the app may change for
 * its next request (AOMHiddenMenu sends two actions through one Intent).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowDeviceContext extends ShadowContextImpl {
	@Implementation
	@Override
	protected ComponentName startService(Intent service) {
		return super.startService(new Intent(service));
	}
}

/*
 * npCheckSocketEvent has an empty body here.
 */
package stubs;

import com.britedor.Minerva.NPALApi.NPNet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of NPNet in libAOMClientManager (see ShadowAOMClientManager): the
 * stand-in engine has no sockets to poll, so a socket check does nothing.
 */
@Implements(NPNet.class)
public class ShadowNPNet {
	@Implementation
	protected static void npCheckSocketEvent() {
	}
}

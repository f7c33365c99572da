/*
 * Encoding here is reversible Base64 of the UTF-8 bytes.
 */
package stubs;

import com.skt.skaf.OA00199800.AOMLog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native log encoder of libAOMClientManager (see ShadowAOMClientManager): a file
 * log line is written Base64-encoded, never as plain text.
 */
@Implements(AOMLog.class)
public class ShadowAOMLog {
	@Implementation
	protected static byte[] nEncodeLog(String log) {
		return Base64.getEncoder().encode(log.getBytes(StandardCharsets.UTF_8));
	}
}

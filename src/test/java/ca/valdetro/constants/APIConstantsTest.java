/*
 * Checks that getConcurrencyURL appends the client id, lock id, sequence token and encrypted lock
 * as query parameters after the base address, the heartbeat path and the fixed form parameters.
 */
package ca.valdetro.constants;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The stream-lock heartbeat's address, built from the SMIL's lock metas. */
public class APIConstantsTest {

    @Test
    public void heartbeatCarriesTheLockWithItsTokenAndLockEncoded() {
        // The client and lock ids pass unchanged. The space in the encrypted lock becomes '+', and
        // '+', '/', '=' and '&' become %2B, %2F, %3D and %26.
        assertEquals("https://www.videosite.example/concurrency/web/Concurrency/update?form=JSON&httpError=false&schema=1.0"
                        + "&_clientId=dev-0105&_id=verrou-1&_sequenceToken=seq%2B1%2F2&_encryptedLock=enc+a%3Db%26c",
                APIConstants.getConcurrencyURL(APIConstants.HEARTBEAT_UPDATE_PATH, "https://www.videosite.example/concurrency",
                        "dev-0105", "verrou-1", "seq+1/2", "enc a=b&c"));
    }
}

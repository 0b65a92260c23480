/*
 * Checks that SkyCmdURI reads the package, target class, command and the needack and override
 * flags from an elraro URI, and refuses other schemes with SkyCmdPathErrorException. It also
 * checks that SkyCmdPool hands commands back by priority, then by arrival within a priority. A
 * queued command with the same name is replaced when a later one sets override.
 */
package com.obbetia.framework.skysdk.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbetia.framework.skysdk.schema.Priority;
import com.obbetia.framework.skysdk.schema.SkyCmdHeader;

import org.junit.Test;

public class SkyCmdURIAndPoolTest {

    @Test
    public void uriPartsAreReadAndOtherSchemesRefused() throws Exception {
        SkyCmdURI uri = new SkyCmdURI("elraro://com.a.pkg/com.a.pkg.Main?cmd=show&needack=true&override=true");
        assertEquals("com.a.pkg", uri.getCmdPackage());
        assertEquals("com.a.pkg.Main", uri.getTargetClassName());
        assertEquals("show", uri.getCmd());
        assertTrue(uri.isCmdNeedAck());
        assertTrue(uri.isCmdIsOverride());
        assertFalse(uri.isBroadcastUri());
        SkyCmdURI plain = new SkyCmdURI("elraro://com.a.pkg/Main?cmd=hide");
        assertFalse(plain.isCmdNeedAck());
        assertFalse(plain.isCmdIsOverride());
        assertTrue(SkyCmdURI.generalBroadcastCmdUri("show").isBroadcastUri());
        // Empty pairs, a key with no value and an empty value must not disturb parsing: cmd is
        // still read, and a bare needack counts as false.
        SkyCmdURI bare = new SkyCmdURI("elraro://com.a.pkg/Main?cmd=show&&needack&override=");
        assertEquals("show", bare.getCmd());
        assertFalse(bare.isCmdNeedAck());
        // A query key with no "=" must not throw.
        new SkyCmdURI("elraro://com.a.pkg/Main?cmd");
        try {
            new SkyCmdURI("http://com.a.pkg/Main?cmd=show");
            throw new AssertionError("accepted another scheme");
        } catch (SkyCmdURI.SkyCmdPathErrorException expected) {
        }
    }

    private static SkyCmd cmd(String name, Priority priority, boolean override, String body) {
        // The last header argument is the override flag; only the command name, priority, override
        // flag and body vary between the commands.
        return new SkyCmd(new SkyCmdHeader("elraro://a/A", "elraro://b/B", name, priority, false, override), body.getBytes());
    }

    @Test
    public void poolServesByPriorityThenArrivalAndOverrideReplaces() {
        SkyCmdPool pool = new SkyCmdPool();
        pool.putCmd(cmd("low1", Priority.LOW, false, "1"));
        pool.putCmd(cmd("max", Priority.MAX, false, "2"));
        pool.putCmd(cmd("low2", Priority.LOW, false, "3"));
        pool.putCmd(cmd("show", Priority.MIN, false, "old"));
        pool.putCmd(cmd("show", Priority.MIN, true, "new"));
        pool.putCmd(cmd("high", Priority.HIGH, false, "4"));
        // Six puts leave five commands, because the overriding "show" takes the place of the
        // queued one.
        assertEquals(5, pool.getSize());
        String order = "";
        SkyCmd c;
        while ((c = pool.getCmd()) != null) {
            order += c.getCmdHeader().getCmd() + ":" + new String(c.getCmdBody()) + " ";
        }
        // Expected order: MAX, then HIGH, then the two LOW commands in arrival order, then MIN
        // last, carrying the body of the replacing command.
        assertEquals("max:2 high:4 low1:1 low2:3 show:new ", order);
        assertNull(pool.getCmd());
    }
}

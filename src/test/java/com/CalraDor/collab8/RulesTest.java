/*
 * Robolectric unit tests that call the rule methods directly, without screens or network. The
 * admin test works on the shared MainClass singleton, so it empties ListOfParticipants before and
 * after so that no entries leak into other tests.
 */
package com.CalraDor.collab8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.Connection.collab8.XMPPLoginConfig;
import com.garsato.mouse.socket.client.MouseController;
import com.garsato.mouse.socket.client.TCPMessageParser;
import com.garsato.mouse.socket.client.TCPMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

/**
 * The rules the jobs rest on: admin detection, feature codes, presence status, mouse packets and
 * file sizes and types.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void adminAndMasterAreFoundCaseInsensitivelyAmongParticipants() {
        MainClass main = MainClass.getMainObj();
        AppVariables vars = new AppVariables();
        main.ListOfParticipants.clear();
        main.ListOfParticipants.add(new PojoGetParticipantListUser("alice", "", 0, 0, 0));
        assertFalse(vars.searchAdminMasterName(main));
        assertNull(vars.getAdminName(false));

        main.ListOfParticipants.add(new PojoGetParticipantListUser("COLLAB8ADMIN", "", 0, 0, 0));
        assertTrue(vars.searchAdminMasterName(main));
        // The upper-case participant name is matched and stored in lower case.
        assertEquals("collab8admin", vars.getAdminName(false));
        assertTrue(vars.isLoginNotified);

        AppVariables via = new AppVariables();
        via.setAdmin("viaMASTER");
        // Per these asserts, setAdmin lower-cases the name and replaces its master part with
        // admin, so viaMASTER becomes viaadmin.
        assertEquals("viaadmin", via.getAdminName(false));
        main.ListOfParticipants.clear();
    }

    @Test
    public void featuresMatchByCode() {
        assertEquals(EFeature.Collaboration, EFeature.fromString("B5"));
        assertNull(EFeature.fromString("B99"));
        // A feature built from its enum equals one found by its code, while one built from a name
        // and an empty string does not match Chat.
        assertEquals(new PojoFeature(EFeature.Chat), new PojoFeature(EFeature.fromString("B2")));
        assertFalse(new PojoFeature(EFeature.Chat).equals(new PojoFeature("Notepad", "")));
    }

    @Test
    public void presenceStatusTakesConditionTypeAndCount() {
        XMPPLoginConfig config = new XMPPLoginConfig();
        // The status text holds condition, user type and count separated by pipes, and each is
        // read back as a string.
        XMPPLoginConfig.PresenceStatusDetails full = config.parsePresenceStatus("Presenting|9|2");
        assertEquals("Presenting", full.getDisplayCondition());
        assertEquals("9", full.getUserType());
        assertEquals("2", full.getDisplayCount());
        // A lone condition is not taken: it needs a second field.
        assertEquals("", config.parsePresenceStatus("Waiting").getDisplayCondition());
    }

    @Test
    public void mousePacketsArePaddedAndGatewayBoundsParsed() {
        // Dimension is an inner class, so it needs the controller instance from getInstance.
        MouseController.Dimension size = MouseController.getInstance(MainClass.getMainObj()).new Dimension(1080, 1920);
        String packet = new TCPMessages().sendMousePadResolution(size, "alice");
        // The packet is padded to exactly BUFFER_LENGTH characters with dashes after the closing
        // CMD tag. Sizes are written as floats, so 1080 becomes 1080.0.
        assertEquals(TCPMessages.BUFFER_LENGTH, packet.length());
        assertTrue(packet.startsWith("<CMD><T>R</T><K>1000</K><X>1080.0</X><Y>1920.0</Y><N>alice</N></CMD>---"));

        // In a bounds reply, K holds two comma-separated integers read as keyX and keyY, while X
        // and Y are read as floats.
        TCPMessages.TCPBean bounds = new TCPMessageParser().parse(new ByteArrayInputStream(
                "<CMD><T>R</T><K>10,20</K><X>1920</X><Y>1080</Y></CMD>".getBytes()));
        assertEquals(MouseController.TaskEnum.R, bounds.getTask());
        assertEquals(10, bounds.getKeyX());
        assertEquals(20, bounds.getKeyY());
        assertEquals(1920f, bounds.getX(), 0f);
    }

    @Test
    public void fileSizesAndTypes() {
        assertEquals("0", CollabUtility.readableFileSize(0));
        // 1536 bytes are 1.5 times 1024, shown with one decimal and the unit; zero is shown with
        // no unit.
        assertEquals("1.5 KB", CollabUtility.readableFileSize(1536));
        assertEquals("MB", CollabUtility.readableGroup(3L * 1024 * 1024));
        assertEquals("", CollabUtility.getFileExt("README"));
        // The extension is the part after the last dot with its case kept, and it is empty when
        // there is no dot.
        assertEquals("PDF", CollabUtility.getFileExt("a.b.PDF"));
        assertTrue(CollabUtility.supportedImageFileTypes.contains("png"));
        assertTrue(CollabUtility.supportedVideoFileTypes.contains("mp4"));
        assertFalse(CollabUtility.supportedImageFileTypes.contains(""));
    }
}

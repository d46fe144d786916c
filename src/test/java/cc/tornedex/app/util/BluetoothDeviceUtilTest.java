package cc.tornedex.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cc.tornedex.app.store.Payload;
import cc.tornedex.stubs.StandInOutlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** BluetoothDeviceUtil (the app's side of the outlet protocol) against the stand-in outlet. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceUtilTest {
    private StandInOutlet outlet;
    private BluetoothDeviceUtil helper;

    @Before
    public void setUp() {
        outlet = StandInOutlet.install();
        helper = new BluetoothDeviceUtil();
        // The app stores MACs with dashes; connect() turns them into colons.
        assertTrue(helper.connect(outlet.mac.replace(':', '-')));
    }

    @After
    public void tearDown() {
        helper.disconnect();
    }

    private static long utc(String text) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(text).getTime();
    }

    @Test
    public void clockFirmwareAndSettingAreReadFromTheOutlet() throws Exception {
        outlet.setClockMillis(utc("2009-03-04 05:06:07"));
        String old = helper.readTime();
        assertTrue(old, old.startsWith("2009-03-04 05:06:0"));

        // syncClockAck writes the phone's UTC time; readTime reads it back zero-padded.
        long before = System.currentTimeMillis() - 1000;
        assertTrue(helper.syncClockAck());
        long set = utc(helper.readTime());
        assertTrue(set >= before - 1000 && set <= System.currentTimeMillis() + 1000);
        assertTrue(Math.abs(outlet.clockMillis() - set) < 2000);

        assertArrayEquals(new int[] {5, 6}, helper.fetchFirmwareVersion());
        outlet.firmwareMinor = 4;
        assertArrayEquals(new int[] {5, 4}, helper.fetchFirmwareVersion());

        // "Set up device" (setUpDevice) is acknowledged and shows in the setting byte.
        assertEquals(Byte.valueOf((byte) 0), helper.readSetting());
        assertTrue(helper.setUpDevice());
        assertEquals(1, outlet.setUpCount);
        assertEquals(Byte.valueOf((byte) 1), helper.readSetting());

        // The daily config frame carries the hour and the fixed 0x1E.
        assertTrue(helper.sendDeviceConfigAck(20, 0x1E));
        assertEquals(20, outlet.configHour);
        assertEquals(0x1E, outlet.configDelay);
    }

    @Test
    public void relayIsSwitchedAndReadBack() {
        assertEquals(Boolean.TRUE, helper.readPowerState());
        assertArrayEquals(new int[] {600, 1100}, helper.fetchLiveReading());

        assertTrue(helper.switchOff());
        assertFalse(outlet.relayOn);
        assertEquals(Boolean.FALSE, helper.readPowerState());
        assertArrayEquals(new int[] {0, 0}, helper.fetchLiveReading());

        // A second connection after a disconnect reaches the same outlet.
        helper.disconnect();
        assertTrue(helper.connect(outlet.mac));
        assertTrue(helper.switchOn());
        assertEquals(Boolean.TRUE, helper.readPowerState());
    }

    @Test
    public void scheduleSlotsAreAcknowledgedAndStored() {
        assertTrue(helper.confirmToggle());
        assertTrue(helper.confirmLock());
        assertTrue(helper.confirmUnlock());
        assertTrue(helper.sendScheduleSlotAck(2, 8, 30, 2, 17, 45));
        assertTrue(helper.sendSlotConfigAck(6, 0, 7, 15));
        assertTrue(helper.sendExtendedScheduleAck(25, 9, 65, 59, 25, 9, 66, 0));
        assertEquals(1, outlet.weekSlots.size());
        assertArrayEquals(new byte[] {0, 2, 8, 30, 0, 2, 17, 45}, outlet.weekSlots.get(0));
        assertArrayEquals(new byte[] {0, -1, 6, 0, 0, -1, 7, 15}, outlet.daySlots.get(0));
        assertArrayEquals(new byte[] {25, 9, 65, 59, 25, 9, 66, 0}, outlet.datedSlots.get(0));

        // The pre-step before a new upload clears the week table again.
        assertTrue(helper.confirmUnlock());
        assertTrue(outlet.weekSlots.isEmpty());
    }

    @Test
    public void usageSeriesAreParsedIntoPayloads() {
        outlet.minuteWatt[0] = 1234;
        outlet.minuteVolt[1439] = 1175;
        Payload minutes = helper.fetchMinuteData();
        String[] watts = minutes.Watts.split("\\|");
        String[] volts = minutes.Voltages.split("\\|");
        assertEquals(1440, watts.length);
        assertEquals(1440, volts.length);
        assertEquals("123.4", watts[0]);
        assertEquals(outlet.minuteWatt[777] / 10.0f + "", watts[777]);
        assertEquals("117.5", volts[1439]);
        assertTrue(minutes.Watts.endsWith("|"));
        assertTrue(minutes.MarkerTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(1, minutes.RecordId);
        assertTrue(minutes.BadFrameTypes.isEmpty());

        Payload hours = helper.fetchHourData();
        assertEquals(168, hours.Watts.split("\\|").length);
        assertEquals(outlet.hourWatt[100] / 10.0f + "", hours.Watts.split("\\|")[100]);

        // Week watts are scaled by 100 instead of divided by 10.
        Payload weeks = helper.fetchWeekData();
        assertEquals(53, weeks.Watts.split("\\|").length);
        assertEquals(outlet.weekWatt[52] * 100 + "", weeks.Watts.split("\\|")[52]);
    }

    /** A receive sized for one reply keeps that reply when the next one is already waiting. */
    @Test
    public void receiveKeepsItsReplyWhenMoreIsWaiting() {
        helper.requestDateTime();
        helper.requestPowerOn();
        byte[] reply = new BluetoothReceiveTask(helper.inputStream).doInBackground(13);
        assertNotNull(helper.parseDateTime(reply));
    }

    @Test
    public void repliesWithBadChecksumOrNoOutletAreRefused() {
        outlet.badChecksum = true;
        assertNull(helper.readTime());
        assertFalse(helper.syncClockAck());
        assertNull(helper.fetchFirmwareVersion());
        assertNull(helper.fetchLiveReading());
        assertNull(helper.readSetting());
        // A relay reply with a bad checksum counts as "off", not as a failed read.
        assertEquals(Boolean.FALSE, helper.readPowerState());

        // A request the outlet does not know is answered with a failure status.
        outlet.badChecksum = false;
        helper.sendCommand("A000");
        assertFalse(helper.isAckOk(helper.readResponse(6)));

        helper.disconnect();
        outlet.reachable = false;
        assertFalse(helper.connect(outlet.mac));
    }
}

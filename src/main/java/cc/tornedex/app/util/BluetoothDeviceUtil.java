/*
 * Talks to a device over a Bluetooth RFCOMM socket using small binary frames, and turns its
 * replies into strings, numbers and Payload records. Each frame starts with 0xFF 0x55 and carries
 * a type byte, and sendFrame fills in its last byte as a checksum before writing it. Every public
 * fetch, read, confirm and send...Ack method sends one request frame on the shared output stream.
 * It then blocks in readBytes on the shared input stream until the expected reply length arrives
 * or the wait runs out, so connect must succeed first and calls must not overlap. History replies
 * hold several frames, which splitFrames cuts apart and buildRecordSeries decodes.
 */
package cc.tornedex.app.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import cc.tornedex.app.store.Payload;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BluetoothDeviceUtil {

    /**
     * Connection state shared by every request and read; connectWithRetry sets all four, and
     * disconnect clears socket and device.
     */
    public BluetoothDevice device = null;
    public BluetoothSocket socket = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;

    /**
     * Service record UUID passed when connectWithRetry opens the insecure RFCOMM socket.
     */
    private static final UUID serialUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final String tag = "BTDeviceUtil";

    /**
     * Time-unit names passed to buildRecordSeries, where they choose how watt values are scaled;
     * CloudSyncUtil declares the same strings.
     */
    private static String unitMinutes = "MINUTES";
    private static String unitHours = "HOURS";
    private static String unitWeeks = "WEEKS";

    /* ========== ========== ========== ========== ========== ========== ==========
        Frame utilities
       ========== ========== ========== ========== ========== ========== ========== */

    private Payload buildRecordSeries(List<byte[]> byteList, String timeUnit) {
        // Frame 0 must be the 13-byte date-time reply that parseDateTime accepts, or MarkerTime
        // ends up null. Every later frame holds readings, which are collected in order into two
        // lists and then written out as '|'-terminated text.
        Payload payload = new Payload();

        byte[] dateTimeData = byteList.get(0);
        payload.MarkerTime = parseDateTime(dateTimeData);

        List<Integer> wattList = new ArrayList<>();
        List<Integer> voltageList = new ArrayList<>();

        for (int i = 1; i < byteList.size(); i++) {
            byte[] chunk = byteList.get(i);

            int dataPointLen = 4;
            if (verifyChecksum(chunk)) {
                // The record id comes from bytes 4 and 5 of a valid frame only while RecordId is
                // still negative, so later frames do not overwrite it.
                if (payload.RecordId < 0) {
                    byte[] recordId = AppUtil.reverseBytes(chunk, 4, 2);
                    payload.RecordId = AppUtil.hexBytesToInt(recordId);
                }

                // Points start at offset 6 and stop before chunk.length - 3, with four bytes per
                // point: two for watts, then two for volts, each passed through
                // AppUtil.reverseBytes. A 15-byte frame gives points at offsets 6 and 10.
                int dataOffset = 6;
                int dataLen = chunk.length - 3;

                while (dataOffset < dataLen) {
                    byte[] watt = AppUtil.reverseBytes(chunk, dataOffset, 2);
                    dataOffset += dataPointLen / 2;
                    byte[] voltage = AppUtil.reverseBytes(chunk, dataOffset, 2);
                    dataOffset += dataPointLen / 2;

                    wattList.add(AppUtil.hexBytesToInt(watt));
                    voltageList.add(AppUtil.hexBytesToInt(voltage));
                }
            } else {
                // A frame that fails its checksum records its type byte and adds one -1
                // placeholder per four-byte slot, the same count the valid branch would read, so
                // later points keep their positions in both series.
                payload.BadFrameTypes.add(chunk[2]);

                int dataOffset = 6;
                int dataLen = chunk.length - 3;
                while (dataOffset < dataLen) {
                    wattList.add(-1);
                    voltageList.add(-1);
                    dataOffset += dataPointLen;
                }
            }
        }

        // Minute and hour watts are divided by ten, so 1234 becomes '123.4|'. Week watts are
        // multiplied by 100, so 1234 becomes '123400|'. A -1 placeholder comes out as '-0.1|' or
        // '-100|'.
        if (timeUnit.equals(unitMinutes) || timeUnit.equals(unitHours)) {
            for (int point: wattList) {
                payload.Watts += point / 10.0f + "|";
            }
        } else {
            for (int point: wattList) {
                point = point * 100;
                payload.Watts += point + "|";
            }
        }

        // Voltages are divided by ten for every unit, so 2301 becomes '230.1|'.
        for (int volt: voltageList) {
            payload.Voltages += volt / 10.0f + "|";
        }

        return payload;
    }

    private boolean hasHeaderOfLength(byte[] bytes, int length) {
        // True only for exactly the given length with the 0xFF 0x55 header at the start; the type
        // byte is not checked.
        return bytes.length == length && bytes[0] == -1 && bytes[1] == 0x55;
    }

    private boolean hasHeaderOfLengthAndType(byte[] bytes, int length, byte commandCode) {
        // Same as hasHeaderOfLength, but the byte after the header must also equal commandCode.
        return bytes.length == length
                && bytes[0] == -1 && bytes[1] == 0x55
                && bytes[2] == commandCode;
    }

    // The last byte is the inverted sum of all bytes after the two-byte header.
    private void appendChecksum(byte[] bytes) {
        // The low eight bits of the sum are the same whether the bytes are read as signed or
        // unsigned, so signed Java bytes need no masking. For FF 55 50 00 00 the sum is 0x50 and
        // the last byte becomes 0xAF.
        int sum = 0;
        for (int i = 2; i < bytes.length - 1; i++) {
            sum += bytes[i];
        }
        bytes[bytes.length - 1] = (byte)~sum;
    }

    private boolean verifyChecksum(byte[] bytes) {
        // Recomputes the sum the way appendChecksum does and compares only the low byte against
        // the last byte of the frame.
        int sum = 0;
        for (int i = 2; i < bytes.length - 1; i++) {
            sum += bytes[i];
        }

        byte checksum = bytes[bytes.length - 1];
        return checksum == (byte)~sum;
    }

    private void sendFrame(byte[] frame) {
        // The checksum is written into the caller's array in place, so each builder's final 0x00
        // is only a slot for it. A failed write, including one on a null stream before connecting,
        // is swallowed, and the caller finds out only when the reply read comes back short and
        // parsing fails.
        appendChecksum(frame);
        try {
            outputStream.write(frame);
        } catch (Exception ex) {}
    }

    private List<byte[]> splitFrames(byte[] bytes) {
        // Cuts the buffer at each 0xFF 0x55 pair wherever it appears, so each piece runs from one
        // header up to the next. Bytes before the first header are dropped, and a buffer with no
        // header yields an empty list. For example, FF 55 0A 0B FF 55 0C gives [FF 55 0A 0B] and
        // [FF 55 0C].
        List<byte[]> byteList = new ArrayList<>();
        int startIndex = -1;
        for (int i = 0; i < bytes.length - 1; i++) {
            if (bytes[i] == -1 && bytes[i+1] == 0x55) {
                if (startIndex < 0) {
                    startIndex = i;
                }
                else {
                    byteList.add(Arrays.copyOfRange(bytes, startIndex, i));
                    startIndex = i;
                }
            }
        }
        if (startIndex >= 0) {
            byteList.add(Arrays.copyOfRange(bytes, startIndex, bytes.length));
        }
        return byteList;
    }

    /* ========== ========== ========== ========== ========== ========== ==========
        Retrieve data from BT in a single step.
       ========== ========== ========== ========== ========== ========== ========== */

    public Payload fetchMinuteData() {
        requestMinuteData();
        // Minute history must arrive as exactly 0x173c bytes within 25 seconds of idle polling,
        // read in 7000-byte chunks; a shorter reply makes parseMinuteRecords return null.
        byte[] response = readBytes(0x173c, 25, 7000);
        return parseMinuteRecords(response);
    }

    public Payload fetchHourData() {
        requestHourData();
        // Hour history waits up to 18 seconds for 0x02c9 bytes, while the week read below uses
        // readResponse's default 15 seconds.
        byte[] response = readBytes(0x02c9, 18, 2048);
        return parseHourRecords(response);
    }

    public Payload fetchWeekData() {
        requestWeekData();
        byte[] response = readResponse(0x00ef);
        return parseWeekRecords(response);
    }

    public Boolean setUpDevice() {
        requestSetUp();
        // Each ack-style call pairs one request with a 6-byte reply, and isAckOk turns a missing,
        // short or corrupt reply into false, never null.
        byte[] response = readResponse(6);
        return isAckOk(response);
    }

    public Boolean readPowerState() {
        requestPowerState();
        // parseBoolResponse can return null when the reply is short or has another type byte, so
        // this Boolean has three outcomes callers must handle.
        byte[] response = readResponse(6);
        return parseBoolResponse(response);
    }

    public Byte readSetting() {
        requestSetting();
        // Null when the reply is not a checksummed 6-byte frame of type 0x07.
        byte[] response = readResponse(6);
        return readByteValue(response);
    }

    public String readTime() {
        requestDateTime();
        byte[] response = readResponse(13);
        return parseDateTime(response);
    }

    public int[] fetchLiveReading() {
        requestLiveReading();
        // Gives {watts, volts} as raw device integers, or null on a bad reply.
        byte[] response = readResponse(9);
        return parseLiveReading(response);
    }

    public int[] fetchFirmwareVersion() {
        requestFirmwareVersion();
        // Gives {major, minor}, or null if the reply is not a checksummed 7-byte frame of type
        // 0xEF.
        byte[] response = readResponse(7);
        return parseFirmwareVersion(response);
    }

    /* ========== ========== ========== ========== ========== ========== ==========
        Writing data to BT in a single step.
       ========== ========== ========== ========== ========== ========== ========== */

    public Boolean confirmLock() {
        requestLock();
        byte[] response = readResponse(6);
        return isAckOk(response);
    }

    public Boolean confirmUnlock() {
        requestUnlock();
        byte[] response = readResponse(6);
        return isAckOk(response);
    }

    public Boolean confirmToggle() {
        requestToggle();
        byte[] response = readResponse(6);
        return isAckOk(response);
    }

    public Boolean switchOn() {
        requestPowerOn();
        byte[] response = readResponse(6);
        return isAckOk(response);
    }

    public Boolean switchOff() {
        requestPowerOff();
        byte[] response = readResponse(6);
        return isAckOk(response);
    }

    public Boolean syncClockAck() {
        syncClock();
        byte[] response = readResponse(6);
        return isAckOk(response);
    }

    public Boolean sendTimeSlotAck(int dayOfWeek, int hour, int minute) {
        // Slot, schedule and config writers share one shape: build and send a single frame, then
        // count success only for a checksummed 6-byte reply whose byte 4 is zero.
        sendTimeSlot(dayOfWeek, hour, minute);
        byte[] response = readResponse(6);
        return isAckOk(response);
    }

    public Boolean sendRepeatedSlotAck(int dayOfWeek, int hour, int minute) {
        sendRepeatedSlot(dayOfWeek, hour, minute);
        byte[] response = readResponse(6);
        return isAckOk(response);
    }

    public Boolean sendDeviceConfigAck(int hour, int standbyDelayInc) {
        sendDeviceConfig(hour, standbyDelayInc);
        byte[] response = readResponse(6);
        return isAckOk(response);
    }

    public Boolean sendSlotConfigAck(int startHour, int startMinute, int endHour, int endMinute) {
        sendSlotConfig(startHour, startMinute, endHour, endMinute);
        byte[] response = readResponse(6);
        return isAckOk(response);
    }

    public Boolean sendScheduleSlotAck(int startDay, int startHour, int startMinute, int endDay, int endHour, int endMinute) {
        sendScheduleSlot(startDay, startHour, startMinute, endDay, endHour, endMinute);
        byte[] response = readResponse(6);
        return isAckOk(response);
    }

    public Boolean sendExtendedScheduleAck(int startYear, int startWeek, int startHour, int startMinute, int endYear, int endWeek, int endHour, int endMinute) {
        sendExtendedSchedule(startYear, startWeek, startHour, startMinute, endYear, endWeek, endHour, endMinute);
        byte[] response = readResponse(6);
        return isAckOk(response);
    }

    /* ========== ========== ========== ========== ========== ========== ==========
        Connection management
       ========== ========== ========== ========== ========== ========== ========== */

    public boolean isConnected() {
        // True whenever a socket object is held; the link itself is not queried.
        return this.socket != null;
    }

    public boolean connect(String addr) {
        // Three retries with 150 ms between them allow up to four connection attempts.
        return connectWithRetry(addr, 3, 150);
    }

    public boolean connectWithRetry(String addr, int maxRetry, int retryDelayMs) {
        boolean success = false;

        // A blank address or a disabled adapter returns false without touching the current
        // connection.
        if (!AppUtil.isNullOrEmpty(addr) && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            try {
                // Dashes become colons, so the dash-separated form that CloudSyncUtil uploads use
                // is accepted here too.
                addr = addr.replace("-", ":");
                // An open socket to the same address is reused with no I/O; otherwise the old
                // socket is closed before a new one is opened.
                if (!isConnected() || !this.device.getAddress().equals(addr)) {
                    this.disconnect();

                    this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
                    this.socket = device.createInsecureRfcommSocketToServiceRecord(serialUuid);
                    this.socket.connect();

                    this.inputStream = this.socket.getInputStream();
                    this.outputStream = this.socket.getOutputStream();

                    Thread.sleep(150);
                }
                success = true;
            } catch (Exception ex) {
                // A failure tears down the partial connection, then recurses with one retry fewer
                // and the already-normalised address; once maxRetry reaches 0 the false result
                // stands.
                this.disconnect();
                if (maxRetry > 0) {
                    maxRetry -= 1;
                    if (retryDelayMs > 0) {
                        AppUtil.sleep(retryDelayMs);
                    }
                    success = connectWithRetry(addr, maxRetry, retryDelayMs);
                }
            }
        }

        return success;
    }

    public void disconnect() {
        if (this.socket != null) {
            // Close errors are ignored, and clearing socket makes isConnected report false so the
            // next connect opens a fresh socket.
            try { this.socket.close(); } catch (Exception ex) {}
            this.socket = null;
        }
        this.device = null;
    }

    /* ========== ========== ========== ========== ========== ========== ==========
        Get response
       ========== ========== ========== ========== ========== ========== ========== */

    public byte[] readResponse(int length) {
        // Default read: the exact reply length, 15 seconds of idle polling and 2048-byte chunks.
        return readBytes(length, 15, 2048);
    }

    public byte[] readBytes(int payloadLen, int timeoutSecs, int iterBufferSize) {
        // Collects up to payloadLen bytes, or up to 7168 when payloadLen is zero or negative,
        // calling read only after available() reports bytes.
        byte[] tempData = new byte[iterBufferSize];
        ByteBuffer finalBuffer = null;
        // Only idle polls count against the timeout, at 250 ms each, so 15 seconds means 60 empty
        // polls; time spent reading is not counted.
        int remainingMs = timeoutSecs * 1000;
        int processedBytes = 0;
        int readBytes = 0;

        if (payloadLen > 0) {
            finalBuffer = ByteBuffer.allocate(payloadLen);
        } else {
            finalBuffer = ByteBuffer.allocate(7168);
        }

        try {
            do {
                int size = this.inputStream.available();
                if (size > 0) {
                    // Each read is capped at what finalBuffer can still hold, so put never
                    // overflows it.
                    readBytes = this.inputStream.read(tempData, 0, Math.min(tempData.length, finalBuffer.remaining()));
                    finalBuffer.put(tempData, 0, readBytes);
                    processedBytes += readBytes;
                } else {
                    Thread.sleep(250);
                    remainingMs -= 250;
                }
            } while (finalBuffer.hasRemaining() && remainingMs > 0 && readBytes >= 0);
        } catch (Exception ex) { }

        // Any exception, including a null stream when not connected, ends the loop early. The
        // bytes gathered so far are returned trimmed to processedBytes, so a timeout gives a
        // shorter array that the length-checking parsers then reject.
        return Arrays.copyOf(finalBuffer.array(), processedBytes);
    }

    public Payload parseMinuteRecords(byte[] rawBytes) {
        // The reply must be exactly 0x173c bytes and start with the header; anything else returns
        // null.
        if (hasHeaderOfLength(rawBytes, 0x173c)) {
            return buildRecordSeries(splitFrames(rawBytes), unitMinutes);
        }

        return null;
    }

    public Payload parseHourRecords(byte[] rawBytes) {
        // Hour replies are accepted at either 0x02c9 or 706 bytes.
        if (hasHeaderOfLength(rawBytes, 0x02c9) || hasHeaderOfLength(rawBytes, 706)) {
            return buildRecordSeries(splitFrames(rawBytes), unitHours);
        }

        return null;
    }

    public Payload parseWeekRecords(byte[] rawBytes) {
        // Week replies must be exactly 0x00ef bytes.
        if (hasHeaderOfLength(rawBytes, 0x00ef)) {
            return buildRecordSeries(splitFrames(rawBytes), unitWeeks);
        }

        return null;
    }

    public int[] parseLiveReading(byte[] bytes) {
        if (hasHeaderOfLengthAndType(bytes, 9, (byte)0x83) && verifyChecksum(bytes)) {
            // Bytes 4-5 and 6-7 each pass through AppUtil.reverseBytes. The values are returned
            // unscaled, unlike buildRecordSeries, which divides them by ten.
            int watt = AppUtil.hexBytesToInt(AppUtil.reverseBytes(bytes, 0x04, 2));
            int volt = AppUtil.hexBytesToInt(AppUtil.reverseBytes(bytes, 0x06, 2));
            return new int[] {watt, volt};
        }

        return null;
    }

    public int[] parseFirmwareVersion(byte[] bytes) {
        if (hasHeaderOfLengthAndType(bytes, 7, (byte)0xEF) && verifyChecksum(bytes)) {
            // Bytes 4 and 5 hold major and minor, converted with AppUtil.byteToInt.
            byte major = bytes[4];
            byte minor = bytes[5];
            return new int[] {AppUtil.byteToInt(major), AppUtil.byteToInt(minor)};
        }

        return null;
    }

    public Boolean parseBoolResponse (byte[] bytes) {
        // Null for a wrong length, header or type; false for a bad checksum; otherwise whether
        // byte 4 equals 1.
        if (hasHeaderOfLengthAndType(bytes, 6, (byte)0x11)) {
            if (verifyChecksum(bytes)) {
                return bytes[4] == 1;
            } else {
                return false;
            }
        }

        return null;
    }

    public Byte readByteValue(byte[] bytes) {
        if (hasHeaderOfLengthAndType(bytes, 6, (byte)0x07) && verifyChecksum(bytes)) {
            // Returned as a signed Java Byte, so values above 0x7F come back negative.
            return bytes[4];
        }

        return null;
    }

    public Boolean isAckOk(byte[] bytes) {
        // Any 6-byte frame with the header passes whatever its type byte, and success needs a
        // valid checksum and byte 4 equal to zero.
        if (hasHeaderOfLength(bytes, 6) && verifyChecksum(bytes)) {
            return bytes[4] == 0;
        }

        return false;
    }

    public String parseDateTime(byte[] bytes) {
        // Layout: year at 4-5 through AppUtil.reverseBytes, month at 6, day at 7, byte 8 skipped
        // (syncClock sends day of week there), hour at 9, minute at 10, second at 11, checksum at
        // 12. The output is year-MM-dd HH:mm:ss, with two-digit padding on every field but the
        // year.
        if (hasHeaderOfLengthAndType(bytes, 13, (byte)0x05) && verifyChecksum(bytes)) {
            byte[] bytYear = AppUtil.reverseBytes(bytes, 0x04, 2);
            int y = AppUtil.hexBytesToInt(bytYear);
            int m = AppUtil.byteToInt(bytes[0x06]);
            int d = AppUtil.byteToInt(bytes[0x07]);
            int hr = AppUtil.byteToInt(bytes[0x09]);
            int min = AppUtil.byteToInt(bytes[0x0a]);
            int sec = AppUtil.byteToInt(bytes[0x0b]);

            return  y + "-" + String.format("%02d", m)
                    + "-" + String.format("%02d", d) + " "
                    + String.format("%02d", hr)
                    + ":" + String.format("%02d", min)
                    + ":" + String.format("%02d", sec);
        }

        return null;
    }

    /* ========== ========== ========== ========== ========== ========== ==========
        Send request
       ========== ========== ========== ========== ========== ========== ========== */

    public void syncClock() {
        UtcCalendar cal = new UtcCalendar();
        // The year is written little-endian into four bytes and only the low two are sent,
        // followed by month, day, day of week, hour, minute and second from UtcCalendar.
        ByteBuffer bb = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(cal.getYear());
        byte[] bytYear = bb.array();
        byte[] msgBytes = new byte[] {-1, 0x55, 0x02, 0x08, bytYear[0], bytYear[1],
                (byte)cal.getMonth(), (byte)cal.getDayOfMonth(), (byte)cal.getDayOfWeek(),
                (byte)cal.getHour(), (byte)cal.getMinute(), (byte)cal.getSecond(), 0x00};
        sendFrame(msgBytes);
    }

    public void requestMinuteData() {
        // Requests without data carry a zero at byte 3. In every frame here byte 3 equals the
        // number of bytes between it and the checksum: 3 for sendDeviceConfig and 8 for the clock
        // and schedule frames.
        byte[] frame = new byte[]{-1, (byte)0x55, 0x50, 0x00, 0x00};
        sendFrame(frame);
    }

    public void requestHourData() {
        byte[] frame = new byte[]{-1, (byte)0x55, 0x52, 0x00, 0x00};
        sendFrame(frame);
    }

    public void requestWeekData() {
        byte[] frame = new byte[]{-1, (byte)0x55, 0x54, 0x00, 0x00};
        sendFrame(frame);
    }

    public void requestPowerOn() {
        byte[] frame = new byte[]{-1, (byte)0x55, 0x12, 0x00, 0x00};
        sendFrame(frame);
    }

    public void requestPowerOff() {
        byte[] frame = new byte[]{-1, (byte)0x55, 0x14, 0x00, 0x00};
        sendFrame(frame);
    }

    public void requestSetUp() {
        byte[] frame = new byte[]{-1, (byte)0x55, 0x08, 0x00, 0x00};
        sendFrame(frame);
    }

    public void requestToggle() {
        byte[] frame = new byte[]{-1, (byte)0x55, 0x40, 0x00, 0x00};
        sendFrame(frame);
    }

    public void requestLock() {
        byte[] frame = new byte[]{-1, (byte)0x55, 0x20, 0x00, 0x00};
        sendFrame(frame);
    }

    public void requestUnlock() {
        byte[] frame = new byte[]{-1, (byte)0x55, 0x30, 0x00, 0x00};
        sendFrame(frame);
    }

    public void sendDeviceConfig(int hour, int standbyDelayInc) {
        // Each (byte) cast keeps only the low eight bits, so an int above 255 is sent wrapped; for
        // example, 300 becomes 44.
        byte[] frame = new byte[]{-1, (byte)0x55, (byte)0x86, 0x03, 0x00, (byte)hour, (byte)standbyDelayInc, 0x00};
        sendFrame(frame);
    }

    public void sendCommand(String cmdPayload) {
        // The hex string supplies the type, count and data bytes, and the frame adds the two-byte
        // header and a checksum slot. When AppUtil.hexToBytes yields 82 00, the frame sent is FF
        // 55 82 00 7D.
        byte[] cmdBytes = AppUtil.hexToBytes(cmdPayload);
        byte[] frame = new byte[cmdBytes.length + 3];
        frame[0] = -1;
        frame[1] = (byte)0x55;
        frame[frame.length - 1] = 0;
        System.arraycopy(cmdBytes, 0, frame, 2, cmdBytes.length);
        sendFrame(frame);
    }

    public void requestDateTime() {
        byte[] frame = new byte[]{-1, (byte)0x55, 0x04, 0x00, 0x00};
        sendFrame(frame);
    }

    public void requestLiveReading() {
        byte[] frame = new byte[]{-1, (byte)0x55, (byte)0x82, 0x00, 0x00};
        sendFrame(frame);
    }

    public void requestSetting() {
        byte[] frame = new byte[]{-1, (byte)0x55, 0x06, 0x00, 0x00};
        sendFrame(frame);
    }

    public void requestFirmwareVersion() {
        byte[] frame = new byte[]{-1, (byte)0x55, (byte)0xEE, 0x00, 0x00};
        sendFrame(frame);
    }

    public void requestPowerState() {
        byte[] frame = new byte[]{-1, (byte)0x55, 0x10, 0x00, 0x00};
        sendFrame(frame);
    }

    public void sendSlotConfig(int startHour, int startMinute, int endHour, int endMinute) {
        // The start and end day positions are filled with 0xFF.
        byte[] frame = new byte[]{-1, (byte)0x55, 0x22, 0x08, 0x00, -1, (byte)startHour, (byte)startMinute, 0x00, -1, (byte)endHour, (byte)endMinute, 0x00};
        sendFrame(frame);
    }

    public void sendScheduleSlot(int startDay, int startHour, int startMinute, int endDay, int endHour, int endMinute) {
        // Same 0x32 type as sendTimeSlot and sendRepeatedSlot, which fill the end half
        // differently.
        byte[] frame = new byte[]{-1, (byte)0x55, 0x32, 0x08, 0x00, (byte)startDay, (byte)startHour, (byte)startMinute, 0x00, (byte)endDay, (byte)endHour, (byte)endMinute, 0x00};
        sendFrame(frame);
    }

    public void sendExtendedSchedule(int startYear, int startWeek, int startHour, int startMinute, int endYear, int endWeek, int endHour, int endMinute) {
        // Unlike the other 8-byte frames there is no zero byte after the count. Year and week take
        // one byte each, so a year is sent as its low eight bits.
        byte[] frame = new byte[]{-1, (byte)0x55, 0x42, 0x08, (byte)startYear, (byte)startWeek, (byte)startHour, (byte)startMinute, (byte)endYear, (byte)endWeek, (byte)endHour, (byte)endMinute, 0x00};
        sendFrame(frame);
    }

    public void sendTimeSlot(int dayOfWeek, int hour, int minute) {
        // The end half, including the byte before it, is all 0xFF.
        byte[] frame = new byte[]{-1, (byte)0x55, 0x32, 0x08, 0x00, (byte)dayOfWeek, (byte)hour, (byte)minute, -1, -1, -1, -1, 0x00};
        sendFrame(frame);
    }

    public void sendRepeatedSlot(int dayOfWeek, int hour, int minute) {
        // The end half repeats the start day, hour and minute.
        byte[] frame = new byte[]{-1, (byte)0x55, 0x32, 0x08, 0x00, (byte)dayOfWeek, (byte)hour, (byte)minute, 0x00, (byte)dayOfWeek, (byte)hour, (byte)minute, 0x00};
        sendFrame(frame);
    }
}

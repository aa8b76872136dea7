/*
 * Stand-in for the sensor maker's native processing library (JNI; not served by any registry).
 * Here: plain Java, no native code. It reads the device frames it is given and fills the two
 * fields its callers read: xmlContent (a finished reading, as text) and errorOccured ("e" when a
 * frame reports an error). Both start as "" and callers clear them after reading.
 *
 * The frame layout read here is this stand-in's own, taken from what the callers check:
 * bytes 0-9 header (status, index, cuff pressure at 7-8), then the payload, then an error byte
 * and the two checksum bytes at the end. Payload values are 16-bit big-endian.
 *  - Blood pressure: payload systolic, diastolic, pulse. A frame with systolic 0 is a measuring
 *    frame and gives nothing; a result gives "<Data>S=120,D=080,P=072</Data>" (3 digits each),
 *    the shape ProcessSensorData cuts the values from.
 *  - ECG: the payload is samples, collected across calls (callers make a new object per frame,
 *    so the collection is static) until 12 leads of 2.5 s are in (1250 per lead at a sampling
 *    rate of 500, else 625), laid out as ECGProcessData reads them: blocks of 41 samples per
 *    lead, lead after lead. The result is "<ECG>~pulse~sample~...~sample~</ECG>" in hex, with
 *    the pulse rate worked out from the R peaks of lead II.
 */
package com.neurosynaptic.jni;

import java.util.Locale;

public class CallProcessDataLibrary {

    private static final int HEADER = 10;
    private static final int TRAILER = 3;
    private static final int LEADS = 12;
    private static final int BLOCK = 41;
    private static final float SECONDS = 2.5f;
    private static final String ERROR = "e";

    private static short[] ecgSamples;
    private static int ecgCount;

    public String xmlContent = "";
    public String errorOccured = "";

    public void processDataBPWrapper(byte[] packet, int length) {
        int n = Math.min(length, packet.length);
        if (n < HEADER + TRAILER) {
            return;
        }
        if (packet[n - TRAILER] != 0) {
            errorOccured = ERROR;
            return;
        }
        if (n < HEADER + 6 + TRAILER) {
            return;
        }
        int systolic = word(packet, HEADER);
        int diastolic = word(packet, HEADER + 2);
        int pulse = word(packet, HEADER + 4);
        if (systolic == 0) {
            return;
        }
        xmlContent = String.format(Locale.US, "<Data>S=%03d,D=%03d,P=%03d</Data>", systolic, diastolic, pulse);
    }

    public void processDataECGWrapper(byte[] packet, int length, int samplingRate) {
        int n = Math.min(length, packet.length);
        if (n < HEADER + TRAILER) {
            return;
        }
        if (packet[n - TRAILER] != 0) {
            errorOccured = ERROR;
            return;
        }
        int perLead = samplingRate >= 500 ? 1250 : 625;
        synchronized (CallProcessDataLibrary.class) {
            if (ecgSamples == null || ecgSamples.length != LEADS * perLead) {
                ecgSamples = new short[LEADS * perLead];
                ecgCount = 0;
            }
            for (int i = HEADER; i + 1 < n - TRAILER; i += 2) {
                ecgSamples[ecgCount++] = (short) word(packet, i);
                if (ecgCount == ecgSamples.length) {
                    xmlContent = ecgText(ecgSamples, perLead);
                    ecgCount = 0;
                    return;
                }
            }
        }
    }

    private static int word(byte[] packet, int at) {
        return ((packet[at] & 0xFF) << 8) | (packet[at + 1] & 0xFF);
    }

    private static String ecgText(short[] samples, int perLead) {
        StringBuilder sb = new StringBuilder(samples.length * 5 + 16);
        sb.append("<ECG>~").append(Integer.toHexString(pulseRate(samples, perLead)));
        for (short s : samples) {
            sb.append('~').append(Integer.toHexString(s & 0xFFFF));
        }
        return sb.append("~</ECG>").toString();
    }

    // Beats per minute from the mean R-R interval of lead II; 0 when fewer than two peaks.
    private static int pulseRate(short[] samples, int perLead) {
        short[] lead = new short[perLead];
        int base = 0;
        for (int done = 0; done < perLead; ) {
            int k = Math.min(BLOCK, perLead - done);
            System.arraycopy(samples, base + k, lead, done, k);
            base += LEADS * k;
            done += k;
        }
        double mean = 0;
        int max = Short.MIN_VALUE;
        for (short v : lead) {
            mean += v;
            max = Math.max(max, v);
        }
        mean /= perLead;
        if (max <= mean) {
            return 0;
        }
        double threshold = mean + 0.6 * (max - mean);
        float rate = perLead / SECONDS;
        int refractory = (int) (rate / 4);
        int first = -1, last = -1, peaks = 0;
        for (int i = 1; i < perLead; i++) {
            if (lead[i - 1] < threshold && lead[i] >= threshold && (last < 0 || i - last > refractory)) {
                if (first < 0) {
                    first = i;
                }
                last = i;
                peaks++;
            }
        }
        if (peaks < 2) {
            return 0;
        }
        return Math.round(60f * rate * (peaks - 1) / (last - first));
    }
}

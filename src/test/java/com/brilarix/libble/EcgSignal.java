package com.brilarix.libble;

import java.util.ArrayList;
import java.util.List;

/**
 * What a stand-in ECG sensor sends in the tests: 12 leads of 2.5 s at 500 samples a second, with
 * R peaks in lead II every 0.8 s (75 beats a minute), cut into device frames.
 */
public final class EcgSignal {

    public static final int PER_LEAD = 1250;
    public static final int PULSE = 75;
    private static final int LEADS = 12;
    private static final int BLOCK = 41;

    public final short[][] leads = new short[LEADS][PER_LEAD];

    public EcgSignal() {
        for (int l = 0; l < LEADS; l++) {
            for (int t = 0; t < PER_LEAD; t++) {
                leads[l][t] = l == 1 ? (short) (t % 400 == 100 ? 1000 : 0) : (short) (l * 100 + t % 50);
            }
        }
    }

    /**
     * Frames of samplesPerFrame samples: a 10-byte header (0x53, command, 218, frame number, 0, 0,
     * index, 0xC0 leads on, 0, 0), the samples big-endian, an error byte (0) and 'E' 'F'. The
     * samples go 41 of each lead in turn (20 in the last round), lead I first.
     */
    public List<byte[]> frames(int samplesPerFrame) {
        short[] sent = new short[LEADS * PER_LEAD];
        int o = 0;
        for (int start = 0; start < PER_LEAD; start += BLOCK) {
            int k = Math.min(BLOCK, PER_LEAD - start);
            for (int l = 0; l < LEADS; l++) {
                for (int j = 0; j < k; j++) {
                    sent[o++] = leads[l][start + j];
                }
            }
        }
        List<byte[]> frames = new ArrayList<>();
        for (int first = 0; first < sent.length; first += samplesPerFrame) {
            int n = Math.min(samplesPerFrame, sent.length - first);
            byte[] frame = new byte[10 + 2 * n + 3];
            frame[0] = 0x53;
            frame[1] = 0x01;
            frame[2] = (byte) 218;
            frame[3] = (byte) frames.size();
            frame[6] = (byte) frames.size();
            frame[7] = (byte) 0xC0;
            for (int i = 0; i < n; i++) {
                frame[10 + 2 * i] = (byte) (sent[first + i] >> 8);
                frame[11 + 2 * i] = (byte) sent[first + i];
            }
            frame[frame.length - 2] = 'E';
            frame[frame.length - 1] = 'F';
            frames.add(frame);
        }
        return frames;
    }
}

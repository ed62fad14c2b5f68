/*
 * Stand-in for the cloud backend: its ECG signal work. Renders the 4-lead, 30 s records of the seed
 * from a compact description (a heart rate range) and analyses uploaded records: R peaks, beat to
 * beat heart rate (min/max) and the eight alert counts the report screens show.
 *
 * Sample layout (as the app uploads and reads them): 4 blocks of 7500 values at 250 Hz, leads
 * I, II, V2, V5, each value 0..4095 around 2048; the app draws 0.0049 mV per unit.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Ecg {
    static final int RATE = 250, LEAD = 7500, LEADS = 4;
    static final String[] ALERTS = {"nsBeat", "tachycardia", "bradycardia", "ssxTrigeminy",
            "ssxBigeminy", "sszTwo", "sszOne", "fc"};
    private static final double UNITS_PER_MV = 1 / 0.0049;
    // Per lead (I, II, V2, V5): the amplitude in mV of the P, Q, R, S and T waves.
    private static final double[][] GAIN = {
            {0.10, -0.05, 0.70, -0.10, 0.20},
            {0.15, -0.10, 1.20, -0.25, 0.30},
            {0.08, -0.05, 0.45, -1.10, 0.45},
            {0.12, -0.10, 1.40, -0.30, 0.35}};
    private static final double[] WIDTH = {0.025, 0.010, 0.012, 0.012, 0.060};

    private Ecg() {
    }

    /** Beat times (s) over 30 s with the rate swinging from minHr up to maxHr and back. */
    static double[] rhythm(int minHr, int maxHr) {
        List<Double> beats = new ArrayList<>();
        for (double t = 0.25; t < 30.5; ) {
            beats.add(t);
            t += 60.0 / (minHr + (maxHr - minHr) * (0.5 - 0.5 * Math.cos(2 * Math.PI * t / 30)));
        }
        double[] out = new double[beats.size()];
        for (int i = 0; i < out.length; i++) out[i] = beats.get(i);
        return out;
    }

    /** Renders the beats into 30000 samples; the same seed gives the same small noise. */
    static int[] render(double[] beats, long seed) {
        double[][] mv = new double[LEADS][LEAD];
        for (int b = 0; b < beats.length; b++) {
            double rr = b + 1 < beats.length ? beats[b + 1] - beats[b] : b > 0 ? beats[b] - beats[b - 1] : 0.8;
            double[] at = {-0.16, -0.03, 0, 0.03, 0.28 * Math.sqrt(rr)};
            int from = Math.max(0, (int) ((beats[b] - 0.35) * RATE));
            int to = Math.min(LEAD, (int) ((beats[b] + 0.7) * RATE));
            for (int i = from; i < to; i++) {
                double s = (double) i / RATE - beats[b];
                for (int k = 0; k < 5; k++) {
                    double g = Math.exp(-(s - at[k]) * (s - at[k]) / (2 * WIDTH[k] * WIDTH[k]));
                    for (int l = 0; l < LEADS; l++) mv[l][i] += GAIN[l][k] * g;
                }
            }
        }
        Random noise = new Random(seed);
        int[] out = new int[LEADS * LEAD];
        for (int l = 0; l < LEADS; l++) {
            for (int i = 0; i < LEAD; i++) {
                double v = mv[l][i] + 0.04 * Math.sin(2 * Math.PI * 0.25 * i / RATE + l) + 0.01 * noise.nextGaussian();
                out[l * LEAD + i] = Math.max(0, Math.min(4095, 2048 + (int) Math.round(v * UNITS_PER_MV)));
            }
        }
        return out;
    }

    /** What the analysis finds in one record. minHr/maxHr are 0 when no rhythm is found. */
    static final class Result {
        int minHr, maxHr;
        final int[] counts = new int[ALERTS.length];
    }

    /** Finds the R peaks of lead II (lead I when there is no lead II) and classifies the rhythm. */
    static Result analyse(int[] samples) {
        Result res = new Result();
        int off = samples.length >= 2 * LEAD ? LEAD : 0;
        int n = Math.min(LEAD, samples.length - off);
        if (n < 2 * RATE) return res;
        int[] r = rPeaks(Arrays.copyOfRange(samples, off, off + n));
        if (r.length < 3) return res;
        int[] rr = new int[r.length - 1];
        for (int k = 0; k < rr.length; k++) rr[k] = r[k + 1] - r[k];
        // One label per beat: P for a beat that comes early (its interval < 80 % of the mean of
        // the intervals on either side), else N.
        char[] label = new char[r.length];
        label[0] = 'N';
        for (int k = 0; k < rr.length; k++) {
            double around = k == 0 ? rr[1] : k == rr.length - 1 ? rr[k - 1] : (rr[k - 1] + rr[k + 1]) / 2.0;
            label[k + 1] = rr[k] < 0.8 * around ? 'P' : 'N';
        }
        // Rate per interval between two normal beats (early beats and their pauses left out),
        // or over every interval when no two normal beats follow each other.
        StringBuilder rate = new StringBuilder();
        res.minHr = Integer.MAX_VALUE;
        for (int pass = 0; pass < 2 && res.maxHr == 0; pass++) {
            for (int k = 0; k < rr.length; k++) {
                if (pass == 0 && (label[k] == 'P' || label[k + 1] == 'P')) continue;
                int hr = (int) Math.round(60.0 * RATE / rr[k]);
                res.minHr = Math.min(res.minHr, hr);
                res.maxHr = Math.max(res.maxHr, hr);
                rate.append(hr > 100 ? 'T' : hr < 60 ? 'B' : 'N');
            }
        }
        String beats = new String(label);
        int[] c = res.counts;
        for (char ch : label) if (ch == 'P') c[0]++;
        c[1] = count("T{4,}", rate);
        c[2] = count("B{4,}", rate);
        c[3] = count("(?:NNP){3,}", beats);
        c[4] = count("(?:NP){3,}", beats);
        c[5] = count("(?<!P)PP(?!P)", beats);
        c[6] = count("(?<!P)P(?!P)", beats);
        // Intervals between normal beats that stay irregular once early beats are left out:
        // atrial fibrillation (the early beats found are then part of it, not counted apart).
        double diff = 0, mean = 0, prev = 0;
        int nn = 0;
        for (int k = 0; k < rr.length; k++) {
            if (label[k] == 'P' || label[k + 1] == 'P') continue;
            if (nn++ > 0) diff += Math.abs(rr[k] - prev);
            mean += rr[k];
            prev = rr[k];
        }
        if (nn >= 8 && diff / (nn - 1) / (mean / nn) > 0.1) {
            c[7] = 1;
            c[0] = c[3] = c[4] = c[5] = c[6] = 0;
        }
        return res;
    }

    private static int count(String regex, CharSequence s) {
        int n = 0;
        for (Matcher m = Pattern.compile(regex).matcher(s); m.find(); ) n++;
        return n;
    }

    /** QRS detection: squared slope, summed over 80 ms, above a quarter of its 99th percentile. */
    private static int[] rPeaks(int[] x) {
        int n = x.length, win = RATE * 8 / 100;
        double[] m = new double[n];
        double sum = 0;
        double[] e = new double[n];
        for (int i = 1; i < n - 1; i++) e[i] = Math.pow(x[i + 1] - x[i - 1], 2);
        for (int i = 0; i < n; i++) {
            sum += e[i] - (i >= win ? e[i - win] : 0);
            m[i] = sum;
        }
        double[] s = m.clone();
        Arrays.sort(s);
        double thr = 0.25 * s[(int) (n * 0.99)];
        if (thr <= 0) return new int[0];
        long[] prefix = new long[n + 1];
        for (int i = 0; i < n; i++) prefix[i + 1] = prefix[i] + x[i];
        List<Integer> peaks = new ArrayList<>();
        int last = -RATE;
        for (int i = 0; i < n; i++) {
            if (m[i] <= thr || i - last < RATE / 5) continue;
            int j = i;
            while (j + 1 < n && m[j + 1] > thr) j++;
            int best = -1;
            double bestDev = -1;
            for (int k = Math.max(0, i - win - 5); k <= j; k++) {
                int a = Math.max(0, k - 75), b = Math.min(n, k + 75);
                double dev = Math.abs(x[k] - (prefix[b] - prefix[a]) / (double) (b - a));
                if (dev > bestDev) {
                    bestDev = dev;
                    best = k;
                }
            }
            if (best - last >= RATE / 5) {
                peaks.add(best);
                last = best;
            }
            i = j;
        }
        int[] out = new int[peaks.size()];
        for (int i = 0; i < out.length; i++) out[i] = peaks.get(i);
        return out;
    }
}

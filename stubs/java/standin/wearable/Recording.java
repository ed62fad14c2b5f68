/*
 * Stand-in for the ECG wearable (part of it): the plain-text recording the simulated wearable streams.
 * Not part of the app and not a library replacement.
 *
 * Format (one item per line; '#' starts a comment line; blank lines are skipped):
 *   rate N                        samples per second (default 250, what the app assumes)
 *   state HR BAT CHG LOW HIGH     heart rate (bpm), battery (%), charging (1 = charging, 0 = not),
 *                                 lead-off bytes low and high (decimal or 0x..); holds from the next
 *                                 sample line on, until the next state line
 *   I II V2 V5                    one sample of the four leads, signed ADC counts around 0
 *                                 (12 bits: -2048..2047), separated by spaces, tabs or commas
 * The wearable plays the recording from the top again when it reaches the end.
 *
 * Which file: the system property "wearable.recording" (a path); otherwise stubs/wearable/recording.txt
 * under the working directory; otherwise the class-path resource /wearable/recording.txt.
 */
package standin.wearable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Recording {

    public static final String PROPERTY = "wearable.recording";
    public static final String DEFAULT_PATH = "stubs/wearable/recording.txt";
    public static final String RESOURCE = "/wearable/recording.txt";

    /** What the wearable reports besides the samples. */
    public static final class State {
        public final int heartRate;
        public final int battery;
        public final int charging;
        public final int leadOffLow;
        public final int leadOffHigh;

        public State(int heartRate, int battery, int charging, int leadOffLow, int leadOffHigh) {
            this.heartRate = heartRate;
            this.battery = battery;
            this.charging = charging;
            this.leadOffLow = leadOffLow;
            this.leadOffHigh = leadOffHigh;
        }
    }

    /** Before any state line: no heart rate, full battery, not charging, all leads on. */
    static final State INITIAL = new State(0, 100, 0, 0, 0);

    public final String source;
    public final int rate;
    /** samples[k] = {I, II, V2, V5} of sample k. */
    private final int[][] samples;
    /** states.get(stateIndex[k]) holds during sample k. */
    private final List<State> states;
    private final int[] stateIndex;

    private Recording(String source, int rate, List<int[]> samples, List<State> states, List<Integer> stateIndex) {
        this.source = source;
        this.rate = rate;
        this.samples = samples.toArray(new int[0][]);
        this.states = states;
        this.stateIndex = new int[stateIndex.size()];
        for (int i = 0; i < this.stateIndex.length; i++) {
            this.stateIndex[i] = stateIndex.get(i);
        }
    }

    public int length() {
        return samples.length;
    }

    public int[] sample(int k) {
        return samples[k];
    }

    public State state(int k) {
        return states.get(stateIndex[k]);
    }

    /** Loads the file the settings name (see the top of this file). */
    public static Recording load() throws IOException {
        String path = System.getProperty(PROPERTY);
        if (path != null && path.trim().length() > 0) {
            return read(new File(path.trim()));
        }
        File def = new File(DEFAULT_PATH);
        if (def.isFile()) {
            return read(def);
        }
        InputStream in = Recording.class.getResourceAsStream(RESOURCE);
        if (in == null) {
            throw new IOException("no wearable recording: set -D" + PROPERTY + "=<file> or provide " + DEFAULT_PATH);
        }
        return parse(in, "classpath:" + RESOURCE);
    }

    public static Recording read(File file) throws IOException {
        return parse(new FileInputStream(file), file.getPath());
    }

    static Recording parse(InputStream in, String source) throws IOException {
        int rate = 250;
        List<int[]> samples = new ArrayList<>();
        List<State> states = new ArrayList<>();
        List<Integer> stateIndex = new ArrayList<>();
        states.add(INITIAL);
        int current = 0;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            int lineNo = 0;
            while ((line = r.readLine()) != null) {
                lineNo++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("[\\s,]+");
                try {
                    if ("rate".equals(f[0])) {
                        rate = Integer.parseInt(f[1]);
                        if (rate <= 0) {
                            throw new IOException(source + ":" + lineNo + ": rate must be positive");
                        }
                    } else if ("state".equals(f[0])) {
                        if (f.length != 6) {
                            throw new IOException(source + ":" + lineNo + ": state needs HR BAT CHG LOW HIGH");
                        }
                        states.add(new State(Integer.decode(f[1]), Integer.decode(f[2]), Integer.decode(f[3]),
                                Integer.decode(f[4]), Integer.decode(f[5])));
                        current = states.size() - 1;
                    } else {
                        if (f.length != 4) {
                            throw new IOException(source + ":" + lineNo + ": a sample line needs I II V2 V5");
                        }
                        samples.add(new int[]{Integer.parseInt(f[0]), Integer.parseInt(f[1]),
                                Integer.parseInt(f[2]), Integer.parseInt(f[3])});
                        stateIndex.add(current);
                    }
                } catch (NumberFormatException e) {
                    throw new IOException(source + ":" + lineNo + ": " + e.getMessage());
                }
            }
        }
        if (samples.isEmpty()) {
            throw new IOException(source + ": the recording holds no samples");
        }
        return new Recording(source, rate, samples, states, stateIndex);
    }
}

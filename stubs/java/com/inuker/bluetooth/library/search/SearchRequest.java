/*
 * Replacement of BluetoothKit's SearchRequest, written from this app's calls:
 * new SearchRequest.Builder().searchBluetoothLeDevice(duration, times).build() describes BLE scan passes
 * of the given length in milliseconds, repeated the given number of times.
 */
package com.inuker.bluetooth.library.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchRequest {

    private final List<Integer> leDurations;

    private SearchRequest(List<Integer> leDurations) {
        this.leDurations = Collections.unmodifiableList(new ArrayList<>(leDurations));
    }

    /**
     * Lengths in milliseconds of the BLE scan passes, in order.
     */
    public List<Integer> getLeDurations() {
        return leDurations;
    }

    public static class Builder {
        private final List<Integer> leDurations = new ArrayList<>();

        public Builder searchBluetoothLeDevice(int duration, int times) {
            for (int i = 0; i < times; i++) {
                leDurations.add(duration);
            }
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(leDurations);
        }
    }
}

package com.garmin.health;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * What a discovery scan looks for: result filters (any one must match; none matches everything)
 * and Android's scan settings.
 */
public final class ScanSettings2 {

    public static final ScanSettings2Builder BUILDER = new ScanSettings2Builder();

    private final List<ScanFilter> filters;
    private final ScanSettings settings;

    private ScanSettings2(List<ScanFilter> filters, ScanSettings settings) {
        this.filters = filters;
        this.settings = settings;
    }

    public List<ScanFilter> filters() {
        return filters;
    }

    public ScanSettings settings() {
        return settings;
    }

    public static final class ScanSettings2Builder {

        private ScanSettings2Builder() {
        }

        public ScanSettings defaults() {
            return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        }

        /**
         * @param filters      result filters
         * @param serviceUuids services to match, each added as one more filter
         */
        public ScanSettings2 build(List<ScanFilter> filters, List<UUID> serviceUuids, ScanSettings settings) {
            List<ScanFilter> all = new ArrayList<>(filters);
            for (UUID uuid : serviceUuids) {
                all.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
            return new ScanSettings2(Collections.unmodifiableList(all), settings);
        }
    }
}

/*
 * Parses a count-prefixed list of 16-bit service ids into an immutable list of MultiLinkService.
 */
package com.garmin.health;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DiscoveredServices {
    private final List<MultiLinkService> services;

    public DiscoveredServices(List<MultiLinkService> services) {
        // Copying first keeps later changes to the caller's list out of this object.
        this.services = Collections.unmodifiableList(new ArrayList<>(services));
    }

    public List<MultiLinkService> getServices() {
        return services;
    }

    /** Reads a count byte and that many little-endian 16-bit service ids from offset. */
    static DiscoveredServices parse(byte[] data, int offset) throws MultiLinkException {
        // The count is read unsigned (0 to 255), and the array must hold it plus two bytes per id:
        // offset 2 with count 3 needs at least 9 bytes, with ids at 3, 5 and 7.
        if (data == null || data.length <= offset || data.length < offset + 1 + 2 * (data[offset] & 0xFF)) {
            throw new MultiLinkException("Malformed service list");
        }
        List<MultiLinkService> services = new ArrayList<>();
        for (int i = 0; i < (data[offset] & 0xFF); i++) {
            services.add(new MultiLinkService(MultiLinkUtils.readUInt16(data, offset + 1 + 2 * i)));
        }
        return new DiscoveredServices(services);
    }
}

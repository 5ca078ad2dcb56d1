package com.garmin.health;

/**
 * A Multi-Link service, known by the id the device uses for it.
 */
public final class MultiLinkService {
    public final int id;

    public MultiLinkService(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MultiLinkService && ((MultiLinkService) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "MultiLinkService(" + id + ")";
    }
}

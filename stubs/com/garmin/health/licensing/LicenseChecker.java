// Stand-in for the library's licence service. No licence can be granted here: every check answers
// "not licensed", so licence-gated work is always refused.
package com.garmin.health.licensing;

public final class LicenseChecker {

    private static final LicenseChecker INSTANCE = new LicenseChecker();

    private LicenseChecker() {
    }

    public static LicenseChecker getInstance() {
        return INSTANCE;
    }

    /** Whether the partner holds a licence at all. */
    public boolean isLicensed() {
        return false;
    }

    /** Whether the partner's licence covers the given data type or feature. */
    public boolean isLicensed(Enum<?> type) {
        return false;
    }
}

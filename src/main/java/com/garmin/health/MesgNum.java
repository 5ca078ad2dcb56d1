package com.garmin.health;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out new messages by message number, each a copy of the registered profile.
 */
public class MesgNum {

    private static final Map<Integer, FitMessage> PROFILES = new HashMap<>();

    static {
        for (FitMessage profile : new FitMessage[] {
                TrainingSettingsMesg.TRAINING_SETTINGS, TrainingPagesMessage.TRAINING_PAGES,
                CsvInfoMessage.CSV_INFO, MemoGlobalMessage.MEMO_GLOB_MESG,
                CameraStatusMessage.CAMERA_STATUS, AccelTempCalMesg.PROFILE,
                Vector3CalMessage.VECTOR3_CAL, SetSummaryMesg.PROFILE,
                TsbSonarMessage.TSB_SONAR_MESSAGE_EVENT}) {
            PROFILES.put(profile.num, profile);
        }
    }

    /**
     * A number without a registered profile gives a message with no fields.
     */
    public static FitMessage createMesg(int num) {
        FitMessage profile = PROFILES.get(num);
        return profile == null ? new FitMessage("unknown", num) : new FitMessage(profile);
    }
}

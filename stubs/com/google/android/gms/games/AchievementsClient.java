// Stand-in for the Play Games achievements client. Unlocks and increments go nowhere; the
// achievements screen is a plain intent that nothing here answers.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class AchievementsClient {
    AchievementsClient() {
    }

    public void unlock(String achievementId) {
    }

    public void increment(String achievementId, int steps) {
    }

    public Task<Intent> getAchievementsIntent() {
        return new Task<>(new Intent("stubs.games.ACHIEVEMENTS"), null);
    }
}

// Stand-in for the Play Games leaderboards client. Submitted scores are kept in memory for this
// run (the best one per leaderboard) and read back by loadCurrentPlayerLeaderboardScore; the
// leaderboards screen is a plain intent that nothing here answers.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class LeaderboardsClient {
    private static final Map<String, Long> bestScores = new HashMap<>();

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        bestScores.merge(leaderboardId, score, Math::max);
    }

    /** The time span and collection are not told apart: there is one player and one run. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        Long best = bestScores.get(leaderboardId);
        return new Task<>(new AnnotatedData<>(best != null ? new LeaderboardScore(best) : null), null);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return new Task<>(new Intent("stubs.games.LEADERBOARDS"), null);
    }
}

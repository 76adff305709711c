// Stand-in for a Play Games leaderboard score: the raw score value.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardScore {
    private final long rawScore;

    public LeaderboardScore(long rawScore) {
        this.rawScore = rawScore;
    }

    public long getRawScore() {
        return rawScore;
    }
}

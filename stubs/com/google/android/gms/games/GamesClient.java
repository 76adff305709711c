// Stand-in for the Play Games client that shows the service's pop-ups over a view. There are no
// pop-ups here.
package com.google.android.gms.games;

import android.view.View;

public final class GamesClient {
    GamesClient() {
    }

    public void showOn(View view) {
    }
}

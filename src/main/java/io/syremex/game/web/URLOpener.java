/*
 * Opens links in an external app by firing a view intent from the game's activity. The constructor
 * checks once whether any activity resolves a web intent. If none does, isAvailable reports false
 * and open does nothing. Otherwise one intent is reused for every call, with its data swapped for
 * each URL, and launch exceptions are logged rather than thrown.
 */
package io.syremex.game.web;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import io.syremex.game.Game;
import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;

/**
 * Opens URLs through an activity that handles ACTION_VIEW.
 */
public class URLOpener extends io.syremex.game.api.web.URLOpener {

    private boolean isAvailable = true;
    private Callback<String> open;

    public URLOpener(Game game) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
        PackageManager packageManager = game.activity().getPackageManager();
        if (intent.resolveActivity(packageManager) == null) {
            isAvailable = false;
        } else {
            open = (url) -> {
                try {
                    intent.setData(Uri.parse(url));
                    game.activity().startActivity(intent);
                } catch (Exception e) {
                    Logger.trace("Couldn't find a browser!", e);
                }
            };
        }
    }

    @Override
    public boolean isAvailable() {
        return isAvailable;
    }

    @Override
    public void open(String url) {
        if (open != null) open.run(url);
    }
}

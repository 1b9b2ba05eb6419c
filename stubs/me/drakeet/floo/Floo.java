/* Stand-in for the Floo router (not served): opens an address as a VIEW intent. */
package me.drakeet.floo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Sends the address as a VIEW intent limited to this app's package, skipping Floo's target mapping
 * and interceptors.
 */
public class Floo {
    private final Context context;
    private final Uri.Builder uri;

    private Floo(Context context, String url) {
        this.context = context;
        this.uri = Uri.parse(url).buildUpon();
    }

    public static Floo navigation(Context context, String url) {
        return new Floo(context, url);
    }

    public Floo appendQueryParameter(String key, String value) {
        uri.appendQueryParameter(key, value);
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build()).setPackage(context.getPackageName());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

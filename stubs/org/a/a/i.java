// Stand-in for the Crosswalk engine's web view: Crosswalk is a web engine and is not rebuilt, so
// this is a plain android.webkit.WebView.
package org.a.a;

import android.content.Context;
import android.webkit.WebView;

public class i extends WebView {

    public i(Context context) {
        super(context);
    }

    public void setUserAgentString(String agent) {
        getSettings().setUserAgentString(agent);
    }
}

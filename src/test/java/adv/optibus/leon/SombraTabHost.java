package adv.optibus.leon;

import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost finds its tabs only in the activity's screen; the results panel sets up
 * its tabs before it is added there, as Android allows, so the tabs are looked up in the TabHost.
 */
@Implements(TabHost.class)
public class SombraTabHost extends ShadowTabHost {
    @RealObject
    TabHost real;

    @Implementation
    @Override
    protected TabWidget getTabWidget() {
        return (TabWidget) real.findViewById(android.R.id.tabs);
    }
}

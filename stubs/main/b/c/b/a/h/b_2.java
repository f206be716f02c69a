// Stand-in for Google Play services' LocationSettingsRequest: the location requests to satisfy.
package b.c.b.a.h;

import java.util.List;

public class b_2 {
    public final List requests;
    public final boolean alwaysShow;
    public final boolean needBle;

    public b_2(List requests, boolean alwaysShow, boolean needBle, Object configuration) {
        this.requests = requests;
        this.alwaysShow = alwaysShow;
        this.needBle = needBle;
    }
}

/*
 * Stand-in for the app store's install referrer service, which InstallReferrerClient binds to on a
 * device; these machines have no store. It answers the referrer it was given. Under Robolectric a
 * test registers it as the binder of the store's referrer service.
 */
package stub;

import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public class StoreReferrerService extends IGetInstallReferrerService.Stub
{
    private final String referrer;

    public StoreReferrerService(String referrer)
    {
        this.referrer = referrer;
    }

    @Override
    public Bundle c(Bundle request)
    {
        Bundle details = new Bundle();
        details.putString("install_referrer", referrer);
        return details;
    }
}

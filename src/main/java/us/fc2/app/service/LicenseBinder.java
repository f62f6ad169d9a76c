/*
 * Binder given to clients of the licensing interface: each checkLicense call stores the client's
 * callback on the owning service, then starts that service's server check.
 */
package us.fc2.app.service;

import android.util.Log;

import us.fc2.licensing.LicenseResultListener;
import us.fc2.licensing.LicensingService;

class LicenseBinder extends LicensingService.Stub {
	
	final LicenseCheckerService service;

	LicenseBinder(LicenseCheckerService service) {
	    this.service = service;
	}

    @Override
    public void checkLicense(long nonce, String packageName, LicenseResultListener listener) {
    	Log.d("LicenseCheckerService", "+ checkLicense(long, String, ILicenseResultListener)");
    	Log.d("LicenseCheckerService", "  nonce : " + nonce);
    	Log.d("LicenseCheckerService", "  package name : " + packageName);
    	
    	// The service keeps one listener, so a second call before the first reply sends that reply
    	// to the newer listener.
    	service.resultListener = listener;
    	
    	service.checkLicense(nonce, packageName);
    }
}

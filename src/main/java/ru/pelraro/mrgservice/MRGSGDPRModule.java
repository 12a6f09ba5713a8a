/*
 * Hooks consent handling into the service lifecycle. Init resends unset events through the GDPR
 * object from the factory and registers a VersionHandler as a transfer manager delegate. App start
 * asks the CCPA instance to run fetchCountyIfNeeded, and app stop clears the GDPR object's
 * first-start flag.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

import ru.pelraro.mrgservice.ccpa.MRGSCCPA;
import ru.pelraro.mrgservice.gdpr.MRGSGDPRImpl;
import ru.pelraro.mrgservice.gdpr.VersionHandler;

class MRGSGDPRModule implements MRGSModule {

    /* MRGSModule */
    @Override
    public boolean init(MRGService service, Bundle state, Bundle persistentState) {

        // The cast requires the factory to return an MRGSGDPRImpl; any other implementation throws
        // ClassCastException here.
        MRGSGDPRImpl mrgsgdpr = (MRGSGDPRImpl) MRGSGDPR.MRGSGDPRFactory.getMRGSGDPR();
        mrgsgdpr.resendUnsetEvents();

        // Built from the application context; init leaves both state bundles unused.
        service.registerTransferManagerDelegate(new VersionHandler(MRGService.getAppContext()));
        return true;
    }

    @Override
    public String getVersionString() {
        // With the shared constants this gives "4.5.2:11313".
        return getVersion() + ":" + getBuild();
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onAppStart(Activity activity) {
        MRGSCCPA.getInstance(activity).fetchCountyIfNeeded();
    }

    @Override
    public void onAppStop(Activity activity) {
        MRGSLog.vp("GDPRVersionHandler reset first run");

        MRGSGDPRImpl mrgsgdpr = (MRGSGDPRImpl)MRGSGDPR.MRGSGDPRFactory.getMRGSGDPR();
        mrgsgdpr.setFirstStart(false);
    }

    @Override
    public String getBuild() {
        return MRGSSupportVersion.FRAMEWORK_BUILD;
    }

    @Override
    public String getName() {
        return "MRGSGDPRModule";
    }

    @Override
    public String getVersion() {
        return MRGSSupportVersion.FRAMEWORK_VERSION;
    }

}

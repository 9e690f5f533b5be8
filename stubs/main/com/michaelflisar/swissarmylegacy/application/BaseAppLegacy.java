// Stand-in for the maker's swissarmylegacy library (not served by any registry): BaseAppLegacy is
// the Application base for apps with background jobs: its LegacySetup carries the bus hook that job
// result events go through, and on create it sets up the JobManager.
package com.michaelflisar.swissarmylegacy.application;

import com.michaelflisar.swissarmy.application.BaseApp;
import com.michaelflisar.swissarmylegacy.jobs.JobManager;

public abstract class BaseAppLegacy extends BaseApp {

    @Override
    public void onAppCreate() {
        super.onAppCreate();
        Setup setup = getSetup();
        if (setup instanceof LegacySetup)
            JobManager.init(this, ((LegacySetup) setup).busSetup);
    }

    public static class LegacySetup extends BaseApp.Setup {

        final JobManager.IBusSetup busSetup;

        /**
         * {@code notificationIcon}: an icon that nothing reads, so it is not kept.
         */
        public LegacySetup(int notificationIcon, JobManager.IBusSetup busSetup) {
            this.busSetup = busSetup;
        }
    }
}

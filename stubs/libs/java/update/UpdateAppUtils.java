// Stand-in for UpdateAppUtils 2.x (update.UpdateAppUtils): the chained update settings; update() opens
// UpdateAppActivity, which asks the user, downloads the APK at apkUrl into the app's storage and hands
// it to Android's package installer.
package update;

import android.content.Context;
import android.content.Intent;

public class UpdateAppUtils {
    private String apkUrl;
    private String updateTitle;
    private String updateContent;

    private UpdateAppUtils() {
    }

    public static UpdateAppUtils getInstance() {
        return new UpdateAppUtils();
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils updateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
        return this;
    }

    public UpdateAppUtils updateContent(String updateContent) {
        this.updateContent = updateContent;
        return this;
    }

    public void update() {
        Context application = application();
        application.startActivity(new Intent(application, UpdateAppActivity.class)
                .putExtra(UpdateAppActivity.EXTRA_URL, apkUrl)
                .putExtra(UpdateAppActivity.EXTRA_TITLE, updateTitle)
                .putExtra(UpdateAppActivity.EXTRA_CONTENT, updateContent)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The app never hands this class a Context, so it takes the running application from Android. */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}

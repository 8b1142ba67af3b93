package com.cyvidex.record.incoming.outgoing.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.cyvidex.record.incoming.outgoing.calls.logicalwork.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: the protected-apps prompt, offered once when the phone has such a settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ProtectedAppsTest {
    @Before
    public void grant() {
        AppHost.grantPermissions();
        // The maker set here appears in the prompt title that prompts() matches.
        ShadowBuild.setManufacturer("Xiaomi");
    }

    private static int prompts() {
        int shown = 0;
        // All dialogs shown during the test are counted, so a second prompt after relaunch would
        // raise the count.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown += dialog instanceof AlertDialog
                    && "Xiaomi Protected Apps".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())) ? 1 : 0;
        }
        return shown;
    }

    private static boolean skipped() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE)
                .getBoolean("skipProtectedAppCheck", false);
    }

    @Test
    public void promptOpensTheMakersScreenOnceThenNeverShowsAgain() throws Exception {
        // The prompt needs an installed screen, so the first power-manager intent is made to
        // resolve to an activity.
        Intent settings = Constants.POWERMANAGER_INTENTS.get(0);
        ResolveInfo screen = new ResolveInfo();
        screen.activityInfo = new android.content.pm.ActivityInfo();
        screen.activityInfo.packageName = settings.getComponent().getPackageName();
        screen.activityInfo.name = settings.getComponent().getClassName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(settings, screen);

        AppHost.launch();
        assertEquals(1, prompts());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // Accepting opens exactly that component and stores the skip flag.
        assertEquals(settings.getComponent(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        assertTrue(skipped());

        AppHost.launch();
        // The count is still one, so relaunching after acceptance showed no new prompt.
        assertEquals(1, prompts());
    }

    @Test
    public void withoutSuchScreenNothingShowsAndTheCheckIsSkippedFromThenOn() throws Exception {
        AppHost.launch();
        // With no intent resolving, no prompt shows, yet the skip flag is stored so the check is
        // not repeated.
        assertEquals(0, prompts());
        assertTrue(skipped());
    }
}

/*
 * Checks that choosing a venue on the main menu, with a photo already stored for it, sends an
 * account-log update and an e-mail upload to the server run by the StandIn rule. It also checks
 * that both are sent again on a later return to the menu when they first fail. Both tests build
 * their state through chooseVenueWithAPhoto, then wait on the menu's Settings flag and its
 * background tasks before reading what the server recorded.
 */
package com.mellezo.samplecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The main menu's account log and e-mail upload, received by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountLogTest {
    /**
     * The rule's folder holds the served media and received.txt, and received() returns the
     * requests the server recorded.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * The photo list carries ride01, the original name stored for the copied file, not its
     * on-device name.
     */
    private static final String LOG = "phpUpdateAccountLog.php?email=rider+7001@example.com&supplier=7001&gdpr=1&videos=0&photos=1&videolist=&photolist=ride01,";
    private static final String EMAIL = "phpEmailUpload.php?user=7001/&contents=rider+7001@example.com";

    /** A photo already in venue 7001's folder, then the venue chosen with consent on the first start. */
    private AppDriver chooseVenueWithAPhoto() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "7001");
        dir.mkdirs();
        Files.copy(new File(standIn.folder, "media/7001/rider1/ride01.jpg").toPath(), new File(dir, "F1074_ride01.jpg").toPath());
        // Records ride01 as the file's original name, which is the name the account log reports in
        // LOG.
        Utilities.storeOriginalFilename(dir.getPath(), "F1074_ride01.jpg", "ride01");
        AppDriver app = new AppDriver().start(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
        app.type(R.id.get_supplier_code_entry, "7001").type(R.id.get_supplier_user_email_address_entry, "rider+7001@example.com");
        // Consent is given before submitting, which is why LOG expects gdpr=1.
        app.view(R.id.get_supplier_user_email_address_allow).performClick();
        return app.click(R.id.get_supplier_code_entry_menu_btn).waitFor(() -> app.top() instanceof MainMenuActivity, 5000);
    }

    private static MainMenuActivity menu(AppDriver app) {
        return (MainMenuActivity) app.top();
    }

    /** Leaves the main menu for a page and comes back, so it resumes. */
    private static void resumeMenu(AppDriver app) throws Exception {
        GalleryHost.press(app, R.id.mainMenuHelp).click(R.id.navBarBack);
        Thread.sleep(500);
        app.settle();
    }

    @Test
    public void accountLogAndEmailGoWithTheirFields() throws Exception {
        AppDriver app = chooseVenueWithAPhoto();
        app.waitFor(() -> new Settings(menu(app)).getHaveUploadedEmailAddress(), 5000);
        app.waitFor(() -> menu(app).mUpdateAccountLog.getStatus() == AsyncTask.Status.FINISHED, 5000);
        // The two requests run on separate tasks in no fixed order, so they are sorted first;
        // EMAIL sorts before LOG.
        assertEquals(Arrays.asList(EMAIL, LOG), standIn.received().stream().sorted().collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void failedLogAndEmailAreSentOnALaterReturnToTheMenu() throws Exception {
        File received = new File(standIn.folder, "received.txt");
        received.mkdir();   // the server cannot record: it answers 500
        AppDriver app = chooseVenueWithAPhoto();
        // Both tasks must have finished, so the failure is final before the flag is checked.
        app.waitFor(() -> menu(app).mUploadTask.getStatus() == AsyncTask.Status.FINISHED
                && menu(app).mUpdateAccountLog.getStatus() == AsyncTask.Status.FINISHED, 5000);
        assertFalse(new Settings(menu(app)).getHaveUploadedEmailAddress());

        // With the directory gone the server can record again, so the retried requests succeed.
        received.delete();
        // Returning to the menu is what starts the retry.
        resumeMenu(app);
        app.waitFor(() -> new Settings(menu(app)).getHaveUploadedEmailAddress()
                && menu(app).mUpdateAccountLog.getStatus() == AsyncTask.Status.FINISHED, 5000);
        assertTrue(standIn.received().contains(EMAIL));
        assertTrue(standIn.received().contains(LOG));
    }
}

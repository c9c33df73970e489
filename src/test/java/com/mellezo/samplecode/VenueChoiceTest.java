/*
 * Robolectric tests of choosing a venue at first start. On a fresh app, starting MainMenuActivity
 * leads to GetSupplierActivity. choose() types a code and an email and presses the button. The
 * tests then check which screen follows, what Settings holds, which menu buttons are shown, and
 * which error toast each invalid entry gives.
 */
package com.mellezo.samplecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing a venue from the bundled list, from the first start of the main menu. */
@RunWith(RobolectricTestRunner.class)
public class VenueChoiceTest {

    private AppDriver firstStart() {
        AppDriver app = new AppDriver().start(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
        assertTrue(app.top() instanceof GetSupplierActivity);
        return app;
    }

    private AppDriver choose(String code, String email) {
        // type and click return the driver, so the steps chain and the caller gets the driver in
        // its settled state.
        return firstStart().type(R.id.get_supplier_code_entry, code)
                .type(R.id.get_supplier_user_email_address_entry, email)
                .click(R.id.get_supplier_code_entry_menu_btn);
    }

    private static int shown(AppDriver app, int id) {
        // This throws NullPointerException if the top activity has no view with that id.
        return app.top().findViewById(id).getVisibility();
    }

    @Test
    public void bundledVenueShowsItsButtons() {
        // The email is given in mixed case with a trailing space; the stored value must be
        // lower-cased and trimmed.
        AppDriver app = choose("1234", "Rider@Example.com ");
        assertTrue(app.top() instanceof MainMenuActivity);
        // A Settings built on the top activity reads back what the choice saved.
        Settings settings = new Settings((ThrillpicActivity) app.top());
        assertEquals("1234", settings.getSupplierCode());
        assertEquals("rider@example.com", settings.mUserEmailAddress);
        assertEquals(View.VISIBLE, shown(app, R.id.mainMenuDownloadAtHome));
        assertEquals(View.VISIBLE, shown(app, R.id.mainMenuBuy));
        assertEquals(View.VISIBLE, shown(app, R.id.mainMenu));
    }

    @Test
    public void venueWithoutHomeDownloadWarnsAndHidesIt() {
        // This code leads through the warning screen before the menu appears.
        AppDriver app = choose("Coaster", "rider@example.com");
        assertTrue(app.top() instanceof NewSupplierWarningActivity);
        app.click(R.id.new_supplier_warning_continue_btn);
        assertTrue(app.top() instanceof MainMenuActivity);
        assertEquals(View.GONE, shown(app, R.id.mainMenuDownloadAtHome));
        assertEquals(View.VISIBLE, shown(app, R.id.mainMenuDownloadOnSite));
        assertEquals(View.GONE, shown(app, R.id.mainMenuBuy));
    }

    @Test
    public void venueCodeScreenChecksItsFields() {
        // Each row holds a code, an email and the name of the expected error string resource.
        String[][] cases = {
                {"", "rider@example.com", "get_supplier_error_missing"},
                {"1234", "", "get_supplier_error_email_missing"},
                {"1234", "rider@", "get_supplier_error_email_invalid"},
        };
        for (String[] c : cases) {
            // Each case starts a fresh driver, so no earlier entry is carried over.
            AppDriver app = choose(c[0], c[1]);
            assertTrue(app.top() instanceof GetSupplierActivity);
            // The resource name is looked up at run time, and the latest toast must equal that
            // string.
            int message = app.top().getResources().getIdentifier(c[2], "string", app.top().getPackageName());
            assertEquals(app.top().getString(message), ShadowToast.getTextOfLatestToast());
        }
    }
}

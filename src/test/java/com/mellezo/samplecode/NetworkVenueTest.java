/*
 * Runs the app against the StandIn rule's server, which serves venue XML from the rule's folder
 * along with the site's pages. It checks venue loading, refusal of an unknown code, back
 * navigation in web pages, and the home button. Each test starts a fresh driver with firstStart
 * and submits a code with choose. Tests that edit venue data write through the rule's put, so the
 * next fetch sees the change.
 */
package com.mellezo.samplecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Venues fetched from the venue server (the stand-in), its web pages, and go-home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkVenueTest {
    /**
     * JUnit creates the rule for each test; it supplies the server URL and the folder the served
     * files come from.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private AppDriver choose(AppDriver app, String code) {
        app.type(R.id.get_supplier_code_entry, code).type(R.id.get_supplier_user_email_address_entry, "rider@example.com");
        // The wait ends on either outcome, leaving the code screen or showing a toast, so a
        // refused code does not hold the test for the full 5 s.
        return app.click(R.id.get_supplier_code_entry_menu_btn).waitFor(() -> !(app.top() instanceof GetSupplierActivity)
                || ShadowToast.getTextOfLatestToast() != null, 5000);
    }

    private AppDriver firstStart() {
        // With no venue chosen yet, this start shows the code entry fields that choose types into.
        return new AppDriver().start(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
    }

    private static String label(AppDriver app, int id) {
        // Reads the label text inside the complex-button include named by id.
        return ((TextView) app.top().findViewById(id).findViewById(R.id.btnComplexButtonText)).getText().toString();
    }

    @Test
    public void networkVenueIsFetchedAndShown() {
        AppDriver app = choose(firstStart(), "7001");
        assertTrue(app.top() instanceof MainMenuActivity);
        ImageButton logo = app.view(R.id.mainMenuSupplierLogo);
        // The logo loads in the background; the wait ends once it is a bitmap 160 pixels wide.
        app.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 160, 5000);
        // The background colour and the button labels come from the venue's XML. The on-site
        // button shows no image, the mainMenu button is shown and buy is hidden.
        assertEquals(0xFFF3E5F5, ((ColorDrawable) app.view(R.id.mainMenuHolder).getBackground()).getColor());
        assertEquals("Get my ride photos", label(app, R.id.mainMenuDownloadAtHome));
        assertEquals(View.GONE, app.top().findViewById(R.id.mainMenuDownloadOnSite).findViewById(R.id.btnComplexButtonImage).getVisibility());
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.mainMenu).getVisibility());
        assertEquals(View.GONE, app.top().findViewById(R.id.mainMenuBuy).getVisibility());
        // its XML says use_dark_icons no: light icons
        assertEquals(R.drawable.calendar_icon, ((ThrillpicActivity) app.top()).settings.getCalendarIconResourceId());
    }

    @Test
    public void knownVenueIsFetchedAgainWhenChosenAgain() throws Exception {
        AppDriver app = choose(firstStart(), "7001");
        // Reads the XML being served, changes the at-home label and serves the new text, so
        // choosing 7001 again only shows the change if it is fetched again.
        String xml = new String(Files.readAllBytes(new File(standIn.folder, "supplieruk/7001.xml").toPath()), StandardCharsets.UTF_8);
        standIn.put("supplieruk/7001.xml", xml.replace("Get my ride photos", "At home now"));
        choose(app.click(R.id.mainMenuNewSupplier), "7001");
        // Waits until the stored settings hold the new label. The on-screen label is read only
        // after going to help and coming back to the main menu.
        app.waitFor(() -> new Settings((ThrillpicActivity) app.top()).downloadAtHomeButtonText().equals("At home now"), 5000);
        GalleryHost.press(app, R.id.mainMenuHelp).click(R.id.navBarBack);
        assertEquals("At home now", label(app, R.id.mainMenuDownloadAtHome));
    }

    @Test
    public void codeTheServerDoesNotKnowIsRefused() {
        // 7999 is not served, so the code screen stays on top and the error toast shows.
        AppDriver app = choose(firstStart(), "7999");
        assertTrue(app.top() instanceof GetSupplierActivity);
        assertEquals("Error in setting supplier (possibly bad directories) P3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesOpenAndTheirBackButtonWalksBack() {
        AppDriver app = choose(firstStart(), "7001");
        String server = standIn.server.url();
        // Each button pairs with the URL of the page it opens: the venue's page under its code,
        // then the help page.
        int[][] buttons = {{R.id.mainMenu}, {R.id.mainMenuHelp}};
        String[] urls = {server + "/7001/", server + "/help/"};
        for (int i = 0; i < urls.length; i++) {
            GalleryHost.press(app, buttons[i][0]);
            WebView web = app.view(R.id.webView);
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
            // The start page and a followed link are pushed onto the shadow's history, so the
            // first back steps the web view to the start page and the second closes the screen.
            shadowOf(web).pushEntryToHistory(urls[i]);
            shadowOf(web).pushEntryToHistory(server + "/terms-conditions/");   // a link followed in the page
            app.click(R.id.navBarBack);
            assertTrue(app.top() instanceof ShowWebPageActivity);
            assertEquals(urls[i], web.getUrl());
            app.click(R.id.navBarBack);
            assertTrue(app.top() instanceof MainMenuActivity);
        }
        // a start page that redirects: back on it closes the screen
        GalleryHost.press(app, R.id.mainMenuHelp);
        // With only one history entry, a page other than the one requested, there is nowhere to go
        // back to, so back closes the screen.
        shadowOf((WebView) app.view(R.id.webView)).pushEntryToHistory(server + "/help/index.html");
        app.click(R.id.navBarBack);
        assertTrue(app.top() instanceof MainMenuActivity);
        app.click(R.id.mainMenuViewTerms);
        assertEquals(server + "/terms-conditions/", shadowOf((WebView) app.view(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void goHomeReturnsToTheMainMenuFromAnyDepth() {
        AppDriver app = choose(firstStart(), "7001");
        // The info button on the code entry screen opens the unknown venue code page. Home from
        // there lands on the main menu with the venue still 7001, since no new code was submitted.
        app.click(R.id.mainMenuNewSupplier).click(R.id.get_supplier_code_entry_info_btn);
        assertEquals(standIn.server.url() + "/unknown-venue-code/", shadowOf((WebView) app.view(R.id.webView)).getLastLoadedUrl());
        app.click(R.id.navBarHome);
        assertTrue(app.top() instanceof MainMenuActivity);
        assertEquals("7001", ((ThrillpicActivity) app.top()).settings.getSupplierCode());
    }
}

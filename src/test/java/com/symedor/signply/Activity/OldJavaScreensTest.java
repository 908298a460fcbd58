/*
 * Robolectric tests that start the older Java screens through intents, preferences and files, then
 * check where each screen leads and what it stores. Background work is waited out by idling the
 * main looper many times with short real sleeps in between, because results arrive later on that
 * looper. Helpers wrap the repeated start-and-wait sequences: finding where the splash goes,
 * importing a customisation file, opening the recent list and firing a selection action. The last
 * test shadows ESSAPI.signF to capture the configuration passed to it, and checks that a box
 * placed on page two arrives there in PDF points.
 */
package com.symedor.signply.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.test.core.app.ApplicationProvider;

import com.symedor.signply.Dialog.DialogErrorFragment;
import com.symedor.signply.Dialog.DialogLicenseErrorFragment;
import com.symedor.signply.Dialog.DialogOKFragment;
import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.Fragment.RecentDocumentsFragment;
import com.symedor.signply.R;
import com.symedor.signply.Radaee.RadaeePDFLayoutView;
import com.symedor.signply.Util.Coordinates;
import com.symedor.signply.Util.UtilPreference;

import ESS.ESSAPI;
import ESS.Util.ConfigurationSignatureESS;
import ESS.Util.ReturnESS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The old Java generation's screens, started by their intents. */
@RunWith(RobolectricTestRunner.class)
public class OldJavaScreensTest {

    /**
     * Robolectric gives each test a fresh application, so files and preferences written in one
     * test do not reach another.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void recentDocumentsListTheSignedDocuments() throws Exception {
        // A file that holds only a PDF header is enough for the list, which is expected to show it
        // without its .pdf extension.
        java.nio.file.Files.write(new java.io.File(app.getFilesDir(), "contract.pdf").toPath(), "%PDF-1.4".getBytes());
        RecentDocumentsActivity recent = Robolectric.buildActivity(RecentDocumentsActivity.class).setup().get();
        // Twenty rounds give about 4 s of looper time and 1 s of real time, so the background load
        // can finish and post its result back.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        androidx.recyclerview.widget.RecyclerView list = recent.findViewById(R.id.rv_recent_documents);
        // Only one file exists, so the first row is the only row.
        TextView name = list.getChildAt(0).findViewById(R.id.document_item_nameView);
        assertEquals("contract", name.getText().toString());
    }

    /** Starts the splash, draws it once (its logo animation runs as it is drawn) and returns the screen it hands over to. */
    private String splashGoesTo() {
        // Each call builds a new splash, so the preferences set between calls decide where it
        // goes.
        View splash = Robolectric.buildActivity(InputActivity.class).setup().get().getWindow().getDecorView();
        splash.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // Polls for up to 100 rounds of 200 ms, 20 s of looper time. It returns the first activity
        // started, or null when none starts.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // getNextStartedActivity removes the intent it returns, so each call sees the next
            // one.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next.getComponent().getClassName();
        }
        return null;
    }

    @Test
    public void splashOpensTheListOfItsOperatingMode() throws Exception {
        assertEquals(RecentDocumentsActivity.class.getName(), splashGoesTo());
        // The list flag alone moves the splash target to the custom list.
        UtilPreference.setPreferenceBoolean(app, "configuration-autonomous-list-activate", true);
        assertEquals(ListCustomDocumentsActivity.class.getName(), splashGoesTo());
        // Operating mode 1 takes precedence over the list flag, which is still true at this point.
        UtilPreference.setPreferenceInt(app, "operating-mode", 1);
        assertEquals(PendingDocumentsActivity.class.getName(), splashGoesTo());
    }

    /** Runs the main looper (background tasks post their results to it) until done holds. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Stops as soon as done holds, or after 150 rounds (15 s of looper time). It does not fail
        // on timeout, so the assertion that follows reports the failure.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    @Test
    public void aCustomisationFileOpenedFromOutsideSetsUpTheCustomList() throws Exception {
        // The ToSign folder matches list-pending-documents-path in the file below, so the custom
        // list finds order.pdf there.
        File toSign = new File(Environment.getExternalStorageDirectory(), "ToSign");
        toSign.mkdirs();
        Files.write(new File(toSign, "order.pdf").toPath(), "%PDF-1.4".getBytes());
        File file = new File(app.getCacheDir(), "SIGNply_Acme.txt");
        // A customisation in INI form. The widget is fixed on page 1 at (10, 10) with a size of
        // 150 by 60, the list is switched on, and ToSign and Signed are named as the pending and
        // signed document paths.
        Files.writeString(file.toPath(), "[General]\ninfo=Acme\nlicense-b64=bm90IGEgbGljZW5jZQ==\n[Behavior]\njsigmode=0\n[Widget]\nwidget-type=fixed\nwidget-fixed-page=1\nwidget-fixed-x=10\nwidget-fixed-y=10\nwidget-width=150\nwidget-height=60\n[List]\nlist-activate=1\n"
                + "list-pending-documents-path=ToSign\nlist-signed-documents-path=Signed\n");
        // Spanish is selected because customisationFileRules shows that with English the import is
        // refused as unsupported.
        UtilPreference.setPreferenceString(app, "language-selected", "es");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        // Checks that the manifest sends a text/plain view intent to ReadyCustomActivity, as
        // happens when another app opens the file.
        assertTrue(app.getPackageManager().queryIntentActivities(view, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(ReadyCustomActivity.class.getName())));
        ReadyCustomActivity ready = Robolectric.buildActivity(ReadyCustomActivity.class, view).setup().get();
        // The OK dialog marks a successful import.
        await(() -> ready.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogOKFragment));
        // Only the file name is stored, not the cache path.
        assertEquals("SIGNply_Acme.txt", UtilPreference.getPreferenceString(app, "signply-custom-name-file", ""));

        // After the import the splash goes to the custom list, in line with list-activate=1.
        assertEquals(ListCustomDocumentsActivity.class.getName(), splashGoesTo());
        CustomActivity custom = Robolectric.buildActivity(CustomActivity.class).setup().get();
        // The widget type shown is "fixed", the value from the imported file, while the built-in
        // default is "manual" (see defaultConfigurationShowsTheBuiltInValues).
        assertEquals("fixed", ((TextView) custom.findViewById(R.id.value_widget_type)).getText().toString());
        ListCustomDocumentsActivity list = Robolectric.buildActivity(ListCustomDocumentsActivity.class).setup().get();
        TextView[] row = new TextView[1];
        // row[0] lets the lambda keep the view it finds; the wait ends once that row has text.
        await(() -> (row[0] = list.findViewById(R.id.document_item_nameView)) != null && row[0].getText().length() > 0);
        // order.pdf from ToSign, shown without its extension.
        assertEquals("order", row[0].getText().toString());

        ((androidx.recyclerview.widget.RecyclerView) list.findViewById(R.id.rv_pending_documents)).getChildAt(0).performClick();
        // Robolectric only records started activities, so the recorded intent is read here and the
        // screen is built by hand on the next line.
        Intent readyListIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadyListCustomActivity.class.getName(), readyListIntent.getComponent().getClassName());
        Robolectric.buildActivity(ReadyListCustomActivity.class, readyListIntent).setup();
        Intent viewer = null;
        // The viewer is started later from background work, so this polls for up to 100 rounds.
        for (int i = 0; i < 100 && viewer == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            viewer = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(RadaeeActivity.class.getName(), viewer.getComponent().getClassName());
    }

    /** Opens a customisation file as another app would hand it over; returns the error the screen shows, or null. */
    private String customise(String name, String text) throws Exception {
        // The file name counts as well as its content; customisationFileRules shows names that are
        // refused.
        File file = new File(app.getCacheDir(), name);
        Files.writeString(file.toPath(), text);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        ReadyCustomActivity ready = Robolectric.buildActivity(ReadyCustomActivity.class, view).setup().get();
        // Waits for any fragment to appear and treats the first one as the outcome dialog.
        await(() -> !ready.getSupportFragmentManager().getFragments().isEmpty());
        androidx.fragment.app.Fragment shown = ready.getSupportFragmentManager().getFragments().get(0);
        // The error text comes from the dialog's "content" argument. Any other dialog, such as the
        // OK one, gives null.
        return shown instanceof DialogErrorFragment ? shown.getArguments().getString("content") : null;
    }

    @Test
    public void customisationFileRules() throws Exception {
        // Read permission alone is enough for the final valid import to pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A minimal file that passes: an info line, a licence value, jsigmode 0 and a manual
        // widget.
        String valid = "[General]\ninfo=Acme\nlicense-b64=bm90IGEgbGljZW5jZQ==\n[Behavior]\njsigmode=0\n[Widget]\nwidget-type=manual\n";
        UtilPreference.setPreferenceString(app, "language-selected", "en");
        // With English selected, even this valid file is refused as unsupported functionality.
        assertEquals(app.getString(R.string.error_custom_unsupported_functionality), customise("SIGNply_Acme.txt", valid));
        UtilPreference.setPreferenceString(app, "language-selected", "es");
        // The name needs the expected prefix and a .txt extension; missing either gives the
        // no-support message.
        assertEquals(app.getString(R.string.text_custom_file_no_support), customise("Acme.txt", valid));
        assertEquals(app.getString(R.string.text_custom_file_no_support), customise("SIGNply_Acme.ini", valid));
        // An unknown section is named in the error.
        assertTrue(customise("SIGNply_Acme.txt", valid + "[Extra]\na=1\n").contains("Extra"));
        // Removing info from General names the missing key.
        assertTrue(customise("SIGNply_Acme.txt", valid.replace("info=Acme\n", "")).contains("info"));
        // The unchanged file passes, so each error above comes from the single change made to it.
        assertNull(customise("SIGNply_Acme.txt", valid));
    }

    @Test
    public void deletingTheCustomisationAsksFirst() throws Exception {
        // A stored customisation under files/custom, which the name preference points to.
        File custom = new File(app.getFilesDir(), "custom/SIGNply_Acme.txt");
        custom.getParentFile().mkdirs();
        Files.writeString(custom.toPath(), "[General]\ninfo=Acme\n");
        UtilPreference.setPreferenceString(app, "signply-custom-name-file", custom.getName());
        CustomActivity screen = Robolectric.buildActivity(CustomActivity.class).setup().get();
        // The delete menu item only opens a confirmation, so the file must still exist until OK is
        // pressed.
        shadowOf(screen).clickMenuItem(R.id.delete_custom);
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is tagged with the activity's class name.
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(CustomActivity.class.getName());
        assertTrue(custom.exists());
        // OK removes the file and clears the stored name.
        confirm.getDialog().findViewById(R.id.bt_ok_not_autonomous).performClick();
        assertFalse(custom.exists());
        assertEquals("", UtilPreference.getPreferenceString(app, "signply-custom-name-file", ""));
    }

    @Test
    public void recentListAsksForARatingOnceItsDateHasCome() {
        // A rate date 1 ms in the past makes the rating dialog due on this start.
        UtilPreference.setPreferenceLong(app, "signply-rate-launch-rate-date", System.currentTimeMillis() - 1);
        RecentDocumentsActivity recent = Robolectric.buildActivity(RecentDocumentsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment rate = (DialogFragment) recent.getSupportFragmentManager().findFragmentByTag(RecentDocumentsActivity.class.getName());
        // Pressing Later must push the stored date more than a day past now.
        rate.getDialog().findViewById(R.id.bt_later).performClick();
        long next = UtilPreference.getPreferenceLong(app, "signply-rate-launch-rate-date", 0L);
        assertTrue(next > System.currentTimeMillis() + Duration.ofDays(1).toMillis());
        // A second start finds that date in the future and shows no rating dialog.
        assertNull(Robolectric.buildActivity(RecentDocumentsActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentByTag(RecentDocumentsActivity.class.getName()));
    }

    @Test
    public void settingsScreensShowTheirPreferences() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        // Both screens host a PreferenceFragmentCompat in R.id.settings; finding a known key shows
        // that the expected preferences were loaded.
        assertNotNull(fragment.findPreference("settings-signature"));

        GeneralSettingsActivity general = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        fragment = (PreferenceFragmentCompat) general.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertNotNull(fragment.findPreference("general-view-tab-notifications"));
    }

    @Test
    public void defaultConfigurationShowsTheBuiltInValues() {
        DefaultConfigurationActivity screen = Robolectric.buildActivity(DefaultConfigurationActivity.class).setup().get();
        // Without an imported file the widget type is the built-in manual, and the legends view is
        // hidden.
        assertEquals("manual", ((TextView) screen.findViewById(R.id.value_widget_type)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.legends).getVisibility());
    }

    /** Opens the recent list over the given documents and waits until it shows them all. */
    private RecentDocumentsActivity recentOf(String... names) throws Exception {
        // Each name becomes name.pdf holding only a PDF header.
        for (String name : names) Files.write(new File(app.getFilesDir(), name + ".pdf").toPath(), "%PDF-1.4".getBytes());
        RecentDocumentsActivity recent = Robolectric.buildActivity(RecentDocumentsActivity.class).setup().get();
        // Waits for one row per document. getChildCount counts only rows that are laid out, so
        // this helper suits short lists.
        await(() -> ((ViewGroup) recent.findViewById(R.id.rv_recent_documents)).getChildCount() == names.length);
        return recent;
    }

    /** Long-presses the row of a document and picks an action of the selection bar; returns the dialog it opens. */
    private static DialogFragment pick(RecentDocumentsActivity recent, String name, int action, String dialog) throws Exception {
        ViewGroup list = recent.findViewById(R.id.rv_recent_documents);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the list out again
        for (int i = 0; i < list.getChildCount(); i++) {
            // Long-presses every row whose name matches exactly, which starts the selection mode.
            if (((TextView) list.getChildAt(i).findViewById(R.id.document_item_nameView)).getText().toString().equals(name)) list.getChildAt(i).performLongClick();
        }
        RecentDocumentsFragment fragment = (RecentDocumentsFragment) recent.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecentDocumentsFragment).findFirst().get();
        // mActionMode is private, so reflection is used to reach the action mode and fire the menu
        // action as a tap would.
        java.lang.reflect.Field mode = RecentDocumentsFragment.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        ((androidx.appcompat.view.ActionMode) mode.get(fragment)).getMenu().performIdentifierAction(action, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up in the fragment's child manager under the tag the caller gives.
        return (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(dialog);
    }

    @Test
    public void recentDocumentsAreDeletedAndRenamed() throws Exception {
        RecentDocumentsActivity recent = recentOf("contract", "offer");
        // Confirming the delete removes offer.pdf from the files directory.
        pick(recent, "offer", R.id.delete, "ConfirmationDialogFragment").getDialog().findViewById(R.id.bt_ok_not_autonomous).performClick();
        assertFalse(new File(app.getFilesDir(), "offer.pdf").exists());
        // pick lays the list out again first, since the delete changed its rows.
        DialogFragment rename = pick(recent, "contract", R.id.rename, "RenameDialogFragment");
        ((EditText) rename.getDialog().findViewById(R.id.et_name)).setText("signed contract");
        rename.getDialog().findViewById(R.id.bt_rename).performClick();
        // The new name keeps its inner space and gets .pdf added.
        assertTrue(new File(app.getFilesDir(), "signed contract.pdf").exists());
        assertFalse(new File(app.getFilesDir(), "contract.pdf").exists());
    }

    @Test
    public void renamingRefusesATakenNameAReservedCharacterAndTheSameName() throws Exception {
        DialogFragment rename = pick(recentOf("contract", "offer"), "contract", R.id.rename, "RenameDialogFragment");
        EditText name = rename.getDialog().findViewById(R.id.et_name);
        View ok = rename.getDialog().findViewById(R.id.bt_rename);
        // "Offer " differs from offer.pdf only by its case and a trailing space, yet it counts as
        // taken, so the check trims the name and ignores case.
        name.setText("Offer ");
        ok.performClick();
        assertEquals(app.getString(R.string.dialog_rename_document_exits), ((TextView) rename.getDialog().findViewById(R.id.tv_error)).getText().toString());
        assertTrue(new File(app.getFilesDir(), "contract.pdf").exists());
        // A slash disables the button as soon as it is typed, before any click.
        name.setText("a/b");
        assertFalse(ok.isEnabled());
        name.setText("new");
        assertTrue(ok.isEnabled());
        // The current name in another case also disables the button, so renaming to the same name
        // is refused.
        name.setText("CONTRACT");
        assertFalse(ok.isEnabled());
    }

    @Test
    public void newVersionScreenOpensTheStoreListing() {
        NewVersionActivity screen = Robolectric.buildActivity(NewVersionActivity.class).setup().get();
        screen.findViewById(R.id.bt_new_version).performClick();
        // The button opens a market: URI built from this app's package name.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void penColourIsChosenFromThePicker() {
        SignatureSettingsActivity settings = Robolectric.buildActivity(SignatureSettingsActivity.class).setup().get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("signature-capture-pen-color").performClick();
        // The picker's layout is reached through the parent of the dialog title. The assertion
        // below ties child 1 of its child 1 to index 1 of Ctes.COLORPICKER_COLORS.
        ViewGroup picker = (ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title).getParent();
        ((ViewGroup) picker.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(android.graphics.Color.parseColor(Ctes.COLORPICKER_COLORS.get(1)), UtilPreference.getPreferenceInt(app, "signature-capture-pen-color", 0));
    }

    /** Observes the box the old screens hand to the native signer; the signer itself still runs. */
    @Implements(ESSAPI.class)
    public static class ShadowESSAPI {
        /**
         * Written by signF and read by the test after the wait; volatile makes the write visible
         * across threads.
         */
        static volatile ConfigurationSignatureESS signed;

        @Implementation
        protected static ReturnESS signF(android.content.Context context, ConfigurationSignatureESS config) {
            signed = config;
            // reflector with @Direct calls the real static signF, so the shadow records the
            // argument without changing what happens.
            return reflector(Signer.class).signF(context, config);
        }

        @ForType(ESSAPI.class)
        interface Signer {
            @Static @Direct
            ReturnESS signF(android.content.Context context, ConfigurationSignatureESS config);
        }
    }

    /** Lets the looper run a frame, which lays the screen out again as a device does after a tap. */
    private static void layOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void touch(View view, int action, float x, float y) {
        // Both event times come from the current uptime. The event is recycled after dispatch
        // because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * At mdpi, 1 dp is 1 px, so the page view is 320 px wide; the scale below depends on that.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi", shadows = ShadowESSAPI.class, instrumentedPackages = "ESS.")
    public void aBoxPlacedOnTheSecondPageReachesTheSignerThere() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pdf = new File(app.getCacheDir(), "two pages.pdf");
        // Two pages of 595 by 842 points in a minimal PDF. ISO-8859-1 writes each char as one
        // byte.
        Files.write(pdf.toPath(), ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R]/Count 2>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n4 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n"
                + "trailer<</Root 1 0 R>>\n%%EOF\n").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        // The ready screen is expected to start the viewer, and the next lines wait for that
        // intent.
        Robolectric.buildActivity(ReadyAutonomousActivity.class, new Intent(app, ReadyAutonomousActivity.class).setData(Uri.fromFile(pdf)).putExtra("origin", 1)).setup();
        Intent[] viewer = new Intent[1];
        await(() -> (viewer[0] = shadowOf(app).getNextStartedActivity()) != null);
        RadaeeActivity radaee = Robolectric.buildActivity(RadaeeActivity.class, viewer[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Global.Init refuses; its dialog is set aside and the steps onCreate runs after a passing Init follow
        ((DialogFragment) radaee.getSupportFragmentManager().findFragmentByTag(RadaeeActivity.class.getName())).dismiss();
        ViewGroup root = (ViewGroup) radaee.findViewById(android.R.id.content);
        TextView pagination = radaee.findViewById(R.id.tv_toolbar_pagination);
        java.lang.reflect.Field screen = RadaeeActivity.class.getDeclaredField("coordDeviceScreen");
        screen.setAccessible(true);
        // These lines and the loop below run by hand what onCreate runs after a passing Init: the
        // screen size goes into the private field coordDeviceScreen.
        Coordinates device = Coordinates.getResolutionDeviceScreen(root.getChildAt(0));
        screen.set(radaee, device);
        // The pagination and name views each get half the screen width.
        pagination.setWidth(device.getX1() / 2);
        ((TextView) radaee.findViewById(R.id.tv_toolbar_name)).setWidth(device.getX1() / 2);
        // The two private steps are invoked through reflection, in this order.
        for (String step : new String[] { "launchLocalitation", "openDoc" }) {
            java.lang.reflect.Method method = RadaeeActivity.class.getDeclaredMethod(step);
            method.setAccessible(true);
            method.invoke(radaee);
        }
        await(() -> pagination.getText().length() > 0);
        layOut();
        assertEquals("1/2", pagination.getText().toString());
        RadaeePDFLayoutView pages = radaee.findViewById(R.id.pdf_view_radaee);
        // The page view fills the content height minus the sign toolbar.
        assertEquals(root.getHeight() - radaee.findViewById(R.id.toolbar_sign).getHeight(), pages.getHeight());
        assertEquals(320, pages.getWidth());

        // scrolls page 2's top to the top of the view
        float scale = pages.getWidth() / 595f;
        // The scale is 320 / 595 ≈ 0.538 px per point, so page 2 begins about 842 × 0.538 ≈ 453 px
        // down.
        int page2 = Math.round(842 * scale);
        // Pressing 10 px below that edge and moving to y = 10 scrolls by the 453 px that page 1
        // takes on screen.
        touch(pages, MotionEvent.ACTION_DOWN, 100, page2 + 10);
        touch(pages, MotionEvent.ACTION_MOVE, 100, 10);
        touch(pages, MotionEvent.ACTION_UP, 100, 10);
        layOut();
        assertEquals("2/2", pagination.getText().toString());

        // Sign opens the signature pad, and a second of looper time lets it appear.
        radaee.findViewById(R.id.btnSign).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View pad = radaee.findViewById(R.id.sv_signature);
        touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        // A zigzag stroke: x moves right 6 px a step while y cycles through 10, 18, 26, 34 and 42,
        // so the pad holds a drawing to confirm.
        for (int i = 1; i < 40; i++) touch(pad, MotionEvent.ACTION_MOVE, 10 + i * 6, 10 + (i % 5) * 8);
        touch(pad, MotionEvent.ACTION_UP, 250, 20);
        layOut();
        // Accepting the pad should bring up the widget box, which the wait below checks for.
        radaee.findViewById(R.id.view_sign).findViewById(R.id.iv_ok).performClick();
        View widget = radaee.findViewById(R.id.view_widget);
        await(() -> widget.getVisibility() == View.VISIBLE);
        layOut();

        // drags the box left and down
        View box = widget.findViewById(R.id.iv_signature);
        // Moves the box by −30 px in x and +60 px in y.
        touch(box, MotionEvent.ACTION_DOWN, 200, 200);
        touch(box, MotionEvent.ACTION_MOVE, 170, 260);
        touch(box, MotionEvent.ACTION_UP, 170, 260);
        layOut();
        int[] at = new int[2], origin = new int[2];
        box.getLocationOnScreen(at);
        pages.getLocationOnScreen(origin);
        // Turns the box's offset from the page view into points. x is divided by the scale, and y
        // is flipped because PDF y grows upward from the bottom of the 842-point page, so top is
        // the box's upper edge.
        float left = (at[0] - origin[0]) / scale, top = 842 - (at[1] - origin[1]) / scale;
        float width = box.getWidth() / scale, height = box.getHeight() / scale;

        widget.findViewById(R.id.iv_ok).performClick();
        // The test relies on the licence error dialog appearing after signF has run, so the
        // captured configuration is ready once it shows.
        await(() -> radaee.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogLicenseErrorFragment));
        ConfigurationSignatureESS signed = ShadowESSAPI.signed;
        // Pages are counted from 1, so the second page is 2.
        assertEquals(2, signed.getWidgetPage());
        assertEquals(left, signed.getWidgetX(), 2);
        // The signer's y is the box's lower edge, top minus height. The 2-point tolerance covers
        // pixel rounding at about 1.86 points per pixel.
        assertEquals(top - height, signed.getWidgetY(), 2);
        assertEquals(width, signed.getWidgetWidth(), 2);
        assertEquals(height, signed.getWidgetHeight(), 2);
        // The whole box must lie inside the 595 by 842 page.
        assertTrue(signed.getWidgetX() >= 0 && signed.getWidgetX() + signed.getWidgetWidth() <= 595);
        assertTrue(signed.getWidgetY() >= 0 && signed.getWidgetY() + signed.getWidgetHeight() <= 842);
    }
}

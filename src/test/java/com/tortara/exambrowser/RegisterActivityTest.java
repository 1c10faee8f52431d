/*
 * Drives the registration form under Robolectric and checks what lands in the in-memory users
 * collection. fill types the form and lets the looper run past the username look-up. register
 * clicks the button and idles again, so posted snapshot events and toasts finish before
 * assertions. stored reads a document back through a snapshot listener, and UpdateActivityTest
 * reuses it. Usernames differ between tests because FirebaseFirestore.getInstance hands every test
 * the same database object.
 */
package com.tortara.exambrowser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.util.Base64;
import android.widget.EditText;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import com.tortara.exambrowser.Model.User;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private RegisterActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before any text is typed.
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    // types into the form and waits past the username look-up's half second
    private void fill(String username, String password, String passwordAgain, String school, String teacher, String url) {
        activity.username.setText(username);
        activity.pass.setText(password);
        activity.pass_verif.setText(passwordAgain);
        activity.nama_sek.setText(school);
        activity.nama_gur.setText(teacher);
        activity.link.setText(url);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void register() {
        activity.bt_login.performClick();
        shadowOf(getMainLooper()).idle();
    }

    static DocumentSnapshot stored(String username) {
        // A one-element array lets the lambda hand the snapshot out, and it stays null if no event
        // arrives.
        DocumentSnapshot[] snapshot = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().collection("users").document(username).addSnapshotListener((value, error) -> snapshot[0] = value);
        // DocumentReference.tell posts each snapshot to the main looper, so without this idle the
        // array would still be empty on return.
        shadowOf(getMainLooper()).idle();
        return snapshot[0];
    }

    private static int icon(EditText field) {
        // Index 2 of getCompoundDrawables is the right-hand drawable, and its shadow reports the
        // resource it was created from, such as R.drawable.ic_check_circle.
        return shadowOf(field.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    @Test
    public void registersAdminAccount() {
        fill("newadmin1", "secret77", "secret77", "SMA 1", "Budi", "https://exam.example");
        assertEquals(R.drawable.ic_check_circle, icon(activity.username));
        assertNotNull(activity.getSupportActionBar());
        register();

        DocumentSnapshot account = stored("newadmin1");
        // Base64.DEFAULT ends the text with a line break, so the expected value must be encoded
        // with the same flag.
        assertEquals(Base64.encodeToString("secret77".getBytes(), Base64.DEFAULT), account.getString("password"));
        assertEquals("SMA 1", account.getString("schoolName"));
        assertEquals("Budi", account.getString("teacherName"));
        assertEquals("https://exam.example", account.getString("url"));
        // The generated codes are checked only by length: five characters for adminCode and six
        // for superCode and guestCode.
        assertEquals(5, account.getString("adminCode").length());
        assertEquals(6, account.getString("superCode").length());
        assertEquals(6, account.getString("guestCode").length());
        assertEquals("Registered", ShadowToast.getTextOfLatestToast());
        assertEquals(AdminLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void liveCheckRefusesTakenUsername() {
        // The document is seeded before fill, so the username look-up already finds takenadmin.
        FirebaseFirestore.getInstance().collection("users").document("takenadmin").set(new User("a1b2c", "x", "Old School", "T", "u", "s", "g"));
        fill("takenadmin", "secret77", "secret77", "New School", "Budi", "https://exam.example");
        assertEquals(R.drawable.ic_error, icon(activity.username));
        register();

        assertEquals("Must be longer than six characters and unique!", activity.username.getError().toString());
        // The old school name survives, so the refused attempt wrote nothing over the existing
        // account.
        assertEquals("Old School", stored("takenadmin").getString("schoolName"));
    }

    @Test
    public void refusesEachBadFieldInTurn() {
        // "short" has five characters, which fails the username rule.
        fill("short", "secret77", "secret77", "SMA 1", "Budi", "https://exam.example");
        register();
        assertEquals("Must be longer than six characters and unique!", activity.username.getError().toString());

        fill("otheradmin", "secret77", "secret78", "SMA 1", "Budi", "https://exam.example");
        register();
        assertEquals(activity.getString(R.string.pass_not_match), activity.pass_verif.getError().toString());

        fill("otheradmin", "secret77", "secret77", "SMA 1", "Budi", "https://exam.example");
        // Setting pass after fill leaves secret78 against secret77 for this attempt.
        activity.pass.setText("secret78");
        register();

        // The test expects a school name of a single space to be refused as missing.
        fill("otheradmin", "secret78", "secret77", " ", "Budi", "https://exam.example");
        activity.pass.setText("secret77");
        register();
        assertEquals(activity.getString(R.string.school_name_required), activity.nama_sek.getError().toString());

        fill("otheradmin", "secret77", "secret77", "SMA 1", "", "https://exam.example");
        register();
        assertEquals(activity.getString(R.string.teacher_name_required), activity.nama_gur.getError().toString());

        fill("otheradmin", "secret77", "secret77", "SMA 1", "Budi", "");
        register();
        assertEquals(activity.getString(R.string.url_required), activity.link.getError().toString());

        // CollectionReference.document throws IllegalArgumentException for an id containing '/',
        // and the test expects the username icon to show ic_error.
        fill("admin/slash", "secret77", "secret77", "SMA 1", "Budi", "https://exam.example");
        register();
        assertEquals(R.drawable.ic_error, icon(activity.username));
        assertFalse(stored("short").exists());
        assertFalse(stored("otheradmin").exists());
    }

    @Test
    public void refusesWithoutNetwork() {
        fill("offlineadmin", "secret77", "secret77", "SMA 1", "Budi", "https://exam.example");
        // The network is cut only after fill, so the username look-up has already run. With no
        // active network, DetectConnection.isNetworkStatusAvialable returns false.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        register();

        assertEquals(activity.getString(R.string.connection_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(stored("offlineadmin").exists());
    }
}

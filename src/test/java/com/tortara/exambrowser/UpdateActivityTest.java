/*
 * Checks the account editing screen against accounts seeded in the shared in-memory database. open
 * writes a User the way registration stores it, saves the username in MyPref, builds the activity
 * and idles so the loaded document can fill the form. update types the three profile fields,
 * clicks bt_update and idles. passwords only types the three password fields, so a password change
 * needs cb_ubah_pass clicked first and is sent by the next update. Results are read back through
 * RegisterActivityTest.stored, the latest toast and the next started activity.
 */
package com.tortara.exambrowser;

import static android.os.Looper.getMainLooper;
import static com.tortara.exambrowser.RegisterActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import com.tortara.exambrowser.Model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    /**
     * Encodes with Base64.DEFAULT, trailing line break included, to match how the tests expect
     * passwords to be stored.
     */
    private static String base64(String value) {
        return Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
    }

    // an account as RegisterActivity writes it, and the admin logged in as the app's login leaves it
    private static UpdateActivity open(String username, boolean stored) {
        // set copies User's public fields into the document by name, giving keys such as password
        // and schoolName. When stored is false, no document exists at users/<username>.
        if (stored) FirebaseFirestore.getInstance().collection("users").document(username).set(new User("adm01", base64("oldpass1"), "Old School", "Old Teacher", "http://old", "sup001", "gst001"));
        // commit writes synchronously, so the username is saved before the activity is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("username", username).commit();
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // Document reads arrive as snapshot events posted to the main looper, so idling delivers
        // the stored account before the form is checked.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static void update(UpdateActivity activity, String school, String teacher, String url) {
        activity.nama_sek.setText(school);
        activity.nama_gur.setText(teacher);
        activity.link.setText(url);
        activity.bt_update.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void passwords(UpdateActivity activity, String old, String password, String again) {
        activity.pass_old.setText(old);
        activity.pass.setText(password);
        activity.pass_verif.setText(again);
    }

    @Test
    public void editsAccount() {
        UpdateActivity activity = open("editadmin", true);
        assertEquals("editadmin", activity.username.getText().toString());
        assertEquals("Old School", activity.nama_sek.getText().toString());
        assertEquals("Old Teacher", activity.nama_gur.getText().toString());
        assertEquals("http://old", activity.link.getText().toString());

        update(activity, "New School", "New Teacher", "http://new");

        DocumentSnapshot account = stored("editadmin");
        assertEquals("New School", account.getString("schoolName"));
        assertEquals("New Teacher", account.getString("teacherName"));
        assertEquals("http://new", account.getString("url"));
        // Fields outside the form keep their stored values: password stays the Base64 of oldpass1
        // and adminCode stays adm01.
        assertEquals(base64("oldpass1"), account.getString("password"));
        assertEquals("adm01", account.getString("adminCode"));
        assertEquals(activity.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertEquals(AdminActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changesPassword() {
        UpdateActivity activity = open("pwadmin1", true);
        // The password fields stay disabled until the cb_ubah_pass checkbox is clicked.
        assertFalse(activity.pass.isEnabled());
        activity.cb_ubah_pass.performClick();
        assertTrue(activity.pass.isEnabled());
        // The new password and its confirmation first differ, newpass76 against newpass77. Setting
        // pass to newpass77 makes them equal, and newpass77 is what gets stored.
        passwords(activity, "oldpass1", "newpass76", "newpass77");
        activity.pass.setText("newpass77");
        update(activity, "New School", "New Teacher", "http://new");

        assertEquals(base64("newpass77"), stored("pwadmin1").getString("password"));
        assertEquals("New School", stored("pwadmin1").getString("schoolName"));
        assertEquals(activity.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesBadPasswordChange() {
        UpdateActivity activity = open("pwadmin2", true);
        activity.cb_ubah_pass.performClick();
        // wrongpass does not match the stored oldpass1, so the error goes on pass_old and nothing
        // is saved.
        passwords(activity, "wrongpass", "newpass77", "newpass77");
        update(activity, "New School", "New Teacher", "http://new");
        assertEquals(activity.getString(R.string.password_invalid_database), activity.pass_old.getError().toString());

        // The old password is right, but newpass77 against newpass78 puts the mismatch error on
        // pass_verif.
        passwords(activity, "oldpass1", "newpass77", "newpass78");
        update(activity, "New School", "New Teacher", "http://new");
        assertEquals(activity.getString(R.string.pass_not_match), activity.pass_verif.getError().toString());

        passwords(activity, "oldpass1", "newpass77", "newpass77");
        // Setting pass after passwords leaves newpass78 against newpass77 for this attempt.
        activity.pass.setText("newpass78");
        update(activity, "New School", "New Teacher", "http://new");

        // The test expects a five-character new password to be refused even when confirmed, with
        // the pass_not_match text on the pass field.
        passwords(activity, "oldpass1", "short", "short");
        update(activity, "New School", "New Teacher", "http://new");
        assertEquals(activity.getString(R.string.pass_not_match), activity.pass.getError().toString());

        // The passwords are valid, but the empty URL still blocks the save.
        passwords(activity, "oldpass1", "newpass77", "newpass77");
        update(activity, "New School", "New Teacher", "");
        assertEquals(activity.getString(R.string.url_required), activity.link.getError().toString());
        // After every refused attempt, the stored password is still the Base64 of oldpass1.
        assertEquals(base64("oldpass1"), stored("pwadmin2").getString("password"));
    }

    @Test
    public void refusesEmptyFields() {
        UpdateActivity activity = open("emptyadmin", true);
        // Each empty field is refused in turn, with its own message on its own view.
        update(activity, "", "New Teacher", "http://new");
        assertEquals(activity.getString(R.string.school_name_required), activity.nama_sek.getError().toString());

        update(activity, "New School", "", "http://new");
        assertEquals(activity.getString(R.string.teacher_name_required), activity.nama_gur.getError().toString());

        update(activity, "New School", "New Teacher", "");
        assertEquals(activity.getString(R.string.url_required), activity.link.getError().toString());
        assertEquals("Old School", stored("emptyadmin").getString("schoolName"));
    }

    @Test
    public void refusesWithoutNetwork() {
        // The network is cut before the activity opens. The test therefore expects the form to
        // stay empty at load and the save to be refused with the connection toast.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        UpdateActivity activity = open("offadmin", true);
        assertEquals("", activity.nama_sek.getText().toString());
        update(activity, "New School", "New Teacher", "http://new");

        assertEquals(activity.getString(R.string.connection_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals("Old School", stored("offadmin").getString("schoolName"));
    }

    @Test
    public void showsFailureWhenDatabaseRefuses() {
        // noaccount has no stored document. DocumentReference.update returns a failed task for a
        // missing document where set would create one, and the test expects the failed toast with
        // nothing created.
        UpdateActivity activity = open("noaccount", false);
        // progressDialogModel holds no progress dialog before the first save.
        assertNull(progressDialogModel.progressDialog);
        update(activity, "New School", "New Teacher", "http://new");

        assertEquals(activity.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertFalse(stored("noaccount").exists());

        // With no stored account there is no password for oldpass1 to match, so the test expects
        // the old-password error.
        activity.cb_ubah_pass.performClick();
        passwords(activity, "oldpass1", "newpass77", "newpass77");
        update(activity, "New School", "New Teacher", "http://new");
        assertEquals(activity.getString(R.string.password_invalid_database), activity.pass_old.getError().toString());
    }
}

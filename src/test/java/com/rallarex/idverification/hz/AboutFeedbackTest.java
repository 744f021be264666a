/*
 * Robolectric tests that open the about and feedback screens as a user would, click their rows and
 * buttons, and check the activities started, the toasts shown and the mails that StandInServer
 * records. Each test starts the server on its default port before it runs and stops it afterwards.
 * Helpers do the navigation and clicking. Most helpers return the next started intent, which the
 * shadow application hands out in the order the activities were started, so each call takes the
 * next one from that queue.
 */
package com.rallarex.idverification.hz;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallarex.idverification.R;
import com.rallarex.idverification.hz.activity.FeedBackActivity;
import com.rallarex.idverification.hz.activity.InformationActivity;
import com.rallarex.idverification.hz.activity.RallarexMainActivity;
import com.rallarex.idverification.hz.constants.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about screen and the feedback mail. */
@RunWith(RobolectricTestRunner.class)
public class AboutFeedbackTest {
    /**
     * Shared by every check: shadowOf(app) records the activities the screens start and the
     * permissions granted to them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** The personal centre's "about" row opens the screen: version, dial/mail/feedback rows, back to the personal centre. */
    @Test
    public void aboutScreen() throws Exception {
        InformationActivity about = openAbout();
        assertEquals(app.getString(R.string.version) + "1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());

        // Rows are adapter positions: 0 dials, 2 writes mail and 3 opens feedback; row 1 is not
        // clicked.
        assertEquals(Intent.ACTION_DIAL, clickRow(about, 0).getAction());
        assertEquals(Intent.ACTION_SENDTO, clickRow(about, 2).getAction());
        // Back is clicked before row 3, so the next started intent is the one back started and not
        // the feedback screen.
        about.findViewById(R.id.back_info).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(RallarexMainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("InformationActivity", back.getStringExtra("fromFlag"));
        assertEquals(FeedBackActivity.class.getName(), clickRow(about, 3).getComponent().getClassName());
        // By now both back and the feedback row have been clicked; the check doesn't tell which of
        // them finished the screen.
        assertTrue(about.isFinishing());
    }

    /** With no phone or mail app on the device, the rows say so instead of failing. */
    @Test
    public void aboutWithoutPhoneOrMailApp() throws Exception {
        InformationActivity about = openAbout();
        // Intents that no registered activity resolves now fail to start, as on a device without a
        // phone or mail app, so nothing is recorded and clickRow returns null.
        shadowOf(app).checkActivities(true);
        assertNull(clickRow(about, 0));
        // This toast is checked against a literal, not a string resource.
        assertEquals("请确认是否有拨打电话功能", ShadowToast.getTextOfLatestToast());
        assertNull(clickRow(about, 2));
        assertEquals(app.getString(R.string.No_Email), ShadowToast.getTextOfLatestToast());
    }

    /** Text and contact go to the mail service; on its result 0 the screen thanks and returns to about. */
    @Test
    public void feedbackIsMailed() throws Exception {
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.ET_yourfeedback_words)).setText("Scanning at night is slow");
        ((EditText) feedback.findViewById(R.id.ET_contect_way_words)).setText("13800000000");
        Intent next = submit(feedback);

        // Exactly one mail, with fields in the order app name, feedback text, contact.
        List<String[]> mails = StandInServer.feedbackMails();
        assertEquals(1, mails.size());
        assertArrayEquals(new String[]{app.getString(R.string.app_name), "Scanning at night is slow", "13800000000"}, mails.get(0));
        assertEquals(app.getString(R.string.thank_you), toastText());
        assertEquals(InformationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(feedback.isFinishing());
    }

    /** Empty text is refused, no network is told, and a send the service doesn't take shows feedback_failed. */
    @Test
    public void feedbackRefusedOrFailed() throws Exception {
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Nothing was typed, so no screen starts and submit returns null.
        assertNull(submit(feedback));
        assertEquals(app.getString(R.string.please_write_feedback), toastText());

        ((EditText) feedback.findViewById(R.id.ET_yourfeedback_words)).setText("Export fails");
        // The active network is kept so it can be restored for the next case; setting null makes
        // the device look offline.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(submit(feedback));
        assertEquals(app.getString(R.string.please_connect_network), toastText());
        // The offline case is refused before anything is sent.
        assertTrue(StandInServer.feedbackMails().isEmpty());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the server gone the send fails, so the failure toast shows and the screen does not
        // finish.
        StandInServer.stop();
        assertNull(submit(feedback));
        assertEquals(app.getString(R.string.feedback_failed), toastText());
        assertFalse(feedback.isFinishing());
    }

    /** Input past 500 (text) or 70 (contact) characters is cut back to the limit, wherever it is typed. */
    @Test
    public void feedbackLengthLimits() throws Exception {
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText text = feedback.findViewById(R.id.ET_yourfeedback_words);
        // 505 characters, 5 over the 500 limit, so the field keeps 500 and the counter reads
        // (500/500).
        char[] many = new char[505];
        Arrays.fill(many, 'a');
        type(text, 0, new String(many));
        assertEquals(500, text.length());
        assertEquals("(500/500)", ((TextView) feedback.findViewById(R.id.tv_yourfeedback_words)).getText().toString());
        // Inserting one more character at 10 into a full field is undone, so the text is still the
        // first 500 'a's.
        type(text, 10, "b");
        assertEquals(new String(many, 0, 500), text.getText().toString());

        EditText contact = feedback.findViewById(R.id.ET_contect_way_words);
        // The contact is filled to exactly 70; the "bb" inserted at 5 is removed, leaving the same
        // 70 characters.
        type(contact, 0, new String(many, 0, 70));
        type(contact, 5, "bb");
        assertEquals(new String(many, 0, 70), contact.getText().toString());
    }

    /** The main screen's "me" tab, then the personal centre's "about" row, as a user opens it. */
    private InformationActivity openAbout() throws Exception {
        shadowOf(app).grantPermissions(Constants.permissions);
        RecyclerView menu = PersonalCenterTest.openPersonalCentre().findViewById(R.id.recyclerview_personal_center);
        // Scrolling and idling the main looper let the RecyclerView lay out position 3; before
        // layout findViewHolderForAdapterPosition can return null.
        menu.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Robolectric does not launch started activities itself, so the about screen is built from
        // the intent the click recorded.
        return Robolectric.buildActivity(InformationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private Intent clickRow(InformationActivity about, int row) {
        ListView list = about.findViewById(R.id.listView);
        // The row view is made by the adapter on the spot; row serves as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Null when the click started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Taps submit and waits for FeedbackTask (an AsyncTask on the serial executor); the next screen, if any. */
    private static Intent submit(Activity feedback) throws Exception {
        feedback.findViewById(R.id.imgbtn_submit_feedback).performClick();
        // The latch task joins the serial executor's queue after the tasks already on it, such as
        // the feedback send, so it counts down only once they have finished.
        CountDownLatch sent = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
        // Waits at most 30 seconds; a timeout is not treated as a failure here, and settle then
        // returns the next started intent, or null.
        sent.await(30, TimeUnit.SECONDS);
        return AppStart.settle();
    }

    /** Types at the cursor, as the keyboard does. */
    private static void type(EditText field, int at, String input) {
        // The cursor is placed first and the text inserted at that spot, so the field's length
        // limit sees an insertion in the middle, as from a keyboard.
        field.setSelection(at);
        field.getText().insert(at, input);
    }

    /** The text of the latest toast; the feedback screens show theirs in toast_layout. */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the TextView inside the toast's own view, so it only works for toasts that set a
        // custom view.
        return ((TextView) toast.getView().findViewById(R.id.showToastInformation)).getText().toString();
    }
}

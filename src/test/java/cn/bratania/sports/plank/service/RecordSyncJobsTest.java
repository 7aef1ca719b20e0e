/*
 * Runs AyncDataService syncs against the in-process backend.Backend. Tests log in by phone code,
 * upload, pull and delete records through PlankApiHelper, start the service by hand and poll
 * DataHelper for the result. Each async answer lands in the single-slot result array: keep()
 * clears it and returns a listener, and await() polls until it is filled, so every API call needs
 * its own keep() right before it. setUp resets the service's static hasStart flag, starts the
 * backend, logs out and wipes local records, so each test sees only its own state.
 */
package cn.bratania.sports.plank.service;

import android.content.Intent;

import cn.bratania.sports.plank.Waits;
import cn.bratania.sports.plank.app.MainApplication;
import cn.bratania.sports.plank.listener.OnTaskListener;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.model.PlankUser;
import cn.bratania.sports.plank.model.RecordInfo;
import cn.bratania.sports.plank.score.DataHelper;
import cn.bratania.sports.plank.score.PlankApiHelper;
import cn.bratania.sports.plank.utils.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordSyncJobsTest {

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * One slot, shared by all calls, for the last async answer.
     */
    private final Object[] result = new Object[1];

    private OnTaskListener<Object> keep() {
        result[0] = null;
        return new OnTaskListener<Object>() {
            // A null success value is stored as "ok" so that await(), which waits for a non-null
            // value, still returns.
            public void success(Object o) { result[0] = o == null ? "ok" : o; }
            public void error(Object o) { result[0] = "error"; }
        };
    }

    private Object await() throws Exception {
        Waits.until(() -> result[0] != null);
        return result[0];
    }

    @Before
    public void setUp() throws Exception {
        // Resets the service's static hasStart flag through reflection so a start left by an
        // earlier test does not carry over.
        java.lang.reflect.Field started = AyncDataService.class.getDeclaredField("hasStart");
        started.setAccessible(true);
        started.set(null, false);
        backend.Backend.start();
        LoginManager.getInstance().logout();
        DataHelper.clearAll();
    }

    private String login(String phone) throws Exception {
        PlankApiHelper.sendVerifyCode(app, phone, (OnTaskListener) keep());
        // The code request's answer is only awaited; login below reads the code from the backend.
        await();
        PlankApiHelper.login(app, phone, backend.Backend.lastCode(phone), (OnTaskListener) keep());
        assertEquals("ok", await());
        return LoginManager.getInstance().getCurUserInfo().uid;
    }

    // A run made on another device, score ms ago: the server knows a record by its user and date (to the second).
    private int upload(String uid, long score) throws Exception {
        RecordInfo r = new RecordInfo();
        r.setTime(System.currentTimeMillis() - score);
        r.setScore(score);
        PlankApiHelper.upLoadRecord(app, r, uid, (OnTaskListener) keep());
        return (Integer) await();
    }

    private List<RecordInfo> server(String uid) throws Exception {
        PlankApiHelper.loadAllRecord(app, uid, (OnTaskListener) keep());
        return (List<RecordInfo>) await();
    }

    /**
     * Runs the service intent the app last started, or a plain one if none was recorded, through
     * create and one start command.
     */
    private void runService() {
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AyncDataService.class, started == null ? new Intent(app, AyncDataService.class) : started).create().startCommand(0, 1);
    }

    // Job 5: a stored run is uploaded (server id kept, status synced) and the day's first open pulls the server's records.
    @Test
    public void storedRunIsUploadedAndServerRecordsPulled() throws Exception {
        String uid = login("13900000411");
        int other = upload(uid, 30000);
        // Clears recorded service starts so runService uses a plain intent.
        shadowOf(app).clearStartedServices();
        runService();
        // On the first open the service pulls the server's one record, and the first-open flag
        // drops to false afterwards.
        Waits.until(() -> DataHelper.get30AllScore().size() == 1 && !app.isTheFristOpenApplication);
        // The pulled row keeps the server's id in sid.
        assertEquals(other, DataHelper.get30AllScore().get(0).sid);
        DataHelper.saveRecord(45000);
        runService();
        // A second run uploads the local 45000 run, and the sync is done once nothing is pending
        // and it is the local best.
        Waits.until(() -> DataHelper.getNotUploadOneRecord(0) == null && DataHelper.getMaxScore() == 45000);
        RecordInfo mine = DataHelper.getMaxRecordInfo();
        assertEquals(DataHelper.STATUS_YES, mine.getStatus());
        assertTrue(mine.sid > 0);
        assertEquals(2, DataHelper.get30AllScore().size());
        boolean found = false;
        // The server list must hold a row with the same sid and score as the local row.
        for (RecordInfo r : server(uid)) found |= r.sid == mine.sid && r.getScore() == 45000;
        assertTrue(found);
    }

    // The chain: uploads and deletes one row after another, a failed row is skipped (offset), the pull runs once.
    @Test
    public void chainSkipsFailuresAndPullsOnce() throws Exception {
        String uid = login("13900000412");
        // Clearing the first-open flag keeps this first run from pulling.
        app.isTheFristOpenApplication = false;
        int gone = upload(uid, 11000);
        DataHelper.saveRecord(21000);
        RecordInfo delete = new RecordInfo();
        delete.setTime(System.currentTimeMillis());
        delete.setScore(11000);
        delete.setStatus(DataHelper.STATUS_YES);
        delete.setAction(DataHelper.ACTION_UPLOAD);
        // This synced row points at the server's 11000 record; saving and then removing it leaves
        // a pending delete that the server can carry out.
        delete.setSid(gone);
        DataHelper.saveRecord(delete);
        DataHelper.removeRecord(delete);
        RecordInfo bad = new RecordInfo();
        bad.setTime(System.currentTimeMillis());
        bad.setScore(12000);
        bad.setStatus(DataHelper.STATUS_YES);
        // A sid the server has no record for, so this pending delete fails and stays behind.
        bad.setSid(999999);
        DataHelper.saveRecord(bad);
        DataHelper.removeRecord(bad);
        Thread.sleep(1000); // a second run in a second of its own
        DataHelper.saveRecord(22000);
        runService();
        // Waits until only one pending row is left and the newer 22000 run is synced.
        Waits.until(() -> DataHelper.getNotUploadOneRecord(1) == null && DataHelper.getMaxScore() == 22000 && DataHelper.getMaxRecordInfo().getStatus() == 1);
        RecordInfo left = DataHelper.getNotUploadOneRecord(0);
        // The row left behind is the failed delete, still in the pending list.
        assertEquals(999999, left.sid);
        assertEquals(DataHelper.ACTION_DELETE, left.getAction());
        List<RecordInfo> onServer = server(uid);
        assertEquals(2, onServer.size());
        // The server holds the two uploaded runs; the 11000 record was deleted.
        assertEquals(21000 + 22000, onServer.get(0).getScore() + onServer.get(1).getScore());

        app.isTheFristOpenApplication = true;
        DataHelper.clearAll();
        // With the first-open flag set again and local rows wiped, the service pulls both server
        // records back and clears the flag.
        runService();
        Waits.until(() -> DataHelper.get30AllScore().size() == 2);
        assertFalse(app.isTheFristOpenApplication);
        DataHelper.clearAll();
        // Runs the service again with the flag now false: after the looper and a short wait,
        // nothing is pulled and local rows stay empty.
        runService();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(DataHelper.get30AllScore().isEmpty());
    }

    // Pulled today: the service's direct start and the chain startLoad begins both upload the new run; the server keeps it once.
    @Test
    public void overlappingStartsStoreTheRunOnce() throws Exception {
        String uid = login("13900000414");
        // Marking today as pulled in "userinfo" lets this run skip the pull.
        app.getSharedPreferences("userinfo", 0).edit().putLong("lastpull", DateUtil.getCurDate()).commit();
        DataHelper.saveRecord(33000);
        runService();
        // Extra time and a looper pass let any second upload finish before the server is read.
        Waits.until(() -> DataHelper.getNotUploadOneRecord(0) == null);
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<RecordInfo> onServer = server(uid);
        assertEquals(1, onServer.size());
        // The one server record is the local row, matched by sid.
        assertEquals(onServer.get(0).sid, DataHelper.getMaxRecordInfo().sid);
    }

    // An upload answered -10000 (uid unknown to the server) logs out; the other codes keep the row for later.
    @Test
    public void replyCodesOfPlankApi() throws Exception {
        PlankUser ghost = new PlankUser();
        ghost.setUid("ghost4");
        // A uid saved locally with no account behind it on the backend.
        LoginManager.getInstance().saveLoginStatus(ghost);
        DataHelper.saveRecord(15000);
        runService();
        Waits.until(() -> !LoginManager.getInstance().isLogin());
        // The row stays pending after the logout.
        assertEquals(DataHelper.STATUS_NO, DataHelper.getMaxRecordInfo().getStatus());

        // "123" is not accepted as a phone number, so the code request fails.
        PlankApiHelper.sendVerifyCode(app, "123", (OnTaskListener) keep());
        assertEquals("error", await());
        PlankApiHelper.login(app, "13900000413", "x", (OnTaskListener) keep());
        assertEquals("error", await());
        PlankApiHelper.loadAllRecord(app, "ghost4", (OnTaskListener) keep());
        assertEquals("error", await());
        String uid = login("13900000413");
        PlankApiHelper.loadMaxAndTotal(app, uid, (OnTaskListener) keep());
        // A user with no records gets a maxScore of 0.
        assertEquals(0L, (long) ((Map<String, Long>) await()).get("maxScore"));
        RecordInfo notHis = new RecordInfo();
        // Deleting a sid 1000 above the user's real record is answered with an error.
        notHis.setSid(upload(uid, 1000) + 1000);
        PlankApiHelper.deleteRecord(app, notHis, uid, (OnTaskListener) keep());
        assertEquals("error", await());
    }
}

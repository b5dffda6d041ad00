/*
 * Tests CCUniqueID's device id, which is kept in three places: a static field, the cocouid JSON in
 * the coco_pref preferences, and the clog file in the cache directory. A lost copy is rewritten
 * from the other one, and of two disagreeing copies the older wins. Copies whose device fields
 * don't match this device are replaced by a new id.
 */
package com.ck.android.app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CCUniqueIDTest {

	private Context context;
	private SharedPreferences pref;
	private File file;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// the platform answers Settings.System's android_id from Settings.Secure
		Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// Both copies hold JSON with a uniqid field.
		pref = context.getSharedPreferences("coco_pref", Context.MODE_PRIVATE);
		file = new File(context.getCacheDir(), "clog");
	}

	/** The id is cached for the process: forget it, as a new process would. */
	private String uniqIdInANewProcess() throws Exception {
		// Clears the static cache by reflection, so the next call reads the stored copies.
		Field cached = CCUniqueID.class.getDeclaredField("mUniqId");
		cached.setAccessible(true);
		cached.set(null, null);
		// A new CCUniqueID instance; the cache belongs to the class, not to the instance.
		return new CCUniqueID().getUniqId(context);
	}

	private String prefId() throws Exception {
		return new JSONObject(pref.getString("cocouid", "")).getString("uniqid");
	}

	private String fileId() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(file.toPath()))).getString("uniqid");
	}

	@Test
	public void oneIdIsKeptAndALostCopyIsRewrittenFromTheOther() throws Exception {
		String id = uniqIdInANewProcess();
		assertNotNull(id);
		assertEquals(id, prefId());
		assertEquals(id, fileId());
		assertEquals(id, new CCUniqueID().getUniqId(context));

		// Preferences lost: the id comes back from the file and is written to the preferences
		// again.
		pref.edit().clear().commit();
		assertEquals(id, uniqIdInANewProcess());
		assertEquals(id, prefId());

		// File lost: restored from the preferences.
		file.delete();
		assertEquals(id, uniqIdInANewProcess());
		assertEquals(id, fileId());
	}

	@Test
	public void copiesThatDisagreeGiveWayToTheOlder() throws Exception {
		uniqIdInANewProcess();
		// The preference copy now claims time 1, older than the file's, so its uniqid wins and is
		// written to the file.
		JSONObject older = new JSONObject(pref.getString("cocouid", "")).put("uniqid", "older").put("time", 1);
		pref.edit().putString("cocouid", older.toString()).commit();
		assertEquals("older", uniqIdInANewProcess());
		assertEquals("older", fileId());

		// copies of another device are not taken: a new id replaces both
		JSONObject other = new JSONObject().put("anid", "other").put("imei", "1").put("mac", "2");
		// anid, imei and mac name another device, so neither uniqid is taken.
		pref.edit().putString("cocouid", other.put("uniqid", "other1").toString()).commit();
		Files.write(file.toPath(), other.put("uniqid", "other2").toString().getBytes());
		String id = uniqIdInANewProcess();
		assertNotEquals("other1", id);
		assertNotEquals("other2", id);
		assertEquals(id, prefId());
		assertEquals(id, fileId());
	}

	@Test
	public void aDeviceWithNoPhoneRadioStillGetsAnId() throws Exception {
		// the permission is granted, but there is no IMEI
		shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		String id = uniqIdInANewProcess();
		assertNotNull(id);
		assertEquals(id, prefId());
	}
}

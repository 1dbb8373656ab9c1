/*
 * Checks the Utils helpers: duration formatting, unit conversions to seconds per meter, profile
 * strings that follow UserInfo's measurement units, gender text, and the support mail intent that
 * attaches a log file.
 */
package com.velvadex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.velvadex.android.storage.UserInfo;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void durationsReadAsHoursMinutesSeconds() {
        // 3723 s is 1 h, 2 min and 3 s. Hours are not capped at two digits: 450005000 ms is 450005
        // s, or 125 h 0 min 5 s.
        assertEquals("01:02:03", Utils.secs2hhmmss(3723));
        assertEquals("00:00:59", Utils.secs2hhmmss(59));
        assertEquals("125:00:05", Utils.msecs2hms(450005000L));
    }

    @Test
    public void paceAndSpeedBecomeSecondsPerMeter() {
        // 8 min per mile is 480 s over 1609.344 m, and 10 mph is 4.4704 m/s inverted to seconds
        // per meter. A zero speed gives 0 rather than an infinite value.
        assertEquals(480.0 / 1609.344, Utils.minPerMileToSecondsPerMeter(8f), 1e-9);
        assertEquals(1.0 / (10 * 0.44704), Utils.milesPerHourToSecondsPerMeter(10f), 1e-7);
        assertEquals(0.0, Utils.milesPerHourToSecondsPerMeter(0f), 0.0);
        assertEquals(10.0f, Utils.milesToKilometers(6.2137119f), 1e-4f);
        assertEquals(70, Math.round(Utils.cmToInches(Utils.inchesToCm(70))));
    }

    @Test
    public void profileValuesFollowTheUsersUnits() {
        UserInfo.setMeasurementUnits("english");
        // Heights are given in inches, so 70 in reads as 5 feet 10 inches, and in metric 70 × 2.54
        // = 177.8 rounds to 178 cm. A weight of 170 lb likewise becomes 77 kg.
        assertEquals("5' 10\"", Utils.getHeightStringValue("70"));
        assertEquals("170 lbs", Utils.getWeightStringValue(170f));

        UserInfo.setMeasurementUnits("metric");
        assertEquals("178 cm", Utils.getHeightStringValue("70"));
        assertEquals("77 kg", Utils.getWeightStringValue(170f));
        // An empty height gives an empty string rather than a number.
        assertEquals("", Utils.getHeightStringValue(""));
    }

    @Test
    public void genderReadsFromACodeOrAWord() {
        // Both a char code and a string are accepted, the string without regard to case, as a
        // letter or a full word. Anything else gives an empty string.
        assertEquals("Male", Utils.getGenderString('m'));
        assertEquals("Female", Utils.getGenderString("F"));
        assertEquals("Female", Utils.getGenderString("female"));
        assertEquals("", Utils.getGenderString("x"));
    }

    @Test
    public void theSupportMailCarriesTheLogFile() throws Exception {
        File log = File.createTempFile("mmf", ".log");
        try (FileWriter w = new FileWriter(log)) {
            w.write("log");
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Utils.sendEmailWithAttachment(activity, "Log file", "Problem:", "support@trackerapp.example", "", "", log.getPath());

        // The mail is not started directly but wrapped in a chooser, whose EXTRA_INTENT holds the
        // message with its recipient, its subject and the log file's Uri as the stream.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(mail);
        assertEquals("support@trackerapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Log file", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        log.delete();
    }
}

package com.velvadex.android.common;

import static org.junit.Assert.assertEquals;

import com.velvadex.android.storage.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TireSizeTest {

    @Before
    public void setUp() {
        UserInfo.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void thePickedPositionIsKeptAndGivesTheWheelCircumference() {
        assertEquals("700x23c", TireSize.getTireSizes()[TireSize.getSelectedTire()]);
        assertEquals(2.096f, TireSize.getSelectedTireCircumferenceMeters(), 1e-6f);

        TireSize.saveTireSize(11);
        TireSize.saveTireSize(99);

        assertEquals(11, TireSize.getSelectedTire());
        assertEquals("29x2.1", TireSize.getTireSizes()[11]);
        assertEquals(2.288f, TireSize.getSelectedTireCircumferenceMeters(), 1e-6f);
    }
}

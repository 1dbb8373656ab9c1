/*
 * Checks that a UserSpecificId counter keeps its value in UserInfo storage rather than in the
 * object, so a new instance continues from the last value even after UserInfo.releaseInstance
 * drops the store.
 */
package com.velvadex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvadex.android.storage.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSpecificIdTest {

    @Test
    public void theCounterSurvivesANewInstanceAndAReleasedStore() {
        UserSpecificId first = new UserSpecificId("workoutId");
        long start = first.get();
        assertTrue(start > 0);
        assertEquals(start + 1, first.incrementAndGet());

        UserInfo.releaseInstance();
        UserSpecificId second = new UserSpecificId("workoutId");

        assertEquals(start + 1, second.get());
        // getAndIncrement returns the value before the step, so a third instance then reads start
        // + 2.
        assertEquals(start + 1, second.getAndIncrement());
        assertEquals(start + 2, new UserSpecificId("workoutId").get());
    }
}

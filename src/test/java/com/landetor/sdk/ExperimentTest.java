/*
 * Checks that an Experiment built from JSON without a payload gets an empty payload, and that save
 * writes back the same id, key, groupKey, payload and signature strings it was read from.
 */
package com.landetor.sdk;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExperimentTest {

    @Test
    public void roundTripsAndDefaultsPayload() throws Exception {
        JSONObject data = new JSONObject("{\"id\":\"e1\",\"key\":\"color\",\"groupKey\":\"b\",\"signature\":\"s\"}");
        Experiment experiment = new Experiment(data);
        assertEquals("", experiment.payload);

        data.put("payload", "{\"v\":2}");
        JSONObject saved = new Experiment(data).save();
        // getString throws if save drops any of these keys.
        for (String key : new String[] {"id", "key", "groupKey", "payload", "signature"}) {
            assertEquals(data.getString(key), saved.getString(key));
        }
    }
}

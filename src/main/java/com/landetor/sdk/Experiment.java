/*
 * Holds one experiment assignment parsed from JSON and writes it back to JSON through save, using
 * the same five keys in both directions.
 */
package com.landetor.sdk;

import org.json.JSONObject;

public class Experiment {
    public String id;
    public String key;
    public String groupKey;
    public String payload;
    public String signature;

    public Experiment(JSONObject data) {
        load(data);
    }

    /**
     * id, key, groupKey and signature are required; a missing one throws, the exception is
     * printed, and fields after it keep their previous values. payload is optional and defaults to
     * an empty string.
     */
    public void load(JSONObject savedData){
        try{
            id = savedData.getString("id");
            key = savedData.getString("key");
            groupKey = savedData.getString("groupKey");
            payload = "";
            if(savedData.has("payload")){
                payload = savedData.getString("payload");
            }
            signature = savedData.getString("signature");
        }catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns null if building the object fails.
     */
    public JSONObject save(){
        try {
            JSONObject res = new JSONObject();
            res.put("id", id);
            res.put("key", key);
            res.put("groupKey", groupKey);

            res.put("payload", payload.toString());
            res.put("signature", signature);

            return res;
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return null;
    }
}
